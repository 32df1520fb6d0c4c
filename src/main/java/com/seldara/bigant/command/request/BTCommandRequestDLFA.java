package com.seldara.bigant.command.request;

/**
 * 客户端发命令DLFA，删除文件或者文件夹.
 * <p>
 */
public class BTCommandRequestDLFA extends BTCommandRequest {

	/**
	 * 删除文件/文件夹命令方法.
	 * @param fileID  删除文件的标识.
	 * 
	 */
	public BTCommandRequestDLFA(String fileID) {
		// One file ID per command, passed to the builder as given.
		mCommand = createDLFA(fileID);
	}
}
