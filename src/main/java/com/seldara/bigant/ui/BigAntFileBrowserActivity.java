/*
 * Runs the file manager in path-picking mode; when fileType matches SEND_VIDEO_FILE it also opens
 * the video recorder and hands that recording back to its own caller.
 */
package com.seldara.bigant.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 聊天中选择要发送的文件：文件管理器的选择模式；短视频（fileType 104）交给录像界面，录好的视频原样返回
 */
public class BigAntFileBrowserActivity extends BigAntFileManager {
	public static final String ROOT_PATH = "Path";
	private static final int SEND_VIDEO_FILE = BigAntChatActivity.SEND_VIDEO_FILE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().setAction(ACTION_GET_FILE_PATH);
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("fileType", 0) == SEND_VIDEO_FILE) {
			startActivityForResult(new Intent(this, BigantRecorderVideoActivity.class), SEND_VIDEO_FILE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the recorder's reply closes this screen, forwarded with its result code and data
		// unchanged.
		if (requestCode == SEND_VIDEO_FILE) {
			setResult(resultCode, data);
			finish();
		}
	}
}
