package com.seldara.bigant.command.request;

/**
 * 客户端发命令XOAB.
 * <p>
 */
public class BTCommandRequestXOAB extends BTCommandRequest {
	/**
	 * 构造函数.
	 * @param name: 登录用户名.
	 * 
	 */
	public BTCommandRequestXOAB(String name) {
		// Only the login name is passed to build the command.
		mCommand = CreateXOAB(name);
	}
}
