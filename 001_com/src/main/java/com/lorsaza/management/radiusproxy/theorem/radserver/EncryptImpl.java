package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * Encryption of whole packets, to be implemented by a custom class: received packets are
 * decrypted before they are read and responses encrypted before they are sent.
 */
public abstract class EncryptImpl {

	/**
	 * What it returns is read in place of the received bytes.
	 */
	public abstract byte[] decrypt(byte[] packet);

	public abstract byte[] encrypt(byte[] packet, boolean isProxy);
}
