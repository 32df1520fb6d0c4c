package com.seldara.bigant.command.request;

/**
 * 客户端发命令USIM，修改是否为自由用户.
 * <p>
 */
public class BTCommandRequestUSIM extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param userID: 用户标识.
	 * @param isfree: 是否为自由用户.
	 * 
	 */
	public BTCommandRequestUSIM(String userID, boolean isfree) {
		// isfree is a boolean; how it is encoded is left to createUSIM.
		mCommand = createUSIM(userID, isfree);
	}
}
