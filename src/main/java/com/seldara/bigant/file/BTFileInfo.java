/*
 * Holds the server's description of one file, its GUID, name, digest and size, together with its
 * local download state: status, written byte count, target path and output stream. BTFileDownload
 * opens the stream with newOutPut before a transfer, writes each block with writeOutPut and closes
 * it with closeOutPut.
 */
package com.seldara.bigant.file;

import com.seldara.bigant.utilites.BTLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件信息
 */
public class BTFileInfo {

	/**
	 * Status codes; FINFO handling compares against the first two, and onDownLoadBlock sets
	 * FILE_IS_DOWNLOADING.
	 */
	public static final int FILE_EXIST = 0;
	public static final int FILE_NOT_EXIST = -1;

	public static final int FILE_IS_UPLOADING = -2;

	public static final int FILE_IS_DOWNLOADING = 1;
	public static final int FILE_DOWNLOADED = 2;

	/**
	 * 伪码
	 */
	private String mFileGuid;
	/**
	 * 文件名
	 */
	private String mFileName;
	/**
	 * 摘要
	 */
	private String mFileMd5;
	/**
	 * 大小
	 */
	private long mFileSize;
	private String mMsgGuid;
	/**
	 * Null until newOutPut succeeds; while null, writeOutPut writes nothing.
	 */
	private OutputStream mOutPut;
	/**
	 * Set by createNewFile only for names that include folders.
	 */
	private String mFilePath;

	/**
	 * Close errors are only logged, and the stream reference is kept.
	 */
	public void closeOutPut() {
		if (mOutPut != null) {
			try {
				mOutPut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 0表示文件存在
	 * -1表示文件不存在
	 * 1代表文件正在被下载
	 */
	private int mFileStatus = FILE_EXIST;

	/**
	 * 已写文件的大小
	 */
	private long mWrittenSize = 0;

	public String getFileGuid() {
		return mFileGuid;
	}

	public String getFileMd5() {
		return mFileMd5;
	}

	/**
	 * 获得文件的名称
	 * @return
	 */
	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	/**
	 * 获得的是对应文件的大小
	 * @return
	 */
	public long getFileSize() {
		return mFileSize;
	}

	public int getFileStatus() {
		return mFileStatus;
	}

	public String getMsgGuid() {
		return mMsgGuid;
	}

	public OutputStream getOutPut() {
		return mOutPut;
	}

	public long getWrittenSize() {
		return mWrittenSize;
	}

	/**
	 * 对应的文件是否已全部写入
	 * @return
	 */
	public boolean isDownloaded() {
		// Uses >=, so a size of 0 counts as done at once; 1000 written of 1000 gives true.
		return mWrittenSize >= mFileSize;
	}

	public void newOutPut(File file) {
		try {
			// Append mode keeps bytes already on disk for resumed downloads. If opening fails,
			// mOutPut is cleared so no block goes to a previous stream.
			mOutPut = new FileOutputStream(file, true);
		} catch (FileNotFoundException e) {
			mOutPut = null;

			e.printStackTrace();
		}
	}

	public void setFileGuid(String mFileGuid) {
		this.mFileGuid = mFileGuid;
	}

	public void setFileMd5(String mFileMd5) {
		this.mFileMd5 = mFileMd5;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public void setFileSize(long mFileSize) {
		this.mFileSize = mFileSize;
	}

	public void setFileStatus(int mFileStatus) {
		this.mFileStatus = mFileStatus;
	}

	public void setMsgGuid(String mMsgGuid) {
		this.mMsgGuid = mMsgGuid;
	}

	public void setOutPut(OutputStream mOutPut) {
		this.mOutPut = mOutPut;
	}

	public void setWrittenSize(long mWrittenSize) {
		BTLogger.logv("BTFILEDOWNLOAD", "file size = " + mWrittenSize + "/" + mFileSize);
		this.mWrittenSize = mWrittenSize;
	}

	public void writeOutPut(byte[] data) throws IOException {
		if (mOutPut != null) {
			try {
				mOutPut.write(data);
				// Flushing after each block puts the bytes on disk before the caller advances its
				// counters.
				mOutPut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// the caller must not count the block as written
				throw e;
			}
		}
	}

}
