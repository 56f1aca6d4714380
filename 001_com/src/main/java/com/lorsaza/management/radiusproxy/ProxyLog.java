/*
 * Passes the LogImpl interface on to a log4j logger. Every write carries a numeric type from 0 to
 * 6 and is dropped when that type is below the inherited level. Trace types map to debug, LOG_MSG
 * to info, LOG_WARNING to warn, and both error types to error. The helper methods choose the type,
 * and writes without a type use the defaultLevel set in the constructor.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;

import org.apache.log4j.Logger;

public class ProxyLog extends LogImpl
{
	private static Logger logcat = Logger.getLogger(ProxyLog.class);
	/**
	 * The types run from least to most severe, because filtering compares them as numbers.
	 */
	public static final int LOG_TRACE_3 = 0;
	public static final int LOG_TRACE_2 = 1;
	public static final int LOG_TRACE_1 = 2;
	public static final int LOG_MSG = 3;
	public static final int LOG_WARNING = 4;
	public static final int LOG_ERROR = 5;
	public static final int LOG_EXCEPTION = 6;

	int defaultLevel = LOG_MSG;
	public ProxyLog(int outputLevel,int defLevel)
	{
		level = outputLevel;
		defaultLevel = defLevel;
	}
	public void write(String name,String logMsg)
	{
		write(defaultLevel,name,logMsg);
	}
	public void open()
	{
		;
	}
	public void write(String logMsg)
	{
		write(defaultLevel,"",logMsg);
	}
	public void close ()
	{
		;
	}
	
	public void write(int type,String name,Object logMsg)
	{
		// With level set to LOG_WARNING (4), a LOG_MSG (3) write is dropped, while LOG_ERROR (5)
		// passes.
		if (type < level)
			return;
		switch (type)
		{
			case LOG_TRACE_3:
			case LOG_TRACE_2:
			case LOG_TRACE_1:
				logcat.debug(new String(name + ": " + (String)logMsg));
				break;
			case LOG_MSG:
				logcat.info(new String(name + ": " + (String)logMsg));
				break;
			case LOG_WARNING:
				logcat.warn(new String(name + ": " + (String)logMsg));
				break;
			case LOG_ERROR:
				logcat.error(new String(name + ": " + (String)logMsg));
				break;
			case LOG_EXCEPTION:
				// For this type logMsg must be a Throwable; for every other type the cast to
				// String needs a String.
				logcat.error(new String(name + ": "),(Throwable)logMsg);
				break;
			default:
				// Any other type that passes the filter is sent again at defaultLevel.
				write(defaultLevel,name,(String)logMsg);
		}
	}
	public void error(String name,String logMsg)
	{
		write(LOG_ERROR,name,logMsg);
	}
	public void warning(String name,String logMsg)
	{
		write(LOG_WARNING,name,logMsg);
	}
	public void echo(String name,String logMsg)
	{
		write(LOG_MSG,name,logMsg);
	}
	public void exception(String name,Throwable t)
	{
		write(LOG_EXCEPTION,name,t);
	}
	public void trace(int type,String name,String logMsg)
	{
		// A type outside the trace range is set to LOG_TRACE_1, so 5 becomes 2 and a trace call
		// never logs above debug.
		if (type < LOG_TRACE_3 || type > LOG_TRACE_1)
			type = LOG_TRACE_1;
		write(type,name,logMsg);
	}
	public void setOutputLevel(int level)
	{
		this.level = level;
	}
}
