/*
 * Lists notices from the bound main service, newest first, and marks unread ones with an icon;
 * tapping a notice opens the detail screen. Once the service connects, initUI fetches the list and
 * attaches an adapter that reads the shared mNoticeInfoList in reverse order. A receiver for the
 * OnNoticeReceived broadcast is registered at that point as well. The receiver is unregistered in
 * onStop and registered again in onResume, and both initUI and registration wait for the service.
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
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTSimpleNotice;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTDateUtil;

import java.util.List;

public class BigAntNoticePreview extends BigAntBaseActivity {

	BigAntIMainService mService;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			initUI();
			registerBroadcast();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private NoticeBroadcastReceiver mReceiver;
	/**
	 * Guards against registering or unregistering the same receiver twice.
	 */
	private boolean mIsRegisted = false;
	/**
	 * Holds the result of bindService, so onDestroy unbinds only after a successful bind.
	 */
	private boolean mIsBound = false;
	private NoticeListAdapter mAdapter;
	private ImageButton mTitleBackBtn;
	private TextView mTitleName;
	private ListView mNoticeList;
	/**
	 * Raw list from the service, read by both the adapter and the click handler; its last element
	 * is shown at the top.
	 */
	public List mNoticeInfoList;

	/**
	 * Registers only when the service is bound and the receiver is not already registered; it is
	 * called from both onServiceConnected and onResume.
	 */
	final void registerBroadcast() {
		if (mIsRegisted || mService == null)
			return;
		IntentFilter intentKickOut = new IntentFilter();
		intentKickOut.addAction("OnNoticeReceived");
		registerReceiver(mReceiver, intentKickOut);
		mIsRegisted = true;
	}

	private void unregisterBroadcast() {
		if (!mIsRegisted)
			return;
		unregisterReceiver(mReceiver);
		mIsRegisted = false;
	}

	/**
	 * Only redraws the rows from the list already held. The list is not fetched again, and the
	 * notice argument is not used.
	 */
	public boolean OnNoticeReceived(BTNoticeItemInfo notice) {

		mAdapter.notifyDataSetChanged();
		return true;

	}

	/**
	 * Runs on every resume while bound, fetching the list again and installing a new adapter, so
	 * the rows match the service's current list.
	 */
	public void initUI() {
		if (mService == null) {
			return;
		}

		mTitleBackBtn = (ImageButton) findViewById(R.id.IV_Back);
		mTitleName = (TextView) findViewById(R.id.IV_Title_Name);

		mNoticeList = (ListView) findViewById(R.id.NoticeList);
		try {
			mNoticeInfoList = mService.getNoticeList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		mAdapter = new NoticeListAdapter(mContext);
		mNoticeList.setAdapter(mAdapter);

		mTitleBackBtn.setVisibility(View.VISIBLE);
		mTitleName.setText(R.string.menu_notice);
		mTitleBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is shown newest first
				BTSimpleNotice notice = (BTSimpleNotice) mNoticeInfoList
						.get(mNoticeInfoList.size() - 1 - position);
				if (!notice.IsReaded()) {
					try {
						// The read state is sent to the service and also set on the local item, so
						// the unread icon is hidden the next time the rows are drawn.
						mService.setNoticeReadedByID(notice.getID());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					notice.setReaded(true);
				}

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						BigAntNoticeDetail.class);
				// The detail screen reads this ID from the NOTICE_DETAIL extra to fetch the full
				// notice.
				intent.putExtra("NOTICE_DETAIL", notice.getID());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_preview);
		mContext = this;
		mReceiver = new NoticeBroadcastReceiver();
		mIsBound = bindService(new Intent(this, BigAntMainService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public class NoticeListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public NoticeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			// A list that has not been fetched yet counts as empty, so no rows are shown.
			return (mNoticeInfoList == null) ? 0 : mNoticeInfoList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListHolder listHolder;
			// Rows are recycled. A new view is inflated only when none is supplied, and its child
			// views are cached in a holder stored as the view's tag.
			if (convertView == null) {
				listHolder = new ListHolder();
				convertView = mInflater.inflate(R.layout.noticelist_content,
						parent, false);
				listHolder.mNoticeTitle = (TextView) convertView
						.findViewById(R.id.notice_title);
				listHolder.mNoticeImage = (ImageView) convertView
						.findViewById(R.id.notice_image);
				listHolder.mNoticeTime = (TextView) convertView
						.findViewById(R.id.notice_time);
				convertView.setTag(listHolder);

			} else {
				listHolder = (ListHolder) convertView
						.getTag();
			}

			// The position is mirrored into the list; for example, with 5 notices, row 0 shows
			// index 4 and row 4 shows index 0.
			BTSimpleNotice notice = (BTSimpleNotice) mNoticeInfoList
					.get(mNoticeInfoList.size() - 1 - position);
			listHolder.mNoticeTitle.setText(notice.getTilte());
			listHolder.mNoticeTime.setText(BTDateUtil.dataStrTodataStr(
					notice.getDate(), "yyyy-MM-dd"));
			// INVISIBLE rather than GONE keeps the row's layout the same whether or not the unread
			// icon is shown.
			if (notice.IsReaded()) {
				listHolder.mNoticeImage.setVisibility(View.INVISIBLE);
			} else {
				listHolder.mNoticeImage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ListHolder {
			public TextView mNoticeTitle;
			public ImageView mNoticeImage;
			public TextView mNoticeTime;
		}

	}

	class NoticeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("OnNoticeReceived")) {
				BTNoticeItemInfo notice = (BTNoticeItemInfo) intent
						.getParcelableExtra("BTNoticeItemInfo");

				OnNoticeReceived(notice);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only while the bind is held. The flag is cleared afterwards so a repeat call does
		// nothing.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
			mService = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		initUI();
		registerBroadcast();
		super.onResume();
	}

	@Override
	protected void onStop() {
		unregisterBroadcast();
		super.onStop();
	}
}
