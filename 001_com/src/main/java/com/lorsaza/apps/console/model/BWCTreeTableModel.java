package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.model.BWCModelAdapter.BwcData;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.treetable.AbstractTreeTableModel;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

/**
 * This class is the TreeTableModel derivation to prepare data for the BWCTreeTable
 * 
 * The root node of the BWCTreeTableModel is never shown in the tree table.
 * Its first child is the Primary BWC for the selected direction, which keeps
 * the Sub BWCs as its children. The extra BWCs are the other children of
 * the root.
 * 
 * setValueAt, getValueAt, isCellEditable methods are overriden from 
 * AbstractTreeTable.
 * 
 * The model is initialized with a Package and a stream direction
 * type. BWCModelAdapter is used to create initial the BWC Tree in
 * AbstractTreeTableModel.
 * 
 * BWCTreeTableModel deals with BWCModelAdapter.BwcData and anybody needs data
 * on BWCs from this model have to ask it as BwcData Object.
 *  
 */
public class BWCTreeTableModel extends AbstractTreeTableModel
									implements TreeTableModel {
	
	/**
	 * Records which global controller index failed lookup before getValueAt rethrows.
	 */
	private static Category logcat = Category.getInstance(BWCTreeTableModel.class);
	
	/**
	 * Column order is fixed: 0 name, 1 CIR, 2 PIR, 3 global controller, 4 AL; the switch
	 * statements and isCellEditable use these positions.
	 */
	protected static final String[] COLUMN_NAMES = {
												  "Name"
												, "CIR (L3 Kbps)"
												, "PIR (L3 Kbps)"
												, "Global Controller"
												, "AL"};
												
	protected static final Class[] COLUMN_TYPES = { 
												  TreeTableModel.class
												, String.class
												, String.class
												, String.class
 	                                            , String.class
												};
												
	static final int COLUMN_COUNT = COLUMN_NAMES.length;
	
	private Package pkg = null;
	
	private int direction;
	
	private boolean isBwcEditable = true;


	/**
	 * The tree is built from the package before pkg is set, so a null package gives a null root.
	 */
	public BWCTreeTableModel( Package pack , int direction ) {
		super(BWCModelAdapter.getBWCTree(pack, direction));
		this.pkg = pack; 
		this.direction = direction;		
	}

	public BWCTreeTableModel( Package pack , int direction, boolean isBwcEditable ) {
		super(BWCModelAdapter.getBWCTree(pack, direction));
		this.pkg = pack; 
		this.direction = direction;		
		this.isBwcEditable = isBwcEditable;
	}
	
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	public Class getColumnClass(int col) {
		return COLUMN_TYPES[col];
	}

	public int getChildCount(Object node) {
		
		BWCTreeTableNode BWCNode = (BWCTreeTableNode)node;

		return BWCNode.getChildCount();
	}



	public Object getChild(Object node, int i) {
		BWCTreeTableNode BWCNode = (BWCTreeTableNode)node;

		return BWCNode.getChildAt(i);

	}
	
	
	
	/**
	 * Tells whether a cell of the node may be edited
	 */
	public boolean isCellEditable(Object node, int col) {		
		BwcData bwcData = ((BWCTreeTableNode)node).getBwcData();
		
		if (!isBwcEditable) {
			return false;
		}
		
		// The primary row keeps its name, global controller and AL; only CIR and PIR can change.
		if (bwcData.isPrimary() && (col == 0 || col == 3 || col == 4)) {
			return false;
		}
		if (bwcData.isDefault() && (col == 0)) {
			return false;
		}

		if( this.pkg.isUnknownSubs() && col==2 ){			//the PIR of the unknown subscribers package can't be edited
			return false;
		}
		
		return true;
	}



	/**
	 * Gets the value shown in a column for the TreeTableNode
	 * 
	 * @param node to be shown
	 * @param col of the value
	 * @return value as a String
	 */
	public Object getValueAt(Object node, int col) {
		BWCTreeTableNode bwcNode = (BWCTreeTableNode)node;
		String value = "";
		switch (col) {
		case 0 :
			value = bwcNode.toString();
			break;
		case 1 :
			value = bwcNode.getBwcData().getCir();
			break;
		case 2 :
			value = bwcNode.getBwcData().getPir();
			break;
		case 3 :
			// Only the first global controller array of the direction is used.
			GlobalControllersArray gcArray = getGlobCtrlArrayByDir(this.pkg.getPolicy(), this.direction);
			try {
				if (!this.pkg.getPolicy().getPolicySettings().isVirtualLinksMode()) {
					// the primary BWC shows no global controller
					if (bwcNode.getParent() == getRoot() && bwcNode.getBwcData().isSubBWController()) {
						break;
					}
					value = gcArray.getAt(bwcNode.getBwcData().getGlobCtrlr()).getName();
				} else {
					int globCtrlrIdx = bwcNode.getBwcData().getGlobCtrlr();
					// the default controller is only shown for nodes directly under the root
					if (globCtrlrIdx != 0 || bwcNode.getParent() == getRoot()) {
						value = gcArray.getAt(globCtrlrIdx).getName();
					}
				}
			} catch (ItemNotFoundException e) {
				logcat.error("globCtrlrIdx=" + bwcNode.getBwcData().getGlobCtrlr(), e);
				// An unknown controller index is reported as a RuntimeException, since getValueAt
				// declares no checked exception.
				throw new RuntimeException(e.getMessage());
			}
			break;
		case 4 :
			if (bwcNode.getParent() == getRoot() && bwcNode.getBwcData().isSubBWController()) {
				break;
			}
			value = bwcNode.getBwcData().getAssurance();
			break;
		default :
			break;
		}
		return value;
	}



	/**
	 * Overrides AbstractTreeTableModel to set values for the TreeTableNodes
	 * 
	 * @param value to pass into the TreeTableNode
	 * @param node to be changed
	 * @param col for the node to be changed
	 */
	@SuppressWarnings("unchecked")
	public void setValueAt(Object value, Object node, int col) {
		// Empty input is refused with a beep and a message; only the global controller column in
		// virtual links mode accepts empty.
		if (((String)value).length() == 0 && 
				(!this.pkg.getPolicy().getPolicySettings().isVirtualLinksMode() || col != 3)) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.bwc.empty");
			resMsg.showMessageDialog();
			return;
			
		}

		BWCTreeTableNode bwcNode = (BWCTreeTableNode)node;
		switch (col) {
		case 0:
			bwcNode.getBwcData().setName((String)value);
			break;
		case 1 :
			bwcNode.getBwcData().setCir((String)value);
			break;
		case 2 :
			bwcNode.getBwcData().setPir((String)value);
			break;
		case 3 :
			GlobalControllersArray gcArray = getGlobCtrlArrayByDir(this.pkg.getPolicy(), this.direction);
			int globCtrlr = 0;
			// This entry resets to controller 0; any other name is looked up and a negative result
			// leaves the old value.
			if (!value.equals("back to default (primary only)")) {
				globCtrlr = gcArray.getIndexOfItem(value.toString());
			}
			// only a valid index is stored
			if (globCtrlr >= 0) {
				bwcNode.getBwcData().setGlobCtrlr(globCtrlr);
			}
			break;
		case 4 :
			bwcNode.getBwcData().setAssurance((String)value);
			break;
		default :
			break;
		}
		
		// Parent index and path identify the changed row for listeners.
		BWCTreeTableNode parent = (BWCTreeTableNode)bwcNode.getParent();
		fireTreeNodesChanged(this //source
						, parent.getPath()
			, new int[] { parent.getIndex(bwcNode) }
			, new Object[] {node} );
	}




	/**
	 * Adds a BWC item into this model
	 * 
	 * It creates a BWCTreeTableNode with fireTreeNodesInserted method
	 * 
	 * @param direction
	 * @return inserted object
	 * @see #fireTreeNodesInserted
	 */
	public BWCTreeTableNode addBWCItem(
		int direction
		, boolean isSubBWController
	) {
		BWCTreeTableNode node 
			= BWCModelAdapter.createNewBwcNode(direction, isSubBWController);

		BWCTreeTableNode root = (BWCTreeTableNode)getRoot();
		if (isSubBWController) {
			// Sub BWCs always go under the primary node, the root's first child.
			BWCTreeTableNode subBWCSet = (BWCTreeTableNode)root.getFirstChild();
			subBWCSet.add(node);
		} else {
			root.add(node);
		}

		BWCTreeTableNode parent = (BWCTreeTableNode)node.getParent();
		fireTreeNodesInserted(
			this //source
			, parent.getPath()
			, new int[] { parent.getIndex(node) }
			, new Object[] {node} );
		
		return node;
	}

	


	/**
	 * Removes a BWCTreeTableNode from this model
	 * 
	 * It removes a BWC data and its BWCTreeTableNode from
	 * BWCTreeTableModel.
	 * 
	 * @param node this node will be removed
	 * @see #fireTreeNodesRemoved
	 */
	public void removeBWCItem(BWCTreeTableNode node) {
		BWCTreeTableNode parent = (BWCTreeTableNode)node.getParent();
		// The child index is taken before removal, since it no longer exists afterwards.
		int[] childIndex = new int[] { parent.getIndex(node) };
		
		parent.remove(node);

		fireTreeNodesRemoved(
			this 
			, parent.getPath()
			, childIndex
			, new Object[] { node });
	}

	
	/**
	 * Gets a BWC item from the BWCTreeTableModel.
	 * 
	 * It returns the first BwcData object which has 'index' passed as the
	 * parameter of the call. It can return 'null' if there is no BwcData
	 * object added with this 'index' parameter.
	 * 
	 * @param index index of the BWC item in the collection
	 * @return bw controller data
	 */
	public BwcData getBWCItem(int index) {

		// Matches by stored index, so all unsaved rows share NEW_BWC_INDEX and only the first is
		// returned.
		BWCTreeTableNode root = (BWCTreeTableNode)getRoot();
		
		Enumeration subEnumeration = root.depthFirstEnumeration();
		while (subEnumeration.hasMoreElements()) {
			BWCTreeTableNode n = (BWCTreeTableNode)subEnumeration.nextElement();

			if (n == root) continue;

			BwcData bwcData = n.getBwcData();

			if (bwcData.getIndex() == index) {
				return bwcData;
			}
		}
		return null;
	}

	
	private GlobalControllersArray getGlobCtrlArrayByDir(Policy p, int dir) {
		GlobalControllersArray gcArray;
		if (dir == 1) {
			gcArray = p.getPolicySettings().getUpstreamGlobalControllersArray()[0];
		} else {
			gcArray = p.getPolicySettings().getDownstreamGlobalControllersArray()[0];
		}

		return gcArray;
	}
	
	public int getNodeCount() {
		BWCTreeTableNode root = (BWCTreeTableNode) getRoot();
		
		// Counts root children, the primary included, plus the primary's sub BWCs; deeper levels
		// are not counted.
		return root.getChildCount() + root.getFirstChild().getChildCount();
	}
}
