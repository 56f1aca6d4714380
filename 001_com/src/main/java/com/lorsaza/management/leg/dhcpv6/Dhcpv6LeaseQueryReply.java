/*
 * Decodes one received DHCPv6 datagram through the inherited DhcpMessage decoder, then caches the
 * message type, the status code and message from option 13, and the sender's address and port. A
 * reply with no status option is recorded as success with code 0. isLeaseQueryReply tests for
 * message type 15 and isActiveReply for status 0.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.jagornet.dhcpv6.xml.StatusCodeOption;
import com.lorsaza.management.dhcpv6.message.DhcpMessage;
import com.lorsaza.management.dhcpv6.option.DhcpStatusCodeOption;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class Dhcpv6LeaseQueryReply extends DhcpMessage 
{
  private static Logger logcat = Logger.getLogger(Dhcpv6LeaseQueryReply.class);
	public static final short LEASE_QUERY_REPLY = 15;
	private InetAddress fromAddress = null;
	private int fromPort = 0;
	private short replyType = 0;
	private int replyStatusCode = 0;
	private String replyStatusMessage = null;
	
	 /**
	  * decode must run first, since getMessageType and getDhcpOption read the decoded message; an
	  * IOException from decoding leaves the constructor and no object is built.
	  */
	 public Dhcpv6LeaseQueryReply(ByteBuffer buffer, InetAddress fromAddress, int fromPort) throws IOException {
	  super.decode(buffer);
	  setReplyType(super.getMessageType());
	  setReplyStatusDetails();
		this.fromAddress = fromAddress;
		this.fromPort = fromPort;
		
	}

	private void setReplyType(short replyType) {
		this.replyType = replyType;
	}

	private void setReplyStatusDetails() {
	  // 13 is the status code option
	  DhcpOption dhcpv6Option = this.getDhcpOption(13);
	  if(dhcpv6Option != null) {
	    // Assumes option 13 was decoded as a DhcpStatusCodeOption; any other class would throw
	    // ClassCastException out of the constructor.
	    DhcpStatusCodeOption dhcpStatusCodeOption = (DhcpStatusCodeOption)dhcpv6Option;
	    StatusCodeOption statusCodeOption = dhcpStatusCodeOption.getStatusCodeOption();
	    this.replyStatusCode = statusCodeOption.getStatusCode();
	    this.replyStatusMessage = statusCodeOption.getMessage();
	  } else {
	    logcat.debug("Status code option not found in the reply. so it is successful reply");
	    this.replyStatusCode = 0;
	    this.replyStatusMessage = " No Status Code in the Reply Message. So it is successfull ";
	  }
	}
	
	public boolean isLeaseQueryReply() {
		return (LEASE_QUERY_REPLY == this.replyType);
	}
	
  /**
   * True both for an explicit status 0 and when the status option was absent.
   */
  public boolean isActiveReply() {
    if( this.replyStatusCode == 0)
      return true;
    else 
      return false;
  }
	
	
	public InetAddress getFromAddress() { return fromAddress; }
	
	public int getFromPort() { return fromPort; }
	
	public short getReplyType() {return replyType;	}
	
	public int getLeaseQueryReplyStatusCode(){ return this.replyStatusCode; }
	
	/**
	 * Names only codes 0 and 7 to 10; any other code, e.g. 5, yields an empty string.
	 */
	public String getLeaseQueryReplyStatusCodeAsString(){ 
	  String replyStatus = "";
	  if(this.replyStatusCode == 0) {
      replyStatus = "SUCCESS (0)";
    } else if (this.replyStatusCode == 7) {
      replyStatus = "UNKNOWN_QUERY_TYPE (7)";
    } else if (this.replyStatusCode == 8) {
      replyStatus = "MALFORMED_QUERY (8)";
    }
    else if (this.replyStatusCode == 9) {
      replyStatus = "NOT_CONFIGURED (9)";
    }
    else if (this.replyStatusCode == 10) {
      replyStatus = "NOT_ALLOWED (10)";
    }
	  return replyStatus;
	}

	public String getReplyStatusMessage(){ return this.replyStatusMessage; }
}
