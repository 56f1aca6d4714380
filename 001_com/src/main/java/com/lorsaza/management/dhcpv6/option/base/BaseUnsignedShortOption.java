package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.UnsignedShortOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An option whose data is an unsigned 16-bit number.
 */
public abstract class BaseUnsignedShortOption extends BaseDhcpOption {

	protected UnsignedShortOptionType unsignedShortOption;

	public BaseUnsignedShortOption(UnsignedShortOptionType unsignedShortOption) {
		if (unsignedShortOption != null)
			this.unsignedShortOption = unsignedShortOption;
		else
			this.unsignedShortOption = UnsignedShortOptionType.Factory.newInstance();
	}

	public int getLength() {
		return 2;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// The cast keeps the low 16 bits, so 65535 goes out as ff ff.
		buf.putShort((short) unsignedShortOption.getUnsignedShort());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// The length is read only to move past it; the data is taken as 2 bytes.
		Util.getUnsignedShort(buf);
		unsignedShortOption.setUnsignedShort(Util.getUnsignedShort(buf));
	}

	public String toString() {
		return getName() + ": " + unsignedShortOption.getUnsignedShort();
	}
}
