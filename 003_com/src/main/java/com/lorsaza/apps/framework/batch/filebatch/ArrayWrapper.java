/*
 * Wraps an object array so it can be serialized and compared through ArrayUtilities.compare rather
 * than by reference; the batch decoder reads method signatures out of these wrappers.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

class ArrayWrapper implements Serializable
{
    private static final long serialVersionUID = 3546646490484585783L;
    Object[] array;
    
    public ArrayWrapper(Object obj)
    {
        // The cast throws ClassCastException at construction when the argument is not an Object
        // array.
        array = (Object[])obj;
    }
    
    public ArrayWrapper(Object[] obj)
    {
        array = obj;
    }

    public boolean equals(Object obj)
    {
        if(!(obj instanceof ArrayWrapper))
        {
            return false;
        }
        // Equality comes entirely from ArrayUtilities.compare on the two wrapped arrays.
        return ArrayUtilities.compare(((ArrayWrapper) obj).array,array);
    }
}
