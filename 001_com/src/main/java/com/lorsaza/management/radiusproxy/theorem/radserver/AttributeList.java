package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.theorem.misc.ByteIterator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The attributes of a RADIUS packet, in packet order. A lookup by type finds the first attribute
 * of that type; getInt and getShort of a missing type throw ArrayIndexOutOfBoundsException.
 */
public class AttributeList {

	/** The attributes, exactly as many as the list holds. */
	public Attribute[] list = new Attribute[0];

	public AttributeList() {
	}

	public AttributeList(Attribute[] attributes) {
		mergeAttributes(attributes);
	}

	public void addAttribute(Attribute attribute) {
		// Each add allocates an array one longer, which keeps list.length equal to the count.
		// Adding n attributes therefore copies O(n²) references.
		Attribute[] n = new Attribute[list.length + 1];
		System.arraycopy(list, 0, n, 0, list.length);
		n[list.length] = attribute;
		list = n;
	}

	public void addAttribute(int type, byte[] value) {
		addAttribute(new Attribute(type, value));
	}

	public void addAttribute(int type, int value) {
		addAttribute(new Attribute(type, value));
	}

	public void addAttribute(int type, String value) {
		addAttribute(new Attribute(type, value.getBytes(StandardCharsets.UTF_8)));
	}

	public void addAttribute(int type, InetAddress value) {
		addAttribute(new Attribute(type, value.getAddress()));
	}

	/** A time value: seconds since 1970, as a 4-byte number. */
	public void addAttribute(int type, Date value) {
		// Milliseconds are truncated to whole seconds. The int cast keeps the low 32 bits, so
		// times past 2^31 - 1 seconds come out negative.
		addAttribute(new Attribute(type, (int) (value.getTime() / 1000)));
	}

	/** Appends the attributes of the other list. */
	public void mergeAttributes(AttributeList other) {
		// The array is taken once, so merging a list into itself appends each attribute exactly
		// once.
		mergeAttributes(other.list);
	}

	/** Appends the given attributes; null adds nothing. */
	public void mergeAttributes(Attribute[] attributes) {
		if (attributes == null)
			return;
		for (int i = 0; i < attributes.length; i++)
			addAttribute(attributes[i]);
	}

	public void clearAttributes() {
		list = new Attribute[0];
	}

	/** A copy of the attribute array. */
	public Attribute[] getAttributes() {
		// A shallow copy: the Attribute objects themselves are shared.
		return list.clone();
	}

	public int size() {
		return list.length;
	}

	/** The number of attributes of the type. */
	public int size(int type) {
		int n = 0;
		for (int i = 0; i < list.length; i++)
			if (list[i].getTag() == type)
				n++;
		return n;
	}

	public boolean exists(int type) {
		return indexOf(type) >= 0;
	}

	private int indexOf(int type) {
		for (int i = 0; i < list.length; i++)
			if (list[i].getTag() == type)
				return i;
		return -1;
	}

	/**
	 * The index in list of the first Vendor-Specific attribute of the vendor whose first
	 * sub-attribute is of the vendor type, or -1.
	 */
	public int findVSA(int vendorId, int vendorType) {
		for (int i = 0; i < list.length; i++) {
			byte[] d = list[i].getAttributeData();
			// The payload needs at least five bytes: the vendor id in bytes 0 to 3, then the
			// vendor type at byte 4.
			if (list[i].getTag() == AttributeType.Vendor_Specific && d.length > 4
					&& ByteIterator.concoctInt(d) == vendorId && (d[4] & 0xff) == vendorType)
				return i;
		}
		return -1;
	}

