/*
 * Reads organisation-tree XML with an XmlPullParser and merges views, groups and users into the
 * two public maps, which nothing here clears, so repeated calls add to the same data. parseOrg
 * reads a compact format with V, g and u tags and short attribute names. parseSOrg reads View,
 * Group and User tags and appends a domain to group ids and login names. Both keep a stack of the
 * ids of the open view and group elements, so its top is the parent of whatever starts next.
 * parseOrgZip feeds each zip entry to parseOrg and lets only the last one report completion.
 */
package com.seldara.bigant.utilites;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.BTUserItemInformation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析组织结构文件
 * */
public class BTParseOrg
{
	/**
	 * Fired when a parse ends without an exception; parseOrg skips it while more input is still to
	 * come.
	 */
	public interface ParseListener
	{
		/**
		 * 读取数据完成
		 * */
		public void onParseDone();
	}
	
	/**
	 * Users keyed by login name; on a repeated login name the first object stored is kept.
	 */
	public Map mAllUsers;
	public Map mGroupMaps;
	public BTParseOrg()
	{
		mAllUsers = new HashMap(50);
		mGroupMaps = new HashMap(10);
	}
	
	/**
	 * 解析组织结构文件
	 * @param inStream 输入流
	 * @param isContinue 还有后续文件时为true，此时不通知完成
	 * @param listener 完成监听
	 * */
	public void parseOrg(final InputStream inStream, boolean isContinue, ParseListener listener) {
		XmlPullParser pullParser = null;
		try {
			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(inStream, "utf-8");

			int evenType = pullParser.getEventType();
			// Holds the ids of the open V and g elements; u elements never push, so the top is
			// always a view or group.
			BTStack treeStack = new BTStack();
			
			// 开始逐行读取
			while (evenType != XmlPullParser.END_DOCUMENT)
			{
				switch (evenType)
				{
				case XmlPullParser.START_TAG:
					String tag = pullParser.getName();
					// Peeked before this tag pushes its own id, so tTop is the enclosing view or
					// group, the parent of the element now starting.
					String tTop = (String) treeStack.peek();
					BTGroupInfo tGroupInfo;
					// 视图根
					if (tag.equalsIgnoreCase("V"))
					{
						tGroupInfo = new BTGroupInfo();
						// 获取属性
						String name = pullParser.getAttributeValue(null, "s1");
						String id = pullParser.getAttributeValue(null, "n2");
						String index = pullParser.getAttributeValue(null, "n3");
						
						if (name != null)
						{
							tGroupInfo.setmGroupName(name);
						}
						// 视图id
						if (id != null) {
							// The "_4" suffix keeps view 7 ("7_4") apart from group 7, which gets
							// "7_2".
							tGroupInfo.setmGroupID(id + "_" + 4);
							tGroupInfo.setMemberType(4);
						}
						// 显示类型
						if (index != null && index.length() != 0) {
							// A non-numeric n3 throws NumberFormatException into the outer catch,
							// which ends the whole parse with only what was read so far in the
							// maps.
							tGroupInfo.setmViewType(Integer.valueOf(index));
						}
						// 堆栈记住
						treeStack.push(tGroupInfo.getmGroupID(false));
						// MAP保存
						if (!mGroupMaps.containsKey(tGroupInfo.getmGroupID(false)))
						{
							// Stored only if new; the id was pushed either way, so the matching
							// end tag always has an entry to pop.
							mGroupMaps.put(tGroupInfo.getmGroupID(false), tGroupInfo);
						}
					}else if (tag.equalsIgnoreCase("g")) {
						tGroupInfo = new BTGroupInfo();
						// 获取属性
						String name = pullParser.getAttributeValue(null, "s1");
						String id = pullParser.getAttributeValue(null, "n2");
						String index = pullParser.getAttributeValue(null, "n3");

						if (name != null) {
							tGroupInfo.setmGroupName(name);
						}
						// 组id
						if (id != null) {
							tGroupInfo.setmGroupID(id + "_" + 2);
							tGroupInfo.setMemberType(2);
						}
						// 排序号
						if (index != null && index.length() != 0) {
							tGroupInfo.setItemIndex(Integer.valueOf(index));
						}
						// 堆栈记住
						treeStack.push(tGroupInfo.getmGroupID(false));
						// 加入父母关系
						if (tTop != null) {
							// The parent is whatever object was stored first under the peeked id;
							// the link is kept both ways, as parent id and type on the child and
							// as a child id on the parent.
							BTGroupInfo parent = (BTGroupInfo) mGroupMaps.get(tTop);
							tGroupInfo.setmParentID(parent.getmGroupID(false));
							tGroupInfo.setmParentType(parent.getMemberType());
							parent.addGroupId(tGroupInfo.getmGroupID(false));
						}
						// MAP保存
						if (!mGroupMaps.containsKey(tGroupInfo.getmGroupID(false))) {
							mGroupMaps.put(tGroupInfo.getmGroupID(false), tGroupInfo);
						}
						
					} else if (tag.equalsIgnoreCase("u")) {
						BTUserItem tItem = new BTUserItem();
						BTUserItemInformation tItemInfo = new BTUserItemInformation();
						// user
						String id = pullParser.getAttributeValue(null, "n1");
						String name = pullParser.getAttributeValue(null, "s2");
						String loginname = pullParser.getAttributeValue(null, "s3");
						String index = pullParser.getAttributeValue(null, "n4");
						String note = pullParser.getAttributeValue(null, "s5");

						// info
						String title = pullParser.getAttributeValue(null, "s6");
						String dept = pullParser.getAttributeValue(null, "s7");
						String email = pullParser.getAttributeValue(null, "s8");
						String mobil = pullParser.getAttributeValue(null, "s9");
						String ophone = pullParser.getAttributeValue(null, "s10");
						String udata1 = pullParser.getAttributeValue(null, "s11");
						String udata2 = pullParser.getAttributeValue(null, "s12");
						String photo = pullParser.getAttributeValue(null, "s13");
						
						// 成员赋值
						if (id != null) {
							tItem.setID(id);
						}
						if (name != null) {
							tItem.setName(name);
							CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(name);
							tItem.setNameSP(nameSpell.mSimpleSP);
							tItem.setNameAllSP(nameSpell.mFullSP);
						}
						if (loginname != null)
							tItem.setLoginName(loginname);
						if (index != null && index.length() != 0) {
							// As with n3, a non-numeric n4 aborts the whole parse.
							tItem.setItemIndex(Integer.valueOf(index));
						}
						if (note != null) {
							tItem.setNote(note);
						}
						// 信息赋值
						if (title != null) {
							tItemInfo.setJobTitel(title);
						}
						if (dept != null) {
							tItemInfo.setDeptInfo(dept);
						}
						if (email != null) {
							tItemInfo.setEmail(email);
						}
						if (mobil != null) {
							tItemInfo.setMobile(mobil);
						}
						if (ophone != null) {
							tItemInfo.setOPhone(ophone);
						}
						if (udata1 != null) {
							tItemInfo.setUserData1(udata1);
						}
						if (udata2 != null) {
							tItemInfo.setUserData2(udata2);
						}
						if (photo != null) {
							tItemInfo.setPIC(photo);
						}
						tItem.setInformation(tItemInfo);
						
						// The user's parent is the group on top of the stack, so a u is expected
						// inside a V or g. The parent records the login name even when mAllUsers
						// already holds it, so a user listed under several groups appears in each
						// group's list, while the map keeps the first object with its first group
						// id.
						BTGroupInfo parent = (BTGroupInfo) mGroupMaps.get(tTop);
						tItem.setGroupID(parent.getmGroupID(false));
						tItem.setParentType(parent.getMemberType());
						parent.addUserLoginName(tItem.getLoginName());
						
						if (!mAllUsers.containsKey(tItem.getLoginName())) {
							mAllUsers.put(tItem.getLoginName(), tItem);
						}
					}
					break;

				// Only V and g pop, matching the tags that pushed.
				case XmlPullParser.END_TAG:
					String tmp = pullParser.getName();
					if (tmp.equalsIgnoreCase("V")) {
						treeStack.pop();
					} else if (tmp.equalsIgnoreCase("g")) {
						treeStack.pop();
					} else if (tmp.equalsIgnoreCase("u")) {

					}
					break;
				}
				evenType = pullParser.next();
			}
			
			// While isContinue is true, more input belongs to the same load, so onParseDone fires
			// once, after the last part; an exception skips it.
			if(listener != null && (!isContinue))
			{
				listener.onParseDone();
			}


		} catch (Exception e) {
			// Parser errors and number errors alike are printed and swallowed here.
			e.printStackTrace() ;
		}
		finally
		{
			// 关闭
			try 
			{
				// The stream is closed here in every case, so the caller must not reuse it.
				inStream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 解析压缩包中的组织结构文件
	 * @param zipPath 压缩包路径
	 * @param listener 完成监听
	 * */
	public void parseOrgZip(String zipPath, ParseListener listener) throws IOException 
	{
	    ZipFile zipFile = new ZipFile(zipPath);
	    try {
	    for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) 
	    {
    	    ZipEntry entry = (ZipEntry) entries.nextElement();
    	    InputStream inStream = new BufferedInputStream(zipFile.getInputStream(entry));
    	    
    	    // hasMoreElements() is read after nextElement(), so it is false only for the final
    	    // entry: three entries give true, true, false, and the listener fires once, after the
    	    // third. An empty zip never calls it.
    	    parseOrg(inStream, entries.hasMoreElements(), listener);
	    }
	    } finally {
	    	// Parse failures are caught inside parseOrg and do not stop the loop; an entry that
	    	// cannot be opened throws out of this method, and the zip is still closed.
	    	zipFile.close();
	    }
	}
	
	/**
	 * 解析组织结构文件
	 * @param inStream 输入流
	 * @param domainName 域名
	 * @param listener 完成监听
	 * */
	public void parseSOrg(final InputStream inStream, String domainName, ParseListener listener) {
		XmlPullParser pullParser = null;
		try {
			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(inStream, "utf-8");

			int evenType = pullParser.getEventType();
			BTStack treeStack = new BTStack();
			
			// 开始逐行读取
			while (evenType != XmlPullParser.END_DOCUMENT)
			{
				switch (evenType)
				{
				case XmlPullParser.START_TAG:
					String tag = pullParser.getName();
					String tTop = (String) treeStack.peek();
					BTGroupInfo tGroupInfo;
					// 视图根
					if (tag.equalsIgnoreCase("View"))
					{
						// This format has no view type or sort attributes, so each view below gets
						// the fixed view type 666 and each group the fixed index 2.
						tGroupInfo = new BTGroupInfo();
						// 获取属性
						String id = pullParser.getAttributeValue(null, "id");
						String name = pullParser.getAttributeValue(null, "name");
						
						// 视图id
						if (id != null) {
							// Same suffix scheme plus the domain: id "7" in domain "dom" gives
							// "7_4@dom", so equal ids from different domains stay separate keys.
							tGroupInfo.setmGroupID(id + "_" + 4 + "@" + domainName);
							tGroupInfo.setMemberType(4);
						}
						// 根名称
						if (name != null) {
							tGroupInfo.setmGroupName(name);
						}
						// 显示类型
						tGroupInfo.setmViewType(666);

						// 堆栈记住
						treeStack.push(tGroupInfo.getmGroupID(false));
						// MAP保存
						if (!mGroupMaps.containsKey(tGroupInfo.getmGroupID(false))) 
						{
							mGroupMaps.put(tGroupInfo.getmGroupID(false), tGroupInfo);
						}
					}
					else if (tag.equalsIgnoreCase("Group")) {
						tGroupInfo = new BTGroupInfo();
						// 获取属性
						String id = pullParser.getAttributeValue(null, "id");
						String name = pullParser.getAttributeValue(null, "name");
						
						// 组id
						if (id != null) 
						{
							tGroupInfo.setmGroupID(id + "_" + 2 + "@" + domainName);
							tGroupInfo.setMemberType(2);
						}
						// 组名称
						if (name != null) 
						{
							tGroupInfo.setmGroupName(name);
						}
						// 无排序
						tGroupInfo.setItemIndex(2);

						// 堆栈记住
						treeStack.push(tGroupInfo.getmGroupID(false));
						// 加入父母关系
						if (tTop != null) 
						{
							BTGroupInfo parent = (BTGroupInfo) mGroupMaps.get(tTop);
							tGroupInfo.setmParentID(parent.getmGroupID(false));
							tGroupInfo.setmParentType(parent.getMemberType());
							parent.addGroupId(tGroupInfo.getmGroupID(false));
						}
						// MAP保存
						if (!mGroupMaps.containsKey(tGroupInfo.getmGroupID(false))) 
						{
							mGroupMaps.put(tGroupInfo.getmGroupID(false), tGroupInfo);
						}
					}
					else if (tag.equalsIgnoreCase("User")) 
					{
						BTUserItem tItem = new BTUserItem();
						// 属性
						String id = pullParser.getAttributeValue(null, "id");
						String name = pullParser.getAttributeValue(null, "name");
						String loginname = pullParser.getAttributeValue(null, "loginname");
						String index = pullParser.getAttributeValue(null, "sortindex");
						
						// 成员赋值
						if (id != null) 
						{
							tItem.setID(id);
						}
						if (name != null) 
						{
							tItem.setName(name);
							CnToSpell.NameSpell nameSpell = CnToSpell.getNameSpell(name);
							tItem.setNameSP(nameSpell.mSimpleSP);
							tItem.setNameAllSP(nameSpell.mFullSP);
						}
						if (loginname != null)
						{
							// "u1" in domain "dom" becomes "u1@dom", while "u1@dom" is left as it
							// is, so the key in mAllUsers and in the parent's list always carries
							// the domain.
							if(!loginname.contains("@" + domainName))
								tItem.setLoginName(loginname + "@" + domainName);
							else
								tItem.setLoginName(loginname);
						}
						if (index != null && index.length() != 0) 
						{
							tItem.setItemIndex(Integer.valueOf(index));
						}
						BTGroupInfo parent = (BTGroupInfo) mGroupMaps.get(tTop);
						tItem.setGroupID(parent.getmGroupID(false));
						tItem.setParentType(parent.getMemberType());
						parent.addUserLoginName(tItem.getLoginName());
						
						if (!mAllUsers.containsKey(tItem.getLoginName())) {
							mAllUsers.put(tItem.getLoginName(), tItem);
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String tmp = pullParser.getName();
					if (tmp.equalsIgnoreCase("View")) 
					{
						treeStack.pop();
					} 
					else if (tmp.equalsIgnoreCase("Group")) 
					{
						treeStack.pop();
					}
					else if (tmp.equalsIgnoreCase("User")) 
					{

					}
					break;
				}
				evenType = pullParser.next();
			}
			
			// With no continuation flag, every successful call notifies the listener.
			if(listener != null)
			{
				listener.onParseDone();
			}


		} catch (Exception e) {
			e.printStackTrace() ;
		}
		finally
		{
			// 关闭
			try 
			{
				inStream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
}
