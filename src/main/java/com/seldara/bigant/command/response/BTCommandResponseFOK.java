/*
 * Keeps the fguid property of a loaded response in mFileGuid, which stays null if loading did not
 * finish.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseFOK extends BTCommandResponse{
	
	public String mFileGuid;

	public BTCommandResponseFOK(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();
			mFileGuid = pComd.GetPropData("fguid");
		}
	}
	
	
}
