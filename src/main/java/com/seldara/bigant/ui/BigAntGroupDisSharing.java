/*
 * Shows the files shared in one group discussion as a pull-to-refresh list. The activity binds to
 * the main service in onCreate. Once connected, it reads the file list for the group whose ID came
 * in the launching intent; when that list is empty it sends the service a request and keeps the
 * refresh spinner showing. A "bigant_groupdis_file_done" broadcast reloads the list from the
 * service and stops the spinner, and a swipe sends the request again. The inner adapter reads the
 * shared mFileList field directly, so each time that field is replaced it must be followed by
 * notifyDataSetChanged.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.data.BTGroupDisFile;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTDateUtil;
import com.seldara.bigant.utilites.BTFileUtil;

import java.util.Date;
import java.util.List;

public class BigAntGroupDisSharing extends BigAntBaseActivity {
	private ImageButton mBackButton;
	private TextView mTitle;
	public static int SEND_NOMAL_FILE = 1001;
	ListView mListView;
	GroupDisFileAdapter mAdapter;
	/**
	 * Raw list, replaced whole on each service read and null until the first read; getItem casts
	 * each element to BTGroupDisFile.
	 */
	List mFileList;
	BTGroupDisInfo mGroupDis;

	BigAntIMainService mService;
	SwipeRefreshLayout mSwipeLayout;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				// Connection callbacks arrive on the main thread after onCreate has returned, so
				// the views and mAdapter already exist here.
				mFileList = mService.getGroupDisFileList(mGroupDis.getID());
				if (mFileList.size() == 0) {
					// No cached files yet: ask the server for the list
					mService.sendLVFCmd(mGroupDis.getID());
					mSwipeLayout.setRefreshing(true);
					// The list stays hidden until the done broadcast makes it visible.
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mSwipeLayout.setRefreshing(false);
				}

				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is registered, so the check just confirms it; the match ignores
			// case.
			if (action
					.equalsIgnoreCase("bigant_groupdis_file_done")) {
				try {
					mListView.setVisibility(View.VISIBLE);
					// The broadcast carries no data used here; the fresh list is always read back
					// from the service.
					mFileList = mService
							.getGroupDisFileList(mGroupDis.getID());
					mAdapter.notifyDataSetChanged();
					mSwipeLayout.setRefreshing(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Set on first registration so that a second registReceiver call does not register the same
	 * receiver twice.
	 */
	private boolean isRegist = false;

	private void findmViewByID() {
		mBackButton = (ImageButton) findViewById(R.id.function_back_button);
		mTitle = (TextView) findViewById(R.id.function_name);
		mListView = (ListView) findViewById(R.id.groupdis_file_listview);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.groupdis_file_swipe);
	}

	private void registReceiver() {
		if (!isRegist) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("bigant_groupdis_file_done");
			registerReceiver(mReceiver, filter);
			isRegist = true;
		}
	}

	private void unRegistReceiver() {
		if (isRegist) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupdis_sharing);
		// The group passed under "groupInfo" supplies the ID that keys every service call in this
		// screen.
		mGroupDis = getIntent().getParcelableExtra("groupInfo");
		findmViewByID();
		// BIND_AUTO_CREATE creates the service if it is not running; the first list load happens
		// in onServiceConnected, not here.
		bindService(new Intent(this, BigAntMainService.class), mConnection,
				BIND_AUTO_CREATE);
		registReceiver();
		mListView.setVisibility(View.GONE);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTitle.setText(R.string.function_grounddis_sharing);
		mAdapter = new GroupDisFileAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// 跳转到文件页面;
				BTGroupDisFile file = mAdapter.getItem(position);
				Intent intent = new Intent(BigAntGroupDisSharing.this,
						BigAntGroupDisFileDetail.class);
				intent.putExtra("groupDisFile", file);
				startActivity(intent);
			}
		});
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The spinner shows from the start and is only cleared by a non-empty first read or by the
		// done broadcast.
		mSwipeLayout.setRefreshing(true);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					mService.sendLVFCmd(mGroupDis.getID());
				} catch (Exception e) {
					e.printStackTrace();
				}

				mSwipeLayout.setRefreshing(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unRegistReceiver();
		// Unbinding here pairs with the bindService call in onCreate.
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adapter over the activity's mFileList; it holds no copy, so it always reflects the latest
	 * assignment.
	 */
	class GroupDisFileAdapter extends BaseAdapter {
		private LayoutInflater mflater;

		public GroupDisFileAdapter(Context context) {
			mflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Treats null as empty, which covers the period before the service has connected.
			return (mFileList == null) ? 0 : mFileList.size();
		}

		@Override
		public BTGroupDisFile getItem(int position) {
			return (BTGroupDisFile) mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; the click handler looks items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row reuses the Holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = mflater.inflate(R.layout.file_item, parent, false);
				holder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
				holder.mSender = (TextView) convertView.findViewById(R.id.file_sender);
				holder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
				holder.mFileSenderDate = (TextView) convertView
						.findViewById(R.id.file_sender_date);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			BTGroupDisFile file = getItem(position);
			BTFileUtil.setFileIcon64(holder.mFileIcon, file.getFileName());
			holder.mFileName.setText(file.getFileName());
			holder.mSender.setText(file.getSenderName());
			holder.mFileSize.setText(BTFileUtil.changFileSizeToString(file
					.getFileSize()));
			// Files sent today show the time, older ones show the date
			String curDate = BTDateUtil.dateToString(new Date(), "yyyyMMdd");
			String sendDate = BTDateUtil.dataStrTodataStr(file.getSendDate(),
					"yyyyMMdd");
			// Both dates are formatted as yyyyMMdd, so only the day is compared; a file sent
			// earlier today shows a time such as "09:30", and one from an earlier day shows
			// "MM-dd".
			if (curDate.equals(sendDate)) {
				holder.mFileSenderDate.setText(BTDateUtil.dataStrTodataStr(
						file.getSendDate(), "HH:mm"));
			} else {
				holder.mFileSenderDate.setText(BTDateUtil.dataStrTodataStr(
						file.getSendDate(), "MM-dd"));
			}
			return convertView;
		}

		/**
		 * Caches the five child views of one row so that getView can fill them without looking
		 * them up again.
		 */
		class Holder {
			public ImageView mFileIcon;
			public TextView mFileName;
			public TextView mFileSenderDate;
			public TextView mFileSize;
			public TextView mSender;
		}
	}
}
