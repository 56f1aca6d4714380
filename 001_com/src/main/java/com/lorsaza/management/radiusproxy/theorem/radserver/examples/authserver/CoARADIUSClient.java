package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.misc.ByteIterator;
import com.lorsaza.management.radiusproxy.theorem.misc.MersenneTwister;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.HMAC_MD5;
import com.lorsaza.management.radiusproxy.theorem.radserver.MD5;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * RADIUS Client, implementation of dummy Client class used just for DM/CoA
 **/
public class CoARADIUSClient extends RADIUSClient {

    public final static int CoA_Request = 43;
    public final static int CoA_Ack = 44;
    public final static int CoA_Nak = 45;

    public final static int DM_Request = 40;
    public final static int DM_Ack = 41;
    public final static int DM_Nak = 42;

    public final static int COA_PORT = 3799;

    private byte[] zeroAuthenticator = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


    private static Logger logcat = Logger.getLogger(CoARADIUSClient.class);

    boolean debugEnabled = true;

    /**
     *   RADIUSClient initialization: establishes specifics for client connections.
     *   @param thisAddress IP Address for connections to and from client.
     *   @param thisPort Port number for connections to and from client.
     *   @param thisSecret the Radius Secret to be used in encryption.
     **/
    public CoARADIUSClient(String thisAddress, int thisPort, String thisSecret)
            throws SocketException, UnknownHostException {
        super(thisAddress, thisPort, thisSecret);
    }

    /**
     * @param thisAddress IP Address for connecting to the RADIUS client.
     * @param thisPort Port number for the RADIUS client.
     * @param thisSecret Secret for the RADIUS client.
     * @see java.net.InetAddress
     */
    public CoARADIUSClient(InetAddress thisAddress, int thisPort, String thisSecret)
            throws SocketException{
        super(thisAddress, thisPort, thisSecret);
    }

    /**
     *   RADIUSClient initialization: establishes specifics for client connections.
     *   @param thisAddress IP Address for connections to and from client.
     * @param thisPort Port to connect
     * @param thisSocketTimeOutInSecs Socket Timeout
     *   @param thisRadiusSecret the Radius Secret to be used in encryption.
     **/

    public CoARADIUSClient(String thisAddress, int thisPort, String thisRadiusSecret,
                           int thisSocketTimeOutInSecs)
            throws SocketException, UnknownHostException {
        super(thisAddress, thisPort, thisRadiusSecret, thisSocketTimeOutInSecs);
    }

    /** Constructor creating instance for specified port and user address.
     * @param thisAddress IP Address for connections to and from client.
     * @param thisPort Port number for connections to and from client.
     * @param thisPassword secret shared with the Remote Client.
     * @param thisSocketTimeOutInSecs Socket Timeout
     */
    public CoARADIUSClient(InetAddress thisAddress,
                           int thisPort, String thisPassword, int thisSocketTimeOutInSecs)
            throws SocketException {
        super(thisAddress, thisPort, thisPassword, thisSocketTimeOutInSecs);
    }

    public CoARADIUSClient(byte[] radiusRecvBuf,
                           int radiusRecvBufLen,
                           byte[] radiusAuthenticator,
                           byte[] radiusSecretBytes) {
        super(radiusRecvBuf, radiusRecvBufLen, radiusAuthenticator, radiusSecretBytes);

    }

    /**
     *   Send a COA_Request
     *   @param alist list of attributes to send and compute the
     *   attribute length from.
     *
     **/
    public AttributeList sendCoA(AttributeList alist) throws IOException {
        // The id is written into a single header byte, so only the low 8 bits of this random value
        // reach the wire.
        radiusRequestID = MersenneTwister.nextInt();
        return sendAndWait(CoA_Request, alist);
    }

    /**
     *   Send a DM_Request.
     *   @param alist list of attributes to send and compute the
     *   attribute length from.
     *
     **/
    public AttributeList sendDM(AttributeList alist) throws IOException {
        radiusRequestID = MersenneTwister.nextInt();
        return sendAndWait(DM_Request, alist);
    }

    /**
     * Returns net address.
     */
    public InetAddress getAddress(){
        return radiusRemote;
    }

