/*
 * Edits one policy package in a tabbed properties dialog: name and description, a quota profile,
 * upstream and downstream bandwidth-controller (BWC) trees, package index, parent package, usage
 * counters, calendar, VAS forwarding table and spam settings. setPackage loads the package into
 * the widgets and builds the two tree tables through setBWControllers. doDefaultOkAction later
 * validates each area and writes it back into the same package object, then reconciles the
 * policy's package combos with the edited package. The pkg field, the two tree models and the
 * values saved at the start of OK are shared by most methods, so setPackage must run before any
 * BWC, counter or OK handling.
 */
package com.lorsaza.apps.console.policy.pkg;

import com.cisco.scasbb.client.ui.engage.SelectionDialogUtil;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.console.PolicyClientPanel;
import com.lorsaza.apps.console.model.BWCModelAdapter;
import com.lorsaza.apps.console.model.BWCModelAdapter.BwcData;
import com.lorsaza.apps.console.model.BWCTreeTableModel;
import com.lorsaza.apps.console.model.BWCTreeTableNode;
import com.lorsaza.apps.console.policy.combo.PackageComboValidator;
import com.lorsaza.apps.console.quota.data.QuotaAdaptor;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.TrafficForwardingTable;
import com.lorsaza.apps.engage.policy.vas.VasConfig;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.VerticalFlowLayout2;
import com.lorsaza.infra.swing.combobox.TypeAheadComboBox;
import com.lorsaza.infra.swing.table.ButtonCellEditor;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.JTreeTable.TreeTableCellRenderer;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

/**
 * Error paths select tabs by position: 0 for the name, 2 for BWCs, 4 for spam settings. Those
 * positions follow from the order in which jbInit appends its tabs after whatever the base dialog
 * contributes, so reordering the add calls means updating every setTab call.
 */
public class PackagePropertiesDialog extends ConsoleDefaultPropertiesDialog {

    /**
     * Table cell editor for the PIR column. For an editable combo it commits the text currently in
     * the editor field rather than the selected list item, so a typed value such as 500 is
     * returned even though the list only offers Unlimited. A non-editable combo returns its
     * selected item as usual.
     */
    static class ComboBoxCellEditor extends DefaultCellEditor {
        public ComboBoxCellEditor(JComboBox x) {
            super(x);
        }

        @Override
		public Object getCellEditorValue() {
            JComboBox x = (JComboBox) editorComponent;
            Object newItem;
            if (x.isEditable()) {
                newItem = x.getEditor().getItem();
            } else {
                newItem = x.getSelectedItem();
            }
            return newItem;
        }
    }
    private static Category logcat = Category
            .getInstance(PackagePropertiesDialog.class);
    /**
     * The only preset entry of each PIR combo built by createPirComboBox; public so other classes
     * can compare cell values against the same text.
     */
    public final static String UNLIMITED = "Unlimited";
    /**
     * Prefixes that getNewBWCName numbers: extra BWCs get names such as Extra BWC 1, sub BWCs
     * names such as BWC 1.
     */
    private static String EXTRA_BWC_PREFIX = "Extra BWC ";
    private static String INTERNAL_BWC_PREFIX = "BWC ";
    /**
     * Backs the Quota Management tab; its selected profile and dirty flag are read in
     * doDefaultOkAction, and it is set back to a saved profile when a package combo rejects the
     * new one.
     */
    private QuotaManagmentPanel myQuotaManagmentPanel = new QuotaManagmentPanel();
    private JButton addDownBWC = new JButton();
    private JButton addExtraDownBWC = new JButton();
    private JButton addExtraUpBWC = new JButton();
    private JButton addUpBWC = new JButton();
    private JPanel advancedPanel = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JScrollPane bwcDownScrollPane = new JScrollPane();
    /**
     * The tree tables, their tree renderers and their models stay null until setBWControllers
     * runs; every BWC handler dereferences them, so none of those handlers may run before
     * setPackage.
     */
    private JTreeTable bwcDownTable = null;
    private TreeTableCellRenderer bwcDownTree = null;
    private BWCTreeTableModel bwcDownTreeTableModel = null;
    private JScrollPane bwcUpScrollPane = new JScrollPane();
    private JTreeTable bwcUpTable = null;
    private TreeTableCellRenderer bwcUpTree = null;
    private BWCTreeTableModel bwcUpTreeTableModel = null;
    private JToolBar downButtonPanel = new JToolBar();
    private JPanel downLableAndButtonPanel = new JPanel();
    private JPanel downPanel = new JPanel();
    private JComboBox downPriorityComboBox = new JComboBox();
    private JLabel downPriorityLabel = new JLabel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private FlowLayout flowLayout2 = new FlowLayout();
    private FlowLayout flowLayout3 = new FlowLayout();
    private FlowLayout flowLayout4 = new FlowLayout();
    private FlowLayout flowLayout5 = new FlowLayout();
    private FlowLayout flowLayout6 = new FlowLayout();
    private JComboBox indexComboBox = new JComboBox();
    private JLabel indexLabel = new JLabel();
    private JPanel indexPanel = new JPanel();
    private JPanel meterLabelPanel = new JPanel();
    private MultilineLabel meterMultilineLabel = new MultilineLabel();
    private JPanel metersPanel = new JPanel();
    /**
     * Holds the package's own index as text once setIndex has run; the value -1 means none was
     * recorded, and doDefaultOkAction then skips the index-change confirmation.
     */
    private String packageIndex = "-1";
    private JPanel primaryDownPriorityPanel = new JPanel();
    private JPanel primaryUpPriorityPanel = new JPanel();
    private JButton removeDownBWC = new JButton();
    private JButton removeUpBWC = new JButton();
    private JToolBar upButtonPanel = new JToolBar();
    private JPanel upLableAndButtonPanel = new JPanel();
    private JPanel upPanel = new JPanel();
    private JComboBox upPriorityComboBox = new JComboBox();
    private JLabel upPriorityLabel = new JLabel();
    private JPanel valuePanel = new JPanel();
    private VerticalFlowLayout verticalFlowLayout10 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout6 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout7 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout9 = new VerticalFlowLayout();

    private JComboBox parentCombo;
    private JCheckBox exclusiveCounterChkBox;
    private JTextField counterNameField;
    private JComboBox counterIndexCombo;
    /**
     * The package being edited, assigned only by setPackage; OK handling writes straight into this
     * object.
     */
    private com.lorsaza.apps.engage.policy.Package pkg = null;
    /**
     * Controllers referenced by the package's rules, captured in setBWControllers;
     * bwcTree_valueChanged keeps their remove button disabled.
     */
    private Set rulesBWCSet = null;
    private JComboBox calendarComboBox;
    private JComboBox vasTableComboBox;
    /**
     * Values captured from the package at the start of doDefaultOkAction, before they are
     * overwritten, so validateAndUpdateExistingPackageCombos can restore them when a combo refuses
     * the new calendar, VAS table or quota profile.
     */
    private int vasTableIndex;
    private int calendarIndex;
    private QuotaProfileData quotaProfileData;
    private int quotaManagementMode;

    private byte aggregationPeriod;
    private QuotaAdaptor myQuotaAdapror = new QuotaAdaptor();
    /**
     * Supplies the Spam Settings tab; it loads from the package in setPackage and saves into it as
     * the last step of OK.
     */
    PackageSpamSettingsPanel spamPanel = new PackageSpamSettingsPanel();

    public PackagePropertiesDialog() {
        // Delegates with no owner frame, an empty title and modal behaviour; the title is replaced
        // right after by the resource-driven default.
        this((Frame) null, "", true);
    }

    public PackagePropertiesDialog(final java.awt.Frame frame,
            final String title, final boolean modal) {
        super(frame, title, modal);
        // Builds all tabs and widgets first; the title and help ID come from the resource manager
        // afterwards, and setPackage later appends the package name to the title.
        jbInit();

        this.setTitle(this.getDefaultTitle());

        setHelpIDString(this.getResourceManager().getFactory()
                .getResourceString("dialog.package.WindowHelpIDString"));
    }

    /**
     * Resource-driven base title; setPackage extends it with the package name in quotes.
     */
    private String getDefaultTitle() {
        return this.getResourceManager().getFactory()
                .getResourceString("config.network_traffic.title");
    }// end of getDefaultTitle

    /**
     * Direction 2 selects the downstream tree and true asks for a sub BWC; the four add handlers
     * differ only in these two arguments.
     */
    private void addDownBWC_actionPerformed() {
        this.addBWCItem(true, 2);
    }

    private void addExtraDownBWC_actionPerformed() {
        this.addBWCItem(false, 2);
    }// end of addExtraDownBWC_actionPerformed

    private void addExtraUpBWC_actionPerformed() {
        this.addBWCItem(false, 1);
    }// end of addExtraUpBWC_actionPerformed

    private void addUpBWC_actionPerformed() {
        this.addBWCItem(true, 1);
    }

    // This is a generic method to facilitate the adding up/down and internal/
    // external BWC.
    private void addBWCItem(final boolean isSubBWController,
            final int direction) throws IllegalArgumentException {

        // Only 2 (downstream) and 1 (upstream) are accepted; anything else is logged and rejected
        // with an unchecked exception before any tree is touched.
        if (direction != 2
                && direction != 1) {
            logcat.error("Stream direction must be either down or up!");

            throw new IllegalArgumentException();
        } else {
            // canAddBWC answers true once the two trees together hold Policy.MAX_BW_CONTROLLERS
            // controllers, so this branch refuses the addition with a beep and a message instead
            // of adding a node.
            if (this.canAddBWC() == true) {
                Toolkit.getDefaultToolkit().beep();
                final ResourceMessage resMsg = BaseDialog
                        .getMessage("policy.bwc.maximum");
                resMsg.showMessageDialog();
            } else {
                TreeTableCellRenderer bwcTree = null;
                BWCTreeTableModel bwcTreeTableModel = null;

                if (direction == 2) {
                    bwcTree = this.bwcDownTree;
                    bwcTreeTableModel = this.bwcDownTreeTableModel;
                } else {
                    bwcTree = this.bwcUpTree;
                    bwcTreeTableModel = this.bwcUpTreeTableModel;
                }

                // Ends an edit in progress so the typed value is committed to the node being
                // edited before the model changes its structure; otherwise the pending value could
                // land on a different row once rows shift.
                if ((bwcTree.getCellEditor() != null) && bwcTree.isEditing()) {
                    bwcTree.getCellEditor().stopCellEditing();
                }

                // The model creates the node in the chosen direction and kind; the name is
                // assigned right after from the generated sequence.
                final BWCTreeTableNode node = bwcTreeTableModel.addBWCItem(
                        direction, isSubBWController);
                String newName;

                // The generated name is unique across both trees, not just the tree that receives
                // the node.
                if (isSubBWController) {
                    newName = this.getNewBWCName(PackagePropertiesDialog.INTERNAL_BWC_PREFIX);
                } else {
                    newName = this.getNewBWCName(PackagePropertiesDialog.EXTRA_BWC_PREFIX);
                }// end of else
                node.getBwcData().setName(newName);

                if (node != null) {
                    // Focusing, expanding, scrolling to and selecting the new node fires the tree
                    // selection listener, so bwcTree_valueChanged refreshes the remove button for
                    // the new node.
                    bwcTree.requestFocus();
                    final TreePath tp = new TreePath(node.getPath());
                    bwcTree.expandPath(tp);
                    bwcTree.scrollPathToVisible(tp);
                    bwcTree.setSelectionPath(tp);
                }// end of if (node != null)
            }// end of else
        }// end of else
    }// end of addBWCItem private method definition

