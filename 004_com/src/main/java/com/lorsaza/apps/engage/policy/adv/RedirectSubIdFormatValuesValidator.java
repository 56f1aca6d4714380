/*
 * Fixed enumeration of four redirect subscriber-ID formats, whose stored value is the position of
 * the chosen label in the list.
 */
package com.lorsaza.apps.engage.policy.adv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RedirectSubIdFormatValuesValidator extends EnumerationOptionValidator {
	private ArrayList valuesArray = new ArrayList();

	public RedirectSubIdFormatValuesValidator() {
		this.valuesArray.add("Complete - n=<user>@<realm>");
		this.valuesArray.add("User only - n=<user>");
		this.valuesArray.add("Realm only - r=<realm>");
		this.valuesArray.add("Separately - n=<user>&r=<realm>");
	}

	public Set getEnumValues() {
		HashSet hashSet = new HashSet();
		hashSet.add(this.valuesArray.get(0));
		hashSet.add(this.valuesArray.get(1));
		hashSet.add(this.valuesArray.get(2));
		hashSet.add(this.valuesArray.get(3));
		return hashSet;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller alter what this validator
	 * offers.
	 */
	public ArrayList getEnumAsIndexedList() {
		return this.valuesArray;
	}

	public String[] getEnumAsIndexedListValues() {
		return ((String[]) this.valuesArray.toArray(new String[0]));
	}

	/**
	 * "User only - n=<user>" gives "1"; a label not in the list gives "-1".
	 */
	public String getValueOfEnum(Object value) {
		return Integer.toString(this.valuesArray.indexOf(value));
	}
}
