package com.seldara.bigant.command.request;

/**
 * 客户端发命令SLGV，查询群组详细信息.
 * <p>
 */
public class BTCommandRequestSLGV extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param boardID:会议标识.
	 */
	public BTCommandRequestSLGV(String boardID) {
		// Only the board ID is needed to query the group details.
		mCommand = createSLGV(boardID);
	}
}
