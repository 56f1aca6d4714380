package com.lorsaza.management.clu.cmdl.subs;

import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.OperationalStateManagementApiFactory;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.clu.cmdl.domainconf.DomainConfOperation;
import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.smm.LogonApi;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmApiImpl;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;
import com.lanravo.vlink.VLinkApi;
import com.lanravo.vlink.VLinkApiFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Implements the operation applied on the 'subs' command.
 * 
 */
public class SubsOperation extends Operation {
	/** The number of milli-seconds in a second */
	private static final int SEC_IN_MILLIS = 1000;

	/** The progress line period */
	private static final int PROFRESS_LINE_PERIOD = 2000;
	
	/** The base IP address for the add-many operation: 10.0.0.0 */
	private static final long BASE_IP = 167772160L;
	
	public String toString() {
		return super.toString();
	}
	
	/** The log4j logger */
	private static Logger logcat = Logger.getLogger(SubsOperation.class);

	/** Adding a subscriber operation */
	public static final int OPERATION_ADD = 0;

	/** Setting a subscriber operation */
	public static final int OPERATION_SET = 1;

	/** Showing the subscriber info */
	public static final int OPERATION_SHOW = 2;

	/** Removing a subscriber operation */
	public static final int OPERATION_REMOVE = 3;

	/** Showing the subscriber mappings */
	public static final int OPERATION_SHOW_MAPPINGS = 4;

	/** Removing the subscriber mappings operation */
	public static final int OPERATION_REMOVE_MAPPINGS = 5;

	/** Removing all the subscriber mappings */
	public static final int OPERATION_REMOVE_ALL_MAPPINGS = 6;

	/** Showing the subscriber properties */
	public static final int OPERATION_SHOW_PROPERTY = 7;

	/** Showing all of the subscriber properties */
	public static final int OPERATION_SHOW_PROPERTIES = 8;

	/** Showing the names of the defined properties for subscriber */
	public static final int OPERATION_SHOW_PROPERTY_NAMES = 9;

	/** Resetting the subscriber properties */
	public static final int OPERATION_RESET_PROPERTY = 10;

	/** Resetting all the subscriber properties */
	public static final int OPERATION_RESET_PROPERTIES = 11;

	/** Set for all subscribers */
	public static final int OPERATION_SET_FOR_ALL = 12;
	
	/** Clear subscriber state (sessions) */
	public static final int OPERATION_CLEAR_STATE = 13;
	
	/** Force remove a subscriber */
	public static final int OPERATION_FORCE_REMOVE = 14;
	
	/** Remove properties */
	public static final int OPERATION_REMOVE_PROPERTIES = 15;
	
	/** Add many subscriber */
	public static final int OPERATION_ADD_MANY = 16;
	
	/** Show subscriber attributes */
	public static final int OPERATION_SHOW_ATTRIBUTE = 17;

	/** Show subscriber attributes of several sub. */
	public static final int OPERATION_SHOW_ATTRIBUTES = 18;

	/** Show subscriber attribute names */
	public static final int OPERATION_SHOW_ATTRIBUTE_NAMES = 19;

	/** the type of the operation */
	private int myOperationType = -1;

	/** The parser to be used */
	private SubsParser myParser = null;

	/**
	 * Constructor.
	 * @param argOperationType the type of the subscriber operation
	 * @param argParser the parser
	 */
	public SubsOperation(int argOperationType, SubsParser argParser) {
		// Uses a fresh SubsExceptionHandler. run() ties it back to this operation before any API
		// call.
		this(argOperationType, argParser, new SubsExceptionHandler());
	}

	/**
	 * Constructor.
	 * @param argOperationType the type of the subscriber operation
	 * @param argParser the parser
	 * @param argExceptionHandler the exception handler
	 */
	public SubsOperation(int argOperationType, SubsParser argParser, SubsExceptionHandler argExceptionHandler) {
		super(argExceptionHandler);
		myOperationType = argOperationType;
		myParser = argParser;
	}

	/**
	 * Runs the subcriber management operation.
	 * @param argSession the JMX session
	 */
	public void run(SessionObject argSession) throws Exception {
		((SubsExceptionHandler)getExceptionHandler()).setOperation(this);

		boolean verbose = myParser.getVerbose();

		Properties properties = (Properties)myParser.getOptionValue(SubsParser.OPTION_PROPERTY);
		Properties customProperties = (Properties)myParser.getOptionValue(SubsParser.OPTION_CUSTOM_PROPERTY);

		ArrayList ipList = (ArrayList)myParser.getOptionValue(SubsParser.OPTION_IP);
		ArrayList ipv6List = (ArrayList) myParser.getOptionValue(SubsParser.OPTION_IPV6_PREFIX);
		ArrayList vpnList = (ArrayList)myParser.getOptionValue(SubsParser.OPTION_VPN);
		ArrayList communityList = (ArrayList)myParser.getOptionValue(SubsParser.OPTION_COMMUNITY);
		
		String domain = (String)myParser.getOptionValue(SubsParser.OPTION_DOMAIN);

		String name = (String)myParser.getOptionValue(SubsParser.OPTION_SUBSCRIBER);
		Boolean additive = (Boolean)myParser.getOptionValue(SubsParser.OPTION_ADDITIVE);
		Boolean overwrite = (Boolean)myParser.getOptionValue(SubsParser.OPTION_OVERWRITE);
		Integer num = (Integer)myParser.getOptionValue(SubsParser.OPTION_NUM);
		String upVlinkName = (String)myParser.getOptionValue(SubsParser.OPTION_UP_VLINK_NAME);
		String downVlinkName = (String)myParser.getOptionValue(SubsParser.OPTION_DOWN_VLINK_NAME);
		String giaddr = (String)myParser.getOptionValue(SubsParser.OPTION_GIADDR);
		Properties attributes = (Properties) (myParser.getOptionValue(SubsParser.OPTION_ATTRIBUTE));
		
		boolean isIpv6 = (ipv6List !=null);
		boolean detail = false;
		// Detail stays false unless the option is present, so a missing option never gets unboxed.
		if (myParser.getOptionValue(SubsParser.OPTION_STATUS_DETAIL) != null) {
			detail = (Boolean)myParser.getOptionValue(SubsParser.OPTION_STATUS_DETAIL);
		}


		// Modifying operations need full access. Reads need only read-only access, which may
		// trigger a DB refresh. Any type not listed is treated as modifying.
		switch (myOperationType) {
		case OPERATION_ADD:
		case OPERATION_SET:
		case OPERATION_REMOVE:
		case OPERATION_REMOVE_MAPPINGS:
		case OPERATION_REMOVE_ALL_MAPPINGS:
		case OPERATION_RESET_PROPERTY:
		case OPERATION_RESET_PROPERTIES:
		case OPERATION_SET_FOR_ALL:
		case OPERATION_CLEAR_STATE:
		case OPERATION_FORCE_REMOVE:
		case OPERATION_REMOVE_PROPERTIES:
		case OPERATION_ADD_MANY:
			// these operations require a full access to the subscribers DB
			if (!checkTopologyRestrictions(this, argSession, true, verbose))
				return;
			break;
		case OPERATION_SHOW:
		case OPERATION_SHOW_MAPPINGS:
		case OPERATION_SHOW_PROPERTY:
		case OPERATION_SHOW_PROPERTIES:
		case OPERATION_SHOW_PROPERTY_NAMES:
			// these operations require a read-only access to the subscribers DB
			if (!checkTopologyRestrictions(this, argSession, false, verbose))
				return;
			break;
		default:
			// unknown case
			if (!checkTopologyRestrictions(this, argSession, true, verbose))
				return;
		}

		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

		switch (myOperationType) {
		case OPERATION_ADD:
			// modify the properties with the Vlink Ids
			if ((properties == null) && ((upVlinkName != null) || (downVlinkName != null)))
				properties = new Properties();
			if ((customProperties == null) && (giaddr != null))
				customProperties = new Properties();
			
			// sanity check
			if ((ipList != null) && (ipv6List != null)) {
				setResult(3001, "Different mapping types are not allowed together");
				return;
			}
			
			// add the vlink ids to the properties
			if (!setVlinkProperties(argSession, properties, customProperties, upVlinkName, downVlinkName, giaddr))
				return;
			
			// From here on ipList carries whichever list was given, IPv6 or IPv4. isIpv6 tells the
			// callee how to format it. Both lists together were already rejected above.
			ipList = isIpv6 ? ipv6List : ipList;
			addSubscriber(argSession, name, domain, ipList, vpnList, communityList, properties, customProperties, additive, overwrite, verbose, isIpv6);
			break;
		case OPERATION_ADD_MANY:
			addManySubscribers(argSession, name, domain, ipList, vpnList, communityList, properties, customProperties, additive, overwrite, num, verbose);
			break;
		case OPERATION_SET:
			// modify the properties with the Vlink Ids
			if ((properties == null) && ((upVlinkName != null) || (downVlinkName != null)))
				properties = new Properties();
			if ((customProperties == null) && (giaddr != null))
				customProperties = new Properties();
			// add the modified properties to the subscribers
			if (!setVlinkProperties(argSession, properties, customProperties, upVlinkName, downVlinkName, giaddr))
				return;
			ipList = isIpv6? ipv6List:ipList;
			updateSubscriber(argSession, name, domain, ipList, vpnList, communityList, properties, customProperties, additive, verbose, isIpv6);
			break;
		case OPERATION_SHOW:
			if (name != null)
				showSubscriber(argSession, name, verbose, detail);
			else {
				ipList = isIpv6?ipv6List:ipList;
				showSubscriber(argSession, ipList, communityList, vpnList, verbose, isIpv6);
			}
			break;
		case OPERATION_REMOVE:
			removeSubscriber(argSession, name, verbose);
			break;
		case OPERATION_SHOW_MAPPINGS:
			showSubscriberMappings(argSession, name, verbose);
			break;
		case OPERATION_REMOVE_MAPPINGS:
			if((ipList!=null) && (ipv6List!= null)) {
				// When both IPv4 and IPv6 lists are given, they are removed in two passes, IPv6
				// first. handleMappings builds only one family per call. A failure in the first
				// pass sets the result but does not stop the second pass.
				removeSubscriberMappings(argSession, name, ipv6List, vpnList, communityList, verbose, isIpv6);
				removeSubscriberMappings(argSession, name, ipList, vpnList, communityList, verbose, false);
			}
			else {
				ipList = isIpv6? ipv6List:ipList;
				removeSubscriberMappings(argSession, name, ipList, vpnList, communityList, verbose, isIpv6);
			}
			break;
		case OPERATION_REMOVE_ALL_MAPPINGS:
			removeSubscriberAllMappings(argSession, name, verbose);
			break;
		case OPERATION_SHOW_PROPERTY:
			showSubscriberProperties(argSession, name, properties, customProperties, verbose);
			break;
		case OPERATION_SHOW_ATTRIBUTE:
			showSubscriberAttributes(argSession, name, attributes, verbose);
			break;
		case OPERATION_SHOW_PROPERTIES:
			showSubscriberAllProperties(argSession, name, verbose);
			break;
		case OPERATION_SHOW_PROPERTY_NAMES:
			showSubscriberPropertyNames(argSession, verbose);
			break;
		case OPERATION_RESET_PROPERTY:
			resetSubscriberProperties(argSession, name, properties, customProperties, verbose);
			break;
		case OPERATION_RESET_PROPERTIES:
			resetSubscriberAllProperties(argSession, name, verbose);
			break;
		case OPERATION_CLEAR_STATE:
			clearSubscriberState(argSession, name, verbose);
			break;
		case OPERATION_FORCE_REMOVE:
			forceRemove(argSession, name, verbose);
			break;
		case OPERATION_REMOVE_PROPERTIES:
			removeProperties(argSession, name, customProperties, properties, verbose);
			break;
		default:
		}
	}

