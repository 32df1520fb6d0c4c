/*
 * Request holding a CCL command, built at construction, whose UserState property carries the given
 * state.
 */
package com.seldara.bigant.command.request;

public class BTCommandRequestCCL extends BTCommandRequest{
	public int mState = 0;
	public BTCommandRequestCCL(int state){
		super();
		mState = state;
		mCommand = CreateCCL(mState);
	}
}
