/*
 * Exposes the controller-and-rule tree built by GcBwcRuleTreeTableNode as a two-column tree table
 * for one traffic direction. The constructor builds the root from the policy. getValueAt turns
 * each non-root node's user object into a viewable rule that supplies the name and description
 * columns. The description is wrapped in HTML when it belongs to an add-on package.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.infra.util.ResourceManager;

import javax.swing.treetable.AbstractTreeTableModel;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

/**
 * GcBwcRuleArray tree table model for TablePolicy.
 */
public class GcBwcRuleArrayTreeTableModel extends AbstractTreeTableModel implements
		TreeTableModel {

	// Standard tree table information - columns.
    private static final int COLUMN_COUNT = 2;

	private static Category logcat = Category.getInstance(GcBwcRuleArrayTreeTableModel.class);
	
	// Column names
	protected static String[] columnsDownstream = { "Downstream",
													"Policy Description"
	};

	protected static String[] columnsUpstream = { "Upstream",
													"Policy Description"
	};

	// Column types
	protected static Class[] columnTypes = { TreeTableModel.class, String.class };
	/**
	 * A value of 1 means upstream; it selects the column headers and is passed both to the tree
	 * builder and to getViewableRule.
	 */
	int direction;
	Policy policy;

    // used during getValueAt method call
    private static final String TAG_HTML = "<html>";
	
	/**
	 * The whole tree is built once here from the policy, so later changes to the policy appear
	 * only through nodes that editRule reports or through a new model.
	 */
	public GcBwcRuleArrayTreeTableModel(Policy policy, int direction) {
		super(GcBwcRuleTreeTableNode.dynamicRuleTreeTableNode(policy, direction));
		this.direction = direction;
		this.policy = policy;
	}

    /**
     * Edits rule represented by given node
     */
    public void editRule(GcBwcRuleTreeTableNode node)
    {
        // Tells listeners that this node changed in place at its current index under its parent.
        // The node must have a parent, so passing the root fails at parent.getIndex.
        GcBwcRuleTreeTableNode parent = (GcBwcRuleTreeTableNode) node.getParent();
        int childIndex[] = { parent.getIndex(node) };
        Object editdArray[] = { node };
        fireTreeNodesChanged(this, parent.getPath(), childIndex, editdArray);
    }

	/* (non-Javadoc)
	 * @see javax.swing.treetable.TreeTableModel#getChild(java.lang.Object, int)
	 */
	public Object getChild(Object object, int i) {
		GcBwcRuleTreeTableNode viewableGcBwcRuleTree = (GcBwcRuleTreeTableNode) object;
		return viewableGcBwcRuleTree.getChildAt(i);    
	}

	/* (non-Javadoc)
	 * @see javax.swing.treetable.TreeTableModel#getChildCount(java.lang.Object)
	 */
	public int getChildCount(Object object) {
		GcBwcRuleTreeTableNode viewableGcBwcRuleTree = (GcBwcRuleTreeTableNode) object;
		return viewableGcBwcRuleTree.getChildCount();
	}

	/* (non-Javadoc)
	 * @see javax.swing.treetable.TreeTableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int column) {
		return columnTypes[column];
	}

	/* (non-Javadoc)
	 * @see javax.swing.treetable.TreeTableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	/* (non-Javadoc)
	 * @see javax.swing.treetable.TreeTableModel#getColumnName(int)
	 */
	public String getColumnName(int i) {
		// direction 1 is upstream
		String[] columns = direction == 1 ? columnsUpstream : columnsDownstream;
		// Any direction other than 1 gets the downstream headers; an index above 1 throws because
		// both arrays hold two names.
		return columns[i];
	}

	/* (non-Javadoc)
	 * @see javax.swing.treetable.TreeTableModel#getValueAt(java.lang.Object, int)
	 */
	public Object getValueAt(Object object, int i) {
		GcBwcRuleTreeTableNode viewableGcBwcRuleTree = (GcBwcRuleTreeTableNode) object;
		// The root and a null node show an empty string in every column.
		if (viewableGcBwcRuleTree != null && !viewableGcBwcRuleTree.isRoot()) {
			ViewableRule vrule = ViewableRuleAbstract.getViewableRule(viewableGcBwcRuleTree.getNodeObject(),
					policy, direction);
			switch (i) {
				case 0: return vrule.getName();
				case 1:
					// The add-on wrapping is tried first for a rule's package, then for a BWC. If
					// the rule's package lookup throws, the BWC check does not match a rule, so
					// the plain description is returned.
					if (viewableGcBwcRuleTree.getUserObject() instanceof Rule) {
						Rule rule = (Rule)viewableGcBwcRuleTree.getUserObject();
						try {
							if (rule.getPackage().isAddOnPackage()) {
								return getAddOnDescription(vrule.getDescription());
							}
						} catch (ItemNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (viewableGcBwcRuleTree.getUserObject() instanceof BWController) {
						BWController bwc = (BWController)viewableGcBwcRuleTree.getUserObject();
						if (bwc.isAddOnPackage()) {
							return getAddOnDescription(vrule.getDescription());
						}
					}
					return vrule.getDescription();
				// A column index past 1 is logged, then falls out of the switch to the empty
				// string below.
				default:
					logcat.error("Column number exceeds number of columns in table");
			}
		}
		return "";
	}
	
    /**
     * Example: description D becomes "<html>" + start text + D + end text, where the start and end
     * texts come from the rule.description.addonbwc resource strings.
     */
    private String getAddOnDescription(String description) {
        // build a string an use html
        String str = TAG_HTML + getText("rule.description.addonbwc.start") +
            description + getText("rule.description.addonbwc.end");
        return str;
    }

    private String getText(String key) {
        return ResourceManager.getDefault().getFactory().getResourceString(key);
    }	
}
