package com.seldara.bigant.command.request;

/**
 * 客户端发命令SBR，客户端向服务器申请登录到一个会议.
 * <p>
 */
public class BTCommandRequestSBR extends BTCommandRequest {
	/**
	 * 用户登录名.
	 */
	public String mLoginName = "";
	/**
	 * 会议ID.
	 */
	public String mBoardID = "";
	/**
	 * 客户端别名.
	 */
	public String mName = "";

	/**
	 * 构造函数.
	 * @param boardID:会议场景ID
	 * @param loginName:客户端登录名
	 * @param name:客户端别名
	 * 
	 */
	public BTCommandRequestSBR(String boardID, String loginName, String name) {
		mBoardID = boardID;
		mLoginName = loginName;
		mName = name;
		// The builder order is board, login name, alias, matching the constructor, not the field
		// declarations.
		mCommand = createSBR(mBoardID, mLoginName, mName);
	}
}
