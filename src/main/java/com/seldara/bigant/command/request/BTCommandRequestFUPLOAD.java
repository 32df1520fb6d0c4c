package com.seldara.bigant.command.request;

/**
 * 客户端发命令FUPLOAD，上传文件.
 * <p>
 */
public class BTCommandRequestFUPLOAD extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param fileID 文件的标识.
	 * @param channelID: 文件所属根标识.
	 * @param fileSize: 文件大小.
	 * @param path: 文件路径.
	 * 
	 */
	public BTCommandRequestFUPLOAD(String fileID, String channelID,
			long fileSize, String path) {
		// fileSize is passed as a long; channelID is the file's root ID.
		mCommand = createFUPLOAD(fileID, channelID, fileSize, path);
	}
}
