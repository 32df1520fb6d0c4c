/*
 * Keeps one BTF font and an ordered list of BTF elements. The list is either built empty and
 * filled through the add methods, or parsed from a BTF XML string. toBTFXml writes a BTF root with
 * the font first and then each element in list order. The notice helpers read the first text and
 * all file attachments from the same list, and the has flags record which kinds addFile, addImage,
 * addText or the parser added.
 */
package com.seldara.bigant.btf;

import com.seldara.bigant.utilites.BTTextUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BigAntBTFManager {
    /**
     * Never null: starts as the default font and is replaced when a parsed Font element is met.
     */
    protected BigAntBTFFont mFont;         
    public List mBTFItemList;
    
    protected boolean mHasTextItem = false;
    protected boolean mHasFileItem;
    protected boolean mHasImageItem;
    
    public BigAntBTFManager() {
    	mFont = new BigAntBTFFont();
    	mHasFileItem = false;
    	mBTFItemList = new LinkedList();
	}
    
    /**
     * Errors from the XML pull parser are printed and swallowed, so elements read before the
     * failure stay in the list; a NumberFormatException from a non-numeric attribute is not caught
     * and leaves the constructor.
     */
    public BigAntBTFManager(String btfxml) {
    	mFont = new BigAntBTFFont();
    	mHasFileItem = false;
    	mBTFItemList = new LinkedList();
    	
    	try {
			fromBTFXml(btfxml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    public void addFile(String name, int size, int type, String fileInfos, String fsHost, int fileType)
    {
    	BigAntBTFFile btfFile = new BigAntBTFFile(name, size, type, fileInfos, fsHost, fileType);
    	
    	mBTFItemList.add(btfFile);
    	mHasFileItem = true;
    }
    
    public void addImage(int type, String fileGUID) {
    	BigAntBTFImage btfImage = new BigAntBTFImage(type, fileGUID);
    	
    	mBTFItemList.add(btfImage);    	
    	mHasImageItem = true;
	}
    
    /**
     * This one leaves the has flags as they are.
     */
    public void addItem(BigAntBTFItem item)
    {    	
    	mBTFItemList.add(item);    	
	}

    public void addText(String text)
    {    	
    	BigAntBTFText btfText = new BigAntBTFText(text);
    	
		mBTFItemList.add(btfText);
		mHasTextItem = true;
	}

	public BigAntBTFFont getFont()
	{
		return mFont;
	}

	/**
	 * Returns the live list, so changes made through it appear in later toBTFXml output.
	 */
	public List getItemList() {
		return mBTFItemList;
	}
	
	// 获取通知中的文本内容
	public String getNoticeContent() {
		String strContent = "";
		
		for (Object obj : mBTFItemList) {
			if (obj instanceof BigAntBTFText) {
				strContent = ((BigAntBTFText)obj).mContent;
				// Only text starting with {\rtf is passed to BTTextUtil.extrat; other text is
				// returned as stored, and an empty string comes back when there is no Text
				// element.
				if (strContent.startsWith("{\\rtf")) {
					strContent = BTTextUtil.extrat(strContent);
				}
				
				break;
			}
		}
		
		return strContent;
	}
	
	// 获取通知中的附件信息
	public ArrayList getNoticeAttachment() {
		ArrayList listAttachment = new ArrayList();
		
		for (Object obj : mBTFItemList) {
			// Collects File elements in list order; the result is empty, not null, when there are
			// none.
			if (obj instanceof BigAntBTFFile) {
				listAttachment.add((BigAntBTFFile)obj);
			}
		}
		
		return listAttachment;
	}
	
	public boolean hasFileItem()
	{
		return mHasFileItem;
	}

	public boolean hasImageItem()
	{
		return mHasImageItem;
	}
	
    public boolean hasTextItem() {
		return mHasTextItem;
	}
	
	private boolean fromBTFXml(String strbtf) throws IOException, XmlPullParserException
	{
		String name = null;
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		StringReader sr = new StringReader(strbtf);
		parser.setInput(sr);
		int event = parser.getEventType();
		
		// Only START_TAG events do work. nextText reads a tag's text and moves to its end tag, and
		// tags not named below, such as BTF, are skipped.
		while ( event != XmlPullParser.END_DOCUMENT)
		{
			switch (event) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					if (name.equalsIgnoreCase("File")) {
						// Attributes are read by position, so they must arrive as name, size,
						// fshost, filetype, type, the order BigAntBTFFile.toBTFXml writes.
						String fileName = parser.getAttributeValue(0);
						String fileSize = parser.getAttributeValue(1);
						String fsHost = parser.getAttributeValue(2);
						String fileType = parser.getAttributeValue(3);
						String type = parser.getAttributeValue(4);
						String fileInfos = parser.nextText();
						
						BigAntBTFFile btfItem = new BigAntBTFFile(fileName, Integer.valueOf(fileSize), Integer.valueOf(type), 
								 fileInfos, fsHost, Integer.valueOf(fileType));
						mBTFItemList.add(btfItem);
						mHasFileItem = true;
					} else if (name.equalsIgnoreCase("Image")) {
						String type = parser.getAttributeValue(0);
						String fileGUID = parser.getAttributeValue(1);
						
						BigAntBTFImage btfItem = new BigAntBTFImage(Integer.valueOf(type), fileGUID);
						mBTFItemList.add(btfItem);
						mHasImageItem = true;
					} else if (name.equalsIgnoreCase("Text")) {
						String content = parser.nextText();
						
						BigAntBTFText btfItem = new BigAntBTFText(content);
						mBTFItemList.add(btfItem);
						mHasTextItem = true;
					} else if (name.equalsIgnoreCase("Font")) {
						// A Font element replaces the whole font, with attributes taken by
						// position as name, size, clr, flags.
						String fontName = parser.getAttributeValue(0);
						int fontSize = Integer.valueOf(parser.getAttributeValue(1));
						int fontColor = Integer.valueOf(parser.getAttributeValue(2));
						int fontFlags = Integer.valueOf(parser.getAttributeValue(3));
						
						mFont = new BigAntBTFFont(fontName, fontSize, fontColor, fontFlags);
					} else if (name.equalsIgnoreCase("at")) {
						String content = parser.nextText();
						
						BigAntBTFAT btfItem = new BigAntBTFAT(content);
						mBTFItemList.add(btfItem);
					} else if (name.equalsIgnoreCase("sharp")) {
						String content = parser.nextText();
						
						BigAntBTFSharp btfItem = new BigAntBTFSharp(content);
						mBTFItemList.add(btfItem);
					}
					
					break;
	            case XmlPullParser.END_TAG:
	                break;
	            default:
	                break;
			}			
			
			event = parser.next();
		}
		return false;
	}	
	
	public void setBTFFont(String fontName, int fontSize, int fontColor, int fontFlags) {
		// Edits the current font in place, so a reference obtained from getFont sees the new
		// values.
		mFont.mFontName = fontName;
		mFont.mFontSize = fontSize;
		mFont.mFontColor = fontColor;
		mFont.mFontFlags = fontFlags;		
	}
	
	public String toBTFXml() {
		// The font is always written first, wherever it stood in parsed input; for example, the
		// default font and one text item give <BTF><Font name="..." size="12" clr="0" flags="1"
		// /><Text>...</Text></BTF>.
		String strBTFXml = "<BTF>";
		strBTFXml += mFont.toBTFXml();
		for (Object obj : mBTFItemList) {
			strBTFXml += ((BigAntBTFItem)obj).toBTFXml();
		}
		strBTFXml += "</BTF>";
		
		return strBTFXml;
	}
}
