/*
 * Network element filter that accepts an element only if its logical name is in a given list and
 * its type passes a type test. It appends the name of each accepted element to a caller-supplied
 * Vector, which it never clears.
 */
package com.lorsaza.management.common;

import com.lorsaza.management.umserver.networkmodel.NetworkElement;
import com.lorsaza.management.umserver.networkmodel.NetworkElementFilter;

import java.util.Vector;

class NENamesFilter implements NetworkElementFilter {

	Vector res;
	String[] localNames;
	String localType;
	boolean complementary;

	NENamesFilter(Vector res, String names[],
			String localType, boolean complementary) {
		this.res = res;
		localNames = names;
		this.localType = localType;
		this.complementary = complementary;
	}

	public boolean accpet(NetworkElement elm) {

		boolean cont = false;
		for (int i = 0; i < localNames.length; i++) {
			if (localNames[i].equals(elm.getLogicalName())) {
				cont = true;
			}

		}
		if (!cont)
			return false;

		// The type all skips the type test. It accepts every listed element when complementary is
		// false and none when it is true.
		if (localType.equals("all")) {
			if (complementary == false) {
				res.addElement(elm.getLogicalName());
				return true;
			} else
				return false;
		}

		// Accepts a type equal to localType when complementary is false, and a different type when
		// it is true. Example: with names {a}, type X and complementary true, element a of type Y
		// is accepted.
		if (elm.getType().equals(localType) == !complementary) {

			res.addElement(elm.getLogicalName());
			return true;
		}

		return false;
	}
}
