/*
 * Carries out one DHCP LEG management command over a PDM session: showing configuration,
 * statistics, version or policies, resetting statistics, or testing a regular expression or
 * reduction rule locally. The constructor fixes the command type and the parser, and run reads
 * every option from the parser, checks the engine name, then dispatches on the type to one private
 * method. Each session-based method first gives the shared exception handler a prefix naming its
 * step, so an exception thrown later is reported as that prefix plus the root cause message. Every
 * path that finishes sets the result to 3000 for success or 3001 with a message for failure.
 */
package com.lorsaza.management.clu.cmdl.p3rdrdhcp;

import com.lorsaza.management.clu.cmdl.p3radius.P3RadiusParser;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

public class P3RdrDhcpOperation extends Operation {

	private static org.apache.log4j.Logger logcat = org.apache.log4j.Logger
			.getLogger(P3RdrDhcpOperation.class);
	/**
	 * Command type codes chosen by the caller and matched in the switch in run; a value outside 0
	 * to 6 falls through the switch, so run returns without setting any result.
	 */
	public static final int OPERATION_SHOW = 0;
	public static final int OPERATION_SHOW_STAT = 1;
	public static final int OPERATION_SHOW_VERSION = 2;
	public static final int OPERATION_SHOW_POLICY = 3;
	public static final int OPERATION_RESET_STAT = 4;
	public static final int OPERATION_REG_EXP = 5;
	public static final int OPERATION_REDUCTION = 6;

	/**
	 * Largest number of policy mappings asked for in each paged call when printing a policy in
	 * detail.
	 */
	private static final int MAPPING_CHUNK_SIZE = 1000;
	// operation type
	private int myOperationType = -1;
	// parser object
	private P3RdrDhcpParser myParser = null;

	/**
	 * The P3RdrDhcpOperation constructor.
	 * 
	 * @param argOperationType
	 *            operation type
	 * @param argParser
	 *            command line parser
	 */
	public P3RdrDhcpOperation(int argOperationType, P3RdrDhcpParser argParser) {
		// The new handler has no operation yet; run binds it to this object before anything can
		// fail, so handle can call setResult on it.
		this(argOperationType, argParser, new P3RdrDhcpExceptionHandler());
	}

	/**
	 * The P3RdrDhcpOperation constructor.
	 * 
	 * @param argOperationType
	 *            operation type
	 * @param argParser
	 *            command line parser
	 * @param argExceptionHandler
	 *            The exception handler associated with this object
	 */
	public P3RdrDhcpOperation(int argOperationType,
			P3RdrDhcpParser argParser,
			P3RdrDhcpExceptionHandler argExceptionHandler) {
		// The handler is passed to the superclass, and run later reads it back through
		// getExceptionHandler and casts it, so it must be a P3RdrDhcpExceptionHandler.
		super(argExceptionHandler);
		myOperationType = argOperationType;
		myParser = argParser;
	}

	/**
	 * Runs the operation.
	 * 
	 * @param argSession
	 *            The PDM session object.
	 * @throws Exception
	 *             Operation failed.
	 */
	public void run(SessionObject argSession) throws Exception {
		((P3RdrDhcpExceptionHandler) getExceptionHandler())
				.setOperation(this);

		// The handler was bound to this operation just above, so an exception from any step below
		// is turned into a 3001 result. All options are read before the switch, even those the
		// chosen command does not use.
		boolean verbose = myParser.getVerbose();
		String policy = (String) myParser
				.getOptionValue(P3RdrDhcpParser.OPTION_POLICY);
		String strRegExp = (String) myParser
				.getOptionValue(P3RdrDhcpParser.OPTION_REG_EXP);
		String string = (String) myParser
				.getOptionValue(P3RdrDhcpParser.OPTION_INPUT);
		Boolean performance = (Boolean) myParser
				.getOptionValue(P3RdrDhcpParser.OPTION_PERFORMANCE);
		Boolean detail = (Boolean) myParser
				.getOptionValue(P3RdrDhcpParser.OPTION_DETAIL);
		String engine = (String) myParser
				.getOptionValue(P3RadiusParser.OPTION_ENGINE);

		// The engine check runs before the switch, so an unknown engine name fails every command,
		// including those that never use a regular expression. For example, "JDK" maps to -1
		// because the comparison is case-sensitive.
		if (translateRegExpEngine(engine) == -1) {
			logcat.error("RE Engine is unknown " + engine);
			setResult(3001,
					"RE Engine is unknown " + engine + ", possible values are: "
							+ "jdk" + " or " + "gnu");
			return;
		}

		logcat.debug("run() called: type=" + myOperationType + " ver="
				+ verbose);

		switch (myOperationType) {

		case OPERATION_SHOW: // show configuration
			show(argSession, verbose);
			break;
		case OPERATION_SHOW_STAT: // show statistics
			showStatistics(argSession, verbose);
			break;
		case OPERATION_SHOW_VERSION: // show version
			showVersion(argSession, verbose);
			break;
		case OPERATION_SHOW_POLICY: // show policy info
			showPolicy(argSession, verbose, policy, detail);
			break;
		case OPERATION_RESET_STAT: // reset statistics
			resetStatistics(argSession, verbose);
			break;
		case OPERATION_REG_EXP: // test regular expression
			testRegExpression(strRegExp, engine);
			break;
		case OPERATION_REDUCTION:
			testReductionRule(strRegExp, string, performance, engine);
			break;
		}
	}

