/*
 * Holds one discussion group's ID, name, owner and domain fields, a type flag and a member list,
 * and carries them across an Android Parcel. The members live as a List of strings and, for
 * parceling, as a ';'-joined string. writeToParcel first flattens the list into that string, and
 * the Creator reads the string back and splits it into a fresh list. addUser keeps entries unique.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/************************************************************************
描 述：群组相关业务数据
************************************************************************/
public class BTGroupDisInfo implements Parcelable {
	public static final int TYPE_NOMAL = 0;
	public static final int TYPE_COOP = 1;
	String mID = "";
	String mName = "";
	String mOwnerID = "";
	String mOwnerName = "";
	String mDomainName = "";
	String mOwnerLoginName = "";
	int mType = TYPE_NOMAL;
	String mUserStrList = "";
	/**
	 * Raw List that userListToString casts to List<String>, so only String entries may be put in.
	 */
	private List mUserList = new ArrayList();

	/**
	 * Appends each entry followed by ';', so [a, b] becomes "a;b;" and an empty list becomes an
	 * empty string.
	 */
	private void userListToString() {
		StringBuilder sb = new StringBuilder();
		for (String user : (List<String>) mUserList) {
			sb.append(user);
			sb.append(";");
		}
		mUserStrList = sb.toString();
	}

	/**
	 * split drops trailing empty pieces, so "a;b;" gives [a, b]. An empty string gives an empty
	 * list.
	 */
	final void userStringToList() {
		String[] users = mUserStrList.split(";");
		mUserList = new ArrayList();
		// Needed because splitting an empty string yields one empty piece; without this check the
		// list would hold a single blank member.
		if (mUserStrList.length() > 0)
			mUserList.addAll(Arrays.asList(users));
	}

	/**
	 * A user already present is skipped, so the list gains no duplicates through this method.
	 */
	public void addUser(String user) {
		if (!mUserList.contains(user))
			mUserList.add(user);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		// Reads fields in exactly the order writeToParcel writes them, so a change to one side
		// must be mirrored in the other; the member list is rebuilt last, from the joined string.
		public BTGroupDisInfo createFromParcel(Parcel source) {
			BTGroupDisInfo group = new BTGroupDisInfo();
			group.mID = source.readString();
			group.mName = source.readString();
			group.mOwnerID = source.readString();
			group.mDomainName = source.readString();
			group.mOwnerName = source.readString();
			group.mOwnerLoginName = source.readString();
			group.mUserStrList = source.readString();
			group.mType = source.readInt();
			group.userStringToList();
			return group;
		}

		public BTGroupDisInfo[] newArray(int size) {
			return new BTGroupDisInfo[size];
		}
	};

	public String getDomainName() {
		return mDomainName;
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public String getOwnerID() {
		return mOwnerID;
	}

	public String getOwnerLoginName() {
		return mOwnerLoginName;
	}

	public String getOwnerName() {
		return mOwnerName;
	}

	/**
	 * Repeats the ID after the domain: domain "d" and ID "7" give "d_7_7".
	 */
	public String getTalkID() {
		return mDomainName + "_" + mID + "_" + mID;
	}

	public int getType() {
		return mType;
	}

	public List getUserList() {
		return mUserList;
	}

	public String getUserStrList() {
		return mUserStrList;
	}

	public void removeUser(String user) {
		if (mUserList.contains(user))
			mUserList.remove(user);
	}

	public void setDomainName(String domainName) {
		mDomainName = domainName;
	}

	public void setID(String iD) {
		mID = iD;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setOwnerID(String ownerID) {
		mOwnerID = ownerID;
	}

	public void setOwnerLoginName(String ownerLoginName) {
		mOwnerLoginName = ownerLoginName;
	}

	public void setOwnerName(String ownerName) {
		mOwnerName = ownerName;
	}

	public void setType(int type) {
		mType = type;
	}

	/**
	 * Sets only the joined string; the next writeToParcel overwrites it from the member list.
	 */
	public void setUserStrList(String userStrList) {
		mUserStrList = userStrList;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Refreshes mUserStrList from mUserList so the parceled string matches the current
		// members.
		userListToString();
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeString(mOwnerID);
		dest.writeString(mDomainName);
		dest.writeString(mOwnerName);
		dest.writeString(mOwnerLoginName);
		dest.writeString(mUserStrList);
		dest.writeInt(mType);
	}
}
