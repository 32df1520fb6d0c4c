/*
 * Keeps the app's local data in one SQLite database file per login name. The tables hold
 * one-to-one message history, discussion messages, unread markers, recent contacts, users, groups,
 * folders, documents, notices, attachments and login info. Most public methods start with checkDB,
 * which opens the database lazily through init. Reads run a query, walk the Cursor into data
 * objects and close the cursor in finally. Writes use ContentValues with insert, replace, update
 * or delete, and the two batch stores run prebuilt SQL inside one transaction. Errors are printed
 * and swallowed, so callers get an empty list, null, 0 or -1 instead of an exception.
 */
package com.seldara.bigant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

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
import com.seldara.bigant.data.BTUserItemInformation;
import com.seldara.bigant.utilites.CnToSpell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only init, close, setDBName, storeGroupInfo and upDateGroupinfo are synchronized on this object.
 * Every other method uses mDB without taking that lock.
 */
public class BTDBHelper{
    /**
     * Context handed to SQLiteHelper each time init opens the database. It is kept for the whole
     * life of this helper.
     */
    Context mContext = null;
    /**
     * Created by init for the current mDBName and closed by close. The next init after a close
     * makes a new one.
     */
    SQLiteHelper mSQLHelper = null;
    /**
     * Writable database taken from mSQLHelper. Every query and write in this class goes through
     * it, and it is only meant to be used while mInitialized is true.
     */
    SQLiteDatabase mDB = null;
    /**
     * Set to true only after init has obtained a writable database, and back to false at the start
     * of close. checkDB reads it to decide whether to open the database first.
     */
    boolean mInitialized = false;
    /**
     * File name init opens. setDBName builds it from the login name and close sets it to null.
     */
    String mDBName = "";

    /**
     * Only stores the context. No database is opened until setDBName, init or the first checkDB
     * call.
     */
    public BTDBHelper(Context context) {
        mContext = context;
    }

    // 双写引号，防止值跳出引号包围的字面量
    private static String escape(Object value) {
        // String.valueOf turns a null field into the four letters null instead of failing. Each
        // double quote is doubled, so the value a"b is written as a""b and the surrounding quotes
        // read it back as a"b.
        return String.valueOf(value).replace("\"", "\"\"");
    }

