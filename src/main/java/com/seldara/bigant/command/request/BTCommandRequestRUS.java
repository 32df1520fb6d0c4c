package com.seldara.bigant.command.request;

/**
 * 客户端发命令RUS，用户注册.
 * <p>
 */
public class BTCommandRequestRUS extends BTCommandRequest {
	/**
	 * 构造函数.
	 * @param loginName: 用户名.
	 * 
	 */
	public BTCommandRequestRUS(String loginName) {
		// Only the login name is sent for registration.
		mCommand = CreateRUS(loginName);
	}
}
