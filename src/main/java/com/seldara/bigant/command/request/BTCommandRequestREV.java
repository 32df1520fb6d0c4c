package com.seldara.bigant.command.request;

/**
 * 客户端发命令REV，重命名群组.
 * <p>
 */
public class BTCommandRequestREV extends BTCommandRequest {

	/**
	 * 新的名称.
	 */
	public String mNewName = "";
	/**
	 * 群组标识.
	 */
	public String mParentID = "";

	/**
	 * 构造函数.
	 * @param: NewName 群组新的名称.
	 * @param: groupID 群组标识.
	 * 
	 */
	public BTCommandRequestREV(String NewName, String groupID) {
		mNewName = NewName;
		mParentID = groupID;
		// The group ID is stored in mParentID; the new name goes to the builder first.
		mCommand = CreateREV(mNewName, mParentID);
	}
}
