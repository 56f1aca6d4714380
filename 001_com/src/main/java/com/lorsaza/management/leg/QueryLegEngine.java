/*
 * Accepts external subscriber-pull operations, IPv4 and IPv6 alike, wraps each one in a fresh
 * QueryLegWorker and runs it on a thread pool in a ThreadGroup named after the prefix. Running
 * workers read the engine's shared settings: the QueryPerformer, the optional
 * SubscriberLogonCustomizer and the logging flags. They increment the SyncStatsVar counters
 * created here, which the getters expose and resetStatistics clears. The performer and customizer
 * are set after construction, and a worker that runs before a performer is set only counts a
 * failed query. The capability and auto-logout settings answer the ExternalPullClient queries.
 */
package com.lorsaza.management.leg;

import com.lorsaza.management.common.threads.ThreadPool;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullClient;
import com.lorsaza.management.smm.ExternalPull.ExternalPullIPv6Client;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lanravo.leg.QueryPerformer;

import org.apache.log4j.Logger;

public class QueryLegEngine implements ExternalPullClient, ExternalPullIPv6Client {

	protected static Logger logcat = Logger.getLogger(QueryLegEngine.class);

	/**
	 * Returned by both isAutoLogoutEnabled and isAutoLogoutSupported; starts as false.
	 */
	private boolean isAutoLogoutSupported = false;
    /**
     * While null, isOperationSupported answers false for every mask.
     */
    private long[] supportedCapabilities = null;

	private QueryPerformer queryPerformer = null;

    protected ThreadPool threadPool = null;
    /**
     * Starting thread count for the pool built in the constructor; setPoolSize compares new values
     * against it to decide whether to grow or shrink the pool.
     */
    private int poolSize = 10;

	protected String prefixName = "";
    
    private SubscriberLogonCustomizer customizer = null;
    
    /**
     * Supplies the unique suffix of each task name and is advanced only after execute returns
     * normally.
     */
    protected long handledEventsCounter = 0L;
    /**
     * logAll turns on info messages for every step as well as failure messages; logFailed alone
     * turns on only the failure messages. Workers read both while they run.
     */
    private boolean logAll = false;
    private boolean logFailed = true;
        
    protected SyncStatsVar failedQueries;
    protected SyncStatsVar failedCustomization;
    protected SyncStatsVar successfulLogins;
    protected SyncStatsVar failedLogins;
    protected SyncStatsVar updatedPolicyLogins;
    protected SyncStatsVar failedQueriesv6;
    protected SyncStatsVar failedCustomizationv6;
    protected SyncStatsVar successfulLoginsv6;
    protected SyncStatsVar failedLoginsv6;
    protected SyncStatsVar updatedPolicyLoginsv6;
    
    /**
     * The pool starts with poolSize (10) threads. Every counter is named prefixName plus a suffix,
     * so the prefix "leg1" gives "leg1.failedQueries".
     */
    public QueryLegEngine( String prefixName ){
        this.prefixName = prefixName;
        threadPool = new ThreadPool( poolSize, new ThreadGroup(prefixName));
        
        failedQueries = SyncStatsVar.createSyncStatsVar(prefixName+".failedQueries");
        failedCustomization= SyncStatsVar.createSyncStatsVar(prefixName+".failedCustomization");
        successfulLogins= SyncStatsVar.createSyncStatsVar(prefixName+".successfulLogins");
        failedLogins= SyncStatsVar.createSyncStatsVar(prefixName+".failedLogins");
        updatedPolicyLogins= SyncStatsVar.createSyncStatsVar(prefixName+".updatedPolicyLogins");
        failedQueriesv6 = SyncStatsVar.createSyncStatsVar(prefixName+".failedQueriesv6");
        failedCustomizationv6= SyncStatsVar.createSyncStatsVar(prefixName+".failedCustomizationv6");
        successfulLoginsv6= SyncStatsVar.createSyncStatsVar(prefixName+".successfulLoginsv6");
        failedLoginsv6= SyncStatsVar.createSyncStatsVar(prefixName+".failedLoginsv6");
        updatedPolicyLoginsv6= SyncStatsVar.createSyncStatsVar(prefixName+".updatedPolicyLoginsv6");
    }

    /**
     * Binds the new worker to this engine and to the IPv4 and IPv6 failed-query,
     * failed-customization, successful-login and failed-login counters. It is protected so a
     * subclass can supply another worker, and handleSubscriber treats a null worker as a failure.
     */
    protected QueryLegWorker getNewWorker(ExternalOperation operation){
        QueryLegWorker worker = new QueryLegWorker();
        worker.setup(this,operation, prefixName, failedQueries, failedCustomization, successfulLogins, failedLogins,failedQueriesv6, failedCustomizationv6, successfulLoginsv6, failedLoginsv6);
        return worker;
    }
	
