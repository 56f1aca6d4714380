package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

/**
 * A class to manage protocols.
 */
public class Protocol implements Serializable {

	private static final long serialVersionUID = 981510563216432198L;

	// Protocol numbers are stored as shorts.

	/**
	 * Transmission control protocol.
	 */
	public static final short TCP = 6;

	/**
	 * User datagram protocol.
	 */
	public static final short UDP = 17;

	/**
	 * Open shortest path first( OSPF ) protocol.
	 */
	public static final short OSPF = 89;


	/**
	 * Internet Control Messaging Protocol( ICMP ).
	 */
	public static final short ICMP = 1;

	/**
	 * Intermediate-System to Intermediate-System protocol; used by some vendors
	 * for multiprotocol routing (clnp).
	 */
	public static final short IS_IS = 124;

	/**
	 * Inter Gateway Routing Protocol.
	 */
	public static final short IGRP = 9;

	/**
	 * Cisco Enhanced Interior Gateway Routing Protocol.
	 */
	public static final short EIGRP = 88;

	/**
	 * Special value that represents any protocol. This is NOT an IANA defined
	 * value! 
	 */
	public static final short ANY = 4094;

	/**
	 * Must stay index-aligned with MAPPINGS: entry i names MAPPINGS[i].
	 */
	public static final String[] PROTOCOL_NAMES = { "TCP", "UDP", "OSPF",
		"ANY", "ICMP", "IS_IS", "IGRP",
		"EIGRP" };

	private static final short[] MAPPINGS = { TCP, UDP, OSPF, ANY, ICMP,
		IS_IS, IGRP, EIGRP };
 
	/**
	 * The stored protocol.
	 */
	protected short protocol;

	/**
	 * Constructs a new <code>Protocol</code> instance. The protocol is set
	 * to <code>ANY</code>.
	 */
	public Protocol() {
		protocol = ANY;
	}

	/**
	 * Constructs a new <code>Protocol</code> instance. The protocol is set
	 * to the given value.
	 * 
	 * @param p
	 *            protocol
	 */
	public Protocol(String p) {
		// Names are matched case-sensitively. An unknown name falls back to a decimal number,
		// which may be any short value, including negative ones.
		for (int i = 0; i < PROTOCOL_NAMES.length; i++) {
			if (PROTOCOL_NAMES[i].equals(p)) {
				protocol = MAPPINGS[i];
				return;
			}
		}
		try {
			// Anything that is not a short, including null, ends as a RuntimeException.
			protocol = Short.parseShort(p);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Unexpected protocol "+p);
		}
	}


	/**
	 * Copy constructor. Takes a deep copy. Convenience function.
	 */
	public Protocol(Protocol protocol) {
		this();

		if (protocol != null) {
			this.protocol = protocol.protocol;
		}
	}

	/**
	 *
	 * @return String
	 */
	public String getProtocolString() {
		for ( int i = 0; i < MAPPINGS.length; i++ )
			if ( MAPPINGS[i] == protocol )
				return PROTOCOL_NAMES[i];
		// Numbers not in MAPPINGS print as decimal, so toString and parsing round-trip, for
		// example 47 becomes "47".
		return Short.toString( protocol );
	}

	/**
	 * Sets the protocol.
	 * 
	 * @param p 
	 *              protocol
	 */
	public void setProtocol(Short p) {
		// Unboxing a null Short throws NullPointerException.
		protocol = (short) p;
	}

	public void setProtocol(short p) {
		protocol = p;
	}
	
	/**
	 * Returns the protocol.
	 * 
	 * @return protocol
	 */
	public short getProtocol() {
		return protocol;
	}

	public boolean isDefault() {
		return protocol == ANY;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// hashCode is not overridden, so equal instances may hash differently.
		if (obj instanceof Protocol) {
			if (obj == this) {
				return true;
			}

			Protocol other = (Protocol) obj;

			if (other.protocol == this.protocol) {
				return true;
			}
		}
		return false;
	}

}
