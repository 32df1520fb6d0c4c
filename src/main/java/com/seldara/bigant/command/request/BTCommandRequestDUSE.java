/*
 * Builds a DUSE login command from a login name and a plaintext password, and keeps both in public
 * fields.
 */
package com.seldara.bigant.command.request;

import java.io.UnsupportedEncodingException;

/**
 * 客户端发命令DUSE，用于登录.
 * <p>
 */
public class BTCommandRequestDUSE extends BTCommandRequest {

	/**
	 * 登录用户名
	 */
	public String mLoginName = "";
	/**
	 * 登录密码明文.
	 */
	public String mPassword = "";

	/**
	 * 命令的构造函数.
	 * @param loginName: 登录用户名
	 * @param password 登录密码.
	 * 
	 */
	public BTCommandRequestDUSE(String loginName, String password) {
		mLoginName = loginName;
		mPassword = password;
		try {
			// If createDUSE throws UnsupportedEncodingException, the stack trace is printed and
			// mCommand is left unassigned.
			mCommand = createDUSE(loginName, password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
