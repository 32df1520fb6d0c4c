/*
 * Copies the filename property of an already loaded response into mDocName, without checking
 * whether loading finished.
 */
package com.seldara.bigant.command.response;

/**
 * 文档目录新建文件夹反馈
 *
 */
public class BTCommandResponseDDNF extends BTCommandResponse{
	
	public String mDocName="";

	public BTCommandResponseDDNF(BTCommandResponse pCommand) {
		mDocName = pCommand.getCommand().GetPropData("filename");
	}
	
	
	
}
