/*
 * Shows four on/off switches for notice and message ringing and vibration, loaded from the
 * inherited config object. Each tap flips one flag, writes all four back through saveConfigs, and
 * redraws the switches. Toggling message ring or vibrate also forces the matching notice setting
 * to the same value, while the notice switches change alone.
 */
package com.seldara.bigant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldara.bigant.R;

public class BigAntMsgRemindSet extends BigAntBaseActivity implements
		View.OnClickListener {

	private ImageButton mBackBtn;
	private TextView mTitleName;
	private ImageView mNoticeRing;
	private ImageView mNoticeVibrate;
	private ImageView mMsgRing;
	private ImageView mMsgVibrate;

	private boolean mNoticeRingSet;
	private boolean mNoticeVibrateSet;
	private boolean mMsgRingSet;
	private boolean mMsgVibrateSet;

	private void findmViewByID() {
		mBackBtn = (ImageButton) findViewById(R.id.idTitlebarLeftBtn);
		mTitleName = (TextView) findViewById(R.id.idTitlebarCenterTextview);
		mNoticeRing = (ImageView) findViewById(R.id.idNoticeRing);
		mNoticeVibrate = (ImageView) findViewById(R.id.idNoticeVibrate);
		mMsgRing = (ImageView) findViewById(R.id.idMsgRing);
		mMsgVibrate = (ImageView) findViewById(R.id.idMsgVibrate);
	}

	/**
	 * Copies the saved settings into local flags; it must run before initUI, which draws from
	 * these flags.
	 */
	private void initData() {
		mNoticeRingSet = config.mNewNoticeRing;
		mNoticeVibrateSet = config.mNewNoticeVibrate;
		mMsgRingSet = config.mNewMessageRing;
		mMsgVibrateSet = config.mNewMessageVibrate;
	}

	/**
	 * Redraws every switch from its flag, so it is safe to call again after any toggle.
	 */
	private void initUI() {
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleName.setText(R.string.idMsgRmindSet);

		if (mNoticeRingSet) {
			mNoticeRing.setBackgroundResource(R.drawable.switch_on);
		} else {
			mNoticeRing.setBackgroundResource(R.drawable.switch_off);
		}
		if (mNoticeVibrateSet) {
			mNoticeVibrate.setBackgroundResource(R.drawable.switch_on);
		} else {
			mNoticeVibrate.setBackgroundResource(R.drawable.switch_off);
		}
		if (mMsgRingSet) {
			mMsgRing.setBackgroundResource(R.drawable.switch_on);
		} else {
			mMsgRing.setBackgroundResource(R.drawable.switch_off);
		}
		if (mMsgVibrateSet) {
			mMsgVibrate.setBackgroundResource(R.drawable.switch_on);
		} else {
			mMsgVibrate.setBackgroundResource(R.drawable.switch_off);
		}
	}

	/**
	 * Writes all four flags back and persists them, even when only one changed.
	 */
	private void saveConfigs() {
		config.mNewNoticeRing = mNoticeRingSet;
		config.mNewNoticeVibrate = mNoticeVibrateSet;
		config.mNewMessageRing = mMsgRingSet;
		config.mNewMessageVibrate = mMsgVibrateSet;
		config.saveConfigs();
	}

	private void setmOnClickListener() {
		mBackBtn.setOnClickListener(this);
		mNoticeRing.setOnClickListener(this);
		mNoticeVibrate.setOnClickListener(this);
		mMsgRing.setOnClickListener(this);
		mMsgVibrate.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idTitlebarLeftBtn:
			onBackPressed();
			// Back returns before the save, and the default case also returns, so unknown views
			// never write the config.
			return;
		case R.id.idNoticeRing:
			mNoticeRingSet = !mNoticeRingSet;
			break;
		case R.id.idNoticeVibrate:
			mNoticeVibrateSet = !mNoticeVibrateSet;
			break;
		case R.id.idMsgRing:
			mMsgRingSet = !mMsgRingSet;
			// The message switch drags the notice switch along, so turning message ring off also
			// turns notice ring off.
			mNoticeRingSet = mMsgRingSet;
			break;
		case R.id.idMsgVibrate:
			mMsgVibrateSet = !mMsgVibrateSet;
			mNoticeVibrateSet = mMsgVibrateSet;
			break;
		default:
			return;
		}
		// Saves first and then redraws, so the stored config and the shown switches match.
		saveConfigs();
		initUI();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting_remind);

		// Views must be found and data loaded before initUI uses them.
		findmViewByID();
		initData();
		initUI();
		setmOnClickListener();
	}
}
