/*
 * When the wrapped response finished loading, copies its fileName property and raw byte content;
 * otherwise both fields stay null.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.CTalkCommand;

/**
 * 下载文档详细反馈
 *
 */
public class BTCommandResponseDNF extends BTCommandResponse{
	
	public String fileName;
	public byte[] dataByte;

	public BTCommandResponseDNF(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();
			fileName = pComd.GetPropData("fileName");
			dataByte =pComd.getByteContent();
		}
	}
	
	
	
}
