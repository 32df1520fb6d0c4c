/*
 * Sits between the command layer and the client UI: processResponse reads each server response's
 * command name, updates the message, item, notice and database state reached through mControler,
 * and then calls protected On* hooks that do nothing in this class. OnRequestComplete and
 * OnRequestPending do the same for outgoing requests, setting new status codes on stored messages
 * when a send finishes or is still pending. setControler must be called before any callback, since
 * nearly every path dereferences mControler. mCCLLock must be assigned before processResponse
 * runs, because opening it is the first step. A wake lock and an exit flag are kept as shared
 * state for the caller.
 */
package com.seldara.bigant.client;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.PowerManager;
import android.text.TextUtils;

import com.seldara.bigant.R;
import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.command.request.BTCommandRequestACK;
import com.seldara.bigant.command.request.BTCommandRequestMSG;
import com.seldara.bigant.command.request.BTCommandRequestRCM;
import com.seldara.bigant.command.request.BTCommandRequestREV;
import com.seldara.bigant.command.request.BTCommandRequestSMR;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.command.response.BTCommandResponseDDNF;
import com.seldara.bigant.command.response.BTCommandResponseError;
import com.seldara.bigant.command.response.BTCommandResponseFDATA;
import com.seldara.bigant.command.response.BTCommandResponseFINFO;
import com.seldara.bigant.command.response.BTCommandResponseLBD;
import com.seldara.bigant.command.response.BTCommandResponseLGV;
import com.seldara.bigant.command.response.BTCommandResponseLIM;
import com.seldara.bigant.command.response.BTCommandResponseLSV;
import com.seldara.bigant.command.response.BTCommandResponseLVF;
import com.seldara.bigant.command.response.BTCommandResponseLoginOK;
import com.seldara.bigant.command.response.BTCommandResponseMSG;
import com.seldara.bigant.command.response.BTCommandResponseNTE_NMSG;
import com.seldara.bigant.command.response.BTCommandResponseNTE_NOPM;
import com.seldara.bigant.command.response.BTCommandResponseNTE_NUSS;
import com.seldara.bigant.command.response.BTCommandResponseNUI;
import com.seldara.bigant.command.response.BTCommandResponseOUT;
import com.seldara.bigant.command.response.BTCommandResponseRBD;
import com.seldara.bigant.command.response.BTCommandResponseRCM;
import com.seldara.bigant.command.response.BTCommandResponseSCOP;
import com.seldara.bigant.command.response.BTCommandResponseSHO;
import com.seldara.bigant.command.response.BTCommandResponseSHU;
import com.seldara.bigant.command.response.BTCommandResponseSLGM;
import com.seldara.bigant.command.response.BTCommandResponseSLGV;
import com.seldara.bigant.command.response.BTCommandResponseSLIM;
import com.seldara.bigant.command.response.BTCommandResponseSLSV;
import com.seldara.bigant.command.response.BTCommandResponseSMR;
import com.seldara.bigant.command.response.BTCommandResponseUSIM;
import com.seldara.bigant.command.response.BTCommandResponseXOAB;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.interfaces.BIEventListener;
import com.seldara.bigant.interfaces.BIRequestProcessNotifyListener;
import com.seldara.bigant.service.BigAntAppManager;
import com.seldara.bigant.utilites.BTDateUtil;
import com.seldara.bigant.utilites.BTFunctionSwitch;
import com.seldara.bigant.utilites.BTHttpFileDL;
import com.seldara.bigant.utilites.BTLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Both listener interfaces get default methods here that return false or do nothing, so a concrete
 * client overrides only the callbacks it needs. Hooks this class calls but does not define, such
 * as OnSent, OnReceived and onLoginError, are resolved through the implemented interfaces or a
 * concrete subclass.
 */
public abstract class BTAbstractClient implements BIEventListener, BIRequestProcessNotifyListener
{
	private final String TAG = "BTAbstractClient";
	
	/**
	 * addEventListener keeps each listener here at most once, with the most recently added one at
	 * the end.
	 */
	LinkedList<BIEventListener> mEventListener = new LinkedList<BIEventListener>();
	/**
	 * Gives access to the managers, database, context and command manager. It is assigned only
	 * through setControler.
	 */
	protected BControler mControler;

	/**
	 * processResponse opens this at the very start for every command, so any thread waiting in
	 * block() is released when any response arrives, whatever it is.
	 */
	protected ConditionVariable mCCLLock = null;
	/**
	 * Only written by setExit and read by ismExit; no method here branches on it.
	 */
	protected boolean mExit = false;
	
	/**
	 * isUpdatingOrg reports true while this counter is nonzero or isLoadingOrg is set; neither
	 * field is changed in this class.
	 */
	protected int onParsOrgCount = 0;
	protected boolean isLoadingOrg = false;
	/**
	 * Empty hook, called by processResponse when a PSW response arrives.
	 */
	protected void OnChangePswOK()
	{
	}

