package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Subscriber storage on a TimesTen database.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
	/**
	 * logcat
	 */
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	/**
	 * data source object
	 */
	protected SmDbConnectionPool conPool;
	
	/**
	 * locked objects container
	 */
	private LockedObjects locker;
	
	/**
	 * maximum range size (in significant bits)
	 */ 
	private int maxRangeSizeInSignificantBits = 32;
	
	/**
	 * whether subscriber SE lists are used
	 */
	static boolean useSELists = true;
	
	/**
	 * max length of tunable name
	 */
	static int maxTunableNameLength = 200;
	
	/**
	 * max length of property name
	 */
	static int maxPropertyNameLength = 200;
	
	/**
	 * max length of SE name
	 */
	static int maxSENameLength = 200;
	
	/**
	 * whether add-on packages are handled
	 */
	static boolean addOnPackageEnabled = false;
	
	/**
	 * Holds the database indices of one subscriber's name and domain for the duration of a single
	 * write, so the insert helpers can key their rows by index instead of by name.
	 */
	static class NameAndDomainIndexHolder
	{
		long nameIndex;
		
		short domainIndex;
		
		boolean wasCreated;
		
		/**
		 * The holder always starts with wasCreated false; only code that actually creates the
		 * subscriber row may set it.
		 */
		NameAndDomainIndexHolder(long _nameIndex, short _domainIndex)
		{
			this.nameIndex = _nameIndex;
			this.domainIndex = _domainIndex;
			wasCreated = false;
		}
	}
	
	public DataRepository.SubscriberData deleteMappingsIfExpiredAndGetSEListIPV6(String domain, String name, long[] ips, long ipsP2[],short[] prefix, long leaseThreshold)
			throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, NotASubscriberDomainException,
		SubscriberDomainMappingException
	{
		
		// Only name and ips are required; domain, ipsP2 and prefix are passed on unchecked.
		if (name == null || ips == null) throw new IllegalArgumentException("Mappings and name must be specified");			
		
		// The SE-list flag is read from the static useSELists at call time, so changing it affects
		// every later call.
		return deleteMappingsIfExpiredByNameIPV6(domain, name, ips, ipsP2, leaseThreshold, useSELists, prefix);					
	}
	
	private DataRepository.SubscriberData[] setAndReturnCongestionsImplIPV6(SmDbConnection con,
			NameAndDomainIndexHolder holder, String name, long ips[],long[] ipsP2, short[] prefixes, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SQLException
	{
		// get indices of tunables and properties
		short[] tunableIndices = getTunableIndices(con, tunableNames, true);
		// The final true argument is passed to all three index lookups alike.
		short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
		short[] seIndicies = getSEIndices(selist, true);
	
		// insert stuff
		if (tunableIndices != null && tunableIndices.length > 0) insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
		if (propertyIndices != null && propertyIndices.length > 0) insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
		// Unlike tunables and properties, SEs are inserted without a null or empty guard, so
		// insertSEs must accept whatever getSEIndices returns.
		insertSEs(con, seIndicies, holder.nameIndex, name);
		
		// delete colliding mappings and insert the new ones
		DataRepository.SubscriberData[] collidingIPV6Ranges = null;
		// With no IPv6 ranges the collision list stays null; the merge step then returns null
		// because no roaming subscriber is passed.
		if (ips != null && ips.length > 0)
		{
			// Colliding ranges are deleted before the new ones are inserted, so the new ranges
			// never collide with themselves, and the deleted ranges are kept to report which other
			// subscribers lost mappings.
			collidingIPV6Ranges = deleteCollidingIPv6AddressesAndGetCollisions(con, ips, ipsP2, prefixes);
			insertIPV6Ranges(con, ips, ipsP2, prefixes, leases, holder.nameIndex, name);
		}
		
		// get merged list from congestion of mappings and SE lists
		return mergeIPV6CollisionsAndDilluteBySELists(name, con, collidingIPV6Ranges, null);
	}
	
	/**
	 * Same sequence as the IPv6 variant, but for IPv4 ranges given as value plus significant bits.
	 */
	private DataRepository.SubscriberData[] setAndReturnCongestionsImpl(SmDbConnection con,
			NameAndDomainIndexHolder holder, String name, long ips[], int[] significantBits, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SQLException
	{
		// get indices of tunables and properties
		short[] tunableIndices = getTunableIndices(con, tunableNames, true);
		short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
		short[] seIndicies = getSEIndices(selist, true);
	
		// insert stuff
		if (tunableIndices != null && tunableIndices.length > 0) insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
		if (propertyIndices != null && propertyIndices.length > 0) insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
		insertSEs(con, seIndicies, holder.nameIndex, name);
		
		// delete colliding mappings and insert the new ones
		DataRepository.SubscriberData[] collidingIPRanges = null;
		// When no ranges are given, collidingIPRanges stays null and nothing collision-related is
		// reported.
		if (ips != null && ips.length > 0)
		{
			// Collisions are collected and deleted before the insert, so that the insert cannot
			// fail on the old overlapping rows.
			collidingIPRanges = deleteCollidingIPMappingsAndGetCollisions(con, ips, significantBits);
			insertIPRanges(con, ips, significantBits, leases, holder.nameIndex, name);
		}
		
		// get merged list from congestion of mappings and SE lists
		return mergeCollisionsAndDilluteBySELists(name, con, collidingIPRanges, null);
	}
	
	/**
	 * force setting of the congestion state
	 * 
	 * @param domain			domain name
	 * @param name				subscriber name
	 * @param ips					list of IP ranges (longs!)
	 * @param significantBits list of subnet mask in siginficant bits
	 * @param leases			list of leases (POSIX seconds)
	 * @param tunableNames		names of tunables
	 * @param tunableValues			values of tunables
	 * @param propertyNames		names of properties
	 * @param propertyValues		values of properties for names
	 * @param state				state of subscriber
	 * @param stateTimestamp		timestamp of state modification
	 * @param selist			name list of SEs currently associated with subscriber
	 * @return 					subscribers whose congestion data was impacted by this set
	 */
	public DataRepository.SubscriberData[] setAndReturnCongestions(String domain, String name, long ips[], int[] significantBits, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException
	{
		SmDbConnection con = null;
		// The per-name lock is taken before any validation or database work, and the finally block
		// always releases it, even when a check throws.
		lock(name);
		try
		{
			// check arrays
			DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
			DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
			DBUtilities.checkSEList(selist, maxSENameLength);
			
			// connect
			con = conPool.get();
			
			// Both true flags are passed, so the name and domain indices are resolved or created
			// within this same connection before anything is inserted.
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
			
			// insert stuff
			DataRepository.SubscriberData[] congestions = setAndReturnCongestionsImpl(con, holder, name, ips, significantBits, leases, tunableNames, tunableValues, propertyNames,
				propertyValues, state, stateTimestamp, selist);

			// commit changes
			con.commit();
			
			// The result can be null when no subscriber other than those filtered out was
			// affected.
			return congestions;
		}
		catch (SQLException e)
		{
			reportSQLException(e);
			// Null is returned only after the SQL error has been reported and without a commit, so
			// callers cannot tell this apart from "nothing affected".
			return null;
		}
		finally
		{
			// The connection is closed before the name lock is released, so no other writer for
			// this name can start while this connection is still in use.
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}
	
	/**
	 * Merge congestion lists by name, dilling by subscriber-SE lists.
	 * 
	 * @param name					name of CURRENTLY modified subscriber
	 * @param con				database connection
	 * @param collidingIPRanges deleted mappings
	 * @param roamingSub		roaming subscriber, may be null
	 * @return					full, merged list of congestion data; null if nothing remains to check
	 * @throws SQLException
	 */
	private final DataRepository.SubscriberData[] mergeCollisionsAndDilluteBySELists(String name, SmDbConnection con, DataRepository.SubscriberData[] collidingIPRanges, DataRepository.SubscriberData roamingSub) throws SQLException
	{
		// Nothing to merge: no deleted mappings and no roaming subscriber give a null result
		// rather than an empty array.
		if (collidingIPRanges == null && roamingSub == null) return null;
		
		// verify domain-full roaming subscriber
		DataRepository.SubscriberData _roamingSub = roamingSub; 
		// A roaming subscriber only takes part when it carries a domain; one without a domain is
		// ignored entirely.
		boolean domainFullRoamingSub = _roamingSub != null && _roamingSub.domain != null;
			
		// load subscribers of colliding ranges
		Map<String, DataRepository.SubscriberData> subsMap = new HashMap<String, DataRepository.SubscriberData>();
		if (collidingIPRanges != null && collidingIPRanges.length > 0)
		{
			
			// add colliding ranges of colliding subscribers to full list of colliding ranges and check SE list
			for (int i = 0; i < collidingIPRanges.length; ++i)
			{	
				// Collision entries are grouped by subscriber name, so a subscriber that lost
				// several ranges appears once in the result.
				DataRepository.SubscriberData sub = subsMap.get(collidingIPRanges[i].getName());
				if (sub == null)
				{
					subsMap.put(collidingIPRanges[i].getName(), collidingIPRanges[i]);
				}
				else // already in map - just join ranges
				{
					// Only the first range of each later entry is appended onto the entry already
					// stored for that name. For example, entries A:[10/24] and A:[20/24] become
					// one entry A with ranges [20, 10] and bits [24, 24].
					sub.removedMappings.ips =
							ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ips[0], sub.removedMappings.ips);
					sub.removedMappings.significantBits =
							ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.significantBits[0], sub.removedMappings.significantBits);
				}
				
			}
		}

		// remove roaming subscriber's SE list and if it's empty set the subscriber to null (it will be removed from further processing)
		if (domainFullRoamingSub)
		{
			try
			{
				// The name index is looked up again by name; a roaming subscriber that no longer
				// exists is logged and dropped instead of failing the merge.
				long roamingNameIndex = checkExistsAndReturnIndex(_roamingSub.name);
				
				// return *removed* entries
				internalGetSEList(con, _roamingSub, roamingNameIndex);
				// The current SE list is moved to removedSeList, so the returned data describes
				// the SEs being removed rather than those kept.
				_roamingSub.removedSeList = _roamingSub.selist;
				_roamingSub.selist = null;
				
				// remove SE list
				if (_roamingSub.removedSeList == null || _roamingSub.removedSeList.length == 0)
				{
					// A roaming subscriber with no SEs has nothing to remove and is left out of
					// the result.
					_roamingSub = null;
				}
				else // delete SE list
				{
					// Its SE rows are deleted only here, after they were read, on the same
					// uncommitted connection.
					con.deleteAllSEs(roamingNameIndex);	
				}
			}
			catch (SubscriberDoesNotExistException sdne)
			{
				logcat.error("Error retreiving subscriber name index for roaming subscriber " + roamingSub.name);
				_roamingSub = null;
			}
		}
		
		// if using SE lists, load them and remove subscribers that have (now) empty lists of associated SEs
		if (useSELists) 
		{
			// Colliding subscribers are kept only if they still have at least one associated SE;
			// removing through the iterator avoids concurrent modification of the map.
			Iterator<DataRepository.SubscriberData> iter = subsMap.values().iterator();
			while (iter.hasNext())
			{	
				DataRepository.SubscriberData sub = iter.next();
				try
				{
					// A colliding subscriber that cannot be found by name is logged and dropped
					// rather than aborting the whole merge.
					long nameIndex = checkExistsAndReturnIndex(sub.name);
					this.internalGetSEList(con, sub, nameIndex);
					if (sub.selist == null || sub.selist.length == 0) iter.remove();
				}
				catch (SubscriberDoesNotExistException sdne)
				{
					logcat.error("error while getting se list", sdne);
					iter.remove();
				}
			}
		}
		
		// finally, return if anything left
		int retSize = subsMap.size() + ((domainFullRoamingSub && _roamingSub != null)?1:0);
		// The array is sized exactly: the number of map entries plus one slot when the roaming
		// subscriber survived.
		if (retSize > 0)
		{
			DataRepository.SubscriberData[] subs = new DataRepository.SubscriberData[retSize];
			int index = 0;
			// put currently set subscriber on top of the list
			if (subsMap.containsKey(name))
			{
				subs[index] = subsMap.remove(name);
				++index;
			}
			// put other disrupted subs on the list
			Iterator<DataRepository.SubscriberData> iter = subsMap.values().iterator();
			while (iter.hasNext())
			{
				subs[index] = iter.next();
				++index;	
			}
			// put 'roaming' domain-full subscriber on the list
			if (domainFullRoamingSub && _roamingSub != null) subs[index] = _roamingSub;
			return subs;
		}
		else
			return null;
	}
	
	/**
	 * Merge congestion lists by name, dilling by subscriber-SE lists.
	 * 
	 * @param name					name of CURRENTLY modified subscriber
	 * @param con				database connection
	 * @param collidingIPRanges deleted mappings
	 * @param roamingSub		roaming subscriber, may be null
	 * @return					full, merged list of congestion data; null if nothing remains to check
	 * @throws SQLException
	 */
	private final DataRepository.SubscriberData[] mergeIPV6CollisionsAndDilluteBySELists(String name, SmDbConnection con, DataRepository.SubscriberData[] collidingIPRanges, DataRepository.SubscriberData roamingSub) throws SQLException
	{
		// IPv6 version of the merge; the ranges are triples of ips, ipsP2 and prefix instead of
		// ips and significant bits.
		if (collidingIPRanges == null && roamingSub == null) 
			return null;
		
		// verify domain-full roaming subscriber
		DataRepository.SubscriberData _roamingSub = roamingSub; 
		// As in the IPv4 merge, a roaming subscriber only takes part when it carries a domain.
		boolean domainFullRoamingSub = _roamingSub != null && _roamingSub.domain != null;
			
		// load subscribers of colliding ranges
		Map<String, DataRepository.SubscriberData> subsMap = new HashMap<String, DataRepository.SubscriberData>();
		if (collidingIPRanges != null && collidingIPRanges.length > 0)
		{
			// add colliding ranges of colliding subscribers to full list of colliding ranges and check SE list
			for (int i = 0; i < collidingIPRanges.length; ++i)
			{	
				DataRepository.SubscriberData sub = subsMap.get(collidingIPRanges[i].getName());
				if (sub == null)
				{
					subsMap.put(collidingIPRanges[i].getName(), collidingIPRanges[i]);
				}
				else // already in map - just join ranges
				{
					// The three parallel arrays must be appended together, or the indices of ips,
					// ipsP2 and prefix would stop lining up.
					sub.removedMappings.ips = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ips[0], sub.removedMappings.ips);
					sub.removedMappings.ipsP2 = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ipsP2[0], sub.removedMappings.ipsP2);
					sub.removedMappings.prefix = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.prefix[0], sub.removedMappings.prefix);
				}
			}
		}

		// remove roaming subscriber's SE list and if it's empty set the subscriber to null (it will be removed from further processing)
		if (domainFullRoamingSub)
		{
			try
			{
				long roamingNameIndex = checkExistsAndReturnIndex(_roamingSub.name);
				// return *removed* entries
				internalGetSEList(con, _roamingSub, roamingNameIndex);
				// The SE list is moved to removedSeList, so the result reports the SEs removed
				// from the roaming subscriber.
				_roamingSub.removedSeList = _roamingSub.selist;
				_roamingSub.selist = null;
				// remove SE list
				if (_roamingSub.removedSeList == null || _roamingSub.removedSeList.length == 0)
				{
					_roamingSub = null;
				}
				else // delete SE list
				{
					// The roaming subscriber's SE rows are deleted only after they were read.
					con.deleteAllSEs(roamingNameIndex);	
				}
			}
			catch (SubscriberDoesNotExistException sdne)
			{
				logcat.error("Error retreiving subscriber name index for roaming subscriber " + roamingSub.name);
				_roamingSub = null;
			}
		}
		
		// if using SE lists, load them and remove subscribers that have (now) empty lists of associated SEs
		if (useSELists) 
		{
			Iterator<DataRepository.SubscriberData> iter = subsMap.values().iterator();
			while (iter.hasNext())
			{	
				DataRepository.SubscriberData sub = iter.next();
				try
				{
					// A subscriber that cannot be found is logged and removed from the merge
					// rather than failing it.
					long nameIndex = checkExistsAndReturnIndex(sub.name);
					this.internalGetSEList(con, sub, nameIndex);
					if (sub.selist == null || sub.selist.length == 0) 
						iter.remove();
				}
				catch (SubscriberDoesNotExistException sdne)
				{
					logcat.error("error while getting se list", sdne);
					iter.remove();
				}
			}
		}
		
		// finally, return if anything left
		int retSize = subsMap.size() + ((domainFullRoamingSub && _roamingSub != null)?1:0);
		
		// A null result means no impacted subscriber remained after filtering.
		if (retSize > 0)
		{
			DataRepository.SubscriberData[] subs = new DataRepository.SubscriberData[retSize];
			int index = 0;
			// put currently set subscriber on top of the list
			if (subsMap.containsKey(name))
			{
				// The modified subscriber always comes first; the others follow in unspecified
				// HashMap order.
				subs[index] = subsMap.remove(name);
				++index;
			}
			// put other disrupted subs on the list
			Iterator<DataRepository.SubscriberData> iter = subsMap.values().iterator();
			while (iter.hasNext())
			{
				subs[index] = iter.next();
				++index;	
			}
			// put 'roaming' domain-full subscriber on the list
			if (domainFullRoamingSub && _roamingSub != null) 
				subs[index] = _roamingSub;
			return subs;
		}
		else
			return null;
	}
	
	/**
	 * do actual set
	 * 
	 * @param con				database connection
	 * @param holder			subscriber name and domain indices
	 * @param name				subscriber name
	 * @param mappings			subscriber mappings
	 * @param delta				subscriber data passed on to the communities logout handling
	 * @param tunableNames		tunable names
	 * @param tunableValues		tunable values
	 * @param propertyNames		property names
	 * @param propertyValues	property values
	 * @param state				subscriber's state
	 * @param stateTimestamp	state timestamp
	 * @param selist			SE names list
	 * @param attrNames			attribute names
	 * @param attrValues		attribute values
	 * @throws SQLException
	 * @throws VpnDoesNotExistException
	 */
	private void setSubscriberImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name,
			DataRepository.SubscriberMappingsData mappings, DataRepository.SubscriberData delta, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attrNames, String[] attrValues) throws SQLException, VpnDoesNotExistException
	{
		
		// get indices of tunables and properties
		short[] tunableIndices = getTunableIndices(con, tunableNames, true);
		short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
		short[] seIndicies = getSEIndices(selist, true);
		short[] attrIndices = getAttributeIndices(con, attrNames, true);
		
		// insert stuff
		if (mappings.hasCommunities()) handleCommunitiesImplicitLogout(con, mappings.communities, mappings.communityVpnIds, mappings.communityVpns, delta, holder.nameIndex, name);
		if (mappings.hasIpMappings())
		{
			// Colliding ranges are deleted first so the insert below cannot overlap existing rows;
			// unlike setAndReturnCongestions, the deleted ranges are not reported.
			deleteCollidingIPRanges(con, mappings.ips, mappings.significantBits);
			insertIPRanges(con, mappings.ips, mappings.significantBits, mappings.leases, holder.nameIndex, name);
		}
		if (mappings.hasTunneledIpMappings())
		{
			// VPN names are resolved to indices and stored back into mappings before they are used
			// for the delete and insert of tunneled ranges.
			mappings.vpnIds = getVpnIndices(con, null, mappings.vpns);
			deleteCollidingTunneledIPRanges(con, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds);
			insertTunneledIPRanges(con, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds,
					mappings.communitiesOfTunneledIps, holder.nameIndex, name);
		}
		if (tunableIndices != null && tunableIndices.length > 0) insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
		if (propertyIndices != null && propertyIndices.length > 0) insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
		if (attrIndices != null && attrIndices.length > 0) insertAttributes(con, attrIndices, attrValues, attrIndices.length, holder.nameIndex, name);
		insertSEs(con, seIndicies, holder.nameIndex, name);
		
	}
	
	private void setIPV6SubscriberImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name,
			DataRepository.SubscriberMappingsData mappings, DataRepository.SubscriberData delta, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attrNames, String[] attrValues) throws SQLException, VpnDoesNotExistException
	{
		// get indices of tunables and properties
		short[] tunableIndices = getTunableIndices(con, tunableNames, true);
		short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
		short[] seIndicies = getSEIndices(selist, true);
		short[] attrIndices = getAttributeIndices(con, attrNames, true);
				
		// insert stuff
		if (mappings.hasIpMappings()) 
		{
			// IPv6 ranges follow the same delete-then-insert order; this variant has no tunneled
			// or community handling.
			deleteCollidingIPV6Ranges(con, mappings.ips, mappings.ipsP2,mappings.prefix);										
			insertIPV6Ranges(con, mappings.ips, mappings.ipsP2, mappings.prefix, mappings.leases, holder.nameIndex, name);
		}
		if (tunableIndices != null && tunableIndices.length > 0) insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
		if (propertyIndices != null && propertyIndices.length > 0) insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
		if (attrIndices != null && attrIndices.length > 0) insertAttributes(con, attrIndices, attrValues, attrIndices.length, holder.nameIndex, name);
		insertSEs(con, seIndicies, holder.nameIndex, name);
		
	}
	
	/**
	 * set subscriber data 
	 * 
	 * @param domain			domain name
	 * @param name				subscriber name
	 * @param ips				IPs (longs!)
	 * @param significantBits	IP/IPs' subnets' mask length in siginficant bits
	 * @param leases			subscriber lease
	 * @param tunnIps			tunneled IPs
	 * @param tunnSigbits		tunneled IPs' subnets mask lengths
	 * @param vpnNames			tunneled IPs' VPNs
	 * @param tunableNames		tunable names
	 * @param tunableValues			tunable values
	 * @param propertyNames		property names
	 * @param propertyValues		property values
	 * @param state				subscriber meta-state
	 * @param stateTimestamp		subscriber meta-state timestamp
	 * @param selist			subscriber associated SEs
	 * @throws SubscriberAlreadyExistsException	
	 * @throws VpnDoesNotExistException 
	 */
	public void setSubscriber(String domain, String name, long ips[], int[] significantBits, long[] leases,
			long[] tunnIps, int[] tunnSigbits, String[] vpnNames, String[] tunableNames, int[] tunableValues,
			String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException, VpnDoesNotExistException
	{
		// Convenience form that passes no community data.
		setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpnNames, null, null,
				tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
	}
	
	/**
	 * set subscriber data 
	 * 
	 * @param domain			domain name
	 * @param name				subscriber name
	 * @param ips				IPs (longs!)
	 * @param significantBits	IP/IPs' subnets' mask length in siginficant bits
	 * @param leases			subscriber lease
	 * @param tunnIps			tunneled IPs
	 * @param tunnSigbits		tunneled IPs' subnets mask lengths
	 * @param vpns				tunneled IPs' VPNs
	 * @param comm				comunity IPs
	 * @param commVpns			comunity VPNs
	 * @param tunableNames		tunable names
	 * @param tunableValues			tunable values
	 * @param propertyNames		property names
	 * @param propertyValues		property values
	 * @param state				subscriber meta-state
	 * @param stateTimestamp		subscriber meta-state timestamp
	 * @throws SubscriberAlreadyExistsException	
	 * @throws VpnDoesNotExistException 
	 */
	public void setSubscriber(String domain, String name, long ips[], int[] significantBits, long[] leases,
			long[] tunnIps, int[] tunnSigbits, String[] vpns, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp) throws SubscriberAlreadyExistsException, VpnDoesNotExistException
	{
		// Convenience form that passes no SE list.
		setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpns, comm, commVpns,
				tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, null);
	}
	
	/**
	 * set subscriber data 
	 * 
	 * @param domain				domain name
	 * @param name					subscriber name
	 * @param ips					IPs (longs!)
	 * @param significantBits		IP/IPs' subnets' mask length in siginficant bits
	 * @param leases				subscriber lease
	 * @param tunnIps				tunneled IPs
	 * @param tunnSigbits			tunneled IPs' subnets mask lengths
	 * @param vpns					tunneled IPs' VPNs
	 * @param comm					comunity IPs
	 * @param commVpns				comunity VPNs
	 * @param tunableNames			tunable names
	 * @param tunableValues			tunable values
	 * @param propertyNames			property names
	 * @param propertyValues		property values
	 * @param state					subscriber meta-state
	 * @param stateTimestamp		subscriber meta-state timestamp
	 * @param attributesNames		attribute names
	 * @param attributesValues		attribute values
	 * @throws SubscriberAlreadyExistsException	
	 * @throws VpnDoesNotExistException 
	 */
	public void setSubscriber(String domain, String name, long ips[], int[] significantBits, long[] leases,
			long[] tunnIps, int[] tunnSigbits, String[] vpns, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] attributesNames, String[] attributesValues) throws SubscriberAlreadyExistsException, VpnDoesNotExistException
	{
		// Convenience form that passes a null SE list together with the attributes.
		setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpns, comm, commVpns,
				tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, null, attributesNames, attributesValues);
	}

	/**
	 * set subscriber data 
	 * 
	 * @param domain			domain name
	 * @param name				subscriber name
	 * @param ips				IPs (longs!)
	 * @param significantBits	IP/IPs' subnets' mask length in siginficant bits
	 * @param leases			subscriber lease
	 * @param tunnIps			tunneled IPs
	 * @param tunnSigbits		tunneled IPs' subnets mask lengths
	 * @param vpnNames			tunneled IPs' VPNs
	 * @param comm				comunity IPs
	 * @param commVpns			comunity VPNs
	 * @param tunableNames		tunable names
	 * @param tunableValues			tunable values
	 * @param propertyNames		property names
	 * @param propertyValues			property values
	 * @param state				subscriber meta-state
	 * @param stateTimestamp		subscriber meta-state timestamp
	 * @param selist			subscriber associated SEs
	 * @throws SubscriberAlreadyExistsException	
	 * @throws VpnDoesNotExistException 
	 */
	protected void setSubscriber(String domain, String name, long ips[], int[] significantBits, long[] leases,
			long[] tunnIps, int[] tunnSigbits, String[] vpnNames, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException, VpnDoesNotExistException
	{
		SmDbConnection con = null;
		
		lock(name);
		try
		{
			// check arrays
			DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
			// Tunneled ranges are checked with a maximum of 0 and their VPN names, and without
			// leases.
			DBUtilities.checkIpRanges(tunnIps, tunnSigbits, null, 0, vpnNames);
			DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
			DBUtilities.checkSEList(selist, maxSENameLength);
			
			// connect
			con = conPool.get();

			// The subscriber is looked up or created before the mapping data is written, so that
			// holder.nameIndex is valid.
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
			
			setSubscriberImpl(con, holder, name,
					new DataRepository.SubscriberMappingsData(ips,
							significantBits, leases, tunnIps, tunnSigbits, vpnNames, comm, commVpns),
					null, tunableNames, tunableValues, propertyNames, propertyValues, state,
					stateTimestamp, selist, null, null);
			
			// commit changes
			con.commit();
		}	
		catch (SQLException e)
		{	
			reportSQLException(e, true, true);
			// On an SQL error nothing is committed; the error is reported with both flags set and
			// the method returns normally.
			return;
		}
		finally
		{
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}
	
	/**
	 * set subscriber data 
	 * 
	 * @param domain			domain name
	 * @param name				subscriber name
	 * @param ips				IPs (longs!)
	 * @param significantBits	IP/IPs' subnets' mask length in siginficant bits
	 * @param leases			subscriber lease
	 * @param tunnIps			tunneled IPs
	 * @param tunnSigbits		tunneled IPs' subnets mask lengths
	 * @param vpnNames			tunneled IPs' VPNs
	 * @param comm				comunity IPs
	 * @param commVpns			comunity VPNs
	 * @param tunableNames		tunable names
	 * @param tunableValues		tunable values
	 * @param propertyNames		property names
	 * @param propertyValues	property values
	 * @param state				subscriber meta-state
	 * @param stateTimestamp	subscriber meta-state timestamp
	 * @param selist			subscriber associated SEs
	 * @param attributesNames	attribute names
	 * @param attributesValues	attribute values
	 * @throws SubscriberAlreadyExistsException	
	 * @throws VpnDoesNotExistException 
	 */
	protected void setSubscriber(String domain, String name, long ips[], int[] significantBits, long[] leases,
			long[] tunnIps, int[] tunnSigbits, String[] vpnNames, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames,
			long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attributesNames, String[] attributesValues) throws SubscriberAlreadyExistsException, VpnDoesNotExistException
	{
		SmDbConnection con = null;
		
		lock(name);
		try
		{
			// check arrays
			DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
			DBUtilities.checkIpRanges(tunnIps, tunnSigbits, null, 0, vpnNames);
			DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
			DBUtilities.checkSEList(selist, maxSENameLength);
			
			// connect
			con = conPool.get();
			
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);

			// an "addOnPackage" attribute (only or last) is stored as add-on packages, not as an attribute
			if (addOnPackageEnabled && attributesNames != null)
			{
				// Only a single entry or the last entry named addOnPackage (case-insensitive) is
				// recognised; an entry in any other position is stored as an ordinary attribute.
				int index = -1;
				if (attributesNames.length == 1 && "addOnPackage".equalsIgnoreCase(attributesNames[0]))
					index = 0;
				else
				{
					if ("addOnPackage".equalsIgnoreCase(attributesNames[attributesNames.length - 1]))
						index = attributesNames.length - 1;
				}
				if (index >= 0)
				{
					// Example: names {"a","addOnPackage"} with values {"x","p"} store "p" as
					// add-on packages and leave names {"a"} and values {"x"}.
					insertAddOnPackages(con, attributesValues[index], holder.nameIndex, name);
					if (attributesNames.length == 1)
					{
						// Nulling both arrays makes setSubscriberImpl skip the attribute insert.
						attributesNames = null;
						attributesValues = null;
					}
					else
					{
						attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
						attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);						
					}
				}
			}
			
			// Unlike the overload without attributes, the attribute lists are passed on here,
			// after any add-on package entry has been taken out.
			setSubscriberImpl(con, holder, name,
					new DataRepository.SubscriberMappingsData(ips,
							significantBits, leases, tunnIps, tunnSigbits, vpnNames, comm, commVpns),
					null, tunableNames, tunableValues, propertyNames, propertyValues, state,
					stateTimestamp, selist, attributesNames, attributesValues);
			
			// commit changes
			con.commit();
		}	
		catch (SQLException e)
		{	
			// A failure rolls nothing forward: no commit happens, and the name lock is still
			// released in the finally block.
			reportSQLException(e, true, true);
			return;
		}
		finally
		{
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}
}
