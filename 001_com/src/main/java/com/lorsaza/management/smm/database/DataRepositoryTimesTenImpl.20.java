package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Subscriber store over pooled connections; each public update locks the subscriber name for its
 * whole run and commits once before the lock is released.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger
			.getLogger(DataRepositoryTimesTenImpl.class);
	protected SmDbConnectionPool conPool;
	private LockedObjects locker;

	static boolean useSELists = true;
	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	
	static boolean addOnPackageEnabled = false;

	static class NameAndDomainIndexHolder {

		long nameIndex;
		short domainIndex;
		boolean wasCreated;

		NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
	}

	@Override
	public SubscriberData[] updateAndReturnCongestionsIPv6(String domain,
			String name, SubscriberMappingsData mappings,
			boolean additiveMappings, String[] tunableNames,
			int[] tunableValues, boolean[] overrideTunables,
			String[] propertyNames, long[] propertyValues,
			String[] attributesNames, String[] attributesValues)
			throws SubscriberMappingException {

		SmDbConnection con = null;
		lock(name);
		try {
			DBUtilities.checkIPV6Ranges(mappings.getIPs(), mappings.getIPsP2(),
					mappings.getIPV6Prefix(), mappings.getLeases());
			DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables,
					maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues,
					maxPropertyNameLength);

			con = conPool.get();

			NameAndDomainIndexHolder holder = null;
			SubscriberData delta = null;
			SubscriberData[] congestions = null;

			boolean hasMappings = false;
			boolean tunablesChanged = false;
			boolean hasDomainChanged = false;
			boolean vsaAttributesChanged = false;
			
			boolean addOnChanged = false;
 
			holder = getNameAndDomainIndexHolder(con, name, domain, false);
			if (holder != null) {
				delta = new SubscriberData();
				delta.name = name;

				SubscriberData roamingSub = new SubscriberData();

				hasDomainChanged = handleUpdateDomainLogic(con, delta, holder,
						domain, name, roamingSub);

				SubscriberData addedRangesSub = handleUpdateIPV6RangesLogic(
						con, delta, holder, name, mappings.getIPs(),
						mappings.getIPsP2(), mappings.getIPV6Prefix(),
						mappings.getLeases(), additiveMappings,
						new BooleanContainer(false));
				boolean hasIPRanges = addedRangesSub != null;

				SubscriberData[] collidingIPV6Ranges = null;
				// Colliding ranges are deleted before the new ones are inserted, so no range ends
				// up owned by two subscribers; the removed owners come back as congestions.
				if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
					collidingIPV6Ranges = deleteCollidingIPv6AddressesAndGetCollisions(
							con, addedRangesSub.getIPs(),
							addedRangesSub.getIPsP2(),
							addedRangesSub.getIPV6Prefix());
					insertIPV6Ranges(con, addedRangesSub.getIPs(),
							addedRangesSub.getIPsP2(),
							addedRangesSub.getIPV6Prefix(),
							addedRangesSub.getLeases(), holder.nameIndex, name);
				}

				tunablesChanged = handleUpdateTunablesLogic(con, delta, holder,
						name, tunableNames, tunableValues, overrideTunables);
				
				//addOn Package:
				//----------------------------------------------------------------
				if(addOnPackageEnabled && attributesNames != null){
					
					int index = -1;
					// The addOnPackage attribute is taken only as the sole entry or the last
					// entry; elsewhere in the array it is not detected and passes through as an
					// ordinary attribute.
					if(attributesNames.length == 1 && 
							"addOnPackage".equalsIgnoreCase(attributesNames[0]))
							index = 0;
					else if("addOnPackage".equalsIgnoreCase(
									attributesNames[attributesNames.length-1]))
							index = attributesNames.length-1;
					
					if(index >= 0){	
						addOnChanged = handleUpdateAddOnPackages(con, delta, holder,
								name, attributesValues[index], true);
						
						// An add-on change is reported through the tunables flag, so it alone is
						// enough to produce a delta.
						if(tunablesChanged == false && addOnChanged)
							tunablesChanged = true;
						
						// The add-on entry is removed so the later attribute handling never sees
						// it; since it is always the last entry, dropping the last element removes
						// exactly that one.
						if(attributesNames.length == 1){
								attributesNames = null;
								attributesValues = null;
						} else {
							attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
							attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
						}
					}
				}
				
				// The delta always carries the current add-on value when the feature is on, even
				// if this call did not touch it.
				if(addOnPackageEnabled && delta.addOnPackages == null){
					String addOnPackage = getAddOnPackages(con, holder.nameIndex);
					if(addOnPackage != null)
						delta.addOnPackages = addOnPackage;
				}
				//addOn package END.
				//----------------------------------------------------------------

				handleUpdatePropertiesLogic(con, holder, name, propertyNames,
						propertyValues);

				if (useSELists)
					internalGetSEList(con, delta, holder.nameIndex);

				// Collisions are merged with the subscriber that lost this one through the domain
				// change.
				congestions = mergeIPV6CollisionsAndDilluteBySELists(name, con,
						collidingIPV6Ranges, roamingSub);

				hasMappings = hasIPRanges;
			} else {
				//try create new holder:
				try {
					holder = getNameAndDomainIndexHolder(con, name, domain,
							true, true);
				}
				catch (SubscriberAlreadyExistsException saee) {
					logcat.error("could not create holder", saee);
					// A failed create returns null without committing; the finally block still
					// closes the connection and unlocks the name.
					return null;
				}
				
				//addOn Package:
				//----------------------------------------------------------------
				String addOnPackageValue = null;
				if(addOnPackageEnabled && attributesNames != null){
					int index = -1;
					if(attributesNames.length == 1 && 
							"addOnPackage".equalsIgnoreCase(attributesNames[0]))
						index = 0;
					else if("addOnPackage".equalsIgnoreCase(
							attributesNames[attributesNames.length-1]))
						index = attributesNames.length-1;
						
					if(index >= 0){
						
						// A null add-on value is not inserted but is still recorded on the delta.
						if(attributesValues[index] != null){
							insertAddOnPackages(con, attributesValues[index],
									holder.nameIndex, name);
						}
						addOnPackageValue = attributesValues[index];
						
						if(attributesNames.length == 1){
							attributesNames = null;
							attributesValues = null;
						} else {
							attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
							attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
						}
						
					}
				}
				//addOn Package END.
				//----------------------------------------------------------------
				
				congestions = setAndReturnCongestionsImplIPV6(con, holder, name,
						mappings.getIPs(), mappings.getIPsP2(),
						mappings.getIPV6Prefix(), mappings.getLeases(),
						tunableNames, tunableValues, propertyNames,
						propertyValues, null, 0, null);

				delta = new SubscriberData(domain, name, mappings, tunableNames,
						tunableValues, propertyNames, propertyValues, null);
				
				delta.addOnPackages = addOnPackageValue;

				tunablesChanged = (tunableNames != null) && tunableNames.length > 0;
				hasMappings = mappings.getIPs() != null
						&& mappings.getIPs().length > 0;
			}			
		
			// With extended VSA support the remaining attributes feed the delta; otherwise they
			// are stored without affecting the change flags.
			if(SmmConfig.getExtendedVSASupport() && attributesNames != null){
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(
						con, delta, holder, name,attributesNames, attributesValues);
			} else {
				handleUpdateAttributesLogic(con, holder, name, 
					attributesNames, attributesValues);
			}
			// Commit comes before the delta is built, so a returned delta reflects stored data.
			con.commit();
			if (!deltaForPullExists(delta, hasMappings, tunablesChanged,
					hasDomainChanged, vsaAttributesChanged))
				return congestions;

			// Range lists are cleared from the delta so callers receive the other changes with the
			// congestions, not the whole set of mappings again.
			delta.mappings.ips = null;
			delta.mappings.ipsP2 = null;
			delta.mappings.prefix = null;
			return mergeIPV6DeltaWithCongestions(delta, congestions);

		} catch (SQLException ex) {
			// An SQL failure is reported and the method falls through to return null.
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
		return null;
	}
	
	
	
	@Override
	public SubscriberData[] updateAndReturnIfChangedIPV6(
			String domain,
			String name,
			SubscriberMappingsData mappings,
			boolean additiveMappings,
			String[] tunableNames,
			int[] tunableValues, 
			boolean[] overrideTunables,
			String[] propertyNames,
			long[] propertyValues,
			String[] attrNames, 
			String[] attrValues)
	throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {

		// The lock is taken before a connection is fetched, so a waiting caller does not hold a
		// pooled connection.
		lock(name);
		SmDbConnection con = null;
		try {
			con = conPool.get();

			SubscriberData[] res = 
				internalUpdateAndReturnIfChangedIPV6(con, domain, name, mappings, 
					additiveMappings, tunableNames, tunableValues,overrideTunables,
					propertyNames, propertyValues, attrNames, attrValues);
			con.commit();
			return res;
		} 
		catch (SQLException ex){
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
		return null;
	}
	
	/**
	 * Runs on a caller-supplied connection and never commits; the caller owns the commit and the
	 * lock.
	 */
	public SubscriberData[] internalUpdateAndReturnIfChangedIPV6(
			SmDbConnection con,
			String domain,
			String name,
			SubscriberMappingsData mappings,
			boolean additiveMappings,
			String[] tunableNames,
			int[] tunableValues, 
			boolean[] overrideTunables,
			String[] propertyNames,
			long[] propertyValues,
			String[] attributesNames, 
			String[] attributesValues)
	throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException, SQLException {

		DBUtilities.checkMappingsIPV6(mappings);
		DBUtilities.checkTunables(tunableNames, tunableValues, 
				overrideTunables, maxTunableNameLength);
		DBUtilities.checkProperties(propertyNames, propertyValues,
				maxPropertyNameLength);
		
		
		NameAndDomainIndexHolder holder = null;
		SubscriberData delta = null;

		boolean hasMappings = false;
		boolean tunablesChanged = false;
		// getState is set but not read in this method.
		boolean getState = true;
		boolean hasDomainChanged = false;
		boolean vsaAttributesChanged = false;
		boolean addOnChanged = false;
		
		SubscriberData roamingSub = new SubscriberData();
		SubscriberData ipv4RoamingSub = null;

		holder = getNameAndDomainIndexHolder(con, name, domain, false);
		if (holder != null) {
			delta = new SubscriberData();
			delta.name = name;
			
			hasDomainChanged = handleUpdateDomainLogic(
					con, delta, holder, domain, name,	roamingSub);
			
			//get ipv6 and ipv4 ranges for sub in old domain
			if (hasDomainChanged && roamingSub.domain != null) {
				internalGetAllIPV6Ranges(con, roamingSub, holder.nameIndex);
				roamingSub.removedMappings = roamingSub.getMappings();
				roamingSub.mappings = null;
				
				ipv4RoamingSub = new SubscriberData();
				internalGetAllIPRanges(con, ipv4RoamingSub, holder.nameIndex);
				// An IPv4 removal record is built only when IPv4 ranges exist; otherwise it stays
				// null and no IPv4 entries are returned.
				if(ipv4RoamingSub.mappings.hasIpMappings()){					
					ipv4RoamingSub.name = roamingSub.name;
					ipv4RoamingSub.domain =  roamingSub.domain;
					ipv4RoamingSub.removedMappings = ipv4RoamingSub.getMappings();
					ipv4RoamingSub.mappings = null;
				} else {
					ipv4RoamingSub = null;
				}
			}
			
			BooleanContainer isIpExist = new BooleanContainer(false);
			SubscriberData addedRangesSub = handleUpdateIPV6RangesLogic(
							con, delta, holder, name, mappings.ips, 
							mappings.ipsP2,	mappings.prefix, mappings.leases, 
							additiveMappings, isIpExist);

			// Any non-null result from the range update counts as a mapping change, even when it
			// adds no ranges.
			hasMappings = addedRangesSub != null ? true : hasMappings;
			if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {				  
				deleteCollidingIPV6Ranges(con, addedRangesSub.getIPs(), 
						addedRangesSub.getIPsP2(), addedRangesSub.getIPV6Prefix());
				insertIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPsP2(),
						addedRangesSub.getIPV6Prefix(), addedRangesSub.getLeases(), 
						holder.nameIndex, name);
			}

			tunablesChanged = handleUpdateTunablesLogic(con, delta, holder,
					name, tunableNames, tunableValues, overrideTunables);

			//addOn Package:
			//----------------------------------------------------------------
			if(addOnPackageEnabled && attributesNames != null){
				
				int index = -1;
				if(attributesNames.length == 1 && 
						"addOnPackage".equalsIgnoreCase(attributesNames[0]))
					index = 0;
				else if("addOnPackage".equalsIgnoreCase(
						attributesNames[attributesNames.length-1]))
					index = attributesNames.length-1;
					
				if(index >= 0){	
					addOnChanged = handleUpdateAddOnPackages(con, delta, holder,
							name, attributesValues[index], true);
					
					if(tunablesChanged == false && addOnChanged)
						tunablesChanged = true;
					
					if(attributesNames.length == 1){
							attributesNames = null;
							attributesValues = null;
					} else {
						attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
						attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
					}
				}
			}
			
			if(addOnPackageEnabled && delta.addOnPackages == null){
				String addOnPackage = getAddOnPackages(con, holder.nameIndex);
				if(addOnPackage != null)
					delta.addOnPackages = addOnPackage;
			}
			//addOn package END.
			//----------------------------------------------------------------
			
			handleUpdatePropertiesLogic(con, holder, name, propertyNames,
					propertyValues);

			if(SmmConfig.getExtendedVSASupport() && attributesNames != null){
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(
					con, delta, holder, name, attributesNames, attributesValues);
				// A VSA change needs the full ranges and tunables in the delta unless both were
				// already filled by this update.
				if(vsaAttributesChanged && (tunablesChanged == false 
						|| addedRangesSub == null)){
					internalGetAllIPV6Ranges(con, delta, holder.nameIndex);
					internalGetAllTunables(con, delta, holder.nameIndex);
				}
			} else {
				handleUpdateAttributesLogic(con, holder, name, 
				attributesNames, attributesValues);
			}
		} else {
			//try create new holder:
			try {
				holder = getNameAndDomainIndexHolder(con, name, domain, 
						true, true);
			} 
			catch (SubscriberAlreadyExistsException saee) {
				logcat.error("could not create holder",saee);
				return null;
			}

			delta = new SubscriberData(domain, name, mappings, 
					tunableNames,
					tunableValues, propertyNames, propertyValues, null);
			
			//addOn Package:
			//----------------------------------------------------------------
			if(addOnPackageEnabled && attributesNames != null){
				int index = -1;
				if(attributesNames.length == 1 && 
						"addOnPackage".equalsIgnoreCase(attributesNames[0]))
					index = 0;
				else if("addOnPackage".equalsIgnoreCase(
						attributesNames[attributesNames.length-1]))
					index = attributesNames.length-1;
					
				if(index >= 0){
					
					if(attributesValues[index] != null){
						insertAddOnPackages(con, attributesValues[index],
								holder.nameIndex, name);
					}
					delta.addOnPackages = attributesValues[index];
					
					if(attributesNames.length == 1){
						attributesNames = null;
						attributesValues = null;
					} else {
						attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
						attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
					}
				}
			}
			//addOn Package END.
			//----------------------------------------------------------------
			
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				delta.attributeNames = attributesNames;
				delta.attributeValues = attributesValues;
				vsaAttributesChanged = true;
			}
			
			// A clone of the mappings is passed so the setter cannot change the caller's object,
			// which is still read below by hasMappings.
			setIPV6SubscriberImpl(con, holder, name, 
					(SubscriberMappingsData)mappings.clone(), 
					delta, 
					tunableNames, tunableValues, propertyNames, propertyValues, 
					null, 0, null,attributesNames, attributesValues);

			// For a new subscriber any supplied tunables or mappings count as changes.
			tunablesChanged = (tunableNames != null) && tunableNames.length > 0;
			hasMappings = mappings.hasMappings();
			getState = false;
		}

		if (deltaForPushExists(delta, hasMappings, tunablesChanged,
				hasDomainChanged, vsaAttributesChanged)) {

			SubscriberData ipv4Delta = null;

			// A domain change returns the full current state, not just the fields that changed.
			if (hasDomainChanged) {
				/*
				 * retrieve extended state to return for domain change
				 */
				internalGetAllIPV6Ranges(con, delta, holder.nameIndex);
				internalGetAllTunables(con, delta, holder.nameIndex);

				if (ipv4RoamingSub != null) {
					ipv4Delta = new SubscriberData();
					ipv4Delta.domain = delta.domain;
					ipv4Delta.name = ipv4RoamingSub.name;

					// The IPv4 delta re-adds the old IPv4 ranges in the new domain, with the same
					// tunables, attributes and add-on as the IPv6 delta.
					ipv4Delta.mappings =ipv4RoamingSub.removedMappings;

					ipv4Delta.tunableNames = delta.tunableNames;
					ipv4Delta.tunableValues = delta.tunableValues;					
					
					ipv4Delta.attributeNames = delta.attributeNames;
					ipv4Delta.attributeValues = delta.attributeValues;				
					if(addOnPackageEnabled)
					   ipv4Delta.addOnPackages = delta.addOnPackages;
				}
			}

			// Result order is IPv4 add, IPv4 removal, IPv6 add, IPv6 removal; with no IPv4 ranges
			// only the IPv6 pair is returned.
			if(hasDomainChanged && roamingSub.domain != null){
				if(ipv4Delta == null)
					return new SubscriberData[] { delta, roamingSub };
				else
					return new SubscriberData[] { ipv4Delta, ipv4RoamingSub, 
												  delta, roamingSub };
			}
			else {
				return new SubscriberData[] { delta };
			}
					
		} else {
		    delta = null;
			
			// With no delta to push, any pending removal for the old domain is still returned;
			// null means nothing changed.
			if(roamingSub != null && roamingSub.domain != null){
				if(ipv4RoamingSub == null)
					return new SubscriberData[] { roamingSub }; 
				else
					return new SubscriberData[] {roamingSub, ipv4RoamingSub }; 
			} else {
				return null;
			}					
		}
	}
}
