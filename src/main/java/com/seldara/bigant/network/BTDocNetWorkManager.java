/*
 * Runs the document-download connection. It sends type-1 encoded requests over a BTSocketWrapper
 * and parses type-1 responses out of mBufferCache, a CDataBuffer that accumulates socket bytes and
 * is replaced by the remainder after each parsed command. getResponse is the blocking path for
 * ordinary replies. receiveDocData drives a whole download, handing DDNF body bytes to
 * BTDownloadDoc and broadcasting onDocDownLoaded when that object reports completion. The
 * synchronized methods share the socket and cache under this object's lock, but receiveDocData is
 * not synchronized, so it touches the cache outside that lock.
 */
package com.seldara.bigant.network;

import android.content.Context;
import android.content.Intent;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.command.response.BTCommandResponseError;
import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.utilites.BTDownloadDoc;
import com.seldara.bigant.utilites.BTLogger;

import java.io.IOException;

public class BTDocNetWorkManager
{
  /**
   * Connection type passed to the fromBuffer calls here; toBytes receives the same value as the
   * literal 1, and BTNetworkManager names type 1 DOCCONNECT.
   */
  private final int CONNECTED_TYPE = 1;
  private BTSocketWrapper mSocket = null;

  private String TAG = "BTDocNetWorkManager";
  private boolean isConnected = false;
  /**
   * Unconsumed inbound bytes; each completed parse swaps it for the CDataBuffer that fromBuffer
   * returns, which holds what follows the parsed command.
   */
  private CDataBuffer mBufferCache = null;
  private Context mContext = null;

  public BTDocNetWorkManager(Context context)
  {
    this.mContext = context;
    this.mSocket = new BTSocketWrapper();
    this.mBufferCache = new CDataBuffer(1);
  }

