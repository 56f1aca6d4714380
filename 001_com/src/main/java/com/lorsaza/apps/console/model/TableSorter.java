package com.lorsaza.apps.console.model;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A view of a table model that a click on a column header sorts by that column (ascending, then descending,
 * then back to the model's own order). Rows are read and written through to the wrapped model; any change of
 * the wrapped model drops the sorting.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private final TableModel tableModel;
	/**
	 * Maps a sorted view row to a model row. It is null until first needed and after every sort
	 * change.
	 */
	private Integer[] viewToModel;
	private int sortColumn = -1;
	private boolean ascending;

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(this);
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	public void setTableHeader(final JTableHeader tableHeader) {
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn < 0)
					return;
				// The model column is used, so the sort follows the data even after columns are
				// dragged.
				int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
				// Clicks cycle through: a new column sorts ascending, the same column again sorts
				// descending, and a third click unsorts.
				if (column != sortColumn) {
					sortBy(column, true);
				} else if (ascending) {
					sortBy(column, false);
				} else {
					sortBy(-1, true);
				}
			}
		});
	}

	/** Sorts by the column (of the wrapped model); -1 goes back to the model's order. */
	public void sortBy(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		viewToModel = null;
		fireTableDataChanged();
	}

	/** The wrapped model's row shown at the given row of this view. */
	public int modelIndex(int viewRow) {
		if (sortColumn < 0)
			return viewRow;
		// Built lazily and rebuilt when the row count no longer matches, since an old mapping
		// could point past the last row.
		if (viewToModel == null || viewToModel.length != tableModel.getRowCount()) {
			Integer[] rows = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < rows.length; i++)
				rows[i] = Integer.valueOf(i);
			Arrays.sort(rows, new Comparator<Integer>() {
				public int compare(Integer r1, Integer r2) {
					int c = compareValues(tableModel.getValueAt(r1.intValue(), sortColumn),
							tableModel.getValueAt(r2.intValue(), sortColumn));
					// Arrays.sort on objects is stable, so equal values keep the model's order.
					return ascending ? c : -c;
				}
			});
			viewToModel = rows;
		}
		return viewToModel[viewRow].intValue();
	}

	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		// Values are compared natively only when o2 is an instance of o1's class; otherwise by
		// text, so Integer 10 against String "9" compares "10" with "9".
		if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
			return ((Comparable) o1).compareTo(o2);
		return o1.toString().compareTo(o2.toString());
	}

	public void tableChanged(TableModelEvent e) {
		// The sort is dropped so that the event's rows, given in model order, match this view's
		// rows again.
		sortColumn = -1;
		viewToModel = null;
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
