package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.lorsaza.apps.framework.commons.NamedObject;
import java.util.Iterator;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The BaseCollection of the model; its features are kept by the EMF runtime.
 */
public abstract class BaseCollectionImpl extends DynamicEObjectImpl implements BaseCollection {

	protected BaseCollectionImpl() {
		super();
	}

	/**
	 * Scans the contents in order and returns the first match, or null if none matches. A null
	 * name matches an object whose name is null. Every content must be a NamedObject, or the cast
	 * throws.
	 */
	public NamedObject findByName(String name) {
		for (Iterator iter = getContents().iterator(); iter.hasNext();) {
			NamedObject obj = (NamedObject) iter.next();
			if (name == null ? obj.getName() == null : name.equals(obj.getName())) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * If several contents share an index, the first one in contents order is returned.
	 */
	public IndexedObject findByIndex(int index) {
		for (Iterator iter = getContents().iterator(); iter.hasNext();) {
			IndexedObject obj = (IndexedObject) iter.next();
			if (obj.getIndex() == index) {
				return obj;
			}
		}
		return null;
	}
}
