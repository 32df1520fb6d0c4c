/*
 * Holds one received chunk of file data and the GUID of its file.
 */
package com.seldara.bigant.file;

/**
 * 文件块信息，下载文件时传递数据块使用
 */
public class BTFileBlock {

	public String mFileGUID;// 文件伪码
	public byte[] mBlockData;// 数据
	public int mPos;
}
