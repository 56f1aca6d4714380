package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.IPUtilities;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Represents an IP Range objects that is
 * described by an IP and a mask.
 */


public class IPRangeDescriptor implements Serializable {

	long ip;
	long mask;
	
	private String tostring;
	
	public IPRangeDescriptor(String ipRange) {
		this.ip = IPUtilities.createIpAddress(extractIPFromRange(ipRange));
		this.mask = IPUtilities.createIpAddress(extractMaskFromRange(ipRange));
	}

	public IPRangeDescriptor(long ip, long mask) {
		this.ip = ip;
		this.mask = mask;
	}
	
	public IPRangeDescriptor(String ip, String mask) {
		this.ip = IPUtilities.createIpAddress(ip);
		this.mask = IPUtilities.createIpAddress(mask);
	}
	
	String extractIPFromRange(String range) {
		StringTokenizer tok = new StringTokenizer(range,":");
		return tok.nextToken();
	}
	
	String extractMaskFromRange(String range) {
		StringTokenizer tok = new StringTokenizer(range,":");
		tok.nextToken();
		return tok.nextToken();
	}
	
	/**
	 * The text is built once and cached, so ip and mask must not change after the first call or
	 * toString and hashCode go stale.
	 */
	public String toString() {
		
		// To Reduce performance overhead we keep the calculated string
		// inside the object, thus no need to regenerate it
		
		if (tostring == null) {
			// A zero mask prints as "00000000" instead of "0"; other masks are printed without
			// leading zeros.
			String maskStr = (mask==0L)?"00000000":Long.toHexString(mask);
			tostring = IPUtilities.ipLongToString(ip)+":0x"+maskStr;
		}
		return tostring;
	}
	
	/**
	 * Hashing the cached text stays consistent with equals, because equal ip and mask produce
	 * equal text.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null) return(false);
		if (!(obj instanceof IPRangeDescriptor)) return(false);
		IPRangeDescriptor other = (IPRangeDescriptor)obj;
		
		if((ip == other.ip) && (mask == other.mask)) return(true);
		return(false);
	}
}
