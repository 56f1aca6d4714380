/*
 * Manages anonymous subscriber groups on a device through a management session. It creates groups
 * one at a time or in bulk, lists them page by page, deletes them, lists and edits their
 * subscribers, and reads online status and OS fingerprints. Address text is sorted into IPv4 or
 * IPv6 by isIpAddress. IPv6 addresses are packed into four 32-bit values and sent only when the
 * session's platform type accepts IPv6. The static hashsession map, filled when subscribers are
 * viewed, supplies the session to the edit, delete, status and fingerprint methods. Failures are
 * not thrown: methods log them, set errorMessage, often fire a notification, and return false,
 * null or partial lists.
 */
package com.cisco.scasbb.client.ui.engage.AnonymGroup;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.SeInvoker;
import com.lorsaza.apps.engage.policy.SePlatformData;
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
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Action Class to handle Anonymous group related operations
 */

public class AnonymousGroupAction {

	private static Category logcat = Category.getInstance(AnonymousGroupAction.class);
	// IPv6 support
	String sceip;
	String username;
	String password;
	String isIpv6;
	String checkip;
	String isIpv6bulk;
	String Ipv4orIpv6;
	/**
	 * Set again for each party in viewSubscribers: true when the party name contains a colon.
	 */
	boolean isIpv6Group = false;
	/**
	 * Prefix length computed by createGroup from its IPv6 mask argument, clamped to 0..64, and
	 * passed to the IPv6 add call.
	 */
	byte maskIpv6Range = 0;
	int DefaultPrefixIpv6 = 64; // Default Prefix For IPV6
	
	private String host;
	/**
	 * Text of the most recent failure. Every failing method overwrites it and no method here
	 * resets it on success, so callers read it right after a call that reported a problem.
	 */
	private String errorMessage = null;
	/**
	 * Progress monitor fed by updateMonitor; while it is null, progress updates do nothing.
	 */
	private IProgressMonitor monitor = null;

	private int port;
	private String taskName;
	private FTPDaemon ftpDaemon;


	/**
	 * Group name to dotted IPv4 address, read by viewGroupDefinition to find the range it should
	 * query.
	 */
	HashMap<String, String> name_to_ip_map = new HashMap<String, String>();
	
	private static final String SESSION_NAME = "create-anonymous-group";

	private static final String[] ADD_RANGE_ARGUMENTS_NAMES = new String[] { "ipRange", "ipMask", "tcid", "name",
			"enableAging", "scmpId", "scmpName" };
	private static final String[] ADD_RANGE_ARGUMENTS_NAMESIpv6 = new String[] { "ipRange", "ipMask", "tcid", "name",
			"enableAging" };

	private static final String[] RANGE_ARGUMENTS_NAMES = new String[] { "ipRange", "ipMask" };

	private static final String[] GET_NEXT_UNMAPPED_RANGE_PARAMS = new String[] { "pid" };
	private static final String[] GET_UNMAPPED_RANGE_BY_PID_PARAMS = new String[] { "pid" };

	/**
	 * Signature passed with every session.invoke call that carries one argument object: it
	 * declares that single parameter as an Arguments instance.
	 */
	private static final String[] FUNCTIONALITY_ARGS_SIGNATURE = new String[] { Arguments.class.getName() };
	private static final String[] FUNCTIONALITY_ARGS_SIGNATUREIpv6 = new String[] { Arguments.class.getName() };
	/**
	 * Session shared between methods; setImportGroups sets it before the bulk helpers read it.
	 */
	private SessionObject session = null;

	
	private int mask;
	private String groupName;
	private int templateIndex;
	private boolean enableAging;

	private String ipAddress;
	private int len;
	private String ipAddr;
	private long pids;
	private String filterVariable;
	 private long pid ;
	 private String filterValue ;


	/**
	 * Static map from group name to session, shared by all instances. setSeesion fills it while
	 * subscribers are viewed. editSubscribers, deleteSubscribers, getOSFingerPrint and
	 * getOnlineStatus read it, so one of the view methods must run for a group before those
	 * methods can reach its device.
	 */
	public static Hashtable hashsession = new Hashtable();

	public void setErrorMessage(String errorMessage2) {
		this.errorMessage = errorMessage2;
	}
	public String getErrorMessage() {
		return this.errorMessage;
	}

	//	 add anonymous group entry
	public AnonymousGroup createGroup(SessionObject session, String groupName, String ipAddress, byte mask,byte maskv4, int templateIndex, boolean enableAging, String scmpName) {
		// Adds one anonymous group and returns an AnonymousGroup echoing the inputs. IPv6 goes
		// through setSCEAnonymousIpv6Group with a clamped prefix. IPv4 goes through SEApi with a
		// 32-bit mask built from maskv4. Invalid text only fires a notification. Only the catch
		// block returns a group whose name is empty; every other path, including unsupported
		// platforms, returns the populated group.
		logcat.info("Trying to create anonymous group in SCE");
		updateMonitor("Create Anonymous Group", 1);
		long ip;
		AnonymousGroup anonymousGroup = null;
		try {
			anonymousGroup = new AnonymousGroup();
			// The result is one of three strings. Anything other than "Ipv6" or "Ipv4" falls
			// through to the invalid-address notification.
			isIpv6 = isIpAddress(ipAddress);
			// The platform type is read before branching, so a failure to read it lands in the
			// catch even for an IPv4 request.
			String platformType = SePlatformData.getPlatformDataFromSessionObject(session);
			if (isIpv6.equals("Ipv6"))
			{
				this.ipAddress = ipAddress;
				// Requires eight full colon-separated hex groups. A shorter form makes
				// convertIPv6ToInt throw, which reaches the catch below.
				long[] addr = convertIPv6ToInt(ipAddress);
				this.session = session;

				// The byte mask is clamped by calculateIpv6MaskRange, for example 48 stays 48 and
				// 100 becomes 64.
				maskIpv6Range = (byte) calculateIpv6MaskRange(mask);
				
				// Only these platforms support IPv6
				if ( (platformType.equals("SCE8000")) || (platformType.equals("SCE10000")) || platformType.startsWith("vSCE"))
				{
					// The helper catches its own failures, so a failed IPv6 add still returns the
					// populated group here. Only errorMessage and the notification reveal the
					// failure.
					setSCEAnonymousIpv6Group(session, addr,maskIpv6Range,new Integer(templateIndex), groupName, enableAging, scmpName );
				} else{					
					// No device call is made for IPv6 on other platforms, and the group returned
					// below still carries the inputs.
					fireErrorNotification("SCE 2000 does not support Ipv6 Address - "+ipAddress, sceip);
				}
			}
			else if(isIpv6.equals("Ipv4") )
			{
				// The mask range must be <= 32
				if(maskv4 > 32)
				{
					// maskv4 is a byte and can reach 127. An oversized mask is reported and the
					// group is returned without any device call.
					fireErrorNotification("Invalid Mask Range - "+maskv4, sceip);
					anonymousGroup.setGroupName(groupName);
					anonymousGroup.setIpAddress(ipAddress);
					anonymousGroup.setTemplateIndex(templateIndex);
					anonymousGroup.setEnableAging(enableAging);
					anonymousGroup.setScmpName(scmpName);
					return anonymousGroup;
				}
				ip = IPUtilities.parseDottedIpToLong(ipAddress);
				// For example, maskv4 24 gives 0xFFFFFF00 and maskv4 32 gives 0xFFFFFFFF.
				long maskRange = calculateMaskRange(maskv4);
				SEApi seapi = SEApiFactory.createSEApi(session);

				seapi.addUnmappedRange(new Long(ip), new Long(maskRange), new Integer(templateIndex), groupName, enableAging, scmpName);		
			}
			else
			{
				fireErrorNotification("Invalid IP Address - "+ipAddress, sceip);
			}
			anonymousGroup.setGroupName(groupName);
			anonymousGroup.setIpAddress(ipAddress);
			anonymousGroup.setTemplateIndex(templateIndex);
			anonymousGroup.setEnableAging(enableAging);
			anonymousGroup.setScmpName(scmpName);
			return anonymousGroup;
		} catch (Exception ex) {
			
			logcat.error( "Invalid IP Address - "+ipAddress );
			logcat.error("Failed to create anonymous group", ex);
			
			errorMessage = "Failed to create anonymous group - "+ex.getMessage();
			String s ="";
			// The exception text is split on colons, and every piece after the first is prefixed
			// with a space. For example, "java.lang.Exception: bad range" becomes "  bad range",
			// which is stored as the scmp name.
			String[] a =ex.toString().split(":");
			for(int i=1;i<a.length;i++){
				s=s+" "+a[i];
			}
			// an empty group name marks the failure, the scmp name carries the reason
			anonymousGroup.setGroupName("");
			anonymousGroup.setScmpName(s);
			return anonymousGroup;
		}

	
	}
	/**
	 * The IPv6 pattern is tried first, so text matching both patterns counts as IPv6. Callers
	 * compare the returned string with equals.
	 */
	public String isIpAddress(String ipAddress)
	{
     Matcher m1 = Utilities.VALID_IPV4_PATTERN .matcher(ipAddress);
     Matcher m2= Utilities.VALID_IPV6_PATTERN.matcher(ipAddress);
		if(m2.matches())
			return "Ipv6"; 
		if(m1.matches())
		{
			return "Ipv4";
		}
		return "Invalid";
	}

