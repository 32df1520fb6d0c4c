/*
 * Writer thread body: while mLockTransfer is open and the socket reports connected, takes requests
 * from the send queue in order, encodes them with the owner's connection type and writes them,
 * posting a Write event for each outcome.
 */
package com.seldara.bigant.network;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.utilites.BTLogger;

import java.util.concurrent.TimeUnit;

class BTTcpClientWriteWorker implements Runnable {

	private static final String TAG = "BTTcpClient";

	final BTTcpClient owner;

	BTTcpClientWriteWorker(BTTcpClient owner) {
		this.owner = owner;
	}
	@Override
	public void run() {

		try {
			
			while (!owner.mStop) 
			{				
				if (owner.mLockTransfer.block(100)) 
				{
					if (owner.isConnected()) 
					{
						
						BTCommandRequest request = owner.mSendQueue.poll(100,TimeUnit.MILLISECONDS);
						
						// nothing left to send: the thread ends and is restarted by SendRequest
						if(request==null) break;
							
						// A null encoding is skipped with no event, so that request is neither
						// sent nor reported.
						byte[] buffer = request.toBytes(owner.mConnectedType);
						
						BTLogger.logv(TAG,"_________________________________________________________");
						BTLogger.logv(TAG,""+request.toString());
						BTLogger.logv(TAG,"_________________________________________________________");
							if(buffer != null)
							{
							int writed = -1;
								
							try {
								writed = owner.mSocket.write(buffer);
							} catch (Exception e) {
								owner.mLockTransfer.close();
								owner.postWritenEvent(request,-1);
								owner.postDisconnectEvent();
								continue;
							}
								
							if(writed==0)
							{
								BTLogger.logv(TAG,
										"writen:-------------------------" + writed);	
							}
							
							// A count of zero counts as a failure, like a negative one: the gate
							// closes, the request is reported as not written, and a Disconnect
							// event follows.
							if(writed>0)
							{
								owner.postWritenEvent(request,0);
							}
							else
							{
								owner.mLockTransfer.close();
								owner.postWritenEvent(request,-1);
								owner.postDisconnectEvent();
							}
							}

						
						Thread.sleep(10);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			BTLogger.logv(TAG,"write thread exception");
		} finally {
			BTLogger.logv(TAG,"write thread exit");
		}

	}

}
