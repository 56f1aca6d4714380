package com.lorsaza.apps.engage.policy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A package combination: a base package plus at most one add-on package from each add-on group
 * (slot i of the add-on names belongs to group i + 1). The combination is applied as its own
 * package, whose name is the combo's name. The combo indices are the base package index followed
 * by each chosen add-on's index above Policy.MAX_POLICY_APPLY_PACKAGES, comma separated ("3,2").
 */
public class PackageCombo implements Serializable {

	private String name;
	private int index;
	private String basePackageName;
	/**
	 * Always MAX_ADD_ON_GROUPS long; setAddOnGroupNamesArray keeps that length.
	 */
	private String[] addOnGroupNamesArray = new String[Policy.MAX_ADD_ON_GROUPS];
	private String comboIndices = "";

	/** the combos created together with this one, in the wizard that made them */
	private ArrayList<PackageCombo> packageComboList;

	/**
	 * Leaves name, base package and combo list null, index 0 and combo indices empty.
	 */
	public PackageCombo() {
	}

	/**
	 * Builds a combo from the wizard's fields. The combo under edit, if any, gives its index; the
	 * list holds every combo the same wizard run created.
	 */
	public PackageCombo(String name, String basePackageName, String[] addOnGroupNames,
			PackageCombo editedCombo, ArrayList<PackageCombo> packageComboList) {
		this.name = name;
		this.basePackageName = basePackageName;
		setAddOnGroupNamesArray(addOnGroupNames);
		// A new combo with no edited one keeps index 0 and empty combo indices.
		if (editedCombo != null) {
			this.index = editedCombo.getIndex();
			this.comboIndices = editedCombo.comboIndices;
		}
		// The list is shared with the caller, not copied.
		this.packageComboList = packageComboList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getBasePackageName() {
		return basePackageName;
	}

	public void setBasePackageName(String basePackageName) {
		this.basePackageName = basePackageName;
	}

	/**
	 * One slot per add-on group; an empty or null slot means no add-on from that group.
	 */
	public String[] getAddOnGroupNamesArray() {
		// Returns the internal array, so writes to it change this combo.
		return addOnGroupNamesArray;
	}

	/**
	 * Copies the names into the slots; a shorter array leaves the remaining slots empty.
	 */
	public void setAddOnGroupNamesArray(String[] names) {
		// A fresh array each time, so later changes to the caller's array do not reach this combo.
		addOnGroupNamesArray = new String[Policy.MAX_ADD_ON_GROUPS];
		if (names != null) {
			// Names past the last slot are dropped; missing ones leave null slots.
			System.arraycopy(names, 0, addOnGroupNamesArray, 0,
					Math.min(names.length, addOnGroupNamesArray.length));
		}
	}

	public void setAddOnGroupArrayValues(int slot, String packageName) {
		// The slot runs from 0 to MAX_ADD_ON_GROUPS - 1 and belongs to group slot + 1; any other
		// slot throws ArrayIndexOutOfBoundsException.
		addOnGroupNamesArray[slot] = packageName;
	}

	public void setComboIndices(String comboIndices) {
		this.comboIndices = comboIndices;
	}

	public ArrayList<PackageCombo> getPackageComboList() {
		return packageComboList;
	}
}
