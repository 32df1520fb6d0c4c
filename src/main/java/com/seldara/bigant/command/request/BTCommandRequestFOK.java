package com.seldara.bigant.command.request;

/**
 * 客户端新建文件或者文件夹命令.
 * <p>
 */
public class BTCommandRequestFOK extends BTCommandRequest {

	/**
	 * 客户端新建文件或者文件夹命令.
	 * @param droptargetid:目标路径下的文件夹，如果为，那么就是粘贴到桌面.
	 * @param srcpath 新建文件的本地源文件路径.
	 * @param mode 发送消息的模式. FDATA 为服务器推送，FGET为客户端拉取.
	 * 
	 */
	public BTCommandRequestFOK(String droptargetid, String srcpath, int mode) {
		// mode selects push delivery (FDATA) or pull delivery (FGET) and is passed through
		// unchanged.
		mCommand = createFOK(droptargetid, srcpath, mode);
	}
}