	/**
	 * Formats the properties object into a string array
	 * @param argProperties the properties to be formats
	 * @result a string array containing the property key=value string (null if the properties is empty)
	 */
	private String[] formatToStringArray(Properties argProperties) {
		if ((argProperties == null) || (argProperties.size() == 0))
			return null;
		
		String[] propStrs = new String[argProperties.size()];
		Enumeration props = argProperties.keys();
		int index = 0;
		while (props.hasMoreElements()) {
			String key = (String)props.nextElement();
			// Properties enumeration order is not defined, so the order of the entries in the
			// array is arbitrary.
			propStrs[index] = key + '=' + argProperties.getProperty(key);
			index++;
		}
		
		return propStrs;
	}

	/**
	 * Formats the properties object into a string array
	 * @param argProperties the properties to be formats
	 * @result a string array containing the property key strings (null if the properties is empty)
	 */
	private String[] formatToKeyStringArray(Properties argProperties) {
		if ((argProperties == null) || (argProperties.size() == 0))
			return null;
		
		String[] propStrs = new String[argProperties.size()];
		Enumeration keyEnum = argProperties.keys();
		int index = 0;
		while (keyEnum.hasMoreElements()) {
			propStrs[index] = (String)keyEnum.nextElement();
			index++;
		}
		
		return propStrs;
	}

	/**
	 * Handles the domain similarly to the way required by the case.
	 * @param domain the domain name. If the name denotes a domainless subscriber returns null. If the name is null returns the default domain for 'create' scenarios and the current domain name (could be null) for update scenarios.
	 * @param isInCreate true is it is in create scenario (such as add and import) or false if it is in update scenarios (such as set and touch)
	 * @param argSession the session - needed only for the update scenario.
	 * @param name the subscriber name - needed only for the update scenario.
	 */
	private String handleDomain(String domain, boolean isInCreate, SessionObject argSession, String name) throws Exception {
		if (domain == null) {
			// Create scenarios with no domain given use the default domain. Update scenarios keep
			// the subscriber's current one.
			if (isInCreate)
				return DomainConfOperation.getDefaultDomainName();
			else {
				// need to handle the update scenario
				String currentDomainName = null;
				try {
					SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
					currentDomainName = subApi.getSubscriberDomain(name);
					return currentDomainName;
				}
				catch (Exception e) {
					Throwable t = Exceptions.getRoot(e);
					// If the current domain cannot be read because of an RPC error or a missing
					// subscriber, the update falls back to the default domain, as a create would.
					if ((t instanceof RpcErrorException) || (t instanceof SubscriberDoesNotExistException))
						return DomainConfOperation.getDefaultDomainName();
					else
						throw e;
				}
			}
		}
		else {
			// need to handle the domainless domain name -- the operation should be domainless
			String modifiedDomain = null;
			// A name that DomainConfOperation treats as domainless becomes null, which the login
			// calls take as "no domain".
			if (DomainConfOperation.isDomainLess(domain))
				modifiedDomain = null;
			else
				modifiedDomain = domain;

			return modifiedDomain;
		}
	}

	/**
	 * Handles the mappings array: transferring from an ArrayList to a short and string arrays.
	 * @param ipList the (possibly null) list of IP mappings
	 * @param vpnList the (possibly null) list of VPN mappings
	 * @param communityList the (possibly null) list of community mappings
	 * @return a two cell array where the first cell is the formatted types array and the second is the formatted mappings array
	 */
	private Object[] handleMappings(ArrayList ipList, ArrayList vpnList, ArrayList communityList) {
		LinkedList allMappings = new LinkedList();
		LinkedList allTypes = new LinkedList();
		
		// need to copy the values instead of a simple 2D conversion from ArrayList
		// to array, since the order of the mappings:
		//  1. ip
		//  2. VPN
		//  3. Communities
		// needs to be present
		
		// append the IPs list
		if (ipList != null) {
			int size = ipList.size();
			StringBuffer value = null;
			Object[] range = null;

			for (int i = 0; i < size; i++) {
				range = (Object[])ipList.get(i);
				value = new StringBuffer();
				value.append(((InetAddress)range[0]).getHostAddress());
				if (range.length > 1) {
					value.append('/');
					value.append(((Integer)range[1]).toString());
				}
				else {
					// single IP address - need to append the /32
					value.append("/32");
				}
				
				// append the '@' suffix of the mapping, if present
				if (range[2] != null) {
					value.append('@');
					value.append((String)range[2]);
				}
				
				allMappings.add(value.toString());
				// Types 0, 1 and 2 mark IP, VPN and community mappings, in that order within the
				// arrays.
				allTypes.add(new Short((short)0));
			}
		}
		
		if (vpnList != null) {
			int size = vpnList.size();

			// append the mappings list
			for (int i = 0; i < size; i++) {
				allMappings.add((String)vpnList.get(i));
				allTypes.add(new Short((short)1));
			}
		}
		if (communityList != null) {
			int size = communityList.size();
			// append the mappings list
			for (int i = 0; i < size; i++) {
				allMappings.add((String)communityList.get(i));
				allTypes.add(new Short((short)2));
			}
		}
		
		// generate the simple arrays for the mapping types and names
		short[] mappingTypes = ArrayUtilities.convertShortListToShortArray(allTypes);
		String[] mappings = ArrayUtilities.convertStringListToStringArray(allMappings);
		
		// generate the result (mapping types and names)
		return new Object[] {mappingTypes, mappings};
	}
	
	
	private Object[] handleMappings(ArrayList<Object> ip6List){
		LinkedList<String> allMappings = new LinkedList<String>();
		LinkedList<Short> allTypes = new LinkedList<Short>();
		if(ip6List!=null){
			int size = ip6List.size();
			StringBuilder value = null;
			Object[] range = null;
			
			for(int i=0; i< size; i++){
				  range = (Object[]) ip6List.get(i);
				  value = new StringBuilder();
				  value.append(range[0]);
				  if(range.length>1){
					  value.append('/');
					  value.append(((Integer)range[1]).toString());
				  }
				 allMappings.add(value.toString());
				 // Type 3 marks IPv6 mappings. The address object's string form is used as-is,
				 // with "/len" added only when a length is given.
				 allTypes.add(new Short((short)3));
			  }
			}
		//generating arrays for mappings and types
		short[] mappingTypes = ArrayUtilities.convertShortListToShortArray(allTypes);
		String[] mappings = ArrayUtilities.convertStringListToStringArray(allMappings);
		return new Object[] {mappingTypes, mappings};
		}
	

