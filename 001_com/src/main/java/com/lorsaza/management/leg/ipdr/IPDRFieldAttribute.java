package com.lorsaza.management.leg.ipdr;

/**
 * One field of an IPDR template as the dictionary file defines it: its id in the template, its
 * name, its IPDR type code and whether the collector uses it.
 */
public class IPDRFieldAttribute {

	private int keyId;
	private String keyName;
	private int keyType;
	private boolean keyUsed;

	/**
	 * Stores the values as given; nothing checks keyType against ProtocolFieldTypes or keyName for
	 * null.
	 */
	public IPDRFieldAttribute(int keyId, String keyName, int keyType, boolean keyUsed) {
		this.keyId = keyId;
		this.keyName = keyName;
		this.keyType = keyType;
		this.keyUsed = keyUsed;
	}

	public int getKeyId() {
		return keyId;
	}

	public String getKeyName() {
		return keyName;
	}

	public int getKeyType() {
		return keyType;
	}

	public boolean isKeyUsed() {
		return keyUsed;
	}
}
