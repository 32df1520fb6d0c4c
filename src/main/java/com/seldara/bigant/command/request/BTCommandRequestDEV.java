package com.seldara.bigant.command.request;

/**
 * 服务器发命令DEV，删除共享存储空间下的应用目录.
 * <p>
 */
public class BTCommandRequestDEV extends BTCommandRequest {
	/**
	 * 当前应用的目录的标识.
	 */
	public String mGroupDisID = "";

	/**
	 * 删除文件夹命令方法.
	 * @param disID: 源路径下的文件夹标识.
	 * 
	 */
	public BTCommandRequestDEV(String disID) {
		mGroupDisID = disID;
		// The stored mGroupDisID is the only input to the command.
		mCommand = CreateDEV(mGroupDisID);
	}
}
