package com.lorsaza.apps.engage.policy.mutators;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.DeprecatedPackageData;
import com.lorsaza.apps.engage.policy.IPackageData;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;

import java.util.Iterator;

import org.apache.log4j.Category;

public class RuleMutator {
	private static final Category logcat = Category.getInstance(RuleMutator.class);
	
	/** For old formats, moves the BWC indices kept in the package data into the
	 * rules of the package, and resets report-only rules.
	 * It also makes sure all rules in the package have a valid BWC ID.
	 * @throws ImportExportException
	 * If a BWC index could not be read from the package data
	 */
	public static void mutateRules(Package pkg, IPackageData defPkgData, 
			PrimitiveList deprecatedPackageDataArray, float pqbFormatNum) 
			throws ImportExportException {
		
		// Formats below 14 keep BWC indices in the package data and must move them into rules
		// first, before the validity check below.
		if (pqbFormatNum < 14.0F) {
			moveBWCIdxToRules(pkg, defPkgData, deprecatedPackageDataArray);
		}
		
		if (pqbFormatNum < 28.0F) {
			resetReportOnlyRules(pkg); // need to sweep the rule's parameters
		}
		
		// Runs for every format so each rule ends with a BWC of the right direction.
		verifyValidBWCIndex(pkg);
	}

	/** Rules in the deprecated report-only state get their values reset to the defaults.
	 * */
	private static final short DEPRECATED_RULE_STATE_REPORT = 2;
	private static void resetReportOnlyRules(Package pkg) {

		for (Iterator iter = pkg.getServiceRuleList().iterator();
						iter.hasNext();) {
			ServiceRule srvRule = (ServiceRule) iter.next();
			
			for (Iterator rulesIter = srvRule.iterateRules();
						rulesIter.hasNext();) {
				Rule rule = (Rule) rulesIter.next();
				if (rule.getState() == DEPRECATED_RULE_STATE_REPORT) {
					rule.resetRuleValuesToDefault();
				}
			}
		}
	}

	private static void verifyValidBWCIndex(Package pkg) {
		for (Iterator iter = pkg.getServiceRuleList().iterator();
				iter.hasNext();) {
			
			ServiceRule srvRule = (ServiceRule) iter.next();
			fixInvalidBWCRefs(srvRule, pkg);
		}
	}
	
	private static void moveBWCIdxToRules(Package pkg, IPackageData defPkgData, 
			PrimitiveList deprecatedPackageDataArray) throws ImportExportException {

		for (Iterator iter = pkg.getServiceRuleList().iterator();
						iter.hasNext();) {
			
			ServiceRule srvRule = (ServiceRule) iter.next();	
			
			// mutate default rule:
			Rule defRule = srvRule.getDefaultRule();
			setBWCIdxInRule(pkg, srvRule, defRule, defPkgData);
	
			// mutate time-frame rules:
			for (Iterator tfRulesIter = srvRule.iterateTBRules();
							tfRulesIter.hasNext();) {
				Rule rule = (Rule) tfRulesIter.next();
				
				//get the right profile according to the rule's index/time-frame:
				setBWCIdxInRule(pkg, srvRule, rule, 
						(DeprecatedPackageData) deprecatedPackageDataArray.
							get(rule.getTimeFrame().getIntValue()) );
			}
		}
	}

	private static void setBWCIdxInRule(Package pkg, ServiceRule srvRule, 
			Rule rule, IPackageData profile) 
			throws ImportExportException {

		try {
			//the service index is its numeric id minus one.
			int srvIdx = rule.getService().getNumericId() - 1;
			if (srvIdx < 0) return; //no numeric id -> don't bother
			
			int bwcIdx;  
			
			// get BWC IDs from profiles -> put in rules:
			
			bwcIdx = profile.getPreBreachUpstreamBWControllerIndex(srvIdx);
			rule.setPreUpBWCIdx(getValidUpBWCIdx(bwcIdx, pkg.getBWControllers()));
			// A notification is fired only when the stored index had to be replaced by the
			// default.
			if (bwcIdx != rule.getPreUpBWCIdx()) {
				notifyBWCRefFix(pkg, srvRule, rule, true, true);
			}
	
			bwcIdx = profile.getPreBreachDownstreamBWControllerIndex(srvIdx);
			rule.setPreDownBWCIdx(getValidDownBWCIdx(bwcIdx, pkg.getBWControllers()));
			if (bwcIdx != rule.getPreDownBWCIdx()) {
				notifyBWCRefFix(pkg, srvRule, rule, true, false);
			}
	
			bwcIdx = profile.getPostBreachUpstreamBWControllerIndex(srvIdx);
			rule.setPostUpBWCIdx(getValidUpBWCIdx(bwcIdx, pkg.getBWControllers()));
			if (bwcIdx != rule.getPostUpBWCIdx()) {
				notifyBWCRefFix(pkg, srvRule, rule, false, true);
			}
	
			bwcIdx = profile.getPostBreachDownstreamBWControllerIndex(srvIdx);		
			rule.setPostDownBWCIdx(getValidDownBWCIdx(bwcIdx, pkg.getBWControllers()));
			if (bwcIdx != rule.getPostDownBWCIdx()) {
				notifyBWCRefFix(pkg, srvRule, rule, false, false);
			}
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new ImportExportException(e.toString());
		}
	}

