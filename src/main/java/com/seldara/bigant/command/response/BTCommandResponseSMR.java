/*
 * Takes a message ID from the first command parameter and stores the lastmodify property after
 * passing it through BTDateUtil.gmt2local. Both fields stay empty strings when the source was not
 * constructed.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTDateUtil;

public class BTCommandResponseSMR extends BTCommandResponse{
	public String mMessageID="";
	public String mLastModify="";
	public BTCommandResponseSMR(BTCommandResponse source){
		if(source.isConstrcuted()){
			CTalkCommand command = source.getCommand();
			mMessageID = command.GetParam(0);
			mLastModify = command.GetPropData("lastmodify");		
			mLastModify = BTDateUtil.gmt2local(mLastModify);
		}
	}
};
