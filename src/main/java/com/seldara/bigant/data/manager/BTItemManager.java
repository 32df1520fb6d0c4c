/*
 * Keeps an in-memory directory of users keyed by login name, groups keyed by group ID, group
 * discussions with their member lists, recent contacts and per-user status, and syncs parts of it
 * with a BTDBHelper. Users and groups come in through addUser and addGroup, which also queue them
 * in the checkout lists. updateInfosToDB later compares those queued items with the database rows
 * of one group's children, fills the waiting insert and update lists, and prunes children that
 * were not seen. Many mutating methods lock on this instance, but several accessors and the group
 * discussion methods do not.
 */
package com.seldara.bigant.data.manager;

import android.text.TextUtils;

import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTRecentContact;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.BTUserItemInformation;
import com.seldara.bigant.database.BTDBHelper;
import com.seldara.bigant.utilites.BTParseOrg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BTItemManager {
	/**
	 * Login name to BTUserItem; addUser merges into the stored instance, so references handed out
	 * earlier stay current.
	 */
	private Map mAllUsers;
	/**
	 * Login names added through addTmpUser, without duplicates.
	 */
	private List mTmpUsers;

	private Map mGroupMaps;
	private List mGroupDisList;
	private HashMap mGroupDisMap;
	private Map mGroupDisMemberMap;

	/**
	 * Sync ID to group ID, so getInfoBySyncId takes two lookups; the first mapping stored for a
	 * sync ID is kept.
	 */
	private Map mSyncIDMap;
	/**
	 * Most recent contact first; addUserToRecentGroup moves a contact to the head.
	 */
	private LinkedList mRecentContacts;
	private BTLoginInfo mLoginInfo;
	/**
	 * Users queued by addUser on every call, including repeats, and consumed and cleared by
	 * updateInfosToDB.
	 */
	private List mCheckoutUsers;
	private List mRUSList;
	/**
	 * Filled only by updateInfosToDB and cleared at the start of each run, so it reflects the
	 * latest comparison only.
	 */
	private List mWaitingInsertUsers;
	private List mWaitingUpdateUsers;
	private List mCheckoutGroups;
	private List mWaitingInsertGroups;
	private List mWaitingUpdateGroups;
	private List mSearchResultList;

	/**
	 * Login name to a status already reduced to 1 or 3 by addUserStatus.
	 */
	private Map mUserStatusMap;

	public BTItemManager() {
		mAllUsers = new HashMap<String, BTUserItem>(50);
		mTmpUsers = new ArrayList();

		mGroupMaps = new HashMap<String, BTGroupInfo>(10);
		mRecentContacts = new LinkedList();
		mCheckoutUsers = new ArrayList<BTUserItem>(10);
		mWaitingInsertUsers = new ArrayList<BTUserItem>(10);
		mWaitingUpdateUsers = new ArrayList<BTUserItem>(10);
		mCheckoutGroups = new ArrayList<BTGroupInfo>(10);
		mWaitingInsertGroups = new ArrayList<BTGroupInfo>(10);
		mWaitingUpdateGroups = new ArrayList<BTGroupInfo>(10);
		mSearchResultList = new ArrayList(10);
		mRUSList = new ArrayList(10);
		mSyncIDMap = new HashMap();
		mGroupDisMemberMap = new HashMap();
		mGroupDisList = new ArrayList();
		mGroupDisMap = new HashMap();
		this.mUserStatusMap = new HashMap();
		this.mLoginInfo = new BTLoginInfo();
		// All collections are freshly created here, so this call empties nothing; it just keeps
		// the start state identical to a later reset.
		reset();
	}

	/**
	 * The database list is pushed with addFirst, which reverses it: rows A, B, C become C, B, A.
	 */
	private void loadRecentContaces(BTDBHelper helper) {
		synchronized (this) {
			mRecentContacts.clear();
			List contacts = helper.getRecentContacts();
			Iterator contIter = contacts.iterator();

			while (contIter.hasNext()) {
				mRecentContacts
						.addFirst(((BTRecentContact) contIter.next()));
			}
		}
	}

	/**
	 * Adds users to the map without clearing it, so a later row with the same login name replaces
	 * an earlier one.
	 */
	private void loadUsers(BTDBHelper helper) {
		synchronized (this) {

			List users = helper.getUsers();
			Iterator allIter = users.iterator();
			BTUserItem itemInfo = null;

			while (allIter.hasNext()) {
				itemInfo = (BTUserItem) allIter.next();
				mAllUsers.put(itemInfo.getLoginName(), itemInfo);
			}
		}

	}

	/**
	 * Deletes the group's child groups and child users from the database, then empties both child
	 * lists on the group and writes it back. The in-memory user and group maps keep those entries.
	 * A null helper or an unknown group ID does nothing.
	 */
	public synchronized void DelInfosToDB(String groupID, BTDBHelper helper) {
		if (helper == null) {
			return;
		}

		BTGroupInfo groupInfo = (BTGroupInfo) this.mGroupMaps.get(groupID);

		if (groupInfo == null) {
			return;
		}

		// The waiting lists are emptied here because they describe an earlier updateInfosToDB
		// comparison.
		this.mWaitingInsertUsers.clear();
		this.mWaitingInsertGroups.clear();
		this.mWaitingUpdateGroups.clear();
		this.mWaitingUpdateUsers.clear();
		List delChildGroups = groupInfo.getChildGroupIds();
		Iterator itGroupId = delChildGroups.iterator();
		while (itGroupId.hasNext()) {
			String groupId = (String) itGroupId.next();
			helper.delGroupInfoByID(groupId);
		}
		// 删除用户
		List delChildUsers = groupInfo.getChildUserLoginNames();
		Iterator itUserLoginName = delChildUsers.iterator();
		while (itUserLoginName.hasNext()) {
			String loginName = (String) itUserLoginName.next();
			helper.delUserItemByLoginName(loginName);
		}
		// The child lists are cleared only after both delete loops have read them.
		delChildGroups.clear();
		delChildUsers.clear();
		helper.upDateGroupinfo(groupInfo);
	}

	/**
	 * Returns null when the login name from mLoginInfo has no entry in mAllUsers.
	 */
	public BTUserItem GetLoginUser() {
		String loginName = this.mLoginInfo.getLoginName();
		return getUserByLoginName(loginName);

	}

	/**
	 * A new group ID stores this instance. A known ID keeps the stored instance and copies only
	 * the name, parent ID, parent type and item index when equals reports a difference. Either
	 * way, the stored instance is what gets queued for checkout.
	 */
	public synchronized void addGroup(BTGroupInfo groupInfo,
			boolean isWaitingCheckOut) {
		if (groupInfo == null) {
			return;
		}

		String groupId = groupInfo.getmGroupID(false);

		BTGroupInfo storedGroup = (BTGroupInfo) mGroupMaps.get(groupId);
		if (!mGroupMaps.containsKey(groupId)) {
			storedGroup = groupInfo;
			mGroupMaps.put(groupId, storedGroup);
		} else if (!storedGroup.equals(groupInfo)) {
			storedGroup.setmGroupName(groupInfo.getmGroupName());
			storedGroup.setmParentID(groupInfo.getmParentID());
			storedGroup.setmParentType(groupInfo.getmParentType());
			storedGroup.setItemIndex(groupInfo.getItemIndex());
		}
		// The sync ID index is filled even when the group already existed, but an existing sync ID
		// is never remapped.
		if (!mSyncIDMap.containsKey(groupInfo.getSyncID())) {
			mSyncIDMap.put(groupInfo.getSyncID(), groupInfo.getmGroupID(false));
		}

		if (isWaitingCheckOut) {
			mCheckoutGroups.add(storedGroup);
		}
	}

	/**
	 * The list keeps the first instance seen for a talk ID, which fixes its index order, while the
	 * map always holds the latest one. After a repeat, getGroupDisByTalkID and
	 * getGroupDisTalkIDByIndex can therefore return different objects for the same ID.
	 */
	public void addGroupDis(BTGroupDisInfo info) {
		if (info == null) {
			return;
		}

		boolean ia = false;
		Iterator iterat = this.mGroupDisList.iterator();
		BTGroupDisInfo item = null;

		while (iterat.hasNext()) {
			item = (BTGroupDisInfo) iterat.next();
			if (item.getTalkID().equals(info.getTalkID())) {
				ia = true;
				break;
			}
		}

		if (!ia) {
			this.mGroupDisList.add(info);
		}

		mGroupDisMap.put(info.getTalkID(), info);
	}

	/**
	 * Expects a member list for talkid from addGroupDisMembers; a name already in it is not added
	 * again.
	 */
	public void addGroupDisMember(String talkid, String name) {
		List mems = (List) this.mGroupDisMemberMap.get(talkid);

		if (!mems.contains(name)) {
			mems.add(name);
		}
	}

	/**
	 * Stores the caller's list itself, so addGroupDisMember and removeGroupDismember change that
	 * same list.
	 */
	public void addGroupDisMembers(String talkid, List mems) {
		this.mGroupDisMemberMap.put(talkid, mems);
	}

	public void addGroupsFromMap(Map groups) {
		this.mGroupMaps.putAll(groups);
	}

	/**
	 * Remembers only the login name for the search result; getSearchContactFromServer resolves it
	 * through mAllUsers later. addUser also queues the user for checkout.
	 */
	public void addSearchContact(BTUserItem userItem) {
		String loginName = userItem.getLoginName();
		if (!mSearchResultList.contains(loginName)) {
			mSearchResultList.add(loginName);
		}
		addUser(userItem);
	}

	public void addTmpUser(BTUserItem usItem) {
		String loginName = usItem.getLoginName();

		if (!this.mTmpUsers.contains(loginName)) {
			this.mTmpUsers.add(loginName);
		}

		addUser(usItem);
	}

	public void addToRUSList(String loginName) {
		if (!this.mRUSList.contains(loginName)) {
			this.mRUSList.add(loginName);
		}

	}

	/**
	 * Unknown login names store this instance; known ones merge into the stored item through
	 * assign. The stored item is then appended to mCheckoutUsers on every call, even if it is
	 * already queued.
	 */
	public void addUser(BTUserItem userItem) {
		synchronized (this) {

			String loginName = userItem.getLoginName();

			BTUserItem storedUserItem = null;
			if (!mAllUsers.containsKey(loginName)) {
				storedUserItem = userItem;
				mAllUsers.put(loginName, storedUserItem);
			} else {
				storedUserItem = (BTUserItem) mAllUsers.get(loginName);
				storedUserItem.assign(userItem);
			}

			mCheckoutUsers.add(storedUserItem);
		}

	}

	public void addUserFromMap(Map allusers) {
		this.mAllUsers.putAll(allusers);
	}

	/**
	 * Collapses a raw status to two values: 0, 1 and 4 become 1, and anything else becomes 3, so 2
	 * is stored as 3. Empty or null login names are ignored.
	 */
	public void addUserStatus(String loginName, int status) {
		switch (status) {
		case 4:
		case 0:
		case 1:
			status = 1;
			break;
		default:
			status = 3;
			break;
		}
		if (!TextUtils.isEmpty(loginName)) {
			this.mUserStatusMap.put(loginName, Integer.valueOf(status));
		}
	}

	public void addUserToNormalGroup(BTUserItem item) {

		String _GroupID = item.getGroupID();
		BTGroupInfo _GroupInfo = (BTGroupInfo) this.mGroupMaps.get(_GroupID);
		if (_GroupInfo != null) {
			_GroupInfo.addUserLoginName(item.getLoginName());
		}
		addUser(item);
	}

	/**
	 * Contact IDs are matched case-insensitively, and only the first match is replaced. The new
	 * item goes to the head and the whole list is written to the database.
	 */
	public void addUserToRecentGroup(BTRecentContact item, BTDBHelper helper) {
		synchronized (this) {
			BTRecentContact contact = null;
			Iterator recentIter = mRecentContacts.iterator();
			while (recentIter.hasNext()) {
				BTRecentContact current = (BTRecentContact) recentIter.next();
				if (current.getContactID().equalsIgnoreCase(item.getContactID())) {
					contact = current;
					break;
				}
			}
			if (contact != null) {
				mRecentContacts.remove(contact);
			}
			mRecentContacts.addFirst(item);
			saveRecentContacts(helper);
		}
	}

	public void clearGroupdis() {
		this.mGroupDisList.clear();
		this.mGroupDisMap.clear();
	}

	public void clearRUSList() {
		this.mRUSList.clear();
	}

	public void clearRecentGroup() {
		this.mRecentContacts.clear();
	}

	public void clearSearchContact() {
		this.mSearchResultList.clear();
	}

	public boolean existInRecentGroup(String name) {
		synchronized (this) {
			for (int i = 0; i < mRecentContacts.size(); i++) {
				BTRecentContact contact = (BTRecentContact) (this.mRecentContacts
						.get(i));
				if (contact.getContactID().equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns the live map; the lock covers only reading the field, not later use by the caller.
	 */
	public Map getAllUsers() {
		synchronized (this) {
			return this.mAllUsers;
		}

	}

	/**
	 * An unknown group ID makes groupInfo null, and the resulting exception is caught and printed,
	 * so the caller gets an empty list. Child IDs that have no group in mGroupMaps are skipped.
	 */
	public List getChildGroupList(String groupID) {
		List retList = new ArrayList();
		try {
			BTGroupInfo groupInfo = (BTGroupInfo) this.mGroupMaps.get(groupID);
			List childGroupIds = groupInfo.getChildGroupIds();
			Iterator itGroupId = childGroupIds.iterator();
			while (itGroupId.hasNext()) {
				String groupId = (String) itGroupId.next();
				BTGroupInfo childGroup = (BTGroupInfo) this.mGroupMaps
						.get(groupId);
				if (childGroup != null) {
					retList.add(childGroup);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * Resolves child login names through mAllUsers, dropping names with no user. An unknown group
	 * yields an empty list through the caught exception.
	 */
	public List getChildUserList(String groupID) {
		List retList = new ArrayList();
		try {
			BTGroupInfo groupInfo = (BTGroupInfo) mGroupMaps.get(groupID);
			List childUserLoginNames = groupInfo.getChildUserLoginNames();
			Iterator itUserLoginName = childUserLoginNames.iterator();
			while (itUserLoginName.hasNext()) {
				String userLoginName = (String) itUserLoginName.next();
				BTUserItem childUser = (BTUserItem) mAllUsers.get(userLoginName);
				if (childUser != null) {
					retList.add(childUser);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	public int getGroupCount() {
		return this.mGroupMaps.size();
	}

	public BTGroupDisInfo getGroupDisByTalkID(String talkid) {
		return (BTGroupDisInfo) this.mGroupDisMap.get(talkid);
	}

	public List getGroupDisMembers(String talkid) {
		return (List) this.mGroupDisMemberMap.get(talkid);
	}

	public List getGroupDisNameList() {
		List ret = new ArrayList();
		Iterator i = this.mGroupDisList.iterator();

		while (i.hasNext()) {
			BTGroupDisInfo in = (BTGroupDisInfo) i.next();
			String name = in.getName();
			ret.add(name);
		}

		return ret;
	}

	/**
	 * Only the upper bound is checked; an index at or past the end returns null.
	 */
	public BTGroupDisInfo getGroupDisTalkIDByIndex(int i) {
		if (i >= this.mGroupDisList.size()) {
			return null;
		}
		return (BTGroupDisInfo) this.mGroupDisList.get(i);
	}

	/**
	 * Collects the IDs of every group whose view type equals type, in HashMap iteration order.
	 */
	public List getGroupIDsByType(int type) {
		List retList = new ArrayList();
		Iterator iterator = this.mGroupMaps.entrySet().iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			BTGroupInfo groupInfo = (BTGroupInfo) entry.getValue();
			int outGroupType = groupInfo.getmViewType();
			if (outGroupType != type) {
				continue;
			}
			String groupId = groupInfo.getmGroupID(false);
			retList.add(groupId);
		} while (true);
		return retList;
	}

	public BTGroupInfo getGroupInfoById(String groupID) {
		return (BTGroupInfo) this.mGroupMaps.get(groupID);
	}

	public BTGroupInfo getGroupInfoBySyncId(String syncID) {
		BTGroupInfo info = (BTGroupInfo) this.mGroupMaps.get(this.mSyncIDMap
				.get(syncID));
		return info;
	}

	public BTLoginInfo getLoginInfo() {
		return this.mLoginInfo;
	}

	public BTRecentContact getRecentContactByID(String loginName) {
		Iterator recentIter = mRecentContacts.iterator();
		while (recentIter.hasNext()) {
			BTRecentContact recentContact = (BTRecentContact)recentIter.next();
			if (loginName.equalsIgnoreCase(recentContact.getContactID())) {
				return recentContact;
			}
		}
		return null;
	}
	
	public String getRecentContactNameByID(String loginName) {
		Iterator recentIter = mRecentContacts.iterator();
		while (recentIter.hasNext()) {
			BTRecentContact recentContact = (BTRecentContact)recentIter.next();
			if (recentContact.getContactID().equalsIgnoreCase(loginName)) {
				return recentContact.getName();
			}
		}
		return "";
	}

	public List getRecentGroup() {
		return this.mRecentContacts;
	}

	/**
	 * Maps the index to a view type: 0 gives 1, 1 gives 2, and anything else gives 0. A group is a
	 * root if its member type is 4 with that view type. When the view type is 1, a group with
	 * member type 666 is also taken regardless of its view type.
	 */
	public List getRootGroupListByIndex(int index) {
		int groupType = 0;
		List retList = null;

		if (index == 1) {
			groupType = 2;
		} else if (index == 0) {
			groupType = 1;
		}

		retList = new ArrayList();
		Iterator iterator = this.mGroupMaps.values().iterator();
		BTGroupInfo groupInfo = null;

		do {
			if (!iterator.hasNext()) {
				break;
			}

			groupInfo = (BTGroupInfo) iterator.next();
			if (groupInfo.getMemberType() == 4
					&& groupInfo.getmViewType() == groupType) {
				retList.add(groupInfo);
			}

			if (groupType == 1 && groupInfo.getMemberType() == 666) {
				retList.add(groupInfo);
			}
		} while (true);

		return retList;
	}

	/**
	 * With exactly one root, returns that root's child groups instead, and sets each child's
	 * parent ID to "" on the stored objects themselves. With zero or several roots, the root list
	 * is returned unchanged.
	 */
	public synchronized List getRootGroupsByIndex(int index) {
		List groupInfoes = getRootGroupListByIndex(index);
		if (groupInfoes.size() == 1) {
			BTGroupInfo rootGroup = (BTGroupInfo) groupInfoes.get(0);
			groupInfoes = getChildGroupList(rootGroup.getmGroupID(false));
			Iterator it = groupInfoes.iterator();
			while (it.hasNext()) {
				((BTGroupInfo) it.next()).setmParentID("");
			}
			return groupInfoes;
		} else {
			return groupInfoes;
		}
	}

	/**
	 * With exactly one root, returns its child users, and it is the root group itself whose parent
	 * ID is set to "". Otherwise it returns an empty list.
	 */
	public synchronized List getRootUsersByIndex(int index) {
		List rootGroups = getRootGroupListByIndex(index);
		List childUserList = new ArrayList();
		if (rootGroups.size() == 1) {
			BTGroupInfo rootGroup = (BTGroupInfo) rootGroups.get(0);
			childUserList = getChildUserList(rootGroup.getmGroupID(false));
			Iterator it = rootGroups.iterator();
			while (it.hasNext()) {
				((BTGroupInfo) it.next()).setmParentID("");
			}
			return childUserList;
		} else {
			return childUserList;
		}
	}

	/**
	 * Search entries whose login name is no longer in mAllUsers are skipped, for example after
	 * reset.
	 */
	public List getSearchContactFromServer() {
		BTUserItem item = null;
		List retList = new ArrayList();

		Iterator it = this.mSearchResultList.iterator();
		while (it.hasNext()) {
			String demo = (String) it.next();
			if ((item = this.getUserByLoginName(demo)) != null) {
				retList.add(item);
			}
		}

		return retList;
	}

	public BTUserItem getUserByLoginName(String loginName) {
		if (this.mAllUsers.containsKey(loginName)) {
			return (BTUserItem) mAllUsers.get(loginName);
		}
		return null;
	}

	/**
	 * Returns 1 for an empty name or an unknown user, so a user counts as 1 until addUserStatus
	 * records otherwise.
	 */
	public int getUserStatus(String loginName) {
		int i = 1;
		if (TextUtils.isEmpty(loginName))
			return 1;
		if (this.mUserStatusMap.containsKey(loginName)) {
			return ((Integer) this.mUserStatusMap.get(loginName))
					.intValue();
		}

		return i;
	}

	/**
	 * The query is lowercased with the default locale, but the user fields are compared as stored.
	 * For login names, only the part before the first '@' is searched: "bob@host" is matched as
	 * "bob".
	 */
	public List getUsersBySPName(String spName) {

		List ret = new LinkedList();
		Set set = this.mAllUsers.entrySet();
		Iterator iter = set.iterator();

		while (iter.hasNext()) {
			Map.Entry ent = (Map.Entry) iter.next();
			BTUserItem item = (BTUserItem) ent.getValue();
			String s1 = spName.toLowerCase(Locale.getDefault());
			String userName = item.getLoginName();
			if (userName.contains("@")) {
				userName = userName
						.substring(0, userName.indexOf("@"));
			}
			if ((item.getNameSP().contains(s1))
					|| (item.getName().contains(s1))
					|| (userName.contains(s1))) {
				if (!ret.contains(item)) {
					ret.add(item);
				}
			}
		}
		
		return ret;
	}

	public synchronized List getWaitingInsertGroups() {
		return this.mWaitingInsertGroups;
	}

	public synchronized List getWaitingInsertUsers() {
		return this.mWaitingInsertUsers;
	}

	public synchronized List getWaitingUpdateGroups() {
		return this.mWaitingUpdateGroups;
	}

	public synchronized List getWaitingUpdateUsers() {
		return this.mWaitingUpdateUsers;
	}

	public boolean isInRusList(String loginName) {
		return this.mRUSList.contains(loginName);
	}

	/**
	 * Users load before recent contacts. Neither step clears mAllUsers, so loaded users merge with
	 * those already present.
	 */
	public void load(BTDBHelper helper) {
		loadUsers(helper);
		loadRecentContaces(helper);
	}

	/**
	 * Group keys are strings, so the int is converted to its decimal form before removal.
	 */
	public void removeGroupById(int key) {
		this.mGroupMaps.remove(String.valueOf(key));
	}

	public void removeGroupDismember(String talkid, String name) {
		List mems = (List) this.mGroupDisMemberMap.get(talkid);
		mems.remove(name);
	}

	/**
	 * Removes contacts whose ID matches, ignoring case.
	 */
	public void removeRecentGroupUser(String name) {
		synchronized (this) {

			for (int i = 0; i < mRecentContacts.size(); i++) {
				BTRecentContact contact = (BTRecentContact) this.mRecentContacts
						.get(i);
				if (contact.getContactID().equalsIgnoreCase(name)) {
					mRecentContacts.remove(i);
				}
			}
		}

	}

	/**
	 * Gathers groups with member type 4 first and removes them in a second pass, because removing
	 * through the values iterator while looping would throw ConcurrentModificationException. Group
	 * discussions are also cleared.
	 */
	public void removeViews() {
		if (this.mGroupMaps == null) {
			return;
		}

		List rootViews = new ArrayList();
		Iterator iterator = this.mGroupMaps.values().iterator();
		BTGroupInfo groupInfo = null;

		do {
			if (!iterator.hasNext())
				break;

			groupInfo = (BTGroupInfo) iterator.next();
			if (groupInfo.getMemberType() == 4) {
				rootViews.add(groupInfo);
			}
		} while (true);

		iterator = rootViews.iterator();
		while (iterator.hasNext()) {
			groupInfo = (BTGroupInfo) iterator.next();
			mGroupMaps.remove(groupInfo.getmGroupID(false));
		}
		clearGroupdis();
	}

	/**
	 * Clears the directory, the queues and the discussion data. It leaves mUserStatusMap,
	 * mSearchResultList and mLoginInfo as they are.
	 */
	public void reset() {
		synchronized (this) {
			this.mRUSList.clear();
			this.mAllUsers.clear();
			this.mTmpUsers.clear();
			this.mGroupMaps.clear();
			this.mSyncIDMap.clear();
			this.mRecentContacts.clear();
			this.mCheckoutUsers.clear();
			this.mWaitingInsertUsers.clear();
			this.mWaitingUpdateUsers.clear();
			this.mCheckoutGroups.clear();
			this.mWaitingInsertGroups.clear();
			this.mWaitingUpdateGroups.clear();
			this.mGroupDisMemberMap.clear();
			clearGroupdis();
		}
	}

	public void saveRecentContacts(BTDBHelper helper) {

		synchronized (this) {
			if (this.mRecentContacts.size() > 0) {
				helper.storeRecentContacts(this.mRecentContacts);
			}

		}

	}

	public void setLoginInfo(BTLoginInfo loginInfo) {
		this.mLoginInfo = loginInfo;
	}

	/**
	 * Before both maps are replaced by the parsed organisation, the item index of each current
	 * group with member type 4 is copied onto the parsed group with the same ID. Every such ID is
	 * expected to exist in pOrg.mGroupMaps.
	 */
	public synchronized void updateAllOrgs(BTParseOrg pOrg) {

		BTGroupInfo groupInfo = null;
		Collection collection = mGroupMaps.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			groupInfo = (BTGroupInfo) iterator.next();
			if (groupInfo.getMemberType() == 4) {
				BTGroupInfo _groupInfo = (BTGroupInfo) pOrg.mGroupMaps
						.get(groupInfo.getmGroupID(false));
				_groupInfo.setItemIndex(groupInfo.getItemIndex());
			}
		}
		this.mAllUsers.clear();
		this.mAllUsers.putAll(pOrg.mAllUsers);
		this.mGroupMaps.clear();
		this.mGroupMaps.putAll(pOrg.mGroupMaps);

	}

	/**
	 * Processes one group's children. The waiting lists are emptied first, and the checkout queues
	 * are cleared on every path, including the early returns for a null helper or an unknown
	 * group.
	 */
	public synchronized void updateInfosToDB(String groupID, BTDBHelper helper) {

		this.mWaitingInsertUsers.clear();
		this.mWaitingInsertGroups.clear();
		this.mWaitingUpdateGroups.clear();
		this.mWaitingUpdateUsers.clear();

		if (helper == null) {
			this.mCheckoutGroups.clear();
			this.mCheckoutUsers.clear();
			return;
		}

		BTGroupInfo groupInfo = (BTGroupInfo) mGroupMaps.get(groupID);

		if (groupInfo == null) {
			this.mCheckoutGroups.clear();
			this.mCheckoutUsers.clear();
			return;
		}

		{
			List childGroups = groupInfo.getChildGroupIds();// 子群组
			// The returned map has a key for each child ID that the helper reports. A key with a
			// null value leads to an insert, and a stored row that differs leads to an update.
			Map dGroups = helper.getGroupsByGroupIDs(childGroups);
			List validGroups = new ArrayList(10);

			{
				BTGroupInfo cGroupInfo = null;
				Iterator iterator = mCheckoutGroups.iterator();
				while (iterator.hasNext()) {
					cGroupInfo = (BTGroupInfo) iterator.next();
					// Checked-out groups that are not among this group's children are ignored and
					// dropped when the queue is cleared.
					if (dGroups.containsKey(cGroupInfo.getmGroupID(false))) {
						BTGroupInfo selGroupInfo = (BTGroupInfo) dGroups
								.get(cGroupInfo.getmGroupID(false));
						if (selGroupInfo == null) {
							mWaitingInsertGroups.add(cGroupInfo);
						} else if (!cGroupInfo.equals(selGroupInfo)) {
							mWaitingUpdateGroups.add(cGroupInfo);
						}

						validGroups.add(cGroupInfo.getmGroupID(false));
					}

				}
				// Child IDs that no checked-out group matched are deleted from the database and
				// from mGroupMaps. They are collected first and removed from childGroups after the
				// loop, so the list is not changed while it is being iterated.
				if (validGroups.size() != childGroups.size()) {
					List delChildsGroups = new ArrayList(1);
					Iterator itChildGroup = childGroups.iterator();
					while (itChildGroup.hasNext()) {
						String cgi = (String) itChildGroup.next();
						if (!validGroups.contains(cgi)) {
							delChildsGroups.add(cgi);
							helper.delGroupInfoByID(cgi);
							mGroupMaps.remove(cgi);
						}
					}
					itChildGroup = delChildsGroups.iterator();
					while (itChildGroup.hasNext()) {
						String cgi = (String) itChildGroup.next();
						childGroups.remove(cgi);
					}
				}
				mCheckoutGroups.clear();
			}

			{
				List childUsers = groupInfo.getChildUserLoginNames();
				// Users follow the same rule as groups, except that child login names not seen in
				// mCheckoutUsers are removed only from the group's list. The database rows and
				// mAllUsers entries stay.
				Map dUsers = helper.getUserItemsByLoginNames(childUsers);
				List validUsers = new ArrayList(10);

				{
					BTUserItem cUser = null;
					Iterator iterator = mCheckoutUsers.iterator();
					while (iterator.hasNext()) {
						cUser = (BTUserItem) iterator.next();
						if (dUsers.containsKey(cUser.getLoginName())) {
							BTUserItem selUser = (BTUserItem) dUsers.get(cUser
									.getLoginName());
							if (selUser == null) {
								mWaitingInsertUsers.add(cUser);
							} else if (!cUser.isEquals(selUser)) {
								mWaitingUpdateUsers.add(cUser);
							}
							validUsers.add(cUser.getLoginName());
						}
					}
					if (childUsers.size() != validUsers.size()) {
						List delChildsUsers = new ArrayList(1);
						Iterator itChildUser = childUsers.iterator();

						while (itChildUser.hasNext()) {
							String cgi = (String) itChildUser.next();
							if (!validUsers.contains(cgi)) {
								delChildsUsers.add(cgi);
							}
						}
						itChildUser = delChildsUsers.iterator();
						while (itChildUser.hasNext()) {
							String cgi = (String) itChildUser.next();
							childUsers.remove(cgi);
						}
					}
				}
				mCheckoutUsers.clear();
			}
			// Persists the group with its pruned child lists.
			helper.upDateGroupinfo(groupInfo);
		}
	}

	/**
	 * Returns the updated stored user, or null without any change if the login name is unknown.
	 */
	public BTUserItem updateUserInfo(BTUserItemInformation info,String loginName) {

		synchronized (this) {
			BTUserItem storedUser = getUserByLoginName(loginName);
			if (storedUser != null) {
				storedUser.setInformation(info);
			}
			return storedUser;
		}
	}

	/**
	 * Re-adds the user's login name to its group's member list and copies only the platform from
	 * item. Items for unknown users are ignored.
	 */
	public synchronized void userChangeStatus(BTUserItem item) {
		if (item != null) {
			BTUserItem storedUser = getUserByLoginName(item.getLoginName());
			if (storedUser != null) {
				BTGroupInfo group = getGroupInfoById(storedUser.getGroupID());
				if (group != null) {
					group.addUserLoginName(storedUser.getLoginName());
				}
				storedUser.setPlatform(item.getPlatform());
			}
		}
	}
}
