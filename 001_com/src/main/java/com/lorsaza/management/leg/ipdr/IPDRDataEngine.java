package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberAttributesLoginData;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class IPDRDataEngine
{
	/**
	 * When true, the main login path records each newly seen CMTS IP in knownGiaddr and asks
	 * legMBean.setMappingsForIPDRIp to set up its mappings once.
	 */
	private boolean isVlinkAssociationRequired	= false;
	private boolean isSM						= false;
	

	private boolean isDynamicDeviceCreationEnabled	= false;
	private boolean isBlockGiaddrFeatureEnable = true;
	/**
	 * Converts IPDR data into package properties: one overload enriches a SubscriberLoginData on
	 * the live path, the other returns SNMP-derived vlink mappings for the delayed queues.
	 */
	private SubscriberLogonCustomizer pkgHandler = null;

	private MBeanServer	mbeanServer  = null;
	
	/**
	 * While this is false, checkIfLegIsBlocked holds every collector thread in 250 ms sleeps;
	 * processIpdrMessages and sleepIPDRCollector flip it.
	 */
	private boolean handleIPDRMessages		= true;
	
	private long snmp_timeout					= 0;
	/**
	 * Static, so every engine instance sees the same value; together with isSNMPTrapEnabled it
	 * decides whether a CM with missing vlink ids goes to the primary or the retry queue, and
	 * which queue's counters are charged.
	 */
	public static boolean snmp_for_BG					= false;
	public static boolean isSNMPTrapEnabled = false;
	private boolean enable_bulk_query			= false;
	private int bulk_query_size					= 20;
	public long bulk_query_time_interval		= 1000;
	public int time_interval_to_query_partial_vlink_subs	= 0;
	/**
	 * 900000 ms. A retry-queue entry is handed to the delayed login handler only once the current
	 * time is past its stored timestamp plus this value.
	 */
	public long retry_query_data_wait_time		= 1000 * 60 * 15; //15 minutes
	
	
	
	/**
	 * CMTS IPs whose records log in without any IPv4 or IPv6 mapping; a device also present in
	 * ignoreIpDevices_Logout has its logout records dropped entirely.
	 */
	private Set<String> ignoreIpDevices		= new HashSet<String>();
	private Set<String> ignoreIpDevices_Logout = new HashSet<String>();
	/**
	 * Maps a CMTS IP to the prefix text appended after "/" to form an IPv6 mapping; a CMTS with no
	 * entry gets the text "null" after the slash, as StringBuilder appends it.
	 */
	private Map<String, String> ipv6Prefixes	= new HashMap<String, String>();
	private boolean enable_ipv6				= false;
	public static boolean enable_bg_query_on_cpe = false;
	private boolean enableZoneSubscriber = false;
	/**
	 * Keys are IP range strings parsed with IPUtilities.parseToRanges, values are suffixes
	 * appended to the subscriber id when the record's IPv4 address falls in that range; setZoneMap
	 * refills this same map instance.
	 */
	private HashMap<String, String> zoneMap = new HashMap<String, String>();
	
	/**
	 * Exact address strings that are never sent as subscriber mappings, checked with contains
	 * against the decoded IPv4 text; the IPv6 list is checked against the raw IPv6 field.
	 */
	private ArrayList<String> ignoreSubscribeIPv4List = new ArrayList<String>();
	private ArrayList<String> ignoreSubscribeIPv6List = new ArrayList<String>();
	
	/**
	 * Field holding several hexadecimal IPv4 addresses joined by a per-CMTS separator, read only
	 * in CPE mode when the single-address field is absent.
	 */
	private final String CPE_IP_ADDRESSLIST									= "CpeIpv4AddrList";
	
	
	private IPDRLegMBean legMBean												= null;
	private final String REC_TYPE 										= "RecType";
	private final String IP_ADDRESS 									= "CmIpv4Addr";
	private final String CPE_IP_ADDRESS 								= "CpeIpv4Addr";
	private final String CM_IPV6_ADDRESS 								= "CmIpv6Addr";
	private final String CPE_IPV6_ADDRESS								= "CpeIpv6Addr";
	private final String CMTS_NODE_NAME									= "CmtsNodeName";
	private final String MAC_DOMAIN										= "CMMacAddress";
	private static final String IPV6_PREFIX_SEPARATOR					= "/";
	/**
	 * An IPv4 equal to this string skips the IPv4 login call, while the IPv6 login for the same
	 * record still runs.
	 */
	private final String IGNORE_DEFAULT_IPV4 = "0.0.0.0";
	private final String IGNORE_DEFAULT_IPV6 = "0:0:0:0:0:0:0:0";
	public static final String QUEUE_KEY								= "inqueue";
	public static final String PRIMARY_QUEUE							= "primary_queue";
	public static final String RETRY_QUEUE								= "retry_queue";
	/**
	 * Subscriber property names for the up and down vlink ids; several methods below use the same
	 * names as literals.
	 */
	public static final String UP_VLINK_POLICY_NAME						= "upVlinkId";
	public static final String DOWN_VLINK_POLICY_NAME					= "downVlinkId";
	
	private static Logger logcat = Logger.getLogger(IPDRDataEngine.class);
	
	public static final String STATS_IPDR_LEG = "IPDRLeg";
	public static final String STATS_RECEIVED_MESSAGES = "IPDRLeg.receivedMessages";
	public static final String STATS_INVALID_MESSAGES = "IPDRLeg.invalidMessages";
	public static final String STATS_NO_SUBID_MESSAGES = "IPDRLeg.noSubIdOptionMessages";
	public static final String STATS_LOGIN_MESSAGES = "IPDRLeg.loginMessages";
	public static final String STATS_LOGOUT_MESSAGES = "IPDRLeg.logoutMessages";
	public static final String STATS_LOGIN_ERROR_MESSAGES = "IPDRLeg.loginErrorMessages";
	public static final String STATS_LOGOUT_ERROR_MESSAGES = "IPDRLeg.logoutErrorMessages";
	public static final String STATS_INTERIM_MESSAGES = "IPDRLeg.interimMessages";
	public static final String STATS_TOPOLOGY_MESSAGES = "IPDRLeg.topologyMessages";
	public static final String STATS_CM_STATUS_LOGOUT_MESSAGES = "IPDRLeg.cmStatusLogOutMessages";
	public static final String STATS_CM_STATUS_LOGIN_MESSAGES = "IPDRLeg.cmStatusLoginMessages";
	public static final String STATS_CPE_TYPE_LOGOUT_MESSAGES = "IPDRLeg.cpeStatusLogOutMessages";
	public static final String STATS_CPE_TYPE_LOGIN_MESSAGES = "IPDRLeg.cpeStatusLoginMessages";
	public static final String STATS_SAMIS_LOGIN_MESSAGES = "IPDRLeg.samisLoginMessages";

	// variable contains the Ip_key for the associated CMTS
	String ip_key;
	/**
	 * Field read as the subscriber IPv6 address; unlike the IPv4 key it is set only from the
	 * CM/CPE mode and never overridden per CMTS.
	 */
	String ipv6_key;
	

	//Logging levels......
	private Map<String,HashSet<Integer>> loggerLevel=new HashMap<String,HashSet<Integer>>();
	
	
	/**
	 * Level codes kept per device IP in loggerLevel; canPrint gives LEVEL_WE both level 4 and
	 * level 5 messages, not level 3, and LEVEL_PRINTALL every level.
	 */
	public static final int LEVEL_NOLOGGING=0;
	public static final int LEVEL_INFO=1;
	public static final int LEVEL_DEBUG=2;
	public static final int LEVEL_WARN=3;
	public static final int LEVEL_ERROR=4;
	public static final int LEVEL_WE=5;
	public static final int LEVEL_PRINTALL=6;
	public static final int LEVEL_FATAL=7;
	
	/**
	 * Returned when level logging is off or a device has no level set; the instance initializer
	 * below adds LEVEL_NOLOGGING on every construction, and the set still ends up with one
	 * element.
	 */
	public static final Set<Integer> NoLogger=new HashSet<Integer>();
	{
		NoLogger.add(LEVEL_NOLOGGING);
		Collections.unmodifiableSet(NoLogger);
	}
	
	/**
	 * Bounded queue of pending IPDR maps: internalHandle with the isSM flag adds to it and the
	 * endless loop started by IPDRHandleMsg's no-argument constructor removes from it.
	 */
	ObjectFIFO objectFIFO;
	private ProxyHandler	ph;
	HashMap exporterList = new HashMap();
	
	private static final String CMTS_IP 	= "CmtsIpv4Addr";
	/**
	 * insertDataToQueue accepts a put while size is at most 100000, so a single device queue can
	 * grow to 100001 entries before inserts are refused.
	 */
	private static final int IPDR_MESSAGES_QUEUE_SIZE = 100000;
	/**
	 * A vlink property whose value renders as this text is treated the same as a missing property
	 * when deciding whether to re-query a CPE's CM.
	 */
	public static final String DEFAULT_PKG_PROPERTY_VALUE = "0";
	public static final String CM_MAC_ADDRESS = "CmMacAddr";
	public static final String CPE_MAC_ADDRESS = "CpeMacAddr";
	/**
	 * CM MAC address to package properties captured from DOCSIS 2.0 CM status records; later CPE
	 * records behind the same CM get the properties they lack merged in from here.
	 */
	HashMap<String,HashMap> CPE_CM_Mappings  	= new HashMap<String,HashMap>();
	public static final String DOCSIS_TYPE_2_0 = "docsis20";
	public static final String DOCSIS_TYPE_3_0 = "docsis30";
	public static final String SERVICE_FLOW_DIRECTION_KEY = "ServiceDirection";
	public static final String DOWNSTREAM_SERVICE_FLOW_ID = "CmtsRcsId";
	public static final String UPSTREAM_SERVICE_FLOW_ID = "CmtsTcsId";
	public static final String SERVICE_FLOW_SET = "ServiceFlowChSet";
	
	public static final int UPSTREAM_FLOW_DIRECTION = 2;
	public static final int DOWNSTREAM_FLOW_DIRECTION = 1;
	
	
	/**
	 * Leaves the queue, giaddr and statistics maps null and sets no mbeanServer or pkgHandler, so
	 * the message, queue and statistics methods need the full constructor instead.
	 */
	public IPDRDataEngine(IPDRLegMBean legMBean)
	{
		
		giaddToObjectFifo = null;
		queueNameToObjectFifo = null;
		queueNameToObjectFifo_retry = null;
		queueNameToQueueStats = null;
		delayedLoginHandlersThreadPool = new HashMap<String, IPDRDelayedLoginHandler>();
		
		deviceToGiaddrInfo = null;
		knownGiaddr = new HashSet();
		cmtsIPDRStatisticsMap = null;
		so = null;
		smmApi = null;
		this.legMBean = legMBean;
	}
	
	/**
	 * Creates every map and the objectFIFO of the given capacity, and picks the CM or CPE address
	 * fields from legMBean.cmMode(); init must follow to set the connection and start the consumer
	 * thread.
	 */
	public IPDRDataEngine(SubscriberLogonCustomizer myPkgHandler,
			MBeanServer mbeanServer,
			IPDRLegMBean legMBean,
			boolean isReceiveIpdrMessages,
			boolean isVlinkAssociationRequired,
			int queueSize)
	{
		this.mbeanServer = mbeanServer;
		this.pkgHandler = myPkgHandler;
		this.legMBean = legMBean;
		this.handleIPDRMessages = isReceiveIpdrMessages;
		this.isVlinkAssociationRequired = isVlinkAssociationRequired;
		objectFIFO = new ObjectFIFO(queueSize,true);
		
		giaddToObjectFifo = new HashMap();
		deviceToGiaddrInfo = new HashMap();
		queueNameToObjectFifo = new HashMap<String, HashMap<String,Long>>();
		queueNameToObjectFifo_retry = new HashMap<String, HashMap<String,Long>>();
		queueNameToQueueStats = new HashMap<String, QueueStatistics[]>();
		
		cmtsIPDRStatisticsMap = new HashMap();
		
		// CM mode reads the modem's own addresses, otherwise the CPE addresses are used as
		// subscriber mappings.
		if(legMBean.cmMode()){
			ip_key = IP_ADDRESS;
			ipv6_key = CM_IPV6_ADDRESS;
		}else{
			ip_key = CPE_IP_ADDRESS;
			ipv6_key = CPE_IPV6_ADDRESS;
		}
	}

	

	/**
	 * Installs the SMM connection through setConnectionObject, replaces exporterList and resets
	 * ip_key to the mode default, undoing any per-CMTS override left by earlier messages. With
	 * isSM true it also starts the objectFIFO consumer thread, and each such call starts one more
	 * thread.
	 */
	public void init(ProxyHandler so,HashMap exporterList,boolean isSM)
	{
		
		this.setConnectionObject(so);
		this.exporterList = exporterList;
		if(legMBean.cmMode()){
			ip_key = IP_ADDRESS;
			ipv6_key = CM_IPV6_ADDRESS;
		}else{
			ip_key = CPE_IP_ADDRESS;
			ipv6_key = CPE_IPV6_ADDRESS;
		}
		if (logcat.isDebugEnabled())
			logcat.debug(ip_key + " : is the ip association ");
		if(isSM){
			// Only the constructor's side effect is needed: it starts a thread that loops on
			// processMessage; the object itself is not kept.
			new IPDRHandleMsg();
		}
		
		
		
	}
	
	/**
	 * Leaves legMBean, the queue maps and the statistics maps null; only fields with initializers
	 * are set.
	 */
	public IPDRDataEngine()
	{
	}
	/**
	 * Delayed-login path for a batch of subscriber id to queued time. pkgHandler.convert returns
	 * per id an Integer[] indexed by SnmpQueryBrowser's UPSTREAM_MAPPING and DOWNSTREAM_MAPPING; a
	 * value above zero counts as present. Complete pairs are counted as successes, incomplete ones
	 * are counted by what is missing and, when they came from the primary queue, moved to the
	 * retry queue. Any id with at least one vlink is fetched from SMM, stripped of IP ranges,
	 * given the vlink properties and logged in again.
	 */
	public void handleLoginData(HashMap<String, Long> ipdrDataMap,String deviceIp,boolean primaryQueue){
		String subId = "";
		int autoLogoutTime = legMBean.getSubscriberAgingTimeout();
		// Takes the default isMappingAdditive of a fresh SubscriberLoginData rather than a
		// configured value.
		boolean isMappingAdditive = new SubscriberLoginData().isMappingAdditive;
		
		QueueStatistics queueStatistics = getDeviceQueueStatistics(deviceIp,primaryQueue);
		
		HashMap<String,Integer[]> pkgIds = pkgHandler.convert(ipdrDataMap.keySet().toArray(new String[ipdrDataMap.size()]),deviceIp,primaryQueue);
			
		Set<String> keys = ipdrDataMap.keySet();
			Iterator<String> iter = keys.iterator();
			// Every id in the batch is counted as processed up front, before its mapping is
			// examined.
			for(int i=0;i < keys.size();i++){
				queueStatistics.numberOfMessagesProcessed.increaseCount();
			}
		if(pkgIds.size() < 0){
			logcat.debug("Unable to retrive mapping through SNMP query.");
			while(iter.hasNext()){
				queueStatistics.totalUpDownVlinkIdMissing.increaseCount();
				if(primaryQueue){
					subId = iter.next();
					insertMessageToQueue(deviceIp,subId,ipdrDataMap.get(subId),true);
				}
			}
			return;
		}
		
			Integer[] cmMapping = null;
			
		while(iter.hasNext()){
			try {
				boolean isUpVlinkExist = false;
				boolean isDownVlinkExists = false;
				subId = iter.next();
				cmMapping = pkgIds.get(subId);
				if(cmMapping != null && cmMapping[SnmpQueryBrowser.DOWNSTREAM_MAPPING] > 0)
					isDownVlinkExists = true;
				if(cmMapping != null && cmMapping[SnmpQueryBrowser.UPSTREAM_MAPPING] > 0)
					isUpVlinkExist = true;
				// Example: cmMapping with up 5 and down 0 makes only isUpVlinkExist true, so
				// totalDownvlinkIdMappingsMissing is incremented and a primary-queue entry is
				// copied into the retry queue with its original time.
				if(!(isUpVlinkExist && isDownVlinkExists)){
					if(!isUpVlinkExist && !isDownVlinkExists){
						queueStatistics.totalUpDownVlinkIdMissing.increaseCount();
					}else if(!isUpVlinkExist){
						queueStatistics.totalUpvlinkIdMappingsMissing.increaseCount();
					}else{
						queueStatistics.totalDownvlinkIdMappingsMissing.increaseCount();
					}
					
					// A retry-queue entry that is still incomplete is only logged: the continue
					// skips the login below even when one vlink id was found, while a primary
					// entry with one id is both re-queued and logged in.
					if(!primaryQueue){
						logcat.debug("AG Queue - Unable to get BG info from retry queue for CM with MAC address: " +  subId + " Login time: " + new Date(ipdrDataMap.get(subId)));
						continue;
					}
					insertMessageToQueue(deviceIp,subId,ipdrDataMap.get(subId),true);
					logcat.debug("AG Queue - Added a message to snmp BG retry queue(from primary queue) for CM with MAC address: " +  subId + " Login time: " + new Date(ipdrDataMap.get(subId)));
				}else{
					queueStatistics.totalSuccessfulMappingRetrieved.increaseCount();
				}
				// One vlink id is enough to log in; the missing one is just not set on the
				// subscriber.
				if((isUpVlinkExist || isDownVlinkExists)){
					if(!isEnableZoneSubscriber()){
					Subscriber subscriber = getSubscriber(subId);                            
					if (subscriber != null)
					{
						// The subscriber fetched from SMM is sent back to login with its IP ranges
						// removed, so this call carries the vlink properties and not the address
						// mappings.
						subscriber.removeAllIpRanges();
					}                           
					if(isDownVlinkExists && subscriber != null){
						subscriber.setProperty("downVlinkId", new SubscriberProperty(cmMapping[SnmpQueryBrowser.DOWNSTREAM_MAPPING]));
					}
					if(isUpVlinkExist && subscriber != null){
						subscriber.setProperty("upVlinkId", new SubscriberProperty(cmMapping[SnmpQueryBrowser.UPSTREAM_MAPPING]));
					}
					// When getSubscriber returned null, subscriber.getDomain() fails inside
					// login's try block and the failure is only logged at debug level.
					login(subscriber,isMappingAdditive,autoLogoutTime);
					}else{
						// In zone mode the record's id can stand for several SMM subscribers, and
						// each one receives the same vlink ids; a null result fails the for loop
						// and is reported by the catch below.
						Object[] zoneSubscribers = getZoneSubscriber(subId);
						for(Object object:zoneSubscribers){
							Subscriber zoneSubs = (Subscriber)object;
							// subId is reassigned to each zone subscriber's name, so a later error
							// log names the last subscriber tried.
							subId = zoneSubs.getSubscriberName().toString();
							if(zoneSubs != null){
								zoneSubs.removeAllIpRanges();
							}
							if (isDownVlinkExists && zoneSubs != null) {
								zoneSubs.setProperty("downVlinkId", new SubscriberProperty(cmMapping[SnmpQueryBrowser.DOWNSTREAM_MAPPING]));
							}
							if (isUpVlinkExist && zoneSubs != null) {
								zoneSubs.setProperty("upVlinkId", new SubscriberProperty(cmMapping[SnmpQueryBrowser.UPSTREAM_MAPPING]));
							}
							login(zoneSubs, isMappingAdditive, autoLogoutTime);
						}
					}
				}
			} catch (Exception e) {
				// A failure is logged with the whole batch and the loop moves on to the next id.
				logcat.error("AG Queue - Exception: \nwhile processing login data : " + ipdrDataMap,e);
			}
		}
		}
/**
 * handle topology messages
 * 
 * @param cmts_ip
 */
public void handleTopologyMessages(String cmts_ip)
{
	
		// Asks the VLINK manager MBean to start a query on the CMTS IP named by a topology record;
		// the returned text is only logged and any failure is caught here.
		try
		{
			
			logcat.isDebugEnabled();
			String queryResult = (String)mbeanServer.invoke(MBeanNames.VLINK_MNGR,"startQueryOnDeviceIp",
		                new Object[]{cmts_ip},
		                new String[]{STRING_CLASS_NAME});
			logcat.info("QUERY OPERATION RESULT : " + queryResult);
		}
		catch (Exception e)
		{
			logcat.error("Exception occured while handling topology messages : ", e);
		}
		
	}
	
	//----------------Code for Logging mechnism-------------------------------------
	public String showLoggingPerDevice(ArrayList devices){
		// Builds a text report of the log levels per device. A null list reports every device IP
		// in loggerLevel; named devices are resolved to IPs through DeviceContainer, and unknown
		// names are reported inline. A device with no set prints "No Logger Defined.", an empty
		// set or a set holding only 0 prints the label of level 0, otherwise the labels of its
		// non-zero levels. With devices null and loggerLevel empty the result is "No Data Found
		// For Exportes(s).".
		StringBuffer data=new StringBuffer();
		String deviceName=null;
		String deviceIp=null;
		Iterator<String> ie=null;
		HashSet<Integer> value=null;
		// If NULL valude is passed then it will show all the devices;
		if(devices!=null){
			ArrayList<String> ip=new ArrayList<String>();
			ie=devices.iterator();
			while(ie.hasNext()){
				deviceName=ie.next();
				if(DeviceContainer.getInstance().getDevice(deviceName)!=null)
					ip.add(DeviceContainer.getInstance().getDevice(deviceName).getDeviceIp());
				else{
					data.append(" Device does not exist "+deviceName);
					data.append("\n");
				}
			}
			ie=ip.iterator();
		}else{
			Set<String> hs=loggerLevel.keySet();
			ie=hs.iterator();
		}

		while(ie.hasNext()){
			deviceIp=ie.next();
			deviceName=DeviceContainer.getInstance().getDeviceName(deviceIp);
			value=loggerLevel.get(deviceIp);
			// A device IP that DeviceContainer knows by no name is shown by its IP.
			data.append("Device : "+ (deviceName.equals("")?deviceIp:deviceName)+"-- ");
			if(value==null)
				data.append("No Logger Defined.");
			else if(value.size()==0)
				data.append(this.legMBean.getLoggerLabelForLoggerLevel(0));
			else if((value.size()==1)&&value.contains(0))
				data.append(this.legMBean.getLoggerLabelForLoggerLevel(0));
			else{
				int i=0;
				Iterator<Integer> ii=value.iterator();
				while(ii.hasNext()){
					i=ii.next();
					if(i!=0)
						data.append(this.legMBean.getLoggerLabelForLoggerLevel(i));
					if(ii.hasNext())
						data.append(" ");
				}
			}
			data.append("\n");
		}
		
		return data.length()>0?data.toString():"No Data Found For Exportes(s)"+((devices==null)||(devices.size()==0)?".":devices.toString().replace("[", "").replace("]", "")+".");
	}
	
	
	/**
	 * Resolves the device name to its IP and adds or removes the given level codes under the
	 * loggerLevel lock; a new set is seeded with 0 first. Returns an empty string on success or a
	 * "Device does not exist" message.
	 */
	public String setDeviceLogLevel(String device,ArrayList level,boolean add){
		logcat.info("Device "+device+"Logger Levels :"+level+" Add :"+add);
		StringBuffer result=new StringBuffer();
		
		String deviceip=null;
		
		if(DeviceContainer.getInstance().getDevice(device)!=null)
			deviceip=DeviceContainer.getInstance().getDevice(device).getDeviceIp();
		if(deviceip!=null){
			synchronized(loggerLevel){
				HashSet<Integer> hs=loggerLevel.get(deviceip);
				if(hs==null){
					hs=new HashSet<Integer>();
					hs.add(0);
					loggerLevel.put(deviceip, hs);
				}

				if(add)
					hs.addAll(level);
				else
					hs.removeAll(level);
			}
		}else{
			result.append("Device does not exist "+device);
			print(4,"Error --setDeviceLogLevel() Device Not Found"+device);
		}
			
		
		return result.toString();
	}
	
	/**
	 * Per-device gate: the message is written only when canPrint allows its level for this device
	 * IP.
	 */
	public void print_message(int level,String message,String deviceIp)
	{
		if(canPrint(level,deviceIp))
		{
			print(level,message);
		}   	
	}
	/**
	 * The Throwable overload of print ignores level except for LEVEL_FATAL, so even a debug-level
	 * message passed here is written as an error once canPrint allows it.
	 */
	public void print_message(int level,String message,Throwable t,String deviceIp){
		if(canPrint(level,deviceIp))
			print(level,message,t);
	}
	
	/**
	 * Levels 4 and 3 map to error and warn; every other level, including LEVEL_FATAL, is written
	 * at debug when debug is enabled and at info otherwise.
	 */
	public void print(int level,String message)
	{
		if(LEVEL_ERROR==level){
			logcat.error(message);
		}else if(LEVEL_WARN==level){
			logcat.warn(message);
		}else if(logcat.isDebugEnabled())
			logcat.debug(message);
		else
			logcat.info(message);
	}
	
	public void print(int level,String message,Throwable t)
	{
		if(LEVEL_FATAL==level)
			logcat.fatal(message,t);
		else
			logcat.error(message,t);
	}
	
	/**
	 * Returns false whenever level logging is disabled on legMBean or the device has no set, so
	 * print_message writes nothing in those cases. Example: a set {0, 2} passes LEVEL_DEBUG only;
	 * a set {5} passes levels 4 and 5 but not LEVEL_WARN; a set holding 6 passes all.
	 */
	public boolean canPrint(int Level,String deviceIP)
	{
		if(legMBean.isLoggingByLevelEnabled()){
			Set<Integer> s=loggerLevel.get(deviceIP);
			
			if(s==null)
			{
				return false;
			}
			if(s.contains(LEVEL_PRINTALL)){
				return true;
			}else if(s.contains(LEVEL_WE)&&(LEVEL_WE==Level)){
				return true;
			}else if(s.contains(LEVEL_WE)&&((LEVEL_WARN<Level)&&(Level<LEVEL_WE))){
				return true;
			}else if(s.contains(LEVEL_ERROR)&&(LEVEL_ERROR==Level)){
				return true;
			}else if(s.contains(LEVEL_WARN)&&(LEVEL_WARN==Level)){
				return true;
			}else if(s.contains(Level)&&((LEVEL_DEBUG==Level)||(LEVEL_INFO==Level))){
				return true;
			}
		}
		return false;
		
	}
	/**
	 * Method is used clear Logging Level for perticular deviceip.
	 * @param deviceip
	 * @return true/false i.e deviceip exist or not
	 */
	public boolean clearLoggingLevelForDevice(String deviceip){
		// Empties the device's set but keeps the entry, so canPrint then refuses every level and
		// showLoggingPerDevice prints the level-0 label for it.
		Set<Integer> s=null;
		synchronized(loggerLevel){
			s=loggerLevel.get(deviceip);
			if(s!=null){
				s.clear();
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the stored set itself under the lock, so a caller sees later additions and removals
	 * for that device.
	 */
	public Set<Integer> getLoggerLevelsForDeviceIp(String deviceip){
		if(legMBean.isLoggingByLevelEnabled()){
			synchronized(loggerLevel){
				Set<Integer> s=loggerLevel.get(deviceip);
				if(s==null)
					return NoLogger;
				else
					return s;
			}
		}else
			return NoLogger;
	}
	
	/**
	 * Extracts the IPv4 mappings of a record. Without a CMTS IP it returns an empty array. In CPE
	 * mode the single ip_key field is preferred; failing that, the address list is split with the
	 * CMTS's separator and the entries at the configured 1-based indices are hex-decoded. In CM
	 * mode only ip_key is read. Ignored addresses are dropped, and null is returned when no
	 * address field is found.
	 */
	private String[] getSubsMappingsfromLoginData(HashMap ipdrDataMap){
		List<String> ipv4 = new ArrayList<String>();
		String iplist = null;
		String cmts_ip = (String)ipdrDataMap.get(CMTS_IP);
		if(cmts_ip == null) {
			print(4,"Could'nt retrive the CMTS IP from the IPDR Data returning empty mappings" + ipdrDataMap);
			return ipv4.toArray(new String[ipv4.size()]);
		}
		
		if(!legMBean.cmMode())
		{
			if(ipdrDataMap.get(ip_key)!=null)
			{
				iplist = (String)ipdrDataMap.get(ip_key);
				if(ignoreSubscribeIPv4List == null || !ignoreSubscribeIPv4List.contains(iplist))
					ipv4.add(iplist);
				return ipv4.toArray(new String[ipv4.size()]);
			}
			else if(ipdrDataMap.get(CPE_IP_ADDRESSLIST)!=null)
			{
				iplist = (String)ipdrDataMap.get(CPE_IP_ADDRESSLIST);
				String []st = null;
				String ip = "";
				synchronized(legMBean.subs_addrlist_sep)
				{
					String token = legMBean.subs_addrlist_sep.get(cmts_ip);
					// split takes a regular expression, so a "." separator must be escaped to
					// match a literal dot.
					if(token.equals(".")) token = "\\.";
					st = iplist.split(token);
					// A list made only of separators splits into an empty array and yields null
					// rather than an empty array.
					if(st.length<=0)
					{
						print(4,"No mapping found from the ipdr data" + ipdrDataMap);
						return null;
					}
					synchronized(legMBean.login_ipv4addr_index)
					{
						for(int x=0;x < st.length;x++)
						{		
							// An entry is kept when its 1-based position is configured or the
							// "all" marker is configured. Example: indices {1, 3} over a list of
							// four addresses keep the first and third.
							if(legMBean.login_ipv4addr_index.get(cmts_ip).contains(x+1) || 
									(!legMBean.login_ipv4addr_index.get(cmts_ip).contains(x+1) &&
									 legMBean.login_ipv4addr_index.get(cmts_ip).contains(Integer.valueOf(IPDRLegMBean.DEFAULT_ADDRESSLIST_LOGININDEX_ALL))))
							{
								try 
								{									
									// Each token is normalized to exactly eight hex digits before
									// IPUtilities converts it to dotted form.
									String ip2 = handleHexDecimalIP(st[x]);
									ip = IPUtilities.convertIPv4FromHEXtoString(ip2);
									if(ignoreSubscribeIPv4List == null || !ignoreSubscribeIPv4List.contains(ip))
										ipv4.add(ip);
								}
								catch (NumberFormatException e) {
									print(4,"Could'nt parse the hexa ipv4 address with token "+ token,e);
								}
							}
						}
						return ipv4.toArray(new String[ipv4.size()]);
					}				
				}
			}	
		}
		else
		{
			if(ipdrDataMap.get(ip_key) != null){
				String ip = (ipdrDataMap.get(ip_key)).toString();
				if(ignoreSubscribeIPv4List == null || !ignoreSubscribeIPv4List.contains(ip))
					ipv4.add(ip);
				return ipv4.toArray(new String[ipv4.size()]);
			}
		}
			return null;
		}
		

	/**
	 * Left-pads with '0' up to eight characters and keeps only the last eight when longer.
	 * Example: "A0A0101" becomes "0A0A0101" and "1C0A80001" becomes "C0A80001".
	 */
	public String handleHexDecimalIP(String hexipv4) {
		StringBuffer ipv4 = new StringBuffer(hexipv4);
		while (ipv4.length() < 8) {
			ipv4.insert(0, '0');
		}

		if (ipv4.length() > 8) {
			ipv4 = new StringBuffer(ipv4.substring(ipv4.length() - 8, ipv4
					.length()));
		}

		return ipv4.toString();
	}
	
	
	
/**
 * Main login path for login and interim records. It resolves the CMTS, domain and per-CMTS address
 * field, derives the IPv4 and IPv6 addresses and the subscriber id, and rejects records without a
 * CM MAC. It then builds the SubscriberLoginData, lets pkgHandler attach packages, parks the CM
 * for an SNMP query when vlink ids are missing, and finally chooses the login calls by mode and
 * record kind. Any exception is logged at error level and the record is dropped.
 */
@SuppressWarnings("unchecked")
public void handleLoginData(HashMap ipdrDataMap,boolean stopOnMissingMappings)
{
	try
	{
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		
		boolean isSubsIpUpdate = false;
		
		String cmts_ip = (String) ipdrDataMap.get(CMTS_IP);
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		// The SMM domain comes from the CMTS-to-domain map on legMBean and may be null for an
		// unlisted CMTS.
		String domain = (String)legMBean.sceList.get(cmts_ip);
		
		// A per-CMTS override replaces ip_key on this shared engine, and a CMTS without one gets
		// the mode default back.
		if(legMBean.subIp_CMTS.containsKey(cmts_ip))
			ip_key = (String)legMBean.subIp_CMTS.get(cmts_ip);
		else
			ip_key = legMBean.cmMode() ? IP_ADDRESS : CPE_IP_ADDRESS;
		// Only the first decoded address becomes the IPv4 mapping even when an address list yields
		// several.
		String []_ip = getSubsMappingsfromLoginData(ipdrDataMap);
		String ip = null;
		if(_ip != null && _ip.length > 0)
			ip  = _ip[0];
		String ipv6 = (String)ipdrDataMap.get(ipv6_key);
		
		IPDRPolicyFields[] subIdFields = legMBean.getSubIdOption();
		// The subscriber id is computed before the CM MAC check, because retreiveSubId may also
		// write a zone-suffixed "SubsId" back into the record.
		String subId = retreiveSubId(ipdrDataMap, subIdFields,legMBean.getSubIDFieldSeparator(),ip);	
		print_message(LEVEL_DEBUG,ip_key + " : Received an IPDR Message from the collector: " + ipdrDataMap,cmts_ip);
		String cmMacAddr = (String) ipdrDataMap.get(CM_MAC_ADDRESS);
		// Every record needs a CM MAC; without it the record is counted invalid and nothing is
		// logged in.
		if(cmMacAddr==null)
		{
			print_message(LEVEL_ERROR,"Could not determine CM_MAC_ADDRESS - ignoring Received packet - CM MAC Address is: " + cmMacAddr,cmts_ip);
			cmtsIPDRStatistics.invalidMessages.increaseCount();
			return;
		}
		else if(!legMBean.cmMacAddrFlag && ipdrDataMap.containsKey(CPE_MAC_ADDRESS) && 
				(subId == null || subId.length() == 0))
		{
			if (isDebugEnabled) print_message(LEVEL_DEBUG,"Could not determine Subscriber Id - ignoring Received packet subId is:" + subId,cmts_ip);
			cmtsIPDRStatistics.invalidMessages.increaseCount();
			return;
		}
		else
		{
			StringBuffer debugData = null;
			if (isDebugEnabled) {
				debugData=new StringBuffer();
				debugData.append("Sub-Id = " + subId);
			}
			SubscriberLoginData subData=new SubscriberLoginData();
			
			// Mappings are additive and the subscriber ages out after the configured timeout
			// unless refreshed by another record.
			subData.isMappingAdditive = true ;
			subData.autoLogoutTime =legMBean.getSubscriberAgingTimeout();
			//Adding Domain From LEG configured Values
			subData.domain = domain;
			
			boolean cmts_ip_exists=false;
			
			// The CMTS IP is attached as custom property "giaddr" in its numeric form from
			// IPUtilities.parseDottedIpToLong.
			if(cmts_ip!=null && cmts_ip.trim().length()>0)
			{
				subData.customPropertyKeys = new String[]{"giaddr"};
				subData.customPropertyValues = new long[]{IPUtilities.parseDottedIpToLong(cmts_ip)};
				if(isVlinkAssociationRequired){
					cmts_ip_exists=true;
					// HashSet.add is true only for a new CMTS, so setMappingsForIPDRIp runs once
					// per CMTS; a failed attempt removes it again, so the next record from that
					// CMTS retries.
					if(knownGiaddr.add(cmts_ip)){
						
						if(legMBean.isLogAll() || isDebugEnabled)
						{
							print_message(LEVEL_INFO,cmts_ip + " is a new giaddr value which was detected by LEG ",cmts_ip);
						}
						if(!legMBean.setMappingsForIPDRIp(cmts_ip))
						{
							print_message(LEVEL_DEBUG,"Failure in setMappingsForIp, removing " + cmts_ip + " from knownGiaddr",cmts_ip);
							knownGiaddr.remove(cmts_ip);
						}
					}
				}
			}
			
			// The decoded IPv4 is compared against the ignore list again here, because the
			// single-address lookup above also filters but a null list skips both checks.
			boolean ignoreIPv4 = ignoreSubscribeIPv4List != null?ignoreSubscribeIPv4List.contains(ip):false;
			
			// An IPv4 mapping is attached only when an address exists, its device is not in
			// ignoreIpDevices and the address is not ignored; isSubsIpUpdate records this for the
			// SMM call.
			if(ip != null && (!ignoreIpDevices.contains(cmts_ip)) && (!ignoreIPv4))
			{
				subData.mappings=new String[]{ip};
				subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
				isSubsIpUpdate = true;
			}
			else
			{
				subData.mappings = null;
				subData.mappingTypes = null;
			}
			subData.subscriberName = subId;
			// pkgHandler may return a different object; null means no package could be associated
			// and the record is counted invalid.
			subData = pkgHandler.convert(ipdrDataMap,subData,"IPDRDataEngine",getLoggerLevelsForDeviceIp(cmts_ip));
			if(subData == null)
			{
				print_message(LEVEL_DEBUG,"error occured on package association (probably no package could be found) - ignoring IPDR MEssage",cmts_ip);
				cmtsIPDRStatistics.invalidMessages.increaseCount();
				return;
			}
			
			print_message(LEVEL_DEBUG,"perfroming login - subscriber login data:" + subData.toString(),cmts_ip);
			
			SubscriberAttributesLoginData attrData = null;
			
			// queue the CM for an SNMP background query when its up/down vlink ids are missing
			if(ipdrDataMap.containsKey("CmtsRcsId") && ((IPDRLegMBean.collectorMode.equals("ipdr_snmp") || isSNMPTrapEnabled))){

				// Statistics go to the primary queue's counters unless both snmp_for_BG and SNMP
				// traps are enabled, matching the queue chosen below.
				QueueStatistics queueStatistics = getDeviceQueueStatistics(cmts_ip,
						(!snmp_for_BG || !isSNMPTrapEnabled));
				
				boolean isUpVlinkExist = false;
				boolean isDownVlinkExist = false;
				// Vlink ids are looked for only when pkgHandler produced at least two property
				// keys; with fewer both count as missing.
				if (subData.propertyKeys != null && subData.propertyKeys.length >= 2) {
					for (int i = 0; i < subData.propertyKeys.length; i++) {
						if (subData.propertyKeys[i].equals("upVlinkId")) {
							isUpVlinkExist = true;
						} else if (subData.propertyKeys[i].equals("downVlinkId")) {
							isDownVlinkExist = true;
						}
					}
				}
				if (!(isUpVlinkExist && isDownVlinkExist))
				{
					// With neither BG SNMP nor traps enabled, the CM goes to the primary queue
					// with the current time; otherwise it is counted by which id is missing and
					// goes straight to the retry queue.
					if(!snmp_for_BG && !isSNMPTrapEnabled){ 
						if(!snmp_for_BG) {
							insertMessageToQueue(cmts_ip, subId,
									System.currentTimeMillis(), false);
							print_message(LEVEL_DEBUG, "Added a message to snmp BG queue for CM with MAC address: "
									+ cmMacAddr + " Further details: " +ipdrDataMap.toString()
									, cmts_ip);
						}
					}else{
						if (!isUpVlinkExist && !isDownVlinkExist) {
							queueStatistics.totalUpDownVlinkIdMissing.increaseCount();
						} else if (!isUpVlinkExist) {
							queueStatistics.totalUpvlinkIdMappingsMissing.increaseCount();
						} else {
							queueStatistics.totalDownvlinkIdMappingsMissing.increaseCount();
						}
						insertMessageToQueue(cmts_ip, subId,
								System.currentTimeMillis(), true);
						print_message(LEVEL_DEBUG, "Added a message to snmp BG retry queue(while login) for CM with MAC address: "
								+ cmMacAddr + " Further details: " +ipdrDataMap.toString()
								, cmts_ip);
					}
				}
			}
			
			// CPE mode splits by record kind: CPE records, SAMIS records carrying
			// ServiceFlowChSet, and CM status records carrying CmtsTcsId.
			if(!legMBean.cmMode()){
			if(ipdrDataMap.containsKey(CPE_MAC_ADDRESS))
			{	
				// With cmMacAddrFlag on, a CPE record logs in directly with the package data it
				// already carries, and its CM is then queued for a background query when needed.
				if(legMBean.cmMacAddrFlag)
				{	
					if(ip != null || ipv6 != null)
					{
						cmtsIPDRStatistics.cpeLoginMessages.increaseCount();
						if(!IGNORE_DEFAULT_IPV4.equals(ip))
							login(subData,isSubsIpUpdate,cmts_ip);
						loginIpv6(ipv6, subData,cmts_ip);
						
						// When CPE-triggered BG queries are enabled the CM is always queued;
						// otherwise it is queued only if SMM lacks the subscriber or either vlink
						// id is missing or "0", and only in ipdr_snmp collector mode.
						if(isCPEBGQueryEnabled()){
							insertMessageToQueue(cmts_ip, subId, System.currentTimeMillis(), false);
							print_message(LEVEL_DEBUG,"Added a message to snmp BG queue on receiving a CPE message for CM MAC "
									+ cmMacAddr + " Further details: " +ipdrDataMap.toString(),cmts_ip);
						}else{
							Subscriber subs = getSubscriber(subId);
							if((subs == null || subs.getProperty("upVlinkId") == null || DEFAULT_PKG_PROPERTY_VALUE.equals(subs.getProperty("upVlinkId").getValue().toString())|| subs.getProperty("downVlinkId") == null|| DEFAULT_PKG_PROPERTY_VALUE.equals(subs.getProperty("downVlinkId").getValue().toString())) && "ipdr_snmp".equals(IPDRLegMBean.collectorMode)){
								insertMessageToQueue(cmts_ip, subId, System.currentTimeMillis(), false);
								print_message(LEVEL_DEBUG,"Added a message to snmp BG queue(while up/down vlink id not found for CPE message) for CM with MAC address: "
										+ cmMacAddr + " Further details: " +ipdrDataMap.toString(),cmts_ip);
							}
						}
					}
				}
				else
				{
					// Without cmMacAddrFlag the CPE is tied to its CM through a CM MAC attribute,
					// and properties stored from the CM's DOCSIS 2.0 status record fill in what
					// the CPE record lacks.
					cmtsIPDRStatistics.cpeLoginMessages.increaseCount();
					attrData = new SubscriberAttributesLoginData();
					attrData.addAttribute(CM_MAC_ADDRESS,cmMacAddr);
					if(CPE_CM_Mappings.containsKey(cmMacAddr))
					{
						HashMap mappings = CPE_CM_Mappings.get(cmMacAddr);
						Iterator it = mappings.keySet().iterator();
						while(it.hasNext())
						{
							String propName = (String)it.next();
							// Only property names absent from subData are appended, each marked to
							// overwrite an existing value, so the CPE record's own values take
							// precedence over the stored CM values.
							if(ArrayUtilities.findInArray(propName,subData.propertyKeys) == -1)
							{
								subData.propertyKeys = ArrayUtilities.appendToArray(propName,subData.propertyKeys);
								subData.propertyValues = ArrayUtilities.appendToArray((String)mappings.get(propName),subData.propertyValues);
								subData.overwriteIfExists = ArrayUtilities.appendToArray(true,subData.overwriteIfExists);
							}
						}
						if(isDebugEnabled) print_message(LEVEL_DEBUG,"Received an CPE Type template" + subData.toString(),cmts_ip);
					}
					if(!IGNORE_DEFAULT_IPV4.equals(ip))
						login(subData,attrData,isSubsIpUpdate,cmts_ip);
					
					loginIpv6(ipv6, subData,cmts_ip);
				}
			}
			else
			{	
				if(ipdrDataMap.containsKey("ServiceFlowChSet"))
				{
					if(legMBean.cmMacAddrFlag)
					{
						cmtsIPDRStatistics.samisLoginMessages.increaseCount();
						if(!IGNORE_DEFAULT_IPV4.equals(ip))
							login(subData,isSubsIpUpdate,cmts_ip);
						loginIpv6(ipv6, subData,cmts_ip);
					}
					else
					{
						cmtsIPDRStatistics.samisLoginMessages.increaseCount();
						if(isDebugEnabled) 
							print_message(LEVEL_DEBUG,"Received a SAMIS template retriving the subs with MACID" + cmMacAddr,cmts_ip);
						// Subscribers are looked up in SMM by the CM MAC attribute; a null result,
						// from a failed lookup, skips the login.
						String []subNames = getSubsWithAttribute(new String[]{CM_MAC_ADDRESS},new String[]{cmMacAddr},cmts_ip);
						if(subNames != null)
						{
							
							for(String subName : subNames)
							{
								subData.subscriberName = subName;
								if(isDebugEnabled) 
									print_message(LEVEL_DEBUG," subs with MACID" + subName,cmts_ip);
								if(!IGNORE_DEFAULT_IPV4.equals(ip))
									login(subData,isSubsIpUpdate,cmts_ip);
							}
							// All IPv4 logins run before any IPv6 login because loginIpv6 replaces
							// subData.mappings with the IPv6 mapping on the shared object.
							for(String subName : subNames)
							{
								subData.subscriberName = subName;
								loginIpv6(ipv6,subData,cmts_ip);
							}
						}
						
					}
				}
				else if(ipdrDataMap.containsKey("CmtsTcsId"))
				{	
					if(legMBean.cmMacAddrFlag)
						{
						cmtsIPDRStatistics.cmStatusLoginMessages.increaseCount();
							if(!IGNORE_DEFAULT_IPV4.equals(ip))
								login(subData,isSubsIpUpdate,cmts_ip);
							loginIpv6(ipv6, subData,cmts_ip);
						}
					else
					{
						// DOCSIS 2.0 modems: keep the CM package properties for later CPE logins
						cmtsIPDRStatistics.cmStatusLoginMessages.increaseCount();
						// A missing id makes Integer.parseInt throw, which the outer catch logs,
						// and the record then logs in nobody.
						String upStreamId = (String)ipdrDataMap.get(UPSTREAM_SERVICE_FLOW_ID);
						String downStreamId = (String)ipdrDataMap.get(DOWNSTREAM_SERVICE_FLOW_ID);
						
						// Both service-flow ids below 255 mark a DOCSIS 2.0 modem, whose
						// properties are remembered. Example: up "4" and down "3" are stored,
						// while up "300" is not.
						if(Integer.parseInt(upStreamId) < 255 && Integer.parseInt(downStreamId) < 255 && 
								subData.propertyKeys != null)
						{
							{
								if(isDebugEnabled) print_message(LEVEL_DEBUG," Received a CM Reg Template from DOC2.0 CM",cmts_ip);
								HashMap<String,String> CPE_docsis_20_Mappings  = new HashMap<String,String>();
								for(int i=0;i < subData.propertyKeys.length;i++)
								{
									CPE_docsis_20_Mappings.put(subData.propertyKeys[i], subData.propertyValues[i]);
								}
								
								if(CPE_docsis_20_Mappings.size() > 0)
									CPE_CM_Mappings.put(cmMacAddr, CPE_docsis_20_Mappings);
							}
						}
					}
				}
			}
			}
			else{
				if(ipdrDataMap.containsKey("ServiceFlowChSet")){
					cmtsIPDRStatistics.samisLoginMessages.increaseCount();
				}else if(ipdrDataMap.containsKey("CmtsTcsId")){
					cmtsIPDRStatistics.cmStatusLoginMessages.increaseCount();
				}else if(ipdrDataMap.containsKey(CPE_MAC_ADDRESS)){
					cmtsIPDRStatistics.cpeLoginMessages.increaseCount();
				}
				
				// IPv4 login must come first because loginIpv6 overwrites the mappings held in the
				// same subData.
				if(!IGNORE_DEFAULT_IPV4.equals(ip))
					login(subData,isSubsIpUpdate,cmts_ip);
				loginIpv6(ipv6, subData,cmts_ip);
			}
		
			
	
			
		}
	}
	catch(Exception e)
	{
		// Any failure inside the record, including parse errors, is logged with the whole record
		// and the record is dropped.
		print(LEVEL_ERROR,"Error while processing login data : " + ipdrDataMap,e);
	}
}
	
	/**
	 * Logs in the IPv6 mapping when IPv6 is enabled and the address is neither null nor all zeros.
	 * The mapping is the address plus "/" plus the CMTS's prefix, for example "2001:db8::1" with
	 * prefix "64" gives "2001:db8::1/64". An ignored device or address still logs in, with an
	 * empty IPv6 mapping array. The caller's subData is modified in place.
	 */
	@SuppressWarnings("unchecked")
	private void loginIpv6(String ipv6,SubscriberLoginData subData,String cmts_ip)
	{
		boolean isSubsIpUpdate = false;
		if(isEnable_ipv6())
		{
			if(ipv6 != null && !IGNORE_DEFAULT_IPV6.equals(ipv6))
			{	
				boolean ignoreIPv6 = ignoreSubscribeIPv6List != null?ignoreSubscribeIPv6List.contains(ipv6):false;
				if((!ignoreIpDevices.contains(cmts_ip)) && (!ignoreIPv6))
				{
					subData.mappings=new String[]{new StringBuilder(ipv6).append(IPV6_PREFIX_SEPARATOR).append(ipv6Prefixes.get(cmts_ip)).toString()};
					subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
					isSubsIpUpdate = true;
				}
				else
				{
					subData.mappings = new String[0];
					subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
				}
				login(subData,isSubsIpUpdate,cmts_ip);
			}
		}
	}
	
	/**
	 * Lists every primary queue and then every retry queue as its name followed by the number of
	 * parked subscribers.
	 */
	public String getBGQueueSize(){
		if(queueNameToObjectFifo.size() <= 0 && queueNameToObjectFifo_retry.size() <= 0){
			return "No Queue is been created.";
		}
		Iterator iter = queueNameToObjectFifo.keySet().iterator();
		HashMap<String,Long> objecQueue = null;
		String queuename = null;
		StringBuilder sb = new StringBuilder();
		while(iter.hasNext()){
			queuename = (String)iter.next();
			objecQueue = queueNameToObjectFifo.get(queuename);
			sb.append("\n");
			sb.append(queuename);sb.append(" - ");sb.append(objecQueue.size());
		}
		iter = queueNameToObjectFifo_retry.keySet().iterator();
		objecQueue = null;
		queuename = null;
		while(iter.hasNext()){
			queuename = (String)iter.next();
			objecQueue = queueNameToObjectFifo_retry.get(queuename);
			sb.append("\n");
			sb.append(queuename);sb.append(" - ");sb.append(objecQueue.size());
		}
		return sb.toString();
	}
	
	/**
	 * Entry point for the periodic task: false drains the retry queues and true drains the primary
	 * queues.
	 */
	public void loginDelayedIPDRMessages(boolean isPrimaryQueue) {
		if(!isPrimaryQueue)
			loginDelayedIPDRMessages(queueNameToObjectFifo_retry,isPrimaryQueue);
		else
			loginDelayedIPDRMessages(queueNameToObjectFifo,isPrimaryQueue);
	}

	private void loginDelayedIPDRMessages(HashMap<String, HashMap<String,Long>> loginQueue,boolean isPrimaryQueue) {
		Iterator iter = loginQueue.keySet().iterator();
		HashMap<String,Long> objectQueue = null;
		HashMap<String,Long> objectQueuelocal = null;
		String queuename = null;
		String deviceIp = null;
		String queueKeys[] = null;
		try{	
			while (iter.hasNext()) {
				boolean isToAddtoRetry = false;
				objectQueuelocal = new HashMap<String, Long>();
				queuename = (String) iter.next();
				objectQueue = loginQueue.get(queuename);
				deviceIp = queuename.substring(queuename.indexOf('_') + 1);
				synchronized (objectQueue) {
					SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer
							.getInstance().getSnmpQueryBrowser(deviceIp);
					// No SNMP browser yet means no query can be made: primary entries are copied
					// for a move to the retry queue instead of being lost.
					if (queryBrowser == null) {
						StringBuilder sb = new StringBuilder();
						sb.append("Periodic delayed login cannot be done for the queue");
						sb.append(queuename);
						sb.append(" as the device query has not yet completed. ");
						if (!isPrimaryQueue) {
							sb
									.append("Clearing the queue");
							objectQueue.clear();
							continue;
						}else{
							sb.append("Moving to Retry queue for CM Mac: \n");
							sb.append(objectQueue.keySet().toString());
							isToAddtoRetry = true;
							objectQueuelocal = (HashMap<String, Long>)objectQueue.clone();
						}
						logcat.error(sb.toString());
					} else if (!queryBrowser.isDeviceJustStarted()) {
						StringBuilder sb = new StringBuilder();
						sb.append("Periodic delayed login cannot be done for the queue");
						sb.append(queuename);
						sb.append(" as the device ");
						sb
								.append(" has just restarted. ");
						sb
								.append("Will be handled in subsequent time interval.");
						logcat.error(sb.toString());
						if (!isPrimaryQueue) {
							objectQueue.clear();
							continue;
						}else{
							isToAddtoRetry = true;
							objectQueuelocal = (HashMap<String, Long>)objectQueue.clone();
						}
					}
					// The primary queue is always emptied into a local copy, whether its entries
					// go on to the handler or to the retry queue.
					if(isPrimaryQueue){
						objectQueuelocal = (HashMap<String, Long>)objectQueue.clone();
						try{
							objectQueue.clear();
						}catch(Exception e){
							logcat.error("Failed to handle delayed login data from the queue (unable to remove elements)" + queuename);
						}
					}else{
						queueKeys = objectQueue.keySet().toArray(new String[objectQueue.size()]);
						for(int i=0;i<queueKeys.length;i++)
						{
							// Example: an entry queued at time T with the default wait is taken
							// only after T plus 900000 ms, that is after 15 minutes; younger
							// entries stay for a later run.
							if(System.currentTimeMillis() > (objectQueue.get(queueKeys[i]) + retry_query_data_wait_time)){
								objectQueuelocal.put(queueKeys[i],objectQueue.get(queueKeys[i]));
								StringBuilder sb = new StringBuilder();
								sb.append("Retry queue to handle CmMac: ");sb.append(queueKeys[i]);
								sb.append(" logged in at: ");sb.append(new Date(objectQueue.get(queueKeys[i])));
								sb.append(", Current Time: ");sb.append(new Date(System.currentTimeMillis()).toString());
								sb.append(retry_query_data_wait_time);
								logcat.debug(sb.toString());
								objectQueue.remove(queueKeys[i]);
							}else{
								StringBuilder sb = new StringBuilder();
								sb.append("Retry queue will not handle CmMac: ");sb.append(queueKeys[i]);
								sb.append(" this time, logged in at: ");sb.append(new Date(objectQueue.get(queueKeys[i])));
								sb.append(", Current Time: ");sb.append(new Date(System.currentTimeMillis()).toString());
								sb.append(". retry queue data wait time : ");sb.append(retry_query_data_wait_time);
								logcat.debug(sb.toString());
							}
						}
					}
				}
				String key = null;
				Iterator<String> keys = objectQueuelocal.keySet().iterator();
				IPDRDelayedLoginHandler loginHandler = null;
				HashMap<String,Long> objectQueueEmpty = new HashMap<String,Long>();
				// Moved entries keep their original timestamps, so their retry wait counts from
				// the first time they were queued.
				if(isToAddtoRetry){
					while(keys.hasNext()){
						key = keys.next();
						insertMessageToQueue(deviceIp,key,objectQueuelocal.get(key),true);
					}
					continue;
				}
				try {
					// The handler thread for the device is created and started on first use, then
					// given this batch with its queue kind.
					loginHandler = getDelayedLoginThread(deviceIp);
					loginHandler.addLoginData(objectQueuelocal,isPrimaryQueue);
				} catch (Exception e) {
					logcat
							.error("Failed to handle delayed login data from the queue "
									+ queuename);
				}
			}
		}catch(Exception e)
		{
			logcat.error("Error occured while running " + (isPrimaryQueue?" Primary":" Retry") +" query task" , e);
		}
	}
	
	/**
	 * Every id in the array gets the same timestamp and goes to the device's primary queue.
	 */
	public void addToLoginQueue(String[] subsData, String deviceIp) {
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < subsData.length; i++) {
			insertMessageToQueue(deviceIp, subsData[i], currentTime,false);
		}
	}
	
	/**
	 * Returns the running handler for the device, creating and starting one only when
	 * isCreateInstance is true; otherwise an unknown device gives null.
	 */
	protected IPDRDelayedLoginHandler getDelayedLoginHandler(String deviceIp,boolean isCreateInstance)
	{
		IPDRDelayedLoginHandler loginHainderFinal = null;
		IPDRDelayedLoginHandler loginHandler = delayedLoginHandlersThreadPool.get(deviceIp);
		if (loginHandler == null && isCreateInstance) 
		{
			loginHandler = new IPDRDelayedLoginHandler(this, deviceIp);
			logcat.debug("Starting delayed login thread for device : " + deviceIp);
			new Thread(loginHandler, "DelayedLoginHanlder_" + deviceIp).start();
			delayedLoginHandlersThreadPool.put(deviceIp,loginHandler);
		}
		
		loginHainderFinal = delayedLoginHandlersThreadPool.get(deviceIp);
		return loginHainderFinal;
	}

	/**
	 * Removes the handler from the pool before stopping it, so a later batch for the device starts
	 * a fresh handler.
	 */
	protected void stopDelayedLoginHandler(String deviceIp)
	{
		IPDRDelayedLoginHandler delayedloginHandler = delayedLoginHandlersThreadPool.remove(deviceIp);
		if(delayedloginHandler != null) {
			logcat.info("Apply Config removing the DelayedLoginHandler For device " + deviceIp);
			delayedloginHandler.stopRunning();
		}
	}
	
	/**
	 * Same as getDelayedLoginHandler with creation enabled: the caller always gets a running
	 * handler.
	 */
	private IPDRDelayedLoginHandler getDelayedLoginThread(String deviceIp) {
		IPDRDelayedLoginHandler loginHandler = delayedLoginHandlersThreadPool.get(deviceIp);
		if (loginHandler == null) {
			loginHandler = new IPDRDelayedLoginHandler(this, deviceIp);
			logcat.debug("Starting delayed login thread for device : " + deviceIp);
			new Thread(loginHandler, "DelayedLoginHanlder_" + deviceIp).start();
			delayedLoginHandlersThreadPool.put(deviceIp,loginHandler);
		}
		return delayedLoginHandlersThreadPool.get(deviceIp);
	}
	/**
	 * Drops every device queue and its parked subscribers; insertMessageToQueue recreates a queue
	 * on the next insert.
	 */
	public void clearSnmpQueue(){
		queueNameToObjectFifo_retry.clear();
		queueNameToObjectFifo.clear();
	}
	
	/**
	 * Classifies the modem from its upstream id, else its downstream id: a value below 255 means
	 * DOCSIS 2.0, otherwise 3.0. Example: "12" gives DOCSIS_TYPE_2_0 and "300" gives
	 * DOCSIS_TYPE_3_0. A record with only ServiceFlowChSet counts as 3.0, and one with none of
	 * these fields gives null.
	 */
	private String getCMTSModemType(HashMap ipdrDataMap){
		
		String upStreamId = null;
		if((upStreamId = (String)ipdrDataMap.get(UPSTREAM_SERVICE_FLOW_ID)) != null)
		{
			if(Integer.parseInt(upStreamId) < 255)
				return DOCSIS_TYPE_2_0;
			else
				return DOCSIS_TYPE_3_0;
		}
		else if((upStreamId = (String)ipdrDataMap.get(DOWNSTREAM_SERVICE_FLOW_ID)) != null)
		{
			if(Integer.parseInt(upStreamId) < 255)
				return DOCSIS_TYPE_2_0;
			else
				return DOCSIS_TYPE_3_0;
		}
		else if(ipdrDataMap.containsKey(SERVICE_FLOW_SET))
		{
			return DOCSIS_TYPE_3_0;
		}
		else
			return null;
		
	}
	
	/**
	 * if "toAddInretryQueue" is 'true' then it will insert data into the retry queue
	 * else it will insert data into the normal AG queue.
	 * 
	 * @param cmts_ip
	 * @param subId
	 * @param loginTime
	 * @param toAddInretryQueue
	 * @return true if the data was added to the queue
	 */
	private boolean insertMessageToQueue(String cmts_ip, String subId ,Long loginTime,boolean toAddInretryQueue){

		// The added counter is charged before the insert is attempted, so refused inserts still
		// count as added.
		if(logcat.isDebugEnabled()){
			logcat.debug(cmts_ip + ", delay IPDRData related to subscriber " + subId);
      	}
		// Ids longer than 12 characters are cut to their first 12, the same cut
		// removeFromLoginQueue applies, so a logout finds the queued entry. Example:
		// "001122334455_z" is stored as "001122334455".
		if (subId != null && (subId.length() > 12)) {
       	 subId = subId.substring(0, 12);
       }
		// Queues are created lazily per device under fixed name prefixes; loginDelayedIPDRMessages
		// later recovers the device IP from the text after the underscore.
		String queueName = null;
		HashMap<String,Long> queue = null;
		QueueStatistics queueStatistics = getDeviceQueueStatistics(cmts_ip,(!toAddInretryQueue));
		queueStatistics.totalMessagesAddedInQueue.increaseCount();
		if(!toAddInretryQueue){
			queueName = "IpdrQueueForDevice_" + cmts_ip;
			queue = queueNameToObjectFifo.get(queueName);
		}else{
			queueName = "IpdrRetryQueueForDevice_" + cmts_ip;
			queue = queueNameToObjectFifo_retry.get(queueName);
		}
		if(queue == null && !toAddInretryQueue){
			logcat.info("create new queue for subscribers related to device " + cmts_ip);
	       queue = new HashMap<String, Long>();
	       queueNameToObjectFifo.put(queueName,queue);
		}else if(queue == null && toAddInretryQueue){
			logcat.info("create new retry queue for subscribers related to device " + cmts_ip);
			queue = new HashMap<String, Long>();
			queueNameToObjectFifo_retry.put(queueName,queue);
		}
		boolean isAdded = insertDataToQueue(cmts_ip,subId,loginTime,queue);
		if(!isAdded){
			logcat.error("Error occured while adding login data into " + queueName);
		}
		return isAdded;
	}
	
	/**
	 * Puts the id with its time into the map; a repeated id overwrites the earlier time instead of
	 * adding an entry.
	 */
	private boolean insertDataToQueue(String giaddr,String subId,Long loginTime,HashMap<String,Long> queue){
		if(queue == null) {
    		logcat.error("ObjectFIFO is null for giaddr " + giaddr + " and cmMac " + subId);
    		return false;
    	}
		try
	    {
			if(queue.size() <= IPDR_MESSAGES_QUEUE_SIZE){ 
				queue.put(subId,loginTime);
			}else{ 
				logcat.error("Queue size have been exceeded for the queue.");
				return false;
			}
	    }
	    catch(Exception except)
	    {
	    	logcat.error("Failed to insert IPDR Message to queue related to giaddr " + giaddr , except);
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * Looks in the primary queue first and touches the retry queue only when the id was not found
	 * there.
	 */
	private void removeFromLoginQueue(String subId, String cmtsIp)
	{
		String queueName = null;
		HashMap<String, Long> queue = null;
		queueName = "IpdrQueueForDevice_" + cmtsIp;
		queue = queueNameToObjectFifo.get(queueName);
		if (subId != null && (subId.length() > 12)) {
			subId = subId.substring(0, 12);
		}
		if (queue != null && queue.containsKey(subId)) {
			queue.remove(subId);
			logcat.info("Removed Subscriber :" + subId + " from " + queueName
					+ " queue on receiving logout message");
			return;
		}
		queueName = "IpdrRetryQueueForDevice_" + cmtsIp;
		queue =  queueNameToObjectFifo_retry.get(queueName);
		if (queue != null && queue.containsKey(subId)) {
			queue.remove(subId);
			logcat.info("Removed Subscriber :" + subId + " from " + queueName
					+ " queue on receiving logout message");
			return;
		}
	}

	/**
	 * this method returns subscribers which has attname and attvalue passed
	 * to this method.
	 * 
	 * @param attName
	 * @param attValue
	 * @param cmts_ip
	 * @return the matching subscriber names, or null on failure
	 */
	private String[] getSubsWithAttribute(String[] attName,String[] attValue,String cmts_ip){
		// Asks SMM for subscriber names having all the given attribute values; a failure is
		// logged, counted as a login error for the CMTS, and gives null.
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		if (logcat.isDebugEnabled())
			logcat.debug("Retriving the subs with attName and attValue");
		String subName[] = null;
		try {
			subName= (String[])mbeanServer.invoke(MBeanNames.SMM,"getSubcriberNames",
                    new Object[]{attName,attValue},
                    new String[]{STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME});
		}catch (Exception except) {
			logcat.error("could not login subscriber", except);
			cmtsIPDRStatistics.loginErrorMessages.increaseCount();
		}
		
		return subName;
		
	}
	
	/**
	 * Variant that also sends subscriber attributes, such as the CM MAC used to link CPEs to their
	 * CM; failures are logged per device and counted as login errors.
	 */
	private void login(SubscriberLoginData loginData,SubscriberAttributesLoginData subAttrData,boolean isSubsIpUpdate,String cmts_ip)
	{
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		print_message(LEVEL_DEBUG,"calling login --1  with:" + loginData,cmts_ip);
		try
		{
			mbeanServer.invoke(MBeanNames.SMM,"loginForLeg",new Object[]{loginData,subAttrData,new Boolean(false),new Boolean(isSubsIpUpdate)},
												new String[]{"com.lorsaza.management.smm.SubscriberLoginData","com.lorsaza.management.smm.SubscriberAttributesLoginData", "java.lang.boolean","java.lang.boolean"});
		}
		catch(Exception except)
		{
			print_message(LEVEL_ERROR,"could not login --1 subscriber" , except,cmts_ip);
			cmtsIPDRStatistics.loginErrorMessages.increaseCount();
		}
	}
	/**
	 * Sends the login data to SMM's loginForLeg; isSubsIpUpdate tells SMM whether an address
	 * mapping was attached.
	 */
	private void login(SubscriberLoginData loginData,boolean isSubsIpUpdate,String cmts_ip)
	{
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		print_message(LEVEL_DEBUG,"calling login --2  with:"+loginData,cmts_ip);
		try
		{
			mbeanServer.invoke(MBeanNames.SMM,"loginForLeg",new Object[]{loginData,new Boolean(false),new Boolean(isSubsIpUpdate)},
												new String[]{"com.lorsaza.management.smm.SubscriberLoginData","java.lang.boolean", "java.lang.boolean"});
		}
		catch(Exception except)
		{
			print_message(LEVEL_ERROR,"could not login --2 subscriber" , except,cmts_ip);
			cmtsIPDRStatistics.loginErrorMessages.increaseCount();
		}
	}
	
	/**
	 * Fetches the subscriber from SMM by name; any failure, including a subscriber that does not
	 * exist, gives null.
	 */
	private Subscriber getSubscriber(String subscriberName){
			
			if (logcat.isDebugEnabled())
				logcat.debug("calling getSubscriber for :" + subscriberName);
			
			Subscriber subs=null;
			
			try {
				subs = (Subscriber)mbeanServer.invoke(MBeanNames.SMM,
	                        "getSubscriber",
	                        new Object[]{new SubscriberName(subscriberName)},
	                        new String[]{"com.lorsaza.management.smm.SubscriberName"});
			}catch(Exception except)
			{
				if(except instanceof SubscriberDoesNotExistException)
					logcat.info("Could not find up/down vlink id of subscriber: " + subscriberName);
				logcat.debug("Could not find up/down vlinkid for subscriber: " + subscriberName, except);
				subs = null;
			}
		return subs;
	}

	/**
	 * Fetches every subscriber of the zone group for the name as an Object array; any failure
	 * gives null.
	 */
	private Object[] getZoneSubscriber(String subscriberName){
		
		if (logcat.isDebugEnabled())
			logcat.debug("calling getSubscriber for :" + subscriberName);
		Object[] subs = null;
		try {
			subs = (Object[])mbeanServer.invoke(MBeanNames.SMM,
                        "getZoneSubscriber",
                        new Object[]{new SubscriberName(subscriberName)},
                        new String[]{"com.lorsaza.management.smm.SubscriberName"});
		}catch(Exception except)
		{
			if(except instanceof SubscriberDoesNotExistException)
				logcat.info("Could not find up/down vlink id of subscriber: " + subscriberName);
			logcat.debug("Could not find up/down vlinkid for subscriber: " + subscriberName, except);
			subs = null;
		}
	return subs;
}
	
	/**
	 * Re-logs in a subscriber object fetched from SMM, with its own domain, the additive flag and
	 * the aging timeout; failures are only logged.
	 */
	private void login(Subscriber subscriber,boolean isMappingAdditive,int autoLogoutTime){
		logcat.debug("calling login for :" + subscriber);
		try
		{
			mbeanServer.invoke(MBeanNames.SMM,
								"login",
								new Object[]{subscriber,subscriber.getDomain(),new Boolean(isMappingAdditive),new Integer(autoLogoutTime)},
								new String[]{"com.lorsaza.management.smm.Subscriber",STRING_CLASS_NAME,"boolean","int"});
		}
		catch(Exception except)
		{
			if(except instanceof SubscriberDoesNotExistException)
				logcat.info("Could not login subscriber: " + subscriber);
			logcat.debug("Could not login subscriber: " + subscriber , except);
		}
	}
	
	/**
	 * Joins the configured fields in order with the separator. A missing field still adds a
	 * separator once something precedes it, while missing leading fields add nothing. Example with
	 * fields A, B and C, separator "-", and B missing: "a--c"; with A missing and B "b": "b-c". In
	 * zone mode the first zone range containing the IPv4 address appends its suffix, and the
	 * result is written back to the record as "SubsId".
	 */
	private String retreiveSubId(HashMap ipdrDataMap,IPDRPolicyFields[] subIdFields,String subIdFieldSeparator,String ip)
	{
		StringBuilder subIdBuilder = new StringBuilder();
		for(IPDRPolicyFields subIdField:subIdFields)
		{
			String subId = (String)ipdrDataMap.get(subIdField.key);
			if(subIdBuilder.length()>0)
			{
				subIdBuilder.append(subIdFieldSeparator);
			}
			if(subId!=null)
			{
				subIdBuilder.append(subId);		
			}
		}
		String subId = subIdBuilder.toString();
		if(isEnableZoneSubscriber() && ip!=null){
			HashMap<String,String> ipMap = getZoneMap();
			String[] zoneKeyValues = ipMap.keySet().toArray(new String[ipMap.size()]);
			// Range i is taken to belong to key i, so both arrays come from the same key order of
			// the zone map.
			IpRange[] zoneRanges = IPUtilities.parseToRanges(zoneKeyValues);
			IpRange receivedIpRange = IPUtilities.parseToRange(ip);
			for(int i=0;i < zoneKeyValues.length;i++){
				if(zoneRanges[i].contains(receivedIpRange)){
					subId = subId.concat(ipMap.get(zoneKeyValues[i]));
					ipdrDataMap.put("SubsId", subId);
					break;
				}
			}
		}
		logcat.debug("Subscriber Id for the current IPDR message is :" + subId);
		return subId;
	}
	
	/**
	 * Each device has a pair of counters, index 0 for the primary queue and 1 for the retry queue,
	 * created together on first use.
	 */
	private QueueStatistics getDeviceQueueStatistics(String deviceIp,boolean isPrimary){
		int queueIndex = -1;
		if(isPrimary)
			queueIndex = 0;
		else
			queueIndex = 1;
		
		if(!queueNameToQueueStats.containsKey(deviceIp)){
				QueueStatistics[] queueStatistics = new QueueStatistics[2];
				queueStatistics[0] = new QueueStatistics("Primary (" + deviceIp + ") Queue",deviceIp);
				queueStatistics[1] = new QueueStatistics("Retry (" + deviceIp + ") Queue",deviceIp);
				queueNameToQueueStats.put(deviceIp,queueStatistics);
		}
		return queueNameToQueueStats.get(deviceIp)[queueIndex];
	}
	/**
	 * Creates the CMTS's counters on first use, so every caller gets a non-null object, even for a
	 * null CMTS IP.
	 */
	private CMTSIPDRStatistics getCMTSIPDRStatistics(String cmtsIp){
		if(!cmtsIPDRStatisticsMap.containsKey(cmtsIp)){
			CMTSIPDRStatistics cmtsIPDRStatistics = new CMTSIPDRStatistics(cmtsIp);
			cmtsIPDRStatisticsMap.put(cmtsIp, cmtsIPDRStatistics);
		}
		return cmtsIPDRStatisticsMap.get(cmtsIp);
	}
	
	/**
	 * Prints, for each device with queue counters, its primary and retry statistics followed by
	 * the SNMP and error statistics of its query browser when one exists.
	 */
	public String getQueueStatistics(){
		if(queueNameToQueueStats.size() <= 0){
			return "\tNo queue is been created.";
		}
		Iterator<String> iter = queueNameToQueueStats.keySet().iterator();
		QueueStatistics [] queueStatistics = null;
		
		StringBuilder sb = new StringBuilder();
		SNMPQueryBrowserContainer queryBrowContainer = SNMPQueryBrowserContainer.getInstance();
		SnmpQueryBrowser queryBrowser = null;
		while(iter.hasNext()){
			queueStatistics = queueNameToQueueStats.get(iter.next());
			sb.append(queueStatistics[0]);
			sb.append("\n");
			sb.append(queueStatistics[1]);
			sb.append("\n");
			queryBrowser = queryBrowContainer.getSnmpQueryBrowser(queueStatistics[0].getDeviceIp());
			if(queryBrowser != null){
				sb.append(queryBrowser.getSnmpStatistics());
				sb.append("\n");
				sb.append(queryBrowser.getErrorStatistics());
				sb.append("\n");
			}else{
				sb.append("\tNo Snmp statistics found.");
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	/**
	 * Throws DeviceDoesNotExistException for an unknown name, and reports no queue when the device
	 * has no counters yet.
	 */
	public String getQueueStatistics(String deviceName) throws DeviceDoesNotExistException{
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData device = deviceContainer.getDevice(deviceName);
		if(device == null){
			throw new DeviceDoesNotExistException("Device " + deviceName + " does not exists.");
		}
		if(queueNameToQueueStats.size() <= 0 || !queueNameToQueueStats.containsKey(device.getDeviceIp())){
			return "\tNo queue is been created.";
		}
		StringBuilder sb = new StringBuilder();
		SNMPQueryBrowserContainer queryBrowContainer = SNMPQueryBrowserContainer.getInstance();
		SnmpQueryBrowser queryBrowser = null;
		
			QueueStatistics [] queueStatistics = queueNameToQueueStats.get(device.getDeviceIp());
			sb.append(queueStatistics[0]);
			sb.append("\n");
			sb.append(queueStatistics[1]);
			sb.append("\n\n");
			queryBrowser = queryBrowContainer.getSnmpQueryBrowser(queueStatistics[1].getDeviceIp());
			if(queryBrowser != null){
				sb.append(queryBrowser.getSnmpStatistics());
				sb.append("\n");
				sb.append(queryBrowser.getErrorStatistics());
				sb.append("\n");
			}else{
				sb.append("\tNo Snmp statistics found.");
				sb.append("\n");
			}
		return sb.toString();
	}
	
	/**
	 * Replaces the counter map instead of resetting counters, so fresh counters appear on the next
	 * queue activity, and resets the SNMP statistics of every known device.
	 */
	public void resetQueueStatistics(){
		queueNameToQueueStats = new HashMap<String,QueueStatistics[]>();
		SNMPQueryBrowserContainer queryBrowContainer = SNMPQueryBrowserContainer.getInstance();
		Map<String,SnmpQueryBrowser> devices = queryBrowContainer.getAllDevices();
		SnmpQueryBrowser queryBrowser = null;
		String key = null;
		Iterator<String> iter = devices.keySet().iterator();
		while(iter.hasNext()){
			key = iter.next();
			queryBrowser = devices.get(key);
			queryBrowser.resetSnmpStatistics();
			queryBrowser.resetErrorStatistics();
		}
	}
	
	/**
	 * A null list turns SNMP debug on or off for every device with a query browser and tells
	 * legMBean by package id; otherwise only the named devices are changed and unknown names are
	 * reported in the result.
	 */
	public String setDebug(ArrayList<String> device,boolean isDebug)
	{
		SNMPQueryBrowserContainer queryBrowContainer = SNMPQueryBrowserContainer.getInstance();
		Map<String,SnmpQueryBrowser> deviceQueryBrowsers = queryBrowContainer.getAllDevices();
		SnmpQueryBrowser queryBrowser = null;
		String key = null;
		Iterator<String> iter = null;
		StringBuffer sb = new StringBuffer();
		if(device == null)
		{
			iter = deviceQueryBrowsers.keySet().iterator();	
			while(iter.hasNext())
			{
				key = iter.next();
				queryBrowser = deviceQueryBrowsers.get(key);
				queryBrowser.setDebug(isDebug);
				legMBean.enableSNMPDebugForDevice(queryBrowser.getSNMPQueryBrowserPackageId(), isDebug);
			}	
		}
		else
		{
			iter = device.iterator();
			DeviceData deviceData = null;
			while(iter.hasNext())
			{	
				key = iter.next();
				deviceData = DeviceContainer.getInstance().getDevice(key);
				if(deviceData != null)
				{
					queryBrowser = deviceQueryBrowsers.get(deviceData.getDeviceIp());
					if(queryBrowser!=null)
					{	
						queryBrowser.setDebug(isDebug);
						legMBean.enableSNMPDebugForDevice(queryBrowser.getSNMPQueryBrowserPackageId(),isDebug);
					}
				}
				else
				{
					sb.append("Device does not exist ");
					sb.append(key);
					sb.append("\n");
				}	
			}
		}	
		return sb.toString();
	}	
	/**
	 * Removes the device's queue counters and resets its SNMP statistics; unknown names throw
	 * DeviceDoesNotExistException.
	 */
	public void resetQueueStatistics(String deviceName) throws DeviceDoesNotExistException{
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData device = deviceContainer.getDevice(deviceName);
		if(device == null){
			throw new DeviceDoesNotExistException("Device " + deviceName + " does not exists.");
		}
		String deviceIp = device.getDeviceIp();
		queueNameToQueueStats.remove(deviceIp);
		SNMPQueryBrowserContainer queryBrowContainer = SNMPQueryBrowserContainer.getInstance();
		SnmpQueryBrowser deviceSnmpQuery = queryBrowContainer.getSnmpQueryBrowser(deviceIp);
		if(deviceSnmpQuery != null){
			deviceSnmpQuery.resetSnmpStatistics();
			deviceSnmpQuery.resetErrorStatistics();
		}
	}
	/**
	 * Reports the CMTS's counters under a heading, creating zeroed counters when none exist yet.
	 */
	public String getCmtsIPDRStatistics(String deviceName,String deviceIp){
		StringBuilder sb = new StringBuilder();
		CMTSIPDRStatistics cmtsIPDRStatistics = cmtsIPDRStatisticsMap.get(deviceIp);
		sb.append("\nIPDR LEG statistics-" + deviceName + "\n");
		sb.append("------------------------------\n");
		if(cmtsIPDRStatistics == null){
			cmtsIPDRStatistics =  getCMTSIPDRStatistics(deviceIp);
		}
		sb.append(cmtsIPDRStatistics);
		sb.append("\n");
		return sb.toString();
	}
	/**
	 * Resets every counter in place, so holders of the object see zeros; an unknown CMTS is left
	 * alone.
	 */
	public void resetCmtsIPDRStatistics(String deviceName,String deviceIp){
		CMTSIPDRStatistics cmtsIPDRStatistics = cmtsIPDRStatisticsMap.get(deviceIp);
		if(cmtsIPDRStatistics != null){
			cmtsIPDRStatistics.receivedMessages.reset();
			cmtsIPDRStatistics.invalidMessages.reset();
			cmtsIPDRStatistics.interimMessages.reset();
			cmtsIPDRStatistics.loginMessages.reset();
			cmtsIPDRStatistics.logoutMessages.reset();
			cmtsIPDRStatistics.loginErrorMessages.reset();
			cmtsIPDRStatistics.logoutErrorMessages.reset();
			
			
			cmtsIPDRStatistics.cpeLoginMessages.reset();
			cmtsIPDRStatistics.cpeLogoutMessages.reset();
			cmtsIPDRStatistics.cmStatusLoginMessages.reset();
			cmtsIPDRStatistics.cmStatusLogoutMessages.reset();
			cmtsIPDRStatistics.samisLoginMessages.reset();
			cmtsIPDRStatistics.topologyMessages.reset();
		}
	}
	
	public String getIpkey(){
		return ip_key;
	}
	/**
	 * Handles logout records. A device in both ignore sets is skipped. In CPE mode a CM status
	 * record only removes the CM from the login queues and stops, while in CM mode the CM is
	 * removed from the queues and the logout continues. A record needs an IPv4 or an IPv6 address
	 * and a non-empty subscriber id, otherwise it is counted invalid.
	 */
	@SuppressWarnings("unchecked")
	public void handleLogoutData(HashMap ipdrDataMap)
	{
		String cmts_ip = (String) ipdrDataMap.get(CMTS_IP);logcat.isDebugEnabled();
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		if (ignoreIpDevices.contains(cmts_ip) && ignoreIpDevices_Logout.contains(cmts_ip)) {
			logcat.info("Ignore subscriber logout is enable, so logout message is not processed for this device " + cmts_ip);
			return;
		}
		if(!legMBean.cmMode()){
			if(ipdrDataMap.containsKey("CmtsTcsId")){
				cmtsIPDRStatistics.cmStatusLogoutMessages.increaseCount();
				removeFromLoginQueue((String)ipdrDataMap.get(CM_MAC_ADDRESS), cmts_ip);
					return;
			}else{
					cmtsIPDRStatistics.cpeLogoutMessages.increaseCount();
			}
		}else{
			cmtsIPDRStatistics.cmStatusLogoutMessages.increaseCount();
			removeFromLoginQueue((String)ipdrDataMap.get(CM_MAC_ADDRESS), cmts_ip);
		}
		
		String domain = (String)legMBean.sceList.get(cmts_ip);
		
		// Same per-CMTS override of ip_key as on login, so logouts read the same address field.
		if(legMBean.subIp_CMTS.containsKey(cmts_ip))
			ip_key = (String)legMBean.subIp_CMTS.get(cmts_ip);
		else
			ip_key = legMBean.cmMode() ? IP_ADDRESS : CPE_IP_ADDRESS;
		String []_ip = getSubsMappingsfromLoginData(ipdrDataMap);
		String ip = null;
		
		if(_ip != null && _ip.length > 0)
			ip  = _ip[0];
		String ipv6 = (String)ipdrDataMap.get(ipv6_key);
		if((ip == null || ip.trim().length()==0) && (ipv6==null || ipv6.trim().length()==0))
		{
			cmtsIPDRStatistics.invalidMessages.increaseCount();
			print_message(LEVEL_DEBUG,"Mapping not found for the received IPDR Logout message, ignorning message",cmts_ip);
			return;
		}
		
		IPDRPolicyFields[] subIdFields = legMBean.getSubIdOption();
		String subId = retreiveSubId(ipdrDataMap, subIdFields,legMBean.getSubIDFieldSeparator(),ip);
		if(subId ==null || subId.trim().length()==0)
		{
			print_message(LEVEL_DEBUG,"could not determine subscriber Id - ignoring Received packet",cmts_ip);
			cmtsIPDRStatistics.invalidMessages.increaseCount();
			return;
		}
		
			// subData here only feeds the debug messages; the SMM logout calls take the id,
			// address and domain directly.
			print_message(LEVEL_DEBUG,"Sub-Id = " + subId,cmts_ip);
			SubscriberLoginData subData=new SubscriberLoginData();
			subData.isMappingAdditive = true ;
			subData.domain = domain;
			
			if(ip != null && (!ignoreIpDevices.contains(cmts_ip)))
			{
				subData.mappings=new String[]{ip};
				subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
			}
			else
			{
				subData.mappings = null;
				subData.mappingTypes = null;
			}
			subData.subscriberName = subId;
			
			print_message(LEVEL_DEBUG,"perfroming logout - subscriber logout data:" + subData.toString(),cmts_ip);
			logout(subId,new String[]{ip},domain,cmts_ip);
			
			
			if(ipv6 != null && (!ignoreIpDevices.contains(cmts_ip)))
			{
				subData.mappings=new String[]{new StringBuilder(ipv6).append(IPV6_PREFIX_SEPARATOR).append(ipv6Prefixes.get(cmts_ip)).toString()};
				subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
			}
			else
			{
				subData.mappings = null;
				subData.mappingTypes = null;
			}
			print_message(LEVEL_DEBUG,"perfroming logout(ipv6) - subscriber logout data:" + subData.toString(),cmts_ip);
			// The IPv6 logout uses the same "address/prefix" form as loginIpv6, so SMM can match
			// the mapping created at login.
			if(isEnable_ipv6() && ipv6 != null)
				logoutIPv6(subId, new StringBuilder(ipv6).append(IPV6_PREFIX_SEPARATOR).append(ipv6Prefixes.get(cmts_ip)).toString(), domain,cmts_ip);
			
	}
	
	/**
	 * Calls SMM's logout with the id, the IPv4 addresses, a null third argument and the domain;
	 * failures are counted as logout errors for the CMTS.
	 */
	private void logout(String subId,String []ips,String domain,String cmts_ip)
	{
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		print_message(LEVEL_DEBUG,"calling logout for subscriber with subId :" + subId +", For IP : " + Arrays.toString(ips),cmts_ip);
		try
		{
			mbeanServer.invoke(MBeanNames.SMM,
                    "logout",
                    new Object[]{subId,ips,null,domain},
                    SIMPLE_TYPE_LOGOUT_SIGNATURE);
		}
		catch(Exception except)
		{
			print_message(LEVEL_ERROR,"could not logout subscriber " + subId , except,cmts_ip);
			cmtsIPDRStatistics.logoutErrorMessages.increaseCount();
		}
	}
	
	/**
	 * IPv6 counterpart of logout, passing the single "address/prefix" text as a String.
	 */
	private void logoutIPv6(String subId,String ips,String domain,String cmts_ip)
	{
		CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
		print_message(LEVEL_DEBUG,"calling logout(Ipv6) for subscriber with subId :" + subId +", For IP : " + ips,cmts_ip);
		try
		{
			mbeanServer.invoke(MBeanNames.SMM,
                    "logoutIPV6",
                    new Object[]{subId,ips,null,domain},
                    new String[]{STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_CLASS_NAME});
		}
		catch(Exception except)
		{
			print_message(LEVEL_ERROR,"could not logout subscriber " + subId , except,cmts_ip);
			cmtsIPDRStatistics.logoutErrorMessages.increaseCount();
		}
	}
	
	
	 /**
	  * Class-name strings used to build MBeanServer.invoke signatures.
	  */
	 public static final String STRING_CLASS_NAME = String.class.getName();
	 public static final String STRING_ARRAY_CLASS_NAME = (new String[0]).getClass().getName();
	 /**
	  * Signature matching the logout arguments: id, address array, a null array and domain.
	  */
	 private static String SIMPLE_TYPE_LOGOUT_SIGNATURE[] = {
		  STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
		  STRING_CLASS_NAME
	 };
	 		
	private static final String LOGIN_SIGNATURE[] = {
		"com.lorsaza.management.smm.Subscriber", STRING_CLASS_NAME, "java.lang.boolean",
		"java.lang.int"};

	/**
	 * giaddr to ObjectFIFO of held IPDR messages; IPDRHandleMsg.run drains and removes these
	 * entries while holding this map's lock.
	 */
	private HashMap giaddToObjectFifo;
	/**
	 * Queue name to subscriber id to queued time; the primary map feeds
	 * loginDelayedIPDRMessages(true) and the retry map feeds the false case.
	 */
	private HashMap<String,  HashMap<String,Long>> queueNameToObjectFifo;
	private HashMap<String,  HashMap<String,Long>> queueNameToObjectFifo_retry;
	private HashMap<String, QueueStatistics[]> queueNameToQueueStats;
	/**
	 * One delayed login handler per device IP, each running on its own thread.
	 */
	private HashMap<String,IPDRDelayedLoginHandler> delayedLoginHandlersThreadPool = new HashMap<String,IPDRDelayedLoginHandler>();
	
	private HashMap deviceToGiaddrInfo; 
	/**
	 * CMTS IPs whose mappings were already requested through setMappingsForIPDRIp; removing one
	 * makes the next login record from it request again.
	 */
	private HashSet knownGiaddr = new HashSet();
	private HashMap<String, CMTSIPDRStatistics> cmtsIPDRStatisticsMap;
    ProxyHandler so;
    
   
    
    /**
     * Forgets the given CMTS IPs under the set's lock, so their next records trigger
     * setMappingsForIPDRIp again.
     */
    public void clearGiaddrList(String []giaddr)
    {
        boolean isLogCatEnable = logcat.isDebugEnabled();
        
        synchronized (knownGiaddr)
        {
            for (int i = 0; i < giaddr.length; i++)
            {
	                if (isLogCatEnable)
	                    logcat.debug("clearGiaddrList Remove ip "
	                            + giaddr[i]);
	                knownGiaddr.remove(giaddr[i]);
            }
        }
    }

    public void clearKnownGiaddrValues() {
        if (logcat.isDebugEnabled()) {
            logcat.debug("In clearKnownGiaddrValues");
        }
        knownGiaddr.clear();
    }

    /**
     * Compares numerically: each known dotted IP is parsed to a long and removed when it equals a
     * value in the list, checking every known entry once per value.
     */
    public void updateRemoveGiaddr(Long[] giaddList) {
        boolean isLogcatEnable = logcat.isDebugEnabled();
        synchronized (knownGiaddr) {
            for (int i = 0; i < giaddList.length; i++)
            {
                
                if (isLogcatEnable) {
                    logcat.debug("updateRemoveGiaddr " + giaddList[i]);
                }
                for (Iterator it = knownGiaddr.iterator(); it.hasNext();) {
                    if (Long.valueOf(IPUtilities.parseDottedIpToLong((String) it.next())).equals(giaddList[i]))
                        it.remove();
                }
            }
        }

    }

    /**
     * Checks, under the giaddToObjectFifo lock, whether the device has pending giaddr info and
     * then removes the device's entry; isOperationCompleted only changes what is logged.
     */
    public void deviceSyncIsDone(DeviceGiaddInfo currentDeviceGiaddInfo, boolean isSyncAll, boolean isOperationCompleted) {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if(isOperationCompleted == false) {
            logcat.info("isOperationCompleted = false, Abort deviceSyncIsDone sync for device" + currentDeviceGiaddInfo.getDeviceName());
        } else {
            if(isDebugEnabled) logcat.debug("deviceSyncIsDone for DeviceGiaddInfo " + currentDeviceGiaddInfo);
        }
        
        
        String deviceName = currentDeviceGiaddInfo.getDeviceName();
        DeviceGiaddInfo startDeviceInfo = null;
        
        synchronized (giaddToObjectFifo) {
            
            startDeviceInfo = (DeviceGiaddInfo)deviceToGiaddrInfo.get(deviceName);
            
            if(startDeviceInfo == null)
            {
                if(isDebugEnabled) logcat.debug("There are no waiting RDRs for device " + deviceName);
                return;
            }
            logcat.info("There are IPDR Messages waiting to be processed which are related to device " + deviceName);
        }
        
        deviceToGiaddrInfo.remove(deviceName);
    }    

    /**
     * Waits while collection is paused, then handles the record on the calling thread.
     */
    protected void internalHandle(HashMap ipdrDataMap, boolean stopProcessingMessages)
	{
    	checkIfLegIsBlocked();
    	handleIPDRMessages(ipdrDataMap, false);
  
	}
    
  /**
   * Waits while collection is paused, then queues the record for the IPDRHandleMsg consumer
   * thread; an interrupt while adding is logged and the record is dropped.
   */
  protected void internalHandle(HashMap ipdrDataMap, boolean stopProcessingMessages,boolean isSM){
	  
	  this.checkIfLegIsBlocked(); 
      
      try {
    	  objectFIFO.add(ipdrDataMap);
      } catch (InterruptedException ex) {
          logcat.error("Unable to add Map to ObjectFIFO - " + ex);
      }
      
  
}

    

    /**
     * 
     * @param ipdrDataMap
     *            HashMap representing the IPDRData
     * @param stopProcessingMessages
     */
    
    private void handleIPDRMessages(HashMap ipdrDataMap, boolean stopProcessingMessages) {
        
        // Counts the record for its CMTS, then handles topology records, marked by CmtsNodeName,
        // through a vlink query. Other records are sorted by RecType through substring checks on
        // the configured type strings. Example: loginRecType "1,3" and RecType "1" gives a login;
        // login is tested before interim, so a type listed in both is a login.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        
        String cmts_ip = (String) ipdrDataMap.get(CMTS_IP);
        
        // count the received message for this CMTS
        CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
        cmtsIPDRStatistics.receivedMessages.increaseCount();
        
        if(ipdrDataMap.containsKey(CMTS_NODE_NAME))
        {
        	
	            String ipdr = (String)ipdrDataMap.get(CMTS_IP);
	            if(ipdr!=null)
	            {
	            	cmtsIPDRStatistics.topologyMessages.increaseCount();
	            	logcat.info("Received CMTS topology template from CMTS ip " + ipdr);
		            handleTopologyMessages(ipdr);
	            }
	            else
	            	logcat.info("Received CMTS topology template without CMTS ip.");
            	
        	
            return;
        }
        
        String recType = (String) ipdrDataMap.get(REC_TYPE);
        
        
        
        
        if(IPDRLegMBean.isLogSubsDetails)
        {	
        	logcat.info("Received IPDR data is :" + ipdrDataMap.toString());
        }
        
        if (IPDRLegMBean.loginRecType.length() > 0 && IPDRLegMBean.loginRecType.contains(recType)) {
            cmtsIPDRStatistics.loginMessages.increaseCount();
            handleLoginData(ipdrDataMap,stopProcessingMessages);
        } else if (IPDRLegMBean.interimRecType.length() >0 && IPDRLegMBean.interimRecType.contains(recType)) {
            cmtsIPDRStatistics.interimMessages.increaseCount();
            handleLoginData(ipdrDataMap,stopProcessingMessages);
        } else if (IPDRLegMBean.logoutRecType.length() > 0 && IPDRLegMBean.logoutRecType.contains(recType)) {
            cmtsIPDRStatistics.logoutMessages.increaseCount();
            if(isDebugEnabled)
            {
            	logcat.debug("Received Logoutmap is :" + ipdrDataMap);
            }
            // Logout records carrying ServiceFlowChSet, that is SAMIS records, are counted but not
            // logged out.
            if(ipdrDataMap.containsKey("ServiceFlowChSet"))
            {
            	// SAMIS logout records are ignored
            	
            }
            else
            	handleLogoutData(ipdrDataMap);
        } else {
            cmtsIPDRStatistics.invalidMessages.increaseCount();
            if (isDebugEnabled) {
                logcat.debug("unsupported ipdr record type " + recType
                        + " - ignoring IPDR Message");
            }
        }
   
    }

	
    /**
     * Polls the pause flag every 250 ms and logs only the first blocking and the final release of
     * this thread.
     */
    private void checkIfLegIsBlocked() {
    	
        boolean isFirst = true;
        boolean wasBlock = false; 
        int lclSleepTime = 250;
        boolean isDebugEnabled = logcat.isDebugEnabled();
                
        while (handleIPDRMessages == false) {
            if (isFirst) {
                logcat.info("Blocking Collector Thread " + Thread.currentThread().getName());
                wasBlock = true;
                isFirst = false;
            }
            
            try {
                if(isDebugEnabled)
                    logcat.debug(Thread.currentThread().getName() + " is going to sleep."); 
                // this only puts the current thread to Sleep and no other thread
                Thread.sleep(lclSleepTime);
            } catch (InterruptedException e) {
                // nothing to do here
            }
        }
        
        if(wasBlock) {
            logcat.info("Releasing Collector Thread " + Thread.currentThread().getName());
        }
    }
    
    
    
    /**
     * Parses RecType as an int; a missing field gives -1 and non-numeric text throws
     * NumberFormatException.
     */
    private int getRecType(HashMap ipdrDataMap) {
        int returnValue = -1;
        String recType = (String) ipdrDataMap.get(REC_TYPE);
        
        if(recType != null)
            returnValue = Integer.parseInt(recType);
        
        return returnValue;
    }

    /**
     *  this checks whether IPDR messages are to be processed or not
     * @return
     */
    public final boolean isreceiveIpdrMessages() {
        // Reports the flag that checkIfLegIsBlocked polls; true means records are processed.
        return handleIPDRMessages;
    }

    
    public void processIpdrMessages() {
        handleIPDRMessages = true;
    }

    public void sleepIPDRCollector() {
        handleIPDRMessages = false;
    }
    
    protected final void setVlinkAssociationRequired(boolean isRequired) {
        isVlinkAssociationRequired = isRequired;
    }
    
    protected final void setDynamicDeviceCreationEnabled(boolean isEnabled) {
        isDynamicDeviceCreationEnabled = isEnabled;
    }
    
    protected final void setIsBlockGiaddrFeatureEnable(boolean _isBlockGiaddrFeatureEnable) {
        isBlockGiaddrFeatureEnable = _isBlockGiaddrFeatureEnable;
    }
    
    
    
    
    
    //----------------connection related code-------------------------------
    
	protected static final String CLASS_NAME = "IPDRLEGMBean";
	protected SmmApi smmApi;
    
    /**
     * Logs out any previous connection before taking the new handler, then builds the SmmApi on
     * it; if that fails the handler is dropped again.
     */
    public void setConnectionObject(ProxyHandler ph) {
    	
 
        if (so != null)
        {
            logout();
        }
        so = ph;
        try
		{

			smmApi = SmmApiFactory.createSmmApi(so);
		}
		catch (Exception e)
		{
			logcat.error("Error occured in the class : " +CLASS_NAME + "with the exception : " + e);
			so = null;
		}
    }
    /**
     * Logs the session out only when it is a SessionObject, then clears both references in every
     * case.
     */
    public boolean logout() {
    	if (so instanceof SessionObject) {
    	    ((SessionObject) so).logout();
    	}
        so = null;
        smmApi = null;
        return true;
    }
    
    
    /**
     * Serves two roles: the no-argument constructor starts the endless objectFIFO consumer, and
     * the three-argument form replays messages held per giaddr for one device through run.
     */
    class IPDRHandleMsg implements Runnable {
        public String toString() {
            return "IPDRHandleMsg for device " + deviceName;
        }

        HashSet giaddrValues = null;

        String deviceName = null;

        int numOfProcessedHoldMessages = 0;

        int numOfFailedHoldMessages = 0;

        private HashSet processedQueue = new HashSet();

        public IPDRHandleMsg(String _deviceName,
                DeviceGiaddInfo startGiaddrInfo, DeviceGiaddInfo endGiaddrInfo) {

            logcat.info("Called to "
                    + IPDRHandleMsg.class.getSimpleName() + " for device "
                    + _deviceName);

            // The giaddr set of the start info receives the end info's values, giving the union of
            // both.
            this.giaddrValues = startGiaddrInfo.getGiaddrSet();
            this.giaddrValues.addAll(endGiaddrInfo.getGiaddrSet());

            // Infos from two different devices are only logged; the merged set is still used.
            if (!startGiaddrInfo.getDeviceName().equals(
                    endGiaddrInfo.getDeviceName())) {
                logcat.error(IPDRHandleMsg.class.getSimpleName()
                        + ", getting DeviceGiaddInfo related to different device: "
                        + startGiaddrInfo.getDeviceName() + " and "
                        + endGiaddrInfo.getDeviceName());
            }
            this.deviceName = _deviceName;

        }
        public IPDRHandleMsg() {
            // This anonymous thread calls processMessage in an endless loop; processMessage
            // catches its own exceptions, so one bad record does not end the loop.
            Thread t1 = new Thread() {
            	public void run(){
            		while(true){
            			processMessage();
            		}
            	}
            };
            t1.start();        
        }
        	
        
            /**
             * Replays the held queues, then removes under the lock both this device's giaddr
             * entries and any other giaddr mapped to a queue already drained, then drains again
             * and logs the counts when legMBean logs everything.
             */
            public void run() {
                // process the queued messages, then remove the handled queues from the map.

                logcat.info("Starting to perform login operations for device "
                        + this.deviceName);

                processLoginOnMessagesInQueue();

                HashMap lclGiaddToObjectFifo = giaddToObjectFifo;
                synchronized (giaddToObjectFifo) {
                    Iterator giaddrIter = this.giaddrValues.iterator();
                    ObjectFIFO removeObject = null;
                    String giaddrValue = null;
                    while (giaddrIter.hasNext()) {
                        giaddrValue = (String) giaddrIter.next();
                        removeObject = (ObjectFIFO) lclGiaddToObjectFifo
                                .remove(giaddrValue);

                        if (removeObject == null) {
                            logcat.warn("Failed to find "
                                    + ObjectFIFO.class.getSimpleName()
                                    + " for giaddr " + giaddrValue);
                        }
                    }

                    // also remove every other giaddr mapped to a queue already processed
                    giaddrIter = lclGiaddToObjectFifo.keySet().iterator();
                    ArrayList toRemove = new ArrayList();
                    String giaddrKey = null;
                    while (giaddrIter.hasNext()) {
                        giaddrKey = (String) giaddrIter.next();
                        if (processedQueue.contains(lclGiaddToObjectFifo
                                .get(giaddrKey))) {
                            toRemove.add(giaddrKey);
                        }
                    }
                    int toRemoveSize = toRemove.size();
                    for (int i = 0; i < toRemoveSize; i++) {
                        lclGiaddToObjectFifo.remove(toRemove.get(i));
                    }
                }

                processLoginOnMessagesInQueue();

                if ((legMBean.isLogAll())) {
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("End to perform login operations for device ");
                    strBuf.append(this.deviceName);
                    strBuf.append(", login count=");
                    strBuf.append(numOfProcessedHoldMessages);
                    strBuf.append(", Failed login count=");
                    strBuf.append(numOfFailedHoldMessages);
                    logcat.info(strBuf.toString());
                }
            }

            /**
             * Drains each giaddr's FIFO through internalHandle with isSM false, which places every
             * record on objectFIFO for the consumer thread; each drained queue is remembered so
             * run can unmap it. Counts are kept in locals and written back at the end.
             */
            private void processLoginOnMessagesInQueue() {
                if (logcat.isDebugEnabled())
                    logcat.debug("In processLoginOnMessagesInQueue");
                HashMap ipdrData = null;
                Iterator iter = this.giaddrValues.iterator();
                ObjectFIFO tmpQueue = null;

                HashMap tmpGiaddToObjectFifo = giaddToObjectFifo;
                HashSet tmpProcessedQueue = processedQueue;
                int lclNumOfProcessedHoldMessages = numOfProcessedHoldMessages;
                int lclNumOfFailedHoldMessages = numOfFailedHoldMessages;

                while (iter.hasNext()) {
                    tmpQueue = (ObjectFIFO) tmpGiaddToObjectFifo.get(iter
                            .next());
                    if (tmpQueue == null) {
                        continue;
                    }

                    tmpProcessedQueue.add(tmpQueue);

                    while (!tmpQueue.isEmpty()) {

                        try {
                            ipdrData = (HashMap) tmpQueue.remove();
                            internalHandle(ipdrData, false,false);
                            lclNumOfProcessedHoldMessages++;
                        } catch (Exception e) {
                            lclNumOfFailedHoldMessages++;
                        }

                    }

                }
                
                numOfProcessedHoldMessages = lclNumOfProcessedHoldMessages;
                numOfFailedHoldMessages = lclNumOfFailedHoldMessages;

            }

            
            /**
             * Takes one record from objectFIFO and handles it; a null record is skipped and any
             * exception is logged.
             */
            private void processMessage() {
                HashMap ipdrData = null;
                if (logcat.isDebugEnabled())
                    logcat.debug("In processMessage");

                try {
                    ipdrData = (HashMap) objectFIFO.remove();
                    if (ipdrData != null) {
                        handleMessage(ipdrData, false);
                    }
                } catch (Exception e) {
                    logcat.error("Error occured in processing message ",e);
                }
            }
 
            /**
             * 
             * @param ipdrDataMap
             *            HashMap representing the IPDRData
             * @param stopProcessingMessages
             */
            
            private void handleMessage(HashMap ipdrDataMap, boolean stopProcessingMessages) {
                
                // Same classification as handleIPDRMessages but without the topology check, so a
                // CmtsNodeName record is sorted only by its RecType.
                boolean isDebugEnabled = logcat.isDebugEnabled();
                
                String cmts_ip = (String) ipdrDataMap.get(CMTS_IP);
                
                // count the received message for this CMTS
                CMTSIPDRStatistics cmtsIPDRStatistics = getCMTSIPDRStatistics(cmts_ip);
                cmtsIPDRStatistics.receivedMessages.increaseCount();

                String recType = (String) ipdrDataMap.get(REC_TYPE);
                
                
                if(IPDRLegMBean.isLogSubsDetails)
                {	
                	logcat.info("Received IPDR data is :" + ipdrDataMap.toString());
                }
               
                if (IPDRLegMBean.loginRecType.length() > 0 && IPDRLegMBean.loginRecType.contains(recType)) {
                    cmtsIPDRStatistics.loginMessages.increaseCount();
                    handleLoginData(ipdrDataMap,stopProcessingMessages);
                } else if (IPDRLegMBean.interimRecType.length() >0 && IPDRLegMBean.interimRecType.contains(recType)) {
                    cmtsIPDRStatistics.interimMessages.increaseCount();
                    handleLoginData(ipdrDataMap,stopProcessingMessages);
                } else if (IPDRLegMBean.logoutRecType.length() > 0 && IPDRLegMBean.logoutRecType.contains(recType)) {
                    cmtsIPDRStatistics.logoutMessages.increaseCount();
                    if(isDebugEnabled)
                    {
                    	logcat.debug("Received Logoutmap is :" + ipdrDataMap);
                    }
                    if(ipdrDataMap.containsKey("ServiceFlowChSet"))
                    {
                    	// SAMIS logout records are ignored
                    	
                    }
                    else
                    	handleLogoutData(ipdrDataMap);
                } else {
                    cmtsIPDRStatistics.invalidMessages.increaseCount();
                    if (isDebugEnabled) {
                        logcat.debug("unsupported ipdr record type " + recType
                                + " - ignoring IPDR Message");
                    }
                }
            }

        }
    
    /**
     * Stops all the Delayed Login handders running.
     */
    public void stopDelayedLoginHandlers()
    {
    	// Stops every handler thread and then empties the pool, so the next batch for any device
    	// starts a new handler.
    	Iterator<String> iter = delayedLoginHandlersThreadPool.keySet().iterator();
    	String device = null;
    	IPDRDelayedLoginHandler delayedLoginHandler = null;
    	while(iter.hasNext())
    	{
    		device = iter.next();
    		delayedLoginHandler = delayedLoginHandlersThreadPool.get(device);
    		if(delayedLoginHandler != null)
    		{
    			logcat.info("Stopping delayed login thread for device : " + device);
    			delayedLoginHandler.stopRunning();
    		}
    	}
    	delayedLoginHandlersThreadPool.clear();
    }
    
	 public long getSnmp_timeout() {
		return snmp_timeout;
	}
	public void setSnmp_timeout(long snmp_timeout) {
		this.snmp_timeout = snmp_timeout;
	}
	public boolean isSnmp_for_BG() {
		return snmp_for_BG;
	}
	/**
	 * Writes the static field, which changes the queue choice for every engine instance.
	 */
	public void setSnmp_for_BG(boolean snmp_for_BG) {
		IPDRDataEngine.snmp_for_BG = snmp_for_BG;
	}

	public boolean isSNMPTrapEnabled() {
		return isSNMPTrapEnabled;
	}
	public void setSNMPTrapEnabled(boolean isSNMPTrapEnabled) {
		IPDRDataEngine.isSNMPTrapEnabled = isSNMPTrapEnabled;
	}
	public boolean isEnable_bulk_query() {
		return enable_bulk_query;
	}
	public void setEnable_bulk_query(boolean enable_bulk_query) {
		this.enable_bulk_query = enable_bulk_query;
	}
	public int getBulkquerysize() {
		return bulk_query_size;
	}
	/**
	 * Besides storing the size, pushes it to every delayed login handler already running.
	 */
	public void setBulkQuerySize(int querySize) {
		this.bulk_query_size = querySize;
		updateBulkQuerySize(querySize);
	}
	public long getBulkQueryTimeInterval() {
		return bulk_query_time_interval;
	}
	public void setBulkQueryTimeInterval(long bulk_query_time_interval) {
		this.bulk_query_time_interval = bulk_query_time_interval;
	}
	public void setTimeIntervalToQueryPartialVlinkSubs(int time_interval_to_query_partial_vlink_subs){
		this.time_interval_to_query_partial_vlink_subs = time_interval_to_query_partial_vlink_subs;
	}
	public int getTimeIntervalToQueryPartialVlinkSubs(){
		return this.time_interval_to_query_partial_vlink_subs;
	}
	public long getRetryQueryDataWaitTime() {
		return retry_query_data_wait_time;
	}
	public void setRetryQueryDataWaitTime(long retry_query_data_wait_time) {
		this.retry_query_data_wait_time = retry_query_data_wait_time;
	}
	
	public boolean isEnableZoneSubscriber() {
		return enableZoneSubscriber;
	}
	public void setEnableZoneSubscriber(boolean enableZoneSubscriber) {
		this.enableZoneSubscriber = enableZoneSubscriber;
	}
	public HashMap<String,String> getZoneMap() {
		return zoneMap;
	}
	/**
	 * Copies the entries into the existing map, so holders of getZoneMap's result see the new
	 * zones.
	 */
	public void setZoneMap(HashMap<String,String> zoneMap) {
		this.zoneMap.clear();
		this.zoneMap.putAll(zoneMap);
	}
	private void updateBulkQuerySize(int querySize){
		Iterator<IPDRDelayedLoginHandler> iterator = delayedLoginHandlersThreadPool.values().iterator();
		while(iterator.hasNext()){
			iterator.next().setQuerySize(querySize);
		}
	}
	public boolean isCPEBGQueryEnabled() {
		return enable_bg_query_on_cpe;
	}
	public void setCPEBGQueryEnabled(boolean enable_bg_query_on_cpe) {
		IPDRDataEngine.enable_bg_query_on_cpe = enable_bg_query_on_cpe;
	}
	public Set<String> getIgnoreIpDevices() {
		return ignoreIpDevices;
	}
	/**
	 * Stores the caller's set itself, so the caller's later changes to it take effect here.
	 */
	public void setIgnoreIpDevices(Set<String> ignoreIpDevices) {
		this.ignoreIpDevices = ignoreIpDevices;
	}
	public Map<String,String> getIpv6Prefixes() {
		return ipv6Prefixes;
	}
	public void setIpv6Prefixes(Map<String,String> ipv6Prefixes) {
		this.ipv6Prefixes = ipv6Prefixes;
	}
	public boolean isEnable_ipv6() {
		return enable_ipv6;
	}
	public void setEnable_ipv6(boolean enable_ipv6) {
		this.enable_ipv6 = enable_ipv6;
	}
	public Set<String> getIgnoreIpDevices_Logout() {
		return ignoreIpDevices_Logout;
	}
	public void setIgnoreIpDevices_Logout(Set<String> ignoreIpDevices) {
		this.ignoreIpDevices_Logout = ignoreIpDevices;
	}
	public ArrayList<String> getIgnoreSubscribeIPv4List() {
		return ignoreSubscribeIPv4List;
	}
	/**
	 * Stores the caller's list itself; a null list disables the IPv4 ignore checks, which test for
	 * null first.
	 */
	public void setIgnoreSubscribeIPv4List(ArrayList<String> ignoreSubscribeIPList) {
		this.ignoreSubscribeIPv4List = ignoreSubscribeIPList;
	}
	public ArrayList<String> getIgnoreSubscribeIPv6List() {
		return ignoreSubscribeIPv6List;
	}
	public void setIgnoreSubscribeIPv6List(ArrayList<String> ignoreSubscribeIPv6List) {
		this.ignoreSubscribeIPv6List = ignoreSubscribeIPv6List;
	}
    
}
