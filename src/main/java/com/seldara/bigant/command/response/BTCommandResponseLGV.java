/*
 * Reads group data from a loaded response into mGroupDis, and extends BTCommandRequest rather than
 * BTCommandResponse. Parameter 1 is the record count; a count of 0 clears mGroupDis and zeroes
 * both order and count.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.CTalkCommand;

/**
 * 获得群信息
 *
 */
public class BTCommandResponseLGV extends BTCommandRequest{

	public int mOrder;
	public int mCount;
	public BTGroupDisInfo mGroupDis;
	
	public BTCommandResponseLGV(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			mGroupDis = new BTGroupDisInfo();
			CTalkCommand pComd =pCommand.getCommand();		
			String strTmp = pComd.GetParam(1);
			// Parsed before the zero check, so an empty or non-numeric count throws
			// NumberFormatException out of the constructor.
			mCount = Integer.valueOf(strTmp);
			if(strTmp.equalsIgnoreCase("0")){
				mGroupDis = null;
				mOrder=0;
				mCount=0;
			}else{
				// Parameter 0 is the order, 2 the id and 3 the name; empty name, ownerid and
				// domainname values are skipped.
				mOrder = Integer.valueOf(pComd.GetParam(0));
				strTmp = pComd.GetParam(2);
				mGroupDis.setID(strTmp);
				strTmp = pComd.GetParam(3);
				if(!strTmp.equalsIgnoreCase(""))mGroupDis.setName(strTmp);
				strTmp = pComd.GetPropData("ownerid");
				if(!strTmp.equalsIgnoreCase(""))mGroupDis.setOwnerID(strTmp);
				strTmp = pComd.GetPropData("domainname");
				if(!strTmp.equalsIgnoreCase(""))mGroupDis.setDomainName(strTmp);

			}
			 
		}
	}
	
}
