/*
 * Names the string actions broadcast for message sending and receipt, connection and login state,
 * downloads, group and organization updates, calls and service control. Senders and receivers are
 * paired by comparing these values exactly, so the string values matter, not the field names.
 * Letter case differs between entries, some starting with On and some with on, and that case is
 * part of each action.
 */
package com.seldara.bigant.utilites;

/**
 * 广播事件
 */
public class BTBroadcastAction {
	/** 消息开始发到服务端 */
	public static final String ONSENT = "OnSent";
	/** 消息发送后收到了服务的确认 */
	public static final String ONSENTACKED = "OnSentAcked";
	/** 消息正在发送中 */
	public static final String ONSENDING = "OnSending";
	/** 消息接收到服务端的应答 */
	public static final String ONRECEIVEDACKED = "OnReceivedAcked";
	/** 连接失败 */
	public static final String ONCONNECTFAILED = "OnConnectFailed";
	/** 已经连接到服务 */
	public static final String ONCONNECTED = "onConnected";
	/** 已经从服务收到消息 */
	public static final String ONRECEIVED = "OnReceived";
	/** 无法接受到消息确认 */
	public static final String ONRECEIVEDACKFAILED = "OnReceivedAckFailed";
	/** 连接已断开 */
	public static final String ONDISCONNECTED = "OnDisconnected";
	/** 用户登出 */
	public static final String ONLOGOUT = "OnLogout";
	/**
	 * Like onConnected, these values begin with a lowercase on, unlike most On actions above, so a
	 * receiver typed by hand must match that case.
	 */
	public static final String ONPASSWORDCHANGEOK = "onPasswordChangeOk";
	public static final String ONPASSWORDINPUTERROR = "onPasswordInputError";
	/** 发送消息失败 */
	public static final String ONSENDFAILED = "OnSendFailed";
	/** 配置修改 */
	public static final String ONCONFIGSCHANGED = "onConfigsChanged";
	/** 公告到达 */
	public static final String ONNOTICERECEIVED = "OnNoticeReceived";
	/** 登陆成功 */
	public static final String ONLOGINOK = "onLoginOK";
	/** 登陆异常 */
	public static final String ONLOGINERROR = "onLoginError";
	/** 重新连接服务 */
	public static final String ONRECONNECTESERVICE = "OnReconnectService";
	/** 用户状态变化 */
	public static final String ONUSERSTATUSCHANGED = "onUserStatusChanged";
	/** 附件开始下载 */
	public static final String DOWNLOADDOCUMENT = "downLoadDocument";
	/**
	 * These values are camel case with no On prefix, and each is a distinct action.
	 */
	public static final String CANCELNOTIFICATION = "cancelNotification";
	public static final String UNREADNOTICENUM = "unReadNoticeNum";
	public static final String STOPBACKGROUNDSERVICE = "stopBackgroundService";
	/** 正在下载中 */
	public static final String ONDOWNlOADING = "ondownloading";
	/** 附件下载成功 */
	public static final String ONDOWNLOADDONE = "onDownLoadDone";
	/** 附件下载失败 */
	public static final String ONDOWNLOADERROR = "onDownLoadError";
	/** 附件下载阻塞 */
	public static final String ONDOWNLOADBLOCK = "onDownLoadBlock";
	/** 更新组织结构刷新完成 */
	public static final String ONGROUPREFRESHDONE = "onGroupRefreshDone";
	/** 对应的更新列表 */
	public static final String ONGROUPLOADINGREFRESH = "onGroupLoadingRefresh";
	/** 文档列表刷新完成 */
	public static final String ONDOCREFRESHED = "onDocRefreshed";
	/** 附件下载完成 */
	public static final String ONDOCDOWNLOADED = "onDocDownLoaded";
	/** 消息更新状态 */
	public static final String ONMESSAGESTATUSCHANGED = "onMessageStatusChanged";
	/** 修改用户信息 */
	public static final String BIGANT_MODITY_USERINFO = "bigant_modify_user_info";

