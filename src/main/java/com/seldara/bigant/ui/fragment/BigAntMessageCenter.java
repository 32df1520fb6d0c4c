/*
 * Shows the recent conversations from the bound main service with each one's latest message and
 * unread count, plus a notice row and the unread badge on the host's messages tab. refresh
 * rebuilds mRecent and the parallel mUnread list and notifies the adapter; it runs on connection,
 * on resume, when the tab is shown again, after a deletion and on each of four service broadcasts.
 * The adapter reads both lists by position and asks the service for the latest message as each row
 * is drawn.
 */
package com.seldara.bigant.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.data.BTSimpleNotice;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntBaseActivity;
import com.seldara.bigant.ui.BigAntChatActivity;
import com.seldara.bigant.ui.BigAntNoticePreview;
import com.seldara.bigant.ui.BigantCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页：最近会话，显示最后一条消息和未读数，点击进入聊天，长按删除
 */
public class BigAntMessageCenter extends Fragment {

	/**
	 * Null until binding completes and after a disconnect; refresh returns early while it is null.
	 */
	private BigAntIMainService mService;
	private final List<BTRecentContact> mRecent = new ArrayList<BTRecentContact>();
	// unread count of each conversation, read once per refresh
	private final List<Integer> mUnread = new ArrayList<Integer>();
	private RecentAdapter mAdapter;

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			refresh();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Binding and receiver registration happen here and are undone in onDestroy.
		activity.bindService(new Intent(activity, BigAntMainService.class), mConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("OnReceived");
		filter.addAction("onMessageStatusChanged");
		filter.addAction("onLoginOK");
		filter.addAction("OnNoticeReceived");
		activity.registerReceiver(mReceiver, filter);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message_center, container, false);
		v.findViewById(R.id.rl_notice_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), BigAntNoticePreview.class));
			}
		});
		ListView list = (ListView) v.findViewById(R.id.lv_message_list);
		mAdapter = new RecentAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BTRecentContact contact = mRecent.get(position);
				Intent intent = new Intent(getActivity(), BigAntChatActivity.class);
				intent.putExtra("LOGIN_NAME", contact.getContactID());
				// Any contact type other than 11 opens as TalkType 0; for example types 0 and 1
				// both open as 0.
				intent.putExtra("TalkType", contact.getContactType() == 11 ? 11 : 0);
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(mRecent.get(position));
				return true;
			}
		});
		return v;
	}

	/**
	 * Deletes from the service and saves the list before refresh runs, so the reload leaves the
	 * conversation out; if a service call throws, the dialog still closes and the list is reloaded
	 * as it stands.
	 */
	private void confirmDelete(final BTRecentContact contact) {
		final BigantCustomDialog dialog = new BigantCustomDialog(getActivity(), true);
		dialog.getTitle().setText(R.string.title_delete_recent);
		dialog.getContent().setText(contact.getName());
		dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mService.deleteRecentContacts(contact);
					mService.saveRecentContacts();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancelDialog();
				refresh();
			}
		});
		dialog.showDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			((BigAntBaseActivity) getActivity()).updateTitle(getString(R.string.message_center));
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mConnection);
		super.onDestroy();
	}

	/** Reloads the recent conversations and the unread badge of the messages tab. */
	public void refresh() {
		// Needs both the adapter, made in onCreateView, and the service, set on binding; whichever
		// comes second, onServiceConnected or onResume, does the first real load.
		if (mService == null || mAdapter == null)
			return;
		int unread = 0;
		// Both lists are cleared and filled together so their sizes stay equal; an exception
		// partway keeps only the conversations read before it.
		mRecent.clear();
		mUnread.clear();
		try {
			for (Object contact : mService.getRecentGroup()) {
				// The count is read before either add, so a call that throws adds to neither list.
				int count = mService.getUnReadedMsgCount(((BTRecentContact) contact).getContactID());
				mRecent.add((BTRecentContact) contact);
				mUnread.add(count);
				// Sum over all conversations: counts 2, 0 and 3 give a badge of 5, and a sum of
				// zero hides it.
				unread += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
		refreshNotices();
		// The badge is in the host activity's layout, so it is looked up there and skipped when
		// absent.
		TextView badge = (TextView) getActivity().findViewById(R.id.tv_unread_number);
		if (badge != null) {
			badge.setText(String.valueOf(unread));
			badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** The notice row above the conversations: the newest notice and an unread marker. */
	private void refreshNotices() {
		View v = getView();
		if (v == null)
			return;
		try {
			List notices = mService.getNoticeList();
			if (notices != null && !notices.isEmpty()) {
				// The last element is taken as the newest notice; with a null or empty list the
				// row keeps its previous text.
				BTSimpleNotice newest = (BTSimpleNotice) notices.get(notices.size() - 1);
				((TextView) v.findViewById(R.id.tv_notice_message)).setText(newest.getTilte());
				((TextView) v.findViewById(R.id.tv_notice_send_time)).setText(newest.getDate());
			}
			// Shown whenever any notice is unread, even if the list above was empty.
			v.findViewById(R.id.im_notice_read).setVisibility(mService.getUnreadedNoticeCount() > 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class RecentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecent.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows have every field overwritten below, including blanks when no latest
			// message is found.
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_list_item, parent, false);
			BTRecentContact contact = mRecent.get(position);
			((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(contact.getName());
			BTMessage last = null;
			int unread = mUnread.get(position);
			try {
				// Types 0 and 1 use the person lookup and every other type the discussion lookup;
				// this is a service call each time a row is drawn.
				last = contact.getContactType() == 0 || contact.getContactType() == 1
						? mService.getLastestMessage(contact.getContactID())
						: mService.getGroupDisLastestMessage(contact.getContactID());
			} catch (Exception e) {
				e.printStackTrace();
			}
			((TextView) convertView.findViewById(R.id.tv_lastest_message)).setText(last == null ? "" : last.getContent());
			((TextView) convertView.findViewById(R.id.tv_lastest_message_time))
					.setText(last == null ? "" : last.getDate());
			TextView count = (TextView) convertView.findViewById(R.id.tv_unread_count);
			count.setText(String.valueOf(unread));
			count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
