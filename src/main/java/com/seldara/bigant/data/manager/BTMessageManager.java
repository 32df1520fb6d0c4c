/*
 * Fronts message storage for a BControler. History and latest-message queries go straight to its
 * BTDBHelper, while messages seen in this session are cached by GUID. Sending either hands a
 * BTCommandRequestMSG to the command manager or, without a connection, marks the message with
 * status 1 and persists it. updateMessage writes to the database and then copies the same chosen
 * fields onto the cached instance.
 */
package com.seldara.bigant.data.manager;

import com.seldara.bigant.client.BControler;
import com.seldara.bigant.command.request.BTCommandRequestMSG;
import com.seldara.bigant.command.request.BTCommandRequestRCM;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTMessagePair;
import com.seldara.bigant.data.BTUnreadMessageStub;
import com.seldara.bigant.database.BTDBHelper;

import java.util.HashMap;
import java.util.List;

public class BTMessageManager {

	private BTDBHelper mDB = null;
	public final String TAG = "BTMessageManager";
	private BControler mControler;
	/**
	 * GUID to BTMessage, filled by sends and received messages and never pruned here.
	 */
	private final HashMap mSessionMessageCache = new HashMap(
			100);

	boolean mInitialized;
	boolean mStop;

	public BTMessageManager(BControler controler) {
		this.mControler = controler;
		// The database is fetched once, so the controller must already hold it when this manager
		// is built.
		this.mDB = this.mControler.getDB();
	}
	
	public synchronized List getAllMessageRecords(BTMessagePair logicNumanPair) {
		return this.mDB.getMessage(logicNumanPair);
	}
	public synchronized List getGroupDisMsgRecords(String talkID) {
		return this.mDB.getGroupDisMessage(talkID);
	}
	
	public synchronized BTMessage getLastestGroupDisMessage(String talkID) {
		return this.mDB.getLastestGroupDisMessage(talkID);
	}
	
	public synchronized BTMessage getLastestMessage(BTMessagePair pair) {
		return this.mDB.getLastestMessage(pair);
	}
	
	/**
	 * Looks only in the session cache; messages loaded from the database are not found here unless
	 * they were received or sent in this session.
	 */
	public synchronized BTMessage getMessageByID(String id) {
		return (BTMessage) this.mSessionMessageCache.get(id);
	}

	public synchronized void newMessageReceived(BTMessage message) {
		this.mSessionMessageCache.put(message.getGUID(), message);
	}

	public void newUnreadedMessage(BTUnreadMessageStub unreadMsg) {
		BTCommandRequestRCM mRequest = new BTCommandRequestRCM(
				unreadMsg.mMsgID, unreadMsg.mMsgDataPath);
		this.mControler.getCommandManager().sendRequest(mRequest);

	}
	
	/**
	 * Only connected sends are cached. The server flags from the login info go into the request.
	 */
	public synchronized void send(BTMessage msg, int sendingMsgType) {
		if (this.mControler.getNetworkManager().isConnected()) {
			this.mSessionMessageCache.put(msg.getGUID(), msg);
			BTCommandRequestMSG mAction = new BTCommandRequestMSG(msg,sendingMsgType,this.mControler.getItemManager().getLoginInfo().getServerFlags());
			this.mControler.getCommandManager().sendRequest(mAction);
		} else {
		    msg.setStatus(1);
		    this.mControler.getMessageManager().updateMessage(msg, true, false, false);
		}
	}
	
	/**
	 * Types 0 and 1 take the full update honouring all three flags. Any other type writes only
	 * status and date through the group discussion path, whatever the flags. The cached copy is
	 * updated field by field as the flags say.
	 */
	public synchronized void updateMessage(BTMessage msg, boolean status, boolean openData, boolean date) {
	      if ((msg.getType() == 0)
              || (msg.getType() == 1)) {
          this.mDB.updateMessage(msg, status, openData, date);
	      } else {
	          // group discussion message
	          this.mDB.updateGroupDisMsg(msg.getGUID(), msg.getStatus(), msg.getDate());
	      }
	      BTMessage cachedMsg = (BTMessage) this.mSessionMessageCache.get(msg.getGUID());
        if (cachedMsg != null) {
          if (status) {
              cachedMsg.setStatus(msg.getStatus());
          }
          if (openData) {
              cachedMsg.setOpenDate(msg.getOpenDate());
          }
          if (date) {
              cachedMsg.setDate(msg.getDate());
          }
        }
	}
}
