/*
 * Checks a policy whose topological mode is 1 for features that cannot be used in that mode,
 * adding one ERROR diagnostic per violation under a shared source id and a per-feature error code.
 * validate filters out non-Policy values and other modes, then runs a fixed list of private checks
 * whose results are joined with &=, so every check runs and reports even after an earlier one
 * fails. Which checks run depends on the static flag PolicyAPI.isFlavorsAllowedInAsymmetric; when
 * it is set, flavors, HTTP content filtering and initiating-side classification are not checked.
 * Each check accepts a null DiagnosticChain and still returns false on a violation, and none of
 * them reads classifierID or context.
 */
package com.lorsaza.apps.engage.policy.validate;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

/**
 * Validates that a policy in "asymmetric routing" mode does not use features
 * that are unsupported in that mode (flavors, redirect, external quota, etc.).
 */
public class SplitFlowValidator implements IPolicyValidator {
    /** Unique identifier (within a multi-validator) of this validator */
    public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.validate.splitflow";

    /** Error code: flavors are not supported in split flow mode */
    public static final int INVALID_FLAVORS_IN_SPLIT_MODE_ERR = 11;

    /** Error code: redirect is not allowed in split flow mode  */
    public static final int INVALID_REDIRECT_IN_SPLIT_MODE_ERR = 12;

    /** Error code: subscriber notification is not allowed in split flow mode  */
    public static final int INVALID_SUBSCRIBER_NOTIFICATION_IN_SPLIT_MODE_ERR = 13;

    /** Error code: external quota provisioning is not supported in split flow mode  */
    public static final int INVALID_EXTERNAL_QUOTA_IN_SPLIT_MODE_ERR = 14;
    
    /** Error code: Real-Time Signaling RDR is not supported in split flow mode */
    public static final int INVALID_REALTIME_SIGNALING_RDR_IN_SPLIT_MODE_ERR = 15;
    
    /** Error code: VAS forwarding is not supported in split flow mode */
    public static final int INVALID_VAS_MODE_IN_SPLIT_MODE_ERR = 16;
    
    /** Error code: HTTP Content Filtering is not supported in split flow mode */
    public static final int INVALID_CONTENT_FILTERING_IN_SPLIT_MODE_ERR = 17;
    
    /** Error code: Initiating Side classification is not supported in split flow mode */
    public static final int INVALID_INIT_SIDE_CLASSIFICATION_IN_SPLIT_MODE_ERR = 18;
	    
    /**
     * @param diagnostics the receiver of errors, warnings, and information (can be null)
     * @param context used to cache information between the multiple validators of one policy validation (can be null)
     * @see com.lorsaza.apps.engage.policy.validate.IPolicyValidator#validate(int, java.lang.Object, org.eclipse.emf.common.util.DiagnosticChain, java.util.Map, IProgressMonitor)
     */
    public boolean validate(int classifierID, Object value, DiagnosticChain diagnostics, Map context, IProgressMonitor monitor) {
        // Anything that is not a Policy, including null, counts as valid, so this validator can
        // sit in a chain that is handed other model objects.
        if (!(value instanceof Policy)) {
            return true;
        }
        
        final Policy policy = (Policy)value;
        // only the asymmetric routing topology is checked
        if(policy.getPolicySettings().getSystemTopologicalMode() != 1) {
            return true;
        }
        
        // The monitor is optional; without one the checks run exactly the same and only the
        // progress label is skipped.
        if(monitor != null) {
            monitor.subTask("Asymmetric Routing Mode Validation");
        }
        // Starts true and is only ever cleared by the &= steps below, so the method returns false
        // when at least one check found a violation.
        boolean result = true;
        // With this flag set the flavor, content filtering and initiating-side checks are dropped.
        // Both branches share the redirect, external quota, real-time RDR and VAS checks in the
        // same order, so diagnostics from those four appear in the same sequence either way.
        if (PolicyAPI.isFlavorsAllowedInAsymmetric) {
            result &= validateNoRedirectInRules(classifierID, policy, diagnostics, context);
            result &= validateNoExternalQuota(classifierID, policy, diagnostics, context);
            result &= validateNoRealTimeSignalingRDR(classifierID, policy, diagnostics, context);
            result &= validateNoVasMode(classifierID, policy, diagnostics, context);
        } else {
            result &= validateNoFlavors(classifierID, policy, diagnostics, context);
            result &= validateNoRedirectInRules(classifierID, policy, diagnostics, context);
            result &= validateNoExternalQuota(classifierID, policy, diagnostics, context);
            result &= validateNoRealTimeSignalingRDR(classifierID, policy, diagnostics, context);
            result &= validateNoVasMode(classifierID, policy, diagnostics, context);
            result &= validateNoContentFiltering(classifierID, policy, diagnostics, context);
            result &= validateNoInitSideClassification(classifierID, policy, diagnostics, context);
        }
        
        return result;
    }
    
