/*
 * A tree whose rows act as check boxes. A mouse press on a row, or the space key on the lead
 * selection, toggles that path in a CheckBoxTreeModel built on the tree's selection model. An
 * action event naming the node is then sent to the registered listeners. A hidden button does the
 * listener bookkeeping.
 */
package com.lorsaza.infra.swing.checkboxtree;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class CheckBoxTree extends JTree
{

    /*
     * Defining a new ActionListener type and related bits will replace the
     * AbstractButton inheritance, preserving the ActionEvents for changes. We
     * can also now add multiple listeners.
     */
    private final class ActionEventMgr extends AbstractButton
    {

        /**
         * Widens the protected fire method so the tree can deliver events to the listeners held by
         * this button.
         */
        public void fireActionPerformed(ActionEvent event)
        {
            super.fireActionPerformed(event);
        }
    }

    private ActionEventMgr actionDelegate = new ActionEventMgr();

    private CheckBoxTreeModel checkBoxTreeModel;

    public CheckBoxTree()
    {
        // The model is bound to the selection model the tree has at this point.
        this.checkBoxTreeModel =
            new CheckBoxTreeModel(this.getSelectionModel());
        this.setCellRenderer(new CheckBoxTreeCellRenderer());
        this.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {

                Point p = e.getPoint();
                // A press anywhere in a row's bounds toggles it, not only a press on the box. A
                // value of -1 means no row was hit.
                int selRow = getRowForLocation(p.x, p.y);
                if (selRow != -1)
                {
                    TreePath path = getPathForRow(selRow);
                    doTogglePathAction(path);
                }
            }
        });
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    TreePath path = getLeadSelectionPath();
                    if (path != null)
                    {
                        doTogglePathAction(path);
                    }
                }
            }
        });
    }

    public void addActionListener(ActionListener l)
    {
        this.actionDelegate.addActionListener(l);
    }

    private void doTogglePathAction(TreePath path)
    {
        getCheckBoxTreeModel().toggle(path);
        // The command string is the toString of the path's last node. The event is sent even when
        // toggle leaves a combo package path unchanged.
        actionDelegate.fireActionPerformed(new ActionEvent(this,
            ActionEvent.ACTION_PERFORMED, path.getLastPathComponent()
                .toString()));
    }

    public ActionListener[] getActionListeners()
    {
        return this.actionDelegate.getActionListeners();
    }

    /**
     * @return Returns the checkBoxTreeModel.
     */
    public CheckBoxTreeModel getCheckBoxTreeModel()
    {
        return checkBoxTreeModel;
    }

    public void removeActionListener(ActionListener l)
    {
        this.actionDelegate.removeActionListener(l);
    }

    /**
     * @param checkBoxTreeModel
     *            The checkBoxTreeModel to set.
     */
    public void setCheckBoxTreeModel(CheckBoxTreeModel checkBoxTreeModel)
    {
        this.checkBoxTreeModel = checkBoxTreeModel;
    }
}
