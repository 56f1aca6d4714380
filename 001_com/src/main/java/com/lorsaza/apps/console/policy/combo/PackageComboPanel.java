/*
 * Runs a wizard step where the user picks one base package and at most one package from each of up
 * to ten add-on group lists, and turns that selection into a package combination inside the
 * policy. jbInit sorts the policy's package names into the base list and the group lists by add-on
 * group index, then lays out the lists and the buttons. The ">" button's ListenerClass first
 * checks the package limit and duplicate selections. It then runs validateForPackageCombination,
 * which fills fields that the listener reads right after, so validation must come first. The
 * listener builds a PackageCombo and a new Package, merges bandwidth controllers and copies
 * service rules through updatePackageComboRightPanel and addServiceRuleInCombo. The "<" button
 * undoes a combo created in this dialog, looked up by name.
 */
package com.lorsaza.apps.console.policy.combo;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.model.NetworkTrafficTreeNode;
import com.lorsaza.apps.console.model.PackageArrayTreeModel;
import com.lorsaza.apps.console.policy.pkg.QuotaManagmentPanel;
import com.lorsaza.apps.console.quota.data.QuotaAdaptor;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.policy.AddOnGroupArray;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

public class PackageComboPanel extends DefaultWizardPanel {

	/**
	 * Logger; errors thrown while building the panel in the constructor are only written here at
	 * debug level.
	 */
	private static Category logcat = Category.getInstance(PackageComboPanel.class);

	/**
	 * Shared wizard model; it is handed the whole packageComboList again each time a combo is
	 * created.
	 */
	PackageComboWizardDataModel dataModel = null;

	/**
	 * Not placed in this panel's layout; it is used off-screen to give each new combo package its
	 * quota profile, and its isDirty flag decides whether the package's rules are reconfigured.
	 */
	private QuotaManagmentPanel myQuotaManagmentPanel = new QuotaManagmentPanel();

	/**
	 * Turns the chosen quota profile into the package's quota management mode and, for
	 * non-external profiles, its aggregation period.
	 */
	private QuotaAdaptor myQuotaAdapror = new QuotaAdaptor();

	private static ArrayList<NetworkTrafficTreeNode> comboPackagesListAll;

	/**
	 * panel7 holds the base package list, panel2 the first five add-on group lists, panel4 the
	 * next five, panel5 the created combos, panel8 the ">"/"<" buttons and panel9 the Deselect All
	 * button.
	 */
	private JPanel panel1 = new JPanel();

	private JPanel panel2 = new JPanel();

	private JPanel panel3 = new JPanel();

	private JPanel panel4 = new JPanel();

	private JPanel panel5 = new JPanel();

	private JPanel panel6 = new JPanel();

	private JPanel panel7 = new JPanel();

	private JPanel panel8 = new JPanel();

	private JPanel panel9 = new JPanel();

	private JPanel buttonPane = new JPanel();

	private JPanel leftPane = new JPanel();

	private JPanel rightPane = new JPanel();

	private JPanel rightPane1 = new JPanel();

	private JPanel rightPane2 = new JPanel();

	private JPanel rightPane3 = new JPanel();

	private JPanel rightPane4 = new JPanel();

	private JPanel rightPane5 = new JPanel();

	private JPanel rightPane6 = new JPanel();

	private JPanel rightPane7 = new JPanel();

	private JPanel rightPane8 = new JPanel();

	private JPanel rightPane9 = new JPanel();

	private JPanel rightPane10 = new JPanel();

	private JLabel leftTitle = new JLabel();

	private JLabel rightTitle = new JLabel();

	private JLabel rightTitle1 = new JLabel();

	private JLabel rightTitle2 = new JLabel();

	private JLabel rightTitle3 = new JLabel();

	private JLabel rightTitle4 = new JLabel();

	private JLabel rightTitle5 = new JLabel();

	private JLabel rightTitle6 = new JLabel();

	private JLabel rightTitle7 = new JLabel();

	private JLabel rightTitle8 = new JLabel();

	private JLabel rightTitle9 = new JLabel();

	private JLabel rightTitle10 = new JLabel();

	/**
	 * Names of base packages: add-on group index 0, combo index 0, not a global rule package and
	 * not an unknown-subscriber package.
	 */
	private DefaultListModel listModel = new DefaultListModel();

	/**
	 * Group lists map off by one: add-on group index 1 goes to copyListModel, 2 to copyListModel1,
	 * up to 5 in copyListModel4; index 6 to 10 go to copyListModel6 to copyListModel10.
	 */
	private DefaultListModel copyListModel = new DefaultListModel();

	private DefaultListModel copyListModel1 = new DefaultListModel();

	private DefaultListModel copyListModel2 = new DefaultListModel();

	private DefaultListModel copyListModel3 = new DefaultListModel();

	private DefaultListModel copyListModel4 = new DefaultListModel();

	/**
	 * Not an add-on group list: it holds the names of the combos created in this dialog ("Combo1",
	 * "Combo2", ...).
	 */
	private DefaultListModel copyListModel5 = new DefaultListModel();

	private DefaultListModel copyListModel6 = new DefaultListModel();

	private DefaultListModel copyListModel7 = new DefaultListModel();

	private DefaultListModel copyListModel8 = new DefaultListModel();

	private DefaultListModel copyListModel9 = new DefaultListModel();

	private DefaultListModel copyListModel10 = new DefaultListModel();

	private JCheckBox commonRule = new JCheckBox();

	private JButton copyJButton;

	private JButton removeButton;

	private JButton copyJButton1;

	private JButton clearButton;

	private Policy policy;

	/**
	 * Maps each package name to its tree node; jbInit reads getPackage() from the node for every
	 * non-null name, so every name in the policy's package list needs an entry here.
	 */
	private Map updatedPackagesMap;

	/**
	 * JList is for the Base Package
	 */
	private JList packageSelector = new JList(listModel);

	/**
	 * JList is for the All Add-on Group packages
	 */
	private JList copyJList0 = new JList(copyListModel);

	/**
	 * Each copyJListN shows copyListModelN; all of them are created again in jbInit, and
	 * copyJList5 only late in jbInit, after the remove button has taken its model.
	 */
	private JList copyJList1 = new JList(copyListModel1);

	private JList copyJList2 = new JList(copyListModel2);

	private JList copyJList3 = new JList(copyListModel3);

	private JList copyJList4 = new JList(copyListModel4);

	private JList copyJList5 = new JList(copyListModel5);

	private JList copyJList6 = new JList(copyListModel6);

	private JList copyJList7 = new JList(copyListModel7);

	private JList copyJList8 = new JList(copyListModel8);

	private JList copyJList9 = new JList(copyListModel9);

	private JList copyJList10 = new JList(copyListModel10);

	/**
	 * Ten default column titles; jbInit overwrites slot i with the name of the policy's add-on
	 * group i, so it relies on the policy having at most ten groups, and any slots beyond the
	 * policy's groups keep their defaults.
	 */
	private String[] addOnGroupNamesForTitle = new String[] { "Add-on Group1",
			"Add-on Group2", "Add-on Group3", "Add-on Group4", "Add-on Group5",
			"Add-on Group6", "Add-on Group7", "Add-on Group8", "Add-on Group9",
			"Add-on Group10" };

	/**
	 * Combos created in this dialog, in creation order; the remove button drops entries from it
	 * and the list is pushed to dataModel on every add.
	 */
	private ArrayList<PackageCombo> packageComboList = new ArrayList<PackageCombo>();

	/**
	 * Never shown on screen; on each add its model is replaced by a tree freshly built from the
	 * policy, which is then searched for a free "Combo" name and given the new package.
	 */
	private JTree networkTrafficTree = new JTree();

