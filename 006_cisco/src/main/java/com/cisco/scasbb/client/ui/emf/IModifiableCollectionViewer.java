package com.cisco.scasbb.client.ui.emf;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;

/**
 * Contract for a view that presents a collection that can be modified by using
 * a toolbar.
 * 
 */
public interface IModifiableCollectionViewer {
	/**
	 * @return the control that hold the children
	 */
	public Control getControl();

	/**
	 * @return the viewer of the children.
	 */
	public StructuredViewer getViewer();

	/**
	 * @return the toolbar that contains the standard actions to modify the
	 *         content of the viewer.
	 */
	public StandardToolBarManager getToolBarManager();
}
