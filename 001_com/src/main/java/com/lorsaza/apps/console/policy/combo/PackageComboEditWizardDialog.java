/*
 * Edits one package of a policy in a tabbed dialog covering quota profile, upstream and downstream
 * BWC trees, package index, parent package and usage counter, calendar and VAS traffic forwarding
 * table. The constructor reads the policy's package names and a name-to-node map, and jbInit
 * builds every panel and fills the base and add-on combos. setPackage must come next: it stores
 * the package in pkg, fills the index, calendar, VAS, parent and counter controls, builds both BWC
 * tree tables, and locks fields for default or unknown-subscriber packages. On OK,
 * doDefaultOkAction validates the edits and writes them back into pkg in a fixed order, then hands
 * control to the superclass.
 */
package com.lorsaza.apps.console.policy.combo;

import com.cisco.scasbb.client.ui.engage.SelectionDialogUtil;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.console.model.BWCModelAdapter;
import com.lorsaza.apps.console.model.BWCTreeTableModel;
import com.lorsaza.apps.console.model.BWCTreeTableNode;
import com.lorsaza.apps.console.model.NetworkTrafficTreeNode;
import com.lorsaza.apps.console.policy.pkg.QuotaManagmentPanel;
import com.lorsaza.apps.console.quota.data.QuotaAdaptor;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.policy.PackageArray;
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
import java.util.List;
import java.util.Map;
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
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

/**
 * Relies on ConsoleDefaultPropertiesDialog for the name text field, description area and tabbed
 * pane that the getters and setters below read and write.
 */
public class PackageComboEditWizardDialog extends ConsoleDefaultPropertiesDialog
{
    private static Category logcat =
        Category.getInstance(PackageComboEditWizardDialog.class.getName());
    private PackageComboWizardDataModel dataModel = null;

    /**
     * The package being edited. It stays null until setPackage runs, and nearly every method
     * dereferences it, so setPackage must be called before the dialog is used.
     */
    private com.lorsaza.apps.engage.policy.Package pkg = null;
    private Policy policy;
    /**
     * Package names from the policy's package list. jbInit skips null entries, so the array may
     * hold gaps.
     */
    private String[] packageArray;
    /**
     * Maps each package name to its NetworkTrafficTreeNode. jbInit casts the looked-up value and
     * calls getPackage on it, so every non-null name in packageArray needs an entry here.
     */
    private Map packgesMap;
    /**
     * BWCs referenced by the package's rules, taken from pkg in setBWControllers.
     * bwcTree_valueChanged keeps the remove button disabled for any BWC in this set.
     */
    private Set rulesBWCSet = null;
    /**
     * First item of each PIR combo. It is offered in column 2 of both BWC tables next to whatever
     * number the user types.
     */
    public static final String UNLIMITED = "Unlimited";
    /**
     * Converts the selected quota profile into a quota management mode and aggregation period when
     * OK is pressed.
     */
    private QuotaAdaptor myQuotaAdapror = new QuotaAdaptor();
    private QuotaManagmentPanel myQuotaManagmentPanel = new QuotaManagmentPanel();

    private JButton addDownBWC = new JButton();
    private JButton addExtraDownBWC = new JButton();
    private JButton addExtraUpBWC = new JButton();
    private JButton addUpBWC = new JButton();
    private JPanel advancedPanel = new JPanel();
    private JPanel comboPackagePanel = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JScrollPane bwcDownScrollPane = new JScrollPane();
    private JTreeTable bwcDownTable = null;
    private JTreeTable.TreeTableCellRenderer bwcDownTree = null;
    private BWCTreeTableModel bwcDownTreeTableModel = null;
    private JScrollPane bwcUpScrollPane = new JScrollPane();
    private JTreeTable bwcUpTable = null;
    private JTreeTable.TreeTableCellRenderer bwcUpTree = null;
    private BWCTreeTableModel bwcUpTreeTableModel = null;
    private JToolBar downButtonPanel = new JToolBar();
    private JPanel downLableAndButtonPanel = new JPanel();
    private JPanel downPanel = new JPanel();
    private JPanel basePackagePanel = new JPanel();
    private JComboBox downPriorityComboBox = new JComboBox();
    private JLabel downPriorityLabel = new JLabel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private FlowLayout flowLayout2 = new FlowLayout();
    private FlowLayout flowLayout3 = new FlowLayout();
    private FlowLayout flowLayout4 = new FlowLayout();
    private FlowLayout flowLayout5 = new FlowLayout();
    private FlowLayout flowLayout6 = new FlowLayout();
    private FlowLayout flowLayout7 = new FlowLayout();
    private FlowLayout flowLayout8 = new FlowLayout();
    private FlowLayout flowLayout9 = new FlowLayout();
    private FlowLayout flowLayout10 = new FlowLayout();
    private FlowLayout flowLayout11 = new FlowLayout();
    private FlowLayout flowLayout12 = new FlowLayout();
    private FlowLayout flowLayout13 = new FlowLayout();
    private JComboBox indexComboBox = new JComboBox();
    private JLabel indexLabel = new JLabel();
    private JPanel indexPanel = new JPanel();
    private JPanel packageListPanel = new JPanel();
    private JPanel meterLabelPanel = new JPanel();
    private MultilineLabel meterMultilineLabel = new MultilineLabel();
    private JPanel metersPanel = new JPanel();
    /**
     * Index recorded by setIndex, or "-1" when none was set. doDefaultOkAction compares it with
     * the index combo to detect a change and to restore it if the user declines.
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
    private JLabel packageLabel = new JLabel();
    private JComboBox basePackageCombo = new JComboBox();
    private JLabel addOnGroup1Label = new JLabel();
    private JComboBox addOnGroup1Combo = new JComboBox();
    private JPanel addOnGroup1Panel = new JPanel();
    private JLabel addOnGroup2Label = new JLabel();
    private JComboBox addOnGroup2Combo = new JComboBox();
    private JPanel addOnGroup2Panel = new JPanel();
    private JLabel addOnGroup3Label = new JLabel();
    private JComboBox addOnGroup3Combo = new JComboBox();
    private JPanel addOnGroup3Panel = new JPanel();
    private JLabel addOnGroup4Label = new JLabel();
    private JComboBox addOnGroup4Combo = new JComboBox();
    private JPanel addOnGroup4Panel = new JPanel();
    private JLabel addOnGroup5Label = new JLabel();
    private JComboBox addOnGroup5Combo = new JComboBox();
    private JPanel addOnGroup5Panel = new JPanel();
    private JLabel addOnGroup6Label = new JLabel();
    private JComboBox addOnGroup6Combo = new JComboBox();
    private JPanel addOnGroup6Panel = new JPanel();
    private JLabel addOnGroup7Label = new JLabel();
    private JComboBox addOnGroup7Combo = new JComboBox();
    private JPanel addOnGroup7Panel = new JPanel();
    private JLabel addOnGroup8Label = new JLabel();
    private JComboBox addOnGroup8Combo = new JComboBox();
    private JPanel addOnGroup8Panel = new JPanel();
    private JLabel addOnGroup9Label = new JLabel();
    private JComboBox addOnGroup9Combo = new JComboBox();
    private JPanel addOnGroup9Panel = new JPanel();
    private JLabel addOnGroup10Label = new JLabel();
    private JComboBox addOnGroup10Combo = new JComboBox();
    private JPanel addOnGroup10Panel = new JPanel();
    private JPanel valuePanel = new JPanel();
    private VerticalFlowLayout verticalFlowLayout10 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout6 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout7 = new VerticalFlowLayout();
    private VerticalFlowLayout verticalFlowLayout9 = new VerticalFlowLayout();
    /**
     * The hierarchy, counter, calendar and VAS controls are created lazily by their getters.
     * jbInit calls those getters while building the Advanced tab, so all of them exist once
     * construction ends.
     */
    private JComboBox parentCombo;
    private JCheckBox exclusiveCounterChkBox;
    private JTextField counterNameField;
    private JComboBox counterIndexCombo;
    private JComboBox calendarComboBox;
    private JComboBox vasTableComboBox;

    public PackageComboEditWizardDialog(Policy policy)
    {
        // Opens with no owner frame, an empty title and modal behaviour. The title is replaced
        // during construction and again by setPackage.
        this(null, "", true, policy);
    }

    public PackageComboEditWizardDialog(Frame frame, String title, boolean modal,
            Policy policy)
    {
        // The policy must be stored before jbInit, because jbInit reads packageArray and
        // packgesMap to fill the base and add-on combos.
        super(frame, title, modal);
        this.policy = policy;
        packageArray = policy.getPackageList().getPackagesNames();
        packgesMap = NetworkTrafficTreeNode.getUpdatedPackagesMap();
        jbInit();
        // Gives a generic title here. setPackage later appends the quoted package name.
        setTitle(getDefaultTitle());
        setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.package.WindowHelpIDString"));
    }

