/*
 * Record for one listed entry, filled by the file manager's directory scan and read by its list
 * adapter.
 */
package com.seldara.bigant.ui;

public class BTFileInfo {
	final BigAntFileManager fileManager;
	
	public boolean isFile;
	public int mFileIconResId;
	public String mFileName;
	public String mFileSize;
	public String mFileLastModifyTime;
	public String mFilePath;
	public BTFileInfo(BigAntFileManager manager){
		fileManager = manager;
		isFile				= false;
	}
}
