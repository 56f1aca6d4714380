/*
 * Holds a domain-name-list option value together with a fixed option code and name given at
 * construction; the two-argument constructor passes null as the value.
 */
package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.DomainNameListOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseDomainNameListOption;

public class GenericDomainNameListOption extends BaseDomainNameListOption {

	private int code;
	
	public GenericDomainNameListOption(int code, String name) {
		this(code, name, null);
	}
	
	public GenericDomainNameListOption(int code, String name,
			DomainNameListOptionType domainNameListOption) {
		super(domainNameListOption);
		this.code = code;
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

}
