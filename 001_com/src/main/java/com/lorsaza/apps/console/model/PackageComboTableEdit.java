/*
 * Validates and applies edits to a row of the package combo table, where each combo pairs a base
 * package with add-on group slots and is also backed by a combo Package that has its own service
 * rules and bandwidth controllers. validateForUpdatedPackageCombo runs first: it rejects duplicate
 * combos and failed validator checks, and stores the calendar index, VAS index, quota profile and
 * previous cell value in fields. updatePackageComboInfo then reads those fields, sets the combo
 * package's quota profile and mode, and rebuilds its service rules and controllers from the
 * replaced and replacing packages. The Policy given to setPolicy is the shared source for every
 * combo, package and service lookup.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.policy.combo.PackageComboValidator;
import com.lorsaza.apps.console.policy.pkg.QuotaManagmentPanel;
import com.lorsaza.apps.console.quota.data.QuotaAdaptor;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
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

public class PackageComboTableEdit {
	/**
	 * Holds the combo package and its selected quota profile while updatePackageComboInfo resolves
	 * the profile; its dirty flag decides whether the package's rules are reconfigured.
	 */
	private QuotaManagmentPanel myQuotaManagmentPanel =new  QuotaManagmentPanel();
	private QuotaAdaptor myQuotaAdapror = new QuotaAdaptor();
	private Policy policy;
	final int COLUMN_COUNT = 12;
	/**
	 * calendarIndex and vasTableIndex keep the index from the last validation that passed each
	 * check, and updatePackageComboInfo copies them onto the combo package.
	 */
	private int calendarIndex;
	private int vasTableIndex;
	private int quotaProfileIndex;
	/**
	 * Cell value before the edit: the old base package name when column 1 is edited, or the old
	 * add-on slot name when an add-on column is edited.
	 */
	private String previousPackageName;
	/**
	 * Quota profile returned by the validator; it keeps its earlier value when a validation stops
	 * before or at the quota check.
	 */
	private QuotaProfileData profileData;
	/**
	 * Add-on service names and rules from the validator, refreshed only when a validation fully
	 * succeeds.
	 */
	private ArrayList <String> addOnServiceNames;
	private ArrayList <ServiceRule> addOnServices;
	/**
	 * Checks a proposed value for one cell of a combo row without changing the combo. Column 1
	 * holds the base package and column c >= 2 holds add-on slot c - 2. It returns false after a
	 * beep and a message for a duplicate combo, and returns false with no message here when a
	 * validator check fails.
	 */
	public boolean validateForUpdatedPackageCombo(PackageCombo updatedCombo ,String updatedValue, int column){
		String basePackageName = "";
		String selectedComboData = "";
		String[] addOnGroupsArray = new String[10];

		// Editing a column other than 1 keeps the current base name. Editing column 1 records the
		// old base name and uses the new value.
		if (column != 1) {
			basePackageName = updatedCombo.getBasePackageName();
		} else {
			previousPackageName = updatedCombo.getBasePackageName();
			basePackageName = updatedValue;
		}
		// The new combo is keyed by joining the base name and the non-empty add-on slot values
		// with no separator, for comparison with the existing combos below.
		selectedComboData += basePackageName;
		// Copies ten add-on slots into a working array and puts updatedValue into the edited slot.
		// For column 1, column - 2 is -1, so no slot matches. Example: base Gold, slots [Video,
		// empty, ...], column 3 set to Music gives [Video, Music, ...] and the key GoldVideoMusic.
		for (int i = 0; i < addOnGroupsArray.length; i++) {
			if (i == column -2) {
				previousPackageName = updatedCombo.getAddOnGroupNamesArray()[i];
				addOnGroupsArray[i] = updatedValue;
			} else {
				addOnGroupsArray[i] = updatedCombo.getAddOnGroupNamesArray()[i];
			}
			if (addOnGroupsArray[i] != null && addOnGroupsArray[i].length() != 0)
				selectedComboData += addOnGroupsArray[i];
		}
		PackageComboArray comboArray = policy.getPolicySettings().getPackageComboList();
		Iterator iter = comboArray.iterator();
		while (iter.hasNext()) {
			String existingComboData = "";
			PackageCombo combo = (PackageCombo) iter.next();
			// The edited combo is not compared with itself, so a cell left unchanged is accepted.
			if (combo == updatedCombo)
				continue;
			existingComboData += combo.getBasePackageName();
			// Existing combos are keyed the same way, with empty or null add-on slots skipped.
			for (int i = 0; i < Policy.MAX_ADD_ON_GROUPS; i++) {
				if (combo.getAddOnGroupNamesArray()[i] != null && combo.getAddOnGroupNamesArray()[i].length() !=0 )
					existingComboData += combo.getAddOnGroupNamesArray()[i];
			}
			// If any other combo builds the same key, the edited row would repeat it, so the edit
			// is refused.
			if (existingComboData.equals(selectedComboData)) {
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.duplicate");		
				resMsg.showMessageDialog();
				return false;
			}
		}
		// The validator gets the proposed base name and slots, not the combo's current ones, so
		// each check runs against the row as it would be after the edit.
		PackageComboValidator packageCombValidator = new PackageComboValidator(basePackageName, addOnGroupsArray, getPolicy());
		int index = packageCombValidator.validateCalendarSettings();
		if (index == -2) // Validation for calendar settings failed.
			return false;
		// Each check that passes stores its result at once, so a later failure still leaves this
		// call's calendar index and, further on, its VAS index in the fields.
		calendarIndex = index;
		index = packageCombValidator.validateVASSettings();
		if (index == -2 ) // Validation for VAS settings failed.
			return false;
		vasTableIndex = index;

		// A null profile means the quota check failed. The local variable shadows the field until
		// the profile is copied into it.
		QuotaProfileData profileData = packageCombValidator.validateQuotaProfiles();
		if (profileData == null) // Validation for quota profile settings failed.
			return false;
		this.profileData = profileData;
		quotaProfileIndex = index;
		if (!packageCombValidator.validateServiceRules()) //Validation for service rules failed.
			return false;
		if (!packageCombValidator.validateAddOnPrimaryAndDefaultBwcs()) // Validation for add on primary and default BWCs failed.
			return false;
		// Only a null result passes; any controller returned here rejects the edit.
		BWController bwc = packageCombValidator.validateForAddonBwcs();
		if (bwc != null) {
			return false;
		}
		
		addOnServiceNames = packageCombValidator.getAddOnServiceNamesList();
		addOnServices = packageCombValidator.getAddOnServicesList();
		
		
		return true;
	}
	/**
	 * Builds the combo's index string: the base package index, then one comma-separated entry per
	 * non-empty add-on slot, each reduced by Policy.MAX_POLICY_APPLY_PACKAGES. Example: base index
	 * 4 and one add-on whose index is MAX_POLICY_APPLY_PACKAGES + 2 give "4,2". With an empty base
	 * name the string starts with a comma.
	 */
	public void updateComboIndicies(PackageCombo combo){
		String comboIndicies = "";

		try {
			if(combo.getBasePackageName()!= null && combo.getBasePackageName().length() !=0)
				comboIndicies = Integer.toString(policy.getPackageList().getPackage(combo.getBasePackageName()).getPackageIndex());
			for (int i = 0; i < combo.getAddOnGroupNamesArray().length; i++) {
				if (combo.getAddOnGroupNamesArray()[i] != null && combo.getAddOnGroupNamesArray()[i].length() != 0)
					comboIndicies += "," + Integer.toString(policy.getPackageList().getPackage(combo.getAddOnGroupNamesArray()[i]).getPackageIndex() - Policy.MAX_POLICY_APPLY_PACKAGES);	
			}
			// If any named package is missing, the exception jumps past this call, so the combo
			// keeps its previous indices and only a stack trace is printed.
			combo.setComboIndices(comboIndicies);
		}catch (ItemNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Applies a validated edit to the combo package. It relies on the indices and profile stored
	 * by the last validateForUpdatedPackageCombo and on setPolicy having been called.
	 * previousPackage is the package being replaced and updatedPackage is its replacement.
	 */
	public void updatePackageComboInfo(Package comboPackage, Package previousPackage, 
			Package updatedPackage, PackageCombo combo){
		
		comboPackage.setPackageComboIndex(combo.getIndex());
		comboPackage.setCalendarIndex(calendarIndex);
		comboPackage.setVasTableIndex(vasTableIndex);
		comboPackage.setPackageCombo(combo);
		// The panel gets the combo package and, when validation produced one, the validated
		// profile. The package then takes whatever profile the panel reports as selected.
		myQuotaManagmentPanel.setPackage(comboPackage);
		if (profileData != null)
			myQuotaManagmentPanel.setSelectedProfile(profileData);
		comboPackage.setProfileData(myQuotaManagmentPanel.getSelectedProfile());
		comboPackage.setQuotaManagmentMode(myQuotaAdapror.adaptExternalMode(comboPackage.getProfileData()));
		// The aggregation period is derived from the profile resolution only for non-external
		// profiles; external ones keep the current value.
		if ( comboPackage.getProfileData().isExternal() == false )
			comboPackage.setAggregationPeriod(myQuotaAdapror.getResolution(comboPackage.getProfileData()));
		if (myQuotaManagmentPanel.isDirty())//configure rules
			comboPackage.configureRules();
		// The profile must be set before the rules are rebuilt, because addServiceRuleInCombo
		// reads it to assign quota buckets.
		validateAndUpdateRuleInfoInCombos(comboPackage, previousPackage, updatedPackage);
		updatePrimaryAndDefaultBWC(updatedPackage, comboPackage);
		
	}
	
	/*
	 * This method is used to update rule information of existing combos, when there is a change in base or add on packages.
	 * 1. When the base package is changed, the service rules of the new base package are updated in the package combo.
	 * 2. If the package change is add on, the service rules of the add on group package are considered to configure the combo and
	 * the default service rule configurations of the base package is retained.
	 *
	 */
	private void validateAndUpdateRuleInfoInCombos(Package comboPackage, Package previousPackage, 
			Package updatedPackage) {
		// Both branches remove rules by name and re-add them through addServiceRuleInCombo. Each
		// addition skips a service already present, so the earlier source of a service wins.
		ServiceRuleArray packageComboServiceRules = comboPackage.getServiceRuleList();
		ServiceRuleArray updatedPackageServiceRules = updatedPackage.getServiceRuleList();
		PackageComboArray comboArray = policy.getPolicySettings().getPackageComboList();
		try {
			// If this lookup or a later package lookup fails, the stack trace is printed and the
			// remaining steps are skipped, which can leave the rule list partly rebuilt.
			PackageCombo combo = comboArray.getPackageCombo(comboPackage.getName());
			if (previousPackage.isAddOnPackage()) {
				ArrayList<String> remainingComboNamesList = new ArrayList<String>();
				ArrayList<ServiceRule> remaingcomboRulesList = new ArrayList<ServiceRule>();
				ServiceRule comboRule;
				Iterator comboRulesIter = packageComboServiceRules.iterator();
				ArrayList<ServiceRule> removeList = new ArrayList<ServiceRule>();
				while (comboRulesIter.hasNext()) {
					comboRule = (ServiceRule) comboRulesIter.next();
					boolean previousPackageOverride = false;
					// For the default rule, checks whether the replaced add-on overrode the
					// default for the same service; if so, the combo's default is not kept.
					if (comboRule.isDefaultServiceRule()) 
						previousPackageOverride = previousPackage.getServiceRuleList().getServiceRule(comboRule.getServiceName()).getDefaultRule().isDefaultRuleOverride(); 
					// A combo rule is kept for re-adding when its service is in neither the old
					// nor the new add-on, or when its own default rule is overridden, unless the
					// old add-on overrode the default. Every rule is queued for removal either
					// way, so kept rules come back as fresh copies.
					if ((((!previousPackage.getServiceRuleList().contains(comboRule.getServiceName())) && !(updatedPackage.getServiceRuleList().contains(comboRule.getServiceName())))
					|| (comboRule.getDefaultRule().isDefaultRuleOverride())) && !previousPackageOverride) {
						remainingComboNamesList.add(comboRule.getServiceName());
						remaingcomboRulesList.add(comboRule);
						removeList.add(comboRule);
					}
					else 
						removeList.add(comboRule);
				}
				// Removal waits until iteration ends, so the list is not changed while it is being
				// walked.
				for (ServiceRule sr : removeList)
					comboPackage.getServiceRuleList().remove(sr.getServiceName(), comboPackage);
				BWController bwc;
				BWControllerArray previousBWcArray = previousPackage.getBWControllers();
				// Non-default controllers that the old add-on brought in are dropped while default
				// controllers stay. The new add-on's controllers are then merged and mapped onto
				// the combo.
				Iterator iter = previousBWcArray.iterator();
				while (iter.hasNext()) {
					bwc = (BWController)iter.next();
					if (comboPackage.getBWControllers().contains(bwc.getName()) && !(bwc.isDefaultBWC()))
						comboPackage.getBWControllers().remove(bwc);
				}
				comboPackage.getBWControllers().addBwcForCombo(updatedPackage.getBWControllers());
				comboPackage.getBWControllers().updateBwcMappingOnCombo(updatedPackage, combo);
				String basePackageName = comboArray.getPackageCombo(comboPackage.getName()).getBasePackageName();
				Package basePackage = comboPackage.getPolicy().getPackageList().getPackage(basePackageName);
				// Rule 0 of the base package is taken as its default rule.
				ServiceRule basePackageDefaultRule = basePackage.getServiceRule(0);
				ServiceRuleArray basePackageServiceRules = basePackage.getServiceRuleList();
				ArrayList<ServiceRule> basePackageservicesList = new ArrayList<ServiceRule>();
				try {
					ServiceRule basePackageRule;
					Iterator basePackageRulesIter = basePackageServiceRules.iterator();
					// Collects the base package's non-default rules that are not in the combo, to
					// be re-added last.
					while (basePackageRulesIter.hasNext()) {
							basePackageRule = (ServiceRule)basePackageRulesIter.next();
							if (!(comboPackage.getServiceRuleList().contains(basePackageRule.getServiceName())) && !basePackageRule.isDefaultServiceRule())
								basePackageservicesList.add(basePackageRule);
					}
					ServiceRule updatedPackageRule, updatedPackageDefaultRule = updatedPackage.getServiceRule(0);
					Iterator updatedPackagesIter = updatedPackageServiceRules.iterator();
					// Default rule precedence: a kept combo default rule first, else the new
					// add-on's default if it overrides, else the base package's default.
					if (remainingComboNamesList.contains(basePackageDefaultRule.getServiceName())) 
						for (ServiceRule s : remaingcomboRulesList) {
							if (s.isDefaultServiceRule())
								addServiceRuleInCombo(comboPackage, s);
						}
					else if (updatedPackageDefaultRule.getDefaultRule().isDefaultRuleOverride())
						addServiceRuleInCombo(comboPackage, updatedPackageDefaultRule);
					else 
						addServiceRuleInCombo(comboPackage, basePackageDefaultRule);
					// Kept rules are restored next, then the new add-on's rules, then the base
					// rules. Example: a service in both the kept list and the new add-on keeps the
					// combo's existing settings, because the add-on copy is skipped.
					for (ServiceRule s : remaingcomboRulesList) {
						if (!comboPackage.getServiceRuleList().contains(s.getServiceName()))
							addServiceRuleInCombo(comboPackage, s);
					}
					while (updatedPackagesIter.hasNext()) {
						updatedPackageRule = (ServiceRule)updatedPackagesIter.next();
						if (!(comboPackage.getServiceRuleList().contains(updatedPackageRule.getServiceName())))
							addServiceRuleInCombo(comboPackage, updatedPackageRule);
					}
					for (ServiceRule s : basePackageservicesList) {
						if (!comboPackage.getServiceRuleList().contains(s.getServiceName()))
							addServiceRuleInCombo(comboPackage, s);
					}
				} catch (PolicyInconsistencyException e1) {
					e1.printStackTrace();
				}
			
			} else {
				// The replaced package was the base. A default rule that is not overridden is
				// remembered by name for removal; an overridden one stays in the combo.
				String comboDefaultRuleValue="";
				ServiceRule comboDefaultRule = comboPackage.getServiceRuleList().getAt(0);
				if (comboDefaultRule.isDefaultServiceRule() && !(comboDefaultRule.getDefaultRule().isDefaultRuleOverride()))
					comboDefaultRuleValue = comboDefaultRule.getServiceName();
				ServiceRuleArray comboPackageServiceRules = comboPackage.getServiceRuleList();
				
				ArrayList<ServiceRule> addOnServiceRulesList = new ArrayList<ServiceRule>();
				// Before anything is removed, this saves the combo's non-default rules whose
				// service is in any of the combo's add-on packages, so add-on settings survive the
				// base change. A rule matching two add-ons is listed twice, but the later contains
				// check adds it once.
				for (int i = 0; i < Policy.MAX_ADD_ON_GROUPS; i++) {
					if (combo.getAddOnGroupNamesArray()[i] != null && combo.getAddOnGroupNamesArray()[i].length() !=0 ) {
						Package addOnPackage = comboPackage.getPolicy().getPackageList().getPackage(combo.getAddOnGroupNamesArray()[i]);
						if (addOnPackage != null) {
							ServiceRuleArray addOnServiceRules = addOnPackage.getServiceRuleList();
							Iterator iter = comboPackageServiceRules.iterator();
							while (iter.hasNext()) {
								ServiceRule sr = (ServiceRule)iter.next();
								if (!sr.isDefaultServiceRule()) 
									if(addOnServiceRules.contains(sr.getServiceName())) 
										addOnServiceRulesList.add(sr);
							}
						}
					}
				}
				if (comboDefaultRuleValue.length() > 0 ) 
					comboPackage.getServiceRuleList().remove(comboDefaultRuleValue, comboPackage);
				
				// All non-default rules are removed, so only default rules such as an overridden
				// one remain.
				ArrayList <ServiceRule> comboRemoveList = new ArrayList<ServiceRule>();
				Iterator iter = comboPackageServiceRules.iterator();
				while (iter.hasNext()) {
					ServiceRule sr = (ServiceRule)iter.next();
					if (!sr.isDefaultServiceRule()) 
						comboRemoveList.add(sr);
				} 
				for (ServiceRule sr : comboRemoveList) 
					comboPackage.getServiceRuleList().remove(sr.getServiceName(), comboPackage);
					
				// Controllers are handled the same way as in the add-on branch.
				BWController bwc;
				BWControllerArray previousBWcArray = previousPackage.getBWControllers();
				Iterator iter1 = previousBWcArray.iterator();
				while (iter1.hasNext()) {
					bwc = (BWController)iter1.next();
					if (comboPackage.getBWControllers().contains(bwc.getName()) && !(bwc.isDefaultBWC()))
						comboPackage.getBWControllers().remove(bwc);
				}
				comboPackage.getBWControllers().addBwcForCombo(updatedPackage.getBWControllers());
				comboPackage.getBWControllers().updateBwcMappingOnCombo(updatedPackage, combo);
				// The new base's first rule is its default, and it is added only when no default
				// of that service survived. The saved add-on rules then take precedence over the
				// new base's other rules.
				ServiceRule updatedPackageDefaultRule = updatedPackage.getServiceRuleList().getAt(0);
				try {
					if (!comboPackage.getServiceRuleList().contains(updatedPackageDefaultRule.getServiceName()))
						addServiceRuleInCombo(comboPackage, updatedPackageDefaultRule);
					for (ServiceRule s : addOnServiceRulesList) {
						if (!comboPackage.getServiceRuleList().contains(s.getServiceName()))
							addServiceRuleInCombo(comboPackage,s);
					}
					
					Iterator updatedPackageRules = updatedPackage.getServiceRuleList().iterator();
					while (updatedPackageRules.hasNext()) {
						ServiceRule updatedPackageRule = (ServiceRule)updatedPackageRules.next();
						if (!comboPackage.getServiceRuleList().contains(updatedPackageRule.getServiceName()))
							addServiceRuleInCombo(comboPackage, updatedPackageRule);
							
					}
				}catch (PolicyInconsistencyException ex) {
					ex.printStackTrace();
				}
			}
		}catch (ItemNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	 * This method is used to update the primary and default bandwidth controller on a combo.
	 *
	 */
	private void updatePrimaryAndDefaultBWC(Package updatedPackage, Package comboPackage) {
		// Only an add-on replacement copies controller values; a base replacement leaves them as
		// they are. Primary controllers 1 and 2 take the add-on's CIR and PIR.
		if (updatedPackage.isAddOnPackage()) {
			comboPackage.getPrimaryBWC(1).setCIR((updatedPackage.getPrimaryBWC(1).getCIR()));
			comboPackage.getPrimaryBWC(2).setCIR((updatedPackage.getPrimaryBWC(2).getCIR()));
			comboPackage.getPrimaryBWC(1).setPIR((updatedPackage.getPrimaryBWC(1).getPIR()));
			comboPackage.getPrimaryBWC(2).setPIR((updatedPackage.getPrimaryBWC(2).getPIR()));
			// Values start at zero, so if the add-on has no default controller with the expected
			// name, the combo's matching default controller is set to zeros.
			long defaultUpCIR =0, defaultUpPIR = 0, defaultDownCIR =0 , defaultDownPIR =0;
			int defaultUpGC = 0, defaultDownGC = 0, defaultUpAL = 0, defaultDownAL=0;
			BWController bwc;
			Iterator iter1 = updatedPackage.getBWControllers().iterator();
			while (iter1.hasNext()) {
				bwc = (BWController)iter1.next();
				if (bwc.isDefaultBWC() && "Default Upstream BWC".equals(bwc.getName())) {
					defaultUpCIR = bwc.getCIR();
					defaultUpPIR = bwc.getPIR();
					defaultUpGC = bwc.getGlobalControllerIndex();
					defaultUpAL = bwc.getAssuranceLevel().getValue();
				}
				if (bwc.isDefaultBWC() && "Default Downstream BWC".equals(bwc.getName())) {
					defaultDownCIR = bwc.getCIR();
					defaultDownPIR = bwc.getPIR();
					defaultDownGC = bwc.getGlobalControllerIndex();
					defaultDownAL = bwc.getAssuranceLevel().getValue();
				}
			}
			// The combo's default upstream and downstream controllers, matched by the same names,
			// receive the values found above.
			Iterator iter2 = comboPackage.getBWControllers().iterator();
			while (iter2.hasNext()) {
				bwc = (BWController)iter2.next();
				if (bwc.isDefaultBWC() && "Default Upstream BWC".equals(bwc.getName())) {
					bwc.setCIR(defaultUpCIR);
					bwc.setPIR(defaultUpPIR);
					bwc.setGlobalControllerIndex(defaultUpGC);
					bwc.getAssuranceLevel().setValue(defaultUpAL);
				}
				if (bwc.isDefaultBWC() && "Default Downstream BWC".equals(bwc.getName())) {
					bwc.setCIR(defaultDownCIR);
					bwc.setPIR(defaultDownPIR);
					bwc.setGlobalControllerIndex(defaultDownGC);
					bwc.getAssuranceLevel().setValue(defaultDownAL);
				}
			}
		}
	}
	
	/*
	 * This method is used to add Service Rule to the package combo. This method is invoked when the package for the combo is 
	 * updated.
	 */
	private void addServiceRuleInCombo(Package comboPackage, ServiceRule existingServiceRule) throws PolicyInconsistencyException {
		// Creates a rule for the same service in the combo package and appends it before copying
		// settings. An exception caught after the append leaves the rule in the list with only the
		// settings copied so far.
		try {
			ServiceRule serviceRule;
			Rule rule;
			String serviceName = existingServiceRule.getServiceName();
			rule = null;
			serviceRule = new ServiceRule(comboPackage);
			serviceRule.setServiceName(serviceName);
			rule = serviceRule.getDefaultRule();
			rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
			comboPackage.getServiceRuleList().add(serviceRule);
			// Default-rule settings and controller indices are copied only when the source default
			// rule is not global; otherwise the new rule keeps its defaults.
			if (!(existingServiceRule.getDefaultRule().isGlobalRule())) {
				storeInPolicy(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
				storePreBWCSettings(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
				storePostBWCSettings(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
			
			}
			// The first rule from iterateRules is skipped as the default rule handled above. Each
			// further rule becomes a time-frame rule for the same time frame, with the combo's
			// quota mode and copied settings.
			Iterator iterateTfRules = existingServiceRule.iterateRules();
			int i = 0;
			while (iterateTfRules.hasNext()) {
				Object obj = iterateTfRules.next();
				Rule tfRule = (Rule) obj;
				if (i == 0) {
					i++;
					continue;
				}
				
				rule = serviceRule.addTimeFrameRule(tfRule.getTimeFrame());
				
				rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
	
				storeInPolicy(rule, tfRule, serviceRule);
				storePreBWCSettings(rule,tfRule, serviceRule);
				storePostBWCSettings(rule,tfRule, serviceRule);
				
			}
			// Bucket ids come from the combo's profile for this service and its default rule. The
			// same three ids go to the default rule and to the rule of every TimeFrame value.
			Rule r = serviceRule.getDefaultRule();
			QuotaProfileData qp  = comboPackage.getProfileData();
			Service service = comboPackage.getPolicy().getServiceList().getService(serviceName);
			
			int upId = qp.getUploadBucket(service, r).getId();
			int downId = qp.getDownloadBucket(service, r).getId();
			int sessionId = qp.getSessionBucket(service, r).getId();
			
			r.setUpQuotaBucket(upId);
			r.setDownQuotaBucket(downId);
			r.setSessionQuotaBucket(sessionId);
			Iterator tfIter = TimeFrame.VALUES.iterator();
			Rule rl;
			while(tfIter.hasNext()){
				rl = serviceRule.getRuleForTimeFrame((TimeFrame)tfIter.next());
				rl.setUpQuotaBucket(upId);
				rl.setDownQuotaBucket(downId);
				rl.setSessionQuotaBucket(sessionId);
			}
			
		} catch (ItemNotFoundException ex) {
			ex.printStackTrace();
		} catch (DuplicateItemException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copies a source rule's state, TUR flags, override flag, access modes, bandwidth, sessions,
	 * class of service, ToS, mirroring, redirect and notification settings. Post-breach bandwidth,
	 * sessions and ToS are copied only when the post-breach access mode is not 3; otherwise the
	 * target keeps its own values. A disabled notification is disabled on the target instead of
	 * being copied as a value.
	 */
	private void storeInPolicy(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException,  PolicyInconsistencyException {
		rule.setState(existingRule.getState());
		rule.setOverrideTurChecked(existingRule.isOverrideTurChecked());
		 rule.setTurEnabled(existingRule.isTurEnabled());
		rule.setDefaultRuleOverride(existingRule.isDefaultRuleOverride());
		rule.setPreBreachAccessMode(existingRule.getPreBreachAccessMode());
		rule.setPreBreachUpstreamBW(existingRule.getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(existingRule.getPreBreachDownstreamBW());
		rule.setPreBreachConcSessions(existingRule.getPreBreachConcSessions());
		rule.setCos(existingRule.getCos());
		rule.setPreBreachUpstreamTos(existingRule.getPreBreachUpstreamTos());
		rule.setPreBreachDownstreamTos(existingRule.getPreBreachDownstreamTos());
		rule.setPreTrafficMirroringIndex(existingRule.getPreTrafficMirroringIndex());
		rule.setPostTrafficMirroringIndex(existingRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(existingRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(existingRule.getPostConditionalRedirectIndex());
		rule.setPreTrafficMirroringSet(existingRule.isPreTrafficMirroringSet());
		rule.setPostTrafficMirroringSet(existingRule.isPostTrafficMirroringSet());
		rule.setPostBreachAccessMode(existingRule.getPostBreachAccessMode());
		if (existingRule.getPostBreachAccessMode() != 3) {
			rule.setPostBreachUpstreamBW(existingRule.getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(existingRule.getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(existingRule.getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(existingRule.getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(existingRule.getPostBreachDownstreamTos());
		}
		if (existingRule.isDisablePostBreachNotification())
			rule.disablePostBreachNotification();
		else
			rule.setPostBreachNotification(existingRule.getPostBreachNotification());
	}
	
	/**
	 * This variant is for a global source rule. It also copies the global flag but not the TUR or
	 * default-override flags, and it ignores any exception raised while copying the notification.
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
		rule.setPreTrafficMirroringIndex(globalRule.getPreTrafficMirroringIndex());
		rule.setPostTrafficMirroringIndex(globalRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(globalRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(globalRule.getPostConditionalRedirectIndex());
		rule.setPreTrafficMirroringSet(globalRule.isPreTrafficMirroringSet());
		rule.setPostTrafficMirroringSet(globalRule.isPostTrafficMirroringSet());
		rule.setPostBreachAccessMode(globalRule.getPostBreachAccessMode());
		if (globalRule.getPostBreachAccessMode() != 3) {
			rule.setPostBreachUpstreamBW(globalRule.getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(globalRule.getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(globalRule.getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(globalRule.getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(globalRule.getPostBreachDownstreamTos());
		} 
		try {
			rule.setPostBreachNotification(globalRule.getPostBreachNotification());
		}catch (Exception ex) {
			
		}
	 }
	
	/**
	 * Copies the post-breach upstream and downstream controller indices from the source rule.
	 */
	private void storePostBWCSettings(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException {
		
		rule.setPostUpBWCIdx(existingRule.getPostUpBWCIdx());
		rule.setPostDownBWCIdx(existingRule.getPostDownBWCIdx());
		
	}
	
	/**
	 * Copies the pre-breach upstream and downstream controller indices from the source rule.
	 */
	private void storePreBWCSettings(Rule rule, Rule existingRule, ServiceRule sr) throws ItemNotFoundException {
		
		rule.setPreUpBWCIdx(existingRule.getPreUpBWCIdx());
		rule.setPreDownBWCIdx(existingRule.getPreDownBWCIdx());
			
	}
	
	
	/**
	 * Global-rule counterpart that copies the post-breach controller indices.
	 */
	private void storePostBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException {
		
		rule.setPostUpBWCIdx(globalRule.getPostUpBWCIdx());
		rule.setPostDownBWCIdx(globalRule.getPostDownBWCIdx());
	
	}
	
	/**
	 * Global-rule counterpart that copies the pre-breach controller indices.
	 */
	private void storePreBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException {
	
		rule.setPreUpBWCIdx(globalRule.getPreUpBWCIdx());
		rule.setPreDownBWCIdx(globalRule.getPreDownBWCIdx());
		

	}
		
	public Policy getPolicy() {
		return policy;
	}

	/**
	 * Must be called before validation or update, since both read combos, packages and services
	 * from this policy.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
	/**
	 * The cell value captured by the last validateForUpdatedPackageCombo call, as it was before
	 * the edit.
	 */
	public String getPreviousPackageName() {
		return previousPackageName;
	}
}
