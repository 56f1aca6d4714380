package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.InvocationDescriptorApiDispatcher;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.MissedReplyException;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.DomainEvent;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.threads.ThreadSequencer;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.management.Attribute;
import javax.management.AttributeList;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.smm.common.SmmConfig;
import java.util.Arrays;
import com.lorsaza.management.common.IPV6Utilities;
import java.util.HashMap;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperation;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import javax.management.Notification;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.api.SmmSEAgentApiFactory;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

/**
 * Implements StreamReplyHandler so the asynchronous reply of every operation this class sends with
 * itself as handler lands in handleReply, and DomainElementEventListener so element additions and
 * removals in its domain add or drop SEHandlers at run time.
 */
public class SmmDomainHandler implements StreamReplyHandler, 
                                         DomainElementEventListener {


    /**
     * Default for missedReplyErrorRate when the system property is absent; with 100, handleReply
     * logs a handler's 1st, 101st, 201st missed reply and stays quiet for the ones between.
     */
    public static final long DEFAULT_MISSED_REPLY_RATE = 100;
                                         
    /**
     * The server through which network-model, domain-manager and event-manager calls are made;
     * also used for the quarantine call when an invocation is interrupted.
     */
    private MBeanServer mbeanServer;
    /**
     * Store consulted for pull requests and redirection profiles, and updated on element add and
     * remove, failover and pull-mode logout notifications; the add, remove and failover writes
     * happen only when smmMBean.dbOperationalStateAgent reports active.
     */
    protected DataRepository subscriberDb;
    /**
     * Name of this domain; initDomainManagerListener's filter compares each DomainEvent's domain
     * name against it, and it is passed to the database lookups of pull requests.
     */
    private String domain;
    private SEHandlers seHandlers = new SEHandlers(); 
    /**
     * Created once in the constructor around an InvocationDescriptorApiDispatcher and handed to
     * every logonOperationsCreator call; the results are cast to InvocationDescriptor and sent
     * through SEHandler.invoke rather than executed directly.
     */
    private SmmSEAgentApi smmAgentApi;
    /**
     * Must stay positive, because handleReply takes each handler's missed-reply count modulo this
     * value to decide whether to log.
     */
    private long missedReplyErrorRate = DEFAULT_MISSED_REPLY_RATE;
    private boolean performSeResyncOnReconnect;
    /**
     * When true, a notification from the native functionality source whose type is neither a pull
     * request nor a logout starts a non-waiting resync of that element.
     */
    private boolean performSeResyncOnAppAssign;
    /**
     * Supplies pull mode, sync enablement, external-pull queues, VSA configuration, thresholds and
     * statistics hooks; most decisions in SEHandler read it on every call, so changes on the MBean
     * take effect on the next operation.
     */
    private SmmMbean smmMBean;

	/**
	 * Logger named after SEHandler rather than this class; used for stream set-up and invoke
	 * tracing, while most other messages go to logcat.
	 */
	private static Logger seHandlerLogcat = Logger
			.getLogger(SEHandler.class);
    
    public static final int DEFAULT_GET_ATTRIBUTE_TIMEOUT = 30000;
    public static final int DEFAULT_SET_ATTRIBUTE_TIMEOUT = 30000;
    public static final int DEFAULT_INVOCATION_TIMEOUT = 30000;
    public static final int DEFAULT_PULL_RESPONSE_TIMEOUT = 1;
    
    /**
     * Notification types emitted by the elements; handleNotification and getNotificationTypes
     * compare against string literals with the same text, so a change here has to be repeated
     * there.
     */
    public static final String PULL_REQUEST_NOTIF_NAME = "ASYNC_partySpanwed";
    public static final String LOGOUT_NOTIF_NAME = "ASYNC_partyLoggedOut";
    public static final String LOGOUT_NO_STATE_NOTIF_NAME = "ASYNC_partyLoggedOutExternalWithoutState";
    public static final String APPLICATION_ASSIGN_NOTIF_NAME = "TASKS_assignCfg";
    public static final String PULL_REQUEST_NOTIF_NAME_IPV6 = "ASYNC_partySpanwedIpv6";
	private static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
    /**
     * A void domain registers no domain listener and builds no handlers, and close returns at once
     * for it.
     */
    private boolean voidDomain = false;
    /**
     * Volatile because the WaitForRemovalFinish thread clears it while fan-out calls read it;
     * while true, performOperationOnSEs and performIPv6OperationOnSEs send nothing to any element.
     */
    private volatile boolean duringClearDomain = false;
    
    public static final String STATS_EXTERNAL_PULL_SENT = "Smm.externalPullSent";
    public static final String STATS_EXTERNAL_PULL_DROPPED = "Smm.externalPullDropped";
    
    /**
     * Static, so the sent and dropped external-pull counts are shared by the handlers of every
     * domain in the process.
     */
    private static SyncStatsVar externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
    private static SyncStatsVar externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);


    private static final int NEW_SCE_CFG_VERSION = 3;
    private static final String CONFIG_ENTITY_SM = "SM";
    private static final String AGENT_MAJOR_VERSION = "smAgentMajorVersion";
    private static final String AGENT_MINOR_VERSION = "smAgentMinorVersion";
    
    /**
     * Operation codes dispatched by performOperationOnSEs; performIPv6OperationOnSEs instead
     * accepts the plain values 1 for login and 2 for logout.
     */
    protected static final int LOGIN_OPERATION = 1;
    protected static final int LOGOUT_OPERATION = 2;
    protected static final int VPN_LOGIN_OPERATION = 3;
    protected static final int VPN_LOGOUT_OPERATION = 4;
    protected static final int RENAME_OPERATION = 5;
    protected static final int PULL_RESPONSE_OPERATION = 6;
    protected static final int REMOVE_OPERATION = 7;
    protected static final int REMOVE_VPN_OPERATION = 8;


    /**
     * Travels with every asynchronous operation and comes back in handleReply, which uses se to
     * find the SEHandler again and name plus isVpn to word the error log as subscriber or vpn.
     */
    static class Handback  {
        public String se;
        public String name;
        public boolean isVpn = false;
        Handback(String seLogicalName, String subscriberName) {
            se = seLogicalName;
            name = subscriberName;
        }

        Handback(String seLogicalName, String subscriberName, boolean _isVpn) {
            this(seLogicalName, subscriberName);
            isVpn = _isVpn;
        }

        public String toString() {
            // Appends the element and name to the default object text, e.g.
            // Handback@1a2b[box,alice]; handleReply prints handbacks this way for non-Arguments
            // replies.
            return super.toString() + '[' + se + ',' + name + ']';
        }
    }  // class Handback

    /**
     * Runs synchronizeCascadePair on its own thread so that the outer synchronizeBox can return at
     * once for a cascade pair while both members are synchronized one after the other.
     */
    static class SyncCascadeThread extends Thread {
        SEHandler seHandler;

        SEHandler pairHandler;

        @Override
        public String toString() {
            return super.toString();
        }

        public SyncCascadeThread(String name, SEHandler _seHandler, SEHandler _pairHandler) {
            super(name);
            this.seHandler = _seHandler;
            this.pairHandler = _pairHandler;
        }

        /**
         * The active member is chosen by asking _seHandler alone: if it is not active, the pair
         * handler is taken as active whatever its own flag says. Both members are attempted even
         * when the first fails, and failures are combined at the end.
         */
        public static Thread synchronizeCascadePair(String message, SEHandler _seHandler,
            SEHandler _pairHandler) throws SeException {
            SEHandler activeHandler = null;
            SEHandler standbyHandler = null;
            if (_seHandler.isRedundancyStatusActive()) {
                activeHandler = _seHandler;
                standbyHandler = _pairHandler;
            } else {
                activeHandler = _pairHandler;
                standbyHandler = _seHandler;
            }
            // first synchronize standby, then active
            SeException standbyException = null;
            try {
                // immediateReturn false makes this call wait for the standby task to finish before
                // the active one starts; an error is stored rather than thrown so the active
                // member is still synchronized.
                standbyHandler.synchronizeBox(message, false, null);
            } catch (SeException ex) {
                standbyException = ex;
                logcat.error("Error occurred during synchronization of "
                    + standbyHandler.getLogicalName() + ':' + ex.getMessage());
            }

            SeException activeException = null;
            Thread activeThread = null;
            try {
                // Also waits for completion, so the thread returned on success has already ended.
                activeThread = activeHandler.synchronizeBox(message, false, null);
            } catch (SeException ex) {
                activeException = ex;
                logcat.error("Error occurred during synchronization of "
                    + activeHandler.getLogicalName() + ':' + ex.getMessage());
            }
            // Both failed gives one SeException named after the active element with the active
            // message first, e.g. messages 'a' (active) and 'b' (standby) become 'a\nb'; a single
            // failure is rethrown as is.
            if (standbyException != null) {
                if (activeException != null) {
                    throw new SeException(activeException.getMessage() + '\n'
                        + standbyException.getMessage(), activeHandler.getLogicalName());
                } else {
                    throw standbyException;
                }
            } else {
                if (activeException != null) {
                    throw activeException;
                } else {
                    return activeThread;
                }
            }
        }

        @Override
        public void run() {
            try {
                // Exceptions cannot leave run, so a failed cascade sync started with
                // immediateReturn true is only visible in the error log.
                synchronizeCascadePair("explicit request", seHandler, pairHandler);
            } catch (SeException ex) {
                logcat.error("failed to synchronize cascade boxes, ex=", ex);
            }
        }
    }

    /**
     * Holds the domain's handlers in insertion order in a raw list; its synchronized methods use
     * this instance as monitor, which is the same monitor setSEPullConfiguration and
     * removeAllSubscribers take with synchronized(seHandlers).
     */
    public class SEHandlers {
        private ArrayList list = new ArrayList();

        @Override
        public String toString() {
            return super.toString();
        }

        SEHandlers() {
        }

        /**
         * Names come back in list order and reflect the list at the moment the monitor is held;
         * callers get a fresh array they may change.
         */
        public synchronized String[] getLogicalNames() {
            String[] names = new String[list.size()];
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                names[i] = ((SEHandler) list.get(i)).getLogicalName();
            }
            return names;
        }

        /**
         * Each entry is the handler's toString, so a synchronizing handler shows up as
         * 'synchronizing' without status details.
         */
        public synchronized String[] getSeInfoStrings() {
            String[] infos = new String[list.size()];
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                infos[i] = String.valueOf(list.get(i));
            }
            return infos;
        }

        /**
         * Closes every handler before emptying the list; unlike remove, it neither touches the
         * database nor unlinks cascade partners.
         */
        public synchronized void clearAll() {
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                SEHandler h = (SEHandler) list.get(i);
                h.close();
            }
            list.clear();
        }

        public synchronized int size() {
            return list.size();
        }

        /**
         * Not synchronized itself but calls the synchronized size() and get(int) per step; matches
         * the exact name, then the name plus _cascade1 or _cascade2, returning the first hit in
         * list order. So get("box") finds a handler registered as "box_cascade2", and null comes
         * back when nothing matches.
         */
        public SEHandler get(String name) {
            int size = size();
            for (int i = 0; i < size; i++) {
                SEHandler h = get(i);
                if (h.getLogicalName().equals(name)) {
                    return h;
                } else if (h.getLogicalName().equals(name + "_cascade1")) {
                    return h;
                } else if (h.getLogicalName().equals(name + "_cascade2")) {
                    return h;
                }
            }
            return null;
        }

        /**
         * For a name ending in _cascade1 looks up the base name plus _cascade2, and the other way
         * round; e.g. "box_cascade1" gives the handler of "box_cascade2". Other names, or a
         * partner not yet added, give null.
         */
        public SEHandler getPairSEHandler(String fullName) {
            if (fullName.endsWith("_cascade1") || fullName.endsWith("_cascade2")) {
                // The base name is everything before the first "_cascade", and the suffix is the
                // rest from there; the suffix checks below then compare against the full tail.
                String name = fullName.substring(0, fullName.indexOf("_cascade"));
                String suffix = fullName.substring(fullName.indexOf("_cascade"));
                if (suffix.equals("_cascade1"))
                    return get(name + "_cascade2");
                if (suffix.equals("_cascade2"))
                    return get(name + "_cascade1");
            }
            return null;
        }

        public synchronized SEHandler get(int index) {
            return (SEHandler) list.get(index);
        }

        /**
         * A name that get() already matches, including through a cascade suffix, is ignored, so
         * adding the same element twice builds one handler.
         */
        public synchronized void add(String name) {
            if (get(name) != null) {
                return;
            }
            // The database learns of the element only while the db agent reports active; the
            // handler is still created otherwise.
            if (smmMBean.dbOperationalStateAgent.isActive()) {
                subscriberDb.addSE(name);
            }
            // The handler's constructor already tries to connect and registers its connection
            // listener, before it is paired or placed in the list.
            SEHandler handler = new SEHandler(name);

            {
                // Pairing links both handlers and hands the new one the partner's lock object, so
                // redundancy changes of either member run under one monitor; an element without a
                // partner gets its own new lock.
                SEHandler pair = getPairSEHandler(name);
                handler.setPairHandler(pair);
                if (pair != null) {
                    pair.setPairHandler(handler);
                    handler.setCascadeLock(pair.getCascadeLock());
                } else {
                    Object lock = new Object();
                    handler.setCascadeLock(lock);
                }
            }
            // Added last, so the list only holds fully built and paired handlers.
            add(handler);
        }

        private void add(SEHandler handler) {
            list.add(handler);
        }

        /**
         * Closes the handler, drops its database rows while the db agent is active, and unlinks
         * the partner so it no longer points to a closed handler; the partner keeps the shared
         * lock object.
         */
        private void remove(SEHandler handler) {
            handler.close();
            if (smmMBean.dbOperationalStateAgent.isActive()) {
                subscriberDb.completelyRemoveSE(handler.getLogicalName());
            }
            SEHandler pair = handler.getPairHandler();
            if (pair != null) {
                pair.setPairHandler(null);
            }
            list.remove(handler);
        }

        /**
         * Resolved with the same suffix matching as get, so removing "box" can remove a handler
         * named "box_cascade1"; an unknown name does nothing.
         */
        public synchronized void remove(String name) {
            SEHandler handler = get(name);
            if (null != handler) {
                remove(handler);
            }
        }
    }

    /**
     * One element's connection, agent version, platform flags, redundancy status and sync task; it
     * receives RPC notifications from the element and connection events from the network model,
     * and both kinds of state change are replayed in order on eventsSequencer.
     */
    public class SEHandler implements RpcNotificationListener,
        ElementConnectionEventListener {
        /**
         * Set true only at the end of a successful setConnectionToActive and false by closeStream;
         * invoke and the perform methods read it without taking the handler's monitor.
         */
        private boolean connectionActive;

        private String seLogicalName;

        /**
         * Null while disconnected; initStream refuses to run while it is set, so closeStream has
         * to clear it between connections.
         */
        private RpcSessionObjectImpl rpcSession;

        /**
         * Non-null while a sync task owns the element; cleared by syncDone from the task itself or
         * by abortSynchronizationTask, and toString shows 'synchronizing' while it is set.
         */
        private SeSynchronizationTask syncTask;

        private Thread syncTaskThread;

        /**
         * Incremented per started sync and used only to number thread names, e.g. the third sync
         * of "box" runs on a thread named SmmSync(3)-box.
         */
        private int syncCount = 0;

        /**
         * True from the moment removeAllSubscribers starts its thread until that thread ends;
         * logout notifications are ignored and the outer removeAllSubscribers waits while it is
         * set.
         */
        private boolean duringSubscriberRemoval = false;

        /**
         * isDuringVpnRemoval reports true while this holds a name.
         */
        private String vpnToRemove = null;

        /**
         * Filled by getAgentVersions on connect; at -1 every version gate below returns false, so
         * an element whose version was never read is treated as the oldest agent.
         */
        private double minorVersion = -1;

        private int majorVersion = -1;

        /**
         * -1 while a sync is running or before the first one, 0 when synchronized, 100 after a
         * disconnect; getSmSynchronizationDone is true only at 0.
         */
        private int smSynchronizationFailuresPercentage = -1;

        /**
         * Grows with each missed reply seen in handleReply and is never reset, so the logging rate
         * is counted over the handler's whole life.
         */
        private long missedReplyExceptionCounter = 0;

        /**
         * Serializes connection and redundancy events for this element so they run one at a time
         * on the sequencer's thread instead of on the notifying thread.
         */
        private ThreadSequencer eventsSequencer = null;

        /**
         * Read directly, not through the getter, by the fan-out methods of the outer class; set by
         * setRedundacyStatusActive from the sequencer, from setConnectionToActive and from the
         * partner's failover.
         */
        private boolean isRedundancyStatusActive;

    public boolean getAllNotifications() {
      return false;
    }

    public void invoke(InvocationDescriptor operation, StreamReplyHandler replyHandler, Object handback, long timeout, 
            boolean shouldQuarantine) throws InterruptedException {
      // While the stream is inactive the operation goes to the else branch below and is dropped
      // with at most a debug line, so replyHandler never receives anything for it.
      if (isConnectionActive()) {
        if (seHandlerLogcat.isDebugEnabled()) {
          String s;
          // For an invocation the debug line adds the first parameter when it is a String, e.g.
          // 'sending login alice to box'; other call types log only the operation name.
          if (operation.getType() == 0) {
            Object args[] = operation.getParams();
            s = "sending " + operation.getOperationName() + ' ' + ((args != null && args.length > 0 && args[0] instanceof String) ? (String) args[0] : "") + " to " + seLogicalName;
          } else
            s = "sending " + operation.getOperationName() + " to " + seLogicalName;
          seHandlerLogcat.debug(s);
        }
        try {
          // Fixed 30-second limits per call type, equal to the class constants; the timeout
          // argument of this method does not change them.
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
          // Re-checks the connection because closeStream may have run while the call was blocked;
          // a disconnected element is not quarantined, and in both cases the interrupt is
          // rethrown.
          if (isConnectionActive()) {
            if (shouldQuarantine) {
              seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + seLogicalName + " caling quarantine", ie);
              try {
                // The reason text passed to the network model is the same whatever operation
                // failed; a failure of the quarantine call itself is logged and the interrupt is
                // still rethrown.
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
          // Any other failure, such as an RPC error, is logged and swallowed, so perform methods
          // that called invoke still report the operation as sent.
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
      // A second call does nothing; closeStream also aborts a running sync, and 100 percent marks
      // the element as unsynchronized for status queries.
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
      // Order matters below: the stream must exist before versions are read, the operation creator
      // depends on those versions, and the redundancy status decides whether a later sync runs. A
      // failure in any of these steps closes the stream again and leaves the handler inactive.
      if (isConnectionActive()) return;
      seHandlerLogcat.debug("set to active " + this);

      boolean streamCreated = initStream();
      if (streamCreated) {
        try {
          seHandlerLogcat.debug("stream init " + this);
          getAgentVersions();
          createLogonOperationCreator();
          setSEPullConfiguration();
          setLogoutRetry();
          
          // Agents below major 3 minor 1.0 cannot take part in cascade sync, so such an element is
          // treated as a standalone active box; if it was configured with a partner, a critical
          // error is recorded on the MBean.
          if (isCascadeSyncSupportedAtSce()) {
            initRedundancyStatus(); // in order to allow cascade-sync, SE must be marked as either active of standby
          } else {
            setRedundacyStatusActive(true); // in order to perform standalone-sync, SE must be marked as "I'm the active now", though redundancy isn't enabled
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
        // Set only after every set-up step succeeded, so invoke and the perform methods never use
        // a half-initialized stream or a null operation creator.
        connectionActive = true;
        seHandlerLogcat.debug("after set to active " + this);
        // The element is told the SM is connected before any resync, so it is informed even when
        // the restart check below returns early.
        signalSMConectedToSE();
        // While the SM restarts, neither a resync nor the reset to 0 percent happens here, so the
        // failures percentage keeps whatever value it had.
        if (AgentDelegate.isSmBeingRestarted()) return;
        if (SmmConfig.shouldSmResyncOnSCEReconnect()) {
          // Pull notifications are ignored while the reconnect sync runs; they are turned back on
          // here only when synchronizeBox throws, e.g. because the connection dropped again.
          setShouldHandlePullNotifications(false);
          try {
            synchronizeBox("SCE connection establishment", true, null);
          } catch (SeException exp) {
            setShouldHandlePullNotifications(true);
          }
        } else {
          // do not perform sync on SCE-reconnect, instead inform the core that connection is re-established
          try {
            // Without a resync the element is declared synchronized at once, which status queries
            // read as the SM connection being up.
            setSmSynchronizationFailuresPercentage(0);
          } catch (Throwable t) {
            logcat.fatal("could not inform SCE [" + seLogicalName + "] connection is re established", t);
          }
        }
      }
    }

    public void setSEPullConfiguration(){
      // Pushes the MBean's current pull mode to the element; run on every successful connect so a
      // restarted element gets the mode again.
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
        // Addresses the element by logical name through the network model proxy instead of through
        // rpcSession; updateSePullConfiguration uses it for agents of major version 3 or more.
        return SmmSEAgentApiFactory.createSmmSEAgentApi(nmProxy, new String[]{seLogicalName});
    }
    
    /**
     * Shows 'synchronizing' in place of status details while a sync task exists; otherwise e.g.
     * SEHandler[box(N/A), connection-active=false smConnectionUp=false(100%), status-active=true,
     * pair=none].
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
      // A second call while a removal runs returns at once; the flag is raised before the thread
      // starts, so two calls cannot start two removals.
      if (duringSubscriberRemoval) return;

      abortSynchronizationTask(); // sync cannot be performed concurrently to subscriber removal
      duringSubscriberRemoval = true;
      (new Thread("removeAllSubsFromSE-" + seLogicalName) {
        public void run() {
          // The thread holds the handler's monitor for the whole removal, which keeps synchronized
          // methods such as setConnectionToActive and synchronizeBox's start phase waiting until
          // the element call returns.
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
              // Cleared in finally, so a failed removal still lets logout notifications through
              // again and lets the outer domain clear finish.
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
      // Stops the task, then waits at most 10 seconds for its thread; both references are dropped
      // even if the thread has not ended by then, and an interrupt during the wait is swallowed.
      if (syncTask != null) {
        syncTask.stop();
        if (syncTaskThread != null) {
          try {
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
        // Returns null without error when syncing is disabled on the MBean, before the connection
        // is even checked; the other null return is a standby box in pull mode, further down.
        if (!smmMBean.isSyncEnabled()) {
            logcat.debug("sync is aborted because disable flag is raised");
            return null;
          }
      //note: in case syncResult is not provided a default one is created,
      //      however this value is not returned to the caller.     
      SeSynchronizationTask.SyncResult result = syncResult;
      // The task reports its error text into this object, which the wait below reads even when the
      // caller passed no result holder.
      if (result == null) result = new SeSynchronizationTask.SyncResult();

      String threadName;
      // The checks, the abort of a previous task and the start of the new one happen under the
      // handler's monitor, so two callers cannot start overlapping tasks.
      synchronized(this) {
        if (!isConnectionActive()) {
          String msg = seLogicalName + " is not active";
          throw new SeException(msg, seLogicalName);
        }

        // A running task is stopped first, so the newest request replaces an ongoing sync instead
        // of being refused.
        if (syncTask != null) abortSynchronizationTask();

        syncCount++;
        threadName = "SmmSync(" + syncCount + ")-" + seLogicalName;

        // -1 marks 'sync in progress' for status queries until the task reports an outcome.
        setSmSynchronizationFailuresPercentage(-1);
        if (smmMBean.getPullMode()) {
          if (!isRedundancyStatusActive) { // No Pull Sync when SM/SCE is standby
            logcat.debug("pull-sync is not performed on standby box");
            setSmSynchronizationFailuresPercentage(0); // a standby box is considered synchronized
            return null;
          }
          // Pull sync runs at the MBean's configured pull-sync rate and is started only for an
          // active box; push sync below is started whatever the redundancy status and gets the
          // status as an argument.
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

      // The join happens outside the monitor, so calls the task makes back into synchronized
      // methods, such as syncDone, can run while this caller waits.
      if (!immediateReturn) {
        try {
          syncTaskThread.join();
        }
        catch(InterruptedException ie) {
          logcat.warn("joining to " + threadName + " was interrupted", ie);
        }

        // result is never null here; a non-null message means the task failed, and it becomes an
        // SeException named after this element.
        if (result != null && result.getResult() != null) {
          String error = result.getResult();
          throw new SeException(error, seLogicalName);
        }
      }
      // After a wait this may be null if the finished task already called syncDone and cleared the
      // reference.
      return syncTaskThread;
    }

    /**
     * Returns the new count, which handleReply uses for its rate-limited logging.
     */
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
      // Agents with major version above 3, or 3 with minor at least 0.5, take reportToOs as an
      // argument; older agents get a separate partyDBSyncStart on the old API when reportToOs is
      // true, then the parameterless signal. A lost connection is logged at info level and not
      // rethrown.
      try {
          SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);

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
        // A failure is logged as fatal and not rethrown, so setConnectionToActive still completes
        // after this call.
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
        // Skipped for an inactive element, whose rpcSession may already be null.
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
        // Same version split as signalSyncStart: the new API takes both flags, older agents get
        // partyDBSyncEnd on the old API when reportToOs is true, then signalSyncEnd with the
        // success flag only.
        try {
            SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(rpcSession);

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
      // VPN sync signals use the new agent API whatever the agent version.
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
        // Agents passing isManagerSupportedAtSce get the call through the agent API, others
        // through the older SE API; the debug line names which one was used.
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
        // Run by removeAllSubscribers' background thread while it holds the handler's monitor;
        // exceptions propagate to that thread, which logs them.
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
    
    /**
     * Fetches one bulk of introduced parties from the position given by iterHigh and iterLow,
     * through the agent API or the older SE API by version; the raw result is decoded with
     * extractGetIntroducedBulkResults.
     */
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
    
    /**
     * The IPv6 bulk goes through the older SE API whatever the agent version, and its result is
     * decoded with extractGetIntroducedBulkIPv6Results.
     */
    public Object getIntroducedBulkIPv6(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
      Object retVal;

      logcat.debug("getIntroducedBulkIPv6");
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
    
    /**
     * Version gates: e.g. major 3 minor 0.5 passes this check but fails the cascade check (needs
     * 1.0) and the tunneled-IP check (needs 1.5), while any major above 3 passes all three.
     */
    private boolean isManagerSupportedAtSce(){
        return (majorVersion > 3 || (majorVersion == 3 && minorVersion >= 0.5));
    }
    
    public boolean isCascadeSyncSupportedAtSce(){
        return (majorVersion > 3 || (majorVersion == 3 && minorVersion >= 1.0));
    }
    
    public boolean isTunneledIpSupportedAtSce(){
        return (majorVersion > 3 || (majorVersion == 3 && minorVersion >= 1.5));
    }
        /**
         * Replaced by SEHandlers.add with an object shared with the cascade partner;
         * RedundancyStateRunnable synchronizes on it so the pair's status changes do not
         * interleave.
         */
        private Object cascadeLock = new Object();
        private SEHandler pairHandler = null;

        /**
         * Overwritten from SmmMbean.isAdditiveMappingPullMode before each pull response, so the
         * value the constructor may read from the RDR radius leg lasts only until the first pull
         * response.
         */
        private boolean isMappingAdditive = true;

        /**
         * Set by initStream from the platform string; the perform methods build descriptors
         * directly for isSCE10k and isvSCE handlers and throttle with pauseOperation mainly for
         * the others.
         */
        public boolean isSCE8k = false;

        public boolean isSCE10k = false;

        public boolean isvSCE = false;

        private String scePlatform = null;

        private String sce8k = "SCE8000";

        private String sce10k = "SCE10000";

        private String vSCE = "vSCE";

        /**
         * Per-element counters named after the element, created in the constructor and closed in
         * close; pauseOperation sums the login, logout, VPN login and VPN logout counters.
         */
        StatsVar statsVarLogin = null;

        StatsVar statsVarLogout = null;

        StatsVar statsVarVpnLogin = null;

        StatsVar statsVarVpnLogout = null;

        StatsVar statsVarPullResponse = null;

        StatsVar statsVarRename = null;

        StatsVar statsVarDroppedPullRequests = null;
        /**
         * Chosen per connection by createLogonOperationCreator; null until the first successful
         * connect, and the perform methods reach it only after checking connectionActive.
         */
        protected LogonOperationCreator logonOperationsCreator = null;

		/**
		 * Performs IPv6 pull response operation
		 * 
		 * @param oldName
		 *            Old subscriber name.
		 * @param sub
		 *            Holds subscriber information.
		 * @param handler
		 *            Stream Reply handler for the operation.
		 * @param handback
		 *            Parameter that is handed back in response.
		 * @throws InterruptedException
		 */
		public void performIPv6PullResponse(String oldName,
				DataRepository.SubscriberData sub, StreamReplyHandler handler,
				Handback handback) throws InterruptedException {
			// An inactive element gets nothing and the method returns quietly; otherwise a
			// descriptor is built and sent with this domain handler as reply handler.
			if (isConnectionActive()) {
				boolean containsVSAAttributes = false;
				InvocationDescriptor desc = null;
				ArrayList vsaAttributes = null;
				int size = 0;
				// With extended VSA support, only attribute names configured in the MBean's VSA
				// map turn into VSA entries; without it, or with no match, the arrays below stay
				// empty.
				if (SmmConfig.getExtendedVSASupport()) {
					vsaAttributes = getAttributeProperties(sub
							.getAttributeNames(), sub.getAttributeValues());
					containsVSAAttributes = vsaAttributes != null;
					if (containsVSAAttributes) {
						size = vsaAttributes.size();
					}
				}

				// Read per response, so a change of the additive pull mode on the MBean applies
				// from the next pull response.
				this.isMappingAdditive = SmmMbean.isAdditiveMappingPullMode();

				// Sized 0 when there are no VSA attributes, so builders receive empty arrays
				// rather than null.
				long[] vsa = new long[size];
				long[] vsaIds = new long[size];
				byte[] vsaTypes = new byte[size];
				byte[] vsaFlags = new byte[size];
				String[] vsaValues = new String[size];

				long[] subIPs = sub.getIPs();
				long[] subIPsP2 = sub.getIPsP2();
				short[] ipv6Prefix = sub.getIPV6Prefix();
				// Turns the two 64-bit halves of the address into the int form and the prefix into
				// the byte form that the agent operation takes.
				int[] ipv6AsIntArray = IPV6Utilities
						.get128BitIPv6LongArrayAsIntArray(subIPs, subIPsP2);
				byte[] ipv6PrefixAsByteArray = IPV6Utilities
						.getIPv6PrefixAsByteArray(ipv6Prefix);

				boolean containsRedirectionProfileId = false;
				int[] redirectionProfileAttributes = null;
				// Loads profile ids into sub; a subscriber missing from the database is printed
				// and ignored, leaving profile1 null, so no redirection data is sent.
				if (SmmConfig.isProfileRedirectionEnabled()) {

					try {
						getRedirectionProfileIds(sub, sub.getName());
					} catch (SubscriberDoesNotExistException e) {

						e.printStackTrace();
					}

					if (sub.getProfile1() != null) {
						redirectionProfileAttributes = ArrayUtilities
								.getRedirectionProfileLongArrayAsIntArray(sub
										.getProfile1(), sub.getProfile2());
					}
					// Redirection data is sent only when profile redirection is enabled and the
					// subscriber has a first profile.
					containsRedirectionProfileId = redirectionProfileAttributes != null;

				}

				if (containsVSAAttributes) {
					for (int i = 0; i < size; i++) {
						// Unpacks each Object[] built by getAttributeProperties in order: code,
						// vendor id, type, flag, value; the casts rely on the configured code and
						// vendor id being Long values.
						Object[] attribs = (Object[]) vsaAttributes.get(i);
						vsa[i] = (Long) attribs[0];
						vsaIds[i] = (Long) attribs[1];
						vsaTypes[i] = (Byte) attribs[2];
						vsaFlags[i] = (Byte) attribs[3];
						vsaValues[i] = (String) attribs[4];
					}

					if (logcat.isDebugEnabled()) {
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
						strBuilder.append("VSA Code Size->").append(vsa.length)
								.append(" Values->").append(Arrays.toString(vsa));
						strBuilder.append("Vendor ID's Size->").append(
								vsaIds.length).append(" Values->").append(
								Arrays.toString(vsaIds));
						strBuilder.append("Vsa Type Size->").append(
								vsaTypes.length)
								.append(" Values->").append(Arrays.toString(vsaTypes));
						strBuilder.append("Vsa Flags Size->").append(
								vsaFlags.length).append(" Values->").append(
								Arrays.toString(vsaFlags));
						strBuilder.append("Vsa Data Size->").append(
								vsaValues.length)
								.append(" Values->").append(Arrays.asList(vsaValues));
						if(containsRedirectionProfileId){
							strBuilder.append("Redirection Data Size->").append(redirectionProfileAttributes.length)
						.append(" Values->").append(Arrays.asList(redirectionProfileAttributes));
						}

						logcat.debug(strBuilder.toString());
					}
					// Counted before the descriptor is built, so the pull-response counter
					// includes responses for which no descriptor came back.
					statsVarPullResponse.increaseCount();

					// For isSCE10k or isvSCE handlers without redirection the descriptor is built
					// here, with tunables converted to strings and the package id possibly
					// extended by add-on packages; every other combination of platform,
					// redirection and add-on packages goes through the version-specific creator.
					if (isSCE10k || isvSCE) {
						if (!containsRedirectionProfileId) {

							// String tunable values are created here because the packageId entry
							// may be rewritten in place below before being sent.
							String[] stringTunableValues = LogonOperationCreatorImpl
									.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								// Appends the add-on list to the packageId tunable in place; e.g.
								// packageId "5" and an add-on value printing as "7,9" become
								// "5,7,9".
								setAddOnPackageValuesToSCE(sub,
										stringTunableValues);
							}

							// The debug line shows the packageId value after any add-on packages
							// were appended.
							if (logcat.isDebugEnabled()) {
								StringBuilder strBuilder = new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder
											.append(
													"Add On Package Enabled and packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								} else {
									strBuilder.append("packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}

							// Built directly against the agent with a fixed fifth argument of 255
							// and the VSA arrays, using the IPv6 pull-response VSA signature.
							desc = new InvocationDescriptorImpl(
									MBeanNames.SMM_AGENT, "ipv6PullResponse",
									new Object[] { oldName, sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											new Integer(255), ipv6AsIntArray,
											ipv6PrefixAsByteArray,
											sub.getState(),
											this.isMappingAdditive, vsa, vsaIds,
											vsaFlags, vsaTypes, vsaValues },
									SmmSEAgentApiImpl.IPV6_PULL_RESPONSE_VSA_SIGNATURE);
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}

					} else {
						if (!containsRedirectionProfileId) {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues);
							}
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}
					}
				} else {
					// Without VSA attributes the same platform and redirection split applies;
					// creator calls still receive the empty VSA arrays.
					statsVarPullResponse.increaseCount();
					if (isSCE10k || isvSCE) {
						if (!containsRedirectionProfileId) {

							String[] stringTunableValues = LogonOperationCreatorImpl
									.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {

								setAddOnPackageValuesToSCE(sub,
										stringTunableValues);
							}
							if (logcat.isDebugEnabled()) {
								StringBuilder strBuilder = new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder
											.append(
													"Add On Package Enabled and packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								} else {
									strBuilder.append("packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}
							// The direct descriptor here has no VSA arguments and uses the
							// matching signature without VSA.
							desc = new InvocationDescriptorImpl(
									MBeanNames.SMM_AGENT, "ipv6PullResponse",
									new Object[] { oldName, sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											new Integer(255), ipv6AsIntArray,
											ipv6PrefixAsByteArray,
											sub.getState(),
											this.isMappingAdditive },
									SmmSEAgentApiImpl.IPV6_PULL_RESPONSE_WITHOUT_VSA_SIGNATURE);
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}
					} else {
						if (!containsRedirectionProfileId) {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues);
							}
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}
					}
				}

				// Pull responses reply to the outer handler and are not quarantined on interrupt;
				// a null descriptor is only logged at debug level.
				if (desc != null) {
					invoke(desc, SmmDomainHandler.this, handback, 1L, false);
				} else {
					logcat
							.debug("'createPullResponseipv6' returned 'NULL' operation decsriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		/**
		 * Performs Update Operation for rename.
		 * 
		 * @param sub
		 *            Subscriber Data
		 * @param oldName
		 *            Old subscriber name
		 * @param handler
		 *            Stream reply handler for the operation.
		 * @param handback
		 *            Parameter that is handed back in response.
		 * @throws InterruptedException
		 */
		public void performRename(DataRepository.SubscriberData sub, String oldName,
				StreamReplyHandler handler, Handback handback)
				throws InterruptedException {
			if (isConnectionActive()) {
				// Counted before the descriptor is built; a rename carries only the old and new
				// names, and a null descriptor is logged at debug level.
				statsVarRename.increaseCount();
				InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator
						.createRenameOperation(oldName, sub.getName());
				if (desc != null) {
					// Renames are quarantined on interrupt like logins and logouts.
					invoke(desc, handler, handback, 30L * 1000, true);
				} else {
					logcat
							.debug("'createRenameOperation' returned 'NULL' operation descriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		public void performRemove(DataRepository.SubscriberData sub,
				StreamReplyHandler handler, Handback handback)
				throws InterruptedException {
			if (isConnectionActive()) {
				// A remove counts as a logout, so it also feeds the sum pauseOperation throttles
				// on, though this method does not call pauseOperation itself.
				statsVarLogout.increaseCount();
				// The logout is built with null mapping arguments and a true final flag, where
				// performLogout passes the removed mappings and false.
				InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator
						.createLogoutOperation(
								SmmDomainHandler.this.smmAgentApi,
								this.seLogicalName, sub.getName(), null,
								null, null, null, null, true);
				if (desc != null) {
					invoke(desc, handler, handback, 30L * 1000, true);
				} else {
					logcat
							.debug("'createLogoutOperation (for remove)' returned 'NULL' operation descriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		/**
		 * Performs remove VPN operation.
		 * 
		 * @param vpn
		 *            VPN data holder.
		 * @param handler
		 *            Stream Reply handler for the operation.
		 * @param handback
		 *            Parameter that is handed back in response.
		 * @throws InterruptedException
		 */
		public void performVpnRemove(DataRepository.VpnData vpn,
				StreamReplyHandler handler, Handback handback)
				throws InterruptedException {
			if (isConnectionActive()) {
				// No counter is increased for a VPN remove; the creator gets null mappings and the
				// flags true, false, where performVpnLogout passes removed mappings and false,
				// false.
				InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator
						.createVpnLogoutOperation(
								SmmDomainHandler.this.smmAgentApi,
								this.seLogicalName, vpn.getName(),
								null,
								null,
								null,
								true,
								false);

				// Handlers other than isSCE10k and isvSCE are throttled before the descriptor is
				// sent.
				if (!isSCE10k && !isvSCE) {
					pauseOperation();
				}
				if (desc != null) {
					invoke(desc, handler, handback, 30L * 1000, true);
				} else {
					logcat
							.debug("'createVpnLogoutOperation (for remove)' returned 'NULL' operation descriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		/**
		 * Sets the cascade lock (to manage cascading updates).
		 * 
		 * @param lock
		 *            The cascade lock to set.
		 */
		public final synchronized void setCascadeLock(Object lock) {
			// Called by SEHandlers.add before the handler is in the list, so later readers see the
			// shared lock of the pair.
			this.cascadeLock = lock;
		}

		/**
		 * Gets the cascadeLock.
		 * 
		 * @return Returns the cascadeLock.
		 */
		public final Object getCascadeLock() {
			return this.cascadeLock;
		}

		/**
		 * Gets the pairHandler.
		 * 
		 * @return Returns the pairHandler.
		 */
		public final synchronized SEHandler getPairHandler() {
			// Synchronized like the setter, because SEHandlers.add and remove change the pair link
			// from another handler's code path.
			return this.pairHandler;
		}

		/**
		 * Sets the pairHandler.
		 * 
		 * @param handler
		 *            The pairHandler to set.
		 */
		public final synchronized void setPairHandler(SEHandler handler) {
			this.pairHandler = handler;
		}

		/**
		 * Sets the isRedundancyStatusActive.
		 * 
		 * @param isActive
		 *            The isRedundancyStatusActive to set.
		 */
		public final void setRedundacyStatusActive(boolean isActive) {
			// Not synchronized; called from the sequencer, from setConnectionToActive and from the
			// partner's failover, and RedundancyStateRunnable wraps its calls in the cascade lock.
			this.isRedundancyStatusActive = isActive;
		}

		/**
		 * Gets the isRedundancyStatusActive.
		 * 
		 * @return Returns the isRedundancyStatusActive.
		 */
		public final boolean isRedundancyStatusActive() {
			return this.isRedundancyStatusActive;
		}

		/** Used to change the operation mode. */
		class RedundancyStateRunnable implements Runnable {
			/** Potential new handler for the SE. */
			private SEHandler handler;

			/** Potential redundancy mode we get. */
			private boolean newIsActive;

			@Override
			public String toString() {
				return super.toString();
			}

			/**
			 * Redundancy state runnable constructor.
			 * 
			 * @param h
			 *            The handler associated with the task.
			 * @param newActive
			 *            The new redundancy mode.
			 */
			public RedundancyStateRunnable(SEHandler h, boolean newActive) {
				this.handler = h;
				this.newIsActive = newActive;
			}

			/**
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				// Queued on eventsSequencer by handleNotification; holds the pair's shared cascade
				// lock so status changes of both members run one after the other.
				synchronized (this.handler.getCascadeLock()) {
					logcat
							.debug("RedundancyStateRunnable.run called - "
									+ rpcSession.getIpAddress()
									+ " newIsActive - " + this.newIsActive);

					boolean oldIsActive = this.handler.isRedundancyStatusActive();
					this.handler.setRedundacyStatusActive(this.newIsActive);
					// Only a false-to-true change triggers failover handling: this handler's
					// running sync is stopped, then the partner is forced non-active and its sync
					// stopped too.
					if (!oldIsActive && this.newIsActive) {
						logcat.info(rpcSession.getIpAddress()
								+ " became active - synchronizing it");
						this.handler.abortSynchronizationTask();

						SEHandler pairSeHandler = this.handler.getPairHandler();
						if (pairSeHandler != null) {
							pairSeHandler.setRedundacyStatusActive(false);
							pairSeHandler.abortSynchronizationTask();

							// While the db agent is active, the database is told of the failover
							// from the partner to this element before the resync starts.
							if (smmMBean.dbOperationalStateAgent.isActive()) {
								subscriberDb
										.sceFailover(this.handler
												.getLogicalName(), pairSeHandler
												.getLogicalName());
							}
						}

						// The resync does not wait, and a failure to start it is ignored, leaving
						// the element marked active.
						try {
							logcat
									.debug("RedundancyStateRunnable - synchronizing "
											+ rpcSession.getIpAddress());
							synchronizeBox("Redundancy status change for "
									+ rpcSession.getIpAddress(), true,
									null);
						} catch (SeException e) {
							// Ignored.
						}
					} else if (oldIsActive && !this.newIsActive) {
						logcat.info(rpcSession.getIpAddress()
								+ " became non-active - disabling its sync");
						this.handler.abortSynchronizationTask();
					}
				}
			}
		}

		public boolean performVpnLogin(DataRepository.VpnData vpn, StreamReplyHandler handler, Object handback) throws InterruptedException {
			// Returns true once a descriptor was handed to invoke, even if invoke only logged a
			// failure; false when the element is inactive or the creator returned null.
			if (isConnectionActive()) {
				statsVarVpnLogin.increaseCount();
				
				InvocationDescriptor desc = null;
				boolean containsRedirectionProfileId=false;
				int [] redirectionProfileAttributes=null;
				
				if (SmmConfig.isProfileRedirectionEnabled()) {
					// Load the profile redirection values into the VPN data
					try {
						// Loads redirection profiles into the VPN data; a missing entry is printed
						// and ignored, leaving profile1 null so the plain login is built.
						SmmDomainHandler.this.getSubsProfileRedirectionInfoUpOnVpnLogin(vpn);
					} catch (SubscriberDoesNotExistException e) {
						e.printStackTrace();
					}
					
					if (vpn.getProfile1()!=null) {
						redirectionProfileAttributes=ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(vpn.getProfile1(),vpn.getProfile2());
					}
					
					containsRedirectionProfileId = (redirectionProfileAttributes != null);
				} 
				
				
				// The VPN login carries PE addresses, labels as a primitive array and tunnel ids,
				// plus redirection data only when profiles were found.
				if (containsRedirectionProfileId) {
						desc = (InvocationDescriptor) logonOperationsCreator.createVpnLoginOperation(smmAgentApi,
								seLogicalName, vpn.getName(),
								vpn.getMappings().getPeIpAddrs(),
								ArrayUtilities.convertToBasicTypeArray(vpn.getMappings().getLabels()),
								vpn.getTunnelIDs(),
								redirectionProfileAttributes
								);
				}else{
					desc = (InvocationDescriptor) logonOperationsCreator.createVpnLoginOperation(smmAgentApi,
							seLogicalName, vpn.getName(),
							vpn.getMappings().getPeIpAddrs(),
							ArrayUtilities.convertToBasicTypeArray(vpn.getMappings().getLabels()),
							vpn.getTunnelIDs()
							);
				}

				// pause further operations while this one is invoked
				if (!isSCE10k && !isvSCE) {
					// Throttled after the descriptor is built and before it is sent, and only for
					// handlers other than isSCE10k and isvSCE.
					pauseOperation();
				}

				if (desc != null) {
					invoke(desc, handler, handback, 30000L, true);
					
					return true;
				} else {
					logcat.debug("'createVpnLogintOperation' returned 'NULL' operation descriptor for SCE "
							+ seLogicalName);
				}
			}
			
			return false;
		}
		
		public boolean performVpnLogout(DataRepository.VpnData vpn, StreamReplyHandler handler, Object handback) throws InterruptedException {
			// Sends only the removed mappings, labels and tunnel ids; the result follows the same
			// true/false rule as performVpnLogin.
			if (isConnectionActive()) {
				statsVarVpnLogout.increaseCount();
				
				InvocationDescriptor desc = (InvocationDescriptor) logonOperationsCreator
				.createVpnLogoutOperation(smmAgentApi, seLogicalName,
						vpn.getName(),
						vpn.getRemovedMappings().getPeIpAddrs(), 
						ArrayUtilities.convertToBasicTypeArray(vpn.getRemovedMappings().getLabels()),
						vpn.getRemovedTunnelIDs(), 
						false, false);

				// pause further operations while this one is invoked
				if (!isSCE10k && !isvSCE) {
					pauseOperation();
				}
				
				if (desc != null) {
				
					invoke(desc, handler, handback, 30000L, true);
					
					return true;
				}  else  {
					logcat.debug("'createVpnLogoutOperation' returned 'NULL' operation descriptor for SCE "
							+ seLogicalName);
				}
			}
			
			return false;
		}
		
		public void performPullResponse(String oldName, DataRepository.SubscriberData sub, StreamReplyHandler handler, Handback handback) throws InterruptedException {
			// IPv4 counterpart of performIPv6PullResponse: the same VSA, redirection and add-on
			// choices, with the descriptor built directly only for isSCE10k or isvSCE handlers
			// without redirection.
			if (isConnectionActive()) {
				
				InvocationDescriptor desc = null;
				boolean containsVSAAttributes = false;
				ArrayList vsaAttributes = null;

				if (SmmConfig.getExtendedVSASupport()) {
					vsaAttributes = getAttributeProperties(sub
							.getAttributeNames(), sub.getAttributeValues());
					
					containsVSAAttributes = (vsaAttributes != null);
				}
				
				// Read per response, like the IPv6 variant, so the MBean's additive pull mode
				// applies to the next response.
				isMappingAdditive = SmmMbean.isAdditiveMappingPullMode();
				
				boolean containsRedirectionProfileId=false;
				int [] redirectionProfileAttributes=null;
				
				if (SmmConfig.isProfileRedirectionEnabled()) {
					// Load the profile redirection values into the subscriber data
					try {
						getRedirectionProfileIds(sub,sub.getName());
					} catch (SubscriberDoesNotExistException e) {
						e.printStackTrace();
					}
					
					if (sub.getProfile1()!=null) {
						redirectionProfileAttributes=ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(sub.getProfile1(),sub.getProfile2());
					}
					
					containsRedirectionProfileId = (redirectionProfileAttributes != null);
				}

				StringBuilder strBuilder= null;
				// VSA arrays are built only when attributes matched; the non-VSA branch below uses
				// creator overloads without VSA arguments instead of empty arrays.
				if(containsVSAAttributes) {
					// Setting VSA to response operation
					int size = vsaAttributes.size();

					long[] vsa = new long[size];
					long[] vsaIds = new long[size];
					byte[] vsaTypes = new byte[size];
					byte[] vsaFlags = new byte[size];
					String[] vsaValues = new String[size];

					for (int i = 0; i < size; i++) {
						Object[] attribs = (Object[]) vsaAttributes.get(i);			
						vsa[i] = ((Long) attribs[0]).longValue();
						vsaIds[i] = ((Long) attribs[1]).longValue();
						vsaTypes[i] = ((Byte) attribs[2]).byteValue();
						vsaFlags[i] = ((Byte) attribs[3]).byteValue();
						vsaValues[i] = (String) attribs[4];			
					}

					
					if (logcat.isDebugEnabled()) {
						strBuilder= new StringBuilder();
						strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
						strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
						strBuilder.append("Vendor ID's Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
						strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
						strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
						strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
						if (containsRedirectionProfileId) {
							strBuilder.append("Redirection Data Size->").append(redirectionProfileAttributes.length).append(" Values->").append(Arrays.toString(redirectionProfileAttributes));
						}
						logcat.debug(strBuilder.toString());
					}
					statsVarPullResponse.increaseCount();

					// Handlers other than isSCE10k and isvSCE always go through the creator, with
					// or without redirection and add-on packages.
					if (!isSCE10k && !isvSCE) {
						if (!containsRedirectionProfileId) {
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues, sub.getAddOnPackages());
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues);
							
							}
							
						} else {
							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null){
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues, redirectionProfileAttributes,sub.getAddOnPackages()
										);
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues, redirectionProfileAttributes
										);
							}
							
						}
					} else {
						if (!containsRedirectionProfileId) {
							
							// String tunable values are needed here because packageId may be
							// extended with add-on packages before the descriptor is built.
							String[] stringTunableValues= LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()) {
								if(sub.getAddOnPackages()!= null) {
									setAddOnPackageValuesToSCE(sub,stringTunableValues);
								}
							}
							
							if(logcat.isDebugEnabled()) {
								strBuilder=new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								} else {
									strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}

							
							// Built directly with masks derived from the significant bits by
							// createMasks; here vsaFlags come before vsaTypes, the reverse of the
							// creator calls, matching the order of this signature constant.
							desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT,
									"pullResponse",
									new Object[] {
											oldName, 
											sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											Integer.valueOf(255),
											sub.getIPs(),
											LogonOperationCreatorImpl.createMasks(sub.getSignificantBits()),
											sub.getState(),
											Boolean.valueOf(isMappingAdditive),
											vsa,
											vsaIds,										
											vsaFlags,
											vsaTypes,
											vsaValues
											
									}, SmmSEAgentApiImpl.PULL_RESPONSE_VSA_METER_WITH_VLANS_REMOVAL_SIGNATURE);

						} else {
							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
									vsa, vsaIds, vsaTypes, vsaFlags,
									vsaValues, redirectionProfileAttributes,sub.getAddOnPackages()
									);
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
									vsa, vsaIds, vsaTypes, vsaFlags,
									vsaValues, redirectionProfileAttributes
									);
							}
						}					
					}

				} else {
					// No VSA values present
					statsVarPullResponse.increaseCount();

					// Without VSA attributes the creator overloads take no VSA arrays at all, only
					// redirection data and add-on packages where present.
					if (!isSCE10k && !isvSCE) {
						if (!containsRedirectionProfileId) {							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive, sub.getAddOnPackages()
										);
							} else {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive
										);
								
								
							}
						}else{
							if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										redirectionProfileAttributes, sub.getAddOnPackages());
								
							} else {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										redirectionProfileAttributes
										);
						
							}
						}
					} else {
						if (!containsRedirectionProfileId) {
							
							String[] stringTunableValues= LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()) {
								if(sub.getAddOnPackages()!= null) {
								setAddOnPackageValuesToSCE(sub,stringTunableValues);
								}
							}
							
							if(logcat.isDebugEnabled()) {
								strBuilder=new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								} else {
									strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}

							
							// Direct descriptor without VSA arguments, sent with the
							// meter-with-VLAN-removal signature.
							desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT,
									"pullResponse",
									new Object[] {
											oldName, 
											sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											Integer.valueOf(255),
											sub.getIPs(),
											LogonOperationCreatorImpl.createMasks(sub.getSignificantBits()),
											sub.getState(),
											Boolean.valueOf(isMappingAdditive)
									}, SmmSEAgentApiImpl.PULL_RESPONSE_METER_WITH_VLAN_REMOVAL_SIGNATURE);

						} else {
							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
											redirectionProfileAttributes,sub.getAddOnPackages()
									);
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
											redirectionProfileAttributes
									);
							}
						}
					}
				}

				if (desc != null) {
					invoke(desc, SmmDomainHandler.this, handback,
							1, false);//do not quarantine pull-response
					
					// Queue the subscriber for quota update
					if (SmmConfig.getLoginWithQuotaSupport() && sub.getIPs()!=null){
						// With login-with-quota support and IPv4 mappings present, the subscriber
						// name, package id and element name are queued for a quota update after
						// the pull response is sent; without a packageId tunable only a warning is
						// logged.
						int packageIdIndex = LogonOperationWithQuota.getpackageIdIndex(sub.getTunableNames());
						if (packageIdIndex!=-1){
							LogonOperationWithQuota.insertDataToQueue(new Object[]{sub.getName(),new Integer(sub.getTunableValues()[packageIdIndex]),handback.se});
							if(logcat.isDebugEnabled())
								logcat.debug("Subscriber ID"+sub.getName()+" and PackageID "+ sub.getTunableValues()[packageIdIndex] + "and SCE Name "+ handback.se +" are inserted into Queue.");
						}
						else
						{
							logcat.warn("packageIdIndex is "+ packageIdIndex + ", quota update will not be happen for the subscriber "+sub.getName());
						}
					}
					
				} else {
					logcat.debug("'createPullResponse' returned 'NULL' operation decsriptor for SCE "
							+ seLogicalName);
				}
			}
		}

        /**
         * Builds the IPv6 login operation for the subscriber and sends it to the SE.
         * @return true if an operation was sent
         * @throws InterruptedException
         */
        public boolean performIPv6Login(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback)
                throws InterruptedException {
            // An inactive element returns false before any counter is increased.
            if (!isConnectionActive())
                return false;
            /**
             * Additive mappings are always set.
             */
            boolean additive_mappings = true;
            long[] subIPs = sub.getIPs();
            // In pull mode the creator is told to ignore a subscriber the element does not know;
            // the direct descriptors send the negated value in the corresponding argument.
            boolean ignoreIfNotExist = SmmDomainHandler.this.smmMBean.getPullMode();
            // increase counter for statistics
            statsVarLogin.increaseCount();
            InvocationDescriptor desc = null; 
            /**
             * The VSA attributes are only used when extended VSA support is enabled.
             */
            boolean containsVSAAttributes = false;
            ArrayList vsaAttributes = null;
            int size = 0;
            if(SmmConfig.getExtendedVSASupport()) {
                vsaAttributes = getAttributeProperties(sub.getAttributeNames(),sub.getAttributeValues());
                containsVSAAttributes = (vsaAttributes !=null);
                if(containsVSAAttributes)
                    size = vsaAttributes.size();
            }
            /**
             * Arrays for Loading the VSA Attributes
             */
            long vsa[] = new long[size];
            long vsaIds[] = new long[size];
            byte vsaTypes[] = new byte[size];
            byte vsaFlags[] = new byte[size];
            String vsaValues[] = new String[size];
            short ipv6Prefix[] = sub.getIPV6Prefix();
            // Empty arrays, not null, are sent when the subscriber has no IPs; the prefix is
            // converted only when IPs and a prefix both exist.
            int[] ipv6AsIntArray = new int[0];
            byte[] ipv6PrefixAsByteArray = new byte[0];
            if(subIPs != null){
                ipv6AsIntArray = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(subIPs,sub.getIPsP2());
                if (ipv6Prefix != null){
                    ipv6PrefixAsByteArray = IPV6Utilities.getIPv6PrefixAsByteArray(ipv6Prefix);
                }
            }
            /**
             * In case of Redirection profiles, the profile Ids are loaded into the
             * subscriber and added to the profile Redirection Attributes array.
             * The existence of profile 1 is taken as the flag.
             */
            boolean containsRedirectionProfileId = false;
            int[] redirectionProfileAttributes = null;
            // A missing subscriber only logs a warning, leaving profile1 null and the redirection
            // flag false.
            if(SmmConfig.isProfileRedirectionEnabled()){
                try {
                    getRedirectionProfileIds(sub,sub.getName());
                } catch (SubscriberDoesNotExistException e) {
                    SmmDomainHandler.logcat.warn("Subscriber does not exist so far for profile Redirection info");
                }
                if(sub.getProfile1() != null)
                    redirectionProfileAttributes = ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(sub.getProfile1(),sub.getProfile2());
                /**
                 * Make the Boolean True, in case of the redirection Profile Ids exist
                 */
                containsRedirectionProfileId = (redirectionProfileAttributes != null);
            }
            /**
             * Implementation of Extended VSA Provisioning
             */
            if(containsVSAAttributes) {
                for (int i = 0; i < size; i++) {
                    Object[] attribs = (Object[]) vsaAttributes.get(i);
                    vsa[i] = (Long) attribs[0];
                    vsaIds[i] = (Long) attribs[1];
                    vsaTypes[i] = (Byte) attribs[2];
                    vsaFlags[i] = (Byte) attribs[3];
                    vsaValues[i] = (String) attribs[4];
                }
                if(logcat.isDebugEnabled()) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("VSA Attribute details for IPv6 Subscriber:").append(sub.getName());
                    strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
                    strBuilder.append("Vendor ID's Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
                    strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
                    strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
                    strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
                    /**
                     * Debugging for Redirection Profile Attributes
                     */
                    if (containsRedirectionProfileId) {
                        strBuilder.append("Redirection Data Size->").append(redirectionProfileAttributes.length).append(" Values->").append(Arrays.toString(redirectionProfileAttributes));
                    }
                    logcat.debug(strBuilder.toString());
                }
                /**
                 * For SCE 10K and vSCE without redirection profiles the operation is built directly
                 */
                if (isSCE10k || isvSCE) {
                    // In this method pauseOperation follows every creator-built descriptor,
                    // including isSCE10k and isvSCE handlers with redirection, but never a
                    // directly built one.
                    if (!containsRedirectionProfileId) {
                        String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            setAddOnPackageValuesToSCE(sub, stringTunableValues);
                        }
                        if(SmmDomainHandler.logcat.isDebugEnabled()) {
                            StringBuilder strBuilder = new StringBuilder();
                            if(SmmConfig.isAddonPackageEnabled()) {
                                strBuilder.append("Add On Package Enabled and" + " packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            } else {
                                strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            }
                            logcat.debug(strBuilder.toString());
                        }
                        // Direct IPv6 login for isSCE10k or isvSCE handlers without redirection,
                        // with the VSA arrays and the 3_1_5 save signature.
                        desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT,"ipv6Login",new Object[]{
                                sub.getName(),
                                sub.getTunableNames(),
                                stringTunableValues,
                                // package id is always 0xFF
                                Integer.valueOf(255),
                                ipv6AsIntArray,
                                ipv6PrefixAsByteArray,
                                sub.getState(),
                                !ignoreIfNotExist,
                                false,
                                additive_mappings,
                                vsa,vsaIds,vsaTypes,vsaFlags,vsaValues
                        },SmmSEAgentApiImpl.LOGIN_IPV6_WITH_SAVE_VSA_SIGNATURE_3_1_5);
                    } else {
                        if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(),
                                    ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa,vsaIds,vsaTypes,vsaFlags,vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());
                            pauseOperation();
                        }else{
                        desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                SmmDomainHandler.this.smmAgentApi,
                                sub.getName(),
                                ipv6AsIntArray, ipv6PrefixAsByteArray,
                                sub.getTunableNames(),
                                sub.getTunableValues(), sub.getState(),
                                additive_mappings, ignoreIfNotExist,
                                vsa,vsaIds,vsaTypes,vsaFlags,vsaValues,redirectionProfileAttributes);
                        pauseOperation();
                        }
                    }
                } else {
                    if(!containsRedirectionProfileId) {
                        if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,sub.getAddOnPackages());
                                    pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                                    pauseOperation();
                        }
                    } else {
                        if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());
                                    pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes);
                                    pauseOperation();
                        }
                    }
                }
            } else {
                /**
                 * Non-VSA version of the login.
                 * For SCE 10K and vSCE without redirection profiles the operation is built directly.
                 */
                if (isSCE10k || isvSCE) {
                    if (!containsRedirectionProfileId) {
                        String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            setAddOnPackageValuesToSCE(sub, stringTunableValues);
                        }
                        if(SmmDomainHandler.logcat.isDebugEnabled()) {
                            StringBuilder strBuilder = new StringBuilder();
                            if(SmmConfig.isAddonPackageEnabled()) {
                                strBuilder.append("Add On Package Enabled and" + " packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            } else {
                                strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            }
                            logcat.debug(strBuilder.toString());
                        }
                        // Same direct IPv6 login without VSA arguments, using the matching 3_1_5
                        // signature.
                        desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT, "ipv6Login",
                                new Object[]{sub.getName(),
                                        sub.getTunableNames(),
                                        stringTunableValues,
                                        // package id is always 0xFF
                                        Integer.valueOf(255),
                                        ipv6AsIntArray,
                                        ipv6PrefixAsByteArray,
                                        sub.getState(),
                                        !ignoreIfNotExist,
                                        false,
                                        additive_mappings
                                }, SmmSEAgentApiImpl.LOGIN_IPV6_WITHOUT_VSA_SIGNATURE_3_1_5);
                    } else {
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());

                            pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes);
                            pauseOperation();
                        }
                    }
                } else {
                    if (!containsRedirectionProfileId) {
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,sub.getAddOnPackages());

                            pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                            pauseOperation();
                        }
                    } else {
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());

                            pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes);
                            pauseOperation();
                        }
                    }
                }
            }
            // Returns true once the descriptor is handed to invoke; interrupts propagate from
            // invoke, other send failures are only logged there.
            if (desc != null)
            {
                invoke(desc, handler, handback, 30 * 1000, /* shouldQuarantine */ true);
                return true;
            }
            SmmDomainHandler.logcat.debug("'createIPv6LoginOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName);
            return false;
        }

        /**
         * Loads the redirection profile Ids of the subscriber
         * @param sub
         * @param subName
         * @throws SubscriberDoesNotExistException
         */
        private void getRedirectionProfileIds(DataRepository.SubscriberData sub, String subName) throws SubscriberDoesNotExistException {
            // Fills the subscriber's profile fields from the database; a missing subscriber
            // propagates as SubscriberDoesNotExistException so callers can log it and continue.
            SmmDomainHandler.this.subscriberDb.getSubsProfileRedirectionInfoUpOnLogin(sub, sub.getName());
        }

        /**
         * Returns null, not an empty list, when names are null or empty or none of them is
         * configured in the MBean's VSA map.
         */
        private ArrayList getAttributeProperties(String[] attributeNames, String[] attributeValues) {
            if( attributeNames == null || attributeNames.length == 0)
                return null;
            ArrayList value = new ArrayList();
            HashMap vsaConfigMap = SmmDomainHandler.this.smmMBean.getExtendedVSAConfig();
            for (int i = 0; i < attributeNames.length; i++) {
                if (vsaConfigMap.containsKey(attributeNames[i])) {
                    try {
                        ArrayList vsaConfig = (ArrayList) vsaConfigMap.get(attributeNames[i]);
                        SmmDomainHandler.logcat.debug(attributeNames[i] + "extracted VSA Attributes:" + vsaConfig);
                        // Each match adds code and vendor id from config entries 0 and 1, entry 2
                        // parsed as a byte type, a zero flag and the subscriber's value. Inserting
                        // at index 0 reverses the order: names [a, b] both configured give [b, a].
                        // A bad entry or a missing value is skipped with a debug line.
                        value.add(0,
                                new Object[]
                                        {
                                                vsaConfig.get(0), vsaConfig.get(1),
                                                new Byte((String) vsaConfig.get(2)),
								/* Considering Flag is ZERO by Default. */
                                                new Byte("0"),
                                                attributeValues[i], /* Subscriber Login Value. */
                                        }
                        );
                    } catch (Exception e) {
                        SmmDomainHandler.logcat.debug("Error while extracting VSA Attributes:" + attributeNames[i]);
                    }
                }
            }
            return (value.size() == 0) ? null : value;
        }

        /**
         * Sends logout request to the enforcer.
         */
        public boolean performLogout(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback)
                throws InterruptedException {
            // An inactive element returns false before the logout counter is increased.
            if (!isConnectionActive())
                return false;

            // increase counter for statistics
            statsVarLogout.increaseCount();

            // Built from the removed plain and tunneled mappings and removed tunneled VPN names,
            // so a logout sends what the update took away, not the subscriber's full state.
            InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator.createLogoutOperation(
                    SmmDomainHandler.this.smmAgentApi,
                    this.seLogicalName,
                    sub.getName(),
                    sub.getRemovedIPs(),
                    sub.getRemovedSignificantBits(),
                    sub.getRemovedTunneledIPs(),
                    sub.getRemovedTunneledSignificantBits(),
                    sub.getRemovedTunneledVpnNames(),
                    /* Reserved IP is not used. */
                    false);
            // Throttled before the null check for handlers other than isSCE10k and isvSCE.
            if(!(isSCE10k || isvSCE)) {
                pauseOperation();
            }
            if (desc != null) {
                invoke(desc, handler, handback, 30 * 1000, /* shouldQuarantine */ true);
                return true;
            }
            SmmDomainHandler.logcat.debug("'createLogoutOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName);
            return false;
        }

        /**
         * Sends IPv6 logout request to the enforcer.
         */
        public boolean performIPv6Logout(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback)
                throws InterruptedException {
            // An inactive element returns false before the logout counter is increased.
            if (!isConnectionActive())
                return false;

            // increase counter for statistics
            statsVarLogout.increaseCount();
            int[] ipv6Addresses = null;
            byte[] ipv6Prefixes = null;
            // Addresses are sent only when both removed halves exist and prefixes only when a
            // removed prefix exists; otherwise null goes to the creator.
            if(sub.getRemovedIPs() != null && sub.getRemovedIPsP2() != null)
                ipv6Addresses = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(sub.getRemovedIPs(), sub.getRemovedIPsP2());
            if (sub.getRemovedIPv6Prefix() != null)
                ipv6Prefixes = IPV6Utilities.getIPv6PrefixAsByteArray(sub.getRemovedIPv6Prefix());
            InvocationDescriptor desc = (InvocationDescriptor)
                    logonOperationsCreator.createIPv6LogoutOperation(SmmDomainHandler.this.smmAgentApi, sub.getName(), ipv6Addresses, ipv6Prefixes, false);

            if(!(isSCE10k || isvSCE))
                pauseOperation();

            if (desc != null) {
                invoke(desc, handler, handback, 30 * 1000, /* shouldQuarantine */ true);
                return true;
            }
            SmmDomainHandler.logcat.debug("'createIPv6LogoutOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName);
            return false;
        }



		/**
		 * Asks the element for its platform over the stream and expects a two-item reply whose
		 * second item gives the name. Any failure or a reply of another shape yields null, which
		 * initStream treats as none of the three known platforms.
		 */
		public final String getSCEPlatform()
		{
			String platform = null;
			try
			{
				// Create an API by which we can synchronously manipulate the
				// SE.
				SEApiImpl seApi = (SEApiImpl) SEApiFactory.createSEApi(rpcSession);
				Object[] obj = (Object[]) seApi.getSCEPlatform();
				if ((obj != null) && (obj.length == 2))
				{
					platform = obj[1].toString();
					seHandlerLogcat.debug(("SCE platform :" + platform));

				}
			}
			catch (Exception ex)
			{
				if
				 (logcat.isDebugEnabled())
				{
					logcat.debug((" Unable to get platform "), ex);
				}
			}
			return platform;
		}

		/**
		 * This method pauses the operations in the current thread till the
		 * period specified in configuration. This will be invoked after every N
		 * operations. The value of N is configured in the configuration file.
		 */
		public void pauseOperation()
		{
			// Sleeps the calling thread for the configured period when the sum of the four login
			// and logout counters is a multiple of the configured count; e.g. count 1000 and a sum
			// of 3000 pauses, 3001 does not. A count of 0 or below disables throttling.
			long operationCount = SmmConfig.getOperationCount();
			if (operationCount > 0)
			{
				long currentCount = statsVarLogin.getCounter()
						+ statsVarLogout.getCounter()
						+ statsVarVpnLogin.getCounter()
						+ statsVarVpnLogout.getCounter();

				if ((currentCount % operationCount) == 0)
				{
					try
					{
						if (logcat.isDebugEnabled())
						{
							logcat.debug((" Pausing the operation for "
									+ SmmConfig.getSleepPeriod() + " milliseconds."));
						}
						// The pause blocks the caller, which for fan-out calls is the thread
						// sending to every element of the domain; an interrupt ends it early and
						// is swallowed.
						Thread.sleep(SmmConfig.getSleepPeriod());

						if
						 (logcat.isDebugEnabled())
						{
							logcat
									.debug((" Restarting the operation after " + SmmConfig
											.getSleepPeriod() + " milliseconds pause."));
						}
					}
					catch (InterruptedException ie)
					{
					}
				}
			}
		}
		/**
		 * Changes tunableValues in place and returns the same array, so callers ignore the return;
		 * without add-on packages or a packageId tunable nothing changes.
		 */
		private String[] setAddOnPackageValuesToSCE(DataRepository.SubscriberData sub,
				String[] tunableValues)
		{
			int packageIndex = -1;
			if (sub.getAddOnPackages() != null)
			{
				 packageIndex = ArrayUtilities.findInArray(
						"packageId", sub.getTunableNames());

				if (packageIndex != -1)
				{
					String packageIdStr = tunableValues[packageIndex];
					packageIdStr = packageIdStr + "," + sub.getAddOnPackages();
					tunableValues[packageIndex] = packageIdStr;
				}
			}
		    return tunableValues;
		}

		/**
		 * Used for debug lines only; returns null when there is no packageId tunable.
		 */
		private String getPackageValuesToSCE(String[] tunableNames,
				String[] tunableValues)
		{
			String packageIdStr = null;
			int packageIndex = ArrayUtilities.findInArray(
					"packageId", tunableNames);
			if (packageIndex != -1)
			{
				packageIdStr = tunableValues[packageIndex];
			}
			return packageIdStr;
		}


		/**
		 * Performs login operations.
		 */
		public boolean performLogin(DataRepository.SubscriberData sub, StreamReplyHandler handler,
				Object handback) throws InterruptedException
		{
			// An inactive element skips everything and falls through to return false.
			if (isConnectionActive())
			{
				// Mappings are sent as additive unless the update adds one kind of address while
				// removing the other kind, or both adds and removes tunneled VPN names; e.g. a
				// subscriber gaining plain IPs while losing tunneled IPs is sent with
				// additive_mappings false.
				boolean additive_mappings = true;
				long[] subIPs = sub.getIPs();
				long[] subTunneledIPs = sub.getTunneledIPs();
				if (((subIPs != null) && (sub.getRemovedTunneledIPs() != null))
						|| ((subTunneledIPs != null) && (sub.getRemovedIPs() != null)))
				{
					additive_mappings = false;
				}
				String[] tunneledVpnNames = sub.getTunneledVpnNames();
				// Relies on getRemovedMappings returning an object even when nothing was removed.
				String[] removedTunneledVpnNames = sub.getRemovedMappings()
						.getTunneledVpns();
				if ((tunneledVpnNames != null)
						&& (removedTunneledVpnNames != null))
				{
					additive_mappings = false;
				}
				// In pull mode the creator is told to ignore a subscriber the element does not
				// know; direct descriptors send the negation.
				boolean ignoreIfNotExist = smmMBean.getPullMode();
				statsVarLogin.increaseCount();
				InvocationDescriptor desc = null;
				boolean containsVSAAttributes = false;
				ArrayList vsaAttributes = null;

				if (SmmConfig.getExtendedVSASupport())
				{
					vsaAttributes = getAttributeProperties(sub
							.getAttributeNames(), sub.getAttributeValues());
					containsVSAAttributes = (vsaAttributes != null);
				}

				// Direct descriptors carry a single address set: plain IPs with their masks when
				// present, else tunneled IPs with the tunneled masks.
				long[] ipsToSend = (subIPs == null) ? subTunneledIPs : subIPs;
				long[] masksToSend = (subIPs == null) ? LogonOperationCreatorImpl.createMasks(sub
						.getTunneledSignificantBits()) : LogonOperationCreatorImpl.createMasks(sub
						.getSignificantBits());

				boolean containsRedirectionProfileId = false;
				int redirectionProfileAttributes[] = null;

				if
				(SmmConfig.isProfileRedirectionEnabled())
				{
					try
					{
						getRedirectionProfileIds(sub,sub.getName());
					}
					catch (SubscriberDoesNotExistException e)
					{
						logcat.warn("Subscriber does not exist so far for profile Redirection info");
					}
					if
					(sub.getProfile1()!= null)
					{
						redirectionProfileAttributes = ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(sub.getProfile1(),sub.getProfile2());
					}
					containsRedirectionProfileId = (redirectionProfileAttributes!= null );
				}

				// VSA arrays are built only when attributes matched; the branches without VSA use
				// creator overloads without VSA arguments.
				if (containsVSAAttributes)
				{
					int size = vsaAttributes.size();
					long[] vsa = new long[size];
					long[] vsaIds = new long[size];
					byte[] vsaTypes = new byte[size];
					byte[] vsaFlags = new byte[size];
					String[] vsaValues = new String[size];
					for (int i = 0; i < size; i++)
					{
						Object[] attribs = (Object[]) vsaAttributes.get(i);
						vsa[i] = ((Long) attribs[0]).longValue();
						vsaIds[i] = ((Long) attribs[1]).longValue();
						vsaTypes[i] = ((Byte) attribs[2]).byteValue();
						vsaFlags[i] = ((Byte) attribs[3]).byteValue();
						vsaValues[i] = (String) attribs[4];
					}
					if (logcat.isDebugEnabled())
					{
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
						strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(
										Arrays.toString(vsa));
						strBuilder.append("Vendor ID's Size->").append(
								vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
						strBuilder.append("Vsa Type Size->").append(
								(vsaTypes.length)).append(" Values->").append(
								Arrays.toString(vsaTypes));
						strBuilder.append("Vsa Flags Size->").append(
								vsaFlags.length).append(" Values->").append(
								Arrays.toString(vsaFlags));
						strBuilder.append("Vsa Data Size->").append(
								vsaValues.length).append(" Values->").append(
								Arrays.asList(vsaValues));

						if (containsRedirectionProfileId)
						{
							strBuilder.append("Redirection Data Size->").append(
									redirectionProfileAttributes.length).append(" Values->").append(
											Arrays.toString(redirectionProfileAttributes));
						}

						logcat.debug(strBuilder.toString());
					}
					// Handlers other than isSCE10k and isvSCE always go through the creator and
					// are throttled after it, whichever of the three overloads was used.
					if (!isSCE10k && !isvSCE)
					{
						if (!containsRedirectionProfileId)
						{
							if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, sub.getAddOnPackages());
							}
							else
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues);
							}
						}
						else if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist, vsa,
											vsaIds, vsaTypes, vsaFlags,
											vsaValues, redirectionProfileAttributes, sub.getAddOnPackages());
						}
						else
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist, vsa,
											vsaIds, vsaTypes, vsaFlags,
											vsaValues, redirectionProfileAttributes);
						}
						pauseOperation();
					}
					else
					{

						// For isSCE10k or isvSCE handlers the tunable strings and packageId
						// extension are prepared before the redirection check, though only the
						// direct descriptor below uses them.
						String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub
								.getTunableValues());

						if (SmmConfig.isAddonPackageEnabled())
						{
							if (sub.getAddOnPackages() != null)
							{
								setAddOnPackageValuesToSCE(sub,
										stringTunableValues);
							}
						}
						if (logcat.isDebugEnabled())
						{
							StringBuilder strBuilder = new StringBuilder();
							if (SmmConfig.isAddonPackageEnabled())
							{
								strBuilder
										.append(
												"Add On Package Enabled and packageId=")
										.append(
												getPackageValuesToSCE(sub
														.getTunableNames(),
														stringTunableValues));

							}
							else
							{
								strBuilder
										.append("packageId=")
										.append(
												getPackageValuesToSCE(sub
														.getTunableNames(),
														stringTunableValues));

							}

							logcat.debug(strBuilder.toString());
						}

						if (containsRedirectionProfileId)
						{
							if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, redirectionProfileAttributes, sub.getAddOnPackages());
							}
							else
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, redirectionProfileAttributes);
							}
						}
						else
						{
							// Direct login for isSCE10k or isvSCE handlers with VSA but no
							// redirection, without a pauseOperation call.
							desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT, "login", new Object[]{sub.getName(),
									sub.getTunableNames(),
									stringTunableValues,
									Integer.valueOf(255), ipsToSend,
									masksToSend, tunneledVpnNames,
									sub.getState(), !ignoreIfNotExist,
									false, additive_mappings, vsa,
									vsaIds, vsaFlags,
									vsaTypes, vsaValues},
									SmmSEAgentApiImpl.LOGIN_WITH_VSA_METER_REMOVAL_SAVE_SIGNATURE);
						}
					}
				}
				else if (!isSCE10k && !isvSCE)
				{
					// Without VSA, handlers other than isSCE10k and isvSCE go through the creator
					// and pause after each build.
					if (!containsRedirectionProfileId)
					{
						if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist, sub.getAddOnPackages());
							pauseOperation();
						}
						else
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist);
							pauseOperation();
						}
					}
					else if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
					{
						desc = (InvocationDescriptor) logonOperationsCreator
								.createLoginOperation(smmAgentApi, seLogicalName,
										sub.getName(), subIPs,
										sub.getSignificantBits(), subTunneledIPs,
										sub.getTunneledSignificantBits(), tunneledVpnNames,
										sub.getTunableNames(),
										sub.getTunableValues(), sub.getState(),
										additive_mappings, ignoreIfNotExist, redirectionProfileAttributes, sub.getAddOnPackages());
						pauseOperation();
					}
					else
					{
						desc = (InvocationDescriptor) logonOperationsCreator
								.createLoginOperation(smmAgentApi, seLogicalName,
										sub.getName(), subIPs,
										sub.getSignificantBits(), subTunneledIPs,
										sub.getTunneledSignificantBits(), tunneledVpnNames,
										sub.getTunableNames(),
										sub.getTunableValues(), sub.getState(),
										additive_mappings, ignoreIfNotExist, redirectionProfileAttributes);
						pauseOperation();
					}
				}
				else if (!containsRedirectionProfileId)
				{
					// Without VSA and redirection, isSCE10k and isvSCE handlers get a direct login
					// descriptor, again without throttling.
					String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub
							.getTunableValues());

					if (SmmConfig.isAddonPackageEnabled())
					{
						if (sub.getAddOnPackages() != null)
						{
							setAddOnPackageValuesToSCE(sub,
									stringTunableValues);
						}
					}
					if (logcat.isDebugEnabled())
					{
						StringBuilder strBuilder = new StringBuilder();
						if (!SmmConfig.isAddonPackageEnabled())
						{
							strBuilder
									.append("packageId=")
									.append(
											getPackageValuesToSCE(sub
													.getTunableNames(),
													stringTunableValues));

						}
						else
						{
							strBuilder
									.append("Add On Package Enabled and packageId=")
									.append(
											getPackageValuesToSCE(sub
													.getTunableNames(),
													stringTunableValues));

						}

						logcat.debug(strBuilder.toString());
					}
					desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT, "login", new Object[]{sub.getName(),
							sub.getTunableNames(),
							stringTunableValues,
							Integer.valueOf(255), ipsToSend,
							masksToSend, tunneledVpnNames,
							sub.getState(), !ignoreIfNotExist,
							false, additive_mappings},
							SmmSEAgentApiImpl.LOGIN_WITH_METER_REMOVAL_SIGNATURE);
				}
				else if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
				{
					// isSCE10k or isvSCE handlers with redirection use the creator and are not
					// throttled in this method.
					desc = (InvocationDescriptor) logonOperationsCreator
							.createLoginOperation(smmAgentApi, seLogicalName,
									sub.getName(), subIPs,
									sub.getSignificantBits(), subTunneledIPs,
									sub.getTunneledSignificantBits(), tunneledVpnNames,
									sub.getTunableNames(),
									sub.getTunableValues(), sub.getState(),
									additive_mappings, ignoreIfNotExist, redirectionProfileAttributes,
									sub.getAddOnPackages());
				}
				else
				{
					desc = (InvocationDescriptor) logonOperationsCreator
							.createLoginOperation(smmAgentApi, seLogicalName,
									sub.getName(), subIPs,
									sub.getSignificantBits(), subTunneledIPs,
									sub.getTunneledSignificantBits(), tunneledVpnNames,
									sub.getTunableNames(),
									sub.getTunableValues(), sub.getState(),
									additive_mappings, ignoreIfNotExist, redirectionProfileAttributes);
				}
				// Returns true once the descriptor is handed to invoke; a null descriptor is
				// logged at debug level and the method returns false.
				if (desc != null)
				{
					invoke(desc, handler, handback, 30000, true);
					return true;
				}
				else
				{
					logcat
							.debug(("'createLoginOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName));
				}
			}
			return false;
		}

        /**
         * Volatile because setConnectionToActive clears it before a reconnect sync from one thread
         * while notification threads read it; while false, both pull notification handlers drop
         * requests.
         */
        private volatile boolean shouldHandlePullNotifications = true;

		/**
		 * Returns the stored subscriber when the caller can answer at once, or null when nothing
		 * should be sent now, e.g. because the request went to external pull.
		 */
		protected DataRepository.SubscriberData handlePullRequest(long ip, String oldName) 
		{
			DataRepository.SubscriberData	sub	= null;
			
			logcat.debug('[' + seLogicalName + "] got PULL request for IP " + IPUtilities.ipLongToString(ip) );

			// With exclusive external pull the database is not consulted here; without a
			// registered external pull the request is dropped.
			boolean exclusiveExternal	= smmMBean.isExternalPullExclusive();
			
			if(exclusiveExternal)
			{
				if(!smmMBean.isExternalPullRegistered())
				{
					logcat.warn("external pull is exclusive but not registered - pull requests are ignored");
					return null;
				}
			}
			else
			{
				try
				{
					// Database lookup through getSubscriberAndUpdateSEList with this element's
					// name and the domain; an unknown subscriber leaves sub null, bad input and an
					// unknown domain end the request.
					sub	= subscriberDb.getSubscriberAndUpdateSEList( ip, getLogicalName(), domain );
				}
				catch(SubscriberDoesNotExistException sdne)
				{
					// do nothing
				}
				catch(IllegalArgumentException ia)
				{
					logcat.warn("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed: " + ia.getMessage() + " - request ignored");
					return null;
				}
				catch (DomainNotFoundException ex)
				{
					logcat.error(	"Pull of ip " + IPUtilities.ipLongToString(ip) + " failed since domain " + domain + " was not found - request ignored", ex );
					return null;
				}
				
				if(sub == null)
					logcat.debug("could not find subscriber for IP " + IPUtilities.ipLongToString(ip));
				else
				{
					long[] leases = sub.getLeases();
					// A subscriber with exactly one lease that the MBean reports expired, while
					// the expiration task runs, is not answered when no external pull is
					// registered; with one, the request is queued and the stored subscriber is
					// still returned.
					if(smmMBean.getExpirationTaskTimeInterval() > 0 && leases != null && leases.length == 1 && smmMBean.checkExpirationTime(leases[0]))
					{
						if(!smmMBean.isExternalPullRegistered())
						{
							logcat.debug("found subscriber with expired lease for IP " + IPUtilities.ipLongToString(ip) + "- not pulling" );										
							return null;
						}
						logcat.debug("sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip) );
						sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName );
					}
				}
			}
			
			// No subscriber means external pull gets the request when registered; otherwise the
			// request is dropped with a debug line.
			if(sub == null)
			{
				if(smmMBean.isExternalPullRegistered())
				{
					logcat.debug("sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip) );
					sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName );					
				}
				else
					logcat.debug("subscriber not in database, and not using external pull - dumping pull request");
			}
			else if( smmMBean.externalPullAlways )
			{								
				// External-pull-always also queues a request even though a local answer will be
				// sent from the stored subscriber.
				logcat.debug("External-Pull-Always: sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip) );
				sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName );					
			}
			
			// NOTE : it's still possible we got here and sub is 'null', as
			// only
			// on a successful 'pull' response from the externalPull we will
			// send a pull response
			// in that case, createPullResponse() method will be called later,
			// from yet another therad context
			// - for now do NOT reply
			return sub;
		}
		
		
		

		/**
		 * IPv6 counterpart of handlePullRequest; with non-exclusive pull it reads the database,
		 * with exclusive pull it requires a registered external pull, and it routes to external
		 * pull through isIPv6ExternalPullRegistered. No lease check is made on this path.
		 */
		protected DataRepository.SubscriberData handleIPv6PullRequest(long[] ip, short prefix,  String oldName, String ipv6Addr) 
		{
			boolean isDebugEnabled = logcat.isDebugEnabled();
			DataRepository.SubscriberData sub = null;

			boolean exclusiveExternal = smmMBean.isExternalPullExclusive();
			if (!exclusiveExternal)
			{
				// The grace period is passed only while the expiration task runs; otherwise -1.
				int	gracePeriod = SmmDomainHandler.this.smmMBean.getExpirationTaskTimeInterval() > 0 ? SmmDomainHandler.this.smmMBean.getGracePeriod() : -1;
				try
				{
					// Prefix picks the lookup: 0 tries both halves and falls back to the high half
					// alone, 128 matches both halves, other values match the high half only.
					if (prefix == 0)
					{
						try
						{
							sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1],  getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
						}
						catch (SubscriberDoesNotExistException sdne)
						{
							// The fallback's own not-found exception reaches the outer catch,
							// leaving sub null.
							sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
						}
					}
					else if (prefix == 128)
					{
						sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1],  getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
					}
					else
					{
						sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
					}
				}
				catch (SubscriberDoesNotExistException sdne)
				{
					// do nothing
				}
				catch (IllegalArgumentException ia)
				{
					logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored");
					return null;
				}
				catch (DomainNotFoundException ex)
				{
					logcat.error("Pull of ip " + ipv6Addr + " failed since domain " + domain + " was not found - request ignored", ex);
					return null;
				}
				if (sub == null && isDebugEnabled)
				{
					logcat.debug("could not find subscriber for IP " + ipv6Addr);
				}
			}
			else
			{
				if (!smmMBean.isExternalPullRegistered())
				{
					logcat.warn("external pull is exclusive but not registered - pull requests are ignored");
					return null;
				}
			}
			if (sub == null)
			{
				// Requests without a stored subscriber go to the IPv6 external pull when
				// registered; otherwise they are dropped with a debug line.
				if (smmMBean.isIPv6ExternalPullRegistered())
				{
					if (isDebugEnabled)
						logcat.debug("sending pull request to external pull for IPv6 " + ipv6Addr);
					sendExternalIPv6PullRequest(ip, prefix, SmmDomainHandler.this.getDomainName(), oldName, ipv6Addr);
				}
				else 
				{
					if (isDebugEnabled)
						logcat.debug("subscriber not in database, and not using external pull - dumping pull request");
				}
			}
			else if(smmMBean.externalPullAlways)
			{
				if (isDebugEnabled)
					logcat.debug("External-Pull-Always: sending pull request to external pull for IPv6 " + ipv6Addr);
				sendExternalIPv6PullRequest(ip, prefix, SmmDomainHandler.this.getDomainName(), oldName, ipv6Addr);
			}
			// NOTE : it's still possible we go here and sub is 'null', as only
			// on a successful 'pull' response from the externalPull we will
			// send a pull response
			// in that case, createIPv6PullResponse() method will be called
			// later, from yet another therad context
			// - for now do NOT reply
			return sub;
		}
		

		/**
		 * Runs after external pull answered; the subscriber is looked up again and null comes
		 * back, with a warning, if it is still missing.
		 */
		protected DataRepository.SubscriberData handlePullResponseFromExternalPull(long ip, String oldName)
		{
			DataRepository.SubscriberData sub = null;
			logcat.debug('[' + seLogicalName + "] got EXTERNAL PULL response for IP " + IPUtilities.ipLongToString(ip));
			try
			{
				sub = subscriberDb.getSubscriberAndUpdateSEList( ip, getLogicalName(),
						SmmDomainHandler.this.domain);
			}
			catch(SubscriberDoesNotExistException sdne)
			{
				// do nothing
			}
			catch(IllegalArgumentException ia)
			{
				logcat.warn("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed: " + ia.getMessage() + " - request ignored" );
				return null;
			}
			catch (DomainNotFoundException ex)
			{
				logcat.error("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed since domain " + domain + " was not found - request ignored", ex);
				return null;
			}
			if (sub == null)
			{
				logcat.warn("could not find subscriber even after got pull respnose from external pull");
				return null;
			}
			return sub;
		}
		
		protected DataRepository.SubscriberData handleIPv6PullResponseFromExternalPull(long[] ip, short prefix, String oldName)
		{
			String ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
			DataRepository.SubscriberData sub = null;
			logcat.debug('[' + seLogicalName + "] got EXTERNAL PULL response for IPv6 " + ipv6Addr);
			try
			{
				// Same prefix rule as handleIPv6PullRequest, but with -1 as grace period.
				if (prefix == 0)
				{
					try
					{
						sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1], getLogicalName(), SmmDomainHandler.this.domain, -1);
					}
					catch (SubscriberDoesNotExistException sdne)
					{
						sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0],  getLogicalName(), SmmDomainHandler.this.domain, -1);
					}
					catch (IllegalArgumentException ia)
					{
						logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored" );
						return null;
					}
				}
				else if (prefix == 128)
				{
					sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1], getLogicalName(), SmmDomainHandler.this.domain, -1);
				}
				else 
				{
					sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], getLogicalName(),  SmmDomainHandler.this.domain, -1);
				}
			}
			catch(SubscriberDoesNotExistException sdne)
			{
				// do nothing
			}
			catch(IllegalArgumentException ia)
			{
				logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored" );
				return null;
			}
			catch (DomainNotFoundException ex)
			{
				logcat.error("Pull of ip " + ipv6Addr + " failed since domain " + domain + " was not found - request ignored", ex);
				return null;
			}
			if (sub == null)
			{
				logcat.warn("could not find subscriber even after got pull respnose from external pull");
				return null;
			}
			return sub;
		}
		
		
		protected void createPullResponse(DataRepository.SubscriberData sub, long ip, String oldName) 
		{
			//	if this subscriber is routed through any SCs, he should be logged-out from those SCs
			if(sub.getRemovedSEList() != null)
			{
				if(logcat.isDebugEnabled())
					logcat.debug("loging-out subscriber " + sub.getName() + " from other SCEs");
					
				// Logs the subscriber out through the outer fan-out, so elements on the removed
				// list that are disconnected, non-active or in a domain clear are skipped.
				SmmDomainHandler.this.logout(sub);
			}

			if(logcat.isDebugEnabled())
			{
				if(sub.getIPs() != null && sub.getIPs().length > 0)
					logcat.debug("sending subscriber " + sub.getName() + " IP:" + IPUtilities.ipLongToString(sub.getIPs()[0])
									+ " significant bits: " + sub.getSignificantBits()[0] );
			}			
			
			// now return pull response
			try
			{
				// The Handback names this element and the subscriber, so an error in the reply is
				// reported against them in handleReply.
				Handback	handback = new Handback( getLogicalName(), sub.getName() );
				performPullResponse(oldName, sub, SmmDomainHandler.this, handback );
				
				if(smmMBean.isLoggingEnabled())
				{
					// The user-log range is built from the first IP and its significant bits;
					// other failures in this block are caught by the Throwable handler below.
					IpRange range=null;
					if(sub.getIPs() != null && sub.getIPs().length > 0)
						range = IpRange.createFromSignificantBits(sub.getIPs()[0], (byte)sub.getSignificantBits()[0] );
					String[] format = new String[] { sub.getName(), IPUtilities.ipLongToString(ip), range.toString() };
					UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.pullResponse", format));
				}
				
			}
			catch(InterruptedException ie)
			{
				logcat.debug(ie,ie);
				//	nothing to do
			}
			catch(Throwable t)
			{
				// Failures are logged and not rethrown, since this runs on notification or
				// external-pull threads that have no caller to report to.
				logcat.error("failure in replying to pull of " +IPUtilities.ipLongToString(ip)+" to " + SEHandler.this, t );
			}
			
		}
		
		protected void createIPv6PullResponse(DataRepository.SubscriberData sub, String oldName, String ipv6Addr) 
		{
			boolean isDebugEnabled = logcat.isDebugEnabled();
			
			//	if this subscriber is routed through any SCs, he should be logged-out from those SCs
			if(sub.getRemovedSEList() != null)
			{
				if(isDebugEnabled)
					logcat.debug("loging-out subscriber " + sub.getName() + " from other SCEs");
				// IPv6 variant of the logout from elements the subscriber left, through
				// performIPv6OperationOnSEs.
				SmmDomainHandler.this.ipv6logout(sub);
			}

			if(isDebugEnabled)
			{
				if(sub.getIPs() != null && sub.getIPs().length > 0){
					StringBuffer sb = new StringBuffer();
					
					sb.append("sending subscriber " + sub.getName() + " IPv6 Addr: " + IPV6Utilities.getIPv6As128BitsString((sub.getIPs()),sub.getIPsP2(),sub.getIPV6Prefix()) );
					//Remove the , at the end
					int i = sb.indexOf(",",sb.length()-1);
					// Removes the separator left by the address formatter, found only when a comma
					// is the final character.
					sb.replace(i, i+1, "");
					logcat.debug(sb);
				}
			}			
			
			// now return pull response
			try
			{
				// The reply goes to the outer domain handler, and the Handback names this element
				// and the subscriber for error reports.
				Handback	handback = new Handback( getLogicalName(), sub.getName() );
				performIPv6PullResponse(oldName, sub, SmmDomainHandler.this, handback );
				
				if(smmMBean.isLoggingEnabled())
				{
					StringBuilder range=null;
					if(sub.getIPs() != null && sub.getIPs().length > 0)
					{
						range = new StringBuilder();
						// The user-log range is the address followed by a slash and the
						// subscriber's first IPv6 prefix.
						range.append( ipv6Addr).append("/").append((byte)sub.getIPV6Prefix()[0]);
					}
					String[] format = new String[] { sub.getName(), ipv6Addr, range.toString() };
					UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.ipv6PullResponse", format));
				}
				
			}
			catch(InterruptedException ie)
			{
				logcat.debug(ie,ie);
				//	nothing to do
			}
			catch(Throwable t)
			{
				logcat.error("failure in replying to pull of " +ipv6Addr+" to " + SEHandler.this, t );
			}
			
		}

		protected void handlePullNotification( FunctionalityMBeanNotification funcNotif)
		{
			// Dropped while pull handling is suspended for a reconnect sync or the element is
			// inactive.
			if(!shouldHandlePullNotifications || !isConnectionActive())
				return;

			smmMBean.increasePullNotif();

			// In bench mode, when benchPull is not -1, a bench notification is also counted, and
			// with ignoreResponse set nothing further is done.
			if(smmMBean.benchPull != -1)
			{
				smmMBean.increaseBenchPullNotif();
				
				if(smmMBean.ignoreResponse)
					return;
			}
			
			// The notification carries the address as a Long argument and the party's current
			// name.
			long ip = (Long)funcNotif.getArgument("ipAddress");
			String oldName = (String)funcNotif.getArgument("partyName");
			
			DataRepository.SubscriberData	sub	= handlePullRequest(ip, oldName);
			// The connection is checked again after the lookup, which may have taken time, so no
			// reply is sent on a stream that went down meanwhile.
			if(sub != null && isConnectionActive())
			{
				// this means we already have an up-to-date subscriber in db -
				// reply now:
				createPullResponse(sub, ip, oldName);
			}
		}

		protected void handleIPv6PullNotification( FunctionalityMBeanNotification funcNotif)
		{
			boolean isDebugEnabled = logcat.isDebugEnabled();

			if(!shouldHandlePullNotifications || !isConnectionActive())
				return;

			smmMBean.increasePullNotif();

			// Starts at 64 and is replaced by a prefix argument when the notification carries one.
			short prefix = 64;
			long[] ip	 = (long[])  funcNotif.getArgument("ipAddress");
			String oldName = (String)  funcNotif.getArgument("partyName");
			
			Object prefixObj = funcNotif.getArgument("prefix");

			// A present prefix argument, e.g. 0 or 128, replaces the default; 0 later means the
			// cache or the database decides.
			if(prefixObj != null)
			{
				int i	= (Integer)prefixObj;
				prefix  = (short)i;
			}
			else if(prefixObj == null || ((Integer)prefixObj).intValue()==0)
			{
				prefix = 0; // Will Hit the Database and Verify
			}

			StringBuilder	strBuilderMsg = null;
			
			if ( isDebugEnabled )
			{
				// log the four 32-bit parts as received, before they are packed into two longs
				strBuilderMsg = new StringBuilder("Native Pull Request >> ");				
				strBuilderMsg.append("[").append(seLogicalName).append("]");
				Arguments arguments = funcNotif.getArguments();
				strBuilderMsg.append(arguments);
				strBuilderMsg.append(" (UINT32):ip[0]:").append(ip[0]).append(":ip[1]:").append(ip[1]).append(":ip[2]:").append(ip[2]).append(":ip[3]:").append(ip[3]);
				strBuilderMsg.append(",Prefix=").append(prefix);
			}
			// Packs four 32-bit words into two 64-bit halves in place: words [1,2,3,4] give ip[0]
			// = 1<<32|2 and ip[1] = 3<<32|4. ip[1] is read for ip[0] before it is overwritten, and
			// ip[2] and ip[3] keep the raw words.
			ip[0] = (ip[0] << 32 | ip[1]);
			ip[1] = (ip[2] << 32 | ip[3]);
			String	ipv6Addr = "" ;
			
			try
			{
				ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
			}
			catch (Exception ex)
			{
				if ( isDebugEnabled )
					logcat.debug(" Could not convert to IPv6 Address as String ", ex);
			}
			if ( isDebugEnabled )
			{
				strBuilderMsg.append(" (LONG64)ip[0]:").append(ip[0]).append(":ip[1]:").append(ip[1]);
				strBuilderMsg.append(" for IPv6Address: ").append(ipv6Addr);
				logcat.debug(strBuilderMsg);
			}
			
			// With the 128-bit subscriber cache in use, prefix 0 becomes 128 or 64 from the cache
			// entry of the high half, avoiding the two-step database lookup; with the cache
			// disabled 0 stays and triggers that lookup.
			if (prefix == 0)
			{
				if (!smmMBean.isNo128bitSubscriberCache()){
					if (smmMBean.is128bitSubscriber(ip[0]))
					{
						prefix = 128; 
					}
					else
					{
						prefix = 64;
					}
					logcat.debug("128 bit Subscriber Cache enabled and prefix is "+prefix);
				}
			}

			// A reply goes out only when a subscriber is known now and the element is still
			// connected; otherwise external pull may answer later through
			// handleExternalIPv6PullResponse.
			DataRepository.SubscriberData	sub	= handleIPv6PullRequest(ip, prefix, oldName, ipv6Addr);
			if (sub != null && isConnectionActive())
			{
				createIPv6PullResponse(sub, oldName, ipv6Addr);
			}
		}
		
		public void handleExternalPullResponse(long ip, String oldName)
		{
			DataRepository.SubscriberData sub = handlePullResponseFromExternalPull(ip, oldName);
			// Replies only while the element is still connected and active in redundancy, because
			// the external answer arrives later on another thread and the status may have changed.
			if(sub != null && isConnectionActive() && isRedundancyStatusActive() )
			{
				createPullResponse(sub, ip, oldName);
			}
		}
		public void handleExternalIPv6PullResponse(long[] ip, short prefix, String oldName)
		{
			DataRepository.SubscriberData sub = handleIPv6PullResponseFromExternalPull(ip, prefix, oldName);
			// Same guard as the IPv4 variant; the address string is rebuilt here because the
			// external pull passes only the two halves.
			if(sub != null && isConnectionActive() && isRedundancyStatusActive())
			{
				String	ipv6Addr = "";
				try
				{
					ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
				}
				catch (Exception ex)
				{
					if (logcat.isDebugEnabled())
					{
						logcat.debug(" Could not convert to IPv6 Address", ex);
					}
				}
				if (logcat.isDebugEnabled()){ logcat.debug("Got the Response from the External Pull for the Subscriber "+sub.getName());}
				createIPv6PullResponse(sub, oldName, ipv6Addr);
			}
		}
				
		/**
		 * Lists the five native functionality types and the first two agent notification types;
		 * handleNotification compares against the same strings.
		 */
		public	String[]	getNotificationTypes()
		{
			return	new String[] {
					"ASYNC_partySpanwed",
					"ASYNC_partyLoggedOut",
					"TASKS_assignCfg",
					"ASYNC_partyLoggedOutExternalWithoutState",
					"ASYNC_partySpanwedIpv6",
					SmmAgentNotification.TYPES[0],
					SmmAgentNotification.TYPES[1]
			};
		}

        /**
         * Runs on eventsSequencer so connection changes apply in arrival order; a failure is
         * logged and does not stop the sequencer.
         */
        class EventRunnable implements Runnable {
            NetworkElementEvent event;

            public String toString() {
                return super.toString();
            }

            public EventRunnable(NetworkElementEvent ev) {
                event = ev;
            }

            public void run() {
                try {
                    logcat.debug("EventRunnable was called for " + Integer.toString(event.eventCode));
                    // active on a connect event (4) or on a state change (3) to state 0
                    if (event.eventCode == 4 ||
                            (event.eventCode == 3
                    && event.connectionState == 0)) {
                        setConnectionToActive();
                    }
                    else {
                        setConnectionToInactive();
                    }
                }
                catch (Throwable t) {
                    logcat.error(t,t);
                }
            }
        }

        private void elementConnectionEvent(NetworkElementEvent event) {
            // Queues instead of running, so the notifying thread is not blocked by the stream
            // set-up or sync of setConnectionToActive.
            eventsSequencer.addRunnable(new EventRunnable(event));
        }

        public void elementConnected(NetworkElementEvent event) {
            // Events for other elements are ignored here as well, even though the listener filter
            // already restricts them to this element.
            if (event.elementName.equals(seLogicalName)) {
                logcat.debug("Element connected event for " + event.elementName);
                elementConnectionEvent(event);
            }
        }

        public void elementStateChanged(NetworkElementEvent event) {
            if (event.elementName.equals(seLogicalName)) {
                logcat.debug("Element state changed event for " + event.elementName);
                elementConnectionEvent(event);
            }
        }

        public final void setSmSynchronizationFailuresPercentage(int _failuresPercentage) {
            // Written without the handler's monitor from sync tasks and connection handling; -1, 0
            // and 100 are the values set in this code.
            smSynchronizationFailuresPercentage = _failuresPercentage;
        }

        public final boolean getSmSynchronizationDone() {
            // True only at exactly 0 percent, so a running sync (-1) and a disconnected element
            // (100) both report false.
            return (smSynchronizationFailuresPercentage == 0);
        }

        public final int getSmSynchronizationFailuresPercentage() {
            return smSynchronizationFailuresPercentage;
        }

        public boolean getSyncTaskOngoing() {
            return syncTask != null;
        }

        public synchronized void syncDone(SeSynchronizationTask callerSyncTask) {
            // Called by the finishing task; references are cleared only if that task is still the
            // current one, so a task that was aborted and replaced does not clear its successor.
            if (syncTask.equals(callerSyncTask)) {
                syncTask = null;
                syncTaskThread = null;
            }
        }

        public void close() {
            // Stops the stream and any sync, unregisters the connection listener, stops the
            // sequencer and closes the seven counters.
            closeStream();
            closeConnectionStateEventListener();
            eventsSequencer.stopThreadSequencer();
            statsVarLogin.close();
            statsVarLogout.close();
            statsVarVpnLogin.close();
            statsVarVpnLogout.close();
            statsVarPullResponse.close();
            statsVarRename.close();
            statsVarDroppedPullRequests.close();
        }

        private void createLogonOperationCreator() {
            // e.g. major 3 with minor 1.5, or any major above 3, gets the 3_1_5 creator, while
            // minor 1.0 gets the older one; the creator is a shared instance in both cases.
            if ( majorVersion > 3 || (majorVersion == 3 && minorVersion >= 1.5) ) {
                logonOperationsCreator = LogonOperationCreatorImpl_3_1_5.getInstance();
            }
            else {
                logonOperationsCreator = LogonOperationCreatorImpl.getInstance();
            }
        }

        private void getAgentVersions()
                throws Exception {
            // Both versions come in one call; a reply without exactly two attributes throws, which
            // aborts setConnectionToActive.
            AttributeList list = rpcSession.getAttributes(MBeanNames.AGENT_DELEGATE, new String[] { "smAgentMajorVersion",
                                                                                               "smAgentMinorVersion" });
            if ( list.size() != 2 ) {
                throw new Exception("Failed to retrieve EM Agent version");
            }

            Iterator iter = list.iterator();
            Attribute attr = null;
            String name = null;
            while (iter.hasNext()) {
                attr = (Attribute) iter.next();
                name = attr.getName();

                if ( name.equals("smAgentMajorVersion") ) {
                    // Major must arrive as an Integer and minor as a Double; another type throws
                    // ClassCastException, which setConnectionToActive also treats as a failed
                    // connect.
                    majorVersion = ((Integer) attr.getValue()).intValue();
                } else if ( name.equals("smAgentMinorVersion") ) {
                    minorVersion = ((Double) attr.getValue()).doubleValue();
                } else {
                    throw new Exception("Unexpected attribute recieved when retrieving EM Agent version: " +
                                        name);
                }
            }
        }

        private void initRedundancyStatus() {
            // A failure is only logged, leaving the previous status, e.g. false on a first
            // connect, so a pull-mode sync is then skipped as standby.
            try {
                SEApi sceApi = SEApiFactory.createSEApi(this.rpcSession);
                setRedundacyStatusActive((Boolean) sceApi.isRedundancyStatusActive());

                logcat.debug("initRedundancyStatus: " + isRedundancyStatusActive());
            } catch (Exception ex) {
                logcat.error("Failed to initialize redundancy status values", ex);
            }
        }

        public void updateSePullConfiguration(boolean pullMode) {
            try {
                // Agents of major 3 or more get one configuration entry: mode 2 for pull and 1 for
                // push, with the pull flag repeated in two arguments. Older agents get separate
                // notification, aging, retry and removal settings followed by setPullMode.
                if (majorVersion >= 3) {
                    SmmSEAgentApi api = createSMMAgentApi();
                    short mode = pullMode ? (short) 2
                            : (short) 1;
                    api.updateSceConfigurationEntry("SM", mode, pullMode, pullMode, false);
                } else {
                    SEApi seApi = SEApiFactory.createSEApi(this.rpcSession);

                    // turning notification state saving
                    seApi.setPartyNotifications(pullMode, true, false);
                    seApi.setExternalPartyNotifications(true, false);
                    seApi.setPartyAging(pullMode);
                    seApi.setPullRequestRetries(pullMode);
                    seApi.setRemovePartyOnImplicitLogout(true);
                    this.rpcSession.invoke(MBeanNames.SMM_AGENT, "setPullMode",
                            new Object[]{pullMode ? Boolean.TRUE : Boolean.FALSE},
                            new String[]{"boolean"});
                }
            } catch (WrapperException ex) {
                // Failures are logged, not thrown, so a connect or a pull-mode change continues
                // for the other elements.
                logcat.error("Unable to update pull and state saving in SE " +
                        getLogicalName(), ex);
            } catch (Exception exp) {
                logcat.error("Unable to update pull and state saving in SE " +
                        getLogicalName(), exp);
            }
        }

        public final int getMajorVersion() {
            return majorVersion;
        }

        public final double getMinorVersion() {
            return minorVersion;
        }

        private void initConnectionStateEventListener() {
            try {
                // Keeps only events for this element; the registration arguments 0 and 4 match
                // those used when unregistering in closeConnectionStateEventListener.
                EventFilter f = new EventFilter() {
                    public boolean eventEnabled(MBeanEvent event) {
                        NetworkElementEvent e = (NetworkElementEvent) event;
                        return e.elementName.equals(seLogicalName);
                    }
                };
                EventManagerApiFactory.createEventManagerApi(mbeanServer).addEventListener(
                        MBeanNames.NETWORK_MODEL,
                        0,
                        4,
                        this,
                        f);
            }
            catch (Exception e) {
                logcat.error("Error registering event listener to NetworkModel", e);
            }
        }

        private void closeConnectionStateEventListener() {
            // Failure to unregister is logged as a warning and does not stop close.
            try {
                EventManagerApiFactory.createEventManagerApi(mbeanServer).removeEventListener(
                        MBeanNames.NETWORK_MODEL,
                        0,
                        4,
                        this);
            }
            catch (Exception e) {
                logcat.warn("Error unregistering event listener from NetworkModel",e);
            }
        }

        private synchronized boolean initStream() {
            seHandlerLogcat.debug("SEHandler: init " + this.seLogicalName);
            // Throws IllegalStateException when a session already exists, so closeStream must run
            // between two connections.
            if (rpcSession != null) {
                seHandlerLogcat.debug("rpcSession is not null");
                throw new IllegalStateException("stream already initialized");
            }

            NetworkElementMediator ne = null;
            try {
                NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(mbeanServer);
                ne = api.getNetworkElementMediator(seLogicalName);

                // An element that is not connected, or whose type starts with neither SE nor SOL,
                // gets no session and false is returned.
                if (!ne.isConnected() || (!ne.getType().startsWith("SE") && !ne.getType().startsWith("SOL"))) {
                    rpcSession = null;
                    return false;
                } else {
                    seHandlerLogcat.debug("found a session object " + seLogicalName);
                    // The session object comes from the network model; notification listeners for
                    // the functionality and agent sources are added before the platform is read.
                    rpcSession = (RpcSessionObjectImpl) mbeanServer.invoke(MBeanNames.NETWORK_MODEL,
                            "getSessionObject",
                            new Object[] {seLogicalName},
                            new String[] {String.class.getName()});

                    rpcSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY,this,null, null);
                    rpcSession.streamAddNotificationListener(MBeanNames.SMM_AGENT,this,null, null);
                    
                     // Platform flags are set per connection; an unknown or unread platform clears
                     // all three flags.
                     scePlatform = getSCEPlatform();
                        logcat.info("SCE Platform when init : " + scePlatform);
                        if(sce8k.equals(scePlatform)){
                            isSCE8k = true;
                        }
                        else if(sce10k.equals(scePlatform)) {
                            isSCE10k = true;
                        }
                        else if(vSCE.equals(scePlatform)) {
                            isvSCE = true;
                        }
                        else {
                            isSCE8k = false;
                            isSCE10k = false;
                            isvSCE = false;
                        }

                }
            } catch (Exception e) {
                // Any failure leaves no session and returns false, so setConnectionToActive does
                // nothing further.
                rpcSession = null;
                seHandlerLogcat.warn(this + " init", e);

                return false;
            } finally {
                // The mediator is disposed in every case, including the early false return and
                // failures.
                if (ne != null) {
                    try {
                        ne.disposeMediator();
                    } catch (Exception e) {
                        logcat.debug(e, e);
                    }
                }
            }

            return true;
        }

        private void closeStream()  {
            // The sync is aborted first (waiting up to 10 seconds), then connectionActive and the
            // session are cleared together under the handler's monitor.
            abortSynchronizationTask();

            synchronized(this)
            {
                connectionActive = false ;
                rpcSession=null;
            }
        }

        public void handleNotification(Notification n, Object handback) {
            // Only plain Notification instances are handled; null and subclasses are ignored.
            if (n == null || n.getClass() != Notification.class) {
                return ;
            }
            
            if ("SE:name=NativeFunctionality".equals(n.getSource())) {
                FunctionalityMBeanNotification  funcNotif = new FunctionalityMBeanNotification(n);
                String type = n.getType() ;
                // pull request
                if (type.equals("ASYNC_partySpanwed")) {
                    // Pull requests are processed only on a redundancy-active element and while
                    // the stream's output queue is below the MBean's threshold percentage; e.g. a
                    // queue size of 1000 and a threshold of 80 accept up to 799 queued messages.
                    if (isRedundancyStatusActive()) {
                        boolean canProcess = 
                                this.rpcSession != null &&
								this.rpcSession.getMachineClientOutputQueueLength() * 100L < this.rpcSession.getMachineClientOutputQueueSize() * smmMBean.getOutputQueueThresholdPercent();
                        if (!canProcess) {
							this.statsVarDroppedPullRequests.increaseCount();
							// Dropped requests are counted, and every 100th drop produces a
							// warning with the current queue length.
							if (this.statsVarDroppedPullRequests.getCounter()%100L == 0L) {
							logcat.warn("Output queue is full - ignoring pull request from SCE " + seLogicalName + " (" + this.rpcSession.getMachineClientOutputQueueLength() + " messages)");
							}
							return;
                        }
                        handlePullNotification(funcNotif);
                    } else {
                        logcat.debug("Ignoring pull request notification since the SCE is not active - " + this.getLogicalName());
                    }
                }
                else if (type.equals("ASYNC_partySpanwedIpv6")) {
                    if (isRedundancyStatusActive()) {
                        boolean canProcess = 
                                this.rpcSession != null &&
								this.rpcSession.getMachineClientOutputQueueLength() * 100L < this.rpcSession.getMachineClientOutputQueueSize() * smmMBean.getOutputQueueThresholdPercent();
                        if (!canProcess) {
							this.statsVarDroppedPullRequests.increaseCount();
							if (this.statsVarDroppedPullRequests.getCounter()%100L == 0L) {
							logcat.warn("Output queue is full - ignoring pull request from SCE " + seLogicalName + " (" + this.rpcSession.getMachineClientOutputQueueLength() + " messages)");
							}
							return;
                        }
                        handleIPv6PullNotification(funcNotif);
                    } else {
                        logcat.debug("Ignoring pull request notification since the SCE is not active - " + this.getLogicalName());
                    }
                }
                
                // state save notifications from SCE
                // logged out 
                else if (type.equals("ASYNC_partyLoggedOut") ||
                         type.equals("ASYNC_partyLoggedOutExternalWithoutState")) {
                    // Logout notifications are applied only on the redundancy-active element, so
                    // the standby does not change the database twice.
                    if (isRedundancyStatusActive()) {
                        handleLogoutNotification(funcNotif);
                    } else {
                        logcat.debug("Ignoring logout notification since the SCE is not active - " + this.getLogicalName());
                    }
                } else if (performSeResyncOnAppAssign) {
                    try {
                        synchronizeBox("application assignment", true, null);
                    } catch (SeException exp) {
                        ;
                    }
                }
            }
            else if ("SE:name=SmmAgent".equals(n.getSource())) {
                String type = n.getType();

                boolean isStatusActive = false;
                if (type.equals(SmmAgentNotification.TYPES[0])) { //redundancy is active
                    logcat.info("Redundancy status changed to active " +
                            " - notification for " + this.rpcSession.getHost());
                    isStatusActive = true;
                } else if (type.equals(SmmAgentNotification.TYPES[1])) { //redundancy is non-active
                    logcat.info("Redundancy status changed to non-active " +
                            " - notification for " + this.rpcSession.getHost());
                    isStatusActive = false;
                }

                // The status change runs on the sequencer, in order with connection events for
                // this element.
                eventsSequencer.addRunnable(new RedundancyStateRunnable(this, isStatusActive));
            }
        }

        public final String getLogicalName() {
            return seLogicalName;
        }

        private void emitStateLogoutNotificationDebugMessage(Arguments args, String subName, String notif) {
            // Debug only: prints state length, time and validity, then each state value followed
            // by a colon; stateData may arrive as a byte[] or as an int array.
            if (logcat.isDebugEnabled()) {
                logcat.debug("got " + notif + " notification " + subName);
                if (args.get("stateData")==null
                ||  args.getAsLong("time")==null
                ||  args.getAsBoolean("stateValid")==null) {
                    logcat.debug("Applicative state is null");
                }
                else {
                    if (args.get("stateData") instanceof byte[]) {
                        logcat.debug("Applicative state is" + ((byte[]) args.get("stateData")).length +
                                " TIME: " + args.getAsLong("time").longValue() +
                                " IS VALID: " + args.getAsBoolean("stateValid").booleanValue());
                        StringBuffer buf = new StringBuffer();
                        byte[] state = (byte[]) args.get("stateData");
                        for (int i = 0; i < state.length; i++) {
                            buf.append(state[i] + ":");
                        }
                        logcat.debug(buf.toString());
                    }
                    else {
                        logcat.debug("Applicative state is" + args.getAsIntArray("stateData").length +
                                " TIME: " + args.getAsLong("time").longValue() +
                                " IS VALID: " + args.getAsBoolean("stateValid").booleanValue());
                        StringBuffer buf = new StringBuffer();
                        int[] state = args.getAsIntArray("stateData");
                        for (int i = 0; i < state.length; i++) {
                            buf.append(state[i] + ":");
                        }
                        logcat.debug(buf.toString());
                    }
                }
            }
        }

        protected void handleLogoutNotification(FunctionalityMBeanNotification funcNotif) {
            
        	// logouts are ignored while subscribers are being removed
            if (isDuringSubscriberRemoval()) {
                return;
            }
            
            // In pull mode the element is removed from the subscriber's element list and a
            // user-log line may be written; in push mode the notification only produces debug
            // output.
            String subName = null;
            try {
                Arguments args = funcNotif.getArguments();
                subName = args.getAsString("partyName");

                emitStateLogoutNotificationDebugMessage(args,subName,"logout");

                if (smmMBean.getPullMode()) {
                    subscriberDb.removeSE(subName,this.getLogicalName());
                    if (smmMBean.isLoggingEnabled()) {
                        UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.logoutNotif",
                                new String[] {subName, this.getLogicalName()}));
                    }
                }
            }
            catch (SubscriberDoesNotExistException exp)
            {
                // A subscriber missing from the database is logged at debug level; other failures
                // are logged as errors and never reach the RPC layer.
                logcat.debug("subscriber " + subName + " does not exist in DB for saving states");
            }
            catch (Exception exp) {
                logcat.error("Error while saving applicative state to " + subName,exp);
            }
        }

        final void setShouldHandlePullNotifications(boolean shouldHandle) {
            // Written from setConnectionToActive and, by its name, by sync code; the field is
            // volatile so notification threads see the change.
            shouldHandlePullNotifications = shouldHandle;
        }

        protected void sendExternalPullRequest(long ip, String _domain, String oldName) {
            try {
                // The address becomes the only mapping, typed with all IPv4 mapping types, for an
                // ExternalPullOperation that refers back to this handler for the later response.
                SubscriberLoginData subData = new SubscriberLoginData();

                subData.domain = _domain;
                subData.mappings = new String[] {IPUtilities.ipLongToString(ip)};
                subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

                ExternalPullOperation pullOperation = new ExternalPullOperation(smmMBean, this, subData, oldName);
                // Queued with a 0 timeout, so a full queue drops the request at once instead of
                // blocking the notification thread; the shared sent and dropped counters record
                // the outcome.
                boolean is_ok = smmMBean.getExternalPull().add(pullOperation, 0L);
                if (!is_ok)
                    logcat.warn("External Operation Queue is FULL - dumping pull request");

                SyncStatsVar statsVar = is_ok ? externalPullSent : externalPullDropped;
                statsVar.increaseCount();
            }
            catch (Exception exception) {
                logcat.error("Cannot create/send external pull operation");
            }
        }

        protected void sendExternalIPv6PullRequest(long[] ip, short prefix, String _domain, String oldName,String ipv6Addr) {
            try {
                // IPv6 variant: the address string is the mapping, typed with all IPv6 mapping
                // types, with the prefix attached, and the request goes to the MBean's IPv6
                // external pull queue.
                SubscriberLoginData subData = new SubscriberLoginData();

                subData.domain = _domain;
                subData.mappings = new String[] {ipv6Addr};
                subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
                subData.prefix = new short[] {prefix};

                ExternalPullOperation pullOperation = new ExternalPullOperation(smmMBean, this, subData, oldName);
                boolean is_ok = smmMBean.getIPv6ExternalPull().add(pullOperation, 0L);
                if (!is_ok)
                    logcat.warn("External Operation Queue is FULL - dumping pull request");

                SyncStatsVar statsVar = is_ok ? externalPullSent : externalPullDropped;
                statsVar.increaseCount();
            }
            catch (Exception exception) {
                logcat.error("Cannot create/send external ipv6 pull operation",exception);
            }
        }

        private static final String IP_ADRESS_ARGUMENT = "ipAddress";

        private static final String PARTY_NAME_NAME = "partyName";

        private static final String PREFIX = "prefix";

        private static final String STATE_NAME = "stateData";

        private static final String STATE_TIME_NAME = "time";

        public SEHandler(String logicalName) {
            seLogicalName = logicalName;

            // Counters are created before connecting, because setConnectionToActive may start a
            // sync and the perform methods and pauseOperation read them.
            statsVarLogin = new StatsVar(seLogicalName + ".Login.SEHandler");
            statsVarLogout = new StatsVar(seLogicalName + ".Logout.SEHandler");
            statsVarVpnLogin = new StatsVar(seLogicalName + ".VpnLogin.SEHandler");
            statsVarVpnLogout = new StatsVar(seLogicalName + ".VpnLogout.SEHandler");
            statsVarPullResponse = new StatsVar(seLogicalName + ".PullResponse.SEHandler");
            statsVarRename = new StatsVar(seLogicalName + ".Rename.SEHandler");
            statsVarDroppedPullRequests = new StatsVar(seLogicalName
                + ".pullRequestsDropped.SEHandler");
            // Each handler gets its own sequencer, stopped in close.
            eventsSequencer = new ThreadSequencer(false);

            try {
                // Connects synchronously from the constructor, which may already start a reconnect
                // sync; a runtime failure is logged so the handler is still built.
                setConnectionToActive();
            } catch (RuntimeException e) {
                logcat.error(e, e);
            }
            initConnectionStateEventListener();
            try {
                boolean isNetworkMappingAdditive = true;
                boolean isStarted = false;
                // Reads the RDR radius leg: when started, its additive setting replaces the
                // default true; any failure keeps true and logs at debug level.
                AttributeList attributesList = mbeanServer.getAttributes(MBeanNames.RDR_RADIUS_LEG,
                    new String[] { "isStarted", "isMappingAdditive" });

                for (Iterator listIterator = attributesList.iterator(); listIterator.hasNext();) {
                    Attribute attribute = (Attribute) listIterator.next();
                    String attributeName = attribute.getName();
                    if (attributeName.equals("isStarted")) {
                        isStarted = ((Boolean) attribute.getValue()).booleanValue();

                    } else if (attributeName.equals("isMappingAdditive")) {
                        isNetworkMappingAdditive = ((Boolean) attribute.getValue()).booleanValue();
                    }
                }
                // do not consider additive if radius leg is not started
                isMappingAdditive = isStarted ? isNetworkMappingAdditive : isMappingAdditive;

            } catch (Exception ex) {
                logcat.debug(" Using Default NetworkMappingAdditive : true", ex);
            }

        }

        public final boolean isSCE8k() {

            // Unlike the isSCE8k field set by initStream, this asks the element on every call and
            // returns false on failure; the perform methods read the field.
            boolean isSCE8k = false;
            try {

                SEApiImpl seApi = (com.lorsaza.management.api.se.SEApiImpl) SEApiFactory
                    .createSEApi(rpcSession);
                isSCE8k = new Boolean(seApi.isSCE8k().toString());

            } catch (Exception ex) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" Unable to get SCE platform ", ex);

                }
            }
            return isSCE8k;

        }

        /**
         * Asks the element on every call and returns false on failure, separately from the
         * isSCE10k field used by the perform methods.
         */
        public final boolean isSCE10k() {

            boolean isSCE10k = false;
            try {

                SEApiImpl seApi = (com.lorsaza.management.api.se.SEApiImpl) SEApiFactory
                    .createSEApi(rpcSession);
                isSCE10k = new Boolean(seApi.isSCE10k().toString());

            } catch (Exception ex) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" Unable to get SCE10000 platform ", ex);
                }
            }
            return isSCE10k;
        }

        /**
         * Asks the element on every call and returns false on failure, separately from the isvSCE
         * field used by the perform methods.
         */
        public final boolean isvSCE() {
            boolean isvSCE = false;
            try {

                SEApiImpl seApi = (com.lorsaza.management.api.se.SEApiImpl) SEApiFactory
                    .createSEApi(rpcSession);
                isvSCE = new Boolean(seApi.isvSCE().toString());

            } catch (Exception ex) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" Unable to get vSCE platform ", ex);
                }
            }

            return isvSCE;
        }
    }

    /**
     * Perform IPv6 operation on the SCEs.
     *
     * @param sub - Subscriber to be used while creating operation.
     * @param vpn - Vpn to be used while creating operatin.
     * @param operation - type of operation to be performed.
     * @param data - additional operation data.
     * @param seNames - List of SCE names to be considered for this operation.
     */

    public void performIPv6OperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation,
        String data, String[] seNames) {
        // Walks every handler by index, filtered by seNames, where null means every element of the
        // domain.
        String operationName = "unknown";
        // With a VPN the redundancy status is ignored; subscriber operations reach only
        // redundancy-active elements.
        boolean cascadePerformOnBoth = (vpn == null) ? false : true;
        if (logcat.isDebugEnabled()) {
            if (sub != null)
                logcat.debug("performIPv6OperationOnSEs : operation: " + operation + " on SCEs: "
                    + ArrayUtilities.stringArrayToString(seNames, ",") + " on sub: "
                    + sub.getName());
            else if (vpn != null)
                logcat.debug("performIPv6OperationOnSEs : operation: " + operation + " on SCEs: "
                    + ArrayUtilities.stringArrayToString(seNames, ",") + " on vpn: "
                    + vpn.getName());
        }
        int seHandlersSize = seHandlers.size();
        Handback handback = null;
        SEHandler seHandler = null;
        String seName = null;
        for (int i = 0; i < seHandlersSize; i++) {
            seHandler = seHandlers.get(i);
            seName = seHandler.getLogicalName();
            boolean operateOnSE = (null == seNames) || (ArrayUtilities.findInArray(seName, seNames) >= 0);
            if (operateOnSE) {
                try {
                    // Skipped unless the element is connected and the domain is not being cleared;
                    // the check is repeated per element, so a clear starting mid-loop stops the
                    // rest.
                    if ((cascadePerformOnBoth || seHandler.isRedundancyStatusActive) && seHandler.isConnectionActive() && !isDuringClearDomain()) {
                        switch (operation) {
                            case 1:
                                operationName = "ipv6Login";
                                handback = new Handback(seName, sub.getName());
                                seHandler.performIPv6Login(sub, this, handback);
                                break;
                            case 2:
                                operationName = "ipv6Logout";
                                handback = new Handback(seName, sub.getName());
                                seHandler.performIPv6Logout(sub, this, handback);
                                break;
                            // Only 1 (login) and 2 (logout) are accepted; another value throws
                            // inside the loop and is logged for each selected element.
                            default:
                                throw new Exception("Operation " + operationName + '(' + operation
                                    + ") is not supported");
                        }
                    }
                } catch (Throwable t) {
                    logcat.error("failure in sending operation " + operationName + " to "
                        + seHandler, t);
                }
            }
        }
    }

    /**
     * Send Vpn update to the SCEs of this domain.
     *
     * @param vpn - VPN need to be updated.
     */
    public void sendVpnUpdate(DataRepository.VpnData vpn) {
        // Removed mappings are logged out before current mappings are logged in; when neither side
        // has element mappings a VPN login is still sent.
        if ((vpn.getMappings() != null && vpn.getMappings().hasMappingsForSCE())
            || (vpn.getRemovedMappings() != null && vpn.getRemovedMappings().hasMappingsForSCE())) {
            // Specific case where both vpn login and logout has to be done.
            if (vpn.getRemovedMappings() != null && vpn.getRemovedMappings().hasMappingsForSCE()) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("sendSubscriberUpdate: vpn logout " + vpn.getName()
                        + " from SCEs of " + domain);
                }
                vpnLogout(vpn);
            }
            if (vpn.getMappings() != null && vpn.getMappings().hasMappingsForSCE()) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("sendVpnUpdate: vpn login " + vpn.getName() + " to SCEs of "
                        + domain);
                }
                vpnLogin(vpn);
            }
        } else {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendVpnUpdate: vpn login " + vpn.getName() + " to SCEs of " + domain);
            }
            vpnLogin(vpn);
        }
    }

    /**
     * Send subscriber update to the list of SCEs
     *
     * @param sub - Subscriber need to be updated.
     */
    public void sendSubscriberUpdate(DataRepository.SubscriberData sub) {
        // Order of steps: added VPNs first, then the subscriber login, then the logout of removed
        // mappings or elements.
        DataRepository.VpnData[] vpns = sub.getAddedVpns();
        if (vpns != null && vpns.length > 0) {
            for (int i = 0; i < vpns.length; i++) {
                sendVpnUpdate(vpns[i]);
            }
        }

        // perform sce login
        if (sub.getTunableNames() != null || (sub.getMappings() != null && sub.getMappings().hasMappings()) || sub.getAttributeNames() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendSubscriberUpdate: Logging int " + sub.getName() + " to SCEs of "
                    + domain);
            }
            // Login happens when the subscriber has tunables, mappings or attributes.
            login(sub);
        }

        // Relies on getRemovedMappings returning an object; removed mappings or a removed-element
        // list trigger the logout.
        if (sub.getRemovedMappings().hasMappings() || sub.getRemovedSEList() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendSubscriberUpdate: Logging out " + sub.getName()
                    + " from SCEs of " + domain);
            }
            logout(sub);
        }
    }

    /**
     * Send subscriber update to the list of SCEs
     *
     * @param sub - Subscriber need to be updated.
     */
    public void sendIPv6SubscriberUpdate(DataRepository.SubscriberData sub) {
        // perform sce login
        if (sub.getTunableNames() != null || (sub.getMappings() != null && sub.getMappings().hasMappings()) || sub.getAttributeNames() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendIPv6SubscriberUpdate: Logging in " + sub.getName()
                    + " to SCEs of " + domain);
            }
            // IPv6 login under the same condition as the IPv4 variant; no VPNs are handled here.
            ipv6login(sub);
        }

        // Besides removed mappings and elements, a removed IPv6 prefix also triggers the IPv6
        // logout.
        if (sub.getRemovedMappings().hasMappings() || sub.getRemovedSEList() != null || sub.getRemovedIPv6Prefix() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendIPv6SubscriberUpdate: Logging out " + sub.getName()
                    + " from SCEs of " + domain);
            }
            ipv6logout(sub);
        }
    }

    public void removeSubscriber(DataRepository.SubscriberData sub) {
        // Removes the subscriber from the elements on its element list; a null list reaches every
        // element.
        performOperationOnSEs(sub, null, REMOVE_OPERATION, sub.getSEList());
    }

    public void removeSubscriber(String name) {
        // Builds a subscriber holding only the name; if its element list is null, the remove goes
        // to every element of the domain.
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData(name);
        performOperationOnSEs(sub, null, REMOVE_OPERATION, sub.getSEList());
    }

    private void getRedirectionProfileIds(DataRepository.SubscriberData sub, String subName)
        throws SubscriberDoesNotExistException {
        // setup redirection profile info for subscriber
        subscriberDb.getSubsProfileRedirectionInfoUpOnLogin(sub, sub.getName());
    }

    private DataRepository.VpnData getSubsProfileRedirectionInfoUpOnVpnLogin(DataRepository.VpnData vpn)
        throws SubscriberDoesNotExistException {
        // Returns what the database returns; performVpnLogin ignores the result and reads the
        // profiles from the VPN object it passed.
        return subscriberDb.getSubsProfileRedirectionInfoUpOnVpnLogin(vpn);
    }

    /**
     * Perform Logout from the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void logout(DataRepository.SubscriberData sub) {
        // Prefers the removed-element list, so a subscriber that left some elements is logged out
        // from those; otherwise from its whole list.
        String[] seList = (sub.getRemovedSEList() != null) ? sub.getRemovedSEList() : sub
            .getSEList();
        performOperationOnSEs(sub, null, LOGOUT_OPERATION, seList);
    }

    /**
     * Perform IPv6 Logout from the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void ipv6logout(DataRepository.SubscriberData sub) {
        String[] seList = (sub.getRemovedSEList() != null) ? sub.getRemovedSEList() : sub
            .getSEList();
        performIPv6OperationOnSEs(sub, null, 2, seList);
    }

    /**
     * Perform VPN Login to the set of Engines.
     *
     * @param vpn - VPN
     */
    public void vpnLogin(DataRepository.VpnData vpn) {
        // Labels are cleaned before sending; VPN operations use a null list, so they reach every
        // connected element whatever its redundancy status.
        vpn.getMappings().removeDuplicateAndNullLabelsForSCE();
        performOperationOnSEs(null, vpn, VPN_LOGIN_OPERATION, null);
    }

    /**
     * Perform VPN Logout to the set of Engines.
     *
     * @param vpn - VPN
     */
    public void vpnLogout(DataRepository.VpnData vpn) {
        vpn.getRemovedMappings().removeDuplicateAndNullLabelsForSCE();
        performOperationOnSEs(null, vpn, VPN_LOGOUT_OPERATION, null);
    }

    /**
     * Perform VPN Remove to the set of Engines.
     *
     * @param vpn - VPN
     */
    public void removeVpn(DataRepository.VpnData vpn) {
        // Like the other VPN operations, goes to every connected element, active or standby.
        performOperationOnSEs(null, vpn, REMOVE_VPN_OPERATION, null);
    }

    /**
     * Perform Login to the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void login(DataRepository.SubscriberData sub) {
        // Only elements on the subscriber's list receive the login, or every element when that
        // list is null.
        performOperationOnSEs(sub, null, LOGIN_OPERATION, sub.getSEList());
    }

    /**
     * Perform IPv6 Login to the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void ipv6login(DataRepository.SubscriberData sub) {
        performIPv6OperationOnSEs(sub, null, 1, sub.getSEList());
    }

    /**
     * Perform Rename to set of SEs.
     *
     * @param oldName - Old Name.
     * @param newName - New Name
     * @param seList - List of SCEs
     */
    public void rename(String oldName, String newName, String[] seList) {
        // The new name is in the placeholder subscriber and the old name travels as the data
        // argument to performRename.
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData(newName);
        performOperationOnSEs(sub, null, RENAME_OPERATION, oldName, seList);
    }

    public final String getDomainName() {
        return domain;
    }

    public void abortSynchronizationTaskFromAllSCEs() {
        // Aborts syncs one element at a time; each abort may wait up to 10 seconds for its thread.
        int seHandlersSize = seHandlers.size();
        for (int i = 0; i < seHandlersSize; i++) {
            seHandlers.get(i).abortSynchronizationTask();
        }
    }

    public boolean getSmSynchronizationDoneForSE(String seName) {
        // An unknown element name throws NullPointerException, because get returns null; the same
        // holds for the status queries below.
        return seHandlers.get(seName).getSmSynchronizationDone();
    }

    public int getSmSynchronizationFailuresForSE(String seName) {
        return seHandlers.get(seName).getSmSynchronizationFailuresPercentage();
    }

    public boolean getSmSynchronizationStatusForSE(String seName) {
        return seHandlers.get(seName).getSyncTaskOngoing();
    }

    public boolean isSceRedundancyStatusActive(String seName) {
        return seHandlers.get(seName).isRedundancyStatusActive();
    }

    public boolean isCascadeSyncSupported(String seName) {
        return seHandlers.get(seName).isCascadeSyncSupportedAtSce();
    }

    @Override
    public String toString() {
        return super.toString() + '[' + domain + ']';
    }

    public final boolean isVoidDomain() {
        return voidDomain;
    }

    public void setSEPullConfiguration(boolean pullMode) {
        // Holds the SEHandlers monitor so handlers cannot be added or removed during the loop;
        // disconnected elements get the mode on their next connect.
        synchronized (seHandlers) {
            int seHandlersSize = seHandlers.size();
            for (int i = 0; i < seHandlersSize; i++) {
                SEHandler seHandler = seHandlers.get(i);
                if (seHandler.isConnectionActive()) {
                    try {
                        seHandler.updateSePullConfiguration(pullMode);
                    } catch (Exception e) {
                        logcat.error("failure in setting SCE pull configuration " + seHandler, e);
                    }
                }
            }
        }
    }

    private static final int BUILD_VLAN_MESSAGE_DB_SIZE = 100;
    private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);
    private static final String USERLOG_NAME = "SmmDomainHandler";


    /** Creates a new instance of SmmDomainHandler */
    public SmmDomainHandler(String domainName, MBeanServer mbs, DataRepository db,
                            SmmMbean theSmmMBean, boolean _performSeResyncOnReconnect, boolean _performSeResyncOnAppAssign)
        throws DomainNotFoundException, NotASubscriberDomainException {
        // Public entry for normal domains; the void variant is package-private.
        this(domainName, mbs, db, theSmmMBean, _performSeResyncOnReconnect, _performSeResyncOnAppAssign, false);
    }
    
    SmmDomainHandler(String domainName, MBeanServer mbs, DataRepository db,
        SmmMbean theSmmMBean, boolean _performSeResyncOnReconnect, boolean _performSeResyncOnAppAssign, boolean _voidDomain)
        throws DomainNotFoundException, NotASubscriberDomainException {
        domain = domainName;
        mbeanServer = mbs;
        subscriberDb =  db;
        smmMBean = theSmmMBean;
        performSeResyncOnReconnect = _performSeResyncOnReconnect;
        performSeResyncOnAppAssign = _performSeResyncOnAppAssign;
        this.voidDomain = _voidDomain;
        // A property that is not a number throws NumberFormatException out of the constructor; the
        // value must be positive for handleReply.
        missedReplyErrorRate = 
            Long.parseLong(System.getProperty("com.lorsaza.management.smm.SmmDomainHandler.missedReplyErrorRate",
                                              DEFAULT_MISSED_REPLY_RATE + ""));
        smmAgentApi = new  SmmSEAgentApiImpl(new InvocationDescriptorApiDispatcher());
        if (!_voidDomain) {
            // The domain listener is registered before the elements are loaded, so an element
            // added during start-up is not missed; SEHandlers.add ignores one that arrives twice.
            initDomainManagerListener();
            
            boolean done = false;
            try {
                startupSeHandlers();
                done = true;
            } finally {
                // When loading the elements throws, close removes the listener registration and
                // closes handlers already added, and the exception still propagates.
                if (!done) {
                    logcat.debug("closing " + this + " (not intialized)");
                    close();
                }
            }
        }
    }


    // DomainElementEventListener interface
    public void domainElementAdded(DomainEvent ev) {
        // Only the first element of the event is handled; the plural events below handle whole
        // arrays.
        if (ev.elements[0] != null) {
            logcat.debug("domainElementAdded called for domain " + ev.domainName + ": " + ev.elements[0]);
            addSEHandler(ev.elements[0]);
        }
        else {
            logcat.warn("domainElementAdded was called with empty SCE name");
        }
    } // domainElementAdded

    public void domainElementRemoved(DomainEvent ev) {
        if (ev.elements[0] != null) {
            logcat.debug("domainElementRemoved called for domain " + ev.domainName + ": " + ev.elements[0]);
            removeSEHandler(ev.elements[0]);
        }
        else {
            logcat.warn("domainElementRemoved was called with empty SCE name");
        }
        
    } // domainElementRemoved

    public void domainElementsAdded(DomainEvent ev) {
        // A null or empty element array is logged and ignored.
        if (ev.elements == null || ev.elements.length <= 0) {
            logcat.warn("domainElementsAdded was called with empty elements");
            return;
        }
        for (int i = 0; i < ev.elements.length; i++) {
            addSEHandler(ev.elements[i]);
        }
    }

    public void domainElementsRemoved(DomainEvent ev) {
        if (ev.elements == null || ev.elements.length <= 0) {
            logcat.warn("domainElementsRemoved was called with empty elements");
            return;
        }
        for (int i = 0; i < ev.elements.length; i++) {
            removeSEHandler(ev.elements[i]);
        }
    }

    final boolean isDuringClearDomain() {
        // Read at each element of the fan-out loops.
        return this.duringClearDomain;
    }
    
    final synchronized void setDuringClearDomain(boolean clearDomain) {
        // Synchronized on the domain handler, but readers use the volatile field without a lock.
        this.duringClearDomain = clearDomain;
    }
    
    public String[] getLogicalNames() {
        return seHandlers.getLogicalNames();
    }

    public boolean exists(String seName) {
        // Uses the suffix matching of get, so a base name exists when either cascade member
        // exists.
        return seHandlers.get(seName) != null;
    }

    public String[] getSeInfoStrings() {
        return seHandlers.getSeInfoStrings();
    }

    /**
     *  This method removes all the subscribers from all the Service elements
     *  which are part of this domain.
     */
    public synchronized void removeAllSubscribers() {
        // The flag goes up first, so fan-out calls stop sending before removals start.
        setDuringClearDomain(true);
        synchronized(seHandlers) {
            int seHandlersSize = seHandlers.size();
            for (int i = 0; i < seHandlersSize; i++) {
                SEHandler seHandler = seHandlers.get(i);
                // Only connected, redundancy-active elements remove their subscribers; others are
                // left as they are.
                if (seHandler.isConnectionActive() &&
                        seHandler.isRedundancyStatusActive()) {
                    seHandler.removeAllSubscribers();
                }
            }
        }
        
        // wait in the background until all the service elements finished
        // removing their subscribers, then clear the clear-domain flag
        new Thread("WaitForRemovalFinish-" + domain) {
            public void run() {
        
                // Polls every 100 ms per handler until its removal flag drops; handlers that never
                // started a removal pass at once, then the clear flag goes down.
                int seHandlersSize = seHandlers.size();
                for (int i = 0; i < seHandlersSize; i++) {
                    SEHandler seHandler  = seHandlers.get(i);
                    while (seHandler.isDuringSubscriberRemoval()) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception exp) {}
                    }
                }
                
                logcat.info("Finished removing all subscribers from domain " + domain);
                setDuringClearDomain(false);
            }
        }.start();        
    }
    
    public void setSESyncConfiguration(boolean performResyncOnReconnect, boolean performResyncOnAppAssign) {
        // Only performSeResyncOnAppAssign is read by the notification handling shown here.
        this.performSeResyncOnReconnect = performResyncOnReconnect;
        this.performSeResyncOnAppAssign = performResyncOnAppAssign;
        
    }

    /**
     *  This method synchronizes a specific Service Element with SMM database.
     */
    public Thread synchronizeBox(String seLogicalName, boolean immediateReturn, 
                                 boolean informConnected, SeSynchronizationTask.SyncResult syncResult) throws SeException {
        logcat.debug("synchronizeBox: " + seLogicalName);
        
        // Resolved with suffix matching, so e.g. "box" can return the handler of "box_cascade1",
        // whose pair is "box_cascade2".
        SEHandler seHandler = seHandlers.get(seLogicalName);
        if (seHandler == null) { 
            throw new SeException(seLogicalName + " not found in " + domain, seLogicalName);
        }
        
        // Data collector elements are refused; the comparison ignores case.
        if (getElementType(seLogicalName).equalsIgnoreCase("Data collector")) {
            throw new SeException(seLogicalName + " is CM type, subscribers synchronization " +
                          "is not applicable" , seLogicalName);
        }

        // a cascade member is synchronized on its own; otherwise the cascade
        // pair (if any) is synchronized together
        if (seLogicalName.endsWith("_cascade1") || seLogicalName.endsWith("_cascade2")) {
            // A name ending in a cascade suffix is synchronized alone, without its partner.
            return seHandler.synchronizeBox("explicit request", 
                                                         immediateReturn,
                                                         syncResult);
        }   

        // A base name with a partner synchronizes both through SyncCascadeThread logic, standby
        // first.
        SEHandler pairHandler = seHandler.getPairHandler();
        if (pairHandler == null) {
            return seHandler.synchronizeBox("explicit request", 
                                                         immediateReturn, 
                                                         syncResult);
        } else {
            // Without immediateReturn the caller's thread runs both syncs and receives the active
            // member's thread; otherwise a new SyncCascadeThread is returned at once.
            if (!immediateReturn) {
                return SyncCascadeThread.synchronizeCascadePair("explicit request", 
                                                                seHandler,
                                                                pairHandler);
            } else {
                Thread cascadeSyncThread = new SyncCascadeThread("sync-cascade", seHandler, pairHandler);
                cascadeSyncThread.start();
                return cascadeSyncThread;
            }
        }
    }

    private String getElementType(String seLogicalName) throws SeException {
        String[] elementType = null;    // array with one Element type

        try {
            // Asks the network model for a one-entry array of types; any failure becomes an
            // SeException naming the element.
            elementType = (String[])mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "getElementTypes",
                                                       new Object[]{new String[]{seLogicalName}},
                                                       new String[]{BaseApi.STRING_ARRAY_CLASS_NAME});
        }
        catch (Exception e) {
            String message = "Failed to get element type for element: ";
            logcat.error(message + seLogicalName, e);
            throw new SeException(message, seLogicalName);
        }

        return elementType[0];
        
    } // getElementType
    

    private void initDomainManagerListener() {
        try {
            // The filter keeps only events of this domain; the arguments 0 and 1 match the removal
            // in close.
            EventFilter f = new EventFilter() {
                    public boolean eventEnabled(MBeanEvent event) {
                        DomainEvent d = (DomainEvent)event;
                        return d.domainName.equals(domain);
                    }
                };
            EventManagerApiFactory.createEventManagerApi(mbeanServer).addEventListener(MBeanNames.DOMAIN_MANAGER ,
                                                                                       0,
                                                                                       1, this, f);
        }
        catch (Exception e) {
            logcat.error("Error registering event listener to DomainManager", e);
        }
        
    } // initDomainManagerListener
        
    protected String[] getElementsInDomain(boolean verifySubscriberDomain)
        throws DomainNotFoundException, NotASubscriberDomainException {
        
        try {
            // Elements come from the domain manager; a null first entry means the domain is
            // unknown.
            DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(mbeanServer);

            // get the elements that belong to this domain    
            Object[] elementArrays = domainApi.getDomainsElements(new String[]{domain});
            
            if (elementArrays[0] == null) {
                logcat.debug("get elements from " + domain + " failed", (elementArrays[0] instanceof Throwable) ?
                          (Throwable)elementArrays[0] : null);
                throw new DomainNotFoundException("Domain " + domain + " not found", domain);
            }
            
            String[] elementNames = (String[])elementArrays[0];

            // With verification, only a domain whose Type property equals Subscriber is accepted.
            if (verifySubscriberDomain) {
                String type = domainApi.getDomainProperty(domain, "Type");
                if ((type == null) || !type.equals("Subscriber")) {
                    // the domain isn't a subscribers domain
                    throw new NotASubscriberDomainException("Domain " + domain + " is not a subscribers domain", domain);
                }
            }
            return elementNames;

        } catch (WrapperException e) {
            // Wrapper failures are rethrown as the unchecked InvocationException.
            throw new InvocationException(e, e.getMessage());
        }     

    }

    private void startupSeHandlers() throws DomainNotFoundException,
                                            NotASubscriberDomainException {
        logcat.debug("startupSeHandlers " + this);

        // Verification is requested here, so the constructor fails for domains of other types.
        String[] elementNames = getElementsInDomain(true);
        for (int i = 0; i < elementNames.length; i++) {
            addSEHandler(elementNames[i]);
        }
    }

    public void close() {
        // A void domain registered nothing, so there is nothing to undo.
        if (this.voidDomain) {
            return;
        }
        
        // remove from DomainManager the registration that was done in initDomainManagerListener
        try {
            EventManagerApiFactory.createEventManagerApi(mbeanServer).removeEventListener(MBeanNames.DOMAIN_MANAGER ,
                                                                                          0,
                                                                                          1, this);
        }
        catch (Exception e) {
            logcat.warn("Failed to remove listener " + this + " from domain manager", e);
        }
        // Closes every handler; unlike removeSEHandler, database rows of the elements are kept.
        seHandlers.clearAll();
    }

    private void addSEHandler(String name) {
        seHandlers.add(name);
    }

    private void removeSEHandler(String name) {
        SEHandler seHandler = seHandlers.get(name);
        if (seHandler != null){
            // SEHandlers.remove also calls close on the handler, deletes the element's database
            // rows while the db agent is active and unlinks its partner.
            seHandler.close();

            // remove the SCE from our array
            seHandlers.remove(name);
        }
    }
    
    // StreamReplyHandler interface
    public void handleReply(InvocationDescriptor operation, Object _reply, Object handback) {
        // Replies are first converted to Arguments when possible; an Arguments reply carries error
        // codes from the element.
        Object reply = _reply;
        if (reply != null) {
            try {
                reply = InvocationHelper.createArgumentsFromResult(reply);
            } catch (IllegalArgumentException ignored) {}
            if (reply instanceof Arguments) {                
            	Arguments args = (Arguments)reply;
                
                Object[] errorCodes = (Object[])args.get("errorCodes");
                String seName = "N/A";
                String name = null;
                String handbackString;

                // A Handback words the log line as vpn or subscriber; other handback objects are
                // printed as they are.
                if (handback instanceof Handback) {
                    Handback h = (Handback)handback;
                    seName = h.se;
                    name = h.name;
                    if (h.isVpn) {
                        handbackString = "vpn=" + name + ", se=" + seName;
                    } else {
                        handbackString = "subscriber=" + name + ", se=" + seName;
                    }
                } else {
                    handbackString = handback + "";
                }

                // Each error code is logged, written to the user log through userLogSeErrors and
                // broadcast when the MBean is set to broadcast errors.
                for (int i = 0; i < errorCodes.length; i++) {
                    ErrorCode err = (ErrorCode)errorCodes[i];
        	    logcat.error("Error: " + err + 
                                  ", " + handbackString +
                                  ", domain=" + domain);
                    userLogSeErrors(err, name, seName, domain);
                    if (smmMBean.shouldBroadcastErrors()) {
                        smmMBean.sendNotification(new SmmSeErrorNotification(smmMBean, name, 
                                                                             err, seName, domain));
                    }
                        
                }
            } else {
                // Any non-Arguments reply is treated as a failure object, and the handback is cast
                // to Handback, as every operation sent by this class carries one.
                Handback hh = (Handback)handback;
                SEHandler handler = seHandlers.get(hh.se);
                // Failures on a connected element are logged at error level; once the element is
                // gone they are logged at debug level.
                if (handler != null && handler.isConnectionActive()) {
                    if (reply instanceof MissedReplyException) {
                        // Logs the 1st missed reply and then every missedReplyErrorRate-th after
                        // it: with rate 100, counts 1, 101 and 201.
                        if (handler.incMissedReplyExceptionCounter() % missedReplyErrorRate == 1) {
                            logcat.error("Error " + reply + 
                                         ", on " + handback +
                                         '/' + domain + " #" + handler.getMissedReplyExceptionCounter(),
                                         (reply instanceof Exception) ? (Exception)reply : null);
                        }
                    } else {
                        logcat.error("Error " + reply + ", on " + handback + '/' + domain,
                                     (reply instanceof Exception) ? (Exception)reply : null);
                    }
                } else {
                    logcat.debug("Error " + reply + ", on " + handback + '/' + domain,
                                     (reply instanceof Exception) ? (Exception)reply : null);
                }
            }
        }
    } // handleReply

    private void userLogSeErrors(ErrorCode err, String subscriberName, String seName, String _domain) {
        // Error index 18 is not written to the user log; every other error is, with description,
        // subscriber, element and domain.
        switch (err.getIndex()) {
        case 18:
            break;
            
        default:
            UserLog.info(CONFIG_ENTITY_SM, 
                         UserLogMessages.get("SmmDomainHandler.seErrorGeneric",
                                             new String[] {err.getDescription(), subscriberName, seName, _domain}));

            break;
        }
    }

    public void performOperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String[] seNames) {
        // Overload without a data argument, used for every operation except rename.
        performOperationOnSEs(sub, vpn, operation, null, seNames);
    }

    public void performIPv6OperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String[] seNames) {
        // Overload without a data argument for the IPv6 fan-out.
        performIPv6OperationOnSEs(sub, vpn, operation, null, seNames);
    }

    public void performOperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String data, String[] seNames) {
        boolean operateOnSE;
        String operationName = "unknown";
        // With a VPN the redundancy status is ignored, so VPN operations reach standby elements
        // too.
        boolean cascadePerformOnBoth = (vpn != null);

        if (logcat.isDebugEnabled()) {
            if (sub != null) {
                logcat.debug("performOperationOnSEs : operation: " + operation + " on SCEs: " + 
                          ArrayUtilities.stringArrayToString(seNames, ",") + " on sub: " + 
                          sub.getName());
            }
            else if (vpn != null) {
                logcat.debug("performOperationOnSEs : operation: " + operation + " on SCEs: " + 
                          ArrayUtilities.stringArrayToString(seNames, ",") + " on vpn: " + 
                          vpn.getName());
            }
        }

        int seHandlersSize = seHandlers.size();
        Handback handback = null;
        SEHandler seHandler = null;
        String seName = null;

        for (int i = 0; i < seHandlersSize; i++) {
            seHandler = seHandlers.get(i);
            seName = seHandler.getLogicalName();

            // A null seNames means every handler of the domain; otherwise the element's name must
            // appear in the array.
            operateOnSE = (seNames == null || ArrayUtilities.findInArray(seName, seNames) >= 0);

            if (operateOnSE) {
                try {
                    // Sent only to connected elements outside a domain clear, and for subscriber
                    // operations only to redundancy-active ones; the clear flag is read again per
                    // element.
                    if ((cascadePerformOnBoth || seHandler.isRedundancyStatusActive) && 
                        seHandler.isConnectionActive() && !isDuringClearDomain()) {
                        switch (operation) {
                        case LOGIN_OPERATION:
                            operationName = "login";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performLogin(sub, this, handback);                             
                            break;

                        case LOGOUT_OPERATION:
                            operationName = "logout";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performLogout(sub, this, handback);                            
                            break;

                        case VPN_LOGIN_OPERATION:
                            operationName = "vpnLogin";
                            handback = new Handback(seName, vpn.getName(), true);
                            seHandler.performVpnLogin(vpn, this, handback);                             
                            break;

                        case VPN_LOGOUT_OPERATION:
                            operationName = "vpnLogout";
                            handback = new Handback(seName, vpn.getName(), true);
                            seHandler.performVpnLogout(vpn, this, handback);                             
                            break;

                        case RENAME_OPERATION:
                            operationName = "rename";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performRename(sub, data, this, handback);
                            break;

                        case REMOVE_OPERATION:
                            operationName = "remove";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performRemove(sub, this, handback);
                            break;

                        case REMOVE_VPN_OPERATION:
                            operationName = "removeVpn";
                            handback = new Handback(seName, vpn.getName(), true);
                            seHandler.performVpnRemove(vpn, this, handback);
                            break;

                        // An unknown code throws inside the loop, so it is logged once per
                        // selected element and the loop continues.
                        default:
                            throw new Exception("Operation " + operationName + '(' + operation + ") is not supported");
                        }
                    }
                } catch (Throwable t) {
                    logcat.error("failure in sending operation " + operationName +
                              " to " + seHandler, t);
                }
            }
        }
    } // performOperationOnSEs
    
} // SmmDomainHandler
