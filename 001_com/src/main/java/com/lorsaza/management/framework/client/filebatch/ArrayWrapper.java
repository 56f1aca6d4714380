/*
 * Carries an Object array as a single serializable parameter. The Object constructor casts its
 * argument to Object[], so a primitive array throws ClassCastException. Equality delegates to
 * ArrayUtilities.compare on the two arrays.
 */
package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

/* Container class for arrays as parameters for remote execution.
 */
class ArrayWrapper implements Serializable
{
	private static final long serialVersionUID = 8503591249492804157L;
	
	Object[] array;

	public ArrayWrapper(Object obj)
	{
		array = (Object[])obj;		
	}
	
	public ArrayWrapper(Object[] obj)
	{
		array = obj;	
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ArrayWrapper))
		{
			return false;
		}
		
		return ArrayUtilities.compare(((ArrayWrapper)obj).array, array);
	}
}
