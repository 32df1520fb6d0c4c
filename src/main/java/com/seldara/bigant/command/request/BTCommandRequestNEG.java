package com.seldara.bigant.command.request;

/**
 * 客户端发命令NEG，创建群组.
 * <p>
 */
public class BTCommandRequestNEG extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param loginName: 群组名.
	 * @param userIds 群组用户.
	 * @param owner 群组创建者.
	 * 
	 */
	public BTCommandRequestNEG(String loginName, String userIds, int owner) {
		// owner is an int, while userIds is a single string of user IDs.
		mCommand = CreateNEG(loginName, userIds, owner);
	}
}
