/*
 * Lists the descriptions of SvcElemOrderOfPriority in declaration order, rebuilding the list on
 * every call; the other methods derive the array, the set and an entry's position from it.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.cisco.scasbb.backend.classification.impl.SvcElemOrderOfPriority;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ZonePriorityEnumOptionValidator extends EnumerationOptionValidator {

	@Override
	public ArrayList getEnumAsIndexedList() {
		ArrayList enumAsIndexedList = new ArrayList();
		for (SvcElemOrderOfPriority order : SvcElemOrderOfPriority.values()) {
			enumAsIndexedList.add(order.getDesc());
		}
		return enumAsIndexedList;
	}

	@Override
	public String[] getEnumAsIndexedListValues() {
		return ((String[]) getEnumAsIndexedList().toArray(new String[0]));
	}

	@Override
	public Set getEnumValues() {
		return new HashSet(getEnumAsIndexedList());
	}

	@Override
	public String getValueOfEnum(Object value) {
		return Integer.toString(getEnumAsIndexedList().indexOf(value));
	}

}
