/*
 * Global feature flags, held in static fields with built-in defaults. Constructing an instance
 * with a Context overwrites every flag from the app's boolean resources, so the resource values
 * apply only after one construction. Every later construction rewrites the same static fields for
 * all readers.
 */
package com.seldara.bigant.utilites;

import android.content.Context;

import com.seldara.bigant.R;

public class BTFunctionSwitch {
	// 是否开通办公功能 true-开通 false-不开通
	public static boolean mOa = false;
	// true-支持离线调阅和下载组织结构数据， false-不支持离线调阅和下载组织结构数据;
	public static boolean mOfflineOrg = false;
	// true-登录界面显示欢迎信息，false-不显示;
	public static boolean mWelcome = true;
	// true-登录界面有IP选择框，false-没有，需记住上次登录IP;
	public static boolean mIpSelect = true;
	// true-记住上次成功登录的IP，false-记住用户输入的IP
	public static boolean mIpRemember = true;
	// true-登录完成直接进入办公界面，false-进入短信界面;
	public static boolean mOADefaultPage = false;
	// true-首页自动登录后登录动画显示为应用背景图片，false-显示为转圈动画;
	public static boolean mAutoLoginBg = false;
	// true-表示需要将自动产生的密码设置成一次性绑定密码， false-不用
	public static boolean mOnceModifyPWD = false;
	// 是否需要创建分组
	public static boolean mNeedCreateGrouping = true;
	// 是否需要每次进入app更新检查
	public static boolean mUpdateCheck = true;

	/**
	 * Each assignment reads one boolean resource. Adding a flag needs both a new static field and
	 * a matching line here.
	 */
	public BTFunctionSwitch(Context context) {
		mOa = context.getResources().getBoolean(R.bool.app_func_open_oa);
		mOfflineOrg = context.getResources().getBoolean(R.bool.app_func_open_offline_org);
		mWelcome = context.getResources().getBoolean(R.bool.app_func_open_welcome);
		mIpSelect = context.getResources().getBoolean(R.bool.app_func_open_ip_select);
		mIpRemember = context.getResources().getBoolean(R.bool.app_func_open_ip_remember);
		mOADefaultPage = context.getResources().getBoolean(R.bool.app_func_open_oa_page);
		mAutoLoginBg = context.getResources().getBoolean(R.bool.app_func_open_auto_login_bg);
		mOnceModifyPWD = context.getResources().getBoolean(R.bool.app_func_open_once_modify_password);
		mNeedCreateGrouping = context.getResources().getBoolean(R.bool.app_func_open_need_create_grouping);
		mUpdateCheck = context.getResources().getBoolean(R.bool.app_func_open_update_check);
	}

}
