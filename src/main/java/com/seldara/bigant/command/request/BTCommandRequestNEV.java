package com.seldara.bigant.command.request;

/**
 * 客户端发命令NEV，创建部门.
 * <p>
 */
public class BTCommandRequestNEV extends BTCommandRequest {

	/**
	 * 部门名称.
	 */
	public String mName = "";

	/**
	 * 构造函数.
	 * @param name: 创建部门的名称.
	 * @param type: 类型.
	 * 
	 */
	public BTCommandRequestNEV(String name, int type) {
		mName = name;
		// type goes to the builder but, unlike name, is not kept in a field.
		mCommand = CreateNEV(mName, type);
	}
}
