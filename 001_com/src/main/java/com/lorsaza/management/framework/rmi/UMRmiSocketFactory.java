/*
 * RMI socket factory that adds three things to the base behavior: a map from remote IP string to
 * the live sockets opened to it, optional per-thread lists of the sockets a thread opened, and
 * static counters of sockets created, closed and finalized, which the custom socket classes
 * update. getUMRmiScoketFactory builds one instance and installs it as the JVM-wide RMI socket
 * factory. Sockets leave the host map through socketClosed, which each mapped CustomSocket calls
 * on close with its host's Vector as handback.
 */
package com.lorsaza.management.framework.rmi;

import com.lorsaza.management.common.SystemProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * SocketFactory that allows to map every Socket to a context (the remote host
 * address) and to record the sockets created by a given thread.
 */
public class UMRmiSocketFactory extends BaseRmiSocketFactory implements
    SocketCloseListener
{

  /**
   * These counters are static and guarded by the class lock through the synchronized accessors, so
   * every instance and both custom socket classes share them.
   */
  private static long socketsCreateCount = 0;
  private static long socketsCloseCount = 0;
  private static long socketsFinalizeCloseCount = 0;
  
  /**
   * Set by init on every construction, so it refers to the last instance built; the abort method
   * works on it.
   */
  private static UMRmiSocketFactory umFactory;
  private Map threadSockets;
  private Map contextSockets;
  static final int TIMEOUT_MS_VALUE = 10000;

  protected UMRmiSocketFactory(int defaultPort) {
    init();
  }

  protected UMRmiSocketFactory() {
    init();
  }

  protected void init()
  {
    // Both maps are synchronized for single calls, but the compound steps in createSocket and
    // socketClosed also lock contextSockets itself.
    threadSockets = Collections.synchronizedMap(new HashMap());
    contextSockets = Collections.synchronizedMap(new HashMap());
    umFactory = this;
  }

  public synchronized static UMRmiSocketFactory getUMRmiScoketFactory()
  {
    // setSocketFactory throws if a factory is already installed; the error is only logged and the
    // new instance is still returned.
    if (umFactory == null) {
      umFactory = new UMRmiSocketFactory();
      try {
        RMISocketFactory.setSocketFactory(umFactory);
      } catch (Exception e) {
        logcat.error("Failed registering UMRmiSocketFactory as rmi factory", e);
      }
    }
    return umFactory;
  }

  /**
   * Creates a socket and, when enabled, maps it to the remote host address.
   * If the current thread was set up for sniffing, the socket is also recorded
   * for that thread.
   * 
   * @see Socket#Socket(java.lang.String, int)
   */
  public Socket createSocket(String host, int port)
      throws IOException
  {
    try {
      Socket s = super.createSocket(host, port);
      if (logcat.isDebugEnabled())
        logcat.debug("created socket to " + s.getInetAddress() + ":" + port
            + " (" + s + ") USE_SOCKET_MAP=" + USE_SOCKET_MAP);

      if (USE_SOCKET_MAP) {
        String context = s.getInetAddress().getHostAddress();
        Vector v;
        // The lookup and the put of a new Vector share one lock, so two threads opening the first
        // sockets to one host end up in the same Vector.
        synchronized (contextSockets) {
          v = (Vector) contextSockets.get(context);
  
          if (v == null) {
            v = new Vector();
            contextSockets.put(context, v);
          }
          v.add(s);
          if (socketMapLogcat.isDebugEnabled())
            socketMapLogcat.debug("cerateSocket <" + getSocketsCountersInfo() + "> "
                + getSocketString(s));
              
        }
        // The Vector itself becomes the handback, letting socketClosed remove the socket without
        // knowing its key.
        if (logcat.isDebugEnabled())
          logcat.debug("added socket " + s + " to context " + context);
          
        ((CustomSocket) s).setCloseListener(this, v);
      }

      // Only threads registered through setupSniffing have a list; other threads skip recording.
      ArrayList l = (ArrayList) threadSockets.get(Thread.currentThread());

      if (l != null) {
        // this thread was set up for sniffing, record the socket
        l.add(s);
      }

      return s;
    } catch (IOException e) {
      if (logcat.isDebugEnabled()) 
        logcat.debug("Failed to create socket to " + host + ":" + port 
          + " [" + e.getMessage() + "] " +  getSocketsCountersInfo(), e);
      
      throw e;
    }
  }

  public static void abortContextConnectionsIfThereIsNoRMIConnection(
      String host, boolean forceAbort)
  {
    // Without forceAbort, the sockets are kept if a registry listing of the host succeeds within
    // the timeout. The timeout comes from a system property and defaults to 60000 ms.
    if (!forceAbort) {
      // Check whether there is an RMI connection to the specified host. If
      // there is, and forceAbort=false there is no need to reset sockets
      RMIConnectionChecker rmiCheck = new RMIConnectionChecker(host);
      if (logcat.isDebugEnabled())
        logcat.debug("Trying to connect RMI in a new thread (" + host + ")");
      Thread t = new Thread(rmiCheck,
          "UMRmiSocketFactory - RMI connection checker:" + host);
      t.start();

      long timeout = SystemProperties.get("com.lorsaza.rmi.rmisearchtimeout", 60000);

      try {
        // Waits for the checker thread to finish, so a notification sent before this point or a
        // spurious wakeup neither stretches nor cuts short the wait.
        t.join(timeout);
      } catch (InterruptedException exp) {
        logcat.error("Interrupted while checking rmi on " + host
                         + ", cancelling rmi connection check", exp);
        // An interrupt ends the check without closing anything.
        return;
      }
      // A probe still running at the timeout leaves the flag false, so the sockets are closed just
      // as for a failed probe.
      if (rmiCheck.getSuccess()) {
        if (logcat.isDebugEnabled())
            logcat.debug("Found connection to RMI in " + host + " withing " + timeout + "ms");
        return;
      }
    }
    // no rmi found or forced abort
    Socket[] sockets = umFactory.getContextSockets(host);
    logcat.info("Abort connection to " + host + " - going to close " + sockets.length + " sockets");
    // The loop runs over a copy. Each close calls back socketClosed, which removes the socket from
    // the live Vector without disturbing this array.
    for (int i = 0; i < sockets.length; i++) {
      try {
        sockets[i].close();
        if (logcat.isDebugEnabled()) 
          logcat.info("closed socket " + sockets[i]);
        else
          logcat.info("closed socket to " + host + ":" + sockets[i].getPort() + "(local port " + sockets[i].getLocalPort() + ")");
          
      } catch (IOException e) {
        logcat.error("Failed closing socket " + sockets[i], e);
      }
    }
  }

  private final static Socket[] EMPTY_SOCKET_ARRY = new Socket[0];
  

  public Socket[] getContextSockets(String host)
  {
    // Returns a new array copied from the host's Vector, so later opens or closes don't change it;
    // an unmapped host gives the shared empty array.
    Vector v = (Vector) contextSockets.get(host);
    if (v == null) {
      logcat.debug("get socket contexts to unknown host " + host);
      return EMPTY_SOCKET_ARRY; // sockets for unknown context := empty array
    }
    return (Socket[]) v.toArray(EMPTY_SOCKET_ARRY);
  }

  public void setupSniffing(Thread t)
  {
    // Replaces any list already held for the thread, discarding its earlier records.
    threadSockets.put(t, new ArrayList());
  }

  public Socket[] getSniffedSockets(Thread t)
  {
    ArrayList l = (ArrayList) threadSockets.get(t);
    if (l == null) {
      return EMPTY_SOCKET_ARRY;  // thread never set for sniffing returns an empty array
    }
    return (Socket[]) l.toArray(EMPTY_SOCKET_ARRY);
  }

  public void finishSniffing(Thread t)
  {
    ArrayList l = (ArrayList) threadSockets.remove(t);
    if (l == null) {
      logcat.warn("Attempt to remove a non existing thread (" + t + ") from UMRmiSocketFactory");
      return;
    }
  }

  public void socketClosed(Socket s, Object handback)
  {
    if (logcat.isDebugEnabled())
      logcat.debug("Entering socket close " + s);
      
    // remove socket from vector (in contextSockets map whereby Key is host address and Values are vector of Socket )
    if (!(handback instanceof Vector)) {
      throw new IllegalArgumentException("illegal handback in socketClosed of UMRmiSocketFactory");
    }
    Vector v = (Vector)handback;
    // The removal uses the Vector's own lock; only the emptiness check and the key search below
    // take the map lock.
    v.remove(s);
    if (logcat.isDebugEnabled())
      logcat.debug("removed socket " + s);

    // if the vector of sockets is empty, remove it 
    synchronized (contextSockets) {
      // The key is not passed in, so an emptied Vector is found by identity over a copy of the
      // keys and its entry is removed.
      if (v.size() == 0) {
        Object[] keys = contextSockets.keySet().toArray();
        for (int i = 0; i < keys.length; i++)
          if (contextSockets.get(keys[i]) == v)
            contextSockets.remove(keys[i]);
      }
    }

    if (socketMapLogcat.isDebugEnabled())
      socketMapLogcat.debug("closeSocket <" + getSocketsCountersInfo() + "> " + getSocketString(s));

  }

  private String getSocketsCountersInfo()
  {
    return "sockets:mapped=" + getContextMappedSockets()
              + ",active=" + getActiveRMISocketsCount()
              + ",created=" + getSocketsCreateCount()
              + ",closed=" + getSocketsCloseCount()
              + ",finalizeClose=" + getSocketsFinalizeCloseCount();
  }

  public int getContextMappedSockets()
  {
    synchronized(contextSockets) {
      // Sums the Vector sizes under the map lock so no entry is added or removed mid-count.
      Object[] vectors = contextSockets.values().toArray();
      int count = 0;
      for (int j = 0; j < vectors.length; j++)
        count += ((Vector)vectors[j]).size();
  
      return count;
    }  
  }

  public void printMappedSockets(PrintWriter out)
  {
    if (USE_SOCKET_MAP) {
      out.println("Mapping of sockets to hosts");
      out.println("----------------------------");
      synchronized (contextSockets) {
        Object[] hosts = contextSockets.keySet().toArray();          
        for (int h = 0; h < hosts.length; h++) {
          Vector v = (Vector) contextSockets.get(hosts[h]);
          out.println(v.size() + " sockets mapped to " + hosts[h] + ":");
          for (int i = 0; i < v.size(); i++) {
            Socket s = (Socket) v.get(i);
            out.println(getSocketString(s));
          }
          out.println("");
        }
      }
    }
    else {
      out.println("Mapping of sockets to hosts is disabled");
    }
    
  }

  private String getSocketString(Socket s)
  {
    if (s == null)
      return "null";
    // Uses the identity hash rather than toString, so one socket can be matched across its create
    // and close log lines.
    return s.getClass().getName() + "@"
        + System.identityHashCode(s) + "["
        + s.getInetAddress().getHostAddress() + ":" + s.getPort()
        + ",localPort=" + s.getLocalPort() + "]";
  }
  
  public static synchronized long getActiveRMISocketsCount()
  {
    // Each counted socket moves from the create count into at most one of the two close counts.
    // For example, 5 created, 2 closed and 1 finalized gives 2 active.
    return socketsCreateCount - socketsCloseCount - socketsFinalizeCloseCount;
  }
  
  public static synchronized long getSocketsCreateCount()
  {
    return socketsCreateCount;
  }

  public static synchronized long getSocketsCloseCount()
  {
    return socketsCloseCount;
  }

  public static synchronized long getSocketsFinalizeCloseCount()
  {
    return socketsFinalizeCloseCount;
  }

  
  public static synchronized void incrementSocketsCreateCount()
  {
    socketsCreateCount++;
  }

  public static synchronized void incrementSocketsCloseCount(boolean onFinalize)
  {
    // The flag picks the counter: true comes from finalize, false from an explicit close.
    if (onFinalize) 
      socketsFinalizeCloseCount++;
    else  
      socketsCloseCount++;    
  }
  
  private static Logger logcat = Logger.getLogger(UMRmiSocketFactory.class);
  private static Logger socketMapLogcat = Logger.getLogger(UMRmiSocketFactory.class.getName() + ".socketMap");
}
