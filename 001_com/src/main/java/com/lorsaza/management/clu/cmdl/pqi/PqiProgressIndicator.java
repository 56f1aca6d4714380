/*
 * Turns progress polled from an InstallExecutorMBeanProxy into a fraction for the
 * ProgressIndicator interface. Each getProgress call polls once and reads the maxIndex,
 * currentStage and message entries. In verbose mode it prints the message only when it differs
 * from the last one printed. It returns stage divided by max, and 0.0 on a null or empty result, a
 * missing entry or any exception.
 */
package com.lorsaza.management.clu.cmdl.pqi;

import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.framework.upgrade.InstallExecutorMBeanProxy;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PqiProgressIndicator implements ProgressIndicator
{
	private static Logger logcat = Logger.getLogger(PqiProgressIndicator.class);
	private InstallExecutorMBeanProxy myProxy;
	private boolean myVerbose = false;
	private String myPrevMessage = null;
	private Operation op = null;

	public PqiProgressIndicator(InstallExecutorMBeanProxy proxy, boolean verbose, Operation op)
	{
		this.myProxy = proxy;
		this.myVerbose = verbose;
		this.op = op;
	}

	public double getProgress()
	{
		try
		{
			HashMap result = myProxy.pollProgress();
			if (result == null)
			{
				// Forgetting the last message lets the same text print again once polling yields
				// results.
				myPrevMessage = null;
				return 0.0;
			}
			
			if (result.size() == 0)
			{
				myPrevMessage = null;
				return 0.0;
			}
			
			Integer max = ((Integer) result.get("maxIndex"));
			Integer stage = ((Integer) result.get("currentStage"));
			String msg = ((String) result.get("message"));
			if (myVerbose && msg != null && !msg.equals(myPrevMessage))
			{
				myPrevMessage = msg;
				Operation.println(msg);
			}

			if (max == null || stage == null) 
			{
				return 0.0;
			}
			else
			{
				return ((double) stage.intValue() / max.intValue());
			}
	
		}
		catch(Exception e)
		{
			logcat.error(e, e);
			return 0.0;
		}
	}
}
