/*
 * Holds one contact user: login name, display names, note, group, ordering values, platform and an
 * optional detail object, on top of the id, name and type fields inherited from BTMemberItem.
 * Identity for equals and hashCode is the login name alone, while isEquals also compares name,
 * note and group. assign merges another item into this one field by field. The Parcelable methods
 * flatten every field in one fixed order, with the detail object carried inside a Bundle so it can
 * be rebuilt as its own Parcelable.
 */
package com.seldara.bigant.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BTUserItem extends BTMemberItem implements Parcelable {

	/**
	 * Platform codes; a new item starts at BIGANT_PLATFORM_UNKNOWN because mPlatform starts at 0.
	 */
	public static final int BIGANT_PLATFORM_UNKNOWN = 0;
	public static final int BIGANT_PLATFORM_WIN = 1;
	public static final int BIGANT_PLATFORM_MAC = 2;
	public static final int BIGANT_PLATFORM_WEB = 3;
	public static final int BIGANT_PLATFORM_IOS = 4;
	public static final int BIGANT_PLATFORM_ANDROID = 5;

	/**
	 * Online status codes numbered 0 to 8; this class has no field that stores them.
	 */
	public static final int ONLINESTATUS_NONE = 0;
	public static final int ONLINESTATUS_OFFLINE = 1;
	public static final int ONLINESTATUS_LOGIN = 2;
	public static final int ONLINESTATUS_ONLINE = 3;
	public static final int ONLINESTATUS_HIDE = 4;
	public static final int ONLINESTATUS_AWAY = 5;
	public static final int ONLINESTATUS_BUSY = 6;
	public static final int ONLINESTATUS_AUTOAWAY = 7;
	public static final int ONLINESTATUS_NO_DISTURB = 8;

	/**
	 * String fields start non-null, so the getters of a freshly built item never return null.
	 */
	String mNameSP = "";
	String mNameAllSP = "";
	String mLoginName = "";
	String mNote = "";
	String mGroupID = "0";
	int mParentType = 0x00;
	int mItemOrder = 0x00;
	int mPlatform = 0x00;
	int mOrder = 0x00;
	int mItemIndex = 0x00;
	/**
	 * count is carried through the parcel but is not copied by assign.
	 */
	int count;
	/**
	 * Optional detail record; null until set, and shared by reference when copied through assign.
	 */
	BTUserItemInformation mInfomation;

	/**
	 * mType is set to 1 for users; the string fields are reset to the same non-null defaults as
	 * their declarations.
	 */
	public BTUserItem() {
		mName = "";
		mNameSP = "";
		mNameAllSP = "";
		mLoginName = "";
		mType = 1;
		mLoginName = "";
		mNote = "";
		mGroupID = "0";
		mParentType = 0x00;
		mPlatform = 0x00;
	}

	/**
	 * 
	 * @param other
	 *            userItem whose set values are copied into this one.
	 */
	public void assign(BTUserItem other) {
		// Merges rather than replaces: a null string or a zero int in other counts as unset and
		// keeps this item's value, so assign can never clear a string or put an int back to 0.
		// mNameAllSP and count are not copied.
		if (other == null)
			return;

		if (other.mID != null)
			mID = other.mID;

		if (other.mName != null)
			mName = other.mName;

		if (other.mLoginName != null)
			mLoginName = other.mLoginName;

		if (other.mType != 0x00)
			mType = other.mType;

		if (other.mGroupID != null)
			mGroupID = other.mGroupID;

		if (other.mNote != null)
			mNote = other.mNote;

		if (other.mPlatform != 0x00)
			mPlatform = other.mPlatform;

		if (other.mItemIndex != 0)
			mItemIndex = other.mItemIndex;

		if (other.mItemOrder != 0x00)
			mItemOrder = other.mItemOrder;

		if (other.mParentType != 0x00)
			mParentType = other.mParentType;

		if (other.mNameSP != null)
			mNameSP = other.mNameSP;

		if (other.mOrder != 0)
			mOrder = other.mOrder;

		// The detail object is shared, not copied, so later changes made through either item show
		// in both.
		if (other.mInfomation != null)
			mInfomation = other.mInfomation;

	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation
	 * 
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BTUserItem))
			return false;
		BTUserItem objItem = (BTUserItem) o;
		if (objItem.getLoginName().equals(mLoginName))
			return true;

		return false;
	}

	/**
	 * Hashes only the login name, matching equals, so equal items land in the same bucket; a null
	 * login name hashes to 0.
	 */
	@Override
	public int hashCode() {
		return mLoginName == null ? 0 : mLoginName.hashCode();
	}

	public int getCount() {
		return count;
	}

	public String getGroupID() {
		return mGroupID;
	}

	public BTUserItemInformation getInformation() {
		return mInfomation;
	}

	public int getItemIndex() {
		return mItemIndex;
	}

	/**
	 * @return the mItemOrder
	 */
	public int getItemOrder() {
		return mItemOrder;
	}

	public String getLoginName() {
		return mLoginName;
	}

	public String getNameAllSP() {
		return mNameAllSP;
	}

	public String getNameSP() {
		return mNameSP;
	}

	public String getNote() {
		return mNote;
	}

	public int getOrder() {
		return mOrder;
	}

	public int getParentType() {
		return mParentType;
	}

	public int getPlatform() {
		return mPlatform;
	}

	/**
	 * Stricter than equals: login name, name, note and group must all match, while type, platform,
	 * orders and detail are not compared; null gives false.
	 */
	public boolean isEquals(BTUserItem objItem) {
		if (objItem == null)
			return false;

		if (!objItem.getLoginName().equals(mLoginName))
			return false;

		if (!objItem.getName().equals(mName))
			return false;

		if (!objItem.getNote().equals(mNote))
			return false;

		if (!objItem.getGroupID().equals(mGroupID))
			return false;

		return true;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setGroupID(String groupID) {
		mGroupID = groupID;
	}

	public void setInformation(BTUserItemInformation item) {
		mInfomation = item;
	}

	/**
	 * @param mItemIndex
	 *            the mItemIndex to set
	 */
	public void setItemIndex(int mItemIndex) {
		this.mItemIndex = mItemIndex;
	}

	/**
	 * @param mItemOrder
	 *            the mItemOrder to set
	 */
	public void setItemOrder(int mItemOrder) {
		this.mItemOrder = mItemOrder;
	}

	public void setLoginName(String loginName) {
		// Stored lower-cased with the root locale, so "Alice" and "alice" set through here
		// compare equal in equals(). A null argument throws NullPointerException.
		mLoginName = loginName.toLowerCase(Locale.ROOT);
	}

	public void setNameAllSP(String nameAllSP) {
		mNameAllSP = nameAllSP;
	}

	public void setNameSP(String nameSP) {
		mNameSP = nameSP;
	}

	public void setNote(String note) {
		if (note != null)
			mNote = note;
	}

	public void setOrder(int mOrder) {
		this.mOrder = mOrder;
	}

	public void setParentType(int type) {
		mParentType = type;
	}

	/**
	 * @param mPlatform
	 *            the mPlatform to set
	 */
	public void setPlatform(int mPlatform) {
		this.mPlatform = mPlatform;
	}

	/**
	 * Builds one line per field, each preceded by a newline, so the text begins with an empty
	 * line.
	 */
	@Override
	public String toString() {
		String Info = null;
		Info = "\nLoginName:" + mLoginName;
		Info += "\nName:" + mName;
		Info += "\nId:" + mID;
		Info += "\nType:" + mType;
		Info += "\nGroupID:" + mGroupID;

		return Info;
	}

	/**
	 * The write order here must match the read order in CREATOR exactly, since a Parcel holds no
	 * field names; a new field has to go at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mNameSP);
		dest.writeString(this.mNameAllSP);
		dest.writeString(this.mLoginName);
		dest.writeString(this.mNote);
		dest.writeString(this.mGroupID);
		dest.writeInt(this.mParentType);
		dest.writeString(this.mName);
		dest.writeInt(this.mType);
		dest.writeString(this.mID);
		dest.writeInt(this.mItemOrder);
		dest.writeInt(this.mOrder);
		dest.writeInt(this.count);
		dest.writeInt(this.mPlatform);
		dest.writeInt(this.mItemIndex);
		// The detail object goes into a Bundle under the key ItemInfomation, so a null detail is
		// stored as a null entry and comes back as null.
		Bundle tempBundle = new Bundle();
		tempBundle.putParcelable("ItemInfomation", mInfomation);
		dest.writeBundle(tempBundle);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public BTUserItem createFromParcel(Parcel source) {
			BTUserItem item = new BTUserItem();
			item.mNameSP = source.readString();
			item.mNameAllSP = source.readString();
			// The login name is restored exactly as written, without passing through setLoginName.
			item.mLoginName = source.readString();
			item.mNote = source.readString();
			item.mGroupID = source.readString();
			item.mParentType = source.readInt();
			item.mName = source.readString();
			item.mType = source.readInt();
			item.mID = source.readString();
			item.mItemOrder = source.readInt();
			item.mOrder = source.readInt();
			item.count = source.readInt();
			item.mPlatform = source.readInt();
			item.mItemIndex = source.readInt();
			Bundle tempBundle = source.readBundle();
			// The class loader must be set before getParcelable so the Bundle can find
			// BTUserItemInformation when it unparcels the entry.
			tempBundle.setClassLoader(BTUserItemInformation.class
					.getClassLoader());
			item.mInfomation = (BTUserItemInformation) tempBundle.getParcelable("ItemInfomation");
			return item;
		}

		@Override
		public BTUserItem[] newArray(int size) {
			return new BTUserItem[size];
		}
	};
}
