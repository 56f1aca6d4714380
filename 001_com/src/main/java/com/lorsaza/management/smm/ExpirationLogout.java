/*
 * Logs out online subscribers whose expiration time, plus a grace period, has passed.
 * addExpirationLogoutTask registers a scheduler task that calls logoutExpiredSubscribers on the
 * SMM MBean every interval seconds. When enabled, that method hands this object to
 * DataRepository.performAutologoutTask as the ScannedElementHandler, and handleScannedElement
 * processes one subscriber record. Each subscriber is either queued as an external pull
 * auto-logout operation or logged out locally through the SMM MBean, depending on a flag captured
 * at the start of the run. The run, isRunning and enable flags are shared between the scanning run
 * and callers of kill and disable.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.ExternalPull.ExternalAutoLogoutOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.smm.database.ScannedElementHandler;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class is used to create an expiration log out task
 * which runs every configurable interval of seconds and logs-out all the subscribers
 * which are at the online state but their expiration time is beyond the grace period.
 */
public class ExpirationLogout implements ScannedElementHandler
{
    private static Logger logcat = Logger.getLogger(ExpirationLogout.class);
    
    private static final String USERLOG_NAME = "ExpirationLogout";
    
    /**
     * Default interval in seconds between runs
     */
    public static final long DEFAULT_TIME_INTERVAL = 3600; // 1 hour
    
    /**
     * Default grace period in seconds allowing subscribers to re-login before logging them out
     */
    public static final int DEFAULT_GRACE_PERIOD = 10;
    
    /**
     * Default maximal rate of the auto logout task
     */
    public static final int DEFAULT_RATE = 50;
    
    /**
     * Auto logouts are logged to the user-log - this defines the default value (off)
     */
    public static final boolean DEFAULT_LOG_AUTO_LOGOUTS = false;
    
    private SmmMbean smm;
    
    private SchedulerApi schedulerApi;
    
    private ExternalPullApi epullApi = null;

    private long interval = DEFAULT_TIME_INTERVAL;
    
    private long gracePeriod = DEFAULT_GRACE_PERIOD;
    
    /**
     * Cleared by killExpirationLogoutRun only while a run is active; abort reports its negation,
     * and the end of logoutExpiredSubscribers sets it back to true so the next run does not start
     * already aborted.
     */
    private boolean run = true;
    
    private boolean isRunning = false;
    
    /**
     * When false, scheduled calls of logoutExpiredSubscribers return at once, so disabling does
     * not need the scheduler task removed.
     */
    private boolean enable = false;
    
    /**
     * Set only after the scheduler accepts the task; setTimeInterval reads it to decide whether to
     * reschedule.
     */
    private boolean scheduledTask = false;
    
	/**
	 * Milliseconds since the epoch of the last enabled run's start; -1 until the first such run.
	 */
	private long lastRunTimeStamp = -1;
	
	private boolean logAutoLogouts = DEFAULT_LOG_AUTO_LOGOUTS; 
	
	private static final IpRangeAndExpirationTime ALL_IPS = new IpRangeAndExpirationTime(
			IpRange.createFromSignificantBits(0L, (byte)0)); 
	
	public static final String EXPIRATION_TIME_KEY = "__Expiration_Time__";

	private DataRepository db;

	private int rate = DEFAULT_RATE;

	/**
	 * Captured once at the start of each run, so every subscriber in one run takes the same path
	 * even if the external pull setting changes midway.
	 */
	private boolean isExternalAutoLogoutEnabled = false;
	
	public static final String STATS_EXTERNAL_AUTO_LOGOUT_SENT = "Smm.externalAutoLogoutSent";
	public static final String STATS_EXTERNAL_AUTO_LOGOUT_DROPPED = "Smm.externalAutoLogoutDropped";
	/**
	 * Counts external auto logouts queued, or treated as sent because no queue is registered,
	 * against those dropped because the queue refused them.
	 */
	private StatsVar externalAutoLogoutSent;
	private StatsVar externalAutoLogoutDropped;
	
