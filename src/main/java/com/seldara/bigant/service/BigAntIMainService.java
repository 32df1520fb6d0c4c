/*
 * Declares the main service's operations, each of which may throw RemoteException. They cover
 * messages and unread counts, recent contacts, groups and discussion groups, the organisation
 * tree, notices, attachments and documents, and protocol commands issued through the send methods.
 * The nested Stub ties an implementation to a Binder under a fixed descriptor. Its asInterface
 * only recovers an implementation living in the same process.
 */
package com.seldara.bigant.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.ServerInfo;

import java.util.List;
import java.util.Vector;

public interface BigAntIMainService extends android.os.IInterface {
	
	public String getSelfLoginName() throws RemoteException;
	
	public boolean getLoginStatus() throws RemoteException;
	
	public void closeDB() throws RemoteException;
	
	public void stopMessageNetWork() throws RemoteException;
	
	public String getOAAddress() throws RemoteException;
	
	public String getToken() throws RemoteException;
	
	public int getUnReadedMsgCount(String talkID) throws RemoteException;;

	public void updateMessage(BTMessage message) throws RemoteException;

	public BTMessage getLastestMessage(String talkID) throws RemoteException;

	/**
	 * Returns a raw List, so the compiler does not check element types and callers must cast each
	 * element, as with the other List-returning methods here.
	 */
	public List getAllMessageRecords(String talkID) throws RemoteException;

	public void storeMessage(BTMessage message) throws RemoteException;

	public BTRecentContact getRecentContactByID(String talkID) throws RemoteException;

	public void saveRecentContacts() throws RemoteException;

	public void deleteRecentContacts(BTRecentContact recentContact) throws RemoteException;;

	public void deleteUnReadMsgFromDB(String sendID) throws RemoteException;

	public List getGroupIDsByType(int type) throws RemoteException;

	public BTGroupInfo getGroupInfoByID(String syncID) throws RemoteException;

	public BTMessage getGroupDisLastestMessage(String talkID) throws RemoteException;

	public List getGroupDisMsgRecords(String talkID) throws RemoteException;

	public void reUnreadMessage(String talkID) throws RemoteException;

	/**
	 * Returns a plain String array; its length and the meaning of each slot are not fixed by this
	 * declaration.
	 */
	public String[] getAppInfo() throws RemoteException;

	public List getRootGroupListByIndex(int index) throws RemoteException;

	public List getRootUserListByIndex(int index) throws RemoteException;

	public List getChildGroupList(String deptID) throws RemoteException;

	public List getChildUserList(String deptID) throws RemoteException;

	public void addUserToFavourite(BTUserItem user, BTGroupInfo group) throws RemoteException;

	public List getRecentGroup() throws RemoteException;

	public List getGroupDisNameList() throws RemoteException;

	public void removeUserFromFavourite(BTUserItem user, BTGroupInfo group) throws RemoteException;

	public BTUserItem getUserByLoginName(String loginName) throws RemoteException;

	public boolean isUserLogined() throws RemoteException;

	public boolean isDropped() throws RemoteException;

	public int getUserStatus(String userID) throws RemoteException;

	public void sendSHUCmd(String status) throws RemoteException;

	public long getBaseAce() throws RemoteException;
	
	public void checkAndConnectMsgNetwork(ServerInfo server) throws RemoteException;

	public void sendLVFCmd(String userID) throws RemoteException;

	public void sendPSWCommand(String oldPassword, String newPassword) throws RemoteException;

	public void sendLIMCmd(String iSayString, int state) throws RemoteException;

	public void sendCHICommand(String imgType) throws RemoteException;

	public void updateSelfNote(String note) throws RemoteException;

	public void modifyNote(String note) throws RemoteException;

	public void sendREMCmd(String userID, String userName, int groupID, String note) throws RemoteException;

	public void sendAUICmd(BTUserItem user, String newGroup, int mIndex, String mStrContacts) throws RemoteException;

	public void sendSMRCommend(String sync) throws RemoteException;

	public void sendSLGMCmd(BTGroupDisInfo group) throws RemoteException;

	public List getAllContacts() throws RemoteException;

	public int getUnreadedNoticeCount() throws RemoteException;

	public void setNoticeReadedByID(String noticeID) throws RemoteException;

	public void doStoreAttach(BTAttachmentInfo attachInfo) throws RemoteException;

	public BTAttachmentInfo getFileInfoByAttachID(String attachID) throws RemoteException;

	public void upDateFileInfo(BTAttachmentInfo fileInfo) throws RemoteException;

	public BTMessage getMessageByMsgID(String msgId, int type) throws RemoteException;

