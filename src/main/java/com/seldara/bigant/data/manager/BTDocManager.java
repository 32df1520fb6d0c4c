/*
 * Caches document folders and documents in memory, keyed by object ID, under two root entries: a
 * system entry "0_0" and a personal entry "1_0". It fills the cache from a document server through
 * BTDocNetWorkManager. Each network operation first calls loginServer, then sends one request and
 * reads one response, and parses that response only if its command name matches the request.
 * listDoc, downloadDoc and requestFolderChild all hold the manager's own monitor, so their
 * exchanges on the shared connection do not interleave. Each ends with stopDocNetWork, which
 * closes the connection and clears the login flag, so the next operation logs in again.
 */
package com.seldara.bigant.data.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.seldara.bigant.R;
import com.seldara.bigant.command.request.BTCommandRequestDDNF;
import com.seldara.bigant.command.request.BTCommandRequestDGIA;
import com.seldara.bigant.command.request.BTCommandRequestDLRI;
import com.seldara.bigant.command.request.BTCommandRequestDLSD;
import com.seldara.bigant.command.request.BTCommandRequestDUSE;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.command.response.BTCommandResponseDGIA;
import com.seldara.bigant.command.response.BTCommandResponseDLRI;
import com.seldara.bigant.command.response.BTCommandResponseDLSD;
import com.seldara.bigant.command.response.BTCommandResponseDUSE;
import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.BTDocLoginInfo;
import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.database.BTDBHelper;
import com.seldara.bigant.network.BTDocNetWorkManager;
import com.seldara.bigant.service.BigAntAppManager;
import com.seldara.bigant.utilites.BTDownloadDoc;
import com.seldara.bigant.utilites.BTLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class BTDocManager {
	private BTFolderInfo mSYSDocEntry;
	private BTFolderInfo mPersonalDocEntry;
	private static BTDocManager mInstance;
	private Context mContext;
	private static final String TAG = "BTDocManager";
	BTLoginInfo mLoginInfo;
	private BTDocLoginInfo mDocLoginInfo;
	/**
	 * Documents keyed by getObjID(); addDocToMap and getDocByObjID use it, and getRootIDByID
	 * starts its lookup here.
	 */
	private HashMap mDocMap = null;
	/**
	 * Each flag is a distinct power of two from 16 to 8192, so several can be combined in one int
	 * mask.
	 */
	public final static int ATTACH_FLAG_OWNER_ADS_ID = 16;
	public final static int ATTACH_FLAG_OWNER_MSG = 32;
	public final static int ATTACH_FLAG_OWNER_TALK = 64;
	public final static int ATTACH_FLAG_OWNER_TALKMSG = 128;
	public final static int ATTACH_FLAG_OWNER_ADDIN = 256;
	public final static int ATTACH_FLAG_AUTOVIEW = 512;
	public final static int ATTACH_FLAG_HAVESOURCE = 1024;
	public final static int ATTACH_FLAG_SWARAJ = 2048;
	public final static int ATTACH_FLAG_APPOINT_DATAPATH = 4096;
	public final static int ATTACH_FLAG_NODB = 8192;
	/**
	 * getRootIDByID looks for folders with DC_CLASSID_ROOT, and downloadDoc sends DC_CLASSID_FILE
	 * in its DDNF request.
	 */
	public static final String DC_CLASSID_FILE = "100";
	public static final String DC_CLASSID_FOLDER = "101";
	public static final String DC_CLASSID_ROOT = "102";
	public static final String DC_CLASSID_VFOLDER = "105";
	public final static int DDNF_FLAG_DLDFILE = 0;
	public final static int DDNF_FLAG_LOCKFILE = 1;
	public final static int DDNF_FLAG_VIEWFILE = 2;
	/**
	 * getDocTree compares these with each root folder's type string: 1 is attached under the
	 * system entry and 3 under the personal entry.
	 */
	public final static int DOC_ROOTTYPE_GLOBAL = 1;
	public final static int DOC_ROOTTYPE_PROJECT = 2;
	public final static int DOC_ROOTTYPE_PERSON = 3;
	public final static int DOC_ROOTTYPE_SHARE = 4;
	/**
	 * Folders keyed by getObjID(false); it holds the two root entries from construction onward.
	 */
	private HashMap mFolderMap = null;
	BTDocNetWorkManager mDocNetMgr = null;
	/**
	 * Set only by a DUSE reply in loginServer; cleared by stopDocNetWork and reset.
	 */
	boolean isLogined = false;

	/**
	 * The maps must exist before CreateSYSEntry and CreatePslEntry run, because addFolderToMap
	 * skips its insert while mFolderMap is null.
	 */
	public BTDocManager(Context context) {
		mContext = context;
		mDocNetMgr = new BTDocNetWorkManager(mContext);
		mFolderMap = new HashMap(20);
		mDocMap = new HashMap(50);
		mSYSDocEntry = new BTFolderInfo();
		CreateSYSEntry();
		mPersonalDocEntry = new BTFolderInfo();
		CreatePslEntry();
		mLoginInfo = BigAntAppManager.getInstance().getControler()
				.getItemManager().getLoginInfo();
	}

	private void CreatePslEntry() {
		mPersonalDocEntry.setObjID("1_0");
		this.addFolderToMap(mPersonalDocEntry);
	}

	private void CreateSYSEntry() {
		mSYSDocEntry.setObjID("0_0");
		this.addFolderToMap(mSYSDocEntry);
	}

	/**
	 * Returns silently unless logged in. It sends one DLRI request built from the document login's
	 * user ID and roles. Every listed folder then goes through hasPermission, including folders of
	 * types other than 1 and 3, which are not attached to either entry.
	 */
	final void getDocTree() throws IOException {
		if (!isLogined)
			return;
		BTCommandRequestDLRI dlri = new BTCommandRequestDLRI(String.valueOf(0),
				mDocLoginInfo.getUserID(), mDocLoginInfo.getRoles());
		mDocNetMgr.sendRequest(dlri);
		BTCommandResponse res = mDocNetMgr.getResponse();
		if (res.getCommandName().equalsIgnoreCase("DLRI")) {
			BTCommandResponseDLRI dlriRes = new BTCommandResponseDLRI(res);
			for (BTFolderInfo folder : (List<BTFolderInfo>) dlriRes.mFolderList) {
				if (folder.getType().equalsIgnoreCase(
						String.valueOf(DOC_ROOTTYPE_GLOBAL))) {
					this.getSYSDocEntry().addChildFolder(
							folder,
							this,
							BigAntAppManager.getInstance().getControler()
									.getDB());
				} else if (folder.getType().equalsIgnoreCase(
						String.valueOf(DOC_ROOTTYPE_PERSON))) {
					// The personal root is shown under a localized name and given the fixed ace
					// "1023" instead of any value from the server.
					String name = BigAntAppManager.getInstance().getContext()
							.getString(R.string.psl_rootfolder_name);
					folder.setName(name);
					folder.setAce("1023");
					this.getPersonalDocEntry().addChildFolder(
							folder,
							this,
							BigAntAppManager.getInstance().getControler()
									.getDB());
				}
				this.hasPermission(folder);

			}
		}

	}

	/**
	 * Creates the instance on the first call; later calls ignore their context argument.
	 */
	public static BTDocManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BTDocManager(context);
		}
		return mInstance;
	}

	/**
	 * The style is parsed as a decimal int and tested for bit 4. For example, style "6" (binary
	 * 110) has that bit set, so DGIA is sent, while style "3" does not. An empty style is skipped,
	 * and a non-numeric style throws NumberFormatException, which ends the caller's loop.
	 */
	private void hasPermission(BTFolderInfo folder) throws IOException {
		// style bit that triggers an access query for the folder
		int ace = 4;
		String tmpAce = folder.getStyle();
		if (tmpAce.length() != 0) {
			int curAce = Integer.valueOf(tmpAce).intValue();
			if ((curAce & ace) != 0) {
				BTLogger.logi(
						"BTDocManager",
						"!!!!!!\u8120\u7bd3\u8127\u813c\u812b\u8128\u9a74\u8134\u8130\u811d!!!! + " + folder.getName());
				BTCommandRequestDGIA dgia = new BTCommandRequestDGIA(
						folder.getClassId(), folder.getObjID(true),
						mDocLoginInfo.getUserID(), mDocLoginInfo.getRoles());
				mDocNetMgr.sendRequest(dgia);
				BTCommandResponse res = mDocNetMgr.getResponse();
				if (res.getCommandName().equals("DGIA")) {
					BTCommandResponseDGIA dgiares = new BTCommandResponseDGIA(
							res);
					// The returned ace is stored on the folder and written to the database even
					// when it is empty.
					folder.setAce(dgiares.mAce);
					BigAntAppManager.getInstance().getControler().getDB()
							.updateFolder(folder);
					if (dgiares.mAce.length() != 0) {
						curAce = Integer.valueOf(dgiares.mAce).intValue();
						if ((curAce & 1) != 0) {
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing while logged in. An empty server name is filled from the configured server IP,
	 * and port 0 is replaced by a fixed default. If connect fails or the reply is not DUSE,
	 * isLogined stays false, and callers check that flag.
	 */
	final void loginServer() throws IOException {

		if (isLogined)
			return;
		ServerInfo serverInfo = mLoginInfo.getDocServerInfo();
		if (serverInfo.m_serverName.equals("")) {
			serverInfo.m_serverName = BigAntAppManager.getInstance()
					.getConfigs().mServerIP;
		}
		if (serverInfo.m_serverPort == 0) {
			serverInfo.m_serverPort = 6661;
		}
		if (mDocNetMgr.connect(serverInfo)) {
			String user = mLoginInfo.getAccount();
			String passwd = mLoginInfo.getPassWord();
			BTCommandRequestDUSE dusereq = new BTCommandRequestDUSE(user,
					passwd);
			mDocNetMgr.sendRequest(dusereq);
			BTCommandResponse res = mDocNetMgr.getResponse();
			if (res.getCommandName().equalsIgnoreCase("DUSE")) {
				BTCommandResponseDUSE duseres = new BTCommandResponseDUSE(res);
				// These credentials supply the user ID and roles for later DLRI and DGIA requests.
				mDocLoginInfo = duseres.mLoginInfo;
				isLogined = true;
			}
		}

	}

	public void addDocToMap(BTDocInfo doc, BTDBHelper db) {
		if (mDocMap != null && doc != null) {

			mDocMap.put(doc.getObjID(), doc);
		}
	}

	/**
	 * Keys use getObjID(false), while server requests use getObjID(true).
	 */
	public void addFolderToMap(BTFolderInfo folder) {
		if (mFolderMap != null && folder != null)
			mFolderMap.put(folder.getObjID(false), folder);

	}

	/**
	 * Runs on its own thread. The error callback fires only when login fails; exceptions are
	 * printed and the connection is closed.
	 */
	public void downloadDoc(final String docObjID) {
		// Synchronizing on the manager keeps this download from sharing the connection with
		// listDoc or requestFolderChild.
		new Thread() {
			public void run() {
				synchronized (BTDocManager.this) {
				try {
					loginServer();
					if (!isLogined) {
						BTDownloadDoc.getInstance().onDownloadError();
					} else {
						// The root ID is "" when the document is not cached or has no root
						// ancestor.
						BTCommandRequestDDNF ddnf = new BTCommandRequestDDNF(
								mLoginInfo.getUserID(), mLoginInfo
										.getUserName(),
								getRootIDByID(docObjID),
								BTDocManager.DC_CLASSID_FILE, docObjID,
								BTDocManager.DDNF_FLAG_DLDFILE);
						mDocNetMgr.sendRequest(ddnf);

						// The file data is read after the request, then the connection is closed.
						mDocNetMgr.receiveDocData();
						stopDocNetWork();
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopDocNetWork();
				}
				}
			}
		}.start();
	}

	/**
	 * A null ID returns null, and an unknown ID returns null from the map.
	 */
	public BTDocInfo getDocByObjID(String sObjID) {
		if (null == sObjID)
			return null;
		return (BTDocInfo) mDocMap.get(sObjID);
	}

	public BTFolderInfo getFolderByObjID(String sObjID) {
		if (null == mFolderMap)
			return null;
		return (BTFolderInfo) mFolderMap.get(sObjID);
	}

	public BTFolderInfo getPersonalDocEntry() {
		return mPersonalDocEntry;
	}

	/**
	 * Walks up the parents to the first folder whose class id equals DC_CLASSID_ROOT. Returns "" when
	 * the doc is unknown (the exception is caught) or no such folder is found.
	 */
	public String getRootIDByID(String ObjID) {
		String sRoot = "";
		try {
			BTDocInfo docInfo = (BTDocInfo) mDocMap.get(ObjID);
			BTFolderInfo parent = (BTFolderInfo) mFolderMap.get(docInfo
					.getParentID());
			while (parent != null) {
				if (BTDocManager.DC_CLASSID_ROOT.equals(parent.getClassId())) {
					sRoot = parent.getObjID(false);
					break;
				}
				// Each step looks up the parent in the folder cache, so the walk stops at the
				// first uncached parent. For example, a doc in F1 (class "101") under R (class
				// "102") returns R's getObjID(false).
				parent = this.getFolderByObjID(parent.getParentID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRoot;
	}

	public BTFolderInfo getSYSDocEntry() {
		return mSYSDocEntry;
	}

	/**
	 * Runs login, tree fetch and close on an AsyncTask thread under the manager's monitor. Its
	 * Integer result is always null.
	 */
	public void listDoc() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				synchronized (BTDocManager.this) {
				try {
					loginServer();
					getDocTree();
					stopDocNetWork();
				} catch (Exception e) {
					e.printStackTrace();
					stopDocNetWork();
				}
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Holds the same monitor as the background threads. The response is read only if sendRequest
	 * reports success. On a DLSD reply, the folder's documents are set, each child folder is
	 * attached and permission-checked, and the folder is saved. The finally block closes the
	 * connection even when hasPermission throws.
	 */
	public synchronized void requestFolderChild(BTFolderInfo folder) throws IOException {
		loginServer();
		if (!isLogined) {
			return;
		}
		BTCommandRequestDLSD dlsd = new BTCommandRequestDLSD(
				folder.getClassId(), folder.getObjID(true));
		try {
		boolean suss = mDocNetMgr.sendRequest(dlsd);
		if (suss) {
			BTCommandResponse res = mDocNetMgr.getResponse();
			if (res.getCommandName().equals("DLSD")) {
				BTCommandResponseDLSD dlsdres = new BTCommandResponseDLSD(res);
				folder.setDocFiles(
						dlsdres.mDocList,
						this,
						BigAntAppManager.getInstance().getControler()
								.getDB());
				for (BTFolderInfo ffolder : (List<BTFolderInfo>) dlsdres.mFolderList) {
					folder.addChildFolder(ffolder, this, BigAntAppManager
							.getInstance().getControler().getDB());
					this.hasPermission(ffolder);
				}
				BigAntAppManager.getInstance().getControler().getDB()
						.updateFolder(folder);
			}
		}
		} finally {
			stopDocNetWork();
		}

	}

	/**
	 * Maps are cleared before the roots are recreated, so "0_0" and "1_0" map to the new entries.
	 * Login info is re-read and the old connection is closed before a new network manager is
	 * built.
	 */
	public void reset() {
		mFolderMap.clear();
		mDocMap.clear();
		mSYSDocEntry = new BTFolderInfo();
		CreateSYSEntry();
		mPersonalDocEntry = new BTFolderInfo();
		CreatePslEntry();
		stopDocNetWork();
		mDocNetMgr = new BTDocNetWorkManager(mContext);
		mLoginInfo = BigAntAppManager.getInstance().getControler()
				.getItemManager().getLoginInfo();
		isLogined = false;
	}

	/**
	 * Keeps both caches and the login info and replaces only the connection.
	 */
	public void resetNetWork() {
		stopDocNetWork();
		mDocNetMgr = new BTDocNetWorkManager(mContext);
	}

	/**
	 * The new entry is not put into the folder map, so getFolderByObjID keeps returning the old
	 * entry for that ID.
	 */
	public void setPersonalDocEntry(BTFolderInfo mPersonalDocEntry) {
		this.mPersonalDocEntry = mPersonalDocEntry;
	}

	public void setSYSDocEntry(BTFolderInfo docEntry) {
		this.mSYSDocEntry = docEntry;
	}

	/**
	 * Clearing the flag forces the next operation to log in again.
	 */
	public void stopDocNetWork() {
		mDocNetMgr.close();
		isLogined = false;
	}
}
