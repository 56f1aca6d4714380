package com.cisco.scasbb.client.ui.engage.filtertree;

import org.eclipse.swt.graphics.Image;

/**
 * Defines expected methods for a LabelProvider-friendly TreeNode to be used in a FilteredTree. This should be used with
 * the FilteredLabelTreeNodeLabelProvider.
 * 
 */
public interface FilteredLabelTreeNode {

    /**
     * Returns additional text to be added to the normal filtering of the FilteredTree, or <code>null</code> if there
     * are no additional text to add.
     * 
     */
    public String getAdditionalFilteringText();

    /**
     * Returns the Image for this node.
     */
    public Image getImage();

    /**
     * Returns a user-displayable text label for this node.
     */
    public String getText();

}
