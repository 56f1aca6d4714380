package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.SmmSEAgentApiFactory;
import com.lorsaza.management.api.common.InvocationDescriptorApiDispatcher;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkElementSynchParticipants;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.TouchyComparingInspector;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * The SeSynchronizationTask class implements common logic associated with the
 * synchronization of a SE, associated with the SMM.
 * Each derived class should implement logic, results handling, statistics
 * gathering and error handling according to its functionality.
 *
 */
public abstract class SeSynchronizationTask implements Runnable  {

    @Override
    public String toString() {
        return super.toString();
    }

    private static Logger logcat = Logger.getLogger(SeSynchronizationTask.class);
    //////////////////////////////////////////////////////////////////////
    //  CONSTANTS
    //////////////////////////////////////////////////////////////////////

    protected static final String USERLOG_NAME = "SeSynchronizationTask";
    protected MBeanServer server;
    /**
     * A reference to the SMM repository
     */
    protected DataRepository db;

    protected String domainName;

    protected String seLogicalName;

    protected String seIpAddress;

    /**
     * Should we stop now?
     */
    protected boolean stopRunning = false;

    /**
     * This will be used for the synchronization process
     */
    protected SmmDomainHandler.SEHandler seHandler;

    /**
     * The number of replies received for client requests
     */
    protected int replies;

    /**
     * A reference to the SMM MBean object
     */
    protected SmmMbean smmMBean;


    String opName; //name of the operation. basicaly for logging.

    private String threadName;
    private SyncResult syncResult = null;

    private String syncReasonDescription = null;
    protected SmmSEAgentApi smmSeAgentApi = null;

    protected boolean isRedundancyStatusActive = false;
    protected int taskRate = -1;

    SmmSEAgentApi smmAgentStreamApi;
    InvocationDescriptor resetFailureCountdownDescriptor;
    protected long  errorCount = 0;
    String abortVpnMessage;
    String abortSubscriberMessage;

    /**
     * Indicates number of sync failures with respect to percenage of 
     * managed SE devices
     */
    protected int cfgSyncFailuresPercentage;

    /* value 100 for percentage of failures -> all managed SE devices failed */
    public static final int PERCENTAGE_ALL_FAILED = 100;

    /* value 0 for percentage of failures -> none of the managed SE devices failed */
    public static final int PERCENTAGE_NO_FAILURES = 0;

    /* value -1 for percentage of failures -> percentage is not defined */
    public static final int PECENTAGE_NOT_DEFINED = -1;

    /**
     * Reads the allowed-failure threshold from the MBean at construction, so smmMBean must not be
     * null; a later threshold change is not seen by an existing task.
     */
    protected SeSynchronizationTask(DataRepository database, SmmDomainHandler.SEHandler handler,
    								MBeanServer mbs,
                                    SmmMbean theSmmMBean,
                                    String domain,
                                    String seName,
                                    String seIp,
                                    String taskThreadName,
                                    String synReasonDescription,
                                    int rate, boolean redundancyStatus, SyncResult result)  {

        db = database;
        this.server = mbs;
        smmMBean = theSmmMBean;
        domainName = domain;
        seLogicalName = seName;
        seIpAddress = seIp;
        seHandler = handler;
        threadName = taskThreadName;
        syncReasonDescription = synReasonDescription;
        taskRate = rate;
        isRedundancyStatusActive = redundancyStatus;
        syncResult = result;
        
        cfgSyncFailuresPercentage = smmMBean.getAllowedSyncFailuresPercentage();
        
        opName = "SMM synchronization of " + seName + '(' + seIpAddress + ')';

        // for stream requests
        this.smmAgentStreamApi = new SmmSEAgentApiImpl(new InvocationDescriptorApiDispatcher());
        // A WrapperException here is only logged, leaving resetFailureCountdownDescriptor null for
        // the rest of the task's life.
        try {
            resetFailureCountdownDescriptor =
                    (InvocationDescriptor) smmAgentStreamApi.resetFailureCountdown();
        } catch (WrapperException we) {
            logcat.error("failed to create stream API ", we);
        }

        // Both abort messages are built once here, with the same arguments, so they reflect the
        // names and address passed to the constructor.
        abortVpnMessage = UserLogMessages.get("SeSynchronizationTask.abortVpnUpdate",
                                    new String[] {domainName, seLogicalName + '(' + seIpAddress + ')'});

        abortSubscriberMessage = UserLogMessages.get("SeSynchronizationTask.abortUpdate",
                                    new String[] {domainName, seLogicalName + '(' + seIpAddress + ')'});
    }
    
