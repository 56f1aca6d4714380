/*
 * Runs one of four Lease-Query LEG commands, chosen by an operation code: display configuration,
 * display statistics, display version, or reset statistics. run() first hands this operation to
 * its exception handler and then dispatches on the code. Each command sets a failure prefix on
 * that handler, reads attributes or invokes an operation through the session, prints lines, and
 * sets a numeric result: 3000 after output, or 3001 with a message when an expected attribute is
 * absent. The parser supplies the verbose flag, which only adds progress lines around the remote
 * calls.
 */
package com.lorsaza.management.clu.cmdl.p3leasequery;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class P3LeaseQueryOperation extends Operation
{
	private static Logger logcat = Logger.getLogger(P3LeaseQueryOperation.class);
	
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Operation codes passed to the constructor by the parser; run() switches on them, so a new
	 * code needs both a constant here and a case there.
	 */
	public static final int OPERATION_SHOW              = 0;
	public static final int OPERATION_SHOW_STAT         = 1;
	public static final int OPERATION_SHOW_VERSION      = 2;
	public static final int OPERATION_RESET_STAT	    = 3;
	
	/**
	 * Starts at -1, which matches no operation code; both constructors overwrite it with the
	 * caller's value.
	 */
	private int            myOperationType              = -1;
	/**
	 * Used in the shown code only so that run() can read the verbose flag when it executes.
	 */
	private P3LeaseQueryParser     myParser                     = null;
	
	/**
	 * Supplies a new P3LeaseQueryExceptionHandler. Every command casts getExceptionHandler() to
	 * that type, and the three-argument constructor's parameter type ensures it always holds one.
	 */
	public P3LeaseQueryOperation( int argOperationType, P3LeaseQueryParser argParser )
	{
		this( argOperationType, argParser, new P3LeaseQueryExceptionHandler() );
	}

	public P3LeaseQueryOperation( int argOperationType, P3LeaseQueryParser argParser, P3LeaseQueryExceptionHandler argExceptionHandler)
	{
		super(argExceptionHandler);
		myOperationType = argOperationType;
		myParser = argParser;
	}

	public void run( SessionObject argSession ) throws Exception
	{
		((P3LeaseQueryExceptionHandler)getExceptionHandler()).setOperation(this);
		
		// The verbose flag is read once here and passed down to whichever command method runs.
		boolean verbose = myParser.getVerbose();
		logcat.debug( "run() called: type=" + myOperationType + " ver=" + verbose );

		// A type outside 0 to 3 matches no case, so run() returns with no output and no result
		// set.
		switch ( myOperationType )
		{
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
		}

	}
	
	/**
	 * Reads all configuration attributes in one call. The result is 3001 if any attribute is
	 * missing, except "dhcp_servers" in active_standby mode. If the session returns a null list,
	 * no result is set.
	 */
	private void show( SessionObject argSession, boolean argVerbose ) throws Exception
	{
		((P3LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix( "Failed to display configuration ..." );

		if ( argVerbose )
		{
			printInNewLine( "Getting LEG info ... " );
		}

		// One remote call fetches all eleven names. The returned list may hold fewer entries, so
		// each local below starts as null and is checked after the loop.
		AttributeList atts = argSession.getAttributes( MBeanNames.LEASE_QUERY_LEG,
		                                               new String[]
		                                               {
			                                                  "server_mode",
			                                                  "Active DHCP server",
		                                                      "DHCP Options for package association",
		                                                      "Sub. Id option",
		                                                      "Sub. Id option format",
		                                                      "Sub. Id fallback",
		                                                      "Session Timeout",
		                                                      "Number of retries",
		                                                      "Is the LEG running",
		                                                      "Redundant server",
		                                                      "dhcp_servers",
		                                               } );

		if ( argVerbose )
		{
			printInNewLine( "done" );
		}
		
		if( atts != null )
		{
			Boolean   active         = null;
		    String    serverMode     = null;
		    String    activeServer   = null;
		    String    standbyServer  = null;
		    String    servers        = null;
			String    pkgOptions[]   = null;
			String    subId          = null;
			String    format         = null;
			String    fallback       = null;

			Integer   sessionTimeout = null;
			Integer   numRetries     = null;

			Attribute attr;
			String    name;

			// Each entry is matched by exact name and cast to its expected type. A value of
			// another type throws ClassCastException out of run(), names not listed are ignored,
			// and a repeated name keeps its last value.
			for( Iterator i = atts.iterator(); i.hasNext(); )
			{
				attr  = (Attribute) i.next();
				name  = attr.getName();

				if ( name.equals( "Active DHCP server" ) )
				{
					activeServer = (String) attr.getValue();
				}
				else if( name.equals( "Redundant server" ) )
				{
					standbyServer = (String) attr.getValue();
				}
				else if ( name.equals( "server_mode" ) )
				{
					serverMode = (String) attr.getValue();
				}
				else if ( name.equals( "dhcp_servers" ) )
				{
					servers = (String) attr.getValue();
				}
				else if ( name.equals( "Is the LEG running" ) )
				{
					active = (Boolean) attr.getValue();
				}
				else if ( name.equals( "DHCP Options for package association" ) )
				{
					pkgOptions = (String []) attr.getValue();
				}
				else if ( name.equals( "Sub. Id option" ) )
				{
					subId = (String) attr.getValue();
				}
				else if ( name.equals( "Sub. Id option format" ) )
				{
					format = (String) attr.getValue();
				}
				else if ( name.equals( "Sub. Id fallback" ) )
				{
					fallback = (String) attr.getValue();
				}
				else if ( name.equals( "Session Timeout" ) )
				{
					sessionTimeout = (Integer) attr.getValue();
				}
				else if ( name.equals( "Number of retries" ) )
				{
					numRetries = (Integer) attr.getValue();
				}
			}

			// "dhcp_servers" is required only outside active_standby mode, since it is
			// dereferenced only in the non-active_standby branch.
			if( activeServer == null || standbyServer == null || sessionTimeout == null     ||
				numRetries     == null || active     == null || pkgOptions  == null  ||
				subId == null || format == null || fallback == null || serverMode == null ||
				( servers == null && !serverMode.equalsIgnoreCase("active_standby") ) )
			{
				setResult( 3001, "Failed to retreive some of the Lease-Query LEG attributes" );
				return;
			}

			println("DHCP Lease-Query LEG:");
			println("=====================");
			println("Active:    " + active);
			println("Mode  :    " + serverMode);
            
			if(serverMode.equalsIgnoreCase("active_standby")){
				println("DHCP Servers:");
				println( "\tActive:  " + ( activeServer.equals("127.0.0.1") ? "N/A" : activeServer  ));
				println( "\tStandby: " + ( standbyServer.equals("127.0.0.1") ? "N/A" : standbyServer  ));
				println( "\tSession timeout: " + sessionTimeout );
				println( "\tFail over criteria: " + numRetries );
			}else{
				// servers cannot be null here, because the check above requires it in every mode
				// other than active_standby.
				println( "DHCP Servers: " + (servers.equals("127.0.0.1") ? "N/A" : servers  ));
				println( "Session timeout: " + sessionTimeout );
			}
			
			// An empty options array prints nothing here, not even the heading.
			if( pkgOptions.length > 0 )
			{
				println( "DHCP Options for package association:" );
				for( int i=0; i< pkgOptions.length; i++ )
				{
					println( '\t' + pkgOptions[i] );
				}
			}
			
			println( "Subscriber ID:" );
			println( "\tOption:   " + subId );
			println( "\tFormat:   " + format );
			println( "\tFallback: " + fallback );

			setResult( 3000 );
		}
	}

	/**
	 * Reads the running flag and the mode first, then picks one of two attribute sets. In
	 * active_active mode it shows session totals plus a per-server text block; in any other mode
	 * it shows thirteen counters. A stopped LEG is reported in one line with result 3000, and no
	 * further attributes are read.
	 */
	private void showStatistics( SessionObject argSession, boolean argVerbose ) throws Exception
	{
		((P3LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix( "Failed to display statistics ..." );

		if ( argVerbose )
		{
			printInNewLine( "Getting Lease-Query LEG statistics ... " );
		}

		AttributeList atts = argSession.getAttributes( MBeanNames.LEASE_QUERY_LEG,
                								       new String[]
				                                        {
			                                               "Is the LEG running",
                										   "server_mode",
						                                }
                							           );
		// These defaults apply when the first read returns null or omits a name. The mode falls
		// back to active_standby and the running flag to false, so a null list is reported as a
		// LEG that is not running.
		String    serverMode     = "active_standby";
		Boolean lqStart = false;

		if(atts != null){

			Attribute attr;
			String    name;
			
			for( Iterator i = atts.iterator(); i.hasNext(); )
			{
				attr  = (Attribute) i.next();
				name  = attr.getName();

				if ( name.equals( "Is the LEG running" ) )
				{
                    lqStart = (Boolean)attr.getValue();
				}else if( name.equals("server_mode")){
					serverMode = (String)attr.getValue();
				}
			}
        }
			
		if (!lqStart)
		{
			println("DHCP Lease-Query LEG is not running.");
			setResult( 3000 );
			return;
		}

		// The verbose "done" line comes after the running check, so a stopped LEG leaves the
		// progress line without it.
		if ( argVerbose )
		{
			printInNewLine( "done" );
		}
		
		// The match ignores case; every other mode, including the active_standby default, takes
		// the else branch.
		if(serverMode.equalsIgnoreCase("active_active")){
				
			atts = argSession.getAttributes( 
                						     MBeanNames.LEASE_QUERY_LEG,
                							 new String[]
				                             {
                							   "dhcp_servers",
			                                   "Maximum number of active sessions",
                  							   "Number of anonymous replies",
			                      			   "Number of active sessions",
			                      			   "Serverwise Statistics",
                							 }
												); 
			// The active session count is an Integer while the other counters are Long, matching
			// the casts in the loop below.
			String servers = null;
			Integer activeSessions = null;
			String serverWiseStats = null;
			Long activeSessionsHighWater = null;
			Long anonymousReplies = null;
			
			if(atts != null)
			{
				Attribute attr;
				String    name;
				
				for( Iterator i = atts.iterator(); i.hasNext(); )
				{
					attr  = (Attribute) i.next();
					name  = attr.getName();
					
                    if ( name.equals( "Serverwise Statistics" ) )
					{
						serverWiseStats = (String)attr.getValue();
					}else if ( name.equals( "Number of anonymous replies" ) )
					{
						anonymousReplies = (Long)attr.getValue();
					}
					else if ( name.equals( "Maximum number of active sessions" ) )
					{
						activeSessionsHighWater = (Long)attr.getValue();
					}
					else if ( name.equals( "dhcp_servers" ) )
					{
						servers = (String)attr.getValue();
						
					}else if ( name.equals( "Number of active sessions" ) )
					{
						activeSessions = (Integer)attr.getValue();
					}
				}
			}

			// All five values start as null, so a null attribute list also ends here with result
			// 3001.
			if( serverWiseStats == null || servers == null || activeSessions == null || activeSessionsHighWater == null || anonymousReplies == null)
			{
				setResult( 3001, "Failed to retreive some of the DHCP Lease-Query LEG attributes" );
				return;
			}
			println("DHCP Lease-Query LEG Statistics:");
			println("================================");
			println("Max-Concurrent sessions   : " + activeSessionsHighWater);
			println("Sessions in process       : " + activeSessions);
			println("Anonymous replies         : " + anonymousReplies);
			println("Configured Servers        : " + servers);
			// The per-server statistics are printed exactly as the String value returned, with no
			// label.
			println(serverWiseStats);
			setResult( 3000 );
			return;
			
		}else{
		
			// Thirteen counters are read in one call. Unlike the active_active set, this one omits
			// dhcp_servers and adds the query, fail-over, login and logout counters.
			atts = argSession.getAttributes( 
                						     MBeanNames.LEASE_QUERY_LEG,
                							 new String[]
				                             {
                							   "Number of discarded replies",
			                                   "Number of failed queries",
                  							   "Number of consequtive failed queries",
			                      			   "Number of active lease replies",
			                      			   "Number of not-active lease replies",
			                      			   "Number of anonymous replies",
			                      			   "Number of active sessions",
			                      			   "Maximum number of active sessions",
			                      			   "Number of sent queries",
			                      			   "Number of received replies",
			                      			   "Number of fail overs",
			                      			   "Number of failed logins",
			                      			   "Number of failed logouts",
                							 }
												); 
			
			if(atts != null){
					
				Long discardedReplies = null;
				Long failedQueries = null;
				Long consequtiveFailedQueries = null;
				Long activeLeaseReplies = null;
				Long nonActiveLeaseReplies = null;
				Long anonymousReplies = null;
				Long queriesSent = null;
				Long queriesReplied = null;
				Integer activeSessions = null;
				Long activeSessionsHighWater = null;
				Long numFailovers = null;
				Long failedLogins = null;
				Long failedLogouts = null;
				
                Attribute attr;
                String    name;
                // Each name is compared with the same literal that was requested above, so a
                // change to a requested name must be made in both places.
                for( Iterator i = atts.iterator(); i.hasNext(); )
                {
                    attr  = (Attribute) i.next();
                    name  = attr.getName();
					
					if ( name.equals( "Number of discarded replies" ) )
					{
						discardedReplies = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of failed queries" ) )
					{
						failedQueries = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of consequtive failed queries" ) )
					{
						consequtiveFailedQueries = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of active lease replies" ) )
					{
						activeLeaseReplies = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of not-active lease replies" ) )
					{
						nonActiveLeaseReplies = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of anonymous replies" ) )
					{
						anonymousReplies = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of sent queries" ) )
					{
						queriesSent = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of received replies" ) )
					{
						queriesReplied = (Long)attr.getValue();
					}
                    
					else if ( name.equals( "Number of active sessions" ) )
					{
						activeSessions = (Integer)attr.getValue();
					}
					else if ( name.equals( "Maximum number of active sessions" ) )
					{
						activeSessionsHighWater = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of fail overs" ) )
					{
						numFailovers = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of failed logins" ) )
					{
						failedLogins = (Long)attr.getValue();
					}
					else if ( name.equals( "Number of failed logouts" ) )
					{
						failedLogouts = (Long)attr.getValue();
					}
					
				}
				
				if( discardedReplies == null || failedQueries == null || consequtiveFailedQueries == null ||
				        activeLeaseReplies == null || nonActiveLeaseReplies == null ||
				        anonymousReplies == null || queriesSent == null || queriesReplied == null || activeSessions == null ||
				        activeSessionsHighWater == null || numFailovers == null || failedLogins == null || failedLogouts == null)
				{
					setResult( 3001, "Failed to retreive some of the DHCP Lease-Query LEG attributes" );
					return;
				}
				// The output labels differ from the attribute names: failed queries print as
				// timed-out sessions, and discarded replies print as invalid replies.
				println("DHCP Lease-Query LEG Statistics:");
				println("================================");
				println("Lease-Queries Sent:             " + queriesSent);
				println("Lease-Queries Replied:          " + queriesReplied);
				println("Active Lease Replies:           " + activeLeaseReplies);
				println("Non-Active Lease Replies:       " + nonActiveLeaseReplies);
				println("Anonymous Replies:              " + anonymousReplies);
				println("Total timed-out sessions:       " + failedQueries);
				println("Consecutive timed-out sessions: " + consequtiveFailedQueries);
				println("Number of fail-overs:           " + numFailovers);
				println("Invalid Replies:                " + discardedReplies );
				println("Failed log-in operations:       " + failedLogins);
				println("Failed log-out operations:      " + failedLogouts);
				println("Sessions in process:            " + activeSessions);
				println("Max-Concurrent sessions:        " + activeSessionsHighWater);
				
				setResult( 3000 );
				return;
			}
		
		}
	}
	
	/**
	 * Resets in two steps. It first invokes resetCounters on the STATISTICS MBean with the
	 * argument "DHCP", then reads an attribute on the LEG and discards the result. Result 3000 is
	 * set only if neither call throws.
	 */
	private void resetStatistics( SessionObject argSession, boolean argVerbose ) throws Exception
	{
		((P3LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix( "Failed to reset statistics ..." );

		if ( argVerbose )
		{
			printInNewLine( "Resetting Lease-Query LEG statistics ... " );
		}
		
		
   		// The signature array must list the argument types one to one, so that the JMX invoke can
   		// resolve the operation.
   		argSession.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[]{ "DHCP" }, new String[]{ "java.lang.String" } );
   		if ( argVerbose )
		{
			printInNewLine( "done" );
		}
   		
		// reading this attribute resets the LEG's own statistics
		argSession.getAttributes( MBeanNames.LEASE_QUERY_LEG,
		                          new String[]
		                          {
			                             "ResetStatistics"
		                          } );

		setResult( 3000 );
	}
	
	/**
	 * Reads the single version attribute. A null value gives result 3001; otherwise the string is
	 * printed as it is and the result is 3000.
	 */
	private void showVersion( SessionObject argSession, boolean argVerbose ) throws Exception
	{
		((P3LeaseQueryExceptionHandler)getExceptionHandler()).setPrefix( "Failed to display information ..." );
		
		String versionInfo;

		if ( argVerbose )
		{
			printInNewLine( "Getting DHCP LEASE QUERY version info ... " );
		}
      
		versionInfo = (String)argSession.getAttribute( MBeanNames.LEASE_QUERY_LEG, "version" );

		if ( argVerbose )
		{
			printInNewLine( "done" );
		}
		
		if(versionInfo == null)
		{
			setResult( 3001, "Failed to retreive some of the DHCP LEASE QUERY LEG attributes" );
			return;
		}
		println(versionInfo);
		setResult( 3000 );
		
	}
}
