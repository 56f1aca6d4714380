/*
 * Holds one subscriber's network mappings as parallel string and type arrays, validates each
 * mapping as it comes in, and keeps a SubscriberMappings built from the same arrays. The mask and
 * IP getters read from that SubscriberMappings, and the mask getters turn significant-bit counts
 * into masks through a precomputed table. Every mapping must share the type of the first one. The
 * type array holds either one shared type or one type per mapping.
 */
package com.lanravo.common;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.smm.SubscriberMappings;

public class NetworkID {

	public static final short TYPE_IP = 0;
	public static final short TYPE_VLAN = 1;
	public static final short TYPE_VPN = 1;
	public static final String[] TYPE_LABELS = SubscriberMappings.TYPE_LABELS;
	public static final short TYPE_IPV6 = 3;
	public static final short[] ALL_IP_MAPPINGS = SubscriberMappings.ALL_IP_MAPPINGS;
	public static final short[] ALL_VLAN_MAPPINGS = SubscriberMappings.ALL_TYPE_VPN;
	public static final short[] ALL_VPN_MAPPINGS = SubscriberMappings.ALL_TYPE_VPN;
	public static final short[] ALL_IPV6_MAPPINGS = SubscriberMappings.ALL_IPV6_MAPPINGS;
	/**
	 * Indexed by significant-bit count from 0 to 32. A count outside that range makes the mask
	 * getters throw ArrayIndexOutOfBoundsException.
	 */
	static final long[] IP_RANGE_MASKS = new long[33];
	String[] mappings;
	short[] types;
	SubscriberMappings subMappings = null;

	static {
		IP_RANGE_MASKS[0] = 0;
		IP_RANGE_MASKS[1] = -2147483648L;
		for (int i = 2 ; i < IP_RANGE_MASKS.length ; ++i) {
			// The arithmetic shift keeps the sign bits, so entry n has the top n of the low 32
			// bits set and, from n = 1 on, all upper 32 bits set. For example, entry 24 ends in
			// 0xFFFFFF00 and entry 32 is -1.
			IP_RANGE_MASKS[i] = (IP_RANGE_MASKS[i - 1] >> 1) | IP_RANGE_MASKS[i - 2];
		}
	}

	public NetworkID(String[] _mappings, short[] mappingTypes) throws Exception {
		if (_mappings == null || mappingTypes == null)
			throw new IllegalArgumentException("the mapping arrays cannot be null");
		if (mappingTypes.length != 1 && mappingTypes.length != _mappings.length)
			throw new IllegalArgumentException("Got " + _mappings.length +
					" mappings and " + mappingTypes.length + " mapping types.  "
					+ "number of mapping types must be the same as number of mappings, or 1.");

		int typeIndex = 0;
		// With a single type, typeIndex stays 0 and every mapping is checked against that type.
		// Otherwise it advances with the mapping index, so two mappings with types {TYPE_IP,
		// TYPE_IP} are checked at index 0 and then 1.
		for (int mappingind = 0 ; mappingind < _mappings.length ; mappingind++, typeIndex = mappingTypes.length == 1 ? 0 : typeIndex + 1) {
			validateMapping(_mappings[mappingind], mappingTypes[typeIndex], mappingTypes[0]);
		}
		this.types = mappingTypes;
		this.mappings = _mappings;
		subMappings = new SubscriberMappings(_mappings, mappingTypes);
	}

	public NetworkID(String mapping, short mappingType) throws Exception {
		this(new String[] {mapping}, new short[] {mappingType});
	}

	public void addMapping(String mapping, short type) throws Exception {
		if (mapping == null || mapping.length() == 0)
			throw new IllegalArgumentException("Empty mapping received");

		validateMapping(mapping, type, this.types[0]);
		String[] tmpMappings = ArrayUtilities.appendToArray(mapping, mappings);
		// A shared single type is kept as is. A per-mapping type array, including one mapping with
		// one type, gets the new type appended so the lengths stay equal.
		short[] tmpTypes = types.length != mappings.length ? types : ArrayUtilities.appendToArray(type, types);
		// The new SubscriberMappings is built before the fields change, so a failure here leaves
		// this object as it was.
		this.subMappings = new SubscriberMappings(tmpMappings, tmpTypes);

		this.mappings = tmpMappings;
		this.types = tmpTypes;
	}

	public final String[] getMappings() {
		return mappings;
	}

	public final short[] getTypes() {
		return types;
	}

	public long[] getTunneledMasks() {
		if (subMappings.getTunneledIPs() == null)
			return null;
		int[] sigbits = subMappings.getTunnneledSigbits();
		long[] masks = new long[sigbits.length];
		for (int i = 0 ; i < sigbits.length ; ++i)
			masks[i] = IP_RANGE_MASKS[sigbits[i]];
		return masks;
	}

	public long[] getMasks() {
		int[] sigbits = subMappings.getSigbits();
		if (sigbits == null)
			return null;
		long[] masks = new long[sigbits.length];
		for (int i = 0 ; i < sigbits.length ; ++i)
			masks[i] = IP_RANGE_MASKS[sigbits[i]];
		return masks;
	}

	public long[] getIPs() {
		return subMappings.getIPs();
	}
	
	public long[] getIPsPart2() {
		return subMappings.getIPsPart2();
	}

	public long[] getTunneledIPs() {
		return subMappings.getTunneledIPs();
	}

	public int[] getSigbits() {
		return subMappings.getSigbits();
	}

	public int[] getTunneledSigbits() {
		return subMappings.getTunnneledSigbits();
	}

	public String[] getVpnNames() {
		return subMappings.getTunneledVpns();
	}
	
	public short[] getIPV6Prefix() {
		return subMappings.getIPV6Prefix();
	}

	private static void validateMapping(String mapping, short mappingType, short baselineType) throws Exception {
		if (mapping.trim().length() == 0)
			throw new IllegalArgumentException("Got empty mapping for subscriber.");

		if (mappingType != baselineType)
			throw new IllegalArgumentException("Different mapping types are not allowed together .");

		switch (mappingType) {
		// A mapping with '@' is parsed as a tunneled range and one without as a plain range. The
		// results are discarded, so only a parse exception matters.
		case TYPE_IP:
			if (mapping.indexOf('@') == -1)
				IPUtilities.parseToRange(mapping);
			else
				IPUtilities.parseToTunneledIpRange(mapping);
			break;
		case TYPE_IPV6:
			IPV6Utilities.getIPv6StringAsLong(mapping);
			break;
		// TYPE_VPN shares value 1 with TYPE_VLAN, so both take this branch with no content check.
		case TYPE_VLAN:
			break;
		default:
			throw new IllegalArgumentException("Mapping type "+mappingType+" is not supported");
		}

	}
}
