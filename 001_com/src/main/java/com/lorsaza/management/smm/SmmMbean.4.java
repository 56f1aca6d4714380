package com.lorsaza.management.smm;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handles subscriber database operations. Each one runs under a per-name lock, and changes are
 * pushed to the domain managers and SCEs.
 */
public class SmmMbean extends com.lorsaza.management.framework.jdmk.ExtendedMBean implements
	FlushToDefaultsSupport, ConfigurationParticipant, OperationalStateParticipant, DomainManagerEventListener,
	SupportInformationAppendixFilesProvider, SubscriberManagementInterface {

	protected DataRepository subscriberDb;
	// Map between domain name and its associated domain manager
	private HashMap domainManagers;
	private static Logger logcat = Logger.getLogger(SmmMbean.class);
	/**
	 * This holds locks keyed by subscriber name. Every lock taken here is released in a finally
	 * block by the same method.
	 */
	private LockedObjects lockedSubscribers = new LockedObjects();
	private boolean isLoggingEnabled = false;
	private boolean appSubscriberLock = true;
	private boolean subscriberNameCaseSensitivity = true;
	/**
	 * Lock wait in milliseconds: 30000 is 30 seconds.
	 */
	private long appSubscriberLockTimout = 30000L;
	private com.lorsaza.management.framework.agent.StatsVar logoutCount;
	private com.lorsaza.management.framework.agent.StatsVar vpnLogoutCount;
	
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

			Subscriber sub = Subscriber.createSubscriber(subscriberDb.getSubscriber(subscriberName.getName()));
			return sub;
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


}
