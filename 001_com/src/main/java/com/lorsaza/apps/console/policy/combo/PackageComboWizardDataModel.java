/*
 * Holds the values a package-combo wizard collects (name, base package, add-on group names) and
 * either builds a new PackageCombo from them or writes them back into an existing combo.
 * editPackageCombo loads an existing combo and its policy into the fields. setPackageCombo() then
 * copies the fields back into that same combo, including a comma-separated index string resolved
 * against the policy's package list. The policy is shared with the PackageComboArray, which
 * collects combos through setPackageComboArray. setPackageCombo() needs a combo and a policy to be
 * set first, so the no-argument constructor alone is not enough for it.
 */
package com.lorsaza.apps.console.policy.combo;

import com.lorsaza.apps.console.model.PackageComboRuleArrayTableModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;

public class PackageComboWizardDataModel
{
	//Policy
	private Policy policy;
	private String name = null;
	private String basePackage = null;
    /**
     * Starts as ten null slots; getPackageComboIndicies skips null or empty entries, so unused
     * slots add nothing to the index string.
     */
    private String[] addOnGroupArray = new String[10];
    private PackageCombo packageCombo = null;
    private PackageComboArray packageComboArray = new PackageComboArray();
    private ArrayList<PackageCombo> packageComboList = null;
    private PackageComboRuleArrayTableModel tableModel = null;
    
	
    public PackageComboWizardDataModel()
	{		
	
	}
	public PackageComboWizardDataModel(Policy policy)
	{		
		this.policy = policy;
		// The combo array gets the same policy as this model, so both resolve packages against one
		// policy.
		this.packageComboArray.setPolicy(policy);
	}
	public void setTableModel(PackageComboRuleArrayTableModel comboRuleArrayModel)
	{
		tableModel = comboRuleArrayModel;
	}
	public PackageComboRuleArrayTableModel getTableModel()
	{
		return tableModel;
	}
	public PackageCombo createPackageCombo() throws NumberFormatException,
			IllegalArgumentException, ItemNotFoundException
	{
		// Passes the current field values plus the held combo and combo list straight to the
		// PackageCombo constructor; the declared exceptions come from that constructor.
		PackageCombo packageCombo = new PackageCombo(this.getName(),
				this.getBasePackage(), this.getAddOnGroupArray(), this
						.getPackageCombo(), this.getPackageComboList());
		return packageCombo;
	}
   /**
	 * @param packageCombo
	 */
	public void editPackageCombo(PackageCombo packageCombo, Policy policy) {		
		// Replaces the policy on both this model and the combo array, so later index lookups
		// resolve against the edited combo's own policy.
		this.policy = policy;	
		this.packageComboArray.setPolicy(policy);
		this.setName(packageCombo.getName());
		this.setBasePackage(packageCombo.getBasePackageName());
		this.setAddOnGroupArray(packageCombo.getAddOnGroupNamesArray());
		this.setPackageCombo(packageCombo);
	}
	/**
	 * Writes into the combo held in packageCombo, so editPackageCombo or
	 * setPackageCombo(PackageCombo) must run first.
	 */
	public void setPackageCombo() {
		this.packageCombo.setName(this.getName());
		this.packageCombo.setBasePackageName(this.getBasePackage());
		this.packageCombo.setAddOnGroupNamesArray(this.getAddOnGroupArray());
		this.packageCombo.setComboIndices(getPackageComboIndicies());
		
	}
	/**
	 * Builds the base package's index, then each add-on's index minus
	 * Policy.MAX_POLICY_APPLY_PACKAGES, joined by commas. For example, a base index of 3 and one
	 * add-on at index MAX_POLICY_APPLY_PACKAGES + 2 gives "3,2". With no base package the string
	 * starts with a comma, as in ",2".
	 */
	private String getPackageComboIndicies() {
		
		String comboIndices ="";
		try {
			if(this.getBasePackage()!=null && this.getBasePackage().length()!=0)
				comboIndices = Integer.toString(this.policy.getPackageList().getPackage(this.getBasePackage()).getPackageIndex());
			for(int i =0; i < this.getAddOnGroupArray().length;i++) {				
				if(this.getAddOnGroupArray()[i]!=null && this.getAddOnGroupArray()[i].length()!=0)
					comboIndices = comboIndices + ","+ Integer.toString(this.policy.getPackageList().getPackage(this.getAddOnGroupArray()[i]).getPackageIndex() - Policy.MAX_POLICY_APPLY_PACKAGES);
			}
		} catch (ItemNotFoundException ex) {
			// If a name is not found in the package list, the indices built so far are returned
			// and the remaining add-ons are left out.
			ex.printStackTrace();
		}		
		return comboIndices;
	}
	/**
	 * @return the basePackage
	 */
	public String getBasePackage() {
		return basePackage;
	}
	/**
	 * @param basePackage the basePackage to set
	 */
	public void setBasePackage(String basePackage) {
		this.basePackage = basePackage;
	}
	/**
	 * @return the addOnGroupArray
	 */
	public String[] getAddOnGroupArray() {
		return addOnGroupArray;
	}
	/**
	 * @param addOnGroupArray the addOnGroupArray to set
	 */
	public void setAddOnGroupArray(String[] addOnGroupArray) {
		this.addOnGroupArray = addOnGroupArray;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the packageCombo
	 */
	public PackageCombo getPackageCombo() {
		return packageCombo;
	}
	/**
	 * @param packageCombo the packageCombo to set
	 */
	public void setPackageCombo(PackageCombo packageCombo) {
		this.packageCombo = packageCombo;
	}
	/**
	 * @return the packageComboArray
	 */
	public PackageComboArray getPackageComboArray() {
		return packageComboArray;
	}
	/**
	 * @param packageCombo the packageCombo to add to the packageComboArray
	 */
	public void setPackageComboArray(PackageCombo packageCombo) {
		// Adds to the array rather than replacing it; a duplicate is printed and otherwise
		// ignored.
		try {
			this.packageComboArray.add(packageCombo);
		} catch (DuplicateItemException e) {			
			e.printStackTrace();
		}
	}
	/**
	 * @return the packageComboList
	 */
	public ArrayList<PackageCombo> getPackageComboList() {
		return packageComboList;
	}
	/**
	 * @param packageComboList the packageComboList to set
	 */
	public void setPackageComboList(ArrayList<PackageCombo> packageComboList) {
		this.packageComboList = packageComboList;
	}




}
