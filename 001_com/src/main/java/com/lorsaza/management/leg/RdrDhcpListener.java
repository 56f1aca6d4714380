/*
 * Turns DHCP-sniffer RDRs into subscriber logins and logouts, using either the SM or the SCE
 * management API. handle decodes the raw RDR into typed fields with getReport, builds an
 * ExtendedDHCPData with parseDHCPData, and routes DHCPACK to handleAckPacket and DHCPRELEASE to
 * handleReleasePacket. When vlink association is required, an ACK whose converted login data lacks
 * vlink properties is parked in a per-device ObjectFIFO, reachable by giaddr through
 * giaddToObjectFifo. deviceSyncIsDone later starts a DHCPLoginDelayedRdrMsg thread that replays
 * the parked data with stopOnMissingMappings false and drops the queues. The giaddToObjectFifo
 * monitor guards the queue maps; knownGiaddr and giadderToDeviceIp are each locked on themselves.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.common.userlog.FlowControlMessages;
import com.lorsaza.management.common.userlog.FlowControlMessagesBase;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.StatsVarObjectFifo;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lanravo.vlink.DeviceGiaddInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Handles DHCP-sniffer RDRs and logs subscribers in or out 
 * accordingly.
 */

public class RdrDhcpListener implements RdrListener{
	

	/**
	 * Capacity passed to each per-device delay queue created in insertMessageToQueue; there is one
	 * queue per device name, shared by all of that device's giaddr values.
	 */
	private static final int RDR_QUEUE_SIZE 	    = 100000;
	public static final String LINE_SEPARATOR       = System.getProperty("line.separator");
    /**
     * Byte offset in the encoded RDR at which getReport reads the first field header; the bytes
     * before it are not decoded as fields.
     */
    private static final int FIRST_FIELD_OFFSET           = 20;

	
	public String 		toString()						{return super.toString();}
	/**
	 * Parameter types for the SMM agent "login" call, in the same order as the params array built
	 * in SCELoginLogutApi.login; both must keep 15 entries aligned or the MBean invocation will
	 * not match.
	 */
	private static final String SCE_LOGIN_SIGNATURE[] =
	{	BaseApi.STRING_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		BaseApi.STRING_ARRAY_CLASS_NAME,
		"int",
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.LONG_ARRAY_CLASS_NAME,
		BaseApi.INT_ARRAY_CLASS_NAME,
		BaseApi.BYTE_ARRAY_CLASS_NAME,
		"boolean",
		"boolean",
		"boolean",
		"boolean",
		"long"
	};
	
	
	/**
	 * Used with the six-element params array in SCELoginLogutApi.logout; the trailing comments
	 * give the meaning of each position.
	 */
	private static final String SCE_LOGOUT_SIGNATURE[] = {
		BaseApi.STRING_CLASS_NAME,					// reason
		"boolean",									// invokeRadiusDisconnect
		"boolean",									// invokeSnmpTrap
		BaseApi.LONG_ARRAY_CLASS_NAME,				// ip addresses
		BaseApi.LONG_ARRAY_CLASS_NAME,				// masks
		BaseApi.STRING_ARRAY_CLASS_NAME,			// user data keys
	};

	
	/**
	 * Counter names are all built on this prefix, e.g. STATS_RECEIVED_RDRS becomes
	 * "RdrDhcpLeg.receivedRdrs", and are passed to SyncStatsVar.createSyncStatsVar in the
	 * constructor.
	 */
	public static final String STATS_RDR_DHCP_LEG = "RdrDhcpLeg";
	public static final String STATS_RECEIVED_RDRS= STATS_RDR_DHCP_LEG+".receivedRdrs";
	public static final String STATS_INVALID_RDRS = STATS_RDR_DHCP_LEG+".invalidRdrs";
	public static final String STATS_NO_OPTION82_RDRS = STATS_RDR_DHCP_LEG + ".noOption82Rdrs";
	public static final String STATS_LOGIN_RDRS   = STATS_RDR_DHCP_LEG+".loginRdrs";
	public static final String STATS_LOGOUT_RDRS  = STATS_RDR_DHCP_LEG+".logoutRdrs";
	public static final String STATS_LOGIN_ERROR_RDRS = STATS_RDR_DHCP_LEG+".loginErrorRdrs";
	public static final String STATS_LOGOUT_ERROR_RDRS= STATS_RDR_DHCP_LEG+ ".logoutErrorRdrs";
	public static final String STATS_DEVICE_LOGIN_WITHOUT_VLINK = STATS_RDR_DHCP_LEG +".deviceLoginWithoutVlink";
	public static final String STATS_LOGIN_BLOCKED_RDRS = STATS_RDR_DHCP_LEG + ".blockedLoginRdrs";
	
	/**
	 * Rate handed to FlowControlMessages, which msgOperationFlowControl uses for the block, delay
	 * and no-mappings user-log messages.
	 */
	public static final int MESSAGE_FLOW_CONTROL_RATE = 100;
	
	/**
	 * Creates a new instance of this class.
	 * @param pkgHandler - the associated package handler
	 */
	public RdrDhcpListener( SubscriberLogonCustomizer pkgHandler,
			MBeanServer mbeanServer,
			RdrDhcpLegMBean legMBean,
			boolean isSM,
			boolean enableRdrHandler,
			boolean _isVlinkAssociationRequired,
			boolean _isBlockGiaddrFeatureEnable,
			boolean _isDynamicDeviceCreationEnabled,
			String giaddrIp,
			LoginHandler loginHandler,
			boolean isEnableSnmpBg){
		// The three underscore-prefixed flags and giaddrIp, isEnableSnmpBg and loginHandler can
		// later be changed through their setters, so handleAckPacket reads them on every ACK
		// rather than caching them.
		this.pkgHandler = pkgHandler;
		this.mbeanServer = mbeanServer;
		this.legMBean = legMBean;
		this.isSM = isSM;
		this.enableRdrHandler = enableRdrHandler;
		this.giaddrIp = giaddrIp;
		this.loginHandler = loginHandler;
		this.isEnableSnmpBg = isEnableSnmpBg;
		isVlinkAssociationRequired  = _isVlinkAssociationRequired;
		isBlockGiaddrFeatureEnable = _isBlockGiaddrFeatureEnable;
		isDynamicDeviceCreationEnabled = _isDynamicDeviceCreationEnabled;
		
		// Start empty; insertMessageToQueue fills them and DHCPLoginDelayedRdrMsg and
		// deviceSyncIsDone empty them again.
		this.giaddToObjectFifo = new HashMap<String,Object>();
		this.deviceToGiaddrInfo = new HashMap<String,Object>();
		this.queueNameToObjectFifo = new HashMap<String,Object>();
		
		// Each counter is registered under its STATS_ name so getCounters and resetCounters
		// operate on the same objects.
		receivedRdrs = SyncStatsVar.createSyncStatsVar(STATS_RECEIVED_RDRS);
		invalidRdrs  = SyncStatsVar.createSyncStatsVar(STATS_INVALID_RDRS);
		noSubIdOptionRdrs = SyncStatsVar.createSyncStatsVar(STATS_NO_OPTION82_RDRS);
		loginRdrs    = SyncStatsVar.createSyncStatsVar(STATS_LOGIN_RDRS);
		logoutRdrs   = SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_RDRS);
		loginErrorRdrs=SyncStatsVar.createSyncStatsVar(STATS_LOGIN_ERROR_RDRS);
		logoutErrorRdrs=SyncStatsVar.createSyncStatsVar(STATS_LOGOUT_ERROR_RDRS);
		deviceLoginWithoutVlink = SyncStatsVar.createSyncStatsVar(STATS_DEVICE_LOGIN_WITHOUT_VLINK);		
		
