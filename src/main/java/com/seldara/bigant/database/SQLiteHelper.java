/*
 * Defines the schema of the local SQLite store and how it moves between versions. SQLiteOpenHelper
 * calls onCreate when the database file is new and onUpgrade when the stored version is below the
 * one given to the constructor. onCreate issues only CREATE TABLE IF NOT EXISTS statements, so it
 * can run again over an existing database. onUpgrade relies on that: it drops or alters tables
 * first and then calls onCreate to fill in whatever is absent.
 */
package com.seldara.bigant.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SQLiteHelper extends SQLiteOpenHelper{
	/**
	 * Kept in step with onUpgrade, whose branches test for 16 and 17; the constructor takes its
	 * version as a parameter, so the version in force is whatever the caller passes.
	 */
	public static final int DB_VERSION = 17;	//升级时一定记得修改数据库版本号
	//数据表名称
	public static final String TableName_Message_Hisitory = "tb_MessageHisitory";
	public static final String TableName_GroupDis_Msg = "tb_Talk_Msg";
	public static final String TableName_UnreadedMessage = "tb_UnreadedMessage";
	public static final String TableName_RecentContact = "tb_RecentContact";
	public static final String TableName_Users = "tb_User";
	public static final String TableName_Groups = "tb_Groups";
	public static final String TableName_Folders = "tb_folders";
	public static final String TableName_Documents = "tb_documents";
	public static final String TableName_ReceiveFiles = "tb_receive_file";
	public static final String TableName_Notices = "tb_notices";
	public static final String TableName_LOGIN_INFO = "tb_login_info";
	public static final String TableName_GroupDis = "tb_GroupDis";
	
	/**
	 * Passes null for the cursor factory, so default cursors are used; the file is opened, and
	 * onCreate or onUpgrade run, only on the first getReadableDatabase or getWritableDatabase
	 * call.
	 */
	public SQLiteHelper(Context context, String name, int version) {
		super(context,name,null,version);
	}
	
	/**
	 * Creates twelve tables, one per name constant. Users, groups and login info key on a text
	 * column, so inserting a duplicate LoginName, GroupID or UserID fails unless the insert names
	 * a conflict action. The group-discussion message table's Col_ID has no declared type and is
	 * not INTEGER PRIMARY KEY, so it is not a rowid alias and each row must supply it; its sender
	 * columns use COLLATE NOCASE, so comparisons ignore ASCII case.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All statements share one try, so a failing CREATE skips every later one: if the users
		// table failed, the groups through documents tables would not exist.
		try {
			//创建消息历史记录表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_Message_Hisitory+
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT,MsgGUID VARCHAR(50),MsgFlag INTEGER," +
					"MsgFrom VARCHAR(20),MsgFromLoginName VARCHAR(20),MsgTo VARCHAR(20)," +
					"MsgToLoginName VARCHAR(20),MsgDate VARCHAR(30)," +
					"MsgOpenDate VARCHAR(30),MsgStoreDate VARCHAR(30)," +
					"MsgStatus INTEGER,MsgContentType VARCHAR(10),MsgSubject VARCHAR(100),MsgType INTEGER DEFAULT(0)," +
					"MsgAttachmentCount INTEGER DEFAULT(0),MsgBody BLOB,MsgContent BLOB);");
			
			//创建群组讨论消息历史纪录表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_GroupDis_Msg+
									 "(Col_ID NOT NULL PRIMARY KEY,"+//消息ID
									 "MsgGUID VARCHAR(50),"+//消息的GUID
									 "Col_Subject VARCHAR(50),"+//主题
									 "Col_Sender VARCHAR(50) COLLATE NOCASE,"+//发送者
									 "Col_SendDate VARCHAR(30),"+//发送日期时间
									 "Col_Flag INTEGER,"+//消息标识
									 "Col_AttachmentCount INTEGER DEFAULT(0),"+//附件数量
									 "Col_SaveToDB bit,"+//数据是否保存到了数据库中
									 "Col_DataPath VARCHAR(50),"+//数据保存的路径
									 "Col_TalkID VARCHAR(50),"+//群组讨论组ID
									 "Col_Attitude VARCHAR(50),"+
									 "Col_SenderIP VARCHAR(50),"+//发送者登陆的IP地址
									 "Col_SenderMAC VARCHAR(50),"+//发送者登陆的MAC地址
									 "Col_Receivers VARCHAR(50),"+//接收者
									 "Col_IsDelete bit,"+
									 "Col_MsgType INTEGER,"+//消息类型
									 "Col_MsgStatus INTEGER,"+//消息状态
									 "Col_SenderName VARCHAR(50) COLLATE NOCASE,"+//发送者姓名
									 "MsgBody BLOB,"+//消息主体
									 "Col_Content BLOB,"+//消息内容
									 "MsgContentType VARCHAR(10),"+
									 "Col_Order INTEGER"+//消息顺序
									 ");");
			//创建未读消息表	
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_UnreadedMessage+"" +
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"MsgID VARCHAR(50)," +
					"MsgFromLoginName VARCHAR(50));");
			
			//创建最近联系人表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_RecentContact+
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ContactID VARCHAR(50)," +
					"ContactName VARCHAR(50)," +
					"ContactReceivers VARCHAR(50)," +
					"ContactType INTEGER);");
			
			//创建用户表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_Users+"(LoginName VARCHAR(50) NOT NULL PRIMARY KEY," +
					"UserID INTEGER," +
					"Name VARCHAR(50)," +
					"NameSP VARCHAR(50)," +
					"NameAllSP VARCHAR(50)," +
					"Note VARCHAR(50)," +
					"JobTitle VARCHAR(50)," +
					"DeptInfo VARCHAR(50)," +//部门信息
					"QQ VARCHAR(20)," +//QQ号码
					"OPhone VARCHAR(50)," +
					"Email VARCHAR(50)," +
					"Mobile VARCHAR(50)," +
					"ItemIndex INTEGER," +
					"GroupID VARCHAR(50)," +
					"UserData1 VARCHAR(50)," +
					"UserData2 VARCHAR(50)," +
					"Pic VARCHAR(50));");
			
			//创建群组部门表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_Groups+"(GroupID VARCHAR(50) NOT NULL PRIMARY KEY," +
					"GroupName VARCHAR(50)," +
					"ParentID VARCHAR(50)," +
					"MemberType INTEGER," +
					"ParentType INTEGER," +
					"ViewType INTEGER," +
					"ViewCount INTEGER," +
					"ItemIndex INTEGER," +
					"SyncID VARCHAR(15)," +
					"ViewOrder INTEGER," +
					"ChildGroups BLOB," +
					"ChildUsers BLOB);");
			
			//创建文件接收表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_ReceiveFiles+
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"AttachGUID VARCHAR(50)," +
					"MsgGUID VARCHAR(50)," +
					"MsgType VARCHAR(50)," +
					"FileName VARCHAR(50)," +
					"FileSize INTEGER," +
					"FSHost VARCHAR(50)," +
					"Type INTEGER," +
					"FileType INTEGER," +
					"FileInfos BLOB," +
					"FileStatus INTEGER," +
					"Path VARCHAR(50));"
					);
			
			//创建通知表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_Notices+"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +		//通知编号(自添加的)
					"mNoticeTitle VARCHAR(100),"+		//通知标题
					"mCreatorName VARCHAR(50),"+		//通知创建者
					"mNoticeTime VARCHAR(30),"+			//通知时间
					"mNoticeID VARCHAR(50),"+			//通知的GUID号
					"mCreatorLoginName VARCHAR(50),"+	//通知创建者的loginname
					"mAllContent BLOB,"+					//通知内容
					"mIsNoticeReaded INTEGER"+			//该通知是否已读
					");");
			
			//创建用于存储登录信息的表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_LOGIN_INFO+
					"(UserID VARCHAR(50) NOT NULL PRIMARY KEY," +
					"LoginName VARCHAR(50)," +
					"UserName VARCHAR(50)," +
					"ServerID VARCHAR(50)," +
					"CompanyName VARCHAR(50)," +
					"DocServer VARCHAR(100)," +
					"FileServer VARCHAR(100)," +
					"DomainName VARCHAR(50)," +
					"DepartInfo VARCHAR(1024)," +
					"UpdateOrgTime VARCHAR(50));"
					);
			
			//创建用于存群组讨论
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_GroupDis+"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"GID VARCHAR(50)," +
					"Name VARCHAR(50)," +
					"OwnerID VARCHAR(50)," +
					"DomainName VARCHAR(50)" +
					");");

			//创建文档中心的文件夹表和文档表
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_Folders+"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ObjID VARCHAR(50),Type VARCHAR(10),Style VARCHAR(10),Name VARCHAR(100),Ace VARCHAR(20)," +
					"DisplayName VARCHAR(100),RootSize VARCHAR(20),UsedSize VARCHAR(20),ClassId VARCHAR(10)," +
					"CreatorName VARCHAR(50),CreateDate VARCHAR(30),ParentID VARCHAR(50),ChildFolders BLOB,ChildDocs BLOB);");
			// No foreign key ties ParentID to a folder's ObjID, so SQLite does not check that
			// link; folder rows also carry ChildFolders and ChildDocs blobs.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName_Documents+"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ObjID VARCHAR(50),Style VARCHAR(10),CreatorName VARCHAR(50),CreateDate VARCHAR(30)," +
					"ModifyDate VARCHAR(30),FileSize VARCHAR(20),Ver VARCHAR(10),UserData VARCHAR(100)," +
					"FileName VARCHAR(100),Ace VARCHAR(20),ParentID VARCHAR(50));");
			
		} catch (SQLException e) {
			// The error is only printed, so onCreate returns normally and the helper stores the
			// new version; a missing table is not created until onCreate runs again, as it does at
			// the end of onUpgrade.
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks one of three paths by oldVersion, then always calls onCreate. Below 16 (say 15) or
	 * above 17, ten tables are dropped with their data and rebuilt empty. At 16, the users table
	 * gains a QQ column and keeps its rows. At 17, nothing is dropped or altered, so onCreate only
	 * adds tables that are absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/** 旧版本(16之前)升级时,直接将表全部删除
		 * 
		 */
		if(!(oldVersion >= 16 && oldVersion <= 17)){
			//删除原有的数据库table ， 然后进行创建
			db.execSQL("DROP TABLE "+TableName_Message_Hisitory);
			db.execSQL("DROP TABLE "+TableName_RecentContact);
			db.execSQL("DROP TABLE "+TableName_UnreadedMessage);
			db.execSQL("DROP TABLE "+TableName_Users);
			db.execSQL("DROP TABLE "+TableName_Groups);
			db.execSQL("DROP TABLE "+TableName_GroupDis_Msg);
			db.execSQL("DROP TABLE "+TableName_ReceiveFiles);
			db.execSQL("DROP TABLE "+TableName_Folders);
			db.execSQL("DROP TABLE "+TableName_Documents);
			// The login-info and group-discussion tables are not in this list, so their rows
			// survive and onCreate leaves them as they are.
			db.execSQL("DROP TABLE "+TableName_Notices);
		}
		//新增了一个字段，直接将该字段插入表中。
		else if(oldVersion<17){
			// Needed because onCreate's IF NOT EXISTS skips the existing users table and would not
			// add the column; existing rows get NULL for QQ.
			db.execSQL("ALTER TABLE "+TableName_Users+" ADD COLUMN QQ VARCHAR(20)");
		}
		
	
		onCreate(db);	//重新创建缺失的数据表
	}
	
	
}
