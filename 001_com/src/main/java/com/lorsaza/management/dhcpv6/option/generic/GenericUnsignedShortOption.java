/*
 * Holds an unsigned-short option value together with a fixed option code and name set at
 * construction; the two-argument constructor passes null as the value.
 */
package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.UnsignedShortOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseUnsignedShortOption;

public class GenericUnsignedShortOption extends BaseUnsignedShortOption {

	private int code;
	
	public GenericUnsignedShortOption(int code, String name) {
		this(code, name, null);
	}
	
	public GenericUnsignedShortOption(int code, String name,
			UnsignedShortOptionType unsignedShortOption) {
		super(unsignedShortOption);
		this.code = code;
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

}
