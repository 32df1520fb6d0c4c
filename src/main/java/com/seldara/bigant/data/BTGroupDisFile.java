/*
 * Records one file shared in a group discussion: its identity, its MD5, its sender, its size and
 * its status. It travels between components as a Parcelable. getFilePath derives the local storage
 * path from the name, the MD5 and the view ID. equals compares file IDs only, so two records with
 * the same ID count as the same file even when their other fields differ.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldara.bigant.utilites.BTStaticPath;

public class BTGroupDisFile implements Parcelable {
	
	private String mFileID;
	private String mFileMd5;
	private String mFileName;
	private String mSendDate;
	private String mSenderID;
	private String mSenderLoginName;
	private String mSenderName;
	private String mViewID;
	private long mFileSize;
	private int mFileStatus;
	
	public String getFileID() {
		return mFileID;
	}
	public String getFileMd5() {
		return mFileMd5;
	}
	public String getFileName() {
		return mFileName;
	}
	/**
	 * Inserts "_" plus the MD5 before the last extension. With name "report.pdf", MD5 "abc" and
	 * view "v1", it gives GROUPDIS_FOLDER + "v1/report_abc.pdf"; "notes" gives "notes_abc".
	 * Slashes in the file part become "_", so only mViewID adds a directory level; mFileName must
	 * not be null.
	 */
	public String getFilePath() {
		// 要形成新的路径、文件名规则
		int index = mFileName.lastIndexOf(".");
		if (index < 0) {
			index = mFileName.length();
		}
		String fileRealName = mFileName.substring(0, index);
		String fileTail = mFileName.substring(index);
		String realName = (fileRealName + "_" + mFileMd5 + fileTail).replace('/', '_').replace('\\', '_');
		return BTStaticPath.GROUPDIS_FOLDER + mViewID + "/" + realName;
	}
	public long getFileSize() {
		return mFileSize;
	}
	public int getFileStatus() {
		return mFileStatus;
	}
	public String getSendDate() {
		return mSendDate;
	}
	public String getSenderID() {
		return mSenderID;
	}
	public String getSenderLoginName() {
		return mSenderLoginName;
	}
	public String getSenderName() {
		return mSenderName;
	}
	public String getViewID() {
		return mViewID;
	}
	public void setFileID(String fileID) {
		mFileID = fileID;
	}
	public void setFileMd5(String fileMd5) {
		mFileMd5 = fileMd5;
	}
	public void setFileName(String fileName) {
		mFileName = fileName;
	}
	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}
	public void setFileStatus(int fileStatus) {
		mFileStatus = fileStatus;
	}
	public void setSendDate(String sendDate) {
		mSendDate = sendDate;
	}
	public void setSenderID(String senderID) {
		mSenderID = senderID;
	}
	public void setSenderLoginName(String senderLoginName) {
		mSenderLoginName = senderLoginName;
	}
	public void setSenderName(String senderName) {
		mSenderName = senderName;
	}
	public void setViewID(String viewID) {
		mViewID = viewID;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The field order here must match the sequence of setter calls in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileID);
		dest.writeString(mFileMd5);
		dest.writeString(mFileName);
		dest.writeString(mSendDate);
		dest.writeString(mSenderID);
		dest.writeString(mSenderLoginName);
		dest.writeString(mSenderName);
		dest.writeString(mViewID);
		dest.writeLong(mFileSize);
		dest.writeInt(mFileStatus);
	}
	
	public static final Parcelable.Creator CREATOR= new Parcelable.Creator() {

		@Override
		public BTGroupDisFile createFromParcel(Parcel source) {
			// Restores the fields through the public setters, in the same order writeToParcel
			// used.
			BTGroupDisFile groupDisFile = new BTGroupDisFile();
			groupDisFile.setFileID(source.readString());
			groupDisFile.setFileMd5(source.readString());
			groupDisFile.setFileName(source.readString());
			groupDisFile.setSendDate(source.readString());
			groupDisFile.setSenderID(source.readString());
			groupDisFile.setSenderLoginName(source.readString());
			groupDisFile.setSenderName(source.readString());
			groupDisFile.setViewID(source.readString());
			groupDisFile.setFileSize(source.readLong());
			groupDisFile.setFileStatus(source.readInt());
			return groupDisFile;
		}
		
		public BTGroupDisFile[] newArray(int size) {
			return new BTGroupDisFile[size];
		}
	};
	
	/**
	 * Only mFileID decides equality; the argument must be a BTGroupDisFile, or the cast throws,
	 * and this object's mFileID must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (mFileID.equals(((BTGroupDisFile)o).mFileID)) {
			return true;
		} else {
			return false;
		}
	}

}
