package com.seldara.bigant.command.request;

/**
 * 客户端发命令SLGM，发群消息.
 * <p>
 */
public class BTCommandRequestSLGM extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param boardID 会议标识.
	 * @param groupID 群组标识.
	 * @param strMessageText 消息内容.
	 * 
	 */
	public BTCommandRequestSLGM(String boardID, String groupID,
			String strMessageText) {
		// The message text is passed as given, together with its board and group IDs.
		mCommand = createSLGM(boardID, groupID, strMessageText);
	}
}