	/** 联系人刷新失败 */
	public static final String BIGANT_CONTACT_REFRESH_FAIL = "bigant_contact_refresh_fail";
	/** 创建公共组成功 */
	public static final String BIGANT_CREATE_GROUPDIS_OK = "bigant_create_groupdis_ok";
	/** 刷新常用信息 */
	public static final String BIGANT_FAVOURATE_REFRESH = "bigant_favourate_refresh";
	/** 搜索联系人 */
	public static final String BIGANT_SEARCH_CONTACT = "bigant_search_contact";
	/** 删除分组 */
	public static final String BIGANT_DELETE_GROUPING = "bigant_delete_grouping";
	/** 组织机构更新出错 */
	public static final String BIGANT_UPDATE_ERROR = "bigant_update_error";
	/** 组织机构刷新完成 */
	public static final String BIGANT_UPDATING_ORG_DONE = "bigant_updating_org_done";
	/** 检测用户是否已加入群 */
	public static final String BIGANT_CHECK_GROUP_MEMBER = "bigant_check_group_member";
	/** 查询VPN状态 */
	public static final String BIGANT_VPN_STATUS_ASK = "bigant_vpn_status_ask";
	/** VPN状态应答 */
	public static final String BIGANT_VPN_STATUS_ANSWER = "bigant_vpn_status_answer";

	/**
	 * This string differs from the value of ONMESSAGESTATUSCHANGED, so a receiver of one does not
	 * get the other.
	 */
	public static final String BIGANT_MESSAGE_STATUS_CHANGED = "bigant_message_status_changed";
	public static final String BIGANT_DEL_MSG = "bigant_del_msg";
	/**
	 * From here on the values are snake case with a bigant_ prefix, except for this one, which
	 * starts with start_.
	 */
	public static final String START_BIGANT_UPDATE = "start_bigant_update";
	// 多人通讯
	public static final String BIGANT_DELETE_GROUPDIS = "bigant_delete_groupdis";
	/**
	 * The value says out while the field name says EXIT, so use the constant rather than building
	 * the string from the field name.
	 */
	public static final String BIGANT_EXIT_GROUPDIS = "bigant_out_groupdis";
	public static final String BIGANT_REFRESH_GROUPDIS_LIST = "bigant_refresh_groupdis_list";
	/**
	 * Group files have five separate download actions (start, downloading, downloaded, done and
	 * failed), and a receiver must list each one it handles.
	 */
	public static final String BIGANT_START_DOWNLOAD_GROUPDIS_FILE = "bigant_start_download_groupdis_file";
	public static final String BIGANT_GROUPDIS_FILE_DOWNLOADED = "bigant_groupdis_file_downloaded";
	public static final String BIGANT_GROUPDIS_FILE_DOWNLOADING = "bigant_groupdis_file_downloading";
	public static final String BIGANT_GROUPDIS_FILE_DONE = "bigant_groupdis_file_done";
	public static final String BIGANT_GROUPDIS_FILE_DOWNLOADFAILED = "bigant_groupdis_file_downloadfailed";
	public static final String BIGANT_COOP_GROUPDIS_USERLIST = "bigant_coop_groupdis_userlist";
	public static final String BIGANT_CHANGE_GROUPDIS_OWNER = "bigant_change_groupdis_owner";
	public static final String BIGANT_RENAME_GROUPDIS = "bigant_rename_groupdis";
	// 关闭服务
	public static final String CLOSEB_BIGANT = "close_bigant";
	// 定时断开连接
	public static final String BIGANT_TIME_DISCONNECT = "bigant_time_disconnect";
	// 更新文件上传进度条
	public static final String BIGANT_UPLOADFILE_PROGRESS = "bigant_uploadfile_progress";
	/**
	 * This is a different action from ONCONNECTFAILED, since the two strings differ.
	 */
	public static final String BIGANT_CONNECT_FILESERVER_FAILED = "bigant_connect_fileserver_failed";
	// 视频聊天状态监听广播
	public static final String BIGANT_VIDEO_CALL = "bigant_video_call";
	// 唤醒
	public static final String BIGANT_WAKE_UP = "bigant_wake_up";
	// 点击OA消息发起聊天
	public static final String BIGANT_OA_BROWSER_OPENTALK = "bigant_oa_browser_opentalk";
	// 获取唤醒锁
	public static final String BIGANT_ACQUIRE_WAKELOCK = "bigant_acquire_wakelock";
	// 释放唤醒锁
	public static final String BIGANT_RELEASE_WAKELOCK = "bigant_release_wakelock";
}
