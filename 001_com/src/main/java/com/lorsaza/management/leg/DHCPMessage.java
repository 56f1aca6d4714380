package com.lorsaza.management.leg;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DHCP (v4) message as RFC 2131 lays it out: the fixed BOOTP header, the magic cookie, then
 * the options as code, length and value, ended by option 255.
 */
public class DHCPMessage {

	/**
	 * The four bytes RFC 2131 requires at offset 236 to mark the options area.
	 */
	private static final byte[] MAGIC_COOKIE = { 99, (byte) 130, 83, 99 };
	/**
	 * The 236-byte fixed header plus the 4-byte cookie.
	 */
	private static final int OPTIONS_OFFSET = 240;

	private byte op;
	private byte htype;
	private byte hlen;
	private byte hops;
	private int xid;
	private byte[] ciaddr = new byte[4];
	private byte[] yiaddr = new byte[4];
	private byte[] siaddr = new byte[4];
	private byte[] giaddr = new byte[4];
	private byte[] chaddr = new byte[16];
	private Map<Integer, byte[]> options = new LinkedHashMap<Integer, byte[]>();

	private String destinationHost;
	private int port;

	public DHCPMessage() {
	}

	public DHCPMessage(InetAddress destination, int port) {
		// Keeps the textual address; no further lookup is done.
		this.destinationHost = destination.getHostAddress();
		this.port = port;
	}

