/*
 * Turns download progress messages into button and label updates on the HTTP file download screen,
 * reaching that screen through a weak reference so pending messages do not pin it in memory. The
 * file-size message both shows the formatted size and calls startDownload, so it is the message
 * that starts the transfer; later progress arrives as percentages in arg1.
 */
package com.seldara.bigant.ui.handler;

import android.os.Handler;
import android.os.Message;

import com.seldara.bigant.ui.BigAntDLHttpFile;
import com.seldara.bigant.utilites.BTFileUtil;

import java.lang.ref.WeakReference;

public class BTHttpFileDLHandler extends Handler{
	public static final int MSG_START_DOWNLOAD = 0;
	public static final int MSG_UPDATE_SIZE = 1;
	public static final int MSG_END_DOWNLOAD = 2;
	public static final int MSG_DOWNLOAD_FAILED = 3;
	public static final int MSG_UPDATE_FILE_SIZE = 4;
	
	private WeakReference mActivity;
	
	public BTHttpFileDLHandler(BigAntDLHttpFile activity) {
		mActivity = new WeakReference(activity);
	}
	@Override
	public void handleMessage(Message msg) {
		BigAntDLHttpFile downloadActivity = (BigAntDLHttpFile) mActivity.get();
		switch (msg.what) {
		case MSG_START_DOWNLOAD:
			if (downloadActivity != null) {
				downloadActivity.setBtnDisabled();
			}
			break;
		case MSG_UPDATE_SIZE:
			if (downloadActivity != null) {
				// arg1 carries the percentage as a whole number, so a value of 42 shows as "42%".
				downloadActivity.setBtnPercent(String.valueOf(msg.arg1) + "%");
			}
			break;
		case MSG_END_DOWNLOAD:
			if (downloadActivity != null) {
				downloadActivity.setBtnEnabled();
			}
			break;
		case MSG_DOWNLOAD_FAILED:
			if (downloadActivity != null) {
				downloadActivity.setBtnDownloadFailed();
			}
			break;
		case MSG_UPDATE_FILE_SIZE:
			if (downloadActivity != null) {
				downloadActivity.updateFileSize(BTFileUtil.changFileSizeToString(msg.arg1));
				downloadActivity.startDownload();
			}
			break;
		}
		super.handleMessage(msg);
	}
}
