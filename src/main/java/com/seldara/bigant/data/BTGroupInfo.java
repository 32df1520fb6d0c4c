/*
 * Describes one node of the contact tree: its ID, name, parent, sync ID and view layout numbers,
 * plus the login names and child group IDs it contains. The two child lists are kept free of
 * duplicates by the add methods, and they can be exported to or loaded from ';'-joined strings.
 * The object travels through an Android Parcel, where writeToParcel and the Creator must keep the
 * same field order. equals compares identity fields only.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*************************************************************
描   述： 通讯录节点信息,联系人属性信息 ,联系组的信息
*************************************************************/
public class BTGroupInfo implements Parcelable{
	// 节点ID
	String mGroupID;
	
	// 节点名称
	String mGroupName;
	
	// 父节点ID
	String mParentID = "";
	/**
	 * Compared in equals together with the parent ID.
	 */
	int mParentType ;
	
	int mMemberType = -1;
	
	// 显示Item 类型，
	int mViewType = -1;
	
	// 视图成员数量 
	int mViewCount = -1;
	
	// 父视图Item 排序信息
	int mViewOrder = -1;
	
	/**
	 * equals also compares this value, so two nodes with the same ID but a different index are
	 * unequal.
	 */
	int mItemIndex = 0;
	
	String mSyncID = "";
	
	// 节点包含联系人信息
	List mUserLoginNames;

	// 节点包含机构子节点信息
	List mGroupIds;
	
	/**
	 * Both lists exist from construction onward, and the Parcel Creator relies on this constructor
	 * to supply the lists it reads into; mGroupName stays null until set.
	 */
	public BTGroupInfo(){
		mUserLoginNames = new LinkedList();
		mGroupIds = new ArrayList();
	}
	
	public BTGroupInfo(String groupID, String groupName){
		mGroupID = groupID;
		// Goes through the setter, so a null name leaves mGroupName null.
		setmGroupName(groupName);
		mUserLoginNames = new LinkedList();
		mGroupIds = new ArrayList();
	}

	public void addGroupId(String sGroupID){
		// A group ID already in the list is ignored.
		if(!isGroupExist(sGroupID))
			mGroupIds.add(sGroupID);
	}
	
	// 添加联系人如果没有则添加
	public void addUserLoginName(String sLogInName){
		if(!exist(sLogInName)){
			mUserLoginNames.add(sLogInName);
		}
	}
	
	public int describeContents() {
		return 0;
	}
	
	// 比较节点信息
	public boolean equals(Object o){
		boolean bRet = false;
		if(o != null){
			BTGroupInfo otherGroupInfo = (BTGroupInfo)o;
			// Group IDs match ignoring case, while name and parent ID must match exactly along
			// with parent type and item index; member lists and view fields play no part.
			if(mGroupID.equalsIgnoreCase(otherGroupInfo.getmGroupID(false)) && mGroupName.equals(otherGroupInfo.getmGroupName()) &&
			   mParentID.equals(otherGroupInfo.getmParentID()) && mParentType == otherGroupInfo.getmParentType() && mItemIndex == otherGroupInfo.getItemIndex()){
				bRet = true;
			}
		}
		return bRet;
	}
	
	public boolean exist(String sLogInName){
		return mUserLoginNames.contains(sLogInName);
	}
	
	public List getChildGroupIds(){
		return mGroupIds;
	}
	
	// 获取联系人信息 
	public List getChildUserLoginNames(){
		return mUserLoginNames;
	}
	
	public String getGroupIdByIndex(int nIndex){
		// An out-of-range index returns the string "0" rather than throwing.
		return (nIndex >= 0 && nIndex < mGroupIds.size()) ? (String)mGroupIds.get(nIndex) : "0";
	}
	
	public int getGroupIdsCount(){
		return mGroupIds.size();
	}
	
	public String getGroupIdsString(){
		StringBuffer sbuffer = new StringBuffer();
		// Each ID is followed by ';', so [1, 2] gives "1;2;", which setGroupIDsByString can load
		// back.
		for(String str : (List<String>)mGroupIds){
			sbuffer.append(str);
			sbuffer.append(";");
		}
		return sbuffer.toString();
	}
	
	public int getItemIndex(){
		return mItemIndex;
	}
	
	public int getMemberType() {
		return mMemberType;
	}

	public String getSyncID() {
		return mSyncID;
	}
	
	// 获取user 数量
	public  int getUserCount(){
		return mUserLoginNames.size();
	} 
	
	// 获取联系人id 字符串信息
	public String getUserIDsString(){
		StringBuffer sbuffer = new StringBuffer();
		for(String str : (List<String>)mUserLoginNames){
			sbuffer.append(str);
			sbuffer.append(";");
		}
		return sbuffer.toString();
	}
	
	public String getUserLogInNameIDByIndex(int nIndex){
		return (nIndex >= 0 && nIndex < mUserLoginNames.size()) ? (String)mUserLoginNames.get(nIndex) : "0";
	}
	
