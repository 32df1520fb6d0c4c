package com.seldara.bigant.command.request;

/**
 * 服务器发命令FSTART. 服务器发送命令给客户端，告诉客户端要打开数据的控制连接.
 * <p>
 */
public class BTCommandRequestFSTART extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param id 文件标识.
	 * @param srcpath 文件物理路径.
	 * @param size 文件大小.
	 * 
	 */
	public BTCommandRequestFSTART(String id, String srcpath, long size) {
		// size stays a long, so sizes above Integer.MAX_VALUE are not truncated here.
		mCommand = createFSTART(id, srcpath, size);
	}
}
