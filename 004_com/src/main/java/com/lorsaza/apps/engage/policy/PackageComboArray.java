package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The package combos of a policy, in the order they were added; names are unique. The console
 * also keeps filtered copies of it for its search table.
 */
public class PackageComboArray implements Serializable {

	/**
	 * Transient: null after deserialization until setPolicy is called.
	 */
	private transient Policy policy;

	/** the combos; the search table reads its size directly */
	public ArrayList<PackageCombo> array = new ArrayList<PackageCombo>();

	public PackageComboArray() {
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public void add(PackageCombo combo) throws DuplicateItemException {
		// With a name already present, nothing is added.
		if (contains(combo.getName())) {
			throw new DuplicateItemException("package combo \"" + combo.getName() + "\" already exists");
		}
		array.add(combo);
	}

	public boolean contains(String name) {
		return getIndexOfItem(name) != -1;
	}

	/**
	 * Position of the combo with the given name, or -1.
	 */
	public int getIndexOfItem(String name) {
		for (int i = 0; i < array.size(); i++) {
			// Exact, case-sensitive match; the first combo with the name wins.
			if (array.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public PackageCombo getAt(int position) throws ItemNotFoundException {
		if (position < 0 || position >= array.size()) {
			// A bad position gives ItemNotFoundException, not IndexOutOfBoundsException.
			throw new ItemNotFoundException(position);
		}
		return array.get(position);
	}

	public PackageCombo getPackageCombo(String name) throws ItemNotFoundException {
		int position = getIndexOfItem(name);
		if (position == -1) {
			throw new ItemNotFoundException("no package combo named \"" + name + "\"");
		}
		return array.get(position);
	}

	/**
	 * Whether a combo already has the given combo index.
	 */
	public boolean isComboIndexUsed(int comboIndex) {
		for (int i = 0; i < array.size(); i++) {
			// Compares combo indices, not list positions.
			if (array.get(i).getIndex() == comboIndex) {
				return true;
			}
		}
		return false;
	}

	public int getSize() {
		return array.size();
	}

	public Iterator iterator() {
		return array.iterator();
	}

	public void remove(int position) throws ItemNotFoundException {
		// Checks the position first, so an invalid one throws before anything is removed.
		getAt(position);
		array.remove(position);
	}

	public void remove(String name) throws ItemNotFoundException {
		// An unknown name throws before removal.
		remove(getPackageComboPosition(name));
	}

	public void remove(PackageCombo combo) throws ItemNotFoundException {
		// PackageCombo does not override equals, so only this very instance is removed.
		if (!array.remove(combo)) {
			throw new ItemNotFoundException("package combo \"" + combo.getName() + "\" is not in the list");
		}
	}

	/**
	 * Takes a combo out of a filtered copy shown in the search table.
	 */
	public void removePackageComboFromFilterTable(int position) throws ItemNotFoundException {
		// Same as remove(position) on this array.
		remove(position);
	}

	public void removePackageComboFromFilterTable(String name) throws ItemNotFoundException {
		remove(name);
	}

	public void removeAllPackageCombosFromFilterTable() {
		// Empties this array only; the combos themselves are not changed.
		array.clear();
	}

	private int getPackageComboPosition(String name) throws ItemNotFoundException {
		int position = getIndexOfItem(name);
		if (position == -1) {
			throw new ItemNotFoundException("no package combo named \"" + name + "\"");
		}
		return position;
	}
}
