/*
 * Builds one listed file record from a reply whose param 1 gives a count. When that count is zero,
 * no file is built and only the count is kept. Otherwise param 0 gives the order and param 2 gives
 * a view ID, which is copied onto the file. Named properties fill in the file's ID, checksum,
 * name, size, status, sender and send date.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTGroupDisFile;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTDateUtil;

public class BTCommandResponseLVF extends BTCommandResponse {
	public int mCount = 0;
	public int mOrder = 0;
	public BTGroupDisFile mFile = null;
	public String mViewID = "";
	public BTCommandResponseLVF(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			String content = "";
			mFile = new BTGroupDisFile();
			content = cmd.GetParam(1);
			if(content.length()!=0){
				// Integer.valueOf throws NumberFormatException on non-numeric text, and that
				// exception escapes the constructor; an empty param leaves the count at 0.
				mCount = Integer.valueOf(content);
			}
			if(mCount==0){
				mFile = null;
				mOrder = 0;
			}else{
				content = cmd.GetParam(0);
				if(content.length()!=0){
					mOrder = Integer.valueOf(content);
				}
				content = cmd.GetParam(2);
				if(content.length()!=0){
					mViewID = content;
				}
				content = cmd.GetPropData("fileid");
                if (content.length() != 0) {
                    mFile.setFileID(content);
                }
				content = cmd.GetPropData("filemd5");
				if(content.length()!=0){
					mFile.setFileMd5(content);
				}
				content = cmd.GetPropData("filename");
				if(content.length()!=0){
					mFile.setFileName(content);
				}
				mFile.setViewID(mViewID);
				mFile.setFileSize(cmd.GetPropDataToInt("filesize"));
				mFile.setFileStatus(cmd.GetPropDataToInt("filestatus"));
				content = cmd.GetPropData("senddate");
				if(content.length()!=0){
					mFile.setSendDate(BTDateUtil.gmt2local(content));
				}
				content = cmd.GetPropData("sendid");
				if(content.length()!=0){
					mFile.setSenderID(content);
				}
				content = cmd.GetPropData("sendlogin");
				if(content.length()!=0){
					mFile.setSenderLoginName(content);
				}
				content = cmd.GetPropData("sendname");
				if(content.length()!=0){
					mFile.setSenderName(content);
				}
			}
		}
	}
}