	protected void OnDDNF(BTCommandResponseDDNF ddnf)
	{
	}

	protected void OnFDATA(BTCommandResponseFDATA fdata)
	{
	}

	protected void OnFINFO(BTCommandResponseFINFO finfo)
	{
	}

	protected void OnLGV(BTCommandResponseLGV lgv)
	{
	}

	protected void OnLIM(BTCommandResponseLIM lim)
	{
	}

	protected void OnLSV(BTCommandResponseLSV lsv)
	{
	}

	protected void OnLVF(BTCommandResponseLVF lvf)
	{
	}

	protected void onLBD(BTCommandResponseLBD mBTCommandResponseLBD)
	{
		
	}

	protected void OnNUI(BTCommandResponseNUI nui)
	{
	}

	@Override
	public boolean OnNoticeReceived(BTNoticeItemInfo noticeItem)
	{
		return false;
	}

	protected void OnRBD(BTCommandResponseRBD mBTCommandResponseRBD)
	{
		
	}
	/**
	 * Handles only MSG and SMR requests; RCM and every other request type fall through, and the
	 * result is always false. Status changes go to the copy held by the message manager, found by
	 * GUID, not to the object carried in the request.
	 */
	@Override
	public boolean OnRequestComplete(BTCommandRequest request)
	{
		if ((request instanceof BTCommandRequestMSG))
		{
			// The stored copy gets status 0 and is persisted through the message manager before
			// OnSending, so the listener sees the saved state.
			BTMessage sentMessage = ((BTCommandRequestMSG)request).mMessage;
			BTMessage storedMessage = this.mControler.getMessageManager().getMessageByID(sentMessage.getGUID());
			if (storedMessage != null)
			{
				storedMessage.setStatus(0);
				this.mControler.getMessageManager().updateMessage(storedMessage, true, false, false);
				OnSending(storedMessage);
			}
		}
		else if ((request instanceof BTCommandRequestRCM))
		{
			//do nothing;
		}	
		else if ((request instanceof BTCommandRequestSMR))
		{
			// For SMR the cached message gets status 8 and OnReceivedAcked runs, but nothing is
			// written back here.
			BTMessage message = this.mControler.getMessageManager().getMessageByID(((BTCommandRequestSMR) request).mMessageID);
			if (message != null)
			{
				message.setStatus(8);
				OnReceivedAcked(message);
			}
		}
		return false;
	}

	/**
	 * Mirrors OnRequestComplete for requests still pending: an SMR stores status 7 and calls
	 * OnReceivedAckFailed, and an MSG stores status 1 and calls OnSendFailed. It always returns
	 * false.
	 */
	@Override
	public boolean OnRequestPending(BTCommandRequest request)
	{
		BTLogger.logv(TAG , "CommandPending," + request.toString());
		if ((request instanceof BTCommandRequestRCM))
		{
			// do nothing
		}
		else if ((request instanceof BTCommandRequestSMR))
		{
			// cmdmsg only carries the GUID into the lookup below; the status 7 set on it is not
			// used after that.
			BTMessage cmdmsg = new BTMessage();
			cmdmsg.setGUID(((BTCommandRequestSMR) request).mMessageID);
			cmdmsg.setStatus(7);
			BTMessage message = this.mControler.getMessageManager().getMessageByID(cmdmsg.getGUID());

			if (message != null)
			{
				message.setStatus(7);
				
				// Types 0 and 1 are saved with the full updateMessage call. Every other type is
				// saved through updateGroupDisMsg, which gets only the GUID, status and date.
				if (message.getType() == 0 ||	message.getType() == 1)
					this.mControler.getDB().updateMessage(message, true, false, false);
				else
					this.mControler.getDB().updateGroupDisMsg(message.getGUID(), message.getStatus(), message.getDate());
				OnReceivedAckFailed(message);
			}
		}
		else if ((request instanceof BTCommandRequestMSG))
		{
			BTMessage sentMessage = ((BTCommandRequestMSG) request).mMessage;
			BTMessage storedMessage = this.mControler.getMessageManager().getMessageByID(sentMessage.getGUID());
			if (storedMessage != null)
			{
				storedMessage.setStatus(1);
				this.mControler.getMessageManager().updateMessage(storedMessage, true, false, false);
				OnSendFailed(storedMessage);
			}
		}
		
		return false;
	}

	protected void OnSCOP(BTCommandResponseSCOP mBTCommandResponseSCOP)
	{
		
	}

	protected void OnSLGM(BTCommandResponseSLGM mBTCommandResponseSLGM)
	{
		
	}

	protected void OnSLGV(BTCommandResponseSLGV mBTCommandResponseSLGV)
	{
		
	}

	protected void OnSLIM(BTCommandResponseSLIM mBTCommandResponseSLIM)
	{
		
	}

	protected void OnSLSV(BTCommandResponseSLSV mBTCommandResponseSLSV)
	{
		
	}

