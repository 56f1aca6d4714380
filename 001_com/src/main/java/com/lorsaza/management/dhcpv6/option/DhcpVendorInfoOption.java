package com.lorsaza.management.dhcpv6.option;

import com.jagornet.dhcpv6.xml.OpaqueData;
import com.jagornet.dhcpv6.xml.VendorInfoOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DHCPv6 option 17, vendor-specific information: the enterprise number, then sub-options each
 * made of a 2-byte code, a 2-byte length and opaque data.
 */
public class DhcpVendorInfoOption extends BaseDhcpOption {

	private VendorInfoOption vendorInfoOption = VendorInfoOption.Factory.newInstance();
	/**
	 * Keyed by sub-option code in insertion order, so encode writes sub-options in the order they
	 * were added; a repeated code keeps its first place but takes the last data.
	 */
	private Map<Integer, OpaqueData> subOptions = new LinkedHashMap<Integer, OpaqueData>();

	public VendorInfoOption getVendorInfoOption() {
		return vendorInfoOption;
	}

	/**
	 * Returns the data of the sub-option with the given code, or null if the option has none.
	 */
	public OpaqueData getVendorSubCodeData(short subCode) {
		return subOptions.get((int) subCode);
	}

	public int getCode() {
		return vendorInfoOption.getCode();
	}

	public int getLength() {
		// 4 for the enterprise number, then 4 bytes of code and length per sub-option; one
		// sub-option of 3 bytes gives 11.
		int len = 4;
		for (OpaqueData data : subOptions.values())
			len += 4 + data.getHexValue().length;
		return len;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// The long is cast to int; its low 32 bits are the unsigned wire value.
		buf.putInt((int) vendorInfoOption.getEnterpriseNumber());
		for (Map.Entry<Integer, OpaqueData> sub : subOptions.entrySet()) {
			buf.putShort(sub.getKey().shortValue());
			buf.putShort((short) sub.getValue().getHexValue().length);
			buf.put(sub.getValue().getHexValue());
		}
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// eof marks the end of this option's data and is fixed before the enterprise number is
		// read.
		int eof = Util.getUnsignedShort(buf) + buf.position();
		vendorInfoOption.setEnterpriseNumber(Util.getUnsignedInt(buf));
		// A sub-option is read only when its 4-byte header fits before eof.
		while (buf.position() + 4 <= eof) {
			int subCode = Util.getUnsignedShort(buf);
			byte[] data = new byte[Util.getUnsignedShort(buf)];
			buf.get(data);
			OpaqueData opaque = OpaqueData.Factory.newInstance();
			opaque.setHexValue(data);
			subOptions.put(subCode, opaque);
		}
		// Leaves the buffer at the end of this option even when trailing bytes were too short for
		// a sub-option.
		buf.position(eof);
	}

	public String toString() {
		return getName() + ": enterprise " + vendorInfoOption.getEnterpriseNumber() + ", sub-options "
				+ subOptions.keySet();
	}
}
