/*
 * Forwards to another screen and finishes: with TalkType 11 the "LOGIN_NAME" extra goes to the
 * discussion manager as "GroupDisID", otherwise to the contact card unchanged.
 */
package com.seldara.bigant.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 聊天对象的信息：讨论组（TalkType 11）进入讨论组管理，个人进入联系人名片
 */
public class BigAntChatInfoActivity extends BigAntBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String talkID = getIntent().getStringExtra("LOGIN_NAME");
		Intent intent;
		if (getIntent().getIntExtra("TalkType", 0) == 11) {
			intent = new Intent(this, BigAntGroupDisManager.class);
			intent.putExtra("GroupDisID", talkID);
		} else {
			intent = new Intent(this, BigAntContactDetail.class);
			intent.putExtra("LOGIN_NAME", talkID);
		}
		startActivity(intent);
		// Finishing at once means back returns to the caller, not to this pass-through screen.
		finish();
	}
}
