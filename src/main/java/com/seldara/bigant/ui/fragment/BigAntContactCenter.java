/*
 * Shows a three-page contact browser in a ViewPager: pages 0 and 1 list groups and users fetched
 * from the bound main service, and page 2 lists group discussions. onAttach binds the service, and
 * the connection callback then registers the status/refresh receiver and builds the UI. onResume
 * repeats both calls, but flags make each one do nothing once it has run, until onStop unregisters
 * the receiver. Opening a group replaces a page adapter's contents, and OnBackClicked walks back
 * up by parent ID, restoring page 0's scroll position from a stack. In selection modes the chosen
 * users collect in mSelectUsers, or the chosen discussion in mSelectGroupDis, for the hosting
 * activity to read.
 */
package com.seldara.bigant.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntBaseActivity;
import com.seldara.bigant.ui.BigAntSelectContact;
import com.seldara.bigant.ui.BigantCustomDialog;
import com.seldara.bigant.ui.GroupDisSelectedListener;
import com.seldara.bigant.utilites.BTStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigAntContactCenter extends Fragment implements OnRefreshListener {

	public static final String TAG = "BigAntContactCenter";

	/**
	 * Modes change row behaviour: MODE_NOMAL opens chats and adds the create rows on pages 1 and
	 * 2, while every other mode shows selection checkboxes on users that are not excluded.
	 */
	public static final int MODE_NOMAL = 0;
	public static final int MODE_SELECT_SINGLE = 1;
	public static final int MODE_SELECT_MULTI = 2;
	public static final int MODE_TRANS_MSG = 3;
	public static final int MODE_SHARE = 4;

	int mMode = MODE_NOMAL;

	ViewPager mPager;
	private ImageButton mtitleFunction;
	private RelativeLayout mCompanyContactsBackground;
	private RelativeLayout mPrivateContactsBackground;
	private RelativeLayout mGroupContactsBackground;

	/**
	 * Holds the three inflated page views, indexed the same as pager positions and mAdapter.
	 */
	List mListView;

	/**
	 * Filled from resources in onAttach and zero until then; the tab text colours are set from
	 * these.
	 */
	int BTN_SELECTED_COLOR = 0;
	int BTN_UNSELECTED_COLOR = 0;

	GroupDisSelectedListener mListener;

	TextView mCompanyContactsText;
	TextView mPrivateContactsText;
	TextView mGroupContactsText;

	/**
	 * Users chosen in the selection modes; mSelectGroupDis holds the one discussion chosen in
	 * MODE_TRANS_MSG or MODE_SHARE.
	 */
	List mSelectUsers;
	BTGroupDisInfo mSelectGroupDis;
	private List mExcludeItems;
	private boolean isSelectAll;

	/**
	 * Members of the group last long-pressed on page 1, read by the delete-grouping confirmation.
	 */
	List userList;

	/**
	 * Fetched when the service connects; isExclude treats this login as excluded whenever an
	 * exclude list is set.
	 */
	String mSelfLoginName;

	/**
	 * Null until the service connects and again after it disconnects.
	 */
	BigAntIMainService mService;

	/** 界面处理的消息 **/
	final int RESUME_FUCTION_BTN = 0x01;
	/**
	 * Posted with a 500 ms delay after any pending copy is removed, so a burst of status
	 * broadcasts causes one reload.
	 */
	final int ON_USER_STATUS_CHANGED = 0x02;
	/**
	 * Posted 300 ms after a favourite grouping is deleted from the page 1 long-press menu.
	 */
	final int ON_DELETE_GROUPING = 0x03;
	/**
	 * One list adapter per page, created by ContactPagerAdapter.instantiateItem the first time
	 * that page is built; entries stay null until then.
	 */
	ContactListAdapter[] mAdapter;
	/**
	 * Both maps are keyed by getmGroupID(false) for groups whose contents are still loading; an
	 * item click adds the entries and onGroupRefreshed removes them at 100 percent.
	 */
	Map mGroupListViewMap;
	Map mGroupTextViewMap;

	/**
	 * Set by onGroupRefreshDone and by the first failure broadcast, after which further failure
	 * broadcasts show no toast.
	 */
	boolean isRefreshedDone = false;

	boolean isFirstClickRefresh = true;

	/* 联系人栈 */
	BTStack mPositionStack = null;

	/**
	 * On connect, caches the service interface and the own login name, then registers the receiver
	 * and builds the UI; if fetching the name throws, setup still goes ahead with mSelfLoginName
	 * left null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				mSelfLoginName = mService.getSelfLoginName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			registerBroadcast();
			initUI();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * Runs the delayed UI messages on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESUME_FUCTION_BTN) {
			} else if (msg.what == ON_USER_STATUS_CHANGED) {
				onUserStatusChanged();
			} else if (msg.what == ON_DELETE_GROUPING) {
				// The refresh and success toast happen only while page 1 shows its root level.
				if (mAdapter[1].getParentGroup() == null) {
					try {
						mService.updateViewInfo();
						Toast.makeText(getActivity(),
								R.string.bigant_delete_grouping_success,
								Toast.LENGTH_SHORT).show();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Leaves mSelectUsers null; getSelectedUsers creates it on demand.
	 */
	public BigAntContactCenter() {
		mMode = MODE_NOMAL;
	}

	/**
	 * Used for selection screens, with an empty selection list ready.
	 */
	public BigAntContactCenter(int mode) {
		mMode = mode;
		mSelectUsers = new ArrayList();
	}

	/**
	 * Runs only after the service has connected, and only once per fragment because of isUiInited;
	 * views are looked up in the activity's hierarchy, not the fragment's own view.
	 */
	final void initUI() {
		if (mService != null && !isUiInited) {
			mPager = (ViewPager) getActivity().findViewById(
					R.id.big_ant_contact_nav_view_pager);
			mCompanyContactsBackground = (RelativeLayout) getActivity()
					.findViewById(R.id.contact_company_contact_background);
			mPrivateContactsBackground = (RelativeLayout) getActivity()
					.findViewById(R.id.contact_private_contact_background);
			mGroupContactsBackground = (RelativeLayout) getActivity()
					.findViewById(R.id.contact_group_contact_background);
			mCompanyContactsText = (TextView) getActivity().findViewById(
					R.id.contact_company_contact_text);
			mPrivateContactsText = (TextView) getActivity().findViewById(
					R.id.contact_private_contact_text);
			mGroupContactsText = (TextView) getActivity().findViewById(
					R.id.contact_group_contact_text);

			// The first tab starts highlighted to match setCurrentItem(0) below.
			mCompanyContactsText.setTextColor(BTN_SELECTED_COLOR);
			mPrivateContactsText.setTextColor(BTN_UNSELECTED_COLOR);
			mGroupContactsText.setTextColor(BTN_UNSELECTED_COLOR);

			// Tab indices 0, 1 and 2 equal the pager page indices.
			mCompanyContactsBackground
					.setOnClickListener(new ContactTabClickListener(this, 0));
			mPrivateContactsBackground
					.setOnClickListener(new ContactTabClickListener(this, 1));
			mGroupContactsBackground
					.setOnClickListener(new ContactTabClickListener(this, 2));

			// Three identical pages are inflated with the pager as layout parent but not attached;
			// the pager adds each one in instantiateItem.
			mListView = new ArrayList();

			LayoutInflater mInflater = getActivity().getLayoutInflater();
			mListView.add((View) mInflater.inflate(R.layout.contact_list_view,
					mPager, false));
			mListView.add((View) mInflater.inflate(R.layout.contact_list_view,
					mPager, false));
			mListView.add((View) mInflater.inflate(R.layout.contact_list_view,
					mPager, false));

			// Needs mListView already filled, so it must follow the inflation above.
			setSwipeRefreshLayout();

			mtitleFunction = (ImageButton) getActivity().findViewById(
					R.id.title_back_function);
			// Only multi-select shows the title button, with the select icon.
			if (mMode == MODE_SELECT_MULTI) {
				mtitleFunction.setBackgroundResource(R.drawable.bigant_select);
				mtitleFunction.setVisibility(View.VISIBLE);

			} else {
				mtitleFunction.setVisibility(View.GONE);

			}

			// The pager adapter's constructor allocates mAdapter and both loading maps, so none of
			// them exist before this line.
			mPager.setAdapter(new ContactPagerAdapter(this, mListView));
			mPager.setCurrentItem(0);

			// On a page change, redraws the new page and recolours the tabs; the title shows the
			// open group's name, or the root title when the page is at its root, and page 2 always
			// gets the root title.
			mPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int page) {
					updateList();
					switch (page) {
					case 0:
						mCompanyContactsText.setTextColor(BTN_SELECTED_COLOR);
						mPrivateContactsText.setTextColor(BTN_UNSELECTED_COLOR);
						mGroupContactsText.setTextColor(BTN_UNSELECTED_COLOR);
						BTGroupInfo group = mAdapter[0].getParentGroup();
						if (group == null) {
							((BigAntBaseActivity) getActivity())
									.updateTitle(getActivity().getString(
											R.string.group_root_title));
						} else {
							((BigAntBaseActivity) getActivity())
									.updateTitle(group.getmGroupName());
						}
						break;
					case 1:
						mCompanyContactsText.setTextColor(BTN_UNSELECTED_COLOR);
						mPrivateContactsText.setTextColor(BTN_SELECTED_COLOR);
						mGroupContactsText.setTextColor(BTN_UNSELECTED_COLOR);
						BTGroupInfo group1 = mAdapter[1].getParentGroup();
						if (group1 == null) {
							((BigAntBaseActivity) getActivity())
									.updateTitle(getActivity().getString(
											R.string.group_root_title));
						} else {
							((BigAntBaseActivity) getActivity())
									.updateTitle(group1.getmGroupName());
						}
						break;
					case 2:
						mCompanyContactsText.setTextColor(BTN_UNSELECTED_COLOR);
						mPrivateContactsText.setTextColor(BTN_UNSELECTED_COLOR);
						mGroupContactsText.setTextColor(BTN_SELECTED_COLOR);
						((BigAntBaseActivity) getActivity())
								.updateTitle(getActivity().getString(
										R.string.group_root_title));
						break;
					}
				}
			});

			// Marks the UI as built so later initUI calls do nothing.
			isUiInited = true;
		}
	}

	/**
	 * Applies load progress for a group. pr runs up to 100; pr 40 shows the loading text followed
	 * by "(40%)". Only exactly 100 reveals the list, reloads the parent group and its children if
	 * that group is still open, and removes the map entries, so later updates for that ID are
	 * ignored.
	 */
	final synchronized void onGroupRefreshed(String groupID, int pr)
			throws RemoteException {
		if (mGroupTextViewMap.containsKey(groupID)
				&& mGroupListViewMap.containsKey(groupID)) {
			TextView tv = ((TextView) mGroupTextViewMap.get(groupID));
			String txt = getString(R.string.bigant_group_loadingfull) + "("
					+ pr + "%)";
			if (tv != null) {
				tv.setText(txt);
			}
			if (pr == 100) {
				ListView listView = (ListView) mGroupListViewMap.get(groupID);
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(getString(R.string.bigant_group_loadingfull));
					tv.setVisibility(View.GONE);
				}

				// 更新UI界面
				ContactListAdapter adapter = (ContactListAdapter) listView
						.getAdapter();// 获取到了联系人适配器
				// By the time loading ends the user may have moved elsewhere, so the reload
				// happens only if this adapter still shows the group that finished.
				BTGroupInfo parentInfo = adapter.getParentGroup();
				if (parentInfo != null
						&& groupID.equals(parentInfo.getmGroupID(false))) {
					// The group info is fetched again, and setParentGroup with a non-null group
					// also refreshes the activity title from it.
					parentInfo = mService.getGroupInfoByID(parentInfo
							.getmGroupID(false));
					adapter.setParentGroup(parentInfo);
					adapter.setGroupsAndUsers(
							mService.getChildGroupList(groupID),
							mService.getChildUserList(groupID));
				}

				mGroupTextViewMap.remove(groupID);
				mGroupListViewMap.remove(groupID);
			}
		}
	}

	/**
	 * Called both from the service connection and from onResume; the flag blocks double
	 * registration, and onStop clears it so the next onResume registers again. mReceiver is
	 * created in onActivityCreated.
	 */
	final void registerBroadcast() {
		if (!mIsRegisted) {
			IntentFilter mFilter = new IntentFilter();
			// These action strings must match the ones ContactCenterReceiver compares against.
			mFilter.addAction("onUserStatusChanged");
			mFilter.addAction("onGroupRefreshDone");
			mFilter.addAction("onGroupLoadingRefresh");
			mFilter.addAction("bigant_contact_refresh_fail");
			mFilter.addAction("bigant_out_groupdis");
			getActivity().registerReceiver(mReceiver, mFilter);
			mIsRegisted = true;
		}
	}

	/**
	 * Handles status changes, group load progress, refresh completion and refresh failure.
	 */
	private ContactCenterReceiver mReceiver;

	/**
	 * Gives each page's pull-to-refresh layout the same colours and this fragment as listener;
	 * onRefresh picks the action from the current page, not from the layout that was pulled.
	 */
	@SuppressLint("ResourceAsColor")
	private void setSwipeRefreshLayout() {
		SwipeRefreshLayout swipeRefreshLayout0 = (SwipeRefreshLayout) ((View) mListView
				.get(0)).findViewById(R.id.contact_swipe_refresh_widget);
		swipeRefreshLayout0.setColorScheme(R.color.txt_select_color, R.color.txt_select_color,
				R.color.txt_select_color, R.color.txt_select_color);
		swipeRefreshLayout0.setOnRefreshListener(this);

		SwipeRefreshLayout swipeRefreshLayout1 = (SwipeRefreshLayout) ((View) mListView
				.get(1)).findViewById(R.id.contact_swipe_refresh_widget);
		swipeRefreshLayout1.setColorScheme(R.color.txt_select_color, R.color.txt_select_color,
				R.color.txt_select_color, R.color.txt_select_color);

		SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout) ((View) mListView
				.get(2)).findViewById(R.id.contact_swipe_refresh_widget);
		swipeRefreshLayout1.setOnRefreshListener(this);
		swipeRefreshLayout2.setColorScheme(R.color.txt_select_color, R.color.txt_select_color,
				R.color.txt_select_color, R.color.txt_select_color);
		swipeRefreshLayout2.setOnRefreshListener(this);
	}

	/**
	 * Asks for a new friend grouping name in a dialog whose title is half the display width. On
	 * OK, a name that is blank after trimming shows a prompt and the dialog stays open; otherwise
	 * the grouping is created, a toast is shown and the dialog closes. Any exception is printed
	 * and leaves the dialog open.
	 */
	final void showCreateGroupingDialog() {
		final BigantCustomDialog dialog = new BigantCustomDialog(getActivity(),
				true);
		dialog.getTitle().setText(R.string.enter_group_name);
		dialog.getTitle().setWidth(
				getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2);
		final EditText editText = dialog.getEditText();
		editText.setHint(R.string.bigant_input_grouping_name_hist);
		dialog.getOkBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				try {
					name = name.trim();
					if (null != name && 0 != name.length()) {
						mService.createGroupOfFriend(name);
						Toast.makeText(getActivity(),
								R.string.bigant_create_grouping_success,
								Toast.LENGTH_SHORT).show();
						dialog.cancelDialog();
					} else {
						Toast.makeText(getActivity(),
								R.string.bigant_input_grouping_name,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.showDialog();
	}

	/**
	 * Clears the spinner on all three pages; callers invoke it right after sending the refresh
	 * request, not when the data arrives.
	 */
	private void stopRefresh() {
		for (int i = 0; i < 3; i++) {
			SwipeRefreshLayout mswp = (SwipeRefreshLayout) ((View) mListView
					.get(i)).findViewById(R.id.contact_swipe_refresh_widget);
			if (mswp.isRefreshing()) {
				mswp.setRefreshing(false);
			}
		}
	}

	/**
	 * True while mReceiver is registered with the activity.
	 */
	private boolean mIsRegisted = false;

	/**
	 * Called from onStop, pairing with registerBroadcast in onResume.
	 */
	private void unregisterBroadcast() {
		if (mIsRegisted) {
			getActivity().unregisterReceiver(mReceiver);
			mIsRegisted = false;
		}
	}

	/**
	 * Returns false only when the current page is at its root, leaving back handling to the
	 * caller; otherwise it moves one level up and returns true, even when an exception is caught.
	 * Page 2 never gets a parent group, so back there always returns false.
	 */
	public boolean OnBackClicked() {
		try {
			int index = mPager.getCurrentItem();

			BTGroupInfo mParent = mAdapter[index].getParentGroup();
			if (mParent == null) {
				return false;
			}
			String groupID = mParent.getmGroupID(false);
			// If the group being left is still loading, its list is shown again and the loading
			// text hidden so the parent level is visible; the map entries stay, so progress
			// updates still arrive.
			if (mGroupListViewMap.containsKey(groupID)
					&& mGroupTextViewMap.containsKey(groupID)) {
				ListView list = (ListView) mGroupListViewMap.get(groupID);
				list.setVisibility(View.VISIBLE);

				TextView loading = (TextView) mGroupTextViewMap.get(groupID);
				loading.setVisibility(View.GONE);
			}

			String parentID = mParent.getmParentID();
			BTGroupInfo mGroupInfo = mParent;

			// A null or empty parent ID means the group sits at the top, so the page's root lists
			// are loaded by page index and the title depends on the mode.
			if (parentID == null || parentID.equals("")) {
				List mGroupList = mService.getRootGroupListByIndex(index);
				List mUserList = mService.getRootUserListByIndex(index);

				mAdapter[index].setParentGroup(null);
				mAdapter[index].setGroupsAndUsers(mGroupList, mUserList);

				if (mMode == MODE_NOMAL) {
					((BigAntBaseActivity) getActivity()).updateTitle(getActivity()
							.getResources().getString(R.string.group_root_title));
				} else {
					((BigAntBaseActivity) getActivity()).updateTitle(getActivity()
							.getResources().getString(
									R.string.bigant_select_all_contact));
				}
			} else {
				try {
					mGroupInfo = mService.getGroupInfoByID(parentID);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				List mGroupList = mService.getChildGroupList(parentID);
				List mUserList = mService.getChildUserList(parentID);

				mAdapter[index].setParentGroup(mGroupInfo);
				mAdapter[index].setGroupsAndUsers(mGroupList, mUserList);
			}
			mAdapter[index].notifyDataSetChanged();
			// Only page 0 pushes positions when a group is opened, so only page 0 pops; the saved
			// row is restored only if the list still has that many rows, e.g. a saved 12 with 8
			// rows leaves the scroll alone.
			if (index == 0) {
				int position = (Integer) mPositionStack.pop();

				if (mAdapter[index].getCount() > position) {
					mAdapter[index].getListView().setSelection(position);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns the user list if it holds anyone, otherwise the chosen discussion, which may be
	 * null.
	 */
	public Object getSelectResult() {
		return mSelectUsers.size() != 0 ? mSelectUsers : mSelectGroupDis;
	}

	public List getSelectedUsers() {
		if (mSelectUsers == null) {
			mSelectUsers = new ArrayList();
		}
		return mSelectUsers;
	}

	/**
	 * Returns false whenever no exclude list has been set, even for the own login. Otherwise a
	 * name is excluded if the list contains it exactly or it equals the own login name ignoring
	 * case, e.g. "ADMIN" matches an own login of "admin".
	 */
	public boolean isExclude(String loginName) {
		if (mExcludeItems == null) {
			return false;
		}
		if (mExcludeItems.contains(loginName)
				|| loginName.equalsIgnoreCase(mSelfLoginName)) {
			return true;
		}
		return false;
	}

	private boolean isUiInited = false;

	/**
	 * Creates the receiver that registerBroadcast later registers.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mReceiver = new ContactCenterReceiver(this);
	}

	/**
	 * Binds the main service with auto-create, loads the tab colours and starts an empty position
	 * stack for page 0.
	 */
	@Override
	public void onAttach(Activity activity) {
		activity.bindService(new Intent(getActivity(), BigAntMainService.class),
				mConnection, Service.BIND_AUTO_CREATE);

		BTN_SELECTED_COLOR = activity.getResources().getColor(R.color.btn_select_color);
		BTN_UNSELECTED_COLOR = activity.getResources().getColor(
				R.color.contact_bottom_text_color_unchecked);

		mPositionStack = new BTStack();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Registers the favourite/discussion receiver for the whole view lifetime until onDestroy,
	 * unlike mReceiver, which follows onResume and onStop; the returned layout supplies the pager
	 * and tabs that initUI finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		IntentFilter mFilter = new IntentFilter(
				"bigant_favourate_refresh");
		mFilter.addAction("bigant_delete_groupdis");
		mFilter.addAction("bigant_rename_groupdis");
		mFilter.addAction("bigant_create_groupdis_ok");
		mFilter.addAction("bigant_refresh_groupdis_list");
		mFilter.addAction("bigant_out_groupdis");
		getActivity().registerReceiver(mFavouratRec, mFilter);

		return inflater.inflate(R.layout.contact_page_main, container, false);
	}

	/**
	 * Undoes the binding from onAttach and the registration from onCreateView.
	 */
	@Override
	public void onDestroy() {
		getActivity().unbindService(mConnection);
		getActivity().unregisterReceiver(mFavouratRec);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * A null parentID means the root of page 0 was refreshed, so page 0 is redrawn and scrolled to
	 * the top. The current page is then reloaded if it shows the refreshed group, or, when it is
	 * page 0 or 1 at its root, its root lists are reloaded whatever parentID was. Page 2 at root
	 * is not reloaded here.
	 */
	public void onGroupRefreshDone(String parentID) throws RemoteException {
		List groupList;
		List userList;
		isRefreshedDone = true;
		if (parentID == null) {
			mAdapter[0].notifyDataSetChanged();
			if (mAdapter[0].getCount() > 0) {
				mAdapter[0].getListView().setSelection(0);
			}
		}

		int index = mPager.getCurrentItem();
		if (mAdapter[index].getParentGroup() != null
				&& mAdapter[index].getParentGroup().getmGroupID(false)
						.equals(parentID)) {
			groupList = mService.getChildGroupList(parentID);
			userList = mService.getChildUserList(parentID);

			mAdapter[index].setGroupsAndUsers(groupList, userList);
			mAdapter[index].notifyDataSetChanged();
			if (mAdapter[index].getCount() > 0) {
				mAdapter[index].getListView().setSelection(0);
			}
		} else if (mAdapter[index].getParentGroup() == null && index != 2) {
			groupList = mService.getRootGroupListByIndex(index);
			userList = mService.getRootUserListByIndex(index);

			mAdapter[index].setGroupsAndUsers(groupList, userList);
			mAdapter[index].notifyDataSetChanged();

			if (mAdapter[index].getCount() > 0) {
				mAdapter[index].getListView().setSelection(0);
			}
		}
	}

	/**
	 * When shown again, restores the title: the root title for page 2 or for a page at its root,
	 * otherwise the open group's name. When hidden, drops any pending RESUME_FUCTION_BTN message.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			int index = mPager.getCurrentItem();
			BTGroupInfo mGroup = mAdapter[index].getParentGroup();
			if (index == 0 && mGroup == null) {
				((BigAntBaseActivity) getActivity()).updateTitle(getActivity()
						.getResources().getString(R.string.group_root_title));
			} else if (index == 1 && mGroup == null) {
				((BigAntBaseActivity) getActivity()).updateTitle(getActivity()
						.getResources().getString(R.string.group_root_title));
			} else if (index == 2) {
				((BigAntBaseActivity) getActivity()).updateTitle(getActivity()
						.getResources().getString(R.string.group_root_title));
			} else {
				((BigAntBaseActivity) getActivity()).updateTitle(mGroup
						.getmGroupName());
			}
		} else {
			mUiHandler.removeMessages(RESUME_FUCTION_BTN);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * A favourite refresh reloads page 1 only while it is inside a group of member type 2, passing
	 * null groups so the adapter clears its group list. Deleting or leaving a discussion reloads
	 * the names and then asks the service to refresh discussions. Rename, list refresh and create
	 * reload the names and post RESUME_FUCTION_BTN after 2 seconds.
	 */
	private BroadcastReceiver mFavouratRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("bigant_favourate_refresh")) {
				BTGroupInfo pInfo = mAdapter[1].getParentGroup();
				if (pInfo != null && pInfo.getMemberType() == 2) {
					try {
						List list = mService.getChildUserList(pInfo
								.getmGroupID(false));

						mAdapter[1].setGroupsAndUsers(null, list);
						mAdapter[1].notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (intent.getAction().equals(
					"bigant_delete_groupdis")
					|| intent.getAction().equals(
							"bigant_out_groupdis")) {
				if (mAdapter[2] != null) {
					try {
						List mList = mService.getGroupDisNameList();
						mAdapter[2].setGroupDisList(mList);
						mAdapter[2].notifyDataSetChanged();
						try {
							mService.refreshGroupdis();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else if (intent.getAction().equals(
					"bigant_rename_groupdis")
					|| intent.getAction().equals(
							"bigant_refresh_groupdis_list")
					|| intent.getAction().equals(
							"bigant_create_groupdis_ok")) {
				if (mAdapter[2] != null) {
					try {
						List mList = mService.getGroupDisNameList();
						mAdapter[2].setGroupDisList(mList);
						mAdapter[2].notifyDataSetChanged();
						mUiHandler.sendEmptyMessageDelayed(RESUME_FUCTION_BTN,
								2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Walks the pages in order, reloading each one's children for the group it shows, and skips
	 * pages whose adapter is not created yet. It returns false as soon as it meets a page at its
	 * root, so later pages are not reloaded: with page 0 at root, nothing is reloaded.
	 */
	public boolean onUserStatusChanged() {
		for (int i = 0; i < mListView.size(); i++) {
			if (mAdapter[i] != null) {
				try {
					BTGroupInfo mGroup = mAdapter[i].getParentGroup();
					if (mGroup == null) {
						return false;
					}
					List groupList = mService.getChildGroupList(mGroup
							.getmGroupID(false));
					List userList = mService.getChildUserList(mGroup
							.getmGroupID(false));

					mAdapter[i].setGroupsAndUsers(groupList, userList);
					mAdapter[i].notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Page 2 asks for a discussion refresh. Otherwise a page at its root asks for a view update,
	 * and a group of member type 4 or 2 sends sendLIMCmd with its getmGroupID(true) and that type.
	 * Other member types send nothing.
	 */
	@Override
	public void onRefresh() {
		int curItem = mPager.getCurrentItem();
		if (curItem == 2) {
			try {
				mService.refreshGroupdis();
				stopRefresh();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		}

		BTGroupInfo group = mAdapter[curItem].getParentGroup();
		if (group == null) {
			try {
				mService.updateViewInfo();
				stopRefresh();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (group != null && group.getMemberType() == 4) {
			if (mService != null) {
				try {
					mService.sendLIMCmd(group.getmGroupID(true), 4);
					stopRefresh();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (group != null && group.getMemberType() == 2) {
			if (mService != null) {
				try {
					mService.sendLIMCmd(group.getmGroupID(true), 2);
					stopRefresh();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * initUI does nothing until the service has connected, and the connection callback then builds
	 * the UI itself.
	 */
	@Override
	public void onResume() {
		initUI();
		registerBroadcast();
		super.onResume();
	}

	/**
	 * Toggles page-wide selection: the first call adds every user row on the current page that is
	 * not excluded and not already chosen, and the next call removes them. isSelectAll flips only
	 * if the page has at least one user row. A host activity that is not BigAntSelectContact makes
	 * the cast fail, which is ignored.
	 */
	public void onSelectAll() {
		if (!isSelectAll) {
			for (int i = 0; i < mAdapter[mPager.getCurrentItem()].getCount(); i++) {
				Object mTempObj = mAdapter[mPager.getCurrentItem()].getItem(i);
				if (mTempObj instanceof BTUserItem) {
					BTUserItem mTempUserItem = (BTUserItem) mTempObj;
					if (!isExclude(((BTUserItem) mTempObj).getLoginName())) {
						if (!mSelectUsers.contains(mTempUserItem)) {
							mSelectUsers.add(mTempUserItem);
						}
					}
					isSelectAll = true;
				}
			}
		} else {
			for (int i = 0; i < mAdapter[mPager.getCurrentItem()].getCount(); i++) {
				Object mTempObj = mAdapter[mPager.getCurrentItem()].getItem(i);
				if (mTempObj instanceof BTUserItem) {
					BTUserItem mTempUserItem = (BTUserItem) mTempObj;
					if (!isExclude(((BTUserItem) mTempObj).getLoginName())) {
						if (mSelectUsers.contains(mTempUserItem)) {
							mSelectUsers.remove(mTempUserItem);
						}
					}
					isSelectAll = false;
				}
			}
		}
		try {
			((BigAntSelectContact) getActivity()).checkOKBtn();
		} catch (Exception e) {

		}
		mAdapter[mPager.getCurrentItem()].notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		unregisterBroadcast();
		super.onStop();
	}

	/**
	 * A null list is ignored, keeping any earlier exclusions.
	 */
	public void setExcludes(List excludes) {
		if (excludes != null) {
			mExcludeItems = excludes;
		}
	}

	/**
	 * Notified when a discussion is picked in MODE_TRANS_MSG or MODE_SHARE.
	 */
	public void setListener(GroupDisSelectedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Does nothing before the UI is built or before the current page has its adapter.
	 */
	public void updateList() {
		if (mPager != null) {
			int index = mPager.getCurrentItem();
			if (mAdapter[index] != null) {
				mAdapter[index].notifyDataSetChanged();
			}
		}
	}

}
