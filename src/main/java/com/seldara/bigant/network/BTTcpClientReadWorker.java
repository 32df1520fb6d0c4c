/*
 * Reader thread body: waits on mLockTransfer, reads up to 1024 bytes at a time into the owner's
 * buffer cache, and splits the cache into BTCommandResponse objects posted as Read events. A read
 * exception or a negative count closes the gate and posts a Disconnect event, so the loop idles
 * until the next successful connect. It runs until mStop is set.
 */
package com.seldara.bigant.network;

import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.utilites.BTLogger;

class BTTcpClientReadWorker implements Runnable {

	private static final String TAG = "BTTcpClient";

	final BTTcpClient owner;

	BTTcpClientReadWorker(BTTcpClient owner) {
		this.owner = owner;
	}
	@Override
	public void run() {

		try {
			byte[] buffer = new byte[1024];
			
			while (!owner.mStop) {				
				if (owner.mLockTransfer.block(100)) {
					if (owner.isConnected()) {
						
						int readed;
						try {
							readed = owner.mSocket.read(buffer);
						} catch (Exception e) {
							owner.mLockTransfer.close();
							owner.postDisconnectEvent();
							continue;
						}
						
						if (readed == 0) {
							BTLogger.logv(TAG, "readed---------------------------------------------:"
									+ readed);
						}
						if (readed > 0) {
							
							// New bytes are appended after whatever earlier reads left behind, so
							// a response split across reads is completed here.
							owner.mBufferCache.WriteByteArray(buffer, 0, readed);
							
							BTCommandResponse response = null;
							do {
									response = new BTCommandResponse();
									CDataBuffer result = response.fromBuffer( owner.mBufferCache, owner.mConnectedType);
									// fromBuffer returns the cache to keep after a complete
									// response; when nothing is constructed, the cache is left as
									// it was and the loop stops until more bytes arrive.
									if (response.isConstrcuted()) 
									{
										
										owner.mBufferCache = result;
											
										BTLogger.logv(TAG,
												"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
										BTLogger.logv(TAG,""+ response.toString());
										BTLogger.logv(TAG,
												"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

										owner.postReadEvent(response);
									}
									else
									{
										break;
									}
									
								} while (owner.mBufferCache.GetLength() > 0);
						} else if (readed < 0) {
							owner.mLockTransfer.close();
							owner.postDisconnectEvent();
						}

						Thread.sleep(10);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			BTLogger.logv(TAG, "read thread exception");
		} finally {
			BTLogger.logv(TAG, "read thread exit");
		}
	}
	
}
