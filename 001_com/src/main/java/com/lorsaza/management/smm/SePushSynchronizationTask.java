/*
 * Pushes a domain's VPNs to one SCE, then its subscribers when redundancy status is active,
 * counting both the logins sent and the replies that come back for them. Each phase scans the
 * database at the task rate and sends one login per element through the SE handler, with this
 * object as the reply handler. It then blocks in waitForReplies until handleReply has counted as
 * many replies as there were accepted logins. Elements whose replies carry error codes are queued
 * and sent once more in a second pass, whose errors are only counted and logged. The counters, the
 * failures list and the secondPass flag are shared by the scanning code and handleReply, and
 * results go to the sync result, the failure percentage and the user log.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.smm.database.ScannedElementHandler;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * This class is responsible for doing the actual synchronization with the SE
 * It uses the database scanner to act on the VPNs and subs of the domain in the db
 */
public class SePushSynchronizationTask extends SeSynchronizationTask implements StreamReplyHandler
{
    private static Logger logcat = Logger.getLogger(SePushSynchronizationTask.class);
    /**
     * Chooses how handleReply treats error replies: false queues the element for a retry, true
     * only counts and logs it; cleared at the start of the subscriber phase and set before each
     * retry loop.
     */
    private boolean secondPass = false;
    /**
     * Start of the current phase in milliseconds, used only for the logins-per-second figure in
     * the finish log.
     */
    private long startTime;
    /**
     * Never reset by this class, so it runs across both phases and both passes; the
     * reset-failure-countdown call fires whenever it sits on a nonzero multiple of
     * NUM_OF_LOGIN_FOR_RESET_FAILURE_COUNTDOWN.
     */
    int loginOperationCount = 0;
    /**
     * Handback objects of elements whose first-pass reply carried error codes; recreated at the
     * start of each phase and iterated for the second pass.
     */
    ArrayList failures;
    /**
     * Logins the SE handler accepted; waitForReplies uses this as the number of replies to expect,
     * so only accepted logins are waited for.
     */
    protected int successfulLogins;
    protected int failedLogins;
    /**
     * Replies that could not be parsed or that carried error codes, incremented only inside
     * handleReply.
     */
    protected int failedReplies;
    /**
     * Limits the unparseable-reply error log to one entry per pass; reset at the start of each
     * pass.
     */
    protected boolean exceptionPrinted = false;
    private static final int MILLIS_TO_SEC = 1000;
    private static final int NUM_OF_LOGIN_FOR_RESET_FAILURE_COUNTDOWN = 100;
    /**
     * Upper bound on each wait() in waitForReplies, so stopped() is rechecked at least once a
     * minute even if no reply arrives; half of it is the timeout for the reset-failure-countdown
     * call.
     */
    private static final long WAIT_TIMEOUT_MSEC = 60000L;
    
    /**
     * Read from SmmConfig at the start of the subscriber phase; login sends IPv4 entries only for
     * "all" or "ipv4" and IPv6 entries only for "all" or "ipv6", compared without case, and sends
     * nothing for any other value.
     */
    private String syncSubscribers;
    
	public String toString()
	{
		return super.toString();
	}

	public SePushSynchronizationTask(DataRepository database, SmmDomainHandler.SEHandler _seHandler, MBeanServer mbs, SmmMbean theSmmMBean, 
			String domain, String seName, String seIp, String _threadName, String syncReason, int rate,
			boolean isRedundancyStatusActive, SeSynchronizationTask.SyncResult result)
	{
		super(database, _seHandler, mbs, theSmmMBean, domain, seName, seIp, _threadName, syncReason, rate,
				isRedundancyStatusActive, result);
	}
	
