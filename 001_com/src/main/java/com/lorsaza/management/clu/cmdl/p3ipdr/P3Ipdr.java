/*
 * Command-line entry class that hands a P3IpdrParser to CommonMain, names p3ipdr.properties as the
 * default configuration resource and file, and logs the start arguments and success at debug
 * level.
 */
package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

import java.util.Arrays;

public class P3Ipdr extends CommonMain {

	public P3Ipdr() {
		super(new P3IpdrParser());
	}

	@Override
	public String getDefaultConfFileResourceName() {
		return "p3ipdr.properties";
	}

	@Override
	public String getDefaultConfFileName() {
		return "p3ipdr.properties";
	}

	@Override
	public void logStarted(String[] args) {
		logcat.debug("clu start: " + "args=" + Arrays.asList(args));
	}

	@Override
	public void logSuccess() {
		logcat.debug("clu success: Command terminated successfully");
	}
}
