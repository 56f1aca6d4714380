package com.lorsaza.infra.swing.combobox;

/**
 * An item of a combo box that may be shown disabled; it reads as the object it holds.
 *
 * @see DisabledItemComboBoxCellRenderer
 */
public class DisabledComboItem {

	private Object object;

	private boolean enabled;

	public DisabledComboItem(Object object, boolean enabled) {
		this.object = object;
		this.enabled = enabled;
	}

	public Object getObject() {
		return object;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The combo box shows the held object's text; a null object reads as "null".
	 */
	public String toString() {
		return String.valueOf(object);
	}
}
