/*
 * Base for log sinks: subclasses write messages in log, and levelLog filters them by level first.
 */
package com.lorsaza.management.tools.nas.simulator;

public abstract class Logger
{

	public Logger()
	{
		
	}
	public abstract void log(String logEntity, String message);

	public void levelLog(String logEntity, int messageLevel, int minLevel, String message)
	{
		// A minLevel of zero suppresses every message; otherwise, e.g. with minLevel 2, levels 2
		// and 3 pass and level 1 is dropped.
		if (minLevel != 0 && messageLevel >= minLevel)
		{
			log(logEntity, message);
		}
	}
}