	/**
	 * Add and remove both use the task name "smm_task.logoutExpiredSubscribers", so removal
	 * matches the task added earlier.
	 */
	public static final String SCHEDULER_TASK_PREFIX = "smm_task.";
	public static final String SCHEDULER_OPERATION_NAME = "logoutExpiredSubscribers";
    
    
    /**
     * epullApi may be null, in which case every run uses the local logout path.
     */
    ExpirationLogout(SmmMbean smmMbean, SchedulerApi api,ExternalPullApi epullApi, DataRepository db)
    {
    	smm = smmMbean;
        schedulerApi = api;
        this.epullApi = epullApi;
        this.db = db;
        
		this.externalAutoLogoutSent = new StatsVar(STATS_EXTERNAL_AUTO_LOGOUT_SENT);
		this.externalAutoLogoutDropped = new StatsVar(STATS_EXTERNAL_AUTO_LOGOUT_DROPPED);
    }

    /**
     * The new API takes effect at the start of the next run, when the external flag is read again.
     */
    public void setExternalPullApi(ExternalPullApi _epullApi) {
        this.epullApi = _epullApi;
    }
    
	void logoutExpiredSubscribers() 
		throws IOException, SubscriberMappingException, SubscriberDomainMappingException, InterruptedException, WrapperException 
    {
		if (!enable) {
			logcat.debug("Expiration Task is disabled - not running");
			return;
		}
		
    	String startMsg = UserLogMessages.get("ExpirationLogout.startExpirationTask");
    	UserLog.info("SM", startMsg);
    	long startTime = System.currentTimeMillis();
    	long lastInfoMessageTime = startTime;
    	
    	isRunning = true;
    	
    	// A null API means local mode.
    	this.isExternalAutoLogoutEnabled = (epullApi == null ? false : epullApi.isAutoLogoutEnabled()); 
    	
    	int subscriberNum = 0;
    	
        try 
        {	
        	this.lastRunTimeStamp = System.currentTimeMillis();
        	
        	// The grace period is passed in milliseconds, for example 10 s becomes 10000 ms; the
        	// returned count goes into the end message.
        	subscriberNum = db.performAutologoutTask(this, this.rate, gracePeriod * 1000);
        	
        	
			String endMsg = null;
			// The elapsed time is whole seconds by integer division: 2500 ms shows as 2.
			if (this.isExternalAutoLogoutEnabled)
			{
				endMsg = UserLogMessages.get("ExpirationLogout.finishExpirationTaskWithExternalPull",
						new String[] {(System.currentTimeMillis() - startTime)/1000 + "", subscriberNum + ""});
			}
			else
			{
				endMsg = UserLogMessages.get("ExpirationLogout.finishExpirationTask",
						new String[] {(System.currentTimeMillis() - startTime)/1000 + "", subscriberNum + ""});
			}
			UserLog.info("SM", endMsg);
        } 
        finally 
        {
        	// Runs in finally so that, even after an exception, killExpirationLogoutRunAndWait
        	// stops waiting and the next run is not aborted.
        	isRunning = false;
        	run = true;
        }
    }
	
	/**
	 * A non-positive expiration time means none is set, so the subscriber never counts as expired.
	 * With expTime=1000 and a 10 s grace period, the result is true only once the current time
	 * exceeds 11000 ms.
	 */
	public boolean checkExpirationTime(long expTime)
	{
		if (expTime <= 0) return false;
    	
    	return (expTime + (gracePeriod * 1000) < System.currentTimeMillis());
	}
    
	/**
	 * The new interval reaches the scheduler only if the task is already scheduled, by removing
	 * and re-adding it; otherwise the value is just stored.
	 */
	public synchronized void setTimeInterval(long seconds)
    {
    	interval = seconds;
        
        if (scheduledTask)
        {
            removeExpirationLogoutTask();
            addExpirationLogoutTask(interval);
        }
    }
    
    public long getTimeInterval() { return interval; }
    
    /**
     * Zero lets a subscriber be logged out as soon as its expiration time passes.
     */
    public void setGracePeriod(int seconds) 
    {
    	if (seconds < 0) throw new IllegalArgumentException("Grace period must be zero or positive");
    	
    	this.gracePeriod = seconds;
    }
    
    public int getGracePeriod() { return (int) gracePeriod; }
    
    public long getLastRunTimeStamp()
    {
    	return lastRunTimeStamp;
    }
    
    /**
     * Resets to 3600 s and 10 s; through setTimeInterval this also reschedules a task that is
     * already scheduled.
     */
    public void flushToDefaults()
    {
    	setTimeInterval(DEFAULT_TIME_INTERVAL);
    	setGracePeriod(DEFAULT_GRACE_PERIOD);    	
    }
    
