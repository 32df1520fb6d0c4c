/*
 * Shows the details of one chat attachment and lets the user download it, open it, or forward its
 * message to a contact or group. onCreate reads the attachment ID and optional message from the
 * intent and binds the main service. Once the binder arrives (or later, on resume), initUI fetches
 * the attachment over it and wires the buttons, and registerBroadcast listens for download
 * progress, completion, error and disconnect events. Flags make both calls idempotent. The handle
 * button and the receiver share mAttach's status to decide between downloading and opening.
 */
package com.seldara.bigant.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTUtils;

import java.io.File;

public class BigAntHandleFile extends BigAntBaseActivity {
	public final String TAG = "BigAntHandleFile";
	private TextView mAttachName;
	private TextView mAttachSize;
	private ImageView mFileIcon;
	private TextView mAttachPath;
	private TextView mTileText;
	private ImageButton mBackBtn;
	private ImageButton mForwardBtn;
	Button mHandleBtn;
	private boolean mIsUiInited = false;
	String mAttachID = "";
	/**
	 * Status codes compared against BTAttachmentInfo.getStatus(); a status of 2 matches no branch
	 * here, so the button keeps its layout text and a click does nothing.
	 */
	public static final int FILE_STATUS_UNDOWNLOADED = 0;
	public static final int FILE_STATUS_DOWNLOADING = 1;
	public static final int FILE_STATUS_DOWNLOADED = 3;
	BigAntIMainService mService;
	BTAttachmentInfo mAttach;
	BTMessage mMsg;
	private boolean mIsRegisted;
	private String mSelfLoginName;
	/**
	 * onResume can run before the binder arrives; its initUI call then only sets button
	 * visibility, so the attachment lookup and listener wiring happen here once mService is set.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			mService = BigAntIMainService.Stub.asInterface(arg1);
			initUI();
			registerBroadcast();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};

	private boolean checkNetworkState() {
		return BTUtils.isNetworkAvailable(this);
	}

	private void findMyViewByID() {
		mFileIcon = (ImageView) findViewById(R.id.file_icon);
		mAttachName = (TextView) findViewById(R.id.attach_name);
		mAttachSize = (TextView) findViewById(R.id.attach_size);
		mAttachPath = (TextView) findViewById(R.id.attach_path);
		mTileText = (TextView) findViewById(R.id.chat_title);
		mBackBtn = (ImageButton) findViewById(R.id.chat_btn_back);
		mForwardBtn = (ImageButton) findViewById(R.id.chat_btn_next);
		mHandleBtn = (Button) findViewById(R.id.attachment_action);
	}

	/**
	 * Every occurrence of the external storage root is shortened, e.g. with root
	 * "/storage/emulated/0", "/storage/emulated/0/x.doc" becomes "/sdcard/x.doc".
	 */
	private String formatPath(String path) {
		return path.replace(Environment.getExternalStorageDirectory()
				.toString(), "/sdcard");
	}