	// Splits an IPv6 address into four 32-bit values
	public static long[] convertIPv6ToInt(String s) throws NumberFormatException, NoSuchElementException {
		// Each of the four results joins two 16-bit hex groups: group 2i is shifted up 16 bits and
		// ORed with group 2i+1. For example, "1:2:3:4:5:6:7:8" gives 0x00010002, 0x00030004,
		// 0x00050006 and 0x00070008.
		long[] retValue = new long[4];

		// StringTokenizer skips empty tokens, so a compressed form such as "1::2" yields only two
		// tokens and nextToken throws NoSuchElementException. Tokens beyond the eighth are
		// ignored.
		StringTokenizer token = new StringTokenizer(s, ":");
		for (int i = 0; i < 4; i++) {
			retValue[i] = Long.parseLong(token.nextToken().toString(), 16);
			retValue[i] <<= 16;
			retValue[i] |= Long.parseLong(token.nextToken().toString(), 16);
		}
		return retValue;
	}

	/**
	 * Builds a 32-bit network mask with range leading ones. For example, 24 gives 0xFFFFFF00, 0
	 * gives 0, and 32 or any negative value gives 0xFFFFFFFF.
	 */
	private long calculateMaskRange(int range) {
		long tmpMask=0;
		if (0 < range && range < 32) {
			// The shift is done in int arithmetic. For 31, 1<<31 is -2147483648, and subtracting 1
			// wraps to 0x7FFFFFFF. Widened to long and shifted left by 1, that gives 0xFFFFFFFE.
			tmpMask = (1 << range) - 1;
			tmpMask <<= 32 - range;
		} else if (range == 0) {
			tmpMask = 0;
		} else {
			tmpMask = 0xFFFFFFFFL;
		}
		return tmpMask;
	}
	// IPv6 prefix length, limited to 64
	private long calculateIpv6MaskRange(int range) {
		// Clamps the prefix to 0..64. For example, 48 stays 48, 0 stays 0, and 64, 100 or -1 all
		// become 64.
		long tmpMask=64;
		if (0 < range && range < 64) {
			tmpMask = (long) range;
		} else if (range == 0) {
			tmpMask = 0;
		} else {
			tmpMask=64;
		}
		return tmpMask;
	}
	
	/*
	 * delete all anonymous groups
	 */
	public boolean deleteGroups(SessionObject session) {
		try {

			// One call with no arguments removes every anonymous group. The method returns true
			// only if invoke returns without throwing.
			session.invoke(MBeanNames.FUNCTIONALITY, "PRT_removeAllUnmappedGroups", null, null);
			return true;
		} catch (Exception ex) {
			fireErrorNotification(ex.getMessage(), sceip);
			logcat.error("Failed to delete anonymous group", ex);
			errorMessage = "Failed to delete anonymous group - "+ex.getMessage();				
			return false;
		}
	}

	/**
	 * getByName is InetAddress's static lookup. A true result means the text resolved to some
	 * address, and host names may trigger a lookup.
	 */
	public boolean isProperIPv6Address(String ipAddress) {
		try {
			Inet6Address.getByName(ipAddress);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Packs the four address longs, prefix, template, name, aging flag and scmp id/name into an
	 * Arguments and calls the IPv6 add function. Failures are caught here and never reach the
	 * caller.
	 */
	private void setSCEAnonymousIpv6Group(SessionObject session, long[] ipRange,byte ipmask, int tcId, String name, boolean enableAging,String scmpName) throws InstanceNotFoundException,MBeanException,ReflectionException,WrapperException {
		try {

			// "SM" maps to 0, "Gx" maps to 2, and any other name maps to 3. A null scmpName throws
			// at equals and ends up in the catch.
			int scmpId = 0;
			//SM
			if (scmpName.equals("SM")) {
				scmpId = 0;
			}
			//Gx
			else if (scmpName.equals("Gx")) {
				scmpId = 2;
			}
			else {
				scmpId = 3;
			}
			Arguments args = new Arguments();

			// The four longs are passed in the order convertIPv6ToInt produced them, highest
			// groups first.
			args.putArgument("ipRange", new Long[] {ipRange[0], ipRange[1], ipRange[2], ipRange[3]});
			args.putArgument("ipPrefix", new Byte(ipmask));
			args.putArgument("tcid", new Integer(tcId));
			args.putArgument("name", new String(name));
			args.putArgument("enableAging", new Boolean(enableAging));
			args.putArgument("scmpId", new Integer(scmpId));
			args.putArgument("scmpName", new String(scmpName));

			SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session), "PRT_addUnmappedRangeIPV6", args);
		} catch (Exception e) {			
			// Unlike the other notifications, this one passes the group name as its second value.
			// The logged address is the ipAddress field that createGroup sets before calling.
			fireErrorNotification(e.getMessage()+"", name);
			logcat.error( "Invalid IP Address - "+ipAddress);
			logcat.error( "Failed to create anonymous group", e);
			errorMessage = "Failed to create anonymous group - "+e.getMessage();					
		}
	}



	/**
	 * Wraps the message and address in a Notification and hands it to Engage.fireNotification. The
	 * three byte values are passed unchanged.
	 */
	private static void fireErrorNotification(final String msg, final String seip) {	
		Engage.fireNotification(new Notification(msg, seip, (byte) 2, (byte) 2, (byte) 0));

	}
	
	/*
	 * View all anonymous groups: IPv4 groups first, then IPv6 groups on platforms that support them
	 */

