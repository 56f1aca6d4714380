/*
 * Declares the contract for a subscriber database that stores subscribers, VPNs, their address
 * mappings, quota and redirection state, SE lists and vlink devices, plus the value classes that
 * carry records in and out of it. SubscriberData bundles a subscriber's domain, name, current and
 * removed SubscriberMappingsData, tunables, properties, attributes, a state byte array and SE
 * lists, and most of its getters read straight through to the mappings object. VpnData plays the
 * same role for VPNs, with VpnMappingsData holding either VLAN tunnel IDs or a list of BgpLabel
 * entries. The value classes store the array and list references they are handed rather than
 * copying them, so a caller that changes an array after passing it in changes the record too.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lanravo.qm.QuotaState;
import com.lanravo.redirection.RedirectionState;
import com.lanravo.vlink.SceData;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementations must provide each abstract method below; the nested static classes are the
 * records these methods accept and return.
 */
public interface DataRepository
{
	/**
	 * Immutable-looking record of one subscriber, though the protected fields and setAddOnPackages
	 * let same-package code change it. Both mappings and removedMappings start as empty
	 * SubscriberMappingsData objects, so the read-through getters work on a freshly built record
	 * unless a constructor stores a null mappings object.
	 */
	public final static class SubscriberData
	{
        /**
         * @param name the name of the interested subscriber
         */
        public SubscriberData(String name)
		{
			// Chains to the 17-argument constructor with only the name set: domain, every array
			// and the SE list are null and the timestamp is 0. For example, new
			// SubscriberData("s1") gives getName() "s1", getDomain() null, getIPs() null, and
			// getMappings().hasMappings() false, because the wrapped mappings object is built from
			// null arrays.
			this(null, name, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, null);
		}
		
		final public String getDomain()
		{
			return domain;
		}
		
		final public String getName()
		{
			return name;
		}
		
		final public SubscriberMappingsData getMappings()
		{
			return mappings;
		}
				
		/**
		 * Reads through mappings, so mappings must be non-null; the 8- and 10-argument
		 * constructors store whatever object they receive, including null.
		 */
		final public long[] getIPs()
		{
			return mappings.getIPs();
		}
		
		/**
		 * ipsP2 is filled only by the SubscriberMappings-based mappings constructor, setIpsP2 or
		 * clone; mappings built from loose arrays leave it null.
		 */
		final public long[] getIPsP2()
		{
			return mappings.getIPsP2();
		}

		/**
		 * Like ipsP2, the prefix array is null unless the mappings came from a SubscriberMappings
		 * object, setPrefix or clone.
		 */
		final public short[] getIPV6Prefix()
		{
			return mappings.getIPV6Prefix();
		}
		
		/**
		 * Returns the tunneled IP array held by mappings, which is null when the mappings were
		 * built without tunneled IPs.
		 */
		final public long[] getTunneledIPs()
		{
			return mappings.getTunneledIps();
		}
		
		final public int[] getTunneledSignificantBits()
		{
			return mappings.getTunneledSignificantBits();
		}
		
		final public int[] getSignificantBits()
		{
			return mappings.getSignificantBits();	
		}
		
		final public long[] getLeases()
		{
			return mappings.getLeases();
		}
		
		final public long[] getCommunities()
		{
			return mappings.getCommunities();
		}
		
		/**
		 * When the mappings were built from arrays, this holds one entry per tunneled IP, each
		 * initialised to -1; when built from SubscriberMappings it is whatever that object
		 * supplied.
		 */
		final public long[] getCommunitiesOfTunneledIps()
		{
			return mappings.getCommunitiesOfTunneledIps();
		}

		/**
		 * Returns the numeric tunnel VPN ids (vpnIds), not the names. Records made by the
		 * 17-argument constructor fill this array and leave the names null, because that
		 * constructor passes its VPN array as long[].
		 */
		public final long[] getTunneledVpns()
		{
			return mappings.getTunneledVpnsIds();
		}
		
		/**
		 * Returns the tunnel VPN names; these are only set when the mappings were built with the
		 * String[] tunnel VPN overloads or from SubscriberMappings.
		 */
		public final String[] getTunneledVpnNames()
		{
			return mappings.getTunneledVpns();
		}
		
		/**
		 * communityVpnIds is set only when the 10-argument mappings constructor is called directly
		 * with that array; the other array overloads pass null for it.
		 */
		public final long[] getCommunityVpnsIds()
		{
			return mappings.getCommunityVpnIds();
		}
		
		public final String[] getCommunityVpnNames()
		{
			return mappings.getCommunityVpns();
		}

		public final VpnData[] getAddedVpns()
		{
			return addedVpns; 
		}
		
		public final String[] getTunableNames()
		{
			return tunableNames;
		}
		
		public final int[] getTunableValues()
		{
			return tunableValues;
		}
		
		public final String[] getPropertyNames()
		{
			return propertyNames;
		}
		
		public final long[] getPropertyValues()
		{
			return propertyValues;
		}
		
		public final String[] getAttributeNames()
		{
			return attributeNames;
		}

		public final String[] getAttributeValues()
		{
			return attributeValues;
		}
		
		/**
		 * addOnPackages is the only SubscriberData field with a public setter; the others are
		 * fixed by the constructors or changed through the protected fields.
		 */
		public String getAddOnPackages()
		{
			return this.addOnPackages;
		}

		public void setAddOnPackages(String addOnPackages)
		{
			this.addOnPackages=addOnPackages;
		}
		
		/**
		 * Returns the stored array itself, so changes made by the caller show up in this record.
		 */
		final public byte[] getState()
		{
			return state;
		}

		/**
		 * Holds 0 for records built by the name-only constructor, since it passes 0 for the
		 * timestamp.
		 */
		final public long getStateTimeStamp()
		{
			return stateTimestamp;
		}
		
		final public String[] getSEList()
		{
			return selist;
		}
		
		/**
		 * Each constructor either sets this to null or leaves the null default, so it is non-null
		 * only if same-package code assigns the protected field.
		 */
		final public String[] getRemovedSEList()
		{
			return removedSeList;
		}
		
		/**
		 * No constructor replaces removedMappings, so it stays the empty object from the field
		 * initializer unless same-package code swaps it.
		 */
		final public SubscriberMappingsData getRemovedMappings()
		{
			return removedMappings;
		}
				
		/**
		 * Reads through removedMappings; on the default empty object this returns null rather than
		 * an empty array.
		 */
		final public long[] getRemovedIPs()
		{
			return removedMappings.getIPs();
		}
		
		final public long[] getRemovedIPsP2()
		{
			return removedMappings.getIPsP2();
		}

		final public short[] getRemovedIPv6Prefix()
		{
			return removedMappings.getIPV6Prefix();
		}
		
		final public int[] getRemovedSignificantBits()
		{
			return removedMappings.getSignificantBits();	
		}
		
		final public long[] getRemovedCommunities()
		{
			return removedMappings.getCommunities();
		}
		
		final public long[] getRemovedTunneledVpnIds()
		{
			return removedMappings.getTunneledVpnsIds();
		}
		
		final public String[] getRemovedTunneledVpnNames()
		{
			return removedMappings.getTunneledVpns();
		}
		
		final public long[] getRemovedTunneledIPs()
		{
			return removedMappings.getTunneledIps();
		}
		
		final public int[] getRemovedTunneledSignificantBits()
		{
			return removedMappings.getTunneledSignificantBits();
		}

		/**
		 * Profiles live only in the mappings object and are set only by setProfile1 and
		 * setProfile2 there; clone does not copy them, so a cloned mappings object returns null
		 * here.
		 */
		final public long[] getProfile1()
		{
			return mappings.getProfile1();
		}
		
		final public long[] getProfile2()
		{
			return mappings.getProfile2();
		}
		
		/**
		 * Prints just the name, so two records for the same subscriber with different mappings
		 * print identically.
		 */
		public String toString()
		{
			return getName();
		}

		/**
		 * Leaves every field at its initializer: empty current and removed mappings, null arrays,
		 * a timestamp of 0.
		 */
		SubscriberData()
		{	
		}
		
