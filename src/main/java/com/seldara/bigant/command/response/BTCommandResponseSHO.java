/*
 * Parses the reply body as XML into a list of BTUserItem, one per u element, reading the
 * attributes n1, s2, s3, s6 and n7. The constructor swallows any exception from parsing and leaves
 * userList null, so one bad entry loses the whole list.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseSHO extends BTCommandResponse {
	public List userList;
	public BTCommandResponseSHO(BTCommandResponse cmdRes) {
		if(cmdRes.isConstrcuted()){
			CTalkCommand cmd = cmdRes.getCommand();
			try {
				userList = this.parseXml(cmd.GetContentInputStream());
			} catch (Exception e) {
			}
		}
	}
	public List parseXml(InputStream in) throws IOException,XmlPullParserException{
		List mUserList = null;
		try {
		// 创建XmlPullParserFactory
		XmlPullParserFactory factory = XmlPullParserFactory
				.newInstance();
		// 通过XmlPullParserFactory来实例化XmlPullParser对象
		XmlPullParser parser = factory.newPullParser();
		// 初始化XmlPullParser对象
		parser.setInput(in, "UTF-8");

		// 获取解析的事件类型
		int event = parser.getEventType();
		BTUserItem user = null ;
		// 循环进行解析
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT: // 文档开始
				// The list is created only at START_DOCUMENT, and the END_TAG case below adds to
				// it.
				mUserList = new ArrayList();
				break;
			case XmlPullParser.START_TAG: // 如果遇到开始标记
				String name = parser.getName();// 获取解析器当前指向的元素名
				if (name.equalsIgnoreCase("u")) {
					user = new BTUserItem();
					//n1:用户流水号
					user.setID(parser.getAttributeValue(null, "n1"));
					//s2:用户登陆名
					String loginname = parser.getAttributeValue(null, "s2") ;
					//s3:用户全名
					user.setName(parser.getAttributeValue(null, "s3"));
					//s6:公司域名
					String domainname = parser.getAttributeValue(null, "s6") ;
					// Without s2 the user keeps an empty login name.
					if(loginname != null && loginname.contains("@")){
						// A login name that already contains "@" is kept. Otherwise "@" and s6 are
						// appended, so "user1" with s6 "corp" becomes "user1@corp", and a missing
						// s6 appends the text "null".
						user.setLoginName(loginname);
					}else if(loginname != null){
						user.setLoginName(loginname+"@"+domainname);
					}
					//n7：用户在公司内的顺序号
					user.setItemIndex(Integer.valueOf(parser.getAttributeValue(null, "n7")));
				}
				break;
			case XmlPullParser.END_TAG: // 如果遇到结束标记

				// The end-tag match is case-sensitive, so only a lowercase u adds the user built
				// at its start tag.
				if (parser.getName().equals("u")) {
					mUserList.add(user);
				}
				break;
			}
			// 进入下一个元素
			event = parser.next();
		}
		return mUserList;
		} finally {
			// The stream is closed whether or not parsing completes without an exception.
			in.close();
		}
	}
}
