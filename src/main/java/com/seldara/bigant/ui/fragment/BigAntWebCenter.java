/*
 * Hosts a WebView page inside a fragment and links it to the app's bound main service, the AMap
 * location client, a date-time picker and the photo and file pickers. onViewCreated looks up the
 * views and binds the service. When the service connects, the token and upper-cased login name are
 * read and initWebView sets up the WebView and loads the home page, so setHomePage has to be
 * called before that connection. Pages call native code through the openTalk JavaScript object,
 * and native code answers by evaluating javascript: URLs through loadWebFunction. Upload callbacks
 * that ChromeClient stores in shared fields are completed by resultUploadImage or
 * resultUploadPhoto from activity results.
 */
package com.seldara.bigant.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntBaseActivity;
import com.seldara.bigant.utilites.BTDateTimePicker;
import com.seldara.bigant.utilites.BTDateTimePicker.BIDateTimePickListener;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.widget.BABottomPushPopupWindow;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own toolbar click handler, WebView download listener and location listener;
 * the lint suppression covers enabling JavaScript in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BigAntWebCenter extends Fragment implements View.OnClickListener, DownloadListener, AMapLocationListener {

	public static final String TAG = "BigAntWebCenter";
	private Context mContext;
	Handler mHandler = new Handler();
	WebView mWebView;
	private ImageButton mToolBarForwardBtn;
	private ImageButton mToolBarGoBackBtn;
	private ImageButton mToolBarRefresh;
	/**
	 * Read only once, by initWebView after the service connects; a later setHomePage call does not
	 * reload the page.
	 */
	private String mHomePageUrl = "";
	BigAntIMainService mService;
	/**
	 * Set from the service on connect or through setToken, and swapped into a failed URL by
	 * refreshWeb.
	 */
	String mToken;
	String mSelfLoginName = "";
	ProgressBar mWaitBar;
	ImageButton mTitleFunctionBtn;
	/**
	 * Recorded by onReceivedError together with mOldToken so that refreshWeb can retry the failed
	 * URL with the current token, for example "...?t=A" with mToken now "B" reloads "...?t=B".
	 */
	String mFailedUrl = null;
	String mOldToken = null;
	/**
	 * At most one upload is meant to be pending. The array form comes from onShowFileChooser and
	 * the single form from openFileChooser, and every completion path nulls the field after
	 * calling onReceiveValue.
	 */
	ValueCallback<Uri> uploadCallback;
	ValueCallback<Uri[]> uploadCallbackArray;
	/**
	 * Created by the ChromeClient constructor and dismissed in onStop.
	 */
	BABottomPushPopupWindow popupWindow;
	/**
	 * Set by the take-photo button in ChromeClient and consumed and cleared by resultUploadPhoto.
	 */
	String capturePath;

	public String getCloseParams() {
		return mCloseParams;
	}

	String mCloseParams = "";

	/**
	 * initWebView runs only from this callback, so the page loads only after the token is known.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				mToken = mService.getToken();
				// Locale.ROOT keeps the upper-casing the same on every device, for example an 'i'
				// does not become a dotted capital under a Turkish locale.
				mSelfLoginName = mService.getSelfLoginName().toUpperCase(Locale.ROOT);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// mWebView is already set here, because onViewCreated assigns it in the same
			// main-thread turn in which it calls bindService, and the connection callback comes
			// later.
			initWebView();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the service reference is dropped; the WebView keeps its page and settings.
			mService = null;
		}
	};
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * The file name is a timestamp to the second, so two captures within the same second share a
	 * name. PIC_FOLDER is joined to the name directly, so it must end with a separator. The path
	 * is also published in BTStaticPath.mCapturePath.
	 */
	final File createCaptureFile() {
		String path = BTStaticPath.PIC_FOLDER;
		String name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.getDefault())) + ".png";
		new File(path).mkdirs();
		File file = new File(path + name);
		BTStaticPath.mCapturePath = path + name;
		return file;
	}

	/**
	 * The client and options are created lazily and reused. Each call starts a single
	 * high-accuracy fix with address lookup, and the result arrives in onLocationChanged.
	 */
	final void initLoc() {
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(mContext);
			mLocationClient.setLocationListener(this);
		}
		if (mLocationOption == null) {
			mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationOption.setNeedAddress(true);
			mLocationOption.setOnceLocation(true);
			mLocationOption.setWifiActiveScan(false);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(2000);
			mLocationClient.setLocationOption(mLocationOption);
		}
		mLocationClient.startLocation();
	}

	/**
	 * Settings are applied before the home page load, and the JavaScript bridge, download listener
	 * and both clients are registered in the same main-thread turn.
	 */
	final void initWebView() {
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		// Caching is disabled so that each load and reload fetches fresh content from the server.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAppCacheEnabled(false);

		loadUrl(mHomePageUrl);
		// Pages reach JsObject as window.openTalk, for example openTalk.showDateTimePicker(date,
		// mode, 'cb').
		mWebView.addJavascriptInterface(new JsObject(), "openTalk");
		mWebView.setDownloadListener(this);
		mWebView.setWebChromeClient(new ChromeClient(this, getActivity()));
		mWebView.setWebViewClient(new WebViewClient() {

			// Replaces the loading animation started in onPageStarted or refreshWeb with the ok
			// icon; when the fragment is hidden the button is null and is left alone.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mTitleFunctionBtn != null) {
					mTitleFunctionBtn.setBackgroundResource(R.drawable.icon_ok);
				}
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mTitleFunctionBtn != null) {
					mTitleFunctionBtn.setBackgroundResource(R.anim.wait_anim);
					((AnimationDrawable) mTitleFunctionBtn.getBackground()).start();
				}
			}

			// Saves the failing URL and the token it was built with, then shows the bundled error
			// page; pressing refresh retries the saved URL.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mFailedUrl = failingUrl;
				mOldToken = mToken;
				mWebView.loadUrl("file:///android_asset/error.html");
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean moverride = false;

				if (url.startsWith("wtai://wp/mc;")) {
					String sDNum = url.replace("wtai://wp/mc;", "tel:");
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(sDNum));
					startActivity(callIntent);
					moverride = true;
				} else if (url.startsWith("sms:")) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SENDTO);
					sendIntent.setData(Uri.parse("smsto:" + url.substring(4)));
					startActivity(sendIntent);
					moverride = true;
				} else if (url.startsWith("mailto:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setData(Uri.parse(url));
					startActivity(i);
					moverride = true;
				}

				return (moverride);
			}
		});
	}

	private void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * Always reports the back press as not handled, so WebView history is reachable only through
	 * the toolbar.
	 */
	public boolean OnBackClicked() {
		return false;
	}

	/**
	 * Builds "javascript:name(param)", for example "onPick" with "'x'" gives
	 * "javascript:onPick('x')", and a null param gives "onPick()". param is inserted as is, so
	 * callers must pass JavaScript expression text such as a quoted string. Nothing happens when
	 * the name is empty or no WebView exists yet.
	 */
	public void loadWebFunction(String fName, String param) {
		try {
			if (param == null) {
				param = "";
			}
			if (!TextUtils.isEmpty(fName)&&mWebView != null) {
				mWebView.loadUrl("javascript:" + fName + "(" + param + ")");
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the application context, which the location client and the toast use and which
		// outlives the activity.
		mContext = getActivity().getApplicationContext();

	}

	@Override
	public void onClick(View v) {

		// Back and forward do nothing when the history has no entry in that direction.
		switch (v.getId()) {
		case R.id.tool_back:
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.tool_forward:
			if (mWebView != null && mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.tool_refresh:
			refreshWeb();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bigant_web_center, container, false);
	}

	/**
	 * Releases the location client and undoes the bindService made in onViewCreated, so each
	 * created view must pair with one unbind here.
	 */
	@Override
	public void onDestroyView() {
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
		}
		getActivity().unbindService(mConnection);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Any download is handed to the system as a VIEW intent for its URL; the other arguments are
	 * not used.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		startActivity(intent);
	}

	/**
	 * Drops the shared title button while hidden so that page callbacks do not animate it for
	 * another screen, and fetches it again when shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			mTitleFunctionBtn = null;
		} else {
			mTitleFunctionBtn = ((BigAntBaseActivity) getActivity()).getTitleBarFunctionBtn();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				location = String.valueOf(amapLocation.getLatitude()) + "," + String.valueOf(amapLocation.getLongitude());
				mLocationClient.stopLocation();
			} else {
				Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
				Log.e("AmapError",
						"location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
			}
		}

	}

	/**
	 * Latest successful fix as text, and empty until the first one.
	 */
	String location = "";

	/**
	 * JavascriptInterface methods run on a WebView thread, so UI work is posted through mHandler,
	 * which uses the looper of the thread that created the fragment.
	 */
	class JsObject {

		@JavascriptInterface
		/***
		 * 显示日期时间选择器，选定后以字符串参数回调页面方法 fun
		 */
		public void showDateTimePicker(final String currentDate, final int mode, final String fun) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					BTDateTimePicker datePicker = new BTDateTimePicker(getActivity(), currentDate, mode);
					datePicker.setListener(new BIDateTimePickListener() {

						@Override
						public void onDateTimePickListener(String datetime) {
							// Wraps the picked value in single quotes so the page function
							// receives a JavaScript string.
							loadWebFunction(fun, "'" + datetime + "'");
						}
					});
					datePicker.showDialog();
				}
			});

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Dismissing here triggers ChromeClient's dismiss listener, which answers a pending upload
		// with null unless a picker button was just chosen.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onStop();
	}

	/**
	 * Views are looked up through the activity, not through the inflated view. The service binding
	 * starts first, but the page loads only after onServiceConnected runs.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intent intent = new Intent(getActivity(), BigAntMainService.class);
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		mWebView = (WebView) getActivity().findViewById(R.id.web_view);
		mToolBarForwardBtn = (ImageButton) getActivity().findViewById(R.id.tool_forward);
		mToolBarGoBackBtn = (ImageButton) getActivity().findViewById(R.id.tool_back);
		mToolBarRefresh = (ImageButton) getActivity().findViewById(R.id.tool_refresh);
		mWaitBar = (ProgressBar) getActivity().findViewById(R.id.web_wait);
		mToolBarForwardBtn.setOnClickListener(this);
		mToolBarGoBackBtn.setOnClickListener(this);
		mToolBarRefresh.setOnClickListener(this);
		mTitleFunctionBtn = ((BigAntBaseActivity) getActivity()).getTitleBarFunctionBtn();
		if (mTitleFunctionBtn != null) {
			mTitleFunctionBtn.setBackgroundResource(R.anim.wait_anim);
			((AnimationDrawable) mTitleFunctionBtn.getBackground()).start();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Retries a page that failed to load with its token refreshed, otherwise reloads the current
	 * page, and shows the loading animation in both cases.
	 */
	public void refreshWeb() {
		if (mWebView != null) {
			if (mTitleFunctionBtn != null) {
				mTitleFunctionBtn.setBackgroundResource(R.anim.wait_anim);
				((AnimationDrawable) mTitleFunctionBtn.getBackground()).start();
			}
			if (mFailedUrl == null) {
				mWebView.reload();
			} else {
				// Clearing mFailedUrl makes the next refresh a plain reload again.
				mWebView.loadUrl(mFailedUrl.replace(mOldToken, mToken));
				mFailedUrl = null;
			}

		}
	}

	/**
	 * A non-OK result or missing data answers the pending callback with null and clears it.
	 * Otherwise the picked Uri is delivered, wrapped in a one-element array for the newer
	 * callback. Once the first block has answered and cleared the callback, the second block finds
	 * nothing left to answer.
	 */
	public void resultUploadImage(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			if (uploadCallbackArray != null) {
				uploadCallbackArray.onReceiveValue(null);
				uploadCallbackArray = null;
			} else if (uploadCallback != null) {
				uploadCallback.onReceiveValue(null);
				uploadCallback = null;
			}
		}
		if (data != null) {
			if (uploadCallbackArray != null) {
				Uri[] array = new Uri[1];
				array[0] = data.getData();
				uploadCallbackArray.onReceiveValue(array);
				uploadCallbackArray = null;
			} else if (uploadCallback != null) {
				uploadCallback.onReceiveValue(data.getData());
				uploadCallback = null;
			}
		}
	}

	/**
	 * capturePath is cleared before use so that a later result cannot deliver an old photo. The
	 * file has to exist, because a camera app can return OK without writing it.
	 */
	public void resultUploadPhoto(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			String path = capturePath;
			capturePath = null;
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					if (uploadCallbackArray != null) {
						Uri[] array = new Uri[1];
						array[0] = Uri.fromFile(file);
						uploadCallbackArray.onReceiveValue(array);
						uploadCallbackArray = null;
					} else if (uploadCallback != null) {
						uploadCallback.onReceiveValue(Uri.fromFile(file));
						uploadCallback = null;
					}
				}
			}
		}
		// A chooser still waiting (cancelled, or no photo taken) is answered with nothing.
		if (uploadCallbackArray != null) {
			uploadCallbackArray.onReceiveValue(null);
			uploadCallbackArray = null;
		} else if (uploadCallback != null) {
			uploadCallback.onReceiveValue(null);
			uploadCallback = null;
		}

	}

	/**
	 * Builds one JSON object per user with userID, userName and, when the group lookup finds a
	 * group, orgID and orgName. A user whose lookup or JSON step throws is skipped. The array is
	 * quoted as a string, so the page receives JSON text to parse, not an object.
	 */
	public void setContactsResult(List<BTUserItem> userInfo, String key) {

		JSONArray resultArray = new JSONArray();

		for (BTUserItem btUserItem : userInfo) {
			try {
				BTGroupInfo btGroupInfo = mService.getGroupInfoByID(btUserItem.getGroupID());
				JSONObject obj = new JSONObject();
				obj.put("userID", btUserItem.getLoginName().toUpperCase(Locale.ROOT));
				obj.put("userName", btUserItem.getName());
				if (btGroupInfo != null) {
					obj.put("orgID", btGroupInfo.getmGroupID(true));
					obj.put("orgName", btGroupInfo.getmGroupName());
				}
				resultArray.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Pass the JSON text as a properly escaped JavaScript string literal
		loadWebFunction(key, JSONObject.quote(resultArray.toString()));
	}

	/**
	 * Has an effect only before the service connects, because initWebView reads the URL once.
	 */
	public void setHomePage(String homePageUrl) {
		mHomePageUrl = homePageUrl;
	}

	/**
	 * Later refreshWeb calls use this token when retrying a failed URL.
	 */
	public void setToken(String token) {
		mToken = token;
	}

}
