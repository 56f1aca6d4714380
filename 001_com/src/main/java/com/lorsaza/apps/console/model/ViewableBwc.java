/*
 * Wraps a bandwidth controller and renders it as an HTML line with an optional priority label
 * followed by its CIR, PIR and assurance level.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.BWController;

import java.math.BigInteger;

public class ViewableBwc implements ViewableRule {
	private BWController bwc;

	public ViewableBwc(BWController bwc) {
		this.bwc = bwc;
	}
	
	public String getDescription() {
		String str = "<html>";
		int al = bwc.getAssuranceLevel().getValue();
		long cir = bwc.getCIR();
		
		// Only these three exact CIR and assurance-level pairs get a priority label; any other
		// pair shows just the bracketed figures.
		if (cir == 1000000L && al == 10) {
			str += "<b>High Priority</b> ";
		}
		else if (cir == 1000000L && al == 1) {
			str += "<b>Normal Priority</b> ";
		}
		else if (cir == 0L && al == 1) {
			str += "<b>Low Priority</b> ";
		}										
		// A CIR of 1000000 shows as "Max" and a PIR of 1000000 shows as "Unlimited".
		String cirStr = createBwString(cir, "Max");
		str += "<font color=gray>[CIR:" + cirStr + "; " +
				"PIR:" + createBwString(bwc.getPIR(), "Unlimited") + "; " +
				"AL:" + al + "]</font>";
		
		return str;
	}
	
	public String getName() {
		return bwc.getName() + "ViewableBwc name";
	}
	
	private String createBwString(long bw, String maxBwStr)
    {
    	String value = null;    	
    	if (bw == 1000000L) {
			value = maxBwStr;
    	}
		else if (bw < 1024) {
			value = new String(bw + " Kbps");
		}
		else {
			BigInteger valueOf = BigInteger.valueOf(bw);
			float f = valueOf.floatValue();
			f = f / 1024f;
			String string = Float.toString(f);
			int i = string.indexOf(".");
			i+=3;
			if (i < string.length()) {
				string = string.substring(0, i);
			}
			value = string + " Mbps";
		}		    	 
    	return value;
    }
}
