package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest, as RADIUS uses it for authenticators and password hiding.
 */
public class MD5 {

	private MessageDigest md;

	public MD5() {
		try {
			// Every Java platform must offer MD5, so this is not expected to happen.
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data) {
		md.update(data);
	}

	public void update(byte[] data, int offset, int len) {
		md.update(data, offset, len);
	}

	/** The 16-byte digest of the data given so far; the digest then starts again. */
	public byte[] digest() {
		return md.digest();
	}
}
