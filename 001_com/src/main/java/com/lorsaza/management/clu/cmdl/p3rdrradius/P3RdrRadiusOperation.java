/*
 * Runs one of four actions against the RADIUS LEG management bean through a SessionObject: show,
 * show statistics, show version or reset statistics. The action is chosen by the type number given
 * at construction. run first binds the exception handler to this operation and reads the verbose
 * flag from the parser, then dispatches on the type. Each action sets the handler's message prefix
 * before calling the session, so if the handler's handle is reached, its 3001 message starts with
 * the name of the failed action. The paths that finish set result 3000, and the paths that get
 * null or incomplete data back set 3001 with a message.
 */
package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

/**
 * This class performs the SCE-Sniffer RADIUS LEG operations using the parsed options by the
 * <B>P3RdrRadiusParser</B>.
 * 
 * @see P3RdrRadiusParser
 */
public class P3RdrRadiusOperation extends Operation {
	/**
	 * Used only for the debug trace in run.
	 */
	private static Logger logcat = Logger.getLogger(P3RdrRadiusOperation.class);

	// operation types
	/** Show the SCE-Sniffer RADIUS LEG */
	public static final int OPERATION_SHOW = 0;
	/** Show the SCE-Sniffer RADIUS LEG statistics */
	public static final int OPERATION_SHOW_STAT = 1;
	/** Show the SCE-Sniffer RADIUS LEG version information */
	public static final int OPERATION_SHOW_VERSION = 2;
	/** Reset the SCE-Sniffer RADIUS LEG statistics */
	public static final int OPERATION_RESET_STAT = 3;

	/** Operation type */
	private int myOperationType = -1;
	/** Command Line Arguments Parser */
	private P3RdrRadiusParser myParser = null;

	/**
	 * Complete <B>P3RdrRadiusOperation</B> constructor
	 * 
	 * @param argOperationType
	 *            operation type of the constructed obj
	 * @param argParser
	 *            options parser
	 */
	public P3RdrRadiusOperation(int argOperationType,
				    P3RdrRadiusParser argParser) {
		// The default handler starts with no operation bound; run binds it through setOperation,
		// and this must happen before handle runs, because handle calls setResult on the bound
		// operation.
		this(argOperationType, argParser, new P3RdrRadiusExceptionHandler());
	}
	
	/**
	 * Partial <B>P3RdrRadiusOperation</B> constructor
	 * 
	 * @param argOperationType
	 *            operation type of the constructed obj
	 * @param argParser
	 *            options parser
	 * @param argExceptionHandler
	 *            exceptions handler
	 */
	public P3RdrRadiusOperation(int argOperationType,
				    P3RdrRadiusParser argParser,
				    P3RdrRadiusExceptionHandler argExceptionHandler) {
		// The base class keeps this handler; run and every action fetch it back with
		// getExceptionHandler and cast it to P3RdrRadiusExceptionHandler.
		super(argExceptionHandler);
		// Only the values 0 to 3 match a case in run; any other value passes through the switch
		// with no action taken and no result set.
		myOperationType = argOperationType;
		myParser = argParser;
	}

	/**
	 * Runs the command line utility operation
	 * 
	 * @param argSession
	 *            current session object
	 * @throws Exception
	 *             if any error occurred during the operation execution
	 * @see SessionObject
	 */
	@Override
	public void run(SessionObject argSession) throws Exception {
		((P3RdrRadiusExceptionHandler) getExceptionHandler()).setOperation(this);

		// The verbose flag only controls the progress lines printed around each session call.
		boolean verbose = myParser.getVerbose();

		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

		switch (myOperationType) {
		case OPERATION_SHOW:
			show(argSession, verbose);
			break;
		case OPERATION_SHOW_STAT:
			showStatistics(argSession, verbose);
			break;
		case OPERATION_SHOW_VERSION:
			showVersion(argSession, verbose);
			break;
		case OPERATION_RESET_STAT:
			resetStatistics(argSession, verbose);
			break;
		}
	}