	/** This method does not depend on older structures. It verifies the BWC assigned to a rule 
	 * parameter exists in the BWControllerArray, and that it is of the correct direction.
	 * Invalid assignments are reassigned to the default BWC of that direction.
	 * @param srvRule
	 * @param pkg
	 */
	private static void fixInvalidBWCRefs(ServiceRule srvRule, Package pkg) {
		
		BWControllerArray bwControllers = pkg.getBWControllers();
		int bwcIdx;
		try {
			for (Iterator ruleIter = srvRule.iterateRules(); ruleIter.hasNext();) {
	
				Rule rule = (Rule)ruleIter.next();
				bwcIdx = getValidDownBWCIdx(rule.getPreDownBWCIdx(), bwControllers);
				if (bwcIdx != rule.getPreDownBWCIdx()) {
					rule.setPreDownBWCIdx(bwcIdx);
					notifyBWCRefFix(pkg, srvRule, rule, true, false);
				}
				 
				bwcIdx = getValidUpBWCIdx(rule.getPreUpBWCIdx(), bwControllers);		
				if (bwcIdx != rule.getPreUpBWCIdx()) {
					rule.setPreUpBWCIdx(bwcIdx);
					notifyBWCRefFix(pkg, srvRule, rule, true, true);
				}
				
				bwcIdx = getValidDownBWCIdx(rule.getPostDownBWCIdx(), bwControllers);
				if (bwcIdx != rule.getPostDownBWCIdx()) {
					rule.setPostDownBWCIdx(bwcIdx);
					notifyBWCRefFix(pkg, srvRule, rule, false, false);
				}
				
				bwcIdx = getValidUpBWCIdx(rule.getPostUpBWCIdx(), bwControllers);
				if (bwcIdx != rule.getPostUpBWCIdx()) {
					rule.setPostUpBWCIdx(bwcIdx);
					notifyBWCRefFix(pkg, srvRule, rule, false, true);
				}
			}
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static void notifyBWCRefFix(Package pkg, ServiceRule srvRule, Rule rule, boolean isPre, boolean isUpstraem) {
		String pkgName = pkg.getName();
		
		// The default rule is named "default"; other rules are named by their time frame.
		String msg = "The " + (srvRule.getDefaultRule() == rule ? "default" : rule.getTimeFrame().toString()) + " rule " + 
					"for service \"" + rule.getServiceName() + "\" in package \"" + pkgName + "\" " +  
					"had an invalid " + (isUpstraem?"upstream":"downstream") + " " + (isPre ? "pre-breach" : "post-breach") +  " " +
					"BWC assignment. It has been reassigned to the default BWC.";
		Engage.fireWarningNotification(msg);
		return;
	}
	
	
	// Direction 1 is upstream; invalid downstream references fall back to BWC index 1.
	private static int getValidDownBWCIdx(int bwcIdx, BWControllerArray bwControllers) {
		try {
			// Negative, unadded or upstream-only indices are replaced; e.g. index 3 pointing at a
			// direction 1 BWC becomes 1.
			return (bwcIdx >= 0 && bwControllers.isBWCAdded(bwcIdx)
					&& bwControllers.getAt(bwcIdx).getDirection() 
					!= 1) 
					? bwcIdx 
					  : 1 ;
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
}

	// Direction 2 is downstream; invalid upstream references fall back to BWC index 0.
	private static int getValidUpBWCIdx(int bwcIdx, BWControllerArray bwControllers) {
		try {
			// Negative, unadded or downstream-only indices are replaced; e.g. -1 becomes 0.
			return (bwcIdx >= 0 
					&& bwControllers.isBWCAdded(bwcIdx)
					&& bwControllers.getAt(bwcIdx).getDirection() != 2 
					) 
					
					? bwcIdx 
					  : 0 ;
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

}
