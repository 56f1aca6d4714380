/*
 * Holds a meter's committed and peak rates and builds their display string once, at construction;
 * toString and hashCode both use that string. The String constructor reads the rates back out of
 * that format, so a meter can be rebuilt from its own toString. equals compares only the two
 * rates, and because the string is built from those same rates, equal meters also hash alike.
 */
package com.lorsaza.management.framework.appconf;

import java.io.Serializable;
import java.util.StringTokenizer;

public class MeterValueDescriptor implements Serializable  {
    private static final long serialVersionUID = -5718906516589036291L;

	long committedRate;
	long peakRate;
	String tostring;
	
	public MeterValueDescriptor(long committedRate, long peakRate) {
	    this.committedRate=committedRate;
	    this.peakRate=peakRate;
	    tostring = "Meter: committed rate: " + committedRate + ", peak rate: " + peakRate;
	}
	
	/**
	 * Splits on space, colon and comma, so "Meter: committed rate: 5, peak rate: 9" gives Meter,
	 * committed, rate, 5, peak, rate, 9. It skips three tokens, parses 5, skips two more, then
	 * parses 9. Text in any other layout throws NoSuchElementException or NumberFormatException.
	 */
	MeterValueDescriptor(String otherMeterToString) {		
		StringTokenizer tok = new StringTokenizer(otherMeterToString, " :,");
		tok.nextToken();
		tok.nextToken();
		tok.nextToken();
		committedRate = Long.parseLong(tok.nextToken());
		tok.nextToken();
		tok.nextToken();
		peakRate = Long.parseLong(tok.nextToken());
		tostring = "Meter: committed rate: " + committedRate + ", peak rate: " + peakRate;
	}
	
	public long getCommittedRate() {
	    return committedRate;    
	}
	
	public long getPeakRate() {
	    return peakRate;
	}

	public String toString() {
	    return tostring;
	}
	
	public int hashCode() {
	    return tostring.hashCode();
	}

	public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof MeterValueDescriptor))
	        return false;
	    MeterValueDescriptor other = (MeterValueDescriptor)obj;
	    if (committedRate == other.committedRate
	        && peakRate == other.peakRate)
	        return true;
	    else 
	        return false;
	}
}