	/**
	 * The flag is changed only during a run, so a kill request made while idle does not abort the
	 * next run.
	 */
	public synchronized void killExpirationLogoutRun() 
	{
        if (isRunning)
        {
        	logcat.debug("killing execution of expiration logout ");
            run = false;
        }
    }
	/**
	 * Polls isRunning every 100 ms (10000/100) up to 100 times, about 10 seconds in all, and
	 * returns false if the run is still active after that. It returns true at once when no run is
	 * active; interruptions of the sleep are ignored.
	 */
	public boolean killExpirationLogoutRunAndWait() {
		boolean OK = true;
		killExpirationLogoutRun();
		int WAIT_TIME_FOR_AUTO_LOGOUT_STOP = 10000;
		int killCnt = 0;
		int killMaxIntervals = 100;
		if (isExpirationLogoutRunning()) {
			while (isExpirationLogoutRunning() && (killCnt < killMaxIntervals)) {
				try {
					Thread.sleep(WAIT_TIME_FOR_AUTO_LOGOUT_STOP/killMaxIntervals);
				} catch (Exception e) {}
				killCnt++;
			}
			if (killCnt >= killMaxIntervals) {
				logcat.error("autologout task failed to stop");
				OK = false;
			}
		}
		return OK; 
		
	}
	
	
	public synchronized void enable() 
	{
		enable = true;
	}
	
	/**
	 * Besides blocking future runs, this asks an active run to stop.
	 */
	public synchronized void disable()
	{
		enable = false;
		killExpirationLogoutRun();
	}

    public boolean isExpirationLogoutRunning() 
    {
    	return isRunning;
    }
    
    public boolean isExpirationTaskScheduled() 
    {
    	return scheduledTask;
    }
    
    /**
     * Targets the MBean "SMM:name=SMM" with no arguments, starting now and repeating every
     * intervalInSeconds. On failure the error is only logged and scheduledTask keeps its previous
     * value.
     */
    synchronized void addExpirationLogoutTask(long intervalInSeconds) 
    {
    	try 
    	{
    		schedulerApi.addTask(SCHEDULER_TASK_PREFIX + SCHEDULER_OPERATION_NAME, // name
    				             "SMM:name=SMM",    // target SMM Mbean instance name 
    				             SCHEDULER_OPERATION_NAME,  // the name of the method that is scheduled to run
    				             new Object[] {},   // the arguments (none)
    				             new String[] {},   // the types of the arguments (none)
                        		 0,
                        		 new Date(),
                        		 intervalInSeconds,   // run every interval seconds
                        		 1,
                        		 true,
                        		 false);
    		
    		scheduledTask = true;
    	}
    	catch (Exception e) 
    	{
    		logcat.error("Failed adding expiration logout task ", e);
    	}
    }
    
    /**
     * scheduledTask is cleared only when the scheduler accepts the removal.
     */
    void removeExpirationLogoutTask() 
    {
    	try 
    	{
    		schedulerApi.removeTask(SCHEDULER_TASK_PREFIX + SCHEDULER_OPERATION_NAME);
    		scheduledTask = false;
		} 
    	catch (Exception e) 
		{
    		logcat.error("Failed removing expiration logout task", e);
		}
    }