	/**
	 * Runs the VPN phase, then the subscriber phase only while redundancy status is active. Any
	 * failure returns early and leaves the failure percentage at the all-failed value set inside
	 * the phase. The finally block calls finishup and syncDone on every path, including
	 * exceptions.
	 */
	public void run()
	{
		try
		{
			
			synchParticipants();
			if (!performVpnSync() )
			{
			    logcat.debug("VPN sync failed - setting connection down for " + seHandler.getLogicalName());
			    return;	
			}
			if (isRedundancyStatusActive && !performSubscribersSync()) 
			{
				//failure in subscribers
				logcat.debug("Subscribers sync failed - setting connection down for " + seHandler.getLogicalName());
			    return;			
			}
			logcat.debug("Setting connection up for " + seHandler.getLogicalName());
			// Reached only when every phase that ran reported zero unsynced elements, so only a
			// full success clears the failure percentage.
			seHandler.setSmSynchronizationFailuresPercentage(0);
		}
		finally
		{
			finishup();	
			seHandler.syncDone(this);	// Notify SM
		}
	}
	
	protected boolean performVpnSync(){
		int notSyncedVpnsNumber;
		try {
            UserLog.info("SM", UserLogMessages.get(
                    "SeSynchronizationTask.startVpnUpdate",
                    new String[] {domainName,
                            seLogicalName + '(' + seIpAddress + ')' }));
            // Marked all-failed before any work, so an early return or exception leaves the worst
            // value in place until run clears it.
            seHandler.setSmSynchronizationFailuresPercentage(PERCENTAGE_ALL_FAILED);
            
            // When the SCE lacks tunneled-IP support, no VPN is pushed at all: the phase fails if
            // the domain has MPLS VPNs or non-full-range tunneled mappings, and succeeds at once
            // with no start or end signal otherwise.
            if (!seHandler.isTunneledIpSupportedAtSce()) {
                int totalVpnsNumInDomain = smmMBean.getNumberOfMplsVpnsInDomain(domainName);
                if (totalVpnsNumInDomain > 0) {
                    String msg = "SCE " + seLogicalName + " does not support MPLS VPNs but the SM contains MPLS VPN" + 
                                 " definitions for domain " + domainName;
                    setSyncFailed();
                    setSyncResult(msg);

                    return false;
                }
                
                int count = smmMBean.getNumOfNonFullRangeTunneledMappings(domainName);
                if ( count == 0)
                    return true;
                
                String msg = "SCE " + seLogicalName + " does not support tunneled IPs but the SM contains subscribers " + 
                " with tunneled IPs in domain " + domainName;
                    setSyncFailed();
                    setSyncResult(msg);

                    return false;
            }
                
            // From here every return path sends a matching signalVpnSyncEnd, with (false, false)
            // on abort or exception.
            seHandler.signalVpnSyncStart(true);
            startTime = System.currentTimeMillis();
            failures = new ArrayList();
            // The inherited reply counter must start at zero, because waitForReplies compares it
            // with this pass's successfulLogins.
            replies = 0;
            successfulLogins = 0;
            failedLogins = 0;
            exceptionPrinted = false;
            int totalNumberOfVpns = db.getNumOfVpns(domainName);
            
            // The scanner calls abort() to learn whether the task was stopped and handleVpn for
            // each VPN; handleVpn sends the login and updates the counters before the wait below.
            db.performVpnSyncScanTask(domainName, new ScannedElementHandler() {
                 public boolean abort(){return stopped();}                 
                 public boolean handleScannedElement(Object scannedElement){return handleVpn(scannedElement);}
             }, taskRate);
            
            if (stopped()) {                
                seHandler.signalVpnSyncEnd(false, false);
                UserLog.info("SM", abortVpnMessage);
                setSyncResult(abortVpnMessage);
                return false;
            }
            // Blocks until one reply per accepted login has arrived or the task is stopped;
            // stopped() is checked again after both the scan and the wait.
            waitForReplies(successfulLogins);

            if (stopped()) {
                seHandler.signalVpnSyncEnd(false, false);
                UserLog.info("SM", abortVpnMessage);
                setSyncResult(abortVpnMessage);
                return false;
            }            
            
            if (logcat.isDebugEnabled()) {
                logcat.debug(this.opName + ": got " + failures.size() + " vpns for 2nd pass");
            }
            
            // Only the elements queued by handleReply during the first pass are retried; logins
            // that failed outright stay counted in failedLogins and are not retried.
            if( failures.size() > 0 ){
                // catch failure in login and do another round
                int successfulLoginsAfterFirstPhase = successfulLogins - failedReplies;
                int failedLoginsAfterFirstPhase = failedLogins;

                // Must be set before the retry logins so that replies to them are logged and
                // counted rather than queued again.
                secondPass = true;
                successfulLogins = 0;
                failedLogins = 0;
                failedReplies = 0;
                replies = 0;
                exceptionPrinted = false;
                Iterator i = failures.iterator();

                while (i.hasNext()) {
                    if (stopped()) {
                        break;
                    }
                    handleVpn(i.next());
                }
                
                if (stopped()) {                
                    seHandler.signalVpnSyncEnd(false, false);
                    UserLog.info("SM", abortVpnMessage);
                    setSyncResult(abortVpnMessage);
                    return false;
                }
                
                waitForReplies(successfulLogins);
                
                if (stopped()) {                    
                    seHandler.signalVpnSyncEnd(false, false);
                    UserLog.info("SM", abortVpnMessage);
                    setSyncResult(abortVpnMessage);
                    return false;
                }
                // Merges both passes. For example, 10 accepted and 1 failed login with 2 error
                // replies give 8 and 1; if both retries are accepted and 1 of them errors, the
                // totals become 8+2-1=9 successes and 1+0+1=2 failures.
                successfulLogins = successfulLoginsAfterFirstPhase + successfulLogins - failedReplies;
                failedLogins = failedLoginsAfterFirstPhase + failedLogins + failedReplies;
                
            }
            
            seHandler.signalVpnSyncEnd(failedLogins + failedReplies == 0, true);

            UserLog.info("SM", UserLogMessages.get(
                    "SeSynchronizationTask.finishVpnUpdate",
                    new String[] { domainName, successfulLogins + "",
                            failedLogins + failedReplies +"" ,seLogicalName }));
            // The rate is computed in floating point, so an elapsed time of zero gives a
            // non-numeric figure rather than an exception.
            logcat.info(opName + " finished. successful logins:"
                    + successfulLogins + " failed:" + failedLogins + " rate:"
                    + successfulLogins * 1000.0
                    / (System.currentTimeMillis() - startTime) + " vpns per second ("
                    + getFailureSize() + " relogins)");
            
            notSyncedVpnsNumber = failedLogins + failedReplies;
            // The total check avoids dividing by zero; integer division truncates, so 3 unsynced
            // out of 40 VPNs gives 7 percent.
            if (notSyncedVpnsNumber != 0 && totalNumberOfVpns != 0){
                int currentFailuresPercentage = (notSyncedVpnsNumber * 100) / totalNumberOfVpns;
                setSyncResult("SCE " + seLogicalName + 
                        " had errors during the VPNs synchronization: " +
                        "failed to synchronize " + notSyncedVpnsNumber + " VPNs");
                setSyncFailed(currentFailuresPercentage);
            }

        } catch (Exception e) {
            // Any exception, including an interrupted wait, ends the phase as failed with the
            // default failure percentage.
            logcat.error("Failure of " + opName, e);
            seHandler.signalVpnSyncEnd(false, false);
            setSyncResult("SCE " + seLogicalName +
                    " had errors during the VPNs synchronization: " +
                    "failure of " + opName + " : " + e.getMessage());
            setSyncFailed();
            return false;
        }
        
        // True only when the failed-login and failed-reply counts add up to zero.
        return notSyncedVpnsNumber == 0;
	}
	
