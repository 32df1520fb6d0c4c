/*
 * Orders groups and users with a selection pass: each position's element is compared with every
 * later one and swapped whenever the pairwise rule puts the later one first, so the position then
 * holds its final element. BubbleGroup and BubbleUser hold the pairwise rules and return the pair
 * in order through a DataHolder. Groups rank by department-list membership, then index, then
 * numeric id; users by status, index, numeric ID and name, each key enabled by the mode.
 */
package com.seldara.bigant.utilites;

import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntAppManager;

import java.util.ArrayList;
import java.util.List;

public class BTSort 
{
	/**
	 * MODE_SORT_ALL applies every user key in the order status, index, ID, name; each ONLY mode
	 * applies one key; any other value applies none and keeps the order.
	 */
	public static final int MODE_SORT_NULL = -1;
	public static final int MODE_SORT_ALL = 0;
	public static final int MODE_SORT_STATUS_ONLY = 1;
	public static final int MODE_SORT_INDEX_ONLY = 2;
	public static final int MODE_SORT_NAME_ONLY = 3;
	public static final int MODE_SORT_ID_ONLY = 4;
	
	static class DataHolder
	{
		public BTGroupInfo mGFront;
		public BTGroupInfo mGBehind;
		public BTUserItem mUFront;
		public BTUserItem mUBehind;
	}
	//比较组，grp1是否在grp2前面
	private static DataHolder BubbleGroup(BTGroupInfo grp1, BTGroupInfo grp2, BTLoginInfo login)
	{
		DataHolder holder = new DataHolder();
		// 不在部门列表
		if(login.isInDepartList(grp1) != login.isInDepartList(grp2))
		{
			// A group in the login's department list goes ahead of one that is not.
			if(!login.isInDepartList(grp1))
			{
				holder.mGFront = grp2;
				holder.mGBehind = grp1;
			}
			else
			{
				holder.mGFront = grp1;
				holder.mGBehind = grp2;
			}
			return holder;
		}
		
		// 比较item的index
		if(grp1.getItemIndex() != grp2.getItemIndex())
		{
			if(grp1.getItemIndex() > grp2.getItemIndex())
			{
				holder.mGFront = grp2;
				holder.mGBehind = grp1;
			}
			else
			{
				holder.mGFront = grp1;
				holder.mGBehind = grp2;
			}		
			return holder;
		}
		
		// 比较ID
		try {
			// If either id does not parse, or the ids are equal, the given order is kept.
			if(Integer.valueOf(grp1.getmGroupID(true)) > Integer.valueOf(grp2.getmGroupID(true)))
			{
				holder.mGFront = grp2;
				holder.mGBehind = grp1;
			}
			else
			{
				holder.mGFront = grp1;
				holder.mGBehind = grp2;
			}
		} catch (NumberFormatException e) {
			holder.mGFront = grp1;
			holder.mGBehind = grp2;
		}
		
		return holder;
	 }
	
