package com.lorsaza.management.clu.cmdl.p3rdrdhcpv6;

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

import org.apache.log4j.Logger;

/**
 * 
 * Implementation of the RdrDhcpV6 operations. 
 * 
 */

public class P3RdrDhcpV6Operation extends Operation {
	//---------------------------------------------------------------------
	// Declarations
	//---------------------------------------------------------------------
	/**
	 * Parent logger
	 */
    private static Logger	logcat	= Logger.getLogger(P3RdrDhcpV6Operation.class);
   
   /**
	 * Displays configuration attributes
	 */
   public static final int OPERATION_SHOW = 0;
  
   /**
 	 * Displays statistics
 	 */

   public static final int OPERATION_SHOW_STAT = 1;
   
	/**
	 * Displays version information
	 */

   public static final int OPERATION_SHOW_VERSION = 2;
   
   /**
	 * Displays policy information
	 */

   public static final int OPERATION_SHOW_POLICY = 3;
   
   /**
	 * Resets statistics
	 */

   public static final int OPERATION_RESET_STAT = 4;
   
   /**
	 * Tests a regular expression or a reduction rule
	 */
   public static final int OPERATION_REG_EXP = 5;
   public static final int OPERATION_REDUCTION = 6;
   
   
/**
 * Mapping rules input chunk size
 */
   
   private static final int MAPPING_CHUNK_SIZE=1000;

   // number of iterations when testing the reduction rule's performance
   private static final int NUMBER_OF_ITERATION_FOR_PERFORMANCE = 1000;

   /**
    * holds line separator.
    */
   public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
   /**
    * Operation type
    */

   private int myOperationType = -1;

   /**
    * The parser holding the operation parameters and attributes
    */
   private P3RdrDhcpV6Parser myParser = null;

   //---------------------------------------------------------------------
   // Constructor
   //---------------------------------------------------------------------

   /**
	 * Service Default Constructor for the RdrDhcpV6 operations. 
	 * Uses default P3RdrDhcpV6ExceptionHandler object on each operation
    * @param argOperationType [int] Operation Type
    * @param argParser [P3RdrDhcpV6Parser] Options 
    */
   
   public P3RdrDhcpV6Operation(int argOperationType, P3RdrDhcpV6Parser argParser) {
      // The default handler is made without an owner; run sets the owner before any work is done.
      this(argOperationType,argParser, new P3RdrDhcpV6ExceptionHandler());
   }
   
   //---------------------------------------------------------------------
   

     /**
	 * Service Constructor for the DHCP operations to pass parameters and to define user-defined
	 * P3RdrDhcpV6ExceptionHandler object on each operation
     * @param argOperationType [int] Operation Type
     * @param argParser [P3RdrDhcpV6Parser] Options
     * @param argExceptionHandler [P3RdrDhcpV6ExceptionHandler]
     */
    public P3RdrDhcpV6Operation(int argOperationType, P3RdrDhcpV6Parser argParser, P3RdrDhcpV6ExceptionHandler argExceptionHandler) {
       // The handler is passed to the superclass and read back with getExceptionHandler; the cast
       // in run assumes it is always a P3RdrDhcpV6ExceptionHandler.
       super(argExceptionHandler);
       // Matched against the OPERATION_ constants in run; an unmatched value makes run do nothing.
       myOperationType = argOperationType;
       // The parser also supplies the verbose, policy and detail values.
       myParser = argParser;
    }
   
   //---------------------------------------------------------------------
   
