/*
 * Periodical bucket that adds a long value, defaulting to 25000000, to the legacy bucket type. It
 * streams id, value, type ordinal and name in that order, and fromStream reads them back in the
 * same order.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaBucketDataPeriodical extends QuotaBucketDataLegacy
{
	private static final int DEFAULT_BUCKET_VALUE = 25000000;
	private long myValue = DEFAULT_BUCKET_VALUE;
	
	public QuotaBucketDataPeriodical (int id, String name)
	{
		super (id, name);
	}

	public long getValue ()
	{
		return myValue;
	}

	public void setValue (long value)
	{
		myValue = value;
	}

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
	
	/**
	 * temp must be a QuotaBucketDataPeriodical. super.copyInternalData resolves to the legacy
	 * version, which copies the base fields and bucket type before the value is copied.
	 */
	public void copyData (QuotaBucketData temp)
	{
		super.copyInternalData (temp);
		myBucketType = ((QuotaBucketDataLegacy) temp).myBucketType;
		myValue = ((QuotaBucketDataPeriodical) temp).myValue;
	}

	public void fromStream (BufferedReader in, Formatter f) throws ImportExportException
	{
		f.readChildSeparator(in);
		setMyId(BasicObject.parseIntValue(in, f, "id"));
		setValue(BasicObject.parseLongValue(in, f, "value"));
		// The stored number is the type's ordinal; getType matches it against the constant ids and
		// throws IllegalArgumentException for an unknown one.
		setBucketType(QuotaBucketDataLegacy.BucketType.getType(BasicObject.parseIntValue(in, f, "type")));
		setMyName(BasicObject.parseStringValue(in, f, "name"));
	}

	public void toStream (PrintStream out, Formatter f)
	{
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, getId(), "id");
		BasicObject.formatValue(out, getValue(), "value");
		BasicObject.formatValue(out, getBucketType ().ordinal (), "type");
		BasicObject.formatValue(out, getName(), "name");
	}
	

}