		/**
		 * Stores the given mappings object as is, which may be null, and leaves state, timestamp,
		 * attributes and addedVpns at their defaults. The code does not check that each name array
		 * and its value array have the same length.
		 */
		SubscriberData(
			String _domain, String _name, 
			SubscriberMappingsData _mappings,
			String[] _tunableNames, int[] _tunableValues,
			String[] _propertyNames, long[] _propertyValues, String[] _selist)
		{
			domain = _domain;
			name = _name;
			mappings = _mappings;
			tunableNames = _tunableNames;
			tunableValues = _tunableValues;
			propertyNames = _propertyNames;
			propertyValues = _propertyValues;
			selist = _selist;
			removedSeList = null;
		}
		/**
		 * Same as the 8-argument form, plus the attribute name and value arrays; again the lengths
		 * of the paired arrays are not checked.
		 */
		SubscriberData(
				String _domain, String _name, 
				SubscriberMappingsData _mappings,
				String[] _tunableNames, int[] _tunableValues,
				String[] _propertyNames, long[] _propertyValues, String[] _selist,
				String[] _attributeNames, String[] _attributeValues)
			{
					
				domain = _domain;
				name = _name;
				mappings = _mappings;
				tunableNames = _tunableNames;
				tunableValues = _tunableValues;
				propertyNames = _propertyNames;
				propertyValues = _propertyValues;
				selist = _selist;
				removedSeList = null;
				attributeNames = _attributeNames;
				attributeValues = _attributeValues;
			}
		/**
		 * Wraps the loose arrays in a new mappings object. Because vpns is a long[], Java picks
		 * the mappings overload that treats it as tunnel VPN ids, so the tunnel VPN names stay
		 * null, and the mappings constructor also fills one -1 community per tunneled IP.
		 */
		SubscriberData(
			String _domain, String _name, 
			long[] ips, 
			int[] significantBits, 
			long[] leases,
			long[] tunnIps,
			int[] tunnSignificantBits,
			long[] vpns,
			long[] comm,
			String[] commVpns,
			String[] _tunableNames, int[] _tunableValues,
			String[] _propertyNames, long[] _propertyValues,
			byte[] _state,
			long _stateTimestamp,
			String[] _selist)
		{
			domain = _domain;
			name = _name;
			// The field initializer has already built an empty mappings object before this body
			// runs; this line replaces it.
			mappings = new SubscriberMappingsData(ips, significantBits, leases,
					tunnIps, tunnSignificantBits, vpns, comm, commVpns);
			tunableNames = _tunableNames;
			tunableValues = _tunableValues;
			propertyNames = _propertyNames;
			propertyValues = _propertyValues;
			state = _state;
			stateTimestamp = _stateTimestamp;
			selist = _selist;
			removedSeList = null;
		}
		
		protected String domain;
		protected String name;		
		/**
		 * Field initializers run before each constructor body, so the 8-, 10- and 17-argument
		 * constructors overwrite this default, while the no-arg constructor keeps it.
		 */
		protected SubscriberMappingsData mappings = 
			new SubscriberMappingsData();
		protected String[] tunableNames = null;
		protected int[] tunableValues = null;
		protected String[] propertyNames = null;
		protected long[] propertyValues = null;
		protected byte[] state = null;
		/**
		 * A primitive field with no initializer, so it is 0 unless the 17-argument constructor
		 * sets it.
		 */
		protected long stateTimestamp;
		protected String[] selist = null;
		
		/**
		 * Starts as an empty mappings object, so getters such as getRemovedIPs return null rather
		 * than throwing.
		 */
		protected SubscriberMappingsData removedMappings = 
			new SubscriberMappingsData();
		protected String[] removedSeList = null;
		
		protected VpnData[] addedVpns = null;
		protected String[] attributeNames = null;
		protected String[] attributeValues = null;
		
		protected String addOnPackages = null;
    }
	
	/**
	 * Holds three groups of parallel arrays: plain IP ranges (addresses, second halves, IPv6
	 * prefixes, significant bits, leases), tunneled IP ranges (addresses, bits, VPN ids or names,
	 * a community per IP) and communities with their VPNs. Arrays are stored by reference, and the
	 * code does not check that parallel arrays have matching lengths.
	 */
	public final static class SubscriberMappingsData
	{
		public SubscriberMappingsData()
        {
        }
		/**
		 * Fills each group only when the source's matching list is non-null: IP ranges, tunneled
		 * ranges, communities. Leases are stored inside the IP branch, so they are dropped when
		 * the source has no IP ranges. vpnIds and communityVpnIds are never set here, and mappings
		 * itself must be non-null.
		 */
		public SubscriberMappingsData(SubscriberMappings mappings,long _leases[])
        {
			// init IPv4 mappings if needed
			if (mappings.getIpRanges() != null)
			{	
				ips = mappings.getIPs();
				ipsP2 = mappings.getIPsPart2();
				significantBits = mappings.getSigbits();
				prefix = mappings.getIPV6Prefix();
            	prefixCount = mappings.getPrefixCount();
				leases = _leases;

			}
			// init Tunneled mappings if needed
			if (mappings.getTunneledIpRanges() != null)
        	{
				tunneledIps = mappings.getTunneledIPs();
            	tunneledSignificantBits =mappings.getTunnneledSigbits();
	            vpns = mappings.getTunneledVpns();
    	        communitiesOfTunneledIps = mappings.getCommunitiesOfTunneledIps();
			}
			// init communities mappings if needed
			if (mappings.getCommunities() != null)
			{
            	communities = mappings.getCommunitiesAsLongArray();
				communityVpns = mappings.getCommunityVpns();
			}	
		}
		
		/**
		 * IPv4-only form. It chains through the 6-argument overload and then the 8-argument long[]
		 * overload, ending with tunneled and community arrays null and prefixCount at -1.
		 */
		public SubscriberMappingsData(
			long[] _ips, 
			int[] sigbits, long[] _leases)
		{
			this(_ips, sigbits, _leases, null, null, (long[])null);
		}
		/**
		 * Tunnel VPNs given as long[] become vpnIds and the names stay null; the community VPN ids
		 * also stay null.
		 */
		public SubscriberMappingsData(
			long[] _ips, 
			int[] sigbits, long[] _leases, 
			long[] tunnIps,
			int[] tunnSigbits, long[] tunnVpns, 
			long[] comm, String[] commVpns)
		{
			this(_ips, sigbits, _leases, tunnIps, tunnSigbits, null, tunnVpns,
				 comm, null, commVpns);
		}
		
		/**
		 * Tunnel VPNs given as String[] become names and vpnIds stays null. This overload and the
		 * long[] one differ only in their sixth parameter, so passing a bare null there is
		 * ambiguous and does not compile without a cast.
		 */
		public SubscriberMappingsData(
								long[] _ips, 
								int[] sigbits, long[] _leases, 
								long[] tunnIps,
								int[] tunnSigbits, String[] tunnVpns, 
								long[] comm, String[] commVpns)
		{
			this(_ips, sigbits, _leases, tunnIps, tunnSigbits, tunnVpns, null,
				 	  comm, null, commVpns);
		}
		
		/**
		 * The constructor that every array overload reaches. It leaves ipsP2 and prefix null and
		 * prefixCount at -1, since those come only from the SubscriberMappings constructor,
		 * setters or clone.
		 */
		public SubscriberMappingsData(long[] _ips, 
									int[] sigbits, long[] _leases, 
									long[] tunnIps,
									int[] tunnSigbits, String[] tunnVpns, long[] _vpnIds,
									long[] comm, long[] commVpnIds, String[] commVpns)			
		{		
			ips = _ips;
			significantBits = sigbits;
			leases = _leases;
			
			tunneledIps = tunnIps;
			tunneledSignificantBits = tunnSigbits;
			vpns = tunnVpns;
			vpnIds = _vpnIds;
										
			communities = comm;
			communityVpnIds = commVpnIds;
			communityVpns = commVpns;
										
			// mark the community of every tunneled IP as not yet set
			if (tunneledIps != null) {
				// The community array always matches tunneledIps in length. For example, three
				// tunneled IPs give {-1, -1, -1}, an empty tunneled array gives an empty array,
				// and null tunneled IPs leave it null.
				communitiesOfTunneledIps = new long[tunneledIps.length];
				java.util.Arrays.fill(communitiesOfTunneledIps,
									  -1L);
			}
		}
		