    /** 
     * main execute, executed by administrator.<br>
     * order of execution.
	 * <ol>
	 * <li>P3RdrDhcpV6ExceptionHandler Objects is added to each Operation for setting the Operation indicating the actual Result of an operation</li>
	 * <li>Retrieve Parser object, which contains the data specified in the command line options</li>
	 * <li>Logs the type of opeartion got from argOperationType</li>
	 * <li>execute operation, appropriate method according to switch(myOperationType) clause</li>
	 * <li>+ throw Exception	 </li>
	 * </ol>
     * @param argSession SessionObject
     * @throws Exception
     */
    public void run(SessionObject argSession) throws Exception {
		((P3RdrDhcpV6ExceptionHandler)getExceptionHandler()).setOperation(this); // needed for error print
		
		// All option values are read up front; policy and detail are used by showPolicy, the
		// regular expression, input and performance values by the tests.
		boolean verbose = myParser.getVerbose();
		String policy = (String)myParser.getOptionValue(P3RdrDhcpV6Parser.OPTION_POLICY);
		String strRegExp = (String)myParser.getOptionValue(P3RdrDhcpV6Parser.OPTION_REG_EXP);
		String string = (String)myParser.getOptionValue(P3RdrDhcpV6Parser.OPTION_INPUT);
		Boolean performance = (Boolean)myParser.getOptionValue(P3RdrDhcpV6Parser.OPTION_PERFORMANCE);
		Boolean detail = (Boolean)myParser.getOptionValue(P3RdrDhcpV6Parser.OPTION_DETAIL);
		// The operation type is logged at debug level only.
		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
	    switch (myOperationType) {
		  	// Case 0 shows the configuration.
		  	case OPERATION_SHOW:			
				show(argSession, verbose);
				break;
	       // Case 1 shows the statistics.
	       case OPERATION_SHOW_STAT:
	       	showStatistics(argSession, verbose);
	       	break;
	       // Case 2 shows the version.
	       case OPERATION_SHOW_VERSION:
	       	showVersion(argSession, verbose);
	       	break;
	      // Case 3 passes the raw detail value; showPolicy only checks whether it is null.
	      case OPERATION_SHOW_POLICY:			
			showPolicy(argSession, verbose,policy,detail);
			break;
	   // Case 4 resets the statistics.
	   case OPERATION_RESET_STAT:
		resetStatistics(argSession, verbose);
		break;
	   // Case 5 tests the regular expression.
	   case OPERATION_REG_EXP:
		testRegExpression(strRegExp);
		break;
	   // Case 6 tests the reduction rule on the input.
	   case OPERATION_REDUCTION:
		testReductionRule(strRegExp, string, performance);
		break;
	}
	
}

	/**
	 * Translates regular expression library to an integer type
	 * @param engine [String] Regular expression library, Gnu or Java
	 * @return [short] Regular expression library type
	 */
	
	private short translateRegExpEngine(String engine){
	
		// No engine given is treated like "jdk", which returns 1.
		if (engine == null) return 1;
		
		
		// The match is exact and case-sensitive.
		if (engine.equals("gnu")) return 0;
		if (engine.equals("jdk")) return 1;
			
		// -1 means the name is not recognized; callers must check for it.
		return -1;
			
	}
    
   //---------------------------------------------------------------------
   // toString
   //---------------------------------------------------------------------

