/*
 * Connector thread body: connects the owner's socket to mHost and mPort with a fixed 5000 timeout
 * value and posts the boolean result as a Connect event; an exception posts no event.
 */
package com.seldara.bigant.network;

import com.seldara.bigant.utilites.BTLogger;

class BTTcpClientConnectWorker implements Runnable{
	
	private static final String TAG = "BTTcpClient";
	
	final BTTcpClient owner;
	
	BTTcpClientConnectWorker(BTTcpClient owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		try 
		{
			
			boolean result = owner.mSocket.connect(owner.mHost, owner.mPort, 5000);
			owner.postConnectionEvent(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			BTLogger.logv(TAG,"connect thread exception");
		}finally{
			BTLogger.logv(TAG,"connect thread exit");
		}
		
	}

}
