package com.seldara.bigant.command.request;

/**
 * 客户端发命令LBD，查询会话列表.
 * <p>
 */
public class BTCommandRequestLBD extends BTCommandRequest {

	/*
	 * 登录用户名.
	 */
	public String mLoginName = "";

	/**
	 * 构造函数.
	 * @param loginName 登录用户名.
	 * 
	 */
	public BTCommandRequestLBD(String loginName) {
		mLoginName = loginName;
		// The command is built from the stored login name, so mLoginName shows what was sent.
		mCommand = createLBD(mLoginName);
	}
}