	/**
	 * Verifies that its mappings are compatible with its previous mappings (for the process of updating a subscriber)
	 * @param currMappings the subscriber's current mappings
	 * @param newMappings the subscriber's new mappings
	 * @param additive is this going to be an additive set action?
	 * @return a string message containing the error (null if there's no problem)
	 */
	private String verifySubscriberMappings(SubscriberMappings currMappings, SubscriberMappings newMappings, boolean additive) {
		String res = verifySubscriberMappings(newMappings);
		if (res != null)
			return res;

		if (additive) {
			// In additive mode the new mappings join the current ones. A pure IP on either side
			// may therefore not meet a tunneled IP or a community on the other side.
			if (((currMappings.getTunneledIpRanges() != null) && (newMappings.getIpRanges() != null)) ||
				((newMappings.getTunneledIpRanges() != null) && (currMappings.getIpRanges() != null)))
				return "Tunneled IPs are not allowed together with pure IPs";
			else if (((currMappings.getCommunities() != null) && (newMappings.getIpRanges() != null)) ||
				((newMappings.getCommunities() != null) && (currMappings.getIpRanges() != null)))
				return "Communities are not allowed together with pure IPs";
		}

		return null;
	}

	/**
	 * Verifies that the mappings are OK
	 * @param sm the mappings to check
	 * @return a string message containing the error (null if there's no problem)
	 */
	private String verifySubscriberMappings(SubscriberMappings sm) {
		// Checks one mapping set on its own. Empty arrays count the same as absent ones.
		if ((sm.getIpRanges() != null) && (sm.getIpRanges().length > 0)) {
			if ((sm.getTunneledIpRanges() != null) && (sm.getTunneledIpRanges().length > 0))
				return "Pure IP mappings are not allowed in conjunction with tunneled IP mappings";
			else if ((sm.getCommunities() != null) && (sm.getCommunities().length > 0))
				return "Pure IP mappings are not allowed in conjunction with tunneled IP mappings";
		}
		
		return null;
	}
	
	/**
	 * Sets the virtual link properties given names of the virtual link names
	 * @param argProperties properties object where the properties are to be added
	 * @param argCustomProperties custom properties object where the giaddr is to be added
	 * @param upVlinkName the upstream virtual link name
	 * @param downVlinkName the downstream virtual link name
	 * @param giaddr the (possibly null) giaddr in dotted IP format
	 */
	private boolean setVlinkProperties(SessionObject argSession, Properties argProperties, Properties argCustomProperties, String upVlinkName, String downVlinkName, String giaddr) throws Exception {
		/* Giaddr conversion */
		Properties properties = argProperties;
		Properties customProperties = argCustomProperties;
		if (giaddr != null) {
			try {
				long ipValue = IPUtilities.parseDottedIpToLong(giaddr);
				customProperties.setProperty("giaddr", String.valueOf(ipValue));
			}	catch (NumberFormatException e) {
				setResult(3001, giaddr + " giaddr is an illegal IP address");
				return false;
			}
		}
		/* End Giaddr conversion */
		VLinkApi vlinkApi = null;
		int[] vlinkIds = null;
		// With no vlink names, the only work is the giaddr conversion above, and the method
		// succeeds.
		if ((upVlinkName != null) || (downVlinkName != null))
			vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
		else
			return true;

		String[] vlinkNames = new String[] {upVlinkName, downVlinkName};
		// Both names are resolved in one call. Index 0 is upstream and index 1 is downstream, and
		// -1 marks a name that is not known. A null name is passed in its slot and its result is
		// ignored below.
		vlinkIds = vlinkApi.getVlinkIDs(vlinkNames);

		if (upVlinkName != null) {
			if (vlinkIds[0] == -1) {
				setResult(3001, upVlinkName + " is an unkown virtual link name");
				return false;
			}
			else
				properties.setProperty("upVlinkId", String.valueOf(vlinkIds[0]));
		}

		if (downVlinkName != null) {
			if (vlinkIds[1] == -1) {
				setResult(3001, downVlinkName + " is an unkown virtual link name");
				return false;
			}
			else
				properties.setProperty("downVlinkId", String.valueOf(vlinkIds[1]));
		}
		
		return true;
	}

	/**
	 * Adds a subscriber.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param argDomain the domain name - a 'null' values stands for the 'default-domain' and a domainless value implies a 'domainless' subscriber
	 * @param ipList the (possibly null) IPs array list
	 * @param vpnList the (possibly null) VPN mappings array list
	 * @param communityList the (possibly null) community mappings array list
	 * @param properties the (possibly null) properties array list
	 * @param additive should the operation be applied in additive mode?
	 * @param overwrite indicates if an existing subscriber may be overwritten
	 * @param argVerbose verbose mode
	 * @see com.lorsaza.management.clu.cmdl.subs.SubsOperation#verifySubscriberMappings(SubscriberMappings currMappings, SubscriberMappings newMappings, boolean additive)
	 */
	private boolean addSubscriber(SessionObject argSession, String name, String argDomain, ArrayList ipList, ArrayList vpnList, ArrayList communityList, Properties properties, Properties customProperties, Boolean additive, Boolean overwrite, boolean argVerbose, boolean isIP6) throws Exception {
		if (argVerbose)
			printInNewLine("checking and preparing parameters ... ");

		// A missing --overwrite option counts as false, so an existing subscriber makes add fail.
		boolean isOverwrite = (overwrite != null) && overwrite.booleanValue();
		// The IPv6 overload ignores vpnList and communityList.
		Object[] retVal = isIP6 ? this.handleMappings(ipList) : this.handleMappings(ipList, vpnList, communityList);
		short[] mappingTypes = (short[])retVal[0];
		String[] mappings = (String[])retVal[1];
		
		// need to check the subscriber's mappings (IPv6 mappings are not verified)
	   try {
		  // IPv6 mappings are not verified. res stays null for them.
		  String res = isIP6? null:verifySubscriberMappings(new SubscriberMappings(mappings, mappingTypes));
		   if (res != null) {
				 setResult(3001, res);
				 return false;
			}
	   }
		catch(SubscriberMappingException ex){
			setResult(3001, ex.getMessage());
			return false;
		}
		
		if (argVerbose) {
			 println("done");
			 printInNewLine("trying to add the subscriber ... ");
		}
		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to add the subscriber '" + name + '\'');
		SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
		// This existence check runs before any change, so a refused add leaves the stored
		// subscriber untouched.
		if (!isOverwrite && subApi.subscriberExists(name)){
		  setResult(3001, msgFormat.get("p3subs.subExists", new String[] { name }));
		  return false;
		}
	   
	 // handle the domain problematic value (not set, empty, non-empty)
		String domain = handleDomain(argDomain, true, null, null); //! in the add scenario the session and names are not needed
	   
	   String[] propertyKeys = null;
	   String[] propertyValues = null;

	   if ((properties != null) && (properties.size() > 0)) {
		   propertyKeys = new String[properties.size()];
		   propertyValues = new String[properties.size()];
		   splitPropertiesToKeysAndValues(properties, propertyKeys, propertyValues);
	   }
	   
