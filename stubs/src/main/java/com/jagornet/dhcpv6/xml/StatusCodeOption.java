/*
 * Stand-in for the DHCPv6 configuration type com.jagornet.dhcpv6.xml.StatusCodeOption, which Maven Central does
 * not serve. Written from its callers in com.lorsaza.management.dhcpv6 and leg.dhcpv6: the status code element (code 13): code and message.
 */
package com.jagornet.dhcpv6.xml;

public class StatusCodeOption {

	public static final class Factory {
		public static StatusCodeOption newInstance() {
			return new StatusCodeOption();
		}
	}

	/** The DHCPv6 option code of this element. */
	public int getCode() {
		return 13;
	}

	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
