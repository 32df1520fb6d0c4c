package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norravo.core.RTCAVBaseActivity;
import com.norravo.core.RTCClient;
import com.norravo.core.RTCInfo;
import com.norravo.core.RTCSdk;
import com.norravo.core.RTCUtils;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTAVUtilHelper;
import com.seldara.bigant.utilites.BTUserPhoto;

/**
 * 音视频聊天
 */
public class BigAntAVCall extends RTCAVBaseActivity {
	// 对方向我发起视频聊天，我处于被呼叫状态
	public final static int STATUS_VIDEO_CALLED = 2;
	// 我向对方发起视频聊天，我处于呼叫状态
	public final static int STATUS_VIDEO_CALLING = 1;
	// 音视频聊天中
	public final static int STATUS_VIDEO_CALL = 3;

	// 对方向我发起语音聊天，我处于被呼叫状态
	public final static int STATUS_AUDIO_CALLED = 4;
	// 我向对方发起语音聊天，我处于呼叫状态
	public final static int STATUS_AUDIO_CALLING = 5;
	// 语音聊天中
	public final static int STATUS_AUDIO_CALL = 6;

	String mCallGuid = "";

	Context mContext;

	// 当前对话框的状态
	int mStatus;

	// 当前音视频聊天是否输出语音
	boolean isSpeakerOpen;
	// 当前音视频聊天是否使用麦克风
	boolean isMICOpen;
	// 当前音视频聊天是否开启视频
	boolean isVideoOpen;

	// 大蚂蚁后台service，此处通过AIDL方式与service交互
	BigAntIMainService mService;
	// 与我通信的用户Item
	BTUserItem mUser;
	// 我自己的User-Item
	BTUserItem mSelf;

	/**
	 * 
	 * 第一行的最小化按钮，切换摄像头按钮
	 *
	 */
	private ImageView mMinimum, mCameraSwitch;

	/**
	 * 顶部状态栏（如“10:30”，“等待”）
	 */
	private TextView mTopTip;

	/**
	 * 对方头像
	 */
	ImageView mUserPhoto;

	/**
	 * 对方名字
	 */
	TextView mUserName;

	/**
	 * 底部视图
	 */
	private RelativeLayout mBottomView;

	/**
	 * 对方呼叫我的时候显示的视图
	 */
	private LinearLayout mCalledView;

	/**
	 * 音视频聊天中底部一排的三个功能按钮
	 */
	private TextView mSpeakerBtn, mMICBtn, mVideoBtn;

	/**
	 * 视频聊天时显示对方视频的界面
	 */
	private LinearLayout mVideoView;

	/**
	 * 挂断按钮
	 */
	private Button mHangUpBtn;

	/**
	 * 对方呼叫我音视频时，我可见的接听按钮
	 */
	private TextView mAgreeBtn;

	/**
	 * 对方呼叫我音视频时，我可见的拒绝按钮
	 */
	private TextView mRefuseBtn;

	/**
	 * 音视频聊天本地摄像头
	 */
	private GLSurfaceView mSurfaceView;

	private MyTask mTask;

