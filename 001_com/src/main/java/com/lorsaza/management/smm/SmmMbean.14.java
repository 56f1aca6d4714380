package com.lorsaza.management.smm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl;
import com.lorsaza.management.smm.database.TestDataRepository22InsideSM;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * MBean that holds the subscriber data repository, the SE domain handlers, the periodic subscriber
 * tasks and the external pull registrations, and supplies the operational state agents that switch
 * them between active and standby.
 */
public class SmmMbean extends ExtendedMBean implements
								  FlushToDefaultsSupport,
								  ConfigurationParticipant,
								  OperationalStateParticipant,
								  DomainManagerEventListener,                              
                                  SupportInformationAppendixFilesProvider,				 	
								  SubscriberManagementInterface
{
	protected DataRepository subscriberDb;
    protected DatabaseOperationalStateAgent dbOperationalStateAgent = new DatabaseOperationalStateAgent();
	private LegOperationalStateAgent legOperationalStateAgent = new LegOperationalStateAgent();
	private SmmTasksOperationalStateAgent smmTasksOperationalStateAgent = new SmmTasksOperationalStateAgent();
	
	/**
	 * Values are SmmDomainHandler objects; the map also serves as the lock for SE lookups across
	 * domains.
	 */
	private HashMap domainManagers; // holds the SmmDomainHandler objects

	private ExpirationLogout expirationLogout;	
	private InactiveSubsRemoval inactiveSubsRemoval;	
	private MaxSubscriberCheckTask maxSubscriberCheckTask;	
 
	private static Logger logcat = Logger.getLogger(SmmMbean.class);

    private boolean isExternalPullExclusive = false;
    private ExternalPullApi epullApi = null;
    private ObjectFIFO externalPullOperationQueue;
	
    /**
     * Writes the "Data Repository" defaults; max_search takes the live repository's value when one
     * exists, otherwise 1000.
     */
    private void getDatabaseConfiguration(CompleteConfiguration cfg) {
        	cfg.addSection("Data Repository");
        	cfg.setProperty("Data Repository", "max_search", subscriberDb!= null ? subscriberDb.getMaxSubscriberSearchSize() : 1000);
        	setProperty(cfg,"Data Repository","timesten_driver_url", "jdbc:timesten:direct:"); // driver type 	
        	setProperty(cfg,"Data Repository","timesten_driver_name", "com.timesten.jdbc.TimesTenDriver");
        	setProperty(cfg,"Data Repository","main_dsn","LorsaZa_SM_Repository");
        	setProperty(cfg,"Data Repository","local_dsn","LorsaZa_SM_Local_Repository");
        	setProperty(cfg,"Data Repository","connection_pool_size",30);
        	setProperty(cfg,"Data Repository","timely_op_connection_pool_size",20);
        	setProperty(cfg,"Data Repository","support_ip_ranges",false);
        	setProperty(cfg,"SM General","force_subscriber_on_one_sce",false);

        	setProperty(cfg, "Data Repository", "max_number_of_subscribers", 200000);
		    setProperty(cfg, "Data Repository", "max_subscribers_check_task", DataRepositoryTimesTenImpl.MAX_SUBSCRIBER_CHECK_TASK_DEFAULT_VALUE);
		    setProperty(cfg, "Data Repository", "max_subscribers_check_task_interval", DataRepositoryTimesTenImpl.MAX_SUBSCRIBER_CHECK_TASK_INTERVAL);
        	
        	setProperty(cfg, "Data Repository", "max_number_of_vpns", 2048);
        	setProperty(cfg, "Data Repository", "max_state_size", 2048);
    		
        	setProperty(cfg, "Data Repository", "max_subscriber_name_length", 64);
        	setProperty(cfg, "Data Repository", "max_domain_name_length", 200);
        	setProperty(cfg, "Data Repository", "max_tunable_name_length", 200);
        	setProperty(cfg, "Data Repository", "max_property_name_length", 200);
        	setProperty(cfg, "Data Repository", "max_se_name_length", 200);
        	setProperty(cfg, "Data Repository", "max_se_logout_processing_time", 30);
        	setProperty(cfg, "Data Repository", "checkpoint_interval_in_seconds", 60);
        	
        	setProperty(cfg, "Data Repository", "max_number_of_properties_per_subscriber", 10);
        	setProperty(cfg, "Data Repository", "max_number_of_tunables_per_subscriber", 40);
        	setProperty(cfg, "Data Repository", "max_number_of_ses_per_subscriber", 10);
        	setProperty(cfg, "Data Repository", "average_number_of_properties_per_subscriber", 2);
        	setProperty(cfg, "Data Repository", "average_number_of_tunables_per_subscriber", 3);
        	setProperty(cfg, "Data Repository", "average_number_of_ses_per_subscriber", 2);
        	setProperty(cfg, "Data Repository", "average_number_of_mappings_per_subscriber", 1);

        	setProperty(cfg, "Data Repository", "warn_on_low_memory", false);
        	setProperty(cfg, "Data Repository", "max_range_size", 256);
        	// The repository adds its own settings after these defaults.
        	if (subscriberDb!=null)
        		subscriberDb.getConfiguration(cfg);
    }

    /**
     * Merges caller tunables with defaults: every caller entry is kept as given, then each default
     * whose key the caller did not supply is appended with override forced to true. Example:
     * defaultKeys {a,b,c}, keys {b} gives names {b,a,c} and overrides {caller's flag for b, true,
     * true}. properties and overrideIfExists must be at least keys.length long, and
     * defaultProperties must line up with defaultKeys.
     */
    public SubscriberPropertiesStruct setNonExistingProperties(String[] defaultKeys, int[] defaultProperties, String[] keys, int[] properties, boolean[] overrideIfExists) {
        SubscriberPropertiesStruct tunables = new SubscriberPropertiesStruct();
        if(defaultKeys != null) {
        	 // With no caller keys, the result shares the default arrays and every default
        	 // overrides existing values.
        	 if(keys == null) {
            	tunables.tunableNames = defaultKeys;
            	tunables.tunableValues = defaultProperties;
            	tunables.overrideIfExists = new boolean[defaultKeys.length];
            	for(int i =0; i < tunables.overrideIfExists.length; i++) {
            		tunables.overrideIfExists[i]=true;
            	}
        	}
            else {
            	
                //Compare keys with the defaultkeys and identify the new default properties
            	int[] defaultsToAdd = new int[defaultKeys.length+1];
                int defaultsToAddCnt = 0;
                for ( int i = 0; i < defaultKeys.length ; ++i )
                {
                  boolean found = false;
                  for ( int j = 0; j < keys.length ; ++j )
                  {
                    // Exact, case-sensitive match; a key listed twice by the caller still counts
                    // as one match.
                    if ( defaultKeys[ i ].equals( keys[ j ] ) )
                    {
                      found = true;
                    }
                  }
                  
                  if ( !found )
                  {
                    defaultsToAdd[defaultsToAddCnt] = i;
                    defaultsToAddCnt++;
                  }
                }
                defaultsToAdd[ defaultsToAddCnt ] = Integer.MAX_VALUE;
                 
                // Nothing to add, so the caller's own arrays are returned rather than copies.
                if ( defaultsToAddCnt == 0 )
                {
                  tunables.tunableNames = keys;
                  tunables.tunableValues = properties;
                  tunables.overrideIfExists = overrideIfExists;
                }
                else
                {
                  tunables.tunableNames = new String[ keys.length + defaultsToAddCnt ];
                  tunables.tunableValues = new int[ keys.length + defaultsToAddCnt ];
                  tunables.overrideIfExists = new boolean[ keys.length + defaultsToAddCnt ];
                  System.arraycopy(keys, 0, tunables.tunableNames, 0, keys.length);
                  int index = 0;
                  // index ends at keys.length, so the appended defaults start right after the
                  // caller entries.
                  for (index = 0; index < keys.length; index++)
                  {
                	  tunables.tunableValues[ index ] = properties[ index ];
                	  tunables.overrideIfExists[ index ] = overrideIfExists[ index ];
                  }
                  
                  for(int i = 0; i < defaultsToAddCnt; i++)
                  {
                	  int toAdd = defaultsToAdd[ i ];
            		  tunables.tunableNames[ index ] = defaultKeys[ toAdd ];
                	  tunables.tunableValues[ index ] = defaultProperties[ toAdd ];
                	  tunables.overrideIfExists[ index ] = true;
                	  index++;
            	  }
                }
            }
        }
        else {
        	// With no defaults, the caller's arrays are returned as they are, including nulls.
        	tunables.tunableNames = keys;
        	tunables.tunableValues = properties;
        	tunables.overrideIfExists = overrideIfExists;
        }
        return tunables;
    }

	/**
	 * Flattens the logical SE names of all domains in domain order; with no domains the result is
	 * an empty array, never null.
	 */
	private String[] getSceList() {
		SmmDomainHandler[] domains = getDomainHandlers();
		if (null!=domains) {
			ArrayList list = new ArrayList();
			
			for (int i = 0; i < domains.length; i++) {
				String [] sces = domains[i].getLogicalNames();
				if (null!=sces&&sces.length>0) { 
					for (int sce = 0; sce < sces.length; sce++) {
						list.add(sces[sce]);
					}
				}
			}
			return (String[])list.toArray(new String[list.size()]);
		}
		else {
			return new String[0];
		}
    }
	
	
	/**
	 * The database agent comes first, then the LEG agent, then the task agent.
	 */
	public OperationalStateAgent[] getOperationalStateAgents() {
		return new OperationalStateAgent[] { 
				this.dbOperationalStateAgent, 
				this.legOperationalStateAgent, 
				this.smmTasksOperationalStateAgent		
			};
	}
		
	/**
	 * Switches the auto-logout, inactive-subscriber removal and max-subscriber check tasks with
	 * the operational state; the tasks run only while active.
	 */
	class SmmTasksOperationalStateAgent implements OperationalStateAgent {
		public String toString()  {
			return super.toString();
		}
		
		private boolean isActive = false;
		/**
		 * A block keeps auto-logout disabled even across makeActive, until unblockAutoLogoutTask
		 * is called.
		 */
		private boolean isAutoLogoutTaskBlocked= false;
		
		public SmmTasksOperationalStateAgent() {
		}
		
		public final boolean canEnableAutoLogoutTask() {
			return isActive;
		}
		
		public void blockAutoLogoutTask() {
			if (!isAutoLogoutTaskBlocked) {
				isAutoLogoutTaskBlocked = true;
				if (expirationLogout!= null) expirationLogout.disable();
			}
		}
		
		public void unblockAutoLogoutTask() {
			if (isAutoLogoutTaskBlocked) {
				isAutoLogoutTaskBlocked = false;
				// Re-enables only in the active state; on standby the task stays off, and
				// makeActive turns it on later.
				if (canEnableAutoLogoutTask() && (expirationLogout!= null)) expirationLogout.enable();				
			}
		}
		
		
		public final boolean canEnableInactiveSubsRemovalTask() {
			return isActive;
		}
		
		public void blockInactiveSubsRemoval() {
			// Removal blocking has no flag of its own, so the next makeActive enables the task
			// again.
			if (inactiveSubsRemoval != null && inactiveSubsRemoval.isDynamicallyEnabled()) inactiveSubsRemoval.dynamicDisable();
		}
		
		public void unblockInactiveSubsRemovalTask() {
			if ((canEnableInactiveSubsRemovalTask() && inactiveSubsRemoval != null && !inactiveSubsRemoval.isDynamicallyEnabled())) 
				inactiveSubsRemoval.dynamicEnable();
		}
		
		
		public int makeActive()  {
			if (expirationLogout != null && !isAutoLogoutTaskBlocked) {
				logcat.info("Enabling Auto-Logout Task");
				expirationLogout.enable();
			}
			if (inactiveSubsRemoval != null && !inactiveSubsRemoval.isDynamicallyEnabled()) {
				logcat.info("Enabling Inactive Subscribers Removal Task");
				inactiveSubsRemoval.dynamicEnable();
			}
			if (maxSubscriberCheckTask != null && !maxSubscriberCheckTask.isDynamicallyEnabled()) {
				logcat.info("Enabling Max Subscribers Check Task");
				maxSubscriberCheckTask.dynamicEnable();
			}
			
			isActive = true;
			return 0;
		}
		
		public int monitor()   {
			return 0;  
		}
		
		public String getCurrentError()   {
			return "";
		}
		
		public int makeStandby()  {
			// isActive is cleared first, so unblock calls from here on do not turn the tasks back
			// on.
			isActive = false;
			if (expirationLogout != null) {
				logcat.info("Disabling Auto-Logout Task");
				expirationLogout.disable();
			}
			if (inactiveSubsRemoval != null) {
				logcat.info("Disabling Inactive Subscribers Removal Task");
				inactiveSubsRemoval.dynamicDisable();
			}
			if (maxSubscriberCheckTask != null) {
				logcat.info("Disabling Max Subscribers Check Task");
				maxSubscriberCheckTask.dynamicDisable();
			}
			return 0;
		}
		
		public String getName()  {
			return "Auto-Logout and Inactive-Subscribers-Removal Controller";
		}
		
		public String getDescription()    {
			return "Enables\\Disables the Auto-Logout and Inactive-Subscribers-Removal according to the operational state";
		}
	}
		
	/**
	 * Checks the repository connections and prepares the repository when the state becomes active.
	 */
	class DatabaseOperationalStateAgent implements OperationalStateAgent {
		public String toString()  {
			return super.toString();
		}
		
		private String lastErr = "";
		private boolean isFirstActiveOrStandby = true;
		private boolean isActive = false;
		
		public DatabaseOperationalStateAgent() {
		}
		
		public int monitor()
		{
			if(subscriberDb == null)     
			{                                                  
				// Before the first makeActive or makeStandby, a missing DB is not reported as a
				// failure.
				if ( isFirstActiveOrStandby ) return 0;
				lastErr = "the subscriber DB was not initialized";
				return 1;
			}

			try
			{		
				// The liveness probe gets half the monitor timeout, e.g. 10000 ms becomes 5000 ms,
				// so it can time out before the monitor cycle does.
				if(subscriberDb.isAlive(OperationalStateManager.getMonitorTimeout() >> 1))
					return 0;
				lastErr = "The Subscriber Database has an internal error - see logs for more info";
				return 1;
			}catch(Throwable e)
			{
				lastErr = e.getMessage();
				logcat.error(e, e);
				return 1;
			}
		}
		
		
		/**
		 * A failed makeActive still counts as the first transition, so a missing DB is reported
		 * from then on.
		 */
		public int makeActive()  {
			isFirstActiveOrStandby = false;
			if(subscriberDb == null)     
			{                                                  
				lastErr = "the subscriber DB was not initialized";
				return 1;
			}
			
			// Setup runs before both synchronizations so they act on a prepared repository; any
			// failure along the way leaves the agent inactive with the error message kept.
			try {		
				subscriberDb.setup(true);
				subscriberDb.synchronizeToSeList(getSceList());
				subscriberDb.synchronizeToDomainList(getSubscriberDomainNames());
				isActive = true;

				lastErr = "";
				return 0;
			}
			
			catch(Throwable e)  {
				isActive = false;
				lastErr = e.getMessage();
				logcat.error(e, e);
				return 1;
			}
		}
		
		public int makeStandby()  {
			isActive = false;
			isFirstActiveOrStandby = false;
			if(subscriberDb == null)     
			{                                                  
				lastErr = "the subscriber DB was not initialized";
				return 1;
			}
			
			return 0;
		}
		
		public String getName()  {
			return "Database Monitor";
		}
		
		public String getDescription()    {
			return "Verifies the connections to the DB are alive";
		}
		
		public final String getCurrentError()  {
			return lastErr;
		}
		
		public final boolean isActive() {
			return isActive;
		}
	}

	/**
	 * Turns LEG connections on in the active state and off in standby; monitor always reports
	 * healthy.
	 */
	class LegOperationalStateAgent implements OperationalStateAgent {
		public String toString()  {
			return super.toString();
		}
		
		public LegOperationalStateAgent() {
		}
		
		public int monitor()
		{
			return 0;
		}
		
		
		public int makeActive()
		{
			enableLEGs(true);
			return 0;
		}
		
		public int makeStandby()
		{
			enableLEGs(false);
			return 0;
		}
		
		public String getName()
		{
			return "LEG Connection Support";
		}
		
		public String getDescription()
		{
			return "Enables or Disables the LEG connections";
		}
		
		public String getCurrentError()
		{
			return "";
		}
		
		/**
		 * Sends the enable or disable to every registered MBean that is a LegEnableSupport, and
		 * returns one message per bean whose LEG name could be read. A bean whose name lookup
		 * fails is skipped with no message.
		 */
		public synchronized String[] enableLEGs(boolean enable) 
		{
			ArrayList results = new ArrayList();
			logcat.debug("Scanning all MBeans for LEG enable support");
			try {
				Set allMBeans = getMBeanServer().queryNames(null,null);
				Iterator i = allMBeans.iterator();
				while (i.hasNext())
				{
					ObjectName name = (ObjectName)i.next();				
					if (getMBeanServer().isInstanceOf(name,LegEnableSupport.class.getName()))
					{
						// this is a LEG support bean!
						String legName = null;
						try
						{
							legName = (String)getMBeanServer().invoke(name,"getLegName",null,null);	
						}
						catch (Throwable t)
						{
							logcat.error("Failed to get the name of a LegEnableSupport implementation",t);
							continue;
						}
						
						try
						{
							getMBeanServer().invoke(name,"enableLEGs",new Object[] {enable?Boolean.TRUE:Boolean.FALSE},new String[] {"boolean"});
							results.add((enable?"Enabled":"Disabled")+" the LEGs via the "+legName+" successfuly");
						}
						catch (Throwable t)
						{
							String msg = "Failed to "+(enable?"enable":"disable")+" the LEGs via the "+legName+": "+t.getMessage();
							results.add(msg);
							logcat.error(msg,t);
						}
					}					
				}
			} catch (InstanceNotFoundException e) {
				logcat.error(e,e);
			}
			// Records the requested state even when some or all beans failed to apply it.
			areLEGsEnabled = enable;
			return (String[])results.toArray(new String[results.size()]);
		}
		
		public final boolean areLEGsEnabled() {
			return areLEGsEnabled;
		}
		/**
		 * Starts as true before any enable or disable call.
		 */
		private boolean areLEGsEnabled = true;	
	}	
	
	/**
	 * getSmSynchronizationFailuresForSE returns the number of SM synchronization failures
	 * of the SE, as reported by the domain that holds it.
	 *
	 * @param seName the SE name
	 *
	 * @return the number of failed attempts of synchronization for the SE 
	 * 
	 * @throws SeException if the SE is not in any domain (i.e. it is not yet registered)
	 */
	 public int getSmSynchronizationFailuresForSE(String seName) throws SeException
	 {
		// Domains are searched under the domainManagers lock, and the first domain holding the SE
		// answers.
		synchronized(domainManagers)
		{
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext())
			{
				SmmDomainHandler domain = (SmmDomainHandler)i.next();
				if (domain.exists(seName))
				{
					return domain.getSmSynchronizationFailuresForSE(seName);
				}
			}
		}
		throw new SeException(seName+" is not in a subscriber domain", seName);
	 }
	 
	/**
	 * getSmSynchronizationDoneForSE return true when SM synchronization for this SE completed 
	 *
	 * @param seName the SE name
	 *
	 * @return true when SM synchronization for this SE completed
	 * 
	 * @throws SeException if the SE is not in any domain (i.e. it is not yet registered)
	 */
    public boolean getSmSynchronizationDoneForSE(String seName) throws SeException
	 {
		synchronized(domainManagers)
		{
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext())
			{
				SmmDomainHandler domain = (SmmDomainHandler)i.next();
				if (domain.exists(seName))
				{
					return domain.getSmSynchronizationDoneForSE(seName);
				}
			}
		}
		throw new SeException(seName+" is not in a subscriber domain", seName);
	 }

	 /**
	 * Returns true if the SM sync is in progress for the specified SE.
	 *
	 * @param seName the SE name
	 *
	 * @throws SeException if the SE is not in a subscriber domain
	 */
	 public boolean getSmSyncOngoingForSE(String seName) throws SeException
	 {
		// Matches on the domain's logical names rather than exists(); a null seName throws
		// NullPointerException here.
		synchronized(domainManagers)
		{
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext())
			{
				SmmDomainHandler domain = (SmmDomainHandler)i.next();
				String[] seNames = domain.getLogicalNames();
				for (int j=0; j<seNames.length; j++)
				{
					if (seName.equals(seNames[j]))
					{
						return domain.getSmSynchronizationStatusForSE(seName);
					}
				}
			}
		}
		throw new SeException(seName+" is not in a subscriber domain", seName);
	 }
	 
	 public boolean isSceRedundancyStatusActive(String seName) throws SeException
	 {
		synchronized(domainManagers)
		{
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext())
			{
				SmmDomainHandler domain = (SmmDomainHandler)i.next();
				String[] seNames = domain.getLogicalNames();
				for (int j=0; j<seNames.length; j++)
				{
					if (seName.equals(seNames[j]))
					{
						return domain.isSceRedundancyStatusActive(seName);
					}
				}
			}
		}
		throw new SeException(seName+" is not in a subscriber domain", seName);		 	
	 }

	 public boolean isCascadeSyncSupported(String seName) throws SeException
	 {
		synchronized(domainManagers)
		{
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext())
			{
				SmmDomainHandler domain = (SmmDomainHandler)i.next();
				String[] seNames = domain.getLogicalNames();
				for (int j=0; j<seNames.length; j++)
				{
					if (seName.equals(seNames[j]))
					{
						return domain.isCascadeSyncSupported(seName);
					}
				}
			}
		}
		throw new SeException(seName+" is not in a subscriber domain", seName);
	 }

	 
	 /**
	  * Each entry reads "Domain <name> : <se1>,<se2>", or "no SEs" when the domain has none.
	  */
	 private String[] getDomainHandlersInfoStrings()
	 {
		 String[] retVal = new String[domainManagers.size()];
		 String val;
		 synchronized(domainManagers)
		 {
			int cnt = 0;
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext())
			{
				SmmDomainHandler domain = (SmmDomainHandler)i.next();
				String[] seInfos = domain.getSeInfoStrings();
				String seString = "no SEs";
				if (seInfos!=null && seInfos.length>0)
				{
					seString = ArrayUtilities.stringArrayToString(seInfos,",");
				}
				val = "Domain "+domain.getDomainName()+" : "+seString;
				retVal[cnt] = val;
			 	cnt++;
			}
		}
		return retVal;
	 }
	 
	 public TreeMap runDatabaseRegression() {
		TestDataRepository22InsideSM tester = new TestDataRepository22InsideSM(subscriberDb);
		return tester.runTests();
	 }
	 
	 
	public long benchmarkLogin(int num, boolean clearAll) throws Exception {
		if (clearAll) {
			removeAllSubscribers();
		}
		
		long startT = System.currentTimeMillis();
		for (int i = 0; i < num; i++) {
			try {
				// Subscriber i gets address 10.(i>>16).((i>>8)%256).(i%256); for example, i =
				// 70000 gives 10.1.17.112. A failed login is logged, and the run goes on.
				login("subi" + i, new String[]{"10." + (i >> 16) + '.' + (i >> 8) % 256 + '.' + i % 256}, SubscriberMappings.ALL_IP_MAPPINGS, null, null, "subscribers", true, 0);
			} catch (Exception e) {
				logcat.error(e, e);
			}			
		}
		
		long milli = System.currentTimeMillis() - startT;
		long secs = milli/1000;

		// Guarded against a zero elapsed time; for example, 5000 logins in 2500 ms gives 2000 per
		// second.
		long loginRate = milli > 0 ? num*1000/milli : 0;

		logcat.info("**********************************************");
		logcat.info("total seconds for " + num + " logins: " + secs);
		logcat.info("logins per second : " + loginRate);
		logcat.info("**********************************************");
		
		return milli;
	}
	
	
	/**
	 * register for accepting SM external pull requests
	 * @param _externalPullOperationQueue
	 */
	 public final void registerExternalPull(ObjectFIFO _externalPullOperationQueue, ExternalPullApi _epullApi) {
		this.epullApi = _epullApi;
		expirationLogout.setExternalPullApi(epullApi);
		this.externalPullOperationQueue = _externalPullOperationQueue;
	 }
	 
	 /**
	  * unregister from accepting any external pull requests 
	  */
	public void unregisterExternalPull() {
		externalPullOperationQueue = null;
		epullApi = null;
		// Clears the API in expirationLogout even when an IPv6 registration set it.
		expirationLogout.setExternalPullApi(epullApi);
	}
	 
	public boolean isExternalPullRegistered() {
		// Counts as registered only when both the queue and the API are set.
		return (externalPullOperationQueue!=null && epullApi!=null);
	}
	 
	public ObjectFIFO getExternalPull() {
		return isExternalPullRegistered() ? externalPullOperationQueue : null;
	}
	
	public final boolean isExternalPullExclusive() {
		return isExternalPullExclusive;
	}
	
	private ExternalPullApi ipv6EpullApi = null;
    private ObjectFIFO ipv6ExternalPullOperationQueue;
	
    /**
     * Replaces the API that expirationLogout received from any IPv4 registration.
     */
    public final void registerIPv6ExternalPull(ObjectFIFO externalPullOperationQueue, ExternalPullApi epullApi) {
		this.ipv6EpullApi = epullApi;
		expirationLogout.setExternalPullApi(epullApi);
		this.ipv6ExternalPullOperationQueue = externalPullOperationQueue;
	 }
     
     /**
      * unregister from accepting any IPv6 external pull requests 
      */
	public void unregisterIPv6ExternalPull() {
		ipv6ExternalPullOperationQueue = null;
		ipv6EpullApi = null;
		// Passes null to expirationLogout, which also clears an API it got from an IPv4
		// registration.
		expirationLogout.setExternalPullApi(ipv6EpullApi);
	}
     
	public boolean isIPv6ExternalPullRegistered() {
		return (ipv6ExternalPullOperationQueue!=null && ipv6EpullApi!=null);
	}
     
	public ObjectFIFO getIPv6ExternalPull() {
		return isIPv6ExternalPullRegistered() ? ipv6ExternalPullOperationQueue : null;
	}	
}
