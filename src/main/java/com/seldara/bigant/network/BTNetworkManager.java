/*
 * Fronts one BTTcpClient built for a connection type (NOMALCONNECT, DOCCONNECT or FILECONNECT)
 * together with the listener that receives its events. Process forwards requests to the client's
 * SendRequest. stop detaches the listener, shuts the client down and drops it, after which Process
 * does nothing.
 */
package com.seldara.bigant.network;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.interfaces.BIRequestCommandProcesser;
import com.seldara.bigant.interfaces.BITcpClientListener;

public class BTNetworkManager implements BIRequestCommandProcesser {
	public static final int NOMALCONNECT = 0;
	public static final int DOCCONNECT = 1;
	public static final int FILECONNECT = 2;

	public int mType = 0;
	BTTcpClient mTcpClient = null;

	public BTNetworkManager(int connectType, BITcpClientListener tcpListener) {
		this.mType = connectType;
		this.mTcpClient = new BTTcpClient(tcpListener, this.mType);
	}

	@Override
	public void Process(BTCommandRequest command) {
		if (this.mTcpClient != null)
			this.mTcpClient.SendRequest(command);
	}

	/**
	 * Closes the client but, unlike stop, keeps the client and its listener.
	 */
	public void abort() {
		try {
			this.mTcpClient.Close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkAndConnect(ServerInfo info) {
		this.mTcpClient.Connect(info.m_serverName,
				info.m_serverPort, 0);
	}

	public boolean isConnected() {
		return this.mTcpClient.isConnected();
	}

	public boolean isConnecting() {
		return this.mTcpClient.isConnecting();
	}

	public void stop() {
		try {
			if (this.mTcpClient != null) {
				this.mTcpClient.setListener(null);
				this.mTcpClient.Shutdown();
				this.mTcpClient = null;
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
