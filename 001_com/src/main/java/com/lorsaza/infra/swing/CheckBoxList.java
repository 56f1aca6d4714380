package com.lorsaza.infra.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * A list whose items are shown as check boxes; a click on an item toggles its check. A new model
 * starts with every item unchecked.
 */
public class CheckBoxList extends JList {

	private static final long serialVersionUID = -4367104633520346357L;

	/**
	 * Bit i holds the check of item i. It is reset only by setModel and is not shifted when the
	 * model inserts or removes items.
	 */
	private BitSet checked = new BitSet();

	public CheckBoxList() {
		setCellRenderer(new ListCellRenderer() {
			// One check box draws every cell, so each property it shows must be set again on every
			// call.
			private final JCheckBox box = new JCheckBox();

			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				box.setText(getItemText(value));
				box.setSelected(isItemChecked(index));
				box.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
				box.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				box.setEnabled(list.isEnabled());
				box.setFont(list.getFont());
				return box;
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest item even for a point below the last one.
				// The bounds check keeps clicks in empty space from toggling the last item.
				if (index >= 0 && isEnabled() && getCellBounds(index, index).contains(e.getPoint()))
					toggleCheckAtIndex(index);
			}
		});
	}

	/**
	 * The text shown beside an item's check box.
	 */
	protected String getItemText(Object value) {
		return String.valueOf(value);
	}

	public void setModel(ListModel model) {
		// Reset before the new model is installed, so that its items start unchecked.
		checked = new BitSet();
		super.setModel(model);
	}

	public boolean isItemChecked(int index) {
		return checked.get(index);
	}

	public void toggleCheckAtIndex(int index) {
		checked.flip(index);
		repaint();
	}
}
