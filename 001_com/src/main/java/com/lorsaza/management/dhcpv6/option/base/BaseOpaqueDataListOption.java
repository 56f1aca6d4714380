package com.lorsaza.management.dhcpv6.option.base;

import com.jagornet.dhcpv6.xml.OpaqueData;
import com.jagornet.dhcpv6.xml.OpaqueDataListOptionType;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An option whose data is a list of opaque data, each preceded by its 2-byte length.
 */
public abstract class BaseOpaqueDataListOption extends BaseDhcpOption {

	protected OpaqueDataListOptionType opaqueDataListOption;

	public BaseOpaqueDataListOption(OpaqueDataListOptionType opaqueDataListOption) {
		if (opaqueDataListOption != null)
			this.opaqueDataListOption = opaqueDataListOption;
		else
			this.opaqueDataListOption = OpaqueDataListOptionType.Factory.newInstance();
	}

	public int getLength() {
		int len = 0;
		// 2 bytes of length before each datum; data of 3 and 5 bytes give 12.
		for (OpaqueData data : opaqueDataListOption.getOpaqueDataList())
			len += 2 + data.getHexValue().length;
		return len;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		for (OpaqueData data : opaqueDataListOption.getOpaqueDataList()) {
			buf.putShort((short) data.getHexValue().length);
			buf.put(data.getHexValue());
		}
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		int eof = Util.getUnsignedShort(buf) + buf.position();
		// Data are appended until eof, each sized by its own 2-byte length.
		while (buf.position() < eof) {
			OpaqueData data = OpaqueData.Factory.newInstance();
			// The length is read first, then exactly that many bytes.
			data.setHexValue(BaseOpaqueDataOption.decodeBytes(buf, Util.getUnsignedShort(buf)));
			opaqueDataListOption.getOpaqueDataList().add(data);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(getName()).append(':');
		for (OpaqueData data : opaqueDataListOption.getOpaqueDataList())
			sb.append(' ').append(BaseOpaqueDataOption.toHex(data));
		return sb.toString();
	}
}
