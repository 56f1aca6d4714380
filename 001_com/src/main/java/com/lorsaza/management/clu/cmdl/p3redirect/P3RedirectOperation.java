/*
 * Carries out one p3Redirect command against the management beans reached through a SessionObject.
 * P3RedirectParser creates the operation with one of the three type constants, and run picks the
 * matching method. run first points the exception handler back at this operation, because that
 * handler writes its result code onto the operation. Each method then sets an error prefix on the
 * handler before making any bean call, so an exception thrown there ends with result 3001 and that
 * prefix. On its normal paths, a method sets 3000 for success and 3001 when the beans return no
 * data.
 */
package com.lorsaza.management.clu.cmdl.p3redirect;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Handles all the operations supported by p3Redirect utility. <BR>
 * 
 * run(SessionObject session) method should be called with the session
 * used to invoke the management beans.
 * 
 */
public class P3RedirectOperation extends Operation {
	// Get a category
	private static Logger logcat = Logger.getLogger(P3RedirectOperation.class);
	
	/**
	 * Operation type values read by the switch in run; any other value matches no case, so run
	 * does nothing and sets no result.
	 */
	public static final int OPERATION_SHOW = 0;
	public static final int OPERATION_SHOW_STAT = 1;
	public static final int OPERATION_RESET_STAT = 2;
	
	private static final int MAX_SEARCH_NUM = 1000;
	
	/**
	 * Type of operation to do. {@link #OPERATION_SHOW},
	 * {@link #OPERATION_SHOW_STAT}, {@link #OPERATION_RESET_STAT}
	 */
	private int myOperationType = -1;
	
	/**
	 * Reference to the P3Redirect parser keeps parsed values of options given by
	 * user.
	 */
	private P3RedirectParser myParser = null;
	

	@Override
	public String toString() {
		return super.toString();
	}


	/**
	 * Constructs new operation instance
	 * 
	 * @param argOperationType
	 *            the cmdl operation
	 * @param argParser
	 *            the parser contains user given parameters
	 */
	public P3RedirectOperation(int argOperationType, P3RedirectParser argParser) {
		// The new handler has no operation yet; run links it to this instance before any bean
		// call.
		this(argOperationType, argParser, new P3RedirectExceptionHandler());
	}
	
	/**
	 * Constructs new operation instance
	 * 
	 * @param argOperationType
	 *            the cmdl operation
	 * @param argParser
	 *            the parser contains user given parameters
	 * @param argExceptionHandler
	 *            handles local Exceptions
	 */
	public P3RedirectOperation(int argOperationType, P3RedirectParser argParser,
			P3RedirectExceptionHandler argExceptionHandler) {
		// The handler must be a P3RedirectExceptionHandler, because run and every operation method
		// cast getExceptionHandler() to that type.
		super(argExceptionHandler);
		myOperationType = argOperationType;
		myParser = argParser;
	}

	@Override
	public void run(SessionObject argSession) throws Exception {
		((P3RedirectExceptionHandler)getExceptionHandler()).setOperation(this);
		// Verbose mode only adds progress text around the bean calls; the statistics and status
		// output is printed either way.
		boolean verbose = myParser.getVerbose();
		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
		String sceName;
		switch (myOperationType) {
		case OPERATION_SHOW:
			show(argSession, verbose);
			break;
		case OPERATION_SHOW_STAT:
			// The SCE name is null when -n/--ne-name was not given, and both statistics methods
			// then act on all redirect RDR clients.
			sceName = (String)myParser.getOptionValue(P3RedirectParser.OPTION_SCE_NAME);
			showStatistics(argSession,sceName, verbose);
			break;
		case OPERATION_RESET_STAT:
			sceName = (String)myParser.getOptionValue(P3RedirectParser.OPTION_SCE_NAME);
			resetStatistics(argSession,sceName, verbose);
			break;
		}// switch
	}
	
