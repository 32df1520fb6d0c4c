/*
 * Requests a folder's children in the background, then broadcasts "onDocRefreshed" carrying the
 * folder. If the request throws, the exception is printed and no broadcast is sent. The task
 * always returns null.
 */
package com.seldara.bigant.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.data.manager.BTDocManager;

class FolderChildTask extends AsyncTask<Void, Void, Integer> {
	private final BTFolderInfo folder;
	final BigAntMainServiceBinder owner;

	FolderChildTask(BigAntMainServiceBinder folderRefresher, BTFolderInfo btfolderinfo) {
		owner = folderRefresher;
		folder = btfolderinfo;
	}

	protected Integer doInBackground(Void avoid[]) {
		try {
			BTDocManager.getInstance(owner.service).requestFolderChild(folder);
			Intent intent = new Intent("onDocRefreshed");
			intent.putExtra("Folder", folder);
			owner.service.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
