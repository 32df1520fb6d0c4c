/*
 * Reads the chater property once loading finished; otherwise mChater keeps its empty-string
 * default.
 */
package com.seldara.bigant.command.response;

public class BTCommandResponseIWN extends BTCommandResponse{
	
	public String mChater="";

	public BTCommandResponseIWN(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			mChater = pCommand.getCommand().GetPropData("chater");
		}
	}
	
	
}
