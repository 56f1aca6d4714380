package com.lorsaza.management.dhcpv6.option;

import com.lorsaza.management.dhcpv6.leasequery.option.DhcpClientDataOption;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpClientLastTransactionTimeOption;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQClientLinkOption;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQQueryOption;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQRelayDataOption;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;

/**
 * Makes an empty option object for an option code read from the wire, to decode the option into.
 */
public class DhcpOptionFactory {

	/**
	 * Returns null for a code this program does not read.
	 */
	public static DhcpOption getDhcpOption(int code) {
		// Each call makes a new object, so decoding one option never changes another.
		switch (code) {
		case 1: return new DhcpClientIdOption();
		case 2: return new DhcpServerIdOption();
		case 5: return new DhcpIaAddrOption();
		case 6: return new DhcpOptionRequestOption();
		case 13: return new DhcpStatusCodeOption();
		case 17: return new DhcpVendorInfoOption();
		case 26: return new DhcpIaPrefixOption();
		case 37: return new DhcpRemoteIdOption();
		case 44: return new DhcpLQQueryOption();
		case 45: return new DhcpClientDataOption();
		case 46: return new DhcpClientLastTransactionTimeOption();
		case 47: return new DhcpLQRelayDataOption();
		case 48: return new DhcpLQClientLinkOption();
		// Callers skip options they get null for.
		default: return null;
		}
	}
}
