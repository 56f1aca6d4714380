/*
 * Starts the p3Redirect command-line utility by giving CommonMain a P3RedirectParser, and names
 * p3redirect.properties as both the default configuration resource and the default configuration
 * file.
 */
package com.lorsaza.management.clu.cmdl.p3redirect;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

/**
*
* Main class of the p3Redirect command-line utility.
*/
public class P3Redirect extends CommonMain {
	@Override
	public String toString() {
		return super.toString();
	}
	

	/**
	 * Public constructor.
	 */
	public P3Redirect() {
		super(new P3RedirectParser());	
	}

	@Override
	public String getDefaultConfFileResourceName() {
		return "p3redirect.properties";
	}
	
	@Override
	public String getDefaultConfFileName() {
		return "p3redirect.properties";
	}
	
}
