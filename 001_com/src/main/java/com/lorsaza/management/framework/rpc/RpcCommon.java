/*
 * Derives a 32-byte authentication secret from a base secret and four-byte inputs. Both overloads
 * copy the first 32 bytes of the base into a fresh array, and a zero-filled array is used when the
 * base is null or empty. They then swap two pairs of positions chosen by input bytes. The address
 * overload also first writes the four address bytes and their bitwise complements into fixed
 * positions of the copy.
 */
package com.lorsaza.management.framework.rpc;

public class RpcCommon
{
    public static byte[] calculateAuthSecret(byte[] secret,byte[]client,byte[]server)
    {
        int len = 32;
        byte[] newsecret = new byte[len];
        
        if(secret == null || secret.length == 0)
        {
            secret = new byte[len];
            
            for(int i=0;i<len;i++)
                secret[i] = 0;
        }

        // The base must hold at least 32 bytes, or arraycopy throws; client, server and address
        // need at least four bytes each.
        System.arraycopy(secret,0,newsecret,0,len);

        secret[17] = client[0];
        secret[11] = client[1];
        secret[3]  = client[2];
        secret[9]  = client[3];

        secret[22] = (byte)~server[0];
        secret[1]  = (byte)~server[1];
        secret[23] = (byte)~server[2];
        secret[31] = (byte)~server[3];

        byte tmp;
        
        // Java's remainder keeps the sign of the byte, so abs maps it into 0..31; for example -40
        // % 32 = -8 gives index 8, and 5 gives 5, swapping bytes 8 and 5; equal indices leave the
        // array unchanged.
        tmp = newsecret[Math.abs((int)(client[0] % newsecret.length))];
        newsecret[Math.abs((int)(client[0] % newsecret.length))] = newsecret[Math.abs((int)(client[1] % newsecret.length))];
        newsecret[Math.abs((int)(client[1] % newsecret.length))] = tmp;
        
        tmp = newsecret[Math.abs((int)(server[2] % newsecret.length))];
        newsecret[Math.abs((int)(server[2] % newsecret.length))] = newsecret[Math.abs((int)(server[3] % newsecret.length))];
        newsecret[Math.abs((int)(server[3] % newsecret.length))] = tmp;

        return newsecret;
    }

    public static byte[] calculateAuthSecret(byte[] secret,byte[]address)
    {
        int len = 32;
        byte[] newsecret = new byte[len];
        
        if(secret == null || secret.length == 0)
        {
            secret = new byte[len];
            
            for(int i=0;i<len;i++)
                secret[i] = 0;
        }

        System.arraycopy(secret,0,newsecret,0,len);

        newsecret[17] = address[0];
        newsecret[11] = address[1];
        newsecret[3]  = address[2];
        newsecret[9]  = address[3];

        // Complements pair with the plain bytes above, for example a byte of 10 puts 10 at 17 and
        // -11 at 22.
        newsecret[22] = (byte)~address[0];
        newsecret[1]  = (byte)~address[1];
        newsecret[23] = (byte)~address[2];
        newsecret[31] = (byte)~address[3];

        byte tmp;
        
        tmp = newsecret[Math.abs((int)(address[0] % newsecret.length))];
        newsecret[Math.abs((int)(address[0] % newsecret.length))] = newsecret[Math.abs((int)(address[1] % newsecret.length))];
        newsecret[Math.abs((int)(address[1] % newsecret.length))] = tmp;
        
        tmp = newsecret[Math.abs((int)(address[2] % newsecret.length))];
        newsecret[Math.abs((int)(address[2] % newsecret.length))] = newsecret[Math.abs((int)(address[3] % newsecret.length))];
        newsecret[Math.abs((int)(address[3] % newsecret.length))] = tmp;

        return newsecret;
    }
}
