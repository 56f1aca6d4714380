package com.lorsaza.apps.console.model;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This is a sub-class for ListModel classes.
 * Common functions to the ListModel classes defined here.
 **/
public abstract class AbstractBasicListModel extends AbstractListModel {

	/**
	 * Returns the icon for the list entry at index; subclasses define the valid index range.
	 */
	public abstract Icon getIconAt(int index);

	public abstract String getToolTipAt(int index);


	/**
	 * Icons come from the shared ResourceManager factory so every list model loads them the same
	 * way.
	 */
	protected ImageIcon createImageIcon(String filename, String description) {
		return ResourceManager.getDefault().getFactory().createImageIcon(filename, description);
	}


}
