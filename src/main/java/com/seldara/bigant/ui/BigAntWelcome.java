/*
 * Shows a welcome screen, then opens the main activity if config reports login state 1, or the
 * login activity otherwise, and closes itself. onCreate posts the routing message with a 1000 ms
 * delay when BTFunctionSwitch.mWelcome is set, or immediately when it is not.
 */
package com.seldara.bigant.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seldara.bigant.R;
import com.seldara.bigant.utilites.BTFunctionSwitch;

public class BigAntWelcome extends BigAntBaseActivity {

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (config.getLoginState() == 1) {
				Intent intent = new Intent(BigAntWelcome.this,
						BigAntMainActivity.class);
				// The main activity is launched with NEW_TASK and CLEAR_TOP, while the login
				// activity gets default flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(BigAntWelcome.this,
						BigAntLoginActivity.class);
				startActivity(intent);
			}
			finishActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (BTFunctionSwitch.mWelcome) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages means that leaving during the delay does not start the next
		// screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
