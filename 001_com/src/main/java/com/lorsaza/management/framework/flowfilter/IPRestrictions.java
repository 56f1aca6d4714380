package com.lorsaza.management.framework.flowfilter;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.Serializable;

/**
 * Object representing an IP address restriction in flow filter set.
 */
public class IPRestrictions implements Serializable
{
	private static final long serialVersionUID = 2989833001008300526L;

	public static final int MIN = 0;
	
	public static final int MAX = 1;
	
	/**
	 * A compiled RE for pattern matching.
	 */
	private static RE ipRegexp = null;
	
	/**
	 * Minimal IP address as long number.
	 */
    protected long ipMin;
    
    /**
     * Bytes in minimal IP address as strings.
     */
    protected String[] ipMinFields;
    
	/**
	 * Maxmal IP address as long number.
	 */
    protected long ipMax;
    
	/**
	 * Bytes in maximal IP address as strings.
	 */
    protected String[] ipMaxFields;
    
    /**
     * Set to true if these IP should be inverted.
     */
    protected boolean ipInverse;

	public IPRestrictions()
	{
		ipMin = 0L;
		ipMinFields = extractIpBytes(ipMin);
		ipMax = 0L;
		ipMaxFields = extractIpBytes(ipMax);
	}
    
    /**
     * A null other leaves this object at the defaults instead of throwing.
     */
    public IPRestrictions(IPRestrictions other)
    {
    	this();
    	if (other != null)
    	{
    		setIpMin(other.ipMin);
    		setIpMax(other.ipMax);
    		ipInverse = other.ipInverse;
    	}
    }
    
    /**
     * Parse IP settings from string.
     * @param ipMin minimum IP as string 'ip' or as decimal number
     * @param ipMax maximum IP as string 'ip' or as decimal number
     * @param inverse yes or no string indicating inversion of the IP restrictions
     * @throws FlowFilterParameterFormatException if ip settings are illegal
     */
    public IPRestrictions(String ipMin, String ipMax, String inverse) 
    	throws FlowFilterParameterFormatException
    {
    	// The pattern is compiled lazily and held in a static field with no locking, so two
    	// threads may both compile it; each gets an equivalent RE.
    	if (ipRegexp == null)
    	{
    		try {
    			ipRegexp = new RE("^(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)$");
    		} catch (REException e) {
    			throw new RuntimeException("Unexpected regexp exception " + e);
    		}
    	}
    	
    	ipMinFields = new String[4];
    	// Dotted text is split into four fields; any other text is parsed as one decimal or "0x"
    	// hex number. For example 167888998 gives 10.1.181.102.
    	REMatch match = ipRegexp.getMatch(ipMin);
    	if (match != null)
    	{
	    	for (int i = 0; i < ipMinFields.length; ++i)
	    	{
	    		ipMinFields[i] = ipMin.substring(match.getSubStartIndex(i+1), 
	    										 match.getSubEndIndex(i+1));
	    	}
	    	
	    	// The fields keep the text as typed, such as "0x0A", not the normalized decimal. Each
	    	// field must be 0-255.
	    	this.ipMin = createIPAddress(ipMinFields[0], ipMinFields[1], ipMinFields[2], ipMinFields[3]);
    	}
    	else
    	{
    		// The numeric form has no range check, so values above 0xffffffff or below 0 are kept
    		// as given, and the fields show only the low 32 bits.
    		try {
    			this.ipMin = createLong(ipMin);
    		} catch (NumberFormatException e) {
    			throw new FlowFilterParameterFormatException(e.getMessage());
    		}
    		ipMinFields = extractIpBytes(this.ipMin);
    	}
    	
    	ipMaxFields = new String[4];
    	match = ipRegexp.getMatch(ipMax);
    	if (match != null)
    	{
	    	for (int i = 0; i < ipMaxFields.length; ++i)
	    	{
	    		ipMaxFields[i] = ipMax.substring(match.getSubStartIndex(i+1), 
	    										 match.getSubEndIndex(i+1));
	    	}
	    	
	    	this.ipMax = createIPAddress(ipMaxFields[0], ipMaxFields[1], ipMaxFields[2], ipMaxFields[3]);
    	}
    	else
    	{
    		try {
    			this.ipMax = createLong(ipMax);
    		} catch (NumberFormatException e) {
    			throw new FlowFilterParameterFormatException(e.getMessage());
    		}
    		ipMaxFields = extractIpBytes(this.ipMax);
    	}
    	
    	// Only the exact text "yes" turns inversion on; anything else counts as no.
    	if (inverse.equals(FlowFilterLine.INVERSE_TRUE)) ipInverse = true; 
    	else ipInverse = false;
    }
	