    /**
     * Tries the prefix followed by 1, 2, 3 and so on, and returns the first candidate that no
     * non-root node in either tree already uses, comparing case-insensitively against trimmed
     * names. Example with prefix BWC: the down tree holds BWC 1 and the up tree holds ' bwc 2 ';
     * BWC 1 matches, BWC 2 matches after trimming and case folding, so BWC 3 is returned. The
     * outer loop ends because the trees hold finitely many names.
     */
    private String getNewBWCName(final String namePrefix) {
        int minFreeNum = 1;
        boolean match;

        // First, find a valid name starting with a prefix, than make sure
        // that a BWC with same name is not found. Continue until unique
        // name is accepted.
        while (true) {
            match = false;

            final String newName = namePrefix + minFreeNum;
            // Check that the same name is not used be some BWC in down tree
            BWCTreeTableNode root = (BWCTreeTableNode) this.bwcDownTreeTableModel
                    .getRoot();
            // The enumerations are recreated for each candidate because an enumeration is used up
            // after one pass; breadth-first order includes the root, which carries no BWC and is
            // skipped.
            Enumeration downNodes = root.breadthFirstEnumeration();

            // Check that the name is not used in down BWC tree. If it is used
            // break the inner
            // loop. We will test next name. Root is skipped.
DOWN:       while (!match && downNodes.hasMoreElements()) {
                final BWCTreeTableNode node = (BWCTreeTableNode) downNodes
                        .nextElement();

                if (node == root) {
                    continue DOWN;
                }// end of if (node == root)

                if (newName.equalsIgnoreCase(node.getBwcData().getName().trim())) {
                    match = true;
                }// end of if
            }// end of DOWN label

            // Check that the same name is not used be some BWC in up tree
            root = (BWCTreeTableNode) this.bwcUpTreeTableModel.getRoot();

            Enumeration upNodes = root.breadthFirstEnumeration();
            while (!match && upNodes.hasMoreElements()) {
                final BWCTreeTableNode node = (BWCTreeTableNode) upNodes
                        .nextElement();
                if (node == root) {
                    continue;
                }
                if (newName.equalsIgnoreCase(node.getBwcData().getName().trim())) {
                    match = true;
                }
            }

            // Reached with match still false only when neither tree uses the candidate; otherwise
            // the next number is tried.
            if (!match) {
                return newName;
            }
            minFreeNum++;
        }
    }// End getNewBWCName

    /**
     * Runs on every selection change in either tree and sets only that tree's remove button:
     * disabled for the primary node, enabled for a node whose index is negative, disabled for a
     * default BWC that has an index, and for any other node enabled unless the package's rules
     * reference its controller.
     */
    private void bwcTree_valueChanged(final TreeTableCellRenderer bwcCellRenderer,
            final JButton removeButton) {
        if (bwcCellRenderer.getSelectionPath() == null) {
            return;
        }// end of if
        final BWCTreeTableNode node = (BWCTreeTableNode) bwcCellRenderer
                .getSelectionPath().getLastPathComponent();

        if (node == null) {
            return;
        }// end of if (node == null)

        if (this.isPrimaryBWCNode(node)) {
            removeButton.setEnabled(false);
            return;
        }

        final BwcData bwcData = node.getBwcData();

        // A new node is being edited
        if ((bwcData.getIndex() < 0) || bwcData.isDefault()) {
            // Evaluates to true only through the negative-index half of the condition, so a
            // default BWC that already has an index stays unremovable.
            removeButton.setEnabled(bwcData.getIndex() < 0);
            return;
        } else {
            try {
                // The controller is looked up in the package from the node's data; a controller
                // that cannot be found escapes as an unchecked exception.
                final BWController bwc = BWCModelAdapter.getBWController(
                        this.pkg, bwcData);
                // Controllers that rules reference must remain, so their remove button is
                // disabled.
                if (this.rulesBWCSet.contains(bwc)) {
                    removeButton.setEnabled(false);
                } else {
                    removeButton.setEnabled(true);
                }
            } catch (final ItemNotFoundException e) {
                throw new RuntimeException(e);
            }// end of catch
        }// end of else
    }// end of bwcTree_valueChanged private method definition

    /**
     * The primary BWC sits in the root's first child position; makeUnknownSubsModifications relies
     * on the same position when it removes the primaries.
     */
    private boolean isPrimaryBWCNode(final BWCTreeTableNode node) {
        if (((BWCTreeTableNode) node.getRoot()).getFirstChild() == node) {
            return true;
        }
        return false;
    }

