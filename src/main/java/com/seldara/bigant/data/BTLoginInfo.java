/*
 * Keeps the state of one login session: success and dropped flags, user identity, token, app
 * details, addresses and three file-related server endpoints. The constructor creates the endpoint
 * objects once, with empty names and default ports, and their setters then update them in place.
 * Department permission text given to setDepartInfo is parsed into entries, and isInDepartList
 * checks a contact-tree node against them. Several setters ignore null, so those fields keep their
 * previous or default value.
 */
package com.seldara.bigant.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/************************************************************************
描 述：登录相关业务数据
************************************************************************/
public class BTLoginInfo{

	public static final int NO_LOGIN = 0;
	public static final int LOGINED = 1;
	public static final int LOGIN_OUT = 2;
	public static final String TAG = "BTLoginInfo";
	
	// 是否登录成功
	private boolean mLogined = false;

	private boolean mIsDropped = false;
	
	// 部门权限信息
	private List mDepartInfo = new ArrayList();
	private String mToken;
	/**
	 * Raw comma-separated text last passed to setDepartInfo; mDepartInfo holds its parsed form.
	 */
	private String mStrDepartInfo;
	
	// 用户信息
	private String mUserID = "0";
	private String mSortLevel = "10000";
	private String mLoginName = "";
	private String mUserName = "";
	private String mDesc = "";
	private String mPassWord = "";
	private String mAccount;
	private String mServerID = "";
	private String mCompanyName = "";
	// 服务器时间。
	private long mServerMillis = 0;

	// 登录时间
	private long mLoginTime = 0;
	
	private long mBaseAce = 0;
	
	// 当前登录app package信息
	private String mAppPackageName;
	// 当前登录app name
	private String mAppName;

	// 登录DomainName
	private String mDomainName;

	// 系统公告详情
	private String mNote;
	
	// OA系统地址
	private String mOaAddress;
	
	// 音视频地址
	private String mAVAddress;
	
	
	//登录背景地址
	private String mLoginBg;
	
	//敏感词
	private String sensitiveWord;

	// 登录默认密码
	private String mDefaultPwd;
	
	// 登录服务器参数
	private int mServerFlags;
	
	// 文件预览服务地址端口
	private ServerInfo mDocServerInfo;
	private ServerInfo mFileServerInfo;
	// 文件中转服务
	private ServerInfo mCenterFileServer;
	
	/**
	 * Creates all three endpoint objects so getters and setters never meet null; the setters below
	 * change only fields on these instances.
	 */
	public BTLoginInfo() {
		mDocServerInfo = new ServerInfo();
		mDocServerInfo.m_serverName = "";
		mDocServerInfo.m_serverPort = 6661;
		mFileServerInfo = new ServerInfo();
		mFileServerInfo.m_serverName = "";
		mFileServerInfo.m_serverPort = 6663;
		mCenterFileServer = new ServerInfo();
		mCenterFileServer.m_serverName = "";
		mCenterFileServer.m_serverPort = 6663;
	}

	public String getAVAddress(){
		return mAVAddress;
	}
	
	public String getAccount() {
		return mAccount;
	}

	public String getAppName(){
		return mAppName;
	}
	
	public String getAppPackageName(){
		return mAppPackageName;
	}
	
	public long getBaseAce(){
		return mBaseAce;
	}

	public ServerInfo getCenterFileServer(){
		return mCenterFileServer;
	}
	
	public String getDefaultPwd(){
		return mDefaultPwd;
	}
	
	public String getDesc() {
		return mDesc;
	}
	
	public ServerInfo getDocServerInfo(){
		return mDocServerInfo;
	}
	
	public String getDomainName(){
		return mDomainName;
	}
	
	public ServerInfo getFileServerInfo(){
		return mFileServerInfo;
	}
	
	public String getLoginBg(){
		return mLoginBg;
	}
	
	public String getLoginName(){
		return mLoginName;
	}
	
	public long getLoginTime(){
		return mLoginTime;
	}
	
	public String getNote(){
		return mNote;
	}
	
	public String getOaAddress(){
		// Returns "" while no address has been set, rather than null.
		return mOaAddress == null ? "" : mOaAddress;
	}
	
	
	public String getPassWord() {
		return mPassWord;
	}
	
	
	public String getSensitiveWord() {
		return sensitiveWord;

	}
	
	public int getServerFlags() {
		return mServerFlags;
	}
	
	public String getSortLevel() {
		return mSortLevel;
	}
	
	public String getStrDepartInfo(){
		return mStrDepartInfo;
	}
	
	public String getToken(){
		return mToken;
	}
	
