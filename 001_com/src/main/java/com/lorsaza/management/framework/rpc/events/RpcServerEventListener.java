/*
 * Callbacks for server start and stop, with one integer code for each.
 */
package com.lorsaza.management.framework.rpc.events;

public interface RpcServerEventListener
{

  public static final int SERVER_STARTED = 0;
  public static final int SERVER_STOPPED = 1;

  public void serverStarted();
  public void serverStopped();

}
