package com.lorsaza.apps.dsstool.properties;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Handles names, since we have common validation, e.g. empty names are not allowed and strings with length greater
 * then 50 not allowed.
 */
public class NamePropertyDescriptor extends TextPropertyDescriptor {

	public static final int NAME_MAX_LENGTH = 50;

	public NamePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/**
	 * Only the length is checked: 1 to 50 characters, inclusive. Whitespace-only names pass.
	 */
	public ICellEditorValidator getValidator() {
		ICellEditorValidator validator = new ICellEditorValidator() {

			public String isValid(Object value) {
				int length = ((String) value).length();
				if ((length > 0) && (length <= NAME_MAX_LENGTH)) {
					return null;
				} else {
					return "A name must contain at least one character " + " and should not exceed " + NAME_MAX_LENGTH
							+ " characters.";
				}
			}
		};
		return validator;
	}
}
