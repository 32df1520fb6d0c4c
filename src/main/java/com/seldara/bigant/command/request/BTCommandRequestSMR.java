package com.seldara.bigant.command.request;

/**
 * 客户端发送命令SMR，批量标记消息为已读消息.
 * <p>
 */
public class BTCommandRequestSMR extends BTCommandRequest {
	/**
	 * 消息标识分数.
	 */
	public String mMessageID = "";
	/**
	 * 用户标识集合.
	 */
	public String mLoginName = "";
	/**
	 * 接受者标识集合，用逗号分隔.
	 */
	public String mSubject = "";

	/**
	 * 构造函数.
	 * @param messageIDS 消息标识分数.
	 * @param userID 用户标识.
	 * @param dataPath 接受者标识集合，用逗号分隔.
	 * 
	 */
	public BTCommandRequestSMR(String messageIDS, String userID, String dataPath) {
		mMessageID = messageIDS;
		mLoginName = userID;
		mSubject = dataPath;
		// userID is kept in mLoginName and dataPath in mSubject; the builder takes dataPath before
		// userID.
		mCommand = createSMR(messageIDS, dataPath, userID);
	}
}
