/*
 * Holds an IP address option value with a fixed option code and name set at construction; the
 * short constructor passes null as the value.
 */
package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.IpAddressOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseIpAddressOption;

public class GenericIpAddressOption extends BaseIpAddressOption {

	private int code;
	
	public GenericIpAddressOption(int code, String name) {
		this(code, name, null);
	}
	
	public GenericIpAddressOption(int code, String name, IpAddressOptionType ipAddressOption) {
		super(ipAddressOption);
		this.code = code;
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

}
