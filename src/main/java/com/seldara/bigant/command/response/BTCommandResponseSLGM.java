/*
 * Builds a group member list from a command response. The constructor takes the company ID and a
 * talk ID from the command parameters, then reads the XML body with a pull parser. Each U element
 * becomes a BTUserItem carrying its name spellings, login name and index. If the source was not
 * constructed, nothing is filled in and mUserlist stays null.
 */
package com.seldara.bigant.command.response;

import android.text.TextUtils;

import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.CnToSpell;
import com.seldara.bigant.utilites.CnToSpell.NameSpell;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseSLGM extends BTCommandResponse{
	public String mCID;
	public String mTalkID;
	public List<BTUserItem> mUserlist;
	
	public BTCommandResponseSLGM(BTCommandResponse source){
		if(source.isConstrcuted()){
    		CTalkCommand command=source.getCommand();
    		mCID=command.GetParam(0);
    		String strID=command.GetParam(1);
    		// The talk ID repeats the second parameter, so cid "c1" and parameter "42" give
    		// "c1_42_42".
    		mTalkID=mCID+"_"+strID+"_"+strID;
    		parseXml(command.GetContentInputStream(),command.GetPropData("charset"));
    	}
	}

	private void parseXml(InputStream xml,String enc) {
    	try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		XmlPullParser parser = factory.newPullParser();
    		// A null or empty charset property falls back to UTF-8.
    		parser.setInput(xml,TextUtils.isEmpty(enc)?"UTF-8":enc);
    		int eventType = parser.getEventType();
    		while(eventType != XmlPullParser.END_DOCUMENT) {
    			switch(eventType) {
        		case XmlPullParser.START_DOCUMENT:
        			// The list is created on the parser's first event, which is START_DOCUMENT, so
        			// a parse that fails later still keeps the members read before the failure.
        			mUserlist = new ArrayList<BTUserItem>();
        			break;
        		
        		case XmlPullParser.START_TAG:
        			if(parser.getName().equalsIgnoreCase("U")) {
        				// each <U> element describes one group member
        				BTUserItem tItem=new BTUserItem();
        				String userId= parser.getAttributeValue(null, "id");
        				String userName=parser.getAttributeValue(null, "nm");
        				String userLoginName=parser.getAttributeValue(null, "lg");
        				String itemIndex=parser.getAttributeValue(null, "si");
        				if(userId!=null){
        					tItem.setID(userId);
        				}
        				if(userName!=null){
        					tItem.setName(userName);
        					NameSpell ns=CnToSpell.getNameSpell(userName);
        					tItem.setNameSP(ns.mSimpleSP);
        					tItem.setNameAllSP(ns.mFullSP);
        				}
        				if(userLoginName!=null){
        					if(userLoginName.contains("@")){
        						tItem.setLoginName(userLoginName);
        					}else{
        						// A bare login name is qualified with the company ID, so "alice"
        						// under cid "c1" becomes "alice@c1". Names that already contain
        						// "@" are kept as they are.
        						tItem.setLoginName(userLoginName+"@"+mCID);
        					}
        				}
        				if(itemIndex!=null){
        					// A non-numeric si value throws here, which ends the whole parse in
        					// the catch below before this item is added.
        					tItem.setItemIndex(Integer.valueOf(itemIndex));
        				}
        				mUserlist.add(tItem);
        			}
        			break;
    			}
    			
    			eventType = parser.next();
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}finally{
    		try {
    			// The stream is closed here whether parsing succeeded or failed.
    			xml.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
}
