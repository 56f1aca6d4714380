/*
 * Builds a fixed-size dialog that edits a policy's ToS marking settings. It has one checkbox per
 * direction and a table of markers backed by a ToSMarkingTableModel, which is filled from the same
 * policy. The constructor must store the policy before jbInit runs, because jbInit reads it. On
 * OK, any cell edit in progress is committed first. The table rows and both checkbox states are
 * then written back into that policy.
 */
package com.lorsaza.apps.console.tos;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Category;

public class ToSMarkingDialog extends ConsoleDefaultDialog {

	private static final int TOS_CLASS_COLUMN_PREFERRED_WIDTH = 60;

	private static final int TOS_VALUE_COLUMN_PREFERRED_WIDTH = 140;

	private static final int SCROLL_PANE_DIMENSION_X = 320;

	private static final int SCROLL_PANE_DIMENSION_Y = 140;

	private static Category logcat = Category.getInstance(
			ToSMarkingDialog.class);

	private JPanel basePanel = new JPanel();

	private JTable jTable1 = new JTable();

	private ToSMarkingTableModel tableModel;

	JCheckBox enableUpstreamToSMarking;

	JCheckBox enableDownstreamToSMarking;

	/**
	 * Creates the dialog with the specified policy.
	 * @param policy the policy whose ToS markers are edited
	 */
	public ToSMarkingDialog(Policy policy) {
		// Opens with no owner frame and an empty title, as a modal dialog.
		this(null, "", true, policy);
	}

	public ToSMarkingDialog(Frame frame, String title, boolean modal,
			Policy policy) {
		super(frame, title, modal);
		// Must come before jbInit, which reads getPolicy() to build the model and the checkboxes.
		setPolicy(policy);
		jbInit();
	}

	private void jbInit() {
		// The model copies the markers into table rows, so the user edits that copy until OK
		// stores it.
		tableModel = new ToSMarkingTableModel(getPolicy());
		setResizable(false);
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTable1.getTableHeader().setReorderingAllowed(false);
		jTable1.setModel(tableModel);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTable1.setColumnSelectionAllowed(false);
		// Widths apply only after setModel has created the columns: index 0 is the class name and
		// index 1 is the DSCP value.
		jTable1.getColumnModel().getColumn(0).setPreferredWidth(
				TOS_CLASS_COLUMN_PREFERRED_WIDTH);
		jTable1.getColumnModel().getColumn(1).setPreferredWidth(
				TOS_VALUE_COLUMN_PREFERRED_WIDTH);
		
		enableUpstreamToSMarking = new JCheckBox();
		enableUpstreamToSMarking.setText("Enable Upstream ToS Marking");
		// Each checkbox starts from the policy's current per-direction flag.
		enableUpstreamToSMarking.setSelected(getPolicy().getToSMarkingArray().isUpstreamToSMarkingEnabled());
		
		enableDownstreamToSMarking = new JCheckBox();
		enableDownstreamToSMarking.setText("Enable Downstream ToS Marking");
		enableDownstreamToSMarking.setSelected(getPolicy().getToSMarkingArray().isDownstreamToSMarkingEnabled());
		
		basePanel.setLayout(new VerticalFlowLayout());
		basePanel.add(new JLabel(
				"<html>ToS Marking allows setting the DSCP ToS value of the flow.<br>"
						+ "ToS Marking are enabled per direction.</html>"));
		basePanel.add(enableUpstreamToSMarking);
		basePanel.add(enableDownstreamToSMarking);
		basePanel.add(new JLabel(
				"<html>ToS Marking allows setting seven DSCP ToS values as an action of the "
						+ "Package rules or for Flow Filter rules.</html>"));
		basePanel
				.add(
						new JLabel(
								"<html>The values allowed are between 0 and 63 and are given as an integer.</html>"));
		JPanel tosTablePanel = new JPanel();
		tosTablePanel.setLayout(new VerticalFlowLayout());
		tosTablePanel.setBorder(BorderFactory.createTitledBorder(
				"ToS Markers"));
		JScrollPane jScrollPane1 = new JScrollPane();
		jScrollPane1.getViewport().add(jTable1, null);
		jScrollPane1.setPreferredSize(new Dimension(SCROLL_PANE_DIMENSION_X,
				SCROLL_PANE_DIMENSION_Y));
		tosTablePanel.add(jScrollPane1);
		basePanel.add(tosTablePanel);
		getContentPane().add(basePanel);
	}

	public void doDefaultOkAction() {
		// If the active editor refuses to stop, the exception leaves the policy unchanged and the
		// dialog is not closed by the base action.
		if (!stopTableEditing()) {
			throw new RuntimeException("invalid value");
		}
		// Row values are stored before the base OK action runs, so the policy is already updated
		// when it does.
		tableModel.storeInPolicy(getPolicy());
		getPolicy().getToSMarkingArray().setUpstreamToSMarkingEnabled(enableUpstreamToSMarking.isSelected());
		getPolicy().getToSMarkingArray().setDownstreamToSMarkingEnabled(enableDownstreamToSMarking.isSelected());
		super.doDefaultOkAction();
	}

	/**
	 * Returns true when no cell is being edited. Otherwise, stopping the edit pushes the value
	 * through the model's setValueAt, which discards out-of-range values.
	 */
	private boolean stopTableEditing() {
		TableCellEditor cellEditor = jTable1.getCellEditor();
		if (cellEditor != null) {
			return cellEditor.stopCellEditing();
		}
		return true;
	}

}
