package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import java.util.Arrays;

/**
 * Encapsulates the encryption functionality.
 * It contains methods that encrypt and decrypt a char array.
 * 
 */

public class CpaEncrypt {

    /**
     * The working key is derived once from this array in initialize().
     */
    private final static char[] DEFAULT_KEY = "CPA_KEY_PLACEHOLDER"
            .toCharArray();

    private static int[] WORKING_KEY = null;

    private static CpaEncrypt instance = null;

    /**
     * The first call derives WORKING_KEY. encrypt and decrypt read that static field, so they need
     * this call to have run first.
     */
    public static CpaEncrypt getInstance() {
        if (instance == null) {
            instance = new CpaEncrypt();
            instance.initialize();
        }

        return CpaEncrypt.instance;
    }

    /**
     * Disabled constructor ( singleton pattern )
     */
    private CpaEncrypt() {
    }

    /**
     * Decrypts input ciphered text and write to given output array. 
     * 
     * If the number of characters in cipherText is not exactly the same as 
     * what was earlier encrypted and indicated by 'cipherLen' input parameter,
     * results might be unpredictable.

     * @param cipherText - input array containing cipher text array 
     * @param cipherTextLen -  the number of bytes in the cipherText array 
     * @param plainText - output array where plain text has to be written into.
     * The plainText array need not be of the same length , greater or equal
     * would do. Else an expection may be thrown.
     * 
     * @return the number of bytes of plain text 
     */
    public int decrypt(char[] cipherText, int cipherTextLen, char[] plainText) {

        // Works in whole 8-char blocks. Both arrays must hold cipherTextLen rounded up to a
        // multiple of 8. Example: 13 reads and writes 16 chars.
        int len = cipherTextLen;
        int idx = 0;

        while (len > 0) {
            char csub[] = new char[8];
            Arrays.fill(csub, (char) 0);
            int tocpy = 8;
            System.arraycopy(cipherText, idx, csub, 0, tocpy);
            // READ ENCRYPTED BYTES

            char psub[] = Rc2.getInstance().decrypt8bytes(WORKING_KEY, csub);

            System.arraycopy(psub, 0, plainText, idx, 8);

            len -= tocpy;
            idx += 8;
        }

        // The input length is returned, not the number of chars written.
        return cipherTextLen;

    }

    /**
     * Encrypts a plainText into a cipherText and returns the index of the last 
     * bye of the cipherText array. 
     * 
     * @param plainText - input array containing plainText characters to be
     * encrypted. 
     * @param plainTextLen - the number of bytes in the plaintext array
     * @param cipherText - output array where the encrypted text has to be 
     * written into.
     * The array need not be of the same length as the input plainText , 
     * greator or equal would do. Else an expectiont may be thrown.
     * Must not be null!
     * 
     * @return the number of bytes written into the cipher text. 
     *  
     */
    public int encrypt(char[] plainText, int plainTextLen, char[] cipherText) {

        int idx = 0;
        int cIdx;
        char psub[];
        char csub[];

        int plen = plainTextLen;
        
        // This start value is overwritten on every return path.
        cIdx = cipherText.length;
        psub = new char[8];
        // psub may have 7 trailing bytes to pad the last encrypted block

        if (plainText == null || cipherText == null) {
            throw new IllegalArgumentException();
        }

        while (plen > 0) {
            // The last partial block is zero-padded to 8 and ends the call. Example: 13 chars give
            // one full block plus 5 padded, so 16 is returned.
            if (plen < 8) {
                // write plaintext to the output stream we have less than 8 bytes to process
                Arrays.fill(psub, (char) 0);
                System.arraycopy(plainText, idx, psub, 0, plen);

                // encrypt 8 bytes
                csub = Rc2.getInstance().encrypt8bytes(WORKING_KEY, psub);
                System.arraycopy(csub, 0, cipherText, idx, csub.length);
                cIdx = idx + 8;
                return cIdx;
                
            } else {
                // we have at least 8 octets to process
                System.arraycopy(plainText, idx, psub, 0, 8);

                // encrypt 8 bytes
                csub = Rc2.getInstance().encrypt8bytes(WORKING_KEY, psub);
                System.arraycopy(csub, 0, cipherText, idx, csub.length);
                plen -= 8;
                idx += 8;
            }
        }
        // Reached only when the length is a multiple of 8 (idx is returned) or zero or negative
        // (nothing is written).
        cIdx = idx + plen;
        return cIdx;

    }
    
    /**
     * Encapsulates the mechanism of generating the key. Assumes, that static
     * members are initialised.
     *
     */
    private void initialize() {
        
        WORKING_KEY = Rc2.getInstance().createWorkingKey(DEFAULT_KEY,
                DEFAULT_KEY.length,
                0);
    }
    
}