	/**
	 * Resets either the whole RedirectRdr counter group or only the groups of the named SCE's
	 * clients, then reports success with 3000.
	 */
	private void resetStatistics(final SessionObject argSession, final String sceName, final boolean verbose) throws Exception {
		((P3RedirectExceptionHandler)getExceptionHandler()).setPrefix("Failed to Reset Statistics ...");	
		if (verbose)
			printInNewLine("Resetting the redirection rdr statistics info ... ");
		
		// With no SCE name, one resetCounters call on the parent group "RedirectRdr" covers every
		// client.
		if(sceName == null){
			argSession.invoke(MBeanNames.STATISTICS,
					"resetCounters",
					new Object[] {"RedirectRdr"},
					new String[] {"java.lang.String"});
		} else {
			// Each client returned for the SCE has its own counter group, so a client a is reset
			// as "RedirectRdr.[a]".
			String[] sceIps = (String[])argSession.invoke(MBeanNames.REDIRECTION_LEG,
					"getRedirectRdrClients",
					new Object[] {sceName},
					new String[] {"java.lang.String"});
			// A null client list resets nothing, but the method still goes on to set 3000.
			if(sceIps != null) {
				for(int i=0; i < sceIps.length; i++) {
					argSession.invoke(MBeanNames.STATISTICS,
							"resetCounters",
							new Object[] {"RedirectRdr.[" + sceIps[i] + ']'},
							new String[] {"java.lang.String"});
				}
			}
		}
		
		if (verbose) println("done");
		setResult(3000);
	}
	
