package com.seldara.bigant.command.request;

/**
 * 客户端发命令SLIM，查询会话详细信息.
 * <p>
 */
public class BTCommandRequestSLIM extends BTCommandRequest {
	/**
	 * 构造函数.
	 * @param boardID:会议标识.
	 * @param userIds:用户id集合.
	 */
	public BTCommandRequestSLIM(String boardID, String userIds) {
		// userIds is passed as one string covering all users to query.
		mCommand = CreateSLIM(boardID, userIds);
	}
}
