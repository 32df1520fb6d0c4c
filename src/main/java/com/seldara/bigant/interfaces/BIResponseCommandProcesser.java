/*
 * Declares one Process method that takes a command response to handle.
 */
package com.seldara.bigant.interfaces;

import com.seldara.bigant.command.response.BTCommandResponse;

public abstract interface BIResponseCommandProcesser {
	public abstract void Process(BTCommandResponse response);
}
