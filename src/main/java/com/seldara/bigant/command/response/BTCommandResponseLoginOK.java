/*
 * Turns a login reply into a BTLoginInfo and a matching BTUserItem when param 0 equals "OK" in any
 * letter case. Positional params give the user and server identifiers, and named properties give
 * server addresses, ports, flags, token and branding values. Any other param 0 leaves mIsLoginOK
 * false and mUser null, and mLoginInfo is created but not marked as logged in.
 */
package com.seldara.bigant.command.response;

import android.text.TextUtils;

import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTDateUtil;

public class BTCommandResponseLoginOK extends BTCommandResponse {
	public boolean mIsLoginOK = false;
	public BTLoginInfo mLoginInfo = null;
	public BTUserItem mUser = null;
	public BTCommandResponseLoginOK(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			mLoginInfo = new BTLoginInfo();
			CTalkCommand cmd = cmdRes.getCommand();
			String content = cmd.GetParam(0);//0:“OK”
			if(content.equalsIgnoreCase("OK")){
				mIsLoginOK = true;
				mLoginInfo.setLogined(true);
				mLoginInfo.setUserID(cmd.GetParam(1));//1: 用户流水号
				mLoginInfo.setLoginName(cmd.GetParam(2));//2: 用户登陆名
				mLoginInfo.setUserName(cmd.GetParam(3));//3: 用户名
				mLoginInfo.setserverID(cmd.GetParam(5));//5: 服务器流水号
				mLoginInfo.setSortLevel(cmd.GetParam(8));//8: 排序级别
				mLoginInfo.setcompanyName(cmd.GetPropData("companyname"));//接收公司名称
				mLoginInfo.setNote(cmd.GetPropData("Note"));//接收用户备注信息
				// The stored millis come from the device clock at parse time, not from the reply.
				mLoginInfo.setserverMillis(System.currentTimeMillis());
				//baseace
				String baseace = cmd.GetPropData("baseace");
				long BaseAce = 0;
				// The empty check must run first because isDigitsOnly("") is true; "123" gives
				// 123, while "12a" or a missing value keeps 0.
				if (!TextUtils.isEmpty(baseace) && TextUtils.isDigitsOnly(baseace)){
					BaseAce = Long.valueOf(baseace);
				}
				mLoginInfo.setBaseAce(BaseAce);
				mLoginInfo.setDocServerInfo(cmd.GetPropData("ADSServer"), cmd.GetPropDataToInt("ADSPort"));
				mLoginInfo.setFileServerInfo(cmd.GetPropData("fileserveraddr"), cmd.GetPropDataToInt("fileserverport"));
				mLoginInfo.setCenterFileServer(cmd.GetPropData("centerfileserveraddr"), cmd.GetPropDataToInt("centerfileserverport"));
				mLoginInfo.setServerFlags(cmd.GetPropData("serverflag"));
				mLoginInfo.setDomainName(cmd.GetPropData("domainname"));
				// servertime is shifted from GMT to local text first, then parsed with this
				// pattern into epoch millis.
				long nDate = BTDateUtil.strDateToLong(BTDateUtil.gmt2local(cmd.GetPropData("servertime")), "yyyy-MM-dd HH:mm:ss");
				mLoginInfo.setLoginTime(nDate);
				//登陆密钥
				mLoginInfo.setToken(cmd.GetPropData("token"));
				mLoginInfo.setOaAddress(cmd.GetPropData("OA_Address"));
				mLoginInfo.setAVAddress(cmd.GetPropData("AV_Address"));
				mLoginInfo.setLoginBg(cmd.GetPropData("clientbackground"));
				mLoginInfo.setDefaultPwd(cmd.GetPropData("DefaultPassword"));
				mLoginInfo.setAppPackageName(cmd.GetPropData("AppPackageForAndroid"));
				mLoginInfo.setAppName(cmd.GetPropData("AppNameForMobile"));
				// Built only after the login info is filled, so it copies the ID, names and note
				// already set there.
				mUser = new BTUserItem();
				mUser.setID(mLoginInfo.getUserID());
				mUser.setName(mLoginInfo.getUserName());
				mUser.setLoginName(mLoginInfo.getLoginName());
				mUser.setNote(mLoginInfo.getNote());
				mLoginInfo.setSensitiveWord(cmd.GetContent());
			}
		}
	}
}
