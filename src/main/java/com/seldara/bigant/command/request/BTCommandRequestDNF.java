package com.seldara.bigant.command.request;

/**
 * 客户端发命令DNF，创建文件的目录.
 * <p>
 */
public class BTCommandRequestDNF extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param parentID: 存放新建目录的父目录标识.
	 * @param name: 新建名称
	 * 
	 */
	public BTCommandRequestDNF(String parentID, String name) {
		// Both arguments go to the builder as given, parent first.
		mCommand = createDNF(parentID, name);
	}
}