    /**
     * Gets secret.
     */
    public String getSecret(){
        return radiusSecret;
    }

    /**
     * Send packet and wait for response.
     * Retries up to three times if there is no valid reply.
     *
     **/
    private AttributeList sendAndWait(int packetType, AttributeList alist) throws IOException{
        radiusAttrList = alist;
        // Sixteen zero bytes; for CoA and DM requests sendPacket replaces them with the MD5
        // request authenticator before sending.
        radiusAuthenticator = new byte[ 16 ]; // Create default value.
        byte[] rbuf = new byte[maxPacketSize];
        DatagramPacket rp = new DatagramPacket(rbuf,rbuf.length);
        // Each pass sends a fresh packet and waits once; a reply that fails validation counts as a
        // used attempt, so after three such replies the method returns null rather than throwing.
        int RETX = 3;
        for (int i=0;i<RETX;i++){
            try {
                sendPacket( packetType );
                if (recvPacket( rp ) == 0 ) {
                    // Authentication failed - move on.
                    continue;
                } else {
                    AttributeList attr = new AttributeList();
                    // Attributes start at offset 20, after the 1-byte code, 1-byte id, 2-byte
                    // length and 16-byte authenticator header.
                    attr.loadRadiusAttributes(rp.getData(), 20, rp.getLength());
                    return attr;
                }
            } catch (IOException e) {
                logcat.warn(e.getMessage());
                // Only the last IOException (for example a socket timeout) is rethrown; earlier
                // ones are logged and lead to a resend.
                if (i<RETX-1) {
                    logcat.info("retransmitting");
                    continue;
                } else
                    throw e;
            }
        }
        return null;
    }

    /**
     * Receive an UDP packet and return a RADIUS Packet Type or zero,
     *   if the packet is invalid.
     * @param rp
     * @return int
     * @throws IOException
     */
    @Override
    protected int recvPacket(DatagramPacket rp)
            throws IOException
    {
        radiusSocket.receive(rp);
        // The buffer is the one passed in, so its contents are valid only up to rp.getLength(),
        // not rbuf.length.
        radiusRecvBuf = rp.getData();
        radiusRecvBufLen = rp.getLength();

        int packetType = radiusRecvBuf[0] & 0xff;
        // Create a new attribute list from the buffer & remember it.
        radiusAttrList = new AttributeList();
        try {
            // A truncated or malformed attribute block surfaces as an index exception and is
            // treated as an invalid packet.
            radiusAttrList.loadRadiusAttributes(radiusRecvBuf, 20, radiusRecvBufLen);
        } catch( ArrayIndexOutOfBoundsException aiooe ) {
            return 0;
        }

        // Accounting-Request (4), DM or CoA request: checked with the accounting authenticator.
        if((packetType == 4) ||
                (packetType == DM_Request) ||
                (packetType == CoA_Request)) {
            // Incoming requests of these types are verified with the accounting-style
            // authenticator and reported to the caller as type 5, not their own code.
            if (!checkAccAuthenticator()) {
                return 0;
            }
            return 5;
        }

        if (!checkAuthenticator() ) {
            return 0;
        }

        // Replies must pass both the response authenticator check and the Message-Authenticator
        // check, in that order, before their type is returned.
        boolean cma = checkMA(packetType, radiusRecvBuf, radiusRecvBufLen, radiusAttrList);
        if(!cma) {
            return (0);
        }

        if(debugEnabled)
            displayPacket("Packet Arrived", packetType, // REQUEST
                    rp.getData(), rp.getLength(),
                    rp.getAddress(), rp.getPort(),
                    radiusAttrList);

        return packetType;
    }

