/*
 * Shows a table cell as a panel with a top-aligned standard renderer in the center and a bold
 * ellipsis at the east edge when the text needs more width than the center renderer was last laid
 * out with. In that case the full text also becomes the tooltip.
 */
package com.lorsaza.infra.swing.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class EllipsisTableCellRenderer extends JPanel implements
		TableCellRenderer {

	private DefaultTableCellRenderer defaultTableCellRenderer;

	private DefaultTableCellRenderer ellipsisRenderer;

	private static String getEllipsis(boolean insufficientWidth) {
		// An empty string leaves the east renderer blank, so no ellipsis shows when the text fits.
		return insufficientWidth ? "<html><b>...</b>" : "";
	}

	public EllipsisTableCellRenderer() {
		setLayout(new BorderLayout());

		defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setVerticalAlignment(SwingConstants.TOP);
		add(defaultTableCellRenderer, BorderLayout.CENTER);

		ellipsisRenderer = new DefaultTableCellRenderer();
		add(ellipsisRenderer, BorderLayout.EAST);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		defaultTableCellRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// This check must follow the configuration above, because the preferred width depends on
		// the value just set.
		boolean insufficientWidth = isInsufficientWidth();

		ellipsisRenderer.getTableCellRendererComponent(table,
				getEllipsis(insufficientWidth), isSelected, hasFocus, row,
				column);

		if (insufficientWidth) {
			setToolTipText(defaultTableCellRenderer.getText());
		} else {
			setToolTipText(null);
		}

		return this;
	}

	/**
	 * For a preferred width of 120 and bounds of x 0 and width 100, 120 exceeds 100, so this
	 * returns true.
	 */
	private boolean isInsufficientWidth() {
		int requiredWidth = defaultTableCellRenderer.getPreferredSize().width;
		Rectangle bounds = defaultTableCellRenderer.getBounds();
		int availableWidth = bounds.width - bounds.x;

		if (requiredWidth > availableWidth) {
			return true;
		}

		return false;
	}
}
