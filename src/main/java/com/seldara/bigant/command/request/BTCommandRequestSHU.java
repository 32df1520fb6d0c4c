package com.seldara.bigant.command.request;

/**
 * 客户端发命令SHU，创建分享集合.
 * <p>
 */
public class BTCommandRequestSHU extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param: srcID 分享源ID.
	 * @param: sharetype 分享类型.
	 * @param: dstIDs 分享集合
	 * 
	 */
	public BTCommandRequestSHU(String srcID, String sharetype, String dstIDs) {
		// dstIDs is one string holding the whole target set; sharetype is also a string.
		mCommand = CreateSHU(srcID, sharetype, dstIDs);
	}
}
