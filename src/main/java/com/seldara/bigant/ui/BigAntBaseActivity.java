/*
 * Base activity that keeps a BigAntConfigs snapshot, registers itself with the app object and
 * reacts to two broadcasts from this app. "onConfigsChanged" rebuilds the snapshot for as long as
 * the activity exists. "OnLogout" is heard only between onStart and onStop, and it opens a dialog
 * that sends the user back to the login screen. onResume reports the activity active and shows the
 * same dialog when the stored login state is 2. onStop reports it inactive only when the screen is
 * on and another activity is on top.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.seldara.bigant.interfaces.BIActivityFun;

import java.util.List;

public class BigAntBaseActivity extends FragmentActivity implements BIActivityFun {
	/**
	 * Below API 33 a receiver registered with this permission takes broadcasts only from apps that
	 * hold it: this app, as the permission is signature-level (manifest).
	 */
	static final String BROADCAST_PERMISSION = "com.seldara.bigant.permission.BROADCAST";

	/**
	 * Registers a receiver that takes broadcasts from this app (and the system) only: not exported
	 * from API 33, behind BROADCAST_PERMISSION below it.
	 */
	final void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The flag form exists only from API 33, so older releases restrict senders through the
		// permission form instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);
		}
	}
	/**
	 * The whole object is replaced by mConfigReceiver, so a reference taken earlier from getConfig
	 * keeps the values it had.
	 */
	protected BigAntConfigs config;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reads the message resource from the "resID" extra and falls back to user_exist when
			// the sender gave none.
			if (action.equals("OnLogout")) {
				int resID = intent.getIntExtra("resID",
						R.string.user_exist);
				showReloginDialog(resID);
			}
		}
	};

	private BroadcastReceiver mConfigReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("onConfigsChanged")) {
				// A fresh instance rereads the shared preferences, which picks up what saveConfigs
				// has just committed.
				config = new BigAntConfigs(context);
			}
		}
	};

	/**
	 * The title is hidden, so only the content shows the message, and with the cancel button gone
	 * the OK button is the only action the dialog offers.
	 */
	private void showReloginDialog(int resID) {
		final BigantCustomDialog dialog = new BigantCustomDialog(this, false);
		dialog.getTitle().setText(resID);
		dialog.getContent().setText(resID);
		dialog.setCancelBtnGone();
		dialog.getTitle().setVisibility(View.GONE);
		dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TASK together with NEW_TASK removes every activity in the task, so the
				// login screen becomes the only one left; it is started before finish so the task
				// is never empty.
				Intent login = new Intent(BigAntBaseActivity.this,
						BigAntLoginActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				login.putExtra("ChangeAccount", true);
				startActivity(login);
				dialog.cancelDialog();
				// Resets the login state to 0 so that onResume of the next activity does not
				// reopen this dialog.
				config.saveLoginState(0);
				finish();
			}
		});
		dialog.showDialog();
	}

	@Override
	public void finishActivity() {
		finish();
	}

	public BigAntConfigs getConfig() {
		return config;
	}

	@Override
	public ImageButton getTitleBarFunctionBtn() {
		return null;
	}

	/**
	 * Asks for one running task, the frontmost, and compares its top activity class name with this
	 * runtime class, so a subclass matches only itself; an empty list gives false.
	 */
	public boolean isActive() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		return !taskInfo.isEmpty()
				&& taskInfo.get(0).topActivity.getClassName().equals(
						this.getClass().getName());
	}

	/**
	 * Reports locked whenever the screen is off, whatever the keyguard state is.
	 */
	public final boolean isScreenLocked() {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		return !powerManager.isScreenOn();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = new BigAntConfigs(this);
		try {
			// A failure to register is printed, and creation continues without it.
			BigAntApp.getApp().addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("onConfigsChanged");
		// Only this app's broadcasts may change the configs or log out.
		registerAppReceiver(mConfigReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		BigAntApp.getApp().removeActivity(this);
		unregisterReceiver(mConfigReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity active before the login-state check runs.
		BigAntApp.getApp().updateStatus(this, true);

		try {
			// The null check and the try keep a failed preference read from stopping the resume.
			if (config != null && config.getLoginState() == 2) {
				showReloginDialog(R.string.pwd_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("OnLogout");
		// Paired with the unregister in onStop, so logout broadcasts reach only a started
		// activity.
		registerAppReceiver(mReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Screen off, or this activity still on top, leaves the status unchanged; for example,
		// turning the screen off makes isScreenLocked true and skips the update.
		if (!isScreenLocked() && !isActive()) {
			BigAntApp.getApp().updateStatus(this, false);
		}
		// Runs on every stop and matches the registration made in each onStart.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void updateTitle(String title) {
	}

}
