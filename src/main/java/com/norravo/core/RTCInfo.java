/*
 * Lazily created singleton holding process-wide call state and configuration: the current context,
 * server address, ICE settings, local and remote ids, and call flags. RTCClient writes the role
 * and ids here and reads them back when messages arrive. reset rebuilds svrUrl from the current
 * svrIP and svrPort, so those must be set before reset for the URL to use them.
 */
package com.norravo.core;

import android.content.Context;

import java.util.LinkedList;

import org.webrtc.PeerConnection.IceServer;

public class RTCInfo {
	
	/**
	 * Must be an Activity when RTCClient handles login or call messages, since it casts it; reset
	 * sets it to null.
	 */
	public Context curContext;
	private static RTCInfo mInstance = null;
	public RTCLoginCallback loginActivity;
	public RTCUserInfoList onlineUsers;

	public String stunURL = "";
	public String turnURL = "";
	
	public String myPhoneInfo = "";

	public String turnUserName = "";
	public String turnPwd = "";
	public int talkingCount;
	// 自己的账号名称
	public String myID = "";
	// 自己的帐号密码
	public String myPwd = "";
	// 服务器地址
	public String svrIP = "";
	// 服务器端口
	public int svrPort = 4000;

	public String svrUrl = "ws://203.0.113.10:8080/helloworld";
	// 对方账号名称
	public String toID = "";
	// 对方昵称
	public String toName = "";
	// 是我打的呢，还是别人打我？
	public boolean isCaller = false;
	// 登录成功
	public boolean isLogined = false;
	/**
	 * Blocks incoming-call broadcasts while true; stopRTC and reset clear it.
	 */
	public boolean isRuning = false;
	// 是否静音
	public boolean isMute = false;
	public int resolutionIndex = 0;
	public int frameRate = 10;
	
	public int actionModel = RTCConst.actionModelMtor;
	public boolean iceConnected = false;
	
	public int errCode;

	private RTCInfo() {
	}

	public static RTCInfo getInstance() {
		if (mInstance == null) {
			mInstance = new RTCInfo();
		}

		return mInstance;
	}

	/**
	 * Always returns two entries, even with empty URLs. Example: stunURL "srv:3478" gives
	 * "stun:srv:3478", and the TURN entry adds turnUserName and turnPwd.
	 */
	public LinkedList getIceServers() {
		LinkedList<IceServer> iceServers = new LinkedList<IceServer>();

		iceServers.add(new IceServer("stun:" + getInstance().stunURL));
		iceServers.add(new IceServer("turn:" + getInstance().turnURL,
				getInstance().turnUserName, getInstance().turnPwd
				));
		
		return iceServers;
	}

	public String getSvrAddr() {
		String out = "";
		out = "http://" + svrIP;
		out += ":" + svrPort + "/";
		return out;
	}

	public void reset() {

		svrUrl = "ws://203.0.113.10:8080/helloworld";
		svrUrl = "ws://203.0.113.10:8080/one2one";
		svrUrl = "ws://203.0.113.10:8080/one2many";
		svrUrl = "ws://203.0.113.20:8080/one2one";
		
		svrUrl = "ws://" + svrIP + ":" + svrPort + "/one2one";
		
		resolutionIndex = RTCConst.screenResolutionNormal;
		this.isMute = false;
		this.actionModel = RTCConst.actionModelAV;
		
		this.isCaller = false;
		this.isRuning = false;
		this.isLogined = false;

		this.iceConnected = false;
		this.toID = "";
		this.toName = "";

		stunURL = "203.0.113.10";
		turnURL = "203.0.113.10";
		
		turnPwd = "<turn-password>";
		turnUserName = "<turn-user>";
		
		this.errCode = 0;
		curContext = null;
		loginActivity = null;
		
		onlineUsers = new RTCUserInfoList();
	}

	public void setSvrAddress(String ip, int port) {
		svrIP = ip;
		svrPort = port;
		svrUrl = "ws://" + svrIP + ":" + svrPort + "/one2one";
	}
}
