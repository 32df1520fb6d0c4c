package com.seldara.bigant.data.manager;

import com.seldara.bigant.client.BControler;
import com.seldara.bigant.command.request.BTCommandRequestRBD;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTNoticeItemInfo;
import com.seldara.bigant.data.BTSimpleNotice;
import com.seldara.bigant.data.BTUnreadMessageStub;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every notice three ways: by ID in a map, in arrival order in a list, and as summary copies
 * for display.
 */
public class BTNoticeManager {
	public BTNoticeManager(BControler controler){
		mControler = controler;
	}

	private HashMap mNoticeInfos = new HashMap();
	private List mNoticeList = new LinkedList();
	private List mSimpleList = new LinkedList();
	private BControler mControler;
	private void addSimple(BTNoticeItemInfo notice){
		mSimpleList.add(createSimple(notice));
	}
	/**
	 * Fields are copied once. Later changes to the notice do not reach the summary, so
	 * setNoticeReaded marks both.
	 */
	private BTSimpleNotice createSimple(BTNoticeItemInfo notice){
		BTSimpleNotice result = new BTSimpleNotice();
		result.setDate(notice.getNoticeTime());
		result.setTilte(notice.getNoticeTitle());
		result.setID(notice.getNoticeID());
		result.setReaded(notice.isNoticeReaded());
		
		return result;
			
	}
	/**
	 * A known ID updates the stored item in place. The map and the order list keep the same
	 * object, and no second entry is added.
	 */
	public void addNotice(BTNoticeItemInfo notice){
		synchronized (this) {
			if(!isNewNotice(notice.getNoticeID())){
				BTNoticeItemInfo tempNotice = (BTNoticeItemInfo)mNoticeInfos.get(notice.getNoticeID());
				tempNotice.assign(notice);
			}else{
				mNoticeInfos.put(notice.getNoticeID(), notice);
				mNoticeList.add(notice);
				addSimple(notice);			
			}
		}
	}
	
	public BTNoticeItemInfo getNoticeByID(String id){
		synchronized (this){
			BTNoticeItemInfo result = (BTNoticeItemInfo)mNoticeInfos.get(id);
			return result;
		}
	}
	
	public int getNoticeCount(){
		synchronized (this) {
			return mNoticeList.size();
		}
	}
	public List getNoticeList(){
		return mSimpleList;
	}
	
	public int getUnreadedCount(){
		int count = 0;
		Iterator it = mSimpleList.iterator();
		while(it.hasNext()) {
			BTSimpleNotice element = (BTSimpleNotice) it.next();
			if (!element.IsReaded()) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * True when the ID has never been stored.
	 */
	public boolean isNewNotice(String id){
		boolean is = mNoticeInfos.containsKey(id);
		return is == false;
	}
	
	/**
	 * Changes no local state. It only sends a request carrying the current login name, user name
	 * and the message ID.
	 */
	public void newUnreadedNotice(BTUnreadMessageStub unreadedNoticeID){
		BTLoginInfo loginInfo = mControler.getItemManager().getLoginInfo();
		BTCommandRequestRBD request = new BTCommandRequestRBD(loginInfo.getLoginName(), loginInfo.getUserName(), unreadedNoticeID.mMsgID);
		mControler.getCommandManager().sendRequest(request);
		
	}
	
	public void removeNotice(BTNoticeItemInfo info){
		synchronized (this) {
			mNoticeInfos.remove(info.getNoticeID());
			mNoticeList.remove(info);
		}
	}
	
	/**
	 * The ID must already be stored; an unknown ID makes the lookup return null and the next line
	 * throws.
	 */
	public void setNoticeReaded(String id){
		BTNoticeItemInfo tempNotice = (BTNoticeItemInfo)mNoticeInfos.get(id);
		tempNotice.setNoticeReaded(true);
		
		Iterator it = mSimpleList.iterator();
		while(it.hasNext()) {
			BTSimpleNotice element = (BTSimpleNotice) it.next();
			if (element.getID().equals(id)) {
				element.setReaded(true);
			}
		}
	}
}