    /**
     * Builds one INSERT for tb_Groups. Nine values are written inline as quoted, escaped text, and
     * two ? placeholders are left for ChildGroups and ChildUsers, which storeGroups binds as UTF-8
     * byte arrays. ViewOrder is not among the columns, so rows written this way get no ViewOrder
     * value from the group object, while storeGroupInfo writes it.
     */
    private String createGroupSql(BTGroupInfo groupInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append("tb_Groups");
        builder.append(" (");
        builder.append("\"").append("GroupID").append("\"");
        builder.append(",");
        builder.append("\"").append("GroupName").append("\"");
        builder.append(",");
        builder.append("\"").append("ParentID").append("\"");
        builder.append(",");
        builder.append("\"").append("MemberType").append("\"");
        builder.append(",");
        builder.append("\"").append("ParentType").append("\"");
        builder.append(",");
        builder.append("\"").append("ViewType").append("\"");
        builder.append(",");
        builder.append("\"").append("ViewCount").append("\"");
        builder.append(",");
        builder.append("\"").append("ItemIndex").append("\"");
        builder.append(",");
        builder.append("\"").append("SyncID").append("\"");
        builder.append(",");
        builder.append("\"").append("ChildGroups").append("\"");
        builder.append(",");
        builder.append("\"").append("ChildUsers").append("\"");
        builder.append(")");
        builder.append(" values (");
        // getmGroupID(false) is the same form of the ID that storeGroupInfo and upDateGroupinfo
        // use for the GroupID key, so rows written by any of these paths match on it.
        builder.append("\"").append(escape(groupInfo.getmGroupID(false))).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getmGroupName())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getmParentID())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getMemberType())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getmParentType())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getmViewType())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getmViewCount())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getItemIndex())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(groupInfo.getSyncID())).append("\"");
        builder.append(",");
        // The two placeholders must stay in this order, child groups then child users, to match
        // the args array built in storeGroups.
        builder.append("?");
        builder.append(",");
        builder.append("?");
        builder.append(");");

        return builder.toString();
    }

    /**
     * Builds a complete INSERT for tb_User with all seventeen values inlined as quoted text
     * through escape, so storeUsers can run it with execSQL and no bound arguments. Unlike
     * storeUser, it does not fill NameSP or NameAllSP from the name when they are empty; they are
     * written as they stand.
     */
    private String createUserSql(BTUserItem userItem) {

        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append("tb_User");
        builder.append(" (");
        builder.append("\"").append("LoginName").append("\"");
        builder.append(",");
        builder.append("\"").append("UserID").append("\"");
        builder.append(",");
        builder.append("\"").append("Name").append("\"");
        builder.append(",");
        builder.append("\"").append("NameSP").append("\"");
        builder.append(",");
        builder.append("\"").append("NameAllSP").append("\"");
        builder.append(",");
        builder.append("\"").append("Note").append("\"");
        builder.append(",");
        builder.append("\"").append("JobTitle").append("\"");
        builder.append(",");
        builder.append("\"").append("DeptInfo").append("\"");
        builder.append(",");
        builder.append("\"").append("OPhone").append("\"");
        builder.append(",");
        builder.append("\"").append("Email").append("\"");
        builder.append(",");
        builder.append("\"").append("Mobile").append("\"");
        builder.append(",");
        builder.append("\"").append("GroupID").append("\"");
        builder.append(",");
        builder.append("\"").append("ItemIndex").append("\"");
        builder.append(",");
        builder.append("\"").append("UserData1").append("\"");
        builder.append(",");
        builder.append("\"").append("UserData2").append("\"");
        builder.append(",");
        builder.append("\"").append("Pic").append("\"");
        builder.append(",");
        builder.append("\"").append("QQ").append("\"");
        builder.append(")");
        builder.append(" values (");
        builder.append("\"").append(escape(userItem.getLoginName())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(userItem.getID())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(userItem.getName())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(userItem.getNameSP())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(userItem.getNameAllSP())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(userItem.getNote())).append("\"");
        builder.append(",");
        // The information object is used without a null check, so every user passed here needs
        // one. A null makes this throw NullPointerException, which leaves storeUsers before any
        // row is written, because its build loop is outside any try.
        BTUserItemInformation info = userItem.getInformation();
        builder.append("\"").append(escape(info.getJobTitel())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getDeptInfo())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getOPhone())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getEmail())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getMobile())).append("\"");
        builder.append(",");
        // GroupID and ItemIndex sit between the information fields in the column list, so the
        // order of these appends must match the column names built above one for one.
        builder.append("\"").append(escape(userItem.getGroupID())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(userItem.getItemIndex())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getUserData1())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getUserData2())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getPIC())).append("\"");
        builder.append(",");
        builder.append("\"").append(escape(info.getQQ())).append("\"");
        builder.append(");");

        return builder.toString();
    
    }
	/**
	 * Gate at the start of nearly every public method. The first call after construction or close
	 * tries init and returns whether it worked; later calls return true at once. A failed init
	 * leaves mInitialized false, so the next call tries again.
	 */
	public boolean checkDB(){
        if(!mInitialized){
        	init();
        	return isValid();
        }
        return true;
    }
  
	//清除所有数据库信息
    public void clear(){
        // Empties ten tables: a null whereClause deletes every row. tb_GroupDis and tb_login_info
        // are not touched. All deletes share one try, so if one throws, the tables after it in
        // this order keep their rows.
        if(!this.checkDB()) {
            return;
        }
        try{
        	mDB.delete("tb_MessageHisitory", null, null);
        	mDB.delete("tb_RecentContact", null, null);
        	mDB.delete("tb_UnreadedMessage", null, null);
        	mDB.delete("tb_User", null, null);
        	mDB.delete("tb_Talk_Msg", null, null);
        	mDB.delete("tb_receive_file", null, null);
        	mDB.delete("tb_Groups", null, null);
        	mDB.delete("tb_folders", null, null);
        	mDB.delete("tb_documents", null, null);
        	mDB.delete("tb_notices", null, null);
        }
        catch(Exception e){
        	 e.printStackTrace();
        }
    }
    /**
     * Removes every discussion-group record but keeps the groups' messages in tb_Talk_Msg.
     * clearGroupDisMsg removes those, one talk ID at a time.
     */
    public void clearGroupDis(){
        if(!this.checkDB()) {
            return;
        }
        try{
        	mDB.delete("tb_GroupDis", null, null);
        }
        catch(Exception e){
        	 e.printStackTrace();
        }
    }
    /**
     * Deletes only the stored messages of one talk. The ID is a bound argument, so it is matched
     * literally whatever characters it holds.
     */
    public void clearGroupDisMsg(String mTalkID){
        if(!this.checkDB()) {
            return;
        }
        try{
        	mDB.delete("tb_Talk_Msg", "Col_TalkID=?", new String[]{mTalkID});
        }
        catch(Exception e){
        	 e.printStackTrace();
        }
    	
    }
    /**
     * Removes the conversation between the pair in both directions. The four bound arguments are
     * from/to, then to/from, so messages A sent to B and messages B sent to A both match. The
     * effect is the same as delMessage with a pair.
     */
    public void clearHistoryMsg(BTMessagePair pair){
        if(!this.checkDB()) {
            return;
        }
        try{			
        	mDB.delete("tb_MessageHisitory", "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))", 
                  
                    new String[]{pair.mFrom,pair.mTo,
                    pair.mTo, pair.mFrom});		
        	
        }
        catch(Exception e){
        	 e.printStackTrace();
        }
    }
    /**
     * Works in two phases. It first walks the notice IDs and deletes the attachment rows whose
     * MsgGUID equals each ID, then deletes every notice. The order matters: the notice rows are
     * where those IDs come from, and deleting them first would leave the attachments behind.
     */
    public void clearNotices(){
        if(!this.checkDB()) {
            return;
        }
        Cursor mCursor = null;
        try{
        	//获取所有通知的ID
        	String[] atr ={"mNoticeID"};
        	mCursor = mDB.query("tb_notices", atr,
					null, null, null, null, "ID ASC");
        	boolean bRet = mCursor.moveToFirst();
        	while(bRet){
        		//根据notice ID删除通知附件
        		String msgID = mCursor.getString(mCursor.getColumnIndex("mNoticeID"));
        		// Notice attachments are keyed in tb_receive_file by the notice ID placed in
        		// MsgGUID, the same column message attachments use for their message GUID.
        		mDB.delete("tb_receive_file", "MsgGUID=?", new String[]{msgID});
				bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception e){
        	 e.printStackTrace();
        }finally {
            if (mCursor != null) {
                try {
                	mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Runs in its own try, so the notices are still removed even if the attachment pass failed
        // partway.
        try{
			//删完附件信息后删去新闻信息
        	mDB.delete("tb_notices", null, null);
        }
        catch(Exception e){
        	 e.printStackTrace();
        }
    }
    /**
     * Removes all users and then all groups. Each call runs its own checkDB. Folders, documents
     * and messages stay.
     */
    public void clearOrg()
    {
    	delUsers();
    	delGroupInfos();	
    }
    /**
     * Clears mInitialized before closing anything, so even if a close throws, the next checkDB
     * opens a new helper rather than reusing this one. mDBName becomes null, so setDBName has to
     * run again to choose a file before the helper is used.
     */
    public synchronized void close(){
        if(mInitialized){
        	try{
        		mInitialized = false;
            	mSQLHelper.close();
        		mDB.close();
        		mDBName = null;
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        	}
            
        }       
    }
    /**
     * Deletes every attachment row carrying this attachment GUID; zero matching rows is not an
     * error.
     */
    public void delFileInfo(BTAttachmentInfo fileInfo){
        if(!this.checkDB()){
            return;
        }
        try{
        	mDB.delete("tb_receive_file", "AttachGUID =?", new String[]{fileInfo.getID()});
        	
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    
    /**
     * In SQLiteDatabase.delete an empty where string, like null, adds no WHERE clause, so every
     * attachment row goes.
     */
    public void delFiles(){
        if(!this.checkDB()){
            return;
        }
        try{
        	mDB.delete("tb_receive_file", "", null);
        	
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Removes one group row. Its users in tb_User and any group rows that list it in ChildGroups
     * are left as they are.
     */
    public void delGroupInfoByID(String GroupID){
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_Groups", "GroupID=?", new String[]{GroupID});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Empty where string, so all groups are deleted. clearOrg calls this after delUsers.
     */
    public void delGroupInfos(){
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_Groups", "", null);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Same both-direction match as clearHistoryMsg, with lowercase "and" in the clause, which SQL
     * treats the same.
     */
    public void delMessage(BTMessagePair pair){
        if(!this.checkDB()){
            return;
        }
        try{
        	mDB.delete("tb_MessageHisitory", "((MsgFromLoginName=? and MsgToLoginName=?)  OR (MsgFromLoginName=? and MsgToLoginName=?))", 
                  
                    new String[]{pair.mFrom,pair.mTo,
                    pair.mTo, pair.mFrom});
        
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
	/**
	 * Same deletion as the pair overload, with talkID and own as the two ends. Argument order does
	 * not matter because both directions are matched.
	 */
	public void delMessage(String talkID,String own){
        if(!this.checkDB()) {
            return;
        }
        try{
        	mDB.delete("tb_MessageHisitory", "((MsgFromLoginName=? and MsgToLoginName=?)  OR (MsgFromLoginName=? and MsgToLoginName=?))", 
                  
                    new String[]{talkID,own, 
                    own, talkID});		
        	
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
	}
    /**
     * Only touches tb_MessageHisitory. An unread marker or attachment rows for the same GUID stay
     * until delUnreadMessage or delFileInfo remove them.
     */
    public void delMessageByGuid(String guid) {
        if(!this.checkDB()){
            return;
        }
        try{
        	mDB.delete("tb_MessageHisitory", "MsgGUID=?", new String[]{guid});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Also the first step of storeRecentContacts, which always rewrites the whole contact list.
     */
    public void delRecentContacts(){
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_RecentContact", "", null);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    public void delRecentContacts(BTRecentContact mSC) {
        // A null contact returns before checkDB, so this call never opens the database.
        if(mSC == null) {
            return;
        }
        if(!this.checkDB()){
            return;
        }
        try{
        	mDB.delete("tb_RecentContact", "ContactID =?", new String[]{mSC.getContactID()});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * The argument is the message GUID that storeUnreadMessage wrote into MsgID.
     */
    public void delUnreadMessage(String gUID) { 
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_UnreadedMessage", "MsgID=?", new String[]{gUID});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Deletes by login name, the same key getUserItemByLoginName and updateUser use.
     */
    public void delUserItemByLoginName(String LoginName){
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_User", "LoginName=?", new String[]{LoginName});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Empty where string, so every user row is deleted. clearOrg calls this before delGroupInfos.
     */
    public void delUsers(){
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_User", "", null);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Deletes only group rows whose MemberType equals 4. The value is passed as the string made
     * from 4, and every other group row is kept.
     */
    public void delViews(){
        if(!this.checkDB()){
            return;
        }
        
        try{
        	mDB.delete("tb_Groups", "MemberType=?", new String[]{String.valueOf(4)});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    	
    }
    
    /**
     * Keyed by GID, the same column storeGroupDisInfo writes and updateGroupDisInfo matches.
     */
    public void deleteGroupDis(BTGroupDisInfo groupDisInfo) {

	      if(!this.checkDB()){
	            return;
	        }
	      
	        try{
	        	mDB.delete("tb_GroupDis", "GID=?", new String[]{groupDisInfo.getID()});
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	}
	/**
	 * Reads every group row, in whatever order the database returns them, into BTGroupInfo
	 * objects. The two blob columns are decoded as UTF-8 and handed to setters that take the
	 * joined ID lists. If reading fails midway, the loop stops and the groups read so far are
	 * still returned.
	 */
	public List getAllGroups(){
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	
        	String[] atr ={"GroupID","GroupName",
            		"ParentID","ParentType","MemberType",
            		"ViewType","ItemIndex"
            ,"ViewCount","ViewOrder","ChildGroups"
            ,"SyncID","ChildUsers"};
        	mCursor = mDB.query("tb_Groups", atr,
					null, null, null, null, null);
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	// mCount>0 is a second guard next to moveToFirst. For an empty cursor both are false
        	// and the loop does not start.
        	while(mCount>0&&bRet){
        		// This local BTGroupInfo hides the mDB field inside the loop. The loop body only
        		// reads from mCursor, so no database call sees the shadowing name.
        		BTGroupInfo mDB = new BTGroupInfo();
                mDB.setmGroupID(mCursor.getString(mCursor.getColumnIndex("GroupID")));
                mDB.setmGroupName(mCursor.getString(mCursor.getColumnIndex("GroupName")));
                mDB.setmParentID(mCursor.getString(mCursor.getColumnIndex("ParentID")));
                mDB.setmParentType(mCursor.getInt(mCursor.getColumnIndex("ParentType")));
                mDB.setMemberType(mCursor.getInt(mCursor.getColumnIndex("MemberType")));
                mDB.setmViewType(mCursor.getInt(mCursor.getColumnIndex("ViewType")));
                mDB.setmViewCount(mCursor.getInt(mCursor.getColumnIndex("ViewCount")));
                mDB.setmViewOrder(mCursor.getInt(mCursor.getColumnIndex("ViewOrder")));
                mDB.setItemIndex(mCursor.getInt(mCursor.getColumnIndex("ItemIndex")));
                mDB.setSyncID(mCursor.getString(mCursor.getColumnIndex("SyncID")));
                // getBlob gives null for a NULL column, and new String on null throws. That ends
                // the read at that row, and earlier rows are kept.
                mDB.setGroupIDsByString(new String(mCursor.getBlob(mCursor.getColumnIndex("ChildGroups")),"UTF-8"));
                mDB.setUserIDsByString(new String(mCursor.getBlob(mCursor.getColumnIndex("ChildUsers")),"UTF-8"));
        		mList.add(mDB);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	/**
	 * Runs one query per message in mList and collects all matching attachment rows into one
	 * LinkedList, in message order. Rows with FileType 1024 are neither returned nor mapped. When
	 * a map is passed, it is filled with attachment ID to the owning BTMessage, so a caller can
	 * get from an attachment back to its message.
	 */
	public List getAttachments(List mList,Map mMsgID2AttachID) 
	{
		
        Cursor mCursor = null;
        List mRet = new LinkedList();
        // checkDB runs after mRet exists, so an unavailable database gives an empty list, not
        // null.
        if(!this.checkDB()){
            return mRet;
        }
        
	    try{
		    for (Iterator messageItor = mList.iterator(); messageItor.hasNext();){
		        BTMessage msg = (BTMessage)messageItor.next();
		        // Closes the previous message's cursor before the next query. The finally block
		        // only has to close the last one.
		        if (mCursor != null) {
		            mCursor.close();
		            mCursor = null;
		        }
		        mCursor = mDB.query("tb_receive_file", new String[]{"MsgGUID",
		        		"MsgType","FileName",
		        		"FileSize","FSHost","Type",
		        		"FileType","AttachGUID",
		        		"FileInfos","FileStatus","Path"},
		        		"MsgGUID=?", 
		                new String[]{msg.getGUID()}, null, null, null);
		        boolean bRet = mCursor.moveToFirst();
		        while (bRet) {
		        	BTAttachmentInfo mFile = new BTAttachmentInfo(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
		        	mFile.setMsgType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
		        	mFile.setName(mCursor.getString(mCursor.getColumnIndex("FileName")));
		        	mFile.setSize(mCursor.getInt(mCursor.getColumnIndex("FileSize")));
		        	mFile.setFSHost(mCursor.getString(mCursor.getColumnIndex("FSHost")));
		        	mFile.setType(mCursor.getInt(mCursor.getColumnIndex("Type")));
		        	mFile.setID(mCursor.getString(mCursor.getColumnIndex("AttachGUID")));
		        	mFile.setFileType(mCursor.getInt(mCursor.getColumnIndex("FileType")));
		        	mFile.setFileInfos(new String( mCursor.getBlob(mCursor.getColumnIndex("FileInfos")),"UTF-8"));
		        	mFile.setPath(mCursor.getString(mCursor.getColumnIndex("Path")));
		        	mFile.setStatus(mCursor.getInt(mCursor.getColumnIndex("FileStatus")));
		        	if(mFile.getFileType()==1024){ //新闻附件不显示
		        		
		        	}else{
			        	// Only attachments that pass the FileType check reach the result list and
			        	// the map, so both always hold the same set of attachments.
			        	mRet.add(mFile);
			            if (mMsgID2AttachID!=null) {
			                // If two messages report the same attachment ID, the later message
			                // replaces the earlier one in the map.
			                mMsgID2AttachID.put(mFile.getID(), msg);
			            }
		        	}
		        	bRet = mCursor.moveToNext();
		        }
		    }
		    
	        
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    }
	    finally {
            if (mCursor != null) {
                try {
                     mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
      return mRet;  
    }
	/**
	 * Returns only the ObjID strings of documents whose ParentID equals groupID, in table order.
	 * An unknown parent gives an empty list.
	 */
	public List getDocIDsByParentID(String groupID){
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	
        	String[] atr ={"ObjID","ParentID"};
        	mCursor = mDB.query("tb_documents", atr,
        			"ParentID=?", new String[]{groupID}, null, null,null);
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        	
        		String objID =mCursor.getString(mCursor.getColumnIndex("ObjID"));
        		mList.add(objID);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	
	/**
	 * Reads every document row. All eleven fields come back as strings, as storeDocument wrote
	 * them, with no decoding step.
	 */
	public List getDocList(){
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	String[] atr ={"ObjID","Style","CreatorName",
        			"CreateDate","ModifyDate","FileSize"
        			,"Ver","UserData","FileName","Ace"
        			,"ParentID"};
        	mCursor = mDB.query("tb_documents", atr,
					null, null, null, null,null);
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        		BTDocInfo mDoc = new BTDocInfo();
        		mDoc.setObjID(mCursor.getString(mCursor.getColumnIndex("ObjID")));
        		mDoc.setStyle(mCursor.getString(mCursor.getColumnIndex("Style")));
        		mDoc.setCreatorName(mCursor.getString(mCursor.getColumnIndex("CreatorName")));
        		mDoc.setCreateDate(mCursor.getString(mCursor.getColumnIndex("CreateDate")));
        		mDoc.setModifyDate(mCursor.getString(mCursor.getColumnIndex("ModifyDate")));
        		mDoc.setFileSize(mCursor.getString(mCursor.getColumnIndex("FileSize")));
        		mDoc.setVer(mCursor.getString(mCursor.getColumnIndex("Ver")));
        		mDoc.setUserData(mCursor.getString(mCursor.getColumnIndex("UserData")));
        		mDoc.setFileName(mCursor.getString(mCursor.getColumnIndex("FileName")));
        		mDoc.setAce(mCursor.getString(mCursor.getColumnIndex("Ace")));
        		mDoc.setParentID(mCursor.getString(mCursor.getColumnIndex("ParentID")));
	         
        		mList.add(mDoc);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	/**
	 * Returns an attachment only when exactly one row has this AttachGUID. No match or several
	 * matches give null, and so do an unavailable database and a read error thrown before the
	 * object is built.
	 */
	public BTAttachmentInfo getFileByAttachID(String attachID){
        if(!this.checkDB()){
            return null;
        }
        Cursor mCursor = null;
        BTAttachmentInfo mFile = null;
        try{
        	mCursor = mDB.query("tb_receive_file", new String[]{"MsgGUID",
        			"MsgType","FileName",
        			"FileSize","FSHost","Type",
        			"FileType","AttachGUID",
        			"FileInfos","FileStatus","Path"},
        			"AttachGUID=?", new String[]{attachID}, null, null,null);
	        int mCount = mCursor.getCount();
	        boolean bRet = mCursor.moveToFirst();
	        // If an exception is thrown after mFile is created, the catch does not reset it, so
	        // the partly filled object is returned.
	        if(mCount==1&&bRet){
	        	mFile = new BTAttachmentInfo(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        	mFile.setMsgType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
	        	mFile.setName(mCursor.getString(mCursor.getColumnIndex("FileName")));
	        	mFile.setSize(mCursor.getInt(mCursor.getColumnIndex("FileSize")));
	        	mFile.setFSHost(mCursor.getString(mCursor.getColumnIndex("FSHost")));
	        	mFile.setType(mCursor.getInt(mCursor.getColumnIndex("Type")));
	        	mFile.setID(mCursor.getString(mCursor.getColumnIndex("AttachGUID")));
	        	mFile.setFileType(mCursor.getInt(mCursor.getColumnIndex("FileType")));
	        	mFile.setFileInfos(new String( mCursor.getBlob(mCursor.getColumnIndex("FileInfos")),"UTF-8"));
	        	mFile.setPath(mCursor.getString(mCursor.getColumnIndex("Path")));
	        	mFile.setStatus(mCursor.getInt(mCursor.getColumnIndex("FileStatus")));
	        }
            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mFile;
    }
	/**
	 * Unlike getAttachments, this keeps FileType 1024 rows. Each object is built from the msgID
	 * argument rather than the row's MsgGUID column; the selection makes the two equal.
	 */
	public ArrayList getFileByMsgID(String msgID)
	{
		 ArrayList mList= new ArrayList();
		 if(!this.checkDB()){
	            return mList;
	        }
	        Cursor mCursor = null;
	        try{
	        	mCursor = mDB.query("tb_receive_file", new String[]{"MsgGUID",
	        			"MsgType","FileName",
	        			"FileSize","FSHost","Type",
	        			"FileType","AttachGUID",
	        			"FileInfos","FileStatus","Path"},
	        			"MsgGUID=?", new String[]{msgID}, null, null,null);
		        int mCount = mCursor.getCount();
		        boolean bRet = mCursor.moveToFirst();
		        while(mCount>0&&bRet) {
		        	BTAttachmentInfo mFile = new BTAttachmentInfo(msgID);
		        	mFile.setMsgType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
		        	mFile.setName(mCursor.getString(mCursor.getColumnIndex("FileName")));
		        	mFile.setSize(mCursor.getInt(mCursor.getColumnIndex("FileSize")));
		        	mFile.setFSHost(mCursor.getString(mCursor.getColumnIndex("FSHost")));
		        	mFile.setType(mCursor.getInt(mCursor.getColumnIndex("Type")));
		        	mFile.setID(mCursor.getString(mCursor.getColumnIndex("AttachGUID")));
		        	mFile.setFileType(mCursor.getInt(mCursor.getColumnIndex("FileType")));
		        	mFile.setFileInfos(new String( mCursor.getBlob(mCursor.getColumnIndex("FileInfos")),"UTF-8"));
		        	mFile.setPath(mCursor.getString(mCursor.getColumnIndex("Path")));
		        	mFile.setStatus(mCursor.getInt(mCursor.getColumnIndex("FileStatus")));
		        	mList.add(mFile);
		        	bRet = mCursor.moveToNext();
		        }
	            
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return mList;
		 
	}
	/**
	 * Same lookup as getDocIDsByParentID, over tb_folders. It returns the ObjID of each child
	 * folder, in table order.
	 */
	public List getFolderIDsByParentId(String groupID){
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	
        	String[] atr ={"ObjID ","ParentID"};
        	mCursor = mDB.query("tb_folders", atr,
        			"ParentID=?", new String[]{groupID}, null, null,null);
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        	
        		String objID =mCursor.getString(mCursor.getColumnIndex("ObjID"));
        		mList.add(objID);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }

/**
 * Reads all folders. ChildFolders and ChildDocs are the UTF-8 blobs that storeFolder and
 * updateFolder write; here they are decoded and handed to the setters that take the joined ID
 * strings.
 */
public List getFolderList(){
    List mList = new ArrayList();
    if(!this.checkDB()){
        return mList;
    }
    Cursor mCursor = null;
    try{
    	String[] atr ={"ObjID ","Type","Style",
    			"Name","Ace","DisplayName"
    			,"RootSize","UsedSize","ClassId"
    			,"CreatorName","CreateDate","ParentID"
    			,"ChildFolders","ChildDocs"};
    	mCursor = mDB.query("tb_folders", atr,
				null, null, null, null,null);
    	int mCount = mCursor.getCount();
    	boolean bRet = mCursor.moveToFirst();
    	while(mCount>0&&bRet){
    		BTFolderInfo mFolder = new BTFolderInfo();
    		mFolder.setObjID(mCursor.getString(mCursor.getColumnIndex("ObjID")));
    		mFolder.setType(mCursor.getString(mCursor.getColumnIndex("Type")));
    		mFolder.setStyle(mCursor.getString(mCursor.getColumnIndex("Style")));
    		mFolder.setName(mCursor.getString(mCursor.getColumnIndex("Name")));
    		mFolder.setAce(mCursor.getString(mCursor.getColumnIndex("Ace")));
    		mFolder.setDisplayName(mCursor.getString(mCursor.getColumnIndex("DisplayName")));
    		mFolder.setRootSize(mCursor.getString(mCursor.getColumnIndex("RootSize")));
    		mFolder.setUsedSize(mCursor.getString(mCursor.getColumnIndex("UsedSize")));
    		mFolder.setClassId(mCursor.getString(mCursor.getColumnIndex("ClassId")));
    		mFolder.setCreatorName(mCursor.getString(mCursor.getColumnIndex("CreatorName")));
    		mFolder.setCreateDate(mCursor.getString(mCursor.getColumnIndex("CreateDate")));
    		mFolder.setParentID(mCursor.getString(mCursor.getColumnIndex("ParentID")));
    		mFolder.setFoldersByString(new String(mCursor.getBlob(mCursor.getColumnIndex("ChildFolders")),"UTF-8"));
    		mFolder.setFilesByString(new String(mCursor.getBlob(mCursor.getColumnIndex("ChildDocs")),"UTF-8"));
    		mList.add(mFolder);
    		bRet = mCursor.moveToNext();
    	}
    }
    catch(Exception ex){
    	ex.printStackTrace();
    }
    finally {
        if (mCursor != null) {
            try {
                mCursor.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    return mList;
}
	/**
	 * Can return three kinds of result. It gives an empty BTGroupInfo when the database cannot
	 * open, and null when the ID matches no row or more than one. When exactly one row matches, it
	 * gives a filled object.
	 */
	public BTGroupInfo getGroupByGroupID(String groupID){
		BTGroupInfo groupInfo = new BTGroupInfo();
        if(!this.checkDB()){
            return groupInfo;
        }
        Cursor mCursor=null;
        try{
        	
        	String[] atr ={"GroupID","GroupName",
            		"ParentID","ParentType","MemberType",
            		"ViewType","ItemIndex"
            ,"SyncID","ViewCount","ViewOrder","ChildGroups"
            ,"ChildUsers"};
        	mCursor = mDB.query("tb_Groups", atr,
        			  "GroupID=?", new String[]{groupID}, null, null, null);
        	int count = mCursor.getCount();
        	// A duplicate GroupID gives count 2 and therefore null. This is one way the replace in
        	// storeGroupInfo and the plain insert in storeGroups can lead to different lookup
        	// results.
        	if (count == 1) {
        		if (mCursor.moveToFirst()) {
                    groupInfo.setmGroupID(mCursor.getString(mCursor.getColumnIndex("GroupID")));
                    groupInfo.setmGroupName(mCursor.getString(mCursor.getColumnIndex("GroupName")));
                    groupInfo.setmParentID(mCursor.getString(mCursor.getColumnIndex("ParentID")));
                    groupInfo.setmParentType(mCursor.getInt(mCursor.getColumnIndex("ParentType")));
                    groupInfo.setMemberType(mCursor.getInt(mCursor.getColumnIndex("MemberType")));
                    groupInfo.setmViewType(mCursor.getInt(mCursor.getColumnIndex("ViewType")));
                    groupInfo.setmViewCount(mCursor.getInt(mCursor.getColumnIndex("ViewCount")));
                    groupInfo.setmViewOrder(mCursor.getInt(mCursor.getColumnIndex("ViewOrder")));
                    groupInfo.setSyncID(mCursor.getString(mCursor.getColumnIndex("SyncID")));
                    groupInfo.setItemIndex(mCursor.getInt(mCursor.getColumnIndex("ItemIndex")));
                    groupInfo.setGroupIDsByString(new String(mCursor.getBlob(mCursor.getColumnIndex("ChildGroups")),"UTF-8"));
                    groupInfo.setUserIDsByString(new String(mCursor.getBlob(mCursor.getColumnIndex("ChildUsers")),"UTF-8"));
                }
        		
        		
        	} else {
        		groupInfo = null;
            }
            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return groupInfo;
    }
	/**
	 * Returns null, not an empty list, when the database cannot open. Otherwise it returns every
	 * discussion group, or those read before an error.
	 */
	public List getGroupDisList(){
		List groupList = null;
		Cursor mCursor = null;
		if(!this.checkDB()){
            return null;
        }
		groupList = new ArrayList();
		try {
			String[] atr ={"GID","Name",
           		"OwnerID","DomainName"}; 
			mCursor=mDB.query("tb_GroupDis", atr, null, null, null, null, null);
			int count=mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(count>0&&bRet){
        		BTGroupDisInfo disInfo = new BTGroupDisInfo();
        		disInfo.setID(mCursor.getString(mCursor.getColumnIndex("GID")));
        		disInfo.setName(mCursor.getString(mCursor.getColumnIndex("Name")));
        		disInfo.setOwnerID(mCursor.getString(mCursor.getColumnIndex("OwnerID")));
        		disInfo.setDomainName(mCursor.getString(mCursor.getColumnIndex("DomainName")));
        		groupList.add(disInfo);
        		bRet=mCursor.moveToNext();
        	}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (mCursor != null){
				try {
					mCursor.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return groupList;
	}
	/**
	 * Reads every message of one talk in table order. Each row is mapped to a BTMessage the same
	 * way as in the paged overload, getGroupMessageByGuid, getLastestGroupDisMessage and
	 * searchGroupDisMessage.
	 */
	public List getGroupDisMessage(String mTalkID){
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	mCursor = mDB.query("tb_Talk_Msg", new String[]{
        			"Col_ID","Col_Sender",
        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
        			"Col_TalkID","Col_Receivers",
        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
        			"MsgBody","MsgContentType","Col_Content"},
        			"Col_TalkID=?", 
        			new String[]{mTalkID}, null, null, null);
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        		BTMessage mMSG = new BTMessage();
        		// The GUID is set twice, first from Col_ID and then from MsgGUID, and the second
        		// call wins. storeGroupDisMsg writes the same GUID into both columns, so for rows
        		// it created the two agree.
        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("Col_ID")));
        		mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("Col_Flag")));
        		mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("Col_MsgStatus")));
        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
        		mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("Col_SenderName")));
        		mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("Col_Sender")));
        		mMSG.setReceivers(mCursor.getString(mCursor.getColumnIndex("Col_Receivers")));
        		mMSG.setTalkID(mCursor.getString(mCursor.getColumnIndex("Col_TalkID")));
        		mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("Col_MsgType")));
        		mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("Col_AttachmentCount")));
        		mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("Col_SendDate")));
        		mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
        		mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
        		// Body and content are stored as UTF-8 bytes by storeGroupDisMsg and decoded back
        		// with the same charset here.
        		mMSG.setContent(new String (mCursor.getBlob(mCursor.getColumnIndex("Col_Content")),"UTF-8"));
        		mList.add(mMSG);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	 /**
	  * Returns at most count messages, starting at zero-based position index. With 25 rows, index
	  * 10 and count 20, count stays 20 and the loop would stop at position 30, but moveToNext
	  * fails after row 24, so 15 messages come back. With 5 rows, index 0 and count 20, count is
	  * cut to 5 and rows 0 to 4 are returned.
	  */
	 public List getGroupDisMessage(String mTalkID, int index, int count) {
	        List mList = new ArrayList();
		 	if(!this.checkDB()){
	            return mList;
	        }
	        Cursor mCursor = null;
	        try{
	            mCursor = mDB.query("tb_Talk_Msg", new String[]{
	            		"Col_ID","Col_Sender",
	        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
	        			"Col_TalkID","Col_Receivers",
	        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
	        			"MsgBody","MsgContentType","Col_Content"},
	        			"Col_TalkID=?", 
	                    new String[]{mTalkID}, null, null, null);
	            int realCount = mCursor.getCount();
	            // An index equal to the row count passes this test, but moveToPosition then fails
	            // and the list stays empty. Returning from inside the try still runs the finally
	            // that closes the cursor.
	            if(realCount < index) {
	                return mList;
	            }
	            // count is clamped to the total, not to the rows left after index. When fewer than
	            // count rows remain, the loop really ends when moveToNext returns false at the
	            // last row.
	            if (realCount < count) {
	                count = realCount;
	            }
	            
	            boolean moveToRet = mCursor.moveToPosition(index);
	            // When enough rows remain, getPosition() != index + count stops the loop after
	            // exactly count rows.
	            while(realCount > 0 && moveToRet && mCursor.getPosition() != index + count){
	                BTMessage mMSG = new BTMessage();
	                mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("Col_ID")));
	        		mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("Col_Flag")));
	        		mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("Col_MsgStatus")));
	        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        		mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("Col_SenderName")));
	        		mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("Col_Sender")));
	        		mMSG.setReceivers(mCursor.getString(mCursor.getColumnIndex("Col_Receivers")));
	        		mMSG.setTalkID(mCursor.getString(mCursor.getColumnIndex("Col_TalkID")));
	        		mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("Col_MsgType")));
	        		mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("Col_AttachmentCount")));
	        		mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("Col_SendDate")));
	        		mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        		mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
	        		mMSG.setContent(new String (mCursor.getBlob(mCursor.getColumnIndex("Col_Content")),"UTF-8"));
	                mList.add(mMSG);
	                moveToRet = mCursor.moveToNext();
	            }
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return mList;
	 }
	 /**
	  * Looks up by MsgGUID, not Col_ID, and takes the first matching row if there are several.
	  * Returns null when none match. getUnreadMessages uses it as the fallback for GUIDs not found
	  * in the one-to-one history.
	  */
	 public BTMessage getGroupMessageByGuid(String groupMsgID){
		 	if(!this.checkDB()){
	            return null;
	        }
	        Cursor mCursor = null;
	        BTMessage mMSG = null;
	        try{
	        	mCursor = mDB.query("tb_Talk_Msg", new String[]{
	        			"Col_ID","Col_Sender",
	        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
	        			"Col_TalkID","Col_Receivers",
	        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
	        			"MsgBody","MsgContentType","Col_Content"},
	        			"MsgGUID=?", 
	                    new String[]{groupMsgID}, null, null, null);
		        if (mCursor.moveToFirst()) {
	                mMSG = new BTMessage();
	                mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("Col_ID")));
	        		mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("Col_Flag")));
	        		mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("Col_MsgStatus")));
	        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        		mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("Col_SenderName")));
	        		mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("Col_Sender")));
	        		mMSG.setReceivers(mCursor.getString(mCursor.getColumnIndex("Col_Receivers")));
	        		mMSG.setTalkID(mCursor.getString(mCursor.getColumnIndex("Col_TalkID")));
	        		mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("Col_MsgType")));
	        		mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("Col_AttachmentCount")));
	        		mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("Col_SendDate")));
	        		mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        		mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
	        		mMSG.setContent(new String (mCursor.getBlob(mCursor.getColumnIndex("Col_Content")),"UTF-8"));
		        }

	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return mMSG;
	 }
	 /**
	  * Counts by running the full query and reading getCount. The return inside the try still runs
	  * the finally that closes the cursor. The paged getGroupDisMessage uses the same selection,
	  * so this total fits its index and count.
	  */
	 public int getGroupMsgCount (String mTalkID){
	        if(!this.checkDB()){
	            return 0;
	        }
	        Cursor mCursor = null;
	        try{
	        	 mCursor = mDB.query("tb_Talk_Msg", new String[]{
		        			"Col_ID","Col_Sender",
		        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
		        			"Col_TalkID","Col_Receivers",
		        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
		        			"MsgBody","MsgContentType","Col_Content"},
		        			"Col_TalkID=?", 
		                    new String[]{mTalkID}, null, null, null);
	        	int count = mCursor.getCount();
		        return count;
	        }	
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
			return 0;
	 }
	/**
	 * Calls getGroupByGroupID once per ID, each as its own query. A value can be null for an ID
	 * not found, or an empty BTGroupInfo when the database cannot open. A repeated ID just
	 * overwrites its own entry, and a non-String element fails the cast with the exception
	 * reaching the caller.
	 */
	@SuppressWarnings("unchecked")
	public Map getGroupsByGroupIDs(List groupIDs){
		
		Map groups = new HashMap(10);
		Iterator itor = groupIDs.iterator();
		while(itor.hasNext()){
			String groupID = (String)itor.next();
			BTGroupInfo groupInfo = getGroupByGroupID(groupID);
			groups.put(groupID, groupInfo);
		}
		return groups;
	}
	
	/**
	 * With a session ID, returns that talk's messages whose Col_AttachmentCount is above zero.
	 * With null, returns such messages from every talk.
	 */
	public List getHasAttachGroupMsg(String sessionID) 
	{
        List mList = new ArrayList();
		if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	if (sessionID != null){
            // Builds (Col_AttachmentCount>0)AND (Col_TalkID=?). SQLite accepts the keyword
            // directly after the closing parenthesis, with no space.
            StringBuilder mSelelcttion = new StringBuilder("(");
            mSelelcttion.append("Col_AttachmentCount>0").append(")")
            .append("AND").append(" (").append("Col_TalkID=?").append(")");
            mCursor = mDB.query("tb_Talk_Msg", new String[]{
            		"Col_ID","Col_Sender",
          			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
          			"Col_TalkID","Col_Receivers",
          			"Col_MsgType","Col_MsgStatus","Col_SenderName",
          			"MsgBody","MsgContentType","Col_Content"},
        			mSelelcttion.toString(),
        			new String[] {sessionID}, null, null, null);
        	}
        	else{
        		mCursor = mDB.query("tb_Talk_Msg", new String[]{
                		"Col_ID","Col_Sender",
              			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
              			"Col_TalkID","Col_Receivers",
              			"Col_MsgType","Col_MsgStatus","Col_SenderName",
              			"MsgBody","MsgContentType","Col_Content"},
        		                "(Col_AttachmentCount>0)"
        		                , null, null, null, null);
        	}
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet) {
        		BTMessage mMSG = new BTMessage();

				mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("Col_ID")));
        		mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("Col_Flag")));
        		mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("Col_MsgStatus")));
        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
        		mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("Col_SenderName")));
        		mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("Col_Sender")));
        		mMSG.setReceivers(mCursor.getString(mCursor.getColumnIndex("Col_Receivers")));
        		mMSG.setTalkID(mCursor.getString(mCursor.getColumnIndex("Col_TalkID")));
        		mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("Col_MsgType")));
        		mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("Col_AttachmentCount")));
        		mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("Col_SendDate")));
        		mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
        		mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
        		mMSG.setContent(new String (mCursor.getBlob(mCursor.getColumnIndex("Col_Content")),"UTF-8"));
	        
				        mList.add(mMSG);
		        	bRet = mCursor.moveToNext();
        	}
            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
	}
	/**
	 * From the one-to-one history, returns messages with a positive attachment count. Given a
	 * login name, only messages that name sent (MsgFromLoginName) match, not those it received.
	 * Results are ordered by the ID column.
	 */
	public List getHasAttachMsg(String loginName) 
	{
        List mList = new ArrayList();
		if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	if (loginName != null){
            StringBuilder mSelelcttion = new StringBuilder("(");
            mSelelcttion.append("(MsgAttachmentCount>0)")
            .append(" AND (MsgFromLoginName=?))");
            mCursor = mDB.query("tb_MessageHisitory", new String[]{
            		"MsgGUID","MsgFlag"
        			,"MsgStatus","MsgFrom"
        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
        			,"MsgDate","MsgContentType"
        			,"MsgStoreDate","MsgContent"
	                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
		                mSelelcttion.toString(),
        			new String[] {loginName}, "", "", "ID");
        	}
        	else{
        		mCursor = mDB.query("tb_MessageHisitory", new String[]{
                		"MsgGUID","MsgFlag"
            			,"MsgStatus","MsgFrom"
            			,"MsgFromLoginName","MsgTo","MsgToLoginName"
            			,"MsgDate","MsgContentType"
            			,"MsgStoreDate","MsgContent"
    	                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
        		                "(MsgAttachmentCount>0)"
        		                , null, "", "", "ID");
        	}
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        		BTMessage message = new BTMessage();
	        	message.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        	message.setFlag(mCursor.getInt(mCursor.getColumnIndex("MsgFlag")));
	        	message.setStatus(mCursor.getInt(mCursor.getColumnIndex("MsgStatus")));
	        	message.setFrom(mCursor.getString(mCursor.getColumnIndex("MsgFrom")));
	        	message.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("MsgFromLoginName")));
	        	message.setTo(mCursor.getString(mCursor.getColumnIndex("MsgTo")));
	        	message.setToLoginName(mCursor.getString(mCursor.getColumnIndex("MsgToLoginName")));
	        	message.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        	message.setSubject(mCursor.getString(mCursor.getColumnIndex("MsgSubject")));
	        	message.setType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
	        	message.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("MsgAttachmentCount")));
	        	message.setDate(mCursor.getString(mCursor.getColumnIndex("MsgDate")));
	        	message.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
	        	message.setContent(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgContent")),"UTF-8"));
	        	mList.add(message);
	        	
		        	bRet = mCursor.moveToNext();
        	}
            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
	}
	/**
	 * Takes the last row of the talk's query, which has no ORDER BY. Returns null when the talk
	 * has no stored messages or the database cannot open.
	 */
	public BTMessage getLastestGroupDisMessage(String mTalkID) {
		if(!this.checkDB()){
            return null;
        }
		Cursor mCursor = null;
		BTMessage mMSG = null;
		try {
			mCursor = mDB.query("tb_Talk_Msg", new String[]{
        			"Col_ID","Col_Sender",
        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
        			"Col_TalkID","Col_Receivers",
        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
        			"MsgBody","MsgContentType","Col_Content"},
        			"Col_TalkID=?",
        			new String[] {mTalkID}, null, null, null);
			int mCount = mCursor.getCount();
			boolean moveToRet = mCursor.moveToLast();
			if (mCount > 0 && moveToRet) {
				mMSG = new BTMessage();
                mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("Col_ID")));
        		mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("Col_Flag")));
        		mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("Col_MsgStatus")));
        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
        		mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("Col_SenderName")));
        		mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("Col_Sender")));
        		mMSG.setReceivers(mCursor.getString(mCursor.getColumnIndex("Col_Receivers")));
        		mMSG.setTalkID(mCursor.getString(mCursor.getColumnIndex("Col_TalkID")));
        		mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("Col_MsgType")));
        		mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("Col_AttachmentCount")));
        		mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("Col_SendDate")));
        		mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
        		mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
        		mMSG.setContent(new String (mCursor.getBlob(mCursor.getColumnIndex("Col_Content")),"UTF-8"));

            }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null) {
				try {
					mCursor.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return mMSG;
	}
    /**
     * The query is ordered by ID, so moveToLast gives the row with the highest ID, in either
     * direction between the pair. Returns null when the pair has no history.
     */
    public BTMessage getLastestMessage (BTMessagePair pair){
        if(!this.checkDB()){
            return null;
        }
        BTMessage mMSG = null;
        Cursor mCursor = null;
        try{
            mCursor = mDB.query("tb_MessageHisitory", new String[]{
            		"MsgGUID","MsgFlag"
        			,"MsgStatus","MsgFrom"
        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
        			,"MsgDate","MsgContentType"
        			,"MsgStoreDate","MsgContent"
	                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
		                "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))", 
                  
                    new String[]{pair.mFrom,pair.mTo,
                    pair.mTo, pair.mFrom}, "", "", "ID");
            int count = mCursor.getCount();
            boolean moveToRet = mCursor.moveToLast();
            if (count > 0 && moveToRet) {
                mMSG = new BTMessage();
                mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        	mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("MsgFlag")));
	        	mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("MsgStatus")));
	        	mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("MsgFrom")));
	        	mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("MsgFromLoginName")));
	        	mMSG.setTo(mCursor.getString(mCursor.getColumnIndex("MsgTo")));
	        	mMSG.setToLoginName(mCursor.getString(mCursor.getColumnIndex("MsgToLoginName")));
	        	mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        	mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
	        	mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("MsgAttachmentCount")));
	        	mMSG.setSubject(mCursor.getString(mCursor.getColumnIndex("MsgSubject")));
	        	mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("MsgDate")));
	        	mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
	        	mMSG.setContent(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgContent")),"UTF-8"));
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally{
            if (mCursor != null) {
                try {
                     mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mMSG;
    }
	/**
	 * Reads only the first row of tb_login_info. It does not call checkDB, so the database must
	 * already be open; otherwise the query throws, the exception is swallowed and an empty
	 * BTLoginInfo is returned. The method never returns null.
	 */
	public BTLoginInfo getLoginInfo() {
        Cursor mCursor = null;
        BTLoginInfo loginInfo = new BTLoginInfo();
        try {
        	String[] atr ={"UserID ","LoginName","UserName",
        			"ServerID","CompanyName","DocServer"
        			,"FileServer","DomainName","DepartInfo"};
            mCursor = mDB.query("tb_login_info", atr, null, null, null, null, null);
            boolean bRet = mCursor.moveToFirst();
            if(bRet){
                    loginInfo.setUserID(mCursor.getString(mCursor.getColumnIndex("UserID")));
                    loginInfo.setLoginName(mCursor.getString(mCursor.getColumnIndex("LoginName")));
                    loginInfo.setUserName(mCursor.getString(mCursor.getColumnIndex("UserName")));
                    loginInfo.setserverID(mCursor.getString(mCursor.getColumnIndex("ServerID")));
                    loginInfo.setcompanyName(mCursor.getString(mCursor.getColumnIndex("CompanyName")));
                    loginInfo.setDomainName(mCursor.getString(mCursor.getColumnIndex("DomainName")));
                    loginInfo.setDepartInfo(mCursor.getString(mCursor.getColumnIndex("DepartInfo")));
                    
                    // FileServer and DocServer hold the host:port text that saveLoginInfo writes.
                    // Splitting files:8080 on the colon gives host files at index 0 and port 8080
                    // at index 1. A value without a colon makes index 1 throw, and the caught
                    // exception leaves this and the later fields unset.
                    String fileServer=mCursor.getString(mCursor.getColumnIndex("FileServer"));
    				String[] Server=fileServer.split(":");
    				loginInfo.setFileServerInfo(Server[0], Integer.valueOf(Server[1]));
    				
    				// The doc server is parsed after the file server, so if the file server value
    				// cannot be split, the doc server stays unset too.
    				String docServer = mCursor.getString(mCursor.getColumnIndex("DocServer"));
    				String[] docSer=docServer.split(":");
    				loginInfo.setDocServerInfo(docSer[0], Integer.valueOf(docSer[1]));
            }
        }
        catch(Exception ex){
        	// 读取失败时返回已读到的登录信息
        }
        finally {
            if (mCursor != null) {
                try {
                        mCursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
            }
       }
        return loginInfo;
    }
	 /**
	  * Returns the full conversation between the pair, in both directions, ordered by ID.
	  */
	 public List getMessage(BTMessagePair pair){
	        List mList = new ArrayList();
	        if(!this.checkDB()){
	            return mList;
	        }
	        Cursor mCursor = null;
	        try{
	        	
	        	mCursor = mDB.query("tb_MessageHisitory", new String[]{
	        			"MsgGUID","MsgFlag"
	        			,"MsgStatus","MsgFrom"
	        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
	        			,"MsgDate","MsgContentType"
	        			,"MsgStoreDate","MsgContent"
		                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
			                "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))", 
                      
                        new String[]{pair.mFrom,pair.mTo,
                        pair.mTo, pair.mFrom}, "", "", "ID");	        	
	        	int mCount = mCursor.getCount();
	        	boolean bRet = mCursor.moveToFirst();
	        	while(mCount>0&&bRet){
	        		BTMessage msg = new BTMessage();
	        		msg.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        		msg.setFlag(mCursor.getInt(mCursor.getColumnIndex("MsgFlag")));
	        		msg.setStatus(mCursor.getInt(mCursor.getColumnIndex("MsgStatus")));
	        		msg.setFrom(mCursor.getString(mCursor.getColumnIndex("MsgFrom")));
	        		msg.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("MsgFromLoginName")));
	        		msg.setTo(mCursor.getString(mCursor.getColumnIndex("MsgTo")));
	        		msg.setToLoginName(mCursor.getString(mCursor.getColumnIndex("MsgToLoginName")));
	        		msg.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        		msg.setSubject(mCursor.getString(mCursor.getColumnIndex("MsgSubject")));
	        		msg.setType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
	        		msg.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("MsgAttachmentCount")));
	        		msg.setDate(mCursor.getString(mCursor.getColumnIndex("MsgDate")));
		        	msg.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
		        	msg.setContent(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgContent")),"UTF-8"));
	        		mList.add(msg);
	        		bRet = mCursor.moveToNext();
	        	}
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor!=null) {
	                try {
	                     mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return mList;
	 }
	 /**
	  * Pages the same way as the paged getGroupDisMessage, over history ordered by ID. Index 0 is
	  * the pair's row with the lowest ID.
	  */
	 public List getMessage(BTMessagePair pair, int index, int count){
	        List ret = new ArrayList();
	        if(!this.checkDB()){
	            return ret;
	        }
	        Cursor mCursor = null;
	        
	        try{
	            mCursor = mDB.query("tb_MessageHisitory", new String[]{
	            		"MsgGUID","MsgFlag"
	        			,"MsgStatus","MsgFrom"
	        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
	        			,"MsgDate","MsgContentType"
	        			,"MsgStoreDate","MsgContent"
		                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
			                "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))", 
                      
                        new String[]{pair.mFrom,pair.mTo,
                        pair.mTo, pair.mFrom}, "", "", "ID");	        	  	

	            int realCount = mCursor.getCount();
	            if(realCount < index) {
	                return ret;
	            }
	            if (realCount < count) {
	                count = realCount;
	            }
	            
	            boolean moveToRet = mCursor.moveToPosition(index);
	            while(realCount > 0 && moveToRet && mCursor.getPosition() != index + count){
            		BTMessage msg = new BTMessage();
	        		msg.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        		msg.setFlag(mCursor.getInt(mCursor.getColumnIndex("MsgFlag")));
	        		msg.setStatus(mCursor.getInt(mCursor.getColumnIndex("MsgStatus")));
	        		msg.setFrom(mCursor.getString(mCursor.getColumnIndex("MsgFrom")));
	        		msg.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("MsgFromLoginName")));
	        		msg.setTo(mCursor.getString(mCursor.getColumnIndex("MsgTo")));
	        		msg.setToLoginName(mCursor.getString(mCursor.getColumnIndex("MsgToLoginName")));
	        		msg.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        		msg.setSubject(mCursor.getString(mCursor.getColumnIndex("MsgSubject")));
	        		msg.setType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
	        		msg.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("MsgAttachmentCount")));
	        		msg.setDate(mCursor.getString(mCursor.getColumnIndex("MsgDate")));
		        	msg.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
		        	msg.setContent(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgContent")),"UTF-8"));
	            	ret.add(msg);
	                moveToRet = mCursor.moveToNext();
	            }
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                     mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return ret;
	    }
	 /**
	  * Returns the first history row with this GUID, or null. getUnreadMessages relies on the null
	  * to fall back to the discussion messages.
	  */
	 public BTMessage getMessageByGuid(String msgID){
		 if(!this.checkDB()){
	            return null;
	        }
	        Cursor mCursor = null;
	        BTMessage msg = null;
	        
	        try{
	            mCursor = mDB.query("tb_MessageHisitory", new String[]{
	            		"MsgGUID","MsgFlag",
	            		"MsgStatus","MsgFrom",
	            		"MsgFromLoginName","MsgTo",
	            		"MsgToLoginName","MsgDate",
	            		"MsgContentType","MsgStoreDate",
	            		"MsgContent","MsgSubject","MsgBody"
	                    ,"MsgType","MsgAttachmentCount"}, 
	                    "MsgGUID=?", new String[]{msgID}, "", "", "ID");
	            
	            if (mCursor.moveToFirst()){
	            	msg = new BTMessage();
        			msg.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
        			msg.setFlag(mCursor.getInt(mCursor.getColumnIndex("MsgFlag")));
        			msg.setType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
        			msg.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("MsgAttachmentCount")));
        			msg.setStatus(mCursor.getInt(mCursor.getColumnIndex("MsgStatus")));
        			msg.setFrom(mCursor.getString(mCursor.getColumnIndex("MsgFrom")));
        			msg.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("MsgFromLoginName")));
        			msg.setTo(mCursor.getString(mCursor.getColumnIndex("MsgTo")));
        			msg.setToLoginName(mCursor.getString(mCursor.getColumnIndex("MsgToLoginName")));
        			msg.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
        			msg.setSubject(mCursor.getString(mCursor.getColumnIndex("MsgSubject")));
        			msg.setDate(mCursor.getString(mCursor.getColumnIndex("MsgDate")));
        			msg.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
        			msg.setContent(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgContent")),"UTF-8"));
        	
	            }
	            
	        }
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                     mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return msg;
	 }
	 /**
	  * Row count for the same both-direction query, used with the paged getMessage to work out how
	  * many pages there are.
	  */
	 public int getMessageCount (BTMessagePair pair){
	        if(!this.checkDB()){
	            return 0;
	        }
	        Cursor mCursor = null;
	        try{
	        	 mCursor = mDB.query("tb_MessageHisitory", new String[]{
	            		"MsgGUID","MsgFlag"
	        			,"MsgStatus","MsgFrom"
	        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
	        			,"MsgDate","MsgContentType"
	        			,"MsgStoreDate","MsgContent"
		                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
			                "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))", 
                      
                        new String[]{pair.mFrom,pair.mTo,
                        pair.mTo, pair.mFrom}, "", "", "ID");		        	 
		        return mCursor.getCount();
	        }	
	        catch(Exception ex){
	        	ex.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
			return 0;
	    }
	 /**
	  * Reads all notices ordered by ID ascending. Content is decoded from the UTF-8 blob that
	  * storeNotice and updateNotice write.
	  */
	 public List getNotices() {
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	String[] atr ={"mNoticeTitle","mCreatorName",
        			"mNoticeTime","mNoticeID","mCreatorLoginName",
        			"mAllContent", "mIsNoticeReaded"};
        	mCursor = mDB.query("tb_notices", atr,
					null, null, null, null, "ID ASC");
        	
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        		BTNoticeItemInfo mNotice = new BTNoticeItemInfo();
        		mNotice.setNoticeTitle(mCursor.getString(mCursor.getColumnIndex("mNoticeTitle")));
        		mNotice.setCreatorName(mCursor.getString(mCursor.getColumnIndex("mCreatorName")));
        		mNotice.setNoticeTime(mCursor.getString(mCursor.getColumnIndex("mNoticeTime")));
        		mNotice.setNoticeID(mCursor.getString(mCursor.getColumnIndex("mNoticeID")));
                mNotice.setCreatorLoginName(mCursor.getString(mCursor.getColumnIndex("mCreatorLoginName")));
                mNotice.setAllContent(new String (mCursor.getBlob(mCursor.getColumnIndex("mAllContent")),"UTF-8"));
                int isReaded = mCursor.getInt(mCursor.getColumnIndex("mIsNoticeReaded"));
                // Only 0 and 1 set the read flag. Any other stored value leaves whatever default
                // BTNoticeItemInfo starts with.
                if (isReaded == 0){
                	mNotice.setNoticeReaded(false);
                }else if (isReaded == 1){
                	mNotice.setNoticeReaded(true);
                	
                }
        		mList.add(mNotice);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
	 }
	 /**
	  * Ordered by ID descending, so the contact with the highest ID comes first.
	  */
	 public List getRecentContacts(){
        List mList = new ArrayList();
        if(!this.checkDB()) {
            return mList;
        }
        Cursor mCursor = null;
        try{
        	mCursor = mDB.query("tb_RecentContact", 
                        new String[]{"ContactID", "ContactReceivers",
        			"ContactName","ContactType"}, 
                        "", null, "", "", "ID DESC");
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        		// This local BTRecentContact hides the mDB field inside the loop, which only reads
        		// from mCursor.
        		BTRecentContact mDB = new BTRecentContact();
        		mDB.setContactID(mCursor.getString(mCursor.getColumnIndex("ContactID")));
        		mDB.setContactReceivers(mCursor.getString(mCursor.getColumnIndex("ContactReceivers")));
        		mDB.setName(mCursor.getString(mCursor.getColumnIndex("ContactName")));
        		mDB.setContactType(mCursor.getInt(mCursor.getColumnIndex("ContactType")));
	        	mList.add(mDB);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	 /**
	  * contactID is compared with MsgFromLoginName. storeUnreadMessage fills that column with the
	  * sender's login name for message types 0 and 1 and with the talk ID otherwise, so this
	  * counts unread items for either a person or a discussion.
	  */
	 public int getUnreadMessageCount(String contactID){
	        if(!this.checkDB()) {
	            return 0;
	        }
	        Cursor mCursor = null;
	        try {
	            mCursor = mDB.query("tb_UnreadedMessage", 
                        new String[]{"MsgID", "MsgFromLoginName"}, 
                        "MsgFromLoginName=?", new String[]{contactID}, 
                        null, "", "ID");
	            return mCursor.getCount();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return 0;  
	    }
	 /**
	  * Returns null when the database cannot open. For each unread GUID it looks in the history
	  * first, then in the discussion messages. GUIDs found in neither are skipped, so the list can
	  * be shorter than getUnreadMsgCount. Each lookup is a separate query made while this cursor
	  * stays open.
	  */
	 public List getUnreadMessages() {
	        if(!this.checkDB()){
	            return null;
	        }
	        List mList = new ArrayList();
	        Cursor mCursor = null;
	        String msgID;
	        BTMessage mMSG;
	        boolean moveToRet;
	        try {
	        	mCursor = mDB.query("tb_UnreadedMessage", new String[]{"MsgID"},
	                    null, null, null, null, null);
	            moveToRet = mCursor.moveToFirst();
	            while(moveToRet) {
	            	msgID = mCursor.getString(mCursor.getColumnIndex("MsgID"));
	                //如果消息ID在消息历史中检索到,则加入列表
	                if ((mMSG = getMessageByGuid(msgID)) != null) {
	                	mList.add(mMSG);
	                } else {
	                    //否则去会话消息里面去找
	                    mMSG = getGroupMessageByGuid(msgID);
	    	            if (mMSG != null) {
	    	                mList.add(mMSG);
	    	            }
	                }

	                moveToRet = mCursor.moveToNext();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return mList;
	 }
	 /**
	  * Counts all unread markers, whether they came from one-to-one or discussion messages.
	  */
	 public int getUnreadMsgCount() {
	        if(!this.checkDB()){
	            return 0;
	        }
	        Cursor mCursor = null;
	        try {
	        	mCursor = mDB.query("tb_UnreadedMessage", new String[]{"MsgID", "MsgFromLoginName"},
	        			null, null, null, null, null);
	            return mCursor.getCount();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return 0; 
	    }
	 /**
	  * The while loop with a break reads at most the first row. A missing row, an unopened
	  * database or a null column gives 0. A non-numeric value makes Long.valueOf throw, and the
	  * catch also leaves time at 0.
	  */
	 public long getUpdateOrgTime(String userID)
	 {
		 if(!this.checkDB()){
	            return 0;
	        }
		 	
	        Cursor mCursor = null;
	        long time = 0;
	        try {
	        	String[] atr ={"UserID","UpdateOrgTime"};
	        	mCursor = mDB.query("tb_login_info", atr, "UserID=?", new String[]{userID}, null, null, null);
	        	boolean bRet = mCursor.moveToFirst();
	        	while(bRet){
		        	String times = mCursor.getString(mCursor.getColumnIndex("UpdateOrgTime"));
		        
		        	time = times == null ? 0 : Long.valueOf(times);
		        	break;
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        finally {
	            if (mCursor != null) {
	                try {
	                    mCursor.close();
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	        }
	        return time;
		
	 }
	/**
	 * Returns a user only when exactly one row has this login name. Otherwise it returns null, as
	 * it does when the database cannot open.
	 */
	public BTUserItem getUserItemByLoginName(String LoginName){
		BTUserItem mUser = null;
        if(!this.checkDB()) {
            return null;
        }
        Cursor mCursor = null;
        try{
        	String[] atr ={"UserID","LoginName","Name",
        			"NameSP","NameAllSP","Note",
        			"JobTitle","DeptInfo","Email","OPhone"
        			,"Mobile","GroupID","Pic",
        			"UserData1","UserData2","ItemIndex","QQ"};
	        	mCursor = mDB.query("tb_User", atr,
                    					"LoginName=?", new String[]{LoginName}, null, null,null);
	        	if(mCursor.getCount()==1&&mCursor.moveToFirst()){
	        		mUser = new BTUserItem();
	        		mUser.setID(mCursor.getString(mCursor.getColumnIndex("UserID")));
	        		mUser.setLoginName(mCursor.getString(mCursor.getColumnIndex("LoginName")));
	        		mUser.setName(mCursor.getString(mCursor.getColumnIndex("Name")));
	        		mUser.setNote(mCursor.getString(mCursor.getColumnIndex("Note")));
	        		mUser.setNameSP(mCursor.getString(mCursor.getColumnIndex("NameSP")));
	        		mUser.setNameAllSP(mCursor.getString(mCursor.getColumnIndex("NameAllSP")));
					// Empty spell fields are computed from the name with CnToSpell for the
					// returned object only. The stored row is not changed.
					if(TextUtils.isEmpty(mUser.getNameSP()) || TextUtils.isEmpty(mUser.getNameAllSP())) {
						CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(mUser.getName());
						mUser.setNameSP(nameSpell.mSimpleSP);
						mUser.setNameAllSP(nameSpell.mFullSP);
					}
	        		mUser.setGroupID(mCursor.getString(mCursor.getColumnIndex("GroupID")));
	        		mUser.setItemIndex(mCursor.getInt(mCursor.getColumnIndex("ItemIndex")));
	        		BTUserItemInformation info = new BTUserItemInformation();
	        		info.setDeptInfo(mCursor.getString(mCursor.getColumnIndex("DeptInfo")));
	        		info.setEmail(mCursor.getString(mCursor.getColumnIndex("Email")));
	        		info.setJobTitel(mCursor.getString(mCursor.getColumnIndex("JobTitle")));
	        		info.setMobile(mCursor.getString(mCursor.getColumnIndex("Mobile")));
	        		info.setOPhone(mCursor.getString(mCursor.getColumnIndex("OPhone")));
	        		info.setPIC(mCursor.getString(mCursor.getColumnIndex("Pic")));
	        		info.setUserData1(mCursor.getString(mCursor.getColumnIndex("UserData1")));
	        		info.setUserData2(mCursor.getString(mCursor.getColumnIndex("UserData2")));
	        		info.setQQ(mCursor.getString(mCursor.getColumnIndex("QQ")));
	        		mUser.setInformation(info);
	        	}	        	
	        	
	        
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mUser;
    }
	/**
	 * Calls getUserItemByLoginName once per name. Missing or duplicated login names map to null,
	 * and a repeated name just overwrites its own entry.
	 */
	@SuppressWarnings("unchecked")
	public Map getUserItemsByLoginNames(List loginNames){
		
		Map users = new HashMap(10);
		Iterator itor = loginNames.iterator();
		while(itor.hasNext()){
			String loginName = (String)itor.next();
			BTUserItem userItem = getUserItemByLoginName(loginName);
			users.put(loginName, userItem);
		}
		return users;
	}
	/**
	 * Returns all users ordered by ItemIndex ascending. The capacity of 100 only sizes the list at
	 * the start.
	 */
	public List getUsers() {
		        List mList = new ArrayList(100);
		        if(!this.checkDB()) {
		            return mList;
		        }

		        Cursor mCursor = null;
		        try{
		        	String[] atr ={"UserID","LoginName","Name",
		        			"NameSP","NameAllSP","Note",
		        			"JobTitle","DeptInfo","Email","OPhone"
		        			,"Mobile","GroupID","Pic",
		        			"UserData1","UserData2","ItemIndex","QQ"};
	        		mCursor = mDB.query("tb_User", atr,
		        			null, null, null, null,"ItemIndex ASC");
		        	int mCount = mCursor.getCount();
		        	boolean bRet = mCursor.moveToFirst();
		        	while(mCount>0&&bRet){
		        		BTUserItem mUser = new BTUserItem();
		        		mUser.setID(mCursor.getString(mCursor.getColumnIndex("UserID")));
		        		mUser.setLoginName(mCursor.getString(mCursor.getColumnIndex("LoginName")));
		        		mUser.setName(mCursor.getString(mCursor.getColumnIndex("Name")));
		        		mUser.setNote(mCursor.getString(mCursor.getColumnIndex("Note")));
		        		mUser.setNameSP(mCursor.getString(mCursor.getColumnIndex("NameSP")));
		        		mUser.setNameAllSP(mCursor.getString(mCursor.getColumnIndex("NameAllSP")));
						// Same on-read spell filling as getUserItemByLoginName. Rows saved through
						// the batch storeUsers can have empty spell fields, and this fills them in
						// the result.
						if(TextUtils.isEmpty(mUser.getNameSP()) || TextUtils.isEmpty(mUser.getNameAllSP())) {
							CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(mUser.getName());
							mUser.setNameSP(nameSpell.mSimpleSP);
							mUser.setNameAllSP(nameSpell.mFullSP);
						}
		        		mUser.setGroupID(mCursor.getString(mCursor.getColumnIndex("GroupID")));
		        		mUser.setItemIndex(mCursor.getInt(mCursor.getColumnIndex("ItemIndex")));
		        		BTUserItemInformation info = new BTUserItemInformation();
		        		info.setDeptInfo(mCursor.getString(mCursor.getColumnIndex("DeptInfo")));
		        		info.setEmail(mCursor.getString(mCursor.getColumnIndex("Email")));
		        		info.setJobTitel(mCursor.getString(mCursor.getColumnIndex("JobTitle")));
		        		info.setMobile(mCursor.getString(mCursor.getColumnIndex("Mobile")));
		        		info.setOPhone(mCursor.getString(mCursor.getColumnIndex("OPhone")));
		        		info.setPIC(mCursor.getString(mCursor.getColumnIndex("Pic")));
		        		info.setUserData1(mCursor.getString(mCursor.getColumnIndex("UserData1")));
		        		info.setUserData2(mCursor.getString(mCursor.getColumnIndex("UserData2")));
		        		info.setQQ(mCursor.getString(mCursor.getColumnIndex("QQ")));
		        		mUser.setInformation(info);
		        		mList.add(mUser);
		        		bRet = mCursor.moveToNext();
		        	}
		        }
		        catch(Exception ex){
		        	ex.printStackTrace();
		        }
		        finally {
		            if (mCursor != null) {
		                try {
		                    mCursor.close();
		                } catch (Exception e1) {
		                    e1.printStackTrace();
		                }
		            }
		        }
		        return mList;
		    }
	
	/**
	 * Opens the file named by mDBName through SQLiteHelper and keeps its writable database.
	 * mInitialized is set only after getWritableDatabase returns, so on failure the flag stays
	 * false and checkDB tries again on its next call.
	 */
	public synchronized void init(){
        if(!this.mInitialized){
        	try{
        		mSQLHelper = new SQLiteHelper(mContext, mDBName, 17);
        		mDB = mSQLHelper.getWritableDatabase();
        		mInitialized = true;
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        	}
        }
    }
    /**
     * True from a successful init until the next close.
     */
    public boolean isValid(){
        return mInitialized; 
    }
    /**
     * Works as an upsert keyed on UserID: it inserts first, and when the insert returns -1 or
     * something throws, it updates the row with the same UserID instead. The server info is
     * flattened to host:port strings, which getLoginInfo splits again.
     */
    public void saveLoginInfo(BTLoginInfo loginInfo){
        if(!this.checkDB()){
            return;
        }
        ContentValues mValues = null;
        try{
        	mValues = new ContentValues();
        	mValues.put("UserID", loginInfo.getUserID());
        	mValues.put("LoginName", loginInfo.getLoginName());
        	mValues.put("UserName", loginInfo.getUserName());
        	mValues.put("ServerID", loginInfo.getserverID());
        	mValues.put("CompanyName", loginInfo.getcompanyName());
        	
        	String docServerInfo=loginInfo.getDocServerInfo().m_serverName+":"+loginInfo.getDocServerInfo().m_serverPort;
    		String fileServerInfo=loginInfo.getFileServerInfo().m_serverName+":"+loginInfo.getFileServerInfo().m_serverPort;
    		
        	mValues.put("DocServer", docServerInfo);
        	mValues.put("FileServer",fileServerInfo );
        	mValues.put("DomainName", loginInfo.getDomainName());
        	mValues.put("DepartInfo", loginInfo.getStrDepartInfo());
        	// SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected, for
        	// example by a constraint. This branch covers that case.
        	if (mDB.insert("tb_login_info", null, mValues) == -1) {
        		mDB.update("tb_login_info", mValues, "UserID=?", new String[]{loginInfo.getUserID()});
        	}
        }
        catch(Exception ex){
        	// Second attempt for when building the values or the insert threw. mValues may then
        	// hold only the fields put before the failure, or be null, and any error here is
        	// ignored.
        	try {
                mDB.update("tb_login_info", mValues, "UserID=?", new String[]{loginInfo.getUserID()});
            } catch (Exception e1) {
                
            }
        }
    
    
    }
    /**
     * Only updates, never inserts. If no login row exists yet for userID, nothing is written, so
     * saveLoginInfo must already have stored that user. getUpdateOrgTime reads the value back.
     */
    public void saveUpdateOrgTime(String userID,long date) {
        if (!this.checkDB()) {
            return;
        }
        try {
        	ContentValues values = new ContentValues();
        	values.put("UpdateOrgTime", date);
        	mDB.update("tb_login_info", values, "UserID=?", new String[]{userID});
        } catch (Exception e) {
            e.printStackTrace();
        }
     }
    /**
     * Paged search within one talk. With a null or empty searchString it returns the same rows as
     * the paged getGroupDisMessage; otherwise it adds Col_Content LIKE with the text in the
     * middle. index and count follow the same rules as there.
     */
    public List searchGroupDisMessage(String mTalkID, int index, int count, String searchString) {
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
        try{
        	String selection = "(Col_TalkID=?)";
        	String[] args = {mTalkID};        	
        	if(!TextUtils.isEmpty(searchString)){
        		StringBuilder builder = new StringBuilder("(");
        		builder.append("(Col_TalkID=?)")
        		.append(" AND (Col_Content LIKE ?))");
        		
        		selection = builder.toString();
        		args = new String[2];
        		args[0] = mTalkID;
        		// The text is bound as an argument, but % and _ inside it still act as LIKE
        		// wildcards. A search for 50% therefore also matches 50 followed by anything.
        		args[1] = "%"+searchString+"%";

        	}
        	mCursor = mDB.query("tb_Talk_Msg", new String[]{
        			"Col_ID","Col_Sender",
        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
        			"Col_TalkID","Col_Receivers",
        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
        			"MsgBody","MsgContentType","Col_Content"},
        			selection, 
                    args, null, null, null);
           int realCount = mCursor.getCount();
           if(realCount < index) {
               return mList;
           }
           if (realCount < count) {
               count = realCount;
           }
           
           boolean moveToRet = mCursor.moveToPosition(index);
           while(realCount > 0 && moveToRet && mCursor.getPosition() != index + count){
           	BTMessage mMSG = new BTMessage();

				mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("Col_ID")));
        		mMSG.setFlag(mCursor.getInt(mCursor.getColumnIndex("Col_Flag")));
        		mMSG.setStatus(mCursor.getInt(mCursor.getColumnIndex("Col_MsgStatus")));
        		mMSG.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
        		mMSG.setFrom(mCursor.getString(mCursor.getColumnIndex("Col_SenderName")));
        		mMSG.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("Col_Sender")));
        		mMSG.setReceivers(mCursor.getString(mCursor.getColumnIndex("Col_Receivers")));
        		mMSG.setTalkID(mCursor.getString(mCursor.getColumnIndex("Col_TalkID")));
        		mMSG.setType(mCursor.getInt(mCursor.getColumnIndex("Col_MsgType")));
        		mMSG.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("Col_AttachmentCount")));
        		mMSG.setDate(mCursor.getString(mCursor.getColumnIndex("Col_SendDate")));
        		mMSG.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
        		mMSG.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
        		mMSG.setContent(new String (mCursor.getBlob(mCursor.getColumnIndex("Col_Content")),"UTF-8"));

               mList.add(mMSG);
               moveToRet = mCursor.moveToNext();
           }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	/**
	 * Counts the same selection that searchGroupDisMessage pages through. The two totals only
	 * agree while their selection-building blocks stay identical.
	 */
	public int searchGroupMsgCount (String mTalkID,String searchString){
        if(!this.checkDB()){
            return 0;
        }
        Cursor mCursor = null;
        try{
        	String selection = "(Col_TalkID=?)";
        	String[] args = {mTalkID};        	
        	if(!TextUtils.isEmpty(searchString)){
        		StringBuilder builder = new StringBuilder("(");
        		builder.append("(Col_TalkID=?)")
        		.append(" AND (Col_Content LIKE ?))");
        		
        		selection = builder.toString();
        		args = new String[2];
        		args[0] = mTalkID;
        		args[1] = "%"+searchString+"%";

        	}        	
        	 mCursor = mDB.query("tb_Talk_Msg", new String[]{
	        			"Col_ID","Col_Sender",
	        			"Col_SendDate","MsgGUID","Col_Flag","Col_AttachmentCount",
	        			"Col_TalkID","Col_Receivers",
	        			"Col_MsgType","Col_MsgStatus","Col_SenderName",
	        			"MsgBody","MsgContentType","Col_Content"},
	        			selection, 
	                    args, null, null, null);
        	int count = mCursor.getCount();
	        return count;
        }	
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
		return 0;
 }
	/**
	 * Wraps the both-direction pair clause and, for a non-empty searchString, adds MsgContent
	 * LIKE. The args array is rebuilt with five entries so the fifth ? gets the pattern. For pair
	 * (a, b) and search hi, the args are a, b, b, a, %hi%.
	 */
	public List searchMsg(BTMessagePair pair,int index, int count,String searchString){
        List mList = new ArrayList();
        if(!this.checkDB()){
            return mList;
        }
        Cursor mCursor = null;
       
        try{
        	String selection = "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))"; 
        	String[] args = {pair.mFrom,pair.mTo,pair.mTo, pair.mFrom};
        	if(!TextUtils.isEmpty(searchString)){
        		StringBuilder builder = new StringBuilder("(");
        		builder.append(selection)
        		.append(" AND (MsgContent LIKE ?))");
        		
        		selection = builder.toString();
        		args = new String[5];
        		args[0] = pair.mFrom;
        		args[1] = pair.mTo;
        		args[2]=pair.mTo;
        		args[3] = pair.mFrom;
        		args[4] = "%"+searchString+"%";

        	}  
        	// Ordered by ID, so index and count page from the lowest ID upward, as in the paged
        	// getMessage.
        	mCursor = mDB.query("tb_MessageHisitory", new String[]{
            		"MsgGUID","MsgFlag"
        			,"MsgStatus","MsgFrom"
        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
        			,"MsgDate","MsgContentType"
        			,"MsgStoreDate","MsgContent"
	                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
        			selection,
        			args, "", "", "ID");
        	int realCount = mCursor.getCount();	        	
        	if(realCount < index) {
                return mList;
            }
            if (realCount < count) {
                count = realCount;
            }
            
            boolean moveToRet = mCursor.moveToPosition(index);
            while(realCount > 0 && moveToRet && mCursor.getPosition() != index + count){
            	BTMessage msg = new BTMessage();
            	msg.setGUID(mCursor.getString(mCursor.getColumnIndex("MsgGUID")));
	        	msg.setFlag(mCursor.getInt(mCursor.getColumnIndex("MsgFlag")));
	        	msg.setStatus(mCursor.getInt(mCursor.getColumnIndex("MsgStatus")));
	        	msg.setFrom(mCursor.getString(mCursor.getColumnIndex("MsgFrom")));
	        	msg.setFromLoginName(mCursor.getString(mCursor.getColumnIndex("MsgFromLoginName")));
	        	msg.setTo(mCursor.getString(mCursor.getColumnIndex("MsgTo")));
	        	msg.setToLoginName(mCursor.getString(mCursor.getColumnIndex("MsgToLoginName")));
	        	msg.setContentType(mCursor.getString(mCursor.getColumnIndex("MsgContentType")));
	        	msg.setSubject(mCursor.getString(mCursor.getColumnIndex("MsgSubject")));
	        	msg.setType(mCursor.getInt(mCursor.getColumnIndex("MsgType")));
	        	msg.setAttachmentCount(mCursor.getInt(mCursor.getColumnIndex("MsgAttachmentCount")));
	        	msg.setDate(mCursor.getString(mCursor.getColumnIndex("MsgDate")));
		        msg.setMsgBody(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgBody")),"UTF-8"));
		        msg.setContent(new String(mCursor.getBlob(mCursor.getColumnIndex("MsgContent")),"UTF-8"));
	            mList.add(msg);
	            moveToRet = mCursor.moveToNext();
	        }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor!=null) {
                try {
                     mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
		
        
}

	/**
	 * Builds the same selection and arguments as searchMsg, so this count is the total that
	 * searchMsg pages through for the same pair and text.
	 */
	public int searchMsgCount(BTMessagePair pair,String searchString){
	   
        if(!this.checkDB()){
            return 0;
        }
        Cursor mCursor = null;
        try{
        	String selection = "((MsgFromLoginName=? AND MsgToLoginName=?)  OR (MsgFromLoginName=? AND MsgToLoginName=?))"; 
        	String[] args = {pair.mFrom,pair.mTo,pair.mTo, pair.mFrom};
        	if(!TextUtils.isEmpty(searchString)){
        		StringBuilder builder = new StringBuilder("(");
        		builder.append(selection)
        		.append(" AND (MsgContent LIKE ?))");
        		
        		selection = builder.toString();
        		args = new String[5];
        		args[0] = pair.mFrom;
        		args[1] = pair.mTo;
        		args[2]=pair.mTo;
        		args[3] = pair.mFrom;
        		args[4] = "%"+searchString+"%";

        	}        	
        	 mCursor = mDB.query("tb_MessageHisitory", new String[]{
	            		"MsgGUID","MsgFlag"
	        			,"MsgStatus","MsgFrom"
	        			,"MsgFromLoginName","MsgTo","MsgToLoginName"
	        			,"MsgDate","MsgContentType"
	        			,"MsgStoreDate","MsgContent"
		                ,"MsgSubject","MsgType","MsgBody","MsgAttachmentCount"},
        			selection,
        			args, "", "", "ID");

	        return mCursor.getCount();
        }	
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor!=null) {
                try {
                     mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
		return 0;
	}
	
	/**
	 * Matches the keyword against seven columns. LoginName, NameSP and NameAllSP must start with
	 * it; Name, OPhone, Mobile and UserData1 may contain it anywhere. For keyword ab, a login name
	 * abc matches but xab does not, while a name xab does. A null keyword becomes the text null in
	 * every pattern, and SQLite's LIKE ignores case for ASCII letters.
	 */
	public List searchUser(String keyWord){
        List mList = new ArrayList();
        if(!this.checkDB()) {
            return mList;
        }
        
        Cursor mCursor = null;
        try{
        	String[] atr ={"UserID","LoginName","Name",
        			"NameSP","NameAllSP","Note",
        			"JobTitle","DeptInfo","Email","OPhone"
        			,"Mobile","GroupID","Pic",
        			"UserData1","UserData2","ItemIndex","QQ"};
        	mCursor = mDB.query("tb_User", atr,
        			"(LoginName LIKE ?) or (Name like ?) or (NameSP like ?) or (NameAllSP like ?) or (OPhone like ?) or (Mobile like ?) or (UserData1 like ?)",
        			new String[]{keyWord+"%", "%"+keyWord+"%", keyWord+"%", keyWord+"%",
        			"%"+keyWord+"%", "%"+keyWord+"%", "%"+keyWord+"%"}, null, null, null);
        	int mCount = mCursor.getCount();
        	boolean bRet = mCursor.moveToFirst();
        	while(mCount>0&&bRet){
        		BTUserItem mUser = new BTUserItem();
        		mUser.setID(mCursor.getString(mCursor.getColumnIndex("UserID")));
        		mUser.setLoginName(mCursor.getString(mCursor.getColumnIndex("LoginName")));
        		mUser.setName(mCursor.getString(mCursor.getColumnIndex("Name")));
        		mUser.setNote(mCursor.getString(mCursor.getColumnIndex("Note")));
        		mUser.setNameSP(mCursor.getString(mCursor.getColumnIndex("NameSP")));
        		mUser.setNameAllSP(mCursor.getString(mCursor.getColumnIndex("NameAllSP")));
				// Rows found by spell columns may still have them empty if they were stored by the
				// batch path. This fills them for the result.
				if(TextUtils.isEmpty(mUser.getNameSP()) || TextUtils.isEmpty(mUser.getNameAllSP())) {
					CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(mUser.getName());
					mUser.setNameSP(nameSpell.mSimpleSP);
					mUser.setNameAllSP(nameSpell.mFullSP);
				}
        		mUser.setGroupID(mCursor.getString(mCursor.getColumnIndex("GroupID")));
        		mUser.setItemIndex(mCursor.getInt(mCursor.getColumnIndex("ItemIndex")));
        		BTUserItemInformation info = new BTUserItemInformation();
        		info.setDeptInfo(mCursor.getString(mCursor.getColumnIndex("DeptInfo")));
        		info.setEmail(mCursor.getString(mCursor.getColumnIndex("Email")));
        		info.setJobTitel(mCursor.getString(mCursor.getColumnIndex("JobTitle")));
        		info.setMobile(mCursor.getString(mCursor.getColumnIndex("Mobile")));
        		info.setOPhone(mCursor.getString(mCursor.getColumnIndex("OPhone")));
        		info.setPIC(mCursor.getString(mCursor.getColumnIndex("Pic")));
        		info.setUserData1(mCursor.getString(mCursor.getColumnIndex("UserData1")));
        		info.setUserData2(mCursor.getString(mCursor.getColumnIndex("UserData2")));
        		info.setQQ(mCursor.getString(mCursor.getColumnIndex("QQ")));
        		mUser.setInformation(info);
        		mList.add(mUser);
        		bRet = mCursor.moveToNext();
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return mList;
    }
	
	/**
	 * Switches to the per-login file, closing the current one first. For login name u01 the file
	 * is Bigant_DB_u01.db. Being synchronized, like init and close, keeps the close, rename and
	 * reopen from interleaving with another open or close on this helper.
	 */
	public synchronized void setDBName(String LoginName){
        if(mInitialized){
            close();
        }
        mDBName = "Bigant_DB_" + LoginName + ".db";
        init();
    }
	/**
	 * Plain insert of one document. A rejected insert returns -1, which is not checked.
	 */
	public void storeDocument(BTDocInfo docInfo) {
    	if(!this.checkDB()){
            return;
        }
    	
    	try{
			ContentValues mValues= new ContentValues();		
			
    			mValues.put("ObjID", docInfo.getObjID());
    			mValues.put("Style", docInfo.getStyle());
    			mValues.put("CreatorName", docInfo.getCreatorName());
    			mValues.put("CreateDate", docInfo.getCreateDate());
    			mValues.put("ModifyDate", docInfo.getModifyDate());
    			mValues.put("FileSize", docInfo.getFileSize());
    			mValues.put("Ver", docInfo.getVer());
    			mValues.put("UserData", docInfo.getUserData());
    			mValues.put("FileName", docInfo.getFileName());
    			mValues.put("Ace", docInfo.getAce());
    			mValues.put("ParentID", docInfo.getParentID());
    
    		    mDB.insert("tb_documents", null, mValues);
    		    
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Stores each document with its own storeDocument call, so there is no shared transaction and
     * each call does its own checkDB. A null list is ignored.
     */
    public void storeDocuments(List mList){
    	if (mList != null) {
            Iterator mItr = mList.iterator();
            BTDocInfo mUser = null;
            while (mItr.hasNext()) {
            	mUser = (BTDocInfo) mItr.next();
            	storeDocument(mUser);
            }
        }
    }
    /**
     * ID is put as null so the database assigns the key. FileInfos uses getBytes() with the
     * platform default charset, which on Android is UTF-8, the charset every reader decodes it
     * with.
     */
    public void storeFile(BTAttachmentInfo file){
        if(!this.checkDB()){
            return;
        }
        if (file == null) {
            return;
        }
        try{
            ContentValues values= new ContentValues();
            // An explicit null ID lets SQLite choose the row ID, the same pattern storeMessage,
            // storeRecentContacts and storeUnreadMessage use.
            values.putNull("ID");
            values.put("MsgGUID", file.getMsgGUID());
            values.put("MsgType", file.getMsgType());
            values.put("FileName", file.getName());
            values.put("FileSize", Long.valueOf(file.getSize()));
            values.put("FSHost", file.getFSHost());
            values.put("AttachGUID", file.getID());
            values.put("Type", file.getType());
            values.put("FileType", file.getFileType());
            values.put("FileInfos",file.getFileInfos().getBytes());
            values.put("Path", file.getPath());
            values.put("FileStatus", file.getStatus());
            mDB.insert("tb_receive_file", null, values);
            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    	
    }
    /**
     * ChildFolders and ChildDocs are stored as the UTF-8 bytes of the joined ID strings, which
     * getFolderList decodes. updateFolder later rewrites the same two columns.
     */
    public void storeFolder(BTFolderInfo folder)
    {
    	if(!this.checkDB()){
            return;
        }
    	
    	try{
			ContentValues mValues= new ContentValues();		
			
    			mValues.put("ObjID", folder.getObjID(false));
    			mValues.put("Type", folder.getType());
    			mValues.put("Style", folder.getStyle());
    			mValues.put("Name", folder.getName());
    			mValues.put("Ace", folder.getAce());
    			mValues.put("DisplayName", folder.getDisplayName());
    			mValues.put("RootSize", folder.getRootSize());
    			mValues.put("UsedSize", folder.getUsedSize());
    			mValues.put("ClassId", folder.getClassId());
    			mValues.put("CreatorName", folder.getCreatorName());
    			mValues.put("CreateDate", folder.getCreateDate());
    			mValues.put("ParentID", folder.getParentID());
    			mValues.put("ChildFolders", folder.getFoldersString().getBytes("UTF-8"));
    			mValues.put("ChildDocs", folder.getFilesString().getBytes("UTF-8"));
    		    mDB.insert("tb_folders", null, mValues);
    		    
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Uses replace, which is INSERT OR REPLACE, so a group that conflicts with an existing row on
     * a unique key replaces that row instead of failing. The database check runs before the null
     * check, so even a null argument may open the database.
     */
    public void storeGroupDisInfo(BTGroupDisInfo groupDisInfo) {
		if(!this.checkDB()){
            return;
        }
    	if (groupDisInfo == null) {
    		return ;
    	}
    	
    	try{
			ContentValues mValues= new ContentValues();				
    		mValues.put("GID", groupDisInfo.getID());
    		mValues.put("Name", groupDisInfo.getName());
    		mValues.put("OwnerID", groupDisInfo.getOwnerID());
    		mValues.put("DomainName", groupDisInfo.getDomainName());
    		 mDB.replace("tb_GroupDis", null, mValues);
    		
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
    /**
     * Writes the GUID into both Col_ID and MsgGUID because the two are used by different methods:
     * updateGroupDisMsg finds rows by Col_ID, while getGroupMessageByGuid finds them by MsgGUID.
     * getReceivers(true) supplies the receivers text that readers pass back through setReceivers.
     */
    public void storeGroupDisMsg(BTMessage mMSG) {
    	if(!this.checkDB()){
            return;
        }
    	if (mMSG == null) {
    		return ;
    	}
    	try{
            ContentValues mValues= new ContentValues();
            mValues.put("Col_ID", mMSG.getGUID());
            mValues.put("MsgGUID", mMSG.getGUID());
            mValues.put("Col_Flag", mMSG.getFlag());
            mValues.put("Col_MsgType", mMSG.getType());
            mValues.put("Col_AttachmentCount", mMSG.getAttachmentCount());
            mValues.put("Col_SenderName", mMSG.getFrom());
            mValues.put("Col_Receivers",mMSG.getReceivers(true));
            mValues.put("Col_TalkID", mMSG.getTalkID());            
            mValues.put("Col_Sender", mMSG.getFromLoginName());
            mValues.put("Col_SendDate", mMSG.getDate());
            mValues.put("Col_MsgStatus", mMSG.getStatus());
            mValues.put("MsgContentType", mMSG.getContentType());
            // A null body or content throws here, inside the try, and the message is not stored.
            mValues.put("MsgBody", mMSG.getMsgBody().getBytes("UTF-8"));
            mValues.put("Col_Content", mMSG.getContent().getBytes("UTF-8"));
            mDB.insert("tb_Talk_Msg", null, mValues);

            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
		
	}
    /**
     * Single-group write using replace. Unlike storeGroups, it includes ViewOrder and overwrites a
     * conflicting row.
     */
    public synchronized void storeGroupInfo(BTGroupInfo group){
    	if(!this.checkDB()){
            return;
        }
    	
    	try{
			ContentValues mValues= new ContentValues();
			mValues.put("GroupID", group.getmGroupID(false));
			mValues.put("GroupName", group.getmGroupName());
			mValues.put("ParentID",group.getmParentID());
			mValues.put("ParentType", group.getmParentType());
			mValues.put("MemberType", group.getMemberType());
			mValues.put("ViewType", group.getmViewType());
			mValues.put("ViewCount", group.getmViewCount());
			mValues.put("ViewOrder", group.getmViewOrder());
			mValues.put("ItemIndex", group.getItemIndex());
			mValues.put("SyncID", group.getSyncID());
			mValues.put("ChildGroups",group.getGroupIdsString().getBytes("UTF-8"));
			mValues.put("ChildUsers", group.getUserIDsString().getBytes("UTF-8"));
		    mDB.replace("tb_Groups", null, mValues);
		    
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Builds all the SQL strings before opening the database, keyed by SQL text in a HashMap. It
     * then runs them in one transaction, binding each group's child-group and child-user ID
     * strings as UTF-8 blobs. The HashMap does not keep input order, and two groups whose SQL text
     * is identical leave one entry, holding the later group's child lists.
     */
    public void storeGroups(Collection groups){
        Map mAttatchs = new HashMap();
        Iterator mItr = groups.iterator();
        BTGroupInfo tmpGroup = null;
        while (mItr.hasNext()) {
            tmpGroup = (BTGroupInfo) mItr.next();

            String sql = createGroupSql(tmpGroup);
            mAttatchs.put(sql, tmpGroup);            
        }
        if(!this.checkDB()) {
            return;
        }
        // A failing statement is logged and skipped, and the transaction is still marked
        // successful, so all the statements that did run are committed together.
        mDB.beginTransaction();
        Iterator noticesIterator = mAttatchs.keySet().iterator();
        while (noticesIterator.hasNext()) {
            try {
                String groupSql = (String) noticesIterator.next();
                BTGroupInfo group = (BTGroupInfo) mAttatchs.get(groupSql);
                // The bytes are taken from the group stored as the map value for this SQL, so the
                // inline values and the bound blobs always belong to the same object.
                byte groupIdsBytes[] = group.getGroupIdsString().getBytes( "UTF-8");
                byte userIdsBytes[] = group.getUserIDsString().getBytes( "UTF-8");
                Object args[] = new Object[] {
                		groupIdsBytes, userIdsBytes                		
                };
                mDB.execSQL(groupSql, args);
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }
    /**
     * MsgStoreDate is the device's local time when the message is stored, in yyyy-MM-dd HH:mm:ss,
     * while MsgDate keeps the message's own date. The ID is left for the database to assign, so
     * later rows sort after earlier ones in the ID-ordered readers.
     */
    public void storeMessage(BTMessage mMSG){
        if(!this.checkDB()) {
            return;
        }
        if (mMSG == null) {
            return;
        }
        try{
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            ContentValues mTB = new ContentValues();
            mTB.putNull("ID");
            mTB.put("MsgGUID", mMSG.getGUID());
            mTB.put("MsgFlag", mMSG.getFlag());
            mTB.put("MsgFrom", mMSG.getFrom());
            mTB.put("MsgType", mMSG.getType());
            mTB.put("MsgAttachmentCount", mMSG.getAttachmentCount());
            mTB.put("MsgFromLoginName", mMSG.getFromLoginName());
            mTB.put("MsgTo", mMSG.getTo());
            mTB.put("MsgToLoginName", mMSG.getToLoginName());
            mTB.put("MsgDate", mMSG.getDate());
            mTB.put("MsgStoreDate",format.format(new Date()));
            mTB.put("MsgOpenDate",mMSG.getOpenDate());
            mTB.put("MsgStatus", mMSG.getStatus());
            mTB.put("MsgSubject", mMSG.getSubject());
            mTB.put("MsgContentType", mMSG.getContentType());
            // Body and content are encoded as UTF-8 to match the readers. A null in either throws
            // inside the try and the message is not stored.
            mTB.put("MsgBody", mMSG.getMsgBody().getBytes("UTF-8"));
            mTB.put("MsgContent", mMSG.getContent().getBytes("UTF-8"));
            mDB.insert("tb_MessageHisitory", null, mTB);            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }

    }
    /**
     * A null content is stored as an empty string, so getNotices can always decode the blob. The
     * read flag is stored as 1 or 0, the only two values getNotices maps back.
     */
    public void storeNotice(BTNoticeItemInfo notice)
    {
    	if(!this.checkDB()) {
            return;
        }
        if (notice == null) {
            return;
        }
        try{
            ContentValues mValues= new ContentValues();
            mValues.put("mNoticeTitle", notice.getNoticeTitle());
            mValues.put("mCreatorName", notice.getCreatorName());
            mValues.put("mNoticeTime", notice.getNoticeTime());
            mValues.put("mNoticeID", notice.getNoticeID());
            mValues.put("mCreatorLoginName", notice.getCreatorLoginName());
            String content = notice.getAllContent();
            content = content == null ? "":content;
            mValues.put("mAllContent", content.getBytes("UTF-8"));
            if (notice.isNoticeReaded()) {
            	mValues.put("mIsNoticeReaded", 1);
            }else {
            	mValues.put("mIsNoticeReaded", 0);
            }
            mDB.insert("tb_notices", null, mValues);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Replaces the whole list: it deletes all rows, then inserts each non-null contact in list
     * order. One ContentValues object is reused, and each pass overwrites the same keys. A null
     * list throws inside the try after the delete, leaving the table empty.
     */
    public void storeRecentContacts(List mSCL){
        if(!this.checkDB()) {
            return;
        }
        ContentValues mTB = null;
        try {
        	
            this.delRecentContacts();
            mTB = new ContentValues();
            Iterator mItr = mSCL.iterator();
            BTRecentContact mSC;
            while(mItr.hasNext()){
                
                mSC = (BTRecentContact)mItr.next();
                if (mSC == null) {
                    continue;
                }

                // The null ID is put again on every pass so each insert gets a new row ID instead
                // of carrying over a value.
                mTB.putNull("ID");
                mTB.put("ContactID", mSC.getContactID());
                mTB.put("ContactName", mSC.getName());
                mTB.put("ContactReceivers", mSC.getContactReceivers());
                mTB.put("ContactType", mSC.getContactType());
                long rowId = mDB.insert("tb_RecentContact", null, mTB);
                // The insert result is checked but nothing is done on -1, so a rejected contact is
                // silently left out of the list.
                if (rowId == -1) {
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The key stored in MsgFromLoginName depends on the message type: the sender's login name for
     * types 0 and 1, the talk ID for any other type. getUnreadMessageCount is later queried with
     * that same key.
     */
    public void storeUnreadMessage(BTMessage mMSG){
        if(!this.checkDB()) {
            return;
        }
        if (mMSG == null) {
            return;
        }
        
        try {
            ContentValues mTB = new ContentValues();
            mTB.putNull("ID");
            mTB.put("MsgID", mMSG.getGUID());
            if (mMSG.getType() == 1||mMSG.getType() == 0) {
                mTB.put("MsgFromLoginName", mMSG.getFromLoginName());
            } else {
                mTB.put("MsgFromLoginName", mMSG.getTalkID());
            }           
            mDB.insert("tb_UnreadedMessage", null, mTB);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    /**
     * Fills missing spell fields from the name before writing and also sets them on the user
     * object passed in, so the caller sees them. When getInformation is null, only the core
     * columns are written.
     */
    public void storeUser(BTUserItem mUser){
        if(!this.checkDB()){
            return;
        }
        
        try{
			ContentValues mTB= new ContentValues();
			mTB.put("UserID", mUser.getID());
			mTB.put("LoginName", mUser.getLoginName());
			mTB.put("Name", mUser.getName());
			mTB.put("GroupID", mUser.getGroupID());
			if(TextUtils.isEmpty(mUser.getNameSP()) || TextUtils.isEmpty(mUser.getNameAllSP())) {
				CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(mUser.getName());
				mUser.setNameSP(nameSpell.mSimpleSP);
				mUser.setNameAllSP(nameSpell.mFullSP);
			}
			mTB.put("NameSP", mUser.getNameSP());
			mTB.put("NameAllSP", mUser.getNameAllSP());
			
			mTB.put("Note", mUser.getNote());
			mTB.put("ItemIndex", mUser.getItemIndex());
			
			BTUserItemInformation info = mUser.getInformation();
			// Without an information object the detail columns are not put, so the insert leaves
			// them empty and getUsers reads them back empty into a new BTUserItemInformation.
			if(info != null){
				mTB.put("JobTitle", info.getJobTitel());
				mTB.put("DeptInfo", info.getDeptInfo());
				mTB.put("OPhone", info.getOPhone());
				mTB.put("Email", info.getEmail());
				mTB.put("Mobile", info.getMobile());
				mTB.put("Pic", info.getPIC());
				mTB.put("UserData1", info.getUserData1());
				mTB.put("UserData2", info.getUserData2());
				mTB.put("QQ", info.getQQ());
			}
			mDB.insert("tb_User", null, mTB);
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    }
    /**
     * Java picks between the two storeUsers overloads by the static type of the argument. A List
     * goes to the row-by-row overload below, and any other Collection comes here to the batched
     * transaction.
     */
    public void storeUsers(Collection mUsers){
        List mList = new ArrayList();
        Iterator mItr = mUsers.iterator();
        BTUserItem mUser = null;
        while (mItr.hasNext()) {
        	mUser = (BTUserItem) mItr.next();
        	mList.add(createUserSql(mUser));
        }
        if(!this.checkDB()) {
            return;
        }
        // Same transaction rule as storeGroups. A failing statement is logged and skipped, and
        // every other statement is committed.
        mDB.beginTransaction();
        Iterator noticesIterator = mList.iterator();
        while (noticesIterator.hasNext()) {
            try {
                String userSql = (String) noticesIterator.next();
                mDB.execSQL(userSql);
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }
    /**
     * Row-by-row path through storeUser, skipping null users. Each insert runs alone with no
     * shared transaction, and missing spell fields are filled, which the batch path does not do.
     */
    public void storeUsers(List mUsers){
        Iterator mItr = mUsers.iterator();
        BTUserItem mUser = null;
        while (mItr.hasNext()) {
            mUser = (BTUserItem) mItr.next();
            if (mUser != null) {
                this.storeUser(mUser);
            } 
        }
    }
    
    /** 更新组织信息*/
    public synchronized void upDateGroupinfo(BTGroupInfo mGroup){
        // Updates only the name, both child ID blobs and SyncID of the row matching the group's
        // ID. Other columns keep their stored values, and if no row matches, nothing is created.
        if(!this.checkDB()){
            return;
        }
        
        
		try{		
			ContentValues mTB= new ContentValues();
			mTB.put("GroupName", mGroup.getmGroupName());
			mTB.put("ChildGroups",mGroup.getGroupIdsString().getBytes("UTF-8"));
			mTB.put("ChildUsers", mGroup.getUserIDsString().getBytes("UTF-8"));
			mTB.put("SyncID", mGroup.getSyncID());
			
			mDB.update("tb_Groups", mTB, "GroupID=?", new String[]{mGroup.getmGroupID(false)});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

    }
    
    /**
     * Changes only Path and FileStatus of the rows with this attachment ID. Name, size and message
     * link stay as stored.
     */
    public void updateFileInfo(BTAttachmentInfo attachment){
        if(!this.checkDB()) {
            return;
        }
        try{
            ContentValues values = new ContentValues();
            values.put("Path", attachment.getPath());
            values.put("FileStatus", attachment.getStatus());
            mDB.update("tb_receive_file", values, "AttachGUID=?", new String[]{attachment.getID()});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    /**
     * Updates Ace and both child ID blobs for the folder's ObjID. Name, sizes and the other fields
     * stay as storeFolder wrote them.
     */
    public void updateFolder(BTFolderInfo folder)
    {
    	if(!this.checkDB()){
            return;
        }
		try{		
			ContentValues mTB= new ContentValues();
			mTB.put("Ace", folder.getAce());
			mTB.put("ChildFolders",folder.getFoldersString().getBytes("UTF-8"));
			mTB.put("ChildDocs", folder.getFilesString().getBytes("UTF-8"));
			mDB.update("tb_folders", mTB, "ObjID=?", new String[]{folder.getObjID(false)});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    /**
     * Updates only Name and OwnerID for this GID. DomainName keeps its stored value.
     */
    public void updateGroupDisInfo(BTGroupDisInfo groupDisInfo) {
		if(!this.checkDB()){
            return;
        }
		try{		
			ContentValues mTB= new ContentValues();
			mTB.put("Name", groupDisInfo.getName());
			mTB.put("OwnerID", groupDisInfo.getOwnerID());
			mDB.update("tb_GroupDis", mTB, "GID=?", new String[]{groupDisInfo.getID()});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
    /**
     * Returns the number of rows changed: 0 when no row has this Col_ID, -1 when the database
     * cannot open or the update throws.
     */
    public int updateGroupDisMsg(String mMsg_ID, int mStatus,String mSendData) {
    	int retVal = -1;
    	if(!this.checkDB()){
            return retVal;
        }
        try{
        	ContentValues values= new ContentValues();
        	values.put("Col_MsgStatus", mStatus);
        	values.put("Col_SendDate", mSendData);
        	
        	retVal = mDB.update("tb_Talk_Msg", values, "Col_ID=?", new String[]{mMsg_ID});
        	
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return retVal;
	}
    
    /**
     * Each flag adds one column to the update. With updateStatus true and the other two false,
     * only MsgStatus is written. With all three false, nothing runs and -1 is returned, the same
     * value as a failure.
     */
    public int updateMessage(BTMessage mMsg,boolean updateStatus,boolean updataOpenDate,boolean updateDate){
    	int retVal = -1;
        if(!this.checkDB()){
            return retVal;
        }
        try{
        	ContentValues values= new ContentValues();
        	if (updateStatus) {
        		values.put("MsgStatus", mMsg.getStatus());
			}
        	if (updataOpenDate) {
        		values.put("MsgOpenDate", mMsg.getOpenDate());
			}
        	if (updateDate) {
        		values.put("MsgDate", mMsg.getDate());
			}
        	// Without this check, an empty ContentValues would make update throw, since
        	// SQLiteDatabase.update needs at least one column.
        	if (values.size() > 0) {
        		retVal = mDB.update("tb_MessageHisitory", values, "MsgGUID=?", new String[]{mMsg.getGUID()});
			} 	
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return retVal;
    }
    /**
     *更新聊天记录之当会话名称改变时
     *@param   oldTalkID  原来的会话ID
     *@param   newTalkID   新的会话ID
     */
    public void updateMessageCaseRename(String oldTalkID,String newTalkID){
    	if(!this.checkDB()) {
            return;
        }
    	// Null or empty IDs are rejected after checkDB, so an unopened database is still opened
    	// first. Only tb_Talk_Msg is renamed; recent contacts are moved separately through
    	// updateRecentTalkId.
    	if (oldTalkID == null ||oldTalkID.length()==0||newTalkID==null||newTalkID.length()==0) {
        	
			return;
		}
    	try {
    		
			ContentValues values = new ContentValues();
			values.put("Col_TalkID", newTalkID);
			mDB.update("tb_Talk_Msg", values, "Col_TalkID=?", new String[]{oldTalkID});
		} catch (Exception e) {
			e.printStackTrace();
		}

    	
    }
    /**
     * values always holds MsgBody, so the size check always passes. A null body throws inside the
     * try and -1 is returned.
     */
    public int updateMsgBody(BTMessage mMsg) {
    	int retVal = -1;
        if(!this.checkDB()){
            return retVal;
        }
        try{
        	ContentValues values= new ContentValues();
        	
			values.put("MsgBody", mMsg.getMsgBody().getBytes("UTF-8"));
        	if (values.size() > 0) {
        		retVal = mDB.update("tb_MessageHisitory", values, "MsgGUID=?", new String[]{mMsg.getGUID()});
			} 	
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return retVal;
	}
    /**
     * Rewrites every notice field except the read flag, which only updateNoticeStatus changes. A
     * null content throws here and -1 is returned, whereas storeNotice would store it as empty.
     */
    public int updateNotice(BTNoticeItemInfo info){
        int ret = -1;
        if(!this.checkDB()) {
            return ret;
        }
        try{
        	ContentValues mTB= new ContentValues();
			mTB.put("mNoticeTitle", info.getNoticeTitle());
			mTB.put("mCreatorName", info.getCreatorName());
			mTB.put("mNoticeTime", info.getNoticeTime());
			mTB.put("mNoticeID", info.getNoticeID());
			mTB.put("mCreatorLoginName", info.getCreatorLoginName());
			mTB.put("mAllContent", info.getAllContent().getBytes("UTF-8"));
			ret = mDB.update("tb_notices", mTB, "mNoticeID=?", new String[]{info.getNoticeID()});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        return ret;
    	
    }
    /**
     * Returns the number of notices updated, 0 when the ID is unknown, or -1 on failure or when
     * the database cannot open.
     */
    public int updateNoticeStatus(String newsItemID,boolean isRead){
    	 int ret = -1;
         if(!this.checkDB()) {
             return ret;
         }
         try{
         	ContentValues mTB= new ContentValues();
			if (isRead) {
				mTB.put("mIsNoticeReaded", 1);
			} else {
				mTB.put("mIsNoticeReaded", 0);
			}
			ret = mDB.update("tb_notices", mTB, "mNoticeID=?", new String[]{newsItemID});
         }
         catch(Exception ex){
         	ex.printStackTrace();
         }
         return ret;
    	
    }
    /**
     * 更新会话人员信息表，把会话ID改变，或者将其删除
     * @param groupID 旧会话ID
     * @param newGroupDis 新会话信息
     * @param deleteFlag  为true时删除，否则更新
     */
    public void updateRecentTalkId(String groupID, BTGroupDisInfo newGroupDis, boolean deleteFlag) {
    	if(!this.checkDB()) {
            return;
        }
    	if (groupID == null ||groupID.length()==0) {
			return;
		}  	
    	// With deleteFlag false and newGroupDis null nothing happens. With false and a value, the
    	// contact row keyed by the old ID gets the new talk ID and name, and keeps its
    	// ContactReceivers and ContactType.
    	if (!deleteFlag) {
    		if (newGroupDis != null){
	        	try {
					ContentValues values = new ContentValues();
					values.put("ContactID", newGroupDis.getTalkID());
					values.put("ContactName", newGroupDis.getName());
					mDB.update("tb_RecentContact", values, "ContactID=?", new String[]{groupID});
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}else {
				return;
			}
    	}else {
    		try {
    			// Deletes every recent-contact row keyed by the old ID. Messages of that talk
    			// remain in tb_Talk_Msg.
    			mDB.delete("tb_RecentContact", "ContactID=?", new String[]{groupID});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  	
        
	}
	/**
	 * Keyed on login name, so the login name itself cannot be changed here. Like storeUser, it
	 * fills missing spell fields on the object passed in. Returns the number of rows changed, or
	 * -1.
	 */
	public int updateUser(BTUserItem mUser){
        int retVal = -1;
        if(!this.checkDB()){
            return retVal;
        }
        try{
        	ContentValues mTB= new ContentValues();
			
			mTB.put("Name", mUser.getName());
			if(TextUtils.isEmpty(mUser.getNameSP()) || TextUtils.isEmpty(mUser.getNameAllSP())) {
				CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(mUser.getName());
				mUser.setNameSP(nameSpell.mSimpleSP);
				mUser.setNameAllSP(nameSpell.mFullSP);
			}
			mTB.put("NameSP", mUser.getNameSP());
			mTB.put("NameAllSP", mUser.getNameAllSP());
			mTB.put("Note", mUser.getNote());
			mTB.put("GroupID", mUser.getGroupID());
			mTB.put("ItemIndex", mUser.getItemIndex());
			
			BTUserItemInformation info = mUser.getInformation();
			// Without an information object the detail columns are left out of the update and keep
			// their stored values, unlike storeUser, where they would simply not be written.
			if(info != null){
				mTB.put("JobTitle", info.getJobTitel());
				mTB.put("DeptInfo", info.getDeptInfo());
				mTB.put("OPhone", info.getOPhone());
				mTB.put("Email", info.getEmail());
				mTB.put("Mobile", info.getMobile());
				mTB.put("Pic", info.getPIC());
				mTB.put("UserData1", info.getUserData1());
				mTB.put("UserData2", info.getUserData2());
				mTB.put("QQ", info.getQQ());
			}
			retVal = mDB.update("tb_User", mTB, "LoginName=?", new String[]{mUser.getLoginName()});
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        return retVal;
    }  
}
