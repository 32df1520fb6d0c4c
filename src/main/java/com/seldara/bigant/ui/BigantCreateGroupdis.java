/*
 * Creates a discussion group. The user enters a name and picks contacts in BigAntSelectContact,
 * and the service then creates the group. After that the creator, the picked contacts and an
 * optional preset user are added, and the chat opens. The flow runs through onCreate (bind,
 * register receiver), the Next click, onActivityResult (which calls createGroupDis), then the
 * "bigant_create_groupdis_ok" broadcast, which adds the members and starts BigAntChatActivity. The
 * bound service, the creator's user item and the picked contact array are shared across these
 * steps, and Next stays disabled between the click and the result.
 */
package com.seldara.bigant.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;

public class BigantCreateGroupdis extends BigAntBaseActivity {
    /**
     * Optional user from the "userItem" extra; it is excluded from the contact picker and added to
     * the group after creation.
     */
    BTUserItem mUserItem;
    private ImageButton mBackBtn;
    private TextView mTitleName;

    EditText mNameEdit;
    Button mNextBtn;
    /**
     * Contacts returned by the picker, kept until the creation broadcast arrives.
     */
    Parcelable[] parcelUser;

    BigAntIMainService mService;
    BTUserItem mSelfItem;
    public static final int MODE_SELECT_CONTACT = 101;
    
    private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Loads the creator's user item, without which Next does nothing, and the ace value
			// that checkNextButton tests.
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				String myloginNmae = mService.getSelfLoginName();
				mSelfItem = mService.getUserByLoginName(myloginNmae);
				mBaseAce = mService.getBaseAce();
				checkNextButton();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	long mBaseAce;
	/**
	 * When bit 0x20000000 of the ace value is set, Next is disabled and relabeled; otherwise the
	 * button is left as it is.
	 */
	final void checkNextButton() {
		if (((mBaseAce & 0x20000000L) != 0) && mNextBtn != null) {
			mNextBtn.setClickable(false);
			mNextBtn.setEnabled(false);
			mNextBtn.setText(R.string.setting_webnotchat);
			mNextBtn.setBackgroundResource(R.drawable.bg_user_status);
		}
	}
	
	
    /**
     * Runs 2000 ms after createGroupDis whether or not the group was created; onDestroy removes it
     * if it is still pending.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mNextBtn.setEnabled(true);
			mNextBtn.setClickable(true);
			super.handleMessage(msg);
		}
    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("bigant_create_groupdis_ok")) {
				BTGroupDisInfo grpdisInfo = intent.getParcelableExtra("groupdis");
				// If any member add throws, a toast is shown and the screen stays open; calls made
				// before the failure are not undone.
				try {
					String myloginName = mService.getSelfLoginName();
					mService.addGroupDisMember(grpdisInfo.getTalkID(), myloginName);
					addUserToGroupdis(mSelfItem, grpdisInfo, myloginName);
					// A null array, for example when no contacts came back, just skips the picked
					// members.
					Parcelable[] parcelUser2 = parcelUser;
					if (parcelUser2 != null) {
						for (Parcelable u : parcelUser2) {
							BTUserItem BTUserItem = (BTUserItem) u;
							addUserToGroupdis(BTUserItem, grpdisInfo, myloginName);
						}
					}
					if (mUserItem != null) {
						addUserToGroupdis(mUserItem, grpdisInfo, myloginName);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(BigantCreateGroupdis.this, R.string.create_groupdis_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// The chat opens with the new group's talk ID as LOGIN_NAME and TalkType 11, then
				// this screen closes.
				Intent intent2 = new Intent();
				intent2.setClass(BigantCreateGroupdis.this, BigAntChatActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("TalkType", 11);
				intent2.putExtra("LOGIN_NAME", grpdisInfo.getTalkID());
				startActivity(intent2);
				finishActivity();
			}
		}
    };
    
    /**
     * For each member, sends the AUI command, posts an "ADD:loginName:name" message built by
     * BigAntGroupDisManager, and records the membership; a null service or user is skipped
     * silently. For example, login "bob" with name "Bob" gives "ADD:bob:Bob".
     */
    final void addUserToGroupdis(BTUserItem userItem, BTGroupDisInfo grpdisInfo, String owner) throws RemoteException {
    	if (mService == null || userItem == null) {
			return;
		}
		mService.sendAUICmd(userItem, grpdisInfo.getTalkID(), 4, grpdisInfo.getTalkID());
		BTMessage msseage = BigAntGroupDisManager.createMessage("ADD:" +
				userItem.getLoginName() + ":" + userItem.getName(), grpdisInfo, owner);
		mService.sendMessage(msseage, 0);
		mService.addGroupDisMember(grpdisInfo.getTalkID(), userItem.getLoginName());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bigant_create_groupdis);
        // Binding and receiver registration happen here and are undone in onDestroy.
        bindService(new Intent(this, BigAntMainService.class), mConnection, Service.BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bigant_create_groupdis_ok");
        registerReceiver(mReceiver, intentFilter);
        mUserItem = (BTUserItem) getIntent().getParcelableExtra("userItem");
        mBackBtn = (ImageButton) findViewById(R.id.title_bar_group_back);
        mTitleName = (TextView) findViewById(R.id.tv_title_name);
        mNameEdit = (EditText) findViewById(R.id.groupdis_report_edit);
        mNextBtn = (Button) findViewById(R.id.groupdis_next_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
					Toast.makeText(BigantCreateGroupdis.this, R.string.setting_input_groupdis_name, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent2 = new Intent(BigantCreateGroupdis.this, BigAntSelectContact.class);
					intent2.putExtra("isMulti", 2);
					// Until the service has supplied the creator's item, the click does nothing
					// and Next stays enabled.
					if (mSelfItem == null) {
						return;
					}
					String name = mSelfItem.getLoginName();
					// The exclude list is semicolon-separated: the creator's login name, plus the
					// preset user's when present, e.g. "me;bob".
					if (mUserItem != null) {
						name = name + ";" + mUserItem.getLoginName();
					}
					intent2.putExtra("exclude", name);
				    startActivityForResult(intent2, MODE_SELECT_CONTACT);
				    // Stays disabled until the picker result or the delayed handler re-enables it.
				    mNextBtn.setEnabled(false);
				    mNextBtn.setClickable(false);
				}
			}
		});
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        mTitleName.setText(R.string.create_groupdis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, cancel included, re-enables Next without creating
		// anything.
		if (resultCode != RESULT_OK) {
			mNextBtn.setEnabled(true);
			mNextBtn.setClickable(true);
			return;
		}
		if (requestCode == MODE_SELECT_CONTACT) { 
			parcelUser = data.getParcelableArrayExtra("ContactList");
			String names = mNameEdit.getText().toString();
			try {
				// The group name is read from the edit text when the result arrives, and the rest
				// of the creation continues in the broadcast receiver.
				mService.createGroupDis(names);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// re-enable the next button if no creation result arrives
			handler.sendEmptyMessageDelayed(0, 2000);
		}
    }

    @Override
    protected void onDestroy() {
    	handler.removeMessages(0);
    	unbindService(mConnection);
    	unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
