/*
 * Represents one folder in the document tree and keeps only the IDs of its child folders and
 * documents; the objects themselves are registered through BTDocManager. addChildFolder and
 * setDocFiles build those ID lists and set each child's parent ID to this folder. The
 * get/set...String methods turn the lists into ";"-joined text and back for storage. The
 * Parcelable methods carry the lists as well.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldara.bigant.data.manager.BTDocManager;
import com.seldara.bigant.database.BTDBHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BTFolderInfo implements Parcelable {
	
	// 目录ID
	String mObjID = "";
	// 目录类型
	String mType = "";
	// 目录风格
	String mStyle = "";
	// 目录名称
	String mName = "";
	// ACE权限
	String mAce = "";
	// 目录显示名称
	String mDisplayName = "";
	// 根目录大小
	String mRootSize = "";
	// 已使用大小
	String mUsedSize = "";
	// 类别
	String mClassId = "";
	// 创建人
	String mCreatorName = "";
	// 创建日期
	String mCreateDate = "";
	
	// 父目录ID
	String mParentID;
	/**
	 * Hold ID strings in insertion order; getChild...ByIndex casts the elements back to String and
	 * throws on an index outside 0..count-1.
	 */
	List mChildFolderIDs = new ArrayList();
	List mDocFileIDs = new ArrayList();
	
	/**
	 * Class-ID values that mClassId may hold.
	 */
	public static final String DC_CLASSID_FILE = "100";
	public static final String DC_CLASSID_ROOT = "102";
	public static final String DC_CLASSID_VFOLDER = "105";
	public static final String DC_CLASSID_FILE_VER = "112";
	
	public String getAce() {
		return mAce;
	}
	public String getClassId() {
		return mClassId;
	}
	public String getCreateDate() {
		return mCreateDate;
	}
	public String getCreatorName() {
		return mCreatorName;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	public String getName() {
		return mName;
	}
	/**
	 * With origin true it returns the part before the first "_", so "123_abc" gives "123"; this
	 * needs an ID that contains "_", because -1 from indexOf makes substring throw.
	 */
	public String getObjID(boolean origin) {
		if (origin) {
			int index = mObjID.indexOf("_");
			return mObjID.substring(0, index);
		}
		return mObjID;
	}
	public String getParentID() {
		return mParentID;
	}
	public String getRootSize() {
		return mRootSize;
	}
	public String getStyle() {
		return mStyle;
	}
	public String getType() {
		return mType;
	}
	public String getUsedSize() {
		return mUsedSize;
	}
	public void setAce(String ace) {
		mAce = ace;
	}
	public void setClassId(String classId) {
		mClassId = classId;
	}
	public void setCreateDate(String createDate) {
		mCreateDate = createDate;
	}
	public void setCreatorName(String creatorName) {
		mCreatorName = creatorName;
	}
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	public void setName(String name) {
		mName = name;
	}
	public void setObjID(String objID) {
		mObjID = objID;
	}
	public void setParentID(String parentID) {
		mParentID = parentID;
	}
	public void setRootSize(String rootSize) {
		mRootSize = rootSize;
	}
	public void setStyle(String style) {
		mStyle = style;
	}
	public void setType(String type) {
		mType = type;
	}
	public void setUsedSize(String usedSize) {
		mUsedSize = usedSize;
	}
	
	public int getChildFolderCount() {
		return mChildFolderIDs.size();
	}
	
	public int getDocFileCount() {
		return mDocFileIDs.size();
	}
	
	public String getChildFolderIDByIndex(int index) {
		return (String) mChildFolderIDs.get(index);
	}
	
	public String getChildDocIDByIndex(int index) {
		return (String) mDocFileIDs.get(index);
	}
	
	/**
	 * Matches children by full ID. A known child has its database row updated and is
	 * re-registered. A new child is registered and its ID appended without touching dbHelper. Both
	 * paths end with the child's parent set to this folder.
	 */
	public void addChildFolder(BTFolderInfo folderInfo, BTDocManager docManager, BTDBHelper dbHelper) {
		for (Object childID : mChildFolderIDs) {
			if (((String)childID).equals(folderInfo.getObjID(false))) {
				// 如果本身已存在子目录，则只做数据更新
				dbHelper.updateFolder(folderInfo);
				docManager.addFolderToMap(folderInfo);
				folderInfo.setParentID(mObjID);
				return;
			}
		}
		docManager.addFolderToMap(folderInfo);
		mChildFolderIDs.add(folderInfo.getObjID(false));
		folderInfo.setParentID(mObjID);
	}
	
	/**
	 * A null manager returns before the list is cleared. Otherwise the doc ID list is replaced,
	 * and each document takes this folder as its parent and inherits a non-empty folder ACE. An
	 * exception part-way, or null files, is only logged and leaves the list holding the IDs added
	 * so far.
	 */
	public void setDocFiles(List files, BTDocManager manager, BTDBHelper dbHelper) {
		if (manager == null) {
			return;
		}
		mDocFileIDs.clear();
		BTDocInfo docInfo;
		Iterator iterator;
		try {
			for (iterator = files.iterator(); iterator.hasNext();) {
				docInfo = (BTDocInfo) iterator.next();
				docInfo.setParentID(mObjID);
				if (mAce.length() != 0) {
					docInfo.setAce(mAce);
				}
				manager.addDocToMap(docInfo, dbHelper);
				mDocFileIDs.add(docInfo.getObjID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each ID is followed by ";", so [a, b] gives "a;b;" and an empty list gives "".
	 */
	public String getFoldersString() {
		String string = "";
		for (Object mid : mChildFolderIDs) {
			string += (String)mid + ";";
		}
		return string;
	}
	
	public String getFilesString() {
		String string = "";
		for (Object fid : mDocFileIDs) {
			string += (String)fid + ";";
		}
		return string;
	}
	
	/**
	 * split drops trailing empty parts, so "a;b;" gives back [a, b]. An empty string returns
	 * without clearing the list, and null is caught and logged.
	 */
	public void setFoldersByString(String string) {
		try {
			if (string.length() == 0) {
				return;
			}
			String[] Ids = string.split(";");
			mChildFolderIDs.clear();
			for (String id : Ids) {
				mChildFolderIDs.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same format and rules as setFoldersByString, applied to the document ID list.
	 */
	public void setFilesByString(String string) {
		try {
			if (string.length() == 0) {
				return;
			}
			String[] Ids = string.split(";");
			mDocFileIDs.clear();
			for (String id : Ids) {
				mDocFileIDs.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel; the two ID lists go last through writeList.
		dest.writeString(mObjID);
		dest.writeString(mType);
		dest.writeString(mStyle);
		dest.writeString(mName);
		dest.writeString(mAce);
		dest.writeString(mDisplayName);
		dest.writeString(mRootSize);
		dest.writeString(mUsedSize);
		dest.writeString(mClassId);
		dest.writeString(mCreatorName);
		dest.writeString(mCreateDate);
		dest.writeString(mParentID);
		dest.writeList(mChildFolderIDs);
		dest.writeList(mDocFileIDs);
	}
	
	public static final Parcelable.Creator CREATOR= new Parcelable.Creator() {

		@Override
		public BTFolderInfo createFromParcel(Parcel source) {
			BTFolderInfo folderInfo = new BTFolderInfo();
			folderInfo.mObjID = source.readString();
			folderInfo.mType = source.readString();
			folderInfo.mStyle = source.readString();
			folderInfo.mName = source.readString();
			folderInfo.mAce = source.readString();
			folderInfo.mDisplayName = source.readString();
			folderInfo.mRootSize = source.readString();
			folderInfo.mUsedSize = source.readString();
			folderInfo.mClassId = source.readString();
			folderInfo.mCreatorName = source.readString();
			folderInfo.mCreateDate = source.readString();
			folderInfo.mParentID = source.readString();
			// The lists are filled in place into the ones the constructor created, with their
			// String elements loaded through the String class loader.
			source.readList(folderInfo.mChildFolderIDs, String.class.getClassLoader());
			source.readList(folderInfo.mDocFileIDs, String.class.getClassLoader());
			return folderInfo;
		}
		
		public BTFolderInfo[] newArray(int size) {
			return new BTFolderInfo[size];
		}
	};
}
