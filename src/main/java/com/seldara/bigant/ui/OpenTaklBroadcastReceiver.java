/*
 * Refreshes an open contact detail screen. For an onUserStatusChanged broadcast whose loginName
 * extra matches the shown user, ignoring case, it reloads the user item through the activity's
 * service and calls initUI.
 */
package com.seldara.bigant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

class OpenTaklBroadcastReceiver extends BroadcastReceiver { 
	final BigAntContactDetail activity;
	OpenTaklBroadcastReceiver(BigAntContactDetail activity){
		this.activity = activity;
	}
    @Override 
    public void onReceive(Context context, Intent intent) {
    	// Other actions registered alongside this one fall through with no effect.
    	if(intent.getAction().equals("onUserStatusChanged")){
    		String loginName = intent.getStringExtra("loginName");
			if(activity.mUserLoginName.equalsIgnoreCase(loginName)){
				try {
					activity.mUserItem = activity.mService.getUserByLoginName(activity.mUserLoginName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// initUI runs even when the reload throws, repainting from the previous user item.
				activity.initUI();
			}
    	}
    }

}
