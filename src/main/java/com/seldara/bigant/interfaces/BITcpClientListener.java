/*
 * Declares callbacks from a TCP client: connect result, disconnect flag, connect failure code,
 * each parsed response, and requests that were sent or are pending.
 */
package com.seldara.bigant.interfaces;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.command.response.BTCommandResponse;

public abstract interface BITcpClientListener {
	public abstract void OnConnect(int result);

	public abstract void OnDisconnect(int flag);

	public abstract void OnConnectFailed(int errCode);

	public abstract void OnReceiveResponse(BTCommandResponse cmd);

	public abstract void OnRequestSent(BTCommandRequest cmd);

	public abstract void OnRequestPending(BTCommandRequest cmd);
}
