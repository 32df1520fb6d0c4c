/*
 * Static helpers for resolving and discovering the device's IPv4 address, packing ints into byte
 * arrays in either byte order, reading charsets, device and Wi-Fi state, and showing toasts or
 * starting activities by class name. The methods share no state beyond the log tag and the error
 * code that showError reads from RTCInfo's singleton instance. Toasts all pass through
 * showTextOnUIThread. That method casts its Context to Activity, so any Context given to showText,
 * showError or getLocalIpAddress2 must be an Activity.
 */
package com.norravo.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Enumeration;

public class RTCUtils {
	private static String TAG = "AVMsg";

	/**
	 * Returns null instead of throwing when the name cannot be resolved, so callers must check the
	 * result.
	 */
	public static InetAddress IP2IntelAddr(String ip) {
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(ip);

		} catch (UnknownHostException e) {
			addr = null;
		}
		return addr;
	}

	/**
	 * Reads the first two bytes as an unsigned little-endian value in 0..65535. The masks stop
	 * sign extension, so {0x34, 0x12} gives 0x1234 and {0x00, (byte) 0xFF} gives 0xFF00.
	 */
	public static int bytes2short(byte[] b) {
		return (b[0] & 0x00FF) | ((int) b[1] << 8 & 0xFF00);
	}

	public static Charset getCharset() {
		Charset ascii = Charset.forName("US-ASCII");

		return ascii;
	}

	public static Charset getCharsetGBK() {
		Charset ascii = Charset.forName("GBK");

		return ascii;
	}

	/**
	 * Returns the first address, across interfaces in enumeration order, that is IPv4 and neither
	 * loopback nor link-local. The host's local address is the fallback when none qualifies.
	 */
	public static InetAddress getInetAddress() throws SocketException,
			UnknownHostException {
		Enumeration<NetworkInterface> nifs = NetworkInterface
				.getNetworkInterfaces();
		while (nifs.hasMoreElements()) {
			NetworkInterface nif = nifs.nextElement();
			Enumeration<InetAddress> adds = nif.getInetAddresses();
			while (adds.hasMoreElements()) {
				InetAddress add = adds.nextElement();
				try {
                	if ((Class.forName("java.net.Inet4Address").isInstance(add))&&
                			!add.isLoopbackAddress() && !add.isLinkLocalAddress()) {
                		return add;
                	}
                } catch (ClassNotFoundException e) {
                	e.printStackTrace();
                }
			}

		}

		// None of the addresses look good, resort to the localhost
		return InetAddress.getLocalHost();
	}

	/**
	 * Rebuilds a dotted IPv4 string from the Wi-Fi integer address, whose lowest byte is the first
	 * octet, so 0x0100A8C0 becomes 192.168.0.1. Returns null when there is no connection info, and
	 * an empty string if the lookup fails.
	 */
	public static String getLocalIpAddress2(Context context) {
		String ipAdress = "";
		// 通过wifi来得到本机ip地址
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null == wifiInfo) {
			showText(context, "未开启Wifi");
			return null;
		} else {
			// 通过wifi来获取本机ip地址
			int ipAddress = wifiInfo.getIpAddress();
			String ip;
			try {
				InetAddress addr = InetAddress.getByName(String.format(
						"%d.%d.%d.%d", (ipAddress & 0xff),
						(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
						(ipAddress >> 24 & 0xff)));
				ip = addr.getHostAddress();
				ipAdress = ip;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return ipAdress;
		}
	}

	public static String getPhoneInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The four parts are joined with double dashes into a single string.
		return Build.MODEL + "--" + Build.VERSION.SDK + "--"
				+ Build.VERSION.RELEASE + "--" + tm.getLine1Number();
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getLine1Number();
	}

	public static Charset getUTF8Charset() {
		Charset ascii = Charset.forName("UTF-8");

		return ascii;
	}

	public static void hideSoftInput(Activity act, EditText edit) {
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * Writes little-endian, lowest byte first, so 0x12345678 with count 2 gives {0x78, 0x56}. Any
	 * count other than 1 or 2 fills four bytes, so count must then be at least 4.
	 */
	public static byte[] int2ToBytes(int value, int count) {

		byte[] b = new byte[count];

		if (count == 1) {
			b[0] = (byte) (value & 0xff);
		} else if (count == 2) {
			b[0] = (byte) (value & 0xff);
			b[1] = (byte) ((value & 0xff00) >> 8);
		} else {
			b[0] = (byte) (value & 0xff);
			b[1] = (byte) ((value & 0xff00) >> 8);
			b[2] = (byte) ((value & 0xff0000) >>16);
			b[3] = (byte) ((value & 0xff000000) >>24);
		}
		return b;
	}

	/**
	 * Uses the same lengths as int2ToBytes but writes big-endian, keeping the highest retained
	 * byte first: 0x12345678 with count 2 gives {0x56, 0x78}. A count other than 1 or 2 again
	 * needs room for four bytes.
	 */
	public static byte[] int4ToBytes(int value, int count) {
		byte[] src = new byte[count];
		if (count == 1) {
			src[0] = (byte) (value & 0xFF);
		} else if (count == 2) {
			src[0] = (byte) ((value >>> 8) & 0xFF);
			src[1] = (byte) (value & 0xFF);
		} else {
			src[0] = (byte) ((value >>> 24) & 0xFF);
			src[1] = (byte) ((value >>> 16) & 0xFF);
			src[2] = (byte) ((value >>> 8) & 0xFF);
			src[3] = (byte) (value & 0xFF);
		}
		return src;
	}

	public static boolean isValidAVSDK() {
		return Build.VERSION.SDK_INT >= 14;
	}

	public static boolean isWifi(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null)
			return false;
		else {
			printInfo("isFastNetwork() "
					+ WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())
					+ " " + wifiInfo.getIpAddress());

			// A zero address means none has been assigned, so the link is reported as not Wi-Fi
			// whatever the supplicant state.
			if (wifiInfo.getIpAddress() == 0)
				return false;
			// The link counts as Wi-Fi both once connected and while it is still obtaining an
			// address.
			if (WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()) == NetworkInfo.DetailedState.OBTAINING_IPADDR
					|| WifiInfo.getDetailedStateOf(wifiInfo
							.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED) {
				return true;
			} else
				return false;
		}

	}
	public static void printErr(String msg) {
		Log.i(TAG, "err-----" + msg);

	}

	public static void printInfo(String msg) {
		Log.i(TAG, msg);

	}

	public static void printInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * 设置输入焦点为最后的位置
	 * 
	 * @param editTexts
	 *            输入框对象
	 */
	public static void setSelectionLast(EditText... editTexts) {
		for (EditText editText : editTexts) {
			CharSequence read_msg = editText.getText();
			// Only Spannable text can carry a selection, so other text is left unchanged.
			if (read_msg instanceof Spannable) {
				Spannable spanText = (Spannable) read_msg;
				Selection.setSelection(spanText, read_msg.length());
			}
		}
	}

	public static void showError(Context context, String msg, int errCode) {
		String strId = String.valueOf(errCode);
		// A CAN_NOT_CONN_SVR code on the RTCInfo instance takes precedence over the errCode
		// argument. Otherwise codes 100 and 101 get fixed messages, and any other code is shown
		// together with msg.
		if (RTCInfo.getInstance().errCode == RTCConst.CAN_NOT_CONN_SVR)
			showText(context, "与服务器建立连接失败！");
		else {
			if (strId.equalsIgnoreCase("100")) {
				showText(context, "错误" + strId + "，该客户端不存在");
			} else if (strId.equalsIgnoreCase("101")) {
				showText(context, "错误" + strId + "，用户名或密码错误");
			} else if (!strId.isEmpty()) {
				showText(context, "错误" + strId + "，" + msg);
			} else {
				showText(context, "错误，" + msg);
			}
		}
	}

	public static void showText(Context context, String msg) {
		showTextOnUIThread(context, msg);

	}

	/**
	 * Posting to the Activity's UI thread lets callers on any thread show a toast.
	 */
	public static void showTextOnUIThread(Context context, final String msg) {
		final Context c = context;
		((Activity) context).runOnUiThread(new Runnable() {

			public void run() {

				Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();

			}

		});
	}

	/**
	 * The activity is named only by a string, so the compiler does not check it. setClassName
	 * resolves it within the context's own package, where it must exist for the start to succeed.
	 */
	public static void startAVClientActivity(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.hu.comm.HuAVClientActivity"); // /直接利用字符串给出Activity的路径。
		context.startActivity(intent);
	}

	public static void startClientMainActivity(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.huavclient.HuClientMainActivity"); // /直接利用字符串给出Activity的路径。
		context.startActivity(intent);
	}
}
