/*
 * Shows the about screen: a title bar whose visible back button acts like the system back key, a
 * fixed title, and a version line made of a label string followed by the installed version name.
 */
package com.seldara.bigant.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldara.bigant.R;

public class BigAntAbout extends BigAntBaseActivity{
	private TextView mTitleName;
	private ImageButton mBackBtn;
	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigant_about);

		mBackBtn = (ImageButton) findViewById(R.id.title_bar_back);
		mTitleName = (TextView) findViewById(R.id.title_bar_name);

		// 显示返回按钮
		mBackBtn.setVisibility(View.VISIBLE);
		// 为返回按钮绑定监听器
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleName.setText(R.string.setting_about);
		mVersion=(TextView) this.findViewById(R.id.bigant_about_version_text);
		PackageManager packageManager = null;
		PackageInfo packageInfo = null;

		try {
			packageManager = getApplication().getPackageManager();
			// Looks up this app's own package by its literal name with no extra flags; if that
			// name is not found, the trace is printed and the version view keeps its layout text.
			packageInfo = packageManager.getPackageInfo("com.seldara.bigant", 0);
			String version = packageInfo.versionName;
			mVersion.setText(getString(R.string.about_version)+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
