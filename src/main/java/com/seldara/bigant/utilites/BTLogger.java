/*
 * Thin wrappers over android.util.Log at error, info and verbose levels; the two-argument forms
 * also pass the message to writeLogToFile, while the three-argument forms only forward it with the
 * throwable to Log.
 */
package com.seldara.bigant.utilites;

import android.util.Log;

public class BTLogger {
	public static final boolean DEBUG = true;
	public static final boolean LOG_WRITE = false;

	public static void loge(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);

	}

	public static void logi(String tag, String msg, Throwable throwable) {
		Log.i(tag, msg, throwable);

	}

	public static void logv(String tag, String msg, Throwable throwable) {
		Log.v(tag, msg, throwable);
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, msg);
		writeLogToFile(tag, msg);
	}

	public static void logi(String tag, String msg) {
		Log.i(tag, msg);
		writeLogToFile(tag, msg);
	}

	public static void logv(String tag, String msg) {
		Log.v(tag, msg);
		writeLogToFile(tag, msg);
	}

	/**
	 * The body is empty, so no log text is written to a file.
	 */
	private static void writeLogToFile(String tag, String msg) {
	}

}
