package com.lorsaza.management.smm;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ExtendedProperties;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.StatsVarAttribute;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainEvent;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.management.ObjectName;

import org.apache.log4j.Logger;
import com.lorsaza.management.framework.agent.Statistics;
import com.lorsaza.management.framework.functionality.Arguments;
import java.util.Date;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.ReflectionException;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.smm.database.DBSqlException;
import java.util.List;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.smm.database.DBUtilities;
import java.net.InetAddress;
import java.net.UnknownHostException;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.umserver.networkmodel.NetworkElementSynchParticipants;
import java.io.ByteArrayOutputStream;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import java.util.Arrays;
import com.lorsaza.management.umserver.networkmodel.NetworkModelMBean;
import java.io.IOException;
import javax.management.MalformedObjectNameException;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.smm.ExternalPull.ExternalIntroducedPullOperation;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl;
import com.lorsaza.management.smm.database.TestDataRepository22InsideSM;
import java.util.Set;
import java.util.TreeMap;
import javax.management.InstanceNotFoundException;

public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport,
        ConfigurationParticipant, OperationalStateParticipant, DomainManagerEventListener,
        SupportInformationAppendixFilesProvider, SubscriberManagementInterface {

    private static final String USERLOG_NAME = "SmmMbean";

    /**
     * Returns the fixed log name, not per-instance state.
     */
    public String toString() {
        return USERLOG_NAME;
    }

    public SubscriberManagementInterface getImplementorReference() {
        return this;
    }

    public SmmMbean getThis() {
         return this;
    }
    
    private HashSet<Long> ipv6Cache = new HashSet<Long> ();

    protected DataRepository subscriberDb;
    protected SmmDomainHandler.SEHandler seHandler;
    protected DatabaseOperationalStateAgent dbOperationalStateAgent = new
            DatabaseOperationalStateAgent();
    private LegOperationalStateAgent legOperationalStateAgent = new
            LegOperationalStateAgent();
    private SmmTasksOperationalStateAgent smmTasksOperationalStateAgent = new
            SmmTasksOperationalStateAgent();
    private String errorDuringDBSetup = null;
    /**
     * Shared by all instances. Access goes through synchronized blocks on the current list object.
     */
    private static ArrayList criticalErrors = new ArrayList();
    private HashMap domainManagers;
    
    private ExtendedProperties defaultPolicy = null;
    private volatile boolean broadcastErrorNotifications = true;
    private volatile boolean broadcastUpdateNotifications = true;
    private ExpirationLogout expirationLogout;
    private InactiveSubsRemoval inactiveSubsRemoval;
    private MaxSubscriberCheckTask maxSubscriberCheckTask;
    private ApplicationSubscriberProvider subscriberProvider;
    private boolean performSeResyncOnReconnect = true;
    private boolean performSeResyncOnAppAssign = true;
    /**
     * The L suffixes keep the product in long arithmetic: 17 * 60 * 1000 = 1,020,000 ms.
     */
    public static final long WAIT_TIME_FOR_REMOVAL = 17L * 60L * 1000; // 17 mins
    public static final int WAIT_TIME_FOR_AUTO_LOGOUT_STOP = 10000;
    public static final int DEFAULT_SE_LINK_FAIL_TIMEOUT = 90;

    private boolean legSmLinkFailClearAllMappings = false;
    private int legSmLinkFailTimeout = 60;
    private LEGLinkFailureHandler legFailureHandler;
    private KeyValuesMapper legDomainMapper = new KeyValuesMapper();
    private KeyValuesMapper domainAliases = new KeyValuesMapper();
    private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper();
    private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper();
    public static final boolean DEFAULT_PROPERTY_BEHAVIOR = true;
    private SubscriberAppInfo appInfo = new SubscriberAppInfo();
    public static final boolean DEFAULT_VERIFY_PROPERTIES = true;
    private boolean verifyProperties = DEFAULT_VERIFY_PROPERTIES;
    private static Logger logcat = Logger.getLogger(SmmMbean.class);
    private LockedObjects lockedSubscribers = new LockedObjects();
    boolean isValid = true;	
    boolean isGetPackageBeforeLogin = false;
    private int outputQueueThresholdPercent = 90;
    private boolean pullMode = false;
    private int pullSyncTaskRate = -1;
    public static final boolean DEFAULT_PULL_MODE = false;
    private boolean isLoggingEnabled = false;
    private static int ignoreLogoutNotification = 0;
    private static boolean additiveMappingPullMode = true;
    private boolean appSubscriberLock = true;

    private boolean subscriberNameCaseSensitivity = true;
    private int loginBulkSizeForMpls = 100;

    private long appSubscriberLockTimout = 30000;
	
	public void login(String subscriberName, String[] ips, String[] tunneledIps, String[] properties, String[] customProperties, String domain,
				boolean isMappingAdditive, boolean validateProperties) throws DomainNotFoundException, NumberFormatException,
				SubscriberIllegalName, ValueDoesNotMeetConstraintsException, SubscriberMappingException, VpnMappingException, 
				InterruptedException, VpnDoesNotExistException
	{
		String[] customKeys = null;
		long[] customValues = null;
		int pos = 0;
		if (customProperties != null) {
			customKeys = new String[customProperties.length];
			customValues = new long[customProperties.length];
			for (int i = 0; i < customProperties.length; ++i) {
				// Each custom property is "key=value" split at the first '='; the value must parse
				// as a long, e.g. "quota=500" gives key "quota" and 500, while "a=b=c" fails
				// because "b=c" is not a number.
				pos = customProperties[i].indexOf('=');
				if (pos < 0) {
					throw new IllegalArgumentException("invalid custom property format '" +
							customProperties[i] + '\'');
				}
				customKeys[i] = customProperties[i].substring(0, pos);
				try {
					customValues[i] = Long.parseLong(customProperties[i].substring(pos+1));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("invalid custom property type '" +
							customProperties[i] + "' (not of type integer)");
				}
			}
		}
		String[] keys = null;
		int[] intVals = null;
		boolean[] overwriteIfExists = null;
		if (properties != null) {
			keys = new String[properties.length];
			overwriteIfExists = new boolean[properties.length];
			// Every property given at login replaces a value that already exists.
			Arrays.fill(overwriteIfExists, true);
			intVals = translateKeyAndIntValueProperties(properties, keys, validateProperties);
		}
		SubscriberMappings mappings = new SubscriberMappings(
				IPUtilities.parseToRanges(ips), IPUtilities.parseToTunneledIpRanges(tunneledIps));
		
		// A negative prefixCount takes the internalLogin path; any other value takes
		// internalLoginIPV6.
		if (mappings.prefixCount < 0) {
			internalLogin(domain, subscriberName, mappings, null, isMappingAdditive, keys, intVals,
					overwriteIfExists, customKeys, customValues, null, null);
		} else {
			internalLoginIPV6(domain, subscriberName, mappings, null, isMappingAdditive, keys, intVals,
					overwriteIfExists, customKeys, customValues, null, null);
		}

		if (isLoggingEnabled()) {
			UserLog.info("SM", UserLogMessages.get("SmmMbean.login",
					new String[]{Subscriber.getLoginString(subscriberName, domain, isMappingAdditive, mappings, 0, 
							Subscriber.propertiesToString(keys, intVals))}));
		}
		
	}
	
	/**
	 * Splits "key=value" strings, writing the keys into returnedKeys and returning the int values;
	 * returnedKeys must match keysAndValues in length.
	 */
	private int[] translateKeyAndIntValueProperties(String[] keysAndValues, String[] returnedKeys,
			boolean validateProperties) throws ValueDoesNotMeetConstraintsException {
		// With a null returnedKeys the keys go into a local array and do not reach the caller.
		if (returnedKeys == null) {
			returnedKeys = new String[keysAndValues.length];
		} else if (returnedKeys.length != keysAndValues.length) {
			throw new IllegalArgumentException("Returned Keys array must be same length as values");
		}
		int[] values = new int[keysAndValues.length];
		int pos;
		for (int i = 0; i < keysAndValues.length; ++i) {
			pos = keysAndValues[i].indexOf('=');
			if (pos < 0) {
				throw new IllegalArgumentException("invalid property format '" +
						 keysAndValues[i] +'\'');
			}
			returnedKeys[i] = keysAndValues[i].substring(0,pos);
			values[i] = createIntSubscriberProperty(returnedKeys[i], 
					keysAndValues[i].substring(pos+1), validateProperties);
		}
		return values;
	}
	
	
	
	private void verifyTunableNamesAndValues(String[] names, int[] values) throws
				ValueDoesNotMeetConstraintsException, IllegalArgumentException{
		// Checks run only when verification is on and application info is loaded; otherwise any
		// names and values pass.
		if (verifyProperties && appInfo.isLoaded()) {
			// Both arrays null means nothing to check; exactly one null, or unequal lengths, is
			// rejected.
			if (names == null && values == null) {
				return;
			} else if (names == null || values == null || names.length != 
					values.length) {
				throw new IllegalArgumentException("Expecting property names and values " +
						"to be of the same length");
			}
			for (int i = 0; i < names.length; ++i) {
				if (!appInfo.exists(names[i])) {
					throw new IllegalArgumentException("property - '" + names[i] +
							"'. not found : " + ArrayUtilities.stringArrayToString(
									appInfo.getPropertyNames(), ","));
				}
				appInfo.checkProperty(names[i], new Integer(values[i]));
			}
		}
	}
	
	private SubscriberProperty createSubscriberProperty(String key, String value,
			boolean verify) throws IllegalArgumentException {
		// Without verification the key is not looked up and the value is wrapped as given.
		if (!verify || !appInfo.isLoaded()) {
			logcat.debug("createSubscriberProperty(): called, not verifying property key=" +
					key + ", value=" + value);
			return new SubscriberProperty(value);
		} else {
			logcat.debug("createSubscriberProperty(): called, verifying property key=" +
					key + ", value=" + value);
			if (appInfo.exists(key)) {
				SubscriberProperty sp = null ;
				// A packageId may carry a base and add-on packages; with no add-on part (values[1]
				// null) only the base is checked by appInfo, otherwise the whole string is kept
				// unchecked.
				if(SmmConfig.isAddonPackageEnabled() && "packageId".equals(key)){
					try {
						String [] values = DBUtilities.validateAndSeparateBaseAddOnPackage(value);
						if(values[1] == null){
							sp = appInfo.createSubscriberProperty(key, values[0]);
						}else{
							sp = new SubscriberProperty(value);
						}
					} catch (Exception e) {
						logcat.debug("Error in the AddonPackages Spliting ",e);
					}
				}
				else {
					sp = appInfo.createSubscriberProperty(key, value);
					logcat.debug("createSubscriberProperty(): Returning " + sp);
				}
			return sp;
			} else {
				throw new IllegalArgumentException("no such subscriber-property - '" +
						key + "'. Properties are : " + ArrayUtilities.stringArrayToString(
								appInfo.getPropertyNames(), ","));
			}
		
		}
	}
	
	private int createIntSubscriberProperty(String key, String value,
			boolean verify) throws IllegalArgumentException {
		if (!verify || !appInfo.isLoaded()) {
			logcat.debug("createSubscriberProperty(): called, not verifying property key=" +
					key + ", value=" + value);
			// Without verification the value must still be a plain int, or parseInt throws
			// NumberFormatException.
			return Integer.parseInt(value);
		} else {
			logcat.debug("createSubscriberProperty(): called, verifying property key=" +
					key + ", value=" + value);
			if (appInfo.exists(key)) {
				int sp = appInfo.createIntSubscriberProperty(key, value);
				logcat.debug("createSubscriberProperty(): Returning " + sp);
				return sp;
			} else {
				throw new IllegalArgumentException("no such subscriber-property - '" +
						key + "'. Properties are : " + ArrayUtilities.stringArrayToString(
								appInfo.getPropertyNames(), ","));
			}
		
		}
	}
	
	public SubscriberProperty[] createSubscriberPropertyArray(String[] keys, String[] values)
			throws IllegalArgumentException{
		// A null values array gives null and an empty one gives an empty array, even when keys is
		// null; otherwise keys must be non-null and the same length.
		if (values == null) {
			return null;
		} else if (values.length == 0) {
			return new SubscriberProperty[0];
		}
		if(values.length != keys.length)
			throw new IllegalArgumentException("Length of property keys is different from length of values");
		int len = values.length;
		SubscriberProperty[] newValues = new SubscriberProperty[len];
		for(int i=0;i<len;i++)
			{
			newValues[i] = createSubscriberProperty(keys[i], values[i], verifyProperties);
			}
		return newValues;
	}
	

	/**
	 * Returns name, String[] of mappings, short[] of mapping types
	 * and domain of the VPN.
	 */
	public Object[] getFormattedVpn(String vpnName) throws VpnDoesNotExistException {
		DataRepository.VpnData vpn = subscriberDb.getVpn(vpnName);
		
		// Layout: 0 name, 1 mapping strings, 2 mapping types, 3 domain, with a null domain
		// reported as "".
		Object[] formattedVpn = new Object[4];
		
		formattedVpn[0] = vpn.getName();
		formattedVpn[3] = vpn.getDomain() == null ? "" : vpn.getDomain();
		DataRepository.VpnMappingsData mappingsData = vpn.getMappings();
		
		int mappingsLength = 0;
		// VLAN tunnel IDs (type 0) come first, then BGP labels (type 1); e.g. 2 VLANs and 1 label
		// give types {0, 0, 1}.
		if (mappingsData.isVlan()) {
			mappingsLength += mappingsData.getTunnelIDs().length;
		}
		if (mappingsData.isMplsVpn()) {
			mappingsLength += mappingsData.getBgpLabels().size();
		}
		logcat.debug("name=" + vpnName + ", num mappings=" + mappingsLength);
		String[] mappings = new String[mappingsLength];
		short[] mappingTypes = new short[mappingsLength];
		
		int base = 0;
		if (mappingsData.isVlan()) {
			 int[] vlans = mappingsData.getTunnelIDs();
			 for (int i = 0; i < vlans.length; ++i) {
				 mappings[base + i] = vlans[i]+"";
				 mappingTypes[base + i] = 0;
			 }
			 base += vlans.length;
		}
		
		if (mappingsData.isMplsVpn()) {
			 ArrayList bgpLabels = mappingsData.getBgpLabels();
			 int bgpLabelsSize = bgpLabels.size();
			 for (int i = 0; i < bgpLabelsSize; ++i) {
				 mappings[base + i] = ((BgpLabel) bgpLabels.get(i)).toString();
				 mappingTypes[base + i] = 1;
			 }
		}
		
		formattedVpn[1] = mappings;
		formattedVpn[2] = mappingTypes;
		return formattedVpn;
	}
	
	public Object[] getFormattedSubscriber(String subscriberName) throws 
	SubscriberDoesNotExistException, InterruptedException {
		return getFormattedSubscriber(subscriberName, false);
	}
	
	/**
	 * Returns name, String[] of mappings, short[] of mapping types, domain,
	 * tunable names and values, custom property names and values and
	 * auto-logout times; with includeSubAttributes also attribute names and values.
	 */
	public Object[] getFormattedSubscriber(String subscriberName, boolean includeSubAttributes) throws
			SubscriberDoesNotExistException, InterruptedException {
		// In case-insensitive mode the name is lowercased before locking, so the lock key and the
		// database lookup use the same form.
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName = subscriberName.toLowerCase();
		}
		// The flag is copied once so the finally block unlocks exactly when this call took the
		// lock, even if appSubscriberLock changes meanwhile.
		boolean lockSub = appSubscriberLock;
		// Waits at most appSubscriberLockTimout milliseconds and reports a timeout as
		// InterruptedException.
		if (lockSub && !lockedSubscribers.lock(subscriberName, appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber " + subscriberName + " - operation timed out.");
		}
		try {
			DataRepository.SubscriberData s = subscriberDb.getSubscriber(
					subscriberName);
			
			// Nine slots normally; eleven when subscriber attributes are included at indexes 9 and
			// 10.
			Object[] formattedSubscriber = new Object[9];
			if (includeSubAttributes) {
				formattedSubscriber = new Object[11];
			}
			
			formattedSubscriber[0] = s.getName();
			formattedSubscriber[3] = s.getDomain() == null ? "" : s.getDomain();
			formattedSubscriber[4] = s.getTunableNames();
			formattedSubscriber[5] = ArrayUtilities.intArrayToStringArray(
					s.getTunableValues());
			formattedSubscriber[6] = s.getPropertyNames();
			formattedSubscriber[7] = ArrayUtilities.longArrayToStringArray(
					s.getPropertyValues());
			
			// With add-on packages enabled, the packageId tunable is shown as base and add-ons
			// joined by a comma, e.g. base "5" and add-ons "12" give "5,12"; the array from index
			// 5 is changed in place.
			if(SmmConfig.isAddonPackageEnabled() && (s.getAddOnPackages() != null)){
                String [] tunableNames = s.getTunableNames();
                String [] tunableValues = (String [])(formattedSubscriber[5]);
                for(int i=0;i<tunableNames.length;i++){
                        if("packageId".equals(tunableNames[i])){
                                StringBuffer sb = new StringBuffer();
                                sb.append(((Object)tunableValues[i]).toString());
                                sb.append(",");
                                sb.append(s.getAddOnPackages());
                                tunableValues[i] = sb.toString();
                        }
                }
                formattedSubscriber[5] = tunableValues;
			}
			
			DataRepository.SubscriberMappingsData mappingsData = s.getMappings();
			
			// Mapping order in the output is plain IPs, then tunneled IPs (type 0), then
			// communities (type 2); base tracks where each group starts.
			int mappingsLength = 0;
			if (mappingsData.hasIpMappings()) {
				mappingsLength =  mappingsData.getIPs().length;
			}
			if (mappingsData.hasTunneledIpMappings()) {
				mappingsLength += mappingsData.getTunneledIps().length;
			}
			if (mappingsData.hasCommunities()) {
				mappingsLength += mappingsData.getCommunities().length;
			}
			logcat.debug("name=" + subscriberName + ", num mappings=" + mappingsLength);
			String[] mappings = new String[mappingsLength];
			short[] mappingTypes = new short[mappingsLength];
			
			int base = 0;
			if (mappingsData.hasIpMappings()) {
				 long[] ips = mappingsData.getIPs();
				 long[] ipsP2 = mappingsData.getIPsP2();
				 int[] sigbits = mappingsData.getSignificantBits();
				 short[] ipv6Prefix = mappingsData.getIPV6Prefix();
				 for (int i = 0; i < ips.length; ++i) {
					 // A negative IPv6 prefix marks an IPv4 range built from significant bits
					 // (type 0); otherwise the range is built from both longs and the prefix (type
					 // 3).
					 mappings[i] = ipv6Prefix[i] < 0 ? 
							 IpRange.createFromSignificantBits(ips[i], 
							(byte)sigbits[i]).toString() :
							 new IpRange(ips[i], ipsP2[i], ipv6Prefix[i]).toString();
					 mappingTypes[i] = ipv6Prefix[i] < 0 ? (short) 0 :
						 (short) 3;
				 }
				 base = ips.length;
			}
			
			if (mappingsData.hasTunneledIpMappings()) {
				 long[] tunneledIps = mappingsData.getTunneledIps();
				 int[] tunneledSigbits = mappingsData.getTunneledSignificantBits();
				 String[] vpns = mappingsData.getTunneledVpns();
				 for (int i = 0; i < tunneledIps.length; ++i) {
					 IpRange r = IpRange.createFromSignificantBits(tunneledIps[i], 
							 (byte)tunneledSigbits[i]);
					 mappings[base + i] = new TunneledIpRange(r, 
							 vpns[i]).toString();
					 mappingTypes[base + i] = 0;
				 }
				 base += tunneledIps.length;
			}
			
			if (mappingsData.hasCommunities()) {
				 long[] communities = mappingsData.getCommunities();
				 String[] communityVpns = mappingsData.getCommunityVpns();
				 for (int i = 0; i < communities.length; ++i) {
					 Community c = new Community(communities[i], communityVpns[i]);
					 mappings[base + i] = c.getCommunityAsString();
					 mappingTypes[base + i] = 2;
				 }
				 base += communities.length;
			}
						
			formattedSubscriber[1] = mappings;
			formattedSubscriber[2] = mappingTypes;
			
			// auto-logout
			long[] leases = s.getLeases();
			long[] autologoutTime = null;
			if (leases != null) {
				autologoutTime = new long[leases.length];
				long now =  System.currentTimeMillis();
				// Lease values -1 and 0 pass through unchanged; any other value becomes whole
				// seconds left from now, e.g. a lease at now + 90500 ms gives 90, and a lease
				// already past gives a negative number.
				for (int i = 0; leases != null && i < leases.length; ++i) {
					if (leases[i] != -1L && leases[i] != 0L) {
						autologoutTime[i] = (leases[i] - now)/1000;
					} else {
						autologoutTime[i] = leases[i];
					}
				}
			}
			formattedSubscriber[8] = autologoutTime;

			if (includeSubAttributes) {
				formattedSubscriber[9] = s.getAttributeNames();
				formattedSubscriber[10]= s.getAttributeValues();
			}
			return formattedSubscriber;
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName);
			}
		}
	}
	
	/**
	 * Null, not an empty array, when no application info is loaded.
	 */
	public String[] getApplicationsSubscriberPropertyNames() {
		if (appInfo.isLoaded()) {
			return appInfo.getPropertyNames();
		} else {
			return null;
		}
	}
	
	public void removeCustomProperties(String subscriberName, String[] customProperties) throws
			SubscriberIllegalName, SubscriberDoesNotExistException, InterruptedException {
		// A null or empty list does nothing, not even the existence check.
		if (customProperties != null && customProperties.length > 0) {
			// The name is turned into a SubscriberName before the existence check, and the same
			// object is used for each removal.
			SubscriberName sn = new SubscriberName(subscriberName);
			if (!subscriberDb.exists(subscriberName)) {
				throw new SubscriberDoesNotExistException("Subscriber " + subscriberName + " does not exist in the subscriber database");
			}
			for (int i = 0; i < customProperties.length; i++) {
				removeCustomProperty(sn, customProperties[i]);
			}
		}
	}
	
	public void resetProperties(String subscriberName, String[] properties)
 		throws SubscriberIllegalName, SubscriberDoesNotExistException,
 		InterruptedException, SubscriberMappingException, WrapperException,
 		VpnMappingException, VpnDoesNotExistException, DBSqlException{	 			
 		
 		// Every name is checked and its default built before any property is set, so an unknown
 		// name throws and leaves the subscriber unchanged.
 		if (properties != null && properties.length > 0) {
 			if (appInfo.isLoaded()) {
	 			SubscriberProperty[] sp = new SubscriberProperty[properties.length];
	 			for (int i = 0; i < properties.length; i++) {
	 				if (appInfo.exists(properties[i])) {
	 					sp[i] = appInfo.createSubscriberDefaultProperty(properties[i]);
	 				} else {
	 					throw new WrapperException(new IllegalArgumentException(
	 							"no such property " + properties[i]));
	 				}
	 			}
	 			SubscriberName sn = new SubscriberName(subscriberName);
	 			for (int i = 0; i < properties.length; i++) {
	 				setProperty(sn, properties[i], sp[i]);
					//If properties value is changed, we also need to care of add on packages reset. 
	 				if("packageId".equals(properties[i]) && SmmConfig.isAddonPackageEnabled()){
	 					subscriberDb.resetAddOnPackages(subscriberName);
	 				}
	 			}
	 		} else {
	 			throw new WrapperException(new IllegalStateException("no application loaded"));
	 		}
 		}
 	}
	
	public void resetAllProperties(String subscriberName) throws
				SubscriberIllegalName, SubscriberDoesNotExistException,
				SubscriberMappingException, InterruptedException, 
				WrapperException, VpnMappingException, VpnDoesNotExistException {
		String[] properties = null;
		SubscriberName sn = new SubscriberName(subscriberName);
		// The subscriber is read before the reset, so the custom property names removed below are
		// those it had beforehand; a missing subscriber throws here, before anything changes.
		Subscriber s = getSubscriber(sn);

		if (appInfo.isLoaded()) {
			properties = appInfo.getPropertyNames();
			resetProperties(subscriberName, properties);

		}
		// remove custom property
		removeCustomProperties(subscriberName, s.getAllPropertyNames(true));
	}

	public String[] getSubscriberNamesInRange(String lastBulkEnd,
			int numOfSubscribers) throws SubscriberIllegalName {
		SubscriberName sn = null;
		// A null lastBulkEnd starts the listing from the first subscriber.
		if (lastBulkEnd != null) {
			sn = new SubscriberName(lastBulkEnd);		
		}

		Subscriber[] s = getSubscribersInRange(sn, numOfSubscribers);
		if (s != null) {
			String[] names = new String[s.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = s[i].getSubscriberName().getName();
			}
			return names;
		}
		// Null is passed on when getSubscribersInRange returns null.
		return null;
	}	
	
	/**
	 * Returns up to numOfSubscribers subscribers of the given domain that
	 * follow the subscriber named by lastBulkEnd; if lastBulkEnd is null,
	 * the subscribers are taken from the start.
	 */
	public Subscriber[] getSubscribersInDomain (SubscriberName lastBulkEnd,
			int numOfSubscribers, String domain) throws
				DomainNotFoundException {
		if (!subscriberNameCaseSensitivity && lastBulkEnd != null) {
			lastBulkEnd.toLowerCase();
		}		
		if (logcat.isDebugEnabled()) {
			logcat.debug("getSubscribersInDomain " + domain + " : "  + lastBulkEnd + ' ' + numOfSubscribers);
		}
		// A null lastBulkEnd starts the listing from the first subscriber in the domain.
		String name = (lastBulkEnd == null)? null : lastBulkEnd.getName();
		DataRepository.SubscriberData[] subs = subscriberDb.getSubscribersInDomain(name, numOfSubscribers, domain);
		return convertToSubscriberArray(subs);
	}
	 //Add-on packages
	public String[] getSubscriberNames(String lastBulk, String propName, String propValue) 
		throws SubscriberIllegalName, SubscriberDoesNotExistException, 
		IOException, WrapperException, IllegalArgumentException, 
		ValueDoesNotMeetConstraintsException, InvocationException, InterruptedException {
		int[] tunnableValues = null;
        String[] addons =null;
        
        if(SmmConfig.isAddonPackageEnabled() && "packageId".equals(propName)){
        	// Semicolons are accepted as separators and turned into commas, e.g. "5;12" becomes
        	// "5,12"; the converted value is also what the query below receives.
        	propValue = propValue.replaceAll(";", ",");
    		try {
				//To get the addponpackages in package id parameter and split accordingly
				addons = DBUtilities.validateAndSeparateBaseAddOnPackage(propValue);
				// Only the base package part is turned into numbers for the check below.
				tunnableValues = ArrayUtilities.stringToIntArray(addons[0].toString());
			} catch (Exception e) {
				// Any failure while splitting or parsing the package value is reported as this
				// single message.
				throw new IllegalArgumentException("Add-On Package values should be unique");
			}
    	}else{
    		tunnableValues = ArrayUtilities.stringToIntArray(propValue);
    	}
		String[] propertyName = ArrayUtilities.stringToArray(propName);
		verifyTunableNamesAndValues(propertyName,tunnableValues);
		// This overload always asks for a page of at most 1000 names.
		String[] subNames = getSubscriberNames(lastBulk, propName, propValue,1000);
        return subNames;
    }

	public String[] getSubscriberNames(String lastBulk,String propName, 
			String propValue,int numOfSubscribers) throws SubscriberDoesNotExistException, 
		InvocationException, SubscriberIllegalName, InterruptedException, 
		IllegalArgumentException, ValueDoesNotMeetConstraintsException {
		
		// At least one subscriber must be requested.
		if(numOfSubscribers <=0 ){
			throw new IllegalArgumentException("Number of subscribers should be >= 1");
		}
			
		if (logcat.isDebugEnabled()) {
			logcat.debug("getSubscriberNames for the property " + propName +'='+ propValue);
		}

		//check subscriber name validity. subscriber name can be null, so only 
		//check for none null values
		if (lastBulk != null) {
			SubscriberName.checkValidity(lastBulk);
		}
			
		String[] subNames = subscriberDb.getSubscribers(lastBulk, propName, propValue,numOfSubscribers);
		return subNames;
	}
	
	public String[] getSubscriberNamesByPackageID(String lastBulk,String propName, 
			String propValue,int numOfSubscribers) throws SubscriberDoesNotExistException, 
		InvocationException, SubscriberIllegalName, InterruptedException, 
		IllegalArgumentException, ValueDoesNotMeetConstraintsException {
		
		if(numOfSubscribers <=0 ){
			throw new IllegalArgumentException("Number of subscribers should be >= 1");
		}
			
		if (logcat.isDebugEnabled()) {
			logcat.debug("getSubscriberNames for the property " + propName +'='+ propValue);
		}

		//check subscriber name validity. subscriber name can be null, so only 
		//check for none null values
		if (lastBulk != null) {
			SubscriberName.checkValidity(lastBulk);
		}
			
		String[] subNames = subscriberDb.getSubscribersByPackageId(lastBulk, propName, propValue,numOfSubscribers);
		return subNames;
	}

	public String[] getSubscriberNamesByMapping(String lastBulkEnd,
			int numOfSubs, String mappingType) throws InvocationException, 
			WrapperException, IllegalArgumentException, 
			SubscriberDoesNotExistException, SubscriberIllegalName{
		
		// At least one subscriber must be requested.
		if(numOfSubs <= 0){
			throw new IllegalArgumentException("Number of subscribers should be >= 1");
		}
				
		if (logcat.isDebugEnabled()) {
			logcat.debug("getSubscriberNamesByMapping for the mapping type " +  mappingType);
		}
		String[] subNames = subscriberDb.getSubscriberNamesByMapping(lastBulkEnd, numOfSubs, mappingType);
		return subNames;
	
	}

    private boolean enableExtendedVSASupport = false;

    private HashMap vsaConfigMap = new HashMap();

	public void logout(String subscriberName, IpRange[] ipRanges, com.lorsaza.management.common.Vlan[] vlans)
			throws SubscriberDoesNotExistException,
			SubscriberDomainMappingException, DomainNotFoundException,
			NotASubscriberDomainException, SubscriberMappingException, InterruptedException,
			VpnDoesNotExistException {
		TunneledIpRange[] tirs = null;
		// Each VLAN becomes one tunneled range. With null or empty vlans only the IP ranges are
		// used.
		if (vlans != null && vlans.length > 0) {
			tirs = new TunneledIpRange[vlans.length];
			for (int i = 0; i < tirs.length; i++) {
				tirs[i] = new TunneledIpRange(vlans[i].getVlan());
			}
		}
		internalLogout(null, subscriberName, new SubscriberMappings(ipRanges, tirs));
		// This is reached only when the logout did not throw, so the user log records only
		// completed logouts.
		if(isLoggingEnabled()) {
			String subLogout = getSubscriberLogoutString(subscriberName, ipRanges);
			UserLog.info("SM",UserLogMessages.get("SmmMbean.logout",new String[]{subLogout}));
		}
	}

	public void logout(TunneledIpRange tunnIp, String domain) throws
			SubscriberDoesNotExistException, DomainNotFoundException,
			NotASubscriberDomainException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException {
		if (logcat.isDebugEnabled())
			logcat.debug("logout tunneled "+tunnIp+' '+domain);
		// A null range is rejected before any lookup or logging to the user log.
		if (tunnIp == null) throw new IllegalArgumentException("NULL IP");

		internalLogoutByMapping(domain, null,  tunnIp);
		if(isLoggingEnabled()) {
			UserLog.info("SM",UserLogMessages.get("SmmMbean.logoutByTunneledIp",new String[]{tunnIp.toString()}));
		}
	}

	public void setSESyncConfiguration (boolean performResyncOnReconnect, boolean performResyncOnAppAssign) {
		// The stored values apply to handlers created later; the loop pushes them to the existing
		// ones.
		performSeResyncOnReconnect = performResyncOnReconnect;
		performSeResyncOnAppAssign = performResyncOnAppAssign;
		synchronized (domainManagers) {
			Iterator i = domainManagers.values().iterator();
			while (i.hasNext()) {
				SmmDomainHandler domain = (SmmDomainHandler) i.next();
				domain.setSESyncConfiguration(performResyncOnReconnect, performResyncOnAppAssign);
			}
		}
	}

	public Arguments getSESyncConfiguration () {
		Arguments args = new Arguments();
		args.putArgument("performResyncOnReconnect", performSeResyncOnReconnect ? Boolean.TRUE : Boolean.FALSE);
		args.putArgument("performResyncOnAppAssign", performSeResyncOnAppAssign ? Boolean.TRUE : Boolean.FALSE);
		return args;
	}

	public boolean shouldBroadcastErrors() {
		return broadcastErrorNotifications;
	}

	public boolean shouldBroadcastUpdates() {
		return broadcastUpdateNotifications;
	}

	private void initDomains()
	{
		DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(getMBeanServer());
		try {
			// Only domains whose Type property is Subscriber get handlers here.
			String [] domains = domainApi.getDomainsWhichContainProperty(
			                            "Type", "Subscriber");
			if (domains != null)
				for (int i = 0 ; i < domains.length ; ++i) {
					try {
						// One failing domain is logged and the remaining ones still get handlers.
						addDomainHandler(domains[i]);
					}
					catch (Exception e) {
						// log and go on with the remaining domains
						logcat.error("failure while adding domain "+domains[i], e);
					}
				}
		}
		catch (Exception e) {
			logcat.error("failure while retrieving subscriber domains", e);
		}
	}



    public String getDefaultPolicyByDomain(String domain)
    {
        int[] subProps = (int[]) defaultSubscriberPolicies.getValuesObjectByKey(domain);

        String[] subPropNames = defaultPolicyKeys.getValuesByKey(domain);
        String str = "";

        // Names and values pair by index, so both must be registered for the domain. The result
        // reads like "a = 3; b = 5; ".
        for(int i=0;i<subProps.length;i++)
        {
            str += subPropNames[i] + " = " + subProps[i] + "; ";
        }

        return str;
    }


	private void updateDefaultPoliciesWithCmDomain(String cmDomainName)
	{
		// "CM_sub1" becomes "sub1". Callers only pass names with this prefix.
		int pos = "CM_".length();
		String realSubDomain = cmDomainName.substring(pos);

		// The policies are copied under the CM_ name, so lookups by either name find the same keys
		// and values.
		defaultPolicyKeys.addValuesStringArray(cmDomainName, defaultPolicyKeys.getValuesByKey(realSubDomain));

		defaultSubscriberPolicies.addValuesObject(cmDomainName, defaultSubscriberPolicies.getValuesObjectByKey(realSubDomain));
	}

	private SmmDomainHandler addDomainHandler(String domain) throws DomainNotFoundException, NotASubscriberDomainException {
		synchronized (domainManagers) {
			// The check and the insert happen under one lock, so a domain never gets two handlers.
			SmmDomainHandler d = (SmmDomainHandler)domainManagers.get(domain);
			if (d == null) {
				logcat.debug("Creating domain handler for "+domain);

				boolean voidCmDomain = false;

				// A CM_ domain has the default policies of its underlying domain copied before its
				// handler is built, and the handler is created as a void CM domain.
				if (domain.startsWith("CM_"))
				{
					voidCmDomain = true;
					updateDefaultPoliciesWithCmDomain(domain);
				}
				d = new SmmDomainHandler(domain, getMBeanServer(),
										subscriberDb, this, performSeResyncOnReconnect, performSeResyncOnAppAssign,
										voidCmDomain);
				domainManagers.put(domain, d);
			}
			return d;
		}
	}

    public int completelyRemoveTunable(String tunableName)
    {
        return subscriberDb.completelyRemoveTunable(tunableName);
    }


    public int completelyRemoveProperty(String propertyName)
    {
        return subscriberDb.completelyRemoveProperty(propertyName);
    }


    private void removeDomain(String domain) throws DomainNotFoundException {
		SmmDomainHandler d;
		synchronized (domainManagers) {
			d = (SmmDomainHandler)domainManagers.get(domain);
			if (d == null) throw new DomainNotFoundException(domain, domain);
			logcat.debug("Removing domain handler of "+domain);
			// The handler leaves the map under the map lock and is closed afterwards under its own
			// lock.
			domainManagers.remove(domain);
		}
		synchronized (d) {
			d.close();
		}
	}

	private synchronized void clearDomains() {
		SmmDomainHandler[] handlers;
		synchronized (domainManagers) {
			// Handlers are copied and the map is cleared under the lock, then closed outside it. A
			// slow close does not hold up map users, and one failing close does not stop the rest.
			handlers = (SmmDomainHandler[]) domainManagers.values().toArray(new SmmDomainHandler[domainManagers.values().size()]);
			domainManagers.clear();
		}
		for (int i = 0; i < handlers.length; i++) {
			try {
				synchronized (handlers[i]) {
					handlers[i].close();
				}
			} catch (Exception e) {
				logcat.error("Error while closing "+handlers[i], e);
			}
		}
	}

    protected SmmDomainHandler getDomainManager(String domain) throws DomainNotFoundException, NotASubscriberDomainException
	{
    	synchronized (domainManagers) {
	        SmmDomainHandler d = (SmmDomainHandler)domainManagers.get(domain);
	        if (d == null) {
	            // addDomainHandler takes the same lock again, which Java monitors allow from the
	            // same thread.
	            d = addDomainHandler(domain);
	        }
	        return d;
    	}
	}

	public void refreshDatabase() throws Exception {
		if (subscriberDb != null) {
			// The repository setup receives whether the database operational state is currently
			// active.
			subscriberDb.setup(dbOperationalStateAgent.isActive());
		} else {
			// The warning carries a fresh exception so the log shows which caller came too early.
			logcat.warn("refreshDatabase called before DB init", new Exception());
			throw new IllegalStateException("the database was not initialized yet !!!");
		}
	}

	public boolean areLEGsEnabled() {
		return legOperationalStateAgent.areLEGsEnabled();
	}

	public String[] enableLEGs(boolean enable) {
		return legOperationalStateAgent.enableLEGs(enable);
	}


	public final void setClearMappingOnLEGLinkFail(boolean clear) {
		legSmLinkFailClearAllMappings = clear;
	}

	public void setLEGLinkFailTimeout(int seconds) {
		// 30 itself is accepted; only values below 30 throw.
		if (seconds < MINIMAL_LEG_FAIL_TIMEOUT) throw new IllegalArgumentException(
					"LEG-SM link fail timeout must be larger then 30");
		legSmLinkFailTimeout = seconds;
	}

	public boolean getClearMappingOnLEGLinkFail() {
		return legSmLinkFailClearAllMappings;
	}

	public int getLEGLinkFailTimeout() {
		return legSmLinkFailTimeout;
	}

	KeyValuesMapper getLEGDomainsMappings() {
		return legDomainMapper;
	}

	public void addLEGDomainMap(String leg, String domain) {
		// Each call registers one domain for the given LEG.
		legDomainMapper.addValuesStringArray(leg, new String[] { domain });
	}

	public boolean isLEGLinkFailed(String leg) {
		return legFailureHandler.isLEGConnectionFailed(leg);
	}

	public void onLEGFailure(String legName) {
		legFailureHandler.onLEGFail(legName, false);
	}

	public void onLEGLinkFailure(String legName) {
		legFailureHandler.onLEGFail(legName);
	}

	public void onLEGLinkRecover(String legName) {
		legFailureHandler.requestLEGOperationStop(legName);
	}

	public final int getOutputQueueThresholdPercent() {
		return outputQueueThresholdPercent;
	}

	public final boolean getPullMode() {
		return pullMode;
	}

	public final HashMap getExtendedVSAConfig() {
		return vsaConfigMap;
	}

	public final int getPullSyncTaskRate() {
		return pullSyncTaskRate;
	}

	public synchronized void setPullMode(boolean _pullMode) {
		boolean modeChange = (_pullMode != pullMode);
		pullMode = _pullMode;
		// Update all domain handlers
		updateAllSEsPullAndStateConfiguration();
		if (modeChange) {
			synchronizeAllBoxes(true);
		}
	}

	public void updateAllSEsPullAndStateConfiguration() {
		try {
			synchronized (domainManagers) {
				Iterator i = domainManagers.values().iterator();
				while (i.hasNext()) {
					SmmDomainHandler domain = (SmmDomainHandler) i
							.next();
					domain.setSEPullConfiguration(pullMode);
				}
			}

		} catch (Exception exp) {
			logcat.error("Unable to update pull and state saving in SEs",
					exp);
		}
	}

	/**
	 * This is the main synchronization procedure
	 *
	 * @return the collected synchronization results, one per line, or null if there are none
	 */
	public String synchronizeAllBoxes(boolean returnImmediately) {
		StringBuffer syncResults = new StringBuffer();
		try {
			logcat.info("Synchronizing all SCEs");
			// Get list of all SCEs
			String[] seNames = getAllSceLogicalNames();
			// With no SE names there is nothing to synchronize, and the result is null.
			if (seNames == null) {
				return null;
			}
			// There is one slot per SE. A slot stays null when launching its sync fails, and the
			// join loop skips it.
			Thread syncThreads[] = new Thread[seNames.length];
			SeSynchronizationTask.SyncResult results[] = new SeSynchronizationTask.SyncResult[seNames.length];
			Arrays.fill(syncThreads, null);

			for (int i = 0; i < seNames.length; i++) {
				try {
					// The result holder is created before the launch, so the collection loop below
					// finds a non-null entry even when the launch throws SeException.
					results[i] = new SeSynchronizationTask.SyncResult();
					// Launch synchronization on box
					syncThreads[i] = internalSynchronizeBox(seNames[i], true, results[i]);
				} catch (SeException se) {
					logcat.error("failed during synchronization of " + seNames[i], se);
				}
			}
			// When returning immediately, results are read while sync threads may still run, so
			// only results already filled in are reported.
			if (!returnImmediately) {
				for (int i = 0; i < syncThreads.length; i++) {
					if (syncThreads[i] != null) {
						try {
							syncThreads[i].join();
						} catch (InterruptedException except) {
							logcat.error("sync thread was interrupted");
						}
					}
				}
			}
			logcat.debug("synchronizeAllBoxes: collection sync results");
			for (int i = 0; i < results.length; i++) {
				if (results[i].getResult() != null) {
					logcat.debug("synchronizeAllBoxes: adding result "+results[i].getResult());
					syncResults.append(results[i].getResult() + "\n");
				}
			}
		}catch (WrapperException we) {
			logcat.error("Unable to to synchronize all SCEs", we);
		}
		catch (Exception exp) {
			logcat.error("Unable to to synchronize all SCEs", exp);
		}
		// An empty result set, including one left after a failure, is reported as null.
		return syncResults.length() == 0 ? null : syncResults.toString();
	}

	/**
	 * Retrieves all attributes of the given subscriber.
	 * @param subName subscriber name.
	 * @throws SubscriberDoesNotExistException
	 * @throws InterruptedException
	 */
	public Object[] getSubscriberAttributes(String subName) throws WrapperException,
														SubscriberDoesNotExistException, InterruptedException
	{
		// When names are case-insensitive the repository is queried with the lowercase form,
		// whatever case the caller used.
		if (!subscriberNameCaseSensitivity && subName != null)
			subName = subName.toLowerCase();
		return subscriberDb.getAllAtributes(subName);
	}

	/**
	 * Retrieves the requested attributes of the given subscriber.
	 *
	 * @param subName
	 *            subscriber name.
	 * @param attributeKey
	 *            array of attributes to retrieve.
	 * @throws InterruptedException
	 * @throws SubscriberDoesNotExistException
	 */
	public Object[] getSubscriberAttributes(String subName, String[] attributeKey) throws InterruptedException, SubscriberDoesNotExistException
	{
		if (!subscriberNameCaseSensitivity && subName != null)
			subName = subName.toLowerCase();
		return subscriberDb.getSubscriberAttributes(subName, attributeKey);
	}

	public String[] getSubcriberNames(String[] attName, String[] attValue) throws InterruptedException {
		return subscriberDb.getSubscriberNames(attName, attValue);
	}

	public void setDebugLevel(String category, String priority, String seName) throws WrapperException{
		NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
		NetworkModelProxy nmProxy = api.getNetworkModelProxy();
		try {
			// The SE must be among the currently known SCE names, or a WrapperException is thrown
			// before any remote call.
			if (ArrayUtilities.findInArray(seName, getAllSceNames()) == -1)
				throw new WrapperException(null," Unknown or disconnected SCE element : "+seName);
			// The signature array must match the argument types one for one, and the short travels
			// as a boxed Short.
			nmProxy.invoke(seName,
							"Logger:name=Log4j",
							"setCategoryPriority",
							new Object[] {category,priority,Short.valueOf((short) 1) },
							new String[] { "java.lang.String",
										   "java.lang.String",
										   "short"});
		} catch (WrapperException ex) {
			// A WrapperException passes through unchanged; any other failure is wrapped with its
			// message.
			throw ex;
		} catch (Exception ex) {
			throw new WrapperException(ex, ex.getMessage());
		}
	}

	public void resetDebugLevel(String seName) throws WrapperException{
		NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
		NetworkModelProxy nmProxy = api.getNetworkModelProxy();
		try {
			if (ArrayUtilities.findInArray(seName, getAllSceNames()) == -1)
				throw new WrapperException(null," Unknown or disconnected SCE element : "+seName);

			nmProxy.invoke(seName,
							"Logger:name=Log4j",
							"resetDebug",
							new Object[] {Short.valueOf((short) 1) },
							new String[] { "short"});
		} catch (WrapperException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WrapperException(ex, ex.getMessage());
		}
	}

	/**
	 *
	 * @param subName
	 * @return An object array containing the following information:
	 * a) Num of open flow objects for a party
	 * b) Block report counter for the party
	 * c) Concurrent attack number
	 * d) IP mappings with their auto-logout times (IPv6 mappings if there are no IPv4 mappings), or null
	 * e) IPv6 mappings with their auto-logout times, or null
	 * @throws WrapperException
	 * @throws SubscriberDoesNotExistException
	 * @throws InterruptedException
	 */
	public Object[] getOnlineStatusInfo(String subName) throws WrapperException,
											SubscriberDoesNotExistException, InterruptedException
	{
		long startTime = System.currentTimeMillis();
		Object [] obj = new Object[5];
		String [] viewableNames = {"P_blockReportCounter", "concurrentAttacksNumber"};
		if (!subscriberNameCaseSensitivity && subName != null)
			subName = subName.toLowerCase();
		NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
		NetworkModelProxy nmProxy = api.getNetworkModelProxy();
		String[] seNames = null;
		// In pull mode only the SEs holding this subscriber are asked; otherwise every connected
		// SE is.
		if(!pullMode) {
			seNames = getAllSceNames();
		} else {
			seNames = getSubscriberSEs(subName);
		}
		long numOfOpenFlows = 0;
		long blockReportCounter = 0;
		long concurrentAttackNumber = 0;
		// Counters are summed over all SEs. An SE that fails is logged and skipped, so the totals
		// can be partial instead of the call failing.
		for (int i = 0; i < seNames.length; i++) {
			SEApi seApi = SEApiFactory.createSEApi(nmProxy, new String[]{seNames[i]});
			try {
				numOfOpenFlows += ((Long)seApi.getNumOfOpenFlows(subName)).longValue();
			}catch(Exception e) {
				logcat.error("Exception while retriving NumOfOpenFlows for the subscriber"+subName +
		                " from the SCE: "+ seNames[i]);
			}
			try {
				Object[] viewableCounters = (Object[]) seApi.getPartyViewablesValues(subName, viewableNames);
				Arguments args = null;
				// A single-element result wraps the arguments object and is unwrapped first.
				if(viewableCounters.length == 1) {
					args = InvocationHelper.createArgumentsFromResult(viewableCounters[0]);
				} else {
					args = InvocationHelper.createArgumentsFromResult(viewableCounters);
				}
				// Values follow the order of viewableNames: index 0 is the block report counter
				// and index 1 the concurrent attack count.
				String [] viewablecounters =(String[])args.get("values");
				blockReportCounter += Long.parseLong(viewablecounters[0]);
				concurrentAttackNumber += Long.parseLong(viewablecounters[1]);
			}catch(Exception e) {
				logcat.error("Exception while retriving the block and attack counters for the subscriber" + subName +
		                " from the SCE: "+ seNames[i]);
			}
		}
		// Counters are returned as decimal strings, not as numbers.
		obj[0] = ""+numOfOpenFlows;
		obj[1] = ""+blockReportCounter;
		obj[2] = ""+concurrentAttackNumber;
		DataRepository.SubscriberMappingsData mappingsData = subscriberDb.getIPRanges(subName);
		DataRepository.SubscriberMappingsData ipv6mappingsData = subscriberDb.getIPV6Ranges(subName);
		int mappingsLength = 0;
		int ipv6mappingsLength = 0;
		if (mappingsData.hasIpMappings()) {
			mappingsLength = mappingsData.getIPs().length;
		}
		logcat.debug("name=" + subName + ", num mappings=" + mappingsLength);
		String[][] mappings = new String[mappingsLength][2];
		if (ipv6mappingsData.hasIpMappings()) {
			ipv6mappingsLength = ipv6mappingsData.getIPs().length;
		}
		logcat.debug("name=" + subName + ", num ipv6 mappings=" + ipv6mappingsLength);
		String[][] ipv6mappings = new String[ipv6mappingsLength][2];
		if (mappingsData.hasIpMappings()) {
			long[] ips = mappingsData.getIPs();
			int[] sigbits = mappingsData.getSignificantBits();
			long[] leases = mappingsData.getLeases();
			for (int i = 0 ; i < ips.length ; ++i){
				long autologoutTime = -1;
				long now = System.currentTimeMillis();

				// A lease of -1 marks a mapping with no auto-logout, which is reported as -1 as
				// well.
				if (leases[i] == -1) {
					autologoutTime = -1;
				}
				else {
					// The lease is an absolute time in milliseconds and the remaining seconds
					// truncate toward zero: a lease of now + 90500 gives 90, and an expired lease
					// gives a negative value.
					autologoutTime = (leases[i]-now) / 1000;
				}

			    mappings[i][0] = IpRange.createFromSignificantBits(ips[i],(byte)sigbits[i]).toString();
			    mappings[i][1] = ""+autologoutTime;
			}
			obj[3] = mappings;
		}else if(ipv6mappingsData.hasIpMappings()){
			long[] ips = ipv6mappingsData.getIPs();
			long[] ipsP2 = ipv6mappingsData.getIPsP2();
			short[] ipv6Prefix = ipv6mappingsData.getIPV6Prefix();
			long[] leases = ipv6mappingsData.getLeases();
			for (int i = 0 ; i < ips.length ; ++i){
				long autologoutTime = -1;
				long now = System.currentTimeMillis();

				if (leases[i] == -1) {
					autologoutTime = -1;
				}
				else {
					autologoutTime = (leases[i]-now) / 1000;
				}
			    ipv6mappings[i][0] = new IpRange(ips[i], ipsP2[i],ipv6Prefix[i]).toString();
			    ipv6mappings[i][1] = ""+autologoutTime;
			}
			obj[3] = ipv6mappings;
		}else{
			obj[3] = null;
		}
		// Slot 4 always carries the IPv6 mappings when any exist, whatever slot 3 holds.
		if(ipv6mappingsData.hasIpMappings()){
			long[] ips = ipv6mappingsData.getIPs();
			long[] ipsP2 = ipv6mappingsData.getIPsP2();
			short[] ipv6Prefix = ipv6mappingsData.getIPV6Prefix();
			long[] leases = ipv6mappingsData.getLeases();
			for (int i = 0 ; i < ips.length ; ++i){
				long autologoutTime = -1;
				long now = System.currentTimeMillis();

				if (leases[i] == -1) {
					autologoutTime = -1;
				}
				else {
					autologoutTime = (leases[i]-now) / 1000;
				}
			    ipv6mappings[i][0] = new IpRange(ips[i], ipsP2[i],ipv6Prefix[i]).toString();
			    ipv6mappings[i][1] = ""+autologoutTime;
			}
			obj[4] = ipv6mappings;
		}else{
			obj[4] = null;
		}
		if (logcat.isDebugEnabled())
			logcat.debug("Time taken to complete this operation for the party "+subName+
					" in ms: "+(System.currentTimeMillis() - startTime));
		return obj;
	}
    private boolean clearDomainAssociations = true;

	public void removeIpRange(SubscriberName subscriberName, IpRange ip) throws SubscriberDoesNotExistException,
			SubscriberMappingException, InterruptedException, SubscriberDomainMappingException,
			DomainNotFoundException, NotASubscriberDomainException, VpnDoesNotExistException {

		if (logcat.isDebugEnabled()) {
			logcat.debug("removeIpRange " + subscriberName + ' ' + ip);
		}

		// Checked after the debug log, so a null range is still logged before it is rejected.
		if (ip == null) {
			throw new IllegalArgumentException("NULL IP Range");
		}

		// The removal goes to internalLogout with a mapping set holding only this one range.
		SubscriberMappings mappings = new SubscriberMappings(new IpRange[] { ip });
		internalLogout(null, subscriberName.getName(), mappings);
	}

	public void removeTunneledIpRange(SubscriberName subscriberName, TunneledIpRange ip)
			throws SubscriberDoesNotExistException, SubscriberMappingException, InterruptedException,
			SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException,
			VpnDoesNotExistException {

		if (logcat.isDebugEnabled()) {
			logcat.debug("removeTunneledIpRange " + subscriberName + ' ' + ip);
		}

		if (ip == null) {
			throw new IllegalArgumentException("NULL tunneled IP Range");
		}

		SubscriberMappings mappings = new SubscriberMappings(null, new TunneledIpRange[] { ip });
		internalLogout(null, subscriberName.getName(), mappings);
	}

	public IpRange[] getAllIpRanges(SubscriberName subscriberName) throws SubscriberDoesNotExistException,
			InterruptedException {
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}
		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			if (logcat.isDebugEnabled()) {
				logcat.debug("getAllIpRange " + subscriberName);
			}
			DataRepository.SubscriberData sub = subscriberDb.getSubscriber(subscriberName.getName());
			if (sub.getIPs() == null) {
				return null;
			}

			return IPUtilities.createIpRanges(sub.getIPs(), sub.getSignificantBits());
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

	/*
	 * Returns the previous value of the property.
	 */
	public SubscriberProperty setProperty(SubscriberName subscriberName, String key, SubscriberProperty value)
			throws SubscriberDoesNotExistException, InterruptedException, SubscriberMappingException,
			VpnMappingException, VpnDoesNotExistException {
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}
		// The lock setting is copied once, so the finally block unlocks exactly when this call
		// locked, even if appSubscriberLock changes meanwhile.
		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			if (logcat.isDebugEnabled()) {
				logcat.debug("setProperty " + subscriberName + ' ' + key + " => " + value);
			}

			// Existence is checked before the null checks, so a missing subscriber is reported
			// even when key or value is also null.
			if (!subscriberDb.exists(subscriberName.getName())) {
				throw new SubscriberDoesNotExistException(subscriberName.getName());
			}

			if (key == null) {
				throw new IllegalArgumentException("Received NULL property key");
			}

			if (value == null) {
				throw new IllegalArgumentException("Received NULL property value");
			}

			// getProperty locks the same subscriber name again while this method holds that lock.
			SubscriberProperty oldVal = getProperty(subscriberName, key);

			int val = 0;
			String[] attributeNames = new String[1];
			String[] attributeValues = new String[1];
			if ("packageId".equals(key) && SmmConfig.isAddonPackageEnabled()) // Add-On packages will change the
			// value to "packageId,addonpackageId"
			// string
			{
				try {
					// The value has the form "base,addons". addons[0] is the base package and
					// addons[1] the add-on list, which may be null.
					String[] addons = DBUtilities.validateAndSeparateBaseAddOnPackage(value.getValue().toString());
					val = Integer.parseInt(addons[0]);
					// A null add-on list keeps the add-ons stored in the DB unless the
					// reset-on-penalty-switch setting is on.
					if (addons[1] == null && !SmmConfig.isResetAddOnPackageOnPenaltySwitch) {
						if (logcat.isDebugEnabled()) {
							logcat.debug("Reset Add On Packages On Penalty Switch:"
									+ SmmConfig.isResetAddOnPackageOnPenaltySwitch + "Reataining Add On Packages From Base Package ");
						}
						// addons can be left blank hence try to get the
						// value from database.
						addons[1] = subscriberDb.getAddOnPackages(subscriberName.getName());
					}
					attributeNames[0] = "addOnPackage";
					attributeValues[0] = addons[1];
				} catch (Exception e) {
					// Every failure in this branch is reported with this message, including a
					// non-numeric base package and DB errors.
					throw new IllegalArgumentException("Add-On Package values should be unique");
				}
			}
			// if key is not package id or add-on packages are not enabled
			else {
				// A value that is not a plain integer throws NumberFormatException here.
				val = Integer.parseInt(value.getValue() + "");
			}

			String[] tunableNames = { key };
			int[] tunnableValues = { val };
			boolean[] overrideTunables = { value.shouldOverwriteIfExists() };
			String name = subscriberName.getName();
			// Both update paths push their result to the SCE. The add-on attribute arrays are
			// passed only when add-on packages are enabled.
			if (getPullMode()) {
				if (SmmConfig.isAddonPackageEnabled()) {
					DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnCongestions(null, name, null, null,
							null, true, tunableNames, tunnableValues, overrideTunables, null, null, attributeNames,
							attributeValues);
					sendUpdateToSce(subarr);
				} else {
					DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnCongestions(null, name, null, null,
							null, true, tunableNames, tunnableValues, overrideTunables, null, null);
					sendUpdateToSce(subarr);
				}
			} else {
				if (SmmConfig.isAddonPackageEnabled()) {
					DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnIfChanged(null, name,
							new DataRepository.SubscriberMappingsData(), true, tunableNames, tunnableValues,
							overrideTunables, null, null, attributeNames, attributeValues);
					sendUpdateToSce(subarr);
				} else {
					DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnIfChanged(null, name,
							new DataRepository.SubscriberMappingsData(), true, tunableNames, tunnableValues,
							overrideTunables, null, null);
					sendUpdateToSce(subarr);
				}
			}
			return oldVal;
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

	public Object setCustomProperty(SubscriberName subscriberName, String key, Object value)
			throws SubscriberDoesNotExistException, InterruptedException {

		// The value is read before the lock, so a null value fails immediately.
		String addonpackages = value.toString();
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}
		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			Long[] values = null;
			// The combined form is recognized only when a comma follows at least one character,
			// and it is recognized whether or not add-on packages are enabled. A leading comma
			// falls through to parseLong and fails.
			if ("packageId".equals(key) && addonpackages.indexOf(",") > 0) {
				try {
					String addons[] = DBUtilities.validateAndSeparateBaseAddOnPackage(value.toString());
					values = subscriberDb.setProperties(subscriberName.getName(), new String[] { key }, new long[] { Long
							.parseLong(addons[0]) });
					// update the add-on packages
					if (addons[1] != null) {
						subscriberDb.updateAddOnPackages(subscriberName.getName(), addons[1]);
					}
				} catch (Exception e) {
					throw new IllegalArgumentException("Add-On Package values should be unique");
				}
			} else {
				values = subscriberDb.setProperties(subscriberName.getName(), new String[] { key }, new long[] { Long
						.parseLong(value + "") });
			}
			return values[0];
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

	/*
	 * Removes a custom property and returns its previous value as a string.
	 */
	public String removeCustomProperty(SubscriberName subscriberName, String key)
			throws SubscriberDoesNotExistException, InterruptedException {
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}
		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			Long returnValue = subscriberDb.getProperties(subscriberName.getName(), new String[] { key })[0];
			if (returnValue != null) {
				subscriberDb.removeProperty(subscriberName.getName(), key);
			}
			// A missing property yields the string "null", not a null reference, and nothing is
			// removed.
			return returnValue + "";
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

	/**
	 * Removes the given tunables from the DB and returns their previous values as an array of SubscriberProperty
	 * properties.
	 * 
	 */
	public synchronized Object[] removeProperties(SubscriberName subscriberName, String keys[])
			throws SubscriberDoesNotExistException, InterruptedException {

		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			Integer[] returnValue = subscriberDb.getTunables(subscriberName.getName(), keys);
			if (returnValue != null) {
				for (int i = 0; i < keys.length; i++) {
					subscriberDb.removeTunable(subscriberName.getName(), keys[i]);
				}

				// now produce values to return (same size as keys)
				Object retVal[] = new Object[keys.length];
				for (int i = 0; i < returnValue.length; i++) {
					retVal[i] = new SubscriberProperty(returnValue[i]);
				}
				return retVal;
			}
			return null;
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

	public Object[] removeProperties(String name, String[] keys) throws SubscriberDoesNotExistException,
			InterruptedException, SubscriberIllegalName {
		// Building the name can throw SubscriberIllegalName before any lock is taken.
		return removeProperties(new SubscriberName(name), keys);
	}

	/*
	 * return NULL - if the value does not exists else return the value
	 */
	public SubscriberProperty getProperty(SubscriberName subscriberName, String key)
			throws SubscriberDoesNotExistException, InterruptedException {
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			if (logcat.isDebugEnabled()) {
				logcat.debug("getProperty " + subscriberName + ' ' + key);
			}

			Integer[] vals = subscriberDb.getTunables(subscriberName.getName(), new String[] { key });
			// For packageId with add-ons enabled, a property is returned even when no base value
			// is stored. Other keys give null when absent.
			if ("packageId".equals(key) && SmmConfig.isAddonPackageEnabled()) {
				// get the add-on packages as well
				String addonpackages = subscriberDb.getAddOnPackages(subscriberName.getName());
				if (addonpackages != null)
					return new SubscriberProperty(vals[0] + "," + addonpackages);
				else
					return new SubscriberProperty(vals[0]);
			}

			return vals[0] != null ? new SubscriberProperty(vals[0]) : null;
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}

		}
	}

	/*
	 * return NULL - if the value does not exists else return the value
	 */
	public Object getCustomProperty(SubscriberName subscriberName, String key)
			throws SubscriberDoesNotExistException, InterruptedException {
		Object result = null;
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		try {
			if (logcat.isDebugEnabled()) {
				logcat.debug("getCustomProperty " + subscriberName + ' ' + key);
			}
			Long[] vals = subscriberDb.getProperties(subscriberName.getName(), new String[] { key });
			// packageId always gets its add-ons appended, whatever the add-on setting. The result
			// is a "base,addons" String, or the Long value when no add-ons are stored.
			if ("packageId".equals(key)) {
				// get the add-on packages as well
				String addon = subscriberDb.getAddOnPackages(subscriberName.getName());
				if (addon != null)
					result = new StringBuffer().append(vals[0]).append(",").append(addon).toString();
				else
					result = vals[0];
			} else
				result = vals[0];
			return result;
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}

		}
	}

	/**
	 * Returns null for null input. Otherwise the output keeps the length and order of the input.
	 */
	private final Subscriber[] convertToSubscriberArray(DataRepository.SubscriberData[] subs) {
		if (subs == null) {
			return null;
		}
		Subscriber[] arr = new Subscriber[subs.length];
		for (int i = 0; i < subs.length; i++) {
			arr[i] = Subscriber.createSubscriber(subs[i]);
		}
		return arr;
	}

	public Subscriber[] getSubscriberRange(SubscriberName firstName, int numOfSubscribers) {
		if (logcat.isDebugEnabled()) {
			logcat.debug("getSubscriberRange " + firstName + ' ' + numOfSubscribers);
		}
		String name = firstName == null ? null : firstName.getName();
		DataRepository.SubscriberData[] subs = subscriberDb.getSubscriberRange(name, numOfSubscribers);
		return convertToSubscriberArray(subs);
	}

	public Vpn[] getVpns(String lastBulkEnd, int numOfVpns) {
		DataRepository.VpnData[] vpnData = subscriberDb.getVpns(lastBulkEnd, numOfVpns);
		if (vpnData == null) {
			return null;
		}
		Vpn[] arr = new Vpn[vpnData.length];

		for (int i = 0; i < vpnData.length; i++) {
			ArrayList bgpLabels = vpnData[i].getMappings().getBgpLabels();

			BgpLabel[] bgpLabelsArray = null;
			if (bgpLabels != null) {
				// A VPN without BGP labels gets a null label array, not an empty one.
				bgpLabelsArray = (BgpLabel[]) bgpLabels.toArray(new BgpLabel[bgpLabels.size()]);
			}

			int[] vlans = vpnData[i].getMappings().getTunnelIDs();
			VpnMappings mappings = new VpnMappings(vlans, bgpLabelsArray);

			arr[i] = new Vpn(vpnData[i].getName(), mappings, vpnData[i].getDomain());
		}

		return arr;
	}

	public String[] getVpnNames(String lastBulkEnd, int numOfVpns, String domain) throws DomainNotFoundException {
		return subscriberDb.getVpnNames(lastBulkEnd, numOfVpns, domain);
	}

	public int getNumberOfVpnsInDomain(String domain) throws DomainNotFoundException {
		return subscriberDb.getNumOfVpns(domain);
	}

	/**
	 * @return MPLS VPNs only.
	 */
	public int getNumberOfMplsVpnsInDomain(String domain) throws DomainNotFoundException {
		return subscriberDb.getNumberOfMplsVpns(domain);
	}

	/**
	 * @return number of tunneled mappings without a full range
	 */
	public int getNumOfNonFullRangeTunneledMappings(String domain) throws DomainNotFoundException {
		return subscriberDb.getNumOfNonFullRangeTunneledMappings(domain);
	}

	public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers)
			throws VpnDoesNotExistException {
		return subscriberDb.getSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers);
	}

	public String[] getCommunitySubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers)
			throws VpnDoesNotExistException {
		return subscriberDb.getCommunitySubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers);
	}

	public Subscriber[] getSubscribersInRange(SubscriberName lastBulkEnd, int numOfSubscribers) {
		if (!subscriberNameCaseSensitivity && lastBulkEnd != null) {
			lastBulkEnd.toLowerCase();
		}
		if (logcat.isDebugEnabled()) {
			logcat.debug("getSubscribersInRange " + lastBulkEnd + ' ' + numOfSubscribers);
		}
		String name = lastBulkEnd == null ? null : lastBulkEnd.getName();
		DataRepository.SubscriberData[] subs = subscriberDb.getSubscribersInRange(name, numOfSubscribers);
		return convertToSubscriberArray(subs);
	}

	public Subscriber[] getSubscriberPrefix(String prefix, int maxNumOfSubscribers) {
		if (!subscriberNameCaseSensitivity && prefix != null) {
			// Lowercased in case-insensitive mode so the prefix is compared in the same form as
			// the names normalized by the other methods.
			prefix = prefix.toLowerCase();
		}
		logcat.debug("getSubscriberPrefix " + prefix + ' ' + maxNumOfSubscribers);

		DataRepository.SubscriberData[] subs = subscriberDb.getSubscriberPrefix(prefix, maxNumOfSubscribers);
		return convertToSubscriberArray(subs);
	}

	public Subscriber[] getSubscribersWithPrefix(SubscriberName lastBulkEnd, int maxNumOfSubscribers, String prefix) {
		if (!subscriberNameCaseSensitivity) {
			if (lastBulkEnd != null) {
				lastBulkEnd.toLowerCase();
			}
			if (prefix != null) {
				prefix = prefix.toLowerCase();
			}
		}
		logcat.debug(new StringBuilder().append("getSubscriberPrefix lastBulkEnd=").append(lastBulkEnd).append(' ')
				.append(", maxNumOfSubscribers=").append(maxNumOfSubscribers).append(", prefix=").append(prefix)
				.toString());

		String name = lastBulkEnd == null ? null : lastBulkEnd.getName();
		DataRepository.SubscriberData[] subs = subscriberDb.getSubscriberPrefix(name, maxNumOfSubscribers, prefix);
		return convertToSubscriberArray(subs);
	}

	public Subscriber[] getSubscribersWithSuffix(SubscriberName lastBulkEnd, int maxNumOfSubscribers, String suffix) {
		if (!subscriberNameCaseSensitivity) {
			if (lastBulkEnd != null) {
				lastBulkEnd.toLowerCase();
			}
			if (suffix != null) {
				suffix = suffix.toLowerCase();
			}
		}
		logcat.debug(new StringBuilder().append("getSubscriberSuffix lastBulkEnd=").append(lastBulkEnd).append(' ')
				.append(", maxNumOfSubscribers=").append(maxNumOfSubscribers).append(", suffix=").append(suffix)
				.toString());

		String name = lastBulkEnd == null ? null : lastBulkEnd.getName();
		DataRepository.SubscriberData[] subs = subscriberDb.getSubscriberSuffix(name, maxNumOfSubscribers, suffix);
		return convertToSubscriberArray(subs);
	}

	/**
	 * Clears the domain from its subscribers, keeping the subscribers in the DB.
	 */
	public void clearDomain(String domain) throws DomainNotFoundException, NotASubscriberDomainException {
		// The single-argument form always uses operation 1, which keeps subscribers in the DB.
		clearDomain(domain, 1);
	}

	public String getHostAddresses() throws UnknownHostException {
		String host = InetAddress.getLocalHost().getHostName();
		InetAddress[] hostIps = InetAddress.getAllByName(host);
		// The result looks like "Addresses: 0 = <addr>,1 = <addr>," with a trailing comma after
		// the last entry.
		String returnAdresses = "Addresses: ";
		for (int i = 0; i < hostIps.length; i++) {
			returnAdresses += i + " = " + hostIps[i].getHostAddress() + ',';
		}
		return returnAdresses;
	}

	/**
	 * Waits up to the larger of (number of subscribers in domain * 1000 / 90 + 60000) msec and 1020000 msec for the
	 * domain handler to finish removing the subscribers.
	 */
	public synchronized void clearDomain(String domain, int operation) throws DomainNotFoundException,
			NotASubscriberDomainException {
		final SmmDomainHandler domainHandler = getDomainManager(domain);
		try {
			// The flag is raised before the DB step, and the loop below waits for the domain
			// handler to lower it. The finally block lowers it on every exit path, so a failed or
			// abandoned clear never leaves it set.
			domainHandler.setDuringClearDomain(true);
			try {
				switch (operation) {
				case 0: // clear domain mapping of subscribers, but keep subscribers in DB
					subscriberDb.clearMappingsFromAllSubscribersInDomain(domain);
					break;
				case 1: // clear domain from subscribers, but keep subscribers in DB
					// When clearDomainAssociations is false, operation 1 changes nothing in the DB
					// but still empties the in-memory handler.
					if (clearDomainAssociations)
						subscriberDb.clearDomainFromAllSubscribers(domain);
					break;
				case 2: // remove subscribers and domain from DB
					subscriberDb.removeDomainAndAllItsSubscribers(domain);
					break;
				default:
					// An unknown operation skips in-memory removal and the notification. The
					// finally block still lowers the flag.
					throw new IllegalArgumentException("unexpected op " + operation);
				}
			} catch (DomainNotFoundException dnf) {
				// A missing domain in the DB step is only logged, so in-memory removal, the wait
				// and the notification still run. A DomainNotFoundException from getDomainManager
				// above is not caught and propagates.
				logcat.warn("clear domain operation did not find domain '" + domain + "', probably empty");
			}
			// remove subscribers from in-mem domain manager
			domainHandler.removeAllSubscribers();

			// wait until the domain handler is no longer clearing the domain, or give up after the timeout
			long startTime = System.currentTimeMillis();
			// The wait scales with the subscribers still counted in the domain at 1000/90 ms each
			// (about 90 per second) plus 60000 ms. For example, 9000 subscribers give 100000 +
			// 60000 = 160000 ms, so the 1020000 ms floor (17 minutes) applies. The computed value
			// only exceeds the floor above 86400 subscribers, e.g. 90000 give 1060000 ms.
			long waitTimeForSubsInDomain = subscriberDb.getNumOfSubscribers(domain) * 1000 / 90 + 60000;
			long waitTimeForRemoval = Math.max(waitTimeForSubsInDomain, 1020000L);
			while (domainHandler.isDuringClearDomain()) {
				// Any exception during a poll, including interruption of the sleep, is ignored and
				// polling goes on until the flag drops or the deadline passes.
				try {
					// Polls every 3 seconds, and the deadline is checked only after each sleep, so
					// the total wait can overrun the limit by up to 3 seconds.
					Thread.sleep(1000 * 3);
					if (System.currentTimeMillis() > startTime + waitTimeForRemoval) {
						logcat.error("Waited "
								+ waitTimeForRemoval / 1000
								+ " seconds for subscriber removal in domain "
								+ domainHandler.getDomainName()
								+ " ("
								+ (subscriberDb.getNumOfSubscribers(domain) + ", " + waitTimeForSubsInDomain)
								+ ")");
						// On timeout the flag is forced down so the method can return, and the DB
						// count is logged again to show how many subscribers remain.
						domainHandler.setDuringClearDomain(false);
						break;
					}
				} catch (Exception exp) {
				}
			}

		} finally {
			// just to make sure no lock here
			domainHandler.setDuringClearDomain(false);
		}

		// Only operation 1 writes a user log entry. The notification below is sent for every
		// operation that completes.
		if (operation == 1) {
			UserLog.info("SM", UserLogMessages.get("SmmMbean.clearDomain",
					new String[] { domain }));
		}

		sendNotification(new SmmClearNotification(this, domain));
		logcat.info("***** SMM_CLEAR: " + domain);
	}
    private boolean syncEnablerFlag = true;
    private int allowedSyncFailuresPercentage = 10;
    private HashSet seSynchParticipants = new HashSet();

    public int getAllowedSyncFailuresPercentage() {
        return allowedSyncFailuresPercentage;
    }

    public static final String STATS_SMM = "Smm";
    public static final String STATS_LOGIN_COUNT = "Smm.loginCount";
    public static final String STATS_LOGOUT_COUNT = "Smm.logoutCount";
    public static final String STATS_PULL_COUNT = "Smm.pullCount";
    public static final String STATS_AUTO_LOGOUT_COUNT = "Smm.autoLogoutCount";
    public static final String STATS_VPN_LOGIN_COUNT = "Smm.vpnLoginCount";
    public static final String STATS_VPN_LOGOUT_COUNT = "Smm.vpnLogoutCount";
    public static final String STATS_LOGIN_TOTAL_TIME = "Smm.loginTotalTime";
    public static final String STATS_PKG_TOTAL_TIME = "Smm.pkgGetTotalTime";
   
    private StatsVar loginCount;
    private StatsVar logoutCount;
    private StatsVar pullCount;

    public void setLogoutRetry(String seName) {
        try {
            NetworkModelApi api =
              NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
            NetworkModelProxy nmProxy = api.getNetworkModelProxy();
            SEApi seApi = SEApiFactory.createSEApi(nmProxy, new String[] { seName });
            // The all-false call is always made first. Only the three calls after it depend on
            // pullMode. Any failure is logged and not passed to the caller.
            seApi.partySetLogoutRetry(false, false, false);
            if (pullMode) {
                seApi.partySetLogoutRetry(true, true, true);
                seApi.partySetLogoutRetry(true, false, true);
                seApi.partySetLogoutRetry(false, true, false);
            } else {
                seApi.partySetLogoutRetry(true, true, false);
                seApi.partySetLogoutRetry(false, true, false);
                seApi.partySetLogoutRetry(true, false, false);

            }
        } catch (WrapperException we) {
            logcat.error("Unable to update pull and state saving in SEs", we);
        } catch (Exception exp) {
            logcat.error("Unable to update pull and state saving in SEs", exp);

        }

    }

    private String[] getAllSceNames() throws WrapperException {
        NetworkModelApi api =
          NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());

        String[] sceNames = api.getConnectedNetworkElementsNames("SE");
        String[] solNames = api.getConnectedNetworkElementsNames("SOL");
        String[] seNames = null;

        // Either list may be null or empty. When both are empty or null, the result is whichever
        // of them sceNames holds, so callers can get null. Example: 2 SE and 3 SOL names give one
        // array of 5, with the SE names first.
        if (solNames == null || solNames.length == 0) {
            seNames = sceNames;
        } else if (sceNames == null || sceNames.length == 0) {
            seNames = solNames;
        } else {
            seNames = new String[sceNames.length + solNames.length];
            System.arraycopy(sceNames, 0, seNames, 0, sceNames.length);
            System.arraycopy(solNames, 0, seNames, sceNames.length,
              solNames.length);
        }
        return seNames;
    }

    /**
     * get the distinct SCE logical names of all connected network elements
     */
    private String[] getAllSceLogicalNames() throws WrapperException {
        String[] physicalNames;
        physicalNames = getAllSceNames();
        if (physicalNames != null) {
            // The map removes duplicates. Several physical names with the same logical name yield
            // that logical name once, in no fixed order.
            HashMap namesMap = new HashMap();
            String sceLogicalName = "";
            for (int i = 0; i < physicalNames.length; i++) {
                sceLogicalName =
                  NetworkModelMBean.extractSceLogicalName(physicalNames[i]);
                namesMap.put(sceLogicalName, sceLogicalName);
            }
            return (String[]) namesMap.keySet().toArray(new String[namesMap.size()]);
        }
        return null;
    }

    public boolean getSELogoutNotificationEnabled(String[] seNames) {
        boolean enabled = false;
        try {
            NetworkModelApi api =
              NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
            NetworkModelProxy nmProxy = api.getNetworkModelProxy();
            // A null argument means every connected SE and SOL element.
            if (seNames == null)
                seNames = getAllSceNames();
            SEApi seApi = SEApiFactory.createSEApi(nmProxy, seNames);
            Object[] results = (Object[]) seApi.getExternalPartyNotifications();
            // Returns true if any element reports onClose as true. On a WrapperException it
            // returns false, the same as "disabled".
            for (int i = 0; i < results.length; i++) {
                if (InvocationHelper.createArgumentsFromResult(results[i]).getAsBoolean("onClose").equals(Boolean.TRUE)) {
                    enabled = true;
                }
            }
        } catch (WrapperException exp) {
            logcat.error("Unable to get logout notification enabled in SEs",
              exp);
        }
        return enabled;
    }

    /**
     * -1 while no benchmark is counting; increaseBenchPullNotif raises it by one per pull
     * notification received.
     */
    int benchPull = -1;

    boolean ignoreResponse;

    /**
     * Wait for given number of pull notifications to arrive.
     *
     * @param times
     *            how many pull notifications to wait for
     * @param ignore
     *            whether to ignore pull responses
     * @return the time in milliseconds the notifications took to arrive
     */
    public long benchPull(int times, boolean ignore) {
        // The first loop has no timeout and blocks until at least one notification arrives. The
        // ten-minute limit in the second loop counts from that first arrival, not from the call.
        ignoreResponse = ignore;
        logcat.info("waiting for pull notifications");
        increasePullNotif();
        while (benchPull < 1) {
            try {
                Thread.sleep(250);
            } catch (Exception exp) {

            }
        } // wait until pull notification start happenning
        // The measured time starts when the first notification is seen, so the idle wait before it
        // is excluded.
        long benchTime = System.currentTimeMillis();
        logcat.info("starting to receive pull notifications");
        long start = System.currentTimeMillis();
        while (benchPull < times) {
            try {
                Thread.sleep(250);
            } catch (Exception exp) {

            }
            long now = System.currentTimeMillis();
            if (now - start > 10 * 60 * 1000) {
                // not all notifications arrived within ten minutes
                throw new RuntimeException("Timeout - ten minutes passed "
                  + "benchPull=" + benchPull);
            }
        }
        // we got all notifications - finish
        benchTime = System.currentTimeMillis() - benchTime;
        logcat.info("finish bench for times " + times + " millis " + benchTime);
        try {
            Thread.sleep(1000);// allow to all threads to finish
        } catch (Exception exp) {

        }
        // Reset to -1 so the next run waits again for a fresh first notification; allowLess is
        // needed because -1 is below the current count.
        setBenchPullNotif(-1, true);
        return benchTime;
    }

    void increasePullNotif() {
        pullCount.increaseCount();
    }

    void increaseBenchPullNotif() {
        setBenchPullNotif(benchPull + 1, false);
    }

    /**
     * Synchronized so concurrent increments never move the counter backwards: a smaller value is
     * accepted only with allowLess, which benchPull uses to reset to -1 after a run.
     */
    synchronized void setBenchPullNotif(
      int num, boolean allowLess ){
        // synch to allow increasing value only when >
        // one thread at a time
        if (allowLess || num >= benchPull) {
            benchPull = num;
        }
    }

    // clears the stored state of a subscriber
    public void clearSubscriberState(String name)
        throws SubscriberDoesNotExistException, InterruptedException {

        // Lowercased before locking so the lock key and the database key are the same name when
        // names are case-insensitive.
        if (!subscriberNameCaseSensitivity && name != null) {
            name = name.toLowerCase();
        }
        // The flag is copied once so unlock in the finally matches the lock taken, even if
        // appSubscriberLock changes during the call.
        boolean lockSub = appSubscriberLock;
        if (lockSub
          && (!lockedSubscribers.lock(name, appSubscriberLockTimout))) {
            throw new InterruptedException(
              "Failed to obtain lock for subscriber "
              + name
              + " - operation timed out.");
        }
        try {
            subscriberDb.clearSubscriberState(name);
        } finally {
            if (lockSub) {
                lockedSubscribers.unlock(name);
            }
        }
    }

    public long benchmarkSetState(
      String namePrefix, int numOfSubs, final int stateSize, boolean overrideIfOlder ){
        // Every subscriber gets the same zero-filled array with timestamp 0. Names are the prefix
        // plus the index, e.g. "sub0" to "sub9" for 10 subscribers.
        byte[] state = new byte[stateSize];
        long start = System.currentTimeMillis();
        for (int i = 0; i < numOfSubs; i++) {
            try {
                setSubscriberState(namePrefix + i, state, 0, overrideIfOlder);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
        return (System.currentTimeMillis() - start);
    }

    public void setSubscriberState(String name, String state,
      long stateTimeStamp, boolean overrideIfOlder)
        throws SubscriberDoesNotExistException, InterruptedException {
        setSubscriberState(
          name,
          state.getBytes(),
          stateTimeStamp,
          overrideIfOlder);
    }

    public void setSubscriberState(String name, byte[] state,
      long stateTimeStamp, boolean overrideIfOlder)
        throws SubscriberDoesNotExistException, InterruptedException {
        // Lowercased before locking so the lock key and the database key are the same name when
        // names are case-insensitive.
        if (!subscriberNameCaseSensitivity && name != null) {
            name = name.toLowerCase();
        }
        // Copied once so the unlock in the finally matches the lock that was taken.
        boolean lockSub = appSubscriberLock;
        if (lockSub
          && (!lockedSubscribers.lock(name, appSubscriberLockTimout))) {
            throw new InterruptedException(
              "Failed to obtain lock for subscriber "
              + name
              + " - operation timed out.");
        }
        try {
            if (overrideIfOlder) {
                // clear state in memory object
                subscriberDb.clearSubscriberState(name);
            }
        } finally {
            if (lockSub) {
                lockedSubscribers.unlock(name);
            }
        }
    }

    public Object[] getSubscriberState(String name)
    //return two values: state and stateTimeStamp
        throws SubscriberDoesNotExistException, InterruptedException {

        // Lowercased before locking so the lock key and the database key are the same name when
        // names are case-insensitive.
        if (!subscriberNameCaseSensitivity && name != null) {
            name = name.toLowerCase();
        }
        // Copied once so the unlock in the finally matches the lock that was taken.
        boolean lockSub = appSubscriberLock;
        if (lockSub
          && (!lockedSubscribers.lock(name, appSubscriberLockTimout))) {
            throw new InterruptedException(
              "Failed to obtain lock for subscriber "
              + name
              + " - operation timed out.");
        }
        try {
            DataRepository.SubscriberData sub = subscriberDb.getSubscriber(name);
            // The result always has two elements: the state first, then its timestamp boxed as a
            // Long.
            return new Object[] { sub.getState(),
              new Long(sub.getStateTimeStamp()) };
        } finally {
            if (lockSub) {
                lockedSubscribers.unlock(name);
            }
        }

    }

    SmmDomainHandler[] getDomainHandlers() {
        // Sized to the map so toArray fills this array instead of allocating a new one.
        SmmDomainHandler[] returnHandlers =
          new SmmDomainHandler[domainManagers.size()];
        return (SmmDomainHandler[]) domainManagers.values().toArray(returnHandlers);
    }

    /**
     * Explicitly remove inactive subscribers from database
     */
    public void removeInactiveSubscribers() {
        inactiveSubsRemoval.removeInactiveSubscribers();
    }

    /**
     * Explicitly check the database state for maximum subscribers
     */
    public void checkIfDBFull() {
        maxSubscriberCheckTask.checkIfDBFull();
    }

    public void logoutExpiredSubscribers() throws
      IOException, SubscriberMappingException, SubscriberDomainMappingException,
      InterruptedException, WrapperException  {
        expirationLogout.logoutExpiredSubscribers();
    }

    public long getExpirationTaskTimeInterval() {
        return expirationLogout.getTimeInterval();
    }

    public void setExpirationTaskTimeInterval(long time) {
        expirationLogout.setTimeInterval(time);
    }

    public int getExpirationTaskMaxRate() {
        return expirationLogout.getAutoLogoutMaxRate();
    }

    public void setExpirationTaskMaxRate(int rate) {
        expirationLogout.setAutoLogoutMaxRate(rate);
    }

    public int getGracePeriod() {
        return expirationLogout.getGracePeriod();
    }

    public boolean checkExpirationTime(long expTime) {
        return expirationLogout.checkExpirationTime(expTime);
    }

    public void setGracePeriod(int time) {
        expirationLogout.setGracePeriod(time);
    }

    public void updateExpirationTime(long delta) {
        throw new UnsupportedOperationException("updateExpirationTime");
    }

    public void stopExpirationLogoutTask() {
        // Checked first so stopping twice does nothing and starting twice never schedules a second
        // task.
        if (expirationLogout.isExpirationTaskScheduled())
            expirationLogout.removeExpirationLogoutTask();
    }

    public void startExpirationLogoutTask() {
        if (!expirationLogout.isExpirationTaskScheduled())
            expirationLogout.addExpirationLogoutTask(expirationLogout.getTimeInterval());
    }

    public boolean isExpirationLogoutRunning() {
        return expirationLogout.isExpirationLogoutRunning();
    }

    public synchronized void killExpirationLogoutRun() {
        expirationLogout.killExpirationLogoutRun();

    }

    public void setExpirationTime(
      SubscriberName subscriberName, long time ) throws SubscriberDoesNotExistException, InterruptedException {
        // Any exception, including a missing subscriber, is logged here and not thrown, even
        // though the method declares them.
        try {
            Subscriber s = getSubscriber(subscriberName);
            loginExpirationTime(
              s,
              s.getDomain(),
              false,
              new Long(time));
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }

    public void loginExpirationTime(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      Long expirationTime) throws

      DomainNotFoundException, InterruptedException,
      SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // -1 is the no-expiration marker and is let through; any other time at or before now drops
        // the login with only a debug log, so the caller gets no error.
        if (expirationTime.longValue() <= System.currentTimeMillis()
          && expirationTime.longValue() != -1) {
            logcat.debug(
              "Tried logging subscriber "
              + subscriber.getSubscriberName()
              + " with old expiration date");
            return;
        }
        // The expiration is applied to every IP of the subscriber before the login, so all of its
        // mappings share one expiry.
        subscriber.setExpirationTimeToAllIps(expirationTime);
        try {
            loginSimple(subscriber, domain, isMappingAdditive, false);
        } catch (ValueDoesNotMeetConstraintsException e) {
            logcat.error(e, e);
        }

    }

    public void login(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      int deltaInSeconds) throws SubscriberDomainMappingException,
      DomainNotFoundException, InterruptedException,
      SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // The multiplier is long so large deltas don't overflow int: 3,000,000 s gives
        // 3,000,000,000 ms, which is past Integer.MAX_VALUE. A delta of -1 passes through as -1,
        // meaning no expiration.
        Long expTime =
          deltaInSeconds == -1
          ? new Long(-1)
          : new Long(
            System.currentTimeMillis() + (deltaInSeconds * 1000L));
        loginExpirationTime(
          subscriber,
          domain,
          isMappingAdditive,
          expTime);
    }

    public void loginExpirationTime(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      Long expirationTime, byte[] applicationData) throws
      DomainNotFoundException, NotASubscriberDomainException,
      InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // The provider may return a different subscriber object, so the returned one is used from
        // here on.
        subscriber = subscriberProvider.createSubscriber(subscriber,
          applicationData);
        loginExpirationTime(subscriber, domain, isMappingAdditive,
          expirationTime);

    }

    public void login(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      int deltaInSeconds, byte[] applicationData) throws SubscriberDomainMappingException,
      DomainNotFoundException, NotASubscriberDomainException,
      InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        subscriber = subscriberProvider.createSubscriber(subscriber,
          applicationData);
        login(subscriber, domain, isMappingAdditive, deltaInSeconds);
    }

    public void login(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      byte[] applicationData) throws DomainNotFoundException,
      InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException  {
        // This variant sets no expiration time and goes straight to loginSimple.
        subscriber = subscriberProvider.createSubscriber(subscriber,
          applicationData);
        try {
            loginSimple(subscriber, domain, isMappingAdditive, false);
        } catch (ValueDoesNotMeetConstraintsException e) {
            logcat.error(e, e);
        }
    }

    public void setApplicationInterfaceMBeanName(String mbeanObjectName)
      throws MalformedObjectNameException {
        subscriberProvider.setApplicationInterfaceMBeanName(mbeanObjectName);
    }

    public String getApplicationInterfaceMBeanName() {
        return subscriberProvider.getApplicationInterfaceMBeanName();
    }

    public boolean isApplicationInterfaceActive() {
        return subscriberProvider.isApplicationInterfaceActive();
    }

    /**
     * Switches the subscriber provider to its default implementation.
     */
    public synchronized void useDefaultImplementation() {
        subscriberProvider.useDefaultImplementation();

    }

    /**
     * Switches the subscriber provider to the application interface MBean.
     */
    public synchronized void useApplicationInterfaceMBean() {
        subscriberProvider.useApplicationInterfaceMBean();
    }

    public synchronized void activateStatistics(boolean active) {
        subscriberProvider.activateStatistics(active);

    }

    public synchronized void resetStatistics() {
        subscriberProvider.resetStatistics();
    }

    public long getNumberOfCalls() {
        return subscriberProvider.getNumberOfCalls();
    }

    public double getAverageTimePerCall() {
        return subscriberProvider.getAverageTimePerCall();
    }

    public int getMaxCallTime() {
        return subscriberProvider.getMaxCallTime();
    }

    public Subscriber createSubscriber(Subscriber defaultSubscriber,
      byte[] applicationData) {
        logcat.debug("Creating test subscriber");
        long sum = 0;
        // A null applicationData gives a sum of 0. Java bytes are signed, so {1, -1, 5} sums to 5,
        // not 260.
        for (int i = 0; applicationData != null && i < applicationData.length; i++) {
            sum += applicationData[i];
        }
        defaultSubscriber.setCustomProperty("TEST", new Long(sum));
        return defaultSubscriber;
    }

    // \/ SLI Application related code
    /**
     *
     * create SubscriberAppInfo
     *
     * @throws WrapperException
     */
    public void loadApplicationSubInfo() throws WrapperException {
        logcat.debug("loadApplicationSubInfo start");

        // Any failure to initialise is logged and rethrown wrapped, so the caller sees it as a
        // WrapperException.
        try {
            appInfo.init();
        } catch (Exception e) {
            logcat.error(e, e);
            throw new WrapperException(e);
        }
        logcat.debug("loadApplicationSubInfo end");
    }

    /**
     *
     * destroy SubscriberAppInfo
     */
    public void unloadApplicationSubInfo() {
        logcat.debug("unloadApplicationSubInfo start");
        appInfo.clear();
        logcat.debug("unloadApplicationSubInfo end");
    }

    /**
     * Loads the subscriber application info. The given file is ignored, as
     * subscriber info is no longer loaded from sli.
     *
     * @param sliFileName
     *            ignored.
     * @exception IOException
     *                thrown if processing failed.
     * @exception WrapperException
     *                thrown if an internal error has occurred.
     */
    public void loadApplicationFile(String sliFileName) throws
      IOException, WrapperException {
        logcat.debug("loadApplicationFile: Subscriber info is no longer loaded from sli but rather throught subaware.pro.");
        logcat.debug("loadApplicationFile: Load subscriber info from subaware.pro");
        logcat.debug("loadApplicationFile start");
        // The file name is not used; the info is reloaded the same way as loadApplicationSubInfo.
        loadApplicationSubInfo();
        logcat.debug("loadApplicationFile end");

    }

    /**
     * Clears the subscriber application info.
     */
    public void unloadApplicationFile() {
        logcat.debug("unloadApplicationFile: Subscriber info is no longer loaded from sli but rather throught subaware.pro.");
        logcat.debug("unloadApplicationFile: Load subscriber info from subaware.pro");
        logcat.debug("unloadApplicationFile start");
        appInfo.clear();
        logcat.debug("unloadApplicationFile end");

    } // public void unloadApplicationFile()

    protected static com.lorsaza.management.common.Vlan[] parseVlans(String[] vlans)
      throws NumberFormatException {
        com.lorsaza.management.common.Vlan[] vlanObjs = null;
        // A null input returns null. A non-numeric entry throws NumberFormatException, and no
        // partial array is returned.
        if (vlans != null) {
            vlanObjs = new com.lorsaza.management.common.Vlan[vlans.length];
            for (int i = 0; i < vlans.length; i++) {
                vlanObjs[i] =
                  new com.lorsaza.management.common.Vlan(Integer.parseInt(vlans[i]));
            }
        }
        return vlanObjs;
    }

    public void logout(
      String subscriberName, String[] ips, String[] tunneledIps, String domain ) throws SubscriberIllegalName,
      SubscriberDoesNotExistException, SubscriberDomainMappingException,
      DomainNotFoundException, NotASubscriberDomainException,
      NumberFormatException, SubscriberMappingException, InterruptedException, VpnDoesNotExistException {

        SubscriberName sn = new SubscriberName(subscriberName);

        IpRange[] ipRanges = IPUtilities.parseToRanges(ips);
        TunneledIpRange[] tunneledIpRanges =
          IPUtilities.parseToTunneledIpRanges(tunneledIps);
        logout(sn, ipRanges, tunneledIpRanges, domain);
    }

    public void logoutIPV6( String subscriberName, String ip, String[] tunneledIps, String domain )
      throws SubscriberIllegalName, SubscriberDoesNotExistException,
      SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, NumberFormatException, SubscriberMappingException, InterruptedException, VpnDoesNotExistException {
        SubscriberName sn = new SubscriberName(subscriberName);
        // Exactly one address is accepted here, trimmed before parsing; ip must not be null.
        IpRange[] ipRanges = new IpRange[] {IPUtilities.parseIPV6ToRange(ip.trim())};
        TunneledIpRange[] tunneledIpRanges =
          IPUtilities.parseToTunneledIpRanges(tunneledIps);
        logoutIPV6(sn, ipRanges, tunneledIpRanges, domain);
    }

    public void logout(
      String subscriberName, String[] ips, String[] tunneledIps ) throws SubscriberDoesNotExistException,
      SubscriberDomainMappingException, DomainNotFoundException,
      NotASubscriberDomainException, NumberFormatException,
      SubscriberMappingException, InterruptedException, VpnDoesNotExistException {
        IpRange[] ipRanges = IPUtilities.parseToRanges(ips);
        TunneledIpRange[] tunneledIpRanges =
          IPUtilities.parseToTunneledIpRanges(tunneledIps);
        logout(subscriberName, ipRanges, tunneledIpRanges);
    }

    public void logout(
      String subscriberName, IpRange[] ipRanges,
      TunneledIpRange[] tunneledIpRanges) throws SubscriberDoesNotExistException,
      SubscriberDomainMappingException, DomainNotFoundException,
      NotASubscriberDomainException, SubscriberMappingException, InterruptedException,
      VpnDoesNotExistException {

        // The user log entry is written only after internalLogout returns; a thrown exception
        // skips it.
        internalLogout(
          null,
          subscriberName,
          new SubscriberMappings(ipRanges, tunneledIpRanges));
        if (isLoggingEnabled()) {
            String subLogout =
              getSubscriberLogoutString(subscriberName, ipRanges);
            UserLog.info(
              "SM",
              UserLogMessages.get("SmmMbean.logout", new String[] { subLogout }));
        }
    }
    private StatsVar autoLogoutCount;

    /**
     * Change the name of a subscriber
     * 
     * @param oldSubscriberName
     * @param newSubscriberName
     * @throws SubscriberDoesNotExistException
     * @throws SubscriberIllegalName
     * @throws SubscriberAlreadyExistsException
     * @throws InterruptedException
     */
    public void renameSubscriber(String oldSubscriberName,
            String newSubscriberName) throws SubscriberDoesNotExistException,
            SubscriberIllegalName, SubscriberAlreadyExistsException,
            InterruptedException {
        // Both names are parsed before the rename, so an illegal new name fails before anything
        // changes.
        SubscriberName oldSn = new SubscriberName(oldSubscriberName);
        SubscriberName newSn = new SubscriberName(newSubscriberName);
        this.renameSubscriber(oldSn, newSn);
    }

    /**
     * remove all mappings for given table where the mapping type is and set the
     * appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     */
    public void removeAllMappings(short mappingType) {
        removeAllMappings(mappingType, true);

    }

    /**
     * remove all mappings for given table where the mapping type is and set the
     * appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     * @param performSync
     */
    public void removeAllMappings(short mappingType, boolean performSync) {

        try {
            // Sync stays disabled from here until the mappings are removed. The finally re-enables
            // it on every exit path.
            syncEnablerFlag = false;
            // block threads
            smmTasksOperationalStateAgent.blockAutoLogoutTask();

            // start the "abort Synch Task from all SCEs" in order to
            // shorten the synch time
            synchronized (domainManagers) {
                Iterator iter = domainManagers.values().iterator();
                while (iter.hasNext()) {
                    SmmDomainHandler handler = (SmmDomainHandler) iter.next();
                    handler.abortSynchronizationTaskFromAllSCEs();
                }// while
            }// synch

            // while synching the tables we should
            // make sure NO auto logout is executed (it goes to all table)
            boolean kill = expirationLogout.killExpirationLogoutRunAndWait();
            // The early return skips the mapping removal and the sync. The finally still restores
            // the flag and unblocks the auto logout task.
            if (!kill) {
                logcat.error("cannot kill expiration logout");
                return;
            }
            // remove all mapping
            subscriberDb.removeAllMappings(mappingType);
            // The flag goes back to true before synchronizeAllBoxes, so the sync runs with it on
            // rather than only after the finally.
            syncEnablerFlag = true;
            if (performSync)
                synchronizeAllBoxes(false);
        } finally {
            syncEnablerFlag = true;
            smmTasksOperationalStateAgent.unblockAutoLogoutTask();
        }// finally

    }

    /**
     * remove all VPN mappings for given table where the mapping type is and set
     * the appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     */
    public void removeAllVpnMappings(short mappingType) {
        removeAllVpnMappings(mappingType, true);
    }

    /**
     * remove all VPN mappings for given table where the mapping type is and set
     * the appropriate lock to make sure no table has sync operation.
     * 
     * @param mappingType
     * @param performSync
     */
    public void removeAllVpnMappings(short mappingType, boolean performSync) {
        // Unlike removeAllMappings, this neither blocks the auto logout task nor stops the
        // expiration logout; only sync is disabled.
        try {
            syncEnablerFlag = false;

            // start the "abort Synch Task from all SCEs" in order to
            // shorten the synch time
            synchronized (domainManagers) {
                Iterator iter = domainManagers.values().iterator();
                while (iter.hasNext()) {
                    SmmDomainHandler handler = (SmmDomainHandler) iter.next();
                    handler.abortSynchronizationTaskFromAllSCEs();
                }// while
            }// synch

            // remove all mapping
            subscriberDb.removeAllVpnMappings(mappingType);

            syncEnablerFlag = true;
            if (performSync)
                synchronizeAllBoxes(false);
        } finally {
            syncEnablerFlag = true;
        }// finally

    }

    /**
     * Clear all VPNs in all domains.
     * 
     * @throws InterruptedException
     */
    public synchronized void removeAllVpns() throws InterruptedException {
        UserLog.info("SM", UserLogMessages.get("SmmMbean.removeAllVpnsStart"));
        // remove all VPNs from data base
        if (!subscriberDb.clearAllVpns())
            throw new InterruptedException("Could not remove all VPNs");

        // inform mediators about the changes
        synchronizeAllBoxes(false);
        UserLog.info("SM", UserLogMessages.get("SmmMbean.removeAllVpnsEnd"));
    }

    /**
     * Clear all subscribers in all domains and stop/restart the autologout task
     * if required.
     * 
     * @throws InterruptedException
     */
    public synchronized void removeAllSubscribers() throws InterruptedException {
        /*
         * wait up to 10 seconds while SE logout notification is enabled
         */
        try {
            // 20 tries at 500 ms each waits at most 10 seconds. After that the removal goes ahead
            // even if notification is still enabled.
            for (int i = 0; i < 20 && getSELogoutNotificationEnabled(null); i++) {
                Thread.sleep(500);
            }
            UserLog.info("SM", UserLogMessages.get("SmmMbean.removeAllSubscribers"));
            // block any autologout execution
            smmTasksOperationalStateAgent.blockAutoLogoutTask();
            // kill the auto logout task and waiting for the task to finish the
            // autologout logic and than exit his run logic
            boolean kill = expirationLogout.killExpirationLogoutRunAndWait();
            // On failure the method returns before anything is removed. The finally then unblocks
            // both tasks, including inactive subscriber removal, which was never blocked on this
            // path.
            if (!kill) {
                logcat.error("autologout task failed to stop - aborting removeAllSubscribers");
                return;
            }

            // block any InactiveSubsRemoval execution
            smmTasksOperationalStateAgent.blockInactiveSubsRemoval();
            // kill the InactiveSubsRemoval task
            kill = inactiveSubsRemoval.killInactiveSubsRemovalRunAndWait();
            if (!kill) {
                logcat.error("inactive subscriber removal task failed to stop - aborting removeAllSubscribers");
                return;
            }

            // remove all subscriber from all table
            synchronized (domainManagers) {
                Iterator i = domainManagers.values().iterator();
                while (i.hasNext()) {
                    SmmDomainHandler domain = (SmmDomainHandler) i.next();
                    try {
                        domain.setDuringClearDomain(true);
                        logcat.info("Removing subscribers from domain " + domain.getDomainName());
                        domain.removeAllSubscribers();
                    } catch (Throwable t) {
                        logcat.error("Unable to remove subscribers from domain:" + domain.getDomainName(), t);
                    }
                }

                // remove all subscribers from data base
                if (!subscriberDb.clearAllSubs())
                    throw new InterruptedException("Could not remove all subscribers");

                // This second pass waits for each domain's clear to finish, which is signalled by
                // isDuringClearDomain going false. Polling is every 200 ms, one domain after
                // another.
                Iterator itr = domainManagers.values().iterator();
                while(itr.hasNext()){
                	long startTime = System.currentTimeMillis();
                	SmmDomainHandler domain = (SmmDomainHandler) itr.next();
                	while(domain.isDuringClearDomain()){
                		try{
                			Thread.sleep(200);
                			// The limit is 1020*1000 = 1,020,000 ms, or 17 minutes, measured
                			// separately for each domain. With three domains stuck, the worst case
                			// is about 51 minutes, and the domainManagers lock is held the whole
                			// time. On timeout the flag is forced off so the loop ends.
                			if(System.currentTimeMillis() > startTime + 1020*1000){// give up after 17 minutes
                				logcat.error("Waited 1020 seconds for subscriber removal in domain "+domain.getDomainName());
                				domain.setDuringClearDomain(false);
                				break;
                			}
                		}catch(Exception exp){}                		
                	}//while
                }//while
            } // synchronized

            // now that the table is empty - inform the mediator
            synchronizeAllBoxes(false);
        } finally {
            logcat.info("Finished removing all subscribers");
            smmTasksOperationalStateAgent.unblockAutoLogoutTask();
            smmTasksOperationalStateAgent.unblockInactiveSubsRemovalTask();

        }// finally
    }

    /**
     * Clear the state established by the given subscriber (associated VPNs, if
     * any, are not cleared).
     */
    public void clearSubscriberState(SubscriberName subscriberName)
            throws SubscriberDoesNotExistException, InterruptedException {
        if (logcat.isDebugEnabled())
            logcat.debug("clear state " + subscriberName);
        this.clearSubscriberState(subscriberName.getName()); // TODO check if
                                                             // VPNs remain
    }

    /**
     * Clear the publish-originated state for all subscribers in all domains.
     */
    public void clearAllSubscriberStates() {
        subscriberDb.clearStateFromAllSubscribers();
    }

    /**
     * get subscriber by it's name - return 'to string' of the data in the table
     * about the subscriber This method gives an access for the Jmx clients.
     * 
     * @param subscriberName -
     *            the name of the subscriber
     * @return
     * @throws SubscriberDoesNotExistException
     */
    public String getSubscriberAsString(String subscriberName)
            throws SubscriberIllegalName, SubscriberDoesNotExistException,
            InterruptedException {
        SubscriberName sn = new SubscriberName(subscriberName); // may throw
                                                                // exception
        Subscriber s = this.getSubscriber(sn);
        return s.toString();
    }

    /**
     * get application sw version.
     * 
     * @return
     */
    public String getVersion() {
        return "V1.0";
    }

    /**
     * Get a domain according to an alias
     * 
     * @param alias
     * @return
     */
    public String getDomainByAlias(String alias) {
        if (alias == null)
            return null;

        // A name starting with CM_ is taken as a domain name and returned without lookup.
        if (alias.startsWith("CM_")) {// check if it is a domain name
            return alias;
        }// if

        // search for the alias in all the alias for each domain
        String key = domainAliases.getKeyByValue(alias);
        if (key != null) {
            return key;
        } else {
            // An unknown alias is returned unchanged, not null, so callers get the input back when
            // there is no match.
            return alias;
        }// else
    }
