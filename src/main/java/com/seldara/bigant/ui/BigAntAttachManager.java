/*
 * Lists the file attachments of stored messages, with type tabs, open-on-tap and swipe-to-delete.
 * onCreate reads the userLoginName and talkID extras, then binds views, loads data, builds the
 * list and sets listeners in that order, since each step uses fields set by the one before.
 * initData picks one contact's messages or one group's, or, when neither extra is given, both
 * merged and sorted by date. It loads their attachments into mAllList and splits them into image,
 * voice and other lists. mDisplayList points at one of these four and AttachAdapter reads it in
 * reverse; deleting removes the item from the database and from all four lists.
 */
package com.seldara.bigant.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.database.BTDBHelper;
import com.seldara.bigant.utilites.BTDateUtil;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTUtils;
import com.seldara.bigant.widget.swipemenu.SwipeMenu;
import com.seldara.bigant.widget.swipemenu.SwipeMenuCreator;
import com.seldara.bigant.widget.swipemenu.SwipeMenuItem;
import com.seldara.bigant.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BigAntAttachManager extends BigAntBaseActivity implements View.OnClickListener {

	public static final String TAG = "BigAntAttachManager";
	/**
	 * Text colour of the selected tab; the three other tabs use TEXT_COLOR_NOMAL, a dark grey.
	 */
	public static final int TEXT_COLOR_SELECT = Color.rgb(0x00, 0xA5, 0xE0);
	public static final int TEXT_COLOR_NOMAL = Color.rgb(0x33, 0x33, 0x33);
	//title bar
	private ImageButton mTitleBarBackBtn;
	private ImageButton mTitleBarFunctionBtn;
	private TextView mTitleBarName;	
	
	private TextView mAttachAll;
	private TextView mAttachImage;
	private TextView mAttachVoice;
	private TextView mAttachOther;
	
	private SwipeMenuListView mAttachListView;
	
	private List mMsgList;
	/**
	 * mDisplayList is only ever assigned one of mAllList, mImageList, mVoiceList or mOtherList,
	 * never a copy, so removals from those lists show after notifyDataSetChanged.
	 */
	List mAllList;
	List mImageList;
	List mVoiceList;
	List mOtherList;
	List mDisplayList;
	/**
	 * Maps an attachment ID to its owning BTMessage; it is passed to getAttachments in initData
	 * and read by attachment ID when a row is drawn or opened.
	 */
	Map mMsgMap;

	BigAntConfigs mConfigs;
	private BTDBHelper mDB;

	AttachAdapter mAdapter;

	private String mUserLoginName;
	private String mTalkID;
	
	private void findMyViewByID() {
		mTitleBarBackBtn = (ImageButton) findViewById(R.id.title_bar_back);
		mTitleBarFunctionBtn = (ImageButton) findViewById(R.id.title_bar_function);
		mTitleBarName = (TextView) findViewById(R.id.title_bar_name);
		mAttachAll = (TextView)findViewById(R.id.attach_all);
		mAttachImage = (TextView)findViewById(R.id.attach_image);
		mAttachVoice = (TextView)findViewById(R.id.attach_voice);
		mAttachOther = (TextView)findViewById(R.id.attach_other);
		mAttachListView = (SwipeMenuListView)findViewById(R.id.attach_swipe_listview);
	}

	
	/**
	 * Needs the intent extras already read. A login name wins over a talk ID; with neither, both
	 * queries run with null arguments and their merged result is sorted.
	 */
	private void initData() {
		mDB = new BTDBHelper(this);
		mConfigs = new BigAntConfigs(this);
		mMsgMap = new HashMap();

		// The database name comes from the config and is set before any query runs.
		String lDBName = mConfigs.mDBName;
		mDB.setDBName(lDBName);

		if(mUserLoginName!=null){
			mMsgList = mDB.getHasAttachMsg(mUserLoginName);
		}else if(mTalkID!=null){
			mMsgList = mDB.getHasAttachGroupMsg(mTalkID);
		}else{
			mMsgList = mDB.getHasAttachMsg(mUserLoginName);
			mMsgList.addAll(mDB.getHasAttachGroupMsg(mTalkID));
			mMsgList = sortMsg(mMsgList);
		}
		
		mAllList = mDB.getAttachments(mMsgList, mMsgMap);
		mImageList = new ArrayList();
		mVoiceList = new ArrayList();
		mOtherList = new ArrayList();
		mAdapter = new AttachAdapter(this, this);
	
		Iterator i = mAllList.iterator();
		BTAttachmentInfo lAttach;

		// split attachments by file type: 262144 image, 8192 voice
		while (i.hasNext()) {
			lAttach = (BTAttachmentInfo) i.next();
			// Each attachment goes to exactly one type list and also stays in mAllList, so the All
			// tab's count equals the sum of the three others.
			if (lAttach.getFileType() == 262144) {
				mImageList.add(lAttach);
			} else if (lAttach.getFileType() == 8192) {
				mVoiceList.add(lAttach);
			} else {
				mOtherList.add(lAttach);
			}
		}
		// Starts on the full list; this shares the list object rather than copying it.
		mDisplayList = mAllList;
	
	}

	
	private void initUI() {
		mTitleBarBackBtn.setVisibility(View.VISIBLE);
		mTitleBarFunctionBtn.setVisibility(View.INVISIBLE);
		mTitleBarName.setText(R.string.im_attach);
		// Every row gets one red delete item, 90 dp wide converted to pixels for the current
		// screen, with a white title of size 18.
		SwipeMenuCreator mSwipeMenuCreate = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu(menu, getString(R.string.menu_text_delete));
			}

			private void createMenu(SwipeMenu menu, String itemName) {
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.RED));
				item.setWidth(BTUtils.dp2px(getApplicationContext(), 90));
				item.setTitle(itemName);
				item.setTitleSize(18);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		};
		mAttachListView.setMenuCreator(mSwipeMenuCreate);
		mAttachListView.setAdapter(mAdapter);
	}


	private void setListener() {
		mTitleBarBackBtn.setOnClickListener(this);
		mAttachAll.setOnClickListener(this);
		mAttachImage.setOnClickListener(this);
		mAttachVoice.setOnClickListener(this);
		mAttachOther.setOnClickListener(this);
		mAttachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// getItem applies the reversed order, so this is the attachment on the tapped row.
				// The owning message is looked up by ID and cast to Parcelable for the intent, and
				// the ID itself goes along under FileInfo.
				BTAttachmentInfo lAttachInfo = mAdapter.getItem(position);
				Intent lIntent = new Intent();
				lIntent.setClass(BigAntAttachManager.this, BigAntHandleFile.class);
				lIntent.putExtra("message", (Parcelable) mMsgMap.get(lAttachInfo.getID()));
				lIntent.putExtra("FileInfo", lAttachInfo.getID());
				startActivity(lIntent);
			}
		});
		mAttachListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// A separate helper on the application context, pointed at the same database name,
				// performs the delete. After the file record goes, the owning message is fetched
				// by GUID; if it reports exactly one attachment, the message row is deleted too
				// and a bigant_del_msg broadcast carries its GUID.
				BTAttachmentInfo lAttachInfo = mAdapter.getItem(position);
				BTDBHelper lDBHelper = new BTDBHelper(getApplicationContext());
				lDBHelper.setDBName(mConfigs.mDBName);
				lDBHelper.delFileInfo(lAttachInfo);
				// 删除消息内容
				BTMessage lmsg = lDBHelper.getMessageByGuid(lAttachInfo.getMsgGUID());
				if (lmsg.getAttachmentCount() == 1) {
					lDBHelper.delMessageByGuid(lmsg.getGUID());
					Intent removeMsgBroadCast = new Intent("bigant_del_msg");
					removeMsgBroadCast.putExtra("GUID", lmsg.getGUID());
					sendBroadcast(removeMsgBroadCast);
				}
				// The item is removed from all four lists because the displayed list may be any of
				// them; mMsgMap keeps its entry.
				mAllList.remove(lAttachInfo);
				mImageList.remove(lAttachInfo);
				mVoiceList.remove(lAttachInfo);
				mOtherList.remove(lAttachInfo);
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab case sets all four text colours and backgrounds, marks its own tab with
		// attach_left_select, then repoints mDisplayList and refreshes the adapter.
		switch (v.getId()) {
		case R.id.title_bar_back:
			this.onBackPressed();
			break;
		case R.id.attach_all:
			mAttachAll.setTextColor(TEXT_COLOR_SELECT);
			mAttachImage.setTextColor(TEXT_COLOR_NOMAL);
			mAttachVoice.setTextColor(TEXT_COLOR_NOMAL);
			mAttachOther.setTextColor(TEXT_COLOR_NOMAL);
			mAttachAll.setBackgroundResource(R.drawable.attach_left_select);
			mAttachImage.setBackgroundResource(R.drawable.attach_all);
			mAttachVoice.setBackgroundResource(R.drawable.attach_all);
			mAttachOther.setBackgroundResource(R.drawable.attach_all);
			mDisplayList = mAllList;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.attach_image:
			mAttachAll.setTextColor(TEXT_COLOR_NOMAL);
			mAttachImage.setTextColor(TEXT_COLOR_SELECT);
			mAttachVoice.setTextColor(TEXT_COLOR_NOMAL);
			mAttachOther.setTextColor(TEXT_COLOR_NOMAL);
			mAttachAll.setBackgroundResource(R.drawable.attach_all);
			mAttachImage.setBackgroundResource(R.drawable.attach_left_select);
			mAttachVoice.setBackgroundResource(R.drawable.attach_all);
			mAttachOther.setBackgroundResource(R.drawable.attach_all);
			mDisplayList = mImageList;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.attach_voice:
			mAttachAll.setTextColor(TEXT_COLOR_NOMAL);
			mAttachImage.setTextColor(TEXT_COLOR_NOMAL);
			mAttachVoice.setTextColor(TEXT_COLOR_SELECT);
			mAttachOther.setTextColor(TEXT_COLOR_NOMAL);
			mAttachAll.setBackgroundResource(R.drawable.attach_all);
			mAttachImage.setBackgroundResource(R.drawable.attach_all);
			mAttachVoice.setBackgroundResource(R.drawable.attach_left_select);
			mAttachOther.setBackgroundResource(R.drawable.attach_all);
			mDisplayList = mVoiceList;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.attach_other:
			mAttachAll.setTextColor(TEXT_COLOR_NOMAL);
			mAttachImage.setTextColor(TEXT_COLOR_NOMAL);
			mAttachVoice.setTextColor(TEXT_COLOR_NOMAL);
			mAttachOther.setTextColor(TEXT_COLOR_SELECT);
			mAttachAll.setBackgroundResource(R.drawable.attach_all);
			mAttachImage.setBackgroundResource(R.drawable.attach_all);
			mAttachVoice.setBackgroundResource(R.drawable.attach_all);
			mAttachOther.setBackgroundResource(R.drawable.attach_left_select);
			mDisplayList = mOtherList;
			mAdapter.notifyDataSetChanged();
		default:
			break;
		}
	}


	/**
	 * Sorts oldest first by timestamps parsed with the yyyy-MM-dd HH:mm:ss pattern. Arrays.sort on
	 * objects is stable, so equal times keep their input order, contact messages ahead of group
	 * messages as merged in initData. The caller's list is cleared and a fixed-size list backed by
	 * the sorted array is returned.
	 */
	private List sortMsg(List aMsgList) {
		BTMessage[] lMsgArray = (BTMessage[]) aMsgList.toArray(new BTMessage[aMsgList.size()]);
		List lListMsg = new ArrayList();

		Arrays.sort(lMsgArray, new Comparator<BTMessage>() {
			@Override
			public int compare(BTMessage a, BTMessage b) {
				String ldt1 = a.getDate();
				String ldt2 = b.getDate();
				long lt1 = BTDateUtil.strDateToLong(ldt1, "yyyy-MM-dd HH:mm:ss");
				long lt2 = BTDateUtil.strDateToLong(ldt2, "yyyy-MM-dd HH:mm:ss");
				// Compares rather than subtracts, so a large gap cannot overflow the int result;
				// e.g. lt1 = 5 and lt2 = 9 give -1, putting a before b.
				return lt1 > lt2 ? 1 : (lt1 < lt2 ? -1 : 0);
			}
		});
		// Clearing the input loses nothing here because the elements were already copied into
		// lMsgArray.
		aMsgList.clear();
		return Arrays.asList(lMsgArray);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigant_attach_manager);
		mUserLoginName = getIntent().getStringExtra("userLoginName");
		mTalkID = getIntent().getStringExtra("talkID");
		findMyViewByID();
		initData();
		initUI();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the activity's mDisplayList and mMsgMap directly, so repointing the list and calling
	 * notifyDataSetChanged is how its content changes.
	 */
	class AttachAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AttachAdapter(BigAntAttachManager a, Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDisplayList.size();

		}

		// items are shown newest first
		@Override
		public BTAttachmentInfo getItem(int position) {
			// Reverses the index: with 5 items, position 0 reads index 4 and position 4 reads
			// index 0.
			return (BTAttachmentInfo) mDisplayList.get(mDisplayList.size() - position - 1);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so the click handlers work from position, not ID.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BTAttachmentInfo lAttach;
			BTMessage lMsg;
			ListHolder lHolder;

			// A recycled row reuses the holder stored in its tag, which skips the child view
			// lookups.
			if (convertView == null) {
				lHolder = new ListHolder();
				convertView = mInflater.inflate(R.layout.bigant_attach_manage_item, parent, false);
				lHolder.mIcon = (ImageView) convertView.findViewById(R.id.swipe_listview_item_component_icon);
				lHolder.mName = (TextView) convertView.findViewById(R.id.swipe_listview_item_component_name);
				lHolder.mFromName = (TextView) convertView.findViewById(R.id.swipe_listview_item_component_from);
				lHolder.mSize = (TextView) convertView.findViewById(R.id.swipe_listview_item_component_size);
				lHolder.mTime = (TextView) convertView.findViewById(R.id.swipe_listview_item_component_time);
				convertView.setTag(lHolder);
			} else {
				lHolder = (ListHolder) convertView.getTag();
			}
			lAttach = getItem(position);
			// Sender and date come from the owning message found by attachment ID, not from the
			// attachment itself.
			lMsg = (BTMessage) mMsgMap.get(lAttach.getID());
			BTFileUtil.setFileIcon64(lHolder.mIcon, lAttach.getName());

			lHolder.mName.setText(lAttach.getName());
			lHolder.mSize.setText(BTFileUtil.changFileSizeToString(lAttach.getSize()));
			lHolder.mFromName.setText(lMsg.getFrom());

			// show the time for today's messages, otherwise the date
			String lDateStr = BTDateUtil.dateToString(new Date(), "yyyyMMdd");
			String lFiledDateStr = BTDateUtil.dataStrTodataStr(lMsg.getDate(), "yyyyMMdd");
			// Both dates are reduced to yyyyMMdd strings, so equality means the same calendar day;
			// a match shows HH:mm, anything older shows MM-dd.
			if (lDateStr.equals(lFiledDateStr)) {
				lHolder.mTime.setText(BTDateUtil.dataStrTodataStr(lMsg.getDate(), "HH:mm"));
			} else {
				lHolder.mTime.setText(BTDateUtil.dataStrTodataStr(lMsg.getDate(), "MM-dd"));
			}
			return convertView;
		}

		/**
		 * Holds one row's child views and is stored as that row's tag.
		 */
		class ListHolder {
			public ImageView mIcon;
			public TextView mName;
			public TextView mFromName;
			public TextView mSize;
			public TextView mTime;
		}
	}
}
