package com.seldara.bigant.ui;

/**
 * 聊天中选择要发送的文件：文件管理器的选择模式，起始目录由 ROOT_PATH 给出
 */
public class BigAntFileBrowserActivity extends BigAntFileManager {
	public static final String ROOT_PATH = "Path";
}
