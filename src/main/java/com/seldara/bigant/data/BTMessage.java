/*
 * Holds one message's addressing, content, timestamps, type and delivery state, mostly as string
 * fields, together with the integer codes that the flag, type, attachment and status fields take.
 * Identity rests only on mGUID: equals and hashCode use it, setGUID upper-cases it, and
 * getNewMessageID produces a fresh value in braces. Some setters normalise their input: line
 * endings in content, the case of login names and the GUID, and ignored nulls for content, dates
 * and the sender login name. The copy constructor and the Parcelable path copy fields as they are.
 * getReceiverNames and getReceivers decode mReceivers, which for temporary talks holds
 * Address;Name entries separated by '|'.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.UUID;

/**
 * 消息实体类
 */
public class BTMessage implements Parcelable {
	
	/**
	 * 新消息
	 * */
	public static final int MESSAGE_FLAG_INCOMING = 0;
	/**
	 * 发出消息
	 * */
	public static final int MESSAGE_FLAG_OUTCOMING = 1;
	
	/**
	 * 消息类型-系统消息
	 * */
	public static final int MSGTYPE_CMD = 2;
	/**
	 * 消息类型-普通短消息
	 * */
	public static final int MSGTYPE_MSG = 0;
	/**
	 * 消息类型-海短信
	 * */
	public static final int MSGTYPE_MSEND = 1;
	/**
	 * Aliases of the type codes: a single session uses MSGTYPE_MSG (0) and a multi-recipient
	 * session uses MSGTYPE_MSEND (1).
	 */
	public static final int SINGLE_SESSION = MSGTYPE_MSG;
	public static final int MULTI_SESSION = MSGTYPE_MSEND;
	/**
	 * 消息类型-公告板消息
	 * */
	public static final int MSGTYPE_BOARD = 7;
	/**
	 * 消息类型-邮件
	 * */
	public static final int MSGTYPE_MAIL = 5;
	/**
	 * 消息类型-通知
	 * */
	public static final int MSGTYPE_AFFICHE = 3;
	/**
	 * 消息类型-web通知
	 * */
	public static final int MSGTYPE_WEB = 6;
	/**
	 * 消息类型-会议
	 * */
	public static final int MSGTYPE_MEETING = 4;	
	
	/**
	 * 消息类型-群组视图
	 * */
	public static final int MSGTYPE_GROUPVIEW = 9;
	
	/**
	 * 消息类型-定时任务
	 * */
	public static final int MSGTYPE_AUTO_REPLY = 10;
	
	/**
	 * 消息类型-临时组
	 * */
	public static final int MSGTYPE_TEMP_TALK = 8;
	
	/**
	 * 消息类型-分发会
	 * */
	public static final int MSGTYPE_GROUP_DIS = 11;
	
	/**
	 * 消息类型-分发会选择项
	 * */
	public static final int MSGTYPE_GROUP_DIS_OPT = 14;
	
	/**
	 * 消息类型-文件
	 * */
	public static final int MSGTYPE_URLFILE = 12;
	
	/**
	 * 消息类型-P2P文件
	 * */
	public static final int MSGTYPE_P2PFILE = 13;
	
	/**
	 * 视频对话消息
	 * */
	public static final int MSGTYPE_VIDEO_CALL = 10086;
	
	
	/**
	 * 附件类型-消息的附件
	 * */
	public static final int MESSAGE_TYPE_ATTACHMENT = 1;
	
	/**
	 * 附件类型-转发的消息
	 * */
	public static final int MESSAGE_TYPE_MESSAGE = 0;
	
	/**
	 * 消息状态-发送中
	 * */
	public static final int MESSAGE_STATUS_SENDING = 0;
	
	/**
	 * 消息状态-发送失败
	 * */
	public static final int MESSAGE_STATUS_SEND_FAILED = 1;
	
	/**
	 * 消息状态-已发送(已发送到服务器）
	 * */
	public static final int MESSAGE_STATUS_SENT = 2;
	
