/*
 * Reads fguid as text and fpointer as an integer from a loaded response; for unloaded responses
 * mFileGuid stays null and mPoint stays zero.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

/**
 * 当接听端同意发起方的文件请求时，发起方向接环端启动文件发送。
 *
 */
public class BTCommandResponseFSTART extends BTCommandResponse{
	
	public String mFileGuid;
	public int mPoint;

	public BTCommandResponseFSTART(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();
			mFileGuid = pComd.GetPropData("fguid");
			mPoint = pComd.GetPropDataToInt("fpointer");
		}
	}
	
	
}
