/*
 * Fills a BTGroupInfo from a loaded response: order, count, node type, parent id, name and item
 * index come from positional parameters 0 to 4 and 6, and SyncID from a property. Empty numeric
 * parameters default to 0, and mGroupInfo stays null if loading did not finish.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.CTalkCommand;

/**
 * 获得群信息
 *
 */
public class BTCommandResponseLSV extends BTCommandResponse{

	public BTGroupInfo mGroupInfo;

	public BTCommandResponseLSV(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();		
			// Created with id 0_0 and an empty name before its fields are overwritten below.
			mGroupInfo = new BTGroupInfo("0_0", "");
			int nOrder = 0;
			String strTmp = pComd.GetParam(0);//本次指令返回的记录中最后一条的序数
			if (!strTmp.equals(""))
				nOrder = Integer.parseInt(strTmp);
			mGroupInfo.setmViewOrder(nOrder);

			strTmp = pComd.GetParam(1);//本次指令返回的记录数
			int nCount = 0;
			if (!strTmp.equals(""))
				nCount = Integer.parseInt(strTmp);
			mGroupInfo.setmViewCount(nCount);

			strTmp = pComd.GetParam(2);//节点类型
			int nItemClass = 0;
			if (!strTmp.equals(""))
				nItemClass = Integer.parseInt(strTmp);
			mGroupInfo.setmViewType(nItemClass);		
			String  strParentID = pComd.GetParam(3);//左树中节点的父ID
			
			if(strParentID.equals(""))
				strParentID = "0";
			strTmp = pComd.GetParam(6);		//itemindex
			if (!strTmp.equals(""))
				mGroupInfo.setItemIndex(Integer.valueOf(strTmp));
			// The group id is the parent id with a fixed type 4, e.g. parent 15 gives 15_4, or 0_4
			// when parameter 3 is empty.
			mGroupInfo.setmGroupID(strParentID + "_" + 4);
			mGroupInfo.setMemberType(4);
			strTmp = pComd.GetPropData("SyncID");
			mGroupInfo.setSyncID(strTmp);
			strTmp = pComd.GetParam(4);//节点名称
			mGroupInfo.setmGroupName(strTmp);
		}
	}
}
