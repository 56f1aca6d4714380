/*
 * Swing dialog for browsing the policy's protocols in a filterable list on the left and editing
 * the selected protocol's elements in a sortable table on the right. The filter combo decides
 * which list model is built. Each change of list selection rebuilds the table model, the sorter
 * and the column editors through updateRightSideInfo. Before the filter changes, a protocol is
 * added, the dialog closes or the list selection moves, any open cell edit is stopped and the
 * whole protocol list is checked with the EMF Diagnostician. The first error or warning is shown
 * to the user, and edits mark the policy dirty through Policy.setDirty.
 */
package com.lorsaza.apps.engage.console.protocol;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.client.ui.engage.EmbeddedPanel;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.SelectionDialogUtil;
import com.cisco.scasbb.client.ui.engage.ServConfEditor2;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.BasicListCellRenderer;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.model.ProtocolArrayListModel;
import com.lorsaza.apps.console.model.ProtocolTableModel;
import com.lorsaza.apps.console.model.TableSorter;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFamiliesManager;
import com.lorsaza.apps.engage.policy.ProtocolFamily;
import com.lorsaza.apps.engage.policy.ProtocolFilter;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.swing.table.ButtonCellEditor;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * The dialog to manage configured Protocol list and Protocol elements
 */
public class ProtocolsDialog extends ConsoleDefaultDialog {

	/**
	 * Labels for the built-in filters, in the same order as the first five entries of
	 * getProtocolFilters. getProtocolFilterNames appends family names after these, so a combo
	 * index can be used directly as an index into the filter list.
	 */
	private static final String[] FILTER_NAMES = {
		"(Show All)", 
		"Generic Protocols Filter", 
		"IP Protocols Filter", 
		"Port-Based Protocols Filter", 
		"Signature-Based Protocols Filter"};

	

	private static Category logcat = Category
	.getInstance(ProtocolsDialog.class);

	private JButton addButton = new JButton();

	private JButton addProtocolButton = new JButton();

	/**
	 * Decides whether the element remove button is enabled when the table has rows.
	 * updateRightSideInfo sets it back to true each time a protocol is shown.
	 */
	private boolean allowConfig = true;

	private JPanel basePanel = new JPanel();
	
	private JButton editProtocolButton = new JButton();

	/**
	 * Used only to build the first list model in updateUiWithPolicy; later combo changes pass
	 * their filter straight to initProtocolListModel and leave this field as it was.
	 */
	private ProtocolFilter filter;

	private JComboBox filterCombo = new JComboBox();

	private DefaultComboBoxModel filterComboModel = new DefaultComboBoxModel();

	private FlowLayout itemsButtonLayout = new FlowLayout();

	private JToolBar itemsButtonPanel = new JToolBar();

	private BorderLayout itemsLayout = new BorderLayout();

	private JPanel itemsPanel = new JPanel();

	private JScrollPane itemsTableScrollPane = new JScrollPane();

	private JScrollPane leftScrollPane = new JScrollPane();

	private JTabbedPane leftTabbedPane = new JTabbedPane();

	private BasicListCellRenderer listCellRenderer = new BasicListCellRenderer();

	private BorderLayout packagesLayout = new BorderLayout();

	/**
	 * Replaced by a new instance each time initProtocolListModel runs; list indices of
	 * protocolList refer to this model.
	 */
	private ProtocolArrayListModel protocolArrayListModel = null;

	private JTable protocolItemsTable = new JTable();

	/**
	 * Not created with the other fields because initProtocolList builds a new JList on each filter
	 * change and swaps it into the left scroll pane.
	 */
	private JList protocolList;
	
	private JToolBar protocolsButtonPanel = new JToolBar();

	private JPanel protocolsPanel = new JPanel();

	/**
	 * Rebuilt for each selected protocol; rows here are model rows, which can differ from table
	 * rows once sorting applies.
	 */
	private ProtocolTableModel protocolElementsTableModel = null;

	private JButton removeButton = new JButton();

	private JButton removeProtocolButton = new JButton();

	private JTabbedPane rightTabbedPane = new JTabbedPane();

	/**
	 * Wraps the element table model; view rows must pass through modelIndex before they are used
	 * against protocolElementsTableModel.
	 */
	private TableSorter sorter = null;

	private JSplitPane splitPane = new JSplitPane();

	/**
	 * Looked up by name in updateUiWithPolicy; they are the only IP protocol choices offered for
	 * an element that has a port range.
	 */
	protected IPProtocol TCP;
	protected IPProtocol UDP;

	/**
	 * Built lazily and cached by getProtocolFilters, so the protocol families are read once per
	 * dialog.
	 */
	private List protocolFilters;
	/**
	 * Preselection targets set by setInitialSelection; they are read each time the list model or
	 * the element table is rebuilt.
	 */
	private Protocol initialProtocol;
	private ProtocolElement initialProtocolElement;

