/*
 * Runs as the app's background service: it subscribes to the shared BigAntAppManager client as a
 * BIEventListener and turns each client event into broadcasts, status-bar notifications,
 * ring/vibrate, or a call screen. onCreate builds the app manager, registers this listener and a
 * broadcast receiver. onStartCommand reads login parameters from the start intent and connects,
 * then onConnected sends the login, and onLoginOK clears the reconnect state. When a connection
 * drops, reconnects go through mServeiceHandler messages that doReconnectedService acts on,
 * guarded by the isReconnecting, mReconnectedCount and login-info dropped flags. resetData and
 * resetAppMgr tear the session down, and onDestroy restarts the service unless OnLogout set
 * isLogout.
 */
package com.seldara.bigant.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.broadcast.BTBroadCastReciever;
import com.seldara.bigant.command.request.BTCommandRequestLogin;
import com.seldara.bigant.command.request.BTCommandRequestUSIM;
import com.seldara.bigant.command.response.BTCommandResponseError;
import com.seldara.bigant.command.response.BTCommandResponseLoginOK;
import com.seldara.bigant.command.response.BTCommandResponseOUT;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTLoginParams;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.data.manager.BTDocManager;
import com.seldara.bigant.data.manager.BTGroupDisFileManager;
import com.seldara.bigant.file.BTGroupDisFileTransManager;
import com.seldara.bigant.interfaces.BIEventListener;
import com.norravo.core.RTCInfo;
import com.seldara.bigant.ui.BigAntAVCall;
import com.seldara.bigant.ui.BigAntChatActivity;
import com.seldara.bigant.ui.BigAntConfigs;
import com.seldara.bigant.ui.BigAntMainActivity;
import com.seldara.bigant.ui.BigAntNoticePreview;
import com.seldara.bigant.utilites.BTAVUtilHelper;
import com.seldara.bigant.utilites.BTBroadcastAction;
import com.seldara.bigant.utilites.BTDateUtil;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTUtils;
import com.seldara.bigant.utilites.CnToSpell;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class BigAntMainService extends Service implements BIEventListener{

	private final String TAG = "BigAntMainService";
	NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Message codes posted to mServeiceHandler: the reconnect helpers post 3 and 4,
	 * doReconnectedService posts 5 as a delayed reset, and handlerSendMsg posts 6 with the exit
	 * code in arg1.
	 */
	private final int NETWORK_CONNECTIVITY = 0;
	private final int DOWNLOAD_DOCUMENT = 1;
	private final int RECONNECT_SERVER_FALSE = 3;
	private final int RECONNECT_SERVER_TRUE = 4;
	private final int RECONNECT_RESET = 5;
	private final int STOP_BACKGROUND = 6;

	/**
	 * Values for BTLoginParams.mLoginFlag; doLogin sends "0" for a normal login and "512" when
	 * isAutoLogin is set.
	 */
	public static final String LOGIN_FLAG_NOMOAL = "0";
	public static final String LOGIN_FLAG_NOPASSWORD = "512";
	
	/**
	 * Incremented on every connect attempt in doReconnectedService, reset to 0 by onLoginOK, and
	 * used by OnConnectFailed to log the number of the next attempt.
	 */
	int mReconnectedCount = 0;
	/**
	 * Set by doReconnectedService and cleared by onConnected and onLoginOK; while set,
	 * doReconnectedService ignores calls unless the network changed, and OnDisconnected schedules
	 * no further reconnect.
	 */
	boolean isReconnecting = false;
	/**
	 * Read by OnReceived: a notification is suppressed for the open chat only while this is true.
	 */
	boolean isScreenOn = true;
	/**
	 * Lets the first ring after a reset through whatever the message date; set again on start,
	 * disconnect, connect failure, logout and resetAppMgr, and cleared by doRingAndVibrate.
	 */
	private boolean isFirstNotice = true;
	boolean isLogout = false;   //whether clicked logout
	/**
	 * Created lazily by startAlarm and nulled by stopAlarm; stopAlarm needs this same intent to
	 * build a matching PendingIntent to cancel.
	 */
	private Intent mAlarmIntent = null;
	/**
	 * Kept so that startService() can resend the last start intent when onDestroy restarts the
	 * service.
	 */
	private Intent mStartIntent;
	
	/**
	 * Taken from the "loginflag" key of the start params; when true, onStartCommand does not
	 * connect, and doLogin sends the no-password flag.
	 */
	private boolean isAutoLogin = false;
	boolean isInterruptDownloadDoc = false;
	
	/**
	 * Removes this listener from the old client before marking it exited and closing its DB, so
	 * the old client cannot call back into the service. It then constructs a new BigAntAppManager
	 * and adds this service as listener on the client that getInstance returns afterwards.
	 */
	@SuppressLint("NewApi")
	protected void resetAppMgr()
	{
		isFirstNotice = true;
		BigAntAppManager.getInstance().getControler().getClient().removeEventListener(this);

		BigAntAppManager.getInstance().getControler().getClient().setExit(true);
		BigAntAppManager.getInstance().getControler().getItemManager().reset();
		BigAntAppManager.getInstance().getSound().stopAll();
		BigAntAppManager.getInstance().getControler().getDB().close();
		new BigAntAppManager(this);
		BigAntAppManager.getInstance().getControler().getClient().addEventListener(this);
	}
	
	/**
	 * Returned unchanged by onBind for every binding.
	 */
	private BigAntIMainService.Stub mBinder = new BigAntMainServiceBinder(this);
	
	/**
	 * Receives the reconnect, reset and stop-background messages posted by the methods below.
	 */
	@SuppressLint("HandlerLeak")
	Handler mServeiceHandler = new BigAntMainServiceHandler(this);
	
	final boolean checkNetworkState()
	{
		return BTUtils.isNetworkAvailable(this);
	}
	
	/**
	 * Called from OnDisconnected. Both pending reconnect messages are removed first, so at most
	 * one reconnect request is queued; the new one fires after 1000 ms.
	 */
	final void doReconnectServerFalse()
	{
		this.mServeiceHandler.removeMessages(RECONNECT_SERVER_FALSE);
		this.mServeiceHandler.removeMessages(RECONNECT_SERVER_TRUE);
		this.mServeiceHandler.sendEmptyMessageDelayed(RECONNECT_SERVER_FALSE, 1000);
	}
	/**
	 * The OnConnectFailed variant; it clears both message kinds the same way and posts
	 * RECONNECT_SERVER_TRUE after 1000 ms.
	 */
	private void doReconnectServerTrue()
	{
		this.mServeiceHandler.removeMessages(RECONNECT_SERVER_FALSE);
		this.mServeiceHandler.removeMessages(RECONNECT_SERVER_TRUE);
		this.mServeiceHandler.sendEmptyMessageDelayed(RECONNECT_SERVER_TRUE, 1000);
	}
	
	/**
	 * Synchronized so concurrent handler and receiver calls cannot both start a connect. It
	 * returns early with no network, when the login info is not marked dropped, or when a
	 * reconnect is running and isNetworkChanged is false. A network change therefore forces a
	 * fresh attempt even mid-reconnect.
	 */
	final synchronized void doReconnectedService(boolean isNetworkChanged)
	{
		if(!checkNetworkState())
		{
			BTLogger.loge(TAG,"当前网络不可用,等待网络恢复后,重连!");
			return;
		}
		if(!BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isDropped())
		{
			BTLogger.loge(TAG,"检测,当前未处于掉线状态,不用重连服务器");
			return;
		}
		
		if(isReconnecting && !isNetworkChanged )
			return ;
		
		BTLogger.loge(TAG,"doReconnectedService!!!");
		isReconnecting = true;
		Intent intent = new Intent();
		intent.setAction("OnReconnectService");
		sendBroadcast(intent);
		
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.m_serverName = BigAntAppManager.getInstance().getConfigs().mServerIP;
		serverInfo.m_serverPort = BigAntAppManager.getInstance().getConfigs().mServerPort;
		// Runs before getNetworkManager below, so checkAndConnect uses the manager this call
		// leaves in place.
		BigAntAppManager.getInstance().getControler().renewNetWorkMgr();
		if(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isDropped())
		{
			// Re-arms a single RECONNECT_RESET 15 s ahead, replacing any pending one, before the
			// attempt is counted and started.
			this.mServeiceHandler.removeMessages(RECONNECT_RESET);
			this.mServeiceHandler.sendEmptyMessageDelayed(RECONNECT_RESET, 15*1000);
			mReconnectedCount++;
			BigAntAppManager.getInstance().getControler().getNetworkManager().checkAndConnect(serverInfo);
		}
	}
	
	/** A notice rings and vibrates as the notice settings say, a message as the message settings say. */
	private void doRingAndVibrate(String msgDate, boolean notice) {
		
		// Rings only for the first event since a reset or when the message date is not earlier
		// than the login time. For example, with isFirstNotice false, a backlog message dated
		// before login stays silent, while the first event after a reset rings even if it is old.
		long l = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginTime();
		long strDate = BTDateUtil.strDateToLong(msgDate, "yyyy-MM-dd HH:mm:ss");
		if(isFirstNotice || l <= strDate)
		{
			isFirstNotice = false;
			BigAntConfigs configs = BigAntAppManager.getInstance().getConfigs();
			if (notice ? configs.mNewNoticeRing : configs.mNewMessageRing) {
				BigAntAppManager.getInstance().getSound().play(1);
			}
			if (notice ? configs.mNewNoticeVibrate : configs.mNewMessageVibrate) {
				BTUtils.Vibrate(this, 200);
				// Gives two 200 ms pulses 400 ms apart; the sleep blocks the calling thread for
				// that time.
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BTUtils.Vibrate(this, 200);
			}
		}
	}
	
	/**
	 * Filled by OnReceived just before it calls showNotification.
	 */
	private String tickerText;
	/**
	 * Registered in onCreate with the filter built there and unregistered in onDestroy.
	 */
	public BroadcastReceiver mReceiver = new BigAntMainServiceReceiver(this);
	@SuppressLint("InlinedApi")
	@Override
	public IBinder onBind(Intent arg0) {
		BTLogger.loge(TAG, "onBind");
		return mBinder;
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		BTLogger.loge(TAG, "bindService");
		return super.bindService(service, conn, flags);
	}
	
	/**
	 * 解绑定
	 */
	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		BTLogger.loge(TAG, "unbindService");
	}
	
	@Override
	public void onLowMemory() {
		BTLogger.loge(TAG, "onLowMemory...................");
		super.onLowMemory();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		BTLogger.loge(TAG, "onCreate");
		super.onCreate();
		new BigAntAppManager(this);
		BigAntAppManager.getInstance().getControler().getClient()
				.addEventListener(this);
		mNotification = new Notification();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("action.ethernet.ConnectedSuccess");
		filter.addAction("downLoadDocument");
		filter.addAction("cancelNotification");
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("bigant_acquire_wakelock");
		filter.addAction("stopBackgroundService");
		filter.addAction("onConfigsChanged");
		filter.addAction("bigant_start_download_groupdis_file");
		filter.addAction("bigant_modify_user_info");
		filter.addAction("bigant_vpn_status_ask");
		registerReceiver(mReceiver, filter);//注册广播
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			isFirstNotice = true;
			mStartIntent = intent;
			BigAntAppManager.getInstance().resetConfigs();
			
			BTDocManager.getInstance(BigAntMainService.this).reset();
			
			String params = intent.getStringExtra("params");
			if(!TextUtils.isEmpty(params)){
				ServerInfo si = new ServerInfo();
				JSONObject json = new JSONObject(params);
				isAutoLogin = json.getBoolean("loginflag");
				
				// Each field is read in its own try, so a missing or bad key leaves the saved
				// config value for that field. For example, params without "port" keep the stored
				// port.
				if(!isAutoLogin){
					try {
						si.m_serverName = json.getString("ip");
						BigAntAppManager.getInstance().getConfigs().mServerIP = si.m_serverName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// A non-numeric port string makes Integer.valueOf throw, which leaves both
						// si and the configs port unchanged.
						si.m_serverPort = Integer.valueOf(json.getString("port"));
						BigAntAppManager.getInstance().getConfigs().mServerPort = si.m_serverPort;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						String userName = json.getString("account");
						BigAntAppManager.getInstance().getConfigs().mUserName = userName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						String userPsw = json.getString("password");
						
						BigAntAppManager.getInstance().getConfigs().mPassword = userPsw;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						String userPwdType = json.getString("type");
						BigAntAppManager.getInstance().getConfigs().mPwdType = userPwdType;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					BigAntAppManager.getInstance().getConfigs().saveConfigs();
					
					// Re-read from configs so that any field that failed to parse falls back to
					// the saved value before connecting.
					si.m_serverName = BigAntAppManager.getInstance().getConfigs().mServerIP;
					si.m_serverPort = BigAntAppManager.getInstance().getConfigs().mServerPort;
					connectServer(si);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Stores the server in configs as well, because doReconnectedService rebuilds its ServerInfo
	 * from configs.
	 */
	public void connectServer(ServerInfo si) {
		BigAntAppManager.getInstance().getConfigs().mServerIP = si.m_serverName;
		BigAntAppManager.getInstance().getConfigs().mServerPort = si.m_serverPort;
		BigAntAppManager.getInstance().getControler().getNetworkManager()
				.checkAndConnect(si);
				
	}

	/**
	 * Any exception from resending mStartIntent, including one from a null intent, is caught and
	 * printed.
	 */
	private void startService() {
		try {
			startService(mStartIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Arms only while logged in. It repeats every 20000 ms from now with ELAPSED_REALTIME_WAKEUP,
	 * broadcasting bigant_wake_up to BTBroadCastReciever. Because request code 0 and an equal
	 * intent are reused, a second call replaces the same alarm rather than adding one.
	 */
	final void startAlarm()
	{
		if(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isLogined())
		{
			if(mAlarmIntent == null)
			{
				mAlarmIntent = new Intent(this, BTBroadCastReciever.class);
				mAlarmIntent.setAction("bigant_wake_up");
			}
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, 0);
			long now = SystemClock.elapsedRealtime();
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, 20000, pendingIntent);
		}
	}
	
	/**
	 * Does nothing if startAlarm never created the intent; otherwise it cancels with an equal
	 * PendingIntent and drops the intent.
	 */
	final void stopAlarm()
	{
		if(mAlarmIntent != null)
		{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			mAlarmIntent = null;
		}
	}
	
	/**
	 * Stops timers and transfers before the network. Recent contacts are saved while the DB is
	 * still open, because it is closed afterwards. The login flags are cleared, and resetAppMgr
	 * runs last because it replaces the manager the earlier steps use.
	 */
	final void resetData()
	{
		stopAlarm();
		BTDocManager.getInstance(this).stopDocNetWork();
		BTGroupDisFileManager.getInstance().reset();
		BigAntAppManager.getInstance().getControler().getNetworkManager().stop();
		BigAntAppManager.getInstance().getControler().getItemManager().saveRecentContacts(BigAntAppManager.getInstance().getControler().getDB());
		BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().setLogined(false);
		BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().setDropped(false);
		BigAntAppManager.getInstance().getControler().getDB().close();
		
		if(BigAntAppManager.getInstance().mUploadFile != null)
		{
			BigAntAppManager.getInstance().mUploadFile.stopSendAllFile();
			BigAntAppManager.getInstance().mUploadFile.setExit();
			BigAntAppManager.getInstance().mUploadFile = null;
		}
		
		if(BigAntAppManager.getInstance().mDownloadFile != null)
		{
			BigAntAppManager.getInstance().mDownloadFile.setDownloadingToUndownload(null);
			BigAntAppManager.getInstance().mDownloadFile.stopReceiveFile();
			BigAntAppManager.getInstance().mDownloadFile = null;
		}
		
		BTGroupDisFileTransManager.getInstance(BigAntMainService.this).stopAll();
		
		BigAntAppManager.getInstance().getControler().getClient().releaseWakeLock();
		
		resetAppMgr();
	}
	
	@Override
	public void onDestroy() {
		if(!isLogout){
			startService();
		}
		BTLogger.loge(TAG, "onDestroy............");
		BigAntAppManager.getInstance().getControler().getClient().removeEventListener(this);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	public void clearNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

	}
	
	/**
	 * Reads account, password and password type from configs and copies the account and password
	 * into the login info. It adds the client version and device ID, then hands the request to the
	 * controller.
	 */
	public void doLogin() {
		String userName = BigAntAppManager.getInstance().getConfigs().mUserName;
		String userPsw = BigAntAppManager.getInstance().getConfigs().mPassword;
		String pwdType= BigAntAppManager.getInstance().getConfigs().mPwdType;
		
		BTLoginParams loginParams = new BTLoginParams();
		loginParams.mAccount = userName;
		loginParams.mPassword = userPsw;
		loginParams.mPwdType = pwdType;
		loginParams.mLoginFlag = LOGIN_FLAG_NOMOAL;
		if(isAutoLogin)
			loginParams.mLoginFlag = LOGIN_FLAG_NOPASSWORD;
		
		BigAntAppManager.getInstance().getControler().getItemManager()
				.getLoginInfo().setAccount(loginParams.mAccount);
		BigAntAppManager.getInstance().getControler().getItemManager()
				.getLoginInfo().setPassWord(loginParams.mPassword);
		loginParams.mVersion = BigAntAppManager.getInstance().getConfigs().mClientVer;
		loginParams.mDeviceID = BTUtils.getDeviceID(BigAntMainService.this);
		BTCommandRequestLogin loginReq = new BTCommandRequestLogin(loginParams);
		BigAntAppManager.getInstance().getControler().login(loginReq);
	}

	@Override
	public boolean onConnected(int type) {
		BTLogger.logi(TAG, "onconnected");
		Intent intent = new Intent("onConnected");
		intent.putExtra("type", type);
		sendBroadcast(intent);
		doLogin();
		isReconnecting = false;
		return true;
	}

	@Override
	public boolean OnDisconnected(int type) {
		boolean isDropped = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isDropped();
		isFirstNotice = true;
		if(isDropped && checkNetworkState() && !isReconnecting)
		{
			BTLogger.loge(TAG,"与服务器断开连接!!!,开始重连服务器.");
			this.doReconnectServerFalse();
		}
		
		Intent intent = new Intent("OnDisconnected");
		intent.putExtra("type", type);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean OnConnectFailed(int type) {
		isFirstNotice = true;
		BTLogger.loge(TAG, "Service ConnectedFailed type = " + type);
		if (type == 0) {
			if(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isLogined())
			{
				BTLogger.loge(TAG, "重连服务器失败!!!!10s后准备第" + (mReconnectedCount + 1) + "次尝试!");
				try {
					Thread.sleep(10*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				doReconnectServerTrue();
			}
			else
			{
				Intent intent = new Intent("OnConnectFailed");
				intent.putExtra("type", type);
				sendBroadcast(intent);
			}
		}
		return true;
	}

	@Override
	public boolean getSearchResult(BTUserItem user) {
		try {
			if(user.getCount() != 0){
				CnToSpell.NameSpell ns = CnToSpell.getNameSpell(user.getName());
				user.setNameSP(ns.mSimpleSP);
				user.setNameAllSP(ns.mFullSP);
				BigAntAppManager.getInstance().getControler()
					.getItemManager().addSearchContact(user);
				String loginName = user.getLoginName();
				BTCommandRequestUSIM cmd_usim = new BTCommandRequestUSIM(loginName,false);
				BigAntAppManager.getInstance().getControler()
						.getCommandManager().sendRequest(cmd_usim);
			}
			if(user.getOrder() == user.getCount())
			{
				Intent intent = new Intent();
				intent.setAction("bigant_search_contact");
				sendBroadcast(intent);
			}
			 Intent mIntent = new Intent();
             mIntent.setAction("bigant_oa_browser_opentalk");
             mIntent.putExtra("loginName",user.getLoginName());
             sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction("bigant_search_contact");
			sendBroadcast(intent);
		}
		return true;
	}

	@Override
	public boolean onSearchResult(List list) {
		BigAntAppManager.getInstance().getControler()
				.getItemManager().clearSearchContact();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BTUserItem user = (BTUserItem) iter.next();
			CnToSpell.NameSpell ns = CnToSpell.getNameSpell(user.getName());
			user.setNameSP(ns.mSimpleSP);
			user.setNameAllSP(ns.mFullSP);
			BigAntAppManager.getInstance().getControler()
				.getItemManager().addSearchContact(user);
			String loginName = user.getLoginName();
			BTCommandRequestUSIM cmd_usim = new BTCommandRequestUSIM(loginName,false);
			BigAntAppManager.getInstance().getControler()
					.getCommandManager().sendRequest(cmd_usim);
		}
		Intent intent = new Intent();
		intent.setAction("bigant_search_contact");
		sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean onGroupRefreshed(String groupID, int percentage) {
		Intent intent = new Intent();
		intent.setAction("onGroupLoadingRefresh");
		intent.putExtra("parentID", groupID);
		intent.putExtra("percent", percentage);
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean onGroupRefreshDone(String groupID) {
		Intent intent = new Intent();
		intent.setAction("onGroupRefreshDone");
		intent.putExtra("parentID", groupID);
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean onLoginError(BTCommandResponseError error) {
		Intent intent = new Intent("onLoginError");
		intent.putExtra("errorcode", Integer.valueOf(error.mErrorCode));
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean onLoginOK(BTCommandResponseLoginOK responseLoginOK) {
		mReconnectedCount = 0;
		this.isLogout = false;
		BigAntAppManager.getInstance().getConfigs().saveLoginState(1);
		isReconnecting = false;
		BTLogger.loge(TAG, "onLoginOK");
		Intent intent = new Intent("onLoginOK");
		intent.putExtra("domainName", BigAntAppManager.getInstance().getConfigs().mDomainName);
		intent.putExtra("dbName", BigAntAppManager.getInstance().getConfigs().mDBName);
		intent.putExtra("loginBg", BigAntAppManager.getInstance().getConfigs().mLoginBg);
		intent.putExtra("defaultPwd", BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getDefaultPwd());
		sendBroadcast(intent);
		// the call SDK's signalling server, "host:port"
		String avAddress = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getAVAddress();
		int colon = TextUtils.isEmpty(avAddress) ? -1 : avAddress.lastIndexOf(':');
		if (colon >= 0)
			RTCInfo.getInstance().setSvrAddress(avAddress.substring(0, colon), Integer.parseInt(avAddress.substring(colon + 1)));
			
		// Below API 18 the service goes foreground with an empty notification under id 1000.
		if(Build.VERSION.SDK_INT < 18)
			startForeground(1000, new Notification());
		return false;
	}

	@Override
	public boolean onUserStatusChanged(BTUserItem contact) {
		Intent intent = new Intent("onUserStatusChanged");
		if(contact != null)
			intent.putExtra("loginName", contact.getLoginName());
		sendBroadcast(intent);
		return true;
	}

	/**
	 * Returns "" when no task is found, so the class-name comparison in OnReceived is simply
	 * false.
	 */
	private String getActiveClassName() {
		ComponentName top = getTopActivity();
		return top == null ? "" : top.getClassName();
	}

	/**
	 * Asks for one running task and returns its top activity, or null when the list is null or
	 * empty.
	 */
	private ComponentName getTopActivity() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		return runningTaskInfos == null || runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity;
	}
	
	@Override
	public boolean OnReceived(BTMessage message) {
		BTLogger.logv(TAG, "OnReceived  message = "+message);
		BTLogger.logv(TAG, "OnReceived  message Type = "+message.getType());
		BTLogger.logv(TAG, "OnReceived  message content = "+message.getContent());
		BTLogger.logv(TAG, "OnReceived  message from = "+message.getReceiverNames());
		if (message.getType() == 0
				|| message.getType() == 1
				|| message.getType() == 8
				|| message.getType() == 11) {
			Intent mIntent = new Intent();
			mIntent.setAction("OnReceived");
			// Limits delivery to receivers in this app's package, since the message object travels
			// in the extra.
			mIntent.setPackage(getPackageName());
			mIntent.putExtra("BTMessage", message);
			sendBroadcast(mIntent);
		}
		else if (message.getType() == BTMessage.MSGTYPE_VIDEO_CALL) {
			Intent callIntent = new Intent(BTBroadcastAction.BIGANT_VIDEO_CALL);
			callIntent.setPackage(getPackageName());
			callIntent.putExtra("CallMsg", message);
			sendBroadcast(callIntent);
			// a request opens the call screen on the called side
			boolean audio = message.getContent().startsWith(BTAVUtilHelper.ACTION_AUDIO_CALLING + ";");
			if (audio || message.getContent().startsWith(BTAVUtilHelper.ACTION_VIDEO_CALLING + ";")) {
				Intent screen = new Intent(this, BigAntAVCall.class);
				screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				screen.putExtra("Status", audio ? BigAntAVCall.STATUS_AUDIO_CALLED : BigAntAVCall.STATUS_VIDEO_CALLED);
				screen.putExtra("LoginName", message.getFromLoginName());
				screen.putExtra("CallMsg", message);
				startActivity(screen);
			}
			return false;
		}
		else
			return false;
		
		// Messages with flag 1 or status 6 have been broadcast but never raise a notification.
		if (message.getFlag() == 1 ||
				message.getStatus() == 6)
		 {
			return false; 
		 }
		
		
		// no notification while the chat with this sender is open and visible
		if (getActiveClassName().equalsIgnoreCase("com.seldara.bigant.ui.BigAntChatActivity")
				&& isScreenOn){
			// For types 0 and 1, the sender's login name or the talk ID must match
			// BigAntChatActivity.mChater; for other types only the talk ID is compared.
			if ((message.getType() == 0
					|| message.getType() == 1)?
							(message.getFromLoginName().equalsIgnoreCase(BigAntChatActivity.mChater)
							|| message.getTalkID().equalsIgnoreCase(BigAntChatActivity.mChater))
							: message.getTalkID().equalsIgnoreCase(BigAntChatActivity.mChater)) {
				return false;
			}
		}
		
		List msgList = BigAntAppManager.getInstance().getControler().getDB().getUnreadMessages();
		List<BTAttachmentInfo> fileList = BigAntAppManager.getInstance()
				.getControler().getDB()
				.getFileByMsgID(message.getGUID());
		// With exactly one attachment, the ticker names the first file stored for this message's
		// GUID; otherwise it is sender plus content.
		if(message.getAttachmentCount() == 1){
			 tickerText = message.getFrom()+":"+"["+this.getString(R.string.msg_text_file_incoming)
						+"]["+fileList.get(0).getName()+"]";
		}else{
			tickerText = message.getFrom() + ":"+message.getContent();
		}
		// The broadcast above has already gone out, so an empty unread list only skips the
		// notification.
		if(msgList.size() == 0)
			return false;
		// Counts sources of unread messages: types 0/1 by sender, and type 11 by talk ID, both
		// deduplicated. Any other type is appended every time. For example, unread [A type 0, A
		// type 1, G type 11, G type 11, B type 8, B type 8] yields [A, G, B, B], size 4.
		List fromList = new LinkedList();
		for (int i = 0; i < msgList.size(); i++) {
			BTMessage msg = (BTMessage) msgList.get(i);
			if(msg.getType() == 1 || msg.getType() == 0){
				if(!fromList.contains(msg.getFrom())){
					fromList.add(msg.getFrom());
				}
			}else if(msg.getType() == 11){
				if(!fromList.contains(msg.getTalkID()))
					fromList.add(msg.getTalkID());
			}else{
				fromList.add(msg.getFrom());
			}
		}
		String content = "";
		String title = "";
		// A type-11 message is titled with its receiver names plus the unread count. If more than
		// one source has unread messages, the title and content switch to the generic new-message
		// title and the source and message counts.
		if(message.getType() == 11){
			String noticeFormat = getResources().getString(
					R.string.notification_content_unread_message_discussions);
			title = message.getReceiverNames() + String.format(noticeFormat, msgList.size());
			if (message.getAttachmentCount() == 0) {
				content = message.getContent();
			} else {
				fileList = BigAntAppManager.getInstance()
						.getControler().getDB()
						.getFileByMsgID(message.getGUID());
				// One attachment shows "[incoming file][name]"; several show the contain-file text
				// formatted with the attachment count.
				content = message.getAttachmentCount() == 1? "["
						+ this.getString(R.string.msg_text_file_incoming)
						+ "][" + fileList.get(0).getName() + "]"
						: String
								.format(getResources()
										.getString(
												R.string.notification_content_contain_file),
										message.getAttachmentCount());
			}
			if (fromList.size() > 1) {
				title = getResources().getString(
						R.string.notification_title_new_message);
				noticeFormat = getResources().getString(
						R.string.notification_content_unread_messages);
				content = String.format(noticeFormat, fromList.size(),
						msgList.size());
			}
			showNotification(tickerText, title, content);
			doRingAndVibrate(message.getDate(), false);
			return true;
		}
		else if(msgList.size() == 1) {
			title = message.getFrom();
			if (message.getAttachmentCount() == 0) {
				content = message.getContent();
			} else {
				fileList = BigAntAppManager.getInstance()
						.getControler().getDB()
						.getFileByMsgID(message.getGUID());
				content = message.getAttachmentCount() == 1? "["
						+ this.getString(R.string.msg_text_file_incoming)
						+ "][" + fileList.get(0).getName() + "]"
						: String
								.format(getResources()
										.getString(
												R.string.notification_content_contain_file),
										message.getAttachmentCount());
			}
			showNotification(tickerText, title, content);
			doRingAndVibrate(message.getDate(), false);
			return true;
		}
		else if(fromList.size() == 1)
		{
			BTLogger.logv(TAG, "OnReceived  fromName = "+fromList);
			
			String noticeFormat = getResources().getString(
					R.string.notification_content_unread_message_discussions);
			title = fromList.get(0) + String.format(noticeFormat, msgList.size());
			
			if (message.getAttachmentCount() == 0) {
				content = message.getContent();
			} else {
				fileList = BigAntAppManager.getInstance()
						.getControler().getDB()
						.getFileByMsgID(message.getGUID());

				content = message.getAttachmentCount() == 1? "["
						+ this.getString(R.string.msg_text_file_incoming)
						+ "][" + fileList.get(0).getName() + "]"
						: String
								.format(getResources()
										.getString(
												R.string.notification_content_contain_file),
										message.getAttachmentCount());
			}
		}
		else
		{
			// Messages from several sources show only the number of sources and the total unread
			// count.
			title = getResources().getString(
					R.string.notification_title_new_message);
			String noticeFormat = getResources().getString(
					R.string.notification_content_unread_messages);
			content = String.format(noticeFormat, fromList.size(),
					msgList.size());
		}
		showNotification(tickerText, title, content);
		doRingAndVibrate(message.getDate(), false);
		
		return true;
	}
	/**
	 * Opens the main activity when tapped.
	 */
	public void showNotification(String ticker, String title, String content) {
		showNotification(ticker, title, content, BigAntMainActivity.class);
	}

	/** The notification opens the given screen. */
	public void showNotification(String ticker, String title, String content, Class<?> screen) {

		// Shows nothing unless logged in. The one mNotification object is reused and posted under
		// id 0, so each new notification replaces the last. mNotificationManager is first set
		// here, so clearNotification and onMessageStatusChanged cancel nothing until one has been
		// shown.
		boolean isLogined = BigAntAppManager.getInstance()
				.getControler().getItemManager()
				.getLoginInfo().isLogined();
		if (isLogined) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// 通知栏消息
			Intent intent = new Intent(this,screen);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_ONE_SHOT: the pending intent can be used once, and
			// auto-cancel removes the entry when tapped.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);
			
			mNotification.when = System.currentTimeMillis();
			mNotification.tickerText = ticker;
			mNotification.icon = R.drawable.message;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			
			mNotification.setLatestEventInfo(this, title, content,
					contentIntent);
			mNotificationManager.notify(0, mNotification);
		}
	}

	@Override
	public boolean onMessageStatusChanged() {
		
		Intent intent = new Intent();
		intent.setAction("onMessageStatusChanged");
		sendBroadcast(intent);
		
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
		
		return true;
	}

	@Override
	public boolean OnLogout(BTCommandResponseOUT out) {
		this.isFirstNotice = true;
		isLogout = true;
		BigAntAppManager.getInstance().getConfigs().saveLoginState(2);
		BigAntAppManager.getInstance()
				.getControler().getItemManager().getLoginInfo()
				.setLogined(false);
		BigAntAppManager.getInstance()
				.getControler().getItemManager().getLoginInfo()
				.setDropped(false);

		Intent intent = new Intent("OnLogout");
		intent.putExtra("resID", R.string.logoutback);
		sendBroadcast(intent);
		handlerSendMsg(2,1000);
		return true;
	}
	/**
	 * Posts STOP_BACKGROUND after the given delay, with exitCode carried in arg1.
	 */
	public void handlerSendMsg(int exitCode,long delay)
	{
		Message msg = new Message();
		msg.what = STOP_BACKGROUND;
		msg.arg1 = exitCode;
		this.mServeiceHandler.sendMessageDelayed(msg, delay);
	}

	@Override
	public boolean onPasswordChangeOk() {
		
		Intent intent = new Intent();
		intent.setAction("onPasswordChangeOk");
		sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean onPasswordInputError() {
		
		Intent intent = new Intent();
		intent.setAction("onPasswordInputError");
		sendBroadcast(intent);
		return true;
	}

	/**
	 * This and the following send, ack and failure callbacks only relay the message to this app's
	 * receivers under an action of the same name.
	 */
	@Override
	public boolean OnSending(BTMessage mess) {
		
		Intent intent = new Intent();
		intent.setAction("OnSending");
		intent.setPackage(getPackageName());
		intent.putExtra("BTMessage", mess);
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean OnReceivedAcked(BTMessage message) {
		
		Intent intent = new Intent();
		intent.setAction("OnReceivedAcked");
		intent.setPackage(getPackageName());
		intent.putExtra("BTMessage", message);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean OnSentAcked(BTMessage mess) {
		
		Intent intent = new Intent();
		intent.setAction("OnSentAcked");
		intent.setPackage(getPackageName());
		intent.putExtra("BTMessage", mess);
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean OnSent(BTMessage mess) {

		Intent intent = new Intent();
		intent.setAction("OnSent");
		intent.setPackage(getPackageName());
		intent.putExtra("BTMessage", mess);
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean OnSendFailed(BTMessage mess) {

		Intent intent = new Intent();
		intent.setAction("OnSendFailed");
		intent.setPackage(getPackageName());
		intent.putExtra("BTMessage", mess);
		sendBroadcast(intent);
		return false;
	}

	@Override
	public boolean OnReceivedAckFailed(BTMessage message) {
		Intent intent = new Intent();
		intent.setAction("OnReceivedAckFailed");
		intent.setPackage(getPackageName());
		intent.putExtra("BTMessage", message);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean OnNoticeReceived(BTNoticeItemInfo mNoticeItemInfo) {
		doRingAndVibrate(mNoticeItemInfo.getNoticeTime(), true);
		String tickerText = getResources().getString(R.string.receive_one_notice) + mNoticeItemInfo.getNoticeTitle();
		showNotification(tickerText, getResources().getString(R.string.notice_receive_title),tickerText, BigAntNoticePreview.class);
		Intent intent = new Intent();
		intent.setAction("OnNoticeReceived");
		intent.putExtra("BTNoticeItemInfo", mNoticeItemInfo);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public boolean onGroupDisFileRefreshDone(String groupID) {
		Intent intent = new Intent();
		intent.setAction("bigant_groupdis_file_done");
		intent.putExtra("viewID", groupID);
		sendBroadcast(intent);
		return true;
	}
}
