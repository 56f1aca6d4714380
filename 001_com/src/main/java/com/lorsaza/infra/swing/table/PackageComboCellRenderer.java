package com.lorsaza.infra.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the package names of a package combo table at the top of their cells, with the whole
 * name as the tooltip when the column is too narrow for it.
 */
public class PackageComboCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -5930646735307883806L;

	public PackageComboCellRenderer() {
		setVerticalAlignment(SwingConstants.TOP);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = getText();
		int width = table.getColumnModel().getColumn(column).getWidth();
		// The tooltip is set only when the text is wider than the column. null removes it, so a
		// cell whose text fits shows no tooltip.
		setToolTipText(text.length() > 0 && getFontMetrics(getFont()).stringWidth(text) > width ? text : null);
		return this;
	}
}