	/**
	 * Same two-pass flow as performVpnSync, but over subscribers with signalSyncStart/End, and
	 * with failedReplies also reset before the first pass.
	 */
	protected boolean performSubscribersSync()
	{ 	
	    int notSyncedSubsNumber;
	    try {
	        UserLog.info("SM", UserLogMessages.get(
	                "SeSynchronizationTask.startUpdate",
	                new String[] { domainName,
	                        seLogicalName + '(' + seIpAddress + ')' }));
	        seHandler.setSmSynchronizationFailuresPercentage(PERCENTAGE_ALL_FAILED);
	        
	        // Read once per phase, so a configuration change takes effect at the next subscriber
	        // sync.
	        syncSubscribers = SmmConfig.getSyncSubscribers();
	        long totalSubsInDomain = 0;
	        totalSubsInDomain = db.getNumOfSubscribers(domainName);
	        seHandler.signalSyncStart(true);
	        // Cleared here because the VPN phase may have left it true after its own retry.
	        secondPass = false;
	        startTime = System.currentTimeMillis();
	        failures = new ArrayList();
	        replies = 0;
	        successfulLogins = 0;
	        failedLogins = 0;
	        failedReplies = 0;
	        exceptionPrinted = false;
	        
                // For each subscriber the scanner calls handleSubscriber, which may send up to two
                // logins (IPv4 and IPv6), each counted separately.
                db.performDomainSyncScanTask(domainName, new ScannedElementHandler() {
                public boolean abort(){return stopped();}                 
                public boolean handleScannedElement(Object scannedElement){return handleSubscriber(scannedElement);}
                }, taskRate);
	
	         if (stopped()) {
	            seHandler.signalSyncEnd(false, false);
	            UserLog.info("SM", abortSubscriberMessage);
	            setSyncResult(abortSubscriberMessage);
	            return false;
	        }
	        // Each accepted IPv4 or IPv6 login expects its own reply, so a dual-stack subscriber
	        // can add two to the expected count.
	        waitForReplies(successfulLogins);
	
	        if (stopped()) {
	            seHandler.signalSyncEnd(false, false);
	            UserLog.info("SM", abortSubscriberMessage);
	            setSyncResult(abortSubscriberMessage);
	            return false;
	        }
	        if (logcat.isDebugEnabled()) {
	            logcat.debug(this.opName + ": got " + failures.size()
	                    + " subscribers for 2nd pass");
	        }
	        if( failures.size() > 0 ){
                // catch failure in login and do another round
                int successfulLoginsAfterFirstPhase = successfulLogins - failedReplies;
                int failedLoginsAfterFirstPhase = failedLogins;

	            secondPass = true;
	            successfulLogins = 0;
	            failedLogins = 0;
	            failedReplies = 0;
	            replies = 0;
	            exceptionPrinted = false;
	
	            Iterator i = failures.iterator();
	
	            while (i.hasNext()) {
	                if (stopped()) {
	                    break;
	                }
	                handleSubscriber(i.next());
	            }
	            if (stopped()) {
	                seHandler.signalSyncEnd(false, false);
	                UserLog.info("SM", abortSubscriberMessage);
	                setSyncResult(abortSubscriberMessage);
	                return false;
	            }
	            waitForReplies(successfulLogins);
	            if (stopped()) {
	                seHandler.signalSyncEnd(false, false);
	                UserLog.info("SM", abortSubscriberMessage);
	                setSyncResult(abortSubscriberMessage);
	                return false;
	            }
                // Combines both passes in the same way as the VPN phase.
                successfulLogins = successfulLoginsAfterFirstPhase + successfulLogins - failedReplies;
                failedLogins = failedLoginsAfterFirstPhase + failedLogins + failedReplies;
	        }
	        seHandler.signalSyncEnd(failedLogins + failedReplies == 0, true);
	
	        UserLog.info("SM", UserLogMessages.get(
	                "SeSynchronizationTask.finishUpdate",
	                new String[] { domainName, successfulLogins + "",
	                        failedLogins + "",seLogicalName }));
	        logcat.info(opName + " finished. successful logins:"
	                + successfulLogins + " failed:" + failedLogins + " rate:"
	                + successfulLogins * 1000.0
	                / (System.currentTimeMillis() - startTime) + " subscribers per second ("
	                + getFailureSize() + " relogins)");
	
	        notSyncedSubsNumber = failedLogins + failedReplies;
	        if (notSyncedSubsNumber > 0 && totalSubsInDomain > 0) {
	            // Long division then a cast to int, for example 5 unsynced out of 200 subscribers
	            // gives 2 percent.
	            int currentFailuresPercentage = 
	            (int) (notSyncedSubsNumber * 100 / totalSubsInDomain);
                        setSyncResult("SCE " + seLogicalName + 
                        " had errors during subscribers synchronization: " +
                        "failed to synchronize " + notSyncedSubsNumber + " subscribers");
	            setSyncFailed(currentFailuresPercentage);
	        }
	    } catch (Exception e) {
	        logcat.error("Failure of " + opName, e);
	        seHandler.signalSyncEnd(false, false);
	        
	        // Unlike the VPN phase, the result text embeds the exception's toString rather than
	        // its message.
	        setSyncResult("SCE " + seLogicalName +
	                " had errors during subscribers synchronization: " +
	                "failure of " + opName + " : " + e);
	        setSyncFailed();
	        return false;
	    }
	
	    return notSyncedSubsNumber == 0;
	}
	
