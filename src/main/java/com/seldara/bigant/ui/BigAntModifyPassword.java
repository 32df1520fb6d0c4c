/*
 * Changes the account password. The activity binds to BigAntMainService and, once connected, reads
 * the server flags to decide whether the OK button can be used at all. OK checks the new and
 * confirm fields locally, then hands the old and new passwords to sendPSWCommand and greys the
 * button while it waits. The outcome arrives as an onPasswordChangeOk or onPasswordInputError
 * broadcast caught by mReceiver: success returns to the login screen, and an error re-enables OK.
 * When the screen is started with the forceModify extra, leaving it without a successful change
 * also sends the user to login from onDestroy.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTFunctionSwitch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigAntModifyPassword extends BigAntBaseActivity implements TextWatcher {
	/**
	 * Matches 8 to 18 characters of any kind that contain either a digit and a non-digit, or a
	 * letter and a non-letter. For example, abcdefg1 and abcdefg! match, while abcdefgh and
	 * 12345678 do not.
	 */
	private final static String PWD_REGEX = "((?=.*\\d)(?=.*\\D)|(?=.*[a-zA-Z])(?=.*[^a-zA-Z]))^.{8,18}$";
	private ImageButton mBackBtn;
	private TextView mTitleName;
	Button mOkBtn;
	private boolean isForceModify;
	EditText mOldPwd;
	EditText mNewPwd;
	EditText mConfirmPwd;
	TextView mPswNotice;
	BigAntIMainService mService;
	long mServerFlags;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				mServerFlags = mService.getServerFlags();
				// The 0x400 bit is tested first, so when both bits are set its notice is the one
				// shown. Either bit greys and disables OK, and OK is enabled only when neither bit
				// is set.
				if ((mServerFlags & 0x400L) != 0) {
					mPswNotice.setVisibility(View.VISIBLE);
					mPswNotice.setText(R.string.password_intime_settings);
					mOkBtn.setClickable(false);
					mOkBtn.setEnabled(false);
					mOkBtn.setBackgroundResource(R.drawable.bigant_button_grey);
				} else if ((mServerFlags & 0x1000000L) != 0) {
					mPswNotice.setVisibility(View.VISIBLE);
					mPswNotice.setText(R.string.password_intime_settings_haspsw);
					mOkBtn.setClickable(false);
					mOkBtn.setEnabled(false);
					mOkBtn.setBackgroundResource(R.drawable.bigant_button_grey);
				} else {
					mPswNotice.setVisibility(View.GONE);
					mOkBtn.setClickable(true);
					mOkBtn.setEnabled(true);
					mOkBtn.setBackgroundResource(R.drawable.bigant_button);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 返回登录界面
	 */
	final void returnToLogin() {
		// 取消账号登录
		sendBroadcast(new Intent("stopBackgroundService"));
		// 加载登录界面
		Intent intent = new Intent(this, BigAntLoginActivity.class);
		// NEW_TASK with CLEAR_TASK clears the current task's activities, so the login screen
		// starts on an empty task; ChangeAccount is passed as true.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("ChangeAccount", true);
		startActivity(intent);
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("onPasswordChangeOk")) {
				Toast.makeText(BigAntModifyPassword.this, R.string.SERVER_REP_OK_FOR_MODIFY_PSW, Toast.LENGTH_LONG).show();
				returnToLogin();
				// Clearing the flag before finish keeps onDestroy from calling returnToLogin a
				// second time.
				isForceModify = false;
				finish();
			} else if (intent.getAction().equalsIgnoreCase("onPasswordInputError")) {
				// Undoes the greying done when the request was sent, so the user can try again.
				mOkBtn.setEnabled(true);
				mOkBtn.setBackgroundResource(R.drawable.bigant_button);
				Toast.makeText(BigAntModifyPassword.this, R.string.SERVER_REP_FLAG_INPUT_ERROR_PSW, Toast.LENGTH_LONG).show();
			}

		}
	};

	private void findmViewByID() {
		mBackBtn = (ImageButton) findViewById(R.id.BackBtn);
		mTitleName = (TextView) findViewById(R.id.TitleName);
		mOkBtn = (Button) findViewById(R.id.ModifyPswOkBtn);
		mOldPwd = (EditText) findViewById(R.id.OldPwd);
		mNewPwd = (EditText) findViewById(R.id.NewPwd);
		mConfirmPwd = (EditText) findViewById(R.id.ConfirmPwd);
		mPswNotice = (TextView) findViewById(R.id.psw_Notice);
	}

	private void setmListeners() {
		mOldPwd.addTextChangedListener(this);
		mNewPwd.addTextChangedListener(this);
		mConfirmPwd.addTextChangedListener(this);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String old_pwd = mOldPwd.getText().toString();
				String new_pwd = mNewPwd.getText().toString();
				String confirm_pwd = mConfirmPwd.getText().toString();

				if (!new_pwd.equals(confirm_pwd)) {
					Toast.makeText(BigAntModifyPassword.this, R.string.NEW_CONFIRM_DIFFERENCE, Toast.LENGTH_LONG).show();
					return;
				}
				Pattern pattern = Pattern.compile(PWD_REGEX);
				Matcher matcher = pattern.matcher(new_pwd);
				// The pattern is enforced only when BTFunctionSwitch.mOnceModifyPWD is set. With
				// the switch on, an empty password already fails here, so the emptiness check
				// below matters only with the switch off.
				if (BTFunctionSwitch.mOnceModifyPWD && !matcher.matches()) {
					Toast.makeText(BigAntModifyPassword.this, R.string.PASSWORD_IS_INVALID, Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(new_pwd)) {
					// new_psw text 是否为空
					Toast.makeText(BigAntModifyPassword.this, R.string.SERVER_LABEL_PSW_ISEMPTY, Toast.LENGTH_LONG).show();
					return;
				}
				// A click before the service connects is dropped without any message.
				if (mService == null) {
					return;
				}
				// OK stays disabled until an onPasswordInputError broadcast re-enables it. A
				// RemoteException here leaves it disabled.
				mOkBtn.setEnabled(false);
				mOkBtn.setBackgroundResource(R.drawable.bigant_button_grey);
				try {
					mService.sendPSWCommand(old_pwd, new_pwd);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		final String value = s.toString();
		// All three fields share this callback. Cutting the text to 18 with clear and append fires
		// the callback again, but that second call sees exactly 18 characters and stops. For
		// example, pasting 20 characters keeps the first 18.
		if (value.length() > 18) {
			s.clear();
			s.append(value.substring(0, 18));
			Toast.makeText(this, R.string.MAXIUM_LENGTH_OF_PASSWORD, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	                              int after) {

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigant_modify_password);
		Intent service = new Intent(this, BigAntMainService.class);
		bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		// Read once at creation and cleared only by a successful change.
		isForceModify = getIntent().getBooleanExtra("forceModify", false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("onPasswordChangeOk");
		filter.addAction("onPasswordInputError");
		registerReceiver(mReceiver, filter);
		findmViewByID();
		mTitleName.setText(R.string.MODIFIYPW);
		mBackBtn.setVisibility(View.VISIBLE);
		setmListeners();
	}

	@Override
	protected void onDestroy() {
		// The bind result from onCreate is not kept, so this unbinds without checking it.
		unbindService(mConnection);
		mService = null;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// This is still true only when the screen closes without an onPasswordChangeOk, for
		// example through back, so leaving a forced change sends the user to login.
		if (isForceModify) {
			returnToLogin();
		}
		super.onDestroy();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
