/*
 * Turns server responses and connection events delivered to this client's overridden callbacks
 * into item-manager and database updates. It hands results to listeners through mMainHandler,
 * whose handleMessage walks the listener list until one returns true. A fresh login opens the
 * per-user database, reloads cached data and starts a keep-alive thread. That thread sends CCL and
 * reports a disconnect when the lock it closes is not reopened within 60 seconds. Organization
 * data comes as LSV/LIM sequences, which finish when order equals count, or as XOAB streams parsed
 * in AsyncTasks and counted in onParsOrgCount. Missing user photos are queued for a worker thread.
 */
package com.seldara.bigant.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.command.request.BTCommandRequestLIM;
import com.seldara.bigant.command.request.BTCommandRequestNEG;
import com.seldara.bigant.command.request.BTCommandRequestNEV;
import com.seldara.bigant.command.request.BTCommandRequestRBD;
import com.seldara.bigant.command.request.BTCommandRequestSLIM;
import com.seldara.bigant.command.request.BTCommandRequestSLSV;
import com.seldara.bigant.command.request.BTCommandRequestUSIM;
import com.seldara.bigant.command.request.BTCommandRequestXOAB;
import com.seldara.bigant.command.response.BTCommandResponseError;
import com.seldara.bigant.command.response.BTCommandResponseFINFO;
import com.seldara.bigant.command.response.BTCommandResponseLBD;
import com.seldara.bigant.command.response.BTCommandResponseLGV;
import com.seldara.bigant.command.response.BTCommandResponseLIM;
import com.seldara.bigant.command.response.BTCommandResponseLSV;
import com.seldara.bigant.command.response.BTCommandResponseLVF;
import com.seldara.bigant.command.response.BTCommandResponseLoginOK;
import com.seldara.bigant.command.response.BTCommandResponseNUI;
import com.seldara.bigant.command.response.BTCommandResponseOUT;
import com.seldara.bigant.command.response.BTCommandResponseRBD;
import com.seldara.bigant.command.response.BTCommandResponseSCOP;
import com.seldara.bigant.command.response.BTCommandResponseSLGM;
import com.seldara.bigant.command.response.BTCommandResponseSLGV;
import com.seldara.bigant.command.response.BTCommandResponseSLIM;
import com.seldara.bigant.command.response.BTCommandResponseSLSV;
import com.seldara.bigant.command.response.BTCommandResponseUSIM;
import com.seldara.bigant.command.response.BTCommandResponseXOAB;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.manager.BTDocManager;
import com.seldara.bigant.data.manager.BTGroupDisFileManager;
import com.seldara.bigant.data.manager.BTItemManager;
import com.seldara.bigant.database.BTDBHelper;
import com.seldara.bigant.interfaces.BIEventListener;
import com.seldara.bigant.service.BigAntAppManager;
import com.seldara.bigant.utilites.BTDownloadPhotoes;
import com.seldara.bigant.utilites.BTFunctionSwitch;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTParseOrg;
import com.seldara.bigant.utilites.BTParseOrg.ParseListener;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.utilites.BTUserPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak")
public class BTClient extends BTAbstractClient {

	public final String	TAG							= "BTClient";

	/**
	 * Values for Message.what on mMainHandler; handleMessage switches on them, and a code without
	 * a case of its own reaches only the default branch, which logs.
	 */
	public static final int COMMAND_RELEASE_WAKELOCK = 10;
	public static final int	COMMAND_TYPE_ON_CONNECT	= 100;

	/**
	 * Zero shares the empty case with COMMAND_TYPE_ON_CMD_LOADING_DOC, so such a message does
	 * nothing here beyond super.handleMessage.
	 */
	public static final int COMMAND_TYPE_ON_REQUEST_COMPLETED = 0;

	public static final int COMMAND_TYPE_ON_LOGIN_ERROR	= 200;
	public static final int COMMAND_TYPE_ON_LOGIN_OK	= 201;
	public static final int COMMAND_TYPE_ON_LOGIN_OUT	= 202;

	public static final int	COMMAND_TYPE_MESSAGE_SENDING		= 300;
	public static final int	COMMAND_TYPE_MESSAGE_SENT			= 301;
	public static final int	COMMAND_TYPE_MESSAGE_SEND_FAILED	= 302;
	public static final int	COMMAND_TYPE_MESSAGE_SENT_ACKED		= 303;

	public static final int	COMMAND_TYPE_ON_MESSAGE_RECEIVED			= 400;
	public static final int	COMMAND_TYPE_ON_MESSAGE_RECEIVED_ACKED		= 401;
	public static final int	COMMAND_TYPE_ON_MESSAGE_RECEIVED_ACK_FAILED	= 402;

	public static final int	COMMAND_TYPE_ON_CMD_NTE_NOTE		= 500;
	public static final int	COMMAND_TYPE_ON_CMD_NTE_NUSS		= 501;
	public static final int	COMMAND_TYPE_ON_CMD_USIM			= 600;
	public static final int	COMMAND_TYPE_ON_CMD_LOADING_GROUP	= 700;
	public static final int	COMMAND_TYPE_ON_CMD_LOADING_MEMBER	= 701;
	public static final int	COMMAND_TYPE_ON_CMD_GROUP_LOAD_DONE	= 702;
	public static final int	COMMAND_TYPE_ON_CMD_LOADING_DOC		= 800;
	/**
	 * DLSD and DLRI have cases in handleMessage that do nothing.
	 */
	public static final int	COMMAND_TYPE_ON_CMD_ON_DLSD			= 801;
	public static final int	COMMAND_TYPE_ON_CMD_ON_DLRI			= 802;

	public static final int	COMMAND_TYPE_ON_CMD_NOTICE_RECEIVED	= 900;
	public static final int	COMMAND_TYPE_ON_CMD_CHANGE_PSW_OK	= 901;
	public static final int	COMMAND_TYPE_ON_CMD_CHANGE_PSW_ERROR	= 902;
	public static final int	COMMAND_TYPE_ON_CMD_ON_FILE_OK	= 903;
	public static final int	COMMAND_TYPE_ON_CMD_DOWNLOAD_DONE	= 904;
	public static final int	COMMAND_TYPE_ON_CMD_START_LISTENER	= 905;
	/**
	 * Posted by OnFINFO; with no case in handleMessage it falls to the default branch.
	 */
	public static final int	COMMAND_TYPE_ON_CMD_ONFINFO	= 908;
	public static final int	COMMAND_TYPE_ON_CMD_SEARCH_CONTACT	= 910;
	public static final int	COMMAND_TYPE_ON_CMD_GROUPDIS_FILE_LIST	= 911;
	public static final int	COMMAND_TYPE_ON_CMD_NEV_ERROR	= 912;

