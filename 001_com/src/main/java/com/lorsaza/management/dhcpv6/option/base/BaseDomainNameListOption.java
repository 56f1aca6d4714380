package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.DomainNameListOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An option whose data is a list of domain names, each in DNS label form.
 */
public abstract class BaseDomainNameListOption extends BaseDhcpOption {

	protected DomainNameListOptionType domainNameListOption;

	public BaseDomainNameListOption(DomainNameListOptionType domainNameListOption) {
		// A null argument gets a fresh empty type, so later methods need no null checks.
		if (domainNameListOption != null)
			this.domainNameListOption = domainNameListOption;
		else
			this.domainNameListOption = DomainNameListOptionType.Factory.newInstance();
	}

	/**
	 * Must agree byte for byte with encodeDomainName, since encodeCodeAndLength sizes the buffer
	 * from it.
	 */
	public int getLength() {
		int len = 0;
		for (String domain : domainNameListOption.getDomainNameList())
			len += getDomainNameLength(domain);
		return len;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		for (String domain : domainNameListOption.getDomainNameList())
			encodeDomainName(buf, domain);
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// Names are read one after another until the option's data ends.
		int eof = Util.getUnsignedShort(buf) + buf.position();
		while (buf.position() < eof)
			domainNameListOption.getDomainNameList().add(decodeDomainName(buf, eof));
	}

	/**
	 * Length of a name in label form: a length byte and the text of each label, then the zero
	 * byte that ends a fully qualified name (one written with a trailing dot).
	 */
	public static int getDomainNameLength(String domain) {
		int len = 0;
		for (String label : domain.split("\\."))
			if (label.length() > 0)
				len += 1 + label.length();
		return domain.endsWith(".") ? len + 1 : len;
	}

	public static void encodeDomainName(ByteBuffer buf, String domain) {
		for (String label : domain.split("\\.")) {
			if (label.length() > 0) {
				buf.put((byte) label.length());
				buf.put(label.getBytes(StandardCharsets.US_ASCII));
			}
		}
		if (domain.endsWith("."))
			buf.put((byte) 0);
	}

	/**
	 * Reads one name; a name ended by a zero byte comes back with its trailing dot.
	 */
	public static String decodeDomainName(ByteBuffer buf, int eof) {
		StringBuilder sb = new StringBuilder();
		// A name that runs to eof without a zero byte comes back without a trailing dot.
		while (buf.position() < eof) {
			int len = Util.getUnsignedByte(buf);
			// The zero byte ends the name; the trailing dot marks it fully qualified, as encode
			// expects.
			if (len == 0) {
				sb.append('.');
				break;
			}
			// Dots go between labels only, so the first label has none before it.
			if (sb.length() > 0)
				sb.append('.');
			sb.append(new String(BaseOpaqueDataOption.decodeBytes(buf, len), StandardCharsets.US_ASCII));
		}
		return sb.toString();
	}

	public String toString() {
		return getName() + ": " + domainNameListOption.getDomainNameList();
	}
}
