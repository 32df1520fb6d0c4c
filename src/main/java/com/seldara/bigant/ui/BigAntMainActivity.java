/*
 * Hosts four tab fragments in one container and switches them by hiding the current one and
 * showing or adding the chosen one. The third tab holds either the document list or, when
 * BTFunctionSwitch.mOa is set, the office web page, so only one of mDocumentCenter and mWebCenter
 * is ever created. A bound main service supplies the org-update state and the office page's
 * address and token, and broadcasts refresh the document list, hide the org-update indicator and,
 * only while resumed, open a chat the office page asks for.
 */
package com.seldara.bigant.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.fragment.BigAntContactCenter;
import com.seldara.bigant.ui.fragment.BigAntDocmentCenter;
import com.seldara.bigant.ui.fragment.BigAntMessageCenter;
import com.seldara.bigant.ui.fragment.BigAntSettingCenter;
import com.seldara.bigant.ui.fragment.BigAntWebCenter;
import com.seldara.bigant.utilites.BTFunctionSwitch;

/**
 * 主界面：标题栏和底部标签，切换消息、通讯录、文档（开通办公时为办公页）、设置
 */
public class BigAntMainActivity extends BigAntBaseActivity {

	/**
	 * Indexes into mFragments and into the tab button array built in onCreate, so both must keep
	 * this order.
	 */
	private static final int TAB_MESSAGES = 0, TAB_CONTACTS = 1, TAB_DOCUMENTS = 2, TAB_SETTINGS = 3;

	private TextView mTitleName;
	private ImageButton mTitleFunction;
	private View mUpdatingOrg;

	private BigAntContactCenter mContactCenter;
	private BigAntDocmentCenter mDocumentCenter;
	private BigAntWebCenter mWebCenter;
	private final Fragment[] mFragments = new Fragment[4];
	/**
	 * -1 means nothing is shown yet, so the first showTab has nothing to hide.
	 */
	private int mCurrentTab = -1;
	private BigAntIMainService mService;

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				// The indicator starts from the service's state at binding; a later finish arrives
				// as the bigant_updating_org_done broadcast.
				mUpdatingOrg.setVisibility(mService.isUpdatingOrg() ? View.VISIBLE : View.GONE);
				if (BTFunctionSwitch.mOa) {
					mWebCenter.setHomePage(mService.getOAAddress());
					mWebCenter.setToken(mService.getToken());
					// showTab refuses the office tab while mService is null, so opening it as the
					// default page has to wait until the service is connected here.
					if (BTFunctionSwitch.mOADefaultPage)
						showTab(TAB_DOCUMENTS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("onDocRefreshed".equals(action)) {
				BTFolderInfo folder = intent.getParcelableExtra("Folder");
				// Only refreshed when the document fragment exists and has a view, so a broadcast
				// before that tab was first opened is ignored.
				if (folder != null && mDocumentCenter != null && mDocumentCenter.getView() != null)
					mDocumentCenter.refreshList(folder);
			} else if ("bigant_updating_org_done".equals(action)) {
				mUpdatingOrg.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTitleName = (TextView) findViewById(R.id.tv_titlebar_name);
		mTitleFunction = (ImageButton) findViewById(R.id.ib_titlebar_function);
		mUpdatingOrg = findViewById(R.id.pb_updating_org);

		mContactCenter = new BigAntContactCenter();
		mFragments[TAB_MESSAGES] = new BigAntMessageCenter();
		mFragments[TAB_CONTACTS] = mContactCenter;
		mFragments[TAB_SETTINGS] = new BigAntSettingCenter();
		// The choice of third-tab fragment is fixed here for the activity's life; the office
		// variant also relabels the tab button.
		if (BTFunctionSwitch.mOa) {
			mWebCenter = new BigAntWebCenter();
			mFragments[TAB_DOCUMENTS] = mWebCenter;
			((Button) findViewById(R.id.ib_document)).setText(R.string.oa_center);
		} else {
			mDocumentCenter = new BigAntDocmentCenter();
			mFragments[TAB_DOCUMENTS] = mDocumentCenter;
		}

		int[] tabs = { R.id.ib_messages, R.id.ib_contact, R.id.ib_document, R.id.ib_settings };
		for (int i = 0; i < tabs.length; i++) {
			// Each listener captures its own final copy of i, so every button keeps its own tab
			// index.
			final int tab = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(TAB_MESSAGES);

		bindService(new Intent(this, BigAntMainService.class), mConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("onDocRefreshed");
		filter.addAction("bigant_updating_org_done");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * A tab's fragment is added the first time the tab is chosen, so it is laid out before it is
	 * ever hidden and shown again; the office page also needs the address the service gives.
	 */
	private void showTab(int tab) {
		// && binds tighter than ||: a repeat tap on the current tab returns, and so does the
		// office tab until the service is connected; tapping it before onServiceConnected leaves
		// mCurrentTab unchanged.
		if (tab == mCurrentTab || mFragments[tab] == mWebCenter && mService == null)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0)
			transaction.hide(mFragments[mCurrentTab]);
		if (mFragments[tab].isAdded())
			transaction.show(mFragments[tab]);
		else
			transaction.add(R.id.ll_fragment_switcher, mFragments[tab]);
		transaction.commit();
		mCurrentTab = tab;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onPause, unlike mReceiver, which lives
		// from onCreate to onDestroy.
		registerReceiver(mOpenTalkReceiver, new IntentFilter("bigant_oa_browser_opentalk"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mOpenTalkReceiver);
		super.onPause();
	}

	// a chat asked for by the office page opens only while this screen is in front
	private final BroadcastReceiver mOpenTalkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent chat = new Intent(BigAntMainActivity.this, BigAntChatActivity.class);
			chat.putExtra("LOGIN_NAME", intent.getStringExtra("loginName"));
			// TalkType 0 rather than the discussion value 11 opens the chat as a person chat.
			chat.putExtra("TalkType", 0);
			startActivity(chat);
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		unbindService(mConnection);
		super.onDestroy();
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
		// Back goes first to the current tab's fragment; only when none consumes it is the task
		// sent to the background, so this activity is not finished.
		if (mCurrentTab == TAB_CONTACTS && mContactCenter.OnBackClicked())
			return;
		if (mCurrentTab == TAB_DOCUMENTS && mDocumentCenter != null && mDocumentCenter.OnBackClicked())
			return;
		if (mCurrentTab == TAB_DOCUMENTS && mWebCenter != null && mWebCenter.OnBackClicked())
			return;
		moveTaskToBack(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without the office page these results are dropped; 1003 is passed on with only its
		// result code, 1004 and 1005 with the returned data too.
		if (mWebCenter == null)
			return;
		if (requestCode == 1003)
			mWebCenter.resultUploadPhoto(resultCode);
		else if (requestCode == 1004 || requestCode == 1005)
			mWebCenter.resultUploadImage(resultCode, data);
	}
}
