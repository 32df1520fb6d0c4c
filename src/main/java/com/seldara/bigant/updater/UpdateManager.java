/*
 * Downloads a new APK to a fixed file on a worker thread and shows progress in a non-cancelable
 * dialog. When the download completes, it opens the system installer, but only if the file carries
 * the same package name and signatures as the running app. checkUpdateInfo is the entry point: it
 * reuses an already downloaded file whose version code matches, and otherwise builds the URL and
 * starts the download. The URL, byte counts, dialog and context are static fields that the worker
 * writes and the main-thread handler reads.
 */
package com.seldara.bigant.updater;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.seldara.bigant.R;
import com.seldara.bigant.ui.BigAntCustomProgressDialog;
import com.seldara.bigant.utilites.BTStaticPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {

	static String apkUrl = "";
	static BigAntCustomProgressDialog progressDialog = null;
	static final String savePath = BTStaticPath.DEFAULT_FOLDER;
	static final String saveFileName = savePath + "Bigant.apk";

	/**
	 * count is the number of bytes read so far and apkSize is the server's Content-Length; the
	 * handler turns the two into a percentage.
	 */
	static int count = 0;
	static int apkSize = 0;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	static Context mContext;

	private Thread downLoadThread;

	public UpdateManager(Context context) {
		mContext = context;
	}

	boolean interceptFlag = false;

	// handle
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					// With 300 of 1200 bytes read, d is 25 and shows as "25%". The cap keeps the
					// display at 100 if more bytes arrive than were reported.
					double d = count * 100.0 / apkSize;
					if (d >= 100) {
						d = 100;
					}
					progressDialog.setPercent(String.format("%1.0f", d) + "%");
					break;
				case DOWN_OVER:
					progressDialog.dismiss();
					installApk();
					break;
				default:
					break;
			}
		};
	};
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			URL url;
			try {
				url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.connect();
				if (conn.getResponseCode() == 200) {
					apkSize = conn.getContentLength();
					count = 0;
					InputStream is = conn.getInputStream();
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File ApkFile = new File(saveFileName);
					FileOutputStream fos = new FileOutputStream(ApkFile);
					try {
						int pox = 0;
						byte[] buffer = new byte[1024];
						// A progress message goes out for every chunk and once more at end of
						// stream. A read of 0 or -1 ends the loop and sends DOWN_OVER, after which
						// the handler closes the dialog and installs.
						while (true) {
							pox = is.read(buffer);
							if (pox > 0) {
								count += pox;
							}
							mHandler.sendEmptyMessage(DOWN_UPDATE);
							if (pox <= 0) {
								mHandler.sendEmptyMessage(DOWN_OVER);
								break;
							}
							fos.write(buffer, 0, pox);
							if (interceptFlag) {
								break;
							}
						}
					} finally {
						try {
							fos.close();
						} finally {
							is.close();
						}
					}
				} else {
					throw new IOException("HTTP response " + conn.getResponseCode());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// On any I/O failure, including a non-200 reply, the dialog is closed and a
				// "bigant_update_error" broadcast is sent so that a receiver can report the
				// failure.
				interceptFlag = true;
				progressDialog.dismiss();
				Intent error_intent = new Intent();
				error_intent.setAction("bigant_update_error");
				mContext.sendBroadcast(error_intent);
			}
		}
	};

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	static void installApk() {
		File file = new File(saveFileName);
		if (!file.exists()) {
			return;
		}
		// A file whose package name or signatures differ from the installed app is deleted instead
		// of installed, so the next attempt downloads it again.
		if (!isSignedLikeInstalledPackage(file)) {
			file.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses("com.seldara.bigant.BigAntLoginActivity");
	}

	private static boolean isSignedLikeInstalledPackage(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// An archive that cannot be parsed, or that has no signatures, fails the check.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showDownloadDialog() {
		progressDialog = BigAntCustomProgressDialog.createDialog(mContext);
		progressDialog.setMessage(mContext.getString(R.string.is_downloading));
		progressDialog.show();
		progressDialog.setCancelable(false);

		downloadApk();
	}

	public void checkUpdateInfo(String server, int port, String apkPath, int version) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(saveFileName,
				PackageManager.GET_ACTIVITIES);
		// When the file saved earlier already has the offered version code, this goes straight to
		// the installer and skips the network.
		if ((info!=null) && (info.versionCode == version)) {
			installApk();
		}else {
			apkUrl = "http://" + server + ":" + port + "/" + apkPath;
			showDownloadDialog();
		}
	}

}
