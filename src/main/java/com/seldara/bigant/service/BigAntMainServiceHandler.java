/*
 * Runs the main service's background work, chosen by message code. Code 0 reacts to a network
 * change by reconnecting or tearing down file transfers, 1 starts or cancels a document download,
 * 3 and 4 reconnect the service, 5 reconnects only a dropped login, and 6 shuts the process down.
 * It reads and writes the service's flags and the objects held by the shared app manager.
 */
package com.seldara.bigant.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.manager.BTDocManager;
import com.seldara.bigant.file.BTGroupDisFileTransManager;
import com.seldara.bigant.utilites.BTDownloadDoc;
import com.seldara.bigant.utilites.BTLogger;

class BigAntMainServiceHandler extends Handler {
	final BigAntMainService service;
	
	BigAntMainServiceHandler(BigAntMainService bigAntMainService) {
		service = bigAntMainService;
	}

	public void handleMessage(Message message) {
		// Network-change case; nothing happens while the user is not logged in.
		if (message.what == 0) {
			boolean logined = BigAntAppManager.getInstance().getControler()
					.getItemManager().getLoginInfo().isLogined();
			if (!logined){
				return;
			}
			service.mReconnectedCount = 0;
			if (service.checkNetworkState()) {
				BTLogger.loge("BigAntMainService","网络状态发生改变,状态  "+"已连上! 1s后开始重连服务器.");
				try {
					// Sleeps on the handler's own thread, so other queued messages wait this
					// second too.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				service.doReconnectServerFalse();
			} else {
				BTLogger.loge("BigAntMainService","网络状态发生改变,状态  "+"未连接! "+"等待网络恢复重连服务器.");
				Intent intent = new Intent();
				intent.setAction("bigant_contact_refresh_fail");
				// 广播通知程序刷新通讯录列表失败
				service.sendBroadcast(intent);
				// Each helper is stopped and then nulled. Afterwards the manager's fields stay
				// null, and the manager's constructor is the only shown code that creates them.
				if (BigAntAppManager.getInstance().mUploadFile != null) {
					BigAntAppManager.getInstance().mUploadFile.stopSendAllFile();
					BigAntAppManager.getInstance().mUploadFile.setExit();
					BigAntAppManager.getInstance().mUploadFile = null;
				}
				if (BigAntAppManager.getInstance().mDownloadFile != null) {
					BigAntAppManager.getInstance().mDownloadFile
							.setDownloadingToUndownload(null);
					BigAntAppManager.getInstance().mDownloadFile.stopReceiveFile();
					Intent mIntent = new Intent();
					mIntent.setAction("bigant_time_disconnect");
					service.sendBroadcast(mIntent);
					BigAntAppManager.getInstance().mDownloadFile = null;
				}
				BTGroupDisFileTransManager.getInstance(service).stopAll();
			}
		} else if (message.what == 1) {
			BTDocInfo bDocInfo = (BTDocInfo) message.obj;
			String objId = bDocInfo.getObjID();
			BTDocManager mManager = BTDocManager.getInstance(service);
			BTDownloadDoc download = BTDownloadDoc.getInstance();
			// An interrupt request set by the receiver is consumed here: the download is aborted,
			// the progress loop's flag is cleared and the flag is reset, so the next request
			// starts normally.
			if (service.isInterruptDownloadDoc){
				mManager.resetNetWork();
				download.abortDownload();
				download.isStartDownload = false;
				service.isInterruptDownloadDoc = false;
				return;
			}
			download.setDocInfo(bDocInfo);
			download.startDownload();
			mManager.downloadDoc(objId);
			// The progress thread keeps polling until isStartDownload turns false.
			new DownloadProgressThread(this, download).start();
		} else if (message.what == 3) {
			service.doReconnectedService(false);
		} else if (message.what == 4) {
			service.doReconnectedService(true);
		}else if (message.what == 5) {
			// Clears the reconnecting flag first, then reconnects only when the login is both
			// logged in and dropped; for example, logged in but not dropped does nothing.
			service.isReconnecting = false;
			boolean dropped = BigAntAppManager.getInstance().getControler()
					.getItemManager().getLoginInfo().isDropped();
			boolean logined = BigAntAppManager.getInstance().getControler()
					.getItemManager().getLoginInfo().isLogined();
			if(logined && dropped){
				service.doReconnectedService(true);
			}
		}else if (message.what == 6) {
			BTLogger.loge("BigAntMainService","STOP_BACKGROUND");
			service.isLogout = true;
			// Persists arg1 as the login state before teardown, because System.exit below ends the
			// process.
			BigAntAppManager.getInstance().getConfigs().saveLoginState(message.arg1);
			
			//停止定时唤醒
			service.stopAlarm();

			BigAntAppManager.getInstance().getControler().getItemManager()
					.getLoginInfo().setLogined(false);
			BigAntAppManager.getInstance().getControler().getClient().releaseWakeLock();
			service.resetData();
			service.stopSelf();
			// Ends the process, so the call to super.handleMessage below is never reached for code
			// 6.
			System.exit(0);
		}
		// Reached for every other code, including unhandled ones; the base Handler method does
		// nothing.
		super.handleMessage(message);
	}
}
