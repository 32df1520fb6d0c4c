/*
 * Stores one downloaded document at a time through a shared singleton. Callers set the document
 * info, then call startDownload, which checks the target path and opens a buffered stream in the
 * document folder. They then feed each received chunk to setBuffer, which appends bytes until the
 * declared file size is reached and then closes the file. downloadDone or abortDownload clear the
 * state; abort and onDownloadError also close the stream and delete the file.
 */
package com.seldara.bigant.utilites;

import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.CDataBuffer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 该类用于保存下载的文档
 */

public class BTDownloadDoc {
	private BTDocInfo mDocInfo = null;

	private static BTDownloadDoc mInstance = null;

	/**
	 * True from a successful startDownload until the last byte is written or opening the file
	 * fails.
	 */
	public boolean isStartDownload = false;

	private long mFileSize = 0;
	private long mDownSize = 0;
	/**
	 * Stays empty until the path passes the folder check, so the error handlers never delete a
	 * path outside the folder.
	 */
	private String mDocPath = "";

	/**
	 * Only reset takes this lock; the other methods change the fields without it.
	 */
	private Object mLock = new Object();

	BufferedOutputStream mOutStream = null;

	/**
	 * @return BTDownloadDoc单例
	 */
	public static synchronized BTDownloadDoc getInstance() {
		if (mInstance == null)
			mInstance = new BTDownloadDoc();

		return mInstance;
	}

	/**
	 * mFileSize and mDocPath are kept, so getDocPath still returns the saved file after
	 * downloadDone.
	 */
	private void reset() {
		synchronized (mLock) {
			isStartDownload = false;
			mDocInfo = null;
			mDownSize = 0;
		}
	}

	/**
	 * 文档重名处理 重新命名 原文件名_ObjID.后缀名
	 * 
	 * @param fileName
	 *            文件原名称
	 * @param objID
	 *            文档编号(objID)
	 * @return
	 */
	public static String resetFileName(String fileName, String objID) {
		// The last dot splits the name, so "report.pdf" with objID "42" becomes "report_42.pdf",
		// "a.tar.gz" becomes "a.tar_42.gz", and "README" becomes "README_42".
		int pointIndex = fileName.lastIndexOf(".");
		// 无后缀名时直接追加objID
		if (pointIndex < 0)
			return fileName + "_" + objID;
		String name = fileName.substring(0, pointIndex);
		String point = fileName.substring(pointIndex);

		return name + "_" + objID + point;
	}

	/**
	 * 终止下载
	 */
	public void abortDownload() {
		reset();
		closeStream();
		File file = new File(mDocPath);
		if (file.exists())
			file.delete();
	}

	/**
	 * 下载结束，内存清除文档信息
	 */
	public void downloadDone() {
		reset();
	}

	/**
	 * @return 文件名, 带扩展名
	 */
	public String getDocFileName() {
		// mDocInfo is null after reset, so call this only between setDocInfo and downloadDone or
		// abortDownload.
		return mDocInfo.getFileName();
	}

	/**
	 * @return 文档在服务器的objID
	 */
	public String getDocObjID() {
		return mDocInfo.getObjID();
	}

	/**
	 * @return 下载文件在手机上的保存路径
	 */
	public String getDocPath() {
		return mDocPath;
	}

	/**
	 * @return 已下载文档的百分比
	 */
	public String getDownloadPercent() {
		// Integer division truncates: 512 of 2048 bytes gives "25%", and 0 bytes gives an empty
		// string.
		if (mDownSize == 0)
			return "";
		else
			return (mDownSize * 100 / mFileSize) + "%";
	}

	/**
	 * @return 文档是否已下载完成
	 */
	public boolean isDownloadDone() {
		return !isStartDownload || (mDownSize >= mFileSize);
	}

	/**
	 * 下载失败，删除文件
	 */
	public void onDownloadError() {
		// Unlike abortDownload, this does not reset the counters or the document info.
		closeStream();
		if (mDocPath != null) {
			File file = new File(mDocPath);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * @param buf
	 *            下载的数据
	 * @param length
	 * @return 本次下载的buffer 一次下载结束后不为空则为最后一个包，超出部分重新定向
	 */
	public CDataBuffer setBuffer(byte[] buf, int length) {
		CDataBuffer cdBuffer = new CDataBuffer(1);

		mDownSize += length;
		// Example: file size 1000, 900 already received, chunk of 150. mDownSize becomes 1050, len
		// is 50 and length drops to 100. Only the first 100 bytes go to the file, and the
		// remaining 50, starting at offset 100, go into the returned buffer.
		if (mDownSize > mFileSize) {
			int len = (int) (mDownSize - mFileSize);
			length -= len;
			byte[] byteBuf = new byte[length];
			System.arraycopy(buf, 0, byteBuf, 0, length);
			cdBuffer.WriteByteArray(buf, length, len);
			buf = byteBuf;
		}

		try {
			mOutStream.write(buf, 0, length);
			// On completion the stream is closed and mDownSize is clamped, so the percent shows
			// exactly 100%.
			if (mDownSize >= mFileSize) {
				isStartDownload = false;
				mOutStream.flush();
				mOutStream.close();
				mDownSize = mFileSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cdBuffer;
	}

	/**
	 * @param docInfo
	 *            要下载的文档
	 */
	public void setDocInfo(BTDocInfo docInfo) {
		mDocInfo = docInfo;
	}

	public void startDownload() {
		isStartDownload = true;
		// The size string is parsed outside the try, so a non-numeric value throws to the caller.
		mFileSize = Integer.valueOf(mDocInfo.getFileSize());

		String folder = BTStaticPath.DOC_FOLDER;
		File fd = new File(folder);
		if (!fd.exists())
			fd.mkdirs();
		String docPath = folder + resetFileName(mDocInfo.getFileName(), mDocInfo.getObjID());
		File filePath = new File(docPath);
		mDocPath = "";
		try {
			// This rejects a server-supplied file name that resolves outside the folder once
			// canonicalised, for example one containing "../".
			if (!isInsideFolder(fd, filePath))
				throw new IOException("Invalid document path: " + docPath);
			mDocPath = docPath;
			filePath.createNewFile();
			FileOutputStream out = new FileOutputStream(filePath);
			mOutStream = new BufferedOutputStream(out);
		} catch (Exception e) {
			e.printStackTrace();
			isStartDownload = false;
			closeStream();
		}

	}

	private void closeStream() {
		if (mOutStream != null) {
			try {
				mOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOutStream = null;
		}
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/docs2" from matching the base "/docs".
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
