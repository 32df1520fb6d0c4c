package com.seldara.bigant.command.request;

/**
 * 客户端发命令REM.
 * <p>
 */
public class BTCommandRequestREM extends BTCommandRequest {

	/**
	 * 部门id.
	 */
	public String mUserId = "0";
	/**
	 * 部门父ID.
	 */
	public String mParentID = "";

	/**
	 * 构造函数.
	 * @param userID: 部门标识.
	 * @param parent: 部门父ID.
	 * @param type 类型.
	 * @param srcpath 源文件路径.
	 * 
	 */
	public BTCommandRequestREM(String userID, String parent, int type,
			String srcpath) {
		mUserId = userID;
		mParentID = parent;
		// type and srcpath are sent but not stored; only the ID and the parent ID are kept.
		mCommand = CreateREM(mUserId, mParentID, type, srcpath);
	}
}
