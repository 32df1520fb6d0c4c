package com.seldara.bigant.command.request;

/**
 * 客户端发送命令RCM，标记消息为已读消息.
 * <p>
 */
public class BTCommandRequestRCM extends BTCommandRequest {
	/**
	 * 消息标识.
	 */
	public String mMessageID = "";
	/**
	 * 接受者标识集合，用逗号分隔.
	 */
	public String mDataPath = "";

	/**
	 * 构造函数.
	 * @param: messageID  消息标识.
	 * @param: dataPath 接受者标识集合，用逗号分隔.
	 * 
	 */
	public BTCommandRequestRCM(String messageID, String dataPath) {
		mMessageID = messageID;
		mDataPath = dataPath;
		// dataPath is a comma separated list, for example "a,b,c", and is sent as one string.
		mCommand = createRCM(messageID, dataPath);
	}
}
