/*
 * Runs one SOAP LEG management command picked on the command line: show the configuration,
 * statistics or version, set or reset the username and password, or reset statistics. run reads
 * the verbose flag, username and password from the P3SoapParser and dispatches on the OPERATION_*
 * code the operation was built with. Each action reads or invokes the SoapLeg MBean through the
 * SessionObject and records its outcome with setResult: 3000 on success paths, 3001 with a message
 * on failures. For setting or resetting the username, a --remote address repeats the change on a
 * second machine, but only after the local step recorded 3000.
 */
package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.RpcSessionUtil;
import com.lanravo.soap.leg.SoapLegMBean;

import java.net.InetAddress;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class P3SoapOperation extends Operation
{

  /**
   * Receives the debug trace of run and the full stack of any failure to reach or update a remote
   * machine.
   */
  private static Logger logcat = Logger.getLogger(P3SoapOperation.class);
  /**
   * Operation codes that P3SoapParser.getOperation passes in and run switches on; a code outside 0
   * to 5 matches no case, so run then does nothing.
   */
  public static final int OPERATION_SHOW           		= 0;
  public static final int OPERATION_SHOW_STAT      	= 1;
  public static final int OPERATION_SHOW_VERSION      	= 2;
  public static final int OPERATION_SET_USERNAME   	= 3;
  public static final int OPERATION_RESET_USERNAME 	= 4;
  public static final int OPERATION_RESET_STAT     	= 5;


  /**
   * Port used for the remote RPC connection when --remote gives an address but no port.
   */
  public static final int DEFAULT_ARG_PORT      = 14374;

  // should be + ve value, if + ve then thie operation
  // should be run.
  private int myOperationType = -1;
  /**
   * Source of every option value run reads, including the remote address; it is the parser that
   * built this operation.
   */
  private P3SoapParser myParser = null;

  /**
   * constructor
   * @param argOperationType int
   * @param argParser P3SoapParser
   */
  public P3SoapOperation( int argOperationType,
                              P3SoapParser argParser )
  {
    // Creates a fresh exception handler; run later points it back at this operation, which the
    // handler needs before it can record a result.
    this(argOperationType, argParser, new P3SoapExceptionHandler());
  }

  /**
   * constructor
   */
  public P3SoapOperation( int argOperationType,
                              P3SoapParser argParser,
                              P3SoapExceptionHandler argExceptionHandler )
  {
    // The handler is stored in the superclass, and run and each action fetch it through
    // getExceptionHandler to link this operation and set the failure prefix.
    super(argExceptionHandler);

    myOperationType = argOperationType;
    myParser        = argParser;
  }

  /**
   * run
   *
   * @param argSession SessionObject
   * @throws Exception
   */
  public void run( SessionObject argSession )  throws Exception
  {
    ((P3SoapExceptionHandler) getExceptionHandler()).setOperation(this);

    // The handler now points at this operation, so an exception escaping an action below becomes
    // result 3001 with that action's prefix. Username and password are read for every code, but
    // only the set case uses them.
    boolean verbose   = myParser.getVerbose();
    String username   = (String)myParser.getOptionValue(P3SoapParser.OPTION_USERNAME);
    String password   = (String)myParser.getOptionValue(P3SoapParser.OPTION_PASSWORD);

    logcat.debug("run() called: type="+ myOperationType + " ver="+verbose);

    // A code with no matching case leaves the result untouched.
    switch(myOperationType)
    {
      case OPERATION_SHOW:
        show(argSession, verbose);
        break;

      case OPERATION_SHOW_STAT:
        showStatistics(argSession, verbose);
        break;

      case OPERATION_SHOW_VERSION:
        showVersion(argSession,verbose);
        break;

      case OPERATION_SET_USERNAME:
        setUsernamePassword(argSession, verbose, username, password);
				// remote and authLevel are declared here in the shared switch scope and only
				// reassigned in the reset case, so putting this case in its own braces would break
				// the next one. Element 0 of remote is an InetAddress, and an optional element 1
				// is an Integer port.
				Object[] remote = (Object[])myParser.getOptionValue(P3SoapParser.OPTION_REMOTE);
				long authLevel = -1;
				// The remote machine is touched only when the local change recorded 3000; a blank
				// username, a blank password or a failed local invoke stops here with 3001.
				if ( remote != null && getResult() == 3000 )
				{
					// we have to set user in the remote machine too (local machine user is already set)
					this.println("set user on the local machine");
					// authLevel stays -1, the same value the local call sends.
					this.setUserOnRemoteMachine(argSession, remote, username, password, authLevel,myParser.getVerbose());
				}
        break;

      case OPERATION_RESET_USERNAME:
        resetUsernamePassword(argSession,verbose);
				remote = (Object[])myParser.getOptionValue(P3SoapParser.OPTION_REMOTE);
				authLevel = -1;
				// Same gate as the set case: the remote reset runs only after the local reset
				// recorded 3000.
				if ( remote != null && getResult() == 3000 )
				{
					// we have to reset user in the remote machine too (local machine user is already reset)
					this.println("reset user on the local machine");
					this.resetUsernameOnRemoteMachine(argSession, remote, myParser.getVerbose());
				}

        break;

      case OPERATION_RESET_STAT:
        resetStatistics(argSession, verbose);
        break;
    }
  }

  /**
   * Fetches nine SOAP LEG attributes in one getAttributes call and prints them as one block. An
   * exception from the call goes to the exception handler with the display-configuration prefix.
   */
  private void show( SessionObject argSession, boolean argVerbose ) throws Exception
  {
    ((P3SoapExceptionHandler) getExceptionHandler()).setPrefix("Failed to display configuration ...");


    // Progress text is printed only in verbose mode, once before and once after the call.
    if(argVerbose) printInNewLine("Getting LEG info ... ");
    AttributeList atts = argSession.getAttributes(SoapLegMBean.SOAP_LEG,
      new String[] { "url", "supportedPullType", "startSoapServer","soapServerPort", "logAllQueries", "logFailedQueries", "enable_ipv6", "isStarted", "username" });
    if(argVerbose) printInNewLine("done");

    // When getAttributes returns null, nothing is printed and no result is set here.
    if (atts!=null )
    {

      // Each value stays null until a returned attribute of that name fills it, so a missing
      // attribute can be detected afterwards.
      String  uri                = null;
      Boolean logAll             = null;
      Boolean logFailed          = null;
      Boolean started            = null;
      String  username           = null;
      String  supportedPullType  = null;
      Boolean startSoapServer = null;
      Integer  soapServerPort = null;
      Boolean  enableIpv6 = null;

      Attribute    attr;
      // Attributes are matched by name rather than position, so their order in the reply does not
      // matter, and unknown names are ignored.
      Iterator i = atts.iterator();
      while (i.hasNext())
      {
        attr = (Attribute)i.next();
        String name = attr.getName();

        if ( name.equals("url") )
        {
          uri = (String)attr.getValue();
          // Blank or null text becomes N/A, as it does for username and supportedPullType, so
          // these three are never null once their attribute came back.
          if (uri==null || uri.trim().length()==0) uri = "N/A";
        }
        else if ( name.equals("logAllQueries") )
          logAll = (Boolean)attr.getValue();

        else if ( name.equals("logFailedQueries") )
          logFailed = (Boolean)attr.getValue();

        else if ( name.equals("isStarted") )
          started = (Boolean)attr.getValue();

        else if ( name.equals("username") )
        {
          username = (String)attr.getValue();
          if (username==null || username.trim().length()==0) username = "N/A";
        }
        else if ( name.equals("supportedPullType") )
        {
          supportedPullType = (String)attr.getValue();
          if (supportedPullType==null || supportedPullType.trim().length()==0) supportedPullType = "N/A";
        }
        else if ( name.equals("startSoapServer") )
          startSoapServer = (Boolean)attr.getValue();

        else if ( name.equals("soapServerPort") )
          soapServerPort = (Integer)attr.getValue();
        else if ( name.equals("enable_ipv6") )
        	enableIpv6 = (Boolean)attr.getValue();

      }

      // enable_ipv6 is the only requested attribute not checked. For example, a reply holding the
      // other eight attributes but not enable_ipv6 still reaches the printout and shows
      // EnableIpv6: null.
      if (uri        == null    ||
          logAll    == null    ||
          logFailed == null    ||
          started   == null   ||
          username  == null   ||
          supportedPullType  == null ||
          startSoapServer == null ||
          soapServerPort == null )
      {
        setResult(3001,
                  "Failed to retreive some of the SOAP LEG attributes");

        return;
      }
      else
      {
        this.println("SOAP LEG :");
        this.println("==========");
        this.println("Active:   "+started);
        this.println("Url:      "+uri);
        this.println("Username: "+username);
        this.println("PullType: "+supportedPullType);
        this.println("StartSoapServer: "+startSoapServer);
        this.println("SoapServerPort: "+soapServerPort);
        this.println("EnableIpv6: "+enableIpv6);
        this.println("Logging:  ");
        this.println("\tLog all queries:    "+logAll);
        this.println("\tLog failed queries: "+logFailed);
        // Success is recorded only after every line has been printed.
        setResult(3000);
      }
    }
  }


  /**
   * Fetches twelve counters and prints them in an IPv4 section and an IPv6 section; exceptions go
   * to the handler with the statistics prefix.
   */
  private void showStatistics( SessionObject argSession, boolean argVerbose ) throws Exception
  {
    ((P3SoapExceptionHandler) getExceptionHandler()).setPrefix("Failed to display statistics ...");


    if(argVerbose) printInNewLine("Getting SOAP LEG statistics ... ");
    AttributeList atts = argSession.getAttributes(SoapLegMBean.SOAP_LEG,
            new String[] { "successfulLogins", "failedLogins", "failedQueries;", "failedCustomization","updatedPolicyLogins","concurrentQueries","concurrentQueriesHighWaterMark","successfulLoginsv6", "failedLoginsv6","failedQueriesv6","failedCustomizationv6", "updatedPolicyLoginsv6"});
    if(argVerbose) printInNewLine("done");

    // A null attribute list skips both branches below and leaves the result unset.
    if (atts!=null )
    {

      // Every counter is cast to Long, so an attribute of another type throws and the handler
      // records the failure.
      Long successfulLogins        = null;
      Long failedLogins            = null;
      Long failedQueries           = null;
      Long failedCustomization     = null;
      Long activeSessions          = null;
      Long activeSessionsHighWater = null;
      Long  updatedPolicyLogins     = null;
      Long successfulLoginsv6 = null;
      Long failedLoginsv6 = null;
      Long failedQueriesv6 = null;
      Long failedCustomizationv6 = null;
      Long  updatedPolicyLoginsv6 = null;

      Attribute    attr;
      Iterator i = atts.iterator();
      while (i.hasNext())
      {
        attr = (Attribute)i.next();
        String name = attr.getName();

        if ( name.equals("successfulLogins") )
          successfulLogins = (Long)attr.getValue();

        else if ( name.equals("failedLogins") )
          failedLogins = (Long)attr.getValue();

        else if ( name.equals("failedQueries;") )
          failedQueries = (Long)attr.getValue();

        else if ( name.equals("failedCustomization") )
          failedCustomization = (Long)attr.getValue();

        else if ( name.equals("updatedPolicyLogins") )
          updatedPolicyLogins = (Long)attr.getValue();

        else if ( name.equals("successfulLoginsv6") )
          successfulLoginsv6 = (Long)attr.getValue();

        else if ( name.equals("failedLoginsv6") )
          failedLoginsv6 = (Long)attr.getValue();

        else if ( name.equals("failedQueriesv6") )
          failedQueriesv6 = (Long)attr.getValue();

        else if ( name.equals("failedCustomizationv6") )
          failedCustomizationv6 = (Long)attr.getValue();

        else if ( name.equals("updatedPolicyLoginsv6") )
          updatedPolicyLoginsv6 = (Long)attr.getValue();

        else if ( name.equals("concurrentQueries") )
          activeSessions = (Long)attr.getValue();

        else if ( name.equals("concurrentQueriesHighWaterMark") ) 
          activeSessionsHighWater = (Long)attr.getValue();

      }


      // Only six counters are required; updatedPolicyLogins and all five IPv6 counters may be
      // missing, and each missing one then prints as null.
      if (successfulLogins        != null   &&
          failedQueries           != null   &&
          failedCustomization     != null   &&
          activeSessions          != null   &&
          activeSessionsHighWater != null   &&
          failedLogins != null )
      {
        this.println("SOAP LEG Statistics:");
        this.println("====================");
        this.println("");
        // The concurrentQueries attribute and its high-water mark are printed under these labels
        // rather than their attribute names.
        this.println("Queries in process:             "+ activeSessions);
        this.println("Max-Concurrent queries:         "+ activeSessionsHighWater);
        this.println("");
        this.println("IPV4");
        this.println("-------------------");
        this.println("Successful logins:              "+ successfulLogins);
        this.println("Failed logins:                  "+ failedLogins);
        this.println("Failed queries:                 "+ failedQueries);
        this.println("Failed package association:     "+ failedCustomization);
        this.println("Updated Policy Logins:"+"\t\t"+updatedPolicyLogins);
        this.println("");
        this.println("IPV6");
        this.println("-------------------");
        this.println("Successful logins:              "+ successfulLoginsv6);
        this.println("Failed logins:                  "+ failedLoginsv6);
        this.println("Failed queries:                 "+ failedQueriesv6);
        this.println("Failed package association:     "+ failedCustomizationv6);
        this.println("Updated Policy Logins:"+"\t\t"+updatedPolicyLoginsv6);


        setResult(3000);
      }
      else
      {
        setResult(3001,
                  "Failed to retreive some of the SOAP LEG attributes");

        return;
      }
    }
  }

  /**
   * Invokes resetStatistics with no arguments; a failing invoke throws out of run to the handler,
   * so 3000 is set only after the call returned.
   */
  private void resetStatistics( SessionObject argSession, boolean argVerbose ) throws Exception
  {
    ((P3SoapExceptionHandler) getExceptionHandler()).setPrefix("Failed to reset statistics ...");


    if(argVerbose) printInNewLine("Resetting SOAP LEG statistics ... ");

    argSession.invoke(MBeanNames.SOAP_LEG , "resetStatistics" , new Object[]{} , new String[]{});

    if(argVerbose) printInNewLine("done");

    setResult(3000);
  }

  /**
   * Reads the single version attribute and prints it as returned; a null value records 3001
   * instead.
   */
  private void showVersion( SessionObject argSession, boolean argVerbose )
  	throws Exception
	{
    ((P3SoapExceptionHandler) getExceptionHandler()).setPrefix("Failed to display information ...");


    if (argVerbose) printInNewLine("Getting SOAP version info ... ");
    // The value is cast to String, so a version attribute of another type throws to the handler.
    String versionInfo = (String)(
    		argSession.getAttribute(SoapLegMBean.SOAP_LEG, "version"));
    if(argVerbose) printInNewLine("done");

    if (versionInfo==null)
    {
      setResult(3001,
                "Failed to retreive some of the SOAP LEG attributes");

      return;
    }
    else
    {
    	println(versionInfo);
    	setResult(3000);
    }
	}
  
	/**
	 * Opens a secure RPC session to the --remote address and sets the username and password there
	 * through RpcSessionUtil. Every failure is caught here, so nothing reaches the exception
	 * handler; the result becomes 3001 and replaces the local step's 3000, while the local change
	 * stays in place.
	 */
	private void setUserOnRemoteMachine( SessionObject argSession,
																 Object[] argRemote,
																 String username,
																 String password,
																 long authLevel,
																 boolean argVerbose )
	{
		try
		{
			SessionObject remoteSo = null ;

			// A second element means --remote included a port: an address with port 9000 connects
			// to 9000, and an address alone connects to DEFAULT_ARG_PORT, 14374. The host is
			// passed in the textual form from getHostAddress.
			if ( argRemote.length > 1 )
			{
				remoteSo =
					ConnectUtils.connectRPCSecure(((InetAddress)argRemote[0]).getHostAddress(),
																				((Integer)argRemote[1]).intValue(),
																				argVerbose);
			}
			else
			{
				remoteSo =
					ConnectUtils.connectRPCSecure(((InetAddress)argRemote[0]).getHostAddress(),
																				DEFAULT_ARG_PORT,
																				argVerbose);
			}

			if ( argVerbose )
				print("setting user on remote ...");
			// The session is cast to RpcSessionObjectImpl for the call. A failure inside this
			// block is reported with the remote-specific message, while a connection failure falls
			// to the outer catch.
			try
			{
				// set user
				RpcSessionUtil.secureUsernamePasswordOperation(username,
																											 password,
																											 authLevel,
																											 "LEG:name=SoapLeg",
																											 "setUsernamePassword",
																											 (RpcSessionObjectImpl)remoteSo);

				println("set user on the remote machine");
			}
			catch(Exception ex)
			{
				this.setResult(3001,
											 "Failed to set user on remote: "+ex.getMessage());
			}
		}
		catch ( Exception e )
		{
			// Connection failures are logged with their stack trace but recorded with only the
			// exception message.
			logcat.error(e,e);
			this.setResult(3001,e.getMessage());
		}
	}

  /**
   * Sets the local username and password after rejecting null or empty values. A failing invoke is
   * caught and recorded as 3001 rather than thrown.
   */
  private void setUsernamePassword( SessionObject argSession,
                                    boolean       argVerbose,
                                    String        username,
                                    String        password )
  {
    ((P3SoapExceptionHandler) getExceptionHandler()).setPrefix("Failed to set username/password ...");

    // The length is tested without trimming, so a username of only spaces passes this check.
    if( username==null || username.length()<=0 )
    {
      setResult(3001, "Username cannot be empty");
      return;
    }
      if( password==null || password.length()<=0 )
      {
      setResult(3001, "Password cannot be empty");
      return;
      }

      if(argVerbose) printInNewLine("Setting username/password ... ");
      try{
	// The level is sent as a boxed Long with the signature type long, so the invoke matches an
	// operation with a primitive long third parameter.
	long authLevel = -1;
        argSession.invoke(SoapLegMBean.SOAP_LEG, "setUsernamePassword",
                          new Object[] { username, password,new Long(authLevel)},
                          new String[] { BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME,"long" });
      }
      catch(Exception ex)
      {
        setResult(3001, "Failed to set username/password: "+ex.getMessage());
        return;
      }
      if(argVerbose) printInNewLine("done");

      // This 3000 is what lets run go on to the remote machine.
      setResult(3000);
    }

    /**
     * Clears the local credentials by calling the same setUsernamePassword operation with a null
     * username and password. The signature still names String types because nulls carry none. An
     * invoke failure is recorded as 3001 here.
     */
    private void resetUsernamePassword( SessionObject argSession, boolean argVerbose )

    {
      ((P3SoapExceptionHandler) getExceptionHandler()).setPrefix("Failed to reset username/password ...");

      if(argVerbose) printInNewLine("Resetting username/password ... ");

      try
      {
	long authLevel = -1;
        argSession.invoke( SoapLegMBean.SOAP_LEG, "setUsernamePassword",
                           new Object[] { null, null ,new Long(authLevel)},
                           new String[] { BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME ,"long"});
      }
      catch(Exception ex)
      {
        setResult(3001,
                  "Failed to reset username/password: "+ex.getMessage());

        return;
      }
      if(argVerbose) printInNewLine("done");

      setResult(3000);
    }

		/**
		 * Connects the same way as setUserOnRemoteMachine but invokes setUsernamePassword with
		 * nulls directly on the session, so no RpcSessionObjectImpl is needed. Like that method,
		 * it catches every failure and turns it into 3001, replacing the local 3000.
		 */
		private void resetUsernameOnRemoteMachine( SessionObject argSession,
																							 Object[] argRemote,
																							 boolean argVerbose )
		{
			try
			{
				SessionObject remoteSo = null ;
	
				// The port is chosen as in setUserOnRemoteMachine: the given port if present,
				// otherwise 14374.
				if ( argRemote.length > 1 )
				{
					remoteSo =
						ConnectUtils.connectRPCSecure(((InetAddress)argRemote[0]).getHostAddress(),
																					((Integer)argRemote[1]).intValue(),
																					argVerbose);
				}
				else
				{
					remoteSo =
						ConnectUtils.connectRPCSecure(((InetAddress)argRemote[0]).getHostAddress(),
																					DEFAULT_ARG_PORT,
																					argVerbose);
				}

				if ( argVerbose )
					print("resetting user on remote ...");
				try
				{
					long authLevel = -1;
					remoteSo.invoke( SoapLegMBean.SOAP_LEG, "setUsernamePassword",
													 new Object[] { null, null ,new Long(authLevel)},
													 new String[] { BaseApi.STRING_CLASS_NAME, 
														 						  BaseApi.STRING_CLASS_NAME , "long" });
	
					println("reset user on the remote machine");
				}
				catch(Exception ex)
				{
					this.setResult(3001,
												 "Failed to set user on remote: "+ex.getMessage());
				}
			}
			catch ( Exception e )
			{
				logcat.error(e,e);
				this.setResult(3001,e.getMessage());
			}
		}

  }
