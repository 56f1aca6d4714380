package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.OpaqueDataOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseOpaqueDataOption;

/**
 * DHCPv6 option 2: the server identifier (the DUID of the DHCPv6 server), as opaque data.
 */
public class DhcpServerIdOption extends BaseOpaqueDataOption {

	public DhcpServerIdOption() {
		this(null);
	}

	public DhcpServerIdOption(OpaqueDataOptionType opaqueDataOption) {
		super(opaqueDataOption);
	}

	public int getCode() {
		// DhcpMessage.getDhcpServerIdOption looks up this code and casts to this class.
		return 2;
	}
}
