/*
 * Implements the service's Binder stub by forwarding each call to objects reached through
 * BigAntAppManager.getInstance(). From the controller these are the item manager for in-memory
 * contacts, groups and login info, the DB for stored rows, the command manager for server
 * requests, and the message, notice and network managers; documents go through BTDocManager and
 * BTDownloadDoc. Many writes follow the same order: send a command to the server, change the
 * in-memory item, then persist it, and sometimes broadcast a refresh through the owning service. A
 * few methods are synchronized on this binder, so favourite edits and root-list reads run one at a
 * time.
 */
package com.seldara.bigant.service;

import android.content.Intent;

import com.seldara.bigant.client.BControler;
import com.seldara.bigant.command.request.BTCommandRequestAUI;
import com.seldara.bigant.command.request.BTCommandRequestCHI;
import com.seldara.bigant.command.request.BTCommandRequestDEV;
import com.seldara.bigant.command.request.BTCommandRequestDNF;
import com.seldara.bigant.command.request.BTCommandRequestLIM;
import com.seldara.bigant.command.request.BTCommandRequestMSG;
import com.seldara.bigant.command.request.BTCommandRequestLVF;
import com.seldara.bigant.command.request.BTCommandRequestNEG;
import com.seldara.bigant.command.request.BTCommandRequestNEV;
import com.seldara.bigant.command.request.BTCommandRequestPSW;
import com.seldara.bigant.command.request.BTCommandRequestREM;
import com.seldara.bigant.command.request.BTCommandRequestRIM;
import com.seldara.bigant.command.request.BTCommandRequestRUS;
import com.seldara.bigant.command.request.BTCommandRequestSBR;
import com.seldara.bigant.command.request.BTCommandRequestSLGM;
import com.seldara.bigant.command.request.BTCommandRequestSMR;
import com.seldara.bigant.command.request.BTCommandRequestUGO;
import com.seldara.bigant.command.request.BTCommandRequestUPF;
import com.seldara.bigant.command.request.BTCommandRequestUSIM;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTMessagePair;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.data.manager.BTDocManager;
import com.seldara.bigant.data.manager.BTGroupDisFileManager;
import com.seldara.bigant.file.BTFileDownload;
import com.seldara.bigant.file.BTFileUpload;
import com.seldara.bigant.utilites.BTDownloadDoc;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTSort;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.utilites.encrypt.BTEncrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class BigAntMainServiceBinder extends BigAntIMainService.Stub {
   /**
    * The owning service is used for broadcasts, the network check, the reconnect flag and as the
    * context for BTDocManager.
    */
   final BigAntMainService service;

   BigAntMainServiceBinder(BigAntMainService service) {
      this.service = service;
   }

   public void abortNetwork() {
      BigAntAppManager.getInstance().getControler().getNetworkManager().abort();
   }

   public void addGroupDisMember(String talkId, String loginName) {
      // Any exception, such as a null from getGroupDisByTalkID, is printed and swallowed, so the
      // caller sees a normal return. deleteGroupDisMember has no such catch.
      try {
         BigAntAppManager.getInstance().getControler().getItemManager().getGroupDisByTalkID(talkId).addUser(loginName);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public synchronized void addUserToFavourite(BTUserItem user, BTGroupInfo group) {
      // Adding yourself is skipped silently. The request uses the server-side group id
      // (getmGroupID(true)), but the local group is looked up by getmGroupID(false). That group is
      // then updated, persisted, and announced with the "bigant_favourate_refresh" broadcast.
      if(!user.getLoginName().equals(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName())) {
         String groupId = group.getmGroupID(true);
         String parentId = group.getmParentID();
         BTCommandRequestAUI request = new BTCommandRequestAUI(user, groupId, 2, parentId);
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
         BTGroupInfo localGroup = BigAntAppManager.getInstance().getControler().getItemManager().getGroupInfoById(group.getmGroupID(false));
         localGroup.addUserLoginName(user.getLoginName());
         BigAntAppManager.getInstance().getControler().getDB().upDateGroupinfo(localGroup);
         Intent intent = new Intent("bigant_favourate_refresh");
         this.service.sendBroadcast(intent);
      }
   }

   public void checkAndConnectMsgNetwork(ServerInfo serverInfo) {
      // The network manager is reset and the configs get the new server name and port before
      // checkAndConnect runs, so the connect sees the new values.
      BigAntAppManager.getInstance().getControler().resetNetWorkMgr();
      BigAntAppManager.getInstance().getConfigs().mServerIP = serverInfo.m_serverName;
      BigAntAppManager.getInstance().getConfigs().mServerPort = serverInfo.m_serverPort;
      BigAntAppManager.getInstance().getControler().getNetworkManager().checkAndConnect(serverInfo);
   }

   public void closeDB() {
      BigAntAppManager.getInstance().getControler().getDB().close();
   }

   public void createGroupDis(String name) {
      // Differs from createPslGroup only in the number passed to BTCommandRequestNEV (8 here, 2
      // there).
      BTCommandRequestNEV request = new BTCommandRequestNEV(name, 8);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void createGroupOfFriend(String name) {
      List rootGroups = BigAntAppManager.getInstance().getControler().getItemManager().getRootGroupListByIndex(1);
      // The request is sent only when exactly one root group exists at index 1. With zero or
      // several, nothing is sent and no error is raised.
      if(rootGroups.size() == 1) {
         BTGroupInfo rootGroup = (BTGroupInfo)rootGroups.get(0);
         BTCommandRequestNEG request = new BTCommandRequestNEG(name, rootGroup.getmGroupID(true), rootGroup.getMemberType());
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      }

   }

   public void createPslGroup(String name) {
      BTCommandRequestNEV request = new BTCommandRequestNEV(name, 2);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void deleteFriendGrouping(String groupId) {
      // If no root group lists groupId as a child, the request goes out with the caller's id
      // unchanged and an empty parent id. When a match is found, both ids are swapped for their
      // server forms, e.g. a grouping under the first listing root gets that root's
      // getmGroupID(true) as its parent.
      String parentId = "";
      Iterator iterator = BigAntAppManager.getInstance().getControler().getItemManager().getRootGroupListByIndex(1).iterator();

      // find the root group that owns this grouping to resolve both server ids
      while(iterator.hasNext()) {
         BTGroupInfo rootGroup = (BTGroupInfo)iterator.next();
         if(rootGroup.getChildGroupIds().contains(groupId)) {
            groupId = BigAntAppManager.getInstance().getControler().getItemManager().getGroupInfoById(groupId).getmGroupID(true);
            parentId = rootGroup.getmGroupID(true);
            break;
         }
      }

      BTCommandRequestRIM request = new BTCommandRequestRIM(2, groupId, 4, parentId);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void deleteGroupDis(String talkId, String groupDisId) {
      // The recent-talk row is cleared in the DB and the entry is dropped from memory before the
      // delete request is sent. The request uses groupDisId, not talkId.
      BigAntAppManager.getInstance().getControler().getDB().updateRecentTalkId(talkId, (BTGroupDisInfo)null, true);
      BigAntAppManager.getInstance().getControler().getItemManager().removeRecentGroupUser(talkId);
      BTCommandRequestDEV request = new BTCommandRequestDEV(groupDisId);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void deleteGroupDisMember(String talkId, String loginName) {
      // Changes only the in-memory group. No command is sent and nothing is persisted.
      BigAntAppManager.getInstance().getControler().getItemManager().getGroupDisByTalkID(talkId).removeUser(loginName);
   }

   public void deleteRecentContacts(BTRecentContact contact) {
      BigAntAppManager.getInstance().getControler().getDB().delRecentContacts(contact);
      BigAntAppManager.getInstance().getControler().getItemManager().removeRecentGroupUser(contact.getContactID());
   }

   public void deleteUnReadMsgFromDB(String msgId) {
      BigAntAppManager.getInstance().getControler().getDB().delUnreadMessage(msgId);
   }

   public boolean doFileDownLoad(BTAttachmentInfo attachment) {
      boolean started;
      // Returns true once the attachment is queued, not when the download finishes. The downloader
      // is created on first use and shared through BigAntAppManager.
      if(attachment != null && this.service.checkNetworkState()) {
         if(BigAntAppManager.getInstance().mDownloadFile == null) {
            BigAntAppManager.getInstance().mDownloadFile = new BTFileDownload();
         }

         BigAntAppManager.getInstance().mDownloadFile.addDownloadAttach(attachment);
         started = true;
         return started;
      }

      started = false;
      return started;
   }

   public boolean doSendFile(BTAttachmentInfo attachment, BTMessage message) {
      boolean started;
      // Attachments with file type 1024 are refused and return false. The attachment row is stored
      // only if none exists for its ID, so a resend does not add a duplicate.
      if(attachment != null && attachment.getFileType() != 1024 && this.service.checkNetworkState()) {
         if(BigAntAppManager.getInstance().mUploadFile == null) {
            BigAntAppManager.getInstance().mUploadFile = new BTFileUpload();
         }

         BigAntAppManager.getInstance().mUploadFile.addData(attachment, message);
         if(BigAntAppManager.getInstance().getControler().getDB().getFileByAttachID(attachment.getID()) == null) {
            BigAntAppManager.getInstance().getControler().getDB().storeFile(attachment);
         }

         started = true;
         return started;
      }

      started = false;
      return started;
   }

   public void doStoreAttach(BTAttachmentInfo attachment) {
      // Same conditional insert as in doSendFile, but with nothing queued for upload and no null
      // check on the attachment.
      if(BigAntAppManager.getInstance().getControler().getDB().getFileByAttachID(attachment.getID()) == null) {
         BigAntAppManager.getInstance().getControler().getDB().storeFile(attachment);
      }

   }

   public List getAllContacts() {
      return BigAntAppManager.getInstance().getControler().getDB().getUsers();
   }

   public List getAllMessageRecords(String loginName) {
      // The pair is built as (own login name, other login name); getLastestMessage builds it the
      // same way.
      return BigAntAppManager.getInstance().getControler().getMessageManager().getAllMessageRecords(new BTMessagePair(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName(), loginName));
   }

   public String[] getAppInfo() {
      // Index 0 holds the app name and index 1 the package name.
      String[] appInfo = new String[]{BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getAppName(), BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getAppPackageName()};
      return appInfo;
   }

   public long getBaseAce() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getBaseAce();
   }

   public List getCheckGroupDisNameList(String talkId) {
      BControler controler = BigAntAppManager.getInstance().getControler();
      BTGroupDisInfo groupDis = controler.getItemManager().getGroupDisByTalkID(talkId);
      ArrayList users = new ArrayList();
      // Login names with no in-memory user are dropped, then the rest are sorted with mode 0.
      Iterator iterator = groupDis.getUserList().iterator();

      while(iterator.hasNext()) {
         BTUserItem user = controler.getItemManager().getUserByLoginName((String)iterator.next());
         if(user != null) {
            users.add(user);
         }
      }

      List sorted = BTSort.sortUser(users, 0);
      return sorted;
   }

   public List getChildGroupList(String groupId) {
      List groups = BigAntAppManager.getInstance().getControler().getItemManager().getChildGroupList(groupId);
      List sorted = BTSort.sortGroup(groups, BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo());
      return sorted;
   }

   public List getChildUserList(String groupId) {
      List sorted;
      // On any exception the result is null, so callers must check for null. getRecentGroup
      // returns an empty list instead.
      try {
         List users = BigAntAppManager.getInstance().getControler().getItemManager().getChildUserList(groupId);
         sorted = BTSort.sortUser(users, 0);
      } catch (Exception e) {
         e.printStackTrace();
         sorted = null;
      }

      return sorted;
   }

   public void getChildrenFromServer(String objId) {
      // Runs FolderChildTask asynchronously and returns before the children arrive.
      BTFolderInfo folder = BTDocManager.getInstance(this.service).getFolderByObjID(objId);
      (new FolderChildTask(this, folder)).execute(new Void[0]);
   }

   public BTFolderInfo getDocEntry(int type) {
      BTFolderInfo entry;
      // Type 0 gives the system document entry, 1 the personal one, and any other value null.
      if(type == 0) {
         entry = BTDocManager.getInstance(this.service).getSYSDocEntry();
      } else if(type == 1) {
         entry = BTDocManager.getInstance(this.service).getPersonalDocEntry();
      } else {
         entry = null;
      }

      return entry;
   }

   public BTDocInfo getDocInfoByObjID(String objId) {
      return BTDocManager.getInstance(this.service).getDocByObjID(objId);
   }

   public String getDownloadingDocId() {
      return BTDownloadDoc.getInstance().getDocObjID();
   }

   public String getDownloadingDocName() {
      return BTDownloadDoc.getInstance().getDocFileName();
   }

   public BTAttachmentInfo getFileInfoByAttachID(String attachId) {
      return BigAntAppManager.getInstance().getControler().getDB().getFileByAttachID(attachId);
   }

   public List getFileInfosByMsgID(String msgId) {
      return BigAntAppManager.getInstance().getControler().getDB().getFileByMsgID(msgId);
   }

   public BTFolderInfo getFolderInfoByObjID(String objId) {
      return BTDocManager.getInstance(this.service).getFolderByObjID(objId);
   }

   public BTGroupInfo getGroupBySyncID(String syncId) {
      return BigAntAppManager.getInstance().getControler().getItemManager().getGroupInfoBySyncId(syncId);
   }

   public BTGroupDisInfo getGroupDisByIndex(int index) {
      return BigAntAppManager.getInstance().getControler().getItemManager().getGroupDisTalkIDByIndex(index);
   }

   public BTGroupDisInfo getGroupDisByTalkID(String talkId) {
      BTGroupDisInfo groupDis;
      // A null talkId gives null without asking the item manager.
      if(talkId == null) {
         groupDis = null;
      } else {
         groupDis = BigAntAppManager.getInstance().getControler().getItemManager().getGroupDisByTalkID(talkId);
      }

      return groupDis;
   }

   public List getGroupDisFileList(String talkId) {
      return BTGroupDisFileManager.getInstance().getGroupDisFileList(talkId);
   }

   public BTMessage getGroupDisLastestMessage(String talkId) {
      return BigAntAppManager.getInstance().getControler().getMessageManager().getLastestGroupDisMessage(talkId);
   }

   public List getGroupDisMsgRecords(String talkId) {
      return BigAntAppManager.getInstance().getControler().getMessageManager().getGroupDisMsgRecords(talkId);
   }

   public List getGroupDisNameList() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getGroupDisNameList();
   }

   public List getGroupIDsByType(int type) {
      return BigAntAppManager.getInstance().getControler().getItemManager().getGroupIDsByType(type);
   }

   public BTGroupInfo getGroupInfoByID(String groupId) {
      return BigAntAppManager.getInstance().getControler().getItemManager().getGroupInfoById(groupId);
   }

   public BTMessage getLastestMessage(String loginName) {
      return BigAntAppManager.getInstance().getControler().getMessageManager().getLastestMessage(new BTMessagePair(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName(), loginName));
   }

   public boolean getLoginStatus() {
      boolean logined;
      // Any exception is reported as not logged in. isUserLogined has no such catch.
      try {
         logined = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isLogined();
      } catch (Exception e) {
         e.printStackTrace();
         logined = false;
      }

      return logined;
   }

   public BTMessage getMessageByMsgID(String msgId, int type) {
      // Memory is checked first. When that misses, the type picks the DB lookup: 0 or 1 reads
      // getMessageByGuid, 11 or 8 reads getGroupMessageByGuid, and any other type gives null. For
      // example, type 8 not found in memory is read from the group-message table.
      BTMessage message = BigAntAppManager.getInstance().getControler().getMessageManager().getMessageByID(msgId);
      if(message == null) {
         if(type != 0 && type != 1) {
            if(type != 11 && type != 8) {
               message = null;
            } else {
               message = BigAntAppManager.getInstance().getControler().getDB().getGroupMessageByGuid(msgId);
            }
         } else {
            message = BigAntAppManager.getInstance().getControler().getDB().getMessageByGuid(msgId);
         }
      }

      return message;
   }

   public BTNoticeItemInfo getNoticeByID(String noticeId) {
      return BigAntAppManager.getInstance().getControler().getNoticeManager().getNoticeByID(noticeId);
   }

   public int getNoticeCount() {
      return BigAntAppManager.getInstance().getControler().getNoticeManager().getNoticeCount();
   }

   public List getNoticeList() {
      return BigAntAppManager.getInstance().getControler().getNoticeManager().getNoticeList();
   }

   public String getOAAddress() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getOaAddress();
   }

   public BTRecentContact getRecentContactByID(String contactId) {
      return BigAntAppManager.getInstance().getControler().getItemManager().getRecentContactByID(contactId);
   }

   public List getRecentGroup() {
      List recentGroup;
      try {
         recentGroup = BigAntAppManager.getInstance().getControler().getItemManager().getRecentGroup();
      } catch (Exception e) {
         e.printStackTrace();
         recentGroup = new ArrayList();
      }

      return recentGroup;
   }

   /**
    * Synchronized with the other root-list method and the favourite edits, so a list is not sorted
    * while a favourite change runs.
    */
   public synchronized List getRootGroupListByIndex(int index) {
      List groups = BigAntAppManager.getInstance().getControler().getItemManager().getRootGroupsByIndex(index);
      List sorted = BTSort.sortGroup(groups, BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo());
      return sorted;
   }

   public synchronized List getRootUserListByIndex(int index) {
      List users = BigAntAppManager.getInstance().getControler().getItemManager().getRootUsersByIndex(index);
      List sorted = BTSort.sortUser(users, 0);
      return sorted;
   }

   public List getSearchedUsers() {
      // Makes the same call as getServerSearchContact.
      return BigAntAppManager.getInstance().getControler().getItemManager().getSearchContactFromServer();
   }

   public String getSelfLoginName() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
   }

   public String getSelfNote() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getNote();
   }

   public String getSensitiveWord() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getSensitiveWord();
   }

   public long getServerFlags() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getServerFlags();
   }

   public List getServerSearchContact() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getSearchContactFromServer();
   }

   public String getToken() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getToken();
   }

   public int getUnReadedMsgCount(String loginName) {
      return BigAntAppManager.getInstance().getControler().getDB().getUnreadMessageCount(loginName);
   }

   public int getUnreadedNoticeCount() {
      return BigAntAppManager.getInstance().getControler().getNoticeManager().getUnreadedCount();
   }

   public BTUserItem getUserByLoginName(String loginName) {
      BTUserItem user = BigAntAppManager.getInstance().getControler().getItemManager().getUserByLoginName(loginName);
      Iterator iterator;
      if(user == null) {
         // not loaded in memory: fall back to the users stored in the database
         iterator = BigAntAppManager.getInstance().getControler().getDB().getUsers().iterator();

         while(true) {
            if(!iterator.hasNext()) {
               user = null;
               break;
            }

            BTUserItem storedUser = (BTUserItem)iterator.next();
            // Matches ignoring case and stops at the first stored user that matches.
            if(loginName.equalsIgnoreCase(storedUser.getLoginName())) {
               user = storedUser;
               break;
            }
         }
      }

      return user;
   }

   public int getUserStatus(String loginName) {
      return BigAntAppManager.getInstance().getControler().getItemManager().getUserStatus(loginName);
   }

   public boolean isDropped() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isDropped();
   }

   public boolean isMessageNetworkConnected() {
      return BigAntAppManager.getInstance().getControler().getNetworkManager().isConnected();
   }

   public boolean isReconnectingServer() {
      return this.service.isReconnecting;
   }

   public boolean isStartDownload() {
      return BTDownloadDoc.getInstance().isStartDownload;
   }

   public boolean isUpdatingOrg() {
      boolean updatingOrg;
      try {
         // Any exception, such as no client yet, is reported as not updating.
         updatingOrg = BigAntAppManager.getInstance().getControler().getClient().isUpdatingOrg();
      } catch (Exception e) {
         e.printStackTrace();
         updatingOrg = false;
      }

      return updatingOrg;
   }

   public boolean isUserLogined() {
      return BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().isLogined();
   }

   public void modifyNote(String note) {
      String loginName = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
      StringBuilder builder = new StringBuilder();
      // The server receives the note as a key=value string, e.g. "away" becomes "NOTE=away". The
      // login info and the in-memory and stored login user are then updated without waiting for a
      // reply.
      String info = builder.append("NOTE=").append(note).toString();
      BTCommandRequestCHI request = new BTCommandRequestCHI(loginName, info);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().setNote(note);
      BTUserItem loginUser = BigAntAppManager.getInstance().getControler().getItemManager().GetLoginUser();
      if(loginUser != null) {
         loginUser.setNote(note);
         BigAntAppManager.getInstance().getControler().getDB().updateUser(loginUser);
      }

   }

   public void playAVCallSound() {
      BigAntAppManager.getInstance().getSound().playAVCall();
   }

   public void reUnreadMessage(String msgId) {
      // Does the same as deleteUnReadMsgFromDB.
      BigAntAppManager.getInstance().getControler().getDB().delUnreadMessage(msgId);
   }

   public void refreshGroupdis() {
      BigAntAppManager.getInstance().getControler().listMyGroup();
   }

   public synchronized void removeUserFromFavourite(BTUserItem user, BTGroupInfo group) {
      // Mirrors addUserToFavourite without the self check, and sends the user's ID rather than the
      // user object.
      String groupId = group.getmGroupID(true);
      String parentId = group.getmParentID();
      BTCommandRequestREM request = new BTCommandRequestREM(user.getID(), groupId, 2, parentId);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      BTGroupInfo localGroup = BigAntAppManager.getInstance().getControler().getItemManager().getGroupInfoById(group.getmGroupID(false));
      localGroup.removeUser(user.getLoginName());
      BigAntAppManager.getInstance().getControler().getDB().upDateGroupinfo(localGroup);
      Intent intent = new Intent("bigant_favourate_refresh");
      this.service.sendBroadcast(intent);
   }

   public void renameGroupDis(String name, BTGroupDisInfo groupDis) {
      BigAntAppManager.getInstance().getControler().getClient().renameGroupDis(name, groupDis);
   }

   public void resetSearchResult() {
      BigAntAppManager.getInstance().getControler().getItemManager().clearSearchContact();
   }

   public void saveRecentContacts() {
      BigAntAppManager appManager = BigAntAppManager.getInstance();
      appManager.getControler().getItemManager().saveRecentContacts(BigAntAppManager.getInstance().getControler().getDB());
   }

   public void sendAUICmd(BTUserItem user, String groupId, int type, String parentId) {
      if(!user.getLoginName().equals(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName())) {
         // Keeps only the part after the last "_", e.g. "12_34" becomes "34". With no "_",
         // lastIndexOf gives -1 and the whole string is kept. sendREMCmd trims its ids the same
         // way.
         String shortGroupId = groupId.substring(groupId.lastIndexOf("_") + 1);
         parentId = parentId.substring(parentId.lastIndexOf("_") + 1);
         BTCommandRequestAUI request = new BTCommandRequestAUI(user, shortGroupId, type, parentId);
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      }

   }

   public void sendCHICommand(String info) {
      String loginName = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
      BTCommandRequestCHI request = new BTCommandRequestCHI(loginName, info);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void sendDNFcmd(String first, String second) {
      BTCommandRequestDNF request = new BTCommandRequestDNF(first, second);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void sendLIMCmd(String itemId, int type) {
      BTCommandRequestLIM request = new BTCommandRequestLIM(type, itemId);
      // Goes through the controller's listItem rather than straight to the command manager.
      BigAntAppManager.getInstance().getControler().listItem(request);
   }

   public void sendLVFCmd(String talkId) {
      BTCommandRequestLVF request = new BTCommandRequestLVF(talkId);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public BTUserItem getSelfItem() {
      return BigAntAppManager.getInstance().getControler().getItemManager().GetLoginUser();
   }

   public void reconnectService(boolean isNetworkChanged) {
      this.service.doReconnectedService(isNetworkChanged);
   }

   public void resendMsg(Vector messages) {
      for(Object item : messages) {
         BTMessage message = (BTMessage)item;
         // Each message gets status 0 before it is resent. A message with no stored files goes
         // through sendMessage; otherwise each of its files goes through doSendFile, and
         // sendMessage is not called.
         message.setStatus(0);
         List files = BigAntAppManager.getInstance().getControler().getDB().getFileByMsgID(message.getGUID());
         if(files == null || files.isEmpty()) {
            this.sendMessage(message, BTCommandRequestMSG.MODE_NOMAL);
         } else {
            for(Object file : files) {
               this.doSendFile((BTAttachmentInfo)file, message);
            }
         }
      }
   }

   public void sendAVMsg(BTMessage message) {
      this.sendMessage(message, BTCommandRequestMSG.MODE_AV);
   }

   public void sendMessage(BTMessage message, int type) {
      BigAntAppManager.getInstance().getControler().getMessageManager().send(message, type);
   }

   public void sendPSWCommand(String oldPassword, String newPassword) {
      // Both passwords pass through BTEncrypt.Encrypt with the same constant key before the
      // request is built. No local state changes.
      String encryptedOld = BTEncrypt.Encrypt(oldPassword, "2B9i7g1A14n20t");
      String encryptedNew = BTEncrypt.Encrypt(newPassword, "2B9i7g1A14n20t");
      String loginName = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
      BTCommandRequestPSW request = new BTCommandRequestPSW(loginName, encryptedOld, encryptedNew);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void sendREMCmd(String userId, String groupId, int type, String parentId) {
      String shortGroupId = groupId.substring(groupId.lastIndexOf("_") + 1);
      parentId = parentId.substring(parentId.lastIndexOf("_") + 1);
      BTCommandRequestREM request = new BTCommandRequestREM(userId, shortGroupId, type, parentId);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void sendRUSCmd(String loginName) {
      // The name is added to the RUS list after sending, so repeated calls send RUS only once for
      // as long as the name stays on that list.
      if(!BigAntAppManager.getInstance().getControler().getItemManager().isInRusList(loginName)) {
         BTCommandRequestRUS request = new BTCommandRequestRUS(loginName);
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
         BigAntAppManager.getInstance().getControler().getItemManager().addToRUSList(loginName);
      }

   }

   public void sendSHOCmd(String keyword) {
      BigAntAppManager.getInstance().getControler().requestSHO(keyword);
   }

   public void sendSHUCmd(String keyword) {
      // Clears earlier search results before the new request, so results from two keywords do not
      // mix. sendSHOCmd does not clear them.
      BigAntAppManager.getInstance().getControler().getItemManager().clearSearchContact();
      BigAntAppManager.getInstance().getControler().requestSHU(keyword);
   }

   public void sendSLGMCmd(BTGroupDisInfo groupDis) {
      String loginName = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
      BTCommandRequestSLGM request = new BTCommandRequestSLGM(loginName, groupDis.getDomainName(), groupDis.getID());
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
   }

   public void sendSMRCommend(String msgId) {
      // The message's sender comes from the stored message, so the GUID must exist in the DB. Once
      // the request is sent, the unread row is removed.
      BTMessage message = BigAntAppManager.getInstance().getControler().getDB().getMessageByGuid(msgId);
      BTCommandRequestSMR request = new BTCommandRequestSMR(msgId, message.getFromLoginName(), "");
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      BigAntAppManager.getInstance().getControler().getDB().delUnreadMessage(msgId);
   }

   public void sendUGOCmd(String talkId, String ownerId) {
      BTGroupDisInfo groupDis = BigAntAppManager.getInstance().getControler().getItemManager().getGroupDisByTalkID(talkId);
      BTCommandRequestUGO request = new BTCommandRequestUGO(groupDis.getID(), ownerId);
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      // The owner is changed in memory right after sending, without waiting for the server's
      // reply.
      groupDis.setOwnerID(ownerId);
   }

   public void sendUPFCmd(String path) {
      path.contains(BTStaticPath.PHOTO_FOLDER);
      File file = new File(path);
      boolean exists = file.exists();
      if(exists) {
         byte[] bytes = BTFileUtil.getBytesFromFile(file);
         String prefix = new String("Faces\\");
         // The upload path is "Faces\" plus the file name with %7B and %7D turned back into
         // braces, e.g. "%7Babc%7D.jpg" becomes "Faces\{abc}.jpg". A USIM request for your own
         // login name follows. If the file does not exist, nothing is sent.
         String withBrace = prefix + file.getName().replace("%7B", "{");
         String remotePath = withBrace.replace("%7D", "}");
         BTCommandRequestUPF request = new BTCommandRequestUPF(remotePath, bytes);
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
         String loginName = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
         BTCommandRequestUSIM usimRequest = new BTCommandRequestUSIM(loginName, false);
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(usimRequest);
      }

   }

   public void sendUSIMCmd(String loginName) {
      // If sending USIM throws, the RUS step is skipped and the exception is only printed.
      try {
         BTCommandRequestUSIM request = new BTCommandRequestUSIM(loginName, false);
         BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
         boolean inRusList = BigAntAppManager.getInstance().getControler().getItemManager().isInRusList(loginName);
         if(!inRusList) {
            BTCommandRequestRUS rusRequest = new BTCommandRequestRUS(loginName);
            BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(rusRequest);
            BigAntAppManager.getInstance().getControler().getItemManager().addToRUSList(loginName);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void setNoticeReadedByID(String noticeId) {
      BTLoginInfo loginInfo = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo();
      // The server is told first, then the notice is marked read in memory and in the DB.
      BTCommandRequestSBR request = new BTCommandRequestSBR(noticeId, loginInfo.getLoginName(), loginInfo.getUserName());
      BigAntAppManager.getInstance().getControler().getCommandManager().sendRequest(request);
      BigAntAppManager.getInstance().getControler().getNoticeManager().setNoticeReaded(noticeId);
      BigAntAppManager.getInstance().getControler().getDB().updateNoticeStatus(noticeId, true);
   }

   public void stopAVCallSound() {
      BigAntAppManager.getInstance().getSound().stopAll();
   }

   public void stopMessageNetWork() {
      BigAntAppManager.getInstance().getControler().getNetworkManager().stop();
   }

   public void storeMessage(BTMessage message) {
      // The message and the recent-contact entry are both routed by type. For a 0 or 1 message the
      // contact id is the other party, e.g. a message from you to "bob" gives "bob". For other
      // types it is the talk id. addUserToRecentGroup gets the DB so the entry can be stored.
      if(message.getType() != 0 && message.getType() != 1) {
         BigAntAppManager.getInstance().getControler().getDB().storeGroupDisMsg(message);
      } else {
         BigAntAppManager.getInstance().getControler().getDB().storeMessage(message);
      }

      BTRecentContact contact = new BTRecentContact();
      if(message.getType() != 0 && message.getType() != 1) {
         contact.setContactID(message.getTalkID());
         contact.setContactType(message.getType());
      } else {
         // for one-to-one messages the contact is the other party
         if(message.getFromLoginName().equalsIgnoreCase(BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName())) {
            contact.setContactID(message.getToLoginName());
         } else {
            contact.setContactID(message.getFromLoginName());
         }

         contact.setContactType(message.getType());
      }

      contact.setName(message.getReceiverNames());
      contact.setContactReceivers(message.getReceivers(false));
      BigAntAppManager.getInstance().getControler().getItemManager().addUserToRecentGroup(contact, BigAntAppManager.getInstance().getControler().getDB());
   }

   public void upDateFileInfo(BTAttachmentInfo attachment) {
      BigAntAppManager.getInstance().getControler().getDB().updateFileInfo(attachment);
   }

   public void updateMessage(BTMessage message) {
      // Passes through to the message manager with its flags fixed at true, false, true.
      BigAntAppManager.getInstance().getControler().getMessageManager().updateMessage(message, true, false, true);
   }

   public void updateSelfNote(String note) {
      // Changes the note only in memory: no CHI command is sent and the DB is not updated, unlike
      // modifyNote.
      BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().setNote(note);
      String loginName = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo().getLoginName();
      BigAntAppManager.getInstance().getControler().getItemManager().getUserByLoginName(loginName).setNote(note);
   }

   public void updateViewInfo() {
      BigAntAppManager.getInstance().getControler().getViews();
   }
}
