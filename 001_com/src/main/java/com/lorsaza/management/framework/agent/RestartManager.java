package com.lorsaza.management.framework.agent;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.AgentApiImpl;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

/**
 *
 * This class is a base for restart operations for each type of management agents.
 *
 * The type of a management agent is retrieved through the agent API.
 */
abstract class RestartManager {

  public static final String AGENT_RESTART_FILE = "agent_restart.tmp";

  /**
   * equals and hashCode are NOT overriden for this class
   * this means that no two corresponding instances of this class can be equal
   */

  @Override
  public String toString() {
    return super.toString();
  }


  /**
   * Holds the most recent manager created; each call to initializeRestartManager replaces it.
   */
  private static RestartManager manager = null;
  private static Logger logcat = Logger.getLogger(RestartManager.class);
  protected ProxyHandler proxy;

  /**
   * This method is the creator of the restart managers
   *
   * @param agentProxy a proxy object to the agentDelegate
   * @return an instance of the correct RestartManager
   * @throws Exception in case of illegal Agent Type (unknown device type)
   */
  static RestartManager initializeRestartManager(ProxyHandler agentProxy) throws Exception {
    String deviceType;
    String osVersion;

    ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(agentProxy);
    AgentApiImpl agentApi = new AgentApiImpl(dispatcher);

    // Determine which restart agent is to be used:
    deviceType = agentApi.getAgentType().toString();
    osVersion = agentApi.getSystemProperty("os.name").toString();

    // The restart implementation is chosen by the prefix of the agent type. Both SM branches
    // create the same restart agent whatever the OS. Any other type throws
    // IllegalArgumentException.
    if (deviceType.startsWith("Data collector"))
      manager = new DCRestartAgent(agentProxy);
    else if (deviceType.startsWith("SE") || deviceType.startsWith("SOL"))
      manager = new SERestartAgent(agentProxy);
    else if (deviceType.startsWith("SM") && osVersion.toLowerCase().startsWith("windows")) {
      manager = new EmsRestartAgent(agentProxy);
    } else if (deviceType.startsWith("SM")) {
      manager = new EmsRestartAgent(agentProxy);
    } else { // unknown device type
      throw new IllegalArgumentException("Unknown device type " + deviceType + " in RestartManager " +
              "initialization");
    }
    return manager;
  }


  /**
   * Restarts the agent asynchronously after the given delay.
   *
   * @param seconds seconds to delay the restart for
   */
  void restartAgent(final int seconds) {
    restartAgent(seconds, false);
  }

  /**
   * Restarts the agent asynchronously after the given delay.
   *
   * @param seconds seconds to delay the restart for
   * @param isError set to true if the agent has experienced a severe error.
   */
  void restartAgent(final int  seconds, final boolean isError) {
    final int sec = seconds;
    final boolean restartDueToError = isError;

    // run the restart process asynchronously
    Runnable r = new Runnable() {
      public void run() {
        try
        {
          logcat.info("Agent will be restarted in " + sec + " seconds");

          // The delay is in seconds and clamped to at least 50 ms. For example, 3 gives 3000 ms,
          // while 0 or a negative value gives 50 ms.
          Thread.sleep(Math.max(1000 * sec, 50));

          // Exceptions from the restart are logged on the restart thread and never reach the
          // caller, which returns right after starting that thread.
          doRestart(restartDueToError);
        } catch (Exception e)
        {
          logcat.error("Error while executing restart process", e);
        }
      }
    };
    Thread t = new Thread(r, "restartAgent");
    t.start();
  }

  abstract void doRestart(boolean restartDueToError) throws Exception;
}
