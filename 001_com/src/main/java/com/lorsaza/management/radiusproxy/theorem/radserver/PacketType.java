package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * A packet type the server accepts on one of its ports (0: authentication, 1: accounting,
 * 2: CoA), whether it is a request (direction 1) or a response (0), and the attribute whose value
 * names the realm when the packet is proxied.
 */
public class PacketType {

	public int packetType;
	/**
	 * Values other than 0 and 1 are neither request nor response.
	 */
	public int direction;
	public int port;
	public int proxyAttribute;

	PacketType() {
	}

	PacketType(int packetType, int direction, int port, int proxyAttribute) {
		this.packetType = packetType;
		this.direction = direction;
		this.port = port;
		this.proxyAttribute = proxyAttribute;
	}

	/**
	 * Matches type and port only; direction and proxyAttribute are ignored.
	 */
	boolean equals(int packetType, int port) {
		return this.packetType == packetType && this.port == port;
	}

	public int getPacketType() {
		return packetType;
	}

	public boolean isAuthentication() {
		return port == 0;
	}

	public boolean isAccounting() {
		return port == 1;
	}

	public boolean isCoA() {
		return port == 2;
	}

	public boolean isRequest() {
		return direction == 1;
	}

	public boolean isResponse() {
		return direction == 0;
	}

	/** True for a type that is not one of the standard types of its port. */
	public boolean isExtended() {
		switch (port) {
		// Standard on the authentication port: 1, 2, 3 and 11; Status-Server (12) counts as
		// extended.
		case 0: return packetType != 1 && packetType != 2 && packetType != 3 && packetType != 11;
		case 1: return packetType != 4 && packetType != 5;
		// Any port but 0 and 1 is checked against the CoA and Disconnect range 40 to 45.
		default: return packetType < 40 || packetType > 45;
		}
	}

	/**
	 * The realm: what follows the last proxy character in the value of the proxy attribute, or
	 * null if there is none.
	 */
	public String getRealm(AttributeList list, char proxyCharacter) {
		String value = list.getStringAttribute(proxyAttribute);
		int i;
		// With '@': "a@b@c" gives "c"; "user@" and "user" give null.
		if (value == null || (i = value.lastIndexOf(proxyCharacter)) < 0 || i == value.length() - 1)
			return null;
		return value.substring(i + 1);
	}

	public static String getName(int packetType) {
		switch (packetType) {
		case 1: return "Access-Request";
		case 2: return "Access-Accept";
		case 3: return "Access-Reject";
		case 4: return "Accounting-Request";
		case 5: return "Accounting-Response";
		case 11: return "Access-Challenge";
		case 12: return "Status-Server";
		case 13: return "Status-Client";
		case 40: return "Disconnect-Request";
		case 41: return "Disconnect-ACK";
		case 42: return "Disconnect-NAK";
		case 43: return "CoA-Request";
		case 44: return "CoA-ACK";
		case 45: return "CoA-NAK";
		default: return "Packet-Type-" + packetType;
		}
	}

	public String toString() {
		return getName(packetType) + " (" + packetType + ") port=" + port + " direction=" + direction
				+ " proxyAttribute=" + proxyAttribute;
	}
}
