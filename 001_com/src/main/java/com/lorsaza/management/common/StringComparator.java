/*
 * Orders objects as Strings via compareTo; all StringComparator instances count as equal.
 */
package com.lorsaza.management.common;

import java.util.Comparator;

 class StringComparator implements Comparator {
	public int compare(Object A, Object B) {
		return ((String)A).compareTo((String)B);
	}
	public boolean equals(Object A) {
		if (A instanceof StringComparator) return true;
		return false;
	}
}