	/**
	 * The byte offset of the first attribute of the type in the attribute block, or -1.
	 */
	public int findPosition(int type) {
		// Each attribute's data is its whole encoding, laid out back to back as in
		// createRadiusAttributeBlock. With attributes of 6 and 18 bytes, the third starts at 24;
		// add 20 for the offset in the packet.
		int posn = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i].getTag() == type)
				return posn;
			posn += list[i].data.length;
		}
		return -1;
	}

	/** Removes the first attribute of the type. */
	public void delete(int type) {
		int i = indexOf(type);
		if (i < 0)
			return;
		// Removal also reallocates, so list stays exactly as long as the count.
		Attribute[] n = new Attribute[list.length - 1];
		System.arraycopy(list, 0, n, 0, i);
		System.arraycopy(list, i + 1, n, i, list.length - i - 1);
		list = n;
	}

	/** Removes every attribute of the type. */
	public void deleteAll(int type) {
		while (exists(type))
			delete(type);
	}

	/** Replaces the value of the first attribute of the type, in its place; adds it if absent. */
	public void setAttribute(int type, byte[] value) {
		// Keeps the attribute's place in the order. Offsets of the attributes after it shift if
		// the new value has a different length.
		int i = indexOf(type);
		if (i < 0)
			addAttribute(type, value);
		else
			list[i] = new Attribute(type, value);
	}

	/** The data of the first attribute of the type, or null. */
	public byte[] getBinaryAttribute(int type) {
		int i = indexOf(type);
		return i < 0 ? null : list[i].getAttributeData();
	}

	/** The data of every attribute of the type, or null when there is none. */
	public byte[][] getAllBinaryAttributes(int type) {
		// Counting first sizes the result exactly.
		int n = size(type);
		if (n == 0)
			return null;
		byte[][] all = new byte[n][];
		for (int i = 0, k = 0; i < list.length; i++)
			if (list[i].getTag() == type)
				all[k++] = list[i].getAttributeData();
		return all;
	}

	/** The data of the first attribute of the type as UTF-8 text, or null. */
	public String getStringAttribute(int type) {
		byte[] d = getBinaryAttribute(type);
		return d == null ? null : new String(d, StandardCharsets.UTF_8);
	}

	/** The data of every attribute of the type as UTF-8 text, or null when there is none. */
	public String[] getAllStringAttributes(int type) {
		byte[][] all = getAllBinaryAttributes(type);
		if (all == null)
			return null;
		String[] s = new String[all.length];
		for (int i = 0; i < all.length; i++)
			s[i] = new String(all[i], StandardCharsets.UTF_8);
		return s;
	}

	/** The first attribute of the type as an IPv4 address, or null. */
	public InetAddress getIPAttribute(int type) {
		byte[] d = getBinaryAttribute(type);
		if (d == null)
			return null;
		try {
			// Four bytes give an IPv4 address and 16 give IPv6. Any other length gives null.
			return InetAddress.getByAddress(d);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** The first attribute of the type as a 4-byte number. */
	public int getInt(int type) {
		// indexOf returns -1 for a missing type, so list[-1] throws.
		return ByteIterator.concoctInt(list[indexOf(type)].getAttributeData());
	}

	/** The first attribute of the type as an unsigned 2-byte number. */
	public int getShort(int type) {
		byte[] d = list[indexOf(type)].getAttributeData();
		// Big-endian: the bytes 0x01 0xF4 give 500. A value shorter than two bytes throws.
		return ((d[0] & 0xff) << 8) | (d[1] & 0xff);
	}

	/**
	 * Reads the attributes laid out in buf from offset up to end, each as type, length and data,
	 * and appends them. A truncated attribute throws ArrayIndexOutOfBoundsException.
	 */
	public void loadRadiusAttributes(byte[] buf, int offset, int end) {
		while (offset < end) {
			int type = buf[offset] & 0xff;
			int len = buf[offset + 1] & 0xff;
			// The length counts the two header bytes, and a value below 2 would never advance the
			// offset. Type 1 with length 7 carries 5 value bytes, and the next attribute starts 7
			// further on.
			if (len < 2 || offset + len > end)
				throw new ArrayIndexOutOfBoundsException("bad attribute length " + len + " at " + offset);
			// Attributes loaded before a bad one stay in the list.
			addAttribute(new Attribute(type, buf, offset + 2, len - 2));
			offset += len;
		}
	}

	/** The attributes laid out as in a packet. */
	public byte[] createRadiusAttributeBlock() {
		int len = 0;
		for (int i = 0; i < list.length; i++)
			len += list[i].data.length;
		byte[] block = new byte[len];
		int posn = 0;
		for (int i = 0; i < list.length; i++) {
			System.arraycopy(list[i].data, 0, block, posn, list[i].data.length);
			posn += list[i].data.length;
		}
		return block;
	}

	public static String toHexString(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++)
			sb.append(String.format("%02X", buf[i] & 0xff));
		return sb.toString();
	}

	/** One line for each attribute. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length; i++)
			sb.append(list[i]).append('\n');
		return sb.toString();
	}
}
