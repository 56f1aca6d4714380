/*
 * Warns when a policy mixes a bandwidth controller that has CIR 0 and a PIR of 500000 on a global
 * controller and link that are both at 100% with a controller of the same direction that asks for
 * CIR. For each direction, the hasUncontrolledPipe methods scan the non-global packages and return
 * the first such controller's link number, package and name. The checkGlobalControllersAccuracy
 * overloads then scan the same packages for a controller with CIR above zero. On a match they add
 * one WARNING naming the pipe found.
 */
package com.lorsaza.apps.engage.policy.validate;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

public class BwControlValidator implements IPolicyValidator {
	private static final Category logcat = Category.getInstance(BwControlValidator.class);
	
	/**
	 * The diagnostic source for results reported by this validator.
	 */
	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.validate.BwControlValidator";

	/**
	 * A diagnostic code constant for CIR not granted alongside Unrestricted Pipe
	 */
	public static final int CIR_NOT_GRANTED_ALONGSIDE_UNRESTRICTED_PIPE_WARN = 0;
	/**
	 * Slots of the String[] that hasUncontrolledPipe returns: the one-based link number, then the
	 * package name, then the controller name.
	 */
	private static final int LINK_IDX = 0;
	private static final int PACKAGE_IDX = 1;
	private static final int BWC_IDX = 2;
	
	
	
	public BwControlValidator() {
	}

	/**
	 * Returns true for anything that is not a Policy, so other object types pass untouched. For a
	 * Policy the result is false once a CIR warning was added, even though that diagnostic is only
	 * a WARNING. An ItemNotFoundException from a global controller lookup surfaces here as a
	 * RuntimeException.
	 */
	public boolean validate(int classifierID, Object object, DiagnosticChain 
			diagnostics, Map context, IProgressMonitor monitor) {
		

		if (!(object instanceof Policy)) {
			//yes we must say true, otherwise weird errors will interrupt for nothing when you 
			//validate some other class
			//the principle is - if we cant handle it, ignore
			return true;
		}
		
		if (monitor != null)
			monitor.subTask("BW Control Validation");

		return checkGlobalControllersAccuracy((Policy)object,diagnostics);
		
	}

	private boolean checkGlobalControllersAccuracy(Policy policy,DiagnosticChain diagnostics) {

		boolean result = true;
		// Both directions are always checked, because &= does not short-circuit, so each direction
		// can add its own warning.
		result &= checkGlobalControllersAccuracy(policy, true, diagnostics);
		result &= checkGlobalControllersAccuracy(policy, false, diagnostics);
		return result;
		
	}
	private boolean checkGlobalControllersAccuracy(Policy policy, boolean isUpstream, DiagnosticChain diagnostics) {
		String[] uncontrolledPipe = hasUncontrolledPipe(policy, isUpstream);
		if (uncontrolledPipe == null) {
			return true;
		}
		
		boolean result = true;
		
		String uncontrolledPipeLinkNo = uncontrolledPipe[LINK_IDX];
		String uncontrolledPipePkgName = uncontrolledPipe[PACKAGE_IDX];
		String uncontrolledPipeBwcName = uncontrolledPipe[BWC_IDX];
		
		PackageArray packageArray = policy.getPackageList();
		Iterator pkgIter = packageArray.iterator();
		// Stops at the first package that produced a warning, so each direction yields at most one
		// diagnostic.
		while (result && pkgIter.hasNext()) {
			com.lorsaza.apps.engage.policy.Package pack = (com.lorsaza.apps.engage.policy.Package) pkgIter.next();
			if (!pack.isGlobalRulePackage()) {
				result &=  checkGlobalControllersAccuracy(policy, isUpstream, pack, diagnostics,uncontrolledPipeLinkNo,uncontrolledPipePkgName,uncontrolledPipeBwcName);
			}
		}
		return result;
	}