	protected void OnUSIM(BTCommandResponseUSIM usim)
	{
	}
	protected void OnXOAB(BTCommandResponseXOAB mBTCommandResponseXOAB)
	{
		
	}
	
	/**
	 * Turns one received message into the list of copies to store, one per recipient as seen from
	 * this login. Example with login name "me": a message from "x" comes back as a single entry
	 * addressed to the current user. A non-type-11 message sent by "me" with receivers "me;Me|y;Y"
	 * yields one copy addressed to "y"/"Y" with flag 1 and status 2.
	 */
	private List reParseMessage(BTMessage message, int flags)
	{
		int subIndex=0;
		BTLoginInfo mLoginInfo = this.mControler.getItemManager().getLoginInfo();
		String mLoginName = mLoginInfo.getLoginName();
		String mMyName = mLoginInfo.getUserName();
		ArrayList<BTMessage> msgList = new ArrayList<BTMessage>();
		
		// Runs before any copy is made, so when bit 0x20000 is set on a message from someone else,
		// every returned copy carries the signed_message_recieved resource text instead of the
		// original content.
		if (((flags & 0x20000) != 0) && (!message.getFromLoginName().equalsIgnoreCase(mLoginName)))
			message.setContent(this.mControler.getContext().getString(R.string.signed_message_recieved));
	
		// A message from the login user reaches this branch only when its type is 11. That
		// explains the inner check, which then marks it with flag 1 and status 2.
		if ((message.getType() == 11) || (!message.getFromLoginName().equalsIgnoreCase(mLoginName)))
		{
			message.setTo(mMyName);
			message.setToLoginName(mLoginName);
			if (message.getFromLoginName().equalsIgnoreCase(mLoginName))
			{
				message.setFlag(1);
				message.setStatus(2);
			}
			msgList.add(message);
		}
		else
		{
			// A malformed receivers string is caught here; the copies built before the failing
			// entry are still returned. For example, an entry without ";" whose name is not the
			// login name fails at userStrings[1].
			try {
				// one message per receiver, the login user excluded
				String[] usersArray = message.getReceivers(true).split("\\|");
				for (String users : usersArray) {
					
					// Each copy starts from the original message and is changed on its own, so
					// setting To on one copy leaves the others as they were.
					BTMessage submessage = new BTMessage(message);
					String[] userStrings = users.split(";");
					if (!userStrings[0].equalsIgnoreCase(mLoginName)) {
						submessage.setTo(userStrings[1]);
						submessage.setToLoginName(userStrings[0]);
						if (submessage.getFromLoginName().equalsIgnoreCase(
								mLoginName)) {
							submessage
									.setFlag(1);
							submessage.setStatus(2);
						}
						msgList.add(submessage);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}	
		
		return msgList;
	}

	
	/**
	 * Creates and acquires a lock only while the field is null; it is tagged with the concrete
	 * class's canonical name. Repeated calls while one exists do nothing, so acquires do not nest.
	 */
	public void acquireWakeLock()
	{
		if (this.mWakeLock == null)
		{
			this.mWakeLock = ((PowerManager)this.mControler.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(1,getClass().getCanonicalName());
			this.mWakeLock.acquire();
		}
	}
	public void addEventListener(BIEventListener listener)
	{
		// Removing before adding prevents duplicates and moves an already registered listener to
		// the end of the list.
		this.mEventListener.remove(listener);
		this.mEventListener.add(listener);
	}
	/**
	 * Does nothing here. processResponse calls it at its end and on the early RCM returns, but the
	 * early NTE return for the default-password case skips it.
	 */
	public void doReleaseWakeLock()
	{
	}

	public boolean isLogined()
	{
		return this.mControler.getItemManager().getLoginInfo().isLogined();
	}

	public boolean isUpdatingOrg()
	{
		// Example: onParsOrgCount 2 with isLoadingOrg false still reports true.
		return (this.onParsOrgCount != 0)||this.isLoadingOrg;
	}

	public boolean ismExit()
	{
		return this.mExit;
	}

	public void loadDataFromDB()
	{
	}
	@Override
	public boolean onGroupDisFileRefreshDone(String groupID)
	{
		return false;
	}

	@Override
	public boolean onGroupRefreshDone(String groupID)
	{
		return false;
	}

	@Override
	public boolean onGroupRefreshed(String groupID , int groupFlag)
	{
		return false;
	}

	@Override
	public boolean onMessageStatusChanged()
	{
		return false;
	}

	protected void onNEVError()
	{
	}

	protected void onNTE_POPM()
	{
	}

	@Override
	public boolean onPasswordChangeOk()
	{
		return false;
	}

	@Override
	public boolean onPasswordInputError()
	{
		return false;
	}

	protected void onPswError()
	{
	}

	/**
	 * Filled with message IDs from NTE NMSG notices flagged as read, and checked when RCM messages
	 * arrive. Entries are never removed in this class, so the list grows with every such notice.
	 */
	private List readedMsgIDList = new ArrayList();
	
	/**
	 * Dispatches on the command name, compared case-insensitively, to one branch per command;
	 * names that match no branch only open the lock and call doReleaseWakeLock.
	 */
	public void processResponse(BTCommandResponse response)
	{
		// Opened before any parsing, so a waiter resumes even if the handling below throws.
		mCCLLock.open();
		String cmdname = response.getCommandName();
		if (cmdname.equalsIgnoreCase("MSG"))
		{
			BTCommandResponseMSG responseMsg = new BTCommandResponseMSG(response);
			// The server confirmation is turned into a stub carrying only GUID, sent date, type
			// and status 2. updateMessage applies it to the stored record, and OnSent receives the
			// stub, not the stored message.
			BTMessage cmdMessage = new BTMessage();
			cmdMessage.setStatus(2);
			cmdMessage.setGUID(responseMsg.mMessageID);
			cmdMessage.setDate(responseMsg.mSentDate);
			cmdMessage.setType(responseMsg.mMsgType);
			this.mControler.getMessageManager().updateMessage(cmdMessage, true, false, true);
			OnSent(cmdMessage);
		}
		else if (cmdname.equalsIgnoreCase("ERR"))
		{
			BTCommandResponseError errData = new BTCommandResponseError(response);
			BTLogger.loge(TAG, "errData: \n" + response.toString());
			// USR and EUSR errors go to onLoginError, PSW to onPswError and NEV to onNEVError.
			// Errors for any other method are only logged.
			if ((errData.mMethod.equalsIgnoreCase("USR")) || (errData.mMethod.equalsIgnoreCase("EUSR")))
				onLoginError(errData);
			else if (errData.mMethod.equalsIgnoreCase("PSW"))
				onPswError();
			else if (errData.mMethod.equalsIgnoreCase("NEV"))
				onNEVError();
		}
		else if (cmdname.equalsIgnoreCase("SMR"))
		{
			BTCommandResponseSMR respnoseSMR = new BTCommandResponseSMR(response);
			// The stub carries status 6, flag 0 and the open date from mLastModify. It is passed
			// to OnReceivedAcked without being saved here.
			BTMessage cmdMessage = new BTMessage();
			cmdMessage.setGUID(respnoseSMR.mMessageID);
			cmdMessage.setOpenDate(respnoseSMR.mLastModify);
			cmdMessage.setStatus(6);
			cmdMessage.setFlag(0);
			OnReceivedAcked(cmdMessage);
		}
		else if (cmdname.equalsIgnoreCase("USR"))
		{
			BTCommandResponseLoginOK loginOK = new BTCommandResponseLoginOK(response);
			BTLoginInfo currentLoginInfo = this.mControler.getItemManager().getLoginInfo();
			// Password, dropped flag and account are copied from the current login info, so the
			// server-built object that replaces it at setLoginInfo keeps these local values.
			loginOK.mLoginInfo.setPassWord(currentLoginInfo.getPassWord());
			loginOK.mLoginInfo.setLogined(true);
			loginOK.mLoginInfo.setDropped(currentLoginInfo.isDropped());
			loginOK.mLoginInfo.setAccount(currentLoginInfo.getAccount());
			this.mControler.getItemManager().addUserStatus(loginOK.mLoginInfo.getLoginName(), 3);
			// A relative path is made absolute with the configured server IP and port 8000. The
			// file name is the text after the last '/', so "/bg/a.jpg" gives "a.jpg". mLoginBg is
			// set to getFilePath() right after startDownload and saved; whether the file exists at
			// that moment depends on BTHttpFileDL.
			if(BTFunctionSwitch.mAutoLoginBg)
			{
				if(!TextUtils.isEmpty(loginOK.mLoginInfo.getLoginBg()) && !loginOK.mLoginInfo.getLoginBg().contains("http"))//获取到的登陆背景是相对路径
				{
					String bgUrl = "http://"+BigAntAppManager.getInstance().getConfigs().mServerIP +":8000"+ loginOK.mLoginInfo.getLoginBg();
					loginOK.mLoginInfo.setLoginBg(bgUrl);
					String loginBgName = bgUrl.substring(bgUrl.lastIndexOf('/')+1);
					BTHttpFileDL fileDL = new BTHttpFileDL(bgUrl, loginBgName, null, null);
					fileDL.startDownload();
					BigAntAppManager.getInstance().getConfigs().mLoginBg = fileDL.getFilePath();
					BigAntAppManager.getInstance().getConfigs().saveConfigs();
				}
			}
			// The new login info is stored before onLoginOK, so the hook reads the updated state
			// through the item manager.
			this.mControler.getItemManager().setLoginInfo(loginOK.mLoginInfo);
			onLoginOK(loginOK);
		}
		else if (cmdname.equalsIgnoreCase("RCM"))
		{
			BTCommandResponseRCM mBTCommandResponseRCM = new BTCommandResponseRCM(response,this.mControler.getContext());
			
			// Type 3 messages are reparsed as RBD, titled from the console_notice resource and
			// passed to OnRBD. The method then returns, so no message is stored for them.
			if(mBTCommandResponseRCM.mMessage.getType() == 3)
			{
				BTCommandResponseRBD mBTCommandResponseRBD = new BTCommandResponseRBD(response,this.mControler.getContext());
				mBTCommandResponseRBD.mNoticeInfo.setNoticeTitle(this.mControler.getContext().getString(R.string.console_notice));
				OnRBD(mBTCommandResponseRBD);
				doReleaseWakeLock();
				return;
			}
			try {
				// Type 14 bodies have the form "PREFIX...:name1;name2", and the prefix picks the
				// action. Example: "ADD:x;y" gives split(":")[1] = "x;y", adding users x and y.
				// Only the segment between the first and second ':' is used. Type 14 is not in the
				// accepted list below, so processing stops there after these changes.
				if(mBTCommandResponseRCM.mMessage.getType() == 14){
					String msgBody = mBTCommandResponseRCM.mMessage.getContent();
					BTGroupDisInfo ddilist = this.mControler.getItemManager().getGroupDisByTalkID(mBTCommandResponseRCM.mMessage.getTalkID());
					
					if(msgBody.startsWith("REG")){
						// The talk ID is read before setName, so renameGroupDis receives the ID as
						// it was before the change together with the updated info.
						String oldTalkID = ddilist.getTalkID();
						ddilist.setName(msgBody.substring(msgBody.indexOf(":")+1));
						this.renameGroupDis(oldTalkID, ddilist);
						Intent intent = new Intent("bigant_rename_groupdis");
						intent.putExtra("talkID", ddilist.getTalkID());
						intent.putExtra("name", ddilist.getName());
						this.mControler.getContext().sendBroadcast(intent);
					}else if(msgBody.startsWith("ADD")){
						// create the discussion group locally when it is not known yet
						try{
							// An unknown group is created on the spot. The owner is the login name
							// before the first "|" and ";" of the receivers, and the talk ID is
							// split on "_": "dom_123" gives domain "dom" and ID "123". A list
							// refresh broadcast follows.
							if(ddilist == null){
								String talkID = mBTCommandResponseRCM.mMessage.getTalkID();
								BTGroupDisInfo addItem = new BTGroupDisInfo();
								addItem.setName(mBTCommandResponseRCM.mMessage.getSubject());
								String fromuser = mBTCommandResponseRCM.mMessage.getReceivers(false).split("\\|")[0].split("\\;")[0];
								addItem.setOwnerID(this.mControler.getItemManager().getUserByLoginName(fromuser).getID());
								addItem.setID(talkID.split("_")[1]);
								addItem.setDomainName(talkID.split("_")[0]);
								this.mControler.getItemManager().addGroupDis(addItem);
								ddilist = addItem;
								Intent iii = new Intent("bigant_refresh_groupdis_list");
								this.mControler.getContext().sendBroadcast(iii);
							}
							// The new or existing group then gets every name in the list, so an
							// ADD for a known group only extends its members.
							String[] namearray = msgBody.split(":")[1].split(";");
							for(String loginName:namearray){
								ddilist.addUser(loginName);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
					}else if(msgBody.startsWith("DEL")){
						try{
							String[] namearray = msgBody.split(":")[1].split(";");
							for(String loginName:namearray){
								ddilist.removeUser(loginName);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
					}else if(msgBody.startsWith("TRA")){
						
						// Unlike the other prefixes, the new owner's login name is taken from
						// getMsgBody: the first ";" element after the first ':'. addGroupDis is
						// called again with the changed object to store the new owner.
						String mFromLoginName = mBTCommandResponseRCM.mMessage.getFromLoginName();
						String mMyName = this.mControler.getItemManager().GetLoginUser().getLoginName();
						
						if(!mFromLoginName.equals(mMyName)){//不是自己的设置请求 就修改群主
							String[] temStrings =  mBTCommandResponseRCM.mMessage.getMsgBody().split("\\:");
							String ownerLoginName = temStrings[1].split("\\;")[0];
							ddilist.setOwnerID(this.mControler.getItemManager().getUserByLoginName(ownerLoginName).getID());
							this.mControler.getItemManager().addGroupDis(ddilist);								
							//发送广播通知界面刷新数据
							Intent intent = new Intent("bigant_change_groupdis_owner");
							this.mControler.getContext().sendBroadcast(intent);
						}
					}else if(msgBody.startsWith("QUI")){
						try{
							String[] namearray = msgBody.split(":")[1].split(";");
							for(String loginName:namearray){
								ddilist.removeUser(loginName);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
					}else{
						// Any other type 14 prefix falls back to reloading the whole group list
						// from the server.
						this.mControler.listMyGroup();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only types 0, 1, 8, 11 and 10086 go on to be stored and reported. Every other type
			// ends here, after any type 14 handling above, with the wake lock released.
			if(mBTCommandResponseRCM.mMessage.getType() != 0 && mBTCommandResponseRCM.mMessage.getType() != 1 
					&& mBTCommandResponseRCM.mMessage.getType() != 8 &&mBTCommandResponseRCM.mMessage.getType() != 11
					&&mBTCommandResponseRCM.mMessage.getType() != 10086)
			{
				doReleaseWakeLock();
				return;
			}
			else
			{
				//把只包含登录名消息转换成完整的登录名
				BTLoginInfo mLoginInfo = this.mControler.getItemManager().getLoginInfo();
				// Example: sender "x" with login domain "d" becomes "x@d". A null or empty domain
				// leaves the name bare, and a name already containing '@' is left as is.
				if(!mBTCommandResponseRCM.mMessage.getFromLoginName().contains("@"))
				{
					String orgName = mBTCommandResponseRCM.mMessage.getFromLoginName();
					String domainName = mLoginInfo.getDomainName();
					if(domainName != null && !domainName.equals(""))
						orgName += "@"+mLoginInfo.getDomainName();
					mBTCommandResponseRCM.mMessage.setFromLoginName(orgName);
				}
				BTLogger.logi(TAG, "message content = "+mBTCommandResponseRCM.mMessage.getContent());
				if(mBTCommandResponseRCM.mMessage.getType() == 11){// refresh the group list when the discussion group is unknown
					BTGroupDisInfo gfg  = this.mControler.getItemManager().getGroupDisByTalkID(mBTCommandResponseRCM.mMessage.getTalkID());
					if(gfg == null)
						this.mControler.listMyGroup();
				}
				// This runs after the sender name is rewritten, so reParseMessage compares the
				// rewritten name with the login name.
				List localMessages = reParseMessage(mBTCommandResponseRCM.mMessage, mBTCommandResponseRCM.msgFlag);
				
				BTLoginInfo login = this.mControler.getItemManager().getLoginInfo();
				// Attachments are stored when the file list is non-null and either the login user
				// sent the message or bit 0x20000 is clear. Attachments from other senders with
				// that bit set are therefore not stored, matching the replaced content in
				// reParseMessage.
				if((mBTCommandResponseRCM.mMessage.getFromLoginName().equalsIgnoreCase(login.getLoginName())||((mBTCommandResponseRCM.msgFlag & 0x20000) == 0))&&(mBTCommandResponseRCM.mReceiveFile != null))
				{
					List localFiles = mBTCommandResponseRCM.mReceiveFile;
					for (Iterator iIterator1 = localFiles.iterator(); iIterator1.hasNext();)
						this.mControler.getDB().storeFile((BTAttachmentInfo)iIterator1.next());
				}
				// Each copy is handed to newMessageReceived first. A GUID already recorded as read
				// by an NTE NMSG then gets status 6 before OnReceived.
				Iterator iIterator2 = localMessages.iterator();
				while (iIterator2.hasNext())
				{
					BTMessage receivedMessage = (BTMessage)iIterator2.next();
					this.mControler.getMessageManager().newMessageReceived(receivedMessage);
					
					if(readedMsgIDList.contains(receivedMessage.getGUID()))
						receivedMessage.setStatus(6);
					
					OnReceived(receivedMessage);
				}
			}
		}
		else if (cmdname.equalsIgnoreCase("NTE"))
		{
			// With mOnceModifyPWD on and the password still equal to the default, every notice is
			// dropped: no state changes, no ACK, and no doReleaseWakeLock call.
			if(BTFunctionSwitch.mOnceModifyPWD && mControler.getItemManager().getLoginInfo().getPassWord().equals(mControler.getItemManager().getLoginInfo().getDefaultPwd()))
			{
				return;
			}
			// Parameter 0 holds the notice subtype; each subtype below builds its own response
			// object from the same command.
			if (response.getCommand().GetParam(0).equalsIgnoreCase("NUSS"))
			{
				BTCommandResponseNTE_NUSS nuss = new BTCommandResponseNTE_NUSS(response);
				// A status of -1 is not recorded, but onUserStatusChanged still runs with the
				// parsed user.
				if (nuss.status != -1)
					this.mControler.getItemManager().addUserStatus(nuss.mUser.getLoginName(), nuss.status);
				onUserStatusChanged(nuss.mUser);
			}
			else if (response.getCommand().GetParam(0).equalsIgnoreCase("NMSG"))
			{
				BTCommandResponseNTE_NMSG respnose = new BTCommandResponseNTE_NMSG(response);
				int msgtype = response.getCommand().GetPropDataToInt("msgtype");
				// The read flag is remembered before routing, so a later RCM for the same ID is
				// delivered with status 6. Msgtype 7 goes to the notice manager and every other
				// value to the message manager.
				if (respnose.isReaded)
					this.readedMsgIDList.add(respnose.mMessageStub.mMsgID);
				
				if (msgtype == 7)
					mControler.getNoticeManager().newUnreadedNotice(respnose.mMessageStub);
				else
					mControler.getMessageManager().newUnreadedMessage(respnose.mMessageStub);
			}
			else if (response.getCommand().GetParam(0).equalsIgnoreCase("NOPM"))
			{
				BTCommandResponseNTE_NOPM nopm = new BTCommandResponseNTE_NOPM(response);
				// The stub carries the GUID, open date and status 3. It is merged into the stored
				// message and then passed to OnSentAcked.
				BTMessage openedMessage = new BTMessage();
				openedMessage.setGUID(nopm.mMessageID);
				openedMessage.setOpenDate(nopm.mOpenDate);
				openedMessage.setStatus(3);
				this.mControler.getMessageManager().updateMessage(openedMessage, true, true, false);
				OnSentAcked(openedMessage);
			}
			else if (response.getCommand().GetParam(0).equalsIgnoreCase("POPM"))
			{
				// Parameter 1 is the GUID and parameter 4 a GMT time, converted to local. The
				// unread entry is deleted even when no stored message matches the GUID.
				String gUIDString = response.getCommand().GetParam(1);
				String time = BTDateUtil.gmt2local(response.getCommand().GetParam(4));
				BTMessage message = mControler.getDB().getMessageByGuid(gUIDString);
				if (message != null)
				{
					message.setStatus(6);
					message.setOpenDate(time);
					mControler.getDB().updateMessage(message, true, true, false);
				}
				mControler.getDB().delUnreadMessage(gUIDString);
				onNTE_POPM();
			}

			// Runs after every NTE subtype, including unknown ones: a non-empty "ack" property is
			// echoed back in an ACK request.
			String ackData = response.getCommand().GetPropData("ack");
			if (ackData.length() != 0)
				this.mControler.getCommandManager().sendRequest(new BTCommandRequestACK(ackData));
		}
		else if (cmdname.equalsIgnoreCase("LSV"))
			OnLSV(new BTCommandResponseLSV(response));
		else if (cmdname.equalsIgnoreCase("LGV"))
			OnLGV(new BTCommandResponseLGV(response));
		else if (cmdname.equalsIgnoreCase("LIM"))
		{
			BTCommandResponseLIM lim = new BTCommandResponseLIM(response);
			OnLIM(lim);
			// A diagnostic only: for parent type 4 with zero items and a group of view type 2, the
			// login name, group and raw response are logged. Exceptions are swallowed, so this
			// check never changes processing.
			try{
				if(lim.mParentType == 4)
					if(lim.mCount == 0){
						BTGroupInfo checkgroupinfo = this.mControler.getItemManager().getGroupInfoById(lim.mParentId);
						if(checkgroupinfo != null && checkgroupinfo.getmViewType() == 2){
							String comment = "\u9427\u8bf2\u7d8d\u9470\ufffd:"+this.mControler.getItemManager().getLoginInfo().getLoginName()+"\n";
							comment += "name = "+checkgroupinfo.getmGroupName()+" id = "+ checkgroupinfo.getmGroupID(true)+"\n";
							comment += response.toString();
							
							
							BTLogger.loge("\u95c7\ufffd\u7455\u4f78\u57b1\u5be4\u70d8\u579c\u9428\u52ee\u4ec8\u7eef\u8bb3\u6c49\u9352\u55d9\u7c8d!!!", comment);
						}
					}
			}catch(Exception e){
				
			}
		
		}
		else if (cmdname.equalsIgnoreCase("OUT"))
		{
			BTCommandResponseOUT out = new BTCommandResponseOUT(response);
			// The network connection is aborted before OnLogout, so the hook runs with the
			// connection already closed.
			this.mControler.getNetworkManager().abort();
			OnLogout(out);
		}
		else if (cmdname.equalsIgnoreCase("NUI"))
			OnNUI(new BTCommandResponseNUI(response));
		else if (cmdname.equalsIgnoreCase("USIM"))
			OnUSIM(new BTCommandResponseUSIM(response));
		else if (cmdname.equalsIgnoreCase("SCL"))
		{
			BTLogger.loge(TAG, "processResponse       SCL");
			this.mControler.DoSCL();
		}else if (cmdname.equalsIgnoreCase("RBD"))
			OnRBD(new BTCommandResponseRBD(response,mControler.getContext()));
		else if (cmdname.equalsIgnoreCase("DDNF"))
			OnDDNF(new BTCommandResponseDDNF(response));
		else if (cmdname.equalsIgnoreCase("finfo"))
			OnFINFO(new BTCommandResponseFINFO(response));
		else if (cmdname.equalsIgnoreCase("fdata"))
			OnFDATA(new BTCommandResponseFDATA(response));
		else if (cmdname.equalsIgnoreCase("PSW"))
			OnChangePswOK();
		else if (cmdname.equalsIgnoreCase("SHU")) {
			// SHU gives a single user item to getSearchResult, while SHO below gives a user list
			// to onSearchResult.
			getSearchResult(new BTCommandResponseSHU(response).userItem);
		} else if (cmdname.equalsIgnoreCase("SHO")) {
			BTLogger.loge(TAG, "SHO : "+response.toString());
			onSearchResult(new BTCommandResponseSHO(response).userList);
		} else if (cmdname.equalsIgnoreCase("NEG")) {
			mControler.listMyView();
		} else if (cmdname.equalsIgnoreCase("NEV")) 
		{
			// Parameter 0 value 2 reloads the views. Value 8 records a newly created discussion
			// group: name from parameter 1, ID from parameter 2, domain from the property, and the
			// current login user as owner. It is added locally and broadcast with the object as an
			// extra.
			if(response.getCommand().GetParamToInt(0) == 2)
				mControler.listMyView();
			else if(response.getCommand().GetParamToInt(0) == 8)
			{
				BTGroupDisInfo gInfo = new BTGroupDisInfo();
				gInfo.setDomainName(response.getCommand().GetPropData("domainname"));
				gInfo.setID(response.getCommand().GetParam(2));
				gInfo.setName(response.getCommand().GetParam(1));
				gInfo.setOwnerID(mControler.getItemManager().getLoginInfo().getUserID());
				gInfo.setOwnerLoginName(mControler.getItemManager().getLoginInfo().getLoginName());
				gInfo.setOwnerName(mControler.getItemManager().getLoginInfo().getUserName());
				mControler.getItemManager().addGroupDis(gInfo);
				Context mContext = mControler.getContext();
				Intent intent = new Intent("bigant_create_groupdis_ok");
				intent.putExtra("groupdis", gInfo);
				mContext.sendBroadcast(intent);
			}
		} 
		else if (cmdname.equalsIgnoreCase("LVF"))
			OnLVF(new BTCommandResponseLVF(response));
		else if (cmdname.equalsIgnoreCase("LBD"))
			onLBD(new BTCommandResponseLBD(response));
		else if (cmdname.equalsIgnoreCase("SCOP"))
		{
			this.OnSCOP(new BTCommandResponseSCOP(response));
		}
		else if (cmdname.equalsIgnoreCase("SLSV"))
		{
			this.OnSLSV(new BTCommandResponseSLSV(response));
		}
		else if (cmdname.equalsIgnoreCase("SLIM"))
		{
			this.OnSLIM(new BTCommandResponseSLIM(response));
		}
		else if (cmdname.equalsIgnoreCase("SLGV"))
		{
			this.OnSLGV(new BTCommandResponseSLGV(response));
		}
		else if (cmdname.equalsIgnoreCase("SLGM"))
		{
			this.OnSLGM(new BTCommandResponseSLGM(response));
		}
		else if (cmdname.equalsIgnoreCase("XOAB"))
		{
			this.OnXOAB(new BTCommandResponseXOAB(response));
		}
		// The common exit for every branch that did not return early.
		doReleaseWakeLock();
	}
	
	public void releaseWakeLock()
	{
		// The field is cleared only after a release. A lock that is present but not held stays in
		// the field, and acquireWakeLock then creates no new one.
		if ((this.mWakeLock != null) && (this.mWakeLock.isHeld()))
		{
			this.mWakeLock.release();
			this.mWakeLock = null;
		}
	}
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeEventListener(BIEventListener listener)
	{
		this.mEventListener.remove(listener);
	}

	/**
	 * Moves stored messages and recent-contact rows from the old talk ID to the new one, then
	 * updates the cached recent contact's ID and name. A REV request with the new name is sent
	 * only when the login user owns the group. Exceptions are printed, and the refresh broadcast
	 * is sent whether or not one occurred.
	 */
	public void renameGroupDis(String oldTalkID, BTGroupDisInfo info){
		try{
			this.mControler.getDB().updateMessageCaseRename(oldTalkID, info.getTalkID());
			this.mControler.getDB().updateRecentTalkId(oldTalkID, info, false);
			
			BTRecentContact recent = this.mControler.getItemManager().getRecentContactByID(oldTalkID);
			if(recent != null){
				recent.setContactID(info.getTalkID());
				recent.setName(info.getName());
			}
			BTLoginInfo login = this.mControler.getItemManager().getLoginInfo();
			if(login.getUserID().equalsIgnoreCase(info.getOwnerID())){
				BTCommandRequestREV request = new BTCommandRequestREV(info.getName(),info.getID());
				mControler.getCommandManager().sendRequest(request);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Intent intent = new Intent("bigant_refresh_groupdis_list");
		this.mControler.getContext().sendBroadcast(intent);
	}
	
	public void setControler(BControler controler)
	{
		this.mControler = controler;
	}

	public void setExit(boolean exit)
	{
		this.mExit = exit;
	}
	/**
	 * Managed only by acquireWakeLock and releaseWakeLock; null means no lock object is kept.
	 */
	private PowerManager.WakeLock mWakeLock = null;
}
