/*
 * Gives the ViewPager the three prebuilt page views and, the first time each page is added, builds
 * its ContactListAdapter from service data and attaches click handlers. The constructor allocates
 * the fragment's mAdapter array and both loading maps. A tap routes by item type: null rows open
 * creation, discussion names open a chat or become the selection, groups open a deeper level and
 * start a remote load when empty, and users open a chat or details or change the selection.
 * Long-pressing a group on page 1 offers to delete that favourite grouping.
 */
package com.seldara.bigant.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.ui.BigAntChatActivity;
import com.seldara.bigant.ui.BigAntContactDetail;
import com.seldara.bigant.ui.BigAntSelectContact;
import com.seldara.bigant.ui.BigantCreateGroupdis;
import com.seldara.bigant.ui.BigantCustomDialog;
import com.seldara.bigant.utilites.BTFunctionSwitch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

	public class ContactPagerAdapter extends PagerAdapter {
		/**
		 * The same list object as the fragment's mListView.
		 */
		public List mListViews;
		final BigAntContactCenter contactCenter;

		public ContactPagerAdapter(
				BigAntContactCenter contactcenter, List list) {
			this.contactCenter = contactcenter;
			mListViews = list;

			// One slot per page, sized by the page list (three pages from initUI).
			contactCenter.mAdapter = new ContactListAdapter[(mListViews
					.size())];
			contactCenter.mGroupListViewMap = new HashMap();
			contactCenter.mGroupTextViewMap = new HashMap();
		}

		/**
		 * Removes only the view; the page's adapter stays in mAdapter and is reused when the page
		 * comes back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) mListViews.get(position));
		}

		@Override
		public int getCount() {
			return contactCenter.mListView.size();
		}

		/**
		 * Adds the page view at index 0; later calls for a page that already has an adapter only
		 * add the view, keeping its existing listeners.
		 */
		@Override
		public synchronized Object instantiateItem(ViewGroup container,
				final int position) {
			View view = (View) mListViews.get(position);
			((ViewPager) container).addView(view, 0);

			final ListView contactList = (ListView) view
					.findViewById(R.id.contact_listview);
			final TextView groupLoadingTxt = (TextView) view
					.findViewById(R.id.group_loading_text);
			// Pages 0 and 1 start from their root lists by index, and page 2 from the discussion
			// names.
			if (contactCenter.mAdapter[position] == null) {
				try {
					if (position == 0 || position == 1) {
						List groupList = contactCenter.mService
								.getRootGroupListByIndex(position);
						List userList = contactCenter.mService.getRootUserListByIndex(position);

						contactCenter.mAdapter[position] = new ContactListAdapter(contactCenter, contactCenter
								.getActivity(), position, position);
						contactCenter.mAdapter[position].setParentGroup(null);
						contactCenter.mAdapter[position].setGroupsAndUsers(groupList,
								userList);
					} else {
						List list = contactCenter.mService.getGroupDisNameList();

						contactCenter.mAdapter[position] = new ContactListAdapter(contactCenter, contactCenter
								.getActivity(), position, position);
						contactCenter.mAdapter[position].setParentGroup(null);
						contactCenter.mAdapter[position].setGroupDisList(list);
					}
				} catch (Exception e) {
					// Returning without storing an adapter leaves the slot null, so the next
					// instantiation tries again.
					e.printStackTrace();
					return view;
				}

				contactList.setAdapter(contactCenter.mAdapter[position]);
				contactCenter.mAdapter[position].setListView(contactList);

				// Only page 1 gets the long-press menu.
				if (contactCenter.mAdapter[position].pageIndex == 1) {
					contactList
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Row 0 is never offered, and the instanceof check skips user
									// and null rows; this position parameter is the row, shadowing
									// the page index.
									if (position != 0
											&& contactCenter.mAdapter[1].getItem(position) instanceof BTGroupInfo) {
										final BTGroupInfo groupInfo = (BTGroupInfo) contactCenter.mAdapter[1]
												.getItem(position);
										try {
											// Members are saved on the fragment so the confirm
											// handler can remove each from the favourite group
											// before deleting it.
											contactCenter.userList = contactCenter.mService
													.getChildUserList(groupInfo
															.getmGroupID(false));
										} catch (RemoteException e3) {
											e3.printStackTrace();
										}
										LayoutInflater mInflater = (LayoutInflater) contactCenter.getActivity()
												.getSystemService(
														Context.LAYOUT_INFLATER_SERVICE);
										View menuView = mInflater.inflate(
												R.layout.contact_long_item,
												null, false);
										final PopupWindow window = new PopupWindow(
												menuView,
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT,
												true);

										// A background drawable together with outside-touchable
										// lets a touch outside the popup dismiss it.
										window.setBackgroundDrawable(new ColorDrawable(0));
										window.setOutsideTouchable(true);

										Button mPrivate = (Button) menuView
												.findViewById(R.id.contact_private);
										ImageView line1 = (ImageView) menuView
												.findViewById(R.id.line1);
										Button mGroup = (Button) menuView
												.findViewById(R.id.contact_group);
										mGroup.setVisibility(View.GONE);

										mPrivate.setText(R.string.bigant_delete_grouping);
										line1.setVisibility(View.GONE);

										Drawable mBackgroup = contactCenter.getActivity()
												.getResources()
												.getDrawable(
														R.drawable.contact_long_item_background);
										Drawable mBackline = contactCenter.getActivity()
												.getResources()
												.getDrawable(
														R.drawable.contact_line);
										// The popup opens half a row width to the right and is
										// raised by height minus 5; e.g. a 60 px background, 80 px
										// row and 2 px line give 142, so it shows 137 px above the
										// drop-down spot.
										int longClickHeight = view.getHeight();
										int line1Height = mBackline
												.getIntrinsicHeight();
										int width = view.getWidth();
										int height = mBackgroup
												.getIntrinsicHeight()
												+ longClickHeight + line1Height;

										int hp = height - 5;
										window.showAsDropDown(view, width / 2,
												0 - hp);
										window.update();

										mPrivate.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												final BigantCustomDialog dialog = new BigantCustomDialog(
														contactCenter.getActivity(), true);
												dialog.getTitle()
														.setVisibility(
																View.GONE);
												dialog.getContent()
														.setVisibility(
																View.GONE);
												dialog.getDeleteTitle()
														.setVisibility(
																View.VISIBLE);
												dialog.getDeleteTitle()
														.setText(
																R.string.bigant_delete_grouping_text);
												dialog.getOkBtn()
														.setOnClickListener(
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		// Each member is removed in turn, and a failure for
																		// one does not stop the rest.
																		for (int i = 0; i < contactCenter.userList
																				.size(); i++) {
																			try {
																				contactCenter.mService.removeUserFromFavourite((BTUserItem) contactCenter.userList
																						.get(i),
																						groupInfo);
																			} catch (RemoteException e) {
																				e.printStackTrace();
																			}
																		}

																		// The grouping is deleted after its members; the
																		// delayed ON_DELETE_GROUPING message then refreshes
																		// the view if page 1 is at its root.
																		try {
																			contactCenter.mService.deleteFriendGrouping(groupInfo
																					.getmGroupID(false));
																		} catch (RemoteException e1) {
																			e1.printStackTrace();
																		}
																		// 删除分组后刷新
																		contactCenter.mUiHandler
																				.sendEmptyMessageDelayed(
																						contactCenter.ON_DELETE_GROUPING,
																						300);
																		dialog.cancelDialog();
																		window.dismiss();
																	}
																});

												dialog.getCancelBtn()
														.setOnClickListener(
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		window.dismiss();
																		dialog.cancelDialog();
																	}
																});

												dialog.showDialog();
											}
										});
									}
									return true;
								}
							});
				}

				// Here position is the page index and position1 the tapped row.
				contactList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position1, long id) {
								Object object = contactCenter.mAdapter[position]
										.getItem(position1);

								try {
									// A null item is the create row on page 2, or on page 1 when
									// creating groupings is enabled; other null rows such as the
									// tag do nothing.
									if (object == null
											&& contactCenter.mAdapter[position].pageIndex == 2) {
										Intent intent = new Intent(
												contactCenter.getActivity(),
												BigantCreateGroupdis.class);
										contactCenter.startActivity(intent);
									}

									else if (object == null
											&& contactCenter.mAdapter[position].pageIndex == 1
											&& BTFunctionSwitch.mNeedCreateGrouping) {
										contactCenter.showCreateGroupingDialog();
									}

									else if (object instanceof String) {
										if (contactCenter.mMode == BigAntContactCenter.MODE_NOMAL) {
											Intent intent = new Intent();
											intent.setClass(contactCenter.getActivity(),
													BigAntChatActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra(
													"TalkType",
													11);
											// In normal mode row 0 is the create row, so position1
											// - 1 gives the service's discussion index.
											try {
												intent.putExtra(
														"LOGIN_NAME",
														contactCenter.mService.getGroupDisByIndex(
																position1 - 1)
																.getTalkID());
											} catch (RemoteException e) {
												e.printStackTrace();
											}
											contactCenter.startActivity(intent);
										} else if (contactCenter.mMode == BigAntContactCenter.MODE_TRANS_MSG
												|| contactCenter.mMode == BigAntContactCenter.MODE_SHARE) {
											// Selection modes have no create row, so the row index
											// is used directly.
											contactCenter.mSelectGroupDis = contactCenter.mService
													.getGroupDisByIndex(position1);
											if (contactCenter.mListener != null) {
												contactCenter.mListener
														.onGroupDisSelectedListener();
											}
											try {
												((BigAntSelectContact) contactCenter.getActivity())
														.checkOKBtn();
											} catch (Exception e) {
											}
										}
									} else if (object instanceof BTGroupInfo) {
										// Opening a group loads its children, sends sendRUSCmd for
										// each member, then replaces the page contents and sets
										// the group as parent, which also updates the title.
										BTGroupInfo info = (BTGroupInfo) object;
										List groupList = contactCenter.mService.getChildGroupList(info
												.getmGroupID(false));
										List userList = contactCenter.mService.getChildUserList(info
												.getmGroupID(false));

										Iterator it = userList.iterator();
										while (it.hasNext()) {
											BTUserItem item = (BTUserItem) it.next();
											contactCenter.mService.sendRUSCmd(item
													.getLoginName());
										}

										contactCenter.mAdapter[position]
												.setGroupsAndUsers(groupList, userList);
										contactCenter.mAdapter[position].setParentGroup(info);

										// A group that is already loading shows its loading text
										// instead of the list.
										if (contactCenter.mGroupListViewMap.containsKey(info
												.getmGroupID(false))) {

											groupLoadingTxt
													.setVisibility(View.VISIBLE);
											contactList
													.setVisibility(View.GONE);
										} else {
											// An empty group asks the service to load it and is
											// registered in both maps, so onGroupRefreshed can
											// show progress and reveal the list at 100 percent.
											if (groupList.size() == 0
													&& userList.size() == 0) {
												contactCenter.mService.sendLIMCmd(
														info.getmGroupID(true),
														info.getMemberType());

												contactCenter.mGroupListViewMap.put(
														info.getmGroupID(false),
														contactList);
												contactCenter.mGroupTextViewMap.put(
														info.getmGroupID(false),
														groupLoadingTxt);
												contactList
														.setVisibility(View.GONE);
												groupLoadingTxt
														.setVisibility(View.VISIBLE);
											}
										}
										contactCenter.mAdapter[position]
												.notifyDataSetChanged();
										// Page 0 saves its scroll position for OnBackClicked to
										// pop.
										if (position == 0) {
											contactCenter.mPositionStack
													.push(contactList.getFirstVisiblePosition());
										}

										if (contactCenter.mAdapter[position].getCount() > 0) {
											contactList.setSelection(0);
										}
									} else if (object instanceof BTUserItem) {
										if (contactCenter.mMode == BigAntContactCenter.MODE_NOMAL) {
											BTUserItem user = (BTUserItem) object;

											String selfName = contactCenter.mService
													.getSelfLoginName();
											Intent intent = new Intent();

											// The user's own entry opens the detail screen with
											// NAME; anyone else opens a chat, and both get
											// LOGIN_NAME.
											if (!user.getLoginName()
													.equalsIgnoreCase(selfName)) {
												intent.setClass(contactCenter.getActivity(),
														BigAntChatActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra(
														"TalkType",
														0);
											} else {
												intent.setClass(contactCenter.getActivity(),
														BigAntContactDetail.class);
												intent.putExtra(
														"NAME",
														user.getName());
											}
											intent.putExtra(
													"LOGIN_NAME",
													user.getLoginName());
											contactCenter.startActivity(intent);
										} else if ((contactCenter.mMode == BigAntContactCenter.MODE_SELECT_SINGLE
												|| contactCenter.mMode == BigAntContactCenter.MODE_TRANS_MSG || contactCenter.mMode == BigAntContactCenter.MODE_SHARE)
												&& !contactCenter.isExclude(((BTUserItem) object)
														.getLoginName())) {
											// Single-choice modes replace the whole selection with
											// this user; excluded users are ignored.
											contactCenter.mSelectUsers.clear();
											contactCenter.mSelectUsers
													.add((BTUserItem) object);
											try {
												((BigAntSelectContact) contactCenter.getActivity())
														.checkOKBtn();
											} catch (Exception e) {
											}
										} else {
											// Multi-select toggles the user in or out of the
											// selection.
											if (!contactCenter.isExclude(((BTUserItem) object)
													.getLoginName())) {
												BTUserItem user = (BTUserItem) object;
												if (!contactCenter.mSelectUsers.contains(user)) {
													contactCenter.mSelectUsers.add(user);
												} else {
													contactCenter.mSelectUsers.remove(user);
												}
											}
											try {
												((BigAntSelectContact) contactCenter.getActivity())
														.checkOKBtn();
											} catch (Exception e) {
											}
										}
										// Redraws the rows so the checkboxes reflect the new
										// selection.
										contactCenter.mAdapter[position]
												.notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				contactCenter.mAdapter[position].notifyDataSetChanged();
			}
			return view;
		}

		/**
		 * instantiateItem returns the page view itself, so the key and the view are compared by
		 * identity.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
