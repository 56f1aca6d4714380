package com.cisco.scasbb.client.ui.engage.filtertree;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.FilteredTree;

/**
 * Simple LabelProvider that provides the text, image and font for all TreeNodes that implement the
 * FilteredLabelTreeNode interface. It is appropriate to use for FilteredTrees.
 * <p>
 * A FilteredTree and corresponding PatternFilter <i>must</i> be specified in order for this class to properly provide
 * bolded fonts for the leaves in the tree, so that leaves that are considered hits in the pattern filter stand out.
 */

public class FilteredLabelTreeNodeLabelProvider extends LabelProvider implements IFontProvider {

    /**
     * FilteredTree whose PatternFilter determines which elements are shown in bold.
     */
    private FilteredTree fFilteredTree;

    public FilteredTree getFilteredTree() {
        return this.fFilteredTree;
    }

    /**
     * Returns the dialog font if no FilteredTree is set; otherwise the font FilteredTree provides for the element,
     * based on its PatternFilter.
     */
    public Font getFont(Object element) {
        // FilteredTree.getBoldFont decides boldness from the tree's PatternFilter, so matches are
        // only emphasised once setFilteredTree has been called.
        return fFilteredTree == null ? JFaceResources.getFont(JFaceResources.DIALOG_FONT) : FilteredTree
                .getBoldFont(element, fFilteredTree, fFilteredTree.getPatternFilter());
    }

    public Image getImage(Object element) {
        // Every element given to this provider must implement FilteredLabelTreeNode, or this cast
        // throws ClassCastException.
        FilteredLabelTreeNode filteredLabelTreeNode = (FilteredLabelTreeNode) element;
        return filteredLabelTreeNode.getImage();
    }

    public String getText(Object element) {
        FilteredLabelTreeNode filteredLabelTreeNode = (FilteredLabelTreeNode) element;
        return filteredLabelTreeNode.getText();
    }

    /**
     * Client must manually specify this value. Note that if this is not set, it will default to using the standard
     * JFace dialog font, which does not do bolding.
     * 
     * @param filteredTree
     */
    public void setFilteredTree(FilteredTree filteredTree) {
        this.fFilteredTree = filteredTree;
    }
}
