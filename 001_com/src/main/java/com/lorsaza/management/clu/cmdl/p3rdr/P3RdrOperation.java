/*
 * Runs one RDR server command over a management session, chosen by the integer type given at
 * construction. run binds the shared exception handler to this operation, then dispatches to a
 * method that sets a failure prefix on that handler, reads or invokes MBeans through the session,
 * and prints the outcome. That method records result 3000 on success, or 3001 with a message when
 * data is missing. The parser supplies verbosity and, for tracing, the tag and mode options.
 * Exceptions escape run, and the handler turns them into a 3001 result using whatever prefix was
 * last set.
 */
package com.lorsaza.management.clu.cmdl.p3rdr;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class P3RdrOperation extends Operation
{
	// --------------------------------------------------------------------------------------------

	private static Logger logcat = Logger.getLogger(P3RdrOperation.class);

	// --------------------------------------------------------------------------------------------

	public static final int OPERATION_SHOW             = 0;
	public static final int OPERATION_SHOW_STAT        = 1;
	public static final int OPERATION_SHOW_CONNECTIONS = 2;
	public static final int OPERATION_RESET_STAT       = 3;
	public static final int OPERATION_TRACE_TAG       = 4;


	// --------------------------------------------------------------------------------------------
	// Members	
	// --------------------------------------------------------------------------------------------

	private int myOperationType = -1;
	private P3RdrParser myParser = null;

	// --------------------------------------------------------------------------------------------
	// Constructor	
	// --------------------------------------------------------------------------------------------

	public P3RdrOperation(int argOperationType, P3RdrParser argParser)
	{
		// The default handler starts without an operation; run binds it before any work so that
		// handle can record its result.
		this(argOperationType, argParser, new P3RdrExceptionHandler());
	}	
	
	public P3RdrOperation(int argOperationType, P3RdrParser argParser, P3RdrExceptionHandler argExceptionHandler)
	{
		super(argExceptionHandler);
		// A type outside 0 to 4 matches no case in run, so nothing executes and no result is set.
		myOperationType = argOperationType;
		myParser = argParser;
	}	
	 
	// --------------------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------------------
	
	public void run(SessionObject argSession) throws Exception
	{
		((P3RdrExceptionHandler)getExceptionHandler()).setOperation(this);

		boolean verbose = myParser.getVerbose();

		logcat.debug("run() called: type=" + myOperationType + 
						  " ver=" + verbose);
	
		switch(myOperationType)
		{
			case OPERATION_SHOW:             show               (argSession, verbose);                              break;
			case OPERATION_SHOW_STAT:        showStatistics     (argSession, verbose);                              break;
			case OPERATION_SHOW_CONNECTIONS: showConnections    (argSession, verbose);                            break;	
			case OPERATION_RESET_STAT:       resetStatistics    (argSession, verbose);                              break;
			case OPERATION_TRACE_TAG:       				        
			                                 {	    			 									
									 	 			 	 		 // Both values come from the parser; getOperation
									 	 			 	 		 // only builds this type when the trace option has a
									 	 			 	 		 // value, so traceMode is on or off here.
									 	 			 	 		 String tag = (String)myParser.getOptionValue(P3RdrParser.OPTION_TAG);			 	 			 	 		 
									 	 			 	 		 String traceMode = (String)myParser.getOptionValue(P3RdrParser.OPTION_TRACE_TAG);
									 	 			 	 		 traceTag(argSession, tag, traceMode, verbose);
									 	 					 }
									 	 					 break;
		}
	}
	
	private void show(SessionObject argSession, boolean argVerbose) throws Exception
	{
		((P3RdrExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");

		if (argVerbose)		
			printInNewLine("Getting RDR Server info ... ");

		// Requests four attributes by name; the loop below matches them by name rather than by
		// position in the returned list.
		AttributeList atts = argSession.getAttributes(MBeanNames.RDR_SERVER, new String[]
		{ "numOfConnections", "isRunning", "maxConnections", "port" });	

		if (argVerbose)  
			println("done");

		if (atts != null)
		{
			Boolean active	          = null;
			Integer port              = null;
			Integer maxConnectins     = null;
			Integer numOfConnections  = null;			

			Iterator i = atts.iterator();
			while (i.hasNext())
			{
				Attribute attr = (Attribute)i.next();
				String name = attr.getName();
				if (name.equals("port"))
					port = (Integer)attr.getValue();
	
				else if (name.equals("numOfConnections"))
					numOfConnections = (Integer)attr.getValue();

				else if (name.equals("maxConnections"))
					maxConnectins = (Integer)attr.getValue();

				else if (name.equals("isRunning"))
					active = (Boolean)attr.getValue();
			}

			// All four attributes must be present; if any is missing the result is 3001 with the
			// p3rdr.failToGetAtt message instead of a partial printout.
			if (port             != null &&
								 maxConnectins    != null &&
								 numOfConnections != null &&
								 active           != null)
			{
				println("RDR Server:");
				println("===========");
				println("Active:    " + active);
				println("Port:      " + port);
				println("Connections:");
				println("\tMax-limit: " + maxConnectins + " connections");
				println("\tCurrent:   " + numOfConnections + " connections");				
				setResult(3000);
			}		
			else	
				setResult(3001, msgFormat.get("p3rdr.failToGetAtt", null));
		}
	}

	private void showStatistics(SessionObject argSession, boolean argVerbose) throws Exception
	{
		((P3RdrExceptionHandler)getExceptionHandler()).setPrefix("Failed to display statistics ...");

		if (argVerbose)
			printInNewLine("Getting RDR Server statistics ... ");

		// The returned array is read by position: index 0 holds Long counts, index 1 current
		// Double rates and index 2 peak Double rates, each keyed by counter name.
		Arguments[] counters = (Arguments[])argSession.invoke(MBeanNames.STATISTICS, "getCounters", new Object[] { "Rdr" }, new String[] { "java.lang.String" });

		if (argVerbose)  
			println("done");

		if (counters == null)
			setResult(3001, msgFormat.get("p3rdr.failToGetStatAtt", null));
		else
		{
			Long totalNumOfRdrs    = (Long)counters[0].get("RdrServer.receivedRdrs");
			Double totalRdrRate    = (Double)counters[1].get("RdrServer.receivedRdrs");	
			Double peakRdrRate     = (Double)counters[2].get("RdrServer.receivedRdrs");	
			Long totalNumOfBadRdrs = (Long)counters[0].get("RdrServer.badRdrs");		

			// print stat
			NumberFormat numberFormat = NumberFormat.getInstance();
			// Rates print with at most two decimals, so 12.3456 becomes 12.35, using the default
			// locale's number format.
			numberFormat.setMaximumFractionDigits(2);
			
			println("RDR Server Statistics:");
			println("======================");	
			println("Handled RDRs: " + totalNumOfRdrs);
			println("Bad RDRs:     " + totalNumOfBadRdrs);			
			println("Current rate: " + numberFormat.format(totalRdrRate) + " RDRs per second");
			println("Peak rate:    " + numberFormat.format(peakRdrRate) + " RDRs per second");

			boolean headerPrinted = false;

			String counterNames[] = counters[0].getArgumentNames();
			// Length of the prefix RdrConnection., which is 14, where the client address begins.
			int startIndex = "RdrConnection.".length();
			for (int i=0; i<counterNames.length; i++)
			{
				if (counterNames[i].startsWith("RdrConnection."))				
				{
					int endIndex = counterNames[i].indexOf("receivedRdrs");
					if (endIndex != -1)
					{
						// The client header is printed once, and only when at least one
						// per-connection received counter exists.
						if (!headerPrinted)
						{
							println("Client statistics:");
							println("-----------------:");
							headerPrinted = true;
						}

						// For RdrConnection.host1.receivedRdrs, endIndex points at receivedRdrs,
						// so substring(14, endIndex - 1) also drops the dot before it and yields
						// host1.
						String clientAddress = counterNames[i].substring(startIndex, endIndex - 1);

						// Keeps the name up to host1, appends .bad, then whatever follows the
						// eight letters of received, turning RdrConnection.host1.receivedRdrs into
						// RdrConnection.host1.badRdrs.
						String badRdrsCounterName = counterNames[i].substring(0, endIndex - 1) + ".bad" + counterNames[i].substring(endIndex + 8);

						Long handledRdrs   = (Long)counters[0].get(counterNames[i]);
						Double rate        = (Double)counters[1].get(counterNames[i]);
						Long badRdrs       = (Long)counters[0].get(badRdrsCounterName);		

						println("Connection from " + clientAddress + " statistics:");
						println("\tHandled RDRs:    " + handledRdrs);
						println("\tBad RDRs:        " + badRdrs);						
						println("\tCurrent rate:    " + numberFormat.format(rate));
					}
				}
			}
			setResult(3000);
		}
	}

	private void resetStatistics(SessionObject argSession, boolean argVerbose) throws Exception
	{
		((P3RdrExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset statistics ...");

		if (argVerbose)
			printInNewLine("Resetting RDR Server statistics ... ");

		// Resets the server and per-connection counter groups in turn; if the first call throws,
		// the second is not made and no success result is set.
		argSession.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[] { "RdrServer" }, new String[] { "java.lang.String" });

		argSession.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[] { "RdrConnection" }, new String[] { "java.lang.String" });

		if (argVerbose)
			println("done");

		setResult(3000);
	}

	private void showConnections(SessionObject argSession, boolean argVerbose) throws Exception
	{
		((P3RdrExceptionHandler)getExceptionHandler()).setPrefix("Failed to display connections...");

		if (argVerbose)	
			printInNewLine("Getting connection info ... ");

		String[] clientAddresses = (String[])argSession.invoke(MBeanNames.RDR_SERVER, "getClients",
						  new Object[0], new String[0]);

		if (argVerbose)  
			println("done");

		if (clientAddresses == null)
			setResult(3001, msgFormat.get("p3rdr.failToGetClientInfo", null));
		else
		{
			boolean headerPrinted = false;
			// Sorting places identical addresses next to each other so each run of them can be
			// counted in one pass.
			Arrays.sort(clientAddresses);	
			for (int i=0; i<clientAddresses.length; i++)
			{
				int j = i+1;
				// j advances past every following entry equal to clientAddresses[i], ignoring
				// case, so j - i is the count. For a, a, b this prints a - 2 connections, then the
				// loop resumes at b and prints b - 1 connection.
				while (j<clientAddresses.length  && clientAddresses[i].equalsIgnoreCase(clientAddresses[j]))
					j++;

				if (!headerPrinted)
				{
					println("The following clients are connected:");
					headerPrinted = true;
				}

				println(clientAddresses[i] + " - " + (j-i) + ((j-i) > 1 ? " connections" : " connection"));
				// skip the duplicates already counted
				i = j-1;
			}

			// An empty array leaves the header unprinted, so this message appears instead.
			if (!headerPrinted)
				println("No clients are connected");

			setResult(3000);
		}
	}

	private void traceTag(SessionObject argSession, String tag, String traceMode, boolean argVerbose) throws Exception
   {
		// Any mode other than off enables tracing; off calls unTraceTags, which takes no
		// arguments, so it is not limited to the given tag.
		boolean enable = !traceMode.equals("off");

		// The tag is read as hexadecimal, so 1a becomes 26; a missing or non-hex tag makes
		// Long.parseLong throw NumberFormatException before the invoke.
		if (enable)
			argSession.invoke(MBeanNames.RDR_SERVER, "traceTag", new Object[] { new Long(Long.parseLong(tag, 16)), Boolean.TRUE }, new String[] { "java.lang.Long", "java.lang.Boolean" });
		else
	      argSession.invoke(MBeanNames.RDR_SERVER, "unTraceTags", new Object[0], new String[0]);

		setResult(3000);
	}
}
