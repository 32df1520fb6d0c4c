/*
 * Reads a new-message notice into an unread-message stub built from param 1 as the message ID and
 * the datapath property, and also keeps the subject and a read flag.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTUnreadMessageStub;
import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseNTE_NMSG extends BTCommandResponse {
	public boolean isReaded;
	public String mSubject;
    public BTUnreadMessageStub mMessageStub;
	public BTCommandResponseNTE_NMSG(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			String messageID = cmd.GetParam(1);
			String datapath = cmd.GetPropData("datapath");
			mSubject = cmd.GetPropData("subject");
			// Only the exact value "1" counts as read; empty or any other text gives false.
			if(cmd.GetPropData("isread").equals("1")){
				isReaded = true;
			}else{
				isReaded = false;
			}
            mMessageStub = new BTUnreadMessageStub(messageID, datapath);
		}
	}
}
