/*
 * Runs one quota manager command, chosen by an operation code given at construction, reading its
 * arguments from a parser and calling the quota manager and statistics MBeans through a session.
 * run switches on the code to a private handler. Each handler sets the exception handler's message
 * prefix, optionally prints a progress line, and calls performValidityCheck, which stops the
 * handler unless the manager's isStarted attribute is true. Handlers then invoke MBean operations
 * by name with explicit signature arrays, print what comes back and record a result code through
 * setResult. The subscriber listings fetch at most MAX_SEARCH_NUM names per call, passing the last
 * name of a full page as the cursor for the next call.
 */
package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lanravo.vlink.VLinkMngrMBean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Every handler casts getExceptionHandler() to P3QmExceptionHandler; both constructors hand the
 * superclass an instance of that type.
 */
public class P3QmOperation extends Operation
{
	private static Logger logcat = Logger.getLogger(P3QmOperation.class);

	/**
	 * Codes passed to the constructor that select the branch taken in run; REPLENISH, SET_QUOTA
	 * and ADD_QUOTA all go to changeQuota, and a value outside 0 to 12 matches no case, so run
	 * returns without output or a result.
	 */
	public static final int OPERATION_SHOW_CONFIG			 = 0;
	public static final int OPERATION_SHOW_QUOTA			 = 1;
	public static final int OPERATION_SHOW_CONNECTIONS 		 = 2;
	public static final int OPERATION_SHOW_STAT 			 = 3;
	public static final int OPERATION_REPLENISH 			 = 4;
	public static final int OPERATION_GET_QUOTA 			 = 5;
	public static final int OPERATION_ENABLE_LOGGING 		 = 6;
	public static final int OPERATION_DISABLE_LOGGING 		 = 7;
	public static final int OPERATION_RESET_STAT 			 = 8;
	public static final int OPERATION_SET_QUOTA 			 = 9;
	public static final int OPERATION_ADD_QUOTA 			 = 10;
	public static final int OPERATION_SHOW_BREACH_SUBS		 = 11;
	public static final int OPERATION_SHOW_PENALTY_SUBS		 = 12;

	/**
	 * Page size for subscriber listings. A page holding exactly this many names is taken to mean
	 * more may follow, so a total of 2000 needs a third call that comes back empty before the loop
	 * stops.
	 */
	private static final int MAX_SEARCH_NUM = 1000;

 /**
  * The -1 default matches no case in run; the constructor always replaces it.
  */
 private int myOperationType = -1;
 private P3QmParser myParser = null;

 public String toString()
 {
	return super.toString();
 }

 /**
  * Uses a new P3QmExceptionHandler, so errors are reported with the prefixes the handlers set on
  * it.
  */
 public P3QmOperation(int argOperationType, P3QmParser argParser)
 {
	this(argOperationType, argParser, new P3QmExceptionHandler());
 }

 public P3QmOperation(int argOperationType,
	P3QmParser argParser,
	P3QmExceptionHandler argExceptionHandler)
 {
	super(argExceptionHandler);
	myOperationType = argOperationType;
	myParser = argParser;
 }

 /**
  * Registers this operation with the exception handler before dispatching, so the handler is
  * linked to it before any MBean call can throw.
  */
 public void run(SessionObject argSession)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setOperation(this);

	boolean verbose = myParser.getVerbose();

	// The detail flag stays false unless the parser holds a value for the option, which must then
	// be a Boolean.
	boolean detail = false;
	if (myParser.getOptionValue(P3QmParser.OPTION_STATUS_DETAIL) != null)
		detail = ((Boolean)myParser.getOptionValue(P3QmParser.OPTION_STATUS_DETAIL)).booleanValue();
	
