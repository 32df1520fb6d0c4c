/*
 * Downloads queued attachment files from a file server and writes them to local storage.
 * addDownloadAttach parses an attachment's file list into file GUIDs, queues them in mFileGUIDs
 * and fills the GUID-to-name and GUID-to-attachment maps. Up to two worker threads then run the
 * shared runnable. Each worker takes the next GUID under mLock, connects to the right server,
 * sends FGET, reads FINFO, creates or resumes the local file, sends FSTART, writes FDATA blocks
 * and ends with FOK. Progress, completion and errors go out as broadcast intents, and any failure
 * resets every queued attachment through setDownloadingToUndownload.
 */
package com.seldara.bigant.file;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.seldara.bigant.command.request.BTCommandRequestFGET;
import com.seldara.bigant.command.request.BTCommandRequestFOK;
import com.seldara.bigant.command.request.BTCommandRequestFSTART;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.command.response.BTCommandResponseFDATA;
import com.seldara.bigant.command.response.BTCommandResponseFINFO;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.network.BTFileNetWorkManager;
import com.seldara.bigant.service.BigAntAppManager;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTStaticPath;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 文件下载控制
 */
public class BTFileDownload {

	private final String TAG = "BTFILEDOWNLOAD";

	/**
	 * 附件ID与附件信息的对应HashMap
	 */
	HashMap mAttachManager;

	/**
	 * Maps a file GUID to the BTFileInfo from its FINDO reply; the entry is dropped after FOK,
	 * when the file is already complete, when the server reports it missing, or on reset.
	 */
	private HashMap mFileManager;

	/**
	 * Maps a file GUID to the relative file name parsed from the attachment's file info;
	 * createNewFile builds the local path from it.
	 */
	private HashMap mFileNameManager;

	/**
	 * 文件ID与附件ID的对应HashMap
	 */
	HashMap mAttachGUIDManager;

	/**
	 * 等待下载的文件ID集合
	 */
	LinkedBlockingQueue mFileGUIDs;

	/**
	 * Base folder for attachments that have no local path yet; the constructor creates it and
	 * addDownloadAttach passes it to createAttachPath.
	 */
	public final String ROOTFOLDER = BTStaticPath.ATTACH_FOLDER;

	Context context;

	/**
	 * Slot for the first worker; the worker sets it back to null when it exits on an empty queue,
	 * so addDownloadAttach can start a new thread here.
	 */
	Thread mDownloadThread1;

	/**
	 * Slot for the second worker, handled the same way as the first.
	 */
	Thread mDownloadThread2;