	public ArrayList<AnonymousGroup> refreshGroups( SessionObject session,long gid) {
		// Returns every named group: an IPv4 paging phase first, then an IPv6 paging phase on
		// platforms that accept IPv6. Both phases append to one list. The gid argument is replaced
		// before use, so its passed value has no effect.
		logcat.info("Trying to refresh anonymous group in SCE");
		updateMonitor("Refresh group", 1);
		
		boolean bRange = true;
		boolean iIpv6 = true;

		ArrayList<AnonymousGroup> groupNameList = null;
		AnonymousGroup anonymousGroup =null;
		this.session=session;

		groupNameList = new ArrayList<AnonymousGroup>();

		// The cursor starts at 0 for each refresh, whatever gid held.
		gid = 0xFFFFFFFFL;
		long pid = gid;
		pid = 0;

		boolean isErrMsgPrinted = false;
		try {

			// Each call asks for up to 100 groups starting at cursor pid. The loop ends after
			// processing the page whose iteratorHighOut is 0xFFFFFFFF.
			while (bRange) {
				
				Arguments subsDataInArgs = new Arguments();

				subsDataInArgs.putArgument("iteratorHighIn", new Long(pid));
				subsDataInArgs.putArgument("iteratorLowIn", new Long(1));
				subsDataInArgs.putArgument("bulkSize", new Long(100)); // No of Groups
				Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllAnonymousGroup", new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);

				logcat.info("After calling API = " + subsDataObj);

				Arguments findPartyOutArgs = new Arguments((Object[]) subsDataObj);
				long iteratorHighOut = findPartyOutArgs.getAsLong("iteratorHighOut");				
				pid = iteratorHighOut;
				

				if (iteratorHighOut == 0xFFFFFFFFL) {
					bRange = false;
				}

				long[] pids = findPartyOutArgs.getAsLongArray("pids");
				String[] scmpName = findPartyOutArgs.getAsStringArray("scmpNames");
				String[] groupName = findPartyOutArgs.getAsStringArray("names");
				long[] ipAddress = findPartyOutArgs.getAsLongArray("ipRanges");
				long[] ipMasks = findPartyOutArgs.getAsLongArray("ipMasks");
				long[] tcIDs = findPartyOutArgs.getAsLongArray("tcIDs");
				boolean[] enableAgning = findPartyOutArgs.getAsBooleanArray("enableAging");

				logcat.info("Length of API = " + scmpName.length);

				// The output arrays are parallel by index. Slots with an empty name are padding
				// and are skipped.
				for (int i = 0; i < scmpName.length; i++) {
					if (groupName[i].length() > 0) {
						// The mask is stored both as dotted text and as the raw long. The final
						// flag is false here and true in the IPv6 loop.
						anonymousGroup = new AnonymousGroup(groupName[i], IPUtilities.ipLongToString(ipAddress[i]), IPUtilities.ipLongToString(ipMasks[i]), Integer.parseInt("" + tcIDs[i]),
								enableAgning[i], scmpName[i],pids[i],ipMasks[i],false);
						groupNameList.add(anonymousGroup);
					}
				}
			}
		} catch (Exception ex) {
			fireErrorNotification(ex.getMessage()+"", sceip);
			logcat.error("Failed to refresh anonymous group", ex);
			errorMessage = "Failed to refresh anonymous group - "+ex.getMessage();
			isErrMsgPrinted = true;
			// The returned value is the same list object, so groups that the finally block appends
			// afterwards still reach the caller.
			return groupNameList;
		}
		finally
		{
			//IPV6
			try {							
				// Runs whether or not the IPv4 phase succeeded.
				this.session=session;
				SePlatformData se = SePlatformData.createFromSessionObject(session);
				// Other platform types skip the IPv6 phase and keep only the IPv4 groups.
				if ( (se.getPlatformType().equals("SCE8000")) || (se.getPlatformType().equals("SCE10000")) || se.getPlatformType().startsWith("vSCE") )
				{
					iIpv6 =true;
					gid = 0xFFFFFFFFL;
					long phid = gid;
					phid = 0;

					while(iIpv6)
					{
						ArrayList<String> tokens = new ArrayList<String>();
						Arguments subsDataIpv6InArgs = new Arguments();
						subsDataIpv6InArgs.putArgument("iteratorHighIn", new Long(phid));
						subsDataIpv6InArgs.putArgument("iteratorLowIn", new Long(1));
						subsDataIpv6InArgs.putArgument("bulkSize", new Long(100)); // No of Group
						// 400 is four longs for each of the 100 groups, which is the layout
						// converttoIpv6string expects.
						subsDataIpv6InArgs.putArgument("ipArrayBulkSize", new Long(400)); // No of IP

						Object subsDataIpv6Obj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllAnonymousGroupIPV6", new Object[] { subsDataIpv6InArgs }, FUNCTIONALITY_ARGS_SIGNATUREIpv6);
						logcat.info("After calling API = " + subsDataIpv6Obj);

						Arguments findPartyOutIpv6Args = new Arguments((Object[]) subsDataIpv6Obj);
						long iteratorIpv6HighOut = findPartyOutIpv6Args.getAsLong("iteratorHighOut");		
						
						phid = iteratorIpv6HighOut;
						if (iteratorIpv6HighOut == 0xFFFFFFFFL){
							iIpv6 = false;
						} else{
							iIpv6 = true;
						}


						long[] pids = findPartyOutIpv6Args.getAsLongArray("pids");
						String[] scmpName = findPartyOutIpv6Args.getAsStringArray("scmpNames");
						String[] groupName = findPartyOutIpv6Args.getAsStringArray("names");
						long[] ipAddress = findPartyOutIpv6Args.getAsLongArray("ipRanges");
						int[] ipPrefix = findPartyOutIpv6Args.getAsIntArray("ipPrefix");
						long[] tcIDs = findPartyOutIpv6Args.getAsLongArray("tcIDs");
						boolean[] enableAgning = findPartyOutIpv6Args.getAsBooleanArray("enableAging");

						// One string per group, so tokens.get(i) lines up with groupName[i].
						tokens = converttoIpv6string(ipAddress);
						logcat.info("Length of API = " + scmpName.length);

						for (int i = 0; i < scmpName.length; i++) {
							if (groupName[i].length() > 0) {
								anonymousGroup = new AnonymousGroup(groupName[i], tokens.get(i),IPUtilities.ipLongToString(ipPrefix[i]),Integer.parseInt("" + tcIDs[i]),
										enableAgning[i], scmpName[i],pids[i],ipPrefix[i],true);
								groupNameList.add(anonymousGroup);
							}
						}
						if (iIpv6 == false){
							break;
						}
					}
				}
			} catch (Exception ex) {
				
				// An IPv6 failure is reported only if the IPv4 phase has not already reported one;
				// otherwise it is silently dropped.
				if(!isErrMsgPrinted){
					
					fireErrorNotification(ex.getMessage()+"", sceip);
					logcat.error("Failed to refresh anonymous group", ex);
					errorMessage = "Failed to refresh anonymous group - "+ex.getMessage();
					return groupNameList;
				}
			}
		}
		return groupNameList;
	}

	/**
	 * Produces one address string for each four longs, reading only the first two longs of each
	 * four. For example, eight longs give two strings built from indexes 0,1 and 4,5. The array
	 * length should be a multiple of four.
	 */
	private ArrayList<String> converttoIpv6string(long[] ipAdd) {
		int num =0;
		ArrayList<String> ints = new ArrayList<String>();

		while(num < ipAdd.length){
			ints.add(converttoip(ipAdd[num],ipAdd[num+1]));
			num = num +4;
		}
		return ints;
	}

	/**
	 * Takes the low 32 bits of each long as bytes 0-3 and 4-7 of a 16-byte address, leaving bytes
	 * 8-15 zero. For example, 0x00010002 and 0x00030004 give "1:2:3:4:0:0:0:0".
	 */
	private String converttoip(long firstLong , long secondLong){
		int num=0;
		byte[] firstByteArray = new byte[8];
		byte[] secondByteArray = new byte[8];
		byte[] ipByte = new byte[16];
		try{
			ByteBuffer bb = ByteBuffer.wrap(firstByteArray);
			bb.putLong(firstLong);
			ByteBuffer bb1 = ByteBuffer.wrap(secondByteArray);
			bb1.putLong(secondLong);

			int i = 4;
			while (i< firstByteArray.length) {
				ipByte[num] = firstByteArray[i];
				i++;
				num++;
			}

			i = 4;
			num=4;
			while (i< secondByteArray.length) {
				ipByte[num] = secondByteArray[i];
				i++;
				num++;
			}

			InetAddress namebyte = InetAddress.getByAddress(ipByte);
			// InetAddress.toString is "hostname/literal". With no host name the part before the
			// slash is empty, so parts[1] is the literal, and uppercasing turns its hex letters to
			// capitals.
			String [] parts = namebyte.toString().split("/");
			return parts[1].toUpperCase();

		}catch(UnknownHostException e){
			e.printStackTrace();
			logcat.error("Invalid IP Format"+e);
		}
		// Returns null only after getByAddress has thrown and been logged.
		return null;
	}