	/**
	 * Creates new instance of <code>ProtocolsDialog</code> with the specified title,
	 * parent frame, and filter to display the initial set of configured Protocols
	 * and modality.
	 * 
	 * @param parent
	 *            parent frame of the dialog
	 * @param title
	 *            dialog title
	 * @param modal
	 *            defines if dialog should be modal or non-modal
	 * @param protocolFilter
	 *            filter used to display the initial set of Protocols
	 */
	public ProtocolsDialog(Frame parent, String title, boolean modal,
			ProtocolFilter protocolFilter) {
		super(parent, title, modal);
		this.filter = protocolFilter;
		// Builds and wires all components first, so that the toolbar below already holds the combo
		// and buttons when its minimum size is pinned to its preferred size.
		jbInit();
	    removeCancelButton();
	    setOkButtonText("Close", "Close");
		setSize(600, 400);
		setResizable(false);
        protocolsButtonPanel.setMinimumSize(protocolsButtonPanel
                .getPreferredSize());
	}


	/**
	 * Constructs modal <code>ProtocolsDialog</code> with the specified filter
	 * 
	 * @param protocolFilter
	 *            Filter to display the initial subset of Protocols
	 *            on dialog
	 */
	public ProtocolsDialog(ProtocolFilter protocolFilter) {
		// Null parent and empty title; the dialog is modal.
		this(null, "", true, protocolFilter);
	}

	/**
	 * Cancel behaves like the default OK action.
	 */
	public void doDefaultCancelAction() {
		// Routing cancel through OK means closing also runs validation, and the dialog stays open
		// while an error remains.
		doDefaultOkAction();
	}

	/**
	 * Stops cell editing and validates the protocols; the dialog is closed
	 * only if no validation error is found.
	 */
	public void doDefaultOkAction() {
		// Commits text being typed into a cell, so validation sees the value on screen.
		if (protocolItemsTable.getCellEditor() != null 
									&& protocolItemsTable.isEditing()) {
			protocolItemsTable.getCellEditor().stopCellEditing();
		}
		
		String errMsg = stopEditingAndValidate();
		// On a validation error the dialog stays open, and the offending protocol's list entry is
		// scrolled into view.
		if (errMsg != null) {
			scrollSelectionIntoView();
			promptResolveErrorMsg(errMsg);
			return;
		}
		super.doDefaultOkAction();
	}

	private void scrollSelectionIntoView() {
		protocolList.ensureIndexIsVisible(protocolList.getSelectedIndex());
	}