		/**
		 * Same as the IPv4 form but with tunneled IPs; community arrays are passed as null.
		 */
		public SubscriberMappingsData(
			long[] _ips, 
			int[] sigbits, long[] _leases, 
			long[] tunnIps,
			int[] tunnSigbits, long[] tunnVpns)
		{
			this(_ips, sigbits, _leases, tunnIps, tunnSigbits, tunnVpns, null, null);
		}

		/**
		 * Variant without leases, so leases stays null; the tunnel VPNs are treated as numeric
		 * ids.
		 */
		public SubscriberMappingsData(long[] _ips, 
				int[] sigbits, 
				long[] tunneledIps,
				int[] tunneledSigbits, long[] tunnVpns)
		{
			this(_ips, sigbits, null, tunneledIps, tunneledSigbits, tunnVpns);
		}
				
		
		/**
		 * 
		 * @return the <code>long</code> array that holds the IPs of the 
		 * subscriber.
		 */
		final public long[] getIPs()
		{
			return ips;
		}
		final public long[] getIPsP2()
		{
			return ipsP2;
		}
		
		final public int[] getSignificantBits()
		{
			return significantBits;
		}
		
		final public short[] getIPV6Prefix()
		{
			return prefix;
		}

		/**
		 * -1 is the field default and remains unless the SubscriberMappings constructor or clone
		 * copies a count in.
		 */
		final public short getPrefixCount()
		{
			return prefixCount;
		}
		
		final public long[] getLeases()
		{
			return leases;
		}

		final public long[] getTunneledIps()
		{
			return tunneledIps;
		}
		
		final public int[] getTunneledSignificantBits()
		{
			return tunneledSignificantBits;
		}
	
		public long[] getTunneledVpnsIds()
		{
			return vpnIds;
		}
		
		public long[] getCommunitiesOfTunneledIps()
		{
			return communitiesOfTunneledIps;
		}
	
		public String[] getTunneledVpns()
		{
			return vpns;
		}
	
		final public long[] getCommunities()
		{
			return communities;
		}
	
		public long[] getCommunityVpnIds()
		{
			return communityVpnIds;
		}

		public String[] getCommunityVpns()
		{
			return communityVpns;
		}

		/**
		 * @return boolean is there IP ranges in this mapping or not.
		 */
		final public boolean isIP()
		{
			// Counts non-empty plain or tunneled IP arrays and ignores communities. It gives the
			// same answer as hasMappings; for example, ips empty and tunneledIps {x} gives true.
			return ((ips != null &&
					ips.length > 0) ||
				   (tunneledIps != null &&
					tunneledIps.length > 0));
		}
		/**
		 * @return boolean true if there is any mapping int the mapping object or false if there is no mapping.
		 */
		final public boolean hasMappings()
		{
			// A mapping that holds only communities reports false here; use hasCommunities for
			// that case.
			return hasIpMappings() || hasTunneledIpMappings();
		}
		/**
		 * @return boolean true if there is any IP range in the mapping object or false if there is no IP range.
		 */
		final public boolean hasIpMappings()
		{
			// Null and zero-length arrays are both treated as having no mappings.
			if (ips != null &&
				ips.length > 0)
			{
				return true;
			}
			return false;
		}
		
		final public boolean hasTunneledIpMappings()
		{
			if (tunneledIps != null &&
				tunneledIps.length > 0)
			{
				return true;
			}
			return false;
		}
		
		final public boolean hasCommunities()
		{
			if (communities != null &&
				communities.length > 0)
			{
				return true;
			}
			return false;
		}
		  
		public long[] getProfile1()
		{
			return _profile1;
		}
		public long[] getProfile2()
		{
			return _profile2;
		}
		/**
		 * A shallow copy: the new object shares every array with this one, so editing an element
		 * of either is seen by both. _profile1 and _profile2 are not copied, so the clone's
		 * profiles are null. The return type is Object, so callers must cast.
		 */
		public Object clone()
		{	
			SubscriberMappingsData clone = new SubscriberMappingsData();
			
			clone.ips = ips;
			clone.ipsP2 = ipsP2;
			clone.prefix = prefix;
			clone.significantBits = significantBits;
			clone.leases = leases;
			
			clone.tunneledIps = tunneledIps;
			clone.tunneledSignificantBits = tunneledSignificantBits;
			clone.vpnIds = vpnIds;
			clone.vpns = vpns;
			clone.communitiesOfTunneledIps = communitiesOfTunneledIps;
			
			
			clone.communities = communities;
			clone.communityVpnIds = communityVpnIds;
			clone.communityVpns = communityVpns;
			clone.prefixCount = prefixCount;
			return clone;
		}
		
		/**
		 * Replaces only this reference. The parallel arrays, such as significantBits and leases,
		 * are not resized to match.
		 */
		public void setIps(long[] ips){
			this.ips = ips;
		}
		
		public void setIpsP2(long[] ipsP2){
			this.ipsP2 = ipsP2;
		}

		/**
		 * As with setIps, the caller must keep this array aligned with the IP array.
		 */
		public void setSignificantBits(int[] significantBits){
			this.significantBits = significantBits;
		}

		public void setPrefix(short[] prefix){
			this.prefix = prefix;
		}

		public void setProfile1(long [] profile1){
			this._profile1 = profile1;
		}

		public void setProfile2(long [] profile2){
			this._profile2 = profile2;
		}

		protected long[] ips = null;
		protected long[] ipsP2 = null;
		protected int[] significantBits = null;
		protected long[] leases = null;
		protected short[] prefix = null;
		/**
		 * -1 stays in place for objects built from loose arrays, because only the
		 * SubscriberMappings constructor and clone assign a count.
		 */
		protected short prefixCount = -1;
		
		protected long[] tunneledIps = null;
		protected int[] tunneledSignificantBits = null;
		protected long[] vpnIds = null;
		protected String[] vpns = null;
		/**
		 * When built from arrays, -1 in this array means no community has been set for the
		 * tunneled IP at that index.
		 */
		protected long[] communitiesOfTunneledIps = null;
		
		protected long[] communities = null;
		protected long[] communityVpnIds = null;
		protected String[] communityVpns = null;
		
		protected long[] _profile1 = null;
		protected long[] _profile2 = null;
		
		/**
		 * 
		 * Used for displaying the 
		 * <CODE> SubscriberMappingsData </CODE>.  
		 * 
		 */
		public String toString()
		{
			// Delegates to Object.toString, so the output is the class name and hash code, not the
			// mappings.
			return super.toString();
		}
	}

	/**
	 * Record of one VPN. The constructors are package-private, so instances are created inside
	 * this package, and both mappings objects start empty rather than null.
	 */
	public final static class VpnData
	{
		VpnData()
		{
			
		}
		/**
		 * Wraps the tunnel IDs in the VLAN form of VpnMappingsData, so the BGP label list stays
		 * empty.
		 */
		VpnData(String _domain, String _name, int[] _tunnelIDs)
		{
			domain = _domain;
			name = _name;
			mappings = new VpnMappingsData(_tunnelIDs);
		}
		
		VpnData(String _domain, String _name, VpnMappingsData _mappings)
		{
			domain = _domain;
			name = _name;
			mappings = _mappings;
		}
		
		final public String getDomain()
		{
			return domain;
		}
		
		final public String getName()
		{
			return name;
		}
		
		final public VpnMappingsData getMappings()
		{
			return mappings;
		}
		
		/**
		 * Reads through mappings; this is null for MPLS-style mappings, which keep their data in
		 * the BGP label list instead.
		 */
		final public int[] getTunnelIDs()
		{
			return mappings.getTunnelIDs();
		}
		
		/**
		 * No constructor replaces removedMappings, so it stays the empty default unless
		 * same-package code assigns it.
		 */
		final public VpnMappingsData getRemovedMappings()
		{
			return removedMappings;
		}
		
		final public int[] getRemovedTunnelIDs()
		{
			return removedMappings.getTunnelIDs();
		}
		
		/**
		 * Profiles are null unless set on the mappings object; no code in VpnData sets them.
		 */
		final public long[] getProfile1()
		{
			return mappings.getProfile1();
		}
		