	/**
	 * Runs the command line utility show operation
	 * 
	 * @param argSession
	 *            current session object
	 * @param argVerbose
	 *            the operation show level
	 * @throws Exception
	 *             if any error occurred during the operation execution
	 * @see SessionObject
	 */
	private void show(SessionObject argSession, boolean argVerbose)
	    throws Exception {
		((P3RdrRadiusExceptionHandler) getExceptionHandler())
				.setPrefix("Failed to display configuration ...");
		// Sets the prefix first, so that a failure inside getAttributes is reported as a
		// configuration display failure.
		if (argVerbose)
			printInNewLine("Getting SCE-Sniffer RADIUS LEG info ... ");

		// Fetches all nine attributes in one call; the loop below matches the returned entries by
		// name, so their order does not matter.
		AttributeList atts = argSession.getAttributes(MBeanNames.RDR_RADIUS_LEG,
				new String[] { "isStarted", "RadiusPacketTypes",
					       "subIdAttribute", "ipAddrAttribute",
					       "policies", "subAttributes",
					       "interimAgingTimeOut",
					       "ipv6AddrAttribute",
					       "isEnableIPv6"});
		if (argVerbose)
			printInNewLine("done");

		if (atts == null) {
			setResult(3001,
				  "Failed to retreive the SCE-Sniffer RADIUS LEG attributes");
			return;
		}

		Boolean isStarted = null;
		String[] radiusPacketTypes = null;
		String subIdAttributeString = null;
		String ipAddrAttributeAsString = null;
		String ipv6AddrAttributeAsString = null;
		String[] policies = null;
		String[] subAttributes = null;
		Integer interimAgingTimeOut = null;
		Boolean isEnableIPv6 = null;

		// Names that match no branch are ignored, and an attribute missing from the list leaves
		// its variable null.
		Iterator iterator = atts.iterator();
		while (iterator.hasNext()) {
			Attribute attr = (Attribute) iterator.next();
			String name = attr.getName();
			if (name.equals("isStarted"))
				isStarted = (Boolean) attr.getValue();
			else if (name.equals("RadiusPacketTypes"))
				radiusPacketTypes = (String[]) attr.getValue();
			else if(name.equals("subIdAttribute"))
				subIdAttributeString = (String) attr.getValue();
			else if (name.equals("ipAddrAttribute"))
				ipAddrAttributeAsString = (String) attr.getValue();
			else if (name.equals("interimAgingTimeOut"))
				interimAgingTimeOut = (Integer) attr.getValue();
			else if (name.equals("policies"))
				policies = (String[]) attr.getValue();
			else if (name.equals("subAttributes"))
				subAttributes = (String[]) attr.getValue();
			else if (name.equals("isEnableIPv6"))
				isEnableIPv6 = (Boolean) attr.getValue();
			else if (name.equals("ipv6AddrAttribute"))
				ipv6AddrAttributeAsString = (String) attr.getValue();
		}
		// Only these six attributes are required; interimAgingTimeOut, subAttributes and
		// ipv6AddrAttribute may be absent without causing this 3001 result.
		if (isStarted == null || radiusPacketTypes == null ||
		    subIdAttributeString == null ||
		    ipAddrAttributeAsString == null ||
		    policies == null || isEnableIPv6 == null) {
			setResult(3001,
				  "Failed to retreive some of the SCE-Sniffer RADIUS LEG attributes");
			return;
		}

		println("SCE-Sniffer RADIUS LEG:");
		println("======================");
		println("Active:    " + isStarted);

		// When the LEG is inactive, only the header and the Active line are printed, and the
		// result is still 3000.
		if (isStarted.booleanValue()) {
			println("RADIUS packet types:");
			for (int index = 0; index < radiusPacketTypes.length; index++) {
				println("\t" + radiusPacketTypes[index]);
			}
			
			print("\nInterim Aging Time  : ");
			
			// A timeout of zero or less prints as 0, so both -5 and 0 show 0; a positive number of
			// seconds goes through InterimAgingTimeOut.convertSecsToCfg.
			Object agingTime = (interimAgingTimeOut.intValue() <= 0 ? (Object) Integer.valueOf(0) : InterimAgingTimeOut.convertSecsToCfg(interimAgingTimeOut.intValue()));
			
			println(agingTime + "");

			println("Subscriber ID Association:");
			println(subIdAttributeString);
			println("Subscriber IP Address:");
			println(ipAddrAttributeAsString);
			
			println("Subscriber IPv6 Address:");
			// The IPv6 address is printed only when IPv6 is enabled; otherwise a fixed line
			// replaces it, whatever value was fetched.
			if (isEnableIPv6.booleanValue() == true) {
				println(ipv6AddrAttributeAsString);
			} else {
				println("IPv6 Processing is disabled \n");
			}

			println("Policy Association:");
			for (int index = 0; index < policies.length; index++) {
				println("\t" + policies[index]);
			}
			// Optional: when the attribute is absent, the Attributes heading is omitted entirely.
			if (subAttributes != null) {
				println("Attributes:");
				for (int index = 0; index < subAttributes.length; index++) {
					println("\t" + subAttributes[index]);
				}
			}
		}

		setResult(3000);
	}

