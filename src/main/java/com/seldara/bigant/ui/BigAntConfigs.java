/*
 * Holds the app's settings as public fields loaded from the "BigAnt" shared preferences, with
 * resource defaults for the VPN values, the server address and the port. Callers change fields and
 * then call saveConfigs, which commits every persisted field and broadcasts "onConfigsChanged" so
 * listening activities build a fresh instance. The login state is kept in a separate
 * "BigAnt_State" file and is read and written on each call rather than cached. setFirstRun
 * persists only the first-run flag and sends no broadcast. Every preferences call opens its file
 * with MODE_MULTI_PROCESS.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BigAntConfigs {
	public static final String TAG_BIGANT = "BigAnt";
	public static final String TAG_AUTO_CONNECT = "AutoConnect";
	public static final String TAG_NEW_MESSAGE_RING = "NewMessageRing";

	public static final String TAG_NEW_MESSAGE_VIBRATE = "NewMessageVibrate";
	public static final String TAG_NEW_MESSAGE_AUTO_SHOW = "NewMessageAutoShow";
	public static final String TAG_NEW_NOTICE_RING = "NewNoticeRing";

	public static final String TAG_NEW_NOTICE_VIBRATE = "NewNoticeVibrate";
	public static final String TAG_CONTACT_SORT = "ContactSort";
	public static final String TAG_AUTO_LOGIN = "AutoLogin";
	public static final String TAG_VPN_STATUS = "VPN_status";
	public static final String TAG_REMEMBER = "Remember";

	public static final String TAG_DOMAIN_NAME = "DomainName";
	public static final String TAG_DB_NAME = "DbName";
	public static final String TAG_USER = "User";
	public static final String TAG_PASSWORD = "Password";
	public static final String TAG_USER_LIST = "UserList";

	public static final String TAG_PASSWORD_LIST = "PasswordList";
	public static final String TAG_SERVER = "Server";
	public static final String TAG_PORT = "Port";
	public static final String TAG_FIRST_RUN = "FirstRun";
	public static final String TAG_EARPHONE_SET = "earphone_set";

	public static final String TAG_LOGIN_BACKGROUND = "login_background";
	public static final String TAG_PWD_TYPE = "PWDType";
	public static final String TAG_BIGANT_STATE = "BigAnt_State";
	public static final String TAG_LOGIN_STATE = "LoginState";
	public static final String TAG_OFFLINElOGIN = "OfflineLogin";

	public static final String TAG_VPN_ADDRESS = "vpnAddress";
	public static final String TAG_VPN_ACCOUNT = "vpnAccount";
	public static final String TAG_VPN_PWD = "vpnPwd";

	/**
	 * Allowed values for mPwdType; ATEN is used when nothing is stored.
	 */
	public static final String PWD_TYPE_ATEN = "ATEN";
	public static final String PWD_TYPE_MD5 = "MD5";
	public static final String PWD_TYPE_NON = "NON";

	/**
	 * These initializers last only when getSharedPreferences returns null; otherwise initConfigs
	 * overwrites them with stored values or its own defaults, which can differ, e.g. mAutoConnect
	 * starts false here but loads true when its key is absent.
	 */
	public boolean mFirstRun = false;
	public boolean mAutoConnect = false;

	public boolean mNewMessageRing = false;
	public boolean mNewMessageVibrate = false;
	public boolean mNewMessageAutoShow = false;
	public boolean mNewNoticeRing = false;
	public boolean mNewNoticeVibrate = false;

	public boolean mAutoLogin = false;
	public boolean mRemember = false;
	public boolean mContactSort = false;
	public boolean mVpnStatus = false;

	public String mUserName = "";
	public String mPassword = "";
	public String mServerIP = "";
	public String mPwdType = PWD_TYPE_ATEN;
	public int mServerPort = 6660;

	public String mDomainName = "";
	public String mDBName = "";
	/**
	 * Derived from the package version name on every load and never written by saveConfigs; it
	 * stays 0 when that derivation fails.
	 */
	public int mClientVer = 0;
	public boolean mEarPhone = false;

	public String mLoginBg = "";
	public String mVpnAddress = "";
	public String mVpnAccount = "";
	public String mVpnPwd = "";

	/**
	 * Kept for every later read, write and broadcast, so it must stay usable for the life of this
	 * object.
	 */
	Context mContext;

	/**
	 * Loads every field at once, so an instance is a snapshot of the preferences as they were at
	 * construction.
	 */
	public BigAntConfigs(Context context) {
		mContext = context;
		initConfigs();
	}

	private void initConfigs() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TAG_BIGANT, Context.MODE_MULTI_PROCESS);
		// If no preferences object comes back, every field keeps its initializer value.
		if (sharedPreferences != null) {
			mAutoConnect = sharedPreferences.getBoolean(TAG_AUTO_CONNECT, true);
			mNewMessageRing = sharedPreferences.getBoolean(
					TAG_NEW_MESSAGE_RING, true);
			mNewMessageVibrate = sharedPreferences.getBoolean(
					TAG_NEW_MESSAGE_VIBRATE, true);
			mNewMessageAutoShow = sharedPreferences.getBoolean(
					TAG_NEW_MESSAGE_AUTO_SHOW, false);
			mNewNoticeRing = sharedPreferences.getBoolean(TAG_NEW_NOTICE_RING,
					true);
			mNewNoticeVibrate = sharedPreferences.getBoolean(
					TAG_NEW_NOTICE_VIBRATE, true);
			mVpnStatus = sharedPreferences.getBoolean(TAG_VPN_STATUS, false);
			mAutoLogin = sharedPreferences.getBoolean(TAG_AUTO_LOGIN, false);
			mRemember = sharedPreferences.getBoolean(TAG_REMEMBER, false);
			mContactSort = sharedPreferences.getBoolean(TAG_CONTACT_SORT, true);
			mDomainName = sharedPreferences.getString(TAG_DOMAIN_NAME, "");
			mDBName = sharedPreferences.getString(TAG_DB_NAME, "");
			mUserName = sharedPreferences.getString(TAG_USER, "");
			mPassword = sharedPreferences.getString(TAG_PASSWORD, "");
			mPwdType = sharedPreferences.getString(TAG_PWD_TYPE, PWD_TYPE_ATEN);
			mLoginBg = sharedPreferences.getString(TAG_LOGIN_BACKGROUND, "");

			// default value set through string resource
			mVpnAccount = sharedPreferences.getString(TAG_VPN_ACCOUNT,
					mContext.getResources().getString(R.string.config_vpnAcc));
			mVpnAddress = sharedPreferences.getString(TAG_VPN_ADDRESS, mContext
					.getResources().getString(R.string.config_vpnAddr));
			mVpnPwd = sharedPreferences.getString(TAG_VPN_PWD, mContext
					.getResources().getString(R.string.config_vpnPwd));

			// Only the first server entry serves as the default; a null or empty array leaves the
			// default address empty.
			String[] servers = mContext.getResources().getStringArray(
					R.array.config_server_address);
			String server = "";
			if (servers != null && servers.length > 0) {
				server = servers[0];
			}
			// The port resource must hold a decimal integer, or Integer.valueOf throws
			// NumberFormatException out of the constructor, since this line lies outside the try.
			int port = Integer.valueOf(mContext
					.getString(R.string.config_server_port));

			// Stored server and port take precedence; the resource defaults apply only while those
			// keys are absent.
			mServerIP = sharedPreferences.getString(TAG_SERVER, server);
			mServerPort = sharedPreferences.getInt(TAG_PORT, port);
			mEarPhone = sharedPreferences.getBoolean(TAG_EARPHONE_SET, true);
			mFirstRun = sharedPreferences.getBoolean(TAG_FIRST_RUN, true);
			try {
				// get clientversion
				String name = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
				// Example: version name "3.1.5" becomes "315", then "3152", which gives 3152; a
				// name containing letters makes valueOf throw, and the catch prints it and leaves
				// mClientVer at 0.
				name = name.replace(".", "");
				mClientVer = Integer.valueOf(name + "2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InlinedApi")
	public int getLoginState() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TAG_BIGANT_STATE, Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);
		if (sharedPreferences != null) {
			return sharedPreferences.getInt(TAG_LOGIN_STATE, 0);
		}

		return 0;
	}

	@SuppressLint("InlinedApi")
	public void saveConfigs() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TAG_BIGANT, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putBoolean(TAG_AUTO_CONNECT, mAutoConnect);
				editor.putBoolean(TAG_NEW_MESSAGE_RING, mNewMessageRing);
				editor.putBoolean(TAG_NEW_MESSAGE_VIBRATE, mNewMessageVibrate);
				editor.putBoolean(TAG_NEW_MESSAGE_AUTO_SHOW,
						mNewMessageAutoShow);
				editor.putBoolean(TAG_NEW_NOTICE_RING, mNewNoticeRing);
				editor.putBoolean(TAG_NEW_NOTICE_VIBRATE, mNewNoticeVibrate);
				editor.putBoolean(TAG_VPN_STATUS, mVpnStatus);
				editor.putBoolean(TAG_AUTO_LOGIN, mAutoLogin);
				editor.putBoolean(TAG_REMEMBER, mRemember);
				editor.putBoolean(TAG_CONTACT_SORT, mContactSort);
				editor.putString(TAG_DOMAIN_NAME, mDomainName);
				editor.putString(TAG_DB_NAME, mDBName);
				editor.putString(TAG_USER, mUserName);
				editor.putString(TAG_PASSWORD, mPassword);
				editor.putString(TAG_SERVER, mServerIP);
				editor.putString(TAG_PWD_TYPE, mPwdType);
				editor.putInt(TAG_PORT, mServerPort);
				editor.putBoolean(TAG_FIRST_RUN, mFirstRun);
				editor.putBoolean(TAG_EARPHONE_SET, mEarPhone);
				editor.putString(TAG_LOGIN_BACKGROUND, mLoginBg);

				editor.putString(TAG_VPN_ACCOUNT, mVpnAccount);
				editor.putString(TAG_VPN_ADDRESS, mVpnAddress);
				editor.putString(TAG_VPN_PWD, mVpnPwd);
				// commit writes synchronously, so the values are stored before the broadcast tells
				// receivers to reload.
				editor.commit();
			}
		}

		// The broadcast is sent even when the preferences or editor were null, so receivers reload
		// in every case.
		Intent intent = new Intent();
		intent.setAction("onConfigsChanged");
		mContext.sendBroadcast(intent);
	}

	@SuppressLint("InlinedApi")
	public void saveLoginState(int state) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TAG_BIGANT_STATE, Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt(TAG_LOGIN_STATE, state);
				editor.commit();
			}
		}
	}

	@SuppressLint("InlinedApi")
	public void setFirstRun(boolean firstRun) {
		mFirstRun = firstRun;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TAG_BIGANT, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putBoolean(TAG_FIRST_RUN, mFirstRun);
				editor.commit();
			}
		}
	}
}
