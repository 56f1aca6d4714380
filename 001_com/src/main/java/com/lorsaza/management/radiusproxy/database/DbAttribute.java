package com.lorsaza.management.radiusproxy.database;

import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;

/**
 * Attribute that also carries a vendor id, -1 until setVendorId is called.
 */
public class DbAttribute extends Attribute {
	private int vendorId = -1;

	/** creates an attribute of the given type with an empty value */
	public DbAttribute(int type) {
		super(type, new byte[0]);
	}

	/** creates an attribute of the given type and sub-attribute with an empty value */
	public DbAttribute(int type, int subAttNum) {
		super(type, subAttNum, new byte[0]);
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

	public int getVendorID() {
		return vendorId;
	}

	/**
	 * Two DbAttributes also need matching vendor ids, but a plain Attribute is compared only on
	 * tag and tunnel tag, so equality between the two types can hold in one direction only.
	 */
	public boolean equals(Object other) {
		if (other instanceof DbAttribute) {
			return (((DbAttribute) other).getTag() == this.tag
				&& ((DbAttribute) other).getVendorID() == this.vendorId
				&& ((DbAttribute) other).getTunnelTag() == this.tunnelTag);
		} else if (other instanceof Attribute) {
			return ((((Attribute) other).getTag() == this.tag)
				&& ((((Attribute)other).getTunnelTag() == this.tunnelTag)));
		} else {
			return false;
		}
	}

    public int getAttributeNumber() {
        return tag;
    }
}
