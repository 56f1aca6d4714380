/*
 * Keeps a Swing tree of policy packages and add-on groups in step with the policy's own lists.
 * Each add method first adds the item to the policy list. It then hangs a new
 * NetworkTrafficTreeNode under a parent picked by fixed child positions of the root and fires an
 * insert event. The remove methods take the item out of the policy list, lift the node's children
 * up to the node's parent, detach the node and fire a removal event. Lookups walk the tree
 * depth-first and compare by identity. Tooltips are built as HTML.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.AddOnGroup;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

public class PackageArrayTreeModel extends DefaultBasicTreeModel {
	
    /**
     * The same node passed to super; every fixed-position lookup below (children 4 and 5) starts
     * from it.
     */
    private NetworkTrafficTreeNode packageRoot = null;

    public PackageArrayTreeModel(NetworkTrafficTreeNode root) {
    	super(root);
        
    	this.packageRoot = root;
    }
    
    public NetworkTrafficTreeNode addPackage(com.lorsaza.apps.engage.policy.Package packageElement) throws DuplicateItemException{
        // The policy list is updated first, so a DuplicateItemException leaves the tree untouched.
        packageElement.getPolicy().getPackageList().add(packageElement);
        
        NetworkTrafficTreeNode packageNode = (NetworkTrafficTreeNode)packageRoot.getChildAt(4);
        NetworkTrafficTreeNode parent = null;        
        // Root child 4 decides the layout: when its text is "Add-ons", packages live under the
        // first child of root child 5; otherwise child 4 itself holds the packages. getPolicy
        // applies the same rule.
        if(packageNode.toString().equals("Add-ons")) {
        	parent = (NetworkTrafficTreeNode)((NetworkTrafficTreeNode)packageRoot.getChildAt(5)).getChildAt(0);        	
        } else {
        	parent = (NetworkTrafficTreeNode)packageRoot.getChildAt(4);
        }
        
        NetworkTrafficTreeNode node = new NetworkTrafficTreeNode(packageElement);        
        parent.add(node);

        int[] childIndex = new int[1];
        Object[] addedArray = new Object[1];
         
        // The index is read after the add, so the event reports the position where the node
        // actually landed.
        childIndex[0] = parent.getIndex(node);
        addedArray[0] = node;

        // Listeners such as a JTree use the parent path and child index to show the new row
        // without a full reload.
        fireTreeNodesInserted(this, parent.getPath(), childIndex, addedArray);
        return node;
    }
    
    public NetworkTrafficTreeNode addAddOnGroup(AddOnGroup addOnGroup) throws DuplicateItemException{		
    	addOnGroup.getPolicy().getAddOnGroupList().add(addOnGroup);
        
        // Add-on groups are always placed directly under root child 4.
        NetworkTrafficTreeNode parent = (NetworkTrafficTreeNode)packageRoot.getChildAt(4);        
        NetworkTrafficTreeNode node = new NetworkTrafficTreeNode(addOnGroup);        
        parent.add(node);

        int[] childIndex = new int[1];
        Object[] addedArray = new Object[1];
         
        childIndex[0] = parent.getIndex(node);
        addedArray[0] = node;

        fireTreeNodesInserted(this, parent.getPath(), childIndex, addedArray);
        return node;
    }

    public NetworkTrafficTreeNode addAddOnPackage(com.lorsaza.apps.engage.policy.Package packageElement, NetworkTrafficTreeNode selectedNode) throws DuplicateItemException{
        packageElement.getPolicy().getPackageList().add(packageElement);        
    	// The selected node's position among its own siblings picks the group under root child 4.
    	// For example, if the selected node is at index 2 of its parent, the package goes under
    	// child 2 of root child 4.
    	NetworkTrafficTreeNode parent = (NetworkTrafficTreeNode)((NetworkTrafficTreeNode)packageRoot.getChildAt(4)).getChildAt(selectedNode.getParent().getIndex(selectedNode));
        NetworkTrafficTreeNode node = new NetworkTrafficTreeNode(packageElement);        
        parent.add(node);

        int[] childIndex = new int[1];
        Object[] addedArray = new Object[1];
         
        childIndex[0] = parent.getIndex(node);
        addedArray[0] = node;

        fireTreeNodesInserted(this, parent.getPath(), childIndex, addedArray);
        return node;
    }

    public NetworkTrafficTreeNode addPackageCombo(com.lorsaza.apps.engage.policy.Package packageElement) throws DuplicateItemException{
        packageElement.getPolicy().getPackageList().add(packageElement);        
    	// Package combos go under the second child of root child 5.
    	NetworkTrafficTreeNode parent = (NetworkTrafficTreeNode)((NetworkTrafficTreeNode)packageRoot.getChildAt(5)).getChildAt(1); 
        NetworkTrafficTreeNode node = new NetworkTrafficTreeNode(packageElement);        
        parent.add(node);

        int[] childIndex = new int[1];
        Object[] addedArray = new Object[1];
         
        childIndex[0] = parent.getIndex(node);
        addedArray[0] = node;

        fireTreeNodesInserted(this, parent.getPath(), childIndex, addedArray);
        return node;
    }
    
    public void removePackage(NetworkTrafficTreeNode node) throws ItemNotFoundException{
    	// Removal is by name from the policy of the package held by this node. If the name is not
    	// found, ItemNotFoundException is thrown before the tree changes.
    	node.getPackage().getPolicy().getPackageList().remove(node.toString());
    	// The children are re-added to the node's parent before the node is detached, so they stay
    	// in the tree one level up.
    	moveChildrenToNewParent(node.children(), (NetworkTrafficTreeNode)node.getParent());        
        NetworkTrafficTreeNode parent = (NetworkTrafficTreeNode)node.getParent();
        // The index must be taken before the remove, because a detached node is no longer found in
        // its parent.
        int[] childIndex = { parent.getIndex(node) };
        Object[] removedArray = { node };
        parent.remove(node);
        fireTreeNodesRemoved(this, parent.getPath(), childIndex, removedArray);        
    }
    
    /*
     * Moves the enumerated child nodes under the given parent node.
     * */
    private void moveChildrenToNewParent(Enumeration enumeration, NetworkTrafficTreeNode parent) {
        // Collections.list reads the whole enumeration before any child is re-added, so moving a
        // child cannot disturb the iteration.
        for (Object child : Collections.list(enumeration)) {
            parent.add((MutableTreeNode) child);
        }
    }

    public void editPackage(NetworkTrafficTreeNode node){
        int row = node.getParent().getIndex(node);
        // Signals a change to this one node only, so views repaint that row without rebuilding the
        // tree.
        nodesChanged(node.getParent(), new int[] { row });
    }
    
    public boolean contains(String packageName){
    	return getPolicy().getPackageList().contains(packageName);
    }
    
    public int getPackageListSize(){
    	// A policy with no package list reports zero rather than failing.
    	if (getPolicy().getPackageList() == null)
            return 0;

        return getPolicy().getPackageList().getSize() ;
    }
    
    public int getAddOnGroupListSize(){
    	if (getPolicy().getAddOnGroupList() == null)
            return 0;

        return getPolicy().getAddOnGroupList().getSize() ;
    }
    
    /*
     * Returns the policy of the default package node in this tree.
     * */
    private Policy getPolicy(){
    	
    	// The policy is reached through the first package under the package parent. The tree must
    	// therefore hold at least one package there before contains, the size methods or
    	// removeAddOnGroup are called.
    	NetworkTrafficTreeNode node = (NetworkTrafficTreeNode)packageRoot.getChildAt(4);
        NetworkTrafficTreeNode defaultPkgNode = null;
        
        if(node.toString().equals("Add-ons")) {
        	defaultPkgNode = (NetworkTrafficTreeNode)((NetworkTrafficTreeNode)((NetworkTrafficTreeNode)packageRoot.getChildAt(5)).getChildAt(0)).getChildAt(0);        	
        } else {
        	defaultPkgNode = (NetworkTrafficTreeNode)((NetworkTrafficTreeNode)packageRoot.getChildAt(4)).getChildAt(0);
        }
        
    	return defaultPkgNode.getPackage().getPolicy();
    }

    public NetworkTrafficTreeNode getTreeNodeFromPackage(com.lorsaza.apps.engage.policy.Package pkg)
    {
//    	Locate the tree node that contains this package.
        NetworkTrafficTreeNode node = (NetworkTrafficTreeNode)this.getRoot();
        // The search starts at the root, so every node in the tree is checked.
        return getTreeNodeFromPackage(pkg, node);
    }

    public NetworkTrafficTreeNode getTreeNodeFromAddOnGroup(AddOnGroup addOnGroup)
    {
//    	Locate the tree node that contains this add-on group.
        NetworkTrafficTreeNode node = (NetworkTrafficTreeNode)this.getRoot();
        return getTreeNodeFromAddOnGroup(addOnGroup, node);
    }
    
    protected static NetworkTrafficTreeNode getTreeNodeFromPackage(com.lorsaza.apps.engage.policy.Package pkg, NetworkTrafficTreeNode node)
    {
        // Uses identity (==), not equals. The walk is pre-order depth-first, returns the first
        // match, and yields null when no node holds this package.
        if(node.getPackage() == pkg)
            return node;

        NetworkTrafficTreeNode childNode;
        for(Enumeration e = node.children(); e.hasMoreElements();)
        {
            childNode = (NetworkTrafficTreeNode)e.nextElement();
            if((childNode = getTreeNodeFromPackage(pkg, childNode)) != null)
                return childNode;
        }

        return null;
    }
    
    protected static NetworkTrafficTreeNode getTreeNodeFromAddOnGroup(AddOnGroup addOnGroup, NetworkTrafficTreeNode node)
    {
        // Same pre-order identity search as for packages, matching on the node's add-on group
        // instead.
        if(node.getAddOnGroup() == addOnGroup)
            return node;

        NetworkTrafficTreeNode childNode;
        for(Enumeration e = node.children(); e.hasMoreElements();)
        {
            childNode = (NetworkTrafficTreeNode)e.nextElement();
            if((childNode = getTreeNodeFromAddOnGroup(addOnGroup, childNode)) != null)
                return childNode;
        }

        return null;
    }

    public String convertValueToTooltip(Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        if (value instanceof NetworkTrafficTreeNode) {
        	
            NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) value;

            com.lorsaza.apps.engage.policy.Package pkg = node.getPackage();
            int numericId = 0;
            if (pkg != null) {
            	
            	if(pkg.isAddOnPackage()) {
            		// Add-on package ids are shown shifted down by
            		// Policy.MAX_POLICY_APPLY_PACKAGES. A stored id of MAX_POLICY_APPLY_PACKAGES +
            		// 3 is shown as 3.
            		numericId = pkg.getNumericId() - Policy.MAX_POLICY_APPLY_PACKAGES;
            	} else {
            		numericId = pkg.getNumericId();
            	}
            	
            	if(pkg.isGlobalRulePackage()) {
            		// Global rule packages show only their name, with no bracketed id.
            		return "<html>" + pkg.getName() + "</html>";
            	} else {
            		return "<html><b>" + pkg.getName() + "</b> [" + numericId +"]</html>";
            	}
            }
        }
        // Nodes without a package, and values of other types, fall back to the plain text
        // rendering.
        return convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }

	public void removeAddOnGroup(NetworkTrafficTreeNode node)
			throws DuplicateItemException, ItemNotFoundException {
		// The add-on group is removed by the node's text from the policy found through the default
		// package node, not from the node's own data.
		getPolicy().getAddOnGroupList().remove(node.toString());
		moveChildrenToNewParent(node.children(), (NetworkTrafficTreeNode)node.getParent());        
        NetworkTrafficTreeNode parent = (NetworkTrafficTreeNode)node.getParent();
		int[] childIndex = { parent.getIndex(node) };
		Object[] removedArray = { node };
		parent.remove(node);
		fireTreeNodesRemoved(this, parent.getPath(), childIndex, removedArray);        		
	}
}
