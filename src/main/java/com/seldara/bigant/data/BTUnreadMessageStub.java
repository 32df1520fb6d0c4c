/*
 * Pairs a message ID with the path to its index data; the constructor sets both.
 */
package com.seldara.bigant.data;

/**
 * 未读消息结构
 *
 */
public class BTUnreadMessageStub
{
	// 消息ID
	public String mMsgID = "";
	// 消息索引路径
	public String mMsgDataPath = "";
	
	public BTUnreadMessageStub(String msgID, String msgDataPath)
	{
		this.mMsgID = msgID;
		this.mMsgDataPath = msgDataPath;
	}
	
}
