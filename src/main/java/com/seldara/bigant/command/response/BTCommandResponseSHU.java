/*
 * Fills one BTUserItem from a reply: login name, name and ID from properties, and order and count
 * from params 0 and 1.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseSHU extends BTCommandResponse {
	public BTUserItem userItem;
	public BTCommandResponseSHU(BTCommandResponse cmdRes) {
		CTalkCommand cmd = cmdRes.getCommand();
		userItem = new BTUserItem();
		String domainNam = cmd.GetPropData("domainname");
		// With domainname "corp", loginname "user1" becomes "user1@corp"; an empty domain keeps
		// the login name as sent.
		if ((domainNam != null && domainNam.length() != 0)) {
			String loginname = cmd.GetPropData("loginname");
			loginname += "@" + cmd.GetPropData("domainname");
			userItem.setLoginName(loginname);
		} else {
			userItem.setLoginName(cmd.GetPropData("loginname"));
		}
		userItem.setName(cmd.GetPropData("name"));
		// Empty or non-numeric params throw NumberFormatException out of the constructor.
		userItem.setOrder(Integer.parseInt(cmd.GetParam(0)));
		userItem.setCount(Integer.parseInt(cmd.GetParam(1)));
		String id = cmd.GetPropData("id");
		userItem.setID(id);
	}

}
