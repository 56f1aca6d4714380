package com.cisco.scabb.rtm;

import com.lorsaza.apps.common.cmdlineutils.CommonMain;
import com.lorsaza.apps.servconf.JavaVersionChecker;
import com.lorsaza.apps.servconf.NotificationAccumulator;

/**
 * Main executable class for RtmTemplatesProcessor. Creates the arg parser and
 * runs the utility with the command line arguments.
 */
public class RtmTemplatesProcessorMain extends CommonMain {

	public static void main(String[] args) {
		RtmTemplatesProcessorMain rtmTemplatesProcessorMain = new RtmTemplatesProcessorMain();
		// The exit code is always 0, whatever happens inside run.
		rtmTemplatesProcessorMain.run(args);
		System.exit(0);
	}


	private RtmTemplatesProcessorMain() {
		// The parser is built here so it can resolve the default config file under the utility's
		// install folder.
		super(new RtmTemplatesProcessorArgParser(getUtilityInstallationFolder()));
	}


	@Override
	public String getDefaultConfFileResourceName() {
		return "/com/cisco/scabb/rtm/rtm.properties";
	}

	@Override
	protected void preParsingOperation() {
		super.preParsingOperation();
		// This runs before argument parsing, so the accumulator and the Java version check apply
		// even to help and version runs.
		new NotificationAccumulator().accumulate();
		JavaVersionChecker.checkJavaVersion();
	}
}