	/**
	 * Unboxing happens in the sums and in the Math.max calls on the Long and Double counter
	 * values.
	 */
	@SuppressWarnings("boxing")
	private void showStatistics(final SessionObject argSession, final String sceName, final boolean verbose) throws Exception {
		((P3RedirectExceptionHandler)getExceptionHandler()).setPrefix("Failed to display Statistics ...");
		if (verbose) printInNewLine("Retreiving the redirection rdr statistics info ... ");
		

		// The counters are fetched once for the whole RedirectRdr group, even when an SCE name is
		// given, and each client's entries are then picked out by key.
		Arguments[] counters  = (Arguments[])argSession.invoke(MBeanNames.STATISTICS,
				"getCounters",
				new Object[] {"RedirectRdr"},
				new String[] {"java.lang.String"});
		
		String[] clientConnections = null;

		if(sceName == null){
			// Passing no arguments asks for the clients of every SCE.
			clientConnections = (String[])argSession.invoke(MBeanNames.REDIRECTION_LEG,
					"getRedirectRdrClients",
					null,
					null);
		} else {
			clientConnections = (String[])argSession.invoke(MBeanNames.REDIRECTION_LEG,
					"getRedirectRdrClients",
					new Object[] {sceName},
					new String[] {"java.lang.String"});			
		}
		
		// Connections are checked before counters, so having no clients counts as success (3000)
		// even when the counters are missing.
		if(clientConnections == null || clientConnections.length == 0) {
			println("No statistics available (no connections)");
			setResult(3000);
			return;
		}
		
		// Missing counters are a failure, reported with code 3001 only, after the message printed
		// here.
		if(counters == null) {
			println("Redirect RDR counters are not available");
			setResult(3001);
			return;
		} 
		
		if(verbose) println("done");
		
		// Server-wide sums over all clients shown; they are printed only when no SCE name was
		// given.
		long totalreceivedRdrs = 0;
		long totalDroppedRdrs = 0;
		long totalBadRdrs = 0;
		long totalInvalidRdrs = 0;
		long totalFailedRdrs = 0;
		long totalProcessedRdrs = 0;
		long totalProfileResetRdrs = 0;
		
		println("Redirect RDR Client Statistics:");
		println("=========================");	
	
		// Uses the default locale, with grouping and at most two fraction digits; for example, in
		// an English locale 1.236 prints as 1.24.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		
		int totalClients = clientConnections.length;
		
		
		
		for(int i=0; i < totalClients; i++) {
			String ip = clientConnections[i];
			println("Connection from " + ip + " statistics: (rate) (peak rate)");
			// Counter keys are this prefix plus a counter name; for a client a, the received count
			// is stored under "RedirectRdr.[a].totalReceived".
			String prefix = "RedirectRdr.[" + ip + "].";
			
			// counters[0] holds counter values, counters[1] rates, counters[2] peak rates
			Long receivedRdrs = (Long)counters[0].get(prefix + "totalReceived");
			Double receivedRdrsRate = (Double)counters[1].get(prefix + "totalReceived");
			Double receivedRdrsPeakRate = (Double)counters[2].get(prefix + "totalReceived");
			Long droppedRdrs = (Long)counters[0].get(prefix + "totalDropped");
			Double droppedRdrsRate = (Double)counters[1].get(prefix + "totalDropped");
			Double droppedRdrsPeakRate = (Double)counters[2].get(prefix + "totalDropped");
			Long badRdrs = (Long)counters[0].get(prefix + "totalBad");
			Double badRdrsRate = (Double)counters[1].get(prefix + "totalBad");
			Double badRdrsPeakRate = (Double)counters[2].get(prefix + "totalBad");
			Long invalidRdrs = (Long)counters[0].get(prefix + "totalInvalid");
			Double invalidRdrsRate = (Double)counters[1].get(prefix + "totalInvalid");
			Double invalidRdrsPeakRate = (Double)counters[2].get(prefix + "totalInvalid");
			Long failedRdrs = (Long)counters[0].get(prefix + "totalFailed");
			Double failedRdrsRate = (Double)counters[1].get(prefix + "totalFailed");
			Double failedRdrsPeakRate = (Double)counters[2].get(prefix + "totalFailed");
			Long processedRdrs = (Long)counters[0].get(prefix + "totalProcessed");
			Double processedRdrsRate = (Double)counters[1].get(prefix + "totalProcessed");
			Double processedRdrsPeakRate = (Double)counters[2].get(prefix + "totalProcessed");
			
			Long profileResetRdrs = (Long) counters[0].get(prefix + "totalProfileResetRdr");
			Double profileResetRdrsRate = (Double) counters[1].get(prefix + "totalProfileResetRdr");
			Double profileResetRdrsPeakRate = (Double) counters[2].get(prefix + "totalProfileResetRdr");

			// The pieces are appended with no separator between them, so the debug entry is one
			// continuous line.
			if(logcat.isDebugEnabled()){
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("P3RedirectOperation.showStatistics()");
				strBuilder.append("receivedRdrs-->" + receivedRdrs+","+receivedRdrsRate+","+receivedRdrsPeakRate);
				strBuilder.append("droppedRdrs-->" + droppedRdrs+","+droppedRdrsRate+","+droppedRdrsPeakRate);
				strBuilder.append("badRdrs-->" + badRdrs+","+badRdrsRate+","+badRdrsPeakRate);
				strBuilder.append("invalidRdrs-->" + invalidRdrs+","+invalidRdrsRate+","+invalidRdrsPeakRate);
				strBuilder.append("failedRdrs-->" + failedRdrs+","+failedRdrsRate+","+failedRdrsPeakRate);
				strBuilder.append("profileResetRdrs->" + profileResetRdrs+","+profileResetRdrsRate+","+profileResetRdrsPeakRate);
				strBuilder.append("processedRdrs-->" + processedRdrs+","+processedRdrsRate+","+processedRdrsPeakRate);
				logcat.debug(strBuilder.toString());
			}

			// All values except the processed ones are required. If any is null, the method stops
			// with 3001 and a message: clients already printed stay on screen, but the server
			// totals are never shown.
			if(receivedRdrs == null || receivedRdrsRate == null || receivedRdrsPeakRate == null
					|| droppedRdrs == null || droppedRdrsRate == null || droppedRdrsPeakRate == null
					|| badRdrs == null || badRdrsRate == null || badRdrsPeakRate == null
					|| invalidRdrs == null || invalidRdrsRate == null || invalidRdrsPeakRate == null
					|| failedRdrs == null || failedRdrsRate == null || failedRdrsPeakRate == null
					|| profileResetRdrs == null || profileResetRdrsRate == null || profileResetRdrsPeakRate == null){
				setResult(3001, "Failed to get statistics counters");	
				return;
			}
			else{
				totalreceivedRdrs += receivedRdrs;
				totalDroppedRdrs += droppedRdrs;
				totalBadRdrs += badRdrs;
				totalInvalidRdrs += invalidRdrs;
				totalFailedRdrs += failedRdrs;
				totalProfileResetRdrs += profileResetRdrs;
				// The processed counter is optional, so it is added to the total only when
				// present.
				if(processedRdrs != null) totalProcessedRdrs += processedRdrs;
			}

			
			// Negative rates are clamped to 0.0 before formatting, so a rate of -1.0 prints as 0.
			println("\tReceived RDRs:\t" + receivedRdrs + " (" + numberFormat.format(Math.max(0.0,receivedRdrsRate)) + ')' 
					+ " (" + numberFormat.format(Math.max(0.0,receivedRdrsPeakRate)) + ')');
			println("\tDropped RDRs:\t" + droppedRdrs + " (" + numberFormat.format(Math.max(0.0,droppedRdrsRate)) + ')' 
					+ " (" + numberFormat.format(Math.max(0.0,droppedRdrsPeakRate)) + ')');
			println("\tBad RDRs:\t" + badRdrs + " (" + numberFormat.format(Math.max(0.0,badRdrsRate)) + ')'
					+ " (" + numberFormat.format(Math.max(0.0,badRdrsPeakRate)) + ')');
			println("\tInvalid RDRs out of received:\t" + invalidRdrs + " (" + numberFormat.format(Math.max(0.0,invalidRdrsRate)) + ')'
					+ " (" + numberFormat.format(Math.max(0.0,invalidRdrsPeakRate)) + ')');
			println("\tFailed RDRs out of received:\t" + failedRdrs + " (" + numberFormat.format(Math.max(0.0,failedRdrsRate)) + ')'
					+ " (" + numberFormat.format(Math.max(0.0,failedRdrsPeakRate)) + ')');
			println("\tProfile Reset RDRs out of received:\t" + profileResetRdrs + "(" + numberFormat.format(Math.max(0.0,profileResetRdrsRate)) + ')'
					+ " (" + numberFormat.format(Math.max(0.0,profileResetRdrsPeakRate)) + ')');
			// The processed line is printed only when its count, rate and peak rate are all
			// present.
			if(processedRdrs != null && processedRdrsRate != null && processedRdrsPeakRate != null) 
				println("\tProcessed RDRs out of received:\t" + processedRdrs + " (" + numberFormat.format(Math.max(0.0,processedRdrsRate)) + ')'
						+ " (" + numberFormat.format(Math.max(0.0,processedRdrsPeakRate)) + ')');
		}
		
		// Totals are shown only for the all-clients view, since a named SCE covers just part of
		// the clients.
		if(sceName == null){
			println("Redirect RDR Server Statistics:");
			println("=========================");
			println("\tReceived RDRs:\t" + totalreceivedRdrs);
			println("\tDropped RDRs:\t" + totalDroppedRdrs);
			println("\tBad RDRs:\t" + totalBadRdrs);
			println("\tInvalid RDRs out of received:\t" + totalInvalidRdrs);
			println("\tFailed RDRs out of received:\t" + totalFailedRdrs);
			println("\tProfile Reset RDRs out of received:\t" + totalProfileResetRdrs);
			println("\tProcessed RDRs out of received:\t" + totalProcessedRdrs);
		}
		
		println("");
		// Reached only when every client had its required counters.
		setResult(3000);
	}

	
	/**
	 * Shows whether the redirect RDR server is active and its port.
	 * @param argSession
	 * @param verbose
	 * @throws Exception
	 */
	private void show(final SessionObject argSession, final Boolean verbose) throws Exception {
		((P3RedirectExceptionHandler)getExceptionHandler()).setPrefix("Failed to get Redirection server status ...");
		// The verbose message is followed by the two bean queries, one for the active flag and one
		// for the port.
		if (verbose) printInNewLine("Retreiving the redirection info ... ");
		
		Boolean active = (Boolean)argSession.invoke(MBeanNames.REDIRECTION_LEG,
				"isRedirectRdrServerActive",
				null,
				null);
		
		Integer port = (Integer)argSession.invoke(MBeanNames.REDIRECTION_LEG,
				"getRedirectRdrServerPort",
				null, null);
		
		// Only the active flag decides whether the attributes are available; the port is printed
		// as returned, and a null port appears as "null".
		if(active == null) {
			println("Redirect RDR Server attributes are not available");
			setResult(3001);
			return;
		} 
			
		println("Redirect RDR Server:");
		println("====================");
		println("Active:    " + active);
		println("Port:    " + port);
		// Reports success once both attributes have been printed.
		setResult(3000);
	}

	
	
} // End of class
