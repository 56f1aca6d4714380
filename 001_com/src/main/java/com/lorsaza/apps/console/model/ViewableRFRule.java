/*
 * Adapts a policy Rule as a ViewableRule, with its description built by the inherited
 * getDescription(Rule) and its name taken from the policy's rule frame names.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Rule;

public class ViewableRFRule extends ViewableRuleAbstract
	implements ViewableRule {	
	
	private Rule tbRule;
	
	protected ViewableRFRule(Rule rule) {
		this.tbRule = rule;
	}
	
	public String getDescription() {
		return getDescription(tbRule);
	}
	
	public String getName() {
		try {
			// Reaches the policy through the rule's package and picks the frame name at index
			// getRuleFrame(); a lookup failure is logged and rethrown unchecked.
			return tbRule.getPackage().getPolicy().getRuleFrameNames()[getRuleFrame()];
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
}
