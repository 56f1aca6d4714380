/*
 * Models a DHCP lease query reply parsed from raw bytes by DHCPMessage, keeping the sender address
 * and port and the message type byte read from option 53. LeaseQueryListener builds one per
 * datagram; isLeaseActive and replyTypeAsString classify the type as 11, 12 or 13. The reply can
 * also serialize and send itself, and render short summaries for logging.
 */
package com.lorsaza.management.leg;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class LeaseQueryReply extends DHCPMessage {

	protected LeaseQuerySessionHandler leaseQuerySessionHandler = LeaseQuerySessionHandler.getInstance();

// Lease Query reply types
	public static final int DHCP_UNASSIGNED_LEASE_REPLY = 11;
	public static final int DHCP_UNKNOWN_LEASE_REPLY = 12;
	public static final int DHCP_ACTIVE_LEASE_REPLY = 13;

//	Reply Type
	private int dhcpActiveLeaseReply = 13;
	private byte replyType;
	
//	reply source parameters
	private InetAddress fromServer = null;
	private int fromPort = 0;

    // logger
    private static Logger logcat = Logger.getLogger(LeaseQueryReply.class);

    public LeaseQueryReply() {
		super();
	}
	  
	public LeaseQueryReply(InetAddress _fromServer, int _fromPort) {
		super();
		fromServer = _fromServer;
		fromPort = _fromPort;
	}

	public LeaseQueryReply(byte[] data) throws Exception {
		super(data);
		
		String msgRes = messageAsString();
		logcat.debug("Reply: " + msgRes);
		
		// Option 53 carries the DHCP message type, and its first byte becomes the reply type; any
		// exception here leaves the constructor, and LeaseQueryListener catches it and drops the
		// datagram.
		byte[] reply = getOption(53);
		setReplyType(reply[0]);
	}
	
	public LeaseQueryReply(byte[] data, InetAddress _fromServer, int _fromPort) throws Exception {
		super(data);
		fromServer = _fromServer;
		fromPort = _fromPort;

		byte[] reply = getOption(53);
		setReplyType(reply[0]);
	}

//	Reply Type
	public final void setReplyType(byte type) {
		replyType = type;
	}
	
	public boolean isLeaseActive() {
		// The int is cast to byte so it compares against the signed stored byte; 13 fits, so the
		// cast keeps its value.
		return replyType  == ((byte) dhcpActiveLeaseReply);
	}
	
	public final byte getType() {
		return replyType;
	}

    /**
     * Destination host and port are stored on the message before it is serialized, then the bytes
     * go to the same address and port; synchronized so two sends on one instance don't interleave
     * these steps.
     */
    public synchronized void send(InetAddress destination, int port, DatagramSocket outSocket) throws Exception {
    	
        super.setDestinationHost(destination.getHostAddress());
        super.setPort(port);
        
        byte[] reply = super.externalize();
	        
	    outSocket.send(new DatagramPacket(reply, reply.length, destination, port));
	 
    }
    
	public String replyTypeAsString() {
		int dhcpUnassignedLeaseReply = 11;
		int dhcpUnknownLeaseReply = 12;

		if(replyType  == ((byte) dhcpUnassignedLeaseReply)) {
			return "DHCPLEASEUNASIGNED";
		}
		if(replyType  == ((byte) dhcpUnknownLeaseReply)) {
			return "DHCPLEASEUNKNOWN";
		}
		if(replyType  == ((byte) dhcpActiveLeaseReply)) {
			return "DHCPLEASEACTIVE";
		}
		
		// Any other type falls through to a numeric label, e.g. type 5 gives "unknown reply(5)".
		return "unknown reply(" + replyType + ')';
	}

    public byte[] getOptionValue(DHCPData.DHCPOption option) {
        
        byte[] data = null;

        // A subType of -1 means a plain option lookup; any other value looks up a sub-option
        // inside the option, such as sub-option 2 of option 82.
        if(option.subType == -1) {
        	data=getOption(option.type);
        }
        else {
        	data = getOption(option.type, option.subType);
        }
        
        return data;
	}

    @Override
	public String toString() {
	
		StringBuffer strBuf = new StringBuffer();

		// The queried IP shown is the reply's ciaddr, formatted as a dotted IPv4 string.
		strBuf.append("from="+ fromServer.getHostAddress() + 
		", port=" + getFromPort() + 
		", transactionId=" + getXid() + 
		", queriedIP=" + LeaseQueryUtil.getIpAsString(getCiaddr()) +
		", reply=" + replyTypeAsString());

		return strBuf.toString();
	}

	public String messageAsString() {
		
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(
		"siaddr=" + LeaseQueryUtil.getIpAsString(getSiaddr()) + 
		", giaddr=" + LeaseQueryUtil.getIpAsString(getGiaddr()) + 
		", ciaddr=" + LeaseQueryUtil.getIpAsString(getCiaddr()) +	
		", yiaddr=" + LeaseQueryUtil.getIpAsString(getYiaddr()) 
		);

		return strBuf.toString();
	}

	public final InetAddress getFromServer() {
		return fromServer;
	}

	public final int getFromPort() {
		return fromPort;
	}

}
