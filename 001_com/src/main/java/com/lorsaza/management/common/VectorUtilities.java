/*
 * Converts a Vector to a String or int array or a joined string, and any Collection to a Vector,
 * returning null whenever the input is null rather than an empty result.
 */
package com.lorsaza.management.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class VectorUtilities {

	private VectorUtilities() {
	}

	public static String[] vectorToArray(Vector vec) {
		if (vec == null) {
			return null;
		}
		String[] returnStrings = new String[vec.size()];
		for (int i=0;i < returnStrings.length;i++) {
			// Each element must be non-null, since its toString() is called.
			returnStrings[i] = vec.elementAt(i).toString();
		}
		return returnStrings;
	}

    public static Vector collectionToVector(Collection col) {
        if (col == null) {
            return null;
        }
        Vector returnVector = new Vector(col.size());
        Iterator itr = col.iterator();
        while (itr.hasNext()) {
            returnVector.addElement(itr.next());
        }
        return returnVector;
    }

    public static String vectorToString(String separator, Vector v) {
    	String arr[] = vectorToArray(v);
    	if (arr == null) {
    		return null;
    	}
    	// The joining is left to ArrayUtilities.stringArrayToString, with the given separator.
    	return ArrayUtilities.stringArrayToString(arr, separator);
    }
    
    public static int[] vectorToIntArray(Vector vec) {
        if (vec == null) {
            return null;
        }
        int[] res = new int[vec.size()];

        for (int i = 0; i < res.length;i++) {
            // Every element must be an Integer, or the cast throws ClassCastException.
            res[i] = ((Integer)vec.elementAt(i)).intValue();
        }
        return res;
    }
}
