/*
 * Holds the metadata and download progress of one message attachment, and carries it between
 * Android components as a Parcelable. setFileParamByBtfFile fills the fields from a parsed item.
 * createAttachPath then chooses a local path under a root directory. The download side reports
 * progress through setWrittenSize, and isDownloaded compares that progress with mSize.
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldara.bigant.btf.BigAntBTFAT;
import com.seldara.bigant.btf.BigAntBTFFile;
import com.seldara.bigant.btf.BigAntBTFItem;
import com.seldara.bigant.btf.BigAntBTFSharp;
import com.seldara.bigant.btf.BigAntBTFText;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTLogger;

import java.io.File;
import java.io.IOException;

public class BTAttachmentInfo implements Parcelable{
	/**
	 * Values for mStatus; setFileParamByBtfFile sets 3, DOWN_FINISH, directly for items whose
	 * content is inline.
	 */
	public static final int NEW_FILE = 0;
	public static final int DOWNING = 1;
	public static final int TRANS_FAILED = 2;
	public static final int DOWN_FINISH = 3;
	public final static int TYPE_FILE = 1;
	public final static int TYPE_FOLDER = 2;
	
	public final static int FILETYPE_NONE = 0;		// 0：普通文件或文件夹
	public final static int FILETYPE_TEXT = 1024;	// 0x0400：文本信息
	public final static int FILETYPE_VOICE = 8192;	// 0x2000：语音
	public final static int FILETYPE_SCREENSHOT = 262144;	// 0x40000：截屏图片
	/**
	 * Local markers that setFileParamByBtfFile assigns to AT and sharp items; they sit beside the
	 * numeric file-type values above.
	 */
	public final static int FILETYPE_AT = 1001;
	public final static int FILETYPE_SHARP = 1002;

	
	// 消息GUID
	private String mMsgGUID;
	// 消息类型
	int mMsgType;
	// 附件类型，文件：TYPE_FILE  文件夹：TYPE_FOLDER
	int mType;
	// 附件文件类型，普通文件：FILETYPE_NONE 语音文件：FILETYPE_VOICE 截图文件：FILETYPE_SCREENSHOT
	int mFileType;
	// 附件大小
	long mSize;
	// 附件ID
	String mID;
	// 附件名称
	String mName;
	// 附件文件服务器字符串
	String mFSHost;
	
	// 为字符串的附件，保存附件的内容
	String mFileInfos;
	// 附件存储路径
	String mPath = "";
	// 附件状态
	int mStatus;
	// 下载的大小
	volatile long mWrittenSize;
	// 附件是否已经存在
	private boolean isExist = false;
	
	public BTAttachmentInfo(String msgGUID) {
		mMsgGUID = msgGUID;
	}
	public String getMsgGUID() {
		return mMsgGUID;
	}
	public void setMsgGUID(String msgGUID) {
		mMsgGUID = msgGUID;
	}
	public int getMsgType() {
		return mMsgType;
	}
	public void setMsgType(int msgType) {
		mMsgType = msgType;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public int getFileType() {
		return mFileType;
	}
	public void setFileType(int fileType) {
		mFileType = fileType;
	}
	public long getSize() {
		return mSize;
	}
	/**
	 * Takes an int that is widened to long, so a size beyond the int range can only arrive through
	 * setFileParamByBtfFile or the parcel.
	 */
	public void setSize(int size) {
		mSize = size;
	}
	public String getID() {
		return mID;
	}
	public void setID(String iD) {
		mID = iD;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public String getFSHost() {
		return mFSHost;
	}
	public void setFSHost(String fSHost) {
		mFSHost = fSHost;
	}
	public String getFileInfos() {
		return mFileInfos;
	}
	public void setFileInfos(String fileInfos) {
		mFileInfos = fileInfos;
	}
	public String getPath() {
		return mPath;
	}
	public void setPath(String path) {
		mPath = path;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		mStatus = status;
	}
	/**
	 * Both accessors lock on this object; isDownloaded reads mWrittenSize without the lock and
	 * relies on the field being volatile.
	 */
	public synchronized long getWrittenSize() {
		return mWrittenSize;
	}
	public synchronized void setWrittenSize(long writtenSize) {
		// Logs every progress update at error level as written/total, for example "size =
		// 512/2048".
		BTLogger.loge("BTFILEDOWNLOAD", "size = " + writtenSize + "/" + mSize);
		mWrittenSize = writtenSize;
	}
	/**
	 * Treats an attachment as complete once written reaches size: size 2048 with 2048 written
	 * gives true, and size 0 gives true at once.
	 */
	public boolean isDownloaded() {
		return mWrittenSize >= mSize;
	}
	
	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
	
	public boolean isExist() {
		return isExist;
	}
	
	/**
	 * rootPath is joined by plain concatenation, both here and in localName, so it must already
	 * end with a separator for the name to become its child.
	 */
	public void createAttachPath(String rootPath) {
		mPath = BTFileUtil.autoRename(rootPath + localName(rootPath, mName));
		// Only a plain folder gets its directories created now; files are left for the download to
		// write.
		if (mFileType == FILETYPE_NONE && mType == TYPE_FOLDER) {
			// 对文件夹的下载，直接创建目录
			File file = new File(mPath);
			file.mkdirs();
		}
	}

	/**
	 * Returns the name unchanged when root plus name resolves inside the root, for example
	 * "a/b.txt"; otherwise it flattens the separators, so "../x" becomes ".._x". A null name or
	 * root returns the name as it is.
	 */
	private static String localName(String rootPath, String name) {
		if (name == null || rootPath == null) {
			return name;
		}
		try {
			// An empty root resolves against "."; the separator added to basePath stops "/sd/att2"
			// from counting as inside "/sd/att".
			String basePath = new File(rootPath.length() == 0 ? "." : rootPath).getCanonicalPath();
			String targetPath = new File(rootPath + name).getCanonicalPath();
			if (targetPath.startsWith(basePath + File.separator)) {
				return name;
			}
		} catch (IOException e) {
			// 无法解析路径时按单一文件名处理
		}
		String flat = name.replace('/', '_').replace('\\', '_');
		// A name that is exactly "." or ".." would still point at the root or its parent, so it
		// becomes "_" or "__".
		if (flat.equals(".") || flat.equals("..")) {
			flat = flat.replace('.', '_');
		}
		return flat;
	}

	/**
	 * Unknown item types leave the object untouched; text, AT and sharp items keep their content
	 * in mFileInfos instead of a file.
	 */
	public void setFileParamByBtfFile(BigAntBTFItem btfItem) {
		if (btfItem instanceof BigAntBTFFile) {
			// 文件或文件夹
			BigAntBTFFile btfFile = (BigAntBTFFile) btfItem;
			mType = btfFile.mType;
			mFileType = btfFile.mFileType;
			mName = btfFile.mName;
			mFSHost = btfFile.mFSHost;
			mSize = btfFile.mSize;
			mFileInfos = btfFile.mFileInfos;
		} else if (btfItem instanceof BigAntBTFText) {
			BigAntBTFText btfText = (BigAntBTFText) btfItem;
			mFileType = FILETYPE_TEXT;
			mFileInfos = btfText.mContent;
			mStatus = 3;
		} else if (btfItem instanceof BigAntBTFAT) {
			BigAntBTFAT btfAT = (BigAntBTFAT) btfItem;
			mFileType = FILETYPE_AT;
			mFileInfos = btfAT.mContent;
			mStatus = 3;
		} else if (btfItem instanceof BigAntBTFSharp){
			BigAntBTFSharp btfSharp = (BigAntBTFSharp) btfItem;
			mFileType = FILETYPE_SHARP;
			mFileInfos = btfSharp.mContent;
			mStatus = 3;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// isExist is not written, so a copy rebuilt by CREATOR always starts with it false.
		dest.writeString(mMsgGUID);
		dest.writeInt(mMsgType);
		dest.writeInt(mType);
		dest.writeInt(mFileType);
		dest.writeLong(mSize);
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeString(mFSHost);
		dest.writeString(mFileInfos);
		dest.writeString(mPath);
		dest.writeInt(mStatus);
		dest.writeLong(mWrittenSize);
	}
	
	public static final Parcelable.Creator CREATOR= new Parcelable.Creator() {

		@Override
		public BTAttachmentInfo createFromParcel(Parcel source) {
			BTAttachmentInfo info = new BTAttachmentInfo(source.readString());
			info.mMsgType = source.readInt();
			info.mType = source.readInt();
			info.mFileType = source.readInt();
			info.mSize = source.readLong();
			info.mID = source.readString();
			info.mName = source.readString();
			info.mFSHost = source.readString();
			info.mFileInfos = source.readString();
			info.mPath = source.readString();
			info.mStatus = source.readInt();
			info.mWrittenSize = source.readLong();
			return info;
		}
		
		public BTAttachmentInfo[] newArray(int size) {
			return new BTAttachmentInfo[size];
		}
	};
}
