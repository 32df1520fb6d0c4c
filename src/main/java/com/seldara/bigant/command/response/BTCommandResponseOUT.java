/*
 * Keeps param 0 of the reply as an error code string, which stays null when the reply was not
 * constructed.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseOUT extends BTCommandResponse {
	public String mErrCode;
	public BTCommandResponseOUT(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			mErrCode = cmd.GetParam(0);
		}
	}
}