    /**
     * Mark synchronization failed by percentage in the SE handler object.
     * 
     * @param failuresPercentage  percentage of syncronization failures
     */
    public void setSyncFailed(int failuresPercentage) {
    	seHandler.setSmSynchronizationFailuresPercentage(failuresPercentage);
        // The handler is told it is disconnected only when the failure percentage reaches the
        // configured threshold; with a threshold of 30, 30 disconnects and 29 only records the
        // percentage.
        if (failuresPercentage >= cfgSyncFailuresPercentage)
        	seHandler.signalSMDisconectedFromSE();
    }
    
    /**
     * Mark synchronization as 100% failed
     */
    public void setSyncFailed(){
    	// Records total failure, which disconnects whenever the configured threshold is at most
    	// 100.
    	setSyncFailed(PERCENTAGE_ALL_FAILED);
    }

    public final SyncResult getSyncResult() {
        return syncResult;
    }

    /**
     * Creates a result holder on first use when none was passed to the constructor, so
     * getSyncResult may still return null until this is called.
     */
    public void setSyncResult(String val) {
        if (syncResult == null) {
            syncResult = new SyncResult();
        }

        syncResult.setResult(val);
        logcat.warn("Failed to synchronize " + seHandler.getLogicalName() + " - " + val);
    }

    /**
     * finishup runs before the flag is set, both under this object's lock, so stopped() cannot see
     * true before pull notifications are handed back to the handler.
     */
    public synchronized void stop() {
        logcat.info("request stop of " + threadName);
        finishup();
        stopRunning = true;
    }

    protected final synchronized boolean stopped() {
        return stopRunning;
    }

    /**
     * Only replies that are exceptions are counted; errorCount is updated without synchronization,
     * so it is exact only if replies arrive on one thread.
     */
    StreamReplyHandler errorReportReplyHandler = new StreamReplyHandler() {
        public void handleReply(
            InvocationDescriptor operation, Object reply, Object handback) {
            if (reply instanceof Exception) {
                logcat.error("error returned from " +
                    operation + " on " + seLogicalName + '(' + seIpAddress + ')', (Exception)reply);
                errorCount++;
            }
        }
    };

    /**
     * Builds the message afresh instead of reusing abortSubscriberMessage, though both use the
     * same key and arguments.
     */
    public void emitSyncAbortedEvents() {
        UserLog.info("SM", UserLogMessages.get("SeSynchronizationTask.abortUpdate",
                                    new String[] {domainName, seLogicalName + '(' + seIpAddress + ')'}));
    }

    ///////////////////////////////////////////////////////////////////////
    // C L A S S   M E T H O D S   (non-static)
    ///////////////////////////////////////////////////////////////////////

    /**
     * This is used for closing SE sessions and doing logout.
     */
    public synchronized void finishup() {
        // Hands pull notification handling back to the SE handler once this task ends or is
        // stopped.
        seHandler.setShouldHandlePullNotifications( true );
    }

    /**
     * create the smmSEAgentApi
     * @return SmmSEAgentApi
     * @throws Exception
     */
    public SmmSEAgentApi createSmmSEAgentApi() throws Exception {
        NetworkModelApi networkModelApi = null;
        NetworkModelProxy nmProxy;
        SmmSEAgentApi smmSEAgentApi = null;

        networkModelApi = NetworkModelApiFactory.createNetworkModelApi(this.server);
        nmProxy = networkModelApi.getNetworkModelProxy();

        smmSEAgentApi = SmmSEAgentApiFactory.createSmmSEAgentApi(nmProxy,
            new String[] {seLogicalName}, new TouchyComparingInspector());
        return smmSEAgentApi;
    }

    /**
     * Returns the name of the operation. Basicaly for logging
     * @return the name of the operation. Basicaly for logging
     */
    public final String getOpName() {
        return opName;
    }


    /**
     * Holds one result string; it stays null until setResult is called, and toString returns that
     * null as is.
     */
    public static final class SyncResult {
        String result = null;

        void setResult(String res) {
            result = res;
        }

        public String getResult() {
            return result;
        }

        public String toString() {
            return result;
        }
    }


    /**
     * Synchronize with registered participants
     */
    protected void synchParticipants() {
        NetworkElementSynchParticipants participants[] = smmMBean.getAllSynchParticipants();

        String seName = seLogicalName;
        for (int i = 0; i < participants.length; i++) {
            logcat.debug("call synchronization process of " + participants[i].getSyncParticipantName());
            participants[i].startSynchronization(seName);
        }
    }

}