	/**
	 * Returns the device's used-group count. A failure also returns 0, so only errorMessage tells
	 * it apart from an empty device.
	 */
	private int numOfAnonymousGroups(SessionObject session) {
		int numUsedGroups=0;
		try {
			Object obj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_getUnmappedGroupsStats", null, null);
			Arguments argument1 = new Arguments((Object[]) obj);
			numUsedGroups = argument1.getAsLong("numUsedGroups").intValue();
		} catch (Exception ex) {
			logcat.error("Failed to retrieve total number of anonymous groups", ex);
			errorMessage = "Failed to retrieve total number of anonymous groups - "+ex.getMessage();
		}
		return numUsedGroups;
	}

	/*
	 * View definition of Anonymous group
	 */
	public AnonymousGroup viewGroupDefinition(SessionObject session, String groupName) {

		// Finds a group's definition by looking up its address in name_to_ip_map and querying that
		// single address. The result holds only the name, template index and aging flag.
		logcat.info("Trying to view anonymous group definition in SCE");
		updateMonitor("view anonymous group definition", 1);
		long ip_mask;
		long ip_range;
		int templete_index;
		boolean enable_aging;
		String _groupName;

		AnonymousGroup anonymousGroup =null;
		try {
			// A name missing from the map gives null here, and the parse below then decides the
			// outcome.
			String ipAddress = name_to_ip_map.get(groupName);
			Object obj;
			ip_range = IPUtilities.parseDottedIpToLong(ipAddress);
			// An all-ones mask, so the query is for exactly that one address.
			ip_mask = IPUtilities.parseDottedIpToLong("255.255.255.255");
			SEApi seapi = SEApiFactory.createSEApi(session);

			obj = seapi.getUnmappedRange(new Long(ip_range), new Long(ip_mask));

			Arguments arg = new Arguments((Object[]) obj);
			_groupName = arg.getAsString("name");
			templete_index = arg.getAsLong("tcid").intValue();
			enable_aging = arg.getAsBoolean("enableAging");
			anonymousGroup = new AnonymousGroup();
			anonymousGroup.setGroupName(_groupName);
			anonymousGroup.setTemplateIndex(templete_index);
			anonymousGroup.setEnableAging(enable_aging);
		} catch (Exception ex) {
			logcat.error("Failed to view anonymous group definition", ex);
			errorMessage = "Failed to view anonymous group definition - "+ex.getMessage();
		}
		// Null when any step threw.
		return anonymousGroup;

	}

