package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBUtilities;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Per-subscriber operations serialize on lockedSubscribers, keyed by subscriber name, whenever
 * appSubscriberLock is set.
 */
public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport, ConfigurationParticipant,
		OperationalStateParticipant, DomainManagerEventListener, SupportInformationAppendixFilesProvider,
		SubscriberManagementInterface {

	protected DataRepository subscriberDb;
	private static Logger logcat = Logger.getLogger(SmmMbean.class);
	private LockedObjects lockedSubscribers = new LockedObjects();
	
	private boolean appSubscriberLock = true;
	private boolean subscriberNameCaseSensitivity = true;
	
	/**
	 * Time in ms (30 seconds) to wait for a per-subscriber lock. Timing out throws
	 * InterruptedException.
	 */
	private long appSubscriberLockTimout = 30000L;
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
				bgpLabelsArray = (BgpLabel[]) (BgpLabel[]) bgpLabels.toArray(new BgpLabel[bgpLabels.size()]);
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

}