	/**
	 * With bNeedParse the ID is cut at its last underscore: "12_3" gives "12" and "a_b_c" gives
	 * "a_b". An ID without an underscore comes back whole.
	 */
	public String getmGroupID(boolean bNeedParse ){
		String sReturnID = mGroupID;
		if(bNeedParse){
			int nIndex = mGroupID.lastIndexOf("_");
			if(nIndex != -1){
				sReturnID = mGroupID.substring(0, nIndex);
			}
		}
		return sReturnID;
	}
	
	public String getmGroupName() {
		return mGroupName;
	}
	
	public String getmParentID() {
		return mParentID;
	}
	
	public int getmParentType() {
		return mParentType;
	}
	
	public int getmViewCount() {
		return mViewCount;
	}

	public int getmViewOrder() {
		return mViewOrder;
	}

	public int getmViewType() {
		return mViewType;
	}

	public boolean isGroupExist(String sGroupID){
		return mGroupIds.contains(sGroupID);
	}
	
	public void removeAll(){
		mUserLoginNames.clear();
		mGroupIds.clear();
	}
	
	// 移除联系人
	public void removeUser(String sLogInName){
		mUserLoginNames.remove(sLogInName);
	} 
	
	public void setGroupIDsByString(String sGroupIDList){
		try{
			// An empty string returns before clearing, so the current IDs are kept. A null string
			// throws inside the try and is only printed, which also leaves the IDs untouched.
			if(sGroupIDList.length() == 0){
				return ;
			}

			// split drops trailing empty pieces, so "1;2;" loads [1, 2]; repeats in the string are
			// kept, unlike with addGroupId.
			String[] temp = sGroupIDList.split(";");
			mGroupIds.clear();
			for(String str : temp){
				mGroupIds.add(str);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setItemIndex(int nItemIndex){
		mItemIndex = nItemIndex;
	}
	
	public void setMemberType(int mMemberType) {
		this.mMemberType = mMemberType;
	}

	public void setSyncID(String sSyncID){
		mSyncID = sSyncID;
	}
	
	public void setUserIDsByString(String sUserIDList){
		try{
			// Same rules as setGroupIDsByString: empty input keeps the current names, and the
			// trailing ';' yields no blank entry.
			if(sUserIDList.length() == 0){
				return;
			}

			String[] temp = sUserIDList.split(";");
			mUserLoginNames.clear();
			for(String str : temp){
				mUserLoginNames.add(str);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setmGroupID(String sGroupID){
		mGroupID = sGroupID;
	}
	
	/**
	 * Stores the caller's list itself, so later adds and removes act on that same list.
	 */
	public void setmGroupInfoIds(List GroupInfoIds){
		mGroupIds = GroupInfoIds;
	}
	
	public void setmGroupName(String newValue) {
		if(newValue != null){
			mGroupName = newValue;
		}
	}
	
	public void setmParentID(String newValue) {
		mParentID = newValue;
	}
	
	public void setmParentType(int mParentType) {
		this.mParentType = mParentType;
	} 
	
	public void setmViewCount(int count){
		mViewCount = count;
	}
	
	public void setmViewOrder(int mViewOrder) {
		this.mViewOrder = mViewOrder;
	}

	public void setmViewType(int viewType){
		mViewType = viewType;
	}
	
	/**
	 * Field order here defines the Parcel layout that createFromParcel reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mGroupID);
		dest.writeString(mGroupName);
		dest.writeString(mParentID);
		dest.writeString(mSyncID);
		dest.writeInt(mParentType);
		dest.writeList(mGroupIds);
		dest.writeList(mUserLoginNames);
		dest.writeInt(mMemberType);
		dest.writeInt(mViewType);
		dest.writeInt(mViewCount);
		dest.writeInt(mViewOrder);
		dest.writeInt(mItemIndex);
	}
	
	public static final Parcelable.Creator CREATOR = new Creator() {
		
		public BTGroupInfo createFromParcel(Parcel source) {
			BTGroupInfo groupInfo = new BTGroupInfo();
			groupInfo.mGroupID = source.readString();
			groupInfo.mGroupName = source.readString();
			groupInfo.mParentID = source.readString();
			groupInfo.mSyncID = source.readString();
			groupInfo.mParentType = source.readInt();
			// Fills the lists made by the no-arg constructor; the class loader lets the Parcel
			// rebuild the String entries.
			source.readList(groupInfo.mGroupIds, String.class.getClassLoader());
			source.readList(groupInfo.mUserLoginNames, String.class.getClassLoader());
			groupInfo.mMemberType = source.readInt();
			groupInfo.mViewType = source.readInt();
			groupInfo.mViewCount = source.readInt();
			groupInfo.mViewOrder = source.readInt();
			groupInfo.mItemIndex = source.readInt();
			return groupInfo;
		}
		
		public BTGroupInfo[] newArray(int size) {
			return new BTGroupInfo[size];
		}
	};
}
