/*
 * Swing dialog for editing an add-on package: its name and description, its quota profile, its
 * upstream and downstream bandwidth controllers (BWCs) shown in two tree tables, and its index,
 * calendar and VAS forwarding table. setAddOnPackage loads a package into the widgets and calls
 * setBWControllers, which builds one tree-table model per direction from the package. Calendar and
 * VAS entries are selected by name, so that works only after updateUiWithPolicy has filled those
 * combo models. On OK, doDefaultOkAction checks the widgets and writes their values into the
 * package, then reconciles every package combo in the policy. When a combo rejects a change, it
 * restores values that were snapshotted at the start of OK. Direction code 1 means upstream and 2
 * means downstream throughout, as the add-button handlers show.
 */
package com.lorsaza.apps.console.policy.pkg;

import com.cisco.scasbb.client.ui.engage.SelectionDialogUtil;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.console.model.BWCModelAdapter;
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
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

/**
 * Holds the package being edited in pkg, two tree-table models that mirror its BWCs (one per
 * direction), and snapshot fields filled during OK so that combo validation can roll values back.
 */
public class AddOnPackageDialog extends ConsoleDefaultPropertiesDialog {

	/**
	 * Here we override the class to be able to retrieve the values that the
	 * user entered in the combo-box.
	 */
	static class ComboBoxCellEditor extends DefaultCellEditor {
		public ComboBoxCellEditor(JComboBox x) {
			super(x);
		}

		/**
		 * For an editable combo the text in the editor is returned rather than the selected item,
		 * so a value typed but never picked from the list (for example a PIR of 500 next to the
		 * Unlimited entry) reaches the table model; a non-editable combo returns its selection.
		 */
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

	/**
	 * The logging category is keyed on PackagePropertiesDialog, so this dialog's errors are logged
	 * under that class's category.
	 */
	private static Category logcat = Category
			.getInstance(PackagePropertiesDialog.class);

	/**
	 * The only entry preloaded into the editable PIR combos that createPirComboBox builds; every
	 * other PIR value is typed by the user.
	 */
	public static final String UNLIMITED = "Unlimited";

	/**
	 * Prefix for names generated by the extra-BWC buttons; getNewBWCName appends the lowest number
	 * that is free in both tables.
	 */
	private static String EXTRA_BWC_PREFIX = "Extra BWC ";

	/**
	 * Prefix for sub-controller names generated by the plain add buttons, giving names such as BWC
	 * 1 and BWC 2.
	 */
	private static String INTERNAL_BWC_PREFIX = "BWC ";

	/**
	 * Quota tab. Its selected profile is copied into the package on OK, and combo validation also
	 * uses it to hold whichever profile is being applied.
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
	 * Downstream tree table; it is created by setBWControllers, so it is null until that call.
	 */
	private JTreeTable bwcDownTable = null;

	/**
	 * Tree renderer of bwcDownTable, taken from its default TreeTableModel renderer; it owns the
	 * selection, expansion and scrolling that add, remove and selectBwc use.
	 */
	private JTreeTable.TreeTableCellRenderer bwcDownTree = null;

	/**
	 * Model built from pkg for direction 2; it is null until setBWControllers runs, so every
	 * method that reads a model needs that call first.
	 */
	private BWCTreeTableModel bwcDownTreeTableModel = null;

	private JScrollPane bwcUpScrollPane = new JScrollPane();

	private JTreeTable bwcUpTable = null;

	private JTreeTable.TreeTableCellRenderer bwcUpTree = null;

	/**
	 * Upstream counterpart of bwcDownTreeTableModel, built for direction 1.
	 */
	private BWCTreeTableModel bwcUpTreeTableModel = null;

	private JToolBar downButtonPanel = new JToolBar();

	private JPanel downLableAndButtonPanel = new JPanel();

	private JPanel downPanel = new JPanel();

	/**
	 * Filled with "1" to "10" by setBWControllers; on OK its selection becomes the assurance level
	 * of the downstream primary BWC in setSubscriberRP.
	 */
	private JComboBox downPriorityComboBox = new JComboBox();

	private JLabel downPriorityLabel = new JLabel();

	private FlowLayout flowLayout1 = new FlowLayout();

	private FlowLayout flowLayout2 = new FlowLayout();

	private FlowLayout flowLayout3 = new FlowLayout();

	private FlowLayout flowLayout4 = new FlowLayout();

	private FlowLayout flowLayout5 = new FlowLayout();

	private FlowLayout flowLayout6 = new FlowLayout();

	/**
	 * Shows the add-on number as text, computed as the raw package index minus
	 * Policy.MAX_POLICY_APPLY_PACKAGES.
	 */
	private JComboBox indexComboBox = new JComboBox();

	private JLabel indexLabel = new JLabel();

	private JPanel indexPanel = new JPanel();

	private JPanel meterLabelPanel = new JPanel();

	private MultilineLabel meterMultilineLabel = new MultilineLabel();

	private JPanel metersPanel = new JPanel();

	/**
	 * Raw package index stored by setIndex; "-1" means setIndex was never called, and in that case
	 * OK skips the index-change confirmation.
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

	private JComboBox calendarComboBox;

	private JComboBox vasTableComboBox;

	/**
	 * The package being edited; setAddOnPackage stores the given reference itself, and OK writes
	 * values straight into it.
	 */
	private com.lorsaza.apps.engage.policy.Package pkg = null;

	/**
	 * BWCs returned by pkg.getRulesBWCSet; a selected, saved BWC found in this set keeps the
	 * remove button disabled.
	 */
	private Set rulesBWCSet = null;

	/**
	 * VAS table index of the package before OK changed it; it is restored on the package when a
	 * combo rejects the new value.
	 */
	private int vasTableIndex;

	/**
	 * Calendar index of the package before OK changed it; it is restored the same way when a combo
	 * rejects the new calendar.
	 */
	private int calendarIndex;

	/**
	 * Quota profile of the package before OK, put back when a combo's validator returns no
	 * profile.
	 */
	private QuotaProfileData quotaProfileData;

	private int quotaManagementMode;

	private byte aggregationPeriod;

	/**
	 * Primary BWC rates per direction, captured at the start of OK before the BWC tables are
	 * applied, so a failing combo check can restore them on both packages.
	 */
	private long primaryUpStreamCIR;

	private long primaryDownStreamCIR;

	private long primaryUpStreamPIR;

	private long primaryDownStreamPIR;

	/**
	 * Rates, global controller index and assurance level of the two default BWCs, captured at the
	 * start of OK for the same roll back.
	 */
	private long defaultUpStreamCIR;

	private long defaultDownStreamCIR;

	private long defaultUpStreamPIR;

	private long defaultDownStreamPIR;

	private int defaultUpStreamGC;

	private int defaultDownStreamGC;

	private int defaultUpStreamAL;

	private int defaultDownStreamAL;

	/**
	 * Derives a package's quota management mode and aggregation period from a quota profile; it is
	 * used each time a profile is applied.
	 */
	private QuotaAdaptor myQuotaAdapror = new QuotaAdaptor();

	/**
	 * Constructs a new empty modal dialog without a parent frame, and
	 * with an empty title.
	 */
	public AddOnPackageDialog() {
		// Chains to the full constructor as a modal dialog with no owner and an empty title; the
		// full constructor then replaces the title with the default one.
		this(null, "", true);
	}

	/**
	 * Constructs a new <code>AddOnPackageDialog</code> with a parent
	 * frame, a dialog title string and a boolean indicating whether the dialog is
	 * modal.
	 * 
	 * @param frame
	 *            Parent frame.
	 * @param title
	 *            Title string.
	 * @param modal
	 *            A boolean. When true, the remainder of the program is inactive
	 *            until the dialog is closed.
	 */
	public AddOnPackageDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// Builds every widget and tab before the title and help ID are set; the BWC tree tables
		// themselves are created later, by setBWControllers.
		jbInit();
		setTitle(getDefaultTitle());
		setHelpIDString(getResourceManager().getFactory().getResourceString(
				"dialog.addOnPackage.WindowHelpIDString"));
	}

	/**
	 * Get default dialog title
	 * 
	 * @return default dialog title
	 */
	private String getDefaultTitle() {
		return getResourceManager().getFactory().getResourceString(
				"config.addon_package.title");

	}

	/**
	 * Called when <code>addDownBWC</code> button is pressed
	 */
	private void addDownBWC_actionPerformed() {
		// Direction 2 with isSubBWController true adds a sub-controller to the downstream table.
		addBWCItem(true, 2);
	}

	/**
	 * Called when <code>addExtraDownBWC</code> button is pressed
	 */
	private void addExtraDownBWC_actionPerformed() {
		// Direction 2 with isSubBWController false adds an extra BWC to the downstream table.
		addBWCItem(false, 2);
	}

	/**
	 * Called when <code>addExtraUpBWC</code> button is pressed
	 */
	private void addExtraUpBWC_actionPerformed() {
		// Direction 1 with isSubBWController false adds an extra BWC to the upstream table.
		addBWCItem(false, 1);
	}

	/**
	 * Called when <code>addUpBWC</code> button is pressed
	 */
	private void addUpBWC_actionPerformed() {
		// Direction 1 with isSubBWController true adds a sub-controller to the upstream table.
		addBWCItem(true, 1);
	}

