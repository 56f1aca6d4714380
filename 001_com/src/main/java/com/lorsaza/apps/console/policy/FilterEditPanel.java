/*
 * Edits the ignore-filter rules of a policy in a single-selection table, with a caption naming the
 * selected rule. setPolicy must be called before updateFilterTable, which builds a fresh table and
 * model bound to that policy and wires the mouse, key and selection listeners. Add, edit and
 * remove then work through that model and a wizard dialog, and each resizes rows to fit the rule's
 * multi-line description. Add and remove mark the policy dirty. The table and model stay null
 * until updateFilterTable runs, so the other actions need it first.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ClientCaptionPanel;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.model.IgnoreFilterRuleArrayTableModel;
import com.lorsaza.apps.console.policy.filter.FilterWizardDialog;
import com.lorsaza.apps.console.policy.filter.WizardDataModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.IgnoreFilterRuleArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.table.MultiLineCellRenderer;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;

public class FilterEditPanel extends EditBasePanel {
	/**
	 * Serves both as the caption prefix and as the base for default rule names.
	 */
	private static final String FILTER_CONSTRAINTS = "Filter Rule";
	private static Category logcat = Category.getInstance(FilterEditPanel.class);

	private BorderLayout borderLayout = new BorderLayout();
	private ClientCaptionPanel captionPanel = new ClientCaptionPanel(true);
	/**
	 * Replaced along with the table on each updateFilterTable call.
	 */
	private IgnoreFilterRuleArrayTableModel filterRuleArrayTableModel = null;
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JPanel mainPanel = new JPanel();
	private JScrollPane scrollPane = new JScrollPane();
	private JTable table = null;
	private Policy policy;
	

	public FilterEditPanel() {
		init();
	}
	
	/**
	 * Picks the first unused default name by counting up from 1: with "Filter Rule 1" and "Filter
	 * Rule 2" taken, the wizard opens with "Filter Rule 3".
	 */
	public void addFilterRule() {
		int i = 1;
		String defaultName = FILTER_CONSTRAINTS + " ";
		while (filterRuleArrayTableModel.contains(defaultName + i)) {
			i++;
		}

		WizardDataModel dataModel = new WizardDataModel(getPolicy());
		FilterWizardDialog filterDialog = new FilterWizardDialog();
		filterDialog.setPolicy(getPolicy());
		IgnoreFilterRule filterRule = null;
		filterDialog.setTitle("Add Filter Rule");
		dataModel.setTableModel(filterRuleArrayTableModel);
		dataModel.setName(defaultName + i);
		filterDialog.setModel(dataModel);

		// A result of 0 is taken as confirmation. The policy is marked dirty before the rule is
		// created, so it stays dirty even if creation fails below.
		if (filterDialog.showModal() == 0) {
			Policy.setDirty(getPolicy(), true);
			
			try {
				filterRule = dataModel.createFilterRule();
				filterRuleArrayTableModel.addFilterRule(filterRule);
			} catch (DuplicateItemException exception) {
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg=BaseDialog.getMessage("policy.filter.duplicate");
				resMsg.showMessageDialog();
			} catch(NumberFormatException exception){
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg=BaseDialog.getMessage("illegal.format.ip");
				resMsg.showMessageDialog();
			} catch(IllegalArgumentException exception){
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg=BaseDialog.getMessage("illegal.value.port");
				resMsg.showMessageDialog();
			} catch (ItemNotFoundException exception) {
				logcat.error(exception.toString());
			} catch(Exception exception){
				logcat.error(exception.toString());
			}

			// selecting the last row, scrolling it into view and sizing it
			// to its description
			int rowIndex = filterRuleArrayTableModel.getRowCount() - 1;
			// Assumes the new rule is the last row; if creation failed, filterRule is still null
			// and the previous last row is the one selected and resized.
			if (rowIndex >= 0) {
				table.setRowSelectionInterval(rowIndex, rowIndex);
				table.scrollRectToVisible(table.getCellRect(rowIndex, 0, true));
				table.repaint();

				int lines = 0;
				StringTokenizer t = new StringTokenizer(filterRuleArrayTableModel.getDescription(filterRule),
						"\n");
				// Counts newline-separated tokens; StringTokenizer skips empty tokens, so "a\n\nb"
				// counts as 2 lines.
				while (t.countTokens() > 0) {
					t.nextToken();
					lines++;
				}

				int height = table.getFontMetrics(table.getFont()).getHeight();
				// One font line per description line plus 2 pixels: a 3-line description with a
				// 15-pixel font gives a 47-pixel row.
				table.setRowHeight(rowIndex, (height * lines + 2));
			}
		}
	}

	public void editFilterRule() {
		IgnoreFilterRuleArray ruleArray = filterRuleArrayTableModel.getIgnoreFilterRuleArray();
		IgnoreFilterRule filterRule = null;

		if (table.getSelectedRow() < 0) {
			return;
		}

		try {
			// The rule is found by the name in column 0, not by row position.
			int index = ruleArray.getIndexOfItem((String) table.getValueAt(table.getSelectedRow(), 0));
			filterRule = ruleArray.getAt(index);
		} catch (ItemNotFoundException exception) {
			logcat.error(exception.toString());
		}
		
		if (filterRule == null) {
			return;
		}

		WizardDataModel dataModel = new WizardDataModel(getPolicy());
		FilterWizardDialog filterDialog = new FilterWizardDialog();
		filterDialog.setPolicy(getPolicy());
		filterDialog.setTitle("Edit Filter Rule \"" + filterRule.getName() + "\"");
		dataModel.setTableModel(filterRuleArrayTableModel);
		// Loads the rule into the wizard model; on confirmation setFilterRule writes the changes
		// back, and this path does not mark the policy dirty.
		dataModel.editFilterRule(filterRule, getPolicy());
		filterDialog.setModel(dataModel);

		if (filterDialog.showModal() == 0) {
			try {
				dataModel.setFilterRule();
			} catch(NumberFormatException exception){
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg=BaseDialog.getMessage("illegal.format.ip");
				resMsg.showMessageDialog();
			} catch(IllegalArgumentException exception){
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg=BaseDialog.getMessage("illegal.value.port");
				resMsg.showMessageDialog();
			} catch (ItemNotFoundException exception) {
				logcat.error(exception.toString());
			} catch(Exception exception){
				logcat.error(exception.toString());
			}
			int lines = 0;
			StringTokenizer t = new StringTokenizer(filterRuleArrayTableModel.getDescription(filterRule),
					"\n");
			while (t.countTokens() > 0) {
				t.nextToken();
				lines++;
			}

			int height = table.getFontMetrics(table.getFont()).getHeight();
			// Resizes the selected row, which is assumed to still be the edited rule.
			table.setRowHeight(table.getSelectedRow(), (height * lines + 2));
		}
	}

	public IgnoreFilterRuleArrayTableModel getFilterModel() {
		return filterRuleArrayTableModel;
	}

	public JTable getTable() {
		return table;
	}
	
	public void removeFilterRule() {
		
		// Unlike edit, remove uses the selected row index directly as the index into the rule
		// array.
		int lastRow = table.getSelectedRow();
		if (lastRow < 0) {
			return;
		}
		IgnoreFilterRule rule = null;
		try {
			rule = filterRuleArrayTableModel.getIgnoreFilterRuleArray().getAt(lastRow);
		} catch (ItemNotFoundException e) {
			logcat.error("Failed to get IgnoreFilterRule," , e);
			return;
		}
		ResourceMessage resMsg=BaseDialog.getMessage("policy.filter.remove", rule.getName());
		// Only a result of 0 from the confirmation proceeds with removal.
		int option=resMsg.showConfirmDialog(0);
		if (option != 0) {
			return;
		}

		Policy.setDirty(getPolicy(), true);
		
		try {
			filterRuleArrayTableModel.removeFilterRule(lastRow);
		} catch (ItemNotFoundException exception) {
			logcat.error(exception.toString());
		}
		// Keeps the same index, clamped to the new last row: removing index 4 of 5 rows selects
		// index 3. Removing the only row gives -1, so no selection event fires and the caption is
		// refreshed directly.
		lastRow = Math.min(lastRow, filterRuleArrayTableModel.getRowCount() - 1);
		if (lastRow >= 0) { // re-select a row
			table.setRowSelectionInterval(lastRow, lastRow);
		} else {
			updateCaption();
		}
	}

	@Override
	public void updateCaption() {
		// Shows "Filter Rule : <name>" when a rule is selected, or just "Filter Rule" when none
		// is.
		captionPanel.setText(FILTER_CONSTRAINTS + (getFilterRule() != null ? " : " + getFilterRule().getName() : ""));
	}

	public void updateFilterTable() {
		// Each call discards the previous table and model; adding the new table to the viewport
		// replaces the old view.
		table = new JTable();
		filterRuleArrayTableModel = new IgnoreFilterRuleArrayTableModel();
		filterRuleArrayTableModel.setPolicy(getPolicy());
		table.setModel(filterRuleArrayTableModel);
		table.setDefaultRenderer(String.class, new MultiLineCellRenderer());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Setting these widths assumes the model has at least three columns.
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(25);
		table.getColumnModel().getColumn(2).setPreferredWidth(350);
		scrollPane.getViewport().add(table, null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				table_mouseClicked(e);
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				tableKeyPressed(e);
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				table_valueChanged();
			}
		});

		// Sizes every row to its description on load, then selects the first row, which updates
		// the caption through the selection listener.
		if (filterRuleArrayTableModel.getIgnoreFilterRuleArray() != null) {
			try {
				for (int i = 0; i < filterRuleArrayTableModel.getIgnoreFilterRuleArray().getSize(); i++) {
					int lines = 0;
					StringTokenizer t = new StringTokenizer(filterRuleArrayTableModel.getDescription(filterRuleArrayTableModel
							.getIgnoreFilterRuleArray().getAt(i)), "\n");
					while (t.countTokens() > 0) {
						t.nextToken();
						lines++;
					}
					int height = table.getFontMetrics(table.getFont()).getHeight();
					table.setRowHeight(i, (height * lines + 2));
				}
			} catch (ItemNotFoundException exception) {
				logcat.error(exception.toString());
			}

			if (filterRuleArrayTableModel.getIgnoreFilterRuleArray().getSize() > 0) {
				table.setRowSelectionInterval(0, 0);
			}
		}
	}
	
	private Policy getPolicy() {
		return policy;
	}

	protected void tableKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// The edit is deferred so the key event finishes before the modal dialog opens.
			// Consuming the event stops JTable's default Enter action from moving the selection to
			// the next row.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					editFilterRule();
				}
			});
			e.consume();
		}
	}
	

	/**
	 * Returns null when no row is selected or when the row's name is not in the rule array.
	 */
	IgnoreFilterRule getFilterRule() {
		IgnoreFilterRuleArray ruleArray = filterRuleArrayTableModel.getIgnoreFilterRuleArray();
		IgnoreFilterRule filterRule = null;

		// nothing to look up if no row
		// is selected
		if (table.getSelectedRow() < 0)
			return null;

		try {
			int index = ruleArray.getIndexOfItem((String) table.getValueAt(table.getSelectedRow(), 0));
			filterRule = ruleArray.getAt(index);
		} catch (ItemNotFoundException exception) {
			logcat.error(exception.toString());
		}

		return filterRule;
	}

	
	private void init() {
		this.setLayout(borderLayout);
		mainPanel.setLayout(mainBorderLayout);
		mainPanel.add(captionPanel, BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		this.add(mainPanel, BorderLayout.CENTER);
	}

	void table_mouseClicked(MouseEvent e) {
		// A double-click edits only when it lands on the already selected row.
		if (e.getClickCount() == 2 && table.getSelectedRow() == table.rowAtPoint(e.getPoint())) {
			 editFilterRule();
		}
	}

	void table_valueChanged() {
		updateCaption();
	}

	/**
	 * Only stores the policy; updateFilterTable must be called afterwards to show its rules.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

}
