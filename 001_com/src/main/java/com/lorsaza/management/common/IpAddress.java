package com.lorsaza.management.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
*Maintains an IPv4 address as an int, with an optional host name.
*/
public class IpAddress implements Comparable {

  protected int address = 0;
  protected String host = null;
  
  /**creates a class with specified address*/
  public IpAddress(int address) {
     setAddress(address);
  }

  /**creates a class with address from four specified bytes*/
  public IpAddress(byte adr1, byte adr2, byte adr3, byte adr4){
     setBytes(adr1,adr2,adr3,adr4);
  }

  /**creates an address from the given string (IpV4 format), Notice parseIp is used to check
   correct format*/
  public IpAddress(String s){
     setAddress((int)parseIp(s));
  }

  /**sets the int to raw IpAddress*/
  public void setAddress(int address){
     this.address = address;
  }

  /**sets the address from the given bytes*/
  public void setBytes(byte addr0,byte addr1,byte addr2,byte addr3){
     // Masking after each shift removes the sign extension of negative bytes. For example byte -1
     // (0xff) becomes 0xff, not 0xffffffff.
     address  =  addr3 & 0xff;
     address |= (addr2 << 8) & 0xff00;
     address |= (addr1 << 16) & 0xff0000;
     address |= (addr0 << 24) & 0xff000000;
  }

  /**sets the address from the given bytes*/
  public void setBytes(byte[] addr){
     address  =  addr[3] & 0xff;
     address |= (addr[2] << 8) & 0xff00;
     address |= (addr[1] << 16) & 0xff0000;
     address |= (addr[0] << 24) & 0xff000000;
  }
  
  /** returns address as int */
  public int  intValue()    { return address; }
  
  /** returns address as long */  
  public long longValue()   { return (long) address; }

  /**
   * Returns the four octets in network order: the most significant octet is at index 0.
   */
  public byte[] bytesValues() { 
      byte[] bytes = new byte[4];
      for (int i=0 ; i < 4 ; i++)
          bytes[3-i] = (byte) ((address>>>(i*8))&0xff);
      return bytes;
  }
  
  /** parse a readable ip-address into the integer notation
   * 
   * @param host ip-address in readable (dotted) form, e.g., "10.1.2.3"
   * @return integer notation of the ip number
   * @throws NumberFormatException the string did not contain exactly four numbers, it contained
   *   non-numeric characters or an octet is out of bounds.
   */
  public static long parseIp(String host) throws NumberFormatException {
    long address = 0L;

    int segmentStartPos = -1;
    int segmentEndPos = -1;

    for (int curSegm = 0; curSegm < 4; curSegm++) {
      segmentEndPos = host.indexOf('.', segmentStartPos+1);
      if (segmentEndPos < 0) {
        if (curSegm != 3) {
          throw new NumberFormatException(
            "too few segments found ("+(curSegm+1)+" instead of 4): "+host);
        }
        segmentEndPos = host.length();
      }
      
      int nVal;
      try {
        // Integer.parseInt accepts a leading sign, so "+1" passes and "-0" gives 0. An empty
        // segment, such as in "1..2.3", fails with NumberFormatException.
        nVal = Integer.parseInt(host.substring(
          segmentStartPos+1, segmentEndPos));
      } catch (NumberFormatException nfx) {
        // non-digit character
        nVal = 0;
        throw new NumberFormatException(
          "non-digit character found in octet "+(curSegm+1)+": "+host);
      }
      
      if ((nVal < 0) || (nVal > 255)) {
        throw new NumberFormatException(
          "octet "+(curSegm+1)+" is out of bounds: "+host);
      }
      
      // The cast to byte makes octets of 128 and above negative. Masking with the octet's own bit
      // position removes the sign extension. For example 200 becomes byte -56, and after the shift
      // by 24 and the mask it contributes 0xC8000000.
      address |= (long) ((byte)nVal << ((3-curSegm) * 8) & (0xFF << ((3-curSegm) * 8)));
      segmentStartPos = segmentEndPos;
    }

    // make sure that we're at the end of the string
    if (segmentEndPos != host.length()) {
      throw new NumberFormatException("too many segments: "+host);
    }

    return address;
  }

  public static String toString(int address) {
  	// The signed shift is harmless here because each octet is masked with 0xFF.
  	String text= new String(((address>>24)&0xFF)+"."+
                             ((address>>16)&0xFF)+"."+
			                 ((address>>8)&0xFF)+"."+
			                 (address&0xFF));
	return text;
  }

  /** returns IpAddress as a string.  Example: 10.5.6.7*/
  public String toString(){
	return toString(address);
  }
  
  /**
   * hashCode uses the address, but equals is not overridden, so two equal addresses are not equal
   * under equals.
   */
  public int hashCode() {
    return address;
  }
  
  public int compareTo(IpAddress anotherIpAddress) {
    int thisAdr = address ^ Integer.MIN_VALUE;
    int anotherAdr = anotherIpAddress.address ^ Integer.MIN_VALUE;
    return (thisAdr<anotherAdr ? -1 : (thisAdr==anotherAdr ? 0 : 1));
  }

  /**
   * implements java.lang.Comparable
   * @param aThat the other object (will be cast to IpAddress)
   * @return see java.lang.Comparable
   */
  public int compareTo(Object aThat) {
    return compareTo((IpAddress)aThat);
  }

  public void setHost(String host) {
      this.host = host;
  }

  public String getHost() {
      // Falls back to dotted form when no host name has been set or resolution failed.
      return (host == null) ? toString() : host;
  }

  public String resolveHost() {
     try {
        // This does a reverse DNS lookup and can block. When no name is found the host name is the
        // dotted address itself.
        setHost(InetAddress.getAllByName(toString())[0].getHostName());
     }catch (UnknownHostException uhe) {
        setHost(null);
     }
     
     return getHost();
  }
}
