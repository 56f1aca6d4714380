package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A group of add-on packages; a package combo takes at most one add-on from each group. Groups
 * are numbered from 1 to Policy.MAX_ADD_ON_GROUPS, and both names and numbers are unique in the
 * policy.
 */
public class AddOnGroup implements Serializable {

	/**
	 * Transient: after deserialization it is null, and then findOther finds no other group.
	 */
	private transient Policy policy;
	private String name = "";
	private String description = "";
	/**
	 * Stays 0 until setIndex is called.
	 */
	private int index;

	public AddOnGroup(Policy policy) {
		this.policy = policy;
	}

	public Policy getPolicy() {
		return policy;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) throws DuplicateItemException {
		// -1 is never a stored index, so only the name is matched.
		AddOnGroup other = findOther(newName, -1);
		if (other != null) {
			throw new DuplicateItemException("add-on group \"" + newName + "\" already exists");
		}
		name = newName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * @throws IllegalArgumentException for a number outside 1 to Policy.MAX_ADD_ON_GROUPS
	 * @throws DuplicateItemException when another group of the policy has the number
	 */
	public void setIndex(int newIndex) throws DuplicateItemException {
		if (newIndex < 1 || newIndex > Policy.MAX_ADD_ON_GROUPS) {
			throw new IllegalArgumentException("add-on group index must be between 1 and "
					+ Policy.MAX_ADD_ON_GROUPS);
		}
		// equals(null) is always false, so only the index is matched.
		if (findOther(null, newIndex) != null) {
			throw new DuplicateItemException("add-on group index " + newIndex + " is already used");
		}
		index = newIndex;
	}

	private AddOnGroup findOther(String otherName, int otherIndex) {
		if (policy == null || policy.getAddOnGroupList() == null) {
			return null;
		}
		for (Iterator iter = policy.getAddOnGroupList().iterator(); iter.hasNext();) {
			AddOnGroup group = (AddOnGroup) iter.next();
			// Skips this group, so setting its own current name or index again is not a duplicate.
			if (group != this && (group.name.equals(otherName) || group.index == otherIndex)) {
				return group;
			}
		}
		return null;
	}
}
