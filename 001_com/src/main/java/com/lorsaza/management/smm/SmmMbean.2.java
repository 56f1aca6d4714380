package com.lorsaza.management.smm;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.Statistics;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.Date;
import java.util.HashSet;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * A dynamic MBean for subscriber management. Attributes are served by name in getAttribute, and
 * operations are dispatched by name and signature in invoke.
 */
public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport, ConfigurationParticipant, OperationalStateParticipant, DomainManagerEventListener, SupportInformationAppendixFilesProvider, SubscriberManagementInterface {

	/**
	 * The set holds 64-bit address keys. Methods that change it lock on the set itself.
	 */
	private HashSet<Long> ipv6Cache = new HashSet<Long>();

	protected DataRepository subscriberDb;

	// notifications related fields
	private volatile boolean broadcastErrorNotifications = true;
	/**
	 * Volatile because these flags are read and set through the MBean attribute interface without
	 * a lock.
	 */
	private volatile boolean broadcastUpdateNotifications = true;

	// logout related fields
	private ExpirationLogout expirationLogout;
	private InactiveSubsRemoval inactiveSubsRemoval;
	
	/**
	 * LinkFail - leg clear all mappings
	 */
	private boolean legSmLinkFailClearAllMappings = false;
	private int legSmLinkFailTimeout = 60;
	private KeyValuesMapper legDomainMapper = new KeyValuesMapper();

	private KeyValuesMapper domainAliases = new KeyValuesMapper();

	private static Logger logcat = Logger.getLogger(SmmMbean.class);

	/**
	 * Per-subscriber locks are keyed by subscriber name. They are used only while
	 * appSubscriberLock is true.
	 */
	private LockedObjects lockedSubscribers = new LockedObjects();

	/**
	 * Package-visible and exposed as a writable attribute.
	 */
	boolean isGetPackageBeforeLogin = false;
	private boolean pullMode = false;
	private boolean isLoggingEnabled = false;

	private boolean appSubscriberLock = true;
	private boolean subscriberNameCaseSensitivity = true;
	/**
	 * The timeout passed to each lockedSubscribers.lock call.
	 */
	private long appSubscriberLockTimout = 30000;
	
	// ExtendedVSA support - by default it is disabled
	private boolean enableExtendedVSASupport = false;

	/** 
	 * threshold for which to allow sync failures in percentages
	 */
	private int allowedSyncFailuresPercentage = 10;

	private StatsVar loginCount;
	private StatsVar logoutCount;
	private StatsVar pullCount;
	
	private TotalLoginTimeCounter loginTotalTimeInMilli=null; 
	private TotalPkgTimeCounter policyTotalTimeInMilli=null;
	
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
}
