package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.ExternalPull.ExternalIntroducedPullOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DBUtilities;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Subscriber management MBean. It logs subscribers in and out of domains by name or by mapping,
 * and adds and removes subscribers in the subscriber database.
 */
public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport,
		ConfigurationParticipant, OperationalStateParticipant,
		DomainManagerEventListener, SupportInformationAppendixFilesProvider,
		SubscriberManagementInterface
{
	protected DataRepository subscriberDb;
	private static Logger logcat = Logger.getLogger(SmmMbean.class);

	/**
	 * These are per-subscriber-name locks that serialise logins for the same name.
	 */
	private LockedObjects lockedSubscribers = new LockedObjects();
	private boolean isLoggingEnabled = false;
	private boolean appSubscriberLock = true;
	private boolean subscriberNameCaseSensitivity = true;
	/**
	 * The lock wait is in ms, so 30000 is 30 seconds.
	 */
	private long appSubscriberLockTimout = 30000L;
	private boolean enableExtendedVSASupport = false;
	
	//------------------External Pull-------------------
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

}
