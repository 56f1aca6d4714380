package com.lorsaza.infra.swing.checkboxtree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The purpose of this renderer is to render a JTree with a JCheckBox for each
 * node. Delegates the actual painting of the tree node to a
 * DefaultTreeCellRenderer instance, into which it slips a JCheckBox for
 * rendering the checkbox. This is done by using a JPanel with a BorderLayout
 * with the checkbox on the left and the delegated renderer in the center.
 * 
 * 
 */
public class CheckBoxTreeCellRenderer extends JPanel implements
    TreeCellRenderer
{

    JCheckBox checkBox;
	public CheckBoxTreeCellRenderer()
	{
        this(new DefaultTreeCellRenderer());
    }

	TreeCellRenderer containedRenderer;
    public CheckBoxTreeCellRenderer(TreeCellRenderer containedRenderer)
    {
		super();
        checkBox = new JCheckBox();
        
		this.containedRenderer = containedRenderer;

        setLayout(new BorderLayout(0, 0));
        setBackground(UIManager.getColor("Tree.background"));
        checkBox.setBackground(UIManager.getColor("Tree.background"));
        checkBox.setBorderPaintedFlat(true);
        checkBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		this.add(checkBox, BorderLayout.WEST);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        Component c =
            containedRenderer.getTreeCellRendererComponent(
                tree,
                value,
                sel,
                expanded,
                leaf,
                row,
                hasFocus);
		// BorderLayout keeps only one component in CENTER, so the previous node's component is
		// replaced on each call.
		add(c, BorderLayout.CENTER);
        
        if (tree instanceof CheckBoxTree)
        {
            CheckBoxTree cbTree = (CheckBoxTree)tree;
            TreePath path = cbTree.getPathForRow(row);
            if (path != null)
            {
                boolean isComboPath = 
                cbTree.getCheckBoxTreeModel().isComboPackageInTURTreeModel(path);
                // A partly checked branch is drawn as checked but disabled.
                boolean branchUniform = cbTree.getCheckBoxTreeModel().isBranchUniformlyChecked(path);
            
                checkBox.setSelected(cbTree.getCheckBoxTreeModel().isChecked(
                    path) || !branchUniform);
            
                // A combo package path is always drawn disabled, matching toggle, which ignores
                // it.
                if(isComboPath)
                {
                    checkBox.setEnabled(false);
                }
                else
                {
                checkBox.setEnabled(branchUniform);
                }
            }
        }

        /* Uniform font for the rendered node */
        c.setFont(UIManager.getFont("CheckBox.font"));
        c.setForeground(UIManager.getColor("CheckBox.foreground"));
        
        // The panel is returned, not c, so the checkbox is painted beside the node.
        return this;
    }

}
