/*
 * Downloads one HTTP resource into the document folder on a background thread and reports to an
 * optional Handler through Message.what codes with arg1 data. The constructor fixes the local path
 * and, when a handler is given, sends the remote size as code 4 from an AsyncTask. startDownload
 * sends 0, then sends 2 at once if the file already exists. Otherwise it streams chunks into the
 * file, sending 1 with a percentage after each chunk, then 2 at the end, or 3 after any exception.
 */
package com.seldara.bigant.utilites;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class BTHttpFileDL {

	private static final String TAG = "BTHttpFileDL";

	/**
	 * Used both as the read chunk size and as the input stream's buffer, so each progress step
	 * covers at most 10240 bytes.
	 */
	public static final int BUFF_SIZE = 1024 * 10;

	String mUrl;

	private String mName;

	private String mFileID;

	String mFilePath;

	int mFileSize;

	private Handler mHandler;

	/**
	 * Set by exit() and checked before each read, so a stop takes effect after the current chunk
	 * is written.
	 */
	boolean isStop = false;

	boolean isDownloading = false;

	public BTHttpFileDL(String url, String name, String fileid,
			Handler handler) {
		mUrl = url;
		mName = name;
		mFileID = fileid;
		mHandler = handler;
		mFilePath = createFilePath();
		if (mHandler != null) {
			// Fetch the remote file size and report it to the handler
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... arg0) {
					try {
						URL url = new URL(mUrl);
						URLConnection urlcon = url.openConnection();
						mFileSize = urlcon.getContentLength();
						sendmsg(4, mFileSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();

		}
	}

	/**
	 * Puts the file id between the base name and its last extension: name "report.pdf" with id
	 * "42" gives DOC_FOLDER + "report_42.pdf", "notes" with "7" gives "notes_7", and an empty id
	 * leaves the name unchanged.
	 */
	private String createFilePath() {
		String path;
		String name = baseName(mName);
		String fileId = baseName(mFileID);
		if (TextUtils.isEmpty(fileId)) {
			path = BTStaticPath.DOC_FOLDER + name;
		} else {
			if (!name.contains(".")) {
				path = BTStaticPath.DOC_FOLDER + name + "_" + fileId;
			} else {
				String extension = getFileExt(name);
				String filename = name.substring(0, name.lastIndexOf("."));
				path = BTStaticPath.DOC_FOLDER + filename + "_" + fileId + "."
						+ extension;
			}
		}
		return path;
	}

	/**
	 * Keeps only the last path segment, so the name cannot reach outside the folder; "." and ".."
	 * become "_" and "__".
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (".".equals(base) || "..".equals(base)) {
			return base.replace('.', '_');
		}
		return base;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void deleteFile() {
		File file = new File(mFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	final void sendmsg(int why, int data) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = why;
			msg.arg1 = data;
			mHandler.sendMessage(msg);
		}
	}

	public void exit() {
		isStop = true;
	}

	public String getFileExt(String name) {
		if (name == null) {
			return null;
		} else {
			return name.substring(name.lastIndexOf(".") + 1);
		}
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	/**
	 * True only for a file at the path while no download is writing to it, so a half-written file
	 * is not reported.
	 */
	public boolean isFileExist() {
		return new File(mFilePath).exists() && !isDownloading;
	}

	public void startDownload() {
		Thread downloadthread = new Thread() {
			@Override
			public void run() {
				RandomAccessFile raf = null;
				BufferedInputStream br = null;
				try {
					BTLogger.logi(TAG,
							"-----------start download http files \nfilepath = "
									+ mFilePath + "\nurl = " + mUrl);
					URL url = new URL(mUrl);
					byte[] buf = new byte[BUFF_SIZE];
					int size = 0;
					// Cleared first so the existence check below reuses any file already at the
					// path without opening a connection.
					isDownloading = false;
					sendmsg(0, 0);
					if (isFileExist()) {
						sendmsg(2, 0);
						BTLogger.logi(TAG,
								"-----------http files download OK!!!");
						return;
					}

					isDownloading = true;
					URLConnection urlcon = url.openConnection();
					urlcon.setConnectTimeout(5 * 1000);
					urlcon.setReadTimeout(5 * 1000);
					urlcon.setAllowUserInteraction(true);
					mFileSize = urlcon.getContentLength();
					// "rwd" writes content through to storage on each write. The file is first
					// sized to the reported length when one is known.
					raf = new RandomAccessFile(mFilePath,
							"rwd");
					int total = getFileSize();
					// getContentLength returns -1 when the server sends no length, and in that
					// case the file is not presized.
					if (total >= 0) {
						raf.setLength(total);
					}
					br = new BufferedInputStream(
							urlcon.getInputStream(), BUFF_SIZE);
					int curSize = 0;
					while (!isStop && (size = br.read(buf, 0, BUFF_SIZE)) != -1) {
						raf.write(buf, 0, size);
						// Caps the count at the reported size; with 25000 bytes and 10240-byte
						// reads, progress goes 40, 81, then 100.
						if (curSize + size > total) {
							curSize = total;
						} else {
							curSize += size;
						}
						int progress = curSize * 100 / total;
						BTLogger.logi(TAG, " http files download " + progress
								+ "%");

						sendmsg(1, progress);
					}
					br.close();
					raf.close();
					isDownloading = false;


					// A stopped download removes the partial file and does not send 2.
					if(isStop){
						deleteFile();
					} else {
						BTLogger.logi(TAG, "-----------http files download OK!!!");
						sendmsg(2, 0);
					}
				} catch (Exception e) {
					// Any failure, such as a bad URL or a timeout, closes whatever was opened,
					// removes the partial file and sends 3.
					isDownloading = false;
					closeQuietly(br);
					closeQuietly(raf);
					deleteFile();
					sendmsg(3, 0);
					BTLogger.loge(TAG,
							"-----------http files downlad error!!! \n", e);

				}
				super.run();
			}
		};
		downloadthread.setName("downloadHTTPFile");
		downloadthread.start();
	}
}
