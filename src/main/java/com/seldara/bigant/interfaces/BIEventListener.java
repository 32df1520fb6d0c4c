/*
 * Declares the callbacks a client receives for session events. These cover logout, login success
 * or error, connection, connect failure and disconnect codes, and each stage of sending and
 * receiving messages with their acknowledgements. They also cover notices, user search results,
 * user status changes, password change outcomes, group refresh progress and message status
 * changes. Every callback returns a boolean.
 */
package com.seldara.bigant.interfaces;

import com.seldara.bigant.command.response.BTCommandResponseError;
import com.seldara.bigant.command.response.BTCommandResponseLoginOK;
import com.seldara.bigant.command.response.BTCommandResponseOUT;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTUserItem;

import java.util.List;

public abstract interface BIEventListener {
	public abstract boolean OnLogout(BTCommandResponseOUT response);
	public abstract boolean OnReceived(BTMessage message);
	public abstract boolean OnReceivedAcked(BTMessage message);
	public abstract boolean OnReceivedAckFailed(BTMessage message);
	public abstract boolean OnSending(BTMessage message);
	public abstract boolean OnSent(BTMessage message);
	public abstract boolean OnSentAcked(BTMessage message);
	public abstract boolean OnSendFailed(BTMessage message);
	public abstract boolean OnNoticeReceived(BTNoticeItemInfo notice);
	public abstract boolean OnConnectFailed(int code);
	public abstract boolean OnDisconnected(int code);
	/**
	 * Takes one user found by a search, whereas onSearchResult receives a whole list of results.
	 */
	public abstract boolean getSearchResult(BTUserItem user);
	public abstract boolean onSearchResult(List<BTUserItem> results);
	public abstract boolean onLoginOK(BTCommandResponseLoginOK response);
	public abstract boolean onLoginError(BTCommandResponseError error);
	public abstract boolean onConnected(int code);
	public abstract boolean onUserStatusChanged(BTUserItem user);
	public abstract boolean onPasswordChangeOk();
	public abstract boolean onPasswordInputError();
	/**
	 * Receives a group id with a count, while onGroupRefreshDone receives only the id.
	 */
	public abstract boolean onGroupRefreshed(String groupId, int count);
	public abstract boolean onGroupRefreshDone(String groupId);
	public abstract boolean onGroupDisFileRefreshDone(String groupId);
	public abstract boolean onMessageStatusChanged();
}
