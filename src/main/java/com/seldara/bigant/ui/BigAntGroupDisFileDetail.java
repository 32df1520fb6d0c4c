/*
 * Shows the details of one group-shared file passed in as a parcelable extra, and drives its
 * download through broadcasts. The download button's label and action depend on the file's status
 * and on the local copy. Status 1 with a local file of the recorded size means open, a local file
 * of another size means continue, and a missing file means download again. Any other status shows
 * plain download. Starting a download sends a start broadcast carrying the file. mReceiver,
 * registered only between onStart and onStop, then updates the button from downloaded, downloading
 * and failed broadcasts that match this file's ID.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.data.BTGroupDisFile;
import com.seldara.bigant.utilites.BTFileUtil;

import java.io.File;

public class BigAntGroupDisFileDetail extends BigAntBaseActivity {
	private ImageButton mBackButton;
	private ImageButton mFunction;
	private TextView mTitle;
	private ImageView mFileIcon;
	private TextView mFileName;
	private TextView mFileSize;
	private TextView mSender;
	private TextView mSendDate;
	Button mDownloadBtn;
	private Button mDeleteBtn;
	/**
	 * Set from the intent in onCreate; initUI, the click handler and the receiver all read it, so
	 * it must be set before they run.
	 */
	BTGroupDisFile mGroupDisFile;
	
	private void findmViewByID() {
		mBackButton = (ImageButton)findViewById(R.id.b_mainmenu);
		mFunction = (ImageButton)findViewById(R.id.b_refresh);
		mTitle = (TextView)findViewById(R.id.t_showtitle);
		mFileIcon = (ImageView)findViewById(R.id.imageview);
		mFileName = (TextView)findViewById(R.id.txt_filename);
		mFileSize = (TextView)findViewById(R.id.txt_filesize);
		mSender = (TextView)findViewById(R.id.txt_sender);
		mSendDate = (TextView)findViewById(R.id.txt_senddate);
		mDownloadBtn = (Button)findViewById(R.id.btn_download);
		mDeleteBtn = (Button)findViewById(R.id.btn_delete);
	}
	
	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mFunction.setVisibility(View.GONE);
		mTitle.setText(mGroupDisFile.getFileName());
		BTFileUtil.setFileIcon128(mFileIcon, mGroupDisFile.getFileName());
		mFileName.setText(mGroupDisFile.getFileName());
		mFileSize.setText(BTFileUtil.changFileSizeToString(
				mGroupDisFile.getFileSize()));
		mSender.setText(mGroupDisFile.getSenderName());
		mSendDate.setText(mGroupDisFile.getSendDate());
		// The label follows the local copy: with status 1, a file whose length equals the recorded
		// size can be opened and one of any other length is continued. For example, a recorded
		// size of 1024 bytes with 512 bytes on disk shows continue.
		if (mGroupDisFile.getFileStatus() == 1) {
			File file = new File(mGroupDisFile.getFilePath());
			if (file.exists()) {
				if (file.length() == mGroupDisFile.getFileSize())
					mDownloadBtn.setText(R.string.found_open);
				else
					mDownloadBtn.setText(R.string.found_continuedown);
			} else {
				mDownloadBtn.setText(R.string.found_redown);
			}
		} else {
			mDownloadBtn.setText(R.string.found_download);
			mDownloadBtn.setBackgroundResource(R.drawable.download);
		}
	}
	
	/**
	 * Called from onStart; onStop undoes it.
	 */
	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// These four actions are the only ones mReceiver is registered for.
		intentFilter.addAction("bigant_groupdis_file_downloaded");
		intentFilter.addAction("bigant_connect_fileserver_failed");
		intentFilter.addAction("bigant_groupdis_file_downloadfailed");
		intentFilter.addAction("bigant_groupdis_file_downloading");
		this.registerReceiver(mReceiver, intentFilter);
	}
	
	private void unregistReceiver() {
		this.unregisterReceiver(mReceiver);
	}
	
	private void setListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BigAntGroupDisFileDetail.this.onBackPressed();
			}
			
		});
		
		mDownloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same checks as initUI, so the click matches the label shown.
				if (mGroupDisFile.getFileStatus() == 1) {
					File file = new File(mGroupDisFile.getFilePath());
					if (file.exists()) {
						if (file.length() == mGroupDisFile.getFileSize()) {
							BTFileUtil.openFile(file, BigAntGroupDisFileDetail.this);
						} else {
							Intent intent = new Intent("bigant_start_download_groupdis_file");
							intent.putExtra("groupdisFile", mGroupDisFile);
							sendBroadcast(intent);
							// Disabled while the download runs; the downloaded and failed
							// broadcasts turn it back on.
							mDownloadBtn.setEnabled(false);
							mDownloadBtn.setText(R.string.found_downloading);
							mDownloadBtn.setBackgroundResource(R.drawable.download);
						}
					} else {
						Intent intent = new Intent("bigant_start_download_groupdis_file");
						intent.putExtra("groupdisFile", mGroupDisFile);
						sendBroadcast(intent);
						mDownloadBtn.setEnabled(false);
						mDownloadBtn.setText(R.string.found_downloading);
						mDownloadBtn.setBackgroundResource(R.drawable.download);
					}
				} else {
					String filePath = mGroupDisFile.getFilePath();
					File file = new File(filePath);
					
					// With no file at the path, the file manager opens in pick mode under request
					// code SEND_NOMAL_FILE.
					if (!file.exists()) {
						Intent intent = new Intent(BigAntGroupDisFileDetail.this, BigAntFileManager.class);
						intent.setAction(BigAntFileManager.ACTION_GET_FILE_PATH);
						BigAntGroupDisFileDetail.this.startActivityForResult(intent, BigAntGroupDisSharing.SEND_NOMAL_FILE);
					}
				}
			}
		});
		
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	
	/**
	 * Each per-file broadcast is matched against this file's ID ignoring case, so progress for
	 * other files is ignored; a fileserver connect failure is shown whatever the file.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("bigant_groupdis_file_downloaded")) {
				String fileGuid = intent.getStringExtra("fileGuid");
				if (fileGuid.equalsIgnoreCase(mGroupDisFile.getFileID())) {
					mDownloadBtn.setText(R.string.found_open);
					mDownloadBtn.setEnabled(true);
					mDownloadBtn.setBackgroundResource(R.drawable.ophen);
				}
			} else if (action.equalsIgnoreCase("bigant_groupdis_file_downloadfailed")) {
				String fileGuid = intent.getStringExtra("fileGuid");
				if (fileGuid.equalsIgnoreCase(mGroupDisFile.getFileID())) {
					String fileInfo = mGroupDisFile.getFileName() + " " + getResources().getString(R.string.file_download_error);
					Toast.makeText(BigAntGroupDisFileDetail.this, fileInfo, Toast.LENGTH_SHORT).show();
					mDownloadBtn.setEnabled(true);
					// The button is left enabled with the error text so the user can tap again.
					mDownloadBtn.setText(getResources().getString(R.string.file_download_error));
					mDownloadBtn.setBackgroundResource(R.drawable.ophen);
				}
			} else if (action.equalsIgnoreCase("bigant_groupdis_file_downloading")) {
				String fileGuid = intent.getStringExtra("fileGuid");
				if (fileGuid.equalsIgnoreCase(mGroupDisFile.getFileID())) {
					// Percent defaults to 0 when missing; a value of 40 shows the downloading text
					// followed by 40%.
					int percent = intent.getIntExtra("percent", 0);
					mDownloadBtn.setEnabled(false);
					mDownloadBtn.setText(getResources().getString(R.string.found_downloading) + percent + "%");
					mDownloadBtn.setBackgroundResource(R.drawable.download);
				}
			} else if (action.equalsIgnoreCase("bigant_connect_fileserver_failed")) {
				Toast.makeText(BigAntGroupDisFileDetail.this, R.string.found_can_not_connect, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BigAntGroupDisSharing.SEND_NOMAL_FILE && resultCode == RESULT_OK) {
			int nSendType = BigAntGroupDisSharing.SEND_NOMAL_FILE;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_file_detail);
		
		Intent intent = getIntent();
		// The caller must supply this extra under key groupDisFile, since initUI dereferences it
		// at once.
		mGroupDisFile = intent.getParcelableExtra("groupDisFile");
		
		findmViewByID();
		initUI();
		setListener();
	}

	@Override
	protected void onStop() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so this depends on the registration made in onStart.
		unregistReceiver();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
