/*
 * Tree cell renderer that clears leaf, open and closed icons so nodes show text only.
 */
package com.lorsaza.apps.console;

import javax.swing.tree.DefaultTreeCellRenderer;

public class IconlessTreeCellRenderer extends DefaultTreeCellRenderer {

	public IconlessTreeCellRenderer() {
		setLeafIcon(null);
		setClosedIcon(null);
		setOpenIcon(null);
	}
}
