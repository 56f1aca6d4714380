package com.lorsaza.apps.engage.policy.validate;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.IgnoreFilterRuleArray;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.ToSMarker;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

/**
 *  Validates that ToS marking rules are consistent with marking configuration of the policy.
 */
public class ToSMarkingValidator implements IPolicyValidator {

	/**
	 * Used only to log index lookups that fail while iterating the flow filter rules.
	 */
	private static final Category  logcat = Category.getInstance(ToSMarkingValidator.class);

	/** Unique identifier (within a multi-validator) of this validator */
    public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.validate.tosMarking";

    /**
     * Warning for an active flow filter that marks a direction whose flow marking is disabled.
     */
    public static final int DISABLED_DIRECTIONAL_TOS_MARKING_FF_WARN = 21;

    /**
     * Warning for an active flow filter that marks upstream on the network side, or downstream on
     * the subscriber side.
     */
    public static final int WRONG_INTERFACE_DIRECTIONAL_TOS_MARKER_WARN = 22;

    /**
     * Warning for a package service rule that marks a direction whose flow marking is disabled.
     */
    public static final int DISABLED_DIRECTIONAL_TOS_MARKING_RULE_WARN = 23; 

    /**
     * @param diagnostics the receiver of errors, warnings, and information (can be null)
     * @param context used to cache information between the multiple validators of one policy validation (can be null)
     * @see com.lorsaza.apps.engage.policy.validate.IPolicyValidator#validate(int, java.lang.Object, org.eclipse.emf.common.util.DiagnosticChain, java.util.Map, IProgressMonitor)
     */
    public boolean validate(int classifierID, Object value, DiagnosticChain diagnostics, Map context, IProgressMonitor monitor) {
        // Non-policy objects are accepted without checks.
        if (!(value instanceof Policy)) {
            return true;
        }

        final Policy policy = (Policy)value;
        
        if(monitor != null) {
            monitor.subTask("ToS Marking Validation");
        }
        boolean result = true;

        // All three checks always run; every diagnostic they add is a WARNING, yet any of them
        // makes the overall result false.
        result &= validateDirectionalToSMarkingEnabled(classifierID, policy, diagnostics, context);
        result &= validateDirectionalToSMarkingWithRulesDirection(classifierID, policy, diagnostics, context);
        result &= validateServiceRuleActionToSMarkingDisabled(classifierID, policy, diagnostics, context);
        return result;
    }

    /**
     * Validate that no service rule of a non-global package has a ToS marking for a direction
     * whose flow marking is disabled in the policy.
     *      
     * Stops at the first inconsistent package; its diagnostics are reported with severity
     * {@link Diagnostic#WARNING} and false is returned. 
     * 
     */

    private boolean validateServiceRuleActionToSMarkingDisabled(int classifierID,
			final Policy policy, DiagnosticChain diagnostics, Map context) {
		final boolean downToSMarkingEnabled = policy.getToSMarkingArray().  isDownstreamToSMarkingEnabled();
		final boolean upToSMarkingEnabled = policy.getToSMarkingArray().  isUpstreamToSMarkingEnabled();
		// With both directions enabled no rule can conflict, so the package scan is skipped.
		if (downToSMarkingEnabled && upToSMarkingEnabled) {return true;}
		else {
    		for(Iterator pkgIter = policy.getPackageList().iterator(); pkgIter.hasNext(); ) {
    			Package pkg = (Package)pkgIter.next();
    			if (!pkg.isGlobalRulePackage()) {
    			    // Returns at the first package that has a conflict, so later packages are
    			    // neither checked nor reported.
    			    if(!validateServiceRuleActionToSMarkingDisabled(downToSMarkingEnabled, upToSMarkingEnabled, pkg, diagnostics, context)) {
    			        return false;
    			    }
    			}
    		}
        }
		return true;
    }

