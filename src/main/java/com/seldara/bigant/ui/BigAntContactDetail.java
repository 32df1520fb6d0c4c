/*
 * Shows one contact's profile, fetched through a bound main service, and lets the user chat, open
 * message history, text the contact's numbers, start a group discussion or toggle the contact in
 * the favourites groups. onCreate binds the service and registers a receiver. When the connection
 * arrives, initData loads the user, the self login name and favourite membership, and initUI
 * paints the views from those fields. Favourite changes go through mHandler: clicks and the group
 * dialog post message 0 with a 500 ms delay, and the handler calls the service and flips
 * isInFavourite. OpenTaklBroadcastReceiver reads the package-private fields to reload the user and
 * repaint.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.BTUserItemInformation;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTUserPhoto;
import com.seldara.bigant.utilites.BTUtils;
import com.seldara.bigant.widget.BTSelectGroupDialog;

import java.util.List;

public class BigAntContactDetail extends BigAntBaseActivity implements View.OnClickListener {
	/**
	 * True when the contact was found in a favourites group's child list; mHandler flips it after
	 * each add or remove it performs.
	 */
	boolean isInFavourite = false;
	/**
	 * Package-private, like mService and mUserLoginName, so OpenTaklBroadcastReceiver can replace
	 * the user item and call initUI.
	 */
	BTUserItem mUserItem;
	private BTUserItemInformation mUserInfo;
	private ImageButton mContactDetailBackBtn;
	ImageButton mContactDetailFavouriteBtn;

	private TextView mContactDetailTitleName;
	private ImageView mContactDetailPhoto;
	private TextView mContactDetailName;
	private TextView mContactDetailSignature;
	private TextView mContactDetailDuty;
	private TextView mContactDetailDepartment;
	private TextView mContactDetailTelephone;
	private TextView mContactDetailCellphone;
	private TextView mContactDetailEmail;
	private ImageButton mSendSMSBtn1, mSendSMSBtn2;
	/**
	 * Login name from the LOGIN_NAME extra; it keys the service lookup, the query text, the chat
	 * and history screens and the receiver's status match.
	 */
	String mUserLoginName = "";
	/**
	 * Taken from the NAME extra; when that is null or empty, initData falls back to the user
	 * item's name.
	 */
	private String mUserName;
	private LinearLayout mCreateGroupdis, mSendSMSView1, mSendSMSView2;
	BTSelectGroupDialog dialog;
	private Button mContactDetailSendMsgBtn;
	private Button mMsgHistoryBtn;
	private String mSelfLoginName;
	private OpenTaklBroadcastReceiver receiver;
	/**
	 * Set once the receiver is registered, so onDestroy unregisters only a receiver that was
	 * registered.
	 */
	private boolean isReg = false;
	
	/**
	 * Connection callbacks arrive on the main thread after onCreate returns, so the intent extras
	 * are already read when initData runs.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			// initData must come before initUI, because initUI reads mUserItem, mSelfLoginName,
			// mUserName and isInFavourite, which initData fills.
			initData();
			initUI();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the service cleared, initUI and the handler skip their work until a new
			// connection arrives.
			mService = null;
		}
	};

	private void findViewByID() {
		mContactDetailBackBtn = (ImageButton) findViewById(R.id.contact_detail_top_back_btn);
		mContactDetailTitleName = (TextView) findViewById(R.id.contact_detail_top_name_textview);
		mContactDetailFavouriteBtn = (ImageButton) findViewById(R.id.contact_detail_top_favourite_imagebtn);
		mContactDetailPhoto = (ImageView) findViewById(R.id.contact_me_img);
		mContactDetailName = (TextView) findViewById(R.id.contact_me_name);
		mContactDetailSignature = (TextView) findViewById(R.id.contact_mine_singature);
		mContactDetailDuty = (TextView) findViewById(R.id.contact_detail_duty);
		mContactDetailDepartment = (TextView) findViewById(R.id.contact_detail_department);
		mContactDetailTelephone = (TextView) findViewById(R.id.contact_detail_tel);
		mContactDetailCellphone = (TextView) findViewById(R.id.mobilenumber);
		mContactDetailEmail = (TextView) findViewById(R.id.contact_detail_email);
		mSendSMSBtn1 = (ImageButton) findViewById(R.id.contact_detail_sms_imagebtn1);
		mSendSMSBtn2 = (ImageButton) findViewById(R.id.contact_detail_sms_imagebtn2);
		mSendSMSView1 = (LinearLayout) findViewById(R.id.contact_sms1);
		mSendSMSView2 = (LinearLayout) findViewById(R.id.contact_sms2);
		mCreateGroupdis = (LinearLayout) findViewById(R.id.contact_create_groupdis);
		mContactDetailSendMsgBtn = (Button) this.findViewById(R.id.contact_detail_chat_btn);
		mMsgHistoryBtn = (Button) this.findViewById(R.id.contact_detail_msg_history_btn);
	}

	/**
	 * Null until the service connects and again after it disconnects; initUI and mHandler check it
	 * before use.
	 */
	BigAntIMainService mService;
	/**
	 * Target group for adding the contact: the dialog's selection if one was made, otherwise what
	 * initData left, which is the last group of the favourites list.
	 */
	BTGroupInfo mGroup;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mService != null) {
				try {
					if (!isInFavourite) {
						mService.addUserToFavourite(mUserItem, mGroup);
						Toast.makeText(getBaseContext(), R.string.toast_add_favourite, Toast.LENGTH_SHORT).show();
					}else {
						if (msg.what == 0) {
							// Removal walks all favourites groups, not just mGroup, so the contact
							// leaves whichever group holds it.
							List<BTGroupInfo> rootGroupList = mService.getRootGroupListByIndex(1);
							BTGroupInfo group;
							for (int i = 0; i < rootGroupList.size(); i++) {
								group = (BTGroupInfo) rootGroupList.get(i);
							    mService.removeUserFromFavourite(mUserItem, group);
							}
							Toast.makeText(getBaseContext(), R.string.toast_remove_favourite, Toast.LENGTH_SHORT).show();
						}
					}
					
					isInFavourite = !isInFavourite;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 初始化联系人详情页面所需的数据
	 */
	final void initData() {
		// Fills the fields that initUI reads; only does work once mService is set.
		try {
			if (mService != null) {
				mSelfLoginName = mService.getSelfLoginName();
				mUserItem = mService.getUserByLoginName(mUserLoginName);
				
				String loginName = mUserLoginName;
				// Filters on the part of the name before '@', with single quotes doubled. For
				// example, "user1@host" gives hs_User.Col_LoginName = 'user1', and a'b gives
				// 'a''b'.
				String sql = "hs_User.Col_LoginName = " + "'" + (loginName.contains("@") ? loginName.substring(0, loginName.indexOf("@")) : loginName).replace("'", "''") + "'";
				mService.sendSHUCmd(sql);
				
				if(mUserName == null || mUserName.equals("")){
					if(mUserItem != null){
						mUserName = mUserItem.getName();
					}
				}
				
				List<BTGroupInfo> mFavouriteList = mService.getRootGroupListByIndex(1);
				if (mFavouriteList != null && mFavouriteList.size() > 0) {
					// Defaults mGroup to the first favourites group; the loop below then reassigns
					// it to each group in turn.
					mGroup = mFavouriteList.get(0);
				}
				
				for(int i = 0;i < mFavouriteList.size();i++){
					mGroup = mFavouriteList.get(i);
					if (mGroup != null) {
						List<BTUserItem> childList = 
								mService.getChildUserList(mGroup.getmGroupID(false));
						
						// An empty child list triggers sendLIMCmd for that group; this pass still
						// finds no match in it.
						if(childList.size() == 0){
							mService.sendLIMCmd(mGroup.getmGroupID(true), mGroup.getMemberType());
						}
						
						for(BTUserItem item : childList){
							// The login match ignores case; break leaves only the inner loop, so
							// the remaining groups are still scanned.
							if(item.getLoginName().equalsIgnoreCase(mUserItem.getLoginName())){
								isInFavourite = true;	
								break;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			// Any exception stops the remaining steps and is only printed; fields already set keep
			// their values.
			e.printStackTrace();
		}

	}

	/**
	 * 根据所加载的数据刷新页面内容
	 */
	final void initUI() {
		// Runs from onResume, from onServiceConnected and from the receiver. Before the service
		// connects it does nothing, so the first real paint comes from the connection callback.
		if (mService != null) {
			// Viewing one's own profile disables chat and message history.
			if(mUserLoginName.equalsIgnoreCase(mSelfLoginName)){
				mContactDetailSendMsgBtn.setEnabled(false);
				mContactDetailSendMsgBtn.setBackgroundResource(R.drawable.btn_default_light);
				mMsgHistoryBtn.setEnabled(false);
				mMsgHistoryBtn.setBackgroundResource(R.drawable.btn_default_light);
			}
			
			mContactDetailBackBtn.setVisibility(View.VISIBLE);
			mContactDetailBackBtn.setImageResource(R.drawable.btn_back);
			if (mUserItem != null) {
				mUserInfo = mUserItem.getInformation();

				mContactDetailTitleName.setText(R.string.contact_detail_top_name_textview);
				
				// The favourite toggle is hidden on one's own profile.
				if(mSelfLoginName.equalsIgnoreCase(mUserItem.getLoginName())){
					mContactDetailFavouriteBtn.setVisibility(View.GONE);
				}else{
					mContactDetailFavouriteBtn.setVisibility(View.VISIBLE);
				}
				// A coloured icon means a favourite and grey means not; onClick and the dialog set
				// these same resources at once, before the delayed service call.
				if (isInFavourite) {
					mContactDetailFavouriteBtn.setBackgroundResource(R.drawable.icon_finish_color);
				} else {
					mContactDetailFavouriteBtn.setBackgroundResource(R.drawable.icon_finish_gray_selector);
				}
				
				
				BTUserPhoto.setUserPhoto(mContactDetailPhoto, mUserItem, this, 
						BTUtils.getUserStatus(mService, mUserItem.getLoginName()));
				mContactDetailName.setText(mUserName);
				mContactDetailSignature.setText(mUserItem.getNote());
				
				if(mUserInfo != null){
					mContactDetailDuty.setText(mUserInfo.getJobTitel());
					mContactDetailDepartment.setText(mUserInfo.getDeptInfo());
					mContactDetailEmail.setText(mUserInfo.getEmail());
					mContactDetailTelephone.setText(mUserInfo.getOPhone());
					mContactDetailCellphone.setText(mUserInfo.getMobile());
					// An empty office or mobile number hides its SMS row; nothing in this class
					// shows a hidden row again.
					if(mUserInfo.getOPhone() == null || mUserInfo.getOPhone().equals("")){
						mSendSMSView1.setVisibility(View.GONE);
					}
					if(mUserInfo.getMobile() == null || mUserInfo.getMobile().equals("")){
						mSendSMSView2.setVisibility(View.GONE);
					}
				}

			}
			
			// Listeners are re-attached on every call; setting the same listener again replaces
			// the old one, so clicks are not doubled.
			setListeners();
		}
	}

	/**
	 * Listens for two actions; OpenTaklBroadcastReceiver acts only on onUserStatusChanged.
	 */
	private void registerReceiver() {
		receiver = new OpenTaklBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("bigant_oa_browser_opentalk");
		filter.addAction("onUserStatusChanged");
		// This two-argument call is the Context method, not this no-argument helper.
		registerReceiver(receiver, filter);
		isReg = true;
		
	}

	private void setListeners() {
		mContactDetailBackBtn.setOnClickListener(this);
		mContactDetailFavouriteBtn.setOnClickListener(this);
		mSendSMSBtn1.setOnClickListener(this);
		mSendSMSBtn2.setOnClickListener(this);
		mContactDetailSendMsgBtn.setOnClickListener(this);
		mMsgHistoryBtn.setOnClickListener(this);
		mCreateGroupdis.setOnClickListener(this);
	}


	/**
	 * Lets the user pick the favourites group for an add; if the list query throws, the dialog
	 * receives null for the list.
	 */
	private void showAddDialog() {
		List<BTGroupInfo> mFavouriteList = null;
		try {
			mFavouriteList = mService.getRootGroupListByIndex(1);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		dialog = new BTSelectGroupDialog(BigAntContactDetail.this, mFavouriteList,mGroup);
		dialog.setOnSelectListener(new BTSelectGroupDialog.OnSelectListener() {
			
			@Override
			public void onSelection() {
				// The pick becomes mGroup. Any pending message 0 is then dropped and a new one
				// posted, so repeated picks within 500 ms make one service call.
				mGroup = dialog.getSelectGroup();
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 500);
				mContactDetailFavouriteBtn.setBackgroundResource(R.drawable.icon_finish_color);
			}
		});
		dialog.showDialog();
	}
	
	private void unRegisterReceiver(){
		if(isReg)this.unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.contact_detail_top_back_btn:
				onBackPressed();
				break;
			// If the contact is not a favourite, the user picks a group first. If it already is
			// one, removal is scheduled after 500 ms and the icon turns grey now. A second tap
			// before the message runs only reschedules it, since isInFavourite has not flipped
			// yet.
			case R.id.contact_detail_top_favourite_imagebtn:
				if (!isInFavourite) {
					showAddDialog();
				}else {
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 500);
					mContactDetailFavouriteBtn.setBackgroundResource(R.drawable.icon_finish_gray_selector);
				}
				break;
			case R.id.contact_detail_sms_imagebtn1:
				if(mUserInfo != null){
					// A smsto: URI with the office phone opens an SMS composer; this button's row
					// is hidden when that number is empty.
					Intent intentSms = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+mUserInfo.getOPhone()));
					startActivity(intentSms);
				}
				break;
			case R.id.contact_detail_sms_imagebtn2:
				if(mUserInfo != null){
					Intent intentSms2 = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+mUserInfo.getMobile()));
					startActivity(intentSms2);
				}
				break;
			case R.id.contact_detail_chat_btn:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BigAntChatActivity.class);
				// CLEAR_TOP reuses an existing chat activity in the task, clearing the activities
				// above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("LOGIN_NAME", mUserLoginName);
				startActivity(intent);	
				break;
			case R.id.contact_detail_msg_history_btn:
				Intent intent2 = new Intent(this, BigAntMsgHistory.class);
				intent2.putExtra("selfLoginName", mSelfLoginName);
				intent2.putExtra("userLoginName", mUserLoginName);
				startActivity(intent2);
				break;
			case R.id.contact_create_groupdis:
				Intent mFoundIntent=new Intent(BigAntContactDetail.this,BigantCreateGroupdis.class);
				mFoundIntent.putExtra("userItem", mUserItem);
				startActivity(mFoundIntent);
				break;
			default:
					break;		
			}
		} catch (Exception e) {
			// Any failure, such as no activity to handle an intent, is printed and the click is
			// ignored.
			e.printStackTrace();
			
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.contact_detail);
		// Binding is asynchronous; onServiceConnected later runs initData and initUI.
		bindService(new Intent(this, BigAntMainService.class), mConnection, BIND_AUTO_CREATE);
		registerReceiver();
		findViewByID();

		// The extras are read after binding starts but before the connection callback can run on
		// this thread.
		mUserLoginName = getIntent().getStringExtra("LOGIN_NAME");
		mUserName = getIntent().getStringExtra("NAME");
	}

	@Override
	protected void onDestroy() {
		// Unregisters and unbinds in the reverse of onCreate's order.
		unRegisterReceiver();
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Repaints each time the screen returns; it only takes effect once the service is
		// connected.
		initUI();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