	/**
	 * Worker loop shared by both threads; each run makes its own BTFileNetWorkManager, so the two
	 * workers never share a connection.
	 */
	private Runnable mFileDownloadRunnable = new Runnable() {

		@Override
		public void run() {

			BTFileNetWorkManager mNetWorkM = new BTFileNetWorkManager();
			while (isStop == false) {

				// Waits at most 100 ms for the gate that addDownloadAttach opens; on timeout the
				// loop rechecks isStop instead of blocking for good.
				boolean block = mLockTransfer.block(100);

				if (block == false) {
					continue;
				}

				try {

					String mFileGUID = null;
					// mFileGUID stays null when no connection was made for the head of the queue.
					synchronized (mLock) {
						// 确保已连接到所需的文件服务器
						if (checkNetWork(mNetWorkM) == true) {
							// checkNetWork connected for the head seen with peek, and both calls
							// run under mLock, so the polled GUID is the file the connection was
							// made for.
							mFileGUID = ((String) mFileGUIDs.poll());
							BTLogger.logi(TAG, "开始下载文件 " + mFileGUID);
						}
					}
					// The transfer runs outside mLock, so the other worker can take and download
					// the next queued file at the same time.
					if (mFileGUID != null) {
						downloadFile(mNetWorkM, mFileGUID);
						synchronized (mLock) {
							// Completion is judged by the attachment as a whole, so for a
							// multi-file attachment only the call that finishes it sends
							// onDownLoadDone, sets status 3 and saves it.
							BTAttachmentInfo attachinfo = (BTAttachmentInfo) mAttachManager
									.get(mAttachGUIDManager.get(mFileGUID));
							if (attachinfo != null
									&& attachinfo.isDownloaded() == true) {
								// 如果此时全部附件都下载完成了
								Intent i = new Intent();
								i.setAction("onDownLoadDone");

								// Must be read before the maps are cleared below, because the
								// lookup goes through them.
								i.putExtra("AttachID",
										getAttachGuidByFileGuid(mFileGUID));
								context.sendBroadcast(i);

								((BTAttachmentInfo) mAttachManager
										.get(mAttachGUIDManager.get(mFileGUID)))
										.setStatus(3);

								BigAntAppManager
										.getInstance()
										.getControler()
										.getDB()
										.updateFileInfo(
												((BTAttachmentInfo) mAttachManager
														.get(mAttachGUIDManager
																.get(mFileGUID))));

								// The attachment ID is read before the file mapping is removed,
								// since it is the key for removing the attachment entry.
								String string = (String) mAttachGUIDManager
										.get(mFileGUID);
								mAttachGUIDManager.remove(mFileGUID);
								mAttachManager.remove(string);

							}
						}

					}
				} catch (Exception e) {
					// On any failure, every attachment in download state is reset, the queue is
					// cleared and this connection is closed, so the empty-queue check below ends
					// the worker.
					setDownloadingToUndownload(mNetWorkM);
					e.printStackTrace();
				}

				synchronized (mLock) {
					// A worker exits only when the queue is empty; closing the gate makes the
					// other worker's block() time out until addDownloadAttach opens it again.
					if (mFileGUIDs.isEmpty() == false) {
					} else {
						mNetWorkM.close();
						mLockTransfer.close();
						// Clearing this thread's own slot lets addDownloadAttach start a fresh
						// worker in it.
						if (Thread.currentThread() == mDownloadThread1) {
							mDownloadThread1 = null;
						} else if (Thread.currentThread() == mDownloadThread2) {
							mDownloadThread2 = null;
						}
						break;
					}
				}

				try {
					// Short pause before taking the next file.
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
			// Reached when stopReceiveFile ended the loop or after the empty-queue break.
			mNetWorkM.close();

		}

	};

	/**
	 * Guards queue polling, the thread slots and map updates on completion between the workers and
	 * addDownloadAttach.
	 */
	Object mLock = new Object();

	/**
	 * Gate for the workers: opened when work is added, closed when a worker finds the queue empty.
	 */
	ConditionVariable mLockTransfer = null;

	/**
	 * Set by stopReceiveFile; the worker loop and the block loop in downloadData check it, and
	 * resetData clears it again.
	 */
	boolean isStop = false;

	/**
	 * 进行文件下载管理的初始化工作
	 */
	public BTFileDownload() {

		context = BigAntAppManager.getInstance().getContext();
		mLockTransfer = new ConditionVariable();
		mAttachManager = new HashMap();
		mFileGUIDs = new LinkedBlockingQueue<String>();
		mFileManager = new HashMap();
		mFileNameManager = new HashMap();
		mAttachGUIDManager = new HashMap();
		// Makes sure the attachment root exists before any attachment path is created under it.
		File f = new File(ROOTFOLDER);
		if (f.exists() == false) {
			f.mkdirs();
		}
	}

	/**
	 * Picks the server for the file at the head of the queue: a host of "FileServer_Center" (any
	 * case) means the center file server, any other host the regular one. An open connection to
	 * the same server is reused; a different server's connection is closed first. Returns false
	 * when the queue is empty or the head has no known attachment, because peek gives null and the
	 * lookups then give null.
	 */
	final boolean checkNetWork(BTFileNetWorkManager netWorkM) {

		String fileGUID = (String) mFileGUIDs.peek();
		BTAttachmentInfo attachinfo = (BTAttachmentInfo) mAttachManager
				.get(mAttachGUIDManager.get(fileGUID));
		BTLoginInfo loginInfo = BigAntAppManager.getInstance()
				.getControler().getItemManager().getLoginInfo();

		boolean connectFileServer = false;
		if (attachinfo != null) {
			ServerInfo server;
			if (attachinfo.getFSHost().equalsIgnoreCase("FileServer_Center")) {
				server = loginInfo.getCenterFileServer();

			} else {
				server = loginInfo.getFileServerInfo();
			}
			// Same server but disconnected falls through and reconnects without a close.
			if (server.equals(netWorkM.getServerInfo())) {
				// 判断所需连接的服务器是否一致
				if (netWorkM.isConnected()) {
					// 是否已经连接上
					return true;
				}
			} else {
				/*
				 * 如果不一致将现有的连接关闭后，重新创建连接
				 */
				netWorkM.close();
			}
			connectFileServer = connectFileServer(netWorkM, server);
		}
		return connectFileServer;
	}

	/**
	 * 连接文件服务器
	 * 
	 * @param netWorkM
	 * @param fileServerInfo
	 * @return
	 */
	private boolean connectFileServer(BTFileNetWorkManager netWorkM,
			ServerInfo fileServerInfo) {

		// Writes the defaults into the given ServerInfo object itself: an empty name becomes the
		// configured main server IP and port 0 becomes 6663.
		if (TextUtils.isEmpty(fileServerInfo.m_serverName)) {
			// 未指定文件服务器地址时使用主服务器地址
			fileServerInfo.m_serverName = BigAntAppManager.getInstance()
					.getConfigs().mServerIP;
		}
		if (fileServerInfo.m_serverPort == 0) {
			// 未指定端口时使用默认端口
			fileServerInfo.m_serverPort = 6663;
		}
		return netWorkM.connect(fileServerInfo);
	}

	/**
	 * create the download file
	 * 
	 * @param fileguid
	 *            file's guid
	 * @throws IOException
	 */
	private

	synchronized File createNewFile(String fileguid) throws IOException {
		// Builds the local file from the stored relative name, with backslashes turned into
		// slashes and any ".." part rejected. A name with folders is joined to the attachment
		// path, its folders are made and the path is stored in the BTFileInfo. A plain name uses
		// autoRename of the attachment path for type 1, or is joined to the path otherwise.
		BTLogger.logi(TAG, "createNewFile  fileguid = " + fileguid);
		BTFileInfo fileInfo = (BTFileInfo) mFileManager.get(fileguid);
		BTAttachmentInfo attachinfo = (BTAttachmentInfo) mAttachManager
				.get(mAttachGUIDManager.get(fileguid));
		String fileNameAndPath = (String) mFileNameManager.get(fileguid);
		fileNameAndPath = checkRelativeName(fileNameAndPath.replace("\\", "/"));
		String localPath = attachinfo.getPath();
		String pathAndFile;
		if (fileNameAndPath.contains("/")) {

			// Joined without a separator, so the attachment path needs its trailing slash: "/a/" +
			// "d/x.txt" gives "/a/d/x.txt" and makes folder "/a/d".
			pathAndFile = localPath + fileNameAndPath;
			fileInfo.setFilePath(pathAndFile);

			String path = pathAndFile.substring(0,
					pathAndFile.lastIndexOf("/"));
			File file = new File(path);
			if (file.exists() == false) {
				file.mkdirs();
			}

		} else {
			if (attachinfo.getType() == 1) {
				pathAndFile = BTFileUtil.autoRename(localPath);

			} else {
				pathAndFile = localPath + fileNameAndPath;
			}
		}

		File file = new File(pathAndFile);

		// File.createNewFile leaves an existing file untouched and returns false in that case.
		file.createNewFile();
		return file;
	}

	/**
	 * 检查相对文件名中不含上级目录引用
	 */
	private static String checkRelativeName(String name) throws IOException {
		// Splits on both slash kinds and throws on any ".." segment: "a/../b" fails and "a..b"
		// passes; null is returned unchanged.
		if (name != null) {
			for (String part : name.split("[/\\\\]")) {
				if (part.equals("..")) {
					throw new IOException("Invalid file name: " + name);
				}
			}
		}
		return name;
	}

	/**
	 * Reads responses until the byte count, starting at the resumed offset, reaches the size in
	 * the BTFileInfo, or until a stop. Only FDATA responses are written; any other command is read
	 * and skipped. FOK is sent only when the loop ended without a stop. Example: size 1000, offset
	 * 400, two blocks of 300 give 700 and then 1000, so the loop ends.
	 */
	private void downloadData(
			BTFileNetWorkManager mFileNetWorkManager, String mFileGUID,
			BTFileInfo mBTFileInfo, long mDownLoadedSize) {
		int i;

		try {
			while ((mDownLoadedSize < ((BTFileInfo) mFileManager.get(mFileGUID))
					.getFileSize()) && isStop == false)
			{

				BTCommandResponse btcommandresponse = mFileNetWorkManager
						.getResponse();
				if (btcommandresponse.getCommandName().equalsIgnoreCase("fdata")) {
					BTCommandResponseFDATA btcommandresponsefdata = new BTCommandResponseFDATA(
							btcommandresponse);
					i = onDownLoadBlock(btcommandresponsefdata.mFileBlock);
					mDownLoadedSize += i;
					Intent i1 = new Intent();
					i1.setAction("onDownLoadBlock");

					// Reports the attachment's total written bytes, not this file's.
					i1.putExtra("downloadedsize", getDownLoadedSize(mFileGUID));
					i1.putExtra("AttachID", getAttachGuidByFileGuid(mFileGUID));
					context.sendBroadcast(i1);

				}
			}

			if (isStop == false) {
				downloadFileOK(mFileGUID, mFileNetWorkManager);
			}
		} catch (Exception _ex) {

			_ex.printStackTrace();
			// A read or write error resets all queued work and closes the connection.
			setDownloadingToUndownload(mFileNetWorkManager);
		}
	}

	/**
	 * Type 2 text has a first line that is skipped, then one "name;GUID" per line; other types
	 * hold a single "name;GUID". The last ";" splits, so "b;c.txt;G2" maps G2 to "b;c.txt". Each
	 * GUID is queued and mapped to its name and attachment ID; a repeated GUID overwrites its map
	 * entries and is queued again.
	 */
	private void parseFileInfo(BTAttachmentInfo attachinfo) {
		BTLogger.logi(TAG,
				"parseFileInfo  attachinfo Type = " + attachinfo.getType());
		String mFileInfos = attachinfo.getFileInfos();
		if (attachinfo.getType() == 2) {
			/*
			 * 多文件格式
			 */
			BTLogger.logi(TAG, "parseFileInfo  fileInfos = " + mFileInfos);
			String[] fileArray = mFileInfos.split("\n");
			for (int i = 1; i < fileArray.length; i++) {
				String[] file = new String[2];
				String string = fileArray[i];
				int indexOf = string.lastIndexOf(";");
				file[0] = string.substring(0, indexOf);
				file[1] = string.substring(indexOf + 1);
				mFileNameManager.put(file[1], file[0]);
				mAttachGUIDManager.put(file[1], attachinfo.getID());
				mFileGUIDs.add(file[1]);
			}
		} else {

			/*
			 * 单文件格式
			 */
			String[] file = new String[2];
			int indexOf = attachinfo.getFileInfos().lastIndexOf(";");
			file[0] = attachinfo.getFileInfos().substring(0, indexOf);
			file[1] = attachinfo.getFileInfos().substring(indexOf + 1);
			BTLogger.logi(TAG, "parseFileInfo  file string = " + file);
			mFileNameManager.put(file[1], file[0]);
			mAttachGUIDManager.put(file[1], attachinfo.getID());
			mFileGUIDs.add(file[1]);
		}
	}

	/**
	 * Ignores an attachment ID that is already tracked. An attachment with a local path is marked
	 * as existing so its files resume; otherwise a path is made under ROOTFOLDER. It is saved to
	 * the database before it is queued.
	 */
	public void addDownloadAttach(BTAttachmentInfo attachinfo) {
		BTLogger.logi(TAG, "addDownloadAttach  attachinfo id = " + attachinfo.getID());
		if (mAttachManager.containsKey(attachinfo.getID())) {

		} else {
			if (attachinfo.getPath() != null
					&& attachinfo.getPath().length() != 0) {
				attachinfo.setExist(true);
			} else {
				attachinfo.createAttachPath(ROOTFOLDER);
			}
			BigAntAppManager.getInstance().getControler().getDB()
					.updateFileInfo(attachinfo);

			synchronized (mLock) {
				mAttachManager.put(attachinfo.getID(), attachinfo);
				parseFileInfo(attachinfo);

				// Opening the gate before a thread starts means the new worker does not wait out a
				// timeout first. Thread 1 is started if its slot is empty or dead, else thread 2;
				// if both are alive, the running workers take the new entries.
				mLockTransfer.open();
				if (mDownloadThread1 == null || !mDownloadThread1.isAlive()) {
					// 当未初始化开启接收1或1不在运行时，开启1
					startThread1();
				} else if (mDownloadThread2 == null || !mDownloadThread2.isAlive()) {
					// 如果1在运行，判断2是否在运行，不在运行时开启2
					startThread2();
				}
			}

		}

	}

	/**
	 * Sends FGET and handles only a FINFO reply; any other reply leaves the GUID dropped from the
	 * queue and nothing else changed. If FGET cannot be sent, all state is reset.
	 */
	public void downloadFile(
			BTFileNetWorkManager mFileNetWorkManager,
			String mFileGUID) throws IOException {

		if (mFileNetWorkManager
				.sendRequest(new BTCommandRequestFGET(mFileGUID))) {

			BTCommandResponse btcommandresponse = mFileNetWorkManager
					.getResponse();
			if (btcommandresponse.getCommandName().equalsIgnoreCase("finfo")) {
				BTCommandResponseFINFO btcommandresponsefinfo = new BTCommandResponseFINFO(
						btcommandresponse);
				BTFileInfo info = btcommandresponsefinfo.mFileInfo;

				mFileManager.put(mFileGUID, info);
				if (info.getFileStatus() == BTFileInfo.FILE_EXIST) {
					long l = 0;
					BTAttachmentInfo attachinfo = ((BTAttachmentInfo) mAttachManager
							.get(mAttachGUIDManager.get(mFileGUID)));
					File file = null;
					if (attachinfo.isExist()) {
						// 不是第一次下载，目标文件夹文件已存在
						String localPathAndName = null;
						// For type 2 the local name comes from the FINFO file name under the
						// attachment folder; for other types the attachment path is the file
						// itself.
						if (attachinfo.getType() == 2) {
							String filePath = attachinfo.getPath();
							if (filePath.endsWith("/") == false) {
								filePath = filePath + "/";
							}
							localPathAndName = filePath
									+ checkRelativeName(info.getFileName());
						} else {
							localPathAndName = attachinfo.getPath();
						}

						file = new File(localPathAndName);
						/**
						 * 当下载文件时不存在文件，正常不会出现
						 */
						if (file.exists()) {
							// The local length is the resume offset and is added to both the file
							// and attachment counters, so progress includes bytes already on disk.
							l = file.length();
						} else {
							file = createNewFile(mFileGUID);
						}
						((BTFileInfo) mFileManager.get(mFileGUID))
								.setWrittenSize(l);
						attachinfo.setWrittenSize(attachinfo.getWrittenSize()
								+ l);
					} else {
						file = createNewFile(mFileGUID);
					}

					// A fresh file has offset 0, so this skips only files of size 0 or files
					// already fully on disk; FSTART is not sent for them.
					if (l == info.getFileSize()) {
						mFileManager.remove(mFileGUID);
						mFileNameManager.remove(mFileGUID);

					} else {
						// FSTART carries the offset, so the server sends data from that byte on.
						if (mFileNetWorkManager
								.sendRequest(new BTCommandRequestFSTART(
										mFileGUID, mFileGUID, l)))
						{
							// The append stream is opened before any block arrives, and it is
							// closed afterwards in every case, because downloadData catches its
							// own exceptions.
							info.newOutPut(file);
							downloadData(mFileNetWorkManager,
									info.getFileGuid(), info, l);
							info.closeOutPut();

							Intent in = new Intent("onUserStatusChanged");
							context.sendBroadcast(in);
						}

					}
				} else if (info.getFileStatus() == BTFileInfo.FILE_NOT_EXIST) {

					((BTAttachmentInfo) mAttachManager
							.get(getAttachGuidByFileGuid(mFileGUID)))
							.setStatus(0);

					// The attachment goes back to status 0 and is saved before the error
					// broadcast.
					BigAntAppManager
							.getInstance()
							.getControler()
							.getDB()
							.updateFileInfo(
									((BTAttachmentInfo) mAttachManager
											.get(getAttachGuidByFileGuid(mFileGUID))));

					Intent i = new Intent();
					i.setAction("onDownLoadError");
					i.putExtra("AttachGuid", getAttachGuidByFileGuid(mFileGUID));
					i.putExtra("isDocErr", false);
					context.sendBroadcast(i);
					mFileManager.remove(mFileGUID);
					mFileNameManager.remove(mFileGUID);
					// This lookup still needs the file-to-attachment mapping, so it must run
					// before the next line removes it.
					mAttachManager.remove(mAttachGUIDManager.get(mFileGUID));
					mAttachGUIDManager.remove(mFileGUID);

				}
			}
		} else {
			// A failed FGET send resets every queued attachment and closes the connection.
			setDownloadingToUndownload(mFileNetWorkManager);
		}
	}

	/**
	 * tell the server that the file has been received
	 * 
	 * @param fileguid
	 * @param mFileNetWorkManager
	 */
	public void downloadFileOK(String fileguid,
			BTFileNetWorkManager mFileNetWorkManager) {
		// A failed FOK is only logged; the local entries are dropped either way.
		try {
			mFileNetWorkManager.sendRequest(new BTCommandRequestFOK(fileguid,
					fileguid, 0));
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
		mFileManager.remove(fileguid);
		mFileNameManager.remove(fileguid);
	}

	/**
	 * get the attach id by file guid
	 * 
	 * @param fileguid
	 *            file's guid
	 * @return the attach id
	 */
	public String getAttachGuidByFileGuid(String fileguid) {
		// Goes through both maps, so it must be called before the file's entries are removed; a
		// missing mapping ends in a NullPointerException.
		return ((BTAttachmentInfo) mAttachManager.get(mAttachGUIDManager
				.get(fileguid))).getID();
	}

	/**
	 * return the size that downloaded
	 * 
	 * @param fileguid
	 * @return the size that downloaded;
	 */
	public long getDownLoadedSize(String fileguid) {
		// Returns the attachment's total written bytes across all its files, not this file's.
		return ((BTAttachmentInfo) mAttachManager.get(mAttachGUIDManager
				.get(fileguid))).getWrittenSize();
	}

	/**
	 * write the received block to the file
	 * 
	 * @param block
	 * @return the size that written
	 */
	synchronized public int onDownLoadBlock(BTFileBlock block) throws IOException {
		// Writes the block to the file's open stream, then adds its length to both the file and
		// the attachment counters and returns it so downloadData can move its offset. A write
		// IOException is thrown before any counter changes.
		BTLogger.logi(TAG, "onDownLoadBlock  fileguid = " + block.mFileGUID);
		BTFileInfo fileInfo = (BTFileInfo) mFileManager.get(block.mFileGUID);
		fileInfo.setFileStatus(BTFileInfo.FILE_IS_DOWNLOADING);
		BTAttachmentInfo attachinfo = ((BTAttachmentInfo) mAttachManager
				.get(mAttachGUIDManager.get(block.mFileGUID)));

		fileInfo.writeOutPut(block.mBlockData);
		attachinfo.setWrittenSize(attachinfo.getWrittenSize()
				+ block.mBlockData.length);
		fileInfo.setWrittenSize(fileInfo.getWrittenSize()
				+ block.mBlockData.length);

		return block.mBlockData.length;
	}

	/**
	 * when the downloadfiletask exec over reset something
	 */
	public void resetData() {
		// Empties the queue and every map, and clears isStop so later workers can run.
		mFileGUIDs.clear();
		mFileManager.clear();
		mFileNameManager.clear();
		mAttachGUIDManager.clear();
		mAttachManager.clear();
		isStop = false;
	}

	/*
	 * 设置状态为下载中的附件为未下载状态，当数据传送结束时操作
	 */
	public void setDownloadingToUndownload(BTFileNetWorkManager mNetWorkM) {
		// Every attachment in download state, status 1, goes back to status 0 and is saved,
		// including ones the other worker is handling. Then all queued work is cleared and the
		// given connection, if any, is closed.
		Set keySet = mAttachManager.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {

			String key = (String) iterator.next();
			int i = ((BTAttachmentInfo) mAttachManager.get(key)).getStatus();
			if (i == 1) {
				// 当附件处于下载状态时

				((BTAttachmentInfo) mAttachManager.get(key))
						.setStatus(0);

				BigAntAppManager
						.getInstance()
						.getControler()
						.getDB()
						.updateFileInfo(((BTAttachmentInfo) mAttachManager
								.get(key)));
			}
		}
		resetData();
		if (mNetWorkM != null) {
			mNetWorkM.close();
		}

	}

	/**
	 * Each start makes a new Thread on the shared runnable.
	 */
	public void startThread1() {
		mDownloadThread1 = new Thread(mFileDownloadRunnable);
		mDownloadThread1.setName("DownloadThread1");
		mDownloadThread1.start();
	}

	public void startThread2() {
		mDownloadThread2 = new Thread(mFileDownloadRunnable);
		mDownloadThread2.setName("DownloadThread2");
		mDownloadThread2.start();
	}

	/**
	 * Only sets the flag; the worker loop and downloadData stop at their next check.
	 */
	public void stopReceiveFile() {

		isStop = true;

	}

}
