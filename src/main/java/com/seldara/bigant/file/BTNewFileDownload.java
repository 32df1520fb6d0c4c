/*
 * Downloads one file over a connection it is given, resuming from the size of any local copy.
 * startDownload connects if needed, sends FGET and expects FINFO back. For file status 0 it sends
 * FSTART with the local length, appends FDATA blocks until the server's size is reached or the
 * listener asks to stop, then sends FOK. Failures go to the listener, and startDownload returns
 * false only when no connection could be made.
 */
package com.seldara.bigant.file;

import com.seldara.bigant.command.request.BTCommandRequestFGET;
import com.seldara.bigant.command.request.BTCommandRequestFOK;
import com.seldara.bigant.command.request.BTCommandRequestFSTART;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.command.response.BTCommandResponseFDATA;
import com.seldara.bigant.command.response.BTCommandResponseFINFO;
import com.seldara.bigant.data.BTLoginInfo;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.interfaces.BIFileDownloadListener;
import com.seldara.bigant.network.BTFileNetWorkManager;
import com.seldara.bigant.service.BigAntAppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 群组文件下载
 */
public class BTNewFileDownload
{
  private BTFileNetWorkManager mNetWork;
  private String               mFilePath;
  private String               mFileGuid;
  private BIFileDownloadListener mListener;

  public BTNewFileDownload(BTFileNetWorkManager iNetWork, String iFilePath, String iFileGuid)
  {
    mFilePath = iFilePath;
    mFileGuid = iFileGuid;
    mNetWork = iNetWork;
  }

  /**
   * Reuses an open connection; otherwise it connects to the regular file server.
   */
  private boolean checkConnect()
  {
    if (!mNetWork.isConnected())
    {
      return connectFileServer(mNetWork);
    }
    return true;
  }

  /**
   * 发送fget命令查看文件信息
   * */
  private BTFileInfo checkFileFromServer() throws IOException
  {
    // A failed send or any reply other than finfo is reported as a failure and gives null.
    BTCommandRequestFGET cmdFget = new BTCommandRequestFGET(mFileGuid);
    if (mNetWork.sendRequest(cmdFget))
    {
      BTCommandResponse response = mNetWork.getResponse();
      if (response.getCommandName().equalsIgnoreCase("finfo"))
      {
        BTCommandResponseFINFO cmdFinfo = new BTCommandResponseFINFO(response);
        return cmdFinfo.mFileInfo;
      }
    }
    mListener.onDownloadFailed(mFileGuid);
    return null;
  }

  private void checkFolder(String filePath)
  {
      // mFilePath must contain "/": the parent is the part before the last one, and without a
      // slash substring(0, -1) throws. A non-directory at the parent path is deleted and replaced
      // by a directory.
      String tempPath = filePath.substring(0, filePath.lastIndexOf("/"));  
	File file = new File(tempPath);
	if (file.exists())
	{
	  if (!file.isDirectory())
	  {
		file.delete();
		file.mkdirs();
	  }
	}
	else
	{
	  file.mkdirs();
	}
  }

  /**
   * 检查本地文件是否存在，不存在就创建，返回文件大小
   * */
  private long checkLocalFile() throws IOException
  {
    String filePath = mFilePath;
    checkFolder(filePath);
    File itemFile = new File(filePath);
    long fileSize = 0;
    // An existing file's length becomes the resume offset; otherwise an empty file is created and
    // the offset is 0.
    if (itemFile.exists())
    {
      fileSize = itemFile.length();
    }
    else
    {
      itemFile.createNewFile();
    }
    return fileSize;
  }

  /**
   * Always uses the regular file server, filling an empty name with the configured server IP and
   * port 0 with 6663.
   */
  private boolean connectFileServer(BTFileNetWorkManager faceNetWork)
  {
    BTLoginInfo mLoginInfo = BigAntAppManager.getInstance().getControler().getItemManager().getLoginInfo();
    ServerInfo serverInfo = mLoginInfo.getFileServerInfo();
    if (serverInfo.m_serverName.equals(""))
    {
      serverInfo.m_serverName = BigAntAppManager.getInstance().getConfigs().mServerIP;
    }
    if (serverInfo.m_serverPort == 0)
    {
      serverInfo.m_serverPort = 6663;
    }
    return faceNetWork.connect(serverInfo);
  }

