/*
 * A job scheduling rule that spreads jobs over a fixed number of slots. Each instance gets a slot
 * equal to its creation count modulo scadsNumber, and rules with the same slot conflict. For
 * example, with 3 slots the first four rules get 0, 1, 2, 0, so the first and fourth never run
 * together.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class UpgradeSchedulingRule implements ISchedulingRule {
	
    private static long statInstanceCounter=0;

	private long myInstanceId;
    
    private UpgradeSchedulingRule(int scadsNumber){
        // scadsNumber must be positive, since zero throws ArithmeticException.
        myInstanceId = statInstanceCounter %scadsNumber ;
        statInstanceCounter++;
    }

	public boolean contains(ISchedulingRule rule) {
		if(this == rule)
            return true;
        return false;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		if(rule instanceof UpgradeSchedulingRule)
        {
            if(((UpgradeSchedulingRule)rule).myInstanceId == myInstanceId)
                return true;
            else
                return false;
        }
        return false;
	}

    /**
     * Synchronized because the static counter is shared across callers. The private constructor
     * makes this the only way to create a rule.
     */
    public static synchronized UpgradeSchedulingRule createScedualeRule(int scadsNumber){
    	return new UpgradeSchedulingRule(scadsNumber);
    }

}
