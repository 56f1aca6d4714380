package com.lorsaza.infra.swing.combobox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws the disabled DisabledComboItems of a combo box greyed out.
 */
public class DisabledItemComboBoxCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 6316364651337447040L;

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// A value that is not a DisabledComboItem always draws enabled. This call only sets how
		// the cell looks.
		setEnabled(!(value instanceof DisabledComboItem) || ((DisabledComboItem) value).isEnabled());
		return this;
	}
}
