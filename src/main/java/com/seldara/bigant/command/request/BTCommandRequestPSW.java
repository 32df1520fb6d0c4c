package com.seldara.bigant.command.request;

/**
 * 客户端发命令PSW，修改个人密码.
 * 
 */
public class BTCommandRequestPSW extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param loginName:登录用户名.
	 * @param oldPassword:旧密码.
	 * @param newPassword:新密码.
	 * 
	 */
	public BTCommandRequestPSW(String loginName, String oldPassword,
			String newPassword) {
		// The old and new passwords go into one command, after the login name.
		mCommand = createPSW(loginName, oldPassword, newPassword);
	}

}