    /**
     * Validates and stores each area in this order: name and description, BWC trees, quota
     * profile, index confirmation, hierarchy, calendar, VAS table, package combos, spam settings.
     * Each failure shows a message, switches to the relevant tab and returns without calling the
     * base OK action, so the dialog stays open; values written by earlier steps remain in the
     * package.
     */
    @Override
	public void doDefaultOkAction() {
        // An empty name is refused before anything is written; a whitespace-only name passes this
        // length test.
        if (this.getName().length() == 0) { // Validation
            Toolkit.getDefaultToolkit().beep();
            final ResourceMessage resMsg = BaseDialog
                    .getMessage("policy.package.empty");
            resMsg.showMessageDialog();
            setTab(0);
            return;
        }// end of if (this.getName().length() == 0)

        try {
            // Combos that point to the old base name are renamed only after the package itself
            // has been renamed.
            final String previousName = pkg.getName();
            // setName may throw DuplicateItemException or IllegalArgumentException; either one
            // jumps to its handler before the combos are renamed or the description is set.
            this.pkg.setName(this.getName());
            updateComboPackageNames(previousName, getName());
            this.pkg.setDescription(this.getDescription());
        } catch (final DuplicateItemException exception) {
            logcat.error(exception.getMessage(), exception);

            Toolkit.getDefaultToolkit().beep();
            final ResourceMessage resMsg = BaseDialog
                    .getMessage("policy.package.duplicate");
            resMsg.showMessageDialog();
            setTab(0);
            return;
        } catch (final IllegalArgumentException exception) {
            logcat.error(exception.getMessage(), exception);

            Toolkit.getDefaultToolkit().beep();
            final ResourceMessage resMsg = BaseDialog
                    .getMessage("policy.package.string");
            resMsg.showMessageDialog();
            setTab(0);
            return;
        }// end of try

        // getBWControllers both validates the trees and writes them into the package; false means
        // it has already shown its own message, so only the tab is switched here.
        if (this.getBWControllers() == false) {
            setTab(2);
            return;
        }// end of if (this.getBWControllers () == false)

        // Snapshot taken before the quota, calendar and VAS values are replaced below;
        // validateAndUpdateExistingPackageCombos reads these fields to roll back a setting a combo
        // rejects.
        this.vasTableIndex = pkg.getVasTableIndex();
        this.calendarIndex = pkg.getCalendarIndex();
        quotaProfileData = pkg.getProfileData();
        quotaManagementMode = pkg.getQuotaManagmentMode();
        aggregationPeriod = pkg.getAggregationPeriod();

        this.pkg.setProfileData(myQuotaManagmentPanel.getSelectedProfile());
        // The quota mode is derived from the chosen profile, and the aggregation period is taken
        // from the profile's resolution only when the profile is not external; an external profile
        // leaves the previous period in place.
        this.pkg.setQuotaManagmentMode(myQuotaAdapror.adaptExternalMode(pkg
                .getProfileData()));
        if (!pkg.getProfileData().isExternal()) {
            this.pkg.setAggregationPeriod(myQuotaAdapror.getResolution(pkg
                    .getProfileData()));
        }
        // Rules are rebuilt only when the quota panel reports a change, so an unchanged profile
        // does not regenerate them.
        if (myQuotaManagmentPanel.isDirty()) {
            this.pkg.configureRules();
        }

        // The confirmation appears only for a package whose index was recorded through setIndex
        // and whose combo now shows another value. Declining puts the original back in the combo;
        // accepting keeps the new one. Either way the method continues, and the index itself is
        // not written to the package here; it is exposed through getIndex.
        if (packageIndex.compareTo("-1") != 0) {
            if (packageIndex.compareTo((String) this.indexComboBox
                    .getSelectedItem()) != 0) {

                final ResourceMessage resMsg = BaseDialog
                        .getMessage("policy.package.index.change");
                if (resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {

                    this.indexComboBox.setSelectedItem(packageIndex);
                }// end of if (resMsg.showConfirmDialog
            }// end of if compare
        }// end of if compare -1
        storeHierarchySettingsInPolicy();

        // The calendar and VAS table are stored as indexes looked up by the displayed names, so
        // the combo entries must be the exact names the policy lists hold, which
        // updateUiWithPolicy supplies.
        pkg.setCalendarIndex(getPolicy().getCalendarList().indexByName(
                (String) calendarComboBox.getSelectedItem()));
        String selectedVasTableName = (String) this.vasTableComboBox
                .getSelectedItem();
        int selectedVasTableIndex = getPolicy().getPolicySettings()
                .getVasConfig()
                .getTrafficForwardingTablesIndexByName(selectedVasTableName);
        logcat.debug("selectedVasTableName=" + selectedVasTableName);
        logcat.debug("selectedVasTableIndex=" + selectedVasTableIndex);
        pkg.setVasTableIndex(selectedVasTableIndex);

        /* Validate the package combos existing in Global Packages */
        validateAndUpdateExistingPackageCombos(pkg);

        // Spam settings are checked last; on failure the spam tab is shown and the offending field
        // gets focus.
        if (!spamPanel.saveSpamSettings(pkg)) {
            logcat.error("Invalid spam settings");

            Toolkit.getDefaultToolkit().beep();
            final ResourceMessage resMsg = BaseDialog
                    .getMessage("policy.spam.string");
            resMsg.showMessageDialog();

            setTab(4);
            spamPanel.setItemFocus();
            return;
        }

        // Reached only when every check above has passed.
        super.doDefaultOkAction();
    }// end of doDefaultOkAction
    
    /**
     * Renames combos whose base package is the old name, using an exact, case-sensitive match, so
     * combos built on this package keep pointing at it after a rename. Example: renaming Gold to
     * Premium changes every combo based on Gold and leaves one based on Silver untouched.
     */
    private void updateComboPackageNames(String previousName, String newName){
    	PackageComboArray comboArray = getPolicy().getPolicySettings().getPackageComboList();
    	Iterator iter = comboArray.iterator();
    	while(iter.hasNext()){
    		PackageCombo combo = (PackageCombo)iter.next();
    		if(combo.getBasePackageName().equals(previousName)){
    			combo.setBasePackageName(newName);
    		}
    	}
    }

    /**
     * For each package combo in the policy settings, fetches the package stored under the combo's
     * name and asks a PackageComboValidator, set to package-edit mode, whether the combo's base
     * and add-on groups still agree on calendar, VAS table and quota profile. A result of -2 for
     * an index, or null for the profile, is a conflict: the edited package gets back the value
     * captured at the start of OK and a warning is shown. Otherwise the validated value is written
     * into the combo's package.
     */
    private void validateAndUpdateExistingPackageCombos(
            final com.lorsaza.apps.engage.policy.Package updatedPackage) {
        final PackageArray pkgArray = updatedPackage.getPolicy()
                .getPackageList();
        final PackageComboArray comboArray = updatedPackage.getPolicy()
                .getPolicySettings().getPackageComboList();

        final Iterator iter = comboArray.iterator();
        int index;
        while (iter.hasNext()) {
            final PackageCombo combo = (PackageCombo) iter.next();
            com.lorsaza.apps.engage.policy.Package pack = null;
            try {
                pack = pkgArray.getPackage(combo.getName());
            } catch (final ItemNotFoundException ex) {
                ex.printStackTrace();
            }

            /* Validating Calendar Index */
            final PackageComboValidator packageCombValidator = new PackageComboValidator(
                    combo.getBasePackageName(),
                    combo.getAddOnGroupNamesArray(), updatedPackage
                            .getPolicy());
            packageCombValidator.setIsPackageEdit(true);
            // Example: if the validator returns 3, the combo package's calendar index becomes 3;
            // if it returns -2, the edited package goes back to the calendar index saved in
            // doDefaultOkAction.
            index = packageCombValidator.validateCalendarSettings();
            if (index == -2) {
                updatedPackage.setCalendarIndex(calendarIndex);
                Toolkit.getDefaultToolkit().beep();
                final ResourceMessage resMsg = BaseDialog
                        .getMessage("invalid.combo.editcalendar");
                resMsg.showMessageDialog();
            }
            if (index != -2) {
                pack.setCalendarIndex(index);
            }

            /* Validating VAS Index */
            index = packageCombValidator.validateVASSettings();
            if (index == -2) {
                updatedPackage.setVasTableIndex(vasTableIndex);
                Toolkit.getDefaultToolkit().beep();
                final ResourceMessage resMsg = BaseDialog
                        .getMessage("invalid.combo.editvas");
                resMsg.showMessageDialog();
            }
            if (index != -2) {
                pack.setVasTableIndex(index);
            }

            /* Validating Quota Profile Data */
            QuotaProfileData profileData = packageCombValidator
                    .validateQuotaProfiles();
            // The quota rollback repeats the derivation from doDefaultOkAction, starting from the
            // profile saved before the edit: the panel is set back, the package reads the profile
            // from the panel, and mode, period and rules are derived again.
            if (profileData == null) {
                myQuotaManagmentPanel.setSelectedProfile(quotaProfileData);
                updatedPackage.setProfileData(myQuotaManagmentPanel
                        .getSelectedProfile());
                updatedPackage.setQuotaManagmentMode(myQuotaAdapror
                        .adaptExternalMode(updatedPackage.getProfileData()));
                if (!updatedPackage.getProfileData().isExternal()) {
                    updatedPackage.setAggregationPeriod(myQuotaAdapror
                            .getResolution(updatedPackage.getProfileData()));
                }
                if (myQuotaManagmentPanel.isDirty()) {
                    updatedPackage.configureRules();
                }
                Toolkit.getDefaultToolkit().beep();
                final ResourceMessage resMsg = BaseDialog
                        .getMessage("invalid.combo.editquotaprofile");
                resMsg.showMessageDialog();
            }
            if (profileData != null) {
                // The validated profile is set into the panel and read back before being applied
                // to the combo package, which also leaves the panel showing that profile.
                myQuotaManagmentPanel.setSelectedProfile(profileData);
                pack.setProfileData(myQuotaManagmentPanel.getSelectedProfile());
                pack.setQuotaManagmentMode(myQuotaAdapror
                        .adaptExternalMode(pack.getProfileData()));
                if (!pack.getProfileData().isExternal()) {
                    pack.setAggregationPeriod(myQuotaAdapror
                            .getResolution(pack.getProfileData()));
                }
                if (myQuotaManagmentPanel.isDirty()) {
                    pack.configureRules();
                }
            }

            /* Validating BWC */
            if ((combo.getBasePackageName() != null)
                    && combo.getBasePackageName().equals(
                            updatedPackage.getName())) {
                final BWController bwc = packageCombValidator
                        .validateForAddonBwcs();
                // A non-null result is a BWC the combo rejects. That BWC is removed from the
                // edited package, and this combo is skipped; the remaining combos are still
                // visited.
                if (bwc != null) {
                    updatedPackage.getBWControllers().remove(bwc);
                    continue;
                }
                // Copies the edited package's controllers into the combo package, then updates the
                // combo's BWC mapping from the edited package.
                pack.getBWControllers().addBwcForCombo(
                        updatedPackage.getBWControllers());
                pack.getBWControllers().updateBwcMappingOnCombo(
                        updatedPackage, combo);
            }
        }
    }

    /**
     * The default package keeps its hierarchy; for other packages the parent comes from the combo
     * and the counter index from computeCounterIndex. A parent that cannot be found is logged and
     * turned into an unchecked exception, ending the OK action there.
     */
    private void storeHierarchySettingsInPolicy() {
        try {
            if (!this.pkg.isDefaultPackage()) {
                pkg.setParentPkg((String) getParentCombo().getSelectedItem());
                pkg.setCounterIndex(computeCounterIndex());
            }
        } catch (final ItemNotFoundException e) {
            logcat.error(e.getMessage(), e);

            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Returns the selected counter index only when the exclusive checkbox is ticked and -1
     * otherwise. Example: ticked with 7 selected gives 7; unticked gives -1 whatever the combo
     * shows, since the combo then only displays the parent's shared counter. The selected item
     * must be an Integer, which both model builders supply.
     */
    private int computeCounterIndex() {
        final boolean exclusiveCounter = getExclusiveCounterChkBox()
                .isSelected();

        final int newCounterIndex = ((Integer) getCounterIndexCombo()
                .getSelectedItem()).intValue();

        logcat.debug("exclusiveCounter=" + exclusiveCounter + ";"
                + "newCounterIndex=" + newCounterIndex);

        return exclusiveCounter ? newCounterIndex : -1;
    }

    /**
     * Runs the BWC validations and then writes the trees into the package. Open edits in both
     * tables are stopped first so typed values reach the models. Order: each tree's values, then
     * names across both trees; then, except for unknown-subscriber packages, totals and subscriber
     * priorities; then removals and per-BWC parameters. A PropertyVetoException (reported as a
     * duplicate) or IllegalArgumentException shows a message and yields false;
     * ItemNotFoundException and CollectionVetoException are rethrown unchecked.
     */
    public boolean getBWControllers() {
        boolean res = true;
        if (bwcUpTable.getCellEditor() != null) {
            bwcUpTable.getCellEditor().stopCellEditing();
        }
        if (bwcDownTable.getCellEditor() != null) {
            bwcDownTable.getCellEditor().stopCellEditing();
        }
        try {
            if (this.validateBWCSetup(this.bwcDownTreeTableModel) == false) {
                return false;
            }
            if (this.validateBWCSetup(this.bwcUpTreeTableModel) == false) {
                return false;
            }

            if (!this.validateBWCNames(this.bwcUpTreeTableModel,
                    this.bwcDownTreeTableModel)) {
                return false;
            }

            // Unknown-subscriber packages have their primary BWCs taken out of the trees and their
            // priority combos hidden, so totals and priorities are skipped for them.
            if (!pkg.isUnknownSubs()) {
                BWCModelAdapter.setTotalBWCParams(this.pkg,
                        this.bwcDownTreeTableModel, 2);
                BWCModelAdapter.setTotalBWCParams(this.pkg,
                        this.bwcUpTreeTableModel, 1);
                this.setSubscriberRP(2);
                this.setSubscriberRP(1);
            }

            // Remove BWCs according to the user request.
            BWCModelAdapter.removeBWC(this.pkg, this.bwcUpTreeTableModel,
                    1);
            BWCModelAdapter.removeBWC(this.pkg, this.bwcDownTreeTableModel,
                    2);

            // Removals run before parameters are written, so parameters are set only on
            // controllers that remain.
            BWCModelAdapter.setBWCParams(this.pkg, this.bwcUpTreeTableModel);
            BWCModelAdapter
                    .setBWCParams(this.pkg, this.bwcDownTreeTableModel);
        } catch (final PropertyVetoException exception) {
            logcat.error(exception.getMessage(), exception);

            Toolkit.getDefaultToolkit().beep();
            final ResourceMessage resMsg = getMessage("policy.bwc.duplicate");
            resMsg.showMessageDialog();

            res = false;
        } catch (final ItemNotFoundException e) {
            throw new RuntimeException(e);
        } catch (final IllegalArgumentException exception) {
            logcat.error(exception.getMessage(), exception);

            Toolkit.getDefaultToolkit().beep();
            final ResourceMessage resMsg = getMessage("policy.bwc.illegal",
                    new Object[] { " (" + exception.getMessage() + ")" });
            resMsg.showMessageDialog();

            res = false;
        } catch (final CollectionVetoException e) {
            throw new RuntimeException(e);
        }// end of catch

        return res;
    }// end of getBWControllers () public method definition

    /**
     * Writes the selected relative priority of one direction into the package's primary BWC. The
     * combos hold the strings 1 to 10, so parseInt sees a plain number; selecting 4 upstream sets
     * the upstream primary's assurance level to 4.
     */
    private void setSubscriberRP(final int direction)
            throws IllegalArgumentException {
        if (direction != 2
                && direction != 1) {
            throw new IllegalArgumentException(
                    "Stream direction must be either down or up");
        }

        JComboBox priorityCombo = this.downPriorityComboBox;

        if (direction == 1) {
            priorityCombo = this.upPriorityComboBox;
        }// end of if

        final String assurance = priorityCombo.getSelectedItem().toString();
        this.pkg.getPrimaryBWC(direction).setAssuranceLevel(Integer.parseInt(assurance));
    }// end of setSubscriberRP private method definition

    public String getDescription() {
        return this.getDescriptionTextArea().getText();
    }// end of getDescription

    public int getIndex() {
        // Parses the selected entry, e.g. "12" gives 12; entries are added as decimal strings by
        // setPackage and setIndex.
        return Integer.parseInt((String) this.indexComboBox.getSelectedItem());
    }// end of getIndex

    /**
     * getName and setName override Component's naming methods to read and write the package name
     * text field, so the dialog's component name is the package name.
     */
    @Override
	public String getName() {
        return this.getNameTextField().getText();
    }// end of getName

    /**
     * Builds the static layout: the Quota Management, Subscriber BW Controllers, Advanced and Spam
     * Settings tabs, with upstream and downstream panels that each hold a priority selector, a
     * toolbar of add and remove buttons and a scroll pane. The tree tables themselves are not
     * created here; setBWControllers puts them into the scroll panes later.
     */
    private void jbInit() {

        this.setResizable(false);

        // Both scroll panes get the same preferred size; with the dialog not resizable this fixes
        // the visible height of each tree table.
        this.bwcUpScrollPane.setPreferredSize(new Dimension(560, 100));

        this.metersPanel.setLayout(verticalFlowLayout7);

        // VerticalFlowLayout2 receives the panel it lays out in its constructor.
        final VerticalFlowLayout2 verticalFlowLayout1 = new VerticalFlowLayout2(
                this.advancedPanel);
        this.advancedPanel.setLayout(verticalFlowLayout1);
        this.advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
                5));

        this.indexPanel.setLayout(flowLayout1);
        this.indexLabel.setText("Set the Index for this Package:");
        this.flowLayout1.setAlignment(FlowLayout.LEFT);
        this.indexPanel.setBorder(ConsoleDefaultDialog
                .createDefaultConsoleTitledBorder("Package Index"));
        this.meterLabelPanel.setLayout(verticalFlowLayout6);// set Top BWC
                                                            // explanation text

        this.upPanel.setLayout(verticalFlowLayout9);
        Utils.normalizeButton(this.addExtraUpBWC);
        this.addExtraUpBWC.setActionCommand("add_extra_bwc");

        // Each toolbar button forwards to a handler that fixes direction and BWC kind; the remove
        // handlers act on the selection of their own tree.
        this.addExtraUpBWC.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                addExtraUpBWC_actionPerformed();
            }
        });

        Utils.normalizeButton(this.removeUpBWC);
        this.removeUpBWC.setActionCommand("remove");
        this.removeUpBWC.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                removeUpBWC_actionPerformed();
            }
        });

        this.removeDownBWC.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                removeDownBWC_actionPerformed();
            }
        });
        this.removeDownBWC.setActionCommand("remove");
        Utils.normalizeButton(this.removeDownBWC);

        this.bwcDownScrollPane.setPreferredSize(new Dimension(560, 100));

        this.addExtraDownBWC.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
                addExtraDownBWC_actionPerformed();
            }
        });
        this.addExtraDownBWC.setActionCommand("add_extra_bwc");
        Utils.normalizeButton(this.addExtraDownBWC);
        this.downPanel.setLayout(verticalFlowLayout10);

        this.downPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Downstream"));
        this.upButtonPanel.setLayout(this.flowLayout2);
        this.upButtonPanel.setFloatable(false);
        this.upButtonPanel.setRollover(true);
        this.flowLayout2.setAlignment(FlowLayout.RIGHT);

        this.downButtonPanel.setLayout(this.flowLayout5);
        this.downButtonPanel.setFloatable(false);
        this.downButtonPanel.setRollover(true);
        this.flowLayout5.setAlignment(FlowLayout.RIGHT);

        this.addUpBWC
                .addActionListener(new java.awt.event.ActionListener() {
                    @Override
					public void actionPerformed(final ActionEvent e) {
                        addUpBWC_actionPerformed();
                    }
                });
        this.addUpBWC.setActionCommand("add_sub_bwc");
        Utils.normalizeButton(this.addUpBWC);
        Utils.normalizeButton(this.addDownBWC);

        this.addDownBWC.setActionCommand("add_sub_bwc");
        this.addDownBWC
                .addActionListener(new java.awt.event.ActionListener() {
                    @Override
					public void actionPerformed(final ActionEvent e) {
                        addDownBWC_actionPerformed();
                    }
                });
        this.meterMultilineLabel
                .setText("Subscriber BW Controllers limit the BW of transaction groups and prioritize between transactions of different services for a single subscriber. They are also used for linking services to Global Controllers.");
        this.meterMultilineLabel.setRows(3);
        this.upLableAndButtonPanel.setLayout(this.borderLayout2);
        this.upPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), "Upstream"));
        this.downLableAndButtonPanel.setLayout(this.borderLayout3);

        this.flowLayout3.setAlignment(FlowLayout.LEFT);
        this.valuePanel.setLayout(this.flowLayout3);

        this.primaryUpPriorityPanel.setLayout(this.flowLayout4);
        this.upPriorityLabel
                .setText("Subscriber relative priority (upstream):");
        this.flowLayout4.setAlignment(FlowLayout.LEFT);
        this.flowLayout6.setAlignment(FlowLayout.LEFT);
        this.downPriorityLabel
                .setText("Subscriber relative priority (downstream):");
        this.primaryDownPriorityPanel.setLayout(this.flowLayout6);
        // The base class's tabbed pane fills the dialog; tabs are then appended in the order the
        // setTab calls in doDefaultOkAction depend on.
        this.getContentPane().add(this.getTabbedPane(), BorderLayout.CENTER);

        this.getTabbedPane().add(this.myQuotaManagmentPanel,
                "Quota Management");
        this.getTabbedPane().add(this.metersPanel,
                "Subscriber BW Controllers");
        this.getTabbedPane().add(this.advancedPanel, "Advanced");
        this.getTabbedPane().add(this.spamPanel.getJPanel(), "Spam Settings");

        this.metersPanel.add(this.meterLabelPanel);
        this.metersPanel.add(this.upPanel);
        this.metersPanel.add(this.downPanel);
        this.indexPanel.add(this.indexLabel, null);
        this.indexPanel.add(this.indexComboBox, null);
        this.meterLabelPanel.add(this.meterMultilineLabel, null);
        this.getNameLabel().setText("Package name:");
        this.upPanel.add(this.upLableAndButtonPanel, null);
        this.upLableAndButtonPanel.add(this.primaryUpPriorityPanel,
                BorderLayout.WEST);
        this.upLableAndButtonPanel.add(this.upButtonPanel, BorderLayout.EAST);
        this.upPanel.add(this.bwcUpScrollPane, null);

        this.upButtonPanel.add(this.addUpBWC, null);
        this.upButtonPanel.add(this.addExtraUpBWC, null);
        this.upButtonPanel.add(this.removeUpBWC, null);
        this.downButtonPanel.add(this.addDownBWC, null);
        this.downButtonPanel.add(this.addExtraDownBWC, null);
        this.downButtonPanel.add(this.removeDownBWC, null);
        this.primaryDownPriorityPanel.add(this.downPriorityLabel, null);
        this.primaryDownPriorityPanel.add(this.downPriorityComboBox, null);
        this.downPanel.add(this.downLableAndButtonPanel, null);
        this.downPanel.add(this.bwcDownScrollPane, null);
        this.downLableAndButtonPanel.add(this.primaryDownPriorityPanel,
                BorderLayout.WEST);
        this.advancedPanel.add(this.indexPanel, null);
        this.advancedPanel.add(this.createHierarchyPanel());
        this.advancedPanel.add(this.createCalendarPanel());
        this.advancedPanel.add(this.createVasTablePanel());
        this.downLableAndButtonPanel.add(this.downButtonPanel,
                BorderLayout.EAST);

        // The base class's assignButton is applied to all six toolbar buttons.
        assignButton(this.addUpBWC);
        assignButton(this.addExtraUpBWC);
        assignButton(this.removeUpBWC);
        assignButton(this.addDownBWC);
        assignButton(this.addExtraDownBWC);
        assignButton(this.removeDownBWC);

        // Component names give each button and combo an identifier that does not depend on the
        // displayed text.
        this.addUpBWC.setName("Add Up Sub BWC Button");
        this.addExtraUpBWC.setName("Add Up Extra BWC Button");
        this.removeUpBWC.setName("Delete Up BWC Button");
        this.addDownBWC.setName("Add Down Sub BWC Button");
        this.addExtraDownBWC.setName("Add Down Extra BWC Button");
        this.removeDownBWC.setName("Delete Down BWC Button");
        this.primaryUpPriorityPanel.add(this.upPriorityLabel, null);
        this.primaryUpPriorityPanel.add(this.upPriorityComboBox, null);
        this.upPriorityComboBox
                .setName("SmartNETPackagePropertiesDialog.upPriorityComboBox");
        this.indexComboBox
                .setName("SmartNETPackagePropertiesDialog.indexComboBox");
        this.downPriorityComboBox
                .setName("SmartNETPackagePropertiesDialog.downPriorityComboBox");

        // The quota panel's own contents are built last, after it was added as a tab.
        this.myQuotaManagmentPanel.jbInit(false);
    }// end of jbInit

    /**
     * The calendar and VAS combos start empty here; updateUiWithPolicy fills them from the policy.
     */
    private JPanel createCalendarPanel() {
        final JPanel calendarPanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT, 0, 5));
        calendarPanel.setBorder(ConsoleDefaultDialog
                .createDefaultConsoleTitledBorder("Calendar"));
        JLabel parentLabel = new JLabel("Select Calendar for this Package: ");
        calendarPanel.add(parentLabel);
        calendarPanel.add(this.getCalendarCombo());
        return calendarPanel;
    }

    private JPanel createVasTablePanel() {
        final JPanel vasTablePanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT, 0, 5));
        vasTablePanel.setBorder(ConsoleDefaultDialog
                .createDefaultConsoleTitledBorder("VAS Traffic Forwarding Table"));
        JLabel vasLabel = new JLabel(
                "Select Traffic Forwarding Table for this Package: ");
        vasTablePanel.add(vasLabel);
        vasTablePanel.add(this.getVasTableCombo());
        return vasTablePanel;
    }

    /**
     * Created lazily so panel construction and updateUiWithPolicy share one instance whichever
     * calls first.
     */
    private JComboBox getCalendarCombo() {
        if (this.calendarComboBox == null) {
            this.calendarComboBox = new JComboBox();
        }
        return this.calendarComboBox;
    }

    /**
     * Replaces the calendar and VAS combo models with the policy's current names. setPackage later
     * selects entries by name, and a non-editable JComboBox ignores a name its model lacks, so
     * these models must be filled first.
     */
    @Override
	protected void updateUiWithPolicy() {
        this.getCalendarCombo().setModel(
                new DefaultComboBoxModel(getPolicy().getCalendarList()
                        .getNames()));
        String[] trafficForwardingTableNames = getPolicy().getPolicySettings()
                .getVasConfig().getTrafficForwardingTableNames();
        this.getVasTableCombo().setModel(
                new DefaultComboBoxModel(trafficForwardingTableNames));
    }

    private JComboBox getVasTableCombo() {
        if (this.vasTableComboBox == null) {
            this.vasTableComboBox = new JComboBox();
        }
        return this.vasTableComboBox;
    }

    /**
     * Parent selection above, counter settings below; changes in either feed
     * updateCounterSettingsPanel.
     */
    private JPanel createHierarchyPanel() {
        final JPanel hierarchyPanel = new JPanel(new BorderLayout());
        hierarchyPanel.add(this.createParentPkgPanel(), BorderLayout.NORTH);
        hierarchyPanel.add(this.createPkgCounterPanel(), BorderLayout.CENTER);
        return hierarchyPanel;
    }

    /**
     * Explanation text, the exclusive-counter checkbox, then the counter name and index rows.
     */
    private Component createPkgCounterPanel() {
        final JPanel pkgCounterPanel = new JPanel(new VerticalFlowLayout());
        pkgCounterPanel.setBorder(ConsoleDefaultDialog
                .createDefaultConsoleTitledBorder("Package Usage Counters"));
        MultilineLabel infoLabel = new MultilineLabel(
                "A package can either be mapped to exclusive package usage counters, "
                        + "or share usage counters with its ancestor package.");
        pkgCounterPanel.add(infoLabel);
        pkgCounterPanel.add(this.getExclusiveCounterChkBox());
        pkgCounterPanel.add(this.createCounterSettingsPanel());
        return pkgCounterPanel;
    }

    private JPanel createCounterSettingsPanel() {
        final JPanel counterSettingsPanel = new JPanel(new BorderLayout());
        counterSettingsPanel
                .add(this.createCounterNamePanel(), BorderLayout.NORTH);
        counterSettingsPanel
                .add(this.createCounterIndexPanel(), BorderLayout.SOUTH);
        return counterSettingsPanel;
    }

    private JPanel createCounterIndexPanel() {
        final JPanel counterIndexPanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT, 0, 5));
        counterIndexPanel.add(new JLabel("Counter Index: "));
        counterIndexPanel.add(this.getCounterIndexCombo());
        return counterIndexPanel;
    }

    private JComboBox getCounterIndexCombo() {
        if (this.counterIndexCombo == null) {
            this.counterIndexCombo = new JComboBox();
        }
        return this.counterIndexCombo;
    }

    /**
     * Puts the package's own exclusive counter index ahead of the indices the package list reports
     * as available, so updateCounterSettingsPanel can preselect it. Example: own index 3 and
     * available 5 and 6 give 3, 5, 6 in package-edit mode and only 5, 6 otherwise (see
     * uniteIntegerArrays).
     */
    private Integer[] getAvailableCounterIndices() {
        Integer[] currentIndex = new Integer[0];
        if (pkg.isExclusivePackageCounterEnabled()) {
            currentIndex = new Integer[] { new Integer(pkg
                    .getActualCounterIndex()) };
        }
        return uniteIntegerArrays(currentIndex, getPolicy().getPackageList()
                .getAvailableCounterIndices());
    }

    /**
     * Concatenates the arrays only when PolicyClientPanel.IS_PACKAGE_EDIT is set, without removing
     * duplicates; otherwise the first array is ignored and the second returned as is.
     */
    private Integer[] uniteIntegerArrays(final Integer[] first,
            final Integer[] second) {
        if (PolicyClientPanel.IS_PACKAGE_EDIT) {
            final List united = new ArrayList(Arrays.asList(first));
            united.addAll(Arrays.asList(second));
            return (Integer[]) united.toArray(new Integer[0]);
        }

        return second;
    }

    private Component createCounterNamePanel() {
        final JPanel counterNamePanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT, 0, 5));
        counterNamePanel
                .add(new JLabel("Package usage counter name for this package:"));
        counterNamePanel.add(this.getCounterNameField());
        return counterNamePanel;
    }

    /**
     * Read-only, unfocusable field that shows the generated counter name in the label font with an
     * etched border.
     */
    private JTextField getCounterNameField() {
        if (this.counterNameField == null) {
            this.counterNameField = new JTextField(30);
            this.counterNameField.setFont(UIManager.getFont("Label.font"));
            final Border outsideBorder = BorderFactory.createEtchedBorder();
            final Border insideBorder = BorderFactory
                    .createEmptyBorder(2, 2, 2, 2);
            this.counterNameField.setBorder(BorderFactory.createCompoundBorder(
                    outsideBorder, insideBorder));
            this.counterNameField.setEditable(false);
            this.counterNameField.setFocusable(false);
            this.counterNameField
                    .addCaretListener(new CaretListener() {
                        @Override
						public void caretUpdate(final CaretEvent e) {
                            // Whenever the caret moves off the start it is put back there, so the
                            // beginning of a long name stays visible. The reset is deferred with
                            // invokeLater, and the != 0 test stops the caret event caused by the
                            // reset from scheduling another one.
                            if (PackagePropertiesDialog.this.counterNameField
                                    .getCaretPosition() != 0) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
									public void run() {
                                        PackagePropertiesDialog.this.counterNameField
                                                .setCaretPosition(0);
                                    }
                                });
                            }
                        }
                    });
        }
        return this.counterNameField;
    }

    private JCheckBox getExclusiveCounterChkBox() {
        if (this.exclusiveCounterChkBox == null) {
            this.exclusiveCounterChkBox = new JCheckBox(
                    "Map this Package to exclusive package usage counters");
            // Toggling the checkbox switches the counter combo between available indices and the
            // parent's shared index, and regenerates the counter name.
            this.exclusiveCounterChkBox.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(final ActionEvent e) {
                    updateCounterSettingsPanel();
                }
            });
        }
        return this.exclusiveCounterChkBox;
    }

    private JComboBox getParentCombo() {
        if (this.parentCombo == null) {
            // A new parent changes the shared counter and the generated name, so every action
            // event on the combo refreshes the counter settings.
            this.parentCombo = new TypeAheadComboBox();
            this.parentCombo.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(final ActionEvent e) {
                    updateCounterSettingsPanel();
                }
            });
        }
        return this.parentCombo;
    }

    /**
     * Built fresh on each call from the package list's non-descendant packages for pkg, so pkg
     * must already be set.
     */
    private ComboBoxModel getPossibleParentPkgsComboModel() {
        return new DefaultComboBoxModel(getPolicy().getPackageList()
                .getNonDecendentPackages(pkg));
    }

    private Component createParentPkgPanel() {
        final JPanel parentPkgPanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT, 0, 5));
        parentPkgPanel.setBorder(ConsoleDefaultDialog
                .createDefaultConsoleTitledBorder("Parent Package"));
        JLabel parentLabel = new JLabel(
                "Select Parent Package (for sharing usage counters): ");
        parentPkgPanel.add(parentLabel);
        parentPkgPanel.add(this.getParentCombo());
        return parentPkgPanel;
    }

    /**
     * Removes the selected downstream BWC after a confirmation, then moves the selection to a
     * neighbour: the node before the removed one in preorder, adjusted after removal. A top-level
     * node that still has children yields its first child; a leaf below a top-level node yields
     * that parent. Example: primary P with children A and B; removing A leaves P as the previous
     * node, P still has B, so B is selected.
     */
    private void removeDownBWC_actionPerformed() {
        final int lastRow = this.bwcDownTable.getSelectedRow();

        if ((lastRow < 0) || (this.bwcDownTree.getSelectionPath() == null)) {
            return; // No block is selected.
        }// end of if

        final BWCTreeTableNode node = (BWCTreeTableNode) this.bwcDownTree
                .getSelectionPath().getLastPathComponent();
        final ResourceMessage resMsg = BaseDialog.getMessage(
                "policy.bwc.remove_confirm", node.getBwcData().getName());
        if (resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        // The previous node is taken before removal, while the removed node is still linked into
        // the tree.
        BWCTreeTableNode prevNode = (BWCTreeTableNode) node.getPreviousNode();

        // An open edit is stopped before removal so it is not applied to a row that no longer
        // exists.
        if ((this.bwcDownTable.getCellEditor() != null)
                && this.bwcDownTable.isEditing()) {
            this.bwcDownTable.getCellEditor().stopCellEditing();
        }

        this.bwcDownTreeTableModel.removeBWCItem(node);
        if ((prevNode.getParent() == prevNode.getRoot())
                && (prevNode.getChildCount() > 0)) {
            // Next one is the first child of previous
            prevNode = (BWCTreeTableNode) prevNode.getNextNode();
        } else if (prevNode.isLeaf()
                && (prevNode.getParent() != prevNode.getRoot())) {
            // a leaf sub-node: select its parent
            prevNode = (BWCTreeTableNode) prevNode.getParent();
        }// end of else

        if (prevNode != null) {
            this.bwcDownTable.requestFocus();
            final TreePath tp = new TreePath(prevNode.getPath());
            this.bwcDownTree.setSelectionPath(tp);
        }// end of if
    }// end of removeDownBWC_actionPerformed() private method definition

    /**
     * Same steps as removeDownBWC_actionPerformed, applied to the upstream table, tree and model.
     */
    private void removeUpBWC_actionPerformed() {
        final int lastRow = this.bwcUpTable.getSelectedRow();

        if ((lastRow < 0) || (this.bwcUpTree.getSelectionPath() == null)) {
            return; // No block is selected.
        }// end of if

        final BWCTreeTableNode node = (BWCTreeTableNode) this.bwcUpTree
                .getSelectionPath().getLastPathComponent();
        final ResourceMessage resMsg = BaseDialog.getMessage(
                "policy.bwc.remove_confirm", node.getBwcData().getName());
        if (resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        BWCTreeTableNode prevNode = (BWCTreeTableNode) node.getPreviousNode();

        if ((this.bwcUpTable.getCellEditor() != null)
                && this.bwcUpTable.isEditing()) {
            this.bwcUpTable.getCellEditor().stopCellEditing();
        }

        this.bwcUpTreeTableModel.removeBWCItem(node);
        if ((prevNode.getParent() == prevNode.getRoot())
                && (prevNode.getChildCount() > 0)) {
            // Next one is the first child of previous
            prevNode = (BWCTreeTableNode) prevNode.getNextNode();
        } else if (prevNode.isLeaf()
                && (prevNode.getParent() != prevNode.getRoot())) {
            // a leaf sub-node: select its parent
            prevNode = (BWCTreeTableNode) prevNode.getParent();
        }// end of else

        if (prevNode != null) {
            this.bwcUpTable.requestFocus();
            final TreePath tp = new TreePath(prevNode.getPath());
            this.bwcUpTree.setSelectionPath(tp);
        }// end of if
    }// end of removeUpBWC_actionPerformed() private method definition

    /**
     * Builds the upstream (1) and downstream (2) tree tables from pkg, installs their editors and
     * listeners, expands every node and selects the first row, then fills and selects the two
     * relative-priority combos. Each call appends 1 to 10 to those combos again; setPackage is its
     * only caller in this class.
     */
    public void setBWControllers() {

        // Read once here; bwcTree_valueChanged consults this set to keep controllers that rules
        // use from being removed.
        this.rulesBWCSet = pkg.getRulesBWCSet();

        this.bwcUpTreeTableModel = new BWCTreeTableModel(pkg, 1);

        this.bwcUpTable = new JTreeTable(this.bwcUpTreeTableModel);
        this.bwcUpTable.setName("BWC Up TreeTable");
        this.configBWCTable(this.bwcUpTable);
        this.bwcUpScrollPane.getViewport().add(this.bwcUpTable, null);

        // Registers each table with ContextMenuBridge together with its button toolbar.
        ContextMenuBridge.getInstance().initPopupMenu(this.bwcUpTable, upButtonPanel );

        this.bwcUpTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The tree column's renderer is the tree itself; selection listeners, expansion and
        // selection calls go through it rather than through the table.
        this.bwcUpTree = (TreeTableCellRenderer) this.bwcUpTable
                .getDefaultRenderer(TreeTableModel.class);

        this.bwcUpTree.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener() {
                    @Override
					public void valueChanged(final TreeSelectionEvent e) {
                        bwcTree_valueChanged(
                                PackagePropertiesDialog.this.bwcUpTree,
                                PackagePropertiesDialog.this.removeUpBWC);
                    }
                });

        // The root is hidden, so the primary and extra BWCs appear as top-level rows with handles.
        this.bwcUpTree.setRootVisible(false);
        this.bwcUpTree.setShowsRootHandles(true);
        this.bwcUpTree.putClientProperty("JTree.lineStyle", "Angled");
        this.bwcUpTree.setCellRenderer(new NavigationTreeCellRenderer());

        this.bwcDownTreeTableModel = new BWCTreeTableModel(pkg, 2);
        this.bwcDownTable = new JTreeTable(this.bwcDownTreeTableModel);
        this.bwcDownTable.setName("BWC Down TreeTable");
        this.configBWCTable(this.bwcDownTable);
        this.bwcDownScrollPane.getViewport().add(this.bwcDownTable, null);

        ContextMenuBridge.getInstance().initPopupMenu(this.bwcDownTable, downButtonPanel );

        this.bwcDownTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.bwcDownTree = (TreeTableCellRenderer) this.bwcDownTable
                .getDefaultRenderer(TreeTableModel.class);

        this.bwcDownTree.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener() {
                    @Override
					public void valueChanged(final TreeSelectionEvent e) {
                        bwcTree_valueChanged(
                                PackagePropertiesDialog.this.bwcDownTree,
                                PackagePropertiesDialog.this.removeDownBWC);
                    }
                });
        this.bwcDownTree.setRootVisible(false);
        this.bwcDownTree.setShowsRootHandles(true);
        this.bwcDownTree.putClientProperty("JTree.lineStyle", "Angled");
        this.bwcDownTree.setCellRenderer(new NavigationTreeCellRenderer());

        // The PIR is an editable JComboBox, so the user can pick "Unlimited"
        // or enter a new value.
        final JComboBox pirUpMeterComboBox = createPirComboBox();
        pirUpMeterComboBox
                .setName("SmartNETPackagePropertiesDialog.pirUpMeterComboBox");
        // Column 2 gets the PIR editor; ComboBoxCellEditor returns typed text, so either a number
        // or Unlimited can be entered.
        this.bwcUpTable.getColumnModel().getColumn(2).setCellEditor(
                new ComboBoxCellEditor(pirUpMeterComboBox));

        final JComboBox pirDownMeterComboBox = createPirComboBox();
        pirDownMeterComboBox
                .setName("SmartNETPackagePropertiesDialog.pirDownMeterComboBox");
        this.bwcDownTable.getColumnModel().getColumn(2).setCellEditor(
                new ComboBoxCellEditor(pirDownMeterComboBox));

        // set the linked global controller selection editor for table.
        this.bwcUpTable.getColumnModel().getColumn(3).setCellEditor(
                new ButtonCellEditor() {
                    @Override
					public void actionPerformed(final ActionEvent event) {
                        GlobalController controller = openGlobalControllersSelectionDialog(
                                primaryUpPriorityPanel,
                                getPolicy().getPolicySettings()
                                        .getUpstreamGlobalControllersArray()[0],
                                getPolicy().getPolicySettings()
                                        .isVirtualLinksMode());
                        if (controller != null) {
                            setNewValue(controller.getName());
                        }
                        stopCellEditing();
                    }
                });

        // Downstream counterpart, reading the first downstream controllers array and passing the
        // downstream priority panel.
        this.bwcDownTable.getColumnModel().getColumn(3).setCellEditor(
                new ButtonCellEditor() {
                    @Override
					public void actionPerformed(final ActionEvent event) {
                        GlobalController controller = openGlobalControllersSelectionDialog(
                                primaryDownPriorityPanel,
                                getPolicy().getPolicySettings()
                                        .getDownstreamGlobalControllersArray()[0],
                                getPolicy().getPolicySettings()
                                        .isVirtualLinksMode());
                        if (controller != null) {
                            setNewValue(controller.getName());
                        }
                        stopCellEditing();
                    }
                });

        int meterWidth;
        final JComboBox assuranceMeterComboBox = new JComboBox();
        assuranceMeterComboBox.setFont(this.bwcUpTable.getFont());
        assuranceMeterComboBox.setBorder(BorderFactory.createEmptyBorder());

        // calculate the width of the meter string.
        final FontMetrics fm = assuranceMeterComboBox
                .getFontMetrics(assuranceMeterComboBox.getFont());

        // Column 4 (assurance) is sized to the width of its longest entry, Persistent, measured in
        // the combo's font.
        meterWidth = fm.stringWidth("Persistent");

        this.bwcUpTable.getColumnModel().getColumn(4).setPreferredWidth(
                meterWidth);
        this.bwcDownTable.getColumnModel().getColumn(4).setPreferredWidth(
                meterWidth);

        meterWidth = ((fm.stringWidth("Persistent") > (meterWidth + 20)) ? fm
                .stringWidth("Persistent")
                : (meterWidth + 20));

        // The shared assurance editor offers 1 to 9 plus Persistent; the priority combos get 1 to
        // 9 here and 10 after the trees are expanded. The same combo instance backs the column 4
        // editor of both tables.
        for (int i = 1; i <= 9; i++) {
            assuranceMeterComboBox.addItem(i + "");
            this.upPriorityComboBox.addItem(i + "");
            this.downPriorityComboBox.addItem(i + "");
        }
        assuranceMeterComboBox.addItem("Persistent");

        this.bwcUpTable.getColumnModel().getColumn(4).setCellEditor(
                new DefaultCellEditor(assuranceMeterComboBox));
        this.bwcDownTable.getColumnModel().getColumn(4).setCellEditor(
                new DefaultCellEditor(assuranceMeterComboBox));

        int row;

        // Expand ALL nodes
        if (this.bwcUpTable.getModel().getRowCount() > 0) {
            for (row = 0; row < this.bwcUpTree.getRowCount(); row++) {
                this.bwcUpTree.expandRow(row);
            }// end of for (row = 0; row < bwcUpTree.getRowCount(); row++)

            this.bwcUpTable.setRowSelectionInterval(0, 0);
        }// end of if

        // Expand ALL nodes
        if (this.bwcDownTable.getModel().getRowCount() > 0) {
            for (row = 0; row < this.bwcDownTree.getRowCount(); row++) {
                this.bwcDownTree.expandRow(row);
            }// end of for (row = 0; row < bwcDownTree.getRowCount(); row++)

            this.bwcDownTable.setRowSelectionInterval(0, 0);
        }// end of if

        this.upPriorityComboBox.addItem("10");
        this.downPriorityComboBox.addItem("10");
        // The selected entry is the primary BWC's assurance level as text, e.g. a level of 4
        // selects "4".
        this.upPriorityComboBox.setSelectedItem(Integer.toString(pkg
                .getPrimaryBWC(1).getAssuranceLevel().getValue()));
        this.downPriorityComboBox.setSelectedItem(Integer.toString(pkg
                .getPrimaryBWC(2).getAssuranceLevel().getValue()));
    }

    /**
     * Collects the controllers of one direction into a list for the generic selection dialog and
     * returns the chosen one, or null when none is chosen. In virtual-links mode the entry at
     * position 0 is replaced by GlobalControllersArray.DUMMY_GC_IN_VL_MODE. A getAt failure for an
     * index below getSize is logged and rethrown unchecked.
     */
    private GlobalController openGlobalControllersSelectionDialog(
            final JPanel panel, final GlobalControllersArray array,
            final boolean isVirtualLinkMode) {
        final ArrayList arrayList = new ArrayList();

        for (int i = 0; i < array.getSize(); i++) {
            try {
                if (isVirtualLinkMode && (i == 0)) {
                    arrayList
                            .add(GlobalControllersArray.DUMMY_GC_IN_VL_MODE);
                } else {
                    arrayList.add(array.getAt(i));
                }
            } catch (final ItemNotFoundException e) {
                logcat.error("Got item not found exception when iterating over array - should not happen",
                                        e);
                throw new RuntimeException("Got item not found exception when iterating over array - should not happen");
            }
        }
        // The result is cast to GlobalController; the list holds only array elements and the dummy
        // entry.
        return (GlobalController) SelectionDialogUtil.openSelectionDialog(
                panel, arrayList, "Global Controllers", null);
    }

    /**
     * Editable combo whose only preset entry is Unlimited. It copies bwcUpTable's font, so it may
     * only be called after that table exists.
     */
    private JComboBox createPirComboBox() {
        final JComboBox pirMeterComboBox = new JComboBox();
        pirMeterComboBox.setEditable(true);
        ((JTextField) pirMeterComboBox.getEditor().getEditorComponent())
                .setBorder(BorderFactory.createEmptyBorder());
        pirMeterComboBox.setFont(this.bwcUpTable.getFont());
        pirMeterComboBox.addItem(UNLIMITED);
        pirMeterComboBox.setBorder(BorderFactory.createEmptyBorder());
        return pirMeterComboBox;
    }

    /**
     * Shared setup for both tables: editable cells, the last column absorbs extra width, preferred
     * widths for columns 0 to 3 (column 4 is sized in setBWControllers), a visible grid and a
     * fixed column order.
     */
    private void configBWCTable(final JTreeTable bwcTable) {
        bwcTable.setTableEditable(true);
        bwcTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        bwcTable.getColumnModel().getColumn(0).setPreferredWidth(170);
        bwcTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        bwcTable.getColumnModel().getColumn(2).setPreferredWidth(50);
        bwcTable.getColumnModel().getColumn(3).setPreferredWidth(140);

        bwcTable.setIntercellSpacing(new Dimension(1, 1));
        bwcTable.setShowGrid(true);
        bwcTable.setShowVerticalLines(true);

        bwcTable.setShowHorizontalLines(true);

        bwcTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * The caret reset keeps the start of a long description in view.
     */
    public void setDescription(final String description) {
        this.getDescriptionTextArea().setText(description);
        this.getDescriptionTextArea().setCaretPosition(0);
    }// end of setDescription

    /**
     * Adds the package's own index to the combo, selects it, and records it so doDefaultOkAction
     * can ask before the index changes. setPackage lists only unused indices and selects the
     * lowest, so calling this afterwards replaces that selection with the package's index.
     */
    public void setIndex(final int index) {
        this.indexComboBox.addItem(Integer.toString(index));
        this.indexComboBox.setSelectedItem(Integer.toString(index));
        this.packageIndex = Integer.toString(index);
    }// end of setIndex

    public void setResolution(final byte resolution) {
    }// end of setResolution

    @Override
	public void setName(final String name) {
        this.getNameTextField().setText(name);
    }// end of setName

    /**
     * Loads a package into every tab; a null package only clears pkg and leaves the widgets as
     * they are. The steps depend on each other: the trees are built before unknown-subscriber
     * changes remove their primaries, the parent model is set before the parent is selected, and
     * the checkbox is set before the final counter refresh.
     */
    public void setPackage(
            final com.lorsaza.apps.engage.policy.Package thisPack) {

        this.pkg = thisPack;
        if (this.pkg == null) {
            return;
        }// end of if

        // Fill in the indexes left
        int i;
        int unusedIndex = -1;
        // Lists each unused index below Policy.MAX_PACKAGES - 1 - Policy.MAX_ADD_ON_PACKAGES and
        // remembers the lowest one. With no unused index unusedIndex stays -1, which is not in the
        // list, so no entry gets selected.
        for (i = 0; i < Policy.MAX_PACKAGES - 1 - Policy.MAX_ADD_ON_PACKAGES; i++) {
            if (getPolicy().getPackageList().isPackageIndexUsed(i) == false) {
                this.indexComboBox.addItem(i + "");
                if (unusedIndex == -1) {
                    unusedIndex = i;
                }
            }// end of if
        }// end of for

        this.indexComboBox.setSelectedItem(Integer.toString(unusedIndex));
        // Selects the package's calendar by name, which needs the names loaded by
        // updateUiWithPolicy.
        calendarComboBox.setSelectedItem(getPolicy().getCalendarList()
                .get(pkg.getCalendarIndex()).getName());

        updateVASFwdTable();
        // Builds the tree tables from pkg; makeUnknownSubsModifications below edits those models,
        // so this call must come first.
        this.setBWControllers();

        if (pkg.isUnknownSubs()) {
            makeUnknownSubsModifications();
        }// end of if (this.pkg.isUnknownSubs ())
        // The default package's name, description, index and hierarchy controls are disabled.
        if (pkg.isDefaultPackage()) {
            getNameTextField().setEnabled(false);
            getDescriptionTextArea().setEnabled(false);
            indexComboBox.setEnabled(false);
            getParentCombo().setEnabled(false);
            getCounterIndexCombo().setEnabled(false);
            getExclusiveCounterChkBox().setEnabled(false);
        }
        // Setting the model and then the selection can fire the parent combo's action listener, so
        // updateCounterSettingsPanel may already run here with the checkbox in its old state; the
        // explicit call further down recomputes with the final state.
        getParentCombo().setModel(getPossibleParentPkgsComboModel());
        if (!pkg.isDefaultPackage()) {
            getParentCombo().setSelectedItem(pkg.getParentPkgName());
        }
        logcat.debug("selected parent = "
                + getParentCombo().getSelectedItem());
        getExclusiveCounterChkBox().setSelected(
                pkg.isExclusivePackageCounterEnabled());

        if ((getPolicy().getPackageList().getAvailableCounterIndices().length == 0)
                && (pkg.isExclusivePackageCounterEnabled() == false)) {
            // Disable the check only if no free counters are
            // available and the touched package doesn't have an
            // exclusive counter
            getExclusiveCounterChkBox().setEnabled(false);
        }
        updateCounterSettingsPanel();
        // Example: a package named Gold gives the base title followed by for "Gold".
        setTitle(getDefaultTitle() + " for \"" + pkg.getName() + "\"");
        // The quota and spam panels load their own state from the package.
        myQuotaManagmentPanel.setPackage(pkg);

        spamPanel.init(pkg);

    }

    /**
     * Selects the traffic forwarding table at the package's index position in the VAS config, by
     * its name; the combo shows it but is disabled while VAS mode is off.
     */
    private void updateVASFwdTable() {
        int vasTableIndex = pkg.getVasTableIndex();
        VasConfig vasConfig = getPolicy().getPolicySettings().getVasConfig();
        Object vasTableName = ((TrafficForwardingTable) vasConfig
                .getTrafficForwardingTables().get(vasTableIndex)).getName();
        vasTableComboBox.setSelectedItem(vasTableName);
        vasTableComboBox.setEnabled(vasConfig.isVasModeEnabled());
    }

    /**
     * Adjusts the dialog for the unknown-subscribers package: the quota tab is removed if present,
     * name, index and hierarchy fields are locked, the primary BWC (first child of each root) is
     * removed from both trees, and the sub-BWC add buttons and priority selectors are hidden.
     * canAddBWC and validateBWCSetup account for the missing primaries.
     */
    private void makeUnknownSubsModifications() {
        final List tabComponents = Arrays.asList(this.getTabbedPane()
                .getComponents());
        if (tabComponents.contains(this.myQuotaManagmentPanel)) {
            this.getTabbedPane().remove(myQuotaManagmentPanel);
        }// end of if
        getNameTextField().setEnabled(false);
        getDescriptionTextArea().setEnabled(false);
        indexComboBox.setEnabled(false);
        getParentCombo().setEnabled(false);
        getCounterIndexCombo().setEnabled(false);
        getExclusiveCounterChkBox().setEnabled(false);

        // Remove the primary BWCs from the tree models.
        final BWCTreeTableNode downRoot = (BWCTreeTableNode) this.bwcDownTreeTableModel
                .getRoot();
        final BWCTreeTableNode downPrimary = (BWCTreeTableNode) downRoot
                .getFirstChild();

        final BWCTreeTableNode upRoot = (BWCTreeTableNode) this.bwcUpTreeTableModel
                .getRoot();
        final BWCTreeTableNode upPrimary = (BWCTreeTableNode) upRoot
                .getFirstChild();

        this.bwcDownTreeTableModel.removeBWCItem(downPrimary);
        this.bwcUpTreeTableModel.removeBWCItem(upPrimary);

        this.addDownBWC.setVisible(false);
        this.addUpBWC.setVisible(false);

        this.upPriorityComboBox.setVisible(false);
        this.downPriorityComboBox.setVisible(false);

        this.downPriorityLabel.setVisible(false);
        this.upPriorityLabel.setVisible(false);
    }// end of makeUnknownSubsModifications private method definition

    /**
     * Checks every BWC of one tree. The primary's PIR, read through getBWCItem(-1), becomes the
     * bound for sub BWCs; example: a primary PIR of 2000 accepts a sub BWC with PIR 1500 and
     * rejects one with PIR 3000. Nodes are checked breadth first, and the first failure shows its
     * message and ends the check.
     */
    private boolean validateBWCSetup(
            final BWCTreeTableModel bwcTreeTableModel) {

        // The PIR of the primary BWC bounds the PIRs of the sub BWCs;
        // without a primary BWC the bound is 1,000,000.
        long totalPir = 1000000L;

        /* Validates the primary BWCs. */
        if (!pkg.isUnknownSubs()) {
            final BwcData primaryBwcData = bwcTreeTableModel
                    .getBWCItem(-1);
            if (primaryBwcData != null) {
                // Set the total PIR from the primary BWC's (= group's) bandwidth
                totalPir = primaryBwcData.getPirValue();

                if (!this.validateBWC(primaryBwcData, totalPir)) {
                    return false;
                }// end of if
            }// end of if
        }// end of if

        /* Validates the other BWCs. */
        final BWCTreeTableNode root = (BWCTreeTableNode) bwcTreeTableModel
                .getRoot();
        final Enumeration nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            final BWCTreeTableNode node = (BWCTreeTableNode) nodes
                    .nextElement();

            if (node == root) {
                continue;
            }// end of if (node == root)

            final BwcData bwcData = node.getBwcData();

            // Primary node was already validated before...
            if (bwcData.isPrimary()) {
                continue;
            }// end of if (bwcData.isPrimary

            if (!this.validateBWC(bwcData, totalPir)) {
                return false;
            }// end of if (!this.validateBWC
        }// end of while (nodes.hasMoreElements ())

        return true;
    }// end of validateBWCSetup private method definition

    /**
     * Checks one BWC: PIR must lie in 16 to 1000000, CIR in 0 to PIR and not above 1000000, and a
     * sub BWC's PIR may not exceed totalPir. Each failing check replaces the message of an earlier
     * one, so only the last failure found is shown: for CIR 500 and PIR 10 the range message is
     * replaced by the CIR message.
     */
    private boolean validateBWC(final BwcData bwcData, final long totalPir) {

        final long cir = bwcData.getCirValue();
        final long pir = bwcData.getPirValue();
        ResourceMessage resMsg = null;

        if ((cir > 1000000L) || (pir > 1000000L)
                || (pir < 16L)) {
            resMsg = getMessage(
                    "illegal.meter.max",
                    new Object[] { "16", "1000000" });
        }

        if ((cir < 0) || (cir > pir)) {
            resMsg = getMessage("illegal.meter.cir_value");
        }// end of if

        if (bwcData.isSubBWController() && (pir > totalPir)) {
            resMsg = getMessage("illegal.meter.pir", new Object[] {
                    bwcData.getName(), "" + totalPir });
        } // end of else

        if (resMsg != null) {
            Toolkit.getDefaultToolkit().beep();
            resMsg.showMessageDialog();
            return false;
        }// end of if (resMsg != null)

        return true;
    }// end of validateBWC () private method definition

    /**
     * Returns true if the BWC tree models already hold
     * Policy.MAX_BW_CONTROLLERS BWCs, so that no further BWC may be added.
     */
    private boolean canAddBWC() {

        // Sums the node counts of both models; the unknown-subscribers case adds 2 for the
        // primaries taken out of its trees, and 2 is then subtracted. Example: 6 and 5 nodes give
        // 11 - 2 = 9, which is compared with Policy.MAX_BW_CONTROLLERS.
        int nodeCount = this.bwcDownTreeTableModel.getNodeCount();
        nodeCount += this.bwcUpTreeTableModel.getNodeCount();

        if (pkg.isUnknownSubs()) {
            nodeCount += 2;
        }// end of if (this.pkg.isUnknownSubs ())

        if ((nodeCount - 2) == Policy.MAX_BW_CONTROLLERS) {
            return true;
        }// end of if ((nodeCount - 2) ==

        return false;
    }// end of canAddBWC private method definition

    /**
     * Recomputes the counter area from the checkbox and parent. The index combo is enabled only
     * for an ordinary package with the checkbox ticked, its model holds either the available
     * indices or the parent's single shared index, and the name field shows the counter name
     * PackageArray generates for these choices with " Counter" as suffix.
     */
    private void updateCounterSettingsPanel() {
        final boolean exclusiveChkBoxSelected = this
                .getExclusiveCounterChkBox().isSelected();

        // If default package or unknown
        // subs, then no gui for setting
        getCounterIndexCombo().setEnabled(
                !pkg.isDefaultPackage() && !pkg.isUnknownSubs()
                        && exclusiveChkBoxSelected);

        this.getCounterIndexCombo().setModel(
                this
                        .createComboModelForExclusiveCounter(exclusiveChkBoxSelected));

        // With an exclusive counter the package's actual index is preselected, which takes effect
        // when getAvailableCounterIndices included it in the model.
        if (exclusiveChkBoxSelected) {
            this.getCounterIndexCombo().setSelectedItem(
                    new Integer(this.pkg.getActualCounterIndex()));

        }
        logcat.debug("selected counter index = "
                + this.getCounterIndexCombo().getSelectedItem());
        this.getCounterNameField().setText(
                PackageArray.generatetHypotheticalCounterName(getPolicy(),
                        pkg, (String) getParentCombo().getSelectedItem(),
                        exclusiveChkBoxSelected, " Counter"));
    }

    /**
     * Unticked, the combo shows a single entry: the actual counter index of the selected parent
     * package. Example: a parent counter of 4 gives a model holding only 4. A parent the package
     * list cannot find is logged and rethrown unchecked.
     */
    private ComboBoxModel createComboModelForExclusiveCounter(
            final boolean exclusiveChkBoxselected) {
        if (exclusiveChkBoxselected) {
            return new DefaultComboBoxModel(this
                    .getAvailableCounterIndices());
        }// end of if (exclusiveChkBoxselected)
        else {
            try {
                return new DefaultComboBoxModel(
                        new Integer[] {
                                new Integer(
                                        getPolicy()
                                                .getPackageList()
                                                .getPackage(
                                                        (String) this
                                                                .getParentCombo()
                                                                .getSelectedItem())
                                                .getActualCounterIndex()) });
            } catch (final ItemNotFoundException e) {
                logcat.error(e.getMessage(), e);

                throw new RuntimeException(e.toString());
            }
        }// end of else
    }// end of createComboModelForExclusiveCounter () private method definition

    /*
     * Iterates over tree nodes and checks that no BWC is defined twice with
     * same name. Returns false if there are duplicate definitions.
     */
    private boolean validateBWCNames(
            final BWCTreeTableModel downBwcTreeTableModel,
            final BWCTreeTableModel upBwcTreeTableModel) {
        final HashSet names = new HashSet();

        // Make sure there are no duplicates for down BWCs, for up BWCs and
        // between the two groups.
        if (this.validateBWCNames(downBwcTreeTableModel, names)
                && this.validateBWCNames(upBwcTreeTableModel, names)) {
            return true;
        }// end of if (...)

        Toolkit.getDefaultToolkit().beep();
        final ResourceMessage resMsg = getMessage("policy.bwc.duplicate");
        resMsg.showMessageDialog();
        return false;
    }// end of validateBWCNames private method definition

    private boolean validateBWCNames(
            final BWCTreeTableModel bwcTreeTableModel, final HashSet names) {
        final BWCTreeTableNode root = (BWCTreeTableNode) bwcTreeTableModel
                .getRoot();
        final Enumeration nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            final BWCTreeTableNode node = (BWCTreeTableNode) nodes
                    .nextElement();
            if (node == root) {
                continue;
            }
            final String name = node.getBwcData().getName();
            if (names.contains(name)) {
                return false;
            }
            names.add(name);
        }
        return true;
    } // end of validateBWCNames

    /**
     * True when the policy's system topological mode equals 1.
     */
    protected boolean isSplitModeEnabled() {
        if (getPolicy().getPolicySettings().getSystemTopologicalMode() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Selects a tab by position; doDefaultOkAction uses it to show the tab holding an invalid
     * value.
     */
    public void setTab(final int i) {
        this.getTabbedPane().setSelectedIndex(i);
    }

    public int getTabCount() {
        return this.getTabbedPane().getTabCount();
    }

    /**
     * Selects the controller's node in the tree for its direction: 1 means upstream, any other
     * value downstream. The tree is walked breadth first and every node passing the name test
     * below is expanded, scrolled to and selected; the tables use single selection, so the last
     * such node remains selected.
     */
    public void selectBwc(final BWController bwc) {
        TreeTableCellRenderer bwcTree;

        BWCTreeTableModel model;
        BWCTreeTableNode root;

        if (bwc.getDirection() == 1) {
            bwcTree = this.bwcUpTree;
            model = this.bwcUpTreeTableModel;
            root = (BWCTreeTableNode) model.getRoot();
        } else {
            bwcTree = this.bwcDownTree;
            model = this.bwcDownTreeTableModel;
            root = (BWCTreeTableNode) model.getRoot();
        }

        final Enumeration nodes = root.breadthFirstEnumeration();

        while (nodes.hasMoreElements()) {
            final BWCTreeTableNode node = (BWCTreeTableNode) nodes
                    .nextElement();

            if (node == root) {
                continue;
            }// end of if (node == root)

            if (node.getBwcData().getName() == bwc.getName()) {
                final TreePath tp = new TreePath(node.getPath());
                bwcTree.expandPath(tp);
                bwcTree.scrollPathToVisible(tp);
                bwcTree.setSelectionPath(tp);
            }// end of if (node.getBwcData().getName ()
        }// end of while (nodes.hasMoreElements ())

    }// end of selectBwc (BWController bwc) public method definition

}
