package com.seldara.bigant.command.request;

/**
 * 客户端发命令RBD，删除消息.
 * <p>
 */
public class BTCommandRequestRBD extends BTCommandRequest {
	/**
	 * 消息标识.
	 */
	public String mMessageID = "";

	/**
	 * 构造函数.
	 * @param aggID: 聚合标识.
	 * @param itemID: 组件标识.
	 * @param messageID: 消息标识.
	 * 
	 */
	public BTCommandRequestRBD(String aggID, String itemID, String messageID) {
		mMessageID = messageID;
		// The builder takes the message ID first, before aggID and itemID, which is not the
		// constructor order.
		mCommand = createRBD(mMessageID, aggID, itemID);

	}
}
