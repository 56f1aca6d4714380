/*
 * Pauses a request sequence for miliDelay milliseconds; it reports success when the sleep
 * completes and false if the thread is interrupted.
 */
package com.lorsaza.management.tools.nas.simulator;

import java.util.Hashtable;

public class NASDelayRequest extends NASRequest
{
	int miliDelay;

	public NASDelayRequest(String requestID, Hashtable knownAttributes, int miliDelay)
	{
		super(requestID,knownAttributes);
		this.miliDelay = miliDelay;
	}

	public boolean performRequest()
	{
		log(2, "sleeping for "+miliDelay+"mili");
		try
		{
			Thread.currentThread().sleep(miliDelay);
			return true;
		}
		catch (InterruptedException e)
		{
			log(2, "sleep interuptted!");
			return false;
		}
	}
}