	/**
	 * Runs mCCLRun; startCCLThread replaces it with a new thread on each call.
	 */
	private Thread	mCCLThread;
	/**
	 * Parser shared by every XOAB parse; the listener from getParseListener reads its group and
	 * user maps when the last outstanding parse finishes.
	 */
	BTParseOrg		mParseOrg			= new BTParseOrg();
	/**
	 * Time of the last CCL sent, of the keep-alive thread's start, or of the last timeout report;
	 * both the 30-second and the 60-second checks measure from it.
	 */
	long			mLastCCL			= 0;
	/**
	 * Raw queue of BTUserItem waiting for a photo download, created on first need in OnUSIM. The
	 * worker leaves the head in place while downloading and removes it afterwards, so OnUSIM
	 * starts a worker only when it finds the queue empty.
	 */
	LinkedBlockingQueue	mDLUserItemQueue;

	public BTClient() {

		// mCCLLock is created here, before startCCLThread can run mCCLRun, which opens it, blocks
		// on it and closes it.
		mCCLLock = new ConditionVariable();

	}

	/**
	 * Writes the item manager's four pending lists to the database in this order: new groups,
	 * changed groups, new users, changed users. The lists are read but not cleared here. The first
	 * exception ends the remaining writes and is only printed. The method is synchronized on this
	 * client, so overlapping calls do not interleave their writes.
	 */
	private synchronized void UpdateGroupsAndUsersToDB(BTDBHelper database) {
		try {
			BTItemManager itemManager = BigAntAppManager.getInstance()
					.getControler().getItemManager();
			List<BTGroupInfo> waitingUpdateGroups = itemManager
					.getWaitingUpdateGroups();
			List<BTGroupInfo> waitingInsertGroups = itemManager
					.getWaitingInsertGroups();
			List<BTUserItem> waitingUpdateUsers = itemManager
					.getWaitingUpdateUsers();
			List<BTUserItem> waitingInsertUsers = itemManager
					.getWaitingInsertUsers();

			for (BTGroupInfo group : waitingInsertGroups) {
				database.storeGroupInfo(group);
			}
			for (BTGroupInfo group : waitingUpdateGroups) {
				database.upDateGroupinfo(group);
			}
			for (BTUserItem user : waitingInsertUsers) {
				database.storeUser(user);
			}
			for (BTUserItem user : waitingUpdateUsers) {
				database.updateUser(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when offline organization mode is on and no organization update is in progress.
	 * When the stored update time is more than a day behind the login time, it marks loading and
	 * calls getViews; the LSV replies to that request lead to XOAB downloads.
	 */
	void checkLocalOrgUpdate() {
		if (BTFunctionSwitch.mOfflineOrg && !isUpdatingOrg()) {
			BTLoginInfo loginInfo = mControler.getItemManager()
					.getLoginInfo();
			long lastUpdateTime = mControler.getDB().getUpdateOrgTime(
					loginInfo.getUserID());
			// Example: a stored time of 1,000 and a login time of 86,401,001 differ by 86,400,001
			// ms, just over 86,400,000, so a reload starts. The stored time carries a random
			// offset of up to one hour either way, so reloads come between 23 and 25 hours after
			// the previous login time.
			long now = loginInfo.getLoginTime();
			// reload the organization once a day
			if (now - lastUpdateTime > 24 * 60 * 60 * 1000) {
				isLoadingOrg = true;
				mControler.getViews();
			}
		}
	}

	/**
	 * Builds a fresh listener for each parse. Its onParseDone saves only when onParsOrgCount is 1,
	 * meaning this is the last parse outstanding. In that case it clears the stored organization,
	 * replaces the in-memory one from the shared mParseOrg, writes groups and users, and saves the
	 * update time with a random offset. endOrgParse then lowers the counter whether or not
	 * anything was saved.
	 */
	BTParseOrg.ParseListener getParseListener() {
		BTParseOrg.ParseListener listener = new BTParseOrg.ParseListener() {

			@Override
			public void onParseDone() {
				if (onParsOrgCount == 1) {
					mControler.getDB().clearOrg();
					mControler.getItemManager().updateAllOrgs(
							mParseOrg);
					mControler.getDB().storeGroups(
							mParseOrg.mGroupMaps.values());
					mControler.getDB().storeUsers(
							mParseOrg.mAllUsers.values());
					BTLoginInfo loginInfo = mControler.getItemManager().getLoginInfo();
					mControler.getDB().saveUpdateOrgTime(loginInfo.getUserID(),
							loginInfo.getLoginTime() + getRandomTimeOffset());
				}
				endOrgParse();
			}
		};
		return listener;
	}

	/**
	 * One XOAB parse has ended. When none is pending any more, the other views are requested and
	 * the done broadcast is sent.
	 */
	final void endOrgParse() {
		// The counter is raised once per XOAB request in OnLSV and lowered here by each finished
		// or failed parse. Example: two requests set it to 2. The first finish skips the save and
		// leaves 1; the second saves and reaches 0, and only then are other views requested and
		// the broadcast sent.
		onParsOrgCount--;
		if (onParsOrgCount == 0) {
			mControler.getOtherViews();
			Intent intent = new Intent(
					"bigant_updating_org_done");
			mControler.getContext().sendBroadcast(intent);
		}
	}

	/** Random offset within plus or minus one hour. */
	static long getRandomTimeOffset() {
		// nextInt(7,200,000) yields 0 to 7,199,999; subtracting 3,600,000 gives -3,600,000 to
		// 3,599,999 ms. The generator is seeded with the current time.
		return (long) (new Random(System.currentTimeMillis())
				.nextInt(2 * 3600 * 1000) - 3600 * 1000);
	}

	/**
	 * Keep-alive loop. An open mCCLLock means no CCL is outstanding. Sending one closes the lock,
	 * and the loop reports a disconnect if the lock is still closed more than 60 seconds after the
	 * send.
	 */
	private Runnable																							mCCLRun			= new Runnable() {
																																		@Override
																																		public void run() {
																																			// Starting the clock at thread start delays the
																																			// first CCL by more than 30 seconds.
																																			mLastCCL = System.currentTimeMillis();
																																			// Opened first so that a CCL can be sent once the
																																			// first 30 seconds have passed.
																																			mCCLLock.open();
																																			// The loop ends only once mExit is set.
																																			while (!mExit) {
																																				long now = System.currentTimeMillis();
																																				// Waits at most 100 ms and returns true if the lock
																																				// is open.
																																				if (mCCLLock.block(100)) {
																																					// 每30s发送一次CCL
																																					if (now - mLastCCL > 30000) {
																																						mLastCCL = now;
																																						if (mControler != null && isLogined()) {
																																							BTLogger.loge(TAG, "DO CCL!");
																																							mControler.DoCCL();
																																							// Closing marks the CCL as outstanding; until
																																							// something opens the lock again, later passes take
																																							// the timeout branch.
																																							mCCLLock.close();
																																							// The daily organization check runs alongside the
																																							// keep-alive, once per CCL sent.
																																							checkLocalOrgUpdate();
																																						}
																																					}
																																				} else if (now - mLastCCL > 60000) {
																																					// Resetting the clock means a lock that stays closed
																																					// is reported once per 60 seconds rather than on
																																					// every pass.
																																					mLastCCL = now;
																																					// Code 0 makes OnDisconnected mark a logged-in
																																					// session as dropped, so the next onLoginOK is
																																					// handled as a resume.
																																					OnDisconnected(0);
																																				}

																																				try {
																																					// Each pass sleeps 10 seconds, so the 30- and
																																					// 60-second limits can each be overshot by up to one
																																					// sleep.
																																					Thread.sleep(1000 * 10);
																																				} catch (InterruptedException e) {
																																					e.printStackTrace();
																																				}
																																			}
																																		}
																																	};
	/**
	 * Drains mDLUserItemQueue one user at a time. For each user it downloads the photo named in
	 * the user's information, then asks the handler for a general user refresh.
	 */
	private Runnable mDlPicRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = true;
			while(more){
				try {
					// peek, not poll: the head stays queued during the download, so OnUSIM keeps
					// seeing a non-empty queue and does not start a second worker.
					BTUserItem user = (BTUserItem) mDLUserItemQueue.peek();
					String phPath = user.getInformation().getPIC();
					// A null or empty photo path skips the download, but the refresh is still
					// posted.
					if (phPath != null && !phPath.equals("")) {
						BTDownloadPhotoes.DLPhotoes(phPath,
								BigAntAppManager.getInstance().getConfigs().mServerIP,
								 ""+BigAntAppManager.getInstance().getConfigs()
								.mServerPort);
					}
					// LOADING_MEMBER makes handleMessage call invokeUserStatusCallbacks with null.
					Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_LOADING_MEMBER);
					mMainHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// Removal and the emptiness test share the lock that OnUSIM holds for its
					// test-and-put. A user added after the last removal therefore either keeps
					// this loop going or finds the queue empty and starts a new worker. The
					// finally block removes the head even when the download throws.
					synchronized (mDLUserItemQueue) {
						mDLUserItemQueue.poll();
						more = !mDLUserItemQueue.isEmpty();
					}
				}
			}
		}
	};

	/**
	 * Called from onLoginOK on a fresh login; each call starts another thread running mCCLRun.
	 */
	public void startCCLThread() {
		mCCLThread = new Thread(mCCLRun);
		mCCLThread.setName("CCL");
		mCCLThread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this client, so
	 * every listener callback below runs on that thread. Most cases offer the payload to each
	 * listener in turn and stop at the first that returns true.
	 */
	public Handler	mMainHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {

											switch (msg.what) {
											// Both codes are accepted and ignored.
											case 0:
											case COMMAND_TYPE_ON_CMD_LOADING_DOC:
												break;
											case COMMAND_RELEASE_WAKELOCK:
												releaseWakeLock();
												break;
											case COMMAND_TYPE_ON_CONNECT:
												// arg1 carries the code passed to onConnected,
												// OnConnectFailed or OnDisconnected; each of them
												// sets arg2 to 0.
												invokeChannelStatusChangedCallbacks((ConnectStatus) msg.obj,
														msg.arg1, msg.arg2);
												break;
											case COMMAND_TYPE_ON_LOGIN_ERROR: {
												for (BIEventListener listener : mEventListener) {
													if (listener.onLoginError((BTCommandResponseError) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_ON_LOGIN_OK: {
												for (BIEventListener listener : mEventListener) {
													if (listener.onLoginOK((BTCommandResponseLoginOK) msg.obj)) {

														break;
													}
												}
												// After the listeners run, a non-resume login
												// requests the document list unless
												// BTFunctionSwitch.mOa is set; any exception is
												// printed and the break still follows.
												try {
													BTLoginInfo loginInfo = mControler
															.getItemManager()
															.getLoginInfo();
													// A login posted with arg1 set to 1 is a resume.
													// The flag is cleared and the method
													// returns before the document list is requested
													// again, also skipping super.handleMessage.
													if (msg.arg1 == 1) {
														loginInfo
																.setDropped(false);
														return;
													}
													if (!BTFunctionSwitch.mOa) {
														BTDocManager
																.getInstance(
																		mControler
																				.getContext())
																.listDoc();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
												break;
											case COMMAND_TYPE_ON_LOGIN_OUT: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnLogout((BTCommandResponseOUT) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_MESSAGE_SENDING: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnSending((BTMessage) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_MESSAGE_SENT: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnSent((BTMessage) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_MESSAGE_SEND_FAILED: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnSendFailed((BTMessage) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_MESSAGE_SENT_ACKED: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnSentAcked((BTMessage) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_ON_MESSAGE_RECEIVED: {
												BTMessage m = (BTMessage) msg.obj;
												for (BIEventListener listener : mEventListener) {
													if (listener.OnReceived(m)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_ON_MESSAGE_RECEIVED_ACKED: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnReceivedAcked((BTMessage) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_ON_MESSAGE_RECEIVED_ACK_FAILED: {
												for (BIEventListener listener : mEventListener) {
													if (listener.OnReceivedAckFailed((BTMessage) msg.obj)) {

														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_ON_CMD_NOTICE_RECEIVED:
												// Listeners receive the notice carried inside the
												// RBD response, not the response itself.
												BTCommandResponseRBD rbd = (BTCommandResponseRBD) msg.obj;
												for (BIEventListener listener : mEventListener) {
													if (listener.OnNoticeReceived(rbd.mNoticeInfo)) {
														break;
													}
												}
												break;
											case COMMAND_TYPE_ON_CMD_CHANGE_PSW_OK:
												for (BIEventListener listener : mEventListener) {
													if (listener.onPasswordChangeOk()) {

														break;
													}
												}
												break;

											case COMMAND_TYPE_ON_CMD_LOADING_GROUP: {
												for (BIEventListener listener : mEventListener) {
													// arg1 is the load percentage computed in OnLIM; obj
													// is the parent group ID.
													if (listener.onGroupRefreshed(
																	(String) msg.obj,
																	msg.arg1)) {
														break;
													}
												}
											}
												break;
											case COMMAND_TYPE_ON_CMD_GROUP_LOAD_DONE:
												for (BIEventListener listener : mEventListener) {
													// obj is the parent ID from OnLIM; the message
													// posted by OnLSV carries no obj, so listeners get
													// null in that case.
													if (listener.onGroupRefreshDone((String) msg.obj)) {
														break;
													}
												}
												break;
											case COMMAND_TYPE_ON_CMD_CHANGE_PSW_ERROR:
												for (BIEventListener listener : mEventListener) {
													if (listener
															.onPasswordInputError()) {
														break;
													}
												}
												break;
											case COMMAND_TYPE_ON_CMD_ON_DLSD:
												break;
											case COMMAND_TYPE_ON_CMD_ON_DLRI:
												break;
											case COMMAND_TYPE_ON_CMD_NTE_NUSS: {
												// onUserStatusChanged keeps only the newest pending
												// NUSS message, so this is the last user reported in
												// a burst.
												BTUserItem user = (BTUserItem) msg.obj;
												invokeUserStatusCallbacks(user);
											}
												break;
											case COMMAND_TYPE_ON_CMD_USIM:
												invokeUserStatusCallbacks((BTUserItem) msg.obj);
												break;
											case COMMAND_TYPE_ON_CMD_LOADING_MEMBER:
												// A null user tells listeners to refresh without
												// naming a user.
												invokeUserStatusCallbacks(null);
												break;
											case COMMAND_TYPE_ON_CMD_NTE_NOTE: {
												BTCommandResponseNUI nui = (BTCommandResponseNUI) msg.obj;
												// The user is looked up again on this thread; a null
												// result skips both the note change and the
												// callback.
												BTUserItem user = mControler
														.getItemManager()
														.getUserByLoginName(
																nui.mLoginName);
												if (user != null) {
													user.setNote(nui.mNote);
													invokeUserStatusCallbacks(user);
												}
											}

												break;
											case COMMAND_TYPE_ON_CMD_SEARCH_CONTACT:
												BTUserItem user = (BTUserItem) msg.obj;
												for (BIEventListener listener : mEventListener) {
													// getSearchResult posts one user per message, so
													// listeners receive results one at a time.
													if (listener.getSearchResult(user)) {
														break;
													}
												}
												break;

											case COMMAND_TYPE_ON_CMD_GROUPDIS_FILE_LIST:
												String viewId = (String) msg.obj;
												for (BIEventListener listener : mEventListener) {
													if (listener.onGroupDisFileRefreshDone(viewId)) {
														break;
													}
												}
												break;
											case COMMAND_TYPE_ON_CMD_NEV_ERROR:
												// The toast is shown here because a Toast needs a
												// Looper thread.
												Toast.makeText(mControler.getContext(), mControler.getContext().getResources().getString(R.string.create_groupdis_failed), Toast.LENGTH_SHORT).show();
												break;
											default:
												// Unmatched codes, including 908 from OnFINFO, are
												// only logged.
												BTLogger.logv(TAG, "Not process yet, Unknown Message");
											}
											// Reached after every case except the resume return in
											// the login-OK case.
											super.handleMessage(msg);
										}
									};

	/**
	 * Rebuilds in-memory state from the current database. The item manager is reset and reloaded,
	 * stored notices are added to the notice manager, stored groups are added with false passed to
	 * addGroup, and the document manager is reset. onLoginOK calls this only after setDBName, so
	 * the reads come from the per-user database.
	 */
	@Override
	public void loadDataFromDB() {

		BigAntAppManager.getInstance().getControler().getItemManager()
				.reset();
		BigAntAppManager.getInstance().getControler().getItemManager()
				.load(BigAntAppManager.getInstance().getControler().getDB());
		List<BTGroupInfo> groups = (List<BTGroupInfo>) BigAntAppManager
				.getInstance().getControler().getDB().getAllGroups();
		List<BTNoticeItemInfo> list_notices = mControler.getDB().getNotices();
		for (int x = 0; x < list_notices.size(); x++) {
			mControler.getNoticeManager().addNotice(list_notices.get(x));
		}
		for (BTGroupInfo groupInfo : groups) {
			BigAntAppManager.getInstance().getControler().getItemManager()
					.addGroup(groupInfo, false);
		}
		BTDocManager.getInstance(mControler.getContext()).reset();
	}

	/**
	 * Offers the user to each listener until one returns true; a null user comes from
	 * COMMAND_TYPE_ON_CMD_LOADING_MEMBER.
	 */
	void invokeUserStatusCallbacks(BTUserItem user) {
		for (BIEventListener listener : mEventListener) {
			if (listener.onUserStatusChanged(user)) {
				// completed后就到抛弃后面的队列了，不再继续处理某个命令
				break;
			}
		}
	}

	/**
	 * Chooses the listener method by status for each listener and stops at the first true result;
	 * a status matching none of the three calls nothing.
	 */
	void invokeChannelStatusChangedCallbacks(ConnectStatus status, int code, int error) {
		for (BIEventListener listener : mEventListener) {
			if (status == ConnectStatus.ConnectFailed) {
				if (listener.OnConnectFailed(code)) {
					// completed后就到抛弃后面的队列了，不再继续处理某个命令
					break;
				}
			} else if (status == ConnectStatus.Connected) {
				if (listener.onConnected(code)) {
					// completed后就到抛弃后面的队列了，不再继续处理某个命令
					break;
				}
			} else if (status == ConnectStatus.Disconnected) {
				if (listener.OnDisconnected(code)) {
					break;
				}
			}

		}
	}

	/**
	 * Any NUSS message not yet handled is removed before the new one is posted, so a burst of
	 * status changes yields one callback with the latest user. Like the other forwarding
	 * overrides, it returns false, the value that means not consumed in this file's listener
	 * loops.
	 */
	@Override
	public boolean onUserStatusChanged(BTUserItem user) {
		mMainHandler.removeMessages(COMMAND_TYPE_ON_CMD_NTE_NUSS);
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_NTE_NUSS,
				user);
		mMainHandler.sendMessage(msg);
		return false;
	}

	/**
	 * OnSending, OnSentAcked, OnSent and OnSendFailed only post the message, so their listeners
	 * run on the handler thread.
	 */
	@Override
	public boolean OnSending(BTMessage message) {
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_MESSAGE_SENDING,
				message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	@Override
	public boolean OnSentAcked(BTMessage message) {
		Message msg = mMainHandler.obtainMessage(
				COMMAND_TYPE_MESSAGE_SENT_ACKED, message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	@Override
	public boolean OnSent(BTMessage message) {
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_MESSAGE_SENT,
				message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	@Override
	public boolean OnSendFailed(BTMessage message) {
		Message msg = mMainHandler.obtainMessage(
				COMMAND_TYPE_MESSAGE_SEND_FAILED, message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	/**
	 * Stores the message, records a recent contact and posts the message for listeners. Types
	 * other than 0 and 1 are keyed by talk ID and stored as group-discussion messages. Types 0 and
	 * 1 take the sender as contact when the flag is 0 and the receiver otherwise. Messages with
	 * flag 0 and a status other than 6 are also stored as unread.
	 */
	@Override
	public boolean OnReceived(final BTMessage message) {

		BTItemManager m = mControler.getItemManager();
		BTRecentContact info = new BTRecentContact();
		info.setContactReceivers(message.getReceivers(false));
		if (message.getFlag() == 0 && message.getStatus() != 6) {
			BigAntAppManager.getInstance().getControler().getDB().storeUnreadMessage(message);
		}
		if (message.getType() != 1 && message.getType() != 0) {
			info.setContactID(message.getTalkID());
			info.setName(message.getReceiverNames());
			info.setContactType(message.getType());
			info.setContactReceivers(message.getReceivers(false));
			mControler.getDB().storeGroupDisMsg(message);
		} else {

			if (message.getFlag() == 0) {
				info.setContactID(message.getFromLoginName());
				info.setName(message.getFrom());
			} else {
				info.setContactID(message.getToLoginName());
				info.setName(message.getTo());
			}
			info.setContactType(message.getType());
			String loginName = message.getFromLoginName();
			BTUserItem user = m.getUserByLoginName(loginName);
			mControler.getDB().storeMessage(message);
			if (user == null) {
				user = new BTUserItem();
				user.setName(message.getFrom());
				user.setLoginName(message.getFromLoginName());

			}
		}
		
		// The recent-contact entry is written before the post, so listeners already see it
		// updated.
		m.addUserToRecentGroup(info, mControler.getDB());
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_MESSAGE_RECEIVED,
				message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	@Override
	public boolean OnReceivedAcked(BTMessage message) {
		Message msg = mMainHandler.obtainMessage(
				COMMAND_TYPE_ON_MESSAGE_RECEIVED_ACKED, message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	@Override
	public boolean OnReceivedAckFailed(BTMessage message) {
		Message msg = mMainHandler.obtainMessage(
				COMMAND_TYPE_ON_MESSAGE_RECEIVED_ACK_FAILED, message);
		mMainHandler.sendMessage(msg);
		return false;
	}

	/**
	 * Code 0, which the keep-alive thread passes on timeout, marks a logged-in session as dropped;
	 * onLoginOK checks that flag to treat the next login as a resume.
	 */
	@Override
	public boolean OnDisconnected(int code) {
		BTLoginInfo loginInfo = mControler.getItemManager()
				.getLoginInfo();
		if (code == 0 && loginInfo.isLogined()) {
			loginInfo.setDropped(true);
		}
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CONNECT,
				code, 0, ConnectStatus.Disconnected);
		mMainHandler.sendMessage(msg);
		return false;
	}

	@Override
	public boolean onConnected(int code) {
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CONNECT,
				code, 0, ConnectStatus.Connected);
		mMainHandler.sendMessage(msg);
		return false;
	}

	/**
	 * Only code 0 reaches the listeners; other codes are only logged.
	 */
	@Override
	public boolean OnConnectFailed(int code) {
		BTLogger.loge(TAG, "OnConnectFailed type = " + code);
		if(code == 0){
			Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CONNECT,
					code, 0, ConnectStatus.ConnectFailed);
			mMainHandler.sendMessage(msg);
		}
		return false;
	}

	/**
	 * The logged-in flag is cleared before posting, so a later onLoginOK does not take the resume
	 * branch.
	 */
	@Override
	public boolean onLoginError(BTCommandResponseError error) {
		mControler.getItemManager().getLoginInfo().setLogined(false);
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_LOGIN_ERROR,
				error);
		mMainHandler.sendMessage(msg);
		return false;
	}

	/**
	 * Takes one of two paths. A resume, where the session is marked dropped while still logged in,
	 * clears the flag, posts LOGIN_OK with arg1 set to 1 and clears the RUS list, with no new
	 * keep-alive thread and no data reload. A fresh login starts the keep-alive thread. It then
	 * posts at once if mOnceModifyPWD is set and the password still equals the default. Otherwise
	 * it opens the per-user database, reloads cached data, requests views and notices, and then
	 * posts.
	 */
	@Override
	public boolean onLoginOK(BTCommandResponseLoginOK response) {

		BTLoginInfo loginInfo = mControler.getItemManager().getLoginInfo();

        // A USIM for the user's own login name is requested on every login, resume included.
        BTCommandRequestUSIM usim = new BTCommandRequestUSIM(response.mLoginInfo.getLoginName(), true);
		mControler.getCommandManager().sendRequest(usim);
		
		if (loginInfo.isDropped() && loginInfo.isLogined()) {
			loginInfo.setDropped(false);
			Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_LOGIN_OK,
					1, 0, response);
			mMainHandler.sendMessage(msg);
			mControler.getItemManager().clearRUSList();
		} else {
			startCCLThread();
			if (BTFunctionSwitch.mOnceModifyPWD
					&& response.mLoginInfo.getPassWord().equals(
							response.mLoginInfo.getDefaultPwd())) {
				Message msg = mMainHandler.obtainMessage(
						COMMAND_TYPE_ON_LOGIN_OK, response);
				mMainHandler.sendMessage(msg);
			} else {
				// The database name joins login name and server ID with no separator, e.g. user01
				// and 7 give user017; it is saved to the configs together with the domain name.
				String dbName = String.valueOf(loginInfo.getLoginName())
						+ loginInfo.getserverID();
				mControler.getDB().setDBName(dbName);
				BigAntAppManager.getInstance().getConfigs().mDomainName = response.mLoginInfo
						.getDomainName();
				BigAntAppManager.getInstance().getConfigs().mDBName = dbName;
				BigAntAppManager.getInstance().getConfigs().saveConfigs();
				mControler.getDB().clearNotices();
				loadDataFromDB();
				
				// The lookup runs before addUserToNormalGroup, so storeUser writes only a user
				// that was not already in the item manager after loadDataFromDB.
				BTUserItem user = mControler.getItemManager()
						.getUserByLoginName(response.mUser.getLoginName());
				mControler.getItemManager().addUserToNormalGroup(
						response.mUser);
				if (user == null) {
					mControler.getDB().storeUser(response.mUser);
				}
				// Without offline organization mode the views are requested on every fresh login;
				// with it, only when checkLocalOrgUpdate finds the stored copy more than a day
				// old.
				if (!BTFunctionSwitch.mOfflineOrg) {
					mControler.getViews();
				} else {
					checkLocalOrgUpdate();
				}
				mControler.getNotices(loginInfo.getLoginName());
				Message msg = mMainHandler.obtainMessage(
						COMMAND_TYPE_ON_LOGIN_OK, response);
				mMainHandler.sendMessage(msg);
			}
		}
		return false;
	}

	@Override
	public boolean OnLogout(BTCommandResponseOUT response) {
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_LOGIN_OUT,
				response);
		mMainHandler.sendMessage(msg);
		return false;
	}

	/**
	 * Debounced: each call cancels a pending release and schedules a new one 500 ms out, so a
	 * burst of calls ends in one release 500 ms after the last call.
	 */
	@Override
	public void doReleaseWakeLock() {

		mMainHandler.removeMessages(COMMAND_RELEASE_WAKELOCK);
		mMainHandler.sendEmptyMessageDelayed(COMMAND_RELEASE_WAKELOCK, 500);
	}

	/**
	 * Posts the note update only for a user the item manager knows; the handler then changes the
	 * note on its own thread.
	 */
	@Override
	protected void OnNUI(BTCommandResponseNUI response) {
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_NTE_NOTE,
				response);
		if (mControler.getItemManager().getUserByLoginName(
				response.mLoginName) != null) {
			mMainHandler.sendMessage(msg);
		}

	}

	/**
	 * A notice that isNewNotice accepts is added, stored and posted; otherwise it is added and
	 * updated in the database without a post. Either way, the database's attachments for that
	 * notice ID are deleted and the response's attachments stored, so the stored list follows the
	 * latest RBD. A response without notice info is ignored.
	 */
	@Override
	protected void OnRBD(BTCommandResponseRBD response) {
		if (response.mNoticeInfo != null) {
			if (mControler.getNoticeManager().isNewNotice(
					response.mNoticeInfo.getNoticeID())) {
				mControler.getNoticeManager().addNotice(
						response.mNoticeInfo);
				mControler.getDB().storeNotice(response.mNoticeInfo);
				Message msg = mMainHandler.obtainMessage(
						COMMAND_TYPE_ON_CMD_NOTICE_RECEIVED, response);
				mMainHandler.sendMessage(msg);
			} else {
				mControler.getNoticeManager().addNotice(
						response.mNoticeInfo);
				mControler.getDB().updateNotice(response.mNoticeInfo);
			}

			ArrayList<BTAttachmentInfo> list = mControler.getDB()
					.getFileByMsgID(response.mNoticeInfo.getNoticeID());
			if (list != null) {
				for (BTAttachmentInfo info : list) {
					mControler.getDB().delFileInfo(info);

				}
			}
			ArrayList<BTAttachmentInfo> RBDlist = response.mAttachList;
			if (RBDlist != null) {
				for (BTAttachmentInfo info : RBDlist) {
					mControler.getDB().storeFile(info);
				}
			}
		}
	}

	/**
	 * Merges a user's details into the item manager and database. An unknown user is added as a
	 * temporary user and posted twice: at once, and again after a background photo download. The
	 * method then returns without a database write. A known user has any changed information
	 * applied, is written to the database and posted. It is also queued for a photo download when
	 * isPhotoExist reports no file.
	 */
	@Override
	protected void OnUSIM(BTCommandResponseUSIM usim) {

        if (usim.mDepartInfo != null && usim.mDepartInfo.length() != 0) {
            mControler.getItemManager().getLoginInfo()
                    .setDepartInfo(usim.mDepartInfo);
        }

        BTUserItem u = mControler.getItemManager().getUserByLoginName(usim.mLoginName);

        if(u != null)
            u.setNote(usim.mNote);

        // hide the mobile number of other users when flagged
        if(usim.mLoginName != null && !usim.mLoginName.equalsIgnoreCase(mControler.getItemManager().getLoginInfo().getLoginName()) && usim.mFlags == 1){
            // Only a non-empty number is replaced; an empty one is left as it is.
            if(!TextUtils.isEmpty(usim.mInformation.getMobile()))
                usim.mInformation.setMobile("***********");
        }
        // A known user whose information is unchanged skips updateUserInfo but still gets the
        // database write and post below.
        if (u != null && !usim.mInformation.equals(u.getInformation())) {

            mControler.getItemManager().updateUserInfo(usim.mInformation, usim.mLoginName);
        } else if(u == null){
            final BTUserItem user = new BTUserItem();
            user.setName(usim.mUserName);
            user.setID(usim.mUserId);
            user.setLoginName(usim.mLoginName);
            user.setInformation(usim.mInformation);
            user.setNote(usim.mNote);
            mControler.getItemManager().addTmpUser(user);
            // The post after the download gives listeners a second refresh once the download
            // attempt is over.
            new Thread(){
                @Override
                public void run() {
                    try {
                        String phPath = user.getInformation().getPIC();
                        if (phPath != null && !phPath.equals("")) {
                            BTDownloadPhotoes.DLPhotoes(phPath,
                                    BigAntAppManager.getInstance().getConfigs().mServerIP,
                                    "" +BigAntAppManager.getInstance().getConfigs()
                                            .mServerPort);
                        }
                        Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_USIM);
                        msg.obj = user;
                        mMainHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.run();
                }
            }.start();
            // Posted at once, so listeners see the temporary user without waiting for the download
            // thread.
            Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_USIM);
            msg.obj = user;
            mMainHandler.sendMessage(msg);
            return ;
        }
        mControler.getDB().updateUser(u);
        Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_USIM);
        msg.obj = u;
        mMainHandler.sendMessage(msg);
        if(!BTUserPhoto.isPhotoExist(usim.mInformation.getPIC())){
            // Created on first use. The test-and-put below runs under the queue's own lock, which
            // the worker's removal also takes, so a worker is started only when this put finds the
            // queue empty.
            if(mDLUserItemQueue == null)
                mDLUserItemQueue = new LinkedBlockingQueue();
            try {
                synchronized (mDLUserItemQueue) {
                if(mDLUserItemQueue.isEmpty()){
                    mDLUserItemQueue.put(u);
                    Thread DLpicThread = new Thread(mDlPicRunnable);
                    DLpicThread.setName("DLpic");
                    DLpicThread.start();

                }else{
                    mDLUserItemQueue.put(u);
                }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Each listed notice is added, stored and followed by an RBD request for its full content,
	 * whose reply arrives in OnRBD. A null list is ignored.
	 */
	@Override
	protected void onLBD(BTCommandResponseLBD response) {
		if (response.mNoticeList != null) {
			BTLoginInfo loginInfo = mControler.getItemManager().getLoginInfo();
			for (BTNoticeItemInfo e : response.mNoticeList) {
				mControler.getNoticeManager().addNotice(e);
				mControler.getDB().storeNotice(e);
				BTCommandRequestRBD rbd = new BTCommandRequestRBD(
						loginInfo.getLoginName(), loginInfo.getUserName(),
						e.getNoticeID());
				mControler.getCommandManager().sendRequest(rbd);
			}
		}
	}

	/**
	 * Handles one item of a group listing, in which mOrder counts up to mCount. Progress goes to
	 * the handler first. Member type 2 is a subgroup and type 1 a user; other types get only the
	 * progress and last-item steps. When the last item arrives, the parent's pending changes are
	 * written to the database.
	 */
	@Override
	protected void OnLIM(BTCommandResponseLIM response) {

		BTItemManager mgr = mControler.getItemManager();
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_LOADING_GROUP);

		try {
			// Example: order 3 of count 12 gives 25. A count of 0 throws ArithmeticException, and
			// the catch sets 100.
			msg.arg1 = response.mOrder * 100 / response.mCount;
		} catch (Exception e) {
			msg.arg1 = 100;
		}

		msg.obj = response.mParentId;
		mMainHandler.sendMessage(msg);
		String domainName = mControler.getItemManager().getLoginInfo()
				.getDomainName();
		// The talk ID joins the domain and the parent's true ID twice with underscores, e.g.
		// d_42_42; when a group discussion has that ID, listed users are added to it as well.
		String talkID = domainName + "_" + response.mParentTrueID + "_"
				+ response.mParentTrueID;
		BTGroupDisInfo groupDis = mControler.getItemManager().getGroupDisByTalkID(talkID);
		
		// 视图中有组之类的
		if (response.mMemberType == 2) {
			try {
				// The subgroup is linked into its parent, the parent is rewritten in the database,
				// and the subgroup is added to the item manager. Under a parent of member type 4
				// and view type 2, a LIM of type 2 is also requested for the subgroup. Any
				// exception is printed.
				BTGroupInfo pgroup = mgr
						.getGroupInfoById(response.mParentId);
				pgroup.addGroupId(response.mGroupInfo.getmGroupID(false));
				mControler.getDB().upDateGroupinfo(pgroup);
				mgr.addGroup(response.mGroupInfo, true);
				
				if(pgroup.getMemberType() == 4 && pgroup.getmViewType() == 2){
					BTCommandRequestLIM lim = new BTCommandRequestLIM(2, response.mGroupInfo.getmGroupID(true));
					mControler.getCommandManager().sendRequest(lim);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (response.mMemberType == 1) {
			// A status of -1 is not recorded.
			if (response.status != -1) {
				mControler.getItemManager().addUserStatus(
						response.mUser.getLoginName(), response.status);
			}
			mgr.addUserToNormalGroup(response.mUser);
			if(groupDis != null){
                groupDis.addUser(response.mUser.getLoginName());
            }
			// Details for each listed user come back through OnUSIM.
			BTCommandRequestUSIM usim = new BTCommandRequestUSIM(
     					response.mUser.getLoginName(), false);

			mControler.getCommandManager().sendRequest(usim);

		}
		if (response.mCount == response.mOrder) {// 最后一条了
			// Order and count both 0 mark an empty listing, for which DelInfosToDB runs before the
			// updates below.
			if (response.mCount == 0) {
				BigAntAppManager.getInstance().getControler()
						.getItemManager()
						.DelInfosToDB(response.mParentId,
								mControler.getDB());

			}
			msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_GROUP_LOAD_DONE);
			msg.obj = response.mParentId;
			mMainHandler.sendMessage(msg);

			BigAntAppManager
					.getInstance()
					.getControler()
					.getItemManager()
					.updateInfosToDB(response.mParentId, mControler.getDB());
			// Then writes the item manager's pending insert and update lists.
			UpdateGroupsAndUsersToDB(mControler.getDB());

		}
		// An empty listing under a parent of type 4 whose group has view type 2 triggers a NEG
		// request, named with the gen_my_contact string.
		if(response.mParentType == 4 && response.mCount == 0){//讨论组无成员
			BTGroupInfo parentGroup = mControler.getItemManager().getGroupInfoById(response.mParentId);
			if(parentGroup != null && parentGroup.getmViewType() == 2){
				BTCommandRequestNEG neg = new BTCommandRequestNEG(mControler.getContext().getResources().getString(R.string.gen_my_contact), parentGroup.getmGroupID(true), response.mParentType);
				mControler.getCommandManager().sendRequest(neg);
			}
		}
	}

	@Override
	protected void OnLVF(BTCommandResponseLVF info) {

		// Files are added under the view ID at their order; the list is announced once order
		// reaches count.
		BTGroupDisFileManager.getInstance().addFile(info.mViewID,
				info.mFile, info.mOrder);
		if (info.mCount == info.mOrder) {
			Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_GROUPDIS_FILE_LIST, info.mViewID);
			mMainHandler.sendMessage(msg);
		}
	}

	@Override
	protected void OnSCOP(BTCommandResponseSCOP response) {
		 // A count of 0 is ignored. Otherwise the group is requested with SLSV, whose reply goes
		 // to OnSLSV, and the group is added and stored.
		 if(response.mCount != 0){
             BTCommandRequestSLSV slsv = new BTCommandRequestSLSV(response.mGroup.getmGroupID(true));
             mControler.getCommandManager().sendRequest(slsv);
             mControler.getItemManager().addGroup(response.mGroup, false);
             BigAntAppManager.getInstance().getControler().getDB().storeGroupInfo(response.mGroup);
         }
	}

	@Override
	protected void OnLGV(BTCommandResponseLGV info) {
		// Order 1 starts a new sequence, so the old list is cleared and rebuilt item by item; the
		// refresh broadcast goes out after the last item.
		if (info.mOrder == 1) {
			mControler.getItemManager().clearGroupdis();

		}
		mControler.getItemManager().addGroupDis(info.mGroupDis);
		if (info.mCount == info.mOrder) {
			Intent intent = new Intent("bigant_refresh_groupdis_list");
			mControler.getContext().sendBroadcast(intent);
		}
	}

	@Override
	protected void OnSLGV(BTCommandResponseSLGV response) {
		// Adds every discussion in the list without clearing the old ones, then broadcasts the
		// refresh.
		for (BTGroupDisInfo temp : response.mGroupDisList) {
			mControler.getItemManager().addGroupDis(temp);
		}
		Intent intent = new Intent("bigant_refresh_groupdis_list");
		mControler.getContext().sendBroadcast(intent);
	}

	@Override
	protected void onPswError() {
		Message msg = mMainHandler
				.obtainMessage(COMMAND_TYPE_ON_CMD_CHANGE_PSW_ERROR);
		mMainHandler.sendMessage(msg);
	}

	@Override
	protected void OnChangePswOK() {
		Message msg = mMainHandler
				.obtainMessage(COMMAND_TYPE_ON_CMD_CHANGE_PSW_OK);
		mMainHandler.sendMessage(msg);
	}

	/**
	 * Handles one view of a view listing. An empty listing may create a personal view via NEV.
	 * Otherwise each view is stored and its content requested: the whole organization by XOAB for
	 * view type 1 in offline mode, else members by LIM type 4. After the last view the handler is
	 * told. Other views are then requested, unless offline mode is on or a personal-view fetch for
	 * a view not of type 1 is in progress, in which case that flag is cleared instead.
	 */
	@Override
	protected void OnLSV(BTCommandResponseLSV response) {
		if (response.mGroupInfo.getmViewCount() == 0) {
			if(mControler.isGettingPersonOrg){
				BTCommandRequestNEV addPerson = new BTCommandRequestNEV(
						"\u93b4\u6220\u6b91\u9471\u65c2\u90f4\u6d5c\ufffd", 2);
				mControler.getCommandManager().sendRequest(addPerson);
			}
		} else {
			// A view named _Empty is renamed to the private_contacts string before it is stored.
			if(response.mGroupInfo.getmGroupName().equalsIgnoreCase(("_Empty"))){
				response.mGroupInfo.setmGroupName(mControler.getContext().getString(R.string.private_contacts));
			}
			mControler.getItemManager().addGroup(response.mGroupInfo, false);
			BigAntAppManager.getInstance().getControler().getDB().storeGroupInfo(response.mGroupInfo);
			if (BTFunctionSwitch.mOfflineOrg && response.mGroupInfo.getmViewType() == 1) {
				BTCommandRequestXOAB xoab = new BTCommandRequestXOAB(
						response.mGroupInfo.getmGroupID(true));
				mControler.getCommandManager().sendRequest(xoab);
				// Each XOAB raises onParsOrgCount; endOrgParse lowers it when the parse ends.
				isLoadingOrg = false;
				onParsOrgCount++;
			} else {
				BTCommandRequestLIM lim = new BTCommandRequestLIM(4,
						response.mGroupInfo.getmGroupID(true));
				mControler.getCommandManager().sendRequest(lim);
			}
		}
		if (response.mGroupInfo.getmViewCount() == response.mGroupInfo.getmViewOrder()) {
			// This message carries no obj, unlike the one from OnLIM.
			Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_GROUP_LOAD_DONE);
			mMainHandler.sendMessage(msg);

			// In offline mode the next views are requested by endOrgParse after the last XOAB
			// parse, not here.
			if (BTFunctionSwitch.mOfflineOrg || (response.mGroupInfo.getmViewType() != 1 && mControler.isGettingPersonOrg)) {//单独的组织机构不继续刷
				mControler.isGettingPersonOrg = false;

			} else {
				mControler.getOtherViews();
			}
		}
	}

	@Override
	protected void OnXOAB(BTCommandResponseXOAB response) {
		parseAndSaveOrg(response);

	}

	/**
	 * Parses the XOAB body on an AsyncTask thread. With mFileEnc set to 1, the stream is first
	 * copied to a zip under BTStaticPath.DEFAULT_FOLDER with a random UUID name. That zip is
	 * parsed and then deleted, even after an IOException. Otherwise the stream is parsed directly.
	 * An IOException calls endOrgParse, so the pending count still drops for the failed parse.
	 */
	private void parseAndSaveOrg(final BTCommandResponseXOAB response) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				InputStream inputStream = response.mOrgXmlStream;
				String orgZipFilePath = null;
				try {
					if (response.mFileEnc == 1) {

						orgZipFilePath = BTStaticPath.DEFAULT_FOLDER
								+ UUID.randomUUID().toString() + ".zip";
						saveZipFile(inputStream, orgZipFilePath);
						mParseOrg.parseOrgZip(orgZipFilePath,
								getParseListener());
					} else {

						mParseOrg.parseOrg(inputStream, false,
								getParseListener());
					}

				} catch (IOException e) {
					e.printStackTrace();
					endOrgParse();
				}

				if (orgZipFilePath != null) {
					File orgZipFile = new File(orgZipFilePath);
					if (orgZipFile.exists()) {
						orgZipFile.delete();
					}
				}

				return null;
			}
		};
		task.execute();
	}

	/**
	 * Called directly, not through the handler, so listeners run on the caller's thread; the first
	 * true result stops the loop.
	 */
	@Override
	public boolean onSearchResult(List<BTUserItem> list) {
		for (BIEventListener listener : mEventListener) {

			if (listener.onSearchResult(list)) {
				break;
			}
		}
		return false;
	}

	@Override
	public boolean getSearchResult(BTUserItem item) {
		// Returns true after posting, unlike the forwarding overrides that return false.
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_SEARCH_CONTACT, item);
		mMainHandler.sendMessage(msg);
		return true;
	}


	/** 将原始字节流以zip的方式写下去 **/
	void saveZipFile(InputStream inputStream, String fileName) {
		// Replaces any existing file, copies the stream in 10 KB chunks and closes both streams in
		// the finally block. Errors are printed, not thrown.
		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {

			f.createNewFile();
			out = new FileOutputStream(f);
			byte[] data = new byte[1024 * 10];
			for (int c = 0; (c = inputStream.read(data)) != -1;) {
				out.write(data, 0, c);
			}
			out.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				inputStream.close();
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onNTE_POPM() {
		// Dispatched on the caller's thread, not through the handler.
		for (BIEventListener listener : mEventListener) {
			if (listener.onMessageStatusChanged()) {

				break;
			}
		}
	}

	/**
	 * Parses the SLIM stream on an AsyncTask thread with a parser of its own rather than the
	 * shared mParseOrg. The parsed groups and users are merged into the item manager; nothing is
	 * written to the database here. This is the last step of the chain OnSCOP, OnSLSV, OnSLIM.
	 */
	@Override
	protected void OnSLIM(final BTCommandResponseSLIM slim) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				final BTParseOrg org = new BTParseOrg();
				org.parseSOrg(slim.mInputStream, slim.mCID,
						new ParseListener() {

							@Override
							public void onParseDone() {

								mControler
										.getItemManager()
										.addGroupsFromMap(org.mGroupMaps);
								mControler.getItemManager().addUserFromMap(
										org.mAllUsers);
							}
						});
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Links the received subgroup into its parent, rewrites the parent in the database, adds the
	 * subgroup and requests its members with SLIM, whose reply reaches OnSLIM.
	 */
	@Override
	protected void OnSLSV(BTCommandResponseSLSV slsv) {
		BTGroupInfo pgroup = mControler.getItemManager().getGroupInfoById(
				slsv.mParentID);
		pgroup.addGroupId(slsv.mGroup.getmGroupID(false));
		mControler.getDB().upDateGroupinfo(pgroup);

		mControler.getItemManager().addGroup(slsv.mGroup, true);

		BTCommandRequestSLIM slim = new BTCommandRequestSLIM(
				pgroup.getmGroupID(true), slsv.mGroup.getmGroupID(true));
		mControler.getCommandManager().sendRequest(slim);
	}

	@Override
	protected void OnFINFO(BTCommandResponseFINFO response) {
		Message msg = mMainHandler.obtainMessage(COMMAND_TYPE_ON_CMD_ONFINFO, response);
		mMainHandler.sendMessage(msg);
	}

	@Override
	protected void onNEVError() {
		// The superclass handling runs first; the toast is then shown from the handler thread.
		super.onNEVError();
		mMainHandler.sendEmptyMessage(COMMAND_TYPE_ON_CMD_NEV_ERROR);
	}

	/**
	 * Adds each listed user to the group discussion and to the item manager, then broadcasts the
	 * discussion object under the extra groupdis.
	 */
	@Override
	protected void OnSLGM(BTCommandResponseSLGM response) {
		BTGroupDisInfo groupDisInfo = mControler.getItemManager().getGroupDisByTalkID(response.mTalkID);
		for(BTUserItem item : response.mUserlist){
			groupDisInfo.addUser(item.getLoginName());
			mControler.getItemManager().addUser(item);
		}
		Intent intent = new Intent("bigant_coop_groupdis_userlist");
		intent.putExtra("groupdis", groupDisInfo);
		mControler.getContext().sendBroadcast(intent);
	}

}
