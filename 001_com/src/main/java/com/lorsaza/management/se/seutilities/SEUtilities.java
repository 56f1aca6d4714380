package com.lorsaza.management.se.seutilities;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.FirmwarePackage;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.Services;
import com.lorsaza.management.common.SparseArray;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.ActiveThreadsInformation;
import com.lorsaza.management.framework.flowfilter.ActionConditionalBypass;
import com.lorsaza.management.framework.flowfilter.ActionDefaultClass;
import com.lorsaza.management.framework.flowfilter.ActionDefaultMetering;
import com.lorsaza.management.framework.flowfilter.ActionTargetPPC;
import com.lorsaza.management.framework.flowfilter.BypassDropFlowAction;
import com.lorsaza.management.framework.flowfilter.BypassDropPacketAction;
import com.lorsaza.management.framework.flowfilter.Flags;
import com.lorsaza.management.framework.flowfilter.FlowFilterLine;
import com.lorsaza.management.framework.flowfilter.FlowFilterParameterFormatException;
import com.lorsaza.management.framework.flowfilter.IPRestrictions;
import com.lorsaza.management.framework.flowfilter.IncrementCountersAction;
import com.lorsaza.management.framework.flowfilter.PortRestrictions;
import com.lorsaza.management.framework.flowfilter.Protocol;
import com.lorsaza.management.framework.flowfilter.QuickForwardingAction;
import com.lorsaza.management.framework.flowfilter.TosRestrictions;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.utilities.SliSectionFetcher;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SEUtilities
{
    /************ begin party login flags ******************/
   
    /**
     * Deletes entries currently assigned to party and login
     */
    public static final int LOGIN_FLAG_RESET_PARTY = 1 ;

    /** If party not yet exists, creates it locally.  This also means that strict
       security will be bypassed, and restrictions will be removed from the party's 
       external variables. !!!  */
    public static final int LOGIN_FLAG_CREATE_IF_NOT_EXIST = 1 << 1 ;

    /** If party not yet exists, creates it as a static party. !!! */
    public static final int LOGIN_FLAG_CREATE_STATIC_IF_NOT_EXIST = 1 << 2 ;

    /** If not using stateful failover, Saves party autoLogin database (easelPartiesDB.dat) to disk.
     * If using stateful failover, sends party mappings to peer
     */
    public static final int LOGIN_FLAG_SAVE_DB = 1 << 3 ;

    /** Only takes effect is using stateful failover.  Saves state data from parameter 'stateData' */
    public static final int LOGIN_FLAG_USE_STATE_DATA = 1 << 4 ;

    /** Only takes effect is using stateful failover.  Throws exception if state data was not 
     * successfully applied. */
    public static final int LOGIN_FLAG_ERROR_IF_STATE_NOT_USED = 1 << 5 ;

    /** Preserve existing mappings in case they contradict mappings from stateData */
    public static final int LOGIN_FLAG_PRESERVE_EXISTING_MAPPINGS = 1 << 6 ;



    /** Same as specifying PARTY_REMOVE_FLAG to PRT_ownerLogout */
    public static final int LOGOUT_FLAG_PARTY_REMOVE = 1 ;

    /** If as a result of removal no unassigned ips remain, list removes party from association list (partiesDb) */
    public static final int LOGOUT_FLAG_REMOVE_PARTY_IF_NO_MORE_MAPPINGS = 1 << 1 ;


    public static final int LOGOUT_FLAG_SAVE_DB = 1 << 2 ;
    /** ************ end party login flags ********************** */


    public static final long PARTY_NO_AGING = 0xffffffffL ;
    public static final long PARTY_DEFAULT_AGING = 0 ;
    /** Used as a party ppc assignment which indicates 'no ppc' */
    public static final int NO_PPC = 0xff ;


    private static final String USERLOG_NAME = "SEUtilities";
    private static Logger logcat = Logger.getLogger(SEUtilities.class);

    public static ObjectName functionalityMbeanName = null;
    private static ProxyHandler serverProxy = null;

    // flow filter rule flag bits
    private static final short FF_RULE_FLAGS_TCP_SYN = 0x80;
    private static final short FF_RULE_FLAGS_TCP_FIN = 0x40;
    private static final short FF_RULE_FLAGS_IFNUM = 0x20;
    private static final short FF_RULE_FLAGS_SWAP = 0x10;
    private static final short FF_RULE_FLAGS_TCP_URG = 0x08;
    private static final short FF_RULE_FLAGS_TCP_ACK = 0x04;
    private static final short FF_RULE_FLAGS_TCP_PSH = 0x02;
    private static final short FF_RULE_FLAGS_TCP_RST = 0x01;

    /** Initializes the SEUtilities according to the system server proxy handler. */
    public static synchronized void initSEUtilities(ProxyHandler server)
    {
        functionalityMbeanName = MBeanNames.FUNCTIONALITY;
        serverProxy = server;
    }



    // ********* party utilities ***********

    public static byte[] getPartyState(String partyName) throws MBeanException, ReflectionException, InstanceNotFoundException
    {

        Arguments args = new Arguments(new String[] { "partyNames" }, new Object[] { new String[] { partyName } });
        args = invokeFunctionality("PRT_getState", args);

        int[] states = (int[]) (args.get("states"));

        // The first four ints carry the state length, big-endian, one byte in the low 8 bits of
        // each int; the state bytes follow from index 4. For example, 0,0,1,2 gives (1 << 8) + 2 =
        // 258 bytes.
        long lenLong = ((states[0] & 0xFF) << 24) + ((states[1] & 0xFF) << 16) + ((states[2] & 0xFF) << 8) + (states[3] & 0xFF);

        logcat.debug("getPartyState(" + partyName + ") state length = " + lenLong);

        // The length has to fit in an int before it can size the byte array below.
        if (lenLong > Integer.MAX_VALUE) throw new RuntimeException("unsupported party state length " + lenLong);

        int len = (int) lenLong;
        byte[] state = new byte[len];
        for (int i = 0; i < len; i++)
        {
            // Each int holds one byte of state. The cast keeps only its low 8 bits.
            state[i] = (byte) states[i + 4];
        }

        return state;
    }

    /**
     * 
     * @return array of name value pairs. Name is the variable's name, value
     *         used is the party's value if available.
     * @throws ReflectionException 
     * @throws InstanceNotFoundException 
     * @throws MBeanException 
     */
    public static NameValuePair[] getAllPartyViewablesValues(String partyName) throws ReflectionException, InstanceNotFoundException, MBeanException
    {

        Arguments result = invokeFunctionality("PRT_getNumViewables", new Arguments());

        long _numberOfViewables = result.getAsLong("numViewables");

        if (_numberOfViewables > Integer.MAX_VALUE)
            throw new RuntimeException("unsupported number of viewables: " + _numberOfViewables);
        int numberOfViewables = (int) _numberOfViewables;

        long pid = getPartyId(partyName);

        NameValuePair[] nameValues = new NameValuePair[numberOfViewables];

        for (int i = 0; i < numberOfViewables; ++i)
        {
            TuneableDataStruct s = getPartyViewableData(i);
            if (s.isScalar()) // simple property
            {
                nameValues[i] = new NameValuePair(s.name, getScalarPartyVariableValue(partyName, s.name));
            } else
            {
                SparseArray a = getPartyArrayVariableValue(pid, i, 2, s.totalNumberOfElements,
                        s.dimensionLengths);

                nameValues[i] = new NameValuePair(s.name, a);
            }
        }
        return nameValues;

    }


    /** Returns values for DNS servers currently set in se dns data base */
    public static String[] getDNSServersArray() throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();
        args.putArgument("numOfServersToGet", new Integer(SEGeneralParameters.MAX_DNS));
        Arguments result = invokeFunctionality("DNS_GetServersCfg", args);
        return result.getAsStringArray("servers");
    }

    /** Sets the servers ips array in se cmdl. */
    public static void setDNSServersArray(String[] servers) throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();

        args.putArgument("servers", new String[0]);
        // All servers are removed first, so the new array replaces the old list. A null or empty
        // array leaves no DNS servers.
        invokeFunctionality("DNS_RemoveServersCfg", args);

        if (servers != null && servers.length > 0)
        { // need to add to db
            args = new Arguments();
            args.putArgument("servers", servers);
            invokeFunctionality("DNS_SetServersCfg", args);
        }
    }

    /** Returns the SE DNS state. ( True for enabled else false) */
    public static boolean getDNSEnabled() throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {
        Arguments args = new Arguments();
        Arguments result = invokeFunctionality("DNS_GetEnabledCfg", args);
        return result.getAsBoolean("enabled");
    }

    /** Sets the SE DNS state ( True for enabled else false). */
    public static void setDNSEnabled(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();
        args.putArgument("enabled", new Boolean(flag));
        invokeFunctionality("DNS_SetEnabledCfg", args);
    }

    ///*************** SMART PARTY LOGIN AND LOGOUT METHODS *********** ///


    /**
     * Smart method which can create static/dynamic parties. Confers with the
     * flags variable about which action to preform when a party does not exist.
     */
    public static Arguments smartLogin(String partyName, String[] variableNames, String[] variableValues, String[] meterNames,
            String[] meterValues, int wantedCpu, long[] ips, long[] masks, int[] vlans, boolean createIfNotExist,
            boolean createStaticIfNotExist, boolean saveDB, int ownerid) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {

        // The three booleans are folded into the login flag bits. Bits not set here, such as
        // RESET_PARTY, are never sent.
        int flags = 0;
        if (createIfNotExist) flags |= LOGIN_FLAG_CREATE_IF_NOT_EXIST;
        if (createStaticIfNotExist) flags |= LOGIN_FLAG_CREATE_STATIC_IF_NOT_EXIST;
        if (saveDB) flags |= LOGIN_FLAG_SAVE_DB;

        Arguments args = new Arguments();

        args.putArgument("partyName", partyName);
        args.putArgument("variableNames", variableNames);
        args.putArgument("variableValues", variableValues);
        args.putArgument("meterNames", meterNames);
        args.putArgument("meterValues", meterValues);
        args.putArgument("wantedCpu", new Integer(wantedCpu));
        args.putArgument("ips", ips);
        args.putArgument("masks", masks);
        args.putArgument("vlans", vlans);
        args.putArgument("flags", new Integer(flags));
        args.putArgument("ownerid", new Integer(ownerid));
        args.putArgument("agingTime", new Long(PARTY_NO_AGING));
        // relevant only for dynamic agent mappings, unused because ownerid is given
        args.putArgument("argLeaseTimeInSec", new Integer(0));
        // An empty state array is sent, and USE_STATE_DATA is never set here.
        args.putArgument("stateData", new byte[0]);
        return invokeFunctionality("PRT_ownerLogin", args);

    }

    /**
     * Logs out the given mappings of a party, optionally removing the party.
     */
    public static void smartLogout(String partyName, boolean partyRemove, long[] ips, long[] masks, int[] vlans, boolean saveDB)
            throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {

        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args.putArgument("partyRemove", new Boolean(partyRemove));
        args.putArgument("ips", ips);
        args.putArgument("masks", masks);
        args.putArgument("vlans", vlans);
        args.putArgument("saveDb", new Boolean(saveDB));

        invokeFunctionality("PRT_ownerLogout", args);

    }

    ///*************** END SMART PARTY LOGIN AND LOGOUT METHODS *********** ///

    public static void addMappingsToParty(String partyName, long[] ipArray, long[] rangeArray, long[] maskArray, long[] vlanArray,
            boolean isStatic, boolean saveDB) throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {
        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args.putArgument("ipArray", ipArray);
        args.putArgument("rangeArray", rangeArray);
        args.putArgument("maskArray", maskArray);
        args.putArgument("vlanArray", vlanArray);
        args.putArgument("isStatic", new Boolean(isStatic));
        args.putArgument("saveDB", new Boolean(saveDB));
        invokeFunctionality("PRT_addMappingsToParty", args);

    }

    public static void updateParty(String partyName, boolean createIfNotExists, boolean createStaticIfNotExists,
            String[] tuneableName, String[] tuneableValue, boolean saveDB) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {

        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args.putArgument("createIfNotExists", new Boolean(createIfNotExists));
        args.putArgument("createStaticIfNotExists", new Boolean(createStaticIfNotExists));
        args.putArgument("tuneableName", tuneableName);
        args.putArgument("tuneableValue", tuneableValue);
        args.putArgument("saveDB", new Boolean(saveDB));
        invokeFunctionality("PRT_updateSls", args);
    }

    /** Gets whether file logger is enabled according to CMDL */
    public static boolean getLoggerEnabled() throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();
        Arguments result = invokeFunctionality("LGR_GetEnabledCfg", args);
        return result.getAsBoolean("status");

    }

    /** Sets whether file logger is enabled in CMDL */
    public static void setLoggerEnabled(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();

        args.putArgument("status", new Boolean(flag));

        invokeFunctionality("LGR_SetEnabledCfg", args);

    }

    /** Gets the telnet state according to CMDL configuration */
    public static boolean getTelnetEnabled() throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();
        Arguments result = invokeFunctionality("Telnet_getDaemonEnabledCfg", args);
        return result.getAsBoolean("isEnabled");

    }

    /** Sets the telnet state according to CMDL configuration */
    public static void setTelnetEnabled(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();

        args.putArgument("isEnabled", new Boolean(flag));

        invokeFunctionality("Telnet_setDaemonEnabledCfg", args);

    }

    /** Gets the http state according to CMDL configuration */
    public static boolean getHTTPEnabled() throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();
        Arguments result = invokeFunctionality("WEB_SERVER_getEnabledCfg", args);
        return result.getAsBoolean("isEnabled");

    }

    /** Sets the http state according to CMDL configuration */
    public static void setHTTPEnabled(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException,
            MalformedObjectNameException
    {

        Arguments args = new Arguments();

        args.putArgument("isEnabled", new Boolean(flag));

        invokeFunctionality("WEB_SERVER_setEnabledCfg", args);

    }
    
    /** Returns all the formatter destinations that are currently configured in the SE,
     * sorted by descending priority.
     * If there are no configured destination at the moment, this method will return empty vector
    * @return
    */
    public static Vector getSEFromatterDestinationsList() throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException{

	// Get all the today configured formatter destinations in the SE 
    	Vector formatterDestinations=new Vector();
    	Arguments formatterDestination=null;
	// Scans all MAX_FORMATTER_DESTINATIONS slots, because configured destinations need not be
	// contiguous.
	for (int i=0; i<=SEGeneralParameters.MAX_FORMATTER_DESTINATIONS-1;i++){
		formatterDestination=getFormatterDestinationData(i);
		if (formatterDestination!=null){
	    // Sort the formatter destination by there priority
	    for (int j=0; j<formatterDestinations.size();j++){
		// This is an insertion sort by descending priority. A strict > places a new destination
		// after existing ones of equal priority.
		if (formatterDestination.getAsLong("priority") > ((Arguments) formatterDestinations.elementAt(j)).getAsLong("priority")){
		    formatterDestinations.insertElementAt(formatterDestination,j);
		    break;
		}
	    }
            // A destination not inserted ahead of any element has the lowest priority so far and
            // goes at the end.
            if (!formatterDestinations.contains(formatterDestination))
        	formatterDestinations.addElement(formatterDestination);
		}
	}
	return formatterDestinations;
    }

    /** Returns the active formatter destination */
    public static Arguments getActiveFormatterDestination() throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {
	Arguments formatterDestination=null;
	for (int i=0; i<=SEGeneralParameters.MAX_FORMATTER_DESTINATIONS-1;i++){
		formatterDestination=getFormatterDestinationData(i);
		if (formatterDestination!=null && formatterDestination.getAsBoolean("active")){
		    return formatterDestination;
		}
	}
	return null;
    }

    /**
     * Sets the formatter configuration according to the input. If there is an
     * active destination and he isn't different from the 'destination' that the
     * user gave, the 'destination' will become the default destination (unless
     * forceReconnect==true).
     * 
     * @param formatterDestinationVector
     *                Vector of arguments with the next arguments:
     *                <br> String "host" - host name,
     *                <br> Integer "port" - the port which the destination listen to,
     *                <br> Long "priority" - the priority of the destination (not mendatory attribute).
     */
    public static void setSEFromatterData(Vector formatterDestinationVector, boolean forceReconnect) throws ReflectionException,
            InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {

	Vector currentDestinationVector = getSEFromatterDestinationsList();
	Arguments currentActiveDestination = getActiveFormatterDestination();
	Arguments tmpDestination=null;
	
	// Delete all the formatter destinations that are not active
	for (int i=0; i< currentDestinationVector.size();i++){
	    tmpDestination=(Arguments)currentDestinationVector.elementAt(i);
	    if (!tmpDestination.getAsBoolean("active"))
		deleteFormatterDestination(tmpDestination.getAsString("host"),tmpDestination.getAsInteger("port").intValue());
	}
	
	// Remove the current active formatter destination if it is not same as the systems's requested destination
	if (currentActiveDestination!=null){
	    // The active destination is kept when the request contains one with the same host and
	    // port. It is rewritten with the requested priority.
	    if (findFormatterDestination(formatterDestinationVector,currentActiveDestination)==null)
		deleteFormatterDestination(currentActiveDestination.getAsString("host"),currentActiveDestination.getAsInteger("port").intValue());
	    else
		// Update the active destination again with the new priority ( the active destination is the system's requested destination)
		setFormatterDestinationData(findFormatterDestination(formatterDestinationVector,currentActiveDestination));
	}

	// Set all the new formatter destinations that the user requested to this values
	for (int i=0; i< formatterDestinationVector.size();i++){
	    tmpDestination=(Arguments)formatterDestinationVector.elementAt(i);
	    // The active destination was already written above, so it is skipped here.
	    if (currentActiveDestination==null || !sameFormatterDestinations(tmpDestination,currentActiveDestination))
		setFormatterDestinationData(tmpDestination);
	}
	
	// Force reconnection
    	if (forceReconnect){
   	    // Disabling and then enabling the formatter makes it reconnect using the new destination
   	    // list.
   	    setFormmaterEnabled(false);
   	    setFormmaterEnabled(true);
    	}
    }
    
    // Compare between two given destinations
    private static boolean sameFormatterDestinations(Arguments destA,Arguments destB) {
	// Two destinations are the same when host and port match. Priority and active state are
	// ignored.
	if (destA.get("host").equals(destB.get("host")) && destA.get("port").equals(destB.get("port")))
	    return true;
	return false;
    }
    
    // Return the formatter destinations if he is a part from the given destinations
    private static Arguments findFormatterDestination(Vector allDest,Arguments dest) {
	Arguments tmpDest=null;
	for (int i=0; i<allDest.size();i++){
	    tmpDest=(Arguments)allDest.elementAt(i);
	    if (sameFormatterDestinations(tmpDest,dest))
		return tmpDest;
	}
	return null;
    }
    

    /** Gets whether formatter is enabled according to CMDL */
    public static boolean getFormmaterEnabled() throws ReflectionException, InstanceNotFoundException, MBeanException {

        Arguments result = invokeFunctionality("RDR_getEnabledCfg", null, null);

        return ((Boolean) result.get("enabled")).booleanValue();
    }

    /** Sets whether formatter is enabled in CMDL */
    public static void setFormmaterEnabled(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException {

        invokeFunctionality("RDR_setEnabledCfg", new Object[]{new Boolean(flag)},
                    new String[]{"java.lang.Boolean"});
    }
    
    /** Returns whether if the SE managment module is connected to MO */
    public static boolean getFormatterConnected() throws ReflectionException, InstanceNotFoundException, MBeanException {

	Arguments result = invokeFunctionality("RDR_getConnectionStatus", null, null);

        return ((Boolean) result.get("status")).booleanValue();
    }
    
    /**
     * Delete destinations from formatter.
     * 
     * @param host -
     *                host name.
     * @param port -
     *                the port which the destination listen to.
     */
    public static void deleteFormatterDestination(String host, int port) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        try
        {
            invokeFunctionality("RDR_deleteDestinationCfg", new Object[]{new String(host),
                    new Integer(port)}, new String[]{"java.lang.String", "java.lang.Integer"});
        } catch (MBeanException e)
        {
            // Only a native status failure is tolerated, which covers a destination that is not
            // configured. Any other MBean failure propagates.
            if (!isFunctionalityStatusException(e)) throw e;
            logcat.error("Failed deleting formatter destination, probebaly does not exists", e);
        }
    }

    /** Returns formatter destination attributes
     * @param index - the index of the reccuring query
     * @return  Arguments which contain data about a sepcefic formatter destination. 
     * If there is no destination at the given index this method returns null.
     * The arguments's content:
     * <br> String "host" - host name,
     * <br> Integer "port" - the port which the destination listen to,
     * <br> boolean "active" - the current status of the destination (active or not).
     * <br> Long "priority" - the priority of the destination. 
     * <br> boolean "exists" - true if a destination exists at the given index, else false.
     */
    public static Arguments getFormatterDestinationData(int index) throws ReflectionException, InstanceNotFoundException,
            MBeanException

    {
	Arguments result=null;
	// Check if there is a configured destination
	try{
	    result= invokeFunctionality("RDR_getDestinationStatus", new Object[]{new Long(index)},
	    new String[]{"java.lang.Long"});
	}catch(MBeanException e){
	    logcat.error("Failed getting destination data, probebaly index is empty", e);
	    throw e;
	}
	// A missing destination at this index is reported as null, not as an error. Callers scan every
	// index and skip the nulls.
	if (!result.getAsBoolean("exists"))	
	    return null;
	
	Object host = null, port = null,priority=null,connected=null,active=null;

        // Every field is checked for presence and type, so callers can cast host, port, priority,
        // status and active without further checks.
        if ((host = result.get("host")) == null || (port = result.get("port")) == null || (priority = result.get("priority")) == null
                || (connected=result.get("status"))==null || (active=result.get("active"))==null)
            throw new IllegalArgumentException("got unexpected formatter destination data from functionality MBean.");

        if (!(host instanceof String) || !(port instanceof Integer) || !(priority instanceof Long) || !(connected instanceof Boolean) || !(active instanceof Boolean))
            throw new IllegalArgumentException("Received unexpected formatter destination parameters type from functionality MBean.");
        
	return result;        
    }

   

    /** Set formmater's destination with attributes  set to "dest".
     * @param dest - Arguments which contain the necessary data to configure a spesifc formatter.
     * The arguments's content:
     * <br> String "host" - host name,
     * <br> Integer "port" - the port which the destination listen to,
     * <br> boolean "active" - the current status of the destination (active or not).
     * <br> Long "priority" - the priority of the destination. 
     */
    public static void setFormatterDestinationData(Arguments dest) throws ReflectionException, InstanceNotFoundException,
            MBeanException

    {
	invokeFunctionality("RDR_setDestinationCfg", new Object[] { dest }, ARGS_SIGNATURE);
    }

    /** Returns vector of arguments with the following entries (key=value) :
     * 	pairs;      application_name=value <br>
     * 		compiler_version=value,<br>
     * 		source_file=value,<br>
     * 		full_path=value,<br>
     * 		help_string=value,<br>
     * 		compilation_date=value. <br>
     *  OR 
     * 
     * <br>	error="true"
     * If fetching one of the SLI files fails the boolean key error 
     * will be marked true and full path field will
     * have the SLI's name, othrewise if will be false.
     */
    public static Vector getSEApplicationsData() throws ReflectionException, InstanceNotFoundException, MBeanException,
	    IOException, MalformedObjectNameException
    {
	logcat.debug("Entered getSEApplicationsData");
	String[] applicationsNameList = null;
	Vector applicationsResultVector = new Vector();
	Arguments apllicationData=null;
	String currentApplicationPath=null;

	// get the names of all the applications that saved on the se
	applicationsNameList = FileUtilities.findFiles(serverProxy, SEGeneralParameters.FILE_SYSTEM_ROOT, true, true,
		getSLIFileFilter());
	logcat.debug("Found "+applicationsNameList.length+" SLI files");
	
	// Get the info for all the applications that found on the se
	for (int i = 0; i < applicationsNameList.length; i++) {
	    // The path is lowercased before use, and the result's full_path uses this lowercased form.
	    currentApplicationPath = applicationsNameList[i].toLowerCase();
	    if (currentApplicationPath.endsWith("sli".toLowerCase())) {
			// Get the current application data
			try{
			    // A failure on one SLI file is recorded as an error entry for that file instead of
			    // aborting the whole listing.
			    apllicationData = getApplicationData(currentApplicationPath);
			}catch(Throwable t){
			    logcat.error("could not get info for " + currentApplicationPath, t) ;
			    apllicationData = new Arguments();
			    apllicationData.putArgument("error",Boolean.TRUE);
			    apllicationData.putArgument("full_path",currentApplicationPath);
	            applicationsResultVector.addElement(apllicationData) ;
			    continue;
			}
			// check if the current application is ok
			if (apllicationData==null){
			    apllicationData = new Arguments();
			    apllicationData.putArgument("error",Boolean.TRUE);
			    apllicationData.putArgument("full_path",currentApplicationPath);
			}else{
			    apllicationData.putArgument("error",Boolean.FALSE);
			}
			logcat.debug("Added "+currentApplicationPath+" SLI file");

	    	// Add the current application data to vector
	    	applicationsResultVector.addElement(apllicationData);
	    }
	}
	logcat.debug("Finished getSEApplicationsData");

	return applicationsResultVector;
    }

    
    
    /** Returns packages data; if firmwarePackage==true returns firmware packages,
     * otherwise management (UM) packages.
     * This Return a Vector of arguments that each argument corrspond to one package.  
     *   full_path=value<br>
     * 		version=value,<br>
     * 		build=value,<br>
     * 		platform=value,
     * 
     * otherwise
     * 		
     * 		error="true"
     *    .
     * 
     * <br>	error="true"
     * If parsing one of the package files fails the boolean key error 
     * will be marked true and full path field will
     * contain the package file name; othrewise if will be false.
     */
    public static Vector getPackagesData(boolean firmwarePackage) throws ReflectionException,
	    InstanceNotFoundException, MBeanException, IOException, MalformedObjectNameException {
	logcat.debug("Entered getPackagesData");
	
	FirmwarePackage fileWrapper = null;
	Arguments arg = null;
	Vector results = new Vector();
	FilenameFilter filter = getPkgFileFilter();
	String activePackage = null;
	String[] list = FileUtilities.findFiles(serverProxy, SEGeneralParameters.FILE_SYSTEM_ROOT, true, true,
		filter);

	if (list == null)
	    {
		logcat.warn("Did not find any *.pkg files in file system") ;
	    	return results;
	    }
	
	// Package names are compared in upper case on both sides, so the active flag ignores case.
	activePackage = getCurrentPacakgeName(firmwarePackage).toUpperCase();
	logcat.debug("activePackage="+activePackage);
	logcat.debug("Start parsing file. number of files: " + list.length);

	for (int i = 0; i < list.length; i++) {
		logcat.debug("File "+list[i]);
		
	    arg=new Arguments();
	    try{
	    fileWrapper= new FirmwarePackage(list[i]);
		logcat.debug("File "+list[i]+"created wrapper");
	    // Packages of the other kind are skipped entirely and produce no entry.
	    if (!fileWrapper.isFirmwarePackage() && firmwarePackage)
		continue;
		logcat.debug("File "+list[i]+" After isFirmwarePackage()");
	    if (!fileWrapper.isManagementPackage() && !firmwarePackage)
		continue;
		logcat.debug("File "+list[i]+" After isManagementPackage()");
	    
	    arg.putArgument("full_path", list[i]);
	    // The order of these checks matters if isOfType matches by prefix, since "se2000" begins
	    // with "se200". A package matching none of them gets no platform key.
	    if (fileWrapper.isOfType("se100"))
		arg.putArgument("platform", "se100");
	    else if (fileWrapper.isOfType("se1000"))
		arg.putArgument("platform", "se1000");
	    else if (fileWrapper.isOfType("se2000"))
		arg.putArgument("platform", "se2000");
	    else if (fileWrapper.isOfType("se200"))
		arg.putArgument("platform", "se200");
	    
	    arg.putArgument("version", fileWrapper.getVersionLabel());
	    arg.putArgument("build", fileWrapper.getBuildLabel());
	    arg.putArgument("is_active", new Boolean(FileUtilities.extractFileNameFromFullPath(list[i]).toUpperCase().equals(activePackage.toUpperCase())));
	    arg.putArgument("error",Boolean.FALSE);
	    }catch(Throwable t){
		logcat.error("Failed parsing package data", t);
		arg.putArgument("full_path", list[i]);
		arg.putArgument("error",Boolean.TRUE);
	    }
	    results.addElement(arg);
	    logcat.debug("File "+list[i]+ "Added to vector");
	}
	return results;
    }

    /** Returns arguments with the following entries (key=value) for the given SLI file:
     * <br>	application_name=value,<br>
     * 		compiler_version=value,<br>
     * 		source_file=value,<br>
     * 		full_path=value,<br>
     * 		help_string=value,<br>
     * 		compilation_date=value.<br>
     * Or null if the info section is missing or incomplete
     */
    public static Arguments getApplicationData(String fullName) throws ReflectionException, InstanceNotFoundException,
	    IOException, MalformedObjectNameException, MBeanException {
	String[] appFields = null;
	Arguments appData = null;

	appFields = getSliInfoSectionStrings(fullName);
	if (appFields == null || appFields.length == 0)
	    return null;

	// compilation date, compiler version and source file are mandatory
	if (appFields[0].trim().length() == 0 || appFields[1].trim().length() == 0
		|| appFields[2].trim().length() == 0)
	    return null;

	// default application name is the source file name without extension
	if (appFields[3].trim().length() == 0) {
	    // When no application name is given, it defaults to the source file's base name without
	    // extension. For example, "dir/app.src" gives "app".
	    appFields[3] = FileUtilities.extractFileNameFromFullPath(appFields[2]);
	    appFields[3] = FileUtilities.extractFileNameFromFileWithExt(appFields[3]);
	}
	if (appFields[4].trim().length() == 0) {
	    appFields[4] = "No Help";
	}

	appData = new Arguments();
	appData.putArgument("compilation_date", appFields[0]);
	appData.putArgument("compiler_version", appFields[1]);
	appData.putArgument("source_file", appFields[2]);
	appData.putArgument("application_name", appFields[3]);
	appData.putArgument("help_string", appFields[4]);
	appData.putArgument("full_path", fullName.toLowerCase());
	return appData;
    }

    /** Returns arguments with the following entries (key=value):
     * <br>	application_name=value,<br>
     * 		compiler_version=value,<br>
     * 		source_file=value,<br>
     * 		full_path=value,<br>
     * 		help_string=value,<br>
     * 		compilation_date=value.<br>
     * Or null if not assigned at the moment
     */
    public static Arguments getAssignedApplicationData() throws ReflectionException, InstanceNotFoundException, IOException, MalformedObjectNameException, MBeanException, Exception {

	String assignedAppName = getAssignedApplication();
	Arguments assignedAppData;
	// A null or blank name means no application is assigned to the slot.
	if (assignedAppName == null || assignedAppName.trim().equals(""))
	    return null;

	assignedAppData = getApplicationData(assignedAppName);
	// Unlike getApplicationData, an assigned application whose info cannot be read is treated as
	// an error, not as null.
	if (assignedAppData==null){
	    throw new Exception("Could not fetch information on assigned application.");
	}else{
	    assignedAppData.putArgument("error",Boolean.FALSE);
	}
	return assignedAppData;
    }

    /** Returns vector of arguments with the following entries (key=value):
     * 		aclIndex=value,
     * 		authorizationLevel=value,
     * 		communityString=value.
     * 
     */
    public static Vector getCommunityStringsList() throws ReflectionException, InstanceNotFoundException, MBeanException{
	int communityNum = getNumOfCommunityStrings();
	Vector result = new Vector();
	
	for (int i=0; i< communityNum; i++){
	    result.addElement(getCommunityString(i));
	}
	
	return result;
    }

    /** Insert to the SE community strings table the communityStrings vector.
     * Note: the SE community string table is being cleaned first.
     * 
     * @param communityStrings - vector of arguments with the following entries (key=value):
     * 		aclIndex=value,
     * 		authorizationLevel=value,
     * 		communityString=value.
     */
    public static void setCommunityStringsList(Vector communityStrings) throws ReflectionException, InstanceNotFoundException, MBeanException{
	// The table is emptied first, so the vector fully replaces the existing community strings.
	removeAllComunityStrings();
	for (int i=0; i<communityStrings.size(); i++){
	    addCommunityString((Arguments) communityStrings.elementAt(i));
	}
    }
    
    

    /**
     * Returns whether snmp traps are currently enabled according to CMDL
     */
    public static boolean getTrapsStatus() throws ReflectionException, InstanceNotFoundException, MBeanException{
	// trapType=4 : The trap type authentication.
	return getTrapTypeStatus(4);
    }
    
    /**
     * Returns whether snmp traps are currently enabled according to CMDL
     * @param trapType
     * 	0: reserved.
     * 	1: unused.
     * 	2: Link up.
     * 	3: Link down.
     * 	4: Authentication.
     */
    public static boolean getTrapTypeStatus(int trapType) throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments tmpResult= invokeFunctionality("SNMP_A_getEnableTrapTypeCfg", 
		new Object[] { new Integer(trapType) },
		new String[] { "java.lang.Integer" });
	return ((Boolean) tmpResult.get("isEnabled")).booleanValue();
    }

    /** Enebles/disables snmp traps according to passed parameter */
    public static void enableTraps(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException{
	// trapType=4 : The trap type Authentication.
	int authenticationTrapIndex=SEGeneralParameters.AUTHENTICATION_TRAP_INDEX;
	setTrapTypeStatus(authenticationTrapIndex,flag);
    }

    /** Enebles/disables snmp traps according to passed parameter
     * @param trapType
     * 	0: reserved.
     * 	1: unused.
     * 	2: Link up.
     * 	3: Link down.
     * 	4: Authentication.
     * @param flag if true enable trap type, if false disable trap type.
     */
    public static void setTrapTypeStatus(int trapType, boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException{
	invokeFunctionality("SNMP_A_setEnableTrapTypeCfg", 
		new Object[] { new Integer(trapType), new Boolean(flag)},
		new String[] { "java.lang.Integer", "java.lang.Boolean" });
    }

    /** Returns whether snmp is currently enabled according to CMDL */
    public static boolean getSNMPStatus() throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments tmpResult= invokeFunctionality("SNMP_A_getEnabledCfg", null, null);
	return ((Boolean) tmpResult.get("isEnabled")).booleanValue();
    }
    
    /** Enables/disables snmp according to passed parameter */
    public static void enableSNMP(boolean flag) throws ReflectionException, InstanceNotFoundException, MBeanException{
	invokeFunctionality("SNMP_A_setEnabledCfg", new Object[] { new Boolean(flag)},
		new String[] { "java.lang.Boolean" });
    }
    
    
    /** Returns arguments with the 
     * following entries (key=value): aclIndex,autorizationLevel and communityString */
    public static Arguments getCommunityString(int communityIndex) throws ReflectionException, InstanceNotFoundException, MBeanException{
	
	Arguments tmpResult= invokeFunctionality("SNMP_A_getCommunityCfg", 
		new Object[] { new Integer(communityIndex) },
		new String[] { "java.lang.Integer" });
	
	Object aclIndex = null, autorizationLevel = null , communityString = null;

        if ((aclIndex = tmpResult.get("aclIndex")) == null || (autorizationLevel = tmpResult.get("autorizationLevel")) == null
                || (communityString = tmpResult.get("communityString")) == null)
            throw new IllegalArgumentException("Could not fetch community string parameters from CMDL");

        if (!(aclIndex instanceof Integer) || !(autorizationLevel instanceof Integer) || !(communityString instanceof String))
            throw new IllegalArgumentException("Functionality MBean community string parameters return type are not as expected");

        return tmpResult;
    }


    /** Removes all community strings entries from se community strings table.  */
    public static void removeAllComunityStrings() throws ReflectionException, InstanceNotFoundException, MBeanException{
	// The count is read once before the loop, and index 0 is removed each time.
	int communityNum = getNumOfCommunityStrings();
	
	for (int i=0; i<communityNum; i++){
	    removeCommunityString(0);
	}
	
    }
    
    /** Delete the community index entry from se snmp community strings table  */
    public static void removeCommunityString(int communityIndex) throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments result=getCommunityString(communityIndex);
	removeCommunityString(result.getAsString("communityString"));
    }

    /** Delete communityString entry from se snmp community strings table  */
    public static void removeCommunityString(String communityString) throws ReflectionException, InstanceNotFoundException, MBeanException{
	invokeFunctionality("SNMP_A_removeCommunityCfg", new Object[] { communityString},
		new String[] { "java.lang.String" });
    }

    /** Return the number of community strings entries currently in se snmp community strings table .  */
    public static int getNumOfCommunityStrings() throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments tmpResult= invokeFunctionality("SNMP_A_getCommunitiesNumber", null, null);
	Integer communityNum = (Integer) tmpResult.get("numCommunities");
	return communityNum.intValue();
    }
    
    /** Add communityString with the parameter to SNMP community strings table.
     * The passed arguments: (key=value): aclIndex,autorizationLevel and communityString.  */
    public static void addCommunityString(Arguments communityString) throws ReflectionException, InstanceNotFoundException,
	    MBeanException{
	Object aclIndex = null, autorizationLevel = null, text = null;

        if ((aclIndex = communityString.get("aclIndex")) == null || (autorizationLevel = communityString.get("autorizationLevel")) == null
                || (text = communityString.get("communityString")) == null)
            throw new IllegalArgumentException("Illegal community string's argument object");

        if (!(aclIndex instanceof Integer) || !(autorizationLevel instanceof Integer) || !(text instanceof String))
            throw new IllegalArgumentException("Community string parameters type are not as expected");
        
        invokeFunctionality("SNMP_A_setCommunityCfg", communityString);

    }
    
    /** Return vector of traps arguments with the following entries (key=value):
     *   address,community,version.  */
    public static Vector getTrapsDestinationList() throws ReflectionException, InstanceNotFoundException, MBeanException{
	int destNum = getNumOfTrapsDestinations();
	Vector result = new Vector();
	
	for (int i=0; i< destNum; i++){
	    result.addElement(getSNMPTrapsDestination(i));
	}
	
	return result;
    }
    
    /** Initialize traps according to parameter, first the old entrys in the 
     * SNMP traps destination table are being deleted and then 
     * the new traps are being insert to SNMP traps destination table.  
     * @param trapsDestinationsVector Vector of traps arguments with the following entries (key=value):
     *   address,community,version.  */
    public static void setTrapsDestinations(Vector trapsDestinationsVector) throws ReflectionException, InstanceNotFoundException, MBeanException{
	// The existing destinations are removed first, so the vector fully replaces the table.
	removeAllTrapsDestinations();
	for (int i=0; i<trapsDestinationsVector.size();i++){
	    setSNMPTrapsDestination((Arguments)trapsDestinationsVector.elementAt(i));
	}
    }
    
    /** Return number of SEP snmp traps destinations entrys in SNMP traps destination table  */
    public static int getNumOfTrapsDestinations() throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments tmpResult= invokeFunctionality("SNMP_A_getTrapsDestinationsNumber", null, null);
	Integer destinationsNum = (Integer) tmpResult.get("numDestinations");
	return destinationsNum.intValue();
    }
    
    
    /** Update or insert SNMP manager to SNMP traps destination table (if there is a 
     * entry for the dest arguments with the same address than it will be updated, 
     * otherwise it add a new entry for the dest arguments). 
     * @param dest the traps destination entry that will be updated/added to SNMP traps 
     * destination table. Arguments should contain the following entries (key=value):
     *   address,community,version. */
    public static void setSNMPTrapsDestination(Arguments dest) throws ReflectionException, InstanceNotFoundException, MBeanException{
	Object address = null, community = null, version = null;

        if ((address = dest.get("address")) == null || (community = dest.get("community")) == null
                || (version = dest.get("version")) == null)
            throw new IllegalArgumentException("Illegal traps destination argument (null)");

        if (!(address instanceof String) || !(community instanceof String) || !(version instanceof Integer))
            throw new IllegalArgumentException("Illegal traps destination argument (unexpected class)");
	
	invokeFunctionality("SNMP_A_setTrapsDestinationCfg", dest);
    }
    
    /** Returns argument associated with the given trap which the given index reffers,
     * the arguments contain the following entries (key=value):
     *   address,community,version. */
    public static Arguments getSNMPTrapsDestination(int index) throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments tmpResult= invokeFunctionality("SNMP_A_getTrapsDestinationCfg", 
		new Object[] { new Integer(index) },
		new String[] { "java.lang.Integer" });
	
	Object address = null, community = null, version = null;

        if ((address = tmpResult.get("address")) == null || (community = tmpResult.get("community")) == null
                || (version = tmpResult.get("version")) == null)
            throw new IllegalArgumentException("Could not fetch trap destination parameters from CMDL");

        if (!(address instanceof String) || !(community instanceof String) || !(version instanceof Integer))
            throw new IllegalArgumentException("Functionality MBean trap parameters return type are not as expected");

        return tmpResult;
    }

    /** Delete all the traps destination entries in the SNMP traps destination table.  */
    public static void removeAllTrapsDestinations() throws ReflectionException, InstanceNotFoundException,
	    MBeanException{
	int num = getNumOfTrapsDestinations();
	for (int i=0; i<num; i++){
	    removeTrapsDestination(0);
	}
    }
    
    /** remove trap destenation from  SNMP traps destination table.
     *  The removed traps destination is assosiated with index */
    public static void removeTrapsDestination(int index) throws ReflectionException, InstanceNotFoundException, MBeanException{
	Arguments dest=getSNMPTrapsDestination(index);
	removeTrapsDestination(dest.getAsString("address"));
    }
    
    public static void removeTrapsDestination(String address) throws ReflectionException, InstanceNotFoundException, MBeanException{
	invokeFunctionality("SNMP_A_removeTrapsDestinationsCfg", new Object[] { address},
		new String[] { "java.lang.String" });
    }

    /*
     * Reboots the SE after "delaySeconds" seconds.
     */
    public static void rebootSE(int delaySeconds)
    {
        // The reboot runs on a separate thread after the delay, so this method returns
        // immediately.
        Thread t = new Suicidal(delaySeconds, serverProxy);
        UserLog.info(UserLogMessages.getCategory(),
                UserLogMessages.get("SEUtilities.reboot", new String[] { delaySeconds + "" }));

        logcat.info("going to reboot in " + delaySeconds + " seconds");

        t.start();
    }

    public static void saveAllConfigurationData() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        saveConfiguration(SEGeneralParameters.ALL_CONFIGURATION);
    }

    public static void saveGeneralConfigurationData() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        saveConfiguration(SEGeneralParameters.GENERAL_CONFIGURATION);
    }

    public static void saveApplicationConfigurationData() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        saveConfiguration(SEGeneralParameters.APPLICATION_CONFIGURATION);
    }

    public static void saveApplicationData(String fullFilePath) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        saveConfigurationToFile(SEGeneralParameters.APPLICATION_CONFIGURATION, fullFilePath);
    }

    /**
     * Runs a specific configuration CLI script file in the SE
     */
    public static void runConfigurationCliScript(String fullPathName, boolean stopOnError) throws Exception
    {
        Arguments args = new Arguments();
        args.putArgument("scriptFileName", fullPathName);
        args.putArgument("haltAtErr", new Boolean(stopOnError));

        invokeFunctionality("BOX_runCliConfScript", args);
    }

    private static void saveConfiguration(int fileIndex) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        invokeFunctionality("CONF_write", new Object[] { new Integer(fileIndex) }, new String[] { "java.lang.Integer" });
    }

    private static void saveConfigurationToFile(int fileIndex, String fullPathName) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("confFileType", new Integer(fileIndex));
        // Only values that differ from defaults are written to the file.
        args.putArgument("nonDefaultOnly", new Boolean(true));
        args.putArgument("fileName", fullPathName);

        invokeFunctionality("CONF_getCurrent", args);
    }

    public static String getAssignedApplication() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slotNumber", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
        args = invokeFunctionality("TASKS_getSlotAppCfg", args);
        return (String) args.get("appName");
    }

    public static String[] getSliInfoSectionStrings(String filename) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException, IOException
    {
        return getSliInfoSectionStrings(filename, serverProxy);
    }

    public static String[] getSliInfoSectionStrings(String filename, ProxyHandler proxy) throws ReflectionException,
            InstanceNotFoundException, MBeanException, MalformedObjectNameException, IOException
    {
        InputStream in = null;
        SliSectionFetcher fetcher = null;

        try
        {

            in = Services.getSystemInputStream(proxy, filename);

            fetcher = new SliSectionFetcher(in);

            return fetcher.getInfoSectionStrings();

        } finally
        {
            // When the fetcher was created it owns the stream and closes it. Otherwise the raw
            // stream is closed directly.
            if (fetcher != null)
            {
                fetcher.close();
            } else if (in != null) in.close();
        }
    }

    public static byte[] getTuneableXMLSection(String filename) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException, IOException
    {

        // Finalization and collection run first, to free memory before a possibly large section is
        // read and zipped.
        System.runFinalization();
        System.gc();

        // check file existence before opening stream
        File f = null;
        InputStream in = null;
        try
        {
            f = Services.getAbsoluteFile(serverProxy, filename);
            // The File handle from the proxy is released on both paths before the stream is
            // opened.
            if (!f.exists())
            {
                Services.disposeOfFile(serverProxy, f);
                throw new FileNotFoundException("Could not find file " + filename);
            }
            Services.disposeOfFile(serverProxy, f);

            in = Services.getSystemInputStream(serverProxy, filename);

            SliSectionFetcher fetcher = new SliSectionFetcher(in);
            fetcher.zipResult();
            return fetcher.getTunablesTextConfiguration();
        } catch (Exception e)
        {
            logcat.error("Could not get XML section from " + filename, e);
            // Checked failures are wrapped in an MBeanException. OutOfMemoryError is logged and
            // rethrown separately, since the Exception catch would not see it.
            throw new MBeanException((Exception) e.fillInStackTrace());
        } catch (OutOfMemoryError outmem)
        {
            logcat.error("Out of memory error while getting XML section from " + filename, outmem);
            throw (OutOfMemoryError) outmem.fillInStackTrace();
        } finally
        {
            if (in != null) in.close();
        }
    }

    /**
     * Writes the given package name's data to local disk - to the specified
     * directory on the disk. If the output directory is null, puts the contents
     * of the package file in the system directory.
     */
    public static void extractPackageFile(String filename, String outputDirectory) throws ReflectionException,
            InstanceNotFoundException, MBeanException, IOException // could not create the target directory
    {
        // A null directory means the system directory. Otherwise the directory is created if it is
        // missing.
        if (outputDirectory == null)
        {
            outputDirectory = getSystemDirectoryName();
        } else
        {
            // must create output directory if it does not exist
            File f = Services.getAbsoluteFile(serverProxy, outputDirectory);
            if ((!(f.exists()) || !f.isDirectory()) && !f.mkdirs())
            {
                Services.disposeOfFile(serverProxy, f);
                throw new IOException("Failed to create directory " + outputDirectory);
            }
            Services.disposeOfFile(serverProxy, f);
        }
        // The package is verified before extraction, so a bad package fails before anything is
        // written.
        verifyPackageFile(filename);

        internalExtractPackageFile(filename, outputDirectory);
    }

    public static long getFreeDiskSpace() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = invokeSceAbstraction("getFreeDiskSpace", null);
        Integer units = args.getAsInteger("diskUnits");
        if (units != null)
        {
            // When diskUnits is present, free space is units times availableSpace. For example,
            // 512 units times 1000 gives 512000. Without diskUnits, availableSpace is returned as
            // it is.
            return units.longValue() * args.getAsInteger("availableSpace").intValue();
        }

        return args.getAsInteger("availableSpace").intValue();
    }

    public static void setNotificationsEnabled(String[] names, boolean enabled) throws Exception
    {
        int[] codes = new int[names.length];
        for (int i = 0; i < codes.length; i++)
        {
            // Notification names are converted to native codes one at a time before the single
            // status call.
            codes[i] = ((Integer) serverProxy.invoke(functionalityMbeanName, "getNativeCode",
                    new Object[] { names[i] }, new String[] { "java.lang.String" })).intValue();
        }

        Arguments args = new Arguments(new String[] { "notificationCodes", "status" }, new Object[] { codes,
                new Boolean(enabled) });

        invokeFunctionality("JDMK_setNotificationStatus", args);
    }

    /*
     * Returns the number of used in this instant file descriptors
     */
    public static Long getUsedFileDescriptors() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = invokeFunctionality("FFS_getNumUsedFileDescriptors", null);
        return args.getAsLong("numUsed");
    }

    /*
     * Contacts the server MBean to check whether an external user can open
     * another file.
     */
    public static boolean availableFileDescriptorsExist() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        // With no proxy, or an empty reply, opening another file is allowed.
        if (serverProxy == null) return true;
        Arguments args = invokeFunctionality("FFS_canExternalUserOpenFile", null);
        // An empty reply is treated as permission to open a file.
        if ((args == null) || (args.getNumberOfArguments() == 0)) return true;
        return args.getAsBoolean("result");
    }

    public static void setLineCardConnectionMode(boolean isActive) throws Exception
    {
        Arguments args = new Arguments(new String[] { "slot", "isActive" }, new Object[] {
                SEGeneralParameters.DEFAULT_SLOT_INTEGER, new Boolean(isActive) });

        invokeFunctionality("CARDS_SetLineCardConnectionModeCfg", args);
    }

    /**
     * Returns the name (NOT the path) of the current package file, of either the application software (isFirmwarePackage==true) or Unition Managmenet (isFirmwarePackage==false).
     * 
     * @param isfirmwarePackage - 'true' in case firmware package, 'false' in case Unition Managment package.
     * 
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     */
    public static String getCurrentPacakgeName(boolean isfirmwarePackage) throws ReflectionException, InstanceNotFoundException, MBeanException{
        Arguments args = null;

        String method=null;
        method="CONF_getPackageNamesFile";
        args= invokeFunctionality(method, new Arguments());
        if (isfirmwarePackage)
            return args.getAsString("embeddedPackFileName");
        else
            return args.getAsString("managementPackFileName");
    }

    /** Updates the Unition Managment which is currently active after installing package from given
     * full file name.
     * 
     * @param filename
     *            - the file name includes full path
     * 
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     */
    public static void installUmPacakge(String filename) throws ReflectionException, InstanceNotFoundException, MBeanException,IOException {
        extractPackageFile(filename,null);
    }

    /**
     * Updates the application SW which is currently active after installing package from given full file name.
     * 
     * @param filename
     *            - the file name includes full path
     * @param reboot
     *            - if true then reboot in 1 second after activating installed package of application SW, if false
     *            then no reboot.
     * 
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     */
    public static void installFirmwarePacakge(String filename,boolean reboot) throws ReflectionException, InstanceNotFoundException, MBeanException{
        Arguments args= new Arguments();
        args.putArgument("fileName", filename);
        invokeFunctionality("CARDS_SetControlCardImageCfg", args);

        saveAllConfigurationData();
        // The configuration is saved before the optional reboot, so it survives the restart.
        if (reboot)
            rebootSE(1);
    }


    /*
     * returns system directory name according to se lingo
     */
    private static String getSystemDirectoryName() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = invokeFunctionality("BOX_getSystemDir", new Arguments());

        return args.getAsString("dir");
    }

    private static void verifyPackageFile(String filename) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        if ((filename == null) || (filename.length() == 0))
            throw new IllegalArgumentException("filename can't be null nor empty");

        Arguments args = new Arguments();
        args.putArgument("fileName", filename);
        args.putArgument("extractionAttributes", "");

        invokeFunctionality("PKG_verifyPackage", args);
    }

    private static void internalExtractPackageFile(String filename, String destination) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        if ((filename == null) || (destination == null) || (filename.length() == 0) || (destination.length() == 0))
            throw new IllegalArgumentException("arguments can't be null nor empty");

        Arguments args = new Arguments();
        args.putArgument("fileName", filename);
        args.putArgument("outDir", destination);
        args.putArgument("extractionAttributes", "");

        invokeFunctionality("PKG_extractPackage", args);

    }

    public static Vector getChangedTuneablesNames(boolean party, String partyName) throws ReflectionException,
            InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        // The party id stays 0 for global tunables.
        long pid = 0; // not used for global sls

        // first must get the number of scalar + array sls
        long numberOfTuneables = (party) ? getNumberOfTuneables("PRT_getNumTunables") : getNumberOfTuneables("TUN_getNumTunables");

        if (party) pid = getPartyId(partyName);

        Vector result = new Vector();

        for (long i = 0; i < numberOfTuneables; i++)
        { // need to perform only if not default
            // Only non-default tunables are listed. Their data is fetched only for those indices,
            // to save calls.
            if (!isTuneableDefault(party, pid, i))
            {
                TuneableDataStruct s = getTuneableData(party, i);

                result.addElement(s.name);
            }
        }
        return result;
    }

    public static NameValuePair getSingleTuneables(boolean party, String partyName, String tunableName)
            throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        long pid = 0; // not used for global sls

        // first must get the number of scalar + array sls
        long numberOfTuneables = (party) ? getNumberOfTuneables("PRT_getNumTunables") : getNumberOfTuneables("TUN_getNumTunables");

        if (party) pid = getPartyId(partyName);

        // Returns -1 when the name is not found. That index is then passed on unchecked.
        long tunableIndex = getTuneablesIndex(party, partyName, tunableName);
        
        // need to perform only if not default
        TuneableDataStruct s = getTuneableData(party, tunableIndex);
        if (!isTuneableDefault(party, pid, tunableIndex))
        {

            if (s.isScalar()) // simple property
            {
                return new NameValuePair(s.name, getScalarTuneableValue(party, partyName, s.name));
            } else
            {
                SparseArray a = getArrayTuneableValue(party, pid, tunableIndex, s.totalNumberOfElements, s.dimensionLengths);

                return new NameValuePair(s.name, a);
            }
        } else
        {
            // A tunable still at its default value is returned with an empty string value.
            return new NameValuePair(s.name, "");
        }

    }
    
    public static long getTuneablesIndex(boolean party, String partyName,String tunableName)
    throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        long pid = 0; // not used for global sls

        // first must get the number of scalar + array sls
        long numberOfTuneables = (party) ? getNumberOfTuneables("PRT_getNumTunables") : getNumberOfTuneables("TUN_getNumTunables");

        if (party) pid = getPartyId(partyName);
        for (long i = 0; i < numberOfTuneables; i++)
        { 
            TuneableDataStruct s = getTuneableData(party, i);
            if (s.name.equals(tunableName)){
                return i;
            }
           
        }
        return -1;
    }


    /**
     * 
     * @return vector of name value pairs of the non default tunables. Name is
     *         the sls name, value is the tunable value
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     */
    public static Vector getChangedTuneables(boolean party, String partyName) throws ReflectionException,
            InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        long pid = 0; // not used for global sls

        // first must get the number of scalar + array sls
        long numberOfTuneables = (party) ? getNumberOfTuneables("PRT_getNumTunables") : getNumberOfTuneables("TUN_getNumTunables");

        if (party) pid = getPartyId(partyName);

        Vector result = new Vector();

        for (long i = 0; i < numberOfTuneables; i++)
        { // need to perform only if not default
            if (!isTuneableDefault(party, pid, i))
            {
                TuneableDataStruct s = getTuneableData(party, i);
                if (s.isScalar()) // simple property
                {
                    result
                            .addElement(new NameValuePair(s.name, getScalarTuneableValue(party, partyName,
                                    s.name)));
                } else
                {
                    SparseArray a = getArrayTuneableValue(party, pid, i, s.totalNumberOfElements,
                            s.dimensionLengths);

                    result.addElement(new NameValuePair(s.name, a));
                }
            }
        }
        return result;
    }

    /**
     * Multiple elements definition for a single sls
     */
    public static void setSequencialSparseArrayEntries(long tunableIndex, SparseArrayEntry[] sparseArrayEntries)
            throws Exception
    {

        // At least one entry is needed, because the first entry gives the start index.
        if ((sparseArrayEntries == null) || (sparseArrayEntries.length == 0))
        {
            throw new IllegalArgumentException("sparseArrayEntries null or empty");
        }

        // Get the index where the value should start.
        long beginIndex = sparseArrayEntries[0].getBeginIndex();

        // Set the first index to be the beginIndex, set all the following index
        // in the sequence to be equal to beginIndex+x.
        String[] value = new String[sparseArrayEntries.length];
        long[] repetition = new long[sparseArrayEntries.length];

        long tempIndex = sparseArrayEntries[0].getBeginIndex();
        long newIndex = 0;
        for (int i = 0; i < sparseArrayEntries.length; i++)
        {
            if (!sparseArrayEntries[i].isHomogenous())
            {
                throw new IllegalArgumentException("Illegal SparseArrayEntry, not homogenous");
            }

            // check if there are not holes between the elements beginIndexes.
            newIndex = sparseArrayEntries[i].getBeginIndex();
            // Each entry must start where the previous one ended. For example, {begin 5, rep 3}
            // must be followed by begin 8. Otherwise the compressed write would shift the values.
            if (newIndex != tempIndex)
            {
                throw new IllegalArgumentException("sparseArrayEntries are not sequencial");
            }

            value[i] = sparseArrayEntries[i].get().toString();
            // The device expects a repeat count of extra copies, so a run of 3 equal elements is
            // sent as 2.
            repetition[i] = sparseArrayEntries[i].getRepetition() - 1;
            tempIndex = newIndex + sparseArrayEntries[i].getRepetition();

        }
        setCompressedTunable(tunableIndex, beginIndex, value, repetition);
    }

    /**
     * multiple elements (same index set differently) definition for a single
     * sls
     */
    public static void setSparseArrayEntries(long tunableIndex, SparseArrayEntry[] sparseArrayEntries) throws Exception
    {

        for (int i = 0; i < sparseArrayEntries.length; i++)
        {
            // Entries are split into homogenous pieces so that each piece can be written as a
            // single value with a repeat count.
            SparseArrayEntry[] homogenousEntries = sparseArrayEntries[i].split();
            // Set each single element of the compound element separately.
            for (int j = 0; j < homogenousEntries.length; j++)
            {
                long beginIndex = homogenousEntries[j].getBeginIndex();
                long[] repetition = { homogenousEntries[j].getRepetition() - 1 };
                String[] value = { homogenousEntries[j].get().toString() };

                setCompressedTunable(tunableIndex, beginIndex, value, repetition);
            }
        }
    }

    /**
     * Multiple elements definition for a single sls
     */
    public static void setSequencialSparseArrayEntries(String tunableName, SparseArrayEntry[] sparseArrayEntries)
            throws Exception
    {
        long tunableIndex = getTunableIndex(tunableName);
        // A negative index means the name was not found.
        if (tunableIndex < 0)
        {
            throw new IllegalArgumentException("Illegal tunable name");
        }
        setSequencialSparseArrayEntries(tunableIndex, sparseArrayEntries);
    }

    /**
     * Multiple elements (same index set differently) definition for a single
     * scalar.
     */
    public static void setSparseArrayEntries(String tunableName, SparseArrayEntry[] sparseArrayEntries) throws Exception
    {
        long tunableIndex = getTunableIndex(tunableName);
        if (tunableIndex < 0)
        {
            throw new IllegalArgumentException("Illegal tunable name");
        }
        setSparseArrayEntries(tunableIndex, sparseArrayEntries);
    }

    public static void setCompressedTunable(long tunableIndex, long firstIndex, String[] values, long[] repeats)
            throws MBeanException, InstanceNotFoundException, ReflectionException
    {
        Arguments args = new Arguments();
        args.putArgument("task", SEGeneralParameters.DEFAULT_SLOT_LONG);
        args.putArgument("index", new Long(tunableIndex));
        args.putArgument("elementIndex", new Long(firstIndex));
        args.putArgument("values", values);
        args.putArgument("repeatCounts", repeats);

        invokeFunctionality("TUN_setTunableValuesCompressed", args);
    }

    /**
     * 
     * @param name -
     *                the tunable's exact name
     * @return the index assigned to the name
     * @throws InstanceNotFoundException
     * @throws ReflectionException
     * @throws MBeanException
     */
    public static long getTunableIndex(String name) throws MBeanException, InstanceNotFoundException, ReflectionException
    {
        Arguments arg = new Arguments();
        arg.putArgument("task", SEGeneralParameters.DEFAULT_SLOT_LONG);
        arg.putArgument("name", name);
        arg = invokeFunctionality("TUN_getTunableIndex", arg);
        return arg.getAsLong("tunableIndex");
    }

    /**
     * Returns the party id of the given name.
     */
    public static long getPartyId(String partyName) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args = invokeFunctionality("PRT_findParty", args);
        return ((Long) args.get("pid")).longValue();
    }

    /**
     * Returns a Vector of all the ip mappings of the given party
     */
    public static Vector getPartyIpMappings(String partyName) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {

        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args = invokeFunctionality("PRT_findParty", args);

        Long pid = args.getAsLong("pid");
        long numberOfEntries = args.getAsLong("numEntries");

        Vector v = new Vector();
        if (numberOfEntries > 0)
        {
            Long nextEntry = args.getAsLong("firstEntry");
            for (long i = 0; i < numberOfEntries; i++)
            {
                args = new Arguments();
                args.putArgument("pid", pid);
                args.putArgument("index", nextEntry);

                args = invokeFunctionality("PRT_getEntryData", args);
                boolean ok = args.getAsBoolean("ok");
                if (!ok)
                {
                    logcat.error("getAllIpMappings ok returned false");
                    return null;
                }

                // Entries form a linked list. Each reply gives the index of the next entry, and
                // numEntries bounds the walk.
                nextEntry = args.getAsLong("nextEntry");
                Long ip = args.getAsLong("ipAddress");
                v.addElement(ip);
            }
        }
        return v;
    }

    public static Arguments getPartyMappings(String partyName) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args = invokeFunctionality("PRT_findParty", args);

        Long pid = args.getAsLong("pid");
        long numberOfEntries = args.getAsLong("numEntries");

        Vector ips = new Vector();
        Vector ranges = new Vector();

        if (numberOfEntries > 0)
        {
            Long nextEntry = args.getAsLong("firstEntry");
            for (long i = 0; i < numberOfEntries; i++)
            {
                args = new Arguments();
                args.putArgument("pid", pid);
                args.putArgument("index", nextEntry);

                args = invokeFunctionality("PRT_getEntryData", args);
                boolean ok = args.getAsBoolean("ok");
                if (!ok) throw new RuntimeException("ok=false in PRT_getEntryData for " + partyName);

                nextEntry = args.getAsLong("nextEntry");

                long ipAdress = args.getAsLong("ipAddress");
                long mask = args.getAsLong("mask");
                int type = 1; // range type
                if ((ipAdress != 0) && (mask == 0xffffffffL)) type = 0; // single ip
                switch (type)
                {
                case 0:
                    ips.addElement(args.getAsLong("ipAddress"));
                    break;
                case 1:
                    long[] twoLongs = new long[2];
                    twoLongs[0] = args.getAsLong("ipAddress");
                    twoLongs[1] = args.getAsLong("mask");
                    ranges.addElement(twoLongs);
                    break;
                default:
                    throw new RuntimeException("unknown mapping type=" + type + " returned from PRT_getEntryData for " + partyName);
                }
            }
        }

        long[] ipArray = new long[ips.size()];
        for (int i = 0; i < ips.size(); i++)
            ipArray[i] = ((Long) ips.elementAt(i)).longValue();

        long[][] rangeArray = new long[ranges.size()][];
        for (int i = 0; i < ranges.size(); i++)
            rangeArray[i] = (long[]) ranges.elementAt(i);

        return new Arguments(new String[] { "ips", "ipRanges" }, new Object[] { ipArray, rangeArray });
    }

    /**
     * Special behaviour of the get first record call will be neccessary to
     * initialize the buffers, unless it is automatically initialized. Assuming
     * it is - then there is no wrapper. Plus this assumption includes the fact
     * that after reaching the end of file there is no need to reset the
     * variables (hence - file read position)
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws MalformedObjectNameException
     */
    public static NameValuePair getFirstLookupKey(String lookupName) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args.putArgument("lutName", lookupName);
        args = invokeFunctionality("LUT_getFirstKeyValueCfg", args);

        if (!args.getAsBoolean("exists"))
        {
            return null;
        } else
        {
            String name = (String) args.get("key");
            String value = (String) args.get("result");

            NameValuePair pair = new NameValuePair(name, value);

            return pair;
        }
    }

    /**
     * It is assumed that the variables here are initialized for the
     * (constrained) lookup table
     */
    public static NameValuePair getNextLookupKey(String lookupName, String refKey) throws ReflectionException,
            InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args.putArgument("lutName", lookupName);
        args.putArgument("keyIn", refKey);
        args = invokeFunctionality("LUT_getNextKeyValueCfg", args);

        if (!args.getAsBoolean("exists"))
        {
            return null;
        } else
        {
            String name = (String) args.get("keyOut");
            int len = name.length();
            // cut the key at the first non ASCII character
            for (int i = 0; i < len; ++i)
            {
                // The key is truncated at the first character above 127. The shorter key is also
                // what the next call uses as its reference key.
                if (name.charAt(i) > 127)
                {
                    logcat.error("Get Next bug workaround activated");
                    name = name.substring(0, i);
                    break;
                }
            }
            String value = (String) args.get("result");

            NameValuePair pair = new NameValuePair(name, value);

            return pair;
        }
    }

    /**
     * It is assumed that the variables here are initialized for the
     * (constrained) lookup table
     */
    public static Arguments getNextLookupBulk(String lookupName, String keyIn, long bulkSize) throws Exception
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args.putArgument("lutName", lookupName);
        args.putArgument("keyIn", keyIn);
        args.putArgument("numVariables", new Long(bulkSize));
        return invokeFunctionality("LUT_getNextBulkCfg", args);
    }

    /**
     * Get all the name-value pairs of the given lookup table.
     */

    public static Vector getAllLookupEntries(String lookupName) throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        Vector v = new Vector();

        NameValuePair pair = getFirstLookupKey(lookupName);

        // Each step asks for the key after the previous one, so the full table costs one call per
        // entry.
        while (pair != null)
        {
            v.addElement(pair);

            pair = getNextLookupKey(lookupName, pair.getName());
        }

        return v;
    }

    /**
     * Method positions itself beginIndex number of entries after the first one,
     * returning numOfEntries lookup keys and their associated values. The
     * first element of the result is the number of entries returned, or -1 if
     * the end of the lookup was reached.
     * @throws MalformedObjectNameException 
     */
    public static Vector getFragmentedLookupEntries(String lookupName, int beginIndex, int numOfEntries)
            throws ReflectionException, InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        int i = 0;
        Vector v = new Vector();

        NameValuePair pair = getFirstLookupKey(lookupName);
        // Advances beginIndex entries past the first one. For example, beginIndex 2 returns
        // entries from the third on.
        for (i = 1; (i <= beginIndex) && (pair != null); i++)
        {
            pair = getNextLookupKey(lookupName, pair.getName());
        }
        for (i = 0; (i < numOfEntries) && (pair != null); i++)
        {
            v.addElement(pair);
            pair = getNextLookupKey(lookupName, pair.getName());
        }

        // Element 0 of the result is the number of pairs returned, or -1 when the table ended
        // during the read. In that case fewer than numOfEntries pairs may follow.
        if (pair == null) // reached end of file
        {
            v.insertElementAt(new Integer(-1), 0);
        } else
        {
            v.insertElementAt(new Integer(i), 0);
        }

        return v;
    }

    public static long getNumberOfTuneables(String command) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {
        Arguments args = new Arguments();

        args.putArgument("task", new Long(0));
        args = invokeFunctionality(command, args);

        return ((Long) args.get("numTunables")).longValue();
    }

    /**
     * Determines whether the given tuneable is default in the given party
     * frame - assuming the given party id is valid.
     * 
     * @return true if the variable is default in this table.
     */
    public static boolean isTuneableDefault(boolean party, long pid, long index) throws ReflectionException,
            InstanceNotFoundException, MBeanException, MalformedObjectNameException
    {
        if (!party) return isGlobalTuneableDefault(index);
        return isPartyTuneableDefault(pid, index);
    }

    public static boolean isGlobalTuneableDefault(long index) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {
        Arguments args = new Arguments();
        args.putArgument("task", new Long(0));
        args.putArgument("index", new Long(index));
        args = invokeFunctionality("TUN_isTunableDefault", args);
        return ((Boolean) args.get("isDefault")).booleanValue();
    }

    public static boolean isPartyTuneableDefault(long pid, long index) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException
    {
        Arguments args = new Arguments();
        args.putArgument("pid", new Long(pid));
        args.putArgument("tunableIndex", new Long(index));
        args = invokeFunctionality("PRT_isTunableDefault", args);
        return ((Boolean) args.get("isDefault")).booleanValue();
    }

    private static TuneableDataStruct getTuneableData(boolean party, long index) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();

        // fill up arguments
        if (!party)
        {
            args.putArgument("task", new Long(0));
            args.putArgument("index", new Long(index));
        } else
            // for party - the slot position does not exist !!
            args.putArgument("tunableIndex", new Long(index));

        if (party) // party differs from global in the argument types
        {
            args = invokeFunctionality("PRT_getTunableData", args);
        } else
        {
            args = invokeFunctionality("TUN_getTunableData", args);
        }

        TuneableDataStruct s = new TuneableDataStruct();
        s.name = (String) args.get("name");
        s.type = (Integer) args.get("type");

        // The two calls name the dimension key differently: dimLength for global, dimLengths for
        // party.
        if (!party)
            s.dimensionLengths = (long[]) args.get("dimLength");
        else
            s.dimensionLengths = (long[]) args.get("dimLengths");

        s.totalNumberOfElements = ((Long) args.get("totalNumElements")).longValue();
        return s;
    }

    public static Arguments getGlobalTuneableData(long index) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        Arguments args = new Arguments();

        args.putArgument("task", new Long(0));
        args.putArgument("index", new Long(index));

        return invokeFunctionality("TUN_getTunableData", args);
    }

    private static TuneableDataStruct getPartyViewableData(long index) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {

        Arguments args = new Arguments(new String[] { "variableIndex", "attribute" }, new Object[] { new Long(index),
                new Long(2) });
        args = invokeFunctionality("PRT_getVariableData", args);

        TuneableDataStruct s = new TuneableDataStruct();
        s.name = (String) args.get("name");
        s.type = (Integer) args.get("type");
        s.dimensionLengths = (long[]) args.get("dimLengths");
        s.totalNumberOfElements = ((Long) args.get("totalNumElements")).longValue();
        return s;

    }

    public static String getScalarTuneableValue(boolean party, String partyName, String tuneableName)
            throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        if (party)
            return getScalarPartyTuneableValue(partyName, tuneableName);
        else
            return getScalarGlobalTuneableValue(tuneableName);
    }

    public static String getScalarPartyTuneableValue(String partyName, String tuneableName) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        args.putArgument("tunableName", new String[] { tuneableName });
        args = invokeFunctionality("PRT_querySls", args);

        String[] values = (String[]) args.get("tunableValues");
        return values[0];
    }

    public static String getScalarPartyVariableValue(String partyName, String variableName) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments(new String[] { "partyName", "names" }, new Object[] { partyName,
                new String[] { variableName } });
        args = invokeFunctionality("PRT_getVariablesValue", args);

        String[] values = (String[]) args.get("values");
        return values[0];
    }

    /*
     * Returns the value of a global scalar tuneable
     */
    public static String getScalarGlobalTuneableValue(String tuneableName) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("task", new Long(0));
        args.putArgument("names", new String[] { tuneableName });
        args = invokeFunctionality("TUN_getValuesCfg", args);
        String[] values = (String[]) args.get("values");

        return values[0];
    }

    public static Vector getAllPartyNames() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        // 0xffffffff serves both as the start value for the first PRT_findNextPid call and as the
        // end-of-list marker it returns.
        long endOrStart = 0xffffffffL;

        long pid = findNextPartyID(endOrStart);
        long numberOfParties = 0;
        long count = 0;

        // the number of parties bounds the iteration, in addition to the end marker
        Arguments args = invokeFunctionality("PRT_getNumParties", new Arguments());
        numberOfParties = ((Long) args.get("numParties")).longValue();

        Vector names = new Vector();

        // The party count bounds the loop as well as the end marker, so a list that never returns
        // the marker still terminates.
        while (!((pid == endOrStart) || (count >= numberOfParties)))
        {
            names.addElement(SEUtilities.getPartyName(pid));
            pid = findNextPartyID(pid);
            count++;
        }
        return names;
    }

    private static long findNextPartyID(long pid) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("pid", new Long(pid));

        args = invokeFunctionality("PRT_findNextPid", args);
        return ((Long) args.get("foundPid")).longValue();
    }

    private static void setFlowFilterLineToTable(FlowFilterLine ffline) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        byte tmp = 0;
        Arguments args = new Arguments();
        args.putArgument("reserved1", new Byte(tmp));
        args.putArgument("slot", new Long(0));
        args.putArgument("rule", ffline.getNumber());

        //setting filtering conditions
        args.putArgument("ip1Min", new Long(ffline.getIp1().getIpMin()));
        args.putArgument("ip1Max", new Long(ffline.getIp1().getIpMax()));
        args.putArgument("ip1Inverse", SEUtilities.booleanToShort(ffline.getIp1().getIpInverse()));

        args.putArgument("ip2Min", new Long(ffline.getIp2().getIpMin()));
        args.putArgument("ip2Max", new Long(ffline.getIp2().getIpMax()));
        args.putArgument("ip2Inverse", SEUtilities.booleanToShort(ffline.getIp2().getIpInverse()));

        args.putArgument("port1Min", new Integer(ffline.getPort1().getPortMin()));
        args.putArgument("port1Max", new Integer(ffline.getPort1().getPortMax()));
        args.putArgument("port1Inverse", SEUtilities.booleanToShort(ffline.getPort1().getPortInverse()));

        args.putArgument("port2Min", new Integer(ffline.getPort2().getPortMin()));
        args.putArgument("port2Max", new Integer(ffline.getPort2().getPortMax()));
        args.putArgument("port2Inverse", SEUtilities.booleanToShort(ffline.getPort2().getPortInverse()));

        args.putArgument("tosMin", new Short(ffline.getTos().getTosMin()));
        args.putArgument("tosMax", new Short(ffline.getTos().getTosMax()));
        args.putArgument("tosInverse", SEUtilities.booleanToShort(ffline.getTos().getTosInverse()));

        args.putArgument("protocol", new Short(ffline.getProtocol().getProtocol()));

        short flags = 0;
        short flagsMask = 0;

        // A null value means "don't care". The bit is then set in flagsMask, and its value in
        // flags is meaningless. The TCP flags below follow the same rule.
        if (ffline.getNetworkInterface() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_IFNUM;
        } else
        {
            if (ffline.getNetworkInterface().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_IFNUM;
            }
        }
        // the swap flag is always masked out

        flagsMask |= SEUtilities.FF_RULE_FLAGS_SWAP;

        Flags flagsObject = ffline.getFlags();
        if (flagsObject.getSynFlag() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_TCP_SYN;
        } else
        {
            if (flagsObject.getSynFlag().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_TCP_SYN;
            }
        }
        if (flagsObject.getFinFlag() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_TCP_FIN;
        } else
        {
            if (flagsObject.getFinFlag().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_TCP_FIN;
            }
        }
        if (flagsObject.getUrgFlag() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_TCP_URG;
        } else
        {
            if (flagsObject.getUrgFlag().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_TCP_URG;
            }
        }
        if (flagsObject.getRstFlag() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_TCP_RST;
        } else
        {
            if (flagsObject.getRstFlag().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_TCP_RST;
            }
        }
        if (flagsObject.getPshFlag() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_TCP_PSH;
        } else
        {
            if (flagsObject.getPshFlag().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_TCP_PSH;
            }
        }
        if (flagsObject.getAckFlag() == null)
        {
            flagsMask |= SEUtilities.FF_RULE_FLAGS_TCP_ACK;
        } else
        {
            if (flagsObject.getAckFlag().booleanValue())
            {
                flags |= SEUtilities.FF_RULE_FLAGS_TCP_ACK;
            }
        }

        args.putArgument("flags", new Short(flags));
        args.putArgument("flagsMask", new Short(flagsMask));
        if ((ffline.getAllInverse() != null) && (ffline.getAllInverse().booleanValue()))
        {
            args.putArgument("allInverse", new Short((short) 1));
        } else
        {
            args.putArgument("allInverse", new Short((short) 0));
        }

        // setting actions
        //setting bypass flow action variable
        if (!(ffline.getBypassFlowAction().getEnabled()))
        {
            args.putArgument("actionBypassFlow", new Short((short) 0));
            args.putArgument("actionBypassFlowPriority", new Short((short) 0));
        } else
        {
            // Priority is stored plus one, so that 0 can mean the action is disabled.
            // getFlowFilterLine subtracts the one again. For example, priority 0 is sent as 1.
            args.putArgument("actionBypassFlowPriority", new Short((short) (ffline.getBypassFlowAction().getPriority() + 1)));
            // The stored flag is the inverse of "pass": 1 means do not pass.
            args.putArgument("actionBypassFlow", SEUtilities.booleanToShort(!ffline.getBypassFlowAction().getPass()));
        }
        //setting drop flow action variable
        if (!(ffline.getDropFlowAction().getEnabled()))
        {
            args.putArgument("actionDropFlow", new Short((short) 0));
            args.putArgument("actionDropFlowPriority", new Short((short) 0));
        } else
        {
            // Same plus-one encoding as the bypass flow priority: 0 is reserved for disabled.
            args.putArgument("actionDropFlowPriority", new Short((short) (ffline.getDropFlowAction().getPriority() + 1)));
            args.putArgument("actionDropFlow", SEUtilities.booleanToShort(!ffline.getDropFlowAction().getPass()));
        }
        //setting bypass packet action
        short val = 0;
        // Encoding is 0 for disabled, 1 for enabled without pass, 2 for enabled with pass. It must
        // match the switch in getFlowFilterLine.
        if (ffline.getBypassPacketAction().getEnabled())
        {
            val = SEUtilities.booleanToShort(ffline.getBypassPacketAction().getPass()).shortValue();
            val++;
        }
        args.putArgument("actionBypassPacket", new Short(val));

        //setting RUC data and Target PPC
        args.putArgument("rucInfo", new Short(ffline.getRucData().shortValue()));
        args.putArgument("actionTargetPPC", new Short((short) ffline.getActionTargetPPC().getTargetPPC()));
        //setting Target PPC enable
        args.putArgument("actionTargetPPCEnable", SEUtilities.booleanToShort(ffline.getActionTargetPPC().isEnabled()));

        //setting action default class
        val = 0;
        if (ffline.getActionDefaultClass().isEnabled())
        {
            // Only classes 1 to 5 are accepted. 0 on the wire means no default class, which is why
            // disabled maps to 0.
            switch (ffline.getActionDefaultClass().getDefaultClass())
            {
            case 1:
                val = 1;
                break;
            case 2:
                val = 2;
                break;
            case 3:
                val = 3;
                break;
            case 4:
                val = 4;
                break;
            case 5:
                val = 5;
                break;
            default:
                throw new IllegalArgumentException("Bad default class " + ffline.getActionDefaultClass().getDefaultClass());
            }
        }
        args.putArgument("actionDefaultClass", new Short(val));

        //setting default meter type
        val = 0;
        if (ffline.getActionDefaultMetering().isEnabled())
        {
            val = (short) ffline.getActionDefaultMetering().getDefaultMetering();
        }
        args.putArgument("actionDefaultMeterType", new Short(val));

        args.putArgument("actionCondBypassOrDrop", SEUtilities.booleanToShort(ffline.getActionConditionalBypass().isEnabled()));

        args.putArgument("actionStopCondBypassOrDrop", SEUtilities.booleanToShort(ffline.getActionStopConditionalBypass()
                .isEnabled()));
        long bitset0To31 = 0;
        long bitset32To55 = 0;
        IncrementCountersAction incrementCounters = ffline.getIncrementCountersAction();
        for (long bit = 0; bit < 56; bit++)
        {
            if (bit < 32)
            {
                if (incrementCounters.getCounter((int) bit))
                {
                    // Counters are packed from the most significant bit down. Counter 0 is
                    // 0x80000000 and counter 31 is 0x1 in the first word. Counter 32 is 0x80000000
                    // and counter 55 is 0x100 in the second word. getFlowFilterLine decodes them
                    // the same way, so both sides must change together.
                    bitset0To31 |= 0x80000000L >> (int) bit;
                }
            } else
            {
                if (incrementCounters.getCounter((int) bit))
                {
                    bitset32To55 |= 0x80000000L >> (int) (bit - 32);
                }
            }
        }
        args.putArgument("actionIncrementCounters1Thru32", new Long(bitset0To31));
        args.putArgument("actionIncrementCounters33Thru56", new Long(bitset32To55));

        args.putArgument("duplicateTpMask", new Short(ffline.getQuickForwardingAction().getDuplicateTpMask()));

        invokeFunctionality("FF_setRuleToTableCfg", args);
    }

    private static Short booleanToShort(boolean b)
    {
        return b ? (new Short((short) 1)) : (new Short((short) 0));
    }

    private static FlowFilterLine getFlowFilterLine(int lineNumber) throws ReflectionException, InstanceNotFoundException,
            MBeanException, FlowFilterParameterFormatException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args.putArgument("rule", new Integer(lineNumber));

        args = invokeFunctionality("FF_getRuleCfg", args);

        // set filtering conditions
        Boolean netwrokInterface = null;
        Boolean swap = null;
        Boolean allInverse = null;

        IPRestrictions ip1Restrictions = new IPRestrictions();
        ip1Restrictions.setIpMax(args.getAsLong("ip1Max"));
        ip1Restrictions.setIpMin(args.getAsLong("ip1Min"));
        ip1Restrictions.setIpInverse(SEUtilities.intToBoolean(args.getAsInteger("ip1Inverse")));

        IPRestrictions ip2Restrictions = new IPRestrictions();
        ip2Restrictions.setIpMax(args.getAsLong("ip2Max"));
        ip2Restrictions.setIpMin(args.getAsLong("ip2Min"));
        ip2Restrictions.setIpInverse(SEUtilities.intToBoolean(args.getAsInteger("ip2Inverse")));

        PortRestrictions port1Restrictions = new PortRestrictions();
        port1Restrictions.setPortMax(args.getAsInteger("port1Max"));
        port1Restrictions.setPortMin(args.getAsInteger("port1Min"));
        port1Restrictions.setPortInverse(SEUtilities.intToBoolean(args.getAsInteger("port1Inverse")));

        PortRestrictions port2Restrictions = new PortRestrictions();
        port2Restrictions.setPortMax(args.getAsInteger("port2Max"));
        port2Restrictions.setPortMin(args.getAsInteger("port2Min"));
        port2Restrictions.setPortInverse(SEUtilities.intToBoolean(args.getAsInteger("port2Inverse")));

        TosRestrictions tosRestrictions = new TosRestrictions();
        tosRestrictions.setTosMax((args.getAsInteger("tosMax")).shortValue());
        tosRestrictions.setTosMin((args.getAsInteger("tosMin")).shortValue());
        tosRestrictions.setTosInverse(SEUtilities.intToBoolean(args.getAsInteger("tosInverse")));

        Integer p = args.getAsInteger("protocol");
        Protocol protocol = new Protocol(p.toString());

        short flags = (args.getAsInteger("flags").shortValue());
        short flagsMask = (args.getAsInteger("flagsMask").shortValue());

        // A set mask bit means the condition is ignored, so the Boolean stays null. This matches
        // the null handling when writing.
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_IFNUM) == 0)
        {
            netwrokInterface = new Boolean(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_IFNUM));
        }

        Flags flagsRestrictions = new Flags();
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_TCP_SYN) == 0)
        {
            flagsRestrictions.setSynFlag(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_TCP_SYN));
        }
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_TCP_FIN) == 0)
        {
            flagsRestrictions.setFinFlag(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_TCP_FIN));
        }
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_TCP_ACK) == 0)
        {
            flagsRestrictions.setAckFlag(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_TCP_ACK));
        }
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_TCP_URG) == 0)
        {
            flagsRestrictions.setUrgFlag(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_TCP_URG));
        }
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_TCP_PSH) == 0)
        {
            flagsRestrictions.setPshFlag(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_TCP_PSH));
        }
        if ((flagsMask & SEUtilities.FF_RULE_FLAGS_TCP_RST) == 0)
        {
            flagsRestrictions.setRstFlag(SEUtilities.intToBoolean(flags & SEUtilities.FF_RULE_FLAGS_TCP_RST));
        }

        allInverse = new Boolean(SEUtilities.intToBoolean(args.getAsInteger("allInverse").intValue()));

        // set actions
        Integer tmp;
        // get bypass  flow action
        BypassDropFlowAction bypassFlow = new BypassDropFlowAction();
        // A nonzero priority means enabled. The real priority is the stored value minus one.
        tmp = args.getAsInteger("actionBypassFlowPriority");
        bypassFlow.setEnabled(SEUtilities.intToBoolean(tmp));
        if (bypassFlow.getEnabled())
        {
            bypassFlow.setPass(!SEUtilities.intToBoolean(args.getAsInteger("actionBypassFlow")));
            bypassFlow.setPriority(tmp.intValue() - 1);
        }
        //get drop flow action
        BypassDropFlowAction dropFlow = new BypassDropFlowAction();
        tmp = args.getAsInteger("actionDropFlowPriority");
        dropFlow.setEnabled(SEUtilities.intToBoolean(tmp));
        if (dropFlow.getEnabled())
        {
            dropFlow.setPass(!SEUtilities.intToBoolean(args.getAsInteger("actionDropFlow")));
            dropFlow.setPriority(tmp.intValue() - 1);
        }

        // get bypass packet action
        BypassDropPacketAction bypassPacket = new BypassDropPacketAction();
        tmp = args.getAsInteger("actionBypassPacket");
        // Reverses the 0/1/2 encoding used in setFlowFilterLineToTable. Any other value is
        // rejected.
        switch (tmp.intValue())
        {
        case 0:
            bypassPacket.setEnabled(false);
            break;
        case 1:
            bypassPacket.setEnabled(true);
            bypassPacket.setPass(false);
            break;
        case 2:
            bypassPacket.setEnabled(true);
            bypassPacket.setPass(true);
            break;
        default:
            throw new IllegalArgumentException("Illegal bypass packet value " + tmp);
        }

        //get RUC
        Integer rucData = args.getAsInteger("rucInfo");

        //get target PPC and activity
        ActionTargetPPC targetPPC = new ActionTargetPPC();
        tmp = args.getAsInteger("actionTargetPPCEnable");
        targetPPC.setEnabled(SEUtilities.intToBoolean(tmp));
        if (targetPPC.isEnabled())
        {
            targetPPC.setTargetPPC(args.getAsInteger("actionTargetPPC"));
        }

        //set default class
        ActionDefaultClass defaultClass = new ActionDefaultClass();
        tmp = args.getAsInteger("actionDefaultClass");
        switch (tmp.intValue())
        {
        case 0:
            defaultClass.setEnabled(false);
            break;
        case 1:
            defaultClass.setDefaultClass(1);
            break;
        case 2:
            defaultClass.setDefaultClass(2);
            break;
        case 3:
            defaultClass.setDefaultClass(3);
            break;
        case 4:
            defaultClass.setDefaultClass(4);
            break;
        case 5:
            defaultClass.setDefaultClass(5);
            break;
        default:
            throw new IllegalArgumentException("Illegal default class value " + tmp);
        }

        //set default meter
        ActionDefaultMetering defaultMetering = new ActionDefaultMetering();
        tmp = args.getAsInteger("actionDefaultMeterType");
        // 0 means no default metering, so the object keeps its initial state.
        if (tmp.intValue() != 0)
        {
            defaultMetering.setDefaultMetering(tmp);
        }

        //set conditional bypass
        ActionConditionalBypass conditionalBypass = new ActionConditionalBypass();
        conditionalBypass.setEnabled(SEUtilities.intToBoolean(args.getAsInteger("actionCondBypassOrDrop")));

        //set stop conditional bypass
        ActionConditionalBypass stopConditionalBypass = new ActionConditionalBypass();
        stopConditionalBypass.setEnabled(SEUtilities.intToBoolean(args.getAsInteger("actionStopCondBypassOrDrop")));

        //set incerement counters
        IncrementCountersAction incrementCounters = new IncrementCountersAction();
        long counters0To31 = args.getAsLong("actionIncrementCounters1Thru32");
        long counters32To55 = args.getAsLong("actionIncrementCounters33Thru56");

        if ((counters0To31 != 0) || (counters32To55 != 0))
        {
            long c = 0;
            // cc runs 32 behind c, so once c reaches 32 it gives the bit position inside the
            // second word. For example, c = 40 gives cc = 8, which tests mask 0x00800000.
            long cc = -32;
            while (c < 56)
            {
                if (c < 32)
                {
                    // This mirrors the packing in setFlowFilterLineToTable: bit (0x80000000 >> c)
                    // of the first word is counter c.
                    if ((counters0To31 & (0x80000000L >> ((int) c))) != 0)
                    {
                        incrementCounters.setCounter((int) c, true);
                    }
                } else
                {
                    if ((counters32To55 & (0x80000000L >> ((int) cc))) != 0)
                    {
                        incrementCounters.setCounter((int) c, true);
                    }
                }
                c++;
                cc++;
            }
        }
        // get quick forwarding action
        short quickForwardingValue = (short) args.getAsInteger("duplicateTpMask").intValue();
        QuickForwardingAction quickForwarding = new QuickForwardingAction(quickForwardingValue);

        //set the data into se flowFilter line object
        FlowFilterLine ffline = new FlowFilterLine(lineNumber, ip1Restrictions, ip2Restrictions, port1Restrictions,
                port2Restrictions, protocol, tosRestrictions, netwrokInterface, swap, flagsRestrictions, allInverse,
                bypassFlow, dropFlow, bypassPacket, rucData, targetPPC, defaultClass, defaultMetering, conditionalBypass,
                stopConditionalBypass, incrementCounters, quickForwarding);

        return ffline;
    }


    //helper method.
    private static boolean shortToBoolean(Short s)
    {
        return intToBoolean(s.intValue());
    }

    private static boolean intToBoolean(int num)
    {
        if (num == 0)
        {
            return false;
        }
        return true;
    }

    public static Vector getRucCounters() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();

        args.putArgument("slot", new Short((short) 0));
        args = invokeFunctionality("Counters_getRucCountersNum", args);
        long numberOfCounters = args.getAsLong("amount");

        // get number of ppcs
        args = new Arguments();
        // The PPC count determines how many counter sets are returned, one NameValuePair array per
        // PPC.
        long numberOfPpcs = ((Arguments) serverProxy.invoke(functionalityMbeanName, "CARDS_GetNumOfPpcs",
                                                          new Object[]{args}, ARGS_SIGNATURE)).
                                getAsLong("numOfPpcs");

        Vector v = new Vector();
        for (int ppc = 0; ppc < numberOfPpcs; ppc++)
        {

            args = new Arguments();

            args.putArgument("slot", new Short((short) 0));
            args.putArgument("ppc", new Integer(ppc));
            // The buffer for each PPC is sized from the counter count read above.
            args.putArgument("allocatedSize", new Long(numberOfCounters));

            args = invokeFunctionality("Counters_getRucCounters", args);

            String[] names = args.getAsStringArray("names");
            String[] values = args.getAsStringArray("values");

            NameValuePair[] pairs = new NameValuePair[names.length];
            for (int j = 0; j < names.length; j++)
            {
                pairs[j] = new NameValuePair(names[j], values[j]);
            }
            v.addElement(pairs);
        }

        return v;
    }


    /**
     * Returns all the non default flow filter lines
     */
    public static Vector getAllNonDefaultFlowFilterLines() throws ReflectionException, InstanceNotFoundException,
            MBeanException, FlowFilterParameterFormatException
    {
        int max = getMaxNumberOfFlowFilterLines();

        Vector lines = new Vector();

        for (int i = 0; i < max; ++i)
        {
            if (!isDefaultFlowFilterLine(i))
            {
                lines.addElement(getFlowFilterLine(i));
            }
        }

        return lines;
    }

    /**
     * Returns all the non default flow filter lines, in a given range. @param
     * minRange
     */
    public static Vector getNonDefaultFlowFilterLines(int minRange, int maxRange) throws ReflectionException,
            InstanceNotFoundException, MBeanException, FlowFilterParameterFormatException
    {
        int max = getMaxNumberOfFlowFilterLines();

        // The range is inclusive at both ends and must lie within [0, max). For example, with max
        // 100, 0..99 is accepted and 0..100 is rejected.
        if ((minRange < 0) || (maxRange >= max) || (minRange > maxRange))
            throw new IllegalArgumentException("min range " + minRange + " max range " + maxRange
                    + " given, are illegal [0<=minRange<=maxRange<" + max + "]");

        Vector lines = new Vector();

        for (int i = minRange; i <= maxRange; ++i)
        {
            if (!isDefaultFlowFilterLine(i))
            {
                lines.addElement(getFlowFilterLine(i));
            }
        }

        return lines;
    }

    /**
     * Returns the flow filter lines, in a given range. @param minRange
     */
    public static Vector getFlowFilterLines(int minRange, int maxRange) throws ReflectionException, InstanceNotFoundException,
            MBeanException, FlowFilterParameterFormatException
    {
        int max = getMaxNumberOfFlowFilterLines();

        if ((minRange < 0) || (maxRange >= max) || (minRange > maxRange))
            throw new IllegalArgumentException("min range " + minRange + " max range " + maxRange
                    + " given, are illegal [0<=minRange<=maxRange<" + max + "]");

        Vector lines = new Vector();

        for (int i = minRange; i <= maxRange; ++i)
        {
            lines.addElement(getFlowFilterLine(i));
        }

        return lines;
    }

    // lines are FlowFilterLine instant objects.
    public static void setFlowFilterLines(Vector lines) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        if (lines == null) throw new IllegalArgumentException("lines can't be null");

        // Lines are staged in a temporary table, which is cleared first. They take effect only
        // when the table is executed below, so the vector replaces all rules.
        clearFlowFilterTemporaryTable();

        int size = lines.size();
        for (int i = 0; i < size; ++i)
        {
            FlowFilterLine line = (FlowFilterLine) lines.elementAt(i);

            setFlowFilterLineToTable(line);
        }
        executeFlowFilterTemporaryTable();
    }

    //  ****** flow filter lines help methods *******

    static int getMaxNumberOfFlowFilterLines() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args = invokeFunctionality("FF_getMaxRules", args);
        return ((Integer) args.get("max")).intValue();

    }

    static boolean isDefaultFlowFilterLine(int line) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args.putArgument("rule", new Integer(line));
        args = invokeFunctionality("FF_isRuleDefaultCfg", args);
        return ((Boolean) args.get("default")).booleanValue();
    }

    static void clearFlowFilterTemporaryTable() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args = invokeFunctionality("FF_clearTableCfg", args);
    }

    static void executeFlowFilterTemporaryTable() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0));
        args = invokeFunctionality("FF_executeTableCfg", args);
    }

    /**
     * Returns the name of the party with the given pid
     */
    public static String getPartyName(long pid) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("pid", new Long(pid));

        args = invokeFunctionality("PRT_getPartyName", args);
        return (String) args.get("partyName");
    }

    public static SparseArray getArrayTuneableValue(boolean party, long pid, long index, long totalNumberOfElements,
            long[] dimensions) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        SparseArray array = new SparseArray(dimensions);

        long elementIndex = 0;
        CompressedArrayDataStruct singleCall;

        while (elementIndex < totalNumberOfElements)
        {
            singleCall = getTuneableValueCompressed(party, pid, index, elementIndex);
            if (!singleCall.ok)
            {
                logcat.error("bad status while creating sparse array");
                return null;
            }

            // repeatCount is the number of extra copies, so a run covers repeatCount + 1 elements.
            // For example, repeatCount 4 fills 5 cells and advances elementIndex by 5.
            array.add(singleCall.value, (int) singleCall.repeatCount + 1);

            elementIndex += (singleCall.repeatCount + 1);
        }
        array.finish();

        return array;
    }

    public static SparseArray getPartyArrayVariableValue(long pid, long index, int indexType, long totalNumberOfElements,
            long[] dimensions) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        SparseArray array = new SparseArray(dimensions);

        long elementIndex = 0;
        CompressedArrayDataStruct singleCall;

        while (elementIndex < totalNumberOfElements)
        {
            singleCall = getPartyVariableValueCompressed(pid, index, indexType, elementIndex);
            if (!singleCall.ok)
            {
                logcat.error("bad status while creating sparse array");
                return null;
            }

            // Same run encoding as getArrayTuneableValue: repeatCount + 1 elements per call.
            array.add(singleCall.value, (int) singleCall.repeatCount + 1);

            elementIndex += (singleCall.repeatCount + 1);
        }
        array.finish();

        return array;
    }

    private static CompressedArrayDataStruct getTuneableValueCompressed(boolean party, long pid, long index, long elementIndex)
            throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        if (!party)
        {
            args.putArgument("task", new Long(0));
            args.putArgument("index", new Long(index));
            args.putArgument("elementIndex", new Long(elementIndex));

            args = invokeFunctionality("TUN_getTunableValueCompressed", args);
        } else
        {
            args.putArgument("pid", new Long(pid));
            args.putArgument("tunableIndex", new Long(index));
            args.putArgument("elementIndex", new Long(elementIndex));

            args = invokeFunctionality("PRT_getTunableValueCompressed", args);
        }
        CompressedArrayDataStruct s = new CompressedArrayDataStruct();
        if (!party)
        {
            s.ok = ((Boolean) args.get("isOk")).booleanValue();
        } else
        {
            s.ok = ((Boolean) args.get("ok")).booleanValue();
        }
        s.value = (String) args.get("value");
        s.repeatCount = ((Long) args.get("repeatCount")).longValue();

        return s;
    }

    public static Arguments getTuneableValuesCompressed(boolean party, long pid, long index, long elementIndex, long desiredSize)
            throws Exception
    {

        Arguments args = new Arguments();
        if (!party)
        {
            args.putArgument("task", new Long(0));
            args.putArgument("index", new Long(index));
            args.putArgument("elementIndex", new Long(elementIndex));
            args.putArgument("desiredSize", new Long(desiredSize));

            // now invoke and return the result
            args = invokeFunctionality("TUN_getTunableValuesCompressed", args);
        } else
        {
            // Only global tunables can be read in bulk.
            throw new IllegalArgumentException("Party not supported");
        }

        return args;
    }

    //  --------------  party compressed attributes ---------------------
    private static CompressedArrayDataStruct getPartyVariableValueCompressed(long pid, long index, int indexType, long elementIndex)
            throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments(new String[] { "pid", "variableIndex", "elementIndex", "attribute" },
                new Object[] { new Long(pid), new Long(index), new Long(elementIndex), new Integer(indexType) });
        args = invokeFunctionality("PRT_getVariableValueCompressed", args);

        CompressedArrayDataStruct s = new CompressedArrayDataStruct();
        s.ok = ((Boolean) args.get("ok")).booleanValue();
        s.value = (String) args.get("value");
        s.repeatCount = ((Long) args.get("repeatCount")).longValue();
        return s;
    }


    /**
     * Returns activation passwords, @param level is the passwords level. (0, 5, 15)
     */
    public static String getPassword(int level) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        // Only levels 0, 5 and 15 are accepted.
        if ((level != 0) && (level != 5) && (level != 15))
        {
            throw new IllegalArgumentException("level must be 0, 5 or 15");
        }
        Arguments args = new Arguments();
        args.putArgument("level", new Integer(level));
        args = invokeFunctionality("PSWD_GetPasswordCfg", args);
        return args.getAsString("password");
    }

    /**
     * Set activation passwords, @param level is the passwords level. (0, 5, 15)
     */
    public static void setPassword(int level, String password) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        if ((level != 0) && (level != 5) && (level != 15))
        {
            throw new IllegalArgumentException("level must be 0, 5 or 15");
        }
        Arguments args = new Arguments();
        args.putArgument("level", new Integer(level));
        args.putArgument("func", new Integer(0));
        args.putArgument("password", password);
        invokeFunctionality("PSWD_SetPasswordCfg", args);
    }

    /**
     * check the validity of the activation password, @param level is the password level. (0, 5, 15)
     * If valid than return "true" else "false".
     */
    public static boolean checkPassword(int level, String password) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        if ((level != 0) && (level != 5) && (level != 15))
        {
            throw new IllegalArgumentException("level must be 0, 5 or 15");
        }
        Arguments args = new Arguments();
        args.putArgument("level", new Integer(level));
        args.putArgument("password", password);
        // Any failure of the check call, including a communication failure, is reported as an
        // invalid password.
        try
        {
            invokeFunctionality("PSWD_CheckPassword", args);
            return true;
        } catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Sets Gigabit rate and burst size. A negative bandwidth or burst size keeps the current value.
     */
    public static void setGigabitBandwidth(int port, int bandwidth, int burstSize) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        // A negative value keeps the current setting, read from the device. Each negative argument
        // costs one extra read.
        if (bandwidth < 0)
        {
            bandwidth = getGigabitBandwidth(port).getAsInteger("kbps").intValue();
        }
        if (burstSize < 0)
        {
            burstSize = getGigabitBandwidth(port).getAsInteger("burst").intValue();
        }

        Arguments args = new Arguments();
        args.putArgument("slot", new Integer(0));
        args.putArgument("port", new Integer(port));
        args.putArgument("kbps", new Integer(bandwidth));
        args.putArgument("burst", new Integer(burstSize));
        invokeFunctionality("CARDS_SetGmacBandwidthCfg", args);
    }

    /**
     * Sets Gigabit rate and burst size for queue. A negative bandwidth or burst size keeps the current value.
     */
    public static void setGigabitQueueBandwidth(int port, int queue, int bandwidth, int burstSize) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {

        if (bandwidth < 0)
        {
            bandwidth = getGigabitQueueBandwidth(port, queue).getAsInteger("kbps").intValue();
        }
        if (burstSize < 0)
        {
            burstSize = getGigabitQueueBandwidth(port, queue).getAsInteger("burst").intValue();
        }

        Arguments args = new Arguments();
        args.putArgument("slot", new Integer(0));
        args.putArgument("port", new Integer(port));
        args.putArgument("queue", new Integer(queue));
        args.putArgument("kbps", new Integer(bandwidth));
        args.putArgument("burst", new Integer(burstSize));
        invokeFunctionality("CARDS_SetGmacQBandwidthCfg", args);
    }

    /**
     * Returns Gigabit port rate in kbps and burst size.
     */
    private static Arguments getGigabitBandwidth(int port) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Integer(0));
        args.putArgument("port", new Integer(port));
        return invokeFunctionality("CARDS_GetGmacBandwidthCfg", args);
    }

    /**
     * Returns Gigabit port queue rate in kbps and burst size.
     */
    private static Arguments getGigabitQueueBandwidth(int port, int queue) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("slot", new Integer(0));
        args.putArgument("port", new Integer(port));
        args.putArgument("queue", new Integer(queue));
        return invokeFunctionality("CARDS_GetGmacQBandwidthCfg", args);
    }

    public static boolean isSliFile(String name) throws IOException
    {
        try
        {
            return isSliFile(name, null);
        } catch (IOException e)
        {
            throw e;
        } catch (Exception e)
        {
            logcat.error("Unexpected exception", e);
            return false;
        }
    }

    // currently does nothing
    private static void setSplitterMode(boolean mode) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
    }

    /*
     * Returns true if the file is a usable SLI file. With a null proxy the
     * file is read from the local file system.
     */

    public static boolean isSliFile(String filename, ProxyHandler proxy) throws ReflectionException, InstanceNotFoundException,
            MBeanException, MalformedObjectNameException, IOException
    {
        InputStream in;
        if (proxy != null)
        {
            File f = Services.getAbsoluteFile(proxy, filename);
            if (!f.exists())
            {
                // The File handle is released even when the file is missing.
                Services.disposeOfFile(serverProxy, f);
                throw new FileNotFoundException("Could not find file " + filename);
            }
            Services.disposeOfFile(serverProxy, f);
            in = Services.getSystemInputStream(serverProxy, filename);
        } else
        {
            File f = new File(filename);
            if (!f.exists()) throw new FileNotFoundException("Could not find file " + filename);
            in = new FileInputStream(f);
        }
        try
        {

            SliSectionFetcher fetcher = new SliSectionFetcher(in);
            // Any failure while reading the info section means the file is not a usable SLI file.
            fetcher.getInfoSectionStrings(); // will throw exception as needed in
            // case this is not a SLI file. so if it got to
            // this line - it is ok !!
            return true;
        } catch (Exception e)
        {
            return false;
        } finally
        {
            in.close();
        }
    }

    public static String[] getJDMKAclListEntries() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Long index = getJDMKAclListIndex();

        // List index 0 is the default accept-all list, which has no entries to read.
        if (index.intValue() == 0)
        { // default enabe all
            return new String[] { "Default entry (accept-all)" };
        }

        int size = getSizeOfAclList(index.intValue()).intValue();

        Arguments args = new Arguments();
        args.putArgument("aclIndex", index);

        String[] entries = new String[size];

        for (int i = 0; i < size; ++i)
        {
            args.putArgument("entryIndex", new Long(i));
            Arguments out = invokeFunctionality("ACL_getListEntryCfg", args);
            entries[i] = "ip=" + Long.toHexString(out.getAsLong("ipAddress").longValue()) + ":mask="
                    + Long.toHexString(out.getAsLong("wildCardBits").longValue())
                    + (out.getAsBoolean("permit").booleanValue() ? ":permit" : ":deny");
        }
        return entries;
    }

    /**
     * Return the length of the list for the given index
     */
    private static Long getSizeOfAclList(int listIndex) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        if (listIndex < 0)
        {
            throw new IllegalArgumentException("list index must be 0 or more");
        }

        // Index 0 is the default list and always has size 0, without a device call.
        if (listIndex == 0)
        {
            return new Long(0); // default, no entries
        }

        Arguments args = new Arguments();
        args.putArgument("aclIndex", new Integer(listIndex));
        return invokeFunctionality("ACL_getListSizeCfg", args).getAsLong("numEntries");
    }

    // assigns the first free acl list to JDMK and returns its index, or -1 if none is free
    private static Long assignFreeAclListToJDMK() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = invokeFunctionality("ACL_getMinMaxNumbers", new Arguments());
        int maxIndexOfLists = args.getAsLong("max").intValue();
        int minIndexOfLists = args.getAsLong("min").intValue();

        System.out.println("min index of lists is " + minIndexOfLists);
        System.out.println("max index of lists is " + maxIndexOfLists);

        // skip the lists used by the web server and telnet
        long webServerAclIndex = invokeFunctionality("WEB_SERVER_getAclCfg", new Arguments()).getAsLong("aclIndex");
        long telnetAclIndex = invokeFunctionality("Telnet_getAclCfg", new Arguments()).getAsLong("aclIndex");

        for (int i = minIndexOfLists; i < maxIndexOfLists; ++i)
        {
            int tmpSize = getSizeOfAclList(i).intValue();
            // A list counts as free when it is empty and not used by the web server or telnet. The
            // first such index in [min, max) is assigned to JDMK.
            if ((tmpSize == 0) && (i != webServerAclIndex) && (i != telnetAclIndex))
            // not used
            {
                System.out.println("assigning " + i + " as the jdmk list index");
                setJDMKAclListIndex(i);
                return new Long(i);
            }
        }

        System.out.println("Failed to find a free acl list index");
        return new Long(-1); // failed
    }

    public static void addSimpleJDMLAclListItem(String ip) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Long ipAddress = new Long(IPUtilities.createIpAddress(ip));
        // The wildcard mask is 0, so the entry matches exactly this address.
        Long mask = new Long(0);
        Boolean allow = new Boolean(true);

        int index = getJDMKAclListIndex().intValue();

        // While JDMK still uses the default list, a free list is assigned before the first entry
        // is added.
        if (index == 0)
        {
            index = assignFreeAclListToJDMK().intValue();
        }

        if (index < 0)
        {
            throw new RuntimeException("Could not assign free acl list");
        }

        Arguments args = new Arguments();
        args.putArgument("aclIndex", new Long(index));
        args.putArgument("ipAddress", ipAddress);
        args.putArgument("wildCardBits", mask);
        args.putArgument("permit", allow);
        invokeFunctionality("ACL_addEntryCfg", args);
    }

    public static void removeJDMLAclListItem(int index) throws ReflectionException, InstanceNotFoundException, MBeanException,
            IllegalAccessException
    {
        Long listIndex = getJDMKAclListIndex();
        // The default list (index 0) cannot be edited.
        if (listIndex.longValue() == 0)
        {
            throw new IllegalAccessException("Can't modify the default acl list");
        }
        Arguments args = new Arguments();
        args.putArgument("aclIndex", listIndex);
        args.putArgument("entryIndex", new Long(index));

        // The entry is read first so that its fields are sent back to identify it for removal.
        args = invokeFunctionality("ACL_getListEntryCfg", args);

        // now set
        args.putArgument("aclIndex", listIndex);

        invokeFunctionality("ACL_removeEntryCfg", args);
    }

    public static Long getJDMKAclListIndex() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = invokeFunctionality("JDMK_getAclCfg", new Arguments());
        return args.getAsLong("aclIndex");
    }

    public static void setJDMKAclListIndex(int index) throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument("aclIndex", new Long(index));
        invokeFunctionality("JDMK_setAclCfg", args);
    }

    public static long getJDMKAclListLength() throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        Long index = getJDMKAclListIndex();
        return getSizeOfAclList(index.intValue());
    }

    /**
     * Returns whether the given ip is permitted by the JDMK acl list
     */
    public static boolean isIpAddressPermittedByJDMKAclList(String ip) throws ReflectionException, InstanceNotFoundException,
            MBeanException
    {
        Long ipAddress = new Long(IPUtilities.createIpAddress(ip));
        Long jdmkAclIndex = getJDMKAclListIndex();

        Arguments args = new Arguments();
        args.putArgument("aclIndex", jdmkAclIndex);
        args.putArgument("ipAddress", ipAddress);
        args = invokeFunctionality("ACL_queryList", args);

        return args.getAsBoolean("permit");
    }

    /*
     * Checks that the given exception is the blocking status fail => meaning
     * - that the method was called but execution could not be completed
     * since method call was rejected by MO or something in this sort - in
     * general avoid catching this one.
     */
    public static boolean isFunctionalityStatusException(MBeanException e)
    {
        // True only when the wrapped cause is a native status failure, meaning the call reached
        // the device and was rejected.
        if (Exceptions.getWrappedThrowable(e) instanceof NativeMethodStatusFailException)
            return true;
        else
            return false;
    }

    /*
     * Helper method which invokes functionality while hiding the need to
     * instantiate a new object array of arguments, and a one cell string
     * classname array.
     */
    private static Arguments invokeFunctionality(String methodName, Arguments args) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        if (args != null)
            return invokeFunctionality(methodName, new Object[] { args }, ARGS_SIGNATURE);
        else
            return invokeFunctionality(methodName, null, null);
    }

    /**
     * Helper method which invokes functionality while hiding the need to
     * instantiate a new object array of arguments, and passing the arguments to
     * MO.
     */
    private static Arguments invokeFunctionality(String methodName, Object[] params, String[] signature)
            throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        // Before initSEUtilities sets the proxy, every call returns null without contacting the
        // server.
        if (serverProxy == null) return null;

        // A null parameter list or signature is replaced by an empty array, so the proxy always
        // gets arrays.
        if (params == null) params = EMPTY_OBJECT_ARRAY;
        if (signature == null) signature = EMPTY_SIGNATURE;

        return InvocationHelper.createArgumentsFromResult(serverProxy.invoke(functionalityMbeanName, methodName, params, signature));
    }

    private static Arguments invokeSceAbstraction(String methodName, Arguments args) throws ReflectionException,
            InstanceNotFoundException, MBeanException
    {
        if (args != null)
            return invokeSceAbstraction(methodName, new Object[] { args }, ARGS_SIGNATURE);
        else
            return invokeSceAbstraction(methodName, null, null);
    }

    /**
     * Helper method which invokes the SCE abstraction MBean while hiding the
     * need to instantiate a new object array of arguments.
     */
    private static Arguments invokeSceAbstraction(String methodName, Object[] params, String[] signature)
            throws ReflectionException, InstanceNotFoundException, MBeanException
    {
        if (serverProxy == null) return null;

        if (params == null) params = EMPTY_OBJECT_ARRAY;
        if (signature == null) signature = EMPTY_SIGNATURE;

        return InvocationHelper.createArgumentsFromResult(serverProxy.invoke(MBeanNames.SE_ABSTRUCTION, methodName, params,
                signature));
    }

    private static Arguments prepareArgumentsForUpdateParty(String partyName, boolean createIfNotExists,
            boolean createStaticIfNotExists, String[] tuneableNames, String[] tuneableValues)
    {
        Arguments args = new Arguments();

        args.putArgument("partyName", partyName);
        args.putArgument("createIfNotExists", new Boolean(createIfNotExists));
        args.putArgument("createStaticIfNotExists", new Boolean(createStaticIfNotExists));
        args.putArgument("tunableName", tuneableNames);
        args.putArgument("tunableValue", tuneableValues);

        return args;
    }

    private static Arguments prepareArgumentsForAddPartyIpMapping(String partyName, long ipAddress, boolean isStatic)
    {
        Arguments args = new Arguments();

        args.putArgument("partyName", partyName);
        args.putArgument("ipAddress", new Long(ipAddress));
        args.putArgument("isStatic", new Boolean(isStatic));

        return args;
    }

    // *********** file system file filters ***********

    /*
     * Filters files that end with the '.pkg' extension,
     * that is usally used for packages and software image
     * files.
     */
    private static FilenameFilter getPkgFileFilter()
    {
        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if (name.toLowerCase().endsWith(".pkg"))
                {
                    logcat.debug("accepted filename=" + name);
                    return true;
                } else
                {
                    logcat.debug("rejected filename=" + name);
                    return false;
                }
            }
        };
        return filter;
    }
    /*
     * Filters files that end with the '.sli' extension,
     * that is usally used software application files.
     */
    private static FilenameFilter getSLIFileFilter()
    {
        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if (name.toLowerCase().endsWith(".sli"))
                    return true;
                else
                    return false;
            }
        };
        return filter;
    }



    /**
     * The signature for calls that take a single Arguments object.
     */
    private static final String[] ARGS_SIGNATURE = new String[] { Arguments.class.getName() };
    private static final String[] EMPTY_SIGNATURE = new String[0];
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private static long lastDumpTime = 0;

    public static void dumpDebugInfoToStdErr()
    {

        // at most one dump every 30 seconds
        if ((lastDumpTime + 30000) > System.currentTimeMillis())
        {
            System.err.println("skipping info frequent info dump");
            return;
        } else
            lastDumpTime = System.currentTimeMillis();

        try
        {
            System.err.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=");
            System.err.println("creating java threads info");
            System.err.println(ActiveThreadsInformation.getThreadsInformation());
            System.err.println("done printing java threads info");
        } catch (Throwable e)
        {
            System.err.println("failure in creating java threads info : " + e.getMessage());
            e.printStackTrace();
        } finally
        {
            System.err.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        }

        dumpInfoFromVxworksFunc("i", null);
        dumpInfoFromVxworksFunc("inetstatShow", null);
        dumpInfoFromVxworksFunc("iosFdShow", null);
        dumpInfoFromVxworksFunc("memShow", null);
        dumpInfoFromVxworksFunc("Heap_Show", new int[] { 1 });
    }

    final static Integer ZERO_INTEGER = new Integer(0);

    private static void dumpInfoFromVxworksFunc(String vxworksFunc, int[] intArgs)
    {
        Arguments args = new Arguments(new String[] { "slot", "ppc", "funcName" }, new Object[] { ZERO_INTEGER, ZERO_INTEGER,
                vxworksFunc });

        if (intArgs == null) intArgs = new int[0];

        // The device function always gets ten integer arguments. Those not supplied are padded
        // with 0.
        for (int i = 1; i <= 10; i++)
            args.putArgument("arg" + i, new Integer(intArgs.length >= i ? intArgs[i - 1] : 0));

        System.err.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        System.err.println("calling " + vxworksFunc);
        try
        {
            // This call goes straight to the proxy, so unlike invokeFunctionality it is not
            // skipped when the proxy is null.
            args = (Arguments) serverProxy.invoke(functionalityMbeanName, "BOX_vxworksFunc", new Object[] { args }, ARGS_SIGNATURE);
            // The result comes back as one byte per int. Bytes are cut to 8 bits before being
            // printed as text.
            int[] byteValues = (int[]) args.get("result");

            byte[] bytes = new byte[byteValues.length];
            for (int i = 0; i < bytes.length; i++)
            {
                bytes[i] = (byte) byteValues[i];
            }
            System.err.println(new String(bytes));
        } catch (Exception e)
        {
            System.err.println("exception: " + e);
            e.printStackTrace();
        } finally
        {
            System.err.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=");
        }
    }


}
