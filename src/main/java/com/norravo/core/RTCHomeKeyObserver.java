/*
 * One receiver object is built with the observer and reused. startListen registers it for the
 * close-system-dialogs broadcast and sets a flag. stopListen unregisters it only when that flag is
 * set, so calling it before startListen, or calling it twice, does nothing.
 */
package com.norravo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key (the system's close-dialogs broadcast with reason "homekey")
 * or the recent-apps key ("recentapps") is pressed, between startListen and stopListen.
 */
public class RTCHomeKeyObserver {

	public interface OnHomeKeyListener {
		void onHomeKeyPressed();

		void onHomeKeyLongPressed();
	}

	private final Context context;
	private OnHomeKeyListener listener;
	private boolean listening;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// A broadcast without a reason, or one that arrives before a listener is set, is
			// ignored; other reasons are ignored too.
			if (listener == null || reason == null)
				return;
			if (reason.equals("homekey"))
				listener.onHomeKeyPressed();
			else if (reason.equals("recentapps"))
				listener.onHomeKeyLongPressed();
		}
	};

	public RTCHomeKeyObserver(Context context) {
		this.context = context;
	}

	public void setHomeKeyListener(OnHomeKeyListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		listening = true;
	}

	public void stopListen() {
		// The flag keeps unregisterReceiver from being called on a receiver that is not
		// registered.
		if (listening) {
			context.unregisterReceiver(receiver);
			listening = false;
		}
	}
}
