package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.IPUtilities;

import java.io.Serializable;
import java.util.StringTokenizer;

public class IPRangeDescriptor implements Serializable {

	private static final long serialVersionUID = -1646441494330204104L;
	private long ip;
	private long mask;
	/**
	 * Cached toString text, built on first use; no shown code changes ip or mask afterwards.
	 */
	private String tostring;
	
	// ipRange has the form "<ip>:<mask>"
	public IPRangeDescriptor(String ipRange)
	{
		this.ip = IPUtilities.createIpAddress(extractIPFromRange(ipRange));
		this.mask = IPUtilities.createIpAddress(extractMaskFromRange(ipRange));
	}
	
	public IPRangeDescriptor(long ip, long mask)
	{
		this.ip = ip;
		this.mask = mask;
	}

	public IPRangeDescriptor(String ip,String mask) {
		
		this.ip = IPUtilities.createIpAddress(ip);
		this.mask = IPUtilities.createIpAddress(mask);
	}

	String extractIPFromRange(String range) {
		
		StringTokenizer tok = new StringTokenizer(range, ":");
		
		return tok.nextToken();
	}

	String extractMaskFromRange(String range) {
		
		StringTokenizer tok = new StringTokenizer(range, ":");
		tok.nextToken();
		
		// A range without a ':' part makes StringTokenizer throw NoSuchElementException;
		// consecutive colons count as one separator.
		return tok.nextToken();
	}

	public String toString()
	{
		if(tostring == null)
			tostring = IPUtilities.ipLongToString(ip) + ":0x" + Long.toHexString(mask);
		
		return tostring;			
	}

	/**
	 * Equal ip and mask always give equal text, so this hash agrees with equals.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	public boolean equals(Object obj) {
		
		if((obj == null) || !(obj instanceof IPRangeDescriptor))
			return false;
		
		IPRangeDescriptor other = (IPRangeDescriptor) obj;
		if((ip != other.ip) || (mask != other.mask))
			return false;
		
		return true;
 }
}
