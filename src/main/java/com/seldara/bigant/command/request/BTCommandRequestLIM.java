package com.seldara.bigant.command.request;

/**
 * 客户端发命令LIM，查询用户信息.
 * <p>
 */
public class BTCommandRequestLIM extends BTCommandRequest {

	/**
	 * 查询的内容类型.
	 */
	public int mType = -1;
	/**
	 * 用户标识.
	 */
	public String mID = "-1";

	/**
	 * 构造函数.
	 * @param type:类型
	 * @param id:用户标识
	 * 
	 */
	public BTCommandRequestLIM(int type, String id) {
		mType = type;
		mID = id;
		// The -1 and "-1" defaults never reach the command, because the arguments always replace
		// them.
		mCommand = createLIM(mType, mID);
	}
}
