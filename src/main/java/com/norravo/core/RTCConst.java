/*
 * Shared constants: preference keys, resolution levels, the communication modes stored in
 * RTCInfo.actionModel, error codes, and the broadcast action names RTCClient sends on the current
 * context.
 */
package com.norravo.core;

public class RTCConst {

	public static final String ICE_CONNECTING = "CONNECTING";
	public static final String Preference_Name = "RTC_Preference_Name";
	public static final String mJsonTag = "mJsonTag";
	public static final String mFlagUserName = "USER_ID";
	public static final String mFlagPwd = "USER_Pwd";
	public static final String mFlagSvrAddr = "SVR_IP_Name";
	public static final String mFlagSvrPort = "SVR_TCPPort";
	public static final String CMD_SVR_ERROR = "error";

	// 屏幕像素
	public static final int screenResolutionLow = 0;
	public static final int screenResolutionNormal = 1;
	public static final int screenResolutionHight = 2;
	
	//通信模式 0 监控; 1 视频; 2 仅音频; 
	public static final int actionModelMtor = 0;
	public static final int actionModelAV = 1;
	public static final int actionModelOnlyAudio = 2;

	// 没错误
	public static String NO_ERROR = "0";

	// 错误码
	public static int CAN_NOT_CONN_SVR = 3000;
	
	/**
	 * These codes are stored in RTCInfo.errCode before broadcastSysError is sent. CAN_NOT_CONN_SVR
	 * (3000) is instead passed to the login callback.
	 */
	public static final int errCode_LoginFailture = 100;
	public static final int errCode_SocketException = 101;

	// 广播 Action
	static public String broadcastRefreshCountTimer = "broadcastRefreshCountTimer";
	/**
	 * Receivers must register for these exact strings; RTCClient sends only SysError, IncomingCall
	 * and StopCall.
	 */
	static public String broadcastSysError = "broadcastSysError";
	static public String broadcastIncomingCall = "broadcastIncomingCall";
	static public String broadcastStopCall = "broadcastStopCall";
	static public String broadcastRefuseCall = "broadcastRefuseCall";
}
