/*
 * Management bean, served under the name Engage, that gathers the Engage-side operations of the
 * agent. It takes part in the CLI by listing command descriptors and by dumping or resetting
 * configuration through helper CLI classes. It also runs batch files of invocation descriptors,
 * keeps the applied policy file with three rotating backups, and forwards URL filtering,
 * time-based and virtual link calls to listener, configurer and manager objects. postAllRegister
 * builds the state the other methods share (the URL filtering listener, the VirtualLinksManager
 * and the TimeBasedConfigMgr), so the CPA, virtual link and stop methods depend on it having run
 * first. Virtual links and channels are added, updated and deleted one entry at a time, with most
 * per-entry failures caught, logged and returned as message arrays rather than thrown.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.cisco.scasbb.agents.mbean.sce.blacklist.BlackListCli;
import com.cisco.scasbb.agents.mbean.sce.urlfilter.URLFilteringAdapterException;
import com.cisco.scasbb.agents.mbean.sce.urlfilter.UrlFilteringCli;
import com.cisco.scasbb.agents.mbean.sce.urlfilter.UrlFilteringRdrListener;
import com.cisco.scasbb.agents.mbean.sce.virtuallinks.VirtualLinkInfo;
import com.cisco.scasbb.agents.mbean.sce.virtuallinks.VirtualLinkInfoArray;
import com.cisco.scasbb.agents.mbean.sce.virtuallinks.VirtualLinksCli;
import com.cisco.scasbb.agents.mbean.sce.virtuallinks.VirtualLinksManager;
import com.lorsaza.apps.engage.SeHandlersApi;
import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.InvocationDescriptor;
import com.lorsaza.apps.framework.batch.filebatch.FileBatchDecoder;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.notifications.PolicyChangeNotification;
import com.lorsaza.management.common.notifications.PropertyChangeNotification;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.LINE_SEPARATOR;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.copyOf;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.createIntArray;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.generateAGCNamesForDeprecatedInterface;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.generateVirtualChannelNameForDeprecatedInterface;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.generateVirtualChannelNamesForDeprecatedInterface;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.generateVirtualLinkNamesForDeprecatedInterface;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.intArrayToString;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.integerArrayToString;
import static com.cisco.scasbb.agents.mbean.sce.virtuallinks.VLUtilities.stringArrayToString;
import static com.lorsaza.management.common.ArrayUtilities.mergeArrays;

/**
 * SCAS BB Agent Extension:
 * the place for loading SCAS BB Engage specific actions.
 */
public class SEEngageMBean extends ExtendedMBean implements CliParticipant, SupportInformationAppendixFilesProvider{

  /**
   * Shared log4j category for every method here, including the anonymous listener and task
   * classes; isDebugEnabled checks guard the costlier message building throughout.
   */
  static Category logcat = Logger.getLogger(SEEngageMBean.class);

  /**
   * Tuneable read by didDisableLinecardBeforeBatch; its first value is parsed as an integer, and 0
   * there together with an enabled line card triggers the temporary shutdown around a batch.
   */
  private static final String SYSTEM_OPERATIONAL_MODE = "GT_GLB_system_mode";

  /**
   * Attribute read from the file manager MBean by fetchRootUserDir; its string form must contain
   * P3_HIDDEN_UM_PATH or the home directory cannot be cut out.
   */
  private static final String ROOT_ATTRIBUTE_NAME = "root";

  /**
   * Marker searched in the file manager root: everything before its first occurrence is taken as
   * the home directory. For a root of /data/system/p3hidden/um/x the home is /data/.
   */
  private static final String P3_HIDDEN_UM_PATH = "system/p3hidden/um/";

  /**
   * Resource name resolved relative to this class's package by getEngageVersionAsString.
   */
  public static final String VER_RESOURCE = "version.properties";

  /**
   * lately applied engage policy packages names
   */
  protected static final String PACKAGES_ATTRIBUTE = "packagesNames";
  /** type of the PolicyAppliedNotification sent once the applied packages are set */
  public static final String POLICY_APPLIED_NOTIFICATION_TYPE = "com.lorsaza.apps.engage.policy.applied";

  /**
   * used to split package names set
   */
  private static final char PACKAGES_DELIMITER = ';';

  /**
  * relative to file manager root where lorsaza policy code file is stored
  */
  private static final String POLICY_PQB_PATH_IN_SE="/engage/myengage.pqb";

  /**
  * relative to file manager root where backup number 1 of lorsaza policy code file is stored
  */
  private static final String POLICY1_PQB_PATH_IN_SE="/engage/myengag1.pqb";

  /**
  * relative to file manager root where backup number 2 of lorsaza policy code file is stored
  */
  private static final String POLICY2_PQB_PATH_IN_SE="/engage/myengag2.pqb";

  /**
  * relative to file manager root where backup number 3 lorsaza policy code file is stored
  */
  private static final String POLICY3_PQB_PATH_IN_SE="/engage/myengag3.pqb";

  /**
   * The message fragments below are either prefixed by a count or followed by bracketed
   * [index,direction] pairs in the add and delete summaries and error entries; they only shape log
   * and error text.
   */
  private static final String FAILED_TO_ADD_VL_IDXES__EXCEPTION_COUNTER = " VLinks Indexes were not added, check excpetion messages!";

  private static final String FAILED_TO_ADD_VL_IDXES__ALREADY_EXIST_COUNTER = " VLinks Indexes were already exist!";

  private static final String FAILED_TO_ADD_VL_IDXES__ALREADY_EXIST = "Failed to add (already exist) VLinks [idx,dir]: ";

  private static final String FAILED_TO_ADD_VL_IDX__ALREADY_EXIST = "Failed to add (already exist) VLink [idx,dir]: ";

  private static final String FAILED_TO_ADD_VL_IDX = "Failed to add VLink [idx,name,dir]: ";

  /**
   * The timing fragments are appended after a duration computed as the difference of two
   * System.currentTimeMillis readings taken around the operation.
   */
  private static final String MICROSECOND_TO_ADD_VL_IDXES_AND_CHANNELS_AT_ONCE_DEPRECATED = " microsecond, took to add VLinks Indexes and channels at once (deprecated) [num of vlinks,num of channels]: ";

  private static final String MICROSECOND_TO_ADD_VL_IDXES_AND_CHANNELS_AT_ONCE = " microsecond, took to add (or set) VLinks Indexes and channels at once [num of vlinks,num of channels]: ";

  private static final String MICROSECOND_TO_DELETE_VL_IDXES_AND_CHANNELS_DEPRECATED = " microsecond, took to delete VLinks Indexes and channels (deprecated) [num of vlinks]: ";

  private static final String MICROSECOND_TO_DELETE_VL_IDXES_AND_CHANNELS = " microsecond, took to delete VLinks Indexes and channels [num of vlinks]: ";

  private static final String FAILED_TO_DELETE_VL_IDXES__EXCEPTION_COUNTER = " VLinks Indexes were not deleted, check exception messages!";

  private static final String FAILED_TO_DELETE_VL_IDXES__NOT_FOUND_COUNTER = " VLinks Indexes were not found!";

  private static final String FAILED_TO_DELETE_VL_IDXES_AND_CHANNELS__NOT_FOUND = "Failed to delete (not found) VLink and associate channels [idx,dir]: ";

  private static final String FAILED_TO_DELETE_VL_IDX_AND_CHANNELS__NOT_FOUND = "Failed to delete (not found) VLink and associate channels [idx,dir]: " ;

  private static final String FAILED_TO_DELETE_VL_IDX_AND_CHANNELS = "Failed to delete VLink and associate channels [idx,dir]: ";

  private static final String FAILED_TO_DELETE_VL_IDXES__NOT_FOUND = "Failed to delete (not found) VLink and associate channels [idx,dir]: ";

  private static final String FAILED_TO_DELETE_VL_IDX__NOT_FOUND = "Failed to delete (not found) VLink [idx,dir]: ";

  private static final String FAILED_TO_DELETE_VL_IDX = "Failed to delete VLink [idx,dir]: ";

  private static final String FAILED_TO_DELETE_VL_CHANNEL_IDXES__EXCEPTION_COUNTER = " VChannels Indexes were not deleted, check exception messages!";

  private static final String FAILED_TO_DELETE_VL_CHANNEL_IDXES__NOT_FOUND_COUNTER = " VChannels Indexes were not found!";

  private static final String FAILED_TO_DELETE_VL_CHANNEL_IDXES__NOT_FOUND = "Failed to delete (not found) VChannes [channel,dir]: ";

  private static final String FAILED_TO_DELETE_VL_CHANNEL_IDX__NOT_FOUND = "Failed to delete (not found) VChannel [channel,dir]:";

  private static final String FAILED_TO_DELETE_VL_CHANNEL_IDX = "Failed to delete VChannels [channel,dir]: ";

  private static final int[] EMPTY_INT_ARRAY = new int[0];

  /**
   * Paths relative to the home directory that getSupportInformationAppendixFiles offers for
   * support bundles: the current policy file, its three backups and three further files. Entries
   * that do not exist when the list is built are left out.
   */
  private static final String[] SUPPORT_FILES = {
  POLICY_PQB_PATH_IN_SE,
  POLICY1_PQB_PATH_IN_SE,
  POLICY2_PQB_PATH_IN_SE,
  POLICY3_PQB_PATH_IN_SE,
      "/engage/temp.dss",
      "/engage/batch.ser",
      "/system/p3hidden/um/config/appstats.csv"
    };

  /**
   * Held only in memory, read, reset and set through the pp version accessors at the end of the
   * class; starts as the empty string.
   */
  private String ppVersion = "";

  /**
   * Semicolon-joined package names; null until set through setAttribute, which
   * setAppliedPackagesNames also goes through. Read by getAttribute and getAppliedPackagesNames.
   */
  private String packagesNames;

  /** TimeBasedConfigMgr Object
   */
  private TimeBasedConfigMgr timeBasedConfigMgr;

  /**
   * used for register and de-register URL Filtering RDR Listener
   */
  private UrlFilteringRdrListener urlFilteringRDRListener;

  /**
   * VL Manager Object
   */
  private VirtualLinksManager virtualLinksManager;


  /**
   * Overrides ExtendedMBean::toString()
   */
  public String toString() {
    return super.toString();
  }


  /**
   * Returns the MBean name.
   */
  public static String getName() {
    return "Engage";
  }


  /**
   * @see CliParticipant#dumpConfiguration
   */
  public void dumpConfiguration(CliFeedbackWriter writer,
                                boolean nonDefaultOnly,
                                int transactionCookie,
                                String[] domains,
                                String filter
                               ){

    // The black list is dumped only when it is asked for by its domain filter. Every other filter,
    // including null, dumps the Engage, time-based, URL filtering, virtual link and DoS
    // notification settings instead.
    if ( ( filter != null ) && ( filter.equals( "BLACK_LIST_DOMAIN" ) ) ) {
      // dump black list entries
      BlackListCli.dumpConfiguration( getMBeanServer() , new PrintWriter( writer ) ,
                                      nonDefaultOnly , transactionCookie );
    } else {
      // dump BB Engage MBean configuration
      EngagePPVersionCli.getInstance().dumpConfiguration(getMBeanServer(), new PrintWriter(writer), transactionCookie);

      // Each section gets its own PrintWriter wrapped around the same feedback writer, so the
      // output appears in call order: Engage version, time-based, URL filtering, virtual links,
      // then DoS notification.
      TimeBasedGcConfigurer.getInstance().dumpConfiguration(new PrintWriter(writer), nonDefaultOnly, transactionCookie);
      UrlFilteringCli.getInstance().dumpConfiguration(new PrintWriter(writer), nonDefaultOnly, transactionCookie);
      VirtualLinksCli.getInstance().dumpConfiguration(new PrintWriter(writer), nonDefaultOnly, transactionCookie);
      // A WrapperException from the DoS notification dump is logged and dropped, so the sections
      // already written stay in the output and the caller sees no error.
      try {
        DosNotificationCli.dumpConfiguration(getMBeanServer(), writer, transactionCookie);
      } catch (WrapperException e) {
        logcat.error(e.getMessage(), e);
      }
    }

  }


  /**
   * @see CliParticipant#executeBatch
   */
  public void executeBatch(String fileName)
    throws InvocationException, WrapperException, IOException, ClassNotFoundException {

	// Runs every descriptor of a file batch in order against the MBean server. The line card may
	// be shut down first (see didDisableLinecardBeforeBatch); the flag returned is the only record
	// of that, and the finally block uses it to re-enable the card however the loop ends.
	boolean enableLinecardAfterbatch = false;
	SEApi seapi = SEApiFactory.createSEApi(getMBeanServer());

	enableLinecardAfterbatch = didDisableLinecardBeforeBatch(seapi);


    long startTime = System.currentTimeMillis();
    int descriptorCounter=0;
    logcat.info("executeBatch started");
    try {
      final boolean isDebugEnabled = logcat.isDebugEnabled();
      // Each decoded element is cast to InvocationDescriptor and executed with a fresh dispatcher;
      // the first failing descriptor stops the loop, so later descriptors in the file are not run.
      FileBatchDecoder fileBatchDecoder = new FileBatchDecoder(new File(fileName));
      while (fileBatchDecoder.hasMoreElements()) {
        InvocationDescriptor invocationDescriptor = (InvocationDescriptor) fileBatchDecoder.nextElement();
        if (isDebugEnabled) logcat.debug("descriptor=" + invocationDescriptor);
        Batch.executeDescriptor(invocationDescriptor, new ProxyHandlerApiDispatcher(getMBeanServer()));
        // Counted only after a successful execution, so the final log line reports how many
        // descriptors ran before any failure.
        descriptorCounter++;
      }
    } catch (InvocationException invocationException ) {
      logcat.error("error in executeBatch",invocationException);
      throw invocationException;
    } catch(WrapperException wrapperException){
      logcat.error("error in executeBatch",wrapperException);
      throw wrapperException;
    }
    finally {
      // Wall time in milliseconds since the method started; e.g. 12 descriptors in 340 ms log as
      // invoked 12 descriptors; duration=340ms.
      long duration = System.currentTimeMillis()-startTime;
      logcat.info("executeBatch stopped: invoked "+descriptorCounter+" descriptors; duration="+duration+"ms");
	  // Re-enabling happens only when this call itself disabled the card, so a card that was
	  // already shut down before the batch stays shut down afterwards.
	  if (enableLinecardAfterbatch){
		  logcat.info("Enabling back the linecard (no shutdown)");
	  	  seapi.setEnabledCfg(true);
	  }
	}
  }

/**
 * Returns true only when this call sent the shutdown. That needs the enabled configuration to
 * report enable as true and the system mode tuneable's first value to parse to 0. A null from
 * either read leaves the default in place, so nothing is disabled.
 */
private boolean didDisableLinecardBeforeBatch(SEApi seapi){
	  boolean disabledLinecard = false;
	  try {
			boolean seEnabled = false;
		  	Object enabledCfg = seapi.getEnabledCfg();

		  	//returns null if fails to return the enabled configuration
		  	if(enabledCfg != null){
				// The enabled configuration is cast to Arguments and its enable flag read;
				// seEnabled stays false when the read returned null.
				Arguments enabledCfgArgs = (Arguments)enabledCfg;
				seEnabled = enabledCfgArgs.getAsBoolean("enable");
		  	}
			//Fetch system operational mode
			Object tuneables = seapi.getTuneables(new String[]{ SYSTEM_OPERATIONAL_MODE });

			//returns null if fails to return operational mode
			if (tuneables != null) {
				Arguments members = (Arguments) tuneables;
				String []vals = members.getAsStringArray("values");
				// Only the first value is used; a missing or non-numeric value throws, and the
				// catch below turns that into a logged error and a false result.
				int val = Integer.parseInt(vals[0]);
				//Disable the Linecard if operational mode is 0 and it was enabled at the beginning
				if ( seEnabled && (val == 0) ) {
				  // The flag is set before the shutdown call, so if setEnabledCfg(false) throws,
				  // the method still returns true and executeBatch will try to re-enable the card.
				  disabledLinecard = true;
				  logcat.info("Disabling linecard while setting tuneables (shutdown)");
					seapi.setEnabledCfg(false);
				}
			}
	  	}catch (Exception e){
	  		// A failure here does not stop the batch; the batch then runs without the shutdown
	  		// unless the shutdown call itself was already reached.
	  		logcat.error("Failed to get system mode", e);
	  	}
		return disabledLinecard;
  }