	   /*
	    * Add-on package property value check, if has ';' delimiter then replace by ',' 
	    */
	   
	   if (subApi.isAddonPackageEnabled()) {
		   // Runs only when add-on packages are enabled. It rewrites packageId values in place in
		   // propertyValues, before they are sent.
		   String result = parseAddOnPackage(propertyKeys, propertyValues);
			if (result != null) {
				setResult(3001, result);
				return false;
			}
	    }
	   // add the subscriber through the login API ('-1' is passed as the last argument)
	   boolean isAdditive = (additive != null) && additive.booleanValue();

	   // The login call both creates the subscriber and sets its mappings and properties. The
	   // trailing -1 is passed as-is to the API.
	   subApi.login(name, mappings, mappingTypes, propertyKeys, propertyValues, domain, isAdditive, -1);

	   if ((customProperties != null) && (customProperties.size() > 0)) {
		   String[] customPropertyStrings = formatToStringArray(customProperties);
		   LogonApi api = SmmApiFactory.createLogonApi(argSession);
		   ((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to set custom properties for the subscriber '" + name + '\'');
		   // Custom properties are set in a second, additive login through LogonApi. It must come
		   // after the main login so that the subscriber already exists. The exception prefix is
		   // switched first so that a failure here is reported as a custom property failure.
		   api.login(name, null, null, null, customPropertyStrings, domain, true, true);
		   
	   }

	   setResult(3000);
	   if (argVerbose) 
			println("done");     
	      
	   return true;
   }

	
	private String parseAddOnPackage(String[] propertyKeys, String[] propertyValues) {
		if (propertyKeys != null && propertyValues != null) {
		   	// The arrays are expected to be parallel. A length mismatch is returned as an error
		   	// message instead of being fixed.
		   	if (propertyKeys.length != propertyValues.length) {
		   		return "Expecting property keys and values to be of the same length";
		   	}
		   	for (int i = 0; i < propertyKeys.length; i++) {
		   		// For example, a packageId of "3;7" is sent as "3,7". Other keys are left as they
		   		// are.
		   		if (propertyKeys[i].equals("packageId") && propertyValues[i].contains(";")) {
		   			// replace the ';' delimiters of the package ids with ','
		   			propertyValues[i] = propertyValues[i].replaceAll(";", ","); 
		   		}
		   	}
	    }
		return null;
	}
	
	/**
	 * Progress indicator for the add many subscribers operation.
	 */
	static class LoggedInProgressIndicator implements ProgressIndicator {
		/**
		 * Starts at 1 until the constructor sets the real total.
		 */
		int total = 1;
		int loggedInCnt = 0;
		
		LoggedInProgressIndicator(int argTotal) {
			total = argTotal;
		}
		
		public void incLoggedIn() {
			this.loggedInCnt++;
		}

		public double getProgress() {
			// Fraction between 0 and 1. For example, 250 of 1000 logged in gives 0.25, printed by
			// the line pattern as 25%.
			return (double)loggedInCnt / (double)total;
		}
	}

	/**
	 * Adds many subscribers.
	 * @param argSession JMX session
	 * @param prefix the subscriber name prefix
	 * @param argDomain the domain name - a 'null' values stands for the 'default-domain' and a domainless value implies a 'domainless' subscriber
	 * @param ipList the (possibly null) IPs array list
	 * @param vpnList the (possibly null) VPN mappings array list
	 * @param communityList the (possibly null) community mappings array list
	 * @param properties the (possibly null) properties array list
	 * @param additive should the operation be applied in additive mode?
	 * @param overwrite indicates if an existing subscriber may be overwritten
	 * @param num number of subscribers to log in
	 * @param argVerbose verbose mode
	 * @see com.lorsaza.management.clu.cmdl.subs.SubsOperation#verifySubscriberMappings(SubscriberMappings currMappings, SubscriberMappings newMappings, boolean additive)
	 */
	private boolean addManySubscribers(SessionObject argSession, String prefix, String argDomain, ArrayList ipList, ArrayList vpnList, ArrayList communityList, Properties properties, Properties customProperties, Boolean additive, Boolean overwrite, Integer num, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("checking and preparing parameters ... ");

		long baseIp = BASE_IP;
		if ((ipList != null) && (ipList.size() > 0))
			baseIp = IPUtilities.parseDottedIpToLong(((InetAddress)((Object[])ipList.get(0))[0]).getHostAddress());
			
		if (argVerbose) {
			 println("done");
			 printInNewLine("trying to add the subscribers ... ");
		}

		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to add the subscribers '" + prefix + '\'');
		
		String[] propertyKeys = null;
		String[] propertyValues = null;
		if ((properties != null) && (properties.size() > 0)) {
			propertyKeys = new String[properties.size()];
			propertyValues = new String[properties.size()];
			splitPropertiesToKeysAndValues(properties, propertyKeys, propertyValues);
		}