	/**
	 * Adding a new BWC item to one of the BWC tree tables
	 * 
	 * @param isSubBWController
	 *            indicates if the generated BWC will be a sub-controller one
	 *            (as opposed to Extra BWCs which can spann over multiple
	 *            sub-scribers)
	 * @param direction
	 *            indicates which table should the new item be added (up/down)
	 * @throws IllegalArgumentException
	 *             if direction is unknown
	 */
	private void addBWCItem(boolean isSubBWController, int direction)
			throws IllegalArgumentException {
		// Only 1 (upstream) and 2 (downstream) are accepted; any other value is logged and
		// rejected before any table is touched.
		if ((direction != 2)
				&& (direction != 1)) {
			logcat.error("Stream direction must be either down or up!");
			throw new IllegalArgumentException();
		}
		// canAddBWC returns true when the limit is reached, so true here means the add is refused
		// with a beep and a message.
		if (canAddBWC()) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.bwc.maximum");
			resMsg.showMessageDialog();
			return; // exceeds the maximum number of BWCs
		}

		JTreeTable.TreeTableCellRenderer bwcTree;
		BWCTreeTableModel bwcTreeTableModel;

		// Picks the renderer and model of the table that receives the new node; both stay null
		// until setBWControllers has run.
		if (direction == 2) {
			bwcTree = bwcDownTree;
			bwcTreeTableModel = bwcDownTreeTableModel;
		} else {
			bwcTree = bwcUpTree;
			bwcTreeTableModel = bwcUpTreeTableModel;
		}

	
		// An edit in progress is stopped first, so its value is committed to the model before the
		// model gains a new node.
		if (bwcTree.getCellEditor() != null && bwcTree.isEditing()) {
			bwcTree.getCellEditor().stopCellEditing();
		}

		String newName;
		// The model creates the node and returns it; the name is filled in afterwards from the
		// matching prefix.
		BWCTreeTableNode node = bwcTreeTableModel.addBWCItem(direction,
				isSubBWController);

		// Sub-controllers and extra BWCs are numbered separately, each with its own prefix, but
		// getNewBWCName checks that a name is unique across both tables.
		if (isSubBWController) {
			newName = getNewBWCName(INTERNAL_BWC_PREFIX);
		} else {
			newName = getNewBWCName(EXTRA_BWC_PREFIX);
		}

		node.getBwcData().setName(newName);