    /**
     * Sends a packet to the specified destination.
     * If the packet type is AccessRequest a Message-Authenticator is calculated.
     *
     * @param packetType Integer indicating the RADIUS Packet Type (as listed
     *   in the RADIUS Draft).
     * @throws IOException
     */
    private void sendPacket(int packetType) throws IOException {
        radiusAttribute = radiusAttrList.createRadiusAttributeBlock();
        // The RADIUS length field covers the 20-byte header plus all attributes; e.g. 30 attribute
        // bytes give 50, written as bytes 0x00 0x32.
        int dbLength = 20 + radiusAttribute.length;
        byte []sp = new byte[dbLength];
        byte []dbBuf = new byte[dbLength];
        DatagramPacket dp = new DatagramPacket(dbBuf,dbLength);

        // Put the type into the buffer.
        int posn = 0;
        sp[posn++] = (byte) packetType;
        // Put the id into the buffer.
        sp[posn++] = (byte) radiusRequestID;
        // Put the length into the buffer.
        sp[posn++] = (byte ) (dbLength >> 8);
        sp[posn++] = (byte ) (dbLength & 0xff);

        // Copy the Authenticator.
        System.arraycopy( radiusAuthenticator, 0,
                sp, posn,
                radiusAuthenticator.length );
        posn += radiusAuthenticator.length;

        // Copy the attribute between posn and posn+attribute.length.
        System.arraycopy( radiusAttribute, 0, sp, posn, radiusAttribute.length );
        posn += radiusAttribute.length;

        // Access-Request (1): fill in the Message-Authenticator (80) if present.
        if (packetType == 1) {
            byte[] ma = radiusAttrList.getBinaryAttribute(80);
            if (ma==null)
                ;
            else {
                String msg = "Message-Authenticator is improperly initialized - expecting 16 empty bytes.";
                if (ma.length!=16)
                    throw new IOException( msg+1 );
                // Bytes are signed, so this sum rejects a positive total; the HMAC is computed
                // over the packet with this attribute still zeroed.
                int total = 0;
                for ( int j = 0; j<16; j++ )
                    total += ma[j];
                if (total>0)
                    throw new IOException( msg+2 );
                HMAC_MD5 hm = new HMAC_MD5(radiusSecretBytes);
                hm.addData(sp);
                byte[] digest = hm.sign();
                int maPosn = radiusAttrList.findPosition(80);
                radiusAttrList.setAttribute(80, digest);
                try {
                    // Skips the header (20) plus the attribute's offset, then its type and length
                    // bytes, to overwrite the 16-byte value in place.
                    System.arraycopy( digest, 0, sp, 20+maPosn+1+1, 16 );
                } catch (IndexOutOfBoundsException ioobe ) {
                    throw new IOException( msg+3 );
                }
            }
        }

        // Accounting-Request (4), CoA and DM requests carry a request authenticator.
        if (packetType==4 ||
                packetType==CoA_Request ||
                packetType==DM_Request) {
            // The authenticator field must be zero while hashing: MD5 over code, id, length, zeros
            // and attributes, followed by the shared secret.
            System.arraycopy(zeroAuthenticator, 0, sp, 4, zeroAuthenticator.length);
            MD5 md = new MD5();
            md.update(sp, 0, posn);
            md.update(radiusSecretBytes);
            // Stored so that the reply's response authenticator can be checked against this
            // request's value.
            radiusAuthenticator = md.digest();
            System.arraycopy( radiusAuthenticator, 0,
                    sp, 4, radiusAuthenticator.length );
        }
        dp.setData(sp);
        dp.setLength(posn);
        dp.setPort(radiusPort);
        dp.setAddress(radiusRemote);
        radiusSocket.send(dp);
        if(debugEnabled)
            displayPacket("Packet Sent", packetType, // REQUEST
                    dp.getData(), dp.getLength(),
                    dp.getAddress(), dp.getPort(),
                    radiusAttrList);

    }

    private void displayPacket(String title, int packetType, byte[] data, int length, InetAddress destA, int destP, AttributeList radiusAttrList) {
        ByteIterator dmp = new ByteIterator(data, false);
        String msg = "\n-------------------------- "+title+" ------------------------\n" +
                "Address: "+destA.getHostAddress()+":"+destP+
                "  Packet Length: "+length+"\n"+
                dmp.dump(0, length)+"\n"+
                "Type:"+packetType+"\n"+
                "\nAttributes:\n"+radiusAttrList+"\n"+
                "---------------------------------------------------------------\n";
        logcat.info(msg);
    }
}