  /**
   * get all applied packages as one string.
   * package names are concatenated by special delimiter
   *
   * @return
   * <code>String</code> - concatenated packages names
   */
  public final String getAppliedPackagesNames() {
    // Returns the same field that getAttribute serves for packagesNames, e.g. a;;c after setting
    // {a, null, c}.
    return this.packagesNames;
  }

  public Object getAttribute(String attributeName)
    throws AttributeNotFoundException, MBeanException, ReflectionException {

    // packagesNames is served from the local field rather than the superclass, so it reflects the
    // last setAttribute call; every other name goes to ExtendedMBean.
    if ( attributeName.equals( PACKAGES_ATTRIBUTE )) {
      return packagesNames;
    }

    return super.getAttribute(attributeName);
  }


  /**
   * @see CliParticipant#getCliCommands
   */
  public CliCommandInfo[] getCliCommands(){
    // Builds a new array on each call from descriptor constants of the helper CLI classes; the
    // helpers that hold configuration are the same ones dumpConfiguration writes out.
    return new CliCommandInfo[] {
      SubscriberMonitorCli.CLI_INFO,
      SubscriberPackageIdCli.CLI_INFO,
      SubscriberVirtualLinkCli.CLI_INFO_UPSTREAM,
      SubscriberVirtualLinkCli.CLI_INFO_DOWNSTREAM,
      EngageDebugCli.CLI_INFO_DEBUG_RUN_HANDLER,
      DosNotificationCli.CLI_INFO_DEST_URL,
      DosNotificationCli.CLI_INFO_DISMISS_URL,
      DosNotificationCli.CLI_INFO_NO_DISMISS_URL,
      DosNotificationCli.CLI_INFO_TAIL,
      DosNotificationCli.CLI_INFO_NO_TAIL,
      DosNotificationCli.CLI_INFO_ALLOWED_HOST,
      DosNotificationCli.CLI_INFO_NO_ALLOWED_HOST,
      DosNotificationCli.CLI_INFO_SHOW_NOTIF,
      EngagePPVersionCli.CLI_INFO_SHOW_PP_VERSION,
      EngagePPVersionCli.CLI_INFO_RESET_PP_VERSION,
      EngagePPVersionCli.CLI_INFO_SET_PP_VERSION,
      TimeBasedGcConfigurer.CLI_INFO_TIME_BASED_GC,
      TimeBasedGcConfigurer.CLI_INFO_TIME_BASED_PORT,
      TimeBasedGcConfigurer.CLI_INFO_TIME_BASED_NETWORK_SIDE_AGC,
      TimeBasedGcConfigurer.CLI_INFO_TIME_BASED_SUBSCRIBER_SIDE_AGC,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_DISABLED,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_DEST_PORT,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_RETRIES,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_TIMEOUT,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_SHOW,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_GET_CATEGORY,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_SETUP,
      UrlFilteringCli.CLI_INFO_CPA_ADAPTER_RESET_COUNTERS,
      VirtualLinksCli.CLI_INFO_VL_SHOW_ALL,
      VirtualLinksCli.CLI_INFO_VL_SHOW_CHANGED,
      VirtualLinksCli.CLI_INFO_VL_SHOW_DIFFERENT_FROM_TEMPLATE,
      VirtualLinksCli.CLI_INFO_VL_SHOW_STATUS_DEBUG,
      VirtualLinksCli.CLI_INFO_VL_SHOW_MAPPING_DEBUG,
      VirtualLinksCli.CLI_INFO_VL_SHOW_TEMPLATE,
      VirtualLinksCli.CLI_INFO_VL_SHOW_UPSTREAM_TEMPLATE,
      VirtualLinksCli.CLI_INFO_VL_SHOW_DOWNSTREAM_TEMPLATE,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_DEFAULT_UPSTREAM_COUNTER,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_DEFAULT_DOWNSTREAM_COUNTER,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_DEFAULT_UPSTREAM_AGC_MAPPING,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_DEFAULT_DOWNSTREAM_AGC_MAPPING,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_NAME_UPSTREAM_COUNTER,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_NAME_DOWNSTREAM_COUNTER,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_NAME_UPSTREAM_AGC_MAPPING,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_NAME_DOWNSTREAM_AGC_MAPPING,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_IDX_UPSTREAM_COUNTER,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_IDX_DOWNSTREAM_COUNTER,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_IDX_UPSTREAM_AGC_MAPPING,
      VirtualLinksCli.CLI_INFO_VL_SHOW_VL_BY_IDX_DOWNSTREAM_AGC_MAPPING,
      VirtualLinksCli.CLI_INFO_VL_ENABLE,
      VirtualLinksCli.CLI_INFO_VL_DISABLE,
      VirtualLinksCli.CLI_INFO_VL_SET_UPSTREAM_TEMPLATE_GC_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWNSTREAM_TEMPLATE_GC_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL,
      VirtualLinksCli.CLI_INFO_VL_ADD_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_ADD_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_ADD_EX_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_ADD_EX_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_ADD_CHANNEL_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_ADD_CHANNEL_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_REMOVE_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_REMOVE_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_REMOVE_ALL_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_REMOVE_ALL_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_REMOVE_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_REMOVE_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_REMOVE_ALL_UPSTREAM,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_REMOVE_ALL_DOWNSTREAM,
      VirtualLinksCli.CLI_INFO_VL_SET_PIR_UPSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_SET_PIR_DOWNSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_SET_PIR_CIR_AL_UPSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_SET_PIR_CIR_AL_DOWNSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_SET_PIR_CIR_AL_UPSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_SET_PIR_CIR_AL_DOWNSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_SET_UPSTREAM_VL_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_SET_DOWNSTREAM_VL_ARRAY,
      VirtualLinksCli.CLI_INFO_VL_RESET_UPSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_RESET_DOWNSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_RESET_PIR_CIR_AL_UPSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_RESET_PIR_CIR_AL_DOWNSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_RESET_UPSTREAM_GC,
      VirtualLinksCli.CLI_INFO_VL_CHANNEL_RESET_DOWNSTREAM_GC,
      BlackListCli.ADD_ENTRY,
      BlackListCli.ALLOW_LOOKUP_NO_USER,
      BlackListCli.ALLOW_LOOKUP_OWNER_ONLY,
      BlackListCli.ALLOW_WRITE_OWNER_ONLY,
      BlackListCli.ALLOW_WRITE_ALL_USERS,
      BlackListCli.CLEAR_ALL,
      BlackListCli.ENCRYPTION_KEY,
      BlackListCli.IMPORT_CLEARTEXT_FILE,
      BlackListCli.IMPORT_ENCRYPTED_FILE,
      BlackListCli.LOOKUP_URL,
      BlackListCli.NO_PROTECTION,
      BlackListCli.OWNER_MYSELF,
      BlackListCli.OWNER_NAME,
      BlackListCli.SHOW_ALL_ENTRIES,
      BlackListCli.SHOW_NUM_ENTRIES
    };

  } // getCliCommands


  /**
  * Get CPA Client destination
   *
   * @return String representing the destination
   */
  public String getCpaClientDestination(){
    // The CPA accessors and getUrlCategory reach the adapter through urlFilteringRDRListener,
    // which postAllRegister assigns; before that, or when its registration step failed, the field
    // is null and these calls throw NullPointerException.
    return urlFilteringRDRListener.getCpaAdapter().getCpaServerAddress();
  }


  /**
  * Get CPA Client destination port
   *
   * @return int representing the destination port
   */
  public int getCpaClientPort(){
    return urlFilteringRDRListener.getCpaAdapter().getCpaServerPort();
  }


  /**
   * Returns engage version
   * @return String with the version number
   * @exception IOException error
   */
  public String getEngageVersionAsString() throws IOException {

    // The resource is looked up next to this class's package; a missing resource makes
    // getResourceAsStream return null, so the read below throws NullPointerException.
    InputStream verInputStream = ((Object)this).getClass().getResourceAsStream(VER_RESOURCE);

    int c;
    StringBuffer sb = new StringBuffer();

    // Reads byte by byte and widens each byte to a char, so single-byte content is returned as
    // stored, including any trailing newline.
    while ((c = verInputStream.read()) != -1) { // read version
      sb.append((char)c);
    }

    return sb.toString();
  }


  /**
   * implements getLastAppliedFile method for engage file manager
   *
   * @return last applied PQB policy file name
   * @exception Exception error
   */
  public String getLastAppliedFile() throws Exception{
    // Returns the absolute path of the current policy file, or null when it does not exist yet,
    // e.g. before the first apply.
    String pqbPath = fetchUserDir(POLICY_PQB_PATH_IN_SE);
    File pqbFile = new File(pqbPath);
    if (logcat.isDebugEnabled()){
      logcat.debug("getLastAppliedFile file name "+pqbPath);
    }

    if(!pqbFile.exists()) {
      return null;
    }
    else{
      return pqbPath;
    }

  }


