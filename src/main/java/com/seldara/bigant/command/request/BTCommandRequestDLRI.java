package com.seldara.bigant.command.request;

/**
 * 客户端发命令DLRI，删除用户组织.
 * <p>
 */
public class BTCommandRequestDLRI extends BTCommandRequest {
	/**
	 * 根类型.
	 */
	private String mRootType = "";
	/**
	 * 用户标识.
	 */
	private String mUserID = "";
	/**
	 * 角色标识.
	 */
	private String mRoles = "";

	/**
	 * 命令的构造函数.
	 * @param: rootType 根类型.
	 * @param: userID 用户标识.
	 * @param: roles 角色标识.
	 * 
	 */
	public BTCommandRequestDLRI(String rootType, String userID, String roles) {
		mRootType = rootType;
		mUserID = userID;
		mRoles = roles;
		// The command is built from the stored fields, so the fields show what was sent: root
		// type, user, roles.
		mCommand = createDLRI(mRootType, mUserID, mRoles);
	}
}