	/**
	 * Returns without waiting for the query. Tasks are named prefix, dot, counter, such as
	 * "leg1.0" then "leg1.1". On InterruptedException the operation is logged and dropped, and the
	 * counter keeps its value.
	 */
	public void handleSubscriber(ExternalOperation operation) {
	    QueryLegWorker worker = getNewWorker(operation);
	    if( worker == null ){
	        logcat.error(prefixName+" - failed to create a new worker !!!");
	        return ;
	    }
	    try {
            threadPool.execute( worker, prefixName+"."+handledEventsCounter );
            handledEventsCounter++;
        } catch (InterruptedException ie) {
            logcat.error(prefixName+" - failed to execute a new worker for subscriber "+operation.toString()+" with the error '"+ie.getMessage()+"'", ie);
        }
	}

	/**
	 * IPv6 operations go through the same path; the worker itself tells IPv4 from IPv6 by the
	 * mapping data and picks the counters to match.
	 */
	public void handleIPv6Subscriber(ExternalOperation operation) {
	    handleSubscriber( operation );
	}

	public void stop() {
        threadPool.stopRequestAllWorkers();
	}
	
	public boolean isAutoLogoutEnabled() {
		return isAutoLogoutSupported;
	}

	/**
	 * A mask is supported when all its bits fall within at least one configured entry. With
	 * entries {0x3}, masks 0x1 and 0x3 pass but 0x4 fails. A mask of 0 passes whenever the array
	 * is non-empty.
	 */
	public boolean isOperationSupported(long capabilities) {
        if( supportedCapabilities != null ){
            for(int i=0; i<supportedCapabilities.length; i++){
                if( (capabilities & supportedCapabilities[i]) == capabilities ){
                    return true;
                }
            }
        }
		return false;
	}

	public boolean isAutoLogoutSupported() {
		return isAutoLogoutSupported;
	}

	public void setAutoLogoutSupported(boolean isAutoLogoutSupported) {
		this.isAutoLogoutSupported = isAutoLogoutSupported;
	}

	public long[] getSupportedCapabilities() {
		return supportedCapabilities;
	}

	public void setSupportedCapabilities(long[] supportedCapabilities) {
		this.supportedCapabilities = supportedCapabilities;
	}

	public int getPoolSize() {
		return poolSize;
	}

	/**
	 * The pool is resized only when the value changes; going from 10 to 15 calls
	 * ensurePoolIsAtLeast(15). The field is assigned after the pool call, so after an
	 * InterruptedException it still holds the old size.
	 */
	public void setPoolSize(int poolSize) {
        try {
            if( poolSize > this.poolSize ){
                threadPool.ensurePoolIsAtLeast(poolSize);
                logcat.info(prefixName+" - called ensurePoolIsAtLeast: new size="+poolSize+" old size="+this.poolSize);
            }else if( poolSize < this.poolSize ){
                threadPool.ensurePoolIsAtMost(poolSize);
                logcat.info(prefixName+" - called ensurePoolIsAtMost: new size="+poolSize+" old size="+this.poolSize);
            }
            this.poolSize = poolSize;
        } catch (InterruptedException ex) {
            logcat.error(prefixName+" - failed to set thread pool size: "+ex.getMessage()+"'", ex);
        }
	}

	public QueryPerformer getQueryPerformer() {
		return queryPerformer;
	}

	public void setQueryPerformer(QueryPerformer queryPerformer) {
		this.queryPerformer = queryPerformer;
	}

    public SubscriberLogonCustomizer getCustomizer() {
        return customizer;
    }

    public void setCustomizer(SubscriberLogonCustomizer customizer) {
        this.customizer = customizer;
    }
    public long getFailedCustomization() {
    	return failedCustomization.getCounter();
    }
    public long getFailedQueries() {
		return failedQueries.getCounter();
	}
	public long getFailedCustomizationV6() {
		return failedCustomizationv6.getCounter();
	}
	public long getFailedQueriesV6() {
		return failedQueriesv6.getCounter();
	}
	public long getHandledEventsCounter() {
		return handledEventsCounter;
	}

	public long getSuccessfulLogins(){
		return successfulLogins.getCounter();
	}
	public long getFailedLogins(){
		return failedLogins.getCounter();
	}
	public long getSuccessfulLoginsV6(){
		return successfulLoginsv6.getCounter();
	}
	public long getFailedLoginsV6(){
		return failedLoginsv6.getCounter();
	}
	/**
	 * Clears all ten counters and the pool's high-water mark; handledEventsCounter is left as it
	 * is.
	 */
	public void resetStatistics(){
		successfulLogins.reset();
		failedCustomization.reset();
		failedQueries.reset();
		threadPool.resetHighWaterMark();
		failedLogins.reset();
		updatedPolicyLogins.reset();
		successfulLoginsv6.reset();
		failedCustomizationv6.reset();
		failedQueriesv6.reset();
		failedLoginsv6.reset();
		updatedPolicyLoginsv6.reset();
	}
	/**
	 * Number of pool workers currently running a query, as reported by the ThreadPool.
	 */
	public long getActiveQueries() {
		return threadPool.getActiveWorkersNum();
	}
	public long getActiveQueriesHighWaterMark() {
		return threadPool.getHighWaterMark();
	}
	public boolean isLogAll() {
		return logAll;
	}

	public void setLogAll(boolean logAll) {
		this.logAll = logAll;
	}

	public boolean isLogFailed() {
		return logFailed;
	}

	public void setLogFailed(boolean logFailed) {
		this.logFailed = logFailed;
	}
}
