// Stand-in for the SSL-VPN SDK's logger, which no registry serves: writes to Android's log.
package com.garsadex.ssl.service.utils.logger;

public class Log {

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void warn(String tag, String message, Throwable error) {
		android.util.Log.w(tag, message, error);
	}
}
