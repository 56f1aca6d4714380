package com.lorsaza.management.dhcpv6.option;

import com.lorsaza.management.dhcpv6.option.base.BaseUnsignedShortListOption;

/**
 * DHCPv6 option 6, the option request option: the codes of the options asked for.
 */
public class DhcpOptionRequestOption extends BaseUnsignedShortListOption {

	public DhcpOptionRequestOption() {
		super(null);
	}

	public int getCode() {
		// The code DhcpOptionFactory maps to this class.
		return 6;
	}
}
