/*
 * Represents one contact-tree member by ID, name and type code, and holds the item-type and
 * view-type constants other classes compare against, such as the view check in BTLoginInfo. equals
 * and hashCode both depend on ID, type and name, so items that are equal also hash alike.
 */
package com.seldara.bigant.data;

/************************************************************************
描 述：成员信息
************************************************************************/
public class BTMemberItem  {

	public static final int HS_ITEMTYPE_DOMAIN = 555;
	public static final int HS_ITEMTYPE_COOP = 666;
	public static final int HS_ITEMTYPE_NONE = 0;
	public static final int HS_ITEMTYPE_USER = 1;
	public static final int HS_ITEMTYPE_GROUP = 2;
	public static final int HS_ITEMTYPE_ROLE = 3;
	public static final int HS_ITEMTYPE_VIEW = 4;
	
	public static final int HS_VIEWTYPE_NONE = 0;
	public static final int HS_VIEWTYPE_SYS = 1;
	public static final int HS_VIEWTYPE_PERSON = 2;
	public static final int HS_VIEWTYPE_ONLINE  = 3;
	public static final int HS_VIEWTYPE_CUSTOM = 4;
	public static final int HS_VIEWTYPE_ADDIN = 5;
	public static final int HS_VIEWTYPE_RSERVER = 6;
	public static final int HS_VIEWTYPE_BULLETIN = 7;
	public static final int HS_VIEWTYPE_GROUPS = 8;
	public static final int HS_VIEWTYPE_MYLINKS = 9;
	public static final int HS_VIEWTYPE_COOP = 666;
	
	protected String mID;
	protected String mName;
	protected int mType;

	public BTMemberItem(){
		mType = HS_ITEMTYPE_NONE;
		mID = "0";
		mName = "";
	}

	@Override
	public boolean equals(Object o) {
		boolean vRet = false;
		if(!(o instanceof BTMemberItem)){
			return false;
		}
		BTMemberItem member = (BTMemberItem)o;
		// Null IDs match only each other, since setID accepts null.
		boolean sameID = (mID == null) ? member.mID == null : mID.equals(member.mID);
		// Within this class mName is never null: it starts as "" and setName ignores null.
		if(sameID && member.mType == mType && mName.equals(member.mName)){
			vRet = true;
		}
		return vRet;
	}
	
	public String getID() {
		return mID;
	}

	public String getName(){
		return mName;
	}
	
	public int getType(){
		return mType;
	}
	
	@Override
	public int hashCode(){
		// Hashes the same three fields that equals compares; String.valueOf turns a null ID into
		// "null", so this does not throw on it.
		return mName.hashCode() + String.valueOf(mType).hashCode() + String.valueOf(mID).hashCode();
	}
	
	public void setID(String iD) {
		mID = iD;
	}

	public void setName(String newValue){
		if(newValue != null){
			mName = newValue;
		}
	}
	
	public void setType(int newValue){
		mType = newValue;
	}

}