	/**
	 * Validates that all rules defined in this package are consistent (no ToS marking is consisent with global marking flags).
	 * 
	 * @param downToSMarkingEnabled - ToS marking enabled for downstream packets flag getting from the policy 
	 * @param upToSMarkingEnabled - ToS marking enabled for upstream packets flag getting from the policy
	 * @param pkg the package to be validated
	 * @return true if no inconsistent rule was found
	 */
	private boolean validateServiceRuleActionToSMarkingDisabled(
			boolean downToSMarkingEnabled, boolean upToSMarkingEnabled, Package pkg, DiagnosticChain diagnostics, Map context) {
		boolean result = true;
		Iterator srIter = pkg.getServiceRuleList().iterator();
		// Both loops test result and stop after the time frame in which the first conflict
		// appears; both directions of that time frame are still reported.
		while (result && srIter.hasNext()) {
			ServiceRule sr = (ServiceRule)srIter.next();
			
			// Uses the rule of every time frame in TimeFrame.VALUES, not only the overridden ones.
			Iterator tfIter = TimeFrame.VALUES.iterator();
			while (result && tfIter.hasNext()) {
			    TimeFrame tf = (TimeFrame)tfIter.next();
			
			    final Rule rule = sr.getRuleForTimeFrame(tf);
			    // The first argument selects the direction: true checks upstream against the
			    // upstream flag, false checks downstream.
			    if(!validateTosMarkingActionDisabled(true, rule, upToSMarkingEnabled)) {
			    	addGlobalMarkingDisabledDiagnostic(true, pkg, rule, diagnostics);
			    	result = false;
			    }
			    if(!validateTosMarkingActionDisabled(false, rule, downToSMarkingEnabled)) {
			    	addGlobalMarkingDisabledDiagnostic(false, pkg, rule, diagnostics);
			    	result = false;
			    }
			}
		}
		return result;
	}
	
