/*
 * Reads the Ace, objid and classid properties of a loaded response into three string fields; no
 * isConstrcuted check is made first.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseDGIA extends BTCommandResponse{

	public String mAce="";
	public String mObjID="";
	public String mClassId="";
	
	public BTCommandResponseDGIA(BTCommandResponse pCommand) {
		CTalkCommand pComd =pCommand.getCommand();		
		mAce = pComd.GetPropData("Ace");
		mObjID = pComd.GetPropData("objid");
		mClassId = pComd.GetPropData("classid");
	}
	
}
