/*
 * Shows one notice in full. Once the bound main service connects, it fetches the notice whose ID
 * arrives in the NOTICE_DETAIL extra and decodes its body. It then fills the title, text, sender
 * and time views and lists the notice's attachments as tappable rows. Building the screen has to
 * wait for the service, so initUI is tried from both the connection callback and onResume, and a
 * flag limits it to one complete run. Tapping an attachment row passes that attachment's ID to the
 * file-handling screen.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldara.bigant.btf.BigAntBTFManager;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTTextUtil;

import java.util.List;

public class BigAntNoticeDetail extends BigAntBaseActivity {
	BigAntIMainService mService;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			initUI();

		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private TextView mNoticeTitleName;
	private ImageButton mNoticeBackBtn;

	private TextView mNoticeContent;

	private TextView mNoticeSender;
	private TextView mNoticeTime;
	private LinearLayout mNoticeAttachment;
	private boolean isUiInited = false;
	private BTNoticeItemInfo mNotice;

	/**
	 * Adds one row per attachment of the current notice to the attachment container, so mNotice
	 * must already be loaded. A service error propagates to the caller, and an empty list adds
	 * nothing.
	 */
	private void displayAttachs() throws RemoteException {

		List<BTAttachmentInfo> infos = mService.getFileInfosByMsgID(mNotice
				.getNoticeID());
		if (infos.size() != 0) {

			for (final BTAttachmentInfo info : infos) {
				TextView attachText = new TextView(this);
				attachText.setBackgroundResource(R.drawable.listitem_bg);
				
				float density = getDensity();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				attachText.setLayoutParams(params);
				// Vertical padding is 10 density-independent pixels converted to pixels; for
				// example, density 2.0 gives 20 px above and below.
				attachText.setPadding(0,(int)(density * 10), 0, (int)(density * 10));
				attachText.setGravity(Gravity.CENTER_VERTICAL);
				attachText.setSingleLine(true);

				attachText.setText("  " + info.getName());
				attachText.setTextSize(16);
				Drawable icon ;
				// Type 1 gets an icon chosen from the file name; every other type gets the web
				// file icon.
				if(info.getType() == 1){
					 icon = getResources().getDrawable(
							BTFileUtil.getFileIcon64Res(info.getName()));
				}else{
					 icon = getResources().getDrawable(R.drawable.webfileicon);
				}
				// setCompoundDrawables draws with the bounds already set on the drawable, so they
				// are set here to its minimum size first.
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				attachText.setCompoundDrawables(icon, null, null, null);
				attachText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(BigAntNoticeDetail.this,
								BigAntHandleFile.class);

						intent.putExtra("FileInfo", info.getID());
						startActivity(intent);
					}
				});
				mNoticeAttachment.addView(attachText);
			}
		}
	}

	private float getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	/**
	 * Returns early until the service is bound and also after the first full run, so the views are
	 * filled once even though two callbacks call this.
	 */
	final void initUI() {
		if (mService == null || isUiInited) {
			return;
		}
			
		mNoticeBackBtn = (ImageButton) findViewById(R.id.IV_Back);
		mNoticeTitleName = (TextView) findViewById(R.id.IV_Title_Name);
		mNoticeContent = (TextView) findViewById(R.id.NoticeText);
		mNoticeSender = (TextView) findViewById(R.id.NoticeSender);
		mNoticeTime = (TextView) findViewById(R.id.NoticeTime);
		mNoticeAttachment = (LinearLayout) findViewById(R.id.NoticeAttachment);

		mNoticeBackBtn.setVisibility(View.VISIBLE);
		mNoticeBackBtn.setImageResource(R.drawable.btn_back);
		mNoticeBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		String noticeID = intent.getStringExtra("NOTICE_DETAIL");
		try {
			mNotice = mService.getNoticeByID(noticeID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		String contentStr = mNotice.getAllContent();
		// Bodies starting with <BTF> go through the BTF parser, and bodies starting with an RTF
		// header ({\rtf) go through the text extractor. Anything else, including null, is shown as
		// stored.
		if ((contentStr != null) && mNotice.getAllContent().startsWith("<BTF>")) {
			BigAntBTFManager btf = new BigAntBTFManager(mNotice.getAllContent());
			contentStr = btf.getNoticeContent();
		}else if(contentStr != null && contentStr.startsWith("{\\rtf")){
			contentStr = BTTextUtil.extrat(contentStr);
		}
		// Marks only the local notice object as read; the list screen reports the read state to
		// the service itself before opening this one.
		mNotice.setNoticeReaded(true);
		mNoticeTitleName.setText(mNotice.getNoticeTitle());
		mNoticeContent.setText(contentStr);
		mNoticeSender.setText(mNotice.getCreatorName());
		mNoticeTime.setText(mNotice.getNoticeTime());
		try {
			displayAttachs();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		isUiInited = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);

		// Binding is asynchronous, so the UI is built from onServiceConnected rather than here.
		bindService(new Intent(this, BigAntMainService.class), mConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Does nothing until the service has connected; after that, it fills the screen only if
		// that has not happened yet.
		initUI();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
