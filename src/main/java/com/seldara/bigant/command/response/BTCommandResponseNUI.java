package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

import java.util.Locale;

public class BTCommandResponseNUI extends BTCommandResponse {
	public String mLoginName = "";
	public String mNote = "";
	public BTCommandResponseNUI(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			// The login name is lowercased independently of the device's locale; the note is param 2.
			mLoginName = cmd.GetParam(0).toLowerCase(Locale.ROOT);
			mNote = cmd.GetParam(2);
		}
	}
}
