/*
 * Shows one conversation, either with a single user or with a discussion (talk type 11), and sends
 * text, voice recordings, photos, files, shared content and forwarded messages through the bound
 * BigAntIMainService. onCreate reads the launch extras and binds the service. onServiceConnected
 * loads the own user, registers the broadcast receiver and calls initUI, which runs initData,
 * initView and the listener setup once, guarded by isInited, and then sends any pending capture,
 * shared contact or shared files. Broadcasts from the service refresh the message list through
 * BTChatListAdapter. The smiley and function panels share one ViewPager whose adapter reads
 * mActionMode, and the static mChater, mSelectedMsg and mAttachInfo are visible to every instance.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.btf.BigAntBTFItem;
import com.seldara.bigant.btf.BigAntBTFManager;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.sound.BTAudioRecorder;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.adapter.BTChatListAdapter;
import com.seldara.bigant.ui.handler.BTChatActivityHandler;
import com.seldara.bigant.utilites.BTAtSharp;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTSmileyParser;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.utilites.BTUtils;
import com.seldara.bigant.widget.BTEditText;
import com.seldara.bigant.widget.recordBtn.BTRecordButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天
 */

@SuppressLint("ClickableViewAccessibility")
public class BigAntChatActivity extends BigAntBaseActivity
{

	private static final String		TAG					= "BigAntChatActivity";

	/**
	 * 选择文件：图片
	 */
	public static final int			SEND_IMAGE_FILE		= 101;

	/**
	 * 选择文件：照相机
	 */
	public static final int			SEND_IMAGE_CAPTURE	= 102;

	/**
	 * 选择文件：文件
	 */
	public static final int			SEND_NOMAL_FILE		= 103;

	/**
	 * 选择文件：短视频
	 */
	public static final int			SEND_VIDEO_FILE		= 104;

	/**
	 * 选择文件：转发消息
	 */
	public static final int			SEND_TRANS_MSG		= 105;

	/**
	 * 消息加@
	 */
	public static final int			SEND_FUN_AT			= 106;

	/**
	 * 消息加#
	 */
	public static final int			SEND_FUN_SHARP		= 107;

	/**
	 * 聊天对象（登录名或讨论组talkID）
	 */
	public static String			mChater;
	// the message and attachment a long press chose, read by the context menu
	public static BTMessage			mSelectedMsg;
	/**
	 * Null when the long-pressed message has no attachment, which makes onCreateContextMenu offer
	 * copy instead of the attachment item; onContextItemSelected clears it after each item it
	 * handles.
	 */
	public static BTAttachmentInfo	mAttachInfo;

	/**
	 * 上下文
	 */
	Context							mContext;

	/**
	 * 返回按钮
	 */
	private ImageButton				mChatBackBtn;

	/**
	 * 功能按钮
	 */

	private ImageButton				mTitleFunBtn;

	/**
	 * 标题名称
	 */
	private TextView				mChatTitleName;

	/**
	 * 消息列表
	 */
	private ListView				mChatListView;

	/**
	 * 发送按钮
	 */
	private Button					mChatSendButton;

	/**
	 * 录音按钮
	 */
	BTRecordButton					mChatRecordBtn;

	/**
	 * 输入框
	 */
	BTEditText						mChatEditText;

	/**
	 * 滚动图片
	 */
	ViewPager						mPager;

	/**
	 * 视图界面的点
	 */
	private LinearLayout			mPagePoint;

	/**
	 * 页面指示点列表
	 */
	private List					mPointList;

	/**
	 * 表情按钮
	 */
	private ImageButton				mSmileyButton;

	/**
	 * 表情视图框
	 */
	RelativeLayout					mSmileyView;

	/**
	 * 功能图标列表
	 */
	List							mFunctionList;

	/**
	 * 功能按钮
	 */
	private ImageButton				mFunctionBtn;

	/**
	 * 功能列表id
	 */
	private List					mFunctionIDs;

	/**
	 * 功能描述id
	 */
	List							mFunctionDescIDs;

	/**
	 * 底部大view
	 */
	private LinearLayout			mBottomView;

	/**
	 * 底部小view（网络错误按钮）
	 */
	LinearLayout					mNetworkHint;

	/**
	 * 网络提醒文字
	 */
	TextView						mNetworkHintText;

	/**
	 * 小组讨论删除提醒(小组讨论已被解散)
	 */
	private LinearLayout			mGroupDisDeleteNotice;

	/**
	 * 表情类列表
	 */
	BTSmileyParser					mSmileyParser;

	/**
	 * 表情符号
	 */
	String[]						mSmileyStr;

	/**
	 * 表情按钮视图
	 */
	List							mSmileyViews;

	/**
	 * 功能按钮视图
	 */
	List							mFunctionViews;

	/**
	 * 表情按钮列数
	 */
	private final int				SMILEY_COL			= 9;

	/**
	 * 表情按钮行数
	 */
	private final int				SMILEY_ROW			= 3;

	/**
	 * 功能按钮列数
	 */
	private final int				FUNCTION_COL		= 4;

	/**
	 * 功能按钮行数
	 */
	private final int				FUNCTION_ROW		= 2;

	/**
	 * 发送按钮 的显示样式
	 */
	private final int				SEND_BTN_RECORD		= 0;

	/**
	 * SendBtn-发送
	 */
	private final int				SEND_BTN_SEND		= 1;

	/**
	 * SendBtn-文字
	 */
	private final int				SEND_BTN_TEXT		= 2;

	/**
	 * 默认显示样式
	 */
	int								mSendBtnDisplay		= SEND_BTN_RECORD;

	/**
	 * The three panel modes kept in mActionMode: normal shows neither panel, while SMILEY_MODE and
	 * FUNCTION_MODE both show mSmileyView and MyPagerAdapter picks its page list by the mode.
	 */
	private final int				NOMAL_MODE			= 0;

	private final int				SMILEY_MODE			= 1;

	private final int				FUNCTION_MODE		= 2;

	/**
	 * Set by the smiley and function buttons; reset to normal by touches on the list or the edit
	 * box, by a back press and by a click on any function item.
	 */
	int								mActionMode			= NOMAL_MODE;

	/**
	 * 发送的string
	 */
	CharSequence					mSendString			= "";

	/**
	 * 保留原样的string
	 */
	CharSequence					mDisplayString		= "";

	/**
	 * 选中的对象
	 */
	BTUserItem						mUserItem;

	/**
	 * 本地用户
	 */
	BTUserItem						mSelfItem;

	/**
	 * 文件服务器
	 */
	String							mFileHost;

	/**
	 * 信息记录列表
	 */
	List							mMessageList;

	/**
	 * 服务
	 */
	BigAntIMainService				mService;

	/**
	 * 最近联系人
	 */
	BTRecentContact					mContact;

	/**
	 * talk的类型
	 */
	int								mTalkType;

	/**
	 * list文件路径
	 */
	ArrayList						mFilePaths;

	/**
	 * 是否是分享
	 */
	int								mShareFlag;

	/**
	 * 分组讨论实体类
	 */
	BTGroupDisInfo					mGroupDis;

	/**
	 * 聊天列表适配器
	 */
	BTChatListAdapter				mChatAdapter;

	/**
	 * 是否有#或@ flag
	 */
	int								isAtSharp			= 0;

	/**
	 * at或sharp的内容和标题
	 */
	String							mAtSharpContent		= null;

	/**
	 * @和#处理
	 */
	BTAtSharp						mAtSharp;

	/**
	 * 屏蔽词
	 */
	private String					forbidWords[];

	/**
	 * 敏感词
	 */
	private String					senWords[];

	/**
	 * page适配器
	 */
	MyPagerAdapter					mPageAdapter		= null;

	/**
	 * handler
	 */
	BTChatActivityHandler			mHandler			= null;

	/**
	 * 是否可以用网络
	 */
	boolean							isNetworkAvailable;

	/**
	 * Host names stored in each attachment. createAttachInfo uses the default unless mFileHost
	 * holds the centre host, which initData and sendTransMsgToGroupDis set when a partner or
	 * member is outside the own domain; sendTransMsg swaps these strings inside a forwarded
	 * message body.
	 */
	public static final String		FILE_SERVER_DEFAULT	= "FileServer_Default";

	/**
	 * 文件服务器
	 */
	public static final String		FILE_SERVER_CENTER	= "FileServer_Center";

	/**
	 * 转发的消息
	 */
	private BTMessage				mTransMsg;

	/**
	 * 分享的内容
	 */
	private String					mShareContact;

	/**
	 * service连接
	 */
	private ServiceConnection		mConnection			= new ServiceConnection()
														{

															// The order matters: mSelfItem must be set before
															// initUI, because initData, initView and
															// createMessage all read the own login name or name
															// from it.
															public void onServiceConnected(
																	ComponentName arg0,
																	IBinder binder)
															{

																mService=BigAntIMainService.Stub.asInterface(binder);

																try
																{
																	mSelfItem=mService.getSelfItem();

																	//注册事件
																	registerBroadcast();

																	initUI();
																}catch(Exception e)
																{
																	e.printStackTrace();
																}

															}

															// Unregistering here keeps broadcast handlers from
															// running against a null mService; with mService
															// null, initUI does nothing until a new connection.
															public void onServiceDisconnected(
																	ComponentName arg0)
															{

																unregisterBroadcast();

																mService=null;
															}

														};

