/*
 * Keeps a running minimum, maximum and exponentially weighted average of long samples under a
 * name, and formats them for display.
 */
package com.lorsaza.management.radiusproxy;

public class BasicStatiscticsImpl {
		
	String name = null;

	
	double average = 0;
	/**
	 * min and max start at the extreme long values so the first sample replaces both; the getters
	 * return these values until then.
	 */
	long min = Long.MAX_VALUE;
	long max = Long.MIN_VALUE;
	double alpha = 0.15;	// increase weight of last inputs  
	boolean firstTime = true;
	
	public BasicStatiscticsImpl(String name)  {
		this.name = name;
	}
	
	public synchronized void setStatisticsValue(long val) {
			
		if (min > val) {
			min = val;
		}
		
		if (max < val) {
			max = val;
		}
		if (firstTime) {
			firstTime = false;
			average = val;
		}	else {
			// Each new sample gets weight alpha: with average 100 and value 200, the result is
			// 0.15*200 + 0.85*100 = 115.
			average =  alpha * val + (1-alpha) * average;
		} 
	}
	
	public String toString() {
		if (firstTime) return new String(name + ": no data was gathered");
		
		return new String(name + ": " + "min=" + min + " max=" + max + " average=" + average);
			
	}
	public long getMin() { return min; }
	public long getMax() { return max; }
	public double getAverage() { return average; }
}	// BasicStatiscticsImpl
