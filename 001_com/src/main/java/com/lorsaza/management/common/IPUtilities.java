/*
 * Static helpers that move IPv4 addresses between forms: hostnames and literals through
 * InetAddress; dotted, hex and plain-number strings; and unsigned 32-bit values held in a long.
 * parseDottedIpToLong is the core parser. parseToRange, parseToTunneledIpRange,
 * parseToGenericRange and createIpAddress build on it, and ipLongToString turns a long back into
 * dotted text. The array helpers map parallel arrays, or arrays of strings, index by index into
 * IpRange, TunneledIpRange, IpRangeAndExpirationTime, Community and Vlan objects. The class has no
 * instance state, only its two static fields.
 */
package com.lorsaza.management.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtilities {
	 
	/**
	 * Splits a tunneled range string at its first "@" into the range before it and the VPN name
	 * after it, as parseToTunneledIpRange does.
	 */
	private static String VPN_SEPARATOR = "@";
	/**
	 * Mask that keeps the low 32 bits, so an int whose top bit is set becomes its unsigned value
	 * in a long instead of a negative number.
	 */
	public static final long IP_INT_TO_LONG_CONST = 0x00000000FFFFFFFFL; 

	/**
	 * Resolves the name with InetAddress.getByName, which may do a DNS lookup, and returns the
	 * textual address. Throws UnknownHostException if resolution fails.
	 */
	public static String converstHostNameToIp(String hostName) throws UnknownHostException{
		InetAddress result = InetAddress.getByName(hostName);
		return result.getHostAddress();
	}

	/**
	 * getHostName may do a reverse lookup for a literal address; if no name is found, the textual
	 * address is returned instead.
	 */
	public static String converstIPToHostName(String ip) throws UnknownHostException{
		InetAddress result = InetAddress.getByName(ip);
		return result.getHostName();
	}

	/**
	 * Both arguments are resolved first, and InetAddress equality compares the addresses rather
	 * than the strings, so a hostname and its own IP literal compare equal.
	 */
	public static boolean compareAddress(String hostOrIp1, String hostOrIp2) throws UnknownHostException {
		InetAddress result1 = InetAddress.getByName(hostOrIp1);
		InetAddress result2 = InetAddress.getByName(hostOrIp2);
		return result1.equals(result2);
	}

	// Parses the param as a hex number, a plain number or a dotted IP address.
	public static long createIpAddress(String ip) throws NumberFormatException {
		// Try Hex base numbers
		if ( (ip.startsWith("0x") || ip.startsWith("0X")) && 
				!ip.substring(2).startsWith("-") ) {
			// The forms are tried in order: hex after a 0x or 0X prefix, then a plain decimal
			// number with no dot, then dotted notation. A failing numeric branch swallows its
			// exception and falls through. For example, "0x0A000001" gives 167772161 and "42"
			// gives 42.
			try {
				return Long.parseLong(ip.substring(2),16);
			} catch (NumberFormatException e) {
			}        
		}
		// Try integer base number
		if ( !ip.startsWith("-") && ip.indexOf('.') == -1 ) {
			try {
				return Long.parseLong(ip);
			} catch (NumberFormatException e) {
			}
		}
		// Negative forms skip both numeric branches and land here, where the dotted parser rejects
		// them. A NumberFormatException seen by the caller therefore always comes from
		// parseDottedIpToLong.
		return parseDottedIpToLong(ip);
	}

	/**
	 * Convert a dotted ip address to long format. 
	 * 
	 * @param s Dotted IP address to parse
	 * @return parsed ip address
	 * @throws NumberFormatException The ip address is not in corect format.
	 */
	public static long parseDottedIpToLong(String s)
	throws NumberFormatException {
		long                address = 0;
		int                 dotPos = -1;
		int                 nextDotPos = -1;
		int                 i;

		for ( i = 0; i < 4; i++ ) {
			nextDotPos = s.indexOf('.', dotPos+1);

			// Only the fourth octet may run to the end of the string; running out of dots earlier,
			// as in "1.2.3", is an error.
			if ( nextDotPos < 0 ) {
				if ( i != 3 ) 
					throw new NumberFormatException("can't parse " + s + " into an IP"); 

				nextDotPos = s.length();
			}
			int val;
			try {
				// An empty or non-numeric segment, as in "1..2.3", fails here and is rethrown with
				// the whole input in the message.
				val = Integer.parseInt(s.substring(dotPos+1, nextDotPos));
			} catch(NumberFormatException e) {
				val = 0;
				throw new NumberFormatException("can't parse " + s + " into an IP"); 
			}

			if ( (val < 0) || (val > 255) ) 
				throw new NumberFormatException("can't parse " + s + " into an IP"); 

			address |= ((((long)val) << (3-i)*8) & (((long)255) << (3-i)*8));
			dotPos = nextDotPos;
		}
		// After four octets, the last one must have ended at the end of the string. "1.2.3.4.5" is
		// rejected because its fourth segment stops at the fifth dot.
		if ( nextDotPos != s.length() ) 
			throw new NumberFormatException("can't parse " + s + " into an IP"); 

		return address;
	}

	/**
	 * Returns null for a null array; otherwise it builds one range per string at the same index.
	 * The first bad string aborts the whole call with its exception.
	 */
	public static IpRange[] parseToRanges(String[] ips) throws NumberFormatException{
		IpRange[] ipRanges = null;
		if (ips != null){
			ipRanges = new IpRange[ips.length];
			for (int i=0 ; i<ips.length ; i++){
				ipRanges[i] = parseToRange(ips[i]);
			}
		}
		return ipRanges;
	}

	/**
	 * Same contract as parseToRanges, applied to tunneled strings.
	 */
	public static TunneledIpRange[] parseToTunneledIpRanges(String[] tunneledIps) throws NumberFormatException{
		TunneledIpRange[] ipRanges = null;
		if (tunneledIps != null){
			ipRanges = new TunneledIpRange[tunneledIps.length];
			for (int i=0 ; i<tunneledIps.length ; i++){
				ipRanges[i] = parseToTunneledIpRange(tunneledIps[i]);
			}
		}
		return ipRanges;
	}   

	public static TunneledIpRange parseToTunneledIpRange(String tunneledIp)
	throws NumberFormatException{
		if (tunneledIp != null){
			int vpnPos = tunneledIp.indexOf(VPN_SEPARATOR);
			if (vpnPos == -1){
				return new TunneledIpRange(tunneledIp);
			}
			String ipString = tunneledIp.substring(0, vpnPos);
			IpRange range = parseToRange(ipString);
			String vpnString = tunneledIp.substring(vpnPos+1);
			return new TunneledIpRange(range, vpnString);
		}
		return null;
	}   

	public static String convertIPv4FromHEXtoString(String hexIpv4) throws NumberFormatException {
		StringBuffer ipv4 = new StringBuffer();
		if (hexIpv4.length()== 8) {        
			for (int i=2 ; i<=hexIpv4.length() ; i+=2) {        	        	
				if (i == 2)  {
					ipv4.append(Integer.parseInt(hexIpv4.substring(0, i), 16));			
				} else {
					ipv4.append(Integer.parseInt(hexIpv4.substring(i-2, i), 16));
				}
				if (i < 8) {
					ipv4.append(".");
				} 				   	
			}    
		} else {
			throw new NumberFormatException("The hexIpv4 lenght is not eight "+hexIpv4);
		}
		return ipv4.toString();
	}     

	public static String convertStringIpv4toHexa(String ipv4) {
		String[] ip = ipv4.split("\\.");
		StringBuffer sb = new StringBuffer();
		for (String oct : ip) {
			String o = Integer.toHexString(Integer.valueOf(oct));
			if (o.length() < 2) {
				o = "0" + o;
			}
			sb.append(o);
		}
		return sb.toString();
	}
	
	public static IpRange parseToRange(String ip ) throws NumberFormatException {
		IpRange ipRange = null;

		if (ip != null){
			// Find significant bits
			int pos = ip.indexOf('/');
			long ipl = 0;
			byte range = 32;
			if ( pos > 0 ) {
				ipl = parseDottedIpToLong(ip.substring(0, pos));
				range = Byte.parseByte(ip.substring(pos+1));
			} else {
				ipl = parseDottedIpToLong(ip);
			}
			ipRange = IpRange.createFromSignificantBits(ipl, range);
		}
		return ipRange;
	}

	public static IpRange parseIPV6ToRange(String ip )
	throws NumberFormatException, ArrayIndexOutOfBoundsException {
		IpRange ipRange = null;
		if (ip != null){
			// Only the first row of the IPV6Utilities result is used: entries 0 and 1 become the
			// two address longs, and entry 2, cast to short, becomes the prefix.
			long[][]  ipv6AddressAsLong = IPV6Utilities.getIPv6StringAsLong(ip);
			ipRange = new IpRange(ipv6AddressAsLong[0][0], ipv6AddressAsLong[0][1],
					(short)ipv6AddressAsLong[0][2]);
		}
		return ipRange;
	}

	public static GenericIpRange parseToGenericRange(String ipRange)
	throws NumberFormatException {
		if (ipRange != null){
			int pos = ipRange.indexOf('-');
			long ip1 = parseDottedIpToLong(ipRange.substring(0, pos));
			long ip2 = parseDottedIpToLong(ipRange.substring(pos+1));
			return new GenericIpRange(ip1, ip2); 
		}
		return null;
	}

	public static long createIPAddress(String byte1, String byte2,
			String byte3, String byte4) throws NumberFormatException {
		// createByte checks each part is in 0..255. The 0xFF masks undo the sign extension of the
		// byte cast: 200 becomes byte -56, then 200 again.
		int b1 = createByte(byte1) & 0x000000FF;
		int b2 = createByte(byte2) & 0x000000FF;
		int b3 = createByte(byte3) & 0x000000FF;
		int b4 = createByte(byte4) & 0x000000FF;
		int addr = 0;
		addr =  b1 << 24 | b2 << 16 | b3 << 8 | b4;
		return addr & IP_INT_TO_LONG_CONST;
	}

	private static byte createByte(String b) throws NumberFormatException {
		int k;
		// A lowercase "0x" prefix selects hex; everything else is parsed as decimal.
		if (b.startsWith("0x")) { 
			k =Integer.parseInt(b.substring(2),16);
		} else {
			k =Integer.parseInt(b);
		}        
		if (k >= 0 && k <= 255) { 
			return (byte) k;
		}
		throw new NumberFormatException(b + " Allowed range is 0-255");
	}

	private static String[] extractIpBytes(long ip) {
		String[] bytes = new String[4];
		// Takes the lowest byte first and stores it from index 3 down, so only the low 32 bits of
		// the long matter and index 0 holds the top octet.
		for ( int i=0; i<4; i++ ) {
			int b = (int)(ip & 0xFF);
			bytes[3-i] = b+"";
			ip >>= 8;
		}
		return bytes;
	}

	public static String ipLongToString(long ip) {
		String[] bytes = extractIpBytes(ip);
		return bytes[0] + '.' + bytes[1] + '.' + bytes[2] + '.' + bytes[3];
	}


	/**
	 * Prints the long and hex values of a few sample addresses. Any throwable is printed and ends
	 * the process with status 1.
	 */
	public static void main( String []args ) {
		try {
			String ip = "255.255.255.255";
			System.out.println("Parse " + ip + " long = " + 
					parseDottedIpToLong(ip) + " = 0x" +
					Long.toHexString(parseDottedIpToLong(ip)));
			String ip1 = "196.1.2.3";
			System.out.println("Parse " + ip1 + " long = " + 
					parseDottedIpToLong(ip1) + " = 0x" +
					Long.toHexString(parseDottedIpToLong(ip1)));
			String ip2 = "1.2.3.4";
			System.out.println("Parse " + ip2 + " long = " + 
					parseDottedIpToLong(ip2) + " = 0x" +
					Long.toHexString(parseDottedIpToLong(ip2)));
			System.out.println(parseDottedIpToLong("10.78.248.74") );
		} catch( Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	public static IpRange[] convertIpAndExpTimeArrayToIpArray(IpRangeAndExpirationTime[] ipExp) {
		IpRange[] ips = null;
		if (ipExp != null){
			ips = new IpRange[ipExp.length];
			for (int i = 0 ; i < ipExp.length ; ++i){
				IpRangeAndExpirationTime ipRange = ipExp[i];
				// Each range is cloned with clone(false) when its prefix is negative and
				// clone(true) otherwise. Null input gives null, and the result keeps the input's
				// order.
				if (ipRange.getIpRange().prefix < 0){
					ips[i] = (IpRange)ipExp[i].getIpRange().clone(false);
				} else {
					ips[i] = (IpRange)ipExp[i].getIpRange().clone(true);
				}
			}
		}
		return ips;
	}

	public static IpRangeAndExpirationTime[] convertIpArrayToIpAndExpTimeArray(IpRange[] ips) {
		IpRangeAndExpirationTime[] ipExp = null;
		if (ips != null){
			ipExp = new IpRangeAndExpirationTime[ips.length];
			for (int i = 0 ; i < ips.length ; ++i){
				IpRange ipRange = ips[i];
				// Same clone rule as above; each copy is wrapped with the one-argument
				// IpRangeAndExpirationTime constructor.
				if (ipRange.prefix < 0){
					ipExp[i] = new IpRangeAndExpirationTime((IpRange)ips[i].clone(false));
				} else {
					ipExp[i] = new IpRangeAndExpirationTime((IpRange)ips[i].clone(true));
				}
			}
		}
		return ipExp;
	}

	public static String[] convertIpArrayToStringArray(IpRange[] ips) {
		String[] ipStr = null;
		if (ips != null){
			ipStr = new String[ips.length];
			for (int i = 0 ; i < ips.length ; ++i){
				ipStr[i] = ips[i].toString();
			}
		}
		return ipStr;
	}

	public static String[] convertIpArrayAndVpnToStringArray(IpRange[] ips, String vpn) {
		String[] tunneledIpStr = null;
		if (ips != null && vpn != null){
			tunneledIpStr = new String[ips.length];
			for (int i = 0 ; i < ips.length ; ++i){
				// Joins each range's text to the VPN with '@', the separator
				// parseToTunneledIpRange splits on. Null is returned if either argument is null.
				tunneledIpStr[i] = ips[i].toString() + '@' + vpn;
			}
		}
		return tunneledIpStr;
	}

	public static final IpRange[] createIpRanges(long[] ips, int[] significantBits) {
		// Unlike the parse helpers, null or empty input yields an empty array, not null. The
		// arrays are parallel: significantBits needs an entry for each ip, and each int is cast to
		// byte.
		if (ips == null || ips.length == 0){
			return new IpRange[0];
		} else {
			IpRange[] ranges = new IpRange[ips.length];
			for (int i = 0; i < ranges.length; ++i) {
				ranges[i] = IpRange.createFromSignificantBits(ips[i], (byte)significantBits[i]);
			}
			return ranges;
		}
	} 

	public static final IpRange[] createIpRanges(long[] ips, long[] ipsP2, int[] significantBits, short[] prefixes) {

		if (ips == null || ips.length == 0){
			return new IpRange[0];
		} else {
			IpRange[] ranges = new IpRange[ips.length];
			for (int i = 0; i < ranges.length; ++i) {
				// A prefix of -1 selects the significant-bits form; any other value builds the
				// range from both longs and the prefix.
				ranges[i] = (prefixes[i] == -1) ? 
						IpRange.createFromSignificantBits(ips[i], (byte)significantBits[i]) : 
							new IpRange(ips[i], ipsP2[i], prefixes[i]);
			}
			return ranges;
		}
	}

	public static final IpRangeAndExpirationTime[] createIpRangesAndExpTime(long[] ips, long[] ipsP2, int[] significantBits, short[] prefixes,
			long[] leases) {
		IpRange[] ranges = createIpRanges(ips, ipsP2, significantBits, prefixes);
		// leases is paired with the ranges index by index. When there are no ranges, the method
		// returns before leases is read.
		if (ranges.length == 0){
			return new IpRangeAndExpirationTime[0];
		} else {
			IpRangeAndExpirationTime[] ipexps = new IpRangeAndExpirationTime[ranges.length];
			for (int i = 0 ; i < ipexps.length ; ++i){
				ipexps[i] = new IpRangeAndExpirationTime(ranges[i], leases[i]);
			}
			return ipexps;
		}
	}

	public static final TunneledIpRange[] createTunneledIpRanges(long[] ips, int[] significantBits, String[] vpns) {
		IpRange[] ranges = createIpRanges(ips, significantBits);
		if (ranges.length == 0){
			return new TunneledIpRange[0];
		} else {
			TunneledIpRange[] tirs = new TunneledIpRange[ranges.length];
			for (int i = 0 ; i < tirs.length ; ++i){
				tirs[i] = new TunneledIpRange(ranges[i], vpns[i]);
			}
			return tirs;
		}
	}

	public static final TunneledIpRange[] createTunneledIpRanges(long[] ips, int[] significantBits, String[] vpns, long[] communities) {
		IpRange[] ranges = createIpRanges(ips, significantBits);
		if (ranges.length == 0){
			return new TunneledIpRange[0];
		} else {
			TunneledIpRange[] tirs = new TunneledIpRange[ranges.length];
			for (int i = 0 ; i < tirs.length ; ++i){
				// A community value of -1 means none, so the range gets only the VPN name;
				// otherwise the value and VPN together form a Community.
				if (communities[i] == -1){
					tirs[i] = new TunneledIpRange(ranges[i], vpns[i]);
				} else {
					tirs[i] = new TunneledIpRange(ranges[i], new Community(communities[i], vpns[i]));
				}
			}
			return tirs;
		}
	}

	/**
	 Creates Community from long and from VPN
	 @param comm
	 @param vpns
	 @return Community array of the comm and vpns
	 */
	public static final Community[] createCommunities(long[] comm, String[] vpns) {
		// Only comm is null-checked; vpns must have at least comm.length entries.
		if (comm == null){
			return new Community[0];
		} else {
			Community[] c = new Community[comm.length];
			for (int i = 0 ; i < c.length ; ++i){
				c[i] = new Community(comm[i], vpns[i]);
			}
			return c;
		}
	}

	/**
	 Returns Vlan array from int array of tunnel IDs
	 @param tunnelIDs
	 @return Vlan array from tunnel IDs
	 */
	public static final Vlan[] createTunnelIDs(int[] tunnelIDs){
		// A null array gives an empty result; otherwise each int becomes one Vlan, in the same
		// order.
		if (tunnelIDs == null){
			return new Vlan[0];
		} else {
			Vlan[] vlans = new Vlan[tunnelIDs.length];
			for (int i = 0 ; i < tunnelIDs.length ; ++i){
				vlans[i] = new Vlan(tunnelIDs[i]);
			}
			return vlans;
		}
	}
}
