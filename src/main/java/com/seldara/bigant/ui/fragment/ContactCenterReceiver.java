/*
 * Forwards the service's contact broadcasts to the fragment: status changes are debounced through
 * its handler, group load progress and refresh completion go to the matching fragment methods, and
 * a refresh failure shows one network toast until isRefreshedDone is set.
 */
package com.seldara.bigant.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.bigant.R;

class ContactCenterReceiver extends
		BroadcastReceiver {
	final BigAntContactCenter contactCenter;

	ContactCenterReceiver(
			BigAntContactCenter contactcenter) {
		this.contactCenter = contactcenter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"onUserStatusChanged")) {
			// 用户在线状态变化消息
			contactCenter.mUiHandler.removeMessages(contactCenter.ON_USER_STATUS_CHANGED);
			// Removing any pending copy first means statuses changing within 500 ms cause one
			// reload.
			contactCenter.mUiHandler.sendEmptyMessageDelayed(contactCenter.ON_USER_STATUS_CHANGED, 500);
		} else if (intent.getAction().equals(
				"onGroupRefreshDone")) {
			try {
				contactCenter.mUiHandler.sendEmptyMessageDelayed(contactCenter.RESUME_FUCTION_BTN,
						2000);
				contactCenter.onGroupRefreshDone(intent
						.getStringExtra("parentID"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals(
				"onGroupLoadingRefresh")) {
			String groupID = intent
					.getStringExtra("parentID");
			// A missing percent defaults to 100, which completes that group's load.
			int pr = intent.getIntExtra("percent", 100);
			try {
				contactCenter.onGroupRefreshed(groupID, pr);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (intent.getAction().equals(
				"bigant_contact_refresh_fail")) {
			if (!contactCenter.isRefreshedDone) {
				Toast.makeText(context, R.string.net_noconnected,
						Toast.LENGTH_LONG).show();
				contactCenter.isRefreshedDone = true;
			}
		}
	}

}
