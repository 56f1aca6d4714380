package com.lorsaza.management.framework.rmi;

import com.lorsaza.management.common.SystemProperties;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.apache.log4j.Logger;

/**
 * Base implementation for RMI socket factories. Do not use this class directly. &lt;br&gt;
 * For limited port range RMI, the class relies on system properties
 * "com.rmi.defaultPortRangeStart" and "com.rmi.defaultPortRangeEnd".&lt;br&gt;
 * 
 */
public abstract class BaseRmiSocketFactory extends RMISocketFactory {
  private RMISocketFactory defaultFactory; // RMISocketFactory.getSocketFactory() or RMISocketFactory.getDefaultSocketFactory();

  private int defaultPortRangeStart, defaultPortRangeEnd;

  public static final boolean USE_SOCKET_MAP = SystemProperties.get(
      "com.lorsaza.rmi.mapsockets", true);

  /**
   * If true, every socket (ServerSocket or Socket) is created as a custom
   * socket (and mapped, if USE_SOCKET_MAP is true) instead of using the default
   * RMISocketFactory.
   */
  public static final boolean USE_CUSTOM_SOCKETS = SystemProperties.get(
      "com.lorsaza.rmi.customsockets", true) || USE_SOCKET_MAP;


  protected BaseRmiSocketFactory()
  {
    // Minus one for both bounds means "read the range from system properties"; any other pair is
    // kept as given, even if start exceeds end.
    this(-1, -1);
  }

  protected BaseRmiSocketFactory(int defaultPortRangeStart, int defaultPortRangeEnd)
  {
    logcat.debug("Starting BaseRmiSocketFactory use_custom_sockets=" + USE_CUSTOM_SOCKETS + ", use_socket_map=" + USE_SOCKET_MAP);
    this.defaultPortRangeStart = defaultPortRangeStart;
    this.defaultPortRangeEnd = defaultPortRangeEnd;

    if (defaultPortRangeStart == -1 && defaultPortRangeEnd == -1)
    {
      // take values from system properties (com.rmi.defaultPortRangeStart & com.rmi.defaultPortRangeEnd)
      this.defaultPortRangeStart = SystemProperties.get("com.rmi.defaultPortRangeStart", 1100);
      // Defaults give the range 1100..1120 inclusive, so up to 21 ports are tried when port 0 is
      // requested.
      this.defaultPortRangeEnd = SystemProperties.get("com.rmi.defaultPortRangeEnd", 1120);
    }

    // Captured at construction, so if this factory later installs itself globally the delegate is
    // whatever was installed before, or null.
    defaultFactory = RMISocketFactory.getSocketFactory();

    // When none was installed, the default factory is fetched by reflection; any failure leaves it
    // null and sockets fall back to plain java.net types.
    if (defaultFactory == null) {
      try {
        // the default socket factory is looked up reflectively
        Method method = RMISocketFactory.class.getMethod(
            "getDefaultSocketFactory", (Class[]) null);
        if (method != null) {
          defaultFactory = (RMISocketFactory) method.invoke(
              null, (Object[]) null);
          logcat.debug("Successfully attached to the default RmiSocketFactory implementation");
        }
      } catch (Exception e) {
        logcat.debug("Could not attach to the default RmiSocketFactory implementation", e);
      }
    }
  }

  /*
   * Implementation of the RMISocketFactory methods
   */

  public Socket createSocket(String host, int port) throws IOException
  {
    if (logcat.isDebugEnabled()) {
      logcat.debug("createSocket called " + host + ":" + port);
    }

    Socket s = null;
    // Custom sockets take precedence over the captured default factory; with the socket map on
    // they are always used, because the map casts to CustomSocket.
    if (USE_CUSTOM_SOCKETS)
      s = new CustomSocket(host, port);
    else if (defaultFactory != null) {
      s = defaultFactory.createSocket(host, port);
    }
    else
    {
      s = new Socket(host, port);
    }
    if (logcat.isDebugEnabled())
    {
      logcat.debug("createSocket: " + s);
    }
    return s;
  }

  public ServerSocket createServerSocket(int port) throws IOException
  {
    // Port 0 with a positive start scans the range instead of binding an ephemeral port; a start
    // of zero or less keeps the normal port-0 behaviour.
    if (port == 0 && defaultPortRangeStart > 0)
    {
      // going to try the port range
      logcat.debug("createServerSocket " + port + " - going to look for first available allowed port");
      // Each try recurses with a nonzero port, so it never scans again. If start exceeds end the
      // loop does nothing and port 0 is bound as usual.
      for (int i = defaultPortRangeStart; i <= defaultPortRangeEnd; i++)
      {
        try
        {
          return createServerSocket(i); // using recursive call
        } catch (IOException e)
        {
          // Failures on earlier ports are swallowed; only the last port's IOException reaches the
          // caller.
          if (i < defaultPortRangeEnd) // only the error of the last port is rethrown
            continue;
          throw e;
        }
      }
    }
    ServerSocket s;
    if (USE_CUSTOM_SOCKETS)
    {
      s = new CustomServerSocket(port);
      logcat.debug("createServerSocket: created new CustomServerSocket for address " + s.getInetAddress());
    }
    else if (defaultFactory != null)
    {
      s = defaultFactory.createServerSocket(port);
      logcat.debug("createServerSocket: default factory created new server socket for address " + s.getInetAddress());
    }
    else
    {
      s = new ServerSocket(port);
      logcat.debug("createServerSocket: created new regular server socket for address " + s.getInetAddress());
    }

    logcat.debug("created server socket on port " + s.getLocalPort());

    return s;
  }

  /**
   * Start of port range. See {@link #getPortRangeEnd()}.
   * 
   * @return int
   */
  public int getPortRangeStart()
  {
    return defaultPortRangeStart;
  }

  /**
   * end of port range. If the start of the range is a positive value and the
   * port passed to createServerSocket is 0, then the port range as specified by
   * {@link #getPortRangeStart()}and getPortRangeEnd() will be used to find the
   * first available port
   * 
   * @return int
   */
  public int getPortRangeEnd()
  {
    return defaultPortRangeEnd;
  }

  private static Logger logcat = Logger.getLogger(BaseRmiSocketFactory.class);

}