		if (node != null) {
			bwcTree.requestFocus();
			// Expanding, scrolling to and selecting the new path makes the node visible, and the
			// selection fires the listener that sets the remove button's state.
			TreePath tp = new TreePath(node.getPath());
			// Now expand the path to the selected node; scroll; and select.
			bwcTree.expandPath(tp);
			bwcTree.scrollPathToVisible(tp);
			bwcTree.setSelectionPath(tp);
		}
	}

	/**
	 * Generates a new name for a new BWController
	 * 
	 * @param namePrefix
	 *            new BWController's name prefix
	 * @return new BWController's name
	 */
	private String getNewBWCName(String namePrefix) {
		// Counts up from 1 until the prefix plus the number matches no node name in either table.
		// Names are compared ignoring case and after trimming, and each invisible root is skipped.
		// Example: with "BWC 1" upstream and " bwc 2" downstream, BWC 1 and BWC 2 are both taken,
		// so BWC 3 is returned.
		int minFreeNum = 1;
		String newName;
		BWCTreeTableNode root;
		while (true) {
			boolean match = false;
			newName = namePrefix + minFreeNum;

			root = (BWCTreeTableNode) bwcDownTreeTableModel.getRoot();
			// The !match condition ends the walk at the first clash; match then stays true, so the
			// upstream walk below is skipped for that candidate.
			for (Enumeration downNodes = root.breadthFirstEnumeration(); !match
					&& downNodes.hasMoreElements();) {
				BWCTreeTableNode node = (BWCTreeTableNode) downNodes
						.nextElement();
				if (node != root
						&& newName.equalsIgnoreCase(node.getBwcData().getName()
								.trim())) {
					match = true;
				}
			}

			root = (BWCTreeTableNode) bwcUpTreeTableModel.getRoot();
			for (Enumeration upNodes = root.breadthFirstEnumeration(); !match
					&& upNodes.hasMoreElements();) {
				BWCTreeTableNode node = (BWCTreeTableNode) upNodes
						.nextElement();
				if (node != root
						&& newName.equalsIgnoreCase(node.getBwcData().getName()
								.trim())) {
					match = true;
				}
			}

			if (!match) {
				return newName;
			}

			minFreeNum++;
		}
	}

	/**
	 * Called when <code>bwcTree</code> gets selection focus
	 * 
	 * @param bwcCellRenderer
	 *            renderer indicating which BWC controls the table view
	 * @param removeButton
	 *            button needed to be activated/deactivated, depending on the
	 *            selected node
	 */
	private void bwcTree_valueChanged(
			JTreeTable.TreeTableCellRenderer bwcCellRenderer,
			JButton removeButton) {
		// When the selection is cleared, the button keeps its current state.
		if (bwcCellRenderer.getSelectionPath() == null) {
			return;
		}

		BWCTreeTableNode node = (BWCTreeTableNode) bwcCellRenderer
				.getSelectionPath().getLastPathComponent();
		if (node == null) {
			return;
		}

		// The primary BWC, which is the first child of the root, can never be removed.
		if (isPrimaryBWCNode(node)) {
			removeButton.setEnabled(false);
			return;
		}

		BWCModelAdapter.BwcData bwcData = node.getBwcData();
		// A saved BWC (index 0 or more) that is not a default one is looked up in the package and
		// may be removed only if no rule uses it; a failed lookup becomes an unchecked exception.
		if (bwcData.getIndex() >= 0 && !bwcData.isDefault()) {
			try {
				BWController bwc = BWCModelAdapter.getBWController(pkg,
						bwcData);
				removeButton.setEnabled(!rulesBWCSet.contains(bwc));
				return;
			} catch (ItemNotFoundException e) {
				throw new RuntimeException(e);
			}
		} else {
			// At this point the BWC is either a default one or not yet saved; only an unsaved one
			// (negative index) may be removed, so saved default BWCs stay locked.
			removeButton.setEnabled(bwcData.getIndex() < 0);
		}
	}

	/**
	 * Verifies whether the provided BWC node is a primary BWC one
	 * 
	 * @param node
	 *            tree table node to be verified
	 * @return true if the node is a primary one
	 */
	private boolean isPrimaryBWCNode(BWCTreeTableNode node) {
		// The primary node is recognised only by position: it is the root's first child.
		if (((BWCTreeTableNode) node.getRoot()).getFirstChild() == node) {
			return true;
		}
		return false;
	}

	/**
	 * Invoked when <code>getOkButton</code> has been selected from super class.
	 * This is the place to check that data are correct, and commit data in
	 * table models, if needed.
	 */
	public void doDefaultOkAction() {
		// An empty name is refused before anything is written to the package, and the first tab is
		// shown.
		if (getName().length() == 0) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.package.empty");
			resMsg.showMessageDialog();
			setTab(0);
			return;
		}
		

		/*
		 * code for storing default and primary bwc values before setting the
		 * name of the package. This will be later used in changing the primary
		 * bwc values for combo packages
		 */

		primaryUpStreamCIR = pkg.getPrimaryBWC(1).getCIR();
		primaryDownStreamCIR = pkg.getPrimaryBWC(2).getCIR();
		primaryUpStreamPIR = pkg.getPrimaryBWC(1).getPIR();
		primaryDownStreamPIR = pkg.getPrimaryBWC(2).getPIR();

		// Default BWCs are recognised by the isDefaultBWC flag together with their exact name.
		// Their rates, global controller index and assurance level are saved for the same roll
		// back as the primary rates.
		for (Iterator iter = pkg.getBWControllers().iterator(); iter.hasNext();) {
			BWController bwc = (BWController) iter.next();

			// The name is compared by its text.
			if (bwc.isDefaultBWC()
					&& "Default Upstream BWC".equals(bwc.getName())) {
				defaultUpStreamCIR = bwc.getCIR();
				defaultUpStreamPIR = bwc.getPIR();
				defaultUpStreamGC = bwc.getGlobalControllerIndex();
				defaultUpStreamAL = bwc.getAssuranceLevel().getValue();

			}

			if (bwc.isDefaultBWC()
					&& "Default Downstream BWC".equals(bwc.getName())) {
				defaultDownStreamCIR = bwc.getCIR();
				defaultDownStreamPIR = bwc.getPIR();
				defaultDownStreamGC = bwc.getGlobalControllerIndex();
				defaultDownStreamAL = bwc.getAssuranceLevel().getValue();

			}
		}

		try {

			// as package name may be changed we update packageCombo if any
			// combo is added with this package name as one if its addon
			// group

			String previousName = pkg.getName();
			// Renaming may throw DuplicateItemException, shown with the duplicate-name message, or
			// IllegalArgumentException, shown with the string message; either way the dialog
			// returns to tab 0 and stays open.
			pkg.setName(getName());
			// Combos refer to add-on packages by name, so right after the rename each add-on group
			// slot that holds the old name is switched to the new one.
			updateComboPackageNames(previousName, getName());
			pkg.setDescription(getDescription());

		} catch (DuplicateItemException exception) {
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.package.duplicate");
			resMsg.showMessageDialog();
			setTab(0);
			return;
		} catch (IllegalArgumentException exception) {
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.package.string");
			resMsg.showMessageDialog();
			setTab(0);
			return;
		}

		// The BWC tables are validated and applied here. On failure the dialog switches to tab 2
		// and stays open, with the name and description already written to the package.
		if (!getBWControllers()) {
			setTab(2);
			return;
		}
		// Every BWC of the package, including the ones just applied from the tables, is flagged as
		// belonging to an add-on package.
		Iterator bwcIter = pkg.getBWControllers().iterator();
		while (bwcIter.hasNext()) {
			BWController bwc = (BWController) (bwcIter.next());
			bwc.setIsAddOnPackage(true);
		}

		/*
		 * we are storing values of package's quota profile, mode and
		 * aggregation period in some temporary variables because we
		 * are setting it here in package objects. If user did some
		 * changes in these parameters on Quota tab and the new values
		 * are not valid (constraint check failed), we have to keep
		 * original values for package combos as the combo's values
		 * should be in synch with the ones of package. The mentioned
		 * temporary variables will be used to restore the package
		 * initial values in case of combo's values validation failure:
		 * if all the values are fine - not a problem because they will
		 * be set on package, otherwise we will assign them back to the
		 * combo's object
		 */

		vasTableIndex = pkg.getVasTableIndex();
		calendarIndex = pkg.getCalendarIndex();

		quotaProfileData = pkg.getProfileData();
		quotaManagementMode = pkg.getQuotaManagmentMode();
		aggregationPeriod = pkg.getAggregationPeriod();

		// The profile chosen on the Quota tab replaces the package profile, and the quota
		// management mode is derived from that profile.
		pkg.setProfileData(myQuotaManagmentPanel.getSelectedProfile());
		pkg.setQuotaManagmentMode(myQuotaAdapror
				.adaptExternalMode(pkg.getProfileData()));

		// The aggregation period is taken from the profile only for a profile that is not
		// external; an external profile leaves the current period in place.
		if (!pkg.getProfileData().isExternal()) {

			pkg.setAggregationPeriod(myQuotaAdapror.getResolution(pkg
					.getProfileData()));
		}
		// Rules are regenerated only when the quota panel reports changes.
		if (myQuotaManagmentPanel.isDirty()) {
			pkg.configureRules();
		}
		// Converts the stored raw index to the add-on numbering shown in the index combo; for
		// example, a raw index of MAX_POLICY_APPLY_PACKAGES + 3 becomes 3.
		Integer intObjValue = Integer.parseInt(packageIndex)
				- Policy.MAX_POLICY_APPLY_PACKAGES;

		// Confirmation is asked only when setIndex supplied an index and the combo now shows a
		// different number; any answer other than Yes sets the combo's selected item to the stored
		// packageIndex string.
		if (packageIndex.compareTo("-1") != 0
				&& intObjValue.toString().compareTo(
						(String) indexComboBox.getSelectedItem()) != 0) {
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.package.index.change");
			if (resMsg.showConfirmDialog(JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION) {
				indexComboBox.setSelectedItem(packageIndex);
			}
		}

		// The calendar index is looked up by the selected name in the policy's calendar list.
		pkg.setCalendarIndex(getPolicy().getCalendarList().indexByName(
				(String) calendarComboBox.getSelectedItem()));

		String selectedVasTableName = (String) vasTableComboBox
				.getSelectedItem();

			// The no-override entry stores -1; any other name is resolved to the index of its
			// traffic forwarding table.
			if (selectedVasTableName
					.equals(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE)) {
				pkg.setVasTableIndex(-1);
			} else {
				int selectedVasTableIndex = getPolicy().getPolicySettings()
						.getVasConfig().getTrafficForwardingTablesIndexByName(
								selectedVasTableName);

				pkg.setVasTableIndex(selectedVasTableIndex);
			}
	
			// Combos are reconciled after all package fields are set, and the base OK action runs
			// afterwards even when checks inside the reconciliation rolled values back.
			validateAndUpdateExistingPackageCombos(pkg);

			super.doDefaultOkAction();

	}

	/**
	 * Scans the MAX_ADD_ON_GROUPS add-on slots of every combo in the policy and replaces each slot
	 * equal to previousName with newName. Null and empty slots are skipped, and when the name is
	 * unchanged each matching slot simply gets the same value written back.
	 */
	private void updateComboPackageNames(String previousName, String newName) {
		/*
		 * named does not changed, so there is nothing to do but if any
		 * case codes reached here that is no worry, iteration has no
		 * effect
		 */

		PackageComboArray comboArray = getPolicy().getPolicySettings()
				.getPackageComboList();

		for (Iterator iter = comboArray.iterator(); iter.hasNext();) {

			PackageCombo combo = (PackageCombo) iter.next();

			for (int i = 0; i < Policy.MAX_ADD_ON_GROUPS; i++) {

				if ((combo.getAddOnGroupNamesArray()[i] != null)
						&& (combo.getAddOnGroupNamesArray()[i].length() != 0)) {
					if (combo.getAddOnGroupNamesArray()[i]
							.equals(previousName)) {

						combo.setAddOnGroupArrayValues(i, newName);
					}
				}
			}
		}
	}
	

	/**
	 * For each combo in the policy, checks the edited package with that combo's validator. Each
	 * accepted value is pushed into the combo's own package; each rejected one rolls the edited
	 * package back to the snapshots taken in doDefaultOkAction. Calendar, VAS and quota are
	 * decided independently, so one can be rolled back while another is applied.
	 */
	private void validateAndUpdateExistingPackageCombos(
			com.lorsaza.apps.engage.policy.Package updatedPackage) {
		PackageArray pkgArray = updatedPackage.getPolicy().getPackageList();

		PackageComboArray comboArray = updatedPackage.getPolicy()
				.getPolicySettings().getPackageComboList();

		for (Iterator iter = comboArray.iterator(); iter.hasNext();) {

			PackageCombo combo = (PackageCombo) iter.next();

			/*
			 * if a combo has package side .. find the package object.
			 */
			com.lorsaza.apps.engage.policy.Package comboPackage = null;
			try {

				// The combo's own package is looked up in the package list by the combo's name.
				comboPackage = pkgArray.getPackage(combo
						.getName());
			} catch (ItemNotFoundException ex) {
				// this can come not as at this point it is assured that
				// combo is present in package array
				ex.printStackTrace();
			}
			/*
			 * creating valiadtor class to realte the package and package
			 * combos.
			 */
			PackageComboValidator packageCombValidator = new PackageComboValidator(
					combo.getBasePackageName(), combo
							.getAddOnGroupNamesArray(), updatedPackage
							.getPolicy());

			packageCombValidator.setIsPackageEdit(true);

			/*
			 * validation for calendar on combo and packge after modification
			 * done in package edition, and set the valid calendar index
			 */

			int index = packageCombValidator.validateCalendarSettings();

			// A result of -2 rejects the new calendar: the edited package gets its pre-OK calendar
			// index back and a message is shown. Any other value is copied into the combo's
			// package.
			if (index == -2) {
				updatedPackage.setCalendarIndex(calendarIndex);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("invalid.combo.editcalendar");
				resMsg.showMessageDialog();
			}

			if (index != -2) {
				
				comboPackage.setCalendarIndex(index);
			}

			/*
			 * validation for vas on combo and package after modification done
			 * in package edition, and set the valid VAS index
			 */

			index = packageCombValidator.validateVASSettings();

			// The VAS table follows the same rule: -2 restores the pre-OK VAS index on the edited
			// package, and any other value goes to the combo's package.
			if (index == -2) {
				updatedPackage.setVasTableIndex(vasTableIndex);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("invalid.combo.editvas");
				resMsg.showMessageDialog();
				
				
			}
			if (index != -2) {
				comboPackage.setVasTableIndex(index);

			}

			/*
			 * for associated package if it is get valid as per its combo
			 * settings then set its profile to the modified one and also add it
			 * to Combo package, update the combo,mode and aggregation period
			 * for combo object.
			 */

			QuotaProfileData profileData = packageCombValidator
					.validateQuotaProfiles();

			// A null profile rejects the quota change. The saved profile is put back into the
			// quota panel and reapplied to the edited package, and the mode and aggregation period
			// are derived again as in doDefaultOkAction.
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
				ResourceMessage resMsg = BaseDialog
						.getMessage("invalid.combo.editquotaprofile");
				resMsg.showMessageDialog();
				
			}

			// An accepted profile is routed through the quota panel into the combo's package, so
			// afterwards the panel's selection holds this profile.
			if (profileData != null) {

				myQuotaManagmentPanel.setSelectedProfile(profileData);
				comboPackage.setProfileData(myQuotaManagmentPanel
						.getSelectedProfile());
				comboPackage.setQuotaManagmentMode(myQuotaAdapror
						.adaptExternalMode(comboPackage.getProfileData()));

				if (!comboPackage.getProfileData().isExternal()) {
					comboPackage.setAggregationPeriod(myQuotaAdapror
							.getResolution(comboPackage.getProfileData()));
				}
				if (myQuotaManagmentPanel.isDirty()) {
					comboPackage.configureRules();
				}
			
				
			}

			/*
			 * if the primary and default BWC values violate the combo
			 * constraints, the previous values are restored on both the
			 * package and the combo.
			 */
			if (!packageCombValidator.validateAddOnPrimaryAndDefaultBwcs()) {
				/*
				 * change the values of the package to old one
				 */

				updatedPackage.getPrimaryBWC(1).setCIR(
						primaryUpStreamCIR);

				updatedPackage.getPrimaryBWC(1).setPIR(
						primaryUpStreamPIR);

				updatedPackage.getPrimaryBWC(2).setCIR(
						primaryDownStreamCIR);

				updatedPackage.getPrimaryBWC(2).setPIR(
						primaryDownStreamPIR);

				// Both default BWCs of the edited package get back their saved rates, global
				// controller index and assurance level.
				for (Iterator updatedBwcIter = updatedPackage
						.getBWControllers().iterator(); updatedBwcIter
						.hasNext();) {
					BWController bwc = (BWController) updatedBwcIter.next();

					
					if (bwc.isDefaultBWC()
							&& "Default Upstream BWC".equals(bwc.getName())) {
						bwc.setCIR(defaultUpStreamCIR);
						bwc.setPIR(defaultUpStreamPIR);
						bwc.setGlobalControllerIndex(defaultUpStreamGC);
						bwc.getAssuranceLevel().setValue(defaultUpStreamAL);
						
					}

					if (bwc.isDefaultBWC()
							&& "Default Downstream BWC".equals(bwc.getName())) {
						bwc.setCIR(defaultDownStreamCIR);
						bwc.setPIR(defaultDownStreamPIR);
						bwc.setGlobalControllerIndex(defaultDownStreamGC);
						bwc.getAssuranceLevel().setValue(defaultDownStreamAL);
						
					}
					
				}
				/*
				 * code for setting back package combo's bwcs to the previous
				 * values
				 */

				
			comboPackage.getPrimaryBWC(1).setCIR(primaryUpStreamCIR);
				
			// The combo's package gets the same saved primary rates, so both packages match again
			// after the rejection.
			comboPackage.getPrimaryBWC(2).setCIR(primaryDownStreamCIR);

			comboPackage.getPrimaryBWC(1).setPIR(primaryUpStreamPIR);
					
			comboPackage.getPrimaryBWC(2).setPIR(primaryDownStreamPIR);

				// The default BWCs of the combo's package are reset to the same saved values as
				// those of the edited package.
				for (Iterator comboBwcIter = comboPackage.getBWControllers()
						.iterator(); comboBwcIter.hasNext();) {
					BWController bwc = (BWController) comboBwcIter.next();
					
				
						if (bwc.isDefaultBWC()
								&& "Default Upstream BWC".equals(bwc.getName())) {
							bwc.setCIR(defaultUpStreamCIR);
							bwc.setPIR(defaultUpStreamPIR);
							bwc.setGlobalControllerIndex(defaultUpStreamGC);
							bwc.getAssuranceLevel().setValue(defaultUpStreamAL);
							
						}

						if (bwc.isDefaultBWC()
								&& "Default Downstream BWC".equals(bwc.getName())) {
							bwc.setCIR(defaultDownStreamCIR);
							bwc.setPIR(defaultDownStreamPIR);
							bwc.setGlobalControllerIndex(defaultDownStreamGC);
							bwc.getAssuranceLevel().setValue(
									defaultDownStreamAL);
							
						}
						
			
				}
				// This return leaves the whole method, so combos after this one are not reconciled
				// on this OK.
				return;
			}

			/*
			 * setting modified values of package bwcs in the combo's, if the CIr
			 * values are less than values set when ssoiated with this combo we
			 * updated the CIR values from package; if PIR values are less than
			 * valued of combo PIR then they got updated.
			 */

				if (comboPackage.getPrimaryBWC(1).getCIR() < packageCombValidator
					.getAddonPrimaryUpCIR())
				comboPackage.getPrimaryBWC(1).setCIR(
							packageCombValidator.getAddonPrimaryUpCIR());

				// Primary rates of the combo's package can only go up. Example: a combo upstream
				// CIR of 500 with an add-on value of 800 becomes 800, while 900 stays 900; the
				// same rule applies to downstream CIR and to both PIRs.
				if (comboPackage.getPrimaryBWC(2).getCIR() < packageCombValidator
					.getAddonPrimaryDownCIR())
				comboPackage.getPrimaryBWC(2).setCIR(
							packageCombValidator.getAddonPrimaryDownCIR());


				if (comboPackage.getPrimaryBWC(1).getPIR() < packageCombValidator
					.getAddonPrimaryUpPIR())
				comboPackage.getPrimaryBWC(1).setPIR(
							packageCombValidator.getAddonPrimaryUpPIR());

				if (comboPackage.getPrimaryBWC(2).getPIR() < packageCombValidator
					.getAddonPrimaryDownPIR())
				comboPackage.getPrimaryBWC(2).setPIR(
							packageCombValidator.getAddonPrimaryDownPIR());

			// Unlike the primary rates, the combo's default BWC values are overwritten
			// unconditionally, including the global controller index and the assurance level.
			for (Iterator comboIter = comboPackage.getBWControllers().iterator(); comboIter.hasNext();) {
				BWController bwc = (BWController) comboIter.next();
				
				// the combo's default BWCs take the add-on's default values
			
						if (bwc.isDefaultBWC()
								&& "Default Upstream BWC".equals(bwc.getName())) {
							bwc.setCIR(packageCombValidator
									.getAddonDefaultUpCIR());
							bwc.setPIR(packageCombValidator
									.getAddonDefaultUpPIR());
							bwc.setGlobalControllerIndex(packageCombValidator
									.getAddonDefaultUpGC());
							bwc.getAssuranceLevel().setValue(
									packageCombValidator.getAddonDefaultUpAL());
						}

						if (bwc.isDefaultBWC()
								&& "Default Downstream BWC".equals(bwc.getName())) {
							bwc.setCIR(packageCombValidator
									.getAddonDefaultDownCIR());
							bwc.setPIR(packageCombValidator
									.getAddonDefaultDownPIR());
							bwc.setGlobalControllerIndex(packageCombValidator
									.getAddonDefaultDownGC());
							bwc.getAssuranceLevel().setValue(
									packageCombValidator
											.getAddonDefaultDownAL());
						}


			}

			// Only slots that name the edited package trigger the add-on BWC check, so a combo
			// that uses the package in several groups repeats the check once per slot until a BWC
			// is rejected.
			for (int i = 0; i < Policy.MAX_ADD_ON_GROUPS; i++) {
				if (combo.getAddOnGroupNamesArray()[i] != null
						&& combo.getAddOnGroupNamesArray()[i]
								.equals(updatedPackage.getName())) {

					/*
					 * a BWC violating the add-on BWC constraints of the combo
					 * is removed from the package; otherwise the package BWCs
					 * are added to the combo and its mapping is updated.
					 */

					BWController bwc = packageCombValidator
							.validateForAddonBwcs();

					// The first BWC that breaks the combo constraints is removed from the package,
					// and this combo is skipped; later combos are still updated.
					if (bwc != null) {
						updatedPackage.getBWControllers().remove(bwc);
						break;
					}

					// When every add-on BWC passes, the package's BWCs are added to the combo's
					// package and the combo's BWC mapping is refreshed for the edited package.
					comboPackage.getBWControllers()
							.addBwcForCombo(updatedPackage.getBWControllers());

					comboPackage.getBWControllers().updateBwcMappingOnCombo(
							updatedPackage, combo);
				}
			}
		}

	}

	/**
	 * Validates the BWC tables and applies their values to the package.
	 * 
	 * @return <code>true</code> if the BWCs were applied
	 */
	public boolean getBWControllers() {
		// Pending cell edits in both tables are stopped first, so values still being typed are in
		// the models before validation reads them.
		boolean res = true;
		if (bwcUpTable.getCellEditor() != null) {
			bwcUpTable.getCellEditor().stopCellEditing();
		}

		if (bwcDownTable.getCellEditor() != null) {
			bwcDownTable.getCellEditor().stopCellEditing();
		}

		try {
			// Checks run in this order: rates of the downstream table, rates of the upstream
			// table, then name uniqueness over both. The first failing check has already shown its
			// own message, so false is returned without another.
			if ((!validateBWCSetup(bwcDownTreeTableModel))
					|| (!validateBWCSetup(bwcUpTreeTableModel))) {
				return false;
			} else if (!validateBWCNames(bwcUpTreeTableModel,
					bwcDownTreeTableModel)) {
				return false;
			} else {
				// For known subscribers, the primary totals and both subscriber priorities are
				// written. For unknown subscribers this step is skipped;
				// makeUnknownSubsModifications removes the primary nodes for such packages.
				if (!pkg.isUnknownSubs()) {
					BWCModelAdapter.setTotalBWCParams(pkg,
							bwcDownTreeTableModel, 2);
					BWCModelAdapter
							.setTotalBWCParams(pkg, bwcUpTreeTableModel,
									1);

					setSubscriberRP(2);
					setSubscriberRP(1);
				}

				// BWCs deleted from the tables are removed from the package before the values of
				// the remaining nodes are written, upstream first.
				BWCModelAdapter.removeBWC(pkg, bwcUpTreeTableModel,
						1);
				BWCModelAdapter.removeBWC(pkg, bwcDownTreeTableModel,
						2);

				BWCModelAdapter.setBWCParams(pkg, bwcUpTreeTableModel);
				BWCModelAdapter.setBWCParams(pkg, bwcDownTreeTableModel);
			}
		} catch (PropertyVetoException exception) {
			// A veto from the package is reported with the duplicate-BWC message and returns
			// false. Lookup and collection failures are rethrown unchecked instead.
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage("policy.bwc.duplicate");
			resMsg.showMessageDialog();
			res = false;
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException exception) {
			// An illegal value is reported with the exception's text appended in parentheses.
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage("policy.bwc.illegal",
					new Object[] { " (" + exception.getMessage() + ")" });
			resMsg.showMessageDialog();
			res = false;
		} catch (CollectionVetoException e) {
			throw new RuntimeException(e);
		}
		return res;
	}

	/**
	 * Sets the subscriber's priority for either upstream or downstream,
	 * depending on the chosen direction
	 * 
	 * @param direction
	 *            indicates which priority is selected - up or down
	 * @throws IllegalArgumentException
	 *             if direction is unknown
	 */
	private void setSubscriberRP(int direction) throws IllegalArgumentException {
		if (direction != 2
				&& direction != 1) {
			throw new IllegalArgumentException(
					"Stream direction must be either down or up");
		}

		JComboBox priorityCombo = downPriorityComboBox;

		if (direction == 1) {
			priorityCombo = upPriorityComboBox;
		}

		// The priority combos hold only the strings "1" to "10", so the selected item parses as an
		// integer assurance level.
		String assurance = priorityCombo.getSelectedItem().toString();

		pkg.getPrimaryBWC(direction).setAssuranceLevel(
				Integer.parseInt(assurance));
	}

	public String getDescription() {
		return getDescriptionTextArea().getText();
	}

	/**
	 * Parses the add-on number shown in the combo, not the raw package index; for example, "3"
	 * gives 3.
	 */
	public int getIndex() {
		return Integer.parseInt((String) indexComboBox.getSelectedItem());

	}

	/**
	 * Overrides Component.getName, so any Swing code that asks this dialog for its name receives
	 * the text of the name field.
	 */
	public String getName() {
		return getNameTextField().getText();
	}

	/**
	 * Builds the static layout. Three tabs are appended in the order Quota Management, Subscriber
	 * BW Controllers, Advanced, after anything the base dialog has already put in the tabbed pane.
	 */
	private void jbInit() {

		setResizable(false);

		bwcUpScrollPane.setPreferredSize(new Dimension(560, 100));
		metersPanel.setLayout(verticalFlowLayout7);
		VerticalFlowLayout2 verticalFlowLayout1 = new VerticalFlowLayout2(
				advancedPanel);

		advancedPanel.setLayout(verticalFlowLayout1);
		indexPanel.setLayout(flowLayout1);
		indexLabel.setText("Set the Index for this Add-on Package:");
		flowLayout1.setAlignment(FlowLayout.LEFT);
		indexPanel.setBorder(ConsoleDefaultDialog
				.createDefaultConsoleTitledBorder("Add-on Package Index"));
		meterLabelPanel.setLayout(verticalFlowLayout6);
		upPanel.setLayout(verticalFlowLayout9);
		Utils.normalizeButton(addExtraUpBWC);
		addExtraUpBWC.setActionCommand("add_extra_bwc");
		// Each of the six toolbar buttons forwards to its own handler; the add handlers differ
		// only in direction and in sub-controller versus extra BWC.
		addExtraUpBWC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addExtraUpBWC_actionPerformed();
			}
		});
		Utils.normalizeButton(removeUpBWC);
		removeUpBWC.setActionCommand("remove");
		removeUpBWC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				removeUpBWC_actionPerformed();
			}
		});
		removeDownBWC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				removeDownBWC_actionPerformed();
			}
		});
		removeDownBWC.setActionCommand("remove");
        
		Utils.normalizeButton(removeDownBWC);
		bwcDownScrollPane.setPreferredSize(new Dimension(560, 100));

		addExtraDownBWC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addExtraDownBWC_actionPerformed();
			}
		});
		addExtraDownBWC.setActionCommand("add_extra_bwc");
		Utils.normalizeButton(addExtraDownBWC);
		downPanel.setLayout(verticalFlowLayout10);
		downPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Downstream"));
		upButtonPanel.setLayout(flowLayout2);
		upButtonPanel.setFloatable(false);
		upButtonPanel.setRollover(true);
		flowLayout2.setAlignment(FlowLayout.RIGHT);
		downButtonPanel.setLayout(flowLayout5);
		downButtonPanel.setFloatable(false);
		downButtonPanel.setRollover(true);
		flowLayout5.setAlignment(FlowLayout.RIGHT);

		addUpBWC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				AddOnPackageDialog.this.addUpBWC_actionPerformed();

			}
		});
		addUpBWC.setActionCommand("add_sub_bwc");
		Utils.normalizeButton(addUpBWC);

		Utils.normalizeButton(addDownBWC);
		addDownBWC.setActionCommand("add_sub_bwc");
		addDownBWC.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				AddOnPackageDialog.this.addDownBWC_actionPerformed();
			}
		});
		meterMultilineLabel
				.setText("Subscriber BW Controllers limit the BW of transaction groups and prioritize between transactions of different services for a single subscriber. They are also used for linking services to Global Controllers.");
		meterMultilineLabel.setRows(3);
		upLableAndButtonPanel.setLayout(borderLayout2);
		upPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Upstream"));
		downLableAndButtonPanel.setLayout(borderLayout3);
		flowLayout3.setAlignment(FlowLayout.LEFT);
		valuePanel.setLayout(flowLayout3);
		primaryUpPriorityPanel.setLayout(flowLayout4);
		upPriorityLabel.setText("Subscriber relative priority (upstream):");
		flowLayout4.setAlignment(FlowLayout.LEFT);
		flowLayout6.setAlignment(FlowLayout.LEFT);
		downPriorityLabel.setText("Subscriber relative priority (downstream):");
		primaryDownPriorityPanel.setLayout(flowLayout6);
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getTabbedPane().add(myQuotaManagmentPanel, "Quota Management");
		getTabbedPane().add(metersPanel, "Subscriber BW Controllers");
		getTabbedPane().add(advancedPanel, "Advanced");
		metersPanel.add(meterLabelPanel);
		metersPanel.add(upPanel);
		metersPanel.add(downPanel);
		indexPanel.add(indexLabel, null);
		indexPanel.add(indexComboBox, null);
		meterLabelPanel.add(meterMultilineLabel, null);
		getNameLabel().setText("Add-on Template name:");
		upPanel.add(upLableAndButtonPanel, null);
		upLableAndButtonPanel.add(primaryUpPriorityPanel, BorderLayout.WEST);
		upLableAndButtonPanel.add(upButtonPanel, BorderLayout.EAST);
		upPanel.add(bwcUpScrollPane, null);
		upButtonPanel.add(addUpBWC, null);
		upButtonPanel.add(addExtraUpBWC, null);
		upButtonPanel.add(removeUpBWC, null);
		downButtonPanel.add(addDownBWC, null);
		downButtonPanel.add(addExtraDownBWC, null);
		downButtonPanel.add(removeDownBWC, null);
		primaryDownPriorityPanel.add(downPriorityLabel, null);
		primaryDownPriorityPanel.add(downPriorityComboBox, null);
		downPanel.add(downLableAndButtonPanel, null);
		downPanel.add(bwcDownScrollPane, null);
		downLableAndButtonPanel.add(primaryDownPriorityPanel,
				BorderLayout.WEST);
		advancedPanel.add(indexPanel, null);
		// The calendar and VAS combos are created empty here; updateUiWithPolicy fills their
		// models.
		advancedPanel.add(createCalendarPanel());
		advancedPanel.add(createVasTablePanel());
		
		downLableAndButtonPanel.add(downButtonPanel, BorderLayout.EAST);

		assignButton(addUpBWC);
		assignButton(addExtraUpBWC);
		assignButton(removeUpBWC);
		assignButton(addDownBWC);
		assignButton(addExtraDownBWC);
		assignButton(removeDownBWC);
		
		// Fixed component names give each button and combo a stable identifier through
		// Component.getName, independent of its label.
		addUpBWC.setName("Add Up Sub BWC Button");
		addExtraUpBWC.setName("Add Up Extra BWC Button");
		removeUpBWC.setName("Delete Up BWC Button");
		addDownBWC.setName("Add Down Sub BWC Button");
		addExtraDownBWC.setName("Add Down Extra BWC Button");
		removeDownBWC.setName("Delete Down BWC Button");
		
		primaryUpPriorityPanel.add(upPriorityLabel, null);
		primaryUpPriorityPanel.add(upPriorityComboBox, null);
		upPriorityComboBox.setName("SmartNETPackagePropertiesDialog.upPriorityComboBox");
		indexComboBox.setName("SmartNETPackagePropertiesDialog.indexComboBox");
		downPriorityComboBox.setName("SmartNETPackagePropertiesDialog.downPriorityComboBox");
		
		myQuotaManagmentPanel.jbInit(true);
	}
	
	private JPanel createCalendarPanel() {
		// Left-aligned row holding a label and the calendar combo, which has no items at this
		// point.
		JPanel calendarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

		calendarPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Calendar"));
		
			JLabel parentLabel = new JLabel("Select Calendar for this Add-on Package: ");

		calendarPanel.add(parentLabel);

		calendarPanel.add(getCalendarCombo());

		return calendarPanel;
	}
	
	private JPanel createVasTablePanel() {
			JPanel vasTablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

			vasTablePanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("VAS Traffic Forwarding Table"));
						
			JLabel vasLabel = new JLabel("Select Traffic Forwarding Table for this Add-on Package: ");

			vasTablePanel.add(vasLabel);

			vasTablePanel.add(getVasTableCombo());

			return vasTablePanel;
	}
	
	/**
	 * Created on first use, so the panel builder and updateUiWithPolicy share the same instance.
	 */
	private JComboBox getCalendarCombo() {
		if (calendarComboBox == null) {
			calendarComboBox = new JComboBox();
		}

		return calendarComboBox;
	}

	/**
	 * Rebuilds both combo models from the policy, with the no-override entry first. Example:
	 * calendars A and B give [no override, A, B]. The entry is added inside the loop at i == 0, so
	 * an empty list yields an empty combo without it. A new DefaultComboBoxModel selects its first
	 * item, so setAddOnPackage has to select the real entries afterwards.
	 */
	protected void updateUiWithPolicy() {

		String[] array1 = getPolicy().getCalendarList().getNames();
		ArrayList nameList = new ArrayList();

		for (int i = 0; i < array1.length; i++) {
			if (i == 0) {
				nameList.add(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE);
			}
			nameList.add(array1[i]);
		}

		String[] reqArray = (String[]) nameList.toArray(new String[0]);
		getCalendarCombo().setModel(new DefaultComboBoxModel(reqArray));

		String[] trafficForwardingTableNames = getPolicy().getPolicySettings().getVasConfig().getTrafficForwardingTableNames();
		ArrayList vasList = new ArrayList();

		for (int i = 0; i < trafficForwardingTableNames.length; i++) {
			if (i == 0) {
				vasList.add(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE);
			}
			vasList.add(trafficForwardingTableNames[i]);
		}

		String[] reqArray1 = (String[]) vasList.toArray(new String[0]);
		getVasTableCombo().setModel(new DefaultComboBoxModel(reqArray1));

	}
	
	private JComboBox getVasTableCombo() {
		if (vasTableComboBox == null) {
			vasTableComboBox = new JComboBox();
		}

		return vasTableComboBox;
	}
	
	

	/**
	 * Lists the counter indices the package may use: its current counter index first when the
	 * exclusive counter is enabled, then the indices the package list reports as available.
	 */
	private Integer[] getAvailableCounterIndices() {
		Integer[] currentIndex = new Integer[0];

		if (pkg.isExclusivePackageCounterEnabled()) {
			currentIndex = new Integer[] { new Integer(pkg.getActualCounterIndex()) };
		}

		return uniteIntegerArrays(currentIndex, getPolicy().getPackageList().getAvailableCounterIndices());
	}

	/**
	 * Concatenates both arrays in order and keeps duplicates; for example, [7] and [3, 5] give [7,
	 * 3, 5], and two empty arrays give an empty array.
	 */
	private Integer[] uniteIntegerArrays(Integer[] first, Integer[] second) {
		List united = new ArrayList(Arrays.asList(first));

		united.addAll(Arrays.asList(second));

		return (Integer[]) united.toArray(new Integer[0]);
	}

	private Component createCounterNamePanel() {
		JPanel counterNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

		counterNamePanel.add(new JLabel("Package usage counter name for this Add-on package:"));
		counterNamePanel.add(getCounterNameField());

		return counterNamePanel;
	}

	/**
	 * Created once, as a read-only, unfocusable field 30 columns wide whose caret is sent back to
	 * position 0 after every move, so the start of a long name stays in view.
	 */
	private JTextField getCounterNameField() {
		if (counterNameField == null) {
			counterNameField = new JTextField(30);
			counterNameField.setFont(UIManager.getFont("Label.font"));

			Border outsideBorder = BorderFactory.createEtchedBorder();
			Border insideBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

			counterNameField.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
			counterNameField.setEditable(false);
			counterNameField.setFocusable(false);

			counterNameField.addCaretListener(new CaretListener() {

				public void caretUpdate(CaretEvent e) {
					// keep the caret at the start of the field
					if (counterNameField.getCaretPosition() != 0) {
						// The reset is deferred with invokeLater, so it runs after the current
						// caret notification has finished rather than from inside that listener.
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								counterNameField.setCaretPosition(0);
							}
						});
					}
				}
			});
		}

		return counterNameField;
	}

	/**
	 * Offers only the packages that the package list reports as not descending from pkg.
	 */
	private ComboBoxModel getPossibleParentPkgsComboModel() {
		return new DefaultComboBoxModel(getPolicy().getPackageList().getNonDecendentPackages(pkg));
	}

	private Component createParentPkgPanel() {
		// Titled row that holds only the explanatory label.
		JPanel parentPkgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

		parentPkgPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Parent Package"));

		JLabel parentLabel = new JLabel("Select Parent Package (for sharing usage counters): ");

		parentPkgPanel.add(parentLabel);

		return parentPkgPanel;
	}

	/**
	 * Called when <code>removeDownBWC</code> button is pressed.
	 */
	private void removeDownBWC_actionPerformed() {
		// Does nothing unless both a table row and a tree path are selected.
		int lastRow = bwcDownTable.getSelectedRow();
		
		if (lastRow < 0 || bwcDownTree.getSelectionPath() == null) {
			return;
		}

		BWCTreeTableNode node = (BWCTreeTableNode) bwcDownTree
				.getSelectionPath().getLastPathComponent();

		// The user must confirm with Yes; the message shows the node's name.
		ResourceMessage resMsg = BaseDialog.getMessage(
				"policy.bwc.remove_confirm", node.getBwcData().getName());

		if (resMsg.showConfirmDialog(JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION)	{
			return;
		}
		
		// The preorder predecessor is captured before removal, while the node is still in the
		// tree, so it can be used to choose the next selection.
		BWCTreeTableNode prevNode = (BWCTreeTableNode) node.getPreviousNode();
		
		// A pending edit is stopped before the model drops the row it belongs to.
		if (bwcDownTable.getCellEditor() != null && bwcDownTable.isEditing()) {
			bwcDownTable.getCellEditor().stopCellEditing();
		}
		
		bwcDownTreeTableModel.removeBWCItem(node);
		
		// Chooses the next node to select. A top-level node with children gives way to its first
		// child, a nested leaf gives way to its parent, and any other predecessor is selected
		// itself. Example: deleting the first child of a top-level node makes that top-level node
		// the predecessor, and it then moves on to its new first child if one remains.
		if (prevNode.getParent() == prevNode.getRoot()
				&& prevNode.getChildCount() > 0) {
			// when referring to nextNode swing actually refers to
			// the first son of current node...
			prevNode = (BWCTreeTableNode) prevNode.getNextNode();
		} else if (prevNode.isLeaf() && prevNode.getParent() != prevNode.getRoot())	{
			prevNode = (BWCTreeTableNode) prevNode.getParent();
		}
		
		if (prevNode != null) {
			bwcDownTable.requestFocus();
			TreePath tp = new TreePath(prevNode.getPath());
			bwcDownTree.setSelectionPath(tp);
		}
		return;
	}

	/**
	 * Called when <code>removeUpBWC</code> button is pressed.
	 */
	private void removeUpBWC_actionPerformed() {
		// Does the same as removeDownBWC_actionPerformed, using the upstream table, tree and
		// model.
		int lastRow = bwcUpTable.getSelectedRow();
		
		if (lastRow < 0 || bwcUpTree.getSelectionPath() == null) {
			return;
		}

		BWCTreeTableNode node = (BWCTreeTableNode) bwcUpTree.getSelectionPath().getLastPathComponent();

		ResourceMessage resMsg = BaseDialog.getMessage("policy.bwc.remove_confirm", node.getBwcData().getName());
		
		if (resMsg.showConfirmDialog(JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		
		BWCTreeTableNode prevNode = (BWCTreeTableNode) node.getPreviousNode();
		
		if (bwcUpTable.getCellEditor() != null && bwcUpTable.isEditing()) {
			bwcUpTable.getCellEditor().stopCellEditing();
		}
		
		bwcUpTreeTableModel.removeBWCItem(node);
		
		if (prevNode.getParent() == prevNode.getRoot() && prevNode.getChildCount() > 0) {
			// when referring to nextNode swing actually refers to
			// the first son of current node...
			prevNode = (BWCTreeTableNode) prevNode.getNextNode();
		} else if (prevNode.isLeaf() && prevNode.getParent() != prevNode.getRoot()) {
			prevNode = (BWCTreeTableNode) prevNode.getParent();
		}
		
		if (prevNode != null) {
			bwcUpTable.requestFocus();
			TreePath tp = new TreePath(prevNode.getPath());
			bwcUpTree.setSelectionPath(tp);
		}
		return;
	}

	/**
	 * Must run after pkg is set. For each direction it builds a model, tree table and renderer
	 * from pkg, wires tree selection to that direction's remove button, and installs the column
	 * editors. createPirComboBox reads bwcUpTable's font, so the tables have to exist before the
	 * editors are made.
	 */
	public void setBWControllers() {
		rulesBWCSet = pkg.getRulesBWCSet();

		bwcUpTreeTableModel = new BWCTreeTableModel(pkg, 1);
		bwcUpTable = new JTreeTable(bwcUpTreeTableModel);
		bwcUpTable.setName("BWC Up TreeTable");
		configBWCTable(bwcUpTable);
		bwcUpScrollPane.getViewport().add(bwcUpTable, null);
		ContextMenuBridge.getInstance().initPopupMenu(bwcUpTable,
				upButtonPanel);
		bwcUpTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The tree renderer is the table's default renderer for TreeTableModel; it holds
		// selection, expansion and the root display settings.
		bwcUpTree = (JTreeTable.TreeTableCellRenderer) bwcUpTable
				.getDefaultRenderer(TreeTableModel.class);

		bwcUpTree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {

					public void valueChanged(TreeSelectionEvent e) {
						bwcTree_valueChanged(bwcUpTree, removeUpBWC);
					}
				});
		// The root is hidden, so the top-level nodes appear as the first rows, with handles for
		// expanding them.
		bwcUpTree.setRootVisible(false);
		bwcUpTree.setShowsRootHandles(true);
		bwcUpTree.putClientProperty("JTree.lineStyle", "Angled");

		bwcUpTree.setCellRenderer(new NavigationTreeCellRenderer());

		bwcDownTreeTableModel = new BWCTreeTableModel(pkg, 2);
		bwcDownTable = new JTreeTable(bwcDownTreeTableModel);
		bwcDownTable.setName("BWC Down TreeTable");
		configBWCTable(bwcDownTable);

		bwcDownScrollPane.getViewport().add(bwcDownTable, null);
		ContextMenuBridge.getInstance().initPopupMenu(bwcDownTable,
				downButtonPanel);
		bwcDownTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		bwcDownTree = (JTreeTable.TreeTableCellRenderer) bwcDownTable
				.getDefaultRenderer(TreeTableModel.class);
		bwcDownTree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {

					public void valueChanged(TreeSelectionEvent e) {
						bwcTree_valueChanged(bwcDownTree, removeDownBWC);

					}
				});
		bwcDownTree.setRootVisible(false);
		bwcDownTree.setShowsRootHandles(true);
		bwcDownTree.putClientProperty("JTree.lineStyle", "Angled");

		bwcDownTree.setCellRenderer(new NavigationTreeCellRenderer());

		JComboBox pirUpMeterComboBox = createPirComboBox();
		pirUpMeterComboBox.setName("SmartNETPackagePropertiesDialog.pirUpMeterComboBox");
		// Column 2 gets an editable combo, so a PIR can be typed or Unlimited picked;
		// ComboBoxCellEditor returns the typed text.
		bwcUpTable.getColumnModel().getColumn(2).setCellEditor(
				new ComboBoxCellEditor(pirUpMeterComboBox));

		JComboBox pirDownMeterComboBox = createPirComboBox();
		pirDownMeterComboBox.setName("SmartNETPackagePropertiesDialog.pirDownMeterComboBox");
		bwcDownTable.getColumnModel().getColumn(2).setCellEditor(
				new ComboBoxCellEditor(pirDownMeterComboBox));

		// Column 3 is a button that opens a picker over the first upstream global controllers
		// array. A chosen controller's name is written to the cell, and editing stops whether or
		// not a controller was chosen.
		bwcUpTable.getColumnModel().getColumn(3).setCellEditor(
				new ButtonCellEditor() {

					public void actionPerformed(ActionEvent event) {
						GlobalController controller = openGlobalControllersSelectionDialog(
								primaryUpPriorityPanel,
								getPolicy().getPolicySettings()
										.getUpstreamGlobalControllersArray()[0],
								getPolicy().getPolicySettings().isVirtualLinksMode());

						if (controller != null) {
							setNewValue(controller.getName());
						}
						stopCellEditing();
					}
				});

		bwcDownTable.getColumnModel().getColumn(3).setCellEditor(
				new ButtonCellEditor() {

					public void actionPerformed(ActionEvent event) {
						GlobalController controller = openGlobalControllersSelectionDialog(
								primaryDownPriorityPanel,
								getPolicy().getPolicySettings()
										.getDownstreamGlobalControllersArray()[0],
								getPolicy().getPolicySettings().isVirtualLinksMode());

						if (controller != null) {
							setNewValue(controller.getName());
						}
						stopCellEditing();
					}
				});

		// A single assurance combo holding 1 to 9 and Persistent serves as the column 4 editor of
		// both tables.
		JComboBox assuranceMeterComboBox = new JComboBox();

		assuranceMeterComboBox.setFont(bwcUpTable.getFont());
		assuranceMeterComboBox.setBorder(BorderFactory.createEmptyBorder());

		FontMetrics fm = assuranceMeterComboBox
				.getFontMetrics(assuranceMeterComboBox.getFont());
		// Column 4's preferred width is the pixel width of the text Persistent in the table's
		// font.
		int meterWidth = fm.stringWidth("Persistent");

		bwcUpTable.getColumnModel().getColumn(4).setPreferredWidth(meterWidth);
		bwcDownTable.getColumnModel().getColumn(4).setPreferredWidth(meterWidth);
		meterWidth = fm.stringWidth("Persistent") > (meterWidth + 20) ? fm
				.stringWidth("Persistent") : meterWidth + 20;

		// The same loop fills the subscriber priority combos with 1 to 9; 10 is appended to them
		// further down, so they list 1 to 10, while the assurance editor ends with Persistent
		// instead.
		for (int i = 1; i <= 9; i++) {
			assuranceMeterComboBox.addItem(i + "");
			upPriorityComboBox.addItem(i + "");
			downPriorityComboBox.addItem(i + "");
		}

		assuranceMeterComboBox.addItem("Persistent");

		bwcUpTable.getColumnModel().getColumn(4).setCellEditor(
				new DefaultCellEditor(assuranceMeterComboBox));
		bwcDownTable.getColumnModel().getColumn(4).setCellEditor(
				new DefaultCellEditor(assuranceMeterComboBox));

		// When a table has rows, every tree row is expanded and the first row is selected. The
		// loop rereads getRowCount on each pass, so rows revealed by an expansion are expanded as
		// well.
		if (bwcUpTable.getModel().getRowCount() > 0) {
			for (int row = 0; row < bwcUpTree.getRowCount(); row++) {
				bwcUpTree.expandRow(row);
			}
			bwcUpTable.setRowSelectionInterval(0, 0);
		}
		if (bwcDownTable.getModel().getRowCount() > 0) {
			for (int row = 0; row < bwcDownTree.getRowCount(); row++) {
				bwcDownTree.expandRow(row);
			}
			bwcDownTable.setRowSelectionInterval(0, 0);
		}
		
		upPriorityComboBox.addItem("10");
		downPriorityComboBox.addItem("10");
		
		// The priority combos then select the primary BWCs' current assurance levels as strings; a
		// level outside 1 to 10 matches no item and leaves the selection unchanged.
		upPriorityComboBox.setSelectedItem(Integer.toString(pkg.getPrimaryBWC(
				1).getAssuranceLevel().getValue()));
		downPriorityComboBox.setSelectedItem(Integer.toString(pkg.getPrimaryBWC(
				2).getAssuranceLevel().getValue()));

	}

	/**
	 * Copies the array into a list for the selection dialog, with position 0 replaced by
	 * GlobalControllersArray.DUMMY_GC_IN_VL_MODE in virtual links mode. Returns the chosen
	 * controller, or null when the dialog yields none; both callers check for null.
	 */
	private GlobalController openGlobalControllersSelectionDialog(JPanel panel,
			GlobalControllersArray array, boolean isVirtualLinkMode) {
		ArrayList arrayList = new ArrayList();

		for (int i = 0; i < array.getSize(); i++) {
			try {
				if (isVirtualLinkMode && i == 0) {
					arrayList.add(GlobalControllersArray.DUMMY_GC_IN_VL_MODE);
				} else {
					arrayList.add(array.getAt(i));
				}
			} catch (ItemNotFoundException e) {
				logcat.error("Got item not found exception when iterating over array - should not happen", e);
				throw new RuntimeException(
						"Got item not found exception when iterating over array - should not happen");
			}
		}

		return (GlobalController) SelectionDialogUtil.openSelectionDialog(
				panel, arrayList, "Global Controllers", null);
	}

	/**
	 * Requires bwcUpTable to exist, because the combo borrows that table's font; the downstream
	 * PIR combo therefore uses the upstream table's font too.
	 */
	private JComboBox createPirComboBox() {
		JComboBox pirMeterComboBox = new JComboBox();
		pirMeterComboBox.setEditable(true);
		((JTextField) pirMeterComboBox.getEditor().getEditorComponent())
				.setBorder(BorderFactory.createEmptyBorder());
		pirMeterComboBox.setFont(bwcUpTable.getFont());
		pirMeterComboBox.addItem(UNLIMITED);
		pirMeterComboBox.setBorder(BorderFactory.createEmptyBorder());

		return pirMeterComboBox;
	}

	/**
	 * Sets widths for columns 0 to 3 only; column 4 gets its width in setBWControllers, and the
	 * last column absorbs any resizing.
	 */
	private void configBWCTable(JTreeTable bwcTable) {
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

	public void setDescription(String description) {
		// Moving the caret to 0 shows a long description from its start.
		getDescriptionTextArea().setText(description);
		getDescriptionTextArea().setCaretPosition(0);
	}

	/**
	 * Adds the add-on number (raw index minus MAX_POLICY_APPLY_PACKAGES) as a combo item and
	 * selects it, and stores the raw index; doDefaultOkAction later compares the two forms.
	 */
	public void setIndex(int index) {
		indexComboBox.addItem(Integer.toString(index - Policy.MAX_POLICY_APPLY_PACKAGES));
		indexComboBox.setSelectedItem(Integer.toString(index - Policy.MAX_POLICY_APPLY_PACKAGES));
		packageIndex = Integer.toString(index);
	}

	public void setResolution(byte resolution) {
		
	}

	/**
	 * Overrides Component.setName, so setting this dialog's name fills the package name field.
	 */
	public void setName(String name) {
		getNameTextField().setText(name);
	}

	/**
	 * Loads a package into the dialog; with null it only clears pkg and returns. It needs
	 * getPolicy() and the combo models from updateUiWithPolicy, because calendar and VAS entries
	 * are selected by name.
	 */
	public void setAddOnPackage(com.lorsaza.apps.engage.policy.Package thisPack) {
		int unusedIndex = -1;
		pkg = thisPack;

		if (thisPack == null) {
			return;
		}

		// Scans raw indices from MAX_POLICY_APPLY_PACKAGES + 1 to MAX_POLICY_APPLY_PACKAGES +
		// MAX_ADD_ON_PACKAGES and lists each unused one by its add-on number. Example: if add-on
		// numbers 1 and 2 are taken, both the first item and the selection are 3. When none is
		// free, "-1" is requested, which matches no item.
		for (int i = (Policy.MAX_POLICY_APPLY_PACKAGES + 1); i <= (Policy.MAX_POLICY_APPLY_PACKAGES + Policy.MAX_ADD_ON_PACKAGES); i++) {
			if (getPolicy().getPackageList().isPackageIndexUsed(i) == false) {
				indexComboBox.addItem("" + (i- Policy.MAX_POLICY_APPLY_PACKAGES));

				if (unusedIndex == -1) {
					unusedIndex = i - Policy.MAX_POLICY_APPLY_PACKAGES;
				}
			}
		}

		indexComboBox.setSelectedItem(Integer
				.toString(unusedIndex));
		// The user cannot change the index in this dialog.
		indexComboBox.setEnabled(false);
		
		// A calendar index of -1 means no override; any other index is selected by the name of
		// that calendar.
		if (pkg.getCalendarIndex() == -1) {
			calendarComboBox.setSelectedItem(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE);
		} else {
			calendarComboBox.setSelectedItem(getPolicy().getCalendarList().get(pkg.getCalendarIndex()).getName());
		}
		// The VAS selection comes first, then the BWC tables, then the title (which embeds the
		// package name), and finally the quota panel receives the package.
		updateVASFwdTable();
		setBWControllers();
		setTitle(getDefaultTitle() + " for \"" + pkg.getName() + "\"");
		myQuotaManagmentPanel.setPackage(pkg);
	}

	private void updateVASFwdTable() {
		// -1 selects the no-override entry; any other index is resolved to the name of its traffic
		// forwarding table. The combo is enabled only while VAS mode is on.
		int vasTableIndex = pkg.getVasTableIndex();
		VasConfig vasConfig = getPolicy().getPolicySettings().getVasConfig();
		
		if (vasTableIndex != -1) {
			Object vasTableName = ((TrafficForwardingTable) vasConfig.getTrafficForwardingTables().get(vasTableIndex)).getName();
			vasTableComboBox.setSelectedItem(vasTableName);
		} else {
			vasTableComboBox.setSelectedItem(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE);
		}

		vasTableComboBox.setEnabled(vasConfig.isVasModeEnabled());
	}

	/**
	 * Adapts the dialog to a package with unknown subscribers. It removes the quota tab if
	 * present, disables name, description and index, removes each direction's primary node from
	 * the models, and hides the sub-BWC add buttons and the priority controls. The models must
	 * already exist; canAddBWC adds 2 to its count for such packages to account for the two
	 * removed primaries.
	 */
	private void makeUnknownSubsModifications() {
		List tabComponents = Arrays.asList(getTabbedPane().getComponents());

		if (tabComponents.contains(myQuotaManagmentPanel)) {
			getTabbedPane().remove(myQuotaManagmentPanel);
		}

		getNameTextField().setEnabled(false);
		getDescriptionTextArea().setEnabled(false);

		indexComboBox.setEnabled(false);

		BWCTreeTableNode downRoot = (BWCTreeTableNode) bwcDownTreeTableModel
				.getRoot();
		BWCTreeTableNode downPrimary = (BWCTreeTableNode) downRoot
				.getFirstChild();
		BWCTreeTableNode upRoot = (BWCTreeTableNode) bwcUpTreeTableModel
				.getRoot();
		BWCTreeTableNode upPrimary = (BWCTreeTableNode) upRoot.getFirstChild();

		bwcDownTreeTableModel.removeBWCItem(downPrimary);
		bwcUpTreeTableModel.removeBWCItem(upPrimary);

		addDownBWC.setVisible(false);
		addUpBWC.setVisible(false);
		upPriorityComboBox.setVisible(false);
		downPriorityComboBox.setVisible(false);
		downPriorityLabel.setVisible(false);
		upPriorityLabel.setVisible(false);
	}

	/**
	 * Verifies whether a certain BWC tree (down or up one) contains only legal
	 * and correct BWCs
	 * 
	 * @param bwcTreeTableModel
	 *            BWC tree contents
	 * @return <code>true</code> if all BWCs are valid
	 */
	private boolean validateBWCSetup(BWCTreeTableModel bwcTreeTableModel) {
		// The cap for sub-controller PIRs starts at 1,000,000. For known subscribers it is
		// replaced by the primary's PIR once the primary passes its own check; for example, a
		// primary PIR of 8000 makes any sub-controller above 8000 fail.
		long totalPir = 1000000L;

		if (!pkg.isUnknownSubs()) {
			BWCModelAdapter.BwcData primaryBwcData = bwcTreeTableModel
					.getBWCItem(-1);

			if (primaryBwcData != null) {
				totalPir = primaryBwcData.getPirValue();

				if (!validateBWC(primaryBwcData, totalPir)) {
					return false;
				}
			}
		}

		/* iterating all tree nodes */
		BWCTreeTableNode root = (BWCTreeTableNode) bwcTreeTableModel.getRoot();

		// Every other node is checked breadth-first, skipping the root and the primary; the first
		// failure stops the walk.
		for (Enumeration nodes = root.breadthFirstEnumeration(); nodes
				.hasMoreElements();) {
			BWCTreeTableNode node = (BWCTreeTableNode) nodes.nextElement();

			if (node == root) {
				continue;
			} else if (!node.getBwcData().isPrimary()) {
				if (!validateBWC(node.getBwcData(), totalPir)) {
					return false;
				}
			}
		}
		return true; // no error
	}

	/**
	 * Runs three checks and keeps only the message of the last one that fails: the ranges (PIR
	 * from 16 to 1,000,000, CIR at most 1,000,000), CIR between 0 and PIR, and, for
	 * sub-controllers, PIR at most totalPir. Example: CIR 2000 and PIR 1000 on a sub-controller
	 * with totalPir 800 fail the second and third checks, and only the PIR message is shown.
	 */
	private boolean validateBWC(BWCModelAdapter.BwcData bwcData, long totalPir) {
		long cir = bwcData.getCirValue();
		long pir = bwcData.getPirValue();
		ResourceMessage resMsg = null;
		
		if ((cir > 1000000L)
				|| (pir > 1000000L)
				|| (pir < 16L)) {
			resMsg = getMessage("illegal.meter.max", new Object[] {
					"16",
					"1000000" });
		}
		if ((cir < 0) || (cir > pir)) {
			resMsg = getMessage("illegal.meter.cir_value");
		}
		
		if (bwcData.isSubBWController() && (pir > totalPir)) {
			resMsg = getMessage("illegal.meter.pir", new Object[] { bwcData.getName(),
					"" + totalPir });
		}
		if (resMsg != null) {
			Toolkit.getDefaultToolkit().beep();
			resMsg.showMessageDialog();
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the number of BWCs equals Policy.MAX_BW_CONTROLLERS, and only on exact
	 * equality. The node counts include each table's root, hence the minus 2. For unknown
	 * subscribers 2 is added because the primaries were removed. Example: 5 nodes downstream and 4
	 * upstream give 7 BWCs.
	 */
	private boolean canAddBWC() {
		int nodeCount = bwcDownTreeTableModel.getNodeCount();
		nodeCount += bwcUpTreeTableModel.getNodeCount();

		if (pkg.isUnknownSubs()) {
			nodeCount += 2;
		}

		if ((nodeCount - 2) == Policy.MAX_BW_CONTROLLERS) {
			return true;
		}
		return false;
	}

	/**
	 * Names must be unique across both directions, so both passes share one set, and the duplicate
	 * message is shown once, here.
	 */
	private boolean validateBWCNames(BWCTreeTableModel downBwcTreeTableModel,
			BWCTreeTableModel upBwcTreeTableModel) {
		HashSet names = new HashSet();

		if (validateBWCNames(downBwcTreeTableModel, names)
				&& validateBWCNames(upBwcTreeTableModel, names)) {
			return true;
		}
		Toolkit.getDefaultToolkit().beep();
		ResourceMessage resMsg = getMessage("policy.bwc.duplicate");
		resMsg.showMessageDialog();
		return false;
	}

	/**
	 * Adds each non-root node's name to names and fails on the first repeat. The comparison is
	 * exact and case sensitive, unlike getNewBWCName, which ignores case and surrounding spaces.
	 */
	private boolean validateBWCNames(BWCTreeTableModel bwcTreeTableModel,
			HashSet names) {
		BWCTreeTableNode root = (BWCTreeTableNode) bwcTreeTableModel.getRoot();

		for (Enumeration nodes = root.breadthFirstEnumeration(); nodes
				.hasMoreElements();) {
			BWCTreeTableNode node = (BWCTreeTableNode) nodes.nextElement();

			if (node == root) {
				continue;
			}
			String name = node.getBwcData().getName();
			if (names.contains(name)) {
				return false;
			} else {
				names.add(name);
			}
		}
		return true;
	}

	/**
	 * Split mode is reported only when the system topological mode is 1.
	 */
	protected boolean isSplitModeEnabled() {
		if (getPolicy().getPolicySettings().getSystemTopologicalMode() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tab indexes count every tab in the pane, including any the base dialog added.
	 */
	public void setTab(int i) {
		getTabbedPane().setSelectedIndex(i);
	}

	public int getTabCount() {
		return getTabbedPane().getTabCount();
	}

    /**
     * Chooses the tree and model for the controller's direction (1 for upstream, any other value
     * for downstream). Walking breadth-first below the root, it expands, scrolls to and selects
     * each node that passes the name test below, so if several pass, the last one stays selected.
     */
    public void selectBwc(BWController bwc) {
        JTreeTable.TreeTableCellRenderer bwcTree;
        BWCTreeTableModel bwcTreeTableModel;
        BWCTreeTableNode root;
        
        if (bwc.getDirection() == 1) {
            bwcTree = bwcUpTree;
            bwcTreeTableModel = bwcUpTreeTableModel;
            root = (BWCTreeTableNode) bwcTreeTableModel.getRoot();
        } else {
            bwcTree = bwcDownTree;
            bwcTreeTableModel = bwcDownTreeTableModel;
            root = (BWCTreeTableNode) bwcTreeTableModel.getRoot();
        }
        
        for (Enumeration nodes = root.breadthFirstEnumeration(); nodes
                .hasMoreElements();) {
            BWCTreeTableNode node = (BWCTreeTableNode) nodes.nextElement();
            if (node == root) {
                continue;
            }
            if (node.getBwcData().getName() == bwc.getName()) {
                TreePath tp = new TreePath(node.getPath());
                // Now expand the path to the selected node; scroll; and
                // select.
                bwcTree.expandPath(tp);
                bwcTree.scrollPathToVisible(tp);
                bwcTree.setSelectionPath(tp);
            }
        }
    }
}
