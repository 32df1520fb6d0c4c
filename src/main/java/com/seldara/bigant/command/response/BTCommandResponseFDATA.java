/*
 * Turns a loaded file-block response into a BTFileBlock: fguid identifies the file, fpointer gives
 * the block's position as an integer, and the byte content becomes the block data. For unloaded
 * responses mFileBlock stays null.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.file.BTFileBlock;

/**
 * 文件块数据反馈
 *
 */
public class BTCommandResponseFDATA extends BTCommandResponse{
	
	public BTFileBlock mFileBlock;

	public BTCommandResponseFDATA(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			mFileBlock = new BTFileBlock();
			CTalkCommand pComd =pCommand.getCommand();
			mFileBlock.mFileGUID = pComd.GetPropData("fguid");
			mFileBlock.mPos = pComd.GetPropDataToInt("fpointer");
			mFileBlock.mBlockData = pComd.getByteContent();
		}
	}
	
	
}
