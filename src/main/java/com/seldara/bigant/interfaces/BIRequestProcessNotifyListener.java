/*
 * Declares callbacks for a command request becoming pending and completing, each returning a
 * boolean.
 */
package com.seldara.bigant.interfaces;

import com.seldara.bigant.command.request.BTCommandRequest;

public abstract interface BIRequestProcessNotifyListener {
	public abstract boolean OnRequestPending(BTCommandRequest request);
	public abstract boolean OnRequestComplete(BTCommandRequest request);
}
