package com.seldara.bigant.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.ui.fragment.BigAntContactCenter;
import com.seldara.bigant.ui.fragment.BigAntDocmentCenter;
import com.seldara.bigant.ui.fragment.BigAntSettingCenter;

/**
 * 主界面：标题栏和底部标签，切换通讯录、文档、设置
 */
public class BigAntMainActivity extends BigAntBaseActivity {

	private TextView mTitleName;
	private ImageButton mTitleFunction;

	private BigAntContactCenter mContactCenter;
	private BigAntDocmentCenter mDocumentCenter;
	private Fragment[] mFragments;
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTitleName = (TextView) findViewById(R.id.tv_titlebar_name);
		mTitleFunction = (ImageButton) findViewById(R.id.ib_titlebar_function);

		mContactCenter = new BigAntContactCenter();
		mDocumentCenter = new BigAntDocmentCenter();
		mFragments = new Fragment[] { mContactCenter, mDocumentCenter, new BigAntSettingCenter() };

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : mFragments) {
			transaction.add(R.id.ll_fragment_switcher, fragment);
			transaction.hide(fragment);
		}
		transaction.commit();

		int[] tabs = { R.id.ib_contact, R.id.ib_document, R.id.ib_settings };
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);
	}

	private void showTab(int tab) {
		if (tab == mCurrentTab)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0)
			transaction.hide(mFragments[mCurrentTab]);
		transaction.show(mFragments[tab]);
		transaction.commit();
		mCurrentTab = tab;
	}

	@Override
	public void updateTitle(String title) {
		mTitleName.setText(title);
	}

	@Override
	public ImageButton getTitleBarFunctionBtn() {
		return mTitleFunction;
	}

	@Override
	public void onBackPressed() {
		if (mCurrentTab == 0 && mContactCenter.OnBackClicked())
			return;
		if (mCurrentTab == 1 && mDocumentCenter.OnBackClicked())
			return;
		moveTaskToBack(true);
	}
}
