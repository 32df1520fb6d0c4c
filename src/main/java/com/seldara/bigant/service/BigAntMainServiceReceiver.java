/*
 * Turns broadcasts into service actions. Connectivity changes and download requests are posted to
 * the service handler. Screen on and off switch the wake alarm off and on, and an alarm wake-up
 * checks whether a logged-in session has dropped. Other actions reset configs, queue
 * discussion-group file downloads or patch the logged-in user's details in memory.
 */
package com.seldara.bigant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.BTGroupDisFile;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.BTUserItemInformation;
import com.seldara.bigant.file.BTGroupDisFileTransManager;
import com.seldara.bigant.utilites.BTLogger;

class BigAntMainServiceReceiver extends BroadcastReceiver {
	final BigAntMainService service;

	BigAntMainServiceReceiver(BigAntMainService bigAntMainService) {
		service = bigAntMainService;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| intent.getAction().equalsIgnoreCase(
						"action.ethernet.ConnectedSuccess")) {
			// Both connectivity actions map to message 0, whose handling starts with the login
			// check.
			Message msg = service.mServeiceHandler.obtainMessage(0);
			service.mServeiceHandler.sendMessage(msg);
		}else if(intent.getAction().equals("downLoadDocument")){
			BTDocInfo bDocInfo = intent.getParcelableExtra("BTDocInfo");
			// The flag is set before the message is posted, so the handler sees it when processing
			// this request; a later broadcast can overwrite it before that.
			service.isInterruptDownloadDoc = intent.getBooleanExtra("isInterrupt", false);
			Message msg = service.mServeiceHandler.obtainMessage(1,bDocInfo);
			service.mServeiceHandler.sendMessage(msg);
		}else if(intent.getAction().equalsIgnoreCase("cancelNotification")){
			BTLogger.logv("BigAntMainService", "cancel notification");
			if(service.mNotificationManager != null){
				service.mNotificationManager.cancelAll();
			}
		}else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			// While the screen is on, the wake lock and the timed wake-up alarm are not kept.
			service.isScreenOn = true;
			BigAntAppManager.getInstance().getControler().getClient().releaseWakeLock();
			service.stopAlarm();
		}else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			service.isScreenOn  = false;
			service.startAlarm();
		}else if(intent.getAction().equalsIgnoreCase("stopBackgroundService")) {
			service.handlerSendMsg(0, 500);
		}else if(intent.getAction().equalsIgnoreCase("onConfigsChanged")) {
			BigAntAppManager.getInstance().resetConfigs();
		}else if(intent.getAction().equalsIgnoreCase("bigant_start_download_groupdis_file")) {
			BTGroupDisFile groupdisFile = intent.getParcelableExtra("groupdisFile");
			BTGroupDisFileTransManager.getInstance(service).addDownloadFile(groupdisFile);
		}else if(intent.getAction().equalsIgnoreCase("bigant_acquire_wakelock")) {
			// The lock is kept only on the reconnect path; in the other branch it is released
			// again after the checks.
			BigAntAppManager.getInstance().getControler().getClient().acquireWakeLock();
			Intent mIntent = new Intent("bigant_release_wakelock");
			service.sendBroadcast(mIntent);
			boolean logined = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isLogined();
			boolean dropped = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isDropped();
			if(logined && dropped){
				BTLogger.loge("BigAntMainService", "定时唤醒后,检测到已掉线!!!,准备重连");
				service.doReconnectServerFalse();
			}else{
				// Not logged in: passes 0 and 0 to handlerSendMsg before releasing the lock.
				if(!logined){
					service.handlerSendMsg(0, 0);
				}
				BigAntAppManager.getInstance().getControler().getClient().doReleaseWakeLock();
			}
		}else if(intent.getAction().equalsIgnoreCase("bigant_modify_user_info")) {
			BTUserItemInformation mInformation = intent.getParcelableExtra("infos");
			// Only six fields are copied from the extra; all other details of the logged-in user
			// stay as they were.
			BTUserItem mUserItem = BigAntAppManager.getInstance().getControler().getItemManager().GetLoginUser();
			mUserItem.getInformation().setSex(mInformation.getSex());
			mUserItem.getInformation().setBirth(mInformation.getBirth());
			mUserItem.getInformation().setJobTitel(mInformation.getJobTitel());
			mUserItem.getInformation().setOPhone(mInformation.getOPhone());
			mUserItem.getInformation().setMobile(mInformation.getMobile());
			mUserItem.getInformation().setEmail(mInformation.getEmail());
		}
	}
}