   public String toString() {
      // Adds nothing to the inherited text.
      return super.toString();
   }

   
   //---------------------------------------------------------------------
   // show
   //---------------------------------------------------------------------
   /**
	 * Get configuration and activation attributes from an agent<br>
	 * Order of execution
	 * <ol>
	 * <li>Set the prefix to "Failed to display configuration ..."</li>
	 * <li>Get the RdrDhcpV6 LEG attributes</li>
	 * <li>Display the attributes gathered</li>
	 * <li>Sets the result of the operation, to be success when all the information retrieved properly</li>
	 * <li>+ throw Exception </li>
	 * </ol>
	 * @param argSession [SessionObject] The session between the agent and the CLU 
	 * @param argVerbose [boolean] Verbose flag, when set operation details are to be displyed 
	 * @throws Exception
 	 */
   private void show(SessionObject argSession, boolean argVerbose) throws Exception {
	
		// The separator comes from the system property, so the output differs between platforms.
		String lineSeparator = LINE_SEPARATOR;
		((P3RdrDhcpV6ExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");

		// Verbose progress messages bracket the remote call.
		if (argVerbose) println(lineSeparator + "Getting SCE-Sniffer DHCPV6 LEG info ... ");
		// These names must match the MBean attribute names exactly, including the spelling
		// "seperator"; a wrong name leaves its value null.
		AttributeList atts = argSession.getAttributes(MBeanNames.RDR_DHCPV6_LEG,
												new String[]{"isStarted", 
												"DHCPV6MessageTypes", 
												"Sub. Id option",
												"Sub. Id option format", 
												"Sub. option seperator",
												"Sub. Id manipulation",
												"optionsForPkgAssignment"});
		// Printed before the null check, so "done" can appear even when the call failed.
		if (argVerbose) println("done" + lineSeparator);
		
		// A null list counts as a failure with code 3001.
		if (atts == null){
			setResult(3001, "Failed to retrieve the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}

		// The attributes may come back in any order, so each is matched by name into these
		// variables.
		Boolean isStarted = null;		
		String[] DHCPV6MessageTypes = null;
		String[] optionsForPkgAssignment = null;
		String subId = null;
		String format = null;
		String separator = null;
		String manipulation = null;

		// Names that are not listed are ignored.
		Iterator i = atts.iterator();
		while (i.hasNext()) {
			Attribute attr = (Attribute)i.next();
			String name = attr.getName();
			
			// Each branch casts to the type the code expects; a different type from the agent
			// throws ClassCastException, which the exception handler reports.
			if (name.equals("isStarted")){
				isStarted = (Boolean)attr.getValue();
				continue;
			}
			if (name.equals("DHCPV6MessageTypes")){
				DHCPV6MessageTypes = (String[])attr.getValue();
				continue;
			}
			if (name.equals("optionsForPkgAssignment")){
				optionsForPkgAssignment = (String[])attr.getValue();
				continue;
			}
			if (name.equals("Sub. Id option")){
				subId = (String)attr.getValue();
				continue;
			}
			// toString is used here instead of a cast, so any value type is accepted; a null value
			// would throw.
			if (name.equals("Sub. option seperator")){
				separator = attr.getValue().toString();
				continue;
			}
			if (name.equals("Sub. Id option format")){
				format = (String)attr.getValue();
				continue;
			}				
			if (name.equals("Sub. Id manipulation")){
				manipulation = (String)attr.getValue();
				continue;
			}				
		}
		
		// isStarted is the only attribute that is required in every case.
		if (isStarted == null){
			setResult(3001, "Failed to retrieve some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// The text is built fully before it is printed, so a failure below prints none of it.
		StringBuffer strBuff = new StringBuffer();
			strBuff.append("SCE-Sniffer DHCPV6 LEG:"+ lineSeparator);
			strBuff.append ("=======================" + lineSeparator);
			strBuff.append ("Active:    " + isStarted + lineSeparator);

			// The other fields are required only while the LEG is active; an inactive LEG prints
			// only the header and the Active line.
			if (isStarted.booleanValue()){
				// Manipulation is optional and is not checked here.
				if (DHCPV6MessageTypes == null || optionsForPkgAssignment ==null || subId == null
				|| format == null || separator == null){
					setResult(3001, "Failed to retrieve some of the SCE-Sniffer DHCPV6 LEG attributes");
					return;
				}
			 strBuff.append ("DHCPV6 message types:" + lineSeparator);
	
			// An empty array prints just the heading line.
			for (int i1=0; i1<DHCPV6MessageTypes.length; i1++)
					strBuff.append( '\t' + DHCPV6MessageTypes[i1] + lineSeparator);
			 strBuff.append ("DHCPV6 options with package information:" + lineSeparator);
	
			for (int i1=0; i1<optionsForPkgAssignment.length; i1++)
					strBuff.append( '\t' + optionsForPkgAssignment[i1] + lineSeparator);
			
					strBuff.append("Subscriber ID:  " + lineSeparator +
			               	"\tOption:       " + subId + lineSeparator +
			               	"\tSeparator:    " + separator + lineSeparator +
			               	"\tFormat:       " + format + lineSeparator);
			
			 	// The manipulation line is printed only when that attribute is present.
			 	if (manipulation != null)			  
			   		strBuff.append("Subscriber ID " + manipulation + lineSeparator);
			}

		// Success, code 3000, is set only after printing.
		println(strBuff.toString());
		setResult(3000);			 	
	 }
		
	  //---------------------------------------------------------------------

	   
	   //---------------------------------------------------------------------
	   // showStatistics
	   //---------------------------------------------------------------------
	 /**
	 * Get an RdrDhcpV6 LEG statistical data and redirection events from an agent<br>
	 * Order of execution
	 * <ol>
	 * <li>Set the prefix to "Failed to display statistics ..."</li>
	 * <li>Display "Getting SCE-Sniffer DHCPV6 LEG statistics" if verbose flag is provided</li>
	 * <li>Sets the ';isStarted' flag acccordingly and exists if the LEG has not initialized yet</li>
	 * <li>Retrieves ErrorCounters, DebugCounters & DebugCounters from Statistics External Interface</li>
	 * <li>Sets the Statistics Attributes gathered</li>
	 * <li>Sets the result of the operation, to be success when all the information retrieved properly</li>
	 * <li>+ throw Exception </li>
	 * </ol>
	 * @param argSession [SessionObject] The session between the agent and the CLU 
	 * @param argVerbose [boolean] Verbose flag, when set operation details are to be displayed 
	 * @throws Exception
	 */
   private void showStatistics(SessionObject argSession, boolean argVerbose) throws Exception { 
		
		((P3RdrDhcpV6ExceptionHandler)getExceptionHandler()).setPrefix("Failed to display statistics ...");
		
		// Verbose progress message, printed before the remote call.
		if (argVerbose)  println (LINE_SEPARATOR + "Getting SCE-Sniffer DHCPV6 LEG statistics ... ");
		
		// A missing LEG attribute returns null, which is reported as a failure.
		Boolean isStarted = (Boolean)argSession.getAttribute(MBeanNames.RDR_DHCPV6_LEG, "isStarted");
		if (isStarted == null){
			setResult(3001, "Failed to retrieve some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// An inactive LEG is a success, code 3000, and no counters are fetched.
		if (!(isStarted.booleanValue())){
			println("SCE-Sniffer DHCPV6 LEG is not active");
			setResult(3000);
			return;
		}
		
//			 get Error, Debug,Info counters
		Arguments[] args = (Arguments[])argSession.invoke(MBeanNames.STATISTICS,
														"getCounters",
														new Object[] { "RdrDhcpV6Leg" },
														new String[] { "java.lang.String" });
		// Exactly three entries are expected; any other count fails even though only the first is
		// read.
		if (args == null || args.length != 3){
			setResult(3001, "Failed to retrieve some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// Only the first counter set is used.
		Arguments counters = args[0];
		
		// Counter keys carry the "RdrDhcpV6Leg." prefix; a key that is missing makes its count
		// null.
		Long receivedRdrsCount = (Long) counters.get("RdrDhcpV6Leg.receivedRdrs");
		Long invalidRdrsCount = (Long) counters.get("RdrDhcpV6Leg.invalidRdrs");
		Long noSubIdOptionRdrsCount = (Long) counters.get("RdrDhcpV6Leg.noOption37Rdrs");
		Long loginRdrsCount = (Long) counters.get("RdrDhcpV6Leg.loginRdrs");
		Long logoutRdrsCount = (Long) counters.get("RdrDhcpV6Leg.logoutRdrs");
		Long loginErrorRdrsCount = (Long) counters.get("RdrDhcpV6Leg.loginErrorRdrs");
		Long logoutErrorRdrsCount = (Long) counters.get("RdrDhcpV6Leg.logoutErrorRdrs");

		
		// Any missing counter fails the whole operation before anything is printed.
		if ( receivedRdrsCount == null || invalidRdrsCount == null
		|| noSubIdOptionRdrsCount == null || loginRdrsCount == null
		|| logoutRdrsCount	== null || loginErrorRdrsCount	== null
		|| logoutErrorRdrsCount == null){
			setResult(3001, "Failed to retrieve some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// Nothing is printed unless all seven counters are present.
		println("SCE-Sniffer DHCPV6 LEG statistics");
		println("=================================");
		println("Received DHCPV6 RDRs:                           " + receivedRdrsCount);
		println("RDRs for DHCPV6 initial login or lease renewal: " + loginRdrsCount);
		println("RDRs for DHCPV6 release:                        " + logoutRdrsCount);
		println("Invalid DHCPV6 RDRs:                            " + invalidRdrsCount);
		println("number of DHCPV6 RDRs without subscriber Id:    " + noSubIdOptionRdrsCount);
		println("Failed Logins :                                 " + loginErrorRdrsCount);
		println("Failed logouts:                                 " + logoutErrorRdrsCount);

		
		// Success, code 3000.
		setResult(3000);

	}
 //---------------------------------------------------------------------

   
   //---------------------------------------------------------------------
 /**
	 * Reset an RdrDhcpV6 LEG statistical data<br>
	 * Order of execution
	 * <ol>
	 * <li>Set the prefix to "Failed to reset statistics ..."</li>
	 * <li>Display "Resetting SCE-Sniffer DHCPV6 LEG statistics" if verbose flag is provided</li>
	 * <li>Sets the ';isStarted' flag acccordingly and exists if the LEG has not initialized yet</li>
	 * <li>Removes all the ErrorCounters, DebugCounters & DebugCounters set under the inquiry of RdrDhcpV6Leg</li>
	 * <li>Sets the result of the operation, to be success when all the information retrieved properly</li>
	 * <li>+ throw Exception </li>
	 * </ol>
	 * @param argSession [SessionObject] The session between the agent and the CLU 
	 * @param argVerbose [boolean] Verbose flag, when set operation details are to be displyed 
	 * @throws Exception
	 */
   private void resetStatistics(SessionObject argSession, boolean argVerbose) throws Exception {
	
		   ((P3RdrDhcpV6ExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset statistics ...");
		   
		   // Verbose progress message for the reset.
		   if (argVerbose) printInNewLine("Resetting SCE-Sniffer DHCPV6 LEG statistics ... ");
			
		// The same isStarted check as in showStatistics.
		Boolean isStarted = (Boolean)argSession.getAttribute(MBeanNames.RDR_DHCPV6_LEG, "isStarted");
		if (isStarted == null){
			setResult(3001, "Failed to retreive some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// An inactive LEG counts as success, and nothing is reset.
		if (!(isStarted.booleanValue())){
			printInNewLine("SCE-Sniffer DHCPV6 LEG is not active");
			setResult(3000);
			return;
		}
	
		// reset Error, Debug,Info counters
		argSession.invoke(MBeanNames.STATISTICS,
						"resetCounters",
						new Object[] { "RdrDhcpV6Leg" },
						new String[] { "java.lang.String" });
					
		// Printed only after the reset call returns without throwing; failures go to the exception
		// handler.
		if (argVerbose) printInNewLine("done");
		
		// The reset call's return value is not checked.
		setResult(3000);

	}
 //---------------------------------------------------------------------
   

   
   //---------------------------------------------------------------------
 /**
	 * Get an SCE version details<br>
	 * Order of execution
	 * <ol>
	 * <li>Set the prefix to "Failed to display information ..."</li>
	 * <li>Get the RdrDhcpV6 LEG version attribute</li>
	 * <li>Sets the result of the operation, to be success when all the information retrieved properly</li>
	 * <li>+ throw Exception </li>
	 * </ol>
	 * @param argSession [SessionObject] The session between the agent and the CLU 
	 * @param argVerbose [boolean] Verbose flag, when set operation details are to be displayed 
	 * @throws Exception
	 */
   private void showVersion(SessionObject argSession, boolean argVerbose) throws Exception {
	  
		// The separator comes from the system property.
		String lineSeparator = LINE_SEPARATOR;
	   
	  	((P3RdrDhcpV6ExceptionHandler)getExceptionHandler()).setPrefix("Failed to display information ...");
	   
		if (argVerbose) println(lineSeparator + "Getting SCE-Sniffer DHCPV6 LEG version info ... ");
		// The version must be a String, or the cast fails.
		String versionInfo = (String)argSession.getAttribute(MBeanNames.RDR_DHCPV6_LEG, "version");
		
		// Printed before the null check, like in show.
		if (argVerbose) println("done" + lineSeparator);
		
		// A null version is a failure, code 3001.
		if (versionInfo == null){
			setResult(3001, "Failed to retrieve some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// The version text is printed as it is returned.
		println(versionInfo);

		// Success, code 3000.
		setResult(3000);	 
   }
   //---------------------------------------------------------------------
   
   /**
    * Show policy information.
    * @param argSession [SessionObject]
    * @param argVerbose [boolean]
    * @param policy [String] policy name, if null then show all policies
    * @param detail [Boolean] if detail on mapping table is required
    * @throws Exception
    */
   private void showPolicy(SessionObject argSession, boolean argVerbose,String policy,Boolean detail) throws Exception { 

		((P3RdrDhcpV6ExceptionHandler)getExceptionHandler()).setPrefix("Failed to display policy ...");
		// Any non-null value, even false, turns on the mapping output, because only null is
		// checked.
		boolean showMapping = (detail != null);
		// The mapping table is fetched for one named policy only, so detail without a policy is
		// refused before any remote call.
		if ((showMapping) && (policy == null)) {
			setResult(3001, "Policy attribute must be defined when using --detail operation");
			return;
		}
	    
		// Verbose progress message, printed before the remote calls.
		if (argVerbose) println( LINE_SEPARATOR + "Getting SCE-Sniffer DHCPV6 LEG policies ... ");
		
		// The same isStarted check as in the other operations.
		Boolean isStarted = (Boolean)argSession.getAttribute(MBeanNames.RDR_DHCPV6_LEG, "isStarted");
		if (isStarted == null){
			setResult(3001, "Failed to retreive some of the SCE-Sniffer DHCPV6 LEG attributes");
			return;
		}
		
		// An inactive LEG counts as success, and no policies are read.
		if (!(isStarted.booleanValue())){
			println("SCE-Sniffer DHCPV6 LEG is not active");
			setResult(3000);
			return;
		}
		
	
		// A named policy that fails stops here; its 3001 result is already set.
		if (policy != null){
			if (getPolicy(argSession, argVerbose,policy, showMapping) == 3001)
				return;
		}
		else{
	//	get the list of available policies here
			String[] policyList = (String[])argSession.invoke(MBeanNames.RDR_DHCPV6_LEG, "getPolicyNames", null, null);
			// With no policy given, every policy is shown; a failure on one does not stop the
			// loop, but the 3000 set below overwrites its 3001.
			for (int i=0;i< policyList.length;i++ )
				getPolicy(argSession, argVerbose,policyList[i], showMapping);
	
		}
		// Success, code 3000.
		setResult(3000);
   
   }
   //---------------------------------------------------------------------
   
   /**
    * Translate invoke getPolicyInfo output
    * @param argSession [SessionObject]
    * @param argVerbose [boolean]
    * @param policyName [String]
    * @param showMapping [boolean] if the mapping table is to be displayed too
    * @return int
    * @throws InstanceNotFoundException
    * @throws MBeanException
    * @throws ReflectionException
    * @throws ConnectionDownException
    */
   private int getPolicy (SessionObject argSession, boolean argVerbose,String policyName, boolean showMapping )throws InstanceNotFoundException,MBeanException,ReflectionException,ConnectionDownException {
	   	// Returns 3000 or 3001, matching the result it sets, so callers can stop on failure.
	   	String[] mappingResult;
	   	String policyResult;
	   	
	    // Verbose message naming the policy being read.
	    if (argVerbose) println("Getting values for policy " + policyName);
//		   	get policy	data
		policyResult = (String)argSession.invoke(MBeanNames.RDR_DHCPV6_LEG, 
											"getPolicyInfo",
											new Object[] {policyName},
											new String[] { "java.lang.String" });
		
		// A null reply is read as "the policy does not exist".
		if (policyResult == null) {
			setResult(3001, "Failed to retrieve policy information, policy '" + policyName + "' does not exist in the system");
			return 3001;
		}
		
		// The buffer holds the policy text; it is reused below for each chunk of mappings.
		StringBuffer strBuff = new StringBuffer();
		String lineSeparator = LINE_SEPARATOR;
	
		// Repeats the check above, so it can never be true here.
		if (policyResult == null){
			setResult(3001, "Failed to retrieve " + policyName +" policy information");
			return 3001;			
		}	
		// The policy text is printed before any mappings.
		strBuff.append(policyResult + lineSeparator);
		println(strBuff.toString());

		// Without detail, only the policy text is shown.
		if (!showMapping) return 3000;
		
	
	    
//	    dhcp detail mapping table
		
		try {
			// Any exception from the mapping calls is turned into 3001 here, instead of going to
			// the exception handler.
			strBuff = new StringBuffer();

			// Mappings are fetched in chunks of MAPPING_CHUNK_SIZE (1000) so the whole table is
			// not sent in one reply.
			mappingResult = getMappingsFirst(argSession, policyName,MAPPING_CHUNK_SIZE);
			// A null reply would throw here; that is caught below and reported as 3001.
			for (int i=0; i<mappingResult.length; i++){
					strBuff.append(mappingResult[i] + lineSeparator);
			}
			// Each chunk is printed as soon as it arrives.
			println(strBuff.toString());

			// An empty chunk ends the listing, so the last pass prints an empty line; if the first
			// chunk is empty, getMappingsNext is never called.
			while(mappingResult.length>0){
						strBuff = new StringBuffer();
						// The agent keeps the paging position; this code sends only the policy
						// name and the size.
						mappingResult = getMappingsNext(argSession, policyName,MAPPING_CHUNK_SIZE);
						for (int i=0; i<mappingResult.length; i++){
								strBuff.append(mappingResult[i] + lineSeparator);
						}
						// Each chunk gets its own line break from println.
						println(strBuff.toString());
			}
	    }
	    catch (Exception e) {
	    	// A failure part way through leaves the chunks already printed on screen.
	    	setResult(3001, "Failed to retrieve " + policyName +" mapping table list");
			return 3001;	    	
	    }			
		   	
	    // 3000 means the policy text and any mappings were printed.
	    return 3000;
   
   }   
   //---------------------------------------------------------------------
   
   /**
    * Get the first 'maxRules' rules.
    * @param argSession [SessionObject]
    * @param policyName [String]
    * @param maxRules
    * @return String[]
    * @throws InstanceNotFoundException
    * @throws MBeanException
    * @throws ReflectionException
    * @throws ConnectionDownException
    */
   private String[] getMappingsFirst (SessionObject argSession, String policyName,  int maxRules)throws InstanceNotFoundException,MBeanException,ReflectionException,ConnectionDownException {
   // The signature strings must match the MBean operation exactly; the Integer is boxed to match
   // "java.lang.Integer".
   return (String[])argSession.invoke(MBeanNames.RDR_DHCPV6_LEG,
   						  "getPolicyMappingsFirst",
						  new Object[] { policyName,new Integer(maxRules)},
						  new String[] { "java.lang.String",  "java.lang.Integer" });

   }
   //---------------------------------------------------------------------
   
   /**
    * Get next 'maxRules' rules.
    * @param argSession [SessionObject]
    * @param policyName [String]
    * @param maxRules
    * @return String[]
    * @throws InstanceNotFoundException
    * @throws MBeanException
    * @throws ReflectionException
    * @throws ConnectionDownException
    */
   private String[] getMappingsNext (SessionObject argSession, String policyName,  int maxRules)throws InstanceNotFoundException,MBeanException,ReflectionException,ConnectionDownException {
   // Must be called only after getMappingsFirst for the same policy, since it asks for the next
   // chunk.
   return (String[])argSession.invoke(MBeanNames.RDR_DHCPV6_LEG,
							"getPolicyMappingsNext",
							new Object[] { policyName,new Integer(maxRules)},
							new String[] { "java.lang.String",  "java.lang.Integer" });
   }
   //---------------------------------------------------------------------
   
   /**
    * Test the regular expression and display whether it is valid.
    * @param regExpList [String] the regular expression pattern to check
    */
   private void testRegExpression(String regExpList) {
		RegExpUtility regExpUtility = new RegExpUtility("P3RdrDhcpV6Operation");

		RegExpUtility.RegExpResult result = regExpUtility.checkPatternValidity(regExpList);
		if (result.returnCode == 1) {
			printInNewLine('\'' + regExpList + "' is a valid regular expression pattern");
		} else {
			printInNewLine('\'' + regExpList + "' is an invalid regular expression pattern");
			printInNewLine("Exception: " + (result.result == null ? "null" : result.result));
		}

		// Success, code 3000, as the test itself ran.
		setResult(3000);
   }
   //---------------------------------------------------------------------
   
   /**
    * Test the reduction rule on the input and display its result.
    * @param regExpStr [String] the reduction rule
    * @param string [String] the input to reduce
    * @param _performance [Boolean] if the time the rule takes is to be displayed too
    */
   private void testReductionRule(String regExpStr, String string, Boolean _performance) {
		RegExpUtility regExpUtility = new RegExpUtility("P3RdrDhcpV6Operation");

		StringBuffer strBuffResult = new StringBuffer();
		boolean result = regExpUtility.testReductionRule(regExpStr, string, _performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, strBuffResult);
		printInNewLine(strBuffResult.toString());
		if (result)
			setResult(3000);
		else
			setResult(3001);
   }
   
   
   //---------------------------------------------------------------------

}
