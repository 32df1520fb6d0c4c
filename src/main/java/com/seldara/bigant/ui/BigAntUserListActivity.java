package com.seldara.bigant.ui;

import android.os.Bundle;

import com.seldara.bigant.data.BTUserItem;

/**
 * 选择一个成员（@），以 "userItem" 返回：成员列表的选择模式. A discussion comes as "groupInfo" (its
 * members are listed), a one-to-one chat as its partner's "userItem".
 */
public class BigAntUserListActivity extends BigAntGroupDisMember {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("Mode", MODE_SELECT);
		super.onCreate(savedInstanceState);
		// in a one-to-one chat the list holds the chat's partner alone
		BTUserItem partner = getIntent().getParcelableExtra("userItem");
		if (partner != null)
			mContacts.add(partner);
	}
}
