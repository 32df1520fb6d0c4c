/*
 * Builds a QRY command that takes no arguments, through CreateQRY.
 */
package com.seldara.bigant.command.request;

/**
 * 客户端发命令QRY.
 * <p>
 */
public class BTCommandRequestQRY extends BTCommandRequest {

	/**
	 * 构造函数.
	 * 
	 */
	public BTCommandRequestQRY() {
		mCommand = CreateQRY();
	}
}