	/** Reads a message received from the wire. */
	public DHCPMessage(byte[] data) throws IOException {
		// Fewer than 240 bytes cannot hold the header and cookie; an empty options area is
		// accepted without an end option.
		if (data.length < OPTIONS_OFFSET)
			throw new IOException("DHCP message too short: " + data.length + " bytes");
		op = data[0];
		htype = data[1];
		hlen = data[2];
		hops = data[3];
		// Big-endian. Masking stops sign extension: without it, byte 0x80 would become 0xFFFFFF80.
		xid = ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8) | (data[7] & 0xff);
		// Bytes 8 to 11 (secs, flags) and 44 to 235 (sname, file) are not kept, and externalize
		// writes them as zero.
		System.arraycopy(data, 12, ciaddr, 0, 4);
		System.arraycopy(data, 16, yiaddr, 0, 4);
		System.arraycopy(data, 20, siaddr, 0, 4);
		System.arraycopy(data, 24, giaddr, 0, 4);
		System.arraycopy(data, 28, chaddr, 0, 16);
		for (int i = 0; i < 4; i++)
			if (data[236 + i] != MAGIC_COOKIE[i])
				throw new IOException("not a DHCP message: bad magic cookie");
		int i = OPTIONS_OFFSET;
		while (i < data.length) {
			// 255 ends the options; 0 is a single pad byte with no length.
			int code = data[i++] & 0xff;
			if (code == 255)
				break;
			if (code == 0)
				continue;
			if (i >= data.length)
				throw new IOException("DHCP option " + code + " truncated");
			int len = data[i++] & 0xff;
			if (i + len > data.length)
				throw new IOException("DHCP option " + code + " truncated");
			byte[] value = new byte[len];
			System.arraycopy(data, i, value, 0, len);
			// A repeated code keeps only its last value, at the position of its first occurrence.
			options.put(code, value);
			i += len;
		}
	}

	/** The message in wire form. */
	public byte[] externalize() {
		return externalize(new byte[0]);
	}

	/** The message in wire form, with suffixData appended after it. */
	public byte[] externalize(byte[] suffixData) {
		// Fixed part plus end byte plus suffix, plus code and length bytes for each option: one
		// 4-byte option and no suffix gives 240 + 1 + 6 = 247.
		int len = OPTIONS_OFFSET + 1 + suffixData.length;
		for (byte[] value : options.values())
			len += 2 + value.length;
		byte[] data = new byte[len];
		data[0] = op;
		data[1] = htype;
		data[2] = hlen;
		data[3] = hops;
		data[4] = (byte) (xid >> 24);
		data[5] = (byte) (xid >> 16);
		data[6] = (byte) (xid >> 8);
		data[7] = (byte) xid;
		System.arraycopy(ciaddr, 0, data, 12, 4);
		System.arraycopy(yiaddr, 0, data, 16, 4);
		System.arraycopy(siaddr, 0, data, 20, 4);
		System.arraycopy(giaddr, 0, data, 24, 4);
		// A shorter chaddr is copied as is, with the rest left zero; anything past 16 bytes is
		// dropped.
		System.arraycopy(chaddr, 0, data, 28, Math.min(16, chaddr.length));
		System.arraycopy(MAGIC_COOKIE, 0, data, 236, 4);
		int i = OPTIONS_OFFSET;
		for (Map.Entry<Integer, byte[]> option : options.entrySet()) {
			data[i++] = option.getKey().byteValue();
			// The length is a single byte, so option values must be at most 255 bytes.
			data[i++] = (byte) option.getValue().length;
			System.arraycopy(option.getValue(), 0, data, i, option.getValue().length);
			i += option.getValue().length;
		}
		// The end option comes after every option; suffixData goes after it.
		data[i++] = (byte) 255;
		System.arraycopy(suffixData, 0, data, i, suffixData.length);
		return data;
	}

	public void setOption(byte code, byte[] value) {
		// Masked so a code given as a negative byte is keyed the same as a parsed one: (byte) 200
		// is stored under 200. The value is not copied.
		options.put(code & 0xff, value);
	}

	/** The value of the option, or null. */
	public byte[] getOption(int code) {
		// Codes are 0 to 255; a negative code finds nothing.
		return options.get(code);
	}

	/**
	 * The value of a sub-option (type, length, value) inside an option such as the relay agent
	 * information (82), or null.
	 */
	public byte[] getOption(int code, int subCode) {
		byte[] value = options.get(code);
		if (value == null)
			return null;
		// Each sub-option is code, length, value, and the step is 2 + length. For {1,2,a,b,2,1,c},
		// sub-code 2 is found at index 4 and gives {c}. A sub-option whose length runs past the
		// end is never returned.
		for (int i = 0; i + 1 < value.length; i += 2 + (value[i + 1] & 0xff)) {
			int len = value[i + 1] & 0xff;
			if ((value[i] & 0xff) == subCode && i + 2 + len <= value.length) {
				byte[] sub = new byte[len];
				System.arraycopy(value, i + 2, sub, 0, len);
				return sub;
			}
		}
		return null;
	}

	/** The options as "code=[value bytes]" items. */
	public String optionsToSting() {
		// Values are printed as unsigned decimals, for example "53=[1] 82=[1,2,10,20]".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, byte[]> option : options.entrySet()) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(option.getKey()).append("=[");
			byte[] value = option.getValue();
			for (int i = 0; i < value.length; i++)
				sb.append(i == 0 ? "" : ",").append(value[i] & 0xff);
			sb.append(']');
		}
		return sb.toString();
	}

	public void setOp(byte op) {
		this.op = op;
	}

	public void setHtype(byte htype) {
		this.htype = htype;
	}

	public void setHlen(byte hlen) {
		this.hlen = hlen;
	}

	public void setHops(byte hops) {
		this.hops = hops;
	}

	public int getXid() {
		return xid;
	}

	public void setXid(int xid) {
		this.xid = xid;
	}

	/**
	 * The getters return the internal arrays, so changes made through them alter the message.
	 */
	public byte[] getCiaddr() {
		return ciaddr;
	}

	public void setCiaddr(byte[] ciaddr) {
		this.ciaddr = ciaddr;
	}

	public byte[] getYiaddr() {
		return yiaddr;
	}

	public byte[] getSiaddr() {
		return siaddr;
	}

	public byte[] getGiaddr() {
		return giaddr;
	}

	public void setGiaddr(byte[] giaddr) {
		this.giaddr = giaddr;
	}

	public byte[] getChaddr() {
		return chaddr;
	}

	public void setChaddr(byte[] chaddr) {
		this.chaddr = chaddr;
	}

	public String getDestinationAddress() {
		return destinationHost;
	}

	public void setDestinationHost(String host) {
		this.destinationHost = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
