/*
 * Bucket for the SCE subscriber API kind, holding only the base fields and the legacy bucket type.
 * It streams id, type ordinal and name, and reads them back in that order.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaBucketDataSCESubscriberAPI extends QuotaBucketDataLegacy
{

	public QuotaBucketDataSCESubscriberAPI (int id, String name)
	{
		super (id, name);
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
	 * Through the legacy copyInternalData this copies the base fields and the bucket type, so temp
	 * must be a QuotaBucketDataLegacy.
	 */
	public void copyData (QuotaBucketData temp)
	{
		super.copyInternalData (temp);
	}

	/**
	 * The description is not streamed, so an import leaves it as it was.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException 
	{
		f.readChildSeparator(in);
		setMyId(BasicObject.parseIntValue(in, f, "id"));
		setBucketType(QuotaBucketDataLegacy.BucketType.getType(BasicObject.parseIntValue(in, f, "type")));
		setMyName(BasicObject.parseStringValue(in, f, "name"));
	}

	public void toStream(PrintStream out, Formatter f) 
	{
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, getId(), "id");
		BasicObject.formatValue(out, getBucketType ().ordinal (), "type");
		BasicObject.formatValue(out, getName(), "name");
	}
}
