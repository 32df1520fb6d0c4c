/*
 * Device and UI helpers: network and Wi-Fi queries, vibration, the Android ID, a user's status
 * from the main service, a rounded-corner copy of a bitmap and dp-to-pixel conversion. Most
 * helpers catch exceptions and return a default (false, "" or 1) instead of throwing.
 * initWifiMacAddress stores the MAC address in a static field that getMacAddress returns, so it
 * reads "" until that call has found an address.
 */
package com.seldara.bigant.utilites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.seldara.bigant.service.BigAntIMainService;

public class BTUtils {

	/**
	 * Shared by initWifiMacAddress and getMacAddress.
	 */
	private static String mMacAddress = "";

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network counts as unavailable.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public static void initWifiMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A null address leaves the earlier value in place; only an exception clears it to "".
			if (info != null && info.getMacAddress() != null)
				mMacAddress = info.getMacAddress();
		} catch (Exception e) {
			mMacAddress = "";
		}
	}

	public static String getMacAddress() {
		return mMacAddress;
	}

	public static void Vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(ms);
	}

	public static String getDeviceID(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 用户状态，取不到时为 1（离线）
	 */
	public static int getUserStatus(BigAntIMainService service, String loginName) {
		try {
			return service.getUserStatus(loginName);
		} catch (Exception e) {
			return 1;
		}
	}

	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the width: a 64-pixel-wide image gets 8-pixel corners.
		float radius = bitmap.getWidth() / 8f;
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
