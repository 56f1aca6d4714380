/*
 * Builds a composite with a tool bar above a multi-selection tree viewer, exposed through the
 * modifiable collection viewer contract so callers can fill the tool bar manager with actions and
 * give the viewer its content. The constructor sets up a form layout: the tool bar is pinned to
 * the top and both sides, and the tree is attached below it and stretched over the remaining
 * space, so the tool bar must be created before the tree.
 */
package com.cisco.scasbb.client.ui.emf;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

public class ModifiableTreeViewer extends Composite implements
		IModifiableCollectionViewer {

	private TreeViewer filteredComboTree = null;

	private StandardToolBarManager toolBarManager;

	private ToolBar toolBar;

	/**
	 * This is the default constructor
	 */
	public ModifiableTreeViewer(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		FormLayout formLayout = new FormLayout();

		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		formLayout.spacing = 0;

		setLayout(formLayout);

		// Creates toolBar where users add or remove items.
		createToolBar();
		// set the layout for the tool bar
		FormData data = createAndSetFormData(toolBar);
		data.right = new FormAttachment(100, -2);
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(0, 5);

		// Runs after the tool bar exists because the tree's top edge is attached to that tool bar.
		createTree();
	}

	// This method initializes the tool bar.
	private void createToolBar() {
		toolBarManager = new StandardToolBarManager();
		toolBar = toolBarManager.createControl(this);
	}

	private void createTree() {
		FormData formData = new FormData();
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.top = new FormAttachment(toolBar, 5);
		filteredComboTree = new TreeViewer(this, SWT.MULTI | SWT.BORDER);
		filteredComboTree.getControl().setLayoutData(formData);
	}

	/**
	 * A type of form initializer
	 */
	private FormData createAndSetFormData(Control control) {
		// Reuses layout data already set on the control, which must then be a FormData.
		if (control.getLayoutData() != null) {
			return (FormData) control.getLayoutData();
		} else {
			FormData data = new FormData();
			control.setLayoutData(data);
			return data;
		}
	}

	public StructuredViewer getViewer() {
		return filteredComboTree;
	}

	/**
	 * Returns the whole composite, tool bar included, not just the tree control.
	 */
	public Control getControl() {
		return this;
	}

	public StandardToolBarManager getToolBarManager() {
		return toolBarManager;
	}

}
