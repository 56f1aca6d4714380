/*
 * Restricts an option to three enforcement texts and maps the chosen text to its list position as
 * a string, "0", "1" or "2", which DefaultApplyExecutor writes to the tunable.
 * convertValueOfEnumIfNeeded renames the three older texts to their current equivalents, so values
 * saved in older formats still pass validation on load.
 */
package com.lorsaza.apps.engage.policy.adv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BwcEnforcementValidator extends EnumerationOptionValidator {
	private ArrayList valuesArray = new ArrayList();
	
	/**
	 * Older wording; used only as inputs to convertValueOfEnumIfNeeded, never in the allowed set.
	 */
	private static final String USE_P2P_AND_IM_BWCS = "Use P2P and IM BWCs (strict enforcement)";

	private static final String USE_DEFAULT_SERVICE_BWCS = "Use Default Service BWCs (relaxed enforcement)";

	private static final String ALLOW_UNLIMITED_BW = "Allow unlimited bandwidth (no enforcement)";
	
	private static final String SCE_TO_USE_P2P_AND_IM_BWCS = "SCE to use relevant P2P or IM Service BWCs";
	
	private static final String SCE_TO_USE_DEFAULT_SERVICE_BWCS = "SCE to use Default Service BWCs";
	
	private static final String NO_SCE_ENFORCEMENT = "No SCE enforcement (results in unlimited BW)";
	
	
	/**
	 * Insertion order fixes each index: P2P or IM service choice 0, default service 1, no
	 * enforcement 2.
	 */
	public BwcEnforcementValidator() {
		valuesArray.add(SCE_TO_USE_P2P_AND_IM_BWCS);
		valuesArray.add(SCE_TO_USE_DEFAULT_SERVICE_BWCS);
		valuesArray.add(NO_SCE_ENFORCEMENT);
	}
	
	/**
	 * Built from the list, so validation and indexing accept the same texts.
	 */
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
		
		// Text not in the list gives "-1"; validation normally rules that out first.
		return Integer.toString(valuesArray.indexOf(value));//return values for SCE
	}
	
	/**
	 * Example: "Allow unlimited bandwidth (no enforcement)" becomes "No SCE enforcement (results
	 * in unlimited BW)"; any other text, including current wording, is returned as is.
	 */
	public static String convertValueOfEnumIfNeeded(String value)
	{
		if(value.equals(USE_P2P_AND_IM_BWCS))
			return SCE_TO_USE_P2P_AND_IM_BWCS;
		else if(value.equals(USE_DEFAULT_SERVICE_BWCS))
			return SCE_TO_USE_DEFAULT_SERVICE_BWCS;
		else if(value.equals(ALLOW_UNLIMITED_BW))
			return NO_SCE_ENFORCEMENT;
		else 
			return value;
	}

}