	/**
	 * Maps the engine option to a code: "gnu" gives 0, "jdk" gives 1, and a missing option also
	 * gives 1, the same as "jdk". Any other text gives -1. The caller only tests for -1 and still
	 * passes the original string on to RegExpUtility.
	 */
	private short translateRegExpEngine(String engine) {
		if (engine == null) {
			return 1;
		}
		if (engine.equals("gnu")) {
			return 0;
		} else if (engine.equals("jdk")) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Returns a string representation of the <CODE>P3RdrDhcpOperation</CODE>
	 * object.
	 * 
	 * @return A string representation of the <CODE>P3RdrDhcpOperation</CODE>
	 *         object.
	 */
	public String toString() {
		return super.toString();
	}

	/**
	 * Gets the configuration information information from the PDM server and
	 * display it on STDOUT.
	 * 
	 * @param argSession
	 *            The PDM session object.
	 * @param argVerbose
	 *            If the flag is <CODE>true</CODE> more information is
	 *            displayed, otherwise few information is displayed.
	 * @throws Exception
	 *             Operation failed.
	 */
	private void show(SessionObject argSession, boolean argVerbose)
			throws Exception {
		String lineSeparator = LINE_SEPARATOR;

		((P3RdrDhcpExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to display configuration ...");

		if (argVerbose) {
			println(lineSeparator + "Getting SCE-Sniffer DHCP LEG info ... ");
		}

		// All ten attributes are fetched in one call. Only isStarted is required in every case;
		// the rest are checked only when the LEG is active.
		AttributeList atts = argSession.getAttributes(MBeanNames.RDR_DHCP_LEG,
				new String[] { "isStarted", "DHCPMessageTypes",
						"Sub. GIADDR",
						"SNMP BG for Subscriber Vlink association",
						"Sub. Id option", "Sub. Id option format",
						"Sub. option seperator", "Sub. Id fallback",
						"Sub. Id manipulation", "optionsForPkgAssignment" });
		if (argVerbose) {
			println("done" + lineSeparator);
		}

		if (atts == null) {
			setResult(3001,
					"Failed to retreive the SCE-Sniffer DHCP LEG attributes");
			return;
		}

		Boolean isStarted = null;
		String[] DHCPMessageTypes = null;
		String[] optionsForPkgAssignment = null;

		String subId = null;
		String format = null;
		String seperator = null;
		String fallback = null;
		String manipulation = null;

		Boolean isEnableSNMP_BG = null;
		String gIaddr_option = null;

		// Matches each returned attribute by its exact name string; these must be the same strings
		// as in the request above, or the value stays null. Names not in the list are ignored.
		for (Iterator i = atts.iterator(); i.hasNext();) {
			Attribute attr = (Attribute) i.next();
			String name = attr.getName();
			if (name.equals("isStarted")) {
				isStarted = (Boolean) attr.getValue();
			} else if (name.equals("DHCPMessageTypes")) {
				DHCPMessageTypes = (String[]) attr.getValue();
			} else if (name
					.equals("SNMP BG for Subscriber Vlink association")) {
				isEnableSNMP_BG = (Boolean) attr.getValue();
			} else if (name.equals("Sub. GIADDR")) {
				gIaddr_option = (String) attr.getValue();
			} else if (name.equals("optionsForPkgAssignment")) {
				optionsForPkgAssignment = (String[]) attr.getValue();
			} else if (name.equals("Sub. Id option")) {
				subId = (String) attr.getValue();
			} else if (name.equals("Sub. option seperator")) {
				seperator = attr.getValue().toString();
			} else if (name.equals("Sub. Id option format")) {
				format = (String) attr.getValue();
			} else if (name.equals("Sub. Id fallback")) {
				fallback = (String) attr.getValue();
			} else if (name.equals("Sub. Id manipulation")) {
				manipulation = (String) attr.getValue();
			}
		}

		// Without isStarted the method cannot decide which sections to print, so it fails before
		// anything is written.
		if (isStarted == null) {
			setResult(3001,
					"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
			return;
		}

		StringBuffer strBuff = new StringBuffer();

		strBuff.append("SCE-Sniffer " + "DHCP LEG" + ":" + lineSeparator);
		strBuff.append("====================" + lineSeparator);
		// The header lines are printed whether or not the LEG is active, so GIADDR and the SNMP
		// flag show as "null" when the server did not return them.
		strBuff.append("\t" + "Active:    " + isStarted + lineSeparator);

		strBuff.append("\t" + "Subscriber GIADDR:    " + gIaddr_option
				+ lineSeparator);

		strBuff.append("\t" + "SNMP BG for Subscriber Vlink association:    "
				+ isEnableSNMP_BG + lineSeparator);

		if (isStarted.booleanValue() == true) {

			// When active, the message types, the package options and four subscriber ID settings
			// must all be present; manipulation alone is optional and printed only if returned.
			if (DHCPMessageTypes == null || optionsForPkgAssignment == null
					|| subId == null || format == null || fallback == null
					|| seperator == null) {

				setResult(3001,
						"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
				return;
			}

			strBuff.append("DHCP message types:" + lineSeparator);
			for (int i = 0; i < DHCPMessageTypes.length; i++) {
				strBuff.append('\t' + DHCPMessageTypes[i] + lineSeparator);
			}

			strBuff.append("DHCP options with package information:" + lineSeparator);
			for (int i = 0; i < optionsForPkgAssignment.length; i++) {
				strBuff.append('\t' + optionsForPkgAssignment[i]
						+ lineSeparator);
			}

			strBuff.append("Subscriber ID:  " + lineSeparator);
			strBuff.append("\tOption:       " + subId + lineSeparator);
			strBuff.append("\tSeperator:    " + seperator + lineSeparator);
			strBuff.append("\tFormat:       " + format + lineSeparator);
			strBuff.append("\tFallback:     " + fallback + lineSeparator);
			if (manipulation != null) {
				strBuff.append("Subscriber ID " + manipulation + lineSeparator);
			}
		}

		println(strBuff.toString());

		setResult(3000);
	}

	/**
	 * Gets the statistics information from the PDM server and display it on
	 * STDOUT.
	 * 
	 * @param argSession
	 *            The PDM session object.
	 * @param argVerbose
	 *            If the flag is <CODE>true</CODE> more information is
	 *            displayed, otherwise few information is displayed.
	 * @throws Exception
	 *             Operation failed.
	 */
	private void showStatistics(SessionObject argSession, boolean argVerbose)
			throws Exception {
		((P3RdrDhcpExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to display statistics ...");

		if (argVerbose) {
			println(LINE_SEPARATOR + "Getting SCE-Sniffer DHCP LEG statistics ... ");
		}

		Boolean isStarted = (Boolean) argSession.getAttribute(
				MBeanNames.RDR_DHCP_LEG, "isStarted");

		if (isStarted == null) {
			setResult(3001,
					"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
			return;
		}

		if (!isStarted.booleanValue()) {
			println("SCE-Sniffer DHCP LEG is not active");
			setResult(3000);
			return;
		}

		// Asks the statistics MBean for the counters of the "RdrDhcpLeg" group. The signature
		// array names the parameter type, so it must match the String argument.
		Arguments[] args = (Arguments[]) argSession.invoke(
				MBeanNames.STATISTICS, "getCounters",
				new Object[] { "RdrDhcpLeg" },
				new String[] { "java.lang.String" });

		// The reply must be exactly three Arguments objects, and only the first, holding the
		// counters read below, is used; any other shape or a null reply gives 3001.
		if (args != null && args.length == 3) {
			Arguments counters = args[0];
			Long loginRdrsCount, logoutRdrsCount, loginErrorRdrsCount, logoutErrorRdrsCount;
			Long loginWithOutVlinkPolicy;

			Long receivedRdrsCount = (Long) counters
					.get("RdrDhcpLeg.receivedRdrs");
			Long invalidRdrsCount = (Long) counters
					.get("RdrDhcpLeg.invalidRdrs");
			Long noSubIdOptionRdrsCount = (Long) counters
					.get("RdrDhcpLeg.noOption82Rdrs");
			loginRdrsCount = (Long) counters.get("RdrDhcpLeg.loginRdrs");
			logoutRdrsCount = (Long) counters.get("RdrDhcpLeg.logoutRdrs");
			loginErrorRdrsCount = (Long) counters
					.get("RdrDhcpLeg.loginErrorRdrs");
			logoutErrorRdrsCount = (Long) counters
					.get("RdrDhcpLeg.logoutErrorRdrs");
			loginWithOutVlinkPolicy = (Long) counters
					.get("RdrDhcpLeg.deviceLoginWithoutVlink");

			// Every counter must be present; if one key is missing, nothing is printed and the
			// result is 3001.
			if (receivedRdrsCount == null || invalidRdrsCount == null
					|| noSubIdOptionRdrsCount == null || loginRdrsCount == null
					|| logoutRdrsCount == null || loginErrorRdrsCount == null
					|| logoutErrorRdrsCount == null
					|| loginWithOutVlinkPolicy == null) {
				setResult(3001,
						"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
				return;
			}
			println("SCE-Sniffer DHCP LEG statistics");
			println("===============================");
			println("Received DHCP RDRs:                           "
					+ receivedRdrsCount);
			println("RDRs for DHCP initial login or lease renewal: "
					+ loginRdrsCount);
			println("RDRs for DHCP release:                        "
					+ logoutRdrsCount);
			println("Invalid DHCP RDRs:                            "
					+ invalidRdrsCount);
			println("number of DHCP RDRs without subscriber Id:    "
					+ noSubIdOptionRdrsCount);
			println("Failed Logins :                               "
					+ loginErrorRdrsCount);
			println("Failed logouts:                               "
					+ logoutErrorRdrsCount);
			println("Logins without vlink policy:                  "
					+ loginWithOutVlinkPolicy);
			setResult(3000);
		} else {
			setResult(3001,
					"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
			return;
		}
	}

	/**
	 * Resets the statistics information in the PDM server.
	 * 
	 * @param argSession
	 *            The PDM session object.
	 * @param argVerbose
	 *            If the flag is <CODE>true</CODE> more information is
	 *            displayed, otherwise few information is displayed.
	 * @throws Exception
	 *             Operation failed.
	 */
	private void resetStatistics(SessionObject argSession, boolean argVerbose)
			throws Exception {
		((P3RdrDhcpExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to reset statistics ...");

		if (argVerbose) {
			printInNewLine("Resetting SCE-Sniffer DHCP LEG statistics ... ");
		}

		Boolean isStarted = (Boolean) argSession.getAttribute(
				MBeanNames.RDR_DHCP_LEG, "isStarted");

		if (isStarted == null) {
			setResult(3001,
					"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
			return;
		}

		if (!isStarted.booleanValue()) {
			printInNewLine("SCE-Sniffer DHCP LEG is not active");
			setResult(3000);
			return;
		}

		// The return value of resetCounters is not read, so success here only means the invoke did
		// not throw.
		argSession.invoke(MBeanNames.STATISTICS, "resetCounters",
				new Object[] { "RdrDhcpLeg" },
				new String[] { "java.lang.String" });

		if (argVerbose) {
			printInNewLine("done");
		}

		setResult(3000);
	}

	/**
	 * Gets the version information from the PDM server and display it on
	 * STDOUT.
	 * 
	 * @param argSession
	 *            The PDM session object.
	 * @param argVerbose
	 *            If the flag is <CODE>true</CODE> more information is
	 *            displayed, otherwise few information is displayed.
	 * @throws Exception
	 *             Operation failed.
	 */
	private void showVersion(SessionObject argSession, boolean argVerbose)
			throws Exception {
		String lineSeparator = LINE_SEPARATOR;

		((P3RdrDhcpExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to display information ...");

		if (argVerbose) {
			println(lineSeparator + "Getting SCE-Sniffer DHCP LEG version info ... ");
		}

		// The version comes back as one ready-made string and is printed as it is.
		String versionInfo = (String) argSession.getAttribute(
				MBeanNames.RDR_DHCP_LEG, "version");

		if (argVerbose) {
			println("done" + lineSeparator);
		}

		if (versionInfo == null) {
			setResult(3001,
					"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
			return;
		}

		println(versionInfo);
		setResult(3000);
	}

	/**
	 * Gets the policy information from the PDM server and display it on STDOUT.
	 * 
	 * @param argSession
	 *            The PDM session object.
	 * @param argVerbose
	 *            If the flag is <CODE>true</CODE> more information is
	 *            displayed, otherwise few information is displayed.
	 * @throws Exception
	 *             Operation failed.
	 */
	private void showPolicy(SessionObject argSession, boolean argVerbose,
			String policy, Boolean detail) throws Exception {
		((P3RdrDhcpExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to display policy ...");

		// Detail mode turns on when the detail option is present at all, whatever its Boolean
		// value, and it needs a named policy because mappings are paged per policy.
		boolean showMapping = (detail != null);
		if (showMapping && policy == null) {
			setResult(3001,
					"Policy attribute must be defined when using --detail operation");
			return;
		}

		if (argVerbose) {
			println(LINE_SEPARATOR + "Getting SCE-Sniffer DHCP LEG policies ... ");
		}

		Boolean isStarted = (Boolean) argSession.getAttribute(
				MBeanNames.RDR_DHCP_LEG, "isStarted");

		if (isStarted == null) {
			setResult(3001,
					"Failed to retreive some of the SCE-Sniffer DHCP LEG attributes");
			return;
		}

		if (!isStarted.booleanValue()) {
			println("SCE-Sniffer DHCP LEG is not active");
			setResult(3000);
			return;
		}

		// With a named policy, a 3001 from getPolicy ends the method while keeping that failure
		// result. Without one, every policy name from the server is printed in turn.
		if (policy != null) {
			if (getPolicy(argSession, argVerbose, policy, showMapping) == 3001) {
				return;
			}
		} else {
			String[] policyList = (String[]) argSession.invoke(
					MBeanNames.RDR_DHCP_LEG, "getPolicyNames", null, null);

			// The return value of getPolicy is not checked inside this loop, and setResult(3000)
			// runs after the loop ends.
			for (int i = 0; i < policyList.length; i++) {
				getPolicy(argSession, argVerbose, policyList[i], showMapping);
			}
		}
		setResult(3000);
	}

	/**
	 * Prints the info string for one policy and, when asked, its whole mapping table. It both sets
	 * the operation result and returns the same code, 3000 or 3001, so a caller can stop early.
	 * Exceptions from getPolicyInfo propagate to the caller, while failures during mapping paging
	 * are caught and turned into 3001.
	 */
	private int getPolicy(SessionObject argSession, boolean argVerbose,
			String policyName, boolean showMapping)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException, ConnectionDownException {
		if (argVerbose) {
			println("Getting values for policy " + policyName);
		}

		String policyResult = (String) argSession.invoke(
				MBeanNames.RDR_DHCP_LEG, "getPolicyInfo",
				new Object[] { policyName },
				new String[] { "java.lang.String" });

		// A null reply is taken to mean the server has no policy with this name.
		if (policyResult == null) {
			setResult(3001,
					"Failed to retreive policy information, policy '" + policyName
							+ "' does not exist in the system");
			return 3001;
		}

		StringBuffer strBuff = new StringBuffer();

		String lineSeparator = LINE_SEPARATOR;

		if (policyResult == null) {
			setResult(3001,
					"Failed to retreive " + policyName
							+ " policy information");
			return 3001;
		}
		strBuff.append(policyResult + lineSeparator);
		println(strBuff.toString());

		if (showMapping) {
			try {
				strBuff = new StringBuffer();

				// The first call starts the paging on the server and later calls continue it, so
				// the first call must come before any next call. Each chunk is printed as soon as
				// it arrives.
				String[] mappingResult = getMappingsFirst(argSession,
						policyName, MAPPING_CHUNK_SIZE);
				for (int i = 0; i < mappingResult.length; i++) {
					strBuff.append(mappingResult[i] + lineSeparator);
				}
				println(strBuff.toString());

				// Paging stops once a call returns an empty array. For example, 2500 mappings with
				// chunk size 1000 give chunks of 1000, 1000, 500 and then 0; the empty last chunk
				// still prints a blank line.
				while (mappingResult.length > 0) {
					strBuff = new StringBuffer();

					mappingResult = getMappingsNext(argSession, policyName,
							MAPPING_CHUNK_SIZE);
					for (int i = 0; i < mappingResult.length; i++) {
						strBuff.append(mappingResult[i] + lineSeparator);
					}
					println(strBuff.toString());
				}
			} catch (Exception e) {
				setResult(3001,
						"Failed to retreive " + policyName
								+ " mapping table list");
				return 3001;
			}
		}
		return 3000;
	}

	private String[] getMappingsFirst(SessionObject argSession,
			String policyName, int chunkSize)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException, ConnectionDownException {
		// The chunk size is boxed as an Integer so the argument matches the "java.lang.Integer"
		// entry in the signature array.
		return (String[]) argSession.invoke(MBeanNames.RDR_DHCP_LEG,
				"getPolicyMappingsFirst", new Object[] { policyName,
						new Integer(chunkSize) }, new String[] {
						"java.lang.String", "java.lang.Integer" });
	}

	private String[] getMappingsNext(SessionObject argSession,
			String policyName, int chunkSize)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException, ConnectionDownException {
		// Same arguments and signature as getMappingsFirst, with the policy name and chunk size
		// sent on every call.
		return (String[]) argSession.invoke(MBeanNames.RDR_DHCP_LEG,
				"getPolicyMappingsNext", new Object[] { policyName,
						new Integer(chunkSize) }, new String[] {
						"java.lang.String", "java.lang.Integer" });
	}

	/**
	 * Test the regular expression provided in the operation. Display on the
	 * screen if it is valid or not.
	 * 
	 * @param regExpList
	 *            The regular expression pattern to check.
	 * @param engine
	 *            The regular expression engine to use.
	 */
	private void testRegExpression(String regExpList, String engine) {
		// Works only on local strings and never touches the session; the engine string is passed
		// unchanged, so a null engine reaches setEngine as null.
		RegExpUtility regExpUtility = new RegExpUtility("P3RdrDhcpOperation");
		regExpUtility.setEngine(engine);

		RegExpUtility.RegExpResult result = regExpUtility.checkPatternValidity(regExpList);
		// A return code of 1 means the pattern compiled. Any other code prints the invalid message
		// together with the detail text, or "null" when there is none.
		if (result.returnCode == 1) {
			printInNewLine('\'' + regExpList + "' is a valid regular expression pattern");
		} else {
			printInNewLine('\'' + regExpList + "' is an invalid regular expression pattern");
			printInNewLine("Exception: " + (result.result == null ? "null" : result.result));
		}

		// The result is 3000 whether the pattern is valid or not, because the check itself
		// finished; validity is shown only in the printed text.
		setResult(3000);
	}

	private void testReductionRule(String regExpStr, String string,
			Boolean _performance, String engine) {
		RegExpUtility regExpUtility = new RegExpUtility("P3RdrDhcpOperation");
		regExpUtility.setEngine(engine);

		StringBuffer strBuffResult = new StringBuffer();
		// RegExpUtility writes its report into strBuffResult, which is printed whatever the
		// outcome. The performance flag and the iteration count are passed through unchanged, and
		// the boolean it returns decides between 3000 and 3001.
		boolean result = regExpUtility.testReductionRule(regExpStr, string,
				_performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE,
				strBuffResult);
		printInNewLine(strBuffResult.toString());
		if (result) {
			setResult(3000);
		} else {
			setResult(3001);
		}
	}

	/**
	 * The platform line separator, read once when the class loads and used between all output
	 * lines.
	 */
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	// number of iterations when testing the reduction rule
	private static final int NUMBER_OF_ITERATION_FOR_PERFORMANCE = 1000;
}
