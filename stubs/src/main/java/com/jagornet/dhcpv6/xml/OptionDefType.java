/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.OptionDefType, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: a configured option definition: code, name and one value element.
 */
package com.jagornet.dhcpv6.xml;

public class OptionDefType {

	public static final class Factory {
		public static OptionDefType newInstance() {
			return new OptionDefType();
		}
	}

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private DomainNameListOptionType domainNameListOption;

	public DomainNameListOptionType getDomainNameListOption() {
		return domainNameListOption;
	}

	public void setDomainNameListOption(DomainNameListOptionType domainNameListOption) {
		this.domainNameListOption = domainNameListOption;
	}

	public boolean isSetDomainNameListOption() {
		return domainNameListOption != null;
	}

	private DomainNameOptionType domainNameOption;

	public DomainNameOptionType getDomainNameOption() {
		return domainNameOption;
	}

	public void setDomainNameOption(DomainNameOptionType domainNameOption) {
		this.domainNameOption = domainNameOption;
	}

	public boolean isSetDomainNameOption() {
		return domainNameOption != null;
	}

	private IpAddressListOptionType ipAddressListOption;

	public IpAddressListOptionType getIpAddressListOption() {
		return ipAddressListOption;
	}

	public void setIpAddressListOption(IpAddressListOptionType ipAddressListOption) {
		this.ipAddressListOption = ipAddressListOption;
	}

	public boolean isSetIpAddressListOption() {
		return ipAddressListOption != null;
	}

	private IpAddressOptionType ipAddressOption;

	public IpAddressOptionType getIpAddressOption() {
		return ipAddressOption;
	}

	public void setIpAddressOption(IpAddressOptionType ipAddressOption) {
		this.ipAddressOption = ipAddressOption;
	}

	public boolean isSetIpAddressOption() {
		return ipAddressOption != null;
	}

	private OpaqueDataListOptionType opaqueDataListOption;

	public OpaqueDataListOptionType getOpaqueDataListOption() {
		return opaqueDataListOption;
	}

	public void setOpaqueDataListOption(OpaqueDataListOptionType opaqueDataListOption) {
		this.opaqueDataListOption = opaqueDataListOption;
	}

	public boolean isSetOpaqueDataListOption() {
		return opaqueDataListOption != null;
	}

	private OpaqueDataOptionType opaqueDataOption;

	public OpaqueDataOptionType getOpaqueDataOption() {
		return opaqueDataOption;
	}

	public void setOpaqueDataOption(OpaqueDataOptionType opaqueDataOption) {
		this.opaqueDataOption = opaqueDataOption;
	}

	public boolean isSetOpaqueDataOption() {
		return opaqueDataOption != null;
	}

	private StringOptionType stringOption;

	public StringOptionType getStringOption() {
		return stringOption;
	}

	public void setStringOption(StringOptionType stringOption) {
		this.stringOption = stringOption;
	}

	public boolean isSetStringOption() {
		return stringOption != null;
	}

	private UnsignedByteOptionType uByteOption;

	public UnsignedByteOptionType getUByteOption() {
		return uByteOption;
	}

	public void setUByteOption(UnsignedByteOptionType uByteOption) {
		this.uByteOption = uByteOption;
	}

	public boolean isSetUByteOption() {
		return uByteOption != null;
	}

	private UnsignedIntOptionType uIntOption;

	public UnsignedIntOptionType getUIntOption() {
		return uIntOption;
	}

	public void setUIntOption(UnsignedIntOptionType uIntOption) {
		this.uIntOption = uIntOption;
	}

	public boolean isSetUIntOption() {
		return uIntOption != null;
	}

	private UnsignedShortListOptionType uShortListOption;

	public UnsignedShortListOptionType getUShortListOption() {
		return uShortListOption;
	}

	public void setUShortListOption(UnsignedShortListOptionType uShortListOption) {
		this.uShortListOption = uShortListOption;
	}

	public boolean isSetUShortListOption() {
		return uShortListOption != null;
	}

	private UnsignedShortOptionType uShortOption;

	public UnsignedShortOptionType getUShortOption() {
		return uShortOption;
	}

	public void setUShortOption(UnsignedShortOptionType uShortOption) {
		this.uShortOption = uShortOption;
	}

	public boolean isSetUShortOption() {
		return uShortOption != null;
	}
}
