/*
 * Keeps the company ID and the raw content stream of a command without reading it, so whoever uses
 * mInputStream must read and close it.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

import java.io.InputStream;

public class BTCommandResponseSLIM extends BTCommandResponse{
	public String mCID;
	public InputStream mInputStream;

	public BTCommandResponseSLIM(BTCommandResponse command){
		if(command.isConstrcuted()){
			CTalkCommand cmd = command.getCommand();
			mCID = cmd.GetPropData("cid");
			mInputStream = cmd.GetContentInputStream();
		}
	}
}
