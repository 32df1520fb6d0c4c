/*
 * Runs a socket client on four worker threads that share this object's fields. Connect starts a
 * Connector that opens the socket and posts its result. The Reader and Writer wait on
 * mLockTransfer until a successful connect opens it. Every worker posts IO_EventArgs to mIOQueue,
 * and a Dispatcher thread drains that queue, updates the connection flags and calls the listener.
 * The Reader starts in the constructor and the Writer on a SendRequest while connected; each
 * thread starts only if its previous one is not alive, and Shutdown stops the loops through mStop
 * and joins them.
 */
package com.seldara.bigant.network;

import android.os.ConditionVariable;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.interfaces.BITcpClientListener;

import java.util.concurrent.LinkedBlockingQueue;

public class BTTcpClient {


	enum IO_EventType
	{
		Connect,Read,Write,Disconnect
	};
	
	/**
	 * One event handed from a worker to the Dispatcher; Response is set only for Read events and
	 * Request only for Write events.
	 */
	class IO_EventArgs
	{
		public IO_EventType Type;
		// 0 on success, -1 on failure
		public int Transfered;
		BTCommandResponse Response;
		BTCommandRequest  Request;
	}

	private final String TAG = "BTTcpClient";
	
	private Thread mThreadConnect = null;
	private Thread mThreadRead 	  = null;
	private Thread mThreadWrite   = null;
	private Thread mThreadDispatch= null;
	
	LinkedBlockingQueue               mIOQueue    = null;
	LinkedBlockingQueue<BTCommandRequest> mSendQueue  = null;
	CDataBuffer 		              mBufferCache= null;
	BTSocketWrapper				      mSocket     = null;
	BITcpClientListener			      mListener   = null;
	
	boolean  		  				  mConnecting = false;
	boolean                           mConnected  = false;
	
	/**
	 * Passed to the buffer cache, to request encoding and response parsing, and to every listener
	 * callback.
	 */
	int                               mConnectedType = 0;
	
	String						      mHost = "";
	int                               mPort = 0;
	
	
	Object               		      mLockVars    = null;
	/**
	 * Gate for the Reader and Writer: the Dispatcher opens it after a successful connect, and a
	 * worker closes it on a read or write failure, so both idle in 100 ms waits until the next
	 * connect.
	 */
	ConditionVariable   		      mLockTransfer= null;
	
	private boolean                   mAbort = false;
	boolean                           mStop  = false;
	
	public BTTcpClient(BITcpClientListener listener,int connetedType)
	{
		this.mListener  = listener;
		this.mConnectedType = connetedType;
		this.mSocket    = new BTSocketWrapper();
		this.mIOQueue   = new LinkedBlockingQueue();
		
		this.mSendQueue = new LinkedBlockingQueue<BTCommandRequest>();
		
		
		this.mLockTransfer = new ConditionVariable();
		this.mBufferCache = new CDataBuffer(mConnectedType);
		this.mLockVars     = new Object();
		startReadThread();
	}
	
	private Runnable mConnectWorker = new BTTcpClientConnectWorker(this);
	
	private Runnable mReaderWorker = new BTTcpClientReadWorker(this);
	
	private Runnable mWriterWorker =  new BTTcpClientWriteWorker(this);
			
	private Runnable mDispatcherWorker = new BTTcpClientDispatchWorker(this);
	
	
	
	/**
	 * Queues the event first and then makes sure a Dispatcher is running to drain it.
	 */
	private void PostResult(BTTcpClient.IO_EventArgs e)
	{
		mIOQueue.offer(e);
		
		startDispathThread();
	}
	
	/**
	 * Snapshots and clears the send queue under mLockVars, then reports each dropped request
	 * through OnRequestPending outside the lock.
	 */
	final void cancelPendingRequest()
	{
		if(mSendQueue.size()>0)
		{
			
			BTCommandRequest[] copy_request = new BTCommandRequest[0];
			synchronized (mLockVars) {
				copy_request = mSendQueue.toArray(copy_request);
				mSendQueue.clear();
			}
			
			if(mListener!=null)
			{
				for (BTCommandRequest request : copy_request) 
				{
					mListener.OnRequestPending(request);
				}
			}
		}
	}
	
	final void postConnectionEvent(boolean result)
	{
		BTTcpClient.IO_EventArgs e = new BTTcpClient.IO_EventArgs();
		e.Type = IO_EventType.Connect;
		e.Transfered = result ? 0 : -1;
		PostResult(e);
	}
	
