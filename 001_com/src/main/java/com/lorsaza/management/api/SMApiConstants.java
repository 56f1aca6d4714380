package com.lorsaza.management.api;

import com.lorsaza.management.framework.rpc.ErrorCodes;

/**
 * Common constants used by SM APIs.
 */
public interface SMApiConstants extends ErrorCodes
{
	/**
	 * A mapping type. Used when reporting mapping lists.
	 * IP, mapping type.
	 */
	short MAPPING_TYPE_IP   = 0;

	/**
	 * A mapping type. Used when reporting mapping lists.
	 * VLAN, mapping type.
	 */
	short MAPPING_TYPE_VLAN = 1;

	/**
	 * A mapping type. Used when reporting mapping lists.
	 * VPN, mapping type.
	 */
	short MAPPING_TYPE_VPN = 1;

	/**
	 * A mapping type. Used when reporting mapping lists.
	 * IPv6 mapping type.
	 */
	short MAPPING_TYPE_IPV6 = 3;

	short[] ALL_IP_MAPPINGS = {MAPPING_TYPE_IP};

	short[] ALL_IPV6_MAPPINGS = {MAPPING_TYPE_IPV6};

	short[] ALL_VLAN_MAPPINGS = {MAPPING_TYPE_VLAN};

    short[] ALL_VPN_MAPPINGS = {MAPPING_TYPE_VPN};

	/**
	 * The client out of threads error code.
	 */
	long ERROR_CODE_CLIENT_OUT_OF_THREADS = (long) (8*1e6);

	/**
	 * The client internal error code.
	 */
	long ERROR_CODE_CLIENT_INTERNAL_ERROR= (long) (8*1e6 + 1);


}