		// The API is chosen once here; SM mode calls the SMM MBean, otherwise the SMM agent MBean
		// is called with packed IP and mask arrays. The logger name also labels every UserLog
		// entry written by this listener.
		if(isSM){
			myLoginLogutApi = new SMLoginLogutApi();
			myLogLogger = "DHCP";
		}else{
			myLoginLogutApi = new SCELoginLogutApi();
			myLogLogger = "EM Agent";
		}
		// Created after myLogLogger is set because the flow-control messages are written under
		// that logger name.
		msgOperationFlowControl = new FlowControlMessages(logcat,myLogLogger,MESSAGE_FLOW_CONTROL_RATE);
		return;
	}
	
	
	
	/**
	 * Closes the SyncStatsVar counters created in the constructor; call once when the listener is
	 * discarded.
	 */
	public void close(){
		receivedRdrs.close();
		invalidRdrs.close();
		noSubIdOptionRdrs.close();
		loginRdrs.close();
		logoutRdrs.close();
		loginErrorRdrs.close();
		logoutErrorRdrs.close();		
	}
	
	
	
	/**
	 * Zeroes the counters reported by getCounters, plus delayedLoginsStats, without closing them.
	 */
	public void resetCounters(){
		receivedRdrs.reset();
		invalidRdrs.reset();
		noSubIdOptionRdrs.reset();
		loginRdrs.reset();
		logoutRdrs.reset();
		loginErrorRdrs.reset();
		logoutErrorRdrs.reset();
		deviceLoginWithoutVlink.reset();
		delayedLoginsStats.reset();
		return;
	}
	
	
	
	/**
	 * One line per counter with labels padded to equal width, eight lines in total, for display as
	 * a text table.
	 */
	public String[] getCounters( ){
		String res[] = {"DHCP-Sniffer Rdrs Received:              "+receivedRdrs.getCounter(),
				"DHCP-Sniffer Invalid Rdrs:               "+invalidRdrs.getCounter(),
				"DHCP-Sniffer no-sub-id-option Rdrs:      "+noSubIdOptionRdrs.getCounter(),
				"DHCP-Sniffer Login Rdrs:                 "+loginRdrs.getCounter(),
				"DHCP-Sniffer Logout Rdrs:                "+logoutRdrs.getCounter(),
				"DHCP-Sniffer Login Error Rdrs:           "+loginErrorRdrs.getCounter(),
				"DHCP-Sniffer Logout Error Rdrs:          "+logoutErrorRdrs.getCounter(),
				"DHCP-Sniffer Login without vlink policy: "+deviceLoginWithoutVlink.getCounter()};
		return res;
	}
	
	public final String getKnownGiaddrValues(){
		StringBuffer strBuf = new StringBuffer();
		Object[] list = knownGiaddr.toArray();
		for(int i = 0; i< list.length;i++){
			strBuf.append(IPUtilities.ipLongToString(((Long)list[i]).longValue()) + ',');
		}
		return strBuf.toString();
	}
	
	/**
	 * Writes each giaddr key in dotted form on one line and the toString of its ObjectFIFO on the
	 * next.
	 */
	public final String getGiaddToObjectFifo(){
		StringBuffer strBuf = new StringBuffer();
		Object[] obj = giaddToObjectFifo.keySet().toArray();
		String lineSeparator = LINE_SEPARATOR;
		for(int i = 0; i< obj.length;i++){
			strBuf.append(IPUtilities.ipLongToString(((Long)obj[i]).longValue()));
			strBuf.append(lineSeparator);
			strBuf.append(giaddToObjectFifo.get(obj[i]));
			strBuf.append(lineSeparator);
		}
		return strBuf.toString();
	}
	
	public final String getDeviceToGiaddrInfo(){
		return deviceToGiaddrInfo.toString();
	}
	
	
	/**
	 * Converts each dotted string to the Long form that handleAckPacket stores, so the keys match;
	 * a removed giaddr counts as new on its next ACK and setMappingsForIp is called for it again.
	 */
	public void clearGiaddrList(String[] giaddr){
		boolean isLogCatEnable = logcat.isDebugEnabled();
		synchronized(knownGiaddr){
			for(int i=0;i<giaddr.length;i++){
				if(isLogCatEnable)logcat.debug("clearGiaddrList Remove ip " + giaddr[i]);
				knownGiaddr.remove(new Long(IPUtilities.createIpAddress(giaddr[i])));
			}
		}
		return;
	}
	
	/**
	 * After this every giaddr is treated as new again, so the next ACK from each one triggers
	 * setMappingsForIp.
	 */
	public void clearKnownGiaddrValues(){
		if( logcat.isDebugEnabled() )
			logcat.debug("In clearKnownGiaddrValues");
		synchronized(knownGiaddr){
			knownGiaddr.clear();
		}
		return;
	}
	
	/**
	 * Same effect as clearGiaddrList, but the giaddr values are already in the Long form used as
	 * keys.
	 */
	public void updateRemoveGiaddr(Long[] giaddList){
		boolean isLogcatEnable = logcat.isDebugEnabled();
		synchronized(knownGiaddr){
			for(int i=0; i<giaddList.length;i++){
				if( isLogcatEnable) logcat.debug("updateRemoveGiaddr " + giaddList[i]);
				knownGiaddr.remove(giaddList[i]);
			}
		}
		return;
	}
	
	/**
	 * Called when a device's vlink sync finishes; if ACKs for that device were parked earlier, it
	 * replays them on a new thread so the caller is not held up by the logins.
	 */
	public void deviceSyncIsDone(DeviceGiaddInfo currentDeviceGiaddInfo, boolean isSyncAll, boolean isOperationCompleted){
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if(!isOperationCompleted){
			logcat.info("isOperationCompleted = false, Abort deviceSyncIsDone sync for device" + currentDeviceGiaddInfo.getDeviceName());
		}else if( isDebugEnabled){
				logcat.debug("deviceSyncIsDone for DeviceGiaddInfo " + currentDeviceGiaddInfo);	
		}
		String deviceName = currentDeviceGiaddInfo.getDeviceName();
		// check if there are pending logins for this device which were
		// delayed due to a missing vlink association (when the login
		// arrived before the vlink was received)
		DeviceGiaddInfo startDeviceInfo = null;
		// deviceToGiaddrInfo is filled only under this lock in insertMessageToQueue, so the lookup
		// is made under the same monitor.
		synchronized(giaddToObjectFifo)
		{
			startDeviceInfo = (DeviceGiaddInfo) deviceToGiaddrInfo.get(deviceName);
			if(startDeviceInfo == null){
				if(isDebugEnabled) logcat.debug("There are no waiting RDRs for device " + deviceName);
				return;
			}
			logcat.info("There are RDR waiting to be processed which are related to device " + deviceName);
		}
		
		// The handler gets both the giaddr set recorded when the first RDR was parked and the set
		// known now, so queues for giaddr values that appeared in either are drained.
		DHCPLoginDelayedRdrMsg dhcpLoginDelayedRdrMsg = new DHCPLoginDelayedRdrMsg(deviceName,startDeviceInfo,currentDeviceGiaddInfo);
		Thread objectFifoThread = new Thread(dhcpLoginDelayedRdrMsg, "ContinueLoginFor_" + deviceName);
		objectFifoThread.start();
		// Removing the entry means a later sync of the same device does not start a second replay
		// unless new RDRs were parked in between.
		deviceToGiaddrInfo.remove(deviceName);
		return;
	}
	
	
	/** 
	 * This method is invoked by the MBean when an RDR arrives.
	 * 
	 * @param rdr - the RDR to handle
	 */
	public void handle(EncodedRDR rdr) {
		//First wait until is ok to work
		checkIfLegIsBlocked();
		
		// getReport returns an empty array for a malformed RDR, and parseDHCPData then returns
		// null because fewer than six fields are present, so such RDRs are dropped before being
		// counted as received.
		ExtendedDHCPData dhcpData = parseDHCPData(rdr,getReport(rdr));
		if(dhcpData==null)
			return;
		
		// Counted only after a successful parse; parse failures affect none of the counters here.
		receivedRdrs.increaseCount();
		// If the giaddr already has a delay queue, the RDR is appended to it so it is replayed in
		// order after the earlier parked ones instead of being handled now; a failed insert
		// returns false and the RDR is handled normally.
		if(checkIfGiaddrBlock(dhcpData.relayAgentIp,dhcpData)){
			msgOperationFlowControl.info(userLogFormatter.get(USERLOG_NAME + ".blockOperation", 
     				new String[]{dhcpData.cpeMac,IPUtilities.ipLongToString(dhcpData.relayAgentIp)}),
     				legMBean.isLogAll());
			return;
		}
		
		// true marks a first pass, so missing vlink mappings may cause the data to be parked.
		internalHandle(dhcpData,true);
		return;			
	}
	
	
	/**
	 * Shared by the live path (stopOnMissingMappings true) and the delayed replay (false); the
	 * flag changes only the log line here and whether handleAckPacket may park the data again.
	 */
	private void internalHandle(ExtendedDHCPData dhcpData, boolean stopOnMissingMappings){
		if( legMBean.isLogAll()){
			if(stopOnMissingMappings){
				UserLog.info( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".receivedData", 
	     				new String[]{dhcpData.toString()}));
			}else{
				logcat.info("Reprocess (after explicit delay) of DHCPData related to MAC " + dhcpData.cpeMac);
			}
		}
		// The domain is either the fixed "subscribers" or the sending SCE's IP, so each SCE's
		// subscribers can be kept in a domain of their own.
		String domain = legMBean.isDefaultDomain() ? "subscribers" : dhcpData.seBoxIPAsString;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if(isDebugEnabled) logcat.debug("domain = " + domain);
		
		
		// Message types 7 and 5 are DHCPRELEASE and DHCPACK in DHCP; all other types are ignored
		// without touching any counter.
		if(dhcpData.messageType == 7)			// DHCPRELEASE
			handleReleasePacket(dhcpData, domain);
		else if(dhcpData.messageType == 5)		// DHCPACK
			handleAckPacket(dhcpData, domain,stopOnMissingMappings);
		else{
			if(isDebugEnabled)
				logcat.debug("unsupported message type " + dhcpData.messageType + " - ignoring rdr");
		}
		return;
	}
	
	
	
	/**
	 * A release logs out by the released IP alone; no subscriber id or options are needed, and a
	 * zero released IP counts as invalid.
	 */
	private void handleReleasePacket(DHCPData dhcpData, String domain){
		if(dhcpData.releasedIp==0){
			logcat.warn("DHCPRELEASE packet: released IP is 0 - ignoring RDR");
			invalidRdrs.increaseCount();
			return;
		}
		String ipToLogout =	IPUtilities.ipLongToString(dhcpData.releasedIp);
		if( logcat.isDebugEnabled() )
			logcat.debug("Performing logout: IP="+ipToLogout+", domain="+domain);
		// The API methods report success as a boolean and have already written the user log, so
		// only the counters are updated here.
		if( myLoginLogutApi.logout(ipToLogout, domain)) logoutRdrs.increaseCount();
		else logoutErrorRdrs.increaseCount();
		return;
	}
	
	
	
	/**
	 * Validates the ACK, derives the subscriber id and lease time, optionally registers the giaddr
	 * and attaches a giaddr custom property, converts the data through the package handler, checks
	 * vlink properties, and finally logs the subscriber in. Each early return counts the RDR as
	 * invalid, except when the data is parked.
	 */
	private void handleAckPacket(DHCPData dhcpData, String domain,boolean stopOnMissingMappings){
		boolean isDebugEnabled = logcat.isDebugEnabled();
		// A login needs both the client MAC and a non-zero assigned IP; the IP is the mapping and
		// the MAC is compared with the subscriber id for cable devices.
		if(dhcpData.cpeMac==null || dhcpData.assignedIp==0){
			if(isDebugEnabled) logcat.debug("DHCPACK packet: client MAC is null or assigned IP is 0 - ignoring RDR");
			if( legMBean.isLogAll()) 
				UserLog.warn(myLogLogger,userLogFormatter.get(USERLOG_NAME + ".invalidAck", null));
			invalidRdrs.increaseCount();
			return;
		}
		
		String ip = IPUtilities.ipLongToString(dhcpData.assignedIp);
		
		DHCPData.DHCPOption subIdOption[] = legMBean.getSubIdOption();
		// The IP is passed so the fallback can use it; a null result means neither the configured
		// options nor the fallback produced an id.
		String subId = retreiveSubId(dhcpData, subIdOption, legMBean.getSubIdFallbackMethod(),legMBean.getSubIdIsString(), legMBean.isAvoidSubsNameIfMissingOption(), legMBean.getDhcpOptionSeparator(),ip);
		if(subId == null){
			if(isDebugEnabled) logcat.debug("could not determine subscriber Id - ignoring rdr");
			invalidRdrs.increaseCount();
			
			if(legMBean.isLogAll()){
				UserLog.error( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".missingOptionSubId", 
	     				new String[]{legMBean.getSubIdOptionAsString(),IPUtilities.ipLongToString(dhcpData.assignedIp)}));			
			}
			return;
		}
		
		StringBuffer debugData = null;
		if(isDebugEnabled){
			debugData = new StringBuffer();
			debugData.append("Sub-Id = "+subId);
		}
		
		// option 51: lease time in seconds, used for auto logout time
		int autoLogoutTime = -1;
		// Option 51 is the lease time; only a value of exactly four bytes is accepted and becomes
		// the auto-logout time for CPE logins, so an ACK without it is rejected entirely.
		DHCPData.DHCPOption option = dhcpData.findDHCPParam(LEASE_TIME_OPTION_OBJ);
		if(option!=null && option.data.length==4){
			autoLogoutTime = LegUtils.byteArrayToInt(option.data);
			if(isDebugEnabled && debugData!=null)
				debugData.append(", auto logout time = "+autoLogoutTime);
			
		}else{
			logcat.error("option 51 (mandatory) does not exist - ignoring rdr");
			invalidRdrs.increaseCount();
			if( legMBean.isLogFailures() || legMBean.isLogAll()){
				UserLog.error( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".missingOption51", 
	     				new String[]{IPUtilities.ipLongToString(dhcpData.assignedIp)}));
			}
			return;
		}
		
		if( isDebugEnabled && debugData!=null) logcat.debug(debugData.toString());
		
		// now build the login data
		SubscriberLoginData subData = new SubscriberLoginData();
		subData.isMappingAdditive = true;
		subData.domain = domain;
		boolean isRelayAgentExists = false;
		
		// Stays true unless vlink association is required and dynamic device creation is off; in
		// that case an SCE that is not configured in VLM exempts this RDR from all giaddr and
		// vlink handling below.
		boolean isDataRequiredVlink = true;
		
		if(isVlinkAssociationRequired && !isDynamicDeviceCreationEnabled){
			isDataRequiredVlink = legMBean.isSCEExistsForVLM(dhcpData.seBoxIPAsString);
		}
		
		if(!isDataRequiredVlink){
			logcat.info("Ignore VLM integration for the giaddr " + IPUtilities.ipLongToString(dhcpData.relayAgentIp) + ", as it is from SCE " + dhcpData.seBoxIPAsString + 
					" which is not configured in VLM.");
		}
		
		// A zero giaddr means no relay agent, so giaddr registration, the custom property and the
		// later vlink check are skipped.
		if(isVlinkAssociationRequired && isDataRequiredVlink && dhcpData.relayAgentIp != 0){
			isRelayAgentExists = true;
			boolean isNewGiaddr;
			// add returns false for a giaddr already present, so only the first ACK from each
			// relay agent reaches the MBean registration below.
			synchronized(knownGiaddr){
				isNewGiaddr = knownGiaddr.add(new Long(dhcpData.relayAgentIp));
			}
			if(isNewGiaddr){
				//New Giaddr detected, report to MBean
				String ipAddress = IPUtilities.ipLongToString(dhcpData.relayAgentIp); 
				if( legMBean.isLogAll() || isDebugEnabled)
					logcat.info(new StringBuilder().append(ipAddress).append(" is a new giaddr value which was detected by LEG ").
							append(", seBoxIP=").append(dhcpData.seBoxIPAsString).toString());
				// On failure the giaddr is removed again so the next ACK from it retries
				// setMappingsForIp instead of being treated as known.
				if(!legMBean.setMappingsForIp(ipAddress, dhcpData.seBoxIPAsString)){
					if(isDebugEnabled) logcat.debug("Failure in setMappingsForIp, removing " + dhcpData.relayAgentIp + " from knownGiaddr");
					synchronized(knownGiaddr){
						knownGiaddr.remove(new Long(dhcpData.relayAgentIp));
					}
				}else{
					// The returned giaddr-to-device-IP pairs are cached so later ACKs can look up
					// the device without another MBean call.
					Map<String, String> giaddrToDevice = legMBean.getDeviceGiaddr(IPUtilities.ipLongToString(dhcpData.relayAgentIp));
					if(giaddrToDevice != null){
						synchronized(giadderToDeviceIp){
							giadderToDeviceIp.putAll(giaddrToDevice);
						}
					}
				}	
			}
			
			// giaddrIp selects one of the RdrDhcpLegMBean.GIADDR_IP_VALUES modes: index 0 adds no
			// property, index 1 stores the giaddr itself under "giaddr", and any other value
			// stores the IP of the device the giaddr belongs to.
			if(!RdrDhcpLegMBean.GIADDR_IP_VALUES[0].equals(giaddrIp)){
				if(RdrDhcpLegMBean.GIADDR_IP_VALUES[1].equals(giaddrIp)){
					subData.customPropertyKeys = new String[] { "giaddr" };
					subData.customPropertyValues = new long[] { dhcpData.relayAgentIp };
				} else{
					String deviceIp;
					synchronized(giadderToDeviceIp){
						// Only giaddr values already registered through getDeviceGiaddr are found
						// here; otherwise the subscriber logs in without the "giaddr" property and
						// a warning is written.
						deviceIp = giadderToDeviceIp.get(IPUtilities.ipLongToString(dhcpData.relayAgentIp)); 
					}
					if(deviceIp != null){
						logcat.debug("Adding device ip " + deviceIp  +", as customer giaddr.");
						subData.customPropertyKeys = new String[] { "giaddr" };
						subData.customPropertyValues = new long[] { IPUtilities.createIpAddress(deviceIp) };
						
						// The id is lower-cased before queueing, so the SNMP BG queue sees one
						// form of each name.
						if(isEnableSnmpBg && loginHandler != null){
							logcat.debug("Adding subs " + subId.toLowerCase() + " to SNMP BG queue.");
							loginHandler.addToSnmpBgQuery(subId.toLowerCase());
						}
					}else{
						logcat.warn("Subs not assigned with giaddr as the " + IPUtilities.ipLongToString(dhcpData.relayAgentIp) + " cannot be associated with any device.");
					}
				}
			}
		}
		
		//if there is a subscriber name for the device, mapping is not required
		boolean isCpe = true;
		// When the MAC itself is the subscriber id on cable, the login is for the device: it gets
		// no IP mapping and no auto-logout, and isCpe false selects the device user-log messages.
		if(legMBean.isCable() && dhcpData.cpeMac.equals(subId)){
			// DOCSIS mapping - only for devices, subscribers behind devices do
			// not need to be mapped to their MAC addresses (a devices has only
			// one mac address for all its subscribers)
			subData.mappings = null;
			subData.mappingTypes = null;
			subData.subscriberName = subId;	
			isCpe = false;
		}else{
			// CPE login maps the subscriber to its single assigned IP and expires after the option
			// 51 lease time.
			subData.mappings = new String[]{IPUtilities.ipLongToString(dhcpData.assignedIp)};
			subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;	
			subData.autoLogoutTime = autoLogoutTime;
			subData.subscriberName = subId;
		}
		// The package handler may replace or enrich the login data, for example with the property
		// keys checked below; null means no package could be assigned and the RDR is dropped.
		subData = pkgHandler.convert(dhcpData, subData, "RDRDhcpListener",null);
		if(subData==null){
			if(isDebugEnabled) logcat.debug("error occured on package association (probably no package could be found) - ignoring rdr");
			invalidRdrs.increaseCount();
			if( legMBean.isLogFailures() || legMBean.isLogAll()){
				UserLog.error( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".missingPackage", 
	     				new String[]{subId}));
			}
			return;
		}
		
		
		// Check the vlink associations only when VLM integration applies to this RDR
		// and SNMP BG is disabled.
		if(isVlinkAssociationRequired && isDataRequiredVlink && isRelayAgentExists && !isEnableSnmpBg){
			boolean isUpVlinkExist = false;
			boolean isDownVlinkExist = false;
			// Both "upVlinkId" and "downVlinkId" must appear among the property keys set by the
			// package handler; with fewer than two keys both flags stay false.
			if(subData.propertyKeys != null && subData.propertyKeys.length >= 2){
				for(int i=0;i<subData.propertyKeys.length;i++){
					if(subData.propertyKeys[i].equals("upVlinkId")){
						isUpVlinkExist = true;
					}else if(subData.propertyKeys[i].equals("downVlinkId")){
						isDownVlinkExist = true;
					}
				}
			}
			// Missing vlinks mean the device's vlink sync has not completed. On the first pass the
			// data is parked; in all other cases the login still proceeds without vlinks and is
			// counted below.
			if( !isUpVlinkExist || !isDownVlinkExist){
				
				String ipAddress = IPUtilities.ipLongToString(dhcpData.relayAgentIp);
				
				//can not perform login at this moment - device is not completed with vlink sync.
				//On the first pass (stopOnMissingMappings == true) the data is queued until
				//the device sync is done.
				if(stopOnMissingMappings){
					// The lock covers the MBean query and the queue insert together, so
					// deviceSyncIsDone cannot look up the device between registration and
					// insertion.
					synchronized(giaddToObjectFifo){
						// A null result means no device is known for this giaddr, so nothing is
						// parked and the login goes ahead.
						DeviceGiaddInfo deviceGiaddrInfo = legMBean.missingVlinkAssicoation(ipAddress);
						if(deviceGiaddrInfo != null){
							// On success the RDR waits for the device sync and the method ends
							// here; a failed insert falls through to a login without vlinks.
							boolean insertToQueuResult = insertMessageToQueue(deviceGiaddrInfo,dhcpData,dhcpData.relayAgentIp);
							if(insertToQueuResult){
								msgOperationFlowControl.info(userLogFormatter.get(USERLOG_NAME + ".delayOperation", 
				         				new String[]{subId,ipAddress}),legMBean.isLogAll());		
								return;
							}
						}
					}
				}
				// We reach this point only if the vlink mappings are missing and
				// the data was not queued.
				deviceLoginWithoutVlink.increaseCount();
				// Reached on a replay, when no device is known for the giaddr, or when parking
				// failed.
				msgOperationFlowControl.info(userLogFormatter.get(USERLOG_NAME + ".loginNoMappings", 
         				new String[]{subId}),legMBean.isLogAll());

			}
		}
		
		if( isDebugEnabled) logcat.debug("perfroming login - subscriber login data:" + subData.toString());
		// The API call writes the user log and reports success, which selects the counter.
		if(myLoginLogutApi.login( subData, isCpe) )loginRdrs.increaseCount();
		else loginErrorRdrs.increaseCount();
		
		//Queue the subscriber for an SNMP BG query after login
		if(isEnableSnmpBg && loginHandler != null && RdrDhcpLegMBean.GIADDR_IP_VALUES[2].equals(giaddrIp)){
			// Queued only after the login and only in the GIADDR_IP_VALUES[2] mode.
			logcat.debug("Adding subs " + subId.toLowerCase() + " to SNMP BG queue.");
			loginHandler.addToSnmpBgQuery(subId.toLowerCase());
		}
		return;
	}
	
	
	/**
	 * Called with the giaddToObjectFifo monitor held. It reuses the giaddr's existing queue if
	 * there is one; otherwise it records the device, gets or creates the device's queue and maps
	 * every giaddr of the device to it, so later RDRs from any of them are diverted by
	 * checkIfGiaddrBlock.
	 */
	private  boolean insertMessageToQueue(DeviceGiaddInfo deviceGiaddrInfo, DHCPData dhcpData,long giaddr){
		String deviceName = deviceGiaddrInfo.getDeviceName();
		if( logcat.isDebugEnabled() )
			logcat.debug(deviceName + ", delay dhcpData related to subscriber " + dhcpData.cpeMac);
		
		// A giaddr that already has a queue was registered by an earlier RDR from the same device,
		// so the data is appended without touching the device records.
		Object tmpObj = giaddToObjectFifo.get(new Long(giaddr));
		if(tmpObj != null){
			return insertDataToQueue(dhcpData, giaddr, (ObjectFIFO)tmpObj);
		}
		
		HashSet giaddrSet = deviceGiaddrInfo.getGiaddrSet(); 
		
		logcat.info("Adding new deviceGiaddrInfo related to device " + deviceName);
		// Keeps the giaddr set as it was at the first delay; deviceSyncIsDone uses it as the start
		// info for the replay.
		deviceToGiaddrInfo.put(deviceName, deviceGiaddrInfo); 
		
		String queueName = "RdrQueueForDeivce_" + deviceName;
		// Queues are looked up by device name and are not removed from this map anywhere in the
		// class, so a device that is delayed again reuses its queue.
		ObjectFIFO queue = (ObjectFIFO) queueNameToObjectFifo.get(queueName);
		
		if(queue == null){
			logcat.info("create new queue for subscribers related to device " +deviceName);
			queue = new ObjectFIFO(RDR_QUEUE_SIZE,true,"RdrQueueForDeivce_" + deviceName);
			queueNameToObjectFifo.put(queueName,queue);
		}
		
		// A giaddr already mapped to another device's queue is left there and an error is logged,
		// so each giaddr feeds exactly one queue.
		Iterator iter = giaddrSet.iterator();
		Long giaddrAsIp = null;
		while(iter.hasNext()){
			giaddrAsIp = (Long)iter.next();
			Object tmp = giaddToObjectFifo.get(giaddrAsIp);
			if(tmp != null){
				ObjectFIFO tmpObjectFifo = (ObjectFIFO) tmp; 
				if(!tmpObjectFifo.getDescription().equalsIgnoreCase(queueName)){
					logcat.error("can not assign giaddr " + IPUtilities.ipLongToString(giaddrAsIp.longValue()) + " to ObjectFIFO since this ip already assigned to " + tmp);
				}
			}else{
				giaddToObjectFifo.put(giaddrAsIp,queue);
			}
		}
		
		// The data goes into the device queue even if the current giaddr is missing from the
		// device's giaddr set.
		return insertDataToQueue(dhcpData, giaddr, queue);
	}
	
	/**
	 * Returns false for a null queue or an interrupted add; callers then handle the RDR
	 * immediately instead of parking it.
	 */
	private boolean insertDataToQueue(DHCPData dhcpData, long giaddr, ObjectFIFO queue){
		if(queue==null){
			logcat.error("ObjectFIFO is null for giaddr " + IPUtilities.ipLongToString(giaddr) + " and DHCPData " + dhcpData.toString());
			return false;
		}
		
		try{
			// ObjectFIFO.add declares InterruptedException, so the calling RDR thread may wait
			// here.
			queue.add(dhcpData);
		}catch(InterruptedException e){
			logcat.error("Failed to insert RDR to queue related to giaddr " + IPUtilities.ipLongToString(giaddr),e);
			return false;
		}
		return true;
	}
	
	/**
	* Update isVlinkAssociationRequired. 
	* @param isRequired - boolean flag to indicates if vlink is required on ACK handling.
	*/
	protected final void setVlinkAssociationRequired(boolean isRequired){
		// Takes effect from the next ACK handled; data already parked stays queued.
		isVlinkAssociationRequired = isRequired;
	}
	
	
	/**
	 * When enabled, the per-SCE VLM check in handleAckPacket is skipped and vlink handling applies
	 * to every SCE.
	 */
	protected final void setDynamicDeviceCreationEnabled(boolean isEnabled) {
		this.isDynamicDeviceCreationEnabled = isEnabled;
	}
	
	/**
	 * Disabling it stops checkIfGiaddrBlock from diverting RDRs into existing queues; ACKs may
	 * still be parked by handleAckPacket.
	 */
	protected final void setIsBlockGiaddrFeatureEnable(boolean _isBlockGiaddrFeatureEnable){
		isBlockGiaddrFeatureEnable = _isBlockGiaddrFeatureEnable;
	}
	
	/**
	 * Parses the RDR as DHCP data
	 * @param rdr - RDR to parse
	 * @return a DHCPData object representing the data in the RDR
	 */
	private ExtendedDHCPData parseDHCPData(EncodedRDR rdr, Object rdrReportFields[]) {
		// Fields 0 to 5 are, by position, the client MAC bytes, relay agent IP, assigned IP,
		// released IP, transaction id and message type; the remaining fields come in pairs of
		// option type and option bytes, e.g. [..., 51, bytes, 82, bytes, 0] yields options 51 and
		// 82 and stops at the 0.
		ExtendedDHCPData dhcpData = new ExtendedDHCPData();

		final int MAC_ADDR_INDEX = 0;
		final int RELAY_AGENT_IP_INDEX = 1;
		final int ASSIGNED_IP_INDEX = 2;
		final int RELEASED_IP_INDEX = 3;
		final int MESSAGE_TYPE_INDEX = 5;
		final int NUM_OF_RDR_MANDATORY_FIELDS = 6;

		// An empty array from getReport also lands here, so any decoding failure becomes a dropped
		// RDR.
		if (rdrReportFields.length < NUM_OF_RDR_MANDATORY_FIELDS) {
			logcat.error("invalid RDR - its size is too smaill");
			return null; // invalid RDR
		}

		// The MAC bytes become a hex string that handleAckPacket compares with the subscriber id
		// to detect cable devices.
		byte[] macAddr = (byte[]) rdrReportFields[MAC_ADDR_INDEX];
		dhcpData.cpeMac = LegUtils.byteArrayToHexString(macAddr);
		dhcpData.relayAgentIp = ((Long) rdrReportFields[RELAY_AGENT_IP_INDEX]).longValue();
		dhcpData.assignedIp = ((Long) rdrReportFields[ASSIGNED_IP_INDEX]).longValue();
		dhcpData.releasedIp = ((Long) rdrReportFields[RELEASED_IP_INDEX]).longValue();
		dhcpData.messageType= ((Integer) rdrReportFields[MESSAGE_TYPE_INDEX]).intValue();
		// The sending SCE's address is kept for the domain choice, the VLM check and giaddr
		// registration.
		dhcpData.seBoxIPAsString  = rdr.getSeBoxIPAsString();
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			final int TRANSACTION_ID_INDEX = 4;

			StringBuffer strBuff = new StringBuffer();
			strBuff.append("MAC address = ");
			strBuff.append(dhcpData.cpeMac);

			strBuff.append("Relay agent IP = ");
			strBuff.append(IPUtilities.ipLongToString(dhcpData.relayAgentIp));

			strBuff.append("Assigned IP = ");
			strBuff.append(IPUtilities.ipLongToString(dhcpData.assignedIp));

			strBuff.append("Release IP = ");
			strBuff.append(IPUtilities.ipLongToString(dhcpData.releasedIp));

			strBuff.append("Message type = ");
			strBuff.append(dhcpData.messageType);

			
			strBuff.append("Transaction ID = ");
			strBuff.append(Long.toHexString(((Long) rdrReportFields[TRANSACTION_ID_INDEX]).longValue()).toUpperCase());

			logcat.debug(strBuff.toString());
		}
		
		int optionType;
		// scan DHCP options
		ArrayList dhcpOptions = new ArrayList();
		
		int rpsize = rdrReportFields.length;
		
		DHCPData.DHCPOption pkgOption;
		// The package handler's detection option is matched against each option without sub-type;
		// a match stores the option and its pattern string in the data.
		final DHCPData.WbDHCPParam wbCmDhcpOption = pkgHandler.getWbDetectionOption();
		DHCPData.WbDHCPParam cmWbDhcpOption = wbCmDhcpOption;
		// Steps by two because each option occupies a type field followed by a data field.
		for(int optionIndex= NUM_OF_RDR_MANDATORY_FIELDS;optionIndex<rpsize;optionIndex+=2){
			optionType = ((Integer) rdrReportFields[optionIndex]).intValue();
			// Type 0 marks the end of the option list; anything after it is ignored.
			if(optionType == 0){	// end of list
				break;
			}
			// Only options configured on the MBean are kept; unknown types are skipped without
			// error.
			pkgOption = legMBean.getOption( (short)optionType );
			if(pkgOption==null)
				continue;
			// A configured subType of -1 means the option is stored whole; otherwise its bytes are
			// split into sub-options.
			if(pkgOption.subType == -1){	// option without sub type
				byte[] optionData = (byte[]) rdrReportFields[optionIndex+1];

				DHCPData.DHCPOption dhcpOption = parseDHCPOptionWithoutSubType((short)optionType, optionData);
				
				if(cmWbDhcpOption != null && dhcpOption.type == cmWbDhcpOption.type && dhcpOption.subType == cmWbDhcpOption.subType)
					dhcpData.setWbDHCPParam(dhcpOption,cmWbDhcpOption.cmWbPatternStr);
				dhcpOptions.add(dhcpOption);
				if(isDebugEnabled) logcat.debug("option " + optionType + " exists - size " + optionData.length);
			}else{
				byte[] optionData = (byte[]) rdrReportFields[optionIndex+1];
				ArrayList options = parseDHCPOptionWithSubType((short)optionType, optionData);
				dhcpOptions.addAll(options);
				if(isDebugEnabled) logcat.debug("option " + optionType + " exists with " + options.size() + " sub type(s)");
			}
		}

		// convert option list back to an array
		dhcpData.options = new DHCPData.DHCPOption[dhcpOptions.size()];
		// Options are stored as an array so findDHCPParam can search them by type and sub-type.
		dhcpOptions.toArray(dhcpData.options);

		return dhcpData;
	}
	
	private DHCPData.DHCPOption parseDHCPOptionWithoutSubType(short optionType, byte[] optionData){
		return new DHCPData.DHCPOption(optionType, optionData);
	}
	
	//[option][suboption][vendor apecific][suboption][data][vendor apecific]...[data]
    //              [9]    [O-filler]                   [8]      4 bytes
    //[option][size]||[9]:[8]:[4 bytes for sub option]  [9]      [length]  ||    
    //    1       1       1  1             4              1         1    ...


	private ArrayList parseDHCPOptionWithSubType(short optionType, byte[] optionData){
		// Splits an option into a list of sub-options; a failure discards the option's whole list
		// and counts the RDR as invalid, but the RDR itself is still processed. Plain example:
		// bytes {1,3,a,b,c,2,2,x,y} give sub-option 1 with [a,b,c] and sub-option 2 with [x,y].
		ArrayList arrayList = new ArrayList();
		try{
			int index=0;
			boolean lclIsLogCatEnabled = logcat.isDebugEnabled();
			boolean isLogAll = legMBean.isLogAll();
			
			final byte VENDOR_SPECIFIC_SUB_TYPE = (byte)9;
			final byte CISCO_SPECIFIC_SUB_TYPE  = (byte)9;
			
			Logger lclLogcat = this.logcat;
			SyncStatsVar lclinvalidRdrs = this.invalidRdrs;
			
			// Each sub-option needs at least a type byte and a length byte, so fewer than two
			// remaining bytes end the scan.
			while(index+2<=optionData.length){ 					// while option types are available
		 		int subType = optionData[index++];
		 		int length  = optionData[index++];

		 		// Sub-type 9 carries vendor-specific blocks: a four-byte vendor type, a one-byte
		 		// block length, then entries of sub-type byte, length byte and data.
		 		if (subType == VENDOR_SPECIFIC_SUB_TYPE)   //an vendor specific sub type
		 		{
		 			final int startVendorSpecificIndexPosition=index;
		 			final int lclOffset8=0x8;
		 			final int lclOffset16=0x10;
		 			final int lclOffset24=0x18;
		 			final int ff_offset=0xff;
		 			// Another block is read only while its five header bytes fit inside the
		 			// sub-option length measured from its start. Example: bytes
		 			// {9,9,0,0,0,9,4,1,2,d1,d2} give start 2; (2+5)-2=5 fits in 9, vendor type 9,
		 			// block length 4, one entry of sub-type 1 with [d1,d2], and index 11 ends both
		 			// loops.
		 			while((index + 4 +1) - startVendorSpecificIndexPosition <= length) { //while is vendor specific types available
			 			if(lclIsLogCatEnabled)
			 				lclLogcat.debug("Option with Sub index value = " + index);
			 			// Combines four bytes big-endian; the lower three are masked to avoid sign
			 			// extension, and the top byte is shifted into the sign position.
			 			int vendorSpecificType = (optionData[index] << lclOffset24) | (( optionData[index + 1] & ff_offset) << lclOffset16) | (( optionData[index+2] & ff_offset) << lclOffset8) | (optionData[index+3] & ff_offset);
		 				index += 4; //int...
		 		 		int vendorSpecificLength  = optionData[index++]; //get the length of this specific type
		 		 		int startVendorSpecificSubTypeIndexPosition = index;
		 		 		// Entries are read until the consumed bytes reach the block length from
		 		 		// the header.
		 		 		while((index - startVendorSpecificSubTypeIndexPosition) < vendorSpecificLength) {
		 		 			int vendorSpecificSubType = optionData[index++];
		 		 			int vendorSpecificDataLength = optionData[index++];
					 		// The entry data must lie inside the option bytes; otherwise the whole
					 		// option is dropped and the RDR is counted as invalid.
					 		if(index+vendorSpecificDataLength-1 > optionData.length){  // check that the sub option data does not exceed the option data
					 				if(isLogAll){
					 					printVendorSpecificDebugInfo(optionData,startVendorSpecificIndexPosition,index,vendorSpecificType,vendorSpecificLength,vendorSpecificSubType,vendorSpecificDataLength);
							 		}
							 		
					 				lclLogcat.error("could not parse option " + optionType + " - ignoring this option");
					 				lclinvalidRdrs.increaseCount();
					 				return new ArrayList();
					 		}
					 		byte data[]=new byte[vendorSpecificDataLength];
				 	        System.arraycopy(optionData,index,data,0,vendorSpecificDataLength);
				 	        index +=vendorSpecificDataLength;
					 		// Only blocks whose vendor type equals VENDOR_SPECIFIC_SUB_TYPE
					 		// produce options, keyed by option, sub-type, vendor type and vendor
					 		// sub-type; other blocks are consumed and only logged.
					 		if(vendorSpecificType == VENDOR_SPECIFIC_SUB_TYPE){
				 	        	arrayList.add(new DHCPData.DHCPOption(optionType, (short)subType, (short)vendorSpecificType,(short)vendorSpecificSubType, data));
								if(lclIsLogCatEnabled)
									lclLogcat.debug("option " + optionType + ':' + subType + " vendor specific " + vendorSpecificType + ':' + vendorSpecificSubType + " exists , data "+ ArrayUtilities.stringArrayToString(ArrayUtilities.byteArrayToStringArray(data),",")+ ", size=" + length);
					 		}
					 		else{
				 				if( lclIsLogCatEnabled || isLogAll){
					 				StringBuffer strBuff = new StringBuffer();
									strBuff.append("option ");
				 					strBuff.append(optionType);
				 					strBuff.append(':');
				 					strBuff.append(subType);
				 					strBuff.append(" vendor specific ");
				 					strBuff.append(vendorSpecificType);
				 					strBuff.append(':');
				 					strBuff.append(vendorSpecificSubType);
				 					strBuff.append(" is not supported by DHCP, avoid this vendor specific type");
				 					lclLogcat.info(strBuff.toString());
				 				}
				 			}
				 	 	}
				 	}
		 		}
		 		else{
		 			// Plain sub-options must fit entirely in the remaining bytes, or the whole
		 			// option is discarded.
		 			if(index+length > optionData.length){
		 				lclLogcat.error("could not parse option " + optionType + " - ignoring this option");
						lclinvalidRdrs.increaseCount();
						return new ArrayList();
		 			}
				 	byte data[]=new byte[length];
				 	System.arraycopy(optionData,index,data,0,length);
				 	index +=length;
				 	arrayList.add(new DHCPData.DHCPOption(optionType, (short)subType, data));
					if(lclIsLogCatEnabled)
						lclLogcat.debug("option " + optionType + ':' + subType + " exists - size " + length);
		 		}
	 		}
	 		return arrayList;
		}catch(Exception except){
			// Any runtime failure while splitting, such as reading past the array, is treated like
			// a malformed option.
			logcat.error("could not parse option " + optionType + " - ignoring this option", except);
			invalidRdrs.increaseCount();
			return new ArrayList();
		}
	}

	/**
	 * Logged only when log-all is set, at error level; the raw bytes are printed as signed decimal
	 * values separated by spaces and ended with a period.
	 */
	private void printVendorSpecificDebugInfo(byte[] optionData, int startIndexPosition,int index,int vendorSpecificType, int vendorSpecificLength, int vendorSpecificSubType,int vendorSpecificDataLength){
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(" length=");
		strBuf.append(optionData.length);
		strBuf.append(", startIndexPosition=");
		strBuf.append(startIndexPosition);
		strBuf.append(", index=" + index);
		strBuf.append(", vendorSpecificLength=" + vendorSpecificLength);
		strBuf.append(", vendorSpecificSubType=" + vendorSpecificSubType);
		strBuf.append(", vendorSpecificDataLength=" + vendorSpecificDataLength);
		
		strBuf.append(", Data='");
		for (int i=0; i<optionData.length; i++) {
			strBuf.append(optionData[i]);
			if(i+1<optionData.length)
				strBuf.append(' ');
			 else
				strBuf.append('.');
		}
		strBuf.append("' ");
		logcat.error(strBuf.toString());
	}
	
	/** 
	 * FIXME: Code Replication
	 */
	private static final int unsignedByteToInt(byte[] data, int offset){
		return (data[offset] & 0x000000FF);
	}
	
	
	/** 
	 * FIXME: Code Replication
	 */
	private static final long unsignedIntToLong(byte[] data, int offset){
		int val = (data[offset] << 24) & 0xFF000000;
		val |= (data[offset+1] << 16) & 0x00FF0000;
		val |= (data[offset+2] << 8) & 0x0000FF00;
		val |= (data[offset+3]) & 0x000000FF;
		return (val & 0x7FFFFFFF) | (val & 0x80000000L);
	}

	
	/** 
	 * FIXME: Code Replication
	 */
	private static final int signedIntToInt(byte[] data, int offset){
		int val = (data[offset] << 24) & 0xFF000000;
		val |= (data[offset+1] << 16) & 0x00FF0000;
		val |= (data[offset+2] << 8) & 0x0000FF00;
		val |= (data[offset+3]) & 0x000000FF;
		return val;
	}

	
	/** 
	 * Decodes the RDR fields into Integer, Long or byte[] values.
	 */
	public final Object[] getReport(EncodedRDR rdr){
		// Each field is a one-byte type, a four-byte length and the data; the offset moves by 5
		// plus the length. Example: from offset 20 a uint32 field with length 4 has its type at
		// 20, its length at 21 to 24 and its value at 25, and the next field starts at 29.
		int offset = FIRST_FIELD_OFFSET;		// fields start after the RDR header
		int lclUnit8Type = 14;
		int lclUnit32Type = 16;
		int lclStrType = 41;
	 
   
		int numOfFields = rdr.getNumParams();
		Object[] fieldArray = new Object[numOfFields];
		byte[] rawData = rdr.getEncode();

		for(int fieldIdx=0; fieldIdx<numOfFields; fieldIdx++){
			// At least five bytes must remain for the field header; otherwise the RDR is rejected
			// by returning an empty array.
			if(offset < 0 || offset > rawData.length - 5){
				logcat.error("invalid RDR - field " + fieldIdx + " header exceeds the RDR data");
				return new Object[0];
			}
			// The type byte is read unsigned so codes up to 255 compare correctly with the case
			// labels.
			int fieldType = EncodedRDR.unsignedByteToInt(rawData, offset++);
			int fieldLen = EncodedRDR.signedIntToInt(rawData, offset);
			offset += 4;
			// A negative length or one past the end of the data rejects the whole RDR.
			if(fieldLen < 0 || fieldLen > rawData.length - offset){
				logcat.error("invalid RDR - field " + fieldIdx + " length " + fieldLen + " exceeds the RDR data");
				return new Object[0];
			}
   

			// uint8 fields become Integer, uint32 fields become Long and strings stay raw bytes,
			// which are the types parseDHCPData casts each position to.
			switch(fieldType) {
				case 14:	// uint8
					fieldArray[fieldIdx] = new Integer( EncodedRDR.unsignedByteToInt(rawData, offset) );
					break;
				case 16:	// uint32
					fieldArray[fieldIdx] = new Long( EncodedRDR.unsignedIntToLong(rawData, offset) );
					break;
				case 41:	// string
					fieldArray[fieldIdx] = new byte[fieldLen];
					System.arraycopy (rawData,offset,fieldArray[fieldIdx],0,fieldLen);
					break;
				// An unknown type is stored as a descriptive String and its bytes are still
				// skipped using the declared length.
				default: 
					fieldArray[fieldIdx] = "RDR: couldn't decode type " + fieldType;
					break;
			}
			// Advancing by the declared length keeps the next header aligned whatever the field
			// type.
			offset += fieldLen;
		}
		return fieldArray;
	}
	
	
	/**
	 * Handles user logging for login operations
	 * 
	 * @param isSuccess - true if this operation was successful
	 * @param isCPE - true this it's CPE login
	 * @param loginData - login data
	 * @param exceptionMessage - exception message if thrown, null otherwise
	 */
	private void handleLoginUserLog(boolean isSuccess, boolean isCPE, SubscriberLoginData loginData, String exceptionMessage){
		// Successes are logged only with log-all; failures also with log-failures. The device
		// branch avoids mappings because handleAckPacket leaves them null for cable devices.
		if(isSuccess){
			if( legMBean.isLogAll() ){
				if( isCPE )
					UserLog.info( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".loginCPESuccessful", 
		     				new String[]{loginData.subscriberName,loginData.mappings[0],(new Integer(loginData.autoLogoutTime)).toString()}));
				else
					UserLog.info( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".loginCMSuccessful", 
		     				new String[]{loginData.subscriberName}));
			}
		}
		else if( legMBean.isLogFailures() || legMBean.isLogAll() ){
			if( isCPE ){
				UserLog.error( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".loginCPEFailure", 
	     				new String[]{loginData.subscriberName,loginData.mappings[0],exceptionMessage}));
			}
			else{
				UserLog.error( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".loginCMFailure", 
	     				new String[]{loginData.subscriberName,exceptionMessage}));
			}
		}
		return;
	}
	
	
	/**
	 * Handles user logging for logout operations
	 * 
	 * @param isSuccess - true if this operation was successful
	 * @param mapping - the subscriber's mapping
	 * @param exceptionMessage - exception message if thrown, null otherwise
	 */
	private void handleLogoutUserLog(boolean isSuccess, String mapping, String exceptionMessage){
		// The mapping is the IP string that was logged out; exceptionMessage is null when the
		// failure was not caused by an exception.
		if(isSuccess){
			if( legMBean.isLogAll() ){
				UserLog.info( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".logoutSuccessful", 
	     				new String[]{mapping}));
			}	
		}
		else if( legMBean.isLogFailures() || legMBean.isLogAll() ){
			UserLog.info( myLogLogger,userLogFormatter.get(USERLOG_NAME + ".logoutFailure", 
     				new String[]{mapping,exceptionMessage}));

		}
		return;
	}

	
	/**
	 * Retrieves the subscriber name by the associated IP address
	 * @param mapping - the given IP address
	 * @return the subscriber's name
	 */
	private String getSubscriberNameByMapping( String mapping ){
		// Returns null when the SM has no subscriber for the mapping or when the call throws; the
		// exception is logged.
		Object retVal = null;
		try{
			retVal = mbeanServer.invoke( MBeanNames.SMM, 
					"getSubscriberNameByMapping", 
					new Object[] {mapping, new Short((short)0)},
					new String[] { "java.lang.String", "java.lang.short" });
		}catch(Exception except){
			logcat.error("Cannot query SM for subscriber name",except);
		}
		return (String)retVal;
	}
	
	
	/**
	 * Extracts the subscriber Id from the RDR data.
	 * Each option is taken as a string or as hexa, according to isString.
	 * 
	 * @return the subscriber Id, or the fallback result if a required option is missing.
	 */
	public String retreiveSubId(DHCPData dhcpData, DHCPData.DHCPOption[] subId, int fallbackMethod ,boolean[] isString, boolean avoidSubsNameIfMissingOption, String seperator, String ip){
		// Collects one string per configured option, as trimmed text or hex according to isString,
		// then either runs the MBean's regular-expression rules or joins the strings with the
		// separator. Example: values "port1" and "sw7" with separator "-" give "port1-sw7".
		String regData[]= new String[subId.length];
		DHCPData.DHCPOption option = null;
		for (int i = 0; i < subId.length; i++) {
			option = dhcpData.findDHCPParam(subId[i]);
			if (option != null && option.data != null) {
				if (isString[i])
					regData[i] = new String(option.data).trim();
				else
					regData[i] = LegUtils.byteArrayToHexString(option.data);
			} else if (regData.length == 1 || avoidSubsNameIfMissingOption) {
				// A missing option triggers the fallback at once when only one option is
				// configured or the avoid flag is set; otherwise its slot stays null.
				return actionUponFallbackMethod(fallbackMethod, ip);
			} else {
				regData[i] = null;
			}
		}
		// In regular-expression mode the array, null slots included, is handed to the MBean's
		// rules, and their result becomes the id.
		if (legMBean.useRegExp) {
			RegExpUtility.RegExpResult result = legMBean.getRegExpUtility().manipulateString(regData, legMBean.getSubIdRegExpRules());
			return result.result;
		} else{
			StringBuffer subsIdString = new StringBuffer();
			boolean isAdded = false;
			// A null slot is skipped and clears isAdded, so the next value is appended without a
			// separator: ["a", null, "c"] with "-" gives "ac".
			for(int j=0;j<regData.length;j++){
				if (regData[j] != null) {
					if (isAdded)
						subsIdString.append(seperator);
					subsIdString.append(regData[j]);
					isAdded = true;
				} else {
					if (avoidSubsNameIfMissingOption) {
						return actionUponFallbackMethod(fallbackMethod, ip);
					}
					isAdded = false;
				}
			}
			// If no option was found, the result is the empty string rather than null.
			return subsIdString.toString();
		}
	}
	
	private String actionUponFallbackMethod(int fallbackMethod, String ip){
		noSubIdOptionRdrs.increaseCount();
		switch(fallbackMethod){
			case 0:{	// no fallback
				logcat.debug("retreiveSubId: no fallback " + ip);
				return myLoginLogutApi.getSubIdNoFallBack(ip);
			}case 1:{	// fall back to IP
				if(ip!=null){
					logcat.debug("retreiveSubId: falling back to IP as Sub-Id: " + ip);
					return "IP_"+ip;
				}else{
					logcat.warn("retreiveSubId: falling back to IP but it is null");
					return null;
				}
			}default:{
				logcat.warn("retreiveSubId: invalid fallback settings - " + fallbackMethod);
				return null;				
			}
	
		}
	}
	
	/**
	 * The handler flag is read by checkIfLegIsBlocked on every RDR, so disabling it holds new RDRs
	 * and enabling it releases them.
	 */
	public final boolean isRdrHandlerEnable(){
		return enableRdrHandler;
	}
	
	public void enableRdrHandler(){
		enableRdrHandler = true;
	}
	
	public void disableRdrHandler(){
		enableRdrHandler = false;
	}
	
	/**
	 * Blocks the calling RDR thread as long as the RDR handler is disabled.
	 */
	private void checkIfLegIsBlocked(){
		// Polls every 250 ms until the handler is enabled; interrupts do not end the wait, and the
		// block and release are each logged once per RDR.
		boolean isFirst = true;
		boolean wasBlock = false;
		final int lclSleepTime = 250;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		while(!enableRdrHandler){
			if(isFirst){
				logcat.info("Blocking RDR Thread " + Thread.currentThread().getName());
				wasBlock = true;
				isFirst = false;
			}
			try{
				if(isDebugEnabled) logcat.debug(Thread.currentThread().getName() + " is going to sleep.");
				Thread.sleep(lclSleepTime);
			}catch(InterruptedException e){
				// keep waiting until the handler is enabled
			}
		}
		if(wasBlock){
			logcat.info("Releasing RDR Thread " + Thread.currentThread().getName());
		}
	}
	
	/**
	 * Queues the data if its giaddr already has a queue of delayed RDRs.
	 * @return true if the data was queued
	 */
	private boolean checkIfGiaddrBlock(long giaddrValue, ExtendedDHCPData dhcpData){
		// Returns true only when the feature is enabled and the giaddr already has a queue and the
		// insert succeeded; the caller then stops handling the RDR.
		if(!isBlockGiaddrFeatureEnable)
			return false;
		// Holding the map lock during the insert keeps the delayed-login thread from removing the
		// queue between lookup and add.
		synchronized(giaddToObjectFifo){
			Object obj = giaddToObjectFifo.get(new Long(giaddrValue));
			if(obj == null)
				return false;
			ObjectFIFO objFifo = (ObjectFIFO) obj;
			return insertDataToQueue(dhcpData, giaddrValue, objFifo);
		}
	}

	
	/**
	 * Talks to the SMM agent MBean with positional parameters, packing IP mappings into parallel
	 * address and mask arrays; errors come back either as an exception or as "errorCodes" in the
	 * reply.
	 */
	class SCELoginLogutApi implements LoginLogutApi{
		
		public String toString()								{ return super.toString(); }

		public boolean login( SubscriberLoginData loginData, boolean isCPE){
			boolean isSuccess = true;
			String exceptionMessage = null;
			
			try{
				// prepare the subscriber mappings
				IpRange ipRanges[] = IPUtilities.parseToRanges(loginData.mappings);
				long ips[] = null;
				long masks[] = null;
				// A null range result leaves both arrays null, and they are passed on as null.
				if (ipRanges != null){
					// create packed arrays from the given addresses
					ips = new long[ipRanges.length];
					masks = new long[ipRanges.length];
					for (int i=0; i<ipRanges.length; i++){
				    	ips[i] = ipRanges[i].getIpAddr ();
				    	masks[i] = ipRanges[i].getIpMask ();
					}
				}
				// The lease time from option 51 is widened to long to match the last entry of
				// SCE_LOGIN_SIGNATURE.
				long autoLogoutTime = (long)loginData.autoLogoutTime;
				// Positions must match SCE_LOGIN_SIGNATURE one for one; a device login has null
				// mappings, so its address and mask arrays are null.
				Object params[] =
				{	loginData.subscriberName,						// principal name
					loginData.propertyKeys,							// property (user data) keys
					loginData.propertyValues,						// property (user data) values
					null,											// packages
					null,											// optional resources
					new Integer( 255 ),								// device-type
					ips,											// IP addresses
					masks,											// IP masks
					null,											// ANI
					null,											// DNIS
					Boolean.TRUE,									// failIfLoggedIn
					Boolean.FALSE,									// log login binding
					Boolean.FALSE,									// log old binding
					Boolean.TRUE,									// use auto logout
					new Long(autoLogoutTime)
				};
				
				Arguments reply =
					(Arguments)mbeanServer.invoke(MBeanNames.SMM_AGENT, "login", params, SCE_LOGIN_SIGNATURE );
				// Only the first error code's description is logged, but any reported error marks
				// the login as failed.
				if (reply != null && reply.containsKey( "errorCodes" ) ){
					Object codes = reply.get( "errorCodes" );
					Object errors[] = (Object[])codes;
					logcat.error( ((ErrorCode)errors[0]).getDescription() );
					isSuccess = false;
				}
			}catch(Exception except){
				exceptionMessage = Exceptions.getRootMessage(except);
				logcat.error("could not login subscriber", except);
				isSuccess = false;
			}
			handleLoginUserLog(isSuccess, isCPE, loginData, exceptionMessage);
			return isSuccess;
		}
		
		
		/**
		 * The domain argument is not used by this implementation; the logout is by IP range only.
		 */
		public boolean logout(String mapping, String domain){
			boolean isSuccess = true;
			String exceptionMessage = null;
			Object params[];
			// Need to convert the String array to a long array of from (addr, mask)
			IpRange ipRanges[] = IPUtilities.parseToRanges(new String[]{mapping});
			long ips[] = null;
			long masks[] = null;
			if (ipRanges != null){
				// create packed arrays from the given addresses
				ips = new long[ipRanges.length];
				masks = new long[ipRanges.length];
				for (int i=0; i<ipRanges.length; i++){
			    	ips[i] = ipRanges[i].getIpAddr ();
			    	masks[i] = ipRanges[i].getIpMask ();
				}
			}
			
			try{
				// make an MBean call to log out the given mapping
				params = new Object[]{null, Boolean.FALSE, Boolean.TRUE, ips, masks, null};
				// Positions follow SCE_LOGOUT_SIGNATURE: no reason, no RADIUS disconnect, SNMP
				// trap on, the ranges, and no user-data keys.
				mbeanServer.invoke( MBeanNames.SMM_AGENT, "logout", params, SCE_LOGOUT_SIGNATURE);
			}catch(Exception except){
				exceptionMessage = Exceptions.getRootMessage(except);
				logcat.error("Cannot perform logout", except);
				isSuccess = false;
			}
			handleLogoutUserLog(isSuccess, mapping, exceptionMessage);
			return isSuccess;
		}
		

		/**
		 * Returns Subscriber Name mapped to the given IP address, without 
		 * use of fallback methods.
		 * 
		 * @param ip - the given IP address
		 * 
		 * @return the Subscriber Name, or <code>null</code> if the Subscriber
		 * 			was not found.
		 */
		
		public String getSubIdNoFallBack(String ip) {
			// Only the first range is queried; a name is returned only when the reply reports
			// "found" as true.
			try{
				Object params[];
				IpRange ipRanges[] = IPUtilities.parseToRanges( new String[]{ip});
				if(ipRanges.length <= 0){
					return null;
				}
				params = new Object[]{ new Long(ipRanges[0].getIpAddr()), new Long( ipRanges[0].getIpMask() )};
				Arguments arg = (Arguments)mbeanServer.invoke(MBeanNames.FUNCTIONALITY, "PRT_findIpRange",params, new String[]{"long","long"});
				logcat.info(String.valueOf(arg));
				if(arg!=null && arg.getAsBoolean("found"))
					return arg.getAsString("partyName");
				else
					return null;
			}catch(Exception except){
				logcat.error("Cannot perform PRT_findIpRange",except);
				return null;
			}
		}
		
	} // SCELoginLogutApi
	
	
	
	
	
	
	/**
	 * Delegates to the SMM MBean, passing the login data object whole and logging out by mapping
	 * within the domain.
	 */
	class SMLoginLogutApi implements LoginLogutApi{
		
		public String toString()								{ return super.toString(); }

		
		public boolean login( SubscriberLoginData loginData, boolean isCPE){
			boolean isSuccess = true;
			String exceptionMessage = null;
			try{
				// The third argument passes the current SNMP BG setting of the enclosing listener.
				mbeanServer.invoke( 
					MBeanNames.SMM, 
					"loginForLeg", 
					new Object[] {loginData,new Boolean(false),new Boolean (isEnableSnmpBg())},
					new String[] { "com.lorsaza.management.smm.SubscriberLoginData", 
					"java.lang.boolean","java.lang.boolean" });
			}catch(Exception except){
				exceptionMessage = Exceptions.getRootMessage(except);
				logcat.error("could not login subscriber", except);
				isSuccess = false;
			}
			handleLoginUserLog(isSuccess, isCPE, loginData, exceptionMessage);
			return isSuccess;
		}
		
		
		public boolean logout(String mapping, String domain){
			boolean isSuccess = true;
			String exceptionMessage = null;
			try{
				// Mapping type 0 is also used by getSubscriberNameByMapping for IP lookups.
				mbeanServer.invoke( 
					MBeanNames.SMM, 
					"logoutByMapping", 
					new Object[] { mapping, new Short( (short)0 ), domain },
					new String[] { "java.lang.String", "java.lang.short", "java.lang.String" });
			}catch(Exception except){
				exceptionMessage = Exceptions.getRootMessage(except);
				logcat.error("Cannot perform logout", except);
				isSuccess = false;
			}
			handleLogoutUserLog(isSuccess, mapping, exceptionMessage);
			return isSuccess;
		}
			

		/**
		 * Returns Subscriber Name mapped to the given IP address, without 
		 * use of fallback methods.
		 * 
		 * @param ip - the given IP address
		 * 
		 * @return the Subscriber Name, or <code>null</code> if the Subscriber
		 * 			was not found.
		 */
		public String getSubIdNoFallBack(String ip) {
			// Looks up the SM mapping for the IP through the enclosing listener's MBean call.
			return getSubscriberNameByMapping( ip );
		}

	} // SMLoginLogutApi

	/**
	 * Replays one device's parked ACKs on its own thread: drains the queues, removes their giaddr
	 * entries so new RDRs stop being diverted, then drains again to catch data added in between.
	 */
	class DHCPLoginDelayedRdrMsg implements Runnable{
		
		public String toString(){return "DHCPLoginDelayedRdrMsg for device "+deviceName;}
		/**
		 * The counters are only written by processLoginOnRdrsInQueue and reported at the end of
		 * run when log-all is on.
		 */
		HashSet giaddrValues = null;
		String deviceName = null;
		int numOfProcessedHoldMessages = 0;
		int numOfFailedHoldMessages = 0;
		/**
		 * Holds each drained queue so run can find other giaddr keys that point to the same queue.
		 */
		private HashSet processedQueue = new HashSet();
		public DHCPLoginDelayedRdrMsg(String _deviceName, DeviceGiaddInfo startGiaddrInfo, DeviceGiaddInfo endGiaddrInfo){
			logcat.info("Called to RdrDHCPLoginDelayedRdr for device " + _deviceName);
			// Merging both sets covers giaddr values added to the device between the first delay
			// and the end of the sync.
			giaddrValues = startGiaddrInfo.getGiaddrSet(); 
			giaddrValues.addAll(endGiaddrInfo.getGiaddrSet());
			if(!startGiaddrInfo.getDeviceName().equals(endGiaddrInfo.getDeviceName())){
				logcat.error("DHCPLoginDelayedRdrMsg, getting DeviceGiaddInfo related to different device: " + startGiaddrInfo.getDeviceName() + " and " + endGiaddrInfo.getDeviceName());	
			}
			deviceName = _deviceName;
		}
		
		public void run(){
			logcat.info("Starting to perform login operations for device " + deviceName);
			
			//1st process messages in queue and perform login if needed
			processLoginOnRdrsInQueue();
			
			//2nd remove all queues related to giaddrValues
			//Add lock on giaddToObjectFifo
			HashMap lclGiaddToObjectFifo = giaddToObjectFifo;
			// Under the same lock used by insertMessageToQueue and checkIfGiaddrBlock, so no RDR
			// is added to a queue while its keys are being removed.
			synchronized(giaddToObjectFifo){
				Iterator giaddrIter = giaddrValues.iterator();
				ObjectFIFO removeObject = null;
				Long giaddrValue = null;	
				while(giaddrIter.hasNext()){
					giaddrValue = (Long) giaddrIter.next();
					removeObject = (ObjectFIFO) lclGiaddToObjectFifo.remove(giaddrValue);
					if(removeObject==null){
						logcat.warn("Failed to find ObjectFIFO for giaddr " + IPUtilities.ipLongToString(giaddrValue.longValue()));
					}
				}
				
				//Now remove all other giaddr which are related to other device and are related to same ObjectFifo
				giaddrIter = lclGiaddToObjectFifo.keySet().iterator();
				// Keys are collected first and removed after the scan, since removing while
				// iterating over the key set would break the iterator.
				ArrayList toRemove = new ArrayList();
				Long giaddrKey = null;
				while(giaddrIter.hasNext()){
					giaddrKey = (Long) giaddrIter.next();
					if(processedQueue.contains(lclGiaddToObjectFifo.get(giaddrKey))){
						toRemove.add(giaddrKey);
					}
				}
				
				int toRemoveSize = toRemove.size();
				for(int i=0;i<toRemoveSize;i++){
					lclGiaddToObjectFifo.remove(toRemove.get(i));
				}
			}
			
			// The second drain handles data queued after the first drain but before the keys were
			// removed; the keys are gone by now, so new RDRs take the normal path.
			processLoginOnRdrsInQueue();
			if(legMBean.isLogAll()){
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("End to perform login operations for device ");
				strBuf.append(deviceName);
				strBuf.append(", login count=");
				strBuf.append(numOfProcessedHoldMessages);
				strBuf.append(", Failed login count=");
				strBuf.append(numOfFailedHoldMessages);
				logcat.info(strBuf.toString());
			}
		}
		
		/**
		 * Several giaddr values can share one queue, so the first lookup drains it and later
		 * lookups find it empty.
		 */
		private void processLoginOnRdrsInQueue(){
			if( logcat.isDebugEnabled() )
				logcat.debug("In processLoginOnRdrsInQueue");
			ExtendedDHCPData dhcpData = null;
			//go over all giaddr and process pending messages
			Iterator iter = giaddrValues.iterator();
			ObjectFIFO tmpQueue = null;
			HashMap tmpGiaddToObjectFifo = giaddToObjectFifo;
			HashSet tmpProcessedQueue = processedQueue;
			int lclNumOfProcessedHoldMessages = numOfProcessedHoldMessages;
			int lclNumOfFailedHoldMessages = numOfFailedHoldMessages;
			while(iter.hasNext()){
				// Keys removed by run yield null here and are skipped, which is why the second
				// drain can reach a queue only through processedQueue-free lookups of remaining
				// keys.
				tmpQueue = (ObjectFIFO) tmpGiaddToObjectFifo.get(iter.next());
				if(tmpQueue == null) continue;
				tmpProcessedQueue.add(tmpQueue);
				while(!tmpQueue.isEmpty()){
					try{
						dhcpData = (ExtendedDHCPData) tmpQueue.remove();
						// false prevents the data from being parked again; the login goes ahead
						// even without vlinks and counts as a login without vlink.
						internalHandle(dhcpData,false);
						lclNumOfProcessedHoldMessages++;
					}catch(Exception e){
						// counted as a failed hold message
						lclNumOfFailedHoldMessages++;
					}
				}
			}
			// Counts accumulate across both drains of one run.
			numOfProcessedHoldMessages = lclNumOfProcessedHoldMessages;
			numOfFailedHoldMessages = lclNumOfFailedHoldMessages;
		}
	} // DHCPLoginDelayedRdrMsg
	
	
	/**
	 * Handles calling to login API (and implement it).
	 */
	interface LoginLogutApi{
		/**
		 * login returns false on failure after writing the user log itself; getSubIdNoFallBack
		 * returns null when no subscriber is mapped to the IP.
		 */
		public boolean login( SubscriberLoginData loginData, boolean isCPE);
		public boolean logout(String mapping, String domain);
		public String getSubIdNoFallBack(String ip);
	} // LoginLogutApi
	
	///////////////////////////////////////////////////////////////////////
	// member data
	///////////////////////////////////////////////////////////////////////

	private LoginLogutApi	myLoginLogutApi = null;
	/**
	 * Read by handleAckPacket on every ACK and changed through setVlinkAssociationRequired.
	 */
	private boolean		isVlinkAssociationRequired = false;
	private boolean		isSM = false;          			    // true if SM is configured
	private String      myLogLogger = "DHCP";
	private boolean 	isDynamicDeviceCreationEnabled = false; 
	
	private SubscriberLogonCustomizer pkgHandler = null;       // the package handler
	private MBeanServer mbeanServer = null;					    // the MBean server
	private RdrDhcpLegMBean legMBean = null;
	/**
	 * Rate-limited writer for block, delay and no-mappings messages.
	 */
	FlowControlMessagesBase msgOperationFlowControl = null;
	
	private boolean isBlockGiaddrFeatureEnable = true;
	
	/**
	 * Maps a Long giaddr to the device ObjectFIFO its RDRs are parked in; guarded by its own
	 * monitor.
	 */
	private HashMap giaddToObjectFifo = null;
	/**
	 * Maps a queue name built from the device name to its ObjectFIFO, so each device reuses one
	 * queue.
	 */
	private HashMap queueNameToObjectFifo = null;
	/**
	 * Maps a device name to the DeviceGiaddInfo recorded when its first RDR was parked;
	 * deviceSyncIsDone removes the entry when it starts the replay.
	 */
	private HashMap deviceToGiaddrInfo = null;
	/**
	 * Maps a dotted giaddr to the dotted device IP used for the "giaddr" custom property; guarded
	 * by its own monitor.
	 */
	private HashMap<String, String> giadderToDeviceIp = new HashMap<String, String>(); 
	/**
	 * One of RdrDhcpLegMBean.GIADDR_IP_VALUES, choosing how the "giaddr" custom property is
	 * filled.
	 */
	private String giaddrIp = null;
	private boolean isEnableSnmpBg = false;
	private LoginHandler loginHandler = null;
	/**
	 * Created in the constructor and reported by getCounters.
	 */
	SyncStatsVar receivedRdrs;
	SyncStatsVar invalidRdrs;
	SyncStatsVar noSubIdOptionRdrs; // number of RDRs without the sub-id option
	SyncStatsVar loginRdrs;
	SyncStatsVar logoutRdrs;
	SyncStatsVar loginErrorRdrs;
	SyncStatsVar logoutErrorRdrs;
	StatsVar deviceLoginWithoutVlink;
	StatsVarObjectFifo delayedLoginsStats;

	/**
	 * False until enableRdrHandler is called unless the constructor enables it, so RDR threads
	 * wait in checkIfLegIsBlocked.
	 */
	private boolean enableRdrHandler = false;
	/**
	 * Long giaddr values already registered through setMappingsForIp; guarded by its own monitor.
	 */
	private HashSet knownGiaddr = new HashSet();

	
	public static final byte LEASE_TIME_OPTION = 51; // translates to 0x33
	public static final byte RELAY_AGENT_INFORMATION_OPTION = 82;
	public static final byte REMOTE_ID_SUB_OPTION = 2;
	
	private static final String USERLOG_NAME = "RdrDhcpLeg";
	private static final String USER_LOG_PROPERTY_FILE = "com.lorsaza.management.leg.userlog.rdrdhcp";
	
	/**
	 * Formats the user log messages
	 */
	private CustomUserLogMessages userLogFormatter = new CustomUserLogMessages(USER_LOG_PROPERTY_FILE);
	
	public static final DHCPData.DHCPOption RELAY_AGENT_REMOTE_ID_OPTION =
		new DHCPData.DHCPOption( RELAY_AGENT_INFORMATION_OPTION, REMOTE_ID_SUB_OPTION );
	/**
	 * Sub-type -1 matches how parseDHCPData stores options without sub-types, so findDHCPParam can
	 * locate option 51.
	 */
	public static final DHCPData.DHCPOption LEASE_TIME_OPTION_OBJ = 
		new DHCPData.DHCPOption( LEASE_TIME_OPTION, (short) -1 );
	
	/**
	 * DHCP data extended with the DHCP message type.
	 */
	private static final class ExtendedDHCPData extends DHCPData{
		public String 		toString()					{ return super.toString(); }
		
		/**
		 * Set from RDR field 5 by parseDHCPData; internalHandle acts only on 5 and 7.
		 */
		public int messageType = 0;
	} // ExtendedDHCPData
	
	
	/**
	 * Static, so all listener instances log to one logger.
	 */
	private static Logger logcat = Logger.getLogger(RdrDhcpListener.class);
	
	/**
	 * @return the giaddrIp
	 */
	public String getGiaddrIp() {
		return giaddrIp;
	}

	/**
	 * @param giaddrIp the giaddrIp to set
	 */
	public void setGiaddrIp(String giaddrIp) {
		// Read by handleAckPacket on each ACK, so a change applies to later ACKs only.
		this.giaddrIp = giaddrIp;
	}

	/**
	 * @return the isEnableSnmpBg
	 */
	public boolean isEnableSnmpBg() {
		return isEnableSnmpBg;
	}

	/**
	 * @param isEnableSnmpBg the isEnableSnmpBg to set
	 */
	public void setEnableSnmpBg(boolean isEnableSnmpBg) {
		// Also read by SMLoginLogutApi.login and by the vlink check, which is skipped while SNMP
		// BG is on.
		this.isEnableSnmpBg = isEnableSnmpBg;
	}

	/**
	 * @return the loginHandler
	 */
	public LoginHandler getLoginHandler() {
		return loginHandler;
	}

	/**
	 * @param loginHandler the loginHandler to set
	 */
	public void setLoginHandler(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
		// A warning only; with a null handler the SNMP BG queueing in handleAckPacket is skipped.
		if(isEnableSnmpBg && this.loginHandler == null){
			logcat.warn(" No login handler to set while snmp bg is enabled. Check if VLM is enabled");
		}
	}
	
}
