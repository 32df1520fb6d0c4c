/*
 * Declares one callback that receives a message whose status changed, returning a boolean.
 */
package com.seldara.bigant.interfaces;

import com.seldara.bigant.data.BTMessage;

public abstract interface BIMessageStatusChangedListener {
	public abstract boolean onMessageStatusChanged(BTMessage message);
}
