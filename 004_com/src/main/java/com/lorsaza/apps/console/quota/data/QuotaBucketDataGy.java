/*
 * Gy bucket that adds a login quota request flag, three non-negative time values and a final unit
 * action to the base fields. copyData and both stream methods carry all of them. Field order must
 * match between toStream and fromStream, and the final unit action travels as its enum ordinal.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaBucketDataGy extends QuotaBucketData
{

	/**
	 * Constant order matters because actions are streamed as ordinals (INVALID 0, TERMINAE 1,
	 * GRANT 2, DEFAULT_POST_BREACH_CONFIGURATION 3), so inserting or reordering constants changes
	 * how existing streams are read back.
	 */
	public enum FinalUnitAction
	{
		INVALID,
		TERMINAE,
		GRANT,
		DEFAULT_POST_BREACH_CONFIGURATION;
		
		/**
		 * Returns display text for each constant; the default branch throws only if a constant is
		 * added without its own case.
		 */
		public String toString ()
		{
			switch (this)
			{
				case INVALID:
					return "Invalid";
				case TERMINAE:
					return "Terminate";
				case GRANT:
					return "Grant";
				case DEFAULT_POST_BREACH_CONFIGURATION:
					return "Post Breach";
				default:
					throw new IllegalArgumentException ("Unkwon type: " + ordinal ());
			}
		}
	};
	
	private boolean myReqQuotaUponLogin = false;
	private long myQuotaConsumptionTime = 0;
	/**
	 * 0xFFFFFFFFL is 4294967295, the largest unsigned 32-bit value, held in a long. These two
	 * defaults equal the holding and validity defaults in QuotaConstants but are written out here,
	 * so changing those constants does not change them.
	 */
	private long myQuotaHoldingTime = 0xFFFFFFFFL; 
	private long myQuotaValidityTime = 0xFFFFFFFFL;
	private FinalUnitAction myFinalUnitAction = QuotaConstants.DEFAULT_FINAL_UNIT_ACTION;

	public QuotaBucketDataGy (int id, String name)
	{
		super (id, name);
	}
	
	
	/**
	 * Object.clone copies every field, including the ones added here; they are primitives, Strings
	 * or an enum, so the copy shares no mutable state.
	 */
	public QuotaBucketData makeCopy ()
	{
		try
		{
			return (QuotaBucketData) clone ();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	
	public void copyData (QuotaBucketData temp)
	{
		// temp must be a QuotaBucketDataGy, otherwise the casts below throw ClassCastException;
		// base fields are copied first, then the Gy fields.
		super.copyInternalData (temp);
		myReqQuotaUponLogin = ((QuotaBucketDataGy) temp).myReqQuotaUponLogin;
		myQuotaConsumptionTime = ((QuotaBucketDataGy) temp).myQuotaConsumptionTime;
		myQuotaHoldingTime = ((QuotaBucketDataGy) temp).myQuotaHoldingTime;
		myQuotaValidityTime = ((QuotaBucketDataGy) temp).myQuotaValidityTime;
		myFinalUnitAction = ((QuotaBucketDataGy) temp).myFinalUnitAction;
	}

	
	public boolean isReqQuotaUponLogin ()
	{
		return myReqQuotaUponLogin;
	}

	public void setReqQuotaUponLogin (boolean reqQuotaUponLogin)
	{
		myReqQuotaUponLogin = reqQuotaUponLogin;
	}

	
	public long getQuotaConsumptionTime ()
	{
		return myQuotaConsumptionTime;
	}


	public void setQuotaConsumptionTime (long quotaConsumptionTime)
	{
		// Zero is accepted; a negative value throws before the field changes, so the previous
		// value is kept.
		if (quotaConsumptionTime < 0)
			throw new IllegalArgumentException ("Set quota consumption time with illegal value:" + quotaConsumptionTime);
		myQuotaConsumptionTime = quotaConsumptionTime;
	}


	public long getQuotaHoldingTime ()
	{
		return myQuotaHoldingTime;
	}


	public void setQuotaHoldingTime (long quotaHoldingTime)
	{
		if (quotaHoldingTime < 0)
			throw new IllegalArgumentException ("Set quota holding time with illegal value:" + quotaHoldingTime);		
		this.myQuotaHoldingTime = quotaHoldingTime;
	}


	public long getQuotaValidityTime ()
	{
		return myQuotaValidityTime;
	}


	public void setQuotaValidityTime (long quotaValidityTime)
	{
		if (quotaValidityTime < 0)
			throw new IllegalArgumentException ("Set quota validity time with illegal value:" + quotaValidityTime);
		myQuotaValidityTime = quotaValidityTime;
	}


	public FinalUnitAction getFinalUnitAction ()
	{
		return myFinalUnitAction;
	}


	public void setFinalUnitAction (FinalUnitAction finalUnitAction)
	{
		this.myFinalUnitAction = finalUnitAction;
	}


	/**
	 * Each setter runs as soon as its value is parsed, so a negative time or an action index
	 * outside 0 to 3 stops the import after earlier fields are already overwritten. An
	 * out-of-range index throws ArrayIndexOutOfBoundsException from values().
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException 
	{
		f.readChildSeparator(in);
		setMyId(BasicObject.parseIntValue(in, f, "id"));
		setMyName(BasicObject.parseStringValue(in, f, "name"));
		setReqQuotaUponLogin(BasicObject.parseBooleanValue(in, f, "reqUponLogin"));
		setQuotaConsumptionTime(BasicObject.parseLongValue(in, f, "quotaConTime"));
		setQuotaHoldingTime(BasicObject.parseLongValue(in, f, "quotaHoldingTime"));
		setQuotaValidityTime(BasicObject.parseLongValue(in, f, "quotaValidityTime"));
		setFinalUnitAction(QuotaBucketDataGy.FinalUnitAction.values()[BasicObject.parseIntValue(in, f, "quotaFinalUnitAction")]);
	}

	public void toStream(PrintStream out, Formatter f) 
	{
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, getId(), "id");
		BasicObject.formatValue(out, getName(), "name");
		BasicObject.formatValue(out, isReqQuotaUponLogin(), "reqUponLogin");
		BasicObject.formatValue(out, getQuotaConsumptionTime (), "quotaConTime");
		BasicObject.formatValue(out, getQuotaHoldingTime (), "quotaHoldingTime");
		BasicObject.formatValue(out, getQuotaValidityTime (), "quotaValidityTime");
		BasicObject.formatValue(out, getFinalUnitAction ().ordinal (), "quotaFinalUnitAction");
	}
}
