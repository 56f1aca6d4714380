package com.lorsaza.management.dhcpv6.leasequery.option;

import com.jagornet.dhcpv6.xml.ClientLastTransactionTimeOption;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class represents DHCPv6 Leasequery ClientLastTransactionTimeOption.
 * The DHCPv6 ClientLastTransactionTimeOption is used to indicate elapsed
 * time.
 * This class extends {@link BaseDhcpOption} and utilizes all
 * the common functionality provided there.
 */
public class DhcpClientLastTransactionTimeOption extends
		BaseDhcpOption
{
	private ClientLastTransactionTimeOption clientLastTransactionTimeOption;
	
	/**
	 * Instantiates a new empty DHCPv6 Client Last Transaction Time Option. This constructor
	 * will create a LeaseQuery ClientLastTransactionTimeOption and set it
	 */
	public DhcpClientLastTransactionTimeOption()
	{
		this(null);
	}
	
	/**
	 * Instantiates a new DHCPv6 Client Last Transaction Time Option using the provided
	 * LeaseQuery ClientLastTransactionTimeOption, if it is not null.
	 * @param clientLastTransactionTimeOption the LeaseQuery ClientLastTransactionTimeOption
	 */
	public DhcpClientLastTransactionTimeOption(ClientLastTransactionTimeOption clientLastTransactionTimeOption)
	{
		super();
		if (clientLastTransactionTimeOption != null) {
			this.clientLastTransactionTimeOption = clientLastTransactionTimeOption;
		} else {
			this.clientLastTransactionTimeOption = ClientLastTransactionTimeOption.Factory.newInstance();
		}
	}

	public ClientLastTransactionTimeOption getClientLastTransactionTimeOption() {
		return clientLastTransactionTimeOption;
	}
	
	/**
	 * Sets the Client Last Transaction Time Option.
	 * @param clientLastTransactionTimeOption the DHCPv6 Client Last Transaction Time Option
	 */
	public void setClientLastTransactionTimeOption(ClientLastTransactionTimeOption clientLastTransactionTimeOption) {
		if (clientLastTransactionTimeOption != null) {
			this.clientLastTransactionTimeOption = clientLastTransactionTimeOption;
		}
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#getCode()
	 */
	public int getCode() {
		return clientLastTransactionTimeOption.getCode();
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
		// The length is fixed at 4, matching the 4 bytes encode writes.
		int len = 4;
		return len;
	}
	
    /**
     * {@inheritDoc}
     */
    public ByteBuffer encode() throws IOException
    {
        ByteBuffer buf = super.encodeCodeAndLength();
        // last transaction time is written as 4 bytes
        long clt = clientLastTransactionTimeOption.getClientLastTransactionTime();
        // The value is cast to int, so it must fit in 32 bits. Anything above 2^31-1 becomes
        // negative in the signed view.
        buf.putInt((int)clt);
        
        return (ByteBuffer)buf.flip();
    }

	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#decode(java.nio.ByteBuffer)
	 */
	public void decode(ByteBuffer buf) throws IOException {

		if (buf != null && buf.hasRemaining())
        {
            int len = Util.getUnsignedShort(buf);
            
            // save the offset to the end of this DHCP option
            int eof = buf.position() + len;
			
			// Any bytes beyond the first 4 up to eof are left unread.
			if (buf.position() < eof)
			{
				// The value is read unsigned and kept as a long, so the full 32-bit range survives
				// a decode.
				clientLastTransactionTimeOption.setClientLastTransactionTime(Util.getUnsignedInt(buf));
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
		sb.append("Client Last Transaction Option:");
		sb.append("Last Transaction Time=");
		sb.append(clientLastTransactionTimeOption.getClientLastTransactionTime());
		sb.append(Util.LINE_SEPARATOR);
		return sb.toString();
	}
}