    /**
     * Walks every service rule of every non-global package and checks the pre- and post-breach
     * access modes and the post-breach notification of each distinct rule that can apply across
     * the time frames.
     */
    private boolean validateNoRedirectInRules(int classifierID, Policy policy,
            DiagnosticChain diagnostics, Map context) {
        boolean result = true;
        for(Iterator it = policy.getPackageList().iterator(); it.hasNext();) {
            Package pac = (Package)it.next();
            // Global rule packages are left out of this check, and also out of the external quota
            // check.
            if(pac.isGlobalRulePackage()) continue;
            for(Iterator serviceRuleIt = pac.getServiceRuleList().iterator(); serviceRuleIt.hasNext(); ) {
                ServiceRule serviceRule = (ServiceRule)serviceRuleIt.next();
                // Reset for each service rule, so the shared default rule is checked at most once
                // per service rule and is never reported twice for the same time frames.
                boolean checkedDefaultRule = false;
                for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
                    // Each index starts from the default rule and is replaced only when that time
                    // frame has its own rule. For example, if only frames 0 and 2 are defined, the
                    // pass checks frame 0's rule, then the default at frame 1, then frame 2's
                    // rule, and skips every later undefined frame.
                    Rule rule = serviceRule.getDefaultRule();
                    if (serviceRule.isTimeFrameRuleDefined(tfIdx)) {
                        rule = serviceRule.getRuleForTimeFrame(tfIdx);
                    } else {
                        if (checkedDefaultRule) continue;
                        checkedDefaultRule = true;
                        // else -- we validate the rule anyway, but keep note that we already validated "default" once,
                        // so we don't bother to do so again if we see a time frame rule that is not overridden.
                    }
                    // The three checks run independently, so a rule that redirects both before and
                    // after breach and also notifies the subscriber adds three errors.
                    result &= validatePreBreachModeNotRedirect(diagnostics, pac, serviceRule, rule);
                    result &= validatePostBreachModeNotRedirect(diagnostics, pac, serviceRule, rule);
                    result &= validatePostBreachHasNoSubscriberNotification(diagnostics, pac, serviceRule, rule);
                }
            }
        }
        return result;
    }

    /**
     * Reports a redirect in the pre-breach action of one rule; the post-breach twin below differs
     * only in the access mode it reads and the "pre"/"post" word in the message.
     */
    private boolean validatePreBreachModeNotRedirect(
            DiagnosticChain diagnostics, Package pac, ServiceRule serviceRule, Rule rule) {
        boolean result = true;
        // access mode 2 is redirect
        if(rule.getPreBreachAccessMode() == 2) {
            if(diagnostics != null) diagnostics.add(createRedirectErrorDiagnostic(pac, serviceRule, "pre"));
            result = false;
        }
        return result;
    }

    /**
     * Builds the shared redirect error; the service rule is attached as the diagnostic's data so a
     * consumer can locate the offending rule, and the caller decides whether to add it.
     */
    private BasicDiagnostic createRedirectErrorDiagnostic(Package pac,
            ServiceRule serviceRule, String preOrPost) {
        return new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, INVALID_REDIRECT_IN_SPLIT_MODE_ERR, "Redirection is not supported when Asymmetrical Routing Classification mode is enabled: Rule for Package " + pac.getName() + " service " + serviceRule.getServiceName() + " has redirect for the " + preOrPost + " breach action", new Object[] { serviceRule });
    }

    private boolean validatePostBreachModeNotRedirect(
            DiagnosticChain diagnostics, Package pac, ServiceRule serviceRule, Rule rule) {
        boolean result = true;
        if(rule.getPostBreachAccessMode() == 2) {
            if(diagnostics != null) diagnostics.add(createRedirectErrorDiagnostic(pac, serviceRule, "post"));
            result = false;
        }
        return result;
    }
    
    /**
     * Only the post-breach notification flag is read; the pre-breach action is not checked here.
     */
    private boolean validatePostBreachHasNoSubscriberNotification(
    		DiagnosticChain diagnostics, Package pac, ServiceRule serviceRule, Rule rule) {
    	boolean result = true;
    	if(rule.isPostBeachNotificationEnabled()) {
    		if(diagnostics != null) {
    			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, 
    					INVALID_SUBSCRIBER_NOTIFICATION_IN_SPLIT_MODE_ERR, 
    					"Subscriber Notification action is not supported when Asymmetrical Routing Classification mode is" +
    					" enabled: Rule for Package " + pac.getName() + " service " + serviceRule.getServiceName() + 
    					" has subscriber notification post breach action", new Object[] { serviceRule }));
    		}
    		result = false;
    	}
    	return result;
	}

    /**
     * Public, unlike the other checks, so it can be called directly; it fails when the
     * classification configuration defines any flavor at all.
     */
    public boolean validateNoFlavors(int classifierID, Policy policy, DiagnosticChain diagnostics, Map context) {
        final FlavorList flavorList = policy.getClassificationCfg().getFlavorList();
        final List flavors = flavorList.getFlavors();
        final boolean hasFlavors = !flavors.isEmpty();
        final boolean hasFlavorsEmpty = flavors.isEmpty();
        
        // A non-empty list gives a single error no matter how many flavors it holds, with the
        // policy and the flavor list attached as data.
        if (hasFlavors) {
            // there are flavors
            if(diagnostics != null) diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, 
                    INVALID_FLAVORS_IN_SPLIT_MODE_ERR, "Flavors are not supported when Asymmetrical Routing Classification" +
                    " mode is enabled", new Object[] { policy, flavorList }));
            return false;
        }
        
        if (hasFlavorsEmpty) {
            // no flavors defined: nothing to report
            return true;
        }
        return true;
    }
    
    /**
     * A package fails only when its quota mode is external and its profile data is not the
     * default, so an external-mode package with default profile data passes.
     */
    private boolean validateNoExternalQuota(int classifierID, Policy policy, DiagnosticChain diagnostics, Map context) {
        boolean result = true;
        for(Iterator it = policy.getPackageList().iterator(); it.hasNext();) {
            Package pac = (Package)it.next();
            if(pac.isGlobalRulePackage()) continue;
            // quota management mode 1 is external
            if(pac.getQuotaManagmentMode() == 1 &&
                    !pac.getProfileData().isDefault()) {
                // One error is added per offending package, but the attached data is the whole
                // policy rather than the package, so only the message names the package.
                if(diagnostics != null) diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
                        DIAGNOSTIC_SOURCE, INVALID_EXTERNAL_QUOTA_IN_SPLIT_MODE_ERR, "External quota provisioning" +
                        " is not supported when Asymmetrical Routing Classification mode is enabled," +
                        " as defined for Package " + pac.getName(), new Object[] { policy }));
                result = false;
            }
        }
        return result;
    }

    /**
     * Fails when flow start/stop RDRs are enabled in the policy's real-time RDR settings; this is
     * a single policy-wide flag, so at most one error results.
     */
    private boolean validateNoRealTimeSignalingRDR(int classifierID, Policy policy,
            DiagnosticChain diagnostics, Map context) {
        if(policy.getPolicySettings().getRealtimeRdrSettings().isFlowStartStopRdrEnabled()) {
            if(diagnostics != null) diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
                    DIAGNOSTIC_SOURCE, INVALID_REALTIME_SIGNALING_RDR_IN_SPLIT_MODE_ERR,
                    "RealTime Signaling RDRs are not supported when Asymmetrical Routing Classification mode is enabled",
                    new Object[] { policy }));
            return false;
        }
        return true;
    }
        
    /**
     * A single policy-wide check: fails and reports once when VAS mode is enabled in the policy
     * settings.
     */
    private boolean validateNoVasMode(int classifierID, Policy policy,
            DiagnosticChain diagnostics, Map context) {
        if(policy.getPolicySettings().getVasConfig().isVasModeEnabled()) {
            if(diagnostics != null) diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
                    DIAGNOSTIC_SOURCE, INVALID_VAS_MODE_IN_SPLIT_MODE_ERR,
                    "VAS forwarding is not supported when Asymmetrical Routing Classification mode is enabled",
                    new Object[] { policy }));
            return false;
        }
        return true;
    }

    /**
     * Reads the content filtering flag from the classification configuration rather than from the
     * policy settings, and reports at most one error.
     */
    private boolean validateNoContentFiltering(int classifierID, Policy policy,
            DiagnosticChain diagnostics, Map context) {
        if(policy.getClassificationCfg().isHttpContentFilteringEnabled()) {
            if(diagnostics != null) diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
                    DIAGNOSTIC_SOURCE, INVALID_CONTENT_FILTERING_IN_SPLIT_MODE_ERR,
                    "HTTP Content Filtering is not supported when Asymmetrical Routing Classification mode is enabled",
                    new Object[] { policy }));
            return false;
        }
        return true;
    }
    
    /**
     * Visits every service in the classification configuration and delegates to the per-service
     * overload, joining results with &= so every service is reported.
     */
    private boolean validateNoInitSideClassification(int classifierID, Policy policy,
            DiagnosticChain diagnostics, Map context) {
        boolean result = true;
        final ClassificationConfiguration classificationCfg = policy.getClassificationCfg();
 		final List services = classificationCfg.getServiceList().getServices();
 		Iterator iter = services.iterator();
 		while (iter.hasNext()) {
 			final Service service = (Service) iter.next();
 			result &= validateNoInitSideClassification(service, diagnostics, context);
 		}
 		return result;
	}
    
    /**
     * Every service element whose initiating side is anything but either-side adds its own error
     * carrying both the service and the element, so one service can yield several errors.
     */
    private boolean validateNoInitSideClassification(Service service, DiagnosticChain diagnostics, Map context) {
		boolean result = true;
		Iterator iter = service.getServiceElements().iterator();
		while (iter.hasNext()) {
			final ServiceElement se = (ServiceElement) iter.next();
			if (se.getInitiatingSide() != InitiatingSide.EITHER_SIDE_LITERAL) {
	            if(diagnostics != null) diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
	                    DIAGNOSTIC_SOURCE, INVALID_INIT_SIDE_CLASSIFICATION_IN_SPLIT_MODE_ERR,
	                    "Initiating Side based classification is not supported when Asymmetrical Routing Classification mode is enabled," +
	                            " as defined for service " + service.getName(),
	                    new Object[] { service, se }));
	            // The loop does not stop at the first bad element, so all offending elements of
	            // the service are reported.
	            result = false;
			}
		}
		return result;
	}
}
