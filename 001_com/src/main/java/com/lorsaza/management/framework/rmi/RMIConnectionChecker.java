/*
 * Probes a host from its own thread by listing the RMI registry names on port 1099 of that host.
 * Any Throwable, errors included, counts as failure. The outcome sits in a flag behind
 * synchronized accessors so the waiting thread sees the value the probe wrote, and waiters on this
 * object are woken when the probe ends.
 */
package com.lorsaza.management.framework.rmi;

import com.lorsaza.management.common.ArrayUtilities;

import java.rmi.Naming;

import org.apache.log4j.Logger;

/**
 * This class is used by a forked thread that tries to find a rmi connection to host. 
 */
class RMIConnectionChecker implements Runnable
{
  /**
   * Stays false until run finishes, so a caller that stops waiting early reads failure.
   */
  private boolean success = false;
  private String host = null;

  RMIConnectionChecker(String host)
  {
    this.host = host;
  }

  public void run()
  {

    try {
      String[] names = Naming.list("rmi://" + host + ":" + 1099);
      logcat.debug("Abort connection found an RMI connection to host " + host + "("
          + ArrayUtilities.stringArrayToString(names, ",") + ") not closing any socket");
      setSuccess(true);
    } catch (Throwable t) {
      setSuccess(false);
      logcat.debug("Could not fetch  RMI information on host " + host + " closing all sockets to host");
    }
    synchronized (this) {
      notifyAll();
    }
  }

  synchronized void setSuccess(boolean success) {
    this.success = success;
  }

  synchronized boolean getSuccess() {
    return success;
  }

  private static Logger logcat = Logger.getLogger(RMIConnectionChecker.class);
}
