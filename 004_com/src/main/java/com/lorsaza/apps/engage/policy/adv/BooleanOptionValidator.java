/*
 * Accepts exactly "true" or "false", case-sensitive, as Boolean.toString spells them;
 * getValueOfEnum returns the value unchanged, so the tunable gets the same text.
 */
package com.lorsaza.apps.engage.policy.adv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BooleanOptionValidator extends EnumerationOptionValidator {
	
	/**
	 * Order is true then false; getEnumAsIndexedList returns this live list, while validation uses
	 * the separate set from getEnumValues.
	 */
	private ArrayList valuesArray = new ArrayList();
	
	public BooleanOptionValidator() {
		// initialize the values array
		valuesArray.add(Boolean.TRUE.toString());
		valuesArray.add(Boolean.FALSE.toString());
	}
	
	public Set getEnumValues() {
		HashSet hashSet = new HashSet();
		hashSet.add(Boolean.TRUE.toString());
		hashSet.add(Boolean.FALSE.toString());
		return hashSet;
	}

	public ArrayList getEnumAsIndexedList() {
		return valuesArray;
	}

	public String[] getEnumAsIndexedListValues() {
		return (String[])valuesArray.toArray(new String[0]);
	}

	public String getValueOfEnum(Object value) {
		
		return (String)value;
	}

}
