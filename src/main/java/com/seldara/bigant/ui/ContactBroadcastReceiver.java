package com.seldara.bigant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

/**
 * Registered by initUI for "bigant_search_contact". Each broadcast means search results are ready
 * in the service.
 */
class ContactBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * The Activity this receiver belongs to.
	 */
	final BigAntSelectContact activity;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param pActivity - the activity this receiver belongs to.
	 */
	ContactBroadcastReceiver(BigAntSelectContact pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("bigant_search_contact")) {
			// Hides the progress bar, fetches the results from the service, and redraws the list.
			activity.mSearchProgressbar.setVisibility(View.GONE);
			try {
				// On RemoteException the previous result list stays in place.
				activity.mResultList = activity.mService.getSearchedUsers();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			activity.mSearchAdapter.setSearchResult(activity.mResultList);
			activity.mSearchAdapter.notifyDataSetChanged();
			
		}
	}
	
}
