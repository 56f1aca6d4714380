/*
 * Static helpers that convert IPv4 addresses between an int and a 4-byte array with the most
 * significant byte first, compare the two forms, and format addresses and timestamps for logs.
 */
package com.lorsaza.management.leg;

public class LeaseQueryUtil {

	// set the int IP address in byte array, to be in network format
	public static byte[] getIpAsByteArray(int ipAddress) {
		 byte[]	ipByteArray = new byte[4]; 

		 ipByteArray[0]=(byte)((ipAddress>>24)&0xFF);
		 ipByteArray[1]=(byte)((ipAddress>>16)&0xFF);
		 ipByteArray[2]=(byte)((ipAddress>>8)&0xFF);
		 ipByteArray[3]=(byte)(ipAddress&0xFF);
		 
		 return ipByteArray;
	}

	// read the byte array IP address, that is in network format, to set int IP address
	public static int getIpAsInt(byte[] ipAddressAsByteArray) {
		
		// Each mask drops the sign extension of the byte, e.g. bytes 192, 168, 0, 1 become
		// 0xC0A80001, which is negative as an int.
		int ipAsInt = (((ipAddressAsByteArray[0])<<24)&0xFF000000)+
		(((ipAddressAsByteArray[1])<<16)&0x00FF0000)+
		(((ipAddressAsByteArray[2])<<8)&0x0000FF00)+
		(((ipAddressAsByteArray[3]))&0x000000FF);
		
		return ipAsInt;
	}
	
	public static boolean compareIp(int ipAddress, byte[] ipAddressAsByteArray) {
		byte[] tmp = getIpAsByteArray(ipAddress);
		
		// Byte-by-byte comparison after converting the int; the array needs at least four
		// elements.
		return 		tmp[0] == ipAddressAsByteArray[0] &&
					tmp[1] == ipAddressAsByteArray[1] &&
					tmp[2] == ipAddressAsByteArray[2] &&
					tmp[3] == ipAddressAsByteArray[3]; 
	}

	public static String getIpAsString(byte[] ipAddress) {
		// & 0xFF turns signed bytes into 0 to 255, so byte 192 prints as 192, not -64.
		return String.valueOf(ipAddress[0] & 0xFF) + '.' +
		String.valueOf(ipAddress[1] & 0xFF) + '.' +
		String.valueOf(ipAddress[2] & 0xFF) + '.' +
		String.valueOf(ipAddress[3] & 0xFF);
	}

	public static String getTimeAsString(long t) {
		
		// 0 is the reset value of a session's expiration time, so it prints as "None".
		if(t == 0) {
			return "None";
		}
		
		// Default date style with full time style in the default locale; the result is wrapped in
		// double quotes.
		java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.SimpleDateFormat.DEFAULT, java.text.SimpleDateFormat.FULL);
		return '\"'+df.format(new java.util.Date(t)) + '\"';
	}

}
