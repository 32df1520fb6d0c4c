/*
 * Downloads group files in the background on up to two worker threads that share one Runnable and
 * a queue of file IDs. addDownloadFile stores the file under its ID, queues the ID, opens the gate
 * and starts a worker. Each worker polls an ID and runs a BTNewFileDownload on its own connection,
 * passing this manager as the listener. The listener callbacks turn results and progress into
 * broadcasts, and isStop lets stopAll halt both the worker loops and a download between blocks. A
 * worker closes its connection and exits once the queue is empty.
 */
package com.seldara.bigant.file;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

import com.seldara.bigant.data.BTGroupDisFile;
import com.seldara.bigant.interfaces.BIFileDownloadListener;
import com.seldara.bigant.network.BTFileNetWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 群组文件传输管理类
 */
public class BTGroupDisFileTransManager implements BIFileDownloadListener
{
  /**
   * Set by stopAll and cleared by startAll; read at the top of each worker loop and, through
   * isStop(), between downloaded blocks.
   */
  boolean                  isStop          = false;
  /**
   * Opened by addDownloadFile and closed by the worker that finds the queue empty; a new
   * ConditionVariable starts closed.
   */
  ConditionVariable        mLockTransfer   = null;
  Context                  mContext;
  /**
   * Guards the queue polls, the map lookups and the gate changes.
   */
  Object                   mLock           = new Object();
  /**
   * File IDs waiting for a worker, in arrival order.
   */
  LinkedBlockingQueue      mDownFileList;
  /**
   * Created lazily by getInstance with the first Context passed; later Contexts are not used.
   */
  public static BTGroupDisFileTransManager mInstance;
  /**
   * File by ID. Entries are only ever added, so a repeated ID is fetched again with the latest
   * file object.
   */
  Map                      mDownFileMap;
  private Thread           mDownloadThread1;
  private Thread           mDownloadThread2;
  
  private Runnable         mDownloadRunner = new Runnable()
                                           {
                                             
                                             @Override
                                             public void run()
                                             {
                                               // The worker's own connection, reused by each
                                               // BTNewFileDownload it runs and closed on every exit
                                               // path.
                                               BTFileNetWorkManager itemNetWorkManager = new BTFileNetWorkManager();
                                               
                                               for (;;)
                                               {
                                                 if (isStop)
                                                 {
                                                   itemNetWorkManager.close();
                                                   return;
                                                 }
                                                 
                                                 // ConditionVariable.block会阻塞线程,与notify类似，但无需用synchronized关键字，等待100毫秒
                                                 // 如果等到则返回true
                                                 boolean isLocked = mLockTransfer.block(100);
                                                 if (!isLocked)
                                                   continue;
                                                 
                                                 // 传输文件
                                                 
                                                 BTGroupDisFile itemDisFile = null;
                                                 // An empty queue gives a null ID, and
                                                 // HashMap.get(null) gives a null file. The gate is
                                                 // then closed under the same lock addDownloadFile
                                                 // holds while opening it.
                                                 synchronized (mLock)
                                                 {
                                                   itemDisFile = (BTGroupDisFile) mDownFileMap.get(mDownFileList.poll());
                                                   if (itemDisFile == null)
                                                     mLockTransfer.close();
                                                 }
                                                 if (itemDisFile == null)
                                                 {
                                                   itemNetWorkManager.close();
                                                   return;
                                                 }
                                                 BTNewFileDownload fileDownload = new BTNewFileDownload(
                                                                                                        itemNetWorkManager,
                                                                                                        itemDisFile.getFilePath(),
                                                                                                        itemDisFile.getFileID());
                                                 
                                                 try
                                                 {
                                                   // false means no connection to the file server, so
                                                   // both the connect-failed and the file-failed
                                                   // broadcasts go out. Other failures are reported by
                                                   // the download itself, which still returns true.
                                                   if (!fileDownload.startDownload(BTGroupDisFileTransManager.this))
                                                   {// 传输失败，发送广播
                                                     Intent intent = new Intent("bigant_connect_fileserver_failed");
                                                     mContext.sendBroadcast(intent);
                                                     onDownloadFailed(itemDisFile.getFileID());
                                                   }
                                                 }
                                                 catch (Exception e)
                                                 {
                                                   // Any exception during a download is reported as a
                                                   // failed file, and the worker moves on to the next
                                                   // ID.
                                                   onDownloadFailed(itemDisFile.getFileID());
                                                   e.printStackTrace();
                                                 }
                                                 
                                                 synchronized (mLock)
                                                 {
                                                   // Holding mLock means addDownloadFile cannot queue a
                                                   // file between this check and the closing of the
                                                   // gate.
                                                   if (mDownFileList.isEmpty())
                                                   {
                                                     itemNetWorkManager.close();
                                                     mLockTransfer.close();
                                                     return;
                                                   }
                                                 }
                                                 
                                                 try
                                                 {
                                                   // Pauses 50 ms between files.
                                                   Thread.sleep(50);
                                                 }
                                                 catch (InterruptedException e)
                                                 {
                                                   e.printStackTrace();
                                                 }
                                               } // for循环结束
                                             }// run方法结束
                                           };
                                           
