package com.lorsaza.apps.console;

import com.lorsaza.apps.console.model.AbstractBasicListModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the console's lists: each entry shows the icon and tooltip that the list's AbstractBasicListModel gives
 * for its index.
 */
public class BasicListCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The super call sets the text, colours and selection first; only the icon and tooltip are
		// replaced.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// index is -1 when no row is being drawn (a combo box's shown value), so the model is not
		// asked.
		if (list.getModel() instanceof AbstractBasicListModel && index >= 0) {
			AbstractBasicListModel model = (AbstractBasicListModel) list.getModel();
			setIcon(model.getIconAt(index));
			setToolTipText(model.getToolTipAt(index));
		}
		return this;
	}
}