	/**
	 * Selected base package name, captured by validateForPackageCombination; null when no base row
	 * is selected.
	 */
	private String basePackgeName;

	/**
	 * Selected package per add-on group: slot i holds the choice for add-on group index i+1, null
	 * when nothing is selected there.
	 */
	private String[] addOnGroupPackageNames = new String[10];

	private Package basePackage;

	private Package[] addOnPackages = new Package[10];

	private ArrayList<String> addOnServicesNames; 

	/**
	 * Service rules of the selected add-ons as returned by the validator;
	 * updatePackageComboRightPanel copies them into the new combo package after the base package's
	 * rules.
	 */
	private ArrayList<ServiceRule> addOnServices;

	/**
	 * Add-on bandwidth controllers from the validator, added to every new combo package before the
	 * base package's controllers are merged in.
	 */
	private ArrayList<BWController> addOnBWControllers;

	/**
	 * Calendar and VAS table indices returned by the validator; each is used only when it is not
	 * the -2 rejection value.
	 */
	private int calendarIndex;

	private int vasTableIndex;

	private int quotaProfileIndex;
	
	/**
	 * Quota profile chosen by the validator; preselected in the off-screen quota panel before the
	 * new package reads its profile back.
	 */
	private QuotaProfileData profileData;
	
	/**
	 * Combos created and not removed during this dialog; checked for duplicates and index clashes,
	 * and returned live by getCurrentSelectedCombos.
	 */
	private ArrayList<PackageCombo> currentSelectedListInDialog = new ArrayList<PackageCombo>();

	/**
	 * Primary upstream/downstream CIR and PIR from the validator; the new package starts with them
	 * and each is then raised to the base package's value if that is higher.
	 */
	private long primaryUpStreamCIR;

	private long primaryDownStreamCIR;

	private long primaryUpStreamPIR;

	private long primaryDownStreamPIR;

	/**
	 * Values for the controllers named "Default Upstream BWC" and "Default Downstream BWC"; they
	 * are written last, so they replace whatever the add-on or base merge put there.
	 */
	private long defaultUpStreamCIR;

	private long defaultDownStreamCIR;

	private long defaultUpStreamPIR;

	private long defaultDownStreamPIR;

	private int defaultUpStreamGC;

	private int defaultDownStreamGC;

	private int defaultUpSteamAL;

	private int defaultDownSteamAL;


	/**
	 * policy is assigned before jbInit because jbInit reads its package and add-on group lists.
	 * Any exception is only logged, so a failure leaves a partly built panel.
	 */
	public PackageComboPanel(PackageComboWizardDataModel dataModel, Policy policy) {
		
		super();
		this.dataModel = dataModel;
		this.policy = policy;
		try {
			jbInit();
		}
		catch (Exception ex) {
			logcat.debug(ex.getMessage(), ex);
		}
	}

	/**
	 * This step never reports finishing as enabled.
	 */
	public boolean getFinishEnabled(){
		return false;
	}
	
