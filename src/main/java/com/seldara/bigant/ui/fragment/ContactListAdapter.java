/*
 * Supplies the rows of one pager page, with the row order chosen by page index, mode and the
 * activity's contact sort setting. Pages other than 1 and 2 mix groups and users, followed by an
 * "others" tag row and the groups of member type 666. Page 1 lists groups at its root, with an
 * optional create row, and users inside a group. Page 2 lists discussion names, with a create row
 * in normal mode. getItemViewType picks a row kind from the position, getItem turns the position
 * into a list index using the same offsets, and getView inflates and fills a fresh row each time.
 */
package com.seldara.bigant.ui.fragment;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.ui.BigAntBaseActivity;
import com.seldara.bigant.utilites.BTFunctionSwitch;
import com.seldara.bigant.utilites.BTUserPhoto;
import com.seldara.bigant.utilites.BTUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

	class ContactListAdapter extends BaseAdapter {
		/**
		 * Row kinds returned by getItemViewType and used by getItem and getView.
		 */
		private static final int TYPE_TAG = 0;
		private static final int TYPE_GROUP = 1;
		private static final int TYPE_COOP = 2;
		private static final int TYPE_USER = 3;
		private static final int TYPE_GROUPDIS = 4;
		private static final int TYPE_CREATE_GROUPDIS = 5;
		private static final int TYPE_CREATE_GROUP = 6;

		private LayoutInflater mInflater;
		private List mGroupList;
		private List mUserList;
		private List mGroupDisList;
		/**
		 * Number of member-type-666 groups in mGroupList; when above zero, getCount adds one tag
		 * row before them.
		 */
		private int mCoopGroupCount = 0;
		private BTGroupInfo mParentGroup;
		private ListView mListView;
		/**
		 * The pager page this adapter serves, 0 to 2, which selects the row rules.
		 */
		public int pageIndex = 0;
		final BigAntContactCenter contactCenter;

		/**
		 * Starts with empty lists so every count is zero before data arrives.
		 */
		public ContactListAdapter(
				BigAntContactCenter contactcenter, Context context, int page,
				int i) {
			this.contactCenter = contactcenter;
			mInflater = LayoutInflater.from(context);
			mGroupList = new ArrayList();
			mUserList = new ArrayList();
			mGroupDisList = new ArrayList();
			pageIndex = page;
		}

		/**
		 * Keeps the given lists themselves when non-null; a null argument empties the current list
		 * in place instead. Discussions are cleared and the member-type-666 groups recounted, e.g.
		 * member types 1, 666 and 666 give a count of 2.
		 */
		public void setGroupsAndUsers(List groups, List users) {
			mCoopGroupCount = 0;
			if (groups != null) {
				mGroupList = groups;
			} else {
				mGroupList.clear();
			}
			if (users != null) {
				mUserList = users;
			} else {
				mUserList.clear();
			}
			mGroupDisList.clear();
			if (mGroupList.size() != 0) {

				Iterator<BTGroupInfo> itor = mGroupList.iterator();
				while (itor.hasNext()) {
					BTGroupInfo tempGroup = itor.next();
					if (tempGroup.getMemberType() == 666) {
						mCoopGroupCount++;
					}
				}
			}
		}

		/**
		 * Puts the adapter into discussion mode by emptying the group and user lists and keeping
		 * the given list.
		 */
		public void setGroupDisList(List list) {
			mCoopGroupCount = 0;
			mGroupList.clear();
			mUserList.clear();
			mGroupDisList = list;
		}

		/**
		 * A non-null group also sets the activity title to its name; for null, callers set the
		 * title themselves.
		 */
		public void setParentGroup(BTGroupInfo group) {
			if (group != null) {
				((BigAntBaseActivity) contactCenter.getActivity())
						.updateTitle(group.getmGroupName());
			}
			mParentGroup = group;
		}

		public void setListView(ListView list) {
			mListView = list;
		}

		public ListView getListView() {
			return mListView;
		}

		public BTGroupInfo getParentGroup() {
			return mParentGroup;
		}

		/**
		 * On page 1, normal mode at root, row 0 is the create row only when mNeedCreateGrouping is
		 * set, and is otherwise a group; inside a group every page 1 row is a user.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = TYPE_GROUP;
			if (pageIndex == 2) {
				if (contactCenter.mMode == BigAntContactCenter.MODE_NOMAL
						&& position == 0) {
					type = TYPE_CREATE_GROUPDIS;
				} else {
					type = TYPE_GROUPDIS;
				}
			} else if (pageIndex == 1) {
				if (contactCenter.mMode == BigAntContactCenter.MODE_NOMAL
						&& mParentGroup == null) {
					if (position == 0) {
						if (BTFunctionSwitch.mNeedCreateGrouping) {
							type = TYPE_CREATE_GROUP;
						}
					} else {
						type = TYPE_GROUP;
					}
				} else {
					if (mParentGroup != null) {
						type = TYPE_USER;
					} else {
						type = TYPE_GROUP;
					}
				}
			} else {
				// With sort on, non-666 groups come first and then users; with it off, users come
				// first. Example: 3 groups (one of type 666), 2 users, sort on: rows 0 and 1 are
				// groups, 2 and 3 users, 4 the tag, 5 the 666 group.
				boolean isOnlineSortMode = ((BigAntBaseActivity) contactCenter.getActivity())
						.getConfig().mContactSort;
				if (position < (isOnlineSortMode ? mGroupList.size()
						- mCoopGroupCount : mUserList.size())) {
					type = isOnlineSortMode ? TYPE_GROUP : TYPE_USER;
				} else if (position < mGroupList.size() + mUserList.size()
						- mCoopGroupCount) {
					type = isOnlineSortMode ? TYPE_USER : TYPE_GROUP;
				} else if (position == mGroupList.size() + mUserList.size()
						- mCoopGroupCount) {
					type = TYPE_TAG;
				} else {
					type = TYPE_COOP;
				}
			}
			return type;
		}

		/**
		 * Lists plus the tag row and the create rows; e.g. page 2 in normal mode with 3
		 * discussions gives 4 rows.
		 */
		@Override
		public int getCount() {
			int count = mGroupList.size() + mUserList.size()
					+ mGroupDisList.size();
			if (mCoopGroupCount > 0) {
				count++;
			}
			if (pageIndex == 2
					&& contactCenter.mMode == BigAntContactCenter.MODE_NOMAL) { // 组讨论第一行显示为“＋”，表示创建组讨论
				count++;
			}
			if (pageIndex == 1
					&& contactCenter.mMode == BigAntContactCenter.MODE_NOMAL
					&& BTFunctionSwitch.mNeedCreateGrouping
					&& mParentGroup == null) {
				count++;
			}
			return count;
		}

		/**
		 * Subtracts the rows shown before each kind. With the example above, user row 2 maps to
		 * mUserList index 2 - 3 + 1 = 0, and row 5 maps to mGroupList index 5 - 2 - 1 = 2, the
		 * last entry. A page 1 create row shifts groups by one, and discussions shift by one in
		 * normal mode.
		 */
		@Override
		public Object getItem(int position) {
			Object object = null;
			int type = getItemViewType(position);
			boolean isOnlineSortMode = ((BigAntBaseActivity) contactCenter
					.getActivity()).getConfig().mContactSort;
			switch (type) {
			case TYPE_GROUP:
				if (pageIndex == 1
						&& contactCenter.mMode == BigAntContactCenter.MODE_NOMAL
						&& BTFunctionSwitch.mNeedCreateGrouping) {
					object = isOnlineSortMode ? mGroupList.get(position - 1)
							: mGroupList.get(position - mUserList.size() - 1);
				} else {
					object = isOnlineSortMode ? mGroupList.get(position)
							: mGroupList.get(position - mUserList.size());
				}
				break;
			case TYPE_USER:
				object = isOnlineSortMode ? mUserList.get(position
						- mGroupList.size() + mCoopGroupCount) : mUserList.get(position);
				break;
			case TYPE_TAG:
				object = null;
				break;
			case TYPE_COOP:
				object = mGroupList.get(position - mUserList.size() - 1);
				break;
			case TYPE_GROUPDIS:
				object = contactCenter.mMode == BigAntContactCenter.MODE_NOMAL ? mGroupDisList
						.get(position - 1) : mGroupDisList.get(position);
				break;
			case TYPE_CREATE_GROUPDIS:
			case TYPE_CREATE_GROUP:
				object = null;
				break;
			}
			return object;
		}

		/**
		 * Row IDs are not used, so every row reports 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Ignores convertView and inflates a new row every call; the holder only groups this
		 * call's view references. Tag rows use their own layout, which has just a name field.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			int layoutID = R.layout.contact_list_item;

			ContactListHolder listHolder = new ContactListHolder(this);
			if (getItemViewType(position) == TYPE_TAG) {
				layoutID = R.layout.contact_list_tag;
				view = mInflater.inflate(layoutID, parent, false);
				listHolder.mContactName = (TextView) view
						.findViewById(R.id.contact_item_tag);
			} else {
				view = mInflater.inflate(layoutID, parent, false);
				listHolder.mContactPhoto = (ImageView) view
						.findViewById(R.id.contact_photo);
				listHolder.mContactName = (TextView) view
						.findViewById(R.id.contact_name);
				listHolder.mContactNote = (TextView) view
						.findViewById(R.id.contact_Note);
				listHolder.mContactFunction = (ImageView) view
						.findViewById(R.id.contact_function);
			}
			Object object = getItem(position);
			int type = getItemViewType(position);
			if (type == TYPE_TAG) {
				listHolder.mContactName.setText(R.string.others);
			} else {
				if (type == TYPE_CREATE_GROUPDIS) { // 每项为创建组讨论时
					listHolder.mContactPhoto
							.setImageResource(R.drawable.bigant_groupdis_default_icon);
					listHolder.mContactName.setText(R.string.bigant_create_group_discussion);
					listHolder.mContactPhoto
							.setImageResource(R.drawable.bigant_create_group_discussion);
					listHolder.mContactPhoto.setVisibility(View.VISIBLE);
					listHolder.mContactFunction.setVisibility(View.GONE);
					listHolder.mContactNote.setVisibility(View.GONE);
					listHolder.mContactNote.setVisibility(View.GONE);
				} else if (type == TYPE_CREATE_GROUP) {
					listHolder.mContactPhoto
							.setImageResource(R.drawable.bigant_groupdis_default_icon);
					listHolder.mContactName.setText(R.string.click_to_create_group);

					listHolder.mContactPhoto
							.setImageResource(R.drawable.bigant_create_group_discussion);
					listHolder.mContactPhoto.setVisibility(View.VISIBLE);

					listHolder.mContactFunction.setVisibility(View.GONE);
					listHolder.mContactNote.setVisibility(View.GONE);
					listHolder.mContactNote.setVisibility(View.GONE);
				} else if (type == TYPE_GROUP || type == TYPE_COOP) { // 如果是每项为组
					BTGroupInfo mGroup = (BTGroupInfo) object;
					listHolder.mContactPhoto
							.setImageResource(R.drawable.contacts_group_smal1_l_icon);

					listHolder.mContactName.setText(mGroup.getmGroupName());

					listHolder.mContactFunction.setVisibility(View.VISIBLE);
					listHolder.mContactFunction
							.setImageResource(R.drawable.contact_item_sight_icon);
					listHolder.mContactNote.setText("");
					listHolder.mContactNote.setVisibility(View.GONE);
				} else if (type == TYPE_USER) { // 如果每项为用户
					BTUserItem mTempUser = (BTUserItem) object;
					// The status comes from the service through BTUtils, and also picks the photo
					// drawn for the user.
					int status = BTUtils.getUserStatus(contactCenter.mService,
							mTempUser.getLoginName());

					BTUserPhoto.setUserPhoto(listHolder.mContactPhoto,
							mTempUser, contactCenter.getActivity(), status);

					String prefixNote = "";
					// 0, 1 and 4 are offline, as in BTItemManager.addUserStatus
					if (status == 0 || status == 1 || status == 4) {
						prefixNote = contactCenter.getString(R.string.offline);
					} else {
						prefixNote = contactCenter.getString(R.string.online);
					}

					listHolder.mContactName.setText(mTempUser.getName());
					// Outside normal mode, users that are not excluded get a checkbox, checked
					// when mSelectUsers contains them.
					if (contactCenter.mMode != BigAntContactCenter.MODE_NOMAL
							&& !contactCenter.isExclude(mTempUser.getLoginName())) {
						if (contactCenter.mSelectUsers.contains(mTempUser)) {
							listHolder.mContactFunction
									.setImageResource(R.drawable.checkbox_selected);
							listHolder.mContactFunction
									.setVisibility(View.VISIBLE);
						} else {
							listHolder.mContactFunction
									.setImageResource(R.drawable.checkbox_unselected);
							listHolder.mContactFunction
									.setVisibility(View.VISIBLE);
						}
					} else {
						listHolder.mContactFunction.setVisibility(View.GONE);
					}

					listHolder.mContactNote.setVisibility(View.VISIBLE);
					// The online or offline word is placed directly before the user's own note.
					listHolder.mContactNote.setText(prefixNote
							+ mTempUser.getNote());

				} else if (type == TYPE_GROUPDIS) { // 如果每项为组讨论
					String mGroupDis = (String) object;

					listHolder.mContactPhoto
							.setImageResource(R.drawable.bigant_groupdis_default_icon);

					listHolder.mContactName.setText(mGroupDis);
					if (contactCenter.mMode == BigAntContactCenter.MODE_TRANS_MSG
							|| contactCenter.mMode == BigAntContactCenter.MODE_SHARE) {// 如果是别的功能页面进入选择群组页面
						try {
							// In selection modes page 2 has no create row, so the row position
							// matches the service's discussion index.
							BTGroupDisInfo mInfo = contactCenter.mService
									.getGroupDisByIndex(position);
							if (contactCenter.mSelectGroupDis != null
									&& contactCenter.mSelectGroupDis.getID()
											.equals(mInfo.getID())) {

								listHolder.mContactFunction
										.setImageResource(R.drawable.checkbox_selected);
								listHolder.mContactFunction
										.setVisibility(View.VISIBLE);
							} else {
								listHolder.mContactFunction
										.setImageResource(R.drawable.checkbox_unselected);
								listHolder.mContactFunction
										.setVisibility(View.VISIBLE);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						listHolder.mContactFunction.setVisibility(View.GONE);
					}
					listHolder.mContactNote.setText("");
					listHolder.mContactNote.setVisibility(View.GONE);
				}
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
