/*
 * Runs the quota RDR server commands of the command line against a management session. run()
 * branches on the operation type fixed at construction and calls one of five private handlers.
 * Each handler calls named operations on the QUOTA_MANAGER or STATISTICS MBeans through
 * argSession.invoke, prints what comes back and records a result code with setResult. The verbose,
 * detail and ne-name values are read from the P3QrdrParser only when run() is called, so that
 * parser must already hold the parsed command line. Each handler sets the exception handler's
 * message prefix before its first invoke.
 */
package com.lorsaza.management.clu.cmdl.p3qrdr;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class P3QrdrOperation extends Operation
{
    
    /**
     * Adds nothing to Operation.toString; it only delegates.
     */
    @Override
    public String toString() {
       
    	return super.toString();
    }

	//////////////////////////////////////////////////
    // Data members
    //////////////////////////////////////////////////
    private static Logger logcat = Logger.getLogger(P3QrdrOperation.class);
    
    /**
     * These values match the case labels in run(). Any other value makes run() return without
     * printing anything or calling setResult.
     */
    public static final int
    OPERATION_SHOW = 0,
    OPERATION_SHOW_CONFIG = 1,
    OPERATION_SHOW_CONNECTIONS = 2,
    OPERATION_SHOW_STAT = 3,
    OPERATION_RESET_STAT = 4;
    
    /**
     * The -1 is never seen after construction, because both constructors assign this field.
     */
    private int myOperationType = -1;
    /**
     * The parser is held by reference and queried inside run(), so option values are read at run
     * time rather than when the operation is built.
     */
    private P3QrdrParser myParser = null;
    
    //////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////
    public P3QrdrOperation(int argOperationType, P3QrdrParser argParser)
    {   
        // Gives each operation its own new P3QrdrExceptionHandler. run() and every handler cast
        // getExceptionHandler() to that type.
        this(argOperationType, argParser, new P3QrdrExceptionHandler());
    }
    /**
     * constructor
     * 
     * @param argOperationType
     *                  p3qrdr operation type
     * @param argParser
     *                  p3qrdr parser
     * @param argExceptionHandler
     *                  exception handler
     */
    public P3QrdrOperation(int argOperationType, 
                           P3QrdrParser argParser, 
                           P3QrdrExceptionHandler argExceptionHandler)
    {
        // Hands the handler to Operation, which is where getExceptionHandler() gets it from.
        super(argExceptionHandler);
        
        myOperationType = argOperationType;
        myParser = argParser;
    }
    
    //////////////////////////////////////////////////
    // RUN
    //////////////////////////////////////////////////
    public void run(SessionObject argSession) throws Exception {
        
        ((P3QrdrExceptionHandler)getExceptionHandler()).setOperation(this);
        
        // The verbose flag controls only the progress text and the "done" lines.
        boolean verbose = myParser.getVerbose();
        boolean detail  = false;
        // An unset boolean option comes back as null, and unboxing null would throw. This check
        // leaves detail false unless --detail was given.
        if (myParser.getOptionValue(P3QrdrParser.OPTION_DETAIL) != null) {
        	detail  = (Boolean)myParser.getOptionValue(P3QrdrParser.OPTION_DETAIL); 
        }
        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
        
        // Declared once outside the switch because two of the cases share it.
        String sceName;
        
        // There is no default branch, so an unknown type leaves the result unset.
        switch (myOperationType)
        {
            case OPERATION_SHOW:
                show(argSession, verbose);
                return;
                
            case OPERATION_SHOW_CONFIG:
                showConfig(argSession, verbose);
                return;
                
            case OPERATION_SHOW_CONNECTIONS:
                showConnections(argSession, verbose);
                return;
                
            case OPERATION_SHOW_STAT:
                // This is null when -n/--ne-name is absent, and showStatistics then covers every
                // client and prints the server totals.
                sceName = (String) myParser.getOptionValue(P3QrdrParser.OPTION_SCE_NAME);
                showStatistics(argSession, sceName, verbose, detail);
                return;
                
            case OPERATION_RESET_STAT:
                // A null name makes resetStatistics clear the whole QuotaRdr counter group instead
                // of only one element's counters.
                sceName = (String) myParser.getOptionValue(P3QrdrParser.OPTION_SCE_NAME);
                resetStatistics(argSession, sceName, verbose);
                return;
                
        }
        
    }
    
    /**
     * Prints the server configuration as one string. A null or empty string means it is not
     * configured and gives result 3001. Otherwise the string is printed as it is and the result is
     * 3000.
     */
    private void showConfig(SessionObject argSession, boolean argVerbose)
        throws Exception
    {
        ((P3QrdrExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");
        
        if (argVerbose) {
            printInNewLine("Getting Quota RDR Server Config info ... ");
        }
        
        

        // Passing null for both the parameters and the signature calls a no-argument MBean
        // operation.
        String quotaRDRServerConfig = (String)argSession.invoke(MBeanNames.QUOTA_MANAGER,
                "getQuotaRDRServerConfigAsString", null, null);
        
        if (quotaRDRServerConfig == null || quotaRDRServerConfig.length() == 0) {
	        println("quota rdr server is not configured ");
			setResult(3001);
			return;
        }
        
        
	    println(quotaRDRServerConfig);
        
        setResult(3000);
    }
    /**
     * Shows the server's status. It uses the same prefix text as showConfig.
     */
    private void show(SessionObject argSession, boolean argVerbose)
    throws Exception
    {
        ((P3QrdrExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");
        
        if (argVerbose) {
            printInNewLine("Getting Quota RDR Server status ... ");
        }
        
        

        // The four values are read with four separate invoke calls. Casting to wrapper types keeps
        // a null reply detectable below.
        Boolean active = (Boolean)argSession.invoke(MBeanNames.QUOTA_MANAGER,
                "isQuotaRdrServerActive", null, null);
        Integer port = (Integer) argSession.invoke(MBeanNames.QUOTA_MANAGER,
        "getQuotaRdrServerPort", null, null);
        Integer maxConnectins = (Integer) argSession.invoke(MBeanNames.QUOTA_MANAGER,
        "getQuotaRdrServerMaxConnections", null, null);
        Integer numOfConnections = (Integer) argSession.invoke(MBeanNames.QUOTA_MANAGER,
        "getCurrentConnections", null, null);
        
        
        // The verbose "done" is printed before the null check, so it appears even when the
        // attributes turn out to be missing.
        if (argVerbose) {
            println("done");
        }
        
        // If any one of the four values is null, nothing is displayed and the result is 3001. No
        // partial status is printed.
        if (port == null || maxConnectins == null || 
        		numOfConnections == null || active == null) {
            println("Quota RDR Server attributes are not available");
			setResult(3001);
			return;
        }
        println("Quota RDR Server:");
        println("===========");
        println("Active:    " + active);
        println("Port:      " + port);
        println("Connections:");
        println("\tMax-limit: " + maxConnectins + " connections");
        println("\tCurrent:   " + numOfConnections + " connections");
        
        setResult(3000);
        
    }
    /**
     * show statistics
     * 
     * @param argSession
     *            session
     * @param sceName
     *            ne name, or null for all clients
     * @param argVerbose
     *            verbose flag
     * @param detail
     *            print processed RDRs and queue size as well
     * @exception Exception
     *                if failed
     */
    private void showStatistics(SessionObject argSession, String sceName, boolean argVerbose, boolean detail)
            throws Exception {
        ((P3QrdrExceptionHandler) getExceptionHandler())
                .setPrefix("Failed to display statistics ...");
        if (argVerbose) {
            printInNewLine("Getting Quota RDR statistics ... ");
        }

        
        // Reads the whole "QuotaRdr" counter group as an array of Arguments. It is read once
        // before the client list, and each client's values are then looked up in it by key.
        Arguments[] counters = (Arguments[]) argSession.invoke(
                MBeanNames.STATISTICS, "getCounters", new Object[] { "QuotaRdr" },
                new String[] { String.class.getName() });

        // With no ne name, the no-argument getQuotaRdrClients lists all clients. Otherwise the
        // one-String overload limits the list to that element.
        String[] clientConnections = null;
        if (sceName == null) {
            clientConnections = (String[]) argSession.invoke(
                    MBeanNames.QUOTA_MANAGER, "getQuotaRdrClients", null, null);

        } else {
            clientConnections = (String[]) argSession.invoke(
                    MBeanNames.QUOTA_MANAGER, "getQuotaRdrClients",
                    new Object[] { sceName }, new String[] { String.class.getName() });
        }
        	

        // Having no connections is reported as success (3000). It is tested before the counters,
        // so missing counters cause no error when there are no clients.
        if (clientConnections == null || clientConnections.length == 0) {
            println("No statistics available (no connections)");
            setResult(3000);
            return;    
        } else {
            if (counters == null) {
                println("Quota RDR counters are not available");
                setResult(3001);
                return;
            }    
        }

        if (argVerbose) {
            println("done");
        }

        // These totals add up across all clients, but they are printed only when no ne name was
        // given.
        long totalreceivedRdrs = 0;
        long totalDroppedRdrs = 0;
        long totalBadRdrs = 0;
        long totalInvalidRdrs = 0;
        long totalFailedRdrs = 0;
        long totalProcessedRdrs = 0;

        println("Quota RDR Client Statistics:");
        println("=========================");
        // Formats in the default locale with at most two fraction digits, so a rate of 3.14159
        // prints as 3.14.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        int totalClients = clientConnections.length;
        for (int i = 0; i < totalClients; i++) {
            // Each client string is used unchanged inside the counter keys. A client "abc" is
            // looked up as "QuotaRdr.[abc].totalReceived", and so on.
            String ip = clientConnections[i];
            println("Connection from " + ip
                            + " statistics: (rate) (peak rate)");

            // counters[0] holds totals, counters[1] rates, counters[2] peak rates
            String prefix = "QuotaRdr.[" + ip + "].";
            // The casts expect Long totals in counters[0] and Double rates in counters[1] and
            // counters[2].
            Long receivedRdrs = (Long) counters[0].get(prefix + "totalReceived");
            Double receivedRdrsRate = (Double) counters[1].get(prefix + "totalReceived");
            Double receivedRdrsPeakRate = (Double) counters[2].get(
                    prefix + "totalReceived");
            Long droppedRdrs = (Long) counters[0].get(prefix + "totalDropped");
            Double droppedRdrsRate = (Double) counters[1].get(prefix + "totalDropped");
            Double droppedRdrsPeakRate = (Double) counters[2].get(prefix + "totalDropped");
            Long badRdrs = (Long) counters[0].get(prefix + "totalBad");
            Double badRdrsRate = (Double) counters[1].get(prefix + "totalBad");
            Double badRdrsPeakRate = (Double) counters[2].get(prefix + "totalBad");
            Long invalidRdrs = (Long) counters[0].get(prefix + "totalInvalid");
            Double invalidRdrsRate = (Double) counters[1].get(prefix + "totalInvalid");
            Double invalidRdrsPeakRate = (Double) counters[2].get(prefix + "totalInvalid");
            Long failedRdrs = (Long) counters[0].get(prefix + "totalFailed");
            Double failedRdrsRate = (Double) counters[1].get(prefix + "totalFailed");
            Double failedRdrsPeakRate = (Double) counters[2].get(prefix + "totalFailed");
            Long processedRdrs = (Long) counters[0].get(prefix + "totalProcessed");
            Double processedRdrsRate = (Double) counters[1].get(prefix + "totalProcessed");
            Double processedRdrsPeakRate = (Double) counters[2].get(prefix + "totalProcessed");
            
            // The guard avoids building this long string when debug logging is off.
            if (logcat.isDebugEnabled()) {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("P3QrdrOperation.showStatistics()");
                strBuilder.append("receivedRdrs-->"+receivedRdrs+","+
                    receivedRdrsRate+","+receivedRdrsPeakRate);
                strBuilder.append("droppedRdrs-->"+droppedRdrs+","+
                    droppedRdrsRate+","+droppedRdrsPeakRate);
                strBuilder.append("badRdrs-->"+badRdrs+","+
                    badRdrsRate+","+badRdrsPeakRate);
                strBuilder.append("invalidRdrs-->"+invalidRdrs+","+
                    invalidRdrsRate+","+invalidRdrsPeakRate);
                strBuilder.append("failedRdrs-->"+failedRdrs+","+
                    failedRdrsRate+","+failedRdrsPeakRate);
                strBuilder.append("processedRdrs-->"+processedRdrs+","+
                    processedRdrsRate+","+processedRdrsPeakRate);
                logcat.debug(strBuilder.toString());
                
            }

            // The processed counters are left out of this check on purpose. If any other value is
            // null, the method sets 3001 with a message and returns mid-loop. Clients already
            // printed stay on screen, and no totals are printed.
            if (receivedRdrs == null || receivedRdrsRate == null
                    || receivedRdrsPeakRate == null || droppedRdrs == null
                    || droppedRdrsRate == null || droppedRdrsPeakRate == null
                    || badRdrs == null || badRdrsRate == null
                    || badRdrsPeakRate == null || invalidRdrs == null
                    || invalidRdrsRate == null || invalidRdrsPeakRate == null
                    || failedRdrs == null || failedRdrsRate == null
                    || failedRdrsPeakRate == null) {
                setResult(3001,"Failed to get statistics counters");

                return;
            }

            // Unboxing is possible here because the check above made sure these five values are
            // non-null.
            totalreceivedRdrs += receivedRdrs;
            totalDroppedRdrs += droppedRdrs;
            totalBadRdrs += badRdrs;
            totalInvalidRdrs += invalidRdrs;
            totalFailedRdrs += failedRdrs;
            
            // Processed is optional. A missing value adds nothing to the total instead of
            // aborting.
            if(processedRdrs!=null)
            	totalProcessedRdrs += processedRdrs;

            // Math.max(0, ...) clamps negative rates to zero before formatting, so -0.5 prints as
            // 0. The count itself is printed raw.
            println("\tReceived RDRs:\t" + receivedRdrs + " ("
                    + numberFormat.format(Math.max(0, receivedRdrsRate)) + ')'
                    + " (" + numberFormat.format(Math.max(0, receivedRdrsPeakRate))
                    + ')');
            println("\tDropped RDRs:\t" + droppedRdrs + " ("
                    + numberFormat.format(Math.max(0, droppedRdrsRate)) + ')'
                    + " (" + numberFormat.format(Math.max(0, droppedRdrsPeakRate))
                    + ')');
            println("\tBad RDRs:\t" + badRdrs + " ("
                    + numberFormat.format(Math.max(0, badRdrsRate)) + ')' + " ("
                    + numberFormat.format(Math.max(0, badRdrsPeakRate)) + ')');
            println("\tInvalid RDRs out of received:\t" + invalidRdrs
                    + " ("
                    + numberFormat.format(Math.max(0, invalidRdrsRate)) + ')'
                    + " (" + numberFormat.format(Math.max(0, invalidRdrsPeakRate))
                    + ')');
            println("\tFailed RDRs out of received:\t" + failedRdrs
                    + " ("
                    + numberFormat.format(Math.max(0, failedRdrsRate)) + ')'
                    + " (" + numberFormat.format(Math.max(0, failedRdrsPeakRate))
                    + ')');
            // The processed line needs --detail and all three processed values. If any is missing,
            // the line is skipped silently.
            if(detail && (processedRdrs!=null && processedRdrsRate!=null && processedRdrsPeakRate!=null))
                println("\tProcessed RDRs out of received:\t" + processedRdrs
                        + " ("
                        + numberFormat.format(Math.max(0, processedRdrsRate)) + ')'
                        + " (" + numberFormat.format(Math.max(0, processedRdrsPeakRate))
                        + ')');
            // With --detail, one more invoke per client reads the queue size for that client
            // string. A negative reply prints the fixed "-1; unexpected error condition" text
            // instead of the number.
            if(detail){
            	int rdrQueueSize = 0; 
            	rdrQueueSize = (Integer) argSession.invoke(MBeanNames.QUOTA_MANAGER,
            		"getQuotaRdrProcessorQueueSize", new Object[]{ip}, 
            		new String[] {String.class.getName()} );
            	
            	println("\tNumber of RDRs in Queue:\t" + 
            	(rdrQueueSize>=0?rdrQueueSize:"-1; unexpected error condition"));
           }          	
        }
        // The server-wide summary appears only when no ne name limited the clients. Here Processed
        // is printed before Failed, the reverse of the per-client order.
        if (sceName == null) {
            println("Quota RDR Server Statistics:");
            println("=========================");
            println("\tReceived RDRs:\t" + totalreceivedRdrs);
            println("\tDropped RDRs:\t" + totalDroppedRdrs);
            println("\tBad RDRs:\t" + totalBadRdrs);
            println("\tInvalid RDRs out of received:\t" + totalInvalidRdrs);
            if(detail)
                println("\tProcessed RDRs out of received:\t" + totalProcessedRdrs);
            println("\tFailed RDRs out of received:\t" + totalFailedRdrs);
        }
        println("");

        // Reached only when every client passed the null check.
        setResult(3000);
    }
    /**
     * Clears quota RDR counters. With no ne name it resets the whole "QuotaRdr" group. Otherwise
     * it resets one group per address of that element.
     */
    private void resetStatistics(SessionObject argSession, String sceName, boolean argVerbose)
            throws Exception {
        ((P3QrdrExceptionHandler) getExceptionHandler())
                .setPrefix("Failed to reset statistics ...");
        if (argVerbose) {
            printInNewLine("Resetting Quota RDR statistics ... ");
        }

        if (sceName == null) {
            argSession.invoke(
                    MBeanNames.STATISTICS, "resetCounters", new Object[] { "QuotaRdr" },
                    new String[] { String.class.getName() });
                
        } else {
            // Gets the element's addresses so that each one can form the group name
            // "QuotaRdr.[address]". That is the same prefix showStatistics reads, without the
            // trailing dot.
            String[] sceIps = (String[]) argSession.invoke(
                    MBeanNames.QUOTA_MANAGER, "getSceIps",
                    new Object[] { sceName }, new String[] { String.class.getName() });
                    
            // A null reply resets nothing, but the method still ends with result 3000.
            if (sceIps != null) {
                for (int i=0; i<sceIps.length; i++) {
                    argSession.invoke(
                            MBeanNames.STATISTICS, "resetCounters",
                            new Object[] {"QuotaRdr.[" + sceIps[i] + ']'},
                            new String[] { String.class.getName() });
                }
            }
        }
    
        if (argVerbose) {
            println("done");
        }

        // Set whenever no invoke threw, whether or not any counters were actually reset.
        setResult(3000);
    }
    /**
     * Lists connected clients, printing each distinct address once with its number of connections.
     */
    private void showConnections(SessionObject argSession, boolean argVerbose)
    		throws Exception{
    	((P3QrdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to display quota rdr client connections...");
        
        if (argVerbose) {
            printInNewLine("Getting RDR client connection info ... ");
        }
        
                
        // A client with several connections appears several times in this array, and the counting
        // below depends on that.
        String[] clientAddresses = (String[]) argSession.invoke(
                MBeanNames.QUOTA_MANAGER, "getQuotaRdrClients", null, null);

        if (argVerbose) {
            println("done");
        }

        // A null or empty array is success (3000), with a message instead of a list.
        if (clientAddresses == null || clientAddresses.length == 0) {
            println("No clients are connected");
            setResult(3000);
        } else {
	        // -- sort the array for grouping same values together
	        boolean headerPrinted = false;
	        // Sorting puts repeated entries next to each other, so a single forward scan can count
	        // them.
	        Arrays.sort(clientAddresses);
			// -- loop through the array, merging same values
	        for (int i=0; i<clientAddresses.length; i++) {
	            // After the inner loop, j is the first index whose entry differs from entry i, so
	            // j-i is the count. For sorted [a, a, b]: i=0 gives j=2 and prints "a - 2
	            // connections", then i becomes 1 and the loop moves on to 2, which prints "b - 1
	            // connection".
	            int j;
	            // if i'th element is the same as next elements,
	            // find their index and calculate number of connections. 
	            for (j=i+1; j<clientAddresses.length && clientAddresses[i].equalsIgnoreCase(clientAddresses[j]); j++);

	            if (!headerPrinted) {
	                println("The following clients are connected:");
	                headerPrinted = true;
	            }
	            // The count chooses singular or plural: exactly 1 prints "connection", anything
	            // higher prints "connections".
	            println(clientAddresses[i] + " - " + (j-i) + ((j-i)>1 ?" connections":" connection"));
	            // resume loop from the next different element 
	            i = j-1;
	        }
	        if (!headerPrinted) {
	            println("No clients are connected");
	        }
	        setResult(3000);
        }
    }
}