	protected int getFailureSize(){
            // Returns 0 before any phase has created the list.
            return failures != null ? failures.size() : 0;
	    
	}
	/**
	 * The parameter is the expected reply count, while this.replies is the running count that
	 * handleReply raises. The method is synchronized so that wait() can be called and is woken by
	 * handleReply's notifyAll.
	 */
	protected synchronized void waitForReplies(int replies) throws InterruptedException {
            boolean showMessage = true;
            // Stops waiting once enough replies have arrived, the task is stopped, or the counter
            // is negative; with 0 expected it returns at once.
            while ((this.replies >= 0) && (this.replies < replies) && !stopped()) {
                if (showMessage) {
                    showMessage = false;
                    logcat.debug("waiting for " + replies + " replies from stream");
                }
                wait(WAIT_TIMEOUT_MSEC);
            }
        }
	
	/**
	 * Reports false to the scanner when the connection is down or the thread is interrupted. A
	 * subscriber missing from the database is skipped, and true is reported, so the scan goes on.
	 */
	protected boolean handleSubscriber(Object scannedElement){
	    boolean isDebugEnabled = logcat.isDebugEnabled();
	    boolean isSubsLocked = false;
	    String subsName = scannedElement.toString();
	    
	    try {
	        if (!seHandler.isConnectionActive()){
	            String msg = "Identified connection failure with " + seHandler.getLogicalName()
	                    + " aborting sync";
	            logcat.warn(msg);
	            return false;       
	        }
	        // Only a lock actually taken here is released in the finally block, so a lock held
	        // elsewhere is left untouched.
	        isSubsLocked = smmMBean.lockIfNeeded(subsName);
	        // The array holds the IPv4 entry at index 0 and the IPv6 entry at index 1; either may
	        // be null.
	        DataRepository.SubscriberData[] subscriber =  db.getDualSubscriber(subsName);
	        
	        // a subscriber without mappings is not synched
	        if(subscriber != null){
	            // login raises loginOperationCount by one for each family it sends, so the count
	            // can grow by two per subscriber.
	            login(subscriber, smmAgentStreamApi, this, subsName);
	            // for each set of 100 logins we reset the failure countdown
	            if((loginOperationCount != 0) &&
	                    (loginOperationCount % NUM_OF_LOGIN_FOR_RESET_FAILURE_COUNTDOWN == 0)){
	                // Runs while the subscriber lock is still held, with a timeout of 30000 ms.
	                seHandler.invoke(resetFailureCountdownDescriptor,
	                        errorReportReplyHandler, null, WAIT_TIMEOUT_MSEC/2, true);
	            }
	        }
	        else{
	            if(isDebugEnabled)
	                logcat.debug("Dropped login operation on subs " + subsName + " since it does not have mappings anymore");
	        }
	        
	    } catch (InterruptedException ie){
	        logcat.error("Interrupted while synching SCE " + seLogicalName + " with subs name " + subsName);
	        return false;
	    } catch (SubscriberDoesNotExistException e){
	           // Treated as a skip, so the subscriber counts neither as a success nor as a
	           // failure.
	           if(isDebugEnabled)
	                 logcat.debug("Subscriber " + subsName + " is no longer exists in SM");
	    } finally {
	        if(isSubsLocked)
	            smmMBean.unlock(subsName);
	        
	    }
	    
	    return true;
	    
	}
	
