package com.lorsaza.management.framework.agent;

/**
 * This class is the base class of all kind of variable that not 
 * increase while the system runs but depends on some outside service, for example
 * a container of connections to clients, the amount of time the system is been running etc.
 * 
 * To implement a user StatsVar class you must override getCounterValue function.
 */
public abstract class StatsVarAttribute extends StatsVar
{
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Constructor. The statistic variable's name must be unique within a
	 * application. 
	 * 
	 * @param _counterName The user name of the statistic variable. 
	 */
	protected StatsVarAttribute(String _counterName)
	{
		super(_counterName);
	}
	
	/**
	 * Calculate rate etc
	 * @param _intervalInMillis number of millisec since last call 
	 */
	public void calculateRate(long _intervalInMillis) 
	{
		// The outside value is fetched first, so the rate is measured against the value as of this
		// call rather than the last read.
		getCounter();	// To update the counter value before calculating a rate
		super.calculateRate(_intervalInMillis);
	}
	
	/**
	 * @return The current counter value
	 */
	public long getCounter()
	{
		// The outside value overwrites both counters. Any increaseCount or decreaseCount made in
		// between is replaced on the next read.
		counter = getCounterValue();
		nonVolatileCounter = counter;
		return counter;
	}
	
	protected abstract long getCounterValue();
}
