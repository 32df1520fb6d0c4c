/*
 * Copies the ferror status, guid, md5, name and size properties of a loaded response into a new
 * BTFileInfo, with ferror and fsize read through GetPropDataToInt. If loading is incomplete,
 * mFileInfo stays null.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.file.BTFileInfo;

/**
 * 文件传输反馈（下载文件）
 *
 */
public class BTCommandResponseFINFO extends BTCommandResponse{
	
	public BTFileInfo mFileInfo;

	public BTCommandResponseFINFO(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();
			mFileInfo = new BTFileInfo();
			mFileInfo.setFileStatus(pComd.GetPropDataToInt("ferror"));
			mFileInfo.setFileGuid(pComd.GetPropData("fguid"));
			mFileInfo.setFileMd5(pComd.GetPropData("fmd5"));
			mFileInfo.setFileName(pComd.GetPropData("fname"));
			mFileInfo.setFileSize(pComd.GetPropDataToInt("fsize"));
		}
	}
	
	
}
