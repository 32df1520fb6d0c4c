/*
 * Uploads queued file attachments to a file server and then sends the chat message that refers to
 * each one. addData records the attachment and the message under the attachment ID, queues the ID,
 * opens the transfer gate and starts up to two worker threads. The two threads share one Runnable,
 * and each has its own connection. A worker checks or opens the connection for the queue head,
 * polls an ID and runs doSendFile. doSendFile sends FUPLOAD, streams FDATA chunks from the offset
 * the server returns in fstart, then waits for fok. Any network error marks every current and
 * queued file as failed and clears all state through handleNetworkException.
 */
package com.seldara.bigant.file;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.seldara.bigant.btf.BigAntBTFManager;
import com.seldara.bigant.command.request.BTCommandRequestFDATA;
import com.seldara.bigant.command.request.BTCommandRequestFUPLOAD;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.command.response.BTCommandResponseFSTART;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.network.BTFileNetWorkManager;
import com.seldara.bigant.service.BigAntAppManager;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class BTFileUpload
{
  public final String TAG           = "BTFileUpload";
  /**
   * Attachment by attachment ID; read for its path, name, server group and type, and removed once
   * the file succeeds or fails.
   */
  private HashMap mAttachments = null; // 所有上传任务的属性
  /**
   * Message to send after the upload, keyed by the same ID; its GUID is what the progress
   * broadcasts carry.
   */
  private HashMap mMessages    = null; // 所有上传的消息任务
  /**
   * IDs waiting for a worker; polls and the worker's empty check before exiting run under mLock,
   * the same lock addData holds while adding.
   */
  LinkedBlockingQueue mFileGUIDs   = null; // 所有线程共用的队列
  /**
   * Checked at the top of each worker loop and between chunks; set by setExit and cleared again by
   * reset.
   */
  boolean            isExit        = false;
  /**
   * Stops the chunk loop of a running upload; cleared by addData and by reset.
   */
  private boolean             isStopSend = false;
  private Runnable            mUploadRunnable;
  /**
   * Guards the queue and the two thread references.
   */
  Object              mLock      = null;
  /**
   * Gate the workers wait on: opened by addData, closed by the worker that finds the queue empty,
   * and closed at construction so no worker passes before the first addData.
   */
  ConditionVariable   mLockTransfer = null;
  private Context     mContext;
  private Thread mUploadThread1;
  private Thread mUploadThread2;
  /**
   * IDs a worker has polled and not yet finished, kept so handleNetworkException can mark them
   * failed too; guarded by this object's monitor.
   */
  ArrayList mCurrentFile = null;
  
  public BTFileUpload()
  {
    isExit = false;
    isStopSend = false;
    mAttachments = new HashMap();
    mMessages = new HashMap();
    mFileGUIDs = new LinkedBlockingQueue();
    mLock = new Object();
    mLockTransfer = new ConditionVariable();
    mLockTransfer.close();
    mContext = BigAntAppManager.getInstance().getContext();
    mCurrentFile = new ArrayList();
    mUploadRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        // Each worker owns its connection, so the two workers do not share one; it is closed when
        // the worker leaves.
        BTFileNetWorkManager itemNetWork = new BTFileNetWorkManager();
        
        for (;;)
        {
          if (isExit)
            break;
          
          // Waits at most 100 ms so isExit is still seen while the gate stays closed; false means
          // the gate did not open in time.
          boolean isLocked = mLockTransfer.block(100);
          if (!isLocked)
          {
            continue;
          }
          
          if (!mFileGUIDs.isEmpty())
          {
            try
            {
              // Connects to the server of the queue head before polling. On failure every file is
              // failed and cleared, so the loop normally falls through to the empty-queue exit
              // below.
              if (!checkNetWork(itemNetWork))
              {
                BTLogger.loge(TAG, "无法连接文件服务器！！！");
                handleNetworkException(itemNetWork);
                // The worker retries at once only if addData queued something after the reset.
                if (!mFileGUIDs.isEmpty())
                  continue;
              }
            }
            catch (Exception e)
            {
              handleNetworkException(itemNetWork);
            }
          }
          String guid = null;
          synchronized (mLock)
          {
            // poll gives null when the other worker took the last ID, and then no send is
            // attempted.
            guid = (String) mFileGUIDs.poll();
            synchronized (BTFileUpload.this)
            {
              mCurrentFile.add(guid);
            }
          }
          if (guid != null)
          {
            try
            {
              doSendFile(itemNetWork, guid);
            }
            catch (Exception e)
            {
              handleNetworkException(itemNetWork);
            }
          }
          // The exit check shares mLock with addData. Clearing the thread reference here lets
          // addData see null and start a new worker, because isAlive stays true until this run
          // returns.
          synchronized (mLock)
          {
            if (mFileGUIDs.isEmpty())
            {
              itemNetWork.close();
              mLockTransfer.close();
              if (Thread.currentThread() == mUploadThread1)
                mUploadThread1 = null;
              else if (Thread.currentThread() == mUploadThread2)
                mUploadThread2 = null;
              break;
            }
          }
        }
      }
    };
  }
  
  /**
   * Returns true for an empty queue and false when the head ID has no attachment. An FSHost of
   * "FileServer_Center" selects the center file server, and any other value selects the regular
   * one. An open connection to the same server is reused; a connection to a different server is
   * closed and a new one is made.
   */
  final boolean checkNetWork(BTFileNetWorkManager networkManager)
  {
    String guid = (String) mFileGUIDs.peek();
    BTAttachmentInfo attachment = (BTAttachmentInfo) mAttachments.get(guid);
    BTLoginInfo info = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo();
    if (guid == null)
      return true;
    if (attachment == null)
      return false;
    ServerInfo server = null;
    if (attachment.getFSHost().equalsIgnoreCase("FileServer_Center"))
    {
      server = info.getCenterFileServer();
    }
    else
    {
      server = info.getFileServerInfo();
    }
    if (!server.equals(networkManager.getServerInfo()))
    {
      networkManager.close();
    }
    else
    {
      if (networkManager.isConnected())
        return true;
    }
    return connectFileServer(networkManager, server);
  }
  
  private boolean connectFileServer(BTFileNetWorkManager faceNetWork, ServerInfo info)
  {
    // Fills gaps in the given server info in place: an empty name takes the configured server IP,
    // and port 0 becomes 6663.
    if (TextUtils.isEmpty(info.m_serverName))
    {
      info.m_serverName = BigAntAppManager.getInstance().getConfigs().mServerIP;
    }
    if (info.m_serverPort == 0)
    {
      info.m_serverPort = 6663;
    }
    return faceNetWork.connect(info);
  }
  
  /**
   * Reads the attachment from offset point in 20480-byte chunks and sends each one as FDATA with
   * its start offset, pausing 20 ms between chunks. The loop ends at end of file, on isExit or
   * isStopSend, or when the connection drops.
   */
  private void doSendData(String guid, int point, BTFileNetWorkManager networkManager) throws IOException,
    InterruptedException
  {
    byte[] data = new byte[20480];
    String path = ((BTAttachmentInfo) mAttachments.get(guid)).getPath();
    RandomAccessFile raf = new RandomAccessFile(path, "r");
    raf.seek(point);
    int len = 0;
    long totalLength = raf.length();
    while (true)
    {
      len = raf.read(data);
      if (len == -1 || isExit || !networkManager.isConnected() || isStopSend)
      {
        break;
      }
      byte[] sendData = null;
      try
      {
        // The final short chunk is copied into an array of exactly len bytes, so stale bytes from
        // the previous read are not sent.
        if (len != data.length)
        {
          sendData = new byte[len];
          System.arraycopy(data, 0, sendData, 0, len);
          sendFDATACmd(guid, point, len, sendData, networkManager);
        }
        else
        {
          sendFDATACmd(guid, point, len, data, networkManager);
        }
      }
      catch (Exception e)
      {
        // A send error fails every file through handleNetworkException and returns normally, so
        // doSendFile goes on to wait for the next reply.
        handleNetworkException(networkManager);
        raf.close();
        return;
      }
      Thread.sleep(20);
      // The offset advances only after the chunk is sent, so each FDATA carries its own start.
      point += len;
      // Example: a 51200-byte file sent from offset 0 gives 40, 80 and 100. The 100 is not
      // broadcast here; doSendFile broadcasts it after fok.
      int percent = (int) (((double) point / totalLength) * 100);
      if (percent < 100)
      {
        BTMessage btMessage = (BTMessage) mMessages.get(guid);
        // 发送广播显示进度
        sendPercentBroadcast(percent, btMessage.getGUID(), path);
      }
    }
    raf.close();
  }
  
  /**
   * Runs one file upload. An fstart reply leads to the data phase and must end in fok. A direct
   * fok skips the data phase. Either fok path sends the message; any other reply fails the file.
   */
  final void doSendFile(BTFileNetWorkManager networkManager, String guid) throws IOException
  {
    // FUPLOAD carries the name, ID, size and MD5; if it cannot be sent, the file fails at once.
    if (sendUpLoadCmd(networkManager, guid))
    {
      try
      {
        BTCommandResponse response = networkManager.getResponse();
        String cmdName = response.getCommandName();
        BTLogger.logi(TAG, "cmd name = " + cmdName);
        if (cmdName.equalsIgnoreCase("fstart"))
        {
          BTCommandResponseFSTART cmdfstart = new BTCommandResponseFSTART(response);
          // A reply for another file fails only this one and leaves the connection open.
          if (!cmdfstart.mFileGuid.equals(guid))
          {
            BTLogger.loge(TAG, "guid 不匹配！！！");
            uploadAttachFailed(guid);
            return;
          }
          // Resumes at the offset the server reports, so bytes it already holds are not sent
          // again.
          doSendData(guid, cmdfstart.mPoint, networkManager);
          cmdName = networkManager.getResponse().getCommandName();
          BTLogger.logi(TAG, "cmd name = " + cmdName);
          if (!cmdName.equalsIgnoreCase("fok"))
          {
            uploadAttachFailed(guid);
          }
        }
        if (cmdName.equalsIgnoreCase("fok"))
        {
          doSendMessage(guid);
          // Without a message doSendMessage sent nothing; here only the in-progress entry is
          // dropped, and the attachment stays in its map.
          BTMessage btMsg = (BTMessage) mMessages.get(guid);
          if (btMsg == null)
          {
            synchronized (this)
            {
              mCurrentFile.remove(guid);
            }
            return;
          }
          // 显示进度100%
          sendPercentBroadcast(100, btMsg.getGUID(), ((BTAttachmentInfo) mAttachments.get(guid)).getName());
          // Success removes the file from all three structures under this object's monitor, the
          // same one handleNetworkException and uploadAttachFailed take.
          synchronized (this)
          {
            mCurrentFile.remove(guid);
            mAttachments.remove(guid);
            mMessages.remove(guid);
          }
        }
        else if (cmdName.equalsIgnoreCase("fcancel"))
        {
          // fcancel fails every current and queued file, not just this one.
          handleNetworkException(networkManager);
        }
        else
        {
          // Any other reply fails this file (after fstart it has failed already).
          uploadAttachFailed(guid);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        handleNetworkException(networkManager);
      }
    }
    else
    {
      BTLogger.loge(TAG, "fstart 发送失败！！！");
      uploadAttachFailed(guid);
    }
    
  }
  
  /**
   * Replaces the message body with the BTF XML that points at the uploaded file, saves it in the
   * database and hands it to the message manager to send.
   */
  private void doSendMessage(String guid)
  {
    BTMessage btMsg = (BTMessage) mMessages.get(guid);
    if (btMsg == null)
    {
      return;
    }
    String btfFileStr = getBtfFileStr(guid);
    btMsg.setContent(btfFileStr);
    btMsg.setMsgBody(btfFileStr);
    BigAntAppManager.getInstance().getControler().getDB().updateMsgBody(btMsg);
    BigAntAppManager.getInstance().getControler().getMessageManager().send(btMsg, 1);
  }
  
  private String getBtfFileStr(String guid)
  {
    BTAttachmentInfo attach = (BTAttachmentInfo) mAttachments.get(guid);
    File file = new File(attach.getPath());
    String fileName = file.getName();
    long fileSize = file.length();
    // The tag joins the file name and the ID with ";", so a.txt gives "a.txt;" followed by the ID.
    String strFileTag = fileName + ";" + guid;
    String fsgroup = attach.getFSHost();
    BigAntBTFManager btfManager = new BigAntBTFManager();
    btfManager.addFile(fileName, (int) fileSize, ((BTAttachmentInfo) mAttachments.get(guid)).getType(), strFileTag,
      fsgroup, ((BTAttachmentInfo) mAttachments.get(guid)).getFileType());
    return btfManager.toBTFXml();
  }
  
  /**
   * Fails all files at once: each in-progress and queued message is marked with status 1 and
   * broadcast at 100 percent, the connection is closed if one was given, and reset empties all
   * state. The marking must come before reset, because updateMessageToDB reads the maps that reset
   * clears. The state is shared, so a failure in one worker also drops the other worker's files.
   */
  final synchronized void handleNetworkException(final BTFileNetWorkManager networkManager)
  {
    for (String guid : (ArrayList<String>) mCurrentFile)
      updateMessageToDB(guid);
    for (String guid : (LinkedBlockingQueue<String>) mFileGUIDs)
      updateMessageToDB(guid);
    if (networkManager != null)
    {
      networkManager.close();
    }
    reset();
  }
  
  private void sendFDATACmd(String fileGuid, int offset, int len, byte[] data, BTFileNetWorkManager networkManager)
    throws IOException
  {
    BTCommandRequestFDATA cmdfdata = new BTCommandRequestFDATA(fileGuid, offset, len, data);
    networkManager.sendRequest(cmdfdata);
  }
  
  private boolean sendUpLoadCmd(BTFileNetWorkManager networkManager, String guid) throws IOException
  {
    BTAttachmentInfo attach = (BTAttachmentInfo) mAttachments.get(guid);
    // The MD5 is computed over the whole file before each FUPLOAD, which reads the file one extra
    // time.
    String md5sum = BTFileUtil.md5sum(attach.getPath());
    BTCommandRequestFUPLOAD cmdfupload = new BTCommandRequestFUPLOAD(attach.getName(), attach.getID(),
                                                                     attach.getSize(), md5sum);
    return networkManager.sendRequest(cmdfupload);
  }
  
  /**
   * Sets status 1 on the message, stores it through the message manager and broadcasts 100 percent
   * with the file path; a null ID or an ID with no message is skipped.
   */
  private synchronized void updateMessageToDB(String guid)
  {
    if (guid != null)
    {
      BTMessage msg = (BTMessage) mMessages.get(guid);
      if (msg != null)
      {
        msg.setStatus(1);
        BigAntAppManager.getInstance().getControler().getMessageManager().updateMessage(msg, true, false, false);
        sendPercentBroadcast(100, msg.getGUID(), ((BTAttachmentInfo) mAttachments.get(guid)).getPath());
      }
    }
  }
  
  /**
   * A null attachment is ignored. A repeated ID is queued again, while its map entries are
   * replaced with the newest values. Each call starts at most one new worker: thread 1 if it is
   * gone, otherwise thread 2 if that one is gone.
   */
  public void addData(BTAttachmentInfo attachment, BTMessage message)
  {
    if (attachment != null)
    {
      synchronized (mLock)
      {
        mFileGUIDs.add(attachment.getID());
        mMessages.put(attachment.getID(), message);
        mAttachments.put(attachment.getID(), attachment);
        // New files re-enable sending after stopSendAllFile.
        isStopSend = false;
        mLockTransfer.open();
        if (mUploadThread1 == null || !mUploadThread1.isAlive())
        {
          startThread1();
        }
        else
        {
          if (mUploadThread2 == null || !mUploadThread2.isAlive())
          {
            startThread2();
          }
        }
      }
    }
  }
  
  /**
   * Takes no lock itself; handleNetworkException calls it while holding this object's monitor.
   */
  public void reset()
  {
    isExit = false;
    isStopSend = false;
    mAttachments.clear();
    mMessages.clear();
    mFileGUIDs.clear();
    mCurrentFile.clear();
  }
  
  /**
   * Receivers get 100 both when a file succeeds and when updateMessageToDB marks a file as failed.
   */
  public void sendPercentBroadcast(int percent, String msgGuid, String fName)
  {
    Intent mIntent = new Intent();
    mIntent.setAction("bigant_uploadfile_progress");
    mIntent.putExtra("uploadProgress", percent);
    mIntent.putExtra("mGuid", msgGuid);
    mIntent.putExtra("fName", fName);
    mContext.sendBroadcast(mIntent);
  }
  
  /**
   * Only sets the flag: workers leave at their next loop check or chunk, and queued files stay in
   * the queue.
   */
  public void setExit()
  {
    isExit = true;
  }
  
  public void startThread1()
  {
    mUploadThread1 = new Thread(mUploadRunnable);
    mUploadThread1.setName("FileUpload1");
    mUploadThread1.start();
  }
  
  public void startThread2()
  {
    mUploadThread2 = new Thread(mUploadRunnable);
    mUploadThread2.setName("FileUpload2");
    mUploadThread2.start();
  }
  
  public synchronized void stopSendAllFile()
  {
    // 强制退出，目前全出错
    handleNetworkException(null);
    // Set after handleNetworkException because reset clears this flag. It stays set until the next
    // reset or addData, so a running chunk loop stops.
    isStopSend = true;
  }
  
  /**
   * updateMessageToDB must run first, because it reads the message and the attachment that the
   * following lines remove.
   */
  public synchronized void uploadAttachFailed(String fileGuid)
  {
    updateMessageToDB(fileGuid);
    mMessages.remove(fileGuid);
    mAttachments.remove(fileGuid);
    if (mCurrentFile.contains(fileGuid))
    {
      mCurrentFile.remove(fileGuid);
    }
    if (mFileGUIDs.contains(fileGuid))
    {
      mFileGUIDs.remove(fileGuid);
    }
  }
}