    /**
     * Create a long as IP address from 4 strings.
     */
    public static long createIPAddress(String byte1, String byte2,
    							String byte3, String byte4)
    	throws FlowFilterParameterFormatException
    {
    	int b1, b2, b3, b4;
    	try 
		{
    		b1 = createByte(byte1) & 0xff;
    		b2 = createByte(byte2) & 0xff;
    		b3 = createByte(byte3) & 0xff;
    		b4 = createByte(byte4) & 0xff;
		} 
		catch (NumberFormatException e)
		{
			throw new FlowFilterParameterFormatException(e.getMessage());
		}
    	int addr = 0;
    	addr = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    	return ((long)addr) & 0xffffffffL;
    }
    
    /** 
	 * Extract ip bytes as string from the long ip.
	 */
	private static String[] extractIpBytes(long ip)
	{
		String[] bytes = new String[4];
		// The lowest byte goes last, so 0x0A0B0C0D gives {"10","11","12","13"}.
		for (int i = 0; i < 4; ++i)
		{
			int b = (int)(ip & 0xffL);
			bytes[3-i] = b + "";
			ip >>= 8;
		}
		return bytes;
	}

    /**
     * Convert a long ip address into string in dotted format.
     */
	public static String ipLongToString(long ip) {
		String[] bytes = extractIpBytes(ip);
		return bytes[0] + "." + bytes[1] + "." + bytes[2] + "." + bytes[3];
	}
    
    public void setIp(int which, String b1, String b2, String b3, String b4)
    	throws FlowFilterParameterFormatException
    {
    	switch (which)
    	{
    	case MIN: 
    		ipMin = createIPAddress(b1,b2,b3,b4);
    		ipMinFields = extractIpBytes(ipMin);
    		break;
    	case MAX:
    		ipMax = createIPAddress(b1,b2,b3,b4);
    		ipMaxFields = extractIpBytes(ipMax);
    		break;
    	default: 
    		// which must be MIN or MAX.
    		throw new RuntimeException("Unexpected which - " + which);
    	}
    }

    public long getIpMin()
    {
        return ipMin;
    }
    
    public String[] getIpMinFields()
    {
    	return ipMinFields;
    }
    
    public void setIpMin(long min)
    {
    	ipMin = min;
		ipMinFields = extractIpBytes(ipMin);
    }

    public long getIpMax()
    {
        return ipMax;
    }
    
    public String[] getIpMaxFields()
    {
    	return ipMaxFields;
    }
    
    public void setIpMax(long max)
    {
    	ipMax = max;
		ipMaxFields = extractIpBytes(ipMax);
    }

    public void setIpInverse(boolean value)
    {
        ipInverse = value;
    }
    
    public boolean getIpInverse()
    {
    	return ipInverse;
    }
    
	/**
	 * @return false iff this object differs from the default.
	 */
	public boolean isDefault()
	{
		// Default means both bounds are 0 and inversion is off; the field strings are not
		// compared.
		return ipMax == 0 && ipMin == 0 && !ipInverse;
	}
    
    public String toDebugString()
    {
    	return "ipMin = " + ipMin + " , " + ipMinFields[0] + 
    			"." + ipMinFields[1] + "." + ipMinFields[2] + 
    			"." + ipMinFields[3] + "\n" +
    			"ipMax = " + ipMax + " , " +
    			ipMaxFields[0] + "." + ipMaxFields[1] + "." +
    			ipMaxFields[2] + "." + ipMaxFields[3] + "\n" +
    			"ipInverse = " + ipInverse;
    }

    public boolean equals(Object obj)
    {
    	if (!(obj instanceof IPRestrictions))
    		return false;
    	if (obj == this)
    		return true;
    	
    	IPRestrictions other = (IPRestrictions)obj;
    	if (other.ipInverse == ipInverse &&
    		other.ipMin == ipMin &&
    		other.ipMax == ipMax)
    		return true;
    	else return false;
    }
    
    /**
     * The param is in decimal value or in hex value
     */
    private static byte createByte(String b) throws NumberFormatException {
        int k;
        // A "0x" prefix means hex, so "0xff" gives 255. A value outside 0-255 throws
        // NumberFormatException, which createIPAddress turns into
        // FlowFilterParameterFormatException.
        if (b.startsWith("0x")) k = Integer.parseInt(b.substring(2), 16);
        else k = Integer.parseInt(b);
        
        if (k < 0 || k > 255) throw new NumberFormatException(b + " Allowed range is 0-255");
        return (byte) k;
    }
    
    /**
     * The param is in decimal value or in hex value
     */
    private long createLong(String l) throws NumberFormatException {
        long k;
        // A number that cannot be parsed throws a NumberFormatException that is not caught here;
        // the String constructor turns it into
        // FlowFilterParameterFormatException.
        if (l.startsWith("0x")) k = Long.parseLong(l.substring(2), 16);
        else k = Long.parseLong(l);
        return k;
    }

    public static void main(String[] args) throws Exception
    {
    	IPRestrictions ip = new IPRestrictions("167888998", "167889141", "no");
    	System.out.println(ip.toDebugString());
    }

}
