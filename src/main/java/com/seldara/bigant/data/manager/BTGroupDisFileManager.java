/*
 * Keeps each group's files in a map keyed by file MD5, so a file with an MD5 already present
 * replaces the earlier one. addFile fills this two-level map, getGroupDisFileList copies one
 * group's files out, and reset drops all groups.
 */
package com.seldara.bigant.data.manager;

import com.seldara.bigant.data.BTGroupDisFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BTGroupDisFileManager {
	private Map mGroupDisFileMap = new HashMap();
	private static BTGroupDisFileManager mInstance;

	public static BTGroupDisFileManager getInstance() {
		if (null == mInstance) {
			mInstance = new BTGroupDisFileManager();
		}
		return mInstance;
	}

	/**
	 * A null file removes the whole group. With type 1 the group then holds only this file, and
	 * any other type adds it or replaces by MD5. For example, two type-0 calls with different MD5s
	 * leave two files, and a third call with type 1 leaves one.
	 */
	public void addFile(String aGroupId, BTGroupDisFile aFile, int aType) {
		if (aFile == null) {
			mGroupDisFileMap.remove(aGroupId);
			return;
		}
		if (aType == 1) {// type 1 clears the group's existing file list first
			mGroupDisFileMap.remove(aGroupId);
		}
		Map tFileList;
		if (mGroupDisFileMap.containsKey(aGroupId)) {
			tFileList = (Map) mGroupDisFileMap.get(aGroupId);
			if (tFileList.containsKey(aFile.getFileMd5())) {
				tFileList.remove(aFile.getFileMd5());
			}
			tFileList.put(aFile.getFileMd5(), aFile);
		} else {
			tFileList = new HashMap();
			tFileList.put(aFile.getFileMd5(), aFile);
			mGroupDisFileMap.put(aGroupId, tFileList);
		}
	}

	/**
	 * Returns a new list on every call, empty for an unknown group, in HashMap iteration order
	 * rather than insertion order.
	 */
	public List getGroupDisFileList(String aGroupId) {
		List aFileList = new ArrayList();
		if (mGroupDisFileMap.get(aGroupId) != null) {
			Map tFileMap = (Map) mGroupDisFileMap.get(aGroupId);
			Collection<BTGroupDisFile> c = tFileMap.values();
			Iterator lter = c.iterator();
			while (lter.hasNext()) {
				aFileList.add((BTGroupDisFile) lter.next());
			}
			return aFileList;
		} else {
			return aFileList;
		}
	}

	public void reset() {
		mGroupDisFileMap.clear();
	}
}