	/**
	 * Sends one VPN login and reports false to the scanner only on a dead connection or an
	 * interruption; login failures are counted, not reported.
	 */
	protected boolean handleVpn(Object scannedElement){
		
		try {            
            if (!seHandler.isConnectionActive()){
                String msg = "Identified connection failure with " + seHandler.getLogicalName()
                        + " aborting sync";
                logcat.warn(msg);
                return false;       
            }
            // The cast assumes the VPN scan and the VPN second pass both supply VpnData elements.
            DataRepository.VpnData vpn =  (DataRepository.VpnData)scannedElement;
            vpnLogin(vpn, smmAgentStreamApi, this);
            // for each set of 100 logins we reset the failure countdown
            if((loginOperationCount != 0) &&
                    (loginOperationCount % NUM_OF_LOGIN_FOR_RESET_FAILURE_COUNTDOWN == 0)){
                // Checked before the increment, so with the count starting at 0 the reset is sent
                // right after the 101st, 201st and later VPN logins.
                seHandler.invoke(resetFailureCountdownDescriptor,
                        errorReportReplyHandler, null, WAIT_TIMEOUT_MSEC/2, true);
            }
            // vpnLogin does not touch loginOperationCount, so the count is raised here, once per
            // VPN.
            loginOperationCount++;  
            
        } catch (InterruptedException ie){
            logcat.warn("Interrupted while synching SCE " + seLogicalName);
            return false;
        } 
        
        return true;
	    
	}
    
   
    /**
     * Each entry is sent with its own SubscriberData as handback, so an error reply queues that
     * entry for the retry.
     */
    private void login(DataRepository.SubscriberData[] subData, SmmSEAgentApi smmAgentApi,
            StreamReplyHandler replyHandler, final String subsName) {

        try {

            final int IPv4_SUB = 0;
            final int IPv6_SUB = 1;
            
            boolean isDebugEnabled = logcat.isDebugEnabled();
            boolean isLoggedIn = false;

            if (isDebugEnabled) {
                logcat.debug("handling - Push Sync " + subsName);
            }
            // A null syncSubscribers matches no value, so no login is sent for that family.
            if(subData[IPv4_SUB] != null && ("all".equalsIgnoreCase(syncSubscribers) || "ipv4".equalsIgnoreCase(syncSubscribers))){
                // A false return counts as a failed login and expects no reply.
                isLoggedIn = seHandler.performLogin(
                    subData[IPv4_SUB], replyHandler, subData[IPv4_SUB]);
               incrementCounter(isLoggedIn); 
               isLoggedIn = false;
            }
            if(subData[IPv6_SUB] != null && ("all".equalsIgnoreCase(syncSubscribers) || "ipv6".equalsIgnoreCase(syncSubscribers))){
        	isLoggedIn = seHandler.performIPv6Login(
                    subData[IPv6_SUB], replyHandler, subData[IPv6_SUB]);
                incrementCounter(isLoggedIn); 
            }

        } catch (Exception e) {
            // One failure is counted for the whole subscriber, even if the IPv4 login was already
            // counted before the exception.
            failedLogins++;
            logcat.warn("Failure in sync of subscriber " + subsName + " into "
                    + seLogicalName, e);
        }
    }
    
