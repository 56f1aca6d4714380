/*
 * Base for validators over a fixed set of texts: validate accepts a value only if getEnumValues
 * contains it, and getValueOfEnum gives the form written to the tunable.
 */
package com.lorsaza.apps.engage.policy.adv;

import java.util.ArrayList;
import java.util.Set;

public abstract class EnumerationOptionValidator implements AdvancedOptionValidator {
	
	public abstract Set getEnumValues();

	public abstract String getValueOfEnum(Object value);
	
	public abstract ArrayList getEnumAsIndexedList();
	
	public abstract String[] getEnumAsIndexedListValues();

	public void validate(Object value) throws ValidationException {
		// Membership uses equals, so matching is exact and case-sensitive for these string sets.
		if (!getEnumValues().contains(value))
			throw new ValidationException(value + " not in "
					+ getEnumValues());
	}

}
