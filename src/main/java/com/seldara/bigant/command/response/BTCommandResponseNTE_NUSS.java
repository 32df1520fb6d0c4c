/*
 * Reads a user status notice into a status code and a BTUserItem with ID, login name, name,
 * platform and item order.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseNTE_NUSS extends BTCommandResponse {
	public int status = -1;
	public BTUserItem mUser;

	public BTCommandResponseNTE_NUSS(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			mUser = new BTUserItem();
			String strStatus = "";
			strStatus = cmd.GetParam(1);
			if(!strStatus.equals("")){
				// An empty param keeps status at -1, which also lets the note be read below;
				// non-numeric text throws NumberFormatException.
				status = Integer.parseInt(strStatus);
			}
			String loginname = "";
			loginname = cmd.GetParam(2);
			String id = "0";
			String param = cmd.GetPropData("userid");
			if (!param.equals("")) {
				id = param;
			}
			String name = "";
			name = cmd.GetPropData("username");
			String strItemorder = cmd.GetPropData("itemorder");
			// A missing itemorder gives 10000, and a missing userid gives the ID "0".
			int itemorder = 10000;
			if(!strItemorder.equals("")){
				itemorder = Integer.parseInt(strItemorder);
			}

			int platform = 0;
			platform = cmd.GetPropDataToInt("platform");
			mUser.setID(id);
			mUser.setItemOrder(itemorder);
			mUser.setName(name);
			mUser.setLoginName(loginname);
			mUser.setPlatform(platform);
			// status 不为 1 时才设置 note
			if(status!=1){
				String note = cmd.GetPropData("note");
				mUser.setNote(note);
			}
		}
	}
}
