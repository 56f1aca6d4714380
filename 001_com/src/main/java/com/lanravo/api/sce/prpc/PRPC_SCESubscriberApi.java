/*
 * A client-side subscriber-management API that drives a remote SCE over one PRPC session.
 * connect() builds the session. Each public operation becomes a streamed MBean invocation whose
 * argument array must line up with a type-signature array, and replies come back through
 * OperationResultHandlerWrapper. Inner listener classes receive session notifications (login pull,
 * logout, quota, redundancy, connection state) and pass them to the user listeners held in fields,
 * dropping some of them while the output queue is over 90% full. Listeners set before connect()
 * are replayed by internalRegisterListeners on every connect. AutoReconnectThread retries
 * connect() when the reconnect period is above zero.
 */
package com.lanravo.api.sce.prpc;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ThreadSequencer;
import com.lorsaza.management.common.time.BasicTimestampController;
import com.lorsaza.management.common.time.Timestamp;
import com.lorsaza.management.framework.client.ConnectionStateChangeNotification;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.rpc.BlockingOperationResultHandler;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.RpcSessionUtil;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lanravo.api.sce.ApiVersion;
import com.lanravo.api.sce.ConnectionListener;
import com.lanravo.api.sce.DefaultQuotaFactoryImpl;
import com.lanravo.api.sce.DualLoginPullListener;
import com.lanravo.api.sce.LoginPullListener;
import com.lanravo.api.sce.LogoutListener;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationException;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.QuotaFactory;
import com.lanravo.api.sce.QuotaListener;
import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.QuotaListenerExProxy;
import com.lanravo.api.sce.RedirectListener;
import com.lanravo.api.sce.RedirectListenerEx;
import com.lanravo.api.sce.RedundancyStateListener;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.common.BufferUtils;
import com.lanravo.common.BulkBase;
import com.lanravo.common.ExtendedAttributes;
import com.lanravo.common.LoginPullResponse_BULK;
import com.lanravo.common.Login_BULK;
import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.NetworkID;
import com.lanravo.common.PolicyProfile;
import com.lanravo.common.PolicyProfile_BULK;
import com.lanravo.common.Quota;
import com.lanravo.common.QuotaOperation;
import com.lanravo.common.QuotaOperation_BULK;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SubscriberData;
import com.lanravo.common.SubscribersBulkResponseIterator;
import com.lanravo.sce.PrpcApiHelperConstants;
import com.lanravo.sce.notifications.SceApiBulkNotification;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * <p>Title:       Subscriber Management API PRPC implementation </p>
 */

public class PRPC_SCESubscriberApi implements SCESubscriberApi {
  public String toString()
  {
    return super.toString();
  } 
  /**
   * Poll interval in milliseconds for each join() while verifyReconnectThreadIsDead waits. With
   * the 10000 ms overall limit, that is at most about 100 polls.
   */
  private static final int WAIT_TIMEOUT = 100;  //in miliseconds
  /**
   * Together with REDUNDANCY_STATUS_MAJOR_VERSION this is the lowest agent version (major 3, minor
   * 1.0) for which connect() queries the redundancy status and subscribes to its notifications.
   * For example, agent 3.0 or 2.5 skips both and is treated as active, while 3.1 or 4.0 is
   * queried.
   */
  private static final double REDUNDANCY_STATUS_MINOR_VERSION = 1.0;
  private static final int REDUNDANCY_STATUS_MAJOR_VERSION = 3;

	/**
	 * apiLogcat and techLogcat are both obtained for this class, so they write to the same log4j
	 * category. The code uses apiLogcat for calls made by the user and techLogcat for internal
	 * events and errors.
	 */
	private static Logger apiLogcat = Logger.getLogger(PRPC_SCESubscriberApi.class);
	private static Logger techLogcat = Logger.getLogger(PRPC_SCESubscriberApi.class);
  
  /**
   * enableVlinkMode copies this value into mode. The field is public and not final, so that method
   * sets whatever the field holds at the time, which is true unless something changed it.
   */
  public static boolean VLINK_MODE = true;
   
    /**
     * This is public boolean attribute that indicates VLINKS mode 
     * of the current api. 
     */
  public static final boolean DEFAULT_MODE = false;
  /**
   * Default PRPC port used to connect.
   */
	public static final int PRPC_DEFAULT_PORT = 14374;
	
	/**
	 * Session timeout in milliseconds (ten minutes), passed to the RpcSessionObjectImpl
	 * constructor when connect() creates a new session.
	 */
	private static final int SESSION_TIMEOUT = 600000;
 
	/**
	 * init() reads this property into maxBulkSize. If Long.valueOf cannot parse the value, init()
	 * restores the default of 100 and rethrows.
	 */
	private static final String MAX_BULK_SIZE_PROPERTY_NAME = "sce.api.prpc.max.bulk.size";

	private static final long DEFAULT_MAX_BULK_SIZE = 100;

  /**
   * Upper bound on the API name length, checked in the five-argument constructor. A name of 100
   * characters is accepted and one of 101 is rejected with IllegalArgumentException.
   */
  private static final long MAX_API_NAME = 100;
	
	/**
	 * HandleConnectionEstablished and HandleConnectionIsDown call this listener on real state
	 * changes. It may be null, in which case those handlers only update their internal flag.
	 */
	private ConnectionListener  userConnectionListener = null;
  /**
   * Milliseconds between reconnection attempts. Any value above zero has three effects: connect()
   * asks the session for unlimited retries, a failed connect() starts AutoReconnectThread, and
   * HandleConnectionEstablished re-registers listeners. Zero or a negative value, such as the
   * default -1, disables all three.
   */
  private long  autoReconnectPeriod = -1;
  
	/**
	 * The current reconnect thread, or null. Only startReconnectingThread replaces it, and
	 * verifyReconnectThreadIsDead clears it once the old thread has been asked to stop.
	 */
	private AutoReconnectThread reconnectThread = null;
	
	/**
	 * Loop condition of AutoReconnectThread.run. stopReconnectingThread and requestStop clear it.
	 * connect() returns at once when called from a reconnect thread while this flag is false.
	 */
	private boolean reconnectThreadRunning = false;
  
  /**
   * Overall limit in milliseconds for waiting on the reconnect thread to die. After it, the
   * reference is dropped even if the thread is still alive.
   */
  static final long RECONNECT_THREAD_DEATH_JOIN_TIMEOUT = 10000L;

  /**
   * Flag - indicates whether disconnect() method was called by user
   */
  private boolean disconnectRequested = false;
  
  /**
   * connect() adds this object to each new session. Its handler queues connection-established and
   * connection-down work on conStatusSequencer instead of doing it on the notifying thread.
   */
  private ConnectionStateNotificationListener connectionStateListener = new ConnectionStateNotificationListener();
  /**
   * Each notification listener below is created once. The add*NotificationsListener helpers and
   * the unregister methods pass the same object, so removal finds exactly the instance that was
   * added, even across reconnects.
   */
  private RpcNotificationListener loginPullListener = new LoginPullNotificationsListener();
  private RpcNotificationListener logoutListener = new LogoutNotificationsListener();
  private RpcNotificationListener quotaListener = new QuotaNotificationsListener();
  /**
   * Created in the constructor rather than here because it takes the outer instance as an
   * argument. It is only attached for agents at version 3.1 or later.
   */
  private RpcNotificationListener redundancyStateListener = null;

  
  /**
   * User callbacks. The register methods allow at most one of the two login-pull listeners. A
   * non-null field makes internalRegisterListeners ask the SCE for that kind of notification on
   * every connect.
   */
  private LoginPullListener userPullListener = null;
  private DualLoginPullListener userDualLoginPullListener = null;
  private LogoutListener userLogoutListener = null;
  /**
   * Plain QuotaListener objects are stored wrapped in QuotaListenerExProxy, so this field always
   * holds the extended type and the quota handler can call every callback.
   */
  private QuotaListenerEx userQuotaListener = null;
  private RedundancyStateListener userRedundancyStateListener = null;
  private RedirectListenerEx userRedirectListener = null;
  
  /**
   * Connection-state handlers are queued here so they run apart from the thread that delivers the
   * session notification or calls connect().
   */
  private ThreadSequencer conStatusSequencer = new ThreadSequencer(false, "con-status-seq");
  /**
   * Builds Quota objects from the string arrays in single-subscriber quota notifications. The
   * constructor sets it to DefaultQuotaFactoryImpl, and setQuotaFactory can replace it.
   */
  private QuotaFactory quotaFactory;
  
	/**
	 * SCE Host name/IP
	 */
	private String host;
	/**
	 * SCE Port number
	 */
	private int port;
	
	/**
	 * Null until init() is called. It is passed to the RpcSessionObjectImpl constructor only when
	 * connect() builds a new session, so init() must come before the first connect() to take
	 * effect. setTimeouts also writes the greeting timeout into this same object.
	 */
	private Properties sessionProperties;
  
  //VLINK MODE PARAMETERS
    /**
     * This is the parameter used in the case of vlinks mode
     */
    private boolean mode;
    
	/**
	 * Null before the first connect() and after disconnect(). verifySessionInitialized only tests
	 * this reference, so operations are accepted while the session object exists but its transport
	 * is down.
	 */
	protected RpcSessionObjectImpl sceSession = null;
	/**
	 * Built in the constructor as apiName + '_' + local host address + "_SCE.J.API.PRPC", for
	 * example "billing_<local IP>_SCE.J.API.PRPC". It identifies this client in the connect,
	 * disconnect, register, unregister and synchronize calls.
	 */
	private String clientName = "";
  private String apiName = "";
	
	/**
	 * getSceAgentVersion caches its result here. The value stays "Unknown" until that call
	 * succeeds.
	 */
	private String sceAgentVersion = "Unknown";
  /**
   * initSceAgentVersion fills these two fields. They stay at -1 when the read fails, which makes
   * connect() treat the agent as older than 3.1 and mark redundancy active.
   */
  private int majorAgentVersion = -1;
  private double minorAgentVersion = -1.0;
    
	/**
	 * listenersSyncObject keeps the user-listener fields consistent between the register calls and
	 * internalRegisterListeners. connectSyncObject serializes session creation, reconnection and
	 * disconnect().
	 */
	private Object listenersSyncObject = new Object();
	private Object connectSyncObject = new Object();
	
	/**
	 * Inserted into debug lines that describe calls made on user listeners or requests dropped
	 * before reaching them.
	 */
	private static final String DEBUG_MSG = " operation was called with parameters: ";
	private static final String DEBUG_MSG_SHORT = " operation was called";
	
    private long maxBulkSize = DEFAULT_MAX_BULK_SIZE;

	/*
		 The SCE mbean operations names and relevant arrays
		 that are used while streaming operations using reflection.
	 */
	
	private static final String IPV6_LOGIN = "ipv6Login";
	private static final String IPV6_LOGOUT = "ipv6Logout";
	
	/**
	 * These strings are sent as the MBean operation names. They are also stored in the
	 * OperationArguments handed back to result handlers, so a handler can tell which operation a
	 * reply belongs to.
	 */
	private static final String LOGIN = "login";	
	private static final String LOGIN_BULK = "loginBulk";
	
	/**
	 * Each bulk operation sends its bulk object as the only argument, and one of these one-element
	 * arrays names its class as the matching signature for proprietaryStreamInvoke.
	 */
	private static final String[] LOGIN_BULK_CLASS = {"com.lanravo.common.Login_BULK"};
	
	private static final String LOGOUT = "logout";	
	private static final String LOGOUT_BULK = "logoutBulk";
	
	private static final String[] LOGOUT_BULK_CLASS = {"com.lanravo.common.Logout_BULK"};
	
	private static final String NETWORK_ID_UPDATE = "networkIDUpdate";
	
	private static final String NETWORK_ID_UPDATE_BULK = "networkIDUpdateBulk";
	private static final String[] NETWORK_AND_SUBSCRIBER_ID_BULK_CLASS = {"com.lanravo.common.NetworkAndSubscriberID_BULK"};
		
	private static final String LOGIN_PULL_RESPONSE = "loginPullResponse";
	private static final String LOGIN_PULL_RESPONSE_BULK = "loginPullResponseBulk";
	private static final String[] LOGIN_PULL_RESPONSE_BULK_CLASS = {"com.lanravo.common.LoginPullResponse_BULK"};
	
	private static final String POLICY_UPDATE = "policyProfileUpdate";
	
	private static final String POLICY_UPDATE_BULK = "policyProfileUpdateBulk";
	private static final String[] POLICY_PROFILE_BULK_CLASS = {"com.lanravo.common.PolicyProfile_BULK"};
	
	private static final String QUOTA_UPDATE = "quotaUpdate";
	private static final String QUOTA_UPDATE_BULK = "quotaUpdateBulk";
	private static final String[] QUOTA_OPERATION_BULK_CLASS = {"com.lanravo.common.QuotaOperation_BULK"};
	private static final String GET_QUOTA_STATUS = "getQuotaStatus";	
	private static final String GET_QUOTA_STATUS_BULK = "getQuotaStatusBulk";
	
    
    //Vlink operations names.
    private static final String GRACEFUL_ADD_VIRTUAL_LINKS_AND_CHANNEL_INDICES_AT_ONCE =
            "gracefulAddVirtualLinksAndChannelsIndicesAtOnce";
    private static final String DELETE_VIRTUAL_LINKS_AND_ASSOCIATE_CHANNELS =
            "deleteVirtualLinksAndAssociateChannels";
    private static final String GET_MAX_NUMBER_OF_VLINKS = "getMaxNumberOfVlinks";
    /**
     * Invoked on the Engage MBean by isVlinkEnabled with no arguments. Its Boolean result gates
     * every VLink operation in this class.
     */
    private static final String IS_VIRTUAL_LINKS_ENABLED = "isVirtualLinksEnabled";
	
	/**
	 * BULK operations signatures.
	 */
	static final String[] QUOTA_BULK_CLASS = {"com.lanravo.common.Quota_BULK"};

	/**
	 * Whether addon packages are taken into account when building quota objects
	 */
	private boolean isAddonPackageEnabled=false;
	 
	public boolean isAddonPackageEnabled()
	{
		return isAddonPackageEnabled;
	}

	public void setAddonPackageEnabled(boolean isAddonPackagesEnabled)
	{
		this.isAddonPackageEnabled = isAddonPackagesEnabled;
	}


	/**
	 * The argument-name arrays are parallel to the value arrays stored in OperationArguments, not
	 * to the wire arguments. For example, login names five values while LOGIN_SIGNATURE has six
	 * entries, because the NetworkID object is split into mappings and types on the wire.
	 */
	private static final String[] NETWORK_ID_UPDATE_ARGUMENTS_NAMES = {"subscriberID", "networkID", "networkIdAdditive"};
	private static final String[] LOGIN_ARGUMENTS_NAMES = {"subscriberID", "networkID", "networkIdAdditive", "policy", "quotaOperation"};
	private static final String[] LOGOUT_ARGUMENTS_NAMES = {"subscriberID", "networkID"};
	private static final String[] QUOTA_UPDATE_ARGUMENTS_NAMES = {"subscriberID", "quotaOperation"};
	private static final String[] POLICY_UPDATE_ARGUMENTS_NAMES = {"subscriberID", "policy"};
	/**
	 * These names start with anonymousSubscriberID because the opArg values are built in that
	 * order, whereas the streamed arguments put subscriberID first.
	 */
	private static final String[] LOGIN_PULL_RESPONSE_ARGUMENTS_NAMES = {"anonymousSubscriberID", "subscriberID", "networkID", "policy", "quotaOperation"};
	private static final String[] LOGIN_PULL_RESPONSE_ARGUMENTS_WITH_NETWORK_ADDITIVE = {"anonymousSubscriberID", "subscriberID", "networkID", "policy", "quotaOperation","isNetworkAdditive"};
	private static final String[] GET_QUOTA_STATUS_ARGUMENTS_NAMES = {"subscriberID", "quota"};
	private static final String[] BULK_ARGUMENTS_NAMES = {"subsBulk"};

