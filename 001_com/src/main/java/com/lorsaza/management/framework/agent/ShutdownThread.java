package com.lorsaza.management.framework.agent;

/**
 * A thread that shuts down the agent and then exits the JVM.
 */
class ShutdownThread extends Thread {
  /**
   * Return a string representation of the receiver.
   */
  public String toString() {
    return super.toString();
  }

  /**
   * Constructs the thread with the given name and the agent to shut down.
   *
   * @param name The name of the thread.
   * @param _agent The agent that will be shut down.
   */
  ShutdownThread(String name, NetworkEntityAgent _agent) {
    super(name);
    agent = _agent;
  }

  /**
   * Calls shutdownAgent on the agent and then calls System.exit(0). If an
   * exception is thrown it prints the stack trace but without doing anything
   * else.
   */
  public void run() { 
    // Logging happens inside its own try block so a failing logger can never stop the shutdown and
    // exit that follow.
    try { 
    	AgentDelegate.logcat.debug("^^^^^^^^^^^^^^^^^^ G o i n g   t o   s h u t d o w n ^^^^^^^^^^^^^^^^");
    } 
    catch(Throwable t) { }

    try { 
      agent.shutdownAgent();
    } 
    catch (Throwable t) { 
      // Even printing the trace is guarded, because nothing thrown while shutting down may keep
      // the JVM from exiting below.
      try { t.printStackTrace(); } 
      catch (Throwable tt) { }
    }

    try { 
    	AgentDelegate.logcat.debug("^^^^^^^^^^^^^^^^^^ G o i n g   t o   e x i t ( 0 ) ^^^^^^^^^^^^^^^^");
    } 
    catch (Throwable t) { } 

    // This is always reached, whether or not shutdownAgent completed, and ends the JVM with status
    // 0.
    System.exit(0);
  }

  private NetworkEntityAgent agent;
}
