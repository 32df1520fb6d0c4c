/*
 * Font settings written as a self-closing Font element with name, size, clr and flags attributes,
 * the order in which BigAntBTFManager reads them back by index.
 */
package com.seldara.bigant.btf;

import java.util.Locale;

import com.seldara.bigant.utilites.BTTextUtil;

public class BigAntBTFFont extends BigAntBTFItem {
    public String mFontName;
    public int mFontSize;
    public int mFontColor;
    public int mFontFlags;
    
    public BigAntBTFFont(String fontName, int fontSize, int fontColor, int fontFlags) {			
    	super();
    	
    	mFontName = fontName;
    	mFontColor = fontColor;
    	mFontSize = fontSize;
    	mFontFlags = fontFlags;
	}
    
    /**
     * Defaults used when no font is given: the font name shown, size 12, colour 0 and flags 1.
     */
    public BigAntBTFFont() {			
    	super();
    	
    	mFontName = "宋体";
    	mFontColor = 0;
    	mFontSize = 12;
    	mFontFlags = 1;
	}
    
	@Override
	public String toBTFXml() {
		String strBTFXml = "";	
		
		strBTFXml += "<Font name=\"" + BTTextUtil.EncodeXmlString(mFontName);		
		strBTFXml += String.format(Locale.getDefault(), "\" size=\"%d\" clr=\"%d\" flags=\"%d\" />", mFontSize, mFontColor, mFontFlags);
		
		return strBTFXml;
	}
}
