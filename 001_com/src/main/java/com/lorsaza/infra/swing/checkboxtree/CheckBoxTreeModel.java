/*
 * Keeps the set of checked tree paths apart from the tree's data and applies the check rules. In
 * branch mode a change cascades to every descendant. Each ancestor is then recomputed: it stays
 * checked only when all its leaves agree and the change was a check. After every change the shared
 * selection model is reset to the changed path. Paths whose second element names a combo package
 * in the policy cannot be toggled.
 */
package com.lorsaza.infra.swing.checkboxtree;

import com.lorsaza.apps.console.rdr.TransactionUsageRdrTreeModel;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CheckBoxTreeModel
{
    public static final int CHECK_MODE_SINGLE = 0;
    
    public static final int CHECK_MODE_BRANCH = 1;
    
    /**
     * Holds TreePath keys. Lookups depend on TreePath equality, so paths must be built from the
     * same node objects.
     */
    private Set checkedPathSet = new HashSet();
    
    private int checkMode = CheckBoxTreeModel.CHECK_MODE_BRANCH;
    
    private TreeSelectionModel treeSelectionModel;
    
    /**
     * Read only by isComboPackageInTURTreeModel. While it is null, no path counts as a combo
     * package.
     */
    public Policy policy;

    public CheckBoxTreeModel(TreeSelectionModel treeSelectionModel)
    {
        this.treeSelectionModel = treeSelectionModel;
    }

    public int getCheckMode()
    {
        return this.checkMode;
    }

    public void setCheckMode(int checkMode)
    {
        this.checkMode = checkMode;
    }

    public void toggle(TreePath path)
    {
    	if(!isComboPackageInTURTreeModel(path))
    	{
    		setChecked(path, !isChecked(path));
    	}
    }

    public void setChecked(TreePath path, boolean checked)
    {
        if (checked)
            checkedPathSet.add(path);
        else
            checkedPathSet.remove(path);

        if (getCheckMode() == CHECK_MODE_BRANCH)
        {
            if (path.getLastPathComponent() instanceof TreeNode)
            {
                TreeNode node = (TreeNode) path.getLastPathComponent();
                for (int childIdx = 0; childIdx < node.getChildCount(); childIdx++)
                {
                    TreePath childPath = path.pathByAddingChild(node
                        .getChildAt(childIdx));
                    setChecked(childPath, checked);
                }
            }
            // Each ancestor is checked only when its whole branch is checked; a root path has no
            // parent.
            for (TreePath parentPath = path.getParentPath(); parentPath != null; parentPath = parentPath.getParentPath())
            {
                // An uncheck clears every ancestor, since a branch with an unchecked leaf cannot
                // be fully checked.
                if (isBranchUniformlyChecked(parentPath) && checked)
                    checkedPathSet.add(parentPath);
                else
                    checkedPathSet.remove(parentPath);
            }
        }
        updateVisualTree(path);
    }

    private void updateVisualTree(TreePath path)
    {
        /* This affects the tree selection, so we can mirror the selection */
        treeSelectionModel.clearSelection();

        // Each setSelectionPath call replaces the previous selection, so only the
        // root-to-last-node path stays selected.
        for (int i = 0; i < path.getPathCount(); i++)
            treeSelectionModel.setSelectionPath(getPathToRoot((TreeNode) path
                .getPathComponent(i)));
    }

    public boolean isChecked(TreePath path)
    {
        return checkedPathSet.contains(path);
    }

    public TreePath[] getPathsToLeaves(TreeNode node)
    {
        ArrayList pathList = new ArrayList();

        // A leaf yields its single root-to-leaf path, so the result is never empty. For example, a
        // node with two leaf children gives two paths.
        if (!node.isLeaf())
        {
            for (int childIdx = 0; childIdx < node.getChildCount(); childIdx++)
            {
                TreeNode childNode = node.getChildAt(childIdx);
                TreePath[] childPaths = getPathsToLeaves(childNode);
                pathList.addAll(Arrays.asList(childPaths));
            }
        }
        else
            pathList.add(getPathToRoot(node));

        return (TreePath[]) pathList.toArray(new TreePath[pathList.size()]);
    }

    /**
     * Walks up the parent links, inserting each node at the front. For example, leaf C under B
     * under A gives [A, B, C].
     */
    private TreePath getPathToRoot(TreeNode node)
    {
        ArrayList pathAsList = new ArrayList();
        pathAsList.add(0, node);
        while (node.getParent() != null)
        {
            node = node.getParent();
            pathAsList.add(0, node);
        }

        return new TreePath(pathAsList.toArray());
    }

    public boolean isBranchUniformlyChecked(TreePath path)
    {
        /*
         * A branch is uniformly checked if (and only if) all of its paths to
         * leaves have the same check status
         */
        TreePath[] paths = getPathsToLeaves((TreeNode) path
            .getLastPathComponent());
        // paths[0] always exists. A leaf compares only with itself and is therefore always
        // uniform.
        boolean basicCheckedValue = isChecked(paths[0]);

        /* Check to see if any leaf differs from the first node value */
        for (int pathIdx = 1; pathIdx < paths.length; pathIdx++)
        {
            if (isChecked(paths[pathIdx]) != basicCheckedValue)
                return false;
        }

        return true;
    }
    
    public boolean isComboPackageInTURTreeModel(TreePath path)
    {
    	if(path != null)
    	{
    		// Removes the brackets from the path's text and splits it on commas. For example,
    		// [Root, Pkg, Item] gives Pkg as element 1 after trimming.
    		String reqPath = path.toString().substring(1,path.toString().length()-1);
    		String reqPathArray[] = reqPath.split(",");
    	
    		if(reqPathArray.length > 1 && policy != null)
            {
                try
                {
                    // Only a TransactionUsageRdrTreeModel consults the policy. Any other model
                    // returns false.
                    if(this instanceof TransactionUsageRdrTreeModel)
                    {
                        Policy pol= policy;
                        return pol.getPackageList().getPackage(reqPathArray[1].trim()).isComboPackage();
                    }
                }
                catch(ItemNotFoundException e)
                {
                    // A package name missing from the policy list is printed and treated as not a
                    // combo package.
                    e.printStackTrace();
                }
            }
    	}
    	return false;
    }

}
