package com.lorsaza.management.dhcpv6.option.generic;

import com.jagornet.dhcpv6.xml.UnsignedByteOptionType;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Generic option type that carries its code as given, for options defined by configuration whose
 * data is one unsigned byte.
 */
public class GenericUnsignedByteOption extends BaseDhcpOption {

	private int code;
	private UnsignedByteOptionType unsignedByteOption;

	public GenericUnsignedByteOption(int code, String name, UnsignedByteOptionType unsignedByteOption) {
		this.code = code;
		this.unsignedByteOption = unsignedByteOption != null ? unsignedByteOption
				: UnsignedByteOptionType.Factory.newInstance();
		super.setName(name);
	}

	public int getCode() {
		return code;
	}

	public int getLength() {
		// One data byte, so the option takes 5 bytes on the wire.
		return 1;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// The cast keeps the low 8 bits, so 255 goes out as ff.
		buf.put((byte) unsignedByteOption.getUnsignedByte());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// The length is read only to move past it; the data is taken as one byte.
		Util.getUnsignedShort(buf);
		unsignedByteOption.setUnsignedByte(Util.getUnsignedByte(buf));
	}

	public String toString() {
		return getName() + ": " + unsignedByteOption.getUnsignedByte();
	}
}
