package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.UnsignedIntOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An option whose data is an unsigned 32-bit number.
 */
public abstract class BaseUnsignedIntOption extends BaseDhcpOption {

	protected UnsignedIntOptionType unsignedIntOption;

	public BaseUnsignedIntOption(UnsignedIntOptionType unsignedIntOption) {
		if (unsignedIntOption != null)
			this.unsignedIntOption = unsignedIntOption;
		else
			this.unsignedIntOption = UnsignedIntOptionType.Factory.newInstance();
	}

	public int getLength() {
		return 4;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// The cast keeps the low 32 bits, so 4294967295 goes out as ff ff ff ff.
		buf.putInt((int) unsignedIntOption.getUnsignedInt());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// The length is read only to move past it; the data is taken as 4 bytes.
		Util.getUnsignedShort(buf);
		unsignedIntOption.setUnsignedInt(Util.getUnsignedInt(buf));
	}

	public String toString() {
		return getName() + ": " + unsignedIntOption.getUnsignedInt();
	}
}
