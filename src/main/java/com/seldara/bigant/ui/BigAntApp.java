/*
 * Keeps a process-wide map from each tracked activity to whether it is active, and uses it to shut
 * the app down. Activities join through addActivity, report their state through updateStatus and
 * leave through removeActivity. When the last active one goes inactive, a delayed handler message
 * calls exit(true).
 */
package com.seldara.bigant.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.seldara.bigant.utilites.BTFunctionSwitch;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.utilites.BTUtils;
import com.seldara.bigant.utilites.CrashHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BigAntApp extends Application {

	private final String TAG = "BigAntApp";

	/**
	 * Set in the constructor, so getApp() returns null until the system creates this Application.
	 */
	private static BigAntApp mInstance = null;
	private Map mActivityStatus = new HashMap();
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exit(true);
		}
	};

	public BigAntApp() {
		mInstance = this;
	}

	/**
	 * A foreground exit (aBGExit false) finishes every tracked activity, then kills the process if
	 * the map held any entries; lbFinished is read before the finishing loop. A background exit
	 * returns at the first active entry and never calls System.exit.
	 */
	final void exit(boolean aBGExit){
		try {
			if (aBGExit) {
				for (Iterator it = mActivityStatus.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					boolean lbValue = (boolean) e.getValue();
					if (lbValue) {
						return;
					}
				}
			}
			boolean lbFinished = mActivityStatus.isEmpty();
			for (Iterator it = mActivityStatus.entrySet().iterator(); it.hasNext();) {
				Activity la = (Activity) (((Map.Entry) it.next()).getKey());
				if (la != null) {
					la.finish();
				}
			}
			if (!lbFinished && !aBGExit) {
				System.exit(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static BigAntApp getApp() {
		return mInstance;
	}

	public void addActivity(Activity a) {
		mActivityStatus.put(a, true);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		new BTStaticPath(this);
		new BTFunctionSwitch(this);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// 获取Mac地址初始化信息
		BTUtils.initWifiMacAddress(BigAntApp.this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BTLogger.loge(TAG, "onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Kills the process as soon as the last tracked activity leaves the map.
	 */
	public void removeActivity(Activity a) {
		mActivityStatus.remove(a);
		if (mActivityStatus.isEmpty()) {
			System.exit(0);
		}
	}

	/**
	 * Also tracks activities never passed to addActivity. Becoming active does not cancel a
	 * pending timer; the delayed exit(true) then returns when it finds the true entry.
	 */
	public void updateStatus(Activity a, boolean aIsActive) {
		mActivityStatus.remove(a);
		mActivityStatus.put(a, aIsActive);
		if (!aIsActive) {
			for (Iterator it = mActivityStatus.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				boolean lbValue = (boolean) e.getValue();
				if (lbValue) {
					return;
				}
			}
			// no activity is active any more: exit after five minutes
			mHandler.removeMessages(0);
			// Dropping any earlier message first restarts the wait of 300000 ms (5 * 60 * 1000)
			// from the latest activity to go inactive.
			mHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
		}
	}
}
