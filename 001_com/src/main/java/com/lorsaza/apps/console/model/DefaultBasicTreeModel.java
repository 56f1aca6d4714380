package com.lorsaza.apps.console.model;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The basic tree model containing visual information such as tooltips, icons ...etc.
 * but does not contain any UI data such as panels, dialogs ....etc. 
 */
public abstract class DefaultBasicTreeModel extends DefaultTreeModel {

    public DefaultBasicTreeModel(TreeNode root) {
        this(root, false);
    }

    /**
     * Creates a treemodel whose root will be <code>root</code>.
     * If <code>asksAllowsChildren</code> is true, any node without
     * children is asked if it can have children. If
     * <code>asksAllowsChildren</code> is false, any node without
     * children can NOT have children.
     *
     * @param root  a TreeNode object
     * @param asksAllowsChildren  a boolean, false if any node
     *        can have children, true if each node is asked to see
     *        if it can have children
     * @see #asksAllowsChildren
     */
    public DefaultBasicTreeModel(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);

    }
    /**
    API to update context sensitive info on jtree node rendering
    */
    public abstract String convertValueToTooltip(Object value,
                                        boolean selected, boolean expanded,
                                        boolean leaf, int row,
                                        boolean hasFocus);

    /**
     * When the root is an AbstractBasicTreeNode, text for every node is delegated to the root
     * rather than to the node itself, so a subclass root controls rendering of the whole tree.
     */
    public String convertValueToText(Object value, boolean sel,
                                        boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
        if (getRoot() instanceof AbstractBasicTreeNode) {
            return ((AbstractBasicTreeNode)getRoot()).convertValueToText(value, sel, expanded, leaf, row, hasFocus);
        } else {
            // Null values render as an empty string instead of failing, since the renderer may be
            // asked for cells without data.
            if (value != null) {
                return value.toString();
            } else {
                return "";
            }
        }
    }
    
    /**
     * Returns the icon for the child at the given index of the specified parent.
     * @return The icon for the specified child or null if there is no icon specified.
     */
    public Object getIconAt(Object parent, int index) {
        // Only AbstractBasicTreeNode parents can supply child icons; any other parent yields null,
        // which callers treat as no icon.
        if (parent instanceof AbstractBasicTreeNode) {
            return ((AbstractBasicTreeNode)parent).getIconAt(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the root icon for this tree model.
     * @return The icon for the root or null if there is no icon.
     */
    public Icon getRootIcon() {
        // Reads the protected root field directly, matching getRoot().
        if (root instanceof AbstractBasicTreeNode) {
            return ((AbstractBasicTreeNode)root).getIcon();
        } else {
            return null;
        }
    }

    /**
     * Returns an ImageIcon created by the resource factory.
     * @param path the path of the image.
     * @param description a brief description of the image.
     */
    protected ImageIcon createImageIcon(String path, String description) {
        // Image creation goes through the shared resource factory so all tree icons come from the
        // same source.
        return ResourceManager.getDefault().getFactory().createImageIcon(
            path, description);
    }
    
}
