/*
 * Edits the server address and port held in the shared config: the fields start from its current
 * values, OK parses the port and saves both, Cancel goes back as the back key does, and a separate
 * row opens VPN settings.
 */
package com.seldara.bigant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.seldara.bigant.R;

/**
 * 登录设置：服务器地址和端口，VPN 设置入口
 */
public class BigAntLoginSettings extends BigAntBaseActivity {

	EditText mServerIP;
	EditText mServerPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_settings);

		mServerIP = (EditText) findViewById(R.id.et_input_service_ip);
		mServerPort = (EditText) findViewById(R.id.et_input_service_port);
		RelativeLayout vpnSetting = (RelativeLayout) findViewById(R.id.rl_vpn_setting);
		Button okBtn = (Button) findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);

		mServerIP.setText(config.mServerIP);
		mServerPort.setText(String.valueOf(config.mServerPort));

		vpnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BigAntLoginSettings.this, BigAntVPNSetting.class));
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The port is parsed first, so a non-numeric or empty entry shows the error and
				// returns before anything in config changes; for example "80a" leaves both the
				// stored address and port as they were.
				try {
					config.mServerPort = Integer.parseInt(mServerPort.getText().toString().trim());
				} catch (NumberFormatException e) {
					mServerPort.setError(getString(R.string.login_settings_port_missing));
					return;
				}
				// The address is only trimmed; an empty string is saved as it is.
				config.mServerIP = mServerIP.getText().toString().trim();
				config.saveConfigs();
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
