/*
 * Restricts an option to three click-stream recognition levels and converts the chosen text to its
 * list index for the tunable.
 */
package com.lorsaza.apps.engage.policy.adv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ClickStreamValuesValidator extends EnumerationOptionValidator {
	private ArrayList valuesArray = new ArrayList();
	
	/**
	 * Order sets the index: no recognition 0, general only 1, detailed 2.
	 */
	public ClickStreamValuesValidator()
	{
		valuesArray.add("No Click Stream Events Recognition");
		
		valuesArray.add("General Click Stream Events Recognition Only");
		
		valuesArray.add("Detailed Click Stream Events Recognition");
	}
	
	public Set getEnumValues() {
		HashSet hashSet = new HashSet();
		hashSet.add(valuesArray.get(0));
		hashSet.add(valuesArray.get(1));
		hashSet.add(valuesArray.get(2));
		return hashSet;
	}

	public ArrayList getEnumAsIndexedList() {
		return valuesArray;
	}

	public String[] getEnumAsIndexedListValues() {
		return (String[])valuesArray.toArray(new String[0]);
	}

	public String getValueOfEnum(Object value) {
		// Example: "Detailed Click Stream Events Recognition" yields "2"; unknown text yields
		// "-1".
		return Integer.toString(valuesArray.indexOf(value));
	}

}
