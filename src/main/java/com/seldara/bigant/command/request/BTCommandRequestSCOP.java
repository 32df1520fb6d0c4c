/*
 * Builds a SCOP command that takes no arguments, through CreateSCOP.
 */
package com.seldara.bigant.command.request;

/**
 * 客户端发命令SCOP.
 * <p>
 */
public class BTCommandRequestSCOP extends BTCommandRequest {
	/**
	 * 构造函数.
	 * 
	 */
	public BTCommandRequestSCOP() {
		mCommand = CreateSCOP();
	}
}
