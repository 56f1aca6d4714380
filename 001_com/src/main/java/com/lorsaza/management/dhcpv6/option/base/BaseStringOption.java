package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.StringOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An option whose data is a string.
 */
public abstract class BaseStringOption extends BaseDhcpOption {

	protected StringOptionType stringOption;

	public BaseStringOption(StringOptionType stringOption) {
		if (stringOption != null)
			this.stringOption = stringOption;
		else
			this.stringOption = StringOptionType.Factory.newInstance();
	}

	private byte[] getData() {
		String s = stringOption.getString();
		// A null string encodes as no bytes; the length counts UTF-8 bytes, so "é" takes 2.
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	public int getLength() {
		return getData().length;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		buf.put(getData());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// The whole data length is the string; there is no terminator.
		byte[] data = BaseOpaqueDataOption.decodeBytes(buf, Util.getUnsignedShort(buf));
		stringOption.setString(new String(data, StandardCharsets.UTF_8));
	}

	public String toString() {
		return getName() + ": " + stringOption.getString();
	}
}