  /**
   * implements getLastAppliedTime method for engage file manager
   *
   * @return last applied time as formated string
   * @exception Exception error
   */
  public String getLastAppliedTime() throws Exception{
    // Uses the policy file's last-modified time as the apply time, which setLastAppliedFile sets
    // by moving the new file into place; null when the file is absent.
    String pqbPath = fetchUserDir(POLICY_PQB_PATH_IN_SE);
    File pqbFile = new File(pqbPath);
    if (logcat.isDebugEnabled()){
      logcat.debug("getLastAppliedTime file name "+pqbPath);
    }

    if(!pqbFile.exists()) {
     return null;
    }

    Date applyDate = new Date(pqbFile.lastModified());
    if (logcat.isDebugEnabled()){
      logcat.debug("getLastAppliedTime time "+applyDate.toString());
    }

    // Formatted in the default locale with a medium date style and a long time style.
    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.LONG);
    return formatter.format(applyDate);
  }


  /**
   * fetch user directory on SE
   *
   * @param relativePath - path relative to the file manager root subdirectory
   * @exception Exception error
   */
  private String fetchUserDir(String relativePath) throws Exception{
    // Instance form of fetchUserDir using this bean's own MBean server.
    return fetchUserDir(getMBeanServer(), relativePath);
  }


  /**
   * fetch the user directory based on the root and relative path omitted
   *
   * @param mbs - MBean server instance
   * @param relativePath - path relative to the file manager root subdirectory
   * @exception Exception error
   */
  public static String fetchUserDir(MBeanServer mbs, String relativePath) throws Exception{
    // Joins the home directory and the relative path as they are, adding or removing no separator;
    // e.g. home /data/ and /engage/myengage.pqb give /data//engage/myengage.pqb.
    return fetchRootUserDir(mbs) + relativePath;
  }


  /**
   * get the root user directory on SE
   * @param mbs MBeanServer object
   * @return root user directory
   *
   * @exception Exception error
   */
  private static String fetchRootUserDir( MBeanServer mbs ) throws Exception {
    // A null attribute throws NullPointerException at toString, and a root without the marker
    // makes indexOf return -1 so substring throws StringIndexOutOfBoundsException; callers see
    // these as the declared Exception.
    Object obj = mbs.getAttribute(MBeanNames.FILE_MANAGER, ROOT_ATTRIBUTE_NAME);
    String rootDirectory = obj.toString();
    // Keeps the prefix before the first marker, e.g. /data/system/p3hidden/um/config gives /data/.
    String homeDirectory = rootDirectory.substring(0, rootDirectory.indexOf(P3_HIDDEN_UM_PATH));
    if (logcat.isDebugEnabled()) {
      logcat.debug("Root is " + rootDirectory);
      logcat.debug("home directory is " + homeDirectory);
    } // isDebugEnabled
    return homeDirectory;
  }


  /**
   * from SupportInformationAppendixFilesProvider interface
   * used to add current policy file to support information file
   *
   * @return Enumeration containing File object

   */
  public Enumeration getSupportInformationAppendixFiles(){
    // Builds the list from SUPPORT_FILES on every call. Any exception, such as a failed root
    // lookup, ends the scan early and returns the files found so far instead of failing the
    // support dump.
    boolean isDebugEnabled = logcat.isDebugEnabled();
    if(isDebugEnabled) {
      logcat.debug("GET SUPPORT INFO");
    }
    Vector vec = new Vector();
    try{
      //concatenate files to one list
      ArrayList filenames = new ArrayList();
      filenames.addAll(Arrays.asList(SUPPORT_FILES));

      Iterator iter = filenames.iterator();
      File tmpFile = null;
      String filename = null;
      while(iter.hasNext()) {
        filename = (String)iter.next();
        // Each relative entry becomes an absolute path under the home directory; the empty check
        // below only matters if that result is empty.
        filename = fetchUserDir(filename);
        if ( (filename != null) && (filename.length() > 0) ) {
          if(isDebugEnabled) {
            logcat.debug("Support file name is " + filename);
          }
          tmpFile = new File(filename);
          // Only files present right now are returned, so missing backups simply shrink the list.
          if(tmpFile.exists()) {
            if(isDebugEnabled) {
              logcat.debug("adding file " + tmpFile.getAbsolutePath());
            }
            vec.addElement(tmpFile);
          }

        } else {
          if(isDebugEnabled) {
            logcat.debug("file name is empty");
          }
        }
      }//while hasNext

    }catch(Exception e){
      logcat.error("Failed to build support file list.",e);
    }

    // Enumeration over a Vector of File objects; empty when nothing exists or the first lookup
    // failed.
    return vec.elements();
  }


  /**
   * @param host host
   * @param path path
   * @return URL Category
   * @throws URLFilteringAdapterException URL Filtering Adapter Exception
   */
  public int getUrlCategory(String host, String path) throws URLFilteringAdapterException{
    // Passes an empty string as the adapter's third argument and returns its category id; adapter
    // failures surface as URLFilteringAdapterException.
    return urlFilteringRDRListener.getCpaAdapter().getCategoryId(host, path, "");
  }


  /**
  * Get CPA Client is Enable
   *
   * @return boolean
   */
  public boolean isCpaClientEnabled(){
    return urlFilteringRDRListener.getCpaAdapter().isEnabled();
  }


  /**
   * Wires the bean once every MBean is registered. The first three steps share one try, so a
   * failure in the month tuneable or listener registration skips the URL filtering listener and
   * leaves it null.
   */
  public void postAllRegister() {
    super.postAllRegister();

    // register to application configuration notifier
    try {
      EngageScheduledTasks.setCurrentMonthTuneableInSE(getMBeanServer());
      // The listener registered here is what calls runAfterApplyHandler after an
      // ASYNC_appConfigAppliedAfterReload notification, so it must be in place before such a
      // reload happens.
      registerToAppConfigAppliedAfterReload();

      // register to the rdr library to perform url filtering
      urlFilteringRDRListener = UrlFilteringRdrListener.registerNewInstance(getMBeanServer());
    }
    catch (Exception e) {
       // The exception is logged, not rethrown, so the support files provider, virtual link and
       // time-based setup below still run.
       logcat.error(e.getMessage(),e);
    }

     // Register supplier of filesets
     AgentDelegate.addSupportFilesProvider(this);

     // init virtual links support
     initVirtualLinksManager();

     // init time based support
     initTimeBasedConfigMgr();
  }


  /**
   * The lifecycle hooks postDeregister, postRegister, preDeregister and preRegister only delegate
   * to ExtendedMBean; the Engage wiring is in postAllRegister.
   */
  public void postDeregister() {
      super.postDeregister();
   }


  public void postRegister(Boolean registrationDone) {
      super.postRegister(registrationDone);
   }


  public void preDeregister() throws Exception {
      super.preDeregister();
   }


  public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
    return super.preRegister(server, name);
  }


  /**
   * Whenever the user dumps the information, this function is invoked.
   *
   * @param out PrintWriter object
   * @param verbose progress indication
   */
  public void printInformation(PrintWriter out, boolean verbose){
    // After the base information, appends URL filtering status using the listener field as it
    // stands, then virtual link status.
    super.printInformation(out,verbose);
    UrlFilteringCli.printStatus(getMBeanServer(), urlFilteringRDRListener, out);
    VirtualLinksCli.printStatus(getMBeanServer(), out);
  }


  public void resetConfiguration(CliFeedbackWriter writer){
    // Resets only the time-based, URL filtering and virtual link settings; the black list, DoS
    // notification and pp version are not touched here. Only the time-based reset gets a
    // PrintWriter wrapper.
    TimeBasedGcConfigurer.getInstance().resetConfiguration(new PrintWriter(writer));
    UrlFilteringCli.getInstance().resetConfiguration(writer);
    VirtualLinksCli.getInstance().resetConfiguration(writer);
  }


  public void runAfterApplyHandler() throws WrapperException {
    // Runs the after-apply handler first and only then sends a PolicyChangeNotification; if the
    // handler throws WrapperException, no notification is sent.
    SeHandlersApi.runAfterApplyHandler(getMBeanServer());

    if (logcat.isDebugEnabled()){
      logcat.debug("runAfterApplyHandler completed");
    }

    // send notification after the run after apply handler completed
    PolicyChangeNotification pcn = new PolicyChangeNotification( "" , 1L );
    // The notification carries an empty string and sequence number 1L on every call.
    sendNotification( pcn );
    logcat.info("EngageMBean Sent PolicyChangeNotification notification");
  }

  public void saveRunningConfigAllLater() {
    // Returns at once: the save runs on a separately started task named after the calling thread
    // plus a suffix, e.g. main-saveRunningConfigAllLater, so callers neither wait for it nor see
    // its errors.
    String threadName = Thread.currentThread().getName()+"-saveRunningConfigAllLater";
    logcat.info("scheduling "+threadName);
    new TimerTask(threadName,threadName)
    {
            /** save the running configuration
             */
            public void run()
            {
              try{
                Arguments args = new Arguments();
                // Invokes saveAll on the functionality MBean with an empty Arguments; a failure is
                // only logged from inside the task.
                getMBeanServer().invoke(MBeanNames.FUNCTIONALITY,"saveAll",new Object[]{args},new String[]{Arguments.class.getName()});
              }
              catch(Exception e){
                logcat.error("saveRunningConfigAllLater",e);
              }
            }
    }.start();
  }


  /**
   * Stores the applied package names as one delimited attribute.
   *
   * @param packagesNames array of packages names
   * @exception Exception error
   */
  public void setAppliedPackagesNames(String[] packagesNames) throws Exception {

    // Joins the names with ';', writing null entries as empty text: {a, null, c} becomes a;;c and
    // {x} becomes x. An empty array throws ArrayIndexOutOfBoundsException at the last-element
    // step, before any state changes.
    if ( logcat.isDebugEnabled() ) {
      logcat.debug( "set packages names" );
    }

    // The capacity is only a starting guess of ten characters per name; the buffer grows as
    // needed.
    StringBuffer pkgNamesStrBuffer = new StringBuffer( 10 * packagesNames.length );

    int i = 0;

    // Every element except the last is followed by the delimiter; after the loop i points at the
    // last element, which is appended without one.
    for ( i = 0; i < ( packagesNames.length - 1 ); i++ ) {
      if (packagesNames[i] != null) {
        pkgNamesStrBuffer.append( packagesNames[i] );
      }
      pkgNamesStrBuffer.append( PACKAGES_DELIMITER );
    }

    if ( packagesNames[i] != null ) {
      pkgNamesStrBuffer.append( packagesNames[i] );
    }

    // Going through setAttribute stores the field and sends a PropertyChangeNotification with the
    // host address; the PolicyAppliedNotification with the given array follows, so listeners get
    // the property change first.
    setAttribute( new Attribute( PACKAGES_ATTRIBUTE , pkgNamesStrBuffer.toString() ) );
    sendNotification( new PolicyAppliedNotification( POLICY_APPLIED_NOTIFICATION_TYPE, this, 1L, packagesNames ) );
  }


  /**
  * logs the applied policy info
  * @param info info for logging
  */
  public void setAppliedPolicyInfo(String[] info){
    if( logcat.isDebugEnabled() ) {
      logcat.debug( "set package info" );
    }
    // Each string is logged at info level in array order.
    for (int i=0;i<info.length;i++){
      logcat.info(info[i]);
    }

  }


  public void setAttribute(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
    String attributeName = attribute.getName();

    // For packagesNames the host address is fetched before the field changes, so a failed lookup
    // leaves the old value; InstanceNotFoundException becomes a RuntimeException carrying its
    // text.
    if ( attributeName.equals( PACKAGES_ATTRIBUTE ) ) {
      String host = null;
      try {
        host = (String)getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "hostAddress");
      } catch (InstanceNotFoundException e) {
        logcat.error("get SE host failed", e);
        throw new RuntimeException(e.toString());
      }
      // The value is cast to String, so a value of another type throws ClassCastException before
      // the notification is built.
      packagesNames = (String)attribute.getValue();
      // The notification carries the host and the new joined names, with sequence number 1L.
      PropertyChangeNotification pcn = new PropertyChangeNotification( "", "", 1L, host , PACKAGES_ATTRIBUTE, packagesNames);
      sendNotification( pcn );
    } else {
      super.setAttribute(attribute);
    }

  }


  /**
  * Set CPA Client destination
   */
  public void setCpaClientDestination(String cpaClientDestination) throws UnknownHostException{
    // Address changes are applied to the adapter held by the URL filtering listener; a name that
    // cannot be resolved surfaces as UnknownHostException.
    urlFilteringRDRListener.getCpaAdapter().setCpaServerAddress(cpaClientDestination);
  }


  /**
   * Enable or Disable CPA Client
   */
  public void setCpaClientEnabled(boolean cpaClientEnabled){
    urlFilteringRDRListener.getCpaAdapter().setEnabled(cpaClientEnabled);
  }


  /**
  * Set CPA Client destination port
   */
  public void setCpaClientPort(int cpaClientPort){
    urlFilteringRDRListener.getCpaAdapter().setCpaServerPort(cpaClientPort);
  }


  /**
   * Installs a new policy file and rotates backups: backup 3 is deleted, 2 becomes 3, 1 becomes 2,
   * the current file becomes 1, and the given file is renamed to the current name. Moving the
   * oldest first means no backup is overwritten before it has been moved on.
   */
  public void setLastAppliedFile(String pqbFilename) throws Exception {

    final boolean isDebugEnabled = logcat.isDebugEnabled();

    String pqbPath = fetchUserDir(POLICY_PQB_PATH_IN_SE);
    String pqbPath1 = fetchUserDir(POLICY1_PQB_PATH_IN_SE);
    String pqbPath2 = fetchUserDir(POLICY2_PQB_PATH_IN_SE);
    String pqbPath3 = fetchUserDir(POLICY3_PQB_PATH_IN_SE);
    if (isDebugEnabled) {
      logcat.debug("pqbPath: "+pqbPath);
      logcat.debug("pqbPath1: "+pqbPath1);
      logcat.debug("pqbPath2: "+pqbPath2);
      logcat.debug("pqbPath3: "+pqbPath3);
    }
    // Rotation runs only when a current file exists; on the first apply there is nothing to back
    // up and the new file is simply moved in.
    File pqbFile = new File(pqbPath);

    //don't continue renaming backups if original file doesn't exist
    if(pqbFile.exists()){
        File pqbFile3 = new File(pqbPath3);
        if(pqbFile3.exists()){
          if (isDebugEnabled) {
            logcat.debug("pqbFile3 file exists deleting it");
          }
          // The result of this delete is not checked here; replaceFilesAndDelete below deletes
          // backup 3 again when backup 2 exists, and logs if that fails.
          pqbFile3.delete();
        }

        File pqbFile2 = new File(pqbPath2);
        replaceFilesAndDelete(pqbFile2, pqbFile3);

        File pqbFile1 = new File(pqbPath1);
        replaceFilesAndDelete(pqbFile1, pqbFile2);

        replaceFilesAndDelete(pqbFile, pqbFile1);
    }

    //rename new pqb file to original pqb name
    File newPqbFile = new File(pqbFilename);
    // If the given file is missing, the rotation above has still moved the current file to backup
    // 1, so no current file is left afterwards.
    if(newPqbFile.exists()){
      if (isDebugEnabled) {
        logcat.debug("new pqb file exists renaming from "+pqbFilename+" to " + newPqbFile.getName());
      }
      // pqbFile still names the current path, which the rotation has just freed.
      newPqbFile.renameTo(pqbFile);
    }

  }


  /**
   * Moves overridingFile onto fileToOverride, deleting the target first because File.renameTo may
   * fail when the target exists. Does nothing when the source is missing; failures of either step
   * are only logged, and a failed delete is still followed by a rename attempt.
   */
  private void replaceFilesAndDelete(File overridingFile, File fileToOverride){
    if(overridingFile.exists()){
      if (logcat.isDebugEnabled()) {
        logcat.debug(overridingFile+" file exists, rename it to " + fileToOverride + " and remove old one");
      }
      //Delete old backup
      if ((fileToOverride.exists()) && (!fileToOverride.delete())) {
        logcat.error("deletion of "+fileToOverride+" failed");
      }
      //Make old backup a new backup
      if (!overridingFile.renameTo(fileToOverride)) {
        logcat.error("rename of "+overridingFile+" into "+fileToOverride+" failed");
      }
    }
  }

/*-------------------------------------------------
*------Start Time-Based-Data SETs and GETs--------- *
--------------------------------------------------*/

/*
* Reset GC or AGC  values
*
*/
public void resetTimeBasedGcAndAgcValues(){
  // Delegates to the shared TimeBasedGcConfigurer singleton, the same instance that
  // initTimeBasedConfigMgr adds to the config manager.
  TimeBasedGcConfigurer.getInstance().resetGcAndAgc();
}


/* Set one one GC time based values
*
* @param portId port number
* @param gcId  gc number
* @param timeBasedGcValue String of GC csv delimited string
*/
public void setTimeBasedGcValues(int portId, int gcId, String timeBasedGcValue)  {
  // Wraps the raw CSV text in a CsvLine before passing it on to the singleton.
  TimeBasedGcConfigurer.getInstance().setTimeBasedGcValues(portId, gcId, new CsvLine(timeBasedGcValue));
}


/**
* Set more than one GC time-based values
* @param portIdsArray of PORTs number
* @param gcIdsrray array of GCs number
* @param timeBasedGcValuesStringArray array of String of GCs CSV delimited string
*/
public void setTimeBasedGcValuesArray(Integer[] portIdsArray, Integer[] gcIdsrray, String[] timeBasedGcValuesStringArray){
  // The three arrays are passed on as given, with no length check in this class.
  TimeBasedGcConfigurer.getInstance().setTimeBasedGcValuesArray(portIdsArray, gcIdsrray ,timeBasedGcValuesStringArray);
}


/**
* Set one PORT Time-Based values
* @param portId PORT number
* @param timeBasedPortValues  one line CSV delimited String of PORT values
*/
public void setTimeBasedPortValues(int portId, String timeBasedPortValues){
  // Same singleton; the port values string is wrapped in a CsvLine like the GC values.
  TimeBasedGcConfigurer.getInstance().setTimeBasedPortValues(portId, new CsvLine(timeBasedPortValues));
}


/**
* Set one AGC (Subscriber/Network Side) Time-based values
* @param direction Network or Subscriber side
* @param gcId AGC number
* @param timeBasedGcValue CSV delimited string
*/
public void setTimeBasedAggregatedGcValues(int direction, int gcId,  String timeBasedGcValue){
  // Direction selects network or subscriber side as the configurer interprets it; the value string
  // is wrapped in a CsvLine.
  TimeBasedGcConfigurer.getInstance().setTimeBasedAggregatedGcValues(direction,gcId, new CsvLine(timeBasedGcValue));
}


/**
* Get Subscriber or Network Gc-TimeBased Value as String datatype
* @param direction Network or Subscriber side
* @param gcId AGC number
* @return single line of String
*/
public String getTimeBasedAggregatedGcValuesAsString(int direction, int gcId){
  // Read side of setTimeBasedAggregatedGcValues, returned as the configurer's single-line string.
  return TimeBasedGcConfigurer.getInstance().getTimeBasedAggregatedGcValuesAsString(direction, gcId);
}


/**
* Set more than one aggregated GC (Subscriber or Network Gc) time-based values
* @param portIdsArray array of ids
* @param gcIdsrray array of AGCs number
* @param timeBasedGcValuesStringArray array of time-based CSV strings
*/

public void setTimeBasedAggregatedGcValuesArray(Integer[] portIdsArray, Integer[] gcIdsrray, String[] timeBasedGcValuesStringArray){
  // The three arrays are passed on as given, with no length check in this class.
  TimeBasedGcConfigurer.getInstance().setTimeBasedAggregatedGcValuesArray(portIdsArray, gcIdsrray, timeBasedGcValuesStringArray);
}

