package com.lorsaza.management.dhcpv6.leasequery.option;

import com.jagornet.dhcpv6.xml.ClientDataOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaAddrOption;
import com.lorsaza.management.dhcpv6.option.DhcpIaPrefixOption;
import com.lorsaza.management.dhcpv6.option.DhcpOptionFactory;
import com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption;
import com.lorsaza.management.dhcpv6.option.base.DhcpOption;
import com.lorsaza.management.dhcpv6.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class represents DHCPv6 Leasequery ClientDataOption.
 * It holds the options of the client, with IA prefix and IA address
 * options kept in separate lists.
 * This class extends {@link BaseDhcpOption} and utilizes all
 * the common functionality provided there.
 */
public class DhcpClientDataOption extends
		BaseDhcpOption
{
	private static Logger log = Logger.getLogger(DhcpClientDataOption.class);
	
	private ClientDataOption clientDataOption;
	/**
	 * The map is keyed by option code, so a second sub-option with the same code replaces the
	 * first.
	 */
	protected Map<Integer, DhcpOption> clientOptions = new HashMap<Integer, DhcpOption>();
	/**
	 * IA prefix and IA address sub-options are listed here and not in clientOptions, because
	 * several may share one code.
	 */
	private List<DhcpIaPrefixOption> iaPrefixOptions = new ArrayList<DhcpIaPrefixOption> (5);
    private List<DhcpIaAddrOption> iaAddrOptions = new ArrayList<DhcpIaAddrOption> (5);
    
	/**
	 * Instantiates a new empty DHCPv6 Client Data Option. This constructor
	 * will create a LeaseQuery ClientDataOption and set it
	 */
	public DhcpClientDataOption()
	{
		this(null);
	}
	
	/**
	 * Instantiates a new DHCPv6 Client Data Option using the provided
	 * LeaseQuery ClientDataOption, if it is not null.
	 * @param clientDataOption the LeaseQuery ClientDataOption
	 */
	public DhcpClientDataOption(ClientDataOption clientDataOption)
	{
		super();
		if (clientDataOption != null) {
			this.clientDataOption = clientDataOption;
		} else {
			this.clientDataOption = ClientDataOption.Factory.newInstance();
		}
	}

	public ClientDataOption getClientDataOption() {
		return clientDataOption;
	}
	
	/**
	 * Sets the client data option.
	 * @param clientDataOption the DHCPv6 Client Data Option
	 */
	public void setClientDataOption(ClientDataOption clientDataOption) {
		if (clientDataOption != null) {
			this.clientDataOption = clientDataOption;
		}
	}

	/**
	 * Get a map of all options in ClientData map
	 * @return The map with the options
	 */
	public Map<Integer, DhcpOption> getClientOptionsMap() {
		return clientOptions;
	}
	
	/**
	 * Set the map of all options in ClientData map
	 * @param dhcpOptions Map of all options in ClientData map
	 */
	public void setClientOptionsMap(
			Map<Integer, DhcpOption> dhcpOptions) {
		this.clientOptions = dhcpOptions;
	}
	
	/**
	 * Checks if a specified option is part of the ClientData map.
	 * The required option is specified with the
	 * option code. Method returns true if such an option exists.
	 * @param optionCode the option code
	 * @return true if the required option exists in the packet
	 */
	public boolean hasOption(int optionCode)
	{
		// Only clientOptions is searched, so IA prefix and address codes are never reported as
		// present.
		if (this.clientOptions.containsKey(optionCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a DhcpOption in ClientData map given an option code.
	 * @param optionCode the option code
	 * @return the Option or null if it doesn't exist
	 */
	public DhcpOption getDhcpOption(int optionCode)
	{
		return this.clientOptions.get(optionCode);
	}
	
	/**
	 * Put all DhcpOptions in ClientData to the map
	 * @param dhcpOptions Map of all the DhcpOptions in ClientData map
	 */
	public void putAllClientOptions(
			Map<Integer, DhcpOption> dhcpOptions) {
		this.clientOptions.putAll(dhcpOptions);
	}
	
	/**
	 * Put a DhcpOption in ClientData to the map
	 * @param dhcpOption DhcpOption in ClientData
	 */
	public void putClientOption(DhcpOption dhcpOption) {
		// This replaces any option already stored under the same code.
		this.clientOptions.put(dhcpOption.getCode(), dhcpOption);
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#getCode()
	 */
	public int getCode() {
		return clientDataOption.getCode();
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.BaseDhcpOption#getDecodedLength()
	 */
	public int getDecodedLength() {
		int len = 0;
		
		if (this.clientDataOption != null)
		{	   
		    for (DhcpOption dhcpOption : this.clientOptions.values())
		    {	
		        // Each sub-option adds 4 bytes for its code and length plus its payload. Example:
		        // two options with payloads of 16 and 2 bytes give 40. The IA prefix and address
		        // lists are counted the same way.
		        len += 4 + dhcpOption.getLength();
		    }
		    for (DhcpOption dhcpOption : this.iaPrefixOptions)
		    {
		        len += 4 + dhcpOption.getLength();
		    }
		    for (DhcpOption dhcpOption : this.iaAddrOptions)
		    {
		        len += 4 + dhcpOption.getLength();
		    }
		}
		return len;
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#getLength()
	 */
	public int getLength() {
		return getDecodedLength();
	}
	
    /* (non-Javadoc)
     * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#encode()
     */
    public ByteBuffer encode() throws IOException
    {
        ByteBuffer buf = super.encodeCodeAndLength();
        if (clientOptions != null)
        {
            // clientOptions is encoded first, then the IA prefix and address lists. HashMap
            // iteration order decides the order of sub-options.
            for (DhcpOption dhcpOption : clientOptions.values())
            {
                ByteBuffer _buf = dhcpOption.encode();
                if (_buf != null) {
                    buf.put(_buf);
                }
            }
        }
        for (DhcpOption dhcpOption : iaPrefixOptions)
        {
            ByteBuffer _buf = dhcpOption.encode();
            if (_buf != null) {
                buf.put(_buf);
            }
        }
        for (DhcpOption dhcpOption : iaAddrOptions)
        {
            ByteBuffer _buf = dhcpOption.encode();
            if (_buf != null) {
                buf.put(_buf);
            }
        }
        // The buffer is flipped so the caller reads from the start of what was written.
        return (ByteBuffer)buf.flip();
    }

	/* (non-Javadoc)
	 * @see com.lorsaza.management.dhcpv6.option.base.DhcpOption#decode(java.nio.ByteBuffer)
	 */
	public void decode(ByteBuffer buf) throws IOException {

		if (buf != null && buf.hasRemaining())
        {
			// The option code is expected to be consumed already, so the buffer starts at the
			// length field.
			int len = Util.getUnsignedShort(buf);
			// eof is an absolute position that marks where this option's payload ends.
			int eof = buf.position() + len;
			if (buf.position() < eof)
			{
			        decodeOptions(buf, eof);
			}
        }
	}
	
	/**
	 * Decodes the sub-options up to the given end position. Stops at the
	 * first option code that the factory does not know.
	 * @param buf the buffer to read from
	 * @param eof the position where this option ends
	 * @throws IOException
	 */
	protected void decodeOptions(ByteBuffer buf, int eof)
		throws IOException
	{
		while (buf.position() < eof)
		{
			int code = Util.getUnsignedShort(buf);
	
			log.debug("Option code=" + code);
	
			DhcpOption option = 
					DhcpOptionFactory.getDhcpOption(code);
			
            if (option == null) {
                // An unknown code stops decoding; the rest up to eof is skipped.
                buf.position(eof);
                break;
            }
			
			// Each sub-option reads its own length and payload from buf.
			option.decode(buf);
            if (option instanceof DhcpIaPrefixOption) {
                iaPrefixOptions.add((DhcpIaPrefixOption) option);
            } else if (option instanceof DhcpIaAddrOption) {
                iaAddrOptions.add((DhcpIaAddrOption) option);
            }else {
                putClientOption(option);
            }
		}
	}
	
	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
    public String toString() {
	    StringBuilder sb = new StringBuilder(Util.LINE_SEPARATOR);
		sb.append("Client Data Option:");
		sb.append(Util.LINE_SEPARATOR);
		// clientDataOption is never null after construction, so this branch always runs.
		if (this.clientDataOption != null) {
		    
			for (DhcpOption dhcpOption : this.clientOptions.values())
			{
				sb.append(dhcpOption.toString());
				sb.append(Util.LINE_SEPARATOR);
			}
			
            for (Iterator iterator = this.iaPrefixOptions.iterator(); iterator.hasNext();) {
                DhcpOption dhcpOption = (DhcpIaPrefixOption) iterator.next();
                sb.append(dhcpOption.toString());
                sb.append(Util.LINE_SEPARATOR);
            }
            
            for (Iterator iterator = this.iaAddrOptions.iterator(); iterator.hasNext();) {
                DhcpOption dhcpOption = (DhcpIaAddrOption) iterator.next();
                sb.append(dhcpOption.toString());
                sb.append(Util.LINE_SEPARATOR);
            }
		}
		return sb.toString();
	}

    /**
     * @return Returns the iaPrefixOptions.
     */
    public List<DhcpIaPrefixOption> getIaPrefixOptions() {
        return iaPrefixOptions;
    }
    
    
    /**
     * @return Returns the iaAddrOptions.
     */
    public List<DhcpIaAddrOption> getIaAddrOptions() {
        return iaAddrOptions;
    }
}
