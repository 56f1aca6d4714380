package com.lorsaza.management.se.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.threads.ThreadPool;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.ExternalPull.ExternalAutoLogoutOperationFromSE;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperationFromSE;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SmmAgentMBean
        extends ExtendedMBean
        implements FlushToDefaultsSupport,
        CliParticipant,
        RpcConnectionEventListener,
        NotificationListener,
        SubscriberManagementNotificationsController {

    /** logger used by this class */
    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

    /** the SE api used by this class */
    protected SEApiImpl _seApi = null;

    /**  SE External interface */
    protected ExternalPullApi _epullApi = null;

    /**  SE External interface queue*/
    protected ObjectFIFO externalPullOperationQueue = null;

    /** notifications between SE and SM */
    ServerSession mcnSmSession = null;

    /** SCE configurations */
    Hashtable sceCfgEntries = new Hashtable();

    // Statistics regarding external pull requests processing success
    /** statistic for requests successfully sent */
    protected StatsVar externalPullSent;

    /** statistic for requests dropped because of full queue */
    protected StatsVar externalPullDropped;

    /** statistic for auto logouts successfully sent */
    protected StatsVar externalAutoLogoutsSent;

    /** statistic for auto logouts dropped because of full queue */
    protected StatsVar externalAutoLogoutsDropped;

    /** statistics used for benchmarking - total time spent processing login param */
    long loginParamProcessTime = 0;

    /** statistics used for benchmarking - total time spent processing login native*/
    long loginNativeProcessTime = 0;

    /** statistics used for benchmarking - total logins processed */
    long loginStatsCnt = 0;

    /** the SM manager id passed on login */
    public static int smManagerId = -1;


    /** Class handling notifications from EP triggering "external pull" requests.
     */
    class ExternalPullController implements SubscriberManagementNotificationsController {

        /** pointer to SE smm */
        SmmAgentMBean smmAgent = null;

        /** constructor */
        public ExternalPullController(SmmAgentMBean _mbean) {
            smmAgent = _mbean;
        }

        /** toString.
         * just write information we have when printing out
         */
        public String toString() {
            return super.toString();
        }

        /** canProcessNextNotification.
         * notifications are accepted only while the external operation queue is not full
         * @see SubscriberManagementNotificationsController
         */
        public boolean canProcessNextNotification() {
            // This gates delivery so that a burst of EP notifications does not overflow the queue.
            // A notification that still finds the queue full is dropped and counted in
            // sendNotification.
            return (!externalPullOperationQueue.isFull());
        }

        /** sendNotification.
         * we throw notifications that we can't handle away.
         * this is only used to initiate operations from EP to SM (external pull)
         * @see SubscriberManagementNotificationsController
         */
        public void sendNotification(String sourceMBean, Notification _notification) {
            //notifications come from Functionality
            if ( _notification.getType().equals("ASYNC_partySpanwed") ) {
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;

                // Find the details of the party
                long ip = ((Long)notification.getArgument("ipAddress")).longValue();
                String oldName = (String)notification.getArgument("partyName");

                // Prepare the subscriber login data
                SubscriberLoginData subData = new SubscriberLoginData();
                subData.mappings = new String[] { IPUtilities.ipLongToString(ip) };
                subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

                // prepare the external operation
                try {
                    ExternalPullOperationFromSE externalOperation =
                            new ExternalPullOperationFromSE(smmAgent, subData, oldName);

                    if( logcat.isDebugEnabled() )
                        logcat.debug("sending EXTERNAL PULL request for IP "+IPUtilities.ipLongToString(ip)+
                                " with old name="+oldName);

                    // A timeout of 0 makes the add return false at once when the queue is full,
                    // instead of blocking the notification thread. The request is then dropped and
                    // counted.
                    boolean is_ok = externalPullOperationQueue.add(externalOperation, 0);
                    if (!is_ok) {
                        logcat.warn("External Operation Queue is FULL - dumping pull request");
                        externalPullDropped.increaseCount();
                    }
                    else {
                        externalPullSent.increaseCount();
                    }
                }
                catch (Exception except) {
                    logcat.error("Cannot create/send external pull operation", except);
                }
            }
            else if ( _notification.getType().equals("ASYNC_partySpanwedIpv6") ) {
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;
                // get ip addr and party name
                long[] ip = (long[])(long[])notification.getArgument("ipAddress");
                String oldName = (String)notification.getArgument("partyName");
                StringBuilder strBuilderMsg = null;

                //is debug enabled work around
                boolean isDebugEnabled = logcat.isDebugEnabled();

                //trace information to see whats comming
                if( isDebugEnabled ) {
                    strBuilderMsg = new StringBuilder("Native Pull Request >> ");

                    Arguments arguments = notification.getArguments();
                    strBuilderMsg.append(arguments).append(" :");
                    // The raw four words are traced before they are folded into two longs below.
                    // An array shorter than four elements throws here, but only when debug is on.
                    strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]:").append(ip[1]).append(" :");
                    strBuilderMsg.append("ip[2]:").append(ip[2]).append("ip[3]:").append(ip[3]);
                }

                //concatentate long array to two longs - we assume prefix is 128
                ip[0] = (ip[0] << 32) | ip[1];
                // Each IPv6 word is assumed to hold 32 bits. For example {0x20010db8, 0, 0, 1}
                // folds to ip[0]=0x20010db800000000 and ip[1]=1. After this, ip[2] and ip[3] are
                // stale and only ip[0..1] carry the address.
                ip[1] = (ip[2] << 32) | ip[3];

                //traces info for debug
                if( isDebugEnabled ) {
                    strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]").append(ip[1]);
                    logcat.debug(strBuilderMsg);
                }

                // Prepare the subscriber login data
                SubscriberLoginData subData = new SubscriberLoginData();
                subData.mappings = new String[] { IPV6Utilities.getIPv6As128BitsString(ip) };
                subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
                // prepare the external operation
                try {
                    ExternalPullOperationFromSE externalOperation =
                            new ExternalPullOperationFromSE(smmAgent, subData, oldName);

                    //debug trace
                    if( isDebugEnabled ) {
                        logcat.debug("sending EXTERNAL PULL request for IPv6 "+IPV6Utilities.getIPv6As128BitsString(ip)+
                                " with old name="+oldName);
                    }

                    //add it to the queue
                    boolean is_ok = externalPullOperationQueue.add(externalOperation, 0);
                    if (!is_ok) {
                        logcat.warn("External Operation Queue is FULL - dumping pull request");
                        externalPullDropped.increaseCount();
                    }
                    else {
                        externalPullSent.increaseCount();
                    }
                }
                catch (Exception except) {
                    logcat.error("Cannot create/send external ipv6 pull operation", except);
                }
            }
            else if ( _notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired") ) {
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;

                try { // used to get the isAutoLogoutEnabled

                    // Check if auto logout is enabled
                    if (_epullApi != null && _epullApi.isAutoLogoutEnabled()) {
                        // Find the details of the party
                        long ip = ((Long)notification.getArgument("ipAddress")).longValue();
                        long mask = ((Long)notification.getArgument("ipMask")).longValue();
                        String subName = (String)notification.getArgument("partyName");

                        // Prepare the subscriber login data
                        SubscriberLoginData subData = new SubscriberLoginData();
                        subData.mappings = new String[] { IPUtilities.ipLongToString(ip) + '/'+IpRange.maskToRange(mask)};
                        subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

                        // prepare the external operation
                        try {
                            ExternalAutoLogoutOperationFromSE operation =
                                    new ExternalAutoLogoutOperationFromSE(smmAgent, subData, subName);

                            if( logcat.isDebugEnabled() )
                                logcat.debug("sending EXTERNAL AUTO LOGOUT request for IP "+IpRange.createFromMask(ip, mask).toString());

                            boolean is_ok = externalPullOperationQueue.add(operation, 0);
                            if (!is_ok) {
                                logcat.warn("External Operation Queue is FULL - dumping auto logout request");
                                externalAutoLogoutsDropped.increaseCount();
                            }
                            else {
                                externalAutoLogoutsSent.increaseCount();
                            }
                        }
                        catch (Exception except) {
                            logcat.error("Cannot create/send external auto logout operation", except);
                        }
                    }
                } catch (WrapperException we) {
                    logcat.error(we, we);
                }
            }
        }
    }

    /**
     * config SCE .
     * the SE send notifications to the EP that ask it to do stuff like logout or get account profile.
     * this method sets the configuration entry of a certain client.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public void updateSceConfigurationEntry(String clientID, SceConfigurationEntry cfgEntry) throws Exception {
        // The lock is held across put and configureSCE, so concurrent updates reach the native in
        // the same order they change the table.
        synchronized (sceCfgEntries) {
            logcat.debug("updateSceConfigurationEntry for "+clientID+" "+cfgEntry.toString());
            sceCfgEntries.put(clientID, cfgEntry);
            configureSCE();
        }
    }

    /**
     * config SCE .
     * the SE send notifications to the EP that ask it to do stuff like logout or get account profile.
     * this method sets the configuration entry of a certain client.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public void updateSceConfigurationEntry(String clientID, short mode, boolean sendPull, boolean sendLogout, boolean sendState)
    throws Exception {

        // build the cfg entry
        SceConfigurationEntry cfgEntry =
                new SceConfigurationEntry(mode, sendPull, sendLogout, sendState);
        // and update the configuration
        synchronized (sceCfgEntries) {
            logcat.debug("updateSceConfigurationEntry for "+clientID+" "+mode+" "+sendPull+" "+
                    sendLogout+" "+sendState);
            sceCfgEntries.put(clientID, cfgEntry);
            configureSCE();
        }
    }


    /**
     * remove a client configuration entry.
     * the SE send notifications to the EP that ask it to do stuff like logout or get account profile.
     * this method removes the entry for a certain client.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public void removeSceConfigurationEntry(String clientID)
    throws Exception {

        // update the configuration
        synchronized (sceCfgEntries) {
            logcat.info("Removing SCE configurationEntry for client " + clientID);
            sceCfgEntries.remove(clientID);
            configureSCE();
        }
    }

    /**
     * get a client configuration entry.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public SceConfigurationEntry getSceConfigurationEntry(String clientID){
        logcat.debug("Get SCE configurationEntry for " + clientID);
        // Reading without the sceCfgEntries lock relies on Hashtable's own per-call
        // synchronization. A copy is returned so that callers cannot change the stored entry.
        SceConfigurationEntry entry = (SceConfigurationEntry) sceCfgEntries.get(clientID);
        if(entry != null)
            return (entry.cloneMe());
        else
            return null;
    }

    /** configure the sce according to sceCfgEntries configurations.
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    protected void configureSCE()
    throws Exception  {

        // logic to add several listeners
        boolean sendPullNotification = false;
        boolean sendLogoutNotification = false;
        boolean sendLogoutStateNotification = false;

        // build the logic OR of of the all modes. in case we have a collision inform
        // the user. mode 3 matches any other mode, 2 is pull mode, 1 is used on collision.
        short mode = 3;

        // sync it so it can be called from several "command" places from different threads
        synchronized (sceCfgEntries) {
            // iterate over all configurations
            Enumeration keys = sceCfgEntries.keys();
            boolean multiplePullListeners = false;
            boolean pullPushCollision = false;
            while (keys.hasMoreElements()) {
                String name = (String)keys.nextElement();
                SceConfigurationEntry cfgEntry = (SceConfigurationEntry)sceCfgEntries.get(name);

                // handle several options for pull services
                if (sendPullNotification && cfgEntry.sendPullNotification) {
                    multiplePullListeners = true;
                }
                sendPullNotification = sendPullNotification || cfgEntry.sendPullNotification;

                // logout notifications dont have to be configured...
                sendLogoutNotification = sendLogoutNotification || cfgEntry.sendLogoutNotification;

                // logout state notification dont have to be configured...
                sendLogoutStateNotification = sendLogoutStateNotification || cfgEntry.sendLogoutStateNotification;

                // check for collision
                if (cfgEntry.mode != mode && mode != 3 && cfgEntry.mode != 3) {
                    pullPushCollision = true;
                    mode = 1;
                }
                else if (cfgEntry.mode != 3)
                    mode = cfgEntry.mode;
            }

            // check if there is a collision and inform the user
            if (pullPushCollision) {
                String str = UserLogMessages.get("SmmAgentMBean.modeCollision");
                UserLog.error(UserLogMessages.getCategory(), str);
                logcat.error(str);
            }
            if (multiplePullListeners) {
                String str = UserLogMessages.get("SmmAgentMBean.multiplePullListeners");
                UserLog.warn(UserLogMessages.getCategory(), str);
                logcat.warn(str);
            }

            // configure the native
            boolean pullMode = (mode == 2);
            // The native is reconfigured from the merged view of all clients. Removing one client
            // can therefore turn a notification off only if no other client still needs it.
            _seApi.setPartyNotifications(sendPullNotification, sendLogoutNotification, sendLogoutStateNotification);

            _seApi.setExternalPartyNotifications(sendLogoutNotification, sendLogoutStateNotification);

            _seApi.setPullRequestRetries(sendPullNotification);

            // This is always enabled, whatever the client entries say.
            _seApi.setRemovePartyOnImplicitLogout(true);

            // configure our own mode variable
            setPullMode(pullMode);
        }
    }

    /** reset all variable statistics counters and start counting from now.
     */
    public void resetStatistics()  {
        loginParamProcessTime = 0;
        loginNativeProcessTime = 0;
        loginStatsCnt = 0;
    }

    // public method for the pxl to be able to check how much time it takes to execute this method
    // is calling the main implementation of login method with specific parameters
    public long benchmarkLoginForPxl()
    throws Exception {
        // The fixed id 39999 and the packageId/monitor properties give a repeatable login for
        // timing.
        return benchmarkLogin(39999,
                new String[] {"packageId", "monitor"},
                new String[] {"2", "0"}, -1);
    }
    public long benchmarkLoginForPxlIpOnly()
    throws Exception {
        return benchmarkLogin(39999, null, null, -1);
    }

    /** The method will create a number of threads with active CPU usage
     * for a given length of time. It is used to load a system.
     */
    public void testManyActiveThreads(int numOfThreads, long timeout)
    throws Exception {
        ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());
        try {
            Runnable dorun = new Runnable() {
                public void run() {
                    long count = 0;
                    while(true) {
                        //count is not needed, but it will not let the compiler optimize
                        //the loop and remove it
                        count++;
                    }
                }
            };

            for (int i = 0; i < numOfThreads; i++)
                pool.execute(dorun, "testManyActiveThreads"+i);
            // timeout is in seconds. Workers spin forever and stop only through
            // stopRequestAllWorkers in the finally block.
            Thread.sleep(timeout*1000);
        }
        finally {
            pool.stopRequestAllWorkers();
        }
    }

    /** The method will create a number of threads that repeatedly log
     * subscribers in and out for a given length of time. It is used to load a system.
     */
    public void testManyLogonThreads(int numOfThreads, long timeout)
    throws Exception {
        ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());
        try {
            for (int t = 0; t < numOfThreads; t++) {
                Runnable dorun = new Runnable() {
                    public void run() {
                        long threadNum = ((long)(Math.random() * 256))&0xff;
                        while(true) {
                            long[] ips = {
                                    0x0a000000L
                            };
                            long[] masks = {0xffffffffL};
                            String[] vpns = null;
                            byte[] speedIds = new byte[0];
                            try {
                                for (int i = 0; i < 100; i++) {
                                    ips[0] = 0x0a000000L+i+(threadNum<<16);
                                    String name = "bench"+threadNum+'_'+i;
                                    login(name, null, null, null, null, 255,
                                            ips, masks, null,
                                            speedIds, true, false, getSaveDB(), true, 0L, 0L, smManagerId, true,
                                            (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
                                }
                                for (int i = 0; i < 100; i++) {
                                    ips[0] = 0x0a000000L+i+(threadNum<<16);
                                    String name = "bench"+threadNum+'_'+i;
                                    logout(name, true, true, ips, masks, vpns, false);
                                }
                            }
                            catch (Exception e) {
                                // Only an interrupt ends the worker. Any other failure is ignored
                                // and the next login/logout cycle starts.
                                if (e instanceof InterruptedException)
                                    return;
                            }
                        }
                    }
                };
                pool.execute(dorun, "testManyLogonThreads"+t);
            }

            Thread.sleep(timeout*1000);
        }
        finally {
            pool.stopRequestAllWorkers();
        }
    }

    //
    // Redundancy state managment
    //

    /** the local redundancy state manager
     */
    RedundancyStateManager stateManager = new RedundancyStateManager();

    public boolean isRedundancyStatusActive(){
        return stateManager.isRedundancyStatusActive();
    }

    public int getRedundancyStatus(){
        return stateManager.getRedundancyStatus();
    }

    public int getExternalRedundancyStatus(){
        return(stateManager.getExternalRedundancyStatus());
    }

    public void handleRedundancyState(){
        stateManager.handleRedundancyState();
    }

    /** the local redundancy manager class.
     * listen to natives notification of status change and forward
     * notification to external SM Agents.
     */
    class RedundancyStateManager implements RpcNotificationListener{

        public String toString(){
            return(super.toString());
        }

        /** array of redundancy status codes.
         * initialized in the init method.
         * indexed with CONST_DB_REDUNDANCY_STATUS_NAME
         */
        int[] REDUNDANCY_STATUS_CODES = null;

        protected static final String REDUNDANCY_STATUS_CHANGED_NOTIFICATION = "ASYNC_redundancyStatusChanged";
        protected static final String REDUNDANCY_OLD_STATUS = "oldStatus";
        protected static final String REDUNDANCY_NEW_STATUS = "newStatus";

        /** the number of notification retries to be made */
        protected static final long MAX_RETRY = 3;
        /**
         * Starting at MAX_RETRY means no notification is sent until a status change resets the
         * counter to 0.
         */
        long retryCounter = MAX_RETRY;

        protected static final String STATUS_CHANGE_NOTIFICATION_TASK_NAME = "SmmAgentMBean.status.changed";
        SmmAgentMBean smmAgent;

        protected int internalRedundancyStatus = -1;

        public boolean isRedundancyStatusActive(){
            // Codes 1 and 5 index values fetched from the native in init. Calling this before init
            // has filled REDUNDANCY_STATUS_CODES throws a NullPointerException.
            return (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[1]) ||
                    (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[5]);
        }

        // maps the native status to the external one: 0 active, 1 stand-by, 2 unknown
        public int getExternalRedundancyStatus(){
            // The native code at index 1 maps to external 0 (active), index 5 maps to 1
            // (stand-by), and any other value maps to 2 (unknown).
            if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[1])
                return 0;
            else if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[5])
                return 1;
            else
                return 2;
        }

        /** send a sm.Notification while retries are left.
         * this method can be scheduled to run
         */
        public void handleRedundancyState(){
            // syncrhornized since used by scheduler
            synchronized(this){
                // sending the notification up to MAX_RETRY times
                if(retryCounter < MAX_RETRY){
                    int  type = 1;
                    String description = "Agent redundancy state changed to not-active";

                    if(isRedundancyStatusActive()){
                        type = 0;
                        description = "Agent redundancy state changed to active";
                    }

                    int externalStatus = getExternalRedundancyStatus();
                    logcat.info("handleRedundancyState - sending notification - "+type+" "+description + " " + externalStatus+
                            " " + retryCounter);
                    Notification notification = new SmmAgentNotification( this, type, externalStatus, description, 0);
                    sendNotification(notification);
                }

                // This is incremented even when nothing is sent. The counter is a long, so it will
                // not realistically overflow at this rate.
                ++retryCounter;
            }
        }

        /** return the last received redundancy status from the native.
         */
        public final int getRedundancyStatus(){
            return internalRedundancyStatus;
        }

        /** start the manager.
         */
        public void init(SmmAgentMBean _smmAgent){
            logcat.debug("Initializing redundancy status");

            smmAgent = _smmAgent;

            try {
                // register to receive for internal native notifications
                _seApi.setNotificationStatus(
                        new int[] {10043},
                        true);

                //The Functionality Notifications we are interested in
                getMBeanServer().addNotificationListener(
                        MBeanNames.FUNCTIONALITY,
                        this,
                        new FunctionalityNotificationFilter( new String[]{REDUNDANCY_STATUS_CHANGED_NOTIFICATION}),
                        null);

                // fetch all the status codes from the native.
                REDUNDANCY_STATUS_CODES =
                        new int[SmmAgentMBean.CONST_DB_REDUNDANCY_STATUS_NAME.length];

                for (int i = 0; i < SmmAgentMBean.CONST_DB_REDUNDANCY_STATUS_NAME.length; i++) {
                    String name = SmmAgentMBean.CONST_DB_REDUNDANCY_STATUS_NAME[i];
                    // Each named DB entry holds its code as a string under "value". A parse
                    // failure aborts the rest of init, and the error is only logged.
                    Arguments args = (Arguments)_seApi.dbGetInterface(name);
                    REDUNDANCY_STATUS_CODES[i] =
                            Integer.parseInt((String)args.get("value"));
                    logcat.debug(REDUNDANCY_STATUS_CODES[i]+"");
                }

                // and get our so-far current status
                Arguments args = (Arguments)_seApi.getConnectionMode();
                // The current status is read after the listener is registered, so a change made
                // during init is not missed. It may, however, be applied twice.
                internalRedundancyStatus = ((Integer)args.get("status")).intValue();
                logcat.debug("redundancy status = "+internalRedundancyStatus);

                // The scheduler task is added only if every step above succeeds. On any exception,
                // no retries are ever scheduled.
                addSchedulerTask();
            }
            catch(Exception ex) {
                logcat.error("Error occured when trying to initialize redundancy status", ex);
            }
        }

        /**
         * Return the array of notification types this listener is
         * interested in.
         */
        public String[]  getNotificationTypes(){
            return new String[]{REDUNDANCY_STATUS_CHANGED_NOTIFICATION};
        }

        /**
         * If this method returns true, the listener provided by the
         * listener descriptor is receiving all the notifications
         * delivered by the appropriate source, no matter it's type.
         */
        public boolean  getAllNotifications(){
            return(false);
        }

        /**
         * Called to notify a listener of the notifications it is interested in.
         * @param notif The notif object.
         * @param handback The handback object.
         */
        public void  handleNotification(Notification notif, Object handback){
            logcat.debug("in handleNotification");
            if (notif instanceof FunctionalityMBeanNotification){
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)notif;
                if (notification.getType().equals(REDUNDANCY_STATUS_CHANGED_NOTIFICATION)){
                    Long newStatus = (Long)notification.getArgument(REDUNDANCY_NEW_STATUS);
                    Long oldStatus = (Long)notification.getArgument(REDUNDANCY_OLD_STATUS);
                    int newStatusValue = newStatus.intValue();

                    logcat.info("redundancy state notification: new status = "+newStatus+", old status = "+oldStatus+
                            ", local status = " + SmmAgentMBean.this.stateManager.getRedundancyStatus());

                    // translate it into the external status
                    int newExternalStatus = 2;
                    if (newStatusValue == REDUNDANCY_STATUS_CODES[5])
                        newExternalStatus = 1;
                    else if (newStatusValue == REDUNDANCY_STATUS_CODES[1])
                        newExternalStatus = 0;

                    // synchronize the status change with the retry handling thread
                    synchronized(this){
                        // compare external - all internal values get mapped to external ones
                        int currentExternalStatus = getExternalRedundancyStatus();
                        // update the local status only after reading the current external one
                        internalRedundancyStatus = newStatusValue;

                        logcat.debug( "Current state - "+currentExternalStatus + "; new state -  " + newExternalStatus);
                        if( currentExternalStatus != newExternalStatus) {
                            logcat.info("Agent redundancy state changed current - "+currentExternalStatus+
                                    " new" + newExternalStatus + "- resetting retry counter");
                            retryCounter = 0;
                            // This is called while the monitor is already held, which is allowed
                            // because the lock is reentrant. The first send happens right away,
                            // without waiting for the scheduler.
                            handleRedundancyState();
                        }
                    }
                }
            }
        }

        /** register method in scheduler.
         * the scheduled task calls handleRedundancyState periodically.
         */
        boolean addSchedulerTask(){
            synchronized(this){
                try {
                    logcat.debug("adding scheduler aging task");
                    SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());

                    // remove any earlier registration of the task
                    try { scheduler.removeTask(STATUS_CHANGE_NOTIFICATION_TASK_NAME); } catch (Exception ex){/*do nothing*/}
                    // The task runs handleRedundancyState on this MBean, starting now and
                    // repeating with period 30.
                    scheduler.addTask(STATUS_CHANGE_NOTIFICATION_TASK_NAME, getObjectName().toString(), "handleRedundancyState",
                            new Object[] {}, new String[] {},
                            0, new Date(), 30L, 1, false,false);
                    return true;
                } catch (Exception e) {
                    logcat.error("Failed registering the " + getMBeanName() + " send-notification method in the scheduler",e);
                }
                return false;
            }
        }
    }

    public void handleNotification(Notification notif, Object handback) {
        String notificationType = notif.getType();
        // Both an application reload and a policy change refresh the add-on packages pushed to the
        // SCE. Other notification types are ignored.
        if (notificationType.startsWith("ASYNC_appConfigAppliedAfterReload") ||
                notificationType.startsWith("SM_PolicyChangeNotification")) {
            setAddonPackagesForSce();
        }
    }

    // send notifications using the session
    public void sendNotification(String sourceName, Notification notif) {
        // This assumes the SM session is set. A null session throws a NullPointerException here.
        mcnSmSession.getServerSessionNotificationListener().sendNotification(sourceName,notif);
    }

}
