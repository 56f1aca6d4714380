/*
 * Plain holder for one remote RADIUS target: its name, address, authentication and accounting
 * ports, shared secret and a NAS-id flag.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.InetAddress;

public class ProxyTarget {

	public String targetName;
	public InetAddress targetAddr;
	public int authPort;
	public int acctPort;
	public String secret;
	public boolean NASIdEnforced;

}
