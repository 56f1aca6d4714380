/*
 * Shows a PackageComboArray as a 12-column Swing table: the combo name, its base package, and ten
 * add-on group slots. Reads return an empty string for missing values and after errors. Edits are
 * checked by a PackageComboTableEdit before the combo changes, and the policy is then marked
 * dirty. setPolicy must come before edits or removals, because those go through the policy; when
 * the policy has settings, setPolicy also swaps the backing array for the settings' combo list.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

public class PackageComboRuleArrayTableModel extends AbstractTableModel{

	private static Category logcat = Category.getInstance(PackageComboRuleArrayTableModel.class);
	/**
	 * Starts empty, so a model built with the no-argument constructor still has an array to add
	 * to.
	 */
	private PackageComboArray packageComboArray = new PackageComboArray();
	private Policy policy;
	final int COLUMN_COUNT = 12;

	public PackageComboRuleArrayTableModel() {}

	public PackageComboRuleArrayTableModel(PackageComboArray packageComboArray) {
		if (packageComboArray == null)
			throw new IllegalArgumentException("packageComboRuleArray table can't be null");
		
		this.packageComboArray = packageComboArray;
	}

	public void addPackageCombo(PackageCombo packageCombo) throws DuplicateItemException{
		
		packageComboArray.add(packageCombo);
		// A new combo is taken to be the last row. With 4 combos after the add, the insert event
		// names row 3.
		fireTableChanged(new TableModelEvent(this, (getRowCount() - 1),
				(getRowCount() - 1), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}

	public boolean contains(String item){

		if (packageComboArray == null)
			return false;

		return packageComboArray.contains(item);
	}

	String[] columns = { "Name", "Base Package", "Group 1", "Group 2", "Group 3",
	                     "Group 4", "Group 5" ,"Group 6" ,"Group 7" ,"Group 8" ,"Group 9" ,"Group 10" };

	public Class getColumnClass(int c) {
		// The column class comes from row 0's value; every branch of getValueAt yields a String.
		return getValueAt(0, c).getClass();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	public int getRowCount() {

		if (packageComboArray == null)
            return 0;

        return packageComboArray.getSize();
	}

	public Object getValueAt(int row, int col) {
		
		try{
			if(col == 0) {
				if (packageComboArray.getAt(row).getName() != null) {
		            return packageComboArray.getAt(row).getName();
				} else {
					return "";
				}
			} else if(col == 1){
				if (packageComboArray.getAt(row).getBasePackageName() != null) {
					return packageComboArray.getAt(row).getBasePackageName();
				} else {
					return "";
				}
			} else if(col >= 2 && col < 12){
				if (packageComboArray.getAt(row).getAddOnGroupNamesArray() != null) {
					return packageComboArray.getAt(row).getAddOnGroupNamesArray()[col -2] == null ? "" : packageComboArray.getAt(row).getAddOnGroupNamesArray()[col -2];
				}else{
					return "";
				}
			}else{
				return "";
			}		
		}catch (ItemNotFoundException e) {
			logcat.error(e.toString(), e);
		} catch (java.lang.IllegalArgumentException e) {
			logcat.error(e.toString(), e);
		} catch (Exception e) {
		}
		// After a logged or swallowed exception the cell shows an empty string instead of failing
		// the table paint.
		return "";
	}
	
	public boolean isCellEditable(int row, int col) {
		if (col >= 1 && col <=12)
			return true;
		else
			return false;
	}

	public void removePackageCombo (int row) throws ItemNotFoundException{
		
		// Removes from the policy settings' combo list by row. After setPolicy that list is the
		// array this model shows, so the row deleted event matches it.
		getPolicy().getPolicySettings().getPackageComboList().remove(row);
		fireTableRowsDeleted(row, row);
	}
	
	public void removePackageCombo(String comboName) throws ItemNotFoundException{
		
		getPolicy().getPolicySettings().getPackageComboList().remove(comboName);
		// Removing by name does not give the row, so the whole table is reported as changed.
		fireTableDataChanged();
	}
	
	public void setPolicy(Policy policy)
    {
        this.policy = policy;
        // The current array is given the policy before it may be replaced by the settings' list
        // below.
        packageComboArray.setPolicy(getPolicy());
        PolicySettings smartnetSettings = getPolicy().getPolicySettings();
        if(smartnetSettings != null){
        	packageComboArray = smartnetSettings.getPackageComboList();
        }
    }
	
	/*
	 * Validates the new value before applying it to the combo in the given row.
	 * */
	public void setValueAt(Object value, int row, int col) {

		try {
			PackageCombo combo = packageComboArray.getAt(row);
			PackageComboTableEdit comboEdit = new PackageComboTableEdit();
			comboEdit.setPolicy(policy);
			// A failed check returns before anything changes, so the combo stays as it was and the
			// policy is not marked dirty.
			if( !comboEdit.validateForUpdatedPackageCombo(combo, (String)value, col)){
				//row cannot be edited as invalid value is passed
				return;
			}
			//We came this far. The value passed has to be correct.
			Policy.setDirty(policy,true);
			if(col == 0){
				combo.setName((String)value);
			}else if (col == 1){
				combo.setBasePackageName((String)value);
			} else if(col >= 2 && col < 12) {
				combo.setAddOnGroupArrayValues(col - 2, (String)value);
	        }
			
			// These lookups run after the change, so for column 0 combo.getName() is already the
			// new name. Each of the three packages found feeds updatePackageComboInfo, after the
			// combo's indices are recomputed.
			com.lorsaza.apps.engage.policy.Package comboPackage = getPolicy().getPackageList().getPackage(combo.getName());
			com.lorsaza.apps.engage.policy.Package previousPackage = getPolicy().getPackageList().getPackage(comboEdit.getPreviousPackageName());
			com.lorsaza.apps.engage.policy.Package updatedPackage = getPolicy().getPackageList().getPackage((String)value);
			comboEdit.updateComboIndicies(combo);
			comboEdit.updatePackageComboInfo(comboPackage, previousPackage,
					updatedPackage, combo);
		} catch (ItemNotFoundException exception) {
			// An ItemNotFoundException from getAt or any lookup is logged, and whatever was
			// already set on the combo stays.
			logcat.error(exception.toString());
		}
	}
	
	private Policy getPolicy(){
		return policy;
	}
}
