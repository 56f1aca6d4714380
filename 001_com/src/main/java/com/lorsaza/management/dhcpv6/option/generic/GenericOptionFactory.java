/*
 * Turns an option definition into an option object. It checks which typed value the definition has
 * set and builds the matching generic class with the definition's code and name. The checks run in
 * a fixed order, so if a definition has more than one value set, the earliest match in the chain
 * wins.
 */
package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.OptionDefType;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;

import org.apache.log4j.Logger;

public class GenericOptionFactory {

	private static Logger log = Logger.getLogger(GenericOptionFactory.class);
	
	public static DhcpOption getDhcpOption(OptionDefType optionDef) {
		int code = optionDef.getCode();
		String name = optionDef.getName();
		// Example: if both the IP address value and the string value are set, the IP address check
		// comes first and returns, so the string value is ignored.
		if (optionDef.isSetDomainNameListOption()) {
			return new GenericDomainNameListOption(code, name, 
					optionDef.getDomainNameListOption());
		}
		else if (optionDef.isSetDomainNameOption()) {
			return new GenericDomainNameOption(code, name,
					optionDef.getDomainNameOption());
		}
		else if (optionDef.isSetIpAddressListOption()) {
			return new GenericIpAddressListOption(code, name, 
					optionDef.getIpAddressListOption());
		}
		else if (optionDef.isSetIpAddressOption()) {
			return new GenericIpAddressOption(code, name,
					optionDef.getIpAddressOption());
		}
		else if (optionDef.isSetOpaqueDataListOption()) {
			return new GenericOpaqueDataListOption(code, name, 
					optionDef.getOpaqueDataListOption());
		}
		else if (optionDef.isSetOpaqueDataOption()) {
			return new GenericOpaqueDataOption(code, name, 
					optionDef.getOpaqueDataOption());
		}
		else if (optionDef.isSetStringOption()) {
			return new GenericStringOption(code, name, 
					optionDef.getStringOption());
		}
		else if (optionDef.isSetUByteOption()) {
			return new GenericUnsignedByteOption(code, name, 
					optionDef.getUByteOption());
		}
		else if (optionDef.isSetUIntOption()) {
			return new GenericUnsignedIntOption(code, name, 
					optionDef.getUIntOption());
		}
		else if (optionDef.isSetUShortListOption()) {
			return new GenericUnsignedShortListOption(code, name,
					optionDef.getUShortListOption());
		}
		else if (optionDef.isSetUShortOption()) {
			return new GenericUnsignedShortOption(code, name, 
					optionDef.getUShortOption());
		}
		// Reached only when no typed value is set; the caller gets null and must check for it.
		log.error("Unknown generic option type");
		return null;
	}
}
