/*
 * Edits a Policy inside a Swing panel built around two tabs: a package tree (subscriber policies,
 * add-on groups and templates, combinations, filters and global rules) and a service
 * classification tree. Selecting a tree node swaps the editor shown on the right of a split pane
 * and recomputes which toolbar buttons are visible and enabled. That choice rests on the node's
 * kind and on matching its label, or its parent's label, against fixed strings. Toolbar, menu, key
 * and double-click handlers open Swing modal dialogs or SWT/JFace dialogs on the Eclipse workbench
 * display. They then change the policy, mark it dirty, rebuild both tree models through
 * updatePolicyView and reselect the changed node. setPolicy must come first: it builds the layout
 * once and queues each view refresh on the Swing event thread, and most later steps are also
 * deferred with invokeLater so they run after the tree selection events they depend on.
 */
package com.lorsaza.apps.console;

import com.cisco.p3.apps.entities.IEntity;
import com.cisco.p3.apps.entities.RootEntity;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.presentation.ClassificationObjectDialog;
import com.cisco.scasbb.client.ui.engage.EmbeddedPanel;
import com.cisco.scasbb.client.ui.engage.OSFingerPrintSettings;
import com.cisco.scasbb.client.ui.engage.SelectionDialogUtil;
import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager;
import com.cisco.scasbb.client.ui.engage.ServiceTreeSwtUtils;
import com.cisco.scasbb.client.ui.engage.SwtOptionPane;
import com.cisco.scasbb.client.ui.engage.ZoneDialog;
import com.cisco.scasbb.client.ui.engage.cf.ContentFilteringSettingsDialog;
import com.cisco.scasbb.client.ui.engage.services.ServiceElementWizard;
import com.cisco.scasbbc.client.ui.engage.signatures.SignaturesSettingsDialog;
import com.lorsaza.apps.console.action.AbstractDelayedConsoleAction;
import com.lorsaza.apps.console.model.IgnoreFilterRuleArrayTableModel;
import com.lorsaza.apps.console.model.NetworkTrafficTreeNode;
import com.lorsaza.apps.console.model.PackageArrayTreeModel;
import com.lorsaza.apps.console.model.PackageComboRuleArrayTableModel;
import com.lorsaza.apps.console.model.RuleTreeTableNode;
import com.lorsaza.apps.console.model.ServiceArrayTreeModel;
import com.lorsaza.apps.console.model.ServiceTreeNode;
import com.lorsaza.apps.console.policy.CommonPackageEditPanel;
import com.lorsaza.apps.console.policy.FilterEditPanel;
import com.lorsaza.apps.console.policy.GcBwcRuleEditPanel;
import com.lorsaza.apps.console.policy.ListsDialog;
import com.lorsaza.apps.console.policy.PackageComboEditPanel;
import com.lorsaza.apps.console.policy.PackageEditPanel;
import com.lorsaza.apps.console.policy.ServiceEditPanel;
import com.lorsaza.apps.console.policy.ServicePropertiesDialog;
import com.lorsaza.apps.console.policy.ServiceSecurityPanel;
import com.lorsaza.apps.console.policy.pkg.AddOnGroupDialog;
import com.lorsaza.apps.console.policy.pkg.AddOnPackageDialog;
import com.lorsaza.apps.console.policy.pkg.PackagePropertiesDialog;
import com.lorsaza.apps.console.quota.data.QuotaData;
import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.ui.QuotaProfileEditorWiazrd;
import com.lorsaza.apps.console.subsnotifications.SubscriberNotificationDialog;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.console.protocol.ProtocolSettingsDialog;
import com.lorsaza.apps.engage.console.protocol.ProtocolsDialog;
import com.lorsaza.apps.engage.policy.AddOnGroup;
import com.lorsaza.apps.engage.policy.AddOnGroupArray;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFilter;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.RuleFrame;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.util.ResourceManager;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Most handlers read the current selection of networkTrafficTree or servicesTree directly through
 * getSelectionPath, so they rely on a selection being present. updatePolicyView, setInitialFocus
 * and the first-row fallback in updatePackageRightPanel exist to keep one in place.
 */
public class PolicyClientPanel extends ClientBasePanel {
	
	/**
	 * Returned by getConstraints; init also puts the same text in the caption panel before the
	 * first node is selected.
	 */
	private static final String CONSTRAINTS = "Network Traffic";
	
	/**
	 * Receives the errors that handlers catch and do not show to the user, such as a failed
	 * package or service index lookup.
	 */
	private static Category logcat = Category.getInstance(PolicyClientPanel.class);
	
	private static final long serialVersionUID = 3256720667402580024L;
	
	/**
	 * Positions of the tabs in policyTabbedPane, in the order init adds them; multiplied by
	 * TABS_SIZE they also index the triples in tabsValues.
	 */
	private static final int TAB_PACKAGES = 0;
	private static final int TAB_SERVICES = 1;
	private static final int TAB_COMMON_RULES = 2;
	
	/**
	 * Stride of tabsValues: each tab takes three entries, a title, a navigation panel and an edit
	 * panel. Tab 1 (services) therefore uses entries 3, 4 and 5.
	 */
	private static final int TABS_SIZE = 3;
	
	private JButton add = new JButton();
	private JButton addElement = new JButton();
	private JButton addTimeFrameElement = new JButton();
	private BorderLayout buttonBorderLayout = new BorderLayout();
	private JButton refresh = new JButton();
	private FlowLayout buttonFlowLayout = new FlowLayout();
	private JPanel buttonPanel = new JPanel();
	private ClientCaptionPanel captionPanel = new ClientCaptionPanel();
	private JButton catalogs = new JButton(".");
	private JPopupMenu commonConfigureMenu  = new JPopupMenu();	
	private JButton duplicate = new JButton();
	private JButton duplicateElement = new JButton();
	private JButton edit = new JButton();
	private JButton editElement = new JButton();
	private FilterEditPanel filterEditPanel = new FilterEditPanel();
	private PackageComboEditPanel packageComboEditPanel = new PackageComboEditPanel();
	private JToolBar flowPanel = new JToolBar();
	private JLabel gapLabel = new JLabel();
	private BorderLayout generalBorderLayout = new BorderLayout();
	private JPanel generalEditPanel = new JPanel();
	private JButton moveElement = new JButton();
	private JMenu networkConfigureMenu = new JMenu();
	private JPanel networkTrafficNavigatePanel = new JPanel();
	private JTree networkTrafficTree = new JTree();
	private JScrollPane networkTrafficTreeScrollPane = new JScrollPane(
			networkTrafficTree);
	private String packageCaptionText = null;
	private PackageEditPanel packageEditPanel = new PackageEditPanel();
	private CommonPackageEditPanel commonPackageEditPanel = new CommonPackageEditPanel();
	private PackageArrayTreeModel packagesTreeModel = null;	
	private Policy policy;
	private JTabbedPane policyTabbedPane = new JTabbedPane();
	private JButton remove = new JButton();
	private JButton removeElement = new JButton();
	private JButton search = new JButton();
	private JButton searchPackage = new JButton();
	private JButton addCommonRule = new JButton();
	private JButton addRuleFrame = new JButton();
	private String serviceCaptionText = null;
	private JMenu serviceConfigureMenu = new JMenu();
	private ServiceEditPanel serviceEditPanel = new ServiceEditPanel();
	private ServiceSecurityPanel serviceSecurityPanel = new ServiceSecurityPanel();
	private JPanel servicesNavigatePanel = new JPanel();
	private JTree servicesTree = new JTree();
	private ServiceArrayTreeModel servicesTreeModel = null;
	private JScrollPane servicesTreeScrollPane = new JScrollPane(servicesTree);	
	private JButton showSvc = new JButton();
	private JButton showPack = new JButton();
	private JSplitPane splitPane = new JSplitPane();
	
	/**
	 * Flat table of per-tab triples read by getTabTitle, getTabNavigatePanel and getTabEditPanel.
	 * init adds tabsValues.length / TABS_SIZE tabs, and with seven entries the integer division
	 * gives 7 / 3 = 2, so only the first two triples become tabs.
	 */
	private Object[] tabsValues = new Object[] {
			"Policies",  		networkTrafficNavigatePanel,   packageEditPanel,
			"Classification", 	servicesNavigatePanel,         serviceEditPanel,
			 commonPackageEditPanel};
	
	private BorderLayout thisBorderLayout = new BorderLayout();
	private FlowLayout toolFlowLayout = new FlowLayout();
	private JToolBar toolPanel = new JToolBar();
	private TreeCellRenderer treeCellRenderer = new NavigationTreeCellRenderer();
	/**
	 * Public static flag shared by every instance: addPkgButtonPressed sets it to false before
	 * opening the new-package dialog, and editTreeElement sets it to true on the packages tab
	 * before opening an edit dialog.
	 */
	public static boolean IS_PACKAGE_EDIT = false;

	/**
	 * Stays null until setPolicy creates one bound to the given policy; updatePackageRightPanel
	 * and networkTrafficTabSelected show it when a global policy node is selected.
	 */
	GcBwcRuleEditPanel gcBwcRuleEditPanel = null;
	

	/**
	 * The panel stays hidden until the first setPolicy call queues setVisible(true) together with
	 * init.
	 */
	public PolicyClientPanel() {
		setVisible(false);
	}

	public String getActionName() {
		return "policy";
	}

	public String getConstraints() {
		return CONSTRAINTS;
	}

	public Policy getPolicy() {
		return policy;
	}

	/**
	 * Walks the visible rows from the top and expands each one before testing it, so getRowCount
	 * grows during the loop and children of every expanded node come into reach. The first node
	 * whose user object equals packageName is selected and scrolled into view; if no row matches,
	 * an IllegalArgumentException ends the search. The cast assumes each node's user object is a
	 * String.
	 */
	public void navigateToPackage(String packageName) {
		for (int row = 0; row < networkTrafficTree.getRowCount(); row++) {
		    networkTrafficTree.expandRow(row);
		    TreePath pathForRow = networkTrafficTree.getPathForRow(row);
			NetworkTrafficTreeNode packageNode = (NetworkTrafficTreeNode) pathForRow.getLastPathComponent();
			String nodeName = (String) packageNode.getUserObject();
			if(nodeName.equals(packageName)) {
					networkTrafficTree.setSelectionRow(row);
					networkTrafficTree.scrollRowToVisible(row);
					return;
			}
		}
		throw new IllegalArgumentException("service name not found: " + packageName);
	}

	/**
	 * Switches to the services tab right away, while setSelectedServiceByName defers the tree
	 * selection to a later event so the tab change takes effect first.
	 */
	public void navigateToService(String serviceName) {
	    policyTabbedPane.setSelectedIndex(TAB_SERVICES);
	    setSelectedServiceByName(serviceName);
	}

