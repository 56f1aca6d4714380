package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 keyed with the shared secret, for the Message-Authenticator attribute (80).
 */
public class HMAC_MD5 {

	private Mac mac;

	public HMAC_MD5(byte[] key) {
		try {
			mac = Mac.getInstance("HmacMD5");
			// SecretKeySpec rejects an empty key; HMAC pads short keys with zeros, so one zero
			// byte signs exactly as an empty key would.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacMD5"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addData(byte[] data) {
		mac.update(data);
	}

	public void addData(byte[] data, int offset, int len) {
		mac.update(data, offset, len);
	}

	/** The 16-byte HMAC of the data added. */
	public byte[] sign() {
		return mac.doFinal();
	}

	/** True when the given value is the HMAC of the data added. */
	public boolean verify(byte[] expected) {
		// sign resets the Mac, so the data added is used by one sign or verify only.
		return expected != null && MessageDigest.isEqual(sign(), expected);
	}
}
