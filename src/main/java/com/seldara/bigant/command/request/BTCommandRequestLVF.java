package com.seldara.bigant.command.request;

/**
 * 客户端发命令LVF，查看文件或者文件夹的缩略图.
 * <p>
 */
public class BTCommandRequestLVF extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param itemID: 文件/文件夹的标识.
	 * 
	 */
	public BTCommandRequestLVF(String itemID) {
		// Files and folders both work; the item ID alone selects the thumbnail.
		mCommand = createLVF(itemID);
	}
}
