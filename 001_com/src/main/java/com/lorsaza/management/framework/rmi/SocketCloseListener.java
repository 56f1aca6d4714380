/*
 * Callback a CustomSocket invokes once on close, with its handback object.
 */
package com.lorsaza.management.framework.rmi;

import java.net.Socket;

public interface SocketCloseListener
{
  public void socketClosed(Socket s, Object handBack);
}