	/**
	 * Null is rejected with a NullPointerException before any state changes. Each call hands the
	 * policy to the four edit panels and builds a fresh GcBwcRuleEditPanel, then queues a full
	 * refresh; only the first call also queues init.
	 */
	public void setPolicy(final Policy policy) {
		if (policy == null) {
			throw new NullPointerException("policy can't be null");
		}

		// Read before this.policy is overwritten, so it is true only on the first call, when no
		// layout has been built yet.
		boolean shouldInit = this.policy == null;

		this.policy = policy;
		filterEditPanel.setPolicy(this.policy);
		serviceSecurityPanel.setPolicy(this.policy);
		serviceEditPanel.setPolicy(this.policy);
		packageComboEditPanel.setPolicy(this.policy);
        this.gcBwcRuleEditPanel = new GcBwcRuleEditPanel(policy);
		
		if (shouldInit) {
			// Queued ahead of the refresh below; invokeLater runs runnables in the order posted,
			// so the components and listeners exist before updatePolicyView fills the trees.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setVisible(true);
					init();
				}
			});
		}
		
		// Queued on every call, so switching to another policy rebuilds both tree models and
		// reselects the starting row.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updatePolicyView();
				setInitialFocus();
			}
		});
	}
	
	/**
	 * Indices outside the current tab count are ignored without error; with two tabs only 0 and 1
	 * have an effect.
	 */
	public void setPolicyTab(int index) {
		if(index >= 0 && index < this.policyTabbedPane.getTabCount()) {
			this.policyTabbedPane.setSelectedIndex(index);
		}
	}
	
	/**
	 * Rebuilds the right-hand side for the selected package tree node: first it sets the add, edit
	 * and remove tooltips from the node's label, then it picks the editor panel and loads its
	 * table according to the node kind, then it sets the caption and button states.
	 */
	public void updatePackageRightPanel() {
		
		NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
		// With nothing selected it selects the first row and returns; that selection fires
		// networkTrafficTree_valueChanged, which calls back here later with a node in place.
		if(node==null) {
			networkTrafficTree.setSelectionInterval(0,0);
			return;
		}
		NetworkTrafficTreeNode selectedNode = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		
		// The add button is made visible before any branch runs, so each label case below only
		// changes its tooltip and the visibility of edit and remove.
		add.setVisible(true);
		// Categories are told apart by label text, so renaming a category node in the tree model
		// changes which case applies here.
		if(selectedNode.toString().equals("Subscriber Policies") || selectedNode.toString().equals("Regular Packages")) {
			add.setVisible(true);
			add.setToolTipText("Add Package");
		}else if(selectedNode.toString().equals("Add-ons")){
			add.setVisible(true);
			add.setToolTipText("Add-ons Group");
		} else if(selectedNode.getParent().toString().equals("Add-ons")){
			add.setVisible(true);
			add.setToolTipText("Add-ons Group Package");
			edit.setVisible(true);
			edit.setToolTipText("Edit Group");
			remove.setVisible(true);
			remove.setToolTipText("Delete Group");
		}else{
			edit.setVisible(true);
			edit.setToolTipText("Edit Package");
			remove.setVisible(true);
			remove.setToolTipText("Delete Package");
		}
		
		// The first matching node kind wins; each case shows its editor and stores the text that
		// becomes the caption once the packages tab is visible.
		if(node.isFilteredTrafficNode()) {
			addTimeFrameElement.setVisible(false);
			refresh.setVisible(false);
			initGeneralEditPanel(filterEditPanel);
			filterEditPanel.updateFilterTable();
			// Binds the context menu of the filter table to the same actions as the flowPanel
			// buttons.
			ContextMenuBridge.getInstance().initPopupMenu(filterEditPanel.getTable(), flowPanel);
			packageCaptionText = node.toString();
		} else if(node.isServiceSecurityNode()) {
			addTimeFrameElement.setVisible(false);
			refresh.setVisible(false);
			initGeneralEditPanel(serviceSecurityPanel);
			packageCaptionText = node.toString();
		} else if(node.isControlledTrafficNode()) {
			addTimeFrameElement.setVisible(true);
			refresh.setVisible(false);
			initGeneralEditPanel(packageEditPanel);
			packageEditPanel.updateRuleTable(null);
			packageCaptionText = node.toString();
		} else if (node.isGlobalPolicyNode())
		{
		    addTimeFrameElement.setVisible(false);
		    refresh.setVisible(false);
		    // Global policy rules are edited without the shared button row, so the panel is placed
		    // with initGeneralEditPanelNoButtons.
		    initGeneralEditPanelNoButtons(gcBwcRuleEditPanel);
		    gcBwcRuleEditPanel.updateDirectionalTables();
            JTreeTable.TreeTableCellRenderer ruleTree = gcBwcRuleEditPanel.getTreeTableRenderer();
            // A toggle count of three keeps a double click in the rule tree from expanding or
            // collapsing rows.
            ruleTree.setToggleClickCount(3);
            // Each rule selection in the table recomputes the package buttons through
            // ruleTreeTable_valueChanged.
            ruleTree.getSelectionModel().addTreeSelectionListener(createRuleSelectChangeListener());
            packageCaptionText = node.toString();
		} 
		else if(node.isCommonRuleNode()) {
			addTimeFrameElement.setVisible(true);
			addElement.setVisible(true);
			refresh.setVisible(false);
			initGeneralEditPanel(commonPackageEditPanel);
			// Unlike the controlled-traffic case, the common rule table is loaded with the node's
			// own package rather than null.
			commonPackageEditPanel.updateRuleTable(node.getPackage());			
			ContextMenuBridge.getInstance().initPopupMenu(commonPackageEditPanel.getTable(), flowPanel);

            JTreeTable.TreeTableCellRenderer ruleTree = (JTreeTable.TreeTableCellRenderer)commonPackageEditPanel.getTable().getDefaultRenderer(TreeTableModel.class);
            ruleTree.setToggleClickCount(3);
            ruleTree.getSelectionModel().addTreeSelectionListener(createRuleSelectChangeListener());
			packageCaptionText = node.toString();																		
		} else if(node.isPackageNode()) {
			addElement.setToolTipText("Add Rule");
			removeElement.setToolTipText("Delete Rule");
			refresh.setVisible(false);
			addTimeFrameElement.setVisible(true);
			initGeneralEditPanel(packageEditPanel);
			packageEditPanel.updateRuleTable(node.getPackage());
			ContextMenuBridge.getInstance().initPopupMenu(packageEditPanel.getTable(),flowPanel);
			
			// The rule column renderer of a JTreeTable is the JTree that draws the hierarchy, so
			// its selection model reports which rule row is selected.
			JTreeTable.TreeTableCellRenderer ruleTree = (JTreeTable.TreeTableCellRenderer)packageEditPanel.getTable().getDefaultRenderer(TreeTableModel.class);
			ruleTree.setToggleClickCount(3);
			ruleTree.getSelectionModel().addTreeSelectionListener(createRuleSelectChangeListener());
			// Package editors are captioned with their category prefix, for example "Subscriber
			// Policies : Package3".
			packageCaptionText = "Subscriber Policies : " + node.toString();
		}  
		else if(!node.isAddOns() && !node.getParent().toString().equals("Add-ons")   && !node.isRegularPackagesNode() ) {
			if (node.getParent().getParent().toString().equals("Add-ons")) {
				addElement.setToolTipText("Add Rule");
				removeElement.setToolTipText("Delete Rule");
				refresh.setVisible(false);
				addTimeFrameElement.setVisible(true);
				initGeneralEditPanel(packageEditPanel);
				packageEditPanel.updateRuleTable(node.getPackage());
				ContextMenuBridge.getInstance().initPopupMenu(packageEditPanel.getTable(),flowPanel);
				
				JTreeTable.TreeTableCellRenderer ruleTree = (JTreeTable.TreeTableCellRenderer)packageEditPanel.getTable().getDefaultRenderer(TreeTableModel.class);
				ruleTree.setToggleClickCount(3);
				ruleTree.getSelectionModel().addTreeSelectionListener(createRuleSelectChangeListener());
				packageCaptionText = "Subscriber Policies : " + node.toString();
			} else 
			if(node.isPackageComboNode()) {
				addElement.setToolTipText("Add Combination");
				removeElement.setToolTipText("Delete Combination");
				addTimeFrameElement.setVisible(false);
				// The refresh button appears only here, to reload the combination table through
				// showAll_actionPerformed.
				refresh.setVisible(true);				
				initGeneralEditPanel(packageComboEditPanel);
				packageComboEditPanel.updatePackageComboTable();
				ContextMenuBridge.getInstance().initPopupMenu(packageComboEditPanel.getTable(),flowPanel);
				packageCaptionText = node.toString();
			}
		}
		else 
		{
			// The Add-ons root, group nodes and the Regular Packages node show the package editor
			// with an empty rule table.
			addTimeFrameElement.setVisible(true);
			refresh.setVisible(false);
			initGeneralEditPanel(packageEditPanel);
			packageEditPanel.updateRuleTable(null);
			packageCaptionText = node.toString();
		}
			
		// The caption text is kept even when another tab is showing, so networkTrafficTabSelected
		// can show it when the user switches back.
		if(isControlledTrafficTabSelected()) {
			updateCaption(packageCaptionText);
		}
		// Button states are recomputed after the editor has been loaded, because several checks
		// read the loaded table's selected row.
		updatePackagesButtons(node);
	}

	/**
	 * Rebuilds both tree models from the policy while keeping the user's place: the lead selection
	 * rows are read first, then restored by row number and clamped to the new size. For example,
	 * if row 7 was selected and the rebuilt tree has 5 rows, row 4 is selected.
	 */
	public void updatePolicyView() {
		int networkTrafficSelectionRow = networkTrafficTree.getLeadSelectionRow();
		int servicesSelectionRow = servicesTree.getLeadSelectionRow();
		
		// Each tree is switched to an empty model before its new model is built, so no renderer or
		// listener works on stale nodes in between.
		clearTreeModels();
		
		servicesTreeModel = ServiceArrayTreeModel.createFromPolicy(getPolicy());
		servicesTree.setModel(servicesTreeModel);
		servicesTree.setCellRenderer(treeCellRenderer);
		// Selects the first service so the services tab always has a node for its handlers, which
		// call getSelectionPath without a null check.
		if (servicesTreeModel.getSize() > 0) {
			servicesTree.setSelectionRow(0);
		}
		
		// Passing null rebuilds the package model without queuing a focus change; the row restore
		// below sets the selection instead.
		updatePkgTree(null);
		networkTrafficTree.setCellRenderer(treeCellRenderer);
        // The row count grows as rows are expanded, so re-reading it on each pass expands every
        // level, not only the top one.
        for(int row=0; row<networkTrafficTree.getRowCount(); row++)
			networkTrafficTree.expandRow(row);
            
		// Button and panel updates run only for the visible tab; the other tab refreshes itself
		// when it is selected.
		if (isControlledTrafficTabSelected()) {
			updatePackagesButtons(getNetworkTrafficTreeNode());
		}
		
		if (isServicesTabSelected()) {
			updateServiceRightPanel();
			updateServicesButtons(getSelectedServiceTreeNode());
		}
		
		if(networkTrafficSelectionRow >= 0) {
			networkTrafficTree.setSelectionRow(Math.min(networkTrafficSelectionRow, networkTrafficTree.getRowCount() - 1));
		}
		
		if(servicesSelectionRow >= 0) {
			servicesTree.setSelectionRow(Math.min(servicesSelectionRow, servicesTree.getRowCount() - 1));
		}
	}

	/**
	 * Loads the selected service's elements into serviceEditPanel and records its name as caption
	 * text; it does nothing when no service is selected.
	 */
	public void updateServiceRightPanel() {
		TreePath selectionPath = servicesTree.getSelectionPath();
		if (selectionPath == null) return;

		ServiceTreeNode node = (ServiceTreeNode) selectionPath.getLastPathComponent();
		Service service = node.getService();

		// A node without a service leaves the table untouched, but the caption below is still
		// refreshed with the previous text.
		if(service != null) {
			serviceEditPanel.updateServiceElementTable(service.getServiceElements(), service.getName());
			ContextMenuBridge.getInstance().initPopupMenu(serviceEditPanel.getTable(), flowPanel);
			
			// The table is kept current even when the packages tab is showing, but the editor is
			// only placed on screen while the services tab is selected.
			if(isServicesTabSelected()) {
				initGeneralEditPanel(serviceEditPanel);
				updateServicesButtons(node);
			}
			
			serviceCaptionText = service.getName();
		}
		
		if(isServicesTabSelected()) {
			updateCaption(serviceCaptionText);
		}
	}

	/**
	 * Dispatches the add button by tab and, on the packages tab, by the label of the selected node
	 * or its ancestors. A category or its direct child adds a package, the Add-ons node adds a
	 * group, a group or a template inside a group adds an add-on template.
	 */
	private void add_actionPerformed(ActionEvent e) {
		if(isServicesTabSelected()) {
			addServiceButtonPressed(e);
		} else if (isControlledTrafficTabSelected()) {
			NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();

				if(node.toString().equals("Subscriber Policies") ||
					node.getParent().toString().equals("Subscriber Policies") ||
					node.toString().equals("Regular Packages") ||
					node.getParent().toString().equals("Regular Packages")){
					addPkgButtonPressed();
				}else if (node.toString().equals("Add-ons")) {
					addAddOnGroupButtonPressed();
				}else if (node.getParent().toString().equals("Add-ons")) {
					addAddOnPackagesButtonPressed();
				}else if ((node.getParent().getParent()!= null) && node.getParent().getParent().toString().equals("Add-ons")) {					
					addAddOnPackagesButtonPressed();
				}
			}
	}

	/**
	 * Adds an element to whatever the right-hand editor shows: a service element on the services
	 * tab, or on the packages tab a filter rule, a common rule, a package rule or a package
	 * combination, chosen by the node kind.
	 */
	private void addElement_actionPerformed() {
		
		try {
			if(isServicesTabSelected()) {
				addNewServiceElement(null);
				updateServicesButtons(getSelectedServiceTreeNode());
			} else if (isControlledTrafficTabSelected()) {
				NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();				
				if (node != null) {
					if (node.isFilteredTrafficNode()) {
						filterEditPanel.addFilterRule();
					} else if(node.isCommonRuleNode()) {
						commonPackageEditPanel.addRule();												
					} else if (node.isPackageNode()){
						packageEditPanel.addRule();
					} else if(node.isPackageComboNode()) {					
						// Template packages are left out of the count, so the check blocks a new
						// combination once regular packages reach MAX_PACKAGES -
						// MAX_ADD_ON_PACKAGES. It is the same bound as in addPkgButtonPressed and
						// duplicate_actionPerformed, written there as "> limit - 1" and ">=
						// limit".
						if (packagesTreeModel.getPackageListSize() - policy.getAddOnTemplatesSize() > Policy.MAX_PACKAGES - Policy.MAX_ADD_ON_PACKAGES - 1) {
							Toolkit.getDefaultToolkit().beep();
							ResourceMessage resMsg = BaseDialog.getMessage("policy.package.maximum");
							resMsg.showMessageDialog();
							return;
						}					
					
						packageComboEditPanel.addPackageCombo();
						// A combination adds a node to the package tree, so the whole tree is
						// rebuilt and the focus returns to the combinations parent node.
						updatePolicyView();
						NetworkTrafficTreeNode focusNode = NetworkTrafficTreeNode.getComboPackagesParentNode();
						focusOnNode(focusNode);					
						
					}
				}
				// Safe with a null node, because updatePackagesButtons ignores null.
				updatePackagesButtons(node);
			} else if (isCommonRuleTabSelected()) {
                NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
                if(node!=null) {
                    if(node.isFilteredTrafficNode()) {
                        filterEditPanel.addFilterRule();
                    } else if(node.isPackageNode()) {                	                	
                        packageEditPanel.addRule();
                    }
                }
                updatePackagesButtons(node);
            }
		} catch(ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Global rules are added only on package nodes; for any other node the call just refreshes the
	 * buttons.
	 */
	private void addCommonRule_actionPerformed() {
		try {
			NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
			if (node != null) {
				if (node.isPackageNode()) {
					packageEditPanel.addCommonRule();
				}
			}			
			updatePackagesButtons(node);
		} catch(ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * With a null template the wizard creates an element from scratch; otherwise it starts as a
	 * copy of the given element. The wizard runs as a JFace WizardDialog on the SWT shell that
	 * hosts this Swing panel.
	 */
	private void addNewServiceElement(ServiceElement templateSrvElement) {
		com.cisco.scasbb.backend.classification.Service selectedService = serviceEditPanel.getService();
		ServiceElementWizard newSrvElementWizard = templateSrvElement == null ? 
				ServiceElementWizard.createNewServiceElementWizard(getPolicy(), selectedService) :
				ServiceElementWizard.createCopyServiceElementWizard(getPolicy(), selectedService, templateSrvElement);
		
		Shell swtShell = EmbeddedPanel.getSwtShell(this);
		WizardDialog dialog = new WizardDialog(swtShell, newSrvElementWizard);
		final int retCode = SelectionDialogUtil.openFromSwing(dialog, swtShell);

		// Cancel leaves the policy untouched and not marked dirty.
		if (IDialogConstants.CANCEL_ID == retCode) {
			return;
		}
		
		Policy.setDirty(getPolicy(), true);
		
		com.cisco.scasbb.backend.classification.Service service = newSrvElementWizard.getService();
		ServiceElement newServiceElement = newSrvElementWizard.getServiceElement();
		
		// The wizard can return a service other than the one being shown, so the element is
		// appended to the visible table only when it is the same object. The selection step below
		// then switches to the wizard's service and selects the new element.
		if(selectedService == service) {
            serviceEditPanel.addElement(newServiceElement);
        }
		
		setSelectedServiceElement(service, newServiceElement);
	}

	/**
	 * Opens the package properties dialog for a new package and, on OK, adds it to the tree model,
	 * applies the chosen index, rebuilds the view and selects it.
	 */
	private void addPkgButtonPressed() {		
		IS_PACKAGE_EDIT = false;
		// Once regular (non-template) packages reach MAX_PACKAGES - MAX_ADD_ON_PACKAGES, the
		// handler beeps, shows the limit message and adds nothing.
		if(packagesTreeModel.getPackageListSize()-policy.getAddOnTemplatesSize() > (Policy.MAX_PACKAGES - Policy.MAX_ADD_ON_PACKAGES -1)) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.package.maximum");
			resMsg.showMessageDialog();
			return;
		}

		// Picks the first free default name: with Package1 and Package2 already in the tree, the
		// loop stops at i = 3 and proposes Package3.
		String s = "Package";
		int i = 1;
		String packageName = s + i;
		while (packagesTreeModel.contains(packageName)) {
            i++;
            packageName = s + i;
		}
		
		String description = "";

		PackagePropertiesDialog packagePropertiesDialog = new PackagePropertiesDialog();

         // The new package is linked to the selected package through its numeric id; category
         // nodes have no package, so a package added from a category gets no parent index.
         com.lorsaza.apps.engage.policy.Package pack = new com.lorsaza.apps.engage.policy.Package(getPolicy());
		NetworkTrafficTreeNode selectedNode = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		com.lorsaza.apps.engage.policy.Package selectedPkg = selectedNode.getPackage();
		try {
			if(selectedPkg!=null)
				pack.setParentPackageIndex(selectedPkg.getNumericId());
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}

		packagePropertiesDialog.setPolicy(getPolicy());
		packagePropertiesDialog.setPackage(pack);
		packagePropertiesDialog.setName(s + i);
		packagePropertiesDialog.setDescription(description);
		// The package is added before its index is set, so an index rejected with
		// IllegalArgumentException shows a message but leaves the package in the policy at its
		// default position.
		if(packagePropertiesDialog.showModal() == JOptionPane.OK_OPTION) {
			Policy.setDirty(getPolicy(), true);
			
			try {
				packagesTreeModel.addPackage(pack);				
				try {
					policy.getPackageList().setPackageIndex(pack.getName(), packagePropertiesDialog.getIndex());		
					updatePolicyView();
					NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(pack);
					focusOnNode(focusNode);
				} catch (IllegalArgumentException index_exception) {
					logcat.error(index_exception.toString(), index_exception);
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index");
					resMsg.showMessageDialog();
				}
			} catch (DuplicateItemException exception) {
				logcat.error(exception.toString(), exception);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.package.duplicate");
				resMsg.showMessageDialog();
			} catch (ItemNotFoundException e) {
				logcat.error(e.toString(), e);
			}
		}
		// Runs on OK and on cancel alike: the dialog drops its package reference before disposal
		// and the right panel is rebuilt for the current selection.
		packagePropertiesDialog.setPackage(null);
		pack = null;
		packagePropertiesDialog.dispose();
		updatePackageRightPanel();				
	}
	
	/**
	 * Creates an add-on group named after the first free "Add-on Group<n>" label among the
	 * selected node's children, which is the Add-ons node when dispatched from
	 * add_actionPerformed. It uses the lowest index not held by an existing group.
	 */
	private void addAddOnGroupButtonPressed() {		
		// The limit is tested for equality, so the count has to climb one at a time through this
		// handler for the check to stop it.
		if (packagesTreeModel.getAddOnGroupListSize() == Policy.MAX_ADD_ON_GROUPS) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.addongroup.maximum");
			resMsg.showMessageDialog();
			return;
		}

		String s = "Add-on Group";
		int addonGroupNewIndex = 0;
		int i = 1;			
		
		List<Integer> addOnGroupIndexList = new ArrayList<Integer>();
		
		NetworkTrafficTreeNode selectedNode = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		AddOnGroupArray addonGroupList;
		addonGroupList = policy.getAddOnGroupList();
		
		// Collects the indices already taken; with groups at 1, 2 and 4 the search below settles
		// on 3.
		for(Iterator itr=addonGroupList.iterator();itr.hasNext();){
			AddOnGroup groupList = (AddOnGroup)itr.next();
			int addonGroupIndex = groupList.getIndex();
			addOnGroupIndexList.add(addonGroupIndex);		
		}

		AddOnGroup addonGroup = new AddOnGroup(getPolicy());			
		AddOnGroupDialog addOnGroupDialog = new AddOnGroupDialog();
		
		String addonGroupName = s + i;
		
        Enumeration children = selectedNode.children();
        // Only the keys of this map are read; it serves as a set of the child labels already in
        // use.
        HashMap<String,Integer> tmpMap= new HashMap<String,Integer>();
        while (children.hasMoreElements())
        {
           String name = children.nextElement().toString();
           tmpMap.put(name, i); 
            }
        
		// With children "Add-on Group1" and "Add-on Group2" the loop leaves i at 3, and the dialog
		// proposes "Add-on Group3".
		while (tmpMap.containsKey(addonGroupName)) {
			i++;
			addonGroupName = s + i;
		}
		
		// the group index is the lowest free index, independent of the name suffix
		addonGroupNewIndex = 1;

		while (addOnGroupIndexList.contains(addonGroupNewIndex)) {
			addonGroupNewIndex++;
		}
		
		addOnGroupDialog.setPolicy(getPolicy());
		addOnGroupDialog.setAddOnGroup(addonGroup,addonGroupNewIndex);
		addOnGroupDialog.setName(s + i);
		addOnGroupDialog.setDescription("");
		
		if(addOnGroupDialog.showModal() == JOptionPane.OK_OPTION) {
			Policy.setDirty(getPolicy(), true);
			
			try {
				packagesTreeModel.addAddOnGroup(addonGroup);
				try {
					// The index is set after the group joins the model; rebuilding the view then
					// lets getTreeNodeFromAddOnGroup find the new node for the focus change.
					addonGroup.setIndex(addonGroupNewIndex);
					
					updatePolicyView();
					NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromAddOnGroup(addonGroup);
					focusOnNode(focusNode);
				} catch (IllegalArgumentException index_exception) {
					logcat.error(index_exception.toString(), index_exception);
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index");
					resMsg.showMessageDialog();
				}
			} catch (DuplicateItemException exception) {
				logcat.error(exception.toString(), exception);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.package.duplicate");
				resMsg.showMessageDialog();
			}
		}
		// The dialog drops its group reference on OK and on cancel before it is disposed.
		addOnGroupDialog.setAddOnGroup(null,addonGroupNewIndex);
		addOnGroupDialog.dispose();
	}
	
	/**
	 * Adds an add-on template under the selected group node: it checks the per-group limit,
	 * proposes the first free "Add-on Template<n>" name and, on OK, places the template in the
	 * group and in the package index range reserved for templates.
	 */
	private void addAddOnPackagesButtonPressed() {
				
		NetworkTrafficTreeNode selectedNode = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		int childCount = selectedNode.getChildCount();

		// The child count of the group node is the number of templates it holds; at
		// MAX_ADD_ON_PACKAGES_PER_GROUP the handler beeps and stops.
		if(childCount == Policy.MAX_ADD_ON_PACKAGES_PER_GROUP) {
			Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.addonpackage.maximum");
					resMsg.showMessageDialog();				
			return;
		}

		String s = "Add-on Template";
		int i = 1;
		String packageName = s + i;
		// Names are checked against the whole package tree model, not only this group, so two
		// groups never get templates with the same default name.
		while (packagesTreeModel.contains(packageName)) {
            i++;
            packageName = s + i;
		}
		
		String description = "";

		AddOnPackageDialog addOnPackageDialog = new AddOnPackageDialog();

         com.lorsaza.apps.engage.policy.Package pack = new com.lorsaza.apps.engage.policy.Package(getPolicy());
		 com.lorsaza.apps.engage.policy.Package selectedAddOnGroupPkg = selectedNode.getPackage();
        
		addOnPackageDialog.setPolicy(getPolicy());

		// Both indices are set to -1 before the dialog sees the template.
		pack.setCalendarIndex(-1);
		pack.setVasTableIndex(-1);

		addOnPackageDialog.setAddOnPackage(pack);
		addOnPackageDialog.setName(s + i);
		addOnPackageDialog.setDescription(description);
				
		if(addOnPackageDialog.showModal() == JOptionPane.OK_OPTION) {
			Policy.setDirty(getPolicy(), true);
			
			try {
				packagesTreeModel.addAddOnPackage(pack,selectedNode);				
				try {
					// Template indices are stored after the first MAX_POLICY_APPLY_PACKAGES slots,
					// so a dialog index of 2 is stored as MAX_POLICY_APPLY_PACKAGES + 2.
					getPkgList().setPackageIndex(pack.getName(), addOnPackageDialog.getIndex()+Policy.MAX_POLICY_APPLY_PACKAGES);
					// The group index is the 1-based position of the group under its parent: the
					// third group has position 2 and gets index 3.
					int addOngroupIndx = selectedNode.getParent().getIndex(selectedNode);
					pack.setAddOnGroupIndex(addOngroupIndx+1);
					pack.setAddOnGroupname(selectedNode.toString());
					updatePolicyView();
					NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(pack);
					focusOnNode(focusNode);
				} catch (IllegalArgumentException index_exception) {
					logcat.error(index_exception.toString(), index_exception);
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index");
					resMsg.showMessageDialog();
				}
			} catch (DuplicateItemException exception) {
				logcat.error(exception.toString(), exception);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.package.duplicate");
				resMsg.showMessageDialog();
			} catch (ItemNotFoundException e) {
				logcat.error(e.toString(), e);
			}
		}
		addOnPackageDialog.setAddOnPackage(null);
		pack = null;
		addOnPackageDialog.dispose();
		updatePackageRightPanel();		
	}

	/**
	 * Creates a service named after the first free "Service<n>", lets the properties dialog set
	 * its parent, name and index, and on OK adds it to the services tree and selects the new node.
	 */
	private void addServiceButtonPressed(ActionEvent e) {
		// At exactly MAX_SERVICES entries in the tree model the handler beeps and adds nothing.
		if(servicesTreeModel.getSize() == Policy.MAX_SERVICES) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.service.maximum");
			resMsg.showMessageDialog();
			return;
		}

		String newServiceName = "Service";
		int i = 1;
		while (servicesTreeModel.contains(newServiceName + i)) {
			i++;
		}
		
		String description = "";

		ServicePropertiesDialog servicePropertiesDialog = new ServicePropertiesDialog();
		servicePropertiesDialog.setPolicy(getPolicy());
		servicePropertiesDialog.setModel(servicesTreeModel);
		servicePropertiesDialog.setName(newServiceName + i);
		servicePropertiesDialog.setDescription(description);

		Service service = new Service(getPolicy());
		servicePropertiesDialog.setService(service);
		
		selectParentServiceAccordingToEventSource(e, servicePropertiesDialog);

		if(servicePropertiesDialog.showModal() == JOptionPane.OK_OPTION) {
			Policy.setDirty(getPolicy(), true);
			
			try {
				// The service is already in the model when its index is applied, so a rejected
				// index shows a message but keeps the service.
				ServiceTreeNode node = servicesTreeModel.addService(getPolicy(), service);
				
				try {
					getPolicy().getServiceList().setServiceIndex(service.getName(), servicePropertiesDialog.getIndex());
				} catch (IllegalArgumentException e1) {
					logcat.error(e1.toString(), e1);
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.service.index");
					resMsg.showMessageDialog();
				} catch (ItemNotFoundException e1) {
					logcat.error(e1.toString(), e1);
				}
				
				// addService may return null; then the selection stays where it was and only the
				// right panel is refreshed.
				if(node!=null) {
					final TreePath selectedPath = new TreePath(node.getPath());
					servicesTree.setSelectionPath(selectedPath);
					servicesTree.scrollPathToVisible(selectedPath);
				}
			} catch (DuplicateItemException exception) {
				logcat.error(exception.toString(), exception);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.service.duplicate");
				resMsg.showMessageDialog();
			}
		}
		// Runs on OK and on cancel so the right panel matches whatever is selected now.
		updateServiceRightPanel();		
	}

	/**
	 * A click on a menu item, such as the tree's context menu, proposes the selected service as
	 * parent; any other source, such as the toolbar button, proposes the policy's default service.
	 */
	private void selectParentServiceAccordingToEventSource(ActionEvent e, ServicePropertiesDialog servicePropertiesDialog) {
		Object widgetClicked = e.getSource();
		if(widgetClicked instanceof JMenuItem) {
			String selectedServiceName = getSelectedServiceTreeNode().getService().getName();
			servicePropertiesDialog.setParentServiceName(selectedServiceName);
		} else {
			String defaultServiceName = getPolicy().getServiceList().getDefaultService().getName();
			servicePropertiesDialog.setParentServiceName(defaultServiceName);
		}
	}
	
	/**
	 * Adds a time-based rule to the common rule table when a common rule node is selected, and to
	 * the package rule table for any other node.
	 */
	private void addTimeFrameElement_actionPerformed() {
		try {
			NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
			if(node.isCommonRuleNode()) {
				commonPackageEditPanel.addTimeFrameRule();				
			} else {
				packageEditPanel.addTimeFrameRule();
			}					
			
		} catch(ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Additional rule frames exist only on common rule nodes; for any other selection the button
	 * does nothing.
	 */
	private void addRuleFrame_actionPerformed() {
		try {
			NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
			if(node.isCommonRuleNode()) {
			    commonPackageEditPanel.addRuleFrameRule();				
			}					
		
		} catch(ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}	
	
	/**
	 * Lets the user edit a service element from the keyboard or mouse as well as from the edit
	 * button.
	 */
	private void attachListsnersToElementTable(final JTable table) {
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// The edit is deferred and the event consumed, so the table's own Enter
					// handling does not act on the key first.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							editElement_actionPerformed();
						}
					});
					e.consume();
				}
			}
		});		
		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {	
				// A double click edits only when it lands on the row that is already selected.
				if(e.getClickCount()==2 && table.getSelectedRow()==table.rowAtPoint(e.getPoint())) {
					editElement_actionPerformed();
				}							
			}
		});
	}

	private void catalogs_actionPerformed() {		
		// Shows the configuration popup directly below the catalogs button.
		commonConfigureMenu.show(catalogs,0,catalogs.getHeight());
	}

	/**
	 * The same empty model instance is set on both trees; each tree gets its own new model right
	 * after in updatePolicyView.
	 */
	private void clearTreeModels() {
		TreeModel emptyModel = new DefaultTreeModel(new DefaultMutableTreeNode(""));
		servicesTree.setModel(emptyModel);
		networkTrafficTree.setModel(emptyModel);
	}

	/**
	 * The returned listener runs the clicked menu item's action on the SWT display thread with
	 * asyncExec, passing it the original event; it needs the event source to be a JMenuItem that
	 * has an action.
	 */
	private ActionListener createActionListener() {
		return new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final ActionEvent actionEvent=event;
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
					public void run(){
						JMenuItem item=(JMenuItem)actionEvent.getSource();
						Action menuAction = item.getAction();											
						menuAction.actionPerformed(actionEvent);						
					}
				});								
			}
		};
	}
	
	/**
	 * Builds the menu action that opens the content filtering settings as an SWT dialog on the
	 * active workbench window. Like the other configuration actions, it carries both a Swing icon
	 * for menu use and a JFace ImageDescriptor under the "ImageDescriptor" key, loaded from the
	 * classpath path in imagePath.
	 */
	private Action createContentFilteringConfigAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("content filtering"){
			public void delayedActionPerformed(ActionEvent e) {
				
					 // SWT widgets must be created on the SWT display thread, so the dialog is
					 // opened there with asyncExec rather than on the Swing event thread.
					 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {
									ContentFilteringSettingsDialog dialog =new ContentFilteringSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
									dialog.setPolicy(policy);
									dialog.open();	
	        				   }
	        			   });	
				
			}
			// An empty validate override, so the action applies no check of its own before
			// running.
			public void validate(){}
			
		};
		action.putValue(Action.NAME,"Content Filtering ...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Content Filtering Setting Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"Open Content Filtering Setting Dialog");
		String imagePath ="/com/lorsaza/apps/console/resources/images/content-filtering.gif";
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("content-filtering.gif", "signatures img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				getClass().getResource(imagePath)));
		
		return action;
	}

	
	/**
	 * Builds the action that opens the generic classification object dialog on the policy's flavor
	 * list.
	 */
	private Action createFlavorConfigAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("Flavor"){
			public void delayedActionPerformed(ActionEvent e) {				
				 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {
									ClassificationObjectDialog dialog =new ClassificationObjectDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),policy);
									dialog.setInput(policy.getClassificationCfg().getFlavorList());
									dialog.open();
	        				   }
	        			   });												
			}
			public void validate(){}			
		};
		action.putValue(Action.NAME,"Flavors...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Flavor Setting Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"Open Flavor Setting Dialog");
		String imagePath="/com/lorsaza/apps/console/resources/images/flavors.gif";
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("flavors.gif", "flavor img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				this.getClass().getResource(imagePath)));
		return action;
	}
	
	/**
	 * Builds the action that opens the protocol settings dialog with the null protocol filter.
	 */
	private Action createProtocolConfigAction(ResourceManager resourceManager) {

		final Action action=new AbstractDelayedConsoleAction("Zone"){
			public void delayedActionPerformed(ActionEvent e) {				
				 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {
									ProtocolSettingsDialog protocolsDialog = 
										new ProtocolSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProtocolFilter.NULL_FILTER, policy);
									protocolsDialog.open();									
	        				   }
	        			   });								
			}
			public void validate(){}			
		};		
		action.putValue(Action.NAME,"Protocols...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Protocol Setting Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"Open Protocol Setting Dialog");
		String imagePath="/com/lorsaza/apps/console/resources/images/protocol.gif";
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("protocol.gif", "protocol img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				this.getClass().getResource(imagePath)));
		return action;		
	}	
	
	/**
	 * Builds the action that opens the zone dialog for the current policy.
	 */
	private Action createZoneConfigAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("Zone"){
			public void delayedActionPerformed(ActionEvent e) {				
				 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {			
									ZoneDialog dialog =new ZoneDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),policy);
									dialog.open();										
	        				   }
	        			   });			
			}
			public void validate(){}			
		};		
		action.putValue(Action.NAME,"Zones...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Zone Setting Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"Open Zone Setting Dialog");
		String imagePath="/com/lorsaza/apps/console/resources/images/list.gif";
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("list.gif", "zone img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				this.getClass().getResource(imagePath)));
		return action;		
	}		
	
	/**
	 * The item starts with a placeholder label; setAction then takes its text, icon and enabled
	 * state from the action. The cast needs every action passed in, including those from
	 * getAction, to be an AbstractDelayedConsoleAction, or a ClassCastException follows.
	 */
	private void createMenuItem(JMenu menu, ActionListener actionListener, Action menuAction) {
		JMenuItem item = new JMenuItem(Action.NAME); // dummy name
		item.setAction(menuAction);
		// A null accelerator value leaves the item without a keyboard shortcut.
		item.setAccelerator((KeyStroke)menuAction.getValue(Action.ACCELERATOR_KEY));
		item.getAccessibleContext().setAccessibleDescription((String)menuAction.getValue(Action.SHORT_DESCRIPTION));
		
		((AbstractDelayedConsoleAction)menuAction).setInput(policy);
		
		menu.add(item);		
	}

	/**
	 * Builds the Policies submenu. Four items come from actions registered with the resource
	 * manager under their keys; subscriber redirection and quota are built in this class.
	 */
	private void createnetworkConfigMenu(){
	
		ActionListener actionListener = createActionListener();
		ResourceManager resourceManager = new ResourceManager("com.lorsaza.apps.console","engage");
		String key = "config";
		String imageName ="config.gif";
		// Only the description looked up by key is used; imageName is not read.
		String shortDescription =resourceManager.getFactory().getShortDescription(key);	
		networkConfigureMenu = new JMenu("Policies");
		networkConfigureMenu.getAccessibleContext().setAccessibleDescription(
				shortDescription);

		createMenuItem(networkConfigureMenu, actionListener, getAction(resourceManager, "config.calendar"));
		createMenuItem(networkConfigureMenu, actionListener,createSubscriberNotificationAction(resourceManager));
		createMenuItem(networkConfigureMenu, actionListener,getAction(resourceManager, "config.vas"));
		createMenuItem(networkConfigureMenu, actionListener,getAction(resourceManager, "config.tos"));
		createMenuItem(networkConfigureMenu, actionListener, createQuotaConfigAction(resourceManager));
		
		createMenuItem(networkConfigureMenu, actionListener,getAction(resourceManager, "config.system"));
		
		networkConfigureMenu.setToolTipText("Network Configuration");
	}
	  
	/**
	 * Each rule selection in a rule table recomputes the package tree buttons, because edit,
	 * remove and add-rule states depend on the selected rule.
	 */
	private TreeSelectionListener createRuleSelectChangeListener()
	{
		return new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				ruleTreeTable_valueChanged();
			}
		};
	}

	/**
	 * Builds the Classification submenu: the protocol, zone, flavor, signature, content filtering
	 * and OS fingerprint actions, then a separator and the RDR action from the resource manager.
	 */
	private void createServiceConfigMenu(){
		
		ActionListener actionListener = createActionListener();
		
		ResourceManager resourceManager = new ResourceManager("com.lorsaza.apps.console","engage");
		String key = "config";
		String imageName ="config.gif";
		String shortDescription =resourceManager.getFactory().getShortDescription(key);	
		serviceConfigureMenu = new JMenu("Classification");
		serviceConfigureMenu.getAccessibleContext().setAccessibleDescription(shortDescription);
		
		
		createMenuItem(serviceConfigureMenu, actionListener, createProtocolConfigAction(resourceManager));
		createMenuItem(serviceConfigureMenu, actionListener,createZoneConfigAction(resourceManager));
		createMenuItem(serviceConfigureMenu, actionListener,createFlavorConfigAction(resourceManager));
		createMenuItem(serviceConfigureMenu, actionListener,createSignaturerConfigAction(resourceManager));
		createMenuItem(serviceConfigureMenu, actionListener,createContentFilteringConfigAction(resourceManager));
		createMenuItem(serviceConfigureMenu, actionListener,createOSFingerPrintConfigAction(resourceManager));
		serviceConfigureMenu.addSeparator();
		createMenuItem(serviceConfigureMenu, actionListener,getAction(resourceManager, "config.rdrs"));

		serviceConfigureMenu.setToolTipText("Service Configuration");
	}
	
	
	/**
	 * Opens the quota profile wizard on a duplicate of the policy's quota data, so cancelling
	 * leaves the policy untouched. On OK or Finish the edited data is copied back, the quota
	 * configuration refreshed and the package editor redrawn so quota cells show the new profiles.
	 */
	private Action createQuotaConfigAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("Quota"){
			public void delayedActionPerformed(ActionEvent e) {				
				 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {												   						 
	       							
	       						 Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	       						 	       						 
	       						 QuotaProfileEditorWiazrd profileWizard  = null; 
	       						 try 
	       						 {	       						 
	       							QuotaData  data = policy.getQuotaData();
	       							// duplicate can throw QuotaDataException; it is printed and
	       							// not reported to the user.
	       							profileWizard = new QuotaProfileEditorWiazrd(data.duplicate(), policy);
	       						} catch (QuotaDataException e) {
	       						
	       							e.printStackTrace();
	       						}       						 
	       						 
	       						  WizardDialog wizardDialog =   new WizardDialog(shell, profileWizard);
	       						  // WizardDialog.open returns Window.OK or Window.CANCEL, so any
	       						  // result other than CANCEL commits the wizard's data.
	       						  if(wizardDialog.open() != WizardDialog.CANCEL)// Update the policy data if the user clicked Ok or Finish
	       						  {
	       							    policy.getQuotaData().copyData(profileWizard.getQuotaCfgdata()); 
										policy.refreshQuotaCfg();									
									
										// Rebuilding the right panel and revalidating the table
										// lets rule cells that show quota profile names pick up
										// renamed or removed profiles.
										updatePackageRightPanel();
										packageEditPanel.updateTableCells();
										packageEditPanel.invalidate();
										packageEditPanel.validate();
	       						  }									
									
	        				   }
	        			   });				
			}
			
			public void validate(){}
		};				
		
		action.putValue(Action.NAME,
		 "Quota Settings...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Quota Profile Editor");
		action.putValue(Action.LONG_DESCRIPTION,"Open Quota Profile Editor");
		String imagePath ="/com/lorsaza/apps/console/resources/images/dss.gif";
		
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("dss.gif", "signatures img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				getClass().getResource(imagePath)));
		return action;
		
	}

	/**
	 * Builds the action that opens the signatures settings dialog for the current policy.
	 */
	private Action createSignaturerConfigAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("Signatures"){
			public void delayedActionPerformed(ActionEvent e) {				
				 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {												   						 
	        					   		SignaturesSettingsDialog dialog =new SignaturesSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
									dialog.setPolicy(policy);
									dialog.open();			        				  										
	        				   }
	        			   });				
			}
			public void validate(){}
		};				
		
		action.putValue(Action.NAME,
										"Signatures Settings...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Signatures Setting Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"Open Signatures Setting Dialog");
		String imagePath ="/com/lorsaza/apps/console/resources/images/dss.gif";		
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("dss.gif", "signatures img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				getClass().getResource(imagePath)));
		return action;
		
	}	
	
	
	/**
	 * Builds the action that opens the subscriber redirection dialog for the current policy.
	 */
	private Action createSubscriberNotificationAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("subNotify"){
			public void delayedActionPerformed(ActionEvent e) {				
				 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {												   						 
	        					   		
	       						SubscriberNotificationDialog dialog =new SubscriberNotificationDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),policy);
									dialog.open();				        				  										
	        				   }
	        			   });				
			}
			public void validate(){}
		};				
		
		action.putValue(Action.NAME,"Subscriber Redirection...");
		action.putValue(Action.SHORT_DESCRIPTION,"Open Subscriber Redirection Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"Open Subscriber Redirection Dialog");
		String imagePath ="/com/lorsaza/apps/console/resources/images/subnotification.gif";
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("subnotification.gif", "subs img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				getClass().getResource(imagePath)));
		return action;
		
	}	
	
	/**
	 * Builds a scrollable, fully expanded service tree showing which services the given rule
	 * affects in the selected package. A missing package is logged and rethrown unchecked, so the
	 * dialog is not shown.
	 */
	private JComponent createSvcRuleTreePane(String selectedService, TimeFrame timeFrame) {
		TreeModel svcSubTreeModel;
		
		try {			
			svcSubTreeModel = ServiceArrayTreeModel.createFromServiceRule(getNetworkTrafficTreeNode().getPackage(), selectedService, timeFrame);
		} catch(ItemNotFoundException e) {
			logcat.error(e.getMessage(),e);
			throw new RuntimeException(e.toString());
		}
		
		JTree svcSubTree = new JTree(svcSubTreeModel);		
		svcSubTree.setCellRenderer(treeCellRenderer);
		// A toggle count of three stops a double click in this read-only view from collapsing a
		// branch.
		svcSubTree.setToggleClickCount(3);
		
		// The loop bound is re-read on each pass, so rows revealed by expansion are expanded too.
		for(int row=0; row<svcSubTree.getRowCount(); row++) {
			svcSubTree.expandRow(row);
		}
		
		JScrollPane scrollPane = new JScrollPane(svcSubTree);
		scrollPane.setPreferredSize(new Dimension(300, 188));
		
		return scrollPane;
	}

	private String createSvcRuleTreeTitle(String selectedService, TimeFrame timeFrame) {
		// A null time frame gives no suffix, so service "Mail" yields "Services Affected by 'Mail'
		// Rule"; otherwise the suffix is the policy's time frame name at the frame's int value.
		String tfSuffix = (timeFrame==null) ? "" : " : "+getPolicy().getTimeFrameNames()[timeFrame.getIntValue()];
		return "Services Affected by '"+ selectedService+ tfSuffix + "' Rule";
	}

	/**
	 * Copies the selected package with duplicatePkg, adds the copy to the tree model and selects
	 * it. Category nodes have no package, so the handler returns without change.
	 */
	private void duplicate_actionPerformed() {
		// ">= MAX_PACKAGES - MAX_ADD_ON_PACKAGES" is the same bound as the "> limit - 1" tests
		// used when adding, counted without add-on templates.
		if(packagesTreeModel.getPackageListSize() - policy.getAddOnTemplatesSize() >= Policy.MAX_PACKAGES - Policy.MAX_ADD_ON_PACKAGES) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.package.maximum");
			resMsg.showMessageDialog();
			return;
		}
		
		NetworkTrafficTreeNode origPackNode = (NetworkTrafficTreeNode)networkTrafficTree.getSelectionPath().getLastPathComponent();
		com.lorsaza.apps.engage.policy.Package origPack = origPackNode.getPackage();
		if(origPack == null) {
			return;
		}
		

		com.lorsaza.apps.engage.policy.Package newPkg = origPack.duplicatePkg();
		
		Policy.setDirty(getPolicy(), true);
		
		try {
			packagesTreeModel.addPackage(newPkg);
			try {
				// A copy of the default package gets the default package itself as parent; a copy
				// of any other package gets the same parent as the original, which makes it a
				// sibling.
				if(origPack.isDefaultPackage())
					newPkg.setParentPackageIndex(origPack.getNumericId());
				else
					newPkg.setParentPackageIndex(origPack.getParentPkgIndex());
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			}
		} catch (DuplicateItemException exception) {
			logcat.error(exception.toString(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.package.duplicate");
			resMsg.showMessageDialog();
		}
		
		// The view is rebuilt and the right panel refreshed even when the copy was rejected as a
		// duplicate.
		updatePolicyView();
		NetworkTrafficTreeNode node = packagesTreeModel.getTreeNodeFromPackage(newPkg);
		focusOnNode(node);
		updatePackageRightPanel();
	}

	/**
	 * Runs the new-element wizard with the selected element as template, so the wizard starts from
	 * a copy.
	 */
	private void duplicateElement_actionPerformed() {
		addNewServiceElement(getSelectedSvcElem());
	}

	private void edit_actionPerformed() {
		editTreeElement();
	}

	/**
	 * Edits the selected row of the visible editor: a service element on the services tab, or a
	 * filter, common or package rule on the packages tab; other node kinds do nothing.
	 */
	private void editElement_actionPerformed() {		
		try {
			if(isServicesTabSelected()) {
				editServiceElement();
			} else if (isControlledTrafficTabSelected()) {
				NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
				if (node != null) {
					if (node.isFilteredTrafficNode()) {
						filterEditPanel.editFilterRule();
					} else if (node.isCommonRuleNode()) {		            
						commonPackageEditPanel.editRule();												
					} else if (node.isPackageNode()){
						packageEditPanel.editRule();
					}					
				}
				updatePackagesButtons(node);
			}
		} catch(ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the edit wizard on the selected element of the shown service. On finish the policy is
	 * marked dirty and the wizard's service and the same element object are reselected, because
	 * the wizard can report a different service.
	 */
	private void editServiceElement() {
		com.cisco.scasbb.backend.classification.Service selectedService = serviceEditPanel.getService();
		ServiceElement se = serviceEditPanel.getSelectedSvcElem();
		
		ServiceElementWizard editSrvElementWizard = ServiceElementWizard.createEditServiceElementWizard(getPolicy(), selectedService, se);

		Shell swtShell = EmbeddedPanel.getSwtShell(this);
		WizardDialog dialog = new WizardDialog(swtShell, editSrvElementWizard);
		final int retCode = SelectionDialogUtil.openFromSwing(dialog, swtShell);
		
		if (IDialogConstants.CANCEL_ID == retCode) {
			return;
		}
		Policy.setDirty(getPolicy(), true);

		setSelectedServiceElement(editSrvElementWizard.getService(), se);
		// The element is changed in place, so a repaint is enough to show its new values.
		serviceEditPanel.getTable().repaint();
	}

	/**
	 * Edits the selected tree node on either tab; reached from the edit button, a double click or
	 * the Enter key.
	 */
	private void editTreeElement() {
		if(isServicesTabSelected()) {
			ServicePropertiesDialog servicePropertiesDialog = new ServicePropertiesDialog();
			servicePropertiesDialog.setPolicy(getPolicy());

			ServiceTreeNode node = getSelectedServiceTreeNode();
			Service service = node.getService();
			
			// The default service cannot be renamed or reparented through this dialog; the request
			// is dropped without a message.
			if(service.isDefaultService()) {
				return;
			}
			
			servicePropertiesDialog.setModel(servicesTreeModel);
			servicePropertiesDialog.setService(service);
			servicePropertiesDialog.setName(service.getName());
			servicePropertiesDialog.setDescription(service.getDescription());
			servicePropertiesDialog.setParentServiceName(service.getParentName());
			servicePropertiesDialog.setIndex(service.getNumericId());
			
			if(servicePropertiesDialog.showModal() == JOptionPane.OK_OPTION) {
				// The node label is updated from the service, which the dialog renamed in place,
				// so the tree shows the new name before the model is told.
				node.setUserObject(service.getName());
				
				try {
					getPolicy().getServiceList().setServiceIndex(service.getName(), servicePropertiesDialog.getIndex());
				} catch (ItemNotFoundException infe) {
					logcat.error(infe.toString(), infe);
				} catch (IllegalArgumentException exception) {
					logcat.error(exception.toString(), exception);
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.service.index");
					resMsg.showMessageDialog();
				}

				// Run after the index change so the model works from the service's final position,
				// then the tree selects and scrolls to it.
				servicesTreeModel.editService(service);
				focusOnService(service);
			}
			servicesTree.repaint();
			updateServiceRightPanel();
		} else if (isControlledTrafficTabSelected()) {
			// Set before any dialog opens in this branch, whichever kind of node turns out to be
			// selected.
			IS_PACKAGE_EDIT = true;
			NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
			com.lorsaza.apps.engage.policy.Package pkg = node.getPackage();	
			AddOnGroup group = node.getAddOnGroup();
			
			// A group node opens the group dialog; a group node has no package, so the method then
			// returns at the null check below.
			if(group!=null)
			{
				AddOnGroupDialog addOnGroupDialog = new AddOnGroupDialog();
				addOnGroupDialog.setPolicy(policy);
				addOnGroupDialog.setAddOnGroup(group,group.getIndex());
				addOnGroupDialog.setName(group.getName());
				addOnGroupDialog.setDescription(group.getDescription());
				if(addOnGroupDialog.showModal() == JOptionPane.OK_OPTION) {					
					Policy.setDirty(getPolicy(), true);
					try {
												
						updatePolicyView();
						NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromAddOnGroup(group);
						focusOnNode(focusNode);
					} catch (IllegalArgumentException exception) {
						logcat.error(exception.toString(), exception);
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index");
						resMsg.showMessageDialog();
					}
				}				
				addOnGroupDialog.dispose();
			}
			
			
			// Category nodes have no package, and global rule packages have no properties dialog,
			// so both end here.
			if(pkg==null) {
				return;
			}
			
			if (pkg.isGlobalRulePackage()) {
				return;
			}
						
			// A combo index of 0 marks a package that is not a combination; regular packages and
			// add-on templates each get their own dialog.
			if(!pkg.isAddOnPackage() && pkg.getPackageComboIndex()==0){
			PackagePropertiesDialog packagePropertiesDialog = new PackagePropertiesDialog();
			packagePropertiesDialog.setPolicy(policy);
			packagePropertiesDialog.setPackage(pkg);
			packagePropertiesDialog.setName(pkg.getName());
			packagePropertiesDialog.setDescription(pkg.getDescription());		
			//		default index
			packagePropertiesDialog.setIndex(getPkgList().getIndexOfItem(pkg.getName()));		
			if(packagePropertiesDialog.showModal() == JOptionPane.OK_OPTION) {
				node.setUserObject(pkg.getName());
				try {
					// The default package keeps its position; only other packages are moved to the
					// index chosen in the dialog.
					if(!pkg.isDefaultPackage()) {
						getPkgList().setPackageIndex(pkg.getName(), packagePropertiesDialog.getIndex());			
						updatePolicyView();
						NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(pkg);
						focusOnNode(focusNode);
					}		
				} catch (ItemNotFoundException exception) {
					logcat.error(exception.toString(), exception);
				} catch (IllegalArgumentException exception) {
					logcat.error(exception.toString(), exception);
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index");
					resMsg.showMessageDialog();
				}
				// Called after any reordering so the model shows the package's final name and
				// position.
				packagesTreeModel.editPackage(node);
			}		
			packagePropertiesDialog.setPackage(null);		
			pkg = null;
			packagePropertiesDialog.dispose();
			networkTrafficTree.repaint();
			updatePackageRightPanel();		
		}
			else if(pkg.isAddOnPackage() && pkg.getPackageComboIndex()==0){
				AddOnPackageDialog addonPackageDialog = new AddOnPackageDialog();
				addonPackageDialog.setPolicy(policy);
				
				addonPackageDialog.setAddOnPackage(pkg);
				addonPackageDialog.setName(pkg.getName());
				addonPackageDialog.setDescription(pkg.getDescription());		
				//		default index
				addonPackageDialog.setIndex(getPkgList().getIndexOfItem(pkg.getName()));		
				if(addonPackageDialog.showModal() == JOptionPane.OK_OPTION) {
					node.setUserObject(pkg.getName());
					try {
						if(!pkg.isDefaultPackage()) {
							// Template indices are stored above the first
							// MAX_POLICY_APPLY_PACKAGES slots, matching
							// addAddOnPackagesButtonPressed.
							getPkgList().setPackageIndex(pkg.getName(), addonPackageDialog.getIndex()+Policy.MAX_POLICY_APPLY_PACKAGES);
						}
					} catch (ItemNotFoundException exception) {
						logcat.error(exception.toString(), exception);
					} catch (IllegalArgumentException exception) {
						logcat.error(exception.toString(), exception);
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index");
						resMsg.showMessageDialog();
					}
				}		
				addonPackageDialog.setAddOnPackage(null);		
				addonPackageDialog.dispose();
				networkTrafficTree.repaint();
				updatePackageRightPanel();	
				
				// Runs whether or not the dialog returned OK, so the tree is rebuilt and the
				// template reselected either way.
				updatePolicyView();
				NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(pkg);
				focusOnNode(focusNode);
				pkg = null;
			}
			else if(pkg.getPackageComboIndex()>0){
				packageComboEditPanel.updatePackageComboTable();
				packageComboEditPanel.editPackageCombo(node);
				updatePolicyView();
				NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(node.getPackage());
				focusOnNode(focusNode);			
				networkTrafficTree.repaint();
			}
		}
	}

	/**
	 * Picks which service to select once the node is removed: its first child, else the sibling
	 * before it, else the sibling after it, else its parent. For a leaf B between siblings A and
	 * C, A is chosen.
	 */
	private Service findNextServiceToFocusOnAfterNodeRemoval(ServiceTreeNode node) {
		if (node.getChildCount() > 0) { 
			return ((ServiceTreeNode)node.getFirstChild()).getService();
		} else {
			ServiceTreeNode parentServiceNode = (ServiceTreeNode)node.getParent();
			ServiceTreeNode childBefore = (ServiceTreeNode)parentServiceNode.getChildBefore(node);
			if(childBefore != null) {
				return childBefore.getService();
			}
			
			ServiceTreeNode childAfter = (ServiceTreeNode)parentServiceNode.getChildAfter(node);
			if(childAfter != null) {
				return childAfter.getService();
			}
			
			return parentServiceNode.getService();
		}
	}

	/**
	 * Deferred so it runs after any pending selection events and tree rebuilds queued before it.
	 * The node must belong to the current model, since its path is used to select, expand and
	 * scroll.
	 */
	private void focusOnNode(final NetworkTrafficTreeNode node) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				TreePath treePath = new TreePath(node.getPath());
				networkTrafficTree.setSelectionPath(treePath);
				networkTrafficTree.expandPath(treePath);
				networkTrafficTree.scrollPathToVisible(treePath);
			}
		});
	}

	/**
	 * Selects, expands and scrolls to the service, then gives the tree focus. The button update is
	 * queued, so it runs after the right-panel refresh that the selection listener queued first,
	 * and reads the new service's element count.
	 */
	private void focusOnService(Service service) {
		final TreePath servicePath = servicesTreeModel.getServicePathToRoot(service);
		
		servicesTree.expandPath(servicePath);
		servicesTree.setSelectionPath(servicePath);
		servicesTree.scrollPathToVisible(servicesTree.getSelectionPath());
		servicesTree.requestFocus();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateServicesButtons((ServiceTreeNode) servicePath.getLastPathComponent());
			}
		});
	}

	/**
	 * Turns a resource key into an action name with the factory, then looks the action up by that
	 * name in the resource manager.
	 */
	private Action getAction(ResourceManager resourceManager, String key) {
		String cmd = resourceManager.getFactory().getActionName(key);
		return resourceManager.getAction(cmd);
	}
	
	private String getCurrentServiceName() {
		return getSelectedServiceTreeNode().getService().getName();
	}

	/**
	 * Returns null when the package tree has no selection; several callers check for that.
	 */
	private NetworkTrafficTreeNode getNetworkTrafficTreeNode() {
		NetworkTrafficTreeNode node = null;
		if(networkTrafficTree.getSelectionPath()!=null)
			node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		return node;
	}

	private PackageArray getPkgList() {
		return getPolicy().getPackageList();
	}

	/**
	 * Returns the node before this one in preorder, or the node after it when the one before is
	 * the root, which happens when removing the first node while other packages remain.
	 */
	private NetworkTrafficTreeNode getPrevNode(NetworkTrafficTreeNode node) {
		NetworkTrafficTreeNode prevNode = (NetworkTrafficTreeNode) node.getPreviousNode();
		if (prevNode.isRoot() && packagesTreeModel.getPackageListSize() > 1) {
			prevNode = (NetworkTrafficTreeNode) node.getNextNode();
		}
		return prevNode;
	}
	
	/**
	 * Used as the entity name of the package context menu; category and group nodes have no
	 * package and yield null.
	 */
	private String getSelectedPackageName() {
		NetworkTrafficTreeNode selectedNode = (NetworkTrafficTreeNode)networkTrafficTree.getLastSelectedPathComponent();
		com.lorsaza.apps.engage.policy.Package pkg = selectedNode.getPackage();
		if(pkg != null) {
			return pkg.getName();
		}
		return null;
	}
	
	private ServiceTreeNode getSelectedServiceTreeNode() {
		return (ServiceTreeNode) servicesTree.getSelectionPath().getLastPathComponent();
	}

	private ServiceElement getSelectedSvcElem() {
		return serviceEditPanel.getSelectedSvcElem();
	}

	/**
	 * Both rule kinds name the service they belong to; any other row type raises
	 * UnsupportedOperationException.
	 */
	private String getSelectedSvcName(Object rule) {
		String selectedService;
		
		if(rule instanceof ServiceRule) {						
			selectedService = ((ServiceRule)rule).getServiceName();			
		} else if(rule instanceof Rule) {
			selectedService = ((Rule)rule).getServiceName();
		} else {
			throw new UnsupportedOperationException();
		}
		return selectedService;
	}
	
	/**
	 * Returns the editor that matches the current selection, or null when no case applies, such as
	 * on the services tab's neighbours or on a plain package node; updateCaption then skips the
	 * panel's own caption update.
	 */
	private EditBasePanel getSelectedTabEditPanel() {
		if(isServicesTabSelected()) {
			return getTabEditPanel(TAB_SERVICES);
		} else	if(isControlledTrafficTabSelected()) {
			NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
			if(node!=null) {
				if(node.isFilteredTrafficNode()) {
					return filterEditPanel;
				} else if(node.isControlledTrafficNode()) {
					return packageEditPanel;
				} else if(node.isRegularPackagesNode()) {
					return packageEditPanel;
				} else if(node.isCommonRuleNode()) {
					return commonPackageEditPanel;
				} else if(node.isServiceSecurityNode()) {
					return serviceSecurityPanel;
				} else if(node.isGlobalPolicyNode()) {
				    return gcBwcRuleEditPanel;
				} else if(node.isPackageComboNode()) {
					return packageComboEditPanel;
				} else if(node.isAddOns()) {
					return packageEditPanel;
				}
			}
		}
		return null;
	}
	
	/**
	 * Service rule rows have no time frame and yield null, which drops the time frame suffix from
	 * the title in createSvcRuleTreeTitle.
	 */
	private TimeFrame getSelectedTf(Object rule) {
		TimeFrame timeFrame;
		
		if(rule instanceof ServiceRule) {
			timeFrame = null;
		} else if(rule instanceof Rule) {
			timeFrame = ((Rule)rule).getTimeFrame();
		} else {
			throw new UnsupportedOperationException();
		}			
		return timeFrame;
	}

	/**
	 * Picks the third entry of the tab's triple: index 1 reads tabsValues[1 * 3 + 2] =
	 * tabsValues[5], the service edit panel.
	 */
	private EditBasePanel getTabEditPanel(int index) {
		return (EditBasePanel) tabsValues[index * TABS_SIZE + 2];
	}

	/**
	 * Only tab 1 gets the services icon; any other index falls back to the network traffic icon.
	 */
	private Icon getTabIcon(int tabIndex) {
		if(tabIndex == 1) {
			return ResourceManager.getDefault().getActionSmallIcon(
				"services");
		}
		return ResourceManager.getDefault().getActionSmallIcon(
				"network_traffic");
	}

	private JPanel getTabNavigatePanel(int index) {
		return (JPanel) tabsValues[index * TABS_SIZE + 1];
	}

	private String getTabTitle(int index) {
		return (String) tabsValues[index * TABS_SIZE + 0];
	}

	/**
	 * Builds the layout and wires every listener; setPolicy queues it once on the Swing event
	 * thread, before the first updatePolicyView.
	 */
	private void init() {
		
		// Asks the AWT toolkit not to erase component backgrounds before painting, which cuts
		// flicker when the heavyweight SWT parts repaint.
		System.setProperty("sun.awt.noerasebackground", "true");

		if (getPolicy() == null) {
			add(new JLabel("policy is null"));
		}
		setLayout(thisBorderLayout);

		gapLabel.setText("  ");
		policyTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				policyTabbedPane_stateChanged();
			}
		});
		toolFlowLayout.setAlignment(FlowLayout.RIGHT);
		toolFlowLayout.setHgap(3);
		toolFlowLayout.setVgap(3);
		
		toolPanel.setLayout(toolFlowLayout);
		
		Utils.normalizeButton(edit);
		edit.setToolTipText("");
		edit.setActionCommand("edit");
		edit.setMargin(new Insets(0, 0, 0, 0));
		edit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit_actionPerformed();
			}
		});
		// Single selection matters: every handler acts on getSelectionPath's last component only.
		servicesTree.setShowsRootHandles(true);
		servicesTree.setRootVisible(false);
		servicesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		servicesTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				servicesTree_valueChanged();
			}
		});
		servicesTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				tree_mouseClicked(e);
			}
		});
				
		// JTree shows tooltips from its cell renderer only after it is registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(networkTrafficTree);
		
		networkTrafficTree.setRootVisible(false);
		networkTrafficTree.setShowsRootHandles(true);
		networkTrafficTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		networkTrafficTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				networkTrafficTree_valueChanged();
			}
		});
		networkTrafficTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				tree_mouseClicked(e);
			}
		});
		
		networkTrafficTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				treeKeyPressed(e);
			}
		});
		ToolTipManager.sharedInstance().registerComponent(servicesTree);
		servicesTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				treeKeyPressed(e);
			}
		});
		Utils.normalizeButton(add);
		add.setToolTipText("");
		add.setActionCommand("add");
		add.setMargin(new Insets(0, 0, 0, 0));
		add.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add_actionPerformed(e);
			}
		});
		Utils.normalizeButton(search);
		search.setToolTipText("");
		search.setActionCommand("search");
		search.setMargin(new Insets(0, 0, 0, 0));
		search.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search_actionPerformed();
			}
		});
		Utils.normalizeButton(searchPackage);
		searchPackage.setToolTipText("");
		searchPackage.setActionCommand("search");
		searchPackage.setMargin(new Insets(0, 0, 0, 0));
		searchPackage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchPackage_actionPerformed();
			}
		});
		// The catalogs button is not normalized like the others; it keeps a text label and opens
		// the configuration popup.
		catalogs.setActionCommand("catalogs");
		catalogs.setHorizontalTextPosition(SwingConstants.LEFT);
		catalogs.setMargin(new Insets(0, 4, 0, 4));
		catalogs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				catalogs_actionPerformed();
			}
		});
		Utils.normalizeButton(duplicate);
		duplicate.setToolTipText("");
		duplicate.setActionCommand("duplicate");
		duplicate.setMargin(new Insets(0, 0, 0, 0));
		duplicate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				duplicate_actionPerformed();
			}
		});
		Utils.normalizeButton(remove);
		remove.setToolTipText("");
		remove.setActionCommand("remove");
		remove.setMargin(new Insets(0, 0, 0, 0));
		remove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remove_actionPerformed();
			}
		});
		
		buttonPanel.setLayout(buttonBorderLayout);
		
		generalEditPanel.setLayout(generalBorderLayout);		
		Utils.normalizeButton(removeElement);		
		removeElement.setActionCommand("remove");
		removeElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeElement_actionPerformed();
			}
		});	
		Utils.normalizeButton(editElement);		
		editElement.setActionCommand("edit");
		editElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editElement_actionPerformed();
			}
		});	
		Utils.normalizeButton(duplicateElement);		
		duplicateElement.setActionCommand("duplicate");
		duplicateElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				duplicateElement_actionPerformed();
			}
		});	
		// flowPanel is the button row above each editor; it is reattached as the top of
		// generalEditPanel whenever initGeneralEditPanel runs.
		flowPanel.setLayout(buttonFlowLayout);
		flowPanel.setRollover(true);	
		flowPanel.setFloatable(false);
		buttonFlowLayout.setAlignment(FlowLayout.RIGHT);
		buttonFlowLayout.setHgap(3);
		buttonFlowLayout.setVgap(3);
		
		Utils.normalizeButton(addElement);
		
		Utils.normalizeButton(refresh);
		Utils.normalizeButton(addCommonRule);
		
		Utils.normalizeButton(moveElement);		
		Utils.normalizeButton(showSvc);		
		Utils.normalizeButton(showPack);		
		Utils.normalizeButton(addRuleFrame);
		
		addCommonRule.setActionCommand("add_common_rule");		
		addElement.setActionCommand("add");
		refresh.setActionCommand("refreshtable");		
		moveElement.setActionCommand("move");		
		showSvc.setActionCommand("show");
		showPack.setActionCommand("show_pack");
		addRuleFrame.setActionCommand("add_rule_frame");
		addRuleFrame.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRuleFrame_actionPerformed();
			}
		});
		addCommonRule.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCommonRule_actionPerformed();
			}
		});
		addElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addElement_actionPerformed();
			}
		});
		refresh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The refresh button only reloads the combination table.
				showAll_actionPerformed();
			}
		});
		showSvc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSvc_actionPerformed();
			}
		});
		showPack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPack_actionPerformed();
			}
		});
		moveElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveElement_actionPerformed();
			}
		});		
		addTimeFrameElement.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTimeFrameElement_actionPerformed();
			}
		});
		addTimeFrameElement.setActionCommand("add_timeframe");
		Utils.normalizeButton(addTimeFrameElement);

		// The caption sits above a split pane whose left side holds the tabs and whose right side
		// holds generalEditPanel.
		add(captionPanel, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
		splitPane.add(policyTabbedPane, JSplitPane.LEFT);
		toolPanel.add(gapLabel, null);
		toolPanel.add(search, null);
		toolPanel.add(searchPackage, null);
		toolPanel.add(duplicate, null);		
		toolPanel.add(add, null);
		toolPanel.add(remove, null);
		toolPanel.add(edit, null);
		// Both submenus are built here, so their actions bind the policy present when init runs.
		createnetworkConfigMenu();
		createServiceConfigMenu();
		commonConfigureMenu.add(serviceConfigureMenu);
		commonConfigureMenu.add(networkConfigureMenu);
		toolPanel.add(catalogs, null);
		toolPanel.setRollover(true);	
		toolPanel.setFloatable(false);

		// Adds one tab per complete triple in tabsValues, in the order matched by TAB_PACKAGES and
		// TAB_SERVICES.
		for (int i = 0; i < tabsValues.length / TABS_SIZE; i++) {
			policyTabbedPane.addTab(getTabTitle(i), getTabIcon(i), getTabNavigatePanel(i));
		}
		
		splitPane.add(generalEditPanel, JSplitPane.RIGHT);
		
		// Each call replaces the previous content, so the second leaves the common package panel
		// showing until the first selection picks another editor.
		initGeneralEditPanel(packageEditPanel);
		initGeneralEditPanel(commonPackageEditPanel);
		
		buttonPanel.add(flowPanel,  BorderLayout.NORTH);
		flowPanel.add(addCommonRule, null);
		flowPanel.add(moveElement, null) ;
		flowPanel.add(showSvc, null);
		flowPanel.add(showPack, null);
		flowPanel.add(duplicateElement, null);
		flowPanel.add(addElement, null);
		flowPanel.add(addRuleFrame, null);
		flowPanel.add(addTimeFrameElement, null);
		flowPanel.add(removeElement, null);	
		flowPanel.add(refresh, null);
		flowPanel.add(editElement, null);	

		networkTrafficNavigatePanel.setLayout(new BorderLayout());	
		networkTrafficNavigatePanel.add(networkTrafficTreeScrollPane, BorderLayout.CENTER);
		servicesNavigatePanel.setLayout(new BorderLayout());
		servicesNavigatePanel.add(servicesTreeScrollPane, BorderLayout.CENTER);

		splitPane.setDividerLocation(260);
		
		captionPanel.setText("Network Traffic");

		assignButton(add);		
		assignButton(search);
		assignButton(searchPackage);
		assignButton(catalogs);
		catalogs.setPreferredSize(new Dimension(catalogs.getPreferredSize().width, 24));
		assignButton(duplicate);
		assignButton(remove);		
		assignButton(edit);		
			
		assignButton(addElement);		
		assignButton(refresh);	
		assignButton(addCommonRule);	
		assignButton(addRuleFrame);
		assignButton(moveElement);
		assignButton(showSvc);
		assignButton(showPack);
		assignButton(addTimeFrameElement);
		assignButton(removeElement);		
		assignButton(editElement);		
		assignButton(duplicateElement);		
			
		// Double click is taken by tree_mouseClicked to open the edit dialog, so expand and
		// collapse need a triple click.
		networkTrafficTree.setToggleClickCount(3);
		servicesTree.setToggleClickCount(3);
		
		networkTrafficTree.setName("Network Traffic Tree");
		servicesTree.setName("Services Tree");
		policyTabbedPane.setName("Tabbed Control");
		add.setName("Add Button");
		duplicate.setName("Duplicate Button");
		remove.setName("Delete Button");
		edit.setName("Edit Button");
		addElement.setName("Add Element Button");
		refresh.setName("Refresh Button");
		addCommonRule.setName("Add Global Rule");
		addRuleFrame.setName("Add Additional Rule");
		addTimeFrameElement.setName("Add Time Frame Element Button");
		removeElement.setName("Delete Element Button");
		editElement.setName("Edit Element Button");		
		
		// Both trees share toolPanel's actions in their context menus; the trackers tell the menu
		// which package or service is selected.
		ContextMenuBridge.getInstance().initPopupMenu(networkTrafficTree,
				toolPanel, packageSelectionTracker());
		ContextMenuBridge.getInstance().initPopupMenu(servicesTree, toolPanel,
				serviceSelectionTracker());

		// Only the service element table gets the Enter and double-click edit shortcuts here.
		attachListsnersToElementTable(serviceEditPanel.getTable());
				
		// Keeps the split pane from shrinking the toolbar below the width its buttons need.
		toolPanel.setMinimumSize(toolPanel.getPreferredSize());
	}
	
	/**
	 * Shows the given editor with the shared button row above it; the old content is removed
	 * first, so only one editor is ever attached.
	 */
	private void initGeneralEditPanel(JPanel editPanel) {
		generalEditPanel.removeAll();
		generalEditPanel.add(buttonPanel, BorderLayout.NORTH);
		generalEditPanel.add(editPanel, BorderLayout.CENTER);
		generalEditPanel.repaint();
	}
	
	/**
	 * Same as initGeneralEditPanel but without the button row, for editors that bring their own
	 * controls or need none.
	 */
	private void initGeneralEditPanelNoButtons(JPanel editPanel) {
	    generalEditPanel.removeAll();
	    generalEditPanel.add(editPanel, BorderLayout.CENTER);
	    generalEditPanel.repaint();
	}
	

	private boolean isControlledTrafficTabSelected() {
		if(policyTabbedPane.getSelectedIndex() == TAB_PACKAGES) {
			return true;
		}
		return false;
	}
	
	private boolean isCommonRuleTabSelected() {
		if(policyTabbedPane.getSelectedIndex() == TAB_COMMON_RULES) {
			return true;		
		}
		return false;
	}
	
	/**
	 * Treats a service as default-like when any of its elements has no protocol, zone or flavor
	 * and accepts either initiating side, which makes it match all traffic. An unknown name is
	 * logged and yields false.
	 */
	private boolean isDefaultService(String serviceName) {
		ServiceArray serviceArray = getPolicy().getServiceList();
		try {
			Service service = serviceArray.getService(serviceName);
			for(Iterator iter=service.getServiceElements().iterator(); iter.hasNext(); ) {
				ServiceElement serviceElement = (ServiceElement)iter.next();
				if(serviceElement.getProtocol()==null &&
						serviceElement.getZone()==null && 
						serviceElement.getFlavor()==null && 
						serviceElement.getInitiatingSide() == InitiatingSide.EITHER_SIDE_LITERAL) {
					return true;
				}
			}
		} catch(ItemNotFoundException exception) {
			logcat.error(exception.toString(), exception);
		}
		return false;
	}

	/**
	 * True when the package has a service rule for every named service. With names [A, null, B]
	 * and rules for A and B, 2 == 2 gives true; with no services at all, 0 == 0 also gives true,
	 * and updatePackagesButtons then disables adding a rule.
	 */
	private boolean isPackageAllSet(NetworkTrafficTreeNode node) {
		if(node==null) {
			return false;
		}
		
		com.lorsaza.apps.engage.policy.Package pack = node.getPackage();
		if(pack == null) {
			return false;
		}
			
		ServiceArray serviceArray = getPolicy().getServiceList();
		String[] serviceNames = serviceArray.getServiceNames();
		int services = 0;
		int packageServiceRules = 0;
		for(int i=0; i<serviceNames.length; i++) {
			// Null entries are skipped and not counted, so gaps in the service array do not stop a
			// package from counting as complete.
			if(serviceNames[i]!=null) {
				++services;
				if(pack.getServiceRuleList().contains(serviceNames[i]))
					packageServiceRules++;			
			}
		}
		if (packageServiceRules==services) {
			return true;
		}
		
		return false;
	}

	/**
	 * True when any package has a rule for the service, or when the service's numeric id is the
	 * one the common anti-spam settings monitor. remove_actionPerformed then asks for a second
	 * confirmation.
	 */
	private boolean isServiceReferenced(String serviceName) {
		PackageArray packageArray = getPkgList();
		String[] packageNames = packageArray.getPackagesNames();
		for(int i=0; i<packageNames.length; i++) {
			try {
				// The package name array can hold null gaps, which are skipped.
				if(packageNames[i]==null) {
					continue;
				}
				
				ServiceRuleArray serviceRuleArray = packageArray.getPackage(packageNames[i]).getServiceRuleList();			
				if(!serviceRuleArray.contains(serviceName)) {
					continue;
				} else {
					return true;
				}
			} catch(ItemNotFoundException exception) {
				logcat.error(exception.toString(), exception);
			}
		}
		int spamServiceIndex = policy.getPolicySettings().getCommonAntiSpamSettings().getServiceToMonitorSpamIndex();
		
		try {
			Service service = policy.getServiceList().getService(serviceName);		
			if (service.getNumericId() != spamServiceIndex) return false;
			else return true;
		} catch (ItemNotFoundException e) {
			logcat.error("Should not happen - service nopt found", e);
		}
		
		return false;
	}

	/**
	 * True when the selected package's rule for this service has a rule defined for every time
	 * frame the policy names. With 4 frame names and 4 defined rules the count reaches 4, and
	 * updatePackagesButtons disables adding another time-based rule.
	 */
	private boolean isServiceRuleAllSet(String serviceName) {
		NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		com.lorsaza.apps.engage.policy.Package pack = node.getPackage();						
		boolean fullServiceRule = false;
		
		if(pack==null) {
			return false;
		}
		
		try {
			int setTimeFrames =0;
		    if (pack!=null && pack.getServiceRuleList()!=null && pack.getServiceRuleList().contains(serviceName)){
        		ServiceRule serviceRule = pack.getServiceRuleList().getServiceRule(serviceName);
				for(int j=0;j<getPolicy().getTimeFrameNames().length;j++){
					// Each display name is turned back into its real frame name before the
					// TimeFrame lookup, so the check uses the policy's internal frame names.
					if(serviceRule.isTimeFrameRuleDefined(TimeFrame.getTimeFrame(getPolicy().getRealTimeFrameName(getPolicy().getTimeFrameNames()[j])))){
						setTimeFrames++;
					}
				}
				if (setTimeFrames==getPolicy().getTimeFrameNames().length) fullServiceRule=true;
        	}
		} catch(ItemNotFoundException e) {
			logcat.error(e.toString(),e);
		}
		return fullServiceRule;					
	}

	/**
	 * Same count as isServiceRuleAllSet, over the policy's rule frames instead of its time frames;
	 * it decides whether another rule frame can be added on the common rule node.
	 */
	private boolean isServiceRuleFrameAllSet(String serviceName) {
		NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		com.lorsaza.apps.engage.policy.Package pack = node.getPackage();						
		boolean fullServiceRule = false;
		
		if(pack==null) {
			return false;
		}
		
		try {
			int setRuleFrames =0;
		    if (pack!=null && pack.getServiceRuleList()!=null && pack.getServiceRuleList().contains(serviceName)){
        		ServiceRule serviceRule = pack.getServiceRuleList().getServiceRule(serviceName);
				for(int j=0;j<getPolicy().getRuleFrameNames().length;j++){
					if(serviceRule.isRuleFrameRuleDefined(RuleFrame.getTimeFrame(getPolicy().getRealRuleFrameName(getPolicy().getRuleFrameNames()[j])))){
						setRuleFrames++;
					}
				}
				if (setRuleFrames==getPolicy().getRuleFrameNames().length) fullServiceRule=true;
        	}
		} catch(ItemNotFoundException e) {
			logcat.error(e.toString(),e);
		}
		return fullServiceRule;					
	}

	private boolean isServicesTabSelected() {
		if(policyTabbedPane.getSelectedIndex() == TAB_SERVICES) {
			return true;
		}
		return false;
	}

	/**
	 * Lets the user pick a target service, moves the selected element there and selects it in its
	 * new place; cancelling the picker returns null and changes nothing.
	 */
	private void moveElement_actionPerformed() {	
		
		Service currentService = getSelectedServiceTreeNode().getService();
		TreeNode selectedServiceNode = ServiceTreeSwtUtils.showMoveSvcElemDialog(this, currentService, getPolicy());
		if(selectedServiceNode == null) {
			return;
		}
		
		try {
			Service selectedService = (Service)selectedServiceNode.getValue();
			ServiceElement selectedSvcElem = getSelectedSvcElem();
			moveSvcElemToService(getCurrentServiceName(), selectedSvcElem, selectedService.getName());
			navigateToServiceElement(selectedService, selectedSvcElem);
		} catch(ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		} catch(DuplicateItemException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
	}
		
	/**
	 * Removes the element from its service through the edit panel, so the visible table and
	 * buttons update, then appends the same object to the target service's element list.
	 */
	private void moveSvcElemToService(String currentServiceName, ServiceElement selectedSvcElem, String targetServiceName)
		throws ItemNotFoundException, DuplicateItemException {
		
		Service currentService = getPolicy().getServiceList().getService(currentServiceName);		
		int svcElemIdx = currentService.getServiceElements().indexOf(selectedSvcElem);
		serviceEditPanel.performRemoval(svcElemIdx);		
		updateServicesButtons(getSelectedServiceTreeNode());
		
		Service targetService = getPolicy().getServiceList().getService(targetServiceName);
		targetService.getServiceElements().add(selectedSvcElem);
		
	}

	/**
	 * Opens whatever the search dialog returned: a service or service element in the tree, a
	 * protocol or protocol element in the protocols dialog, or a flavor, zone or signature in its
	 * settings dialog. Zone items and flavor items open their container.
	 */
	private void navigateToClassificationEntity(TreeNode selectedClassificationEntity) {
		Object value = selectedClassificationEntity.getValue();
		if (value instanceof Service) {
			focusOnService((Service)value);
		}
		if (value instanceof ServiceElement) {
			// A service element's owner is read from its parent search node, which holds the
			// service.
			Service service = (Service)selectedClassificationEntity.getParent().getValue();
			ServiceElement serviceElement = (ServiceElement) value;
			navigateToServiceElement(service, serviceElement);
		}
		if (value instanceof com.cisco.scasbb.backend.classification.Protocol) {
			navigateToProtocolElement((com.cisco.scasbb.backend.classification.Protocol)value, null);
		}
		if (value instanceof com.cisco.scasbb.backend.classification.ProtocolElement) {
			
			com.cisco.scasbb.backend.classification.Protocol protocol = (com.cisco.scasbb.backend.classification.Protocol)selectedClassificationEntity.getParent().getValue();
			
			navigateToProtocolElement(protocol, (com.cisco.scasbb.backend.classification.ProtocolElement) value);
			
		}
		if (value instanceof Flavor) {
			navigateToFlavor((Flavor)value);
			return;
		}
		if (value instanceof Zone) {
			navigateToZone((Zone)value);
			return;
		}
		if (value instanceof ZoneItem) {
			navigateToZoneItem((ZoneItem)value);
		}
		if (value instanceof Signature) {
			navigateToSignature((Signature)value);
			return;
		}
		if (value instanceof FlavorItem) {
			navigateToFlavorItem((FlavorItem)value);
			return;
		}
	}

	/**
	 * Runs synchronously on the SWT display thread. The selection is queued with asyncExec before
	 * the modal dialog opens, because open() runs its own event loop and processes the queued
	 * runnable while the dialog is showing, after its editor exists.
	 */
	private void navigateToFlavor(final Flavor v) {
		PlatformUI.getWorkbench().getDisplay().syncExec(
				   new Runnable() {
       				   public void run()
       				   {
					final Flavor flavor = v;
					final ClassificationObjectDialog dialog = new ClassificationObjectDialog(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),policy);
					dialog.setInput(policy.getClassificationCfg().getFlavorList());
					
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						ClassificationObjectDialog classificationDialog = dialog;
						public void run() {
							try {
								classificationDialog.getEditor().setSelected(flavor);
							} catch(Exception e) {
								// Selection failures are logged, and the dialog stays open with no
								// preselected flavor.
								logcat.error(e.toString(), e);
							}
						}
					});						
					dialog.open();
       				   }});
	}

	/**
	 * Flavor items open the dialog of their containing flavor; an item held by anything else is
	 * ignored.
	 */
	private void navigateToFlavorItem(final FlavorItem value) {
		if(value.eContainer() instanceof Flavor) {
			navigateToFlavor((Flavor)value.eContainer());
		}
	}

	/**
	 * A Swing modal dialog is used here, so protocol navigation needs no SWT threading; showModal
	 * returns when the dialog closes, and it is then disposed.
	 */
	private void navigateToProtocolElement(com.cisco.scasbb.backend.classification.Protocol protocol, com.cisco.scasbb.backend.classification.ProtocolElement protocolElement) {
		ProtocolsDialog protocolsDialog = new ProtocolsDialog(ProtocolFilter.NULL_FILTER);		
		protocolsDialog.setInitialSelection(protocol, protocolElement);		
		protocolsDialog.setPolicy(getPolicy());
		protocolsDialog.showModal();
		protocolsDialog.dispose();
	}

	/**
	 * The element selection is queued after focusOnService, so it runs once the service's elements
	 * have been loaded into the table.
	 */
	private void navigateToServiceElement(Service service, final ServiceElement serviceElement) {
		focusOnService(service);
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				serviceEditPanel.setSelectedServiceElement(serviceElement);
			}
		} );
	}

	/**
	 * Same pattern as navigateToFlavor, posted with asyncExec instead of syncExec: the selection
	 * runnable is queued before the modal dialog's event loop starts, so it runs once the dialog
	 * is up.
	 */
	private void navigateToSignature(final Signature signature) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				   new Runnable() {
       				   public void run()
       				   {
					
					final Policy _policy = policy;
					
        				final SignaturesSettingsDialog dialog = new SignaturesSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        				dialog.setPolicy(_policy);
        				
        				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
        					SignaturesSettingsDialog pdialog = dialog;
        					public void run() {
        						try {
        							pdialog.setSelection(signature);
        						} catch(Exception e) {
        							logcat.error(e.toString(), e);
        						}
        					}
        				});			
        				dialog.open();		
       				   }});
	}

	private void navigateToZoneItem(ZoneItem value) {
		if(value.eContainer() instanceof Zone) {
			navigateToZone((Zone)value.eContainer());
		}
	}
	
	/**
	 * The zone selection is queued before showModal; the modal dialog pumps the event queue, so
	 * selectZone runs while the dialog is showing.
	 */
	private void navigateToZone(final Zone z) {
		
		final ListsDialog listDialog = new ListsDialog();
		listDialog.setPolicy(getPolicy());
		SwingUtilities.invokeLater(new Runnable() {
			final ListsDialog zoneListDialog = listDialog;
			public void run() {
				try {
					zoneListDialog.selectZone(z);
				} catch(Exception e) {
					logcat.error(e.toString(), e);
				}
			}
		});		
		listDialog.showModal();
		listDialog.dispose();
	}

	/**
	 * A Swing component has only one parent, so adding toolPanel here moves it off the services
	 * tab. The same buttons then serve the package tree, with package tooltips and visibilities.
	 */
	private void networkTrafficTabSelected(NetworkTrafficTreeNode node) {
		networkTrafficNavigatePanel.add(toolPanel, BorderLayout.NORTH);
		// Chooses the editor for the node from its kind, in the same order as
		// getSelectedTabEditPanel; combination and Add-ons nodes are shown without the button row
		// here.
		if(node!=null) {
			if (node.isFilteredTrafficNode()) {
				initGeneralEditPanel(filterEditPanel);
			} else if(node.isCommonRuleNode()) {
				initGeneralEditPanel(commonPackageEditPanel);
			} else if(node.isControlledTrafficNode() || node.isPackageNode() || node.isRegularPackagesNode()) {
				initGeneralEditPanel(packageEditPanel);
			} else if(node.isServiceSecurityNode()) {
				initGeneralEditPanel(serviceSecurityPanel);
			} else if(node.isGlobalPolicyNode()) {
			    initGeneralEditPanelNoButtons(gcBwcRuleEditPanel);
			} else if(node.isPackageComboNode()) {
				initGeneralEditPanelNoButtons(packageComboEditPanel);
			} else if(node.isAddOns()) {
				initGeneralEditPanelNoButtons(packageEditPanel);
			}
		}
		
		updateCaption(packageCaptionText);
		updatePackagesButtons(node);
		search.setVisible(false);
		searchPackage.setVisible(true);
		searchPackage.setToolTipText("Search Package");
		duplicate.setVisible(true);
		duplicate.setToolTipText("Duplicate Package");		
		edit.setToolTipText("Edit Package");
		remove.setToolTipText("Delete Package");
		
		moveElement.setVisible(false);	
		showSvc.setVisible(true);
		addElement.setToolTipText("Add Rule");
		showSvc.setToolTipText("Show All Services Affected by This Rule");
		showPack.setToolTipText("Show All Packages Associated With This Rule");
		addTimeFrameElement.setToolTipText("Add Time-Based Rule");
		addCommonRule.setToolTipText("Add Global Rule");
		addRuleFrame.setToolTipText("Add Additional Rule");
		editElement.setToolTipText("Edit Rule");
		removeElement.setToolTipText("Delete Rule");		
		
		// Focus is requested later so it lands after the tab switch has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				networkTrafficTree.requestFocus();
			}
		});
	}
	
	/**
	 * Deferred so the tree has finished its selection change before the right panel reads
	 * getSelectionPath.
	 */
	private void networkTrafficTree_valueChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updatePackageRightPanel();
			}
		});
	}

	/**
	 * Names the context menu's entity after the selected package; testAttribute returns false for
	 * category or group nodes, whose name is null, so package actions do not apply to them.
	 */
	private IEntity packageSelectionTracker() {
		IEntity packageEntity = new RootEntity("package", null) {
			public String getEntityName() {
				return getSelectedPackageName();
			}
			
			public boolean testAttribute(Object target, String name, String value) {
				if(getEntityName() == null) {
					return false;
				}
				
				if(super.testAttribute(target, name, value)) {
					return true;
				}
				
				return false;
			}
		};
		
		return packageEntity;
	}

	/**
	 * Runs the tab-specific setup on a later event; for the packages tab the selected node is
	 * captured now, at the time of the switch.
	 */
	private void policyTabbedPane_stateChanged() {
		if (isServicesTabSelected()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					servicesTabSelected();
				}
			});
		} else if (isControlledTrafficTabSelected()) {
			final NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					networkTrafficTabSelected(node);
				}
			});
		} 
	}

	/**
	 * Deletes the selected service, package, template, combination or empty add-on group after a
	 * confirmation, then moves the selection to a neighbour and revalidates the policy. The
	 * package tree node is read first, whichever tab is showing.
	 */
	private void remove_actionPerformed () {
		final NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
		if(isServicesTabSelected()) {
			if(servicesTreeModel.getSize()<=0) {
				return;
			}
			ServiceTreeNode serviceTreeNode = getSelectedServiceTreeNode();
			String serviceName = serviceTreeNode.getService().getName();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.service.remove", serviceName);
			int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				boolean removeService = true;
				
				// Two more confirmations may follow the first: one for a catch-all service and one
				// for a service still used by a package or by anti-spam; answering No to either
				// keeps the service.
				if (isDefaultService(serviceName)) {
					option = BaseDialog.getMessage("policy.service_element.default_remove").showConfirmDialog(JOptionPane.YES_NO_OPTION);
					removeService = (option == JOptionPane.YES_OPTION) ? true : false;
				}
				
				if (removeService && isServiceReferenced(serviceName)) {
					option = BaseDialog.getMessage("policy.service.reference", serviceName).showConfirmDialog(JOptionPane.YES_NO_OPTION);
					removeService = (option == JOptionPane.YES_OPTION) ? true : false;
				}
				
				if (removeService) {
					Policy.setDirty(getPolicy(), true);
					
					try {
						// The focus target is chosen before removal, while the node still has its
						// parent and siblings.
						Service nextServiceoFocusOn = findNextServiceToFocusOnAfterNodeRemoval(serviceTreeNode);
						servicesTreeModel.removeService(serviceName);
						
						if(nextServiceoFocusOn != null) {
							focusOnService(nextServiceoFocusOn);
						} else {
						    logcat.warn("didn't find service to focus on");
						}						
					} catch (ItemNotFoundException e) {
						logcat.error(e.getMessage(), e);
						throw new RuntimeException(e.toString());
					}
					updatePackageRightPanel();
					updateServiceRightPanel();
				}				
			}
		} else if(isControlledTrafficTabSelected() && !node.getParent().toString().equals("Add-ons")) {			
			if(packagesTreeModel.getPackageListSize()<=0) {
				return;
			}			
			ResourceMessage resMsg = BaseDialog.getMessage("policy.package.remove", node.getPackage().getName());			
			if(node.getPackage().isAddOnPackage()){
				resMsg = BaseDialog.getMessage("policy.addonpackage.remove", node.getPackage().getName());
			}			
			int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);			
			if (option == JOptionPane.YES_OPTION) {				
				
				// Before a regular package or template is deleted, every combination that uses it
				// as base package or as one of its add-on names is removed too.
				if (!node.getPackage().isComboPackage()) {					
					PackageArray _packageList = policy.getPackageList();					
					PackageComboArray comboArray = policy.getPolicySettings().getPackageComboList(); 
					// The combos are copied into a list first, so removing them from the policy's
					// combo array does not disturb this iteration.
					List<Object> combos = new ArrayList<Object>();
					for (Iterator comboIter = comboArray.iterator(); comboIter.hasNext();) {
						combos.add(comboIter.next());
					}
					Iterator iter = combos.iterator();
					boolean flag = false;
					while(iter.hasNext()){
						PackageCombo combo = (PackageCombo) iter.next();						
						try {
							// value starts at 0, which equals JOptionPane.YES_OPTION. After the
							// first match has asked once (flag set), later matches go ahead
							// without asking again, and a No on that one question returns with
							// nothing removed.
							int value = 0;
							if (combo.getBasePackageName().equals(node.getPackage().getName())){	
								if(!flag){
								ResourceMessage comboResMsg = BaseDialog.getMessage("policy.combo.removepackage", node.getPackage().getName());
								value = comboResMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
								}
								flag = true;
								if(value!=0) return;
								policy.getPolicySettings().getPackageComboList().remove(combo);
								continue;
							}
							// Checks the first ten entries of the combo's add-on name array; null
							// entries are skipped.
							for(int i=0;i<10;i++){
								if((combo.getAddOnGroupNamesArray()[i])!=null && combo.getAddOnGroupNamesArray()[i].equals(node.getPackage().getName())){								
									if(!flag){
										ResourceMessage comboResMsg = BaseDialog.getMessage("policy.combo.removepackage", node.getPackage().getName());
										value = comboResMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
									}	
									flag =true;
									if(value!=0) return;
									policy.getPolicySettings().getPackageComboList().remove(combo);
									break;
								}
							}
						} catch (ItemNotFoundException e) {
							e.printStackTrace();
						}						
					}
					
					Policy.setDirty(getPolicy(), true);				
					// The previous node, its package and the group index are read before removal,
					// because the removed node no longer has a place in the rebuilt tree.
					NetworkTrafficTreeNode prevNode = getPrevNode(node);
					com.lorsaza.apps.engage.policy.Package prevPkg = prevNode.getPackage();		
					int addOnGroupIndex = node.getPackage().getAddOnGroupIndex();
					try {
						packagesTreeModel.removePackage(node);
					} catch (ItemNotFoundException e) {
						logcat.error(e.getMessage(), e);
						throw new RuntimeException(e.toString());
					}
					// A group index above 0 marks an add-on template: focus moves to the previous
					// template, or, when the previous node has no package, to its group.
					if(addOnGroupIndex > 0)
					{
						if(prevPkg!=null) {
							updatePolicyView();
							NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(prevPkg);
							focusOnNode(focusNode);	
						}else { 
								updatePolicyView();
								NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromAddOnGroup(prevNode.getAddOnGroup());
								focusOnNode(focusNode);						
						}
					}
					else{						
						updatePolicyView();
						NetworkTrafficTreeNode focusNode = packagesTreeModel.getTreeNodeFromPackage(prevPkg);
						focusOnNode(focusNode);
					}
					updatePackageRightPanel();				
				} else {				
					packageComboEditPanel.updatePackageComboTable();
					packageComboEditPanel.removeComboByName(node.getPackage().getName());												
					updatePolicyView();
					NetworkTrafficTreeNode focusNode = NetworkTrafficTreeNode.getComboPackagesParentNode();
					focusOnNode(focusNode);
					Policy.setDirty(getPolicy(), true);										
				}				
			}
		} else if(node.getParent().toString().equals("Add-ons")){	
			try {
				NetworkTrafficTreeNode prevNode = getPrevNode(node);		
				AddOnGroup addOnGroup = policy.getAddOnGroupList().getAddOnGroup(node.toString());
				int addOnGroupIndex =  addOnGroup.getIndex();
				// Only an empty group can be deleted; a group that still holds templates gets a
				// warning beep and keeps the selection.
				if(node.getChildCount()==0)
				{
					ResourceMessage resMsg = BaseDialog.getMessage("policy.addongroup.remove", node.toString());
					int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.YES_OPTION) {
						packagesTreeModel.removeAddOnGroup(node);		
						
						focusOnNode(prevNode);
					}else{
						focusOnNode(node);
					}
				}else{
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.addongroup.remove_warning");					
					resMsg.showMessageDialog();
					focusOnNode(node);
					
				}			
			} catch (ItemNotFoundException e) {
				e.printStackTrace();
			} catch (DuplicateItemException e) {
				e.printStackTrace();
			}
		}
		
		// Runs after every branch, including cancelled ones, so the validation display matches the
		// policy.
		ServConfValidationUiManager.getDefault().validate(getPolicy());
	}

	/**
	 * Deletes the selected row of the visible editor, dispatched like addElement_actionPerformed;
	 * deleting a combination also rebuilds the tree, since each combination has its own node.
	 */
	private void removeElement_actionPerformed() {		
		if(isServicesTabSelected()) {			
			serviceEditPanel.removeElement();			
			updateServicesButtons(getSelectedServiceTreeNode());
		} else if (isControlledTrafficTabSelected()) {			
			NetworkTrafficTreeNode node = getNetworkTrafficTreeNode();
			if (node != null) {			
				if(node.isFilteredTrafficNode()) {					
					filterEditPanel.removeFilterRule();
				} else if (node.isCommonRuleNode()) {				
					commonPackageEditPanel.removeRule();
				} else if (node.isPackageNode()) {										
					packageEditPanel.removeRule();
				} else if (node.isPackageComboNode()) {
					packageComboEditPanel.removePackageCombo(node);					
					updatePolicyView();
					NetworkTrafficTreeNode focusNode = NetworkTrafficTreeNode.getComboPackagesParentNode();
					focusOnNode(focusNode);
				}
			}
			updatePackagesButtons(node);
		}
	}

	/**
	 * Called when a rule row is selected; it recomputes the package buttons for the current tree
	 * node, if any.
	 */
	private void ruleTreeTable_valueChanged() {		
		if(networkTrafficTree.getSelectionPath() != null) {
			final NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
			updatePackagesButtons(node);			
		}
	}

	/**
	 * Names the context menu's entity after the selected service, so menu actions can test which
	 * service they apply to.
	 */
	private IEntity serviceSelectionTracker() {
		IEntity serviceEntity = new RootEntity("service", null) {
			public String getEntityName() {
				return getSelectedServiceTreeNode().getService().getName();
			}
			
			public boolean testAttribute(Object target, String name, String value) {
				if(getEntityName() == null) {
					return false;
				}
				
				if(super.testAttribute(target, name, value)) {
					return true;
				}
				
				return false;
			}
		};
		
		return serviceEntity;
	}

	/**
	 * Moves toolPanel onto the services tab and relabels the shared buttons for services and
	 * service elements; search is shown but disabled until updateServicesButtons enables it for a
	 * non-default service.
	 */
	private void servicesTabSelected() {
		servicesNavigatePanel.add(toolPanel, BorderLayout.NORTH);
		initGeneralEditPanel(serviceEditPanel);
		
		add.setEnabled(true);
		updateCaption(serviceCaptionText);
		add.setToolTipText("Add Service");
		search.setVisible(true);
		search.setEnabled(false);
		searchPackage.setVisible(false);
		duplicate.setVisible(false);
		showSvc.setVisible(false);
		edit.setToolTipText("Edit Service");
		remove.setToolTipText("Delete Service");
		addElement.setToolTipText("Add Service Element");
		moveElement.setToolTipText("Move Service Element to Another Service");
		moveElement.setVisible(true);
		editElement.setToolTipText("Edit Service Element");
		duplicateElement.setToolTipText("Duplicate Service Element");
		removeElement.setToolTipText("Delete Service Element");
		
		updateServicesButtons(getSelectedServiceTreeNode()); 
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				servicesTree.requestFocus();
			}
		});
	}

	private void servicesTree_valueChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateServiceRightPanel();
			}
		});
	}

	/**
	 * Selects row index 2 of the package tree and gives it focus; setPolicy queues this after
	 * updatePolicyView.
	 */
	private void setInitialFocus() {
		networkTrafficTree.setSelectionRow(2);
		networkTrafficTree.requestFocus();
	}
	
	/**
	 * Deferred so any pending tab switch is done first; an unknown name is logged and the
	 * selection stays as it was.
	 */
	private void setSelectedServiceByName(final String serviceName) {
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						try {
						    focusOnService(getPolicy().getServiceList().getService(serviceName));
						} catch (ItemNotFoundException e) {
							logcat.error("setSelectedServiceByName failed; serviceName=" + serviceName, e);
						}
					}
				}
		);
	}
	
	/**
	 * Both steps are queued: the service selection first, then the element selection in the edit
	 * panel.
	 */
	private void setSelectedServiceElement(com.cisco.scasbb.backend.classification.Service service, final ServiceElement serviceElement) {
		setSelectedServiceByName(service.getName());
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
					    serviceEditPanel.setSelectedServiceElement(serviceElement);
					}
				}
		);
	}
	
	/**
	 * Shows which services the selected package rule affects; with no rule row selected it throws
	 * a NullPointerException, so the button must stay disabled until a row is chosen.
	 */
	private void showSvc_actionPerformed() {
		RuleTreeTableNode treeTableNode = packageEditPanel.getTreeTableNode();
		
		if (treeTableNode == null) throw new NullPointerException(); 
		
		String selectedService = getSelectedSvcName(treeTableNode.getRule());
		TimeFrame timeFrame = getSelectedTf(treeTableNode.getRule());
		
		JComponent scrollPane = createSvcRuleTreePane(selectedService, timeFrame);
		String title = createSvcRuleTreeTitle(selectedService, timeFrame);
		
		SwtOptionPane.showSwingMessageDialog(this, scrollPane, title, JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * Lists the packages that use the selected common rule. A package matches when it has a rule
	 * for the same service whose default rule is global and has the same rule frame index; global
	 * rule packages are skipped.
	 */
	private void showPack_actionPerformed() {

		RuleTreeTableNode treeTableNode = commonPackageEditPanel.getTreeTableNode();
		
		if (treeTableNode == null) throw new NullPointerException();

		Object rule = treeTableNode.getRule();	
		ServiceRule serviceRule = null;
		Rule typedRule= null;
		
		if(rule instanceof ServiceRule) {
			serviceRule = (ServiceRule)rule;															
		} else if(rule instanceof Rule) {
			typedRule = (Rule)rule;							
		} else {
			throw new UnsupportedOperationException();
		}	
		
		// Left null only when the row is a ServiceRule, whose default rule then stands for the
		// row.
		if (typedRule == null) {
			typedRule = serviceRule.getDefaultRule();
		}
		
		ArrayList<String> packageNames = new ArrayList<String>();
		Iterator iter = policy.getPackageList().iterator(true);
		while (iter.hasNext()) {
			com.lorsaza.apps.engage.policy.Package _pack = (com.lorsaza.apps.engage.policy.Package) iter.next();
			
			if (_pack.isGlobalRulePackage()) {
				continue;
			}
			
			ServiceRuleArray serviceRules = _pack.getServiceRuleList();
			// For a ServiceRule row, typedRule is that service rule's default rule.
			if (serviceRules.contains(typedRule.getServiceName())) {
				try
				{
				ServiceRule matchedServiceRule = serviceRules.getServiceRule(typedRule.getServiceName());
				
				if (typedRule.getRuleFrameIndex()==matchedServiceRule.getDefaultRule().getRuleFrameIndex() && matchedServiceRule.getDefaultRule().isGlobalRule())
				{
					packageNames.add(_pack.getName());
				}
				}
				catch (Exception e)
				{
				    // A failed lookup for one package is logged at info level, and that package is
				    // left out of the list.
				    logcat.info("Exception "+e);
				}
			}
		}			
		
		
		// The list is shown as a flat tree under a "Package(s)" root, every node drawn with the
		// packages icon.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Package(s)");
		TreeModel model = new DefaultTreeModel(root);
		
		for (int i = 0; i < packageNames.size(); i++) {
			root.add(new DefaultMutableTreeNode(packageNames.get(i)));
		}			
		
		Icon packIcon;
		packIcon = ResourceManager.getDefault().getFactory().getSmallIcon("action.packages");
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer(); 
		renderer.setOpenIcon(packIcon);
		renderer.setLeafIcon(packIcon);
		renderer.setClosedIcon(packIcon);
		
		JTree packageTree = new JTree(model);
		packageTree.setCellRenderer(renderer);
		
		JScrollPane scrollPane = new JScrollPane(packageTree);		
		
		scrollPane.setPreferredSize(new Dimension(100, 200));
		String title = "Package(s) associated with rule '" + typedRule.getRuleFrameName() + "'";		
		SwtOptionPane.showSwingMessageDialog(this, scrollPane, title, JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * A double click edits only when the row under the mouse is one of the selected rows; clicks
	 * on empty space or on an unselected row are ignored. getSelectionRows returns null when
	 * nothing is selected.
	 */
	private void tree_mouseClicked(MouseEvent e) {
		JTree tree =(JTree) e.getSource();
		boolean doubleClick = e.getClickCount()==2;
		boolean treeNotEmpty = tree.getRowCount()>0;
		if(doubleClick && treeNotEmpty) {
			int numOfSelectedRows = tree.getSelectionCount();			
			int[] selectedRows = tree.getSelectionRows();			
			if(selectedRows==null) {
				return;
			}			
			for(int selectedRowIdx =0; selectedRowIdx < numOfSelectedRows; selectedRowIdx++) {				
				int rowAtMouseClick = tree.getRowForLocation(e.getX(), e.getY());				
				if(selectedRows[selectedRowIdx]==rowAtMouseClick) {
					editTreeElement();
					break;
				}
			}			
		}		
	}

	/**
	 * Enter on either tree opens the same edit flow as a double click.
	 */
	private void treeKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			editTreeElement();
		}
	}

	/**
	 * Combines the tab title with the node or service name, for example "Policies : Package3"; a
	 * null caption shows only the tab title.
	 */
	private void updateCaption(String caption) {
		captionPanel.setText(getTabTitle(policyTabbedPane.getSelectedIndex()) + 
				(caption!=null ? " : "+caption : ""));
		
		if(getSelectedTabEditPanel()!=null) {
			getSelectedTabEditPanel().updateCaption();
		}
	}

	/**
	 * Sets the visibility and enabled state of every package toolbar button for the selected node.
	 * Every button is first reset to a baseline, then one branch per node kind adjusts it. Several
	 * branches return early; the global policy, package and Add-ons cases fall through to the
	 * final add-on group check.
	 */
	private void updatePackagesButtons(NetworkTrafficTreeNode node) {		
		if(node!=null && isControlledTrafficTabSelected()) {
			
			// Reads the advanced option that turns add-on packages on; Boolean.parseBoolean gives
			// true only for "true" ignoring case, so a null or other value counts as disabled.
			AdvancedOptionDescriptor options = 
				(AdvancedOptionDescriptor)policy.getPolicySettings().getAdvancedOptions().getDescriptors().get("GT_addonpackageEnabled");
			
			boolean isAddOnEnabled = Boolean.parseBoolean(options.getValue());
			// The grandparent is used to detect templates inside a group; for a node directly
			// under the root it is null.
			NetworkTrafficTreeNode addOnPackageNode = (NetworkTrafficTreeNode) node.getParent().getParent();
			
			addElement.setVisible(true);
			moveElement.setVisible(false);
			removeElement.setVisible(true);			
			showSvc.setVisible(true);
			editElement.setVisible(true);
			duplicateElement.setVisible(false);
			addCommonRule.setEnabled(false);
			addCommonRule.setVisible(false);
			addRuleFrame.setEnabled(false);
			addRuleFrame.setVisible(false);
			showPack.setVisible(false);
			showPack.setEnabled(false);
			if(node.isFilteredTrafficNode()) {
				add.setEnabled(false);
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				edit.setEnabled(false);
				addElement.setEnabled(true);
				addTimeFrameElement.setVisible(false);
				showSvc.setVisible(false);
				final IgnoreFilterRuleArrayTableModel filterModel = filterEditPanel.getFilterModel();
				if(filterModel != null && filterModel.getRowCount() > 0) {
					removeElement.setEnabled(true);
					editElement.setEnabled(true);
				} else {
					removeElement.setEnabled(false);
					editElement.setEnabled(false);					
				}
				return;
			} else if(node.isServiceSecurityNode()) {
				add.setEnabled(false);
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				edit.setEnabled(false);
				addElement.setEnabled(false);
				addTimeFrameElement.setVisible(false);
				addTimeFrameElement.setEnabled(false);
				showSvc.setVisible(false);
				showSvc.setEnabled(false);
				removeElement.setEnabled(false);
				editElement.setEnabled(false);
				return;
			} else if(node.isCommonRuleNode()) {
				add.setEnabled(false);
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				edit.setEnabled(false);
				addElement.setVisible(true);
				addElement.setEnabled(true);
				addRuleFrame.setEnabled(true);
				addRuleFrame.setVisible(true);
				addTimeFrameElement.setVisible(false);
				addTimeFrameElement.setEnabled(false);
				showSvc.setVisible(true);
				showSvc.setEnabled(false);
				removeElement.setEnabled(true);
				editElement.setEnabled(false);
				showPack.setVisible(true);
				showPack.setEnabled(false);
				// Run before the checks below, so a default service rule disables remove, rule
				// frame and edit, and those checks may only re-enable edit and showPack.
				updateDefaultRuleButtonState();
				RuleTreeTableNode treeTableNode = commonPackageEditPanel.getTreeTableNode();
				if (treeTableNode!=null){
					Object userObject = treeTableNode.getRule();
					// A service rule with every rule frame defined, or any child row, blocks
					// another rule frame; a service rule with every frame defined also cannot be
					// edited.
					if ((userObject instanceof ServiceRule) && isServiceRuleFrameAllSet(((ServiceRule)userObject).getServiceName())
						|| (treeTableNode.getParent() != treeTableNode.getRoot())) {
						addRuleFrame.setEnabled(false);
						editElement.setEnabled(true);
						showPack.setEnabled(true);
					}
					if ((userObject instanceof ServiceRule) && isServiceRuleFrameAllSet(((ServiceRule)userObject).getServiceName())) {
						editElement.setEnabled(false);
					}
				}									
				return;
			}	else if(node.isControlledTrafficNode()) {
				add.setEnabled(true);
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				edit.setEnabled(false);
				addElement.setEnabled(false);
				addTimeFrameElement.setVisible(true);				
				addTimeFrameElement.setEnabled(false);
				showSvc.setVisible(true);
				showSvc.setEnabled(false);
				removeElement.setEnabled(false);
				editElement.setEnabled(false);			
				return;
			}else if(node.isGlobalPolicyNode()) {
				add.setEnabled(false);
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				edit.setEnabled(false);
				addElement.setEnabled(true);
				addTimeFrameElement.setVisible(false);				
				showSvc.setVisible(false);
			}
		else if (node.isPackageNode() && 
				((node.getParent().toString().equals("Regular Packages") && isAddOnEnabled) ||
						(!isAddOnEnabled && node.getParent().toString().equals("Subscriber Policies")))
						&& (node.getPackage().getPackageComboIndex()==0)||
						(addOnPackageNode!=null && addOnPackageNode.toString().equals("Add-ons"))				
				) {
				addTimeFrameElement.setVisible(true);
				// Templates cannot get a sibling through add or carry global rules, so both stay
				// disabled for them.
				if(addOnPackageNode!=null && addOnPackageNode.toString().equals("Add-ons")){
					add.setEnabled(false);
					addCommonRule.setEnabled(false);
					addCommonRule.setVisible(false);					
				}else{
					add.setEnabled(true);
					addCommonRule.setEnabled(true);
					addCommonRule.setVisible(true);
				}				
				if(packagesTreeModel != null && packagesTreeModel.getPackageListSize() > 0) {
					addElement.setEnabled(true);
					// The unknown-subscriber and default packages cannot be deleted.
					remove.setEnabled(!node.getPackage().isUnknownSubs() && 
							!node.getPackage().isDefaultPackage());
					
					if(addOnPackageNode!=null && addOnPackageNode.toString().equals("Add-ons")){
						duplicate.setEnabled(false);					
					}else{
						duplicate.setEnabled(true);	
					}
					edit.setEnabled(true);
					editElement.setEnabled(true);
					// These two helpers run after the baseline enables edit and time-frame
					// buttons, so they can turn them off again for the selected rule.
					updateRemoveRuleButtonState();
					addTimeFrameElement.setEnabled(true);
					updateCommonRuleButtonState();
					if(node == null && networkTrafficTree.getSelectionPath() != null) {
						node = (NetworkTrafficTreeNode) networkTrafficTree.getSelectionPath().getLastPathComponent();
					}
					RuleTreeTableNode treeTableNode = packageEditPanel.getTreeTableNode();
					if (treeTableNode!=null) {
						Object userObject = treeTableNode.getRule();
						// A service rule with every time frame defined, or a child row, cannot get
						// another time-based rule.
						if ((userObject instanceof ServiceRule) && isServiceRuleAllSet(((ServiceRule)userObject).getServiceName())
							|| (treeTableNode.getParent() != treeTableNode.getRoot())) {
							addTimeFrameElement.setEnabled(false);
						}
						
						short ruleState = 0;
						if(userObject instanceof ServiceRule) {
							ruleState = ((ServiceRule)userObject).getDefaultRule().getState();
						} else if(userObject instanceof Rule) {
							ruleState = ((Rule)userObject).getState();
						}
						
						// Only a rule state value of 1 enables the affected-services view.
						showSvc.setEnabled(ruleState == 1);
					}
					// When every service already has a rule in this package, adding a rule is
					// disabled.
					if (isPackageAllSet(node)) {
						addElement.setEnabled(false);
					}
				} else {
					remove.setEnabled(false);
					duplicate.setEnabled(false);
					edit.setEnabled(false);
					addElement.setEnabled(false);
					addTimeFrameElement.setEnabled(false);
					showSvc.setEnabled(false);
					removeElement.setEnabled(false);
					editElement.setEnabled(false);
				}
			} else if(node.isAddOns()) {
					add.setEnabled(true);					
					duplicate.setEnabled(false);
					remove.setEnabled(false);
					edit.setEnabled(false);
					addElement.setEnabled(false);
					addTimeFrameElement.setVisible(true);		
					addTimeFrameElement.setEnabled(false);
					showSvc.setVisible(true);
					showSvc.setEnabled(false);					
					removeElement.setEnabled(false);
					editElement.setEnabled(false);				
			} else if(node.isRegularPackagesNode()) {
				add.setEnabled(true);					
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				edit.setEnabled(false);
				addElement.setEnabled(false);
				addTimeFrameElement.setVisible(true);		
				addTimeFrameElement.setEnabled(false);
				showSvc.setVisible(true);
				showSvc.setEnabled(false);					
				removeElement.setEnabled(false);
				editElement.setEnabled(false);				
				return;
			} else if(node.isPackageComboNode()) {
				add.setEnabled(false);
				duplicate.setEnabled(false);
				remove.setEnabled(false);
				refresh.setVisible(true);
				edit.setEnabled(false);
				addElement.setEnabled(true);		
				addTimeFrameElement.setVisible(false);				
				showSvc.setVisible(false);				
				// Remove is enabled only when the combination table has rows; edit is hidden,
				// since combinations are edited from their own tree nodes.
				PackageComboRuleArrayTableModel comboEditPanel = packageComboEditPanel.getPackageComboArrayModel();				
				if(comboEditPanel != null && comboEditPanel.getRowCount() > 0) {
					removeElement.setEnabled(true);					
				} else {
					removeElement.setEnabled(false);					
				}
				editElement.setVisible(false);				
				return;
			} else if (node.isPackageNode() && node.getPackage().getPackageComboIndex()>0) {				
				add.setEnabled(false);
				duplicate.setEnabled(false);
				remove.setEnabled(true);
				edit.setEnabled(true);
				addElement.setEnabled(false);
				addElement.setVisible(false);
				addTimeFrameElement.setVisible(false);
				showSvc.setVisible(false);
				removeElement.setEnabled(false);
				removeElement.setVisible(false);
				editElement.setEnabled(false);
				editElement.setVisible(false);								
			}			
			// A group node under Add-ons ends with these states whatever branch ran before,
			// allowing add, edit and delete of the group.
			if (node.getParent().toString().equals("Add-ons")) {			
				add.setEnabled(true);
				duplicate.setEnabled(false);
				remove.setEnabled(true);
				edit.setEnabled(true);
				addElement.setEnabled(false);
				addTimeFrameElement.setVisible(true);		
				addTimeFrameElement.setEnabled(false);
				showSvc.setVisible(true);
				showSvc.setEnabled(false);					
				removeElement.setEnabled(false);
				editElement.setEnabled(false);				
			}
		}
	}
	
	/**
	 * Builds a new package model from the policy and, when a package is given, focuses its node;
	 * updatePolicyView passes null.
	 */
	private void updatePkgTree(com.lorsaza.apps.engage.policy.Package pkgToFocus) {
		packagesTreeModel = new PackageArrayTreeModel(
				NetworkTrafficTreeNode.dynamicNetworkTrafficTreeNode(getPolicy()));
		
		networkTrafficTree.setModel(packagesTreeModel);
		
		if(pkgToFocus!=null) {
			NetworkTrafficTreeNode node = packagesTreeModel.getTreeNodeFromPackage(pkgToFocus);
			focusOnNode(node);
		}
	}
	
	/**
	 * Rebuilds the package model and focuses the combinations parent node, if it exists in the new
	 * tree.
	 */
	private void updateComboPkgTree() {
		packagesTreeModel = new PackageArrayTreeModel(
				NetworkTrafficTreeNode.dynamicNetworkTrafficTreeNode(getPolicy()));
		
		networkTrafficTree.setModel(packagesTreeModel);
		
		NetworkTrafficTreeNode node = NetworkTrafficTreeNode.getComboPackagesParentNode();
		if (node != null)
			focusOnNode(node);
	}
	
	/**
	 * Rebuilds the package model and focuses the given add-on group's node when one is given.
	 */
	private void updateAddOnGroupTree(AddOnGroup addgroup) {
		packagesTreeModel = new PackageArrayTreeModel(
				NetworkTrafficTreeNode.dynamicNetworkTrafficTreeNode(getPolicy()));
		
		networkTrafficTree.setModel(packagesTreeModel);
		
		if(addgroup!=null) {
			NetworkTrafficTreeNode node = packagesTreeModel.getTreeNodeFromAddOnGroup(addgroup);
			focusOnNode(node);
		}
	}
	
	/**
	 * Enables removal unless the selected row is the default service rule, which every package
	 * keeps.
	 */
	private void updateRemoveRuleButtonState() {
		removeElement.setEnabled(true);
		RuleTreeTableNode treeTableNode = packageEditPanel.getTreeTableNode();
		if (treeTableNode!=null){
			Object userObject = treeTableNode.getRule();					
			if ((userObject instanceof ServiceRule) && ((ServiceRule)userObject).isDefaultServiceRule()){
				removeElement.setEnabled(false);
			}
		}		
	}
	
	/**
	 * A global rule selected in the package table can be edited but cannot get a time-based rule;
	 * for other rows the states set by the caller are kept.
	 */
	private void updateCommonRuleButtonState() {		
		RuleTreeTableNode treeTableNode = packageEditPanel.getTreeTableNode();
		boolean globalrule = false;
		if (treeTableNode!=null){
			Object userObject = treeTableNode.getRule();					
			if (userObject instanceof ServiceRule){
				globalrule = ((ServiceRule)userObject).getDefaultRule().isGlobalRule();
			} 
			else if (userObject instanceof Rule){
				globalrule = ((Rule)userObject).isGlobalRule();
			}
		}
		if (globalrule){
			editElement.setEnabled(true);
			addTimeFrameElement.setEnabled(false);	
		}
	}
	
	/**
	 * The default service rule in the common rule table cannot be removed, edited or given an
	 * extra rule frame.
	 */
	private void updateDefaultRuleButtonState() {		
		RuleTreeTableNode treeTableNode = commonPackageEditPanel.getTreeTableNode();
		if (treeTableNode!=null){
			Object userObject = treeTableNode.getRule();					
			if ((userObject instanceof ServiceRule) && ((ServiceRule)userObject).isDefaultServiceRule()){
				removeElement.setEnabled(false);
				addRuleFrame.setEnabled(false);
				editElement.setEnabled(false);
			}
		}				
	}

	/**
	 * Sets the service toolbar states; it does nothing unless the services tab is showing, because
	 * the same buttons serve the package tab.
	 */
	private void updateServicesButtons(ServiceTreeNode node) {
		if (!isServicesTabSelected()) {
			return;
		}
		
		addCommonRule.setEnabled(false);
		addCommonRule.setVisible(false);
		addElement.setEnabled(true);
		add.setEnabled(true);
		duplicate.setVisible(false);
		addElement.setVisible(true);
		moveElement.setVisible(true);
		showSvc.setVisible(false);
		showPack.setVisible(false);
		showPack.setEnabled(false);
		addRuleFrame.setEnabled(false);
		addRuleFrame.setVisible(false);		
		addTimeFrameElement.setVisible(false);
		removeElement.setVisible(true);
		editElement.setVisible(true);
		duplicateElement.setVisible(true);		
		if(servicesTreeModel != null && servicesTreeModel.getSize() > 0) {
			addElement.setEnabled(true);
			// Holds true when the service is not the default one; the default service cannot be
			// removed, edited or searched from.
			boolean isDef = !node.getService().isDefaultService();
			remove.setEnabled(isDef);
			edit.setEnabled(isDef);
			search.setEnabled(isDef);
			// Element buttons need at least one row in the element table, which must already hold
			// this service's elements.
			boolean hasSrvElements = serviceEditPanel.getServiceElementArrayModel().getRowCount() > 0; 
			removeElement.setEnabled(hasSrvElements);
			moveElement.setEnabled(hasSrvElements);
			editElement.setEnabled(hasSrvElements);
			duplicateElement.setEnabled(hasSrvElements);
		} else {
			remove.setEnabled(false);
			edit.setEnabled(false);
			addElement.setEnabled(false);
			moveElement.setEnabled(false);
			removeElement.setEnabled(false);
		}
	}

	/**
	 * Opens the classification search starting from the selected service and jumps to the chosen
	 * entity; a null result means the dialog was cancelled.
	 */
	protected void search_actionPerformed() {
		Service currentService = getSelectedServiceTreeNode().getService();
		TreeNode selectedClassificationEntity = ServiceTreeSwtUtils.showSearchDialog(this, currentService, getPolicy());
		if (selectedClassificationEntity != null) {
			navigateToClassificationEntity(selectedClassificationEntity);
		}
	}

	/**
	 * The package search dialog is SWT, so it runs on the display thread; a null or empty result
	 * leaves the selection unchanged.
	 */
	protected void searchPackage_actionPerformed() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				PackageSearchDialog pdialog = new PackageSearchDialog();
				String packageName = pdialog.createDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),getPolicy());				
				if (packageName != null && !packageName.isEmpty()) {
					navigateToPackage(packageName);
				}
			}
		});
	}

	/**
	 * Builds the action that opens the OS fingerprinting settings dialog; it reuses the content
	 * filtering image for both its icons.
	 */
	private Action createOSFingerPrintConfigAction(ResourceManager resourceManager) {
		
		final Action action=new AbstractDelayedConsoleAction("OS Fingerprinting ..."){
			public void delayedActionPerformed(ActionEvent e) {
				
					 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        				   public void run()
	        				   {
	        					   OSFingerPrintSettings dialog =new OSFingerPrintSettings(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),"");
									dialog.setPolicy(policy);
									dialog.open();	
	        				   }
	        			   });	
				
			}
			public void validate(){}
			
		};
		action.putValue(Action.NAME,"OS Fingerprinting ...");
		action.putValue(Action.SHORT_DESCRIPTION,"OS Fingerprinting Setting Dialog");
		action.putValue(Action.LONG_DESCRIPTION,"OS Fingerprinting Setting Dialog");
		String imagePath ="/com/lorsaza/apps/console/resources/images/content-filtering.gif";
		action.putValue(Action.SMALL_ICON,resourceManager.getFactory().createImageIcon("content-filtering.gif", "signatures img"));
		action.putValue("ImageDescriptor", ImageDescriptor.createFromURL(
				getClass().getResource(imagePath)));
		
		return action;
	}
	
	/**
	 * Reloads the combination table from the policy without rebuilding the package tree.
	 */
	private void showAll_actionPerformed() {
		packageComboEditPanel.updatePackageComboTable();		
	}
}