	/**
	 * Builds and fills every list and wires the buttons. Lists are recreated here over their field
	 * initializers, and each is bound to the same model as before, so contents stay in the shared
	 * DefaultListModels.
	 */
	private void jbInit() throws Exception {
		
		String[] packageArray = policy.getPackageList().getPackagesNames();

		updatedPackagesMap = NetworkTrafficTreeNode.getUpdatedPackagesMap();

		commonRule.setText("Mark the Rule as common ");

		leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.PAGE_AXIS));
		
		leftTitle.setText("Base Packages");
		packageSelector = new JList(listModel);

		copyJList0 = new JList(copyListModel);

		copyJList1 = new JList(copyListModel1);

		copyJList2 = new JList(copyListModel2);

		copyJList3 = new JList(copyListModel3);

		copyJList4 = new JList(copyListModel4);

		copyJList6 = new JList(copyListModel6);

		copyJList7 = new JList(copyListModel7);

		copyJList8 = new JList(copyListModel8);

		copyJList9 = new JList(copyListModel9);

		copyJList10 = new JList(copyListModel10);

		// A package can match several tests: one with add-on group index 0 and combo index 0 that
		// is neither a global rule nor an unknown-subscriber package becomes a base package. Index
		// k from 1 to 10 puts it in group k's list, e.g. index 6 lands in copyListModel6, shown
		// under addOnGroupNamesForTitle[5]. Any other index puts it in no list.
		for (int i = 0; i < packageArray.length; i++) {
			
			if (packageArray[i] != null) {
				
				NetworkTrafficTreeNode node = (NetworkTrafficTreeNode) updatedPackagesMap.get(packageArray[i]);
				
				if (node.getPackage().getAddOnGroupIndex() == 0 && node.getPackage().getPackageComboIndex() == 0 
						&& !node.getPackage().isGlobalRulePackage() && !node.getPackage().isUnknownSubs()) {
					listModel.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 1) {
					copyListModel.addElement(packageArray[i]); 
				}
				if (node.getPackage().getAddOnGroupIndex() == 2) {
					copyListModel1.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 3) {
					copyListModel2.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 4) {
					copyListModel3.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 5) {
					copyListModel4.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 6) {
					copyListModel6.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 7) {
					copyListModel7.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 8) {
					copyListModel8.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 9) {
					copyListModel9.addElement(packageArray[i]);
				}
				if (node.getPackage().getAddOnGroupIndex() == 10) {
					copyListModel10.addElement(packageArray[i]);
				}
			}
		}

		packageSelector.setVisibleRowCount(25);
		packageSelector.setFixedCellWidth(250);
		packageSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Lets a second click on the selected row deselect it: click row 3 once (last -1, so it
		// stays selected, last becomes 3), click again (cleared, last becomes -1), and a third
		// click selects it again.
		packageSelector.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = packageSelector.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					packageSelector.clearSelection();
				}
				lastSelectedIndex = packageSelector.getSelectedIndex();
			}
		});

		leftPane.add(leftTitle);
		leftPane.add(new JScrollPane(packageSelector));
		leftPane.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel7.add(leftPane);
		
		// This setup is repeated at the end of jbInit; adding rightTitle5 to panel5 again there
		// moves it rather than duplicating it, so it appears once, above the combo list.
		rightPane5.setLayout(new BoxLayout(rightPane5, BoxLayout.PAGE_AXIS));
		rightTitle5.setText("Package Combinations");
		panel5.add(rightTitle5);
		
		copyJList0.setVisibleRowCount(12);
		copyJList0.setFixedCellWidth(100);
		copyJList0.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList0.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList0.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList0.clearSelection();
				}
				lastSelectedIndex = copyJList0.getSelectedIndex();
			}
		});

		// Replaces the default titles with the policy's group names, in the policy's group order.
		AddOnGroupArray addOnGroupNames = getPolicy().getAddOnGroupList();
		
		for (int i = 0; i < addOnGroupNames.getSize(); i++) {
			addOnGroupNamesForTitle[i] = addOnGroupNames.getAt(i).getName();
		}

		rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.PAGE_AXIS));
		// Column 0 shows packages with add-on group index 1 under the name of the policy's first
		// group.
		rightTitle.setText(addOnGroupNamesForTitle[0]);

		rightPane.add(rightTitle);

		rightPane.add(new JScrollPane(copyJList0));
		rightPane.getBackground();

		panel2.add(rightPane);

		copyJList1.setVisibleRowCount(12);
		copyJList1.setFixedCellWidth(100);
		copyJList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList1.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList1.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList1.clearSelection();
				}
				lastSelectedIndex = copyJList1.getSelectedIndex();
			}
		});

		rightPane1.setLayout(new BoxLayout(rightPane1, BoxLayout.PAGE_AXIS));
		rightTitle1.setText(addOnGroupNamesForTitle[1]);
		rightPane1.add(rightTitle1);
		rightPane1.add(new JScrollPane(copyJList1));

		panel2.add(rightPane1);
		copyJList2.setVisibleRowCount(12);
		copyJList2.setFixedCellWidth(100);
		copyJList2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList2.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList2.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList2.clearSelection();
				}
				lastSelectedIndex = copyJList2.getSelectedIndex();
			}
		});

		rightPane2.setLayout(new BoxLayout(rightPane2, BoxLayout.PAGE_AXIS));
		rightTitle2.setText(addOnGroupNamesForTitle[2]);
		rightPane2.add(rightTitle2);
		rightPane2.add(new JScrollPane(copyJList2));

		panel2.add(rightPane2);

		copyJList3.setVisibleRowCount(12);
		copyJList3.setFixedCellWidth(100);
		copyJList3.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList3.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList3.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList3.clearSelection();
				}
				lastSelectedIndex = copyJList3.getSelectedIndex();
			}
		});

		rightPane3.setLayout(new BoxLayout(rightPane3, BoxLayout.PAGE_AXIS));
		rightTitle3.setText(addOnGroupNamesForTitle[3]);
		rightPane3.add(rightTitle3);
		rightPane3.add(new JScrollPane(copyJList3));

		panel2.add(rightPane3);

		copyJList4.setVisibleRowCount(12);
		copyJList4.setFixedCellWidth(100);
		copyJList4.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList4.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList4.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList4.clearSelection();
				}
				lastSelectedIndex = copyJList4.getSelectedIndex();
			}
		});
		rightPane4.setLayout(new BoxLayout(rightPane4, BoxLayout.PAGE_AXIS));
		rightTitle4.setText(addOnGroupNamesForTitle[4]);
		rightPane4.add(rightTitle4);
		rightPane4.add(new JScrollPane(copyJList4));

		panel2.add(rightPane4);

		// Pressing ">" runs ListenerClass, which validates the current selection and creates one
		// combo.
		copyJButton = new JButton(">");
		copyJButton.setToolTipText("Add");
		copyJButton.addActionListener(new PackageComboPanel.ListenerClass());

		removeButton = new JButton("<");
		removeButton.setToolTipText("Remove");
		// Captured now, while copyJList5 still holds its earlier instance; it is copyListModel5,
		// which the copyJList5 made later in jbInit also uses, so the remove listener edits the
		// visible list.
		final DefaultListModel model = (DefaultListModel) copyJList5.getModel();
		// Overrides actionPerformed, so none of the add logic in ListenerClass runs. Only combos
		// created in this dialog can be removed; a name matching none of them changes nothing.
		// Matches are collected first so currentSelectedListInDialog is not modified while it is
		// being iterated.
		removeButton.addActionListener(new PackageComboPanel.ListenerClass() {
			public void actionPerformed(ActionEvent event) {
			
				int index = copyJList5.getSelectedIndex();
				String selectedValue = (String) copyJList5.getSelectedValue();
					
				if (selectedValue != null) {
					
					ArrayList<PackageCombo> tempList = new ArrayList<PackageCombo>();
					
					for(PackageCombo combo : currentSelectedListInDialog) {
						if(combo.getName().equals(selectedValue)) {						
							tempList.add(combo);							
						}
					}	
						
					for(PackageCombo combo : tempList) {
						try {							
							currentSelectedListInDialog.remove(combo);
							packageComboList.remove(combo);
							// Removes the combo's Package from the policy by name; if the policy
							// lacks it, the exception skips the list-row removal for that combo.
							policy.getPackageList().remove(combo.getName());
							model.removeElementAt(index);
						} catch (ItemNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// Clears the selection in every list, including the combo list, so the next ">" press
		// starts from nothing selected.
		clearButton = new JButton("Deselect All");
		clearButton.setToolTipText("Deselect All");
		panel9.add(clearButton);
		clearButton.addActionListener(new PackageComboPanel.ListenerClass() {
			public void actionPerformed(ActionEvent event) {
				packageSelector.clearSelection();
				copyJList0.clearSelection();
				copyJList1.clearSelection();
				copyJList2.clearSelection();
				copyJList3.clearSelection();
				copyJList4.clearSelection();
				copyJList5.clearSelection();
				copyJList6.clearSelection();
				copyJList7.clearSelection();
				copyJList8.clearSelection();
				copyJList9.clearSelection();
				copyJList10.clearSelection();
			}
		});

		// Stacks ">" over "<" vertically.
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
		buttonPane.add(copyJButton);
		buttonPane.add(removeButton);
		panel8.add(buttonPane);

		copyJList6.setVisibleRowCount(12);
		copyJList6.setFixedCellWidth(100);
		copyJList6.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList6.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList6.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList6.clearSelection();
				}
				lastSelectedIndex = copyJList6.getSelectedIndex();
			}
		});

		rightPane6.setLayout(new BoxLayout(rightPane6, BoxLayout.PAGE_AXIS));
		rightPane6.setAlignmentX(Component.RIGHT_ALIGNMENT);
		rightTitle6.setText(addOnGroupNamesForTitle[5]);
		rightPane6.add(rightTitle6);
		rightPane6.add(new JScrollPane(copyJList6));

		// panel4 keeps JPanel's default FlowLayout, which ignores the BorderLayout constraint, so
		// columns 6 to 10 simply flow in a row like panel2's.
		panel4.add(rightPane6, BorderLayout.PAGE_END);

		copyJList7.setVisibleRowCount(12);
		copyJList7.setFixedCellWidth(100);
		copyJList7.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList7.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList7.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList7.clearSelection();
				}
				lastSelectedIndex = copyJList7.getSelectedIndex();
			}
		});

		rightPane7.setLayout(new BoxLayout(rightPane7, BoxLayout.PAGE_AXIS));
		rightPane6.setAlignmentX(Component.RIGHT_ALIGNMENT);
		rightTitle7.setText(addOnGroupNamesForTitle[6]);
		rightPane7.add(rightTitle7);
		rightPane7.add(new JScrollPane(copyJList7));

		panel4.add(rightPane7);

		copyJList8.setVisibleRowCount(12);
		copyJList8.setFixedCellWidth(100);
		copyJList8.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList8.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList8.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList8.clearSelection();
				}
				lastSelectedIndex = copyJList8.getSelectedIndex();
			}
		});

		rightPane8.setLayout(new BoxLayout(rightPane8, BoxLayout.PAGE_AXIS));
		rightPane6.setAlignmentX(Component.RIGHT_ALIGNMENT);
		rightTitle8.setText(addOnGroupNamesForTitle[7]);
		rightPane8.add(rightTitle8);
		rightPane8.add(new JScrollPane(copyJList8));

		panel4.add(rightPane8);

		copyJList9.setVisibleRowCount(12);
		copyJList9.setFixedCellWidth(100);
		copyJList9.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList9.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList9.locationToIndex(e.getPoint());
				if (index == lastSelectedIndex) {
					copyJList9.clearSelection();
				}
				lastSelectedIndex = copyJList9.getSelectedIndex();
			}
		});

		rightPane9.setLayout(new BoxLayout(rightPane9, BoxLayout.PAGE_AXIS));
		rightTitle9.setText(addOnGroupNamesForTitle[8]);
		rightPane9.add(rightTitle9);
		rightPane9.add(new JScrollPane(copyJList9));

		panel4.add(rightPane9);

		copyJList10.setVisibleRowCount(12);
		copyJList10.setFixedCellWidth(100);
		copyJList10.setLocation(100, 400);
		copyJList10.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList10.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList10.locationToIndex(e.getPoint());
				// The extra -1 check means a click on an empty list, where locationToIndex gives
				// -1, does not clear a selection that was already reset.
				if ((index != -1) && (index == lastSelectedIndex)) {
					copyJList10.clearSelection();
				}
				lastSelectedIndex = copyJList10.getSelectedIndex();
			}
		});

		rightPane10.setLayout(new BoxLayout(rightPane10, BoxLayout.PAGE_AXIS));
		rightTitle10.setText(addOnGroupNamesForTitle[9]);
		rightPane10.add(rightTitle10);
		rightPane10.add(new JScrollPane(copyJList10));

		panel4.add(rightPane10);

		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

		panel5.setLayout(new BoxLayout(panel5, BoxLayout.Y_AXIS));
		// Created here rather than with the other lists; the remove and Deselect All listeners
		// read this field when clicked, so they act on this instance.
		copyJList5 = new JList(copyListModel5);
		copyJList5.setVisibleRowCount(28);
		copyJList5.setFixedCellWidth(200);
		copyJList5.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		copyJList5.addMouseListener(new MouseAdapter() {
			int lastSelectedIndex = -1;

			public void mouseClicked(MouseEvent e) {
				int index = copyJList5.locationToIndex(e.getPoint());
				if ((index != -1) && (index == lastSelectedIndex)) {
					copyJList5.clearSelection();
				}
				lastSelectedIndex = copyJList5.getSelectedIndex();
			}
		});


		rightPane5.setLayout(new BoxLayout(rightPane5, BoxLayout.PAGE_AXIS));
		rightTitle5.setText("Package Combinations");
		panel5.add(rightTitle5);

		rightPane5.add(new JScrollPane(copyJList5));
		rightPane5.setAlignmentX(Component.CENTER_ALIGNMENT);

		panel1.setAlignmentX(Component.CENTER_ALIGNMENT);

		panel5.add(rightPane5);

		// panel3 stacks the two rows of group lists over the button panes.
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
		panel3.add(panel2);
		panel3.add(panel4);
		panel3.add(panel8);
		panel3.add(panel9);

		panel6.add(panel7);
		panel6.add(panel3);
		// panel8 was already added to panel3; a Swing component has one parent, so this call moves
		// the buttons into panel6, between the group lists and the combo list.
		panel6.add(panel8);
		panel6.add(panel5);

		add(panel6);
		setVisible(true);
	}

	/**
	 * Creates one package combo per ">" press. It first checks, in order, the package limit,
	 * duplicate selections and the validator, and any failure stops before anything changes. It
	 * then picks a free name and combo index, builds the combo's index string, and registers the
	 * combo. Only when a base package is set does it create the combo Package, set its quota,
	 * merge bandwidth controllers and copy service rules.
	 */
	class ListenerClass implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			
			try {				
				// Counts packages that are not add-on templates and rejects once that count
				// exceeds MAX_PACKAGES - MAX_ADD_ON_PACKAGES - 1; e.g. with a bound of B, a policy
				// already holding B+1 such packages gets a beep and the maximum-packages message.
				if (getPolicy().getPackageList().getSize() - getPolicy().getAddOnTemplatesSize() > (Policy.MAX_PACKAGES - Policy.MAX_ADD_ON_PACKAGES - 1)) {
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("policy.package.maximum");
					resMsg.showMessageDialog();
					return;
			    }
				
				// Ensure that the package combo that the user is trying to create is not duplicate
				if(checkForDuplicateComboExists()) {
					Toolkit.getDefaultToolkit().beep();
					ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.duplicate");
					resMsg.showMessageDialog();
					return;
				}
				
				// General validations. It will return true if the package combo that user is trying to create is valid				
				if(!validateForPackageCombination()) {					
					return;
				}
			} catch (ItemNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			int j = 1;
			
			String defaultName = "Combo";
			
			PackageArrayTreeModel packagesTreeModel = new PackageArrayTreeModel(NetworkTrafficTreeNode.dynamicNetworkTrafficTreeNode(policy));

			networkTrafficTree.setModel(packagesTreeModel);
			
			// Finds the smallest j from 1 with "Combo"+j absent from the freshly built tree; with
			// Combo1 and Combo2 present the new name is Combo3. Combos made earlier in this dialog
			// are already in the policy, so they are counted.
			for (; packagesTreeModel.contains(new StringBuilder(String.valueOf(defaultName)).append(j).toString()); j++) {
				;
			}

			PackageCombo packageCombo = new PackageCombo();
			
			// The name is listed before the base package is checked below; when basePackgeName is
			// null the row and the PackageCombo exist without a Package.
			copyListModel5.addElement(new StringBuilder(String.valueOf(defaultName)).append(j).toString());
			
			packageCombo.setName(new StringBuilder(String.valueOf(defaultName)).append(j).toString());
			
			int k = 1;			
			
			// This loop restarts its scan whenever k is taken by a dialog combo or by the policy;
			// the while loop below then skips the indices the policy already uses.
			for(int n = 0; n < currentSelectedListInDialog.size(); n++) {
				if(currentSelectedListInDialog.get(n).getIndex() == k
						|| policy.getPolicySettings().getPackageComboList().isComboIndexUsed(k)) { // package index already exists
					k++;
					n = -1;
				} 
			}			
			
			while (policy.getPolicySettings().getPackageComboList().isComboIndexUsed(k)) {
				k++;
			}		
			
			packageCombo.setIndex(k);
			
			// Built as the base package index, then one ",n" per selected add-on, with n its
			// package index minus MAX_POLICY_APPLY_PACKAGES. E.g. base index 5 and a first-group
			// add-on at MAX_POLICY_APPLY_PACKAGES+2 give "5,2". Unselected groups add nothing to
			// the string but get "" in the combo's name array.
			String comboIndices = "";

			try {
				
				if (basePackgeName != null && basePackgeName.length() != 0) {
				
					comboIndices = Integer.toString(policy.getPackageList().getPackage(basePackgeName).getPackageIndex());
					packageCombo.setBasePackageName(basePackgeName);
				}
				
				for (int i = 0; i < addOnGroupPackageNames.length; i++) {
					
					if (addOnGroupPackageNames[i] != null && addOnGroupPackageNames[i].length() != 0) {
						
						comboIndices = new StringBuilder(String.valueOf(comboIndices))
								.append(",")
								.append(Integer.toString(policy.getPackageList().getPackage(addOnGroupPackageNames[i]).getPackageIndex() - Policy.MAX_POLICY_APPLY_PACKAGES)).toString();
						packageCombo.setAddOnGroupArrayValues(i,addOnGroupPackageNames[i]);
					} else
						 packageCombo.setAddOnGroupArrayValues(i,"");
				}
				
				packageCombo.setComboIndices(comboIndices);
			} catch (ItemNotFoundException e1) {
				e1.printStackTrace();
			}

			packageComboList.add(packageCombo);
			
			dataModel.setPackageComboList(packageComboList);

			Package pack = new Package(policy);

			// Picks the lowest package index not used in the policy between 0 and MAX_PACKAGES-1;
			// it stays -1 if all are used.
			int unusedIndex = -1;
			
			for (int i = 0; i < Policy.MAX_PACKAGES; i++) {
				if (!policy.getPackageList().isPackageIndexUsed(i) && unusedIndex == -1) {
					unusedIndex = i;
				}
			}

			try {
				
				if (packageCombo.getBasePackageName() != null) {
					Package parentPkg = policy.getPackageList().getPackage(packageCombo.getBasePackageName());
					pack.setParentPackageIndex(parentPkg.getPackageIndex());
					pack.setCounterIndex(pack.getActualCounterIndex());

					pack.setName(packageCombo.getName());
					pack.setPackageComboIndex(packageCombo.getIndex());
					
					pack.setCalendarIndex(calendarIndex);
					pack.setVasTableIndex(vasTableIndex);
					pack.setPackageCombo(packageCombo);

					// The package must be in the list before setPackageIndex can find it by name
					// and move it to the free index.
					policy.getPackageList().add(pack);
					
					// The combo enters the dialog list only here, so a combo without a base
					// package is not seen by the duplicate check or by index allocation.
					currentSelectedListInDialog.add(packageCombo);
					
					policy.getPackageList().setPackageIndex(packageCombo.getName(), unusedIndex);
				
					packagesTreeModel.addPackageCombo(pack);
					
					// The quota panel is pointed at the new package before the validator's profile
					// is preselected; the profile is then read back so the package's mode and
					// aggregation come from the same profile.
					myQuotaManagmentPanel.setPackage(pack);
					if (profileData != null) {
						myQuotaManagmentPanel.setSelectedProfile(profileData);
					}
					pack.setProfileData(myQuotaManagmentPanel.getSelectedProfile());
					pack.setQuotaManagmentMode(myQuotaAdapror.adaptExternalMode(pack.getProfileData()));
					if (!pack.getProfileData().isExternal()) {
						pack.setAggregationPeriod(myQuotaAdapror.getResolution(pack.getProfileData()));
					}
					
					/**
					 * The primary upstream and downstream BWC values.
					 */
					
					try {
						// Controller 1 takes the upstream values and controller 2 the downstream
						// values, all from the validator.
						pack.getPrimaryBWC(1).setCIR(primaryUpStreamCIR);
						pack.getPrimaryBWC(1).setPIR(primaryUpStreamPIR);
						pack.getPrimaryBWC(2).setCIR(primaryDownStreamCIR);
						pack.getPrimaryBWC(2).setPIR(primaryDownStreamPIR);
					
						for (BWController bwc: addOnBWControllers) {
							pack.getBWControllers().addNewBWCController(bwc);
						}
						
						/**
						 * Check the Primary BWC values of both Basepackage and Combo package and set primary PIR and CIR of Upstream and Downstream
						 * and merge the BWC arrays.
						 */
						
						Package basePackage = policy.getPackageList().getPackage(packageCombo.getBasePackageName());
						
						// Each primary value ends as the larger of the add-on value and the base
						// package's: e.g. combo upstream PIR 2000 against base 5000 becomes 5000,
						// while a combo CIR of 800 against base 500 stays 800.
						if (pack.getPrimaryBWC(1).getPIR() < basePackage.getPrimaryBWC(1).getPIR()) {
							pack.getPrimaryBWC(1).setPIR(basePackage.getPrimaryBWC(1).getPIR());
						}
						
						if (pack.getPrimaryBWC(2).getPIR() < basePackage.getPrimaryBWC(2).getPIR()) {
							pack.getPrimaryBWC(2).setPIR(basePackage.getPrimaryBWC(2).getPIR());
						}
						
						
						if (pack.getPrimaryBWC(1).getCIR() < basePackage.getPrimaryBWC(1).getCIR()) {
							pack.getPrimaryBWC(1).setCIR(basePackage.getPrimaryBWC(1).getCIR());
						}
						
						if (pack.getPrimaryBWC(2).getCIR() < basePackage.getPrimaryBWC(2).getCIR()) {
							pack.getPrimaryBWC(2).setCIR(basePackage.getPrimaryBWC(2).getCIR());
						}
						
					
						BWControllerArray basePackageBwcArray = basePackage.getBWControllers();
						
						BWControllerArray comboPackageBwcArray = pack.getBWControllers();
						
						// Add the base package controllers that the combo package does not have yet
						for(Iterator iter = basePackageBwcArray.iterator(); iter.hasNext();) {
							
							BWController baseBwc = (BWController) iter.next();
							
							// Matching is by name, so when an add-on and the base package both
							// have a controller of the same name, the add-on's copy is kept.
							if(!comboPackageBwcArray.contains(baseBwc.getName())) { 
								pack.getBWControllers().addNewBWCController(baseBwc);
							}					
						}
						
						BWControllerArray updatedComboBwcArray = pack.getBWControllers();
						
						// Default controllers are recognised by isDefaultBWC and then by exact
						// name; a default controller with any other name keeps the values it was
						// merged with.
						for(Iterator iter = updatedComboBwcArray.iterator(); iter.hasNext();) {

							BWController bwc = (BWController) iter.next();							
							
							if (bwc.isDefaultBWC()) {
								
								if("Default Upstream BWC".equals(bwc.getName())) {
								
									bwc.setCIR(defaultUpStreamCIR);
									bwc.setPIR(defaultUpStreamPIR);
									bwc.setGlobalControllerIndex(defaultUpStreamGC);
									bwc.getAssuranceLevel().setValue(defaultUpSteamAL);
								} 
								
								if ("Default Downstream BWC".equals(bwc.getName())) {
									
									bwc.setCIR(defaultDownStreamCIR);
									bwc.setPIR(defaultDownStreamPIR);
									bwc.setGlobalControllerIndex(defaultDownStreamGC);
									bwc.getAssuranceLevel().setValue(defaultDownSteamAL);
								}								
							}
						}
					} catch (CollectionVetoException e) {
						e.printStackTrace();
					}
					// Rules are reconfigured only when the quota panel reports a change.
					if (myQuotaManagmentPanel.isDirty()){
						pack.configureRules();
					}
					
					// Copies the base package's service rules and then the add-on rules into the
					// new package.
					updatePackageComboRightPanel(packageCombo, pack);				
				}
			}
			catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			}
			catch (DuplicateItemException e) {
				e.printStackTrace();
			}		
		}		
	}

	/**
	 * Reads the current selection into the fields, then runs the validator's checks in a fixed
	 * order, returning false at the first failure. Fields assigned before a failure keep their new
	 * values. The add-on slots skip copyJList5, the combo list: slot 5 comes from copyJList6, the
	 * sixth group. Only the base and add-on selection checks show a message here; other failures
	 * rely on the validator.
	 */
	private boolean validateForPackageCombination() throws ItemNotFoundException {
		basePackgeName = (String) packageSelector.getSelectedValue();
		addOnGroupPackageNames[0] = (String) copyJList0.getSelectedValue();
		addOnGroupPackageNames[1] = (String) copyJList1.getSelectedValue();
		addOnGroupPackageNames[2] = (String) copyJList2.getSelectedValue();
		addOnGroupPackageNames[3] = (String) copyJList3.getSelectedValue();
		addOnGroupPackageNames[4] = (String) copyJList4.getSelectedValue();
		addOnGroupPackageNames[5] = (String) copyJList6.getSelectedValue();
		addOnGroupPackageNames[6] = (String) copyJList7.getSelectedValue();
		addOnGroupPackageNames[7] = (String) copyJList8.getSelectedValue();
		addOnGroupPackageNames[8] = (String) copyJList9.getSelectedValue();
		addOnGroupPackageNames[9] = (String) copyJList10.getSelectedValue();

		PackageComboValidator packageCombValidator = new PackageComboValidator(basePackgeName, addOnGroupPackageNames, policy);

		// Validate basepackage name 
		if (!packageCombValidator.checkBaseComboSelection()) {

			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.basepackage.check");
			resMsg.showMessageDialog();

			return false;
		}
		
		// Validate add-on package selection 
		if (!packageCombValidator.checkAddonSelection()) {

			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.addonpackage.check");
			resMsg.showMessageDialog();

			return false;				
		}
		
		// Validate calendar settings
		int index = packageCombValidator.validateCalendarSettings();
		// -2 from the validator means the calendar settings conflict; any other value is taken as
		// the index for the new package.
		if (index == -2) {
			return false;
		}
		calendarIndex = index;

		// Validate VAS settings
		index = packageCombValidator.validateVASSettings();
		if (index == -2) {
			return false;
		}
		vasTableIndex = index;

		//Validate Quota settings
		QuotaProfileData profileData = packageCombValidator.validateQuotaProfiles();
		if (profileData == null) {
			return false;
		}
		this.profileData = profileData;
		quotaProfileIndex = index;

		//Validate service rules
		if (!packageCombValidator.validateServiceRules()) {					
			return false;
		}

		// Validate the primary and default bandwidth controller
		if (!packageCombValidator.validateAddOnPrimaryAndDefaultBwcs()) {
			return false;
		}

		//Get the primary and default bandwidth controller values
		primaryUpStreamCIR = packageCombValidator.getAddonPrimaryUpCIR();
		primaryDownStreamCIR = packageCombValidator.getAddonPrimaryDownCIR();
		primaryUpStreamPIR = packageCombValidator.getAddonPrimaryUpPIR();
		primaryDownStreamPIR = packageCombValidator.getAddonPrimaryDownPIR();
		defaultUpStreamCIR = packageCombValidator.getAddonDefaultUpCIR();
		defaultDownStreamCIR = packageCombValidator.getAddonDefaultDownCIR();
		defaultUpStreamPIR = packageCombValidator.getAddonDefaultUpPIR();
		defaultDownStreamPIR = packageCombValidator.getAddonDefaultDownPIR();
		defaultUpStreamGC = packageCombValidator.getAddonDefaultUpGC();
		defaultDownStreamGC = packageCombValidator.getAddonDefaultDownGC();
		defaultUpSteamAL = packageCombValidator.getAddonDefaultUpAL();
		defaultDownSteamAL = packageCombValidator.getAddonDefaultDownAL();

		// Validate add-on bandwidth controllers 
		BWController bwc = packageCombValidator.validateForAddonBwcs();
		if (bwc != null) {
			return false;
		}

		// Taken only after every check passed, so addOnServices and addOnBWControllers always
		// match the last accepted selection.
		addOnServicesNames = packageCombValidator.getAddOnServiceNamesList();
		addOnServices = packageCombValidator.getAddOnServicesList();
		addOnBWControllers = packageCombValidator.getAddOnBWControllers();

		return true;
	}

	/**
	 * Checks whether package combo that user is trying to create already exists or not
	 * 
	 * @return boolean value
	 */
	
	private boolean checkForDuplicateComboExists() {
		String selectedComboData = "";
		
		if (packageSelector.getSelectedValue() != null && packageSelector.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData))
					.append(packageSelector.getSelectedValue().toString()).toString();
		}

		if (copyJList0.getSelectedValue() != null && copyJList0.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList0.getSelectedValue().toString()).toString();
		}

		if (copyJList1.getSelectedValue() != null && copyJList1.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList1.getSelectedValue().toString()).toString();
		}

		if (copyJList2.getSelectedValue() != null && copyJList2.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList2.getSelectedValue().toString()).toString();
		}

		if (copyJList3.getSelectedValue() != null && copyJList3.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList3.getSelectedValue().toString()).toString();
		}

		if (copyJList4.getSelectedValue() != null && copyJList4.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList4.getSelectedValue().toString()).toString();
		}

		if (copyJList6.getSelectedValue() != null && copyJList6.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList6.getSelectedValue().toString()).toString();
		}

		if (copyJList7.getSelectedValue() != null && copyJList7.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList7.getSelectedValue().toString()).toString();
		}

		if (copyJList8.getSelectedValue() != null && copyJList8.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList8.getSelectedValue().toString()).toString();
		}

		if (copyJList9.getSelectedValue() != null && copyJList9.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList9.getSelectedValue().toString()).toString();
		}

		if (copyJList10.getSelectedValue() != null && copyJList10.getSelectedValue().toString().length() != 0) {
			selectedComboData = new StringBuilder(String.valueOf(selectedComboData)).append(copyJList10.getSelectedValue().toString()).toString();
		}

		PackageComboArray comboArray = policy.getPolicySettings().getPackageComboList();
		Iterator iter = comboArray.iterator();
		
		while (iter.hasNext()) {
			String existingComboData = "";
			PackageCombo combo = (PackageCombo) iter.next();
			
			existingComboData = new StringBuilder(String.valueOf(existingComboData)).append(combo.getBasePackageName()).toString();

			// Array slot i holds group i+1's name, matching the order the selection key was built
			// in; empty slots, stored as "" for unselected groups, are skipped the same way.
			for (int i = 0; i < Policy.MAX_ADD_ON_GROUPS; i++) {
				if ((combo.getAddOnGroupNamesArray()[i] != null && combo.getAddOnGroupNamesArray()[i].length() != 0)) {
					existingComboData = new StringBuilder(String.valueOf(existingComboData)).append(combo.getAddOnGroupNamesArray()[i]).toString();
				}
			}

			if (existingComboData.equals(selectedComboData)){
				return true;
			}
		}

		for(PackageCombo combo : currentSelectedListInDialog) {
			String existingComboData = combo.getBasePackageName();
			
			for (int i = 0; i < Policy.MAX_ADD_ON_GROUPS; i++) {
				if ((combo.getAddOnGroupNamesArray()[i] != null && combo.getAddOnGroupNamesArray()[i].length() != 0)) {
					existingComboData = new StringBuilder(String.valueOf(existingComboData)).append(combo.getAddOnGroupNamesArray()[i]).toString();
				}
			}
			if (existingComboData.equals(selectedComboData)){				
				return true;					
			}	
		}
		
		return false;
	}

	/**
	 * Copies rules in two passes: each base package rule first, replacing any rule of the same
	 * service already in the combo. Then each add-on rule: a non-default rule replaces the current
	 * one, and a default rule replaces it only when its default rule is overridden. A default
	 * add-on rule without the override is skipped, so the base package's copy stays.
	 */
	private void updatePackageComboRightPanel(PackageCombo combo, Package pack) throws DuplicateItemException {
	
		// Add the mandatory base package serviceRules in Combo
		
		try {
			ServiceRuleArray basePkgRulesArray = policy.getPackageList().getPackage(combo.getBasePackageName()).getServiceRuleList();
			
			if(basePkgRulesArray != null) {				
			for(Iterator itr = basePkgRulesArray.iterator(); itr.hasNext();) {
					ServiceRule sr = (ServiceRule) itr.next();							

					if(pack.getServiceRuleList().contains(sr.getServiceName())) {
						pack.getServiceRuleList().remove(sr.getServiceName(), pack);
					}
					
					try {
						addServiceRuleInCombo(pack, sr);
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					}
				}				
			}
			
			for(ServiceRule sr : addOnServices) {

				if(pack.getServiceRuleList().contains(sr.getServiceName()) && !sr.isDefaultServiceRule()) {
					pack.getServiceRuleList().remove(sr.getServiceName());
				}				
				
				if(sr.isDefaultServiceRule() && sr.getDefaultRule().isDefaultRuleOverride()) {
					pack.getServiceRuleList().remove(sr.getServiceName(), pack);
					try {
						addServiceRuleInCombo(pack, sr);
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					}
				}
				
				if(!sr.isDefaultServiceRule()) {
					try {
						addServiceRuleInCombo(pack, sr);
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	class PackageComboListenerClass implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {		
		}
	}

	@Override
	public void onClose() {
		// Closing this step runs the same handling as moving to the next one.
		onNext();
	}

	/**
	 * Builds a new rule for the service in the combo package and adds it to the package's list at
	 * once. Settings are copied only when the source default rule is overridden or the rule is not
	 * a default rule. Later failures are printed and leave the rule in the list, partly
	 * configured.
	 */
	private void addServiceRuleInCombo(Package comboPackage, ServiceRule existingServiceRule) throws PolicyInconsistencyException {
	
		try {
			String serviceName = existingServiceRule.getServiceName();

			// create a rule at the default rule level
			Rule rule = null;
					
			// New service rule to be created in combo
			ServiceRule newServiceRuleToCreateInCombo = new ServiceRule(comboPackage);

			newServiceRuleToCreateInCombo.setServiceName(serviceName);
			
			rule = newServiceRuleToCreateInCombo.getDefaultRule();
			rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
			comboPackage.getServiceRuleList().add(newServiceRuleToCreateInCombo);
					
			// A source rule with a global controller first gets the global controller and a
			// matching bandwidth controller set up in the combo package, and the new default
			// rule's pre-breach controller index is pointed at it.
			if (existingServiceRule.getDefaultRule().getGcName() != null && existingServiceRule.getDefaultRule().getGcName().length() != 0) {
				createGCRule(comboPackage, newServiceRuleToCreateInCombo, existingServiceRule);
			}
			
			if (existingServiceRule.getDefaultRule().isDefaultRuleOverride() || !existingServiceRule.isDefaultServiceRule()) {
						
				// With a global controller, breach values and controller names are read from the
				// new rule that createGCRule just adjusted, so its controller choice survives;
				// otherwise everything comes from the source rule.
				if (existingServiceRule.getDefaultRule().getGcName() != null  && existingServiceRule.getDefaultRule().getGcName().length() != 0) {
					storeInPolicy(rule, existingServiceRule.getDefaultRule(), newServiceRuleToCreateInCombo);
					storePreBWCSettings(rule, newServiceRuleToCreateInCombo.getDefaultRule(),existingServiceRule);
					storePostBWCSettings(rule, newServiceRuleToCreateInCombo.getDefaultRule(), existingServiceRule);
				} else {
					storeInPolicy(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
					storePreBWCSettings(rule, existingServiceRule.getDefaultRule(),existingServiceRule);
					storePostBWCSettings(rule, existingServiceRule.getDefaultRule(),existingServiceRule);
				}
			}
			
			/**
			 * This is done to align the rule with the package's quota settings
			 */
			
			Rule r = newServiceRuleToCreateInCombo.getDefaultRule();					
			QuotaProfileData qp = comboPackage.getProfileData();
			// Updating: upload, download and session quota buckets
			Service service = comboPackage.getPolicy().getServiceList().getService(serviceName);

			int upId =  qp.getUploadBucket(service, r).getId();
			int downId =  qp.getDownloadBucket(service, r).getId();
			int sessionId =  qp.getSessionBucket(service, r).getId();

			r.setUpQuotaBucket(upId);					
			r.setDownQuotaBucket(downId);
			r.setSessionQuotaBucket(sessionId);
			for (Iterator tfIter = TimeFrame.VALUES.iterator(); tfIter.hasNext();) {					
				Rule rl = newServiceRuleToCreateInCombo.getRuleForTimeFrame((TimeFrame) tfIter.next());
				rl.setUpQuotaBucket(upId);					
				rl.setDownQuotaBucket(downId);
				rl.setSessionQuotaBucket(sessionId);
			}
					
			// Every rule the source yields after the first gets a time-frame rule of its own. Its
			// breach values and controller names come from the new default rule, not from the
			// source time-frame rule.
			Iterator iterateTfRules = existingServiceRule.iterateRules();
			int i = 0;
			while (iterateTfRules.hasNext()) {
				Object obj = iterateTfRules.next();
				Rule tfRule = (Rule) obj;
						
				// skip the first rule
				if (i == 0) {
					i++;
					continue;
				}
				rule = newServiceRuleToCreateInCombo.addTimeFrameRule(tfRule.getTimeFrame());
				rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
						
				storeInPolicy(rule, tfRule,newServiceRuleToCreateInCombo);
				storePreBWCSettings(rule, newServiceRuleToCreateInCombo.getDefaultRule(),newServiceRuleToCreateInCombo);
				storePostBWCSettings(rule, newServiceRuleToCreateInCombo.getDefaultRule(),newServiceRuleToCreateInCombo);
						
			}
	
			// The billing-report flag follows the source default rule's TUR setting, for every
			// time frame.
			setRuleParamBillingInfoForCombo(newServiceRuleToCreateInCombo, existingServiceRule.getDefaultRule().isTurEnabled());
		
		} catch (ItemNotFoundException e) {
			e.printStackTrace();							
		} catch (DuplicateItemException e) {
			e.printStackTrace();
		} catch (CollectionVetoException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Create a gc in policy template
	 * @param pack
	 * @param rule
	 * @param previousRule
	 * @throws DuplicateItemException
	 * @throws CollectionVetoException
	 * @throws ItemNotFoundException
	 */
	
	private void createGCRule(Package pack, ServiceRule rule, ServiceRule previousRule) throws DuplicateItemException, CollectionVetoException, ItemNotFoundException {
		// Direction 1 selects the upstream global controller arrays; any other value selects the
		// downstream ones.
		if (previousRule.getDefaultRule().getGcName() != null && previousRule.getDefaultRule().getGcName().length() != 0) {
			
			GlobalControllersArray[] globalControllersArray = null;
			String gcName = previousRule.getDefaultRule().getGcName();
			String bwcName = previousRule.getDefaultRule().getBwcName();
			long gcPir = previousRule.getDefaultRule().getGcPir();
			int direction = previousRule.getDefaultRule().getDirection();

			if (direction == 1) {
				globalControllersArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
			} else {
				globalControllersArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
			}

			// The controller's index is looked up in the first array only, and the rule's PIR is
			// then set at that same index in every array.
			int gcIndex = globalControllersArray[0].getIndexOfItem(gcName);

			for (int i = 0; i < globalControllersArray.length; i++) {
				GlobalController gc = globalControllersArray[i].getAt(gcIndex);
				gc.setBW(gcPir);
			}

			BWController bwc = null;
			BWControllerArray controllers = pack.getBWControllers();
			controllers.setAddOnPackage(pack.isAddOnPackage());
			int bwcIndex = controllers.getIndexOfItem(bwcName);

			// If the package has no controller of that name, a new one is made; for an
			// unknown-subscriber package it is not marked as a subscriber controller.
			if (bwcIndex == -1) {
				bwcIndex = controllers.addNewBWController();
				bwc = controllers.getAt(bwcIndex);
				bwc.setName(bwcName);
				bwc.setDirection(direction);
				
				if (pack.isUnknownSubs()) {
					bwc.setIsSubBWController(false);
				}
			} else {
				bwc = controllers.getAt(bwcIndex);
				
				// A controller of that name but the other direction is left alone and a new one is
				// made: e.g. an existing downstream "Video" with an upstream rule yields a new
				// upstream "Video_2".
				if (bwc.getDirection() != direction) {
					bwcIndex = controllers.addNewBWController();
					bwc = controllers.getAt(bwcIndex);
					bwc.setName(new StringBuilder(String.valueOf(bwcName)).append("_2").toString());
					bwc.setDirection(direction);
				}
			}

			bwc.setGlobalControllerIndex(gcIndex);

			// A rule tied to a controller is made non-global, with its rule frame cleared to index
			// 0.
			if (rule.getDefaultRule().isGlobalRule()) {
				rule.getDefaultRule().setGlobalRule(false);
				rule.getDefaultRule().setRuleFrame(false);
				rule.getDefaultRule().setRuleFrameIndex(0);
			}

			if (direction == 1) {
				rule.getDefaultRule().setPreUpBWCIdx(bwcIndex);
			} else {
				rule.getDefaultRule().setPreDownBWCIdx(bwcIndex);
			}		
		}
	}

	/**
	 * Copies state, TUR, override, access modes, CoS, mirroring and redirect settings from
	 * existingRule. Breach bandwidths, concurrent sessions and ToS are read from gcServiceRule's
	 * default rule instead, so the caller picks their source. Post-breach bandwidth values are
	 * copied only when gcServiceRule's post-breach access mode is not 3, while the mode itself
	 * always comes from existingRule.
	 */
	private void storeInPolicy(Rule rule, Rule existingRule, ServiceRule gcServiceRule) throws ItemNotFoundException, PolicyInconsistencyException {
	
		rule.setState(existingRule.getState());
		rule.setOverrideTurChecked(existingRule.isOverrideTurChecked());
		rule.setTurEnabled(existingRule.isTurEnabled());
		rule.setDefaultRuleOverride(existingRule.isDefaultRuleOverride());
		rule.setPreBreachAccessMode(existingRule.getPreBreachAccessMode());
		rule.setPreBreachUpstreamBW(gcServiceRule.getDefaultRule().getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(gcServiceRule.getDefaultRule().getPreBreachDownstreamBW());
		rule.setPreBreachConcSessions(gcServiceRule.getDefaultRule().getPreBreachConcSessions());
		rule.setCos(existingRule.getCos());
		rule.setPreBreachUpstreamTos(gcServiceRule.getDefaultRule().getPreBreachUpstreamTos());
		rule.setPreBreachDownstreamTos(gcServiceRule.getDefaultRule().getPreBreachDownstreamTos());
		rule.setPreTrafficMirroringIndex(existingRule.getPreTrafficMirroringIndex());
		rule.setPostTrafficMirroringIndex(existingRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(existingRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(existingRule.getPostConditionalRedirectIndex());
		rule.setPreTrafficMirroringSet(existingRule.isPreTrafficMirroringSet());
		rule.setPostTrafficMirroringSet(existingRule.isPostTrafficMirroringSet());
		rule.setPostBreachAccessMode(existingRule.getPostBreachAccessMode());
		
		if (gcServiceRule.getDefaultRule().getPostBreachAccessMode() != 3) {
			rule.setPostBreachUpstreamBW(gcServiceRule.getDefaultRule().getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(gcServiceRule.getDefaultRule().getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(gcServiceRule.getDefaultRule().getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(gcServiceRule.getDefaultRule().getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(gcServiceRule.getDefaultRule().getPostBreachDownstreamTos());
		}
		
		// Notification is disabled when the source flag is true, and copied from the source when
		// the flag is false.
		if (existingRule.isDisablePostBreachNotification()) {
			rule.disablePostBreachNotification();
		} else {
			rule.setPostBreachNotification(existingRule.getPostBreachNotification());
		}
	}

	private void storeInPolicy(Rule rule, Rule globalRule) throws ItemNotFoundException {
	
		rule.setGlobalRule(globalRule.isGlobalRule());
		rule.setState(globalRule.getState());
		rule.setPreBreachAccessMode(globalRule.getPreBreachAccessMode());
		rule.setPreBreachUpstreamBW(globalRule.getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(globalRule.getPreBreachDownstreamBW());
		rule.setPreBreachConcSessions(globalRule.getPreBreachConcSessions());
		rule.setCos(globalRule.getCos());
		rule.setPreBreachUpstreamTos(globalRule.getPreBreachUpstreamTos());
		rule.setPreBreachDownstreamTos(globalRule.getPreBreachDownstreamTos());
		rule.setPreTrafficMirroringIndex(globalRule.getPreTrafficMirroringIndex());
		rule.setPostTrafficMirroringIndex(globalRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(globalRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(globalRule.getPostConditionalRedirectIndex());
		rule.setPreTrafficMirroringSet(globalRule.isPreTrafficMirroringSet());
		rule.setPostTrafficMirroringSet(globalRule.isPostTrafficMirroringSet());
		rule.setPostBreachAccessMode(globalRule.getPostBreachAccessMode());
		
		if (globalRule.getPostBreachAccessMode() != 3) {
			rule.setPostBreachUpstreamBW(globalRule.getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(globalRule.getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(globalRule.getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(globalRule.getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(globalRule.getPostBreachDownstreamTos());
		}
		try {
			rule.setPostBreachNotification(globalRule.getPostBreachNotification());
		} catch (Exception e) {
			logcat.error("Error in post breach " + e);
		}
	}
	
	/**
	 * Sets the post-handling bandwidth controllers of the rule to the controllers
	 * of its package that carry the same names as those of the existing rule.
	 * @throws ItemNotFoundException 
	 */

	private void storePostBWCSettings(Rule rule, Rule existingRule, ServiceRule existingServiceRule) throws ItemNotFoundException {
	
		BWController existingPostUpBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPostUpBWCIdx());
		BWController existingPostDownBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPostDownBWCIdx());
			
		int comboPostUpIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPostUpBwc.getName());
		int comboPostDownIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPostDownBwc.getName());
		
		rule.setPostUpBWCIdx(comboPostUpIndex);
		rule.setPostDownBWCIdx(comboPostDownIndex);
	}

	/**
	 * Same mapping by name for the pre-breach controllers: the source rule's index is resolved to
	 * a name in its own package, then to that name's index in the rule's package.
	 */
	private void storePreBWCSettings(Rule rule, Rule existingRule, ServiceRule existingServiceRule) throws ItemNotFoundException {
	
		BWController existingPreUpBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPreUpBWCIdx());
		BWController existingPreDownBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPreDownBWCIdx());
		
		int comboPreUpIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPreUpBwc.getName());
		int comboPreDownIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPreDownBwc.getName());
		
		rule.setPreUpBWCIdx(comboPreUpIndex);
		rule.setPreDownBWCIdx(comboPreDownIndex);
	}
	
	private void storePostBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException {
	
		rule.setPostUpBWCIdx(globalRule.getPostUpBWCIdx());
		rule.setPostDownBWCIdx(globalRule.getPostDownBWCIdx());
	}

	private void storePreBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException {
	
		rule.setPreUpBWCIdx(globalRule.getPreUpBWCIdx());
		rule.setPreDownBWCIdx(globalRule.getPreDownBWCIdx());
	}
	
	public Policy getPolicy() {
		return policy;
	}
	
	/**
	 * Sets the BillingReportEnabled attribute for package combo rule parameters
	 * @param rule
	 * @param checked
	 * @throws ItemNotFoundException
	 */
	protected void setRuleParamBillingInfoForCombo(ServiceRule rule,boolean checked) throws ItemNotFoundException {
		for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();) {
			TimeFrame timeFrame = (TimeFrame) iter.next();
			rule.getRuleForTimeFrame(timeFrame).setBillingReportEnabled(checked);
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see later additions and removals.
	 */
	public ArrayList<PackageCombo> getCurrentSelectedCombos() {
		return currentSelectedListInDialog;
	}
}
