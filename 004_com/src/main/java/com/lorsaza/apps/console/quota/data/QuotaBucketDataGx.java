/*
 * Gx bucket with no fields beyond id, name and description. Copying reuses the base class logic,
 * and streaming writes a child separator followed by id and then name.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaBucketDataGx extends QuotaBucketData
{

	public QuotaBucketDataGx (int id, String name)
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

	
	public void copyData (QuotaBucketData temp)
	{
		super.copyInternalData (temp);
	}

	
	/**
	 * Fields are read in the same order toStream writes them. The description is neither written
	 * nor read, so an import leaves it unchanged.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException 
	{
		f.readChildSeparator(in);
		setMyId(BasicObject.parseIntValue(in, f, "id"));
		setMyName(BasicObject.parseStringValue(in, f, "name"));
	}

	public void toStream(PrintStream out, Formatter f) 
	{
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, getId(), "id");
		BasicObject.formatValue(out, getName(), "name");
	}
	
}
