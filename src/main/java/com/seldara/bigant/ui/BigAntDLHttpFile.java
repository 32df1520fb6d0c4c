/*
 * Shows one file reachable by URL, lets the user download it, and then lets them open it. onCreate
 * reads the file name, id and URL from the starting intent. It passes them, with a handler built
 * on this activity, to the downloader. The button opens the file when the downloader reports that
 * it exists, and starts a download otherwise. The public setBtn and updateFileSize methods change
 * only the button and the size label, so code holding this activity can show progress, failure and
 * size.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldara.bigant.ui.handler.BTHttpFileDLHandler;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTHttpFileDL;

import java.io.File;

public class BigAntDLHttpFile extends BigAntBaseActivity{
	private ImageButton mTitleBack;
	private TextView	mTitleName;
	private ImageView	mFileIcon;
	private TextView	mFileNameView;
	private Button 		mHandleFile;
	private TextView    mFileSizeView;
	private String		mUrl;
	private String 		mFileName;
	private String 		mFileID;
	/**
	 * Created in onCreate; every later check of file presence and download state goes through it.
	 */
	BTHttpFileDL 			mDownload;
	private BTHttpFileDLHandler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_download);
		findmViewById();
		Intent intent 	= getIntent();
		mFileName		= intent.getStringExtra("filename");
		mFileID			= intent.getStringExtra("fileid");
		mUrl			= intent.getStringExtra("url");
		// The handler must exist before the downloader, which receives it at construction.
		mHandler 		= new BTHttpFileDLHandler(this);
		mDownload		= new BTHttpFileDL(mUrl,mFileName,mFileID,mHandler);
		initUI();
	}
	private void findmViewById() {
		mTitleBack		= (ImageButton) findViewById(R.id.title_backbtn);
		mTitleName 		= (TextView)	findViewById(R.id.title_name);
		mFileIcon		= (ImageView)	findViewById(R.id.fileIcon);
		mFileNameView	= (TextView)	findViewById(R.id.fileName);
		mFileSizeView	= (TextView)	findViewById(R.id.fileSize);
		mHandleFile 	= (Button)		findViewById(R.id.fileHandle);
	}
	private void initUI()
	{
		mTitleName.setText(mFileName);
		mFileIcon.setImageResource(BTFileUtil.getFileIcon256Res(mFileName));
		mFileNameView.setText(mFileName);
		// The label is chosen once here, but the click handler checks again, so a file that
		// appears later still opens.
		if (mDownload.isFileExist()) {
			mHandleFile.setText(R.string.open);
		}else {
			mHandleFile.setText(R.string.netDownLoadDocument);
		}
		mHandleFile.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// open the file when it is already there, otherwise download it
				if (mDownload.isFileExist()) {
					File file = new File(mDownload.getFilePath());
					BTFileUtil.openFile(file, BigAntDLHttpFile.this);
				}else {
					mDownload.startDownload();
				}
			}});
		mTitleBack.setVisibility(View.VISIBLE);
		mTitleBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				BigAntDLHttpFile.this.onBackPressed();
			}
		});
	}
	
	public void setBtnEnabled()
	{
		mHandleFile.setClickable(true);
		mHandleFile.setText(R.string.cancel);
		mHandleFile.setBackgroundResource(R.drawable.btn_selector1);
	}
	public void setBtnDisabled()
	{
		mHandleFile.setClickable(false);
		mHandleFile.setBackgroundResource(R.drawable.btn_selector2);
		mHandleFile.setText(getString(R.string.netDownLoadingDocument)); 
	}
	public void setBtnDownloadFailed()
	{
		mHandleFile.setClickable(true);
		mHandleFile.setText(R.string.file_download_error);
		mHandleFile.setBackgroundResource(R.drawable.btn_selector1);
	}
	/**
	 * The text is appended exactly as given, so a caller passing "45%" gets the downloading label
	 * followed directly by 45%.
	 */
	public void setBtnPercent(String percent)
	{
		String text =  getString(R.string.netDownLoadingDocument)+percent;
		mHandleFile.setText(text);
	}
	@Override
	public void onBackPressed() {
		// Leaving is immediate when the file is present or nothing is downloading; only a running
		// download brings up the confirm dialog.
		if (mDownload.isFileExist()) {
			super.onBackPressed();
		}else if (!mDownload.isDownloading()) {
			super.onBackPressed();
		}else{
			final BigantCustomDialog dialog = new BigantCustomDialog(this,true);
			dialog.getTitle().setText(mFileName);
			dialog.getContent().setText(getString(R.string.downloadCancelPrompt));
			dialog.getOkBtn().setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.cancelDialog();
					// OK calls exit on the downloader and then closes the screen, while Cancel
					// only dismisses the dialog and keeps the download going.
					mDownload.exit();
					BigAntDLHttpFile.this.finish();
				}});
			dialog.getCancelBtn().setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.cancelDialog();
				}});
			dialog.showDialog();
		}
	}
	public void updateFileSize(String size)
	{
		mFileSizeView.setText(size);
	}
	/**
	 * The null check makes a call made before onCreate has built the downloader do nothing.
	 */
	public void startDownload()
	{
		if (mDownload != null) {
			mDownload.startDownload();
		}
	}
}
