/*
 * For a loaded response, keeps parameter 0 as the error code and the Method property; otherwise
 * both stay null.
 */
package com.seldara.bigant.command.response;

public class BTCommandResponseError extends BTCommandResponse{
	String mErrorInfo;
	public String mErrorCode;
	public String mMethod;

	public BTCommandResponseError(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			mErrorCode = pCommand.getCommand().GetParam(0);
			mMethod = pCommand.getCommand().GetPropData("Method");
		}

	}
	
}
