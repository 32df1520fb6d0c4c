package com.seldara.bigant.command.request;

/**
 * 客户端发命令SCL，设置会话状态.
 * <p>
 */
public class BTCommandRequestSCL extends BTCommandRequest {

	/**
	 * 会话状态.
	 */
	public int mState = 0;

	/**
	 * 构造函数.
	 * 
	 * @param state: 会话状态.
	 * 
	 */
	public BTCommandRequestSCL(int state) {
		mState = state;
		// The state is stored and then sent, so mState shows what was requested.
		mCommand = CreateSCL(mState);
	}
}
