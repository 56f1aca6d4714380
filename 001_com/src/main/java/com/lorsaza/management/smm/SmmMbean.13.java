package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * MBean for the subscriber manager. It takes its settings from the configuration in
 * applyConfiguration, then rebuilds the per-domain state in postAllApply, and writes its current
 * values back through getConfigurationKeys.
 */
public class SmmMbean extends ExtendedMBean
		implements FlushToDefaultsSupport , ConfigurationParticipant , OperationalStateParticipant , DomainManagerEventListener, SupportInformationAppendixFilesProvider  , SubscriberManagementInterface{

	  protected DataRepository subscriberDb;
	  protected DatabaseOperationalStateAgent dbOperationalStateAgent = new DatabaseOperationalStateAgent();
	  private HashMap domainManagers;
	  private ExtendedProperties defaultPolicy = null;
	  /**
	   * Volatile so that changes made during configuration are seen by threads sending
	   * notifications without locking.
	   */
	  private volatile boolean broadcastErrorNotifications = true;
	  private volatile boolean broadcastUpdateNotifications = true;
	  private ExpirationLogout expirationLogout;
	  private InactiveSubsRemoval inactiveSubsRemoval;
	  private MaxSubscriberCheckTask maxSubscriberCheckTask;
	  private boolean performSeResyncOnReconnect = true;
	  private boolean performSeResyncOnAppAssign = true;
	  private boolean legSmLinkFailClearAllMappings = false;
	  /**
	   * Value used before configuration is applied. applyConfiguration uses the same 60 as its
	   * default.
	   */
	  private int legSmLinkFailTimeout = 60;
	  private KeyValuesMapper legDomainMapper = new KeyValuesMapper();
	  private KeyValuesMapper domainAliases = new KeyValuesMapper();
	  private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper();
	  private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper();
	  private static Logger logcat = Logger.getLogger(SmmMbean.class);
	  boolean isValid = true;
	  private int outputQueueThresholdPercent = 90;
	  private boolean pullMode = false;
	  /**
	   * Holds -1 until configuration supplies a rate.
	   */
	  private int pullSyncTaskRate = -1;
	  private boolean isLoggingEnabled = false; //Logon Logging is disabled by default
	  private static int ignoreLogoutNotification = 0;
	  private static boolean additiveMappingPullMode = true;
	  private boolean appSubscriberLock = true;//default is enabled

	  private boolean subscriberNameCaseSensitivity = true; 

	  private int loginBulkSizeForMpls = 100;

	  private long appSubscriberLockTimout = 30000L; /* Default for 30 secs */
	  
	  private boolean enableExtendedVSASupport = false;
	  private HashMap vsaConfigMap = new HashMap();
	  private boolean syncEnablerFlag = true;
	  private int allowedSyncFailuresPercentage=10;
	  public boolean externalPullAlways=true;
	  private boolean addonPackageEnabled = SmmConfig.isAddonPackageEnabled();   
	  @Override
	public void applyConfiguration(CompleteConfiguration cfg,boolean isBoot) {

			logcat.info("Applying configuration.");
			  outputQueueThresholdPercent = SmmConfig.getOutputQueueThresholdPercent(cfg);
		      boolean _pullMode = SmmConfig.isPullModeOn(cfg);
		      pullSyncTaskRate = SmmConfig.getPullSyncTaskRate(cfg);
		      appSubscriberLock = SmmConfig.getAppSubscriberLock(cfg);
		      appSubscriberLockTimout = SmmConfig.getAppSubscriberLockTimout(cfg);
		      isLoggingEnabled = SmmConfig.getLogonLoggingEnabled(cfg);
		      additiveMappingPullMode = SmmConfig.getAdditiveMappingPullMode(cfg);
		      ignoreLogoutNotification = SmmConfig.getIgnoreLogoutNotification(cfg);
		      loginBulkSizeForMpls =  SmmConfig.getLoginBulkSizeForMpls(cfg);
		      subscriberNameCaseSensitivity = SmmConfig.getSubscriberNameCaseSensitivity(cfg);
		      allowedSyncFailuresPercentage= SmmConfig.getAllowedSyncFailuresPercentage(cfg);
		      externalPullAlways=SmmConfig.getExternalPullAlways(cfg);
              SmmConfig.setIsMultiplePullResponseEnabled(cfg);
              SmmConfig.setIsOverrideMultiplePullForIPv4(cfg);
              SmmConfig.setSyncSubscribers(cfg);
		      SmmConfig.setOperationCount(cfg);
	          SmmConfig.setSleepPeriod(cfg);
	          SmmConfig.setAddonPackageEnabled(cfg);
		      // Not at boot, packages are cleared only when the feature goes from enabled to
		      // disabled. That relies on addonPackageEnabled still holding the old value here. At
		      // boot they are cleared whenever the feature is off.
		      if(!isBoot && isAddonPackageEnabled() && !SmmConfig.isAddonPackageEnabled())
		      {
		    	  logcat.info("Add On Package feature is disabled clearing Add On Packages for All Subscribers");
		    	  subscriberDb.clearAllAddOnPackages();;
		      }else if(isBoot && !SmmConfig.isAddonPackageEnabled())
		      {
		    	  logcat.info("Add On Package feature is disabled clearing Add On Packages for All Subscribers");
		    	  subscriberDb.clearAllAddOnPackages();;
		      }
		      subscriberDb.setAddOnPackageEnabled(SmmConfig.isAddonPackageEnabled());
		      // This must stay after the comparison above, or a disable would never be seen as a
		      // transition.
		      addonPackageEnabled=SmmConfig.isAddonPackageEnabled();
		      // setPullMode runs only on a real change of mode. Applying the same mode twice
		      // leaves it alone.
		      if( _pullMode != pullMode ) {
		        setPullMode(_pullMode);
		      }

		      // Configuration in case of SM-LEG link failure
		      legSmLinkFailClearAllMappings = SmmConfig.getLegSmLinkFailClearAllMappings(cfg, false);
		      legSmLinkFailTimeout = SmmConfig.getSmLinkFailTimeout(cfg, 60); // default timeout is 60
		      performSeResyncOnReconnect = SmmConfig.getPerformSeResyncOnReconnect(cfg, true /* by default do full re-sync */);

		      // Locked so that readers holding the same monitor never see the mappings half
		      // loaded.
		      synchronized( legDomainMapper ) {
		        // load LEG filter-domain mappings
		        legDomainMapper.loadFromProperties( SmmConfig.getLEGDomainsMappings(cfg) );
		      }

		      // The task is stopped before its parameters change. It is restarted only for a
		      // positive interval, so an interval of zero or less leaves auto logout off.
		      stopExpirationLogoutTask();
		      // Each getter falls back to the task's current value, so a missing key keeps the
		      // previous setting instead of resetting it.
		      expirationLogout.setTimeInterval( SmmConfig.getExpirationInterval( cfg, expirationLogout.getTimeInterval() ) );
		      logcat.debug( "expirationLogout.timeInterval=" + expirationLogout.getTimeInterval() );
		      expirationLogout.setGracePeriod( SmmConfig.getGracePeriod( cfg, expirationLogout.getGracePeriod() ) );
		      logcat.debug( "expirationLogout.gracePeriod=" + expirationLogout.getGracePeriod() );
		      expirationLogout.setAutoLogoutMaxRate( SmmConfig.getExpirationMaxRate( cfg, expirationLogout.getAutoLogoutMaxRate() ) );
		      logcat.debug( "expirationLogout.rate=" + expirationLogout.getAutoLogoutMaxRate() );
		      expirationLogout.setLogAutoLogouts( SmmConfig.getLogAutoLogouts( cfg, expirationLogout.isLogAutoLogouts() ) );
		      logcat.debug( "expirationLogout.logAutoLogouts=" + expirationLogout.isLogAutoLogouts() );
		      if( expirationLogout.getTimeInterval() > 0 ) {
		        startExpirationLogoutTask();
		      }


		      //Inactive Subscribers Removal task
		      String timeoutStr = cfg.getProperty(
		      		"Inactive Subscriber Removal",
		               "inactivity_timeout",
		               InactiveSubsRemoval.convertSecsToCfg(
		                       3600L));
		      // The default is 3600 seconds, converted to the configuration's format and back. An
		      // absent key therefore means one hour.
		      inactiveSubsRemoval.setInactivityTimeout(InactiveSubsRemoval.convertCfgToSecs(timeoutStr));

		      inactiveSubsRemoval.setMaxRate( cfg.getIntParam(
		      		"Inactive Subscriber Removal",
		      		"max_removal_rate",
		      		10));

		      inactiveSubsRemoval.setLogRemovals( cfg.getBooleanParam(
		      		"Inactive Subscriber Removal",
		      		"log_removals",
		      		true));

		      boolean enabled = cfg.getBooleanParam(
		      		"Inactive Subscriber Removal",
		      		"start",
		      		false);
		      if( enabled ) {
		        inactiveSubsRemoval.enable();
		      }
		      else {
		        inactiveSubsRemoval.disable();
		      }

		      //Max Subscriber Check Task

		      boolean maxSubsCheckTaskEnabled = cfg.getBooleanParam(
			      "Data Repository",
			      "max_subscribers_check_task",
			      true);
		      if( maxSubsCheckTaskEnabled ) {
		    	  long maxSubsChecktaskInterval = cfg.getLongParam(
			          "Data Repository",
			          "max_subscribers_check_task_interval",
			          600L);
		    	  maxSubscriberCheckTask.setTaskInterval(maxSubsChecktaskInterval);
		        maxSubscriberCheckTask.enable();
		      }else {
		    	  maxSubscriberCheckTask.disable();
		      }

		      performSeResyncOnAppAssign = SmmConfig.getPerformSeResyncOnAppAssign(cfg, true /* by default do full re-sync */);
		      broadcastUpdateNotifications = SmmConfig.getBroadcastUpdateNotifications(cfg, true);
		      broadcastErrorNotifications = SmmConfig.getBroadcastErrorNotifications(cfg, true);

		      // The repository applies its own settings before its case flag is read below.
		      subscriberDb.applyConfiguration();
		      boolean dbFlag = subscriberDb.getCaseSensitivityFlag();
		      // Going from case sensitive to insensitive is refused while the database holds any
		      // subscriber. The setting is forced back to true and a critical error is raised. On
		      // an empty database the switch goes through.
		      if (dbFlag && !subscriberNameCaseSensitivity){
		      	if(subscriberDb.getNumOfSubscribers() > 0) {
		      		// can not change from case sensitive to insensitive if data base is not empty.
		      		subscriberNameCaseSensitivity =true;
		      		String error = UserLogMessages.get("SmmMbean.caseInsensitiveErrorOnStartup");
					UserLog.error("SM", error);
		      		SmmMbean.addCriticalError(error,null,true);
		      	}else {
		      		subscriberDb.setCaseSensitivityFlag(false);
		      		UserLog.info("SM", UserLogMessages.get("SmmMbean.transitionToLowerCaseApply",new String[]{"case sensitive", "case insensitive"}));
		      	}
		      } else if (!dbFlag && subscriberNameCaseSensitivity){
		      	subscriberDb.setCaseSensitivityFlag(true);
					UserLog.info("SM", UserLogMessages.get("SmmMbean.transitionToLowerCaseApply",new String[]{"case insensitive", "case sensitive"}));
		      }

		  }

	  /**
	   * Aliases and default policy maps are emptied and rebuilt from scratch on each call. Keys
	   * gone from the configuration therefore do not survive.
	   */
	  private synchronized void applyDomainsConfiguration( CompleteConfiguration cfg ) {

		      domainAliases.clear();
		      defaultSubscriberPolicies.clear();
		      defaultPolicyKeys.clear();

		  	  CompleteConfFile.Property[] defProp = SmmConfig.getDefaultProperties(cfg);
		  	  // Without default properties, the previous defaultPolicy stays in place, or stays
		  	  // null before the first one is found.
		  	  if( defProp != null){
			    defaultPolicy = new ExtendedProperties(defProp, "property.");
			  }

			  Iterator domainsIter = domainManagers.keySet().iterator();
			  Vector toRemove = new Vector();
			  while ( domainsIter.hasNext() ) {
			      String d = (String)domainsIter.next();

			      // A domain without a "Domain.<name>" section is removed. The exception is
			      // "subscribers", which is kept even without a section.
			      if ( cfg.getSection("Domain." + d) == null
			      && !d.equals("subscribers") ) {
			        toRemove.addElement(d);
			      }
			      else {
			        applyDomainConfiguration(d, cfg);
			      }
			  }

			  // Removals wait until iteration over domainManagers is done, so its key set does not
			  // change while iterated. A domain already gone is only logged.
			  for( int i = 0; i < toRemove.size(); ++i ) {
			    String d = (String)toRemove.elementAt(i);
			    try {
			      removeDomain(d);
			    } catch (DomainNotFoundException dnf) {
			      logcat.error("Trying to delete non-existing domain: " + d);
			    }
			  }
			  // The database lists of SEs and domains are synchronized only while the database
			  // agent is active.
			  if( dbOperationalStateAgent.isActive() ) {
			    //update lists in the DB with list of configured SEs/domains
			    subscriberDb.synchronizeToSeList(getSceList());
			     subscriberDb.synchronizeToDomainList(getSubscriberDomainNames());
			  }
		   }

	   private void applyDomainConfiguration(String domainName, CompleteConfiguration cfg) {

		     String fullName = "Domain." + domainName;

			 CompleteConfFile.Section section = cfg.getSection1(fullName);
			 CompleteConfFile.Property[] props = null;
			 
			 // With no section, props stays null and the policy is built from defaults only.
			 if(section != null) {
				 props = cfg.getProperties(section,SMCompleteConf.getPropertiesFilter());
			 }
			 ExtendedProperties policy =new ExtendedProperties(props, "property.");
			 translateDefaultPoliciesForSingleDomain(domainName, policy, defaultPolicy);

		     // Aliases are read only when the domain's own section exists. An empty or missing
		     // list adds nothing.
		     if( cfg.getSection(fullName) != null ) {
		    	 
		       Vector aliases = cfg.getPropertyList(fullName, "aliases" );
		       if (aliases != null && aliases.size() > 0 )
		         domainAliases.addValuesStringArray(domainName, VectorUtilities.vectorToArray(aliases) );
		     }

	 }

	   /**
	     * runs Pull DB benchmark
	     * @param numOfSubs number of subscriber requests
	     * @param firstIp first subscriber IP
	     * @return total number of milliseconds it took to complete the test
	     */

	   public long benchmarkDbPulls(int numOfSubs, String firstIp) throws NumberFormatException {

	     // A malformed address throws NumberFormatException before any timing starts.
	     long ip = IpAddress.parseIp(firstIp);

	     logcat.info("Running Pull DB benchmark on " + numOfSubs +" subscribers, starting with IP " + firstIp);


	     long start = System.currentTimeMillis();

	     long successCnt = 0;
	     long failCnt = 0;

	     // Each request uses the next numeric IP value after the previous one, so numOfSubs
	     // consecutive addresses are queried.
	     for(int i = 0; i < numOfSubs; ++i, ++ip) {
	       try {
	         DataRepository.SubscriberData sub = subscriberDb.getSubscriberAndUpdateSEList(ip, "DummySE",  "subscribers");
	         if( sub == null ) {
	           logcat.debug( "could not find subscriber for IP " + IPUtilities.ipLongToString(ip) );
	           ++failCnt;
	         } else {
	           ++successCnt;
	         }
	       }
	       catch( Throwable t) {
	         ++failCnt;
	         logcat.debug( t, t );
	       }
	     }
	     long delta = System.currentTimeMillis() - start;

	     // Rate is requests per second. For example, 5000 requests in 2500 ms give 2000.0.
	     logcat.info("Pull DB benchmark results:\n" +
	       "\tsuccess=" + successCnt + "\n" +
	       "\tfail=" + failCnt + "\n" +
	       "\trate=" +  (double)( numOfSubs * 1000 ) / delta);


	       return delta;

	   }

	   @Override
	   public void postAllApply(CompleteConfiguration cfg) {

	   	 // Domains are reconfigured only while isValid holds. The VSA settings below are applied
	   	 // either way.
	   	 if (isValid) {
	   	   applyDomainsConfiguration(cfg);
	   	 }

		 /* Fetch the VSA configuration. */
		 enableExtendedVSASupport = SmmConfig.getExtendedVSASupport();
		 // With extended VSA support off, the map is replaced by an empty one. Any earlier entries
		 // are dropped and the field is never left null.
		 if(enableExtendedVSASupport){
			 vsaConfigMap = SmmConfig.getVSAConfig();
			 if(logcat.isDebugEnabled()){
                logcat.debug("Radius VSA Configuration is:"+vsaConfigMap.size());
                Iterator it = vsaConfigMap.keySet().iterator();
                while(it.hasNext()){
                    String name = "" + it.next();
                    ArrayList al = (ArrayList)vsaConfigMap.get(name);
                    logcat.debug("Received VSA Configuration for the attribute:"+name+" is "+al);
                }
             }

		 }else{
			 vsaConfigMap = new HashMap();
		 }
	   }

	   public final boolean isLoggingEnabled(){
		   return isLoggingEnabled;
	   }

	   /**
	    * These static values are shared by every instance and are overwritten on each
	    * applyConfiguration.
	    */
	   public static int getIgnoreLogoutNotification() {
		    return ignoreLogoutNotification;
	   }

	   public static void setIgnoreLogoutNotification(int ignoreLogoutNotification) {
			SmmMbean.ignoreLogoutNotification = ignoreLogoutNotification;
	   }
	   
	   public static boolean isAdditiveMappingPullMode() {
		   return additiveMappingPullMode;
	   }
	   
	 public static boolean getAdditiveMappingPullMode() {
	    return additiveMappingPullMode;
	   }
	   
	   public static void setAdditiveMappingPullMode(boolean additiveMappingPullMode) {
		   SmmMbean.additiveMappingPullMode = additiveMappingPullMode;
	   }
	   
	   public final int getLoginBulkSizeForMpls(){
		   return loginBulkSizeForMpls;
	   }
	   
	   public final void setLoggingEnabled(boolean value){
		   isLoggingEnabled = value;
	   }
	   
	   public final void setLoginBulkSizeForMpls(int value){
		   loginBulkSizeForMpls = value;
	   }

	   public final boolean isSyncEnabled(){
		   return syncEnablerFlag;
	   }

	   public final boolean isAddonPackageEnabled() {
		 return addonPackageEnabled;
	  }
	   
	        /**
 * {@inheritDoc}
 */
	   @Override
	   public void getConfigurationKeys(CompleteConfiguration cfg) {
		      getGeneralConfiguration(cfg);
		      getDatabaseConfiguration(cfg);

              cfg.addSection("Domain.");
              cfg.setProperty("Domain.","aliases","");

              cfg.addSection("LEG-Domains Association");
              cfg.setProperty("LEG-Domains Association", "ALL", "");

              cfg.addSection("Default Domains Configuration"); 
              cfg.setProperty("Default Domains Configuration", "property.", "");

	   }

	   private void getGeneralConfiguration(CompleteConfiguration  cfg) {

		      cfg.addSection("SM General");

		      String mode;
		      // The mode is written back as "pull" or "push" from the current pullMode.
		      if( pullMode ) {
		    	  mode = "pull";
		      }
		      else {
		    	  mode ="push";
		      }
		      cfg.setProperty("SM General", "introduction_mode", mode);
		      cfg.setProperty("SM General", "externalPullAlways", false);

		      cfg.setProperty("SM General", "output_queue_threshold", outputQueueThresholdPercent );

		      cfg.setProperty("SM General", "application_subscriber_lock", appSubscriberLock );
		      cfg.setProperty("SM General", "application_subscriber_lock_timeout", appSubscriberLockTimout);
		      // The database lock timeout is written as a fixed 10000 ms, not taken from any
		      // field.
		      cfg.setProperty("SM General", "application_subscriber_db_lock_timeout", 10 * 1000l);

		      cfg.setProperty("SM General", "logon_logging_enabled", isLoggingEnabled );
		      //Set the additive mapping to the configuration
		      cfg.setProperty("SM General", "additive_mapping_pull_mode", additiveMappingPullMode );
		      //Set the ignore logout notification to the configuration
		      cfg.setProperty("SM General", "ignore_logout_notification", ignoreLogoutNotification);
		      cfg.setProperty("SM General", "mpls_login_bulk_size", loginBulkSizeForMpls );

		      cfg.setProperty("SM General", "pull_sync_task_rate", pullSyncTaskRate );

		      cfg.setProperty("SM General", "subscriber_id_case_sensitivity", subscriberNameCaseSensitivity );
		      cfg.setProperty("SM General", "allowed_sync_task_failures_percentage", allowedSyncFailuresPercentage );

              //store the IPv6 prefix list
		      cfg.setProperty("SM General", "subscriber_ipv6_prefixes", SmmConfig.getIPv6PrefixList().toString() );
		      cfg.setProperty("SM General", "enable_ipv6_pd_multiple_pull_response", SmmConfig.isMultiplePullResponseEnabled() );
		      cfg.setProperty("SM General", "override_multiple_pull_for_IPv4", SmmConfig.isOverrideMultiplePullForIPv4Enabled() );
		      cfg.setProperty("SM General", "sync_subscriber_mappings", SmmConfig.getSyncSubscribers() );
		      //store the "Add On Package" status in configuration
		      cfg.setProperty("SM General", "enable_add_on_package", SmmConfig.isAddonPackageEnabled() );

		      cfg.addSection("Notifications");
		      cfg.setProperty("Notifications", "broadcast_errors", broadcastErrorNotifications);
		      cfg.setProperty("Notifications", "broadcast_updates", broadcastUpdateNotifications);

		      cfg.addSection("Re-Sync");
		      cfg.setProperty("Re-Sync", "perform_resync_on_app_assign", performSeResyncOnAppAssign);

		      cfg.addSection("SM-LEG Failure Handling");
		      cfg.setProperty("SM-LEG Failure Handling", "clear_all_mappings", legSmLinkFailClearAllMappings);
		      cfg.setProperty("SM-LEG Failure Handling", "timeout", legSmLinkFailTimeout);

		      cfg.addSection("SM-SCE Failure Handling");
		      cfg.setProperty("SM-SCE Failure Handling", "push_mode_auto_resync", performSeResyncOnReconnect);
		      cfg.setProperty("SM-SCE Failure Handling", "op_count", SmmConfig.getOperationCount());
		      cfg.setProperty("SM-SCE Failure Handling", "sleep_period", SmmConfig.getSleepPeriod());

		      cfg.addSection("Auto Logout");
		      //Auto Logout settings
		      cfg.setProperty("Auto Logout", "auto_logout_interval", expirationLogout.getTimeInterval());
		      cfg.setProperty("Auto Logout", "grace_period", expirationLogout.getGracePeriod());
		      cfg.setProperty("Auto Logout", "max_rate", expirationLogout.getAutoLogoutMaxRate());
		      cfg.setProperty("Auto Logout", "log_auto_logouts", expirationLogout.isLogAutoLogouts());

		      cfg.addSection("Inactive Subscriber Removal");
		      cfg.setProperty("Inactive Subscriber Removal", "start", inactiveSubsRemoval.isEnabled());
		      cfg.setProperty("Inactive Subscriber Removal", "log_removals", inactiveSubsRemoval.isLoggingRemovals());
		      cfg.setProperty("Inactive Subscriber Removal", "inactivity_timeout",
		      		InactiveSubsRemoval.convertSecsToCfg(inactiveSubsRemoval.getInactivityTimeout()));
		      cfg.setProperty("Inactive Subscriber Removal", "max_removal_rate", inactiveSubsRemoval.getMaxRate());
	   }
	   
	   /**
	    * Writes back the current value, or the default when the key is absent, so the key always
	    * exists afterwards. The int and boolean versions below work the same way.
	    */
	   private void setProperty(CompleteConfiguration cfg, String section, String property, String defaultValue) {
		      String currentValue = cfg.getStringParam(section, property, defaultValue);
		      cfg.setProperty(section, property, currentValue);
		   }

		   private void setProperty(CompleteConfiguration cfg, String section, String property, int defaultValue) {
		      int currentValue = cfg.getIntParam(section, property, defaultValue);
		      cfg.setProperty(section, property, currentValue);
		   }

		   private void setProperty(CompleteConfiguration cfg, String section, String property, boolean defaultValue) {
		      boolean currentValue = cfg.getBooleanParam(section, property, defaultValue);
		      cfg.setProperty(section, property, currentValue);
		   }

}
