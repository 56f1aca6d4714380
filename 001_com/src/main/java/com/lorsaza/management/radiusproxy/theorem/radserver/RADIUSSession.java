package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.radiusproxy.theorem.misc.ByteIterator;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * 
 * This class is responsible for processing an individual packet from the NAS
 * and its response.
 *
 * These packet types are supported.<ul>
 * <li><b>Access-Request</b> - Causes calls to the access functions getPassword()
 * and getAccessChallenge(). getAttributes() is called to determine what
 * attributes to put in an Access-Accept packet.</li>
 * <li><b>Accounting-Request</b> - Causes calls to the accounting function
 * accounting(). The return result is put into the Accounting-Response packet.</li>
 * <li><b>Extended</b> - Non-RFC2865 packets are handled by the ExtendedPacketHandler.</li>
 * <li><b>CoA-Request</b> - if the process is successful, CoA-ACK is returned,
 * otherwise CoA-NAK is returned.</li></ul>
 * 
 * <br><br>Requests with a proxy target are proxied, and the responses of the
 * proxy targets are returned to the NAS.<ul>
 * <li><b>alterProxy()</b> - is called before a packet is proxied
 * for further processing.</li>
 * <li><b>alterResponse()</b> - is called before a proxied response is sent
 * back to the NAS.</li></ul>
 *
 */
class RADIUSSession implements Runnable {

      public String toString() {
      return super.toString();
    }

    /** RADIUS packet type - Access-Request */
    private final int ACCESS_REQUEST      = 1;

    /** RADIUS packet type - Access-Accept */
    private final int ACCESS_ACCEPT       = 2;

    /** RADIUS packet type - Access-Reject */
    private final int ACCESS_REJECT       = 3;

    /** RADIUS packet type - Accounting-Request */
    private final int ACCOUNTING_REQUEST  = 4;

    /** RADIUS packet type - Accounting-Response */
    private final int ACCOUNTING_RESPONSE = 5;

    /** RADIUS packet type - Access-Challenge */
    private final int ACCESS_CHALLENGE    = 11;

    /** RADIUS packet type - Status-Server */
    private final int STATUS_SERVER       = 12;

    /** RADIUS packet type - Status-Client */
    private final int STATUS_CLIENT       = 13;

    /** RADIUS packet type - CoA-Request */
    private final int COA_REQUEST         = 43;

    /** RADIUS packet type - CoA-ACK */
    private final int COA_ACK             = 44;

    /** RADIUS packet type - CoA-NAK */
    private final int COA_NAK             = 45;

    /** RADIUS packet type - non-standard */
    private final int RESERVED            = 255;

    /**
     * This is the length of an MD5 digest. It is used for both authenticator copies and
     * Message-Authenticator values.
     */
    private final int HMAC_LENGTH         = 16;

    /** Constant for Code offset in buffer */
    private final int CODEPOSN     = 0;
    
    /** Constant for ID offset in buffer */
    private final int IDPOSN       = 1;

    /** Constant for Length offset in buffer */
    private final int LENPOSN      = 2;

    /** Constant for Authenticator offset in buffer */
    private final int AUTHPOSN     = 4;

    /** Constant for first attribute offset in buffer */
    private final int ATTRPOSN     = 20;

    /** Constant for length of an Authenticator */
    private final int AUTHSIZE     = 16;

    /** Constant for minimum size of packet */
    private final int MINPACKET    = 20;

    /** Constant for Proxy signature position in Proxy-State attribute */
    private final int Proxy_Sig    = 1;

    /** Constant for Proxy IP Address position in Proxy-State attribute */
    private final int Proxy_Addr   = 2;

    /**  Constant for Proxy UDP Port position in Proxy-State attribute */
    private final int Proxy_Port   = 3;

    /** Constant for original request authenticator position in Proxy-State attribute */
    private final int Proxy_Orig   = 4;

    /** Constant for new request authenticator position in Proxy-State attribute */
    private final int Proxy_Auth   = 5;

    /** Constant to indicate response authenticator */
    private final boolean Send_Response = true;

    /** Constant to indicate request authenticator */
    private final boolean Send_Access   = false;

    /** Constant number of times to retry sending packets */
    private final int MAX_RETRIES = 3;

    /** Pointer to the RADIUS server data */
    private G server;

    /**
     * This is set by checkSesionData() and released through sessionDataManager once a response is
     * sent or skipped in listen-only mode.
     */
    private SessionData sessionData = null;
    
    
    /** DatagramPacket received from the NAS */
    private DatagramPacket radiusDatagram;

    /** DatagramSocket received from the NAS */
    private DatagramSocket radiusSocket;

    /** Authenticator received from the NAS */
    private byte[] radiusAuthenticator;

    /** UDP Port the packet for the NAS came from */
    private int radiusOutPort;

    /** UDP Port the packet from the NAS was sent to */
    private int radiusInPort;
    

    /** Address the packet for the NAS came from */
    private InetAddress radiusInAddress;

    /** Address the packet for the NAS came from */
    private InetAddress radiusOutAddress;

    /** Packet Identifier for packet received from NAS */
    private int radiusPacketID;
    /**
     * This is the ID written into outgoing packets. It changes from the received ID when proxying
     * a request or when returning a proxied reply.
     */
    private int radiusOutPacketID;


    /** Packet Type of packet from the NAS */
    private int radiusPacketType;

    /** User name from the packet from the NAS */
    private String radiusUserName;

    /** NAS information for this packet */
    private NAS radiusPacketNAS;
    /**
     * This NAS's secret signs outgoing packets. It is the proxy target's entry when forwarding and
     * the original NAS when returning a reply.
     */
    private NAS radiusOutPacketNAS;
    
    /** NAS SNMP Statistics information for this NAS */
    private SNMPStats.RadiusAuthClientEntry snmpNAS;

    /** AttributeList received in the packet */
    private AttributeList radiusAttrList;

    /** AttributeList to be in response packet */
    private AttributeList radiusNewAttr;

    /** Our proxy attribute - required in return packet */
    private Attribute radiusProxyState;

    /** Random proxy authenticator */
    private byte[] proxyAuthenticator;
    

    /**
     * Setup method for class to pass in an packet to be processed.
     *
     * @param sock the socket the packet arrived on
     * @param dp the UDP packet received from the Network Access Server
     * @param inPort the UDP port the packet arrived on
     * @param server pointer to the Radius server data
     */
    void setup(DatagramSocket sock, DatagramPacket dp,int inPort, G server) {
        radiusDatagram = dp;
        this.server = server;        
        radiusOutPort = dp.getPort();
        // Replies go back to the sender unless checkProxy() or decodeProxyState() redirects them.
        radiusInAddress = radiusOutAddress= dp.getAddress();
        radiusInPort = inPort;
        radiusSocket = sock;
    }
    
    private long processStartTimeStamp = 0L;
    /** Text string to be logged to log file and debug file */
    private String radiusDebug;

    private PacketType packetInfo;
    private int recvBufLen;

    private boolean runnable = false;    

    /**
     * Runs thread for this object.
     *
     */
    public void run() {
        try {
        	process();
        } catch (Exception e) {
            server.stats.incExceptionPackets();            
            CharArrayWriter ca = new CharArrayWriter();
            PrintWriter pwca = new PrintWriter(ca);
            e.printStackTrace(pwca);
            String stackTrace = ca.toString();

            // radiusDatagram is read here before postInit() clears it.
            String msg = "LEN = " + radiusDatagram.getLength() + " Exception in thread" + " FROM " + radiusOutAddress
                    + ':' + radiusOutPort + '\n' + stackTrace;
            
            server.svrLog.write(msg);
            server.svrLog.write("Exception while proccessing packet: " + e.getMessage());
             Logger.getLogger(RADIUSSession.class)
                    .error(e, e);
        }
        // After any Exception is handled above, postInit() runs so the object can take the next
        // packet.
        postInit();
    }
    
    /**
     * The method must hold this object's monitor to call notifyAll(), which wakes every thread
     * waiting on it.
     */
    synchronized void go() {
    	runnable = true;
    	notifyAll();
    }
    /**
     * Method to setup handling of multiple packets.
     *
     */
    private void postInit() {
        // Fields not listed here, such as addresses, ports, IDs and packetInfo, keep their last
        // values until setup() or process() assigns them again.
        radiusDatagram = null;
        radiusSocket   = null;
        radiusAuthenticator = null;
        radiusUserName = null;
        radiusPacketNAS = null;
        snmpNAS = null;
        radiusAttrList = null;
        radiusNewAttr = null;
        radiusProxyState = null;
        proxyAuthenticator = null;
        sessionData = null;
    }

    /**
     * This method processes the RADIUS Packet - creates the respnse based on
     * the type of the request packet.
     *
     */
    private void process() {
        processStartTimeStamp = System.currentTimeMillis();
        byte[] recvBuf = radiusDatagram.getData();
        recvBufLen = radiusDatagram.getLength();
    	radiusPacketNAS = server.NASIpList.get(radiusDatagram.getAddress());
    	radiusOutPacketNAS = radiusPacketNAS;
        
        snmpNAS =  server.snmpstats.getNAS(radiusPacketNAS);
        
        if(server.encrypt != null) {
	        if(server.snoop != null)
	          server.snoop.packet(radiusPacketType,radiusDatagram);
	        // From here on recvBuf holds the decrypted data and its array length is the packet
	        // length. radiusDatagram still holds the received bytes, and checkMA(),
	        // checkAccAuthenticator() and displayPacket() read those instead.
	        recvBuf = server.encrypt.decrypt(recvBuf);
	        recvBufLen = recvBuf.length;
	        }
	        
        if(server.snoop != null)
          server.snoop.packet(radiusPacketType,radiusDatagram);

        // Fewer than MINPACKET bytes cannot hold code, ID, length and the 16-byte authenticator.
        if (recvBufLen < MINPACKET) {
            Thread.yield();
            if (recvBufLen >= IDPOSN) {
                radiusPacketID = recvBuf[IDPOSN] & 0xFF;
                radiusDebug = "<" + radiusPacketID + "> ";
            } else {
                radiusPacketID = 0;
                radiusDebug = "<Unknown> ";
            }
            if (dbgFilter()) {
                String msg = "PACKET DROPPED - Packet too small - (minimum size " + MINPACKET + " bytes).";
                logToDebug(msg);
                // An empty list is set so displayPacket() can print attributes before the block
                // has been parsed.
                radiusAttrList = new AttributeList();
                displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                        radiusDatagram.getAddress(), radiusDatagram.getPort());
                Thread.yield();
            }
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            snmpNAS.radiusAuthServMalformedAccessRequests += 1;
            server.stats.incMalformed();
            return;
        }

