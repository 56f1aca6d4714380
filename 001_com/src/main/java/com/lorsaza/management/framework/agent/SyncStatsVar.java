package com.lorsaza.management.framework.agent;

/**
 * This class is the base class of statistic variables that need to be incremented
 * or decremented together. After you instantiate a set of statistic variables during
 * your application setup, you may increase or decrease the value by calling 
 * <i>increaseCount()</i> or <i>decreaseCount()</i>. 
 * 
 * This class inherits all the functionality from StatsVar with one difference - it 
 * synchronizes the functions increaseCount(), decreaseCount() and reset. The user 
 * must construct a SyncStatsVar class via a function to make sure the SyncStatsVar
 * has the same syncronizer object.
 * Calling any of the calculation functions does not sync the SyncStatsVar instance.
 * The user of SyncStatsVar will later use it exactly or almost exactly like a StatsVar.
 */
public class SyncStatsVar extends StatsVar
{
	/**
	 * Constructor. The statistic variable's name must be unique within a
	 * application. 
	 * 
	 * @param counterName The user name of the statistic variable. 
	 */
	public SyncStatsVar(String counterName)
	{
		super(counterName);
	}
	
	public void decreaseCount()
	{
		// Locking this instance keeps the paired updates of the volatile and non-volatile counters
		// together. calculateRate and the getters take no lock.
		synchronized (this)
		{
			super.decreaseCount();
		}
	}

	public void increaseCount()
	{
		synchronized (this)
		{
			super.increaseCount();
		}
	}

	public void reset()
	{
		synchronized (this)
		{
			super.reset();
		}
	}
	
	/**
	 * Unlike StatsVar.getStatsVar, an existing counter is reset before being returned. The cast
	 * throws ClassCastException if the name belongs to a counter of another type.
	 */
	public static SyncStatsVar createSyncStatsVar(String counterName)
	{
		if (Statistics.getInstance().isCounterRegistered(counterName))
		{
			SyncStatsVar ssv = (SyncStatsVar)Statistics.getInstance().getRegisteredCounter(counterName);
			ssv.reset();
			return ssv;
		}
		
		return new SyncStatsVar(counterName);
	}
}
