/*
 * Parses the XML body of a response into a list of BTFolderInfo, one per ROOT element. The
 * constructor hands the content stream to parseXml, which walks the pull-parser events, builds a
 * folder on each ROOT start tag and appends it on the matching end tag. Parse and I/O errors are
 * only printed, which leaves mFolderList null.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseDLRI extends BTCommandResponse{
	
	/**
	 * Stays null when parsing fails; otherwise holds BTFolderInfo items in document order.
	 */
	public List mFolderList = null;
	
	public BTCommandResponseDLRI(BTCommandResponse pCommand) {
		CTalkCommand pComd =pCommand.getCommand();		
		InputStream inputStream = pComd.GetContentInputStream();
		
		try {
			mFolderList = parseXml(inputStream);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null if the parser never reports START_DOCUMENT, because the list is created only on
	 * that event.
	 */
	public List  parseXml(InputStream inputStream) throws IOException, XmlPullParserException{
        List folderList = null;
        BTFolderInfo folder = null;
        XmlPullParser xmlParser =XmlPullParserFactory.newInstance().newPullParser();
        // The body is always decoded as GB2312, whatever charset the response declares.
        xmlParser.setInput(inputStream, "GB2312");
        int evtType = xmlParser.getEventType();
        while(evtType != XmlPullParser.END_DOCUMENT){
            switch(evtType){
                case XmlPullParser.START_DOCUMENT:
                	folderList = new ArrayList();
                    break;
                    
                case XmlPullParser.START_TAG:
                    String tag = xmlParser.getName();
                    // Attributes are read by position, not by name, so a ROOT element needs at
                    // least seven attributes in the expected order; with fewer, getAttributeValue
                    // throws IndexOutOfBoundsException.
                    if(tag.equalsIgnoreCase("ROOT")){
                    	folder = new BTFolderInfo();
                    	// Every root gets class id 102, and its object id is the first attribute
                    	// plus _102, e.g. attribute 7 gives 7_102.
                    	folder.setClassId("102");
                    	folder.setObjID(xmlParser.getAttributeValue(0)+"_"+folder.getClassId());
                    	folder.setType(xmlParser.getAttributeValue(1));
                    	folder.setStyle(xmlParser.getAttributeValue(2));					//图标
                    	folder.setName(xmlParser.getAttributeValue(3));					//名称
                    	folder.setAce(xmlParser.getAttributeValue(4));					//是否可编辑
                    	folder.setDisplayName(xmlParser.getAttributeValue(5));
                    	folder.setRootSize(xmlParser.getAttributeValue(6));				//文件夹下文档数
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only ROOT end tags add an entry; all other end tags are ignored.
                    if(xmlParser.getName().equalsIgnoreCase("ROOT")){
                    	folderList.add(folder);
                    }
                    break;
            }
            evtType = xmlParser.next();
        }
        // Closed only when parsing succeeds; an exception skips this close.
        inputStream.close();
        return folderList;
    }

	
}
