/*
 * Builds the chat message that signals an audio or video call step between two users. createAVMsg
 * copies the names and login names of both users into a new BTMessage, gives it a fresh message id
 * and a local send time, and stores the text action;domain as its content.
 */
package com.seldara.bigant.utilites;

import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BTAVUtilHelper {
	/**
	 * These are action codes that become the first field of the content. The Ret codes carry a
	 * result after the semicolon: 1 for agree, 0 for refuse, -1 for cancel.
	 */
	public static final String ACTION_HANGUP = "AVEnd";
	public static final String ACTION_AUDIO_CALLING = "AudioReq";
	public static final String ACTION_VIDEO_CALLING = "VideoReq";
	public static final String ACTION_AUDIO_AGREE = "AudioRet;1";
	public static final String ACTION_VIDEO_AGREE = "VideoRet;1";
	public static final String ACTION_AUDIO_REFUSE = "AudioRet;0";
	public static final String ACTION_VIDEO_REFUSE = "VideoRet;0";
	public static final String ACTION_AUDIO_CANCEL = "AudioRet;-1";
	public static final String ACTION_VIDEO_CANCEL = "VideoRet;-1";
	public static BTMessage createAVMsg(BTUserItem to, BTUserItem from,
			String action, String domain) {
		BTMessage btMsg = new BTMessage();
		btMsg.setType(10086);
		btMsg.setFrom(from.getName());
		btMsg.setFromLoginName(from.getLoginName());
		btMsg.setTo(to.getName());
		btMsg.setToLoginName(to.getLoginName());
		btMsg.setGUID(BTMessage.getNewMessageID());
		btMsg.setFlag(1);
		btMsg.setContentType("Text/Text");
		btMsg.setAttachmentCount(0);
		// A new formatter is made on each call and uses the device's default locale, so the date
		// is stored as local text rather than as a number.
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date currentTime = new Date();
		String msgDate = dateFormater.format(currentTime);
		btMsg.setDate(msgDate);
		btMsg.setStatus(0);
		// For example, ACTION_VIDEO_CANCEL with domain d gives the content VideoRet;-1;d.
		btMsg.setContent(action + ";" + domain);
		return btMsg;
	}
}
