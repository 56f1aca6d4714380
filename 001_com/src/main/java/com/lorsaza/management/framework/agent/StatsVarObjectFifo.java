package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.threads.ObjectFIFO;

/**
* A special case of StatsVarAttribute... 
* used to monitor the queue size of a thread - a condition for which is a constructor and a getSize function...
*/
public class StatsVarObjectFifo extends StatsVarAttribute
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
	 * @param objectFifo   The fifo to be monitored
	 */
	public StatsVarObjectFifo(String _counterName, ObjectFIFO objectFifo)
	{
		super(_counterName);
		fifo = objectFifo;
	}
	
	/**
	 * The queue length is the counter, so the rate is the net change in queue length per second. A
	 * RuntimeException from getSize reads as 0.
	 */
	protected long getCounterValue()
	{
		try
		{
			return fifo.getSize();
		}
		catch (RuntimeException exp)
		{
			return 0;
		}
	}
	
	private ObjectFIFO fifo = null;
}
