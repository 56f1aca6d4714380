/*
 * Holds a table of flow mappings that starts with no rows and three columns. Column 1 only means
 * something for "TCP Port" or "UDP Port" rows; in any other row it reads as "N/A" and cannot be
 * edited. isFull reports 64 or more rows, but adding rows does not check it.
 */
package com.lorsaza.apps.console.vas;

import javax.swing.table.DefaultTableModel;

public class FlowMappingTableModel extends DefaultTableModel {


private static final int MAX_ROWS = 64;

/**
 * Creates an empty model with three columns.
 */
public FlowMappingTableModel() {
	
	super(0, 3);
}

public Object getValueAt(int row, int column) {
	if ((column == 1) && !isRowSinglePort(row)) {
		return "N/A";
	}
	else {
		return super.getValueAt(row, column);
	}
}

private boolean isRowSinglePort(int row) {
	// Goes through the overridden getValueAt with column 0, so it never reaches the "N/A" branch.
	Object entryType = getValueAt(row, 0);
	if ("TCP Port".equals(entryType)
			|| "UDP Port".equals(entryType)) {
		return true;
	}
	else {
		return false;
	}

}

public boolean isEmpty() {
	if (getRowCount() == 0) {
		return true;
	}
	else {
		return false;
	}
}

public boolean isFull() {
	if (getRowCount() >= MAX_ROWS) {
		return true;
	}
	else {
		return false;
	}
}
public boolean isCellEditable(int row, int col) {
	 if (col == 1 && !isRowSinglePort(row)) {
        return false;    // subkey is not editable
      }
      else {
		return true;
	}
}

}
