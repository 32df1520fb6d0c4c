/*
 * Copies the "useritem" extra into "LOGIN_NAME" so it is set before the inherited onCreate runs.
 */
package com.seldara.bigant.ui;

import android.os.Bundle;

/**
 * 消息发送者的名片：联系人名片，登录名由 "useritem" 给出
 */
public class BTUserDetailInfo extends BigAntContactDetail {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("LOGIN_NAME", getIntent().getStringExtra("useritem"));
		super.onCreate(savedInstanceState);
	}
}
