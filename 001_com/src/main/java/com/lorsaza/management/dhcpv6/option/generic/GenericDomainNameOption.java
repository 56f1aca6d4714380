package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.DomainNameOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDomainNameListOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Generic option type that carries its code as given, for options defined by configuration whose
 * data is one domain name.
 */
public class GenericDomainNameOption extends BaseDhcpOption {

	/**
	 * The code comes from the constructor, so one class serves any configured code.
	 */
	private int code;
	private DomainNameOptionType domainNameOption;

	public GenericDomainNameOption(int code, String name, DomainNameOptionType domainNameOption) {
		this.code = code;
		this.domainNameOption = domainNameOption != null ? domainNameOption
				: DomainNameOptionType.Factory.newInstance();
		// A null name falls back to the class name in getName.
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

	public int getLength() {
		String domain = domainNameOption.getDomainName();
		// With no name set the option is sent with empty data.
		return domain == null ? 0 : BaseDomainNameListOption.getDomainNameLength(domain);
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		if (domainNameOption.getDomainName() != null)
			BaseDomainNameListOption.encodeDomainName(buf, domainNameOption.getDomainName());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int eof = Util.getUnsignedShort(buf) + buf.position();
		domainNameOption.setDomainName(BaseDomainNameListOption.decodeDomainName(buf, eof));
		// Skips any bytes after the first name, so the buffer ends at the next option.
		buf.position(eof);
	}

	public String toString() {
		return getName() + ": " + domainNameOption.getDomainName();
	}
}
