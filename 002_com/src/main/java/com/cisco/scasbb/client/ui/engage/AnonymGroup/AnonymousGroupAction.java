/*
 * Manages anonymous groups over a remote management session. An anonymous group is an IP range
 * with a template index, an aging flag and an scmp name, and the subscribers inside the groups are
 * managed too. Device replies packed in Arguments are turned into AnonymousGroup and
 * AnonymousGroupSubs objects. Most calls go through SEApi, or through session.invoke on the
 * functionality MBean with one Arguments parameter, and then read named fields from the returned
 * Object[]. Most public methods catch their own exceptions: they log, store text in errorMessage
 * and return false, null, or an empty or partial list, while getOSFingerPrint lets failures reach
 * the caller. Sessions are shared through the static hashsession table, which viewSubscribers and
 * viewAnonymousSubscribers fill; the methods that take a subscriber or group name instead of a
 * session look the session up there, so registration must come first.
 */
package com.cisco.scasbb.client.ui.engage.AnonymGroup;

import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.SeInvoker;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class AnonymousGroupAction
{
	private static Category logcat = Category.getInstance(AnonymousGroupAction.class);
	String username;
	String password;
	private String host;
	/**
	 * Holds the text of the most recent failure from any method; a later successful call leaves it
	 * as it was, so read it only right after a call reports failure.
	 */
	private String errorMessage = null;
	private IProgressMonitor monitor = null;
	private int port;
	private String taskName;
	private FTPDaemon ftpDaemon;
	/**
	 * Maps a group name to a dotted IP address and is read by viewGroupDefinition to find the
	 * range it queries; a name missing here makes that lookup fail.
	 */
	HashMap<String, String> name_to_ip_map = new HashMap<String, String>();
	private static final String SESSION_NAME = "create-anonymous-group";

	private static final String ADD_RANGE_ARGUMENTS_NAMES[] = new String[] { "ipRange", "ipMask", "tcid", "name",
			"enableAging", "scmpId", "scmpName" };

	private static final String RANGE_ARGUMENTS_NAMES[] = new String[] { "ipRange", "ipMask" };

	private static final String GET_NEXT_UNMAPPED_RANGE_PARAMS[] = new String[] { "pid" };
	private static final String GET_UNMAPPED_RANGE_BY_PID_PARAMS[] = new String[] { "pid" };

	/**
	 * The parameter signature for every session.invoke call that passes one Arguments object; it
	 * must name that class exactly for the remote call to match.
	 */
	private static final String FUNCTIONALITY_ARGS_SIGNATURE[] = new String[] { "com.lorsaza.management.framework.functionality.Arguments" };
	private SessionObject session = null;
	/**
	 * Shared by every instance through the static field; keys are upper-cased group names and
	 * values are the sessions stored by setSeesion, and Hashtable synchronizes each put and get.
	 */
	public static Hashtable hashsession = new Hashtable();

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Create anonymous group in SCE
	 * @param session - Session object
	 * @return anonymousGroup -   created group, or a group with empty name and the error text as scmp name on failure
	 */
	public AnonymousGroup createGroup(SessionObject session, String groupName, String ipAddress, int mask, int templateIndex,
			boolean enableAging, String scmpName)
	{
		logcat.info("Trying to create anonymous group in SCE");
		updateMonitor("Create Anonymous Group", 1);
		AnonymousGroup anonymousGroup = null; 
		try
		{
			// Created before the remote call, so the catch block can still return an object that
			// carries the failure text.
			anonymousGroup = new AnonymousGroup();
			// The dotted address becomes a 32-bit value held in a long, and the prefix length
			// becomes a mask; for example, mask 24 gives 0xFFFFFF00.
			long ip = IPUtilities.parseDottedIpToLong(ipAddress);
			long maskRange = calculateMaskRange(mask);
			SEApi seapi = SEApiFactory.createSEApi(session);
			// Only this remote add can reject the group; the setters after it just copy the
			// arguments, so the returned object is built from the request, not read back from the
			// device.
			seapi.addUnmappedRange(new Long(ip), new Long(maskRange), new Integer(templateIndex), groupName, enableAging, scmpName);
			anonymousGroup.setGroupName(groupName);
			anonymousGroup.setIpAddress(ipAddress);
			anonymousGroup.setTemplateIndex(templateIndex);
			anonymousGroup.setEnableAging(enableAging);
			anonymousGroup.setScmpName(scmpName);
			return anonymousGroup;
		}
		catch (Exception ex)
		{
			logcat.error("Failed to create anonymous group", ex);
			errorMessage = "Failed to create anonymous group - " + ex.getMessage();
            // Rebuilds the exception text without its class name: "java.lang.Exception: range
            // overlaps" splits on ':' into two parts, and joining the parts from index 1, each
            // with a leading space, gives "  range overlaps". Any further colons in the message
            // become spaces.
            String s   = "";
            String [ ] a = (ex.toString() ).split( ":");
            for (int i=1; i<a.length; i++) {
                    s = s + " " + a[i];
            }
			// An empty group name is how callers tell failure from success, and the cleaned error
			// text travels in the scmp name field.
			anonymousGroup.setGroupName("");
			anonymousGroup.setScmpName(s);
			return anonymousGroup;
		}

	}

	/**
	 * Turns a prefix length into a 32-bit netmask held in a long: 1 to 31 sets that many high
	 * bits, 0 sets none, and any other value (32 or above, or negative) sets all 32 bits.
	 */
	private long calculateMaskRange(int range)
	{
		long tmpMask = 0;
		if (range > 0 && range < 32)
		{
			// For range 24, (1 << 24) - 1 is 0x00FFFFFF as an int; it is widened to long and then
			// shifted left by 8 inside the long to 0xFFFFFF00, so bit 31 stays positive. Range 32
			// is kept out of this branch because an int shift by 32 is taken mod 32.
			tmpMask = ((1 << range) - 1);
			tmpMask <<= (32 - range);
		}
		else if (range == 0)
		{
			tmpMask = 0;
		}
		else
		{
			tmpMask = 0xffffffffL;
		}
		return tmpMask;
	}

	/**
	 * Remove all anonymous groups in SCE
	 * @param session - Session object
	 * @return check - boolean value
	 */
	public boolean deleteGroups(SessionObject session)
	{
		boolean check = false;
		try
		{			
			// Removes every anonymous group with one remote call that takes no arguments; nothing
			// held locally is cleared.
			session.invoke(MBeanNames.FUNCTIONALITY, "PRT_removeAllUnmappedGroups", null, null);
			check = true;

		}
		catch (Exception ex)
		{

			logcat.error("Failed to delete anonymous group", ex);
			errorMessage = "Failed to delete anonymous group - " + ex.getMessage();

		}
		return check;
	}	
	
	/**
	 * Retrieve anonymous groups in SCE
	 * @param session - Session object
	 * @return groupNameList -   list of anonymous groups
	 */
	public ArrayList<AnonymousGroup> refreshGroups(SessionObject session, long iteratorHigh)
	{
		
		logcat.info("Trying to refresh anonymous group in SCE");
		updateMonitor("Refresh group", 1);
		
		ArrayList<AnonymousGroup> groupNameList = null;
		AnonymousGroup anonymousGroup = null;
		boolean flag = true;
		
		try
		{
			groupNameList = new ArrayList<AnonymousGroup>();
			// Pages through the groups: iteratorLow stays 1 and iteratorHigh starts at 0 whatever
			// the caller passed. Each reply's iteratorHighOut is sent back as the next
			// iteratorHighIn, with bulks of 100 requested.
			long iteratorLow = 1;
			iteratorHigh = 0xFFFFFFFFL;

			long bulkSize = 100;			
			iteratorHigh = 0L;
			while (true)
			{

				Arguments subsDataInArgs = new Arguments();
				subsDataInArgs.putArgument("iteratorHighIn", new Long(iteratorHigh));
				subsDataInArgs.putArgument("iteratorLowIn", new Long(iteratorLow));
				subsDataInArgs.putArgument("bulkSize", new Long(bulkSize));
				Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllAnonymousGroup", new Object[] {
						subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
				logcat.info("After calling API = "+ subsDataObj);
				System.out.println("After calling API = "+ subsDataObj);
				Arguments findPartyOutArgs = new Arguments((Object[]) subsDataObj);
				long iteratorHighOut = findPartyOutArgs.getAsLong("iteratorHighOut");
				iteratorHigh = iteratorHighOut;
				// 0xFFFFFFFF marks the last bulk
				if (iteratorHighOut == 0xFFFFFFFFL)
				{
					// Only the flag is set here, so the entries of this final bulk are still read
					// before the loop breaks at the bottom.
					flag = false;
				}

				// The reply holds parallel arrays in which index i of each describes one group;
				// scmpNames sets the loop length, so the other arrays must be at least as long.
				long pids[] = findPartyOutArgs.getAsLongArray("pids");
				String scmpName[] = findPartyOutArgs.getAsStringArray("scmpNames");
				String groupName[] = findPartyOutArgs.getAsStringArray("names");
				long ipAddress[] = findPartyOutArgs.getAsLongArray("ipRanges");
				long ipMasks[] = findPartyOutArgs.getAsLongArray("ipMasks");
				long tcIDs[] = findPartyOutArgs.getAsLongArray("tcIDs");
				boolean enableAgning[] = findPartyOutArgs.getAsBooleanArray("enableAging");
				logcat.info("Length of API = "+ scmpName.length);
				System.out.println("Length of API = "+ scmpName.length +" iteratorHighOut "+iteratorHighOut);
				for (int i = 0; i < scmpName.length; i++)
				{					
					if (groupName[i].length() > 0)
					{
						// The tcID arrives as a long and is narrowed through its decimal string; a
						// value outside int range makes parseInt throw, which ends the refresh
						// with the groups collected so far. The pid and the raw mask long are kept
						// next to the dotted forms.
						anonymousGroup = new AnonymousGroup(groupName[i], IPUtilities.ipLongToString(ipAddress[i]),
								IPUtilities.ipLongToString(ipMasks[i]), Integer.parseInt(String.valueOf(tcIDs[i])), enableAgning[i],
								scmpName[i], pids[i], ipMasks[i]);
						groupNameList.add(anonymousGroup);
					}
				}

				if (flag == false)
				{
					break;
				}

			}
		}
		catch (Exception ex)
		{
			logcat.error("Failed to refresh anonymous group", ex);
			errorMessage = "Failed to refresh anonymous group - " + ex.getMessage();
		}
		// On failure the partly filled list is returned rather than null, because the list is
		// created before the first remote call.
		return groupNameList;
	}

	/**
	 * Retrieve number of used anonymous groups in SCE 
	 * @param session - Session object  
	 * @return - integer value  
	 */
	private int numOfAnonymousGroups(SessionObject session)
	{
		int numUsedGroups = 0;
		try
		{
			// Reads numUsedGroups from the statistics reply; 0 is returned both for no groups and
			// for a failed call, and only errorMessage tells the two apart.
			Object obj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_getUnmappedGroupsStats", null, null);
			Arguments argument1 = new Arguments((Object[]) obj);
			numUsedGroups = argument1.getAsLong("numUsedGroups").intValue();
			return numUsedGroups;
		}
		catch (Exception ex)
		{
			logcat.error("Failed to retrieve total number of anonymous groups", ex);			
			errorMessage = "Failed to retrieve total number of anonymous groups - " + ex.getMessage();
		}
		return 0;
	}
	
	/**
	 * View group definition in SCE
	 * @param session - Session object
	 * @param groupName - Name of anonymous group
	 * @return anonymousGroup -   group configured in SCE
	 */
	public AnonymousGroup viewGroupDefinition(SessionObject session, String groupName)
	{
		logcat.info("Trying to view anonymous group definition in SCE");
		updateMonitor("view anonymous group definition", 1);
		AnonymousGroup anonymousGroup = null;
		try
		{
			
			// The address comes from name_to_ip_map, and the range is queried with an all-ones
			// mask, 255.255.255.255.
			String ipAddress = name_to_ip_map.get(groupName);
			
			long ip = IPUtilities.parseDottedIpToLong(ipAddress) ;
			long mask = IPUtilities.parseDottedIpToLong("255.255.255.255");
			SEApi seapi = SEApiFactory.createSEApi(session);
			Object obj = seapi.getUnmappedRange(new Long(ip), new Long(mask));
			Arguments arg = new Arguments((Object[]) obj);
			
			// Only the name, template index and aging flag are copied into the result; the address
			// and scmp name stay unset, and any failure returns null.
			String name = arg.getAsString("name");
			int tcid = arg.getAsLong("tcid").intValue();
			boolean enableAging = arg.getAsBoolean("enableAging");
			anonymousGroup = new AnonymousGroup();
			anonymousGroup.setGroupName(name);
			anonymousGroup.setTemplateIndex(tcid);
			anonymousGroup.setEnableAging(enableAging);
			return anonymousGroup;
		}
		catch (Exception ex)
		{
			logcat.error("Failed to view anonymous group definition", ex);
			errorMessage = "Failed to view anonymous group definition - " + ex.getMessage();
		}
		return anonymousGroup;
	}

	/**
	 * Delete group in SCE   
	 * @param session - Session object
	 * @param ipAddress - IP address
	 * @param ipMask - IP mask
	 * @return check - boolean value   
	 */
	public boolean deleteGroup(SessionObject session, String ipAddress, String ipMask)
	{
		logcat.info("Trying to delete anonymous group in SCE");
		updateMonitor("Delete anonymous group", 1);
		boolean check = false;
		try
		{
			long ip = IPUtilities.parseDottedIpToLong(ipAddress);
			long mask = IPUtilities.parseDottedIpToLong(ipMask);
			SEApi seapi = SEApiFactory.createSEApi(session);
			seapi.removeUnmappedRange(new Long(ip), new Long(mask));
			check = true;
		}
		catch (Exception ex)
		{
			logcat.error("Failed to delete anonymous group", ex);
			errorMessage = "Failed to delete anonymous group - " + ex.getMessage();
		}
		return check;
	}
	
	/**
	 * Remove all subscribers in SCE
	 * @param session - Session object
	 * @return check - boolean value
	 */
	public boolean removeAllSubscribers(SessionObject session)
	{
		logcat.info("Trying to remove all anonymous subscribers in SCE");
		updateMonitor("Remove all anonymous subscribers", 1);
		boolean check1 = false;
		try
		{			
			// Clears all anonymous parties with one remote call; deleteGroups is the separate call
			// for the group definitions.
			session.invoke(MBeanNames.FUNCTIONALITY, "PRT_removeAllAnonymousParties", null, null);
			check1 = true;
		}
		catch (Exception ex)
		{

			logcat.error("Failed to remove all anonymous subscribers", ex);
			errorMessage = "Failed to remove all anonymous subscribers - " + ex.getMessage();

		}
		return check1;
	}

	/**
	 * Edit subscriber variables in SCE
	 * @param subscriberName - Name of Subscriber
	 * @param values - packageId, monitor, upVlinkId and downVlinkId values
	 * @return check - boolean value
	 */
	public boolean editSubscribers(String subscriberName,String values[] )
	{
		logcat.info("Trying to editSubscribers in SCE");
		boolean check = false;
		try
		{
			 // Finds the session from the name itself: closing braces are stripped and the part
			 // after the first '@' names the group, so "sub1@grpA" uses key "GRPA". A name without
			 // '@' throws on str[1], and the method returns false.
			 String[] str = subscriberName.replaceAll( "\\}", "" ).split("@");
			 // Sessions are looked up by the upper-cased group name, matching the key stored by
			 // setSeesion.
			 SessionObject session = (SessionObject) hashsession.get(str[1].toUpperCase());
                          // values must follow this order (packageId, monitor, upVlinkId,
                          // downVlinkId), which is not the order viewSubscribers and
                          // viewAnonymousSubscribers read them in.
                          String[] names={"packageId","monitor","upVlinkId","downVlinkId"};
			 
			 Arguments subsDataInArgs = new Arguments();
				
				// The original name, braces included, is what gets sent; only the session lookup
				// uses the stripped form.
				subsDataInArgs.putArgument("partyName",new String (subscriberName));
				subsDataInArgs.putArgument("createIfNotExists",new Boolean (false));
				subsDataInArgs.putArgument("createStaticIfNotExists",new Boolean (true));
				subsDataInArgs.putArgument("names",names);
				subsDataInArgs.putArgument("values",values);
				subsDataInArgs.putArgument("saveDB",new Boolean (true));
				
				Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_setVariablesValue", new Object[] {
						subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
				
				 System.out.println("Return Object "+subsDataObj);
			// Success means only that invoke returned; the reply is printed but not inspected.
			check = true;
		}
		catch (Exception ex)
		{
			logcat.error("Failed to editSubscribers  ", ex);
			errorMessage = "Failed to editSubscribers   - " + ex.getMessage();
		}
		return check;
	}
	

	/**
	 * Delete Subscribers in SCE
	 * @param subscriberName - Name of Subscriber
	 * @return check - boolean value
	 */
	public boolean deleteSubscribers(String subscriberName)
	{
		logcat.info("Trying to delete anonymous subscribers in SCE");
		updateMonitor("Delete anonymous subscribers", 1);
       	boolean check3 = false;
		try
		{
			 // Parses the name as editSubscribers does: braces are stripped, and the group is
			 // taken after the first '@' and upper-cased for the hashsession lookup.
			 String[] str = subscriberName.replaceAll( "\\}", "" ).split("@");
			 SessionObject session = (SessionObject) hashsession.get(str[1].toUpperCase());
			SEApi seapi = SEApiFactory.createSEApi(session);
			System.out.println("Before Calling ... "+subscriberName+" session "+session);
			// check3 becomes true as soon as removeParty returns without throwing.
			Object findPartyObj = seapi.removeParty(subscriberName,false,true,true);
			System.out.println("Return Object "+findPartyObj);
			check3 = true;

			Arguments subsDataInArgs = new Arguments();
			subsDataInArgs.putArgument("partyName", String.valueOf("SAMPLE_PARTY"));
			subsDataInArgs.putArgument("evenIfStatic", new Boolean (true));
			subsDataInArgs.putArgument("removeAllIpEntries", new Boolean(false));
			subsDataInArgs.putArgument("saveDB", new Boolean(true));
		}

		catch (Exception ex)
		{
			logcat.error("Failed to delete anonymous subscribers", ex);
			errorMessage = "Failed to delete anonymous subscribers - " + ex.getMessage();
		}

		return check3;
	}

	static private SmmApi getSmmApi(SessionObject session) {

		SmmApi smmapi = null;

		// Throws NullPointerException for a null session itself, rather than passing null to the
		// factory.
		if (session != null ) {
			smmapi = SmmApiFactory.createSmmApi(session);
		} else {
			throw new NullPointerException("session is null");
		}

		return smmapi;
	}
	
	/**
	 * Get OS Fingerprint information
	 * @param groupname - SCE session name
	 * @param subscribername - Name of Subscriber
	 * @param ip - IP address of Subscriber
	 * @return os -  OS info of perticular subscriber
	 */
	public String getOSFingerPrint(String groupname, String subscribername,String ip) throws WrapperException
	{
		System.out.println(subscribername+" "+ip);
		// Nothing here catches exceptions, so parse and remote failures reach the caller along
		// with the declared WrapperException.
		SessionObject scesession = (SessionObject) hashsession.get(groupname.toUpperCase());
		Long longip = IPRange.valueOf(ip).getIpAddr();
		String len32 = "00000000000000000000000000000000";
		String os = "";
		Object object = null;
		Arguments args = new Arguments(
				new String[] { "ipaddress", "partyName" }, new Object[] { new Long(longip), subscribername });
		// The device answers with the fingerprint as four longs, each read as 32 bits: a high pair
		// and a low pair, each split into msb and lsb.
		args = SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(scesession),
				"OSFINGERPRINT_get_osinfo_party", args);

		Long osh_msb = (Long) args.getAsLong("osInfoH_msb");
		Long osh_lsb = (Long) args.getAsLong("osInfoH_lsb");

		Long osl_msb = (Long) args.getAsLong("osInfoL_msb");
		Long osl_lsb = (Long) args.getAsLong("osInfoL_lsb");

		String bosh_msb = Long.toBinaryString(osh_msb);
		String bosh_lsb = Long.toBinaryString(osh_lsb);

		String bosl_msb = Long.toBinaryString(osl_msb);
		String bosl_lsb = Long.toBinaryString(osl_lsb);

		// Appending additional zeros
		if (bosh_msb.length() < 32) {
			// Left-pads with zeros to 32 characters; for example, 5 becomes 29 zeros followed by
			// 101, so every bit keeps a fixed position. The 128-position layout holds only while
			// each value fits in 32 bits.
			bosh_msb = len32.substring(0, len32.length() - bosh_msb.length()).concat(bosh_msb);			
		}

		if (bosh_lsb.length() < 32) {
			bosh_lsb = len32.substring(0, len32.length() - bosh_lsb.length()).concat(bosh_lsb);		
		}

		if (bosl_msb.length() < 32) {
			bosl_msb = len32.substring(0, len32.length() - bosl_msb.length()).concat(bosl_msb);	
		}

		if (bosl_lsb.length() < 32) {
			bosl_lsb = len32.substring(0, len32.length() - bosl_lsb.length()).concat(bosl_lsb);			
		}

		StringBuffer osvalue = new StringBuffer();

		// Joined from high to low, the 128 characters run from bit 128 down to bit 1; reversing
		// puts bit n at index n-1, so index k stands for template key k+1.
		osvalue.append(bosh_msb + bosh_lsb + bosl_msb + bosl_lsb);

		osvalue.reverse();		
		HashMap map = readTemplateFile(scesession);
		int k = osvalue.length();
		k--;

		char j = 'a';
		// Walks from key 128 down to key 1, so names appear from the highest set bit to the
		// lowest.
		for (; k >= 0; k--) {
			j = osvalue.charAt(k);

			if (j == '1') {
				// Key start from 1 to 128
				if ((k + 1) == 128) {
					os = os.concat("NAT DETECTED" + "" + "-");
				} else if ((k + 1) == 127) {
					os = os.concat("UNKNOWN OS FOUND" + "" + ",");
				} else {
					// k + 1 autoboxes to an Integer, matching the Integer keys that
					// readTemplateFile stores.
					object = map.get(k + 1);
					if (object != null) {
						os = os.concat(object.toString() + ",");
					}
				}
			}
		}
		 // Drops one trailing separator, so the example above becomes "NAT DETECTED-X"; with no
		 // set bits the result is an empty string.
		 if(os.length()>0 && (os.charAt(os.length()-1)== ',' || os.charAt(os.length()-1)== '-')){
		 os=os.substring(0,os.length()-1);
		 }
		 
		System.out.println("OS "+os);
		
		return os;
	}

	
	private static HashMap readTemplateFile(SessionObject sessionSce) {	 
        
        // read OS fingerprint template file, fetching it from the device when missing locally
        HashMap osfpHash = new HashMap();
        // The template is cached as osfp_current.tpl under user.home. It is copied from
        // /apps/data/scos/ on the device only when that file is absent, and a failed copy is only
        // logged, so the read below finds nothing.
        String userHome = System.getProperty("user.home");
        File templateFile = new File(userHome+"/"+ "osfp_current.tpl");
        
        if(!templateFile.exists()){
        	String userDir ="/apps/data/scos/";
        	String targetPath = userDir + (new File("osfp_current.tpl").getName()); 
        	 try {
				Utilities.copyDeviceToLocalRMI(sessionSce,targetPath,templateFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				logcat.error(e);
			} catch (WrapperException e) {
				logcat.error(e);
			} catch (IOException e) {
				logcat.error(e);
			}
        }
		
		BufferedReader br;
		try {
			// Lines that start with '#' are skipped. Every other line is split on ':', and its
			// first two tokens become an Integer key and its text, so "5:X" maps 5 to X. Text
			// after a second colon is dropped, and lines with fewer than two tokens or a
			// non-numeric key are logged and skipped.
			br = new BufferedReader(new FileReader(templateFile));
			String line = br.readLine();
			while (line != null) {
				if (line != null) {
					if (!line.startsWith("#")) {						
						try{
							StringTokenizer tokenizer = new StringTokenizer(line,":");
							String key  = tokenizer.nextElement().toString();
							String value = tokenizer.nextElement().toString();
							osfpHash.put(Integer.parseInt(key), value);						
						}catch(Exception e){
							logcat.error(e);
						}
					}
				}
				line = br.readLine();
			}
			br.close();			
			// A missing or unreadable file yields an empty or partly filled map, and fingerprints
			// then show only the NAT and unknown markers for unmapped bits.
			return osfpHash;			
		} catch (FileNotFoundException e) {
			logcat.error(e);
		} catch (IOException e) {		
			logcat.error(e);
		} 
		return osfpHash;
	
	}

	/**
	 * Get Online Status of Subscriber(s)
	 * @param groupname - SCE session name
	 * @param partyName - Name of Subscriber
	 * @return onlineStatus -   online status of the subscriber
	 */
	public ArrayList getOnlineStatus(String groupname, String partyName)
	{
		// The list holds at most one entry, "TRUE" or "FALSE", and stays empty if any step fails.
		ArrayList onlineStatus = new ArrayList();
		boolean flagOnlineStatus = false;
		try
		{
			System.out.println("groupname "+groupname);
			SessionObject session = (SessionObject) hashsession.get(groupname.toUpperCase());
			Arguments findPartyInArgs = new Arguments(new String[] { "partyName" }, new Object[] { partyName });

			// Makes two round trips: the party name is first resolved to its pid, and then the
			// online status is requested by that pid.
			Object findPartyObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_findParty", new Object[] { findPartyInArgs },
					FUNCTIONALITY_ARGS_SIGNATURE);
			Arguments findPartyOutArgs = new Arguments((Object[]) findPartyObj);
			long pid = findPartyOutArgs.getAsLong("pid");

			System.out.println("Pid "+pid);

			logcat.info("Pid "+pid);

			// The pid is wrapped in Arguments, as the signature declares.
			Object findPartyObj1 = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetSubscriberOnlineStaus",
					new Object[] { new Arguments(new String[] { "pid" }, new Object[] { new Long(pid) }) },
					FUNCTIONALITY_ARGS_SIGNATURE);

			Arguments subsDataOutArgs = new Arguments((Object[]) findPartyObj1);
			flagOnlineStatus = subsDataOutArgs.getAsBoolean("onlineStatus");

			System.out.println("Online Status  "+flagOnlineStatus);

			logcat.info("flagOnlineStatus "+flagOnlineStatus);
			
			onlineStatus.add(String.valueOf(flagOnlineStatus).toUpperCase());

			System.out.println("getOnlineStatus done ");
		}
		catch (Exception ex)
		{
			logcat.error("Failed to getOnlineStatus ", ex);
			errorMessage = "Failed to getOnlineStatus - " + ex.getMessage();
		}

		return onlineStatus;
	}

	/**
	 * Registers the session under the upper-cased name. The null check only prints; a null
	 * session is still stored.
	 */
	public void setSeesion(SessionObject session, String gName)
	{
                try{
		 if (session == null)
		 System.out.println("Group is null");
		// Hashtable rejects null keys and values, so a null session or name makes put throw
		// NullPointerException, which the catch only prints. Upper-casing the key lets the lookups
		// by group name match regardless of case.
		hashsession.put(gName.toUpperCase(), session);
                }catch(Exception ex){
                System.out.println("Error setSession "+ex);
                }
		 
	}
	
	
	/**
	 * Retrieve subscribers in certain group from SCE
	 * @param session - Session object
	 * @param groupName - Name of anonymous group
	 * @return subscriberList - list of subscribers
	 */
	public ArrayList<AnonymousGroupSubs> viewSubscribers(SessionObject session, String groupName)
	{

		AnonymousGroupSubs anonymousGroupSubs = null;
		ArrayList<AnonymousGroupSubs> subscriberList = null;

		try
		{
			// Every party name on the device is fetched and then filtered locally, so one group
			// costs one listing plus two calls per member.
			SEApi seapi = SEApiFactory.createSEApi(session);
			Vector vector = (Vector) seapi.getAllPartyNames();
			subscriberList = new ArrayList<AnonymousGroupSubs>();

			System.out.println("groupName "+session+" "+groupName);
			// Registering the session here lets editSubscribers, deleteSubscribers,
			// getOSFingerPrint and getOnlineStatus find it later by group name.
			setSeesion(session, groupName);

			for (Iterator iterator = vector.iterator(); iterator.hasNext();)
			{
				String partyName = (String) iterator.next();
				// Members are named "subscriber@group", and the part after the first '@' must
				// equal groupName ignoring case; names without '@' are skipped.
				if (partyName.contains("@"))
				{
					String[] party = partyName.split("@");
					if (party[1].equalsIgnoreCase(groupName))
					{
						Arguments findPartyInArgs = new Arguments(new String[] { "partyName" }, new Object[] { partyName });

						Object findPartyObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_findParty",
							new Object[] { findPartyInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
						Arguments findPartyOutArgs = new Arguments((Object[]) findPartyObj);
						long pid = findPartyOutArgs.getAsLong("pid");
						// Values come back in this order, so below index 0 is packageId, 1
						// downVlinkId, 2 monitor and 3 upVlinkId.
						String[] tuneableNames = new String[] {"packageId", "downVlinkId", "monitor", "upVlinkId" };
						Arguments subsDataInArgs = new Arguments();
						subsDataInArgs.putArgument("pid", new Long(pid));
						subsDataInArgs.putArgument("variableNames", tuneableNames);
						Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllSubscriberData",
								new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
						Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj);
						String name = subsDataOutArgs.getAsString("subscriberName");
						long[] mappings = subsDataOutArgs.getAsLongArray("ips");
						String[] values = subsDataOutArgs.getAsStringArray("variableValues");
						StringBuffer stringBuffer = new StringBuffer();
						int size = mappings.length;
						// Joins every mapped address with commas, so two mappings give "a,b" and
						// none gives an empty string.
						for (int i = 0; i < size; i++)
						{
							String ip = IPUtilities.ipLongToString(mappings[i]);
							stringBuffer.append(ip);
							if (i < (size - 1))
							{
								stringBuffer.append(",");
							}
						}
							
						anonymousGroupSubs = new AnonymousGroupSubs();
						anonymousGroupSubs.setName(name);
						anonymousGroupSubs.setIpAddresses(stringBuffer.toString());

						anonymousGroupSubs.setPackageId(values[0]);
						anonymousGroupSubs.setDownVlinkId(values[1]);
						anonymousGroupSubs.setMonitor(values[2]);
						anonymousGroupSubs.setUpVlinkId(values[3]);
						
						
						subscriberList.add(anonymousGroupSubs);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// On failure the members collected so far are returned.
			logcat.error("Failed to retrieve subscribers", ex);
			errorMessage = "Failed to retrieve subscribers - " + ex.getMessage();
		}
		return subscriberList;
	}

	private String getName()
	{
		return taskName;
	}

	protected void updateMonitor(String msg, int steps)
	{
		// Reports progress only when a monitor is present; with no monitor, every call does
		// nothing.
		if (monitor != null)
		{
			monitor.subTask(msg);
			monitor.worked(steps);
		}
	}
	
	
	public ArrayList setImportGroups(SessionObject session, long bulkSize,String groupName[],long ipRanges[],long ipMasks[],long tcId[],boolean ageing[],String scmpNames[], String oriIPRange[])
	{
					
		ArrayList onlineStatus = null;
		AnonymousGroup anonymousGroup = null;
		
		try
		{
			
			System.out.println("Starting setImportGroups ..... " );

			 // The arrays are parallel: index i of groupName, ipRanges, ipMasks, tcId, ageing and
			 // scmpNames describes one group, and all of them go to the device in one bulk call.
			 for (int i = 0; i < groupName.length; i++) {
			
	      System.out.println ("==> "+bulkSize+" "+groupName[i]+" "+ipRanges[i]+" "+ipMasks[i]+" "+tcId[i]+" "+ageing[i]+" "+scmpNames[i]);
	     }
			Arguments subsDataInArgs = new Arguments();

			System.out.println("Before calling setImportGroups ");
			subsDataInArgs.putArgument("bulkSize", new Long(bulkSize));
			subsDataInArgs.putArgument("names", groupName);
			subsDataInArgs.putArgument("ipRanges", ipRanges);
			subsDataInArgs.putArgument("ipMasks", ipMasks);
			subsDataInArgs.putArgument("tcIDs", tcId);
			subsDataInArgs.putArgument("enableAging", ageing);
			subsDataInArgs.putArgument("scmpNames", scmpNames);

			Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_AddBulkAnonymousGroups", new Object[] {
					subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);

			// The reply is only printed; the returned list is built from the inputs, not from the
			// reply.
			Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj);
			System.out.println("After calling setImportGroups "+subsDataOutArgs);

			anonymousGroup = new AnonymousGroup();			 
			// Reports the first bulkSize groups and shows oriIPRange[j] as the address. bulkSize
			// must not exceed any array length, or the loop throws and the list built so far is
			// returned; a bulkSize of 0 leaves the result null.
			for (int j = 0; j < bulkSize; j++){
		       anonymousGroup = new AnonymousGroup();
               anonymousGroup.setGroupName(groupName[j]);
               anonymousGroup.setIpAddress(oriIPRange[j].toString());
               anonymousGroup.setTemplateIndex((int)tcId[j]);
               anonymousGroup.setEnableAging(ageing[j]);
               anonymousGroup.setScmpName(scmpNames[j]);
               if (onlineStatus == null) {
                   onlineStatus = new ArrayList();
               }
		       onlineStatus.add(anonymousGroup);			
		}
		}
		catch (Exception ex)
		{
			logcat.error("Failed to setImportGroups ", ex);
			errorMessage = "Failed to setImportGroups - " + ex.getMessage();
		}

		return onlineStatus;
	}
	
	public ArrayList<AnonymousGroupSubs> viewAnonymousSubscribers(SessionObject session, String groupName,long pids,String filterVariable,String filterValue,long pid)
	{

		AnonymousGroupSubs anonymousGroupSubs = null;
		ArrayList<AnonymousGroupSubs> subscriberList = null;

		try
		{
			SEApi seapi = SEApiFactory.createSEApi(session);
			Vector vector = (Vector) seapi.getAllPartyNames();
			subscriberList = new ArrayList<AnonymousGroupSubs>();
			

			System.out.println("session "+session+" grName "+groupName+" pid "+pids+" filterVariable "+filterVariable+" filterValue "+filterValue);
			setSeesion(session,groupName);
                       String[] tuneableNames = new String[] {"packageId", "downVlinkId", "monitor", "upVlinkId" };
                      Arguments subsDataInArgs = new Arguments();
                     // Fetches one page per call: pid is the resume point sent as iteratorHighIn,
                     // and pids is the group id. Up to 100 subscribers are requested with four
                     // variables each, which is why totalVarArrLen is 400.
                     subsDataInArgs.putArgument("iteratorHighIn", new Long(pid));
                     subsDataInArgs.putArgument("filterVarName", String.valueOf(filterVariable));
                     subsDataInArgs.putArgument("filterVarValue", String.valueOf(filterValue));
					 subsDataInArgs.putArgument("anonymousGroupID", new Long(pids));
					 subsDataInArgs.putArgument("bulkSize", new Long(100));
                      subsDataInArgs.putArgument("variableNames", tuneableNames);
					  subsDataInArgs.putArgument("totalVarArrLen", new Long(400));



System.out.println("Before calling  .............  ");
							Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllAnonymousSubscriberData",
									new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);

							
System.out.println("AFTer getting .............  "+subsDataObj);
							Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj);

							long iteratorHighOutLong = subsDataOutArgs.getAsLong("iteratorHighOut");
							
							long[] pidsLong = subsDataOutArgs.getAsLongArray("pids");
							
							String[] name = subsDataOutArgs.getAsStringArray("subscriberName");
						    
							 boolean[] staticSubs = subsDataOutArgs.getAsBooleanArray("isStaticSubscriber");
							
							 long[] mappings = subsDataOutArgs.getAsLongArray("ips");
						    

							 long[] masks = subsDataOutArgs.getAsLongArray("masks");
						     

							String[] vpnNames = subsDataOutArgs.getAsStringArray("vpnNames");
							
							 String[] values = subsDataOutArgs.getAsStringArray("variableValues");
							 boolean[] isvariableValues= subsDataOutArgs.getAsBooleanArray("isVariableDefault");
							// Reassigning the parameter changes nothing for the caller; the resume
							// point reaches the caller through setPidLong on each entry, to be
							// passed back as pid for the next page.
							pid=iteratorHighOutLong;
							
							System.out.println("Length "+name.length);
								// Stops at the first empty name as well as at the end of the
								// array, so only the filled start of the page is listed;
								// mappings[s] gives each entry one address.
								for(int s=0;s<name.length && name[s].length()>0;s++){									
									anonymousGroupSubs = new AnonymousGroupSubs();
						anonymousGroupSubs.setName(name[s]);
						anonymousGroupSubs.setIpAddresses(IPUtilities.ipLongToString(mappings[s]));
							anonymousGroupSubs.setPidLong(iteratorHighOutLong);
						// values holds four variables per subscriber, in tuneableNames order
						int k=0;
						// The loop body runs once: k starts at s*4, and one step of 4 passes the
						// bound. So subscriber 2 reads values[8] to values[11], in tuneableNames
						// order.
						for(k=s*4;k < (s*4)+4-1;k=k+4){ 

						anonymousGroupSubs.setPackageId(values[k]);	
						anonymousGroupSubs.setDownVlinkId(values[k+1]);
						anonymousGroupSubs.setMonitor(values[k+2]);
						anonymousGroupSubs.setUpVlinkId(values[k+3]);
						}
						subscriberList.add(anonymousGroupSubs);
						
			}
		
			
		}
		catch (Exception ex)
		{
			logcat.error("Failed to retrieve subscribers", ex);
			errorMessage = "Failed to retrieve subscribers - " + ex.getMessage();
		}
		return subscriberList;
	}
	
}
