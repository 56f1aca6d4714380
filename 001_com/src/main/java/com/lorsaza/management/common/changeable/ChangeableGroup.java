/*
 * Groups change-tracked objects: each added member gets this group as its listener, so a member
 * change runs objectChanged, which marks the group changed and passes the notice up to any group
 * this group belongs to.
 */
package com.lorsaza.management.common.changeable;

import java.util.ArrayList;

public class ChangeableGroup extends ChangeableObject implements ChangeableInterface {

	private static final long serialVersionUID = 1723649197446052343L;


	public String toString() {
		return objectList.toString();
	}

	public ChangeableGroup() {
		this(null);
	}

	public ChangeableGroup(ChangeableObject[] changeableObjects) {
		addChangeableObject(changeableObjects);
	}

	/**
	 * Links the member to this group without recording it in objectList, so toString does not show
	 * it.
	 */
	public void addChangeableObject(ChangeableObject changeableObject) {
		if (changeableObject!=null)
			changeableObject.setChangeableInterface(this);
	}

	public void addChangeableObject(ChangeableObject[] changeableObjects) {
		if (changeableObjects==null)
			return;
		for (int i=0;i<changeableObjects.length;i++) {
			addChangeableObject(changeableObjects[i]);
			objectList.add(changeableObjects[i]);
		}
	}

	public void objectChanged() {
		changed();
	}

	private ArrayList objectList = new ArrayList();

}
