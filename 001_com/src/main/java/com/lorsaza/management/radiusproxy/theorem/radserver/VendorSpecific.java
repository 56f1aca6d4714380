package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.theorem.misc.ByteIterator;

/**
 * The sub-attributes of one Vendor-Specific attribute (26) of a vendor. Its data is the 4-byte
 * vendor id followed by the sub-attributes, each laid out as type, length and value.
 */
public class VendorSpecific extends AttributeList {

	private int vendorId;

	public VendorSpecific(int vendorId) {
		this.vendorId = vendorId;
	}

	/** Reads the data of a Vendor-Specific attribute. */
	public VendorSpecific(byte[] data) {
		// The first 4 bytes of the data hold the vendor id.
		vendorId = ByteIterator.concoctInt(data);
		// The sub-attributes start at offset 4, right after the vendor id, and run to the end of
		// the data.
		loadRadiusAttributes(data, 4, data.length);
	}

	public int getVendorID() {
		return vendorId;
	}

	/** The Vendor-Specific attribute holding the sub-attributes. */
	public Attribute getAttribute() {
		byte[] block = createRadiusAttributeBlock();
		byte[] data = new byte[4 + block.length];
		// Big-endian order, most significant byte first: vendor id 9 gives the bytes 00 00 00 09.
		data[0] = (byte) (vendorId >> 24);
		data[1] = (byte) (vendorId >> 16);
		data[2] = (byte) (vendorId >> 8);
		data[3] = (byte) vendorId;
		System.arraycopy(block, 0, data, 4, block.length);
		return new Attribute(AttributeType.Vendor_Specific, data);
	}
}