		String linePattern = "Logging-in subscribers ... {0,number,percent} ";
		// The indicator's total is the requested count. Progress is the number logged in so far
		// divided by that count.
		LoggedInProgressIndicator lpi = new LoggedInProgressIndicator(num);
		ProgressLine progressLine = new ProgressLine(linePattern, lpi, PROFRESS_LINE_PERIOD);
		progressLine.start();
		try {
			// handle the domain problematic value (not set, empty, non-empty)
			String domain = handleDomain(argDomain, true, null, null); //! in the add scenario the session and names are not needed

			// add the subscribers through the login API, each with a consecutive IP ('-1' is passed as the last argument)
			SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
			boolean isAdditive = (additive != null) && additive.booleanValue();
			int number = num.intValue();
			for (int i = 0; i < number; i++) {
				subApi.login(prefix+i, new String[] { IPUtilities.ipLongToString(baseIp + i) }, SubscriberMappings.ALL_IP_MAPPINGS, propertyKeys, propertyValues, domain, isAdditive, -1);
				lpi.incLoggedIn();
			}
			
			progressLine.finish();
			
			setResult(3000);
			 if (argVerbose) 
				 println("done");     
			      
			   return true;
		}
		finally {
			// cancel runs on every exit, including a failed login partway through the loop, so the
			// progress line never keeps running. On success it runs after finish.
			progressLine.cancel();
		}
	}

	
	/**
	 * Updates the subscriber fields.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param argDomain the domain name - a 'null' values stands for the current domain and a domainless value implies a 'domainless' subscriber
	 * @param ipList the IPs array list
	 * @param vpnList the VPN mappings array list
	 * @param communityList the community mappings array list
	 * @param properties the properties array list
	 * @param additive should the operation be applied in additive mode?
	 * @param argVerbose verbose mode
	 * @see com.lorsaza.management.clu.cmdl.subs.SubsOperation#verifySubscriberMappings(SubscriberMappings currMappings, SubscriberMappings newMappings, boolean additive)
	 */
	private void updateSubscriber(SessionObject argSession, String name, String argDomain, ArrayList ipList, ArrayList vpnList, ArrayList communityList, Properties properties, Properties customProperties, Boolean additive, boolean argVerbose, boolean isIpv6) throws Exception {
		if (argVerbose)
			printInNewLine("checking and preparing parameters ... ");

		boolean isAdditive = (additive != null) && additive.booleanValue();

		// no mappings were given - work in additive mode
		if(vpnList == null && ipList == null && communityList == null){
		// With no mappings given, the update is forced into additive mode, so the subscriber's
		// existing mappings are kept while only properties change.
		isAdditive = true;
		}
		
		// handle the domain problematic value (not set, empty, non-empty)
		String domain = handleDomain(argDomain, false, argSession, name);

		if (argVerbose) {
			println("done");
			printInNewLine("trying to add\\update the subscriber ... ");
		}

		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to update the subscriber '" + name + '\'');
		SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
		// need to check the subscriber's mappings against its current ones
		// (IPv6 mappings are not verified)
		
		Object[] retVal = isIpv6 ? this.handleMappings(ipList): this.handleMappings(ipList, vpnList, communityList);
		short[] mappingTypes = (short[])retVal[0];
		String[] mappings = (String[])retVal[1];
		Object[] sub = null;
		try {
			// Layout of the formatted subscriber as used in this class: 0 name, 1 mappings, 2
			// mapping types, 3 domain, 4/5 property names/values, 6/7 custom property
			// names/values, 8 expiration times, 9/10 attribute names/values.
			sub = subApi.getFormattedSubscriber(name);
			String[] existingMappings = (String[])sub[1];
			short[] existingMappingsTypes = (short[])sub[2];
			// The new mappings are checked against the stored ones so that an additive set cannot
			// mix pure IPs with tunneled IPs or communities. IPv6 mappings skip this check (res
			// stays null).
			String res = isIpv6? null : verifySubscriberMappings(new SubscriberMappings(existingMappings, existingMappingsTypes), new SubscriberMappings(mappings, mappingTypes), isAdditive);
			if (res != null) {
				setResult(3001, res);
				return;
			}
		}
		catch(SubscriberMappingException ex){
			setResult(3001, ex.getMessage());
			return;
		}
		
		catch (WrapperException we) {
			// an RPC error with the subscriber-does-not-exist code is ignored,
			// anything else is rethrown
			Throwable rootEx = Exceptions.getRoot(we);
			if (!(rootEx instanceof RpcErrorException))
				throw we; // rethrow
			else {
				RpcErrorException rpcError = (RpcErrorException)rootEx;
				// subscriber does not exist error code
				if (rpcError.getCode() != 100004)
					throw we; // rethrow
			}
		}

		String[] propertyKeys = null;
		String[] propertyValues = null;
		if ((properties != null) && (properties.size() > 0)) {
			propertyKeys = new String[properties.size()];
			propertyValues = new String[properties.size()];
			splitPropertiesToKeysAndValues(properties, propertyKeys, propertyValues);
		}
		
		// a domainless update removes an existing subscriber from its current domain
		if ((domain == null) && (sub != null)) {
			String currentDomainName = subApi.getSubscriberDomain(name);

			if (currentDomainName != null) {
				SmmApiImpl smmApi = (SmmApiImpl)SmmApiFactory.createSmmApi(argSession);
				smmApi.unIntroduce(new SubscriberName(name), currentDomainName);
			}
		}
		
		   /*
		    * Add-on package property value check, if has ';' delimiter then replace by ',' 
		    */
		   
		   if (subApi.isAddonPackageEnabled()) {
			   String result = parseAddOnPackage(propertyKeys, propertyValues);
				if (result != null) {
					setResult(3001, result);
					return;
				}
		    }
		
		// The login carries mappings, properties and domain together. In non-additive mode the
		// given mappings are passed as the complete set.
		subApi.login(name, mappings, mappingTypes, propertyKeys, propertyValues, domain, isAdditive, -1);
		
		   if ((customProperties != null) && (customProperties.size() > 0)) {
			   ((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to set custom properties for the subscriber '" + name + '\'');
			   String[] customPropertyStrings = formatToStringArray(customProperties);
			   LogonApi api = SmmApiFactory.createLogonApi(argSession);
			   api.login(name, null, null, null, customPropertyStrings, domain, true, true);
		   }

		setResult(3000);
		if (argVerbose){
   		   println("done");
		}
	}

	/**
	 * Retreives the subscriber information.
	 * @param argSession JMX session
	 * @param ipList the IPs array list or null if this argument is not to be used
	 * @param communityList the Communities array list or null if this argument is not to be used
	 * @param vpnList the VPNs array list or null if this argument is not to be used
	 * @param argVerbose verbose mode
	 */
	private void showSubscriber(SessionObject argSession, ArrayList ipList, ArrayList communityList, ArrayList vpnList, boolean argVerbose, boolean isIpv6) throws Exception {
		if (argVerbose)
			printInNewLine("checking and preparing parameters ... ");

		Object[] retVal = isIpv6? this.handleMappings(ipList):this.handleMappings(ipList, vpnList, communityList);
		short[] mappingTypes = (short[])retVal[0];
		String[] mappings = (String[])retVal[1];

		if (argVerbose) {
			println("done");
			printInNewLine("trying to resolve the subscriber's name based on the mappings ... ");
		}

		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to resolve the subscriber's name based on the mappings");
		SubscriberManagerApi api = SmmApiFactory.createSubscriberManagerApi(argSession);
		// Only the first mapping is used to resolve the name. Any further given mappings are
		// ignored.
		String name = api.getSubscriberNameByMapping(mappings[0], mappingTypes[0]);

		if (argVerbose)
			println("done");
		if (name != null)
			showSubscriber(argSession, name, argVerbose, false);
		else
			setResult(3001, msgFormat.get("p3subs.noSubWithMapping", null));
	}

	/**
	 * Retreives the subscriber information.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 * @param detail also show the redirection information
	 */
	private void showSubscriber(SessionObject argSession, String name, boolean argVerbose, boolean detail) {
		if (argVerbose)
			printInNewLine("retreiving the subscriber info ... ");

		try {
			SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
			Object[] sub = smmApi.getFormattedSubscriber(name, true);
			// Four slots are filled by getRedirectionInfo only in detail mode. Slot 0 of "0" means
			// no redirection info, slot 2 holds the profile ids, and slots 0 and 1 together form
			// the binary string.
			String[] formattedString = new String[4];
			
			if(detail){
				formattedString = (String[])argSession.invoke(MBeanNames.REDIRECTION_LEG,
	                    "getRedirectionInfo",
	                    new Object[] { name },
	                    new String[] { "java.lang.String" });
			}
			if (argVerbose)
				println("done");
			
			HashMap propNameMap = getPropertiesName(sub, argSession);
			
			println("Name:\t\t" + (String)sub[0]);
			println("Domain:\t\t" + (String)sub[3]);

			String[] mappings = (String[])sub[1];
			short[] mappingTypes = (short[])sub[2];
			if (mappings.length > 0) {
				 println("Mappings:");
			}
			
			for (int i = 0; i < mappings.length; i++) {
				 // TYPE_LABELS is indexed directly by the mapping type value (0 IP, 1 VPN, 2
				 // community, 3 IPv6 as built in handleMappings).
				 println('\t' + SubscriberMappings.TYPE_LABELS[mappingTypes[i]] + ": " + mappings[i]);
                 if(mappingTypes[i]==2){
                 }
			}
			
			// showing the subscriber properties (with the vlink names, if any)
			showProperties("Properties: ", (String[])sub[4], (String[])sub[5], propNameMap);
			// show the Giaddr string as String 
			fixGiaddr((String[])sub[6], (String[])sub[7]); 
			showProperties("Custom Properties: ", (String[])sub[6], (String[])sub[7]);
			// showing the subscriber attributes
			showProperties("Attributes: ", (String[])sub[9], (String[])sub[10]);
			
			//Showing redirection profile information  Id and redirection bit string
			if(detail){
				// The redirection block reads formattedString only when detail is set, which is
				// the only case where it is filled.
				if(!"0".equals(formattedString[0])){
			   
						if(formattedString[2].length()==0){
								println("Redirected Profile Id's:"+"There are no Profiles Redirected for the subscriber");
						}
						else{
								println("Redirected Profile Id's:"+formattedString[2]);
						}
						println("Redirected Profile Information in binary:"+formattedString[0]+formattedString[1]);
				}
				else{
					
						println("The subscriber does not have Redirection Information");
				}
			}
			setResult(3000);
		}
		catch (SubscriberDoesNotExistException except) {	// check if it is a "subscriber does not exist" exception
			setResult(3001, msgFormat.get("p3subs.subDoesNotExist",new String[] {name}));
		}
		catch (Throwable t) {	// generate an error message - console but log everything to the file
			String message = Exceptions.getRootMessage(t);
			logcat.error("Error while getting subscriber " + name + ": " + message, t);
			setResult(3001, msgFormat.get("p3subs.failToGetEx", 
				 				new String[] { name, Exceptions.getRoot(t).getMessage() }));
		}
	}

	/**
	 * Return a hashmap with the vlink name of each upVlinkId and 
	 * downVlinkId in the subscriber's properties, resolved by the vlink ID,
	 * the direction index and the subscriber's giaddr.
	 *@param sub - Subscriber object
	 *@param argSession - Session object
	 *@return the map, or null if there is no giaddr or no vlink name was found
	 */
	private HashMap getPropertiesName(Object[] sub,SessionObject argSession) {
		
		HashMap propNameMap = new HashMap();
		
		String[] propName = (String[])sub[4];
		String[] propVal = (String[])sub[5];
		String[] customPropName = (String[])sub[6];
		
		if(customPropName == null || propName == null) {
			return null;
		}

		/* We get giaddr value */
		String giaddrValue = null;
		for (int i = 0; i < customPropName.length; i++) {
			if (customPropName[i].equals("giaddr")) {
				try {
					String[] customPropVal = (String[])sub[7];
					// The stored giaddr is the long form (see setVlinkProperties) and is turned
					// back into dotted form for the channel lookup. A value that does not parse is
					// skipped, and the search goes on.
					giaddrValue = IPUtilities.ipLongToString(Long.parseLong(customPropVal[i]));
					break;
				} 
				catch (NumberFormatException e) {}
			}
		}
		
		// Vlink names cannot be resolved without a giaddr, so the map is null and the properties
		// are shown without names.
		if (giaddrValue == null || giaddrValue.length() == 0 ) {
			return null;
		}
		/* End: We get giaddr value */
		
		String vlinkName = null;
		VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);

		short UP_VLINK_DIRECTION_INDEX = 0;    
		short DOWN_VLINK_DIRECTION_INDEX = 1;
		
		String upVlinkIdName = "upVlinkId";
		String downVlinkIdName = "downVlinkId";
		
		for(int i = 0; i < propName.length; i++) {
			if (propName[i].equals(upVlinkIdName)) {
				try {
					vlinkName = vlinkApi.getChannelName(Integer.parseInt(propVal[i]), UP_VLINK_DIRECTION_INDEX,giaddrValue);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (propName[i].equals(downVlinkIdName)) {
				try {
					vlinkName = vlinkApi.getChannelName(Integer.parseInt(propVal[i]), DOWN_VLINK_DIRECTION_INDEX,giaddrValue);					
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			if(vlinkName != null){
				propNameMap.put(propName[i], vlinkName);
				// vlinkName is cleared after each use so that a later, unrelated property does not
				// get the previous name.
				vlinkName = null;
			}
		}
		// An empty map is returned as null, which showProperties treats as "no names".
		if(propNameMap.isEmpty()) {
			return null;
		}
		else {
			return propNameMap;
		}
	}
	
	/* Custom Properties on Show --> converts giaddr from Long to String */ 
	private void fixGiaddr(String[] names, String[] values) {	
		if (names != null && names.length > 0 && values != null && values.length > 0 && names.length == values.length) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals("giaddr")) {
					try {
						// Shows giaddr in dotted form. values is changed in place, so the later
						// showProperties call prints the converted value. A value that does not
						// parse is left as stored.
						values[i] = IPUtilities.ipLongToString(Long.parseLong(values[i]));
					} 
					catch (NumberFormatException e) {}
				}
			}			
		}
	}
	/**
	 * Shows a (key=value) properties
	 * @param description description of the variables
	 * @param names the keys
	 * @param values the values
	 * @param propNameHashMap the (possibly null) vlink names of the upVlinkId / downVlinkId properties
	 */ 
	private void showProperties(String description, String[] names, String[] values, HashMap propNameHashMap) {
		// Nothing is printed unless both arrays are non-empty and of equal length, so a mismatched
		// pair is silently skipped.
		if ((names != null) && (names.length > 0) && (values != null) && (values.length > 0) && (names.length == values.length)) {
			println(description);
			for (int i = 0; i < names.length; i++) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append('\t' + names[i] + '=' + values[i]);
				if(propNameHashMap!= null && propNameHashMap.containsKey(names[i])){
					strBuf.append("\t "+ "Name=" + propNameHashMap.get(names[i]));
				}
				println(strBuf.toString());
			}			
		}
	}

	/** The overload method */
	private void showProperties(String description, String[] names, String[] values){
		showProperties(description, names, values, null);
	}
	
	
	/**
	 * Removes a subscriber.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void removeSubscriber(SessionObject argSession, String name, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("removing the subscriber '" + name + "' ... ");

		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to remove the subscriber '" + name + '\'');
		SSUApi api = SSUApiFactory.createSSUApi(argSession);
		api.removeSubscriber(name);

		setResult(3000);
		if (argVerbose)
			println("done");
	}

	/**
	 * Shows the mappings of a subscriber (with their expiration times).
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void showSubscriberMappings(SessionObject argSession, String name, boolean argVerbose) {
		if (argVerbose)
			printInNewLine("retreiving the subscriber info ... ");

		try {
			SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
			Object[] sub = smmApi.getFormattedSubscriber(name);

			if (argVerbose)
				println("done");

			if (sub == null) {
				setResult(3001, msgFormat.get("p3subs.invalidInfo", null));
				return;
			}

			String[] mappings = (String[])sub[1];
			if (mappings.length == 0) {
				println("Subscriber '" + name + "' has no mappings");
				setResult(3000);
				return;
			}

			for (int i = 0; i < mappings.length; i++) {
				short[] mappingTypes = (short[])sub[2];
				if (mappingTypes[i] == 3) {
					long[] expirationTimes = (long[])sub[8];
					// An expiration of -1 means the mapping does not expire. Otherwise it is
					// seconds from now. For example, 60 prints as 60 seconds plus the local time
					// 60000 ms from now.
					println("IPV6: " + mappings[i] + (expirationTimes[i] == -1L ? ""
							: " expired in " + expirationTimes[i] + " seconds " + '('
							+ new Date(System.currentTimeMillis() + expirationTimes[i] * SEC_IN_MILLIS) + ')'));
				}
				else if (mappingTypes[i] == 0) {
					// mappings with an '@' suffix are shown without expiration time
					if (mappings[i].indexOf('@') != -1) {
						println("IP: " + mappings[i]);
					}
					else {
						long[] expirationTimes = (long[])sub[8];
						println("IP: " + mappings[i] + (expirationTimes[i] == -1L ? ""
								: " expired in " + expirationTimes[i] + " seconds " + '('
								+ new Date(System.currentTimeMillis() + expirationTimes[i] * SEC_IN_MILLIS) + ')'));
					}
				}
				else if (mappingTypes[i] == 2) {
					println("Community: " + mappings[i]);
				}
				setResult(3000);
			}
		}
		catch (SubscriberDoesNotExistException e) {
			// A missing subscriber is reported as a message but still counts as success (3000).
			println(e.getMessage());
			setResult(3000);
		}
		catch (Exception e) {	// generate an error message - console but log everything to the file
			String message = Exceptions.getRootMessage(e);
			logcat.error("Error while getting subscriber " + name + " mappings: " + message, e);
			setResult(3001, msgFormat.get("p3subs.failToGetEx", 
				 				new String[] { name, Exceptions.getRoot(e).getMessage() }));
		}
	}

	/**
	 * Removes the mappings of a subscriber.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param ipList the array list of IP mappings
	 * @param vpnList the array list of VPN mappings
	 * @param communityList the array list of community mappings
	 * @param argVerbose verbose mode
	 * @param isIpv6 indicates ip v6 or not
	 */
	private void removeSubscriberMappings(SessionObject argSession, String name, ArrayList ipList, ArrayList vpnList, ArrayList communityList, boolean argVerbose, boolean isIpv6) throws Exception {
		if(ipList == null) {
			setResult(3000, "No mappings were specified.");
		}
		if (argVerbose){
			printInNewLine("checking and preparing parameters ... ");
		}
		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to remove some of the subscriber '" + name + "' mappings");
		SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
		// need to verify that all of the mappings exist. This is done by retreiving
		// all the subscriber's current mappings and compare them with the removed ones
		
		if(!subApi.subscriberExists(name)){
		  	 setResult(3001, msgFormat.get("p3subs.subDoesNotExist",new String[] { name }));
		  	 return;
		}
		String[] existingMappings = (String[])subApi.getFormattedSubscriber(name)[1];
		
		Object[] retVal = isIpv6 ? this.handleMappings(ipList): this.handleMappings(ipList, vpnList, communityList);
		short[] mappingTypes = (short[])retVal[0];
		String[] mappings = (String[])retVal[1];
		int index;
		// mappings and mappingTypes are parallel arrays from handleMappings, so index i refers to
		// the same mapping in both.
		for (int i = 0; i < mappings.length; i++) {
			String temp = mappings[i];
			if(mappingTypes[i]==1){
				temp = "0.0.0.0/0@"+mappings[i];
			}
			if(mappingTypes[i]==3) 
			{
				long[][] ipv6AddressAsLong = IPV6Utilities.getIPv6StringAsLong(temp);
				// An IPv6 mapping is rewritten into the form produced by IPV6Utilities before the
				// search. The user may type the same prefix in a different text form, and a plain
				// string compare would then miss it. The result has the form "<address>/<prefix
				// length>".
				temp = IPV6Utilities.getIPv6As64BitsString(IPV6Utilities.getBigIntIPV6(ipv6AddressAsLong[0][0],ipv6AddressAsLong[0][1])) + "/" + ipv6AddressAsLong[0][2];
			}
			index = ArrayUtilities.findInArray(temp, existingMappings);
			if (index == -1){
			  	 setResult(3001, msgFormat.get("p3subs.mappingDoesNotExistForSubscriber",new String[] { mappings[i],name }));
				 return;
			}
		}
		// Logout runs only after every requested mapping has been found in the subscriber's
		// current mappings. An unknown mapping therefore leaves all mappings in place rather than
		// removing part of the list.
		subApi.logout(name, mappings, mappingTypes);
		setResult(3000);
		if (argVerbose)
			 println("done");
	}

	/**
	 * Removes all of the mappings of a subscriber.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void removeSubscriberAllMappings(SessionObject argSession, String name, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("trying to remove all of the subscriber's mappings ... ");

		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed remove subscriber '" + name + "' mappings");
		SubscriberManagerApi subApi = SmmApiFactory.createSubscriberManagerApi(argSession);
		// Null arrays ask for all mappings to be removed. A false return is reported as a missing
		// subscriber.
		boolean removed = subApi.logout(name, (String[])null, (short[])null);
		
		if(!removed){
			setResult(3001, msgFormat.get("p3subs.subDoesNotExist", new String[] { name }));
			return;
		}
		
		setResult(3000);
		if (argVerbose)
		   	println("done");
	}

	/* Get subscriber with specified attributes */
	private void showSubscriberAttributes(SessionObject argSession, String name, Properties attributes, boolean argVerbose) {
		if (argVerbose){
			printInNewLine("Retreiving the subscriber info ... ");
		}
		try {

			SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
			Object[] sub = smmApi.getFormattedSubscriber(name, true);

			if (argVerbose) 
				println("done");
			
			// Null when no attributes are requested, so nothing is printed and the result is still
			// 3000.
			String[] keys = formatToKeyStringArray(attributes);
			String[] values = keys == null ? null : new String[keys.length];

			if (sub == null) {
				setResult(3001, msgFormat.get("p3subs.subDoesNotExist", new String[] { name }));
				return;
			}
			
			// Attribute names and values sit at indexes 9 and 10 (null when the subscriber has none).
			// The first requested key that is not found stops the command with 3001, and nothing is printed.
			if (sub.length >= 11 && keys != null) {
				String[] names = sub[9] == null ? new String[0] : (String[])sub[9];
				String[] vals = (String[])sub[10];
				boolean found;
				for (int i = 0; i < keys.length; i++) {
					found = false;
					for (int j = 0; j < names.length; j++) {
						if (names[j].compareTo(keys[i]) == 0) {
							found = true;
							(values)[i] = vals[j];	
						}
					}
					if(!found){
						setResult(3001, msgFormat.get("p3subs.propDoesNotExists", new String[] { keys[i] }));
						return;
					}
				}
			}

			if (values != null) {
				println("Attributes");
				println("==========");
				for (int i = 0; i < values.length; i++)
					println(keys[i] + '=' + values[i]);
			}
			setResult(3000);
		}
		catch (Throwable t) {	// generate an error message - console but log everything to the file
			String message = Exceptions.getRootMessage(t);
			logcat.error("Error while getting subscriber " + name + " attributes: " + message, t);
			setResult(3001, msgFormat.get("p3subs.failToGetEx", 
						new String[] { name, Exceptions.getRoot(t).getMessage() }));
		}
	}
	
	/**
	 * Shows the subscriber properties.
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param properties the properties in the form Properties A = B
	 * @param customProperties the custom properties to be shown
	 * @param argVerbose verbose mode
	 */
	private void showSubscriberProperties(SessionObject argSession, String name, Properties properties, Properties customProperties, boolean argVerbose) {
		if (argVerbose) 
		   printInNewLine("retreiving the subscriber info ... ");
		try {
			SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
			Object[] sub = smmApi.getFormattedSubscriber(name);
			
			if (argVerbose) 
				 println("done");
			
			String[] keys = formatToKeyStringArray(properties);
			String[] customKeys = formatToKeyStringArray(customProperties);
			String[] values = keys == null ? null : new String[keys.length];
			String[] customValues = customKeys == null ? null : new String[customKeys.length];
			//Verifying the subscriber exists
			if (sub == null) {
				setResult(3001, msgFormat.get("p3subs.subDoesNotExist", new String[] { name }));
				return;
			}
			
			//Checking all given properties are existing for the subscruber
			
			if (sub.length >= 5 && sub[4] != null && sub[5] != null && keys != null) {
				String[] names = (String[])sub[4];
				String[] vals = (String[])sub[5];
				boolean found;
				for (int i = 0; i < keys.length; i++) {
					found = false;
					for (int j = 0; j < names.length; j++) {
						if (names[j].compareTo(keys[i]) == 0) {
							found = true;
							(values)[i] = vals[j];	
						}
					}
					if(!found){
						setResult(3001, msgFormat.get("p3subs.propDoesNotExists", new String[] { keys[i] }));
						return;
					}
					
				}
			}
			
			String[] names = (String[])sub[6];
			String[] vals = (String[])sub[7];
			
			
			if(sub.length >= 8 && names != null && vals != null && names.length > 0 && vals.length > 0 && customKeys != null){
				boolean found;
				for(int i=0;i<customKeys.length;i++){
					found = false;
					for (int j = 0; j < names.length; j++) {
						println(names[j] + " ++ " + customKeys[i]);
						if (names[j].compareTo(customKeys[i]) == 0) {
							found = true;
							(customValues)[i] = vals[j];	
						}
					}
					
					if(!found){
						setResult(3001, msgFormat.get("p3subs.customPropDoesNotExists", new String[] { customKeys[i] }));
						return;
					}
				}
			}else 
				if(customKeys != null && customKeys.length > 0){
					setResult(3001, msgFormat.get("p3subs.customPropDoesNotExists", new String[] { customKeys[0] }));
					return;
				}
			
			
			//Display

			if (values != null) {
				for (int i = 0; i < values.length; i++){
					println( keys[i] + '=' + values[i]);
				}
			}
			if (customValues != null) {
				for (int i = 0; i < customValues.length; i++){
					println( customKeys[i] + '=' + customValues[i]);
				}
			}
			setResult(3000);
		}
		catch (Throwable t) {	// generate an error message - console but log everything to the file
			String message = Exceptions.getRootMessage(t);
			logcat.error("Error while getting subscriber " + name + " properties: " + message, t);
			setResult(3001, msgFormat.get("p3subs.failToGetEx", 
				 				new String[] { name, Exceptions.getRoot(t).getMessage() }));
		}
	}

	/**
	 * Shows all of the subscriber properties.
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void showSubscriberAllProperties(SessionObject argSession, String name, boolean argVerbose) {
		if (argVerbose) 
		   printInNewLine("retreiving the subscriber info ... "); 

		try {
			SmmApi api = SmmApiFactory.createSmmApi(argSession);
			Object[] info = api.getFormattedSubscriber(name);
			
			// Index 7 (custom values) is read below, so at least 8 cells are needed.
			if (info.length >= 8) {
				  if (argVerbose)
					  println("done");
				  
				  String[] propNames = (String[])info[4];
				  String[] customNames = (String[])info[6];
				  if ((propNames != null) && (propNames.length > 0)) {
					  println("properties:");
					  println("===========");
					  String[] propValues = (String[])info[5];
					   for (int i = 0; i < propNames.length; i++)
						   println(propNames[i] + '=' + propValues[i]);
				  } 
				  else
					  println("there are no subscriber properties");
				  
				   if ((customNames != null) && (customNames.length > 0)) {
						  println("custom-properties:");
						  println("==================");
						  String[] customValues= (String[])info[7];
						   for (int i = 0; i < customNames.length; i++)
							   println(customNames[i] + '=' + customValues[i]);
				   } 
				   else
				      println("there are no subscriber custom-properties");

				  setResult(3000);
			}
			else
				setResult(3001, msgFormat.get("p3subs.invalidInfo", null));
		}
		catch (Throwable t) {	// generate an error message - console but log everything to the file
			String message = Exceptions.getRootMessage(t);
			logcat.error("Error while getting subscriber " + name + " properties: " + message, t);
			setResult(3001, msgFormat.get("p3subs.failToGetEx", 
				 				new String[] { name, Exceptions.getRoot(t).getMessage() }));
		}
	}
	
	/**
	 * Retreives all of the defined application properties.
	 * @param argVerbose verbose mode
	 */
	private void showSubscriberPropertyNames(SessionObject argSession, boolean argVerbose) {
		if (argVerbose) 
		   printInNewLine("retreiving the subscriber info ... ");
		try {
			SmmApi api = SmmApiFactory.createSmmApi(argSession);
			String[] names = api.getApplicationsSubscriberPropertyNames();
			if (argVerbose) 
				println("done");

			// Null means no application is loaded. An empty array means an application defines no
			// properties.
			if (names != null) {
				if (names.length > 0) {
					for (int i = 0; i < names.length; i++)
						println(names[i]);
				}
				else
					println("No subscriber properties");
			}
			else
				println("No application is loaded");

			setResult(3000);
		}
		catch (Exception e) {	// generate an error message - console but log everything to the file
			String message = Exceptions.getRootMessage(e);
			logcat.error("Error while getting subscriber property names: " + message, e);
			setResult(3001, msgFormat.get("p3subs.failToGetEx", 
				 				new String[] { "property names", Exceptions.getRoot(e).getMessage() }));
		}
	}

	/**
	 * Resets some other the subscriber properties (to their default values).
	 * @param argSession JMX session
	 * @param name the subscriber name
	 * @param properties the properties to be reseted
	 * @param customProperties the custom properties to be removed
	 * @param argVerbose verbose mode
	 */
	private void resetSubscriberProperties(SessionObject argSession, String name, Properties properties, Properties customProperties, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("checking and preparing parameters ... ");

		String[] propertyStrings = formatToKeyStringArray(properties);
		String[] customPropertyStrings = formatToKeyStringArray(customProperties);
		if (argVerbose) {
			println("done");
			printInNewLine("trying reset the subscriber's properties ... ");
		}
		
		((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset subscriber '" + name + "' properties");
		SmmApi api = SmmApiFactory.createSmmApi(argSession);
		
		// Each group is reset only after the subscriber is confirmed to exist. Property keys are
		// handled before custom keys, so a failure in the custom part leaves the property reset
		// already done.
		if ((propertyStrings != null) && (propertyStrings.length > 0)){
			if(!api.exists(name)){
				setResult(3001,"Failed to reset subscriber '" + name + "' properties \nSubscriber '" + name + "' does not exist in the subscriber database");
				return;
			}
		  api.resetProperties(name, propertyStrings);
		}
		else
			if ((properties != null) && ((propertyStrings == null) || (propertyStrings.length == 0))){
				println("illegal value for option -p/--property: property is empty \nuse '--help' for more information");
				setResult(3000);
				return;
			}
		if ((customPropertyStrings != null) && (customPropertyStrings.length > 0)){
			if(!api.exists(name)){
				setResult(3001,"Failed to reset subscriber '" + name + "' custom properties \nSubscriber '" + name + "' does not exist in the subscriber database");
				return;
			}
			 api.removeCustomProperties(name, customPropertyStrings);
		}
		else
			 if ((customProperties != null) && ((customPropertyStrings == null) || (customPropertyStrings.length == 0))){
				 println("illegal value for option --custom-property: custom property is empty \nuse '--help' for more information");
				 setResult(3000);
				 return;
			 }
		if (argVerbose)
			 println("done");

	   setResult(3000);
	}
	
	/**
	 * Resets all of the subscriber properties (to their default values).
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void resetSubscriberAllProperties(SessionObject argSession, String name, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("trying reset the subscriber's properties ... ");

	   ((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset subscriber '" + name + "' properties");
	   SmmApi api = SmmApiFactory.createSmmApi(argSession);
	   api.resetAllProperties(name);

	   if (argVerbose) 
		   println("done");

	   setResult(3000);
	}
	
	/**
	 * Clear a subscriber's state.
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void clearSubscriberState(SessionObject argSession, String name, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("trying clear the subscriber's state ... ");

	   ((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to clear subscriber '" + name + "' state");
	   SmmApi api = SmmApiFactory.createSmmApi(argSession);
	   api.clearSubscriberState(new SubscriberName(name));

	   if (argVerbose) 
		   println("done");

	   setResult(3000);
	}

	/**
	 * Force removes a subscriber.
	 * @param name the subscriber name
	 * @param argVerbose verbose mode
	 */
	private void forceRemove(SessionObject argSession, String name, boolean argVerbose) throws Exception {
		if (argVerbose)
			printInNewLine("trying clear the subscriber's state ... ");

	   ((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to remove subscriber (force) '" + name + "' state");
		Boolean res = (Boolean)argSession.invoke(MBeanNames.SMM, 
                                                    "forceRemoveSubscriber",
                                                    new Object[] { name },
                                                    new String[] { "java.lang.String" });

	   if (argVerbose) 
		   println("done");
	   
	   // The MBean returns false when no subscriber with this name was found.
	   if (res.booleanValue()){
		   setResult(3000, name+" was found and successfuly removed");
	   } 
	   else {
		   setResult(3001, msgFormat.get("p3subs.subDoesNotExist",new String[] {name}));
	   }
	}

	/**
	 * Remove properties from the DB
	 * @param argSession the JMX session
	 * @param name the name of the subscriber
	 * @param customProperties the custom properties to be removed
	 * @param properties the properties to be removed
	 * @param argVerbose verbose mode
	 */
	private void removeProperties(SessionObject argSession, String name, Properties customProperties, Properties properties, boolean argVerbose) throws Exception {		if (argVerbose)
			printInNewLine("checking and preparing parameters ... ");

		String[] customPropertyStrings = formatToKeyStringArray(customProperties);
		String[] propertyStrings = formatToKeyStringArray(properties);
		
	   if (argVerbose) {
		   println("done");
		   printInNewLine("trying remove the subscriber's properties ... ");
	   }
		
	   ((SubsExceptionHandler)getExceptionHandler()).setPrefix("Failed to remove subscriber '" + name + "' properties");
	   // Properties are removed before custom properties, in two separate MBean calls. An empty
	   // key set is passed as null.
	   argSession.invoke(MBeanNames.SMM, 
     	                 "removeProperties",
     	                 new Object[] { name, propertyStrings },
     	                 new String[] { BaseApi.STRING_CLASS_NAME, BaseApi.STRING_ARRAY_CLASS_NAME });
	   
	   argSession.invoke(MBeanNames.SMM, 
	                 "removeCustomProperties",
	                 new Object[] { name, customPropertyStrings },
	                 new String[] { BaseApi.STRING_CLASS_NAME, BaseApi.STRING_ARRAY_CLASS_NAME });

	   if (argVerbose) 
		   println("done");

	   setResult(3000);
	}

	/**
	 * Checks if the OS machine can execute a (modifying) writing subscribers DB
	 * operation. 
	 * @param op the operation object (for USER Operation Result reporting)
	 * @param argSession JMX session
	 * @param opChangesSubs indicates if the operation is going to change the subscribers table
	 * @return true if the operation can be executed and false otherwise
	 */
	public static boolean checkTopologyRestrictions(Operation op, SessionObject argSession, boolean opChangesSubs, boolean argVerbose) {
		try {
			if (argVerbose) 
					printInNewLine("Getting operational state info ... ");
			OperationalStateManagementApi api = OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);
			int state = api.getOperationalState();
			if (argVerbose) 
				println("done");
			
			// Operational state: 1 allows all operations, 2 allows read-only operations
			if (state == 1) {
				return true;
			}
			else if (state == 2) {
				if (opChangesSubs) {
					op.setResult(3001, op.msgFormat.get("p3subs.opOnStandby", null));
					return false;
				}	else {
					// refresh the database if the info was just read
					if (argVerbose) 
						printInNewLine("Refreshing the DB ... ");
					// In read-only state the subscriber DB is refreshed before a read, so that
					// shows reflect the current data.
					argSession.invoke(MBeanNames.SMM, "refreshDatabase", null, null);
					if (argVerbose) 
						println("done");
					return true;
				}
			}	else {
				op.setResult(3001, op.msgFormat.get("p3subs.opOnNonActive", new String[] { OperationalStateManager.stateToString(state) }));
				return false;
			}
		}
		catch (Throwable t) {
			// Any failure while reading the state is logged, and the operation is refused (3001).
			logcat.error(t,t);
			op.setResult(3001, op.msgFormat.get("p3subs.failCheckState", null));
			return false;
		}
	}
}
