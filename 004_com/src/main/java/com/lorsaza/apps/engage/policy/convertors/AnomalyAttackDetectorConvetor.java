/*
 * Translates the detector repository into anomaly-attack settings queued on a Batch through a
 * BatchApiDispatcher. convert first builds the dispatcher in the api field that every helper uses.
 * It then removes the platform's access lists and resets all detectors to default. After that it
 * either disables every attack type, when detectors are off, or sets each detector's enablement,
 * comment, ACL and ports plus per-item alarm, notification, action and thresholds. ACL ids come
 * from a pool in SePlatformData: the first id is kept as the empty default, and each distinct
 * ordered IP list gets one id, reused through accessListMap.
 */
package com.lorsaza.apps.engage.policy.convertors;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.mng.AnomalyAttackManager;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SeAttackApi;
import com.lorsaza.apps.engage.policy.SeAttackTypesApi;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AnomalyAttackDetectorConvetor {

	/**
	 * Upper bound on ports per protocol per detector; a longer converted port list makes convert
	 * throw ApplyException.
	 */
	private static int MAX_PORTS = 15;
	private static int DEFAULT_DETECTOR_INDEX = 0;
	
	/**
	 * Maps an IP-list key built by createIpListMapId to the ACL id allocated for it; cleared at
	 * each convert and seeded with the empty key for the default ACL.
	 */
	HashMap accessListMap = null;
	/**
	 * Pool of ACL ids still free for allocation; createAccessList takes ids from the front.
	 */
	ArrayList availableAccessList = null;
	Api api = null;
	/**
	 * ACL id given to detectors with no IP list or an empty one; taken from the first available
	 * id.
	 */
	long defaultEmptyAclIndex = -1;
	DetectorRepository repository = null;
	boolean attackDetectorsEnabled = false;
	private boolean allAttackFiltersEnabled;
	
	public AnomalyAttackDetectorConvetor(DetectorRepository repository,
			boolean attackDetectorsEnabled, boolean allAttackFiltersEnabled) {
		this.repository	= repository;
		this.attackDetectorsEnabled = attackDetectorsEnabled;
		this.allAttackFiltersEnabled = allAttackFiltersEnabled;
		accessListMap = new HashMap();
	}

	private void resetDetectors() throws WrapperException
	{
		SeAttackApi.resetAllDetectorsToDefault(api, 0);
	}
	
	private void resetAccessLists() throws WrapperException
	{
		for (int i=0; i< availableAccessList.size(); i++)
		{
			long aclId = ((Long)availableAccessList.get(i)).longValue();
			SeAttackApi.removeAcl(api, aclId);
		}
	}
	
	public void convert(SePlatformData sePlatformData, Batch batch) throws WrapperException, ApplyException {
		
		// Must come first: every SeAttackApi call below, including those in the reset and
		// access-list helpers, is sent through this field.
		api = new BatchApiDispatcher(batch);
		
		getAvailableAccessLists(sePlatformData);
		resetAccessLists();
		
		resetDetectors();
		
		// we always reset
		// anyway - if attack detectors are not enabled - perform work of reset - and then return
		if (!this.attackDetectorsEnabled)
		{
			enableAllAttacks(false);
			return;
		}
		
		if (this.allAttackFiltersEnabled)
			this.enableAllAttacks(true);
		
		List detectors = repository.getDetectors();
		int detectorsListSize = detectors.size();
	
		for (int i=0; i< detectorsListSize; i++)
		{
			// we reverse detector order,
			// except for the first detector which keeps index 0
			int detectorIndex = (i == 0 ? i : detectorsListSize - i);
			// Index 0 stays 0 and the rest are reversed: with four detectors, i = 0,1,2,3 gives
			// detector indexes 0,3,2,1.
			Detector detector = (Detector)detectors.get(i);
			
			// we don't configure the default detector (index 0)
			if (detectorIndex != DEFAULT_DETECTOR_INDEX)
			{
				// Only non-default detectors get enablement, comment, ACL and ports; the detector
				// at index 0 only receives the per-item settings further down.
				SeAttackApi.setDetectorEnabled(api, 0, detectorIndex, true);
			
				// detector comment set to detector name
				SeAttackApi.setDetectorsComment(api, 0, detectorIndex, detector.getName());
				
				// set detector acl
				List ipList = null;
				if (detector.getIpList() != null )
					ipList = detector.getIpList();
				
				// A null or empty IP list leaves the detector on the default empty ACL; a
				// non-empty list reuses or allocates an ACL id.
				long aclIndex = this.defaultEmptyAclIndex;
				if (ipList != null)
				{
					if (ipList.size() != 0)
						aclIndex = getAccessList(ipList);
				}
				
				SeAttackApi.setDetectorAcl(api, 0, detectorIndex, aclIndex);
				
				// set TCP ports
				List portsList = null;
				if (detector.getTcpPorts() != null)
					portsList = detector.getTcpPorts();
				if (portsList != null)  
				{
					if (portsList.size() != 0)
					{
						// The limit is checked on the converted array, so a detector with a 16th
						// port aborts the whole conversion with ApplyException.
						short ports[] = AnomalyAttackManager.createPortsFromList(portsList);
						
						// sanity checks
						if (ports.length > MAX_PORTS)
						{
							throw new ApplyException("Failed applying anomaly detector - detector " + 
									detector.getName() + " has more TCP ports than the maximum " + MAX_PORTS); 
						}
						SeAttackApi.setDetectorPorts(api, 0, detectorIndex, true, ports);
					}
				}
				
				// set UDP ports
				portsList = null;
				if (detector.getUdpPorts() != null)
					portsList = detector.getUdpPorts();
				if (portsList != null)
				{
					if (portsList.size() != 0)
					{
						short ports[] = AnomalyAttackManager.createPortsFromList(portsList);
						if (ports.length > MAX_PORTS)
						{
							throw new ApplyException("Failed applying anomaly detector - detector " + 
									detector.getName() + " has more UDP ports than the maximum " + MAX_PORTS); 
						}
						// false selects UDP ports, where the TCP call above passes true.
						SeAttackApi.setDetectorPorts(api, 0, detectorIndex, false, ports);
					}
				}
			}
			// for each detector iterate on items
			List detectorItems = detector.getDetectorItems();
			for (int j=0; j<detectorItems.size(); j++)
			{
				DetectorItem item = (DetectorItem)detectorItems.get(j);
				// configure enabled attacks
				int attackType =  getAttackType(item);
				// Attack types are enabled only for items of non-default detectors; the default
				// detector's items still get alarm, notification, action and threshold settings.
				if (detectorIndex != DEFAULT_DETECTOR_INDEX)
				{
					SeAttackApi.setEnabled(api, 0, attackType, true);
				}
				// configure detectors
				int value = item.getAllertUser().getValue();
				if (value != 0)
					SeAttackApi.setDetectorAlarm(api, 0, detectorIndex, attackType, value == 1);
				
				value =  item.getNotifySubscriber().getValue();
				if (value != 0)
					SeAttackApi.setDetectorSubNotif(api, 0, detectorIndex, attackType,  value == 1);
				
				// For the action, 1 becomes action code 1 and any other non-zero value becomes 0.
				value = item.getBlockAttack().getValue();
				if (value != 0)
					SeAttackApi.setDetectorAction(api, 0, detectorIndex, attackType, value == 1? 1 : 0);
				
				// Thresholds are written only when the item overrides the default detection
				// parameters.
				if (!item.isUseDefaultDetectionParams())
					SeAttackApi.setDetectorThresh(api, 0, detectorIndex, attackType,  item.getSessionRate(), 
							item.getSuspectedSessionRate(), item.getSuspectedSessionRatio());
			}
		}
		
	}
	
	/**
	 * enables or disables all attack types.
	 * in case where attack detectors are
	 * disabled - all attacks are disabled
	 * rather than left as they are
	 * @throws WrapperException
	 */
	private void enableAllAttacks(boolean enable) throws WrapperException {
		// Walks every type in ALL_TYPES, so types that no detector uses are also switched on or
		// off.
		Iterator iterator = SeAttackTypesApi.ALL_TYPES.iterator();
		while (iterator.hasNext()) {
			SeAttackTypesApi seAttackType = (SeAttackTypesApi) iterator.next();
			int attackTypeCode = SeAttackTypesApi.getAttackTypeCode(seAttackType);
			
			SeAttackApi.setEnabled(api, 0, attackTypeCode, enable);
		}
	}

	private int getAttackType(DetectorItem item)
	{
		// Combines initiating side, attack shape and protocol into one attack type code; side
		// value 0 means subscribers, any other value network.
		SeAttackTypesApi.InitSides initSides = (item.getAttackInitiatingSide().getValue() == 0 ? 
				SeAttackTypesApi.InitSides.SUBSCRIBERS: SeAttackTypesApi.InitSides.NETWORK) ;
		SeAttackTypesApi.AttackTypes type 	 = SeAttackTypesApi.AttackTypes.ONE_TO_MANY;
		
		
		int value = item.getAttackType().getValue();
		// Values outside 0 to 2 keep ONE_TO_MANY.
		if (value == 0)
			type = SeAttackTypesApi.AttackTypes.ONE_TO_MANY;
		else if (value == 1)
			type = SeAttackTypesApi.AttackTypes.ONE_TO_ONE;
		else if (value == 2)
			type = SeAttackTypesApi.AttackTypes.MANY_TO_ONE;
		
		
		SeAttackTypesApi.AttackProtocols protocol = SeAttackTypesApi.AttackProtocols.ICMP;
		// Protocol values outside 0 to 5 keep ICMP.
		value = item.getAttackProtocol().getValue();
		if (value == 4)//ICMP
			protocol = SeAttackTypesApi.AttackProtocols.ICMP;
		else if (value == 5)
			protocol = SeAttackTypesApi.AttackProtocols.OTHER;
		else if (value == 0)
			protocol = SeAttackTypesApi.AttackProtocols.TCP;
		else if (value == 2)
			protocol = SeAttackTypesApi.AttackProtocols.TCP_PORT;
		else if (value == 1)
			protocol = SeAttackTypesApi.AttackProtocols.UDP;
		else if (value == 3)
			protocol = SeAttackTypesApi.AttackProtocols.UDP_PORT;
		
		int attackType =  SeAttackTypesApi.getAttackTypeCode(initSides, type, protocol);
		
		return attackType;
	}
	
	private void getAvailableAccessLists(SePlatformData sePlatformData) throws WrapperException
	{
		// Clearing here keeps keys from a previous convert from pointing at ids that are being
		// removed.
		accessListMap.clear();
		availableAccessList = sePlatformData.getAvailableAccessList();
		// remove all the access lists
		for (int i=0; i< availableAccessList.size(); i++)
		{
			long aclIndex = (Long)availableAccessList.get(i);
			SeAttackApi.removeAcl(api, aclIndex);
		}
		
		// The first id becomes the default empty ACL under key ""; the platform data must list at
		// least one id, or remove(0) throws, and later allocations take from what remains.
		Long defaultEmptyAclListLongValue = (Long)availableAccessList.remove(0);
		defaultEmptyAclIndex = defaultEmptyAclListLongValue.longValue();
		accessListMap.put("", defaultEmptyAclListLongValue);
	}
	
	private long getAccessList(List ipList) throws ApplyException, WrapperException
	{
		String mapId = createIpListMapId(ipList);
		// Equal keys share one ACL, so detectors with identical ordered IP lists use the same id.
		if (accessListMap.containsKey(mapId))
		{
			return ((Long)accessListMap.get(mapId)).longValue();
		}
		else
			return createAccessList(ipList, mapId);
	}
	
	
	private String createIpListMapId(List ipList)
	{
		// we assume IP ranges are added ordered - format symbolic string representation
		// of network as key for hash map
		String mapId = "";
		// The key is each range's toString followed by ';' in list order; the same ranges in
		// another order give a different key and so a separate ACL.
		for (int i=0; i< ipList.size(); i++)
		{
			IPRange range = (IPRange)ipList.get(i);
			mapId += range.toString() + ";";
		}
		
		return mapId;
	}
	
	private long createAccessList(List ipList, String mapId) throws ApplyException, WrapperException
	{
		// Takes the next free id, adds every range to it and records it under mapId; throws
		// ApplyException when distinct IP lists outnumber the ids left after the default one.
		long accessListIndex =  -1;
		
		// allocate available acl
		if (availableAccessList.isEmpty())
			throw new ApplyException("There are not enough access lists available");
		
		Long id = (Long)availableAccessList.remove(0);
		accessListIndex = id.longValue();
		
		for (int i=0; i< ipList.size(); i++)
		{
			IPRange range = (IPRange)ipList.get(i);
			if (!range.isIPv6())
			{
				long ip = range.getIpAddr();
				// Turns the netmask into a wildcard by subtracting it from 0xFFFFFFFF: mask
				// 0xFFFFFF00 gives 0xFF.
				long mask = 4294967295L - range.getIpMask();
				
				SeAttackApi.addIpToAcl(api, accessListIndex, ip, mask);
			}
			else
			{
				long ipv6IP[] = get128BitIPv6LongArray(range.getIpv6().getHighBits(), range.getIpv6().getLowBits());
				// A /128 range keeps the all-zero wildcard, matching one exact address; shorter
				// prefixes get their wildcard from getIPv6WildCard.
				long[] ipv6WildCard =  new long[4];
				if (range.getIpv6Mask()<128)
					ipv6WildCard = getIPv6WildCard(range.getIpv6Mask());
				SeAttackApi.addIpv6ToAcl(api, accessListIndex, ipv6IP, ipv6WildCard);
			}
		}
		
		accessListMap.put(mapId, id);
		return accessListIndex;
	}
	
	 /**
	  * Builds a 128-bit wildcard as four 32-bit words, with ones for the bits after the prefix.
	  * For mask 70, qu = 2 and rem = 6, so word 3 becomes 0xFFFFFFFF, word 2 becomes 2^26 - 1 and
	  * words 0 and 1 stay 0. The mask must be below 128, since qu indexes the four-word array.
	  */
	 public static long[] getIPv6WildCard(int mask) {
	     long[]  ipv6WildCard = new long[4];
	     int qu = mask/32;
	     int rem = mask % 32;
	      
	     for (int i=3; i> qu; i--)
	     {
	         ipv6WildCard[i] = (long)(Math.pow(2, 32) - 1);;
	     }
	    
	     // When rem is 0 this word is fully wildcarded: mask 64 sets words 2 and 3 to all ones.
	     ipv6WildCard[qu] =  (long)(Math.pow(2, (32 -rem)) - 1) ;

	     return ipv6WildCard;
	 }
	 
	 /**
	  * Splits the two 64-bit halves of an IPv6 address into four unsigned 32-bit words, high word
	  * first; >>> keeps the top word non-negative where >> would sign-extend.
	  */
	 public static long[] get128BitIPv6LongArray(long ipv6Part1, long ipv6Part2){
		   // convert ipv6 value to array of 4 elements with long value of 'unsigned word'
		   // note - unsigned word, comprised as long max int&unsigned = max unsigned int
		    long[] ipv6AsLongArray = new long[4];
		    
		    // word0
		    ipv6AsLongArray[0] = (ipv6Part1 >>> 32);
		    
		    //word 1
		    ipv6AsLongArray[1] = (ipv6Part1 & 0xFFFFFFFFl);
		    
		    // word2
		    ipv6AsLongArray[2] =(ipv6Part2 >>> 32);
		    
		    // word 3
		    ipv6AsLongArray[3] = (ipv6Part2 & 0xFFFFFFFFl);
		    
		   return ipv6AsLongArray;
		 }
}