	public String getUserID() {
		return mUserID;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public String getcompanyName(){
		return mCompanyName;
	}
	
	public String getserverID(){
		return mServerID;
	}
	
	public long getserverMillis(){
		return mServerMillis;
	}
	
	public boolean isDropped(){
		return mIsDropped;
	}

	public boolean isInDepartList(BTGroupInfo gInfo){
		boolean bRet = false;
		// With an empty department list the loop never runs and the result stays false.
		for(BTDepartInfo dInfo : (List<BTDepartInfo>)mDepartInfo){
			// 界面可视权限
			if(gInfo.getMemberType() == BTMemberItem.HS_ITEMTYPE_VIEW){
				if(dInfo.isExistView(gInfo.getmGroupID(true))){
					 bRet = true;
					break;
				}
			}
			else{
				if(dInfo.isExistDepart(gInfo.getmGroupID(true))){
					 bRet = true;
					break;
				}
			}
		}
		return bRet;
	}
	
	public boolean isLogined() {
		return mLogined;
	}

	public void setAVAddress(String sAVAddress){
		mAVAddress = sAVAddress;
	}

	public void setAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public void setAppName(String appName){
		mAppName = appName;
	}

	public void setAppPackageName(String packageName){
		mAppPackageName = packageName;
	}
	
	public void setBaseAce(long baseAce){
		mBaseAce = baseAce;
	}
	
	public void setCenterFileServer(String sTAddress, int nTPort){
		// Updates the shared endpoint in place, so any caller already holding it from
		// getCenterFileServer sees the new values.
		mCenterFileServer.m_serverName = sTAddress;
		mCenterFileServer.m_serverPort = nTPort;
	}
	
	public void setDefaultPwd(String sDefaultPwd){
		mDefaultPwd = sDefaultPwd;
	}

	public void setDepartInfo(String sDepartInfo){
		mStrDepartInfo = sDepartInfo;
		// Each comma-separated piece becomes one parsed entry appended to mDepartInfo, and entries
		// from earlier calls stay in the list.
		String[] temp = sDepartInfo.split(",");
		for(String tStr : temp){
			BTDepartInfo dInfo = new BTDepartInfo();
			dInfo.parseData(tStr);
			mDepartInfo.add(dInfo);
		}
	};
	
	public void setDesc(String newValue) {
		// Null is ignored and the previous description kept.
		if(newValue != null){
			mDesc = newValue;
		}
	}

	public void setDocServerInfo(String ip, int port){
		mDocServerInfo.m_serverName = ip;
		mDocServerInfo.m_serverPort = port;
	}
	
	public void setDomainName(String sDomainName){
		mDomainName = sDomainName;
	}
	
	public void setDropped(boolean bDropped){
		mIsDropped = bDropped;
	}
	
	public void setFileServerInfo(String ip, int port){
		mFileServerInfo.m_serverName = ip;
		mFileServerInfo.m_serverPort = port;
	}
	
	public void setLoginBg(String sLoginBg){
		mLoginBg = sLoginBg;
	}
	
    /**
     * Null is ignored. The name is stored lower-cased independently of the locale, so "Bob" is kept as
     * "bob".
     */
    public void setLoginName(String newValue) {
    	if(newValue == null){
			return ;
		}

    	mLoginName = newValue.toLowerCase(Locale.ROOT);
    }

    public void setLoginTime(long loginTime){
    	mLoginTime = loginTime;
    }
    
	public void setLogined(boolean logined) {
		mLogined = logined;
	}

	public void setNote(String noteData){
		if(noteData != null){
			mNote = noteData;
		}
	}
	
	public void setOaAddress(String sOaAddress){
		mOaAddress = sOaAddress;
	}
	
	
	public void setPassWord(String newValue) {
		// Null is ignored, keeping the "" default or the last password.
		if(newValue != null){
			mPassWord = newValue;
		}
	}
	
	public void setSensitiveWord(String sensitiveWord) {
		this.sensitiveWord = sensitiveWord;

	}
	
	public void setServerFlags(String sFlags){
		try{
			// "8" gives 8. Text that is not a decimal int, or null, raises NumberFormatException
			// and leaves 0.
			mServerFlags = Integer.valueOf(sFlags).intValue();
		}
		catch (NumberFormatException e){
			e.printStackTrace();
			mServerFlags = 0;
		}
	}
	
	public void setSortLevel(String sortLevel) {
		mSortLevel = sortLevel;
	}
	 
	public void setToken(String sToken){
		mToken = sToken;
	}
	
	public void setUserID(String newValue) {
		mUserID = newValue;
	}
	
	public void setUserName(String newValue) {
		if(newValue != null){
			mUserName = newValue;
		}
	}
	
	public void setcompanyName(String newValue){
		if(newValue != null){
			mCompanyName = newValue;
		}
	}

	public void setserverID(String newValue){
		// Null is ignored, keeping the "" default or the last value.
		if(newValue != null){
			mServerID = newValue;
		}
	}

	public void setserverMillis(long newValue){
		mServerMillis = newValue;
	}
}
