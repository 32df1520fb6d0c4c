/*
 * Dispatcher thread body: takes the owner's events in arrival order, updates the connecting and
 * connected flags, and calls the matching listener method. The loop ends after 100 ms with no
 * event, or once mStop is set, and PostResult starts a fresh thread for the next event.
 */
package com.seldara.bigant.network;

import com.seldara.bigant.utilites.BTLogger;

import java.util.concurrent.TimeUnit;

class BTTcpClientDispatchWorker implements Runnable{
	
	private static final String TAG = "BTTcpClient";
	
	final BTTcpClient owner;
	
	BTTcpClientDispatchWorker(BTTcpClient owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		
		try 
		{	
			while(!owner.mStop)
			{
				BTTcpClient.IO_EventArgs e = (BTTcpClient.IO_EventArgs) owner.mIOQueue.poll(100,TimeUnit.MILLISECONDS);
				if(e==null)
				{
					break;
				}
				// Each event is handled in its own try, so one failing listener call does not stop
				// the remaining events.
				try {
						if(e.Type == BTTcpClient.IO_EventType.Connect)
						{
							synchronized (owner.mLockVars) 
							{
								owner.mConnecting = false;
								owner.mConnected  = e.Transfered == 0 ;
							}
							
							if(owner.mListener !=null)
							{							
								if(owner.mConnected)
								{
									owner.mListener.OnConnect(owner.mConnectedType); 
									owner.mLockTransfer.open();
									continue;
								}

								owner.mListener.OnConnectFailed(owner.mConnectedType);
							}
							else if(owner.mConnected)
							{
								// Without a listener the gate must still open so reading and
								// writing can begin.
								owner.mLockTransfer.open();
							}
							
						}
						else if(e.Type == BTTcpClient.IO_EventType.Disconnect)
						{
							synchronized (owner.mLockVars) 
							{
								owner.mBufferCache.reset();
								// The Reader and the Writer can each post a Disconnect for one
								// failure; only the one handled while mConnected is true reaches
								// OnDisconnect, but the cache is reset every time.
								if(owner.mConnected)
								{
									owner.mConnecting = false;
									owner.mConnected  = false;
									if(owner.mListener !=null)
									{
										owner.mListener.OnDisconnect(owner.mConnectedType);
									}
								}
							}
							owner.cancelPendingRequest();
						}
						else if(e.Type == BTTcpClient.IO_EventType.Read)
						{
							if(owner.mListener!=null)
							{
								owner.mListener.OnReceiveResponse(e.Response);
							}
						}
						else if(e.Type == BTTcpClient.IO_EventType.Write)
						{
							if(owner.mListener!=null)
							{
								// Transfered 0 means sent and -1 means not written; any other
								// value calls nothing.
								if(e.Transfered==0)
								owner.mListener.OnRequestSent(e.Request);
								else if(e.Transfered == -1)
								{
									owner.mListener.OnRequestPending(e.Request);
								}
							}
						}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			
			
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
			BTLogger.logv(TAG,"dispatch thread exception");
		}finally{
			
			BTLogger.logv(TAG,"dispatch thread exit");
		}
	}

}
