package com.cisco.scabb.client.ui.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The transport of the malicious traffic a detector item looks for.
 */
public final class AttackProtocol extends AbstractEnumerator {

	/**
	 * Each value is also the literal's position in VALUES_ARRAY and its case in get(int). A new
	 * literal needs all three.
	 */
	public static final int TCP = 0;
	public static final int UDP = 1;
	public static final int TCP_SPECIFIC_PORTS = 2;
	public static final int UDP_SPECIFIC_PORTS = 3;
	public static final int ICMP = 4;
	public static final int OTHER = 5;

	public static final AttackProtocol TCP_LITERAL = new AttackProtocol(TCP, "TCP", "TCP");
	public static final AttackProtocol UDP_LITERAL = new AttackProtocol(UDP, "UDP", "UDP");
	public static final AttackProtocol TCP_SPECIFIC_PORTS_LITERAL = new AttackProtocol(TCP_SPECIFIC_PORTS, "TCPSpecificPorts", "TCP-Specific Ports");
	public static final AttackProtocol UDP_SPECIFIC_PORTS_LITERAL = new AttackProtocol(UDP_SPECIFIC_PORTS, "UDPSpecificPorts", "UDP-Specific Ports");
	public static final AttackProtocol ICMP_LITERAL = new AttackProtocol(ICMP, "ICMP", "ICMP");
	public static final AttackProtocol OTHER_LITERAL = new AttackProtocol(OTHER, "Other", "Other");

	private static final AttackProtocol[] VALUES_ARRAY = new AttackProtocol[] { TCP_LITERAL, UDP_LITERAL, TCP_SPECIFIC_PORTS_LITERAL, UDP_SPECIFIC_PORTS_LITERAL, ICMP_LITERAL, OTHER_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/** The literal with the given literal text or name, or null. */
	public static AttackProtocol get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			// Matches either the literal text, such as "TCP-Specific Ports", or the name,
			// "TCPSpecificPorts", case-sensitively. A null argument gives null.
			if (VALUES_ARRAY[i].getLiteral().equals(literal) || VALUES_ARRAY[i].getName().equals(literal)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}

	/** The literal with the given value, or null. */
	public static AttackProtocol get(int value) {
		switch (value) {
			case TCP: return TCP_LITERAL;
			case UDP: return UDP_LITERAL;
			case TCP_SPECIFIC_PORTS: return TCP_SPECIFIC_PORTS_LITERAL;
			case UDP_SPECIFIC_PORTS: return UDP_SPECIFIC_PORTS_LITERAL;
			case ICMP: return ICMP_LITERAL;
			case OTHER: return OTHER_LITERAL;
		}
		return null;
	}

	private AttackProtocol(int value, String name, String literal) {
		super(value, name, literal);
	}
}
