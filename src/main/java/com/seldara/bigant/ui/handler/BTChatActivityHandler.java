/*
 * Routes messages posted to the chat screen's Handler back onto that screen, holding the screen
 * only through a weak reference so a queued message does not keep a closed screen alive. An "at"
 * message opens the group member picker with the group info from msg.obj, and a section message
 * asks the screen to refresh its list section; other codes match no case here.
 */
package com.seldara.bigant.ui.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.ui.BigAntChatActivity;
import com.seldara.bigant.ui.BigAntGroupDisMember;

import java.lang.ref.WeakReference;

public class BTChatActivityHandler extends Handler {

	/**
	 * Read once per message; once the screen has been collected, get() returns null and the whole
	 * message is dropped, including the call to super.
	 */
	WeakReference mActivity;

	public final static int MSG_SETLISTVIEW_SECTION = 0;
	public final static int MSG_CHANGE_SEND_MODE = 1;
	public final static int MSG_UPDATE_VOLUME = 2;
	public final static int MSG_SHOW_LOADING = 3;
	public final static int MSG_SHOW_VOLUME = 4;
	public final static int MSG_FUNCIONT_AT = 5;

	public BTChatActivityHandler(BigAntChatActivity activity) {
		mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		BigAntChatActivity chatActivity = (BigAntChatActivity) mActivity.get();
		if (chatActivity != null) {
			switch (msg.what) {
			case MSG_FUNCIONT_AT:
				Intent intent = new Intent(chatActivity, BigAntGroupDisMember.class);
				// msg.obj must be a BTGroupDisInfo for this code; any other object makes the cast
				// throw on the handler's thread.
				intent.putExtra("groupInfo", (BTGroupDisInfo) msg.obj);
				intent.putExtra("Mode", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The picker's result comes back to the chat screen's onActivityResult under
				// request code 106.
				chatActivity.startActivityForResult(intent, 106);
				break;
			case MSG_SETLISTVIEW_SECTION:
				chatActivity.setListViewSection();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