		final public long[] getProfile2()
		{
			return mappings.getProfile2();
		}
		
		public String toString()
		{
			return getName();
		}
		
		protected String domain;
		protected String name;
		protected VpnMappingsData mappings = new VpnMappingsData();
		protected VpnMappingsData removedMappings = new VpnMappingsData();

	}
	
	/**
	 * Holds a VPN's mappings either as VLAN tunnel IDs or as a raw ArrayList of BgpLabel.
	 * bgpLabels starts as an empty list, and the size()-based methods below depend on that; the
	 * constructors that receive null leave the empty list in place.
	 */
	public final static class VpnMappingsData
	{
		public VpnMappingsData()
		{
	
		}
		
        /**
		 *  Constructor for VpnMappingsData,
		 *  in case all the mappings are  <b>MPLS</b> or <b>VLAN</b> mappings.
		 *
		 *  @param mappings
		 *                  the VPN mappings
		 */
		public VpnMappingsData(VpnMappings mappings)
        {
        	// VLAN takes precedence: when the source has VLANs, only the tunnel IDs are taken and
        	// any BGP labels are ignored. Otherwise the label array is copied into a new list, so
        	// later changes to the list do not touch the source array. The mappings argument must
        	// be non-null.
        	if (mappings.getVlans() != null)
        	{
        		tunnelIDs = mappings.getTunnelIDs();
        	}
        	else
        	{
        		BgpLabel[] labels = mappings.getBgpLabels();
				if (labels != null)
					bgpLabels = new ArrayList(Arrays.asList(mappings.getBgpLabels()));
        	}
        }
		
		/**
		 * VLAN form: the caller's array is stored by reference.
		 */
		public VpnMappingsData(int[] vlans)
		{
			tunnelIDs = vlans;
		}
			
		/**
		 * Appends one BgpLabel per index of peIpAddrs, and each label gets the same RD. vpnIds,
		 * labels, lowBgpIP and highBgpIP must be at least as long as peIpAddrs, or an
		 * ArrayIndexOutOfBoundsException is thrown. For example, two PE addresses add two labels
		 * to the initially empty list; duplicates are kept.
		 */
		public VpnMappingsData(long[] peIpAddrs, long vpnIds[], Integer[] labels, long[] lowBgpIP, long[] highBgpIP, long RD) {
			
			BgpLabel bgpLabel=null;
			
			for (int i=0; i<peIpAddrs.length; i++){
				bgpLabel = new BgpLabel(vpnIds[i], peIpAddrs[i], labels[i], lowBgpIP[i], highBgpIP[i], RD);
				bgpLabels.add(bgpLabel);
			}
		}
		
		public VpnMappingsData(BgpLabel[] _bgpLabels)
		{
			if (_bgpLabels != null)
			{
    			// Copies into a new list, so later changes to the caller's array do not affect
    			// this object.
    			bgpLabels = new ArrayList(Arrays.asList(_bgpLabels));
			}
		}
		
		public VpnMappingsData(ArrayList _bgpLabels)
		{
			if (_bgpLabels != null)
			{
				// Stores the caller's list itself, so later edits on either side, including the
				// in-place sort and removals in removeDuplicateAndNullLabelsForSCE, are shared.
				bgpLabels = _bgpLabels;
			}
		}
		
		

		
		final public int[] getTunnelIDs()
		{
			return tunnelIDs;
		}
		
		/**
		 * Returns the live list, not a copy.
		 */
		public ArrayList getBgpLabels()
		{
			return bgpLabels;
		}
		public void addBgpLabel(BgpLabel bgpLabel)
		{
			// Null labels are skipped here, although the constructors taking an array or list can
			// still bring in nulls.
			if (bgpLabel != null)
				bgpLabels.add(bgpLabel);
		}
		public void removeBgpLabel(BgpLabel bgpLabel)
		{
			// ArrayList.remove(Object) drops only the first element equal to the argument, using
			// BgpLabel.equals.
			bgpLabels.remove(bgpLabel);
		}

		public long[] getPeIpAddrs() 
		{
			// Returns null, not an empty array, when there are no labels, so callers must check
			// for null.
			if (bgpLabels.size() == 0)
				return null;
			long[] peIpAddrs = new long[bgpLabels.size()];
			
			int bgpLabelSize = bgpLabels.size();
			for (int i = 0; i < bgpLabelSize; i++) {
				// Results come out in list order, so index i lines up with index i of getLabels.
				peIpAddrs[i] = ((BgpLabel) bgpLabels.get(i)).getPEIp();
			}
			
			return peIpAddrs;
		}
	
		public Integer[] getLabels() 
		{
			// Also returns null for an empty list. The array is Integer[], so an entry may be null
			// when a label has no label value.
			if (bgpLabels.size() == 0)
				return null;
			Integer[] labels = new Integer[bgpLabels.size()];
			
			int bgpLabelSize = bgpLabels.size();
			for (int i = 0; i < bgpLabelSize; i++) {
				labels[i] = ((BgpLabel) bgpLabels.get(i)).getLabel();
			}
			
			return labels;
		}
		
		public final boolean hasMappingsForSCE()
		{
			// VLAN IDs count as soon as one is present. Otherwise true only if at least one
			// BgpLabel has a non-null label. For example, a single label whose value is null makes
			// hasMappings true but this method false.
			if (tunnelIDs != null &&
				tunnelIDs.length > 0)
			{
				return true;
			}
			else if (bgpLabels.size() > 0) {
				
				int bgpLabelSize = bgpLabels.size();
				for (int i = 0; i < bgpLabelSize; i++) {
					if ( ((BgpLabel)bgpLabels.get(i)).getLabel() != null) {
						return true;
					}
				}
			}
			return false;
		}
		
		final public boolean hasMappings(){
			
			// Counts a BgpLabel even when its label value is null, unlike hasMappingsForSCE.
			return isVlan() || isMplsVpn();
		}
		
		public boolean isVlan()
		{
			
			// Null and zero-length tunnel ID arrays both count as not being VLAN.
			return  (tunnelIDs != null && tunnelIDs.length > 0);
			}
		
		public boolean isMplsVpn()
		{
			// Only the list size is checked, so this is true even when every label value is null.
			return bgpLabels.size() > 0;
		}
		
		public void removeDuplicateAndNullLabelsForSCE()
		{
			// Sorts in place with the natural ordering, so each element must be a Comparable
			// BgpLabel or the sort throws ClassCastException. When the list came from the
			// ArrayList constructor, the caller's list is reordered too.
			Collections.sort(bgpLabels);
 			Iterator iter = bgpLabels.iterator();
			BgpLabel cur;
			BgpLabel prev = null;

			// Removal goes through the iterator, so the list can shrink during the walk without a
			// ConcurrentModificationException. prev advances only on kept entries, so a run of
			// equal entries collapses to its first one. For example, sorted [(A,5),(A,5),(A,7)]
			// becomes [(A,5),(A,7)].
			while (iter.hasNext()) {
				cur = (BgpLabel)iter.next();
				
				if (cur.getLabel() == null)
				{
					iter.remove();
				}
				else if (prev != null &&
						 cur.getPEIp() == prev.getPEIp() &&
						 cur.getLabel().equals(prev.getLabel()))
				{
					iter.remove();
				}
				else {
					prev = cur;
				}
			}
		}
		
		
		public String toString(){
			
			// Produces for example "Vlans: (10,20) BgpLabels: () " for tunnel IDs {10,20} and no
			// labels. The label section appears whenever the list is non-null, which includes the
			// default empty list, and each section ends with a trailing space.
			StringBuffer sb= new StringBuffer();
			
			if(tunnelIDs!=null){
				
				sb.append("Vlans: (");
				int tunnelIdLength = tunnelIDs.length;
				int[] lclTunnelIDs = tunnelIDs;
				for (int i=0;i<tunnelIdLength;i++){
					if(i>0) 
						sb.append(",");
					sb.append(lclTunnelIDs[i]);
					}
				sb.append(") ");
				}
			if(bgpLabels!=null){
				
				sb.append("BgpLabels: (");
				int bgpLabelSize = bgpLabels.size();
				for (int i=0;i<bgpLabelSize;i++){
					if(i>0) 
						sb.append(",");
					sb.append(((BgpLabel)bgpLabels.get(i)).toFormattedString());
				}
				sb.append(") ");
			}
		return sb.toString();
		}
		
