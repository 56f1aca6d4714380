/*
 * Keeps the registered RADIUS packet types in an array, one entry per packet type and port code.
 * Adding a new key or removing one builds a new array and swaps it in, while re-adding an existing
 * key replaces that slot in place. Search walks the array in order and returns null when nothing
 * matches.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

class PacketTypeList {

	private PacketType list[] = new PacketType[0];
	
	void clear() {
		list = new PacketType[0];
	}
	
	// port 0 = authentication, 1 = accounting, 2 = CoA
	void addAuth(int packetType, int direction, int proxyAttribute) {
		addPT(packetType, direction, 0, proxyAttribute);
	}
	
	void removeAuth(int packetType) {
		removePT(packetType, 0);
	}
	
	void addAcct(int packetType, int direction, int proxyAttribute) {
		addPT(packetType, direction, 1, proxyAttribute);
	}
	
//	Cisco Service Control RADIUS Server
	void addCoA(int packetType, int direction, int proxyAttribute) {
		addPT(packetType, direction, 2, proxyAttribute);
	}	
	
	void removeCoA(int packetType) {
		removePT(packetType, 2);
	}	
	
//	End Cisco Service Control RADIUS Server

	void removeAcct(int packetType) {
		removePT(packetType, 1);
	}
	
	/**
	 * Keeps at most one entry per type and port by overwriting a match; otherwise it copies into
	 * an array one longer and appends, so three entries become four with the new one at index 3.
	 */
	private void addPT(int packetType, int direction, int port, int proxyAttribute) {
		for (int k = 0; k < list.length; k++ ) {
			if ( ( list[k].packetType == packetType) &&
			     ( list[k].port == port) ) {
				list[k] = new PacketType(packetType, direction, port, proxyAttribute);
				return;
			}
		}
		PacketType n[] = new PacketType[list.length + 1];
		System.arraycopy(list, 0, n, 0, list.length);
		n[list.length] = new PacketType(packetType, direction, port, proxyAttribute);
		list = n;
		return;
		
	}
	
	private void removePT(int packetType, int port) {
		if ( (list == null) || (list.length == 0)  ) {
			return;
		}
		// Sized for exactly one removal: with two entries and no match, the second non-match finds
		// f == 1 == n.length and returns, leaving the list unchanged.
		PacketType n[] = new PacketType[list.length - 1];
		int f=0,k=0;
		for (k = 0; k < list.length; k++ ) {
			if ( ( list[k].packetType != packetType) ||
			     ( list[k].port != port) ) {
				if ( f == n.length ) {
					// the packet type is not in the list
					return;
				}
				n[f++] = list[k];
			}
		}
		
		if ( k >= list.length ) {
			list = n;
		}
	}
	
	/**
	 * Returns the first entry for which PacketType.equals(type, port) holds, or null when none
	 * does.
	 */
	PacketType search(int packetType, int port) {
		for (int i = 0; i < list.length; i++) {
			PacketType ptl = list[i];
			if (ptl.equals(packetType, port)) {
				return ptl;
			}
		}
		return null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PacketTypeList:\n");
		for (int i = 0; i < list.length; i++) {
			sb.append(list[i]).append('\n');
		}
		return sb.toString();
	}
}
