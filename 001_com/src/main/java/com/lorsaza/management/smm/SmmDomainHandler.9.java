package com.lorsaza.management.smm;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.SmmSEAgentApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;

import java.util.ArrayList;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener {

  protected DataRepository       subscriberDb;

  private static Logger          logcat = Logger.getLogger(SmmDomainHandler.class);

  private String                 domain;

  private MBeanServer            mbeanServer = null;

  private SmmMbean               smmMBean;

  /**
	 * contact point with a live SCE element, note: an instance of this class exists for 
	 * every SCE server owned by SM, while in normal mode only one is assigned as active 
	 * for SE operations. in case of redundancy these two SCEs are called "pair" one is 
	 * assigned active and the other "standby" for synch purposes
	 */
  public class SEHandler implements RpcNotificationListener,
                                    ElementConnectionEventListener {

    private boolean connectionActive;

    private String seLogicalName;

    // the rpcSession to be used for this handlers requests
    private RpcSessionObjectImpl rpcSession;

    private SeSynchronizationTask syncTask;

    private Thread syncTaskThread;

    private int syncCount = 0;

    // holds a value indicating whether all subscribers are currently in the process
    // of being removed from the element bound to this handler; some operations
    // which cannot be performed during subscriber removal, depends on this value
    // in order to know if performance should be aborted
    private boolean duringSubscriberRemoval = false;

    // the vpn id currently being removed from this element (null if none)
    private String vpnToRemove = null;

    // holds the agent version of that SCE
    private double minorVersion = -1;
    private int majorVersion = -1;

    // synchronization failures percentage of this SCE, note that this will
    // be set to -1 immediately when synchronizeBox() is called.
    private int smSynchronizationFailuresPercentage = -1;

    // counts the missed reply exceptions of this SCE
    private long missedReplyExceptionCounter = 0;

    // caching whether this SCE is the redundancy-active one; pull-sync is only performed on an active SCE
    private boolean isRedundancyStatusActive;

    /**
     * This listener does not ask to receive every notification.
     */
    public boolean getAllNotifications() {
      return false;
    }

    public void invoke(InvocationDescriptor operation, StreamReplyHandler replyHandler, Object handback, long timeout, 
            boolean shouldQuarantine) throws InterruptedException {
      if (isConnectionActive()) {
        if (seHandlerLogcat.isDebugEnabled()) {
          String s;
          // For a method invocation (type 0), the log line includes the first argument when it is
          // a String.
          if (operation.getType() == 0) {
            Object args[] = operation.getParams();
            s = "sending " + operation.getOperationName() + ' ' + ((args != null && args.length > 0 && args[0] instanceof String) ? (String) args[0] : "") + " to " + seLogicalName;
          } else
            s = "sending " + operation.getOperationName() + " to " + seLogicalName;
          seHandlerLogcat.debug(s);
        }
        try {
          // Every request type is sent with a fixed 30-second timeout. The timeout parameter of
          // this method is not used.
          int getAttributeTimeout = 30*1000;
          int setAttributeTimeout = 30*1000;
          int invocationTimeout = 30*1000;
          // 0 - method invocation, 1 - get attribute, 2 - set attribute
          switch(operation.getType()) {
            case 0:
              rpcSession.streamInvoke(operation.getObjectName(), operation.getOperationName(),
                  operation.getParams(), operation.getSignature(), replyHandler, 
                  handback, invocationTimeout);
              break;
            case 1:
              rpcSession.streamGetAttribute(operation.getObjectName(), operation.getAttributeName(), 
                  replyHandler, handback, getAttributeTimeout);
              break;
            case 2:
              rpcSession.streamSetAttribute(operation.getObjectName(), operation.getAttribute(), 
                  replyHandler, handback, setAttributeTimeout);
              break;
            default:
              seHandlerLogcat.error("don't know how to execute " + operation);
              break;
          }
        }
        catch(InterruptedException ie) {
          // The connection is checked again here because it may have been set to inactive while
          // the call was running. In that case only an error is logged and no quarantine is
          // requested.
          if (isConnectionActive()) {
            if (shouldQuarantine) {
              seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + seLogicalName + " caling quarantine", ie);
              try {
                mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "quarantine",
                                   new Object[] {seLogicalName, "Failed to perform logon operation"},
                                   new String[] {"java.lang.String", "java.lang.String" });
              }
              catch(Throwable th) {
                seHandlerLogcat.error("could not quarantine SCE " + seLogicalName, th);
              }
            }
            else
              seHandlerLogcat.warn("could not invoke operation " + operation.getOperationName() + "on SCE " + seLogicalName + " ignoring");
          }
          else
            // the connection was set to inactive in the meantime
            seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + seLogicalName, ie);
          throw ie;
        }
        catch(Throwable t) {
          seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + seLogicalName, t);
        }
      }
      else {
        // the connection is not active, the operation is only logged
        if (seHandlerLogcat.isDebugEnabled()) {
          String s;
          if (operation.getType() == 0) {
            Object args[] = operation.getParams();
            s = "not sending " + operation.getOperationName() + ' ' + ((args != null && args.length > 0 && args[0] instanceof String) ? (String) args[0] : "") + " to " + seLogicalName + " (stream not active)";
          } else
            s = "not sending " + operation.getOperationName() + " to " + seLogicalName + " (stream not active)";
          seHandlerLogcat.debug(s);
        }
      }
    }

    public final boolean isConnectionActive() {
      return connectionActive;
    }

    /**
     * will mark this SEHandler as disconnected: closes the stream and sets the
     * synchronization failures percentage to 100.
     */
    public synchronized void setConnectionToInactive() {
      // The early return makes a repeated call a no-op. Setting the failure percentage to 100
      // marks the SCE as fully unsynchronized for as long as it is disconnected.
      if (!isConnectionActive()) return;
      seHandlerLogcat.debug("set to inactive " + this);
      closeStream();
      setSmSynchronizationFailuresPercentage(100);
    }

    /**
     * will create a new stream to this element if succeeded will initiate getAgentVersion
     * and createLogonOperationCreator, if succeeded will mark this handler as active
     * and call signalSMConectedToSE, then synchronizes the box if configured to do so
     */
    public synchronized void setConnectionToActive() {
      // Calling this twice does nothing; the second call sees the handler already active and
      // returns.
      if (isConnectionActive()) return;
      seHandlerLogcat.debug("set to active " + this);

      // Activation order matters. The stream must exist first; then the agent version is read,
      // because every isXxxSupportedAtSce check below depends on it. Any failure closes the stream
      // and leaves the handler inactive.
      boolean streamCreated = initStream();
      if (streamCreated) {
        try {
          seHandlerLogcat.debug("stream init " + this);
          getAgentVersions();
          createLogonOperationCreator();
          setSEPullConfiguration();
          setLogoutRetry();
          
          if (isCascadeSyncSupportedAtSce()) {
            initRedundancyStatus(); // in order to allow cascade-sync, SE must be marked as either active of standby
          } else {
            // Even without redundancy, the SCE is marked active so that pull-sync is not skipped
            // as if it were a standby box.
            setRedundacyStatusActive(true); // in order to perform standalone-sync, SE must be marked as "I'm the active now", though redundancy isn't enabled
            // A pair handler on an SCE without cascade support is a configuration conflict. It is
            // reported as a critical error, and the SCE is then handled as standalone.
            if (getPairHandler() != null)
              SmmMbean.addCriticalError("SCE " + getLogicalName() + " is configured as cascade although it is not " + 
                "supported by the SCE version. SM will handle this SCE as standalone.");
          }
        } catch (Exception e) {
          seHandlerLogcat.warn("Failure in setConnectionToActive of " + this, e);
          closeStream();
          seHandlerLogcat.debug("connection was not set to active aborting " + this);
          return;
        }
        // connectionActive is only raised after every setup step has succeeded. Until then, invoke
        // drops operations and only logs them.
        connectionActive = true;
        seHandlerLogcat.debug("after set to active " + this);
        signalSMConectedToSE();
        // While the SM is being restarted, no reconnect sync runs and no failure percentage is
        // reported from here.
        if (AgentDelegate.isSmBeingRestarted()) return;
        if (SmmConfig.shouldSmResyncOnSCEReconnect()) {
          // Pull notifications are switched off while the reconnect sync is being set up. They are
          // switched back on only if synchronizeBox throws. On a normal start, restoring them is
          // left to the sync path.
          setShouldHandlePullNotifications(false);
          try {
            synchronizeBox("SCE connection establishment", true, null);
          } catch (SeException exp) {
            setShouldHandlePullNotifications(true);
          }
        } else {
          // do not perform sync on SCE-reconnect, instead inform the core that connection is re-established
          try {
            // A failure percentage of 0 tells the core that the SCE link is up again, without
            // running a sync.
            setSmSynchronizationFailuresPercentage(0);
          } catch (Throwable t) {
            logcat.fatal("could not inform SCE [" + seLogicalName + "] connection is re established", t);
          }
        }
      }
    }

    public void setSEPullConfiguration(){
      updateSePullConfiguration(smmMBean.getPullMode());
    }
    
    public void setLogoutRetry() {
      smmMBean.setLogoutRetry(seLogicalName);
    }
    
    /**
     * Creates SmmSEAgentApi instance for this SCE through the network model proxy
     */
    private SmmSEAgentApi createSMMAgentApi() throws WrapperException
    {
        NetworkModelApi nmApi = null;
        nmApi = NetworkModelApiFactory.createNetworkModelApi(mbeanServer);
        NetworkModelProxy nmProxy = nmApi.getNetworkModelProxy();
        // The network model proxy is scoped to this SCE's logical name only.
        return SmmSEAgentApiFactory.createSmmSEAgentApi(nmProxy, new String[]{seLogicalName});
    }
    
    /**
     * When a sync task is running, the output stops at ", synchronizing]". Otherwise it shows link
     * state, failure percentage, redundancy status and the pair address. An address of "N/A" means
     * there is no session.
     */
    public String toString() {
      String ipAddress = "N/A";
      if (rpcSession != null) ipAddress = rpcSession.getIpAddress();
      String pairIpAddress = "none";
      SEHandler pair = getPairHandler();
      if (pair != null && pair.rpcSession != null) pairIpAddress = pair.rpcSession.getIpAddress();

      return "SEHandler[" + seLogicalName + '(' + ipAddress + ')' + 
          ", connection-active=" + isConnectionActive() +
          (syncTask != null? ", synchronizing]" : 
                             " smConnectionUp=" + (smSynchronizationFailuresPercentage == 0) + 
                             "(" + smSynchronizationFailuresPercentage + "%)" +
                             ", status-active=" + isRedundancyStatusActive() + 
                             ", pair=" + pairIpAddress + ']');
    }

    public final boolean isDuringVpnRemoval() {
      return vpnToRemove != null;
    }

    public final boolean isDuringSubscriberRemoval() {
      return duringSubscriberRemoval;
    }

    private void removeAllSubscribers() {
      // Only one removal runs at a time. A second call while the flag is set returns immediately.
      if (duringSubscriberRemoval) return;

      // The sync is aborted, and the flag is raised, on the calling thread before the worker
      // starts. Any check of isDuringSubscriberRemoval then sees true right away.
      abortSynchronizationTask(); // sync cannot be performed concurrently to subscriber removal
      duringSubscriberRemoval = true;
      (new Thread("removeAllSubsFromSE-" + seLogicalName) {
        public void run() {
          // The worker holds the handler lock for the whole removal, so synchronized handler
          // methods wait until it finishes. The flag is cleared in finally, so it is reset even if
          // the removal fails.
          synchronized(SEHandler.this) {
            try {
              try {
                SEHandler.this.removeAllIntroducedParties();
              }
              catch(Exception exp) {
                logcat.error("Failed to remove all subscribers from SCE " + SEHandler.this.seLogicalName, exp);
              }
            }
            finally {
              SEHandler.this.duringSubscriberRemoval = false;
              logcat.info("Finished removing all subscribers from SCE " + SEHandler.this.seLogicalName);
            }
          }
        }
      }).start();
    }

    /**
     * synchronously aborts the currently running sync task and sets it references to null
     */
    private void abortSynchronizationTask() {
      if (syncTask != null) {
        syncTask.stop();
        if (syncTaskThread != null) {
          try {
            // Waits at most 10 seconds for the sync thread to stop. After that, or if interrupted,
            // the references are dropped even though the thread may still be running.
            syncTaskThread.join(10000);
          }
          catch(InterruptedException ie) {
          }
          syncTaskThread = null;
        }
        syncTask = null;
      }
    }

    /**
      * will permit an attempt to synchronize the box, the actual syncing is done asynchronously;
      * unless immediateReturn is set, waits for the sync to finish
     * @throws SeException if the connection is not active, or the awaited sync reported an error
     * @return the sync thread, or null if no sync was started
      */
    public Thread synchronizeBox(String reason, boolean immediateReturn, SeSynchronizationTask.SyncResult syncResult) throws SeException
    {
        if (!smmMBean.isSyncEnabled()) {
            logcat.debug("sync is aborted because disable flag is raised");
            return null;
          }
      //note: in case syncResult is not provided a default one is created,
      //      however this value is not returned to the caller.     
      SeSynchronizationTask.SyncResult result = syncResult;
      // A SyncResult is always available for the sync task to write into. The default one is used
      // only to detect an error when waiting.
      if (result == null) result = new SeSynchronizationTask.SyncResult();

      String threadName;
      // The active check, the abort and the task setup all run under the handler lock. This keeps
      // them from interleaving with setConnectionToActive, setConnectionToInactive, or removal of
      // subscribers.
      synchronized(this) {
        if (!isConnectionActive()) {
          String msg = seLogicalName + " is not active";
          throw new SeException(msg, seLogicalName);
        }

        // A running sync is stopped, and its thread joined for up to 10 seconds, before a new one
        // starts. So at most one sync task exists per handler, and syncTask always refers to the
        // latest one.
        if (syncTask != null) abortSynchronizationTask();

        syncCount++;
        threadName = "SmmSync(" + syncCount + ")-" + seLogicalName;

        // The percentage is set to -1 ("unknown") while a sync is in progress. The sync task, or
        // the standby branch below, later replaces this value.
        setSmSynchronizationFailuresPercentage(-1);
        if (smmMBean.getPullMode()) {
          // A standby SCE is not pull-synced. It is reported as 0% failures, and null is returned
          // with no thread started, so a waiting caller gets no exception either.
          if (!isRedundancyStatusActive) { // No Pull Sync when SM/SCE is standby
            logcat.debug("pull-sync is not performed on standby box");
            setSmSynchronizationFailuresPercentage(0); // a standby box is considered synchronized
            return null;
          }
          syncTask = new SePullSynchronizationTask(
            subscriberDb, this, mbeanServer, smmMBean, domain, seLogicalName, rpcSession.getIpAddress(), 
            threadName, reason, smmMBean.getPullSyncTaskRate(), isRedundancyStatusActive(), result);
        }
        else {
          syncTask = new SePushSynchronizationTask(
            subscriberDb, this, mbeanServer, smmMBean, domain, seLogicalName, rpcSession.getIpAddress(), 
            threadName, reason, -1, isRedundancyStatusActive(), result);
        }
        syncTaskThread = new Thread(syncTask, threadName);
        syncTaskThread.start();
      }

      // The join happens outside the lock. Holding the handler lock here could block a sync task
      // that calls back into synchronized handler methods.
      if (!immediateReturn) {
        try {
          syncTaskThread.join();
        }
        catch(InterruptedException ie) {
          logcat.warn("joining to " + threadName + " was interrupted", ie);
        }

        // The SyncResult is only read when waiting. A non-null result string means the sync
        // reported an error, and that error is turned into an SeException for the caller.
        if (result != null && result.getResult() != null) {
          String error = result.getResult();
          throw new SeException(error, seLogicalName);
        }
      }
      // When immediateReturn is set, the thread is returned while it is still running.
      return syncTaskThread;
    }

    public long incMissedReplyExceptionCounter() {
      return ++missedReplyExceptionCounter;
    }

    public final long getMissedReplyExceptionCounter() {
      return missedReplyExceptionCounter;
    }

    /**
   * will call signalSyncStart on the SCE agent
   */
    public void signalSyncStart(boolean reportToOs)
	    {
      try {
          SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);

          // On agents older than 3.5, a report to the OS goes through the SEApiImpl call first.
          // After that, the SmmSEAgentApi overload without the reportToOs flag is called.
          if (isManagerSupportedAtSce()) {
            newApi.signalSyncStart(reportToOs);
          } else {
            if (reportToOs){
              SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
              oldApi.partyDBSyncStart();
            }
            newApi.signalSyncStart();
          }
      } catch(ConnectionDownException ex) {
          logcat.info("Session is not connected - failed to send signal sync start to the sce agent " + rpcSession.getIpAddress());
      } catch(WrapperException we) {
          logcat.error("signalSyncStart error: ", we);
      }
    }

    /**
     * Method is used to signal the SCE agent that SM is connected
     */
    public synchronized void signalSMConectedToSE()
    {
        try {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);            
            newApi.smConnectionEstablished();

        } catch(Exception exp) {
            logcat.fatal("Unable to call SCE agent SM Connection established method", exp);
        }
    }

    /**
     * Method is used to signal the SCE agent that SM is down
     */
    public synchronized void signalSMDisconectedFromSE()
    {
        // Nothing is sent unless the connection is active.
        if(!isConnectionActive()){return;}
        
        try {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
            newApi.smDisconnected();

        } catch(Exception exp) {
            logcat.fatal("Unable to call SCE agent SM Connection down method", exp);
        }
    }
    
    /**
   * will call signalSyncEnd on the SCE agent
   */
    public void signalSyncEnd(boolean success, boolean reportToOs)
	    {
        try {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);

            // This uses the same version split as signalSyncStart. A report to the OS on an older
            // agent is sent through SEApiImpl before signalSyncEnd(success).
            if (isManagerSupportedAtSce()){
                  newApi.signalSyncEnd(success, reportToOs);
            } else {
                  if (reportToOs){
                  SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
                  oldApi.partyDBSyncEnd();
                  }
                  newApi.signalSyncEnd(success);
                }
        } catch(ConnectionDownException ex) {
            logcat.info("Session is not connected - failed to send signal sync end to the sce agent " + rpcSession.getIpAddress());
        } catch(WrapperException we) {
            logcat.error("signalSyncEnd error: ", we);
        }
    }

    /**
     * will call signalVpnSyncStart on the SCE agent
     */
    public void signalVpnSyncStart(boolean reportToOs)
	    {
      try {
          SmmSEAgentApi api = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
          api.signalVpnSyncStart(reportToOs);
      } catch(ConnectionDownException ex) {
          logcat.info("Session is not connected - failed to send signal vpn sync start to the sce agent " + rpcSession.getIpAddress());
      } catch(WrapperException we) {
          logcat.error("signalVpnSyncStart error: ", we);
      }
    }

    /**
   * will call signalVpnSyncEnd on the SCE agent
   */
    public void signalVpnSyncEnd(boolean success, boolean reportToOs)
	    {
        try {
            SmmSEAgentApi api = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
            api.signalVpnSyncEnd(success, reportToOs);
        } catch(ConnectionDownException ex) {
            logcat.info("Session is not connected - failed to send signal vpn sync end to the sce agent " + rpcSession.getIpAddress());
        } catch(WrapperException we) {
            logcat.error("signalVpnSyncEnd error: ", we);
        }
    }

    public void removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException{
        if (isManagerSupportedAtSce()) {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
            newApi.removeAllIntroducedPartyMappings(sendStates);
            logcat.debug("removeAllIntroducedPartyMappings NEW");
        } else {
            SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
            oldApi.removeAllIntroducedPartyMappings(sendStates);
            logcat.debug("removeAllIntroducedPartyMappings OLD");
        }
    }

    public void removeAllIntroducedParties() throws WrapperException{
        if (isManagerSupportedAtSce()) {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
            newApi.removeAllIntroducedParties();
            logcat.debug("removeAllIntroducedParties NEW");
        } else {
            SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
            oldApi.removeAllIntroducedParties();
            logcat.debug("removeAllIntroducedParties OLD");
        }
    }

    public void sendAllPullNotifications() throws WrapperException{
        if (isManagerSupportedAtSce()) {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
            newApi.sendAllPullNotifications();
            logcat.debug("sendAllPullNotifications NEW");
        } else {
            SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
            oldApi.sendAllPullNotifications();
            logcat.debug("sendAllPullNotifications OLD");
        }
    }
    
    public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
      Object retVal;
      
      if (isManagerSupportedAtSce()) {
        logcat.debug("getIntroducedBulk NEW");
        SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);
        retVal = newApi.getIntroducedBulk(bulkSize, iterHigh, iterLow);
      } else {
        logcat.debug("getIntroducedBulk OLD");
        SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
        retVal = oldApi.getIntroducedBulk(bulkSize, iterHigh, iterLow);
      }
      
      return retVal;
    }
    
    public Object getIntroducedBulkIPv6(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
      Object retVal;

      logcat.debug("getIntroducedBulkIPv6");
      // The IPv6 bulk query always goes through SEApiImpl, whatever the agent version.
      SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
      retVal = oldApi.getIntroducedBulkIPv6(bulkSize, iterHigh, iterLow);
      
      return retVal;
    }

    public ArrayList extractGetIntroducedBulkIPv6Results(Object results) {
      SEApiImpl seApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
      return seApi.extractGetIntroducedBulkIPv6Results(results);
    }

    public ArrayList extractGetIntroducedBulkResults(Object results) {
      SEApiImpl seApi = (SEApiImpl)SEApiFactory.createSEApi(rpcSession);
      return seApi.extractGetIntroducedBulkResults(results);
    }
    
    private boolean isManagerSupportedAtSce(){
        // Gates the calls that have a split path: at 3.5 or above they go through SmmSEAgentApi,
        // below that through SEApiImpl. Before getAgentVersions has run both versions are -1, so
        // this is false and the SEApiImpl path is taken. Example: major 3 with minor 0.4 gives
        // false, major 3 with minor 0.5 gives true, major 4 with minor 0 gives true.
        return (majorVersion > 3 || (majorVersion == 3 && minorVersion >= 0.5));
    }
    
    public boolean isCascadeSyncSupportedAtSce(){
        // Cascade sync needs at least 3.1 (major 3, minor 1.0). When this is false,
        // setConnectionToActive marks the handler redundancy-active and handles the SCE as
        // standalone.
        return (majorVersion > 3 || (majorVersion == 3 && minorVersion >= 1.0));
    }
    
    public boolean isTunneledIpSupportedAtSce(){
        // Tunneled IP needs at least 3.1.5 (major 3, minor 1.5) or any major version above 3.
        return (majorVersion > 3 || (majorVersion == 3 && minorVersion >= 1.5));
    }
  }

  private static Logger seHandlerLogcat = Logger.getLogger(SEHandler.class);
} // class
