/*
 * Shows a table cell as a panel holding one top-aligned standard renderer in the center, with no
 * ellipsis marker or tooltip.
 */
package com.lorsaza.infra.swing.table;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class RuleEllipsisTableCellRenderer extends JPanel implements
		TableCellRenderer {

	private DefaultTableCellRenderer defaultTableCellRenderer;

	public RuleEllipsisTableCellRenderer() {
		setLayout(new BorderLayout());

		defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setVerticalAlignment(SwingConstants.TOP);
		add(defaultTableCellRenderer, BorderLayout.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The inner renderer takes its text and selection colors from this call, and the panel is
		// returned so it fills the cell.
		defaultTableCellRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		return this;
	}
}
