/*
 * Acts only when BTUtils.isNetworkAvailable reports a network. If BigAntMainService is already
 * running, the action either takes or drops a partial wake lock. Otherwise the service is started
 * when the stored login state allows it. The lock is kept in a static field, so a lock taken by
 * one broadcast can be released by a later one.
 */
package com.seldara.bigant.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntConfigs;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BTBroadCastReciever extends BroadcastReceiver {
	public static final String TAG = "BTBroadCastReciever";
	
	/**
	 * Static because the lock must outlive the receiver object that took it; null means this class
	 * holds no lock.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BTLogger.loge(TAG, "action = " + action);
		
		if (!BTUtils.isNetworkAvailable(context)) {
			return;
		}
		
		if (isServiceRunning(context)) {
			if (action.equalsIgnoreCase("bigant_wake_up")) {
				acquireWakeLock(context);
				Intent wakeLockIntent = new Intent("bigant_acquire_wakelock");
				context.sendBroadcast(wakeLockIntent);
			} else if (action.equalsIgnoreCase("bigant_release_wakelock")) {
				releaseWakeLock();
			}
		} else {
			BigAntConfigs bigantConfig = new BigAntConfigs(context);
			int loginState = bigantConfig.getLoginState();
			// Login state comes from BigAntConfigs: for example, 1 starts the service, while 0 or
			// 2 leave it stopped.
			if (loginState != 0 && loginState != 2) {
				startService(context);
			}
		}
	}
	
	private boolean isServiceRunning(Context context) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service the system reports and returns at the first whose class name
		// matches BigAntMainService.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BigAntMainService.class.getName().equals(service.service.getClassName())) {
				isServiceRunning = true;
				return isServiceRunning;
			}
		}
		
		return isServiceRunning;
	}
	
	private void startService(Context context) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("loginflag", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(context, BigAntMainService.class);
		// The service gets its parameters as a JSON string under params, here {"loginflag":false};
		// a JSONException is only printed, and the intent is still sent.
		intent.putExtra("params", jObject.toString());
		context.startService(intent);
	}
	
	public void acquireWakeLock(Context context) {
		BTLogger.logi(TAG, "mWakeLock = " + mWakeLock);
		// A lock is created only when none is stored, so repeated bigant_wake_up broadcasts hold a
		// single lock instead of stacking several.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}
	
	public void releaseWakeLock() {
		BTLogger.logi(TAG, "mWakeLock = " + mWakeLock);
		if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();            
            // Clearing the field lets the next acquireWakeLock create a fresh lock.
            mWakeLock = null;               
        }
	}
}
