package com.seldara.bigant.command.request;

/**
 * 客户端发命令UGO，解散群组.
 * <p>
 */
public class BTCommandRequestUGO extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param: id: 群组标识.
	 * @param: name 群组名称.
	 * 
	 */
	public BTCommandRequestUGO(String id, String name) {
		// Both the group ID and its name are sent to dissolve the group.
		mCommand = CreateUGO(id, name);
	}
}
