/*
 * Encrypts and decrypts strings with one shared pair of password-based ciphers. getInstance lazily
 * creates a single instance under a lock. Its constructor derives a PBEWithMD5AndDES key from a
 * fixed pass phrase, salt and iteration count, then initialises one encrypting and one decrypting
 * Cipher with the same key and parameters, so decrypt reverses encrypt. encrypt turns text into
 * UTF-8 bytes, encrypts them and Base64-encodes the result, and decrypt does the reverse. Both are
 * synchronized because each reuses its Cipher object across calls, and both log a failure and
 * return null.
 */
package com.lorsaza.apps.engage.common;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Category;

public class CipherUtil {

    private static Category logcat = Category.getInstance(CipherUtil.class);
    static CipherUtil instance = null;
    static Object syncObj = new Object();

    Cipher ecipher = null;
    Cipher dcipher = null;

    public static CipherUtil getInstance(){
        // Every call takes the lock, so at most one instance is created even when threads race.
        synchronized (syncObj){
            if (instance == null){
                instance = new CipherUtil();
            }
            return instance;
        }
    }
    
    private CipherUtil() {

        logcat.debug("CREATING CYPHER");
        String passPhrase = "PASSPHRASE_PLACEHOLDER";
        // 8-byte Salt
        byte[] salt = {
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        // Iteration count
        int iterationCount = 19;

        try {
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());

            // Prepare the parameter to the ciphers
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            // If setup fails, the error is only logged and the ciphers stay null, so encrypt and
            // decrypt then throw NullPointerException, which they do not catch.
            logcat.error("Failed to create cipher", e);
        }
    }

    /**
     * A null str throws NullPointerException. doFinal returns the cipher to its initialised state,
     * so the next call can reuse it.
     */
    public synchronized String encrypt(String str) {

        byte[] utf8 = (byte[]) null;

        try {
            // Encode the string into bytes using utf-8
            utf8 = str.getBytes("UTF8");

            // Encrypt
            byte[] enc = ecipher.doFinal(utf8);

            // Encode bytes to base64 to get a string
            return new String(Base64.encodeBase64(enc));
        } catch (BadPaddingException e) {
            logcat.error(createErrorMessage("encrypt", str, utf8, e), e);
        } catch (IllegalBlockSizeException e) {
            logcat.error(createErrorMessage("encrypt", str, utf8, e), e);
        } catch (IOException e) {
            // This also covers an unsupported charset name from getBytes, since that exception is
            // an IOException.
            logcat.error(createErrorMessage("encrypt", str, utf8, e), e);
        }

        return null;
    }

    /**
     * Input whose decoded length is not a multiple of the 8-byte DES block, or that fails the
     * padding check, is logged and yields null.
     */
    public synchronized String decrypt(String str) {

        byte[] dec = (byte[]) null;

        try {
            // Decode base64 to get bytes
            dec = Base64.decodeBase64(str.getBytes());
            byte[] utf8 = (byte[]) null;
            // Decrypt
            utf8 = dcipher.doFinal(dec);

            // Decode using utf-8
            return new String(utf8, "UTF8");
        } catch (BadPaddingException e) {
            logcat.error(createErrorMessage("decrypt", str, dec, e), e);
        } catch (IllegalBlockSizeException e) {
            logcat.error(createErrorMessage("decrypt", str, dec, e), e);
        } catch (IOException e) {
            logcat.error(createErrorMessage("decrypt", str, dec, e), e);
        }

        return null;
    }

    /**
     * Reports only the lengths of the input and byte array plus the exception, not their content.
     */
    public String createErrorMessage(String operation, String str, byte[] dec, Exception e){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Failed to ");
        strBuilder.append(operation);
        strBuilder.append(", str length ");
        strBuilder.append(str.length());
        strBuilder.append(", decode length ");
        strBuilder.append(dec.length);
        strBuilder.append(", Error msg ");
        strBuilder.append(e);
        return strBuilder.toString();
    }

}