	/**
	 * Runs the command line utility show statistics operation
	 * 
	 * @param argSession
	 *            current session object
	 * @param argVerbose
	 *            the operation show level
	 * @throws Exception
	 *             if any error occurred during the operation execution
	 * @see SessionObject
	 */
	private void showStatistics(SessionObject argSession, boolean argVerbose)
	    throws Exception {
		((P3RdrRadiusExceptionHandler) getExceptionHandler())
		    .setPrefix("Failed to display statistics ...");
		// Checks that the LEG is active before querying any counters.
		if (argVerbose)
			printInNewLine("Getting SCE-Sniffer RADIUS LEG statistics ... ");

		Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.RDR_RADIUS_LEG,
							 "isStarted");
		if (isStarted == null) {
			setResult(
				  3001,
				  "Failed to retreive the SCE-Sniffer RADIUS LEG attributes");
			return;
		}
		// An inactive LEG counts as success: a message is printed, the counters are never
		// requested, and the result is 3000.
		if (!isStarted.booleanValue()) {
			println("SCE-Sniffer RADIUS LEG is not active");
			setResult(3000);
			return;
		}

		// getCounters takes a single String[] argument, which is why the signature array names
		// java.lang.String[]; the returned Arguments[] is read only at element 0.
		Arguments[] arguments = (Arguments[]) (argSession
		    .invoke(
			    MBeanNames.STATISTICS,
			    "getCounters",
			    new Object[] {
					    new String[] {
							    "RdrRadiusLeg.totalReceivedRdrs",
							    "RdrRadiusLeg.accountingRdrs",
							    "RdrRadiusLeg.accountingStartRdrs",
							    "RdrRadiusLeg.accountingStopRdrs",
							    "RdrRadiusLeg.accountingInterimRdrs",
							    "RdrRadiusLeg.accessReceivedRdrs",
							    "RdrRadiusLeg.accessRequestRdrs",
							    "RdrRadiusLeg.accessAcceptRdrs",
							    "RdrRadiusLeg.invalidRdrs",
							    "RdrRadiusLeg.loginRdrs",
							    "RdrRadiusLeg.logoutRdrs",
							    "RdrRadiusLeg.loginErrors",
							    "RdrRadiusLeg.logoutErrors",
							    "RdrRadiusLeg.ipv6loginRdrs",
							    "RdrRadiusLeg.ipv6logoutRdrs"

					    } },
			    new String[] { "java.lang.String[]" }));

		// Unlike show, the verbose done line is printed only after this null check passes.
		if (arguments == null) {
			setResult(3001,
				  "Failed to retreive the RDR RADIUS LEG attributes");
			return;
		}

		if (argVerbose)
			printInNewLine("done");

		// The code expects this first element to hold every counter name requested above, keyed by
		// that full name.
		Arguments counters = arguments[0];

		println("SCE-Sniffer RADIUS LEG statistics");
		println("=================================");

