package com.seldara.bigant.command.request;

/**
 * 客户端发命令DDNF，修改文件的存放目录.
 * <p>
 */
public class BTCommandRequestDDNF extends BTCommandRequest {
	/**
	 * 目录所属的根ID.
	 */
	private String mRootID = "";
	/**
	 * 目录所属的对象类型.
	 */
	private String mClassID = "";
	/**
	 * 目录所属的对象标识.
	 */
	private String mObjID = "";
	/**
	 * 用户标识.
	 */
	private String mUserID = "";
	/**
	 * 目录新的名称.
	 */
	private String mUserName = "";
	/**
	 * 目录标识.
	 */
	private int mFlags = 0;

	/**
	 * 命令的构造函数.
	 * @param userID: 用户标识
	 * @param userName: 用户名.
	 * @param rootID: 根目录的标识.
	 * @param classID: 一组ID
	 * @param objID: 操作对象的标识.
	 * @param flags: 目录标识.
	 * 
	 */
	// 第一个userID 第二个用户名称 第三个：rootID还是userID 第四个：classID.加用户和群组.已群组为准
	public BTCommandRequestDDNF(String userID, String userName, String rootID,
			String classID, String objID, int flags) {
		// These fields are kept for later reading; the builder takes them in a different order
		// than this constructor.
		mRootID = rootID;
		mClassID = classID;
		mObjID = objID;
		mUserID = userID;
		mUserName = userName;
		// 总是加上 0x10 标志位
		mFlags = flags | 0x10;

		// mFlags always carries 0x10 here: flags 0x01 is sent as 0x11, and 0x10 stays 0x10.
		mCommand = createDDNF(mRootID, mClassID, mObjID, mUserID, mUserName,
				mFlags);
	}
}
