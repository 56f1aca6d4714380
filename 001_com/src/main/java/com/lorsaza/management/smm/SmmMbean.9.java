package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DBUtilities;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class SmmMbean extends ExtendedMBean implements
	FlushToDefaultsSupport, ConfigurationParticipant, OperationalStateParticipant,
	DomainManagerEventListener, 
	SupportInformationAppendixFilesProvider
	, SubscriberManagementInterface
	{
	protected DataRepository subscriberDb;
	private SubscriberAppInfo appInfo = new SubscriberAppInfo();
	private boolean verifyProperties = true;
	
	private static Logger logcat = Logger.getLogger(SmmMbean.class);
	
	/**
	 * Per-subscriber locks, keyed by subscriber name.
	 */
	private LockedObjects lockedSubscribers = new LockedObjects();
	private boolean isLoggingEnabled = false;
	private boolean appSubscriberLock = true;
	private boolean subscriberNameCaseSensitivity = true;
	/**
	 * Lock wait timeout in milliseconds.
	 */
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
                String [] tunableValues = (String [])(String [])(formattedSubscriber[5]);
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
}
