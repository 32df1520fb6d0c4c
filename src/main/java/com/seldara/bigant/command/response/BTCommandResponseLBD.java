/*
 * Parses a notice list from the XML body of a loaded response into BTNoticeItemInfo objects. The
 * constructor reads the charset property and passes it with the content stream to getXmlInfo,
 * which adds one notice for every Item start tag. Parse and I/O errors are printed, which leaves
 * mNoticeList null or only partly filled.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseLBD extends BTCommandResponse{
	
	/**
	 * Null until START_DOCUMENT is seen, and stays null if the response did not finish loading.
	 */
	public List<BTNoticeItemInfo> mNoticeList;

	public BTCommandResponseLBD(BTCommandResponse pCommand) {
		if(pCommand.isConstrcuted()){
			CTalkCommand pComd =pCommand.getCommand();
			InputStream inputStream = pComd.GetContentInputStream();
			String charset = pComd.GetPropData("charset");
			try {
				getXmlInfo(charset,inputStream);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getXmlInfo(String charset,InputStream inputStream) throws IOException, XmlPullParserException{
		 BTNoticeItemInfo notice = null;
        XmlPullParser xmlParser =XmlPullParserFactory.newInstance().newPullParser();
        // The decoding follows the response's charset property instead of a fixed encoding.
        xmlParser.setInput(inputStream, charset);
        int evtType = xmlParser.getEventType();
        while(evtType != XmlPullParser.END_DOCUMENT){
            switch(evtType){
                case XmlPullParser.START_DOCUMENT:
                	mNoticeList = new ArrayList();
                    break;
                    
                case XmlPullParser.START_TAG:
                    String tag = xmlParser.getName();
                    // Items are added on their start tag, so end tags need no handling; attributes
                    // are taken by position, so an Item needs at least five of them in the
                    // expected order.
                    if(tag.equalsIgnoreCase("Item")){
                    	notice = new BTNoticeItemInfo();
                    	notice.setNoticeID(xmlParser.getAttributeValue(0));
                    	notice.setNoticeTitle(xmlParser.getAttributeValue(1));
                    	notice.setNoticeTime(xmlParser.getAttributeValue(2));
                    	// Only 1 marks a notice as read; any other value, such as 0 or an empty
                    	// string, means unread.
                    	boolean isNoticeReaded = xmlParser.getAttributeValue(3).equalsIgnoreCase("1")? true : false;
                    	notice.setNoticeReaded(isNoticeReaded);
                    	notice.setCreatorLoginName(xmlParser.getAttributeValue(4));
                    	mNoticeList.add(notice);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            evtType = xmlParser.next();
            
        }
        // Closed only when parsing succeeds; an exception skips this close.
        inputStream.close();
	}
	
}
