/*
 * Turns a BTLoginParams into a USR command; createUSR builds the whole command once, in the
 * constructor.
 */
package com.seldara.bigant.command.request;

import com.seldara.bigant.data.BTLoginParams;

/**
 * 客户端发命令USR，用于登录.
 * <p>
 */
public class BTCommandRequestLogin extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param: loginparam 用户登录参数.
	 * 
	 */
	public BTCommandRequestLogin(BTLoginParams loginparam) {
		mCommand = createUSR(loginparam);
	}

}
