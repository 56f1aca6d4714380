package com.lorsaza.management.dhcpv6.leasequery.option;

import com.jagornet.dhcpv6.xml.LqClientLinkOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.option.base.BaseIpAddressOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents DHCPv6 Leasequery Client Link Option.
 * This class extends {@link BaseDhcpOption} and utilizes all
 * the common functionality provided there.
 */
public class DhcpLQClientLinkOption extends
		BaseDhcpOption
{
	private LqClientLinkOption lqClientLinkOption;
	/**
	 * The map key is a 1-based position in decode order.
	 */
	protected Map<Integer, String> ipv6LinkAddress = new HashMap<Integer, String>();
	
	/**
	 * Instantiates a new empty Leasequery Client Link Option. This constructor
	 * will create a LeaseQuery ClientLinkOption and set it
	 */
	public DhcpLQClientLinkOption()
	{
		this(null);
	}
	
	/**
	 * Instantiates a new Leasequery Client Link Option using the provided
	 * LeaseQuery ClientLinkOption, if it is not null.
	 * @param lqClientLinkOption the LeaseQuery ClientLinkOption
	 */
	public DhcpLQClientLinkOption(LqClientLinkOption lqClientLinkOption)
	{
		super();
		if (lqClientLinkOption != null) {
			this.lqClientLinkOption = lqClientLinkOption;
		} else {
			this.lqClientLinkOption = LqClientLinkOption.Factory.newInstance();
		}
	}

	/**
	 * Gets the option code.
	 * @return the int option code.
	 */
	public int getCode() {
		return lqClientLinkOption.getCode();
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#getLength()
	 */
	public int getLength() {
		return getDecodedLength();
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption#getDecodedLength()
	 */
	public int getDecodedLength() {
        int len = 0;
        if (ipv6LinkAddress != null) {
            // Each address adds 16 bytes. Example: two addresses give 32.
            len = ipv6LinkAddress.size() * 16;  // N * 16 bytes of ipv6 LinkAddress
        }
		return len;
	}
    
	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#encode()
	 */
	public ByteBuffer encode() throws IOException
	{
        ByteBuffer buf = super.encodeCodeAndLength();
        if (ipv6LinkAddress != null) {
            
            for (String inetAddr : ipv6LinkAddress.values()) {

                // Each stored string is parsed into its 16 address bytes. A string that cannot be
                // resolved throws UnknownHostException.
                InetAddress inet6Addr  = Inet6Address.getByName(inetAddr);
                buf.put(inet6Addr.getAddress());
            }
        }
        return (ByteBuffer)buf.flip();
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#decode(java.nio.ByteBuffer)
	 */
	public void decode(ByteBuffer buf) throws IOException {

        if (buf != null && buf.hasRemaining())
        {
            int len = Util.getUnsignedShort(buf);
            
            int eof = buf.position() + len;
            
            int count = 1;
			// Addresses are read until eof. A length that is not a multiple of 16 will read past
			// this option.
			while (buf.position() < eof)
			{
			    // Decoded entries are added to any entries already present, so decoding twice
			    // leaves both sets.
			    ipv6LinkAddress.put(count, BaseIpAddressOption.decodeIpAddress(buf));
			    count++;
			}
        }
	}
	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
    public String toString() {
		
	    StringBuilder sb = new StringBuilder();
		sb.append("Client Link Option: ");
		if (ipv6LinkAddress != null) {
            
            for (String inetAddr : ipv6LinkAddress.values()) {
                sb.append("[IPv6 Addr=");
                sb.append(inetAddr);
                sb.append("] ");
            }
        }
		return sb.toString();
	}
}