	/*
	 * Delete specific anonymous group
	 */
	public boolean deleteGroup(SessionObject session, String groupName) {

		// Removes one group by name and returns true only if the call returned without throwing.
		// The IPv6 log line is written on every failure, whatever the address family.
		logcat.info("Trying to delete anonymous group in SCE");
		updateMonitor("Delete anonymous group", 1);
		try {

			Arguments args = new Arguments();
			args.putArgument("name", new String(groupName));
			SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session), "PRT_removeUnmappedRangeByName", args);
			return true;
		} catch (Exception ex) {
			fireErrorNotification(ex.getMessage()+"", sceip);
			logcat.error( "Delete Group Option is not Supported for Ipv6 Address");

			logcat.error("Failed to delete anonymous group", ex);
			errorMessage = "Failed to delete anonymous group - "+ex.getMessage();

			return false;
		}
	}

	//	 remove all anonymous subscribers
	public boolean removeAllSubscribers(SessionObject session) {
		// One call with no arguments removes all anonymous subscribers. Failures are logged and
		// return false without a notification.
		logcat.info("Trying to remove all anonymous subscribers in SCE");
		updateMonitor("Remove all anonymous subscribers", 1);
		try {
			session.invoke(MBeanNames.FUNCTIONALITY, "PRT_removeAllAnonymousParties", null, null);
			return true;
		} catch (Exception ex) {
			logcat.error("Failed to remove all anonymous subscribers", ex);
			errorMessage = "Failed to remove all anonymous subscribers - "+ex.getMessage();

			return false;
		}
	}

	//	 set the variable values of a subscriber
	public boolean editSubscribers(String subscriberName,String[] values) {
		// Looks up the session by the text after '@' in the subscriber name and sets four
		// variables on that party. The call fails unless a view method has already registered that
		// group's session.
		logcat.info("Trying to editSubscribers in SCE");
		SessionObject session;
		boolean check = false;
		try {	
			// For example, "sub1@grpA}" has its braces removed to give key "grpA". partyName below
			// still sends the original text, braces included. A name without '@' throws on str[1]
			// and returns false.
			String[] str = subscriberName.replaceAll("}", "").split("@");
			session = (SessionObject) hashsession.get(str[1]);
			// values must follow this order: packageId, monitor, upVlinkId, downVlinkId. The view
			// methods use a different order.
			String [] names={"packageId","monitor","upVlinkId","downVlinkId"};
			Arguments subsDataInArgs = new Arguments();

			subsDataInArgs.putArgument("partyName", new String(subscriberName));
			subsDataInArgs.putArgument("createIfNotExists",new Boolean(false));
			subsDataInArgs.putArgument("createStaticIfNotExists", new Boolean(true));
			subsDataInArgs.putArgument("names",names);
			subsDataInArgs.putArgument("values", values);
			subsDataInArgs.putArgument("saveDB",new Boolean(true));
			session.invoke(MBeanNames.FUNCTIONALITY, "PRT_setVariablesValue", new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE );
			check = true;

			return check;

		} catch (Exception ex) {
			logcat.error("Failed to editSubscribers  ", ex);
			errorMessage = "Failed to editSubscribers   - "+ex.getMessage();

			return check;
		}

	}

	public boolean deleteSubscribers(String subscriberName){
		// Removes one party through SEApi, using the session registered for the group named after
		// '@'. The same name format and registration order apply as in editSubscribers.
		logcat.info("Trying to delete anonymous subscribers in SCE");
		updateMonitor("Delete anonymous subscribers", 1);
		boolean check = false;
		SessionObject session;
		try {
			String[] str = subscriberName.replaceAll("}", "").split("@");
			session = (SessionObject) hashsession.get(str[1]);
			SEApi seapi = SEApiFactory.createSEApi(session);
			// The three flags go straight to removeParty. check becomes true only after
			// removeParty returns.
			seapi.removeParty(subscriberName,false,true,true); 		                                        
			check = true;
			Arguments subsDataInArgs = new Arguments();
			subsDataInArgs.putArgument("partyName", String.valueOf("EXAMPLECO"));
			subsDataInArgs.putArgument("evenIfStatic", new Boolean(true));
			subsDataInArgs.putArgument("removeAllIpEntries", new Boolean(false));
			subsDataInArgs.putArgument("saveDB", new Boolean(true));
			return check;
		} catch (Exception ex) {
			logcat.error("Failed to delete anonymous subscribers", ex);
			errorMessage = "Failed to delete anonymous subscribers - "+ex.getMessage();

			return check;
		}
	}



	// get SmmApi
	private static SmmApi getSmmApi(SessionObject session) {
		// Throws NullPointerException at once for a null session, before any API object is
		// created.
		SmmApi smmapi = null;
		if (session != null) {
			smmapi = SmmApiFactory.createSmmApi(session);
		} else {
			throw new NullPointerException("session is null");
		}
		return smmapi;
	}
	//	 To get OS Name based on the IP address
	public String getOSFingerPrint(String groupname ,String subscribername, String ip) throws WrapperException {
		// Asks the device for four OS-info words for one party and IP, and turns their set bits
		// into a comma-separated list of OS names. Each bit position above 0 is a key into the
		// template file. The top two positions carry fixed texts. The session comes from
		// hashsession keyed by groupname.
		SessionObject scesession;
		scesession = (SessionObject) hashsession.get(groupname);
		// The dotted address is parsed by IPRange into the numeric form the device call expects.
		Long longip = IPRange.valueOf(ip).getIpAddr();
		String len32 = "00000000000000000000000000000000";
		String os = "";
		Object object = null;
		Arguments args = new Arguments(new String[] { "ipaddress","partyName"}, new Object[] { (new Long(longip)), subscribername });
		args = SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(scesession), "OSFINGERPRINT_get_osinfo_party",args);
		Long osh_msb = args.getAsLong("osInfoH_msb");
		Long osh_lsb = args.getAsLong("osInfoH_lsb");
		Long osl_msb = args.getAsLong("osInfoL_msb");
		Long osl_lsb = args.getAsLong("osInfoL_lsb");
		// toBinaryString drops leading zeros, so each word is left-padded to 32 characters below.
		// A word longer than 32 bits stays longer, which shifts every later position.
		String bosh_msb = Long.toBinaryString(osh_msb);
		String bosh_lsb = Long.toBinaryString(osh_lsb);
		String bosl_msb = Long.toBinaryString(osl_msb);
		String bosl_lsb = Long.toBinaryString(osl_lsb);
		if(bosh_msb.length()<32){
			// For example, 5 gives "101", which becomes 29 zeros followed by "101".
			bosh_msb = len32.substring(0,len32.length()-bosh_msb.length()).concat(bosh_msb);
		}
		if(bosh_lsb.length()<32){
			bosh_lsb = len32.substring(0,len32.length()-bosh_lsb.length()).concat(bosh_lsb);
		}
		if(bosl_msb.length()<32){
			bosl_msb = len32.substring(0,len32.length()-bosl_msb.length()).concat(bosl_msb);
		}
		if(bosl_lsb.length()<32){
			bosl_lsb = len32.substring(0,len32.length()-bosl_lsb.length()).concat(bosl_lsb);
		}
		StringBuffer osvalue = new StringBuffer();
		osvalue.append(bosh_msb+""+bosh_lsb+""+bosl_msb+""+bosl_lsb);
		// After reversal, index k holds bit k of the 128-bit value, with index 0 the lowest bit of
		// osl_lsb and index 127 the highest bit of osh_msb.
		osvalue.reverse();
		HashMap map = readTemplateFile(scesession);
		char j;
		// Scans from the top bit down, so names appear from highest position to lowest. For
		// example, if only osl_lsb is 5, indexes 2 and 0 are set, and keys 3 and 1 are looked up
		// in that order. Positions with no template entry add nothing.
		for(int k =osvalue.length()-1; k>=0; k--){
			j = osvalue.charAt(k);
			if(j=='1'){	
				if((k+1)==128){
					os = os.concat("NAT DETECTED -");
				}else if((k+1)==127){
					os = os.concat("UNKNOWN OS FOUND,");
				} else{
					object = map.get(k+1); 
					if(object!=null){
						os = os.concat(object.toString()+",");	
					}
				}
			}
		}
		// Removes a single trailing comma or dash, so NAT alone gives "NAT DETECTED " and two
		// names give "a,b".
		if(os.length()>0){
			if(os.charAt(os.length()-1)==','||os.charAt(os.length()-1)=='-'){
				os = os.substring(0,os.length()-1);
			}
		}
		return os;
	}
	//		 Loads the OS fingerprint template, copying it from the device when it is not present locally
	private static HashMap readTemplateFile(SessionObject sessionSce){
		// Builds a map from integer bit position to OS name, read from a template file in the
		// user's home directory.
		HashMap osfpHash = new HashMap();
		String targetPath, userDir, userHome;
		userHome = System.getProperty("user.home");
		File templateFile = new File(userHome + "/osfp_current.tpl");
		// The file is copied from the device only when missing. Once present, the local copy is
		// reused on every later call and never refreshed. If the copy fails, the
		// FileNotFoundException below is logged and the map comes back empty.
		if (!templateFile.exists()){
			try
			{
				userDir = "/apps/data/scos/";
				targetPath = userDir +  new File("osfp_current.tpl").getName();
				Utilities.copyDeviceToLocalRMI(sessionSce, targetPath, templateFile.getAbsolutePath());
			}catch(FileNotFoundException e){
				logcat.error(e);
			}catch(WrapperException e){
				logcat.error(e);
			}catch(IOException e){
				logcat.error(e);
			}
		}
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(templateFile));
			String line = br.readLine();
			while (line != null) {
				// Lines starting with '#' are skipped. Other lines are "key:value", and text after
				// a second colon is ignored. A line with a non-numeric key or no value is logged
				// and skipped. For a repeated key, the later line wins.
				if (line != null && !line.startsWith("#")) {
					try {
						StringTokenizer tokenizer = new StringTokenizer(line, ":");
						String key = tokenizer.nextElement().toString();
						String value = tokenizer.nextElement().toString();
						osfpHash.put(Integer.parseInt(key), value);
					} catch (Exception e) {
						logcat.error(e);
					}
				}
				line = br.readLine();
			}
			br.close();
		}
		catch(FileNotFoundException e){
			logcat.error(e);
		}
		catch(IOException e)
		{
			logcat.error(e);
		}
		return osfpHash;
	}
	public ArrayList<String> getOnlineStatus(String groupname ,String partyName) {
		// Returns a list holding "TRUE" or "FALSE" for the party's online state, or an empty list
		// on any failure. It looks up the party's pid and then queries its status using that pid.
		ArrayList onlineStatus = new ArrayList();
		long pid;
		boolean flagOnlineStatus =false;
		boolean check = false;
		SessionObject session;
		try {
		
			// Any colon in the party name is taken as IPv6 and rejected before a session is
			// fetched.
			check = partyName.contains(":");
			if(check) 
			{
			throw new Exception ("View Online Status Option is not yet supported for IPv6 Address ");
			}
			// The session registered for this group in hashsession. A missing entry gives null,
			// and the invoke below then throws into the catch.
			session = (SessionObject) hashsession.get(groupname);
			Arguments findPartyInArgs = new Arguments(new String[] { "partyName" }, new Object[] { partyName });
			Object findPartyObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_findParty", new Object[] { findPartyInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
			Arguments findPartyOutArgs = new Arguments((Object[]) findPartyObj);
			pid = findPartyOutArgs.getAsLong("pid");
			logcat.info("Pid----------- "+pid);
			Arguments onlineStatusInArgs = new Arguments(new String[] { "pid" }, new Object[] { new Long(pid) });
			Object findPartyObj1 = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetSubscriberOnlineStaus"
					, new Object[] { onlineStatusInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
			Arguments subsDataOutArgs = new Arguments((Object[]) findPartyObj1);
			flagOnlineStatus = subsDataOutArgs.getAsBoolean("onlineStatus");
			logcat.info("flagOnlineStatus "+flagOnlineStatus);
			// Boolean text uppercased, so the only possible values are "TRUE" and "FALSE".
			onlineStatus.add(String.valueOf(flagOnlineStatus).toUpperCase());
		} catch (Exception ex) {
			fireErrorNotification(ex.getMessage()+"", sceip);
			logcat.error("Failed to getOnlineStatus ", ex);
			errorMessage = "View Online Status Option is not Supported for Ipv6 Address ";
			errorMessage = "Failed to getOnlineStatus - "+ex.getMessage();
}		return onlineStatus;
	}	


	/**
	 * Replaces any earlier session for the same group name in the static map. Hashtable rejects
	 * null keys and values, so a null session is not stored: the exception is caught and printed.
	 */
	public void setSeesion(SessionObject session,String gName)
	{
		try{
			if(session==null) System.out.println("Group is null");
			hashsession.put(gName,session );
		}catch (Exception e) {

			System.out.println("Error SetSession"+e);
		}
	}

	/*
	 * view subscribers of anonymous group
	 */

	public ArrayList<AnonymousGroupSubs> viewSubscribers(SessionObject session, String groupName) {

		// Lists subscribers of one group by scanning every party name on the device for
		// "name@group", then fetching each match's pid and data. Each match costs two device
		// calls. Any exception ends the scan and returns the subscribers collected so far.
		long pid;
		AnonymousGroupSubs anonymousGroupSubs = null;
		ArrayList<AnonymousGroupSubs> subscriberList = null;
		subscriberList = new ArrayList<AnonymousGroupSubs>();
		this.session=session;
		this.groupName = groupName;

		try {
			SEApi seapi = SEApiFactory.createSEApi(session);
			Vector allPartyNames = (Vector) seapi.getAllPartyNames();
			String partyName;
			// Registers the session before scanning, so the per-subscriber edit, delete, status
			// and fingerprint calls can find it later.
			setSeesion( session, groupName);
			for (Iterator iterator = allPartyNames.iterator(); iterator.hasNext();) {
				partyName = (String) iterator.next();
				// Only the text between the first and second '@' is compared, ignoring case.
				if (partyName.contains("@")) {
					String[] party = partyName.split("@");
					if (party[1].equalsIgnoreCase(groupName)) {
						String[] tuneableNames ={"packageId","downVlinkId","monitor","upVlinkId"};
						Arguments findPartyInArgs = new Arguments(new String[] { "partyName" }, new Object[] { partyName });
						Object findPartyObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_findParty", new Object[] { findPartyInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
						Arguments findPartyOutArgs = new Arguments((Object[]) findPartyObj);
						pid = findPartyOutArgs.getAsLong("pid");
						Arguments subsDataInArgs = new Arguments();

						subsDataInArgs.putArgument("pid", new Long(pid));
						subsDataInArgs.putArgument("variableNames", tuneableNames);

						// A colon in the party name selects the IPv6 data call. On platforms
						// without IPv6 support such parties are skipped without any message.
						isIpv6Group = partyName.contains(":");
						if(isIpv6Group)
						{
							SePlatformData se = SePlatformData.createFromSessionObject(session);
							if ( (se.getPlatformType().equals("SCE8000")) || (se.getPlatformType().equals("SCE10000")) || se.getPlatformType().startsWith("vSCE") )
							{
								
								Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllSubscriberDataIPV6", new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);

								Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj);
								String name = subsDataOutArgs.getAsString("subscriberName");
								long[] mappings = subsDataOutArgs.getAsLongArray("ips");
								String[] values = subsDataOutArgs.getAsStringArray("variableValues");
								StringBuffer stringBuffer = new StringBuffer();
								ArrayList<String> Iptokens = new ArrayList<String>();
								// Every four longs of the reply become one address, joined with
								// commas.
								Iptokens =converttoIpv6string(mappings);
								for(int i=0;i<Iptokens.size();i++){
									stringBuffer.append(Iptokens.get(i));
									if (i < (Iptokens.size() - 1)) {
										stringBuffer.append(",");
									}
								}
								anonymousGroupSubs = new AnonymousGroupSubs();
								anonymousGroupSubs.setName(name);
								anonymousGroupSubs.setIpAddresses(stringBuffer.toString());
								// The values follow tuneableNames order: packageId, downVlinkId,
								// monitor, upVlinkId.
								anonymousGroupSubs.setPackageId(values[0]);
								anonymousGroupSubs.setDownVlinkId(values[1]);
								anonymousGroupSubs.setMonitor(values[2]);
								anonymousGroupSubs.setUpVlinkId(values[3]);
								subscriberList.add(anonymousGroupSubs);						
							}
						}else
						{
							Object subsDataObj = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllSubscriberData", new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);


							Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj);
							String name = subsDataOutArgs.getAsString("subscriberName");
							long[] mappings = subsDataOutArgs.getAsLongArray("ips");
							String[] values = subsDataOutArgs.getAsStringArray("variableValues");
							StringBuffer stringBuffer = new StringBuffer();
							// One long per address here, converted to dotted text and joined with
							// commas.
							int size = mappings.length;
							for (int i = 0; i < size; i++) {
								String ip = IPUtilities.ipLongToString(mappings[i]);
								stringBuffer.append(ip);
								if (i < (size - 1)) {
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
		}catch (Exception ex) {
			fireErrorNotification(ex.getMessage()+"", sceip);
			logcat.error("Failed to retrieve subscribers", ex);
			errorMessage = "Failed to retrieve subscribers - "+ex.getMessage();
		}
		return subscriberList;
	}

	private ArrayList<AnonymousGroupSubs> extracted(ArrayList<AnonymousGroupSubs> subscriberList) {
		return subscriberList;
	}

	/**
	 * @return the progress task name
	 */
	private String getName() {
		return this.taskName;
	}

	/**
	 * Update Monitor progress
	 * @param msg the message to display
	 * @param steps number of steps in progress
	 */
	protected void updateMonitor(String msg, int steps) {
		// Reports one subtask message and adds steps to the work done. Without a monitor nothing
		// happens.
		if (monitor != null) {
			monitor.subTask(msg);
			monitor.worked(steps);
		}
	}

	/*
	 * import
	 */


	public ArrayList<AnonymousGroup> setImportGroups(SessionObject session, long bulkSize, String[] groupName, String[] ipRanges,
			byte[] ipMasks, long[] tcId, boolean[] ageing, String[] scmpNames, String[] oriIPRange){
		// Splits the first bulkSize entries of the parallel arrays by address family, then sends
		// one bulk add for the IPv4 entries and one for the IPv6 entries, in that order. It
		// returns the combined echoed groups. Every array must hold at least bulkSize entries.
		ArrayList<AnonymousGroup> onlineStatus = null;
		ArrayList<String> Ipv6Values = new ArrayList<String>();
		ArrayList<String> grpNameIpv6 = new ArrayList<String>();
		ArrayList<String> scmpNamesIpv6 = new ArrayList<String>();
		List<Byte>  ipMasksIpv6 = new ArrayList<Byte>();
		List<Long>  tcIdIpv6 = new ArrayList<Long>();
		List<Boolean>  ageingIpv6 = new ArrayList<Boolean>();

		ArrayList<String> Ipv4Values = new ArrayList<String>();
		ArrayList<String> grpNameIpv4 = new ArrayList<String>();
		ArrayList<String> scmpNamesIpv4 = new ArrayList<String>();
		List<Byte>  ipMasksIpv4 = new ArrayList<Byte>();
		List<Long>  tcIdIpv4 = new ArrayList<Long>();
		List<Boolean>  ageingIpv4 = new ArrayList<Boolean>();
		long bulkIpv4;
		long bulkIpv6;
		int itr=0;
		int itr1=0;
		this.session = session;
		try
		{			
			SePlatformData se = SePlatformData.createFromSessionObject(session);
			// One invalid address throws before any device call, and the method then returns null
			// because the result list is created only after this loop.
			for(int ch=0 ;ch < bulkSize;ch++) 
			{
				isIpv6bulk = isIpAddress(ipRanges[ch]);
				if (isIpv6bulk.equals("Ipv6")) 
				{
					grpNameIpv6.add(groupName[ch]);
					Ipv6Values.add(ipRanges[ch]);
					ipMasksIpv6.add(ipMasks[ch]);
					tcIdIpv6.add(tcId[ch]);
					ageingIpv6.add(ageing[ch]);
					scmpNamesIpv6.add(scmpNames[ch]);
					itr++;
				}else if(isIpv6bulk.equals("Ipv4"))
				{
					grpNameIpv4.add(groupName[ch]);
					Ipv4Values.add(ipRanges[ch]);
					ipMasksIpv4.add(ipMasks[ch]);
					tcIdIpv4.add(tcId[ch]);
					ageingIpv4.add(ageing[ch]);
					scmpNamesIpv4.add(scmpNames[ch]);
					itr1++;
				}
				else{
					throw new Exception ("Invalid IP Address" +" "+ipRanges[ch]);
				} 

			}
			bulkIpv4 = Ipv4Values.size();
			bulkIpv6 = Ipv6Values.size();			
			onlineStatus = new ArrayList<AnonymousGroup>();
			if(Ipv4Values.size() > 0 )
			{
				// A failing helper returns null. addAll on null throws into the catch, so the IPv6
				// batch is never attempted after an IPv4 failure.
				onlineStatus.addAll(setImportGroupsIpv4(session, bulkIpv4,grpNameIpv4,Ipv4Values,ipMasksIpv4,tcIdIpv4,ageingIpv4,scmpNamesIpv4));
			}
			if(Ipv6Values.size() > 0)
			{
				if ( (se.getPlatformType().equals("SCE8000")) || (se.getPlatformType().equals("SCE10000"))  || (se.getPlatformType().startsWith("vSCE")))
				{
					onlineStatus.addAll(setImportGroupsIpv6(session, bulkIpv6,grpNameIpv6,Ipv6Values,ipMasksIpv6,tcIdIpv6,ageingIpv6,scmpNamesIpv6));
				}else{
					// IPv4 groups have already been added on the device at this point. The catch
					// returns the list holding their results.
					fireErrorNotification("SCE 2000 does not support Importing IPv6 Address  ", sceip);
					throw new Exception ("SCE 2000 does not support Importing IPv6 Address  ");
				}
			}
			return onlineStatus;
		} catch(Exception ex) {
			logcat.error("Failed to setImportGroups ", ex);
			errorMessage = "Failed to setImportGroups - "+ex.getMessage();
		}	  
		return onlineStatus;
	}

	private ArrayList<AnonymousGroup> setImportGroupsIpv6(SessionObject sessionIpv6, long bulkIpv6,
			ArrayList<String> grpNameIpv6, ArrayList<String> ipv6Values, List<Byte> ipMasksIpv6, List<Long> tcIdIpv6,
			List<Boolean> ageingIpv6, ArrayList<String> scmpNamesIpv6) {
		// Flattens the IPv6 addresses, clamps each prefix, and adds them all in one call. It
		// returns groups built from the inputs, or null if anything threw.
		ArrayList<AnonymousGroup> onlineStatusIpv6 = null;
		AnonymousGroup anonymousGroupIpv6 = null;
		int size = ipv6Values.size();
		String[] name = new String[size];
		long[] addr = new long[size * 4];

		byte[] ipMasks = new byte[size];
		long[] tcId = new long[size];
		boolean[] ageing = new boolean[size];
		String[] scmpNames = new String[size];

		try {
			int e = 0;
			for (int z = 0; z < ipv6Values.size(); z++) {
				name[z] = grpNameIpv6.get(z);
				long[] ip = convertIPv6ToInt(ipv6Values.get(z));	
				int in = 0;
				// Each address takes four consecutive slots. For example, two addresses fill
				// addr[0..3] and addr[4..7], which is the layout the bulk call and
				// converttoIpv6string use.
				while (in < ip.length) {
					addr[e] = ip[in];
					in++;
					e++;
				}
				// prefix length, limited to 64
				ipMasks[z] =(byte) calculateIpv6MaskRange(ipMasksIpv6.get(z));
				tcId[z] = tcIdIpv6.get(z);
				ageing[z] = ageingIpv6.get(z);
				scmpNames[z] = scmpNamesIpv6.get(z);

			}
			Arguments subsDataIpv6InArgs = new Arguments();
			subsDataIpv6InArgs.putArgument("bulkSize", new Long(bulkIpv6));
			subsDataIpv6InArgs.putArgument("names", name);
			subsDataIpv6InArgs.putArgument("ipRanges", addr);
			subsDataIpv6InArgs.putArgument("ipPrefix", ipMasks);
			subsDataIpv6InArgs.putArgument("tcIDs", tcId);
			subsDataIpv6InArgs.putArgument("enableAging", ageing);
			subsDataIpv6InArgs.putArgument("scmpNames", scmpNames);

			// Uses the session field, which setImportGroups sets before calling; the sessionIpv6
			// parameter is not used.
			SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session), "PRT_AddBulkAnonymousGroupsIPV6", subsDataIpv6InArgs);		

			// Results echo the inputs in order; nothing is read from the device reply.
			onlineStatusIpv6 = new ArrayList<AnonymousGroup>();
			for (int j = 0; j < bulkIpv6; j++) {
				anonymousGroupIpv6 = new AnonymousGroup();
				anonymousGroupIpv6.setGroupName(name[j]);
				anonymousGroupIpv6.setIpAddress(ipv6Values.get(j).toString());
				anonymousGroupIpv6.setTemplateIndex((int) tcId[j]);
				anonymousGroupIpv6.setEnableAging(ageing[j]);
				anonymousGroupIpv6.setScmpName(scmpNames[j]);
				onlineStatusIpv6.add(anonymousGroupIpv6);
			}

			return onlineStatusIpv6;
		}
		catch (Exception ex) {
			fireErrorNotification("Failed to ImportGroups : "+ex.getMessage(), sceip);
			logcat.error("Failed to setImportGroups ", ex);
			errorMessage = "Failed to setImportGroups - "+ex.getMessage();
		}
		return onlineStatusIpv6;
	}
	private ArrayList<AnonymousGroup> setImportGroupsIpv4(SessionObject sessionIpv4, long bulkIpv4,
			ArrayList<String> grpNameIpv4, ArrayList<String> ipv4Values, List<Byte> ipMasksIpv4, List<Long> tcIdIpv4,
			List<Boolean> ageingIpv4, ArrayList<String> scmpNamesIpv4)
	{
		// IPv4 counterpart: one long address and one 32-bit mask per group, one bulk call, and
		// groups echoed from the inputs. It returns null if anything threw.
		ArrayList<AnonymousGroup> onlineStatusIpv4 = null;
		AnonymousGroup anonymousGroupIpv4 = null;
		int size = ipv4Values.size();    
		String[] name = new String[size];	
		long[] ipMasks = new long[size];
		long[] tcId = new long[size];
		boolean[] ageing = new boolean[size];
		String[] scmpNames = new String[size];
		long[] Ipv4Ranges = new long[ipv4Values.size()];
		
		try {
			for (int q = 0; q < ipv4Values.size(); q++) {
				name[q] = grpNameIpv4.get(q);
				// The byte prefix becomes a full mask, for example 24 gives 0xFFFFFF00.
				ipMasks[q] =calculateMaskRange(ipMasksIpv4.get(q));
				tcId[q] = tcIdIpv4.get(q);
				ageing[q] = ageingIpv4.get(q);
				scmpNames[q] = scmpNamesIpv4.get(q);
			}
			for (int z = 0; z < ipv4Values.size(); z++) {
				Ipv4Ranges[z] = IPUtilities.parseDottedIpToLong(ipv4Values.get(z));
			}
			Arguments subsDataIpv4InArgs = new Arguments();
			subsDataIpv4InArgs.putArgument("bulkSize", new Long(bulkIpv4));
			subsDataIpv4InArgs.putArgument("names", name);
			subsDataIpv4InArgs.putArgument("ipRanges", Ipv4Ranges);
			subsDataIpv4InArgs.putArgument("ipMasks", ipMasks);
			subsDataIpv4InArgs.putArgument("tcIDs", tcId);
			subsDataIpv4InArgs.putArgument("enableAging", ageing);
			subsDataIpv4InArgs.putArgument("scmpNames", scmpNames);

			// Relies on the session field set by setImportGroups, like the IPv6 helper.
			SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session), "PRT_AddBulkAnonymousGroups", subsDataIpv4InArgs);		
			onlineStatusIpv4 = new ArrayList<AnonymousGroup>();
			for (int j = 0; j < bulkIpv4; j++) {
				anonymousGroupIpv4 = new AnonymousGroup();
				anonymousGroupIpv4.setGroupName(name[j]);
				anonymousGroupIpv4.setIpAddress(ipv4Values.get(j).toString());
				anonymousGroupIpv4.setTemplateIndex((int) tcId[j]);
				anonymousGroupIpv4.setEnableAging(ageing[j]);
				anonymousGroupIpv4.setScmpName(scmpNames[j]);
				onlineStatusIpv4.add(anonymousGroupIpv4);
			}

			return onlineStatusIpv4;
		}
		catch (Exception ex) {
			fireErrorNotification("Failed to ImportGroups : "+ex.getMessage(), sceip);
			logcat.error("Failed to setImportGroups ", ex);
			errorMessage = "Failed to setImportGroups - "+ex.getMessage();
		}
		return onlineStatusIpv4;



	}

	
	/**
	 * Fetches one page of up to 100 subscribers of an anonymous group, chosen by the family of
	 * ipAddr and filtered by one variable name and value. pids identifies the group on the device
	 * and pid is the page cursor. It returns null when ipAddr is invalid or the platform lacks
	 * IPv6 for an IPv6 request.
	 */
	public ArrayList<AnonymousGroupSubs> viewAnonymousSubscribers(SessionObject session, String groupName,String ipAddr,long pids,String filterVariable,String filterValue, long pid) {
		

		
		AnonymousGroupSubs anonymousGroupSubs = null;
		ArrayList<AnonymousGroupSubs> subscriberList = null;
		this.session=session;
		this.groupName = groupName;
		this.ipAddr = ipAddr;
		this.pids = pids;
		this.filterVariable = filterVariable;
		this.filterValue = filterValue;
		this.pid = pid;


		// Only ipAddr's address family matters here; its value is not sent to the device.
		String isIpv6Sub = isIpAddress(ipAddr);

		try{
			if(isIpv6Sub.equals("Ipv4")){
				//for ipv4
				SEApi seapi = SEApiFactory.createSEApi(session);
				Vector allPartyNames = (Vector) seapi.getAllPartyNames();			
				subscriberList = new ArrayList<AnonymousGroupSubs>();
				setSeesion( session, groupName);
			
				String[] tuneableNames ={"packageId","downVlinkId","monitor","upVlinkId"};
				Arguments subsDataInArgs = new Arguments();
				// Every subscriber returned carries this call's iteratorHighOut, which a caller
				// can pass back as pid to get the next page.
				subsDataInArgs.putArgument("iteratorHighIn",new Long(pid));
				subsDataInArgs.putArgument("filterVarName",String.valueOf(filterVariable));
				subsDataInArgs.putArgument("filterVarValue",String.valueOf(filterValue));
				subsDataInArgs.putArgument("anonymousGroupID",new Long(pids));
				subsDataInArgs.putArgument("bulkSize", new Long(100));
				subsDataInArgs.putArgument("variableNames", tuneableNames);
				// Room for the four variables of each of 100 subscribers.
				subsDataInArgs.putArgument("totalVarArrLen",new Long (4*100));

				Object subsDataObj1 = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllAnonymousSubscriberData", new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
				Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj1);
				
				long iteratorHighOut = subsDataOutArgs.getAsLong("iteratorHighOut");
				subsDataOutArgs.getAsLongArray("pids");
				String[] name = subsDataOutArgs.getAsStringArray("subscriberName");
				subsDataOutArgs.getAsBooleanArray("isStaticSubscriber");
				long[] ips = subsDataOutArgs.getAsLongArray("ips");
				subsDataOutArgs.getAsLongArray("masks");
				subsDataOutArgs.getAsStringArray("vpnNames");
				String[] values = subsDataOutArgs.getAsStringArray("variableValues");
				subsDataOutArgs.getAsBooleanArray("isVariableDefault");

				pid= iteratorHighOut;
				// Stops at the first empty name, because the reply arrays are padded to the bulk
				// size.
				for(int s=0;s <name.length && name[s].length()>0;s++)
				{
					anonymousGroupSubs = new AnonymousGroupSubs();
					anonymousGroupSubs.setName(name[s]);
					anonymousGroupSubs.setIpAddresses(IPUtilities.ipLongToString(ips[s]));
					anonymousGroupSubs.setPidLong(iteratorHighOut);
					// Runs exactly once per subscriber with j = 4s. For example, s = 2 gives j =
					// 8, the test 8 < 11 passes, and the next j of 12 fails it. values[8..11] are
					// then read in tuneableNames order.
					for(int j=s*4;j < ((s*4)+4-1);j=j+4)
					{
						anonymousGroupSubs.setPackageId(values[j]);
						anonymousGroupSubs.setDownVlinkId(values[j+1]);
						anonymousGroupSubs.setMonitor(values[j+2]);
						anonymousGroupSubs.setUpVlinkId(values[j+3]);	
					}
					subscriberList.add(anonymousGroupSubs);	
				}
			
			}else if(isIpv6Sub.equals("Ipv6")){
				SePlatformData se = SePlatformData.createFromSessionObject(session);
 
				// Any other platform leaves subscriberList null, and null is returned.
				if ( (se.getPlatformType().equals("SCE8000")) || (se.getPlatformType().equals("SCE10000")) || (se.getPlatformType().startsWith("vSCE")) )
				{
					ArrayList<String> Ips = new ArrayList<String>();
					SEApi seapi = SEApiFactory.createSEApi(session);
					Vector allPartyNames = (Vector) seapi.getAllPartyNames();
					subscriberList = new ArrayList<AnonymousGroupSubs>();
					setSeesion( session, groupName);

					String[] tuneableNames ={"packageId","downVlinkId","monitor","upVlinkId"};
					Arguments subsDataInArgs = new Arguments();
					subsDataInArgs.putArgument("iteratorHighIn",new Long(pid));
					subsDataInArgs.putArgument("filterVarName",String.valueOf(filterVariable));
					subsDataInArgs.putArgument("filterVarValue",String.valueOf(filterValue));
					subsDataInArgs.putArgument("anonymousGroupID",new Long(pids));
					subsDataInArgs.putArgument("bulkSize", new Long(100));
					subsDataInArgs.putArgument("ipArrayBulkSize", new Long(400)); 
					subsDataInArgs.putArgument("variableNames", tuneableNames);
					subsDataInArgs.putArgument("totalVarArrLen",new Long (4*100));

					Object subsDataObj1 = session.invoke(MBeanNames.FUNCTIONALITY, "PRT_GetAllAnonymousSubscriberDataIPV6", new Object[] { subsDataInArgs }, FUNCTIONALITY_ARGS_SIGNATURE);
					Arguments subsDataOutArgs = new Arguments((Object[]) subsDataObj1);

					long iteratorHighOut = subsDataOutArgs.getAsLong("iteratorHighOut");
					subsDataOutArgs.getAsLongArray("pids");
					String[] name = subsDataOutArgs.getAsStringArray("subscriberName");
					subsDataOutArgs.getAsBooleanArray("isStaticSubscriber");
					long[] ips = subsDataOutArgs.getAsLongArray("ips");
					subsDataOutArgs.getAsIntArray("prefix");
					subsDataOutArgs.getAsStringArray("vpnNames");
					String[] values = subsDataOutArgs.getAsStringArray("variableValues");
					subsDataOutArgs.getAsBooleanArray("isVariableDefault");

					// One string per four longs, so Ips.get(s) belongs to subscriber s.
					Ips = converttoIpv6string(ips);
					pid= iteratorHighOut;
					for(int s=0;s <name.length && name[s].length()>0;s++)
					{
						anonymousGroupSubs = new AnonymousGroupSubs();
						anonymousGroupSubs.setName(name[s]);
						anonymousGroupSubs.setIpAddresses(Ips.get(s));
						anonymousGroupSubs.setPidLong(iteratorHighOut);

						for(int j=s*4;j < ((s*4)+4-1);j=j+4)
						{
							anonymousGroupSubs.setPackageId(values[j]);
							anonymousGroupSubs.setDownVlinkId(values[j+1]);
							anonymousGroupSubs.setMonitor(values[j+2]);
							anonymousGroupSubs.setUpVlinkId(values[j+3]);	
						}
						subscriberList.add(anonymousGroupSubs);	
					}

				}
			}
		}catch (Exception ex) {
			logcat.error("Failed to retrieve subscribers", ex);
			errorMessage = "Failed to retrieve subscribers - "+ex.getMessage();
		}
		// On an exception, the list holds whatever was added before it, or is null if the failure
		// came before the list was created.
		return subscriberList;
	}

}
