package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The add-on groups of a policy, in the order they were added; names are unique.
 */
public class AddOnGroupArray implements Serializable {

	private ArrayList<AddOnGroup> groups = new ArrayList<AddOnGroup>();

	public void add(AddOnGroup group) throws DuplicateItemException {
		// Only names are checked here; indexes are checked by AddOnGroup.setIndex.
		if (contains(group.getName())) {
			throw new DuplicateItemException("add-on group \"" + group.getName() + "\" already exists");
		}
		groups.add(group);
	}

	public boolean contains(String name) {
		return find(name) != null;
	}

	public AddOnGroup getAddOnGroup(String name) throws ItemNotFoundException {
		AddOnGroup group = find(name);
		if (group == null) {
			throw new ItemNotFoundException("no add-on group named \"" + name + "\"");
		}
		return group;
	}

	public AddOnGroup getAt(int position) {
		// A position outside 0 to getSize() - 1 throws IndexOutOfBoundsException.
		return groups.get(position);
	}

	public int getSize() {
		return groups.size();
	}

	public Iterator iterator() {
		return groups.iterator();
	}

	public void remove(String name) throws ItemNotFoundException {
		// The lookup throws for an unknown name instead of doing nothing.
		groups.remove(getAddOnGroup(name));
	}

	private AddOnGroup find(String name) {
		for (int i = 0; i < groups.size(); i++) {
			// Exact, case-sensitive match; the first group with the name is used.
			if (groups.get(i).getName().equals(name)) {
				return groups.get(i);
			}
		}
		return null;
	}
}
