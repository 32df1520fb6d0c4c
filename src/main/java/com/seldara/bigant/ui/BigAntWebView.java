/*
 * Hosts a BigAntWebCenter fragment that shows a web page only after the main service reports a
 * login. onCreate starts the service if it is not running and binds to it. The connection callback
 * either adds the fragment at once or starts the service again with loginflag true; the later
 * "onLoginOK" broadcast then adds the fragment and passes the service token on. commitFregment
 * guards against adding the fragment twice, finish returns the callback name and the fragment's
 * close parameters to the caller, and results for request codes 1001 to 1005 are forwarded to the
 * fragment.
 */
package com.seldara.bigant.ui;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.fragment.BigAntWebCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BigAntWebView extends BigAntBaseActivity {

	BigAntIMainService mService;
	BigAntWebCenter mWebCenter;
	/**
	 * Set from the service's login status or from the login broadcast; commitFregment does nothing
	 * while it is false.
	 */
	boolean isLogined = false;
	/**
	 * Read from the "CallBackFunction" extra in commitFregment and handed back in finish, so it is
	 * still null if finish runs before the fragment is added.
	 */
	private String mCallBackFun;

	private ImageButton mTitleBarBackBtn;
	ImageButton mTitleBarFunctionBtn;
	private TextView mTitleBarName;
	private String mTitleName;

	/**
	 * A "WindowTitle" extra from the caller takes priority: page titles replace the title bar text
	 * only when that extra was missing or empty.
	 */
	@Override
	public void updateTitle(String titleString) {
		if (mTitleName == null || mTitleName.length() == 0) {
			mTitleBarName.setText(titleString);
		}
	}

	/**
	 * The result is RESULT_OK even when leaving by back, and closeParams is added only once the
	 * fragment exists.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("CallBackFunction", mCallBackFun);
		if (mWebCenter != null) {
			intent.putExtra("closeParams", mWebCenter.getCloseParams());
		}
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public ImageButton getTitleBarFunctionBtn() {
		return null;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// When already logged in, the fragment is added and the refresh button shown;
			// otherwise the service is started with loginflag true, and the page appears when the
			// "onLoginOK" broadcast arrives.
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				isLogined = mService.getLoginStatus();
				if (isLogined) {
					commitFregment();
					mTitleBarFunctionBtn.setVisibility(View.VISIBLE);
				} else {
					JSONObject object = new JSONObject();
					try {
						object.put("loginflag", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final Intent intent = new Intent(BigAntWebView.this,
							BigAntMainService.class);
					intent.putExtra("params", object.toString());
					startService(intent);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("onLoginOK")) {
				isLogined = true;
				commitFregment();
				mTitleBarFunctionBtn.setVisibility(View.VISIBLE);
				// The token is fetched after commitFregment so the fragment it just created
				// receives it; any exception here is only printed, which leaves the page shown
				// without a token.
				try {
					String token = mService.getToken();
					if (mWebCenter != null) {
						mWebCenter.setToken(token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * isRegister keeps registerReceivers and unRegisterReceivers paired across onResume and
	 * onStop; isBound records whether bindService succeeded, so onDestroy unbinds only a real
	 * binding.
	 */
	private boolean isRegister = false;
	private boolean isBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_main);

		// Read before the views exist; initUi applies it after findmViewById has run.
		mTitleName = getIntent().getStringExtra("WindowTitle");

		final Intent intent = new Intent(BigAntWebView.this,
				BigAntMainService.class);
		// The service is started explicitly, with loginflag false, only when it is not already
		// running; binding with BIND_AUTO_CREATE happens either way.
		if (!isServiceRunning()) {
			try {
				JSONObject object = new JSONObject();
				object.put("loginflag", false);
				intent.putExtra("params", object.toString());
				startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isBound = bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
		// findmViewById must run before initUi, which uses all three title bar views.
		findmViewById();
		initUi();
	}

	private void findmViewById() {
		mTitleBarBackBtn = (ImageButton) findViewById(R.id.title_bar_group_back);
		mTitleBarFunctionBtn = (ImageButton) findViewById(R.id.title_bar_right_btn);
		mTitleBarName = (TextView) findViewById(R.id.tv_title_name);
	}

	/**
	 * Scans the running services for one whose class name equals BigAntMainService's; an empty
	 * list returns false early.
	 */
	private boolean isServiceRunning() {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(
					BigAntMainService.class.getName()) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private boolean isCommited = false;

	/**
	 * Called from onResume, the service connection and the login broadcast, so it returns at once
	 * if the fragment is already added or login is not known. The home page comes from a non-empty
	 * "params" extra, else from "WebUrl", and if that is null or empty, from the intent's data
	 * string. For example, WebUrl "a" with params "b" loads "b".
	 */
	final void commitFregment() {
		if (isCommited) {
			return;
		}
		if (!isLogined) {
			return;
		}
		mWebCenter = new BigAntWebCenter();
		Intent intent = getIntent();
		String url = intent.getStringExtra("WebUrl");
		mCallBackFun = intent.getStringExtra("CallBackFunction");
		String parString = intent.getStringExtra("params");
		if (parString != null && parString.length() != 0) {
			url = parString;
		}
		if (url == null || url.length() == 0) {
			url = intent.getDataString();
		}
		mWebCenter.setHomePage(url);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.web_main_fragment, mWebCenter);
		transaction.commit();
		isCommited = true;
	}

	private void initUi() {
		if (mTitleName != null && mTitleName.length() != 0) {
			mTitleBarName.setText(mTitleName);
		}
		// The refresh button stays hidden until login, when the connection callback or the
		// broadcast makes it visible.
		mTitleBarFunctionBtn.setVisibility(View.INVISIBLE);
		mTitleBarFunctionBtn.setBackgroundResource(R.drawable.ic_title_refresh);
		mTitleBarFunctionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebCenter != null) {
					mWebCenter.refreshWeb();
				}
			}
		});
		mTitleBarBackBtn.setVisibility(View.VISIBLE);
		mTitleBarBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	protected void onResume() {
		// Registering before commitFregment lets a later login broadcast reach the receiver; the
		// commitFregment call here adds the page only if login is already known and the fragment
		// is not yet added.
		registerReceivers();
		commitFregment();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The receiver is unregistered in onStop, so a login broadcast sent while the activity is
		// stopped is not received.
		unRegisterReceivers();
		super.onStop();
	}

	private void registerReceivers() {
		if (!isRegister) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("onLoginOK");
			registerReceiver(mBroadcast, filter);
			isRegister = true;
		}
	}

	private void unRegisterReceivers() {
		if (isRegister) {
			unregisterReceiver(mBroadcast);
			isRegister = false;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Unbinds only when bindService returned true; the try keeps an unbind failure from
			// skipping super.onDestroy.
			if (isBound) {
				unbindService(mConnection);
				isBound = false;
			}
			mService = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the first chance at a back press and consumes it by returning true;
		// otherwise the activity closes through finish and returns its result.
		if (mWebCenter != null && mWebCenter.OnBackClicked()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 expects a "ContactList" array of BTUserItem parcelables, casts each one and hands
		// the list plus the returned callback name to the fragment.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				Parcelable[] parcelUser = data
						.getParcelableArrayExtra("ContactList");
				List<BTUserItem> userList = new ArrayList<BTUserItem>(0);
				for (Parcelable parcelable : parcelUser) {
					BTUserItem selectUserItem = (BTUserItem) parcelable;
					userList.add(selectUserItem);
				}
				if (mWebCenter != null) {
					mWebCenter.setContactsResult(userList,
							data.getStringExtra("CallBackFunction"));
				}
			}
		} else if (requestCode == 1002) {
			// 1002 runs the returned callback function in the page with the returned closeParams,
			// but only on RESULT_OK with data present.
			if (resultCode == RESULT_OK && data != null && mWebCenter != null) {
				String params = data.getStringExtra("closeParams");
				mWebCenter.loadWebFunction(
						data.getStringExtra("CallBackFunction"), params);
			}
		} else if (requestCode == 1003) {
			// 1003 to 1005 forward the result code (and, for 1004 and 1005, the data) whatever
			// that code is.
			if (mWebCenter != null) {
				mWebCenter.resultUploadPhoto(resultCode);
			}
		} else if (requestCode == 1004) {
			if (mWebCenter != null) {
				mWebCenter.resultUploadImage(resultCode, data);
			}
		} else if (requestCode == 1005) {
			if (mWebCenter != null) {
				mWebCenter.resultUploadImage(resultCode, data);
			}
		}
	}
}