/*-------------------------------------------------
 *------End Time-Based-Data SETs and GETs----------*
--------------------------------------------------*/

  /**
   * implements the {stopMBean} method
   */
  public void stopMBean(){
    // Stops the base bean first, then deregisters from time-frame changes; if postAllRegister
    // never ran, the manager is null and the NullPointerException is caught and logged like any
    // other failure.
    super.stopMBean();
    try {
      // de-register for timeout events
      timeBasedConfigMgr.deregisterForTimeFrameChanges();
    } catch (Exception _exp) {
      logcat.error("error while stopping engage mbean", _exp);
    }
  }


  /**
   * Registers an anonymous listener on the functionality MBean, filtered to
   * ASYNC_appConfigAppliedAfterReload, that calls runAfterApplyHandler. The type is checked again
   * inside, and a WrapperException from the handler is logged rather than passed on.
   */
  private void registerToAppConfigAppliedAfterReload() throws InstanceNotFoundException {
    NotificationListener listener = new NotificationListener(){
      public void handleNotification(Notification n, Object o){
        if(n instanceof FunctionalityMBeanNotification) {
          String type = n.getType();
          if (type.equals("ASYNC_appConfigAppliedAfterReload")) {
            if (logcat.isDebugEnabled()) {
              logcat.debug("Engage MBean received ASYNC_appConfigAppliedAfterReload notification");
            }
            try{
              runAfterApplyHandler();
            }
            catch(WrapperException e){
              logcat.error(e.getMessage(),e);
            }
          }
        }
      }
    };
    // register
    getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY, listener, new FunctionalityNotificationFilter(new String[] {"ASYNC_appConfigAppliedAfterReload"}), null);
  }


  /* (non-Javadoc)
   * @see com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider#supportInformationFilesAdded()
   */
  public void supportInformationFilesAdded(){
  }


  /**
   * init instance of time based classes
   */
  private void initTimeBasedConfigMgr(){
    // Registers for time-frame changes and then adds TimeBasedGcConfigurer to the configurer list;
    // the configurer's GC and port limits were already set by initVirtualLinksManager, which
    // postAllRegister calls first.
    timeBasedConfigMgr = new TimeBasedConfigMgr(getMBeanServer());
    timeBasedConfigMgr.registerForTimeFrameChanges();
    timeBasedConfigMgr.getConfigurers().add(TimeBasedGcConfigurer.getInstance());
  }


  // virtual links related methods

  /**
   * init instance of VirtualLinksManager
   */
  private void initVirtualLinksManager(){
    // The manager gets its own dispatcher over the MBean server and is handed to the
    // VirtualLinksCli singleton, so CLI commands and this bean's methods act on the same manager.
    virtualLinksManager = new VirtualLinksManager(new ProxyHandlerApiDispatcher(getMBeanServer() ));
    VirtualLinksCli.getInstance().init(virtualLinksManager);
    // init TimeBasedGcConfigurer
    TimeBasedGcConfigurer.setMaximumGCS( virtualLinksManager.getMaxNumberOfGCs() );
    // The configurer's limits come from the manager, so these calls must follow the manager's
    // creation.
    TimeBasedGcConfigurer.setTrafficPortsNumber( virtualLinksManager.getNumberOfPortsInSce() );
  }


  public void setVirtualLinkEnabled(boolean isVirtualLinkEnabled){
    // This and the other virtual link methods dereference virtualLinksManager, which is null until
    // postAllRegister has run.
    virtualLinksManager.setVirtualLinksEnabled(isVirtualLinkEnabled);
  }


  public boolean isVirtualLinksEnabled(){
    return virtualLinksManager.isVirtualLinksEnabled();
  }


  /**
   * Deprecated API, uses generated AGC names and the values as defaults.
   */
  public void setVirtualLinksTimeBasedValues(int direction, String[] values) throws IllegalArgumentException, WrapperException {
    // Deprecated form: AGC names are generated from the values, the values serve both as values
    // and as defaults, global indices run 0 to n-1, and existing links are reset. For three values
    // the indices are {0, 1, 2}.
    if (logcat.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer();
      sb.append("setVirtualLinksTimeBasedValues input parameters (deprecated API): ").append(LINE_SEPARATOR);
      sb.append("direction: ").append(direction).append(LINE_SEPARATOR);
      sb.append("values: ").append(stringArrayToString(values)).append(LINE_SEPARATOR);
      logcat.debug(sb.toString());
    }
    String[] appGCNames = generateAGCNamesForDeprecatedInterface(values);
    Integer[] defaultAgcIndex = new Integer[appGCNames.length];
    for(int idx = 0; idx < defaultAgcIndex.length; idx++ ){
      defaultAgcIndex[idx] = new Integer(idx);
    }
    setVirtualLinksGCTemplateTimeBasedValues(direction, appGCNames, values, values ,defaultAgcIndex, true);
  }


  public void setVirtualLinksGCTemplateTimeBasedValues(int direction, String[] agcNames, String[] agcValues, String[] defaultAgcValues, Integer[] globalAgcIndex,  boolean resetExistingVirtualLinks)throws IllegalArgumentException,WrapperException{
    if (logcat.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer();
      sb.append("setVirtualLinksGCTemplateTimeBasedValues input parameters, agcNames: ").append(stringArrayToString(agcNames));
      sb.append("setVirtualLinksGCTemplateTimeBasedValues input parameters, agcValues: ").append(stringArrayToString(agcValues));
      sb.append("setVirtualLinksGCTemplateTimeBasedValues input parameters, defaultAgcValues: ").append(stringArrayToString(defaultAgcValues));
      sb.append("setVirtualLinksGCTemplateTimeBasedValues input parameters, globalAgcIndex: ").append(integerArrayToString(globalAgcIndex));
      logcat.debug(sb.toString());
    }
    // Names, values and defaults must have equal lengths; globalAgcIndex is not part of this
    // check. Validation and conversion happen before the direction check and before any change is
    // made.
    validateArrayLength(new int[]{agcNames.length, agcValues.length, defaultAgcValues.length},"setVirtualLinksGCTemplateTimeBasedValues");
    int[] basicTypeGlobalAgcIndex = ArrayUtilities.convertToBasicTypeArray(globalAgcIndex);
    SeCardsApi.validateDirection(direction);
    // Direction 0 selects upstream; any other value that passes validateDirection goes downstream.
    if (direction == 0) {
      virtualLinksManager.setVirtualLinksUpstreamGCTemplateTimeBasedValues(agcNames, agcValues, defaultAgcValues, basicTypeGlobalAgcIndex, resetExistingVirtualLinks);
    } else { // DOWNSTREAM
      virtualLinksManager.setVirtualLinksDownstreamGCTemplateTimeBasedValues(agcNames, agcValues, defaultAgcValues, basicTypeGlobalAgcIndex, resetExistingVirtualLinks);
    }
  }


  /**
   * @param direction 0 - upstream, 1 - downstream
   */
  public int getVirtualLinksGcArraySize(int direction) throws IllegalArgumentException{
    // Returns the same value as getVirtualLinksGCTemplateSize.
    return getVirtualLinksGCTemplateSize(direction);
  }


  /**
   * @param direction 0 - upstream, 1 - downstream
   */
  public int getVirtualLinksGlobalGCSize(int direction) throws IllegalArgumentException{
    // Same body as getVirtualLinksGlobalGCTemplateSize: validated direction, then the upstream or
    // downstream global GC count.
    SeCardsApi.validateDirection(direction);
    if ( direction == 0 ){
      return virtualLinksManager.getNumberOfUpstreamGlobalGc();
    } else{ // DOWNSTREAM
      return virtualLinksManager.getNumberOfDownstreamGlobalGc();
    }
  }


  /**
   * @param direction 0 - up stream, 1 - down stream
   * @exception IllegalArgumentException if given invalid direction value
   */
  public int getVirtualLinksGCTemplateSize(int direction) throws IllegalArgumentException {
    // Direction 0 is upstream and any other validated value downstream;
    // getNumberOfVirtualLinksAvailable divides by this size.
    SeCardsApi.validateDirection(direction);
    if ( direction == 0 ){
      return virtualLinksManager.getVirtualLinksUpstreamGCTemplateSize();
    } else { // DOWNSTREAM
      return virtualLinksManager.getVirtualLinksDownstreamGCTemplateSize();
    }
  }


  public HashMap getVirtualLinksAppGcName2GcOffset(int direction){
    // The direction is passed to the manager without validateDirection here, unlike the
    // neighbouring getters.
    return  virtualLinksManager.getVirtualLinksAppGcName2GcOffset(direction);
  }


  public int getVirtualLinksGlobalGCTemplateSize(int direction) throws IllegalArgumentException {
    // Returns the same count as getVirtualLinksGlobalGCSize.
    SeCardsApi.validateDirection(direction);
    if ( direction == 0 ){
      return virtualLinksManager.getNumberOfUpstreamGlobalGc();
    } else {
      return virtualLinksManager.getNumberOfDownstreamGlobalGc();
    }
  }


  public Integer[] getValidVirtualLinksIndices(int direction){
    // Validated direction, then the manager's current valid link indices;
    // benchMarkAddDeleteVirtualLink counts links with the same manager call.
    SeCardsApi.validateDirection(direction);
    return virtualLinksManager.getValidVirtualLinksIndices(direction);
  }


  public Integer[] getValidVirtualLinkChannelsIndices(int direction){
    // Channel counterpart of getValidVirtualLinksIndices.
    SeCardsApi.validateDirection(direction);
    return virtualLinksManager.getValidVirtualLinkChannelsIndices(direction);
  }


  public Object[] gracefulAddVirtualLinksAndChannelsIndicesAtOnce(int[] vlinkIndex, String[] vlinkName, int[] vlDirections, int[][] agcOffset,
                                                                  String[][] vlinkPirValue, int[][] vlinkCirValue, int[][] vlinkAlValue, int[] vlinkChannelIdxs, String[] vlinkChannelNames,
                                                                  int[] chDirections, String[] channelPirValues, int[] channelCirValues, int[] channelAlValues,
                                                                  int[] parentVLinkIdxs) throws IllegalArgumentException{

    // Runs the graceful add-or-set pass twice with the same input and returns only the second
    // pass's messages. On the second pass, entries the first pass added already exist with a
    // matching index and name, so they are handled as value updates.
    Object[] retMsg = addVirtualLinksAndChannelsIndicesAtOnce(vlinkIndex, vlinkName, vlDirections, agcOffset,
                                                              vlinkPirValue, vlinkCirValue, vlinkAlValue,
                                                              vlinkChannelIdxs, vlinkChannelNames,
                                                              chDirections, channelPirValues, channelCirValues, channelAlValues,
                                                              parentVLinkIdxs, true);
    retMsg = addVirtualLinksAndChannelsIndicesAtOnce(vlinkIndex, vlinkName, vlDirections, agcOffset,
                                                     vlinkPirValue, vlinkCirValue, vlinkAlValue,
                                                     vlinkChannelIdxs, vlinkChannelNames,
                                                     chDirections, channelPirValues, channelCirValues, channelAlValues,
                                                     parentVLinkIdxs, true);
    // Logs the same end text as addVirtualLinksAndChannelsIndicesAtOnce, at debug level.
    logcat.debug("end addVirtualLinksAndChannelsIndicesAtOnce");
    return retMsg;
  }


  public Object[] addVirtualLinksAndChannelsIndicesAtOnce(int[] vlinkIndex, String[] vlinkName, int[] vlDirections, int[][] agcOffset,
                                                          String[][] vlinkPirValue, int[][] vlinkCirValue, int[][] vlinkAlValue, int[] vlinkChannelIdxs, String[] vlinkChannelNames,
                                                          int[] chDirections, String[] channelPirValues, int[] channelCirValues, int[] channelAlValues, int[] parentVLinkIdxs)
                                                          throws IllegalArgumentException{
    // Plain add: every link and channel is added without comparing against what exists; links
    // already present come back as already-exist errors from addVirtualLinksAndSetValues.
    logcat.debug("start addVirtualLinksAndChannelsIndicesAtOnce");
    Object[] retMsg = addVirtualLinksAndChannelsIndicesAtOnce(vlinkIndex, vlinkName, vlDirections, agcOffset,
                                                              vlinkPirValue, vlinkCirValue, vlinkAlValue,
                                                              vlinkChannelIdxs, vlinkChannelNames,
                                                              chDirections, channelPirValues, channelCirValues, channelAlValues,
                                                              parentVLinkIdxs, false);
    logcat.debug("end addVirtualLinksAndChannelsIndicesAtOnce");
    return retMsg;
  }


  private Object[] addVirtualLinksAndChannelsIndicesAtOnce(int[] vlinkIndex, String[] vlinkName, int[] vlDirections, int[][] agcOffset,
                                                           String[][] vlinkPirValue, int[][] vlinkCirValue, int[][] vlinkAlValue, int[] vlinkChannelIdxs, String[] vlinkChannelNames,
                                                           int[] chDirections, String[] channelPirValues, int[] channelCirValues, int[] channelAlValues, int[] parentVLinkIdxs, boolean gracefulAdd)
                                                           throws IllegalArgumentException{
    // Links are handled before channels, so a parent link listed in the same call is processed
    // before its channels; the two error arrays are merged links first.
    logcat.debug("start addVirtualLinksAndChannelsIndicesAtOnce, gracefulAdd = "+gracefulAdd);
    long startTime = System.currentTimeMillis();
    // add virtual links indices
    Object[] addVirtualLinksErrMsg = addOrSetVirtualLinks(vlinkIndex, vlinkName, vlDirections, agcOffset,
                                                          vlinkPirValue, vlinkCirValue, vlinkAlValue, gracefulAdd);

    // add virtual channels indices
    Object[] addVirtualChannelsErrMsg = addOrSetVirtualChannels(vlinkChannelIdxs, vlinkChannelNames, chDirections,
                                                                channelPirValues, channelCirValues, channelAlValues, parentVLinkIdxs, gracefulAdd);
    // Merged elements are String[] entries {index, direction, PIR, message} from add and set
    // steps, plus plain String messages from any delete steps in graceful mode.
    Object[] errorMsgs = (Object[]) mergeArrays(addVirtualLinksErrMsg, addVirtualChannelsErrMsg);
    long endTime = System.currentTimeMillis();
    StringBuffer summary = new StringBuffer();
    // The summary reads as elapsed time, the fixed text, then [number of links, number of
    // channels], e.g. [10,10].
    summary.append(endTime - startTime).append(MICROSECOND_TO_ADD_VL_IDXES_AND_CHANNELS_AT_ONCE);
    summary.append('[').append(vlinkIndex.length).append(',').append(vlinkChannelIdxs.length).append(']');
    summary.append(LINE_SEPARATOR);
    logcat.info(summary.toString());
    return errorMsgs;
  }


  private Object[] addOrSetVirtualLinks(int[] vlinkIndex, String[] vlinkName, int[] vlDirections, int[][] agcOffset,
                                        String[][] vlinkPirValue, int[][] vlinkCirValue, int[][] vlinkAlValue, boolean gracefulAdd)
                                        throws IllegalArgumentException{
    // With gracefulAdd the request is split into delete, add and set lists applied in that order;
    // otherwise every entry is added as given.
    logcat.debug("start addOrSetVirtualLinks, gracefulAdd = "+gracefulAdd);
    boolean applyToAllVLinks;
    // A single AGC offset row with more than one link means that row applies to every link, so
    // agcOffset is left out of the length check; e.g. 3 links with agcOffset {{0, 1}} give every
    // link offsets 0 and 1.
    if ( (agcOffset.length == 1) && (vlinkIndex.length > 1) ){
      validateArrayLength(new int[]{vlinkIndex.length, vlinkName.length, vlDirections.length, vlinkPirValue.length,
                                    vlinkCirValue.length, vlinkAlValue.length},"addOrSetVirtualLinks");
      applyToAllVLinks = true;
    } else {
      validateArrayLength(new int[]{vlinkIndex.length , vlinkName.length, vlDirections.length, agcOffset.length,
                                    vlinkPirValue.length, vlinkCirValue.length, vlinkAlValue.length},"addOrSetVirtualLinks");
      applyToAllVLinks = false;
    }

    if (gracefulAdd){
      // The work arrays are sized for the whole input and trimmed to their counters afterwards;
      // the offset arrays take agcOffset's length, which is 1 in the shared-row case.
      int[] addVlinkIndex = new int[vlinkIndex.length];
      String[] addVlinkName = new String[vlinkName.length];
      int[] addVlDirections = new int[vlDirections.length];
      int[][] addVgcOffset = new int[agcOffset.length][];
      String[][] addVlinkPirValue = new String[vlinkPirValue.length][];
      int[][] addVlinkCirValue = new int[vlinkCirValue.length][];
      int[][] addVlinkAlValue = new int[vlinkAlValue.length][];

      int[] removeVlinkIndex = new int[vlinkIndex.length];
      int[] removeVlDirections = new int[vlDirections.length];

      int[] setVlinkIndex = new int[vlinkIndex.length];
      int[] setVlDirections = new int[vlDirections.length];
      int[][] setVgcOffset = new int[agcOffset.length][];
      String[][] setVlinkPirValue = new String[vlinkPirValue.length][];
      int[][] setVlinkCirValue = new int[vlinkCirValue.length][];
      int[][] setVlinkAlValue = new int[vlinkAlValue.length][];

      int addIdx = 0;
      int removeIdx = 0;
      int setIdx = 0;

      for (int idx=0;idx<vlinkIndex.length;idx++){
        // Existence is checked against the current state of the requested direction; an exception
        // here is not caught and ends the whole call.
        VirtualLinkInfoArray vlinkArray = virtualLinksManager.getDirectionVirtualLinkInfo(vlDirections[idx]);
        boolean addToAddList = false;
        if(vlinkArray.isVirtualLinkExist(vlinkIndex[idx])){
          VirtualLinkInfo vlInfo = vlinkArray.getVirtualLinkInfoByVLIdx(vlinkIndex[idx]);
          logcat.debug("One");
          logcat.debug("VlINfo:"+vlInfo);
          // An existing link with the same index and name only gets new values. The same index
          // under another name goes to both the remove and add lists, e.g. input 4 named a while 4
          // exists as b; its delete also removes its channels.
          if (vlInfo.isVirtualLinkEqual(vlinkIndex[idx],vlinkName[idx])){
	      logcat.debug("Two");
            setVlinkIndex[setIdx] = vlinkIndex[idx];
	    logcat.debug("Three");
            setVlDirections[setIdx] = vlDirections[idx];
	    logcat.debug("Four");
            if (applyToAllVLinks){
              // In the shared-row case only slot 0 is written, keeping the single row for the set
              // call.
              setVgcOffset[0] = agcOffset[0];
	      logcat.debug("Five");
            }else{
              setVgcOffset[setIdx] = agcOffset[idx];
	      logcat.debug("Six");
            }

            setVlinkPirValue[setIdx] = vlinkPirValue[idx];
	    logcat.debug("Seven");
            setVlinkCirValue[setIdx] = vlinkCirValue[idx];
	    logcat.debug("Eight");
            setVlinkAlValue[setIdx] = vlinkAlValue[idx];
	    logcat.debug("Nine");
            
	    StringBuffer buffer = new StringBuffer();
	    logcat.debug("Ten");
	    buffer.append("set vl index:"+setVlinkIndex[setIdx]);
            logcat.debug("Eleven");
	    buffer.append("set vl direction:"+setVlDirections[setIdx]);
	    logcat.debug("Twelve");
	    // Logs the first PIR and CIR of the row, so each value row needs at least one entry.
	    buffer.append("set vl pir:"+setVlinkPirValue[setIdx][0]);
	    logcat.debug("Thirteen");
	    buffer.append("set vl cir:"+setVlinkCirValue[setIdx][0]);
	    logcat.debug("Fourteen");
	    logcat.info(buffer.toString());
	    logcat.debug("Fifteen");
            setIdx++;

          }else {
            // vl exist but the name is different so remove it
            removeVlinkIndex[removeIdx] = vlinkIndex[idx];
            removeVlDirections[removeIdx] = vlDirections[idx];
            removeIdx++;
            // add it again
            addToAddList = true;
          }
        }else{ // vl doesn't exist so add it
          addToAddList = true;
        }

        if (addToAddList){
          addVlinkIndex[addIdx] = vlinkIndex[idx];
          addVlinkName[addIdx] = vlinkName[idx];
          addVlDirections[addIdx] = vlDirections[idx];
          if (applyToAllVLinks){
            addVgcOffset[0] = agcOffset[0];
          }else{
            addVgcOffset[addIdx] = agcOffset[idx];
          }
          addVlinkPirValue[addIdx] = vlinkPirValue[idx];
          addVlinkCirValue[addIdx] = vlinkCirValue[idx];
          addVlinkAlValue[addIdx] = vlinkAlValue[idx];
          StringBuffer buffer = new StringBuffer();
	  buffer.append("addlist vl index:"+addVlinkIndex[addIdx]);
	  buffer.append("addlist vl name:"+addVlinkName[addIdx]);
	  buffer.append("addlist vl direction:"+addVlDirections[addIdx]);
	  buffer.append("addlist vl pir:"+addVlinkPirValue[addIdx][0]);
	  buffer.append("addlist vl cir:"+addVlinkCirValue[addIdx][0]);
          logcat.info(buffer.toString());
          addIdx++;
        }
      } // for

      // copy the arrays
      removeVlinkIndex = copyOf(removeVlinkIndex,removeIdx);
      removeVlDirections = copyOf(removeVlDirections,removeIdx);

      addVlinkIndex = copyOf(addVlinkIndex,addIdx);
      addVlinkName = copyOf(addVlinkName,addIdx);
      addVlDirections = copyOf(addVlDirections,addIdx);
      // The shared offset row is not trimmed; it stays one row that addVirtualLinksAndSetValues
      // again applies to all links, or uses as the own row when a single link remains.
      if (!applyToAllVLinks) addVgcOffset = copyOfTwoDimensionIntArray(addVgcOffset,addIdx);
      addVlinkPirValue = copyOfTwoDimensionStringArray(addVlinkPirValue,addIdx);
      addVlinkCirValue = copyOfTwoDimensionIntArray(addVlinkCirValue,addIdx);
      addVlinkAlValue = copyOfTwoDimensionIntArray(addVlinkAlValue,addIdx);

      setVlinkIndex = copyOf(setVlinkIndex,setIdx);
      setVlDirections = copyOf(setVlDirections,setIdx);
      if (!applyToAllVLinks) setVgcOffset = copyOfTwoDimensionIntArray(setVgcOffset,setIdx);
      setVlinkPirValue = copyOfTwoDimensionStringArray(setVlinkPirValue,setIdx);
      setVlinkCirValue = copyOfTwoDimensionIntArray(setVlinkCirValue,setIdx);
      setVlinkAlValue = copyOfTwoDimensionIntArray(setVlinkAlValue,setIdx);

      // delete vlinks
      Object[] deleteVlinkIndexes = new Object[]{};
      // Deletion must come before addition: addVirtualLinksAndSetValues skips an index that still
      // exists and reports it as already present, so a renamed link would otherwise not be created
      // again.
      if ( removeIdx != 0 ){
        deleteVlinkIndexes = deleteVirtualLinksAndAssociateChannels(removeVlinkIndex, removeVlDirections, true);
      }

      // add vlinks
      Object[] addVlinkIndexes = new Object[]{};
      if (addIdx != 0) {
        addVlinkIndexes = addVirtualLinksIndices(addVlinkIndex,addVlinkName,addVlDirections,addVgcOffset,
                                                 addVlinkPirValue,addVlinkCirValue,addVlinkAlValue);
      }

      // set vlinks
      Object[] setVlinkIndexes = new Object[]{};
      // Set runs last and only changes values of links whose name is unchanged.
      if (setIdx != 0){
        setVlinkIndexes = setVirtualLinksPirALAndCirValues(setVlinkIndex,setVlDirections,setVgcOffset,
                                                           setVlinkPirValue,setVlinkCirValue,setVlinkAlValue);
      }

      // Messages are ordered deletes, then adds, then sets.
      Object[] errorMsgs = (Object[]) mergeArrays(deleteVlinkIndexes, addVlinkIndexes);
      errorMsgs = (Object[]) mergeArrays(errorMsgs, setVlinkIndexes);
      logcat.debug("end addOrSetVirtualLinks");
      return errorMsgs;
      }else{
      // Non-graceful path: existing indices come back as already-exist errors instead of being
      // updated.
      Object[] errorMsgs = addVirtualLinksIndices(vlinkIndex, vlinkName, vlDirections, agcOffset,
						  vlinkPirValue, vlinkCirValue, vlinkAlValue);
      logcat.debug("end addOrSetVirtualLinks");
      return errorMsgs;
    }
  }


  private Object[] addOrSetVirtualChannels(int[] vlinkChannelIdxs, String[] vlinkChannelNames, int[] chDirections,
                                           String[] channelPirValues, int[] channelCirValues, int[] channelAlValues, int[] parentVLinkIdxs, boolean gracefulAdd)
                                           throws IllegalArgumentException{
    // Channel counterpart of addOrSetVirtualLinks: all seven arrays must match in length, and a
    // channel counts as unchanged only when index, name and parent link all match.
    final boolean isDebugEnabled = logcat.isDebugEnabled();
    if (isDebugEnabled) { 
      logcat.debug("start addOrSetVirtualChannels input parameters, gracefulAdd = "+gracefulAdd);
    }
    validateArrayLength(new int[]{vlinkChannelIdxs.length, vlinkChannelNames.length, chDirections.length, channelPirValues.length,
                                  channelCirValues.length, channelAlValues.length, parentVLinkIdxs.length},"addOrSetVirtualLinks");

    if (gracefulAdd){
      int[] addVlinkChannelIdxs = new int[vlinkChannelIdxs.length];
      String[] addVlinkChannelNames = new String[vlinkChannelNames.length];
      int[] addChDirections = new int[chDirections.length];
      String[] addChannelPirValues = new String[channelPirValues.length];
      int[] addChannelCirValues = new int[channelCirValues.length];
      int[] addChannelAlValues = new int[channelAlValues.length];
      int[] addParentVLinkIdxs = new int[parentVLinkIdxs.length];

      int[] removeVlinkChannelIdxs = new int[vlinkChannelIdxs.length];
      int[] removeChDirections = new int[chDirections.length];

      int[] setVlinkChannelIdxs = new int[vlinkChannelIdxs.length];
      int[] setChDirections = new int[chDirections.length];
      String[] setChannelPirValues = new String[channelPirValues.length];
      int[] setChannelCirValues = new int[channelCirValues.length];
      int[] setChannelAlValues = new int[channelAlValues.length];
      int[] setParentVLinkIdxs = new int[parentVLinkIdxs.length];

      int addIdx = 0;
      int removeIdx = 0;
      int setIdx = 0;

      for (int idx=0; idx < vlinkChannelIdxs.length; idx++){
        VirtualLinkInfoArray vlinkArray = virtualLinksManager.getDirectionVirtualLinkInfo(chDirections[idx]);
        boolean addToAddList = false;
        // Looked up by channel index in the channel's own direction; a differing name or parent
        // sends the channel to both the remove and add lists, e.g. channel 9 moved from parent 2
        // to parent 3 is deleted and created again under 3.
        if(vlinkArray.isVirtualChannelExist(vlinkChannelIdxs[idx])){
          VirtualLinkInfo vlInfo = vlinkArray.getVirtualLinkInfoByCIdx(vlinkChannelIdxs[idx]);
          if (vlInfo.isVirtualChannelEqual(vlinkChannelIdxs[idx], vlinkChannelNames[idx], parentVLinkIdxs[idx])){
            setVlinkChannelIdxs[setIdx] = vlinkChannelIdxs[idx];
            setChDirections[setIdx] = chDirections[idx];
            setChannelPirValues[setIdx] = channelPirValues[idx];
            setChannelCirValues[setIdx] = channelCirValues[idx];
            setChannelAlValues[setIdx] = channelAlValues[idx];
            setParentVLinkIdxs[setIdx] = parentVLinkIdxs[idx];
            setIdx++;
          }else {
            // vChannel exist but differs so remove it
            removeVlinkChannelIdxs[removeIdx] = vlinkChannelIdxs[idx];
            removeChDirections[removeIdx] = chDirections[idx];
            removeIdx++;
            // add it again
            addToAddList = true;
          }
        }else{ // channel doesn't exist so add it
          addToAddList = true;
        }

        if (addToAddList){
          addVlinkChannelIdxs[addIdx] = vlinkChannelIdxs[idx];
          addVlinkChannelNames[addIdx] = vlinkChannelNames[idx];
          addChDirections[addIdx] = chDirections[idx];
          addChannelPirValues[addIdx] = channelPirValues[idx];
          addChannelCirValues[addIdx] = channelCirValues[idx];
          addChannelAlValues [addIdx]= channelAlValues [idx];
          addParentVLinkIdxs [addIdx]= parentVLinkIdxs[idx];
          addIdx++;
        }
      } // for

      // copy the arrays
      removeVlinkChannelIdxs = copyOf(removeVlinkChannelIdxs, removeIdx);
      removeChDirections = copyOf(removeChDirections, removeIdx);

      addVlinkChannelIdxs = copyOf(addVlinkChannelIdxs, addIdx);
      addVlinkChannelNames = copyOf(addVlinkChannelNames, addIdx);
      addChDirections = copyOf(addChDirections, addIdx);
      addChannelPirValues = copyOf(addChannelPirValues, addIdx);
      addChannelCirValues = copyOf(addChannelCirValues, addIdx);
      addChannelAlValues = copyOf(addChannelAlValues, addIdx);
      addParentVLinkIdxs = copyOf(addParentVLinkIdxs, addIdx);

      setVlinkChannelIdxs = copyOf(setVlinkChannelIdxs,setIdx);
      setChDirections = copyOf(setChDirections,setIdx);
      setChannelPirValues = copyOf(setChannelPirValues,setIdx);
      setChannelCirValues = copyOf(setChannelCirValues,setIdx);
      setChannelAlValues = copyOf(setChannelAlValues,setIdx);
      setParentVLinkIdxs = copyOf(setParentVLinkIdxs,setIdx);

      // Dumps the three trimmed lists only at debug level; building them is skipped otherwise.
      if (isDebugEnabled) {
        logcat.debug("addOrSetVirtualChannels remove channel: "+LINE_SEPARATOR);
        logcat.debug("removeVlinkChannelIdxs: "+intArrayToString(removeVlinkChannelIdxs)+LINE_SEPARATOR);
        logcat.debug("removeChDirections: "+intArrayToString(removeChDirections)+LINE_SEPARATOR);

        logcat.debug("addOrSetVirtualChannels add channel: "+LINE_SEPARATOR);
        logcat.debug("addVlinkChannelIdxs: "+intArrayToString(addVlinkChannelIdxs)+LINE_SEPARATOR);
        logcat.debug("addVlinkChannelNames: "+stringArrayToString(addVlinkChannelNames)+LINE_SEPARATOR);
        logcat.debug("addChDirections: "+intArrayToString(addChDirections)+LINE_SEPARATOR);
        logcat.debug("addChannelPirValues: "+stringArrayToString(addChannelPirValues)+LINE_SEPARATOR);
        logcat.debug("addChannelCirValues: "+intArrayToString(addChannelCirValues)+LINE_SEPARATOR);
        logcat.debug("addChannelAlValues: "+intArrayToString(addChannelAlValues)+LINE_SEPARATOR);
        logcat.debug("addParentVLinkIdxs: "+intArrayToString(addParentVLinkIdxs)+LINE_SEPARATOR);

        logcat.debug("addOrSetVirtualChannels add channel: "+LINE_SEPARATOR);
        logcat.debug("setVlinkChannelIdxs: "+intArrayToString(setVlinkChannelIdxs)+LINE_SEPARATOR);
        logcat.debug("setChDirections: "+intArrayToString(setChDirections)+LINE_SEPARATOR);
        logcat.debug("setChannelPirValues: "+stringArrayToString(setChannelPirValues)+LINE_SEPARATOR);
        logcat.debug("setChannelCirValues: "+intArrayToString(setChannelCirValues)+LINE_SEPARATOR);
        logcat.debug("setChannelAlValues: "+intArrayToString(setChannelAlValues)+LINE_SEPARATOR);
        logcat.debug("setParentVLinkIdxs: "+intArrayToString(setParentVLinkIdxs)+LINE_SEPARATOR);
      }
      // delete virtual link channels
      Object[] deleteVlinkChannelIndexes = new Object[]{};
      // Removal goes first so a changed channel index is free before
      // addVirtualLinkChannelsAndSetValues adds it again, since that method adds without checking
      // whether the channel exists.
      if (removeIdx!= 0){
        deleteVlinkChannelIndexes = deleteVirtualLinkChannelsIndices(removeVlinkChannelIdxs, removeChDirections, true);
      }

      // add virtual link channels
      Object[] addVlinkChannelIndexes = new Object[]{};
      if (addIdx != 0) {
        addVlinkChannelIndexes = addVirtualLinkChannelsIndices(addVlinkChannelIdxs, addVlinkChannelNames, addChDirections, addChannelPirValues,
                                      addChannelCirValues, addChannelAlValues, addParentVLinkIdxs);
      }

      Object[] setVlinkChannelIndexes = new Object[]{};
      if (setIdx != 0){
        setVlinkChannelIndexes = setVirtualLinkChannelsPirALAndCirValues(setVlinkChannelIdxs,setChDirections,
                                                                         setChannelPirValues,setChannelCirValues,setChannelAlValues,setParentVLinkIdxs);
      }
      // Messages are ordered deletes, then adds, then sets, as for links.
      Object[] errorMsgs = (Object[]) mergeArrays(deleteVlinkChannelIndexes, addVlinkChannelIndexes);
      errorMsgs = (Object[]) mergeArrays(errorMsgs, setVlinkChannelIndexes);
      if (isDebugEnabled) logcat.debug("end addOrSetVirtualChannels");
      return errorMsgs;
    }else{
      // Non-graceful path adds every channel as given.
      Object[] errorMsgs = addVirtualLinkChannelsIndices(vlinkChannelIdxs, vlinkChannelNames, chDirections,
							 channelPirValues, channelCirValues, channelAlValues, parentVLinkIdxs);
      if (isDebugEnabled)logcat.debug("end addOrSetVirtualChannels");
      return errorMsgs;
    }
  }


  /**
   * @param numOfVlink number of vlinks to be created on the downstream direction only
   */
  public String benchMarkAddDeleteVirtualLink(int numOfVlink) {
    // Benchmark on direction 1: checks the count, the enabled flag and capacity, clears that
    // direction, adds n links with one channel each, counts, deletes them and counts again, and
    // returns a text report. Existing direction 1 configuration is cleared both before and, in
    // finally, after.
    if ( numOfVlink <= 0 ){
      return "Come on, numOfVlink <= 0, Please try again: "+numOfVlink;
    } 
    if ( !isVirtualLinksEnabled() ){
      return "Come on, virtual link is not enabled, Please try again";
    } 
    // Capacity is checked against the manager-wide maximum, not the per-direction available count.
    int maxVL = getMaxNumberOfVirtualLinks();
    if ( maxVL < numOfVlink ){
      return "Come on, numOfVlink > max vlink available, Please try again: "+numOfVlink + " > " + maxVL;
    } 
    try {
      logcat.info("delete all existing virtual link on the downstream direction");
      // Channels are removed before their links, here and in the finally block.
      virtualLinksManager.deleteAllVirtualLinkChannels(1);
      virtualLinksManager.deleteAllVirtualLinks(1);    
      logcat.info("initialize data structure");
      StringBuffer timeSummary = new StringBuffer("[Max number of virtual links that can be defined: ");
      timeSummary.append(maxVL).append(']');
      int[] vlinkIndex = new int[numOfVlink];
      String[] vlinkName  = new String[numOfVlink];
      int[] vlinkChannelIdxs = new int[numOfVlink];
      String[] vlinkChannelNames = new String[numOfVlink];
      int[] direction = new int[numOfVlink];
      int[][] agcOffset = new int[numOfVlink][1];
      String[][] pirValues = new String[numOfVlink][1];
      int[][] cirValues = new int[numOfVlink][1];
      int[][] alValues = new int[numOfVlink][1];

      String[] pirValue = new String[numOfVlink];

      int[] cirValue = new int[numOfVlink];

      int[] alValue = new int[numOfVlink];

      int idxTmp;
      // Link and channel i both get index i+1 and the channel's parent is link i+1; e.g. n=2 gives
      // links 1 and 2 with channels 1 and 2. Every link uses AGC offset 0 and the same fixed
      // values.
      for (int idx=0;idx<numOfVlink;idx++){
        idxTmp = idx+1;
        vlinkIndex[idx] = idxTmp;
        vlinkName[idx] = "virtual_link_bench_"+String.valueOf(idxTmp);
        vlinkChannelIdxs[idx]= idxTmp;
        vlinkChannelNames[idx]= "virtual_channel_bench_"+String.valueOf(idxTmp);
        direction[idx] = 1;
        agcOffset[idx][0] = 0;
        pirValues[idx][0] = "666666";
        cirValues[idx][0]= 66;
        alValues[idx][0] = 6;
        pirValue[idx] = "666666";
        cirValue[idx] = 66;
        alValue[idx] = 6;
      } 

      long startTime = System.currentTimeMillis();
      logcat.info("start adding time:"+startTime);
      // The timed span covers adding links then channels; both error arrays are ignored, and the
      // counts taken afterwards show what actually exists.
      addVirtualLinksIndices(vlinkIndex, vlinkName, direction, agcOffset, pirValues, cirValues, alValues);
      addVirtualLinkChannelsIndices(vlinkChannelIdxs, vlinkChannelNames, direction, pirValue, cirValue,
                                    alValue,vlinkIndex);
      long endTime = System.currentTimeMillis();
      logcat.info("end adding time:"+endTime);
      timeSummary.append("[Adding ").append(numOfVlink).append(" virtual link took: ");
      timeSummary.append(endTime-startTime).append(" milliseconds]");
      timeSummary.append(LINE_SEPARATOR);

      // validate add operation
      int validateOperation = virtualLinksManager.getValidVirtualLinksIndices(1).length;
      timeSummary.append("[Validate Add operation,");
      timeSummary.append(" number of existing virtual links are: ").append(validateOperation);
      validateOperation = virtualLinksManager.getValidVirtualLinkChannelsIndices(1).length;
      timeSummary.append(" number of existing virtual channels are: ").append(validateOperation);
      timeSummary.append(']');
      timeSummary.append(LINE_SEPARATOR);
      startTime = System.currentTimeMillis();
      logcat.info("start deleting time:"+startTime);
      // Deletion uses the per-link path, which removes each link's channels first.
      deleteVirtualLinksAndAssociateChannels(vlinkIndex, direction);
      endTime = System.currentTimeMillis();
      logcat.info("end deleting time:"+endTime);
      timeSummary.append("[Deleting ").append(numOfVlink).append(" virtual link took: ");
      timeSummary.append(endTime-startTime);
      timeSummary.append(" milliseconds]").append(LINE_SEPARATOR);
      // validate delete operation
      validateOperation = virtualLinksManager.getValidVirtualLinksIndices(1).length;
      timeSummary.append("[Validate Add operation,");
      timeSummary.append(" number of existing virtual links are: ").append(validateOperation);
      validateOperation = virtualLinksManager.getValidVirtualLinkChannelsIndices(1).length;
      timeSummary.append(" number of existing virtual channels are: ").append(validateOperation);
      timeSummary.append(']');
      timeSummary.append(LINE_SEPARATOR);
      return timeSummary.toString();
    }catch(Exception e){
      // Any failure returns a fixed message with the detail only in the log; the finally block
      // still clears direction 1.
      logcat.error("something went wrong, "+e.getMessage(),e);
      return "something went wrong, check the log file for more info";
    } finally {
      try {
        logcat.info("clear all virtual link on the downstream direction");
        virtualLinksManager.deleteAllVirtualLinkChannels(1);
        virtualLinksManager.deleteAllVirtualLinks(1);
      }  catch(Exception ee) {
        // A cleanup failure is only logged; the result already chosen is still returned.
        logcat.error("something went wrong again, run NO VIRTUAL LINK CLI command just to make sure no virtual link exist", ee);
      }
    }
  }
  

  /**
   * add vlinks indices
   * @param vlinkIndex virtual links indices
   * @param vlinkName virtual links names
   * @param direction 0 - up stream, 1 - down stream
   * @param agcOffset array of AGC offsets
   * @param pirValue PIR values
   * @param cirValue CIR values
   * @param alValue AL values
   */
  public Object[] addVirtualLinksIndices(int[] vlinkIndex, String[] vlinkName, int[] direction,
                                         int[][] agcOffset, String[][] pirValue, int[][] cirValue, int[][] alValue){
    logcat.debug("start addVirtualLinksIndices");
    // Add mode: each link is created only if its index is free, then its AGC values are set.
    Object[] retMsg = addVirtualLinksAndSetValues(vlinkIndex, vlinkName, direction, agcOffset, pirValue, cirValue, alValue, false);
    logcat.debug("end addVirtualLinksIndices");
    return retMsg;
  }


  /**
   * Deprecated API: adds vlinks together with one channel each.
   *
   * add vlinks indices
   * @param vlinkIndex virtual links indices
   * @param vlinkDirection 0 - up stream, 1 - down stream
   * @param agcOffset array of GC offsets, all must be 0
   * @param pirValue PIR values
   *
   */
  public Object[] addVirtualLinksIndices(int[] vlinkIndex, int[] vlinkDirection, int[] agcOffset, String[] pirValue)
                                         throws IllegalArgumentException{
    // Deprecated form: every offset must be 0, names are generated from the indices, CIR and AL
    // take the manager defaults, and each link gets a channel with the same index whose parent is
    // that link. E.g. indices {5, 7} create links 5 and 7 with channels 5 and 7 under them.
    long startTime = System.currentTimeMillis();
    logcat.debug("start addVirtualLinksIndices (deprecated API)");
    validateArrayLength(new int[]{vlinkIndex.length, vlinkDirection.length, agcOffset.length, pirValue.length},
                        "addVirtualLinksIndices");
    // Throws before anything is added if any offset is not 0.
    validateLegacyOffset(agcOffset);

    String[] vlName = generateVirtualLinkNamesForDeprecatedInterface(vlinkIndex);
    // Each PIR becomes a one-element row so it lines up with the single offset 0 built below.
    String[][] pirValues = createTwoDimensionStringArray(pirValue);
    int[][] cirValues = createTwoDimensionIntArray(vlinkIndex.length, VirtualLinksManager.DEFAULT_CIR_VALUE);
    int[][] alValues = createTwoDimensionIntArray(vlinkIndex.length, VirtualLinksManager.DEFAULT_AL_VALUE);
    int[][] agcOffsets = createTwoDimensionIntArray(vlinkIndex.length, 0);

    // add virtual links indices
    Object[] vLinkErrorMsgs = addVirtualLinksIndices(vlinkIndex, vlName, vlinkDirection, agcOffsets, pirValues, cirValues,
                                                     alValues);

    // add virtual channels indices
    String[] vcName = generateVirtualChannelNamesForDeprecatedInterface(vlinkIndex);
    int[] cirValue = createIntArray(vlinkIndex.length, VirtualLinksManager.DEFAULT_CIR_VALUE);
    int[] alValue = createIntArray(vlinkIndex.length, VirtualLinksManager.DEFAULT_AL_VALUE);
    // Channel indices and parent indices are both vlinkIndex, which gives the one channel per
    // link.
    Object[] vChannelErrorMsgs = addVirtualLinkChannelsIndices(vlinkIndex, vcName, vlinkDirection, pirValue,
                                                               cirValue, alValue, vlinkIndex);
    Object[] errorMsgs = (Object[]) mergeArrays(vLinkErrorMsgs, vChannelErrorMsgs);

    long endTime = System.currentTimeMillis();
    StringBuffer summary = new StringBuffer();
    final int vlinkIndexSize = vlinkIndex.length;
    summary.append(endTime - startTime).append(MICROSECOND_TO_ADD_VL_IDXES_AND_CHANNELS_AT_ONCE_DEPRECATED);
    // Both counts in the summary are the number of links, since one channel is made per link.
    summary.append('[').append(vlinkIndexSize).append(',').append(vlinkIndexSize);
    summary.append(']').append(LINE_SEPARATOR);
    logcat.info(summary.toString());
    return errorMsgs;
  }


  /**
   * set vlinks pir value
   * @param vlinkIdx virtual links indices
   * @param direction 0 - up stream, 1 - down stream
   * @param agcOffset array of AGC offsets
   * @param pirValue PIR values
   * @param cirValue CIR values
   * @param alValue AL values
   */
  public Object[] setVirtualLinksPirALAndCirValues(int[] vlinkIdx, int[] direction, int[][] agcOffset,
                                                   String[][] pirValue, int[][] cirValue, int[][] alValue){
    logcat.debug("start setVirtualLinksPirALAndCirValues");

    // Set mode with null names: no link is created, names are not length-checked, and the AGC name
    // lookup receives a null name.
    Object[] retMsg = addVirtualLinksAndSetValues(vlinkIdx, null, direction, agcOffset, pirValue, cirValue, alValue, true);
    logcat.debug("end setVirtualLinksPirALAndCirValues");
    return retMsg;
  }


  /**
   * add/set vlinks indices
   * @param vlinkIdx virtual links indices
   * @param vlinkName virtual links names
   * @param vlinkDirection 0 - up stream, 1 - down stream
   * @param agcOffset array of AGC offsets
   * @param pirValue PIR values
   * @param cirValue CIR values
   * @param alValue AL values
   * @param setValuesOnly true to set the values of existing vlink, false to first add vlink followed by set values
   */
  private Object[] addVirtualLinksAndSetValues(int[] vlinkIdx, String[] vlinkName, int[] vlinkDirection, int[][] agcOffset,
                                               String[][] pirValue, int[][] cirValue, int[][] alValue, boolean setValuesOnly) {
    // Per link, in add mode it creates the link only when the index is free in that direction,
    // then for each offset in the link's offset row it looks up the AGC name and sets PIR, CIR and
    // AL from the same column of the value rows. Failures are caught per link and per offset,
    // logged, and returned as {index, direction, PIR, message}.
    final boolean isDebugEnabled = logcat.isDebugEnabled();
    if (isDebugEnabled) { 
      logcat.debug("start addVirtualLinksAndSetValues input parameters: "+LINE_SEPARATOR);
      logcat.debug("setValuesOnly: "+setValuesOnly+LINE_SEPARATOR);
      logcat.debug("vlinkIdx: "+intArrayToString(vlinkIdx)+LINE_SEPARATOR);
      logcat.debug("vlinkName: "+stringArrayToString(vlinkName)+LINE_SEPARATOR);
      logcat.debug("vlinkDirection: "+intArrayToString(vlinkDirection)+LINE_SEPARATOR);
      logcat.debug("agcOffset: "+intArrayToString(agcOffset)+LINE_SEPARATOR);
      logcat.debug("pirValue: "+stringArrayToString(pirValue)+LINE_SEPARATOR);
      logcat.debug("cirValue: "+intArrayToString(cirValue)+LINE_SEPARATOR);
      logcat.debug("alValue: "+intArrayToString(alValue)+LINE_SEPARATOR);
    }

    // Names join the length check only in set mode with names given; agcOffset never does, because
    // it may be a single shared row.
    if ( setValuesOnly && (vlinkName != null) ){
      validateArrayLength(new int[]{vlinkIdx.length, vlinkName.length, vlinkDirection.length, pirValue.length, cirValue.length,
                          alValue.length},"addVirtualLinksAndSetValues");
    }else {
      validateArrayLength(new int[]{vlinkIdx.length, vlinkDirection.length, pirValue.length, cirValue.length,
                          alValue.length},"addVirtualLinksAndSetValues");
    }

    boolean agcOffsetApplyToAll = false;
    // One offset row for several links is shared; with a single link that row is simply the link's
    // own.
    if ( (agcOffset.length == 1) && (vlinkIdx.length > 1) ){
      agcOffsetApplyToAll = true;
    }

    ArrayList errorMsgs = new ArrayList();

    final int arraySize = vlinkIdx.length;
    int[] currentAgcOffset;
    // set to false when the virtual link could not be created, which skips setting its AGC values
    boolean isVirtualLinkIndexExist = true;
    StringBuffer report = null;
    // Only the first exception of each kind is logged with its stack trace unless debug is on;
    // later ones log just the message, keeping large batches readable.
    boolean isFirstCreateException = true;
    boolean isFirstSetException = true;
    int alreadyExistVLCounter = 0;
    int exceptionVLCounter = 0;
    final StringBuffer alreadyExistVLMsg = new StringBuffer();
    alreadyExistVLMsg.append(FAILED_TO_ADD_VL_IDXES__ALREADY_EXIST);
    for (int idx=0; idx < arraySize;idx++){
      isVirtualLinkIndexExist = true;
      // create virtual link - only in case setValuesOnly is false
      if (!setValuesOnly) {
        try {
          VirtualLinkInfoArray vlinkArray = virtualLinksManager.getDirectionVirtualLinkInfo(vlinkDirection[idx]);
          // An existing index is not overwritten: it is counted, reported with its first PIR, and
          // its values are left alone.
          if(!vlinkArray.isVirtualLinkExist(vlinkIdx[idx])){
            virtualLinksManager.addVirtualLink(vlinkDirection[idx], vlinkIdx[idx], vlinkName[idx]);
          } else {
            isVirtualLinkIndexExist = false;
            alreadyExistVLCounter++;
            if (isDebugEnabled) {
              alreadyExistVLMsg.append('[').append(vlinkIdx[idx]).append(',');
              alreadyExistVLMsg.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
            }
            report = new StringBuffer();
            report.append(FAILED_TO_ADD_VL_IDX__ALREADY_EXIST);
            report.append('[').append(vlinkIdx[idx]).append(',');
            report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
            // The PIR in the error entry is the first of the row, so rows must not be empty here.
            errorMsgs.add(new String[]{String.valueOf(vlinkIdx[idx]), String.valueOf(vlinkDirection[idx]), pirValue[idx][0], report.toString()});
          }
        } catch(Exception e){
          exceptionVLCounter++;
          isVirtualLinkIndexExist = false;
          report = new StringBuffer();
          report.append(FAILED_TO_ADD_VL_IDX);
          report.append('[').append(vlinkIdx[idx]).append(',');
          report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
          if (isFirstCreateException || isDebugEnabled) {
            logcat.warn(report.toString(), e);
            isFirstCreateException = false;
          } else {
            logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
          }
          errorMsgs.add(new String[]{String.valueOf(vlinkIdx[idx]), String.valueOf(vlinkDirection[idx]), pirValue[idx][0], report.toString()});
        }
      }
      // set virtual link values only if the virtual link was created successfully or only values are set
      if ( isVirtualLinkIndexExist ) {
        // Offset row and value rows line up by column: with offsets {0, 2} and PIR row {p0, p1},
        // offset 0 gets p0 and offset 2 gets p1, so each value row needs at least as many entries
        // as the offset row.
        if (agcOffsetApplyToAll){
          currentAgcOffset = agcOffset[0];
        }else{
          currentAgcOffset = agcOffset[idx];
        }
        String name = null;
        String agcName = null;
        int agcOffsetlength = currentAgcOffset.length;
        for (int agcOffsetIdx=0;agcOffsetIdx<agcOffsetlength;agcOffsetIdx++ ) {
          try {
            name = vlinkName == null ? null : vlinkName[idx];
            // The AGC name comes from the manager for each offset, given direction, index, the
            // link name (null in set mode without names) and the offset.
            agcName = virtualLinksManager.getVirtualLinksAppAGCName(vlinkDirection[idx], vlinkIdx[idx],
                                                                    name, currentAgcOffset[agcOffsetIdx]);
            virtualLinksManager.setVirtualLinkGCValues(vlinkDirection[idx], vlinkIdx[idx], agcName,
                                                       currentAgcOffset[agcOffsetIdx], pirValue[idx][agcOffsetIdx],
                                                       cirValue[idx][agcOffsetIdx], alValue[idx][agcOffsetIdx]);
            StringBuffer report1 = new StringBuffer();
            report1.append("Added CIR, PIR .. \n").append(pirValue[idx][agcOffsetIdx]).append(", CIR ").append(cirValue[idx][agcOffsetIdx]);
            report1.append(", AL ").append(alValue[idx][agcOffsetIdx]).append(" to virtual link name ").append(agcName);
            report1.append(", index ").append(vlinkIdx[idx]).append(", direction ");
            report1.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(", gc offset ").append(currentAgcOffset[agcOffsetIdx]);
            logcat.info(report1.toString());
          } catch (Exception e) {
            report = new StringBuffer();
            report.append("Failed to set PIR ").append(pirValue[idx][agcOffsetIdx]);
            report.append(", CIR ").append(cirValue[idx][agcOffsetIdx]);
            report.append(", AL ").append(alValue[idx][agcOffsetIdx]).append(" to virtual link name ").append(agcName);
            report.append(", index ").append(vlinkIdx[idx]).append(", direction ");
            report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(", gc offset ").append(currentAgcOffset[agcOffsetIdx]);

            if (isFirstSetException || isDebugEnabled) {
              logcat.warn(report.toString(), e);
              isFirstSetException = false;
            } else {
              logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
            }
            // A failed offset does not stop the remaining offsets of the same link.
            errorMsgs.add(new String[]{String.valueOf(vlinkIdx[idx]), String.valueOf(vlinkDirection[idx]), pirValue[idx][agcOffsetIdx], report.toString()});
          }
        }
      }
    }
    // Counts of already-existing and failed creations are logged at info even when zero.
    logcat.info(alreadyExistVLCounter+FAILED_TO_ADD_VL_IDXES__ALREADY_EXIST_COUNTER);
    logcat.info(exceptionVLCounter+FAILED_TO_ADD_VL_IDXES__EXCEPTION_COUNTER);
    if (isDebugEnabled) logcat.debug("end addVirtualLinksAndSetValues,"+alreadyExistVLMsg);
    return errorMsgs.toArray();
  }


  /**
   * add virtual channels indices
   * @param vlinkChannelIdxs virtual channels indices
   * @param vlinkChannelNames virtual channels names
   * @param directions 0 - up stream, 1 - down stream
   * @param pirValues array of PIR values
   * @param cirValues array of CIR values
   * @param alValues array of AL values
   * @param parentVlinkIdxs array of parent virtual links indices
   */
  public Object[] addVirtualLinkChannelsIndices(int[] vlinkChannelIdxs, String[] vlinkChannelNames, int[] directions,
                                                String[] pirValues, int[] cirValues, int[] alValues, int[] parentVlinkIdxs){
    logcat.debug("start addVirtualLinkChannelsIndices");
    // Add mode: each channel is created under its parent link and then its values are set.
    Object[] retMsg = addVirtualLinkChannelsAndSetValues(vlinkChannelIdxs, vlinkChannelNames, directions, pirValues,
                                                         cirValues, alValues, parentVlinkIdxs, false);
    logcat.debug("end addVirtualLinkChannelsIndices");
    return retMsg;
  }


  /**
   *
   * @param vlinkIndex virtual link index
   * @param vlinkDirection 0 - up stream, 1 - down stream
   * @param gcOffset AGC offset
   * @param pirValue PIR value
   * @return an array of error messages, empty when all went well
   * @throws IllegalArgumentException run time exception
   * Deprecated API.
   */
  public Object[] setVLinkPIRValue(int[] vlinkIndex, int[] vlinkDirection, int[] gcOffset, String[] pirValue) throws IllegalArgumentException{
    // Deprecated per-entry update in set mode with CIR and AL reset to manager defaults. Offset 0
    // updates the channel whose index and parent both equal the link index; any other offset
    // updates that AGC offset of the link. E.g. index 3 with offset 0 updates channel 3 under link
    // 3, with offset 2 it updates link 3 at offset 2.
    final boolean isDebugEnabled =logcat.isDebugEnabled();
    if (isDebugEnabled) {
      logcat.debug("start setVLinkPIRValue input parameters (deprecated API): "+LINE_SEPARATOR);
      logcat.debug("vlinkIndex: "+intArrayToString(vlinkIndex)+LINE_SEPARATOR);
      logcat.debug("vlinkDirection: "+intArrayToString(vlinkDirection)+LINE_SEPARATOR);
      logcat.debug("gcOffset: "+intArrayToString(gcOffset)+LINE_SEPARATOR);
      logcat.debug("pirValue: "+stringArrayToString(pirValue)+LINE_SEPARATOR);
    }
    Object[] errorMsgs = new Object[]{};
    Object[] tmpErrorMsgs;
    for (int idx=0; idx< vlinkIndex.length; idx++) {
      // The generated name is non-null and given in set mode, so the names array joins the
      // one-element length check in both branches.
      String vlinkName = generateVirtualChannelNameForDeprecatedInterface(vlinkIndex[idx]);
      int[] cirValue = createIntArray(1, VirtualLinksManager.DEFAULT_CIR_VALUE);
      int[] alValue = createIntArray(1, VirtualLinksManager.DEFAULT_AL_VALUE);
      if (gcOffset[idx] == 0) {
        tmpErrorMsgs = addVirtualLinkChannelsAndSetValues(new int[]{vlinkIndex[idx]}, new String[]{vlinkName},
                                                          new int[]{vlinkDirection[idx]}, new String[]{pirValue[idx]}, cirValue, alValue, new int[]{vlinkIndex[idx]}, true);
      } else {
        int[][] cirValues = createTwoDimensionIntArray(1, VirtualLinksManager.DEFAULT_CIR_VALUE);
        int[][] alValues = createTwoDimensionIntArray(1, VirtualLinksManager.DEFAULT_AL_VALUE);
        int[][] gcOffsets = createTwoDimensionIntArray(1, gcOffset[idx]);
        String[][] priValues = createTwoDimensionStringArray(new String[]{pirValue[idx]} );
        tmpErrorMsgs = addVirtualLinksAndSetValues(new int[]{vlinkIndex[idx]}, new String[]{vlinkName}, new int[]{vlinkDirection[idx]},
                                                   gcOffsets, priValues, cirValues, alValues, true);
      }
      // The first entry's array is taken as is and later ones are appended; an empty input returns
      // the initial empty array.
      if (idx == 0) {
       errorMsgs = tmpErrorMsgs;
      } else {
       errorMsgs = (Object[])mergeArrays(errorMsgs, tmpErrorMsgs);
      }
    }
    if ( isDebugEnabled) logcat.debug("end setVLinkPIRValue (deprecated API)");
    return errorMsgs;
  }


  /**
   * set vlink channel PIR, CIR and AL values
   * @param vlinkChannelIdxs channel indices
   * @param directions directions
   * @param pirValues PIR value
   * @param cirValues CIR value
   * @param alValues AL value
   * @param parentVLinkIdxs parent indices
   */
  public Object[] setVirtualLinkChannelsPirALAndCirValues(int[] vlinkChannelIdxs, int[] directions, String[] pirValues,
                                                          int[] cirValues, int[] alValues, int[] parentVLinkIdxs){
    logcat.debug("start setVirtualLinkChannelsPirALAndCirValues");
    // Set mode with null names: channels are not created and names are not length-checked.
    Object[] retMeg = addVirtualLinkChannelsAndSetValues(vlinkChannelIdxs, null, directions, pirValues, cirValues,
                                                         alValues, parentVLinkIdxs, true);
    logcat.debug("end setVirtualLinkChannelsPirALAndCirValues");
    return retMeg;
  }


  /**
   * add/set virtual channels
   * @param vlinkChannelIdx channel indices
   * @param linkChannelName channel names, may be null when only values are set
   * @param vlinkDirection directions
   * @param pirValue PIR values
   * @param cirValue CIR values
   * @param alValue AL values
   * @param parentVlinkIdxs parent virtual links indices
   * @param setValuesOnly true to set the values of existing channel, false to first add channel followed by set values
   */
  private Object[] addVirtualLinkChannelsAndSetValues(int[] vlinkChannelIdx, String[] linkChannelName,
                                                      int[] vlinkDirection, String[] pirValue, int[] cirValue,
                                                      int[] alValue, int[] parentVlinkIdxs, boolean setValuesOnly){
    // Per channel, in add mode it calls addVirtualLinkChannel without checking existence first, so
    // a duplicate is handled by the manager; a failed add skips value setting for that channel.
    // Values are set in one call and reported as gc offset 0. Error entries carry the parent link
    // index in their first field.
    final boolean isDebugEnabled = logcat.isDebugEnabled();
    if (isDebugEnabled) {
      logcat.debug("start addVirtualLinkChannelsAndSetValues input parameters: "+LINE_SEPARATOR);
      logcat.debug("setValuesOnly: "+setValuesOnly+LINE_SEPARATOR);
      logcat.debug("vlinkChannelIdx: "+intArrayToString(vlinkChannelIdx)+LINE_SEPARATOR);
      logcat.debug("linkChannelName: "+stringArrayToString(linkChannelName)+LINE_SEPARATOR);
      logcat.debug("vlinkDirection: "+intArrayToString(vlinkDirection)+LINE_SEPARATOR);
      logcat.debug("pirValue: "+stringArrayToString(pirValue)+LINE_SEPARATOR);
      logcat.debug("cirValue: "+intArrayToString(cirValue)+LINE_SEPARATOR);
      logcat.debug("alValue: "+intArrayToString(alValue)+LINE_SEPARATOR);
      logcat.debug("parentVlinkIdxs: "+intArrayToString(parentVlinkIdxs)+LINE_SEPARATOR);
    }

    // Names join the length check only in set mode with names given.
    if ( setValuesOnly && (linkChannelName != null) ){
      validateArrayLength(new int[]{vlinkChannelIdx.length, linkChannelName.length, vlinkDirection.length, pirValue.length,
                                    cirValue.length, alValue.length, parentVlinkIdxs.length},"addVirtualLinkChannelsAndSetValues");
    }else {
      validateArrayLength(new int[]{vlinkChannelIdx.length, vlinkDirection.length, pirValue.length, cirValue.length,
                                    alValue.length, parentVlinkIdxs.length},"addVirtualLinkChannelsAndSetValues");
    }

    ArrayList errorMsgs = new ArrayList();

    final int arraySize = vlinkChannelIdx.length;
    // set to false when the channel could not be created, which skips setting its values
    boolean isVirtualLinkChannelExist = true;
    StringBuffer report = null;
    boolean isFirstCreateException = true;
    boolean isFirstSetException = true;
    for (int i=0; i < arraySize; i++) {
      isVirtualLinkChannelExist = true;
      // create virtual channel - only in case setValuesOnly is false
      if (!setValuesOnly) {
        try {
          virtualLinksManager.addVirtualLinkChannel(vlinkDirection[i], vlinkChannelIdx[i], linkChannelName[i], parentVlinkIdxs[i]);
        } catch(Exception e){
          isVirtualLinkChannelExist = false;
          report = new StringBuffer();
          report.append("Failed to add virtual channel name ").append(linkChannelName[i]);
          report.append(", index ").append(vlinkChannelIdx[i]).append(", parent virtual link index ").append(parentVlinkIdxs[i]);
          report.append(", direction ").append(SeCardsApi.getDirectionAsString(vlinkDirection[i]));
          if (isFirstCreateException || isDebugEnabled) {
            logcat.warn(report.toString(), e);
            isFirstCreateException = false;
          } else {
            logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
          }
          errorMsgs.add(new String[]{String.valueOf(parentVlinkIdxs[i]), String.valueOf(vlinkDirection[i]), pirValue[i], report.toString()});
        }
      }
      if (isVirtualLinkChannelExist) {
        try {
          virtualLinksManager.setVirtualLinkChannelGCValues(vlinkDirection[i], vlinkChannelIdx[i], pirValue[i], cirValue[i], alValue[i]);
        } catch(Exception e){
          report = new StringBuffer();
          report.append("Failed to set PIR ").append(pirValue[i]).append(new StringBuffer().append(", CIR ").append(cirValue[i]).toString());
          // The name is read null-safely because set mode may pass no names.
          report.append(", AL ").append(alValue[i]).append(" to virtual link channel name ").append(linkChannelName == null ? null : linkChannelName[i]);
          report.append(", index ").append(vlinkChannelIdx[i]).append(", parent virtual link index ").append(parentVlinkIdxs[i]);
          report.append(", direction ").append(SeCardsApi.getDirectionAsString(vlinkDirection[i])).append(", gc offset 0");
          if (isFirstSetException || isDebugEnabled) {
            logcat.warn(report.toString(), e);
            isFirstSetException = false;
          } else {
            logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
          }
          errorMsgs.add(new String[]{String.valueOf(parentVlinkIdxs[i]), String.valueOf(vlinkDirection[i]), pirValue[i], report.toString()});
        }
      }
    }
    if ( isDebugEnabled) logcat.debug("end addVirtualLinkChannelsAndSetValues");
    return errorMsgs.toArray();
  }


  /**
   * Deprecated API: removes the channels with the given indices and then the virtual links.
   * @param vlinkIndex virtual links indices
   * @param vlinkDirection 0 - up stream, 1 - down stream
   */
  public void removeVirtualLinksIndices(int[] vlinkIndex, int[] vlinkDirection) {
    // Deprecated pair removal: channels whose indices equal the given link indices are deleted
    // first, then the links, matching the one channel per link the deprecated add creates. Errors
    // are only logged.
    logcat.debug("start removeVirtualLinksIndices (deprecated API)");
    long startTime = System.currentTimeMillis();
    deleteVirtualLinkChannelsIndices(vlinkIndex, vlinkDirection);
    deleteVirtualLinksIndices(vlinkIndex, vlinkDirection);
    long endTime = System.currentTimeMillis();
    StringBuffer summary = new StringBuffer();
    summary.append(endTime-startTime).append(MICROSECOND_TO_DELETE_VL_IDXES_AND_CHANNELS_DEPRECATED);
    summary.append('[').append(vlinkIndex.length).append(']').append(LINE_SEPARATOR);
    logcat.info(summary.toString());
  }


  /**
   * remove vlink and associated channels
   * @param vlinkIndex virtual link index
   * @param vlinkDirection virtual link direction
   */
  public void deleteVirtualLinksAndAssociateChannels(int[] vlinkIndex, int[] vlinkDirection) {
    logcat.debug("start deleteVirtualLinksAndAssociateChannels");
    // The void form discards the error list; failures still appear in the log.
    deleteVirtualLinksAndAssociateChannels(vlinkIndex, vlinkDirection, false);
    logcat.debug("end deleteVirtualLinksAndAssociateChannels");
  }


  /**
   * remove vlink and associated channels
   * @param vlinkIndex virtual link index
   * @param vlinkDirection virtual link direction
    * @return an object array of error messages
   */
  public Object[] deleteVirtualLinksAndAssociateChannels(int[] vlinkIndex, int[] vlinkDirection, boolean retErrorMsg) {
    // Per link: if it exists in that direction, its current channel indices are read and deleted,
    // then the link is deleted. Missing links count as not found, and exceptions are caught per
    // link. Messages, when asked for, are plain Strings.
    final long startTime = System.currentTimeMillis();
    final boolean isDebugEnabled = logcat.isDebugEnabled();
    if (isDebugEnabled) {
      logcat.debug("start deleteVirtualLinksAndAssociateChannels input parameters: "+LINE_SEPARATOR);
      logcat.debug("retErrorMsg: "+retErrorMsg+LINE_SEPARATOR);
      logcat.debug("vlinkIndex: "+intArrayToString(vlinkIndex)+LINE_SEPARATOR);
      logcat.debug("vlinkDirection: "+intArrayToString(vlinkDirection)+LINE_SEPARATOR);
    }
    final ArrayList errorMsgs = new ArrayList();
    boolean isFirstException = true;
    int notFoundVLCounter = 0;
    int exceptionVLCounter = 0;
    final StringBuffer notFoundVLMsg = new StringBuffer();
    notFoundVLMsg.append(FAILED_TO_DELETE_VL_IDXES__NOT_FOUND);
    for(int idx=0; idx<vlinkIndex.length; idx++){
      StringBuffer report = null;
      try {
        VirtualLinkInfoArray vlinkArray = virtualLinksManager.getDirectionVirtualLinkInfo(vlinkDirection[idx]);
        if(vlinkArray.isVirtualLinkExist(vlinkIndex[idx])) {
          VirtualLinkInfo vlInfo = vlinkArray.getVirtualLinkInfoByVLIdx(vlinkIndex[idx]);
          int[] channels = vlInfo.getChannelIndexs();
          int[] directions = new int[channels.length];
          // All the link's channels get the link's direction, since they were read from that
          // direction's link info.
          Arrays.fill(directions, vlinkDirection[idx]);
          deleteVirtualLinkChannelsIndices(channels, directions);
          // retErrorMsg is passed on, but this inner call's returned messages are not added to
          // errorMsgs; its failures appear in its own log summary.
          deleteVirtualLinksIndices(new int[]{vlinkIndex[idx]}, new int[]{vlinkDirection[idx]}, retErrorMsg);
        } else {
          notFoundVLCounter++;
          if (retErrorMsg) {
            report = new StringBuffer();
            report.append(FAILED_TO_DELETE_VL_IDX_AND_CHANNELS__NOT_FOUND);
            report.append('[').append(vlinkIndex[idx]).append(',');
            report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
            errorMsgs.add(report.toString());
          }
          if (isDebugEnabled) {
            notFoundVLMsg.append('[').append(vlinkIndex[idx]).append(',');
            notFoundVLMsg.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
          }
        }
      } catch(Exception e) {
        exceptionVLCounter++;
        report = new StringBuffer();
        report.append(FAILED_TO_DELETE_VL_IDX_AND_CHANNELS);
        report.append('[').append(vlinkIndex[idx]).append(',');
        report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
        if (isFirstException || isDebugEnabled) {
          logcat.warn(report.toString(), e);
          isFirstException = false;
        } else {
          logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
        }
        if (retErrorMsg) {
          errorMsgs.add(report.toString());
        }
      }
    }
    final long endTime = System.currentTimeMillis();
    StringBuffer summary = new StringBuffer();
    // Summary lines: not-found count, exception count, then elapsed time with the number of links
    // requested.
    summary.append(notFoundVLCounter).append(FAILED_TO_DELETE_VL_IDXES__NOT_FOUND_COUNTER).append(LINE_SEPARATOR);
    summary.append(exceptionVLCounter).append(FAILED_TO_DELETE_VL_IDXES__EXCEPTION_COUNTER).append(LINE_SEPARATOR);
    summary.append(endTime - startTime).append(MICROSECOND_TO_DELETE_VL_IDXES_AND_CHANNELS);
    summary.append('[').append(vlinkIndex.length).append(']').append(LINE_SEPARATOR);
    logcat.info(summary.toString());
    if (isDebugEnabled) logcat.debug("end deleteVirtualLinksAndAssociateChannels, "+notFoundVLMsg);
    return errorMsgs.toArray();
  }


  /**
   * remove vlinks indices
   * @param vlinkIndex virtual links indices
   * @param vlinkDirection 0 - up stream, 1 - down stream
   */
  public void deleteVirtualLinksIndices(int[] vlinkIndex, int[] vlinkDirection) {
    logcat.debug("start deleteVirtualLinksIndices");
    // The void form discards the error list; failures still appear in the log.
    deleteVirtualLinksIndices(vlinkIndex, vlinkDirection, false);
    logcat.debug("end deleteVirtualLinksIndices");
  }


  /**
   * remove vlinks indices
   * @param vlinkIndex virtual links indices
   * @param vlinkDirection 0 - up stream, 1 - down stream
   * @return an array of error message
   */
  public Object[] deleteVirtualLinksIndices(int[] vlinkIndex, int[] vlinkDirection, boolean retErrorMsg) {
    // Deletes only the links themselves; channels are left to the caller, which is why the
    // combined and deprecated paths delete channels first. E.g. deleting {1, 2} where only 1
    // exists counts 2 as not found, with a message only when retErrorMsg is true.
    final boolean isDebugEnabled = logcat.isDebugEnabled();
    if (isDebugEnabled) {
      logcat.debug("start deleteVirtualLinksIndices input parameters: "+LINE_SEPARATOR);
      logcat.debug("retErrorMsg: "+retErrorMsg+LINE_SEPARATOR);
      logcat.debug("vlinkIndex: "+intArrayToString(vlinkIndex)+LINE_SEPARATOR);
      logcat.debug("vlinkDirection: "+intArrayToString(vlinkDirection)+LINE_SEPARATOR);
    }
    final ArrayList errorMsgs = new ArrayList();
    final int vlinkAttayLength = vlinkIndex.length;
    boolean isFirstException = true;
    int notFoundVLCounter = 0;
    int exceptionVLCounter = 0;
    final StringBuffer notFoundVLMsg = new StringBuffer();
    notFoundVLMsg.append(FAILED_TO_DELETE_VL_IDXES__NOT_FOUND);
    for(int idx=0; idx<vlinkAttayLength; idx++){
      StringBuffer report = null;
      try {
        VirtualLinkInfoArray vlinkArray = virtualLinksManager.getDirectionVirtualLinkInfo(vlinkDirection[idx]);
        if(vlinkArray.isVirtualLinkExist(vlinkIndex[idx])) {
          virtualLinksManager.deleteVirtualLink(vlinkDirection[idx], vlinkIndex[idx]);
        } else {
          notFoundVLCounter++;
          if (retErrorMsg) {
            report = new StringBuffer();
            report.append(FAILED_TO_DELETE_VL_IDX__NOT_FOUND);
            report.append('[').append(vlinkIndex[idx]).append(',');
            report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
            errorMsgs.add(report.toString());
          }
          if (isDebugEnabled) {
            notFoundVLMsg.append('[').append(vlinkIndex[idx]).append(',');
            notFoundVLMsg.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
          }
        }
      } catch(Exception e) {
        exceptionVLCounter++;
        report = new StringBuffer();
        report.append(FAILED_TO_DELETE_VL_IDX);
        report.append('[').append(vlinkIndex[idx]).append(',');
        report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
        if (isFirstException || isDebugEnabled) {
          logcat.warn(report.toString(), e);
          isFirstException = false;
        } else {
          logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
        }
        if (retErrorMsg) {
          errorMsgs.add(report.toString());
        }
      }
    }
    StringBuffer summary = new StringBuffer();
    summary.append(notFoundVLCounter).append(FAILED_TO_DELETE_VL_IDXES__NOT_FOUND_COUNTER).append(LINE_SEPARATOR);
    summary.append(exceptionVLCounter).append(FAILED_TO_DELETE_VL_IDXES__EXCEPTION_COUNTER).append(LINE_SEPARATOR);
    logcat.info(summary.toString());
    if (isDebugEnabled) logcat.debug("end deleteVirtualLinksIndices, "+notFoundVLMsg);
    return errorMsgs.toArray();
  }


  /**
   * remove vlink channels indices
   * @param vlinkChannelIndex virtual channel indices
   * @param vlinkDirection 0 - up stream, 1 - down stream
   *
   */
  public void deleteVirtualLinkChannelsIndices(int[] vlinkChannelIndex, int[] vlinkDirection) {
    // The void form discards the error list; failures still appear in the log.
    deleteVirtualLinkChannelsIndices(vlinkChannelIndex, vlinkDirection, false);
  }


  /**
   * remove vlink channels indices
   * @param vlinkChannelIndex virtual channel indices
   * @param vlinkDirection 0 - up stream, 1 - down stream
   * @return an array of error message
   */
  public Object[] deleteVirtualLinkChannelsIndices(int[] vlinkChannelIndex, int[] vlinkDirection, boolean retErrorMsg) {
    // Same pattern for channels: existence check in the given direction, delete, count not-found
    // and failed entries, then log a two-line summary.
    final boolean isDebugEnabled = logcat.isDebugEnabled();
    if (isDebugEnabled) {
      logcat.debug("start deleteVirtualLinkChannelsIndices input parameters: "+LINE_SEPARATOR);
      logcat.debug("retErrorMsg: "+retErrorMsg+LINE_SEPARATOR);
      logcat.debug("vlinkChannelIndex: "+intArrayToString(vlinkChannelIndex)+LINE_SEPARATOR);
      logcat.debug("vlinkDirection: "+intArrayToString(vlinkDirection)+LINE_SEPARATOR);
    }
    final ArrayList errorMsgs = new ArrayList();
    final int vlinkChannelLength = vlinkChannelIndex.length;
    boolean isFirstException = true;
    int notFoundVLCCounter = 0;
    int exceptionVLCCounter = 0;
    final StringBuffer notFoundVLCMsg = new StringBuffer();
    notFoundVLCMsg.append(FAILED_TO_DELETE_VL_CHANNEL_IDXES__NOT_FOUND);
    for(int idx=0; idx<vlinkChannelLength; idx++){
      StringBuffer report = null;
      try {
        VirtualLinkInfoArray vlinkArray = virtualLinksManager.getDirectionVirtualLinkInfo(vlinkDirection[idx]);
        if(vlinkArray.isVirtualChannelExist(vlinkChannelIndex[idx])){
          virtualLinksManager.deleteVirtualLinkChannel(vlinkDirection[idx], vlinkChannelIndex[idx]);
        } else {
          notFoundVLCCounter++;
          if (retErrorMsg) {
            report = new StringBuffer();
            report.append(FAILED_TO_DELETE_VL_CHANNEL_IDX__NOT_FOUND);
            report.append('[').append(vlinkChannelIndex[idx]).append(',');
            report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
            errorMsgs.add(report.toString());
          }
          if (isDebugEnabled) {
            notFoundVLCMsg.append('[').append(vlinkChannelIndex[idx]).append(',');
            notFoundVLCMsg.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
          }
        }
      } catch(Exception e) {
        exceptionVLCCounter++;
        report = new StringBuffer();
        report.append(FAILED_TO_DELETE_VL_CHANNEL_IDX);
        report.append('[').append(vlinkChannelIndex[idx]).append(',');
        report.append(SeCardsApi.getDirectionAsString(vlinkDirection[idx])).append(']');
        if (isFirstException || isDebugEnabled) {
          logcat.warn(report.toString(), e);
          isFirstException = false;
        } else {
          logcat.warn(report.toString() + ", Append exception message: " + e.getMessage());
        }
        if (retErrorMsg) {
          errorMsgs.add(report.toString());
        }
      }
    }
    final StringBuffer summary = new StringBuffer();
    summary.append(notFoundVLCCounter).append(FAILED_TO_DELETE_VL_CHANNEL_IDXES__NOT_FOUND_COUNTER).append(LINE_SEPARATOR);
    summary.append(exceptionVLCCounter).append(FAILED_TO_DELETE_VL_CHANNEL_IDXES__EXCEPTION_COUNTER).append(LINE_SEPARATOR);
    logcat.info(summary.toString());
    if (isDebugEnabled) logcat.debug("end deleteVirtualLinkChannelsIndices, "+notFoundVLCMsg);
    return errorMsgs.toArray();
  }


  /**
   * get maximum number of vlinks
   */
  public int getMaxNumberOfVlinks(){
    // Deprecated alias of getMaxNumberOfVirtualLinks; both log at info and return the manager's
    // maximum.
    int maxNumberOfVlinks = getMaxNumberOfVirtualLinks();
    logcat.info("getMaxNumberOfVlinks, maxNumberOfVlinks (Deprecated API) = "+maxNumberOfVlinks);
    return maxNumberOfVlinks;
  }


  /**
   * get maximum number of vlinks
   */
  public int getMaxNumberOfVirtualLinks(){
    int maxNumberOfVlinks = virtualLinksManager.getMaxNumberOfVlinks();
    logcat.info("getMaxNumberOfVirtualLinks, maxNumberOfVlinks = "+maxNumberOfVlinks);
    return maxNumberOfVlinks;
  }


  /**
   * get the number of vlinks that can be created on the provided direction based on current configuration
   */
  public int getNumberOfVirtualLinksAvailable(int direction){
    SeCardsApi.validateDirection(direction);

    // Integer division of the GCs still available by the template size of that direction; e.g. 100
    // available GCs and a template of 8 give 12, and a template size of 0 throws
    // ArithmeticException.
    int numberOfGCsAvailable = virtualLinksManager.getNumberOfGCsAvailable(direction);
    int numVirtualLinksGCTemplateSize = getVirtualLinksGCTemplateSize(direction);
    int maxVlinksNum = numberOfGCsAvailable/numVirtualLinksGCTemplateSize;

    if (logcat.isDebugEnabled()) {
      logcat.debug("getNumberOfVirtualLinksAvailable, numberOfGCsAvailable = "+numberOfGCsAvailable);
      logcat.debug("getNumberOfVirtualLinksAvailable, numVirtualLinksGCTemplateSize = "+numVirtualLinksGCTemplateSize);
    }
    logcat.info("getNumberOfVirtualLinksAvailable, maxVlinksNum = "+maxVlinksNum);

    return maxVlinksNum;

  }


  public long getMaxNetworkSideBwValue(){
    // Plain pass-throughs to the manager; this bean adds no checks.
    return virtualLinksManager.getMaxNetworkSideBwValue();
  }


  public long getMaxAgcBwValue(){
    return virtualLinksManager.getMaxAgcBwValue();
  }


  public boolean isVirtualLinkDebugMode(){
    // Debug mode is held by the manager, which VirtualLinksCli shares, so changing it here also
    // affects the CLI side.
    return virtualLinksManager.isDebugMode();
  }


  public void setVirtualLinkDebugMode(boolean flag){
    virtualLinksManager.setDebugMode(flag);
  }


  /**
   * Rejects the first non-zero offset; e.g. {0, 0, 3} throws naming index 2. Used by the
   * deprecated add, which only takes offset 0.
   */
  private void validateLegacyOffset(int[] gcOffset) throws IllegalArgumentException {
    for(int idx=0; idx<gcOffset.length; idx++) {
      if ( gcOffset[idx] != 0 ){
        throw new IllegalArgumentException("GC offset at index "+idx+" wasn't set to 0 value");
      }
    }
  }


  /**
   * Builds arrayLength rows of one element, each holding defaultValue; e.g. (2, 5) gives {{5},
   * {5}}.
   */
  private int[][] createTwoDimensionIntArray(int arrayLength, int defaultValue){
    int[][] twoDimensionIntArray = new int[arrayLength][1];
    for (int idx=0; idx<arrayLength;idx++){
      twoDimensionIntArray[idx][0] = defaultValue;
    }
    return twoDimensionIntArray;
  }


  /**
   * Wraps each string into its own one-element row, e.g. {a, b} becomes {{a}, {b}}.
   */
  private String[][] createTwoDimensionStringArray(String[] stringArray){
    String[][] twoDimensionStringArray = new String[stringArray.length][1];
    for (int idx=0; idx < stringArray.length; idx++){
      twoDimensionStringArray[idx][0] = stringArray[idx];
    }
    return twoDimensionStringArray;
  }


  /**
   * Shallow copy of the first newLength rows: rows stay shared with the source, and a newLength
   * above the source length throws.
   */
  private String[][] copyOfTwoDimensionStringArray(String[][] stringArray, int newLength){
    String[][] twoDimensionStringArray = new String[newLength][];
    System.arraycopy(stringArray,0,twoDimensionStringArray,0,newLength);
    return twoDimensionStringArray;
  }


  /**
   * Shallow copy of the first newLength rows, as for the String version.
   */
  private int[][] copyOfTwoDimensionIntArray(int[][] intArray, int newLength){
    int[][] twoDimensionIntArray = new int[newLength][];
    System.arraycopy(intArray,0,twoDimensionIntArray,0,newLength);
    return twoDimensionIntArray;
  }


  /**
   * Checks that every length equals the first; fewer than two lengths always pass. E.g. {3, 3, 2}
   * throws an IllegalArgumentException whose message is the method name followed directly by 3, 3,
   * 2, .
   */
  private void validateArrayLength(int[] lengths, String methodName){
    int aLength= lengths.length;
    if ((aLength == 0) || (aLength == 1)){
      // no validation
    }else{
      int length = lengths[0];
      for(int idx = 1;idx<aLength;idx++){
        if (lengths[idx] != length){
          StringBuffer sb = new StringBuffer();
          sb.append("Incompatible array sizes of input method ").append(methodName);
          for(int in=0;in<aLength;in++)sb.append(lengths[in]).append(", ");
          throw new IllegalArgumentException(sb.toString());
        }
      }
    }
  }


  /**
   * @return pp version
   */
  public final String getPpVersion() {
    // The pp version is a plain in-memory field; resetPpVersion restores the empty string it
    // starts with.
    return ppVersion;
  }


  public void resetPpVersion() {
    ppVersion = "";
  }


  public final void setPpVersion(String _ppVersion) {
    ppVersion = _ppVersion;
  }

}