		protected int[] tunnelIDs = null;
		/**
		 * Raw list typed as ArrayList; every reader casts elements to BgpLabel, so storing
		 * anything else causes a ClassCastException later.
		 */
		protected ArrayList bgpLabels = new ArrayList();
		protected long[] _profile1 = null;
		protected long[] _profile2 = null;
		
		/**
		 * Profiles are only set through these setters; no constructor or copy code here fills
		 * them.
		 */
		public void setProfile1(long [] profile1){
			this._profile1 = profile1;
		}

		public void setProfile2(long [] profile2){
			this._profile2 = profile2;
		}

		public long[] getProfile1()
		{
			return _profile1;
		}
		public long[] getProfile2()
		{
			return _profile2;
		}
	}

	///////////////////////
	//
	// DATABASE
	//
	////////////////////////
	boolean sanityCheck();
	boolean isAlive();
	/**
	 * The overload with a timeout takes its limit as a long named in milliseconds.
	 */
	boolean isAlive(long nMillisecondsTimeout);
	
	///////////////////////
	//
	// CONFIGURATION
	//
	////////////////////////
	public void applyConfiguration();
	/**
	 * Returns void, so validation findings can only come back through the ValidationResult
	 * argument.
	 */
	public void validateConfiguration(CompleteConfiguration adminCompleteConfig,
		ValidationResult validationResult);
	/**
	 * Also void; any configuration it reads can only be delivered by filling in the passed
	 * CompleteConfiguration.
	 */
	public void getConfiguration(CompleteConfiguration adminCompleteConfig);

	///////////////////////
	//
	// DOMAIN AND VPN
	//
	////////////////////////
	public boolean vpnExists(String vpn);
	
	public boolean exists(String subscriber);
	/**
	 * The two-argument form takes the VPN first and the subscriber second.
	 */
	public boolean exists(String vpn, String subscriber);
	
	public boolean getCaseSensitivityFlag();
	public void setCaseSensitivityFlag(boolean caseSensitivityMode);
	
	public void setSubscriberDomain(String subscriber, String domain) throws SubscriberDoesNotExistException;
	public String getVpnDomain(String vpn)
		throws VpnDoesNotExistException;
	public String getSubscriberDomain(String subscriber) throws SubscriberDoesNotExistException;
	public String[] getSubscriberSEs(String subscriber) 
		throws SubscriberDoesNotExistException;
	/**
	 * Declared with the same exception as getSubscriberSEs and likewise returns a String[] per
	 * subscriber.
	 */
	public String[] getQmSceBucketSceList(String subscriber) 
		throws SubscriberDoesNotExistException;
	
	///////////////////////
	//
	// DELETE AND CLEANING
	//
	////////////////////////
	public void removeVpn(String vpn) throws VpnDoesNotExistException;
	public void removeSubscriber(String subscriber)
		throws SubscriberDoesNotExistException;
	/**
	 * Unlike removeSubscriber, this returns a boolean and takes a frequency value.
	 */
	public boolean removeInactiveSubscriber(String subscriber, long freq)
		throws SubscriberDoesNotExistException;
	/**
	 * These removal methods take the mapping type as a short, while getSubscriberNamesByMapping
	 * takes an int.
	 */
	public void removeAllVpnMappings(short mappingType);
	public void removeAllMappings(short mappingType);
	
	///////////////////////
	//
	// CRUD (CREATE UPDATE READ DELETE)
	//
	////////////////////////
	
	// GET
	public VpnData getVpn(String vpn) 
		throws VpnDoesNotExistException;
	public SubscriberData getSubscriber(String subscriber)
		throws SubscriberDoesNotExistException;
	public Object[] getZoneSubscriber(String subscriber)
		throws SubscriberDoesNotExistException;

	/**
	 * Returns an array, unlike getSubscriber, which returns a single record.
	 */
	public SubscriberData[] getDualSubscriber(String subscriber)
		throws SubscriberDoesNotExistException;
	
	/**
	 * Paged lookup: results start from startingFromSubscriber and are bounded by maxSubscribers.
	 */
	public String[] getSubscribers(String domain, String vpn,
								   String startingFromSubscriber,
			                       int maxSubscribers) 
		throws SubscriberDoesNotExistException;
	
	public String[] getSubscribersByPackageId(String domain, String vpn,
			String key, int maxSubscribers) 
			throws SubscriberDoesNotExistException, IllegalArgumentException;
	
  	/**
  	 * mappingType is an int here, while the removeAll methods take a short.
  	 */
  	public String[] getSubscriberNamesByMapping(String domain, 
							                    int mappingType, 
                                                String address)
		throws SubscriberDoesNotExistException;
	
	public SubscriberMappingsData getIPRanges(String subscriber)
		throws SubscriberDoesNotExistException;
	
	public SubscriberMappingsData getIPV6Ranges(String subscriber)
		throws SubscriberDoesNotExistException;
	
		// SET
	public boolean forceRemoveSubscriber(String subscriber);
	public void debugPutCorruptedSubscriberEntry(String domain, String name)
		throws SubscriberAlreadyExistsException;
	
	/**
	 * This overload carries community arrays and tunnel VPN names as String[], matching the
	 * String[] form of SubscriberMappingsData.
	 */
	public void setSubscriber(String domain, String name,
							  long[] ips, int[] significantBits,
							  long[] leases,
							  long[] tunnIps,
							  int[] tunnSignificantBits,
							  String[] tunnVpns,
							  long []comm,
							  String[] commVpns,
							  String[] tunableNames, int[] tunableValues,
							  String[] propertyNames, long[] propertyValues,
							  byte[] state,
							  long stateTimestamp)
		throws SubscriberAlreadyExistsException, VpnDoesNotExistException;
	
	/**
	 * Drops the community arrays and adds sceList at the end; arguments are positional, so mixing
	 * up the two overloads shifts every later parameter.
	 */
	public void setSubscriber(String domain, String name,
			  long[] ips, int[] significantBits,
			  long[] leases,
			  long[] tunnIps,
			  int[] tunnSignificantBits,
			  String[] tunnVpns,
			  String[] tunableNames, int[] tunableValues,
			  String[] propertyNames, long[] propertyValues,
			  byte[] state,
			  long stateTimestamp, String[] sceList)
		throws SubscriberAlreadyExistsException, VpnDoesNotExistException;
	
	/**
	 * Argument order differs from setSubscriber: tunnVpns comes before tunnSignificantBits,
	 * commVpns before comm, and there is no tunneled IP array.
	 */
	public SubscriberData[] setAndReturnCongestions(String domain, String name, 
			  long[] ips, int[] significantBits,
			  long[] leases, 
			  String[] tunnVpns,
			  int[] tunnSignificantBits, 
			  String[] commVpns, 
			  long[] comm,
			  byte[] state,long stateTimestamp,
			  String[] sceList) 
			throws DomainNotFoundException,SubscriberAlreadyExistsException;
	
	//quota management
	public QuotaState getSubscriberQuota(String name, int quotaType) throws SubscriberDoesNotExistException, DBSqlException;
	public boolean setSubscriberQuota(String name, QuotaState quota) throws SubscriberDoesNotExistException;
	public String[] getSubsInPenalty(int penaltyType, long time, String domain, int maxSubscribers);
	public String[] getSubsInBreach(String domain, int profileId);
	
	public String[] getSubsInBreachPerProfile( int breachType, String domain, int profileId );
	public boolean removeSubscriberQuota(String name) throws SubscriberDoesNotExistException;

	//redirection
	public RedirectionState getSubsProfileRedirectionInfo(String name) throws SubscriberDoesNotExistException;
	/**
	 * Returns void and takes a SubscriberData, so whatever it finds must be written into subData.
	 */
	public void getSubsProfileRedirectionInfoUpOnLogin( SubscriberData subData, String name) throws SubscriberDoesNotExistException;
	public VpnData getSubsProfileRedirectionInfoUpOnVpnLogin( VpnData newVpn) throws SubscriberDoesNotExistException;
	/**
	 * Takes two profile ids plus the redirection state and reports its outcome as a boolean.
	 */
	public boolean setSubscriberProfileRedirection(String name, long profileId, long ProfileId2, RedirectionState redState) throws SubscriberDoesNotExistException;
	public int resetRedirectionProfileId(long RedirectionId, long profileId);
	
