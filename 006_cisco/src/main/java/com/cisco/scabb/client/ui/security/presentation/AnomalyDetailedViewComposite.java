/*
 * Lays out four controls from top to bottom with a FormLayout: a detector properties composite, a
 * separator label, a toolbar and a table container that fills the remaining height. Subclasses can
 * override the protected factory methods to supply their own properties composite or toolbar, and
 * the getters give callers the table container and toolbar manager to fill.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite;
import com.cisco.scasbb.client.ui.emf.StandardToolBarManager;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class AnomalyDetailedViewComposite extends Composite {

	private DetectorItemPropertiesComposite objectPropertiesComposite = null;
	private Composite tableComposite = null;

	private StandardToolBarManager toolBarManager;
	private ToolBar itemsToolBar;

	public AnomalyDetailedViewComposite(final Composite parent, final int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		final FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		formLayout.spacing = 0;
		// Every child is created before any attachment is set, because the attachments refer to
		// earlier controls.
		createObjPropertiesComposite(this, 0);
		createToolBar();
		tableComposite = new Composite(this, 0);
		tableComposite.setLayout(new FillLayout());
		final Label lineSeparator = new Label(this, 259);
		// The properties composite has no top attachment, so it sits at the top margin and spans
		// the full width.
		FormData data = createAndSetFormData(objectPropertiesComposite);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data = createAndSetFormData(lineSeparator);
		data.top = new FormAttachment(objectPropertiesComposite, 10);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		// The toolbar has only a right attachment, so it keeps its natural width and is
		// right-aligned below the separator.
		data = createAndSetFormData(itemsToolBar);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(lineSeparator, 5);
		data = createAndSetFormData(tableComposite);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		// The table is attached to both the toolbar and the bottom edge, with a 5-pixel gap, so it
		// takes whatever height is left.
		data.bottom = new FormAttachment(100, -5);
		data.top = new FormAttachment(itemsToolBar, 5);

	}

	/**
	 * Called from initialize inside the constructor, so an override runs before any field
	 * initializers of the subclass.
	 */
	protected void createObjPropertiesComposite(final Composite parent, final int style) {
		objectPropertiesComposite = new DetectorItemPropertiesComposite(parent, style);
	}

	protected void createToolBar() {
		toolBarManager = new StandardToolBarManager();
		itemsToolBar = toolBarManager.createControl(this);
	}

	/**
	 * Reuses existing layout data, which must already be a FormData or the cast fails.
	 */
	private FormData createAndSetFormData(final Control control) {
		if (control.getLayoutData() != null)
			return (FormData) control.getLayoutData();
		final FormData data = new FormData();
		control.setLayoutData(data);
		return data;
	}

	protected Composite getTableComposite() {
		return tableComposite;
	}

	public StandardToolBarManager getItemsToolBarManager() {
		return toolBarManager;
	}

	protected ObjectPropertiesComposite getObjectPropertiesComposite() {
		return objectPropertiesComposite;
	}
}
