package com.seldara.bigant.command.request;

/**
 * 客户端发命令SHO，分享文件.
 * <p>
 */
public class BTCommandRequestSHO extends BTCommandRequest {
	/**
	 * 构造函数.
	 * @param: itemID 文件/文件夹表示.
	 * 
	 */
	public BTCommandRequestSHO(String itemID) {
		// One item ID, file or folder, is shared per command.
		mCommand = CreateSHO(itemID);
	}
}