	/**
	 * Get subscriber and update list of SE from an IPv4 address
	 * 
	 * @param ip address
	 * @param domainName name of the domain
	 * @param seName name of the SE
	 * @return SubscriberData of the subscriber to whom the IP <code>ip</code> is
	 * assigned
	 * @throws SubscriberDoesNotExistException
	 * @throws IllegalArgumentException
	 * @throws DomainNotFoundException
	 */
	public SubscriberData getSubscriberAndUpdateSEList(
			long ip, 
			String domainName, 
			String seName)
					 throws SubscriberDoesNotExistException,
						    IllegalArgumentException,
							DomainNotFoundException;
	
	/***
	 * Returns a subscriber that contains the IP given (if exists) along with
	 * the mapping. If a mapping is found on this the seName is added to the
	 * mapping's seList
	 * @param ip
	 * @param domainName
	 * @param seName
	 * @param prefix
	 * @return a subscriber that contains this IP
	 * @throws SubscriberDoesNotExistException
	 * @throws IllegalArgumentException
	 * @throws DomainNotFoundException
	 */
	public SubscriberData getIPv6SubscriberAndUpdateSEList(
			long ip, String domainName, String seName, int prefix)
			 throws SubscriberDoesNotExistException,
					IllegalArgumentException, DomainNotFoundException;
	
	/**
	 * IPv6 form taking the address as two long halves and the prefix length as an int.
	 */
	public SubscriberData getIPv6SubscriberAndUpdateSEList
				(long ipHigh, long ipLow, String domain, String seName, int prefixLength) 
				throws SubscriberDoesNotExistException,IllegalArgumentException, DomainNotFoundException;
	
	/**
	 * The conditional variants declare no checked exceptions, so callers cannot rely on an
	 * exception to signal a missing subscriber.
	 */
	public SubscriberData conditionalGetSubscriberAndUpdateSEList(
			long ip, String domainName, String seName);
	

	/**
	 * Here the prefix length is a short, unlike the int in the non-conditional IPv6 overload, so
	 * an int value must be cast.
	 */
	public SubscriberData conditionalGetIPv6SubscriberAndUpdateSEList(long ipHigh,
			long ipLow, short prefixLength, String domain, String seName);
	
	public VpnData[] getVpns(String domain, int maxVpns);
	public String[] getVpnNames(String domain,
	 						    int maxVpns,
	 						    String startingFromVpn)
	 throws DomainNotFoundException;
	
	public String[] getSubscriberNamesOfVpn(String vpnName, 
			                        String domain,
                                    int maxSubscribers) 
		throws VpnDoesNotExistException;
	
	public String[] getCommunitySubscriberNamesOfVpn(String vpnName, 
                                             String domain,
                                             int maxSubscribers) 
		throws VpnDoesNotExistException;
	
	/**
	 * The IPv4 overload takes int significant bits.
	 */
	public String getSubscriberNameByIpRange(long startingAddress, 
                                             int sigbits);
	

	/**
	 * The IPv6 overload needs a short for sigbits, so passing an int variable without a cast
	 * selects no overload and does not compile.
	 */
	public String getSubscriberNameByIpRange(
			long startingAddressHigh, 
			long startingAddressLow, 
			short sigbits);

	public String getSubscriberNameByTunneledIpRange(long startingAddress,
	                                             int vlanId,
	                                             String vpnName)
		throws VpnDoesNotExistException;
	
	public String getSubscriberNameByCommunity(
			long communiy, String vpnName) 
			throws VpnDoesNotExistException;
	
	
	public String getVpnNameByTunnelID(int tunnelID);
	
	public String getVpnNameByBgpLabel(BgpLabel bgpLabel);
	
	
	/**
	 * The label is a long here, while BgpLabel carries its label as an Integer.
	 */
	public VpnData deleteVpnMappingsByBgp(long PeIp, long VpnId, long label);

	public VpnData deleteVpnMappingsByName(String domain, String name, VpnMappingsData vpnMappingsData);
	
	// MODIFY
	public SubscriberData deleteMappings(
			String domain, String name, 
			long[] IPs, int[] significantBits)
		throws SubscriberDoesNotExistException,
			    DomainNotFoundException,
			    SubscriberMappingException,
			    VpnDoesNotExistException, 
			    SubscriberDomainMappingException,
			    NotASubscriberDomainException;	
	
	public SubscriberData deleteMappings(
			String domain, String name, 
			long[] IPs, int[] significantBits,
			long[] tunnIps, int[] tunnSignificantBits,
			String[] tunnVpns,
			long[] communities, String[] commVpns)
		throws SubscriberDoesNotExistException,
			    DomainNotFoundException,
			    SubscriberMappingException,
			    VpnDoesNotExistException, 
			    SubscriberDomainMappingException,
			    NotASubscriberDomainException;
	
	public SubscriberData deleteMappings(
			String domain, 
			String name, 
			SubscriberMappingsData mappings)
		throws SubscriberDoesNotExistException,
			   DomainNotFoundException,
			   SubscriberMappingException,
			   VpnDoesNotExistException, 
			   SubscriberDomainMappingException,
			   NotASubscriberDomainException;
	
	/**
	 * The IPv6 deletion declares no VpnDoesNotExistException, unlike the IPv4 forms.
	 */
	public SubscriberData deleteIPV6Mappings(
			String domain, 
			String name, 
			SubscriberMappingsData mappings)
		throws SubscriberDoesNotExistException,
			   DomainNotFoundException,
			   SubscriberMappingException,
			   SubscriberDomainMappingException,
			   NotASubscriberDomainException;	
	
 	public SubscriberData deleteMappingsAndGetSEList(String domain,
                                                   String name, 
                                                   long[] ips, 
                                                   int[] significantBits)
	 throws SubscriberDoesNotExistException,
		    DomainNotFoundException,
		    SubscriberMappingException,
		    VpnDoesNotExistException, 
		    SubscriberDomainMappingException,
		    NotASubscriberDomainException;
	
	/**
	 * Takes a time value alongside the ranges, and its exception list omits
	 * VpnDoesNotExistException.
	 */
	public SubscriberData deleteMappingsIfExpired(String domain,
            String name, 
            long[] ips, 
            int[] significantBits,
            long time)
				throws DomainNotFoundException,
				    SubscriberDoesNotExistException,
				    SubscriberMappingException,
				    NotASubscriberDomainException,
				    SubscriberDomainMappingException;
	
	/**
	 * The IPv6 variant passes each range as high and low long arrays plus a short prefix array,
	 * which must be parallel.
	 */
	public SubscriberData deleteMappingsIfExpiredIPV6(String domain,
            String name, 
            long[] ipsHigh, long[] ipsLow, short[] prefix,
            long time)
				throws DomainNotFoundException,
				    SubscriberDoesNotExistException,
				    SubscriberMappingException,
				    NotASubscriberDomainException,
				    SubscriberDomainMappingException;
	
	public SubscriberData deleteMappingsAndGetSEList(
			String domain, String name, 
			SubscriberMappingsData mappings)
		throws SubscriberDoesNotExistException,
			   DomainNotFoundException,
			   SubscriberMappingException,
			   VpnDoesNotExistException, 
			   SubscriberDomainMappingException,
			   NotASubscriberDomainException;
	
	public SubscriberData deleteIPV6MappingsAndGetSEList(
			String domain, String name, 
			SubscriberMappingsData mappings)
		throws SubscriberDoesNotExistException,
			   DomainNotFoundException,
			   SubscriberMappingException,
			   VpnDoesNotExistException, 
			   SubscriberDomainMappingException,
			   NotASubscriberDomainException;
	
	public SubscriberData deleteMappingsAndGetSEList(
            String domain, String name, 
            long[] ips, int[] significantBits,
            long[] tunnIps, int[] tunnSignificantBits,
            String[] tunnVpns,
            long[] comm, String[] commVpns)
    	throws SubscriberDoesNotExistException,
    		   DomainNotFoundException,
    		   SubscriberMappingException,
    		   VpnDoesNotExistException, 
    		   SubscriberDomainMappingException,
    		   NotASubscriberDomainException;
	
