/*
 * Pages through the stored chat history of either a one-to-one conversation (when a peer login
 * name is passed in) or a group discussion (talk ID only), fifteen messages per page, and lets the
 * user search it, clear it, or open the attachment list. onCreate reads the intent extras and
 * binds the main service. The database, message list, adapter and listeners are created only once
 * the service connects, so those fields stay null until then. Two parallel page states exist, one
 * for the full history and one for search results, and mMode selects which one the navigation
 * buttons and page label use. Typing in the search box switches to search mode, and emptying it
 * switches back.
 */
package com.seldara.bigant.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTMessagePair;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.database.BTDBHelper;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.adapter.BTChatListAdapter;
import com.seldara.bigant.utilites.BTSmileyParser;

import java.util.List;

public class BigAntMsgHistory extends BigAntBaseActivity implements
		View.OnClickListener {
	public static final String TAG = "BigAntMsgHistory";
	/**
	 * Number of messages per page; every query offset in this class is a multiple of this value.
	 */
	public static final int PAGECOUNT = 15;

	private BTMessagePair mPair;
	private BTSmileyParser mSmileyParser;
	private BigAntConfigs mConfigs;

	// UI
	private ImageButton mTitleBarBackBtn;
	private ImageButton mTitleBarFunctionBtn;
	private TextView mTitleBarName;
	private ImageView mStartBtn;
	private ImageView mPreBtn;
	private ImageView mNextBtn;
	private ImageView mEndBtn;
	ImageView mClearBtn;
	private TextView mPageView;
	private ListView mListView;
	private EditText mSearchView;
	private String mSelfLoginName;
	private String mUserLoginName;
	private String mTalkID;
	BigAntIMainService mService;
	private BTDBHelper mDB;
	BTChatListAdapter mAdapter;
	List mMsgList;
	/**
	 * Holds either HIS_MODE_NOMAL or HIS_MODE_SEARCH and picks which page counters and which list
	 * the navigation buttons, page label and adapter use.
	 */
	int mMode;
	private static final int HIS_MODE_NOMAL = 0;
	private static final int HIS_MODE_SEARCH = 1;

	/**
	 * Pages are numbered from 1, and the navigation handlers keep mCurrentPage between 1 and
	 * mPageCount.
	 */
	private int mCurrentPage;
	private int mPageCount;
	private int mMsgCount;

	/**
	 * Search counterpart of the history page state, filled by searchMsg and updateSearchList.
	 */
	List mSearchMsg;
	private int mSearchCurPage;
	private int mSearchPageCount;
	private int mSearchMsgCount;

	/**
	 * Deletes the stored messages for the one-to-one pair when a peer login name exists, and
	 * otherwise for the group talk ID. It then shows the now-empty first page as page 1 of 1.
	 */
	final void clearHistory() {
		if (mUserLoginName != null) {
			mDB.clearHistoryMsg(mPair);
		} else {
			mDB.clearGroupDisMsg(mTalkID);
		}

		mCurrentPage = mPageCount = 1;

		updateHistoryList();
	}

	// Find view by ID
	private void findMyViewByID() {
		mTitleBarBackBtn = (ImageButton) findViewById(R.id.idTitlebarLeftBtn);
		mTitleBarFunctionBtn = (ImageButton) findViewById(R.id.idTitlebarRightBtn);
		mTitleBarName = (TextView) findViewById(R.id.idTitlebarCenterTextview);
		mStartBtn = (ImageView) findViewById(R.id.idMsgHisBtnStart);
		mPreBtn = (ImageView) findViewById(R.id.idMsgHisBtnPre);
		mNextBtn = (ImageView) findViewById(R.id.idMsgHisBtnNext);
		mEndBtn = (ImageView) findViewById(R.id.idMsgHisBtnEnd);
		mClearBtn = (ImageView) findViewById(R.id.idMsgHisBtnClear);
		mPageView = (TextView) findViewById(R.id.idMsgHisCurPageTV);
		mListView = (ListView) findViewById(R.id.idChatListMsgHis);
		mSearchView = (EditText) findViewById(R.id.idSreachEditTextView);// 搜索栏，

	}

	/**
	 * Needs mService to be set already because the adapter receives it, so it is called only from
	 * onServiceConnected. After initMsgList the view starts on the last, newest page.
	 */
	final void initData() {
		mSmileyParser = new BTSmileyParser(BigAntMsgHistory.this);
		mDB = new BTDBHelper(this);
		mConfigs = new BigAntConfigs(this);
		String mDBName = mConfigs.mDBName;
		mDB.setDBName(mDBName);
		initMsgList();
		mCurrentPage = mPageCount;
		mAdapter = new BTChatListAdapter(BigAntMsgHistory.this, mMsgList,
				mService, mSelfLoginName, mSmileyParser);

	}

	/**
	 * Counts the conversation's messages and loads only the last page. With 37 messages the offset
	 * is ((37-1)/15)*15 = 30, which fetches the final 7, and the page count is 37/15+1 = 3. With
	 * 30 messages the offset is 15 and the count is 2. Fewer than 15 messages, including none,
	 * load from offset 0 as a single page. If neither a peer name nor a talk ID is set, the list
	 * and counts keep their previous values.
	 */
	private void initMsgList() {
		if (mUserLoginName != null) {
			mMsgCount = mDB.getMessageCount(mPair);

			if (mMsgCount < PAGECOUNT) {
				mMsgList = mDB.getMessage(mPair, 0, mMsgCount);
				mPageCount = 1;
			} else {
				mMsgList = mDB.getMessage(mPair, ((mMsgCount - 1) / PAGECOUNT)
						* PAGECOUNT, PAGECOUNT);
				if (mMsgCount % PAGECOUNT == 0) {
					mPageCount = mMsgCount / PAGECOUNT;
				} else {
					mPageCount = mMsgCount / PAGECOUNT + 1;
				}
			}
		} else {
			if (mTalkID != null) {
				mMsgCount = mDB.getGroupMsgCount(mTalkID);
				if (mMsgCount < PAGECOUNT) {
					mMsgList = mDB.getGroupDisMessage(mTalkID, 0, mMsgCount);
					mPageCount = 1;
				} else {
					mMsgList = mDB.getGroupDisMessage(mTalkID,
							((mMsgCount - 1) / PAGECOUNT) * PAGECOUNT, PAGECOUNT);
					if (mMsgCount % PAGECOUNT == 0) {
						mPageCount = mMsgCount / PAGECOUNT;
					} else {
						mPageCount = mMsgCount / PAGECOUNT + 1;
					}
				}
			}
		}
	}

	/**
	 * Must run after initData so the adapter exists before it is attached to the list.
	 */
	final void initUI() {
		mTitleBarBackBtn.setVisibility(View.VISIBLE);
		mTitleBarFunctionBtn.setVisibility(View.VISIBLE);
		mTitleBarFunctionBtn
				.setBackgroundResource(R.drawable.btn_titlebar_attach);
		mTitleBarName.setText(R.string.idChatHistoryTV);
		mSearchView.setHint(R.string.idChatSearchHint);

		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		updatePageView();
	}

	/**
	 * Uses the same last-page arithmetic as initMsgList, but over messages matching the tag, so a
	 * new search opens on its final page of matches.
	 */
	final void searchMsg(String tag) {
		if (mUserLoginName != null) {
			mSearchMsgCount = mDB.searchMsgCount(mPair, tag);
			if (mSearchMsgCount < PAGECOUNT) {
				mSearchMsg = mDB.searchMsg(mPair, 0, mSearchMsgCount, tag);
				mSearchPageCount = 1;
			} else {
				mSearchMsg = mDB.searchMsg(mPair, ((mSearchMsgCount - 1) / PAGECOUNT)
						* PAGECOUNT, PAGECOUNT, tag);
				if (mSearchMsgCount % PAGECOUNT == 0) {
					mSearchPageCount = mSearchMsgCount / PAGECOUNT;
				} else {
					mSearchPageCount = mSearchMsgCount / PAGECOUNT + 1;
				}
			}
		} else if (mTalkID != null) {
			mSearchMsgCount = mDB.searchGroupMsgCount(mTalkID, tag);
			if (mSearchMsgCount < PAGECOUNT) {
				mSearchMsg = mDB.searchGroupDisMessage(mTalkID, 0, mSearchMsgCount,
						tag);
				mSearchPageCount = 1;
			} else {
				mSearchMsg = mDB.searchGroupDisMessage(mTalkID, ((mSearchMsgCount - 1) / PAGECOUNT)
						* PAGECOUNT, PAGECOUNT, tag);
				if (mSearchMsgCount % PAGECOUNT == 0) {
					mSearchPageCount = mSearchMsgCount / PAGECOUNT;
				} else {
					mSearchPageCount = mSearchMsgCount / PAGECOUNT + 1;
				}
			}
		}
		// Set in every case; when neither a peer name nor a talk ID is present it takes the page
		// count left by the previous search.
		mSearchCurPage = mSearchPageCount;
	}

	// Set listener
	final void setListener() {
		mTitleBarBackBtn.setOnClickListener(this);
		mTitleBarFunctionBtn.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		mPreBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mEndBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		// The search is re-run on every edit, so each keystroke queries the database. The clear
		// button is hidden while search results are shown.
		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString();
				// 如果当前内容为空，恢复当前聊天内容
				if (TextUtils.isEmpty(searchText)) {
					mMode = HIS_MODE_NOMAL;
					mAdapter.setMessageList(mMsgList);
					mAdapter.notifyDataSetChanged();
					mClearBtn.setVisibility(View.VISIBLE);
					updatePageView();
				} else { // 进入搜索模式
					mMode = HIS_MODE_SEARCH;
					searchMsg(searchText);
					mAdapter.setMessageList(mSearchMsg);
					mAdapter.notifyDataSetChanged();
					mClearBtn.setVisibility(View.INVISIBLE);
					updatePageView();
				}
			}
		});
	}

	/**
	 * Asks for confirmation before clearing; only the OK button clears the history and closes the
	 * dialog.
	 */
	private void showReloginDialog() { // 弹出对话框
		final BigantCustomDialog dialog = new BigantCustomDialog(this, false);
		dialog.getTitle().setText(R.string.idClearHTitle);
		dialog.getContent().setText(R.string.idClearHMsg);
		dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHistory();
				dialog.cancelDialog();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Reloads the current history page from offset (mCurrentPage-1)*15, so page 3 starts at
	 * message 30. It then scrolls to the last row and refreshes the page label.
	 */
	private void updateHistoryList() {
		if ((mUserLoginName != null)) {
			mMsgList = mDB.getMessage(mPair, ((mCurrentPage - 1) * PAGECOUNT),
					PAGECOUNT);
		} else {
			mMsgList = mDB.getGroupDisMessage(mTalkID, ((mCurrentPage - 1) * PAGECOUNT),
					PAGECOUNT);
		}

		mAdapter.setMessageList(mMsgList);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mMsgList.size() - 1);

		updatePageView();
	}

	/**
	 * Shows "current/total" for whichever mode is active, for example "3/3".
	 */
	final void updatePageView() {
		if (mMode == HIS_MODE_NOMAL) {
			mPageView.setText(new StringBuilder(String.valueOf(mCurrentPage))
					.append("/").append(mPageCount).toString());
		} else {
			mPageView.setText(new StringBuilder(String.valueOf(mSearchCurPage))
					.append("/").append(mSearchPageCount).toString());
		}
	}

	/**
	 * Reads the search text from the box again instead of keeping it, so paging always follows
	 * what is typed now.
	 */
	private void updateSearchList() {
		String tag = mSearchView.getText().toString();
		if (mUserLoginName != null) {
			mSearchMsg = mDB.searchMsg(mPair,((mSearchCurPage - 1) * PAGECOUNT),
					PAGECOUNT, tag);
		} else {
			mSearchMsg = mDB.searchGroupDisMessage(mTalkID, ((mSearchCurPage - 1) * PAGECOUNT),
					PAGECOUNT, tag);
		}

		mAdapter.setMessageList(mSearchMsg);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mSearchMsg.size() - 1);

		updatePageView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only request code 105 with an OK result; the extras carry the message to forward
		// and its receiver.
		if ((requestCode == 105)
				&& (resultCode == RESULT_OK)) {
			// 得到要转发的消息
			BTMessage transMsg = data.getParcelableExtra("transMsg");
			Parcelable reciever = data.getParcelableExtra("reciever");

			// 启动对方并发送消息
			if (reciever instanceof BTGroupDisInfo) {
				BTGroupDisInfo btUserItem = (BTGroupDisInfo) reciever;
				Intent it = new Intent(this, BigAntChatActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("TalkType", 11);
				it.putExtra("LOGIN_NAME", btUserItem.getTalkID());
				it.putExtra("transMsg", transMsg);
				startActivity(it);
			} else {
				BTUserItem btUserItem = (BTUserItem) reciever;
				if (btUserItem.getLoginName().equalsIgnoreCase(mSelfLoginName)) {
					Toast.makeText(this, "不能发给自己!", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(this, BigAntChatActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.putExtra("LOGIN_NAME", btUserItem.getLoginName());
					it.putExtra("transMsg", transMsg);
					startActivity(it);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.idTitlebarLeftBtn: {
			onBackPressed();
			break;
		}
		case R.id.idTitlebarRightBtn: {
			Intent intent = new Intent(this, BigAntAttachManager.class);
			intent.putExtra("selfLoginName", mSelfLoginName);
			intent.putExtra("userLoginName", mUserLoginName);
			intent.putExtra("talkID", mTalkID);
			startActivity(intent);
			break;
		}
		// Start and End reload only when the page actually changes.
		case R.id.idMsgHisBtnStart: {
			if (mMode == HIS_MODE_NOMAL) {
				if (mCurrentPage != 1) {
					mCurrentPage = 1;
					updateHistoryList();
				}
			} else {
				if (mSearchCurPage != 1) {
					mSearchCurPage = 1;
					updateSearchList();
				}
			}
			break;
		}
		case R.id.idMsgHisBtnPre: {
			if (mMode == HIS_MODE_NOMAL) {
				// The page is decremented first and then clamped; when clamped, no reload happens
				// because the page did not change.
				mCurrentPage--;
				if (mCurrentPage < 1) {
					mCurrentPage = 1;
				} else {
					updateHistoryList();
				}
			} else {
				mSearchCurPage--;
				if (mSearchCurPage < 1) {
					mSearchCurPage = 1;
				} else {
					updateSearchList();
				}
			}
			break;
		}
		case R.id.idMsgHisBtnNext: {
			if (mMode == HIS_MODE_NOMAL) {
				mCurrentPage++;
				if (mCurrentPage > mPageCount) {
					mCurrentPage = mPageCount;
				} else {
					updateHistoryList();
				}
			} else {
				mSearchCurPage++;
				if (mSearchCurPage > mSearchPageCount) {
					mSearchCurPage = mSearchPageCount;
				} else {
					updateSearchList();
				}
			}
			break;
		}
		case R.id.idMsgHisBtnEnd: {
			if (mMode == HIS_MODE_NOMAL) {
				if (mCurrentPage != mPageCount) {
					mCurrentPage = mPageCount;
					updateHistoryList();
				}
			} else {
				if (mSearchCurPage != mSearchPageCount) {
					mSearchCurPage = mSearchPageCount;
					updateSearchList();
				}
			}
			break;
		}
		case R.id.idMsgHisBtnClear:
			showReloginDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Called back after bindService. The setup order matters, since initUI uses the adapter from
	 * initData and the text watcher uses both.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			initData();
			initUI();
			setListener();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_chat_history);
		// These three extras decide the conversation: a non-null userLoginName means one-to-one,
		// and otherwise talkID is used.
		mSelfLoginName = getIntent().getStringExtra("selfLoginName");
		mUserLoginName = getIntent().getStringExtra("userLoginName");
		mTalkID = getIntent().getStringExtra("talkID");
		mPair = new BTMessagePair(mSelfLoginName, mUserLoginName);
		bindService(new Intent(BigAntMsgHistory.this, BigAntMainService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		// Views are looked up after bindService is requested. The connection callback is delivered
		// later on the main thread, so the views exist by the time initUI runs.
		findMyViewByID();

	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);

		// mDB is created only once the service connects, hence the null check.
		if (null != mDB) {
			mDB.close();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Skipped until the service has connected, since mAdapter and mDB are still null then.
		// After that, each return reloads the history from the database on its last page and
		// leaves search mode. Clearing the search box here also fires the text watcher.
		if (mService != null) {
			initMsgList();
			mCurrentPage = mPageCount;
			mMode = HIS_MODE_NOMAL;
			mSearchView.setText("");
			mAdapter.setMessageList(mMsgList);
			mAdapter.notifyDataSetChanged();
			updatePageView();
		}

		super.onResume();
	}
}
