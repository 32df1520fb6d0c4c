package com.seldara.bigant.command.request;

/**
 * 客户端发命令SLSV，查询客户端列表.
 * <p>
 */
public class BTCommandRequestSLSV extends BTCommandRequest {
	/**
	 * 构造函数.
	 * @param boardID:会议标识.
	 */
	public BTCommandRequestSLSV(String boardID) {
		// Only the board ID is needed to list its clients.
		mCommand = CreateSLSV(boardID);
	}
}
