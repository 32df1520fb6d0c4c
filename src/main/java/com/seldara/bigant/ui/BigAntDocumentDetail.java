/*
 * Shows the details of one document passed in the starting intent, and drives a single button that
 * opens it, downloads it or interrupts its download. Download state lives in a bound main service.
 * onCreate binds it, and setDownLoadBtn asks the service, on connect and in onStart, whether a
 * download runs and for which document id. Starting or interrupting is sent as a downLoadDocument
 * broadcast, and progress, completion and errors come back as broadcasts to mReceiver, which is
 * registered only while this document's download is followed. Once mDocPath is set by a
 * size-matching local copy or a finished download, the button opens the file.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTDownloadDoc;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.utilites.BTUtils;

import java.io.File;

public class BigAntDocumentDetail extends BigAntBaseActivity{
	
	private ImageButton		mTitleBackBtn;
	private TextView		mTitleName;
	private ImageView		mDocIcon;
	private TextView		mDocName;
	private TextView		mDocSize;
	private TextView		mDocCreator;
	private TextView		mDocVersion;
	private TextView		mDocCreateTime;
	private TextView		mDocModifyTime;
	Button 					mDownloadBtn;
	/**
	 * Null until onServiceConnected, and null again after disconnect or onDestroy; the click
	 * handler returns early while it is null.
	 */
	BigAntIMainService 		mService;
	BTDocInfo 				mDocumentInfo;
	/**
	 * Non-null and non-empty means a local copy is known, and the click handler then opens it
	 * instead of downloading.
	 */
	String					mDocPath=null;
	/**
	 * Created in onCreate, before initUi sets the click listener that synchronizes on it.
	 */
	Object					mLock = null;
	
	private ServiceConnection mConnection = new ServiceConnection(){
    	@Override 
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService =BigAntIMainService.Stub.asInterface(service);
			try {
				// Runs as soon as the binding arrives, since onStart may already have run while
				// mService was still null.
				setDownLoadBtn();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService =null;
		}};
    	
    /**
     * Tracks mReceiver registration so that unRegisterReceiver can be called from several paths
     * without unregistering twice.
     */
    private boolean isRegistered = false;
	final boolean checkNetworkState()
	{
        return BTUtils.isNetworkAvailable(this);
	}
	
	private void findmViewByID()
	{
		mTitleBackBtn	= (ImageButton)findViewById(R.id.title_backbtn);
		mTitleName		= (TextView)findViewById(R.id.title_name);
		mDocIcon		= (ImageView)findViewById(R.id.dp_img);
		mDocName		= (TextView)findViewById(R.id.doc_name);
		mDocSize		= (TextView)findViewById(R.id.doc_size);
		mDocCreator		= (TextView)findViewById(R.id.doc_creator);
		mDocVersion		= (TextView)findViewById(R.id.doc_version);
		mDocCreateTime	= (TextView)findViewById(R.id.doc_create_time);
		mDocModifyTime	= (TextView)findViewById(R.id.doc_modify_time);
		mDownloadBtn	= (Button)findViewById(R.id.down_load_btn);
	}
	private String getMIMEType(File f) 
	{ 
		String type=""; 
		String fName=f.getName(); 
		// Takes the text after the last dot; a name with no dot yields the whole name, because
		// lastIndexOf gives -1 and the substring then starts at 0.
		String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()); 
		
		if (end.equalsIgnoreCase("m4a")||end.equalsIgnoreCase("mp3")||
				end.equalsIgnoreCase("wav")||end.equalsIgnoreCase("ogg")||
				end.equalsIgnoreCase("amr")){ 
			type = "audio"; 
		} 
		else if(end.equalsIgnoreCase("mp4")||end.equalsIgnoreCase("3gp")){ 
			type = "video"; 
		} 
		else if(end.equalsIgnoreCase("jpg")||end.equalsIgnoreCase("png")||
				end.equalsIgnoreCase("jpeg")||end.equalsIgnoreCase("bmp")||
				end.equalsIgnoreCase("gif")){ 
			type = "image"; 
		} 
		else if(end.equalsIgnoreCase("txt")||end.equalsIgnoreCase("java")||
				end.equalsIgnoreCase("log")||end.equalsIgnoreCase("c")||
				end.equalsIgnoreCase("cpp")||end.equalsIgnoreCase("xml")||
				end.equalsIgnoreCase("ini") ||end.equalsIgnoreCase("bat")){ 
			type = "text";
		} 
		else{ 
			type="*"; 
		}
		type += "/*"; 
		return type; 
	}
	private void initUi()
	{
		mTitleBackBtn.setVisibility(View.VISIBLE);
		// Without document info no listener is set, so the back and download buttons do nothing
		// when tapped.
		if (mDocumentInfo!=null) {	
			mTitleName.setText(mDocumentInfo.getFileName());
			BTFileUtil.setFileIcon128(mDocIcon, mDocumentInfo.getFileName());
			mDocName.setText(mDocumentInfo.getFileName());
			mDocSize.setText(BTFileUtil.changFileSizeToString(mDocumentInfo.getFileSize()));
			mDocCreator.setText(mDocumentInfo.getCreatorName());
			mDocVersion.setText(mDocumentInfo.getVer());
			mDocCreateTime.setText(mDocumentInfo.getCreateDate());
			mDocModifyTime.setText(mDocumentInfo.getModifyDate());
			mTitleBackBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onBackPressed();
				}});
			
			mDownloadBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					synchronized (mLock) {
						// The button is made unclickable first, and each non-exception path below
						// sets it clickable again before it ends.
						mDownloadBtn.setClickable(false);
						if (mDocPath!=null&&!mDocPath.equals("")) {
							openFile(new File(mDocPath));
							mDownloadBtn.setClickable(true);
							return;
						}
						else if (mDocumentInfo.getAce().length() != 0) {
							// bit 4 of the access flags grants download permission
							if ((Integer.valueOf(mDocumentInfo.getAce())&1<<4)==0) {
								Toast toast = Toast.makeText(BigAntDocumentDetail.this, R.string.limitedWarn, Toast.LENGTH_SHORT);
								toast.show();
								mDownloadBtn.setClickable(true);
								return;
							}
						}
						// Until the service is bound, whether a download runs is not known.
						if (mService == null) {
							mDownloadBtn.setClickable(true);
							return;
						}
						try {
							// No download is running, so this click starts one for this document
							// once the network check passes.
							if (!mService.isStartDownload()) {
								if (!checkNetworkState()) {
									Toast toast = Toast.makeText(BigAntDocumentDetail.this, R.string.errorDownLoadDocument, Toast.LENGTH_SHORT);
									toast.show();
									mDownloadBtn.setClickable(true);
									return;
								}
								// Registered before the broadcast is sent, so progress for this
								// document is caught from the start.
								registerReceiver();
								Intent intent = new Intent();
								intent.setAction("downLoadDocument");
								intent.putExtra("BTDocInfo", mDocumentInfo);
								intent.putExtra("isInterrupt", false);
								sendBroadcast(intent);
								mDownloadBtn.setBackgroundResource(R.drawable.btn_selector2);
								mDownloadBtn.setText(R.string.netDownLoadingDocument);
								mDownloadBtn.setClickable(true);
							}
							else {
								// A download is already running; the receiver is dropped whether
								// it belongs to another document or to this one.
								unRegisterReceiver();
								// When the running download belongs to another document, the user
								// is only told its name and no broadcast is sent.
								if (!mService.getDownloadingDocId().equals(mDocumentInfo.getObjID())) {
									String ms = mService.getDownloadingDocName();
									ms+=getResources().getString(R.string.saveDocumentName);
									Toast t = Toast.makeText(BigAntDocumentDetail.this, ms, Toast.LENGTH_SHORT);
									t.show();
									mDownloadBtn.setClickable(true);
								}
								else {
									Intent intent = new Intent();
									intent.setAction("downLoadDocument");
									intent.putExtra("BTDocInfo", mDocumentInfo);
									// The same action is sent with isInterrupt true for the
									// document already downloading, and the button goes back to
									// the download label.
									intent.putExtra("isInterrupt", true);
									sendBroadcast(intent);
									mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
									mDownloadBtn.setText(R.string.netDownLoadDocument);
									mDownloadBtn.setClickable(true);
								}
							}
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
						catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
			}});
		}
	}
	/**
	 * Asks any app handling ACTION_VIEW to show the file URI, using the coarse MIME type from
	 * getMIMEType; NEW_TASK lets the viewer start in its own task.
	 */
	final void openFile(File f)
	{
	    	  Intent intent = new Intent();
	    	  intent.addCategory(Intent.CATEGORY_DEFAULT);
	    	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	  intent.setAction(android.content.Intent.ACTION_VIEW);
	    	  
	    	  String type = getMIMEType(f);
	    	  intent.setDataAndType(Uri.fromFile(f), type);
	    	  startActivity(intent);  
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate            (savedInstanceState);
		setContentView(R.layout.document_detail);
		mLock = new Object();
    	// Binding is asynchronous, so mService stays null until onServiceConnected runs.
    	bindService(new Intent(this, BigAntMainService.class), mConnection, Context.BIND_AUTO_CREATE);
		findmViewByID();
		Intent intent = getIntent();
		mDocumentInfo = (BTDocInfo)intent.getParcelableExtra("BTDocInfo");
		initUi();
	}
	/**
	 * Does nothing while the service is unbound. With no download running, or one for another
	 * document, the label is Open if a size-matching local copy exists and Download otherwise.
	 * Only a running download of this document shows the downloading label and registers the
	 * receiver.
	 */
	final void setDownLoadBtn() throws RemoteException {
   		if (mService!=null) {
   			if (!mService.isStartDownload()) {
				if (isDocExist()) {
					mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
					mDownloadBtn.setText(R.string.open);
				}
				else {
		            mDownloadBtn.setClickable(true);
					mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
					mDownloadBtn.setText(R.string.netDownLoadDocument);
				}
			}
			else {
				if (mService.getDownloadingDocId().equals(mDocumentInfo.getObjID())) {
					mDownloadBtn.setBackgroundResource(R.drawable.btn_selector2);
					mDownloadBtn.setText(R.string.netDownLoadingDocument);
					registerReceiver();
				}
				else {
					if (isDocExist()) {
						mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
						mDownloadBtn.setText(R.string.open);
					}
					else {
						mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
						mDownloadBtn.setText(R.string.netDownLoadDocument);
					}
				}
			}
   		}
	}
	private boolean isDocExist()
	{
		// The local path is the doc folder plus the file name, rewritten by resetFileName with the
		// object id.
		String tmp = BTStaticPath.DOC_FOLDER+mDocumentInfo.getFileName();
		boolean ret = false;
		File localFile = new File(BTDownloadDoc.resetFileName(tmp,mDocumentInfo.getObjID()));
		// A copy counts only when its length equals the recorded size: with size 2048, a 2048-byte
		// file matches but a partial 1000-byte file is treated as absent. A match also stores the
		// absolute path in mDocPath.
		if (localFile.exists()&&localFile.length() ==Integer.valueOf(mDocumentInfo.getFileSize()).intValue()) {
			mDocPath = localFile.getAbsolutePath();
			ret = true;
		}
		return ret;
	}
	final void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ondownloading");
		intentFilter.addAction("onDocDownLoaded");
		intentFilter.addAction("onDownLoadError");
        registerReceiver(mReceiver, intentFilter);
        isRegistered =true;   
	}
	final void unRegisterReceiver() {
		if (isRegistered) {
	        unregisterReceiver(mReceiver);
	        isRegistered = false;		
		}
	}
 	final void updateDLPercent(String mDocObjId, String mPercent) {
 		// Progress for another document's id is ignored, and a null percent leaves the label
 		// unchanged.
 		if (mDocObjId.equalsIgnoreCase(mDocumentInfo.getObjID())) {
 			if (mPercent!=null) {
				String ms = getResources().getString(R.string.netDownLoadingDocument);
				ms += mPercent;
	 			mDownloadBtn.setBackgroundResource(R.drawable.btn_selector2);
	 			mDownloadBtn.setText(ms);
 			}
 		}
 	}
 	/**
 	 * Reached only for error broadcasts flagged isDocErr; it stops listening and restores the
 	 * download label.
 	 */
 	final void onDownloadError() {
 		unRegisterReceiver();
 		mDownloadBtn.setClickable(true);
 		mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
		mDownloadBtn.setText(R.string.netDownLoadDocument);
 	}
 	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The three actions match those added in registerReceiver, and the comparison ignores
        	// case.
        	if (intent.getAction().equalsIgnoreCase("ondownloading")) {
        		String mDocObjID = intent.getStringExtra("DocObjID");
        		String percent = intent.getStringExtra("percent");
        		updateDLPercent(mDocObjID, percent);
			}
			else if (intent.getAction().equalsIgnoreCase("onDocDownLoaded")) {
				String mdocName = intent.getStringExtra("DocName");
				String mdocPath = intent.getStringExtra("DocPath");
				onDocDownloaded(mdocName, mdocPath);
			}
			else if (intent.getAction().equalsIgnoreCase("onDownLoadError")) {
				boolean isDocErr = intent.getBooleanExtra("isDocErr", false);
				if (isDocErr) {
					onDownloadError();
				}
			}
        }
    };
	protected void onResume() {
		super.onResume();
	}
	protected void onStart() {
		super.onStart();
		// Back on screen, the button shows where the download stands and listens again.
		try {
			setDownLoadBtn();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	protected void onStop() {
		// Stops listening while the screen is not visible; onStart listens again.
		unRegisterReceiver();
		super.onStop();
	}
	protected void onDestroy() {
		// The binding made in onCreate is released whether or not the connection arrived.
	    unbindService(mConnection);
		mService = null;
		super.onDestroy();
	}
	protected void onDocDownloaded(String docName,String mpath) {
		// Matching is by file name rather than by object id, unlike progress updates; a match
		// stores the path so the next click opens the file.
		if (docName.equalsIgnoreCase(mDocumentInfo.getFileName())) {
			mDocPath = mpath;
			unRegisterReceiver();
			mDownloadBtn.setBackgroundResource(R.drawable.btn_selector1);
			mDownloadBtn.setText(R.string.open);
			mDownloadBtn.setClickable(true);
		}
	}
}
