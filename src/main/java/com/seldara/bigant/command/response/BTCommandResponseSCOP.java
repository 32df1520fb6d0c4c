/*
 * Builds a company-level BTGroupInfo from the cid and corpname properties, with params 0 and 1 as
 * order and count.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponseSCOP extends BTCommandResponse {
	public BTGroupInfo mGroup;
	public int mOrder;
	public int mCount;

	public BTCommandResponseSCOP(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			mOrder = cmd.GetParamToInt(0);
			mCount = cmd.GetParamToInt(1);
			mGroup = new BTGroupInfo();
			String id = cmd.GetPropData("cid");
			// A cid of "12" gives the group ID "12_666". Member type and view type are both 666,
			// and the item index is Integer.MAX_VALUE.
			mGroup.setmGroupID(id + "_" + 666);
			mGroup.setMemberType(666);
			mGroup.setmViewType(666);
			String name = cmd.GetPropData("corpname");
			mGroup.setmGroupName(name);
			mGroup.setItemIndex(Integer.MAX_VALUE);
		}
	}
}
