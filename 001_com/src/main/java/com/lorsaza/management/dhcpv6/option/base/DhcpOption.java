package com.lorsaza.management.dhcpv6.option.base;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A DHCPv6 option: its code, the length of its data, and its wire form. decode reads from the
 * length field on, the code having been read by the caller.
 */
public interface DhcpOption {

	public int getCode();

	public String getName();

	/**
	 * Length of the data only; encode adds the 4-byte code and length header.
	 */
	public int getLength();

	public ByteBuffer encode() throws IOException;

	public void decode(ByteBuffer buf) throws IOException;
}