  public synchronized void close()
  {
    try
    {
      if (this.mSocket != null)
      {
        this.mSocket.close();
        this.isConnected = false;
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Connects with an 8000 ms timeout, since BTSocketWrapper passes it to Socket.connect. The
   * wrapper reports failure as false, so this catch sees only errors such as a null info, which it
   * rethrows after clearing the flag.
   */
  public synchronized boolean connect(ServerInfo info)
  {
    try
    {
      this.isConnected = this.mSocket.connect(info.m_serverName, info.m_serverPort, 8000);
      return this.isConnected;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.isConnected = false;
      throw e;
    }
  }

  /**
   * Blocks until one complete response can be parsed from the cache, reading 1024-byte chunks as
   * needed; bytes after that response stay cached for the next call. A read returning 0 or -1
   * raises an exception, rethrown unchecked through sneakyThrow; BTSocketWrapper gives those
   * values when disconnected, after a socket swap or at end of stream.
   */
  public synchronized BTCommandResponse getResponse() {
    try
    {
      if ((this.mSocket != null) || (this.isConnected))
      {
        byte[] chunk = new byte[1024];
        while (true) {
          BTCommandResponse response = new BTCommandResponse();
          // Parsing is tried before reading, so a response already buffered by an earlier call is
          // returned without touching the socket.
          CDataBuffer buffer = response.fromBuffer(this.mBufferCache, CONNECTED_TYPE);
          if (response.isConstrcuted()) {
            this.mBufferCache = buffer;
            return response;
          }
          int readCount = this.mSocket.read(chunk);
          if (readCount > 0) {
            this.mBufferCache.WriteByteArray(chunk, 0, readCount);
          } else {
            throw new Exception();
          }
        }
      }

      return null;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public synchronized boolean isConnected()
  {
    return this.isConnected;
  }

  /**
   * Pulls 2048-byte chunks until the download finishes or fails, the socket disconnects, or
   * isStartDownload is cleared. Until the DDNF header is fully parsed, chunks are appended to the
   * cache and commands are parsed in turn; after that, chunks go straight to
   * BTDownloadDoc.setBuffer. Completion sends an onDocDownLoaded broadcast carrying DocPath and
   * DocName.
   */
  public void receiveDocData()
  {
    byte[] chunk = new byte[1024 * 2];
    int readCount = 0;
    int done = 0;
    BTDownloadDoc docInfo = BTDownloadDoc.getInstance();
    while (done == 0)
    {
      BTLogger.loge(this.TAG, "下载文档..........");
      if (!this.mSocket.mIsConnected)
        break;
      try
      {
        // A read error counts as zero bytes, so the loop retries while the wrapper still reports
        // connected; the isStartDownload check below still ends it once that flag is cleared.
        readCount = this.mSocket.read(chunk);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        readCount = 0;
      }
      // Checked after the read, so clearing the flag takes effect only once a blocked read
      // returns.
      if (!docInfo.isStartDownload)
        break;
      if (readCount > 0)
      {
        BTCommandResponse response = new BTCommandResponse();
        // Parsing the cache without the new chunk shows the state: with the header incomplete the
        // chunk joins the command stream, and with it complete the cache still holds the DDNF
        // header and the chunk is document body.
        response.fromBuffer(this.mBufferCache, CONNECTED_TYPE);
        if (!response.isCmdInfoLoadDone())
        {
          this.mBufferCache.WriteByteArray(chunk, 0, readCount);
          do
          {
            // Each pass parses the front of the cache; buffer is the remainder, adopted only once
            // a command is fully consumed.
            CDataBuffer buffer = response.fromBuffer(this.mBufferCache, CONNECTED_TYPE);
            String str = response.getCommand().GetCmdName();
            if (str.equalsIgnoreCase("DDNF")) {
              // With a complete DDNF header, the body bytes already in the cache are handed over,
              // and the cache is left unchanged unless the download is done, so the next chunk
              // takes the header-loaded path below.
              if (response.isCmdInfoLoadDone())
              {
                byte[] firstPart = response.getFirstPartOfBody();
                BTDownloadDoc.getInstance().setBuffer(firstPart, firstPart.length);
                // The first part can already hold the whole document when it is short, so
                // completion is checked here as well as in the streaming path.
                if (BTDownloadDoc.getInstance().isDownloadDone())
                {
                  response.fromBuffer(this.mBufferCache, CONNECTED_TYPE);
                  Intent intent = new Intent("onDocDownLoaded");
                  intent.putExtra("DocPath", BTDownloadDoc.getInstance().getDocPath());
                  intent.putExtra("DocName", BTDownloadDoc.getInstance().getDocFileName());
                  this.mContext.sendBroadcast(intent);
                  BTDownloadDoc.getInstance().downloadDone();
                  BTLogger.loge(this.TAG, "文档下载完成");
                  // Only here is the finished DDNF command dropped from the cache.
                  this.mBufferCache = buffer;
                  docInfo.isStartDownload = false;
                  done = 1;
                }
              }
              // DDNF always ends this inner loop; if its header is incomplete, the bytes wait in
              // the cache for the next chunk.
              break;
            }
            if (str.equalsIgnoreCase("ERR")) {
              // An incomplete ERR stays cached until more bytes arrive.
              if (!response.isConstrcuted()) {
                break;
              }
              this.mBufferCache = buffer;
              // An error stops the download only when it names DDNF as the failed method; other
              // errors are consumed and parsing goes on.
              if (new BTCommandResponseError(response).mMethod.equalsIgnoreCase("DDNF"))
              {
                docInfo.isStartDownload = false;
                BTDownloadDoc.getInstance().onDownloadError();
                BTLogger.loge(this.TAG, "下载出错");
                done = 1;
              }
            } else {
              // Other commands are skipped once complete; a partial one stays cached.
              if (!response.isConstrcuted()) {
                break;
              }
              this.mBufferCache = buffer;
            }
          } while (this.mBufferCache.GetLength() > 0);
          continue;
        }
        // Header already parsed: the raw bytes belong to the document body
        if (response.getCommand().GetCmdName().equalsIgnoreCase("DDNF") && !BTDownloadDoc.getInstance().isDownloadDone())
        {
          // The value setBuffer returns becomes the new cache once the download completes.
          CDataBuffer rest = BTDownloadDoc.getInstance().setBuffer(chunk, readCount);
          if (BTDownloadDoc.getInstance().isDownloadDone())
          {
            Intent intent = new Intent("onDocDownLoaded");
            intent.putExtra("DocPath", BTDownloadDoc.getInstance().getDocPath());
            intent.putExtra("DocName", BTDownloadDoc.getInstance().getDocFileName());
            this.mContext.sendBroadcast(intent);
            BTDownloadDoc.getInstance().downloadDone();
            BTLogger.loge(this.TAG, "文档下载完成");
            docInfo.isStartDownload = false;
            response.fromBuffer(this.mBufferCache, CONNECTED_TYPE);
            this.mBufferCache = rest;
            done = 1;
          }
        }
      }
    }
  }

  /**
   * Encodes the command as type 1 and writes it. It returns true only when the wrapper wrote
   * bytes, so a disconnected wrapper, a null command or a null encoding give false. A write
   * failure marks the manager disconnected and rethrows.
   */
  public synchronized boolean sendRequest(BTCommandRequest command) throws IOException {

    boolean bool = false;
    if (((this.mSocket != null) || (this.isConnected)) && (command != null)) {
      byte[] bytes = command.toBytes(1);
      if (bytes != null) {
        try {
          int written = this.mSocket.write(bytes);
          if (written > 0)
            bool = true;
          return bool;
        }
        catch (Exception e) {
          e.printStackTrace();
          this.isConnected = false;
          throw e;
        }

      }
    }
    return bool;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    // The cast to T is erased, so t propagates unchanged; the RuntimeException return type only
    // lets callers write throw sneakyThrow(t) to end a code path.
    throw (T) t;
  }

}
