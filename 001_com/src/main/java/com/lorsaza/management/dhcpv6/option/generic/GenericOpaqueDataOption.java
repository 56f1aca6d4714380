/*
 * Holds an opaque-data option value together with a fixed option code and name set at
 * construction; the short constructor passes null as the value.
 */
package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.OpaqueDataOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseOpaqueDataOption;

public class GenericOpaqueDataOption extends BaseOpaqueDataOption {

	private int code;
	
	public GenericOpaqueDataOption(int code, String name) {
		this(code, name, null);
	}
	
	public GenericOpaqueDataOption(int code, String name,
			OpaqueDataOptionType opaqueDataOption) {
		super(opaqueDataOption);
		this.code = code;
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

}
