/*
 * Builds the list of discussion groups from a command response. The company ID comes from the cid
 * property, and the XML body is read with a pull parser, each V element becoming a BTGroupDisInfo.
 * Parsing errors are printed and end the loop, but the groups already added are kept, and the
 * stream is closed afterwards.
 */
package com.seldara.bigant.command.response;

import android.text.TextUtils;

import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.CTalkCommand;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseSLGV extends BTCommandResponse{
	public String mCID;
	
	public List<BTGroupDisInfo> mGroupDisList;
	
	public BTCommandResponseSLGV(BTCommandResponse source){
		if(source.isConstrcuted()){
			CTalkCommand command=source.getCommand();
    		// mCID is stored for callers only; the parser below does not use it.
    		mCID=command.GetPropData("cid");
    		parseXml(command.GetContentInputStream(),command.GetPropData("charset"));
		}
	}
	 private void parseXml(InputStream xml,String enc) {
	    	try {
	    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    		XmlPullParser parser = factory.newPullParser();
	    		// An empty or missing charset means UTF-8.
	    		parser.setInput(xml,TextUtils.isEmpty(enc)?"UTF-8":enc);
	    		int eventType = parser.getEventType();
	    		while(eventType != XmlPullParser.END_DOCUMENT) {
	    			switch(eventType) {
	        		case XmlPullParser.START_DOCUMENT:
	        			mGroupDisList=new ArrayList<BTGroupDisInfo>();
	        			break;
	        		
	        		case XmlPullParser.START_TAG:
	        			if(parser.getName().equalsIgnoreCase("V")) {
	        				// each <V> element describes one discussion group
	        				BTGroupDisInfo groupDis=new BTGroupDisInfo();
	        				// Absent attributes come back as null and are passed to the setters
	        				// unchanged.
	        				groupDis.setID(parser.getAttributeValue(null, "id"));
	        				groupDis.setName(parser.getAttributeValue(null, "nm"));
	        				groupDis.setOwnerID(parser.getAttributeValue(null, "oi"));
	        				groupDis.setOwnerName(parser.getAttributeValue(null, "on"));
	        				groupDis.setOwnerLoginName(parser.getAttributeValue(null, "ol"));
	        				groupDis.setDomainName(parser.getAttributeValue(null, "dm"));
	        				
	        				// Every group read here gets type 1, whatever the XML contains.
	        				groupDis.setType(1);
	        				
	        				mGroupDisList.add(groupDis);
	        			}
	        			break;
	    			}
	    			
	    			eventType = parser.next();
	    		}
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}finally{
	    		try {
	    			xml.close();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
}