    /**
     * increment login failure or success counter.
     * @param isLoggedIn
     */
    private void incrementCounter(boolean isLoggedIn) {
        if (isLoggedIn) {
            successfulLogins++;
        } else {
            failedLogins++;
        }
        // Counts every login attempted, whether or not it was accepted.
        loginOperationCount++;
    }
    
    private void vpnLogin( DataRepository.VpnData vpn, SmmSEAgentApi smmAgentApi, StreamReplyHandler replyHandler){
    	   	
    	try {    		
    		if (logcat.isDebugEnabled()) {
                logcat.debug("handling " + vpn.getName());
            }
    		
    		// Changes the VPN's own mapping object before it is sent, so a second-pass retry of
    		// the same VPN sends the already cleaned mappings.
    		vpn.getMappings().removeDuplicateAndNullLabelsForSCE();
    		
    		// The VPN itself is the handback, so it is the object queued by handleReply when its
    		// reply carries error codes.
    		if (seHandler.performVpnLogin(vpn, replyHandler, vpn)) {

                successfulLogins++;
            } else {
                failedLogins++;
            }    		
    	} catch (Exception e) {
            // An exception here also skips the successfulLogins increment, so no reply is expected
            // for this VPN.
            failedLogins++;
            logcat.warn("Failure in sync of vpn " + vpn.getName() + " into "
                    + seLogicalName, e);
        }
    }
                                  
	
	/**
	 * Runs under the same monitor as waitForReplies. The counter is raised before any parsing, so
	 * every reply, good or bad, counts toward the expected total; the finally block always wakes
	 * the waiter.
	 */
	public synchronized void handleReply(InvocationDescriptor operation, Object reply, Object handback)
	{
		replies++;
		try
		{
			// A null reply counts only as a reply, not as a success or a failure.
			if (reply == null)	// null reply means success
				return;
			Arguments args = null;
			try {
				// A reply that cannot be turned into arguments counts as a failed reply but is
				// never queued for the retry.
				args = InvocationHelper.createArgumentsFromResult(reply);
			}
			catch (IllegalArgumentException ignore)
			{
			    failedReplies++;
			    if (exceptionPrinted == false){
	                logcat.error("Error " + reply + " received for " + handback.toString()
	                        + " while sync of " + seLogicalName, 
	                        (reply instanceof Exception) ? (Exception)reply : null);
	                exceptionPrinted = true;
			    }
				return;	
			}
			if (args != null)
			{
				// An empty errorCodes array means the element was accepted.
				Object[] errorCodes = (Object[])args.get("errorCodes");
				if (!secondPass)
				{
					if (errorCodes.length > 0)
					{
					    // The handback is the element given at login, so handleVpn or
					    // handleSubscriber receives it again in the second pass.
					    failures.add(handback); // add for 2nd attempt.
					    failedReplies++;
					}
				}
				else
				{
				    // Counted once per reply, however many codes it carries, while each code is
				    // logged separately.
				    if (errorCodes.length > 0)
				        failedReplies++;
				    // log error of failure of the second pass
					for (int i = 0; i < errorCodes.length; i++)
					{
						ErrorCode err = (ErrorCode)errorCodes[i];
					    logcat.error("Error: " + err + ", while sync of " + handback.toString() + " into "
					            + seLogicalName + '/' + domainName); 
					    UserLog.info("SM", UserLogMessages.get(
	                            "SeSynchronizationTask.seErrorGeneric",
	                            new String[] { err.getDescription(),
	                                    handback.toString(), seLogicalName, domainName }));			

					}
				}
			}
		} finally {
            // Wakes waitForReplies so it can compare the new count with its target, including
            // after the early returns above.
            notifyAll();
        }
	}

	
}