	/**
	 * The rule and the package are attached as the diagnostic's data; with null diagnostics
	 * nothing is recorded.
	 */
	private void addGlobalMarkingDisabledDiagnostic(boolean isUpstream, Package pkg, Rule rule, DiagnosticChain diagnostics) {
		String direction = isUpstream ? "upstream" : "downstream";
		StringBuffer warnMsg = new StringBuffer("Service Rule \"");
		warnMsg.append(rule.getServiceName()).append("\" ").
		append(" in package \"").append(pkg.getName()).append("\" ").
		append("has a ToS marking for ").append(direction).append(" flows ").
		append("while flow marking for ").append(direction).
		append(" flows is disabled.");
		
		if (diagnostics != null) {
			diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, DIAGNOSTIC_SOURCE,
					DISABLED_DIRECTIONAL_TOS_MARKING_RULE_WARN, warnMsg.toString(), new Object[] {rule, pkg}));
		}
	}

	/**
     * Checks the ToS marking of one direction of a rule. The rule is invalid if it is active, its pre-breach
     * action is ignore-policy, marking for the direction is disabled globally, and a ToS marker is set for the
     * direction either pre-breach or, when the post-breach action is also ignore-policy, post-breach.
     *      
     * @return true for valid ToS marking restriction
     */
	private boolean validateTosMarkingActionDisabled(boolean isUpstream, Rule rule, boolean globalTosMarkingEnabled) {
		// state 1 is active, access mode 1 is ignore-policy
		if (rule.getState() == 1 && 
	    	rule.getPreBreachAccessMode() == 1 &&
	    	!globalTosMarkingEnabled) {
			// Any non-null pre-breach marker for the direction is a conflict, regardless of its
			// value.
			final ToSMarker tosMarker = isUpstream ? rule.getPreBreachUpstreamTos() : rule.getPreBreachDownstreamTos();
			if (tosMarker != null) {
				return false;
			}
			// With no pre-breach marker, the result depends on the post-breach side.
			return isPostBreachTosMarkingActionDisabled(isUpstream, rule);	
		}
		return true;
	}
	
	private boolean isPostBreachTosMarkingActionDisabled (boolean isUpstream, Rule rule) {
		// Post-breach markers count only when the post-breach action is also ignore-policy; any
		// other post-breach mode is accepted.
		if (rule.getPostBreachAccessMode() != 1) {
			return true;
		}
		final ToSMarker tosMarker = isUpstream ? rule.getPostBreachUpstreamTos() : rule.getPostBreachDownstreamTos();
		return (tosMarker == null);
	}

	/**
     * Validate that no active flow filter rule has a ToS marker for a direction whose flow marking
     * is disabled in the policy.
     *      
     * Each violation adds a diagnostic with severity {@link Diagnostic#WARNING} and makes the result false. 
     * 
     */
    private boolean validateDirectionalToSMarkingEnabled(int classifierID, Policy policy, DiagnosticChain diagnostics, Map context) {
        boolean result = true;
        final boolean upstreamToSMarkingEnabled = policy.getToSMarkingArray().isUpstreamToSMarkingEnabled();
        final boolean downstreamToSMarkingEnabled = policy.getToSMarkingArray().isDownstreamToSMarkingEnabled();

        final IgnoreFilterRuleArray ignoreFilterRuleList = policy.getPolicySettings().getIgnoreFilterRuleList();
        // Lookups are by index, from 0 to getSize() - 1.
        for (int i = 0; i < ignoreFilterRuleList.getSize(); i++) {
        	try {
        		final IgnoreFilterRule rule = ignoreFilterRuleList.getAt(i);
        		if (rule.isIsActive()) {
        			// A marker index of 0 means no marker for that direction; any other index is a
        			// marking.
        			if (rule.getUpstreamToSMarkerIndex() != 0) {
        		    	if (!upstreamToSMarkingEnabled) {
    	    				StringBuffer warnMsg = new StringBuffer("Flow Filter \"");
    	    				warnMsg.append(rule.getName()).append("\" has a ToS marking for upstream flows ").
    	    				append("while flow marking for upstream flows is disabled.");
    	    				if (diagnostics != null) {
    	    					diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, DIAGNOSTIC_SOURCE,
    	    							DISABLED_DIRECTIONAL_TOS_MARKING_FF_WARN, warnMsg.toString(), new Object[] {policy}));
    	    				}
                           	result = false;
        		    	}
        			}

        		    if (rule.getDownstreamToSMarkerIndex() != 0) {
        		    	if (!downstreamToSMarkingEnabled) {
    	    				StringBuffer warnMsg = new StringBuffer("Flow Filter \"");
    	    				warnMsg.append(rule.getName()).append("\" has a ToS marking for downstream flows ").
    	    				append("while flow marking for downstream flows is disabled.");
    	    				if (diagnostics != null) {
    		    				diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, DIAGNOSTIC_SOURCE,
    		    						DISABLED_DIRECTIONAL_TOS_MARKING_FF_WARN, warnMsg.toString(), new Object[] {policy}));
    	    				}
                           	result = false;
        		    	}
        			}
        		}
        	}
        	catch (ItemNotFoundException e) {
        		// A failed lookup is logged and that entry is skipped; it does not affect the
        		// result, so the loop continues with the next index.
        		logcat.error("Failed to get ignore filter rule at index "+ i +". Should not happen!" , e);
        	}
        }
        return result;
    }

    /**
     * Validate that no active flow filter rule has an upstream ToS marker while matching packets from the
     * network side, or a downstream ToS marker while matching packets from the subscriber side.
     *      
     */
    private boolean validateDirectionalToSMarkingWithRulesDirection(int classifierID, Policy policy, DiagnosticChain diagnostics, Map context) {
        // Checks each active flow filter's marker direction against the interface it matches;
        // inactive filters are ignored.
        boolean result = true;
        final IgnoreFilterRuleArray ignoreFilterRuleList = policy.getPolicySettings().getIgnoreFilterRuleList();
        for (int i = 0; i < ignoreFilterRuleList.getSize(); i++) {
        	try {
        		final IgnoreFilterRule rule = ignoreFilterRuleList.getAt(i);
        		if (rule.isIsActive()) {
    	    		// Upstream and downstream are checked independently, so one filter can add two
    	    		// warnings.
    	    		if (rule.getUpstreamToSMarkerIndex() != 0) {
    	    			// network interface 2 is the network side
    	    			if (rule.getNetworkInterface() == 2) {
    	    				StringBuffer warnMsg = new StringBuffer("Flow Filter \"");
    	    				warnMsg.append(rule.getName()).append("\" has a ToS marking for upstream flows ").
    	    				append("while the rule is for packets from the network side.");
    	    				if (diagnostics != null) {
    	    					diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, DIAGNOSTIC_SOURCE,
    	    							WRONG_INTERFACE_DIRECTIONAL_TOS_MARKER_WARN, warnMsg.toString(), new Object[] {policy}));
    	    				}
                           	result = false;
    	    			}
    	    		}

    	    		// Same check for the downstream marker, on the subscriber-side interface.
    	    		if (rule.getDownstreamToSMarkerIndex() != 0) {
    	    			// network interface 1 is the subscriber side
    	    			if (rule.getNetworkInterface() == 1) {
    	    				StringBuffer warnMsg = new StringBuffer("Flow Filter \"");
    	    				warnMsg.append(rule.getName()).append("\" has a ToS marking for downstream flows ").
    	    				append("while the rule is for packets from the subscriber side.");
    	    				if (diagnostics != null) {
    	    					diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, DIAGNOSTIC_SOURCE,
    	    							WRONG_INTERFACE_DIRECTIONAL_TOS_MARKER_WARN, warnMsg.toString(), new Object[] {policy}));
    	    				}
  		    	    		result = false;
    	    			}
    	    		}
        		}
        	}
        	catch (ItemNotFoundException e) {
        		logcat.error("Failed to get ignore filter rule at index "+ i +". Should not happen!" , e);
        	}
        }
        return result;
    }
    
}
