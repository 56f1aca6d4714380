/*
 * Keeps a record of virtual links and their channels for each direction, and turns each change
 * into AGC bandwidth settings on the device through SeCardsApi and VLInvokeEngageMbeanHelper.
 * Direction 0 uses the upstream fields and direction 1 the downstream fields. Each direction has
 * its own GC template, made of parallel lists of names, current values and default values, and its
 * own VirtualLinkInfoArray that hands out and takes back AGC indices. Loading a template snapshots
 * every existing link from the device, clears the direction, rebuilds the default link and default
 * channel, and then recreates the snapshotted links. The link, channel and GC-value operations all
 * check that virtual links are enabled first, and each limit is sent both as the kbps value of the
 * current time frame and as the full time-based string.
 */
package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.cisco.scasbb.agents.mbean.sce.CsvLine;
import com.lorsaza.apps.engage.policy.AgcInfo;
import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class VirtualLinksManager
{
	/**
	 * Public marker value for CIR, PIR and AL; none of the methods shown here reads it.
	 */
	public static final Integer CIR_PIR_AL_DONT_CARE_VALUE = new Integer(-1);
    
	/**
	 * AL sent whenever no stored AL is given; a stored AL of 0 is also replaced by this value.
	 */
	public static final Integer DEFAULT_AL_VALUE = new Integer(5);
	
	/**
	 * CIR sent whenever no stored CIR is given; a stored CIR of 0 maps to this same value.
	 */
	public static final Integer DEFAULT_CIR_VALUE = new Integer(0);
	
	/**
	 * Name of the device tunable that generateKbpsValue and getKbpsValueBasedTemplate read as an
	 * integer and use as the index into a time-based value line.
	 */
	public static final String DEFAULT_TIME_FRAME_TUNABLE = "GT_GLB_CurrentTimeSlot[0]";
	
	/**
	 * Shared zero-length arrays, used as the type argument to ArrayList.toArray in the debug
	 * dumps.
	 */
	public static final int [] EMPTY_INT_ARRAY = new int[0];

	public static final String [] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Number of integers taken from each time-based value line, so the current time-frame tunable
	 * must fall in 0..3.
	 */
	public static final int MAX_TIME_FRAMES = 4;

	/**
	 * Template entry used for new channels. It is the same entry 0 that serves a link's dynamic
	 * AGC, because VIRTUAL_LINK_TEMPLATE_GC_OFFSET is also 0.
	 */
	private static final int CHANNEL_TEMPLATE_GC_OFFSET = 0;																		

	/**
	 * Fallback port count used when the device query fails, which gives 4/2 = 2 links.
	 */
	private static final int DEFAULT_NUM_OF_PORTS_IN_SCE = 4;

	/**
	 * Slot passed to getMaxDynamicLimiter when the dynamic AGC limit is read at construction.
	 */
	private static final Integer DEFAULT_SLOT = new Integer(0);

	private static final int DEFAULT_VC_INDEX = 0;

	private static final String DEFAULT_VC_NAME = "default virtual channel";

	private static final int DEFAULT_VL_INDEX = 0;

	private static final String DEFAULT_VL_NAME = "default virtual link";

	/**
	 * Resolves this class once through classForName and caches it in virtualLinksManagerClass, so
	 * the Log4j logger is keyed by this class's name.
	 */
	private static Logger logcat = Logger.getLogger(VirtualLinksManager.virtualLinksManagerClass==null?(VirtualLinksManager.virtualLinksManagerClass=classForName("com.cisco.scasbb.agents.mbean.sce.virtuallinks.VirtualLinksManager")):VirtualLinksManager.virtualLinksManagerClass);																												

	/**
	 * Template offset 0 belongs to the link itself. Links store -1 at this offset in
	 * offset2AgcIndexes, and the value at offset 0 is applied through a dynamic AGC rather than an
	 * ordinary one.
	 */
	private static final int VIRTUAL_LINK_TEMPLATE_GC_OFFSET = 0;

	/**
	 * Inclusive lower bound on link and channel indices in addVirtualLink and
	 * addVirtualLinkChannel; index 0 is left to the default link and the default channel.
	 */
	private static final int MIN_VIRTUAL_LINK_INDEX = 1;

	/**
	 * Upper index bound used when the platform string is the first one checked. The other checked
	 * platform uses SCE2K_MAX_VIRTUAL_LINK_INDEX, and any other platform skips the range check.
	 */
	private static final int MAX_VIRTUAL_LINK_INDEX = 4095;
	
	private static final int SCE2K_MAX_VIRTUAL_LINK_INDEX = 1023;

	private Api api; 
	private boolean debugMode = false;
	/**
	 * Identity maps from template offset to AGC index, one per direction, rebuilt by the init
	 * methods. For a 5-name template the map is [0,1,2,3,4], and the default link and default
	 * channel take these AGC indices.
	 */
	private int [] defaultAppDownGcOffset2AgcIndex;
	private int [] defaultAppUpGcOffset2AgcIndex;
	/**
	 * AGC indices of the global GCs, stored exactly as the caller passed them to the template
	 * setter. Every link records these indices after its own application offsets.
	 */
	private int [] defaultDownGlobalGcOffset2AgcIndex;
	private int [] defaultUpGlobalGcOffset2AgcIndex;
	/**
	 * Index pools and link/channel records for direction 1; upstreamVirtualLinkInfoArray does the
	 * same for direction 0.
	 */
	private VirtualLinkInfoArray downstreamVirtualLinkInfoArray;
	/**
	 * Total AGC count, which is the device's highest GC index plus one. It stays 0 if the query
	 * fails.
	 */
	private int maxAGC;
	private int maxDynamicAGC;

	/**
	 * Per-link bandwidth read from the device, falling back to 1000000 on failure. It is
	 * multiplied by numberOfLinksInSce for the network-side limits.
	 */
	private long maxLinkAndNetworkSideBandwidth;

	private int numberOfDownGlobalGc;

	/**
	 * Equal to numberOfPortsInSce / 2, rounded down. For example, 4 ports give 2 links and 5 ports
	 * also give 2.
	 */
	private int numberOfLinksInSce;

	private int numberOfPortsInSce;

	private int numberOfUpGlobalGc;

	private SEApi seApi;

	/**
	 * Template GC name mapped to its offset, rebuilt by
	 * initVirtualLinksDownstreamAppGcOffset2GCName. The clear method replaces it with a new map,
	 * so a reference taken earlier keeps the old entries.
	 */
	private HashMap templateAppDownGcName2GcOffset;

	private HashMap templateAppUpGcName2GcOffset;

	private VirtualLinkInfoArray upstreamVirtualLinkInfoArray;

	/**
	 * The three downstream template lists are always filled together, entry by entry. Index i of
	 * each list therefore describes template offset i, and the size of the values list is the
	 * template size.
	 */
	private ArrayList virtualLinksDownstreamGCTemplateTimeBasedDefaultValues;

	private ArrayList virtualLinksDownstreamGCTemplateTimeBasedNames;

	private ArrayList virtualLinksDownstreamGCTemplateTimeBasedValues;

	private boolean virtualLinksEnabled = false;

	/**
	 * Upstream counterparts of the three downstream lists, kept in step with each other in the
	 * same way.
	 */
	private ArrayList virtualLinksUpstreamGCTemplateTimeBasedDefaultValues;

	private ArrayList virtualLinksUpstreamGCTemplateTimeBasedNames;

	private ArrayList virtualLinksUpstreamGCTemplateTimeBasedValues;
	/**
	 * Cache for the Class object used when the logger is created; it is filled on first use by the
	 * logcat initializer.
	 */
	static Class virtualLinksManagerClass;

	/**
	 * Reads the device limits and then builds both index pools. The order matters: getFactor reads
	 * numberOfLinksInSce, which setMaxLinkAndNetworkSideBandwidth sets, and the pools are sized
	 * from maxDynamicAGC and maxAGC.
	 */
	public VirtualLinksManager(Api _api)
	{
		maxAGC = 0;                                                            
        maxDynamicAGC = 0;                                                                        
        maxLinkAndNetworkSideBandwidth = 0;                                                              
        numberOfLinksInSce = 0;                                                                                 
        numberOfPortsInSce = 0;                                                                                 
        templateAppDownGcName2GcOffset = new HashMap();                                                      
        templateAppUpGcName2GcOffset = new HashMap();                                                        
        virtualLinksDownstreamGCTemplateTimeBasedDefaultValues = new ArrayList();                            
        virtualLinksDownstreamGCTemplateTimeBasedNames = new ArrayList();                               
        virtualLinksDownstreamGCTemplateTimeBasedValues = new ArrayList();                                     
        virtualLinksUpstreamGCTemplateTimeBasedDefaultValues = new ArrayList();                            
        virtualLinksUpstreamGCTemplateTimeBasedNames = new ArrayList();                                    
        virtualLinksUpstreamGCTemplateTimeBasedValues = new ArrayList();                                   
		api = _api; 
		seApi = new SEApiImpl(api);

		// Each of these three setters catches its own WrapperException and logs it. A failed query
		// therefore leaves 0 or a fallback value instead of aborting construction.
		setMaxDynamicAGC(); 
		setMaxVlinksInSystem(); 
		setMaxLinkAndNetworkSideBandwidth();
		int factor = getFactor();
		// Direction 0 gets the upstream pool and direction 1 the downstream pool. Because
		// debugMode is false at this point, both pools are created with the negated flag true.
		upstreamVirtualLinkInfoArray = new VirtualLinkInfoArray(maxDynamicAGC, maxAGC, factor, 0, seApi, !(debugMode)); 
		downstreamVirtualLinkInfoArray = new VirtualLinkInfoArray(maxDynamicAGC, maxAGC, factor, 1, seApi, !(debugMode));

	}

	/**
	 * Add virtual link.
	 * @param direction
	 * @param vlIndex
	 * @param vlName
	 * @param isStatic
	 * @throws WrapperException 
	 */
	public void addVirtualLink(int direction, int vlIndex, String vlName, boolean isStatic) throws IllegalArgumentException,IndexOutOfBoundsException, WrapperException 
	{
	// getPlatform may return either an Arguments object or a raw Object[], and both forms are
	// turned into Arguments so the "platform" key can be read.
	Object res = seApi.getPlatform();
	Arguments args = null;
	if(res instanceof Arguments) {
		args = (Arguments)res;
	}
	else {
		args = new Arguments((Object[])res);
	}
	String platform = args.getAsString("platform");
	// The index must lie in 1..4095 for the first platform string and 1..1023 for the second. For
	// any other platform string no range is checked here, and only the checks in addVirtualLinks
	// apply.
	if (platform.equals("SCE8000")) {
		if (vlIndex<MIN_VIRTUAL_LINK_INDEX || vlIndex>MAX_VIRTUAL_LINK_INDEX)
		throw new IllegalArgumentException("Virtual link index should be between " + MIN_VIRTUAL_LINK_INDEX + " and " + MAX_VIRTUAL_LINK_INDEX);
	}
	else if (platform.equals("SCE2000")) {
		if (vlIndex<MIN_VIRTUAL_LINK_INDEX || vlIndex>SCE2K_MAX_VIRTUAL_LINK_INDEX)
		throw new IllegalArgumentException("Virtual link index should be between " + MIN_VIRTUAL_LINK_INDEX + " and " + SCE2K_MAX_VIRTUAL_LINK_INDEX);
	}

		// Wraps the single link into one-element arrays so it goes through the batch path. That
		// path checks the enabled state, the template, duplicate indices and names, and the link
		// limit.
		int [] vlIdxs = new int[] {vlIndex};
		String [] vlNames = new String[] {vlName};
		addVirtualLinks(direction, vlIdxs, vlNames, isStatic);
	}

	/**
	 * Checks the channel index against the same platform ranges as addVirtualLink. It then adds
	 * the channel as a one-element batch with no stored values, so its limits come from template
	 * entry 0 and the default CIR and AL.
	 */
	public void addVirtualLinkChannel(int direction, int vlChannelIndex, String vlChannelName, int parentVLIndex) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
	Object res = seApi.getPlatform();
	Arguments args = null;
	if(res instanceof Arguments) {
		args = (Arguments)res;
	}
	else {
		args = new Arguments((Object[])res);
	}
	String platform = args.getAsString("platform");
	if (platform.equals("SCE8000")) {
		if (vlChannelIndex<MIN_VIRTUAL_LINK_INDEX || vlChannelIndex>MAX_VIRTUAL_LINK_INDEX)
		throw new IllegalArgumentException("Virtual link channel index should be between " + MIN_VIRTUAL_LINK_INDEX + " and " + MAX_VIRTUAL_LINK_INDEX);
	}
	else if (platform.equals("SCE2000")) {
		if (vlChannelIndex<MIN_VIRTUAL_LINK_INDEX || vlChannelIndex>SCE2K_MAX_VIRTUAL_LINK_INDEX)
		throw new IllegalArgumentException("Virtual link channel index should be between " + MIN_VIRTUAL_LINK_INDEX + " and " + SCE2K_MAX_VIRTUAL_LINK_INDEX);
	}


		int [] channelIdxs = new int[] {vlChannelIndex};
		String [] channelNames = new String[]{vlChannelName};
		int [] parentVLIdxs = new int[] {parentVLIndex};
		addVirtualLinkChannels(direction, channelIdxs, channelNames, parentVLIdxs, null);
	}

	/**
	 * Public batch form with no stored values. The three arrays are read in parallel by position,
	 * so each must be at least as long as vlChannelIdx.
	 */
	public void addVirtualLinkChannels(int direction, int [] vlChannelIdx, String[] vlChannelName, int [] parentVLIdx) throws WrapperException
	{
		VirtualLinkActualInfo vlActualInfo = null;
		addVirtualLinkChannels(direction, vlChannelIdx, vlChannelName, parentVLIdx, vlActualInfo);
	}

	/**
	 * Public batch form without the platform range check done by addVirtualLink. It uses template
	 * values and default CIR and AL for every new link.
	 */
	public void addVirtualLinks(int direction, int[] vLinklIdx, String [] vLinklNames, boolean isStatic) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		VirtualLinkActualInfo [] vlActualInfo = null; 
		addVirtualLinks(direction, vLinklIdx, vLinklNames, vlActualInfo, isStatic);
	}

	/** Delete all virtual link channels of the given direction.
	 * @throws WrapperException 
	 */
	public void deleteAllVirtualLinkChannels(int direction) throws IllegalArgumentException, WrapperException
	{
		// Deletes the channels one at a time from a snapshot of the current indices, so each
		// deletion repeats its own existence check and device reset.
		SeCardsApi.validateDirection(direction); 
		verifyVirtualLinksEnabled(); 
		Integer [] validVirtualLinkChannelsIndices = getValidVirtualLinkChannelsIndices(direction); 
		if (validVirtualLinkChannelsIndices.length > 0)
		{
			for (int index=0; index < validVirtualLinkChannelsIndices.length; index++)
			{
				deleteVirtualLinkChannel(direction, validVirtualLinkChannelsIndices[index]);
			}
		}
	}

	/**
	 * Links are removed one by one through deleteVirtualLink. Any link that still has channels
	 * makes that call throw IllegalStateException, which stops the loop, and links removed before
	 * that point stay removed.
	 */
	public void deleteAllVirtualLinks(int direction) throws IllegalArgumentException, IllegalStateException, WrapperException
	{
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled(); 
		Integer [] validVirtualLinksIndices = getValidVirtualLinksIndices(direction);
		if (validVirtualLinksIndices.length > 0)
		{
			for (int vLinkIndex=0; vLinkIndex<validVirtualLinksIndices.length; vLinkIndex++)
			{
				deleteVirtualLink(direction, validVirtualLinksIndices[vLinkIndex]);
			}
		}
	}

	/**
	 * Remove virtual link from SCE.
	 * @param direction
	 * @param virtualLinkIndex
	 * @throws WrapperException 
	 */
	public void deleteVirtualLink(int direction, int virtualLinkIndex) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		// Before anything changes, the direction must be valid, virtual links enabled, a template
		// loaded and the link present.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled(); 
		verifyTemplateWasDefined(direction); 
		verifyVirtualLinkExist(direction, virtualLinkIndex); 
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(virtualLinkIndex);
		// A link can be removed only once all its channels are gone, because the channels are
		// parented under the link's dynamic AGC.
		int [] subChannelsIndices = vlInfo.getChannelIndexs();
		if (subChannelsIndices.length != 0)
		{
			throw new IllegalStateException("Subordinate channels have to be removed prior to remove parent Virtual link index. " + vlInfo.toString());
		}
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction); 
		int directionalGcArraySize = directionalGCTemplate.size();
		// Offset 0 owns no ordinary AGC, so only offsets 1..size-1 are released. With a 5-entry
		// template, 4 AGC indices are freed and reset to the default CsvLine in one batch call.
		// The global GC indices stored after them are not released.
		int directionalAppGcNum = directionalGcArraySize - 1;
		int agcStructureIndex = 0;
		Integer [] directions = new Integer[directionalAppGcNum];
		Integer [] gcIds = new Integer[directionalAppGcNum];
		String [] values = new String[directionalAppGcNum];
		for (int gcTemplateOffset = 1; gcTemplateOffset<directionalGcArraySize; gcTemplateOffset++) 
		{
			directions[agcStructureIndex] = SeCardsApi.getDirectionObject(direction);
			int tmpAgcIndex = vlInfo.getAgcIndexBasedOffset(gcTemplateOffset);;			
			vlInfoArray.releaseAgcIndex(tmpAgcIndex);
			gcIds[agcStructureIndex] = new Integer(tmpAgcIndex); 
			values[agcStructureIndex] = CsvLine.getDefaultInstance().toString();				
			agcStructureIndex++;	      	 
		}
		// The reset values are sent only after every index has been released to the pool, in a
		// single array call for the whole link.
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, values);  
		// The dynamic AGC is released and the record removed last, after the device accepted the
		// reset.
		int dynamicAgcIdx = vlInfo.getDynamicAgcIndex();
		vlInfoArray.releaseDynamicAgcIndex(dynamicAgcIdx);
		vlInfoArray.removeVirtualLink(virtualLinkIndex); 
 
	}	
		

	/**
	 * Frees the channel's AGC index and resets its time-based value to the default CsvLine. It
	 * does not touch the parent link's dynamic AGC.
	 */
	public void deleteVirtualLinkChannel(int direction, int vLinkChannelIndex) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled(); 
		verifyVirtualChannelExist(direction, vLinkChannelIndex); 
		int tmpAgcIndex;
		Integer directions;
		directions = SeCardsApi.getDirectionObject(direction);
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByCIdx(vLinkChannelIndex);
		// The channel's AGC index comes from the link record that owns the channel, which is found
		// by channel index.
		tmpAgcIndex = vlInfo.getChannelAgcIndex(vLinkChannelIndex);
		vlInfoArray.releaseAgcIndex(tmpAgcIndex);
		Integer gcId = new Integer(tmpAgcIndex); 
		String value = CsvLine.getDefaultInstance().toString();
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, directions, gcId, value); 
		vlInfoArray.removeVirtualChannel(vLinkChannelIndex); 	        
	} 
		    
	/**
	 * Direction 0 returns the upstream pool and direction 1 the downstream pool; validateDirection
	 * rejects any other value first.
	 */
	public VirtualLinkInfoArray getDirectionVirtualLinkInfo(int direction) throws IllegalArgumentException
	{
		VirtualLinkInfoArray vlDirectionInfoArray;
		SeCardsApi.validateDirection(direction);
		if (direction ==0) 
			vlDirectionInfoArray = upstreamVirtualLinkInfoArray;
		else 
			vlDirectionInfoArray = downstreamVirtualLinkInfoArray;
		return vlDirectionInfoArray;
	}

	/**
	 * The link count times the per-link bandwidth. For example, 2 links at the fallback 1000000
	 * give 2000000. getMaxNetworkSideBwValue computes the same product.
	 */
	public long getMaxAgcBwValue()
	{
		return numberOfLinksInSce * maxLinkAndNetworkSideBandwidth;
	}

	public final long getMaxNetworkSideBwValue()
	{
		return maxLinkAndNetworkSideBandwidth * numberOfLinksInSce;
	}

	/**
	 * @return Max number of GCs valid in SCE
	 */
	public final int getMaxNumberOfGCs()
	{
		return maxAGC;
	}

	/**
	 * Each link needs one AGC per template entry, and the global GCs plus one template's worth of
	 * AGCs for the default link are reserved first. For example, maxAGC 1024, 2 globals and a
	 * largest template of 5 give (1024-2-5)/5 = 203 after integer division.
	 */
	public final int getMaxNumberOfVlinks()
	{
		int maxVlinksNum = 0; 
		int upstreamGCTemplateSize = getVirtualLinksUpstreamGCTemplateSize();
		int downstreamGCTemplateSize = getVirtualLinksDownstreamGCTemplateSize();
		int maxGCTemplateSize = Math.max(upstreamGCTemplateSize, downstreamGCTemplateSize);
		int maxGlobalTemplateSize = Math.max(getNumberOfDownstreamGlobalGc(), getNumberOfUpstreamGlobalGc());
		// If either template is still empty the result is 0, which also makes
		// validateMaxVirtualLinkIndex reject every new link.
		if ( upstreamGCTemplateSize != 0 && downstreamGCTemplateSize != 0)
		{
			maxVlinksNum = (maxAGC - maxGlobalTemplateSize - maxGCTemplateSize)/maxGCTemplateSize;
		}
		else 
		{
			logcat.warn("one or both templates are empty");
		}
			return maxVlinksNum;
	}

	public int getNumberOfDownstreamGlobalGc()
	{
		return numberOfDownGlobalGc;
	}

	/**
	 * @return Number of GCs available in SCE
	 */
	public final int getNumberOfGCsAvailable(int direction)
	{
		// Returns the number of indices the direction's pool still reports as free, which drops as
		// links, channels and globals acquire them.
		SeCardsApi.validateDirection(direction);
		return getDirectionVirtualLinkInfo(direction).getNumOfFreeAgcIndexes();
	}

	public final int getNumberOfPortsInSce()
	{
		return numberOfPortsInSce;
	}

	public int getNumberOfUpstreamGlobalGc()
	{
		return numberOfUpGlobalGc;
	}

	/**
	 * Returns the channel indices known to the direction's pool; the delete-all methods iterate
	 * over this array.
	 */
	public Integer [] getValidVirtualLinkChannelsIndices(int direction)
	{
		SeCardsApi.validateDirection(direction);
		return getDirectionVirtualLinkInfo(direction).getAllVirtualChannelIndexes();
	}


	public Integer [] getValidVirtualLinksIndices(int direction)
	{
		SeCardsApi.validateDirection(direction); 
		return getDirectionVirtualLinkInfo(direction).getAllVirtualLinkIndexes();  
	}		

	/**
	 * At offset 0 the name is the link's own name, taken from the argument or, if that is null,
	 * from the stored link. Any other offset must be a valid application offset, and gives the
	 * template name joined to the link index, so a template name "G1" and link 7 give "G1-7".
	 */
	public String getVirtualLinksAppAGCName(int direction, int vlinkIdx, String vlinkName, int gcOffset)
	{
		String agcName;
		if (gcOffset == VIRTUAL_LINK_TEMPLATE_GC_OFFSET)
			if (vlinkName != null)
				agcName = vlinkName; 
			else
				agcName = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlinkIdx).getVLName();
		else
		{
			SeCardsApi.validateDirection(direction);
			validateAppGCOffset(direction, gcOffset); 
			String gcGuiName = (String)getDirectionGCTemplateNames(direction).get(gcOffset);
			agcName = new StringBuffer().append(gcGuiName).append("-").append(vlinkIdx).toString();
			
		}
		return agcName;
	}

	/**
	 * Returns the live map held in the field, not a copy, so later template loads change what a
	 * caller sees until the map is replaced on clear.
	 */
	public HashMap getVirtualLinksAppGcName2GcOffset(int direction)
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0)
			return templateAppUpGcName2GcOffset; 
		else 
			return templateAppDownGcName2GcOffset; 
	}
 
	/**
	 * The size of the values list is what counts as the template size; verifyTemplateWasDefined
	 * and getMaxNumberOfVlinks both rely on it.
	 */
	public int getVirtualLinksDownstreamGCTemplateSize()
	{
		return virtualLinksDownstreamGCTemplateTimeBasedValues.size();
	}

	public final ArrayList getVirtualLinksDownstreamGCTemplateTimeBasedDefaultValuesArray()
	{
		return virtualLinksDownstreamGCTemplateTimeBasedDefaultValues;
	}

	public final ArrayList getVirtualLinksDownstreamGCTemplateTimeBasedNamesArray()
	{
		return virtualLinksDownstreamGCTemplateTimeBasedNames;
	}

	public final ArrayList getVirtualLinksDownstreamGCTemplateTimeBasedValuesArray()
	{
		return virtualLinksDownstreamGCTemplateTimeBasedValues;
	}

	/**
	 * Returns the template size for the given direction, with 0 meaning no template has been
	 * loaded for it.
	 */
	public int getVirtualLinksGCTemplateSize(int direction)
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0)
			return getVirtualLinksUpstreamGCTemplateSize(); 
		else
			return getVirtualLinksDownstreamGCTemplateSize(); 
	}

	public int getVirtualLinksUpstreamGCTemplateSize()
	{
		return virtualLinksUpstreamGCTemplateTimeBasedValues.size();
	}

	public final ArrayList getVirtualLinksUpstreamGCTemplateTimeBasedNamesArray()
	{
		return virtualLinksUpstreamGCTemplateTimeBasedNames;
	}

	public final ArrayList getVirtualLinksUpstreamGCTemplateTimeBasedValuesArray()
	{
		return virtualLinksUpstreamGCTemplateTimeBasedValues;
	}

	public boolean isDebugMode()
	{
		return debugMode;
	}

   	/**
   	 * Neither existence check validates the direction here; getDirectionVirtualLinkInfo does that.
   	 */
   	public boolean isVirtualLinkExist(int direction, int vLinkIndex)
	{
		return getDirectionVirtualLinkInfo(direction).isVirtualLinkExist(vLinkIndex);
	}

	public boolean isVirtualChannelExist(int direction, int vChannelIndex)
	{
		return getDirectionVirtualLinkInfo(direction).isVirtualChannelExist(vChannelIndex);
	}

	/**
	 * Every mutating path calls verifyVirtualLinksEnabled, which throws IllegalStateException
	 * while this flag is false.
	 */
	public final boolean isVirtualLinksEnabled()
	{
		return virtualLinksEnabled;
	}

	/**
	 * The pools receive the negated flag, so turning debug mode on passes false to setUpdateSceDB
	 * on both pools.
	 */
	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
		// The negated flag is passed to setUpdateSceDB here, as in the constructor.
		upstreamVirtualLinkInfoArray.setUpdateSceDB(!(this.debugMode));
		downstreamVirtualLinkInfoArray.setUpdateSceDB(!(this.debugMode));
	}

	/**
	 * Sends the kbps value for the current time frame, the given CIR and AL, and the channel's
	 * name as the AGC settings. It then stores the full time-based string for the same AGC index.
	 */
	public void setVirtualLinkChannelGCValues(int direction, int vlChannelIndex, String timebasedValues, int cir, int al) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		SeCardsApi.validateDirection(direction); 
		verifyVirtualLinksEnabled(); 
		verifyVirtualChannelExist(direction, vlChannelIndex); 
		int tmpAgcIndex;
		Integer gcId; 

 		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vlChannelIndex); 
		String channelName = vlInfo.getChannelName(vlChannelIndex);
		tmpAgcIndex = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vlChannelIndex).getChannelAgcIndex(vlChannelIndex);
		gcId = new Integer(tmpAgcIndex);
		int kbps = generateKbpsValue(timebasedValues);
		// The bandwidth call comes before the time-based value store, so a failure in setAgcBwEx
		// leaves the stored string unchanged.
		SeCardsApi.setAgcBwEx(api, direction, gcId.intValue(), cir, kbps, al, channelName);		
        VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, SeCardsApi.getDirectionObject(direction), gcId, timebasedValues);
	}
	   
	/**
	 * Update virtual link GC values.
	 * @param direction
	 * @param vlIndex
	 * @param agcName
	 * @param gcOffset
	 * @param timebasedValues 
	 * @param cir
	 * @param al
	 * @throws IndexOutOfBoundsException 
	 * @throws WrapperException 
	 */
	public void setVirtualLinkGCValues(int direction, int vlIndex, String agcName, int gcOffset, String timebasedValues, int cir, int al) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		// The offset must be an application offset of the loaded template, in 0..size-1; global
		// offsets are rejected by validateAppGCOffset.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled(); 
		verifyVirtualLinkExist(direction, vlIndex); 
		validateAppGCOffset(direction, gcOffset);   
		int tmpAgcIndex;
		boolean setDynamicAgc = false; 
		Integer gcId;
        VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);
		int [] subordinateIndexes = vlInfo.getChannelIndexs();      
		// Offset 0 goes to the link's dynamic AGC, and is skipped entirely when the link has fewer
		// than two channels. For example, a link with one channel returns here with nothing sent.
		if (gcOffset == VIRTUAL_LINK_TEMPLATE_GC_OFFSET)
		{
			if (subordinateIndexes.length <= 1)
				return; 
			tmpAgcIndex = vlInfo.getAgcIndexBasedOffset(gcOffset);;			
			setDynamicAgc = true; 
		}
		else
		{
		 	tmpAgcIndex = vlInfo.getAgcIndexBasedOffset(gcOffset);;
 		}
		gcId = new Integer(tmpAgcIndex); 
		int kbps = generateKbpsValue(timebasedValues);
		// The dynamic AGC receives only the kbps, CIR and AL. The time-based string is stored only
		// for ordinary AGCs.
		if (setDynamicAgc)
		{
			SeCardsApi.setAggeregateDynamicLimiterBandwidthCfg(api, direction, gcId.intValue( ), cir, kbps, al, agcName);
		}
		else 
		{
	        SeCardsApi.setAgcBwEx(api, direction, gcId.intValue(), cir, kbps, al, agcName);
	        VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, SeCardsApi.getDirectionObject(direction), gcId, timebasedValues);
 		}
	} 

	/**
	 * Replaces the downstream template and rebuilds every downstream link against it. agcValues
	 * and defaultAgcValues must be at least as long as agcNames, because all three are read at the
	 * same positions.
	 */
	public void setVirtualLinksDownstreamGCTemplateTimeBasedValues(String[] agcNames, String[] agcValues, String [] defaultAgcValues, int[] globalGcOffset2AgcIndex, boolean resetExistingVirtualLinks, boolean resetStatic) throws WrapperException
	{
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("setVirtualLinksDownstreamGCTemplateTimeBasedValues input parameters:").append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcNames:").append(VLUtilities.stringArrayToString(agcNames, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcValues:").append(VLUtilities.stringArrayToString(agcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAgcValues:").append(VLUtilities.stringArrayToString(defaultAgcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("globalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(globalGcOffset2AgcIndex, " ")).append(VLUtilities.LINE_SEPARATOR);  
			logcat.debug(sb.toString());
		}
		// The snapshot has to come before the clear below, which empties the downstream pool;
		// after the clear there would be no links left to read from the device.
		HashMap virtualLink2channelsIndexes = getVirtualLink2channelsMapping(1);
		clearVirtualLinksDownstreamGCTemplateTimeBasedValues();
		for (int i=0; i<agcNames.length; i++)
		{
			virtualLinksDownstreamGCTemplateTimeBasedDefaultValues.add(defaultAgcValues[i]);
			virtualLinksDownstreamGCTemplateTimeBasedValues.add(agcValues[i]);  
			virtualLinksDownstreamGCTemplateTimeBasedNames.add(agcNames[i]);   
		}
		// The global array must be stored before the init call, because init sets
		// numberOfDownGlobalGc from its length.
		defaultDownGlobalGcOffset2AgcIndex = globalGcOffset2AgcIndex; 
		initVirtualLinksDownstreamAppGcOffset2GCName();
		if (isDebugEnabled)
		{
			StringBuffer sb = new StringBuffer();
			String [] defaultValues = (String[])(String[])virtualLinksDownstreamGCTemplateTimeBasedDefaultValues.toArray(EMPTY_STRING_ARRAY);
			String [] values = (String[])(String[])virtualLinksDownstreamGCTemplateTimeBasedValues.toArray(EMPTY_STRING_ARRAY);
			String [] names = (String[])(String[])virtualLinksDownstreamGCTemplateTimeBasedNames.toArray(EMPTY_STRING_ARRAY);
			sb.append("setVirtualLinksDownstreamGCTemplateTimeBasedValues after update internal structures:").append(VLUtilities.LINE_SEPARATOR); 
			sb.append("numberOfDownGlobalGc:").append(numberOfDownGlobalGc).append(VLUtilities.LINE_SEPARATOR);  
			sb.append("defaultDownGlobalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(defaultDownGlobalGcOffset2AgcIndex)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAppDownGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(defaultAppDownGcOffset2AgcIndex)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksDownstreamGCTemplateTimeBasedDefaultValues:").append(VLUtilities.stringArrayToString(defaultValues)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksDownstreamGCTemplateTimeBasedValues:").append(VLUtilities.stringArrayToString(values)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksDownstreamGCTemplateTimeBasedNames:").append(VLUtilities.stringArrayToString(names)).append(VLUtilities.LINE_SEPARATOR); 
			logcat.debug(sb.toString());
		}	
		// The default link must exist before the default channel, which looks it up by index 0 and
		// parents itself under that link. The snapshotted links are recreated only afterwards.
		addDefaultVirtualLink(1); 
		addDefautlVirtualLinkChannel(1); 
		recreateVirtualLinkAndAssociateChannels(1, virtualLink2channelsIndexes, resetExistingVirtualLinks, resetStatic); 
	}

	/**
	 * The flag is set before clearing, so it changes even when clearing fails. Enabling does not
	 * rebuild anything, and disabling empties both pools and both templates.
	 */
	public void setVirtualLinksEnabled(boolean enabled)
	{
		virtualLinksEnabled = enabled; 
		logcat.info(new StringBuffer().append("set virtual link to: ").append(virtualLinksEnabled).toString()); 
		try
		{
			// A WrapperException from clearing is logged and not rethrown, so callers cannot see a
			// partial reset.
			if(!virtualLinksEnabled)
			{
				clearMappingTables(); 
				clearVirtualLinksUpstreamGCTemplateTimeBasedValues();
				clearVirtualLinksDownstreamGCTemplateTimeBasedValues();
			}
		}
		catch( WrapperException e)
		{
			logcat.error(new StringBuffer().append("Failed to reset virtual link, Virtual link is: ").append(virtualLinksEnabled).toString(),e);
		}
	}
	   
	/**
	 * The public entry point always passes true for resetExistingVirtualLinks. Whether existing
	 * links keep their stored values therefore depends only on resetStatic and each link's static
	 * flag.
	 */
	public void setVirtualLinksGCTemplateTimeBasedValues(int direction, String[] agcNames, String[] agcValues, String [] defaultAgcValues, int[] globalGcOffset2AgcIndex, boolean resetStatic) throws WrapperException
	{
		SeCardsApi.validateDirection(direction);
		if (direction == 0)
		{
			setVirtualLinksUpstreamGCTemplateTimeBasedValues(agcNames, agcValues, defaultAgcValues, globalGcOffset2AgcIndex, true /* resetExistingVirtualLinks */, resetStatic);
		}
		else
		{
			setVirtualLinksDownstreamGCTemplateTimeBasedValues(agcNames, agcValues, defaultAgcValues, globalGcOffset2AgcIndex, true /* resetExistingVirtualLinks */, resetStatic);
		}
	} 

	/**
	 * The upstream twin of the downstream template setter, run in the same order: snapshot, clear,
	 * fill the three lists, store the globals, rebuild the maps, add the default link and channel,
	 * then recreate.
	 */
	public void setVirtualLinksUpstreamGCTemplateTimeBasedValues(String[] agcNames, String[] agcValues, String [] defaultAgcValues, int[] globalGcOffset2AgcIndex, boolean resetExistingVirtualLinks, boolean resetStatic) throws WrapperException
	{
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("setVirtualLinksUpstreamGCTemplateTimeBasedValues input parameters:").append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcNames:").append(VLUtilities.stringArrayToString(agcNames, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcValues:").append(VLUtilities.stringArrayToString(agcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAgcValues:").append(VLUtilities.stringArrayToString(defaultAgcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("globalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(globalGcOffset2AgcIndex, " ")).append(VLUtilities.LINE_SEPARATOR);  
			logcat.debug(sb.toString());
		}
		// Reads the current upstream links and channels from the device before the clear below
		// wipes the pool that lists them.
		HashMap virtualLink2channelsIndexes = getVirtualLink2channelsMapping(0); 
		clearVirtualLinksUpstreamGCTemplateTimeBasedValues();
		for (int i=0; i<agcNames.length; i++)
		{
			virtualLinksUpstreamGCTemplateTimeBasedDefaultValues.add(defaultAgcValues[i]);    
			virtualLinksUpstreamGCTemplateTimeBasedValues.add(agcValues[i]);  
			virtualLinksUpstreamGCTemplateTimeBasedNames.add(agcNames[i]);   
		}
		defaultUpGlobalGcOffset2AgcIndex = globalGcOffset2AgcIndex; 	 	
		initVirtualLinksUpstreamAppGcOffset2GCName();
		if (isDebugEnabled)
		{
			StringBuffer sb = new StringBuffer();
			String [] defaultValues = (String[])(String[])virtualLinksUpstreamGCTemplateTimeBasedDefaultValues.toArray(EMPTY_STRING_ARRAY);
			String [] values = (String[])(String[])virtualLinksUpstreamGCTemplateTimeBasedValues.toArray(EMPTY_STRING_ARRAY);
			String [] names = (String[])(String[])virtualLinksUpstreamGCTemplateTimeBasedNames.toArray(EMPTY_STRING_ARRAY); 
			sb.append("setVirtualLinksUpstreamGCTemplateTimeBasedValues after update internal structures:").append(VLUtilities.LINE_SEPARATOR);
			sb.append("numberOfUpGlobalGc:").append(numberOfUpGlobalGc).append(VLUtilities.LINE_SEPARATOR);  
			sb.append("defaultUpGlobalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(defaultUpGlobalGcOffset2AgcIndex)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAppUpGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(defaultAppUpGcOffset2AgcIndex)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksUpstreamGCTemplateTimeBasedDefaultValues:").append(VLUtilities.stringArrayToString(defaultValues)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksUpstreamGCTemplateTimeBasedValues:").append(VLUtilities.stringArrayToString(values)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksUpstreamGCTemplateTimeBasedNames:").append(VLUtilities.stringArrayToString(names)).append(VLUtilities.LINE_SEPARATOR); 
			logcat.debug(sb.toString());
		}
		addDefaultVirtualLink(0); 
		addDefautlVirtualLinkChannel(0);
		recreateVirtualLinkAndAssociateChannels(0, virtualLink2channelsIndexes, resetExistingVirtualLinks, resetStatic); 
	}
 
	public String toString()
	{ 
		return super.toString(); 
	} 

	/**
	 * Builds link 0 from the default-values list, not the values list used for ordinary links. Its
	 * AGC indices come from the identity offset map, and it reserves the global GC indices in the
	 * pool.
	 */
	private void addDefaultVirtualLink(int direction) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		ArrayList directionalGCTemplate = getDirectionGCTemplateDefaultValuesArray(direction); 	
		int directionalAppGcArraySize = directionalGCTemplate.size(); 
		int directionalGcArraySize = directionalAppGcArraySize + getNumberOfGlobalGc(direction);
		// This map is the identity for the loaded template, so offset k asks the pool for AGC
		// index k, and the pool's return value is what gets recorded.
		int [] defaultAgcIndexBasedOffset = getDefaultAgcIndexBasedGcOffset(direction); 
		int [] defaultGlobalGcOffset2AgcIndex = getDefaultGlobalGcOffset2AgcIndex(direction); 
		// Offset 0 is left out. For example, a 5-entry template gives 4 AGC settings, and a
		// one-entry template gives 0, so no device call is made for it.
		int size = directionalAppGcArraySize -1 ;
		Integer [] directions = new Integer[size];
		Integer [] gcIds = new Integer[size];
		Integer [] kbps = new Integer[size]; 
		String [] pirs = new String[size];
		String [] appAgcNames = new String[size]; 
		int [] offset2AgcIndexes = new int[directionalGcArraySize]; 		
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		// Offset 0 has no ordinary AGC for links; -1 marks it as empty, and the default channel's
		// AGC is kept on the channel instead.
		offset2AgcIndexes[VIRTUAL_LINK_TEMPLATE_GC_OFFSET] = -1;
		int index = 0; 
		int offset = 1;		
		for (int gcTemplateOffset = offset; gcTemplateOffset < defaultAgcIndexBasedOffset.length; gcTemplateOffset++) 
      	{
        	int tmpAgcIndex = defaultAgcIndexBasedOffset[gcTemplateOffset];
        	tmpAgcIndex = vlInfoArray.acquiredAgcIndex(tmpAgcIndex);
        	offset2AgcIndexes[offset] = tmpAgcIndex;
  			directions[index] = SeCardsApi.getDirectionObject(direction);
      		appAgcNames[index] = getVirtualLinksAppAGCName(direction, DEFAULT_VL_INDEX, DEFAULT_VL_NAME, gcTemplateOffset);
      		gcIds[index] = new Integer(tmpAgcIndex);
      		String timeBasedGcValueString = (String)directionalGCTemplate.get(gcTemplateOffset);
      		pirs[index] = timeBasedGcValueString;
      		kbps[index] = new Integer(generateKbpsValue(timeBasedGcValueString));
        	index++; 
        	offset++; 
      	}
      	// The global GC indices are written after the application offsets and reserved in the pool
      	// only here, once per template load. addVirtualLinks merely records the same indices for
      	// each new link.
      	for ( int globalGcOffset=0; globalGcOffset<defaultGlobalGcOffset2AgcIndex.length; globalGcOffset++)
      	{
      	  offset2AgcIndexes[offset] = defaultGlobalGcOffset2AgcIndex[globalGcOffset];
      	  logcat.info(new StringBuffer().append("Acquiring AGC index ").append(defaultGlobalGcOffset2AgcIndex[globalGcOffset]).append(" for Global GC.").toString());
      	  vlInfoArray.acquiredAgcIndex(defaultGlobalGcOffset2AgcIndex[globalGcOffset]);
      	  offset++;      	  
      	}
		// Bandwidth settings are sent before the time-based strings, for all application offsets
		// in one call each.
		if (size>0)
		{
			Integer [] cirs = VLUtilities.createIntegerArray(size, DEFAULT_CIR_VALUE);
			Integer [] als = VLUtilities.createIntegerArray(size, DEFAULT_AL_VALUE); 
			SeCardsApi.setAgcBwExMany(api, directions, gcIds, cirs, kbps, als, appAgcNames);
			VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, pirs); 
		}
		// The default link is created with isStatic false, so
		// recreateVirtualLinkAndAssociateChannels never applies the static rule to it.
		VirtualLinkInfo defaultVL = new VirtualLinkInfo(DEFAULT_VL_INDEX, DEFAULT_VL_NAME, false); 
		defaultVL.setOffset2AgcIndexes(offset2AgcIndexes); 
		getDirectionVirtualLinkInfo(direction).addDefaultVirtualLink(defaultVL); 
	}

	/**
	 * Creates channel 0 under link 0, using AGC index 0 from the offset map and the default value
	 * at template entry 0. The default link must already have been added.
	 */
	private void addDefautlVirtualLinkChannel(int direction) throws WrapperException
	{
		int vlChannelIdx = DEFAULT_VC_INDEX; 
		String vlChannelName = DEFAULT_VC_NAME;
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		ArrayList directionalGCTemplate = getDirectionGCTemplateDefaultValuesArray(direction); 	
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(DEFAULT_VL_INDEX);
		int [] defaultAgcIndexBasedOffset = getDefaultAgcIndexBasedGcOffset(direction); 		
		int tmpAgcIndex = defaultAgcIndexBasedOffset[VIRTUAL_LINK_TEMPLATE_GC_OFFSET];
		tmpAgcIndex = vlInfoArray.acquiredAgcIndex(tmpAgcIndex);
		// The parent AGC is whatever dynamic index the default link holds at this point, which may
		// be -1.
		int parentAgc = vlInfo.getDynamicAgcIndex();
		Integer gcId = new Integer(tmpAgcIndex);
		Integer dirObj = SeCardsApi.getDirectionObject(direction);
		String timeBasedGcValueString = (String)directionalGCTemplate.get(VIRTUAL_LINK_TEMPLATE_GC_OFFSET);
		int kbps =  generateKbpsValue(timeBasedGcValueString);
		// Unlike the other paths, the time-based string is stored here before the bandwidth call.
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, dirObj, gcId, timeBasedGcValueString);
		SeCardsApi.setAgcBwEx(api, dirObj.intValue(), gcId.intValue(), DEFAULT_CIR_VALUE.intValue(), kbps, DEFAULT_AL_VALUE.intValue(), vlChannelName, parentAgc);
		vlInfo.addChannel(vlChannelIdx, vlChannelName, gcId);
		vlInfoArray.addDefaultVirtualChannel(vlInfo); 

	}
	
	/**
	 * Acquires a fresh AGC from the pool for each channel and sends all their settings in one
	 * call. It then attaches each channel to its parent link's record and parents it on the device
	 * under the link's dynamic AGC.
	 */
	private  void addVirtualLinkChannels(int direction, int [] vlChannelIdxs, String[] vlChannelNames, int [] parentVLIdxs, VirtualLinkActualInfo vlActualInfo) throws WrapperException
	{
	 	logcat.debug(new StringBuffer().append("\"addVirtualLinkChannels\" --> direction =").append(direction).append(": vlChannelIdxs =").append(Arrays.toString(vlChannelIdxs)).append(": vlChannelNames =").append(Arrays.toString(vlChannelNames)).append(": parentVLIdxs =").append(Arrays.toString(parentVLIdxs)).append(": vlActualInfo =").append(vlActualInfo).toString());
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualChannelsNotExist(direction, vlChannelIdxs);
		verifyVirtualChannelsNotExist(direction, vlChannelNames);
		verifyVirtualLinksExist(direction, parentVLIdxs);
		// A single VirtualLinkActualInfo describes one link, so supplying it requires every parent
		// index in the batch to be the same.
		if (vlActualInfo != null)
		{
			verifySameValue("addVirtualLinkChannels: VirtualLinkActualInfo != null, therefore all channels had to be associate with the same parent, however parent ", parentVLIdxs);
		}
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		if (vlChannelIdxs.length > 0)
		{
			ArrayList directionalGCTemplateValue = getDirectionGCTemplateValuesArray(direction);
			// Channels take template entry 0 unless stored values are given. In that case position
			// idx of channelTimeBaseValues and channelAgcInfo must exist for every channel in the
			// batch.
			String templateTimeBasedGcValueString = (String)directionalGCTemplateValue.get(CHANNEL_TEMPLATE_GC_OFFSET);
			Integer [] directions = new Integer[vlChannelIdxs.length];
			Integer [] gcIds = new Integer[vlChannelIdxs.length];
			String [] timeBasedGcValueString = new String[vlChannelIdxs.length];
			Integer [] kbps = new Integer[vlChannelIdxs.length];     
			Integer [] parentAgcs = new Integer[vlChannelIdxs.length]; 
        	for (int idx=0; idx<vlChannelIdxs.length; idx++)
			{
				if (vlActualInfo != null)
				{		
					templateTimeBasedGcValueString = vlActualInfo.channelTimeBaseValues[idx];
				}
          		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(parentVLIdxs[idx]); 
          		// The parent AGC is read before this batch changes the link, so it is -1 until a
          		// dynamic AGC has been attached.
          		int tmpAgcIndex = vlInfoArray.acquiredAgcIndex();
           		int tmpParentAgc = vlInfo.getDynamicAgcIndex();
          		gcIds[idx] = new Integer(tmpAgcIndex);
          		parentAgcs[idx] = new Integer(tmpParentAgc);                            
          		directions[idx] = SeCardsApi.getDirectionObject(direction);
          		timeBasedGcValueString[idx] = templateTimeBasedGcValueString;           
          		kbps[idx] = new Integer(generateKbpsValue(timeBasedGcValueString[idx]));
        	}
        	VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, timeBasedGcValueString);
        	Integer [] cirs;
        	Integer [] als;
        	if (vlActualInfo != null)
        	{
        		cirs = new Integer[vlChannelIdxs.length];
        		als = new Integer[vlChannelIdxs.length];
        		for ( int idx=0; idx < vlChannelIdxs.length; idx++)
        		{
        			int cir = vlActualInfo.channelAgcInfo[idx].getCir();
        			int al = vlActualInfo.channelAgcInfo[idx].getAl();
        			// A stored CIR or AL of 0 falls back to the default values, 0 and 5
        			// respectively.
        			cirs[idx] = (cir == 0) ? DEFAULT_CIR_VALUE : new Integer(cir);
        			als[idx] = (al == 0) ? DEFAULT_AL_VALUE : new Integer(al);
        		}
        	}  
        	else
        	{
        		cirs = VLUtilities.createIntegerArray(gcIds.length, DEFAULT_CIR_VALUE);
        		als = VLUtilities.createIntegerArray(gcIds.length, DEFAULT_AL_VALUE); 

        	}
        	logcat.debug("Calling from addVirtualLinkChannels -- > Method 5 ");	
        		
        	// Each channel's bandwidth is set before it is added to the link record; the record is
        	// updated one channel at a time in the loop below.
        	SeCardsApi.setAgcBwExMany(api, directions, gcIds, cirs, kbps, als, vlChannelNames, parentAgcs);
        	for (int idx=0; idx < parentVLIdxs.length; idx++)
        	{
        	  VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(parentVLIdxs[idx]);
        	  vlInfo.addChannel(vlChannelIdxs[idx], vlChannelNames[idx], gcIds[idx]); 
        	  vlInfoArray.addVirtualChannel(vlInfo); 
        	  int parentAgcIndex = vlInfo.getDynamicAgcIndex();
        	  // The dynamic AGC is created when a link reaches exactly two channels. For example,
        	  // the first channel gets parent -1, the second triggers attachedDynamicAGC, which
        	  // reparents both, and a third is reparented to the existing dynamic index.
        	  if ((vlInfo.getChannelIndexs().length == 2) && (parentAgcIndex == -1))
        	 	  {
   			logcat.debug("________attachedDynamicAGC_________");
        	    logcat.debug(new StringBuffer().append(" direction=").append(direction).append(": parentVLIdxs=").append(parentVLIdxs[idx]).append(": vlActualInfo=").append(vlActualInfo).toString());
        	    attachedDynamicAGC(direction, parentVLIdxs[idx], vlActualInfo);
        	    logcat.debug("________________");
       	  }
        	else
        	{
        		logcat.debug("_____Seting for other channels____");
        		logcat.debug(new StringBuffer().append("direction=").append(direction).append(": vlChannelIdxs=").append(vlChannelIdxs[idx]).append(": vlChannelNames=").append(vlChannelNames[idx]).append(": parentAgcIndex=").append(parentAgcIndex).toString());
        		SeCardsApi.setParentAgcBwExMany(api, VLUtilities.createIntegerArray(new int[] {direction}), VLUtilities.createIntegerArray(new int[] {vlInfo.getChannelAgcIndex(vlChannelIdxs[idx])}),  new String[] {vlChannelNames[idx]}, VLUtilities.createIntegerArray(new int[]{parentAgcIndex}));
        		logcat.debug("_________________"); 
        	}
        }
		} 
	}
	
	/**
	 * Checks that no index or name in the batch is already in use before any AGC is acquired. It
	 * then acquires and sends every link's AGCs in one pass and records the links afterwards.
	 */
	private void addVirtualLinks(int direction, int[] vLinklIdx, String [] vLinklNames, VirtualLinkActualInfo[] vlActualInfoArr, boolean isStatic)throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{ 
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyTemplateWasDefined(direction); 
		verifyVirtualLinksNotExist(direction, vLinklIdx);
		verifyVirtualLinksNotExist(direction, vLinklNames);
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction); 	
		int directionalAppGcArraySize = directionalGCTemplate.size(); 
		int directionalGcArraySize = directionalAppGcArraySize + getNumberOfGlobalGc(direction);
		int [] defaultAgcIndexBasedOffset = getDefaultAgcIndexBasedGcOffset(direction);
		int [] defaultGlobalGcOffset2AgcIndex = getDefaultGlobalGcOffset2AgcIndex(direction);
		// Each link takes one AGC per template offset except offset 0, so with a 5-entry template
		// and 3 links this is 4*3 = 12 slots, each link filling its own block of slots in these
		// arrays.
		int size = (directionalAppGcArraySize-1)*vLinklIdx.length ; 
		Integer [] directions = new Integer[size];
		Integer [] gcIds = new Integer[size];
		Integer [] kbps = new Integer[size];
		String [] pirs = new String[size];
		Integer [] cirs = new Integer[size];
		Integer [] als = new Integer[size];
		String [] appAgcNames = new String[size];
		// One row per link, laid out as [-1, application AGCs for offsets 1..n-1, global AGCs].
		// For example, 5 template entries and 2 globals give 7 slots per row.
		int [][] offset2AgcIndexes = new int[vLinklIdx.length][directionalGcArraySize];  	  	
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		if  (vLinklIdx.length > 0 )
		{
			for ( int vlIdx=0; vlIdx < vLinklIdx.length ; vlIdx++)
			{
				int tmpVLIndex = vLinklIdx[vlIdx];
				String tmpVLName = vLinklNames[vlIdx];
				offset2AgcIndexes[vlIdx][VIRTUAL_LINK_TEMPLATE_GC_OFFSET] = -1;
				// Each link fills its own block of the flat arrays, so with a 5-entry template
				// link 0 uses slots 0..3 and link 1 starts at slot 4.
				int index = vlIdx * (directionalAppGcArraySize-1);
				int offset = 1;
				for ( int gcTemplateOffset = offset; gcTemplateOffset < defaultAgcIndexBasedOffset.length; gcTemplateOffset++)
				{
					directions[index] = SeCardsApi.getDirectionObject(direction); 
					appAgcNames[index] =  getVirtualLinksAppAGCName(direction, tmpVLIndex, tmpVLName, gcTemplateOffset);
					int tmpAgcIndex = vlInfoArray.acquiredAgcIndex();
					offset2AgcIndexes[vlIdx][offset] = tmpAgcIndex;
					gcIds[index] = new Integer(tmpAgcIndex);
					String timeBasedGcValueString;
					// Stored values are used only for offsets the snapshot covers; otherwise the
					// template value and default CIR and AL are sent.
					if (vlActualInfoArr != null && gcTemplateOffset < vlActualInfoArr[vlIdx].offsetTimeBaseValues.length)
					{
						timeBasedGcValueString = vlActualInfoArr[vlIdx].offsetTimeBaseValues[gcTemplateOffset];
						int cir = vlActualInfoArr[vlIdx].offsetAgcInfo[gcTemplateOffset].getCir();
						int al = vlActualInfoArr[vlIdx].offsetAgcInfo[gcTemplateOffset].getAl();
						cirs[index] = (cir == 0) ? DEFAULT_CIR_VALUE : new Integer(cir);
						als[index] = (al == 0) ? DEFAULT_AL_VALUE : new Integer(al);
					}  
					else
					{
						timeBasedGcValueString = (String)directionalGCTemplate.get(gcTemplateOffset);
						cirs[index] = DEFAULT_CIR_VALUE;
						als[index] = DEFAULT_AL_VALUE;
					}
					pirs[index] = timeBasedGcValueString;
					kbps[index] = new Integer(generateKbpsValue(timeBasedGcValueString));
					// If the chosen value gives 0 kbps for the current time frame, the template
					// value and default CIR and AL replace it, so a stored zero limit is never
					// sent.
					if ( kbps[index].intValue() == 0)
					{
						timeBasedGcValueString = (String)directionalGCTemplate.get(gcTemplateOffset);
						pirs[index] = timeBasedGcValueString;
						cirs[index] = DEFAULT_CIR_VALUE;
						als[index] = DEFAULT_AL_VALUE;
						kbps[index] = new Integer(generateKbpsValue(timeBasedGcValueString));  
					}
					index++;
					offset++;
 				}
				// Global GCs are shared, so each link stores the same indices without acquiring
				// them again.
				for (int globalGcOffset=0; globalGcOffset < defaultGlobalGcOffset2AgcIndex.length; globalGcOffset++)
				{
					offset2AgcIndexes[vlIdx][offset] = defaultGlobalGcOffset2AgcIndex[globalGcOffset];
					offset++;
				}				
			}
			// Size is 0 when the template has a single entry, and then no device call is made.
			if (size>0) 
			{
				SeCardsApi.setAgcBwExMany(api, directions, gcIds, cirs, kbps, als, appAgcNames);
				VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, pirs);
			}
			for (int vlIdx=0; vlIdx < vLinklIdx.length; vlIdx++)
			{
				VirtualLinkInfo vlInfo = new VirtualLinkInfo(vLinklIdx[vlIdx], vLinklNames[vlIdx], isStatic);
				vlInfo.setOffset2AgcIndexes(offset2AgcIndexes[vlIdx]);
				// The link limit is checked before each link is recorded, against
				// getMaxNumberOfVlinks; with a limit of 203, the add that finds 203 links already
				// recorded throws.
				validateMaxVirtualLinkIndex(direction);
				getDirectionVirtualLinkInfo(direction).addVirtualLink(vlInfo); 
			}
		}
	}

	/**
	 * Acquires a dynamic AGC for the link, stores it on the link record and configures it with the
	 * link name. It then reparents every one of the link's channels under it in one call.
	 */
	private void attachedDynamicAGC(int direction, int vlIndex, VirtualLinkActualInfo vlActualInfo)throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualLinkExist(direction, vlIndex);
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction);
		String timeBasedGcValueString;
		int dynamicAgcId = getDirectionVirtualLinkInfo(direction).acquiredDynamicAgcIndex();
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);	
		vlInfo.setDynamicAgcIndex(dynamicAgcId);  
		int al, cir;
		if (vlActualInfo != null)
		{
			// With stored values, the dynamic AGC's settings come from the snapshot's offset 0
			// entry; otherwise they come from template entry 0 with the default AL and CIR.
			timeBasedGcValueString = String.valueOf(vlActualInfo.offsetAgcInfo[VIRTUAL_LINK_TEMPLATE_GC_OFFSET].getPir());
			al = vlActualInfo.offsetAgcInfo[VIRTUAL_LINK_TEMPLATE_GC_OFFSET].getAl();
			cir = vlActualInfo.offsetAgcInfo[VIRTUAL_LINK_TEMPLATE_GC_OFFSET].getCir();            
			if (al == 0)
				al = DEFAULT_AL_VALUE;
			if (cir == 0)
			 cir = DEFAULT_CIR_VALUE;
		}  
		else
		{
			timeBasedGcValueString = (String)directionalGCTemplate.get(VIRTUAL_LINK_TEMPLATE_GC_OFFSET);
			al = DEFAULT_AL_VALUE;
			cir = DEFAULT_CIR_VALUE;
		}
		int kbps = generateKbpsValue(timeBasedGcValueString);
		SeCardsApi.setAggeregateDynamicLimiterBandwidthCfg(api, direction, dynamicAgcId, cir, kbps, al, vlInfo.getVLName());
		String [] subChannelNames = vlInfo.getChannelNames();
		Integer [] channelAgcIndexes = VLUtilities.createIntegerArray(vlInfo.getChannelAgcIndexes());
		// Every channel of the link receives the new dynamic index as its parent, including
		// channels added before it existed.
		Integer [] parentAgcIdxs = VLUtilities.createIntegerArray(subChannelNames.length, new Integer(dynamicAgcId));
		Integer [] directions = VLUtilities.createIntegerArray(subChannelNames.length, SeCardsApi.getDirectionObject(direction));
		SeCardsApi.setParentAgcBwExMany(api, directions, channelAgcIndexes, subChannelNames, parentAgcIdxs);		
	}

	/**
	 * Empties the records of both directions; called only when virtual links are disabled.
	 */
	private void clearMappingTables()throws WrapperException 
	{
		upstreamVirtualLinkInfoArray.clear();
		downstreamVirtualLinkInfoArray.clear();
	}
	     	 
	/**
	 * Resets the downstream template to its empty state. Afterwards every offset is invalid, the
	 * template size is 0 and the downstream pool holds no links or channels.
	 */
	private void clearVirtualLinksDownstreamGCTemplateTimeBasedValues() throws WrapperException
	{
		logcat.info("clear virtual link downstream GC template"); 
		virtualLinksDownstreamGCTemplateTimeBasedDefaultValues.clear();
		virtualLinksDownstreamGCTemplateTimeBasedValues.clear();
		virtualLinksDownstreamGCTemplateTimeBasedNames.clear();
		downstreamVirtualLinkInfoArray.clear(); 
		defaultAppDownGcOffset2AgcIndex = new int[0];				 
		defaultDownGlobalGcOffset2AgcIndex = new int[0];
		templateAppDownGcName2GcOffset = new HashMap();
		numberOfDownGlobalGc = 0; 
	}

	private void clearVirtualLinksUpstreamGCTemplateTimeBasedValues() throws WrapperException
	{
		logcat.info("clear virtual link upstream GC template"); 
		virtualLinksUpstreamGCTemplateTimeBasedDefaultValues.clear(); 
		virtualLinksUpstreamGCTemplateTimeBasedValues.clear(); 
		virtualLinksUpstreamGCTemplateTimeBasedNames.clear();
		upstreamVirtualLinkInfoArray.clear(); 
		defaultAppUpGcOffset2AgcIndex = new int[0];				 
		defaultUpGlobalGcOffset2AgcIndex = new int[0];
		templateAppUpGcName2GcOffset = new HashMap();
		numberOfUpGlobalGc = 0; 
	}

	private int [] getDefaultAgcIndexBasedGcOffset(int direction)
	{
		SeCardsApi.validateDirection(direction);
		if (direction == 0)
			return defaultAppUpGcOffset2AgcIndex; 
		else
			return defaultAppDownGcOffset2AgcIndex; 
	}		
	
	/**
	 * Reads one ordinary AGC's current settings from the device, passing false as the last
	 * argument to the read call.
	 */
	private AgcInfo getExistingAgcValue(int direction, int agcIndex) throws WrapperException
	{	        
		AgcInfo info;
		info =SeCardsApi.getAggeregateLimiterBandwidthCfgEx(api, direction, agcIndex, false); 
        return info;
	         
	}

	private AgcInfo [] getExistingAgcValues(int direction, int[] agcIndex) throws WrapperException
	{
		AgcInfo [] info = new AgcInfo[agcIndex.length]; 	
		for (int idx=0; idx<agcIndex.length; idx++)
			info[idx] = getExistingAgcValue(direction, agcIndex[idx]);  
        return info;	         
	}
		
	/**
	 * Offset 0 of a link holds -1 until a dynamic AGC is attached; in that case null is returned
	 * without any device read.
	 */
	private AgcInfo getExistingDynamicAgcValues(int direction , int dynamicAgcIndex) throws WrapperException
    {     
        AgcInfo info = null;
        if (dynamicAgcIndex != -1)
        info = SeCardsApi.getAggeregateDynamicLimiterBandwidthCfg(api, direction, dynamicAgcIndex, false);
        return info; 
    }

	/**
	 * Reads the settings for every slot of a link's offset row. Slot 0 is read as the dynamic AGC
	 * and the rest, including global slots, as ordinary AGCs.
	 */
	private AgcInfo [] getExistingOffsetAgcValues(int direction, int [] agcIndex) throws WrapperException
	{
		AgcInfo info [] = new AgcInfo[agcIndex.length];
		for (int idx=0; idx<agcIndex.length; idx++)
		{
			if (idx == VIRTUAL_LINK_TEMPLATE_GC_OFFSET)
				info[idx] = getExistingDynamicAgcValues(direction, agcIndex[idx]); 
			else
				info[idx] = getExistingAgcValue(direction, agcIndex[idx]);
		}
		return info;		 
	}

	/**
	 * Reads the stored time-based string for each slot of a link's offset row. Slot 0 stays null
	 * because the dynamic AGC has no stored string.
	 */
	private String [] getExistingOffsetTimeBaseValues(int direction, int[] agcIndex) throws WrapperException
	{
		String values [] = new String[agcIndex.length]; 
		for (int idx=0; idx<agcIndex.length; idx++)
		{
			if (idx != VIRTUAL_LINK_TEMPLATE_GC_OFFSET)
			{
              	String timeBaseValue = VLInvokeEngageMbeanHelper.invokeGetTimeBasedAggregatedGcValuesAsString(api, SeCardsApi.getDirectionObject(direction),  new Integer(agcIndex[idx]));
              	values[idx] = timeBaseValue; 
			}
          	else 
          		values[idx] = null; 		
		}		
		return values; 
	}

	/**
	 * Reads the stored time-based string for each AGC index given, with no slot treated specially;
	 * used for channel AGCs.
	 */
	private String [] getExistingTimeBaseValues(int direction, int[] agcIndex) throws WrapperException
	{
		String values [] = new String[agcIndex.length];
		for (int idx=0; idx<agcIndex.length; idx++)
		{
			String timeBaseValue = VLInvokeEngageMbeanHelper.invokeGetTimeBasedAggregatedGcValuesAsString(api, SeCardsApi.getDirectionObject(direction),  new Integer(agcIndex[idx]));			
			values[idx] = timeBaseValue; 
		}		
		return values; 
	}

	/**
	 * More than two links selects 4 and otherwise 1. For example, 4 ports give 2 links and a
	 * factor of 1, while 8 ports give 4 links and a factor of 4.
	 */
	private int getFactor()
	{
		int factor = 1; 
		
		if (this.numberOfLinksInSce > 2)
		{
			factor = 4; 
		}
		return factor; 
	}

	private int getNumberOfGlobalGc(int direction)
	{
		SeCardsApi.validateDirection(direction);
		if (direction == 0)
			return numberOfUpGlobalGc; 
		else
			return numberOfDownGlobalGc; 
	}

	/**
	 * Builds a snapshot of each link in the direction from current device values, keyed by link
	 * index, so links can be rebuilt after the template is replaced. It returns an empty map when
	 * the direction has no links.
	 */
	private HashMap getVirtualLink2channelsMapping(int direction) throws WrapperException
	{
		boolean isDebugEnabled = logcat.isDebugEnabled();
		VirtualLinkInfoArray vlDirectionInfoArray;
		if (direction == 0)
			vlDirectionInfoArray = upstreamVirtualLinkInfoArray; 
		else 
			vlDirectionInfoArray = downstreamVirtualLinkInfoArray; 
		HashMap virtualLink2channel = new HashMap();
		Integer []  vlIndexes = vlDirectionInfoArray.getAllVirtualLinkIndexes(); 
		for (int vlIdx=0; vlIdx<vlIndexes.length; vlIdx++)
 		{
 		  int vlIndex = vlIndexes[vlIdx];
 		  VirtualLinkInfo vlInfo = vlDirectionInfoArray.getVirtualLinkInfoByVLIdx(vlIndex);
		  int [] offset2AgcIndexes = vlInfo.getOffset2AgcIndexes();
 		  // The four reads follow the link's offset row and its channel AGC indices, which line up
 		  // by position with the snapshot's offset and channel arrays.
 		  String [] offsetTimeBaseValue = getExistingOffsetTimeBaseValues(direction, offset2AgcIndexes);
 		  AgcInfo [] agcsOffsetInfo = getExistingOffsetAgcValues(direction, offset2AgcIndexes);
 		  String [] channelTimeBaseValue = getExistingTimeBaseValues(direction, vlInfo.getChannelAgcIndexes()); 
 		  AgcInfo [] agcsInfo = getExistingAgcValues(direction, vlInfo.getChannelAgcIndexes());
 		 
 		  VirtualLinkActualInfo vlActualInfo = new VirtualLinkActualInfo(vlInfo.getVLIndex(), vlInfo.getVLName(), offsetTimeBaseValue, agcsOffsetInfo, vlInfo.getChannelIndexs(), vlInfo.getChannelNames(), channelTimeBaseValue, agcsInfo, vlInfo.isStatic);
 		  if (isDebugEnabled)
 		  	logcat.debug(new StringBuffer().append("put actual VL index: ").append(vlActualInfo.toString()).toString()); 
 		  virtualLink2channel.put(vlIndexes[vlIdx], vlActualInfo);
 		 	} 
 		if (virtualLink2channel.size() == 0)
 		{
 			if (isDebugEnabled)
 				logcat.debug("no virtual link and channel exist");  
 		} 
 		return virtualLink2channel;
	}
	  
	/**
	 * Rebuilds the name-to-offset map and the identity offset map from the names list, then sets
	 * the global count from the stored global array.
	 */
	private void initVirtualLinksDownstreamAppGcOffset2GCName()
	{
		templateAppDownGcName2GcOffset.clear();
		ArrayList names = getVirtualLinksDownstreamGCTemplateTimeBasedNamesArray();
		defaultAppDownGcOffset2AgcIndex = new int[names.size()];
		for (int idx=0; idx < defaultAppDownGcOffset2AgcIndex.length; idx++)
		{
			templateAppDownGcName2GcOffset.put(names.get(idx), new Integer(idx)); 
			// The identity map makes template offset k use AGC index k for the default link, so a
			// 5-name template gives [0,1,2,3,4].
			defaultAppDownGcOffset2AgcIndex[idx] = idx;
		}
		numberOfDownGlobalGc = defaultDownGlobalGcOffset2AgcIndex.length;
	}
	
	private void initVirtualLinksUpstreamAppGcOffset2GCName() 
	{
		templateAppUpGcName2GcOffset.clear();
		ArrayList names = getVirtualLinksUpstreamGCTemplateTimeBasedNamesArray();
		defaultAppUpGcOffset2AgcIndex = new int[names.size()];
		for (int idx=0; idx < defaultAppUpGcOffset2AgcIndex.length; idx++)
		{
		  templateAppUpGcName2GcOffset.put(names.get(idx), new Integer(idx)); 
		  defaultAppUpGcOffset2AgcIndex[idx] = idx;
		}
		numberOfUpGlobalGc = defaultUpGlobalGcOffset2AgcIndex.length;
	} 
	  
	/**
	 * Application offsets run from 0 up to the template size, exclusive; before a template is
	 * loaded the map is empty and every offset fails.
	 */
	private boolean isDownstreamAppGCOffset(int gcOffset) throws IllegalArgumentException
	{
		if (gcOffset >= 0 && gcOffset < defaultAppDownGcOffset2AgcIndex.length )
			return true; 
		else
			return false; 
	}
      
	/**
	 * Global offsets follow the application offsets. For example, with 5 application entries and 2
	 * globals they are 5 and 6.
	 */
	private boolean isDownstreamGlobalGCOffset(int gcOffset) throws IllegalArgumentException
	{
		if (gcOffset >= defaultAppDownGcOffset2AgcIndex.length &&  gcOffset < defaultAppDownGcOffset2AgcIndex.length + numberOfDownGlobalGc)
			return true; 
		else
			return false; 
	}

	private boolean isUpstreamAppGCOffset(int gcOffset) throws IllegalArgumentException
	{ 
		if (gcOffset >= 0 && gcOffset < defaultAppUpGcOffset2AgcIndex.length )
			return true; 
		else
			return false; 
	}

	private boolean isUpstreamGlobalGCOffset(int gcOffset) throws IllegalArgumentException
	{
		if (gcOffset >= defaultAppUpGcOffset2AgcIndex.length &&  gcOffset < defaultAppUpGcOffset2AgcIndex.length + numberOfUpGlobalGc)
			return true; 
		else
			return false; 
	}

	/**
	 * Recreates each snapshotted link and then its channels, in ascending link index order. Stored
	 * values are reused unless resetExistingVirtualLinks is set and the link is not both static
	 * and covered by resetStatic.
	 */
	private void recreateVirtualLinkAndAssociateChannels(int direction, HashMap virtualLink2channelsIndexes, boolean resetExistingVirtualLinks, boolean resetStatic) throws WrapperException
	{
		// Sorting fixes the order in which links acquire AGC indices, so the same snapshot is
		// always rebuilt in the same order.
		Integer [] keys = (Integer [])(Integer [])virtualLink2channelsIndexes.keySet().toArray(new Integer[0]);
		Arrays.sort(keys); 
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled)
			logcat.debug(new StringBuffer().append("resetExistingVirtualLinks: ").append(resetExistingVirtualLinks).toString()); 
		for (int idx=0; idx<keys.length; idx++)
		{
			Integer vlIndex = keys[idx];
			VirtualLinkActualInfo vlActualInfo = (VirtualLinkActualInfo)virtualLink2channelsIndexes.get(vlIndex); 
			int [] parentVlIdxs = VLUtilities.createIntArray(vlActualInfo.channelNames.length, vlActualInfo.vlIndex);
			if (isDebugEnabled)
				logcat.debug(new StringBuffer().append("recreate VL actual info: ").append(vlActualInfo.toString()).toString());   
			if (resetExistingVirtualLinks) 
			{
				logcat.info(new StringBuffer().append("Vlink id:").append(vlActualInfo.vlIndex).toString());
				logcat.info(new StringBuffer().append("IsStatic:").append(vlActualInfo.isStatic).toString());
				logcat.info(new StringBuffer().append("Do not Reset:").append(resetStatic).toString());

				// A static link restores its stored values when resetStatic is true; every other
				// link in reset mode gets template values and default CIR and AL.
				if(vlActualInfo.isStatic && resetStatic){					
					addVirtualLinks(direction ,new int[] {vlActualInfo.vlIndex}, new String [] {vlActualInfo.vlName}, new VirtualLinkActualInfo [] {vlActualInfo}, vlActualInfo.isStatic);
					addVirtualLinkChannels(direction, vlActualInfo.channelIndexes, vlActualInfo.channelNames, parentVlIdxs, vlActualInfo); 
				}
				else{
					addVirtualLinks(direction ,new int[] {vlActualInfo.vlIndex}, new String [] {vlActualInfo.vlName}, null, vlActualInfo.isStatic);
					addVirtualLinkChannels(direction, vlActualInfo.channelIndexes, vlActualInfo.channelNames, parentVlIdxs, null);
				}
			}  
			else
			{
				addVirtualLinks(direction, new int[] {vlActualInfo.vlIndex}, new String [] {vlActualInfo.vlName}, new VirtualLinkActualInfo [] {vlActualInfo}, vlActualInfo.isStatic);
				addVirtualLinkChannels(direction, vlActualInfo.channelIndexes, vlActualInfo.channelNames, parentVlIdxs, vlActualInfo);
			}
		} 
	} 
	 
	/**
	 * Reads the dynamic AGC limit for slot 0; on failure the value stays 0 and the error is only
	 * logged.
	 */
	private void setMaxDynamicAGC()
	{
		try
		{			        		              		           
 			maxDynamicAGC = SeCardsApi.getMaxDynamicLimiter(api, DEFAULT_SLOT);  
			logcat.info(new StringBuffer().append("Max Dynamic AGC in system: ").append(maxDynamicAGC).toString());
		}			
		catch ( WrapperException e )
		{
			logcat.error(new StringBuffer().append("Failed to getMaxDynamicLimiter ").append(e.getMessage()).toString(), e); 
		}	
	}

	/**
	 * Reads the per-link bandwidth and the port count separately, each with its own fallback, then
	 * derives the link count from the ports.
	 */
	private void setMaxLinkAndNetworkSideBandwidth()
	{  
		try
		{			        		              		           
 			maxLinkAndNetworkSideBandwidth = SeCardsApi.getMaxLinkAndNetworkSideBandwidth(api); 
			logcat.info(new StringBuffer().append("Max Link And Network Side Bandwidth system: ").append(maxLinkAndNetworkSideBandwidth).toString());
		}			
		catch ( WrapperException e )
		{
		  logcat.error(new StringBuffer().append("Failed to getMaxLinkAndNetworkSideBandwidth for up direction ").append(e.getMessage()).toString(), e); 
		  maxLinkAndNetworkSideBandwidth = 1000000L;
		}
		try
		{
			numberOfPortsInSce = SeCardsApi.getNumberOfPorts(api);
			logcat.info(new StringBuffer().append("number of ports in sce: ").append(numberOfPortsInSce).toString()); 
		}
		catch ( WrapperException e )
		{
			logcat.error(new StringBuffer().append("Failed to get NETWORK_getNumberOfPorts for slot 0 ").append(e.getMessage()).toString(), e); 
			numberOfPortsInSce = DEFAULT_NUM_OF_PORTS_IN_SCE;
		}
		numberOfLinksInSce = numberOfPortsInSce/2;
	}

	private void setMaxVlinksInSystem()
	{
		try
		{			        		              		           
 			maxAGC = SeCardsApi.getMaxGcIndex(api);
 			// The device reports the highest GC index; adding one turns it into a count, so 1023
 			// becomes 1024.
 			maxAGC ++ ;
			logcat.info(new StringBuffer().append("Max VLinkIndex in system: ").append(maxAGC).toString());
		}			
		catch ( WrapperException e )
		{
			logcat.error(new StringBuffer().append("Failed to getMaxLimiterByLink() for up direction ").append(e.getMessage()).toString(), e);
		}	
	}

	/**
	 * Dispatches to the upstream or downstream check; both accept only 0..templateSize-1.
	 */
	private void validateAppGCOffset(int direction, int gcOffset) throws IllegalArgumentException
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0)
			validateUpstreamAppGCOffset(gcOffset);
		else
			validateDownstreamAppGCOffset(gcOffset); 
	}

	private void validateDownstreamAppGCOffset(int gcOffset) throws IllegalArgumentException
	{
		if ( !isDownstreamAppGCOffset(gcOffset))
		throw new IllegalArgumentException(new StringBuffer().append("Downstream GCOffset ").append(gcOffset).append(" is not valid. Default downstream GC offset to agc index are: ").append(VLUtilities.intArrayToString(defaultAppDownGcOffset2AgcIndex, ",")).toString()); 
	}

	/**
	 * Compares the direction's recorded size with getMaxNumberOfVlinks and rejects the add once
	 * that limit is reached.
	 */
	private void validateMaxVirtualLinkIndex(int direction) throws IllegalArgumentException 
	{
		if(getDirectionVirtualLinkInfo(direction).size() >= getMaxNumberOfVlinks() ) 
			throw new IllegalArgumentException(new StringBuffer().append("Max virtual link allowed are: ").append(getDirectionVirtualLinkInfo(direction).size()).toString());
	}

	private void validateUpstreamAppGCOffset(int gcOffset) throws IllegalArgumentException
	{
		if( !isUpstreamAppGCOffset(gcOffset))
		throw new IllegalArgumentException(new StringBuffer().append("Upstream GCOffset ").append(gcOffset).append(" is not valid. Default upstream GC offset to agc index are: ").append(VLUtilities.intArrayToString(defaultAppUpGcOffset2AgcIndex, ",")).toString());       
	}

	private void verifySameValue(String prefix, int [] arr) throws IllegalArgumentException
	{
		// An empty or single-element array passes trivially. A null array fails with
		// NullPointerException at arr[0].
		if (arr != null && arr.length <= 1)
			return;  		
		 int refValue = arr[0];  
		 for (int idx=1; idx < arr.length; idx++)
		 {
		 	if (arr[idx] != refValue)
		 		throw new IllegalArgumentException(new StringBuffer().append(prefix).append(" array contains different values").toString()); 
		 } 
	} 

	/**
	 * The values list being empty means no template is loaded for this direction; the check throws
	 * IllegalStateException.
	 */
	private void verifyTemplateWasDefined( int direction) throws IllegalArgumentException
	{
		if(getDirectionGCTemplateValuesArray(direction).size() == 0) 
			throw new IllegalStateException(new StringBuffer().append(SeCardsApi.getDirectionAsString(direction)).append(" template is empty").toString()); 
	}
	
	/**
	 * Throws IllegalArgumentException when the channel index is unknown to the direction's pool.
	 */
	private void verifyVirtualChannelExist(int direction, int vLinkChannelIndex) throws IllegalArgumentException
	{
		if (!getDirectionVirtualLinkInfo(direction).isVirtualChannelExist(vLinkChannelIndex))
			throw new IllegalArgumentException(new StringBuffer().append("Virtual channel index doesn't exist .").append(getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vLinkChannelIndex).toString()).toString());
	}
 
	private void verifyVirtualChannelNotExist(int direction, int vLinkChannelIndex) throws IllegalArgumentException
	{
		if (getDirectionVirtualLinkInfo(direction).isVirtualChannelExist(vLinkChannelIndex))
			throw new IllegalArgumentException(new StringBuffer().append("Virtual channel index already exist. ").append(getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vLinkChannelIndex).toString()).toString());
	}

	private void verifyVirtualChannelNotExist(int direction, String vLinkChannelName) throws IllegalArgumentException
	{
		if (getDirectionVirtualLinkInfo(direction).isVirtualChannelValid(vLinkChannelName))
			throw new IllegalArgumentException(new StringBuffer().append("Virtual channel name already exist. ").append(getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCName(vLinkChannelName).toString()).toString());
	}

	private void verifyVirtualChannelsNotExist(int direction, int[] vLinkChannelIndexes) throws IllegalArgumentException
	{
		for (int idx=0; idx < vLinkChannelIndexes.length; idx++)
		{
			verifyVirtualChannelNotExist(direction, vLinkChannelIndexes[idx]);
		}
	}

	private void verifyVirtualChannelsNotExist(int direction, String[] vLinkChannelNames) throws IllegalArgumentException
	{
		for (int idx=0; idx < vLinkChannelNames.length; idx++)
		{
			verifyVirtualChannelNotExist(direction, vLinkChannelNames[idx]);
		}
	}
	    
	private void verifyVirtualLinkExist(int direction, int vLinkIndex) throws IllegalArgumentException
	{
		if (!getDirectionVirtualLinkInfo(direction).isVirtualLinkExist(vLinkIndex))
			throw new IllegalArgumentException(new StringBuffer().append("Virtual link index doesn't exist. ").append(getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vLinkIndex).toString()).toString());
	}

	private void verifyVirtualLinkNotExist(int direction, int vLinkIndex) throws IllegalArgumentException
	{
		if (getDirectionVirtualLinkInfo(direction).isVirtualLinkExist(vLinkIndex))
			throw new IllegalArgumentException(new StringBuffer().append("Virtual link index already exist. ").append(getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vLinkIndex).toString()).toString());
	}

	private void verifyVirtualLinkNotExist(int direction, String vLinkName) throws IllegalArgumentException
	{
		if (getDirectionVirtualLinkInfo(direction).isVirtualLinkValid(vLinkName))
			throw new IllegalArgumentException(new StringBuffer().append("Virtual link name already exist. ").append(getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLName(vLinkName).toString()).toString());
	}

	/**
	 * Guards every link, channel and GC-value operation; setVirtualLinksEnabled itself does not
	 * call it.
	 */
	private void verifyVirtualLinksEnabled() throws IllegalArgumentException
	{
		if (!isVirtualLinksEnabled())
			throw new IllegalStateException("Virtual Link mode is disabled"); 
	}

	private void verifyVirtualLinksExist(int direction, int[] vLinkIndex)  throws IllegalArgumentException
	{
		for (int idx=0; idx < vLinkIndex.length; idx++)
		{
			verifyVirtualLinkExist(direction, vLinkIndex[idx]);
		}
	}

	private void verifyVirtualLinksNotExist(int direction, int [] vLinkIndex)  throws IllegalArgumentException
	{
		for (int idx=0; idx < vLinkIndex.length; idx++)
		{
			verifyVirtualLinkNotExist(direction, vLinkIndex[idx]);
		}
	}

	private void verifyVirtualLinksNotExist(int direction, String [] vLinkName)  throws IllegalArgumentException
	{
		for (int idx=0; idx < vLinkName.length; idx++)
		{
			verifyVirtualLinkNotExist(direction, vLinkName[idx]);
		}
	}

	/**Convert the time-based values to kbps according to time frame 
	 * @param timeBasedGcValueString
	 * @return kbps value
	 * @throws WrapperException
	 */
	protected int generateKbpsValue(String timeBasedGcValueString) throws WrapperException
	{
		
        // Takes MAX_TIME_FRAMES integers from the line and picks the one at the current time-frame
        // tunable. For example, values 100, 200, 300, 400 with the tunable at 2 give 300, and a
        // tunable outside the array's range throws ArrayIndexOutOfBoundsException.
        CsvLine line = new CsvLine(timeBasedGcValueString);                                                           
        int currentTimeframe = SeApiHelper.getIntegerTunable(seApi, DEFAULT_TIME_FRAME_TUNABLE);                                                                                                        
        final int kbps = line.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeframe];                    
        return kbps;                                                                                                                                      
	}
  	/**
  	 * Returns the stored global GC indices for the direction, which are empty until a template is
  	 * loaded.
  	 */
  	protected int [] getDefaultGlobalGcOffset2AgcIndex( int direction )
  	{
  		SeCardsApi.validateDirection(direction);
 		if (direction == 0)
 			return defaultUpGlobalGcOffset2AgcIndex; 
 		else
 			return defaultDownGlobalGcOffset2AgcIndex;
 	}

	/**
	 * Returns the default-values list, which only the default link uses when it is built.
	 */
	protected ArrayList getDirectionGCTemplateDefaultValuesArray(int direction) throws IllegalArgumentException
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0)
			return getVirtualLinksUpstreamGCTemplateTimeBasedDefaultValuesArray(); 
		else 
			return getVirtualLinksDownstreamGCTemplateTimeBasedDefaultValuesArray(); 
	}
 
	protected ArrayList getDirectionGCTemplateNames(int direction) throws IllegalArgumentException
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0)
			return getVirtualLinksUpstreamGCTemplateTimeBasedNamesArray(); 
		else 
			return getVirtualLinksDownstreamGCTemplateTimeBasedNamesArray(); 
	}

	protected ArrayList getDirectionGCTemplateValuesArray(int direction) throws IllegalArgumentException
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0)
			return getVirtualLinksUpstreamGCTemplateTimeBasedValuesArray(); 
		else 
			return getVirtualLinksDownstreamGCTemplateTimeBasedValuesArray(); 
	}
 	/**
 	 * Convert the template time-based value at the given offset to kbps according to time frame
 	 * @param direction
 	 * @param offset
 	 * @return kbps value
 	 * @throws WrapperException
 	 */
	protected int getKbpsValueBasedTemplate(int direction, int offset) throws WrapperException
	{
		// Same conversion as generateKbpsValue, applied to the template value at the given offset;
		// the offset must lie inside the template list.
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction); 	
		String timeBasedGcValueString = (String)directionalGCTemplate.get(offset);
        CsvLine line = new CsvLine(timeBasedGcValueString);                                                           
        int currentTimeframe = SeApiHelper.getIntegerTunable(seApi, DEFAULT_TIME_FRAME_TUNABLE);                                                                                                        
        final int kbps = line.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeframe];                    
        return kbps;                                                                                                                                      
	}
	  
	protected final ArrayList getVirtualLinksUpstreamGCTemplateTimeBasedDefaultValuesArray()
	{
		return virtualLinksUpstreamGCTemplateTimeBasedDefaultValues;
	}

	protected boolean isAppGCOffset(int direction, int gcOffset) throws IllegalArgumentException
	{
		SeCardsApi.validateDirection(direction); 
		if (direction == 0) 
			return isUpstreamAppGCOffset(gcOffset); 
		else
			return isDownstreamAppGCOffset(gcOffset); 
	}

	/**
	 * True only for offsets that fall in the global range that follows the application entries.
	 */
	protected final boolean isGlobalGCOffset(int direction, int gcOffset)
	{
		SeCardsApi.validateDirection(direction);
		if (direction == 0)
			return isUpstreamGlobalGCOffset(gcOffset); 
		else
			return isDownstreamGlobalGCOffset(gcOffset); 
	}

	/*
	 * virtual link channel gc offset = 0
	 */
	protected void resetVirtualLinkChannelGCValues(int direction, int vlChannelIndex) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		// Restores a channel to template entry 0 with CIR 0 and AL 5 through
		// setVirtualLinkChannelGCValues.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualChannelExist(direction, vlChannelIndex);
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction);
		setVirtualLinkChannelGCValues(direction, vlChannelIndex, (String)directionalGCTemplate.get(CHANNEL_TEMPLATE_GC_OFFSET), DEFAULT_CIR_VALUE.intValue(), DEFAULT_AL_VALUE.intValue());
	}

	/*
	 * virtual link gc offset = 0 -> dynamic AGC
	 * application gc offset > 0 -> real AGC
	 */
	protected void resetVirtualLinkGCValues(int direction, int vlIndex, int gcOffset) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		// Restores one offset of a link to its template value with default CIR and AL. At offset 0
		// nothing is sent if the link has fewer than two channels.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinkExist(direction, vlIndex);
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);
		String vLinkName = vlInfo.getVLName();
		ArrayList directionGC = getDirectionGCTemplateValuesArray(direction);
		validateAppGCOffset(direction, gcOffset); 
		setVirtualLinkGCValues(direction, vlIndex, vLinkName, gcOffset, (String)directionGC.get(gcOffset), DEFAULT_CIR_VALUE.intValue(), DEFAULT_AL_VALUE.intValue());		
	}

	/**
	 * Builds the AGC name from the offset, using the link name at offset 0 and
	 * "templateName-index" elsewhere, then delegates to the seven-argument form.
	 */
	protected void setVirtualLinkGCValues(int direction, int vlIndex, int gcOffset, String timebasedValues, int cir, int al) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException
	{
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();  
		verifyVirtualLinkExist(direction, vlIndex);
		validateAppGCOffset(direction, gcOffset); 
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);
		String agcName =  getVirtualLinksAppAGCName(direction, vlIndex, vlInfo.getVLName(), gcOffset);
		setVirtualLinkGCValues(direction, vlIndex, agcName, gcOffset, timebasedValues, cir, al); 
	}

	public Api	getApi()
	{
		return api;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the logger initializer fails with an
	 * Error rather than a checked exception.
	 */
	static Class classForName(String className)
	{
		try 
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Snapshot of one link read from the device. The offset arrays follow the link's offset row,
	 * where slot 0 is the dynamic AGC and may be null, and the channel arrays are parallel by
	 * position.
	 */
	private class VirtualLinkActualInfo
	{

		AgcInfo [] channelAgcInfo;
		int [] channelIndexes;
		String [] channelNames;
		String [] channelTimeBaseValues;
		AgcInfo [] offsetAgcInfo;  
		String [] offsetTimeBaseValues; 
		int vlIndex; 
		String vlName;
       	boolean isStatic = false; 

		/**
		 * Stores the given arrays without copying them; the outer class reads the fields directly
		 * when it recreates links.
		 */
		public VirtualLinkActualInfo(int _vlIndex, String _vlName, String[] _offsetTimeBaseValues, AgcInfo[] _offsetAgcInfo, int[] _channelIndexes, String[] _channelNames, String[] _channelTimeBaseValues, AgcInfo[] _channelAgcInfo, boolean isStatic)
		{
 			vlIndex = _vlIndex; 
    		vlName = _vlName;
    		offsetTimeBaseValues = _offsetTimeBaseValues; 
    		offsetAgcInfo = _offsetAgcInfo; 
    		channelIndexes = _channelIndexes;
    		channelNames = _channelNames; 
			channelTimeBaseValues = _channelTimeBaseValues;
    		channelAgcInfo = _channelAgcInfo;
           	this.isStatic = isStatic;
    
		} 
 
		public String toString()
		{
		  StringBuffer sb = new StringBuffer(); 
		  sb.append("vlIndex=").append(vlIndex); 
		  sb.append(VLUtilities.LINE_SEPARATOR);
		  sb.append("vlName=").append(vlName); 
		  sb.append(VLUtilities.LINE_SEPARATOR);
		  sb.append("offsetTimeBaseValues=").append(VLUtilities.stringArrayToString(offsetTimeBaseValues)); 
		  sb.append(VLUtilities.LINE_SEPARATOR);
		  for (int idx=0; idx<offsetAgcInfo.length; idx++)
		  {
		  	String str;
		  	// Slot 0 is null when the link had no dynamic AGC at snapshot time, and is printed as
		  	// a fixed message instead.
		  	if (idx == 0 && offsetAgcInfo[idx] == null)
		  		str = "dynamic agc doesn't exist";
		  	else 
		  		str = offsetAgcInfo[idx].toString(); 
		  	sb.append("offsetAgcInfo[").append(new StringBuffer().append(idx).append("]=").toString()).append(str).append(", ");
		  } 
		  sb.append(VLUtilities.LINE_SEPARATOR); 
		  sb.append("channelIndexes=").append(VLUtilities.intArrayToString(channelIndexes));
		  sb.append(VLUtilities.LINE_SEPARATOR);
		  sb.append("channelNames=").append(VLUtilities.stringArrayToString(channelNames));
		  sb.append(VLUtilities.LINE_SEPARATOR);
		  sb.append("channelTimeBaseValues=").append(VLUtilities.stringArrayToString(channelTimeBaseValues));
  		  sb.append(VLUtilities.LINE_SEPARATOR);
  		  for (int idx=0; idx < channelAgcInfo.length; idx++)
  		  {
		  	sb.append("channelAgcInfo[").append(new StringBuffer().append(idx).append("]=").toString()).append(channelAgcInfo[idx].toString());
  		  }
  		  sb.append(VLUtilities.LINE_SEPARATOR); 
 		  return sb.toString(); 
		} 
	}
	
	
}