        radiusPacketID = (recvBuf[IDPOSN] & 0xFF);
        radiusOutPacketID = radiusPacketID;//Will be changed only in case of Proxy Response packet
        radiusDebug = "<" + radiusPacketID + "> ";
        radiusPacketType = recvBuf[CODEPOSN] & 0xFF;
        checkPacketType();

        // 1 - accounting, 0 - authentication, 2 - CoA
        int packetType = 1;
        // A port matching none of the three keeps the accounting default of 1.
        if (radiusInPort == server.info.acctPort) {
            packetType = 1;
        } else if (radiusInPort == server.info.authPort) {
            packetType = 0;
        } else if (radiusInPort == server.coaPort) {
            packetType = 2;
        }
        // null means this code is not accepted on the port the packet arrived on.
        packetInfo = server.packetTypeList.search(radiusPacketType, packetType);
        if (packetInfo == null) {
            if (dbgFilter()) {
                String msg = "PACKET DROPPED - Packet type of " + new PacketType().getName(radiusPacketType)
                + "  is unknown to the "
                + (radiusInPort == server.info.authPort ? "Auth " : "Acct")
                + " port";
                logToDebug(msg);
                displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                        radiusDatagram.getAddress(), radiusDatagram.getPort());
            }
            Thread.yield();
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalUnknownTypes += 1;
            snmpNAS.radiusAuthServUnknownTypes += 1;
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            return;
        }
       
        // A response to a proxied request comes from a proxy target, so use
        // the NAS entry saved in server.proxyNASIpList
        if(packetInfo.isResponse()) {
	        NAS myNas = server.proxyNASIpList.get(radiusDatagram.getAddress());
            if(myNas != null) {
            	radiusPacketNAS = myNas;
            	radiusOutPacketNAS = myNas;
            }
        }

        // The packet is counted as malformed and processing stops after the copy.
        if (recvBufLen > server.maxPacketSize) {
            Thread.yield();
            if (dbgFilter()) {
                String msg = "PACKET TRUNCATED - Packet too large - (maximum size " + server.maxPacketSize
                + " bytes - packet may have been larger)";
                logToDebug(msg);
                radiusAttrList = new AttributeList();
                displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                        radiusDatagram.getAddress(), radiusDatagram.getPort());
                Thread.yield();
            }
            recvBufLen = server.maxPacketSize;
            byte[] d = new byte[server.maxPacketSize];
            System.arraycopy(recvBuf, 0, d, 0, server.maxPacketSize);
            recvBuf = d;
            server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
            snmpNAS.radiusAuthServMalformedAccessRequests += 1;
            return;
        }

        if (packetInfo.isAuthentication()) {
            server.snmpstats.radiusAuthServTotalAccessRequests += 1;
            snmpNAS.radiusAuthServAccessRequests += 1;
        }
        
        Thread.yield();

        /*
         * Save the Authenticator from the datagram.
         */

        radiusAuthenticator = new byte[AUTHSIZE];
        System.arraycopy(recvBuf, AUTHPOSN, radiusAuthenticator, 0, AUTHSIZE);
        
        /*
         * Get the length of the Attribute block. Packets received must be at
         * least 20 bytes long (MINPACKET) otherwise they are thrown out and
         * ignored as corrupted.
         */

        int attrLen = recvBufLen - ATTRPOSN;

        /*
         * Must check for a negative Attribute length.
         */

        if (attrLen < 0) {
            if (dbgFilter()) {
                String msg = "PACKET DROPPED - Attribute length is negative = " + attrLen + '.';
                logToDebug(msg);
                displayPacket("Packet Contents",radiusDatagram.getData(),radiusDatagram.getLength(),
                        radiusDatagram.getAddress(), radiusDatagram.getPort());
                Thread.yield();
            }
            server.stats.incMalformed();
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            snmpNAS.radiusAuthServMalformedAccessRequests += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            return;
        }

        try {
            radiusAttrList = new AttributeList();
            // A malformed length field shows up as ArrayIndexOutOfBoundsException from the parser.
            // Any other exception reaches run().
            radiusAttrList.loadRadiusAttributes(recvBuf, ATTRPOSN, recvBufLen);
            radiusNewAttr = new AttributeList();
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Thread.yield();
            if (dbgFilter()) {
                String msg = "PACKET DROPPED - Badly formed Attribute Block.";
                logToDebug(msg);
                radiusAttrList = new AttributeList();
                displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                        radiusDatagram.getAddress(), radiusDatagram.getPort());
                Thread.yield();
            }
            server.stats.incDropped();
            server.stats.incMalformed();
            server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            snmpNAS.radiusAuthServMalformedAccessRequests += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            return;
        }

        String dbgmsg = "PACKET ARRIVED";
        logToServer(dbgmsg, 1);
        if (dbgFilter()) {
            String msg = "PACKET ARRIVED";
            logToDebug(msg);
            displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
              radiusDatagram.getAddress(), radiusDatagram.getPort());
            Thread.yield();
        }
        
        /*
         * Process the packet based on what port it came in on.
         */

        if(packetInfo.isAccounting()) {
            switch (radiusPacketType) {
            case ACCOUNTING_REQUEST:
                server.stats.incAccounting();
                accounting();
                break;
            case ACCOUNTING_RESPONSE:
                server.stats.incAccountingResponse();
                sendProxy(Send_Response);
                break;
            default:
                if(packetInfo.isExtended()) {
                    if(server.extendedPacketHandler != null) {
                        handleExtendedPacketType();
                        return;
                    }
                }
                Thread.yield();
                if (dbgFilter()) {
                    String msg = "PACKET DROPPED - From wrong port.";
                    logToDebug(msg);
                    displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                           radiusDatagram.getAddress(), radiusDatagram.getPort());
                    Thread.yield();
                }
                server.stats.incDropped();
                server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
                server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                snmpNAS.radiusAuthServMalformedAccessRequests += 1;
                snmpNAS.radiusAuthServPacketsDropped += 1;
                return;
            }
        } else if(packetInfo.isAuthentication()) {
            switch (radiusPacketType) {
            case ACCESS_REQUEST:
                server.stats.incAccess();
                access();
                break;
            case ACCESS_ACCEPT:
                server.stats.incProxyAccessAccept();
                sendProxy(Send_Response);
                break;
            case ACCESS_REJECT:
                server.stats.incProxyAccessReject();
                sendProxy(Send_Response);
                break;
            // Access-Challenge is passed Send_Access, so checkProxyAuthenticator() is skipped.
            // send() takes the request path and does not free the session data.
            case ACCESS_CHALLENGE:
                server.stats.incProxyAccessChallenge();
                sendProxy(Send_Access);
                break;
            default:
                // Unlike the other branches, this calls handleExtendedPacketType() without
                // checking for a handler. That method checks for one itself before handling a
                // request.
                if(packetInfo.isExtended()) {
                    handleExtendedPacketType();
                    return;
                }
                if (dbgFilter()) {
                    String msg = "PACKET DROPPED - From wrong port.";
                    logToDebug(msg);
                    Thread.yield();
                }
                Thread.yield();
                server.stats.incDropped();
                server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
                server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                snmpNAS.radiusAuthServMalformedAccessRequests += 1;
                snmpNAS.radiusAuthServPacketsDropped += 1;
                return;
            }
        } else if(packetInfo.isCoA()) {
            switch (radiusPacketType) {
            case COA_REQUEST:
                server.stats.incCoA();
                coa();
                break;
            case COA_ACK:
            case COA_NAK:
                server.stats.incCoAResponse();
                sendProxy(Send_Response);
                break;
            default:
                if(packetInfo.isExtended() && server.extendedPacketHandler != null) {
                    handleExtendedPacketType();
                    return;
                }
                Thread.yield();
                if (dbgFilter()) {
                    String msg = "PACKET DROPPED - From wrong port.";
                    logToDebug(msg);
                    displayPacket("Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                           radiusDatagram.getAddress(), radiusDatagram.getPort());
                    Thread.yield();
                }
                server.stats.incDropped();
                return;
            }
        }
        /*
         * Return to the calling thread.
         */
        Thread.yield();
    }
    
    /**
     * Check packet type & update stats 
     */
    private void checkPacketType() {
    	// Everything outside the six basic access and accounting codes is counted, CoA and Status
    	// packets included.
    	if (radiusPacketType != ACCOUNTING_REQUEST && 
			radiusPacketType != ACCOUNTING_RESPONSE &&
			radiusPacketType != ACCESS_REQUEST &&
			radiusPacketType != ACCESS_ACCEPT &&
			radiusPacketType != ACCESS_REJECT &&
			radiusPacketType != ACCESS_CHALLENGE)
    	{
    		server.stats.incNonBasicPackets();
    	}
    }

    /**
     * RADIUS Packet Type - Access-Request call<br><br>
     *
     * This code in this function is called when a RADIUS Access-Request is received.<br><br>
     *
     * The getUSERAttribute() method is called to find the user-name.<br><br>
     *
     * Before the bulk of the work on the packet is done alterProxy() is called,
     * and the packet is proxied if it has a proxy target.<br><br>
     *
     * The getPassword() method of the access hooks is then called with the user-name. <br><br>
     *
     * When user and password are checked and a password is returned, then an
     * attempt is made to match the password; if it fails an Access-Reject is sent.
     * Otherwise getAccessChallenge() is called and the attributes it returns
     * are sent in an Access-Accept or Access-Challenge packet. If an
     * AccessRejectException is thrown no packet is sent.<br><br>
     *
     * In all other cases getAttributes() is called passing in the packet
     * attributes and the attributes it returns are sent to the NAS in an
     * Access-Accept packet.
     *
     */
    private void access() {
        String password = null;

        // checkNAS() also loads sessionData, so it must run before sessionData.userName is set
        // below.
        if (!checkNAS())
        	{
            Thread.yield();
            return;
        	}
        if (!checkMA())
        {
            Thread.yield();
            return;
        }
        radiusUserName = getUSERAttribute();
        
        sessionData.userName = radiusUserName;
        
        if (server.proxy != null) {
            if (!alterProxy())
                {
                return;
                }
        	}
        try {
            if (checkProxy()) {
            	// In listen-only mode nothing is forwarded; the session data is released instead.
            	if (!server.listenOnly) {
                send(Send_Access);
            } else {
                server.sessionDataManager.freeSessionData(sessionData);
            }
                Thread.yield();
                return;
        	}
        	} catch (AccessDropException ade) {
            Thread.yield();
            String msg = "Access-Request by " + radiusUserName + " RESPONSE PACKET NOT SENT - FAILED PROXY VALIDATION " + ade;
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return;
        	}
        if (radiusUserName == null && server.checkUsrAndPasswdOnAccess) {
            Thread.yield();
            accessReject(null);
            String msg = "Packet REJECTED: User-Name Attribute is missing";
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.snmpstats.radiusAuthServTotalMalformedAccessRequests++;
            snmpNAS.radiusAuthServMalformedAccessRequests++;
            server.snmpstats.radiusAuthServTotalAccessRejects++;
            snmpNAS.radiusAuthServAccessRejects++;
            Thread.yield();
            return;
        }
        
        try {
            password = server.access.getPassword(radiusUserName, radiusAttrList.getAttributes(),
                                                 radiusPacketNAS.secretBytes, radiusAuthenticator);
            Thread.yield();
        } catch (AccessRejectException are) {
            Thread.yield();
            String msg = "Access-Request by " + radiusUserName + " Failed: " + are;
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.snmpstats.radiusAuthServTotalAccessRejects += 1;
            snmpNAS.radiusAuthServAccessRejects += 1;
            accessReject(are);
            Thread.yield();
            return;
        } catch (AccessDropException ade) {
            Thread.yield();
            String msg = "Access-Request by " + radiusUserName + " RESPONSE PACKET NOT SENT - FAILED VALIDATION " + ade;
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return;
        }
        // When checkUsrAndPasswdOnAccess is off, the password and challenge steps are skipped and
        // the request goes straight to an Access-Accept built by getAttributes().
        if (server.checkUsrAndPasswdOnAccess) {	
        // State(24) missing means this is not the answer to a challenge
        if (password != null && radiusAttrList.getBinaryAttribute(24) == null) {
            // The stored password is encrypted the way the NAS would have sent it and compared
            // with the received PAP or CHAP data. A match falls through to the Access-Accept
            // below.
            byte[] ePwd = RADIUSEncrypt.password(password, radiusPacketNAS.secretBytes, radiusAuthenticator);
            byte[] aPwd = getPassAttribute();
            if (!RADIUSEncrypt.cmp(ePwd, aPwd)) {
                Thread.yield();
                accessReject(null);
                String msg
                        = "Access-Request by " + radiusUserName + " Failed. Passwords failed to match";
                logToDebug(msg);
                logToServer(msg, 2);
                server.stats.incFailed();
                server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                snmpNAS.radiusAuthServPacketsDropped += 1;
                Thread.yield();
                return;
            }
        } else {
            Attribute[] accessResult;
            try {
                accessResult = server.access.getAccessChallenge(radiusUserName, radiusAttrList.getAttributes(),
                                                                radiusPacketNAS.secretBytes, radiusAuthenticator);
                Thread.yield();
            } catch (AccessRejectException are) {
                Thread.yield();
                String msg = "Access-Request by " + radiusUserName + "Failed: " + are;
                logToDebug(msg);
                logToServer(msg, 2);
                server.stats.incFailed();
                server.snmpstats.radiusAuthServTotalAccessRejects += 1;
                snmpNAS.radiusAuthServAccessRejects += 1;
                // Reject attributes are merged, but no Access-Reject is sent on this path.
                radiusNewAttr.mergeAttributes(are.getAttributes());
                Thread.yield();
                return;
            } catch (AccessDropException ade) {
                Thread.yield();
                String msg = "Access-Request by " + radiusUserName + " Failed, packet dropped: " + ade;
                logToDebug(msg);
                logToServer(msg, 2);
                server.stats.incFailed();
                server.stats.incDropped();
                Thread.yield();
                return;
            }
            // A null result falls through to the plain Access-Accept below.
            if (accessResult != null) {
                radiusPacketType = ACCESS_ACCEPT;
                for (int i = 0; i < accessResult.length; i++) {
                    // a State(24) attribute makes the response an Access-Challenge
                    if (accessResult[i].getTag() == 24) {
                        radiusPacketType = ACCESS_CHALLENGE;
                        break;
                    }
                }
                radiusNewAttr.mergeAttributes(accessResult);
                if (!server.listenOnly) {
                send(Send_Response);
                } else {
                    server.sessionDataManager.freeSessionData(sessionData);
                }
                Thread.yield();
                String msg = "Access-Request by " + radiusUserName + " resulted in Access-Challenge.";
                logToDebug(msg);
                logToServer(msg, 1);
                server.stats.incSucceeded();
                if (radiusPacketType == ACCESS_ACCEPT) {
                    server.snmpstats.radiusAuthServTotalAccessAccepts += 1;
                    snmpNAS.radiusAuthServAccessAccepts += 1;
                } else {
                    server.snmpstats.radiusAuthServTotalAccessChallenges += 1;
                    snmpNAS.radiusAuthServAccessChallenges += 1;
                }
                Thread.yield();
                return;
            }
        }
        }
        // This is reached when the password matched, when getAccessChallenge() returned null, or
        // when checkUsrAndPasswdOnAccess is off.
        radiusPacketType = ACCESS_ACCEPT;
        server.snmpstats.radiusAuthServTotalAccessAccepts += 1;
        snmpNAS.radiusAuthServAccessAccepts += 1;
        
        Attribute[] accessResult = server.access.getAttributes(radiusUserName, radiusAttrList.getAttributes());
        radiusNewAttr.mergeAttributes(accessResult);
        if (!server.listenOnly) {
        send(Send_Response);
        } else {
            server.sessionDataManager.freeSessionData(sessionData);
        }
        Thread.yield();
        String msg = "Access-Request by " + radiusUserName + " Succeeded.";
        logToDebug(msg);
        logToServer(msg, 1);
        server.stats.incSucceeded();
        Thread.yield();
    }

    /**
     * RADIUS Packet Type - Accounting-Request call.<br><br>
     *
     */
    private void accounting() {
        handleMessage(ACCOUNTING_RESPONSE, null);
    }

    /**
     * RADIUS Packet Type - CoA-Request call.<br><br>
     *
     */
    private void coa() {
        boolean result = handleMessage(COA_ACK, null);
        if (result) {
            server.stats.incCoAACK();
        } else {
            server.stats.incCoANAK();
            // A false result from any drop path also produces a CoA-NAK, with the response
            // attributes cleared first. The AccessRejectException path in handleMessage() is
            // excluded because it already sent an Access-Reject.
            if (radiusPacketType != ACCESS_REJECT) {
                radiusPacketType = COA_NAK;
                radiusNewAttr.clearAttributes();
                send(Send_Response);
            }
        }
    }

    /**
     * This method implements message handling. The getUSERAttribute() method
     * is called to find the user-name and the request authenticator is
     * checked.<br><br>
     *
     * Before the bulk of the work on the packet is done alterProxy() is called
     * followed by checkProxy() if the packet is proxied it is sent and a true
     * value is returned. <br><br>
     *
     * The accounting() method is called with the user-name and the
     * Attribute[] from the arrived packet.
     * If an AccessRejectException is thrown an Access-Reject is sent.
     * If no exception is thrown then the returned attributes are sent in
     * a response of the okResponse type.
     *
     * @param okResponse the packet type to respond with if all succeeds
     * @param hooks message handling methods
     *
     * @return boolean value true if request succeeded
     */
    private boolean handleMessage(int okResponse, MsgHandlerHooks hooks) {
        // checkNAS() loads sessionData and must precede the dereference below.
        if (!checkNAS()) {
            Thread.yield();
            return false;
        }
        Thread.yield();
        radiusUserName = getUSERAttribute();
        
        sessionData.userName = radiusUserName;

        // The authenticator must equal MD5 over the received packet, with its authenticator field
        // replaced by server.emptyAuthenticator, followed by the NAS secret. This applies to
        // CoA-Request as well as Accounting-Request.
        if (!checkAccAuthenticator()) {
            String msg = "PACKET DROPPED - FAILED AUTHENTICATOR VALIDATION.";
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            return false;
        }

        if (hooks != null) {
            if (!hooks.validate(this)) {
                server.stats.incFailed();
                server.stats.incDropped();
                return false;
            }
        }

        if (server.proxy != null) {
            if (!alterProxy()) {
                return false;
            }
        }

        Thread.yield();
        try {
            // In listen-only mode an empty okResponse is sent only when sendResponseWhenListenOnly
            // is set.
            if (checkProxy()) {
            	if(!server.listenOnly) {
                    send(Send_Access);
                } else {
                	if (server.sendResponseWhenListenOnly) {
                    radiusPacketType = okResponse;
                    radiusNewAttr.clearAttributes();
                    send(Send_Response);
                	}
                    server.sessionDataManager.freeSessionData(sessionData);
                }
                Thread.yield();
                return true;
            }
        } catch (AccessDropException ade) {
            Thread.yield();
            String msg = "Access-Request by " + radiusUserName + " RESPONSE PACKET NOT SENT - FAILED PROXY VALIDATION " + ade;
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return false;
        }

        /**
         * This calls accounting()
         */
        
        try {
            Attribute[] accList = server.accounting.accounting(radiusUserName, radiusAttrList.getAttributes());
            radiusNewAttr.mergeAttributes(accList);
        } catch (AccessRejectException are) {
            Thread.yield();
            // This type is ACCESS_REJECT for accounting and CoA alike. coa() relies on it to know
            // a reply was already sent.
            radiusPacketType = ACCESS_REJECT;
            if(!server.listenOnly) {
                send(Send_Response);
            } else {
                server.sessionDataManager.freeSessionData(sessionData);
            }
            String msg = "Accounting-Request by " + radiusUserName + " Failed: " + are;
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            Thread.yield();
            return false;
        } catch (AccessDropException ade) {
            Thread.yield();
            String msg = "Accounting-Request by " + radiusUserName + " Failed, no response sent: " + ade;
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return false;
        }

        radiusPacketType = okResponse;
        if(!server.listenOnly) {
            send(Send_Response);
        } else {
            server.sessionDataManager.freeSessionData(sessionData);
        }

        String msg = "Accounting successfully completed by '" + (radiusUserName != null ? radiusUserName : "Unknown'");
        Thread.yield();
        logToDebug(msg);
        logToServer(msg, 1);
        server.stats.incSucceeded();
        Thread.yield();
        return true;
    }

    /**
     * This method creates and sends the Access-Reject packet, with the
     * attributes from the AccessRejectException if there is one.
     *
     * @param are AccessRejectException to pass additional attributes in to be put into packet
     */
   private void accessReject(AccessRejectException are) {
    	radiusPacketType = ACCESS_REJECT;
        if (are != null) {
        	radiusNewAttr.mergeAttributes(are.getAttributes());
        }
        if(!server.listenOnly) {
            send(Send_Response);
        } else {
            server.sessionDataManager.freeSessionData(sessionData);
        }
    }

    /**
     * This code processes Extended Packet Types: requests are proxied or
     * handled by the ExtendedPacketHandler, responses are returned to the NAS.
     *
     */
    private void handleExtendedPacketType() {
        if (!checkNAS()) {
            Thread.yield();
            return;
        }

        if (!checkMA()) {
            Thread.yield();
            return;
        }

        if(!packetInfo.isResponse()) {
            if (server.proxy != null) {
            	if (!alterProxy()) {
            		return;
            	}
        	}
            try {
                if (checkProxy()) {
                    if(!server.listenOnly) {
                        // isResponse() is false in this branch, so the request path of send() is
                        // used.
                        send(packetInfo.isResponse());
                    } else {
                        server.sessionDataManager.freeSessionData(sessionData);
                    }
                    Thread.yield();
                    return;
                }
            } catch (AccessDropException ade) {
                Thread.yield();
                String msg = "EXTENDED PACKET NOT SENT - FAILED PROXY VALIDATION " + ade;
                logToDebug(msg);
                logToServer(msg, 2);
                server.stats.incFailed();
                server.stats.incDropped();
                Thread.yield();
                return;
            }

            if (server.extendedPacketHandler != null) {
                try {
                    Attribute[] attList = server.extendedPacketHandler.packet(radiusPacketType, radiusAttrList.getAttributes(),
                            radiusPacketNAS.secretBytes, radiusAuthenticator);
                    radiusNewAttr.mergeAttributes(attList);
                    radiusPacketType = server.extendedPacketHandler.getResponsePacketType();
                    // If the handler's attributes contain a Proxy-State(33), the packet is sent as
                    // a request and its session data is kept.
                    if(radiusNewAttr.getBinaryAttribute(33) != null) {
                        if(!server.listenOnly) {
                        send(Send_Access);
                        } else {
                            server.sessionDataManager.freeSessionData(sessionData);
                        }
                    } else if(!server.listenOnly) {
                        send(Send_Response);
                    } else {
                        server.sessionDataManager.freeSessionData(sessionData);
                    }
                    String msg  = "Extended packet Succeeded.";
                    logToDebug(msg);
                    logToServer(msg, 1);
                    server.stats.incSucceeded();
                } catch (AccessDropException ade) {
                    String msg = "Extended Packet type " + radiusPacketType + " Failed, no response sent: " + ade;
                    logToDebug(msg);
                    logToServer(msg, 2);
                    server.stats.incFailed();
                    server.stats.incDropped();
                    server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                    snmpNAS.radiusAuthServPacketsDropped += 1;
                    return;
                }
            }
        	// Without an extendedPacketHandler, an extended request that is not proxied gets no
        	// reply.
        	Thread.yield();
        	return;
        }
        //if server received the response of the Proxy packet
        sendProxy(Send_Response);
    }

    /**
     * This method creates and  sends responses to the NAS, or proxied
     * requests to the proxy target.
     *
     */
    private void send(boolean response) {
        int attrLen = 0;
        byte[] rAttribute = null;
        fixImplAttributes(response);
        fixNASAttributes(response);
        // With no attributes, the packet is the bare 20-byte header.
        if (radiusNewAttr.size() > 0) {
            rAttribute = radiusNewAttr.createRadiusAttributeBlock();
            attrLen = rAttribute.length;
        }
        Thread.yield();

        radiusDebug = "<" + radiusOutPacketID + "> ";

        /*
         * Now create the packet, fill in the packet size and the
         * authenticator and send it in a UDP datagram.
         */

        int responseBufLen = MINPACKET + attrLen;
        byte[] responseBuf = new byte[responseBufLen];
        int posn = 0;
        responseBuf[posn++] = (byte) (radiusPacketType & 0xFF);
        responseBuf[posn++] = (byte) radiusOutPacketID;
        // The length is big-endian. For example, 38 bytes of attributes give 20 + 38 = 58, written
        // as 0x00 then 0x3A.
        responseBuf[posn++] = (byte) (responseBufLen >>> 8);
        responseBuf[posn  ] = (byte) (responseBufLen &  0xFF);

        if (attrLen > 0) {
            System.arraycopy(rAttribute, 0, responseBuf, ATTRPOSN, attrLen);
        }

        if (!response) {
            if (radiusPacketType == ACCOUNTING_REQUEST) {
                // responseBuf is freshly allocated, so bytes 4..19 are zero when the
                // Accounting-Request authenticator is hashed together with the target's secret.
                MD5 md5 = new MD5();
                md5.update(responseBuf);
                md5.update(radiusOutPacketNAS.secretBytes);
                radiusAuthenticator = md5.digest();
                System.arraycopy(radiusAuthenticator, 0, responseBuf, AUTHPOSN, HMAC_LENGTH);
            } else {
                byte[] passwd;
                passwd = radiusNewAttr.getBinaryAttribute(2);
                // CHAP-Password(3) without CHAP-Challenge(60) keeps the original authenticator
                if(radiusAttrList.exists(3) &&
                    !radiusAttrList.exists(60)){
                    System.arraycopy(radiusAuthenticator, 0, responseBuf, AUTHPOSN, HMAC_LENGTH);
                } else {
                    System.arraycopy(proxyAuthenticator, 0, responseBuf, AUTHPOSN, HMAC_LENGTH);
                }
                if (passwd != null) {
                    // The password is decrypted with the sending NAS's secret and authenticator.
                    // It is re-encrypted with the target's secret and the authenticator placed in
                    // this packet.
                    byte[] decPwd = RADIUSEncrypt.decrypt(passwd, radiusPacketNAS.secretBytes,
                            radiusAuthenticator);
                    byte[] encPwd = RADIUSEncrypt.encrypt(decPwd, radiusOutPacketNAS.secretBytes,
                            proxyAuthenticator);
                    radiusNewAttr.delete(2);
                    radiusNewAttr.addAttribute(2, encPwd);
                    rAttribute = radiusNewAttr.createRadiusAttributeBlock();
                    // The rebuilt block is copied with the earlier attrLen. The re-encrypted
                    // User-Password(2) must keep its original length or the packet layout no
                    // longer matches.
                    System.arraycopy(rAttribute, 0, responseBuf, ATTRPOSN, attrLen);
                 }
              }
        } else {
            if (radiusPacketType == ACCOUNTING_REQUEST) {
                System.arraycopy(server.emptyAuthenticator, 0, responseBuf, AUTHPOSN, HMAC_LENGTH);
            } else {
                // For a proxied reply, radiusAuthenticator is the original NAS authenticator
                // restored from our Proxy-State. radiusOutPacketNAS is the NAS restored from the
                // session data, so the response authenticator is recomputed with that NAS's
                // secret.
                System.arraycopy(radiusAuthenticator, 0, responseBuf, AUTHPOSN, HMAC_LENGTH);
            }
            // Order matters here. The Message-Authenticator is signed while the authenticator
            // field still holds the request authenticator. The MD5 response authenticator is then
            // taken over the whole packet, signed Message-Authenticator bytes included, plus the
            // outgoing NAS secret.
            createMA(responseBuf);
            MD5 md5 = new MD5();
            md5.update(responseBuf);
            md5.update(radiusOutPacketNAS.secretBytes);
            byte[] newAuth = md5.digest();
            System.arraycopy(newAuth, 0, responseBuf, AUTHPOSN, HMAC_LENGTH);
        }
        Thread.yield();
        if(server.encrypt != null) {
            // A Proxy-State(33) in the outgoing list marks the packet as proxied for the
            // encryption step.
            boolean isProxy =  (radiusNewAttr.getBinaryAttribute(33) != null);
            responseBuf = server.encrypt.encrypt(responseBuf,isProxy);
            responseBufLen = responseBuf.length;
        }
        // The outgoing list replaces the received one so that later debug output shows what was
        // sent.
        radiusAttrList = radiusNewAttr;
        if (responseBufLen > server.maxPacketSize && (dbgFilter() || (server.svrLog.state & 2) == 2)) {
            String msg = "FAILED - TOO LONG MAX=" + server.maxPacketSize;
            logToDebug(msg);
            logToServer(msg, 2);
            Thread.yield();
            return;
        }
        byte[] b = new byte[responseBufLen];
        DatagramPacket dp = new DatagramPacket(b, responseBuf.length);
        dp.setAddress(radiusOutAddress);
        dp.setPort(radiusOutPort);
        dp.setData(responseBuf);
        dp.setLength(responseBuf.length);
        if (dbgFilter()) {
            String msg = "SENDING PACKET";
            logToDebug(msg);
            displayPacket("Packet About to be Sent",dp.getData(),dp.getLength(),
                    dp.getAddress(), dp.getPort());
            Thread.yield();
        }
        int i;
        // There are at most MAX_RETRIES attempts. i equal to MAX_RETRIES afterwards means every
        // one failed. The log counts from zero, so the first failure reads "try 0 of 3".
        for (i = 0; i < MAX_RETRIES; i++) {
            try {
                radiusSocket.send(dp);
                switch (radiusPacketType) {
                    case ACCESS_ACCEPT:
                        server.snmpstats.radiusAuthServTotalAccessAccepts += 1;
                        snmpNAS.radiusAuthServAccessAccepts += 1;
                        break;
                    case ACCESS_REJECT:
                        server.snmpstats.radiusAuthServTotalAccessRejects += 1;
                        snmpNAS.radiusAuthServAccessRejects += 1;
                        break;
                    case ACCESS_CHALLENGE:
                        server.snmpstats.radiusAuthServTotalAccessChallenges += 1;
                        snmpNAS.radiusAuthServAccessChallenges += 1;
                        break;
                    default:
                        break;
                }
                Thread.yield();
                break;
            } catch (IOException ioe) {
                if (dbgFilter()) {
                    Thread.yield();
                    String msg = "PACKET FAILED TO BE SENT, try " + i + " of " + MAX_RETRIES + ' ' + ioe;
                    logToDebug(msg);
                }
            }
        }
        Thread.yield();
        if(i == MAX_RETRIES) {
            if (dbgFilter() || (server.svrLog.state & 2) == 2) {
                String msg = "PACKET FAILED TO BE SENT TO " + radiusOutAddress + ':' + radiusOutPort;
                logToDebug(msg);
                logToServer(msg, 2);
                Thread.yield();
            }
        } else {
            server.stats.incSentPackets();
            // Processing time is measured from the start of process() and is recorded only after a
            // successful send.
            server.stats.processingTime.setStatisticsValue(System.currentTimeMillis()-processStartTimeStamp);
            if (dbgFilter() || (server.svrLog.state & 1) == 1) {
                String msg = "PACKET SUCCESSFULLY SENT";
                logToDebug(msg);
            }
        }
        // Session data is freed only after a response. A request sent to a proxy target keeps its
        // session data so the target's reply can be matched.
        if (response) {
            server.sessionDataManager.freeSessionData(sessionData);
        }
    }

    /**
     * This method removes server implementation attributes from the packet.
     * Proxy-State(33) is removed and re-added so that it goes at the end of
     * attribute block (our own one only in requests). A blank
     * Message-Authenticator(80) is also added if it was in the received packet.
     *
     * @param response true if this is being called to fill in response packet
     */
    private void fixImplAttributes(boolean response) {
        // Every Proxy-State is removed first. Our own one is re-added only for requests, and the
        // others are copied from the received list. Replies to the NAS therefore never carry our
        // state.
        radiusNewAttr.deleteAll(33);
        if (!response) {
            if(radiusProxyState != null) {
                radiusNewAttr.addAttribute(radiusProxyState);
            }
        }
        radiusNewAttr.mergeAttributes(findAllOtherProxyStates());
        radiusNewAttr.deleteAll(80);
        if(radiusAttrList.findPosition(80) >= 0) {
            // This is a placeholder of AUTHSIZE bytes. createMA() overwrites it only for
            // Access-Accept, Access-Reject, Access-Challenge and extended responses. createMA() is
            // not called for requests, so a proxied request carries the placeholder.
            radiusNewAttr.addAttribute(80, server.emptyAuthenticator);
        }
    }

    /**
     * This method checks that the NAS is known, from the NAS-IP-Address(4),
     * the NAS-Identifier(32) or the source address of the packet, and then
     * looks up the session data.
     *
     */
    private boolean checkNAS() {
    	 NAS myNas = null;
    	 // packetInfo must already be set, so this runs only after the type lookup in process().
    	 boolean isRequest = packetInfo.isRequest();
    	 InetAddress nasIP = radiusAttrList.getIPAttribute(4);
    	 // For requests the NAS is looked up in order: NAS-IP-Address(4), then NAS-Identifier(32),
    	 // then the packet's source address. Responses skip the lookup.
    	 if (isRequest && (nasIP == null || (myNas = server.NASIpList.get(nasIP)) == null)) {
             
            String  nasID =  radiusAttrList.getStringAttribute(32);
            if(nasID == null || (myNas = server.NASIdList.get(nasID)) == null) {
             
            	InetAddress pktIP = radiusDatagram.getAddress();
                if(pktIP == null || (myNas = server.NASIpList.get(pktIP)) == null) {
                    String msg = "Packet DROPPED: Unknown NAS: " +
                                 radiusDatagram.getAddress().getHostAddress();
                    logToDebug(msg);
                    logToServer(msg, 2);
                    server.stats.incFailed();
                    server.stats.incDropped();
                    server.snmpstats.radiusAuthServTotalInvalidRequests++;
                    server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                    snmpNAS.radiusAuthServPacketsDropped += 1;
                    return false;
                }
            	// Extended packets are accepted from a known source address even when
            	// NASIdEnforced is set.
            	if(packetInfo.isExtended()) {
                	checkSesionData();
                	return true;
            	}
                // This point is reached only when neither NAS attribute matched. NASIdEnforced
                // then drops the request even though the source address is known.
                if(radiusPacketNAS.NASIdEnforced) {
                    String msg = "Packet DROPPED: NAS-IP-Address/NAS-Identifier missing.";
                    logToDebug(msg);
                    logToServer(msg, 2);
                    server.stats.incFailed();
                    server.stats.incDropped();
                    server.snmpstats.radiusAuthServTotalInvalidRequests++;
                    server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                    snmpNAS.radiusAuthServPacketsDropped += 1;
                    return false;
                }
            }
        }
    	// The NAS found from the source address at the start of process() wins. An
    	// attribute-derived NAS is used only when that lookup gave null.
    	if (radiusPacketNAS == null && myNas != null) {
    		radiusPacketNAS = myNas;
    		radiusOutPacketNAS = myNas;
    	}
    	checkSesionData();
        return true;
    }

    /**
     * This method replaces the NAS-IP-Address(4) and NAS-Identifier(32)
     * attributes of a proxied request with the proxy values configured
     * for the NAS.
     *
     */
    private void fixNASAttributes(boolean response) {
        if (response) {
        	return;
        }
        
        // Attributes are only replaced when the request already carries them, never added. A
        // request without NAS-IP-Address(4) stays without it.
        if (radiusPacketNAS.proxyIP != null) {
        	if( radiusNewAttr.size(4) > 0)
        		radiusNewAttr.setAttribute(4, radiusPacketNAS.proxyIP);
        }
        
        if (radiusPacketNAS.proxyID != null) {
        	if (radiusNewAttr.size(32) > 0)
        		radiusNewAttr.setAttribute(32, radiusPacketNAS.proxyID);
        }
    }

    /**
     * This method checks the Message Authenticator details because a
     * Message Authenticator was found in the received packet.
     *
     */
    private boolean checkMA() {
        int posn = radiusAttrList.findPosition(80);
        if(posn < 0) {
            return true;
        }
        // The Message-Authenticator is verified only when packetInfo.packetType is 1 or the packet
        // is extended. Otherwise it is accepted unchecked.
        if(packetInfo.packetType != 1 &&
                !packetInfo.isExtended()) {
            return true;
        }
        // The raw datagram bytes are used, not the decrypted buffer from process().
        byte[] recvBuf = radiusDatagram.getData();
        int recvBufLen = radiusDatagram.getLength();
        HMAC_MD5 hm = new HMAC_MD5(radiusPacketNAS.secretBytes);
        // posn becomes the offset of the Message-Authenticator value in the packet. For example,
        // with that attribute first in the block (posn 0) the value starts at 22. The HMAC then
        // covers bytes 0..21, server.emptyAuthenticator in place of the 16 value bytes, and bytes
        // 38 to the end.
        posn += ATTRPOSN + 2;
        hm.addData(recvBuf, 0, posn);
        hm.addData(server.emptyAuthenticator);
        posn += AUTHSIZE;
        hm.addData(recvBuf, posn, recvBufLen - posn);
        byte[] ma = radiusAttrList.getBinaryAttribute(80);
        return hm.verify(ma);
    }

    /**
     * This method creates the Message Authenticator details for a
     * response packet if a Message Authenticator was received in the
     * request packet.
     *
     */
    private void createMA(byte[] pkt) {
        switch (radiusPacketType) {
        case ACCESS_ACCEPT:
        case ACCESS_REJECT:
        case ACCESS_CHALLENGE:
            break;
        default:
            if(packetInfo.isExtended())
                break;
            return;
        }
        int posn = radiusNewAttr.findPosition(80);
        if(posn < 0) {
            return;
        }
        HMAC_MD5 hm = new HMAC_MD5(radiusOutPacketNAS.secretBytes);
        hm.addData(pkt);
        byte[] digest = hm.sign();
        // The value starts two bytes (type and length) after the attribute's offset in the block.
        // With the attribute first, it is written at packet byte 22.
        System.arraycopy(digest, 0, pkt, ATTRPOSN + posn + 1 + 1, HMAC_LENGTH);
        // The list copy is updated too, so the debug display of the sent packet shows the signed
        // value.
        radiusNewAttr.setAttribute(80, digest);
    }

    /**
     * This method sends proxy response packets to NASs. It restores the
     * return address from our Proxy-State and checks the authenticator of
     * the proxied response.
     *
     * @param response true if this packet is a response, false if its for processing
     */
    private void sendProxy(boolean response) {
        if (!checkNAS()) {
            return;
        }
        Thread.yield();

        // This restores the NAS address, port and authenticators before the reply is checked or
        // sent.
        if (!createReturnProxy()) {
            return;
        }

        if (response && !checkProxyAuthenticator()) {
            String msg = "PROXY FAILED - AUTHENTICATOR IS INCORRECT";
            logToServer(msg, 2);
            if (dbgFilter()) {
                logToDebug(msg);
            }
            server.stats.incFailed();
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalBadAuthenticators += 1;
            snmpNAS.radiusAuthServBadAuthenticators += 1;
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            return;
        }
        if (dbgFilter()) {
            String msg = "Returning Proxy Packet to: " + radiusOutAddress.getHostAddress() + ':' + radiusOutPort;
            logToDebug(msg);
        }
        if (server.proxy != null) {
        	if (!alterResponse())
            {
            return;
            }
        }

        if(!server.listenOnly) {
            send(response);
        } else {
            server.sessionDataManager.freeSessionData(sessionData);
        }

        Thread.yield();
    }

    /**
     * This method restores the return address and the authenticators from
     * our Proxy-State(33) and removes it from the attributes.
     *
     * @return boolean - true if Proxy-State(33) was found and removed successfully
     */
    private boolean createReturnProxy() {
        AttributeList ps;

        if ((ps = findOurProxyState()) == null) {
            String msg = "PROXY FAILED - OUR PROXY-STATE INFORMATION IS MISSING";
            // Without our Proxy-State there is no return address or original authenticator, so the
            // reply cannot be returned.
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return false;
        }

        if(!decodeProxyState(ps)) {
            String msg = "PROXY FAILED - OUR PROXY-STATE INFORMATION IS CORRUPT";
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return false;
        }

        Attribute[] list = ps.getAttributes();
        // Our Proxy-State is removed by matching its data. radiusNewAttr then becomes the received
        // list without it, which is what is returned to the NAS.
        removeOurProxyState(list[0].data);
        radiusNewAttr = radiusAttrList;
        return true;
    }

    /**
     * This method decodes our Proxy-State attribute.
     * @param ps Attribute list containing our Proxy-State attribute
     */
    private boolean decodeProxyState(AttributeList ps) {
        boolean error = false;
        AttributeList pList = new AttributeList();
        try {
            Attribute[] list = ps.getAttributes();
            Attribute proxyStateAttr = list[0];
            pList.loadRadiusAttributes(proxyStateAttr.getAttributeData(), 0, proxyStateAttr.getDataLength());
            radiusOutAddress = pList.getIPAttribute(Proxy_Addr);
            // The port is stored as two big-endian bytes. For example, 0x07,0x14 gives 1812.
            radiusOutPort = pList.getShort(Proxy_Port);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
           error = true;
        }
        // These checks also run after a parse exception, on whatever pList holds. Both
        // authenticators must be exactly AUTHSIZE bytes.
        radiusAuthenticator = pList.getBinaryAttribute(Proxy_Orig);
        if (radiusAuthenticator == null || radiusAuthenticator.length != AUTHSIZE) {
            error = true;
        }
        proxyAuthenticator = pList.getBinaryAttribute(Proxy_Auth);
        if (proxyAuthenticator == null || proxyAuthenticator.length != AUTHSIZE) {
           error = true;
        } else {
           // This undoes the encryption done in encodeProxyState(). The secret is
           // radiusPacketNAS's, which for a response is the proxy target's entry taken from
           // proxyNASIpList. The key material is the original authenticator restored just above,
           // the same pair used when encoding.
           proxyAuthenticator = RADIUSEncrypt.decrypt(proxyAuthenticator, radiusPacketNAS.secretBytes, radiusAuthenticator);
        }
        if (error) {
            String msg = "Errors found while decoding our Proxy-State";
            logToDebug(msg);
            logToServer(msg, 2);
            server.stats.incFailed();
            server.stats.incDropped();
            Thread.yield();
            return false;
        }
        return true;
    }

    /**
     * This method finds the proxy target of the packet, either from the
     * session data or from the realm in the packet attributes.<br><br>
     *
     * If the proxy target is found then:<ul>
     * <li>radiusAttrList is copied to radiusNewAttr</li>
     * <li>our Proxy-State (33) attribute is created</li>
     * <li>the packet is addressed to the proxy target</li>
     * <li>true is returned</li></ul>
     * If the packet is for us false is returned, and an unknown proxy target
     * throws an AccessDropException. In listen only mode true is returned.
     *
     * @return boolean indicating if the packet is to be proxied
     */
    private boolean checkProxy() throws AccessDropException {
        if(checkProxyLoop(radiusAttrList)) {
            String msg = "Packet DROPPED: Proxy Target target is in a Proxy Loop (Configuration error).";
            logToDebug(msg);
            logToServer(msg, 3);
            server.stats.incFailed();
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            snmpNAS.radiusAuthServMalformedAccessRequests += 1;
            server.stats.incMalformed();
            throw new AccessDropException("Configuration Error - Internal Proxy Loop.");
        }
        // In listen-only mode every request that passes the loop check counts as proxied. Callers
        // therefore never reach local authentication or accounting hooks in that mode.
        if (server.listenOnly) {
        	return true;
        }
        String realm = null; 
        // radiusToAssign is used once and then cleared.
        if (sessionData != null && (realm = sessionData.radiusToAssign) != null) {
            sessionData.radiusToAssign =null;
        }
        else if (sessionData != null && sessionData.radius != null &&
                (realm = sessionData.radius.NASIdentifier) == null
        		|| sessionData != null && sessionData.radius == null)
        	{
            realm = packetInfo.getRealm(radiusAttrList, server.proxyCharacter);
            if (realm == null) {
            	// With proxyAll set, a request without a realm is dropped rather than handled
            	// locally.
            	if (server.proxyAll) {
            		throw new AccessDropException("Unknown Proxy Target");
            	}
            	return false;
             }
        }
        if(proxyForUs(realm))
            return false;
        ProxyTarget tp;
        if((tp = server.proxyIdList.get(realm)) != null) {
        	if ((radiusOutPacketNAS = server.proxyNASIpList.get(tp.targetAddr)) == null) {
                String msg = "Packet REJECTED: Proxy Target " + realm + " doesn't have a NAS entry - Unexpected error.";
                logToDebug(msg);
                server.stats.incFailed();
                server.stats.incDropped();
                server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
                snmpNAS.radiusAuthServPacketsDropped += 1;
                snmpNAS.radiusAuthServMalformedAccessRequests += 1;
                server.stats.incMalformed();
                throw new AccessDropException("Internal Error - missing NAS entry for proxy packet.");
        	}
            // encodeProxyState() must run before radiusOutAddress and radiusOutPort are pointed at
            // the target below. It records the current sender as the return address. It also needs
            // radiusOutPacketNAS already set to the target's entry, because the target's secret
            // encrypts the proxy authenticator.
            radiusProxyState = encodeProxyState();
            radiusNewAttr.mergeAttributes(radiusAttrList);
            if(checkProxyLoop(radiusNewAttr)) {
                server.stats.incFailed();
                server.stats.incDropped();
                server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
                snmpNAS.radiusAuthServPacketsDropped += 1;
                snmpNAS.radiusAuthServMalformedAccessRequests += 1;
                server.stats.incMalformed();
                throw new AccessDropException("Proxy loop discovered in outbound packet - probably talking to ourselves.");
            }
            radiusOutAddress = tp.targetAddr;
            // A request that arrived on the auth port goes to the target's auth port. Anything
            // else, CoA included, goes to its accounting port.
            radiusOutPort = (radiusInPort == server.info.authPort) ? tp.authPort: tp.acctPort;
            
            // The proxied request gets a new packet ID from the session manager. checkSesionData()
            // uses it to match the target's reply.
            radiusOutPacketID = server.sessionDataManager.getRadiusPacketId(sessionData, radiusOutPacketNAS);
            
          	if (dbgFilter()) {
                String msg = "PROXYING TO " + tp.targetAddr.getHostAddress() + ':' + radiusOutPort;
                logToDebug(msg);
                displayPacket("Proxy Packet Arrived",radiusDatagram.getData(),radiusDatagram.getLength(),
                        radiusDatagram.getAddress(), radiusDatagram.getPort());
            }
            if(checkProxyLoop(radiusAttrList)) {
                String msg = "Packet DROPPED: Proxy Target " + realm + " is in a Proxy Loop (Configuration error).";
                logToDebug(msg);
                logToServer(msg, 3);
                server.stats.incFailed();
                server.stats.incDropped();
                server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
                server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
                snmpNAS.radiusAuthServPacketsDropped += 1;
                snmpNAS.radiusAuthServMalformedAccessRequests += 1;
                server.stats.incMalformed();
                throw new AccessDropException("Configuration Error - Internal Proxy Loop.");
            }
            String msg = "PROXY REQUEST TO " + tp.targetName + " (" + tp.targetAddr + ')';
            logToServer(msg, 1);
            return true;
        }
        String msg = "PROXYING TO " + realm + " FAILED - No such proxy target. SENDING ACCESS-REJECT";
        logToDebug(msg);
        logToServer(msg, 2);
        server.stats.incFailed();
        server.stats.incDropped();
        server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
        server.snmpstats.radiusAuthServTotalMalformedAccessRequests += 1;
        snmpNAS.radiusAuthServPacketsDropped += 1;
        snmpNAS.radiusAuthServMalformedAccessRequests += 1;
        server.stats.incMalformed();
        throw new AccessDropException("Unknown Proxy Target");
    }

    /**
     * This method checks for Proxy Loops. A Proxy exists if the AttributeList passed
     * contains more than one Proxy-State(33) attribute that start with server.proxySignature.
     *
     * @param aList Attribute list to check for proxy loops
     * @return boolean indication that their is an internal proxy loop
     */
    private boolean checkProxyLoop(AttributeList aList) {
        int ourCount = 0;
        Attribute[] attrList = aList.getAttributes();
        int attrLen  = attrList.length;
        for(int i = 0; i < attrLen; i++) {
            Attribute attr = attrList[i];
            if(attr.getTag() == 33) {
                if(isOurProxySig(attr.getAttribute())) {
                    ourCount++;
                    // Exactly one of our Proxy-States is normal for a returned reply. A second one
                    // means the packet has already passed through this server.
                    if(ourCount > 1)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * This method checks for if a supplied Attribute contains our proxy signature
     * as its first attribute
     *
     * @param attrData byte[] attribute data to check for proxy signature
     * @return true if attrData starts with our proxy signature
     */
    private boolean isOurProxySig(byte[] attrData) {
        // This compares server.proxySignature.data with attrData starting at offset 2. For
        // example, a 6-byte signature needs attrData of at least 9 bytes and is matched against
        // attrData[2..7].
        return(cmp(server.proxySignature.data, attrData, 2, server.proxySignature.data.length));
    }

    /**
     * This method checks if the proxy target is this server, that is our
     * target name or a name ending in '.' and our target name.
     *
     * @param target the proxy target
     * @return true if the target is us
     */
    private boolean proxyForUs(String target) {
        if(target == null)
            return false;
        // An empty realm counts as this server; null does not.
        if(target.length() == 0)
            return true;
        if(target.equals(server.info.targetName))
            return true;
        String tname = '.' + server.info.targetName;
        int rlen = target.length();
        int offset = rlen - tname.length();
        // The suffix match ignores case, so with targetName "host1" the realm "a.HOST1" is ours.
        // The exact match above is case-sensitive.
        if ((offset >= 0) && target.regionMatches(true, offset, tname, 0, tname.length()))
            return true;
        return false;
    }

    /**
     * This method calls the proxy hooks changeProxy function.
     *
     */
    private boolean alterProxy() {
    	String name = radiusUserName;
        if(name == null)
            name = getUSERAttribute();
        try {
        	Attribute[] attrs;
            // A non-null result from changeProxy() replaces the received attributes for all later
            // steps.
            if ((attrs = server.proxy.changeProxy(name, radiusPacketType, radiusAttrList.getAttributes(),radiusPacketNAS.secretBytes, radiusAuthenticator, sessionData)) != null) {
                radiusAttrList = new AttributeList(attrs);
            }
            return true;
        } catch (AccessDropException ade) {
            Thread.yield();
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            return false;
        } catch (AccessRejectException are) {
            server.stats.incFailed();
            server.snmpstats.radiusAuthServTotalAccessRejects += 1;
            snmpNAS.radiusAuthServAccessRejects += 1;
            // An AccessRejectException from the hook sends an Access-Reject. An
            // AccessDropException sends nothing.
            accessReject(are);
            return false;
        }
    }

    /**
     * This method calls the proxy hooks changeResponse function.
     *
     */
    private boolean alterResponse() {
        try {
        	Attribute[] attrs;
            if ((attrs = server.proxy.changeResponse(radiusPacketType, radiusAttrList.getAttributes(), radiusPacketNAS.secretBytes,
                    radiusAuthenticator, sessionData)) != null) {
                radiusAttrList = new AttributeList(attrs);
            }
            return true;
        } catch (AccessDropException ade) {
            Thread.yield();
            server.stats.incDropped();
            server.snmpstats.radiusAuthServTotalPacketsDropped += 1;
            snmpNAS.radiusAuthServPacketsDropped += 1;
            return false;
        } catch (AccessRejectException are) {
            server.stats.incFailed();
            server.snmpstats.radiusAuthServTotalAccessRejects += 1;
            snmpNAS.radiusAuthServAccessRejects += 1;
            accessReject(are);
            return false;
        }
    }

    /**
     * This method encodes the proxy-state so we can restore the state of
     * the packet. The request authenticator of the proxied packet is also
     * stored in it, encrypted with the secret of the proxy target; it is a
     * new random one unless the request is CHAP without a CHAP-Challenge.
     */
   	private Attribute encodeProxyState() {
        AttributeList proxyA = new AttributeList();
        proxyA.addAttribute(server.proxySignature);
        proxyA.addAttribute(new Attribute(Proxy_Addr, radiusOutAddress.getAddress()));
        byte[] port = new byte[2];
        // The port is split big-endian: 1812 gives 0x07 then 0x14.
        port[0] = (byte) (radiusOutPort >>> 8);
        port[1] = (byte) (radiusOutPort & 0xFF);
        proxyA.addAttribute(new Attribute(Proxy_Port, port));
        proxyA.addAttribute(new Attribute(Proxy_Orig, radiusAuthenticator));
        // With CHAP-Password(3) and no CHAP-Challenge(60), the request authenticator is the CHAP
        // challenge. It is therefore passed to the target unchanged instead of a random one.
        if(radiusAttrList.exists(3) &&
            !radiusAttrList.exists(60)) {
            proxyAuthenticator = radiusAuthenticator;
        } else {
            proxyAuthenticator = RADIUSEncrypt.genAuthenticator();
        }
        byte[] encAuth = RADIUSEncrypt.encrypt(proxyAuthenticator, radiusOutPacketNAS.secretBytes, radiusAuthenticator);
        proxyA.addAttribute(new Attribute(Proxy_Auth, encAuth));
        byte[]    pd = proxyA.createRadiusAttributeBlock();
        return new Attribute(33, pd);
    }

    /**
     * This method finds the Proxy-State(33) attribute that contains
     * our proxy signature at the start of the attribute data.
     *
     * @return AttributeList containing Proxy-State packets
     */
    private AttributeList findOurProxyState() {
    	AttributeList found = findProxyStates(true);
        if(found.size() == 0)
            return null;
        return found;
    }

    /**
     * This method returns a list of all Proxy-State(33) attributes
     * that do not contain our proxy signature at the start of the attribute
     * data.
     *
     * @return AttributeList containing Proxy-State packets
     */
     private AttributeList findAllOtherProxyStates() {
        return findProxyStates(false);
    }

    /**
     * This method finds Proxy-State(33) attributes; ours determines whether
     * we want the Attribute containing our proxy signature or all others.
     *@param ours determines the type of Proxy-State attribute we require
     *
     * @return AttributeList containing Proxy-State packets
     */
    private AttributeList findProxyStates(boolean ours) {
        AttributeList ps = new AttributeList();
        Attribute[]   list = radiusAttrList.getAttributes();
        if(list == null)
            return null;
        for(int i = 0; i < list.length; i++) {
            Attribute attr = list[i];
            if(attr.getTag() == 33) {
                if(isOurProxySig(attr.getAttribute())) {
                    // Only the first of our Proxy-States is returned.
                    if(ours) {
                        ps.addAttribute(attr);
                        return ps;
                    }
                } else {
                    ps.addAttribute(attr);
                }
            }
        }
        return(list == null) ? null : ps;
    }

    /**
     * This method removes the attributes in the radiusAttrList.getAttributes()[]
     * that match data.
     *
     * @param data byte[] of data to match
     */
    private void removeOurProxyState(byte[] data) {
        Attribute[] list = radiusAttrList.getAttributes();
        // The copy is one slot shorter. If no attribute matches, it overflows and the list is left
        // unchanged.
        Attribute[] n    = new Attribute[list.length - 1];
        int jsub = 0;
        for(int i = 0; i < list.length; i++) {
            Attribute attr = list[i];
            if(!cmp(attr.data, data)) {
                try {
                    n[jsub++] = attr;
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    return;
                }
            }
        }
        radiusAttrList = new AttributeList(n);
    }

    /**
     * This method returns the user name, built from the subscriber name
     * attributes configured in the database, or else from the User-Name(1)
     * attribute.
     *
     * @return String containing the user name
     */
     
    private String getUSERAttribute()
    {       	
    	ExternalData extData = DatabaseFactory.getInstance().getSubscriberNameData();    	
    	String fieldValues[] = null;
    	boolean noAttributeWasFound = true;

    	// Without subscriber-name configuration, or when none of its attributes is present, the
    	// name falls back to User-Name(1).
    	if(extData != null)
    	{    		
    		RadiusFieldAttribute attributeValue[] = extData.getProprtyFieldData();
    		int attributeValueSize = attributeValue.length;
    		// Entries for configured attributes that are absent, or that fail to read as integers,
    		// stay null when passed to performManipulation().
    		fieldValues = new String[attributeValueSize];
    		VendorSpecific vs = null;
    		int type;
    		for(int infoInd = 0; infoInd < attributeValueSize; infoInd++)
    		{
    			type = attributeValue[infoInd].getAttribute().getAttributeNumber();
    			if( radiusAttrList.exists(type) ) 
    			{
    				noAttributeWasFound = false;    				   				
    				if(attributeValue[infoInd].isVendorSpecificAttribute()) 
    				{
    					byte[][] atts = radiusAttrList.getAllBinaryAttributes(type);
    					for (int i = 0; i < atts.length; i++) 
    					{
    						vs = new VendorSpecific(atts[i]);
    						// Among repeated vendor-specific attributes, the first with the
    						// configured vendor ID and sub-attribute is used.
    						if(vs.exists(attributeValue[infoInd].getAttribute().getTunnelTag()) &&
    								vs.getVendorID() == attributeValue[infoInd].getAttribute().getVendorID()) 
    						{
    							if(attributeValue[infoInd].isAttributeInteger()) 
    							{
    								try 
    								{
										fieldValues[infoInd] =  Integer.toString(vs.getInt(attributeValue[infoInd].getAttribute().getTunnelTag()));											
									} 
    								catch (ArrayIndexOutOfBoundsException e) 
									{										
									}
    							}
    							else if(attributeValue[infoInd].isAttributeString()) 
    							{
    								fieldValues[infoInd] = vs.getStringAttribute(attributeValue[infoInd].getAttribute().getTunnelTag());
    							}
    							else if(attributeValue[infoInd].isAttributeIpAddr()) 
    							{
    								try 
    								{
    									fieldValues[infoInd] =  IPUtilities.ipLongToString(vs.getInt(attributeValue[infoInd].getAttribute().getTunnelTag()));
									} 
    								catch (ArrayIndexOutOfBoundsException e) 
									{										
									}
    							}
    							// only the first matching vendor attribute is used
    							break;
    						}
    					}
    				} 
    				else 
    				{
    					if(attributeValue[infoInd].isAttributeInteger()) 
    					{
    						try 
    						{
    							fieldValues[infoInd] = Integer.toString(radiusAttrList.getInt(type));
							} 
    						catch (ArrayIndexOutOfBoundsException e) 
							{								
							}
    					}
    					else if(attributeValue[infoInd].isAttributeString())
    					{
    						fieldValues[infoInd] = radiusAttrList.getStringAttribute(type);
    					}
    					else
    					{
    						// Any type that is neither integer nor string is read as an IPv4
    						// address.
    						fieldValues[infoInd] = IPUtilities.ipLongToString(radiusAttrList.getInt(type));
    					}
    				}
    			} 
    		} 
    	}
    	
    	String name = null;
    	if(noAttributeWasFound) 
    	{
    		name = radiusAttrList.getStringAttribute(1);
    	}
    	else
    	{
    		name = extData.performManipulation(fieldValues);
    	}
    	
    	return name;
    }

    /**
     * This method gets either the PAP(2) or CHAP(3) password from the
     * AttributeList, or a copy of the request authenticator if neither
     * is present.
     *
     */
    private byte[] getPassAttribute() {
        byte[] passAttr = radiusAttrList.getBinaryAttribute(2);

        if (passAttr == null) {
            /**
             * Assume CHAP logon
             */
            passAttr = radiusAttrList.getBinaryAttribute(3);

            // With neither PAP nor CHAP data, a copy of the request authenticator is compared
            // instead.
            if (passAttr == null) {
                passAttr = new byte[16];
                System.arraycopy(radiusAuthenticator, 0, passAttr, 0, 16);
            }
        }
        return passAttr;
    }
    
    private void logToServer(String msg, int state) {
        String m;
    	// The configured level is ANDed with the message state. With level 3, a state-2 message
    	// logs as a warning. With level 1, it is not logged.
    	switch(server.svrLog.level & state) {
        case 1:
        	// packetInfo is dereferenced without a check, so logToServer() may only be called
        	// after packetInfo was found.
        	m = radiusDebug + packetInfo.getName((radiusPacketType)) + " LEN=" + recvBufLen + ' ' + radiusOutAddress + ':' + radiusOutPort + ' ';

         	UserLog.info("RADIUS", UserLogMessages.get("RadiusListener.radiusSession", new String[]{(m + msg)}));
            break;
        case 2:
        	m = radiusDebug + packetInfo.getName((radiusPacketType)) + " LEN=" + recvBufLen + ' ' + radiusOutAddress + ':' + radiusOutPort + ' ';
        	UserLog.warn("RADIUS", UserLogMessages.get("RadiusListener.radiusSession", new String[]{m + msg}));
            break;
        case 3:
        	m = radiusDebug + packetInfo.getName((radiusPacketType)) + " LEN=" + recvBufLen + ' ' + radiusOutAddress + ':' + radiusOutPort + ' ';
        	UserLog.info("RADIUS", UserLogMessages.get("RadiusListener.radiusSession", new String[]{m + msg}));
            break;
        }
    }

    private void logToDebug(String msg) {
        if (dbgFilter()) {
            String m = radiusDebug + (packetInfo == null?"???":packetInfo.getName(radiusPacketType)) +
                " LEN=" + recvBufLen + ' ' + radiusOutAddress + ':' + radiusOutPort + ' ';
        	if (server.dbgLog != null) {
        		server.dbgLog.write(m + msg);
        	}
        }
    }

    private boolean dbgFilter() {
    	// An enabled debug log with a null or empty filter shows every packet. Otherwise only
    	// packets from a listed original sender address are shown.
    	if (!server.dbgLog.enabled)
    		return false;
    	
    	// There can be two different debugging -
    	// 1  With filter
    	// 2. Without filter
    	
    	if ( server.dbgLogFilter == null)
    		return true;
    	
    	if ( server.dbgLogFilter.isEmpty() )
    		return true;	    		
    		    	
    	if ( server.dbgLogFilter.contains(radiusInAddress) )
    		return true;
    	
	  return false;
    }
    private void displayPacket(String title, byte[] data, int length, InetAddress destA, int destP) {
        if (!dbgFilter())
            return;
        ByteIterator dmp = new ByteIterator(data, false);
        String msg = '\n' + radiusDebug + "-------------------------- " + title + " ------------------------\n"
                + radiusDebug + "Address: " + destA.getHostAddress() + ':' + destP + "  Packet Length: " + length + '\n'
                + dmp.dump(0, length)
                  + "\nAttributes:\n" + radiusAttrList + '\n'
                + radiusDebug + "---------------------------------------------------------------\n";

        UserLog.info("RADIUS", UserLogMessages.get("RadiusListener.displayPacket", new String[]{msg}));
    }

    /**
     * This method implements a byte array comparator to check if two
     * byte arrays have the same data in them.
     *
     * @param a first byte array to compare
     * @param b second byte array to compare
     *
     * @return true if the array contain the same data
     */
    private boolean cmp(byte[] a, byte[] b) {
        // Two null arrays compare equal.
        if(b == null)
            return(a == null) ? true : false;
        if(a == null)
            return false;
        int len = a.length;
        if(len != b.length)
            return false;
        for(int i = 0; i < len; i++) {
            if(a[i] != b[i])
                return false;
        }
        return true;
    }

    /**
     * This method implements a byte array comparator to check if two
     * byte arrays have the same data in them.
     *
     * @param a first byte array to compare
     * @param b second byte array to compare
     * @param length chars to match from a
     * @param start charnum to start match of b
     *
     * @return true if the array contain the same data
     */
    private boolean cmp(byte[] a, byte[] b, int start, int length) {
        // a must be no longer than length, and b must extend past start + length. With start 2 and
        // length 6, b needs at least 9 bytes.
        if((a.length <= length) && (b.length > (length + start))) {
            for(int i = 0, j = start, e = length + start; j < e; i++, j++) {
                if(a[i] != b[j])
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * This method checks that the authenticator used by the NAS is correct for
     * the Accounting-Request that arrived from the NAS
     *
     * @return true if the authenticator is correct otherwise false
     */
    private boolean checkAccAuthenticator() {
        int         len     = radiusDatagram.getLength();
        MD5 md      = new MD5();
        byte[]      rp      = new byte[len];
        System.arraycopy(radiusDatagram.getData(), 0, rp, 0, len);
        // The authenticator bytes 4..19 are replaced on a copy, so the received datagram is left
        // untouched.
        System.arraycopy(server.emptyAuthenticator, 0, rp, 4, 16);
        md.update(rp);
        md.update(radiusPacketNAS.secretBytes);
        byte[]      md5bytes = md.digest();
        return cmp(md5bytes, radiusAuthenticator);
    }

    /**
     * This method checks the response authenticator of a proxied response
     * against the request authenticator we sent to the proxy target.
     *
     * @return true if the authenticator is correct otherwise false
     */
    private boolean checkProxyAuthenticator() {
        // When packetInfo.getPacketType() equals ACCOUNTING_RESPONSE, the check is skipped.
        if(packetInfo.getPacketType() == ACCOUNTING_RESPONSE) {
            return true;
        }
        // The proxy authenticator we placed in the forwarded request and the target's secret are
        // used to check the reply.
        RADIUSClient rc = new RADIUSClient(radiusDatagram.getData(), radiusDatagram.getLength(),proxyAuthenticator, radiusPacketNAS.secretBytes);
        return rc.checkAuthenticator();
    }

   /**
     * This method converts a byte[] into a text string of the bytes
     * in <b>hex</b>
     *
     * @param buf byte[] containing data to convert
     *
     * @return String text string of data
     */
     public String toHexString(byte[] buf) {
        char[] hex = {'0','1','2','3','4','5','6','7',
                      '8','9','A','B','C','D','E','F'};
        StringBuffer sb = new StringBuffer();
        int buflen = buf.length;
        for(int i = 0; i < buflen; i++) {
            // Masking after the shift keeps sign bits out. For example, byte -1 gives "FF" and
            // 0x3C gives "3C".
            sb.append(hex[(buf[i] >>> 4) & 0xF]).append(hex[buf[i] & 0xF]);
        }
        return sb.toString();
    }
     void checkSesionData() {
    	 if(packetInfo.isRequest()) {
     		// A request is keyed by its NAS and incoming ID. A response is looked up by the target
     		// NAS and the ID we sent it. A match restores the NAS's original packet ID and NAS, so
     		// the reply goes back with the ID and secret the NAS expects.
     		sessionData = server.sessionDataManager.getOrCreateSessionData(radiusPacketNAS, radiusPacketID);
    	 } else {
    		 sessionData = server.sessionDataManager.getSessionDataByRadius(radiusPacketNAS, radiusPacketID);
    		if(sessionData != null) {
    			 radiusOutPacketID = sessionData.nasPacketId;
    			 radiusOutPacketNAS = sessionData.nas;
    		}
    		else
    			logToDebug("packet from radius with unknown data - " + radiusPacketNAS.NASIdentifier + radiusPacketID);
    	 }    	 
     }
}
