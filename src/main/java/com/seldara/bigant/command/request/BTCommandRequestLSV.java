package com.seldara.bigant.command.request;

/**
 * 客户端发命令LSV，查询用户列表.
 * <p>
 */
public class BTCommandRequestLSV extends BTCommandRequest {

	/**
	 * 查询类型.
	 */
	public int mType = -1;

	/**
	 * 构造函数.
	 * @param type:类型.
	 * 
	 */
	public BTCommandRequestLSV(int type) {
		mType = type;
		// The -1 default of mType is replaced before the command is built.
		mCommand = createLSV(mType);
	}
}
