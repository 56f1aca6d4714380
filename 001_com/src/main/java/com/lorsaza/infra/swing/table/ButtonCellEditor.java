package com.lorsaza.infra.swing.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * ButtonCellEditor allows to define a cell editor with buttons. See method
 * to override. By default, the editor adds a "..." button to suggest user that
 * further editing is possible.
 * 
 */
public abstract class ButtonCellEditor extends AbstractCellEditor implements
		ActionListener, TableCellEditor {

	protected int row;

	protected int column;

	protected JButton button;

	protected JLabel valueLabel;

	private Object value;

	protected JPanel panel = new JPanel();

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	/**
	 * getButton is called from the constructor, so an override runs before subclass fields are
	 * initialized.
	 */
	public ButtonCellEditor() {
		button = getButton();
		button.addActionListener(this);
		BorderLayout layout = new BorderLayout(0,0);
		valueLabel = new JLabel();
		panel.setLayout(layout);
		panel.add(valueLabel, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	/**
	 * sets an initial value for the editor.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// Row, column and value are kept so that actionPerformed in a subclass knows which cell it
		// is editing.
		this.row = row;
		this.column = column;
		this.value = value;
		
		button.setText(getButtonLabel(value, row, column));
		// A null cell value shows as an empty label.
		valueLabel.setText(value == null ? "" : value.toString());
		/*
		 * the best Component to get color look and feel
		 */
		Component look = table.getCellRenderer(row, column)
				.getTableCellRendererComponent(table, value, false, true, row,
						column);
		
		panel.setBackground(look.getBackground());
		// Focus goes to the button, so the keyboard can activate it at once.
		button.requestFocusInWindow();
		
		return panel;
	}

	/**
	 * Return panel's button Label.
	 * 
	 * @param value
	 *            table cell value
	 * @param row
	 *            row of the table cell
	 * @param column
	 *            column of the table cell
	 * 
	 * @return a new label specific to each case
	 */
	protected String getButtonLabel(Object value, int row, int column) {
		return "... ";
	}

	/**
	 * Use to get every editor's button. Can be overriden to use another button
	 * object which is a subclass of JButton class.
	 * 
	 * @return new JButton.
	 */
	protected JButton getButton() {
		JButton button = new JButton();
		// Zero margins let the button fit the row height of the table.
		button.setMargin(new Insets(0, 0, 0, 0));
		return button;
	}

	/**
	 * Sets the editor value. Should be overriden for specific purpose.
	 * 
	 * @param value
	 *            the object to save
	 */
	protected void setNewValue(Object value) {
		// Only stores the value; a subclass calls this, then stops editing, so that
		// getCellEditorValue returns it.
		this.value = value;
	}
}
