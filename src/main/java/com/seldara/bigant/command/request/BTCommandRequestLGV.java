/*
 * Builds an LGV command that takes no arguments, through createLGV.
 */
package com.seldara.bigant.command.request;

/**
 * 客户端发命令LGV，查询群组info.
 * <p>
 */
public class BTCommandRequestLGV extends BTCommandRequest {

	/**
	 * 构造函数.
	 * 
	 */
	public BTCommandRequestLGV() {
		mCommand = createLGV();
	}
}