	/**
	 * 消息状态-发送成功(对方已收到）
	 * */
	public static final int MESSAGE_STATUS_SENT_ACKED = 3;
	
	/**
	 * 消息状态-接收中
	 * */
	public static final int MESSAGE_STATUS_RECEIVING = 4;
	
	/**
	 * 消息状态-已接收
	 * */
	public static final int MESSAGE_STATUS_RECEIVED = 5;
	
	/**
	 * 消息状态-已接收(已发送回执给服务器）
	 * */
	public static final int MESSAGE_STATUS_RECEIVED_ACKED = 6;
	
	/**
	 * 消息状态-回执发送失败
	 * */
	public static final int MESSAGE_STATUS_RECEIVED_ACK_FAILED = 7;
	
	
	/**
	 * 消息状态-回执发送中
	 * */
	public static final int MESSAGE_STATUS_RECEIVED_ACKING = 8;
	
	/**
	 * Hashes the GUID alone, in step with equals. A message stored in a hashed collection must not
	 * have its GUID changed afterwards, or it can no longer be found there.
	 */
	@Override
	public int hashCode() {
		return mGUID.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		
		// Null or any other type is unequal. Two messages are equal when their GUID strings match
		// exactly, so a copy made by the copy constructor equals its source.
		if(o == null || !(o instanceof BTMessage) )
		{
			return false;
		}
		
		BTMessage msg = (BTMessage)o;
		
		return msg.mGUID.equals(this.mGUID);
	}
	
	
	String mFrom = "";				//发送方路径		
	String mTo = "";				//接收方路径
	String mContent = "";			//消息内容
	String mSubject = "";			//标题
	//接收时间|yymmddhhmnss|yymmddhhmnss，
	//第一部分是接收到此消息时间
	//第二部分、第三部分用于接收到回执后更新时间
	//第二部分是回执消息被对面收到时的时间（接收到会议消息为传阅时间）
	//第三部分是收到回执后的时间（接收到会议消息为被回阅的时间）
	String mDate = "";
	String mOpenDate = "";
	//null      无回执
	//F|时间日期（发送者）
	//T|阅读时间（接受者）
	//----------------------------
	int mFlag;						//消息标志
	/**
	 * Takes one of the MESSAGE_STATUS_* codes; nothing in this class checks the range.
	 */
	int mStatus;					//当前消息状态
	int mMsgType = MSGTYPE_MSG;		//消息类型
	//有下列值
	//0     为普通短消息（群组无回复）
	//1     为海短信）
	//2     为系统消息
	//3     为通知
	//4     为会议
	//5     为邮件
	//6     为WEB通知
	//7     为公告板
	//9	为群组视图
	//10	为定时任务
	//11	分发会
	//12 	URL文件消息
	//13	P2P文件消息
	//10086	为视频对话消息
	
	String mFromLoginName = ""; //消息发送者的登录名
	String mToLoginName = "";	//消息接收者的登录名
	boolean mSold = false;
	String mGUID = "";			//GUID(16进制显示的字符串)
	int mAttachmentCount = 0;		//附件数量
	//附件类型有下列值
	//0：是message 附件    1：是媒体附件
	String mContentType = "";

	//-------临时会话添加------------------------------
	String mTalkID = ""; //1.type==临时会话时，用于保存临时会话id 
	String mReceivers = ""; //2.type==临时会话时，用于保存临时会话成员以Address0;Name0|Address1;Name1...这种格式。
	
	String mMsgBody = "";

	/**
	 * Leaves every string field empty rather than null and the type at MSGTYPE_MSG. mFlag and
	 * mStatus start at 0, which are MESSAGE_FLAG_INCOMING and MESSAGE_STATUS_SENDING.
	 */
	public BTMessage() {
	
	}
	
