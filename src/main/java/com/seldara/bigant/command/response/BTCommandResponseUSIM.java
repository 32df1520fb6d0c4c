/*
 * Reads a user's profile from a command response. The login name is taken lowercased from the
 * first parameter, and when the body is not empty its XML is read item by item. Each Item's first
 * attribute names a field and the text that follows is its value. Most values go into
 * mInformation, while the department path, note, user ID, user name and hide-contact flags go into
 * this object's own fields.
 */
package com.seldara.bigant.command.response;

import android.text.TextUtils;

import com.seldara.bigant.data.BTUserItemInformation;
import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseUSIM extends BTCommandResponse{
	public BTUserItemInformation mInformation;
	public int mFlags = 0;
	public String mLoginName = "";
	public String mUserId = "";
	public String mUserName = "";
	public String mNote = "";
	public String mDepartInfo = "";
	
	public BTCommandResponseUSIM(BTCommandResponse response){
    	if(response.isConstrcuted()){
    		CTalkCommand cmd= response.getCommand();
    		// This is lowercased independently of the device's locale.
    		mLoginName = cmd.GetParam(0).toLowerCase(Locale.ROOT);
    		// With no content, mInformation stays null and the other fields keep their defaults.
    		if(cmd.GetContentLen() > 0){
    			InputStream inputStream = cmd.GetContentInputStream();
    			String encode = cmd.GetPropData("charset");
    			try{
    				getXmlInfo(encode,inputStream);
    			}catch(XmlPullParserException e){
    				e.printStackTrace();
    			}
    		}
    		
    	}
    }
	
	public void getXmlInfo(String encode,InputStream inputStream) throws XmlPullParserException{
		XmlPullParser pullReader = XmlPullParserFactory.newInstance().newPullParser();
		// The charset is passed through as is, so a null value leaves encoding detection to the
		// parser.
		pullReader.setInput(inputStream, encode);
		
		int evenType = pullReader.getEventType();
		// state holds the key of the Item being read; while it is empty, text is ignored.
		String state = "";
		while(evenType != XmlPullParser.END_DOCUMENT){
			switch (evenType) {
			case XmlPullParser.START_DOCUMENT:
				mInformation = new BTUserItemInformation();
				break;
			case XmlPullParser.START_TAG:
				if(pullReader.getName().equalsIgnoreCase("Item")){
					// The key is the first attribute, whatever its name. For example, <Item
					// name="MOBILE">123</Item> sets state to "MOBILE", and the text "123" then
					// goes to setMobile.
					state = pullReader.getAttributeValue(0);
             	}
				break;
			case XmlPullParser.END_TAG:
				// Clearing state on every end tag stops whitespace between items from being stored
				// under the last key.
				state = "";
				break;
			case XmlPullParser.TEXT:
				String value = pullReader.getText();
				// Keys are compared ignoring case, and unknown keys are skipped.
				if(!TextUtils.isEmpty(state)){
					if(state.equalsIgnoreCase("JOBTITLE")){
						mInformation.setJobTitel(value);
					}else if(state.equalsIgnoreCase("DEPTINFO")){
						mInformation.setDeptInfo(value);
					}else if(state.equalsIgnoreCase("OPHONE")){
						mInformation.setOPhone(value);
					}else if(state.equalsIgnoreCase("MOBILE")){
						mInformation.setMobile(value);
					}else if(state.equalsIgnoreCase("PIC")){
						mInformation.setPIC(value);
					}else if(state.equalsIgnoreCase("EMAIL")){
						mInformation.setEmail(value);
					}else if(state.equalsIgnoreCase("ALLDEPTINFO")){
						mDepartInfo = value;
					}else if(state.equalsIgnoreCase("SEX")){
						mInformation.setSex(value);
					}else if(state.equalsIgnoreCase("BIRTHDAY")){
						mInformation.setBirth(value);
					}else if(state.equalsIgnoreCase("NOTE")){
						mNote = value;
					}else if(state.equalsIgnoreCase("USERID")){
						mUserId = value;
					}else if(state.equalsIgnoreCase("USERNAME")){
						mUserName = value;
					}else if(state.equalsIgnoreCase("HIDECONTACTFLAG")){
						try{
							// A value of "3" sets the flags to 3.
							mFlags = Integer.valueOf(value);
						}catch (Exception e) {
							// keep the previous flags on an invalid number
						}
					}else if(state.equalsIgnoreCase("QQ")){
						mInformation.setQQ(value);
					}
				}
				break;
			}
			try {
				evenType = pullReader.next();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