	/**
	 * Validates the policy's whole protocol list. Children are searched only when the overall
	 * severity is ERROR or WARNING, and the first child with either severity decides the message.
	 * For example, a WARNING result whose children are [OK, ERROR] returns the ERROR child's
	 * message. A null return means nothing to report.
	 */
	private String validateProtocols() {
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(getPolicy()
				.getProtocolList());

		if ((diagnostic.getSeverity() == Diagnostic.ERROR)
				|| (diagnostic.getSeverity() == Diagnostic.WARNING)) {
			logcat.debug(diagnostic.getMessage());
			for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
				Diagnostic childDiagnostic = (Diagnostic) i.next();
				switch (childDiagnostic.getSeverity()) {
				case Diagnostic.ERROR:
				case Diagnostic.WARNING:
					logcat.debug("\t" + childDiagnostic.getMessage());
					return getErrorMessage(childDiagnostic);
				default:
					continue;
				}
			}
		}
		return null;
	}

	/**
	 * Codes 3 and 5 get a message built from fixed positions in the diagnostic data: protocols at
	 * positions 1 and 2 for code 3, and protocols at 1 and 3 with elements at 2 and 4 for code 5.
	 * Any other code falls back to the diagnostic's own message.
	 */
	private String getErrorMessage(Diagnostic childDiagnostic) {
		List data = childDiagnostic.getData();
		switch (childDiagnostic.getCode()) {
		case 3: {
			Protocol p1 = (Protocol) data.get(1);
			Protocol p2 = (Protocol) data.get(2);
			return "Protocol ID uniqueness violation error: \n" + "Protocol '"
					+ p1.getName() + "' and protocol '" + p2.getName()
					+ "' have the same numeric ID: " + p1.getIndex();
		}
		case 5: {
			ProtocolElement protocolElement1 = (ProtocolElement) data.get(2);
			ProtocolElement protocolElement2 = (ProtocolElement) data.get(4);
			String peString = toFormattedString(protocolElement1);
			// Falls back to the second element when the first yields an empty string, which
			// happens when it is null or no table model exists yet.
			peString = (peString.equals("")) ? toFormattedString(protocolElement2)
					: peString;
			Protocol p1 = (Protocol) data.get(1);
			Protocol p2 = (Protocol) data.get(3);
			return "Item uniqueness violation error: duplicate Protocol Element "
					+ peString
					+ "\n"
					+ "This Protocol Element is contained in "
					+ "protocol '"
					+ p1.getName()
					+ "' and in protocol '"
					+ p2.getName()
					+ "'";
		}
		default:
			return childDiagnostic.getMessage();
		}
	}

	/**
	 * Renders columns 0 to 2 of the element through the static ProtocolTableModel.getValueAt as
	 * "<a, b, c>". It returns an empty string before any protocol has been shown or for a null
	 * element.
	 */
	private String toFormattedString(ProtocolElement element) {
		if (protocolElementsTableModel == null || element == null)
			return "";
		return "<"
				+ ProtocolTableModel.getValueAt(element, 0) + ", "
				+ ProtocolTableModel.getValueAt(element, 1) + ", "
				+ ProtocolTableModel.getValueAt(element, 2) + ">";
	}

	private void promptResolveErrorMsg(String msg) {
		promptMsgSafely("policy.protocol.resolve_error", msg);
	}
	
	private void promptErrorMsg(String msg) {
		promptMsgSafely("policy.protocol.error", msg);
	}
	
	/**
	 * A message is shown at once only on the event thread while the dialog is on screen. Otherwise
	 * it is queued with invokeLater, so it appears after the current events have been processed.
	 */
	private void promptMsgSafely(String type, String msg) {
		if (SwingUtilities.isEventDispatchThread() && isShowing())
			promptMsg(type, msg);
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					promptMsg(type, msg);
				}
			});
		}
	}

	private void promptMsg(String type, String msg) {
		Toolkit.getDefaultToolkit().beep();
		// Looks up the resource message by key and passes the text as its single argument.
		ResourceMessage resMsg = BaseDialog.getMessage(type,
				new Object[] { msg });
		resMsg.showMessageDialog();		
	}

	/**
	 * Updates dialog visual components with initial data
	 */
	protected void updateUiWithPolicy() {
		// Rebuilds the combo from the filter names, including any protocol families, once a policy
		// is available.
		filterComboModel = new DefaultComboBoxModel(getProtocolFilterNames()
				.toArray());
		filterCombo.setModel(filterComboModel);
		initProtocolListModel(filter);
		IPProtocolList ipProtocolList = getPolicy().getClassificationCfg()
				.getIpProtocolList();
		// Both lookups go through the policy's IP protocol list by name and are cached for
		// getValidIpProtocolChoices.
		TCP = (IPProtocol) ipProtocolList.findByName("TCP");
		UDP = (IPProtocol) ipProtocolList.findByName("UDP");
	}

	/**
	 * Opens the properties dialog on the selected protocol in edit mode (false). A result of 0
	 * applies the changes. If the new name contains '&', a message is shown and the name captured
	 * before the dialog opened is put back. The list is repainted and the right side refreshed
	 * whether or not the dialog was confirmed.
	 */
	private void editProtocolList() {
		if (protocolList.isSelectionEmpty())
			return;
		Protocol selectedProtocol = getSelectedProtocol();
		ProtocolPropertiesDialog protocolPropertiesDialog = new ProtocolPropertiesDialog();
		protocolPropertiesDialog.setPolicy(getPolicy());
		protocolPropertiesDialog.setModel(protocolArrayListModel);
		protocolPropertiesDialog.setProtocol(selectedProtocol, false);
		// Captured before updateProtocol runs, because afterwards the protocol already carries the
		// new name.
		String oldProtocolName = getSelectedProtocol().getName();
		if (protocolPropertiesDialog.showModal() == 0) {
			try {
				protocolPropertiesDialog.updateProtocol(selectedProtocol);
				String newProtocolName = getSelectedProtocol().getName();
				if(newProtocolName.contains("&"))
				{
					
						JPanel panel=new JPanel();
						JOptionPane.showMessageDialog(panel, "Protocol name cannot contain special character '&', your last changes will be reverted, Please enter valid name.","Protocol Error",JOptionPane.ERROR_MESSAGE);
						int i=0;
						if(i==0)
						{
							getSelectedProtocol().setName(oldProtocolName);
						}
									
				}
				else
					getSelectedProtocol().setName(newProtocolName);
			} catch (IllegalArgumentException exception) {
				// A rejected value from updateProtocol is logged and reported with the
				// policy.protocol.string message; the dialog itself stays open.
				logcat.error(exception.getMessage(), exception);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("policy.protocol.string");
				resMsg.showMessageDialog();
			}
		}
		protocolList.repaint();
		updateRightSideInfo();
	}

	/**
	 * Returns null when nothing is selected; otherwise it maps the list index into the current
	 * list model.
	 */
	private Protocol getSelectedProtocol() {
		if (protocolList.isSelectionEmpty())
			return null;
		return protocolArrayListModel.getProtocolAt(protocolList
				.getSelectedIndex());
	}

	/**
	 * Prefers the row being edited and falls back to the selected row, then maps that view row to
	 * a model row through the sorter. For example, with no edit and table row 2 selected, the
	 * result is the element at sorter.modelIndex(2). Returns null if neither row exists.
	 */
	private ProtocolElement getSelectedProtocolElement() {
		int row = -1;
		if ((row = protocolItemsTable.getEditingRow()) == -1
				&& (row = protocolItemsTable.getSelectedRow()) == -1)
			return null;
		return protocolElementsTableModel
				.getProtocolElementAt(sorter.modelIndex(row));
	}


	private Filter getProtocolFilterBySelectedIndex(int index) {
		return (Filter) getProtocolFilters().get(index);
	}

	/**
	 * Built-in labels come first, then one label per family from index 5 onward. For example, two
	 * non-hidden families named A and B give "A Protocols Filter" and "B Protocols Filter" at
	 * indices 5 and 6.
	 */
	private List getProtocolFilterNames() {
		List list = new ArrayList();
		list.addAll(Arrays.asList(FILTER_NAMES));
		List protocolFilters = getProtocolFilters();
		for (int i = FILTER_NAMES.length; i < protocolFilters.size(); i++) {
			list.add(((ProtocolFamily) protocolFilters
					.get(i)).getName()
					+ " Protocols Filter");
		}
		return list;
	}

	/**
	 * The five built-in filters come first in the same order as FILTER_NAMES. The non-hidden
	 * families are copied in after them on the first call only.
	 */
	private List getProtocolFilters() {
		if (protocolFilters != null)
			return protocolFilters;
		protocolFilters = new ArrayList();
		protocolFilters.add(ProtocolFilter.NULL_FILTER);
		protocolFilters.add(ProtocolFilter.GENERIC_PROTOCOL_FILTER);
		protocolFilters.add(ProtocolFilter.IP_PROTOCOL_FILTER);
		protocolFilters.add(ProtocolFilter.PORT_BASED_PROTOCOL_FILTER);
		protocolFilters.add(ProtocolFilter.SIG_BASED_PROTOCOL_FILTER);
		ProtocolFamiliesManager manager = getPolicy()
				.getProtocolFamiliesManager();
		protocolFilters.addAll(manager.getNonHiddenProtocolFamilies().asList());
		return protocolFilters;
	}

	/**
	 * Creates a new list model for the filter and picks the selection. An empty model clears it.
	 * With an initial protocol set, the first entry equal to it is selected, or nothing if no
	 * entry matches. Without one, index 0 is selected. The right side is refreshed explicitly
	 * because a cleared or unchanged selection may not reach the selection listener.
	 */
	private void initProtocolListModel(Filter protocolFilter) {
		protocolArrayListModel = new ProtocolArrayListModel(getPolicy(),
				protocolFilter);
		protocolList.setModel(protocolArrayListModel);
		if (protocolArrayListModel.getSize() == 0)
			protocolList.clearSelection();
		else {
			if (initialProtocol != null) {
				for (int i = 0; i < protocolArrayListModel.getSize(); i++) {
					if (protocolArrayListModel.getProtocolAt(i).equals(
							initialProtocol)) {
						protocolList.setSelectedIndex(i);
						break;
					}
				}
			} else
				protocolList.setSelectedIndex(0);
		}
		updateRightSideInfo();
		protocolList.requestFocus();
		scrollSelectionIntoView();
	}

	/**
	 * An empty table always disables element removal; otherwise allowConfig decides.
	 */
	private void updateButtons() {
		if (protocolItemsTable.getModel().getRowCount() == 0) {
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(allowConfig);
		}
	}

	/**
	 * Stops any cell edit, then rebuilds the right side for the selected protocol. With no
	 * selection, the table gets an empty model and the element and protocol edit buttons are
	 * disabled.
	 */
	private void updateRightSideInfo() {
		if (protocolItemsTable.getCellEditor() != null 
									&& protocolItemsTable.isEditing()) {
			protocolItemsTable.getCellEditor().stopCellEditing();
		}
		if (protocolList.isSelectionEmpty()) {
			protocolItemsTable.removeAll();
			rightTabbedPane.setEnabled(false);
			protocolItemsTable.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
			rightTabbedPane.setSelectedIndex(0);
			protocolItemsTable.setModel(new DefaultTableModel());
			removeProtocolButton.setEnabled(false);
			editProtocolButton.setEnabled(false);
			return;
		}
		rightTabbedPane.setEnabled(true);
		protocolItemsTable.setEnabled(true);
		addProtocolButton.setEnabled(true);
		removeProtocolButton.setEnabled(true);
		editProtocolButton.setEnabled(true);
		addButton.setEnabled(true);
		removeButton.setEnabled(true);
		allowConfig = true;
		protocolItemsTable.setEnabled(allowConfig);
		// Each protocol gets a new table model and sorter. Setting a new model makes JTable
		// recreate its columns, so the custom editors for columns 0, 1 and 2 must be attached
		// after setModel.
		protocolElementsTableModel = new ProtocolTableModel(getPolicy(),
				getSelectedProtocol());
		sorter = new TableSorter(protocolElementsTableModel);
		protocolItemsTable.setModel(sorter);
		sorter.setTableHeader(protocolItemsTable.getTableHeader());
		updateButtons();
		initButtonCellEditor(0);
		initButtonCellEditor(1);
		attachPortRangeCellEditor(protocolItemsTable);
		// Selects the first row by default; an initial element found below overrides this choice.
		if (protocolItemsTable.getModel().getRowCount() > 0) {
			protocolItemsTable.setRowSelectionInterval(0, 0);
		}
		// The initial element is never cleared, so every rebuild tries to select it again when the
		// shown protocol contains it.
		if (initialProtocolElement != null) {
			for (int row = 0; row < protocolElementsTableModel.getRowCount(); row++) {
				ProtocolElement protocolElement = protocolElementsTableModel.getProtocolElementAt(row);
				if (initialProtocolElement.equals(protocolElement)) {
					protocolItemsTable.setRowSelectionInterval(row, row);
					return;
				}
			}
			return;
		}
	}

	/**
	 * Gives column 2 a text editor that tries to parse the text with createPortRangeFromString,
	 * treating any exception as invalid. A format error is shown, but the edit is still committed
	 * through super.stopCellEditing.
	 */
	private void attachPortRangeCellEditor(JTable protocolItemsTable2) {
		protocolItemsTable.getColumnModel().getColumn(2).setCellEditor(
				new DefaultCellEditor(new JTextField()) {

					public boolean stopCellEditing() {
						// basic validation
						JTextField text = (JTextField) getComponent();
						if (!validatePortRangeString(text.getText())) {
							promptPortRangeFormatError(text.getText());
						}
						return super.stopCellEditing();
					}

					private boolean validatePortRangeString(String text) {
						try{
							protocolElementsTableModel
									.createPortRangeFromString(text);
							return true;
						}catch (Exception e) {
							return false;
						}
					}

				});

	}

	protected void promptPortRangeFormatError(String userValue) {
		Toolkit.getDefaultToolkit().beep();
		ResourceMessage resMsg = BaseDialog.getMessage(
				"policy.port.format",
				userValue);
		resMsg.showMessageDialog();
	}

	/**
	 * Runs when the combo selection changes. Nothing happens if the chosen filter is the same
	 * instance the list model already uses. A validation error is shown but does not stop the
	 * switch. A new JList is then built and filled with a model for the new filter.
	 */
	protected void filterCombo_actionPerformed() {
		if (protocolItemsTable.getCellEditor() != null 
									&& protocolItemsTable.isEditing()) {
			protocolItemsTable.getCellEditor().stopCellEditing();
		}
		Filter newFilter = getProtocolFilterBySelectedIndex(filterCombo
				.getSelectedIndex());
		if (newFilter == protocolArrayListModel.getProtocolsFilter())
			return;
		
		String errMsg = stopEditingAndValidate();
		if (errMsg != null) {
			scrollSelectionIntoView();
			promptErrorMsg(errMsg);
		}
		initProtocolList();
		initProtocolListModel(newFilter);
	}

	/**
	 * Appends a blank protocol element to the shown protocol and marks the policy dirty. The last
	 * row is then selected, scrolled into view and focused, so the user can fill it in straight
	 * away.
	 */
	void addButton_actionPerformed() {
		ProtocolElement element = ClassificationFactory.eINSTANCE
				.createProtocolElement();

		Policy.setDirty(getPolicy(), true);

		if (protocolItemsTable.getCellEditor() != null && protocolItemsTable.isEditing())
			protocolItemsTable.getCellEditor().stopCellEditing();
		protocolElementsTableModel.addProtocolElement(element);
		
		int rowIndex = protocolElementsTableModel.getRowCount() - 1;
		if (rowIndex >= 0) {
			protocolItemsTable.setRowSelectionInterval(rowIndex, rowIndex);
			protocolItemsTable.scrollRectToVisible(protocolItemsTable
					.getCellRect(rowIndex, 0, true));
			protocolItemsTable.requestFocus();
		}

		updateButtons();		
	}
	
	/**
	 * Refuses to start while the current protocols fail validation. Otherwise it creates a
	 * protocol with a unique default name based on "Protocol" and adds it to the list model before
	 * the properties dialog opens. On confirm, the properties are applied and the last list entry
	 * is selected. On cancel, the entry at the last list index is removed again.
	 */
	void addProtocolButton_actionPerformed() {
		if (protocolItemsTable.getCellEditor() != null 
									&& protocolItemsTable.isEditing())
			protocolItemsTable.getCellEditor().stopCellEditing();
		
		String errMsg = stopEditingAndValidate();
		if (errMsg != null) {
			scrollSelectionIntoView();
			promptResolveErrorMsg(errMsg);
			return;
		}
		// UniqueNameGenerator derives the name from the names of all protocols in the policy, not
		// only those the current filter shows.
		String defaultName = UniqueNameGenerator.nextName("Protocol",
				getPolicy().getProtocolList().getProtocols().iterator());
		Protocol protocol = ClassificationFactory.eINSTANCE.createProtocol();
		protocol.setName(defaultName);
		ProtocolPropertiesDialog protocolPropertiesDialog = new ProtocolPropertiesDialog();
		protocolPropertiesDialog.setPolicy(getPolicy());
		protocolPropertiesDialog.setModel(protocolArrayListModel);
		protocolPropertiesDialog.setProtocol(protocol, true);

		addProtocolToModel(protocol);
		
		if (protocolPropertiesDialog.showModal() == 0) {
			protocolPropertiesDialog.updateProtocol(protocol);
			Policy.setDirty(getPolicy(), true);
			updateRightSideInfo();
			int listIndex = protocolArrayListModel.getSize() - 1;
			protocolList.setSelectedIndex(listIndex);
			protocolList.ensureIndexIsVisible(listIndex);
			// A new protocol whose name contains '&' is removed again and the policy stays
			// marked dirty, so other unsaved changes remain flagged.
			if(protocol.getName().contains("&"))
			{
				JPanel panel=new JPanel();
				JOptionPane.showMessageDialog(panel, "Protocol name cannot contain special character '&', your last changes will be reverted, Please enter valid name.","Protocol Error",JOptionPane.ERROR_MESSAGE);
				int i=0;
				if(i==0)
				{
					Policy.setDirty(getPolicy(), true);
					int lastIndex = protocolList.getSelectedIndex();
				if (lastIndex < 0)
					return;
					try {
						protocolArrayListModel.removeProtocol(protocolList.getSelectedIndex());
					} catch (ItemNotFoundException exception) {
						logcat.error(exception.getMessage(), exception);
					}
					
					lastIndex = Math.min(lastIndex, protocolArrayListModel.getSize() - 1);
					if (lastIndex >= 0)	{
						protocolList.setSelectedIndex(lastIndex);
						scrollSelectionIntoView();
					}
					updateRightSideInfo();
				}
						
			}
			
			
		} else {
			// A failed removal after cancel is swallowed, so the dialog simply continues.
			int listIndex = protocolArrayListModel.getSize() - 1;
			try {
				protocolArrayListModel.removeProtocol(listIndex);
			} catch (ItemNotFoundException e) {
				
			}
		}
	}

	/**
	 * Duplicate names and rejected values are reported to the user, and other exceptions are only
	 * logged. In every case the caller goes on to open the properties dialog.
	 */
	private void addProtocolToModel(Protocol protocol) {
		try {
			protocolArrayListModel.addProtocol(protocol);
		} catch (DuplicateItemException exception) {
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage("policy.protocol.duplicate");
			resMsg.showMessageDialog();
		} catch (IllegalArgumentException exception) {
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.protocol.string");
			resMsg.showMessageDialog();
		} catch (Exception exception) {
			logcat.error(exception.getMessage(), exception);
		}
	}

	void editProtocolButton_actionPerformed() {
		editProtocolList();
	}
	
	// component initialization
	void jbInit() {
		itemsButtonLayout.setAlignment(FlowLayout.RIGHT);
		FlowLayout fLayout = new FlowLayout();
		fLayout.setAlignment(FlowLayout.RIGHT);
		protocolsButtonPanel.setLayout(fLayout);
		protocolsButtonPanel.setFloatable(false);
		protocolsButtonPanel.setRollover(true);
		itemsPanel.setLayout(itemsLayout);
		Utils.normalizeButton(addButton);
		addButton.setActionCommand("add");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed();
			}
		});
		itemsButtonPanel.setLayout(itemsButtonLayout);
		itemsButtonPanel.setFloatable(false);
		itemsButtonPanel.setRollover(true);
		Utils.normalizeButton(removeButton);
		removeButton.setActionCommand("remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButton_actionPerformed();
			}
		});
		protocolsPanel.setLayout(packagesLayout);
		Utils.normalizeButton(editProtocolButton);
		editProtocolButton.setActionCommand("edit");
		editProtocolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editProtocolButton_actionPerformed();
			}
		});
		Utils.normalizeButton(removeProtocolButton);
		removeProtocolButton.setActionCommand("remove");
		removeProtocolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeProtocolButton_actionPerformed();
			}
		});
		Utils.normalizeButton(addProtocolButton);
		addProtocolButton.setActionCommand("add");
		addProtocolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addProtocolButton_actionPerformed();
			}
		});
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				this_componentResized(e);
			}
		});
		splitPane.add(leftTabbedPane, JSplitPane.LEFT);
		splitPane.add(rightTabbedPane, JSplitPane.RIGHT);
		rightTabbedPane.add(itemsPanel, "Protocol Elements");
		itemsPanel.add(itemsButtonPanel, BorderLayout.NORTH);
		// The prototype value sets the combo's width, so long family filter names do not widen the
		// toolbar.
		filterCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXX");
		filterCombo.setModel(filterComboModel);
		filterCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterCombo_actionPerformed();
			}
		});
		protocolsButtonPanel.add(filterCombo);
		itemsButtonPanel.add(addButton, null);
		itemsButtonPanel.add(removeButton, null);
		itemsPanel.add(itemsTableScrollPane, BorderLayout.CENTER);
		itemsTableScrollPane.getViewport().add(protocolItemsTable, null);
		leftTabbedPane.add(protocolsPanel, "Protocols");
		protocolsPanel.add(protocolsButtonPanel, BorderLayout.NORTH);
		protocolsButtonPanel.add(addProtocolButton, null);
		protocolsButtonPanel.add(removeProtocolButton, null);
		protocolsButtonPanel.add(editProtocolButton, null);
		assignButton(addButton);
		assignButton(removeButton);
		assignButton(addProtocolButton);
		assignButton(removeProtocolButton);
		assignButton(editProtocolButton);
		addButton.setToolTipText("Add Protocol Element");
		removeButton.setToolTipText("Delete Protocol Element");

		addProtocolButton.setToolTipText("Add Protocol");
		removeProtocolButton.setToolTipText("Delete Protocol");
		editProtocolButton.setToolTipText("Edit Protocol");
			
		// Must run before the left scroll pane is placed, since it creates protocolList and puts
		// it into that scroll pane.
		initProtocolList();
		protocolsPanel.add(leftScrollPane, BorderLayout.CENTER);
		protocolItemsTable
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		protocolItemsTable.getTableHeader().setReorderingAllowed(false);
		protocolItemsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				protocolItemsTable_valueChanged(e);
			}
		});
		ContextMenuBridge.getInstance().initPopupMenu(protocolItemsTable,
				itemsButtonPanel);
		BorderLayout bLayout = new BorderLayout();
		basePanel.setLayout(bLayout);
		basePanel.add(splitPane, BorderLayout.CENTER);
		this.getContentPane().add(basePanel);
		
	}

	/**
	 * Builds a new list each call. The custom selection model is installed before
	 * setSelectionMode, so the single-selection mode is applied to that model. The old list is
	 * removed from the viewport before the new one is added.
	 */
	private void initProtocolList() {
		protocolList = new JList();
		protocolList.setCellRenderer(listCellRenderer);
		protocolList.setAutoscrolls(true);
		protocolList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				protocolList_mouseClicked(e);
			}
		});
		
		protocolList.setSelectionModel(createSelectionModel());
		
		protocolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		protocolList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				protocolList_valueChanged(e);
			}
		});

		if (protocolsButtonPanel != null) {
			ContextMenuBridge.getInstance().initPopupMenu(protocolList,
					protocolsButtonPanel);
		}
		leftScrollPane.getViewport().removeAll();
		leftScrollPane.getViewport().add(protocolList, null);
	}
	

	/**
	 * Overrides setSelectionInterval so that a move of the list selection first stops editing and
	 * validates the current protocols. Asking for the row that is already the minimum selected
	 * index is ignored: with row 2 selected, a request for 2 returns at once, while a request for
	 * 4 validates, selects 4 and reports any error. The Runnable's init method copies the indices
	 * into its fields before it is queued.
	 */
	private ListSelectionModel createSelectionModel() {
		return new DefaultListSelectionModel() {

			public void setSelectionInterval(int index0, int index1) {
				if (getMinSelectionIndex() == index1)
					return; // DUMMY event

				String errMsg = stopEditingAndValidate();
				super.setSelectionInterval(index0, index1);
					if (errMsg != null) {
						promptErrorMsg(errMsg);
					}
					// apply the same selection again once pending events are processed
					SwingUtilities.invokeLater(new Runnable() {
						int idx0, idx1;

						public void run() {
							callSuperSetSelectionLater(idx0, idx1);
						}

						private Runnable init(int index0, int index1) { 
							idx0 = index0;
							idx1 = index1;
							return this;
						}
					}.init(index0, index1));
				}
			
			// Needed because inside the anonymous Runnable, super would not refer to the selection
			// model. This path also skips the guard and the validation of the override.
			private void callSuperSetSelectionLater(int index0, int index1) {
				super.setSelectionInterval(index0, index1);
			}

		};
	}

	/**
	 * Stops cell editing and validates the protocol list
	 * 
	 * @return validation error
	 */
	protected String stopEditingAndValidate() {
		// Shared by the OK, add protocol, filter and list selection paths, so all of them commit
		// pending cell text before the model is validated.
		if (protocolItemsTable.getCellEditor() != null && protocolItemsTable.isEditing())
			protocolItemsTable.getCellEditor().stopCellEditing();
		return validateProtocols();
	}

	/**
	 * Any change of row selection commits an open cell edit, so a value is not left in an editor
	 * for a row that is no longer selected.
	 */
	void protocolItemsTable_valueChanged(ListSelectionEvent e) {
		if (protocolItemsTable.getCellEditor() != null && protocolItemsTable.isEditing()) {
			protocolItemsTable.getCellEditor().stopCellEditing();
		}
	}
	
	/**
	 * A double click opens the editor only when it lands on the entry that is already selected.
	 */
	void protocolList_mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2
				&& protocolList.getSelectedIndex() == protocolList
						.locationToIndex(e.getPoint()))
			editProtocolList();
	}

	/**
	 * Adjusting events are skipped, so the right side is rebuilt once per final selection.
	 */
	void protocolList_valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			// multiple events will be fired, so we ignore unselection
			// or any intermedate range adjustment
			return;
		if (protocolList.isSelectionEmpty()) {
			updateRightSideInfo();
			return;
		}
		
		scrollSelectionIntoView();
		updateRightSideInfo();
	}

	/**
	 * The editing row is captured before the edit is stopped, because stopping it clears that row.
	 * After confirmation, the selected row is the fallback. The element is removed by its sorter
	 * model index, and the same view row is selected again, clamped to the new size: with 3 rows,
	 * removing row 2 selects min(2, 1) = 1.
	 */
	void removeButton_actionPerformed() {
		int lastRow = -1;
		if (protocolItemsTable.getCellEditor() != null 
									&& protocolItemsTable.isEditing()) {
			lastRow = protocolItemsTable.getEditingRow();
			protocolItemsTable.getCellEditor().stopCellEditing();
		}
		ResourceMessage resMsg = BaseDialog
				.getMessage("policy.protocol_element.remove");
		int option = resMsg.showConfirmDialog(0);
		if (option == JOptionPane.OK_OPTION) {
			lastRow = lastRow >= 0 ? lastRow : protocolItemsTable
							.getSelectedRow();
			if (lastRow < 0)
				return;
			Policy.setDirty(getPolicy(), true);
			protocolElementsTableModel.removeProtocolElement(sorter.modelIndex(lastRow));
			lastRow = Math.min(lastRow, protocolElementsTableModel
					.getRowCount() - 1);
			if (lastRow >= 0)
				protocolItemsTable.setRowSelectionInterval(lastRow, lastRow);

			updateButtons();
		}
	}

	/**
	 * Calls getName on the selected protocol right away, so this relies on the button being
	 * disabled when the list has no selection, as updateRightSideInfo does. Services that use the
	 * protocol need a second confirmation. On removal, the referrers are removed first, then the
	 * list entry, and the selection moves to the same index clamped to the new size.
	 */
	void removeProtocolButton_actionPerformed() {
		Protocol protocol = getSelectedProtocol();
		ResourceMessage resMsg = BaseDialog.getMessage(
				"policy.protocol.remove", protocol.getName());
		int option = resMsg.showConfirmDialog(0);
		if (option == JOptionPane.OK_OPTION) {
			boolean removeProtocol = true;
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(protocol,
					getPolicy().getClassificationCfg().getServiceList());
			// check for cross references:
			if (crossReferences != null && !crossReferences.isEmpty()) {
				resMsg = BaseDialog.getMessage("policy.protocol.references",
						protocol.getName());
				option = resMsg.showConfirmDialog(0);
				if (option == JOptionPane.OK_OPTION)
					removeProtocol = true;
				else
					removeProtocol = false;
			}
			if (removeProtocol) {
				Policy.setDirty(getPolicy(), true);
				int lastIndex = protocolList.getSelectedIndex();
				if (lastIndex < 0)
					return;
				ClassificationModelHelper.removeReferrers(crossReferences);
				try {
					protocolArrayListModel.removeProtocol(protocolList
							.getSelectedIndex());
				} catch (ItemNotFoundException exception) {
					logcat.error(exception.getMessage(), exception);
				}

				lastIndex = Math.min(lastIndex, protocolArrayListModel
						.getSize() - 1);
				protocolList.repaint();
				if (lastIndex >= 0) {
					protocolList.setSelectedIndex(lastIndex);
					scrollSelectionIntoView();
				}
				updateRightSideInfo();
				// Update active Service Configuration in Engage Perspective
				ServConfEditor2 editor = EngagePlugin.getDefault()
						.getServConfViewManager().getActiveServConfEditor();
				if (editor != null) {
					editor.refreshPolicyView();
				}
			}
		}
	}
	/**
	 * Enforces a minimum size of 260 by 200 by resizing the component back whenever a resize goes
	 * below either limit.
	 */
	void this_componentResized(ComponentEvent e) {
		Component component = e.getComponent();
		if (component.getWidth() < 260) {
			component.setSize(260, component.getHeight());
		}
		if (component.getHeight() < 200) {
			component.setSize(component.getWidth(), 200);
		}
	}
	
	/**
	 * Offers every signature in the policy, with the current element's signature preselected.
	 */
	private Signature openSignatureSelectionDialog() {
		return (Signature) SelectionDialogUtil.openSelectionDialog(basePanel,
				getPolicy().getClassificationCfg().getSignatureList().getSignatures(), "Signature",
				getSelectedProtocolElement().getSignature());
	}
	
	/**
	 * Installs a button editor on the given column. It opens the signature chooser for column
	 * value 0 and the IP protocol chooser for 1, then stops editing so the chosen value is
	 * committed to the model.
	 */
	private void initButtonCellEditor(int column) {
		protocolItemsTable.getColumnModel().getColumn(column).setCellEditor(
				new ButtonCellEditor() {
					public void actionPerformed(ActionEvent arg0) {
						switch (this.column) {
						case 0:
							setNewValue(openSignatureSelectionDialog());
							break;
						case 1:
							setNewValue(openIPProtocolSelectionDialog());
							break;
						default:
							break;
						}
						stopCellEditing();
					}
				});
	}

	/**
	 * Opens an SWT selection dialog in the shell that hosts the Swing panel, with a wildcard entry
	 * added to the valid choices. On OK (0) the wildcard maps to null and any other choice to its
	 * IPProtocol. Cancel returns the element's current IP protocol, so its value is unchanged.
	 */
	private IPProtocol openIPProtocolSelectionDialog() {
		Shell shell = EmbeddedPanel.getSwtShell(basePanel);
		ElementListSelectionDialog selectionDailog = SelectionDialogUtil
				.createSelectionDialog(shell, "IP Protocol");
		selectionDailog
				.setMessage("Select an IP Protocol for the Service Element");
		selectionDailog.setTitle("Select an IP Protocol");

		NamedObject wildcard = SelectionDialogUtil.createWildcardNamedObject();
		SelectionDialogUtil
				.setElementsAndWildcard(
						getValidIpProtocolChoices(getSelectedProtocolElement()), getSelectedProtocolElement()
								.getIpProtocol(), selectionDailog, wildcard);

		int result = SelectionDialogUtil.openFromSwing(selectionDailog, shell);
		if (result == 0) {
			Object selected = selectionDailog.getFirstResult();
			return selected == wildcard ? null : (IPProtocol) selected;
		} else {
			return getSelectedProtocolElement().getIpProtocol();
		}
	}

	/**
	 * An element with a port range may only use TCP or UDP; otherwise every IP protocol in the
	 * policy is offered.
	 */
	private List getValidIpProtocolChoices(ProtocolElement element) {
		if (element.getPortRange() != null) {
			return Arrays.asList(new IPProtocol[] { TCP, UDP });
		} else {
			return getPolicy().getClassificationCfg().getIpProtocolList()
					.getProtocols();
		}
	}

	/**
	 * Only stores the targets. They take effect the next time the list model or the element table
	 * is rebuilt, so they must be set before updateUiWithPolicy to affect the first display.
	 */
	public void setInitialSelection(Protocol protocol,
			ProtocolElement protocolElement) {
		this.initialProtocol = protocol;
		this.initialProtocolElement = protocolElement;
	}
	
}