	/**
	 * Expects exactly one removed IP and exactly one significant-bits entry, and returns false
	 * otherwise. It returns true once the subscriber is handled, and false when the local logout
	 * throws; any other Throwable is logged and also yields false.
	 */
	public boolean handleScannedElement(Object scannedElement) {
		
		DataRepository.SubscriberData subscriber = (DataRepository.SubscriberData) scannedElement;

		try
		{	
			String removedMappingWithPrefix = null;
			
			if ((subscriber.getRemovedIPs() == null) || (subscriber.getRemovedIPs().length <= 0))
			{
				logcat.error("subscriber has no IP to remove");
				return false;
			}

			if ((subscriber.getRemovedIPs().length != 1) || (subscriber.getRemovedSignificantBits() == null) || (subscriber.getRemovedSignificantBits().length != 1))
			{
				logcat.error("got subscriber with wrong IP information");
				return false;
			}

			// perform auto logout operation
			// mapping type 3 is an IPv6 mapping, 0 is an IPv4 mapping
			String removedMapping;
			short removedMappingType;
			if (subscriber.getRemovedMappings().getIPV6Prefix() != null)
			{
				String removedIP = IPV6Utilities.getIPv6As128BitsString(new long[]{subscriber.getRemovedIPs()[0], subscriber.getRemovedIPsP2()[0]});
				removedMapping = removedIP;
				removedMappingWithPrefix = removedIP + "/" + subscriber.getRemovedMappings().getIPV6Prefix()[0];
				removedMappingType = 3;
			}
			else
			{
				String removedIP = IPUtilities.ipLongToString(subscriber.getRemovedIPs()[0]);
				removedMapping = removedIP + "/" + subscriber.getRemovedSignificantBits()[0];
				removedMappingType = 0;
			}
			
			// The operation goes to the IPv6 or IPv4 external pull queue with delay 0. A queue
			// that is not registered counts as sent, and a refused add counts as dropped. The
			// method returns true either way.
			if (this.isExternalAutoLogoutEnabled)
			{
				SubscriberLoginData subData = new SubscriberLoginData();
				subData.mappings = new String[]{removedMapping};				
				subData.mappingTypes = new short[]{removedMappingType};
				subData.domain = subscriber.getDomain();
				
				logcat.debug("creating external auto logout operation, subData = " + subData.toString());
			    ExternalAutoLogoutOperation autoLogoutOperation = new ExternalAutoLogoutOperation(this.smm, subData, removedMappingWithPrefix);
				boolean is_ok = false;
				if (removedMappingType == 3)
				{
					if (smm.getIPv6ExternalPull() == null)
					{
						logcat.info("IPV6 External Pull Operation not registered");
						is_ok = true;
					}
					else
					{
						is_ok = smm.getIPv6ExternalPull().add(autoLogoutOperation, 0L);
					}
				}
				else
				{
					if (smm.getExternalPull() == null)
					{
						logcat.info("IPV4 External Pull Operation not registered");
						is_ok = true;
					}
					else
					{
						is_ok = smm.getExternalPull().add(autoLogoutOperation, 0L);
					}
				}
				
				if (!is_ok)
				{
					logcat.warn("External Operation Queue is FULL - dumping auto logout request");
				}
				
				if (this.logAutoLogouts)
				{
					String logMsg = UserLogMessages.get("ExpirationLogout.externalautologout",
					new String[] {subscriber.getName()}); 
					UserLog.info("SM", logMsg); 
				}
				
				StatsVar statsVar = (is_ok ? this.externalAutoLogoutSent : this.externalAutoLogoutDropped);
				statsVar.increaseCount();
				return true;
			}
			else
			{
				// local mode
				this.smm.increaseExpirationLogoutCount();
				
				if (this.logAutoLogouts)
				{
					String logMsg = UserLogMessages.get("ExpirationLogout.autologout",
							new String[] {subscriber.getName()}); 
					UserLog.info("SM", logMsg); 
				}
				
				// The IPv4 range is rebuilt from the address and significant bits; the IPv6 call
				// also passes the subscriber record.
				if (removedMappingType == 0)
				{
					try {
						smm.logoutIfExpired(subscriber.getName(), new IpRange[]{
								IpRange.createFromSignificantBits(subscriber.getRemovedIPs()[0], (byte)subscriber.getRemovedSignificantBits()[0])}, gracePeriod);
					} catch (Exception e) {
						logcat.warn(e, e);
						return false;
					}
					return true;
				}
				else if (removedMappingType == 3)
				{
					try {
						smm.logoutIfExpired(subscriber.getName(), 
								new IpRange[]{new IpRange(subscriber.getRemovedIPs()[0], subscriber.getRemovedIPsP2()[0], subscriber.getRemovedMappings().getIPV6Prefix()[0])},
								gracePeriod, subscriber);
					} catch (Exception e) {
						logcat.warn(e, e);
						return false;
					}
					return true;
				}
				else
				{
					return this.smm.logoutByMapping(removedMapping, removedMappingType, subscriber.getDomain());
				}
			}
		}
		catch (Throwable t)
		{
			logcat.error("Could not handle subscriber: " + subscriber.getName(), t);
		}
		
		return false;

	}

	/**
	 * True from a kill request during a run until that run ends.
	 */
	public boolean abort() {
		return !run;
	}

	/**
	 * The default is 50; the value is passed to performAutologoutTask on each run.
	 */
	public void setAutoLogoutMaxRate(int rate) {
		
		// non-positive rates are ignored
		if (rate > 0)
		{
			this.rate = rate;
		}
	}

	public int getAutoLogoutMaxRate() {
		return this.rate;
	}

	public boolean isLogAutoLogouts() {
		return this.logAutoLogouts;
	}

	public void setLogAutoLogouts(boolean logAutoLogouts) {
		this.logAutoLogouts = logAutoLogouts;
	}
}
