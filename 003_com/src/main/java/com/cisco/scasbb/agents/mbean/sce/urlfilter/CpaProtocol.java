/*
 * Builds and parses the binary messages exchanged with the CPA server to map a host and path to a
 * category id. encodeRequest writes a header of session id, zero time stamp and command id, then
 * the plaintext length, a 64-byte license block and the text encrypted by CpaEncrypt.
 * decodeResponse reads the matching header, lets the CpaTransaction validate it, and on an OK
 * status decrypts the payload into the transaction's category id. Every integer on the wire passes
 * through swapInt.
 */
package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.apache.log4j.Category;

public class CpaProtocol {
    private static final int CMD_ID_CATEGORIZE_URL = 0x0001;

    private static final int STATUS_CODE_OK = 0;

    private static CpaProtocol instance = null;

    /** 64-byte encrypted license block sent with every request */
    private static final int[] ENCRYPTED_LICENSE = new int[64];

    private static Category logcat = Category
            .getInstance(CpaProtocol.class);

    /**
     * Reverses the byte order of an int.
     * 
     * @param value
     * @return int
     */
    public final static int swapInt(int value) {
        // Example: 0x01020304 yields 0x04000000 from the shift left by 24, 0x01 from the unsigned
        // right shift, and 0x030000 and 0x0200 from the masked middle shifts, which combine to
        // 0x04030201. Data streams are big-endian, so swapping puts these fields on the wire low
        // byte first.
        return value >>> 24 | value << 24 | value << 8 & 0xFF0000 | value >> 8
                & 0x00FF00;
    }

    /**
     * Method getInstance.
     * 
     * @return CpaProtocol
     */
    public static CpaProtocol getInstance() {
        if (instance == null)
            instance = new CpaProtocol();
        return instance;
    }

    /**
     * Constructor for CpaProtocol.
     */
    private CpaProtocol() {
    }

    /**
     * The binary stream is like this:
     * 
     * <pre>
     *   ---- ---- ---- ---- ~ ---- ---- ---- ----  ---- ----  ----  ---- ~ ----
     *   .......sessionId...... .......timeStamp.....  .....id..... dataLen statusCode
     * </pre>
     * 
     * @param buffer
     * @param cpaTransaction
     */
    public void decodeResponse(byte[] buffer, CpaTransaction cpaTransaction) {
        logcat.debug("encoding response for: " + cpaTransaction.getHost()
                + cpaTransaction.getPath());

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dataInputStream = new DataInputStream(bais);

        int sessionId;
        int timeStamp;
        int dataLen;
        int statusCode;
        int commandId;

        try {
            sessionId = swapInt(dataInputStream.readInt());
            timeStamp = swapInt(dataInputStream.readInt());
            commandId = swapInt(dataInputStream.readInt());
            cpaTransaction.validateReponse(sessionId, timeStamp, commandId);

            dataLen = swapInt(dataInputStream.readInt());
            statusCode = swapInt(dataInputStream.readInt());

            // On any other status the payload is not read, and the transaction's category id keeps
            // its earlier value.
            if (statusCode == STATUS_CODE_OK) {
                char[] encoded = readCharArray(dataInputStream, dataLen);
                char[] plaintext = new char[dataLen];
                CpaEncrypt.getInstance().decrypt(encoded, dataLen, plaintext);

                // The first two plaintext chars form the id, low byte first. For example, chars
                // 0x2A and 0x01 give 0x012A, which is 298.
                int categoryId = ((plaintext[1] << 8) | plaintext[0]);
                cpaTransaction.setCategoryId(categoryId);
            }
        } catch (IOException e) {
            logcat.error(e.getMessage(), e);
            // An IOException, such as running out of bytes before the header is complete, is
            // rethrown unchecked with only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Encapsulates the logic of creating a binary stream from a string, which
     * can be used to sent to the CPA or other user entity.
     * 
     * The binary stream is like this:
     * 
     * <pre>
     *   ---- ---- ---- ---- ---- ---- ---- ----  ---- ----  ---- ---- ...
     *   .......sessionId...... .......timeStamp.....  .....id.....
     *   ---- ---- ---- ---- ---- ----  ----  ---- ~ ----
     *   .....dataLen...... license                data...
     * </pre>
     * 
     * @param cpaTransaction
     * @param sessionId
     * @return byte[]
     * @throws URISyntaxException
     */
    public byte[] encodeRequest(CpaTransaction cpaTransaction, int sessionId)
            throws URISyntaxException {

        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(256);
            dataOutputStream = new DataOutputStream(baos);

            // .session Id
            dataOutputStream.writeInt(swapInt(sessionId));
            // .time Stamp (always 0)
            dataOutputStream.writeInt(swapInt(0));
            // .commandId
            dataOutputStream.writeInt(swapInt(CMD_ID_CATEGORIZE_URL));

            // Lowercasing the host and path and passing them through URI gives the host and a
            // percent-encoded raw path. Because a scheme is given, a non-empty path that does not
            // start with a slash raises URISyntaxException.
            URI normalizer = new URI("http", cpaTransaction.getHost().toLowerCase(), cpaTransaction
                    .getPath().toLowerCase(), null);
            
            char[] host = normalizer.getHost().toCharArray();
            char[] path = normalizer.getRawPath().toCharArray();

            // The plaintext is the host, a NUL, the path and a closing NUL, and Arrays.fill
            // supplies both NULs. For host a.com and path /x this is 5 + 1 + 2 + 1 = 9 chars.
            char[] data1 = new char[host.length + path.length + 2];
            Arrays.fill(data1, '\0');
            System.arraycopy(host, 0, data1, 0, host.length);
            System.arraycopy(path, 0, data1, host.length + 1, path.length);

            int plainTextLen = data1.length;

            // The seven extra chars leave room for the last 8-char block, which encrypt pads with
            // zeros. The 9-char example needs two blocks, 16 chars, which is exactly 9 + 7.
            char[] data2 = new char[plainTextLen + 7];
            CpaEncrypt.getInstance().encrypt(data1, plainTextLen, data2);

            // .data length
            dataOutputStream.writeInt(swapInt(plainTextLen));
            // .license
            for (int i = 0; i < ENCRYPTED_LICENSE.length; i++) {
                // DataOutputStream.write(int) keeps only the low 8 bits of each entry, so the
                // license block is 64 bytes long.
                dataOutputStream.write(ENCRYPTED_LICENSE[i]);
            }
            // .data
            writeCharArray(dataOutputStream, data2);

            // Closing flushes the data stream into baos before its bytes are taken.
            dataOutputStream.close();
        } catch (IOException e) {
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }

        return baos.toByteArray();
    }
    
    private char[] readCharArray(DataInputStream dataInputStream, int dataLen) throws IOException {
        char[] buf = new char[dataLen];
        for (int i = 0; i < dataLen; i++)
            buf[i] = (char) (dataInputStream.readByte() & 0xFF);
        return buf;
    }
    
    private void writeCharArray(OutputStream outputStream, char[] buf)
            throws IOException {
        // Only the low 8 bits of each char are written, which matches the one-byte-per-char
        // reading in readCharArray.
        for (int i = 0; i < buf.length; i++)
            outputStream.write((int) buf[i]);
    }

}