    /**
     * Selects the first base package entry. JComboBox throws IllegalArgumentException for index 0
     * when jbInit added no base package to the combo.
     */
    public void setModel(PackageComboWizardDataModel model)
    {
        this.basePackageCombo.setSelectedIndex(0);
        this.getContentPane();
    }

    private String getDefaultTitle() {
        return getResourceManager().getFactory().getResourceString("config.network_traffic.title");
    }

    /**
     * Each failure below beeps, shows a message, switches tabs and returns without calling the
     * superclass, so the dialog stays open and nothing after that step is written. Steps run in
     * order: name check, rename, BWC write, quota settings, index confirmation, hierarchy,
     * calendar, VAS table.
     */
    public void doDefaultOkAction()
    {
        // An empty name is rejected first, before anything in the package or the policy is
        // touched.
        if (getName().length() == 0)
        {
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("policy.package.empty");
            resMsg.showMessageDialog();
            setTab(0);
            return;
        }

        try
        {
            try {
                // Renames the package combo entry found under the package's current name, before
                // pkg itself is renamed. If no such entry exists, the stack trace is printed and
                // the rename of pkg still goes ahead.
                this.policy.getPolicySettings().getPackageComboList().getPackageCombo(pkg.getName()).setName(getName());
            } catch (ItemNotFoundException e) {
                e.printStackTrace();
            }
            // setName can throw DuplicateItemException for a name already in use, or
            // IllegalArgumentException for a rejected string. Each is caught below with its own
            // message.
            pkg.setName(getName());
            pkg.setDescription(getDescription());

        }
        catch (DuplicateItemException exception)
        {
            logcat.error(exception.getMessage(), exception);
            Toolkit.getDefaultToolkit().beep();

            ResourceMessage resMsg = BaseDialog.getMessage("policy.package.duplicate");
            resMsg.showMessageDialog();
            setTab(0);
            return;
        }
        catch (IllegalArgumentException exception)
        {
            logcat.error(exception.getMessage(), exception);

            Toolkit.getDefaultToolkit().beep();

            ResourceMessage resMsg = BaseDialog.getMessage("policy.package.string");
            resMsg.showMessageDialog();
            setTab(0);
            return;
        }


        // A false result means a BWC check failed and its message was already shown. Index 2 of
        // the tabbed pane is selected so the user can correct the tables.
        if (!getBWControllers())
        {
            setTab(2);
            return;
        }

        // The quota mode is derived from the chosen profile. Only a non-external profile also sets
        // the aggregation period, from the adaptor's resolution for that profile.
        pkg.setProfileData(myQuotaManagmentPanel.getSelectedProfile());
        pkg.setQuotaManagmentMode(myQuotaAdapror.adaptExternalMode(pkg.getProfileData()));
        if(!pkg.getProfileData().isExternal()){
            pkg.setAggregationPeriod( myQuotaAdapror.getResolution(pkg.getProfileData()) );
        }

        // Rules are reconfigured only when the quota panel reports changes, which avoids
        // rebuilding them on every OK.
        if (myQuotaManagmentPanel.isDirty())
        {
            pkg.configureRules();
        }

        // Asks for confirmation only when an index was recorded (not "-1") and the combo now shows
        // a different value. If the answer is not OK, the combo goes back to the recorded index.
        if ((this.packageIndex.compareTo("-1") != 0) &&
            (this.packageIndex.compareTo((String)this.indexComboBox.getSelectedItem()) != 0)) {
            ResourceMessage resMsg = BaseDialog.getMessage("policy.package.index.change");
            if (resMsg.showConfirmDialog(JOptionPane.OK_OPTION) != JOptionPane.OK_OPTION)
                this.indexComboBox.setSelectedItem(this.packageIndex);
        }
        // Hierarchy settings are written after the index confirmation, so a reverted index and the
        // parent choice are saved in the same pass.
        storeHierarchySettingsInPolicy();
        // The calendar is stored as its position in the policy's calendar list, found by the name
        // selected in the combo.
        pkg.setCalendarIndex(getPolicy().getCalendarList().indexByName((String) calendarComboBox.getSelectedItem()));
        String selectedVasTableName = (String) vasTableComboBox.getSelectedItem();
        // The table is looked up by the selected name. The resulting index goes into pkg, so the
        // name must exist in the policy's VAS configuration.
        int selectedVasTableIndex = getPolicy().getPolicySettings().getVasConfig().getTrafficForwardingTablesIndexByName(selectedVasTableName);
        logcat.debug("selectedVasTableName=" + selectedVasTableName);
        logcat.debug("selectedVasTableIndex="+selectedVasTableIndex);
        pkg.setVasTableIndex(selectedVasTableIndex);
        // Reached only when every step above succeeded.
        super.doDefaultOkAction();
    }


    /**
     * Returns true once both BWC trees pass validation and have been written into pkg. Vetoes on
     * duplicate names and illegal values are turned into messages and a false result.
     * ItemNotFoundException and CollectionVetoException are wrapped in RuntimeException and
     * thrown.
     */
    public boolean getBWControllers()
    {
        boolean res = true;

        // Stops any active cell edit so the value still in an editor reaches the model. Without
        // this the last typed value would be missed by validation and by the write that follows.
        if (bwcUpTable.getCellEditor() != null)
            bwcUpTable.getCellEditor().stopCellEditing();
        if (bwcDownTable.getCellEditor() != null)
            bwcDownTable.getCellEditor().stopCellEditing();

        try
        {


            // The checks run in order downstream setup, upstream setup, then names, and stop at
            // the first failure. Each check shows its own message, so only one message appears.
            if(!(validateBWCSetup(bwcDownTreeTableModel) &&
                    validateBWCSetup(bwcUpTreeTableModel) &&
                    validateBWCNames(bwcUpTreeTableModel, bwcDownTreeTableModel)))
                return false;

            // direction 2 is downstream, 1 is upstream
            if(!pkg.isUnknownSubs()){
                // Totals and subscriber relative priority are written only for known-subscriber
                // packages. For unknown subscribers, makeUnknownSubsModifications removed the
                // primary nodes and hid the priority combos.
                BWCModelAdapter.setTotalBWCParams(pkg, bwcDownTreeTableModel, 2);
                BWCModelAdapter.setTotalBWCParams(pkg, bwcUpTreeTableModel, 1);

                setSubscriberRP(2);
                setSubscriberRP(1);
            }

            //first remove BWCs that where marked for removal
            BWCModelAdapter.removeBWC(pkg, bwcUpTreeTableModel, 1);
            // Removal runs before the parameter update so that the update loop does not write
            // values into BWCs that are about to be deleted.
            BWCModelAdapter.removeBWC(pkg, bwcDownTreeTableModel, 2);
            // Then update the rest
            BWCModelAdapter.setBWCParams(pkg, bwcUpTreeTableModel);
            BWCModelAdapter.setBWCParams(pkg, bwcDownTreeTableModel);

        }
        catch (PropertyVetoException exception)
        {
            logcat.error(exception.getMessage(), exception);
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = getMessage("policy.bwc.duplicate");
            resMsg.showMessageDialog();
            res = false;
        }
        catch (ItemNotFoundException e)
        {
            // A BWC named by a model but missing from the package is treated as an internal error,
            // not as a user mistake.
            throw new RuntimeException(e);
        }
        catch (IllegalArgumentException exception)
        {
            logcat.error(exception.getMessage(), exception);
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = getMessage("policy.bwc.illegal",
                                                new Object[] {" (" +
                                                exception.getMessage() + ")"});
            resMsg.showMessageDialog();

            res = false;
        }
        catch (CollectionVetoException e)
        {
            throw new RuntimeException(e);
        }

        return res;
    }


    /**
     * Builds both BWC tree tables from pkg and installs their editors, so pkg must be set first.
     * Each call creates new models and tables and adds them to the scroll pane viewports.
     */
    public void setBWControllers()
    {
        // Snapshot of the BWCs used by rules. Later rule changes are not seen until this method
        // runs again.
        rulesBWCSet = pkg.getRulesBWCSet();

        //////////////////////////////// upstream
        bwcUpTreeTableModel = new BWCTreeTableModel(pkg, 1, false);
        // Direction 1 is upstream, matching the direction codes passed to BWCModelAdapter in
        // getBWControllers.
        this.bwcUpTable = new JTreeTable(bwcUpTreeTableModel);
        this.bwcUpTable.setName("BWC Up TreeTable");
        configBWCTable(bwcUpTable);

        this.bwcUpScrollPane.getViewport().add(this.bwcUpTable, null);

        // Connects the table's popup menu with the upstream toolbar through ContextMenuBridge.
        ContextMenuBridge.getInstance().initPopupMenu(bwcUpTable, upButtonPanel);

        this.bwcUpTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer of the tree column is itself the JTree. Selection listening, root
        // visibility and row expansion all go through it.
        this.bwcUpTree = (JTreeTable.TreeTableCellRenderer) this.bwcUpTable.getDefaultRenderer(TreeTableModel.class);
        // enable and disable remove button according to the selection
        this.bwcUpTree.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener()
                {
                    public void valueChanged(TreeSelectionEvent e)
                    {
                        // Each selection change re-evaluates whether the selected upstream BWC may
                        // be removed.
                        bwcTree_valueChanged(bwcUpTree, removeUpBWC);
                    }
                }
        );