	logcat.debug("run() called: type="+myOperationType+" ver="+verbose);
	switch (myOperationType)
	{
		case OPERATION_SHOW_CONFIG:
		{
			// A null package is passed on and selects the no-argument form of
			// getQuotaProfilesAsString.
			Integer pkg = (Integer)myParser.getOptionValue(P3QmParser.OPTION_PACKAGE);
			showConfig(argSession, pkg, verbose);
			return;
		}


		case OPERATION_SHOW_QUOTA:
		{
			String subscriber = (String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER);
			showQuota(argSession, subscriber, detail, verbose);
			return;
		}

		case OPERATION_SHOW_CONNECTIONS:
		{
			String sceName = (String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME);
			showConnections(argSession, sceName, verbose);
			return;
		}

		case OPERATION_SHOW_STAT:
		{
			String sceName = (String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME);
			showStatistics(argSession, sceName, verbose, detail);
			return;
		}

		case OPERATION_ENABLE_LOGGING:
		{
			String subscriber = (String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER);
			enableLogging(argSession, subscriber, verbose);
			return;
		}

		case OPERATION_DISABLE_LOGGING:
		{
			String subscriber = (String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER);
			disableLogging(argSession, subscriber, verbose);
			return;
		}


		case OPERATION_GET_QUOTA:
		{
			String subscriber = (String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER);
			String sceName = (String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME);
			getQuota(argSession, subscriber, detail, sceName, verbose);
			return;
		}


		case OPERATION_RESET_STAT:
		{
			String sceName = (String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME);
			resetStatistics(argSession, sceName, verbose);
			return;
		}


		case OPERATION_REPLENISH:
		{
			String subscriber = (String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER);
			// Replenish passes no buckets; changeQuota asks for buckets only for the set and add
			// operations.
			changeQuota(argSession, subscriber, null, detail, verbose, myOperationType);
			return;
		}

		case OPERATION_SET_QUOTA:
		case OPERATION_ADD_QUOTA:
		{
			String subscriber = (String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER);
			// The bucket option arrives as Properties whose keys are bucket ids and whose values
			// are amounts, both as strings.
			Properties buckets = (Properties)myParser.getOptionValue(P3QmParser.OPTION_BUCKET_ID);
			changeQuota(argSession, subscriber, buckets, detail, verbose, myOperationType);
			return;
		}

		case OPERATION_SHOW_BREACH_SUBS:
		{
			// With a profile name, the listing pages through each package linked to that profile;
			// without one, it pages through the manager-wide breach list.
			String quotaProfile = (String)myParser.getOptionValue(P3QmParser.OPTION_PROFILE_NAME);
			if(quotaProfile != null) 
				showBreachSubscribersPerProfile(argSession, quotaProfile, verbose);
			else
				showBreachSubscribers(argSession, verbose);
			return;
		}
		case OPERATION_SHOW_PENALTY_SUBS:
		{
			String quotaProfile = (String)myParser.getOptionValue(P3QmParser.OPTION_PROFILE_NAME);
			// The profile may be null here; showPenaltySubscribers then fetches every profile name
			// and lists each one.
			showPenaltySubscribers(argSession, quotaProfile, verbose);
			return;
		}
	}
 }

 /**
  * Prints each quota profile description, for one package or for all, after a blank-line
  * separator.
  */
 private void showConfig(SessionObject argSession, Integer pkg, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	// The package chooses the MBean overload: the empty signature when null, otherwise a signature
	// naming java.lang.Integer.
	String[] quotaProfiles = null;
	if(pkg == null)
		quotaProfiles = ((String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, "getQuotaProfilesAsString", new Object[] {}, new String[] {}));
	else
		quotaProfiles = ((String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, "getQuotaProfilesAsString", new Object[] { pkg}, new String[] { "java.lang.Integer" }));

	// A null or empty array prints "no quota profile" and records 3001 instead of 3000.
	if (quotaProfiles == null || quotaProfiles.length == 0)
	{
		println("no quota profile");
		setResult(3001);
		return;
	}
	for (int i = 0; i < quotaProfiles.length; i++)
	{
		println(quotaProfiles[i]);
		println("");
	}

	setResult(3000);
 }


 /**
  * Prints the manager's formatted quota state for one subscriber, with extra detail when
  * requested.
  */
 private void showQuota(SessionObject argSession, String subscriber, boolean details, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;


	// The signature names the primitive boolean while the argument is passed as the Boolean
	// wrapper, which JMX invocation accepts for primitive parameters.
	String formattedString = ((String)argSession.invoke(MBeanNames.QUOTA_MANAGER,
				"getFormattedQuotaState", new Object[] { subscriber, (details ? Boolean.TRUE : Boolean.FALSE) }, new String[] { "java.lang.String", "boolean" }));
	// A null reply prints a message but still records 3000.
	if (formattedString == null)
		println("No quota information exist for the subscriber");
	else
		println(formattedString);
	setResult(3000);
 }


 /**
  * Same as the four-argument form but passes the SCE name as a third argument; in this class only
  * getQuota calls it, after the status query reports that the SCE sent a status.
  */
 private void showQuota(SessionObject argSession, String subscriber, boolean details, boolean argVerbose, String sceName)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	String formattedString = ((String)argSession.invoke(MBeanNames.QUOTA_MANAGER,
				"getFormattedQuotaState", new Object[] { subscriber, (details ? Boolean.TRUE : Boolean.FALSE), sceName }, new String[] { "java.lang.String", "boolean", "java.lang.String" }));
	if (formattedString == null)
		println("No quota information exist for the subscriber");
	else
		println(formattedString);

	setResult(3000);
 }

 /**
  * Lists breach subscribers for a single profile by placing the name in a one-element array and
  * summing per-profile counts.
  */
 private void showBreachSubscribersPerProfile(SessionObject argSession, String quotaProfile, boolean argVerbose)
		throws Exception
 {
	 ((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");

	if (argVerbose)
		printInNewLine("Getting Quota Manager Breach Subscribers ... ");

	if (!performValidityCheck(argSession, argVerbose))
		return;

	String[] quotaProfileList =  new String[1];
	quotaProfileList[0] = quotaProfile;
			

	if (argVerbose)
		printInNewLine("For each quota and package, getting the subscriber list ... ");
	int numberOfPrintedSubs= 0;
	for (int i = 0; i < quotaProfileList.length; i++)
		numberOfPrintedSubs += showBreachSubscribersPerQuotaProfile(argSession, quotaProfileList[i], argVerbose);

	// The helper returns -1 when the package lookup fails; that value matches none of these
	// branches, so no summary line is printed.
	if(numberOfPrintedSubs==0)
		println("System did not find any Subscribers in Breach");
	else if (numberOfPrintedSubs==1)
		println("System found single subscriber");
	else if (numberOfPrintedSubs>1)
		println("System found "+numberOfPrintedSubs +" subscribers");

	setResult(3000);
 }


 /**
  * Lists every subscriber in breach across the manager, one page of up to MAX_SEARCH_NUM names per
  * getSubscribersInBreach call, then prints the total.
  */
 private void showBreachSubscribers(SessionObject argSession, boolean argVerbose)
 throws javax.management.InstanceNotFoundException,
	javax.management.MBeanException,
	javax.management.ReflectionException,
	com.lorsaza.management.framework.client.ConnectionDownException,
	javax.management.AttributeNotFoundException
 {
	 ((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");

	if (argVerbose)
		printInNewLine("Getting Quota Manager Breach Subscribers ... ");

	if (!performValidityCheck(argSession, argVerbose))
		return;

	// A null cursor asks for the first page.
	String iter = null;
	boolean stop = false;
 	String[] subsName = null;
	int maxAtATime = MAX_SEARCH_NUM;
	Integer maxAtATimeAsInteger = new Integer(maxAtATime);
	String functionName="getSubscribersInBreach";
	int numOfSubs = 0;
	// page through the results; a full page means more may follow after its last entry
	while(!stop)
	{{
		subsName = ((String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, functionName,
			new Object[] {maxAtATimeAsInteger, iter}, new String[] {Integer.class.getName(), String.class.getName()}));
		if(subsName != null && subsName.length > 0)
 		{
			numOfSubs += subsName.length;
			if (argVerbose)
				printInNewLine("going to print "+subsName.length+" subs");
	   			printSubscribers(subsName);
			// Example: with 2500 subscribers the pages hold 1000, 1000 and 500 names; the first
			// two set the cursor to the element at index 999, and the short third page stops the
			// loop after 2500 names.
			if(subsName.length != MAX_SEARCH_NUM)
				stop=true;
			else
			    iter = subsName[MAX_SEARCH_NUM-1];
		}
		else
			stop=true;
 	}}
	// The total printed is the sum of all page sizes.
	if(numOfSubs == 0)
		printInNewLine("System did not find any subscriber");
	else
		printInNewLine("System found "+numOfSubs +" subscribers");
	
	setResult(3000);
 }

 /**
  * Fetches all quota profile names with null argument and signature arrays; any exception is
  * logged and turned into a null return, which showPenaltySubscribers reports as a 3001 result.
  */
 private String[] getQuotaProfileNames(SessionObject argSession, boolean argVerbose)
 {
	String[] sceQuotaUpdateResult=null;
	try{
		sceQuotaUpdateResult = ((String[])argSession.invoke(MBeanNames.QUOTA_MANAGER,
										"getQuotaProfileNames", null, null));
	}
	catch(Exception e){
		if (argVerbose)
			printInNewLine("Error in getQuotaProfileNames " + e.getMessage());
		logcat.error(e, e);
		return null;
	}

	return sceQuotaUpdateResult;
 }
 /**
  * Fetches the package ids linked to a profile; any exception is logged and yields null, which
  * both per-profile listing helpers check before paging.
  */
 private int[] getPackagesRelatedToQuotaProfile(SessionObject argSession, String profileName, boolean argVerbose)
 {
	int[] sceQuotaUpdateResult=null;
	try{
		if (argVerbose)
			printInNewLine("Get packages related to Quota Profile " + profileName + " ... ");
		sceQuotaUpdateResult = ((int[])argSession.invoke(MBeanNames.QUOTA_MANAGER, "getPackagesRelatedToQuotaProfile", new Object[]{profileName}, new String[]{"java.lang.String"}));
	}
	catch(Exception e){
		if (argVerbose)
			printInNewLine("Error in getQuotaProfileNames " + e.getMessage());
		logcat.error(e, e);
		return null;
	}


	return sceQuotaUpdateResult;
 }

 /**
  * Lists subscribers in penalty for one profile, or for every profile when none is given, then
  * prints a summary based on the summed count.
  */
 private void showPenaltySubscribers(SessionObject argSession, String quotaProfile, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");

	if (argVerbose)
		printInNewLine("Getting Quota Manager Breach Subscribers ... ");

	if (!performValidityCheck(argSession, argVerbose))
		return;

	// A given profile becomes a one-element list, so both cases share the loop below.
	String[] quotaProfileList;
	if(quotaProfile != null) {
		quotaProfileList = new String[1];
		quotaProfileList[0] = quotaProfile;
	}
	else
	{
		if (argVerbose)
			printInNewLine("Getting Quota Profile Names ... ");
		quotaProfileList =  getQuotaProfileNames(argSession, argVerbose);
		// A failed name lookup records 3001 with a message and prints no summary.
		if (quotaProfileList == null)
		{
			setResult(3001, "Failed to get quota profile names");
			return;
		}
	}

	if (argVerbose)
		printInNewLine("For each quota and package, getting the subscriber list ... ");

	int numOfPrintedSubs = 0;
	for (int i = 0; i < quotaProfileList.length; i++)
		numOfPrintedSubs += showPenaltySubscribersPerQuotaProfile(argSession, quotaProfileList[i], argVerbose);
	if(numOfPrintedSubs==0)
		println("System did not find any Subscribers in Penalty");
	else if (numOfPrintedSubs==1)
		println("System found single subscriber");
	else if (numOfPrintedSubs>1)
		println("System found "+numOfPrintedSubs +" subscribers");
	setResult(3000);
 }

 /**
  * Returns true only when the quota manager's isStarted attribute is Boolean.TRUE; errors from
  * reading the attribute propagate to the caller of run. It sets the prefix itself, replacing the
  * one the calling handler set just before.
  */
 private boolean performValidityCheck(SessionObject argSession, boolean argVerbose)
  throws AttributeNotFoundException,
	javax.management.InstanceNotFoundException,
	MBeanException,
	ReflectionException,
	ConnectionDownException
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");

	Boolean isStarted =
		((Boolean)argSession.getAttribute(MBeanNames.QUOTA_MANAGER, "isStarted"));

	// A missing attribute value records 3001 with a message.
	if (isStarted == null)
	{
		setResult(3001,
				"Cannot get quota status");
		return false;
	}

	// An inactive manager is reported in the output but records 3000, so callers return without
	// setting another result.
	if (isStarted.booleanValue() == false)
	{
		println("Quota Manager is not active");
		setResult(3000);
		return false;
	}
	return true;
 }

 /**
  * Pages through getSubscribersInPenalty for every package linked to the profile, printing each
  * page, and returns how many names were printed.
  */
 private int showPenaltySubscribersPerQuotaProfile(SessionObject argSession, String profileName, boolean argVerbose) throws Exception
 {
	int[] packageList = getPackagesRelatedToQuotaProfile(argSession, profileName, argVerbose);
	// When the package lookup fails, a message is printed and 1 is returned to the caller's sum.
	if(packageList ==null)
	{
		printInNewLine("System did not find any packages related to quota profile " + profileName);
		return 1;
	}

	String[] subsName=null;
	boolean stop = false;
	int maxAtATime = MAX_SEARCH_NUM;
	Integer maxAtATimeAsInteger = new Integer(maxAtATime);
	// The time is captured once, so every package and page in this call is queried against the
	// same instant.
	Long currentTime=new Long(System.currentTimeMillis());
	String operationName = "getSubscribersInPenalty";
	int numberOfPrintedSubs = 0;
	for (int i = 0; i < packageList.length; i++)
	{
		if (argVerbose)
			printInNewLine("Get subs related to package  " + packageList[i] + " ... ");

		// The cursor and stop flag are reset per package so each package's listing starts from its
		// first page.
		String iter = null;
		stop = false;
		while(!stop)
		{
			subsName = ((String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, operationName,
				new Object[] {new Integer(packageList[i]), currentTime, maxAtATimeAsInteger, iter}, new String[] {Integer.class.getName(), Long.class.getName(), Integer.class.getName(), String.class.getName()}));
			if(subsName != null && subsName.length > 0)
			{
				numberOfPrintedSubs += subsName.length;
				if (argVerbose)
					printInNewLine("going to print "+subsName.length+" subs");
				printSubscribers(subsName);
				// A short page ends this package; a full page makes its last name the cursor for
				// the next call.
				if(subsName.length != MAX_SEARCH_NUM)
					stop=true;
				else
					iter = subsName[MAX_SEARCH_NUM-1];
			}
			else
				stop=true;
		}
	}
	return numberOfPrintedSubs;
 }

 /**
  * Pages through getSubscribersInBreachPerProfile for every package linked to the profile and
  * returns the number of names printed, or -1 when the package lookup fails.
  */
 private int showBreachSubscribersPerQuotaProfile(SessionObject argSession, String profileName, boolean argVerbose)
		throws Exception
 {
	int[] packageList = getPackagesRelatedToQuotaProfile(argSession, profileName, argVerbose);
	if(packageList ==null)
	{
		printInNewLine("System did not find any packages related to quota profile " + profileName);
		return -1;
	}

	String[] subsName=null;
	boolean stop = false;
	int maxAtATime = MAX_SEARCH_NUM;
	Integer maxAtATimeAsInteger = new Integer(maxAtATime);
	String methodName="getSubscribersInBreachPerProfile";
	int numOfSubs = 0;
	for (int i = 0; i < packageList.length; i++)
	{

		if (argVerbose)
			printInNewLine("Get subs related to package  " + packageList[i] + " ... ");
		// Each package starts with a null cursor, so its listing begins from its first page.
		String iter = null;
		stop = false;
		while(!stop)
		{
			subsName = ((String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, methodName,
				new Object[] {new Integer(packageList[i]), maxAtATimeAsInteger, iter},
				new String[] {Integer.class.getName(), Integer.class.getName(), String.class.getName()}));
			if(subsName != null && subsName.length > 0)
			{
				numOfSubs += subsName.length;
				if (argVerbose)
					printInNewLine("going to print "+subsName.length+" subs");
				printSubscribers(subsName);

				if(subsName.length != MAX_SEARCH_NUM)
					stop=true;
				else
					iter = subsName[MAX_SEARCH_NUM-1];
			}
			else
				stop=true;
		}

	}
	return numOfSubs;

 }

 /**
  * Joins the names with the platform's line separator constant, with none after the last, and
  * prints them in one call; for ["a","b","c"] the output is a, b and c on three lines. An empty
  * array prints nothing.
  */
 private final void printSubscribers(String[] subsName)
 {
	String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
 	StringBuffer strBuff = new StringBuffer();
 	for(int j=0; j < subsName.length; j++)
	{
		strBuff.append(subsName[j]);
		if(j+1 < subsName.length)
			strBuff.append(lineSeparator);
	}
	if(subsName.length > 0)
		println(strBuff.toString());
 }
 /**
  * Prints one description line per connection, for all SCEs or for the named one.
  */
 private void showConnections(SessionObject argSession, String sceName, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display connections...");

	if (argVerbose)
	{
		printInNewLine("Getting connection info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	ArrayList connections = null;

	// A null SCE name selects the no-argument form of getApisDescription; a name selects the
	// String overload.
	if (sceName == null)
	{
		connections = (ArrayList)argSession.invoke
					(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] { }, new String[] { });
	}
	else
	{
		connections = (ArrayList)argSession.invoke
					(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] { sceName },
				new String[] { "java.lang.String" });
	}


	// Elements of the returned list are cast to String when printed.
	if (connections == null || connections.size() == 0)
		println("No connections");
	else
	{
		int connectionSize = connections.size();
		for (int i=0; i<connectionSize; i++)
			println((String)connections.get(i));
	}
	setResult(3000);
 }


 /**
  * Prints per-connection quota counters. Each connection description yields an IP, and the IP
  * builds keys into a three-element counters array: index 0 holds Long counts, index 1 Double
  * rates and index 2 Double peak rates.
  */
 private void showStatistics(SessionObject argSession, String sceName, boolean argVerbose, boolean detail)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display statistics ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager statistics ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

 	// Counters are fetched before the connections, but they are checked for null only after the
 	// connection check.
 	Arguments[] counters = (Arguments[])argSession.invoke(MBeanNames.STATISTICS,
		"getCounters", new Object[] { "QuotaManager" }, new String[] { "java.lang.String" });

	ArrayList connections = null;
	if (sceName == null)
	{
		connections = (ArrayList)argSession.invoke
					(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] { }, new String[] { });
	}
	else
	{
		connections = (ArrayList)argSession.invoke
					(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] { sceName },
				new String[] { "java.lang.String" });
	}

	if (argVerbose)
		println("done");

	// With no connections the command prints a message and records 3000 even when the counters are
	// missing.
	if ((connections == null) || (connections.size() == 0))
	{
		println("No statistics available (no connections)");
		setResult(3000);
		return;
	}

	if (counters == null)
	{
		setResult(3001, "Failed to get statistics counters");
		return;
	}

	println("Quota Manager Statistics:");
	println("=========================");

	int connectionSize = connections.size();
	StringTokenizer tokenizer = null;
	String ip = null;
	for (int i=0; i<connectionSize; i++)
	{
		println((String)connections.get(i));

		// the connection description holds the IP between '(' and ')'
		tokenizer = new StringTokenizer((String)connections.get(i), "(");
		if (tokenizer.countTokens() != 2)
		{
			setResult(3001, "Failed to get statistics");
			return;
		}

		tokenizer.nextToken();

		ip = tokenizer.nextToken();
		tokenizer = new StringTokenizer(ip, ")");
		if (!tokenizer.hasMoreTokens())
		{
			setResult(3001, "Failed to get statistics");
			return;
		}

		ip = tokenizer.nextToken();
		ip = ip.trim();

		String prefix = "QuotaManager.[" + ip + "].";

		Long quotaStateRestore = ((Long)counters[0].get(prefix+"QuotaStateRestore"));
		Double quotaStateRestoreRate = ((Double)counters[1].get(prefix+"QuotaStateRestore"));
		Double quotaStateRestorePeakRate = ((Double)counters[2].get(prefix+"QuotaStateRestore"));
		Long quotaStatus = ((Long)counters[0].get(prefix+"QuotaStatus"));
		Double quotaStatusRate = ((Double)counters[1].get(prefix+"QuotaStatus"));
		Double quotaStatusPeakRate = ((Double)counters[2].get(prefix+"QuotaStatus"));
		Long quotaBelowThreshold = ((Long)counters[0].get(prefix+"QuotaBelowThreshold"));
		Double quotaBelowThresholdRate = ((Double)counters[1].get(prefix+"QuotaBelowThreshold"));
		Double quotaBelowThresholdPeakRate = ((Double)counters[2].get(prefix+"QuotaBelowThreshold"));
		Long quotaDepleted = ((Long)counters[0].get(prefix+"QuotaDepleted"));
		Double quotaDepletedRate = ((Double)counters[1].get(prefix+"QuotaDepleted"));
		Double quotaDepletedPeakRate = ((Double)counters[2].get(prefix+"QuotaDepleted"));
		Long quotaUpdate = ((Long)counters[0].get(prefix+"QuotaUpdate"));
		Double quotaUpdateRate = ((Double)counters[1].get(prefix+"QuotaUpdate"));
		Double quotaUpdatePeakRate = ((Double)counters[2].get(prefix+"QuotaUpdate"));
		Long quotaUpdateResultSuccess = ((Long)counters[0].get(prefix+"QuotaUpdateResultSuccess"));
		Double quotaUpdateResultSuccessRate = ((Double)counters[1].get(prefix+"QuotaUpdateResultSuccess"));
		Double quotaUpdateResultSuccessPeakRate = ((Double)counters[2].get(prefix+"QuotaUpdateResultSuccess"));
		Long quotaUpdateResultFailure = ((Long)counters[0].get(prefix+"QuotaUpdateResultFailure"));
		Double quotaUpdateResultFailureRate = ((Double)counters[1].get(prefix+"QuotaUpdateResultFailure"));
		Double quotaUpdateResultFailurePeakRate = ((Double)counters[2].get(prefix+"QuotaUpdateResultFailure"));
		Long quotaReUpdateResultSuccess = ((Long)counters[0].get(prefix+"QuotaReUpdateResultSuccess"));
		Double quotaReUpdateResultSuccessRate = ((Double)counters[1].get(prefix+"QuotaReUpdateResultSuccess"));
		Double quotaReUpdateResultSuccessPeakRate = ((Double)counters[2].get(prefix+"QuotaReUpdateResultSuccess"));
		Long quotaReUpdate = ((Long)counters[0].get(prefix+"QuotaReUpdate"));
		Double quotaReUpdateRate = ((Double)counters[1].get(prefix+"QuotaReUpdate"));
		Double quotaReUpdatePeakRate = ((Double)counters[2].get(prefix+"QuotaReUpdate"));

		// The processed-message counters are read only in detail mode, and unlike the others their
		// absence just omits the line.
		Long quotaProcessed = null;
		Double quotaProcessedRate = null;
		Double quotaProcessedPeakRate = null;
		if (detail)
		{
			quotaProcessed = ((Long)counters[0].get(prefix+"QuotaProcessed"));
			quotaProcessedRate = ((Double)counters[1].get(prefix+"QuotaProcessed"));
			quotaProcessedPeakRate = ((Double)counters[2].get(prefix+"QuotaProcessed"));
		}

		// A missing count, rate or peak rate for any of the nine required counters stops the
		// command with 3001, leaving the output of earlier connections in place.
		if (quotaStateRestore == null ||
			quotaStatus == null ||
			quotaBelowThreshold == null ||
			quotaDepleted == null ||
			quotaStateRestoreRate == null ||
			quotaStatusRate == null ||
			quotaBelowThresholdRate == null ||
			quotaDepletedRate == null ||
			quotaUpdate == null ||
			quotaUpdateRate == null ||
			quotaUpdateResultSuccess == null ||
			quotaUpdateResultSuccessRate == null ||
			quotaUpdateResultFailure == null ||
			quotaUpdateResultFailureRate == null ||
			quotaReUpdateResultSuccess == null ||
			quotaReUpdateResultSuccessRate == null ||
			quotaReUpdate == null ||
			quotaReUpdateRate == null ||

			quotaReUpdatePeakRate == null ||
			quotaStateRestorePeakRate == null ||
			quotaStatusPeakRate == null ||
			quotaBelowThresholdPeakRate == null ||
			quotaDepletedPeakRate == null ||
			quotaUpdatePeakRate == null ||
			quotaUpdateResultSuccessPeakRate == null ||
			quotaUpdateResultFailurePeakRate == null ||
			quotaReUpdateResultSuccessPeakRate == null
			)
		{
			setResult(3001, "Failed to get statistics counters");
			return;
		}


		// The format uses the default locale and at most two fraction digits, so 3.14159 prints as
		// 3.14. Math.max below turns negative rates into 0.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);

		// Each line is a label, the count, then the rate and the peak rate, each in parentheses.
		println("Quota State Restore Notifications:\t" + quotaStateRestore +
							" (" + numberFormat.format(Math.max(0.0, quotaStateRestoreRate.doubleValue())) + ')'
								+" (" + numberFormat.format(Math.max(0.0, quotaStateRestorePeakRate.doubleValue())) + ')');
		println("Quota Status Notifications:\t\t" + quotaStatus +
							" (" + numberFormat.format(Math.max(0.0, quotaStatusRate.doubleValue())) + ')' +
									" (" + numberFormat.format(Math.max(0.0, quotaStatusPeakRate.doubleValue())) + ')');
		println("Quota Below Threshold Notifications:\t" + quotaBelowThreshold +
							" (" + numberFormat.format(Math.max(0.0, quotaBelowThresholdRate.doubleValue())) + ')' +
									" (" + numberFormat.format(Math.max(0.0, quotaBelowThresholdPeakRate.doubleValue())) + ')');
		println("Quota Depleted Notifications:\t\t" + quotaDepleted +
							" (" + numberFormat.format(Math.max(0.0, quotaDepletedRate.doubleValue())) + ')' +
									" (" + numberFormat.format(Math.max(0.0, quotaDepletedPeakRate.doubleValue())) + ')');
		println("Quota Update Sent:\t\t\t" + quotaUpdate +
							" (" + numberFormat.format(Math.max(0.0, quotaUpdateRate.doubleValue())) + ')' +
									" (" + numberFormat.format(Math.max(0.0, quotaUpdatePeakRate.doubleValue())) + ')');
		println("Quota Update Success Acknowledge:\t" + quotaUpdateResultSuccess +
				" (" + numberFormat.format(Math.max(0.0, quotaUpdateResultSuccessRate.doubleValue())) + ')' +
						" (" + numberFormat.format(Math.max(0.0, quotaUpdateResultSuccessPeakRate.doubleValue())) + ')');
		println("Quota Update Failure Acknowledge:\t" + quotaUpdateResultFailure +
				" (" + numberFormat.format(Math.max(0.0, quotaUpdateResultFailureRate.doubleValue())) + ')' +
						" (" + numberFormat.format(Math.max(0.0, quotaUpdateResultFailurePeakRate.doubleValue())) + ')');
		println("Quota Re-Update Sent:\t\t\t" + quotaReUpdate +
				" (" + numberFormat.format(Math.max(0.0, quotaReUpdateRate.doubleValue())) + ')' +
						" (" + numberFormat.format(Math.max(0.0, quotaReUpdatePeakRate.doubleValue())) + ')');
		println("Quota Re-Update Success Acknowledge:\t" + quotaReUpdateResultSuccess +
				" (" + numberFormat.format(Math.max(0.0, quotaReUpdateResultSuccessRate.doubleValue())) + ')'
				+ " (" + numberFormat.format(Math.max(0.0, quotaReUpdateResultSuccessPeakRate.doubleValue())) + ')');

		if (detail &&
			quotaProcessed != null &&
			quotaProcessedRate != null &&
			quotaProcessedPeakRate != null)
		{
			println("Total Quota Messages Processed:\t\t" + quotaProcessed +
					" (" + numberFormat.format(Math.max(0.0, quotaProcessedRate.doubleValue())) + ')'
					+ " (" + numberFormat.format(Math.max(0.0, quotaProcessedPeakRate.doubleValue())) + ')');

		}

		// A blank line separates the blocks of consecutive connections.
		println("");
	}

	setResult(3000);
 }


 /**
  * Resets quota counters, either every QuotaManager counter or only those of the named SCE's IP
  * addresses.
  */
 private void resetStatistics(SessionObject argSession, String sceName, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset statistics ...");

	if (argVerbose)
	{
		printInNewLine("Resetting Quota Manager statistics ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	if (sceName == null)
	{
		argSession.invoke(MBeanNames.STATISTICS, "resetCounters",
			new Object[] { "QuotaManager" }, new String[] { "java.lang.String" });
	}
	else
	{
		// The SCE name is resolved to its IPs through the quota manager, and each IP is reset
		// separately.
		String sceIps[] = (String[])argSession.invoke(MBeanNames.QUOTA_MANAGER,
			"getSceIps", new Object[] { sceName }, new String[] { "java.lang.String" });

		// A null IP array resets nothing but still records 3000.
		if (sceIps != null)
		{
	String prefix = null;
			for (int i=0; i<sceIps.length; i++)
			{
				// This prefix has no trailing dot, unlike the key prefix used when displaying
				// statistics.
				prefix = "QuotaManager.[" + sceIps[i] + ']';

				argSession.invoke(MBeanNames.STATISTICS, "resetCounters",
					new Object[] { prefix }, new String[] { "java.lang.String" });
			}
		}
	}

	setResult(3000);
 }


 /**
  * Changes a subscriber's quota. It first checks that quota state exists, then builds bucket id
  * and value arrays for set or add and calls changeQuota with a numeric operation code.
  */
 private void changeQuota(SessionObject argSession, String subscriber, Properties buckets, boolean details, boolean argVerbose, int operationType)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to set quota ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	// The formatted state is used only as an existence check; its text is not printed here.
	String formattedString = ((String)argSession.invoke(MBeanNames.QUOTA_MANAGER,
				"getFormattedQuotaState", new Object[] { subscriber, (details ? Boolean.TRUE : Boolean.FALSE) }, new String[] { "java.lang.String", "boolean" }));
	if (formattedString == null)
	{
		println("No quota information exist for the subscriber");
		setResult(3000);
		return;
	}

	int buckeIds[] = null;
	long bucketValues[] = null;

	if(operationType == OPERATION_ADD_QUOTA || operationType == OPERATION_SET_QUOTA) 
	{
		// Set and add need at least one bucket; without one, the command records 3001 with a usage
		// message.
		if(buckets == null || buckets.size()==0)
		{
			setResult(3001,
				"-b/--bucket option must be specified");
			return;
		}
		// Both arrays are sized to the number of entries and filled by the split call; for an
		// entry "1" to "500" they become [1] and [500] after conversion.
		String[] bucketIdsStr = new String[buckets.size()];
		String[] bucketValuesStr = new String[buckets.size()];
		splitPropertiesToKeysAndValues(buckets, bucketIdsStr, bucketValuesStr);
		buckeIds = ArrayUtilities.stringArrayToIntArray(bucketIdsStr);
		bucketValues = ArrayUtilities.stringArrayToLongArray(bucketValuesStr);
	}
	// map the command-line operation to the quota manager's operation code
	int inerOperationType=0;
	// Mapping traced: REPLENISH (4) sends 2 with null bucket arrays, SET_QUOTA (9) sends 1 and
	// ADD_QUOTA (10) sends 0.
	if(operationType == OPERATION_REPLENISH)
		inerOperationType = 2;
	else if(operationType == OPERATION_SET_QUOTA)
		inerOperationType = 1;
	else if(operationType == OPERATION_ADD_QUOTA)
		inerOperationType = 0;
	else{
		setResult(3001,"unsupported operation");
		return;
	}
	String quota = (String)argSession.invoke
			(MBeanNames.QUOTA_MANAGER, "changeQuota",
			new Object[] {subscriber, buckeIds, bucketValues, new Integer(inerOperationType)}, new String[] {"java.lang.String", "int[]", "long[]", "java.lang.Integer"});
	 // The reply is printed only when it has text.
	 if( quota.length() > 0)
		println(quota);
	setResult(3000);
 }

 /**
  * Asks the quota manager for a subscriber's quota status, optionally for one SCE. The state is
  * shown again when the reply says the SCE sent it.
  */
 private void getQuota(SessionObject argSession, String subscriber, boolean details, String sceName, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to get quota ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
	        return;

	// Without existing quota state the command stops here with 3000 and does not query the status.
	String formattedString = ((String)argSession.invoke(MBeanNames.QUOTA_MANAGER,
				"getFormattedQuotaState", new Object[] { subscriber, (details ? Boolean.TRUE : Boolean.FALSE) }, new String[] { "java.lang.String", "boolean" }));
	if (formattedString == null)
	{
		println("No quota information exist for the subscriber");
		setResult(3000);
		return;
	}

	String retString =(String) argSession.invoke(MBeanNames.QUOTA_MANAGER, "getQuotaStatus", new Object[]{subscriber, sceName}, new String[]{"java.lang.String", "java.lang.String"});

	// This reply, compared without regard to case, means an SCE name is needed; the command prints
	// a hint and ends with 3000.
	if( retString.equalsIgnoreCase("Enter SCE name") )
	{
		println("Enter SCE name with -n option for multiple sce support - refer help text for details");
	        setResult(3000);
       		return;
	}
	println(retString);
	// Only this exact reply text triggers the second display, which repeats the validity check and
	// sets its own result before this method records 3000 again.
	if (retString.equals("Quota status was sent from SCE"))
		showQuota(argSession, subscriber, details, argVerbose, sceName);

	setResult(3000);

 }

 /**
  * Turns on per-subscriber logging in the quota manager; the return value of the call is ignored.
  */
 private void enableLogging(SessionObject argSession, String subscriber, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to enable logging ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	argSession.invoke(MBeanNames.QUOTA_MANAGER,
				"enableSubscriberLogging", new Object[] { subscriber }, new String[] { "java.lang.String"});
	setResult(3000);

 }

 /**
  * Turns off per-subscriber logging in the quota manager; the return value of the call is ignored.
  */
 private void disableLogging(SessionObject argSession, String subscriber, boolean argVerbose)
		throws Exception
 {
	((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to disable logging ...");

	if (argVerbose)
	{
		printInNewLine("Getting Quota Manager info ... ");
	}

	if (!performValidityCheck(argSession, argVerbose))
		return;

	argSession.invoke(MBeanNames.QUOTA_MANAGER,
				"disableSubscriberLogging", new Object[] { subscriber }, new String[] { "java.lang.String"});
	setResult(3000);

 }


}
