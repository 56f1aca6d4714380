/*
 * Builds a DHCP lease query request: message type option 53 is set to 10 unless a caller supplies
 * another type, and the fixed header fields are zeroed. setQueryParameters then fills the
 * transaction id, the queried IP in ciaddr and a local address in giaddr. Either send overload
 * stores the destination, serializes through DHCPMessage.externalize and writes the bytes to a
 * caller-owned socket.
 */
package com.lorsaza.management.leg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class LeaseQueryRequest extends DHCPMessage {

	private static final int CHADDR_LENGTH = 16;
	public static final byte LEASE_QUERY_MESSAGE_TYPE = 10;
	/**
	 * Per-instance copy of the message type; only the byte-and-options constructor overrides the
	 * default of 10.
	 */
	public byte leaseQueryMessageType = LEASE_QUERY_MESSAGE_TYPE;
	public static final byte MESSAGE_TYPE_OPTION = 53;
	public static final byte REQUESTED_LIST_OPTION = 55;
    public static final byte RELAY_AGENT_INFORMATION_OPTION = 82;
    public static final byte REMOTE_ID_SUB_OPTION = 2;
	public static final byte LEASE_TIME_OPTION = 51;
	public static final byte SERVER_ADDRESS = 54;
	
    // logger
    private static Logger logcat = Logger.getLogger(LeaseQueryRequest.class);
    
    /**
     * Header defaults are set before the type option, and this constructor always uses type 10.
     */
    public LeaseQueryRequest(InetAddress server, int port) {
		super(server, port);
		setConstantFields();
        byte[] value = new byte[1];
        value[0] = leaseQueryMessageType;
        super.setOption(MESSAGE_TYPE_OPTION, value);
	}
	
	public LeaseQueryRequest(byte[] data) throws IOException {
		super(data);
	}

	/**
	 * A null requestedOptions omits option 55 entirely instead of sending an empty list.
	 */
	public LeaseQueryRequest(byte _leaseQueryMessageType, byte[] requestedOptions) {
		super();

		setConstantFields();
		
		leaseQueryMessageType = _leaseQueryMessageType;

        byte[] value = new byte[1];
        value[0] = _leaseQueryMessageType;
        super.setOption(MESSAGE_TYPE_OPTION, value);
        
        if(requestedOptions != null) {
        	super.setOption(REQUESTED_LIST_OPTION, requestedOptions);
        }
	}

	public void setQueryParameters(
	int transactionId,
	int queriedIp,
	InetAddress clientAddress) {
		setXid(transactionId);
		byte[] ciaddr = LeaseQueryUtil.getIpAsByteArray(queriedIp);
		byte[] giaddr = clientAddress.getAddress();
	
		setCiaddr(ciaddr);
		setGiaddr(giaddr);
	}
	
	private void setConstantFields() {
		// op 1 is the DHCP BOOTREQUEST code; htype, hlen, hops and the 16-byte chaddr are zeroed,
		// and ciaddr and giaddr stay zero until setQueryParameters fills them.
		super.setOp((byte)1);
        super.setHtype((byte)0);
        super.setHlen((byte)0);
        super.setHops((byte)0);
        super.setChaddr(new byte[CHADDR_LENGTH]);
        super.setCiaddr(new byte[4]);
        super.setGiaddr(new byte[4]);
	}
	
    public synchronized void send(InetAddress inServername, int inPort, DatagramSocket outSocket) throws IOException {
    	
        super.setDestinationHost(inServername.getHostAddress());
        super.setPort(inPort);
        
        logcat.debug("Going to send query: " + toString());
	        
        byte[] query = super.externalize();
        
	    outSocket.send(new DatagramPacket(query, query.length, inServername, inPort));
    
    }

    /**
     * Same steps as the other send, but serializes with externalize(suffixData) so the caller
     * passes extra bytes to the serializer.
     */
    public synchronized void send(InetAddress inServername, int inPort, DatagramSocket outSocket, byte[] suffixData) throws IOException {
    	
        super.setDestinationHost(inServername.getHostAddress());
        super.setPort(inPort);
        
        logcat.debug("Going to send query: " + toString());
	        
        byte[] query = super.externalize(suffixData);
        
	    outSocket.send(new DatagramPacket(query, query.length, inServername, inPort));
    
    }
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		
		// Used by the debug line in both send overloads, so it shows the destination just stored.
		res.append("server=" + getDestinationAddress() 
		+ ", port=" + getPort() 
		+ ", client=" + LeaseQueryUtil.getIpAsString(getGiaddr()) 
		+ ", transactionId=" + getXid()
		+ ", client IP=" + LeaseQueryUtil.getIpAsString(getCiaddr())
		+ ", options=" + optionsToSting()
		);
		return res.toString();
	}

	
}
