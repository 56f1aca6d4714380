/*
 * Holds the id, name and description that every quota bucket kind shares, and sets the copy
 * contract that subclasses fill in. makeCopy returns a clone, while copyData overwrites this
 * bucket from another of the same kind and starts by calling copyInternalData for the common
 * fields. Subclasses supply their own stream reading and writing.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.policy.QuotaBucketInterface;

public abstract class QuotaBucketData implements Cloneable, Formattable, QuotaBucketInterface
{
	private String myName = null;
	private int myId = 0;
	private String myDescription = "";

	public QuotaBucketData (int id, String name)
	{
		myId = id;
		myName = name;
	}

	public String getName ()
	{
		return myName;
	}
	
	public void setMyName (String name)
	{
		myName = name;
	}
	
	public int getId ()
	{
		return myId;
	}
	
	// Changes the id of this bucket.
	protected void setMyId (int id)
	{
		myId = id;
	}
	
	public void setDescription (String desc)
	{
		myDescription = desc;
	}

	public String getDescription ()
	{
		return myDescription;
	}
	

	/**
	 * Each field goes on its own CRLF-terminated line; for id 3, name "a" and the default empty
	 * description the result is "id: 3\r\nname: a\r\ndescription: \r\n".
	 */
	public String toString ()
	{
		StringBuffer toRet = new StringBuffer ();
		toRet.append ("id: ").append (myId).append ("\r\n");
		toRet.append ("name: ").append (myName).append ("\r\n");
		toRet.append ("description: ").append (myDescription).append ("\r\n");
		return toRet.toString ();
	}
	
	
	//
	//   Copy methods  - Each and sub classes should implement a poper copy method
	//

	public abstract QuotaBucketData makeCopy ();
	
	public abstract void copyData (QuotaBucketData temp);
	
	protected void copyInternalData (QuotaBucketData temp)
	{
		myDescription = temp.myDescription;
		myId = temp.myId;
		myName = temp.myName;
	}
	
	/**
	 * A bucket counts as limited for every id except the unlimited bucket id that QuotaConstants
	 * reads from configuration.
	 */
	public boolean isLimited ()
	{
		if (myId != QuotaConstants.UNLIMITED_QUOTA_BUCKET_ID)
			return true;
		return false;
	}
	
	protected Object clone () throws CloneNotSupportedException 
	{
		return super.clone ();
	}
}
