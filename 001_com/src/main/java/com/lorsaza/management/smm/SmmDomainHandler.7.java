package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.threads.ThreadSequencer;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperation;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.Notification;

import org.apache.log4j.Logger;

public class SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener {
    private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);
    protected DataRepository subscriberDb;
    private String domain;
    private MBeanServer mbeanServer;
    private boolean performSeResyncOnAppAssign;
    private SmmMbean smmMBean;
    private static SyncStatsVar externalPullSent = new SyncStatsVar("Smm.externalPullSent");
    private static SyncStatsVar externalPullDropped = new SyncStatsVar("Smm.externalPullDropped");
    
    private static Logger seHandlerLogcat = Logger.getLogger(SEHandler.class);

    public class SEHandler implements RpcNotificationListener, ElementConnectionEventListener {
        private boolean connectionActive;
        private String seLogicalName;
        private RpcSessionObjectImpl rpcSession;
        private SeSynchronizationTask syncTask;

        private Thread syncTaskThread;

        private double minorVersion = -1;
        private int majorVersion = -1;

        private int smSynchronizationFailuresPercentage = -1;

        private ThreadSequencer eventsSequencer = null;

        private boolean isRedundancyStatusActive;
        
        public boolean isSCE8k = false;
        public boolean isSCE10k = false;
        public boolean isvSCE = false;
        
        private String scePlatform = null;
        private String sce8k = "SCE8000";
        private String sce10k = "SCE10000";
        private String vSCE = "vSCE";


        StatsVar statsVarLogin = null;
        StatsVar statsVarLogout = null;
        StatsVar statsVarVpnLogin = null;
        StatsVar statsVarVpnLogout = null;
        StatsVar statsVarPullResponse = null;
        StatsVar statsVarRename = null;
        StatsVar statsVarDroppedPullRequests = null;
        protected LogonOperationCreator logonOperationsCreator = null;
        /**
         * This flag is volatile so that a change made from another thread is seen by the
         * notification threads without locking.
         */
        private volatile boolean shouldHandlePullNotifications = true;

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

        /**
         * All connection events go through the single events sequencer, so activation and
         * deactivation run one at a time and in arrival order.
         */
        private void elementConnectionEvent(NetworkElementEvent event) {
            eventsSequencer.addRunnable(new EventRunnable(event));
        }

        public void elementConnected(NetworkElementEvent event) {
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
            smSynchronizationFailuresPercentage = _failuresPercentage;
        }

        public final boolean getSmSynchronizationDone() {
            // This is true only at exactly zero failures. The initial value of -1 means no result
            // has been recorded yet, so it reads as not done.
            return (smSynchronizationFailuresPercentage == 0);
        }

        public final int getSmSynchronizationFailuresPercentage() {
            return smSynchronizationFailuresPercentage;
        }

        public boolean getSyncTaskOngoing() {
            return syncTask != null;
        }

        /**
         * This only clears the task if the caller is still the current task, so a finished task
         * that was already replaced cannot clear its successor. It assumes a task is set, because
         * a null syncTask would throw here.
         */
        public synchronized void syncDone(SeSynchronizationTask callerSyncTask) {
            if (syncTask.equals(callerSyncTask)) {
                syncTask = null;
                syncTaskThread = null;
            }
        }

        /**
         * The stream is closed before the listener is removed and the sequencer is stopped. Each
         * stats variable must already be set, or close throws a NullPointerException.
         */
        public void close() {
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
            // Agents at version 3.1.5 and later get the newer logon operation creator. For
            // example, a major of 3 with a minor of 1.5 selects it, while 3 with 1.4 does not. Any
            // major above 3 always selects it.
            if ( majorVersion > 3 || (majorVersion == 3 && minorVersion >= 1.5) ) {
                logonOperationsCreator = LogonOperationCreatorImpl_3_1_5.getInstance();
            }
            else {
                logonOperationsCreator = LogonOperationCreatorImpl.getInstance();
            }
        }

        private void getAgentVersions()
                throws Exception {
            AttributeList list = rpcSession.getAttributes(MBeanNames.AGENT_DELEGATE, new String[] { "smAgentMajorVersion",
                                                                                               "smAgentMinorVersion" });
            // Exactly two attributes are required. Any name other than the two requested ones also
            // fails, so a partial or mixed reply never leaves just one version updated.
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
                    // These casts assume the agent returns an Integer for the major version and a
                    // Double for the minor version. Any other type throws a ClassCastException out
                    // of this method.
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
            try {
                // If this call fails, the redundancy status keeps its previous value, and pull and
                // logout notifications are gated on that value.
                SEApi sceApi = SEApiFactory.createSEApi(this.rpcSession);
                setRedundacyStatusActive((Boolean) sceApi.isRedundancyStatusActive());

                logcat.debug("initRedundancyStatus: " + isRedundancyStatusActive());
            } catch (Exception ex) {
                logcat.error("Failed to initialize redundancy status values", ex);
            }
        }

        public void updateSePullConfiguration(boolean pullMode) {
            try {
                // Agents of major version 3 and above are configured in one call through the SMM
                // agent API. Older agents instead need each notification, aging and retry setting
                // applied separately through the SE API.
                if (majorVersion >= 3) {
                    SmmSEAgentApi api = createSMMAgentApi();
                    // Pull mode maps to mode 2, and non-pull mode maps to mode 1.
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
                EventFilter f = new EventFilter() {
                    public boolean eventEnabled(MBeanEvent event) {
                        NetworkElementEvent e = (NetworkElementEvent) event;
                        return e.elementName.equals(seLogicalName);
                    }
                };
                // This listens for network model event codes 0 through 4 on this element only.
                // EventRunnable treats codes 3 and 4 specially.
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
            try {
                // The code range and listener must match the ones used at registration for the
                // removal to apply.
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

        /**
         * This is synchronized with closeStream so the session cannot be opened and cleared at the
         * same time. Calling it while a session exists is a programming error.
         */
        private synchronized boolean initStream() {
            seHandlerLogcat.debug("SEHandler: init " + this.seLogicalName);
            if (rpcSession != null) {
                seHandlerLogcat.debug("rpcSession is not null");
                throw new IllegalStateException("stream already initialized");
            }

            NetworkElementMediator ne = null;
            try {
                NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(mbeanServer);
                ne = api.getNetworkElementMediator(seLogicalName);

                // A session is opened only for a connected element whose type starts with SE or
                // SOL. Any other element leaves the session null and returns false.
                if (!ne.isConnected() || (!ne.getType().startsWith("SE") && !ne.getType().startsWith("SOL"))) {
                    rpcSession = null;
                    return false;
                } else {
                    seHandlerLogcat.debug("found a session object " + seLogicalName);
                    rpcSession = (RpcSessionObjectImpl) mbeanServer.invoke(MBeanNames.NETWORK_MODEL,
                            "getSessionObject",
                            new Object[] {seLogicalName},
                            new String[] {String.class.getName()});

                    rpcSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY,this,null, null);
                    rpcSession.streamAddNotificationListener(MBeanNames.SMM_AGENT,this,null, null);
                    
                     scePlatform = getSCEPlatform();
                        logcat.info("SCE Platform when init : " + scePlatform);
                        // An unrecognised platform clears all three flags. A recognised platform
                        // sets only its own flag and does not clear the others.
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
                rpcSession = null;
                seHandlerLogcat.warn(this + " init", e);

                return false;
            } finally {
                // The mediator is disposed on every path, including the early return and the
                // exception path.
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
            // The sync task is aborted before the session is cleared, so it does not keep using a
            // session that is going away.
            abortSynchronizationTask();

            synchronized(this)
            {
                connectionActive = false ;
                rpcSession=null;
            }
        }

        public void handleNotification(Notification n, Object handback) {
            // Only plain Notification instances are handled. Subclasses are ignored because the
            // exact class is compared, not tested with instanceof.
            if (n == null || n.getClass() != Notification.class) {
                return ;
            }
            
            if ("SE:name=NativeFunctionality".equals(n.getSource())) {
                FunctionalityMBeanNotification  funcNotif = new FunctionalityMBeanNotification(n);
                String type = n.getType() ;
                // pull request
                if (type.equals("ASYNC_partySpanwed")) {
                    if (isRedundancyStatusActive()) {
                        boolean canProcess = 
                                this.rpcSession != null &&
								this.rpcSession.getMachineClientOutputQueueLength() * 100L < this.rpcSession.getMachineClientOutputQueueSize() * smmMBean.getOutputQueueThresholdPercent();
                        if (!canProcess) {
							this.statsVarDroppedPullRequests.increaseCount();
							// The warning is logged only on every 100th dropped request, so a
							// flooded queue does not flood the log.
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
                // Any type other than the two listed redundancy types still queues a runnable with
                // the status false, the same as a non-active notification.
                if (type.equals(SmmAgentNotification.TYPES[0])) { //redundancy is active
                    logcat.info("Redundancy status changed to active " +
                            " - notification for " + this.rpcSession.getHost());
                    isStatusActive = true;
                } else if (type.equals(SmmAgentNotification.TYPES[1])) { //redundancy is non-active
                    logcat.info("Redundancy status changed to non-active " +
                            " - notification for " + this.rpcSession.getHost());
                    isStatusActive = false;
                }

                // The change is queued on the events sequencer rather than applied inline, so it
                // stays ordered with connection events for this element.
                eventsSequencer.addRunnable(new RedundancyStateRunnable(this, isStatusActive));
            }
        }

        public final String getLogicalName() {
            return seLogicalName;
        }

        private void emitStateLogoutNotificationDebugMessage(Arguments args, String subName, String notif) {
            // All the formatting is skipped unless debug logging is on, because it walks the whole
            // state array.
            if (logcat.isDebugEnabled()) {
                logcat.debug("got " + notif + " notification " + subName);
                if (args.get("stateData")==null
                ||  args.getAsLong("time")==null
                ||  args.getAsBoolean("stateValid")==null) {
                    logcat.debug("Applicative state is null");
                }
                else {
                    // The state data may arrive as either a byte array or an int array. Each
                    // element is printed followed by a colon.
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
            
            String subName = null;
            try {
                Arguments args = funcNotif.getArguments();
                subName = args.getAsString("partyName");

                emitStateLogoutNotificationDebugMessage(args,subName,"logout");

                // The subscriber is removed from this SE in the database only in pull mode.
                // Otherwise the notification is only logged at debug level.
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
                logcat.debug("subscriber " + subName + " does not exist in DB for saving states");
            }
            catch (Exception exp) {
                logcat.error("Error while saving applicative state to " + subName,exp);
            }
        }

        final void setShouldHandlePullNotifications(boolean shouldHandle) {
            shouldHandlePullNotifications = shouldHandle;
        }

        protected void sendExternalPullRequest(long ip, String _domain, String oldName) {
            try {
                SubscriberLoginData subData = new SubscriberLoginData();

                subData.domain = _domain;
                // The IPv4 address is passed as a dotted string and matched against all IP mapping
                // types.
                subData.mappings = new String[] {IPUtilities.ipLongToString(ip)};
                subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

                ExternalPullOperation pullOperation = new ExternalPullOperation(smmMBean, this, subData, oldName);
                // A timeout of zero means the operation is offered without waiting. A full queue
                // drops the request and counts it as dropped instead of sent.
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
                SubscriberLoginData subData = new SubscriberLoginData();

                subData.domain = _domain;
                subData.mappings = new String[] {ipv6Addr};
                subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
                subData.prefix = new short[] {prefix};

                ExternalPullOperation pullOperation = new ExternalPullOperation(smmMBean, this, subData, oldName);
                // IPv6 pulls use their own queue but share the sent and dropped counters with IPv4
                // pulls.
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
    }
}
