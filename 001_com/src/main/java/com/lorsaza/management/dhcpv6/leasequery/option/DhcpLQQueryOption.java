package com.lorsaza.management.dhcpv6.leasequery.option;

import com.jagornet.dhcpv6.xml.LqQueryOption;
import com.lorsaza.management.dhcpv6.option.DhcpOptionFactory;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.option.base.BaseIpAddressOption;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DHCPv6 Leasequery option 44, the query: the query type, the link address and the query
 * options (for a query by address, the IA address and option request options).
 */
public class DhcpLQQueryOption extends BaseDhcpOption {

	private LqQueryOption lqQueryOption = LqQueryOption.Factory.newInstance();
	/** Keyed by option code, so putting an option again replaces the one before. */
	private Map<Integer, DhcpOption> queryOptions = new LinkedHashMap<Integer, DhcpOption>();

	public LqQueryOption getLqQueryOption() {
		return lqQueryOption;
	}

	public void putQueryOption(DhcpOption dhcpOption) {
		queryOptions.put(dhcpOption.getCode(), dhcpOption);
	}

	public int getCode() {
		return lqQueryOption.getCode();
	}

	public int getLength() {
		// 1 byte of query type and 16 of link address; each query option adds its 4-byte header,
		// e.g. one IA address option gives 17 + 28 = 45.
		int len = 1 + 16;
		for (DhcpOption option : queryOptions.values())
			len += 4 + option.getLength();
		return len;
	}

	public ByteBuffer encode() throws IOException {
		ByteBuffer buf = encodeCodeAndLength();
		// The query type goes out as its one wire byte.
		buf.put((byte) lqQueryOption.getQueryType());
		buf.put(BaseIpAddressOption.encodeIpAddress(lqQueryOption.getLinkAddress()));
		for (DhcpOption option : queryOptions.values())
			buf.put(option.encode());
		return (ByteBuffer) buf.flip();
	}

	public void decode(ByteBuffer buf) throws IOException {
		// eof is the end of this option's data, from the length read right after the code.
		int eof = Util.getUnsignedShort(buf) + buf.position();
		lqQueryOption.setQueryType(Util.getUnsignedByte(buf));
		lqQueryOption.setLinkAddress(BaseIpAddressOption.decodeIpAddress(buf));
		// A nested option needs at least its 4-byte code and length header.
		while (buf.position() + 4 <= eof) {
			int code = Util.getUnsignedShort(buf);
			// The length is read without moving, since the option's decode reads it again; end
			// lies past the length field and the data.
			int end = buf.position() + 2 + (buf.getShort(buf.position()) & 0xffff);
			DhcpOption option = DhcpOptionFactory.getDhcpOption(code);
			// Options with a code the factory does not know are skipped.
			if (option != null) {
				option.decode(buf);
				putQueryOption(option);
			}
			// Moves to the stated end whatever the nested decoder read.
			buf.position(end);
		}
		// Bytes too few for another header are skipped along with the rest.
		buf.position(eof);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Lease Query Option: type=");
		sb.append(lqQueryOption.getQueryType()).append(" link=").append(lqQueryOption.getLinkAddress());
		for (DhcpOption option : queryOptions.values())
			sb.append(Util.LINE_SEPARATOR).append("  ").append(option);
		return sb.toString();
	}
}
