/*
 * Adapts an ignore-filter rule list to a Swing table with three columns: rule name, active flag
 * and a text summary. Rows follow the list's indices, and `getValueAt` maps each column to a rule
 * property. Only the Active column can be edited through the table. `setPolicy` swaps in the
 * policy's own rule list and supplies the policy used for summaries. Edits made through
 * `setValueAt` mark that policy dirty.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.policy.filter.IgnoreFilterTextualDescription;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.IgnoreFilterRuleArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

public class IgnoreFilterRuleArrayTableModel extends AbstractTableModel {	
	private static Category logcat = Category.getInstance(IgnoreFilterRuleArrayTableModel.class);
    /**
     * Starts as an empty list so a model built with the no-argument constructor can be used before
     * `setPolicy` is called.
     */
    private IgnoreFilterRuleArray ignoreFilterRuleArray = new IgnoreFilterRuleArray();
	private Policy policy;
    final int COLUMN_COUNT = 3;
    
	
	/**
	 * Order must match the column indices handled in `getValueAt`: 0 name, 1 active, any other
	 * summary.
	 */
	String[] columns = new String[]{"Rule Name", "Active","Summary"};
	
	/**
	 * Constructor for IgnoreFilterRuleArrayTableModel.
	 */
	public IgnoreFilterRuleArrayTableModel() {
		super();
	}

	/**
	 * Constructor for IgnoreFilterRuleArrayTableModel.
	 */
	public IgnoreFilterRuleArrayTableModel(IgnoreFilterRuleArray ignoreFilterArray) {
		super();
		if(ignoreFilterArray == null) {
			throw new IllegalArgumentException("ignoreFilterArray can't be null");
		}
		this.ignoreFilterRuleArray = ignoreFilterArray;
	}
	
	/**
	 * @param filterRule
	 */
	public void addFilterRule(IgnoreFilterRule filterRule) throws DuplicateItemException {
		ignoreFilterRuleArray.add(filterRule);
		// The insert is reported at index getRowCount()-1; with two rules, adding one gives size 3
		// and an event for row 2. If `add` throws `DuplicateItemException`, no event is fired.
		fireTableChanged(new TableModelEvent(this, getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}
	
	/**
	 * Check if the filter rule name is duplicate.
	 * @param item
	 * @return boolean
	 */
	public boolean contains(String item) {
		if(ignoreFilterRuleArray == null) {
			return false;
		}
		return ignoreFilterRuleArray.contains(item);
	}
	
	//see <code> AbstractTableModel</code> for more info on this.
	public Class getColumnClass(int c) {
		// The class comes from row 0's value, so Active reports `Boolean` while a rule exists;
		// when `getValueAt` falls back to its empty-string result, the column reports `String`.
		return getValueAt(0, c).getClass();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		return columns[col];
	}

	/**
	 * Builds the textual summary of the given rule shown in the table.
	 */     
	public String getDescription(IgnoreFilterRule filterRule) {
		// Uses the policy last given to `setPolicy`, which is still null until that call.
		return IgnoreFilterTextualDescription.getDescription(policy,filterRule);
	}

	/**
	 * @return IgnoreFilterRuleArray
	 */
	public IgnoreFilterRuleArray getIgnoreFilterRuleArray() {
		return ignoreFilterRuleArray;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		if(ignoreFilterRuleArray == null) {
			return 0;
		}
		return ignoreFilterRuleArray.getSize();
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		// On `ItemNotFoundException` or `IllegalArgumentException` the error is logged and the
		// cell shows "" instead of failing the paint.
		try {
            if(col == 0) {
                return ignoreFilterRuleArray.getAt(row).getName();
            }
            else if(col == 1) {
                boolean active = ignoreFilterRuleArray.getAt(row).isIsActive();
                if(active) {
                    return Boolean.TRUE;
                }
                else {
                    return Boolean.FALSE;
                }
            }
			else {
		        // Any column index other than 0 or 1 yields the summary text.
		        return getDescription(ignoreFilterRuleArray.getAt(row));
            }
		} catch (ItemNotFoundException e) {
			logcat.error(e.toString(), e);
		} catch (IllegalArgumentException e) {
			logcat.error(e.toString(), e);
		}

		return "";
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) { 
	    // Only the Active checkbox column is editable, so a `JTable` sends `setValueAt` only for
	    // column 1.
	    if(col == 1) {
            return true;
        }
        else {
          return false;
        } 
	}

	/**
	 * delete the filter rule from the list.
	 * @param row
	 */
	public void removeFilterRule(int row) throws ItemNotFoundException {
		// The row index is the list index. If `remove` throws, no deletion event is fired.
		ignoreFilterRuleArray.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * @param policy
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
		// The policy must be non-null here. When its settings are null, the previous rule list is
		// kept. No table event is fired for the swap.
		PolicySettings smartnetSettings = getPolicy().getPolicySettings();
		if(smartnetSettings != null) {
			ignoreFilterRuleArray = smartnetSettings.getIgnoreFilterRuleList();
		}
	}
	
	/**
	 * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
	 */
    public void setValueAt(Object value, int row, int col) {
		// The policy is marked dirty before the lookup, so it stays dirty even when the row is not
		// found.
		Policy.setDirty(policy,true);
        try {
            // Column 0 expects a `String`; every other column is treated as the Active flag and
            // expects a `Boolean`.
            if(col == 0) {
            	ignoreFilterRuleArray.getAt(row).setName((String)value);
            }
            else {
                ignoreFilterRuleArray.getAt(row).setIsActive(((Boolean)value).booleanValue());
            }
        } catch (ItemNotFoundException exception) {
			// Only the exception text is logged, without the stack trace.
			logcat.error(exception.toString());
        }
    }


	/**
	 * Gets the smartnetPolicy
	 * @return Returns a Policy
	 */
	private Policy getPolicy() {
		return policy;
	}
}
