package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.model.BWCModelAdapter.BwcData;
import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Icon;

import org.apache.log4j.Category;

/**
 * This is the TreeNode derivation 
 * part to prepare data for the BWCTreeTable
 * 
 * It derives from AbstractBasicTreeNode which makes it showing icons
 * in this BWCTree. Root of this tree does not have an icon.
 * 
 * convertValueToText method is overriden from AbstractBasicTreeNode
 * class related to the node that belongs to the tree.
 */
public class BWCTreeTableNode extends AbstractBasicTreeNode {

	private static Category logcat = Category.getInstance(BWCTreeTableNode.class);
	
	
	public BWCTreeTableNode(Object userObject) {
		super(userObject);
	}
	public BWCTreeTableNode() {
	}

	
	
	/* (non-Javadoc)
	 * @see com.lorsaza.apps.console.model.AbstractBasicTreeNode#convertValueToText(java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public String convertValueToText(Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Shows the node's name through toString; null gives empty text.
		if (value instanceof BWCTreeTableNode) {
			return ((BWCTreeTableNode)value).toString();
		} else if (value != null) {
			return value.toString();
		}
		return "";
	}



	/* (non-Javadoc)
	 * @see com.lorsaza.apps.console.model.AbstractBasicTreeNode#getIcon()
	 */
	public Icon getIcon() {

		Object obj = getUserObject();

		if (obj instanceof BwcData) {
			BwcData bwc = (BwcData)obj;

			// Both branches return the same icon, so sub and extra BWCs look alike; non-BwcData
			// nodes such as the root get no icon.
			if (bwc.isSubBWController()) {
				return ResourceManager
						.getDefault()
						.getFactory()
						.getSmallIcon("action.add_sub_bwc2");
			} else {

				return ResourceManager
						.getDefault()
						.getFactory()
						.getSmallIcon("action.add_sub_bwc2");
			}
		}

		return null;
	}



	
	/**
	 * BWCTreeTableNode use a string returned from the toString method of this
	 * Object userObject to show it in the BWCTreeTable
	 */
	public String toString() {		
		// The root holds a String label, and every other node shows its BwcData name.
		Object userObject = getUserObject();
		if (userObject instanceof String) {
			return (String)userObject;
		} else if ((userObject instanceof BwcData)
			) {
			return  ((BwcData)userObject).getName();
		}

		return "";
	}
			

	/**
	 * Gets the user object of the tree node as BwcData Object
	 * 
	 * @return user object of the node as BwcData
	 */
	public BwcData getBwcData() {
		Object userObject = getUserObject();
		if ((userObject instanceof BwcData)
			) {
			return (BwcData)userObject;
		}
		
		// Returns null for the root; callers that skip the root never see this case.
		logcat.debug("userObject NOT instanceof BwcData");
		
		return null;
	}
}
