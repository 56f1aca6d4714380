/*
 * Orders strings by String.compareTo, so sorted archive lists use natural lexicographic order.
 */
package com.lorsaza.management.framework.loader;

import java.util.Comparator;

class StringComparator
	implements Comparator
{
	public int compare(Object first, Object second) {
		return ((String)first).compareTo( (String)second );
	}
	
	public boolean equals(Object obj) {
		return obj == this;
	}			

}