		println("Total Received RDRs:     "
			+ ((Long) counters.get("RdrRadiusLeg.totalReceivedRdrs")));
		println("Accounting RDRs:         "
			+ ((Long) counters.get("RdrRadiusLeg.accountingRdrs")));
		println("Accounting-Start RDRs:   "
			+ ((Long) counters.get("RdrRadiusLeg.accountingStartRdrs")));
		println("Accounting-Interim RDRs: "
			+ ((Long) counters.get("RdrRadiusLeg.accountingInterimRdrs")));
		println("Accounting-Stop RDRs:    "
			+ ((Long) counters.get("RdrRadiusLeg.accountingStopRdrs")));
		println("Access RDRs:             "
			+ ((Long) counters.get("RdrRadiusLeg.accessReceivedRdrs")));
		println("Access-Request RDRs:     "
			+ ((Long) counters.get("RdrRadiusLeg.accessRequestRdrs")));
		println("Access-Accept RDRs:      "
			+ ((Long) counters.get("RdrRadiusLeg.accessAcceptRdrs")));
		println("Invalid RDRs:            "
			+ ((Long) counters.get("RdrRadiusLeg.invalidRdrs")));
		// The totals add the IPv4 and IPv6 counters; for example, loginRdrs 10 and ipv6loginRdrs 4
		// print 14, while the per-family lines below show 10 and 4.
		println("Total Successful logins: "
			+ (((Long) counters.get("RdrRadiusLeg.loginRdrs"))
			   + ((Long) counters.get("RdrRadiusLeg.ipv6loginRdrs"))));
		println("Total Successful logouts:"
			+ (((Long) counters.get("RdrRadiusLeg.logoutRdrs"))
			   + ((Long) counters.get("RdrRadiusLeg.ipv6logoutRdrs"))));
		println("Total Failed logins:     "
			+ ((Long) counters.get("RdrRadiusLeg.loginErrors")));
		println("Total Failed logouts:    "
			+ ((Long) counters.get("RdrRadiusLeg.logoutErrors")));
		println("Successful IPv4 logins:  "
			+ ((Long) counters.get("RdrRadiusLeg.loginRdrs")));
		println("Successful IPv4 logouts: "
			+ ((Long) counters.get("RdrRadiusLeg.logoutRdrs")));
		println("Successful IPv6 logins:  "
			+ ((Long) counters.get("RdrRadiusLeg.ipv6loginRdrs")));
		println("Successful IPv6 logouts: "
			+ ((Long) counters.get("RdrRadiusLeg.ipv6logoutRdrs")));


		setResult(3000);
	}

	/**
	 * Runs the command line utility reset statistics operation
	 * 
	 * @param argSession
	 *            current session object
	 * @param argVerbose
	 *            the operation show level
	 * @throws Exception
	 *             if any error occurred during the operation execution
	 * @see SessionObject
	 */
	private void resetStatistics(SessionObject argSession, boolean argVerbose)
	    throws Exception {
		((P3RdrRadiusExceptionHandler) getExceptionHandler())
		    .setPrefix("Failed to reset statistics ...");

		if (argVerbose)
			printInNewLine("Resetting SCE-Sniffer RADIUS LEG statistics ... ");

		// Same activity check as showStatistics; an inactive LEG prints a message and returns 3000
		// without resetting anything.
		Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.RDR_RADIUS_LEG,
							  "isStarted");
		if (isStarted == null) {
			setResult(
				  3001,
				  "Failed to retreive the SCE-Sniffer RADIUS LEG attributes");
			return;
		}
		if (!isStarted.booleanValue()) {
			printInNewLine("SCE-Sniffer RADIUS LEG is not active");
			setResult(3000);
			return;
		}
		// Passes the group name RdrRadiusLeg, which is the prefix of every counter name read in
		// showStatistics; the signature is built from String.class.getName().
		argSession.invoke(MBeanNames.STATISTICS, "resetCounters",
				  new Object[] { "RdrRadiusLeg" },
				  new String[] { String.class.getName() });
		if (argVerbose)
			printInNewLine("done");

		setResult(3000);
	}

	/**
	 * Runs the command line utility show information operation
	 * 
	 * @param argSession
	 *            current session object
	 * @param argVerbose
	 *            the operation show level
	 * @throws Exception
	 *             if any error occurred during the operation execution
	 * @see SessionObject
	 */
	private void showVersion(SessionObject argSession, boolean argVerbose)
	    throws Exception {
		((P3RdrRadiusExceptionHandler) getExceptionHandler())
		    .setPrefix("Failed to display information ...");

		// Reads the single version attribute; in verbose mode, done is printed before the null
		// check, so it appears even when the lookup fails.
		if (argVerbose)
			printInNewLine("Getting SCE-Sniffer RADIUS LEG version info ... ");
		String versionInfo = (String) argSession.getAttribute(MBeanNames.RDR_RADIUS_LEG,
							      "version");
		if (argVerbose)
			printInNewLine("done");

		if (versionInfo == null) {
			setResult(3001,
				  "Failed to retreive some of the SCE-Sniffer RADIUS LEG attributes");
			return;
		}

		// The version string is printed exactly as the bean returns it.
		println(versionInfo);

		setResult(3000);
	}

}
