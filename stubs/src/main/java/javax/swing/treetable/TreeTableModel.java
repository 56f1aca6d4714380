/*
 * Stand-in for the tree-table model of javax.swing.treetable (a Swing add-on that no served package holds): a
 * TreeModel whose nodes also have column values, as the console's BWC, rule and GC tree tables use it.
 */
package javax.swing.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
	int getColumnCount();

	String getColumnName(int column);

	/** The column whose class is TreeTableModel.class shows the tree. */
	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