	private void checkBottomView() {
		if (mStatus != STATUS_AUDIO_CALLING && mStatus != STATUS_VIDEO_CALLING) {
			mSpeakerBtn.setClickable(true);
			mSpeakerBtn.setEnabled(true);
			updateSpeakerView();

			mMICBtn.setClickable(true);
			mMICBtn.setEnabled(true);
			updateMICView();

			mVideoBtn.setClickable(true);
			mVideoBtn.setEnabled(true);
			updateVideoView();
		} else {
			// 呼叫中按钮不可用，显示不可用状态的图标
			mSpeakerBtn.setClickable(false);
			mSpeakerBtn.setEnabled(false);
			setTextViewTopImage(mContext, mSpeakerBtn, R.drawable.av_speaker_disable);

			mMICBtn.setClickable(false);
			mMICBtn.setEnabled(false);
			setTextViewTopImage(mContext, mMICBtn, R.drawable.av_mic_disable);

			mVideoBtn.setClickable(false);
			mVideoBtn.setEnabled(false);
			setTextViewTopImage(mContext, mVideoBtn, R.drawable.av_video_disable);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			mService = BigAntIMainService.Stub.asInterface(service);

			BigAntIMainService AVService = mService;
			try {
				if (AVService != null) {
					String from = getIntent().getStringExtra("LoginName");
					String to = mService.getSelfLoginName();

					mUser = mService.getUserByLoginName(from);
					mSelf = mService.getUserByLoginName(to);

					RTCInfo.getInstance().myID = to;

					if (mStatus == STATUS_AUDIO_CALLING) { // 如果是本人发起语音
						RTCSdk.getInstance().caller(mContext,
								RTCInfo.getInstance().myID, from, true);

						mCallGuid = BTMessage.getNewMessageID();
						BTMessage msg = BTAVUtilHelper.createAVMsg(mUser,
								mSelf, "AudioReq", mCallGuid);
						mService.sendAVMsg(msg);
					} else if (mStatus == STATUS_VIDEO_CALLING) {
						RTCSdk.getInstance().caller(mContext,
								RTCInfo.getInstance().myID, from, false);
						mCallGuid = BTMessage.getNewMessageID();
						BTMessage msg = BTAVUtilHelper.createAVMsg(mUser,
								mSelf, "VideoReq", mCallGuid);
						mService.sendAVMsg(msg);
					}

					// 播放AV请求/响应（拨号）
					mService.playAVCallSound();

					BTUserPhoto.setUserPhoto(mUserPhoto, mUser, mContext);

					if (mUser != null) {
						mUserName.setText(mUser.getName());
					} else { // 处于被呼叫状态，取出msg的参数
						BTMessage msg = getIntent().getParcelableExtra("CallMsg");
						mUserName.setText(msg.getFrom());
						mUser = new BTUserItem();
						mUser.setLoginName(msg.getFromLoginName());
						mUser.setName(msg.getFrom());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};

	// 播放视频
	final void startPlayVideo(boolean justAudio) {
		RTCClient.getInstance().doCall(justAudio);

		mSurfaceView = new GLSurfaceView(mContext, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mVideoView.addView(mSurfaceView, params);
		
		setGLSurfaceView(mSurfaceView);
		startVideo();
		setSpeakerOn(isSpeakerOpen);

		isVideoOpen = !justAudio;
		if (justAudio) {
			mStatus = STATUS_AUDIO_CALL;
			mVideoView.setVisibility(View.INVISIBLE);
		} else {
			mStatus = STATUS_VIDEO_CALL;
			mVideoView.setVisibility(View.VISIBLE);
		}
		updateView();
		mTopTip.setVisibility(View.VISIBLE);
		mTopTip.setText(R.string.av_msg_time);
	}

	final void updateSpeakerView() {
		if (isSpeakerOpen) {
			setTextViewTopImage(mContext, mSpeakerBtn,
					R.drawable.icon_dialog_speaker_on);
		} else {
			setTextViewTopImage(mContext, mSpeakerBtn,
					R.drawable.icon_dialog_speaker_off);
		}
	}

	final void updateMICView() {
		if (isMICOpen) {
			setTextViewTopImage(mContext, mMICBtn,
					R.drawable.icon_dialog_mic_on);
		} else {
			setTextViewTopImage(mContext, mMICBtn,
					R.drawable.icon_dialog_mic_off);
		}
	}

	private void updateVideoView() {
		if (isVideoOpen) {
			setTextViewTopImage(mContext, mVideoBtn,
					R.drawable.icon_dialog_video_on);
		} else {
			setTextViewTopImage(mContext, mVideoBtn,
					R.drawable.icon_dialog_video_off);
		}
	}

	final void updateView() {
		mMinimum.setVisibility(View.GONE);
		switch (mStatus) {
		// 视频通话请求中
		case STATUS_VIDEO_CALLING:
			mBottomView.setVisibility(View.VISIBLE);
			mCalledView.setVisibility(View.GONE);
			mTopTip.setText(R.string.av_msg_waiting);
			mCameraSwitch.setVisibility(View.GONE);
			updateSpeakerView();
			updateMICView();
			updateVideoView();
			break;
		// 视频通话被呼叫中
		case STATUS_VIDEO_CALLED:
			mBottomView.setVisibility(View.GONE);
			mCalledView.setVisibility(View.VISIBLE);
			mTopTip.setText(R.string.av_msg_waiting);
			mCameraSwitch.setVisibility(View.GONE);
			break;
		// 视频通话
		case STATUS_VIDEO_CALL:
			mBottomView.setVisibility(View.VISIBLE);
			mCalledView.setVisibility(View.GONE);
			mCameraSwitch.setVisibility(View.VISIBLE);
			mUserPhoto.setVisibility(View.GONE);
			mUserName.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			updateSpeakerView();
			updateMICView();
			updateVideoView();
			break;
		case STATUS_AUDIO_CALLED:
			mBottomView.setVisibility(View.GONE);
			mCalledView.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mTopTip.setText(R.string.av_msg_waiting);
			break;
		case STATUS_AUDIO_CALLING:
			mBottomView.setVisibility(View.VISIBLE);
			mCalledView.setVisibility(View.GONE);
			mTopTip.setText(R.string.av_msg_waiting);
			mCameraSwitch.setVisibility(View.GONE);
			updateSpeakerView();
			updateMICView();
			updateVideoView();
			break;
		case STATUS_AUDIO_CALL:
			mBottomView.setVisibility(View.VISIBLE);
			mCalledView.setVisibility(View.GONE);
			mTopTip.setText(R.string.av_msg_waiting);
			mCameraSwitch.setVisibility(View.GONE);
			updateSpeakerView();
			updateMICView();
			updateVideoView();
			break;
		default:
			break;
		}
		checkBottomView();
	}

	/**
	 * 
	 * 找到activity视图中的实例对象
	 * 
	 */
	private void findmViews() {
		mMinimum = (ImageView) findViewById(R.id.dialog_minimum);
		mTopTip = (TextView) findViewById(R.id.dialog_top_text);
		mCameraSwitch = (ImageView) findViewById(R.id.dialog_av_camera_switch);

		mUserPhoto = (ImageView) findViewById(R.id.user_photo);
		mUserName = (TextView) findViewById(R.id.user_name);

		mBottomView = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
		mCalledView = (LinearLayout) findViewById(R.id.dialog_called_layout);

		mSpeakerBtn = (TextView) findViewById(R.id.dialog_speaker);
		mMICBtn = (TextView) findViewById(R.id.dialog_mic);
		mVideoBtn = (TextView) findViewById(R.id.dialog_video);

		mHangUpBtn = (Button) findViewById(R.id.dialog_av_hangup);

		mAgreeBtn = (TextView) findViewById(R.id.av_call_listen);
		mRefuseBtn = (TextView) findViewById(R.id.av_call_refuse);

		mVideoView = (LinearLayout) findViewById(R.id.dialog_video_view);
	}

	private static void setTextViewTopImage(Context context, TextView text,
			int picId) {
		Drawable drawable = context.getResources().getDrawable(picId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		text.setCompoundDrawables(null, drawable, null, null);
	}

	final void hangUp() {
		try {
			RTCClient.getInstance().sendBye();
			
			exitAV(true);
			
			mService.stopAVCallSound();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("bigant_video_call")) {
				BTMessage msg = intent.getParcelableExtra("CallMsg");
				String content = msg.getContent();
				mCallGuid = content.substring(content.lastIndexOf(";") + 1);
				if (content.startsWith("VideoRet;" + "1")) { // 对方同意视频聊天
					try {
						mService.stopAVCallSound();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					startPlayVideo(false);
				} else if (content.startsWith("AudioRet;" + "1")) { // 对方同意语音聊天
					try {
						mService.stopAVCallSound();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					startPlayVideo(true);
				} else if (content.startsWith("AudioRet;" + "0") || content.startsWith("VideoRet;" + "0")) { // 对方拒绝聊天
					try {
						mService.stopAVCallSound();
						RTCClient.getInstance().disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(mContext,
							"\u5bf9\u65b9\u62d2\u7edd\u901a\u8bdd",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (content.startsWith("AVEnd")) { // 对方结束视频
					try {
						mService.stopAVCallSound();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// 对方挂断视频 ，这边弹出提示
					hangUp();
					Toast.makeText(mContext,
							"\u5bf9\u65b9\u5df2\u6302\u65ad",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	};

	private void initData() {
		mContext = this;
		mStatus = getIntent().getIntExtra("Status", STATUS_VIDEO_CALL);
		
		if (mStatus == STATUS_AUDIO_CALLED || mStatus == STATUS_VIDEO_CALLED) {
			BTMessage msg = getIntent().getParcelableExtra("CallMsg");
			mCallGuid = msg.getContent().substring(
					msg.getContent().lastIndexOf(";") + 1);
		}

		// 初次登陆不输出语音，开启麦克风
		isSpeakerOpen = false;
		isMICOpen = true;
		if (mStatus <= STATUS_VIDEO_CALL) { // 视频状态默认开启摄像头
			isVideoOpen = true;
		} else {
			isVideoOpen = false;
		}
	}

	private void setListener() {
		mCameraSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RTCSdk.getInstance().switchCamera();
			}
		});

		mSpeakerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSpeakerOpen = !isSpeakerOpen;
				setSpeakerOn(isSpeakerOpen);
				updateSpeakerView();
			}
		});

		mMICBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMICOpen = !isMICOpen;
				RTCSdk.getInstance().setAudio(isMICOpen);
				updateMICView();
			}
		});

		mVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isVideoOpen = !isVideoOpen;
				RTCSdk.getInstance().setVideo(isVideoOpen);
				mStatus = STATUS_VIDEO_CALL;
				updateView();
			}
		});

		mAgreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mService.stopAVCallSound();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mStatus == STATUS_AUDIO_CALLED) {
					// AudioRet;0---对方拒绝语音聊天，AudioRet;1---对方同意语音聊天
					BTMessage msg = BTAVUtilHelper.createAVMsg(mUser, mSelf,
							"AudioRet;" + "1", mCallGuid);
					try {
						mService.sendAVMsg(msg);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					RTCSdk.getInstance().callee(mContext, mSelf.getLoginName(), mUser.getLoginName());
					
					startPlayVideo(true);
				} else if (mStatus == STATUS_VIDEO_CALLED) {
					// VideoRet;0---对方拒绝视频聊天，VideoRet;1---对方同意视频聊天
					BTMessage msg = BTAVUtilHelper.createAVMsg(mUser, mSelf,
							"VideoRet;" + "1", mCallGuid);
					try {
						mService.sendAVMsg(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					RTCSdk.getInstance().callee(
							mContext, 
							mSelf.getLoginName(), 
							mUser.getLoginName());
					startPlayVideo(false);
				}
			}
		});

		mRefuseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mService.stopAVCallSound();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mStatus == STATUS_AUDIO_CALLED) {
					// AudioRet;0---对方拒绝语音聊天，AudioRet;1---对方同意语音聊天
					BTMessage msg = BTAVUtilHelper.createAVMsg(mUser, mSelf,
							"AudioRet;" + "0", mCallGuid);
					try {
						mService.sendAVMsg(msg);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				} else if (mStatus == STATUS_VIDEO_CALLED) {
					// VideoRet;0---对方拒绝视频聊天，VideoRet;1---对方同意视频聊天
					BTMessage msg = BTAVUtilHelper.createAVMsg(mUser, mSelf,
							"VideoRet;" + "0", mCallGuid);
					try {
						mService.sendAVMsg(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		});

		mHangUpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hangUp();
				BTMessage msg = BTAVUtilHelper.createAVMsg(mUser, mSelf,
						"AVEnd", mCallGuid);
				try {
					mService.sendAVMsg(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_layout);

		try {
			BigAntApp.getApp().addActivity(this);// 完全退出要记得从list中删除元素，
		} catch (Exception e) {
			e.printStackTrace();
		}
		findmViews();
		initData();
		updateView();
		setListener();
		bindService(new Intent(BigAntAVCall.this, BigAntMainService.class),
				mConnection, Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("bigant_video_call");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		unregisterReceiver(mReceiver);
		BigAntApp.getApp().removeActivity(this);// 完全退出要记得从list中删除元素，
		super.onDestroy();
	}

	class MyTask extends AsyncTask<String, Integer, String> {

		private TextView txtViewTimer;

		public MyTask(TextView tmpTextView) {
			this.txtViewTimer = tmpTextView;
		}

		private void refreshTimer() {
			int seconds = RTCInfo.getInstance().talkingCount % 60;
			int minutes = RTCInfo.getInstance().talkingCount / 60;

			String strMinutes = String.valueOf(minutes);
			if (minutes < 10) {
				strMinutes = "0" + strMinutes;
			}
			String strSeconds = String.valueOf(seconds);
			if (seconds < 10) {
				strSeconds = "0" + strSeconds;
			}
			String strTalking = strMinutes + ":" + strSeconds;
			txtViewTimer.setText(strTalking);
		}

		@Override
		protected void onCancelled() {
			RTCUtils.printInfo("onCancelled() called");
		}

		@Override
		protected String doInBackground(String... params) {
			RTCUtils.printInfo("doInBackground(Params... params) called");
			try {
				RTCInfo.getInstance().talkingCount = 1;
				while (RTCInfo.getInstance().isRuning) {
					RTCInfo.getInstance().talkingCount++;
					Thread.sleep(1000);
					this.publishProgress();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				RTCUtils.printInfo("wjCountTimerThread.sleep.InterruptedException");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			RTCUtils.printInfo("onPostExecute() called");
		}

		@Override
		protected void onPreExecute() {
			RTCUtils.printInfo("onPreExecute() called");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			refreshTimer();
		}
	}
	
	@Override
	protected void doAfterSetContentView() {
		
	}
	
	@Override
	protected void doSetContentView() {

	}

	@Override
	protected void callConnected() {
		super.callConnected();
		
		if (mStatus == STATUS_AUDIO_CALL) {
			RTCSdk.getInstance().setVideo(isVideoOpen);
		} else {
			RTCSdk.getInstance().setVideo(isVideoOpen);
		}
		
		RTCInfo.getInstance().isRuning = true;
		mTask = new MyTask(mTopTip);
		mTask.execute();
	}
}