  private void fileDownloadOk()
  {
    try
    {
      // Send errors are ignored, so success is reported even when FOK is not delivered.
      BTCommandRequestFOK cmdfok = new BTCommandRequestFOK(mFileGuid, mFileGuid, 0);
      mNetWork.sendRequest(cmdfok);
    }
    catch (Exception e)
    {
    }
    mListener.onDownloadOk(mFileGuid);
  }

  private BTFileBlock getData()
  {
    BTCommandResponse cmdResponse = mNetWork.getResponse();
    BTFileBlock fileBlock = null;
    // Any other reply ends the download as failed.
    if (cmdResponse.getCommandName().equalsIgnoreCase("fdata"))
    {
      BTCommandResponseFDATA cmdFdata = new BTCommandResponseFDATA(cmdResponse);
      return fileBlock = cmdFdata.mFileBlock;
    }
    else
    {
      mListener.onDownloadFailed(mFileGuid);
      return null;
    }
  }

  private void getDataSaveFile(BTFileInfo itemFile, long startPoint)
  {
    File file = new File(mFilePath);
    OutputStream mResultDataOutputStream = null;
    try
    {
      // Opened in append mode, so blocks land after the bytes already on disk, matching the offset
      // sent in FSTART.
      mResultDataOutputStream = new FileOutputStream(file, true);
      // 循环读取数据块并写入文件
      boolean isStop = mListener.isStop();
      // A server size of 0, or a local copy already at that size or larger, skips the loop and
      // goes straight to FOK. The loop condition also keeps the percent division below from
      // dividing by zero.
      while (startPoint < itemFile.getFileSize() && !isStop)
      {
        BTFileBlock fileBlock = getData();
        // getData has already reported the failure, and the finally block still closes the file.
        if (fileBlock == null)
        {
          return;
        }
        mResultDataOutputStream.write(fileBlock.mBlockData);
        startPoint += fileBlock.mBlockData.length;
        // 100L keeps the product in long; for example, 5000 of 20000 bytes gives 25.
        int downloadPercent = (int) (100L * startPoint / itemFile.getFileSize());
        mListener.onDownloading(mFileGuid, downloadPercent);
        isStop = mListener.isStop();
      }
      // A stop request ends with neither FOK nor a failure report, and the partial file stays on
      // disk for the next resume.
      if (!isStop)
      {
        fileDownloadOk();
      }
    }
    catch (Exception e)
    {
      mListener.onDownloadFailed(mFileGuid);
      e.printStackTrace();
    }
    finally
    {
      // 关闭输出流
      try
      {
        // The empty catch also covers a stream that is still null because opening it failed.
        mResultDataOutputStream.flush();
        mResultDataOutputStream.close();
      }
      catch (Exception ex)
      {
      }
    }
  }

  private void startGetData(BTFileInfo fileInfo) throws IOException
  {
    // Only status 0 is downloaded; any other status, or an FSTART that cannot be sent, is reported
    // as a failure.
    if (fileInfo.getFileStatus() == 0)
    {
      long startPoint = checkLocalFile();
      BTCommandRequestFSTART cmdfstart = new BTCommandRequestFSTART(mFileGuid, mFileGuid, startPoint);
      if (mNetWork.sendRequest(cmdfstart))
      {
        getDataSaveFile(fileInfo, startPoint);
        return;
      }
    }
    mListener.onDownloadFailed(mFileGuid);
  }

  public boolean startDownload(BIFileDownloadListener listenter) throws IOException
  {
    mListener = listenter;
    if (!checkConnect())
    {
      mListener.onDownloadFailed(mFileGuid);
      return false;
    }
    BTFileInfo fileInfo = checkFileFromServer();
    if (fileInfo == null)
    {
      // Returns true because checkFileFromServer has already reported the failure, and the caller
      // treats false as a connection failure.
      return true;
    }
    // 开始下载
    startGetData(fileInfo);
    return true;
  }
}