	final void initUI() {
		mBackBtn.setVisibility(View.VISIBLE);
		// Forwarding needs the message passed in the "message" extra, so the button is hidden
		// without it.
		if (mMsg == null) {
			mForwardBtn.setVisibility(View.GONE);
		} else {
			mForwardBtn.setVisibility(View.VISIBLE);
		}
		mForwardBtn.setBackgroundResource(R.drawable.btn_chat_forward);
		mTileText.setText(R.string.label_attach_handle);
		// The visibility code above runs on every resume, but the lookup below runs once:
		// mIsUiInited stays true afterwards, even if the lookup threw, so a later resume never
		// refreshes mAttach.
		if (mService != null && !mIsUiInited) {
			try {
				mAttach = mService.getFileInfoByAttachID(mAttachID);
				mSelfLoginName = mService.getSelfLoginName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (mAttach != null) {
				// type 1: a single file
				if (mAttach.getType() == 1) {
					BTFileUtil.setFileIcon128(mFileIcon, mAttach.getName());
				} else {
					mFileIcon.setImageResource(R.drawable.pathpic);
				}
				mAttachName.setText(mAttach.getName());
				mAttachSize.setText(BTFileUtil.changFileSizeToString(mAttach
						.getSize()));
				mAttachPath.setText(formatPath(mAttach.getPath()));
				if (mAttach.getStatus() == FILE_STATUS_UNDOWNLOADED
						|| mAttach.getStatus() == FILE_STATUS_DOWNLOADING) {
					mHandleBtn.setText(R.string.attach_operate_download);
				} else if (mAttach.getStatus() == FILE_STATUS_DOWNLOADED) {
					mHandleBtn.setText(R.string.attach_operate_open_file);
				}
			}
			// Listeners are wired even when mAttach is null; the handle button's click reads
			// mAttach without a null check.
			setmListeners();
			mIsUiInited = true;
		}
	}

	final void registerBroadcast() {
		// Registration waits for the service because the receiver's handlers call mService.
		if (!mIsRegisted && mService != null) {
			IntentFilter m_filter = new IntentFilter();
			m_filter.addAction("onDownLoadBlock");
			m_filter.addAction("onDownLoadDone");
			m_filter.addAction("onDownLoadError");
			m_filter.addAction("bigant_time_disconnect");
			registerReceiver(mReceiver, m_filter);
			mIsRegisted = true;
		}
	}

	final void setmListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		mHandleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Status is read at click time because doDownload and progress broadcasts change
				// it after initUI.
				if (mAttach.getStatus() == FILE_STATUS_DOWNLOADED) {
					doOpenAttachment();
				} else if (mAttach.getStatus() == FILE_STATUS_UNDOWNLOADED||
						mAttach.getStatus() == FILE_STATUS_DOWNLOADING) {
					doDownload();
				}
			}
		});
		mForwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single-attachment message goes straight to the contact picker; otherwise the
				// user confirms first. Request code 105 is matched in onActivityResult.
				if (mMsg.getAttachmentCount() == 1) {
					Intent newintent = new Intent(BigAntHandleFile.this,
							BigAntSelectContact.class);
					newintent.putExtra("transMsg", mMsg);
					newintent.putExtra("isMulti", 3);
					startActivityForResult(newintent, 105);
				} else
				{
					showConfirmDialog();
				}
			}
		});
	}
	/**
	 * The OK button starts the same picker request as the direct path, then closes the dialog.
	 */
	final void showConfirmDialog(){
		final BigantCustomDialog dialog = new BigantCustomDialog(this, false);
		dialog.getTitle().setText(R.string.dialog_title_confirm_trans);
		dialog.getContent().setText(R.string.dialog_content_confirm_trans);
		dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent newintent = new Intent(BigAntHandleFile.this,
						BigAntSelectContact.class);
				newintent.putExtra("transMsg", mMsg);
				newintent.putExtra("isMulti", 3);
				startActivityForResult(newintent, 105);
				dialog.cancelDialog();
			}
		});
		dialog.showDialog();
	}

	private void unregisterBroadcast() {
		if (mIsRegisted) {
			unregisterReceiver(mReceiver);
			mIsRegisted = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initUI();
		registerBroadcast();
	}

	@Override
	protected void onStop() {
		// Paired with registration in onResume; broadcasts sent while stopped are missed and are
		// not replayed when the activity returns.
		unregisterBroadcast();
		super.onStop();
	}

	/**
	 * Does nothing without the service, and only shows a toast when offline. Status is set to
	 * downloading before the remote call and reset to undownloaded if the service refuses or
	 * throws; in those cases the button is left unchanged.
	 */
	protected void doDownload() {
		if (mService != null) {
			if(!checkNetworkState())
			{
				Toast.makeText(this, R.string.network_unavailable,
						Toast.LENGTH_SHORT).show();
			}
			else {
				try {
					mAttach.setStatus(FILE_STATUS_DOWNLOADING);
					if (!mService.doFileDownLoad(mAttach)) {
						mAttach.setStatus(FILE_STATUS_UNDOWNLOADED);
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					mAttach.setStatus(FILE_STATUS_UNDOWNLOADED);
					return;
				}
				// After a successful start the button stays grey and disabled until a done, error
				// or disconnect broadcast re-enables it.
				mHandleBtn.setText(R.string.attach_operating_download);
				mHandleBtn.setBackgroundResource(R.drawable.button_operate_gray_bg);
				mHandleBtn.setClickable(false);
			}
		}
	}

	protected void doOpenAttachment() {
		// type 2: a folder, type 1: a single file
		if (mAttach.getType() == 2) {
			Intent itP = new Intent(this, BigAntFileManager.class);
			itP.setAction("action_open_file_path");
			itP.putExtra("Path", mAttach.getPath());
			startActivity(itP);
		} else if (mAttach.getType() == 1) {
			BTFileUtil.openFile(new File(mAttach.getPath()), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the message and a receiver that is either a group (talk type 11,
		// keyed by its talk ID) or otherwise treated as a BTUserItem. FLAG_ACTIVITY_CLEAR_TOP
		// reuses an existing chat activity in the task and closes the activities above it.
		if (requestCode == 105 && resultCode == RESULT_OK)
		{
			BTMessage msgT = data.getParcelableExtra("transMsg");
			Parcelable reciever = data.getParcelableExtra("reciever");
			if (reciever instanceof BTGroupDisInfo)
			{
				BTGroupDisInfo disInfo = (BTGroupDisInfo)reciever;
				Intent intent = new Intent(this,BigAntChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TalkType", 11);
				intent.putExtra("LOGIN_NAME", disInfo.getTalkID());
				intent.putExtra("transMsg", msgT);
				startActivity(intent);
			}else {
				BTUserItem user = (BTUserItem)reciever;
				// Login names are compared case-insensitively; forwarding to oneself shows a toast
				// instead of opening a chat.
				if (user.getLoginName().equalsIgnoreCase(mSelfLoginName)){
					Toast.makeText(BigAntHandleFile.this, "不能发给自己!", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this,BigAntChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("LOGIN_NAME", user.getLoginName());
					intent.putExtra("transMsg", msgT);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigant_handle_file_activity);
		// "FileInfo" carries the attachment ID string used in every service lookup and broadcast
		// match.
		mAttachID = this.getIntent().getStringExtra("FileInfo");
		mMsg = getIntent().getParcelableExtra("message");
		// The connection callback is delivered on the main thread after onCreate returns, so the
		// views found below are ready before initUI uses them.
		bindService(new Intent(this, BigAntMainService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		findMyViewByID();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The binding made in onCreate is released whether or not the connection arrived.
		unbindService(mConnection);
		mService = null;
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is tested independently and case-insensitively.
			if (intent.getAction().equalsIgnoreCase("onDownLoadBlock")) {
				long size = intent.getLongExtra("downloadedsize", 0);
				String id = intent.getStringExtra("AttachID");
				onDownLoadblock(id, size);
			}
			if (intent.getAction().equalsIgnoreCase("onDownLoadDone")) {
				String id = intent.getStringExtra("AttachID");
				onDownLoadDone(id);
			}
			if (intent.getAction().equalsIgnoreCase("onDownLoadError")) {
				// Only errors without the isDocErr flag are handled here. They carry the ID under
				// "AttachGuid" and compare it case-sensitively with mAttach's own ID.
				boolean isDocError = intent.getBooleanExtra("isDocErr", false);
				if (!isDocError) {
					String id = intent.getStringExtra("AttachGuid");
					if (mAttach.getID().equals(id)) {
						mHandleBtn
								.setText(R.string.attach_operate_try_download);
						mHandleBtn
								.setBackgroundResource(R.drawable.button_operate_gray_bg);
						// The button becomes clickable with retry text but keeps the grey
						// background, and status is not reset, so the next click still routes to
						// doDownload.
						mHandleBtn.setClickable(true);
						Toast.makeText(context, R.string.attachment_operate_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			if (intent.getAction().equalsIgnoreCase(
					"bigant_time_disconnect")) {
				Toast.makeText(BigAntHandleFile.this,
						R.string.time_disconnect_wifi, Toast.LENGTH_SHORT)
						.show();
				try {
					// On disconnect the attachment is re-fetched, the button reset to its download
					// look and the listeners re-wired.
					mAttach = mService.getFileInfoByAttachID(mAttachID);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mHandleBtn.setClickable(true);
				mHandleBtn.setText(R.string.attach_operate_download);
				mHandleBtn.setBackgroundResource(R.drawable.button_download_bg);
				setmListeners();
			}
		}
	};

	protected void onDownLoadDone(String id) {
		// A re-fetch here picks up the final path and status, so the next click on the handle
		// button opens the file.
		if (id.equalsIgnoreCase(mAttachID)) {
			try {
				mAttach = mService.getFileInfoByAttachID(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mAttachPath.setText(formatPath(mAttach.getPath()));
			mHandleBtn.setText(R.string.attach_operate_open);
			mHandleBtn.setClickable(true);
			mHandleBtn.setBackgroundResource(R.drawable.button_download_bg);
		}
	}

	protected void onDownLoadblock(String id, long downloadedsize) {
		// Progress broadcasts are ignored until initUI has loaded mAttach, and those for other
		// attachments are ignored too.
		if (mService != null && mIsUiInited && id.equalsIgnoreCase(mAttachID)) {
			mAttach.setStatus(FILE_STATUS_DOWNLOADING);
			// Example: 512 of 2048 bytes gives 0.25, so "25%" is appended to the downloading
			// label. The cast truncates, so 0.999 shows 99%. A size of 0 yields Infinity or NaN,
			// which cast to Integer.MAX_VALUE or 0.
			double result = downloadedsize * 1.0 / mAttach.getSize();
			int resultT = (int) (result * 100);
			String str = "" + resultT + "%";
			mHandleBtn.setClickable(false);
			mHandleBtn
					.setBackgroundResource(R.drawable.button_operate_gray_bg);
			mHandleBtn.setText(getResources().getString(
					R.string.attach_operating_download)
					+ str);
		}
	}
}