	/**
	 * 接受广播
	 */
	private BroadcastReceiver		mReceiver			= new BroadcastReceiver()
														{

															@Override
															public void onReceive(
																	Context context,
																	Intent inttent)
															{
																// Any exception from a handler is caught and
																// printed, so one bad broadcast does not end the
																// activity.
																try
																{

																	String action=inttent.getAction();
																	// Only the message actions carry this extra; for the
																	// other actions msg is null and is not read.
																	BTMessage msg=inttent.getParcelableExtra("BTMessage");

																	if(action.equals("OnReceived"))
																	{
																		OnReceived(msg);
																	}else if(action.equals("OnSending"))
																	{
																		OnSending(msg);
																	}else if(action.equals("OnSent"))
																	{
																		OnSent(msg);
																	}else if(action.equals("OnSendFailed"))
																	{
																		OnSendFailed(msg);
																	}else if(action.equals("OnSentAcked"))
																	{
																		OnSentAcked(msg);
																	}else if(action.equals("OnReceivedAcked"))
																	{
																		OnReceivedAcked(msg);
																	}else if(action.equals("OnReceivedAckFailed"))
																	{
																		OnReceivedAckFailed(msg);
																	}else if(action
																			.equals("bigant_coop_groupdis_userlist"))
																	{
																		mGroupDis=(BTGroupDisInfo)inttent
																				.getParcelableExtra("groupdis");
																		// The member list that initData asked for: messages
																		// and a waiting forward go to these members.
																		if(mTalkType == 11 && mContact != null && mGroupDis.getType() != 0)
																		{
																			mContact.setContactReceivers(mGroupDis
																					.getUserStrList());
																			sendTransMsg();
																		}
																	}else if(action
																			.equals("android.net.conn.CONNECTIVITY_CHANGE"))
																	{
																		// This branch only shows the hint when the network
																		// is gone; hiding it again is left to the
																		// onConnected, OnReconnectService and ethernet
																		// actions below.
																		isNetworkAvailable=checkNetworkState();
																		if(!isNetworkAvailable)
																		{
																			mNetworkHintText
																					.setText(R.string.net_work_unavailable);
																			mNetworkHint.setClickable(true);
																			mNetworkHint
																					.setVisibility(View.VISIBLE);
																		}
																	}else if(action.equals("onConnected")
																			|| action.equals("OnReconnectService")
																			|| action.equals("action.ethernet.ConnectedSuccess"))
																	{
																		// Marks the network usable again, so later sends try
																		// the service instead of storing the message with
																		// status 1.
																		isNetworkAvailable=true;
																		mNetworkHint
																				.setVisibility(View.GONE);
																	}else if(action.equals("onDownLoadDone")
																			|| action.equals("bigant_uploadfile_progress")
																			|| action.equals("onUserStatusChanged"))
																	{
																		// The adapter is null until initView has run, so
																		// these refreshes are skipped before setup.
																		if(mChatAdapter != null)
																		{
																			mChatAdapter
																					.notifyDataSetChanged();
																		}
																	}else if(action
																			.equals("onGroupRefreshDone"))
																	{
																		// Once isInited is true, initUI only restyles the
																		// send button and re-checks the discussion, which
																		// may rename mChater to a new talk ID.
																		initUI();
																		// The member list that initData asked for: it decides
																		// the file host, and a waiting forward goes now.
																		if(mTalkType == 11 && mGroupDis != null
																				&& mGroupDis.getType() == 0
																				&& !mGroupDis.getUserList().isEmpty())
																		{
																			sendTransMsgToGroupDis();
																		}
																	}else if(action
																			.equals("bigant_delete_groupdis")
																			|| action
																					.equals("bigant_out_groupdis"))
																	{
																		// Talk IDs are compared without case; when the
																		// deleted or left discussion is this one, input and
																		// the info button are hidden and the notice shown.
																		String talkID=inttent
																				.getStringExtra("talkID");

																		if(talkID
																				.equalsIgnoreCase(mChater))
																		{
																			mGroupDisDeleteNotice
																					.setVisibility(View.VISIBLE);
																			mBottomView
																					.setVisibility(View.GONE);
																			mTitleFunBtn
																					.setVisibility(View.GONE);
																		}
																	}else if(action
																			.equals("bigant_rename_groupdis"))
																	{
																		// Only the title changes; mContact and mGroupDis
																		// keep the old name until they are reloaded.
																		String talkID=inttent
																				.getStringExtra("talkID");
																		String name=inttent
																				.getStringExtra("name");
																		if(talkID
																				.equalsIgnoreCase(mChater))
																		{
																			mChatTitleName
																					.setText(name);
																		}
																	}else if(action
																			.equals("onMessageStatusChanged"))
																	{
																		// The whole list is fetched again from the service,
																		// so the adapter shows stored statuses, and the view
																		// jumps to the last row.
																		onMessageStatusChanged(msg);
																		getMessageListFromService();
																		mChatAdapter
																				.setMessageList(mMessageList);
																		mChatListView
																				.setSelection(mChatAdapter
																						.getCount() - 1);

																		mChatAdapter
																				.notifyDataSetChanged();
																	}else if(action
																			.equals("bigant_del_msg"))
																	{
																		// Removes the first local message whose GUID equals
																		// the one sent, without reloading from the service;
																		// an unknown GUID leaves the list as it was.
																		String guid=inttent
																				.getStringExtra("GUID");
																		for(int i=0; i < mMessageList
																				.size(); i++)
																		{
																			BTMessage btMessage=(BTMessage)mMessageList
																					.get(i);
																			if(btMessage.getGUID()
																					.equals(guid))
																			{
																				mMessageList
																						.remove(i);
																				break;
																			}
																		}
																		mChatAdapter
																				.setMessageList(mMessageList);
																		mChatAdapter
																				.notifyDataSetChanged();
																	}
																}catch(Exception e)
																{
																	e.printStackTrace();
																}
															}
														};

	/*
	 * 标志是否界面已初始化
	 */
	private boolean					isInited			= false;

