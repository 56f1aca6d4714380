package com.lorsaza.apps.console;

import com.lorsaza.apps.console.model.AbstractBasicTreeNode;
import com.lorsaza.apps.console.model.DefaultBasicTreeModel;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the console's navigation trees and tree tables: the text and tooltip come from the tree's
 * DefaultBasicTreeModel when it has one, else from the node itself, and the icon from the node.
 */
public class NavigationTreeCellRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The model's text and tooltip take over. Without that model, only AbstractBasicTreeNode
		// values get their own text, and no tooltip is set.
		if (tree.getModel() instanceof DefaultBasicTreeModel) {
			DefaultBasicTreeModel model = (DefaultBasicTreeModel) tree.getModel();
			setText(model.convertValueToText(value, sel, expanded, leaf, row, hasFocus));
			setToolTipText(model.convertValueToTooltip(value, sel, expanded, leaf, row, hasFocus));
		} else if (value instanceof AbstractBasicTreeNode) {
			setText(((AbstractBasicTreeNode) value).convertValueToText(value, sel, expanded, leaf, row, hasFocus));
		}
		// The icon always comes from the node, whatever the model, replacing the default leaf and
		// folder icons.
		if (value instanceof AbstractBasicTreeNode)
			setIcon(((AbstractBasicTreeNode) value).getIcon());
		return this;
	}
}
