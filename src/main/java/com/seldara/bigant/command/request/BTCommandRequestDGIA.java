package com.seldara.bigant.command.request;

/**
 * 客户端发命令DGIA，将某个用户赋予某个角色.
 * <p>
 */
public class BTCommandRequestDGIA extends BTCommandRequest {
	/**
	 * 命令的构造函数.
	 * @param groupID 群组的标识.
	 * @param userID 用户标识.
	 * @param objID 操作对象的标识.
	 * @param roleID 用户分配的角色标识.
	 * 
	 */
	public BTCommandRequestDGIA(String groupID, String userID, String objID,
			String roleID) {
		// The argument order matches the builder: group, user, object, role.
		mCommand = createDGIA(groupID, userID, objID, roleID);
	}
}
