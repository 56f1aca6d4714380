package com.cisco.scasbb.agents.mbean.sce.urlfilter;

/**
 * Encrypt/Decrypt - RC2 block cipher operating on eight-byte blocks.
 */
public class Rc2 {

    private static final Rc2 INSTANCE = new Rc2();

    private static final char[] PERMUTE = {};



    /**
     * Get the Rc2 singleton.
     * @return the singleton
     */
    public static Rc2 getInstance(){
        return INSTANCE;
    }

    /**
     * A private constructor.
     */
    private Rc2(){
        // Empty body.
    }	

    /**
     * Expands the key into a working key of 64 16-bit words,
     * limited to the given number of effective key bits.
     */
    public int[] createWorkingKey(char[] key, int len, int bits){
        int T = 128;  // Size of the expanded key table in bytes.
        char[] xkey = new char[T];

        if (len<1 || len>T){
            throw new IllegalArgumentException();
        }
        if (bits > 1024){  // At most 8 bits per table byte.
            throw new IllegalArgumentException();
        }
        if (bits == 0){    // Default: full 1024 effective key bits.
            bits = 8*T;
        }

        // Copy the key to the temporary working key.
        System.arraycopy(key, 0, xkey, 0, len);

        // Phase 1. Expand the key until the table is filled.
        int i=len;
        if (i < T){
            char x = xkey[i-1];
            do {
                x = PERMUTE[(x + xkey[i - len]) & 255];
                xkey[i++] = x; 
            }while (i < T); 
        }

        // Cut the key to fit the desired number of bits.
        len = (bits+7)>>3;
        i = T - len;
        char x = PERMUTE[xkey[i] & (255 >> (7 & -bits))];
        xkey[i] = x; 
        while (i-- > 0) {
            x = PERMUTE[x ^ xkey[i+len]];
            xkey[i] = x; 
        }

        // Pack each byte pair (low byte first) into a 16-bit word
        int[] workingKey = new int[T/2];
        for(i=workingKey.length-1;i>=0;i--){
            workingKey[i] = (char)(xkey[2*i] + (xkey[2*i+1]<<8));
        }
        return workingKey;
    }


    /**
     * Decrypt an eight byte message.
     * @param xkey the working key
     * @param cipher an eight bytes long encrypted message
     * @return a decrypted eight bytes long plaintext message
     */
    public char[] decrypt8bytes(int[] xkey, char[] cipher){
        char[] plain = new char[8];
        int x76 = cipher[7]*256+cipher[6];
        int x54 = cipher[5]*256+cipher[4];
        int x32 = cipher[3]*256+cipher[2];
        int x10 = cipher[1]*256+cipher[0];

        for (int i=15; i>=0; i--){
            x76 &= 65535;
            x76 = (x76<<11) + (x76>>5);
            x76 = x76 - ((x10 & ~x54) + (x32 & x54) + xkey[4*i+3]);

            x54 &= 65535;
            x54 = (x54<<13) + (x54>>3);
            x54 = x54 - ((x76 & ~x32) + (x10 & x32) + xkey[4*i+2]);

            x32 &= 65535;
            x32 = (x32<<14) + (x32>>2);
            x32 = x32 - ((x54 & ~x10) + (x76 & x10) + xkey[4*i+1]);

            x10 &= 65535;
            x10 = (x10<<15) + (x10>>1);
            x10 = x10 - ((x32 & ~x76) + (x54 & x76) + xkey[4*i+0]);

            if (i==5 || i==11){
                x76 = x76 - xkey[x54&63];
                x54 = x54 - xkey[x32&63];
                x32 = x32 - xkey[x10&63];
                x10 = x10 - xkey[x76&63];
            }
        }

        plain[0] = toChar(x10);
        plain[1] = toChar(x10>>8);
        plain[2] = toChar(x32);
        plain[3] = toChar(x32>>8);
        plain[4] = toChar(x54);
        plain[5] = toChar(x54>>8);
        plain[6] = toChar(x76);
        plain[7] = toChar(x76>>8);
        return plain;
    }


    /**
     * Encrypt an eight byte message.
     * @param xkey the working key
     * @param plain a clear text message (eight bytes long array)
     * @return a cipher text messege
     */
    public char[] encrypt8bytes(int[] xkey, char[] plain) {
        char[] cipher = new char[8];
        int x76 = plain[7]*256+plain[6];
        int x54 = plain[5]*256+plain[4];
        int x32 = plain[3]*256+plain[2];
        int x10 = plain[1]*256+plain[0];
        for (int i=0; i<=15; i++){
            x10 = (x10 + (x32 & ~x76) + (x54 & x76) + xkey[4*i+0]);
            x10 = (x10<<1) + (x10>>15&1);

            x32 = (x32 + (x54 & ~x10) + (x76 & x10) + xkey[4*i+1]);
            x32 = (x32<<2) + (x32>>14&3);

            x54 = (x54 + (x76 & ~x32) + (x10 & x32) + xkey[4*i+2]);
            x54 = (x54<<3) + (x54>>13&7);

            x76 = (x76 + (x10 & ~x54) + (x32 & x54) + xkey[4*i+3]);
            x76 = (x76<<5) + (x76>>11&31);

            if (i==4 || i==10) {
                x10 = x10 + xkey[x76&63];
                x32 = x32 + xkey[x10&63];
                x54 = x54 + xkey[x32&63];
                x76 = x76 + xkey[x54&63];
            }
        }
        cipher[0] = toChar(x10);
        cipher[1] = toChar(x10>>8);
        cipher[2] = toChar(x32);
        cipher[3] = toChar(x32>>8);
        cipher[4] = toChar(x54);
        cipher[5] = toChar(x54>>8);
        cipher[6] = toChar(x76);
        cipher[7] = toChar(x76>>8);
        return cipher;
    }


    /**
     * Get one byte (eight bits) of an integer.
     * @param anInt
     * @return the least significant one byte from the <code>anInt</code>
     */
    private char toChar(int anInt){
        return (char)(anInt&255);
    }

}
