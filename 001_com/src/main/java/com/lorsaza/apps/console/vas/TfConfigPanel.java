/*
 * Edits, inside an item configuration panel, a three-column table that maps an IP protocol and a
 * TCP/UDP port range to a server group, with the table model fetched per item index from the
 * shared TfTablesModel. Components are built lazily by getters: initInputPanel pulls in the table
 * panel, which builds the scroll pane, table, toolbar and buttons. Listeners on the panel's and
 * the table's "model" property rebind the combo boxes, the button enable logic and a repaint hook
 * whenever the model changes, so setItemIndex swapping the table model re-drives them. Port text
 * is parsed into PortRange values and checked for overlap against other rows of the same server
 * group, both when a port cell loses focus and in isPortInputValid.
 */
package com.lorsaza.apps.console.vas;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.items.ItemConfigPanel;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;
import com.lorsaza.apps.framework.commons.PortRange;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.util.ResourceManager;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class TfConfigPanel extends ItemConfigPanel {
	
		private static org.apache.log4j.Category logcat =
			org.apache.log4j.Category.getInstance(TfConfigPanel.class);
	
		/**
		 * Kept as text, like the other port cells; it is parsed only when validated.
		 */
		private static final String NEW_ROW_DEFAULT_PORT = "80";
	 
		private JButton addButton;
	 
		/**
		 * Read directly by the focus listener, validateOverLapping and isPortInputValid, which
		 * assume getFlowMappingTable has already run.
		 */
		private JTable flowMappingTable;
	 
		private JScrollPane flowMappingTableScrollPane;
	 
		private DefaultCellEditor ipProtocolCellEditor;
	 
		private JComboBox ipProtocolComboBox;
	 
		private JButton removeButton;
	 
		private DefaultCellEditor serverGroupCellEditor;
	 
		private JComboBox serverGroupComboBox;
	 
		private JPanel tablePanel;
	 
		private JToolBar tableToolBar;
	 
		private DefaultCellEditor portCellEditor;

	/**
	 * Each item index has its own flow mapping model inside TfTablesModel; the cast assumes the
	 * item management model is a TfTablesModel. The button update methods check the result for
	 * null.
	 */
	public FlowMappingTableModel getFlowMappingTableModel() {
		TfTablesModel tfTablesModel = (TfTablesModel) getItemMgmtModel();
		return tfTablesModel.getFlowMappingTableModel(getItemIndex());
	}
	
		public void setItemIndex(int rowmodel) {
			super.setItemIndex(rowmodel);
			// JTable.setModel fires a "model" property change, which re-runs the add and remove
			// button listeners against the new model.
			getFlowMappingTable().setModel(getFlowMappingTableModel());
		}

	private Object[] createNewDefaultRow() {
		// The values are in model column order 0, 1, 2: protocol, port text, server group.
		return new Object[] {
			"TCP Port",
			NEW_ROW_DEFAULT_PORT, 
			getDefaultServerGroup() 
		};
	}

	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setActionCommand("add");
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					addButtonPressed();
				}
			});

			// Hooks the enable logic to the table's model changes; its listener uses the addButton
			// field assigned just above.
			initAddButtonEnabledStateMachine();
			
			Utils.normalizeButton(addButton);
			
				ResourceManager.getDefault().assignButton(addButton);
		}

		return addButton;
	}

	private ServerGroup getDefaultServerGroup() {
		TfTablesModel model = (TfTablesModel) getItemMgmtModel();
		// Takes the first entry of the server group combo model, so at least one server group must
		// exist before a row is added.
		return (ServerGroup) model.getServerGroupComboBoxModel().getElementAt(0);
	}

	private JTable getFlowMappingTable() {
		if (flowMappingTable == null) {
			flowMappingTable = new JTable();
			
			// No model index is set, so this column keeps the TableColumn default of 0.
			TableColumn ipColumn = new javax.swing.table.TableColumn();
			ipColumn.setHeaderValue("IP Protocol");
			ipColumn.setCellEditor(getIpProtocolCellEditor());

			TableColumn portColumn = new javax.swing.table.TableColumn();
			portColumn.setHeaderValue("TCP/UDP Port Range");
			portColumn.setModelIndex(1);
			portColumn.setPreferredWidth(150);
			portColumn.setCellEditor(getPortCellEditor());

			TableColumn serverGroupTableColumn = new TableColumn();
			serverGroupTableColumn.setHeaderValue("Server Group");
			serverGroupTableColumn.setModelIndex(2);
			
			serverGroupTableColumn.setCellEditor(getServerGroupCellEditor());

			// With auto-creation off, these hand-built columns and their editors survive each
			// model swap in setItemIndex.
			flowMappingTable.setAutoCreateColumnsFromModel(false);
			flowMappingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			flowMappingTable.addColumn(ipColumn);
			flowMappingTable.addColumn(portColumn);
			flowMappingTable.addColumn(serverGroupTableColumn);	
			// Reordering is off so that view column indexes stay equal to model indexes 0, 1 and
			// 2, which getValueAt calls elsewhere rely on.
			flowMappingTable.getTableHeader().setReorderingAllowed(false);

			// When the panel's model changes, server group table changes trigger a repaint here,
			// so the group cells redraw.
			addPropertyChangeListener("model", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					registerFmTableToSgTable();
				}
			});
		}
		return flowMappingTable;
	}

	private TableCellEditor getPortCellEditor() {
		if (portCellEditor == null) {
			final JTextField txt = new JTextField();
			portCellEditor = new DefaultCellEditor(txt);
			txt.addFocusListener(new java.awt.event.FocusAdapter() {
				// The row is captured when focus arrives, because by the time focus leaves, a
				// click elsewhere may already have moved the selection.
				int row = 0;
				public void focusGained(java.awt.event.FocusEvent event) {
					row = flowMappingTable.getSelectedRow();
				} 
				public void focusLost(java.awt.event.FocusEvent event) {
					// An overlap shows a message, but editing still stops and the value is
					// committed. A parse failure skips stopCellEditing and leaves the editor open.
					// Exceptions thrown while parsing other rows in validateOverLapping land in
					// the same catch.
					String newValue = txt.getText();
					try {
						ClassificationFactory factory = ClassificationFactory.eINSTANCE;
						PortRange range = 
							(PortRange) factory.createFromString(ClassificationPackage.eINSTANCE.getPortRange(), newValue.trim());
						if (!validateOverLapping(range, row)){
							showPortRangeUniqueMessageDialog(newValue);
						}	
						portCellEditor.stopCellEditing();
					}
					catch (Exception e) {
						showPortRangeMessageDialog(newValue);
					}
				}
			});			
		}
		return portCellEditor;
	}	
		
	/**
	 * Returns false if the given range overlaps a TCP/UDP port range of another
	 * row that maps to the same server group.
	 */
	protected boolean validateOverLapping(PortRange range, int row){
		// The candidate range is passed in rather than read from the row, since during focus loss
		// the edited text has not reached the model yet. An empty table, or one with no other row
		// in the same group, returns true.
		ClassificationFactory factory = ClassificationFactory.eINSTANCE;
		String serverGroup = flowMappingTable.getValueAt(row,2).toString();
		for (int i =0; i < flowMappingTable.getRowCount();i++){
			if (i!=row){
				String sGroup = flowMappingTable.getValueAt(i,2).toString();
				// Rows are grouped by the string form of their server group value.
				if (sGroup.equals(serverGroup)){
					String port = flowMappingTable.getValueAt(i,1).toString();
					String protocol = flowMappingTable.getValueAt(i,0).toString();
					// Only the other row's protocol is tested, so a TCP row and a UDP row in the
					// same group are compared with each other. A port text there that fails to
					// parse throws out of this method.
					if (protocol.equals("TCP Port") || protocol.equals("UDP Port")) {
						PortRange irange =
						(PortRange) factory.createFromString(
							ClassificationPackage.eINSTANCE.getPortRange(),
							port.trim());
						// Any single test is enough to reject; equal ranges alone already return
						// false.
						if (range.equals(irange)
							|| range.contains(irange)
							|| irange.contains(range)
							|| irange.isIntersect(range)
							|| range.isIntersect(irange)) {
							return false;
						}
					}
				}	
			}	
		}
		return true;
	}
	
	/**
	 * Scans rows top to bottom and stops at the first problem, selecting that row and showing the
	 * matching dialog. An empty table returns true. Exceptions from validateOverLapping are not
	 * caught here.
	 */
	public boolean isPortInputValid() {
		ClassificationFactory factory = ClassificationFactory.eINSTANCE;
		for (int i = 0; i < flowMappingTable.getRowCount(); i++) {
			String port = flowMappingTable.getValueAt(i, 1).toString();
			String protocol = flowMappingTable.getValueAt(i, 0).toString();
			if (protocol.equals("TCP Port") || protocol.equals("UDP Port")) {
				PortRange prange = null;
				try {
					prange = (PortRange) factory.createFromString(ClassificationPackage.eINSTANCE.getPortRange(),
						port.trim());
				} catch (Exception e) {
					// The offending row is selected before the dialog so the user can see which
					// entry is meant.
					flowMappingTable.setRowSelectionInterval(i, i);
					showPortRangeMessageDialog(port);
				return false;
				} 
				if (!validateOverLapping(prange, i)) {
					flowMappingTable.setRowSelectionInterval(i, i);
					showPortRangeUniqueMessageDialog(port);
					return false;
				}
			}
		}
		return true;
	}
		
	private void showPortRangeUniqueMessageDialog(String cell) {
		// The message key takes the rejected cell text as its argument.
		ResourceMessage resMsg = BaseDialog.getMessage("policy.vas.unique.portrange_verify",cell);
		resMsg.showMessageDialog();						 
	}
		
	private void showPortRangeMessageDialog(String cell) {
		ResourceMessage resMsg = BaseDialog.getMessage("policy.vas.wrong.portrange_verify",cell);
		resMsg.showMessageDialog();						 
	}
	
	private JScrollPane getFlowMappingTableScrollPane() {
		if (flowMappingTableScrollPane == null) {
			flowMappingTableScrollPane = new JScrollPane();
			flowMappingTableScrollPane.setViewportView(getFlowMappingTable());
			flowMappingTableScrollPane.setPreferredSize(new java.awt.Dimension(300, 200));
		}
		return flowMappingTableScrollPane;
	}

	private DefaultCellEditor getIpProtocolCellEditor() {
		if (ipProtocolCellEditor == null) {
			ipProtocolCellEditor = new javax.swing.DefaultCellEditor(getIpProtocolComboBox());
		}

		return ipProtocolCellEditor;
	}

	private JComboBox getIpProtocolComboBox() {
		if (ipProtocolComboBox == null) {
			ipProtocolComboBox = new JComboBox();

			// Each panel model change points the protocol editor at the combo model of the current
			// TfTablesModel.
			addPropertyChangeListener("model", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					ComboBoxModel ipProtocolComboBoxModel = 
						((TfTablesModel) getItemMgmtModel()).getIpProtocolComboBoxModel();

					ipProtocolComboBox.setModel(ipProtocolComboBoxModel);
				}
			});
		}

		return ipProtocolComboBox;
	}

	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setActionCommand("remove");
			removeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					removeButtonPressed();
				}
			});

			initRemoveButtonEnabledStateMachine();
			
			Utils.normalizeButton(removeButton);
			
				ResourceManager.getDefault().assignButton(removeButton);
		}

		return removeButton;
	}

	private DefaultCellEditor getServerGroupCellEditor() {
		if (serverGroupCellEditor == null) {
			serverGroupCellEditor = new javax.swing.DefaultCellEditor(getServerGroupComboBox());
		}

		return serverGroupCellEditor;
	}

	private JComboBox getServerGroupComboBox() {
		if (serverGroupComboBox == null) {
			serverGroupComboBox = new JComboBox();

			// Like the protocol combo, this is rebound on each panel model change, so new rows and
			// edits offer the current server groups.
			addPropertyChangeListener("model", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					ComboBoxModel serverGroupComboBoxModel = 
						((TfTablesModel) getItemMgmtModel()).getServerGroupComboBoxModel();
					serverGroupComboBox.setModel(serverGroupComboBoxModel);
				}
			});
		}
		return serverGroupComboBox;
	}

	private JPanel getTablePanel() {
		if (tablePanel == null) {
			tablePanel = new JPanel();
			tablePanel.setLayout(new java.awt.BorderLayout());

			tablePanel.add(getFlowMappingTableScrollPane(), "Center");
			tablePanel.add(getTableToolBar(), "North");
			ContextMenuBridge.getInstance().initPopupMenu(getFlowMappingTable(), 
						getTableToolBar());
		}
		return tablePanel;
	}

	private JToolBar getTableToolBar() {
		if (tableToolBar == null) {
			tableToolBar = new JToolBar();
			tableToolBar.setFloatable(false);
			tableToolBar.setRollover(true);

			java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
			tableToolBar.setLayout(flowLayout);
			// Puts the add and remove buttons at the right edge of the toolbar.
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);

			tableToolBar.add(getAddButton());
			tableToolBar.add(getRemoveButton());
		}
		return tableToolBar;
	}

	private void initAddButtonEnabledStateMachine() {
		// On each table model swap, the add button state is re-evaluated and tied to the new
		// model's changes.
		getFlowMappingTable().addPropertyChangeListener("model", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				registerAddButtonToTableModel();
			}
		});
	}

	private void initRemoveButtonEnabledStateMachine() {
		getFlowMappingTable().addPropertyChangeListener("model", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The remove button depends on both the model's contents and the selection, so
				// both are listened to.
				registerRemoveButtonToTableModel();
				registerRemoveButtonToTableSelection();
			}
		});
	}

	private void registerAddButtonToTableModel() {
		updateAddButtonEnabledState();

		getFlowMappingTableModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateAddButtonEnabledState();
			}
		});
	}

	private void registerFmTableToSgTable() {
		ServerGroupTableModel serverGroupTableModel = 
			((TfTablesModel) getItemMgmtModel()).getServerGroupTableModel();
		serverGroupTableModel.addTableModelListener(new javax.swing.event.TableModelListener() {
			public void tableChanged(javax.swing.event.TableModelEvent e) {
				flowMappingTable.repaint();
			}
		});
	}

	private void registerRemoveButtonToTableModel() {
		updateRemoveButtonEnabledState();

		getFlowMappingTableModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateRemoveButtonEnabledState();
			}
		});
	}

	private void registerRemoveButtonToTableSelection() {
		getFlowMappingTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateRemoveButtonEnabledState();
			}
		});
	}

	private void selectAndShowItem(int index) {
		// The row is read back through getSelectedRow rather than taken from index, and that row's
		// first cell is scrolled into view.
		getFlowMappingTable().getSelectionModel().setSelectionInterval(index, index);
	
		Rectangle rect = 
			getFlowMappingTable().getCellRect(getFlowMappingTable().getSelectedRow(), 0, true);
		getFlowMappingTable().scrollRectToVisible(rect);
	}

	private void updateAddButtonEnabledState() {
		FlowMappingTableModel flowMappingTableModel = getFlowMappingTableModel();

		if (flowMappingTableModel != null) {
			// No rows can be added once the model reports itself full.
			addButton.setEnabled(!flowMappingTableModel.isFull());
		}
	}

	protected void addButtonPressed() {
		// The row is appended at the end, then selected and scrolled to via selectLastItem.
		getFlowMappingTableModel().addRow(createNewDefaultRow());
		selectLastItem();
	}

	protected void initInputPanel() {
		java.awt.BorderLayout borderLayout = new java.awt.BorderLayout();

		getPolicyInputPanel().setLayout(borderLayout);
		getPolicyInputPanel().add(getTablePanel(), "Center");
	}

	protected void removeButtonPressed() {
		// The remove button is enabled only while a row is selected, so selectedRow is normally 0
		// or more.
		int selectedRow = getFlowMappingTable().getSelectedRow();

		getFlowMappingTableModel().removeRow(selectedRow);
		
		// Example: with 3 rows, removing row 2 leaves 2, and min(2, 1) selects row 1, the new last
		// row. Removing row 0 gives min(0, 1), which selects the row that moved up. Removing the
		// only row gives min(0, -1) = -1.
		int newSelectedIndex = Math.min(selectedRow, getFlowMappingTableModel().getRowCount() - 1);
		selectAndShowItem(newSelectedIndex);
	}	

	protected void selectLastItem() {
		int size = getFlowMappingTableModel().getRowCount();
		// With an empty table nothing is selected.
		if (size > 0) {
			selectAndShowItem(size - 1);
		}
	}

	protected void stopEditing() {
		super.stopEditing();

		// After the parent stops its own editing, any open cell edit is committed so that the
		// typed value reaches the model.
		TableCellEditor cellEditor = getFlowMappingTable().getCellEditor();
		if (cellEditor != null)
		{
			logcat.info("-- stopCellEditing");
			try {
			cellEditor.stopCellEditing();
			} catch (Exception ex) {
				// Failures are printed and swallowed so that stopping does not throw to the
				// caller.
				ex.printStackTrace();
			}
		}
	}

	protected void updateRemoveButtonEnabledState() {
		FlowMappingTableModel flowMappingTableModel = getFlowMappingTableModel();

		if (flowMappingTableModel != null) {
			// The button is enabled only when the model has rows and a row is selected. With a
			// null model, the current state is left unchanged.
			removeButton.setEnabled(
				!getFlowMappingTableModel().isEmpty()
					&& (getFlowMappingTable().getSelectedRowCount() > 0));
		}
	}
}
