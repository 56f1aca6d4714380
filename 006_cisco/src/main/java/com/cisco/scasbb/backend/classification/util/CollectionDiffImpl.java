package com.cisco.scasbb.backend.classification.util;

import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link CollectionDiff} of named objects, which can also be applied to a collection.
 */
public class CollectionDiffImpl implements CollectionDiff {

	private final Collection addedElements;

	private final Collection removedElements;

	/**
	 * Keeps the given collections themselves, and the getters hand back those same objects.
	 */
	public CollectionDiffImpl(Collection addedElements, Collection removedElements) {
		this.addedElements = addedElements;
		this.removedElements = removedElements;
	}

	public Collection getAddedElements() {
		return addedElements;
	}

	public Collection getRemovedElements() {
		return removedElements;
	}

	/**
	 * Applies removals and additions to the target: each member named as a removed element leaves it,
	 * then each added element takes the place of the member of its name, or is appended when there is
	 * none.
	 */
	public void merge(Collection target, Collection removed, Collection added) {
		// Removals run first. In a list target, a member changed in both lists is removed and then
		// appended, so it moves to the end. merge works on its arguments, not on this diff's
		// lists.
		for (Iterator iter = removed.iterator(); iter.hasNext();) {
			Object member = findByName(target, ((NamedObject) iter.next()).getName());
			if (member != null) {
				target.remove(member);
			}
		}
		// Iterates a copy of the added elements, so the added collection may be the target itself.
		for (Iterator iter = new ArrayList(added).iterator(); iter.hasNext();) {
			Object element = iter.next();
			Object member = findByName(target, ((NamedObject) element).getName());
			// In a list the new element takes the old one's position. Any other collection loses
			// the old member and has the new one added.
			if (member != null && target instanceof List) {
				List list = (List) target;
				list.set(list.indexOf(member), element);
			} else {
				if (member != null) {
					target.remove(member);
				}
				target.add(element);
			}
		}
	}

	/**
	 * Two null names match. Only the first match is returned, so with duplicate names only one
	 * member is removed or replaced.
	 */
	private static Object findByName(Collection collection, String name) {
		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			Object member = iter.next();
			String memberName = ((NamedObject) member).getName();
			if (memberName == null ? name == null : memberName.equals(name)) {
				return member;
			}
		}
		return null;
	}
}
