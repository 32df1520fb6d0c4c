package com.seldara.bigant.command.request;

/**
 * 客户端发命令UPF，编辑个人签名.
 * <p>
 */
public class BTCommandRequestUPF extends BTCommandRequest {
	/**
	 * 构造函数.
	 * @param name: 个人签名
	 * @param data 签名内容.
	 * 
	 */
	public BTCommandRequestUPF(String name, byte[] data) {
		// The signature content travels as raw bytes next to its name.
		mCommand = createUPF(name, data);
	}
}