        // hide the root
        this.bwcUpTree.setRootVisible(false);
        // The root is hidden, so the primary BWC (the root's first child) appears as a top-level
        // row. Root handles let it be expanded and collapsed.
        this.bwcUpTree.setShowsRootHandles(true);

        // set tree line style to angled
        this.bwcUpTree.putClientProperty("JTree.lineStyle", "Angled");

        bwcUpTree.setCellRenderer(new NavigationTreeCellRenderer());

        ///////////////////////////// downstream
        bwcDownTreeTableModel = new BWCTreeTableModel(pkg, 2, false);
        // Direction 2 is downstream. The table gets the same configuration as the upstream one.
        this.bwcDownTable = new JTreeTable(bwcDownTreeTableModel);
        this.bwcDownTable.setName("BWC Down TreeTable");
        configBWCTable(bwcDownTable);

        this.bwcDownScrollPane.getViewport().add(this.bwcDownTable, null);

        ContextMenuBridge.getInstance().initPopupMenu(bwcDownTable, downButtonPanel);

        this.bwcDownTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.bwcDownTree = (JTreeTable.TreeTableCellRenderer) this.bwcDownTable.getDefaultRenderer(TreeTableModel.class);
        // Drives the downstream remove button the same way the upstream listener drives
        // removeUpBWC.
        this.bwcDownTree.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener()
                {
                    public void valueChanged(TreeSelectionEvent e)
                    {
                        bwcTree_valueChanged(bwcDownTree, removeDownBWC);
                    }
                }
        );
        // hide the root
        this.bwcDownTree.setRootVisible(false);
        this.bwcDownTree.setShowsRootHandles(true);

        // set tree line style to angled
        this.bwcDownTree.putClientProperty("JTree.lineStyle", "Angled");

        bwcDownTree.setCellRenderer(new NavigationTreeCellRenderer());

        // createPirComboBox takes its font from bwcUpTable, so it can only be called after the
        // upstream table exists.
        JComboBox pirUpMeterComboBox = createPirComboBox();
        pirUpMeterComboBox.setName("SmartNETPackagePropertiesDialog.pirUpMeterComboBox");

        // Column 2 uses ComboBoxCellEditor, which commits the typed editor text, so a number not
        // in the list is kept as well as "Unlimited".
        bwcUpTable.getColumnModel().getColumn(2).
            setCellEditor(new ComboBoxCellEditor(pirUpMeterComboBox));

        JComboBox pirDownMeterComboBox = createPirComboBox();
        pirDownMeterComboBox.setName("SmartNETPackagePropertiesDialog.pirDownMeterComboBox");
        bwcDownTable.getColumnModel().getColumn(2).
            setCellEditor(new ComboBoxCellEditor(pirDownMeterComboBox));

        // Column 3 in the upstream table opens a selection dialog over the first upstream
        // GlobalControllersArray. The dialog is anchored on the upstream priority panel.
        bwcUpTable.getColumnModel().getColumn(3).
            setCellEditor(new ButtonCellEditor()
            {
                public void actionPerformed(ActionEvent event)
                {
                    GlobalController globalController =
                        openGlobalControllersSelectionDialog(primaryUpPriorityPanel,
                                                             getPolicy().
                                                             getPolicySettings().
                                                             getUpstreamGlobalControllersArray()[0],
                                                             getPolicy().
                                                             getPolicySettings().
                                                             isVirtualLinksMode());

                    // A cancelled dialog returns null. The cell then keeps its old value, but
                    // editing is still stopped.
                    if (globalController != null)
                    {
                        setNewValue(globalController.getName());
                    }

                    stopCellEditing();
                }
            }
        );

        // Same as the upstream column 3 editor, using the first downstream GlobalControllersArray
        // and the downstream priority panel.
        bwcDownTable.getColumnModel().getColumn(3).
            setCellEditor(new ButtonCellEditor()
            {
                public void actionPerformed(ActionEvent event)
                {

                    GlobalController globalController =
                        openGlobalControllersSelectionDialog(primaryDownPriorityPanel,
                                                             getPolicy().
                                                             getPolicySettings().
                                                             getDownstreamGlobalControllersArray()[0],
                                                             getPolicy().
                                                             getPolicySettings().
                                                             isVirtualLinksMode());

                    if (globalController != null)
                    {
                        setNewValue(globalController.getName());
                    }

                    stopCellEditing();
                }
            }
        );

        // One combo instance backs the column 4 editors of both tables. Its items are "1" to "9"
        // followed by "Persistent".
        JComboBox assuranceMeterComboBox = new JComboBox();
        assuranceMeterComboBox.setFont(bwcUpTable.getFont());
        assuranceMeterComboBox.setBorder(BorderFactory.createEmptyBorder());

        // set the preferred width of the column that contains the
        // assurance level combo according to the width is the string "Persistent"
        FontMetrics fm = assuranceMeterComboBox.getFontMetrics(assuranceMeterComboBox.getFont());

        // Column 4 is sized to the width of the widest item text, "Persistent", measured in the
        // table font.
        int meterWidth = fm.stringWidth("Persistent");

        bwcUpTable.getColumnModel().getColumn(4).setPreferredWidth(meterWidth);
        bwcDownTable.getColumnModel().getColumn(4).setPreferredWidth(meterWidth);

        meterWidth = (fm.stringWidth("Persistent") > (meterWidth + 20)) ?
                     fm.stringWidth("Persistent")
                     : (meterWidth + 20);

        // The subscriber relative priority combos are shown but disabled. setSubscriberRP still
        // reads their selection when OK is pressed.
        upPriorityComboBox.setEnabled(false);
        downPriorityComboBox.setEnabled(false);

        // Fills "1" to "9" into the assurance combo and both priority combos. The priority combos
        // get "10" further down, after the tree rows are expanded.
        for (int i = 1; i <= 9; i++)
        {
            assuranceMeterComboBox.addItem(String.valueOf(i));
            upPriorityComboBox.addItem(String.valueOf(i));
            downPriorityComboBox.addItem(String.valueOf(i));
        }

        assuranceMeterComboBox.addItem("Persistent");

        bwcUpTable.getColumnModel().getColumn(4).
            setCellEditor(new DefaultCellEditor(assuranceMeterComboBox));
        bwcDownTable.getColumnModel().getColumn(4).
            setCellEditor(new DefaultCellEditor(assuranceMeterComboBox));

        // getRowCount is read on every pass because expanding a row adds its children as new rows.
        // The loop therefore also reaches nested nodes, for example three rows growing to five
        // after the first expands.
        if (bwcUpTable.getModel().getRowCount() > 0)
        {
            for (int row = 0; row < bwcUpTree.getRowCount(); row++)
            {
                bwcUpTree.expandRow(row);
            }
            // Selecting row 0 picks the primary BWC and fires the selection listener, which
            // disables the remove button.
            bwcUpTable.setRowSelectionInterval(0, 0);
        }
        if (bwcDownTable.getModel().getRowCount() > 0)
        {
            for (int row = 0; row < bwcDownTree.getRowCount(); row++)
            {
                bwcDownTree.expandRow(row);
            }
            bwcDownTable.setRowSelectionInterval(0, 0);
        }


        // The priority combos end with ten items, "1" to "10", while the assurance combo stops at
        // "9" and then "Persistent".
        upPriorityComboBox.addItem("10");
        downPriorityComboBox.addItem("10");

        // Shows the primary BWC's assurance level as text. If that value is not among "1" to "10",
        // the non-editable combo keeps its current selection.
        upPriorityComboBox.setSelectedItem(Integer.toString(pkg.getPrimaryBWC(1).
            getAssuranceLevel().getValue()));
        downPriorityComboBox.setSelectedItem(Integer.toString(pkg.getPrimaryBWC(2).
            getAssuranceLevel().getValue()));
    }

    /**
     * The default package keeps its parent and counter untouched. For any other package, a parent
     * name that cannot be found is logged and rethrown as RuntimeException.
     */
    private void storeHierarchySettingsInPolicy() {
       try
       {
          if (!this.pkg.isDefaultPackage()){
             this.pkg.setParentPkg((String) getParentCombo().getSelectedItem());
             this.pkg.setCounterIndex(computeCounterIndex());
          }
       }
       catch (ItemNotFoundException e)
       {
          logcat.error(e.getMessage(), e);
          throw new RuntimeException(e.toString());
       }
    }

    /**
     * Returns the selected counter index when the exclusive box is checked and -1 otherwise. With
     * the box checked and 7 selected the result is 7. Unchecked it is -1 even though the combo
     * then shows the parent's index. The selected item must be an Integer, as the models built by
     * createComboModelForExclusiveCounter provide.
     */
    private int computeCounterIndex()
    {
        boolean exclusiveCounter = getExclusiveCounterChkBox().isSelected();
        int newCounterIndex = ((Integer) getCounterIndexCombo().getSelectedItem()).intValue();
        logcat.debug("exclusiveCounter=" + exclusiveCounter + ";newCounterIndex=" + newCounterIndex);
        return exclusiveCounter ? newCounterIndex : -1;
    }

    // sets the subscriber relative priority of the primary BWC in the given
    // direction (2 = downstream, 1 = upstream)
    private void setSubscriberRP(int direction) throws IllegalArgumentException
    {
        // Only 1 (upstream) and 2 (downstream) are accepted. Any other value throws before a combo
        // is read.
        if (direction != 2 && direction != 1)
            throw new IllegalArgumentException("Stream direction must be either down or up");

        JComboBox priorityCombo;
        if (direction == 2)
            priorityCombo = downPriorityComboBox;
        else
            priorityCombo = upPriorityComboBox;

        // The selected item is text such as "4", parsed into the assurance level of the primary
        // BWC for that direction.
        String assurance = priorityCombo.getSelectedItem().toString();

        pkg.getPrimaryBWC(direction).setAssuranceLevel(Integer.parseInt(assurance));
    }

    public String getDescription()
    {
       return getDescriptionTextArea().getText();
    }

    /**
     * Parses the selected index text. With nothing selected, Integer.parseInt(null) throws
     * NumberFormatException.
     */
    public int getIndex()
    {
        return Integer.parseInt((String) this.indexComboBox.getSelectedItem());
    }

    /**
     * Overrides Component.getName, so anything asking this dialog for its component name receives
     * the package name typed in the text field.
     */
    public String getName()
    {
       return getNameTextField().getText();
    }


    /**
     * Builds the whole layout once, during construction. Tabs are appended after whatever the
     * superclass tabbed pane already holds, in the order Quota Management, Subscriber BW
     * Controllers, Advanced, and setTab indices depend on that order.
     */
    private void jbInit()
    {

        this.setResizable(false);
        bwcUpScrollPane.setPreferredSize(new Dimension(560, 100));
        metersPanel.setLayout(verticalFlowLayout7);
        VerticalFlowLayout2 verticalFlowLayout1 = new VerticalFlowLayout2(advancedPanel);
        advancedPanel.setLayout(verticalFlowLayout1);
        advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        VerticalFlowLayout2 verticalFlowLayout2 =   new VerticalFlowLayout2(packageListPanel);
        packageListPanel.setLayout(verticalFlowLayout2);
        // The Package Combo panel stacks the base package row and ten add-on group rows
        // vertically.
        packageListPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Package Combo"));        packageLabel.setText("Base Package");
        basePackagePanel.setLayout(flowLayout3);
        flowLayout3.setAlignment(FlowLayout.LEFT);
        int j=0;
        for (int i = 0; i < this.packageArray.length; i++)
         {
            // Null names in packageArray are skipped.
            if(this.packageArray[i]!=null){
               NetworkTrafficTreeNode node= (NetworkTrafficTreeNode) packgesMap.get(packageArray[i]);
               // group index 0 with combo index 0 marks a base package
               if (node.getPackage().getAddOnGroupIndex()==0 && node.getPackage().getPackageComboIndex()==0){
                  // Global rule packages and unknown-subscriber packages are kept out of the base
                  // combo, although they pass the base-package test.
                  if (!node.getPackage().isGlobalRulePackage() && !node.getPackage().isUnknownSubs()){
                     basePackageCombo.addItem(packageArray[i]);
                  }
                  j++;
               }
               // Each add-on group index from 1 to 10 feeds its own combo. A package with group 0
               // and a non-zero combo index lands in no combo. For example, group 0 with combo
               // index 3 is skipped entirely.
               if (node.getPackage().getAddOnGroupIndex()==1){
                  addOnGroup1Combo.addItem(this.packageArray[i]);
                  j++;
               }
               if (node.getPackage().getAddOnGroupIndex()==2) {
                  addOnGroup2Combo.addItem(this.packageArray[i]);
                  j++;
               }
               if (node.getPackage().getAddOnGroupIndex()==3){
                  addOnGroup3Combo.addItem(this.packageArray[i]);
                  j++;
               }
               if (node.getPackage().getAddOnGroupIndex()==4){
                  addOnGroup4Combo.addItem(this.packageArray[i]);
                  j++;
               }
               if (node.getPackage().getAddOnGroupIndex()==5){
                  addOnGroup5Combo.addItem(this.packageArray[i]);
                  j++;
               }
               if (node.getPackage().getAddOnGroupIndex()==6){
                  addOnGroup6Combo.addItem(this.packageArray[i]);
                  j++;
               }
              if (node.getPackage().getAddOnGroupIndex()==7){
                  addOnGroup7Combo.addItem(this.packageArray[i]);
                  j++;
               }
              if (node.getPackage().getAddOnGroupIndex()==8){
                  addOnGroup8Combo.addItem(this.packageArray[i]);
                  j++;
               }
              if (node.getPackage().getAddOnGroupIndex()==9){
                  addOnGroup9Combo.addItem(this.packageArray[i]);
                  j++;
               }
              if (node.getPackage().getAddOnGroupIndex()==10){
                  addOnGroup10Combo.addItem(this.packageArray[i]);
                  j++;
               }
            }
         }
        basePackagePanel.add(packageLabel);
        basePackagePanel.add(basePackageCombo);
        packageListPanel.add(basePackagePanel);
        // The ten add-on rows are built the same way: a label and its combo in a left-aligned flow
        // panel.
        addOnGroup1Label.setText("Add-On Group1  ");
        addOnGroup1Panel.setLayout(flowLayout4);
        flowLayout4.setAlignment(FlowLayout.LEFT);
        addOnGroup1Panel.add(addOnGroup1Label);
        addOnGroup1Panel.add(addOnGroup1Combo);
        packageListPanel.add(addOnGroup1Panel);
        addOnGroup2Label.setText("Add-On Group2  ");
        addOnGroup2Panel.setLayout(flowLayout5);
        flowLayout5.setAlignment(FlowLayout.LEFT);
        addOnGroup2Panel.add(addOnGroup2Label);
        addOnGroup2Panel.add(addOnGroup2Combo);
        packageListPanel.add(addOnGroup2Panel);
        addOnGroup3Label.setText("Add-On Group3  ");
        addOnGroup3Panel.setLayout(flowLayout6);
        flowLayout6.setAlignment(FlowLayout.LEFT);
        addOnGroup3Panel.add(addOnGroup3Label);
        addOnGroup3Panel.add(addOnGroup3Combo);
        packageListPanel.add(addOnGroup3Panel);
        addOnGroup4Label.setText("Add-On Group4  ");
        addOnGroup4Panel.setLayout(flowLayout7);
        flowLayout7.setAlignment(FlowLayout.LEFT);
        addOnGroup4Panel.add(addOnGroup4Label);
        addOnGroup4Panel.add(addOnGroup4Combo);
        packageListPanel.add(addOnGroup4Panel);
        addOnGroup5Label.setText("Add-On Group5  ");
        addOnGroup5Panel.setLayout(flowLayout8);
        flowLayout8.setAlignment(FlowLayout.LEFT);
        addOnGroup5Panel.add(addOnGroup5Label);
        addOnGroup5Panel.add(addOnGroup5Combo);
        packageListPanel.add(addOnGroup5Panel);
        addOnGroup6Label.setText("Add-On Group6  ");
        addOnGroup6Panel.setLayout(flowLayout9);
        flowLayout9.setAlignment(FlowLayout.LEFT);
        addOnGroup6Panel.add(addOnGroup6Label);
        addOnGroup6Panel.add(addOnGroup6Combo);
        packageListPanel.add(addOnGroup6Panel);
        addOnGroup7Label.setText("Add-On Group7  ");
        addOnGroup7Panel.setLayout(flowLayout10);
        flowLayout10.setAlignment(FlowLayout.LEFT);
        addOnGroup7Panel.add(addOnGroup7Label);
        addOnGroup7Panel.add(addOnGroup7Combo);
        packageListPanel.add(addOnGroup7Panel);
        addOnGroup8Label.setText("Add-On Group8  ");
        addOnGroup8Panel.setLayout(flowLayout11);
        flowLayout11.setAlignment(FlowLayout.LEFT);
        addOnGroup8Panel.add(addOnGroup8Label);
        addOnGroup8Panel.add(addOnGroup8Combo);
        packageListPanel.add(addOnGroup8Panel);
        addOnGroup9Label.setText("Add-On Group9  ");
        addOnGroup9Panel.setLayout(flowLayout12);
        flowLayout12.setAlignment(FlowLayout.LEFT);
        addOnGroup9Panel.add(addOnGroup9Label);
        addOnGroup9Panel.add(addOnGroup9Combo);
        packageListPanel.add(addOnGroup9Panel);
        addOnGroup10Label.setText("Add-On Group10 ");
        addOnGroup10Panel.setLayout(flowLayout13);
        flowLayout13.setAlignment(FlowLayout.LEFT);
        addOnGroup10Panel.add(addOnGroup10Label);
        addOnGroup10Panel.add(addOnGroup10Combo);
        packageListPanel.add(addOnGroup10Panel);
        indexPanel.setLayout(flowLayout1);
        indexLabel.setText("Set the Index for this Package:");
        flowLayout1.setAlignment(FlowLayout.LEFT);
        indexPanel.setBorder(ConsoleDefaultDialog.
                             createDefaultConsoleTitledBorder("Package Index"));
        meterLabelPanel.setLayout(verticalFlowLayout6);
        meterLabelPanel.setLayout(verticalFlowLayout6);
        upPanel.setLayout(verticalFlowLayout9);

        // Action commands name the three toolbar actions, "add_sub_bwc", "add_extra_bwc" and
        // "remove", shared by both directions.
        Utils.normalizeButton(addExtraUpBWC);
        addExtraUpBWC.setActionCommand("add_extra_bwc");
        Utils.normalizeButton(removeUpBWC);
        removeUpBWC.setActionCommand("remove");
        removeDownBWC.setActionCommand("remove");
        Utils.normalizeButton(removeDownBWC);
        bwcDownScrollPane.setPreferredSize(new Dimension(560, 100));
        addExtraDownBWC.setActionCommand("add_extra_bwc");
        Utils.normalizeButton(addExtraDownBWC);
        downPanel.setLayout(verticalFlowLayout10);
        downPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Downstream"));
        upButtonPanel.setLayout(flowLayout2);
        upButtonPanel.setFloatable(false);
        upButtonPanel.setRollover(true);
        flowLayout2.setAlignment(FlowLayout.RIGHT);
        downButtonPanel.setLayout(flowLayout5);
        downButtonPanel.setFloatable(false);
        downButtonPanel.setRollover(true);
        flowLayout5.setAlignment(FlowLayout.RIGHT);
        addUpBWC.setActionCommand("add_sub_bwc");

        Utils.normalizeButton(addUpBWC);
        Utils.normalizeButton(this.addDownBWC);
        this.addDownBWC.setActionCommand("add_sub_bwc");
        this.meterMultilineLabel.setText("Subscriber BW Controllers limit the BW of transaction groups and prioritize between transactions of different services for a single subscriber. They are also used for linking services to Global Controllers.");
        this.meterMultilineLabel.setRows(3);
        upLableAndButtonPanel.setLayout(borderLayout2);
        upPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Upstream"));
        downLableAndButtonPanel.setLayout(borderLayout3);
        flowLayout3.setAlignment(FlowLayout.LEFT);
        valuePanel.setLayout(flowLayout3);
        primaryUpPriorityPanel.setLayout(flowLayout4);
        this.upPriorityLabel.setText("Subscriber relative priority (upstream):");
        flowLayout4.setAlignment(FlowLayout.LEFT);
        flowLayout6.setAlignment(FlowLayout.LEFT);
        this.downPriorityLabel.setText("Subscriber relative priority (downstream):");
        primaryDownPriorityPanel.setLayout(flowLayout6);
        // The tabbed pane fills the content area. The Quota Management tab is added first so that
        // makeUnknownSubsModifications can later remove it by reference.
        this.getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
        getTabbedPane().add(myQuotaManagmentPanel,"Quota Management");
        this.getTabbedPane().add(this.metersPanel, "Subscriber BW Controllers");

        this.getTabbedPane().add(this.advancedPanel, "Advanced");
        this.metersPanel.add(meterLabelPanel);
        this.metersPanel.add(upPanel);
        this.metersPanel.add(downPanel);
        this.indexPanel.add(this.indexLabel, null);
        this.indexPanel.add(this.indexComboBox, null);

        meterLabelPanel.add(meterMultilineLabel, null);
        this.getNameLabel().setText("Package name:");
        upPanel.add(this.upLableAndButtonPanel, null);
        upLableAndButtonPanel.add(this.primaryUpPriorityPanel, BorderLayout.WEST);
        upLableAndButtonPanel.add(this.upButtonPanel, BorderLayout.EAST);
        upPanel.add(this.bwcUpScrollPane, null);
        upButtonPanel.add(this.addUpBWC, null);
        upButtonPanel.add(this.addExtraUpBWC, null);
        upButtonPanel.add(removeUpBWC, null);
        downButtonPanel.add(this.addDownBWC, null);
        downButtonPanel.add(addExtraDownBWC, null);
        downButtonPanel.add(removeDownBWC, null);
        primaryDownPriorityPanel.add(downPriorityLabel, null);
        primaryDownPriorityPanel.add(downPriorityComboBox, null);

        downPanel.add(downLableAndButtonPanel, null);
        downPanel.add(this.bwcDownScrollPane, null);
        downLableAndButtonPanel.add(primaryDownPriorityPanel, BorderLayout.WEST);
        this.advancedPanel.add(this.indexPanel, null);
        downLableAndButtonPanel.add(downButtonPanel, BorderLayout.EAST);

        // assignButton is applied to each of the six toolbar buttons after their action commands
        // are set.
        assignButton(addUpBWC);
        assignButton(addExtraUpBWC);
        assignButton(removeUpBWC);
        assignButton(addDownBWC);
        assignButton(addExtraDownBWC);
        assignButton(removeDownBWC);
        addUpBWC.setName("Add Up Sub BWC Button");
        addExtraUpBWC.setName("Add Up Extra BWC Button");
        removeUpBWC.setName("Delete Up BWC Button");
        addDownBWC.setName("Add Down Sub BWC Button");
        addExtraDownBWC.setName("Add Down Extra BWC Button");
        removeDownBWC.setName("Delete Down BWC Button");
        primaryUpPriorityPanel.add(this.upPriorityLabel, null);
        primaryUpPriorityPanel.add(upPriorityComboBox, null);
        upPriorityComboBox.setName("SmartNETPackagePropertiesDialog.upPriorityComboBox");
        this.indexComboBox.setName("SmartNETPackagePropertiesDialog.indexComboBox");
        downPriorityComboBox.setName("SmartNETPackagePropertiesDialog.downPriorityComboBox");

        // The Advanced tab receives the index panel, then hierarchy, calendar and VAS table
        // panels, top to bottom.
        this.advancedPanel.add(this.indexPanel, null);
        this.advancedPanel.add(createHierarchyPanel());
        this.advancedPanel.add(createCalendarPanel());
        this.advancedPanel.add(createVasTablePanel());

        // The quota panel is switched to package-combo editing before its own jbInit builds it.
        myQuotaManagmentPanel.setPackageComboEdit(true);
        myQuotaManagmentPanel.jbInit(false);
    }

    /**
     * Created once but disabled on every call, so the calendar can be viewed but not changed in
     * this dialog.
     */
    private JComboBox getCalendarCombo() {
        if (calendarComboBox==null)
          calendarComboBox = new JComboBox();
        calendarComboBox.setEnabled(false);
        return calendarComboBox;
    }


    /**
     * Replaces the calendar and VAS table combo models with the policy's names. setPackage selects
     * entries by name, and a non-editable combo ignores a name missing from its model, so these
     * models need to be filled first.
     */
    protected void updateUiWithPolicy() {
        getCalendarCombo().setModel(new DefaultComboBoxModel(getPolicy().getCalendarList().getNames()));

        String[] trafficForwardingTableNames = getPolicy().getPolicySettings().getVasConfig().getTrafficForwardingTableNames();
        getVasTableCombo().setModel(new DefaultComboBoxModel(trafficForwardingTableNames));

    }

    /**
     * Like the calendar combo, created once and disabled on every call.
     */
    private JComboBox getVasTableCombo() {
        if (vasTableComboBox==null)
          vasTableComboBox = new JComboBox();
        vasTableComboBox.setEnabled(false);
        return vasTableComboBox;
    }

    /**
     * The parent package row sits above the usage counter settings.
     */
    private JPanel createHierarchyPanel(){
       JPanel hierarchyPanel = new JPanel(new BorderLayout());
       hierarchyPanel.add(createParentPkgPanel(), BorderLayout.NORTH);
       hierarchyPanel.add(createPkgCounterPanel(), BorderLayout.CENTER);
       return hierarchyPanel;
    }

    /**
     * Stacks an explanation, the exclusive-counter check box and the name and index rows
     * vertically.
     */
    private Component createPkgCounterPanel() {
        JPanel pkgCounterPanel = new JPanel(new VerticalFlowLayout());
        pkgCounterPanel.setBorder(createDefaultConsoleTitledBorder("Package Usage Counters"));
        MultilineLabel infoLabel = new MultilineLabel("A package can either be mapped to exclusive package usage counters, or share usage counters with its ancestor package.");
        pkgCounterPanel.add(infoLabel);
        pkgCounterPanel.add(getExclusiveCounterChkBox());
        pkgCounterPanel.add(createCounterSettingsPanel());
        return pkgCounterPanel;
    }

    private JPanel createCounterSettingsPanel() {
        JPanel counterSettingsPanel = new JPanel(new BorderLayout());
        counterSettingsPanel.add(createCounterNamePanel(), BorderLayout.NORTH);
        counterSettingsPanel.add(createCounterIndexPanel(), BorderLayout.SOUTH);
        return counterSettingsPanel;
    }

    private JPanel createCounterIndexPanel() {
        JPanel counterIndexPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
        counterIndexPanel.add(new JLabel("Counter Index: "));
        counterIndexPanel.add(getCounterIndexCombo());
        return counterIndexPanel;
    }

    private JPanel createCalendarPanel() {
        JPanel calendarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
        calendarPanel.setBorder(createDefaultConsoleTitledBorder("Calendar"));
        JLabel parentLabel = new JLabel("Select Calendar for this Package: ");
        calendarPanel.add(parentLabel);
        calendarPanel.add(getCalendarCombo());
        return calendarPanel;
    }

    private JPanel createVasTablePanel() {
        JPanel vasTablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
        vasTablePanel.setBorder(createDefaultConsoleTitledBorder("VAS Traffic Forwarding Table"));
        JLabel vasLabel = new JLabel("Select Traffic Forwarding Table for this Package: ");
        vasTablePanel.add(vasLabel);
        vasTablePanel.add(getVasTableCombo());
        return vasTablePanel;
    }

    /**
     * Created on first use. Its model is replaced on every call to updateCounterSettingsPanel.
     */
    private JComboBox getCounterIndexCombo() {
        if (counterIndexCombo==null)
            counterIndexCombo = new JComboBox();
        return counterIndexCombo;
    }

    /**
     * Returns the position of the selected counter index in the combo, not its value, or -1 when
     * nothing is selected.
     */
    public int getCounterIndexCount()
    {
        return getCounterIndexCombo().getSelectedIndex();
    }

    /**
     * Lists the package's current counter first when it already has an exclusive counter, then the
     * policy's free indices. For example, a current index of 4 and free indices 5 and 6 give [4,
     * 5, 6].
     */
    private Integer[] getAvailableCounterIndices() {
        //if the package already is mapped to a counter - we should allow this "already chosen" index in the combo
        Integer[] currentIndex=new Integer[0];
        if (this.pkg.isExclusivePackageCounterEnabled()){
           currentIndex=new Integer[]{new Integer(this.pkg.getActualCounterIndex())};
        }
        return uniteIntegerArrays(currentIndex,getPolicy().getPackageList().getAvailableCounterIndices());
    }

    /**
     * Joins two arrays into one list. The current indices are added only when pkg has an exclusive
     * counter, and duplicates are not removed.
     */
    private Integer[] uniteIntegerArrays(Integer[] currentIndices,Integer[] availableIndices) {
       List united = new ArrayList();
       if (this.pkg.isExclusivePackageCounterEnabled())
      {
         united.addAll(Arrays.asList(currentIndices));
      }

        united.addAll (Arrays.asList(availableIndices));
      return (Integer[]) united.toArray(new Integer[0]);
    }

    private Component createCounterNamePanel() {
        JPanel counterNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
        counterNamePanel.add(new JLabel("Package usage counter name for this package:"));
        counterNamePanel.add(getCounterNameField());
        return counterNamePanel;
    }


    /**
     * A read-only, non-focusable field that shows the generated counter name with an etched,
     * padded border.
     */
    private JTextField getCounterNameField() {
        if (counterNameField==null) {
            counterNameField = new JTextField(30);
            counterNameField.setFont(UIManager.getFont("Label.font"));
            Border outsideBorder = BorderFactory.createEtchedBorder();
            Border insideBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
            counterNameField.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
            counterNameField.setEditable(false);
            counterNameField.setFocusable(false);

            // Pins the caret at 0 so a long name is shown from its start. The move is deferred
            // with invokeLater to avoid changing the caret inside its own notification, and the
            // non-zero check stops the listener from re-triggering itself.
            counterNameField.addCaretListener(new CaretListener(){
                public void caretUpdate(CaretEvent e) {
                    if (counterNameField.getCaretPosition()!=0)
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                            counterNameField.setCaretPosition(0);
                        }
                    });
                }
            });
        }
        return counterNameField;
    }

    /**
     * Toggling the box by hand fires an action event that rebuilds the counter index combo and
     * name. setSelected in code does not fire this event.
     */
    private JCheckBox getExclusiveCounterChkBox(){
        if (exclusiveCounterChkBox==null){
            exclusiveCounterChkBox = new JCheckBox("Map this Package to exclusive package usage counters");
            exclusiveCounterChkBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    updateCounterSettingsPanel();
                }
            });
        }
        return exclusiveCounterChkBox;
    }

    public boolean getExclusiveCounterChkBoxChecked(){
        return getExclusiveCounterChkBox().isSelected();
    }

    /**
     * A type-ahead combo. Each change of parent selection rebuilds the counter index combo and the
     * generated counter name, since both depend on the parent.
     */
    private JComboBox getParentCombo() {
        if (parentCombo==null) {
            parentCombo = new TypeAheadComboBox();

            parentCombo.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    updateCounterSettingsPanel();
                }
            });
        }
        return parentCombo;
    }

    /**
     * Returns the selected position in the parent combo, or -1 when nothing is selected.
     */
    public int getParentComboIndex()
    {
        return getParentCombo().getSelectedIndex();
    }

    /**
     * Builds a fresh model from the packages that the package list returns as non-descendants of
     * pkg.
     */
    private ComboBoxModel getPossibleParentPkgsComboModel() {
        return new DefaultComboBoxModel(getPolicy().getPackageList().getNonDecendentPackages(this.pkg));
    }

    private Component createParentPkgPanel() {
        JPanel parentPkgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
        parentPkgPanel.setBorder(createDefaultConsoleTitledBorder("Parent Package"));

        JLabel parentLabel = new JLabel("Select Parent Package (for sharing usage counters): ");
        parentPkgPanel.add(parentLabel);
        parentPkgPanel.add(getParentCombo());
        return parentPkgPanel;
    }

    /**
     * Resets the caret to 0 so the start of a long description is what shows.
     */
    public void setDescription(String description)
    {
       this.getDescriptionTextArea().setText(description);
       this.getDescriptionTextArea().setCaretPosition(0);
    }

    /**
     * Appends the given index to the combo and records it in packageIndex. setPackage lists only
     * unused indices, so this keeps the current index selectable. Free indices 0, 2 and 3 with
     * current index 1 give items "0", "2", "3", "1".
     */
    public void setIndex(int index)
    {

        this.indexComboBox.addItem(Integer.toString(index));
        this.indexComboBox.setSelectedItem(Integer.toString(index));
        this.packageIndex = Integer.toString(index);
    }

    public void setResolution(byte resolution)
    {
    }

    /**
     * Overrides Component.setName, so setting this dialog's component name writes into the package
     * name field instead.
     */
    public void setName(String name)
    {
        this.getNameTextField().setText(name);
    }

    /**
     * Fills every control from the given package. A null package only clears pkg and returns,
     * leaving the controls unfilled.
     */
    public void setPackage(com.lorsaza.apps.engage.policy.Package thisPack)
    {
        pkg = thisPack;
        if (thisPack == null)
        {
            return;
        }

        // Offers unused indices from 0 to MAX_PACKAGES - MAX_ADD_ON_PACKAGES - 2. For 10 and 3 the
        // loop offers 0 to 5 when all of them are free.
        for (int i = 0; i < (Policy.MAX_PACKAGES-Policy.MAX_ADD_ON_PACKAGES-1); i++)
        {
            if (!getPolicy().getPackageList().isPackageIndexUsed(i))
            {
                this.indexComboBox.addItem(i + "");
            }
        }

        // Selects the calendar by the name at the package's calendar index. That index must exist
        // in the policy's calendar list.
        this.calendarComboBox.setSelectedItem(getPolicy().getCalendarList().get(pkg.getCalendarIndex()).getName());
        this.calendarComboBox.setEnabled(false);
        updateVASFwdTable();

        // The tree tables are built before makeUnknownSubsModifications, which removes the primary
        // nodes from these very models.
        setBWControllers();
        if(pkg.isUnknownSubs())
            makeUnknownSubsModifications();

        // The default package cannot be renamed, re-indexed or re-parented, and its counter
        // settings cannot be changed.
        if (pkg.isDefaultPackage())
        {
            getNameTextField().setEnabled(false);
            getDescriptionTextArea().setEnabled(false);
            this.indexComboBox.setEnabled(false);
            getParentCombo().setEnabled(false);
            getCounterIndexCombo().setEnabled(false);
        getExclusiveCounterChkBox().setEnabled(false);
        }

        // A new DefaultComboBoxModel selects its first item, so the default package shows the
        // first listed parent. Other packages then select their own parent by name.
        getParentCombo().setModel(getPossibleParentPkgsComboModel());

        if (!pkg.isDefaultPackage())
            getParentCombo().setSelectedItem(pkg.getParentPkgName());
        logcat.debug("selected parent = " + getParentCombo().getSelectedItem());

        // The box mirrors pkg. It is disabled when no free counter index exists and pkg has no
        // exclusive counter, because checking it would leave an empty index combo.
        getExclusiveCounterChkBox().setSelected(this.pkg.isExclusivePackageCounterEnabled());
        if (getPolicy().getPackageList().getAvailableCounterIndices().length==0 && !pkg.isExclusivePackageCounterEnabled())
            getExclusiveCounterChkBox().setEnabled(false);

        // Called explicitly because setSelected and setModel above do not fire the action
        // listeners that normally refresh this panel.
        updateCounterSettingsPanel();

        setTitle(getDefaultTitle()+" for \"" + this.pkg.getName() + "\"");

        // The quota panel receives the package last, after the BWC and hierarchy controls are
        // filled.
        myQuotaManagmentPanel.setPackage(this.pkg);

    }



    private void updateVASFwdTable() {
        // A table index other than -1 is used as a position in the VAS configuration's table list
        // to find the name to select.
        int vasTableIndex = pkg.getVasTableIndex();
        VasConfig vasConfig = getPolicy().getPolicySettings().getVasConfig();
        // -1 means the package has no table override
        if (vasTableIndex!=-1)
        {
            // The index must be within the list, otherwise get throws.
            TrafficForwardingTable fwdTable = (TrafficForwardingTable) vasConfig.getTrafficForwardingTables().get(vasTableIndex);
            Object vasTableName = fwdTable.getName();
            vasTableComboBox.setSelectedItem(vasTableName);
        }
        else
        {
            // Packages without an override select the NO_OVERRIDE_FOR_ADD_ON_PACKAGE entry, which
            // must be among the combo's names to be shown.
            vasTableComboBox.setSelectedItem(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE);
        }
        // Like the calendar, the VAS table is view-only here.
        vasTableComboBox.setEnabled(false);
    }

    /**
     * Adapts the dialog for unknown-subscriber packages: no quota tab, read-only identity and
     * hierarchy fields, no primary BWCs and no sub-BWC add buttons.
     */
    private void makeUnknownSubsModifications(){

        // The contains check lets this method run even when the quota tab is already gone.
        List tabComponents = Arrays.asList(getTabbedPane().getComponents());
        if(tabComponents.contains(myQuotaManagmentPanel))
           getTabbedPane().remove(myQuotaManagmentPanel);
        // Marking the Name, description, Index, parent combo disabled.
        getNameTextField().setEnabled(false);
        getDescriptionTextArea().setEnabled(false);
        this.indexComboBox.setEnabled(false);
        getParentCombo().setEnabled(false);
        getCounterIndexCombo().setEnabled(false);
        getExclusiveCounterChkBox().setEnabled(false);

        // Remove the primary BWC node on both directions.
        BWCTreeTableNode downRoot = (BWCTreeTableNode) bwcDownTreeTableModel.getRoot();
        // The root's first child is the primary BWC, the same rule isPrimaryBWCNode uses.
        BWCTreeTableNode downPrimary = (BWCTreeTableNode) downRoot.getFirstChild();
        BWCTreeTableNode upRoot = (BWCTreeTableNode) bwcUpTreeTableModel.getRoot();
        BWCTreeTableNode upPrimary = (BWCTreeTableNode) upRoot.getFirstChild();

        // With the primary nodes gone, validateBWCSetup and getBWControllers skip primary-BWC
        // handling for this package.
        bwcDownTreeTableModel.removeBWCItem(downPrimary);
        bwcUpTreeTableModel.removeBWCItem(upPrimary);

        // Only the extra-BWC and remove buttons stay visible, and the priority controls are
        // hidden.
        addDownBWC.setVisible(false);
        addUpBWC.setVisible(false);
        upPriorityComboBox.setVisible(false);
        downPriorityComboBox.setVisible(false);
        downPriorityLabel.setVisible(false);
        upPriorityLabel.setVisible(false);
    }

    /**
     * Rebuilds the counter index combo and the generated counter name from the check box and the
     * selected parent. Called on every toggle, on every parent change and once at the end of
     * setPackage.
     */
    private void updateCounterSettingsPanel() {
        boolean exclusiveChkBoxSelected = getExclusiveCounterChkBox().isSelected();
        // The combo can be edited only for an ordinary package with the exclusive box checked.
        // Default and unknown-subscriber packages always see it disabled.
        getCounterIndexCombo().setEnabled(!pkg.isDefaultPackage() && !pkg.isUnknownSubs() &&  exclusiveChkBoxSelected);

        // The model is replaced on every call, so any previous selection is discarded.
        getCounterIndexCombo().setModel(createComboModelForExclusiveCounter(exclusiveChkBoxSelected));

        if (exclusiveChkBoxSelected)
        {
            // When exclusive, the package's own counter index is selected. If it is not in the
            // list, the model's first item stays selected.
            getCounterIndexCombo().setSelectedItem(new Integer(pkg.getCounterIndex()));
        }

        logcat.debug("selected counter index = "+getCounterIndexCombo().getSelectedItem());

        // The displayed name is generated from the policy, pkg, the selected parent and the
        // exclusive flag, with " Counter" as suffix.
        getCounterNameField().setText(PackageArray.generatetHypotheticalCounterName(getPolicy(), this.pkg, (String) getParentCombo().getSelectedItem(), exclusiveChkBoxSelected,  " Counter" ));

    }

    /**
     * Exclusive mode lists the selectable counter indices. Otherwise the combo holds a single
     * entry, the parent package's actual counter index, to show which counter is shared.
     */
    private ComboBoxModel createComboModelForExclusiveCounter(boolean exclusiveChkBoxselected) {
        if (exclusiveChkBoxselected)
        {
            return new DefaultComboBoxModel(getAvailableCounterIndices());
        }
        else
        {
            try
            {
                // Looks up the parent by the selected name. A name the package list cannot find is
                // logged and rethrown as RuntimeException.
                return new DefaultComboBoxModel(new Integer[] { new Integer(getPolicy().getPackageList().getPackage((String) getParentCombo().getSelectedItem()).getActualCounterIndex()) });
            }
            catch (ItemNotFoundException e)
            {
                logcat.error(e.getMessage(), e);
                throw new RuntimeException(e.toString());
            }
        }
    }


    protected boolean isSplitModeEnabled()
    {
        // topological mode 1 is split mode
        if (getPolicy().getPolicySettings().getSystemTopologicalMode() == 1)
        {
            // Returns true only when the system topological mode is 1.
            return true;
        } else {
            return false;
        }
    }

    public void setTab(int i) {
        // JTabbedPane throws IndexOutOfBoundsException for an index outside the tab range.
        this.getTabbedPane().setSelectedIndex(i);
    }

    public int getTabCount(){
        return getTabbedPane().getTabCount();
    }

    /**
     * Checks every BWC of one direction. The primary BWC's PIR becomes the ceiling for sub-BWCs.
     * With no primary, or for unknown-subscriber packages, the ceiling stays 1000000. Returns
     * false after the first failing BWC, whose message validateBWC has already shown.
     */
    private boolean validateBWCSetup(BWCTreeTableModel bwcTreeTableModel)
    {
        long totalPir = 1000000L;
        // validate the primary BWCs

        if(!pkg.isUnknownSubs()){
            // The item the model returns for -1 is treated as the primary BWC, and its PIR
            // replaces the 1000000 default.
            BWCModelAdapter.BwcData primaryBwcData = bwcTreeTableModel.getBWCItem(-1);
            if (primaryBwcData != null)
            {
                // For example, a primary PIR of 5000 makes a sub-BWC with PIR 8000 fail with the
                // illegal.meter.pir message.
                totalPir = primaryBwcData.getPirValue();
                if (!validateBWC(primaryBwcData, totalPir))
                    return false;
            }
        }

        // Breadth-first order checks the top-level BWCs before their children.
        BWCTreeTableNode root = (BWCTreeTableNode) bwcTreeTableModel.getRoot();

        Enumeration nodes = root.breadthFirstEnumeration();
        BWCTreeTableNode node;
        while (nodes.hasMoreElements())
        {

            // ignore the root
            if ( (node = (BWCTreeTableNode) nodes.nextElement()) == root)
                continue;

            // primary bwcs were checked above
            if (!node.getBwcData().isPrimary())
            {
                // Non-primary BWCs are checked against the ceiling taken from the primary.
                BWCModelAdapter.BwcData bwcData = node.getBwcData();

                if (!validateBWC(bwcData, totalPir))
                    return false;
            }
        }

        return true;
    }

    /**
     * One shared name set means BWC names must be unique across both directions together. A BWC
     * named "Video" upstream and another "Video" downstream produces the duplicate message.
     */
    private boolean validateBWCNames(BWCTreeTableModel downBwcTreeTableModel,
                                     BWCTreeTableModel upBwcTreeTableModel)
    {
        HashSet names = new HashSet();

        if (validateBWCNames(downBwcTreeTableModel, names) &&
            validateBWCNames(upBwcTreeTableModel, names))
            return true;
        else
        {

            Toolkit.getDefaultToolkit().beep();

            ResourceMessage resMsg = getMessage("policy.bwc.duplicate");
            resMsg.showMessageDialog();

            return false;
        }
    }

    /**
     * Sets fixed preferred widths for columns 0 to 3, draws the grid and stops column reordering.
     * Column indices are used directly by the editors in setBWControllers, so reordering would
     * break them.
     */
    private void configBWCTable(JTreeTable bwcTable)
    {
        bwcTable.setTableEditable(false);
        bwcTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        bwcTable.getColumnModel().getColumn(0).setPreferredWidth(170);
        bwcTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        bwcTable.getColumnModel().getColumn(2).setPreferredWidth(50);
        bwcTable.getColumnModel().getColumn(3).setPreferredWidth(140);
        bwcTable.
            setIntercellSpacing(new Dimension(1, 1));
        bwcTable.setShowGrid(true);
        bwcTable.setShowVerticalLines(true);
        bwcTable.setShowHorizontalLines(true);
        bwcTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Enables or disables the direction's remove button for the selected node. With no selection
     * the button state is left as it is.
     */
    private void bwcTree_valueChanged(JTreeTable.TreeTableCellRenderer bwcCellRenderer, JButton removeButton)
    {
        if (bwcCellRenderer.getSelectionPath() == null)
            return;

        BWCTreeTableNode node = (BWCTreeTableNode) bwcCellRenderer.getSelectionPath().getLastPathComponent();

        if (node == null)
            return;

        // The primary BWC can never be removed.
        if (this.isPrimaryBWCNode(node))
        {
            removeButton.setEnabled(false);
            return;
        }

        BWCModelAdapter.BwcData bwcData = node.getBwcData();

        // an existing, non-default BWC can be removed only if no rule uses it;
        // a new BWC (negative index) can always be removed
        if (bwcData.getIndex() >= 0 && !bwcData.isDefault())
        {
            try
            {
                // The editor row is resolved to the package's BWController so it can be compared
                // with the rule snapshot.
                BWController bwc = BWCModelAdapter.getBWController(pkg, bwcData);

                // Removal is blocked while any rule in rulesBWCSet still uses this BWC.
                removeButton.setEnabled(!rulesBWCSet.contains(bwc));
            }
            catch (ItemNotFoundException e)
            {
                throw new RuntimeException(e);
            }
        }
        else
        {
            // Covers new BWCs and default ones. A new BWC with index -2 can be removed, while an
            // existing default BWC with index 0 cannot.
            removeButton.setEnabled(bwcData.getIndex() < 0);
        }
    }

    /**
     * Builds an editable PIR combo whose only listed item is "Unlimited". Typed values are
     * committed by ComboBoxCellEditor.
     */
    private JComboBox createPirComboBox()
    {
        JComboBox pirMeterComboBox = new JComboBox();

        pirMeterComboBox.setEditable(true);

        ( (JTextField) pirMeterComboBox.getEditor().getEditorComponent()).
            setBorder(BorderFactory.createEmptyBorder());

        pirMeterComboBox.setFont(bwcUpTable.getFont());

        pirMeterComboBox.addItem(UNLIMITED);
        pirMeterComboBox.setBorder(BorderFactory.createEmptyBorder());

        return pirMeterComboBox;
    }

    /**
     * Copies the controllers of the given array into a list and shows a selection dialog. The
     * selection is returned, or null when nothing is chosen.
     */
    private GlobalController openGlobalControllersSelectionDialog(JPanel panel, GlobalControllersArray globalControllersArray,
                                                                  boolean isVirtualLinkMode)
    {
        ArrayList arrayList = new ArrayList();

        try
        {
            for (int i = 0; i < globalControllersArray.getSize(); i++)
            {
                // In virtual-links mode, slot 0 is shown as DUMMY_GC_IN_VL_MODE instead of the
                // array's first controller, and the remaining slots are copied as they are.
                if(isVirtualLinkMode && i == 0) {
                    arrayList.add(GlobalControllersArray.DUMMY_GC_IN_VL_MODE);
                } else {
                     arrayList.add(globalControllersArray.getAt(i));
                }

            }
        }
        catch (ItemNotFoundException e)
        {
            logcat.error("Got item not found exception when iterating over array - should not happen", e);
            throw new RuntimeException("Got item not found exception when iterating over array - should not happen");
        }

        // The result is cast to GlobalController. The callers check it for null before using its
        // name.
        return (GlobalController) SelectionDialogUtil.openSelectionDialog(panel,
            arrayList, "Global Controllers", null);
    }

    /**
     * Allowed ranges are PIR from 16 to 1000000, CIR from 0 up to PIR, and for sub-BWCs a PIR no
     * greater than totalPir. Each later failing check overwrites the message of an earlier one, so
     * only the last failing check's message is shown.
     */
    private boolean validateBWC(BWCModelAdapter.BwcData bwcData, long totalPir)
    {
        ResourceMessage resMsg = null;

        long cir = bwcData.getCirValue();
        long pir = bwcData.getPirValue();

        // For example, PIR 10 and CIR 20 first set the range message because 10 is below 16, then
        // the CIR check below replaces it because 20 exceeds 10.
        if (pir > 1000000L || cir > 1000000L ||
                pir < 16L)
            resMsg = getMessage("illegal.meter.max",
                                new Object[] {"16",
                                "1000000"});

        if (cir < 0 || cir > pir)
            resMsg = getMessage("illegal.meter.cir_value");

        // Only sub-BWCs are bounded by the primary's PIR. Other BWCs only need to pass the range
        // checks.
        if (bwcData.isSubBWController() && pir > totalPir)
            resMsg = getMessage("illegal.meter.pir", new Object[] { bwcData.getName(), totalPir + "" });

        // Beeps and shows the single remaining message. A null message means all checks passed.
        if (resMsg != null)
        {
            Toolkit.getDefaultToolkit().beep();

            resMsg.showMessageDialog();
            return false;
        }
        return true;
    }

    /**
     * Adds each non-root BWC name of one model to the caller's set and returns false at the first
     * name already present. The set is shared, so names from an earlier model count as duplicates.
     */
    private boolean validateBWCNames(BWCTreeTableModel bwcTreeTableModel,
                                     HashSet names)
    {
        BWCTreeTableNode root = (BWCTreeTableNode) bwcTreeTableModel.getRoot();

        Enumeration nodes = root.breadthFirstEnumeration();
        BWCTreeTableNode node;
        while (nodes.hasMoreElements())
        {

            // ignore the root
            if ( (node = (BWCTreeTableNode) nodes.nextElement()) == root)
                continue;

                // Name comparison is exact, so "Video" and "video" are treated as different names.
                String name = node.getBwcData().getName();
                if (names.contains(name))
                {
                    return false;
                }
                else
                {
                    names.add(name);
                }
            }

            return true;
    }

    /**
     * A node is primary only when it is the root's first child. In a tree whose root children are
     * P, A and B, only P qualifies, and A's own children never do.
     */
    private boolean isPrimaryBWCNode(BWCTreeTableNode node)
    {
        BWCTreeTableNode root = (BWCTreeTableNode) node.getRoot();


        if (root.getFirstChild() == node)
            return true;
        else
            return false;

    }

    /**
     * For an editable combo the cell value is taken from the editor component, so text typed but
     * not yet confirmed with Enter is still committed. A non-editable combo yields its selected
     * item, as DefaultCellEditor does.
     */
    static class ComboBoxCellEditor extends DefaultCellEditor
    {
        public ComboBoxCellEditor(JComboBox x)
        {
            super(x);
        }

        public Object getCellEditorValue()
        {
            JComboBox x = (JComboBox) editorComponent;
            Object newItem;
            if (x.isEditable())
            {
                newItem = x.getEditor().getItem();
            }
            else
            {

                newItem = x.getSelectedItem();
            }
            return newItem;
        }

    }
}
