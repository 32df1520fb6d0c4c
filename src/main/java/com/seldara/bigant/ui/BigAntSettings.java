/*
 * Presents the system settings as checkbox images. At creation it copies the shared config into
 * local flags and paints each image from its flag. On a tap it flips the flag, writes every flag
 * back to the config and saves it, then repaints. The ring and vibrate checkboxes each control
 * both the message setting and the notice setting.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class BigAntSettings extends BigAntBaseActivity implements
		View.OnClickListener {

	private ImageButton mBackBtn;
	private TextView mTitleName;

	/**
	 * Local copies of the config values. Notice ring and notice vibrate have no image of their own
	 * and take the message values after a tap.
	 */
	private boolean mNoticeRingSet;
	private boolean mNoticeVibrateSet;
	private boolean mMsgRingSet;
	private boolean mMsgVibrateSet;
	private boolean mEarphoneSet;
	private boolean mContactSortSet;

	private ImageView mMsgRing;
	private ImageView mMsgVibrate;
	private ImageView mEarphone;
	private ImageView mContactSort;

	private void findmViewByID() {
		mBackBtn = (ImageButton) findViewById(R.id.IV_Back);
		mTitleName = (TextView) findViewById(R.id.IV_Title_Name);
		mMsgRing = (ImageView) findViewById(R.id.MsgRingSetConfig);
		mMsgVibrate = (ImageView) findViewById(R.id.MsgVibrateConfig);
		mEarphone = (ImageView) findViewById(R.id.EarphoneConfig);
		mContactSort = (ImageView) findViewById(R.id.ContactSortConfig);
	}

	private void initData() {

		mNoticeRingSet = config.mNewNoticeRing;
		mNoticeVibrateSet = config.mNewNoticeVibrate;
		mMsgRingSet = config.mNewMessageRing;
		mMsgVibrateSet = config.mNewMessageVibrate;
		mEarphoneSet = config.mEarPhone;
		mContactSortSet = config.mContactSort;

	}

	/**
	 * Repaints each checkbox from its flag, using the checked background when true and the
	 * unchecked one otherwise. It is called at creation and after every toggle.
	 */
	private void initUI() {
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleName.setText(R.string.menu_systemsetting);

		if (mMsgRingSet) {
			mMsgRing.setBackgroundResource(R.drawable.bt_check_bg);
		} else {
			mMsgRing.setBackgroundResource(R.drawable.bt_check_unbg);
		}

		if (mMsgVibrateSet) {
			mMsgVibrate.setBackgroundResource(R.drawable.bt_check_bg);
		} else {
			mMsgVibrate.setBackgroundResource(R.drawable.bt_check_unbg);

		}
		if (mEarphoneSet) {
			mEarphone.setBackgroundResource(R.drawable.bt_check_bg);
		} else {
			mEarphone.setBackgroundResource(R.drawable.bt_check_unbg);

		}
		if (mContactSortSet) {
			mContactSort.setBackgroundResource(R.drawable.bt_check_bg);
		} else {
			mContactSort.setBackgroundResource(R.drawable.bt_check_unbg);
		}
	}

	/**
	 * Writes all six flags back, not just the one that changed, then persists the config.
	 */
	private void saveConfigs() {

		config.mNewNoticeRing = mNoticeRingSet;
		config.mNewNoticeVibrate = mNoticeVibrateSet;
		config.mNewMessageRing = mMsgRingSet;
		config.mNewMessageVibrate = mMsgVibrateSet;
		config.mEarPhone = mEarphoneSet;
		config.mContactSort = mContactSortSet;

		config.saveConfigs();

	}

	private void setmOnClickListener() {
		mBackBtn.setOnClickListener(this);
		mMsgRing.setOnClickListener(this);
		mMsgVibrate
				.setOnClickListener(this);
		mEarphone.setOnClickListener(this);
		mContactSort
				.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Views are looked up first because initUI and the listener setup use them. The flags are
	 * loaded before initUI paints from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findmViewByID();
		initData();
		initUI();
		setmOnClickListener();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IV_Back:
			this.onBackPressed();
			break;

		case R.id.MsgRingSetConfig:
			mMsgRingSet = !mMsgRingSet;
			// Notice ring copies the new message value; for example, turning message ring off also
			// turns notice ring off.
			mNoticeRingSet = mMsgRingSet;
			saveConfigs();
			initUI();
			break;

		case R.id.MsgVibrateConfig:
			mMsgVibrateSet = !mMsgVibrateSet;
			mNoticeVibrateSet = mMsgVibrateSet;
			saveConfigs();
			initUI();
			break;

		case R.id.EarphoneConfig:
			mEarphoneSet = !mEarphoneSet;
			saveConfigs();
			initUI();
			break;
		case R.id.ContactSortConfig:
			mContactSortSet = !mContactSortSet;
			saveConfigs();
			initUI();
			break;
		}

	}
}
