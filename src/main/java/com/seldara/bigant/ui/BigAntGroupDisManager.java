/*
 * Screen for managing one group discussion, found by the talk ID passed in the "GroupDisID" extra.
 * onCreate binds the main service and registers for owner-change broadcasts. Once the service
 * connects, the group and the current user are fetched, and initView shows either the owner-only
 * rows or the leave row. Clicks open other screens with the group attached, or show confirmation
 * dialogs whose OK handlers call the service, send a notice message built by createMessage,
 * broadcast the change and, for delete or leave, finish. mGroupDis is fetched again on resume, on
 * an owner-change broadcast and after the change-owner screen returns.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BigAntGroupDisManager extends BigAntBaseActivity implements OnClickListener{
	
	/**
	 * These request codes let onActivityResult tell a contact selection for adding members apart
	 * from a finished owner change.
	 */
	private static final int REQUEST_CODE_ADD_MEMBERS = 100;
    private static final int REQUEST_CODE_CHANGE_OWNER = 99;
	private ImageButton mTitleBarBackBtn;
	private ImageButton mTitleBarFunctionBtn;
	TextView mTitleBarName;
	private RelativeLayout mMemberList;
	private RelativeLayout mHistoryMsg;
	private RelativeLayout mDeleteMember;
	private RelativeLayout mAddMember;
	private RelativeLayout mRenameGroupDis;
	private RelativeLayout mDeleteGroupDis;
	private RelativeLayout mChangeOwner;
	private RelativeLayout mOutGroupdis;
	private RelativeLayout mGroupSharing;
	/**
	 * mService, mGroupDis and mSelfInfo stay null until onServiceConnected fills them; afterwards
	 * mGroupDis is replaced by fresh lookups keyed by mGroupDisTalkID.
	 */
	BigAntIMainService mService;
	BTGroupDisInfo mGroupDis;
	BTUserItem mSelfInfo;
	String mGroupDisTalkID;
	/**
	 * Holds the result of bindService so that onDestroy unbinds only when binding was accepted.
	 */
	private boolean mBound;
	
    private ServiceConnection mConnection = new ServiceConnection() {
    	
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The connection callback arrives on the main thread after onCreate has returned, so
            // the views found by findmViewByID already exist when initView runs below.
            mService = BigAntIMainService.Stub.asInterface(service);
            try {
               // Both the group and the user must be loaded before initView, which compares the
               // user's ID with the group's owner ID.
               mGroupDis = mService.getGroupDisByTalkID(mGroupDisTalkID);
               mSelfInfo = mService.getUserByLoginName(mService.getSelfLoginName());
               initView();
            } catch (RemoteException e) {
                e.printStackTrace(); 
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is cleared; the last fetched group and user stay in
            // place.
            mService = null;
        }

    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The service check skips broadcasts that arrive before the connection; such a change
			// is picked up when onServiceConnected fetches the group.
			if(action.equals("bigant_change_groupdis_owner") && mService!=null){
				try {
					mGroupDis = mService.getGroupDisByTalkID(mGroupDisTalkID);
					initView();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
    
    /**
     * Builds a notice message addressed to the whole group, stamped with the current local time as
     * "yyyy-MM-dd HH:mm:ss". Subject and To both carry the group's current name, so callers that
     * rename must build the message before changing that name.
     */
    public static BTMessage createMessage(String content, BTGroupDisInfo groupdis, String loginName){
		BTMessage msg = new BTMessage();
		msg.setGUID(BTMessage.getNewMessageID());
		msg.setFlag(1);
		msg.setContent(content);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		msg.setDate(format.format(new Date()));
		msg.setType(14);
		msg.setFlag(1);
		msg.setSubject(groupdis.getName());
		msg.setContentType("Text/Text");
		msg.setFromLoginName(loginName);
		msg.setTo(groupdis.getName());
		msg.setTalkID(groupdis.getTalkID());
		msg.setStatus(0);
		// For a group whose ID is "7", receivers becomes "Ant_GroupDis:7".
		msg.setReceivers("Ant_GroupDis" +":"+groupdis.getID());
		return msg;
	}
	
	private void findmViewByID() {
		mTitleBarBackBtn = (ImageButton)findViewById(R.id.service_imagebtn_TitleBarBack);
		mTitleBarFunctionBtn = (ImageButton)findViewById(R.id.service_imagebtn_TitleBarFunction);
		mTitleBarName = (TextView)findViewById(R.id.service_text_titleBarName);
		mMemberList = (RelativeLayout)findViewById(R.id.groupdis_manager_group_member_rl);
		mHistoryMsg = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_history_msg);
		mAddMember = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_group_add_members);
		mDeleteMember = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_group_delete_members);
		mRenameGroupDis = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_group_rename);
		mDeleteGroupDis = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_delete_group);
		mGroupSharing = (RelativeLayout)findViewById(R.id.groupdis_manager_group_shared);
		mChangeOwner = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_group_change_owner);
		mOutGroupdis = (RelativeLayout)findViewById(R.id.rl_groupdis_manager_group_out_group);
	}
	
	
	/**
	 * Shows the rows that fit the user's role and sets the title to the group name. It runs again
	 * after every refetch of mGroupDis, so each branch must set every role-dependent row both
	 * ways. Any exception ends the update silently, leaving the remaining views as they were.
	 */
	final void initView(){
		
		try{
			// only the owner may manage members, delete the group or hand over ownership
			if(mSelfInfo.getID().equalsIgnoreCase(mGroupDis.getOwnerID())){
                mAddMember.setVisibility(View.VISIBLE);
                mRenameGroupDis.setVisibility(View.VISIBLE);
                mDeleteMember.setVisibility(View.VISIBLE);
                mDeleteGroupDis.setVisibility(View.VISIBLE);
                mChangeOwner.setVisibility(View.VISIBLE);
                mOutGroupdis.setVisibility(View.GONE);
            }else{
            	mAddMember.setVisibility(View.GONE);
            	mDeleteMember.setVisibility(View.GONE);
            	// Rename is hidden for non-owners; the owner branch sets it visible again.
            	mRenameGroupDis.setVisibility(View.GONE);
            	mDeleteGroupDis.setVisibility(View.GONE);
            	mChangeOwner.setVisibility(View.GONE);
            	mOutGroupdis.setVisibility(View.VISIBLE);
            }
			// Only type 1 hides the sharing row; no line here makes it visible again, so other
			// types keep its layout visibility.
			if (mGroupDis.getType() == 1) {
				mGroupSharing.setVisibility(View.GONE);
			}
			// These rows and the back button are shown to owners and members alike, while the
			// title-bar function button is always hidden.
			mMemberList.setVisibility(View.VISIBLE);
			mHistoryMsg.setVisibility(View.VISIBLE);
			mTitleBarBackBtn.setVisibility(View.VISIBLE);
			mTitleBarFunctionBtn.setVisibility(View.GONE);
			mTitleBarName.setText(mGroupDis.getName());
		}catch(Exception e){
			
		}
		
		
	}
	
	private void setmOnClickListener() {
		mTitleBarBackBtn.setOnClickListener(this);
		mMemberList.setOnClickListener(this);
		mHistoryMsg.setOnClickListener(this);
		mAddMember.setOnClickListener(this);
		mDeleteMember.setOnClickListener(this);
		mRenameGroupDis.setOnClickListener(this);
		mDeleteGroupDis.setOnClickListener(this);
		mGroupSharing.setOnClickListener(this);
		mChangeOwner.setOnClickListener(this);
		mOutGroupdis.setOnClickListener(this);
	}
	
	private void showDeleteGroupDisDialog() {
		// The dialog is reused as a plain confirmation: its title and content are hidden and only
		// the delete-title text is shown.
		final BigantCustomDialog dialog = new BigantCustomDialog(this, true);
		dialog.getTitle().setVisibility(View.GONE);
		dialog.getContent().setVisibility(View.GONE);
		dialog.getDeleteTitle().setVisibility(View.VISIBLE);
		dialog.getDeleteTitle().setText(R.string.delete_groupdis_message);
		dialog.getOkBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try{
					String loginName = mService.getSelfLoginName();
					// The notice goes out first, then the service deletes the group. Afterwards
					// the broadcast passes the talk ID so other screens can drop the conversation,
					// and this screen closes.
					BTMessage msg = createMessage("DEG:Group", mGroupDis, loginName);
					mService.sendMessage(msg,0);
					mService.deleteGroupDis(mGroupDis.getTalkID(),mGroupDis.getID());
					dialog.cancelDialog();
					
					Intent intent = new Intent("bigant_delete_groupdis");
					intent.putExtra("talkID", mGroupDis.getTalkID());
					sendBroadcast(intent);
					finish();
					
				}catch(Exception e){
					e.printStackTrace();
				}
					
			}
		});
		dialog.showDialog();
	}
	
	private void showExitGroupDialog() {
		final BigantCustomDialog dialog = new BigantCustomDialog(this, true);
		dialog.getTitle().setVisibility(View.GONE);
		dialog.getContent().setVisibility(View.GONE);
		dialog.getDeleteTitle().setText(R.string.exit_groupdis_message);
		dialog.getDeleteTitle().setVisibility(View.VISIBLE);
		dialog.getOkBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String loginName = mService.getSelfLoginName();
					// The content lists the user's ID, login name and display name; for ID "12",
					// login "u12" and name "N" it reads "QUI:12;u12;N".
					BTMessage msg = createMessage("QUI" + ":" + mSelfInfo.getID() + ";" + mSelfInfo.getLoginName() + ";" + mSelfInfo.getName(), mGroupDis, loginName);
					mService.sendMessage(msg, 0);
					// After the notice, the removal command names the user and the group, then a
					// broadcast with the talk ID lets other screens react before this one closes.
					mService.sendREMCmd(mSelfInfo.getID(), mGroupDis.getID(), 4, mGroupDis.getID());
					
					dialog.cancelDialog();
					
					Intent intent = new Intent("bigant_out_groupdis");
					intent.putExtra("talkID", mGroupDis.getTalkID());
					sendBroadcast(intent);
					finish();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}
		});
		dialog.showDialog();
		
	}
	
	private void showRenameGroupDisDialog() {
		final BigantCustomDialog dialog = new BigantCustomDialog(this, true);
		dialog.getTitle().setText(R.string.rename);
		// The edit field starts with the current name so the user edits it rather than retyping.
		final EditText editText = dialog.getEditText();
		editText.setText(mGroupDis.getName());
		dialog.getOkBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				try {
					// Trimming means a name of only spaces counts as empty and gets the validation
					// toast instead of being saved.
					name = name.trim();
					if(name==null || name.length()==0){
						Toast.makeText(BigAntGroupDisManager.this, R.string.rename_validator, Toast.LENGTH_SHORT).show();
					} else {
						String talkID = mGroupDis.getTalkID();
						String loginName = mService.getSelfLoginName();
						// The message is built before setName, so for a rename from "A" to "  B "
						// the content is "REG:B" while its subject and To still read "A".
						BTMessage msg = createMessage("REG" + ":" + name, mGroupDis, loginName);
						mGroupDis.setName(name);
						// The service receives mGroupDis already carrying the new name, and the
						// title is updated locally without waiting for a refetch.
						mService.renameGroupDis(talkID, mGroupDis);
						mService.sendMessage(msg, 0);
						mTitleBarName.setText(name);
						
						// Listeners receive both the talk ID and the new trimmed name.
						Intent intent = new Intent("bigant_rename_groupdis");
						intent.putExtra("talkID", talkID);
						intent.putExtra("name", name);
						sendBroadcast(intent);
						
						dialog.cancelDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		dialog.showDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if (requestCode == REQUEST_CODE_ADD_MEMBERS) {
				// The selection screen returns the chosen contacts as BTUserItem parcelables under
				// "ContactList".
				Parcelable[] parcelables = data.getParcelableArrayExtra("ContactList");
				try {
					String loginName = mService.getSelfLoginName();
					for(Parcelable item: parcelables){
						BTUserItem userItem = (BTUserItem)item;
						if(mService!=null){
							// For each contact, three steps run in order: an invite command keyed
							// by the talk ID, an "ADD:login:name" notice to the group, and a local
							// member addition. An exception stops the remaining contacts.
							mService.sendAUICmd(userItem, mGroupDisTalkID, 4, mGroupDisTalkID);
							BTMessage msg = createMessage("ADD" 
									+ ":" + userItem.getLoginName() + ":" + userItem.getName(), mGroupDis, loginName);
							mService.sendMessage(msg, 0);
							mService.addGroupDisMember(mGroupDisTalkID, userItem.getLoginName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The member list opens whether or not every addition succeeded.
				Intent intent = new Intent(this, BigAntGroupDisMember.class);
				intent.putExtra("groupInfo", mGroupDis);
				startActivity(intent);
			} else if (requestCode == REQUEST_CODE_CHANGE_OWNER) {
				try {
					// The owner changed in the member screen, so the group is fetched again and
					// initView hides the owner-only rows for the former owner.
					mGroupDis = mService.getGroupDisByTalkID(mGroupDisTalkID);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				initView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_imagebtn_TitleBarBack:
			onBackPressed();
			break;
		case R.id.rl_groupdis_manager_group_add_members:
			Intent addIntent = new Intent(this, BigAntSelectContact.class);
			// Current members are passed as the exclude list so they cannot be chosen again.
			addIntent.putExtra("isMulti", 2);
			addIntent.putExtra("exclude", mGroupDis.getUserStrList());
			startActivityForResult(addIntent, REQUEST_CODE_ADD_MEMBERS);
			break;
		case R.id.rl_groupdis_manager_group_change_owner:
			Intent delIntent = new Intent(this, BigAntGroupDisMember.class);
			delIntent.putExtra("groupInfo", mGroupDis);
			// Mode 2 opens the member screen for choosing a new owner and reports back through
			// REQUEST_CODE_CHANGE_OWNER; Mode 1, used below for deleting members, is started
			// without a result.
			delIntent.putExtra("Mode", 2);
			startActivityForResult(delIntent, REQUEST_CODE_CHANGE_OWNER);
			break;
		case R.id.rl_groupdis_manager_group_delete_members:
			Intent intent = new Intent(this, BigAntGroupDisMember.class);
			intent.putExtra("groupInfo", mGroupDis);
			intent.putExtra("Mode", 1);
			startActivity(intent);
			break;
		case R.id.groupdis_manager_group_shared:
			Intent intent2 = new Intent(this, BigAntGroupDisSharing.class);
			intent2.putExtra("groupInfo", mGroupDis);
			startActivity(intent2);
			break;
		case R.id.groupdis_manager_group_member_rl:
			Intent memberIntent = new Intent(this, BigAntGroupDisMember.class);
			memberIntent.putExtra("groupInfo", mGroupDis);
			startActivity(memberIntent);
			break;
		case R.id.rl_groupdis_manager_group_rename:
			showRenameGroupDisDialog();
			break;
		case R.id.rl_groupdis_manager_delete_group:
			showDeleteGroupDisDialog();
			break;
		case R.id.rl_groupdis_manager_history_msg:
			Intent intent1 = new Intent(this, BigAntMsgHistory.class);
			// The history screen needs the user's login name and the group's talk ID.
			String selfName = mSelfInfo.getLoginName();
			intent1.putExtra("selfLoginName", selfName);
			intent1.putExtra("talkID", mGroupDis.getTalkID());
			startActivity(intent1);
			break;
		case R.id.rl_groupdis_manager_group_out_group:
			showExitGroupDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_dis_manager);
		
		// Only the owner-change action is registered, so the receiver never sees other broadcasts.
		IntentFilter filter = new IntentFilter("bigant_change_groupdis_owner");
		
		mGroupDisTalkID = getIntent().getStringExtra("GroupDisID");
		Intent mainService = new Intent(this, BigAntMainService.class);
		mBound = bindService(mainService, mConnection, BIND_AUTO_CREATE);
		
		registerReceiver(mReceiver, filter);
		
		// Views are looked up and listeners attached here; their visibility waits until the
		// service connects and initView runs.
		findmViewByID();
		setmOnClickListener();
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds whenever the bind succeeded, whether or not the service is connected now.
		if(mBound){
			unbindService(mConnection);
		}
		// The receiver is registered unconditionally in onCreate, so it is always unregistered
		// here.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// This refreshes only the data held in mGroupDis, not the views. On the first resume the
		// service is usually not yet connected, so the lookup is skipped.
		try {
			if(mService!=null){
				mGroupDis = mService.getGroupDisByTalkID(mGroupDisTalkID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

}
