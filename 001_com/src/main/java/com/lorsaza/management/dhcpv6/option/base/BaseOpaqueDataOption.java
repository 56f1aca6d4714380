package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.OpaqueData;
import com.jagornet.dhcpv6.xml.OpaqueDataOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An option whose data is one opaque datum. Two such options are equal when they have the same
 * code and the same bytes.
 */
public abstract class BaseOpaqueDataOption extends BaseDhcpOption {

	protected OpaqueDataOptionType opaqueDataOption;

	public BaseOpaqueDataOption(OpaqueDataOptionType opaqueDataOption) {
		if (opaqueDataOption != null)
			this.opaqueDataOption = opaqueDataOption;
		else
			this.opaqueDataOption = OpaqueDataOptionType.Factory.newInstance();
	}

	public OpaqueDataOptionType getOpaqueDataOptionType() {
		return opaqueDataOption;
	}

	protected byte[] getData() {
		byte[] data = opaqueDataOption.getOpaqueData().getHexValue();
		// Missing bytes count as empty, so length, encode, equals and hashCode work on an unset
		// datum.
		return data == null ? new byte[0] : data;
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
		int len = Util.getUnsignedShort(buf);
		opaqueDataOption.getOpaqueData().setHexValue(decodeBytes(buf, len));
	}

	/**
	 * Reads exactly len bytes from the current position; ByteBuffer throws
	 * BufferUnderflowException if fewer remain.
	 */
	protected static byte[] decodeBytes(ByteBuffer buf, int len) {
		byte[] data = new byte[len];
		buf.get(data);
		return data;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof BaseOpaqueDataOption))
			return false;
		BaseOpaqueDataOption other = (BaseOpaqueDataOption) obj;
		// Compares array contents, so options decoded from different buffers with the same bytes
		// are equal.
		return getCode() == other.getCode() && Arrays.equals(getData(), other.getData());
	}

	public int hashCode() {
		// Built from the same code and bytes as equals, so equal options hash alike.
		return getCode() * 31 + Arrays.hashCode(getData());
	}

	public String toString() {
		return getName() + ": " + toHex(opaqueDataOption.getOpaqueData());
	}

	protected static String toHex(OpaqueData opaqueData) {
		StringBuilder sb = new StringBuilder();
		byte[] data = opaqueData.getHexValue();
		// Two lowercase hex digits per byte; the mask keeps a negative byte from printing as
		// ffffffxx.
		if (data != null)
			for (int i = 0; i < data.length; i++)
				sb.append(String.format("%02x", data[i] & 0xff));
		return sb.toString();
	}
}
