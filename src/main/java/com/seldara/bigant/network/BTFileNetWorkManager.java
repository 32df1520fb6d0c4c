/*
 * Runs the file-transfer connection, where every inbound packet carries a 4-byte length prefix.
 * getResponse collects socket bytes in a BTMemoryStream, moves each complete packet into
 * mBufferCache and parses it as a type-2 response, while sendRequest encodes requests as type 2.
 * Both are synchronized on this object, together with connect and close.
 */
package com.seldara.bigant.network;

import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.data.BTMemoryStream;
import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.ServerInfo;

import java.io.IOException;

public class BTFileNetWorkManager
{
  private final int CONNECTED_TYPE = 2;
  private BTSocketWrapper mSocket = null;
  private ServerInfo mServerInfo;
  private boolean isConnected = false;
  private BTMemoryStream mMemoryStream = null;
  /**
   * Holds packet payloads awaiting a parse; replaced by the remainder that fromBuffer returns.
   */
  private CDataBuffer mBufferCache = null;

  public BTFileNetWorkManager()
  {
    this.mSocket = new BTSocketWrapper();
    this.mMemoryStream = new BTMemoryStream();
    this.mBufferCache = new CDataBuffer(CONNECTED_TYPE);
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

  public synchronized boolean connect(ServerInfo serverInfo)
  {
    try
    {
      this.isConnected = this.mSocket.connect(serverInfo.m_serverName, serverInfo.m_serverPort, 8000);
      // Stored whenever the wrapper's connect returns, even with false, so getServerInfo reports
      // the last server tried, or null before any.
      this.mServerInfo = serverInfo;
      return this.isConnected;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.isConnected = false;
      throw e;
    }
  }

  public synchronized BTCommandResponse getResponse() {
    try
    {
      if ((this.mSocket != null) || (this.isConnected)) {
        byte[] chunk = new byte[1024];
        while (true) {
          // Each packet is prefixed with a 4-byte length
          if (this.mMemoryStream.readableBytes() >= 4)
          {
            // peekInt leaves the prefix in the stream, so a packet that has not fully arrived is
            // examined again after the next read.
            int packetLength = this.mMemoryStream.peekInt();
            if (packetLength < 0) {
              throw new Exception();
            }
            // Subtracting 4 from readableBytes avoids adding 4 to a large length. Example: 10
            // readable bytes with length 6 gives 6 >= 6, a full packet; length 7 waits for more.
            if (this.mMemoryStream.readableBytes() - 4 >= packetLength)
            {
              this.mMemoryStream.skip(4);
              byte[] packet = mMemoryStream.readBytes(packetLength);
              this.mBufferCache.WriteByteArray(packet);
              BTCommandResponse response = new BTCommandResponse();
              CDataBuffer buffer = response.fromBuffer(this.mBufferCache, CONNECTED_TYPE);
              if ( response.isConstrcuted() ) {
                mBufferCache = buffer;
                return response;
              }
              // A complete packet that does not yield a full response is a protocol error, not a
              // reason to read more.
              throw new Exception();
            }
          }
          //read from tcpstream
          int readCount = this.mSocket.read(chunk);
          if (readCount > 0)
            this.mMemoryStream.writeBytes(chunk, 0, readCount);
          else {
            // Unlike the document manager, end of stream or a 0 read also clears isConnected here,
            // so sendRequest then refuses to write.
            this.isConnected = false;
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

  public ServerInfo getServerInfo()
  {
    return this.mServerInfo;
  }

  public synchronized boolean isConnected()
  {
    return this.isConnected;
  }

  public synchronized boolean sendRequest(BTCommandRequest command) throws IOException {

    boolean bool = false;
    // Requires both a socket and the connected flag, so after a failed connect or a dead read
    // nothing is written and false is returned.
    if ((this.mSocket != null) && (this.isConnected) && (command != null))
    {
      byte[] cbs = command.toBytes(CONNECTED_TYPE);
      if (cbs != null) {
        try {
          int written = this.mSocket.write(cbs);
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
    throw (T) t;
  }
}
