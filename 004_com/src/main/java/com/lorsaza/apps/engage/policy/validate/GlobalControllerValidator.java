/*
 * Reports an ERROR for each global controller whose bandwidth exceeds the total bandwidth
 * available to it. For each direction, checkGlobalControllers walks 16 links and reads each link's
 * total wire limit. It checks that link's controllers against the limit with checkGcs, and sums
 * the limits so the aggregated controllers are checked against the total. Policies in virtual
 * links mode skip these checks entirely.
 */
package com.lorsaza.apps.engage.policy.validate;

import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.TimeBasedValue;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;

import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

public class GlobalControllerValidator implements IPolicyValidator {

	private static final Category logcat = Category.getInstance(GlobalControllerValidator.class);
	/**
	 * The diagnostic source for results reported by this validator.
	 */
	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.validate.BwControlValidator";
	/**
	 * A diagnostic code constant for a Global Controller bandwidth above the total link bandwidth
	 */
	public static final int ILLEGAL_BW_ABOVE_TOTAL_ERR = 1;
	
	public GlobalControllerValidator() {
	}

	public boolean validate(int classifierID, Object object, DiagnosticChain 
			diagnostics, Map context, IProgressMonitor monitor) {
		

		if (!(object instanceof Policy)) {
			//yes we must say true, otherwise weird errors will interrupt for nothing when you 
			//validate some other class
			//the principle is - if we cant handle it, ignore
			return true;
		}
		
		if (monitor != null)
			monitor.subTask("Global Controllers Validation");

		return checkGlobalControllers((Policy)object,diagnostics);

	}

	private boolean checkGlobalControllers(Policy policy,DiagnosticChain diagnostics) {
		boolean result = true;
		if (policy.getPolicySettings().isVirtualLinksMode()) {
			return true;
		}
		try {
			// && short-circuits, so if the upstream pass fails, the downstream pass never runs.
			result = result && checkGlobalControllers(policy, true, diagnostics);
			result = result && checkGlobalControllers(policy, false, diagnostics);
		} catch (ItemNotFoundException e) {
			// A lookup failure is only logged. Checks run only while result is true, so the method
			// then returns true.
			logcat.error("Failed to validate GCs",e);
		}
		
		return result;
	}
	
	private boolean checkGlobalControllers(Policy policy, boolean isUpstream, DiagnosticChain diagnostics) throws ItemNotFoundException {
		// Defaults to downstream (port 1); the branch below swaps in port 2 and the upstream
		// arrays.
		int port=1;//downstream

		GlobalControllersArray[] directionalLinkGcArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
		GlobalControllersArray directionalAggregareGCArray = policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray();
		if (isUpstream) {
			port=2;//upstream
			directionalLinkGcArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
			directionalAggregareGCArray = policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray();
		}

		boolean result = true;
		long aggPortTotalWireBWLimit		= 0;
		// Exactly 16 links are visited, so the per-link array must have at least 16 entries.
		for (int linkIdx=0; linkIdx<16; linkIdx++) {

			int linkId = linkIdx + 1;
			long portTotalWireBWLimitX	= (long) policy.getPolicySettings().getPortTotalWireBWLimit(linkId,port);
			// -1 means no limit was set, and the reference device bandwidth is used in its place,
			// also in the aggregate sum. For example, limits of 1000 and 2000 plus fourteen unset
			// links give an aggregate of 3000 plus 14 times the reference bandwidth.
			if (portTotalWireBWLimitX == -1) {
				portTotalWireBWLimitX = SePlatformData.getRefferenceDeviceBw();
			}
			// Once a link fails, && skips checkGcs for the remaining links and for the aggregate.
			// Only the first failing array's diagnostics are reported.
			result = result && checkGcs(isUpstream, policy, directionalLinkGcArray[linkIdx],portTotalWireBWLimitX,diagnostics);
			aggPortTotalWireBWLimit += portTotalWireBWLimitX;	
			
		}		
		
		result = result && checkGcs(isUpstream, policy, directionalAggregareGCArray,aggPortTotalWireBWLimit,diagnostics);
		return  result;
	}
	/**
	 * Unlike its callers, this checks every controller in the array and adds one diagnostic per
	 * offending controller, or per offending timeframe when bandwidth varies by time. A bandwidth
	 * equal to totalBw is allowed; only a strictly greater one fails.
	 */
	private boolean checkGcs(boolean isUpstream, Policy policy,GlobalControllersArray globalControllersArray, long totalBw, DiagnosticChain diagnostics) throws ItemNotFoundException {
		boolean res = true;
		for (int i = 0; i < globalControllersArray.getSize(); i++) {
			GlobalController gc = globalControllersArray.getAt(i);
			// A time-varying controller is checked in each of the Policy.MAX_TIMEFRAMES slots, and
			// the message uses the matching timeframe name.
			if (!gc.isGcUniformAcrossTimeframes()) {
				TimeBasedValue timeBasedBW = gc.getTimeBasedBW();
				for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
					long bw = timeBasedBW.getLongValue(tfIdx);
					if (bw > totalBw) {
						res = false;
						String errMsg = isUpstream ? "Upstream " : "Downstream ";
						if (gc.isAggregatedGc()) {
							errMsg += "Aggregated ";
						}
						errMsg += "Global Controller \"" + gc.getName() + "\" has at timeframe " + 
									policy.getTimeFrameNames()[tfIdx] + " a bandwidth of " +
									bw +
									" which exceeds ";
						if (gc.isAggregatedGc()) {
							errMsg += "the sum of the total links";
						} else {
							errMsg += "the total link BW of " + totalBw;
						}
						diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
								DIAGNOSTIC_SOURCE, 
								ILLEGAL_BW_ABOVE_TOTAL_ERR, 
								errMsg,
								new Object[] { gc }));						
					}
				}				
			} else {
				long bw = gc.getBw();
				if (bw > totalBw) {
					res = false;
					String errMsg = isUpstream ? "Upstream " : "Downstream ";
					if (gc.isAggregatedGc()) {
						errMsg += "Aggregated ";
					}
					errMsg += "Global Controller \"" + gc.getName() + "\" has a bandwidth of " +
					bw +
					" which exceeds " +
					"the total link BW of " + totalBw;
						diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR,
							DIAGNOSTIC_SOURCE, 
							ILLEGAL_BW_ABOVE_TOTAL_ERR, 
							errMsg,
							new Object[] { gc }));															
				}
			}
		
		}
		return res;
		
	}

}
