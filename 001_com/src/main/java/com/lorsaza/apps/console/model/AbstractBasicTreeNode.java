/*
 * Base for tree nodes that supply their own icon and display text; getIconAt asks a child for its
 * icon through the child's getIcon, and subclasses load images through the shared resource
 * factory.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This is a sub-class for TreeNode classes.
 * Common functions to the TreeNode classes defined here.
 **/
public abstract class AbstractBasicTreeNode extends DefaultMutableTreeNode {

	public AbstractBasicTreeNode() {
		this(null);
	}
	
	public AbstractBasicTreeNode(Object userObject) {
		super(userObject);
	}


	public abstract Icon getIcon();
	public abstract String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,	int row, boolean hasFocus);
	

	public Icon getIconAt(int index) {
		Icon icon = null;
		
        // getChildAt throws for an index outside zero to child count minus one.
        TreeNode n = (MutableTreeNode)getChildAt(index);

        // Children of any other node type yield a null icon.
        if (n instanceof AbstractBasicTreeNode)
        {
            icon = ((AbstractBasicTreeNode)n).getIcon();
        }
        return icon;
	}


	protected ImageIcon createImageIcon(String filename, String description) {
		return ResourceManager.getDefault().getFactory().createImageIcon(filename, description);
	}
	

}
