package com.lorsaza.apps.engage.management;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A named table that passes every table call on to the DefaultTableModel it owns. The version
 * stays null until setVersion is called, and the no-argument constructor also leaves the name
 * null.
 */
public class TableData {
    private DefaultTableModel table;

    private String name;
    private String version;
    
	/**
	 * Constructs a default <code>DefaultTableModel</code>
	 * which is a table of zero columns and zero rows.
	 */
	public TableData() {
		this.table = new DefaultTableModel();
	}

	/**
	 * Constructs a default <code>DefaultTableModel</code>
	 * which is a table of zero columns and zero rows.
	 */
	public TableData(String name) {
		this.name = name; 
		this.table = new DefaultTableModel();
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> with
	 * <code>numColumns</code> columns and <code>numRows</code> rows.
	 */
	public TableData(String name, int numRows, int numColumns) {
		this.name = name; 
		this.table = new DefaultTableModel( numRows, numColumns);
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> with as many columns
	 * as there are elements in <code>columnNames</code>
	 * and <code>numRows</code> of empty rows.  If
	 * <code>columnNames</code> is <code>null</code> or has zero
	 * columns, the table has zero columns.
	 */
	public TableData(String name,  Object[] columnNames, int numRows) {
		this.name = name; 
		this.table = new DefaultTableModel(columnNames, numRows);
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> initialized with
	 * <code>data</code> and <code>columnNames</code>.
	 */
	public TableData(String name,Object[][] data, Object[] columnNames) {
		this.name = name; 
		this.table = new DefaultTableModel(data, columnNames);
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> with as many columns
	 * as there are elements in <code>columnNames</code>
	 * and <code>numRows</code> of empty rows.  If
	 * <code>columnNames</code> is <code>null</code> or has zero
	 * columns, the table has zero columns.
	 */
	public TableData(String name, Vector columnNames, int numRows) {
		this.name = name; 
		this.table = new DefaultTableModel(columnNames, numRows);
	}

	/**
	 * Constructs a <code>DefaultTableModel</code> initialized with
	 * <code>data</code> and <code>columnNames</code>.
	 */
	public TableData(String name, Vector data, Vector columnNames) {
		this.name = name; 
		this.table = new DefaultTableModel(data, columnNames);
	}

	public void addColumn(Object columnName) {
		table.addColumn(columnName);
	}

	public void setDataVector(Vector newData, Vector columnNames) {
		table.setDataVector(newData, columnNames);
	}

	public String getColumnName(int column) {
		return table.getColumnName(column);
	}

	public void addColumn(Object columnName, Vector columnData) {
		table.addColumn(columnName, columnData);
	}

	/**
	 * Growing the count adds empty rows; shrinking it drops rows from the end.
	 */
	public void setRowCount(int rowCount) {
		table.setRowCount(rowCount);
	}

	/**
	 * Indexes outside the table throw ArrayIndexOutOfBoundsException.
	 */
	public Object getValueAt(int row, int column) {
		return table.getValueAt(row, column);
	}

	public void setDataVector(Object[][] newData, Object[] columnNames) {
		table.setDataVector(newData, columnNames);
	}

	public void insertRow(int row, Object[] rowData) {
		table.insertRow(row, rowData);
	}

	public void insertRow(int row, Vector rowData) {
		table.insertRow(row, rowData);
	}

	public void setColumnIdentifiers(Vector newIdentifiers) {
		table.setColumnIdentifiers(newIdentifiers);
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	public void setColumnIdentifiers(Object[] newIdentifiers) {
		table.setColumnIdentifiers(newIdentifiers);
	}

	public void setNumRows(int newSize) {
		table.setNumRows(newSize);
	}

	public void removeRow(int row) {
		table.removeRow(row);
	}

	public int getColumnCount() {
		return table.getColumnCount();
	}

	public void addRow(Vector rowData) {
		table.addRow(rowData);
	}

	public void addRow(Object[] rowData) {
		table.addRow(rowData);
	}

	/**
	 * Moves the inclusive row range startIndex..endIndex so that it starts at toIndex.
	 */
	public void moveRow(int startIndex, int endIndex, int toIndex) {
		table.moveRow(startIndex, endIndex, toIndex);
	}

	/**
	 * Adding columns gives each row empty cells; removing columns drops trailing cells.
	 */
	public void setColumnCount(int columnCount) {
		table.setColumnCount(columnCount);
	}

	public void addColumn(Object columnName, Object[] columnData) {
		table.addColumn(columnName, columnData);
	}

	/**
	 * Returns the model's own row vector, so changing it changes the table without firing table
	 * events.
	 */
	public Vector getDataVector() {
		return table.getDataVector();
	}

	public void setValueAt(Object aValue, int row, int column) {
		table.setValueAt(aValue, row, column);
	}

	/**
	 * Returns -1 when no column has this name.
	 */
	public int findColumn(String columnName) {
		return table.findColumn(columnName);
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
