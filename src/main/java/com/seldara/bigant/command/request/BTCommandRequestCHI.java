package com.seldara.bigant.command.request;

/**
 * 客户端发命令CHI，用户申请另一个用户的头像.
 * <p>
 */
public class BTCommandRequestCHI extends BTCommandRequest {
	/**
	 * 命令的构造函数.
	 * @param userIds 用户标识集合.
	 * @param format  头像格式.
	 * 
	 */
	public BTCommandRequestCHI(String userIds, String format) {
		// userIds is passed as one string, together with the requested format.
		mCommand = createCHI(userIds, format);
	}
}
