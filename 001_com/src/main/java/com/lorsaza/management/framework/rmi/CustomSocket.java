package com.lorsaza.management.framework.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Socket that have hooks in object life cycle. In particular the class increments socket creation and closing counters. 
 * The class overrides {@link Object#finalize()} and increments a separate counter for sockets closed on finalize. Every
 * counted socket is either closed by an explicit call to {@link #close()} or by a call to {@link #finalize()}.<br>
 *   
 * 
 */
public class CustomSocket extends Socket {
  private int countingState = 0; // 0 stands for not counted, 1 stands for counted as create 2 stands for counted as close

  private static Logger logcat = Logger.getLogger(CustomSocket.class);
  private SocketCloseListener closeListener = null;
  private Object handBack = null;
  
  /**
   * Bare constructor for accept: it stays uncounted until logCreate is called after the connection
   * is accepted.
   */
  protected CustomSocket() {
  }

  public CustomSocket(String host, int port)
         throws UnknownHostException, IOException
  {
    super(host, port);
    logCreate();
  }

  public CustomSocket(InetAddress address, int port)
         throws IOException
  {
    super(address, port);
    logCreate();
  }

  public CustomSocket(String host, int port, InetAddress localAddr, int localPort)
         throws IOException
  {
    super(host, port, localAddr, localPort);
    logCreate();
  }

  synchronized void logCreate()  
  {    
    if (logcat.isDebugEnabled()) {
      try {
        logcat.debug("new RMI socket: [remote address=" + getInetAddress() + 
          ":" + getPort() + ", local address=" + getLocalAddress() + ":" + getLocalPort() + 
          ", SO_TIMEOUT=" + getSoTimeout() + 
          ", SO_LINGER=" + getSoLinger() + 
          ", TCP_NO_DELAY=" + getTcpNoDelay() + "]");
      } catch (Exception e) {
        logcat.error("Could not log socket data", e);
      }
    }    
      
    countingState = 1;
    UMRmiSocketFactory.incrementSocketsCreateCount();
  }
    
  /**
   * The listener is notified in finally, even when logging or super.close throws, and cleared so
   * it fires at most once per socket.
   */
  public synchronized void close() throws IOException
  {
    try {
      if (logcat.isDebugEnabled()) {
        logcat.debug("closing RMI socket: [remote address=" + getInetAddress() + 
          ":" + getPort() + ", local address=" + getLocalAddress() + ":" + getLocalPort() + 
          ", SO_TIMEOUT=" + getSoTimeout() + 
          ", SO_LINGER=" + getSoLinger() + 
          ", TCP_NO_DELAY=" + getTcpNoDelay() + "]");
      }
      super.close();
      // Skipped if super.close throws, leaving the count to finalize.
      internalClose(false);
    } finally {
      if (closeListener != null) {
        closeListener.socketClosed(this, handBack);
        closeListener = null;
      }
    }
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
  protected void finalize() throws Throwable
  {
    // Counts as a finalize close only if close never completed its counting; the listener is not
    // notified here.
    internalClose(true);
    super.finalize();
  }
  
  public String toString()
  {
    return "CustomSocket:" + super.toString();  
  }

  public void setCloseListener(SocketCloseListener listener, Object handback) {
     closeListener = listener;
     handBack = handback;
  }
}
