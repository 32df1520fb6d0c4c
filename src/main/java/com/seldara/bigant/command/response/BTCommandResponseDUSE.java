/*
 * Builds a BTDocLoginInfo from a loaded login response: parameters 1 to 3 give the user id, user
 * and user name, and the dbtype, roles and serverflag properties fill the rest. If loading did not
 * finish, mLoginInfo stays null.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTDocLoginInfo;
import com.seldara.bigant.data.CTalkCommand;

/**
 * 登陆文档服务器
 *
 */
public class BTCommandResponseDUSE extends BTCommandResponse{
	
	public BTDocLoginInfo mLoginInfo;

	public BTCommandResponseDUSE(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();			
			mLoginInfo = new BTDocLoginInfo();
			String strTmp = pComd.GetParam(1);
			// Empty values are skipped, so the matching BTDocLoginInfo field keeps its default.
			if (!strTmp.equals(""))
				mLoginInfo.setUserID(strTmp);
			strTmp = pComd.GetParam(2);
			if (!strTmp.equals(""))
				mLoginInfo.setUser(strTmp);
			strTmp = pComd.GetParam(3);
			if (!strTmp.equals(""))
				mLoginInfo.setUserName(strTmp);
			
			strTmp = pComd.GetPropData("dbtype");
			if (!strTmp.equals(""))
				mLoginInfo.setDbtype(strTmp);
			strTmp = pComd.GetPropData("roles");
			if (!strTmp.equals(""))
				mLoginInfo.setRoles(strTmp);
			strTmp = pComd.GetPropData("serverflag");
			if (!strTmp.equals(""))
				mLoginInfo.setSerVerFlag(strTmp);
		}
		
	}
	
	
	
}
