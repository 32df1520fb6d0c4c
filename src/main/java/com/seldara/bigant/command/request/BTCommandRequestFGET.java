package com.seldara.bigant.command.request;

/**
 * 客户端发命令FGET，告诉服务器端开始发送文件.
 * <p>
 */
public class BTCommandRequestFGET extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param fileID 文件/文件夹的标识.
	 * 
	 */
	public BTCommandRequestFGET(String fileID) {
		// The file ID alone asks the server to start sending.
		mCommand = createFGET(fileID);
	}
}
