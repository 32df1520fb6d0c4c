package com.seldara.bigant.command.request;

/**
 * 客户端发命令RIM，编辑个人信息.
 * <p>
 */
public class BTCommandRequestRIM extends BTCommandRequest {

	/**
	 * 构造函数.
	 * @param rimType:修改的类型.
	 * @param userID:用户的标识.
	 * @param imFlag:信息标志.
	 * @param value:新的值.
	 * 
	 */
	public BTCommandRequestRIM(int rimType, String userID, int imFlag,
			String value) {
		// rimType and imFlag together decide which personal information value replaces.
		mCommand = CreateRIM(rimType, userID, imFlag, value);
	}

}
