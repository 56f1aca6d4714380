/*
 * Server socket whose lifetime is tallied in the static counters of UMRmiSocketFactory and whose
 * accepted connections are CustomSocket instances. Each constructor lets the base class bind first
 * and only then calls logCreate, so a failed bind is never counted. countingState moves from 0 to
 * 1 on creation and from 1 to 2 on the first close or finalize. A socket therefore adds at most
 * one close, counted either as explicit or as finalize.
 */
package com.lorsaza.management.framework.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * ServerSocket that generates {@link CustomSocket} connections. In addition, it increments {@link UMRmiSocketFactory#incrementSocketsCreateCount()} and
 * {@link UMRmiSocketFactory#incrementSocketsCloseCount(boolean)} counters when created, closed or finalized.<br>
 *  
 */
public class CustomServerSocket extends ServerSocket
{
  private static Logger logcat = Logger.getLogger(CustomServerSocket.class);

  private int countingState = 0; // 0 stands for not counted, 1 stands for counted as create 2 stands for counted as close  

  private SocketCloseListener closeListener = null;
  private Object handBack = null;
  
  public CustomServerSocket(int port) throws IOException
  {
    super(port);
    logCreate();
  }

  public CustomServerSocket(int port, int backlog) throws IOException
  {
    super(port, backlog);
    logCreate();
  }

  public CustomServerSocket(int port, int backlog, InetAddress address)
      throws IOException
  {
    super(port, backlog, address);
    logCreate();
  }

  public Socket accept() throws IOException
  {
    // A blank CustomSocket is connected by implAccept and only then counted. It also receives this
    // server socket's close listener and handback, which stay null unless setCloseListener was
    // called.
    CustomSocket s = new CustomSocket();
    implAccept(s);
    s.logCreate();
    s.setCloseListener(closeListener, handBack);
    return s;
  }
  
  public synchronized void close() throws IOException
  {
    try {
      if (logcat.isDebugEnabled()) {
        logcat.debug("closing RMI socket: [local address="
            + getInetAddress() + ":" + getLocalPort() + ", SO_TIMEOUT=" + getSoTimeout() + "]");
      }
    } catch (Exception e) {
      logcat.error("Could not log socket data", e);
    }
    super.close();
    internalClose(false);
  }

  private synchronized void internalClose(boolean onFinalize)
  {
    if (countingState == 1) {
      countingState = 2;
      UMRmiSocketFactory.incrementSocketsCloseCount(onFinalize);
    }    
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    // This only counts a socket that close never counted, and it goes into the finalize counter
    // instead of the close counter.
    internalClose(true);
    super.finalize();
  }
     
  void logCreate()
  {
    if (logcat.isDebugEnabled()) {
      try {
        logcat.debug("new RMI server socket: [local address=" + getInetAddress()
          + ":" + getLocalPort() + ", SO_TIMEOUT=" + getSoTimeout() + "]");
      } catch (Exception e) {
        logcat.error("Could not log socket data", e);
      }
    }    
        
    countingState = 1;
    UMRmiSocketFactory.incrementSocketsCreateCount();
  }

  public void setCloseListener(SocketCloseListener listener, Object handback) {
    closeListener = listener;
    handBack = handback;
  }
  
  public String toString() {
    return "CustomServerSocket:" + super.toString();
  }
}