	final void postDisconnectEvent()
	{
		BTTcpClient.IO_EventArgs e = new BTTcpClient.IO_EventArgs();
		e.Type = IO_EventType.Disconnect;
		e.Transfered = -1;
		PostResult(e);
	}
	
	final void postReadEvent(BTCommandResponse response )
	{
		BTTcpClient.IO_EventArgs e = new BTTcpClient.IO_EventArgs();
		e.Type = IO_EventType.Read;
		e.Transfered = 0;
		e.Response = response;
		PostResult(e);
	}
	
	final void postWritenEvent(BTCommandRequest request,int result)
	{
		BTTcpClient.IO_EventArgs e = new BTTcpClient.IO_EventArgs();
		e.Type = IO_EventType.Write;
		e.Transfered = result;
		e.Request = request;
		PostResult(e);
	}
  
	private void startConnectThread()
	{
		if(mThreadConnect==null || !mThreadConnect.isAlive())
		{
			mThreadConnect = new Thread(mConnectWorker);
			mThreadConnect.setName("Connector");
			mThreadConnect.start();
		}
	}
	
	// Synchronized: the Reader and the Writer both post, and two starts at once would run two
	// Dispatchers on one queue, handling events out of order and at the same time.
	private synchronized void startDispathThread()
	{
		try {
			if(mThreadDispatch==null || !mThreadDispatch.isAlive())
			{
				mThreadDispatch = new Thread(mDispatcherWorker);
				mThreadDispatch.setName("Dispatcher");
				mThreadDispatch.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void startReadThread()
	{
		if(mThreadRead==null || !mThreadRead.isAlive())
		{
			mThreadRead = new Thread(mReaderWorker);
			mThreadRead.setName("Reader");
			mThreadRead.start();
		}		
	}
	
	private void startWriteThread()
	{
		if(mThreadWrite==null || !mThreadWrite.isAlive())
		{
			mThreadWrite = new Thread(mWriterWorker);
			mThreadWrite.setName("Writer");
			mThreadWrite.start();
		}		
	}
	
	public void Close( )
	{
		synchronized (mLockVars) 
		{
			mAbort = true;
			mSocket.close();
		}
	}
	
	/**
	 * Ignored while a connect is in progress; mConnecting is cleared only when the Dispatcher
	 * handles the Connect event.
	 */
	public void Connect(String host, int port, int timeoutms)
	{
		synchronized (mLockVars) 
		{
			if(!mConnecting)
			{
				mConnecting = true;
				mConnected  = false;
				mHost = host;
				mPort = port;
				startConnectThread();
			}	
		}
	}
	
	public void Disconnect()
	{
		synchronized (mLockVars) 
		{
			// Only closes the socket; the flags are cleared later, when the Dispatcher handles a
			// Disconnect event.
			if(mConnected)
			{
				mAbort = true;
				mSocket.close();
			}
		}
	}
	
	/**
	 * Returns 0 when the request was queued and -1 when not connected; the Writer sends it later
	 * and reports through OnRequestSent or OnRequestPending.
	 */
	public int SendRequest(BTCommandRequest cmd)
	{
		int result = -1;
		synchronized (mLockVars) 
		{
			if(mConnected)
			{
				mSendQueue.add(cmd);
				result = 0;
				startWriteThread();
			}	
		}
		return result;
	}
	
	public void Shutdown()
	{
		mAbort     = true;
		mStop      = true;
		mSocket.close();
		mConnecting= false;
		mConnected = false;

		// With the listener cleared before the joins, events dispatched during shutdown reach no
		// listener.
		mListener  = null;
		
		try {
			if(mThreadConnect!=null)
				mThreadConnect.join();
			if(mThreadRead!=null)
				mThreadRead.join();
			if(mThreadWrite!=null)
				mThreadWrite.join();
			if(mThreadDispatch!=null)
				mThreadDispatch.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public boolean isAborted()
	{
		boolean isAbort = false;
		synchronized (mLockVars) {
			isAbort = mAbort; 
		}
		return isAbort;
	}
	
	public boolean isConnected()
	{
		// Asks the socket rather than mConnected, so this can be true before the Dispatcher has
		// handled the Connect event.
		return mSocket.isConnected();
	}
	
	public boolean isConnecting()
	{
		boolean result =false;
		synchronized (mLockVars) {
			result = mConnecting;
		}
		return result;
	}
	
	public void setListener(BITcpClientListener l)
	{
		mListener = l;
	}

}
