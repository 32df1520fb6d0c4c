/*
 * Carries the metadata of one document, every field held as a string exactly as received, between
 * components as a Parcelable. The fields are plain getters and setters with no parsing, so sizes
 * and dates stay text for callers to interpret. Every field starts as null except mAce, which
 * starts empty.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 文档信息类
 */
public class BTDocInfo implements Parcelable{
	
	// 文档ID
	String mObjID;
	// 文档风格
	String mStyle;
	// 创建人
	String mCreatorName;
	// 创建时间
	String mCreateDate;
	// 修改时间
	String mModifyDate;
	// 文档大小
	String mFileSize;
	// 文档版本
	String mVer;
	// 自定义数据
	String mUserData;
	// 文件名称
	String mFileName;
	// ACE权限
	String mAce = "";
	// 父目录ID
	String mParentID;
	
	public String getAce() {
		return mAce;
	}
	public String getCreateDate() {
		return mCreateDate;
	}
	public String getCreatorName() {
		return mCreatorName;
	}
	public String getFileName() {
		return mFileName;
	}
	public String getFileSize() {
		return mFileSize;
	}
	public String getModifyDate() {
		return mModifyDate;
	}
	public String getObjID() {
		return mObjID;
	}
	public String getParentID() {
		return mParentID;
	}
	public String getStyle() {
		return mStyle;
	}
	public String getUserData() {
		return mUserData;
	}
	public String getVer() {
		return mVer;
	}
	public void setAce(String ace) {
		mAce = ace;
	}
	public void setCreateDate(String createDate) {
		mCreateDate = createDate;
	}
	public void setCreatorName(String creatorName) {
		mCreatorName = creatorName;
	}
	public void setFileName(String fileName) {
		mFileName = fileName;
	}
	public void setFileSize(String fileSize) {
		mFileSize = fileSize;
	}
	public void setModifyDate(String modifyDate) {
		mModifyDate = modifyDate;
	}
	public void setObjID(String objID) {
		mObjID = objID;
	}
	public void setParentID(String parentID) {
		mParentID = parentID;
	}
	public void setStyle(String style) {
		mStyle = style;
	}
	public void setUserData(String userData) {
		mUserData = userData;
	}
	public void setVer(String ver) {
		mVer = ver;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The eleven strings are written in a fixed order that createFromParcel reads back one for
	 * one; adding a field means changing both in step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mObjID);
		dest.writeString(mStyle);
		dest.writeString(mCreatorName);
		dest.writeString(mCreateDate);
		dest.writeString(mModifyDate);
		dest.writeString(mFileSize);
		dest.writeString(mVer);
		dest.writeString(mUserData);
		dest.writeString(mFileName);
		dest.writeString(mAce);
		dest.writeString(mParentID);
	}
	
	/**
	 * Rebuilds the object through the implicit no-argument constructor, then assigns the fields
	 * directly in the order writeToParcel used.
	 */
	public static final Parcelable.Creator CREATOR= new Parcelable.Creator() {

		@Override
		public BTDocInfo createFromParcel(Parcel source) {
			BTDocInfo docInfo = new BTDocInfo();
			docInfo.mObjID = source.readString();
			docInfo.mStyle = source.readString();
			docInfo.mCreatorName = source.readString();
			docInfo.mCreateDate = source.readString();
			docInfo.mModifyDate = source.readString();
			docInfo.mFileSize = source.readString();
			docInfo.mVer = source.readString();
			docInfo.mUserData = source.readString();
			docInfo.mFileName = source.readString();
			// A null ACE written into the parcel comes back as null here, replacing the empty
			// default that the constructor gave.
			docInfo.mAce = source.readString();
			docInfo.mParentID = source.readString();
			return docInfo;
		}
		
		public BTDocInfo[] newArray(int size) {
			return new BTDocInfo[size];
		}
	};


}
