/*
 * Lists the members of a group discussion and, depending on the "Mode" extra of the intent, lets
 * the user open a chat with one, return one to the caller, mark several for removal, or choose a
 * new owner. onCreate reads the intent, binds BigAntMainService and wires the buttons. The list
 * gets its adapter only in onServiceConnected, so every adapter call that reaches mService runs
 * after the binding connects. The OK button turns the choice held in mSelectList or mNewOwner into
 * service commands and group messages, and a receiver for "onUserStatusChanged" reloads the member
 * list and redraws it.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTUserPhoto;
import com.seldara.bigant.utilites.BTUtils;

import java.util.ArrayList;
import java.util.List;

public class BigAntGroupDisMember extends BigAntBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Values of the "Mode" extra. MODE_NOMAL and MODE_SELECT hide the bottom OK/Cancel bar and any
	 * other value shows it. The OK button acts only for MODE_DELETE and MODE_CHANGE_OWNER, and
	 * onItemClick treats any mode other than delete, change-owner and select like normal mode.
	 */
	public static final int MODE_NOMAL = 0;
	public static final int MODE_DELETE = 1;
	public static final int MODE_CHANGE_OWNER = 2;
	public static final int MODE_SELECT = 3;
	public static final int MODE_SELECT_MULTI = 4;
	BigAntIMainService mService;
	ListView mListView;
	private ImageButton mBackButton;
	private TextView mTitle;
	/**
	 * Members shown by the adapter, as BTUserItem objects. It starts empty and is replaced by the
	 * service's list on connect and on each status broadcast, so the adapter reads this field on
	 * every call instead of keeping its own reference.
	 */
	List mContacts;
	/**
	 * Users marked for removal in MODE_DELETE; it never holds the signed-in user, because
	 * onItemClick refuses to add them.
	 */
	List mSelectList;
	ProgressBar mContactsLoadBar;
	String mSelfLoginName;
	/**
	 * The one member picked as new owner in MODE_CHANGE_OWNER, or null when none is picked;
	 * clicking the same member again clears it.
	 */
	BTUserItem mNewOwner;
	BTGroupDisInfo mGroupInfo;
	ImageButton mFunction;
	private GroupdisMemberBroadcastReceiver mReceiver;
	/**
	 * These flags let onDestroy unregister the receiver and unbind the service once each, and only
	 * if registration or binding happened.
	 */
	private boolean isRegister = false;
	private boolean isBound = false;
	GroupdisMemberAdapter mAdapter;
	private Button mCancelBtn;
	private Button mOkBtn;
	private LinearLayout mBottomView;
	int mMode = MODE_NOMAL;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				// Read first because getView and onItemClick compare each row's login name with
				// it, ignoring case.
				mSelfLoginName = mService.getSelfLoginName();
				// The group passed in the intent is used only for its talk ID and is then replaced
				// by the service's copy, which every later command uses.
				// A list without a discussion (a one-to-one chat's "@") keeps the users it was given.
				if (mGroupInfo != null) {
					mGroupInfo = mService.getGroupDisByTalkID(mGroupInfo
							.getTalkID());
					mContacts = mService.getCheckGroupDisNameList(mGroupInfo
							.getTalkID());
				}
				// Attaching the adapter here rather than in onCreate keeps getView from calling
				// mService before the binding exists.
				mListView.setAdapter(mAdapter);
				mContactsLoadBar.setVisibility(View.GONE);
				// The SMS button appears only in normal mode, and only after the member list has
				// loaded.
				if (mMode == MODE_NOMAL) {
					mFunction.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}

	};

	/**
	 * Called once from onCreate and paired with unRegReceiver in onDestroy.
	 */
	private void regReceiver() {
		mReceiver = new GroupdisMemberBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("onUserStatusChanged");
		registerReceiver(mReceiver, filter);
		isRegister = true;
	}

	private void unRegReceiver() {
		if (isRegister) {
			isRegister = false;
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Draws one row per entry of the activity's mContacts, reading the list through the member
	 * reference, so a replaced list shows after notifyDataSetChanged.
	 */
	class GroupdisMemberAdapter extends BaseAdapter {
		LayoutInflater inflater;
		final BigAntGroupDisMember member;

		/**
		 * Keeps a row's child views in the row's tag, so a recycled row skips findViewById.
		 */
		public class ListHolder {
			final GroupdisMemberAdapter adapter;
			public ImageView mContactPhoto;
			public TextView mContactName;
			public TextView mContactNote;
			public ImageView mContactFunction;

			public ListHolder(GroupdisMemberAdapter adapter) {
				this.adapter = adapter;
			}
		}

		GroupdisMemberAdapter(BigAntGroupDisMember member, Context context) {
			this.member = member;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return member.mContacts.size();
		}

		@Override
		public BTUserItem getItem(int position) {
			return (BTUserItem) member.mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListHolder holder;
			if (convertView == null) {
				holder = new ListHolder(this);
				convertView = inflater.inflate(R.layout.groupdisuser_item,
						parent, false);
				holder.mContactPhoto = (ImageView) convertView
						.findViewById(R.id.contactsPhoto);
				holder.mContactName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.mContactNote = (TextView) convertView
						.findViewById(R.id.userInfo);
				holder.mContactFunction = (ImageView) convertView
						.findViewById(R.id.groupDispOrNot);
				convertView.setTag(holder);
			} else {
				holder = (ListHolder) convertView.getTag();
			}
			// The row is drawn from the service's current record for that login name rather than
			// from the list entry, so status and details follow the latest data. If the lookup
			// fails or returns null, a recycled row keeps whatever it showed last.
			try {
				BTUserItem item = member.mService
						.getUserByLoginName(((BTUserItem) member.mContacts
								.get(position)).getLoginName());
				if (item != null) {
					// Request the user's details if they are not loaded yet
					if (item.getInformation() == null) {
						member.mService.sendUSIMCmd(item.getLoginName());
					}
					BTUserPhoto.setUserPhoto(holder.mContactPhoto, item,
							member, BTUtils.getUserStatus(member.mService,
									item.getLoginName()));
					// For example, a status of 4 gives the offline text and a status of 2 gives
					// the online text.
					int state = BTUtils.getUserStatus(member.mService,
							item.getLoginName());
					// 0, 1 and 4 are offline, as in BTItemManager.addUserStatus.
					String states = (state == 0 || state == 1 || state == 4) ? member
							.getString(R.string.bigant_contact_user_status_offline)
							: member.getString(R.string.bigant_contact_user_status_online);
					holder.mContactName.setText(item.getName());
					// The signed-in user never gets a marker, so their row never looks selectable
					// in either mode.
					if (member.mMode == MODE_DELETE
							&& !member.mSelfLoginName.equalsIgnoreCase(item
									.getLoginName())) {
						holder.mContactFunction.setVisibility(View.VISIBLE);
						if (member.mSelectList.contains(item)) {
							holder.mContactFunction
									.setImageResource(R.drawable.btalk_group_selected);
						} else {
							holder.mContactFunction
									.setImageResource(R.drawable.btalk_group_selectable);
						}
					} else if (member.mMode == MODE_CHANGE_OWNER
							&& !member.mSelfLoginName.equalsIgnoreCase(item
									.getLoginName())) {
						holder.mContactFunction.setVisibility(View.VISIBLE);
						if (item.equals(member.mNewOwner)) {
							holder.mContactFunction
									.setImageResource(R.drawable.btalk_group_selected);
						} else {
							holder.mContactFunction
									.setImageResource(R.drawable.btalk_group_selectable);
						}
					} else {
						holder.mContactFunction.setVisibility(View.GONE);
					}
					holder.mContactNote.setVisibility(View.VISIBLE);
					// Status text and note are joined with no separator, so an online user with
					// the note "away" shows the online string followed directly by "away".
					holder.mContactNote.setText(states + item.getNote());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupdismember_list);
		// May be null; then onServiceConnected loads no members and the receiver ignores status
		// broadcasts.
		mGroupInfo = getIntent().getParcelableExtra("groupInfo");
		mContacts = new ArrayList();
		mMode = getIntent().getIntExtra("Mode", MODE_NOMAL);
		// Binding is asynchronous, so the progress bar stays visible until onServiceConnected
		// fills the list.
		isBound = bindService(new Intent(this, BigAntMainService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mContactsLoadBar = (ProgressBar) findViewById(R.id.contactsLoading);
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mBottomView = (LinearLayout) findViewById(R.id.bottom_view);
		if (mMode == MODE_NOMAL || mMode == MODE_SELECT) {
			mBottomView.setVisibility(View.GONE);
		} else {
			mBottomView.setVisibility(View.VISIBLE);
		}
		mOkBtn = (Button) findViewById(R.id.save);
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mOkBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String loginName = mService.getSelfLoginName();
					// Returns early when nothing is chosen, meaning no members in mSelectList and
					// no new owner. A change-owner click with a picked owner gets past this even
					// though mSelectList is empty.
					if (mSelectList == null || mSelectList.size() == 0) {
						if (mNewOwner == null) {
							return;
						}
					}
					if (mMode == MODE_DELETE) {
						// Announce each removal to the group, then drop the member
						for (BTUserItem member : (List<BTUserItem>) mSelectList) {
							// For each member, the announcement goes out before the REM command
							// and the local deletion. Removing login "lee" named "Lee" posts the
							// text "DEL:lee:Lee" to the group.
							BTMessage message = BigAntGroupDisManager
									.createMessage("DEL:" + member.getLoginName() + ":"
											+ member.getName(),
											mGroupInfo, loginName);
							mService.sendMessage(message, 0);
							mService.sendREMCmd(member.getID(),
									mGroupInfo.getID(), 4,
                                    mGroupInfo.getID());
							mService.deleteGroupDisMember(mGroupInfo.getTalkID(),
									member.getLoginName());
						}
						// LIM is sent once for the whole batch, after every removal, and the SMS
						// button is hidden.
						if (mSelectList.size() != 0) {
							mService.sendLIMCmd(
									mGroupInfo.getID(), 4);
							mFunction.setVisibility(View.GONE);
						}
						mSelectList.clear();
                        finish();
					} else if (mMode == MODE_CHANGE_OWNER) {
                        try {
                            // Transfer ownership and announce it to the group
                            mService.sendUGOCmd(mGroupInfo.getTalkID(),
                                    mNewOwner.getID());
                            BTMessage message = BigAntGroupDisManager.createMessage(
                                    "TRA:" + mNewOwner.getID() + ";"
                                            + mNewOwner.getLoginName() + ";"
                                            + mNewOwner.getName() + ":", mGroupInfo,
                                    loginName);
                            mService.sendMessage(message, 0);
                            // Only the change-owner path reports RESULT_OK; the delete path
                            // finishes without setting a result.
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		mCancelBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		mFunction = (ImageButton) findViewById(R.id.functionButton);
		mFunction.setBackgroundResource(R.drawable.btalk_manage_method_sms);
		mFunction.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compose an SMS to every distinct mobile number in the group
				StringBuffer stBuff = new StringBuffer();
				List<String> filterList = new ArrayList<String>();
				for (BTUserItem contact : (List<BTUserItem>) mContacts) {
					if (contact.getInformation() == null
							|| contact.getInformation().getMobile() == null
							|| "".equals(contact.getInformation().getMobile())) {
						continue;
					}
					String mobile = contact.getInformation().getMobile();
					if (!filterList.contains(mobile)) {
						filterList.add(mobile);
						stBuff.append(mobile + ";");
					}
				}
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + stBuff));
				startActivity(intent);
			}

		});
		mTitle = (TextView) findViewById(R.id.titleName);
		mTitle.setVisibility(View.VISIBLE);
		if (mMode == MODE_DELETE) {
			mTitle.setText(R.string.bigant_groupdisperson_delete_member_tail);
		} else if (mMode == MODE_CHANGE_OWNER) {
			mTitle.setText(R.string.bigant_groupdisperson_change_owner_tail);
		} else if (mMode == MODE_SELECT) {
			mTitle.setText(getIntent().getStringExtra("title"));
		} else {
			// Normal mode and any unlisted mode put the group's name into the format string, so
			// those modes depend on a groupInfo extra.
			mTitle.setText(String.format(
					getString(R.string.bigant_groupdisperson_member_tail),
					mGroupInfo.getName()));
		}
		mListView = (ListView) findViewById(R.id.contactsList);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created here but attached to the list only in onServiceConnected.
		mAdapter = new GroupdisMemberAdapter(this, this);
		mListView.setOnItemClickListener(this);
		mSelectList = new ArrayList();
		regReceiver();
	}

	@Override
	protected void onDestroy() {
		unRegReceiver();
		// Unbinding happens whenever the bind succeeded, connected or not. onServiceDisconnected
		// also clears mService.
		if (isBound) {
			isBound = false;
			unbindService(mConnection);
		}
		mService = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked entry comes from mContacts, while getView checks the selection against the
		// service's record for the same login. The marker therefore depends on BTUserItem.equals
		// matching the two objects.
		BTUserItem user = mAdapter.getItem(position);
		if (mMode == MODE_DELETE) {
			if (mSelectList.contains(user)) {
				mSelectList.remove(user);
			} else {
				// The signed-in user can be deselected but never selected; the same rule applies
				// to the new owner below.
				if (!mSelfLoginName.equalsIgnoreCase(user.getLoginName())) {
					mSelectList.add(user);
				}
			}
			mAdapter.notifyDataSetChanged();
		} else if (mMode == MODE_CHANGE_OWNER) {
			if (user.equals(mNewOwner)) {
				mNewOwner = null;
			} else {
				if (!mSelfLoginName.equalsIgnoreCase(user.getLoginName())) {
					mNewOwner = user;
				}
			}
			mAdapter.notifyDataSetChanged();
		} else if(mMode == MODE_SELECT){
			// In MODE_SELECT the clicked user goes back to the caller as the "userItem" extra of
			// the result.
			Intent intent = new Intent(this, BigAntChatActivity.class);
			intent.putExtra("userItem", user);
			setResult(RESULT_OK, intent);
			finishActivity();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BigAntChatActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a chat activity is already in the task, the
			// activities above it are closed instead of another chat being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("LOGIN_NAME", user.getLoginName());
			startActivity(intent);
		}
	}

	/**
	 * Reloads the member list from the service on each "onUserStatusChanged" broadcast. A group
	 * must be known for the reload to run.
	 */
	class GroupdisMemberBroadcastReceiver extends BroadcastReceiver {
		final BigAntGroupDisMember member;

		GroupdisMemberBroadcastReceiver(BigAntGroupDisMember member) {
			this.member = member;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("onUserStatusChanged") && mGroupInfo != null) {
				try {
					mContacts = mService
							.getCheckGroupDisNameList(mGroupInfo.getTalkID());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Redraws even when the reload threw, in which case the previous list is shown
				// again.
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
