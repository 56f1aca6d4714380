/*
 * Describes a global controller as an HTML line of its bandwidth limits for one direction, where
 * direction 1 is upstream and any other value is downstream. getDescription picks between two
 * layouts: a virtual-link one reading the template and default virtual link arrays, and a regular
 * one reading the per-link arrays plus an aggregated array when aggregate mode is on. Both find
 * the controller's position by name in one array and read the same position in the others, so
 * those arrays must share an order. formatBwString formats each bandwidth list.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import java.math.BigInteger;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

public class ViewableGc implements ViewableRule {
	private static Category logcat = Category.getInstance(ViewableGc.class);
	
	GlobalController gc;	
	Policy policy;
	int direction;

	/**
	 * Tokenizes on commas with the commas kept as tokens, writing each comma as ", " and each
	 * number as text; "512,2048" becomes "512 Kbps, 2.0 Mbps".
	 */
	public static String formatBwString(String string) {

		String value = "";
		StringTokenizer tok = new StringTokenizer(string, ",", true);
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			// Blank tokens add nothing, and each comma token adds a separator.
			if (token == null || token.trim().length() == 0 || token.equals(",")) {
				if (token.equals(",")) {
					value += ", ";
				}
				continue;
			}
			double d = Double.parseDouble(token);
			// Fractions are dropped before comparing, and -1 is printed as "Unlimited".
			long bw = (long) d;
			if (bw == -1) {
				value += "Unlimited";
			}
			else if (bw < 1024) {
				value += bw + " Kbps";
			}
			else {
				BigInteger valueOf = BigInteger.valueOf(bw);
				float f = valueOf.floatValue();
				f = f / 1024f;
				String s = Float.toString(f);
				int i = s.indexOf(".");
				i+=3;
				if (i < s.length()) {
					s = s.substring(0, i);
				}
				value += s + " Mbps";
			}
		}
		return value;
	}

	public ViewableGc(GlobalController gc, Policy policy, int direction) {
		this.gc = gc;		
		this.policy = policy;
		this.direction = direction;
	}
	
	
	public String getDescription() {
		// Parsed as (virtual links mode and type 1) or type 2, so type 2 takes the virtual-link
		// layout even when the mode is off.
		if (policy.getPolicySettings().isVirtualLinksMode() && gc.getType() == 1 ||
			 gc.getType() == 2 ) {
			return getVirtualLinkDescription();
		} else {
			return getGcDescription();
		}
	}
	
	
	private String getVirtualLinkDescription() {
		
		GlobalControllersArray defaultVlArray = null;
		GlobalControllersArray templateVlArray = null; 
		
		StringBuffer buff = new StringBuffer("<html>");
	    PolicySettings policySettings = policy.getPolicySettings();
		int gcIndex = -1;
		
		// direction 1 is upstream
		if (direction == 1) {
			defaultVlArray = policySettings.getUpstreamDefaultVirtualLinkGlobalControllerArray();
			templateVlArray = policySettings.getUpstreamTemplateVirtualLinkGlobalControllerArray();
		} else {
			defaultVlArray = policySettings.getDownstreamDefaultVirtualLinkGlobalControllerArray();
			templateVlArray = policySettings.getDownstreamTemplateVirtualLinkGlobalControllerArray();
		}
		try {
			// The template array supplies the index, and the default array is read at that same
			// index.
			gcIndex = templateVlArray.getIndexOfItem(gc.getName());
		
			GlobalController gcTemplate = templateVlArray.getAt(gcIndex);
			String bwString = formatBwString( gcTemplate.getTimeBasedBW().toString() );		
			buff.append("Template VL's Bandwidth Limit: <b>"  + bwString + "</b>; ");
			
			GlobalController gcDefaultVl = defaultVlArray.getAt(gcIndex);
			bwString = formatBwString( gcDefaultVl.getTimeBasedBW().toString() );		
			buff.append("Default VL's Bandwidth Limit: <b>"  + bwString + "</b>; ");
			
		} catch (ItemNotFoundException e) {
			// On a lookup failure the trace is printed and whatever text was already appended is
			// returned.
			e.printStackTrace();
		}
		return buff.toString();
	}
	
	private String getGcDescription() {
		GlobalControllersArray gcArray = null;
		StringBuffer buff = new StringBuffer("<html>");
		PolicySettings policySettings = policy.getPolicySettings();
		int gcIndex = -1;
		GlobalControllersArray[] linkGcArray = null;
		
		if (direction == 1) {
			// The index comes from the first link's array and is used for the aggregated array and
			// every other link.
			gcIndex = policySettings.getUpstreamGlobalControllersArray()[0].getIndexOfItem(gc.getName());
			linkGcArray = policySettings.getUpstreamGlobalControllersArray();
			
		} else {
			gcIndex = policySettings.getDownstreamGlobalControllersArray()[0].getIndexOfItem(gc.getName());
			linkGcArray =policySettings.getDownstreamGlobalControllersArray();
		}
		
		// When enabled, the aggregated limit is listed first, ending with "; " ahead of the link
		// limits.
		if (policySettings.isAggregateGcModeEnabled()) {
			if (direction == 1) {
				 gcArray = policySettings.getUpstreamAggregatedGlobalControllersArray();
			} else {
				 gcArray = policySettings.getDownstreamAggregatedGlobalControllersArray();
			}
			try {
				GlobalController agc = gcArray.getAt(gcIndex);
				String bwString = formatBwString( agc.getTimeBasedBW().toString() );		
				buff.append("Aggregated Bandwidth Limit: <b>"  + bwString + "</b>; ");
			
			} catch (ItemNotFoundException e) {
				e.printStackTrace();
			}		
		}
		
		try {
			String[] bwStringArray = new String[linkGcArray.length];
			
			String firstBwString = "";
			boolean isBwEqual = true;
			for (int linkIdx = 0; linkIdx < linkGcArray.length; linkIdx++) {
				GlobalController gcLinkAtIdx = linkGcArray[linkIdx].getAt(gcIndex);
				bwStringArray[linkIdx] = formatBwString( gcLinkAtIdx.getTimeBasedBW().toString() );
				if (linkIdx == 0) {
					firstBwString = bwStringArray[linkIdx].toString();
				} else {
					if ( !firstBwString.equals(bwStringArray[linkIdx])) {
						isBwEqual = false;
					}
				}
			}
			
			// When every link has the same formatted limit, one "Link Bandwidth Limit" line is
			// written; otherwise each link gets a numbered line starting at Link 0.
			if (isBwEqual) {
				buff.append("Link Bandwidth Limit: <b>"  + bwStringArray[0] + "</b>");
			} else {
				for (int linkIdx = 0; linkIdx < bwStringArray.length; linkIdx++) {
					buff.append("Link " + linkIdx + " Bandwidth Limit: <b>"  + bwStringArray[linkIdx] + "</b>; ");
				}
			}
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
		}
		
		return buff.toString();
	}
	
	public String getName() {
		return gc.getName() + "ViewableGc getname ";
	}

}