	public List getFileInfosByMsgID(String msgID) throws RemoteException;

	public BTFolderInfo getFolderInfoByObjID(String objID) throws RemoteException;

	public BTDocInfo getDocInfoByObjID(String objID) throws RemoteException;

	public BTNoticeItemInfo getNoticeByID(String noticeID) throws RemoteException;

	public List getNoticeList() throws RemoteException;

	/**
	 * Returns a boolean outcome rather than throwing for an unsent file, so callers must check the
	 * result.
	 */
	public boolean doSendFile(BTAttachmentInfo fileInfo, BTMessage message) throws RemoteException;

	public boolean doFileDownLoad(BTAttachmentInfo fileinfo) throws RemoteException;

	public boolean isStartDownload() throws RemoteException;

	public String getDownloadingDocId() throws RemoteException;

	public String getDownloadingDocName() throws RemoteException;

	public boolean isUpdatingOrg() throws RemoteException;

	public boolean isReconnectingServer() throws RemoteException;

	public BTFolderInfo getDocEntry(int type) throws RemoteException;

	public void getChildrenFromServer(String objId) throws RemoteException;

	public List getSearchedUsers() throws RemoteException;

	public void resetSearchResult() throws RemoteException;

	public void abortNetwork() throws RemoteException;

	public void sendMessage(BTMessage msgContent, int type) throws RemoteException;

	public void sendUPFCmd(String file) throws RemoteException;

	public void playAVCallSound() throws RemoteException;

	public void stopAVCallSound() throws RemoteException;

	public BTGroupDisInfo getGroupDisByTalkID(String talkID) throws RemoteException;

	public void refreshGroupdis() throws RemoteException;

	public void sendUSIMCmd(String userAll) throws RemoteException;

	public void sendSHOCmd(String show) throws RemoteException;

	public void sendUGOCmd(String type, String cmdValue) throws RemoteException;

	public void sendDNFcmd(String value, String string) throws RemoteException;

	public long getServerFlags() throws RemoteException;

	public String getSensitiveWord() throws RemoteException;

	public void sendRUSCmd(String value) throws RemoteException;

	public void createGroupDis(String formatName) throws RemoteException;

	public void createPslGroup(String formatName) throws RemoteException;

	public int getNoticeCount() throws RemoteException;

	public void createGroupOfFriend(String formatName) throws RemoteException;

	public void deleteFriendGrouping(String talkID) throws RemoteException;

	public void renameGroupDis(String newName, BTGroupDisInfo group) throws RemoteException;

	public void deleteGroupDis(String talkID, String disName) throws RemoteException;

	public void addGroupDisMember(String talkID, String nodeSelected) throws RemoteException;

	public void deleteGroupDisMember(String talkID, String member) throws RemoteException;

	public List getServerSearchContact() throws RemoteException;

	public List getCheckGroupDisNameList(String mStrContacts) throws RemoteException;

	public BTGroupInfo getGroupBySyncID(String syncID) throws RemoteException;

	public BTGroupDisInfo getGroupDisByIndex(int index) throws RemoteException;

	public List getGroupDisFileList(String talkID) throws RemoteException;

	public boolean isMessageNetworkConnected() throws RemoteException;
	
	public String getSelfNote() throws RemoteException;

	public void updateViewInfo() throws RemoteException;
	
	
	public BTUserItem getSelfItem() throws RemoteException;

	public void reconnectService(boolean isNetworkChanged) throws RemoteException;

	/**
	 * Takes a raw Vector, so any element type is accepted at compile time.
	 */
	public void resendMsg(Vector messages) throws RemoteException;

	public void sendAVMsg(BTMessage message) throws RemoteException;

	/**
	 * Binder of a service that runs in the app's own process: asInterface hands back the local object.
	 */
	public static abstract class Stub extends android.os.Binder implements BigAntIMainService {
		/**
		 * The same string is given to attachInterface and to queryLocalInterface; if the two ever
		 * differ, asInterface finds nothing.
		 */
		private static final String DESCRIPTOR = "com.seldara.bigant.service.BigAntIMainService";

		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface on this
			// binder return it.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A same-process binder registered under DESCRIPTOR yields the
		 * object itself. For a binder from another process, queryLocalInterface returns null and
		 * no proxy is built here, so the caller gets null.
		 */
		public static BigAntIMainService asInterface(android.os.IBinder obj) {
			if (obj == null)
				return null;
			return (BigAntIMainService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public android.os.IBinder asBinder() {
			// The stub is its own binder, so clients that bind receive this very object.
			return this;
		}
	}
}