  public BTGroupDisFileTransManager(Context context)
  {
    mContext = context;
    mDownFileList = new LinkedBlockingQueue();
    mDownFileMap = new HashMap();
    mLockTransfer = new ConditionVariable();
  }
  
  public static BTGroupDisFileTransManager getInstance(Context context)
  {
    if (mInstance == null)
    {
      mInstance = new BTGroupDisFileTransManager(context);
    }
    return mInstance;
  }
  
  /**
   * Starts at most one worker per call: thread 1 if it is missing or dead, else thread 2 under the
   * same test. With both threads alive nothing starts, and the file waits for a running worker.
   */
  private void startThread()
  {
    if (mDownloadThread1 == null || !mDownloadThread1.isAlive())
    {
      startThread1();
    }
    else
    {
      if (mDownloadThread2 == null || !mDownloadThread2.isAlive())
      {
        startThread2();
      }
    }
  }
  
  private void startThread1()
  {
    mDownloadThread1 = new Thread(mDownloadRunner);
    mDownloadThread1.setName("groupdisFile_download1");
    mDownloadThread1.start();
  }
  
  private void startThread2()
  {
    mDownloadThread2 = new Thread(mDownloadRunner);
    mDownloadThread2.setName("groupdisFile_download2");
    mDownloadThread2.start();
  }
  
  /**
   * 添加要下载的文件
   * 
   * @param disFile
   */
  public void addDownloadFile(BTGroupDisFile disFile)
  {
    // The map entry is written before the queue entry, so a worker that polls the ID finds its
    // file.
    synchronized (mLock)
    {
      mDownFileMap.put(disFile.getFileID(), disFile);
      mDownFileList.add(disFile.getFileID());
      mLockTransfer.open();
    }
    // startAll also clears isStop, so adding a file resumes work after stopAll.
    startAll();
  }
  
  @Override
  public boolean isStop()
  {
    // Polled by BTNewFileDownload after each block it writes.
    return isStop;
  }
  
  @Override
  public void onDownloadFailed(String fileGUID)
  {
    Intent intent = new Intent("bigant_groupdis_file_downloadfailed");
    intent.putExtra("fileGuid", fileGUID);
    mContext.sendBroadcast(intent);
  }
  
  @Override
  public void onDownloadOk(String fileGUID)
  {
    Intent intent = new Intent("bigant_groupdis_file_downloaded");
    intent.putExtra("fileGuid", fileGUID);
    mContext.sendBroadcast(intent);
  }
  
  @Override
  public void onDownloading(String fileGUID, int downloadPercent)
  {
    // Locking this makes the two workers post progress broadcasts one at a time.
    synchronized (this)
    {
      Intent intent = new Intent("bigant_groupdis_file_downloading");
      intent.putExtra("fileGuid", fileGUID);
      intent.putExtra("percent", downloadPercent);
      mContext.sendBroadcast(intent);
    }
  }
  
  public void startAll()
  {
    isStop = false;
    startThread();
  }
  
  /**
   * Only sets the flag: a running download stops after its current block, and each worker closes
   * its connection at its next loop; queued IDs stay for startAll.
   */
  public void stopAll()
  {
    isStop = true;
  }
}
