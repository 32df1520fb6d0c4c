/*
 * Shows an on/off switch for the earphone setting kept in the inherited config object. onCreate
 * finds the views, copies the stored value into isOpen and draws the switch. Each tap on the
 * switch flips isOpen, writes it back through saveConfigs and redraws, so the stored value and the
 * image stay in step.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class BigAntEarPhoneSet extends BigAntBaseActivity implements View.OnClickListener{
	private ImageButton		mBackBtn;
	private TextView		mTitleName;
	private ImageView		mSwitch;
	
	private boolean			isOpen;
	private void initUI()
	{
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleName.setText(R.string.setEarPhone);
		if (isOpen) {
			mSwitch.setImageResource(R.drawable.switch_on);
		}
		else {
			mSwitch.setImageResource(R.drawable.switch_off);
		}
	}
	private void initData()
	{
		isOpen 		= config.mEarPhone;
	}
	private void findmViewByID()
	{
		mBackBtn	= (ImageButton) findViewById(R.id.title_backbtn);
		mTitleName	= (TextView)	findViewById(R.id.title_name);
		mSwitch		= (ImageView)	findViewById(R.id.earphoneswitch);
	}
	private void setmOnClickListener()
	{
		mBackBtn.setOnClickListener(this);
		mSwitch.setOnClickListener (this);
	}
	private void saveConfigs()
	{
		config.mEarPhone = isOpen;
		config.saveConfigs();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earphone_setting);
		findmViewByID();
		initData();
		initUI();
		setmOnClickListener();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_backbtn:
			onBackPressed();
			break;
		case R.id.earphoneswitch:
			// The value is saved before initUI redraws from isOpen, so the image reflects the
			// value just written.
			isOpen = !isOpen;
			saveConfigs();
			initUI();
			break;
		default:
			break;
		}
	}
	
}