	/**
	 * Returns false on the first controller in this package that has the given direction and CIR
	 * above zero. The pipe controller itself has CIR 0, so it never triggers the warning on its
	 * own.
	 */
	private boolean checkGlobalControllersAccuracy(Policy policy,
			boolean isUpstream, com.lorsaza.apps.engage.policy.Package pack, DiagnosticChain diagnostics,String uncontrolledPipeLinkNo,String uncontrolledPipePkgName,String uncontrolledPipeBwcName) {
		
		Iterator bwcIter= pack.getBWControllers().listIterator();
		while (bwcIter.hasNext()) {
			BWController meter = (BWController) bwcIter.next();
			//if this meter isn't the right direction, continue.
			if (isUpstream != isUpstreamBwc(meter)) {
				continue;
			}
			
			if (meter.getCIR() > 0) {
				String warnMsg  = 
					"CIR might not be granted when used alongside an " +
					"unrestricted pipe: " +
				    "In  \"" + uncontrolledPipePkgName + "\", " +
				    "Subscriber BW Controller \"" + uncontrolledPipeBwcName +
				    "\" with unlimited PIR is linked to a "+
				    "Global Controller with 100% BW rate.";
				diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING,
						DIAGNOSTIC_SOURCE, CIR_NOT_GRANTED_ALONGSIDE_UNRESTRICTED_PIPE_WARN,
						warnMsg, new Object[] {policy}));
				return false;
			}
		}
		
		
		return true;
	}
	/**
	 * Returns the first match in package order, or null when no non-global package holds one for
	 * this direction.
	 */
	private String[] hasUncontrolledPipe(Policy policy, boolean isUpstream) {
		
		PackageArray packageArray = policy.getPackageList();
		Iterator pkgIter = packageArray.iterator();
		while (pkgIter.hasNext()) {
			com.lorsaza.apps.engage.policy.Package pack = (com.lorsaza.apps.engage.policy.Package) pkgIter.next();
			if (!pack.isGlobalRulePackage()) {
				String[] uncontrolledPipe = hasUncontrolledPipe(policy, pack, isUpstream);
				if (uncontrolledPipe != null) {
					return uncontrolledPipe;
				}
			}
		}
		return null;
	}
	private String[] hasUncontrolledPipe(Policy policy, com.lorsaza.apps.engage.policy.Package pack,
			boolean isUpstream) {
		Iterator bwcIter= pack.getBWControllers().listIterator();
		while (bwcIter.hasNext()) {
			BWController meter = (BWController) bwcIter.next();
			//if this meter isn't the right direction, continue.
			if (isUpstream != isUpstreamBwc(meter)) {
				continue;
			}
			
			float totalWireBWPercentage = -1;	
			float globalControllerPercentage = -1;

			int globalControllerIndex = meter.getGlobalControllerIndex();
			// Tries each link index in turn, and a controller counts as a pipe if the condition
			// holds on any one link. For example, if the controller's GC is at 80% on link index 0
			// and at 100% on index 1, and both wire limits are 100, the match is reported as link
			// "2".
			for (int linkIdx=0; linkIdx<policy.getPolicySettings().getUpstreamGlobalControllersArray().length; linkIdx++) {
				// Links are passed one-based, and the second argument is 2 for upstream and 1 for
				// downstream.
				totalWireBWPercentage			= policy.getPolicySettings().getPortTotalWireBWLimit(linkIdx + 1, isUpstream ? 2 : 1);
				globalControllerPercentage		= getGcPercentage(policy, isUpstream, globalControllerIndex, linkIdx);
				if(logcat.isDebugEnabled()) {
				logcat.debug("total wire percentage = " + totalWireBWPercentage + " global controller " + globalControllerIndex + " percentage = " + globalControllerPercentage);
				}
				// no CIR and unlimited PIR on a full-rate global controller and full-rate link
				if (meter.getCIR() == 0 && meter.getPIR() == 500000 && globalControllerPercentage == 100 && totalWireBWPercentage == 100) {
					return new String[] {
							(linkIdx + 1 ) + "", 
							pack.getName(),
							meter.getName()};
				}
			}
		}
		
		
		return null;
		
	}
	/**
	 * Reads the largest percentage that the controller at globalControllerIndex reaches over all
	 * timeframes on the given link, taken from the array for the requested direction.
	 */
	private float getGcPercentage(Policy policy, boolean isUpstream,
			int globalControllerIndex, int linkIdx) {
		return isUpstream 
		? getUpstreamGcPercentage(policy, globalControllerIndex, linkIdx)
		: getDownstreamGcPercentage(policy, globalControllerIndex, linkIdx);
	}
	/**
	 * Direction 1 is treated as upstream; every other value counts as downstream.
	 */
	private boolean isUpstreamBwc(BWController meter) {
		if (meter.getDirection() == 1) {
			return true;
		}
		return false;
	}
	private float getDownstreamGcPercentage(Policy policy,int globalControllerIndex, int linkIdx) {
		try {
			GlobalControllersArray[] downstreamGcArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
			return getGcMaxPercentage(downstreamGcArray, linkIdx, globalControllerIndex);
		} catch (ItemNotFoundException e) {
		// The checked lookup failure is rethrown unchecked, so it escapes validate and ends the
		// validation run.
		throw new RuntimeException(e);
		}
	}

	/**
	 * Despite the parameter name, this serves both directions: linkIdx selects the per-link array
	 * and globalControllerIndex selects the controller within it.
	 */
	private float getGcMaxPercentage(GlobalControllersArray[] downstreamGlobalControllersArray, int linkIdx, int globalControllerIndex) throws ItemNotFoundException {
		return downstreamGlobalControllersArray[linkIdx].getAt(globalControllerIndex).getMaxBWPercentAcrossTimeFrames();
	}
	private float getUpstreamGcPercentage(Policy policy, int globalControllerIndex, int linkId) {
		try {
			GlobalControllersArray[] upstreamGcArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
			return getGcMaxPercentage(upstreamGcArray, linkId, globalControllerIndex);
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
		
	}
}
