package com.seldara.bigant.command.request;

/**
 * 服务器发命令FDATA，将客户端指定的控制连接数据发送给客户端.
 * <p>
 */
public class BTCommandRequestFDATA extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param id
	 * @param offset
	 * @param size
	 * @param data
	 * 
	 */
	public BTCommandRequestFDATA(String id, int offset, int size, byte[] data) {
		// offset and size are passed as given alongside data; this constructor does not compare
		// them with data.length.
		mCommand = createFDATA(id, offset, size, data);
	}
}
