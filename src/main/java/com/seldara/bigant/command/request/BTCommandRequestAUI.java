/*
 * Request that sends an AUI command for a user under a parent ID. The user and parent are kept as
 * fields, while readOnly and viewID go only into the built command.
 */
package com.seldara.bigant.command.request;

import com.seldara.bigant.data.BTUserItem;

public class BTCommandRequestAUI extends BTCommandRequest{
	public BTUserItem mUser = null;
	public String mParentID = "";
	public BTCommandRequestAUI(BTUserItem user, String parentID, int readOnly, String viewID){
		super();
		mUser = user;
		mParentID = parentID;
		mCommand = CreateAUI(mUser,mParentID,readOnly,viewID);
	}
}
