/*
 * Shows and edits one traffic direction of a Policy's global bandwidth settings as a Swing tree
 * table of global controllers, BW controllers and rules, with a total-link-limit label and a
 * toolbar for add, delete, edit, expand all and collapse all. Each add or edit opens a JFace
 * wizard or dialog: a PoppableEventQueue is pushed on the AWT event queue, dialog.open runs
 * through syncExec on the SWT display, and the queue is popped once that returns. After an
 * accepted change the panel rebuilds its table, or asks the parent panel to refresh both
 * directions, and schedules a policy validation job. The static filterType is shared by every
 * instance and decides, through shouldFilter, which nodes are hidden. Deleting a default rule also
 * prunes combo packages, which may re-add a base package's copy of the service rule with its
 * settings and quota buckets.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.cisco.scasbb.client.ui.engage.EmbeddedPanel;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.PoppableEventQueue;
import com.cisco.scasbb.client.ui.engage.services.RuleCreationWizard;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.console.gc.GcAddModeWizard;
import com.lorsaza.apps.console.gc.GcWizard;
import com.lorsaza.apps.console.model.AbstractBasicTreeNode;
import com.lorsaza.apps.console.model.GcBwcRuleArrayTreeTableModel;
import com.lorsaza.apps.console.model.GcBwcRuleTreeTableNode;
import com.lorsaza.apps.console.model.ViewableGc;
import com.lorsaza.apps.console.policy.pkg.AddOnPackageDialog;
import com.lorsaza.apps.console.policy.pkg.PackagePropertiesDialog;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.wizards.DeviceBwForLegacyGcPolicyWizard;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.swing.table.EllipsisTableCellRenderer;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DirectionalGcBwcRuleEditPanel extends EditBasePanel {
	
	/**
	 * Filter modes read by shouldFilter; the static filterType starts as
	 * FILTER_TYPE_NO_UNKNOWN_SUBSCRIBER (101) and is changed through setFilterType.
	 */
	public static final int FILTER_TYPE_NONE = 100;
	public static final int FILTER_TYPE_NO_UNKNOWN_SUBSCRIBER = 101;
	public static final int FILTER_TYPE_ONLY_GC = 102;
	public static final int FILTER_TYPE_NO_BWC = 103;
	
	/**
	 * Compared in addElement with the "device type" preference and with
	 * DeviceBwForLegacyGcPolicyWizard.bw to pick which GC limit applies; these are public instance
	 * fields, not constants, so any code holding the panel can change them.
	 */
	public long MAX_BW_LIMITERS_10G = 10000000;
	public long MAX_BW_LIMITERS_1G = 1000000;
	/**
	 * A bandwidth value equal to pref_null (0) sends addElement into the same branch as the 1G
	 * value.
	 */
	public long pref_null = 0;
	
	//***************************************************************************************************************************
	//**** Static
	
	private static int filterType = FILTER_TYPE_NO_UNKNOWN_SUBSCRIBER;
	/**
	 * One logger for all panels; model exceptions caught in the add, edit and remove handlers are
	 * logged here.
	 */
	private static Category logcat = Category.getInstance(DirectionalGcBwcRuleEditPanel.class);

	/**
	 * Returns true when a node should be hidden under the current static filterType. NONE hides
	 * nothing; ONLY_GC hides every node whose user object is not a GlobalController; NO_BWC hides
	 * only BWController nodes; NO_UNKNOWN_SUBSCRIBER hides a Rule whose package is an
	 * unknown-subscriber package and a BWController whose package, looked up on the node, is one.
	 * GlobalController nodes are hidden in no mode, and a value other than the four constants
	 * hides nothing, like NONE.
	 */
	public static boolean shouldFilter(GcBwcRuleTreeTableNode node) throws ItemNotFoundException {
		if (DirectionalGcBwcRuleEditPanel.filterType == DirectionalGcBwcRuleEditPanel.FILTER_TYPE_NONE)
			return false;
		
		Object userObject = node.getUserObject();
		if ((DirectionalGcBwcRuleEditPanel.filterType == FILTER_TYPE_ONLY_GC) && (!(userObject instanceof GlobalController)))
			return true;
		
		if (DirectionalGcBwcRuleEditPanel.filterType == FILTER_TYPE_NO_BWC) {
			if (userObject instanceof BWController)
				return true;
		}
		else if (DirectionalGcBwcRuleEditPanel.filterType == FILTER_TYPE_NO_UNKNOWN_SUBSCRIBER) {
			if (userObject instanceof Rule) {
				Rule rule = (Rule)userObject;
				if (rule.getPackage().isUnknownSubs())
					return true;
			}
			else if (userObject instanceof BWController) {
				BWController bwc = (BWController)userObject;
				// getBwcPackage can give null; a BWC with no package found is kept visible.
				Package pack = node.getBwcPackage(bwc);
				if ((pack != null) && (pack.isUnknownSubs()))
					return true;
			}
		}

		return false;
	}
	
	// ****************************************************************************************************************************
	//**** Instance 

	private JLabel totalBwLabel = new JLabel();
	private JButton addButton = new JButton();
	private JButton deleteButton = new JButton();
	private JButton editButton = new JButton();
	private JButton expandAllButton = new JButton();
	private JButton collapseAllButton = new JButton();
	private JPanel mainPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JToolBar flowPanel = new JToolBar();
	private BorderLayout borderLayout = new BorderLayout();
	private BorderLayout mainBorderLayout = new BorderLayout();
	
	/**
	 * Owning panel that holds both directions; it supplies isSeparateLinks for the wizards,
	 * isEnableLink2AndUp for the limit label and updateDirectionalTables after an add.
	 */
	private GcBwcRuleEditPanel parentGcBwcRuleEditPanel;

	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Both are replaced on each updateTable call and stay null until the first one; editElement,
	 * removeElement and setRemoveElementButton return early while either is null.
	 */
	private GcBwcRuleArrayTreeTableModel elementsArrayModel = null;
	private JTreeTable table = null;
	/**
	 * 1 is upstream and any other value downstream, as getDirName maps it; it also selects the GC
	 * array and the port used for the link limits.
	 */
	private int direction;		// Upstream/Downstream
	private Policy policy;
	
	//***************************************************************************************************************************

	public DirectionalGcBwcRuleEditPanel(Policy policy, int direction, GcBwcRuleEditPanel parent) {
		super();
		this.policy = policy;
		this.direction = direction;
		parentGcBwcRuleEditPanel = parent;
		
		// initPanel reads policy, direction and the parent panel, so the three fields must be
		// assigned before it runs.
		initPanel();
	}

	public void addElement() {
		// Stays ADD_RULE_MODE when no mode wizard is shown, that is when neither bandwidth branch
		// below matches or the GC array has reached its limit; a rule wizard then opens directly.
		int addType = GcAddModeWizard.ADD_RULE_MODE;
		
		final Shell swtShell = EmbeddedPanel.getSwtShell(this);

		// Two bandwidth values decide the branch: if either equals MAX_BW_LIMITERS_10G the 10G
		// limit applies; otherwise if either is 0 or MAX_BW_LIMITERS_1G the 1G limit applies.
		// Example: global 0 and local 10000000 takes the 10G branch because that test comes first;
		// global 5 and local 5 match neither, so no mode wizard opens.
		long localBw = DeviceBwForLegacyGcPolicyWizard.bw;
		long globalBw = EngagePlugin.getDefault().getPreferenceStore().getLong("device type");
		GlobalControllersArray gcArray;
		if (direction == 1) {
			// Only the first array of the direction's GC arrays is used, here and in the edit and
			// remove paths.
			gcArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
		} else {
			gcArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
		}

		if (globalBw == MAX_BW_LIMITERS_10G || localBw == MAX_BW_LIMITERS_10G){
			// When the GC count has reached Policy.MAX_BW_LIMITERS_10G the mode wizard is skipped
			// and the add falls through to rule creation.
			if (gcArray.getSize() <  Policy.MAX_BW_LIMITERS_10G) {
				Policy.PLATFORM = "10GBE Platform";

				final GcAddModeWizard addModeWizard = new GcAddModeWizard(policy);
				final GcAddWizardDialog dialog = new GcAddWizardDialog(swtShell, addModeWizard); 
				Runnable selectionRunnable = new Runnable() {
					public void run() {
						dialog.open();
					}
				};
				// The pushed queue stays on the AWT queue stack while syncExec blocks this thread
				// until dialog.open returns; popping it afterwards restores the previous queue.
				PoppableEventQueue eventQueue = new PoppableEventQueue();
				Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
				swtShell.getDisplay().syncExec(selectionRunnable);
				
				eventQueue.pop();
				int retCode = dialog.getReturnCode();
				// Cancelling the mode choice abandons the whole add before any GC is created.
				if (retCode != Window.OK) {
					return;
				}
				addType = addModeWizard.getAddType();
			}
		}
		else {
			if ((globalBw == pref_null || localBw == pref_null) || (globalBw == MAX_BW_LIMITERS_1G || localBw == MAX_BW_LIMITERS_1G)) {
				// Same flow as the 10G branch, but counted against Policy.MAX_BW_LIMITERS and with
				// the 1G platform text.
				if (gcArray.getSize() <  Policy.MAX_BW_LIMITERS) {
					Policy.PLATFORM = "1GBE Platform";
					
					final GcAddModeWizard addModeWizard = new GcAddModeWizard(policy);
					final GcAddWizardDialog dialog = new GcAddWizardDialog(swtShell, addModeWizard); 
					Runnable selectionRunnable = new Runnable() {
						public void run() {
							dialog.open();
						}
					};
					PoppableEventQueue eventQueue = new PoppableEventQueue();
					Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
					swtShell.getDisplay().syncExec(selectionRunnable);
					
					eventQueue.pop();
					int retCode = dialog.getReturnCode();
					if (retCode != Window.OK) {
						return;
					}
					addType = addModeWizard.getAddType();
				}
			}
		}
		
		Wizard wiz = null;
		int index = -1;
		// A blank GlobalController is added to the array first so that GcWizard, which works on an
		// index, has an entry to fill; it is removed again if that wizard is cancelled.
		if (addType == GcAddModeWizard.ADD_GC_MODE || addType == GcAddModeWizard.ADD_GC_INSIDE_VL_MODE) {
			// gcType becomes 2 only for ADD_GC_INSIDE_VL_MODE while the policy is in virtual links
			// mode; ADD_GC_MODE, or the inside mode without virtual links, gives 0.
			int gcType = 0;
			if (policy.getPolicySettings().isVirtualLinksMode() && addType == GcAddModeWizard.ADD_GC_INSIDE_VL_MODE)
				gcType = 2;
			final GlobalController gc = new GlobalController("", "", gcType);
			
			try {
				// If the array rejects the new GC as a duplicate, the add stops after logging and
				// no wizard is shown.
				gcArray.add(gc);
			} catch (DuplicateItemException e) {
				logcat.error("Failed to add GC", e);
				return;
			}
			
			// The index is looked up by the GC's name after insertion, so it reflects where the
			// array placed the new entry.
			index = gcArray.getIndexOfItem(gc.getName());
			wiz = new GcWizard(policy, direction, index, parentGcBwcRuleEditPanel.isSeparateLinks());			
		} else {
			wiz = new RuleCreationWizard(policy, direction, addType);
		}
			
		// The Finish button is relabelled OK because this wizard is the last step of the add.
		final WizardDialog dialog = new WizardDialog(swtShell, wiz) {
			protected Button createButton(Composite parent, int id,
					String label, boolean defaultButton) {
				Button button = super.createButton(parent, id, label,
						defaultButton);
				if (id == IDialogConstants.FINISH_ID) {
					button.setText("OK");
				}
				return button;
			}
		};
		Runnable selectionRunnable = new Runnable() {
			public void run() {
				dialog.open();
			}
		};
		
		PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		swtShell.getDisplay().syncExec(selectionRunnable);
		
		eventQueue.pop();
		
		int retCode = dialog.getReturnCode();

		// On OK the parent refreshes both directional tables, not just this one, and validation is
		// scheduled.
		if (retCode == Window.OK) {
			parentGcBwcRuleEditPanel.updateDirectionalTables();
			validatePolicy();
		} else {
			//if no rule was added we need to delete the added GC data
			if (wiz instanceof GcWizard) {
				// Only a GC add leaves an entry to undo; a cancelled RuleCreationWizard is not
				// followed by any removal here.
				try {
					gcArray.remove(index);
				} catch (ItemNotFoundException e) {
					logcat.error("Failed to remove GC", e);
					return;
				}
			}
		}
	}
	

	/**
	 * Reads the static value, so every panel reports the same filter.
	 */
	public int getFilterType() {
		return filterType;
	}

	/**
	 * Builds a display name for the selected node. A time-frame node under a service rule for
	 * service S yields "S : " followed by the node's own text; a top-level ServiceRule node yields
	 * just its service name; no selection, or a top-level node whose object is not a ServiceRule,
	 * yields an empty name.
	 */
	public String getRuleName()
	{
		String name = "";
		GcBwcRuleTreeTableNode node = this.getTreeTableNode();
		if (node != null)
		{
			Object userObject = node.getNodeObject();
			boolean isTimeFrame = isTimeFrameNode(node);
			if (isTimeFrame) {
				userObject = ((GcBwcRuleTreeTableNode)node.getParent()).getNodeObject();
			}
			if (userObject instanceof ServiceRule)
			{
				name = ((ServiceRule)userObject).getServiceName();
			}
			if (isTimeFrame) {
				name += " : " + node.toString();
			}
		}
		return name;
	}
	
	public JTreeTable getTable() {
		return table;
	}

	/**
	 * Returns null when there is no table yet or nothing is selected; the cast assumes every node
	 * in the model is a GcBwcRuleTreeTableNode.
	 */
	public GcBwcRuleTreeTableNode getTreeTableNode() {
		GcBwcRuleTreeTableNode treeTableNode = null;
		if (this.getTreeTableCellRenderer() != null && this.getTreeTableCellRenderer().getSelectionPath() != null)
		{
			treeTableNode = (GcBwcRuleTreeTableNode)this.getTreeTableCellRenderer().getSelectionPath().getLastPathComponent();
		}
		return treeTableNode;
	}
	
	/**
	 * Any node whose parent is not the hidden root counts as a time-frame node, so every node
	 * below the top level is treated as one.
	 */
	public boolean isTimeFrameNode(GcBwcRuleTreeTableNode node)
	{
		boolean isTimeFrame = false;
		if (node != null && getTreeTableCellRenderer() != null)
		{
			if (node.getParent() != getTreeTableCellRenderer().getModel().getRoot()) isTimeFrame = true;
		}
		return isTimeFrame;
	}

	/**
	 * Changes the static field and so affects every panel and shouldFilter; nothing here rebuilds
	 * the table.
	 */
	public void setFilterType(int filterType) {
		DirectionalGcBwcRuleEditPanel.filterType = filterType;
	}

	
	/**
	 * Fills totalBwLabel with the default time-based wire limit of each link for this direction's
	 * port: direction 2 reads port 1, any other direction port 2. Link 1 is always shown; if the
	 * parent disables links 2 and up the loop stops there, otherwise links 2 and 3 are added,
	 * separated by semicolons, and three dots follow, so the loop never reaches link 4 even though
	 * it counts to 16.
	 */
	public void setTotalBwText() {
		int port = 2;
		if (direction == 2) 
			port = 1;
		
		StringBuffer textB = new StringBuffer();
		for (int i = 1; i <= 16; i++) {
			String bwText = Double.toString(policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit(i, port).getDefaultValue());
			if (i == 1) 
				textB.append("Link " + i + ": " + ViewableGc.formatBwString(bwText) );
			else { 
				if (!parentGcBwcRuleEditPanel.isEnableLink2AndUp())
					break;
				bwText = Double.toString(policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit(i, port).getDefaultValue());
				textB.append("; Link " + i + ": " + ViewableGc.formatBwString(bwText));
				
				if (i == 3){ // Display the first 3 links
					textB.append("   ...");
					break;
				}
			}
		}
		// The html wrapper makes the JLabel render the text as HTML.
		totalBwLabel.setText("<html>" + textB.toString() + "</html>");
	}

	public void updateTable() {
		// A fresh model and JTreeTable are built on every call, so listeners, renderer setup and
		// expansion state start over; the viewport keeps a single view, so adding the new table
		// replaces the old one.
		elementsArrayModel = new GcBwcRuleArrayTreeTableModel(policy, direction);
		table = new JTreeTable(elementsArrayModel);
		scrollPane.getViewport().add(getTable(), null);
		getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		getTable().getTableHeader().setReorderingAllowed(false);

		getTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				table_mouseClicked(e);
			}
		});

		getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				tableKeyPressed(e);
			}
		});

		// The tree column is drawn by a JTree-based renderer; listening to its selection model
		// keeps the delete button and the caption in step with the selected node.
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		tree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						tree_valueChanged();
					}
				});
		
		
		// Hiding the root makes its children the top-level rows, which isTimeFrameNode relies on
		// when it compares a node's parent with the root.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		
		getTable().setIntercellSpacing(new Dimension(1, 1));
		getTable().setShowGrid(true);
		getTable().setShowVerticalLines(true);
		getTable().setShowHorizontalLines(true);
	
		 // Column 1 gets the ellipsis renderer from createDescriptionCellRenderer.
		 getTable().getColumn(elementsArrayModel.getColumnName(1)).setCellRenderer(createDescriptionCellRenderer());

		tree.setCellRenderer(new NavigationTreeCellRenderer());
		
		if (getTable().getModel().getRowCount() > 0) {
			// Selecting row 0 is deferred until pending events run, and the row count is checked
			// again then because the table may have been emptied or replaced meanwhile.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (getTable().getModel().getRowCount() > 0) {
						getTable().setRowSelectionInterval(0,0);
					}
				}
			});
		}
	    revalidate();
	    // The context menu is bound to each new table together with the toolbar, since the
	    // previous table is discarded.
	    ContextMenuBridge.getInstance().initPopupMenu(getTable(), flowPanel);
	}

	/**
	 * Collapses from the last row upwards: collapsing a row removes the rows below it, so walking
	 * backwards keeps every index still to be visited valid. Row 0 is selected afterwards.
	 */
	private void collapseAll() {
		JTree tree = getTable().getTree();
		int row;
		
		for (row = tree.getRowCount() - 1; row >= 0; row--)
			tree.collapseRow(row);
		
		getTable().setRowSelectionInterval(0,0);
	}
	
	
	/**
	 * Plain EllipsisTableCellRenderer, used for the column set in updateTable.
	 */
	private TableCellRenderer createDescriptionCellRenderer() {
	    EllipsisTableCellRenderer ellipsisRenderer = new EllipsisTableCellRenderer();

	    return ellipsisRenderer;
	}


	//////////////////////////////////////////////////////////////////////////////
	private void createToolbar() {
		// Builds the right-aligned, non-floating toolbar; buttons appear in the order added: add,
		// delete, edit, a separator, expand all, collapse all. Each is normalised, given an action
		// command and registered with the resource manager before being added.
		final FlowLayout buttonFlowLayout = new FlowLayout();
		flowPanel.setLayout(buttonFlowLayout);
		flowPanel.setRollover(true);
		flowPanel.setFloatable(false);
		buttonFlowLayout.setAlignment(FlowLayout.RIGHT);
		buttonFlowLayout.setHgap(3);
		buttonFlowLayout.setVgap(3);
		Utils.normalizeButton(addButton);
		addButton.setActionCommand("add");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 addElement();
			}
		});
		addButton.setToolTipText("Add");
		addButton.setVisible(true);
		addButton.setEnabled(true);
		getResourceManager().assignButton(addButton);
		flowPanel.add(addButton, null);
		
		Utils.normalizeButton(deleteButton);
		deleteButton.setActionCommand("remove");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 removeElement();
			}
		});
		deleteButton.setToolTipText("Delete");
		deleteButton.setVisible(true);
		deleteButton.setEnabled(true);
		getResourceManager().assignButton(deleteButton);
		flowPanel.add(deleteButton, null);
		
		Utils.normalizeButton(editButton);
		editButton.setActionCommand("edit");
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// editElement's ItemNotFoundException is only logged.
				try {
					editElement();
				} catch (ItemNotFoundException ex) {
					logcat.error("Failed to edit element", ex);
				}
			}
		});
		editButton.setToolTipText("Edit");
		editButton.setVisible(true);
		editButton.setEnabled(true);
		getResourceManager().assignButton(editButton);
		flowPanel.add(editButton, null);
		
		flowPanel.add(new JSeparator());
		
		Utils.normalizeButton(expandAllButton);
		expandAllButton.setActionCommand("expandall");
		expandAllButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandAll();
			}
		});
		expandAllButton.setToolTipText("Expand All");
		expandAllButton.setVisible(true);
		expandAllButton.setEnabled(true);
		getResourceManager().assignButton(expandAllButton);
		flowPanel.add(expandAllButton, null);
		
		Utils.normalizeButton(collapseAllButton);
		collapseAllButton.setActionCommand("collapseall");
		collapseAllButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				collapseAll();
			}
		});
		collapseAllButton.setToolTipText("Collapse All");
		collapseAllButton.setVisible(true);
		collapseAllButton.setEnabled(true);
		getResourceManager().assignButton(collapseAllButton);
		flowPanel.add(collapseAllButton, null);
	}


	/**
	 * Opens the editor matching the selected node's user object: a Rule goes to the shared static
	 * PackageEditPanel, a BWController opens its package's add-on or properties dialog with that
	 * BWC selected, and a GlobalController opens GcWizard at its index. After a rule edit,
	 * validation and a table rebuild always follow; after a package dialog the table is always
	 * rebuilt but validation runs only when showModal returns 0; after a GC edit both happen only
	 * on OK.
	 */
	private void editElement() throws ItemNotFoundException {
		if (getTable() == null || elementsArrayModel == null)
    		return;

		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		AbstractBasicTreeNode focusedNode = null;		
		if (tree.getSelectionPath() == null)
    		return;

		focusedNode = (AbstractBasicTreeNode)tree.getSelectionPath().getLastPathComponent();
		
		if (! (focusedNode instanceof GcBwcRuleTreeTableNode)) 
			return;

		PackageEditPanel packageEditPanel = PackageEditPanel.packageEditPanel;
		
		GcBwcRuleTreeTableNode node = (GcBwcRuleTreeTableNode)focusedNode;
		Object obj = node.getUserObject();
		if (obj instanceof Rule) {
			Rule rule = (Rule)obj;
			boolean isTimeframe = false;
			String timeFrameStr = "bla bla bla";
			// A default rule is edited with isTimeframe false and the initial text; any other rule
			// passes its time frame's text.
			if (! rule.isDefaultRule()) 
			{
				isTimeframe = true;
				timeFrameStr = rule.getTimeFrame().toString();
			}
			packageEditPanel.updateRuleTable(rule.getPackage());
			packageEditPanel.editRule(rule.getPackage(), null, rule, isTimeframe, timeFrameStr, policy);
			
			validatePolicy();
			
			updateTable();
		} else if (obj instanceof BWController) {
			BWController bw = (BWController)obj;
			HashMap mapBwc2Package = node.getMapBwc2Package();
			// The node maps each BWC to the package that owns it; that package feeds the dialog
			// and the index lookup.
			Package pkg = (Package)mapBwc2Package.get(bw);

			if (bw.isAddOnPackage()) {
				 
			    AddOnPackageDialog addOnPackageDialog = new AddOnPackageDialog();
			    addOnPackageDialog.setPolicy(getPolicy());
			    addOnPackageDialog.setAddOnPackage(pkg);
			    // The add-on dialog opens on the tab two before its last; the properties dialog
			    // below uses the tab three before its last.
			    addOnPackageDialog.setTab(addOnPackageDialog.getTabCount()-2);
				
			    addOnPackageDialog.setName(pkg.getName());
			    addOnPackageDialog.setDescription(pkg.getDescription());
			    int packageIndex = getPolicy().getPackageList().getIndexOfItem(pkg.getName());
				addOnPackageDialog.setIndex(packageIndex);
				
				addOnPackageDialog.selectBwc(bw);
				
				if (addOnPackageDialog.showModal() == 0)
					validatePolicy();

				// The dialog is detached from the package before it is disposed.
				addOnPackageDialog.setAddOnPackage(null);
				pkg = null;
				addOnPackageDialog.dispose();
			} else {
				PackagePropertiesDialog packagePropertiesDlg = new PackagePropertiesDialog();
				packagePropertiesDlg.setPolicy(getPolicy());
				packagePropertiesDlg.setPackage(pkg);
				packagePropertiesDlg.setTab(packagePropertiesDlg.getTabCount()-3);
				
				packagePropertiesDlg.setName(pkg.getName());
				packagePropertiesDlg.setDescription(pkg.getDescription());
				int packageIndex = getPolicy().getPackageList().getIndexOfItem(pkg.getName());
				packagePropertiesDlg.setIndex(packageIndex);

				
				packagePropertiesDlg.selectBwc(bw);
				
				if (packagePropertiesDlg.showModal() == 0)
					validatePolicy();

				packagePropertiesDlg.setPackage(null);
				pkg = null;
				packagePropertiesDlg.dispose();
			}
			updateTable();
		} else if (obj instanceof GlobalController) {
			GlobalController gc = (GlobalController)obj;
			
			GlobalControllersArray gcArray;
			if (direction == 1) {
				gcArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
			} else {
				gcArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
			}
			int index = gcArray.getIndexOfItem(gc.getName());
			
			GcWizard gcWizard = new GcWizard(policy, direction, index, parentGcBwcRuleEditPanel.isSeparateLinks());
			Shell swtShell = EmbeddedPanel.getSwtShell(this);
			final WizardDialog dialog = new WizardDialog(swtShell, gcWizard) {
				protected Button createButton(Composite parent, int id,
						String label, boolean defaultButton) {
					Button button = super.createButton(parent, id, label,
							defaultButton);
					if (id == IDialogConstants.FINISH_ID) {
						button.setText("OK");
					}
					return button;
				}
			};
			Runnable selectionRunnable = new Runnable() {
				public void run() {
					dialog.open();
				}
			};
			
			PoppableEventQueue eventQueue = new PoppableEventQueue();
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
			swtShell.getDisplay().syncExec(selectionRunnable);
			
			eventQueue.pop();
			
			int retCode = dialog.getReturnCode();
			
			// Only this panel is rebuilt here, unlike addElement, which asks the parent to refresh
			// both directions.
			if (retCode == Window.OK) {
				updateTable();
				validatePolicy();
			}
		}
	}


	/**
	 * 1 maps to "Upstream" and every other value to "Downstream"; initPanel uses it in the border
	 * title.
	 */
	public static String getDirName(int dir) {
		return dir == 1 ? "Upstream" : "Downstream";
	}


	private Policy getPolicy() {
		return policy;
	}


	/**
	 * Null until updateTable has created the table.
	 */
	private JTreeTable.TreeTableCellRenderer getTreeTableCellRenderer() {
		JTreeTable.TreeTableCellRenderer tree = null;
		if (getTable() != null) {
			tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		}
		return tree;
	}


	/**
	 * Assembles the panel: a north bar with the total-limit label and button on the left and the
	 * toolbar on the right, and the scrolling tree table in the centre. setTotalBwText runs before
	 * the label is added so it is already filled, and updateTable must precede collapseAll, which
	 * needs the table.
	 */
	private void initPanel() {
		String dirName = getDirName(direction);
		setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Global " + dirName + " Policy"));
		setLayout(borderLayout);
		mainPanel.setLayout(mainBorderLayout);
		
		final JPanel p = new JPanel();
		JLabel total = new JLabel();
		total.setText("Total Link Limit:");
		p.add(total);
		setTotalBwText();
		JButton totalBwButton = new JButton();
		totalBwButton.setText("Edit Rate Limit...");
		totalBwButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setTotalBwAction();
			}
			
		});
		p.add(totalBwLabel);
		p.add(totalBwButton);
		
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(p, BorderLayout.WEST);
		
		createToolbar();
		
	
		buttonPanel.add(flowPanel, BorderLayout.EAST);

		mainPanel.add(buttonPanel, BorderLayout.NORTH); 
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
		add(mainPanel, BorderLayout.CENTER);
		
		updateTable();
		collapseAll();
	}


	/**
	 * Deletes the selected node after confirmation. Rules of combo packages are refused with a
	 * message. For a default rule a second confirmation is asked if its service has any time-frame
	 * rule, then combo packages are pruned and the whole ServiceRule is removed; for a time-frame
	 * rule only that rule is removed. A BWC is removed from its package's list, and a GC as
	 * described below; each completed branch rebuilds the table.
	 */
	private void removeElement() {
		if (getTable() == null || elementsArrayModel == null)
    		return;

		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		AbstractBasicTreeNode focusedNode = null;		
		if (tree.getSelectionPath() == null) {
    		return;
    	}

		focusedNode = (AbstractBasicTreeNode)tree.getSelectionPath().getLastPathComponent();
		
		if (! (focusedNode instanceof GcBwcRuleTreeTableNode)) {
			return;
		}

		GcBwcRuleTreeTableNode node = (GcBwcRuleTreeTableNode)focusedNode;
		Object obj = node.getUserObject();
		if (obj instanceof Rule) {
			Rule rule = (Rule)obj;
			try {
				Package rulePackage = rule.getPackage();
				if (rulePackage.isComboPackage()) {
					ResourceMessage resMsg;
			 		resMsg = BaseDialog.getMessage("policy.combo.gcremove", rulePackage.getName());
			 		resMsg.showMessageDialog();
			 		return;
				}
				ServiceRuleArray serviceRuleList = rulePackage.getServiceRuleList();
				ServiceRule serviceRule = serviceRuleList.getServiceRule(rule.getServiceName());
				String ruleName;
				if (rule.isDefaultRule()) {
					ruleName = rule.getServiceName();
				} else {
					// Example: a rule whose time frame has int value 2 is named by its service, "
					// : ", and policy.getTimeFrameNames()[2].
					int timeFrameIndex = rule.getTimeFrame().getIntValue();
					ruleName = rule.getServiceName() + " : " + policy.getTimeFrameNames()[timeFrameIndex];
				}
				ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.remove", ruleName);
				int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.OK_OPTION)
					return;

				if (rule.isDefaultRule()) {
					boolean timeBasedDefined = false;
					// Stops at the first time-frame index in 0 to Policy.MAX_TIMEFRAMES-1 that has
					// a rule defined.
					for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES && (! timeBasedDefined); tfIdx++) {
						if (serviceRule.isTimeFrameRuleDefined(tfIdx)) {
							timeBasedDefined = true;
						}
					}
					if (timeBasedDefined) {
						resMsg = BaseDialog.getMessage("policy.rule.tf_remove");
						if (resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
							return;
						}
					}
				} 
				
				if (rule.isDefaultRule())  {
					// Combo packages are pruned while the service rule is still in this package;
					// it is removed from the package only afterwards.
					deleteServiceRuleInCombo(rulePackage, serviceRuleList.getServiceRule(rule.getServiceName()));
					serviceRuleList.remove(serviceRuleList.getIndexOfItem(rule.getServiceName()));
				} else {
					serviceRule.removeTimeFrameRule(rule.getTimeFrame());
				}
				
				updateTable();
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
			}
		} 
		
		if (obj instanceof BWController) {
			BWController bw = (BWController)obj;
			HashMap mapBwc2Package = node.getMapBwc2Package();
			Package pkg = (Package)mapBwc2Package.get(bw);
			ResourceMessage resMsg = BaseDialog.getMessage("policy.bwc.remove_confirm", bw.getName());
			int result = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.OK_OPTION)
				return;

			// Removal is by the BWC's position in its package's list, found by name.
			int index = pkg.getBWControllers().getIndexOfItem(bw.getName());
			try {
				// A veto from the collection leaves the BWC in place and the table unrebuilt; it
				// is only logged.
				pkg.getBWControllers().remove(index);
				updateTable();
			} catch (CollectionVetoException e) {
				logcat.error(e.getMessage(), e);
			}
		}

		if (obj instanceof GlobalController) {
			int result;
			GlobalController gc = (GlobalController)obj;
			ResourceMessage resMsg;
			 
			GlobalControllersArray gcArray;
			if (direction == 1) {
				gcArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
			} else {
				gcArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
			}
			// The GC's index is the value BWCs hold in getGlobalControllerIndex, so it is used
			// both to find the held BWCs and to remove the entry.
			int index = gcArray.getIndexOfItem(gc.getName());
			
			// The BWCs on the GC are moved to the first GC before this one is removed: those of
			// every package, the display filter may hide some (or all) of them in the table
			List held = new ArrayList();
			for (Iterator packages = policy.getPackageList().iterator(); packages.hasNext();)
				for (Iterator bwcs = ((Package) packages.next()).getBWControllers().listIterator(direction); bwcs.hasNext();) {
					BWController controller = (BWController) bwcs.next();
					if (controller.getGlobalControllerIndex() == index)
						held.add(controller);
				}
			// The confirmation is asked only when the GC holds BWCs; a GC without BWCs is
			// removed without asking.
			if (!held.isEmpty()) {
				resMsg = BaseDialog.getMessage("policy.gc.remove_confirm", gc.getName());
				result = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.OK_OPTION)
					return;
				
				// They are pointed at GC index 0. Removing the first GC is blocked by
				// setRemoveElementButton, so index 0 is expected to remain valid.
				for (Iterator bwcs = held.iterator(); bwcs.hasNext();)
					((BWController) bwcs.next()).setGlobalControllerIndex(0);
			}
			
			try {
				gcArray.remove(index);
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
			}
			updateTable();
		}
	}
	
	/**
	 * Enables the delete button, then disables it for nodes that must stay: the default rule of
	 * the policy's default service, a BWC found in its package's getRulesBWCSet or at index 0 or 1
	 * of its package, and the GC at index 0. With no table, no selection or a node of another type
	 * the button stays enabled. Runs on every click and tree selection change.
	 */
	private void setRemoveElementButton() {
		deleteButton.setEnabled(true);

		if (getTable() == null || elementsArrayModel == null)
    		return;

		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		AbstractBasicTreeNode focusedNode = null;		
		if (tree.getSelectionPath() == null)
    		return;

		focusedNode = (AbstractBasicTreeNode)tree.getSelectionPath().getLastPathComponent();
		
		if (! (focusedNode instanceof GcBwcRuleTreeTableNode)) 
			return;

		GcBwcRuleTreeTableNode node = (GcBwcRuleTreeTableNode)focusedNode;
		Object obj = node.getUserObject();
		if (obj instanceof Rule) {
			Rule rule = (Rule)obj;
			// Disable Removing of the global rule
			if (rule.isDefaultRule() && rule.getServiceName().equals(policy.getServiceList().getDefaultService().getName())) {
				deleteButton.setEnabled(false);
			}
		} else if (obj instanceof BWController) {
			BWController bw = (BWController)obj;
			HashMap mapBwc2Package = node.getMapBwc2Package();
			Package pkg = (Package)mapBwc2Package.get(bw);

			Set rulesBWCSet = pkg.getRulesBWCSet();
			
			if (rulesBWCSet.contains(bw)) 
				deleteButton.setEnabled(false);
			else {
				int index = pkg.getBWControllers().getIndexOfItem(bw.getName());
				// Don't allow to remove the first two BWCs
				if (index < 2) {
					deleteButton.setEnabled(false);
				}
			}
		} else if (obj instanceof GlobalController) {
			GlobalController gc = (GlobalController)obj;
			 
			GlobalControllersArray gcArray;
			if (direction == 1) {
				gcArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
			} else {
				gcArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
			}
			int index = gcArray.getIndexOfItem(gc.getName());
			
			if (index == 0)
				deleteButton.setEnabled(false);			
		}
	}
	
	/**
	 * The queue is pushed before the wizard is created and popped only after the return code is
	 * read. On OK the label is refreshed and validation is scheduled; the table itself is not
	 * rebuilt.
	 */
	private void setTotalBwAction() {
		PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		
		final Shell swtShell = EmbeddedPanel.getSwtShell(this);
		TotalBwSettingsWizard wiz = new TotalBwSettingsWizard(policy, direction, parentGcBwcRuleEditPanel.isSeparateLinks());
		final WizardDialog dialog = new WizardDialog(swtShell, wiz) {
			protected Button createButton(Composite parent, int id,
					String label, boolean defaultButton) {
				Button button = super.createButton(parent, id, label,
						defaultButton);
				if (id == IDialogConstants.FINISH_ID) {
					button.setText("OK");
				}
				return button;
			}
		};
		Runnable selectionRunnable = new Runnable() {
			public void run() {
				dialog.open();
			}
		};
		
		swtShell.getDisplay().syncExec(selectionRunnable);
		
		int retCode = dialog.getReturnCode();
		
		eventQueue.pop();
		
		if (retCode == Window.OK) {
			setTotalBwText();
			validatePolicy();
		}
	}

	/**
	 * Every click refreshes the delete button; a double click edits only when the clicked row is
	 * the selected one, so a double click outside any row, where rowAtPoint gives -1, does
	 * nothing.
	 */
	private void table_mouseClicked(MouseEvent e) {
		setRemoveElementButton();
		
		if (e.getClickCount() == 2) {
			if (getTable().getSelectedRow() == getTable().rowAtPoint(e.getPoint())) {
				try {					
					editElement();
				} catch (ItemNotFoundException ex) {
					logcat.error(ex.getMessage(), ex);
				}
			}
		}
	}


	/**
	 * Consuming Enter keeps JTable's own Enter binding from moving the selection; the edit is
	 * deferred with invokeLater so it runs after the key event has been handled.
	 */
	private void tableKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						editElement();
					} catch (ItemNotFoundException e) {
						logcat.error(e.getMessage(), e);
					}
				}
			});
			e.consume();
		}
	}


	/**
	 * Each selection change re-evaluates the delete button and updates the inherited caption.
	 */
	private void tree_valueChanged() {
		setRemoveElementButton();
		updateCaption();
	}

	private void validatePolicy() {
		// Creates a validation job for this panel's policy and schedules it.
		PolicyVaildationJob job = PolicyVaildationJob.createJob();
		job.setPolicy(getPolicy());
		PolicyVaildationJob.schedule(job);		
	}
	
	/**
	 * Expands all table elements
	 */
	protected void expandAll() {
	    // The loop re-reads getRowCount on each pass, so children revealed by an expansion are
	    // reached and expanded too, giving a fully expanded tree; the previously selected row
	    // index is then reselected.
	    int oldSelection = getTable().getSelectedRow();
		JTree tree = getTable().getTree();
		int row;
		for(row=0; row < tree.getRowCount(); row++) {
			 tree.expandRow(row);
		}
		getTable().setRowSelectionInterval(oldSelection, oldSelection);
	}
	//////////////////////////////////////////////////////////////////////////////////

	 private void deleteServiceRuleInCombo(Package updatedPackage, ServiceRule serviceRule)
	 {
		 PackageCombo combo;
		 Package basePackage = null;
		 ServiceRule reqRule = serviceRule;
		 PackageArray pkgArray = policy.getPackageList();
		 Package comboPackage;
		 PackageComboArray comboArray = policy.getPolicySettings().getPackageComboList();
		 // For each package combo, removes the service's rule from the combo's package when the
		 // updated package is the combo's base or fills its add-on group slot, and the combo
		 // package has that service. The add-on group index is one-based: index 2 is compared with
		 // getAddOnGroupNamesArray()[1], and 0 skips that test. When the updated package is an
		 // add-on and the base package still defines the service, the base package's rule is
		 // copied back into the combo package. ItemNotFoundException is printed and does not stop
		 // the loop.
		 for (Iterator iter = comboArray.iterator(); iter.hasNext();)
		 {
			 combo = (PackageCombo)iter.next();
			 comboPackage = null;
			 try 
			 {
				 comboPackage = pkgArray.getPackage(combo.getName());
			 }
			 catch (ItemNotFoundException ex)
			 {
				 ex.printStackTrace();
			 }
			 
			 try
			 {
				 basePackage = pkgArray.getPackage(combo.getBasePackageName());
				 
				 ServiceRuleArray comboPackRuleArray = comboPackage.getServiceRuleList();
				 ServiceRuleArray basePackRuleArray = basePackage.getServiceRuleList();
				 
				 int index = updatedPackage.getAddOnGroupIndex();
				 
				 if ((combo.getBasePackageName().equals(updatedPackage.getName())||
						 (index > 0) && combo.getAddOnGroupNamesArray()[index - 1].equals(updatedPackage.getName())) &&
						 comboPackRuleArray.contains(serviceRule.getServiceName())
				 ){
					 
					 comboPackage.getServiceRuleList().remove(serviceRule.getServiceName());
				 }


				 // reqRule is the same ServiceRule passed in, so this checks the base package for
				 // the service just removed.
				 if (updatedPackage.isAddOnPackage() && basePackRuleArray.contains(reqRule.getServiceName()))
				 { 
					 try 
					 { 
						 addServiceRuleInCombo(comboPackage, basePackRuleArray.getServiceRule(reqRule.getServiceName())); 
					 }
					 catch (PolicyInconsistencyException e)
					 {
						 e.printStackTrace();
					 }
				 } 
				 
				 
			 }
			 catch (ItemNotFoundException ex)
			 {
				 ex.printStackTrace();
			 }
			 
		 }
	 }	
	 /**
	  * Creates a ServiceRule for the service in pack, sets its default rule's quota management
	  * mode from pack, and adds it. Settings and BWC indices are copied from existingSR's default
	  * rule unless existingSR is the default service rule or that rule is global. The quota bucket
	  * ids from pack's profile for the service are then set on the default rule and on every
	  * time-frame rule, so all share one upload, download and session bucket. If the add fails as
	  * a duplicate, the exception is printed and nothing after the add runs.
	  */
	 private void addServiceRuleInCombo(Package pack, ServiceRule existingSR) throws PolicyInconsistencyException
	 {
		 try
		 {
			String serviceName = existingSR.getServiceName();
			Rule rule = null;

			ServiceRule serviceRule = new ServiceRule(pack); 
		    serviceRule.setServiceName(serviceName); 
		    
			rule = serviceRule.getDefaultRule(); 
			rule.setQuotaManagmentMode(pack.getQuotaManagmentMode());
			pack.getServiceRuleList().add(serviceRule); 
			
			if (!existingSR.isDefaultServiceRule() && !existingSR.getDefaultRule().isGlobalRule()) {
				storeInPolicy(rule, existingSR.getDefaultRule(), existingSR);
				
				// Store the BWCs
				storePreBWCSettings(rule, existingSR.getDefaultRule(), existingSR);
				storePostBWCSettings(rule, existingSR.getDefaultRule(), existingSR);
			}
			
		    Rule r = serviceRule.getDefaultRule(); 
		    
		    QuotaProfileData qp = pack.getProfileData();
		    
		    Service service = pack.getPolicy().getServiceList().getService(serviceName);
		    
		    int upId = qp.getUploadBucket(service,r).getId();
		    int downId = qp.getDownloadBucket(service,r).getId();
		    int sessionId = qp.getSessionBucket(service,r).getId();
		    r.setUpQuotaBucket(upId);
		    r.setDownQuotaBucket(downId);
		    r.setSessionQuotaBucket(sessionId);
		    
		    //Set all time frames to have the bucket id assigned at addition
		    for (Iterator tfIter = TimeFrame.VALUES.iterator(); tfIter.hasNext();) {
		    	TimeFrame tf = (TimeFrame)tfIter.next();
		    	Rule rl = serviceRule.getRuleForTimeFrame(tf);
				rl.setUpQuotaBucket(upId);
				rl.setDownQuotaBucket(downId);
				rl.setSessionQuotaBucket(sessionId);
		    }
		 }
		 catch (ItemNotFoundException ex)
		 {
			 ex.printStackTrace();
		 }
		 catch (DuplicateItemException ex)
		 {
			 ex.printStackTrace();
		 }
			  
	 }
	 /**
	  * Copies state, TUR flags, default-rule override, pre-breach access mode, bandwidths,
	  * sessions and TOS, CoS, mirroring and conditional-redirect settings and the post-breach
	  * access mode from existingRule onto rule.
	  */
	 private void storeInPolicy(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException, PolicyInconsistencyException {
			rule.setState(existingRule.getState());	
			rule.setOverrideTurChecked(existingRule.isOverrideTurChecked());
			rule.setTurEnabled(existingRule.isTurEnabled());
			
			rule.setDefaultRuleOverride(existingRule.isDefaultRuleOverride());
			// PreBreach
			rule.setPreBreachAccessMode(existingRule.getPreBreachAccessMode());
			rule.setPreBreachUpstreamBW(existingRule.getPreBreachUpstreamBW());
			rule.setPreBreachDownstreamBW(existingRule.getPreBreachDownstreamBW());	
			rule.setPreBreachConcSessions(existingRule.getPreBreachConcSessions());	
			rule.setCos(existingRule.getCos());
			rule.setPreBreachUpstreamTos(existingRule.getPreBreachUpstreamTos());
			rule.setPreBreachDownstreamTos(existingRule.getPreBreachDownstreamTos());	
			
			//Mirroring
			rule.setPreTrafficMirroringIndex(existingRule.getPreTrafficMirroringIndex());
			rule.setPostTrafficMirroringIndex(existingRule.getPostTrafficMirroringIndex());
			
			//Conditional redirect
			rule.setPreConditionalRedirectIndex(existingRule.getPreConditionalRedirectIndex());
			rule.setPostConditionalRedirectIndex(existingRule.getPostConditionalRedirectIndex());
			
			rule.setPreTrafficMirroringSet(existingRule.isPreTrafficMirroringSet());		
			rule.setPostTrafficMirroringSet(existingRule.isPostTrafficMirroringSet());
			
			//Post Breach
			rule.setPostBreachAccessMode(existingRule.getPostBreachAccessMode());
			
			// Post breach values are copied only when the post breach access mode is not 3
			if (existingRule.getPostBreachAccessMode() != 3) {
				rule.setPostBreachUpstreamBW(existingRule.getPostBreachUpstreamBW());	
				rule.setPostBreachDownstreamBW(existingRule.getPostBreachDownstreamBW());
				rule.setPostBreachConcSessions(existingRule.getPostBreachConcSessions());
				
				rule.setPostBreachUpstreamTos(existingRule.getPostBreachUpstreamTos());
				rule.setPostBreachDownstreamTos(existingRule.getPostBreachDownstreamTos());
			}		
			
			// When notification is disabled on the existing rule, the new rule has it disabled;
			// otherwise the existing notification is copied.
			if (existingRule.isDisablePostBreachNotification())
				rule.disablePostBreachNotification();
			else
				 rule.setPostBreachNotification(existingRule.getPostBreachNotification());
	 }
	 
		/**
		 * Copies the post-breach upstream and downstream BWC indices; addServiceRuleInCombo calls
		 * it after the pre-breach copy.
		 */
		private void storePostBWCSettings(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException {
			 rule.setPostUpBWCIdx(existingRule.getPostUpBWCIdx());
			 rule.setPostDownBWCIdx(existingRule.getPostDownBWCIdx());
		}

		
		/**
		 * Pre-breach counterpart of storePostBWCSettings, copying the upstream and downstream BWC
		 * indices.
		 */
		private void storePreBWCSettings(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException {
			 rule.setPreUpBWCIdx(existingRule.getPreUpBWCIdx());
			 rule.setPreDownBWCIdx(existingRule.getPreDownBWCIdx());
		}
		
	/**
	 * Wizard dialog for choosing the add mode; its Finish button reads Next because on OK
	 * addElement goes on to open the GC or rule wizard.
	 */
	class GcAddWizardDialog extends WizardDialog {
		
		
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// super must run first so the Finish button exists when it is looked up.
			getButton(IDialogConstants.FINISH_ID).setText("Next");
		}
		
		
		public GcAddWizardDialog(Shell parentShell, IWizard newWizard) {
			super(parentShell, newWizard);
		}
		
		
	}

}