// end get domain by alias

    public final KeyValuesMapper getDomainAliases() {
        return domainAliases;
    }

    /**
     * Set alias in domain.
     * 
     * @param domain
     * @param alias
     */
    public void setDomainAlias(String domain, String alias) {
        // Nothing here rejects a CM_ prefix or an alias already used by another domain, unlike
        // validateDomainAliases.
        domainAliases.addValuesString(domain, alias); // put them anyways...
    }
// setDomainAlias

    /**
     * Retrieve all subscriber domain names as a String array
     * 
     * @return
     */
    public String[] getAllSubscriberDomains() {
        // The array is a copy of the current domain names; later changes to the map do not affect
        // it.
        return (String[]) domainManagers.keySet().toArray(
                new String[domainManagers.size()]);
    }

    public void increaseExpirationLogoutCount() {
        autoLogoutCount.increaseCount();
    }

    /**
     * Check that domain exists.
     * 
     * @param domainName
     * @throws DomainNotFoundException
     */
    private final void checkDomainExists(String domainName)
            throws DomainNotFoundException {
        // A null domain name passes without any check.
        if (domainName == null)
            return;

        // Absence from the map alone is not an error: getDomainManager is tried first. Only a
        // NotASubscriberDomainException becomes DomainNotFoundException.
        if (domainManagers == null || !domainManagers.containsKey(domainName)) {
            try {
                getDomainManager(domainName);
            } catch (NotASubscriberDomainException nasde) {
                logcat.warn("checkDomainExists " + domainName, nasde);
                throw new DomainNotFoundException(
                        "rewraping not a subscriber domain exception for '"
                                + domainName + '\'', domainName);
            }
        }
    }

    /**
     * Get the current configuration. (For SMM: "LEG-Domains Association" and
     * configuration of each domain)
     */
    @Override
    public void getConfiguration(CompleteConfiguration cfg) {
        getGeneralConfiguration(cfg);

        domainManagers.keySet().iterator();

        // Sections are written in this order: general, LEG-Domains Association, per-domain,
        // default domains, then database.
        cfg.addSection("LEG-Domains Association");
        String[] legDomains = legDomainMapper.getAllKeys();
        for (int i1 = 0; i1 < legDomains.length; i1++) {
            String leg = legDomains[i1];
            // Each LEG maps to several domains, written as one comma-separated value.
            String domainsString = ArrayUtilities.stringArrayToString(
                    legDomainMapper.getValuesByKey(leg), ",");
            cfg.setProperty("LEG-Domains Association", leg, domainsString);
        }

        getDomainsConfiguration(cfg);
        cfg.addSection("Default Domains Configuration");

        if (defaultPolicy != null) {
            // get all the properties
            NameValuePair[] nvp = defaultPolicy.getProperties("");
            for (int i1 = 0; i1 < nvp.length; i1++) {
                String propName = nvp[i1].getName();
                String propValue = (String) nvp[i1].getValue();
                // Default policy values are cast to String and written under the "property."
                // prefix that validateTunables expects.
                cfg.setProperty("Default Domains Configuration", "property."
                        + propName, propValue);
            }
        }

        getDatabaseConfiguration(cfg);
    }

    /**
     * Retrieve all the domains and their configuration
     * 
     * @param cfg
     */
    private void getDomainsConfiguration(CompleteConfiguration cfg) {
        synchronized (domainManagers) {
            Iterator i = domainManagers.keySet().iterator();
            while (i.hasNext()) {
                String domain = (String) i.next();
                cfg.addSection("Domain." + domain);

                String[] aliases = domainAliases.getValuesByKey(domain);
                String aliasesString = "";
                // The aliases property is written only when the domain has aliases.
                if (aliases != null) {
                    aliasesString = ArrayUtilities.stringArrayToString(aliases,
                            ",");
                    cfg.setProperty("Domain." + domain, "aliases",
                            aliasesString);
                }
            } // while
        } // synchronized

        // Domains with default policies get their section added again here, including domains not
        // present in domainManagers.
        String[] domainsPolicies = defaultPolicyKeys.getAllKeys();
        for (int i = 0; i < domainsPolicies.length; i++) {
            String domain = domainsPolicies[i];
            cfg.addSection("Domain." + domain);

            String[] keys = defaultPolicyKeys.getValuesByKey(domain);
            int[] subProps = (int[]) defaultSubscriberPolicies
                    .getValuesObjectByKey(domain);
            // keys[j] is paired with subProps[j], so both arrays must have the same length and
            // order. For example, keys {a, b} with values {5, 7} write property.a=5 and
            // property.b=7.
            for (int j = 0; j < keys.length; j++) {
                cfg.setProperty("Domain." + domain, "property." + keys[j], Integer.toString(subProps[j]));
            }
        }
    }

    /**
     * Validate configuration.
     */
    @Override
    public ValidationResult validateConfiguration(CompleteConfiguration cfg,
            boolean isBoot) {
        logcat.debug("Validating configuration");
        isValid = true;
        ValidationResult res = new ValidationResult();
        
        clearCriticalConfigurationErrors();

        // The result built above is replaced here; all later errors go into the object SmmConfig
        // returns.
        res = SmmConfig.validateParameters(cfg);

        // Validation also replaces subscriberDb, so the repository used by the rest of the MBean
        // is set as a side effect of validating.
        subscriberDb = DBFactory.getDataRepository();
        subscriberDb.validateConfiguration(cfg, res);
        if (res.hasErrors()) {
            isValid = false;
            res.setResult("FAILURE");
        }

        String mode = cfg.getProperty("SM General", "introduction_mode", "push");
        // Pull mode is rejected whenever at least one VPN exists, regardless of the rest of the
        // configuration.
        if (mode.equals("pull") && getNumOfVpns() > 0) {
            res.addError("Pull mode is not allowed when VPNs exist");
            res.setResult("FAILURE");
        }

        boolean caseSensitive = cfg.getBooleanParam("SM General",
                "subscriber_id_case_sensitivity", true);
        // Turning case sensitivity off is refused only when the database already holds subscribers
        // and its own flag says case sensitive. An empty database accepts the change.
        if (!caseSensitive && subscriberDb != null) {
            boolean dbFlag = subscriberDb.getCaseSensitivityFlag();
            int numSubscribers = subscriberDb.getNumOfSubscribers();
            if (numSubscribers > 0 && dbFlag) {
                String error = UserLogMessages
                        .get("SmmMbean.caseInsensitiveErrorOnCfgLoading");
                res.addError(error);
                res.setResult("FAILURE");
                isValid = false;
            }
        }

        /* Validation for the following section */
        if (!validateDomainsConfiguration(cfg, res)
                || !validateLegDomainsMappings(cfg, res)
                || !validateTunables("Default Domains Configuration", cfg, res)
                || !validateInactiveSubsRemovalConfiguration(cfg, res)) {
            res.setResult("FAILURE");
            isValid = false;
        }

        return res;
    }

    /**
     * Validate Inactive Subscriber Removal section configuration.
     */
    private boolean validateInactiveSubsRemovalConfiguration(
            CompleteConfiguration cfg, ValidationResult res) {
        boolean hasErrors = false;

        String[] errors = ConfigurationUtil.validate(
                "Inactive Subscriber Removal", new String[] {
                        "start", "log_removals", "max_removal_rate" },
                cfg, new int[] { 1, 1, 5 });

        for (int i = 0; i < errors.length; i++) {
            // Any entry other than the literal "sucess" marker is treated as an error message. The
            // string must match that spelling exactly.
            if (!errors[i].equals("sucess")) {
                res.addError(errors[i]);
                hasErrors = true;
            }
        }

        // check inactivity timeout
        String timeoutStr = cfg.getProperty("Inactive Subscriber Removal",
                "inactivity_timeout", InactiveSubsRemoval
                        .convertSecsToCfg(3600L));
        long timeout = InactiveSubsRemoval.convertCfgToSecs(timeoutStr);
        // In case timeout config can be parsed
        if (timeout > 0) {
            String error = InactiveSubsRemoval.checkInactivityTimeout(timeout);
            if (error != null) {
                res.addError(error);
                hasErrors = true;
            }
        } else {
            res
                    .addError("Invalid value set for parameter 'inactivity_timeout' in section 'Inactive Subscriber Removal'");
            hasErrors = true;
        }

        // check max rate
        int rate = cfg.getIntParam("Inactive Subscriber Removal",
                "max_removal_rate", 10);
        String error = InactiveSubsRemoval.checkMaxRate(rate);
        if (error != null) {
            res.addError(error);
            hasErrors = true;
        }

        return !hasErrors;
    }

    /**
     * Validate domains configuration.
     */
    private boolean validateDomainsConfiguration(CompleteConfiguration config,
            ValidationResult res) {
        boolean isValid = true;
        CompleteConfFile.Section[] domains = config
                .getSections(new SmmConfig.DomainSectionFilter());
        // One alias table is shared across all domain sections, so an alias may belong to only one
        // domain. The first section to use it keeps it; later uses are reported with that first
        // section's name. An alias repeated inside one section is reported too.
        HashMap aliasTable = new HashMap();

        if (domains == null)
            return isValid;

        for (int i = 0; i < domains.length; i++) {
            // Check aliases for the domain
            if (!validateDomainAliases(domains[i].getName(), aliasTable,
                    config, res))
                isValid = false;

            // Check tunables for the domain
            if (!validateTunables(domains[i].getName(), config, res))
                isValid = false;
        }

        return isValid;
    }

    /**
     * Validate aliases for a domain.
     */
    private boolean validateDomainAliases(String domain, HashMap aliasTable,
            CompleteConfiguration config, ValidationResult res) {
        boolean isValid = true;
        Vector aliases = config.getPropertyList(domain, "aliases");

        if (aliases != null) {
            int aliasSize = aliases.size();

            for (int j = 0; j < aliasSize; j++) {
                String alias = (String) aliases.elementAt(j);
                // Aliases may not start with CM_, because getDomainByAlias returns any CM_ name
                // unchanged without looking it up.
                if (alias.startsWith("CM_")) {
                    String msg = "Error  '" + alias
                            + "' value - alias name should not start with "
                            + "CM_";
                    res.addError(msg);
                    isValid = false;
                } else {
                    String otherDomain = (String) aliasTable.get(alias);
                    if (otherDomain != null) {
                        String msg = "Alias " + alias
                                + " already exists in [" + otherDomain
                                + "] section";
                        res.addError(msg);
                        isValid = false;
                    } else {
                        aliasTable.put(alias, domain);
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Validate LEG-domains mapping.
     */
    private boolean validateLegDomainsMappings(CompleteConfiguration cfg,
            ValidationResult res) {
        boolean isValid = true;
        CompleteConfFile.Section legSection = cfg
                .getSection1("LEG-Domains Association");

        if (legSection == null)
            return isValid;

        CompleteConfFile.Property[] legs = legSection.getProperties();
        for (int i = 0; i < legs.length; i++) {
            String LEG = legs[i].getName();
            Vector legDomains = cfg.getPropertyList(
                    "LEG-Domains Association", LEG);

            for (int j = 0; j < legDomains.size(); j++) {
                String domain = (String) legDomains.elementAt(j);
                Object o = cfg.getSection("Domain." + domain);
                // '*' and 'subscribers' need no section of their own
                if (o == null && !domain.equals("*")
                        && !domain.equals("subscribers")) {
                    String msg = "Unknown domain " + domain + " found in ["
                            + "LEG-Domains Association"
                            + "]. It does not appear as a section.";
                    res.addError(msg);
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Validate tunables in a section
     */
    private boolean validateTunables(String sectionName, CompleteConfiguration cfg,
            ValidationResult res) {
        boolean isValid = true;
        CompleteConfFile.Section section = cfg.getSection1(sectionName);
        // A section that is absent or has no matching properties counts as valid.
        if (section == null)
            return isValid;

        CompleteConfFile.Property[] props = cfg.getProperties(section, SMCompleteConf
                .getPropertiesFilter());
        if (props == null)
            return isValid;

        Vector names = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < props.length; i++) {
            // Names are expected to carry the "property." prefix, which is stripped here.
            // getConfiguration adds that same prefix when writing tunables.
            String name = props[i].getName().substring(
                    "property.".length());
            String value = props[i].getValue();
            // A non-integer value is reported and left out of both vectors. The names and values
            // vectors therefore stay aligned index by index for the check below.
            try {
                Integer.parseInt(value);
                names.addElement(name);
                values.addElement(value);
            } catch (NumberFormatException e) {
                String msg = "Invalid non-integer value: " + value
                        + " for property '" + name + "' in section ["
                        + sectionName + "].";
                res.addError(msg);
                isValid = false;
            }
        }

        try {
            int[] v = ArrayUtilities
                    .stringArrayToIntArray(VectorUtilities.vectorToArray(values));
            verifyTunableNamesAndValues(VectorUtilities.vectorToArray(names),
                    v);
        } catch (ValueDoesNotMeetConstraintsException e) {
            String msg = "Error is section " + sectionName + ": "
                    + e.getMessage();
            res.addError(msg);
            isValid = false;
        } catch (IllegalArgumentException e) {
            String msg = "Error is section " + sectionName + ": "
                    + e.getMessage();
            res.addError(msg);
            isValid = false;
        }

        return isValid;
    }
    private StatsVar vpnLoginCount;
    private StatsVar vpnLogoutCount;
	
	public void renameSubscriber(SubscriberName oldSubscriberName, SubscriberName newSubscriberName)
	throws SubscriberDoesNotExistException,
	SubscriberAlreadyExistsException, InterruptedException
	{
		// Case-insensitive mode: normalize names to lower case
		if (!subscriberNameCaseSensitivity) {
			if (oldSubscriberName != null) {
				oldSubscriberName.toLowerCase();
			}
			if (newSubscriberName != null) {
				newSubscriberName.toLowerCase();
			}
		}
		// The flag is copied once so that the unlock in the finally block matches the lock taken
		// here, even if appSubscriberLock changes during the call.
		boolean lockSub = appSubscriberLock;
		// Both names are locked in one call, so no other operation can create the new name or
		// change the old one between the exists checks below and the database rename.
		if (lockSub && !lockedSubscribers.lock(oldSubscriberName.getName(), newSubscriberName.getName(), 
				appSubscriberLockTimout))
		{
			// A lock timeout surfaces as InterruptedException, so callers get the same exception
			// type for a timeout as for a real interrupt.
			throw new InterruptedException("Failed to obtain lock for 2 subscribers "
					+ oldSubscriberName.getName() + " and " + newSubscriberName.getName() + 
			" - operation timed out.");
		}

		try {

			if (logcat.isDebugEnabled()) {
				logcat.debug("renameSubscriber " + oldSubscriberName + " to " + newSubscriberName);
			}
			if (!exists(oldSubscriberName)) {
				throw new SubscriberDoesNotExistException("Subscriber " + oldSubscriberName + " doesn't exists");
			}
			if (exists(newSubscriberName)) {
				throw new SubscriberAlreadyExistsException("Subscriber " + newSubscriberName + " already exists");
			}
			subscriberDb.renameSubscriber(oldSubscriberName.getName(), newSubscriberName.getName());
			// Domain manager may cache knowledge on subscribers - notify that the Subscriber was renamed
			DataRepository.SubscriberData sub = subscriberDb.getSubscriber(newSubscriberName.getName()); 
			String domain = sub.getDomain();
			if (domain != null) {
				// If the domain has no manager or is not a subscriber domain, the database rename
				// still stands and no notification is sent.
				try {
					this.getDomainManager(domain).rename(oldSubscriberName.getName(), 
							newSubscriberName.getName(), sub.getSEList());
				}
				catch (DomainNotFoundException e) {
					// ignore
				}
				catch (NotASubscriberDomainException e) {
					// ignore
				}
			}
			if (isLoggingEnabled()) {
				com.lorsaza.logger.userlog.UserLog.info("SM", com.lorsaza.management.common.userlog.UserLogMessages.get(
						"SmmMbean.rename", new String[] {oldSubscriberName.getName(), newSubscriberName.getName()}));
			}
		} 
		finally {
			if (lockSub) {
				lockedSubscribers.unlock(oldSubscriberName.getName());
				lockedSubscribers.unlock(newSubscriberName.getName());
			}
		}

	}

	
	public Subscriber getSubscriber(SubscriberName subscriberName) throws SubscriberDoesNotExistException,InterruptedException {
		
		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity ) {
			if(subscriberName != null)
			subscriberName.toLowerCase();
		}
		
		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))     		{
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}

		try {

			if (logcat.isDebugEnabled()) {
				logcat.debug("getSubscriber " + subscriberName);
			}

			return Subscriber.createSubscriber(subscriberDb.getSubscriber(subscriberName.getName()));
		} 
		finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}
	
	
	
	/**
	 * Unlike getSubscriber, this takes no subscriber lock. Each zone member is read separately, so
	 * the returned entries can reflect different moments.
	 */
	public Object[] getZoneSubscriber(SubscriberName subscriberName) throws SubscriberDoesNotExistException, InterruptedException {
		Object[] recObject=  subscriberDb.getZoneSubscriber(subscriberName.getName());
		List toAddObject = new ArrayList();
		for(Object obj:recObject)
		{
			Subscriber sub = Subscriber.createSubscriber(subscriberDb.getSubscriber(obj.toString()));
			toAddObject.add(sub);
		}

		//Returns Subscriber objects
		return toAddObject.toArray();
	}
	
	// Checks whether ip is in the subscriber's quota SCE bucket list
	public boolean checkQuotaSubscriberSceIPs(String subscriber, String ip) throws SubscriberDoesNotExistException {

		boolean isExists=false;
		String[] sce_list =subscriberDb.getQmSceBucketSceList(subscriber);
		// An empty bucket list always yields false. findInArray returns -1 when the ip is absent.
		if(sce_list.length > 0)
		{
			//If value inside list
			if (com.lorsaza.management.common.ArrayUtilities.findInArray(ip,sce_list) != -1)
				isExists=true;
			else
				isExists=false;
		}
		else
		{
			isExists=false;		
		}

		return isExists;	
	}
	
	/**
	 * Returns the SE list of the subscriber when working in pull mode with SE lists,
	 * an empty array if the subscriber has no SE list, and null otherwise.
	 */
	public String[] getSubscriberSEs(String _subscriberName)throws SubscriberDoesNotExistException,
	InterruptedException {

		// A null return means SE lists are not in use. An empty array means they are in use but
		// the subscriber has none.
		if (getPullMode() && subscriberDb.getUseSELists()) {

			String subscriberName = _subscriberName;
			// String is immutable, so the lower-cased value must be assigned back.
			if (!subscriberNameCaseSensitivity && subscriberName != null) {
				subscriberName = subscriberName.toLowerCase();
			}
	
			boolean lockSub = appSubscriberLock;
			if (lockSub && !lockedSubscribers.lock(subscriberName, appSubscriberLockTimout)) {
				throw new InterruptedException("Failed to obtain lock for subscriber "
						+ subscriberName + " - operation timed out.");
			}
	
			try {
	
				if (logcat.isDebugEnabled()) {
					logcat.debug("getSubscriberSEs " + subscriberName);
				}
	
				
				// A null list from the repository is turned into an empty array, so callers can
				// tell it apart from the null "not in use" result.
				String[] seList = subscriberDb.getSubscriberSEs(subscriberName);
				if (seList == null) {
					return new String[0];
				}
				return seList;
			}
			finally {
				if (lockSub) {
					lockedSubscribers.unlock(subscriberName);
				}
			}
		}
		return null;
	}
	
	public void removeVpn(
			String vpnName) throws VpnDoesNotExistException {
		if (logcat.isDebugEnabled()) {
			logcat.debug("removeVpn " + vpnName);
		}
		
		// Take the VPN data record before it is removed 
		DataRepository.VpnData vpn = subscriberDb.getVpn(vpnName);
		subscriberDb.removeVpn(vpnName);
		if(vpn.getDomain() != null)
		{
			try {
				this.getDomainManager(vpn.getDomain()).removeVpn(vpn);
				// The VPN logout counter only increases when the domain manager accepted the
				// removal.
				vpnLogoutCount.increaseCount();
			}
			catch (DomainNotFoundException e) {
				// ignore
			}
			catch (NotASubscriberDomainException e) {
				// ignore
			}
		}
		if (isLoggingEnabled()) {
			com.lorsaza.logger.userlog.UserLog.info("SM", com.lorsaza.management.common.userlog.UserLogMessages.get(
					"SmmMbean.vpnRemove", new String[] {vpnName}));
		}
	}
	/**
	 * Deletes the subscriber from the DB and notifies its domain manager.
	 * 
	 * @param subscriberName
	 */
	public Subscriber removeSubscriber(SubscriberName subscriberName) throws SubscriberDoesNotExistException, InterruptedException, DBSqlException
	{
		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}


		// Existence is checked before locking, so a missing subscriber fails at once instead of
		// waiting up to the lock timeout.
		if (!subscriberDb.exists(subscriberName.getName())) {
			throw new SubscriberDoesNotExistException("Subscriber " + subscriberName.getName() + " does not exist in the subscriber database");
		}
		

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))      	{
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}
		
		try {

			if (logcat.isDebugEnabled()) {
				logcat.debug("removeSubscriber " + subscriberName);
			}

		
			// Take the subscriber data record before it is removed 
			DataRepository.SubscriberData sub = subscriberDb.getSubscriber(subscriberName.getName());

				subscriberDb.removeSubscriber(subscriberName.getName());

			if (sub.getDomain() != null)
			{
				try {
					this.getDomainManager(sub.getDomain()).removeSubscriber(sub);
					// The logout counter only increases when a domain manager was notified.
					logoutCount.increaseCount();
				}
				catch (DomainNotFoundException e) {
					// ignore
				}
				catch (NotASubscriberDomainException e) {
					// ignore
				}
			}
			
			if (isLoggingEnabled()) {
				com.lorsaza.logger.userlog.UserLog.info("SM", com.lorsaza.management.common.userlog.UserLogMessages.get(
						"SmmMbean.remove", new String[] {subscriberName.getName()}));
			}
			return Subscriber.createSubscriber(sub);
		} 
		finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

	/**
	 * Removes the subscriber from the DB without notifying the domain manager.
	 * 
	 * @return true if the subscriber was removed
	 * @throws InterruptedException
	 */
	public boolean forceRemoveSubscriber(String _name) throws InterruptedException {
		String name = _name;
		if (!subscriberNameCaseSensitivity && name != null) {
			name = name.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ name + " - operation timed out.");
		}
		try {
		
			// The user log entry is written only when the repository reports an actual removal.
			if (subscriberDb.forceRemoveSubscriber(name)) {
			
				if (isLoggingEnabled()) {
					com.lorsaza.logger.userlog.UserLog.info("SM", com.lorsaza.management.common.userlog.UserLogMessages.get(
							"SmmMbean.remove", new String[] {name}));
				}
				return true;
			}
			return false;
		}
		finally {
			if (lockSub) {
				lockedSubscribers.unlock(name);
			}
		}
	}

	/**
	 * Returns the names of the domains that have a domain manager.
	 */
	public String[] getSubscriberDomainNames()
	{
		// The array is sized to the key count. Its order follows HashMap iteration, which is not
		// defined.
		return (String[])domainManagers.keySet().toArray(new String[domainManagers.keySet().size()]);
	}

	/**
	 * Adds the mapping to the subscriber entry. Sends the updated subscriber information to 
	 * the SCEs.
	 * 
	 * @param subscriberName
	 * @param ip
	 */

	public void addIpRange(SubscriberName subscriberName, IpRange ip) throws 
	SubscriberDoesNotExistException, SubscriberMappingException, VpnMappingException, InterruptedException,
	VpnDoesNotExistException
	{
		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))    {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}

		try 
		{
			if (logcat.isDebugEnabled()) {
				logcat.debug("addIpRange " + subscriberName + ' ' + ip);
			}
			if (!subscriberDb.exists(subscriberName.getName())) {
				throw new SubscriberDoesNotExistException(subscriberName.getName());
			}
			// The subscriber existence check runs first, so an unknown subscriber is reported even
			// when the mapping is also null.
			if (ip == null) {
				throw new java.lang.IllegalArgumentException("Received NULL mapping");
			}
			
			// The repository takes parallel arrays of addresses and significant-bit counts, so a
			// single range becomes one-element arrays.
			long[] ips = {ip.getIpAddr()};
			int[] sigbits = {ip.getNumOfSignificantBits()};

			
			// Update ip mapping in DB
			// Send update to SEs
			String name = subscriberName.getName();
			// Pull and push modes use different repository updates, but both returned arrays go to
			// sendUpdateToSce.
			if (getPullMode()) {
				DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnCongestions
				(null, name, ips, sigbits, null, 
						true, null, null, null, null, null);
				sendUpdateToSce(subarr);
			}
			else {
				DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnIfChanged
				(null, name, new DataRepository.SubscriberMappingsData(ips, sigbits, null), 
						true, null, null, null, null, null);
				sendUpdateToSce(subarr);
			}
			if (isLoggingEnabled()) {
				com.lorsaza.logger.userlog.UserLog.info("SM", com.lorsaza.management.common.userlog.UserLogMessages.get(
						"SmmMbean.addIp", new String[] {ip.toString(), subscriberName.getName()}));
			}
		}
		finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}


	public void addTunneledIpRange(SubscriberName subscriberName, TunneledIpRange ip) throws 
	SubscriberDoesNotExistException, SubscriberMappingException, VpnMappingException, 
	InterruptedException, VpnDoesNotExistException
	{
		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))     {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ subscriberName.getName() + " - operation timed out.");
		}


		try 
		{
			if (logcat.isDebugEnabled()) {
				logcat.debug("addTunneledIpRange " + subscriberName + ' ' + ip);
			}

			if (!subscriberDb.exists(subscriberName.getName())) {
				throw new SubscriberDoesNotExistException(subscriberName.getName());
			}
			if (ip == null) {
				throw new java.lang.IllegalArgumentException("Received NULL mapping");
			}

			long[] ips = {ip.getIpRange().getIpAddr()};
			int[] sigbits = {ip.getIpRange().getNumOfSignificantBits()};
			String vpnName = ip.getVpn();
			// Tunneled ranges are accepted only in push mode. The check runs after the subscriber
			// and null checks.
			if (getPullMode()) {
				throw new SubscriberMappingException("addTunneledIpRange is not supported in PULL mode");
			}
			
			DataRepository.SubscriberMappingsData sm = 
				new DataRepository.SubscriberMappingsData(null, null, null, ips, sigbits, 
						new String[]{vpnName}, null, null, null, null);
			String name = subscriberName.getName();
			DataRepository.SubscriberData[] subarr = subscriberDb.updateAndReturnIfChanged
			(null, name, sm, true, null, null, null, null, null);
			sendUpdateToSce(subarr);	

			if (isLoggingEnabled()) {
				com.lorsaza.logger.userlog.UserLog.info("SM", com.lorsaza.management.common.userlog.UserLogMessages.get(
						"SmmMbean.addTunneledIp", new String[] {ip.toString(), subscriberName.getName()}));
			}


		}
		finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}




	/**
	 * Deletes the subscriber's mappings that were not refreshed within the grace period.
	 * 
	 * @param name
	 * @param ipRanges
	 * @param gracePeriod grace period in seconds
	 */
	public void logoutIfExpired(String name, IpRange[] ipRanges, long gracePeriod) 
	throws SubscriberDoesNotExistException, SubscriberMappingException, DomainNotFoundException, 
	NotASubscriberDomainException, SubscriberDomainMappingException, InterruptedException
	{  
		// A null subsData makes the overload use ipRanges for the mappings to expire.
		logoutIfExpired(name, ipRanges, gracePeriod, null); 
	} 

	/**
	 * Deletes the subscriber's mappings that were not refreshed within the grace period.
	 * A mapping is considered expired if it is tagged with a time older than the current
	 * time minus the grace period. The updated subscriber is sent to the domain manager.
	 * 
	 * @param name
	 * @param ipRanges
	 * @param gracePeriod grace period in seconds
	 * @param subsData if not null, its removed mappings (including IPv6 prefixes) are used
	 * 				instead of ipRanges.
	 */
	public void logoutIfExpired(String name, IpRange[] ipRanges, long gracePeriod,  
			DataRepository.SubscriberData subsData) 
	throws SubscriberDoesNotExistException, SubscriberMappingException, DomainNotFoundException, 
	NotASubscriberDomainException, SubscriberDomainMappingException, InterruptedException
	{  

		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity && name != null) {
			name = name.toLowerCase();
		}


		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout))  	{
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ name + " - operation timed out.");
		}


		try 
		{
			if (!subscriberDb.exists(name)) {
				throw new SubscriberDoesNotExistException(name);
			}

			String domain = subscriberDb.getSubscriberDomain(name);
			// gracePeriod is in seconds and the lease time in milliseconds. For example, 300 gives
			// a threshold of now minus 300000 ms, and mappings tagged before that moment are
			// deleted.
			long leaseThreshold = System.currentTimeMillis() - (gracePeriod * 1000);

			// This is built from ipRanges even when subsData is given, but it is only used on the
			// paths where subsData is null.
			SubscriberMappings mappings = new SubscriberMappings(ipRanges);


			if (domain != null) {
				SmmDomainHandler domainHandler = this.getDomainManager(domain);
				DataRepository.SubscriberData sub = null;

				// In pull mode, a non-null subsData always takes the IPv6 deletion path. In push
				// mode, that path is taken only when the removed mappings carry an IPv6 prefix.
				if (getPullMode()) {
					if (subsData != null) {
						sub = subscriberDb.
						deleteMappingsIfExpiredAndGetSEListIPV6(
								domain, name, 
								subsData.getRemovedMappings().getIPs(), 
								subsData.getRemovedMappings().getIPsP2(), 
								subsData.getRemovedMappings().getIPV6Prefix(), 
								leaseThreshold);
						
					}
					else {
						sub = subscriberDb.deleteMappingsIfExpiredAndGetSEList(domain, name, mappings.getIPs(), mappings.getSigbits(), leaseThreshold);
					}
				}
				else {

					if (subsData != null && subsData.getRemovedMappings().getIPV6Prefix() != null) {
						sub = subscriberDb.deleteMappingsIfExpiredIPV6(domain, name, 
								subsData.getRemovedMappings().getIPs(), 
								subsData.getRemovedMappings().getIPsP2(), 
								subsData.getRemovedMappings().getIPV6Prefix(), leaseThreshold);
					}
					else {
						sub = subscriberDb.deleteMappingsIfExpired(domain, name, mappings.getIPs(), mappings.getSigbits(), leaseThreshold);
					}
				}

				if (sub != null) {
					// In pull mode with SE lists, when both the current and removed SE lists are
					// empty, no SCE holds the subscriber, so nothing is sent.
					if (getPullMode() && subscriberDb.getUseSELists() && (sub.getSEList() == null || sub.getSEList().length == 0) &&
							(sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0)){
						logcat.debug("Not sending logout to the SCEs for subscriber " + name + 
						" - no SCEs in the list (logoutByMapping(SubscriberMappings))");
					}
					else {

						// IPv6 removals need the IPv6 update message. Everything else uses the
						// regular subscriber update.
						if (subsData != null && subsData.getRemovedMappings() != null && 
								subsData.getRemovedMappings().getIPV6Prefix() != null) {
							domainHandler.sendIPv6SubscriberUpdate(sub);
						}
						else {
							domainHandler.sendSubscriberUpdate(sub);
						}
					}
				}
			}
			else {
				// With no domain, the expired mappings are only deleted from the database and
				// nobody is notified.
				if (subsData != null) {
					subscriberDb.deleteMappingsIfExpiredIPV6(domain, name, 
							subsData.getRemovedMappings().getIPs(), 
							subsData.getRemovedMappings().getIPsP2(), 
							subsData.getRemovedMappings().getIPV6Prefix(), leaseThreshold);
				}
				else {
					subscriberDb.deleteMappingsIfExpired(domain, name, mappings.getIPs(), mappings.getSigbits(), leaseThreshold);
				}
			}
			// This is counted after every path that completes without an exception, including when
			// no mapping had expired.
			logoutCount.increaseCount();
		}
		finally {
		if (lockSub) {
			lockedSubscribers.unlock(name);
			}
		}
	}

	/**
	 * Deletes the mappings from the subscriber entry.
	 * Sends the updated subscriber information to 
	 * the SCEs if the subscriber in SCE catalog needs to be updated.
	 * Removes the subscriber from the domain if all the mappings were removed. 
	 * 
	 * @param _domain
	 * @param _name
	 * @param mappings
	 */
	private void internalLogout(String _domain, String _name, SubscriberMappings mappings) throws
	SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException,
	NotASubscriberDomainException, SubscriberMappingException, InterruptedException, VpnDoesNotExistException
	{

		String name = _name;
		
		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity && name != null) {
			name = name.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ name + " - operation timed out.");
		}

		try{

			String domain = _domain;

			// The caller's domain may be an alias. If it does not resolve, the domain stored for
			// the subscriber is used instead.
			domain = this.getDomainByAlias(domain);
			if (domain == null) {
				domain = subscriberDb.getSubscriberDomain(name);
			}
			// This is computed from the request, before deletion. A request with no IP, tunneled
			// or community mappings removes the subscriber from its domain rather than sending an
			// update.
			boolean completelyRemove = 
				mappings.getIpRanges() == null && mappings.getTunneledIpRanges() == null
				&&  mappings.getCommunities() == null;
			if (domain != null) {
				SmmDomainHandler domainHandler = this.getDomainManager(domain);
				DataRepository.SubscriberData sub = null;
				if (getPullMode()) {
					sub = subscriberDb.deleteMappingsAndGetSEList(domain, name, new DataRepository.SubscriberMappingsData(mappings, null));
				}
				else {
					sub = subscriberDb.deleteMappings(domain, name, new DataRepository.SubscriberMappingsData(mappings, null));
				}
				if (sub != null) {
					// Same rule as in logoutIfExpired: no SCE in either the current or removed SE
					// list means there is nobody to send the logout to.
					if (getPullMode() && subscriberDb.getUseSELists() && 
							(sub.getSEList() == null || sub.getSEList().length == 0) &&
							(sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0)){
						logcat.debug("Not sending logout to the SCEs for subscriber " + name +
						" - no SCEs in the list");
					}
					else if (completelyRemove) {
						logcat.debug("removing subscriber " + sub.getName() + ',' + sub.getSEList() + ',' +
								sub.getRemovedSEList());
						domainHandler.removeSubscriber(sub);
					}
					else {
						logcat.debug("logging out subscriber " + sub.getName() + ',' + sub.getSEList() + ',' 
								+ sub.getRemovedSEList());
						domainHandler.sendSubscriberUpdate(sub);
					}
				}
			}
			else {
				// Subscriber has no domain
				subscriberDb.deleteMappings(domain, name, new DataRepository.SubscriberMappingsData(mappings, null));
			}
			logoutCount.increaseCount();

		}finally {
			if (lockSub) {
				lockedSubscribers.unlock(name);
			}
		}

	}
	
	/**
	 * Deletes the IPv6 mappings from the subscriber entry. Sends the updated subscriber information to 
	 * the SCEs. Removes the subscriber from the domain if all the mappings were removed. 
	 * 
	 * @param _domain
	 * @param _name
	 * @param mappings
	 */
	private void internalIPV6Logout(String _domain, String _name, SubscriberMappings mappings)
	throws SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, 
	NotASubscriberDomainException, SubscriberMappingException, InterruptedException {
		String name = _name;
		
		// Case-insensitive mode: normalize name to lower case
		if (!subscriberNameCaseSensitivity && name != null) {
			name = name.toLowerCase();
		}

		boolean lockSub = appSubscriberLock;
		if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout)) {
			throw new InterruptedException("Failed to obtain lock for subscriber "
					+ name + " - operation timed out.");
		}

		try{

			String domain = _domain;

			domain = this.getDomainByAlias(domain);
			if (domain == null) {
				domain = subscriberDb.getSubscriberDomain(name);
			}

			// Only the IP range list decides a complete removal on the IPv6 path.
			boolean completelyRemove = mappings.getIpRanges() == null;
			if (domain == null) {
				// Subscriber has no domain
				subscriberDb.deleteIPV6Mappings(domain, name, new DataRepository.SubscriberMappingsData(mappings, null));	
			}
			else {
				SmmDomainHandler domainHandler = this.getDomainManager(domain);
				DataRepository.SubscriberData sub = null;
				sub = subscriberDb.deleteIPV6Mappings(domain, name, new DataRepository.SubscriberMappingsData(mappings, null));
				if (sub != null) {
					if (completelyRemove) {
						logcat.debug("removing subscriber " + sub.getName() + ',' + sub.getSEList() + ',' +
								sub.getRemovedSEList());
						domainHandler.removeSubscriber(sub);
					}
					else {
						logcat.debug("logging out subscriber " + sub.getName() + ',' + sub.getSEList() + ',' 
								+ sub.getRemovedSEList());
						domainHandler.sendIPv6SubscriberUpdate(sub);
					}
				}
			}
					logoutCount.increaseCount();

		}finally {
			if (lockSub) {
				lockedSubscribers.unlock(name);
			}
		}

	}
    private TotalLoginTimeCounter loginTotalTimeInMilli;

    // ////////////////////
    // SM operational Counters Ends
    // ////////////////////

    public final void sendUpdateToSce(
            DataRepository.SubscriberData[] subarr) {
        if(subarr == null || subarr.length == 0) return;
        for(int i=0; i<subarr.length; i++) {
            if(logcat.isDebugEnabled())
                logcat.debug("sendUpdateToSce: " + (subarr[i] == null ? "NULL" : subarr[i].getName()));
            // Entries without a domain have no handler to update and are skipped without sending
            // anything.
            if(subarr[i].getDomain() == null) continue;
            SmmDomainHandler updateHandler = null;

            try {
                updateHandler = getDomainManager(subarr[i].getDomain());
            } catch (Exception e) {
                logcat.error("Could not find domain manager for subscriber " +
                subarr[i].getName() + " and domain " + subarr[i].getDomain());
                continue;
            }
            try {
                DataRepository.SubscriberMappingsData mappings = subarr[i].getMappings();
                DataRepository.SubscriberMappingsData removedMappings = subarr[i].getRemovedMappings();
                // A prefix in either the current or the removed mappings selects the IPv6 update.
                // This way removing a subscriber's last prefix still reaches the SCE as an IPv6
                // update.
                if ((mappings != null && mappings.getPrefixCount() > 0) ||
                        (removedMappings != null && removedMappings.getPrefixCount() > 0)) {
                    updateHandler.sendIPv6SubscriberUpdate(subarr[i]);
                } else {
                    updateHandler.sendSubscriberUpdate(subarr[i]);
                }

            } catch (Throwable t) {
                logcat.error("could not send an update for susbcriber " +
                        subarr[i].getName() + " and domain " +
                        subarr[i].getDomain() + " to SCE " +
                        updateHandler.getLogicalNames(), t);
            }
        }
    }

    public final void sendIPv6UpdateToSce(
            DataRepository.SubscriberData[] subarr) {
        if(subarr == null || subarr.length == 0) return;
        for(int i=0; i<subarr.length; i++) {
            if(logcat.isDebugEnabled())
                logcat.debug("sendIPv6UpdateToSce: " + (subarr[i] == null ? "NULL" : subarr[i].getName()));
            if(subarr[i].getDomain() == null) continue;
            SmmDomainHandler updateHandler = null;

            try {
                updateHandler = getDomainManager(subarr[i].getDomain());
            } catch (Exception e) {
                logcat.error("Could not find domain manager for subscriber " +
                        subarr[i].getName() + " and domain " + subarr[i].getDomain());
                continue;
            }
            try {
                DataRepository.SubscriberMappingsData mappings =
                        subarr[i].getMappings();
                DataRepository.SubscriberMappingsData removedMappings =
                        subarr[i].getRemovedMappings();

                // IPv6 prefixes are checked before IPv4 addresses, so a subscriber with both gets
                // an IPv6 update. With neither, the else branch also sends an IPv6 update, so only
                // the IPv4-only case uses sendSubscriberUpdate.
                if ((mappings != null && mappings.getIPV6Prefix() != null) ||
                        (removedMappings.getIPV6Prefix() != null)) {
                    updateHandler.sendIPv6SubscriberUpdate(subarr[i]);
                } else if (((mappings != null && mappings.getIPs() != null) ||
                        (removedMappings.getIPs() != null))) {
                    updateHandler.sendSubscriberUpdate(subarr[i]);
                } else {
                    updateHandler.sendIPv6SubscriberUpdate(subarr[i]);
                }
            } catch (Throwable t) {
                logcat.error("could not send an update for susbcriber " +
                        subarr[i].getName() + " and domain " +
                        subarr[i].getDomain() + " to SCE " +
                        updateHandler.getLogicalNames(), t);
            }
        }
    }

    /**
     * VPN updates follow the same skip rules as subscriber updates: no domain or no handler means
     * the entry is skipped, and a send failure is only logged.
     */
    private final void sendUpdateToSce(DataRepository.VpnData[] vpnarr) {
        if (vpnarr == null || vpnarr.length == 0)
            return;
        for (int i = 0; i < vpnarr.length; i++) {
            if (logcat.isDebugEnabled())
                logcat.debug("sendUpdateToSce: " + (vpnarr[i] == null ? "NULL" : vpnarr[i].getName()));
            if (vpnarr[i].getDomain() == null)
                continue;
            SmmDomainHandler updateHandler = null;
            try {
                updateHandler = getDomainManager(vpnarr[i].getDomain());
            } catch (Exception e) {
                logcat.error("Could not find domain manager for vpn " +
                        vpnarr[i].getName() + " and domain " +
                        vpnarr[i].getDomain());
                continue;
            }
            try {
                updateHandler.sendVpnUpdate(vpnarr[i]);
            } catch (Throwable t) {
                logcat.error("could not send an update for vpn " +
                        vpnarr[i].getName() + " and domain " +
                        vpnarr[i].getDomain() + " to SCE " +
                        updateHandler.getLogicalNames(), t);
            }
        }
    }

    private final void internalLogin(Subscriber subscriber,
                                     String domain,
                                     boolean additiveMappings,
                                     boolean validateProperties,
                                     String[] attributesNames,
                                     String[] attributesValues) throws DomainNotFoundException,
                                                                    SubscriberMappingException,
                                                                    VpnMappingException,
                                                                    ValueDoesNotMeetConstraintsException,
                                                                    InterruptedException,
                                                                    VpnDoesNotExistException {

        SubscriberDetailsStruct strct = new SubscriberDetailsStruct(subscriber);

        // When this is false, tunable names and values are passed on unchecked.
        if (validateProperties) {
            verifyTunableNamesAndValues(strct.tunableNames,strct.tunableValues);
        }

        try {
            SubscriberMappings subMappings = subscriber.getMappings();
            // The subscriber's own attributes are merged with the caller's arrays. introduce
            // passes null for the caller's arrays.
            attributesNames = ArrayUtilities.mergeArrays(strct.attNames, attributesNames);
            attributesValues = ArrayUtilities.mergeArrays(strct.attValues, attributesValues);
            // A negative prefix count takes the IPv4 login path. Zero or more takes the IPv6 path,
            // so a subscriber with a prefix count of 0 still logs in through internalLoginIPV6.
            if (subMappings.prefixCount < 0) {
                internalLogin(domain,
                        subscriber.getSubscriberName().getName(),
                        subMappings,
                        strct.leases,
                        additiveMappings,strct.tunableNames,
                        strct.tunableValues,
                        strct.overrideIfExists,
                        strct.propertyNames,
                        strct.propertyValues,
                        attributesNames,
                        attributesValues);
            } else {
                internalLoginIPV6(domain,
                        subscriber.getSubscriberName().getName(),
                        subMappings, strct.leases, additiveMappings,
                        strct.tunableNames, strct.tunableValues,
                        strct.overrideIfExists,
                        strct.propertyNames,
                        strct.propertyValues,
                        attributesNames,
                        attributesValues);
            }
        } catch (SubscriberIllegalName sin) {
            // An illegal name is only logged here. Callers of this overload never get
            // SubscriberIllegalName, and the login silently does nothing.
            logcat.error(sin, sin);
        }
    }

    private final void internalLoginIPV6(String _domain,
                                         String _name,
                                         SubscriberMappings mappings,
                                         long[] leases,
                                         boolean additiveMappings,
                                         String[] tunableNames,
                                         int[] tunableValues,
                                         boolean[] overrideIfExists,
                                         String[] propertyNames,
                                         long[] propertyValues,
                                         String[] attributesNames,
                                         String[] attributesValues)
            throws DomainNotFoundException,
            SubscriberMappingException,
            VpnMappingException,
            SubscriberIllegalName,
            InterruptedException,
            VpnDoesNotExistException {
        long start = System.currentTimeMillis();
        String name = _name;
        // When names are case-insensitive, the name is lower-cased before locking. The lock key,
        // the repository key and the queued quota entry then all use the same form regardless of
        // the caller's casing.
        if (!subscriberNameCaseSensitivity && name != null)  name = name.toLowerCase();
        boolean lockSub = appSubscriberLock;

        // The lock is taken before the try. A timeout therefore adds nothing to the login-time
        // counter and skips the unlock in finally. lockSub is read once, so the unlock matches the
        // lock even if appSubscriberLock changes during the call.
        if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout))
            throw new InterruptedException(
                "Failed to obtain lock for subscriber "
                    + name
                    + " - operation timed out.");
        try {

        SubscriberName.checkValidity(name);

        String domain = _domain;
        if (domain != null) {
            // Domains starting with "CM_" are used as given once they are known to exist. Every
            // other domain, including null, goes through resolveDomainName.
            if (domain.startsWith("CM_")) checkDomainExists(domain);
            else
                domain = resolveDomainName(domain);
        } else {
            domain = resolveDomainName(domain);
        }

        // "subscribers" is redirected to the domain aliased by "*", but only when a handler is
        // registered for it. Otherwise the name stays as is.
        if (domain != null && domain.equals("subscribers")) {
            String dom = this.getDomainByAlias("*");
            if (domainManagers.containsKey(dom)) domain = dom;
        }

        //set default policies to argument `tunables' struct
        SubscriberPropertiesStruct tunables =
            setNonExistingProperties(
                defaultPolicyKeys.getValuesByKey(domain),
                (int[]) defaultSubscriberPolicies.getValuesObjectByKey(domain),
                tunableNames,
                tunableValues,
                overrideIfExists);

        if (getPullMode()) {

            DataRepository.SubscriberData[] subarr =
                subscriberDb.updateAndReturnCongestionsIPv6(domain,
                    name,
                    new DataRepository.SubscriberMappingsData(mappings, leases),
                    additiveMappings,
                    tunables.tunableNames,
                    tunables.tunableValues,
                    tunables.overrideIfExists,
                    propertyNames,
                    propertyValues
                    , attributesNames, attributesValues );

            sendIPv6UpdateToSce(subarr);

        } else {
            DataRepository.SubscriberData[] subarr =
                subscriberDb.updateAndReturnIfChangedIPV6(domain,
                    name,
                    new DataRepository.SubscriberMappingsData( mappings, leases),
                    additiveMappings,
                    tunables.tunableNames,tunables.tunableValues, tunables.overrideIfExists,
                    propertyNames,
                    propertyValues
                    , attributesNames, attributesValues );

            sendIPv6UpdateToSce(subarr);
        }

        // The login counter grows only on success. The elapsed time in finally is added for failed
        // logins too, once the lock was obtained.
        loginCount.increaseCount();
        } finally {
            if (lockSub) lockedSubscribers.unlock(name);
            long end = System.currentTimeMillis();
            loginTotalTimeInMilli.addToCounter(end - start);
        }
    }

    /**
     * perform a login operation for a subscriber without IPv6 prefixes.
     */
    private final void internalLogin(String _domain,
                                     String _name,
                                     SubscriberMappings mappings,
                                     long[] leases,
                                     boolean additiveMappings,
                                     String[] tunableNames,
                                     int[] tunableValues,
                                     boolean[] overrideIfExists,
                                     String[] propertyNames,
                                     long[] propertyValues,
                                     String[] attributesNames,
                                     String[] attributesValues ) throws DomainNotFoundException,
            SubscriberMappingException,
            VpnMappingException,
            SubscriberIllegalName,
            InterruptedException,
            VpnDoesNotExistException {

        long start = System.currentTimeMillis();
        String name = _name;
        if (!subscriberNameCaseSensitivity && name != null)  name = name.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + name
                            + " - operation timed out.");
        try {

            SubscriberName.checkValidity(name);

            String domain = _domain;
            if (domain != null) {
                if (domain.startsWith("CM_")) checkDomainExists(domain);
                else
                    domain = resolveDomainName(domain);
            } else {
                domain = resolveDomainName(domain);
            }

            if (domain != null && domain.equals("subscribers")) {
                String dom = this.getDomainByAlias("*");
                if (domainManagers.containsKey(dom)) domain = dom;
            }

            //set default policies to argument `tunables' struct
            SubscriberPropertiesStruct tunables =
                    setNonExistingProperties(
                            defaultPolicyKeys.getValuesByKey(domain),
                            (int[]) defaultSubscriberPolicies.getValuesObjectByKey(domain),
                            tunableNames,
                            tunableValues,
                            overrideIfExists);

            if (getPullMode()) {

                // Pull mode refuses tunneled ranges and communities. The check runs before any
                // repository write, so a rejected login changes nothing.
                if ((mappings.getTunneledIpRanges() != null &&
                        mappings.getTunneledIpRanges().length > 0) ||
                        (mappings.getCommunities() != null &&
                                mappings.getCommunities().length > 0)) {
                    String msg = "pull mode is not supported for private IPs";
                    logcat.error(msg);
                    throw new SubscriberMappingException(msg);
                }
                DataRepository.SubscriberData[] subarr =
                        subscriberDb.updateAndReturnCongestions(domain,
                                name, mappings.getIPs(), mappings.getSigbits(),
                                leases, additiveMappings,
                                tunables.tunableNames,
                                tunables.tunableValues,
                                tunables.overrideIfExists,
                                propertyNames, propertyValues,attributesNames, attributesValues );

                sendUpdateToSce(subarr);

            } else {
                DataRepository.SubscriberData[] subarr =
                        subscriberDb.updateAndReturnIfChanged(domain,
                                name, new DataRepository.SubscriberMappingsData(
                                        mappings, leases), additiveMappings,
                                tunables.tunableNames,
                                tunables.tunableValues,
                                tunables.overrideIfExists, propertyNames, propertyValues, attributesNames, attributesValues);

                sendUpdateToSce(subarr);
            }

            loginCount.increaseCount();



            // Add SubscriberID and Package ID to a Queue
            if (!getPullMode()
                    && SmmConfig.getLoginWithQuotaSupport()
                    && mappings.getIPs() != null) {
                int packageIdIndex = LogonOperationWithQuota
                        .getpackageIdIndex(tunableNames);
                // -1 means the caller passed no package id tunable. The login still succeeds and
                // only a warning is logged.
                if (packageIdIndex != -1) {
                    LogonOperationWithQuota.insertDataToQueue(new Object[] {
                            name, new Integer(tunableValues[packageIdIndex]) });
                    if (logcat.isDebugEnabled()) {
                        logcat.debug("Subscriber ID"
                                + name
                                + " and PackageID "
                                + tunableValues[packageIdIndex]
                                + " are inserted into Queue.");
                    }
                } else {
                    logcat.warn("packageId Index is " + packageIdIndex
                            + ", quota update will not be happen for the subscriber " + name);
                }

            }



        } finally {
            if (lockSub) lockedSubscribers.unlock(name);
            long end = System.currentTimeMillis();
            loginTotalTimeInMilli.addToCounter(end - start);
        }

    }

    public boolean extendLease(String ip, int autoLogoutTime) {
        try {
            if (ip == null) return false;
            IpRange range = null;
            try {
                range = IPUtilities.parseToRange(ip);
            } catch (Exception e) {
                throw new SubscriberMappingException(
                    "Invalid IP range/address: " + ip);
            }
            long lease = -1;

            if (autoLogoutTime > 0) {
                // The cast to long comes before multiplying, so large values do not overflow int.
                // For example, 3,000,000 s becomes 3,000,000,000 ms, past the int maximum. 600 s
                // gives a lease of now + 600,000 ms. A value of zero or less leaves the lease at
                // -1.
                long timeM = (long) autoLogoutTime * (long) 1000;
                lease = timeM + System.currentTimeMillis();
            }

            // A false answer from the repository returns false without logging or counting a
            // login.
            if (!subscriberDb.extendLease(range.getIpAddr(),
                range.getNumOfSignificantBits(),
                lease)) return false;

            if (isLoggingEnabled()) {
                UserLog.info(
                    "SM",
                    UserLogMessages.get(
                        "SmmMbean.extendLease",
                        new String[] { ip, "" + new Date(lease)}));
            }

            // A successful lease extension is counted as a login.
            loginCount.increaseCount();

            return true;

        } catch (Exception ex) {
            logcat.error(ex, ex);
        }
        return false;
    }

    public void introduce(Subscriber subscriber, String domain)
        throws
            DomainNotFoundException,
            InterruptedException,
            SubscriberMappingException,
            VpnMappingException,
            ValueDoesNotMeetConstraintsException,
            VpnDoesNotExistException {

        if (logcat.isDebugEnabled())
            logcat.debug(
                "introduce subscriber "
                    + subscriber.getSubscriberName()
                    + " into "
                    + domain);
        // Introduction replaces mappings rather than adding to them, skips tunable validation and
        // adds no extra attributes beyond the subscriber's own.
        internalLogin(subscriber, domain, false, false, null, null);
        if (isLoggingEnabled())
            UserLog.info(
                "SM",
                UserLogMessages.get(
                    "SmmMbean.introduce",
                    new String[] { subscriber.getLoginString(domain, false)}));
    }

    public void introduce(Subscriber[] subscribers, String domain)
        throws
            DomainNotFoundException,
            InterruptedException,
            SubscriberMappingException,
            VpnMappingException,
            ValueDoesNotMeetConstraintsException,
            VpnDoesNotExistException {

        if (logcat.isDebugEnabled())
            logcat.debug(
                "introduce " + subscribers.length + " subscribers into " + domain);
        // The batch stops at the first exception. Subscribers introduced before it stay
        // introduced.
        for (int i = 0; i < subscribers.length; i++)
            introduce(subscribers[i], domain);
    }

    public void unIntroduce(SubscriberName subscriberName, String domain )
    throws
            SubscriberDoesNotExistException,
            SubscriberDomainMappingException,
            DomainNotFoundException,
            NotASubscriberDomainException,
            InterruptedException {
        if (!subscriberNameCaseSensitivity && subscriberName != null) subscriberName.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + subscriberName.getName()
                            + " - operation timed out.");
        try {

            if (logcat.isDebugEnabled())
                logcat.debug("unIntroduce " + subscriberName + " from " + domain);
            // The domain handler is looked up first, so an unknown domain fails before the
            // subscriber is read or changed.
            SmmDomainHandler domainHandler = getDomainManager(domain);
            DataRepository.SubscriberData sub = subscriberDb.getSubscriber(subscriberName.getName());
            // A subscriber whose domain differs from the requested one is refused. This includes a
            // subscriber with no domain.
            if (!domain.equals(sub.getDomain()))
                throw new SubscriberDomainMappingException("Subscriber " + sub.getName() + " has domain " + sub.getDomain()
                         + "and can't be unitroduced from " + domain, domain);
            // The repository domain is cleared before the handler removal. If removeSubscriber
            // throws, the repository already shows the subscriber as not introduced.
            subscriberDb.setSubscriberDomain(null, subscriberName.getName());
            domainHandler.removeSubscriber(sub);
            if (isLoggingEnabled()) {
                UserLog.info("SM",
                        UserLogMessages.get("SmmMbean.unintroduce",
                        new String[] {subscriberName.getName(), domain}));
            }
        } finally {
            if (lockSub) lockedSubscribers.unlock(subscriberName.getName());
        }
    }

    public String whereIsIntroduced(SubscriberName subscriberName)
            throws SubscriberDoesNotExistException, InterruptedException {
        if (!subscriberNameCaseSensitivity && subscriberName != null) subscriberName.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + subscriberName.getName()
                            + " - operation timed out.");
        try {
            if (logcat.isDebugEnabled())
                logcat.debug("whereIsIntroduced " + subscriberName);
            DataRepository.SubscriberData s = subscriberDb.getSubscriber(subscriberName.getName());
            // This may be null for a subscriber that was never introduced or was unIntroduced.
            return s.getDomain();
        } finally {
            if (lockSub) lockedSubscribers.unlock(subscriberName.getName());
        }
    }

    public void putSubscriber(Subscriber s)
            throws  InterruptedException,
                    SubscriberAlreadyExistsException,
                    VpnDoesNotExistException {
        SubscriberName name = s.getSubscriberName();
        if (!subscriberNameCaseSensitivity && name != null) name.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(name.getName(), appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + name.getName()
                            + " - operation timed out.");
        try {
            if (logcat.isDebugEnabled()) logcat.debug("putSubscriber " + name);
            // An existing record is replaced, not merged. It is removed from its domain handler,
            // which counts as a logout, and then from the repository before the new data is
            // written.
            if (subscriberDb.exists(name.getName())) {
                try {
                    String domain = subscriberDb.getSubscriberDomain(name.getName());
                    if (domain != null) {
                        getDomainManager(domain).removeSubscriber(name.getName());
                        logoutCount.increaseCount();
                    }
                } catch (SubscriberDoesNotExistException e) {
                    throw new InvocationException(e);
                } catch (DomainNotFoundException e) {
                } catch (NotASubscriberDomainException e) {
                } finally {
                    try {
                        subscriberDb.removeSubscriber(name.getName());
                    } catch (SubscriberDoesNotExistException e) {
                        throw new InvocationException(e);
                    }
                }
            }
            SubscriberDetailsStruct strct = new SubscriberDetailsStruct(s);

            subscriberDb.setSubscriber(null, name.getName(), strct.ips, strct.sigbits, strct.leases,
                    strct.tunneledIps, strct.tunneledSigbits, strct.vpns, null, null,
                    strct.tunableNames, strct.tunableValues, strct.propertyNames, strct.propertyValues,
                    s.getApplicativeState(), s.getApplicativeStateTime());
            if (isLoggingEnabled())
                UserLog.info("SM", UserLogMessages.get("SmmMbean.put", new String[]{name.getName()}));
        } finally {
            if (lockSub) lockedSubscribers.unlock(name.getName());
        }

    }
    private TotalPkgTimeCounter policyTotalTimeInMilli;
    public boolean externalPullAlways = true;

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
	          SceContainer.getInstance().applyConfiguration(cfg, isBoot);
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

    public boolean exists(SubscriberName name) {
        return subscriberDb.exists(name.getName());
    }

    public String getVpnNameByMapping(String mapping, short mappingType)
        throws VpnMappingException {
        VpnMappings vpnMappings = new VpnMappings(new String[] { mapping }, new short[] { mappingType });
        // Only element 0 is read, because the mappings were built from a single entry.
        if (vpnMappings.getTunnelIDs() != null) {
            return subscriberDb.getVpnNameByTunnelID(vpnMappings.getTunnelIDs()[0]);
        } else if (vpnMappings.getBgpLabels() != null) {
            return subscriberDb.getVpnNameByBgpLabel(vpnMappings.getBgpLabels()[0]);
        } else {
            throw new IllegalArgumentException("invalid mapping " + mapping);
        }
    }

    public String getSubscriberNameByMapping(String mapping, short mappingType)
        throws SubscriberMappingException, VpnDoesNotExistException {

        SubscriberMappings sm = new SubscriberMappings(new String[] { mapping }, new short[] { mappingType });

        if (sm.getIPs() != null) {
            short prefix = sm.getIPV6Prefix()[0];
            // A negative prefix selects the IPv4 lookup by address and significant bits. Any other
            // value is taken as an IPv6 prefix length, and the lookup then uses both address
            // parts.
            return prefix < 0 ? subscriberDb.getSubscriberNameByIpRange(
                    sm.getIPs()[0], sm.getSigbits()[0])
                    : subscriberDb.getSubscriberNameByIpRange(sm.getIPs()[0],
                            sm.getIPsPart2()[0], prefix);
        } else if (sm.getTunneledIPs() != null) {
            return subscriberDb.getSubscriberNameByTunneledIpRange(sm.getTunneledIPs()[0],
                    sm.getTunnneledSigbits()[0], sm.getTunneledVpns()[0]);
        } else if (sm.getCommunities() != null) {
            return subscriberDb.getSubscriberNameByCommunity(sm.getCommunities()[0].getCommunity(),
                    sm.getCommunityVpns()[0]);
        } else {
            throw new IllegalArgumentException("invalid mapping " + mapping);
        }

    }


    /*
     * Returns the first subscriber name found for the given communities,
     * together with the matching community.
     */
    public Object[] getSubscriberNameByCommunities(long[] communities, String vpnName)
        throws VpnDoesNotExistException {

        // The first community in array order that maps to a subscriber wins. A null array, or no
        // match, gives null.
        if (communities != null) {
            for (int i = 0; i < communities.length; i++) {
                String subName = subscriberDb.getSubscriberNameByCommunity(communities[i], vpnName);
                if (subName != null) {
                    // The result holds the name and the matching community, boxed as a Long.
                    return new Object[] { subName, new Long(communities[i]) };
                }
            }
        }

        return null;
    }

    public SubscriberName getSubscriberNameByIp(IpRange range, String domain)
        throws DomainNotFoundException, NotASubscriberDomainException {

        // The guard keeps the domain-manager lookup in the message out of the non-debug path.
        if (logcat.isDebugEnabled()) {
            logcat.debug(
                "getSubscriberNameByIp(): " +
                "range='" + range + ", " +
                "domain='" + domain + "', " +
                "domainManager='" + getDomainManager(domain) + "'.");
        }
        try {
            String name = subscriberDb.getSubscriberNameByIpRange(range.getIpAddr(), range.getNumOfSignificantBits());
            // A null domain means no domain filter. A subscriber that is found but is not in the
            // given domain is reported as not found.
            if (name != null && domain != null) {
                if (!subscriberDb.exists(domain, name))
                    return null;
            }//end if
            return name == null ? null : new SubscriberName(name);
        }
        catch (SubscriberIllegalName sin) {
            logcat.error(sin, sin);
            return null;
        }
    }

    public SubscriberName getSubscriberNameByTunneledIp(
        TunneledIpRange range, String domain) throws DomainNotFoundException,
        NotASubscriberDomainException, VpnDoesNotExistException {

        if (logcat.isDebugEnabled()) {
            logcat.debug(
                "getSubscriberNameByTunneledIp(): " +
                "range='" + range + ", " +
                "domain='" + domain + "', " +
                "domainManager='" + getDomainManager(domain) + "'.");
        }
        try {
            String name = subscriberDb.getSubscriberNameByTunneledIpRange(
                range.getIpRange().getIpAddr(),
                range.getIpRange().getNumOfSignificantBits(),
                range.getVpn());
            if (name != null && domain != null) {
            // if domain is passed in, we need to insure that the subscriber
            // returned really belongs to it
                if (!subscriberDb.exists(domain, name))
                    return null;
            }
            return name == null ? null : new SubscriberName(name);
        }
        catch (SubscriberIllegalName sin) {
            logcat.error(sin, sin);
            return null;
        }
    }



    /**
     * Write MBeanInfo to system out.
     */
    public void printInformationToSystemOut() {
        printInformation(new PrintWriter(System.out, true), true);
    }

    /**
     * MBean operation that returns MBeanInfo in HTML format.
     */
    public String getInformation() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(byteOut);
        printInformation(out, true);
        // Closing the writer flushes it, so byteOut holds the full text before it is read. The
        // bytes are decoded with the platform default charset.
        out.close();
        return "<pre>" + new String(byteOut.toByteArray()) + "</pre>";
    }

    @Override
    public void printInformation(PrintWriter out, boolean verbose) {
        super.printInformation(out, verbose);
        // The map is locked so it cannot change while it is iterated. Domains are numbered from 1
        // and SEs from 0.
        synchronized (domainManagers) {
            out.println("Handling " + domainManagers.size() + " domains:");
            int cnt = 1;
            Iterator i = domainManagers.values().iterator();
            while (i.hasNext()) {
                SmmDomainHandler domain = (SmmDomainHandler)i.next();
                String[] seInfos = domain.getSeInfoStrings();
                out.println("domain["+cnt+"] = "+domain+" (has "+seInfos.length+" SEs)");
                for (int j = 0; j < seInfos.length; j++) {
                    out.println("domain["+cnt+"].SCE["+(j)+"] = "+seInfos[j]);
                }//end for j
                cnt++;
            }//end while i
        }//end synchronized

        out.println("");
        // A failure while printing the repository is written into the output instead of being
        // thrown, so the domain listing already written is kept.
        try {
            subscriberDb.printInformation(out);
        }
        catch (Exception e) {
            out.println("Error while printing db info:");
            out.println(Exceptions.getExceptionDumpString(e, false));
        }
    }

    public void registerForSESynchronizationEvent(
        NetworkElementSynchParticipants participant) {
        // The set ignores a participant that is already registered.
        synchronized(seSynchParticipants) {
            logcat.debug("new participant have registered to BoxSynchronizationEvent " +
                participant.getSyncParticipantName());
            seSynchParticipants.add(participant);
        }
    }

    public void unRegisterFromSESynchronizationEvent(
        NetworkElementSynchParticipants participant) {
        synchronized(seSynchParticipants) {
            logcat.debug(participant +
                " participant unregistered from BoxSynchronizationEvent");
            seSynchParticipants.remove(participant);
        }
    }


    public NetworkElementSynchParticipants[] getAllSynchParticipants() {
        synchronized(seSynchParticipants) {
            // The array is built under the same lock as registration, so it is a consistent
            // snapshot. Its order is not defined.
            return
                (NetworkElementSynchParticipants[])
                seSynchParticipants.toArray(
                    new NetworkElementSynchParticipants[
                        seSynchParticipants.size()
                        ]);
        }
    }


    public void synchronizeBox(String seName, boolean immediateReturn)
        throws SeException {
        internalSynchronizeBox(seName, immediateReturn, null);
    }

    /**
     * The search runs under the domainManagers lock, and the first domain in iteration order that
     * matches wins. A domain matches when it has the exact logical name, or the name with a
     * _cascade1 or _cascade2 suffix. For example, "X" matches a domain that holds only
     * "X_cascade1". In both cases the handler is called with the plain seName.
     */
    protected Thread internalSynchronizeBox(String seName, boolean immediateReturn, SeSynchronizationTask.SyncResult syncResult)
        throws SeException {

        logcat.debug("internalSynchronizeBox is called for " + seName);

        synchronized (domainManagers) {
            Iterator i = domainManagers.values().iterator();
            SmmDomainHandler domain = null;
            String[] seNames = null;
            while (i.hasNext()) {
                domain = (SmmDomainHandler)i.next();
                seNames = domain.getLogicalNames();
                for (int j = 0; j < seNames.length; j++) {
                    if (seName.equals(seNames[j])) {
                        return domain.synchronizeBox(seName, immediateReturn, false, syncResult);
                    }
                    else if (seNames[j].equals(seName + "_cascade1") ||
                             seNames[j].equals(seName + "_cascade2")) {
                        return domain.synchronizeBox(seName, immediateReturn, false, syncResult);
                    }
                }//end for j
            }//end while i
        }//end synchronized
        // This is reached only when no domain lists the name or one of its cascade forms.
        throw new SeException(seName + " is not in a subscriber domain", seName);
    }

    public int getNumOfSubscribers() {
        return subscriberDb.getNumOfSubscribers();
    }

    public int getNumOfVpns() {
        try {
            return subscriberDb.getNumOfVpns(null);
        } catch (DomainNotFoundException ex) {
            logcat.error(ex, ex);
            return 0;
        }
    }

    public int getNumOfTunneledMappings() {
        return subscriberDb.getNumOfTunneledMappings();
    }

    public int getNumOfCommunitiesMappings() {
        return subscriberDb.getNumOfCommunitiesMappings();
    }


    /**
     * The repository reports an unknown domain when the domain has no subscribers.
     * getDomainManager throws if the domain really does not exist; otherwise the count is 0.
     */
    public int getNumOfSubscribers(String domain)
        throws DomainNotFoundException, NotASubscriberDomainException {
        try {
            return subscriberDb.getNumOfSubscribers(domain);
        } catch (DomainNotFoundException dnf) {
            // try get domain manager -- if it's a valid domain, then it just has no subs
            getDomainManager(domain);
            return 0;
        }
    }

    /**
     * This has the same fallback as getNumOfSubscribers(String): a valid domain with no
     * subscribers gives 0.
     */
    public int getNumOfSubscribers(String domain, String mappingType)
        throws DomainNotFoundException, NotASubscriberDomainException {
        try {
            return subscriberDb.getNumOfSubscribers(domain, mappingType);
        } catch (DomainNotFoundException dnf) {
            // try get domain manager -- if it's a valid domain, then it just has no subs
            getDomainManager(domain);
            return 0;
        }
    }

    public int getNumOfMappings() {
        return subscriberDb.getNumOfNetworkIDs();
    }

    /**
     * The whole reset runs under the bean's monitor. If the regular removal of subscribers or VPNs
     * fails at any point, the repository is cleared directly so that the reset still goes on.
     */
    public synchronized void flushToDefaults() {
        logcat.debug("flushToDefaults - remove all subscribers");

        try {
            removeAllSubscribers();
            removeAllVpns();
        } catch (Exception exp) {
            logcat.error(exp, exp);

            subscriberDb.clearAllSubs();
            subscriberDb.clearAllVpns();
        }

        try {
            logcat.debug("flushToDefaults - clearDomains");
            // Domains are cleared and initialised again before the repository is synchronised to
            // the SE list and domain list, so that it matches the new domain set. The clear
            // notification is sent only when every step succeeds.
            clearDomains();
            resetStatisticsCounters();
            logcat.debug("flushToDefaults - initDomains");
            initDomains();
            logcat.debug("flushToDefaults - expiration logout");
            expirationLogout.flushToDefaults();
            inactiveSubsRemoval.flushToDefaults();
            maxSubscriberCheckTask.flushToDefaults();
            subscriberProvider.resetStatistics();
            domainAliases.clear();
            legDomainMapper.clear();
            defaultSubscriberPolicies.clear();
            defaultPolicyKeys.clear();
        
            subscriberDb.synchronizeToSeList(getSceList());
            subscriberDb.synchronizeToDomainList(getSubscriberDomainNames());
            logcat.info("SMM MBean reset to defaults");
            UserLog.info("SM", UserLogMessages.get("SmmMbean.defaultDomains"));
            sendNotification(new SmmClearNotification(this));
        } catch (RuntimeException e) {
            logcat.error(e, e);
            throw e;
        }

    }

    public void loginSimple(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        boolean validateProperties)
        throws DomainNotFoundException, InterruptedException,
            SubscriberMappingException, VpnMappingException, ValueDoesNotMeetConstraintsException, VpnDoesNotExistException {

        if(addonPackageEnabled && subscriber.getProperty("packageId") != null) {
            String[] addon = null;
            // This try also covers internalLogin, so any checked exception from the login reaches
            // the caller as an IllegalArgumentException that carries only the original message.
            try {
                // The packageId value is split into a base part and an add-on part. The base
                // replaces packageId on the subscriber, and the add-on is passed on as the
                // addOnPackage attribute.
                addon = DBUtilities.validateAndSeparateBaseAddOnPackage(subscriber.getProperty("packageId").getValue().toString());
                subscriber.setProperty("packageId",new SubscriberProperty(addon[0]));
                
                String[] attributenames = {"addOnPackage"};
                String[] attributeValues = {addon[1]};
                internalLogin(subscriber, domain, isMappingAdditive, validateProperties, attributenames, attributeValues);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getLocalizedMessage());
            }
        }
        else
            internalLogin(subscriber, domain, isMappingAdditive, validateProperties, null, null);
        // The user log entry is written only after the login returned without an exception.
        if (isLoggingEnabled()) {
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.login", 
                    new String[] {subscriber.getLoginString(domain, isMappingAdditive)}));
        }
    }

    public void loginSimple(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        boolean validateProperties,
        String[] attributesNames, 
        String[] attributesValues)
        throws DomainNotFoundException, InterruptedException,
            SubscriberMappingException,VpnMappingException, ValueDoesNotMeetConstraintsException, VpnDoesNotExistException {
          internalLogin(subscriber, domain, isMappingAdditive, validateProperties,
              attributesNames, 
              attributesValues);
          if (isLoggingEnabled()) {
              UserLog.info(
                  /*facility*/ "SM",
                  /*msg*/ UserLogMessages.get("SmmMbean.login", 
                      new String[] {subscriber.getLoginString(domain, isMappingAdditive)}));
          }
      }

    public void logout(
        SubscriberName subscriberName, IpRange[] ips, TunneledIpRange[] tunneledIps, String domain)
        throws SubscriberDoesNotExistException, SubscriberMappingException,
            SubscriberDomainMappingException,    DomainNotFoundException, NotASubscriberDomainException, InterruptedException, VpnDoesNotExistException {
        internalLogout(domain, subscriberName.getName(), new SubscriberMappings(ips, tunneledIps));
        if (isLoggingEnabled()) {
            String subLogout = getSubscriberLogoutString(subscriberName, ips);
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.logout", new String[] {subLogout}));
        }
    }

    public void logoutIPV6(
        SubscriberName subscriberName, IpRange[] ips, TunneledIpRange[] tunneledIps, String domain)
        throws SubscriberDoesNotExistException, SubscriberMappingException,
            SubscriberDomainMappingException,    DomainNotFoundException, NotASubscriberDomainException, InterruptedException, VpnDoesNotExistException {
        internalIPV6Logout(domain, subscriberName.getName(), new SubscriberMappings(ips, tunneledIps));
        if (isLoggingEnabled()) {
            String subLogout = getSubscriberLogoutString(subscriberName, ips);
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.logout", new String[] {subLogout}));
        }
    }


    protected static String getSubscriberLogoutString(SubscriberName subscriberName, IpRange[] ipAddrs) {
        return getSubscriberLogoutString(subscriberName.getName(), ipAddrs);
    }

    /**
     * At most two addresses are shown. For ranges A, B, C the result is "Subscriber: s IP
     * addresses: A,B... ". The trailing "... " is added whenever there is more than one range,
     * including exactly two.
     */
    protected static String getSubscriberLogoutString(String subscriberName, IpRange[] ipAddrs) {
        String str = "Subscriber: " + subscriberName;
        if (ipAddrs != null && ipAddrs.length > 0) {
            str = str.concat(" IP addresses: " + ipAddrs[0]);
            if (ipAddrs.length > 1) {
                str = str.concat("," + ipAddrs[1] + "... ");
            }
        }
        else {
            str = str.concat(" IP addresses: none");
        }
        return str;
    }

    /**
     * The domain alias is resolved before any lookup. In pull mode, tunneled and community
     * mappings are rejected before anything is deleted.
     */
    private final void internalLogoutByMapping(String domain, SubscriberMappings mappings)
        throws SubscriberDoesNotExistException,    DomainNotFoundException, SubscriberMappingException,
            NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException
    {
    	 domain = getDomainByAlias(domain);
        
        DataRepository.SubscriberData sub = null;
        if (getPullMode()) {
            if (mappings.getTunneledIpRanges() != null || mappings.getCommunities() != null) {
                String msg = "pull mode is not supported for private IPs";
                logcat.error(msg);
                throw new SubscriberMappingException(msg);
            }
            sub = subscriberDb.deleteMappingsAndGetSEList(domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
        } else {
            sub = subscriberDb.deleteMappings(
                domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
        }
        if (sub != null) {
            // The update goes to the domain stored on the deleted record, not to the domain the
            // caller passed in.
            String _domain = sub.getDomain();
            // handle the case where pull mode is true and there is an empty
            // list of SCEs
            if ((getPullMode() && subscriberDb.getUseSELists() &&
                (sub.getSEList() == null || sub.getSEList().length == 0) &&
                (sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0))) {
                // done... no SCEs to send logout to
                logcat.debug("Not sending logout to the SCEs for subscriber "+sub.getName()+
                             " - no SCEs in the list (logoutByMapping(SubscriberMappings))");
            } else if (_domain != null) {
                SmmDomainHandler domainHandler = getDomainManager(_domain);
                domainHandler.sendSubscriberUpdate(sub);
            }
        }
        // The counter goes up on every call that gets this far, including calls where no
        // subscriber record came back.
        logoutCount.increaseCount(); // stats
    }


    /**
     * This mirrors internalLogoutByMapping(String, SubscriberMappings) for IPv6. There is no
     * pull-mode check on mapping types here, and updates go through sendIPv6SubscriberUpdate.
     */
    private final void internalLogoutByIPV6Mapping(String domain, SubscriberMappings mappings)
    throws SubscriberDoesNotExistException,    DomainNotFoundException, SubscriberMappingException,
        NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException
    {
    	 domain = getDomainByAlias(domain);
         DataRepository.SubscriberData sub = null;
    if (getPullMode()) {
        sub = subscriberDb.deleteIPV6MappingsAndGetSEList(domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
    } else {
        sub = subscriberDb.deleteIPV6Mappings(
            domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
    }
    if (sub != null) {
        String _domain = sub.getDomain();
        // handle the case where pull mode is true and there is an empty
        // list of SCEs
        if ((getPullMode() && subscriberDb.getUseSELists() &&
            (sub.getSEList() == null || sub.getSEList().length == 0) &&
            (sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0))) {
            // done... no SCEs to send logout to
            logcat.debug("Not sending logout to the SCEs for subscriber "+sub.getName()+
                         " - no SCEs in the list (logoutByIPV6Mapping(SubscriberMappings))");
        } else if (_domain != null) {
            SmmDomainHandler domainHandler =
                getDomainManager(_domain);
            domainHandler.sendIPv6SubscriberUpdate(sub);
        }
    }
    logoutCount.increaseCount(); // stats
    }
    
    
    /**
     * Each given range becomes a one-element array, and an absent range stays null, so the
     * repository receives only the mappings that were supplied.
     */
    private final void internalLogoutByMapping(
    String domain, IpRange iprange,TunneledIpRange tunnIpRange)
    throws SubscriberDoesNotExistException, DomainNotFoundException,
        SubscriberMappingException, NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException {
        
        domain = getDomainByAlias(domain);

        long      ips[] = null;
        int    sigbits[] = null;
        long tunnIps[] = null;
        int tunnSigbits[] = null;
        String vpns[] = null;
        if (iprange != null) {
            ips = new long[] { iprange.getIpAddr() };
            sigbits = new int[] { iprange.getNumOfSignificantBits() };
        }
        if (tunnIpRange != null) {
            tunnIps = new long[] { tunnIpRange.getIpRange().getIpAddr() };
            tunnSigbits = new int[] { tunnIpRange.getIpRange().getNumOfSignificantBits() };  
            vpns = new String[] {tunnIpRange.getVpn()};
        }
        
        DataRepository.SubscriberData sub = null;

        if (getPullMode()) {
        	// A tunneled range is rejected in pull mode before any deletion, so the repository is
        	// left unchanged.
        	if (tunnIpRange != null ){
        		throw new IllegalArgumentException("Logout for community and Private IP is not supported for PULL mode");
        	}
            sub = subscriberDb.deleteMappingsAndGetSEList(domain, null,
                ips, sigbits, null, null, null,null,null);
        } else {
            sub = subscriberDb.deleteMappings(domain, null,
                ips, sigbits, tunnIps, tunnSigbits, vpns,null, null);
        }

        if (sub != null) {
            String _domain = sub.getDomain();
            // handle the case where pull mode is true and there is an empty
            // list of SCEs
            if ((getPullMode() && subscriberDb.getUseSELists() &&
                (sub.getSEList() == null || sub.getSEList().length == 0) &&
                (sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0))) {
                // done... no SCEs to send logout to
                logcat.debug("Not sending logout to the SCEs for subscriber "+sub.getName()+
                             " - no SCEs in the list (logoutByMapping(ip,vlan))");
            } else if (_domain != null) {
                SmmDomainHandler domainHandler =
                    getDomainManager(_domain);
                domainHandler.sendSubscriberUpdate(sub);
            }
        }
        logoutCount.increaseCount();    // stats
    }


    public void logout(IpRange ip, String domain)
        throws SubscriberDoesNotExistException, DomainNotFoundException,
        NotASubscriberDomainException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException {

        if (logcat.isDebugEnabled()) {
            logcat.debug("logout " + ip + ' ' + domain);
        }

        // The null check comes after the debug log, so a null ip is still logged before it is
        // rejected.
        if (ip == null) throw new IllegalArgumentException("NULL IP");
        internalLogoutByMapping(domain,ip, null);
        if (isLoggingEnabled()) {
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.logoutByIp", new String[] {ip.toString()}));
        }
    }


    public void logout(com.lorsaza.management.common.Vlan vlan, String domain)
    throws SubscriberDoesNotExistException, DomainNotFoundException,
        NotASubscriberDomainException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException {

    if (logcat.isDebugEnabled()) {
        logcat.debug("logout " + vlan + ' ' + domain);
    }

    if (vlan == null) throw new IllegalArgumentException("NULL VLAN");
    // A VLAN logout is carried as a tunneled range built from the VLAN value.
    TunneledIpRange tir = new TunneledIpRange(vlan.getVlan());
    internalLogoutByMapping(domain,null,tir);
    if (isLoggingEnabled()) {
        UserLog.info(
            /*facility*/ "SM",
            /*msg*/ UserLogMessages.get("SmmMbean.logoutVlan", new String[] {vlan.toString()}));
    }
}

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

    private boolean isExternalPullExclusive = false;

	/**
	 * The attribute name is checked first by preGetAttribute and then matched by exact string. Any
	 * name not handled here, or an seSync key that is absent, goes to super.getAttribute.
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		preGetAttribute(attributeName);

		if (attributeName.equals("THIS")) {
			return getThis();
		} else if (attributeName.equals("SubscriberManagementInterface")) {
			return getImplementorReference();
		}
		else if(attributeName.equals("loginTotalTimeInMilli")) {
			return new Long(loginTotalTimeInMilli.getCounter());
		}
		else if(attributeName.equals("policyTotalTimeInMilli")) {
			return new Long(policyTotalTimeInMilli.getCounter());
		}
		else if(attributeName.equals("isGetPackageBeforeLogin")) {
			return new Boolean(isGetPackageBeforeLogin);
		}
		else if (attributeName.startsWith("seSync.")) {
			// Strips the 7-character "seSync." prefix, so "seSync.performResyncOnReconnect" looks
			// up "performResyncOnReconnect".
			String key = attributeName.substring(7);
			Arguments args = getSESyncConfiguration();
			if (args.containsKey(key)) {
				return args.get(key);
			}
		}
		else if (attributeName.equals("outputQueueThreshold"))
			return new Integer(getOutputQueueThresholdPercent());
		else if (attributeName.equals("version"))
			return getVersion();
		else if (attributeName.equals("expirationLogoutTaskScheduled"))
			return expirationLogout.isExpirationTaskScheduled() ? Boolean.TRUE : Boolean.FALSE;
		else if (attributeName.equals("broadcastErrorNotifications"))
			return broadcastErrorNotifications ? Boolean.TRUE : Boolean.FALSE;
		else if (attributeName.equals("broadcastUpdateNotifications"))
			return broadcastUpdateNotifications ? Boolean.TRUE : Boolean.FALSE;
		else if(attributeName.equals("loginCount"))
			return new Long(loginCount.getCounter());
		else if(attributeName.equals("logoutCount"))
			return new Long(logoutCount.getCounter());
		else if(attributeName.equals("loginRate"))
			return new Float(loginCount.getRate());
		else if(attributeName.equals("logoutRate"))
			return new Float(logoutCount.getRate());
		else if (attributeName.equals("pullMode")) {
			return pullMode ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (attributeName.equals("linkFail.LegSm.ClearAllMappings"))
			return legSmLinkFailClearAllMappings ? Boolean.TRUE : Boolean.FALSE;
		else if (attributeName.equals("linkFail.LegSm.Timeout"))
			return new Integer(legSmLinkFailTimeout);
		else if(attributeName.equals("linkFail.LegSm.LegDomainMappings"))
			return legDomainMapper.toString();
		else if (attributeName.equals("ExpirationLogout.Interval"))
			return new Long(getExpirationTaskTimeInterval());
		else if (attributeName.equals("ExpirationLogout.Rate"))
			return new Integer(getExpirationTaskMaxRate());
		else if (attributeName.equals("ExpirationLogout.GracePeriod"))
			return new Integer(getGracePeriod());
		else if (attributeName.equals("ExpirationLogout.lastRunTimeStamp")) {
			// A negative timestamp means the task has not run yet. It is reported as text instead
			// of a date.
			long timestamp = expirationLogout.getLastRunTimeStamp();
			if(timestamp < 0)
				return "Was never run";
			else
				return new Date(timestamp).toString();
		}
		
		else if (attributeName.equals("ExpirationLogout.logAutoLogouts"))
			return expirationLogout.isLogAutoLogouts() ? Boolean.TRUE : Boolean.FALSE;
                else if (attributeName.equals("InactiveSubsRemoval.Interval"))
                        return new Long(inactiveSubsRemoval.getTaskInterval());
                else if (attributeName.equals("InactiveSubsRemoval.InactivityTimeout"))
                        return new Long(inactiveSubsRemoval.getInactivityTimeout());
                else if (attributeName.equals("InactiveSubsRemoval.Rate"))
                        return new Integer(inactiveSubsRemoval.getMaxRate());
                else if (attributeName.equals("InactiveSubsRemoval.isTaskScheduled"))
                        return inactiveSubsRemoval.isTaskScheduled() ? Boolean.TRUE : Boolean.FALSE;
                else if (attributeName.equals("InactiveSubsRemoval.isEnabled"))
                        return inactiveSubsRemoval.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
                else if (attributeName.equals("InactiveSubsRemoval.isTaskRunning"))
                        return inactiveSubsRemoval.isInactiveSubsRemovalRunning() ? Boolean.TRUE : Boolean.FALSE;
                else if (attributeName.equals("InactiveSubsRemoval.lastRunTimeStamp")) {
                        long timestamp = inactiveSubsRemoval.getLastRunTimeStamp();
                        if(timestamp < 0)
                                return "Was never run";
                        else
                                return new Date(timestamp).toString();
                }
		else if (attributeName.equals("domainAliases"))
			return domainAliases.toString();
		else if(attributeName.equals("applicationTuneableNames"))
			return getApplicationsSubscriberPropertyNames();
		else if (attributeName.equals("dbSize"))
			return new Integer(getNumOfSubscribers());
		else if (attributeName.equals("isLoggingEnabled"))
			return isLoggingEnabled() ? Boolean.TRUE : Boolean.FALSE;
		else if (attributeName.equals("ignoreLogoutNotification"))
        	return new Integer(getIgnoreLogoutNotification());
		else if (attributeName.equals("additiveMappingPullMode"))
			return isAdditiveMappingPullMode() ? Boolean.TRUE : Boolean.FALSE;
		else if (attributeName.equals("loginBulkSizeForMpls"))
			return new Integer(getLoginBulkSizeForMpls());
		else if(attributeName.equals("pullRequestsCount"))
			return new Long(pullCount.getCounter());
		else if(attributeName.equals("pullRequestsRate"))
			return new Float(pullCount.getRate());
		else if (attributeName.equals("appSubscriberLock")) {
			return appSubscriberLock ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (attributeName.equals("domains")) {
			return getDomainHandlersInfoStrings();
		}
		else if (attributeName.equals("isExternalPullExclusive")) {
			return isExternalPullExclusive ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (attributeName.equals("isExternalPullRegistered")) {
			return isExternalPullRegistered() ? Boolean.TRUE : Boolean.FALSE;
		}
		else if(attributeName.equals("subscriberNameCaseSensitivity")) {
			return subscriberNameCaseSensitivity ? Boolean.TRUE : Boolean.FALSE;
		}
		else if(attributeName.equals("allowedSyncFailuresPercentage")) {
			return new Integer(allowedSyncFailuresPercentage);
		}
		else if(attributeName.equals("enableExtendedVSASupport")) {
			return enableExtendedVSASupport ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.getAttribute(attributeName);
	}

	/**
	 * Build The MBeanInfo
	 */
	protected void buildDynamicMBeanInfo() {
			
		// The flags are isReadable, isWritable and isIs. Names must match the strings tested in
		// getAttribute. Entries not handled there, such as updatePullTimestamp, are answered by
		// super.getAttribute.
		MBeanAttributeInfo[] attr = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("loginTotalTimeInMilli","long", "Total time in millis for the logins", true, false, false),
			new MBeanAttributeInfo("policyTotalTimeInMilli","long", "Total time in millis for the policy", true, false, false),
			new MBeanAttributeInfo("isGetPackageBeforeLogin","boolean", "", true, true, false),
			new MBeanAttributeInfo("version", "java.lang.String", "", true, false, false),
			new MBeanAttributeInfo("seSync.performResyncOnReconnect", "boolean",
				"Enable resync on SCE connection/reconnection", true, false,
				false),
			new MBeanAttributeInfo("seSync.performResyncOnAppAssign", "boolean",
				"Enable resync on SCE application assignment", true, false,
				false),

			new MBeanAttributeInfo("expirationLogoutTaskScheduled", "boolean",
				"Is an expiration logout task scheduled", true, false,
				true),
			new MBeanAttributeInfo("broadcastErrorNotifications", "boolean", "", true, true, false),
			new MBeanAttributeInfo("broadcastUpdateNotifications", "boolean", "", true, true, false),
			new MBeanAttributeInfo("pullMode", "boolean",
				"Pull Mode - introduced subscribers" +
				" will not be sent to SEs", true, true, false),
			new MBeanAttributeInfo("linkFail.LegSm.ClearAllMappings", "boolean",
				"Clear all the subscribers' mappings on LEG-SM connection failure", true, true, false),
			new MBeanAttributeInfo("linkFail.LegSm.Timeout", "int",
				"Time from loss of connection with a LEG till the connection is defined as failed", true, true, false),
			new MBeanAttributeInfo("linkFail.LegSm.LegDomainMappings", "java.lang.String",
					"Leg to domain mappings ", true, false, false),
			new MBeanAttributeInfo("ExpirationLogout.Interval", "long",
				"Interval of the auto-logout task", true, true, false),
			new MBeanAttributeInfo("ExpirationLogout.Rate", "int",
				"the maximum rate to perform the logouts by the task", true, true, false),
			new MBeanAttributeInfo("ExpirationLogout.GracePeriod", "int",
					"the time from the lease expiry till the IP can be removed", true, false, false),
			new MBeanAttributeInfo("ExpirationLogout.lastRunTimeStamp","java.lang.String", 
					"the date of the last run of the task", true, false, false),
			new MBeanAttributeInfo("InactiveSubsRemoval.Interval", "long",
                                "Interval of the Inactive-Subs-Removal task", true, false, false),
			new MBeanAttributeInfo("InactiveSubsRemoval.InactivityTimeout", "long",
                                "Interval of the Inactive-Subs-Removal task", true, false, false),
			new MBeanAttributeInfo("InactiveSubsRemoval.Rate", "int",
				"the maximum rate to perform the removal of subscribers by the task", true, false, false),
			new MBeanAttributeInfo("InactiveSubsRemoval.isTaskScheduled", "boolean",
                                "Is an Inactive-Subs-Removal task scheduled", true, false, true),
			new MBeanAttributeInfo("InactiveSubsRemoval.isEnabled", "boolean",
				"Is Inactive-Subs-Removal task enabled", true, false, true),
			new MBeanAttributeInfo("InactiveSubsRemoval.isTaskRunning", "boolean",
                                "Is an Inactive-Subs-Removal task running", true, false, true),
			new MBeanAttributeInfo("InactiveSubsRemoval.lastRunTimeStamp","java.lang.String",
				"the date of the last run of the task", true, false, false),
			new MBeanAttributeInfo("loginCount", "long",
					"Counts login events", true, false, false),
			new MBeanAttributeInfo("logoutCount", "long",
					"Counts logout events", true, false, false),
			new MBeanAttributeInfo("loginRate", "float",
					"Current login events per second", true, false, false),
			new MBeanAttributeInfo("logoutRate", "float",
					"Current logout events per second", true, false, false),
			new MBeanAttributeInfo("domainAliases", "java.lang.String",
					"Aliases of domains ", true, false, false),
			new MBeanAttributeInfo("applicationTuneableNames", "java.lang.String[]",
					"The names of the application tuneables (if there is an application)", true, false, false),
			new MBeanAttributeInfo("dbSize", "int",
					"Number of subscribers in Smm database ", true, false, false),
			new MBeanAttributeInfo("pullRequestsCount", "long",
					"Number of sent pull requests ", true, false, false),
			new MBeanAttributeInfo("pullRequestsRate", "float",
					"Current pull requests per second", true, false, false),
			new MBeanAttributeInfo("isLoggingEnabled", "boolean", "Logon logging flag ", true, true, false),
			new MBeanAttributeInfo("ignoreLogoutNotification", "int",
					"Ignore the Logout Notification from SCE", true, true, false),
			new MBeanAttributeInfo("additiveMappingPullMode", "boolean",
					"Additive Mapping for Pull Mode", true, true, false),
			new MBeanAttributeInfo("updatePullTimestamp", "boolean",
					"Update Last Requested Timestamp ", true, true, false),
			new MBeanAttributeInfo("loginBulkSizeForMpls", "int",
					"Bulk size of login operation for MPLS/VPN subscribers", true, true, false),
			new MBeanAttributeInfo("appSubscriberLock", "boolean", 
					"Application level subscriber lock flag", true, true, false),
			new MBeanAttributeInfo("domains", "String[]", "List of domains and their SEs", true, false, false),
			new MBeanAttributeInfo("isExternalPullExclusive", "boolean", 
					"External pull exclusive flag - if true only external pull " +
					"will be queried on pull requests", true, true, false),
			new MBeanAttributeInfo("isExternalPullAutoLogoutEnabled", "boolean", 
					"External pull auto logout flag - if true auto logouts are forwarded to " +
					"the external pull leg", true, true, true),
			new MBeanAttributeInfo("isExternalPullRegistered", "boolean", 
					"true if external pull MBean is registered with the SM", true, false, false),
			new MBeanAttributeInfo("outputQueueThreshold", "int", "Output queue threshold", true, true, false),
			new MBeanAttributeInfo("subscriberNameCaseSensitivity", "boolean", "true if subscrbier name is case sensitive", true, false, false),
		};
		// Both arrays are set before the superclass build step runs, so it sees this bean's
		// attributes and notifications.
		mBeanAttributes = attr;

		MBeanNotificationInfo[] notifs = new MBeanNotificationInfo[] {
			new MBeanNotificationInfo(
					new String[] { "smm.se.sync.started",
							"smm.se.sync.finished" },
							SmmSESyncNotification.class.getName(), ""),
							new MBeanNotificationInfo(
									new String[] {"smm.implicitLogout.ip", "smm.implicitLogout.vlan" },
									SmmImplicitLogoutNotification.class.getName(), ""),
									new MBeanNotificationInfo(
											new String[] {"smm.se.error"},
											SmmSeErrorNotification.class.getName(), ""),
											new MBeanNotificationInfo(
													new String[] {"smm.clear", "smm.domain.clear"},
													SmmClearNotification.class.getName(), "Domain/global SMM clear")
		};
		mBeanNotifications = notifs;

		super.buildDynamicMBeanInfo();

		// This runs after the superclass has built the MBean info.
		initMBeanMethods();

	}

	public void addIpv6AddressFromFileToCache(HashSet<Long> ipv6address) {
		synchronized (ipv6Cache) {
			ipv6Cache.addAll(ipv6address);
			logcat.debug("Cache Values..." + ipv6Cache);
		}
	}

	/**
	 * True when no address has been cached, or after clearIPV6Cache.
	 */
	public boolean isNo128bitSubscriberCache() {
		return ipv6Cache.isEmpty();
	}

	public boolean is128bitSubscriber(long ipv6address) {
        	return ipv6Cache.contains(ipv6address);
	}

	public void clearIPV6Cache() {
		synchronized (ipv6Cache) {
			ipv6Cache.clear();
			logcat.debug("Ipv6 addresses Cache Size After Clear " + ipv6Cache.size());
        	}
	}

	/**
	 * Returns true when at least one of the given addresses was in the cache. The logged count is
	 * the size of the argument.
	 */
	public boolean removeIpv6AddressesInCache(HashSet<Long> removableipv6address) {
		boolean result = false;
		synchronized (ipv6Cache) {
			if (ipv6Cache.removeAll(removableipv6address)) {
				logcat.debug(removableipv6address.size() + "Ipv6 addresses removed from Cache");
				result = true;
            		} else {
				logcat.debug("Data Not removed from the cache");
         		}
		}
		logcat.debug("Ipv6 addresses Cache Size after Remove " + ipv6Cache.size());
		return result;
	}

	/**
	 * Returns the live set rather than a copy, so later additions, removals and clears show
	 * through to the caller.
	 */
	public HashSet<Long> getIpv6AddressFromCache() {
		return ipv6Cache;
	}


	/**
	 * Operations are matched by name, and for most also by argument count and the exact class of
	 * the last argument. Calls that do not match fall through to super.invoke. A
	 * ClassCastException becomes a ReflectionException. Any other exception, including one thrown
	 * by the called operation, is wrapped in an MBeanException.
	 */
	public Object invoke(String operationName, Object params[],
			String signature[]) throws MBeanException,
			ReflectionException {
		try {
			if (operationName.equals("login")
					&& (params.length == 8 && isTypeOf(params[7], Integer.class))) {
				login((String)params[0], (String[])params[1],
						(short[])params[2],
						(String[])params[3],
						(String[])params[4],
						(String)params[5],
						((Boolean)params[6]).booleanValue(),
						((Integer)params[7]).intValue());
				// login has no result, so the operation returns null.
				return null;
			} else if (operationName.equals("logout")
					&& (params.length == 3 && isTypeOf(params[2], short[].class))) {
				return (logout((String)params[0], (String[])params[1],
						(short[])params[2]) ? Boolean.TRUE : Boolean.FALSE);

			} else if (operationName.equals("logoutFromDomain")) {
				return (logoutFromDomain((String)params[0], (String[])params[1],
						(short[])params[2], (String)params[3]) ? Boolean.TRUE : Boolean.FALSE);
			} else if (operationName.equals("logoutByMapping")
					&& (params.length == 3 && isTypeOf(params[2], short[].class))) {
				return (logoutByMapping((String)params[0], ((Short)params[1]).shortValue(), (String)params[2]) ? Boolean.TRUE : Boolean.FALSE);
			}
		} catch (ClassCastException cce) {
			throw new ReflectionException(cce);
		} catch (Exception e) {
			throw new MBeanException(e);
		}

		return super.invoke(operationName, params, signature);
	}

	// exact runtime class match, subclasses do not count
	private boolean isTypeOf(Object obj, Class classType) {
		// A null argument never matches. Subclasses of classType do not match either.
		if ((obj != null) && (obj.getClass() == classType))
			return true;

		return false;
	}

	/**
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#getMBeanName()
	 */
	protected String getMBeanName() {
		// The name under which this MBean is identified.
		return "SMM";
	}

	public void resetStatisticsCounters() { 
		// Resets only the counters registered under the "Smm" group.
		Statistics.getInstance().resetCounters("Smm");
	}

	/**
	 * Returns whether a lock was taken, so the caller calls unlock only when this returned true.
	 * The flag is read once for the same reason as in introduce. A lock that is not obtained
	 * within appSubscriberLockTimout is reported as an InterruptedException.
	 */
	protected boolean lockIfNeeded(String name) throws InterruptedException {
		boolean lockSub = appSubscriberLock;

		if (lockSub) {
			if (!lockedSubscribers.lock(name,
					appSubscriberLockTimout)) {
				throw new InterruptedException(
						"Failed to obtain lock for subscriber "
								+ name + " - operation timed out.");
			}
		}

		return lockSub;
	}

	protected void unlock(String name) {

		lockedSubscribers.unlock(name);

	}

	public void introduce(SubscriberName subscriberName, String domain)
	throws
	SubscriberDoesNotExistException,
	SubscriberDomainMappingException,
	DomainNotFoundException,
	NotASubscriberDomainException, InterruptedException 
		{

		// When names are case-insensitive, the name is lowered before it is used as the lock key
		// and for the lookup, so both use the same form.
		if(!subscriberNameCaseSensitivity && subscriberName != null) {
			subscriberName.toLowerCase();
		}

		// The flag is copied once so that the unlock in the finally block matches the lock taken
		// here, even if appSubscriberLock is changed meanwhile.
		boolean lockSub = appSubscriberLock;

		if (lockSub) {
			if (!lockedSubscribers.lock(subscriberName.getName(),
					appSubscriberLockTimout)) {
				throw new InterruptedException(
						"Failed to obtain lock for subscriber "
								+ subscriberName.getName()
								+ " - operation timed out.");
			}
		}

		// The try starts only after the lock is held, so a lock timeout thrown above never reaches
		// the finally block and never unlocks a lock this call does not own.
		try {
			if (logcat.isDebugEnabled()) {
				logcat.debug("introduce " + subscriberName + " into "
						+ domain);
			}

			DataRepository.SubscriberData sub = null;
			
			sub = subscriberDb.getSubscriber(subscriberName.getName());
			
			
			// There are three outcomes: an unmapped subscriber is mapped to the domain, a
			// subscriber in another domain is rejected, and a repeat introduce to the same domain
			// does nothing but log.
			if (sub.getDomain() == null) {
                               subscriberDb.setSubscriberDomain(domain,
                                 sub.getName());
                         // In pull mode the subscriber is only mapped in the repository and is not
                         // sent to the SEs.
                         if (!pullMode) {
			                        SmmDomainHandler domainHandler = getDomainManager(domain);
                        			domainHandler.sendSubscriberUpdate(sub);
                		}

			} else if (!sub.getDomain().equals(domain)) {
				throw new SubscriberDomainMappingException(
						"subscriber " + sub.getName() + " can't be introduced to domain " + domain +
						" it is already mapped to domain " + sub.getDomain(), domain);
			}
			else {
				logcat.debug("attempt to introduce a subscriber which is already introduced");
			}

			// This counts both new mappings and repeat introduces to the same domain, but not
			// calls that throw.
			loginCount.increaseCount();
		} finally {
			if (lockSub) {
				lockedSubscribers.unlock(subscriberName.getName());
			}
		}
	}

    private ExternalPullApi epullApi = null;
	//------------------External Pull-------------------

	public void loginForLeg(SubscriberLoginData loginData, SubscriberAttributesLoginData attrData, boolean calledFromIntroducedPull, boolean notifyExternalPull)			
			throws SubscriberIllegalName, SubscriberMappingException,
			SubscriberDomainException, ValueDoesNotMeetConstraintsException, WrapperException, InterruptedException, VpnMappingException, VpnDoesNotExistException
	{
		// When attrData is null, the attribute arrays stay null.
		String[] attrNames = null;
		String[] attrValues = null;
		if(attrData != null) {
			attrNames = attrData.getAttributeNames();
			attrValues = attrData.getAttributeValues();
		}
		
		//------------------External Pull-------------------
		if(notifyExternalPull && isExternalPullRegistered()
				&& epullApi.isIntroducedPullEnabled()
				&& !calledFromIntroducedPull
				&& loginData.subscriberName != null) {		
			logcat.debug("creating external introduced pull operation, subData = "
							+ loginData.toString());
			ExternalIntroducedPullOperation operation = new ExternalIntroducedPullOperation(
					this, loginData);
			// If the queue is full, the pull request is dropped but the mapping-less login below
			// still happens.
			boolean is_ok = getExternalPull().add(operation, 0L);
			if (!is_ok){
				logcat
						.warn("External Operation Queue is FULL - dumping introduced pull request");
			}
			login(loginData.subscriberName, null, null,
					loginData.propertyKeys, loginData.propertyValues,
						loginData.overwriteIfExists, loginData.domain,
							loginData.isMappingAdditive, loginData.autoLogoutTime,
									loginData.customPropertyKeys, loginData.customPropertyValues, attrNames, attrValues, calledFromIntroducedPull);
			// This return skips postLoginCmd, so the post-login command runs only on the direct
			// path.
			return;
		}
		//------------------External Pull-------------------
		login(loginData.subscriberName, loginData.mappings,
				loginData.mappingTypes, loginData.propertyKeys,
				loginData.propertyValues, loginData.overwriteIfExists,
				loginData.domain, loginData.isMappingAdditive,	loginData.autoLogoutTime, 
				loginData.customPropertyKeys, loginData.customPropertyValues, attrNames, attrValues, calledFromIntroducedPull);
		// The command runs only after login returned without an exception.
		if (loginData.postLoginCmd != null)
			loginData.postLoginCmd.execute();
	}

	/**
	 * login subscriber using a single auto-logout time for all mappings
	 */
	public void login(String subscriberName, String[] mappings,
			short[] mappingTypes, String[] propertyKeys,
			String[] propertyValues, boolean[] overwriteIfExists, String domain,
			boolean isMappingAdditive, int autoLogoutTime, boolean calledFromIntroducedPull) 
		throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException, ValueDoesNotMeetConstraintsException, InterruptedException, VpnMappingException, VpnDoesNotExistException
	{
		// Delegates with no custom properties.
		login(subscriberName, mappings, mappingTypes, propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive, autoLogoutTime,
									null, null, calledFromIntroducedPull);			
	}
	
	public void login(String subscriberName, String[] mappings,
			short[] mappingTypes, String[] propertyKeys,
			String[] propertyValues, boolean[] overwriteIfExists, String domain,
				boolean isMappingAdditive, int autoLogoutTime, String[] customPropertyNames, long[] customPropertyValues,
				boolean calledFromIntroducedPull) 
		throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException, ValueDoesNotMeetConstraintsException, InterruptedException, VpnMappingException, VpnDoesNotExistException
	{
		// Delegates with no attributes.
		login(subscriberName, mappings, mappingTypes, propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive, autoLogoutTime,
				customPropertyNames, customPropertyValues, null, null, calledFromIntroducedPull);			
	}
	
public void login(String subscriberName, String[] mappings,
			short[] mappingTypes, String[] propertyKeys,
			String[] propertyValues, boolean[] overwriteIfExists, String domain,
				boolean isMappingAdditive, int autoLogoutTime, String[] customPropertyNames, long[] customPropertyValues,
				String[] attributesNames, String[] attributesValues, long[] vsaCode, 
				long[] vsaId, int[] vsaType, int[] vsaFlag, String[] vsaAttributeNames,
				String[] vsaAttributeValue, boolean calledFromIntroducedPull) 
		throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException, ValueDoesNotMeetConstraintsException, InterruptedException, VpnMappingException, VpnDoesNotExistException
	{
		// VSA data is merged into the attributes only when extended VSA support is on and the
		// required VSA arrays are present.
		if (enableExtendedVSASupport){
			if (vsaType != null && vsaAttributeNames != null && vsaAttributeValue != null &&
					vsaCode != null && vsaFlag != null){
				String[] attVSAIncluded = new String[attributesNames.length+vsaAttributeNames.length];
				String[] attVSAValues = new String[attributesNames.length+vsaAttributeNames.length];
				
				for (int i=0; i< vsaAttributeNames.length; i++){
					// Each VSA becomes one attribute name of the form "code,id,flag,type,name".
					// For example, code 9, id 1, flag 0, type 2 and name "x" give "9,1,0,2,x".
					// vsaCode, vsaId, vsaFlag, vsaType and vsaAttributeValue must be at least as
					// long as vsaAttributeNames.
					attVSAIncluded[i] = vsaCode[i]+","+vsaId[i]+","+vsaFlag[i]+","+vsaType[i]+","+vsaAttributeNames[i];
					attVSAValues[i] = vsaAttributeValue[i];  
				}
				
				attributesNames = ArrayUtilities.mergeArrays(attributesNames, attVSAIncluded);
				attributesValues = ArrayUtilities.mergeArrays(attributesValues, attVSAValues); 
			}
		}
		
		login(subscriberName, mappings, mappingTypes, propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive, autoLogoutTime,
				customPropertyNames, customPropertyValues, attributesNames, attributesValues, calledFromIntroducedPull);			
	}

	
	
	public void login(String subscriberName, String[] mappings,
			short[] mappingTypes, String[] propertyKeys,
			String[] propertyValues, boolean[] overwriteIfExists, String domain,
				boolean isMappingAdditive, int autoLogoutTime, String[] customPropertyNames, long[] customPropertyValues,
				String[] attributesNames, String[] attributesValues, boolean calledFromIntroducedPull) 
		throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException, ValueDoesNotMeetConstraintsException, InterruptedException, VpnMappingException, VpnDoesNotExistException
	{
		// The name is normalised before locking, so the lock key, the database key and the logged
		// name all match the stored form.
		if (!subscriberNameCaseSensitivity && subscriberName != null)
			subscriberName = subscriberName.toLowerCase();
		
		// The flag is copied so the finally block unlocks exactly when this call took the lock,
		// even if the field changes meanwhile.
		boolean lockSub = appSubscriberLock;
		// A lock that is not obtained within appSubscriberLockTimout ms is reported as
		// InterruptedException. This happens before the try, so nothing is unlocked.
		if (lockSub && !lockedSubscribers.lock(subscriberName, appSubscriberLockTimout))
			throw new InterruptedException("Failed to obtain lock for subscriber "+subscriberName+" - operation timed out.");

		try
		{
			SubscriberMappings sm = new SubscriberMappings(mappings, mappingTypes);
			
			/* Split add-on packages off the package id and pass them on as an attribute */
			
			String addOnPackages = null;
			String[] propertyValuesForLog = null;
			if (SmmConfig.isAddonPackageEnabled()) {
				int packageIndex = -1;
				// The caller's propertyValues array is rewritten in place below, so the untouched
				// copy is kept for the user log.
				propertyValuesForLog = ArrayUtilities.cloneArray(propertyValues);
				if (propertyKeys != null) {
					packageIndex = ArrayUtilities.findInArray(
							"packageId",
							propertyKeys);

					if (packageIndex != -1) {
						try {
							String[] splittedValues = DBUtilities
									.validateAndSeparateBaseAddOnPackage(propertyValues[packageIndex]);
							if (splittedValues != null) {
								propertyValues[packageIndex] = splittedValues[0];
								if (splittedValues[1] != null) {
									addOnPackages = splittedValues[1];
								}
							}
						} catch (Exception e) {
							// Any failure while splitting the package is reported as
							// IllegalArgumentException carrying only the original message.
							throw new IllegalArgumentException(e.getMessage());
						}
					}
				}
				// The "addOnPackage" attribute is appended whenever a packageId key is present.
				// Its value is null when the package has no add-ons.
				if (SmmConfig.isAddonPackageEnabled() && packageIndex != -1) {
					attributesNames = ArrayUtilities.mergeStringTOArrays(
							attributesNames,
							"addOnPackage");
					attributesValues = ArrayUtilities.mergeStringTOArrays(
							attributesValues, addOnPackages);
				}
			}
			
			
			// Property values are converted to ints and verified before the overwriteIfExists
			// length check runs.
			int[] tunableValues = ArrayUtilities.stringArrayToIntArray(propertyValues);
			verifyTunableNamesAndValues(propertyKeys, tunableValues);
	
			// overwriteIfExists and propertyKeys must be both null or of equal length.
			if((overwriteIfExists == null && propertyKeys != null) ||
			   (overwriteIfExists != null && propertyKeys == null) ||
			   (overwriteIfExists != null && overwriteIfExists.length != propertyKeys.length))
			{
				throw new IllegalArgumentException("Expecting propertyKeys and overwriteIfExists to be of the same length");
			}
			
			// There is one lease per IP mapping, and all share one absolute expiry. For example,
			// autoLogoutTime 3600 gives now + 3,600,000 ms. A value of 0 gives lease 0, and a
			// negative value leaves -1. Leases stay null when there are no IP mappings.
			long[] leases = sm.getIPs() == null ? null : new long [sm.getIPs().length];
			long time = -1;
			if(leases != null) {
				if (autoLogoutTime > 0) {
					long logOutInMilli = autoLogoutTime*1000L;
					time = logOutInMilli + System.currentTimeMillis();
				} else if (autoLogoutTime == 0) { // a zero auto-logout time is passed on as a zero lease
					time = 0;
				}
				Arrays.fill(leases, time);
			}
			
			// A negative prefixCount selects the IPv4 path, and any other value selects IPv6.
			if(sm.prefixCount <0) {
				internalLogin(domain, subscriberName, sm, leases, isMappingAdditive, propertyKeys, tunableValues, overwriteIfExists, customPropertyNames, customPropertyValues, attributesNames, attributesValues);
			} else {
				internalLoginIPV6(domain, subscriberName, sm, leases, isMappingAdditive, propertyKeys, tunableValues, overwriteIfExists, customPropertyNames, customPropertyValues, attributesNames, attributesValues);
			}
			// With add-on packages, the log shows the values as given, add-ons included. Otherwise
			// it shows the parsed ints and the single expiry time.
			if (isLoggingEnabled()) {
				/* log the package values as given, including add-on packages */
				if (SmmConfig.isAddonPackageEnabled()){
					UserLog.info("SM",
							UserLogMessages.get("SmmMbean.login",
									new String[] { Subscriber.getLoginString(
													subscriberName,
													domain,
													isMappingAdditive,
													sm,
													leases,
													Subscriber.propertiesToString(
															propertyKeys,
															propertyValuesForLog)) }));
				} else {
			   UserLog.info("SM",
				   			UserLogMessages.get("SmmMbean.login",
				   				new String[] { Subscriber.getLoginString(
										subscriberName,
										domain,
										isMappingAdditive,
										sm,
										time,
										Subscriber.propertiesToString(
												propertyKeys,
												tunableValues)) }));
				}
			}
		}
		finally
		{
			if (lockSub)
				lockedSubscribers.unlock(subscriberName);
		}
	}

	/** login subscriber using an expiry time (in seconds) per mapping */
	public void login(String subscriberName, String[] mappings,
			short[] mappingTypes, String[] propertyKeys,
			String[] propertyValues, boolean[] overwriteIfExists, String domain,
			boolean isMappingAdditive, long [] autoLogoutTimes, String[] customPropertyNames, long[] customPropertyValues, 
			String[] attributesNames, String[] attributesValues, boolean calledFromIntroducedPull)
            throws 
                   SubscriberIllegalName, 
                   SubscriberMappingException, 
                   SubscriberDomainException, 
                   ValueDoesNotMeetConstraintsException, 
                   InterruptedException,
                   VpnMappingException, 
                   VpnDoesNotExistException
	{
		if (!subscriberNameCaseSensitivity && subscriberName != null)
	           	subscriberName = subscriberName.toLowerCase();
		
		boolean lockSub = appSubscriberLock;
			if (lockSub && !lockedSubscribers.lock(subscriberName, appSubscriberLockTimout))
		   			throw new InterruptedException("Failed to obtain lock for subscriber "+subscriberName+" - operation timed out.");
		   		    try
		   		    {
		   		    	SubscriberMappings sm = new SubscriberMappings(mappings, mappingTypes);
				
		/* Split add-on packages off the package id and pass them on as an attribute */
						String addOnPackages = null;
						String[] propertyValuesForLog = null;
						if (SmmConfig.isAddonPackageEnabled()) {
							int packageIndex = -1;
							propertyValuesForLog=ArrayUtilities.cloneArray(propertyValues);
							if (propertyKeys != null) {
								packageIndex = ArrayUtilities.findInArray(
										"packageId",
										propertyKeys);

								if (packageIndex != -1) {
									try {
										String[] splittedValues = DBUtilities
												.validateAndSeparateBaseAddOnPackage(propertyValues[packageIndex]);
										if (splittedValues != null) {
											propertyValues[packageIndex] = splittedValues[0];
											if (splittedValues[1] != null) {
												addOnPackages = splittedValues[1];
											}
										}
									} catch (Exception e) {
										throw new IllegalArgumentException(e
												.getMessage());
									}
								}
							}
							if (SmmConfig.isAddonPackageEnabled()
									&& packageIndex != -1) {
								attributesNames = ArrayUtilities
										.mergeStringTOArrays(
												attributesNames,
												"addOnPackage");
								attributesValues = ArrayUtilities
										.mergeStringTOArrays(attributesValues,
												addOnPackages);
							}
						}
						
						int[] tunableValues = ArrayUtilities.stringArrayToIntArray(propertyValues);
						verifyTunableNamesAndValues(propertyKeys, tunableValues);
		   				
		   				if((overwriteIfExists == null && propertyKeys != null) ||
		   				   (overwriteIfExists != null && propertyKeys == null) ||
		   				   (overwriteIfExists != null && overwriteIfExists.length != propertyKeys.length))
		   				{
		   					throw new IllegalArgumentException("Expecting propertyKeys and overwriteIfExists to be of the same length");
		   				}
		   				long[] leases = null;
		   				if (autoLogoutTimes != null) {
			   				// The leases length follows autoLogoutTimes, not the number of IP
			   				// mappings.
			   				leases = new long [ autoLogoutTimes.length ];
			   				long time = -1;
			   				for (int i = 0; i < autoLogoutTimes.length ; i++) {
					   			long logOutInMilli = autoLogoutTimes [ i]*1000L;
			   					// The clock is read per entry, so equal inputs can produce
			   					// expiries a few ms apart.
			   					time = logOutInMilli + System.currentTimeMillis ();
					   			leases [ i] = time;
			   				}
		   				}
		   				
		   				if(sm.prefixCount <0) {
		   					internalLogin(domain, subscriberName, sm, leases, isMappingAdditive, propertyKeys, tunableValues, overwriteIfExists, customPropertyNames, customPropertyValues, attributesNames, attributesValues);

		   				} else {
		   					internalLoginIPV6(domain, subscriberName, sm, leases, isMappingAdditive, propertyKeys, tunableValues, overwriteIfExists, customPropertyNames, customPropertyValues, attributesNames, attributesValues);
		   				}
						if (isLoggingEnabled()) {
							/* log the package values as given, including add-on packages */
							if (SmmConfig.isAddonPackageEnabled()){
								UserLog.info("SM",
										UserLogMessages.get("SmmMbean.login",
												new String[] { Subscriber.getLoginString(
																subscriberName,
																domain,
																isMappingAdditive,
																sm,
																leases,
																Subscriber.propertiesToString(
																		propertyKeys,
																		propertyValuesForLog)) }));
							} else {
		   		   UserLog.info("SM",
		   		   			UserLogMessages.get("SmmMbean.login",
		   		   				new String[] { Subscriber.getLoginString(
												subscriberName,
												domain,
												isMappingAdditive,
												sm,
												leases,
												Subscriber.propertiesToString(
														propertyKeys,
														tunableValues)) }));
							}
						}
		   		    }
		   		    finally
		   		    {
		   		    	if (lockSub)
		   		    		lockedSubscribers.unlock(subscriberName);
		   		    }

		
	}

	/**
	 * Logout takes no subscriber lock and passes a null domain. It always returns true, and
	 * failures surface as exceptions.
	 */
	public boolean logout(String subscriberName, String[] mappings,
			short[] mappingTypes) throws  SubscriberMappingException,
			SubscriberDomainMappingException, DomainNotFoundException,
			NotASubscriberDomainException, InterruptedException, SubscriberDoesNotExistException, VpnDoesNotExistException
	{
		if (!subscriberNameCaseSensitivity && subscriberName != null)
			subscriberName = subscriberName.toLowerCase();

		SubscriberMappings sm = new SubscriberMappings(mappings, mappingTypes);
		
		if(sm != null && sm.prefixCount <0) {
			internalLogout(null, subscriberName, sm);
		} else {
			internalIPV6Logout(null, subscriberName, sm);
		}

		if (isLoggingEnabled()) {
			UserLog.info("SM",
					UserLogMessages.get(
							"SmmMbean.logout",
							new String[] { "Subscriber: " + subscriberName
									+ ' ' + sm }));
		}

		return true;
	}

	public boolean logoutFromDomain(String subscriberName, String[] mappings,
			short[] mappingTypes, String domain) throws  SubscriberMappingException,
			DomainNotFoundException, NotASubscriberDomainException,
			InterruptedException, SubscriberDoesNotExistException, SubscriberDomainMappingException, VpnDoesNotExistException, DBSqlException
	{
		if (!subscriberNameCaseSensitivity && subscriberName != null)
			subscriberName = subscriberName.toLowerCase();

		SubscriberMappings sm = new SubscriberMappings(mappings, mappingTypes);
		if(sm != null && sm.prefixCount <0) {
			internalLogout(domain, subscriberName, sm);
		} else {
			internalIPV6Logout(domain, subscriberName, sm);
		}

		if (isLoggingEnabled()) {
			UserLog.info("SM",
					UserLogMessages.get(
							"SmmMbean.logout",
							new String[] { "Subscriber: " + subscriberName
									+ ' ' + sm }));
		}

		return true;
	}

	/**
	 * Logs out whichever subscriber owns the single given mapping. The name is not needed.
	 */
	public boolean logoutByMapping(String mapping, short mappingType, String domain) throws  SubscriberDoesNotExistException,
		SubscriberMappingException, DomainNotFoundException, NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException 
	{
		SubscriberMappings sm = new SubscriberMappings(
				new String[] { mapping }, new short[] { mappingType });
		try {
			if(sm != null && sm.prefixCount <0) {
				internalLogoutByMapping(domain, sm);
			} else {
				internalLogoutByIPV6Mapping(domain, sm);
			}
		} catch (SubscriberDoesNotExistException e) {
			// The exception is rethrown with a message naming the mapping that was looked up.
			throw new SubscriberDoesNotExistException("Subscribers does not exist in the subscriber database for the mapping "+mapping);
		}
		
		if (isLoggingEnabled())
		   UserLog.info("SM", UserLogMessages.get("SmmMbean.logoutByMapping", new String[] {sm.toString()}));
		
		return true;
	}

	/**
	 * The name is normalised the same way as in login, so lookups match the stored names.
	 */
	public boolean subscriberExists(String name)
	{
		if (!subscriberNameCaseSensitivity && name != null)
			name = name.toLowerCase();
		
		return subscriberDb.exists(name);
	}
	
	public boolean vpnExists(String name)
	{
		// VPN names are looked up exactly as given, with no case normalisation.
		return subscriberDb.vpnExists(name);
	}
	

	/**
	 * A subscriber counts as logged in when it has a domain plus a VLAN or IP-range mapping, or
	 * any MPLS VPN mapping regardless of domain.
	 */
	public boolean subscriberLoggedIn(String subscriberName)
			throws SubscriberIllegalName, InterruptedException
	{		
		Subscriber s = null;
		
		try {
			SubscriberName sn = new SubscriberName(subscriberName);
			s = getSubscriber(sn);
		} catch (SubscriberDoesNotExistException e) {
			// An unknown subscriber is reported as not logged in rather than raising an error.
			return false;
		}
    return (!(s.getDomain() == null || (!s.hasVlanMappings() && !s.hasIpRangeMappings())) || s.hasMplsvpnMappings());
	}
	
    public String getSubscriberDomain(String subscriberName) throws SubscriberDoesNotExistException 
    {
      if (!subscriberNameCaseSensitivity && subscriberName != null)
        subscriberName = subscriberName.toLowerCase();
        
      return subscriberDb.getSubscriberDomain(subscriberName);
    }

	/**
	 * Any existing subscriber with this name is removed first, so the call replaces the subscriber
	 * rather than merging into it. No subscriber lock is taken.
	 */
	public void addSubscriber(String subscriberName, String[] mappings, short[] mappingTypes, String[] propertyKeys, String[] propertyValues, String[] customPropertyKeys, String[] customPropertyValues, String domain) 
		throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberMappingException, ValueDoesNotMeetConstraintsException, InterruptedException, VpnMappingException, VpnDoesNotExistException, DomainNotFoundException
	{
		if (subscriberExists(subscriberName))
			removeSubscriber(subscriberName);
		
		SubscriberName sn = new SubscriberName(subscriberName);

		SubscriberMappings sm = new SubscriberMappings(mappings, mappingTypes);
		IpRangeAndExpirationTime[] ipexps = null;
		
		if (sm.getIpRanges() != null)
		{
			// IP ranges are wrapped without an explicit expiration time.
			ipexps = new IpRangeAndExpirationTime[sm.getIpRanges().length];
			for (int i = 0; i < ipexps.length; i++)
				ipexps[i] = new IpRangeAndExpirationTime(sm.getIpRanges()[i]);
		}
		
		/* Split add-on packages off the package id and pass them on as an attribute */
		String addOnPackages = null;
		String[] attributesNames = null;
		String[] attributesValues = null;
		if (SmmConfig.isAddonPackageEnabled()) {
			int packageIndex = -1;
			if (propertyKeys != null) {
				packageIndex = ArrayUtilities.findInArray(
						"packageId",
						propertyKeys);

				if (packageIndex != -1) {
					try {
						String[] splittedValues = DBUtilities
								.validateAndSeparateBaseAddOnPackage(propertyValues[packageIndex]);
						if (splittedValues != null) {
							propertyValues[packageIndex] = splittedValues[0];
							if (splittedValues[1] != null) {
								addOnPackages = splittedValues[1];
							}
						}
					} catch (Exception e) {
						throw new IllegalArgumentException(e.getMessage());
					}
				}
			}
			if (SmmConfig.isAddonPackageEnabled() && packageIndex != -1) {
				// The attribute arrays start empty because this method takes no attributes of its
				// own.
				attributesNames = ArrayUtilities.mergeStringTOArrays(null,
						"addOnPackage");
				attributesValues = ArrayUtilities.mergeStringTOArrays(null,
						addOnPackages);
			}
		}
		
		
		SubscriberProperty[] betterPropValues = createSubscriberPropertyArray(propertyKeys, propertyValues);

		if (logcat.isDebugEnabled())
			logcat.debug("addSubscriber(): sm = ["+sm+"], domain='"+(domain == null ? "null" : domain)+"'.");
		Subscriber s = Subscriber.createSubscriber(sn, ipexps, sm.tunneledIpRanges, sm.communities, customPropertyKeys, customPropertyValues, propertyKeys, betterPropValues);

		if(SmmConfig.isAddonPackageEnabled()) {
			loginSimple(s, domain, false, true,attributesNames,attributesValues);
			
		} else {
			loginSimple(s, domain, false, true);
		}	      
	}

	/**
	 * Always returns true, and failures are reported through exceptions.
	 */
	public boolean removeSubscriber(String subscriberName) 
		throws SubscriberIllegalName, SubscriberDoesNotExistException, InterruptedException, DBSqlException
	{
		SubscriberName sn = new SubscriberName(subscriberName);
		removeSubscriber(sn);
		return true;
	}

    public String[] getSubscriberNamesInDomain(String lastBulkEnd, int numOfSubscribers, String domain)
    throws SubscriberIllegalName, DomainNotFoundException
    {

        SubscriberName sn = null;
        if(lastBulkEnd != null)
        {
            sn = new SubscriberName(lastBulkEnd);
        }

        // check that the domain, or the domain its alias stands for, exists
        if(!domainManagers.containsKey(domain))
        {
            String dom = getDomainByAlias(domain);
            if(!domainManagers.containsKey(dom))
            {
                throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
            }
        }

        Subscriber[] s = getSubscribersInDomain(sn, numOfSubscribers, domain);
        // A null lookup result is returned as null, not as an empty array.
        if(s!=null)
        {
            String[] names = new String[s.length];
            for(int i=0; i<names.length; i++)
            {
                names[i] = s[i].getSubscriberName().getName();
            }
            return names;
        }
        return null;

    }

    public String[] getSubscriberNamesInDomainByMapping(String lastBulkEnd, int numOfSubs, String domain, String mappingType)
        throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberDomainException, DomainNotFoundException
    {
        // Zero or negative counts are rejected. No domain existence check is made here.
        if (numOfSubs <= 0){
            throw new IllegalArgumentException("Number of subscribers should be >= 1");
        }

        if (logcat.isDebugEnabled()) logcat.debug("getSubscriberNamesByMapping for the mapping type "+mappingType+" in Domain='"+domain+"'");
        String[] subNames = subscriberDb.getSubscriberNamesInDomainByMapping(lastBulkEnd, numOfSubs, domain, mappingType);
        return subNames;
    }


    public String[] getSubscriberNamesWithPrefix(String lastBulkEnd, int numOfSubscribers, String prefix)
            throws SubscriberIllegalName
    {

        SubscriberName sn = null;
        if(lastBulkEnd != null)
        {
            sn = new SubscriberName(lastBulkEnd);
        }


        Subscriber[] s = getSubscribersWithPrefix(sn, numOfSubscribers, prefix);
        if(s!=null)
        {
            String[] names = new String[s.length];
            for(int i=0; i<names.length; i++)
            {
                names[i] = s[i].getSubscriberName().getName();
            }
            return names;
        }
        return null;

    }

    public String[] getSubscriberNamesWithSuffix(String lastBulkEnd, int numOfSubscribers, String suffix)
            throws SubscriberIllegalName
    {

        SubscriberName sn = null;
        if(lastBulkEnd != null)
        {
            sn = new SubscriberName(lastBulkEnd);
        }


        Subscriber[] s = getSubscribersWithSuffix(sn, numOfSubscribers, suffix);
        if(s!=null)
        {
            String[] names = new String[s.length];
            for(int i=0; i<names.length; i++)
            {
                names[i] = s[i].getSubscriberName().getName();
            }
            return names;
        }
        return null;

    }

    private void translateDefaultPoliciesForSingleDomain(String domain, ExtendedProperties policy, ExtendedProperties defaultPolicy)
    {
        try {
            if(defaultPolicy != null){
                //Insure that all default keys that are not specified in the new policy will be added before refreshing the policy with the new properties
                String[] defaultKeys = defaultPolicy.getPropertyNames("");
                for(int i = 0 ; i < defaultKeys.length ; i ++){
                    String key = defaultKeys[i];
                    if(policy.getProperty(key) == null){
                        policy.setProperty(key,defaultPolicy.getProperty(key));
                    }
                }
            }
            // values and keys are index-aligned: values[i] is the int form of keys[i]. Both
            // mappers must be read with the same index for a domain.
            int[] values = new int[policy.size()];
            String[] keys = policy.getPropertyNames("");
            for(int i=0; i<keys.length; i++)
            {
                values[i] = createIntSubscriberProperty(keys[i], policy.getProperty(keys[i]), true);
            }
            defaultSubscriberPolicies.addValuesObject(domain, values);
            defaultPolicyKeys.addValuesStringArray(domain, keys);

        } catch (Exception exp) {
            String msg = "Unable to translate domain default policy: ";
            logcat.error(msg, exp);
            throw new IllegalArgumentException(msg+exp.getMessage());
        }
    }

    public boolean getVerifyProperties()
    {
        return verifyProperties;
    }

    public final void setVerifyProperties(boolean enable)
    {
        verifyProperties = enable;
    }

    public String getProperty(String subscriberName, String key)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        SubscriberProperty sp = getProperty(sn,key);
        // null is returned both when the property is absent and when its value is null.
        if(sp==null)
        {
            return null;
        }
        Object o = sp.getValue();
        if(o==null)
        {
            return null;
        }
        return o.toString();
    }


    public void setProperty(String subscriberName, String key, String value)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, ValueDoesNotMeetConstraintsException,
        InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException
    {
        SubscriberName sn = new SubscriberName(subscriberName);

        // allow multiple add-on packages to be passed by the client
        SubscriberProperty sp = null;
        // For packageId with add-on packages enabled, the value may carry a base package and
        // add-on packages. addons[0] is the base package; addons[1] holds the add-on part or is
        // null.
        if(("packageId".equals(key)) && SmmConfig.isAddonPackageEnabled()){
            try{
                // get base package id and addon package id if any
                String[] addons = DBUtilities.validateAndSeparateBaseAddOnPackage(value);

                // update subscriber add-on package if given by client
                if(addons[1] != null){
                    // Add-on packages are written to the database before the base package property
                    // is built and set. If a later step fails, the add-on change is already
                    // stored.
                    subscriberDb.updateAddOnPackages(subscriberName, addons[1]);
                }

                // create the new base package property
                sp = createSubscriberProperty(key,addons[0],verifyProperties);

            }
            catch(Exception e){
                // Every exception in this block, including a base package value that fails its
                // constraints, surfaces as this same IllegalArgumentException message.
                throw new IllegalArgumentException("Add-On Package values should be unique");
            }
        }

        else{
            sp = createSubscriberProperty(key,value,verifyProperties);
        }


        setProperty(sn,key,sp);
    }

    public String getCustomProperty(String subscriberName, String key)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        Object o = getCustomProperty(sn,key);
        if(o==null)
        {
            return null;
        }
        return o.toString();
    }

    public void setCustomProperty(String subscriberName, String key, String value)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        setCustomProperty(sn,key,value);
    }

    public String removeCustomProperty(String subscriberName, String key)
        throws SubscriberDoesNotExistException, SubscriberIllegalName, InterruptedException
    {
        SubscriberName sn = new SubscriberName(subscriberName);
        return removeCustomProperty(sn, key);
    }

    public String getSubscriberNameByMapping(String mapping, short mappingType, String domain)
        throws SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException,
        DomainNotFoundException, NotASubscriberDomainException, SubscriberDomainMappingException
    {
        if (logcat.isDebugEnabled()) logcat.debug("getSubscriberNameByMapping(): mapping='"+mapping+"', mappingType="+mappingType+", domain='"+domain+"'.");

        if(!domainManagers.containsKey(domain))
        {
            String dom = getDomainByAlias(domain);
            if(!domainManagers.containsKey(dom))
            {
                throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
            }
        }

        String name;
        name = getSubscriberNameByMapping(mapping,mappingType);
        if(name!=null)
        {
            String existingDomain = subscriberDb.getSubscriberDomain(name);
            // The stored domain is compared with the domain argument exactly as given.
            if(!domain.equals(existingDomain))
            {
                StringBuilder strBuild = new StringBuilder();
                strBuild.append("Subscriber ");
                strBuild.append(name);
                strBuild.append(" has domain ");
                strBuild.append(existingDomain);
                strBuild.append(" and Subscriber ");
                strBuild.append(name);
                strBuild.append(" not belongs to ");
                strBuild.append(domain);
                strBuild.append(" domain");

                // The message is the same either way. A request for "subscribers" gets
                // NotASubscriberDomainException; any other domain gets
                // SubscriberDomainMappingException.
                if("subscribers".equals(domain)){
                    throw new NotASubscriberDomainException(strBuild.toString(),domain);
                }else{
                    throw new SubscriberDomainMappingException(strBuild.toString(),domain);
                }
            }
            return name;
        }
        // Reached only when no subscriber is found for the mapping.
        throw new SubscriberDoesNotExistException("Subscriber does not exist in the subscriber database for the mapping "+mapping);
    }

    // resolve domain name - alias submitted by the client like "*" or "subscribers"
    private String resolveDomainName(String domain) throws DomainNotFoundException{
        // Returns a registered domain name unchanged, or an alias replaced by its target. A null
        // domain resolves through the "*" alias, and stays null when that target is not
        // registered.
        if (domain != null){
            if(domainManagers == null) {
                throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
            }
            else {
                if(!domainManagers.containsKey(domain)){
                    String dom = getDomainByAlias(domain);
                    if(!domainManagers.containsKey(dom)){
                        throw new DomainNotFoundException("No such domain '"+domain+'\'',domain);
                    }
                    else{
                        domain = dom;
                    }
                }
            }
        }
        else {
            //try to use default domain alias:
            String dom = getDomainByAlias("*");
            if(!domainManagers.containsKey(dom)){
                domain = null;
            }
            else{
                domain = dom;
            }
        }
        return domain;
    }

    public void vpnLogin(String vpnName, String[] mappings, short[] mappingTypes, String domain)
                throws VpnMappingException, DomainNotFoundException
    {
        VpnMappings vpnMappings = new VpnMappings(mappings, mappingTypes);

        // Mapping conflicts are checked before the name is validated and before the domain is
        // resolved.
        vpnMappings.checkVpnConflicts(vpnName);

        // validate vpn name if given
        if(vpnName!=null){
            VpnName.checkValidity(vpnName);
        }

        // get domain name
        domain = resolveDomainName(domain);

        // translate "subscribers" to the domain aliased by "*"
        if((domain!=null) && domain.equals("subscribers")){
            String dom = getDomainByAlias("*");
            if(domainManagers.containsKey(dom))
            {
                domain = dom;
            }
        }

        DataRepository.VpnData[] vpnarr = null;

        // Pull mode is checked after all input validation, so input errors are reported first.
        // Nothing has been written to the database at this point.
        if(getPullMode())
        {
            String err = "pull mode is not supported for vpns";
            logcat.error(err);
            throw new VpnMappingException(err);
        }

        vpnarr = subscriberDb.updateVpnAndReturnIfChanged(domain, vpnName, new DataRepository.VpnMappingsData(vpnMappings));

        sendUpdateToSce(vpnarr);

        // Counted on every call that gets this far, whether or not any VPN changed.
        vpnLoginCount.increaseCount();
        if(isLoggingEnabled())
        {
            if(vpnName != null)
            {
                String msg;
                if(domain != null){
                    msg = "VPN: "+vpnName+", Domain: "+domain+", Mappings: "+vpnMappings;
                }
                else{
                    msg = "VPN: "+vpnName+", Mappings: "+vpnMappings;
                }

                UserLog.info("SM", UserLogMessages.get("SmmMbean.vpnLogin", new String[]{msg}));
            }
            else
            {
                // With no VPN name, only the first removed label and the first removed PE of each
                // changed entry are logged.
                if(vpnarr != null)
                {
                    for(int i = 0;i < vpnarr.length;i++)
                    {
                        Integer[] removedLabels = vpnarr[i].getRemovedMappings().getLabels();
                        long[] removedPEs = vpnarr[i].getRemovedMappings().getPeIpAddrs();
                        if(removedLabels != null && removedPEs != null)
                        {
                            UserLog.info("SM", UserLogMessages.get("SmmMbean.bypassedVpnLogin",
                                    new String[]{"MPLS label "+removedLabels[0]+" was removed from PE "+IPUtilities.ipLongToString(removedPEs[0])}));
                        }
                    }
                }
            }
        }
    }

    public String vpnLogoutByBgp(long lowBgpIp, long highBgpIp, long RD) throws DomainNotFoundException,
                                                                                NotASubscriberDomainException
    {

        SmmDomainHandler domainHandler = null;

        DataRepository.VpnData vpnData = null;

        // Here pull mode raises UnsupportedOperationException, while vpnLogin and vpnLogout raise
        // VpnMappingException.
        if(getPullMode())
        {
            String err = "pull mode is not supported for vpns";
            logcat.error(err);
            throw new UnsupportedOperationException(err);
        }

        vpnData = subscriberDb.deleteVpnMappingsByBgp(lowBgpIp, highBgpIp, RD);

        // An update goes to the SCE only when some removed mappings concern it.
        if((vpnData != null) && vpnData.getRemovedMappings().hasMappingsForSCE())
        {
            logcat.debug("logging out vpn "+vpnData.getName());
            domainHandler = getDomainManager(vpnData.getDomain());
            domainHandler.sendVpnUpdate(vpnData);
        }

        // Counted even when no VPN matched the BGP range.
        vpnLogoutCount.increaseCount();
        if(isLoggingEnabled() && (vpnData != null))
        {
            UserLog.info("SM", UserLogMessages.get("SmmMbean.vpnLogout", new String[]{vpnData.getName()+' '+vpnData.getRemovedMappings().toString()}));
        }

        if(vpnData != null)
            return vpnData.getName();
        return null;
    }

    public boolean vpnLogout(String vpnName, String[] mappings, short[] mappingTypes)
        throws VpnMappingException, VpnDoesNotExistException, DomainNotFoundException,
        NotASubscriberDomainException
    {
        // An unknown VPN returns false before its mappings are validated, so malformed mappings
        // for such a VPN raise no error.
        if(!subscriberDb.vpnExists(vpnName))
        {
            return false;
        }

        VpnMappings vpnMappings = new VpnMappings(mappings, mappingTypes);

        vpnMappings.checkVpnConflicts(vpnName);

        String domain = subscriberDb.getVpnDomain(vpnName);

        if(domain == null)
        {
            logcat.error("Domain of subscriber "+vpnName+" cannot be retrieved");
            return false;
        }

        // The domain handler is fetched before the pull-mode check.
        SmmDomainHandler domainHandler = getDomainManager(domain);

        if(getPullMode())
        {
            String err = "pull mode is not supported for vpns";
            logcat.error(err);
            throw new VpnMappingException(err);
        }

        DataRepository.VpnData vpnData = subscriberDb.deleteVpnMappingsByName(domain, vpnName,
                new DataRepository.VpnMappingsData(vpnMappings));

        if((vpnData != null) && vpnData.getRemovedMappings().hasMappingsForSCE())
        {
            logcat.debug("logging out vpn "+vpnData.getName());
            domainHandler.sendVpnUpdate(vpnData);
        }

        vpnLogoutCount.increaseCount();
        if(isLoggingEnabled())
        {
            // Logs the requested mappings, not the ones actually removed.
            UserLog.info("SM", UserLogMessages.get("SmmMbean.vpnLogout", new String[]{vpnName+' '+vpnMappings}));
        }

        return true;
    }

    public void login(String subscriberName, String[] mappings, short[] mappingTypes,
                      String[] propertyKeys, String[] propertyValues, String domain,
                      boolean isMappingAdditive, int autoLogoutTime)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
   {
        // mark all properties as overwriting an existing property
        boolean[] overwriteIfExists = null;
        // A null propertyKeys leaves overwriteIfExists null.
        if(propertyKeys != null){
            overwriteIfExists = new boolean[propertyKeys.length];
            Arrays.fill(overwriteIfExists,true);
        }

        login(subscriberName,mappings,mappingTypes,propertyKeys,propertyValues,
                overwriteIfExists,domain,isMappingAdditive,autoLogoutTime);
    }

    public void login(String subscriberName, String[] mappings, short[] mappingTypes,
                      String[] propertyKeys, String[] propertyValues,
                      boolean[] overwriteIfExists, String domain, boolean isMappingAdditive,
                      int autoLogoutTime)
         throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {

        SubscriberLoginData loginData = new SubscriberLoginData(subscriberName,
                                                        mappings,
                                                        mappingTypes,
                                                        propertyKeys,
                                                        propertyValues,
                                                        overwriteIfExists,
                                                        domain,
                                                        isMappingAdditive,
                                                        autoLogoutTime);

        login(loginData, false);
    }



    public void debugNewlogin(String subscriberName,
                              String[] mappings,
                              short[] mappingTypes,
                              String[] propertyKeys,
                              String[] propertyValues,
                              boolean[] overwriteIfExists,
                              String domain,
                              boolean isMappingAdditive,
                              int autoLogoutTime,
                              String[] customKeys,
                              String[] customValues,
                              boolean calledFromIntroducedPull)

        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException

   {
       // Fields not set here keep their SubscriberLoginData defaults. customKeys and customValues
       // go into additionalData, not into customPropertyKeys and customPropertyValues.
       SubscriberLoginData subData = new SubscriberLoginData();
       subData.subscriberName = subscriberName;
       subData.mappings = mappings;
       subData.mappingTypes = mappingTypes;
       subData.autoLogoutTime  = autoLogoutTime;
       subData.isMappingAdditive = isMappingAdditive;
       subData.overwriteIfExists = overwriteIfExists;
       subData.domain = domain;
       subData.propertyKeys = propertyKeys;
       subData.propertyValues = propertyValues;

       Arguments args = new Arguments(customKeys, customValues);
       subData.additionalData = args;

       // Logs the whole login data at info level.
       logcat.info("debugNewlogin called: "+ subData.toString());

       login(subData, calledFromIntroducedPull);
   }

    /**
     *  Logs in the subscriber described by loginData, without attributes.
     */
    public void login(SubscriberLoginData loginData, boolean calledFromIntroducedPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {
       login(loginData, null, calledFromIntroducedPull);
    }


    /**
     *  Logs in the subscriber described by loginData, or queues an introduced pull
     *  operation when external introduced pull is enabled and the call does not
     *  come from introduced pull.
     */
    public void login(SubscriberLoginData loginData, SubscriberAttributesLoginData attrData, boolean calledFromIntroducedPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {

        // When an external pull API is registered and introduced pull is enabled, a call that did
        // not come from introduced pull is queued here instead of being processed. The queued
        // operation holds this bean and the login data. A null subscriberName never takes this
        // path and is logged in directly.
        if(isExternalPullRegistered()
           && epullApi.isIntroducedPullEnabled()
           && !calledFromIntroducedPull
           && loginData.subscriberName != null)
        {
            logcat.debug("creating external introduced pull operation, subData = "+ loginData.toString());

            // adding the info to the External Pull Queue
            ExternalIntroducedPullOperation operation = new ExternalIntroducedPullOperation(this, loginData);

            boolean is_ok = false;

            // IPv6 mappings go to their own queue
            if((loginData.mappingTypes != null) && (loginData.mappingTypes.length > 0) &&
               (loginData.mappingTypes[0] == 3))
            {
                is_ok = getIPv6ExternalPull().add(operation, 0L);
            }
            else
            {
                is_ok = getExternalPull().add(operation, 0L);
            }

            // A rejected add is only logged as a warning. The login request is dropped and the
            // caller returns normally, without an exception.
            if(!is_ok)
            {
                logcat.warn("External Operation Queue is FULL - dumping introduced pull request");
            }

            // Returning here also skips the direct login below and postLoginCmd.
            return;
        }

        String[] attrNames = null;
        String[] attrValues = null;

        if( attrData != null )
        {
            attrNames = attrData.getAttributeNames();
            attrValues = attrData.getAttributeValues();
        }

        // When autoLogoutTimes is set it takes precedence over the single autoLogoutTime. The two
        // calls differ only in that argument.
        if(loginData.autoLogoutTimes != null)
        {
            login(loginData.subscriberName,
                  loginData.mappings,
                  loginData.mappingTypes,
                  loginData.propertyKeys,
                  loginData.propertyValues,
                  loginData.overwriteIfExists,
                  loginData.domain,
                  loginData.isMappingAdditive,
                  loginData.autoLogoutTimes,
                  loginData.customPropertyKeys,
                  loginData.customPropertyValues,
                  attrNames, attrValues,
                  calledFromIntroducedPull);
        }else{
            login(loginData.subscriberName,
                  loginData.mappings,
                  loginData.mappingTypes,
                  loginData.propertyKeys,
                  loginData.propertyValues,
                  loginData.overwriteIfExists,
                  loginData.domain,
                  loginData.isMappingAdditive,
                  loginData.autoLogoutTime,
                  loginData.customPropertyKeys,
                  loginData.customPropertyValues,
                  attrNames, attrValues,
                  calledFromIntroducedPull);
        }

        // postLoginCmd runs only after the login call above returns without throwing.
        if(loginData.postLoginCmd != null)
        {
            // Execute additional logic
            loginData.postLoginCmd.execute();
        }
    }

    public void importSubsWithGiaddr(SubscriberLoginData loginData, boolean calledFromIntroducedPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {
        // Always passes no attributes and notifyExternalPull set to false.
        loginForLeg(loginData, null, calledFromIntroducedPull, false);
    }


    public  void loginForLeg(SubscriberLoginData loginData, boolean calledFromIntroducedPull, boolean notifyExternalPull)
        throws SubscriberIllegalName, SubscriberMappingException, SubscriberDomainException,
        ValueDoesNotMeetConstraintsException, WrapperException,
        InterruptedException, VpnMappingException, VpnDoesNotExistException
    {
       loginForLeg(loginData, null, calledFromIntroducedPull, notifyExternalPull);
    }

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

    private ExternalPullApi ipv6EpullApi = null;

    protected static final String SMM_RELATIVE_PATH = "smm";
    protected static final String SMM_FILE_SYSTEM_RELATIVE_PATH = "database";
    public static final String MBEAN_NAME_STRING = "SMM";
    protected static final int INTERNAL_STATE_FILE_VER = 1;
    protected static final String INTERNAL_STATE_FILE_ID = "SmmMBeanState";
    protected static final String INTERNAL_STATE_FILENAME = "states/smm.dat";
    public static final int MINIMAL_SE_FAIL_TIMEOUT = 90;
    public static final int MINIMAL_LEG_FAIL_TIMEOUT = 30;

    /**
     * Accumulates package retrieval time in milliseconds from zero and reports the running total
     * as the counter value.
     */
    class TotalPkgTimeCounter extends StatsVarAttribute {

        private long pkgTotalTimeInMilli = 0;

        public TotalPkgTimeCounter() {
            super(STATS_PKG_TOTAL_TIME);
        }

        protected long getCounterValue() {
            return pkgTotalTimeInMilli;
        }

        public void addToCounter(long value) {
            pkgTotalTimeInMilli += value;
        }
    }

    /**
     * Accumulates login time in milliseconds from zero and reports the running total as the
     * counter value.
     */
    class TotalLoginTimeCounter extends StatsVarAttribute {

        private long loginTotalTimeInMilli = 0;

        public TotalLoginTimeCounter() {
            super(STATS_LOGIN_TOTAL_TIME);

        }

        protected long getCounterValue() {
            return loginTotalTimeInMilli;
        }

        public void addToCounter(long value) {
            loginTotalTimeInMilli += value;
        }
    }

    public SmmMbean() {
        domainManagers = new HashMap();
    }

    public ObjectName getObjectName() {
        return MBeanNames.SMM;
    }

    // Implement SupportInformationAppendixFilesProvider interface
    public Enumeration getSupportInformationAppendixFiles() {
        Vector files = new Vector();
        String[] fileNames =
                new String[] {
                "/var/adm/messages", "/var/log/syslog", "/var/log/messages",
                (String) java.lang.System.getProperties().get("user.home") + "/sm.sh",
                "/etc/system", "/etc/sysctl.conf", "/etc/hosts",
                "/var/TimesTen/sys.odbc.ini",
                FileManagerMBean.getRoot() + "env.txt"};
        try {
            // Any failure reading the topology, including a null value, is caught below. In that
            // case only the base file list is offered.
            String topology =
                    (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE,
                    "Topology");
            // The cluster files are added only when the topology is exactly "cluster".
            if (topology.equals("cluster")) { // Add files only for cluster case, in non- cluster cases, ignore them so not to confuse
                String[] clusterFileNames =
                        new String[] {
                        "/etc/VRTSvcs/conf/config/main.cf", "/var/VRTSvcs/log/engine_A.log",
                        "/opt/VRTSvcs/bin/SubscriberManager/MANIFEST"};
                fileNames = ArrayUtilities.mergeArrays(fileNames, clusterFileNames);
            }
        }
        catch (Exception ex) {
            // Currently ignore the exception (and reduce the file list to a minimum) but this method will probably not throw exceptions anyways.
            logcat.error(ex, ex);
        }

        // Only paths that are existing, readable regular files are returned. Directories and
        // missing paths are silently skipped.
        for (int i = 0; i < fileNames.length; i++) {
            java.io.File file = new java.io.File(fileNames[i]);
            if (file.isFile() && file.canRead())
                files.add(file);
        }

        return files.elements();
    }

    public void supportInformationFilesAdded() {
    } // empty


    public void postDeregister() {
        // A teardown failure is only logged. The database reference is cleared in either case
        // before the superclass deregisters.
        if (subscriberDb != null) {
            try {
                subscriberDb.teardown();
            }
            catch (Exception e) {
                logcat.error("failure in closing SM DB", e);
            }

        }

        subscriberDb = null;
        super.postDeregister();
    }

    public void stopMBean() {
        // Each periodic job has its scheduler task removed before its running work is killed, so
        // the scheduler cannot start a new run after the kill.
        if (expirationLogout != null) {
            expirationLogout.removeExpirationLogoutTask();
            expirationLogout.killExpirationLogoutRun();
        }

        if (inactiveSubsRemoval != null) {
            inactiveSubsRemoval.removeSchedulerTask();
            inactiveSubsRemoval.killInactiveSubsRemovalRun();
        }

        if (maxSubscriberCheckTask != null) {
            maxSubscriberCheckTask.removeSchedulerTask();
            maxSubscriberCheckTask.killMaxSubscriberCheckTaskRun();
        }

        // Listeners are closed before the domains are cleared. Otherwise a domain-added event
        // arriving during shutdown could register a new handler after the clearing.
        closeDomainManagerListener();
        closeLEGFailureListener();
        clearDomains();
        SceContainer.getInstance().stop();
        if (SmmConfig.getLoginWithQuotaSupport())
            LogonOperationWithQuota.shutDownThread();
        super.stopMBean();
    }

    public void startMBean() {
        super.startMBean();
    }

    public void postAllRegister() {
        super.postAllRegister();

        // register as a provider of support information files
        AgentDelegate.addSupportFilesProvider(this);

        // The counters are created here, after registration, so they stay null until
        // postAllRegister has run.
        loginCount = new SyncStatsVar(STATS_LOGIN_COUNT);
        logoutCount = new SyncStatsVar(STATS_LOGOUT_COUNT);
        pullCount = new SyncStatsVar(STATS_PULL_COUNT);
        autoLogoutCount = new StatsVar(STATS_AUTO_LOGOUT_COUNT);
        vpnLoginCount = new SyncStatsVar(STATS_VPN_LOGIN_COUNT);
        vpnLogoutCount = new SyncStatsVar(STATS_VPN_LOGOUT_COUNT);
        loginTotalTimeInMilli = new TotalLoginTimeCounter();
        policyTotalTimeInMilli = new TotalPkgTimeCounter();
        expirationLogout = new ExpirationLogout(this, SchedulerApiFactory.createSchedulerApi(getMBeanServer()), epullApi, subscriberDb);
        // The expiration task is always created, but it is only enabled when the tasks'
        // operational state allows auto logout.
        if (smmTasksOperationalStateAgent.canEnableAutoLogoutTask()) {
            expirationLogout.enable();
        }

        inactiveSubsRemoval = new InactiveSubsRemoval(this, SchedulerApiFactory.createSchedulerApi(getMBeanServer()), subscriberDb);
        // 10 * 60 = 600 is the period handed to the scheduler task.
        inactiveSubsRemoval.addSchedulerTask(10 * 60);

        // init the MaxSubscriberCheckTask instance
        maxSubscriberCheckTask = new MaxSubscriberCheckTask(this, SchedulerApiFactory.createSchedulerApi(getMBeanServer()), subscriberDb);
        // The same period of 10 * 60 = 600 as the inactive subscriber removal task.
        maxSubscriberCheckTask.addSchedulerTask(10 * 60);

        subscriberProvider = new ApplicationSubscriberProvider(getMBeanServer());
        SceContainer.getInstance().init(getMBeanServer());
        // The LEG failure handler must exist before initLEGFailureListener runs, because that
        // method registers this field with the event manager.
        legFailureHandler = new LEGLinkFailureHandler(this);
        initDomainManagerListener();
        initLEGFailureListener();
        initDomains();
        try {
            // The attribute value is cast and unboxed. If the attribute is missing, of another
            // type or null, the exception is only logged and the previous value stays, which
            // starts as true.
            clearDomainAssociations = (Boolean) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "ClearDomain");
        } catch (Exception ex) {
            logcat.error(ex, ex);
        }
        
        try {
            // A failure here is only logged as a warning, so registration still completes without
            // the application subscriber info.
            loadApplicationSubInfo();
        }catch(Exception e) {
            logcat.warn("got an exception during load application file ", e);
        }
    }



    //implement interface DomainManagerEventListener
    public void domainAdded(DomainEvent ev) {
        try {
            logcat.debug("Got event: domain added - " + ev.domainName);
            // Domains that are not subscriber domains raise NotASubscriberDomainException, which
            // is expected and ignored below.
            addDomainHandler(ev.domainName);
        }
        catch (NotASubscriberDomainException e) {
            //do nothing. everything is ok (not a sm domain)
        }
        catch (Exception e) {
            logcat.error("Smm failure while adding a domain handler for " +
                         ev.domainName, e);
        }
    }

    public void domainRemoved(DomainEvent ev) {
        try {
            logcat.debug("Got event: domain removed - " + ev.domainName);
            // DomainNotFoundException means no handler existed for the domain, so there was
            // nothing to stop.
            removeDomain(ev.domainName);
        }
        catch (DomainNotFoundException e) {
            //do nothing nothing was stopped. everything is ok.
        }
        catch (Exception e) {
            logcat.error("Smm failure while removing domain handler of " +
                         ev.domainName, e);
        }
    }

    public void domainNameChanged(DomainEvent ev) {

    }

    public void domainPropertiesUpdated(DomainEvent ev) {

    }

    public void domainPropertiesCleared(DomainEvent ev) {

    }

    private synchronized void initDomainManagerListener() {
        try {
            // The arguments here must match the ones given to removeEventListener in
            // closeDomainManagerListener, or this listener would stay registered.
            getEventManagerApi().
                    addEventListener(MBeanNames.DOMAIN_MANAGER, 0,
                                     2, this, null
                    );
        } catch (Exception e) {
            logcat.error("Failed to register a lsitener to a DomainManager.",
                         e);
        }
    }

    private synchronized void closeDomainManagerListener() {
        try {
            //removing the registered listener for Domain Manager events
            getEventManagerApi().
                    removeEventListener(MBeanNames.DOMAIN_MANAGER,
                                        0,
                                        2, this);

        }
        catch (Exception e) {
            logcat.error(
                    "Failed to unregister a listener from a DomainManager.",
                    e);
        }
    }


    private void initLEGFailureListener() {
        try {
            // The arguments here must match the ones given to removeEventListener in
            // closeLEGFailureListener, or the handler would stay registered.
            getEventManagerApi().
                    addEventListener(MBeanNames.PRPC, 0,
                                     6,
                                     legFailureHandler, null);
        }
        catch (Exception exp) {
            logcat.error("failure in registering LEG failure handler", exp);
        }
    }


    private synchronized void closeLEGFailureListener() {
        // Returns at once if the handler was never created or was already closed, so a repeated
        // stop leaves it untouched.
        if (legFailureHandler == null) {
            return;
        }
        try {
            getEventManagerApi().
                    removeEventListener(MBeanNames.PRPC,
                                        0,
                                        6, legFailureHandler);
        }
        catch (Exception e) {
            logcat.warn("Failure in removing LEG failure handler", e);
        }
        // Clear operations are stopped and the field nulled even when removing the listener
        // failed.
        legFailureHandler.stopAllClearOperations();
        legFailureHandler = null;
    }

    public static String getName() {
        return "SMM:name=SMM";
    }

    public String getErrorDuringDBSetup() {
        return errorDuringDBSetup;
    }

    public static String[] getCriticalErrors(boolean detail) {
        String[] values;

        // The array is filled while holding the list's lock, so its order matches the list, oldest
        // first, at one moment in time.
        synchronized (criticalErrors) {
            values = new String[criticalErrors.size()];

            int criticalErrorSize = criticalErrors.size();
            CriticalError ce;

            for (int i = 0; i < criticalErrorSize; i++) {
                ce = (CriticalError) criticalErrors.get(i);

                // With detail set and an exception present, the entry is the message followed by
                // the full stack trace. Otherwise it is the message, then a space and the
                // exception's own message when there is an exception.
                if (detail && (ce.exception != null)) {
                    StringWriter swriter = new StringWriter(200);
                    PrintWriter pwriter = new PrintWriter(swriter);
                    pwriter.println(ce.msg);
                    ce.exception.printStackTrace(pwriter);
                    pwriter.close();
                    values[i] = swriter.getBuffer().toString();
                }
                else
                    values[i] = ce.msg + (ce.exception != null ? ' ' + ce.exception.getMessage() : "");
            }
        }

        return (values);
    }

    public static void addCriticalError(String error) {
        addCriticalError(error, null, false);
    }

    public static void addCriticalError(String error, Exception exception) {
        addCriticalError(error, exception, false);
    }

    public static void addCriticalError(String error, Exception exception, boolean isConfigurationError) {
        synchronized (criticalErrors) {
            // The list is capped: once it holds more than 100 entries, only the first ten are kept
            // and the new one is appended after them. The list therefore never grows past 101
            // entries, and after a trim it holds 11. Everything between the tenth entry and the
            // newest one is dropped.
            if (criticalErrors.size() > 100) { // this is to prevent an unbounded amount of critical errors

                ArrayList tmp = new ArrayList();

                // keep only the first 10 critical errors
                for (int i = 0; i < 10; i++) {
                    tmp.add(criticalErrors.get(i));
                }

                criticalErrors = tmp;
            }

            criticalErrors.add(new CriticalError(error, exception, isConfigurationError));
        }
    }

    /**
     * One recorded error: its message, an optional exception, and whether
     * clearCriticalConfigurationErrors may remove it.
     */
    private static class CriticalError {

        @Override
        public String toString() {
            return super.toString();
        }

        public CriticalError(String msg, Exception exception, boolean isConfigurationError) {
            this.msg = msg;
            this.exception = exception;
            this.isConfigurationError = isConfigurationError;
        }

        public String msg;
        public Exception exception;
        public boolean isConfigurationError;
    }

    public static void clearCriticalErrors() {
        criticalErrors = new ArrayList();
    }

    public static void clearCriticalConfigurationErrors() {
        synchronized (criticalErrors) {
            // Entries are removed through the iterator while holding the list's lock. Only
            // configuration errors go; all others stay in their order.
            for (Iterator iter = criticalErrors.iterator(); iter.hasNext(); ) {
                CriticalError cur = (CriticalError) iter.next();

                if (cur.isConfigurationError)
                    iter.remove();
            }
        }
    }

    public void setAttribute(javax.management.Attribute attribute) throws
            javax.management.AttributeNotFoundException, javax.management.
            InvalidAttributeValueException, javax.management.MBeanException,
            javax.management.ReflectionException {
        // preSetAttribute runs before any name is examined, including for names passed on to the
        // superclass.
        preSetAttribute(attribute);

        String name = attribute.getName();
        // Each known name needs an exact boxed type: Integer, Boolean or Long as checked below.
        // For example, a Long given for an Integer attribute is rejected with
        // InvalidAttributeValueException. Values of the right type are stored as given.
        if (name.equals("outputQueueThreshold")) {
            if (attribute.getValue() instanceof Integer) {
                outputQueueThresholdPercent = ( (Integer) attribute.getValue()).
                        intValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("broadcastErrorNotifications")) {
            if (attribute.getValue() instanceof Boolean) {
                broadcastErrorNotifications = ( (Boolean) attribute.getValue()).
                        booleanValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("broadcastUpdateNotifications")) {
            if (attribute.getValue() instanceof Boolean) {
                broadcastUpdateNotifications = ( (Boolean) attribute.getValue()).
                        booleanValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("pullMode")) {
            if (attribute.getValue() instanceof Boolean) {
                // pullMode, expiration, logging, ignore-logout, additive-mapping and bulk-size
                // values go through their setters rather than being assigned directly.
                setPullMode( ( (Boolean) attribute.getValue()).booleanValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("linkFail.LegSm.ClearAllMappings")) {
            if (attribute.getValue() instanceof Boolean) {
                legSmLinkFailClearAllMappings = ( (Boolean) attribute.getValue()).
                        booleanValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("linkFail.LegSm.Timeout")) {
            if (attribute.getValue() instanceof Integer) {
                legSmLinkFailTimeout = ( (Integer) attribute.getValue()).
                        intValue();
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("ExpirationLogout.Interval")) {
            // This attribute alone needs a Long, not an Integer.
            if (attribute.getValue() instanceof Long) {
                setExpirationTaskTimeInterval( ( (Long) attribute.getValue()).
                                              longValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting long value");
        }
        else if (name.equals("ExpirationLogout.Rate")) {
            if (attribute.getValue() instanceof Integer) {
                setExpirationTaskMaxRate( ( (Integer) attribute.getValue()).
                                         intValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("isLoggingEnabled")) {
            if (attribute.getValue() instanceof Boolean) {
                setLoggingEnabled( ( (Boolean) attribute.getValue()).booleanValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("ignoreLogoutNotification")) {
            if (attribute.getValue() instanceof Integer) {
                setIgnoreLogoutNotification( ( (Integer) attribute.getValue()).
                                            intValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting integer value");
        }
        else if (name.equals("additiveMappingPullMode")) {
            if (attribute.getValue() instanceof Boolean) {
                setAdditiveMappingPullMode( ( (Boolean) attribute.getValue()).
                                           booleanValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("loginBulkSizeForMpls")) {
            if (attribute.getValue() instanceof Integer) {
                setLoginBulkSizeForMpls( ( (Integer) attribute.getValue()).
                                        intValue());
            }
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");

        }
        else if (name.equals("appSubscriberLock")) {
            if (attribute.getValue() instanceof Boolean)
                appSubscriberLock = ( (Boolean) attribute.getValue()).booleanValue();
            else
                throw new javax.management.InvalidAttributeValueException(
                        "Expecting boolean value");
        }
        else if (name.equals("isExternalPullExclusive")) {
            if (attribute.getValue() instanceof Boolean)
                isExternalPullExclusive = ( (Boolean) attribute.getValue()).booleanValue();
            else
                throw new javax.management.InvalidAttributeValueException(
                     "Expecting boolean value");
        }
        else if (name.equals("isGetPackageBeforeLogin")) {
            if (attribute.getValue() instanceof Boolean)
                isGetPackageBeforeLogin = ( (Boolean) attribute.getValue()).booleanValue();
            else
                throw new javax.management.InvalidAttributeValueException(
                     "Expecting boolean value");
        }
        else
            super.setAttribute(attribute);
    }
}
