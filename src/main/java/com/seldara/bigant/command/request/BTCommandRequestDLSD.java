package com.seldara.bigant.command.request;

/**
 * 客户端发命令DLSD，删除分享集合.
 * <p>
 */
public class BTCommandRequestDLSD extends BTCommandRequest {
	/**
	 * 分享的类型编号.
	 */
	public String mClassID = "0";
	/**
	 * 分享的ID.
	 */
	public String mObjID = "";

	/**
	 * 命令的构造函数.
	 * @param: classID 分享的类型编号.
	 * @param: objID 分享的对象标识.
	 * 
	 */
	public BTCommandRequestDLSD(String classID, String objID) {
		mClassID = classID;
		mObjID = objID;
		// The "0" default of mClassID is always replaced by the constructor argument.
		mCommand = createDLSD(mClassID, mObjID);
	}
}
