/*
 * Declares per-file download callbacks for progress, success and failure, plus an isStop query.
 */
package com.seldara.bigant.interfaces;

public abstract interface BIFileDownloadListener
{
  public abstract boolean isStop();

  public abstract void onDownloading(String fileName, int progress);

  public abstract void onDownloadOk(String fileName);

  public abstract void onDownloadFailed(String fileName);
}
