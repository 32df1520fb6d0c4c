/*
 * Holds a command's unread content stream and its fileenc property as an integer; the caller must
 * read and close the stream.
 */
package com.seldara.bigant.command.response;

import java.io.InputStream;

public class BTCommandResponseXOAB extends BTCommandResponse{
	public InputStream mOrgXmlStream;
	public int mFileEnc;

	public BTCommandResponseXOAB(BTCommandResponse response){
		if(response.isConstrcuted()){
			mOrgXmlStream = response.getCommand().GetContentInputStream();
			mFileEnc = response.getCommand().GetPropDataToInt("fileenc");
		}
	}
}