	/**
	 * 根据传入的Message，拷贝内容到新的Message
	 * @param message 被拷贝的Message
	 * */
	public BTMessage(BTMessage message) {
		
		// Copies all 18 fields directly and bypasses the setters, so values are not normalised
		// again. The fields are strings and primitives, so the copy shares no mutable state with
		// the source.
		this.mFrom = message.mFrom;		//发送方路径
		this.mTo = message.mTo;		//接收方路径
		this.mContent = message.mContent;	//消息内容
		this.mSubject = message.mSubject;	//标题
		this.mDate = message.mDate;		//接收时间
		this.mOpenDate = message.mOpenDate;
		this.mFlag = message.mFlag;		//消息标志
		this.mStatus = message.mStatus;	//当前消息状态
		this.mFromLoginName = message.mFromLoginName;
		this.mToLoginName = message.mToLoginName;
		this.mSold = message.mSold;
		this.mGUID = message.mGUID;
		this.mMsgType = message.mMsgType;
		this.mAttachmentCount = message.mAttachmentCount;
		this.mContentType = message.mContentType;
		
		this.mReceivers = message.mReceivers;
		this.mTalkID = message.mTalkID;
		
		this.mMsgBody = message.mMsgBody;
	}
	
	/**
	 * 产生本机全球唯一的GUID
	 * @return new GUID String
	 * */
	public static String getNewMessageID() {
		
		// Wraps the canonical 36-character text of a random UUID in braces, giving 38 characters.
		// The hex digits are lower case until setGUID upper-cases them.
		UUID uuid = UUID.randomUUID();
		return String.format("{%s}", uuid.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/*获取附件数量
	 * */
	public int getAttachmentCount() {
		return mAttachmentCount;
	}
	/*获取消息内容
	 * */
	public String getContent() {
		return mContent;
	}
	/*获取消息内容类型
	 * */
	public String getContentType() {
		return mContentType;
	}
	/*获取消息接收时间
	 * */
	public String getDate() {
		return mDate;
	}
	
	/*获取消息标志
	 * */
	public int getFlag() {
		return mFlag;
	}
	
	/*获取消息发送者地址
	 * */
	public String getFrom() {
		return mFrom;
	}
	
	/*获取消息发送者用户名
	 * */
	public String getFromLoginName() {
		return mFromLoginName;
	}
	
	public String getGUID() {
		return mGUID;
	}
	
	public String getMsgBody() {
		
		return mMsgBody;
	}
	
	public String getOpenDate() {
		return mOpenDate;
	}
	
	/**
	 * 获取接收人员名字
	 * @note 这个方法将忽略接收方式，直接返回一个对多人收到的消息来说有参考意义的表达接收者的名字
	 * */
	public String getReceiverNames()
	{
		// For a temporary talk, an mReceivers value such as "a1;Tom|a2;Ann" is split on '|'. The
		// text after each entry's first ';' is trimmed and joined with commas, and the trailing
		// comma is cut, giving "Tom,Ann". Only a string that contains '|' is decoded, so a single
		// entry yields "". MSGTYPE_MSG and MSGTYPE_MSEND return mTo, MSGTYPE_GROUP_DIS returns
		// mSubject, and every other type returns "".
		String names = "";
		if(mMsgType == BTMessage.MSGTYPE_TEMP_TALK)
		{
			if(mReceivers.indexOf('|') != -1)
			{
				String[] imps = this.mReceivers.split("\\|");
				for(String implement : imps)
				{
					// An entry with no ';' gives index -1, so substring(0) keeps the whole entry
					// as the name.
					int index = implement.indexOf(';');
					//0                        1
					//Address              Name
					names += implement.substring(index+1).trim() + ",";
				}
				names = names.substring(0, names.length() - 1);
			}

		}
		else if(mMsgType == BTMessage.MSGTYPE_MSG 
				|| mMsgType == BTMessage.MSGTYPE_MSEND)
		{
			names = this.mTo;
		}
		else if(mMsgType == BTMessage.MSGTYPE_GROUP_DIS)
		{
			names = this.mSubject;
		}
		else
		{
			names = "";
		}
		
		return names;
	}
	/**
	 * 获取接收人员名字
	 * @param unlimited 为true或非临时会话时直接返回原始接收者字符串
	 * @note 此方法只用于编辑消息界面获取待编辑内容,非编辑消息界面请使用GetReceiverNames
	 * */
	public String getReceivers(boolean unlimited)
	{
		String names = "";

		// Only a temporary talk read with unlimited false is decoded; any other type, or unlimited
		// true, returns mReceivers unchanged.
		if(!unlimited && mMsgType == BTMessage.MSGTYPE_TEMP_TALK)
		{
			names = "";
			String[] imps = this.mReceivers.split("\\|");
			if(mReceivers.length() == 0)
			{
				names = "";
			}else if (mMsgType == MSGTYPE_TEMP_TALK || mMsgType == MSGTYPE_MSEND)//临时会话 或 海短信-显示为"user1;user2;user3"
			{
				for(String implement : imps)
				{
					// Keeps the part before the first ';', which is the address in the
					// Address;Name format, and joins the parts with ';', so "a1;Tom|a2;Ann"
					// becomes "a1;a2". An entry lacking ';' makes substring(0, -1) throw
					// StringIndexOutOfBoundsException.
					names += implement.substring(0, implement.indexOf(";")) + ";";//得到名字
				} 
				names = names.substring(0, names.length() - 1);//remove last ";"
			}
		}
		else
		{
			names = this.mReceivers;
		}
		
		return names;
	}
	
	/*获取消息状态
	 * */
	public int getStatus() {
		return mStatus;
	}
	
	/*获取消息标题
	 * */
	public String getSubject() {
		return mSubject;
	}
	
	/*获取临时会话ID
	 * */
	public String getTalkID() {
		return mTalkID;
	}
	
	/*获取消息接收方
	 * */
	public String getTo() {
		return mTo;
	}
	
	/*获取接收者用户名
	 * */
	public String getToLoginName() {
		return mToLoginName;
	}
	
	public int getType() {
		return mMsgType;
	}
	
	public boolean isSold() {
		return mSold;
	}
	
	/*设置附件数量
	 * */
	public void setAttachmentCount(int attachmentCount) {
		this.mAttachmentCount = attachmentCount;
	}
	
	/*设置接收内容
	 * */
	public void setContent(String content) {
		// A null argument leaves the old content. Otherwise CRLF line breaks become plain LF, so
		// "a\r\nb" is stored as "a\nb".
		if(content != null)
			mContent = content.replace("\r\n", "\n");
	}
	
	/*设置接收的内容类型
	 * @content_type 内容类型文字串
	 * */
	public void setContentType(String content_type) {
		this.mContentType = content_type;
	}
	
	/*设置接收时间
	 * 接收时间|读时间|修改时间，
	 * 第一部分是接收到此消息时间
	 * 第二部分、第三部分用于接收到回执后更新时间
	 * 第二部分是回执消息被对面收到时的时间（接收到会议消息为传阅时间）
	 * 第三部分是收到回执后的时间（接收到会议消息为被回阅的时间）
	
	 * @param date 接收到消息的时间（格式20121113153024） 
	 * */
	public void setDate(String date) {
		
		// A null date is ignored and the previous value kept. Any other string, including an empty
		// one, replaces it without a format check.
		if(date == null)
			return;
		
		this.mDate = date;
		
	}
	
	/*设置消息标志
	 * FLAG_INCOMING 新消息
	 * FLAG_OUTCOMING 发出消息
	 * */
	public void setFlag(int flag) {
		this.mFlag = flag;
	}
	
	/*设置发送方
	 * @from 消息发送方
	 * */
	public void setFrom(String from) {
		this.mFrom = from;
	}
	
	/*设置发送方用户名
	 * @from 发送方的用户名
	 * */
	public void setFromLoginName(String fromLoginName) {
		// A null name is ignored. Lower-casing does not depend on the locale.
		if(fromLoginName != null)
			mFromLoginName = fromLoginName.toLowerCase(Locale.ROOT);
	}
	
	/*设置GUID
	 * @guid GUID(BTMessage)
	 * */
	public void setGUID(String guid) {
		// Upper-cases with the default locale, so GUIDs set here in different letter cases end up
		// equal under equals and hashCode. A null guid throws NullPointerException.
		this.mGUID = guid.toUpperCase(Locale.getDefault());
	}
	
	public void setMsgBody(String msgBody) {
		
		this.mMsgBody = msgBody;
	}

	public void setOpenDate(String date) {
		
		// Same null rule as setDate.
		if(date == null)
			return;
		
		this.mOpenDate = date;
		
	}
	
	public void setReceivers(String receivers)
	{
		this.mReceivers = receivers;
	}

	public void setSold(boolean sold) {
		this.mSold = sold;
	}
	
	/*设置消息状态
	 * STATUS_SENDING  消息发送中
	 * STATUS_SEND_FAILED 消息发失败
	 * STATUS_SENT        消息已发送
	 * STATUS_RECEIVING   消息接收中
	 * STATUS_RECEIVED    消息已接收
	 * */
	public void setStatus(int status) {
		this.mStatus = status;
	}
	
	/*设置消息主题
	 * */
	public void setSubject(String subject) {
		this.mSubject = subject;
	}
	
	public void setTalkID(String talkID)
	{
		this.mTalkID = talkID;
	}
	
	/*设置消息的接收方
	 * @to 接收方
	 * */
	public void setTo(String to) {
		this.mTo = to;
	}
	
	/*设置消息接收方的用户名
	 * */
	public void setToLoginName(String toLoginName) {
		// Lower-cases with Locale.ROOT like setFromLoginName but has no null check, so null throws
		// NullPointerException.
		this.mToLoginName = toLoginName.toLowerCase(Locale.ROOT);
	}
	
	public void setType(int type) {
		this.mMsgType = type;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GUID:" + mGUID).append("  ");
		sb.append("From:" + mFromLoginName).append("  ");
		sb.append("To:" + mTo).append("  ");
		sb.append("Content:" + mContent).append("  ");
		sb.append("Flag:" + mFlag).append("  ");
		sb.append("Type" + mMsgType).append("  ");
		return sb.toString();
	}

	/**
	 * Writes the 18 fields in a fixed order, which createFromParcel must read back in exactly the
	 * same order. mSold travels as a byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFrom);
		dest.writeString(mTo);
		dest.writeString(mContent);
		dest.writeString(mSubject);
		dest.writeString(mDate);
		dest.writeString(mOpenDate);
		dest.writeInt(mFlag);
		dest.writeInt(mStatus);
		dest.writeInt(mMsgType);
		dest.writeString(mFromLoginName);
		dest.writeString(mToLoginName);
		dest.writeByte((byte)(mSold ? 1: 0));
		dest.writeString(mGUID);
		dest.writeInt(mAttachmentCount);
		dest.writeString(mContentType);
		dest.writeString(mTalkID);
		dest.writeString(mReceivers);
		dest.writeString(mMsgBody);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public BTMessage createFromParcel(Parcel source) {
			// Rebuilds the message by assigning fields directly and bypassing the setters, so
			// values come back exactly as written, without case or line-ending changes. A byte of
			// 0 means mSold is false; any other value means true.
			BTMessage msg = new BTMessage();
			msg.mFrom = source.readString();
			msg.mTo = source.readString();
			msg.mContent = source.readString();
			msg.mSubject = source.readString();
			msg.mDate = source.readString();
			msg.mOpenDate = source.readString();
			msg.mFlag = source.readInt();
			msg.mStatus = source.readInt();
			msg.mMsgType = source.readInt();
			msg.mFromLoginName = source.readString();
			msg.mToLoginName = source.readString();
			msg.mSold = source.readByte() == 0 ?  false : true;
			msg.mGUID = source.readString();
			msg.mAttachmentCount = source.readInt();
			msg.mContentType = source.readString();
			msg.mTalkID = source.readString();
			msg.mReceivers = source.readString();
			msg.mMsgBody = source.readString();
			return msg;
		}

		@Override
		public BTMessage[] newArray(int size) {
			return new BTMessage[size];
		}
	};
}
