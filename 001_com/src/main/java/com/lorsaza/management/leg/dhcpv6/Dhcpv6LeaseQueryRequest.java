/*
 * Builds and sends a DHCPv6 lease query for one IPv6 address as a single UDP datagram. The
 * constructor creates the query, IA address and option request options around a given client id.
 * setQueryParameters must run before encoding: it stores the transaction id, sets the query type
 * and nests the IA address and option request options inside the query option. encode writes the
 * message type, transaction id, client id and query options, plus optional suffix bytes, into a
 * 512-byte scratch buffer and then copies out only the written bytes; send puts that array into
 * one datagram.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.jagornet.dhcpv6.xml.IaAddrOption;
import com.jagornet.dhcpv6.xml.LqQueryOption;
import com.jagornet.dhcpv6.xml.UnsignedShortListOptionType;
import com.lorsaza.management.dhcpv6.leasequery.option.DhcpLQQueryOption;
import com.lorsaza.management.dhcpv6.message.DhcpTransactionId;
import com.lorsaza.management.dhcpv6.option.DhcpClientIdOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaAddrOption;
import com.lorsaza.management.dhcpv6.option.DhcpOptionRequestOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class Dhcpv6LeaseQueryRequest {

	private static Logger logcat = Logger.getLogger(Dhcpv6LeaseQueryRequest.class);
	
	/**
	 * Written as the first byte of every encoded message; 14 is the DHCPv6 leasequery message
	 * type.
	 */
	public static final short MESSAGE_TYPE = 14;
	/**
	 * Query type written into the query option; it goes with the IA address option that names the
	 * address being asked about.
	 */
	public static final short LEASE_QUERY_TYPE = 1;
	
	private DhcpLQQueryOption dhcpLQQueryOption = null;
	private DhcpClientIdOption dhcpv6ClientIdOption = null;
	private DhcpIaAddrOption dhcpiaAddrOption = null;
	private DhcpOptionRequestOption dhcpOptionRequestOption = null;
	
	protected short messageType = 0;
	protected int transactionId = 0;
	
	/**
	 * Read once, when the object is built, so a log level changed later does not affect requests
	 * already created and kept for reuse by the pool.
	 */
	private boolean isDebugEnabled = logcat.isDebugEnabled();
	
	public Dhcpv6LeaseQueryRequest(DhcpClientIdOption dhcpv6ClientIdOption) {
		messageType = MESSAGE_TYPE;
		this.dhcpv6ClientIdOption = dhcpv6ClientIdOption;
		dhcpLQQueryOption = new DhcpLQQueryOption();
		dhcpiaAddrOption = new DhcpIaAddrOption();
		dhcpOptionRequestOption = new DhcpOptionRequestOption();		
	}

	public void setQueryParameters(int transactionId, String ipv6Address, int[] requestedOptions) {
		
		this.transactionId = transactionId;
		
		LqQueryOption lqQueryOption = dhcpLQQueryOption.getLqQueryOption();
		lqQueryOption.setQueryType(LEASE_QUERY_TYPE);
		
		setIAAddressOption(ipv6Address);
		setQueryOption(requestedOptions);
	}
	
	/**
	 * Same layout as encode(), with suffixData appended after the options; the four-argument send
	 * passes its address bytes here. Writing more than 512 bytes in total throws
	 * BufferOverflowException.
	 */
	public ByteBuffer encode(byte suffixData[]) throws IOException {
		
		ByteBuffer buf = ByteBuffer.allocate(512);
		
		buf.put((byte) messageType);
        buf.put(DhcpTransactionId.encode(transactionId));
        buf.put(encodeOptions());
        buf.put(suffixData);
        
        // The copy is exactly as long as what was written: if the writes end at position 40, the
        // result is backed by a 40-byte array. The copy is left unflipped, so callers read it
        // through array() rather than get().
        int pos = buf.position();
        buf.flip();
        ByteBuffer buf1 = ByteBuffer.allocate(pos);
        buf1.put(buf);
        
        return buf1;
	}
	
	public ByteBuffer encode() throws IOException {
        
		if (isDebugEnabled) {
			logcat.debug("Encoding DhcpMessage ");
		}
		
		ByteBuffer buf = ByteBuffer.allocate(512);
		
		buf.put((byte) messageType);
        buf.put(DhcpTransactionId.encode(transactionId));
        buf.put(encodeOptions());

        int pos = buf.position();
        buf.flip();
        
        ByteBuffer buf1 = ByteBuffer.allocate(pos);
        
        buf1.put(buf);
        
        if (isDebugEnabled) {
        	logcat.debug("DhcpMessage encoded.");
        }
        return buf1;
	}	
	
	/**
	 * Only the client id and query options are written at top level; the IA address and option
	 * request options reach the wire only nested inside the query option through putQueryOption. A
	 * capacity of 508 leaves room within the 512-byte message buffer for the type byte and
	 * transaction id.
	 */
	protected ByteBuffer encodeOptions() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(508);
		buf.put(dhcpv6ClientIdOption.encode());
        buf.put(dhcpLQQueryOption.encode());
        
        // Flipped so that the caller's put() copies from the start up to the written length.
        return (ByteBuffer) buf.flip();
	}
	
	private void setIAAddressOption(String ipv6Address) {
		
		IaAddrOption iaAddressOption = dhcpiaAddrOption.getIaAddrOption();
		iaAddressOption.setIpv6Address(ipv6Address);
		
		dhcpLQQueryOption.putQueryOption(dhcpiaAddrOption);
	}
	
	/**
	 * Fills the option request list from requestedOptions only while it is still empty, so a
	 * reused request keeps the codes from its first use and ignores later arrays. In both branches
	 * the option is attached to the query option again.
	 */
	private void setQueryOption(int[] requestedOptions) {
		
		UnsignedShortListOptionType uShortListOption = dhcpOptionRequestOption.getUnsignedShortListOption();
		
		if(uShortListOption==null || uShortListOption.sizeOfUnsignedShortArray()<=0) {
		
			for(int i = 0 ; i < requestedOptions.length ; i++) {
				uShortListOption.addUnsignedShort(requestedOptions[i]);
			}
			dhcpOptionRequestOption.setUnsignedShortListOption(uShortListOption);
			dhcpLQQueryOption.putQueryOption(dhcpOptionRequestOption);
		} else {
			dhcpLQQueryOption.putQueryOption(dhcpOptionRequestOption);
		}
	}
	
	/**
	 * Synchronized so that encoding and sending through one request object do not interleave
	 * between threads.
	 */
	public synchronized void send(InetAddress destinationAddr, int destinationPort, DatagramSocket outSocket) throws IOException {

		byte[] query = encode().array();
		if(isDebugEnabled) {
			logcat.debug("DHCPv6 Lease Query Details:" + toString());
		}
		outSocket.send(new DatagramPacket(query, query.length, destinationAddr, destinationPort));		
	}

	public synchronized void send(InetAddress destinationAddr, int destinationPort,
				DatagramSocket outSocket, byte[] actualServerAddress) throws IOException {
		
		byte[] query = encode(actualServerAddress).array();
		
		if(isDebugEnabled) {
			logcat.debug("DHCPv6 Lease Query Details:" + toString());
		}
		outSocket.send(new DatagramPacket(query, query.length, destinationAddr, destinationPort));
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append(Util.LINE_SEPARATOR);
        sb.append(dhcpv6ClientIdOption.toString());
        sb.append(Util.LINE_SEPARATOR);
        sb.append(dhcpLQQueryOption.toString());
        return sb.toString();
	}	
}
