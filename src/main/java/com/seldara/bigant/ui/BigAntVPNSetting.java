/*
 * Edits the VPN address, account and password held on the shared config object from the base
 * activity. onCreate fills the three fields from config. The OK button copies the edited text
 * back, calls saveConfigs and finishes. The back and cancel buttons leave through onBackPressed
 * without writing anything, so config changes only on OK.
 */
package com.seldara.bigant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldara.bigant.R;

public class BigAntVPNSetting extends BigAntBaseActivity {

	private ImageButton mTitleBack;
	private TextView mTitleName;

	EditText mAddress;
	EditText mAccount;
	EditText mPassword;

	private Button mOKBtn;
	private Button mCancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vpn_setting);

		mTitleBack = (ImageButton) findViewById(R.id.title_bar_group_back);
		mTitleName = (TextView) findViewById(R.id.tv_title_name);

		mAddress = (EditText) findViewById(R.id.EDVPNAddress);
		mAccount = (EditText) findViewById(R.id.EDVPNAccount);
		mPassword = (EditText) findViewById(R.id.EDVPNPassword);

		mOKBtn = (Button) findViewById(R.id.btnStartVPN);
		mCancelBtn = (Button) findViewById(R.id.btnCancelVPN);

		mTitleBack.setVisibility(View.VISIBLE);
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mTitleName.setText(R.string.setting_vpn_title_string);

		// The fields are prefilled, so pressing OK with no edits writes the same values back.
		mAddress.setText(config.mVpnAddress);
		mAccount.setText(config.mVpnAccount);
		mPassword.setText(config.mVpnPwd);

		mOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three values are overwritten from the text fields, empty text included, and
				// saveConfigs runs after them so it persists the new values.
				config.mVpnAccount = mAccount.getText().toString();
				config.mVpnAddress = mAddress.getText().toString();
				config.mVpnPwd = mPassword.getText().toString();

				config.saveConfigs();

				finish();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
