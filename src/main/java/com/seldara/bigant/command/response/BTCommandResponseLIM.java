/*
 * Decodes one member entry of a department or group listing. The constructor reads parameter 0 as
 * the parent type and calls OnGetMember only for types 2 and 4. OnGetMember reads the parent id,
 * order and count from parameters 1 to 3 plus the item's properties, then builds mGroupInfo for
 * item type 2 or mUser for item type 1. Fields it does not reach keep their defaults, such as
 * status at -1.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.CnToSpell;

/**
 * 获得群组或通讯录
 *
 */
public class BTCommandResponseLIM extends BTCommandResponse{
	
	public String mParentTrueID;
	public String mParentId;
	public int mOrder;
	public int mCount;
	public BTUserItem mUser;
	public BTGroupInfo mGroupInfo;
	public int mParentType;
	public int mMemberType;
	/**
	 * Stays -1 unless an onlinestate property is present.
	 */
	public int status = -1;
	
	public BTCommandResponseLIM(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();
			String strTmp = pComd.GetParam(0);
			// An empty parameter 0 counts as type 0, so no member is read.
			int parentType=0;
			if (!strTmp.equals(""))
				parentType =  Integer.parseInt(strTmp);
			mParentType = parentType;
			if(parentType==4||parentType==2)//部门、群
				OnGetMember(pComd);
		}
	}
	
	/**获得群成员或子群
	 * 
	 */
	public boolean OnGetMember(CTalkCommand pComd)
	{
	
		String strTmp  = "";
		strTmp = pComd.GetParam(1);
		String strParentID = "0";
		if (!strTmp.equals("")){
			strParentID = strTmp;
			mParentTrueID = strTmp;
			// The parent id joins the id and the parent type, e.g. 10 with type 4 gives 10_4; with
			// an empty parameter 1 both fields stay null while strParentID falls back to 0.
			mParentId = strTmp+"_"+mParentType;
		}
		strTmp = pComd.GetParam(2);//本次指令返回的记录中最后一条的序数
		int nOrder = 0;
		if (!strTmp.equals(""))
			nOrder = Integer.parseInt(strTmp);
		mOrder = nOrder;
		strTmp = pComd.GetParam(3);//本次指令返回的记录数
		int nCount = 0;
		if (!strTmp.equals(""))
			nCount = Integer.parseInt(strTmp);
		
		mCount = nCount;
		
		String strParentName = "";
		
		strParentName = pComd.GetPropData("Name");
		String strLoginName = pComd.GetPropData("LoginName");		//登入名
		String strID = pComd.GetPropData("ID");
		if(strID.equals("")){
			strID = "";
		}
		int nItemIndex = 0;	
		strTmp = pComd.GetPropData("ItemIndex");
		if(!strTmp.equals(""))
			nItemIndex = Integer.parseInt(strTmp);
		
		int nItemType = 0;
		strTmp = pComd.GetPropData("ItemType");
		if(!strTmp.equals(""))
			nItemType = Integer.parseInt(strTmp);
		
		strTmp = pComd.GetPropData("onlinestate");
		if(!strTmp.equals(""))
			status = Integer.parseInt(strTmp);
		
		int nPlatform = 0;
		strTmp = pComd.GetPropData("platform");
		if(!strTmp.equals(""))
			nPlatform = Integer.parseInt(strTmp);
		// Only entries with a nonzero ID and a non-empty Name produce an object; an empty ID
		// passes this check because it is compared with 0 as text.
		if(!strID.equals("0") && !strParentName.equals("") )
		{
			if(nItemType==2)
			{
				mMemberType = nItemType;
				// The subgroup id gets the item type as suffix, e.g. ID 7 becomes 7_2.
				mGroupInfo = new BTGroupInfo(strID+"_"+mMemberType, strParentName);
				mGroupInfo.setmParentID(mParentId);
				mGroupInfo.setmParentType(mParentType);
				mGroupInfo.setMemberType(mMemberType);
				mGroupInfo.setmViewCount(nCount);
				mGroupInfo.setmViewOrder(nOrder);
				mGroupInfo.setItemIndex(nItemIndex);
				strTmp = pComd.GetPropData("SyncID");
				mGroupInfo.setSyncID(strTmp);
			
			}
			else if(nItemType==1)
			{
				mMemberType = nItemType;
				mUser = new BTUserItem();
				mUser.setID(strID);
				mUser.setName(strParentName);
				// CnToSpell supplies the simple and full spelling forms stored with the name.
				CnToSpell.NameSpell namespell = CnToSpell.getNameSpell(strParentName);
				mUser.setNameSP(namespell.mSimpleSP);
				mUser.setNameAllSP(namespell.mFullSP);
				mUser.setLoginName(strLoginName);
				// Built from strParentID, so a missing parent id gives 0 plus the type, e.g. 0_4,
				// while mParentId stays null.
				mUser.setGroupID(strParentID+"_"+mParentType);
				String strNote = pComd.GetPropData("note");
				
				mUser.setNote(strNote);
				mUser.setParentType(mParentType);
				mUser.setPlatform(nPlatform);
				mUser.setItemIndex(nItemIndex);
				
			}
		}
		// Always returns true; results are delivered only through the fields.
		return true;
	}
}
