package com.lorsaza.management.framework.agent;

/**
 * This class is the base class of all statistic variables. After you instantiate
 * a set of statistic variables during your application setup, you may increase or
 * decrease the value by calling <i>increaseCount()</i> or <i>decreaseCount()</i>. The
 * class will keep track of the current counter value, the current rate, the global peak
 * rate and the local peak rate of a statistic variable in a given interval. The global peak
 * rate is kept until the agent is restarted. The local peak rate is kept from last time you
 * call the <i>calculateRate()</i> function. 
 */
public class StatsVar 
{
	/**
	 * Scales a per-millisecond delta to events per second.
	 */
	private static final int INT_1000_VALUE = 1000;

	/**
	 * get an already existing or new instance of StatsVar
	 * @param _counterName - name of counter
	 * @return StatsVar instance
	 */
	public static StatsVar getStatsVar(String _counterName)
	{
		// Reuses a counter already registered under this name, so every caller asking for one name
		// shares one instance and its counts.
		if (Statistics.getInstance().isCounterRegistered(_counterName))
			return Statistics.getInstance().getRegisteredCounter(_counterName);

		return new StatsVar(_counterName);
	}

	/**
	 * Constructor. The statistic variable's name must be unique within a
	 * application. 
	 * 
	 * @param _counterName The user name of the statistic variable. 
	 */
	public StatsVar(String _counterName)
	{
		counterName = _counterName;
		// Registration uses the name, so counterName has to be assigned before this call.
		Statistics.getInstance().registerCounter(this);
	}
	
	public void close()
	{
		Statistics.getInstance().unregisterCounter(counterName);
	}

	/**
	 * get the name of the counter
	 * 
	 * @return The name of the counter
	 */
	public final String getName()
	{
		return counterName;
	}
	
	/**
	 * @return The current counter value
	 */
	public long getCounter()
	{
		return counter;
	}
	
	/**
	 * The non-volatile counter moves with the volatile one on every increase and decrease, but
	 * reset() leaves it alone, so it keeps counting across resets.
	 */
	public long getNonVolatileCounter()
	{
		return nonVolatileCounter;
	}

	/**
	 * Increase the counter value
	 */
	public void increaseCount()
	{
		counter++;
		nonVolatileCounter++;
	}
	
	/**
	 * Decrease the counter value
	 */
	public void decreaseCount()
	{
		counter--;
		nonVolatileCounter--;
	}

	/**
	 * Reset the counter value and the peak rate
	 */
	public void reset()
	{
		// Only the volatile set is cleared here. The non-volatile counter, its last value and its
		// peaks survive.
		counter = 0;
		lastCounter = 0;
		rate = 0;
		globalPeakRate = 0;
		localPeakRate = 0;
	}

	/**
	 * @return Current rate, events/sec
	 */
	public double getRate()
	{
		return rate;
	}
	
	public double getNonVolatileRate()
	{
		return nonVolatileRate;
	}

	/**
	 * @return Global peak rate, events/sec
	 */
	public double getGlobalPeakRate()
	{
		return globalPeakRate;
	}
	
	public double getNonVolatileGlobalPeakRate()
	{
		return nonVolatileGlobalPeakRate;
	}

	/**
	 * @return Local peak rate, events/sec
	 */
	public double getLocalPeakRate()
	{
		return localPeakRate;
	}
	
	public double getNonVolatileLocalPeakRate()
	{
		return nonVolatileLocalPeakRate;
	}

	/**
	 * Reset the local peak rate
	 */
	public void resetLocalPeakRate()
	{
		// Local peaks restart from 0 here, while global peaks are cleared only by reset(). Peaks
		// compare with >, so a falling counter never sets a peak above 0.
		localPeakRate = 0;
		nonVolatileLocalPeakRate = 0;
	}

	/**
	 * Calculate rate etc
	 * @param intervalInMillis number of millisec since last call 
	 */
	public void calculateRate(long intervalInMillis)
	{
		// Both rates use the same interval. Each one saves its counter as the new "last" value, so
		// the next call measures only the change since this one.
		calculateVolatileRate(intervalInMillis);
		calculateNonVolatileRate(intervalInMillis);
	}

	/**
	 * Enables report current counter value when dump results
	 */
	public void enableReportCounter()
	{
		isReportCounter = true;
	}

	/**
	 * Enables report global peak rate when dump results
	 */
	public void enableReportGlobalPeakRate()
	{
		isReportGlobal = true;
	}

	/**
	 * Enables report local peak rate when dump results
	 */
	public void enableReportLocalPeakRate()
	{
		isReportLocal = true;
	}	

	/**
	 * The report flags can only be switched on. Nothing in this class clears them.
	 */
	public final boolean isReportCounter() 
	{
		return isReportCounter;
	}

	public final boolean isReportGlobalPeakRate() 
	{
		return isReportGlobal;
	}

	public final boolean isReportLocalPeakRate() 
	{
		return isReportLocal;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("counterName: "+counterName);
		return buffer.toString();
	}

	private void calculateVolatileRate(long _intervalInMillis)
	{
		// Example: counter moving from 40 to 70 over 1500 ms gives 30*1000/1500 = 20 events/sec. A
		// net decrease gives a negative rate.
		rate = (double)(counter - lastCounter)*INT_1000_VALUE/(double)_intervalInMillis;
		if (rate > globalPeakRate)
			globalPeakRate = rate;
		if (rate > localPeakRate)
			localPeakRate = rate;
		lastCounter = counter;
	}
	
	private void calculateNonVolatileRate(long intervalInMillis)
	{
		nonVolatileRate = (double)(nonVolatileCounter - lastNonVolatileCounter)*INT_1000_VALUE/(double)intervalInMillis;
		if (nonVolatileRate > nonVolatileGlobalPeakRate)
			nonVolatileGlobalPeakRate = nonVolatileRate;
		if (nonVolatileRate > nonVolatileLocalPeakRate)
			nonVolatileLocalPeakRate = nonVolatileRate;
		lastNonVolatileCounter = nonVolatileCounter;
	}

	/**
	 * @return - counter group name
	 */
	public final String getCounterGroupName()
	{
		return counterGroupName;
	}

	/**
	 * @param _counterGroupName - group name
	 */
	public final void setCounterGroupName(String _counterGroupName)
	{
		counterGroupName = _counterGroupName;
	}

	protected String counterName = null;
	protected String counterGroupName = null;
	protected long counter = 0;
	protected long lastCounter = 0;
	protected double rate = 0;
	protected double globalPeakRate = 0;
	protected double localPeakRate = 0;

	protected long nonVolatileCounter = 0;
	protected long lastNonVolatileCounter = 0;
	protected double nonVolatileRate = 0;
	protected double nonVolatileGlobalPeakRate = 0;
	protected double nonVolatileLocalPeakRate = 0;

	protected boolean isReportCounter = false;
	protected boolean isReportGlobal = false;
	protected boolean isReportLocal = false;

}
