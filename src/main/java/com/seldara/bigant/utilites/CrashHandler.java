/*
 * Installs a process-wide uncaught-exception handler that builds a crash report with device and
 * app version details, logs it, appends it to Crash.txt in the app folder, and then passes the
 * exception on to the handler that was installed before. The single instance must be set up with
 * init, which records the context used to read package info and saves the prior handler for
 * chaining. The crash-file path comes from BTStaticPath.DEFAULT_FOLDER, so that class should be
 * constructed first.
 */
package com.seldara.bigant.utilites;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final boolean DEBUG = true;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private static final CrashHandler INSTANCE = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	private Context mContext;

	public void init(Context ctx) {
		mContext = ctx;
		// The previous default is kept before it is replaced, so crashes still reach it
		// afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			// Because handleException never returns true, the process is killed here only when no
			// previous handler existed.
			if (handleException(e) || mDefaultHandler == null) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			} else {
				mDefaultHandler.uncaughtException(t, e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// Appends a crash report to Crash.txt; always reports the exception as unhandled.
	private boolean handleException(Throwable ex) throws PackageManager.NameNotFoundException {
		if (ex == null) {
			return false;
		}
		String time = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL).format(new Date());
		String model = Build.MODEL;
		String device = Build.DEVICE;
		String version = Build.VERSION.RELEASE;
		String fingerprint = Build.FINGERPRINT;

		int versionCode = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionCode;
		String versionName = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionName;

		StringBuilder message = new StringBuilder();

		message.append("time: " + time + "\n");
		message.append("model:" + model + "\n");
		message.append("device:" + device + "\n");
		message.append("version:" + version + "\n");
		message.append("fingerprint:" + fingerprint + "\n\n");
		message.append("BigAntVerCode:" + versionCode + "\n\n");
		message.append("BigAntVerName:" + versionName + "\n\n");

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);

		message.append(writer.toString());

		printWriter.close();
		message.append("\n\n");

		BTLogger.logi("CrashHandler", message.toString());

		String crashLog = BTStaticPath.DEFAULT_FOLDER + "/Crash.txt";
		File logFile = new File(crashLog);
		FileOutputStream fos = null;
		try {
			// The second argument opens the file in append mode, so each crash is added to the end
			// of the file.
			fos = new FileOutputStream(logFile, true);
			OutputStreamWriter write = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(write);
			bw.write(message.toString());
			bw.newLine();
			bw.close();
			fos.flush();
			write.close();
			fos.close();
		} catch (Exception e) {

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		return false;
	}

}
