/*
 * Binary lock built on the object's monitor: get blocks in wait until getNoWait can claim the
 * available flag, and put frees it and wakes all waiters. A registered count tracks callers
 * between get and put, and put also resets managementCounter to zero.
 */
package com.lorsaza.management.smm.common;

public class SyncHandle
{
  protected boolean m_bHandleAvailable = true;  //available initially
  protected int managementCounter = 0;

  public SyncHandle()  {
  }
  
  private int registeredCnt = 0;

  // DEBUG RELATED CODE
  private synchronized int handlePendingCnt(boolean increment) {
    if (increment) {
      registeredCnt++;
    } else {
      registeredCnt--;
      // just in case someone forgot...
      if (registeredCnt < 0) { registeredCnt = 0; }
    }
    return registeredCnt;
  }
  /**
   * The holder is counted too, so one less is reported as waiting; for example, three registered
   * callers give two pending.
   */
  public int getPending()  { return (registeredCnt > 0 ? (registeredCnt - 1) : 0); }
  // END-DEBUG

  public void get() {
    // Registering before blocking lets getPending count this caller while it waits.
    handlePendingCnt(true);
    internalGet();
  }

  public void lock() {
    get();
  }

  private synchronized void internalGet() {
    //  Block until the handle is free.
    while(!getNoWait()) {
      try { wait(); } catch (InterruptedException ie) {}
    }
  }

  public synchronized boolean getNoWait() {
    if (m_bHandleAvailable) {
      m_bHandleAvailable = false;

      return true;
    }
    return false;
  }

  public synchronized int put() {
    m_bHandleAvailable = true;
    updateCounter(true, false);
    int pending = handlePendingCnt(false);

    notifyAll();  //More than one thread may be blocked
    
    return pending;
  }
  
  public int getCounter()
  {
      return managementCounter;
  }
  
  public synchronized void updateCounter(boolean reset, boolean increment)
  {
      if(reset)
      {
          managementCounter = 0; 
          return;
      }
      if(increment)
          managementCounter++;
  }
  
  public synchronized int unlock() {
    return put();
  }

  public boolean isLocked() {
    return (!m_bHandleAvailable);
  }
}
