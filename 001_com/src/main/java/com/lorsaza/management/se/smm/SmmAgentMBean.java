package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant,
		RpcConnectionEventListener, NotificationListener,
		SubscriberManagementNotificationsController
{
	//
	// notification controller that logs out the party mapping when its address lease time expires
	//
	class LeaseExpireController implements SubscriberManagementNotificationsController
	{

		/**
		 * This controller never applies back-pressure, so every notification is always passed to
		 * sendNotification.
		 */
		public boolean canProcessNextNotification()
		{
			return true;
		}

		public void sendNotification(String sourceMBean, Notification _notification)
		{
			// Only lease-expiry notifications are acted on; every other type passes through
			// silently, since this controller accepts all notifications.
			if(_notification.getType().equals(SmmAgentMBean.LEASE_EXPIRED_NOTIFICATION))
			{
				FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;
				try
				{
					// The notification arguments are boxed Longs; a missing argument unboxes null
					// and throws, which is caught below and logged, so that lease is not logged
					// out.
					long ip = (Long)notification.getArgument(SmmAgentMBean.IP_ADRESS_ARGUMENT);
					long mask = (Long)notification.getArgument(SmmAgentMBean.IP_MASK_ARGUMENT);
					String subName = (String)notification.getArgument(SmmAgentMBean.PARTY_NAME_NAME);
					// One address/mask pair per notification; the two booleans select the
					// auto-logout path, and no extra strings are passed.
					logout(subName, false, true, new long[]{ip}, new long[]{mask}, EMPTY_STR_ARR);
				}
				catch(Exception except)
				{
					logcat.error("Cannot create/send external auto logout operation", except);
				}
			}
		}
	};

	protected static final String USERLOG_NAME = "SmmAgentMBean";
	
	protected static final int CONTROLLER_THRESHOLD_PERCENT = 95;

	public String toString()
	{
		return super.toString();
	}

	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	public static final String MBEAN_NAME_STRING = "SmmAgent";
	public static final int NO_AUTO_SAVE = 0;
	public static final String ERROR_ARG = "errorCodes";
	public static final String SIZE_ARG = "actualSizes";
	public static final String ERROR_DATA_ARG = "errorData";
	public static final int NO_CPU = 255;
	public static final String[] EMPTY_STR_ARR = new String[0];
	public static final int[] EMPTY_INT_ARR = new int[0];
	public static final long[] EMPTY_LONG_ARR = new long[0];
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	protected final byte[] EMPTY_BYTES_A = new byte[0];
	protected final int[] EMPTY_INT_A = new int[0];
	protected final long[] EMPTY_LONG_A = new long[0];
	/**
	 * Aging values: -1 turns aging off for the party, and 0 selects the default aging.
	 */
	public static final long PARTY_NO_AGING = -1;
	public static final long PARTY_DEFAULT_AGING = 0;
	public static final long AUTO_LOGOUT_DISABLED = 0;

	protected SEApiImpl _seApi = null;
	protected SchedulerApi _schedulerApi = null;
	protected ExternalPullApi _epullApi = null;
	protected DirectLinkSEApi _dlApi;
	protected DirectLinkNativeMethodsInterface directLinkMethods;
	
	protected long _saveDBCounter = 0;
	protected long _saveDBInterval = 0;
	protected long _saveDBIntervalInMinutes = 0;
	protected Date _saveDBLastSaveDate;
	protected Map _errorCodesHash;
	boolean _saveTaskStarted = false;
	protected long loginCounter = 0;
	protected long logoutCounter = 0;
	protected long pullCounter = 0;
	protected Hashtable loginDataByUserContext = new Hashtable();
	// -1 is used to mark use of the default timeout 
	static protected final int USE_DEFAULT_TIMEOUT = -1;
	/**
	 * Used whenever smDisconnectTimeout stays at USE_DEFAULT_TIMEOUT (-1).
	 */
	protected int defaultSmDisconnectTimeout = 90; // time is in seconds (2 min is 120, 90 is 1.5 min)
	protected int smDisconnectTimeout = USE_DEFAULT_TIMEOUT;

	public static final int SM_CONNECTION_FAIL_ACTION_NONE = 0; // take no action upon SM disconnect
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS = 1; // only remove party mappings upon SM disconnect
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS_AND_SHUT = 2; // removes party mappings and shuts party upon SM disconnect
	protected volatile boolean isSMConnected = false;
	protected boolean onPullMode = false;
	protected CountdownTimer smDisconnectTimer = null;
	protected boolean onDropPullResponseMode = false;
	
	protected static final String SM_CLIENT_NAME = "SM";
	protected static final String SM_RPC_CLIENT_NAME_PREFIX = "mcn." + SM_CLIENT_NAME;
	protected static final String EP_CLIENT_NAME = "ExternalPull";

	protected ObjectFIFO externalPullOperationQueue = null;

	/******************** external pull notifications consts ********************/
	protected static final String PULL_REQUEST_NOTIFICATION = "ASYNC_partySpanwed";
	protected static final String PULL_IPV6_REQUEST_NOTIFICATION =
		"ASYNC_partySpanwedIpv6";
	protected static final String LEASE_EXPIRED_NOTIFICATION =
		"ASYNC_partyAddrLeaseTimeExpired";
	protected static final String IP_ADRESS_ARGUMENT = "ipAddress";
	protected static final String IP_MASK_ARGUMENT = "ipMask";
	protected static final String PARTY_NAME_NAME = "partyName";

	public static final String APPLICATION_CFG_RELOAD_NAME = "ASYNC_appConfigAppliedAfterReload";
	
	ExternalPullController externalPullController;
	SceConfigurationEntry externalPullEntry;

	ServerSession mcnSmSession = null;
	LeaseExpireController leaseExpireController = null;
	static final long DEFAULT_SM_SESSION_DISCONNECT_TIMEOUT = 300000L; // 5 minutes
	protected CountdownTimer smConfigurationTimer = null;
	
	Hashtable sceCfgEntries = new Hashtable();

	// Party modes are always: PUSH, PULL, DONT_CARE
	public static final short MODE_PUSH = 1;
	public static final short MODE_PULL = 2;
	public static final short MODE_DONT_CARE = 3;
	public static final String[] MODES = { "push", "pull", "dont_care" };

	//
	// The prefix of these strings is the same as the MBEAN_NAME_STRING where the stats are used.
	//
	public static final String STATS_SMM_AGENT = "SmmAgent";
	public static final String STATS_LOGIN_COUNT = STATS_SMM_AGENT + ".loginCount";
	public static final String STATS_LOGOUT_COUNT = STATS_SMM_AGENT + ".logoutCount";
	public static final String STATS_PULL_RESPONSE = STATS_SMM_AGENT + ".pullResponse";
	public static final String STATS_VPN_LOGIN_COUNT = STATS_SMM_AGENT + ".vpnLoginCount";
	public static final String STATS_VPN_LOGOUT_COUNT = STATS_SMM_AGENT + ".vpnLogoutCount";
	public static final String STATS_EXTERNAL_PULL_SENT = STATS_SMM_AGENT + ".externalPullSent";
	public static final String STATS_EXTERNAL_PULL_DROPPED = STATS_SMM_AGENT + ".externalPullDropped";
	public static final String STATS_EXTERNAL_AUTO_LOGOUTS_SENT =
		STATS_SMM_AGENT + ".externalAutoLogoutsSent";
	public static final String STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED =
		STATS_SMM_AGENT + ".externalAutoLogoutsDropped";

	protected StatsVar loginCount;
	protected StatsVar logoutCount;
	protected StatsVar pullResponseCount;
	protected StatsVar vpnLoginCount;
	protected StatsVar vpnLogoutCount;
	protected StatsVar externalPullSent;
	protected StatsVar externalPullDropped;
	protected StatsVar externalAutoLogoutsSent;
	protected StatsVar externalAutoLogoutsDropped;

	long loginParamProcessTime = 0;
	long loginNativeProcessTime = 0;
	long loginStatsCnt = 0;
	
	long ipv6LoginParamProcessTime = 0;
	long ipv6LoginNativeProcessTime = 0;
	long ipv6LoginStatsCnt = 0;
	
	boolean skipNativeLogin = false;
	boolean debugLogins = false;
	boolean skipAllLogin = false;
	boolean delayAllLogin = false;
	
	
	//For Storing the Predefined Managers ids
	public static int smManagerId = -1; 
	public static int cliManagerId = -1;
	public static int superManagerId = -1;
	public static int dontCareManagerId = -1;
	public static int defaultManagerId = -1; // Default

	public static String defaultManagerName = ""; // Primary manager name

	// Attribute names for the above manager values
	public static final String MANAGER_ID_SM_ATTR_NAME = "MANAGER_ID_SM";
	public static final String MANAGER_ID_CLI_ATTR_NAME = "MANAGER_ID_CLI";
	public static final String MANAGER_SUPER_ID_ATTR_NAME = "MANAGER_ID_SUPER";
	public static final String MANAGER_DEFAULT_ID_ATTR_NAME = "MANAGER_ID_DEFAULT";
	public static final String MANAGER_DEFAULT_NAME_ATTR_NAME = "MANAGER_NAME_DEFAULT";
	public static final String MANAGER_DONT_CARE_ATTR_NAME = "MANAGER_ID_DONT_CARE";
	
	// These are common to all functionality
	public static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";
	protected static final String[] FUNCTIONALITY_ARGS_SIGNATURE = new String[]{ARGUMENTS_CLASS_NAME};
	
	/* 
	 * Redundancy related constants
	*/
	public static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
	public static final int REDUNDANCY_STATUS_CHANGED_NOTIF_CODE = 10043;
	public static final String CONST_DB_STATUS_INIT = "CcConstDb.topology.redundancyStatusInit";
	public static final String CONST_DB_STATUS_ACTIVE = "CcConstDb.topology.redundancyStatusActive";
	public static final String CONST_DB_STATUS_STANDBY = "CcConstDb.topology.redundancyStatusStadnby";
	public static final String CONST_DB_STATUS_FAILURE = "CcConstDb.topology.redundancyStatusFailure";
	public static final String CONST_DB_STATUS_FORCE_FAILURE = "CcConstDb.topology.redundancyStatusForceFailure";
	public static final String CONST_DB_STATUS_STANDALONE = "CcConstDb.topology.redundancyStatusStandalone";
	public static final String CONST_DB_STATUS_HANDSHAKE_NE = "CcConstDb.topology.redundancyStatusHandshakeNe";
	public static final String CONST_DB_STATUS_CONFIG_MISMATCH = "CcConstDb.topology.redundancyStatusConfigMismatch";
	
	/**
	 * These indexes must match the order of CONST_DB_REDUNDANCY_STATUS_NAME below. Reordering
	 * either one maps a status to the wrong name.
	 */
	public static final int CONST_DB_STATUS_INIT_INDEX = 0;
	public static final int CONST_DB_STATUS_ACTIVE_INDEX = 1;
	public static final int CONST_DB_STATUS_STANDBY_INDEX = 2;
	public static final int CONST_DB_STATUS_FAILURE_INDEX = 3;
	public static final int CONST_DB_STATUS_FORCE_FAILURE_INDEX = 4;
	public static final int CONST_DB_STATUS_STANDALONE_INDEX = 5;
	public static final int CONST_DB_STATUS_HANDSHAKE_NE_INDEX = 6;
	public static final int CONST_DB_STATUS_CONFIG_MISMATCH_INDEX = 7;
	public static final int REDUNDANCY_STATUS_NOT_INITILAIZED = -1;

	public static final String[] CONST_DB_REDUNDANCY_STATUS_NAME = {CONST_DB_STATUS_INIT,CONST_DB_STATUS_ACTIVE,CONST_DB_STATUS_STANDBY,
					CONST_DB_STATUS_FAILURE,CONST_DB_STATUS_FORCE_FAILURE,CONST_DB_STATUS_STANDALONE,
					CONST_DB_STATUS_HANDSHAKE_NE,CONST_DB_STATUS_CONFIG_MISMATCH};
	RedundancyStateManager stateManager = new RedundancyStateManager();

	protected static final String COMMA = ",";
	protected static final String WHITESPACE = " ";
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	// SCE platform flags, set in postAllRegister
	private static boolean _isSCE8k = false;
	private static boolean _isSCE10k = false;
	private static boolean _isvSCE = false;
        private static String _platform = null;

	//Tunable to enable/disable AddOnPackages
	private static final String addonpackagesTunable[] = {
		"GT_addonpackageEnabled"
	};

	private static boolean addonPackagesEnabled = false;
	private static boolean DEFAULT_ADDONPACKAGESVALUE = false;

	public SmmAgentMBean()
	{
		// Synchronized because the error-code map can be reached from several threads, for example
		// scheduler tasks and RPC callbacks.
		_errorCodesHash = Collections.synchronizedMap(new HashMap());
	}

	public SmmAgentMBean getReference()
	{
		return this;
	}
	
	/**
	 * Teardown undoes postAllRegister: scheduler tasks, SM session state, the notification
	 * controller, external pull and the RPC listener. The save task is removed only if it was
	 * started.
	 */
	public void stopMBean()
	{
		super.stopMBean();
		if (_saveTaskStarted)
		{
			removeSchedulerSaveTask();
		}
		removeSchedulerUserContextTask();
		// Runs the disconnect handling so that SM-related state is not left behind when the MBean
		// stops while an SM is still connected.
		if(isSMConnected)
		{
			smDisconnected();
		}
		deregisterSMNotificationsController(this, SM_RPC_CLIENT_NAME_PREFIX);
		if(isExternalPullRegistered())
		{
			unregisterExternalPull();
		}
		try
		{
			// Arguments (MBeanNames.PRPC, 0, 6) must match the addEventListener call in
			// postAllRegister, or the listener is not removed.
			getEventManagerApi().removeEventListener(MBeanNames.PRPC, 0, 6, this);
		}
		catch(Throwable t)
		{
			logcat.error("could not remove listener from RPC",t);
		}
	}
	
	// Indicates whether the current SCE Platform is an SCE8000 or not
	public static boolean isSCE8k()
	{
		return _isSCE8k;
	}

	// Indicates whether the current SCE Platform is an SCE10000 or not
	public static boolean isSCE10k()
	{
		return _isSCE10k;
	}

	// Indicates whether the current SCE Platform is an vSCE or not
	public static boolean isvSCE()
	{
		return _isvSCE;
	}
	
	// Gets the current SCE Platform - if SCE platform is unknown then null is returned
	public static String getSCEPlatform()
	{
		return _platform;
	}
	
	public static boolean isAddOnPackagesEnabled()
	{
	    return addonPackagesEnabled;
	}

	public static void setAddonPackages(boolean enable)
	{
	    addonPackagesEnabled = enable;
	}

	/**
	 * Reads the add-on packages tunable from the SCE and caches it in the static flag. Only the
	 * first returned value is used, and any value other than "true" (case ignored) disables the
	 * feature. On a WrapperException the flag keeps its previous value.
	 */
	public boolean setAddonPackagesForSce()
	{
		try
		{
			Arguments retArgs = (Arguments)_seApi.getTuneables(addonpackagesTunable);
			String[] retVals = (String[])retArgs.get("values");
			if(retVals != null)
			{
				for(int i=0; i< retVals.length; i++)
				{
					logcat.info("The addonpackages value in the SCE" +retVals[i]);
				}
				// An empty values array would throw ArrayIndexOutOfBoundsException here, and it is
				// not caught by the WrapperException handler.
				setAddonPackages(new Boolean(retVals[0]));
			}
			else
			{
				logcat.info("The addonpackages no value in the SCE");
				setAddonPackages(DEFAULT_ADDONPACKAGESVALUE);
			}
		}
		catch(WrapperException e)
		{
			logcat.error("SmmAgentMBean  ", e);
		}
		return isAddOnPackagesEnabled();
	}

	public void deregisterSubscriberManagerNotifCntrlr()
	{
		deregisterSMNotificationsController(this, SM_RPC_CLIENT_NAME_PREFIX);
	}

	/**
	 * Goes through the MBean server so that no direct reference to the functionality MBean is
	 * needed. Failure is logged and reported as false rather than thrown.
	 */
	public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController ctrl,
			String clientID)
	{
		try
		{
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY, 
					"deregisterSMNotificationsController",
					new Object[]{ctrl},
					new String[]{"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController"});
			logcat.info("Unregistered subscriber notifications controller for " + clientID);
			return true;
		}
		catch(Exception e)
		{
			logcat.error("Error deregistering subscriber notifications controller", e);
		}
		return false;
	}

	public boolean registerSMNotificationsController(SubscriberManagementNotificationsController ctrl,
			String clientID)
	{
		try
		{
			// The signature strings must match the target operation's parameter types exactly, or
			// the invoke fails with an exception and false is returned.
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					"registerSMNotificationsController",
					new Object[]{ctrl, clientID},
					new String[]{"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController", "java.lang.String"});
			logcat.info("Registered SM notifications controller for " + clientID);
			return true;
		}
		catch(Exception e)
		{
			logcat.error("Error registering subscriber notifications controller", e);
			return false;
		}
	}
	
	/**
	 * Initialisation order matters. The APIs must exist before owner IDs, platform and tunables
	 * are read through _seApi. The stats variables and listeners are created after that.
	 */
	public void postAllRegister()
	{
		super.postAllRegister();
		_seApi = (SEApiImpl)SEApiFactory.createSEApi(getMBeanServer());
		_schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
		_dlApi = new DirectLinkSEApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		directLinkMethods = NativeMethodsFactory.getDirectLinkNativeMethods();
		// Obtain pre-defined owner IDs
		try
		{
			// All six reads share a single try, so the first failure leaves the rest at their
			// earlier values (-1 or ""). The values are stored as strings and parsed as integers.
			Arguments ret = (Arguments)_seApi.dbGetInterface("CcDb.party.smOwnerId");
			smManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.cliOwnerId");
			cliManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.superOwnerId");
			superManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.dontcareOwnerId");
			dontCareManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.defaultScmpId");
			defaultManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			// Manager name
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.defaultScmpName");
			defaultManagerName = (String)(ret.get("value"));
		}
		catch(Exception ex)
		{
			logcat.error("Failed to obtain pre-defined owner IDs - may not function properly", ex);
		}

		//find SCE Platform
		try
		{
			Arguments args = null;
			String scePlatform = "SCE8000";
			String scePlatform10k = "SCE10000";
			String vscePlatform = "vSCE";
			Object obj = _seApi.getPlatform();
			// The instanceof test already rejects null, so a non-Arguments result leaves every
			// platform flag false and _platform null.
			if(obj != null && obj instanceof Arguments)
			{
				args = (Arguments)obj;
				_platform = args.getAsString("platform");
				if(scePlatform.equalsIgnoreCase(_platform))
				{
					_isSCE8k = true;
				}
				else if(scePlatform10k.equalsIgnoreCase(_platform))
				{
					_isSCE10k = true;
				}
				else if(vscePlatform.equalsIgnoreCase(_platform))
				{
					_isvSCE = true;
				}
				else
				{
					_isSCE8k = false;
					_isSCE10k = false;
					_isvSCE = false;
				}
			}
			logcat.info ("SCE Platform: " + args);
		}
		catch (Exception ex)
		{
			logcat.warn ("Unable to get SCE platform", ex);
		}
		try
		{
			// If this fails, the MBean is stopped, but initialisation still continues with the
			// steps below.
			closeSubscriberNotifications();
		}
		catch(WrapperException we)
		{
			logcat.error("Unable to close Subscribtion Notifications", we);
			stopMBean();
		}
		translateErrorCodes();
		// The save interval is whatever _saveDBIntervalInMinutes holds at this point; it is 0
		// unless it was set before registration.
		addSchedulerSaveTask(_saveDBIntervalInMinutes);
		addSchedulerUserContextTask();
		try
		{
			getEventManagerApi().addEventListener(MBeanNames.PRPC, 0, 6, this, null);
		}
		catch(Throwable t)
		{
			logcat.fatal("could not register to listen to RPC events",t);
		}

		loginCount = new SyncStatsVar(STATS_LOGIN_COUNT);
		logoutCount = new SyncStatsVar(STATS_LOGOUT_COUNT);
		pullResponseCount = new SyncStatsVar(STATS_PULL_RESPONSE);
		vpnLoginCount = new SyncStatsVar(STATS_VPN_LOGIN_COUNT);
		vpnLogoutCount = new SyncStatsVar(STATS_VPN_LOGOUT_COUNT);
		externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
		externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);
		externalAutoLogoutsSent = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_SENT);
		externalAutoLogoutsDropped = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED);

		// set SCE-SM connection tolerance parameter
		try
		{
			// Sets the SM failure timeout to 15 for slot 0. Failure is only logged, and the
			// exception itself is not recorded.
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					"LC_setSMFailureTimeout",
					new Object[]{ new Arguments(new String[]{"slot", "timeout"}, new Object[]{new Integer(0), new Integer(15)}) },
					new String[]{"com.lorsaza.management.framework.functionality.Arguments" });
		}
		catch(Throwable t)
		{
			logcat.error("could not set SCE-SM connection tolerance parameter");
		}
		registerLeaseExpireNotificationListener();
		//get the value of addonpackages from sce config mode. 
		setAddonPackagesForSce();
		registerPolicyApplyNotificationListener();
		stateManager.init(this);
	}

	public void connectionEstablishmentFailed(RpcEvent event)
	{
	}
	
	public void connectionEstablishedSuccessfully(RpcEvent event)
	{
		// Only sessions whose client name starts with "mcn.SM" are treated as SM connections; all
		// other RPC clients are ignored.
		if(event.clientName.startsWith(SM_RPC_CLIENT_NAME_PREFIX))
		{
			// Only one SM session is tracked, so a new SM connection replaces the current one
			// instead of being rejected.
			if(mcnSmSession != null)
			{
				logcat.warn("A second SM has connected to the SCE - " + event.ipAddress.toString() +
						". Current SM connected - " + mcnSmSession.getPeerAddress().toString() +
						". Switching to the second SM !!!!!");
			}
			try
			{
				mcnSmSession = (ServerSession)getMBeanServer().invoke(
						MBeanNames.PRPC,
						"getSessionByName", new Object[]{event.sessionName}, new String[]{"java.lang.String"}
				);
				logcat.info("Registered sucessfully for subscriber management " +
						"notifications controller (" + mcnSmSession + ':'  +event.sessionName + ')');
				// The configuration timer is stopped only after the session lookup succeeds. If
				// getSessionByName throws, the timer keeps running and no controller is
				// registered.
				stopSmConfigurationTimer();
				// Whether we are on PULL mode or not, we always register with the Functionality MBean to receive notifications
				registerSMNotificationsController(this, SM_CLIENT_NAME);
			}
			catch(Exception e)
			{
				logcat.error("Failed to get 'mcn.SM' session object (" + event.sessionName + ") from RPC server: ", e);
			}
		}
	}
}
