/*
 * While a document download is flagged as started, broadcasts its percent and document object ID
 * every 200 ms, so receivers get roughly five updates a second. The loop ends once the flag is
 * cleared elsewhere.
 */
package com.seldara.bigant.service;

import android.content.Intent;

import com.seldara.bigant.utilites.BTDownloadDoc;

class DownloadProgressThread extends Thread {
	private final BTDownloadDoc dl;
	final BigAntMainServiceHandler handler;

	DownloadProgressThread(BigAntMainServiceHandler handler,
			BTDownloadDoc btDownloadDoc) {
		this.handler = handler;
		dl = btDownloadDoc;
	}

	public void run() {
		while (dl.isStartDownload) {
			Intent intent = new Intent();
			intent.setAction("ondownloading");
			intent.putExtra("percent", dl.getDownloadPercent());
			intent.putExtra("DocObjID", dl.getDocObjID());
			handler.service.sendBroadcast(intent);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Thread.run with no Runnable does nothing here.
		super.run();
	}
}
