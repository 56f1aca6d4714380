package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Lets only one apply job run at a time, whatever device it applies to.
 */
public class ApplySchedulingRule implements ISchedulingRule {
	private static final ApplySchedulingRule INSTANCE = new ApplySchedulingRule();

	private ApplySchedulingRule() {
	}

	public static ApplySchedulingRule getInstance() {
		return INSTANCE;
	}

	/**
	 * Only the single instance matches, so apply jobs exclude each other but not jobs under other
	 * rules.
	 */
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
