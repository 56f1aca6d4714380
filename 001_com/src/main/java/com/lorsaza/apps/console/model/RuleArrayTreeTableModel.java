/*
 * Keeps a package's service rules and their time-frame rules in a two-level tree table, and copies
 * each rule change into the policy's package combos. The root comes from
 * RuleTreeTableNode.dynamicRuleTreeTableNode; its children hold ServiceRules and their children
 * hold time-frame Rules. addRule, editRule and removeRule change the tree and then fire one
 * insert, change or remove event for a single child. The validate methods walk every PackageCombo
 * in the policy settings and find the combo's own Package by the combo's name. They add, remove or
 * rewrite rules there depending on whether the edited package is the combo's base package or one
 * of its add-on groups, and they show beeps and dialogs taken from BaseDialog messages. Copying
 * goes through addServiceRuleInCombo, addTimeFrameRuleInCombo and the
 * storeInPolicy/storePreBWCSettings/storePostBWCSettings helpers.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.treetable.AbstractTreeTableModel;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

/*
 * Will be used to show Rule-Timerange list in tree table
 */
public class RuleArrayTreeTableModel 
	extends AbstractTreeTableModel 
	implements TreeTableModel 
{
	/**
	 * Header of the second column, whose cells getValueAt fills from the viewable rule's
	 * description.
	 */
	public static final String COL_NAME_DESCRIPTION = "Action" ;
	private static Category logcat = Category.getInstance(RuleArrayTreeTableModel.class) ;

	// Table Structure
	protected static String[]  columns = { "Rule", COL_NAME_DESCRIPTION } ;
	/**
	 * By the tree-table model convention, the column whose class is TreeTableModel is drawn as the
	 * tree, so column 0 shows the rule hierarchy and column 1 plain text.
	 */
	protected static Class[]   columnTypes = {TreeTableModel.class, String.class} ;
	/**
	 * Must match the lengths of columns and columnTypes, because getColumnName and getColumnClass
	 * index those arrays directly with the column number.
	 */
	private static final int COLUMN_COUNT = 2 ;
	
	// Class Members
	private ServiceRuleArray serviceRuleArray = null;
	/**
	 * Package used by removeRule for combo propagation; only the two-argument editRule and
	 * removeRule set it, so the one-argument removeRule works with whichever package was stored
	 * last.
	 */
	private Package thisPackage;
	/**
	 * Starts true; when a caller clears it through setIsPakageComboRulesNeedToCheck, removeRule
	 * changes only this package and leaves the combos untouched.
	 */
	private boolean isPakageComboRulesNeedToCheck = true;

	/**
	 * Java requires the super call first, so the root node is built from pack before the null
	 * check below can run.
	 */
	public RuleArrayTreeTableModel(Package pack) 
	{
		super(RuleTreeTableNode.dynamicRuleTreeTableNode(pack)) ;
		if(pack == null)
			throw new IllegalArgumentException("pack can't be null") ;
		
		// Keeps the package's service rule list; getRuleListCount reads its size and removeRule
		// looks up and deletes entries in it.
		serviceRuleArray = pack.getServiceRuleList() ;
	}
	
	/*
	 * Will add rule to the list
	 */
	public RuleTreeTableNode addRule(ServiceRule serviceRule, Rule rule) {
		
		// Stays null unless one of the two branches below creates a node, and callers pass at
		// least one non-null argument.
		RuleTreeTableNode node = null ;
		
		// A non-null rule becomes a time-frame child under its service rule's node; otherwise a
		// non-null serviceRule becomes a new top-level node.
		if (rule != null) {
			// The node wraps the Rule itself, and removeRule later reads it back through getRule
			// to decide what to delete.
			node = new RuleTreeTableNode(rule) ;

			// Declared outside the loop so the node found by the scan is still available after the
			// break.
			RuleTreeTableNode parent = null;
			// Linear scan over the root's children; each child's rule is compared with serviceRule
			// using equals, and the loop stops at the first match.
			for(int i=0;i<((RuleTreeTableNode)getRoot()).getChildCount();i++) {
				parent = ((RuleTreeTableNode)((RuleTreeTableNode)getRoot()).getChildAt(i)) ;
				
				// Get the Rule's parent and insert this node into its Parent
				if(parent.getRule().equals(serviceRule)) 
					break;
			}

			// Appends the rule to the end of the matched service rule's children, so the newest
			// time-frame rule is shown last.
			parent.add(node) ;

		} else if(serviceRule != null) {
			// The service rule is expected to be in serviceRuleArray already, so the size minus
			// one is its last position; with 4 rules in the list the node goes to index 3, keeping
			// tree order in step with the array.
			node =  new RuleTreeTableNode(serviceRule);
			((RuleTreeTableNode)getRoot()).insert(node, getRuleListCount()-1);
		}

		// For a top-level node this is the root, so the event path is just the root.
		RuleTreeTableNode parent = (RuleTreeTableNode)node.getParent() ;

		// One-element arrays, because the event describes exactly one inserted child.
		int[] childIndex = new int[1] ;
		Object[] addedArray = new Object[1] ;

		// Taken after the insert, so it is the node's real position under the parent.
		childIndex[0] = parent.getIndex(node) ;
		addedArray[0] = node ;

		// Must Fire the event. Will be noticed by TreeTableModelListener Object
		fireTreeNodesInserted(this, 
							  parent.getPath(),
							  childIndex,
							  addedArray) ;
		// Returned so the caller can select or expand the new row.
		return node ;
	}

	/**
	 * Stores pack for later removeRule calls; the edit itself only fires a change event and does
	 * not use it.
	 */
	public void editRule(RuleTreeTableNode node, Package pack) {
		thisPackage = pack;
		editRule(node);
	}
	
	/*
	 * Will edit Rule/ServiceRule from the list
	 */
	public void editRule(RuleTreeTableNode node) {
		// Nothing in the tree moves: the node's data is expected to be changed already, and only
		// listeners are told to redraw that one row.
		RuleTreeTableNode parent = (RuleTreeTableNode)node.getParent() ;

		int[] childIndex = new int[1] ;
		Object[] editdArray = new Object[1] ;

		childIndex[0] = parent.getIndex(node) ;
		editdArray[0] = node ;
		
		// Must Fire the event. Will be noticed by TreeTableModelListener Object
		fireTreeNodesChanged(this, 
				 			 parent.getPath(),
				 			 childIndex,
				 			 editdArray) ;
		
	}
	
	/**
	 * Copies a newly added service rule into every combo that the package belongs to, and returns
	 * false when a dialog refuses it: a global default rule cannot enter a combo, and a service
	 * held by two add-ons of one combo cannot be overridden. A false return stops the walk, so
	 * combos handled in earlier iterations keep their changes. A combo that already holds the rule
	 * takes the new copy only from its base package when no add-on holds the service, or from an
	 * add-on when exactly one add-on holds it.
	 */
	public boolean validateAndAddServiceRuleInCombos(Package updatedPackage, ServiceRule serviceRule) {
		
		PackageArray pkgArray = null;
		PackageCombo combo = null;
		int ruleCountInAddOnpackages = 0;
		
		boolean isBasePackageInComboUpdated = false;
		boolean isAddOnPackageInComboUpdated = false;
				
		// Combos come from the policy settings, while each combo's rules live in a regular Package
		// of the same name in the policy's package list.
		PackageComboArray comboArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
		pkgArray = updatedPackage.getPolicy().getPackageList();
		Iterator iter =  comboArray.iterator();
		
		// Shared by all combos, so the update notice appears at most once per call even when
		// several combos are touched.
		int messageCount = 0;
		while(iter.hasNext()) {
			
			combo =  (PackageCombo)iter.next();
			
			Package comboPackage = null;
			try {
				comboPackage = pkgArray.getPackage(combo.getName());
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}
			
			// This membership test takes the ServiceRule object, while the later branch tests by
			// service name.
			ServiceRuleArray comboRulesArray = comboPackage.getServiceRuleList();
			
			// if the added rule already exists in combo then it will be a rule override.
			if(!comboRulesArray.contains(serviceRule)) {

				// addingRule in combo where package is the base package of combo.
				if(combo.getBasePackageName()!=null && combo.getBasePackageName().equals(updatedPackage.getName())) {
					
					// updatecombo rule message once per package.
					if(messageCount == 0) {
						// Beep and notice come before the global-rule check, so the user may see
						// the notice and then the refusal.
						Toolkit.getDefaultToolkit().beep() ;
						ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.updatecomborule") ;
						resMsg.showMessageDialog() ;
					}
					messageCount ++;
					
					try {
						// Global default rules are refused for the combo; returning here skips all
						// later combos.
						if(serviceRule.getDefaultRule().isGlobalRule()) {
							Toolkit.getDefaultToolkit().beep() ;
							ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule") ;
							resMsg.showMessageDialog() ;
							return false;
						}
						
						// Builds a fresh combo-owned copy of the rule together with its time-frame
						// rules, quota buckets and billing flags.
						addServiceRuleInCombo(comboPackage, serviceRule);
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					}
				}
				
				// Checks the first ten add-on slots; a package named in a slot triggers the same
				// notice and copy as a base package does.
				for(int i=0; i<10; i++) {
					
					// addingRule in combo where package is added in addOnGropus of combo.
					if(combo.getAddOnGroupNamesArray()[i]!=null && combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName())) {
						
						// updatecombo rule message once per package.
						if(messageCount == 0) {
							Toolkit.getDefaultToolkit().beep() ;
							ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.updatecomborule") ;
							resMsg.showMessageDialog() ;
						}
						messageCount ++;
						
						try {
							// Same refusal as for the base package, with the branches in reverse
							// order.
							if(!(serviceRule.getDefaultRule().isGlobalRule())) {
								addServiceRuleInCombo(comboPackage, serviceRule);
							}else{
								Toolkit.getDefaultToolkit().beep() ;
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule") ;
								resMsg.showMessageDialog() ;
								return false;
							}
						} catch (PolicyInconsistencyException e) {
							e.printStackTrace();
						}
					}
				}
					
			}else{
				
				// These flags and the counter are declared outside the loop, so they are reset for
				// each combo.
				isBasePackageInComboUpdated = false;
				isAddOnPackageInComboUpdated = false;
				ruleCountInAddOnpackages = 0;
				// Null or empty add-on slots are skipped; every other slot is looked up in the
				// policy's package list.
				for(int i=0;i<Policy.MAX_ADD_ON_GROUPS; i++) {
					
					if(combo.getAddOnGroupNamesArray()[i]!= null && combo.getAddOnGroupNamesArray()[i].length()!=0) {
						
						// Records whether the edited package is any add-on of this combo, which
						// the exactly-one case below requires.
						if(updatedPackage.getName().equals(combo.getAddOnGroupNamesArray()[i])) {
							isAddOnPackageInComboUpdated = true;
						}
						
						try {
							Package existingPackInCombo = pkgArray.getPackage(combo.getAddOnGroupNamesArray()[i]);
							ServiceRuleArray existingPackageServiceRules = existingPackInCombo.getServiceRuleList();
							
							// Counted by service name, so any same-named service rule in an add-on
							// counts.
							if(existingPackageServiceRules.contains(serviceRule.getServiceName())) {
								ruleCountInAddOnpackages ++;
							}
						} catch (ItemNotFoundException ex) {
							ex.printStackTrace();
						}
					}
					
					// if two addOnPackages already contain the rule then the rule can't be overridden.
					if(ruleCountInAddOnpackages > 1) {
						ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.override", serviceRule.getServiceName()) ;
						resMsg.showMessageDialog() ;
						return false;
					}
				}
				
				// if no addOnpackage contains the rule and the basePackageInCombo is updated.
				if(ruleCountInAddOnpackages == 0)
				{
					if(combo.getBasePackageName()!=null) {
						if(combo.getBasePackageName().equals(updatedPackage.getName())) {
							isBasePackageInComboUpdated = true;
						}
						
						if(isBasePackageInComboUpdated) {
							
							try {
								if(serviceRule.getDefaultRule().isGlobalRule()) {
									Toolkit.getDefaultToolkit().beep() ;
									ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule") ;
									resMsg.showMessageDialog() ;
									return false;
								}
								
								addServiceRuleInCombo(comboPackage, serviceRule);
							} catch (PolicyInconsistencyException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				
				// if one addOnpackage contains the rule and the updatedPackage is AddOnPackageInCombo.
				if(ruleCountInAddOnpackages == 1 && isAddOnPackageInComboUpdated) {
					try {
						// delete the override rule
						if(comboRulesArray.contains(serviceRule.getServiceName())) {
							// The old copy is removed by name first, so the combo ends up with
							// only the newly added copy of the service.
							comboPackage.getServiceRuleList().remove(serviceRule.getServiceName());
						}
						
						if(!(serviceRule.getDefaultRule().isGlobalRule())) {
							addServiceRuleInCombo(comboPackage, serviceRule);
						}else{
							Toolkit.getDefaultToolkit().beep() ;
							ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule") ;
							resMsg.showMessageDialog() ;
							return false;
						}
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					} catch (PolicyInconsistencyException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		// Reached only when no dialog refused the rule in any combo.
		return true;
	}	
	/**
	 * Copies one new time-frame rule into each combo's matching service rule. An add-on edit
	 * reaches the combo when the rule is not the default service rule, or when it is and its
	 * default rule is marked to override. A base edit reaches the combo when no add-on holds the
	 * service, or when the rule is the default service rule and no add-on's default rule
	 * overrides.
	 */
	public boolean validateAndAddTimeFrameRuleInCombos(Package updatedPackage, ServiceRule serviceRule, Rule rule, TimeFrame timeFrame) {
		
		// Checked once before any combo is visited, so a global default rule changes nothing and
		// returns false.
		if(serviceRule.getDefaultRule().isGlobalRule()) {
			Toolkit.getDefaultToolkit().beep() ;
			ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule") ;
			resMsg.showMessageDialog() ;
			return false;
		}
		
		PackageCombo combo = null;
		
		PackageComboArray comboPackagesArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
		PackageArray regularPackagesArray = updatedPackage.getPolicy().getPackageList();
		Iterator iter = comboPackagesArray.iterator();
		
		while(iter.hasNext()) {
			
			combo = (PackageCombo) iter.next();
			
			Package comboPackage = null;
			try {
				// A combo whose package cannot be found leaves comboPackage null.
				comboPackage = regularPackagesArray.getPackage(combo.getName());
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}
			
			// if the rule is added in add on package it will always be a rule override rule.
			// so just add the rule in corresponding combo package.
			if(updatedPackage.isAddOnPackage()) {
				
				// Every add-on slot naming the edited package gets the copy, subject to the
				// default-rule override test below.
				for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
					if(combo.getAddOnGroupNamesArray()[i] != null) {
						boolean isAddOnPackageInComboUpdated = combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName());
						
						// && binds tighter than ||, so this reads as (in combo and not default) or
						// (in combo and default and overriding).
						if( (isAddOnPackageInComboUpdated) && (!(serviceRule.isDefaultServiceRule())) 
								||
							(isAddOnPackageInComboUpdated) && serviceRule.isDefaultServiceRule() && (serviceRule.getDefaultRule().isDefaultRuleOverride()))    
						{
							addTimeFrameRuleInCombo(comboPackage, serviceRule, rule, timeFrame);
						}
					}
				}
				
			}else{

				// If its not a add on package and it is base package in combo then update the combo package.
				boolean canUpdateBasePackageRuleToCombo = true;
				// Set when any add-on's default service rule overrides; that blocks a base
				// default-rule change from reaching the combo.
				boolean isAddOnContainsDefaultRuleOverrideOption = false;

				for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
					
					if((combo.getAddOnGroupNamesArray()[i] != null) && (!(combo.getAddOnGroupNamesArray()[i].length()==0))) {
						
						try {
							ServiceRuleArray tmpArray = regularPackagesArray.getPackage(combo.getAddOnGroupNamesArray()[i]).getServiceRuleList();
							// Position 0 of a service rule list is treated as the package's
							// default service rule, here and in the update path below.
							ServiceRule addOnDefaultRule = tmpArray.getAt(0);
							
							if(addOnDefaultRule.getDefaultRule().isDefaultRuleOverride()) {
								isAddOnContainsDefaultRuleOverrideOption = true;
							}
							
							// Any add-on holding the service blocks copying of the base package's
							// non-default rule.
							if(tmpArray.contains(serviceRule.getServiceName())) {
								canUpdateBasePackageRuleToCombo = false;
							}
							
						} catch (ItemNotFoundException e) {
							e.printStackTrace();
						}
					}
					
				}
				
				if(combo.getBasePackageName() != null) {
					boolean isBasePackageInComboUpdated = combo.getBasePackageName().equals(updatedPackage.getName());
					
					// if BasePackage updated and no overrideRule option in addonpackages.
					if( (isBasePackageInComboUpdated) && (canUpdateBasePackageRuleToCombo)
							||
						(isBasePackageInComboUpdated) && (serviceRule.isDefaultServiceRule()) && (!(isAddOnContainsDefaultRuleOverrideOption)))
					{
						// Adds the time frame under the combo's service rule of the same name and
						// copies the settings from rule.
						addTimeFrameRuleInCombo(comboPackage, serviceRule, rule, timeFrame);
					}
				}
			}
		}
		
		// Always true once the global-rule check has passed.
		return true;
	}
	/*
	 * Will be called before the actual rule updation done.
	 * It will check if the rule can be added to combo
	 */
	public boolean canUpdateServiceRule(Package updatedPackage, ServiceRule updatedRule, boolean isDefaultRuleOverride) {
		// Makes no change to the combos; it asks for confirmation and may clear the default-rule
		// override flag before the caller stores the update.
		PackageCombo combo = null;
		PackageArray pkgArray = updatedPackage.getPolicy().getPackageList();
		PackageComboArray comboArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
		Iterator iter = comboArray.iterator();
		
		// Shared across combos, so the confirmation is asked at most once for add-on edits, and a
		// base edit is not asked again after that.
		int messageCount = 0 ;
		
		while(iter.hasNext()) {
			combo = (PackageCombo) iter.next();
			
		    Package comboPackage = null;
		    try {
		    	comboPackage = pkgArray.getPackage(combo.getName());
		    } catch (ItemNotFoundException ex) {
		    	ex.printStackTrace();
		    }
		    
		    // Only combos that already hold a service of this name can be affected by the update.
		    ServiceRuleArray comboRuleArray = comboPackage.getServiceRuleList();
		    if(comboRuleArray.contains(updatedRule.getServiceName()) == false) {
		    	continue ;
		    }

			// Counts overriding add-on default rules in this combo, including the one the caller
			// is about to turn on.
			int defaultRuleOverrideCount = 0;
			
		    //Check if the default rule is updated to use override functionality		    
		    try {
		    	// True when the edited package fills any add-on slot of this combo; the override
		    	// limit applies only then.
		    	boolean canUpdateAddonRule = false; // to check if the update rule package is add on package in combo
				// Example: add-on A's default rule already overrides, and the user turns on
				// override for B's default rule of the same service; A counts through the first
				// clause and B through the second, giving 2.
				for(int i=0; i<10; i++) {
					if(combo.getAddOnGroupNamesArray()[i] != null && (!(combo.getAddOnGroupNamesArray()[i].length()==0))) {
						if(combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName())) {
							canUpdateAddonRule = true;
						}
						Package addOnPackage = pkgArray.getPackage(combo.getAddOnGroupNamesArray()[i]);
						ServiceRuleArray addOnPackagesRuleArray = addOnPackage.getServiceRuleList();							
						Iterator itr = addOnPackagesRuleArray.iterator();
						while(itr.hasNext()) {
							ServiceRule addOnServiceRule = (ServiceRule) itr.next();
							if(addOnServiceRule.isDefaultServiceRule()) {
								
								// count add-on default rules that override, including the one now being set to override
								if( 
										addOnServiceRule.getDefaultRule().isDefaultRuleOverride()
									||							
										(!(addOnServiceRule.getDefaultRule().isDefaultRuleOverride()) 
										&& addOnServiceRule.getServiceName().equals(updatedRule.getServiceName()) 
										&& (isDefaultRuleOverride) && (updatedPackage.getName().equals(addOnPackage.getName())))
								) {
									defaultRuleOverrideCount++;
								}
							} 
						}
					}
				}
				// More than one overriding add-on default in a combo is refused: the caller's
				// override flag is cleared before the dialog and false is returned.
				if( (updatedRule.isDefaultServiceRule()) && isDefaultRuleOverride && (defaultRuleOverrideCount>1) && canUpdateAddonRule) {//Cannot have two addons with
																					// Override Options
					updatedRule.getDefaultRule().setDefaultRuleOverride(false);
					Toolkit.getDefaultToolkit().beep() ;
					ResourceMessage resMsg = BaseDialog.getMessage("invalid.defaultrule.override") ;
					resMsg.showMessageDialog() ;
					return false;
				}
				
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}
			
			// Set when any add-on in this combo holds the service; a base edit then skips its own
			// confirmation.
			boolean addonPackContainsTheRule = false;
			// Holds the most recent add-on package looked up in this combo, across the slots.
			Package updatedAddOnPackName = null ;
			
			for(int i=0; i<10; i++)// Show Confirmation Dialog
			{				
				if(combo.getAddOnGroupNamesArray()[i] != null) 
				{
					try {
						if( !(combo.getAddOnGroupNamesArray()[i].length()==0)) {
							updatedAddOnPackName = pkgArray.getPackage(combo.getAddOnGroupNamesArray()[i]);
						}
					} catch (ItemNotFoundException e) 
					{
						e.printStackTrace();
					}
					if(updatedAddOnPackName != null && updatedAddOnPackName.getServiceRuleList().contains(updatedRule.getServiceName())) {
						addonPackContainsTheRule = true;
					}
					
					// Only non-default rules in an add-on ask here; a No answer returns false
					// before any later combo is checked.
					if(combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName())
							&& (!updatedRule.isDefaultServiceRule()))//Default Rule Changes override the rest
							{
							if(messageCount==0) {
								ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.update", updatedRule.getServiceName()) ;
								int option = resMsg.showConfirmDialog(0) ;
								if(option != JOptionPane.YES_OPTION){
										return false;
								}
							}
							messageCount++;
						}
					}
			}
				
			// A base-package edit of a non-default rule asks only when nothing has asked yet and
			// no add-on holds the service.
			if((combo.getBasePackageName()!= null) && combo.getBasePackageName().equals(updatedPackage.getName())
					&& !updatedRule.isDefaultServiceRule())
			{
				if(messageCount==0 && (!addonPackContainsTheRule)) {// Show Confirmation Dialog
					ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.update", updatedRule.getServiceName()) ;
					int option = resMsg.showConfirmDialog(0) ;
					if(option != JOptionPane.YES_OPTION) {
						return false;
					}
				}
				
				if(defaultRuleOverrideCount==0) {
					if(updatedRule.isDefaultServiceRule()) {
						ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.update", updatedRule.getServiceName()) ;
						int option = resMsg.showConfirmDialog(0) ;
						if(option != JOptionPane.YES_OPTION) {
							return false;
						}
					}
				}
				
				// Counted so that later combos do not show the dialog again.
				messageCount++;
			}
		}
	// True when every confirmation was accepted and no override limit was hit.
	return true;
	}
	
	/*
	 * Will get called just before deleting the updatedRule from the policy.
	 * It will check if combo get affected.
	 */
	private void validateAndDeleteServiceRuleFromCombos(Package updatedPackage,
										 			   ServiceRule serviceRule) {
		// Walks every combo after a service rule has left updatedPackage and repairs the combo's
		// copy; a missing base or add-on package skips the rest of that combo.
		Package comboPackage = null;
		Package basePackage = null;
		PackageCombo combo = null;
		// The same object as serviceRule; both names are used for service-name lookups below.
		ServiceRule reqRule = serviceRule;
		PackageArray pkgArray = updatedPackage.getPolicy().getPackageList();
		PackageComboArray comboArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
		Iterator iter = comboArray.iterator();

		
		while(iter.hasNext()) {
		    combo = (PackageCombo) iter.next();
		    
		    comboPackage = null;
		    try {
		    	comboPackage = pkgArray.getPackage(combo.getName());
		    } catch (ItemNotFoundException ex) {
		    	ex.printStackTrace();
			}
		    
			try {
				// Inside the try, so a combo whose base package cannot be found is skipped and the
				// walk continues with the next combo.
				basePackage = pkgArray.getPackage(combo.getBasePackageName());
				ServiceRuleArray comboPackRuleArray = comboPackage.getServiceRuleList();
				ServiceRuleArray basePackRuleArray = basePackage.getServiceRuleList();
			
			// For an add-on, removes the combo's copy and restores the base package's version
			// whenever the base holds the service.
			if(updatedPackage.isAddOnPackage()) {
				// Add-on group indexes are 1-based, so index 2 reads slot 1 of the combo's add-on
				// names.
				String comBoAddOnPackageNameName = combo.getAddOnGroupNamesArray()[(updatedPackage.getAddOnGroupIndex()) - 1];
				
				// if the rule exists in combo and is removed from the add on package
				if(	comboPackRuleArray.contains(serviceRule.getServiceName())
					&& 
					((comBoAddOnPackageNameName!=null) && (comBoAddOnPackageNameName.equals(updatedPackage.getName())))	) {
					comboPackage.getServiceRuleList().remove(serviceRule.getServiceName());
				}
				
				// Put back after the removal, so the combo falls back to the base package's rule
				// for this service.
				if(basePackRuleArray.contains(reqRule.getServiceName())) {
					try {
						addServiceRuleInCombo(comboPackage, 
						basePackRuleArray.getServiceRule(reqRule.getServiceName()));
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					}
				}
			}else{
				
				// For a non add-on package, the combo copy is removed only when none of the
				// combo's add-ons still holds the service.
				boolean canDelete = true;
				for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
					String addOnPackageName = combo.getAddOnGroupNamesArray()[i];
					
					// if addon group exists and is not empty.
					if((addOnPackageName != null) && (!(addOnPackageName.length()==0))) {
						Package tmpPackage = pkgArray.getPackage(addOnPackageName);
						ServiceRuleArray srArray = tmpPackage.getServiceRuleList();
						
						if(srArray.contains(serviceRule.getServiceName())) {
							canDelete = false;
						}
					}
				}
				
				if(canDelete) {
					comboPackage.getServiceRuleList().remove(serviceRule.getServiceName());
				}
				
			}
	
				} catch (ItemNotFoundException ex) {
					ex.printStackTrace();
				}
			
		}
		
		// Nothing is returned; problems are only printed.
		return;
	}
	
	/**
	 * Mirrors validateAndAddTimeFrameRuleInCombos, removing instead of adding the time-frame rule
	 * from each combo's service rule. The same conditions decide which combos change, and a global
	 * default rule shows the refusal dialog and changes nothing.
	 */
	private void validateAndDeleteTimeFrameRuleFromCombos(Package updatedPackage,
														  ServiceRule serviceRule, 
														  TimeFrame timeFrame) {
		
		if(serviceRule.getDefaultRule().isGlobalRule()) {
			Toolkit.getDefaultToolkit().beep() ;
			ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule") ;
			resMsg.showMessageDialog() ;
			return;
		}
		
		PackageCombo combo = null;		
		PackageComboArray comboPackagesArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
		PackageArray regularPackagesArray = updatedPackage.getPolicy().getPackageList();
		Iterator iter = comboPackagesArray.iterator();
		
		while(iter.hasNext()) {
			
			combo = (PackageCombo) iter.next();
			
			Package comboPackage = null;
			try {
				comboPackage = regularPackagesArray.getPackage(combo.getName());
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}
			
			// Combos that lack the service are skipped.
			if(!comboPackage.getServiceRuleList().contains(serviceRule.getServiceName())) {
				continue ;
			}
			
			ServiceRule comboPackageServiceRule = null;
			try {
				// Looked up by name, since the combo holds its own ServiceRule objects rather than
				// the package's.
				comboPackageServiceRule = comboPackage.getServiceRuleList().getServiceRule(serviceRule.getServiceName());
			} catch (ItemNotFoundException e1) {
				e1.printStackTrace();
			}
			
			// if the rule is removed from an add on package it is a rule override rule,
			// so just remove the rule from the corresponding combo package.
			if(updatedPackage.isAddOnPackage()) {
				
				for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
					if(combo.getAddOnGroupNamesArray()[i] != null) {
						boolean isAddOnPackageInComboUpdated = combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName());
						
						if( (isAddOnPackageInComboUpdated) && (!(serviceRule.isDefaultServiceRule())) 
								||
							(isAddOnPackageInComboUpdated) && serviceRule.isDefaultServiceRule() && (serviceRule.getDefaultRule().isDefaultRuleOverride()))    
						{
							// Removes only the given time frame; the combo's service rule itself
							// stays.
							comboPackageServiceRule.removeTimeFrameRule(timeFrame);
							
						}
					}
				}
				
			}else{

				// If its not a add on package and it is base package in combo then update the combo package.
				boolean canUpdateBasePackageRuleToCombo = true;
				boolean isAddOnContainsDefaultRuleOverrideOption = false;

				for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
					
					if((combo.getAddOnGroupNamesArray()[i] != null) && (!(combo.getAddOnGroupNamesArray()[i].length()==0))) {
						
						try {
							ServiceRuleArray tmpArray = regularPackagesArray.getPackage(combo.getAddOnGroupNamesArray()[i]).getServiceRuleList();
							ServiceRule addOnDefaultRule = tmpArray.getAt(0);
							
							if(addOnDefaultRule.getDefaultRule().isDefaultRuleOverride()) {
								isAddOnContainsDefaultRuleOverrideOption = true;
							}
							
							if(tmpArray.contains(serviceRule.getServiceName())) {
								canUpdateBasePackageRuleToCombo = false;
							}
							
						} catch (ItemNotFoundException e) {
							e.printStackTrace();
						}
					}
					
				}
				
				if(combo.getBasePackageName() != null) {
					boolean isBasePackageInComboUpdated = combo.getBasePackageName().equals(updatedPackage.getName());
					
					// if BasePackage updated and no overrideRule option in addonpackages.
					if( (isBasePackageInComboUpdated) && (canUpdateBasePackageRuleToCombo)
							||
						(isBasePackageInComboUpdated) && (serviceRule.isDefaultServiceRule()) && (!(isAddOnContainsDefaultRuleOverrideOption)))
					{
						// Base-package edits reach the combo under the same conditions as in the
						// add path.
						comboPackageServiceRule.removeTimeFrameRule(timeFrame);
					}
				}
			}
		}
	}
	
	/*
	 * Overridden methods
	 */
	public Object getChild(Object node, int i) {
		// Every node in this model is a RuleTreeTableNode; any other object fails the cast.
		RuleTreeTableNode ruleNode = (RuleTreeTableNode)node ;
		return ruleNode.getChildAt(i) ;
	}

	public int getChildCount(Object node) {
		RuleTreeTableNode ruleNode = (RuleTreeTableNode)node ;
		return ruleNode.getChildCount() ;
	}

	/**
	 * col must be 0 or 1, since it indexes columnTypes directly.
	 */
	public Class getColumnClass(int col) {
		return columnTypes[col];
	}

	public int getColumnCount() {
		return COLUMN_COUNT ;
	}

	/**
	 * col must be 0 or 1, since it indexes columns directly.
	 */
	public String getColumnName(int col) {
		return columns[col] ;
	}

	/**
	 * Size of the package's service rule list; addRule uses it to place new top-level nodes.
	 */
	public int getRuleListCount() {
		return serviceRuleArray.getSize() ;
	}
	
	/**
	 * Both columns come from a viewable wrapper built for the node's rule; the root, a null node
	 * and unknown columns give an empty string.
	 */
	public Object getValueAt(Object node, int col) {
		RuleTreeTableNode ruleNode = (RuleTreeTableNode)node ;
		
		if(ruleNode != null && ruleNode.isRoot() == false) {
			ViewableRule vrule = ViewableRuleAbstract.getViewableRule(ruleNode.getRule(), ruleNode) ;
			
			switch (col) {
				case 0:
					return vrule.getName() ;
				case 1:
					return vrule.getDescription() ;
				default:
					// Unknown column numbers are logged and fall through to the empty string.
					logcat.error("Column number exceeds number of columns in table") ;
			}
		}
		
		return "" ;
	}
	
	public void removeRule(RuleTreeTableNode node, Package pack) throws ItemNotFoundException {
		// Stores pack so that the combo propagation in removeRule uses it.
		thisPackage = pack;
		removeRule(node);
	}
	
	/**
	 * Deletes the node's rule from the package model, optionally repairs the combos, then removes
	 * the node from the tree and fires the event. A node holding a ServiceRule is read through its
	 * default rule, so both kinds give a service name and a time frame. The ServiceRule is looked
	 * up before any change, so a missing service throws ItemNotFoundException with nothing
	 * altered.
	 */
	public void removeRule(RuleTreeTableNode node) throws ItemNotFoundException {
		Rule rule = null;
		Object userObject = node.getRule();

		if( userObject instanceof Rule ) {
			rule = (Rule) userObject ;
		} else if( userObject instanceof ServiceRule ) {
			rule = ((ServiceRule) userObject).getDefaultRule() ;
		}
		
		if (rule != null) {
			ServiceRule serviceRule = serviceRuleArray.getServiceRule(rule.getServiceName()); 
			
			// A child of the root is a whole service rule and leaves the array; any deeper node is
			// one time frame of that service rule.
			if (node.getParent() == getRoot()) {
				//Deletion of a ServiceRule
				serviceRuleArray.remove(serviceRuleArray.getIndexOfItem(rule.getServiceName()));
			} else {
				//Deletion of a timeFrame Rule from a ServiceRule
				serviceRule.removeTimeFrameRule(rule.getTimeFrame()); 
			}
			
			//Deletion of a static set rule push from a ServiceRule
			if (userObject instanceof Rule && rule.isRuleFrame()) {
				// Runs only for a node holding a Rule marked as a rule frame, in addition to the
				// removal above.
				serviceRule.removeRuleFrameRule(rule.getRuleFrame());	
			}
			
			// Combo repair runs after the package model has changed and uses thisPackage, so one
			// of the two-argument overloads has to have set it.
			if(isPakageComboRulesNeedToCheck==true && node.getParent() == getRoot()){
				validateAndDeleteServiceRuleFromCombos(thisPackage, serviceRule);
			}
			
			if(isPakageComboRulesNeedToCheck==true && node.getParent() != getRoot()){
				validateAndDeleteTimeFrameRuleFromCombos(thisPackage, serviceRule, rule.getTimeFrame()); 
			}
			
		}
		
		// Parent and index are read before the removal, because the event needs the position the
		// node held.
		RuleTreeTableNode parent = (RuleTreeTableNode)node.getParent() ;

		int[] childIndex = new int[1] ;
		Object[] removedArray = new Object[1] ;

		// Remove the child from its parent
		childIndex[0] = parent.getIndex(node) ;
		removedArray[0] = node ;
		parent.remove(node) ;
		
		// Must Fire the event. Will be noticed by TreeTableModelListener Object
		fireTreeNodesRemoved(this, 
				 			 parent.getPath(),
				 			 childIndex,
				 			 removedArray) ;
	}
	
	/**
	 * Copies an edited service rule into combos where the edited package is the base or an add-on
	 * and the combo already holds the service. A base edit is skipped when an add-on holds the
	 * service, unless the rule is the default one without override, and also when an add-on's
	 * default rule overrides. Turning an add-on default's override on or off rebuilds the combo's
	 * list so that the right default comes first. Exceptions are caught outside the loop, so one
	 * failed lookup ends the walk.
	 */
	public void validateAndUpdateServiceRuleInCombos(Package updatedPackage,
															ServiceRule updatedServiceRule) {
			
		PackageCombo combo = null;
		try {
			PackageArray pkgArray = updatedPackage.getPolicy().getPackageList();
			PackageComboArray comboArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
			Iterator iter = comboArray.iterator();
	
			// iterate through all the combos.
			while(iter.hasNext()) {
				combo = (PackageCombo) iter.next();
		
				Package comboPackage = null;
				try {
					comboPackage = pkgArray.getPackage(combo.getName());
				} catch (ItemNotFoundException ex) {
					ex.printStackTrace();
				}
	
				// A missing base package throws here and ends the walk over all remaining combos.
				ServiceRuleArray basePackageRulesArray = pkgArray.getPackage(combo.getBasePackageName()).getServiceRuleList();
				ServiceRuleArray comboRuleArray = comboPackage.getServiceRuleList();
				int comboRuleArraySize = comboRuleArray.getSize();
				
				// 1-based add-on group index; zero or less means the package is not an add-on, so
				// isAddOnPackageUpdated stays false.
				int addOnIndex = updatedPackage.getAddOnGroupIndex();
				
				if(updatedServiceRule != null) {
					boolean isBasePackageUpdated = (combo.getBasePackageName()!=null) && combo.getBasePackageName().equals(updatedPackage.getName());
					boolean isAddOnPackageUpdated = (addOnIndex>0) 
													 && (combo.getAddOnGroupNamesArray()[(addOnIndex)-1] != null)
													 && (combo.getAddOnGroupNamesArray()[(addOnIndex)-1].equals(updatedPackage.getName()));
					boolean canUpdateRule = true;
					int defaultRuleOverrideCount = 0;
					
					if(isBasePackageUpdated && comboRuleArray.contains(updatedServiceRule.getServiceName())) {
						for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
							if(combo.getAddOnGroupNamesArray()[(i)] != null && (!(combo.getAddOnGroupNamesArray()[(i)].length()==0))) {
								ServiceRuleArray addOnPackageRuleArray = pkgArray.getPackage(combo.getAddOnGroupNamesArray()[(i)]).getServiceRuleList();
								
								if( addOnPackageRuleArray.contains(updatedServiceRule.getServiceName())
									&& !(updatedServiceRule.isDefaultServiceRule() && (!(updatedServiceRule.getDefaultRule().isDefaultRuleOverride())))
									) {// we do not allow the rule to update in base package if it is already there in add on except when the updated rule is defaultRule 
									canUpdateRule = false;
								}
								
								// we dont allow two add on packages in combo to set as default override
								if(updatedServiceRule.isDefaultServiceRule()) {
									// Counts add-ons whose default service rule overrides; any
									// such add-on blocks a base default-rule update.
									if(addOnPackageRuleArray.getAt(0).getDefaultRule().isDefaultRuleOverride()) {
										defaultRuleOverrideCount++;
									}
								}
							}
						}
						
						// Skip this combo when an add-on owns the service or an add-on default
						// overrides.
						if(!canUpdateRule || defaultRuleOverrideCount>0) {
							continue ;
						}
					}
					else if(isAddOnPackageUpdated && comboRuleArray.contains(updatedServiceRule.getServiceName())) {		
							ServiceRule addOnDefaultRule = null;						
							for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
								if(combo.getAddOnGroupNamesArray()[(i)] != null && (!(combo.getAddOnGroupNamesArray()[(i)].length()==0))) {
									ServiceRuleArray addOnPackageRuleArray = pkgArray.getPackage(combo.getAddOnGroupNamesArray()[(i)]).getServiceRuleList();
									
									if(updatedServiceRule.isDefaultServiceRule()
											&&
									   addOnPackageRuleArray.getAt(0).getDefaultRule().isDefaultRuleOverride()
									) {
										// When several add-on defaults override, the last one
										// found is kept.
										addOnDefaultRule  = addOnPackageRuleArray.getAt(0);
										defaultRuleOverrideCount++;
									}														
								}
							}
							
							// The add-on's default stopped overriding but the combo's default
							// still carries an override, so the combo's default must come from
							// elsewhere.
							if( updatedServiceRule.isDefaultServiceRule() 
									&& !updatedServiceRule.getDefaultRule().isDefaultRuleOverride()
									&& comboRuleArray.getServiceRule(updatedServiceRule.getServiceName()).getDefaultRule().isDefaultRuleOverride()) {
								
								//In this case combo is already created with add-on rule as overR-rule,
								//so on this add-on updation, combo default rule is replaced by the base package default rule
								//(or another add-on's override rule) and then all other rules will be added.
							
								ArrayList<ServiceRule> comboListExcludingDefaultRule = new ArrayList<ServiceRule>(); 
								
								// Walks from the last index down, so removals by name do not shift
								// the indexes still to be read; non-default rules are saved from
								// last to first.
								for(int i=comboRuleArraySize-1 ; i>=0; i--) {
									if(!comboRuleArray.getAt(i).isDefaultServiceRule()){
										comboListExcludingDefaultRule.add(comboRuleArray.getAt(i));
									}
									
									comboPackage.getServiceRuleList().remove(comboRuleArray.getAt(i).getServiceName(), comboPackage);
								}
								
								// Without another overriding add-on, the base package's first
								// service rule becomes the combo default; otherwise the overriding
								// add-on's default does.
								if(defaultRuleOverrideCount == 0){
									addServiceRuleInCombo(comboPackage, basePackageRulesArray.getAt(0));
								}else{
									addServiceRuleInCombo(comboPackage, addOnDefaultRule);
								}
								
								// Re-added in the order saved, from the former last rule to the
								// first.
								for(ServiceRule sr : comboListExcludingDefaultRule) {
									addServiceRuleInCombo(comboPackage, sr);
								}
								
							}else if(updatedServiceRule.isDefaultServiceRule() && updatedServiceRule.getDefaultRule().isDefaultRuleOverride()) {
								//In this case combo is already created with add-on rule as overR-rule,
								//so on this add-on updation, old default rule will be deleted, its rule override rule will be added first,
								//and then all other rules will be added.
								
								ArrayList<ServiceRule> comboListExcludingDefaultRule = new ArrayList<ServiceRule>(); 
								
								// Same rebuild as above, but the edited add-on default itself is
								// put back first.
								for(int i=comboRuleArraySize-1 ; i>=0; i--) {
									if(!comboRuleArray.getAt(i).isDefaultServiceRule()){
										comboListExcludingDefaultRule.add(comboRuleArray.getAt(i));
									}
									
									comboPackage.getServiceRuleList().remove(comboRuleArray.getAt(i).getServiceName(), comboPackage);
								}
								
								addServiceRuleInCombo(comboPackage, updatedServiceRule);
								
								for(ServiceRule sr : comboListExcludingDefaultRule) {
									addServiceRuleInCombo(comboPackage, sr);
								}
								
								// The rebuild already copied the new settings, so the in-place
								// copy below is skipped.
								continue ;
							}
						}
					else
					{
						// The edited package is neither this combo's base nor an add-on holding
						// the service, so the combo is left alone.
						continue ;
					}
					
					// A non-overriding add-on default never rewrites the combo default, and a base
					// default gives way to an overriding add-on.
					if( 
						(isAddOnPackageUpdated && updatedServiceRule.isDefaultServiceRule() && (!updatedServiceRule.getDefaultRule().isDefaultRuleOverride()))
							||
						(isBasePackageUpdated && updatedServiceRule.isDefaultServiceRule() && defaultRuleOverrideCount>0)
						) 
					{
						continue;
					}
					
					ServiceRule serviceRule = comboRuleArray.getServiceRule(updatedServiceRule.getServiceName());
					Rule updatedRule = updatedServiceRule.getDefaultRule();
					Rule rule = serviceRule.getDefaultRule();
					
					// The combo copy never becomes global: both flags are cleared and the
					// rule-frame index reset to 0.
					if(updatedRule.isGlobalRule()) {
						rule.setGlobalRule(false);
						rule.setRuleFrame(false);
						rule.setRuleFrameIndex(0);
					}
					
					// Copies the settings in place onto the combo's existing default rule; the
					// 4-argument storeInPolicy does not copy the global flag.
					storeInPolicy(rule, updatedRule, serviceRule);
					storePreBWCSettings(rule, updatedRule ,serviceRule);
					storePostBWCSettings(rule, updatedRule, serviceRule);
					
					// The billing flag follows the edited default rule's TUR flag on every time
					// frame of the combo's service rule.
					setRuleParamBillingInfoForCombo(serviceRule, (updatedServiceRule.getDefaultRule().isTurEnabled()));
					
				}
			}
		} catch (ItemNotFoundException e1) {
			e1.printStackTrace();
		} catch (PolicyInconsistencyException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an edited time-frame rule's settings onto the same time frame in each combo that
	 * holds the service. A lookup failure is caught inside the loop, so only that combo is
	 * skipped.
	 */
	public void validateAndUpdateTimeFrameRuleInCombos(Package updatedPackage,
													   Rule existingRule) {
		
		PackageCombo combo = null;
		PackageComboArray comboArray = updatedPackage.getPolicy().getPolicySettings().getPackageComboList();
		PackageArray pkgArray = updatedPackage.getPolicy().getPackageList();
		
		Iterator iter = comboArray.iterator();
		
		// iterate through all the combos.
		while(iter.hasNext()) {
			combo = (PackageCombo) iter.next();
			// Per-combo decision flags, reset each iteration.
			boolean canUpdateTimeFrameRule = false;
			boolean isRuleInAddOn = false;
			try {
				ServiceRuleArray comboRuleArray = pkgArray.getPackage(combo.getName()).getServiceRuleList();
				ServiceRule comboServiceRule =null; 
				if(comboRuleArray.contains(existingRule.getServiceName())) {
					comboServiceRule = comboRuleArray.getServiceRule(existingRule.getServiceName());
				}else{
					// Combos that lack the service are skipped.
					continue ;
				}
				
				if(comboServiceRule != null) {
					ServiceRuleArray basePackageRuleArray = pkgArray.getPackage(combo.getBasePackageName()).getServiceRuleList();
					for(int i=0; i<Policy.MAX_ADD_ON_GROUPS; i++) {
						if(combo.getAddOnGroupNamesArray()[i] != null && (!(combo.getAddOnGroupNamesArray()[i].length()==0))) {
							ServiceRuleArray addOnRuleArray = pkgArray.getPackage(combo.getAddOnGroupNamesArray()[i]).getServiceRuleList();
							
							// An add-on holding the service (non default) allows only that add-on's
							// update, and an overriding combo default allows the update; otherwise
							// only a change from the combo's base package does.
							if(addOnRuleArray.contains(comboServiceRule.getServiceName())&& (!(comboServiceRule.isDefaultServiceRule()))) {
								isRuleInAddOn = true;
								if(combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName())) {
									canUpdateTimeFrameRule = true;
								}
							}else if(comboServiceRule.isDefaultServiceRule() && comboServiceRule.getDefaultRule().isDefaultRuleOverride()){
								canUpdateTimeFrameRule = true;
							}
						}
					}
					
					// if it is not present in any add on packages then check if present in base package
					if(!canUpdateTimeFrameRule && !isRuleInAddOn) {
						if(basePackageRuleArray.contains(comboServiceRule.getServiceName())
								&& (combo.getBasePackageName().equals(updatedPackage.getName()))) {
							canUpdateTimeFrameRule = true;
						}
					}
										
					if(canUpdateTimeFrameRule) {
						// Writes onto the combo's rule for the same time frame as existingRule.
						Rule rule = comboServiceRule.getRuleForTimeFrame(existingRule.getTimeFrame());
						storeInPolicy(rule, existingRule, comboServiceRule);
						storePreBWCSettings(rule, existingRule ,comboServiceRule);
						storePostBWCSettings(rule, existingRule, comboServiceRule);
					}else {
						continue ;
					}
				}
				
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			} catch (PolicyInconsistencyException ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds a new combo-owned ServiceRule with the source's service name and registers it in the
	 * combo before copying. A global source default keeps the new default rule's initial settings,
	 * though time frames, buckets and billing are still copied. Lookup and duplicate errors are
	 * printed; PolicyInconsistencyException goes to the caller.
	 */
	private void addServiceRuleInCombo(Package comboPackage, ServiceRule existingServiceRule ) throws PolicyInconsistencyException {
		
		try {
			String serviceName = existingServiceRule.getServiceName();
			Rule rule = null;
			
			ServiceRule serviceRule = new ServiceRule(comboPackage);
			serviceRule.setServiceName(serviceName);
			
			rule = serviceRule.getDefaultRule();
			// Quota mode comes from the combo package, not from the source rule.
			rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
			// Added before the settings are copied, so a failure part-way leaves a partly filled
			// rule in the combo.
			comboPackage.getServiceRuleList().add(serviceRule);
			
			if(!(existingServiceRule.getDefaultRule().isGlobalRule())) {
				storeInPolicy(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
				storePreBWCSettings(rule, existingServiceRule.getDefaultRule() ,existingServiceRule);
				storePostBWCSettings(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
			}			

			// adding time frame rule to combo
			Iterator iterateTfRules = existingServiceRule.iterateRules();
			// Counts only the first rule returned by the iterator, which is skipped because it is
			// the default rule handled above.
			int i = 0;
			while (iterateTfRules.hasNext()) {
				Object obj = iterateTfRules.next();
				Rule tfRule = (Rule)obj;
				if(i==0) { // the default rule is the first rule so skip it.
					i++;
					continue;
				}
				
				// Each time frame of the source gets its own rule in the copy, carrying the
				// combo's quota mode and the source's settings.
				rule = serviceRule.addTimeFrameRule(tfRule.getTimeFrame());
				rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
				storeInPolicy(rule, tfRule, serviceRule);
				storePreBWCSettings(rule, tfRule ,serviceRule);
				storePostBWCSettings(rule, tfRule, serviceRule);
			} // end while tfRules
			
			// adding rule bucket info to combo
			Rule r = serviceRule.getDefaultRule();
			
			QuotaProfileData qp = comboPackage.getProfileData();
			Service service = comboPackage.getPolicy().getServiceList().getService(serviceName);
			// Bucket ids come from the combo package's quota profile for this service and default
			// rule, not from the source package.
			int upId = qp.getUploadBucket(service, r).getId();
			int downId = qp.getDownloadBucket(service, r).getId();
			int sessionId = qp.getSessionBucket(service, r).getId();
			
			r.setUpQuotaBucket(upId);
			r.setDownQuotaBucket(downId);
			r.setSessionQuotaBucket(sessionId);
			
			// The same three bucket ids go onto the rule for every time frame in TimeFrame.VALUES.
			Iterator iter = TimeFrame.VALUES.iterator();
			while(iter.hasNext()) {
				Rule rl = serviceRule.getRuleForTimeFrame((TimeFrame)iter.next());
				rl.setUpQuotaBucket(upId);
				rl.setDownQuotaBucket(downId);
				rl.setSessionQuotaBucket(sessionId);
			}
			setRuleParamBillingInfoForCombo(serviceRule, (existingServiceRule.getDefaultRule().isTurEnabled()));
						
		}catch(ItemNotFoundException ex) {
			ex.printStackTrace();
		}catch(DuplicateItemException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds one time frame to the combo's service rule of the same name and copies rule1's settings
	 * into it; lookup, duplicate and consistency errors are printed, not thrown.
	 */
	private void addTimeFrameRuleInCombo(Package pack, ServiceRule existingSR, Rule rule1, TimeFrame timeFrame) {
		
		try {
		Rule rule = null;
		ServiceRuleArray sArray = pack.getServiceRuleList();
		ServiceRule serviceRule = sArray.getServiceRule(existingSR.getServiceName());
		rule = serviceRule.addTimeFrameRule(timeFrame);
		rule.setQuotaManagmentMode(pack.getQuotaManagmentMode());
		storeInPolicy(rule, rule1, serviceRule);
		storePreBWCSettings(rule, rule1 ,existingSR);
		storePostBWCSettings(rule, rule1, existingSR);
		}catch(DuplicateItemException ex) {
			ex.printStackTrace();
		}catch(ItemNotFoundException ex) {
			ex.printStackTrace();
		}catch(PolicyInconsistencyException ex) {
			ex.printStackTrace();
		}
		
	}
			
	/**
	 * Copies rule settings from existingRule onto rule field by field; sr is not read. The global
	 * flag and bandwidth-controller indexes are not copied here, and the controller indexes are
	 * handled by the BWC helpers.
	 */
	private void storeInPolicy(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException, PolicyInconsistencyException {

		rule.setState(existingRule.getState());
		
		rule.setOverrideTurChecked(existingRule.isOverrideTurChecked());
		rule.setTurEnabled(existingRule.isTurEnabled());
		// Copies the default-rule override flag too, so a combo copy keeps the add-on's override
		// marking that later checks read.
		rule.setDefaultRuleOverride(existingRule.isDefaultRuleOverride());
		
		rule.setPreBreachAccessMode(existingRule.getPreBreachAccessMode());
		rule.setPreBreachUpstreamBW(existingRule.getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(existingRule.getPreBreachDownstreamBW());
		rule.setPreBreachConcSessions(existingRule.getPreBreachConcSessions());
		
		rule.setCos(existingRule.getCos());
		
		rule.setPreBreachUpstreamTos(existingRule.getPreBreachUpstreamTos());
		rule.setPreBreachDownstreamTos(existingRule.getPreBreachDownstreamTos());
		
		rule.setPreTrafficMirroringIndex(existingRule.getPreTrafficMirroringIndex()) ;
		rule.setPostTrafficMirroringIndex(existingRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(existingRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(existingRule.getPostConditionalRedirectIndex());
		
		rule.setPreTrafficMirroringSet(existingRule.isPreTrafficMirroringSet()) ;
		rule.setPostTrafficMirroringSet(existingRule.isPostTrafficMirroringSet());
		
		rule.setPostBreachAccessMode(existingRule.getPostBreachAccessMode());
		
		// With a source post-breach access mode of 3, the target keeps its earlier post-breach
		// bandwidth, session and ToS values.
		if(existingRule.getPostBreachAccessMode()!= 3) {
			rule.setPostBreachUpstreamBW(existingRule.getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(existingRule.getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(existingRule.getPostBreachConcSessions());

			rule.setPostBreachUpstreamTos(existingRule.getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(existingRule.getPostBreachDownstreamTos());
		}
		
		// A source whose notification is disabled has the target notification disabled; otherwise
		// the source notification is copied.
		if(existingRule.isDisablePostBreachNotification()) {
			rule.disablePostBreachNotification();
		}else {
			rule.setPostBreachNotification(existingRule.getPostBreachNotification());
		}
		
	}
	
	/**
	 * Copies like the 4-argument version, but also takes the global flag and skips the TUR and
	 * override flags. Errors from copying the notification are logged and not thrown.
	 */
	private void storeInPolicy(Rule rule, Rule globalRule) throws ItemNotFoundException {

		rule.setGlobalRule(globalRule.isGlobalRule());
		rule.setState(globalRule.getState());
		
		rule.setPreBreachAccessMode(globalRule.getPreBreachAccessMode());
		rule.setPreBreachUpstreamBW(globalRule.getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(globalRule.getPreBreachDownstreamBW());
		rule.setPreBreachConcSessions(globalRule.getPreBreachConcSessions());
		
		rule.setCos(globalRule.getCos());
		
		rule.setPreBreachUpstreamTos(globalRule.getPreBreachUpstreamTos());
		rule.setPreBreachDownstreamTos(globalRule.getPreBreachDownstreamTos());
		
		rule.setPreTrafficMirroringIndex(globalRule.getPreTrafficMirroringIndex()) ;
		rule.setPostTrafficMirroringIndex(globalRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(globalRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(globalRule.getPostConditionalRedirectIndex());
		
		rule.setPreTrafficMirroringSet(globalRule.isPreTrafficMirroringSet()) ;
		rule.setPostTrafficMirroringSet(globalRule.isPostTrafficMirroringSet());
		
		rule.setPostBreachAccessMode(globalRule.getPostBreachAccessMode());
		
		if(globalRule.getPostBreachAccessMode()!= 3) {
			rule.setPostBreachUpstreamBW(globalRule.getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(globalRule.getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(globalRule.getPostBreachConcSessions());

			rule.setPostBreachUpstreamTos(globalRule.getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(globalRule.getPostBreachDownstreamTos());
		}
		
		try {
		rule.setPostBreachNotification(globalRule.getPostBreachNotification());
		
		}catch(Exception e) {
			logcat.error("Error in post breach "+e ) ;
		}
		
	}

	/**
	 * Maps controllers by name between packages: the source's post-breach up and down indexes
	 * select controllers in its own package, and their names give the indexes in the target rule's
	 * package. For example, a source controller at index 4 named X that sits at index 1 in the
	 * combo gives the target index 1.
	 */
	private void storePostBWCSettings(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException {
		BWController existingPostUpBwc = null;
		BWController existingPostDownBwc = null;
	
		existingPostUpBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPostUpBWCIdx());
		existingPostDownBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPostDownBWCIdx());
		
		int comboPostUpIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPostUpBwc.getName());
		int comboPostDownIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPostDownBwc.getName());
					
		rule.setPostUpBWCIdx(comboPostUpIndex);
		rule.setPostDownBWCIdx(comboPostDownIndex);
		
	}
	
	/**
	 * Same name-based mapping as storePostBWCSettings, applied to the pre-breach up and down
	 * controller indexes.
	 */
	private void storePreBWCSettings(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException {
		BWController existingPreUpBwc = null;
		BWController existingPreDownBwc = null;
		existingPreUpBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPreUpBWCIdx());
		existingPreDownBwc = existingRule.getPackage().getBWControllers().getAt(existingRule.getPreDownBWCIdx());
		int comboPreUpIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPreUpBwc.getName());
		int comboPreDownIndex = rule.getPackage().getBWControllers().getIndexOfItem(existingPreDownBwc.getName());
		rule.setPreUpBWCIdx(comboPreUpIndex);
		rule.setPreDownBWCIdx(comboPreDownIndex);
	}
	
	/**
	 * Copies the raw indexes, which stay meaningful only when both rules use the same controller
	 * list order.
	 */
	private void storePostBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException {
		
		rule.setPostUpBWCIdx(globalRule.getPostUpBWCIdx());
		rule.setPostDownBWCIdx(globalRule.getPostDownBWCIdx());
		
	}
	
	/**
	 * Raw index copy for the pre-breach controllers, with the same ordering requirement.
	 */
	private void storePreBWCSettings(Rule rule, Rule globalRule ) throws ItemNotFoundException {
		
		rule.setPreUpBWCIdx(globalRule.getPreUpBWCIdx());
		rule.setPreDownBWCIdx(globalRule.getPreDownBWCIdx());
		
	}
	
	/**
	 * Passing false makes removeRule skip both combo-repair calls.
	 */
	public void setIsPakageComboRulesNeedToCheck(boolean isPakageComboRulesNeedToCheck) {
		this.isPakageComboRulesNeedToCheck = isPakageComboRulesNeedToCheck;
	}
	
	/**
	 * Sets the billing report flag to the same value on the rule for every time frame in
	 * TimeFrame.VALUES.
	 */
	protected void setRuleParamBillingInfoForCombo(ServiceRule rule, boolean checked) throws ItemNotFoundException {
		//Iterate through all the ruleparams
		Iterator iter = TimeFrame.VALUES.iterator();
	    while (iter.hasNext()) {
	      TimeFrame timeFrame = (TimeFrame)iter.next();      
	      rule.getRuleForTimeFrame(timeFrame).setBillingReportEnabled(checked);	
	    }
	}
	
}