	/**
	 * Nine types, in the order login() builds its IPv6 argument array. The first six match
	 * LOGIN_SIGNATURE, then come a null owner-id slot typed as String[], the IPv6 addresses as
	 * int[], and the prefixes as byte[].
	 */
	private static final String[] IPV6_LOGIN_SIGNATURE =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.BOOLEAN_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.INT_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME
	};
	
	/**
	 * Six types matching the plain login array: subscriberID, mapping strings, mapping types, the
	 * additive flag, policy strings and quota strings.
	 */
	private static final String[] LOGIN_SIGNATURE =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.BOOLEAN_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME
	};
	
	/**
	 * The six base login types followed by five for the extended attribute. The trailing five
	 * follow the order in which esa's code, vendor id, flags, data type and data are placed in the
	 * argument array.
	 */
	private static final String[] LOGIN_SIGNATURE_ESA =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.BOOLEAN_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,
 		BaseApi.STRING_ARRAY_CLASS_NAME
	};
	
	/**
	 * Pull-response arguments put subscriberID before the anonymous ID. Otherwise they follow the
	 * login layout without the additive flag.
	 */
	private static final String[] LOGIN_PULL_RESPONSE_SIGNATURE =
	{ 
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME 
	};	
	/**
	 * Same as LOGIN_PULL_RESPONSE_SIGNATURE plus a trailing boolean for isNetworkAdditive, used by
	 * the overload that takes that flag without esa.
	 */
	private static  final String[] LOGIN_PULL_RESPONSE_SIGNATURE_WITH_NETWORK_ADDITIVE =
	{ 
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.BOOLEAN_CLASS_NAME
	};
	
	private static final String[] LOGIN_PULL_RESPONSE_SIGNATURE_ESA =
	{ 
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,		
 		BaseApi.STRING_ARRAY_CLASS_NAME		
	};
	
	/**
	 * The ESA pull-response types followed by the additive flag. The caller passes that flag as an
	 * autoboxed Boolean at the end of the argument array.
	 */
	private static final String[] LOGIN_PULL_RESPONSE_SIGNATURE_ESA_WITH_NETWORK_ADDITIVE =
	{ 
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,		
 		BaseApi.STRING_ARRAY_CLASS_NAME,
 		BaseApi.BOOLEAN_CLASS_NAME		
	};
	
	/**
	 * Four types for subscriberID, mapping strings, mapping types and the additive flag. The
	 * trailing comma inside the initializer is legal Java and adds no element.
	 */
	private static final String[] NETWORK_ID_UPDATE_SIGNATURE =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.BOOLEAN_CLASS_NAME,
	};
	
	private static final String[] LOGOUT_SIGNATURE =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME
	};
	
	/**
	 * The IPv6 logout sends mapping types, the two long halves of each address and the raw short
	 * prefixes in place of the mapping strings.
	 */
	private static final String[] IPV6_LOGOUT_SIGNATURE =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.SHORT_ARRAY_CLASS_NAME
	};
	
	private static final String[] QUOTA_UPDATE_SIGNATURE =
	{ 
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME
	};
	
	private static final String[] POLICY_UPDATE_SIGNATURE =
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME
	};
	
	private static final String[] GET_QUOTA_STATUS_SIGNATURE =	
	{
		BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME
	};
  
	/**
     * Signature for creating a vlink.
     */
    private static final String[] CREATE_VLINK_AND_CHANNEL_SIGNATURE =
    {
    	BaseApi.INT_ARRAY_CLASS_NAME, // vlinkid
        BaseApi.STRING_ARRAY_CLASS_NAME, // vlink name
		BaseApi.INT_ARRAY_CLASS_NAME, // vlink direction
		BaseApi.INT_TWODIMENSIONARRAY_CLASS_NAME, // offset
		BaseApi.STRING_TWODIMENSIONARRAY_CLASS_NAME , // vlink pir
		BaseApi.INT_TWODIMENSIONARRAY_CLASS_NAME, // vlink cir
        BaseApi.INT_TWODIMENSIONARRAY_CLASS_NAME, // vlink alvalue
        BaseApi.INT_ARRAY_CLASS_NAME, // channel id
		BaseApi.STRING_ARRAY_CLASS_NAME, // channel name
		BaseApi.INT_ARRAY_CLASS_NAME, // channel direction
		BaseApi.STRING_ARRAY_CLASS_NAME, // channel pir
		BaseApi.INT_ARRAY_CLASS_NAME, // channel cir
		BaseApi.INT_ARRAY_CLASS_NAME, // channel alvalue
		BaseApi.INT_ARRAY_CLASS_NAME // parent vlink id
    };
    
    /**
     * Signature for delete-only vlink function.
     */
    private static final String[] DELETE_ONLY_SIGNATURE =
    {
    	BaseApi.INT_ARRAY_CLASS_NAME, // vlinkid
        BaseApi.INT_ARRAY_CLASS_NAME, // vlink direction
    };
	
   /*
     The default listener invocations timeout
   */
  public static final int DEFAULT_LISTENER_INVOCATIONS_TIMEOUT = 1000;
  
  /*
    The default regular invocations timeout
   */
  public static final int DEFAULT_REGULAR_INVOCATIONS_TIMEOUT = 45 * 1000;

  /*
    The default timeout for SCESubscriberApi.connect()
  */
  public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

  /*
      The default timeout for the operations of registering
      and unregistering listeners
   */
    public static final int DEFAULT_REGISTER_TIMEOUT = 30000;
    
  /**
   * If the output stream queue utilization is above this value, then
   * we should not send notifications.
   */
  protected static final double OUTPUT_Q_UTIL_THRESHOLD = 0.9;
  
  /**
   * String name of property that customer can configure
   * through System properties or init() properties for customize
   * listener invocations timeout
   */
  public static final String PROP_LISTENER_INVOCATIONS_TIMEOUT = "com.lanravo.api.sce.prpc.listenerInvocationTimeout";
  
  /**
   * String name of property that customer can configure
   * through System properties or init() properties for customize
   * regular invocations timeout
   */
  public static final String PROP_REGULAR_INVOCATIONS_TIMEOUT = "com.lanravo.api.sce.prpc.regularInvocationTimeout";

  /**
  * String name of property that customer can configure
  * through System properties or init() properties for customize
  *  SCESubscriberApi.connect() timeout
  */
  public static final String PROP_CONNECT_TIMEOUT = "com.lanravo.api.sce.prpc.connectTimeout";
    
    
    /**
  * String name of property that customer can configure
  * through System properties or init() properties for customize
  *  register listener timeout
  */
  public static final String PROP_REGISTER_TIMEOUT = "com.lanravo.api.sce.prpc.registerTimeout";    


  /*
      The listener invocations timeout.
     */
  protected int listenerInvocationTimeout = DEFAULT_LISTENER_INVOCATIONS_TIMEOUT;

  /*
          The regular invocations timeout.
         */
  protected int regularInvocationTimeout = DEFAULT_REGULAR_INVOCATIONS_TIMEOUT;
  
    /**
   * The SCESubscriberApi.connect() timeout.
   */
  protected int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  
  /*
          The timeout for the operations of registering
        and unregistering listeners
          */
  protected int registerTimeout = DEFAULT_REGISTER_TIMEOUT; 

  /**
   * Starts false. initRedundancyStatus sets it from the agent, connect() forces it true for agents
   * below 3.1, and RedundancyStateNotificationsListener updates it on each redundancy
   * notification.
   */
  private boolean isRedundancyStatusActive = false;

	/**
	 * Creates an API object. The other API's methods can be called
	 * after the connect() method has been called.
	 * By default, PRPC port <b>14374</b> will be used for connecting and
	 * automatic reconnections attempts won't be initiated. The API is NOT in VLINKS mode.
     * Clients should enable vlinks by calling enableVlinkMode() method after creating the API.
     * @param _apiName The Subscriber Application Name
     * @param sceHost The SCE Host name/IP
     *
     * @throws UnknownHostExcpetion If failed to determine the client (local) host 
	 */
	public PRPC_SCESubscriberApi(String _apiName, String sceHost)
		throws UnknownHostException
	{
    // -1 means no automatic reconnection. The call goes through the three-argument constructor,
    // which adds the default port and mode.
    this(_apiName, sceHost, -1);
	}

	/**
	 * Creates an API object. The other API's methods can be called
	 * after the connect() method has been called.
	 * The PRPC port <b>14374</b> will be used for connecting.
     * The API is NOT in VLINKS mode.
     * Clients should enable vlinks by calling enableVlinkMode() method after creating the API.
	 * @param _apiName The Subscriber Application Name
	 * @param sceHost The SCE Host name/IP
   * @param autoReconnectInterval The autoReconnectInterval in millisecond (Default is -1 => no 
   * auto reconnection)
	 *
	 * @throws UnknownHostExcpetion If failed to determine the client (local) host 
	 */
	public PRPC_SCESubscriberApi(String _apiName, String sceHost, long autoReconnectInterval)
		throws UnknownHostException
	{
		// Uses PRPC_DEFAULT_PORT and DEFAULT_MODE, so VLink operations throw VLinkModeException
		// until enableVlinkMode() is called.
		this(_apiName, sceHost, PRPC_DEFAULT_PORT, autoReconnectInterval, DEFAULT_MODE);
	}

    /**
     *  Creates an API object. The other API's methods can be called
     * after the connect() method has been called. The VLINKS mode of
     * this API object is set by the vlinkMode flag.
     * The PRPC port <b>14374</b> will be used for connecting.
     * @param _apiName The Subscriber Application Name
     * @param sceHost The SCE Host name/IP
     * @param autoReconnectInterval The autoReconnectInterval in millisecond (Default is -1 => no 
     * auto reconnection);
     * @param vlinkMode Flag to Enable Vlinks
     *
     * @throws UnknownHostExcpetion If failed to determine the client (local) host
     */
    public PRPC_SCESubscriberApi(String _apiName, String sceHost, long autoReconnectInterval,
            boolean vlinkMode) throws UnknownHostException{
        // Same as the previous constructor, except that the caller chooses the VLink mode.
        this(_apiName, sceHost, PRPC_DEFAULT_PORT, autoReconnectInterval, vlinkMode);
    }

    /**
     * Creates an API object. The other API's methods can be called
     * after the connect() method has been called.
     *
     * @param _apiName The Subscriber Application Name
     * @param sceHost The SCE Host name/IP
     * @param scePort The SCE Port number
     * @param autoReconnectPeriod The autoReconnectInterval in millisecond (Default is -1 => no 
     * auto reconnection)
     * @param mode VLINK mode.
     *
     * @throws UnknownHostExcpetion If failed to determine the client (local) host 
     */
	public PRPC_SCESubscriberApi(
			String _apiName,
			String sceHost,
			int scePort,
			long autoReconnectPeriod,
            boolean mode)
		throws UnknownHostException
	{
    // The name checks come first: null or empty is rejected, then anything longer than
    // MAX_API_NAME. So a 100-character name passes and a 101-character one fails before any field
    // is set.
    if (_apiName == null || _apiName.length() == 0) {
      throw new IllegalArgumentException("Null and empty values are not allowed for API name");
    }
    if (_apiName.length() > MAX_API_NAME) {
      throw new IllegalArgumentException("API name is too long - must be under " + MAX_API_NAME);
    }
    // Built here because the listener keeps this instance and passes it to redundancyStateChanged
    // as the API that changed state.
    redundancyStateListener = new RedundancyStateNotificationsListener(this);
		this.autoReconnectPeriod = autoReconnectPeriod;
		this.host = sceHost;
		this.port = scePort;
        this.mode = mode;
		// InetAddress.getLocalHost() is the source of the declared UnknownHostException. If it
		// fails, the constructor throws before the quota factory and timeouts are set up.
		clientName =  _apiName + '_' + InetAddress.getLocalHost().getHostAddress()	+ "_SCE.J.API.PRPC";
    apiName = _apiName;
    
    // The default factory is installed before any connect, so single-subscriber quota
    // notifications have a factory unless setQuotaFactory is later called with null.
    setQuotaFactory(new DefaultQuotaFactoryImpl()); // factory is set to default implementation. 
      
    if (apiLogcat.isDebugEnabled())
      apiLogcat.debug(
        "PRPC_SCESubscriberApi constructor was called with the following parameters: " +
        "apiName - " + _apiName +
        ", host - " + sceHost +
        ", port - " + scePort +
        ", auto-reconnect - " + autoReconnectPeriod);
		
		// not running inside the agent: install a timestamp controller
    String agent = System.getProperty("com.lorsaza.management.isAgent");
    // A controller is installed when the property is absent or equals "false" in any letter case.
    // Any other value, such as "true", leaves Timestamp untouched. setController is a static call,
    // so each instance built outside the agent installs a fresh controller on the class.
    if (agent == null || agent.compareToIgnoreCase("false") == 0) {
      Timestamp.setController(new BasicTimestampController(5 * 1000, false));
    }
    
    // Timeouts are first taken from the system properties, and init() may override them later.
    // Because setTimeouts writes the greeting-timeout property back into the map it receives, this
    // call also sets that key in the system properties.
    setTimeouts(System.getProperties());
	}
  
  /**
   * Initialize SCESubscriberApi object.<br>
   * This method should be called after SCESubscriberApi object is constructed
   * and before the connect method is called.  
   * @param properties Connection and session properties:
   */
  public void init(Properties properties) throws Exception
  {
    // Refused only while the transport is connected. Note that sessionProperties are read only
    // when connect() builds a new session, which happens while sceSession is null.
    if (internalIsConnected())
    {
      throw new Exception("Init method should be called when API is not connected");
    }
    
    // Timeouts are applied and the properties stored before the bulk-size parse, so both stay in
    // effect even if that parse throws.
    this.setTimeouts(properties);
    
    this.sessionProperties = properties;
    
      try {
          // The current value is the default, so a missing property keeps it. For example, "250"
          // sets 250. "abc" throws NumberFormatException, restores 100 and propagates to the
          // caller.
          maxBulkSize = Long.valueOf(properties.getProperty(MAX_BULK_SIZE_PROPERTY_NAME,"" + maxBulkSize));
      } catch (Exception ex) {
          maxBulkSize = DEFAULT_MAX_BULK_SIZE;
          throw ex;
      }
          
		apiLogcat.debug("init operation was called with " + properties.toString());
  }
  
  /**
   * Sets timeouts using the passed properties.
   * @param properties passed properties
   */
  protected void setTimeouts(Properties properties)
    {

      // Each timeout is parsed in its own try block. One bad value, such as "5s" for the regular
      // timeout, is logged and leaves only that field at its previous value; the other timeouts
      // are still read.
      try
      {
        listenerInvocationTimeout =
          Integer.parseInt(
            properties.getProperty(
              PROP_LISTENER_INVOCATIONS_TIMEOUT,
              Integer.toString(
                DEFAULT_LISTENER_INVOCATIONS_TIMEOUT)
            )
          );
      }
      catch(Exception e)
      {
        techLogcat.error(e, e);
      }

      try
      {
        regularInvocationTimeout =
          Integer.parseInt(
            properties.getProperty(
              PROP_REGULAR_INVOCATIONS_TIMEOUT,
              Integer.toString(
                DEFAULT_REGULAR_INVOCATIONS_TIMEOUT)
            )
          );
      }
      catch(Exception e)
      {
        techLogcat.error(e, e);
      }
      
      try
        {
          registerTimeout =
            Integer.parseInt(
              properties.getProperty(
                PROP_REGISTER_TIMEOUT,
                Integer.toString(
                  DEFAULT_REGISTER_TIMEOUT)
              )
            );
        }
        catch(Exception e)
        {
          techLogcat.error(e, e);
        }
        
      try
        {
          // The greeting timeout is copied as a string into the same Properties object, which
          // reaches the session through sessionProperties. It is written only if the connect
          // timeout parsed.
          connectTimeout =
            Integer.parseInt(
              properties.getProperty(
                PROP_CONNECT_TIMEOUT,
                Integer.toString(
                  DEFAULT_CONNECT_TIMEOUT)
              )
            );
          
          //PRPC client greeting timeout is set equal to the connect timeout.
          properties.setProperty("prpc.client.greeting.timeout",Integer.toString(connectTimeout));
        }
        catch(Exception e)
        {
          techLogcat.error(e, e);
        }
    }
  
	public final boolean isRedundancyStatusActive()
  {
    return isRedundancyStatusActive;
  }
  
  /**
   * QuotaNotificationsListener reads the field on each single-subscriber notification, so a new
   * factory takes effect from the next one.
   */
  public final void setQuotaFactory(QuotaFactory quotaFctr)
  {
    quotaFactory = quotaFctr;
  }
  
	/**
	 * Connects the API to the SCE setting the API in an active mode.
	 * After calling this method, you can register listeners and perform operations.
	 *
	 * @throws Exception If connection failed 
	 */
	public void connect()
		throws Exception
	{
        // This fast path runs without the lock. A session that exists but whose transport is down
        // falls through to the reconnect branch below.
        if (internalIsConnected()) {
            apiLogcat.debug("connect operation was called, already connected");
            return;
        }
        
        apiLogcat.debug("connect operation was called");
        try {
            // connectSyncObject keeps session creation and disconnect() from interleaving, so
            // disconnect() cannot null sceSession in the middle of this block.
            synchronized (connectSyncObject) {
                // A reconnect thread that was stopped while waiting here must not reconnect.
                if (Thread.currentThread() instanceof AutoReconnectThread && !reconnectThreadRunning) {
                    return;
                }
                // Cleared here so that a failure in this attempt may again start the reconnect
                // thread in the catch block.
                disconnectRequested = false;
                if (sceSession == null)
                {
                    // mode is passed by value now. A later enableVlinkMode() therefore does not
                    // change the session created here, only the checks made in isVlinkEnabled.
                    sceSession =
                            new RpcSessionObjectImpl(
                            clientName,
                            host,
                            port,
                            SESSION_TIMEOUT,
                            true,
                            mode, //VLINK MODE
                            true,
                            this.sessionProperties, true);

                    sceSession.addConnectionStateNotificationListener(connectionStateListener, null, null);
                    // we want to ensure that register listeners runs from a different thread than the one that started connect().
                    conStatusSequencer.addRunnable(connectionStateListener.createHandleConnectionEstablished());
                    sceSession.setReconnectPeriod(autoReconnectPeriod);
                    // A positive period gives Integer.MAX_VALUE retries. Zero or a negative period
                    // gives none, so the session is told not to retry on its own.
                    if (autoReconnectPeriod > 0) {
                        sceSession.setReconnectRetries(Integer.MAX_VALUE); // retry indefinitely
                    } else {
                        sceSession.setReconnectRetries(0);  // we don't want any retries
                    }
                    // The version is read before the redundancy decision. If the read fails, the
                    // fields stay -1 and the else branch below marks redundancy active.
                    initSceAgentVersion();                      
                    // Trace: major 3, minor 1.0 gives 3 == 3 and 1.0 >= 1.0, so redundancy is
                    // queried. Major 3, minor 0.9 passes neither test. Major 4 with any minor
                    // passes the first test.
                    if (majorAgentVersion > REDUNDANCY_STATUS_MAJOR_VERSION || (majorAgentVersion == REDUNDANCY_STATUS_MAJOR_VERSION && minorAgentVersion >= REDUNDANCY_STATUS_MINOR_VERSION)) {
                      initRedundancyStatus();
                      sceSession.streamAddNotificationListener(MBeanNames.SMM_AGENT, redundancyStateListener, null, null);
                    }
                    else {
                      isRedundancyStatusActive = true; // older agents don't support the redundancy status api
                    }
                } else {
                    // log out the old session before reconnecting
                    try {
                        // An existing session is logged out and reinitialized rather than rebuilt.
                        // sessionProperties and mode given after the first connect() are therefore
                        // not applied until disconnect() clears the session.
                        sceSession.logout();
                    } catch (Exception e) {
                        techLogcat.error("connect: disconnect failed with " + e.getMessage(), e);
                    }
                    sceSession.initConnection();
                }
            }
            // Runs outside connectSyncObject but on every successful path. Listeners set before
            // connect(), or kept from an earlier session, are registered with the SCE again each
            // time.
            internalRegisterListeners(); // always register listeners
        } catch (Exception exp) {
            apiLogcat.debug("connect operation failed: " + exp.getMessage());
            // The reconnect thread starts only when the period is positive and disconnect() has
            // not been requested. When connect() itself runs on the reconnect thread,
            // startReconnectingThread does nothing and that thread's own loop retries.
            if (autoReconnectPeriod > 0 && !disconnectRequested) {
                startReconnectingThread();
            }
            techLogcat.debug(exp, exp);
            throw exp;
        }
	}
	
  /**
   * Register listeners for API.
   * Used when API is getting connected or reconnected.
   * @throws Exception
   */
  protected void internalRegisterListeners() throws Exception
  {
		synchronized(listenersSyncObject)
		{
			// One call tells the SCE this client's name and which notification kinds it wants. The
			// three flags are pull (true if either login-pull listener is set), logout and quota.
			// The call is bounded by connectTimeout rather than registerTimeout.
			sceSession.streamInvoke(
					MBeanNames.SCE_SUBSCRIBER_API,
					"connectAndRegisterListeners",
					new Object[]{clientName, new Integer(0), (userPullListener != null ? Boolean.TRUE :  (userDualLoginPullListener != null ? Boolean.TRUE :  Boolean.FALSE)), (userLogoutListener != null ? Boolean.TRUE : Boolean.FALSE), (userQuotaListener != null ? Boolean.TRUE : Boolean.FALSE)},
					new String[]{BaseApi.STRING_CLASS_NAME, BaseApi.INTEGER_CLASS_NAME, BaseApi.BOOLEAN_CLASS_NAME, BaseApi.BOOLEAN_CLASS_NAME, BaseApi.BOOLEAN_CLASS_NAME},
					null,
					null,
					connectTimeout);
				
					
					
			// add notification listeners that were registered by the user BEFORE a connect() was called.
			if (userPullListener != null)
			{
				// After the SCE side is told, a client-side listener is attached to the session
				// for each user listener that exists, so the notifications the SCE now sends have
				// a receiver here.
				addPullNotificationsListener();
			}
			if (userDualLoginPullListener != null)
			{
				addPullNotificationsListener();
			}
									
			if (userQuotaListener != null)
			{
				addQuotaNotificationsListener();
			}
						
			if (userLogoutListener != null)
			{
				addLogoutNotificationsListener();
			}
			
		}
    // Builds a comma-separated list of the registered listeners. For example, with the pull and
    // quota listeners set it gives " login-pull listener, quota listener", and with none set it
    // gives "none".
    if (apiLogcat.isDebugEnabled())
    {
      StringBuilder sb = new StringBuilder();
      sb.append(userPullListener != null ? " login-pull listener" : "");
      sb.append(userDualLoginPullListener != null ? (sb.length() == 0 ? "" : ",") + " duallogin-pull listener" : "");
      sb.append(userLogoutListener != null ? (sb.length() == 0 ? "" : ",") + " logout listener" : "");
      sb.append(userQuotaListener != null ? (sb.length() == 0 ? "" : ",") + " quota listener" : "");
      sb = sb.append((sb.length() == 0 ? "none" : ""));
      apiLogcat.debug("connect operation successful, registered listeners: " + sb );
    } 
  }
  
  /**
   * Blocks the connecting thread until the agent answers, and the reply must be a Boolean. Any
   * failure is logged and leaves the previous status, which is false on a new instance.
   */
  private void initRedundancyStatus()
  {    
    techLogcat.info("Initializing redundancy status");
    try {
      BlockingOperationResultHandler brh = new BlockingOperationResultHandler();
      sceSession.streamInvoke(MBeanNames.SMM_AGENT, "isRedundancyStatusActive", null, null, brh, "redundancyStatus");
      brh.blockTillHandled();
      isRedundancyStatusActive = ((Boolean)brh.opResult).booleanValue();
      techLogcat.debug("Status is active: " + isRedundancyStatusActive);
    }
    catch (Exception ex) {
      techLogcat.error("Error occured when called initRedundancyStatus", ex);
    }
  }

	/**
	 * Disconnects the API and unregisters the notifications listeners.
	 * Generally, when the application finishes its work with SCE it should call this method.
	 *
	 * @throws Exception If error occurred during disconnection
	 */
	public void disconnect()
		throws Exception
	{
        apiLogcat.debug("disconnect operation was called");
        // disconnectRequested is set first, under the lock that connect() also takes, so a
        // connect() that fails after this point does not start the reconnect thread.
        synchronized (connectSyncObject) {
          disconnectRequested = true;
            // Stopping is skipped on the reconnect thread itself, because
            // verifyReconnectThreadIsDead would otherwise wait on the current thread.
            if (!isCurrentThreadReconnectThread())
            {
            	stopReconnectingThread();
            }
            if (sceSession != null) {
                // The SCE-side disconnect is sent only while the transport is up. Both it and
                // logout() report errors to the log only, so disconnect() does not throw for
                // either.
                if (internalIsConnected()) {
                    try {
              			sceSession.streamInvoke(
              					MBeanNames.SCE_SUBSCRIBER_API,
              					"disconnect",
              					new Object[]{clientName, new Integer(0)},
              					new String[]{BaseApi.STRING_CLASS_NAME, BaseApi.INTEGER_CLASS_NAME},
              					null,
              					null,
                        connectTimeout);
                    } catch (Exception e) {
                        techLogcat.error(e, e);
                    }
                }
                try { 
  				
                    sceSession.logout();
                } catch (Exception e) {
                    techLogcat.error(e, e);
                }
                // Clearing the session makes the next connect() build a fresh
                // RpcSessionObjectImpl, which picks up the current sessionProperties and mode.
                sceSession = null;
            }
        }
        
        apiLogcat.debug("API " + clientName + " disconnected");
	}
	
    /**
     * Disconnects the API and unregisters the notifications listeners.
     * When this object gets garbage collected then
     * finalize() method will be called. So don't forget to
     * call disconnect() method before you forget about
     * object itself. However, it is too late to call disconnect() method 
     * from within finalize(), if the object has already
     * been finalized. So you cannot rely on this unless
     * you use:
     * 
     * <code>
     *        {
     *           ...
     *           sceSubApiObj.disconnect();
     *            ....
     *         }
     * </code>
     * 
     * In fact, it is considered bad practice to use finalize().
     * 
     * {@link SCESubscriberApi#disconnect() disconnect }
     */
	protected void finalize()
		throws Throwable
	{
		super.finalize();
		disconnect();
	}
	
	/**
	 * Sets the connection listener for connection/disconnection events
	 * of the SCE and the client.
	 *
	 * @param listener The user listener
	 */
	public void setConnectionListener(ConnectionListener listener)
	{
		apiLogcat.debug("setConnectionListener operation was called");
		userConnectionListener = listener;
	}
	
  /**
   * Sets listener for redundancy state events.
   * @param listener
   */
	public void setRedundancyStateListener(RedundancyStateListener listener)
	{
		apiLogcat.debug("setRedundancyStateListener operation was called");
		userRedundancyStateListener = listener;
	}
	
	/**
	 * Returns whether the API is connected to the SCE.
	 *
	 * @return true if connected to the SCE; false otherwise
	 */
	public boolean isConnected()
	{
        apiLogcat.debug("isConnected operation was called");
        
        return internalIsConnected();
	}
	
    private boolean internalIsConnected(){
        // state 0 means the transport is connected
        return sceSession != null && sceSession.getState() == 0;
    }
	
	/**
	 * Only checks that a session object exists, not that its transport is connected.
	 */
	private void verifySessionInitialized()
		throws IllegalStateException
	{
		if(sceSession == null)
        {
            throw new IllegalStateException("Cannot perform operation - API is not connected");
        }
	}
  
    /**
     * log into the system using the give parameters.
     * {@link SCESubscriberApi#login(java.lang.String,NetworkID,boolean,PolicyProfile,QuotaOperation,OperationResultHandler) login }
     */
	public void login(
		String subscriberID,
		NetworkID networkID,
		boolean networkIdAdditive,
		PolicyProfile policy,
		QuotaOperation quota,
		OperationResultHandler handler)
		throws Exception
	{
		// Policy, quota and NetworkID are turned into string arrays for the wire. opArg keeps the
		// original objects so the result handler sees what the caller passed. Any of the three may
		// be null and is then sent as null.
		verifySessionInitialized();
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] tunableStrings = null;
                
                if (policy != null) {
                        tunableStrings = policy.getAsStrings();
                }
                
                String[] quotaStrings = null;
                if (quota != null) {
                        quotaStrings = quota.getAsStrings();
                }
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null) {
            mappingsStrings = networkID.getMappings();
            mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("login operation was called with parameters: " +
                  this.formatOperationDebugMessage(subscriberID, null, mappingsStrings, mappingsTypes, networkIdAdditive, tunableStrings, quotaStrings));
    }
    
    Object[] operationParameters = { subscriberID,
                                     networkID,
                                     networkIdAdditive ? Boolean.TRUE : Boolean.FALSE,
                                     policy,
                                     quota,
                                     };
    OperationArguments opArg = new OperationArguments(LOGIN, LOGIN_ARGUMENTS_NAMES, operationParameters);
        
		// The IPv6 path is taken when the types array is the very ALL_IPV6_MAPPINGS instance (a
		// reference comparison, not content) or when its first type code is 3. A list starting
		// with 3 goes the IPv6 way whatever follows. An empty, non-shared types array fails on the
		// index read.
		if ((mappingsTypes != null) && (mappingsTypes == SubscriberMappings.ALL_IPV6_MAPPINGS || mappingsTypes[0] == 3)) 
		{
            //We will use IPV6 parameters when at least the first mapping type is IPV6
			int[] ips = null;
			byte[] prefix = null;
            
            // A NetworkID is rebuilt from the extracted strings and types to reach the IPv6
            // accessors. getIPs and getIPsPart2 give the two long halves, which IPV6Utilities
            // merges into one int array, and the prefixes are converted to bytes.
            NetworkID nid = mappingsStrings == null ? null : new NetworkID(mappingsStrings, mappingsTypes);
            
            if (nid != null) {
                long[] ipv6Part1 = nid.getIPs();
                long[] ipv6Part2 = nid.getIPsPart2();
                ips = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(ipv6Part1, ipv6Part2);
                
                prefix = IPV6Utilities.getIPv6PrefixAsByteArray(nid.getIPV6Prefix());
            }
			
            // The seventh slot stays null for the owner id so the array lines up with the nine
            // entries of IPV6_LOGIN_SIGNATURE. The mapping strings are still sent alongside the
            // numeric IPv6 form.
            Object[] sceOperationParameters = { subscriberID,
                                                mappingsStrings,
                                                mappingsTypes,
                                                networkIdAdditive ? Boolean.TRUE : Boolean.FALSE,
                                                tunableStrings,
                                                quotaStrings,
                                                null,// reserved for the owner id parameter. 
                                                ips,
                                                prefix,
                                                 };

            sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
                                     IPV6_LOGIN,
                                     sceOperationParameters,
                                     IPV6_LOGIN_SIGNATURE,
                                     createOperationResultHandlerWrapper(handler),
                                     opArg,
                                     regularInvocationTimeout);
        } else {
			// The plain login sends the six values of LOGIN_SIGNATURE. A null handler makes
			// createOperationResultHandlerWrapper return null, and that null is passed to the
			// session as is.
			Object[] sceOperationParameters = { subscriberID,
                                                mappingsStrings,
                                                mappingsTypes,
                                                networkIdAdditive ? Boolean.TRUE : Boolean.FALSE,                                                
                                                tunableStrings,
                                                quotaStrings,
                                                };
            sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
                                     LOGIN,
                                     sceOperationParameters,
                                     LOGIN_SIGNATURE,
                                     createOperationResultHandlerWrapper(handler),
                                     opArg,
                                     regularInvocationTimeout);
        }
	}
	
  /**
   * log into the system using the given parameters and esa.
   */
	public void login(
		String subscriberID,
		NetworkID networkID,
		boolean networkIdAdditive,
		PolicyProfile policy,
		QuotaOperation quota,
		ExtendedAttributes esa,
		OperationResultHandler handler)
		throws Exception
	{
		verifySessionInitialized();
		// The single esa is put in a one-element array to use the array validator. Its getters are
		// then called without a null check, so a null esa cannot get through. This overload has no
		// IPv6 branch: every call uses LOGIN with LOGIN_SIGNATURE_ESA.
		ExtendedAttributes []esaArray = new ExtendedAttributes[1];
		esaArray[0] = esa;
		ExtendedAttributes.validateArguments(esaArray);		
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] tunableStrings = null;
                
                if (policy != null) {
                        tunableStrings = policy.getAsStrings();
                }
                
                String[] quotaStrings = null;
                if (quota != null) {
                        quotaStrings = quota.getAsStrings();
                }
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null) {
            mappingsStrings = networkID.getMappings();
            mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled()) {
      String params = formatOperationDebugMessage(subscriberID, null, mappingsStrings, mappingsTypes, networkIdAdditive, tunableStrings, quotaStrings);
      apiLogcat.debug("login operation was called with parameters: " + params + esa.toString());      
    }
         
    Object[] operationParameters = { subscriberID,
                                     networkID,
                                     networkIdAdditive ? Boolean.TRUE : Boolean.FALSE,
                                     policy,
                                     quota,                                     
                                     };
    OperationArguments opArg = new OperationArguments(LOGIN, LOGIN_ARGUMENTS_NAMES, operationParameters);
			
		// The five esa values follow the six base values, in the same order as the entries of
		// LOGIN_SIGNATURE_ESA.
		Object[] sceOperationParameters = { subscriberID,
				mappingsStrings,
				mappingsTypes,
                networkIdAdditive ? Boolean.TRUE : Boolean.FALSE,
				tunableStrings,
				quotaStrings,					
				esa.getEsaCode(),
				esa.getVendorId(),
				esa.getEsaFlags(),
				esa.getEsaDataType(),
				esa.getEsaData()	
		};
		sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
				LOGIN,
				sceOperationParameters,
				LOGIN_SIGNATURE_ESA,
				createOperationResultHandlerWrapper(handler),
				opArg,
				regularInvocationTimeout);
	}
    
    /**
     * update the subscriber's NetworkID to the given parameter.
     * {@link SCESubscriberApi#networkIDUpdate(java.lang.String,NetworkID,boolean,OperationResultHandler) networkIDUpdate }
     */	
	public void networkIDUpdate(
		String subscriberID,
		NetworkID networkID,
                boolean networkIdAdditive,
		OperationResultHandler handler)
		throws Exception
	{
		verifySessionInitialized();
		SubscriberData.checkSubscriberId(subscriberID, false);

        // Unlike login, a null NetworkID is rejected up front, because its mappings and types are
        // read directly for the wire arguments.
        if (networkID == null) {
            throw new IllegalArgumentException("networkID argument cannot be null");
        }

    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("networkIDUpdate operation was called with parameters: " +
                      formatOperationDebugMessage(subscriberID, null, networkID.getMappings(), networkID.getTypes(), networkIdAdditive, null, null));
    }
    
    OperationArguments opArg = new OperationArguments(NETWORK_ID_UPDATE, NETWORK_ID_UPDATE_ARGUMENTS_NAMES,
                                                      new Object[]{subscriberID,
                                                                   networkID,
                                                                   networkIdAdditive ? Boolean.TRUE : Boolean.FALSE});

		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
				                     NETWORK_ID_UPDATE,
				                     new Object[]{subscriberID,
				                                  networkID.getMappings(),
				                                  networkID.getTypes(),
                                  networkIdAdditive ? Boolean.TRUE : Boolean.FALSE},
				                     NETWORK_ID_UPDATE_SIGNATURE,
                             createOperationResultHandlerWrapper(handler),
                             opArg,
				                     regularInvocationTimeout);
	}
	
    /**
     * @param subscriberID the ID of the subscriber to log out
     * @param networkID the subscribers network id (may be null).
     * @param handler the handler of the received response.
     * @throws Exception in case an error occurs during the opertion.
     * {@link SCESubscriberApi#logout(java.lang.String,NetworkID,OperationResultHandler) logout}
     */
	public void logout(
		String subscriberID, 
		NetworkID networkID,
		OperationResultHandler handler)
		throws Exception
	{
		verifySessionInitialized();
		// The subscriber-id check gets true here and false in every other single-subscriber
		// operation in this class. networkID may be null, in which case null mappings and types
		// are sent on the plain path.
		SubscriberData.checkSubscriberId(subscriberID, true);
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null)
    {
        mappingsStrings = networkID.getMappings();
        mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled())
    {
      apiLogcat.debug("logout operation was called with parameters: " +
                      formatOperationDebugMessage(subscriberID, null, mappingsStrings, mappingsTypes, false, null, null));
    }
        
        OperationArguments opArg = new OperationArguments(LOGOUT, LOGOUT_ARGUMENTS_NAMES, new Object[]{subscriberID, networkID});
        
        String [] mappings = null;
        short [] types = null;
        if (networkID != null)
        {
            mappings = networkID.getMappings();
            types = networkID.getTypes();
        }
        
    // Same routing rule as login. The IPv6 path sends the types, both address halves and the raw
    // prefix shorts, matching the five entries of IPV6_LOGOUT_SIGNATURE.
    if ((mappingsTypes != null) && (mappingsTypes == SubscriberMappings.ALL_IPV6_MAPPINGS || mappingsTypes[0] == 3))
    {
      long[] ipv6Part1 = null;
      long[] ipv6Part2 = null;
      short[] ipv6Prefix = null;
            
      NetworkID nid = mappingsStrings == null ? null : new NetworkID(mappingsStrings, mappingsTypes);
            
      if (nid != null)
      {
        ipv6Part1 = nid.getIPs();
        ipv6Part2 = nid.getIPsPart2();
          
        ipv6Prefix = nid.getIPV6Prefix();
      }
        
      Object[] sceOperationParameters = {subscriberID, mappingsTypes, ipv6Part1, ipv6Part2, ipv6Prefix};
        
			sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
			                         IPV6_LOGOUT,
			                         sceOperationParameters,
			                         IPV6_LOGOUT_SIGNATURE,
			                         createOperationResultHandlerWrapper(handler),
			                         opArg,
			                         regularInvocationTimeout);
        } else {

    		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
                                     LOGOUT,
                                     new Object[]{subscriberID, mappings, types},
                                     LOGOUT_SIGNATURE,
                                     createOperationResultHandlerWrapper(handler),
                                     opArg,
                                     regularInvocationTimeout);
	}
  }
	
    /**
     * quota update operation for system
     * @param subscriberID the subscriber ID
     * @param quotaOperation the quota operation to apply.
     * @param handler the result handler for the operation
     * @throws Exception if fails to update the quota for the
     * system
     */    
	public void quotaUpdate(
		String subscriberID,
    QuotaOperation quotaOperation,
		OperationResultHandler handler)
		throws Exception
	{
		// quotaUpdate, the loginPullResponse overloads and policyProfileUpdate use
		// listenerInvocationTimeout, 1000 ms by default. Login, logout, networkIDUpdate and
		// getQuotaStatus use regularInvocationTimeout, 45000 ms by default.
		verifySessionInitialized();
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] subQuotaOperation = null;
		if (quotaOperation != null) {
				subQuotaOperation = quotaOperation.getAsStrings();
		}
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("quotaUpdate operation was called with parameters: " +
                      formatOperationDebugMessage(subscriberID, null, null, null, false, null, subQuotaOperation));  
    }
    
    OperationArguments opArg = new OperationArguments(QUOTA_UPDATE, QUOTA_UPDATE_ARGUMENTS_NAMES, new Object[]{subscriberID, quotaOperation});
    sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
			                       QUOTA_UPDATE,
			                       new Object[]{subscriberID, subQuotaOperation},
			                       QUOTA_UPDATE_SIGNATURE,
                             createOperationResultHandlerWrapper(handler),
                             opArg, 
                             listenerInvocationTimeout);
	}

  
  /**
   * This overload takes an explicit additive flag. The flag is stored in opArg as a Boolean and
   * sent last, matching LOGIN_PULL_RESPONSE_SIGNATURE_WITH_NETWORK_ADDITIVE.
   */
  public void loginPullResponse(
		String subscriberID,
		String anonymousSubscriberID,
		NetworkID networkID,
		PolicyProfile policy,
		QuotaOperation quota,
		OperationResultHandler handler, boolean isNetworkAdditive)
		throws Exception
	{
		verifySessionInitialized();
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] tunablesString = null;
		String[] quotasString = null;
                
                if (policy != null) {
                        tunablesString = policy.getAsStrings();
                }
                
                if (quota != null) {
                        quotasString = quota.getAsStrings();
                }
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null) {
            mappingsStrings = networkID.getMappings();
            mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("loginPullResponse operation was called with parameters: " +
                      formatOperationDebugMessage(subscriberID, anonymousSubscriberID, mappingsStrings, mappingsTypes, isNetworkAdditive, tunablesString, quotasString)); 
    }
    
    OperationArguments opArg = new OperationArguments(LOGIN_PULL_RESPONSE, LOGIN_PULL_RESPONSE_ARGUMENTS_WITH_NETWORK_ADDITIVE,
                                                      new Object[]{anonymousSubscriberID, subscriberID, networkID, policy, quota, Boolean.valueOf(isNetworkAdditive)});
    
		// networkID's getters are called directly for the wire arguments, so, unlike policy and
		// quota, it must not be null. The null-guarded copies above feed only the debug text.
		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
			                       LOGIN_PULL_RESPONSE,
			                       new Object[]{subscriberID,
			                       				anonymousSubscriberID,
			                                     networkID.getMappings(),
			                                     networkID.getTypes(),
			                                     tunablesString,
			                                     quotasString,
                                            Boolean.valueOf(isNetworkAdditive)},
			                       LOGIN_PULL_RESPONSE_SIGNATURE_WITH_NETWORK_ADDITIVE,
                             createOperationResultHandlerWrapper(handler),
                             opArg,
			                       listenerInvocationTimeout);
   }

  /**
   * Overload without the flag: no additive value is sent, and the debug text shows additive as
   * true.
   */
  public void loginPullResponse(
		String subscriberID,
		String anonymousSubscriberID,
		NetworkID networkID,
		PolicyProfile policy,
		QuotaOperation quota,
		OperationResultHandler handler)
		throws Exception
	{
		verifySessionInitialized();
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] tunablesString = null;
		String[] quotasString = null;
                
                if (policy != null) {
                        tunablesString = policy.getAsStrings();
                }
                
                if (quota != null) {
                        quotasString = quota.getAsStrings();
                }
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null) {
            mappingsStrings = networkID.getMappings();
            mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("loginPullResponse operation was called with parameters: " +
                      formatOperationDebugMessage(subscriberID, anonymousSubscriberID, mappingsStrings, mappingsTypes, true, tunablesString, quotasString)); 
    }
    OperationArguments opArg = new OperationArguments(LOGIN_PULL_RESPONSE, LOGIN_PULL_RESPONSE_ARGUMENTS_NAMES,
                                                      new Object[]{anonymousSubscriberID, subscriberID, networkID, policy, quota});
    
    
    
		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
			                       LOGIN_PULL_RESPONSE,
			                       new Object[]{subscriberID,
			                       				anonymousSubscriberID,
			                                     networkID.getMappings(),
			                                     networkID.getTypes(),
			                                     tunablesString,
			                                     quotasString},
			                       LOGIN_PULL_RESPONSE_SIGNATURE,
                             createOperationResultHandlerWrapper(handler),
                             opArg,
			                       listenerInvocationTimeout);
   }

  
  /**
   * Extended-attribute overload with the additive flag. esa is validated and dereferenced as in
   * the ESA login, and its five values sit between the quota strings and the trailing flag.
   */
  public void loginPullResponse(
		String subscriberID,
		String anonymousSubscriberID,
		NetworkID networkID,
		PolicyProfile policy,
		QuotaOperation quota,
		ExtendedAttributes esa,
		OperationResultHandler handler,
     boolean isNetworkAdditive)
		throws Exception
	{
		verifySessionInitialized();
		ExtendedAttributes []esaArray = new ExtendedAttributes[1];
		esaArray[0] = esa;
		ExtendedAttributes.validateArguments(esaArray);		
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] tunablesString = null;
		String[] quotasString = null;
                
                if (policy != null) {
                        tunablesString = policy.getAsStrings();
                }
                
                if (quota != null) {
                        quotasString = quota.getAsStrings();
                }
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null) {
            mappingsStrings = networkID.getMappings();
            mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled()) {
      String params = formatOperationDebugMessage(subscriberID, anonymousSubscriberID, mappingsStrings, mappingsTypes, isNetworkAdditive, tunablesString, quotasString);
      apiLogcat.debug("loginPullResponse operation was called with parameters: " + params + esa.toString());      
    }
    
    OperationArguments opArg = new OperationArguments(LOGIN_PULL_RESPONSE, LOGIN_PULL_RESPONSE_ARGUMENTS_WITH_NETWORK_ADDITIVE,
                                                      new Object[]{anonymousSubscriberID, subscriberID, networkID, policy, quota, Boolean.valueOf(isNetworkAdditive)});
        
		Object[] sceOperationParameters = { subscriberID,
    				anonymousSubscriberID,
		                                    networkID.getMappings(),
		                                    networkID.getTypes(),
		                                    tunablesString,
		                                    quotasString,
								esa.getEsaCode(),
								esa.getVendorId(),
								esa.getEsaFlags(),
								esa.getEsaDataType(),
								esa.getEsaData(),
		                                    isNetworkAdditive
        };
		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
				LOGIN_PULL_RESPONSE,
				sceOperationParameters,
				LOGIN_PULL_RESPONSE_SIGNATURE_ESA_WITH_NETWORK_ADDITIVE,
				createOperationResultHandlerWrapper(handler),
				opArg,
				listenerInvocationTimeout);
	}
  
  /**
   * Extended-attribute overload without the flag. It uses LOGIN_PULL_RESPONSE_SIGNATURE_ESA, whose
   * eleven entries end with esa's data.
   */
  public void loginPullResponse(
		String subscriberID,
		String anonymousSubscriberID,
		NetworkID networkID,
		PolicyProfile policy,
		QuotaOperation quota,
		ExtendedAttributes esa,		
		OperationResultHandler handler)
		throws Exception
	{
		verifySessionInitialized();
		ExtendedAttributes []esaArray = new ExtendedAttributes[1];
		esaArray[0] = esa;
		ExtendedAttributes.validateArguments(esaArray);		
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] tunablesString = null;
		String[] quotasString = null;
                
                if (policy != null) {
                        tunablesString = policy.getAsStrings();
                }
                
                if (quota != null) {
                        quotasString = quota.getAsStrings();
                }
    String[] mappingsStrings = null;
    short[] mappingsTypes = null;
    if (networkID != null) {
            mappingsStrings = networkID.getMappings();
            mappingsTypes = networkID.getTypes();
    }
    if (apiLogcat.isDebugEnabled()) {
      String params = formatOperationDebugMessage(subscriberID, anonymousSubscriberID, mappingsStrings, mappingsTypes, true, tunablesString, quotasString);
      apiLogcat.debug("loginPullResponse operation was called with parameters: " + params + esa.toString());      
    }
    
    OperationArguments opArg = new OperationArguments(LOGIN_PULL_RESPONSE, LOGIN_PULL_RESPONSE_ARGUMENTS_NAMES,
                                                      new Object[]{anonymousSubscriberID, subscriberID, networkID, policy, quota});
    
    
		Object[] sceOperationParameters = { subscriberID,
			anonymousSubscriberID,
                                            networkID.getMappings(),
                                            networkID.getTypes(),
                                            tunablesString,
                                            quotasString,		
                  					esa.getEsaCode(),
                  					esa.getVendorId(),
                  					esa.getEsaFlags(),
                  					esa.getEsaDataType(),
                  					esa.getEsaData()
		};
		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
				LOGIN_PULL_RESPONSE,
				sceOperationParameters,
				LOGIN_PULL_RESPONSE_SIGNATURE_ESA,
				createOperationResultHandlerWrapper(handler),
                                opArg,
				listenerInvocationTimeout);                                
	}
	
    /**
     * update the profile of a currently logged in subscriber to the given profile.
     * @param subscriberID the subscriber to update rule.
     * @param policy the policy profile.
     * @param handler the result handler for the operation.
     * @throws Exception if error occurs during operation.
     * {@link SCESubscriberApi#policyProfileUpdate(java.lang.String,PolicyProfile,OperationResultHandler) policyProfileUpdate }
     */   
	public void policyProfileUpdate(
		String subscriberID, 
		PolicyProfile policy,
		OperationResultHandler handler)
		throws Exception
	{		
		verifySessionInitialized();
		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] subPolicy = null;
		if (policy != null) {
				subPolicy = policy.getAsStrings();				
				// A policy must be present and yield at least one string. For example, a profile
				// whose getAsStrings() returns an empty array is rejected before anything is sent,
				// and a null policy is rejected in the else branch.
				if (subPolicy == null || subPolicy.length == 0) {
					throw new IllegalArgumentException("Policy profile cannot be empty or null");
				}
		} else {
		    throw new IllegalArgumentException("Policy profile cannot be null");
		}
        
    OperationArguments opArg = new OperationArguments(POLICY_UPDATE, POLICY_UPDATE_ARGUMENTS_NAMES, new Object[]{subscriberID, policy});
    
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("policyProfileUpdate operation was called with parameters: " + 
                      formatOperationDebugMessage(subscriberID, null, null, null, false, subPolicy, null));
    }

		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
			                       POLICY_UPDATE,
			                       new Object[]{subscriberID, subPolicy},
			                       POLICY_UPDATE_SIGNATURE,
                             createOperationResultHandlerWrapper(handler),
                             opArg,
			                       listenerInvocationTimeout);
	}
	
    /**
     * gets the current quota status for a given subscriber and quota. 
     * The actual status is returned as an asynchronous reply.
     * @param subscriberID the subscriber to get the quota status.
     * @param quota the quota object to fill with th quota status.
     * @param handler the result handler for the op.
     * @throws Exception if error occur during the operation.
     * {@link SCESubscriberApi#getQuotaStatus(java.lang.String,Quota,OperationResultHandler) getQuotaStatus }
     */
	public void getQuotaStatus(String subscriberID, Quota quota, OperationResultHandler handler)
		throws Exception
	{
		// quota may be null, in which case null is sent for its strings. Failures while sending
		// are logged at error level and rethrown unchanged.
		verifySessionInitialized();
  		SubscriberData.checkSubscriberId(subscriberID, false);
		String[] subQuota = null;
		if (quota != null) {
			subQuota = quota.getAsStrings();
		}
    
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("getQuotaStatus operation was called with parameters: " +
                       formatOperationDebugMessage(subscriberID, null, null, null, false, null, subQuota));
    }
    
    try {
      OperationArguments opArg = new OperationArguments(GET_QUOTA_STATUS, GET_QUOTA_STATUS_ARGUMENTS_NAMES, new Object[]{subscriberID, quota});
  		sceSession.streamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
  			                       GET_QUOTA_STATUS,
  			                       new Object[]{subscriberID, subQuota},
  			                       GET_QUOTA_STATUS_SIGNATURE,
                               createOperationResultHandlerWrapper(handler),
                               opArg, 
  			                       regularInvocationTimeout);                                
    }
    catch (Exception ex) {
      techLogcat.error("Error occured when called getQuotaStatus: ", ex);
      throw ex;
    }                     
	}
	
    /**
     * requests the quota status for a bulk number of subscribers.
     * The quota status bulk is returned to the operation result handler.
     *
     * @param subsBulk a bulk object describing the subscribers and quotas.
     * @param handler a handler which is notified of the result of the operation or any transport errors.
     * @throws Exception if the operation could not be sent.
     * {@link SCESubscriberApi#getQuotaStatuBulk(Quota_BULK,OperationResultHandler) getQuotaStatuBulk }
     */
  public void getQuotaStatuBulk(Quota_BULK subsBulk, OperationResultHandler handler)
    throws Exception
  {
    // Bulk operations send the bulk object itself through proprietaryStreamInvoke, with its class
    // name as the single signature entry. The same one-element array becomes the
    // OperationArguments values. subsBulk.getSize() is read only when debug logging is on.
    verifySessionInitialized();
          
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("getQuotaStatusBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
    }
    try {
        Object []args = {subsBulk};
        OperationArguments opArg = new OperationArguments(GET_QUOTA_STATUS_BULK, BULK_ARGUMENTS_NAMES, args);
  		sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
  			                       GET_QUOTA_STATUS_BULK,
  			                       args,
  			                       QUOTA_BULK_CLASS,
                               createOperationResultHandlerWrapper(handler),
                               opArg,
  			                       regularInvocationTimeout);                                
    }
    catch (Exception ex) {
      techLogcat.error("Error occured when called getQuotaStatuBulk : ", ex);
      throw ex;
    }                  
  }
  
    /**
     * sends a bulk number of (login) pull responses to the system. The data is encoded inside the subscriber bulk object,
     * which describes a set of information for each login pull response.
     * 
     * @param subsBulk a subscribers bulk object with all relevant login response data.
     * @param handler the operation result handler for the asynchronus reply. 
     * @throws Exception if the operation could not be sent.
     * {@link SCESubscriberApi#loginPullResponseBulk(LoginPullResponse_BULK,OperationResultHandler) loginPullResponseBulk }
     */
  public void loginPullResponseBulk(LoginPullResponse_BULK subsBulk, OperationResultHandler handler)
    throws Exception
  {
    // Sent with listenerInvocationTimeout, like the single-subscriber pull responses.
    verifySessionInitialized();
          
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("loginPullResponseBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
    }
    try {
        Object []args = {subsBulk};
        OperationArguments opArg = new OperationArguments(LOGIN_PULL_RESPONSE_BULK, BULK_ARGUMENTS_NAMES, args);
  		sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
  			                       LOGIN_PULL_RESPONSE_BULK,
  			                       args,
  			                       LOGIN_PULL_RESPONSE_BULK_CLASS,
                               createOperationResultHandlerWrapper(handler),
                               opArg,
  			                       listenerInvocationTimeout);                                
    }
    catch (Exception ex) {
      techLogcat.error("Error occured when called loginPullBulkResponse : ", ex);
      throw ex;
    }                  
  }
  
  /**
   * Sent with regularInvocationTimeout, like the single login.
   */
  public void loginBulk(Login_BULK subsBulk, OperationResultHandler handler)
    throws Exception
  {
    verifySessionInitialized();
          
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("loginBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
    }
    try {
        Object []args = {subsBulk};
        OperationArguments opArg = new OperationArguments(LOGIN_BULK, BULK_ARGUMENTS_NAMES, args);
  		sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
  			                       LOGIN_BULK,
  			                       args,
  			                       LOGIN_BULK_CLASS,
                               createOperationResultHandlerWrapper(handler),
                               opArg,
  			                       regularInvocationTimeout);                                
    }
    catch (Exception ex) {
      techLogcat.error("Error occured when called loginBulk : ", ex);
      throw ex;
    }                  
  }
  
  /**
   * Shares NETWORK_AND_SUBSCRIBER_ID_BULK_CLASS with networkIDUpdateBulk; only the operation name
   * and the way the SCE treats the bulk differ.
   */
  public void logoutBulk(NetworkAndSubscriberID_BULK subsBulk, OperationResultHandler handler)
    throws Exception
  {
    verifySessionInitialized();
          
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("logoutBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
    }
    try {
        Object []args = {subsBulk};
        OperationArguments opArg = new OperationArguments(LOGOUT_BULK, BULK_ARGUMENTS_NAMES, args);
        sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
                               LOGOUT_BULK,
                               args,
                               NETWORK_AND_SUBSCRIBER_ID_BULK_CLASS,
                               createOperationResultHandlerWrapper(handler),
                               opArg,
                               regularInvocationTimeout);                                
    }
    catch (Exception ex) {
      techLogcat.error("Error occured when called logoutBulk : ", ex);
      throw ex;
    }                  
  }
  
  /**
   * Sent with listenerInvocationTimeout, like policyProfileUpdate.
   */
  public void policyProfileUpdateBulk(PolicyProfile_BULK subsBulk, OperationResultHandler handler)
	    throws Exception
	  {
	    verifySessionInitialized();
	          
	    if (apiLogcat.isDebugEnabled()) {
	      apiLogcat.debug("policyProfileUpdateBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
	    }
	    try {
	        Object []args = {subsBulk};
	        OperationArguments opArg = new OperationArguments(POLICY_UPDATE_BULK, BULK_ARGUMENTS_NAMES, args);
	        sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
	                POLICY_UPDATE_BULK,
	                args,
	                POLICY_PROFILE_BULK_CLASS,
	                createOperationResultHandlerWrapper(handler),
	                opArg,
	                listenerInvocationTimeout);                                
	    }
	    catch (Exception ex) {
	      techLogcat.error("Error occured when called policyProfileUpdate : ", ex);
	      throw ex;
	    }                  
	  }
  
  
  /**
   * Sent with regularInvocationTimeout, like networkIDUpdate.
   */
  public void networkIDUpdateBulk(NetworkAndSubscriberID_BULK subsBulk, OperationResultHandler handler)
	    throws Exception
	  {
	    verifySessionInitialized();
	          
	    if (apiLogcat.isDebugEnabled()) {
	      apiLogcat.debug("networkIDUpdateBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
	    }
	    try {
	        Object []args = {subsBulk};
	        OperationArguments opArg = new OperationArguments(NETWORK_ID_UPDATE_BULK, BULK_ARGUMENTS_NAMES, args);
	        sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
	                NETWORK_ID_UPDATE_BULK,
	                args,
	                NETWORK_AND_SUBSCRIBER_ID_BULK_CLASS,
	                createOperationResultHandlerWrapper(handler),
	                opArg,
	                regularInvocationTimeout);                                
	    }
	    catch (Exception ex) {
	      techLogcat.error("Error occured when called networkIDUpdateBulk : ", ex);
	      throw ex;
	    }                  
	  }
  /**
   * updates the quotas of a bulk number of subscribers. Each index in the quota operation bulk
   * object describes the quota operation for the subscriber at the same index.
   * @param subsBulk the quota operation object containing the data about which quota should be updated for the specific index.
   * @param handler an operation handler for the operation.
   * @throws Exception if a problem occurs during the handling of the operation.
   * {@link SCESubscriberApi#quotaUpdateBulk(QuotaOperation_BULK,OperationResultHandler) quotaUpdateBulk }
   */
  public void quotaUpdateBulk(QuotaOperation_BULK subsBulk, OperationResultHandler handler)
    throws Exception
  {
    // Sent with listenerInvocationTimeout, like quotaUpdate.
    verifySessionInitialized();
          
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("quotaUpdateBulk operation was called with parameters: bulk size - " + subsBulk.getSize());
    }
    try {
        Object []args = {subsBulk};
        OperationArguments opArg = new OperationArguments(QUOTA_UPDATE_BULK, BULK_ARGUMENTS_NAMES, args);
  		sceSession.proprietaryStreamInvoke( MBeanNames.SCE_SUBSCRIBER_API,
  			                       QUOTA_UPDATE_BULK,
  			                       args,
  			                       QUOTA_OPERATION_BULK_CLASS,
                               createOperationResultHandlerWrapper(handler),
                               opArg,
  			                       listenerInvocationTimeout);                                
    }
    catch (Exception ex)
    {
      techLogcat.error("Error occured when called quotaUpdateBulk : ", ex);
      throw ex;
    }                  
  }
    	
  /**
   * The two kinds of login-pull listener exclude each other: registering this one fails while a
   * plain LoginPullListener is set. That check runs before the lock is taken.
   */
  public void registerLoginPullListener(DualLoginPullListener listener) throws Exception
    {
        apiLogcat.debug("registerDualLoginPullListener operation was called");
    	
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        if(userPullListener != null)
    	{
            apiLogcat.error("Already another login pull listener " + userPullListener + " has been registered. Please unregister it.");
            throw new IllegalArgumentException("Already another login pull listener "	+ userPullListener + "  has been registered. Please unregister it.");
    	}
        		
		synchronized(listenersSyncObject)
		{
			// The listener is stored even when not connected, so internalRegisterListeners picks
			// it up on the next connect. If the SCE call below fails, the field stays set and the
			// exception is rethrown.
			userDualLoginPullListener = listener;

			if(internalIsConnected())
			{
		   		try{
		   			sceSession.streamInvoke(	MBeanNames.SCE_SUBSCRIBER_API,
													"registerLoginPullListener",
													new Object[]{new Integer(0), clientName},
													new String[]{"int", "java.lang.String"},
													null,
													null,
                                                  registerTimeout);                                
		   			addPullNotificationsListener();
		   		} catch (Exception ex) {
		   			techLogcat.debug("Error occured when calling registerLoginPullListener", ex);
		   			throw ex;
		   		}
			}
		}
    }
    
  /**
   * Mirror of the dual-listener overload: it fails while a DualLoginPullListener is set, and
   * stores the plain listener before contacting the SCE.
   */
  public void registerLoginPullListener(LoginPullListener listener) throws Exception
    {
        apiLogcat.debug("registerLoginPullListener operation was called");
        
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        if(userDualLoginPullListener != null)
	{
            apiLogcat.error("Already another login pull listener " + userDualLoginPullListener + " has been registered. Please unregister it.");
            throw new IllegalArgumentException("Already another login pull listener "	+ userDualLoginPullListener + " has been registered. Please unregister it.");
	}

		synchronized(listenersSyncObject)
		{
			userPullListener = listener;
			if(internalIsConnected())
			{
		   		try
				{
					sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
							"registerLoginPullListener",
							new Object[]{new Integer(0), clientName},
							new String[]{"int", "java.lang.String"},
							null,
							null,
                registerTimeout);                                
		   			addPullNotificationsListener();
		   		}
				catch (Exception ex)
	      {
		   			techLogcat.debug("Error occured when calling registerLoginPullListener", ex);
		   			throw ex;
		   		}
			}
		}
    }
	
  /**
   * The same listener object is added on both the functionality MBean and the subscriber-API
   * MBean. Its getNotificationTypes names the pull types it takes from them.
   */
  private void addPullNotificationsListener() throws Exception
	{
   sceSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY, loginPullListener, null, null);
   sceSession.streamAddNotificationListener(MBeanNames.SCE_SUBSCRIBER_API, loginPullListener, null, null);

	}
    
	/**
	 * Handles whichever login-pull listener is set. With a session object, it unregisters at the
	 * SCE and detaches loginPullListener from both MBeans. With no session, it only clears the
	 * field. If the SCE call throws, the exception propagates and the field stays set.
	 */
	public void unregisterLoginPullListener() throws Exception
	{
        if(userDualLoginPullListener != null) {
		apiLogcat.debug("unregisterDualLoginPullListener operation was called");
        } else {
		apiLogcat.debug("unregisterLoginPullListener operation was called");
        }
		
        synchronized(listenersSyncObject)
		{
			if(userPullListener != null)
			{
				if(sceSession != null)
				{
					sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
							"unregisterLoginPullListener",
							new Object[]{new Integer(0), clientName},
							new String[]{"int", "java.lang.String"},
							null,
							null,
                registerTimeout);                                
					sceSession.streamRemoveNotificationListener(MBeanNames.SCE_SUBSCRIBER_API, loginPullListener);
                    sceSession.streamRemoveNotificationListener(MBeanNames.FUNCTIONALITY, loginPullListener);
				}

				userPullListener = null;
			}

			if(userDualLoginPullListener != null)
			{
				if(sceSession != null)
				{
					sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
							"unregisterLoginPullListener",
							new Object[]{new Integer(0), clientName},
							new String[]{"int", "java.lang.String"},
							null,
							null,
                registerTimeout);                                
					sceSession.streamRemoveNotificationListener(MBeanNames.SCE_SUBSCRIBER_API, loginPullListener);
                    sceSession.streamRemoveNotificationListener(MBeanNames.FUNCTIONALITY, loginPullListener);
				}

				userDualLoginPullListener = null;
			}
		}
	}
	
    /**
     * register the given logout listener to get subscriber logout events
     * {@link SCESubscriberApi#registerLogoutListener(LogoutListener) registerLogoutListener }
     */
	public void registerLogoutListener(LogoutListener listener)
		throws Exception
	{
		apiLogcat.debug("registerLogoutListener operation was called");
		
		if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
		
        synchronized(listenersSyncObject)
		{
			// Stored before the SCE call so a reconnect replays it. Logout notifications come only
			// from the functionality MBean, which is where addLogoutNotificationsListener attaches
			// the listener.
			userLogoutListener = listener;
			if(internalIsConnected())
			{
				try{
					sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
							"registerLogoutListener",
							new Object[]{new Integer(0), clientName},
							new String[]{"int", "java.lang.String"},
							null,
							null,
                registerTimeout);                                
					addLogoutNotificationsListener();
				} catch (Exception ex) {
		 			techLogcat.error("Error occured when calling registerLogoutListener()", ex);
		 			throw ex;
		 		}
			}
		}
	}

	private void addLogoutNotificationsListener() throws Exception
	{
        sceSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY, logoutListener, null, null);
	}

    /**
     * Unregister the registered logout listener
     * {@link SCESubscriberApi#unregisterLogoutListener() unregisterLogoutListener   } 
     */
	public void unregisterLogoutListener()
		throws Exception
	{
        apiLogcat.debug("unregisterLogoutListener operation was called");
		// Does nothing when no logout listener is set. The field is cleared only after the SCE
		// call and the removal succeed, so a failure leaves it set and is rethrown.
		if(userLogoutListener != null)
		{
			try {
				if(sceSession != null)
				{
				sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
						"unregisterLogoutListener",
						new Object[]{new Integer(0), clientName},
						new String[]{"int", "java.lang.String"},
						null,
						null,
             registerTimeout);                                
				sceSession.streamRemoveNotificationListener(MBeanNames.FUNCTIONALITY, logoutListener);
				}
				userLogoutListener = null;
		 	} catch (Exception ex) {
		 		techLogcat.error("Error occured when calling unregisterLogoutListener", ex);
		 		throw ex;
		 	}
		}
	}
	
    /**
     * register the give quota listener
     * {@link SCESubscriberApi#registerQuotaListener(QuotaListener) registerQuotaListener }
     */
	public void registerQuotaListener(QuotaListener listener)
	{
        // Unlike the other register methods, failures of the SCE call are logged and swallowed,
        // and no exception is declared. The listener stays stored and is registered again on the
        // next connect.
        apiLogcat.debug("registerQuotaListener operation was called");
		if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
		
        synchronized(listenersSyncObject)
        {
            // Non-extended listeners are wrapped in QuotaListenerExProxy so
            // QuotaNotificationsListener can always call the extended callbacks.
            if (listener instanceof QuotaListenerEx) {
                userQuotaListener = (QuotaListenerEx)listener;
            } else {
                userQuotaListener = new QuotaListenerExProxy(listener);
            }
            if(internalIsConnected()){
                try{
                    sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
                            "registerQuotaListener",
                            new Object[]{new Integer(0), clientName},
                            new String[]{"int", "java.lang.String"},
                            null,
                            null,
                registerTimeout);                                


                    addQuotaNotificationsListener();
                } catch (Exception e){
                    apiLogcat.error("Error occured when calling registerQuotaListener()", e);
                }
            }
        }
	}

	private void addQuotaNotificationsListener() throws Exception
	{
        sceSession.streamAddNotificationListener(MBeanNames.SCE_SUBSCRIBER_API, quotaListener, null, null);
	}
  	
    /**
     * Unregister the registered quota listener
     * {@link SCESubscriberApi#unregisterQuotaListener() unregisterQuotaListener   } 
     */
	public void unregisterQuotaListener()
		throws Exception
	{
        apiLogcat.debug("unregisterQuotaListener operation was called");
		if(userQuotaListener != null)
		{
			// The field is cleared before the SCE call, so callbacks stop even if unregistration
			// then fails and the exception is rethrown.
			userQuotaListener = null;
			try {		        
				if(sceSession != null)
				{
				sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
						"unregisterQuotaListener",
						new Object[]{new Integer(0), clientName},
						new String[]{"int", "java.lang.String"},
						null,
						null,
                registerTimeout);                                

	            sceSession.streamRemoveNotificationListener(MBeanNames.SCE_SUBSCRIBER_API, quotaListener);
				}
		 	} catch (Exception ex) {
		 		techLogcat.error("Error occured when calling unregisterQuotaListener", ex);
		 		throw ex;
		 	}
		}
	}
	
    /**
     * Sends "synchronize push start" message to SCE.
     * This method does not check if the message can be sent.
     * The response from SCE comes through the given user handler.
     * 
     * @param handler handler for the response from SCE
     */ 
	public void synchronizePushStart(OperationResultHandler handler) throws Exception
	{
		apiLogcat.debug("synchronizePushStart operation was called");
        // None of the four synchronize calls check for a session first. With no session, the
        // resulting exception is logged and rethrown. Their OperationArguments carry only the
        // operation name.
        try {
			sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
									"synchronizePushStart",
									new Object[]{clientName},
									new String[]{"java.lang.String"},
									createOperationResultHandlerWrapper(handler),
									new OperationArguments("synchronizePushStart"),
									listenerInvocationTimeout);
		} catch (Exception ex) {
            techLogcat.error("Error occured when calling synchronizePushStart", ex);
            throw ex;
        }
	}

    /**
     * Sends synchronize push end message to SCE.
     * This method does not check if the message can be sent.
     * The response from SCE comes through the given user handler.
     * 
     * @param success the success flag sent to the SCE
     * @param handler handler for the response from SCE
     */ 
	public void synchronizePushEnd(boolean success, OperationResultHandler handler) throws Exception
	{
		apiLogcat.debug("synchronizePushEnd operation was called with parameters: "
				+ " success=" + success);
		
        try {
			// The success flag is sent as a boxed Boolean to match the "boolean" signature entry.
			sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
									"synchronizePushEnd",
									new Object[]{clientName, success ? Boolean.TRUE : Boolean.FALSE},
									new String[]{"java.lang.String", "boolean"},
									createOperationResultHandlerWrapper(handler),
									new OperationArguments("synchronizePushEnd"),
									listenerInvocationTimeout);
		} catch (Exception ex) {
            techLogcat.error("Error occured when calling synchronizePushEnd", ex);
            throw ex;
        }
	}

    /**
     * Sends synchronize pull start message to SCE.
     * This method does not check if the message can be sent.
     * The response from SCE comes through the given user handler.
     * 
     * @param handler handler for the response from SCE
     */ 
	public void synchronizePullStart(OperationResultHandler handler) throws Exception
	{
		apiLogcat.debug("synchronizePullStart operation was called");
		
        try {
			sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
									"synchronizePullStart",
									new Object[]{clientName},
									new String[]{"java.lang.String"},
									createOperationResultHandlerWrapper(handler),
									new OperationArguments("synchronizePullStart"),
									listenerInvocationTimeout);
		} catch (Exception ex) {
            techLogcat.error("Error occured when calling synchronizePullStart", ex);
            throw ex;
        }
	}

    /**
     * Sends synchronize pull end message to SCE.
     * This method does not check if the message can be sent.
     * The response from SCE comes through the given user handler.
     * 
     * @param success the success flag sent to the SCE
     * @param handler handler for the response from SCE
     */ 
	public void synchronizePullEnd(boolean success, OperationResultHandler handler) 
		throws Exception
	{
		apiLogcat.debug("synchronizePullEnd operation was called with parameters: "
				+ " successful - " + success);
		
        try {
			sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API,
									"synchronizePullEnd",
									new Object[]{clientName, success ? Boolean.TRUE : Boolean.FALSE},
									new String[]{"java.lang.String", "boolean"},
									createOperationResultHandlerWrapper(handler),
									new OperationArguments("synchronizePullEnd"),
									listenerInvocationTimeout);
		} catch (Exception ex) {
            techLogcat.error("Error occured when calling synchronizePullStart", ex);
            throw ex;
        }
	}
	
    /**
     * Asynchronously gets bulk of subscribers
     * {@link SCESubscriberApi#getSubscribersBulk(int,SubscribersBulkResponseIterator,OperationResultHandler) getSubscribersBulk }
     */ 
  public void getSubscribersBulk(int bulkSize, SubscribersBulkResponseIterator iterator,
    OperationResultHandler handler) throws Exception
  {          
    if (apiLogcat.isDebugEnabled()) {
      apiLogcat.debug("getSubscribersBulk operation was called with parameters: bulk size - " + bulkSize);
    }
        // With no iterator, the request sends this marker as the high part and 0 as the low part.
        // Otherwise both parts come from the iterator delivered with a previous bulk response.
        long highIter = 4294967295L; // last packet marker
        long lowIter = 0;
    // A non-null iterator must be a SubscribersBulkResponseIteratorPrpc, such as the one
    // LoginPullNotificationsListener builds; any other implementation fails the cast.
    if (iterator != null)
    {
        highIter = ((SubscribersBulkResponseIteratorPrpc)iterator).getHighIterator();
        lowIter = ((SubscribersBulkResponseIteratorPrpc)iterator).getLowIterator();                
    }
    
    if (techLogcat.isDebugEnabled())
    {
      techLogcat.debug("getSubscribersBulk operation was called with parameters: bulk size - " + bulkSize + " iterator(high) - " + 
          highIter + "iterator(low) - " + lowIter);
    }
    
    // opArg keeps the caller's iterator object, possibly null, while the wire carries the size and
    // both iterator parts as longs. There is no session check, so a call before connect() fails at
    // the invoke.
    OperationArguments args = new OperationArguments("getSubscribersBulk", new String[] 
                                                                              {"bulkSize", "iterator"}, new Object [] {new Long(bulkSize), iterator});
    
    sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API, "getSubscribersBulk", new Object[]{new Long(bulkSize), new Long(highIter), new Long(lowIter) },
        new String[]{"long", "long", "long"},
        createOperationResultHandlerWrapper(handler), args, regularInvocationTimeout);         
  }

    /**
     * Same paging scheme as getSubscribersBulk, sent under the operation name
     * getSubscribersBulkIPv6. Replies come back through the same kind of handler wrapper.
     */
    public void getSubscribersBulkIPv6(int bulkSize, SubscribersBulkResponseIterator iterator,
      OperationResultHandler handler) throws Exception
    {          
      if (apiLogcat.isDebugEnabled()) {
        apiLogcat.debug("getSubscribersBulkIPv6 operation was called with parameters: bulk size - " + bulkSize);
      }
          long highIter = 4294967295L; // last packet marker
          long lowIter = 0;
      if (iterator != null) {
          highIter = ((SubscribersBulkResponseIteratorPrpc)iterator).getHighIterator();
          lowIter = ((SubscribersBulkResponseIteratorPrpc)iterator).getLowIterator();                
      }

      if (techLogcat.isDebugEnabled())
      {
        techLogcat.debug("getSubscribersBulkIPv6 operation was called with parameters: bulk size - " + bulkSize + " iterator(high) - " + 
            highIter + "iterator(low) - " + lowIter);
      }

      OperationArguments args = new OperationArguments("getSubscribersBulkIPv6", new String[] 
                          {"bulkSize", "iterator"}, new Object [] {new Long(bulkSize), iterator});
  	
	    sceSession.streamInvoke(MBeanNames.SCE_SUBSCRIBER_API, "getSubscribersBulkIPv6",
	    		new Object[]{new Long(bulkSize),
	    		new Long(highIter),
	    		new Long(lowIter)
	    		},
	    		new String[]{"long", "long", "long"},
	    		createOperationResultHandlerWrapper(handler), args, 
	    		regularInvocationTimeout);         
    }


    /**
     * Returns the SCD API version
     * {@link SCESubscriberApi#getAPIVersion() getAPIVersion }
     */	
	public String getAPIVersion()
	{
		apiLogcat.debug("getAPIVersion operation was called");
		return ApiVersion.getVersion();
	}
    
    public String getAPIName()
    {
        apiLogcat.debug("getAPIName operation was called");
        return apiName;
    }
	
    /**
     * Returns current SCE agent version as String
	 * {@link SCESubscriberApi#getSceAgentVersion() getSceAgentVersion }
     */
	public String getSceAgentVersion() 
		throws Exception
	{
		apiLogcat.debug("getSceAgentVersion operation was called");
		
        try {
        	
			// Blocks the caller until the reply arrives, then caches the String in
			// sceAgentVersion. On failure, the exception is logged and rethrown and the cached
			// value stays as it was.
			BlockingOperationResultHandler brh = new BlockingOperationResultHandler();
					
			sceSession.streamInvoke (MBeanNames.SCE_SUBSCRIBER_API, 
									"getSceAgentVersion", 
									new Object[]{clientName}, 
									new String[]{BaseApi.STRING_CLASS_NAME},
									brh,
									null,
									regularInvocationTimeout);
			
			brh.blockTillHandled();
			sceAgentVersion = (String)brh.opResult;
            
        } catch (Exception ex) {
            techLogcat.error("Error occured when called getSceAgentVersion", ex);
            throw ex;
		}

		return sceAgentVersion;
	}
  
  /**
   * Reads the major and then the minor version attribute, reusing one handler after reset(). Major
   * must arrive as an Integer and minor as a Double. Any failure is logged and swallowed, so
   * fields not yet set keep their earlier values, -1 on a fresh instance.
   */
  private void initSceAgentVersion()
  {
		apiLogcat.debug("getSceAgentNumberVersion operation was called");
		
        try {
        	
			BlockingOperationResultHandler brh;
					
      brh = new BlockingOperationResultHandler();		
      sceSession.streamGetAttribute(MBeanNames.AGENT_DELEGATE, "smAgentMajorVersion", brh, null, regularInvocationTimeout);
      brh.blockTillHandled();
      majorAgentVersion = ((Integer)brh.opResult).intValue();
      
      brh.reset();		
      sceSession.streamGetAttribute(MBeanNames.AGENT_DELEGATE, "smAgentMinorVersion", brh, null, regularInvocationTimeout);
      brh.blockTillHandled();
      minorAgentVersion = ((Double)brh.opResult).doubleValue();
      
        } catch (Exception ex) {
            techLogcat.error("Error occured when called getSceAgentNumberVersion", ex);
		}
  }
	/**
     * @return Returns a string describing the API debug information.
     *
     * {@link SCESubscriberApi#getApiDebugInfo() getApiDebugInfo}
	 */
	public String getApiDebugInfo()
	{
		// Returns the session's own info string, or "N/A" before the first connect() and after
		// disconnect().
		if(sceSession != null)
		{
			return sceSession.getInfo();
		}
		
		return "N/A";
	}
  
	/**
	 * Compares against the stored thread object, so the result is false once reconnectThread has
	 * been cleared, even on the thread that used to be stored there.
	 */
	private boolean isCurrentThreadReconnectThread()
	{
		return reconnectThread != null && Thread.currentThread().equals(reconnectThread);
	}

	private final void startReconnectingThread()
	{
		// A call from the reconnect thread itself is ignored, so a failed connect() inside its
		// loop does not spawn a second thread. Otherwise the old thread is stopped first and only
		// then is the flag set, because requestStop clears that same flag.
		if (!isCurrentThreadReconnectThread())
		{
			verifyReconnectThreadIsDead();
			reconnectThreadRunning = true;	
			reconnectThread  =  new AutoReconnectThread();
			reconnectThread.start();
		}
	}

	private void stopReconnectingThread()
	{
		// Clearing the flag before waiting makes both the reconnect loop and connect() see the
		// stop, even if the interrupt lands while connect() is busy.
		reconnectThreadRunning = false;
		verifyReconnectThreadIsDead();
	}

	private final void verifyReconnectThreadIsDead()
	{
		if (reconnectThread != null && reconnectThread.isAlive())
		{
			if (isCurrentThreadReconnectThread())
			{
				apiLogcat.warn("verifyReconnectThreadIsDead called from reconnect-thread.");
			}
			// requestStop clears the flag and interrupts any sleep. The loop then joins in 100 ms
			// steps until the thread dies or 10000 ms pass, ignoring InterruptedException so the
			// caller keeps waiting. The reference is dropped either way, so a thread outliving the
			// wait is no longer tracked.
			reconnectThread.requestStop();
			
			long startTime = System.currentTimeMillis();
			
			do 
			{
				try
				{
					reconnectThread.join(WAIT_TIMEOUT);
				}
				catch (InterruptedException ie)
				{
					// do nothing!
				}
			} while (reconnectThread.isAlive() && ((System.currentTimeMillis() - startTime) < RECONNECT_THREAD_DEATH_JOIN_TIMEOUT));
				
			if (reconnectThread.isAlive())
			{
				apiLogcat.warn("Timeout elapsed waiting for reconnect thread to die.");
			}
			reconnectThread = null;
		}
	}
    
  /**
   * Builds text used only in debug logs, and null or empty parts are left out. For example, ID
   * "sub1" with nothing else yields "ID: sub1", and a null ID yields "ID: N/A". The additive flag
   * is printed only when mappings are non-empty, and each type code indexes NetworkID.TYPE_LABELS
   * directly.
   */
  private String formatOperationDebugMessage(String subscriberID, String anonymousID, String[] mappings, short[] types, boolean networkIdAdditive, String[] policy, String[] quota)
  {
    	String mappingsString = null;
    	String additiveString = null;
    	if (mappings != null && mappings.length > 0)
    		{
    		mappingsString = ArrayUtilities.stringArrayToString(mappings, ",");
    		additiveString = networkIdAdditive+"";
    	}
    	
    	String typesString = null;
    	if (types != null && types.length > 0)
    	{
    		for (int i=0; i<types.length; i++)
    		{
    			if (i!=0)
    			{
    				typesString = typesString.concat(","+NetworkID.TYPE_LABELS[types[i]]);
    			}
    			else
    			{
    				typesString = NetworkID.TYPE_LABELS[types[i]];
    			}
    		}
    	}
    	
    	String policyString = null;
    	if (policy != null && policy.length > 0)
    	{
    		policyString = ArrayUtilities.stringArrayToString(policy, ",");			
    	}
    	
    	String quotaString = null;
    	if (quota != null && quota.length > 0)
    	{
    		quotaString = ArrayUtilities.stringArrayToString(quota, ",");
    	}
    	
        String opMsg = "ID: " + (subscriberID == null ? "N/A" : subscriberID) +
        	(anonymousID == null ? "" : ", AnonymousID: " + anonymousID) +
            (mappingsString == null ? "" : ", mappings: " + mappingsString) +
            (typesString == null ? "" : ", types: " + typesString) +
            (additiveString == null ? "" : ", additive: " + additiveString) +
            (policyString == null ? "" : ", policy: " + policyString) +
            (quotaString == null ? "" : ", quota: " + quotaString);
        return opMsg;
    }
    
    /**
     * A null handler gives a null wrapper, which is passed to the session unchanged. Every
     * non-null handler is wrapped so that its replies are converted before it sees them.
     */
    private OperationResultHandlerWrapper createOperationResultHandlerWrapper(OperationResultHandler handler)
    {
        OperationResultHandlerWrapper handlerWrapper = null;
        
        if(handler != null)
        {
            handlerWrapper = new OperationResultHandlerWrapper(handler);
        }
        
        return handlerWrapper;
    }
    
    /**
     * simple wrapper over the PRPC result handler.  this is
     * required in order to convert the RPC errors to API errors.
     */
    class OperationResultHandlerWrapper implements StreamReplyHandler
    {
  public String toString()
  {
    return super.toString();
  }    
        OperationResultHandler userResultHandler;
        
        public OperationResultHandlerWrapper(OperationResultHandler h)
        {
            userResultHandler = h;
        }
    
    /**
     * Maps one reply element: null stays null, RpcErrorException and any other Exception become
     * OperationException, and everything else passes through. The RpcErrorException test must come
     * first because that type would also match the general Exception test.
     */
    private Object getSingleReply(Object reply) {
       	Object userResult = null;
        if (reply == null) {
      	  //do nothing - result is null
      	  userResult = null;
        } else if (reply instanceof RpcErrorException) {
          userResult = new OperationException((RpcErrorException)reply);
        } else if (reply instanceof Exception) {
        	userResult = new OperationException((Exception)reply);
        } else {
      	  userResult = reply;
        }
        return userResult;
    }
    
    /**
     * Always hands the user an Object[]. An array reply is converted element by element, so {"ok",
     * RpcErrorException} becomes {"ok", OperationException}; a single reply becomes a one-element
     * array. A String[] reply is also an Object[] in Java, so it is split too. The handback is the
     * OperationArguments given to streamInvoke.
     */
    public void handleReply(InvocationDescriptor descriptor, Object reply, Object handback)
    {
        if(userResultHandler != null)
        {
        	Object[] userReplies = null;
            if (reply instanceof Object[])
            {
           		Object[] replies = (Object[])reply;
           		userReplies = new Object[replies.length];
            	for (int i = 0 ; i < replies.length ; i++) {
            		userReplies [i] = getSingleReply( replies [i]);
            	}
            } else {
            	userReplies = new Object[] {getSingleReply( reply)}; 
            }

            userResultHandler.handleOperationResult(
               userReplies,
               (OperationArguments)handback);
        }
        
      }
    }
    
    /**
     * Tracks whether the session transport is up and turns connection-state notifications into
     * queued handlers. Those handlers call the user ConnectionListener only on a real change:
     * false to true for established, true to false for down.
     */
    class ConnectionStateNotificationListener implements NotificationListener
    {
  public String toString()
  {
    return super.toString();
  }    
			/**
			 * Starts false. Only the two handler classes write it, and they run from
			 * conStatusSequencer.
			 */
			private boolean connected = false;

			public final synchronized boolean isConnected()
			{
				return connected;
			}

			public void handleNotification(Notification notification, Object handback)
			{
				ConnectionStateChangeNotification n = (ConnectionStateChangeNotification)notification;
				
				techLogcat.debug("Received session connection state notification - " + n.getType() + ", currently connected: " + connected);

        // The notification type is matched by its position in
        // ConnectionStateChangeNotification.TYPES. Index 0 queues the established handler, indexes
        // 1, 3 and 4 queue the down handler, and index 2 and unmatched types are ignored.
        for (int i = 0 ; i < ConnectionStateChangeNotification.TYPES.length ; i++)
        {
          if (n.getType().equals(ConnectionStateChangeNotification.TYPES[i]))
          {
            switch (i)
            {
            
              case 0: // connection established
                conStatusSequencer.addRunnable(new HandleConnectionEstablished());
                return;
              
              case 2:
                return;
                
              case 1:
              case 3:
              case 4: // connection is down
                conStatusSequencer.addRunnable(new HandleConnectionIsDown());
                return;
                
            }
          }
        }
			}
      
      /**
       * connect() uses this to queue the first established handler for a newly built session.
       */
      HandleConnectionEstablished createHandleConnectionEstablished()
      {
        return new HandleConnectionEstablished();
      }
      
      /**
       * Re-registers listeners only when auto-reconnect is on, since otherwise connect() registers
       * them itself. A registration failure is logged and the connected flag is still set. The
       * user callback fires only if connected was false, so a repeated established notification
       * does not call it again.
       */
      class HandleConnectionEstablished implements Runnable
      {
    	  public String toString()
    	  {
    		  return super.toString();
    	  }
        public void run()
        {
          try {
            if (autoReconnectPeriod > 0) // with auto-reconnect, listeners are re-registered from this context
            {
              internalRegisterListeners(); 	  
            }
          }
          catch (Exception e)
          {
            techLogcat.error(e, e);
          }
          
          boolean wasConnected = connected;
          connected = true;
          if (!wasConnected && userConnectionListener != null)
          {
            userConnectionListener.connectionEstablsihed();
          }
        }
      }
      
      /**
       * Clears connected and calls connectionIsDown only if it was true. A down notification that
       * arrives before any established one, or a repeated one, is not passed on.
       */
      class HandleConnectionIsDown implements Runnable
      {
    	  public String toString()
    	  {
    		  return super.toString();
    	  }
        public void run()
        {
          boolean wasConnected = connected;
          connected = false;
          if (wasConnected && userConnectionListener !=  null)
          {
            userConnectionListener.connectionIsDown();
          }
        }
      }
    }

	
	/**
	 * Retries connect() every autoReconnectPeriod milliseconds until the transport is up or
	 * reconnectThreadRunning is cleared. After a stop, connect() returns without work on this
	 * thread and the loop breaks. A failed attempt sleeps only while still disconnected and still
	 * running, and requestStop's interrupt ends a sleep early.
	 */
	private class AutoReconnectThread extends Thread
	{
  public String toString()
  {
    return super.toString();
  }
		public void run()
		{
			while (!internalIsConnected() && reconnectThreadRunning)
			{
				try
				{
		        	synchronized(this)
		        	{
              connect();
		        	}
					break;
				}
				catch (Exception e)
				{
	        		if (!internalIsConnected())
	        		{			        		
	        			if (reconnectThreadRunning)
	        			{
	                	try 
		                {
	                		sleep(autoReconnectPeriod);
		                } catch (InterruptedException ignore) {}
	        			}
	        		} 
				}
			}
		}
	
	    public void requestStop()
	    {
	      reconnectThreadRunning = false;
				interrupt();
	    }
		 
	}	
	
	/**
	 * Receives login-pull notifications from both MBeans it is added to and calls whichever
	 * login-pull listener is set, preferring the plain one. IPv4 and bulk events go to either
	 * listener, while IPv6 events go only to the dual listener. Single requests are dropped while
	 * the session output queue is over 90% used. Every exception is logged and not passed on.
	 */
	class LoginPullNotificationsListener implements RpcNotificationListener  
	{
	  public String toString()
	  {
	    return super.toString();  
	  }  
		
		/**
		 * The three types this listener accepts. handleNotification branches on the same three
		 * values and does nothing for any other type.
		 */
		public String[] getNotificationTypes()
		{
    	return new String[] {"ASYNC_partySpanwed",
    						"ASYNC_partySpanwedIpv6",
    							PrpcApiHelperConstants.TYPES[3]};
		}
    
		public boolean getAllNotifications() {return false;}
  
	public void handleNotification(Notification n, Object handback)
		{
  		try
  		{
  			if(n != null)
  			{
  				techLogcat.debug("Received notification from " + n.getSource());
  			
  				String type = n.getType();
				
  	            if(type.equals("ASYNC_partySpanwed"))
  	            {
  	            	FunctionalityMBeanNotification notification = new FunctionalityMBeanNotification(n);
					
  	            	if (techLogcat.isDebugEnabled())
  	            	{
                  long ip = ((Long)notification.getArgument("ipAddress")).longValue();

  	            		techLogcat.debug("Received pull request notification for " + IPUtilities.ipLongToString(ip));
  	            	}
  				
  	            	if(userPullListener != null || userDualLoginPullListener != null)
  	            	{
                  long ip = ((Long)notification.getArgument("ipAddress")).longValue();
  					
  	            		String oldName = (String)notification.getArgument("partyName");
  	            		
  	            		// The IPv4 address string becomes a one-mapping NetworkID with type code
  	            		// 0, which the debug line below reports as TYPE_IP.
  	            		NetworkID netID = new NetworkID(IPUtilities.ipLongToString(ip), (short) 0);
  					
  	            		if (apiLogcat.isDebugEnabled())
  	            		{
  	            			apiLogcat.debug("loginPullRequest " + DEBUG_MSG + 
  	            					"anonymouse subscriber ID -" + oldName + " " +
  	            					"mappings - " + netID.getMappings()[0] + " " +
  	            					"mapping types - TYPE_IP");
  	            		}
  	            		// The test is strictly greater than 0.9: at 0.95 utilization the request
  	            		// is dropped with only a debug line, while at exactly 0.9 it is delivered.
  	            		// A dropped request is not kept for later.
  	            		if (RpcSessionUtil.getStreamOutputQueueUtilization(sceSession) > OUTPUT_Q_UTIL_THRESHOLD)
  	            		{
  	            			if (apiLogcat.isDebugEnabled())
  	            			{
  	            				apiLogcat.debug("loginPullRequest " + DEBUG_MSG + " dropping message because output queue is over threshold");
  	            			}
  	            		}
  	            		else
  	            		{
  	            			if (userPullListener != null)
  	            			{
                    userPullListener.loginPullRequest(oldName, netID);
  	            			}
  	            			else
  	            			{
  	            				userDualLoginPullListener.loginPullRequest(oldName, netID);
  	            			}
  	            		}
  	            	}
  	            }
              else if(type.equals("ASYNC_partySpanwedIpv6"))
              {
  	            	FunctionalityMBeanNotification notification = new FunctionalityMBeanNotification(n);
					
  	            	if (techLogcat.isDebugEnabled())
  	            	{
                    long[] ipv6 = (long[])notification.getArgument("ipAddress");

  	            		techLogcat.debug("Received IPv6 pull request notification for " + IPV6Utilities.getIPv6As128BitsString(ipv6));
  	            	}

                // IPv6 requests reach only the dual listener. When only a plain LoginPullListener
                // is set, they are ignored after the debug log.
                if (userDualLoginPullListener != null)
                {
                    long[] ipv6 = (long[])notification.getArgument("ipAddress");

                    String oldName = (String) notification.getArgument("partyName");

                    // four 32-bit parts are packed into two 64-bit values
                    if (ipv6.length == 4)
                    {
                        // Worked example: {0x1, 0x2, 0x3, 0x4} gives [0] = 0x0000000100000002 and
                        // [1] = 0x0000000300000004, written back into the same array. A
                        // two-element array is used as received.
                        ipv6[0] = ipv6[0] << 32 | ipv6[1];
                        ipv6[1] = ipv6[2] << 32 | ipv6[3];
                    }
                    
                if (apiLogcat.isDebugEnabled())
                {
                        apiLogcat.debug("loginV6PullRequest " + DEBUG_MSG +
                                        "anonymous subscriber ID - " + oldName + " " +
                                        "mappings: higher octet value - " + ipv6[0] + " and lower octet value - " + ipv6[1] + " " +
                                        "mapping types - TYPE_IPV6");
                }

                if (RpcSessionUtil.getStreamOutputQueueUtilization(sceSession) > OUTPUT_Q_UTIL_THRESHOLD)
                {
                    if (apiLogcat.isDebugEnabled())
                    {
                            apiLogcat.debug("loginV6PullRequest " + DEBUG_MSG + " dropping message because output queue is over threshold");
                    }
                }
                else
                {
                     userDualLoginPullListener.loginV6PullRequest(oldName, ipv6[0], ipv6[1]);
                }
                }
              }
  	            else if(n.getType().equals(PrpcApiHelperConstants.TYPES[3]))
  	            {
  	            	// The bulk arrives serialized: the first user-data element holds the bytes,
  	            	// which SceApiBulkNotification.readObject decodes from offset 0.
  	            	Object[] o = (Object[])n.getUserData();
  	            	byte[] bytes = (byte[])o[0];
  	            	BufferUtils.GetResult result = SceApiBulkNotification.readObject(bytes, 0);
  				
  	            	SceApiBulkNotification notif  = (SceApiBulkNotification)result.result;

					int bulkSize = notif.getSubscribersBulk().getSize();
					
  	            	if (techLogcat.isDebugEnabled())
  	            	{
  	            		techLogcat.debug("Received " + notif.getType() + " notification for " +
  	            				bulkSize + " subscribers.");
  	            	}
  	            	
  	            	if(userPullListener != null || userDualLoginPullListener != null)
  	            	{
						SubscribersBulkResponseIterator iter = null;
						
						// An iterator is created only when the high part differs from the
						// last-packet marker. The listener therefore receives null for the final
						// chunk, and otherwise an iterator it can pass to getSubscribersBulk to
						// request the next chunk.
						if (notif.getHighIterator() != 4294967295L)
						{
               iter = new SubscribersBulkResponseIteratorPrpc(notif.getHighIterator(), notif.getLowIterator()); 	
						}
						
  	            		if (apiLogcat.isDebugEnabled())
  	            		{
  	            			apiLogcat.debug("getSubscribersBulkResponse" + DEBUG_MSG + "bulk size - " + bulkSize);
  	            		}
  	            		
  	            		if (notif.getSubscribersBulk() != null)
  	            		{
  	            			NetworkAndSubscriberID_BULK bulk = new NetworkAndSubscriberID_BULK(notif.getSubscribersBulk());
  	            			if (userPullListener != null)
  	            			{
      	    				userPullListener.getSubscribersBulkResponse(bulk, iter);
  	            			}
  	            			else
  	            			{
  	            				userDualLoginPullListener.getSubscribersBulkResponse(bulk, iter);
  	            			}
  	    				}
  	            	}
  	            }
  			}
  		}
  		catch (Exception ex)
  		{
  				techLogcat.error("Error occured while processing notification: ", ex);
  		}		
  	}
  }
	
	/**
	 * Forwards both logout notification types to logoutIndication with the partyName argument. It
	 * is attached only to the functionality MBean, and any exception is logged.
	 */
	class LogoutNotificationsListener implements RpcNotificationListener
	{
  public String toString()
  {
    return super.toString();
  }    
		public String[] getNotificationTypes()
		{
    	return new String[] {"ASYNC_partyLoggedOut",
    						 		"ASYNC_partyLoggedOutExternalWithoutState"};
		}
		
		public boolean getAllNotifications() {return false;}
		
		public void handleNotification(Notification n, Object handback)
		{
  		try
  		{
  			if(n != null)
  			{
  		        techLogcat.debug("Received notification from " + n.getSource());
  			
  		        String type = n.getType();
				
  		        if(type.equals("ASYNC_partyLoggedOut") ||
  		        		type.equals("ASYNC_partyLoggedOutExternalWithoutState"))
  	            {
  	            	FunctionalityMBeanNotification notification = new FunctionalityMBeanNotification(n);
  		            	
					if(apiLogcat.isDebugEnabled())
					{
						String partyName = (String)notification.getArgument("partyName");
						
						apiLogcat.debug("logoutIndication" + DEBUG_MSG +
								formatOperationDebugMessage(partyName, null, null, null, false, null, null));
					}

  		            	if(userLogoutListener != null)
  		            	{
  							String partyName = (String)notification.getArgument("partyName");
  		            		
  		            		userLogoutListener.logoutIndication(partyName);
  		            	}
  	            }
  			}
  		}
  		catch (Exception ex)
  		{
  				techLogcat.error("Error occured when handling notification ", ex);
  		}		
  	}
	 }
	
  /**
   * Turns the two redundancy notification types into redundancyStateChanged callbacks on changes
   * only, and keeps isRedundancyStatusActive up to date. Any other type counts as inactive. The
   * field is updated even when no user listener is set, and the callback runs while holding the
   * user listener's monitor.
   */
  class RedundancyStateNotificationsListener implements RpcNotificationListener
  {
    public String toString()
    {
      return super.toString();
    }   
    PRPC_SCESubscriberApi api = null;
    
    public RedundancyStateNotificationsListener(PRPC_SCESubscriberApi _api)
    {
      api = _api;
    }

    public String[] getNotificationTypes()
    {
      return new String[] {SmmAgentNotification.TYPES[0],
          SmmAgentNotification.TYPES[1]};
    }

    public boolean getAllNotifications() {return false;}

    public void handleNotification(Notification n, Object handback)
    {
      try
      {
        if (n != null)
        {
          techLogcat.debug("Received notification from " + n.getSource());
          String type = n.getType();
          
          boolean newIsActive = false;
          if (type.equals(SmmAgentNotification.TYPES[0]))
          {
            techLogcat.debug("Got redundancy status change to active notification for " + api.getAPIName());
            newIsActive = true;
          }
          else if (type.equals(SmmAgentNotification.TYPES[1]))
          {
            techLogcat.debug("Got redundancy status change to non-active notification for " + api.getAPIName());
            newIsActive = false;
          }

          if (userRedundancyStateListener != null)
          {
            synchronized(userRedundancyStateListener)
            {
              // Example: with the stored status false, an active notification calls
              // redundancyStateChanged(api, true). With the stored status true, another active
              // notification calls nothing.
              if (!isRedundancyStatusActive() && newIsActive)
              {
                techLogcat.debug(apiName + " became active");
                userRedundancyStateListener.redundancyStateChanged(api, true);
              }
              else if (isRedundancyStatusActive() && !newIsActive)
              {
                techLogcat.debug(apiName + " became inactive");
                userRedundancyStateListener.redundancyStateChanged(api, false);
              }
            }
          }
          isRedundancyStatusActive = newIsActive;
        }
      }
      catch (Exception ex)
      {
        techLogcat.error("Error occured when handling notification ", ex);
      }   
    }

  }
  
    /**
     * Handles quota notifications from the subscriber-API MBean. Four single-subscriber types
     * carry {subscriberID, quota strings}, which quotaFactory turns into a Quota. Three bulk types
     * carry a serialized SceApiBulkNotification, delivered as Quota_BULK. Status and
     * below-threshold events, single or bulk, are dropped while the output queue is over 90% used;
     * depleted and restore events are delivered regardless.
     */
    class QuotaNotificationsListener implements RpcNotificationListener {
        public String toString()
        {
            return super.toString();
        }    
        
        Hashtable notificationCodes = new Hashtable();
        
        public QuotaNotificationsListener() {
            notificationCodes.put(new Integer(5), PrpcApiHelperConstants.TYPES[5]);
            notificationCodes.put(new Integer(4), PrpcApiHelperConstants.TYPES[4]);
            notificationCodes.put(new Integer(5), PrpcApiHelperConstants.TYPES[6]);
            notificationCodes.put(new Integer(6), PrpcApiHelperConstants.TYPES[1]);
            notificationCodes.put(new Integer(0), PrpcApiHelperConstants.TYPES[0]);
            notificationCodes.put(new Integer(2), PrpcApiHelperConstants.TYPES[2]);                        
            notificationCodes.put(new Integer(7), PrpcApiHelperConstants.TYPES[7]);                        
        }
        public String[] getNotificationTypes()
        {
            return new String[] {PrpcApiHelperConstants.TYPES[5],
                                 PrpcApiHelperConstants.TYPES[4],
                                 PrpcApiHelperConstants.TYPES[6],
                                 PrpcApiHelperConstants.TYPES[1],
                                 PrpcApiHelperConstants.TYPES[0],
                                 PrpcApiHelperConstants.TYPES[2],
                                 PrpcApiHelperConstants.TYPES[7]};
        }
        public boolean getAllNotifications() {return false;}
        public void handleNotification(Notification n, Object handback)
        {
            try
            {
                if (n == null) {
                    return;
                }
                String type = n.getType();
                // single-subscriber notifications: depleted, status, threshold, restore
                if (type.equals(PrpcApiHelperConstants.TYPES[1]) || 
                    type.equals(PrpcApiHelperConstants.TYPES[0]) ||
                    type.equals(PrpcApiHelperConstants.TYPES[2]) ||
                    type.equals(PrpcApiHelperConstants.TYPES[7])) {
                    
                    techLogcat.debug("Received quota notification " + type);
                    Object[] o = (Object[])n.getUserData();
                    
                    if(o == null)
                    {                            
                    	techLogcat.error("handleNotification: a null Quota Notification receieved");               	
                    	return;            	                        	 
                    }
                        
                    // Only a two-element payload is accepted, and any other length is logged and
                    // ignored. The Quota object is built before the listener check, using the
                    // current isAddonPackageEnabled setting.
                    if(o.length == 2)
                    {
                        String subscriberID = (String)o[0];
                        String[] subscriberQuotaStrings = (String[])o[1];
                        Quota subQuota = quotaFactory.getQuotaObject(subscriberQuotaStrings, isAddonPackageEnabled);
                        if (type.equals(PrpcApiHelperConstants.TYPES[1])) {
                            if(techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received quota-depleted notification for " + subscriberID);
                            }
                            if (userQuotaListener != null) {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaDepletedIndication" + DEBUG_MSG +
                                            formatOperationDebugMessage(subscriberID, null, null, null, false, null, subscriberQuotaStrings));
                                }
                                userQuotaListener.quotaDepletedIndication(subscriberID, subQuota);
                            }
                        } else if (type.equals(PrpcApiHelperConstants.TYPES[0])) {
                            if(techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received quota-status notification for " + subscriberID);
                            }
                            
                            if (userQuotaListener != null) {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaStatusIndication" + DEBUG_MSG +
                                            formatOperationDebugMessage(subscriberID, null, null, null, false, null, subscriberQuotaStrings));
                                }
                                if (RpcSessionUtil.getStreamOutputQueueUtilization(sceSession) > OUTPUT_Q_UTIL_THRESHOLD)
								{
									if (apiLogcat.isDebugEnabled())
									{
										apiLogcat.debug("quotaStatusIndication" + DEBUG_MSG + " dropping message because output queue is over threshold");
									}
								}
								else
								{
                                userQuotaListener.quotaStatusIndication(subscriberID, subQuota);
								}
                            }
                        } else if (type.equals(PrpcApiHelperConstants.TYPES[2])) {
                            if(techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received quota-below-threshold notification for " + subscriberID);
                            }
                            if (userQuotaListener != null) {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaBelowThresholdIndication" + DEBUG_MSG +
                                            formatOperationDebugMessage(subscriberID, null, null, null, false, null, subscriberQuotaStrings));
                                }
                                if (RpcSessionUtil.getStreamOutputQueueUtilization(sceSession) > OUTPUT_Q_UTIL_THRESHOLD)
								{
									if (apiLogcat.isDebugEnabled())
									{
										apiLogcat.debug("quotaBelowThresholdIndication" + DEBUG_MSG + " dropping message because output queue is over threshold");
									}
								}
								else
								{
                                userQuotaListener.quotaBelowThresholdIndication(subscriberID, subQuota);
								}
                            }
                        } else if (type.equals(PrpcApiHelperConstants.TYPES[7])) {
                            if(techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received quota-state-restore notification for " + subscriberID);
                            }
                            if (userQuotaListener != null) {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaStateRestoreIndication" + DEBUG_MSG +
                                            formatOperationDebugMessage(subscriberID, null, null, null, false, null, subscriberQuotaStrings));
                                }
                                userQuotaListener.quotaStateRestoreIndication(subscriberID, subQuota);
                            }
                        }
                    } else {
                    	techLogcat.error("handleNotification: an invalid Quota Notification receieved (" + o.length + ')');
                        return;
                    }                    
                } else if (type.equals(PrpcApiHelperConstants.TYPES[5]) ||
		                    type.equals(PrpcApiHelperConstants.TYPES[4]) ||
		                    type.equals(PrpcApiHelperConstants.TYPES[6])) {
		                    // bulk notifications: depleted, status, threshold
		                    techLogcat.debug("Received bulk notification: " + type);
		                    Object[] o = (Object[])n.getUserData();
                        byte[] bytes = (byte[])o[0];
                        BufferUtils.GetResult result = SceApiBulkNotification.readObject(bytes, 0);
                        SceApiBulkNotification notif  = (SceApiBulkNotification)result.result;
                        BulkBase subs = notif.getSubscribersBulk();
                        // A bulk with no subscriber set is reported with size 0 and is still
                        // wrapped in Quota_BULK for the listener.
                        int bulkSize = subs != null ? subs.getSize() : 0;
                        if (type.equals(PrpcApiHelperConstants.TYPES[5]))
                        {
                            if (techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received quota-depleted bulk notification " + bulkSize);
                            }
                            if (userQuotaListener != null)
                            {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaDepletedBulkIndication" + DEBUG_MSG + " bulk size - " + bulkSize);
                                }
                                userQuotaListener.quotaDepletedBulkIndication(new Quota_BULK(subs));
                            }
                        }
                        else if (type.equals(PrpcApiHelperConstants.TYPES[4]))
                        {
                            if (techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received status bulk notification " + bulkSize);
                            }
                            if (userQuotaListener != null)
                            {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaStatusBulkIndication" + DEBUG_MSG + " bulk size - " + bulkSize);
                                }
                                if (RpcSessionUtil.getStreamOutputQueueUtilization(sceSession) > OUTPUT_Q_UTIL_THRESHOLD)
								{
									if (apiLogcat.isDebugEnabled())
									{
										apiLogcat.debug("quotaStatusBulkIndication" + DEBUG_MSG + " dropping message because output queue is over threshold");
									}
									return;
								}
								else
								{
                                userQuotaListener.quotaStatusBulkIndication(new Quota_BULK(subs));
								}
                            }
                        }
                        else if (type.equals(PrpcApiHelperConstants.TYPES[6]))
                        {
                            if (techLogcat.isDebugEnabled()) {
                                techLogcat.debug("Received quota-threshold bulk notification " + bulkSize);
                            }
                            if (userQuotaListener != null)
                            {
                                if (apiLogcat.isDebugEnabled()) {
                                    apiLogcat.debug("quotaBelowThresholdBulkIndication" + DEBUG_MSG + " bulk size - " + bulkSize);
                                }
                                if (RpcSessionUtil.getStreamOutputQueueUtilization(sceSession) > OUTPUT_Q_UTIL_THRESHOLD)
								{
									if (apiLogcat.isDebugEnabled())
									{
										apiLogcat.debug("quotaBelowThresholdBulkIndication" + DEBUG_MSG + " dropping message because output queue is over threshold");
									}
                                    return;
								}
                                userQuotaListener.quotaBelowThresholdBulkIndication(new Quota_BULK(subs));
                            }
                        }
		                }
                
            }
            catch (Exception ex)
            {
                techLogcat.error("Error occured while processing notification: ", ex);
            }
    }

   }
    
	/**
	 * This method creates a single vlink
	 * @param vlinkData Object representing new IP type vlink 
	 * 		 and its channel attributes.
	 */
	public void createVLink(VLink vlinkData) 
		throws VLinkDisabledException, VLinkModeException{
		
		// Wraps the single VLink in a one-element array so that both overloads share one code
		// path.
		createVLink(new VLink[] {vlinkData});
		
	}
    
	/**
	 * This method creates vlinks
	 * @param vlinkData Object representing new IP type vlink 
   * 		 and its channel attributes.
	 */
	public void createVLink(VLink[] vlinkData) 
		throws VLinkDisabledException, VLinkModeException{

        if(apiLogcat.isDebugEnabled()) {
            apiLogcat.debug("createVLink API has been called."); 
        }
        
        // isVlinkEnabled throws VLinkModeException outside VLink mode. It returns false when the
        // SCE cannot be asked, which leads to VLinkDisabledException below.
        boolean isVlinkEnable = isVlinkEnabled();
	
		ArrayList<Channel> channel = new ArrayList<Channel> ();	
		if(isVlinkEnable){
		
			// Each vlink's offset, PIR, CIR and AL value go into a one-element inner array to fit
			// the two-dimensional signature types. PIR is sent as a decimal string, so 1000
			// becomes "1000".
			int vlinkSize = vlinkData.length;
			int []vlinkId = new int [vlinkSize];
			String[] vlinkName = new String [vlinkSize];
			int []vlinkDirection = new int [vlinkSize];		
			int [][]agcOffset=new int [vlinkSize][1];
			String [][]vlinkPIR =new String [vlinkSize][1];
			int[][] vlinkCIR =new int [vlinkSize][1];
			int [][]vlinkAlValue =new int [vlinkSize][1];	
			
			int channelSize = 0;
			int []channelId = null;
			String[] channelName = null;
			int []channelDirection = null;		
			String [] channelPIR =null;

			int[] channelCIR=null;
			int [] channelAlValue =null;
			int[] parentVLinkId = null;
			
			for(int i = 0; i<vlinkSize;i++){
				vlinkId[i]=vlinkData[i].getVlinkId();
				vlinkName[i]=vlinkData[i].getVlinkName();
                vlinkDirection[i]=vlinkData[i].getDirection();
                agcOffset[i][0]= vlinkData[i].getAgcOffset();
				vlinkPIR[i][0]=new Integer(vlinkData[i].getVlinkPIR()).toString();
				vlinkCIR[i][0]=vlinkData[i].getVlinkCIR();
				vlinkAlValue[i][0]=vlinkData[i].getVlinkAlValue();
				// The channel arrays are sized from the total over all vlinks, then filled in
				// vlink order. For example, vlinks with 2 and 3 channels give 5 entries: indexes
				// 0-1 for the first vlink and 2-4 for the second, each recording its parent vlink
				// id.
				channelSize += vlinkData[i].getChannels().size();
	            if(apiLogcat.isDebugEnabled()) {
	            	apiLogcat.debug("Vlink to be added : "+vlinkData[i]);
	            }    
			}


			channelId = new int [channelSize];
			channelName = new String [channelSize];
			channelDirection = new int [channelSize];		
			channelPIR =new String [channelSize];
			channelCIR=new int[channelSize];
			channelAlValue =new int[channelSize];
			parentVLinkId = new int[channelSize];
		    
			int channelCount = 0;	
			for(int i = 0; i<vlinkSize;i++){
				channel=vlinkData[i].getChannels();
				for(int j=0;j<channel.size();j++){					
					channelId[channelCount]=channel.get(j).getChannelId();
                    channelName[channelCount]=channel.get(j).getChannelName();                                       
                    channelDirection[channelCount]=channel.get(j).getDirection();    
                    channelPIR[channelCount]=new Integer(channel.get(j).getChannelPIR()).toString();
                    channelCIR[channelCount]=channel.get(j).getChannelCIR();
                    channelAlValue[channelCount]=channel.get(j).getChannelAlValue();
                    parentVLinkId [channelCount]=channel.get(j).getParentVLinkId();
					channelCount++;
				}
			}

            // Streamed with no handler or handback, so the SCE's result is not examined here.
            // Exceptions thrown while sending are only logged, and createVLink returns normally.
            try {
				sceSession.streamInvoke(
					new ObjectName("Engage:name=SEEngageMBean"),
					GRACEFUL_ADD_VIRTUAL_LINKS_AND_CHANNEL_INDICES_AT_ONCE,
                 	new Object[]{vlinkId, vlinkName, vlinkDirection, agcOffset, vlinkPIR, 
								vlinkCIR, vlinkAlValue, channelId, channelName, channelDirection, channelPIR,
								channelCIR, channelAlValue, parentVLinkId},
					CREATE_VLINK_AND_CHANNEL_SIGNATURE ,
					null,
					null);
	    	} catch (Exception ex) {
            	techLogcat.error("Error occured while creating the vlink: ", ex);
	    	}		
		}
		else{
			throw new VLinkDisabledException();
		}
	}
	
	/**
	 * This method delete vlinks
	 * @param vlinkData Object representing IP type vlink 
	 *		 and its details.
	 */
	public void deleteVLink(VLink vlinkData) 
		throws VLinkDisabledException, VLinkModeException{
    	
    	deleteVLink(new VLink[] { vlinkData});
    
    }
	
	/**
	 * This method delete vlinks
	 * @param vlinkData Object representing IP type vlink 
	 *		 and its details.
	 */
	public void deleteVLink(VLink[] vlinkData) 
		throws VLinkDisabledException, VLinkModeException{
	    
		 if(apiLogcat.isDebugEnabled()) {
	    	 apiLogcat.debug("deleteVLink API has been called");
	     }
	
        boolean isVlinkEnable = isVlinkEnabled();
	
		if(isVlinkEnable) {
			
			// Only ids and directions are sent; the names, rates and channels of the VLink objects
			// play no part in a delete.
			int vlinkSize = vlinkData.length;
			int []vlinkId = new int [vlinkSize];
			int []vlinkDirection = new int [vlinkSize];
			
			for(int i = 0; i<vlinkSize;i++){
				vlinkId[i]=vlinkData[i].getVlinkId();
				vlinkDirection[i]=vlinkData[i].getDirection();
				
	            if(apiLogcat.isDebugEnabled()) {
	            	apiLogcat.debug("Vlink to be deleted : "+vlinkData[i]);
	            }
			}
        
			
            	// Same error handling as createVLink: failures are logged and deleteVLink returns
            	// normally.
            	try {
        		sceSession.streamInvoke(
        			new ObjectName("Engage:name=SEEngageMBean"),
						DELETE_VIRTUAL_LINKS_AND_ASSOCIATE_CHANNELS,
             			new Object[]{vlinkId, vlinkDirection},
						DELETE_ONLY_SIGNATURE,
						null,
						null);
	        } catch (Exception ex) {
                techLogcat.error("Error occured while deleting the vlink: ", ex);
            }

        } else {
            throw new VLinkDisabledException();
        }
	}
	
	/**
	 * This method updates vlinks
	 * @param vlinkData Object representing IP type vlink 
     * and its channel attributes.
	 */
	public void updateVLink(VLink vlinkData) 
		throws VLinkDisabledException, VLinkModeException{
		updateVLink(new VLink[] {vlinkData});
	}
	
	/**
	 * This method updates vlinks
	 * @param vlinkData Object representing IP type vlink 
   * 		 and its channel attributes.
	 */
	public void updateVLink(VLink[] vlinkData) 
		throws VLinkDisabledException, VLinkModeException{
	    
		if(apiLogcat.isDebugEnabled()) {
	    	 apiLogcat.debug("updateVLink API has been called");
	     }
			
        boolean isVlinkEnable = isVlinkEnabled();

        if(isVlinkEnable){
	
			// The argument arrays are built exactly as in createVLink, then sent with blocking
			// invoke calls instead of streamed ones.
			int vlinkSize = vlinkData.length;
			ArrayList<Channel> channel = new ArrayList<Channel> ();	
			int []vlinkId = new int [vlinkSize];
			String[] vlinkName = new String [vlinkSize];
			int []vlinkDirection = new int [vlinkSize];		
			int [][]agcOffset=new int [vlinkSize][1];
			String [][]vlinkPIR =new String [vlinkSize][1];
			int[][] vlinkCIR =new int [vlinkSize][1];
			int [][]vlinkAlValue =new int [vlinkSize][1];
	
			int channelSize = 0;
			int []channelId = null;
			String[] channelName = null;
			int []channelDirection = null;		
			String [] channelPIR =null;
			int[] channelCIR=null;
			int [] channelAlValue =null;
			int[] parentVLinkId = null;

			for(int i = 0; i<vlinkSize;i++){
				vlinkId[i]=vlinkData[i].getVlinkId();
                vlinkName[i]=vlinkData[i].getVlinkName();
				vlinkDirection[i]=vlinkData[i].getDirection();
				agcOffset[i][0]= vlinkData[i].getAgcOffset();
	            vlinkPIR[i][0]=new Integer(vlinkData[i].getVlinkPIR()).toString();
				vlinkCIR[i][0]=vlinkData[i].getVlinkCIR();
	            vlinkAlValue[i][0]=vlinkData[i].getVlinkAlValue();
	            channelSize += vlinkData[i].getChannels().size();
	
				if(apiLogcat.isDebugEnabled()) {
					apiLogcat.debug("Vlink to be updated : "+vlinkData[i]);
				}
			}
		
			channelId = new int [channelSize];
			channelName = new String [channelSize];
			channelDirection = new int [channelSize];		
			channelPIR =new String [channelSize];
			channelCIR=new int[channelSize];
			channelAlValue =new int[channelSize];
			parentVLinkId = new int[channelSize];
				
			int channelCount = 0;	
			for(int i = 0; i<vlinkSize;i++){
				channel=vlinkData[i].getChannels();
				for(int j=0;j<channel.size();j++){
					channelId[channelCount]=channel.get(j).getChannelId();
					channelName[channelCount]=channel.get(j).getChannelName();                                       
					channelDirection[channelCount]=channel.get(j).getDirection();    
					channelPIR[channelCount]=new Integer(channel.get(j).getChannelPIR()).toString();
					channelCIR[channelCount]=channel.get(j).getChannelCIR();
					channelAlValue[channelCount]=channel.get(j).getChannelAlValue();
					parentVLinkId [channelCount]=channel.get(j).getParentVLinkId();
					channelCount++;
				}
			}
          	try {
				// An update is a delete followed by a graceful add, done as two separate blocking
				// calls. If the delete fails the add is still tried; only a failed add reaches the
				// caller, as an IllegalStateException.
				sceSession.invoke(
					new ObjectName("Engage:name=SEEngageMBean"),
					DELETE_VIRTUAL_LINKS_AND_ASSOCIATE_CHANNELS,
					new Object[]{vlinkId, vlinkDirection},
					DELETE_ONLY_SIGNATURE);
		   	} catch (Exception ex) {
				techLogcat.error("Error occured while deleting the vlink: ", ex);
               	
		   	}
		   	try {
				Object[] addErrors = (Object[]) sceSession.invoke(
					new ObjectName("Engage:name=SEEngageMBean"),
					GRACEFUL_ADD_VIRTUAL_LINKS_AND_CHANNEL_INDICES_AT_ONCE,
					new Object[]{vlinkId, vlinkName, vlinkDirection, agcOffset, vlinkPIR, vlinkCIR, vlinkAlValue,
						channelId, channelName, channelDirection, channelPIR, channelCIR, channelAlValue, parentVLinkId},
					CREATE_VLINK_AND_CHANNEL_SIGNATURE);
				// A non-empty result array from the add becomes an IllegalStateException carrying
				// Arrays.deepToString of the errors. The catch below wraps it again, so the caller
				// sees an IllegalStateException whose cause holds that text.
				if (addErrors != null && addErrors.length > 0)
					throw new IllegalStateException(Arrays.deepToString(addErrors));
            } catch (Exception ex) {
                techLogcat.error("Error occured while creating the vlink: ", ex);
                throw new IllegalStateException("Error occured while creating the vlink", ex);
            }			
        }else {
        		techLogcat.error("Virtual Link disabled");	
        		throw new VLinkDisabledException();	
        }
	}

	/**
	 * This method return maximum possible index of vLinks in SCE 
	 */
	public int getMaxVlinks() throws VLinkDisabledException, VLinkModeException{
		// Returns the SCE's value plus one, so a reply of 31 gives 32. A failed call, including a
		// null reply that fails the unboxing, returns -1 directly and skips the increment. A
		// disabled SCE throws VLinkDisabledException, and VLinkModeException passes through from
		// isVlinkEnabled.
		ObjectName engageObjectName = null;   
        int MaxNumberOfVlinksValue = -1;
        boolean isVlinkEnable = isVlinkEnabled();
        
		if(isVlinkEnable){
			try {
				engageObjectName = new ObjectName("Engage:name=SEEngageMBean");
				MaxNumberOfVlinksValue =  (Integer)sceSession.invoke(engageObjectName, GET_MAX_NUMBER_OF_VLINKS, null, null);
			} catch(Exception e) {
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("getMaxValidVlinkIndexInSce: failed to read the maximum vlink index from SCE ");
				strBuff.append(host);
				
				apiLogcat.warn(strBuff.toString() + ", " + Exceptions.getExceptionDumpString(e, false));
				MaxNumberOfVlinksValue = -1;
				return -1;
			}
			MaxNumberOfVlinksValue += 1;
		}else {
			techLogcat.error("Virtual Link disabled");	
			throw new VLinkDisabledException();	
        }

		return MaxNumberOfVlinksValue;	
	}
	
	/**
    * This method return SCE Vlink enable status
    */
    public boolean isVlinkEnabled() throws VLinkModeException{
    	// Asks the SCE with a blocking invoke on every call; nothing is cached. Outside VLink mode
    	// it throws. A missing Engage MBean or any other failure is logged as a warning and
    	// reported as false.
    	ObjectName engageObjectName = null;
    	if(mode){
    		try{        
    		    boolean vlinkStatus = false;
    			engageObjectName = new ObjectName("Engage:name=SEEngageMBean");
    			vlinkStatus = (Boolean) sceSession.invoke(engageObjectName, IS_VIRTUAL_LINKS_ENABLED, null, null);
    			return vlinkStatus;
    		} catch (InstanceNotFoundException e) {
    			apiLogcat.warn(engageObjectName.getCanonicalName() + " was not found in SCE " + host);
    		} catch (Exception e) {
    			apiLogcat.warn(host + " failed to retreive VLink enable status in sce ",e);
    		}
    		return false;
    	}else {
    		throw new VLinkModeException();
    	}
    }

    /**
    * This method is used by API client to make the API
    * work in vlinks mode.
    * By default API object does NOT work in vlinks mode.
    */
    public void enableVlinkMode() {
        // Affects isVlinkEnabled at once. An existing session keeps the mode it was built with
        // until disconnect() clears it and connect() builds a new one.
        this.mode = VLINK_MODE;
    }
    
    public void registerRedirectListener(RedirectListener listener) throws Exception {
    	// does nothing in this implementation
    }
    public void unregisterRedirectListener() throws Exception {
    	// does nothing in this implementation
    }

}
