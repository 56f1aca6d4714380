package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.UnsignedShortListOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An option whose data is a list of unsigned 16-bit numbers.
 */
public abstract class BaseUnsignedShortListOption extends BaseDhcpOption {

	protected UnsignedShortListOptionType unsignedShortListOption;

	public BaseUnsignedShortListOption(UnsignedShortListOptionType unsignedShortListOption) {
		if (unsignedShortListOption != null)
			this.unsignedShortListOption = unsignedShortListOption;
		else
			this.unsignedShortListOption = UnsignedShortListOptionType.Factory.newInstance();
	}

	public UnsignedShortListOptionType getUnsignedShortListOption() {
		return unsignedShortListOption;
	}

	public void setUnsignedShortListOption(UnsignedShortListOptionType unsignedShortListOption) {
		this.unsignedShortListOption = unsignedShortListOption;
	}

	public int getLength() {
		// 2 bytes per value; must match the number of values encode writes.
		return 2 * unsignedShortListOption.sizeOfUnsignedShortArray();
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// shortValue keeps the low 16 bits, so 65535 goes out as ff ff.
		for (Integer value : unsignedShortListOption.getUnsignedShortList())
			buf.putShort(value.shortValue());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int eof = Util.getUnsignedShort(buf) + buf.position();
		// Values are read in pairs of bytes until eof and appended to any already held.
		while (buf.position() < eof)
			unsignedShortListOption.addUnsignedShort(Util.getUnsignedShort(buf));
	}

	public String toString() {
		return getName() + ": " + unsignedShortListOption.getUnsignedShortList();
	}
}
