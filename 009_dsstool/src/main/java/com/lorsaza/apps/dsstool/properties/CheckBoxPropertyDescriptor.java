package com.lorsaza.apps.dsstool.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Descriptor of a Boolean property, edited with a check box.
 */
public class CheckBoxPropertyDescriptor extends PropertyDescriptor {

	public CheckBoxPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new CheckboxCellEditor(parent);
		// The descriptor's validator is passed on only if one was set, so the check box is checked
		// like the other property editors.
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;
	}
}
