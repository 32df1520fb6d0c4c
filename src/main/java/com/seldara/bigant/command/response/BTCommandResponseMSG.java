/*
 * Reads a sent-message acknowledgement: param 0 as the message ID, param 3 as a GMT send date
 * converted to local time, and the msgtype property.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTDateUtil;

public class BTCommandResponseMSG extends BTCommandResponse {
	public String mMessageID = "";
	public String mSentDate = "";
	public int mMsgType = 0;

	public BTCommandResponseMSG(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			mMessageID = cmd.GetParam(0);
			mSentDate = cmd.GetParam(3);
			mSentDate = BTDateUtil.gmt2local(mSentDate);
			mMsgType = cmd.GetPropDataToInt("msgtype");
		}
	}
}
