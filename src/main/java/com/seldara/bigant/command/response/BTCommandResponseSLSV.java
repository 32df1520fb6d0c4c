/*
 * Reads a single view group from a command response. The company ID from the cid property fixes
 * the parent ID. The XML body is then parsed, and the View element's id and name fill mGroup along
 * with fixed parent, view and member types. Errors are printed rather than thrown, and the stream
 * is closed once parsing ends.
 */
package com.seldara.bigant.command.response;

import android.text.TextUtils;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseSLSV extends BTCommandResponse{
	private String mCID;
	public String mParentID;
	public int mParentType;
	
	public BTGroupInfo mGroup;
	
	public BTCommandResponseSLSV(BTCommandResponse source){
		if(source.isConstrcuted()){
			CTalkCommand command=source.getCommand();
    		mCID=command.GetPropData("cid");
    		// With cid "c1" the parent ID is "c1_666", matching the parent type set on the next
    		// line.
    		mParentID=mCID+"_"+666;
    		mParentType=666;
    		try {
				parseXml(command.GetContentInputStream(),command.GetPropData("charset"));
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void parseXml(InputStream xml,String enc) throws XmlPullParserException, IOException {
		
    	try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		XmlPullParser parser = factory.newPullParser();
    		parser.setInput(xml,TextUtils.isEmpty(enc)?"UTF-8":enc);
    		int eventType = parser.getEventType();
    		while(eventType != XmlPullParser.END_DOCUMENT) {
    			switch(eventType) {
        		case XmlPullParser.START_DOCUMENT:
        			// mGroup exists as soon as parsing starts, so if there is no View element it
        			// keeps only its defaults.
        			mGroup = new BTGroupInfo();
        			break;
        		
        		case XmlPullParser.START_TAG:
        			// <View id="..." name="..." />
        			if(parser.getName().equalsIgnoreCase("View")) {
        				// The group ID joins the id attribute, member type 4 and the company ID,
        				// so id "7" under cid "c1" gives "7_4@c1".
        				mGroup.setmGroupID(parser.getAttributeValue(null, "id")+"_"+4+"@"+mCID);
        				// Several View elements all write into the same mGroup, so the last one
        				// wins.
        				mGroup.setmParentID(mParentID);
        				mGroup.setmParentType(mParentType);
        				mGroup.setmViewType(666);
        				mGroup.setmGroupName(parser.getAttributeValue(null, "name"));
        				mGroup.setMemberType(4);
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
};
