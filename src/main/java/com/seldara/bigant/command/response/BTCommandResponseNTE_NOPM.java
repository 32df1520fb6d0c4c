/*
 * Reads a message-opened notice: param 1 as the message ID, and the opendate property converted
 * from GMT to local time.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTDateUtil;

public class BTCommandResponseNTE_NOPM extends BTCommandResponse {
	public String mMessageID = "";
	public String mOpenDate = "";

	public BTCommandResponseNTE_NOPM(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			mMessageID = cmd.GetParam(1);
			mOpenDate = cmd.GetPropData("opendate");
			mOpenDate = BTDateUtil.gmt2local(mOpenDate);
		}
	}
}
