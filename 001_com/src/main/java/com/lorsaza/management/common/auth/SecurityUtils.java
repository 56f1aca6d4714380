/*
 * Static helpers for random key bytes, a keyed MD5 digest, and AES-CBC encryption and decryption
 * with PKCS7 padding through the BouncyCastle lightweight API. encrypt and decrypt build a fresh
 * cipher per call and share callCipher, which sizes the output, runs the cipher and trims the
 * result. Failures are logged and returned as null, and null or empty data yields an empty array.
 */
package com.lorsaza.management.common.auth;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;

import org.apache.log4j.Logger;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESLightEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityUtils {
	private static Logger logcat;

    static {
        // The provider is registered once, when the class loads, and the logger is set in the same
        // block, so both are ready before any static method runs.
        Security.addProvider(new BouncyCastleProvider());
        logcat = Logger.getLogger(SecurityUtils.class);
    }

    
    public static byte [] generateSecureRandomKey(int length) {
        try {
            // Get a seed from the system  
            SecureRandom srn = SecureRandom.getInstance("SHA1PRNG");
            // Gives exactly length bytes; any failure, such as the algorithm being unavailable, is
            // logged and turned into null.
            byte [] seed = srn.generateSeed(length);
            logcat.debug("Created random seed " + seed.length);
            return seed;
        }
        catch (Exception ex) {
            logcat.error("Failed to create random seed", ex);
        }
        return null;
    }
    
    public static byte[] getKeyedMD5Digest( byte [] buffer, byte [] key ) 
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance( "MD5" );

            md5.update( buffer );
            // digest(key) feeds the key after the buffer and then finishes, so the result is MD5
            // of buffer followed by key, always 16 bytes.
            byte [] modifiedKey = md5.digest( key );
            
            return modifiedKey;
        }
        catch (Exception e)
        {
            logcat.error("Exception occured when trying to calculate message digest: "+e.getMessage() );
            return null;
        }
    } 
    
    private static byte [] callCipher(byte[] data, BufferedBlockCipher cipher) throws CryptoException
    {
        // This is an upper bound. Encrypting 20 bytes gives 32 with 16-byte AES blocks, while
        // decrypting gives the input length because the padding is only removed in doFinal.
        int     size = cipher.getOutputSize(data.length);
        
        byte[]  rv = new byte[size];
        
        int     olen = cipher.processBytes(data, 0, data.length, rv, 0);
        
        // doFinal handles the last buffered block, adding or stripping padding, and writes it at
        // offset olen.
        olen += cipher.doFinal(rv, olen);
        
        // Trims when padding removal made the output shorter: decrypting 32 bytes of a 20-byte
        // plaintext gives olen 20, copied into a 20-byte array.
        if (olen < rv.length)
        {
            byte[]  tmp = new byte[olen];
            
            System.arraycopy(rv, 0, tmp, 0, olen);
            
            rv = tmp;
        }
        
        return rv;
    }

    public static byte[] encrypt(byte[] data, byte[] _key) {
        try
        {
            if (data == null || data.length == 0) {
                return new byte[0];
            }
            
            System.currentTimeMillis();
            
            BlockCipher engine = new AESLightEngine();
            
            //  PKCS5/PKCS7 padding
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
            
            // AES takes only 16, 24 or 32 key bytes. Other lengths make the engine throw
            // IllegalArgumentException, which is not a CryptoException, so it escapes this method.
            KeyParameter key = new KeyParameter(_key);
            cipher.init(true, key);
 
            byte [] res = callCipher(data, cipher);

            return res;
        }
        catch (CryptoException ex)
        {
            logcat.error("Exception occured when trying to decrypt a buffer: "+ex.getMessage() );
            return null;
        }
    }
    
    public static byte[] decrypt(byte[] data, byte[] _key) {
        try
        {
            if (data == null || data.length == 0) {
                return new byte[0];
            }
            
            BlockCipher engine = new AESLightEngine();
            
            //  PKCS5/PKCS7 padding
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
            
            KeyParameter key = new KeyParameter(_key);
            cipher.init(false, key);
            
            // A wrong key or damaged data usually fails the padding check with
            // InvalidCipherTextException, giving null. Input that is not a multiple of 16 bytes
            // raises an unchecked DataLengthException that propagates.
            byte [] res = callCipher(data, cipher);
            return res;
        }
        catch (CryptoException ex)
        {
            logcat.error("Exception occured when trying to decrypt a buffer: "+ex.getMessage() );
            return null;
        }
    }
    
    
}
