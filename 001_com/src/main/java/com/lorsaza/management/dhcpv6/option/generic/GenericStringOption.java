/*
 * Holds a string option value with a fixed option code and name set at construction; the short
 * constructor passes null as the value.
 */
package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.StringOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseStringOption;

public class GenericStringOption extends BaseStringOption {

	private int code;
	
	public GenericStringOption(int code, String name) {
		this(code, name, null);
	}
	
	public GenericStringOption(int code, String name, StringOptionType stringOption) {
		super(stringOption);
		this.code = code;
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

}