	//比较成员,user1是否在user2前面
	private static DataHolder BubbleUser(BTUserItem user1, BTUserItem user2, int sortMode)
	{
		DataHolder holder = new DataHolder();
		// void
		if(user1 == null || user2 == null)
		{
			holder.mUFront = user1;
			holder.mUBehind = user2;
			return holder;
		}
		
		// status
		int statusFront = BigAntAppManager.getInstance().getControler().getItemManager().getUserStatus(user1.getLoginName());
		int statusBehind = BigAntAppManager.getInstance().getControler().getItemManager().getUserStatus(user2.getLoginName());
		if(statusFront != statusBehind 
				&& (sortMode == MODE_SORT_ALL || sortMode == MODE_SORT_STATUS_ONLY))
		{
			// 离线禁用
			if(statusFront != 1 
					&& statusFront != 0
					&& statusFront != 4)
			{
				// Only user1's status is tested: if it is not 0, 1 or 4, user1 goes first,
				// otherwise user2. Statuses 2 and 1 keep user1 ahead; 1 and 3, or 0 and 1, put
				// user2 ahead.
				holder.mUFront = user1;
				holder.mUBehind = user2;
			}
			else
			{
				holder.mUFront = user2;
				holder.mUBehind = user1;
			}
			return holder; 
		}
		
		//index
		if(user1.getItemIndex() != user2.getItemIndex() 
				&& (sortMode == MODE_SORT_ALL || sortMode == MODE_SORT_INDEX_ONLY))
		{
			if(user1.getItemIndex() > user2.getItemIndex())
			{
				holder.mUFront = user2;
				holder.mUBehind = user1;
			}
			else
			{
				holder.mUFront = user1;
				holder.mUBehind = user2;
			}
			return holder;
		}
		
		//ID
		if(Integer.valueOf(user1.getID()).intValue() != Integer.valueOf(user2.getID()).intValue() 
				&& (sortMode == MODE_SORT_ALL || sortMode == MODE_SORT_ID_ONLY))
		{
			// Both IDs are parsed before the mode is checked, so every mode that gets this far
			// needs numeric IDs; otherwise NumberFormatException leaves sortUser.
			if(Integer.valueOf(user1.getID()) > Integer.valueOf(user2.getID()))
			{
				holder.mUFront = user2;
				holder.mUBehind = user1;
			}
			else
			{
				holder.mUFront = user1;
				holder.mUBehind = user2;
			}
			return holder;
		}
		
		//name
		if(sortMode == MODE_SORT_ALL || sortMode == MODE_SORT_NAME_ONLY)
		{
			if(user1.getName().compareToIgnoreCase(user2.getName()) > 0)
			{
				holder.mUFront = user2;
				holder.mUBehind = user1;
			}
			else
			{
				holder.mUFront = user1;
				holder.mUBehind = user2;
			}
			return holder;
		}
		
		holder.mUFront = user1;
		holder.mUBehind = user2;
		return holder;
	 }
	
	// 组排序
	public static List sortGroup(List grpList, BTLoginInfo login)
	{
		// Null or empty input comes back as the same object; otherwise a new list is returned and
		// the input is left untouched.
		if(grpList == null || grpList.size() == 0)
		{
			return grpList;
		}
		
		List sortList = new ArrayList();
		BTGroupInfo[] groups = new BTGroupInfo[grpList.size()];
		for(int i=0; i < grpList.size(); i++)
		{
			groups[i] = (BTGroupInfo) grpList.get(i);
		}
		
		// For indexes [3, 1, 2], i=0 swaps 3 and 1 and appends 1; i=1 swaps 3 and 2 and appends 2;
		// 3 is appended after the loop.
		for(int i=0; i<groups.length-1; i++)
		{
			for(int j=i+1; j<groups.length; j++)
			{
				DataHolder holder = BubbleGroup(groups[i], groups[j], login);
				groups[i] = holder.mGFront;
				groups[j] = holder.mGBehind;			
			}		
			
			sortList.add(groups[i]);
		}	
		// The outer loop stops one short, so the last element, already in place, is added here; a
		// single element skips the loop.
		sortList.add(groups[groups.length-1]);
		
		return sortList;	
	}
	// 用户排序
	public static List sortUser(List userList, int mode)
	{
		if(userList == null || userList.size() == 0)
		{
			return userList;
		}
		
		List sortList = new ArrayList();
		BTUserItem[] users = new BTUserItem[userList.size()];
		for(int i=0; i < userList.size(); i++)
		{
			users[i] = (BTUserItem) userList.get(i);
		}
		
		for(int i=0; i<users.length-1; i++)
		{
			for(int j=i+1; j<users.length; j++)
			{
				DataHolder holder = BubbleUser(users[i], users[j], mode);
				users[i] = holder.mUFront;
				users[j] = holder.mUBehind;			
			}		
			
			sortList.add(users[i]);
		}	
		sortList.add(users[users.length-1]);
		
		return sortList;
	}
}
