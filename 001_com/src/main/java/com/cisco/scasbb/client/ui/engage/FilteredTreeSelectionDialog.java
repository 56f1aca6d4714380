/*
 * Extends the element tree selection dialog so that its tree viewer sits inside a FilteredTree
 * with a filter box, where a typed pattern also matches a node's additional filtering text.
 * doCreateTreeViewer builds the FilteredTree and gives its viewer to the superclass,
 * createTreeViewer then swaps in a label provider tied to that tree, and createDialogArea returns
 * the tree as the dialog area. Callers pass a value to setInitialSelectionValue, and the matching
 * tree node is looked up only when the superclass asks for the initial selections.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.engage.filtertree.FilteredLabelTreeNode;
import com.cisco.scasbb.client.ui.engage.filtertree.FilteredLabelTreeNodeLabelProvider;

import java.util.List;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * This is extension of ElementTreeSelectionDialog class to support FilteredTree filtering
 * into Element Tree Selection Dialog.
 * <br/><br/>
 *
 */
public class FilteredTreeSelectionDialog extends ElementTreeSelectionDialog {
	/**
	 * Set by doCreateTreeViewer, so it is null until the tree viewer has been created.
	 */
	private FilteredTree filteredTree;
	/**
	 * Compared with TreeNode.getValue() when the initial selection is computed.
	 */
	private Object initialSelectionValue;
	
	/**
	 * Depth-first search that checks a node before its children and returns the first node whose
	 * value equals the given one, or null.
	 */
	private static TreeNode findNodeByValue(TreeNode root, Object value) {
		if( root.getValue().equals(value) )
			return root;
		if( root.hasChildren() )
			return findNodeByValue(root.getChildren(), value);
		return null;
	}
	
	/**
	 * Searches the nodes in array order and stops at the first subtree that contains a match.
	 */
	private static TreeNode findNodeByValue(TreeNode nodes[], Object value) {
		for( int nodeIdx = 0; nodeIdx < nodes.length; nodeIdx++ ) {
			TreeNode treeNode = nodes[nodeIdx];
			TreeNode found = findNodeByValue(treeNode, value);
			if( found != null )
				return found;
		}
		return null;
	}
	
	/**
	 * Creates an element tree selection dialog.
     *
	 * @param parent  
	 */
	public FilteredTreeSelectionDialog(Shell parent) {
		super(parent, new FilteredLabelTreeNodeLabelProvider(), new ClassificationTreeContentProvider());
	}

	/**
	 * Only stored here; the search runs later, in getInitialElementSelections, once the viewer has
	 * its input.
	 */
	public void setInitialSelectionValue(Object initialSelectionValue) {
		this.initialSelectionValue = initialSelectionValue;	
	}
	
	/**
	 * Relies on the viewer's content provider being a TreeNodeContentProvider whose root elements
	 * form a TreeNode array; if no node matches, null is passed as the initial selection.
	 */
	private void computeInitialSelectedNode() {
		TreeNodeContentProvider contentProv = (TreeNodeContentProvider)getTreeViewer().
															getContentProvider();
		TreeNode rootNodes[] = (TreeNode[]) contentProv.getElements( getTreeViewer().
																getInput() );
		setInitialSelection( findNodeByValue(rootNodes, initialSelectionValue) );
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// The superclass builds the area, including the tree viewer, so filteredTree exists by the
		// next line.
		super.createDialogArea(parent);
		// Lets the filter box and tree grow with the dialog.
		filteredTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		return filteredTree;
	}
	
	protected FilteredTree createFilteredTree( Composite parent ) {
		// SWT.SINGLE allows only one selected node.
		return new FilteredTree(parent, SWT.SINGLE | SWT.BORDER,
				   							 new PatternFilter() {
				   								// Elements that are not FilteredLabelTreeNode
				   								// instances can match only through their label.
				   								private boolean matchAdditionalFilteringText(Object element) {
				   									if( element instanceof FilteredLabelTreeNode ) {
				   										return wordMatches(((FilteredLabelTreeNode) element).getAdditionalFilteringText());				   										
				   									} 
				   									return false;
				   								}
				   								
				   								// A leaf is shown if its label matches the pattern
				   								// or its extra filtering text does.
				   								protected boolean isLeafMatch(Viewer viewer, Object element)
				   								{
				   									return super.isLeafMatch(viewer, element) ||
				   												matchAdditionalFilteringText(element);				   									
				   								}
				   							});		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.ElementTreeSelectionDialog#createTreeViewer(org.eclipse.swt.widgets.Composite)
	 */
	protected TreeViewer createTreeViewer(Composite parent) {
		// The superclass creates the viewer through doCreateTreeViewer, which sets filteredTree
		// before the label provider below receives it.
		TreeViewer tw = super.createTreeViewer(parent);
		FilteredLabelTreeNodeLabelProvider labelProvider = new FilteredLabelTreeNodeLabelProvider();
		labelProvider.setFilteredTree(filteredTree);
		tw.setLabelProvider(labelProvider);		
		return tw;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.ElementTreeSelectionDialog#doCreateTreeViewer(org.eclipse.swt.widgets.Composite, int)
	 */
	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		// Puts the viewer inside the FilteredTree instead of creating a plain tree.
		filteredTree = createFilteredTree( parent );
		return filteredTree.getViewer();		
	}
	
	protected List getInitialElementSelections() {
		// Computed here rather than in setInitialSelectionValue because the content provider and
		// input exist only after the viewer is built.
		computeInitialSelectedNode();		
		return super.getInitialElementSelections(); 			
	}
}
