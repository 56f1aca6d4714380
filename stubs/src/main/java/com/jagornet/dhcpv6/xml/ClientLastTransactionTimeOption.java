/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.ClientLastTransactionTimeOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the lease query client last transaction time element (code 46).
 */
package com.jagornet.dhcpv6.xml;

public class ClientLastTransactionTimeOption {

	public static final class Factory {
		public static ClientLastTransactionTimeOption newInstance() {
			return new ClientLastTransactionTimeOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 46;
	}

	private long clientLastTransactionTime;

	public long getClientLastTransactionTime() {
		return clientLastTransactionTime;
	}

	public void setClientLastTransactionTime(long clientLastTransactionTime) {
		this.clientLastTransactionTime = clientLastTransactionTime;
	}
}
