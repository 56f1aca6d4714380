/*
 * Orders objects by String natural ordering and treats all instances as equal comparators.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.util.Comparator;

class StringComparator
implements Comparator
{
    public int compare(Object first, Object second)
    {
     // Any argument that is not a String throws ClassCastException.
     return  ((String)first).compareTo((String)second);
    }


    public boolean equals(Object other)
    {
        if(other instanceof StringComparator)
            return true;
        return false;
    }
}
