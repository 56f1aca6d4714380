package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Subscriber management MBean: logout handling, debug-level control, LEG link
 * failure settings, SE synchronization and subscriber status queries.
 */
public class SmmMbean extends ExtendedMBean
							 implements FlushToDefaultsSupport, ConfigurationParticipant,
							 			OperationalStateParticipant, DomainManagerEventListener,
							 			SupportInformationAppendixFilesProvider,
										SubscriberManagementInterface{

	protected DataRepository subscriberDb;
	protected DatabaseOperationalStateAgent dbOperationalStateAgent = new DatabaseOperationalStateAgent();
	private LegOperationalStateAgent legOperationalStateAgent = new LegOperationalStateAgent();

	/**
	 * Maps domain name to SmmDomainHandler and is also the lock for every access to the map.
	 */
	private HashMap domainManagers;

	/**
	 * These flags are volatile so that readers on other threads see changes without locking.
	 */
	private volatile boolean broadcastErrorNotifications = true;
	private volatile boolean broadcastUpdateNotifications = true;

	private boolean performSeResyncOnReconnect = true;
	private boolean performSeResyncOnAppAssign = true;

	private boolean legSmLinkFailClearAllMappings = false;
	/**
	 * The setter enforces a minimum of 30 seconds.
	 */
	private int legSmLinkFailTimeout = 60; // in seconds
	private LEGLinkFailureHandler legFailureHandler;
	private KeyValuesMapper legDomainMapper = new KeyValuesMapper();

	private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper();

	private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper();

	static private Logger logcat = Logger.getLogger(SmmMbean.class);

	private int outputQueueThresholdPercent = 90;
	private boolean pullMode = false;
	private int pullSyncTaskRate = -1;
	private boolean isLoggingEnabled = false; //default value for isLoggingEnabled is false
	private boolean subscriberNameCaseSensitivity = true;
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

        String[] subPropNames = (String[]) defaultPolicyKeys.getValuesByKey(domain);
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
		defaultPolicyKeys.addValuesStringArray(cmDomainName, (String[])defaultPolicyKeys.getValuesByKey(realSubDomain));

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
		if (seconds < 30) throw new IllegalArgumentException(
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
}
