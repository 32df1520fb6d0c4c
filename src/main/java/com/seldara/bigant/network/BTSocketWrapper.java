/*
 * Wraps one java.net.Socket with connected and connecting flags that connect, close, read and
 * write consult. connect and isConnected are synchronized while read, write and close are not, so
 * a read may block on one thread while connect or close runs on another; read tells those two
 * cases apart. read and write return 0 instead of failing when no connection is open.
 */
package com.seldara.bigant.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BTSocketWrapper {
	static long mWritenBytes = 0L;
	static long mReadedBytes = 0L;
	Object mLocker = new Object();
	boolean mIsConnected;
	boolean mIsConnecting;
	String mHost;
	int mPort;
	Socket mSocket = null;
	OutputStream mOutputStream = null;
	InputStream mInputStream = null;

	public static long getReadedBytes() {
		return mReadedBytes;
	}

	public static long getWritenBytes() {
		return mWritenBytes;
	}

	public void close() {
		try {
			this.mIsConnected = false;
			this.mIsConnecting = false;
			if (this.mSocket != null) {
				if (this.mOutputStream != null)
					this.mOutputStream.close();
				if (this.mInputStream != null)
					this.mInputStream.close();
				this.mSocket.close();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.mIsConnected = false;
			this.mIsConnecting = false;
			this.mSocket = null;
			this.mOutputStream = null;
			this.mInputStream = null;
		}
	}

	public synchronized boolean connect(String host, int port,
			int timeout) {
			// A call made while mIsConnecting is set returns the current state without trying; any
			// failure is printed and reported as false.
			if (!this.mIsConnecting) {
				this.mIsConnecting = true;
				try
				{
					// Closing the old socket while mIsConnecting is true makes a read blocked on
					// it fail, and read then returns 0 rather than an error.
					if (this.mIsConnected){
						this.mIsConnected = false;
						this.mSocket.close();
					   this.mSocket = null;
					}
					this.mSocket = new Socket();
					this.mSocket.connect(new InetSocketAddress(host, port),
							timeout);
					this.mInputStream = this.mSocket.getInputStream();
					this.mOutputStream = this.mSocket.getOutputStream();
					this.mHost = host;
					this.mPort = port;
					this.mIsConnected = this.mSocket.isConnected();
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				this.mIsConnecting = false;
			}
		return this.mIsConnected;
	}

	public synchronized boolean isConnected() {
		return this.mIsConnected;
	}

	/**
	 * Returns 0 without reading when not connected, or when connect replaced the socket that was
	 * being read (its failure is not the new connection's); otherwise it has InputStream.read
	 * semantics, with -1 at end of stream.
	 */
	public int read(byte[] buffer) throws IOException {
		int i = 0;
		InputStream in = this.mInputStream;
		if ((this.mIsConnected) && (in != null)) {
			try
			{
				i = in.read(buffer);
			}
			catch (Exception e)
			{
				if (this.mIsConnecting || (this.mInputStream != null && this.mInputStream != in))
					return 0;
				e.printStackTrace();
				throw e;
			}
		}
		return i;
	}

	/**
	 * Writes and flushes the whole buffer and returns its length, or returns 0 without writing
	 * when not connected; an IOException from the stream propagates.
	 */
	public int write(byte[] buffer) throws IOException {
		int i = 0;
		if ((this.mIsConnected) && (this.mOutputStream != null)) {
			this.mOutputStream.write(buffer);
			this.mOutputStream.flush();
			i = buffer.length;
		}
		return i;
	}
}