	public SubscriberData deleteMappingsIfExpiredAndGetSEList(String domain,
                String name, 
                long[] ips, 
                int[] significantBits,
                long time)
    			throws DomainNotFoundException,
    			    SubscriberDoesNotExistException,
    			    SubscriberMappingException,
    			    NotASubscriberDomainException,
    			    SubscriberDomainMappingException;
	
	public SubscriberData deleteMappingsIfExpiredAndGetSEListIPV6(String domain,
            String name, 
            long[] ipsHigh, long[] ipsLow, short[] prefix,
            long time)
			throws DomainNotFoundException,
			    SubscriberDoesNotExistException,
			    SubscriberMappingException,
			    NotASubscriberDomainException,
			    SubscriberDomainMappingException;

	// LEASES HANDLER
	public boolean extendLease(long ip, int significantBits, long newLease);
	             
	// ADD
	
	/***
	 * 
	 * @param domain
	 * @param name
	 * @param ips
	 * @param significantBits
	 * @param tunneledIpsSigBits
	 * @param leases
	 * @param mustReturn
	 * @param vpnNames
	 * @param tunnSignificantBits
	 * @param isMplsVpn
	 * @param tunnVpns
	 * @param comm
	 * @throws SubscriberMappingException
	 * @throws VpnMappingException
	 * @throws VpnDoesNotExistException
	 */
	public SubscriberData[] updateAndReturnIfChanged(
								String domain, String name, 
								long[] ips, int[] significantBits,
								int[] tunneledIpsSigBits,
								long[] leases,
								boolean mustReturn,
								String[] vpnNames,
								int[] tunnSignificantBits, boolean[] isMplsVpn,
	             				String[] tunnVpns,
					             long[] comm)
		throws SubscriberMappingException,
			    VpnMappingException,
			    VpnDoesNotExistException;
	
	/**
	 * VPN counterpart of the update methods; its only declared exception is VpnMappingException.
	 */
	public VpnData[] updateVpnAndReturnIfChanged(
			String domain, String name,
			VpnMappingsData mappings
			)
			throws VpnMappingException;
	
	public SubscriberData[] updateAndReturnIfChanged(
	             String domain, String name, 
	             SubscriberMappingsData mappings,
	             boolean mustReturn,
				 String[] vpnNames,
                 int[] tunnSignificantBits, boolean[] isMplsVpn,
				 String[] tunnVpns,
	             long[] comm)
	 throws SubscriberMappingException,
		    VpnMappingException,
		    VpnDoesNotExistException;
	
	/**
	 * Extends the overload above with commVpns and selist at the end.
	 */
	public SubscriberData[] updateAndReturnIfChanged(
	             String domain, String name, 
	             SubscriberMappingsData mappings,
	             boolean mustReturn,
				 String[] vpnNames,
                 int[] tunnSignificantBits, boolean[] isMplsVpn,
				 String[] tunnVpns,
	             long[] comm, String[] commVpns, String[] selist)
	 throws SubscriberMappingException,
		    VpnMappingException,
		    VpnDoesNotExistException;
	
	public SubscriberData[] updateAndReturnIfChangedIPV6(
            String domain, String name, 
            SubscriberMappingsData mappings,
            boolean mustReturn,
			 String[] vpnNames,
            int[] tunnSignificantBits, boolean[] isMplsVpn,
			 String[] tunnVpns,
            long[] comm, String[] commVpns, String[] selist)
	throws SubscriberMappingException,
		    VpnMappingException,
		    VpnDoesNotExistException;

	/**
	 * The congestion variants declare only SubscriberMappingException.
	 */
	public SubscriberData[] updateAndReturnCongestionsIPv6(
			String domain, 
			String name, 
			SubscriberMappingsData mappings,
			boolean mustReturn,
			String[] vpnNames, 
			int[] tunnSignificantBits, 
			boolean[] isMplsVpn, 
			String[] tunnVpns, 
			long[] comm,
			String[] commVpns, 
			String[] sceList) 
			throws SubscriberMappingException;
	
	public SubscriberData[] updateAndReturnCongestions(
			String domain, 
			String name, 
			long[] ips, 
			int[] sigBits, 
			long[] leases,
			boolean mustReturn, 
			String[] vpnNames, 
			int[] tunnSignificantBits, 
			boolean[] isMplsVpn, 
			String[] tunnVpns,
			long[] comm, 
			String[] commVpns, 
			String[] sceList)
			throws SubscriberMappingException;
		
	/**
	 * Shortest congestion overload: no commVpns or sceList parameters.
	 */
	public SubscriberData[] updateAndReturnCongestions(
		             String domain, String name, 
		             long[] ips, int[] sigBits, 
		             long[] leases,
		             boolean mustReturn,
					 String[] vpnNames,
		             int[] tunnSignificantBits, boolean[] isMplsVpn,
					 String[] tunnVpns,
					 long[] comm) throws SubscriberMappingException;

	
	// PROPERTIES
	public Long[] setProperties(String name, String[] propertyNames, long[] propertyValues)
		throws SubscriberDoesNotExistException;
	/**
	 * Returns boxed Long values, so an element of the array can be null.
	 */
	public Long[] getProperties(String name, String[] propertyNames)
		throws SubscriberDoesNotExistException;
	
	// TUNABLES
	// returns the subscriber's policy tunables
	public Integer[] setTunables(String name, String[] tunableNames, int[] tunableValues)
		throws SubscriberDoesNotExistException;
	/**
	 * Returns boxed Integer values, so an element of the array can be null.
	 */
	public Integer[] getTunables(String name, String[] tunableNames)
		throws SubscriberDoesNotExistException;
	
	public boolean removeTunable(String subscriberName, String tunableName)
		throws SubscriberDoesNotExistException;
	/**
	 * The completely-remove methods return an int instead of throwing for a missing subscriber.
	 */
	public int completelyRemoveTunable(String tunableName);

	public String getAddOnPackages(String name) throws SubscriberDoesNotExistException;
	public void updateAddOnPackages(String name, String packageid)
		throws SubscriberDoesNotExistException;
	public void resetAddOnPackages(String name) 
		throws SubscriberDoesNotExistException;

	// PROPERTIES
	public boolean removeProperty(String subscriberName, String propertyName)
		throws SubscriberDoesNotExistException;
	public int completelyRemoveProperty(String propertyName);

	// SE
	public boolean removeSE(String subscriberName, String seName) 
		throws SubscriberDoesNotExistException;
	public int completelyRemoveSE(String seName);

	// DOMAIN	
	public int removeDomainAndAllItsSubscribers(String domain)
		throws DomainNotFoundException;
	public int clearDomainFromAllSubscribers(String domain)
		throws DomainNotFoundException;
	public int clearMappingsFromAllSubscribersInDomain(String domain)
		throws DomainNotFoundException;
	
	// SUBSCRIBERS
	public void clearSubscriberState(String subscriberName) 
		throws SubscriberDoesNotExistException;
	public void clearStateFromAllSubscribers();

	/**
	 * Declares both the missing-subscriber and the already-exists exception, one for each name.
	 */
	public void renameSubscriber(String oldname, String newname) throws SubscriberDoesNotExistException, SubscriberAlreadyExistsException;
	
	// local properties
	public void setLocalProperty(String name, byte[] value);
	/**
	 * Local property values are raw byte arrays.
	 */
	public byte[] getLocalProperty(String name);
	public String[] getLocalPropertyNames(String name);
	public boolean clearLocalProperties(String name);
	public boolean clearLocalProperty(String name);
	public boolean clearAllLocalProperties();
	
	///////////////////////
	//
	// INITIALIZE AND TERMINATE
	//
	////////////////////////
	public void setup(boolean clear) throws Exception;
	/**
	 * Declared to throw Exception, so callers must catch or rethrow it.
	 */
	public void teardown() throws Exception;

	///////////////////////
	//
	// Helpers
	//
	////////////////////////
	public void printInformation(PrintWriter pw);

