package com.seldara.bigant.command.request;

/**
 * 客户端发命令CHG，用户更改会话状态.
 * <p>
 */
public class BTCommandRequestCHG extends BTCommandRequest {

	// 定义状态为scl枚举中的变量,目前为在线或离线
	public int mStatus = -1;

	/**
	 * 命令的构造函数.
	 * @param  status: 设置会话的状态.
	 * 
	 */
	public BTCommandRequestCHG(int status) {
		mStatus = status;
		// The command is built once from mStatus; changing mStatus later does not rebuild
		// mCommand.
		mCommand = createCHG(mStatus);
	}
}
