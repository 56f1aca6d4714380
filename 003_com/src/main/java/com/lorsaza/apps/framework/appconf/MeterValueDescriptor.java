package com.lorsaza.apps.framework.appconf;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * In tuning, Meter value descriptor
 */
public class MeterValueDescriptor implements Serializable
{
	long committedRate;
    long peakRate;

    /* cached text representation, also used as the hash-code source */
    String tostring;	
	public MeterValueDescriptor(long committedRate, long peakRate)
	{
		this.committedRate = committedRate;
		this.peakRate = peakRate;
        tostring = "Meter: committed rate: "+committedRate+", peak rate: "+peakRate;
	}

	/** used for reconstructing the meter from the toString() representation */
    MeterValueDescriptor(String otherMeterToString)
    {
        // Space, colon and comma all act as delimiters, so "Meter: committed rate: 10, peak rate:
        // 20" gives the tokens Meter, committed, rate, 10, peak, rate, 20.
        StringTokenizer tok = new StringTokenizer(otherMeterToString , " :,");
        tok.nextToken(); // "Meter"
        tok.nextToken(); // "committed"
        tok.nextToken(); // "rate"
        committedRate = Long.parseLong(tok.nextToken()); 
        tok.nextToken(); // "peak"
        tok.nextToken(); // "rate"
        peakRate = Long.parseLong(tok.nextToken());
        // The text is rebuilt from the parsed numbers, so extra spacing in the input does not
        // reach hashCode.
        tostring = "Meter: committed rate: "+committedRate+", peak rate: "+peakRate;
    }
	
	/** Get committed rate. */
	public long getCommittedRate()
	{
	    return committedRate;
    }

    /** Get peak rate. */
    public long getPeakRate()
    {
	    return peakRate;
    }

    public String toString()
    {
        return tostring;
    }

    public int hashCode()
    {
        return tostring.hashCode();
    }

    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof MeterValueDescriptor))
            return false;
        MeterValueDescriptor other = (MeterValueDescriptor)obj;
        if(committedRate == other.committedRate && peakRate == other.peakRate)
            return true;
        return false;
    }

}
