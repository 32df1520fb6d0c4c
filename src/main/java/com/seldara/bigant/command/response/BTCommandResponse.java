/*
 * Wraps one received command: fromBuffer creates a CTalkCommand for the given content length and
 * fills it from the buffer, and every other method here reads that command, so fromBuffer must be
 * called before them.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.command.BTCommunicationCommand;
import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.CTalkCommand;

public class BTCommandResponse extends BTCommunicationCommand{
	
	public BTCommandResponse() {
		
	}
	
	public CDataBuffer fromBuffer(CDataBuffer rBuf,int nContentLength){
		// Each call replaces any command loaded earlier.
		mCommand = new CTalkCommand(nContentLength);
		return mCommand.LoadData(rBuf);
	}
	
	/**
	 * 获取指令内容中body部分的第一部分
	 */
	public byte[] getFirstPartOfBody(){
		return mCommand.getFirstPartOfBody();
	}

	public boolean isCmdInfoLoadDone(){
		return mCommand.LoadCmdInfoIsOK();
	}
	
	public boolean isConstrcuted(){
		return mCommand.LoadDataIsOK();
	}
	
	public String toString(){
		return mCommand.GetReceiveData().ReadContentString();
	}
}
