package com.lorsaza.management.framework.agent;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This is a special case of StatsVarAttribute ...
 * it releases the client from writing code to get the attribute
 * on the correct MBeanServer.
 * 
 * The user needs to supply the attribute name, MBeanServer, ObjectName to be
 * queried and then in few steps get a StatsVar for the corresponding attribute
 */
public class StatsVarMBeanAttribute extends StatsVarAttribute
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
	 * @param server       The MBeanServer on which the MBean is registered
	 * @param name		   The name of the MBean contating the attribute
	 * @param attribute    The name of the attribute
	 */
	public StatsVarMBeanAttribute(String _counterName,
			MBeanServer server,
			ObjectName name,
			String attribute)
	{
		super(_counterName);
		
		mbeanServer = server;
		mbeanName = name;
		attributeName = attribute;
	}
	
	/**
	 * Calculate rate etc
	 * @param _intervalInMillis number of millisec since last call 
	 */
	public void calculateRate(long _intervalInMillis) 
	{
		// This read is followed by more: the inherited calculateRate calls getCounter, which here
		// reads the attribute twice again. The rate uses the last of these reads.
		counter = getCounterValue();		// To update a counter value before calculating a rate
		super.calculateRate(_intervalInMillis);
	}
	
	/**
	 * @return The current counter value
	 */
	public long getCounter()
	{
		// super.getCounter() reads the attribute again and stores that value, so the one fetched
		// here is replaced.
		counter = getCounterValue();
		return super.getCounter();
	}
	
	protected long getCounterValue()
	{
		// The counter reads 0 when there is no server, when the query throws, or when the
		// attribute is null or not a Long, Integer or Short (a Double, for example).
		if (mbeanServer != null)
		{
			try
			{
				Object obj = mbeanServer.getAttribute(mbeanName,attributeName);
				
				if (obj instanceof Long)
				{
					return ((Long)obj).longValue();
				}
			
				if (obj instanceof Integer)
				{
					// Integer and Short values widen to long without loss.
					return ((Integer)obj).intValue();
				}
				
				if (obj instanceof Short)
				{
					return ((Short)obj).shortValue();
				}
			}
			catch (Exception exp)
			{
				return 0;
			}
		}
		
		return 0;
	}
	
	private MBeanServer mbeanServer = null;
	private ObjectName mbeanName = null;
	private String attributeName = null;
}
