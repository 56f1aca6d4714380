package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Free indexes of indexed collections, and differences of collections of named objects.
 */
public class CollectionUtil {

	/** The least index a new member gets. */
	public static final int MIN_INDEX = 1;

	/** The greatest index a new member gets. */
	public static final int MAX_INDEX = Integer.MAX_VALUE - 1;

	/** The indexes from MIN_INDEX to MAX_INDEX that no member of the collection has, ascending. */
	public static Iterator getAvailableIndexes(IndexedObjectCollection collection) {
		return getAvailableIndexes(collection, MIN_INDEX, MAX_INDEX);
	}

	/** The indexes from minIndex to maxIndex that no member of the collection has, ascending. */
	public static Iterator getAvailableIndexes(IndexedObjectCollection collection, final int minIndex, final int maxIndex) {
		// The used indexes are read once, here. Members added to the collection later are not seen
		// by the iterator, and every member must be an IndexedObject.
		final Set used = new HashSet();
		for (Iterator iter = collection.getContents().iterator(); iter.hasNext();) {
			used.add(new Integer(((IndexedObject) iter.next()).getIndex()));
		}
		return new Iterator() {
			// next is a long, so stepping past maxIndex cannot wrap around. With maxIndex =
			// Integer.MAX_VALUE, next reaches 2147483648 and hasNext turns false. When minIndex >
			// maxIndex, the iterator is empty from the start.
			private long next = findFrom(minIndex);

			private long findFrom(long index) {
				// Skips each run of used indexes. With used {1, 2, 4} and minIndex 1, the iterator
				// yields 3, 5, 6 and so on.
				while (index <= maxIndex && used.contains(new Integer((int) index))) {
					index++;
				}
				return index;
			}

			public boolean hasNext() {
				return next <= maxIndex;
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				Integer result = new Integer((int) next);
				next = findFrom(next + 1);
				return result;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/** The members of the first collection whose name no member of the second has. */
	public static List asymmetricDiffByName(Collection from, Collection others) {
		// Names are matched by equals; a null name matches a null name.
		Set names = names(others);
		List result = new ArrayList();
		for (Iterator iter = from.iterator(); iter.hasNext();) {
			NamedObject obj = (NamedObject) iter.next();
			if (!names.contains(obj.getName())) {
				result.add(obj);
			}
		}
		return result;
	}

	/** The members of the first collection whose name some member of the second has. */
	public static List intersectionSetByName(Collection from, Collection others) {
		Set names = names(others);
		List result = new ArrayList();
		for (Iterator iter = from.iterator(); iter.hasNext();) {
			NamedObject obj = (NamedObject) iter.next();
			if (names.contains(obj.getName())) {
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * The difference from the first collection of named model objects to the second: a member of the
	 * second that no member of the first equals (same name and content) was added, a member of the
	 * first that no member of the second equals was removed.
	 */
	public static CollectionDiff diff(Collection from, Collection to) {
		// Each member is compared with every member of the other side, so the cost grows with the
		// product of the sizes.
		return new CollectionDiffImpl(withoutEqual(to, from), withoutEqual(from, to));
	}

	private static List withoutEqual(Collection objects, Collection others) {
		List result = new ArrayList();
		for (Iterator iter = objects.iterator(); iter.hasNext();) {
			EObject obj = (EObject) iter.next();
			boolean found = false;
			for (Iterator otherIter = others.iterator(); !found && otherIter.hasNext();) {
				// EcoreUtil.equals compares the whole content. A member with the same name but
				// changed content therefore counts as unequal and is both removed and added.
				found = EcoreUtil.equals(obj, (EObject) otherIter.next());
			}
			if (!found) {
				result.add(obj);
			}
		}
		return result;
	}

	private static Set names(Collection objects) {
		Set names = new HashSet();
		for (Iterator iter = objects.iterator(); iter.hasNext();) {
			names.add(((NamedObject) iter.next()).getName());
		}
		return names;
	}
}