	/**
	 * Has the same signature as getSubscribersInRange; the names alone do not tell the two apart.
	 */
	public SubscriberData[] getSubscriberRange(String startingFromSubscriber,
			                                   int maxSubscribers);
	public SubscriberData[] getSubscribersInRange(String startingFromSubscriber,
			                     int maxSubscribers);
	/**
	 * Parameter order here is maxSubscribers then startingFromSubscriber, the reverse of
	 * getSubscribers.
	 */
	public SubscriberData[] getSubscribersInDomain(
			String domain,
                                  int maxSubscribers,
                                  String startingFromSubscriber)
		throws DomainNotFoundException;
	public String[] getSubscriberNamesInDomainByMapping(
			String domain,
			int mappingType,
            String address,
            String key) 
			throws DomainNotFoundException,SubscriberDoesNotExistException;
	public SubscriberData[] getSubscriberPrefix(String namePrefix,
												int maxSubscribers);
	/**
	 * Adds a domain filter to the two-argument prefix lookup.
	 */
	public SubscriberData[] getSubscriberPrefix(String namePrefix,
            int maxSubscribers,
            String domain);
	
	public SubscriberData[] getSubscriberSuffix(String nameSuffix,
            int maxSubscribers,
            String domain);
	
	public boolean clearAllSubs();
	public boolean clearAllVpns();
	
	public boolean clearAllAddOnPackages();
	
	public int getNumOfSubscribers();
	public int getNumOfSubscribers(String domain)
		throws DomainNotFoundException;
	public int getNumOfSubscribers(String domain, String vpn)
		throws DomainNotFoundException;
	public int getNumOfVpns(String domain)
		throws DomainNotFoundException;
	public int getNumOfTunneledMappings();
	public int getNumOfCommunitiesMappings();
	public int getNumOfNetworkIDs();
	/**
	 * Paired with getMaxSubscriberSearchSize.
	 */
	public void setMaxSubscriberSearchSize(int max);
	public int getMaxSubscriberSearchSize();
	
	
	public void setUseSELists(boolean selists);
	public boolean getUseSELists();
	
	// DRIVER INDEX TASKS
	public int performAutologoutTask(ScannedElementHandler handler, int count, long frequency);
	public int performInactiveSubscriberRemovalTask(ScannedElementHandler handler, int count, long frequency);
	public int performDomainSyncScanTask(String domain, ScannedElementHandler handler, int count);
	public int performVpnSyncScanTask(String vpn, ScannedElementHandler handler, int count);
	public int performGenericScanTask(String driverName, ScannedElementHandler handler, int count);
	/**
	 * Returns a raw HashMap, so callers must cast its keys and values.
	 */
	public HashMap getSubscriberNames(String domain) throws SubscriberDoesNotExistException, DBSqlException;
	
	public void addSE(String device);
	public boolean allocateNewSEIndex(String deviceName);
	public void releaseInconsistentSEIndex(String deviceName);
	public void deletePreviousSEIndexEntries(String deviceName);
	public void synchronizeToDomainList(String[] domains);
	public void synchronizeToSeList(String[] seList);

	public void sceFailover(String oldSCE, String newSCE);
	
	/* MPLS VPN Support */
	
	public int getNumberOfMplsVpns(String domain)
		throws DomainNotFoundException;
	
	/**
	 * Declared per domain and throws DomainNotFoundException, like the other per-domain counters.
	 */
	public int getNumOfNonFullRangeTunneledMappings(String domain)
			throws DomainNotFoundException;
	
	
	/* VLINKS member functions needed */
	public boolean createStaticInsteadOfDynamicDevice(VLinkData.DeviceIndices device, String domain, VLinkData vlink);
	/**
	 * Takes both the old and the new domain along with the device indices and vlink data.
	 */
	public boolean moveGiaddrValueFromDevice(String deviceName, String oldDomain, String newDomain, VLinkData.DeviceIndices device, VLinkData vlink);
	
	
	public int getSceMaxPossibleVlinks(String sce);
	public int countFreeVlinksRelatedToSce(String sce, short channelType);
	public ArrayList[] getAllChannelsAssociatedToSCE(String sce);
	/**
	 * Declares ReducedNumberOfVlinksInSceException, so callers must handle it.
	 */
	public int updateDeviceAndVlinks(VLinkData.DeviceIndices device, VLinkData vlink, int maxFreeCount, int maxTypeCount) throws ReducedNumberOfVlinksInSceException;	
	public VLinkData.DeviceIndices[] getAllDevicesRelateToSce(String sce);
	public int getNumberOfDevices();	
	public HashMap getAllDevices();
	public VLinkData.DeviceIndices getDevice(String deviceName);
	/**
	 * Typed map from String to SceData, unlike the raw HashMap returned by getAllDevices.
	 */
	public Map<String,SceData> getAllDeviceSces();
	
	public ArrayList getDeviceVlinkList(String deviceName, int channelType); 
	public boolean getAllVlinksRelateToDevice(String deviceName, VLinkData vlink);
	public int getNumOfVlinksRelateToDevice(String deviceName, short channelType);
	public boolean getAllFreeVlinksRelatedToSce(String sceName, VLinkData vlink, int maxFreeCount, int maxTypeCount, boolean scannedSce);
	
	public VLinkData[] removeSceFromVLM(String sceName);	
	public VLinkData removeDevice(String deviceName, boolean syncFlag);
	public void clearGiaddrPropertiesFromDB(String giaddr);	 
	public List removeVlinksFromSubs(VLinkData.DeviceVLinks[] allvlinks, long giaddr);
	public List removeVlinksFromSubsAssignedToGiaddr(long giaddr);
	public void updateSubsGiaddrValue(long[] subscriberName, long Giaddr);
	public boolean setDeviceHostName(String deviceName, String newHostName);

	// VLINK MAPPING OPERATION
	public VLinkData.DeviceVLinks[] getVlinksInRange(String fromVlink, String toVlink, int maxVlinks);
	/**
	 * Takes the prefix, a key, a limit and a starting point, in that order.
	 */
	public VLinkData.DeviceVLinks[] getVlinksPrefix(String vlinkprefix, String key, int maxVlinks, String rangestartfrom);
	public String getChannelName(int index, short channelType, String deviceName);
	public Object[] getAssociateVlinks(int index, String deviceName, short channelType, short useSubscriber);
	public Object[] getVlinkData(String deviceName); 
	public Object[] getChannelVlinkData(String deviceName); 
	public Object[] getVlinkData(int index, short priType, String deviceName); 
	public Object[] getVlinkDataByIndexAndName(int index, short deviceType, String deviceName); 
	public String[] getSubscribersRelatedToVlinks(int index, String domainName, long giaddr, String vlinkType, int maxSubscribers, String startingSubscriberName);
	public String[] getSubsRelatedToDevice(long giaddr, String[] listType, boolean exectingDelete);
	public String[] getSubsRelatedToDevicePerDirection(long giaddr,String direction, boolean scanning); 
	public String[] getSubsRelatedToDeviceWithoutTunables(long giaddr, boolean scanning);
	public String[] getSubscriberOnDevice(long giaddr, String[] subscribers, String domainName, String deviceType, boolean exectingDelete);
	public boolean getVSASupport();
	
	public Object[] getAllAtributes(String name) throws SubscriberDoesNotExistException;
	public Object[] getSubscriberAttributes(String name,String attr[]) throws SubscriberDoesNotExistException;
	/**
	 * Declares InterruptedException and takes two String arrays; it is a different overload from
	 * getSubscriberNames(String), which returns a HashMap.
	 */
	public String[] getSubscriberNames(String[] maxSubs,String[] fromSub)throws InterruptedException;
		
	 /**
     * Checks whether DB is full
     */
	public void checkIfDBFull();
	/**
	 * Three setters for the full flag: one general and one each for subscribers and VPNs.
	 */
	public void changeDBFullFlag(boolean fullFlag);
	public void changeSubsDBFullFlag(boolean fullFlag);
	public void changeVpnDBFullFlag(boolean fullFlag);
	
	/**
	 * Switches add-on package support; it is set separately from the per-subscriber add-on
	 * methods.
	 */
	public void setAddOnPackageEnabled(boolean _addOnPackageEnabled);
		
}
