/*
 * Shows a separate PackageComboArray of filtered combos as the same 12-column table: name, base
 * package and ten add-on group slots. Adding and removing go through the array's filter-table
 * methods, and failures there are printed rather than passed on. Cell edits follow the same
 * validate-then-apply steps as the main combo table. They change the PackageCombo objects held
 * here and mark the policy dirty. Unlike the main table, setPolicy keeps this model's own array
 * and only hands it the policy.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

public class PackageComboRuleArrayTableSearchModel extends AbstractTableModel {

	private static Category logcat = Category.getInstance(PackageComboRuleArrayTableSearchModel.class);
	/**
	 * Starts empty so the no-argument constructor yields a usable model that
	 * addFilteredPackageCombo can fill.
	 */
	private PackageComboArray packageComboArray = new PackageComboArray();
	final int COLUMN_COUNT = 12;
	private Policy policy;

	public PackageComboRuleArrayTableSearchModel() {
	}

	public PackageComboRuleArrayTableSearchModel(PackageComboArray packageComboArray) {
		if (packageComboArray == null)
			throw new IllegalArgumentException("ignoreFilterArray can't be null");

		this.packageComboArray = packageComboArray;
	}
	
	public void addFilteredPackageCombo(PackageCombo packageCombo) throws DuplicateItemException {

		// Any exception from the add or the event, including a DuplicateItemException, is caught
		// and printed here, so the caller does not see it.
		try{
            packageComboArray.add(packageCombo);
			fireTableChanged(new TableModelEvent(this, (getRowCount() - 1),
					(getRowCount() - 1), TableModelEvent.ALL_COLUMNS,
					TableModelEvent.INSERT));
		}catch(Exception ex){
			ex.printStackTrace();
		}                                        
	}

	public void removePackageCombo (PackageCombo packageCombo) {
		try{
            // The combo is dropped from the filtered array by name, not by object identity.
            packageComboArray.removePackageComboFromFilterTable(packageCombo.getName());

			fireTableChanged(new TableModelEvent(this, (getRowCount() - 1),
					(getRowCount() - 1), TableModelEvent.ALL_COLUMNS,
					TableModelEvent.DELETE));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean contains(String item) {

		if (packageComboArray == null)
			return false;

		return packageComboArray.contains(item);
	}

	String[] columns = { "Name", "Base Package", "Group 1", "Group 2",
			"Group 3", "Group 4", "Group 5", "Group 6", "Group 7", "Group 8",
			"Group 9", "Group 10" };

	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	/**
	 * Returns the backing array itself, so changes made through it alter this table's rows without
	 * firing events.
	 */
	public PackageComboArray getPackageComboArray() {
		return packageComboArray;
	}

	public int getRowCount() {

		if (packageComboArray == null)
			return 0;

		return packageComboArray.getSize();
	}

	public Object getValueAt(int row, int col) {

		try {
			// Rows past the end of the array read as an empty string without calling getAt. With 3
			// combos, row 3 gives "".
			if (row > packageComboArray.array.size() -1) {
				return "";
			}

			if (col == 0) {
				if (packageComboArray.getAt(row).getName() != null) {
					return packageComboArray.getAt(row).getName();
				} else {
					return "";
				}
			} else if (col == 1) {
				if (packageComboArray.getAt(row).getBasePackageName() != null) {
					return packageComboArray.getAt(row).getBasePackageName();
				} else {
					return "";
				}
			} else if (col >= 2 && col < 12) {
				if (packageComboArray.getAt(row).getAddOnGroupNamesArray() != null) {
					return packageComboArray.getAt(row)
							.getAddOnGroupNamesArray()[col - 2] == null ? ""
							: packageComboArray.getAt(row)
									.getAddOnGroupNamesArray()[col - 2];
				} else {
					return "";
				}
			} else {
				return "";
			}
		} catch (ItemNotFoundException e) {
			logcat.error(e.toString(), e);
		} catch (IllegalArgumentException e) {
			logcat.error(e.toString(), e);
		}
		// Reached only after a logged exception; the cell then shows an empty string.
		return "";
	}

	public boolean isCellEditable(int row, int col) {
		if (col >= 1 && col <= 12) {
			return true;
        } else
			return false;
	}

	public void removePackageCombo(int row) throws ItemNotFoundException {
		
		// Removes by index from the filtered array and reports that single row as deleted.
		packageComboArray.removePackageComboFromFilterTable(row);
		fireTableRowsDeleted(row, row);
	}

	public void removeAllPackageCombos() throws ItemNotFoundException {

        packageComboArray.getSize();
        // Clears the filtered array without firing a table event, so views show the change only
        // after a later event or refresh.
        packageComboArray.removeAllPackageCombosFromFilterTable();
    }

	/*
	 * Validates the new value before applying it to the combo in the given row.
	 * */
	public void setValueAt(Object value, int row, int col) {

		try {
			PackageCombo combo = packageComboArray.getAt(row);
			PackageComboTableEdit comboEdit = new PackageComboTableEdit();
			comboEdit.setPolicy(getPolicy());                                    
			// Validation runs against this model's policy, which must be set first. A false result
			// leaves the combo unchanged and the policy clean.
			if( !comboEdit.validateForUpdatedPackageCombo(combo, (String)value, col)){
				//row cannot be edited as invalid value is passed
				return;
			}
			//We came this far. The value passed has to be correct.
			Policy.setDirty(getPolicy(), true);
			if(col == 0){
				combo.setName((String)value);
			}else if (col == 1){
				combo.setBasePackageName((String)value);
			} else if(col >= 2 && col < 12) {
				// Columns 2 to 11 write group slot col - 2; for example, column 2 sets slot 0.
				combo.setAddOnGroupArrayValues(col - 2, (String)value);
	        }
			
			// Looked up after the change, so for column 0 the combo's name is already the new
			// value.
			com.lorsaza.apps.engage.policy.Package comboPackage = getPolicy().getPackageList().getPackage(combo.getName());
			com.lorsaza.apps.engage.policy.Package previousPackage = getPolicy().getPackageList().getPackage(comboEdit.getPreviousPackageName());
			com.lorsaza.apps.engage.policy.Package updatedPackage = getPolicy().getPackageList().getPackage((String)value);
			comboEdit.updateComboIndicies(combo);
			comboEdit.updatePackageComboInfo(comboPackage, previousPackage,
					updatedPackage, combo);
		} catch (ItemNotFoundException exception) {
			// A failed getAt or lookup is logged, and whatever was already set on the combo stays.
			logcat.error(exception.toString());
		}
	}

	public void setPolicy(Policy policy)
    {
        this.policy = policy;
        // Only passes the policy to the array; the array itself is not replaced, unlike in the
        // main combo table model.
        packageComboArray.setPolicy(getPolicy());
    }
	public Policy getPolicy(){
		return policy;
	}
}