	/*
	 * 标志是否已注册广播
	 */
	private boolean					mIsRegisted			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_main);

		mContext=this;

		//初始化
		Intent intent=this.getIntent();
		// Type 1 is folded into 0, so every later one-to-one check sees the same value as for a
		// plain chat.
		mTalkType=intent.getIntExtra("TalkType", 0);
		if(mTalkType == 1)
		{
			mTalkType=0;
		}
		// Shared file paths, the share flag that changes back handling, the partner login name or
		// discussion talk ID, a message to forward, and shared contact text; each pending item is
		// sent once after setup.
		mFilePaths=intent.getStringArrayListExtra("filePaths");
		mShareFlag=intent.getIntExtra("flag", 0);
		mChater=intent.getStringExtra("LOGIN_NAME");
		mTransMsg=intent.getParcelableExtra("transMsg");
		mShareContact=intent.getStringExtra("contactInfo");

		Intent serviceIntent=new Intent(this, BigAntMainService.class);
		// Binding is asynchronous: the rest of the setup that needs the service waits for
		// onServiceConnected.
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		// findmViewByID must run before the record button is used on the next line.
		mHandler=new BTChatActivityHandler(this);
		//绑定控件ID
		findmViewByID();

		//录音监听
		mChatRecordBtn.setAudioRecord(new BTAudioRecorder());
		// A finished recording goes through sendRecordFile, the same path used for shared files.
		mChatRecordBtn.setRecordListener(new BTRecordButton.IAudioRecordListener()
		{

			@Override
			public void onRecordFinished(String filePath)
			{
				sendRecordFile(filePath);
			}
		});

		// Shown at first; initData hides it again for a one-to-one partner the service does not
		// know.
		mTitleFunBtn.setVisibility(View.VISIBLE);
		// The hint is made clickable so that a tap asks the service to reconnect;
		// isNetworkAvailable then gates every send.
		if(!this.checkNetworkState())
		{
			mNetworkHintText.setText(R.string.net_work_unavailable);
			mNetworkHint.setClickable(true);
			mNetworkHint.setVisibility(View.VISIBLE);
			isNetworkAvailable=false;
		}else
		{
			mNetworkHint.setVisibility(View.GONE);
			isNetworkAvailable=true;
		}
	}

	/**
	 * 检查网络状态
	 * 
	 * @return
	 */
	final boolean checkNetworkState()
	{
		return (BTUtils.isNetworkAvailable(this));
	}

	/**
	 * 初始化数据
	 * 
	 * @throws RemoteException
	 */
	private void initData() throws RemoteException
	{
		// Needs mService and mSelfItem set. It builds one pager view per smiley page and a single
		// page for the function buttons, since the four functions fit the 4 by 2 grid of 8 slots.
		mAtSharp=new BTAtSharp();

		mSmileyViews=new LinkedList();
		mFunctionViews=new ArrayList();
		mMessageList=new ArrayList();
		LayoutInflater lif=getLayoutInflater();
		// 数据初始化
		initSmileList();
		//添加表情数图片
		for(int i=0; i < getSmilePageCount(); i++)
		{
			mSmileyViews.add(lif.inflate(R.layout.view_pager, null));
		}
		//添加更多按钮图
		mFunctionViews.add(lif.inflate(R.layout.view_pager, null));

		//获取标签列表
		mSmileyStr=getResources().getStringArray(R.array.smiley);

		// Null for a conversation that has no recent contact yet; a contact is then built below
		// from the discussion or the user.
		mContact=mService.getRecentContactByID(mChater);
		// The domain keeps its "@": a login name such as "x@dept" gives "@dept", which is matched
		// against other login names to choose the file host.
		String domain=mSelfItem.getLoginName().substring(mSelfItem.getLoginName().lastIndexOf("@"));
		// 讨论组
		if(mTalkType == 11)
		{
			// The member-list broadcast may already have filled mGroupDis before this runs.
			if(mGroupDis == null)
			{
				mGroupDis=mService.getGroupDisByTalkID(mChater);
			}
			if(mContact == null)
			{
				mContact=new BTRecentContact();
				mContact.setContactID(mChater);
				mContact.setContactType(11);
				mContact.setName(mGroupDis.getName());
			}
			// For type 0 the receiver string names the discussion by its ID instead of listing
			// members; the member list is still needed to choose the file host before a forward
			// goes out.
			if(mGroupDis.getType() == 0)
			{
				mContact.setContactReceivers("Ant_GroupDis:"
						+ mGroupDis.getID());
				if(!TextUtils.isEmpty(mGroupDis.getUserStrList()))
				{
					sendTransMsgToGroupDis();
				}else
				{
					// No member list yet, so no forward is sent now. mTransMsg stays set until
					// the list comes with onGroupRefreshDone.
					mService.sendLIMCmd(mGroupDis.getID(), 4);
				}
			}else
			{
				// Other discussion types always use the centre host; without a member list the
				// SLGM command asks for it, and the bigant_coop_groupdis_userlist reply sets the
				// receivers and sends the forward.
				mFileHost=FILE_SERVER_CENTER;
				if(TextUtils.isEmpty(mGroupDis.getUserStrList()))
				{
					mService.sendSLGMCmd(mGroupDis);
				}else
				{
					mContact.setContactReceivers(mGroupDis.getUserStrList());
					sendTransMsg();
				}
			}

		}else
		{
			// A partner the service does not know still gets a contact, but without a name or
			// receivers, and the info button is hidden below.
			mUserItem=mService.getUserByLoginName(mChater);
			if(mContact == null)
			{
				mContact=new BTRecentContact();
				mContact.setContactID(mChater);
				mContact.setContactType(0);
				if(mUserItem != null)
				{
					mContact.setName(mUserItem.getName());
					mContact.setContactReceivers("");
				}
			}

			if(mUserItem != null)
			{
				// A partner whose login name lacks the own domain switches attachments to the
				// centre host.
				if(!mUserItem.getLoginName().contains(domain))
				{
					mFileHost=FILE_SERVER_CENTER;
				}
				mTitleFunBtn.setVisibility(View.VISIBLE);
			}else
			{
				mTitleFunBtn.setVisibility(View.GONE);
			}
			// For one-to-one chats any waiting forward goes out at once, since no member list is
			// needed.
			sendTransMsg();
		}

		// Loaded last so that initView, which runs right after, builds the adapter on this list.
		getMessageListFromService();

	}

	/**
	 * 设置ViewPage界面表情和图标
	 */
	private void initSmileList()
	{
		// mFunctionIDs and mFunctionDescIDs are parallel: entry i of both describes function i,
		// and the order matches the click indexes in MyPagerAdapter (0 @ picker, 1 camera, 2 file,
		// 3 video).
		mSmileyParser=new BTSmileyParser(mContext);

		mFunctionList=new ArrayList();
		mFunctionIDs=new ArrayList();
		mFunctionDescIDs=new ArrayList();

		mFunctionIDs.add(R.drawable.big_ant_chat_attachlist_item_icon_chatlist);
		mFunctionIDs.add(R.drawable.big_ant_chat_attachlist_item_icon_camera);
		mFunctionIDs.add(R.drawable.big_ant_chat_attachlist_item_icon_doc);
		mFunctionIDs.add(R.drawable.big_ant_chat_attachlist_item_icon_streaming);

		mFunctionDescIDs.add(R.string.chat_choose_at);
		mFunctionDescIDs.add(R.string.chat_open_camera);
		mFunctionDescIDs.add(R.string.chat_open_doc);
		mFunctionDescIDs.add(R.string.chat_open_streaming);

		for(Object resId:mFunctionIDs)
		{
			Drawable d=getResources().getDrawable((Integer)resId);
			// Bounds are set to each drawable's minimum size before it is kept in mFunctionList.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			mFunctionList.add(d);

		}
	}

	/**
	 * 获取图片分页
	 */
	private int getSmilePageCount()
	{
		// Ceiling division by 27 smileys per page (9 columns by 3 rows): 60 smileys give 60 % 27 =
		// 6, so 2 + 1 = 3 pages, while 54 give exactly 2 and 0 give none.
		int total=mSmileyParser.getSmileyCount();
		int count=(total % (SMILEY_COL * SMILEY_ROW) == 0) ? total
				/ (SMILEY_COL * SMILEY_ROW) : total
				/ (SMILEY_COL * SMILEY_ROW) + 1;
		return count;
	}

	/**
	 * 检查组讨论
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean checkGroupDis() throws RemoteException
	{

		// Re-reads the discussion from the service on every call. A missing discussion disables
		// input but still returns true; a changed talk ID renames it, switches mChater, re-enters
		// initUI and returns false so the caller stops.
		if(mTalkType == 11)
		{
			mGroupDis=mService.getGroupDisByTalkID(mChater);

			if(mGroupDis == null)
			{
				mGroupDisDeleteNotice.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.GONE);
				mTitleFunBtn.setVisibility(View.GONE);
			}else
			{
				if(!mChater.equalsIgnoreCase(mGroupDis.getTalkID()))
				{
					mService.renameGroupDis(mChater, mGroupDis);
					mChater=mGroupDis.getTalkID();
					initUI();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Service Connected后，初始化界面
	 */
	final void initUI()
	{

		// Until the service is bound nothing happens, so the call from onResume before the
		// connection has no effect.
		if(mService != null)
		{
			try
			{
				if(mChatEditText.getText().length() == 0)
				{
					chatSendBtnChang(SEND_BTN_RECORD);
				}else
				{
					chatSendBtnChang(SEND_BTN_SEND);
				}
				// An empty box that is also invisible gets the text style, replacing the record
				// style chosen just above.
				if(mChatEditText.getText().length() == 0
						&& mChatEditText.getVisibility() == View.INVISIBLE)
				{
					chatSendBtnChang(SEND_BTN_TEXT);
				}

				// checkGroupDis runs before the isInited test, so a rename is applied even after
				// setup; initData and the rest run only once.
				if(!checkGroupDis() || isInited)
				{
					return;
				}
				initData();

			}catch(Exception e)
			{
				// An exception leaves isInited false, so the next call to initUI tries the whole
				// setup again.
				e.printStackTrace();
				return;
			}

			// The order matters: initView creates mChatAdapter, which updateMessageListview needs
			// inside doSendCapture, sendSharedContact and sendSharedFiles.
			initView();

			setmListener();

			doSendCapture();

			sendSharedContact();
			sendSharedFiles();
			isInited=true;

			String filterData;
			try
			{
				// The word list holds up to two parts split by "|", each a comma list ending in
				// ";1" for blocked words or ";0" for masked words, and the last two characters are
				// cut: "a,b;1|c;0" gives forbidWords {a, b} and senWords {c}.
				filterData=mService.getSensitiveWord();

				if(!TextUtils.isEmpty(filterData))
				{
					int splitPos=filterData.indexOf("|");

					String filters[]=new String[2];

					if(splitPos != -1)
					{
						filters[0]=filterData.substring(0, splitPos);
						filters[1]=filterData.substring(splitPos + 1);
					}else
					{
						filters[0]=filterData;
					}

					for(String filter:filters)
					{
						if(filter.contains(";1"))
						{
							forbidWords=filter.substring(0, filter.length() - 2)
									.split(",");
						}else if(filter.contains(";0"))
						{
							senWords=filter.substring(0, filter.length() - 2)
									.split(",");

						}
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void initView()
	{
		// Builds the title and the adapter from mContact and mMessageList, which initData has just
		// filled, then scrolls to the last row.
		mChatBackBtn.setVisibility(View.VISIBLE);
		mChatBackBtn.setImageResource(R.drawable.title_back_btn_press);
		if(mTalkType == 11)
		{
			mTitleFunBtn.setBackgroundResource(R.drawable.button_check_groupdis_member);
		}else
		{
			mTitleFunBtn.setBackgroundResource(R.drawable.new_nav_card);
		}
		mChatTitleName.setText(mContact.getName());
		mChatAdapter=new BTChatListAdapter(this, mMessageList, mService,
				mSelfItem.getLoginName(), mSmileyParser);
		mChatListView.setAdapter(mChatAdapter);
		mChatListView.setSelection(mChatAdapter.getCount() - 1);
	}

	/**
	 * 创建一个拍照文件
	 * 
	 * @return
	 */
	final File createCaptureFile()
	{
		// The file name is the current time in yyyyMMdd_HHmmss form plus ".jpg", and the path is
		// kept in the static BTStaticPath.mCapturePath so doSendCapture can find it after the
		// camera returns.
		String path=BTStaticPath.PIC_FOLDER;
		File f;
		CharSequence s=DateFormat
				.format("yyyyMMdd_HHmmss",
						Calendar.getInstance(Locale.getDefault()))
				+ ".jpg";
		File dir=new File(path);
		dir.mkdirs();
		f=new File(path + s);

		BTStaticPath.mCapturePath=path + s;
		return f;
	}

	/**
	 * 发送拍照图片
	 */
	private void doSendCapture()
	{

		// Runs from initUI and from the camera result. The path is cleared before the attachment
		// is checked, so an empty or missing capture is reported once and not sent again.
		if(BTStaticPath.mCapturePath != null && mService != null)
		{
			try
			{
				BTMessage capMsg=this.createMessage(BTStaticPath.mCapturePath, 1);
				BTAttachmentInfo attachInfo=this.createAttachInfo(capMsg,
						BTStaticPath.mCapturePath);
				BTStaticPath.mCapturePath=null;
				if(attachInfo == null)
				{
					Toast.makeText(mContext,
							getString(R.string.file_send_failed),
							Toast.LENGTH_SHORT).show();
				}else
				{
					// The conditions short-circuit: doSendFile is tried only when the network is
					// up and the service is not dropped. Either way the message is stored, with
					// status 1 on failure, so it still shows in the list.
					if(!isNetworkAvailable || mService.isDropped()
							|| !mService.doSendFile(attachInfo, capMsg))
					{

						// 发送失败
						capMsg.setStatus(1);
					}

					//保存消息
					mService.storeMessage(capMsg);

					//保存AttachFile
					mService.doStoreAttach(attachInfo);
					updateMessageListview(capMsg, true);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送声音文件
	 * 
	 * @param path
	 */
	final void sendRecordFile(String path)
	{

		// Used for recordings and for shared files. An empty path is ignored, and an empty file
		// gives a null attachment and is skipped without a toast.
		if(path.length() != 0 && mService != null)
		{
			try
			{
				BTMessage msgInfo=createMessage(path, 1);
				//创建附件信息（判断文件大小）
				BTAttachmentInfo attachInfo=createAttachInfo(msgInfo, path);
				if(attachInfo != null)
				{

					if(!isNetworkAvailable || mService.isDropped()
							|| !mService.doSendFile(attachInfo, msgInfo))
					{

						msgInfo.setStatus(1);
					}

					mService.storeMessage(msgInfo);
					mService.doStoreAttach(attachInfo);
					updateMessageListview(msgInfo, true);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * 创建文件附件信息
	 * 
	 * @param htmlMsg
	 *        ，消息内容
	 * @param absoluteFilePath
	 *        ，文件的绝对路径
	 */
	public BTAttachmentInfo createAttachInfo(BTMessage htmlMsg,
			String absoluteFilePath)
	{

		// The attachment ID is a random UUID with its dashes removed, 32 hex characters. The host
		// is the default one unless mFileHost was set.
		BTAttachmentInfo attachInfo=new BTAttachmentInfo(htmlMsg.getGUID());
		attachInfo.setPath(absoluteFilePath);
		attachInfo.setID(String.format("%s", UUID.randomUUID().toString()).replaceAll("-", ""));
		attachInfo.setMsgType(htmlMsg.getType());
		attachInfo.setType(1);
		attachInfo.setFileType(getFileExtType(absoluteFilePath));
		if(TextUtils.isEmpty(mFileHost))
		{
			attachInfo.setFSHost(FILE_SERVER_DEFAULT);
		}else
		{
			attachInfo.setFSHost(mFileHost);
		}

		File file=new File(absoluteFilePath);
		// File.length is 0 both for an empty and for a missing file, so either case returns null
		// and callers send nothing.
		if(file.length() == 0)
		{
			attachInfo=null;
		}else
		{
			attachInfo.setName(file.getName());
			attachInfo.setSize((int)file.length());
			attachInfo.setFileInfos("");
			attachInfo.setStatus(3);
		}

		return attachInfo;
	}

	/**
	 * 获取文件类型
	 * 
	 * @param filePath
	 *        文件路径
	 * @return fileExtType
	 */
	private int getFileExtType(String filePath)
	{
		// Takes the text from the last dot in the whole path: "a/b.PNG" gives ".PNG" and 262144,
		// ".m4a" gives 8192, and any other or missing extension gives 0.
		int fileExtType=0;
		int findLocation=filePath.lastIndexOf(".");
		if(findLocation != -1)
		{
			String fileExt=filePath.substring(findLocation);
			if(fileExt.equalsIgnoreCase(".jpg")
					|| fileExt.equalsIgnoreCase(".jpeg")
					|| fileExt.equalsIgnoreCase(".png")
					|| fileExt.equalsIgnoreCase(".bmp"))
			{
				fileExtType=262144;
			}else if(fileExt.equalsIgnoreCase(".m4a"))
			{
				fileExtType=8192;
			}
		}
		return fileExtType;
	}

	/**
	 * 创建消息
	 * 
	 * @param content
	 * @param flag
	 *        附件数量，0为纯文本
	 * @return
	 */
	public BTMessage createMessage(String content, int flag)
	{
		// With flag above 0 the given string, a file path or a BTF string, becomes both content
		// and body and flag is the attachment count; plain text is wrapped into BTF XML for the
		// body.
		BTMessage msg=new BTMessage();
		msg.setGUID(BTMessage.getNewMessageID());
		msg.setFlag(1);
		msg.setContentType("Text/Btf");

		//附件
		if(flag != 0)
		{
			msg.setAttachmentCount(flag);
			msg.setContent(content);
			msg.setMsgBody(content);
		}else
		{
			msg.setContent(content);
			BigAntBTFManager btfMgr=new BigAntBTFManager();
			btfMgr.addText(content);
			msg.setMsgBody(btfMgr.toBTFXml());
		}

		msg.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault()).format(new Date()));
		msg.setFrom(mSelfItem.getName());
		msg.setFromLoginName(mSelfItem.getLoginName());
		msg.setType(mTalkType);
		msg.setFlag(1);
		msg.setTo(mContact.getName());
		// Any type other than 0 or 1 is addressed by talk ID, receiver list and subject;
		// one-to-one messages only by the partner login name.
		if(mTalkType != 0
				&& mTalkType != 1)
		{
			msg.setTalkID(mChater);
			msg.setReceivers(mContact.getContactReceivers());
			msg.setSubject(mContact.getName());
		}else
		{

			msg.setToLoginName(mChater);
		}
		msg.setStatus(0);
		return msg;
	}

	/**
	 * activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// Picked images, files and videos go through sendFile and its confirm dialog; the camera
		// result goes straight to doSendCapture.
		if(requestCode == SEND_IMAGE_FILE)
		{
			if(resultCode == RESULT_OK)
			{
				sendFile(getConvertFilePath(data));
			}
		}else if(requestCode == SEND_IMAGE_CAPTURE)
		{
			if(resultCode != RESULT_OK)
			{
				// A cancelled capture clears the pending path, since the camera item only starts a
				// new capture while the path is null.
				BTStaticPath.mCapturePath=null;
			}else
			{
				doSendCapture();
			}
		}else if(requestCode == SEND_NOMAL_FILE)
		{
			if(resultCode == RESULT_OK)
			{
				try
				{
					sendFile(getConvertFilePath(data));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}else if(requestCode == SEND_VIDEO_FILE)
		{
			if(resultCode == RESULT_OK)
			{
				sendFile(getConvertFilePath(data));
			}

		}else if(requestCode == SEND_TRANS_MSG)
		{
			if(resultCode == RESULT_OK)
			{
				// The forward relaunches this activity for the chosen receiver with CLEAR_TOP; the
				// new instance's initData sends transMsg to that conversation.
				BTMessage transMsg=data.getParcelableExtra("transMsg");
				Parcelable reciever=data.getParcelableExtra("reciever");

				Intent intent;
				if(reciever instanceof BTGroupDisInfo)
				{
					BTGroupDisInfo groupDis=(BTGroupDisInfo)reciever;

					intent=new Intent(BigAntChatActivity.this,
							BigAntChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TalkType", 11);
					intent.putExtra("LOGIN_NAME", groupDis.getTalkID());
					intent.putExtra("transMsg", transMsg);
					startActivity(intent);
				}else
				{
					BTUserItem item=(BTUserItem)reciever;

					// Forwarding to one's own login name is refused, compared without case.
					if(item.getLoginName().equalsIgnoreCase(
							mSelfItem.getLoginName()))
					{
						Toast.makeText(this, "不能发给自己!", Toast.LENGTH_SHORT)
								.show();
					}else
					{
						intent=new Intent(BigAntChatActivity.this,
								BigAntChatActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("LOGIN_NAME",
								item.getLoginName());
						intent.putExtra("transMsg", transMsg);
						startActivity(intent);
					}
				}

			}
		}else if(requestCode == SEND_FUN_AT)
		{
			if(resultCode == RESULT_OK)
			{
				BTUserItem contact=(BTUserItem)data
						.getParcelableExtra("userItem");
				// Stores the chosen user as "loginName;name" and inserts the name with a trailing
				// space into the input box.
				mAtSharpContent=contact.getLoginName() + ";"
						+ contact.getName();
				isAtSharp=1;
				insertCharToEditText(contact.getName() + " ");
			}
		}
	}

	/**
	 * 发送分享的内容
	 */

	private void sendSharedContact()
	{
		// Cleared in finally, so the shared text is tried at most once even if sendText throws.
		if(!TextUtils.isEmpty(mShareContact))
		{
			try
			{
				sendText(mShareContact);
			}catch(Exception e)
			{
				e.printStackTrace();
			}finally
			{
				mShareContact=null;
			}
		}
	}

	/**
	 * 发送分享的文件，每个一次
	 */
	private void sendSharedFiles()
	{
		// Each shared path is sent as its own attachment message; the list is then dropped so a
		// later initUI cannot send it again.
		if(mFilePaths != null)
		{
			for(Object path:mFilePaths)
			{
				sendRecordFile((String)path);
			}
			mFilePaths=null;
		}
	}

	/**
	 * 讨论组成员已知时：决定文件服务器，再发送转发消息
	 */
	final void sendTransMsgToGroupDis()
	{
		// The first member whose login name lacks the own domain switches the host to the centre;
		// with members "a@dept" and "b@other" and own domain "@dept", the second one switches it.
		String domain=mSelfItem.getLoginName().substring(mSelfItem.getLoginName().lastIndexOf("@"));
		for(String loginName:(List<String>)mGroupDis.getUserList())
		{
			if(!loginName.contains(domain))
			{
				mFileHost=BigAntChatActivity.FILE_SERVER_CENTER;
				break;
			}
		}
		this.sendTransMsg();
	}

	/**
	 * 发送转发消息
	 */
	final void sendTransMsg()
	{
		// The stored copy is read back by GUID and type, gets a new GUID and the own user as
		// sender, and is sent to this conversation. mTransMsg is cleared in finally, so each
		// forward is tried once.
		try
		{
			if(mTransMsg != null)
			{
				BTMessage transMsg=mService.getMessageByMsgID(
						mTransMsg.getGUID(), mTransMsg.getType());
				List<BTAttachmentInfo> attachInfos=mService
						.getFileInfosByMsgID(transMsg.getGUID());

				transMsg.setFromLoginName(mSelfItem.getLoginName());
				transMsg.setGUID(BTMessage.getNewMessageID());
				transMsg.setFrom(mSelfItem.getLoginName());
				if(mTalkType == 11)
				{
					transMsg.setType(11);
					transMsg.setTalkID(mGroupDis.getTalkID());
					transMsg.setReceivers(mContact.getContactReceivers());
					transMsg.setTo("");
					transMsg.setToLoginName("");
					transMsg.setSubject(mGroupDis.getName());
					transMsg.setFlag(1);
					transMsg.setStatus(0);
					// When the attachment must move to the centre host, the body's host name is
					// swapped and a single attachment is uploaded again under a fresh ID; more
					// than one attachment is refused with a toast.
					boolean needTrafficFileToCenter=checkTransAttachNeedUpload(
							transMsg, attachInfos);
					if(needTrafficFileToCenter)
					{
						transMsg.setMsgBody(transMsg.getMsgBody().replace(
								FILE_SERVER_DEFAULT, FILE_SERVER_CENTER));
						if(attachInfos.size() == 1)
						{
							BTAttachmentInfo attachInfo=attachInfos.get(0);
							attachInfo.setID(BTMessage.getNewMessageID());
							attachInfo.setMsgGUID(transMsg.getGUID());
							attachInfo.setMsgType(transMsg.getType());
							attachInfo.setFSHost(FILE_SERVER_CENTER);

							mService.storeMessage(transMsg);
							mService.doSendFile(attachInfo, transMsg);
							mService.doStoreAttach(attachInfo);
						}else
						{
							Toast.makeText(this, R.string.trans_forbidden,
									Toast.LENGTH_SHORT).show();
						}

					}else
					{
						// Otherwise the message is sent with mode 2 and each attachment is stored
						// again under a new ID that points at the new GUID.
						mService.storeMessage(transMsg);
						mService.sendMessage(transMsg, 2);

						for(BTAttachmentInfo attachInfo:attachInfos)
						{
							attachInfo.setID(BTMessage.getNewMessageID());
							attachInfo.setMsgGUID(transMsg.getGUID());
							attachInfo.setMsgType(transMsg.getType());
							mService.doStoreAttach(attachInfo);
						}
					}

				}else
				{
					if(transMsg.getType() == 11)
					{
						// A text message from a discussion gets its first 15 characters as
						// subject, so 20 characters are cut to 15; a message with attachments gets
						// an empty subject.
						if(transMsg.getAttachmentCount() == 0)
						{
							String subject=transMsg.getContent();
							if(subject.length() > 15)
							{
								subject=subject.substring(0, 15);
							}
							transMsg.setSubject(subject);
						}else
						{
							transMsg.setSubject("");
						}
					}
					transMsg.setTalkID("");
					transMsg.setType(0);
					// Relies on mUserItem, which initData set from the partner login name.
					transMsg.setTo(mUserItem.getName());
					transMsg.setToLoginName(mUserItem.getLoginName());
					transMsg.setStatus(0);
					transMsg.setFlag(1);

					boolean needTrafficFileToCenter=checkTransAttachNeedUpload(
							transMsg, attachInfos);
					if(needTrafficFileToCenter)
					{
						transMsg.setMsgBody(transMsg.getMsgBody().replace(
								FILE_SERVER_DEFAULT, FILE_SERVER_CENTER));
						if(attachInfos.size() == 1)
						{
							BTAttachmentInfo attachInfo=attachInfos.get(0);
							attachInfo.setID(BTMessage.getNewMessageID());
							attachInfo.setMsgGUID(transMsg.getGUID());
							attachInfo.setMsgType(transMsg.getType());
							attachInfo.setFSHost(FILE_SERVER_CENTER);

							mService.storeMessage(transMsg);
							mService.doSendFile(attachInfo, transMsg);
							mService.doStoreAttach(attachInfo);
						}else
						{
							Toast.makeText(this, R.string.trans_forbidden,
									Toast.LENGTH_SHORT).show();
						}

					}else
					{
						mService.storeMessage(transMsg);
						mService.sendMessage(transMsg, 2);

						for(BTAttachmentInfo attachInfo:attachInfos)
						{
							attachInfo.setID(BTMessage.getNewMessageID());
							attachInfo.setMsgGUID(transMsg.getGUID());
							attachInfo.setMsgType(transMsg.getType());
							mService.doStoreAttach(attachInfo);
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			mTransMsg=null;
		}
	}

	/**
	 * True only when the message has attachments, this conversation uses the centre host and no
	 * attachment is on the centre yet: one attachment on the default host gives true, one already
	 * on the centre gives false.
	 */
	private boolean checkTransAttachNeedUpload(BTMessage transMsg,
			List<BTAttachmentInfo> attachInfos)
	{

		if(transMsg == null || attachInfos == null)
		{
			return false;
		}

		if(transMsg.getAttachmentCount() == 0)
		{
			return false;
		}else if(FILE_SERVER_CENTER.equals(mFileHost))
		{
			for(BTAttachmentInfo attachInfo:attachInfos)
			{
				if(FILE_SERVER_CENTER.equals(attachInfo.getFSHost()))
				{
					return false;
				}
			}

			return true;
		}else
		{
			return false;
		}

	}

	/**
	 * 获取消息列表
	 */
	final void getMessageListFromService()
	{
		// Types 11 and 8 read discussion records, 0 and 1 one-to-one records; any other type, or a
		// failing call, keeps the previous list.
		try
		{
			if(mTalkType == 11
					|| mTalkType == 8)
			{
				mMessageList=mService.getGroupDisMsgRecords(mChater);
			}else if(mTalkType == 0
					|| mTalkType == 1)
			{
				mMessageList=mService.getAllMessageRecords(mChater);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 发送文本信息
	 * 
	 * @throws RemoteException
	 */
	public boolean sendText(String textMsg) throws RemoteException
	{
		BTMessage msg;
		List<BTAttachmentInfo> attachInfos;
		BTLogger.logv(TAG, " message content = " + textMsg);
		// Empty input sends nothing but still reports success.
		if(textMsg.length() <= 0)
		{
			return true;
		}
		// A blocked word stops the send with a toast and returns false, leaving the text in the
		// box.
		if(forbidWords != null)
		{
			for(String word:forbidWords)
			{
				if(textMsg.contains(word))
				{
					Toast.makeText(mContext, R.string.forbidden_word,
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		if(senWords != null)
		{
			for(String word:senWords)
			{
				if(textMsg.contains(word))
				{
					// Each masked word becomes stars of the same length, so "abc" turns into
					// "***".
					StringBuilder replaceStub=new StringBuilder();
					for(int i=0; i < word.length(); i++)
					{
						replaceStub.append("*");
					}
					textMsg=textMsg.replace(word, replaceStub.toString());
				}
			}
		}

		// With @ or # entries the message body and attachments come from mAtSharp, not from
		// textMsg; each BTF item becomes a stored attachment with a braced UUID ID and the item
		// count becomes the attachment count.
		if(!mAtSharp.isEmpty())
		{
			mAtSharp.initBtfMgr();
			List<BigAntBTFItem> items=mAtSharp.getBtfItems();
			msg=createMessage(mAtSharp.getBtfString(), items.size());
			attachInfos=new LinkedList<BTAttachmentInfo>();
			for(BigAntBTFItem item:items)
			{
				BTAttachmentInfo attachInfo=new BTAttachmentInfo(msg.getGUID());
				attachInfo.setFileParamByBtfFile(item);
				attachInfo.setMsgType(msg.getType());
				attachInfo.setID(String.format("{%s}", UUID.randomUUID()
						.toString()));

				attachInfos.add(attachInfo);
				mService.doStoreAttach(attachInfo);
			}
		}else
		{
			msg=createMessage(textMsg, 0);
		}
		// Offline, the message is marked with status 1 but still stored and handed to the service.
		if(!isNetworkAvailable || mService.isDropped())
		{
			msg.setStatus(1);
		}

		mService.storeMessage(msg);
		mService.sendMessage(msg, 0);

		//重置
		mChatEditText.setText(null);
		updateMessageListview(msg, true);
		return true;
	}

	/**
	 * ListView设置范围
	 */
	public void setListViewSection()
	{

		// Same scroll as in updateMessageListview, but skipped while the list or adapter is not
		// yet there.
		if(mChatListView != null && mChatAdapter != null)
		{
			mChatListView.setSelection(mChatAdapter.getCount() - 1);
		}
	}

	/**
	 * 更新ListView
	 * 
	 * @param m
	 * @param isReciever
	 *        是否滚动到最后一条
	 */
	public void updateMessageListview(BTMessage m, boolean isReciever)
	{

		// Reloads the full list from the service instead of inserting m, so the view shows what
		// was stored; mChatAdapter must exist, so this needs initView to have run.
		getMessageListFromService();

		mChatAdapter.setMessageList(mMessageList);
		mChatAdapter.notifyDataSetChanged();
		if(isReciever)
		{
			mChatListView.setSelection(mChatAdapter.getCount() - 1);
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 组件绑定
	 */
	private void findmViewByID()
	{

		mChatBackBtn=(ImageButton)findViewById(R.id.chatActivity_backBtn);
		mTitleFunBtn=(ImageButton)findViewById(R.id.chatActivity_funBtn);
		mChatTitleName=(TextView)findViewById(R.id.chatActivity_titleName);
		mChatListView=(ListView)findViewById(R.id.lv_chat_list);
		mChatSendButton=(Button)findViewById(R.id.talk_sendText);
		mChatEditText=(BTEditText)findViewById(R.id.talk_inputInfo);
		mPager=(ViewPager)findViewById(R.id.smiley_pager);
		mPagePoint=(LinearLayout)findViewById(R.id.smiley_pagepoint);
		mSmileyButton=(ImageButton)findViewById(R.id.talk_smileyBtn);
		mSmileyView=(RelativeLayout)findViewById(R.id.smiley_view);
		mFunctionBtn=(ImageButton)findViewById(R.id.talk_funBtn);
		mBottomView=(LinearLayout)findViewById(R.id.talk_bodyLL);
		mChatRecordBtn=(BTRecordButton)findViewById(R.id.talk_PressBtn);
		mNetworkHint=(LinearLayout)findViewById(R.id.talk_network_hint);
		mNetworkHintText=(TextView)findViewById(R.id.talk_network_hint_text);
		mGroupDisDeleteNotice=(LinearLayout)findViewById(R.id.talk_grounp_dis_delete_hint);

	}

	private void setmListener()
	{
		// 返回按钮点击时
		mChatBackBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 手机键盘隐藏
				closeInputMethod();
				onBackPressed();
			}
		});

		//发送按钮点击时
		mChatSendButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				try
				{
					// 发送消息
					sendText(mChatEditText.getText().toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		mChatEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Any non-empty text switches to the send style; the record style is set only when
				// the text before a change was empty.
				if(s.length() > 0)
				{
					chatSendBtnChang(SEND_BTN_SEND);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

				if(s.length() == 0)
				{
					chatSendBtnChang(SEND_BTN_RECORD);
				}

				// 删除字符时同步移除#和@内容
				if(after == 0 && '#' == s.charAt(start))
				{
					mAtSharp.removeSharpByName(s, start);
					isAtSharp=1;
				}

				if(after == 0 && '@' == s.charAt(start))
				{
					mAtSharp.removeAtByName(s, start);
					isAtSharp=1;
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		mChatEditText.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Returning false lets every key go on to the edit box's own handling.
				return false;
			}
		});

		// 表情界面显示与隐藏切换
		mSmileyButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A second tap closes the smiley panel and brings the keyboard back; opening it
				// hides the keyboard and builds a new adapter, since the page count depends on
				// mActionMode.
				if(mActionMode == SMILEY_MODE)
				{
					// 隐藏表情界面
					closeInputMethod();
					mActionMode=NOMAL_MODE;
					mSmileyView.setVisibility(View.GONE);
					// 自动弹出输入法
					mChatEditText.requestFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mChatEditText, 0);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}else
				{
					// 隐藏输入法
					mChatEditText.clearFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
					// 显示表情
					mSmileyView.setVisibility(View.VISIBLE);
					mActionMode=SMILEY_MODE;
					mPageAdapter=new MyPagerAdapter();
					mPager.setAdapter(mPageAdapter);
					Init_Point(mSmileyViews);
					mPager.setCurrentItem(0);
				}
			}
		});

		// 功能界面显示与隐藏切换
		mFunctionBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Same toggle as the smiley button, but with the function pages and their dots.
				if(mActionMode == FUNCTION_MODE)
				{
					// 隐藏功能界面
					closeInputMethod();
					mActionMode=NOMAL_MODE;
					mSmileyView.setVisibility(View.GONE);
					// 自动弹出输入法
					mChatEditText.requestFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mChatEditText, 0);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}else
				{
					// 隐藏输入法
					mChatEditText.clearFocus();
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
					// 显示功能
					mSmileyView.setVisibility(View.VISIBLE);
					mActionMode=FUNCTION_MODE;
					mPageAdapter=new MyPagerAdapter();
					mPager.setAdapter(mPageAdapter);
					Init_Point(mFunctionViews);
					mPager.setCurrentItem(0);
				}
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			//画点函数
			@Override
			public void onPageSelected(int arg0)
			{
				// 只有一页时没有指示点
				if(mPointList == null || mPointList.size() < 2)
				{
					return;
				}
				// Dots follow the page only for smiley pages within the page count and for
				// function pages.
				if(arg0 < getSmilePageCount() && mActionMode == SMILEY_MODE)
				{
					draw_Point(arg0, 0);
				}else if(mActionMode == FUNCTION_MODE)
				{
					draw_Point(arg0, 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		//	聊天记录界面触摸事件监听
		mChatListView.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{

				// Returning false keeps scrolling and long presses on the list working after the
				// panel and keyboard close.
				if(mActionMode == SMILEY_MODE)
				{
					mSmileyView.setVisibility(View.GONE);
					closeInputMethod();
					mActionMode=NOMAL_MODE;
				}else if(mActionMode == NOMAL_MODE)
				{
					closeInputMethod();
				}
				return false;
			}
		});

		mChatEditText.setOnSelectionChangeListener(new BTEditText.OnSelectionChangeListener()
		{
			@Override
			public void onSelectionChange(int start, int end)
			{
				// The display text is turned into its send form; when both are equal the selection
				// stays, otherwise both ends move by the length difference, so going from 10 to 14
				// characters moves them by 4.
				if(mSmileyParser != null)
				{
					if(mSmileyParser.matcher(mDisplayString).find())
					{
						mSendString=mSmileyParser
								.getSmileyTextForSend(mDisplayString);
						boolean changed=(mSendString
								.equals(mDisplayString.toString()));
						int selectionStart=changed ? start : start
								+ (mSendString.length() - mDisplayString
										.length());
						int selectionEnd=changed ? end : end
								+ (mSendString.length() - mDisplayString
										.length());
						mChatEditText.setText(mSendString);
						mChatEditText.setSelection(selectionStart, selectionEnd);
						mDisplayString=mChatEditText.getText();
					}else
					{
						mSendString=mDisplayString;
					}
				}

			}
		});

		mChatEditText.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 点击输入框时隐藏表情和功能界面
				if(mActionMode != NOMAL_MODE)
				{
					mSmileyView.setVisibility(View.GONE);
					mActionMode=NOMAL_MODE;
				}
				return false;
			}
		});

		//进入聊天信息界面
		mTitleFunBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent;
				// A discussion is opened by its current talk ID, a one-to-one chat by the contact
				// ID; the contact type goes along as TalkType.
				if(mTalkType == 11)
				{
					intent=new Intent(BigAntChatActivity.this,
							BigAntChatInfoActivity.class);
					intent.putExtra("LOGIN_NAME", mGroupDis.getTalkID());
				}else
				{
					intent=new Intent(BigAntChatActivity.this,
							BigAntChatInfoActivity.class);
					intent.putExtra("LOGIN_NAME", mContact.getContactID());
				}
				intent.putExtra("TalkType", mContact.getContactType());
				startActivity(intent);

			}
		});

		mNetworkHint.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The hint is hidden whatever the result; a later connectivity broadcast shows
					// it again if the network is still gone.
					mService.reconnectService(true);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				mNetworkHint.setClickable(false);
				mNetworkHint.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 设置页面指示点样式
	 * 
	 * @param newPosition
	 *        设为普通样式的点
	 * @param oldPosition
	 *        设为选中样式的点
	 */
	final void draw_Point(int newPosition, int oldPosition)
	{
		// Out-of-range positions wrap, a negative one to the last child and one past the end to 0,
		// counted against the pager's attached children.
		if(newPosition < 0)
		{
			newPosition=mPager.getChildCount() - 1;
		}else if(newPosition > mPager.getChildCount() - 1)
		{
			newPosition=0;
		}
		// Every dot is drawn normal first, so only the new page's dot stays selected.
		for(Object point:mPointList)
		{
			((ImageView)point).setBackgroundResource(R.drawable.page);
		}
		ImageView newPoint=(ImageView)mPointList.get(newPosition);
		newPoint.setBackgroundResource(R.drawable.page_now);

	}

	/**
	 * 屏蔽手机键盘
	 */
	public void closeInputMethod()
	{

		// Any exception, for example when no view has focus and getCurrentFocus returns null, is
		// ignored.
		try
		{
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e)
		{
		}
	}

	/**
	 * 根据页数创建页面指示点，少于两页时不显示
	 * 
	 * @param view_list
	 */
	final void Init_Point(List view_list)
	{

		// A fresh, empty list is kept even for one page, which onPageSelected checks before
		// drawing.
		mPointList=new ArrayList();
		// 先移除既有指示点，再新增对应表情或功能页数
		mPagePoint.removeAllViews();
		if(view_list.size() < 2)
		{
			return;
		}
		for(int i=0; i < view_list.size(); i++)
		{
			ImageView view=new ImageView(this);
			// Each dot uses the page drawable with 10 px side margins and a 6 px bottom margin,
			// and the first dot starts selected.
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(5, 5);
			// 画点
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.page);
			LinearLayout.LayoutParams linparams=new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			linparams.leftMargin=10;// 间隔
			linparams.rightMargin=10;
			linparams.bottomMargin=6;// 间隔距离

			mPagePoint.addView(view, linparams);
			mPointList.add(view);
		}
		draw_Point(0, 1);
	}

	@Override
	public void onBackPressed()
	{
		// When opened for sharing, back returns to the main activity in a new, cleared task;
		// otherwise an open panel is closed before the default handling.
		if(mShareFlag != 0)
		{
			Intent it=new Intent(this, BigAntMainActivity.class);
			it.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
			finish();
		}else
		{
			closeInputMethod();
			if(mActionMode != NOMAL_MODE)
			{
				mActionMode=NOMAL_MODE;
				mSmileyView.setVisibility(View.GONE);
			}
			super.onBackPressed();
		}
	}

	/**
	 * 表情,文件发送按钮状态变化
	 * 
	 * @param mode
	 */

	final void chatSendBtnChang(int mode)
	{
		// mSendBtnDisplay records the last mode passed, even one that matches no case and so
		// leaves the button as it was.
		switch(mode)
		{
			case SEND_BTN_RECORD:
				mChatSendButton.setText("");
				mChatSendButton.setBackgroundResource(R.drawable.voice_bottom_edittext);
				break;
			case SEND_BTN_TEXT:
				mChatSendButton.setText("");
				mChatSendButton.setBackgroundResource(R.drawable.add_bottom_edittext);
				break;
			case SEND_BTN_SEND:
				mChatSendButton.setText(getString(R.string.chat_send_button));
				mChatSendButton.setBackgroundResource(R.drawable.btn_send_bg);
				break;
		}
		mSendBtnDisplay=mode;
	}

	/**
	 * 表情和功能页面适配器
	 */
	class MyPagerAdapter extends PagerAdapter
	{
		/**
		 * Reads mActionMode on each call, which is why both panel buttons install a new adapter
		 * whenever the mode changes.
		 */
		@Override
		public int getCount()
		{
			if(mActionMode == SMILEY_MODE)
			{
				return mSmileyViews.size();
			}else
			{
				return mFunctionViews.size();
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself, so identity is enough to match them.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View appView;
			if(mActionMode == SMILEY_MODE)
			{
				// The pre-inflated views are reused; destroyItem detaches them so they can be
				// added again later.
				appView=(View)mSmileyViews.get(position);
			}else
			{
				appView=(View)mFunctionViews.get(position);
			}
			GridView gridView=(GridView)appView
					.findViewById(R.id.smiley_view_gridView);
			if(mActionMode == SMILEY_MODE)
			{
				List<Map<String, Object>> smileyList=new ArrayList<Map<String, Object>>();
				// Page p shows smileys p*27 up to the end of the set: with 60 smileys, page 2
				// holds indexes 54 to 59, six icons.
				for(int i=0; i < (SMILEY_COL * SMILEY_ROW)
						&& position * (SMILEY_COL * SMILEY_ROW) + i < mSmileyParser
								.getSmileyCount(); i++)
				{
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("ItemImage",
							mSmileyParser.mIconIds[position
									* (SMILEY_COL * SMILEY_ROW) + i]);
					smileyList.add(map);
				}
				SimpleAdapter smileyAdapter=new SimpleAdapter(
						BigAntChatActivity.this, smileyList,
						R.layout.view_pager_item, new String[] { "ItemImage" },
						new int[] { R.id.itemImage });
				gridView.setAdapter(smileyAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id)
					{
						//点击的是表情，在输入框插入表情文字
						int smileyIndex=position * (SMILEY_COL * SMILEY_ROW)
								+ index;
						// A click maps back to the same index in the smiley strings and is ignored
						// past the end of that array.
						if(mSmileyStr != null && smileyIndex < mSmileyStr.length)
						{
							insertCharToEditText((CharSequence)mSmileyStr[smileyIndex]);
						}
					}
				});
			}else
			{
				List<Map<String, Object>> functionList=new ArrayList<Map<String, Object>>();
				// Eight slots per page, filled from the four function icons and their text.
				for(int i=0; i < (FUNCTION_COL * FUNCTION_ROW)
						&& position * (FUNCTION_COL * FUNCTION_ROW) + i < mFunctionIDs
								.size(); i++)
				{
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("ItemImage",
							mFunctionIDs.get(position
									* (FUNCTION_COL * FUNCTION_ROW) + i));
					map.put("ItemText",
							getText(((Integer)mFunctionDescIDs
									.get(position * (FUNCTION_COL * FUNCTION_ROW)
											+ i))).toString());
					functionList.add(map);
				}

				SimpleAdapter ca=new SimpleAdapter(BigAntChatActivity.this,
						functionList, R.layout.view_pager_item,
						new String[] { "ItemImage", "ItemText" }, new int[] {
								R.id.itemImage, R.id.itemText });

				gridView.setAdapter(ca);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id)
					{
						// Index 0 opens the @ picker, 1 the camera while no capture is pending, 2
						// the file browser and anything else the video browser; the request code
						// also goes as fileType.
						int functionIndex=position
								* (FUNCTION_COL * FUNCTION_ROW) + index;

						if(functionIndex == 0)
						{
							//选择@的联系人
							Intent intent=new Intent(BigAntChatActivity.this,
									BigAntUserListActivity.class);
							intent.putExtra("title", getString(R.string.chat_choose_at));
							// a discussion lists its members, a one-to-one chat its partner
							if(mTalkType == 11)
							{
								intent.putExtra("groupInfo", mGroupDis);
							}else
							{
								intent.putExtra("userItem", mUserItem);
							}
							startActivityForResult(intent, SEND_FUN_AT);
						}else if(functionIndex == 1)
						{
							//拍照
							if(BTStaticPath.mCapturePath == null)
							{
								File capture=createCaptureFile();
								Intent intent=new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(capture));
								startActivityForResult(intent,
										SEND_IMAGE_CAPTURE);
							}
						}else
						{
							//选择文件或短视频
							int requestCode=functionIndex == 2 ? SEND_NOMAL_FILE
									: SEND_VIDEO_FILE;
							Intent intent=new Intent(
									BigAntFileBrowserActivity.class.getName());
							intent.putExtra("fileType", requestCode);
							String strRootPath=Environment
									.getExternalStorageDirectory().getPath() + "/";
							intent.putExtra(BigAntFileBrowserActivity.ROOT_PATH, strRootPath);
							startActivityForResult(intent, requestCode);
						}
						// The panel closes after any item, whichever screen was started.
						mActionMode=NOMAL_MODE;
						mSmileyView.setVisibility(View.GONE);
					}
				});
			}
			container.addView(appView);
			return appView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

	}

	/**
	 * 在编辑框插入字符，主要用于表情和@，#等处理
	 */
	private void insertCharToEditText(String text)
	{
		// Appends at the end and puts the cursor one character before the end, so after "Bob " the
		// cursor sits before the trailing space.
		mChatEditText.getText().append(text);
		mChatEditText.setSelection(mChatEditText.getText().toString().length() - 1);
	}

	/**
	 * Used for smiley strings; behaves like the String overload.
	 */
	private void insertCharToEditText(CharSequence text)
	{
		mChatEditText.getText().append(text);
		mChatEditText.setSelection(mChatEditText.getText().toString().length() - 1);
	}

	@Override
	protected void onDestroy()
	{

		// Unregister before unbinding. The binding made in onCreate is always released.
		unregisterBroadcast();
		unbindService(mConnection);
		// Cleared so no late callback reaches the unbound service object.
		mService=null;
		super.onDestroy();
	}
	
	final void sendFile(final String path)
	{
		File file=new File(path);
		// The file is sent only after OK in the dialog, by the same steps as a recording; the
		// dialog closes after OK whether or not sending worked.
		final BigantCustomDialog dialog=new BigantCustomDialog(this, false);
		dialog.getContent().setText(
				String.format(getString(R.string.btdialog_send_file),
						file.getName()));
		dialog.getTitle().setVisibility(View.GONE);
		dialog.getOkBtn().setOnClickListener(
				new Button.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						try
						{
							final BTMessage msg=createMessage(path, 1);
							//创建附件信息
							final BTAttachmentInfo attachInfo=createAttachInfo(
									msg, path);

							if(attachInfo != null)
							{
								if(!isNetworkAvailable
										|| mService.isDropped()
										|| !mService.doSendFile(attachInfo, msg))
								{
									//设置消息状态为发送失败
									msg.setStatus(1);
								}

								//保存消息
								mService.storeMessage(msg);

								//保存AttachFile
								mService.doStoreAttach(attachInfo);
								updateMessageListview(msg, true);
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}

						dialog.cancelDialog();
					}
				});
		dialog.getCancelBtn().setOnClickListener(
				new Button.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						dialog.cancelDialog();
					}
				});
		dialog.showDialog();
	}

	/**
	 * 获取Uri对应的文件路径
	 */
	private String getConvertFilePath(Intent data)
	{
		Uri mImageCaptureUri=data.getData();
		String uriPath=mImageCaptureUri.toString();
		if(uriPath.contains("content://"))
		{
			Cursor cursor=getContentResolver().query(mImageCaptureUri,
					null, null, null, null);
			if(cursor != null)
			{
				try
				{
					cursor.moveToFirst();
					String path=cursor.getString(cursor
							.getColumnIndexOrThrow("_data"));
					return path;
				}finally
				{
					cursor.close();
				}
			}
		}else if(uriPath.contains("file://"))
		{
			return Uri.decode(uriPath.substring(7));
		}

		// Other schemes and a null cursor give "", which createAttachInfo turns into a null
		// attachment, so nothing is sent.
		return "";
	}

	public boolean OnReceived(BTMessage m)
	{

		// The list is reloaded from the service for this conversation and scrolled to the end.
		BTLogger.logi(TAG, "OnReceived msg = " + m);
		BTLogger.logi(TAG, "OnReceived talkid = " + m.getTalkID());
		BTLogger.logi(TAG, "OnReceived mchater = " + mChater);
		updateMessageListview(m, true);
		return true;
	}

	public boolean OnSendFailed(BTMessage m)
	{
		// The status is copied onto the local copy with the same GUID, and then the list is
		// reloaded anyway, so the stored status is what shows.
		for(BTMessage msg:(List<BTMessage>)mMessageList)
		{
			if(msg.getGUID().equals(m.getGUID()))
			{
				msg.setStatus(m.getStatus());
				break;
			}
		}

		getMessageListFromService();

		mChatAdapter.setMessageList(mMessageList);
		mChatAdapter.notifyDataSetChanged();

		return true;
	}

	public boolean OnSending(BTMessage m)
	{
		return true;
	}

	public boolean OnSent(BTMessage m)
	{
		// Same steps as OnSendFailed: local status update, then a reload from the service.
		for(BTMessage msg:(List<BTMessage>)mMessageList)
		{
			if(msg.getGUID().equals(m.getGUID()))
			{

				msg.setStatus(m.getStatus());
				break;
			}
		}

		getMessageListFromService();

		mChatAdapter.setMessageList(mMessageList);
		mChatAdapter.notifyDataSetChanged();

		return true;
	}

	/**
	 * The other side has read a sent message: its status and open date change in the list.
	 */
	public boolean OnSentAcked(BTMessage m)
	{
		// Every message with a matching GUID, compared without case, is updated in place without a
		// reload from the service.
		for(BTMessage msg:(List<BTMessage>)mMessageList)
		{
			if(msg.getGUID().equalsIgnoreCase(m.getGUID()))
			{
				msg.setStatus(m.getStatus());
				msg.setOpenDate(m.getOpenDate());
			}
		}
		mChatAdapter.notifyDataSetChanged();
		return true;
	}

	public boolean OnReceivedAcked(BTMessage m)
	{
		// Matching messages take the new open date, flag and status and are saved back through the
		// service; the adapter is not refreshed here.
		for(BTMessage msg:(List<BTMessage>)mMessageList)
		{
			if(msg.getGUID().equalsIgnoreCase(m.getGUID()))
			{
				msg.setOpenDate(m.getOpenDate());
				msg.setFlag(m.getFlag());
				msg.setStatus(m.getStatus());
				try
				{
					mService.updateMessage(msg);
				}catch(RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public boolean OnReceivedAckFailed(BTMessage m)
	{

		return false;
	}

	public boolean onMessageStatusChanged(BTMessage m)
	{
		return true;
	}

	@Override
	protected void onResume()
	{

		// initUI does nothing until the service is bound, so on the first resume the setup waits
		// for onServiceConnected.
		initUI();

		// A cancelNotification broadcast goes out on every resume.
		Intent in=new Intent("cancelNotification");
		sendBroadcast(in);
		super.onResume();
	}

	@Override
	protected void onStop()
	{

		// Playback started from the list is stopped once the activity is no longer visible.
		if(mChatAdapter != null)
		{
			mChatAdapter.stopMusic();
		}
		super.onStop();
	}

	/**
	 * 注册广播接收器
	 */
	final void registerBroadcast()
	{
		// Needs the service, and mIsRegisted keeps the receiver from being registered twice when
		// onServiceConnected runs again.
		if(!mIsRegisted&&mService != null)
		{
			IntentFilter filter=new IntentFilter();
			filter.addAction("onMessageStatusChanged");
			filter.addAction("OnSending");
			filter.addAction("OnSent");
			filter.addAction("OnSendFailed");
			filter.addAction("OnSentAcked");
			filter.addAction("OnReceived");
			filter.addAction("OnReceivedAcked");
			filter.addAction("OnReceivedAckFailed");

			filter.addAction("onDownLoadDone");
			filter.addAction("bigant_uploadfile_progress");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("action.ethernet.ConnectedSuccess");
			filter.addAction("OnReconnectService");
			filter.addAction("onConnected");
			filter.addAction("onUserStatusChanged");

			filter.addAction("bigant_delete_groupdis");
			filter.addAction("bigant_rename_groupdis");
			filter.addAction("bigant_out_groupdis");

			filter.addAction("bigant_coop_groupdis_userlist");
			filter.addAction("onGroupRefreshDone");
			filter.addAction("bigant_del_msg");

			registerAppReceiver(mReceiver, filter);
			mIsRegisted=true;
		}

	}

	private void unregisterBroadcast()
	{
		// Guarded by mIsRegisted, so the calls from onServiceDisconnected and onDestroy do not
		// unregister twice.
		if(mIsRegisted)
		{
			unregisterReceiver(mReceiver);
			mIsRegisted=false;
		}

	}


	/**
	 * A long-pressed message row shows the chat list's context menu.
	 */
	public void setOptionListener()
	{
		registerForContextMenu(mChatListView);
	}

	/**
	 * Item IDs used by onCreateContextMenu and onContextItemSelected.
	 */
	private static final int MENU_COPY=1, MENU_FORWARD=2, MENU_ATTACHMENT=3;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// No menu without a long-pressed message; copy is offered only for a message without an
		// attachment, forward always, and the attachment item only with one.
		super.onCreateContextMenu(menu, v, menuInfo);
		if(mSelectedMsg == null)
		{
			return;
		}
		if(mAttachInfo == null)
		{
			menu.add(0, MENU_COPY, 0, R.string.chat_menu_copy);
		}
		menu.add(0, MENU_FORWARD, 0, R.string.chat_menu_forward);
		if(mAttachInfo != null)
		{
			menu.add(0, MENU_ATTACHMENT, 0, R.string.chat_menu_attachment);
		}
	}

	/**
	 * Copy puts the text on the clipboard; forward picks a receiver (mode 3) and comes back to
	 * SEND_TRANS_MSG; the attachment item opens it in BigAntHandleFile.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case MENU_COPY:
			((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText(null, mSelectedMsg.getContent()));
			Toast.makeText(this, R.string.toast_chat_copyremind, Toast.LENGTH_SHORT).show();
			break;
		case MENU_FORWARD:
			// A message with more than one attachment cannot be forwarded; the toast says so.
			if(mSelectedMsg.getAttachmentCount() > 1)
			{
				Toast.makeText(this, R.string.unsport_trans_multi_attach, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent forward=new Intent(this, BigAntSelectContact.class);
			forward.putExtra("isMulti", 3);
			forward.putExtra("transMsg", mSelectedMsg);
			startActivityForResult(forward, SEND_TRANS_MSG);
			break;
		case MENU_ATTACHMENT:
			Intent open=new Intent(this, BigAntHandleFile.class);
			open.putExtra("message", mSelectedMsg);
			open.putExtra("FileInfo", mAttachInfo.getID());
			startActivity(open);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Only the attachment is cleared; mSelectedMsg stays until the next long press sets it.
		mAttachInfo=null;
		return true;
	}
}
