/*
 * Runs one command-line operation against the DHCPv6 lease-query LEG through a management session.
 * run picks a private method by the operation type given at construction; that method reads MBean
 * attributes or invokes MBean operations, prints formatted text and records a result code with
 * setResult. Each method first sets a prefix on the shared exception handler. If a remote call
 * then throws and the handler runs, it sets result 3001 with that prefix and the root cause
 * message, once run has attached this operation to it. Most paths that finish normally set 3000,
 * and missing attributes or rejected imports set 3001 with a message; the verbose flag only adds
 * progress lines around remote calls.
 */
package com.lorsaza.management.clu.cmdl.p3v6leasequery;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.util.HashSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class P3v6LeaseQueryOperation extends Operation
{
	/**
	 * Log4j category for this class; run logs the operation type and verbose flag at debug level,
	 * and clearCache logs caught exception messages at error level.
	 */
	private static Logger logcat = Logger.getLogger(P3v6LeaseQueryOperation.class);

	/**
	 * Platform line separator, read once from the line.separator system property when the class is
	 * loaded.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The type of operation displaying configuration */
	public static final int OPERATION_SHOW=0;

	/** The type of operation displaying statistics */
	public static final int OPERATION_SHOW_STAT=1;

	/** The type of operation displaying version information */
    public static final int OPERATION_SHOW_VERSION=2;

    /** The type of operation for resetting counters */
    public static final int OPERATION_RESET_STAT=3;

    /** The type of operation showing policy */
    public static final int OPERATION_SHOW_POLICY=4;

    /** The type of operation importing cache values from a file */
    public static final int OPERATION_IMPORT_FILE=5;

    /** The type of operation showing cache values */
    public static final int OPERATION_SHOW_CACHE=6;

    /** The type of operation clear cache values */
    public static final int OPERATION_CLEAR_CACHE=7;

	/** The type of operation this object actually represents  */
	private int myOperationType=-1;

	/** The command line options parser */
    private P3v6LeaseQueryParser myParser=null;

    /**
	 * Operation object constructor
     * @param argOperationType the type of operation to be executed
     * @param argParser the command line options parser
	 */
    public P3v6LeaseQueryOperation( int argOperationType, P3v6LeaseQueryParser argParser )
	{
        // The handler built here has no operation yet; run attaches this object to it before any
        // remote call, because the handler's handle method calls setResult on that operation.
        this( argOperationType, argParser, new P3v6LeaseQueryExceptionHandler() );

	} // P3v6LeaseQueryOperation
	public P3v6LeaseQueryOperation( int argOperationType,
                                    P3v6LeaseQueryParser argParser,
                                    P3v6LeaseQueryExceptionHandler argExceptionHandler )
    {
        // The handler goes to the base class, and every method here reads it back through
        // getExceptionHandler and casts it to P3v6LeaseQueryExceptionHandler; both constructors
        // supply that type, which is what those casts rely on.
        super( argExceptionHandler );
		// The type is fixed for the object's lifetime and selects the branch in run; a value
		// outside the OPERATION_ constants matches no case, so run returns without printing or
		// setting any result.
		myOperationType=argOperationType;
        myParser=argParser;

    } // P3v6LeaseQueryOperation


    /**
	 * This method executes the operation and places the results in the result map
	 * @param argSession the session object this method runs under
	 * @throws Exception under misc. conditions and can be caught by the base class
	 */
	public void run( SessionObject argSession ) throws Exception{

        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setOperation(this);

	    // Verbose flag and file name are read from the parser on every run, although only the
	    // import branch uses the file name; the option value is cast to String, so any other
	    // stored type throws ClassCastException here.
	    boolean verbose = myParser.getVerbose();
        String filename = (String) myParser.getOptionValue(P3v6LeaseQueryParser.OPTION_FILE_NAME);
	    logcat.debug( "run() called: type=" + myOperationType + " ver=" + verbose );
	    switch( myOperationType ) {
            case OPERATION_SHOW:
                show( argSession, verbose );
                break;

            case OPERATION_SHOW_STAT:
                showStatistics( argSession, verbose );
                break;

            case OPERATION_SHOW_VERSION:
                showVersion( argSession, verbose );
                break;

            case OPERATION_RESET_STAT:
                resetStatistics( argSession, verbose );
                break;

            case OPERATION_SHOW_POLICY:
                showPolicy( argSession, verbose );
                break;

            case OPERATION_IMPORT_FILE:
                importCSVFile( argSession, verbose, filename);
                break;

            case OPERATION_SHOW_CACHE:
                // Show and clear cache take only the session; neither of them prints verbose
                // progress text.
                showCache( argSession );
                break;

            case OPERATION_CLEAR_CACHE:
                clearCache( argSession );
                break;
        } // switch

	} // run

    /** This method shows the configurations for the P3SW DHCP Lease-Query LEG
	 * 
	 * @param argSession the session to use for running the operation
	 * @param argVerbose <code>true</code> if verbose mode is on, <code>false</code> otherwise.
	 * @throws Exception if an error occurs
	 */
	private void show(SessionObject argSession, boolean argVerbose) throws Exception{

        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");

		// In verbose mode progress text brackets the remote call, so "done" appears only after
		// getAttributes has returned.
		if( argVerbose )
			printInNewLine("Getting LEG info ... ");
		
		
		// One bulk request for all configuration attributes; the loop below matches each returned
		// Attribute by exact name, so these strings have to stay identical to the names in the
		// comparisons and to those the MBean exposes.
		AttributeList atts =
            argSession.getAttributes(MBeanNames.DHCPV6_LEASE_QUERY_LEG, new String[] { "server_mode", "Active DHCPv6 server", "Sub. Id option", "Sub. Id option format","Session Timeout","Number of retries",
                    "Is the LEG running", "Redundant server", "dhcpv6_servers", "IA_NA Supported", "IA_NA Prefix Length"    });

		if( argVerbose )
			printInNewLine("done");

		// When the attribute list is null, nothing is printed and no result is set by this method.
		if( atts != null ) {
            Boolean active = null;
            String serverMode = null;
			String activeServer = null;
			String standbyServer= null;
            String servers =null;
			String subId=null;
			String format=null;
            Integer sessionTimeout=null;
            Integer numRetries =null;
            Boolean iaNaSupported = null;
			// Returned attributes may come in any order and some may be absent; each value is cast
			// to the type expected for its name, so a different type on the MBean side throws
			// ClassCastException out of run.
			for( java.util.Iterator i=atts.iterator(); i.hasNext(); ) {
				Attribute attr =(Attribute) i.next();
				String name=attr.getName();
				if( name.equals("Active DHCPv6 server") )
					activeServer=(String)attr.getValue();
				else if(name.equals("Redundant server"))
					standbyServer=(String)attr.getValue();
                else if (name.equals("server_mode"))
                    serverMode=(String)attr.getValue();
                else if(name.equals("dhcpv6_servers"))
                    servers =(String)attr.getValue();
                else if (name.equals("Is the LEG running"))
                    active=(Boolean)attr.getValue();
				else if(name.equals("Sub. Id option"))
					subId=(String)attr.getValue();
				else if(name.equals("Sub. Id option format"))
					format=(String)attr.getValue();
                else if(name.equals("Session Timeout"))
                    sessionTimeout=(Integer)attr.getValue();
                else if(name.equals("Number of retries"))
                    numRetries=(Integer)attr.getValue();
                else if(name.equals("IA_NA Supported"))
                    iaNaSupported=(Boolean) attr.getValue();
			} // for

			// A required attribute still null here was not returned, and the whole display is
			// replaced by a single 3001 result with a fixed message.
			if( activeServer == null || standbyServer == null ||  sessionTimeout == null || numRetries==null || active == null
                    || subId == null || format == null || serverMode == null ||  iaNaSupported==null) {
				setResult(3001, "Failed to retreive some of the Lease-Query LEG attributes");
			} // if
			else {
				
                println("DHCPV6 Lease-Query LEG:");
				println("======================");
                println("Active:    "+active);
                println("Mode  :    "+serverMode);
                // The mode decides the layout: for active_standby, compared ignoring case, the
                // active and standby servers are printed with the timeout and the retry count as
                // fail-over criteria; any other mode prints the dhcpv6_servers value and the
                // timeout only.
                if (serverMode.equalsIgnoreCase("active_standby")) {
                    println("DHCPV6 Servers:");
                    println("\tActive:  "+(activeServer.equals("127.0.0.1")?"N/A":activeServer));
                    println("\tStandby: "+(standbyServer.equals("127.0.0.1")?"N/A":standbyServer));
                    println("\tSession timeout: "+sessionTimeout);
                    println("\tFail over criteria: "+numRetries);
                } else {
                    println("DHCPV6 Servers: "+(servers.equals("127.0.0.1")?"N/A":servers));
                    println("Session timeout: "+sessionTimeout);
                }

                println("IA_NA Supported: "+iaNaSupported);
				println("Subscriber ID:");
				println("\tOption:   "+subId);
				println("\tFormat:   "+format);
				
                // 3000 is set only after every configuration line has been printed.
                setResult(3000);
			} // else
		} // if
	} // show

	/** This method shows the statistics for the P3SW DHCP Lease-Query LEG
     * 
     * @param argSession the session to use for running the operation
     * @param argVerbose <code>true</code> if verbose mode is on, <code>false</code> otherwise.
     * @throws Exception if an error occurs
	 */
	private void showStatistics(SessionObject argSession, boolean argVerbose) throws Exception {

        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to display statistics ...");

        if (argVerbose)
			printInNewLine("Getting Lease-Query LEG statistics ... ");

		// This first request fetches the whole statistics list, but only the running flag is taken
		// from it; the counters printed below come from a second request made once the LEG is
		// known to be running.
		AttributeList atts =
            argSession.getAttributes(MBeanNames.DHCPV6_LEASE_QUERY_LEG, new String[] { "Is the LEG running", "Number of discarded replies", "Number of failed queries", "Number of consequtive failed queries", "Number of active lease replies", "Number of not-active lease replies",
                            "Number of active sessions", "Maximum number of active sessions",  "Number of sent queries", "Number of received replies", "Number of fail overs",
                            "Number of failed logins", "Number of failed logouts" });

        // Starts as false, so when the running flag is not among the returned attributes the
        // method reports the LEG as not running and sets 3000.
        Boolean lqStart = false;
        if( atts != null ) {
			for( java.util.Iterator i=atts.iterator(); i.hasNext(); ) {
				Attribute attr =(Attribute) i.next();
				String name=attr.getName();
				if( name.equals("Is the LEG running") )
                    lqStart =(Boolean) attr.getValue();
            }
        }

        if(argVerbose)
            printInNewLine("done");

        // A stopped LEG is not treated as a failure: the message is printed and 3000 set without
        // asking for any counters.
        if (!lqStart) {
            println("DHCP V6 Lease-Query LEG is not running.");
            setResult(3000);
            return;
        } else {
            atts =  argSession.getAttributes(MBeanNames.DHCPV6_LEASE_QUERY_LEG,
                    new String[] { "Number of discarded replies", "Number of failed queries", "Number of consequtive failed queries", "Number of active lease replies", "Number of not-active lease replies",
                            "Number of active sessions", "Maximum number of active sessions",  "Number of sent queries", "Number of received replies", "Number of fail overs",
                            "Number of failed logins", "Number of failed logouts"  });

            if( atts != null ) {
                Long discardedReplies =  null;
                Long failedQueries = null;    // Total failures count
                Long consequtiveFailedQueries = null;
                Long activeLeaseReplies = null;
                Long nonActiveLeaseReplies = null;
                Long queriesSent = null;
                Long queriesReplied = null;
                // Every counter is cast to Long except the current number of active sessions,
                // which has to arrive as an Integer; a mismatched type throws ClassCastException
                // out of run.
                Integer activeSessions = null;    // concurrent active sessions
                Long activeSessionsHighWater = null;
                Long numFailovers = null;
                Long failedLogins = null;
                Long failedLogouts = null;
                for( java.util.Iterator i=atts.iterator(); i.hasNext(); ) {
                    Attribute attr =(Attribute) i.next();
                    String name=attr.getName();
                    if( name.equals("Number of discarded replies") )
                        discardedReplies = (Long) attr.getValue();
                    else if( name.equals("Number of failed queries") )
                        failedQueries = (Long) attr.getValue();
                    else if( name.equals("Number of consequtive failed queries") )
                        consequtiveFailedQueries = (Long) attr.getValue();
                    else if( name.equals("Number of active lease replies") )
                        activeLeaseReplies = (Long) attr.getValue();
                    else if( name.equals("Number of not-active lease replies") )
                        nonActiveLeaseReplies = (Long) attr.getValue();
                    else if( name.equals("Number of sent queries") )
                        queriesSent = (Long) attr.getValue();
                    else if( name.equals("Number of received replies") )
                        queriesReplied = (Long) attr.getValue();
                    else if( name.equals("Number of active sessions") )
                        activeSessions = (Integer) attr.getValue();
                    else if( name.equals("Maximum number of active sessions") )
                        activeSessionsHighWater = (Long) attr.getValue();
                    else if( name.equals("Number of fail overs") )
                        numFailovers = (Long) attr.getValue();
                    else if( name.equals("Number of failed logins") )
                        failedLogins = (Long) attr.getValue();
                    else if( name.equals("Number of failed logouts") )
                        failedLogouts = (Long) attr.getValue();
                } // for

                // All twelve counters are required; if any one was not returned, 3001 is set and
                // none of them is printed.
                if( discardedReplies == null || failedQueries == null || consequtiveFailedQueries == null || activeLeaseReplies == null ||
                        nonActiveLeaseReplies == null || queriesSent == null || queriesReplied == null || activeSessions == null || activeSessionsHighWater == null ||
                        numFailovers == null || failedLogins == null || failedLogouts == null)
                    setResult(3001, "Failed to retreive some of the DHCP Lease-Query LEG attributes");
                else {
                    println("DHCP Lease-Query LEG Statistics:");
                    println("================================");
                    // Printed labels differ from the MBean names: failed queries appear as
                    // timed-out sessions, discarded replies as invalid replies, and the maximum
                    // number of active sessions as max-concurrent sessions.
                    println("Lease-Queries Sent:             "+queriesSent);
                    println("Lease-Queries Replied:          "+queriesReplied);
                    println("Active Lease Replies:           "+activeLeaseReplies);
                    println("Non-Active Lease Replies:       "+nonActiveLeaseReplies);
                    println("Total timed-out sessions:       "+failedQueries);
                    println("Consecutive timed-out sessions: "+consequtiveFailedQueries);
                    println("Number of fail-overs:           "+numFailovers);
                    println("Invalid Replies:                "+discardedReplies);
                    println("Failed log-in operations:       "+failedLogins);
                    println("Failed log-out operations:      "+failedLogouts);
                    println("Sessions in process:            "+activeSessions);
                    println("Max-Concurrent sessions:        "+activeSessionsHighWater);

                    setResult(3000);
                } // else

            } // if
        } // else
    } // showStatistics

	/** This method resets the statistics for the P3SW Lease-Query LEG
	 * 
     * @param argSession the session to use for running the operation
     * @param argVerbose <code>true</code> if verbose mode is on, <code>false</code> otherwise.
	 * @throws Exception in case of an error
	 */
	private void resetStatistics(SessionObject argSession, boolean argVerbose) throws Exception {

        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset statistics ...");

		if( argVerbose )
			printInNewLine("Resetting Lease-Query LEG statistics ... ");

		// Counters are reset through the statistics MBean, not the LEG MBean, by calling
		// resetCounters with the single String argument DHCPv6; the signature array names the
		// parameter type so JMX can select the matching operation.
		argSession.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[] { "DHCPv6" },
                                                                              new String[] { "java.lang.String" });
		if( argVerbose )
			printInNewLine("done");
		// 3000 is set whenever invoke returns normally; a failure inside invoke throws and
		// propagates out of run instead.
		setResult(3000);	
	} // resetStatistics

	
	/**
     * This method show the policy table for the P3SW DHCP Lease-Query LEG
     *
	 * @param argSession the session to use for running the operation
	 * @param argVerbose true if verbose mode is on or false otherwize
	 * @throws Exception in case of an error
	 */
	private void showPolicy(SessionObject argSession, boolean argVerbose) throws Exception {
        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to display policy ...");

		if( argVerbose )
            printInNewLine("Getting Lease-Query LEG policy ... ");

        // Running check shared in form by the policy, import, clear and show-cache paths: a null
        // flag sets 3001, false prints a not-running message with 3000, and only true goes on to
        // query the LEG.
        Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "Is the LEG running");
        if (isStarted == null) {
            setResult(3001, "Failed to retreive some of the SCE-Sniffer DHCPV6 LEG attributes");
            return;
        } else if (!isStarted) {
            println("DHCP V6 Lease-Query LEG is not running.");
            setResult(3000);
            return;
        } else {
            // The policy is one preformatted String attribute and is printed unchanged.
            String policyDetails = (String) argSession.getAttribute(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "DHCPv6 Options for package association");
            if(argVerbose)
                printInNewLine("done");

            // A null policy string sets 3001 even though the LEG reported itself as running.
            if (policyDetails == null) {
                setResult(3001, "Failed to retreive some of the DHCPV6 LEASE QUERY LEG policy details");
                return;
            }   // if
            else {
                println(policyDetails);
                setResult(3000);
            } // else
        } // else
	} // showPolicy

    /** This method shows the version information for the P3SW DHCP Lease-Query LEG
	 * 
     * @param argSession the session to use for running the operation
     * @param argVerbose true if verbose mode is on or false otherwise
	 * @throws Exception in case of an error
	 */
	private void showVersion(SessionObject argSession, boolean argVerbose) throws Exception {
        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to display information ...");

		if( argVerbose )
			printInNewLine("Getting DHCP LEASE QUERY version info ... ");

		// Version text is read from the LEG's version attribute as a String; null sets 3001,
		// otherwise it is printed as is with 3000.
		String versionInfo = (String)  argSession.getAttribute(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "version");
		
		if( argVerbose )
			printInNewLine("done");

		if( versionInfo == null )
			setResult(3001, "Failed to retreive some of the DHCP LEASE QUERY LEG attributes");
		else {
			println(versionInfo);
			setResult(3000);
		} // else
	} // showVersion

    /** This method imports the IA_NA cache data from CSV file
	 * 
     * @param argSession the session to use for running the operation
     * @param verbose true if verbose mode is on or false otherwise
     * @param filename the CSV file to import
	 * @throws Exception in case of an error
	 */

    private void importCSVFile(SessionObject argSession, boolean verbose,String filename) throws Exception{
        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to imported cache values ...");

        Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "Is the LEG running");
        if (isStarted == null) {
            setResult(3001, "Failed to retreive some of the SCE-Sniffer DHCPV6 LEG attributes");
            return;
        } else if (!isStarted) {
            println("DHCP V6 Lease-Query LEG is not running.");
            setResult(3000);
            return;
        } else {
            // Existence is checked in this client process with java.io.File, while the MBean
            // receives only the path string; a missing file prints a message but still sets 3000.
            File createFile = new File(filename);
            if(!createFile.exists())
            {
                println("File does not exists ");
                setResult(3000);
                return;
            }else
            {
                // importCSVFile returns a status object that is cast to String: "success" in any
                // letter case goes on to readCSVFile, any other string is printed after an
                // invalid-IP message with 3001, and null is reported as an empty file with 3001.
                Object importResult = argSession.invoke(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "importCSVFile", new Object[] {filename }, new String[] { "java.lang.String" });
                if(importResult!=null)
                {
                    if(((String)importResult).equalsIgnoreCase("success"))
                    {
                        // After a successful import the same path is passed to readCSVFile, and
                        // its result is cast unchecked to HashSet<String>; a returned object of
                        // another class throws ClassCastException.
                        Object o1 = argSession.invoke(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "readCSVFile", new Object[] {filename }, new String[] { "java.lang.String" });
                        HashSet<String> receivedIp = (HashSet<String>)o1;

                        StringBuilder sb = new StringBuilder();
                        int count=0;

                        if(receivedIp != null)
                        {
                            println("Imported IA_NA_Prefix_Cache: \n");

                            // Each value is followed by a comma and a newline goes after every
                            // fourth one, so values a, b, c, d, e build "a,b,c,d," then a newline
                            // then "e,"; HashSet iteration order is unspecified, so the order of
                            // values can differ between runs.
                            for(String tempValue : receivedIp )
                            {
                                sb.append(tempValue).append(",");
                                count++;
                                if(count%4 == 0)
                                {
                                    sb.append("\n");
                                }
                            }

                            println(sb.toString());
                            setResult(3000);
                            return;
                        }
                    }else
                    {
                        if(!((String)importResult).equalsIgnoreCase("success"))
                        {
                            println("Error - Invalid IP Found ..."+ importResult);
                            setResult(3001);
                            return;
                        }
                    }
                }else
                {
                    println("Error - Trying to import empty file ..."+ filename);
                    setResult(3001);
                }
            }
        }
    }

    /**
     * Unlike the other branches, this method catches the JMX and connection exceptions itself,
     * logs each message and sets 3001 with its own fixed prefix; because it declares no throws
     * clause, the caught types cover every checked exception getAttribute and invoke can raise
     * here.
     */
    private void clearCache(SessionObject argSession){

        try
        {
            ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to clear cache values ...");

            Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "Is the LEG running");
            if (isStarted == null) {
                setResult(3001, "Failed to retreive some of the SCE-Sniffer DHCPV6 LEG attributes");
                return;
            } else if (!isStarted) {
                println("DHCP V6 Lease-Query LEG is not running.");
                setResult(3000);
                return;
            } else {
                // clearCacheValue is invoked with null for both the argument array and the
                // signature array.
                argSession.invoke(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "clearCacheValue", null, null);
                // Success is reported only once the remote call has completed.
                println("Cache Values Cleared Successfully");
                setResult(3000);
            }
        }catch(AttributeNotFoundException ane)
        {
            // Each catch block does the same work: log the message at error level and set 3001
            // with that message appended to a fixed prefix.
            logcat.error(ane.getMessage());
            setResult(3001, "Failed to clear cache values ... " + ane.getMessage());
        }catch(InstanceNotFoundException ine)
        {
            logcat.error(ine.getMessage());
            setResult(3001, "Failed to clear cache values ... " + ine.getMessage());
        }catch(MBeanException me)
        {
            logcat.error(me.getMessage());
            setResult(3001, "Failed to clear cache values ... " + me.getMessage());
        }catch(ReflectionException re)
        {
            logcat.error(re.getMessage());
            setResult(3001, "Failed to clear cache values ... " + re.getMessage());
        }catch(ConnectionDownException cde)
        {
            logcat.error(cde.getMessage());
            setResult(3001, "Failed to clear cache values ... " + cde.getMessage());
        }
    }


    /**
     * Shows the cache after the usual running check; the set returned by showCacheValue is laid
     * out like the imported values, four per line with a comma after each.
     */
    private void showCache(SessionObject argSession) throws Exception{


        ((P3v6LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix("Failed to show cache values ...");

        Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "Is the LEG running");
        if (isStarted == null) {
            setResult(3001, "Failed to retreive some of the SCE-Sniffer DHCPV6 LEG attributes");
            return;
        } else if (!isStarted) {
            println("DHCP V6 Lease-Query LEG is not running.");
            setResult(3000);
            return;
        } else {
            Object showResult = argSession.invoke(MBeanNames.DHCPV6_LEASE_QUERY_LEG, "showCacheValue", null, null);

            // Unchecked cast of the invoke result to HashSet<String>; another returned class
            // throws ClassCastException.
            HashSet<String> showValueSet = (HashSet<String>)showResult;
            StringBuilder sb = new StringBuilder();
            int count=0;

            if(showValueSet != null)
            {
                if(!showValueSet.isEmpty())
                {
                    println("IA_NA_Prefix_Cache : \n");

                    for(String tempValue : showValueSet )
                    {
                        sb.append(tempValue).append(",");
                        count++;
                        if(count%4 == 0)
                        {
                            sb.append("\n");
                        }
                    }

                    println(sb.toString());
                    setResult(3000);
                    return;
                }else
                {
                    // An empty cache is not a failure: the no-values message is printed and 3000
                    // set.
                    println("No Cache Values ... \n");
                    setResult(3000);
                    return;
                }
            }
        }

    }
} // P3v6LeaseQueryOperation
