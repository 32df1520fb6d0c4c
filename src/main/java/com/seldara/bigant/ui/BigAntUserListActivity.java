package com.seldara.bigant.ui;

import android.os.Bundle;

/**
 * 选择一个成员（@），以 "userItem" 返回：成员列表的选择模式
 */
public class BigAntUserListActivity extends BigAntGroupDisMember {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("Mode", MODE_SELECT);
		super.onCreate(savedInstanceState);
	}
}
