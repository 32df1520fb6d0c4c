package com.seldara.bigant.command.request;

import com.seldara.bigant.data.BTMessage;

/**
 * 服务器发命令MSG. 同步消息命令
 * <p>
 */
public class BTCommandRequestMSG extends BTCommandRequest {

	/**
	 * Normal模式.
	 */
	public static final int MODE_NOMAL = 0;
	/**
	 * File模式.
	 */
	public static final int MODE_FILE = 1;
	/**
	 * Trans模式.
	 */
	public static final int MODE_TRANS = 2;
	/**
	 * AudioVideo模式.
	 */
	public static final int MODE_AV = 3;

	/**
	 * 同步消息类.
	 */
	public BTMessage mMessage;

	/**
	 * 构造函数.
	 * @param message 消息类.
	 * @param mode 消息模式，分别是Normal,File,Trans,AV四种模式.
	 * @param tranMode 按消息模式，分别是pull,push,pushAndPage,pullAndPage四种发送模式.
	 * 
	 */
	public BTCommandRequestMSG(BTMessage message, int mode, int tranMode) {
		mMessage = message;
		// AV messages ignore tranMode, mode 0 uses createMSG, and File, Trans or any other value
		// goes to createMSGForOther.
		if (mode == MODE_AV) {
			mCommand = createAVMsg(mMessage);
		} else if (mode == MODE_NOMAL) {
			mCommand = createMSG(mMessage, tranMode);
		} else {

			// mode is passed on so the builder can tell File from Trans.
			mCommand = createMSGForOther(mMessage, mode, tranMode);
		}
	}

}
