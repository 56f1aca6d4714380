package com.lorsaza.infra.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell's text on as many lines as it holds ("\n" separated); the table sets the row
 * heights to fit.
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = -1410823476262659325L;

	public MultiLineCellRenderer() {
		// Opaque, so that the background set for each cell is painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		// A null cell draws as empty text rather than as "null".
		setText(value == null ? "" : value.toString());
		return this;
	}
}
