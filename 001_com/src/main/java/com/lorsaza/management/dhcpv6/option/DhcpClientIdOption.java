package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.OpaqueDataOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseOpaqueDataOption;

/**
 * DHCPv6 option 1: the client identifier (the DUID of the SM), as opaque data.
 */
public class DhcpClientIdOption extends BaseOpaqueDataOption {

	public DhcpClientIdOption() {
		this(null);
	}

	public DhcpClientIdOption(OpaqueDataOptionType opaqueDataOption) {
		super(opaqueDataOption);
	}

	public int getCode() {
		// DhcpMessage.getDhcpClientIdOption looks up this code and casts to this class.
		return 1;
	}
}
