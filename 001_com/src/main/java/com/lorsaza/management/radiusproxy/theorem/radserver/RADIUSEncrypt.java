package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The hiding of User-Password (RFC 2865, 5.2) and of other values sent under the shared secret:
 * the value, padded with zeros to a multiple of 16 bytes, is XORed block by block with
 * MD5(secret + previous block), the first block using the request authenticator.
 */
public class RADIUSEncrypt {

	private static final SecureRandom random = new SecureRandom();

	public static byte[] password(String password, byte[] secret, byte[] authenticator) {
		return encrypt(password.getBytes(StandardCharsets.UTF_8), secret, authenticator);
	}

	public static byte[] password(byte[] password, byte[] secret, byte[] authenticator) {
		return encrypt(password, secret, authenticator);
	}

	public static byte[] encrypt(byte[] value, byte[] secret, byte[] authenticator) {
		// Rounds up to whole 16-byte blocks with at least one block. For example, 0 bytes give 16,
		// 16 give 16 and 17 give 32; copyOf fills the padding with zeros.
		int len = Math.max(16, (value.length + 15) / 16 * 16);
		byte[] out = Arrays.copyOf(value, len);
		byte[] prev = authenticator;
		for (int i = 0; i < len; i += 16) {
			byte[] b = blockKey(secret, prev);
			for (int j = 0; j < 16; j++)
				out[i + j] ^= b[j];
			// The next block's key is chained from the ciphertext just written, not from the plain
			// value.
			prev = Arrays.copyOfRange(out, i, i + 16);
		}
		return out;
	}

	/** Reverses encrypt; the result keeps the zero padding (see trim). */
	public static byte[] decrypt(byte[] value, byte[] secret, byte[] authenticator) {
		byte[] out = new byte[value.length];
		byte[] prev = authenticator;
		for (int i = 0; i < value.length; i += 16) {
			byte[] b = blockKey(secret, prev);
			for (int j = 0; j < 16 && i + j < value.length; j++)
				out[i + j] = (byte) (value[i + j] ^ b[j]);
			// Chains on the incoming ciphertext to match encrypt. A short last block is decrypted
			// as far as it goes and is not padded.
			prev = Arrays.copyOfRange(value, i, Math.min(i + 16, value.length));
		}
		return out;
	}

	private static byte[] blockKey(byte[] secret, byte[] prev) {
		MD5 md = new MD5();
		md.update(secret);
		md.update(prev);
		return md.digest();
	}

	/** The value without its trailing zero bytes. */
	public static byte[] trim(byte[] value) {
		int len = value.length;
		// Real trailing zero bytes of the value are stripped along with the padding.
		while (len > 0 && value[len - 1] == 0)
			len--;
		return Arrays.copyOf(value, len);
	}

	/** True when both arrays hold the same bytes. */
	public static boolean cmp(byte[] a, byte[] b) {
		// Null on either side gives false, even when both are null.
		return a != null && b != null && Arrays.equals(a, b);
	}

	/** A new random 16-byte request authenticator. */
	public static byte[] genAuthenticator() {
		byte[] auth = new byte[16];
		random.nextBytes(auth);
		return auth;
	}
}
