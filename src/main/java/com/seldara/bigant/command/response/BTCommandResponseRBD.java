/*
 * Builds a notice and its attachment list from a reply. An RCM reply whose message type is 3 is
 * decoded through BTCommandResponseRCM and copied straight into the notice. Any other reply,
 * including RCM replies of other types, has its body parsed as XML. There an Item element supplies
 * the notice fields, and a text node supplies the content and any BTF attachments.
 */
package com.seldara.bigant.command.response;

import android.annotation.SuppressLint;
import android.content.Context;

import com.seldara.bigant.btf.BigAntBTFFile;
import com.seldara.bigant.btf.BigAntBTFManager;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTNoticeItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseRBD extends  BTCommandResponse{
	/**
	 * Holds BTAttachmentInfo entries; stays null unless the XML path runs.
	 */
	public ArrayList mAttachList;
	public BTNoticeItemInfo mNoticeInfo ;
	public BTCommandResponseRBD (BTCommandResponse cmdres, Context ctx){
		if(cmdres.isConstrcuted()){
			//解析接口
			if (cmdres.getCommandName().equalsIgnoreCase("RCM")) {
                BTCommandResponseRCM rcm = new BTCommandResponseRCM(cmdres, ctx);
				// For type 3 the attachment list stays null and no XML is parsed.
				if (rcm.mMessage.getType() == 3) {
					mNoticeInfo = new BTNoticeItemInfo();
					mNoticeInfo.setAllContent(rcm.mMessage.getContent());
					mNoticeInfo.setCreatorLoginName(rcm.mMessage.getFromLoginName());
					mNoticeInfo.setNoticeID(rcm.mMessage.getGUID());
					mNoticeInfo.setNoticeReaded(false);
					mNoticeInfo.setCreatorName(rcm.mMessage.getFrom());
					mNoticeInfo.setNoticeTime(rcm.mMessage.getDate());
					mNoticeInfo.setNoticeTitle(rcm.mMessage.getSubject());
					return;
				}
			}
			// A content-length property of exactly "13" skips parsing and leaves both fields null.
			// XML and I/O errors are only printed, so fields filled before the error remain.
			if(!cmdres.getCommand().GetPropData("content-length").equals("13")){
				InputStream is = cmdres.getCommand().GetContentInputStream();
				mNoticeInfo = new BTNoticeItemInfo();
				mAttachList = new ArrayList();
				try {
					parserContent (is );
				} catch (XmlPullParserException e) {
					e.printStackTrace ();
				} catch (IOException e) {
					e.printStackTrace ( );
				}
			}
		}
	}
	@SuppressLint("SimpleDateFormat")
	public String converTime(String gmt,TimeZone zone1){

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long gmtTime;
		if(gmt==null){
			gmtTime = System.currentTimeMillis();
		}else{
			try {
				format.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				gmtTime = format.parse(gmt).getTime();
			} catch (Exception e) {
				gmtTime = System.currentTimeMillis();
				format.setTimeZone(TimeZone.getDefault());
				return format.format(gmtTime);
			}
		}

		format.setTimeZone(zone1);
		return format.format(gmtTime);
	}
	public void parserContent (InputStream is) throws IOException, XmlPullParserException {
		// 创建XmlPullParserFactory
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
		// 通过XmlPullParserFactory来实例化XmlPullParser对象
		XmlPullParser parser = factory.newPullParser ();
		// 初始化XmlPullParser对象
		parser.setInput (is, "UTF-8");
		// 获取解析的事件类型
		int event = parser.getEventType ( );
		// 循环进行解析
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG: // 如果遇到开始标记
					String tag = parser.getName ( );// 获取解析器当前指向的元素名
					if (tag.equalsIgnoreCase ("Item")) {
						// Attributes are read by position, so they must arrive in the order ID,
						// title, creator login, creator name, date.
						mNoticeInfo.setNoticeID(parser.getAttributeValue (0)) ;
						mNoticeInfo.setNoticeTitle(parser.getAttributeValue (1)) ;
						mNoticeInfo.setCreatorLoginName(parser.getAttributeValue (2));
						mNoticeInfo.setCreatorName(parser.getAttributeValue (3)) ;
						String date = parser.getAttributeValue (4) ;
						//添加时区
						TimeZone timezone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
						mNoticeInfo.setNoticeTime(converTime(date,timezone));
					}
					break;
				case XmlPullParser.TEXT: // 如果遇到文本
					// Only "&gt;" is turned back into '>' before checking for a BTF body; each
					// non-whitespace text node overwrites the stored content.
					if (parser.isWhitespace ( )) {
						break;
					}
					String content = parser.getText ( ).replace ("&gt;", ">");
					mNoticeInfo.setAllContent( content );
					if (content != null && content.startsWith ("<BTF>")) {
						BigAntBTFManager btfman = new BigAntBTFManager (content);
						ArrayList retBTFList = btfman.getNoticeAttachment ( );
						Iterator iter = retBTFList.iterator ( );
						while (iter.hasNext ( )) {
							BigAntBTFFile btfFile = (BigAntBTFFile) iter.next ( );
							// Each attachment takes the notice ID read from Item, so that element
							// must precede the text. It also gets message type 7 and a fresh
							// braced random UUID as its ID.
							BTAttachmentInfo fileitem = new BTAttachmentInfo (mNoticeInfo.getNoticeID ());
							fileitem.setMsgType(7);
							fileitem.setFileParamByBtfFile (btfFile);
							fileitem.setID(String.format("{%s}", UUID.randomUUID().toString()));
							mAttachList.add (fileitem);
						}
					}

					break;
			}
			// 进入下一个元素
			event = parser.next ( );
		}
	}
}
