/*
 * Keeps an in-memory model of virtual links and their channels for each direction (0 upstream, 1
 * downstream) and pushes matching AGC bandwidth and time-based value settings to the device
 * through SeCardsApi and VLInvokeEngageMbeanHelper. A caller first enables virtual links and then
 * sets each direction's GC template. Setting a template reads the direction's existing links back
 * from the device, clears that direction, creates the default link and channel, and re-adds what
 * was read. Each link holds a row of AGC indexes by template offset: slot 0 for a dynamic AGC
 * attached once the link has two channels, then one AGC per further template entry, then the
 * shared global GC indexes. Channels draw AGCs from the same per-direction pool and are parented
 * to their link's dynamic AGC, and every kbps figure is taken from the time frame column picked by
 * a device tunable.
 */
package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.cisco.scasbb.agents.mbean.sce.CsvLine;
import com.lorsaza.apps.engage.policy.AgcInfo;
import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class VirtualLinksManager
{
	/**
	 * Count of integers read from each time-based value string by generateKbpsValue, and also the
	 * factor given to the info arrays when the device has more than two links.
	 */
	public static final int MAX_TIME_FRAMES = 4;
	/**
	 * Read on every kbps calculation and used as a zero-based index into the parsed values, so a
	 * tunable value past the end of that array throws ArrayIndexOutOfBoundsException.
	 */
	public static final String DEFAULT_TIME_FRAME_TUNABLE = "GT_GLB_CurrentTimeSlot[0]";
	/**
	 * Used for every newly created AGC, and substituted for a restored AL that reads back as 0.
	 */
	public static final Integer DEFAULT_AL_VALUE = new Integer(5);
	/**
	 * Used for every newly created AGC, and substituted for a restored CIR that reads back as 0.
	 */
	public static final Integer DEFAULT_CIR_VALUE = new Integer(0);
	public static final Integer CIR_PIR_AL_DONT_CARE_VALUE = new Integer(-1);
	/**
	 * Offset 0 of a link's offset-to-AGC row is its dynamic AGC slot; it holds -1 until the link
	 * gets a second channel, and the naming, value and snapshot code all treat this offset
	 * differently from the rest.
	 */
	private static final int VIRTUAL_LINK_TEMPLATE_GC_OFFSET = 0;
	/**
	 * Template entry 0 also supplies the values of every new channel, so the same entry serves
	 * both the channel AGCs and a link's dynamic AGC.
	 */
	private static final int CHANNEL_TEMPLATE_GC_OFFSET = 0;

	// default names and indexes
	private static final String DEFAULT_VL_NAME = "default virtual link";
	private static final String DEFAULT_VC_NAME = "default virtual channel";
	/**
	 * The default link and the default channel both use index 0 and are recreated each time a
	 * direction's template is set.
	 */
	private static final int DEFAULT_VL_INDEX = 0;
	private static final int DEFAULT_VC_INDEX = 0;
	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final int[] EMPTY_INT_ARRAY = new int[0];
	/**
	 * Slot passed when reading the device's dynamic limiter count.
	 */
	private static final Integer DEFAULT_SLOT = new Integer(0);
	/**
	 * Fallback when the port count cannot be read; it yields 4/2 = 2 links, so getFactor returns
	 * 1.
	 */
	private static final int DEFAULT_NUM_OF_PORTS_IN_SCE = 4;
	private static Logger logcat = Logger.getLogger(VirtualLinksManager.class);
	/*
	 * must be in the same order of templates
	 */
	private int [] defaultAppDownGcOffset2AgcIndex;
	
	/**
	 * Rebuilt from the upstream template names as the identity array {0, 1, ..., n-1};
	 * addDefaultVirtualLink asks for these exact AGC indexes, and its length bounds the app
	 * offsets that each new link fills.
	 */
	private int [] defaultAppUpGcOffset2AgcIndex; 
	
	/**
	 * Caller-supplied AGC indexes of the downstream global GCs, written as given into every link's
	 * offset row after the app offsets rather than acquired from the pool.
	 */
	private int [] defaultDownGlobalGcOffset2AgcIndex;
	
	private int [] defaultUpGlobalGcOffset2AgcIndex;
	/**
	 * Model for direction 1; upstreamVirtualLinkInfoArray is the one for direction 0.
	 */
	private VirtualLinkInfoArray downstreamVirtualLinkInfoArray;
	/**
	 * Number of GC indexes on the device: the maximum index read from the device plus one, or 0 if
	 * that read failed.
	 */
	private int maxAGC = 0;
	private int maxDynamicAGC = 0;
	/**
	 * Bandwidth of a single link, multiplied by numberOfLinksInSce for the max values; falls back
	 * to 1,000,000 when it cannot be read.
	 */
	private long maxLinkAndNetworkSideBandwidth = 0;
	private int numberOfDownGlobalGc;
	/**
	 * Half the port count, using integer division, so 4 ports give 2 links and 5 ports also give
	 * 2.
	 */
	private int numberOfLinksInSce = 0;
	private int numberOfPortsInSce = 0;
	private int numberOfUpGlobalGc;
	/**
	 * Template name to Integer offset, rebuilt by initVirtualLinksDownstreamAppGcOffset2GCName;
	 * when names repeat, the later offset replaces the earlier one.
	 */
	private HashMap templateAppDownGcName2GcOffset;
	private HashMap templateAppUpGcName2GcOffset;
	private VirtualLinkInfoArray upstreamVirtualLinkInfoArray;
	/**
	 * This and the next two lists run in parallel by template offset: default values feed the
	 * default link, values feed new links, channels and resets, and names form the AGC names.
	 */
	private ArrayList virtualLinksDownstreamGCTemplateTimeBasedDefaultValues;
	private ArrayList virtualLinksDownstreamGCTemplateTimeBasedNames;
	private ArrayList virtualLinksDownstreamGCTemplateTimeBasedValues;
	/**
	 * Guard checked by almost every mutating method; while false they throw IllegalStateException.
	 */
	private boolean virtualLinksEnabled = false;
	private ArrayList virtualLinksUpstreamGCTemplateTimeBasedDefaultValues;
	private ArrayList virtualLinksUpstreamGCTemplateTimeBasedNames;
	private ArrayList virtualLinksUpstreamGCTemplateTimeBasedValues;

	private Api api;
	private SEApi seApi;
	/**
	 * The info arrays get the negation of this flag, so in debug mode they are built with that
	 * update turned off.
	 */
	private boolean debugMode = false;
	
	/**
	 * The order of the calls matters: getFactor reads numberOfLinksInSce set by
	 * setMaxLinkAndNetworkSideBandwidth, and both info arrays need maxDynamicAGC and maxAGC
	 * already read. Each setter catches its own WrapperException, so device failures leave 0 or
	 * fallback values instead of failing construction. Templates start empty and links start
	 * disabled, so nothing can be added until setVirtualLinksEnabled(true) and a template call.
	 */
	public VirtualLinksManager(Api _api)
	{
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
		setMaxDynamicAGC();
		setMaxVlinksInSystem();
		setMaxLinkAndNetworkSideBandwidth();
		int factor = getFactor();
		// The fourth argument is the direction, 0 here and 1 on the next line, matching the split
		// in getDirectionVirtualLinkInfo.
		upstreamVirtualLinkInfoArray = new VirtualLinkInfoArray(maxDynamicAGC, maxAGC, factor, 0, seApi, !debugMode);
		downstreamVirtualLinkInfoArray = new VirtualLinkInfoArray(maxDynamicAGC, maxAGC, factor, 1, seApi, !debugMode);
	}
	
	/**
	 * Single-link form; the null actual info means the new link takes template values and default
	 * CIR and AL.
	 */
	public void addVirtualLink(int direction, int vlIndex, String vlName) throws IllegalArgumentException,
	IndexOutOfBoundsException, WrapperException {
		addVirtualLinks(direction, new int[] { vlIndex }, new String[]{ vlName },null);
	}
	
	/**
	 * Single-channel form; the null actual info means the channel takes template entry 0 and
	 * default CIR and AL.
	 */
	public void addVirtualLinkChannel(int direction, int vlChannelIndex, String vlChannelName, int parentVLIndex)
	throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException {
		addVirtualLinkChannels(direction, new int[]{ vlChannelIndex }, new String[]{ vlChannelName }, new int[]{ parentVLIndex },null);
	}
	
	public void addVirtualLinkChannels(int direction, int[] vlChannelIdx, String[] vlChannelName, int[] parentVLIdx) throws WrapperException {
		addVirtualLinkChannels(direction, vlChannelIdx, vlChannelName, parentVLIdx,null);
	}
	
	public void addVirtualLinks(int direction, int[] vLinklIdx, String[] vLinklNames) throws IllegalArgumentException, IndexOutOfBoundsException,WrapperException {
		addVirtualLinks(direction, vLinklIdx, vLinklNames,null);
	}
	
	/**
	 * Loops over an array of indexes taken before any deletion, so removing channels from the
	 * model does not disturb the iteration.
	 */
	public void deleteAllVirtualLinkChannels(int direction) throws IllegalArgumentException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		Integer [] validVirtualLinkChannelsIndices = getValidVirtualLinkChannelsIndices(direction);
		if (validVirtualLinkChannelsIndices.length > 0) {
			for (int index = 0; index < validVirtualLinkChannelsIndices.length; index++) {
				deleteVirtualLinkChannel(direction, validVirtualLinkChannelsIndices[index]);
			}
		}
	}
	
	/**
	 * deleteVirtualLink throws IllegalStateException for a link that still has channels, so
	 * deleteAllVirtualLinkChannels should run first; a throw partway leaves the links already
	 * handled deleted.
	 */
	public void deleteAllVirtualLinks(int direction) throws IllegalArgumentException, IllegalStateException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		Integer [] validVirtualLinksIndices = getValidVirtualLinksIndices(direction);
		if (validVirtualLinksIndices.length > 0) {
			for (int vLinkIndex = 0; vLinkIndex < validVirtualLinksIndices.length; vLinkIndex++) {
				deleteVirtualLink(direction, validVirtualLinksIndices[vLinkIndex]);
			}
		}
	}
	
	/**
	 * Refuses a link that still has channels. Otherwise it releases the AGC of each app offset
	 * from 1 up, resets their time-based values on the device in one batch, releases the dynamic
	 * AGC and drops the link from the model. Global GC indexes are left untouched because they are
	 * shared by all links.
	 */
	public void deleteVirtualLink(int direction, int virtualLinkIndex) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyTemplateWasDefined(direction);
		verifyVirtualLinkExist(direction, virtualLinkIndex);
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(virtualLinkIndex);
		int [] subChannelsIndices = vlInfo.getChannelIndexs();
		if (subChannelsIndices.length != 0) {
			throw new IllegalStateException("Subordinate channels have to be removed prior to remove parent Virtual link index. "+vlInfo.toString());
		}
		// With a 3-entry template this gives 3 - 1 = 2 AGCs, those at offsets 1 and 2; offset 0 is
		// the dynamic slot and is handled after the loop.
		int directionalGcArraySize = getDirectionGCTemplateValuesArray(direction).size();
		int directionalAppGcNum = directionalGcArraySize - 1;
		int agcStructureIndex = 0;
		Integer directions[] = new Integer[directionalAppGcNum];
		Integer gcIds [] = new Integer[directionalAppGcNum]; 
		String[] values = new String[directionalAppGcNum];
		for (int gcTemplateOffset = 1; gcTemplateOffset < directionalGcArraySize; gcTemplateOffset++) {
			directions[agcStructureIndex] = SeCardsApi.getDirectionObject(direction);
			int tmpAgcIndex = vlInfo.getAgcIndexBasedOffset(gcTemplateOffset);
			vlInfoArray.releaseAgcIndex(tmpAgcIndex);
			gcIds[agcStructureIndex] = new Integer(tmpAgcIndex);
			// Each freed AGC is written back with the CsvLine default string, so the device holds
			// neutral values before the index is handed out again.
			values[agcStructureIndex] = CsvLine.getDefaultInstance().toString();
			agcStructureIndex++; 
		}
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, values);
		// For a link that never reached two channels this is -1, the value kept in its offset slot
		// 0.
		int dynamicAgcIdx = vlInfo.getDynamicAgcIndex();
		vlInfoArray.releaseDynamicAgcIndex(dynamicAgcIdx);
		vlInfoArray.removeVirtualLink(virtualLinkIndex);
	}
	
	/**
	 * Releases the channel's AGC, writes the CsvLine default value for it and removes it from the
	 * model. Nothing here detaches the parent link's dynamic AGC, so it stays attached even when
	 * the link drops below two channels.
	 */
	public void deleteVirtualLinkChannel(int direction, int vLinkChannelIndex) throws IllegalArgumentException, IndexOutOfBoundsException,
	WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualChannelExist(direction, vLinkChannelIndex);
		Integer directions = SeCardsApi.getDirectionObject(direction);
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByCIdx(vLinkChannelIndex);
		int tmpAgcIndex = vlInfo.getChannelAgcIndex(vLinkChannelIndex);
		vlInfoArray.releaseAgcIndex(tmpAgcIndex);
		Integer gcId = new Integer(tmpAgcIndex);
		String value = CsvLine.getDefaultInstance().toString();
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, directions, gcId, value);
		vlInfoArray.removeVirtualChannel(vLinkChannelIndex);
	}
	
	public VirtualLinkInfoArray getDirectionVirtualLinkInfo(int direction) throws IllegalArgumentException {
		SeCardsApi.validateDirection(direction);
		// validateDirection has already run, so any direction other than 0 reaches the downstream
		// array.
		if (direction == 0) {
			return upstreamVirtualLinkInfoArray;
		}
		return downstreamVirtualLinkInfoArray;
	}
	
	public long getMaxAgcBwValue() {
		// Same product as getMaxNetworkSideBwValue; with 2 links and the 1,000,000 fallback this
		// is 2,000,000, computed in long so it does not overflow int.
		return numberOfLinksInSce*maxLinkAndNetworkSideBandwidth;
	}
	
	public final long getMaxNetworkSideBwValue() {
		return maxLinkAndNetworkSideBandwidth * numberOfLinksInSce;
	}
	
	public final int getMaxNumberOfGCs() {
		return maxAGC;
	}
	
	/**
	 * Each link needs one AGC per template entry, and the global GCs plus one template's worth are
	 * kept aside. With maxAGC 100, templates of 3 and 4 entries and 2 and 1 global GCs, the result
	 * is (100 - 2 - 4) / 4 = 23 after integer division.
	 */
	public final int getMaxNumberOfVlinks() {
		int upstreamGCTemplateSize = getVirtualLinksUpstreamGCTemplateSize();
		int downstreamGCTemplateSize = getVirtualLinksDownstreamGCTemplateSize();
		int maxGCTemplateSize = Math.max(upstreamGCTemplateSize, downstreamGCTemplateSize);
		int maxGlobalTemplateSize = Math.max(getNumberOfDownstreamGlobalGc(), getNumberOfUpstreamGlobalGc());
		/*
		 * Always one agc is needed for all configured agcs (channels)
		 */
		int maxVlinksNum = 0;
		// Both directions' templates must be non-empty; otherwise this returns 0, and
		// validateMaxVirtualLinkIndex then rejects every add in either direction.
		if ((upstreamGCTemplateSize != 0) && (downstreamGCTemplateSize != 0)) {
			maxVlinksNum = (maxAGC - maxGlobalTemplateSize - maxGCTemplateSize) / maxGCTemplateSize;
		} else {
			logcat.warn("one or both templates are empty");
		}
		return maxVlinksNum;
	}
	
	public int getNumberOfDownstreamGlobalGc() {
		return numberOfDownGlobalGc;
	}
	
	public final int getNumberOfGCsAvailable(int direction) {
		SeCardsApi.validateDirection(direction);
		return getDirectionVirtualLinkInfo(direction).getNumOfFreeAgcIndexes();
	}
	
	public final int getNumberOfPortsInSce() {
		return numberOfPortsInSce;
	}
	
	public int getNumberOfUpstreamGlobalGc() {
		return numberOfUpGlobalGc;
	}
	
	public Integer [] getValidVirtualLinkChannelsIndices(int direction) {
		SeCardsApi.validateDirection(direction);
		VirtualLinkInfoArray vlDirectionInfoArray = getDirectionVirtualLinkInfo(direction);
		return vlDirectionInfoArray.getAllVirtualChannelIndexes();
	}
	
	public Integer[] getValidVirtualLinksIndices(int direction) {
		SeCardsApi.validateDirection(direction);
		VirtualLinkInfoArray vlDirectionInfoArray = getDirectionVirtualLinkInfo(direction);
		return vlDirectionInfoArray.getAllVirtualLinkIndexes();
	}
	
	/**
	 * Offset 0 names the dynamic AGC after the link itself, using vlinkName when given and
	 * otherwise the stored name. Any other offset gives the template name, a dash and the link
	 * index, so template name "voice" at offset 1 of link 7 gives "voice-7".
	 */
	public String getVirtualLinksAppAGCName(int direction, int vlinkIdx, String vlinkName, int gcOffset) {
		if (gcOffset == VIRTUAL_LINK_TEMPLATE_GC_OFFSET) {
			if (vlinkName != null) {
				return vlinkName;
			}
			// Only reached with a null name, and it relies on the link already being in the model.
			return getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlinkIdx).getVLName();
		}
		SeCardsApi.validateDirection(direction);
		validateAppGCOffset(direction, gcOffset);
		String gcGuiName = (String)getDirectionGCTemplateNames(direction).get(gcOffset);
		return new StringBuffer().append(gcGuiName).append("-").append(vlinkIdx).toString();
	}
	
	/**
	 * Returns the live map; it is replaced by a new one when the template is cleared, so a
	 * reference kept across a template change goes stale.
	 */
	public HashMap getVirtualLinksAppGcName2GcOffset(int direction) {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return templateAppUpGcName2GcOffset;
		}
		return templateAppDownGcName2GcOffset;
	}
	
	/**
	 * Size of the values list, which is filled together with the names and default values lists
	 * and so matches their size.
	 */
	public int getVirtualLinksDownstreamGCTemplateSize() {
		return virtualLinksDownstreamGCTemplateTimeBasedValues.size();
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller that changes it changes the template
	 * used by later calls.
	 */
	public final ArrayList getVirtualLinksDownstreamGCTemplateTimeBasedDefaultValuesArray() {
		return virtualLinksDownstreamGCTemplateTimeBasedDefaultValues;
	}
	
	public final ArrayList getVirtualLinksDownstreamGCTemplateTimeBasedNamesArray() {
		return virtualLinksDownstreamGCTemplateTimeBasedNames;
	}
	
	public final ArrayList getVirtualLinksDownstreamGCTemplateTimeBasedValuesArray() {
		return virtualLinksDownstreamGCTemplateTimeBasedValues;
	}
	
	public int getVirtualLinksGCTemplateSize(int direction) {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return getVirtualLinksUpstreamGCTemplateSize();
		}
		return getVirtualLinksDownstreamGCTemplateSize();
	}
	
	public int getVirtualLinksUpstreamGCTemplateSize() {
		return virtualLinksUpstreamGCTemplateTimeBasedValues.size();
	}
	
	public final ArrayList getVirtualLinksUpstreamGCTemplateTimeBasedNamesArray() {
		return virtualLinksUpstreamGCTemplateTimeBasedNames;
	}
	
	public final ArrayList getVirtualLinksUpstreamGCTemplateTimeBasedValuesArray() {
		return virtualLinksUpstreamGCTemplateTimeBasedValues;
	}
	
	public boolean isDebugMode() {
		return debugMode;
	}
	
	/**
	 * Uses the direction's current model; throws IllegalArgumentException from
	 * getDirectionVirtualLinkInfo for a bad direction.
	 */
	public boolean isVirtualLinkExist(int direction, int vLinkIndex) {
		return getDirectionVirtualLinkInfo(direction).isVirtualLinkExist(vLinkIndex);
	}
	
	public boolean isVirtualChannelExist(int direction, int vChannelIndex) {
		return getDirectionVirtualLinkInfo(direction).isVirtualChannelExist(vChannelIndex);
	}
	
	public final boolean isVirtualLinksEnabled() {
		return virtualLinksEnabled;
	}
	
	public void setDebugMode(boolean debugMode) { 
		this.debugMode = debugMode;
		// setUpdateSceDB receives the opposite value, !debugMode, as in the constructor.
		upstreamVirtualLinkInfoArray.setUpdateSceDB(!this.debugMode);
		downstreamVirtualLinkInfoArray.setUpdateSceDB(!this.debugMode);
	}
	
	/**
	 * Writes the bandwidth first, named with the channel's stored name and using the kbps of the
	 * current time frame, and then stores the full time-based string for the channel's AGC.
	 */
	public void setVirtualLinkChannelGCValues(int direction, int vlChannelIndex, String timebasedValues, int cir, int al) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualChannelExist(direction, vlChannelIndex);
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vlChannelIndex);
		String channelName = vlInfo.getChannelName(vlChannelIndex);
		// Looks up the same VirtualLinkInfo as vlInfo a second time to read the channel's AGC
		// index.
		int tmpAgcIndex = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vlChannelIndex).getChannelAgcIndex(vlChannelIndex);
		Integer gcId = new Integer(tmpAgcIndex);
		int kbps = generateKbpsValue(timebasedValues);
		SeCardsApi.setAgcBwEx(api, direction, gcId.intValue(), cir, kbps, al, channelName);
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, SeCardsApi.getDirectionObject(direction), gcId, timebasedValues);
	}// end of setVirtualLinkChannelGCValues method
	
	/**
	 * For offsets other than 0 this writes bandwidth and time-based values to that offset's AGC.
	 * Offset 0 goes to the link's dynamic AGC, which exists only once the link has two channels.
	 */
	public void setVirtualLinkGCValues(int direction, int vlIndex, String agcName, int gcOffset, String timebasedValues, int cir, int al) throws IllegalArgumentException,
	IndexOutOfBoundsException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualLinkExist(direction, vlIndex);
		validateAppGCOffset(direction, gcOffset);
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);
		int [] subordinateIndexes = vlInfo.getChannelIndexs();
		int tmpAgcIndex;
		boolean setDynamicAgc = false;
		if (gcOffset == VIRTUAL_LINK_TEMPLATE_GC_OFFSET) {
			// A link with fewer than two channels returns here without error and without writing
			// anything, so a value given for offset 0 in that state is not kept anywhere.
			if (subordinateIndexes.length <= 1) {//there is no dynamic agc yet
				return;
			}
			tmpAgcIndex = vlInfo.getAgcIndexBasedOffset(gcOffset);
			setDynamicAgc = true;
		} else {	
			tmpAgcIndex = vlInfo.getAgcIndexBasedOffset(gcOffset);
		}
		Integer gcId = new Integer(tmpAgcIndex);	
		int kbps = generateKbpsValue(timebasedValues);
		if (setDynamicAgc) {
			// Only the dynamic limiter bandwidth is written; no time-based string is stored for
			// offset 0, which matches getExistingOffsetTimeBaseValues reading null there.
			SeCardsApi.setAggeregateDynamicLimiterBandwidthCfg(api, direction, gcId.intValue(), cir, kbps, al, agcName);
		} else {
			SeCardsApi.setAgcBwEx(api, direction, gcId.intValue(), cir, kbps, al, agcName);	
			VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, SeCardsApi.getDirectionObject(direction), gcId, timebasedValues);
		}
	}// end of setVirtualLinkGCValues method
	
	/**
	 * Replaces the downstream template and rebuilds direction 1 from it. Links and channels are
	 * read back from the device before anything is cleared. With resetExistingVirtualLinks true
	 * they come back with template values; with false they keep what was read. Virtual links must
	 * be enabled, or the default link step throws IllegalStateException after the template has
	 * already been cleared.
	 */
	public void setVirtualLinksDownstreamGCTemplateTimeBasedValues(String[] agcNames, String[] agcValues, String[] defaultAgcValues, int[] globalGcOffset2AgcIndex, boolean resetExistingVirtualLinks) throws WrapperException {
		boolean isDebugEnabled = logcat.isDebugEnabled();
	 	if (isDebugEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append("setVirtualLinksDownstreamGCTemplateTimeBasedValues input parameters:").append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcNames:").append(VLUtilities.stringArrayToString(agcNames, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcValues:").append(VLUtilities.stringArrayToString(agcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAgcValues:").append(VLUtilities.stringArrayToString(defaultAgcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("globalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(globalGcOffset2AgcIndex, " ")).append(VLUtilities.LINE_SEPARATOR);
			logcat.debug(sb.toString());
		}
		// Must run before the clear on the next line, since that clear empties
		// downstreamVirtualLinkInfoArray and the read-back needs its links.
		HashMap virtualLink2channelsIndexes = getVirtualLink2channelsMapping(1); 
		clearVirtualLinksDownstreamGCTemplateTimeBasedValues();
		// Loops to agcNames.length, so agcValues and defaultAgcValues must be at least as long, or
		// ArrayIndexOutOfBoundsException leaves a partly filled template.
		for(int i = 0;i<agcNames.length;i++)
		{
			this.virtualLinksDownstreamGCTemplateTimeBasedDefaultValues.add(defaultAgcValues[i]);
			this.virtualLinksDownstreamGCTemplateTimeBasedValues.add(agcValues[i]);
			this.virtualLinksDownstreamGCTemplateTimeBasedNames.add(agcNames[i]);
		}
		// Keeps the caller's array itself, so later changes to that array by the caller show up in
		// every link created afterwards.
		defaultDownGlobalGcOffset2AgcIndex = globalGcOffset2AgcIndex;
		// Must follow the list fill, since it sizes the identity offset array from the names list
		// and sets numberOfDownGlobalGc from the array stored just above.
		initVirtualLinksDownstreamAppGcOffset2GCName();
		if (isDebugEnabled) {
			StringBuffer sb = new StringBuffer();
			String[] defaultValues = (String[])this.virtualLinksDownstreamGCTemplateTimeBasedDefaultValues.toArray(new String[0]);
			String[] values = (String[])this.virtualLinksDownstreamGCTemplateTimeBasedValues.toArray(new String[0]);
			String[] names = (String[])this.virtualLinksDownstreamGCTemplateTimeBasedNames.toArray(new String[0]);
			sb.append("setVirtualLinksDownstreamGCTemplateTimeBasedValues after update internal structures:").append(VLUtilities.LINE_SEPARATOR);
			sb.append("numberOfDownGlobalGc:").append(numberOfDownGlobalGc).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultDownGlobalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(defaultDownGlobalGcOffset2AgcIndex)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAppDownGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(defaultAppDownGcOffset2AgcIndex)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksDownstreamGCTemplateTimeBasedDefaultValues:").append(VLUtilities.stringArrayToString(defaultValues)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksDownstreamGCTemplateTimeBasedValues:").append(VLUtilities.stringArrayToString(values)).append(VLUtilities.LINE_SEPARATOR);
			sb.append("virtualLinksDownstreamGCTemplateTimeBasedNames:").append(VLUtilities.stringArrayToString(names)).append(VLUtilities.LINE_SEPARATOR);
			logcat.debug(sb.toString());
		}
		
		// The default link comes first because the default channel looks up link 0 and its dynamic
		// AGC; the saved links follow so the defaults keep their fixed AGC indexes 0 to n-1.
		addDefaultVirtualLink(1);
		addDefautlVirtualLinkChannel(1);
		recreateVirtualLinkAndAssociateChannels(1, virtualLink2channelsIndexes, resetExistingVirtualLinks);
	}
	
	/**
	 * Disabling clears both models and both templates; enabling only sets the flag, so a template
	 * must be set again before links can be added. A WrapperException from the clearing is logged
	 * and not rethrown.
	 */
	public void setVirtualLinksEnabled(boolean enabled)
	{
		this.virtualLinksEnabled = enabled;
		logcat.info("set virtual link to: "+this.virtualLinksEnabled);
		
		try {
			if (this.virtualLinksEnabled == false) {					
				clearMappingTables();
				clearVirtualLinksUpstreamGCTemplateTimeBasedValues();
				clearVirtualLinksDownstreamGCTemplateTimeBasedValues();
			}
		} catch (WrapperException e) {
			// The flag has already changed by this point, so a failed clear still leaves the new
			// value in effect.
			logcat.error("Failed to reset virtual link, Virtual link is: "+this.virtualLinksEnabled,e);
		}
	}
	
	/**
	 * Routes by direction and always passes true, so existing links are rebuilt with template
	 * values and default CIR and AL rather than their current device values.
	 */
	public void setVirtualLinksGCTemplateTimeBasedValues(int direction, String[] agcNames, String[] agcValues, String[] defaultAgcValues, int[] globalGcOffset2AgcIndex)
	throws WrapperException  {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			setVirtualLinksUpstreamGCTemplateTimeBasedValues(agcNames,agcValues,defaultAgcValues,globalGcOffset2AgcIndex, true);
		} else {
			setVirtualLinksDownstreamGCTemplateTimeBasedValues(agcNames,agcValues,defaultAgcValues,globalGcOffset2AgcIndex, true);
		}
	}
	
	/**
	 * Upstream mirror of setVirtualLinksDownstreamGCTemplateTimeBasedValues, working on direction
	 * 0 and the upstream fields, with the same ordering needs and the same length rule on the
	 * three arrays.
	 */
	public void setVirtualLinksUpstreamGCTemplateTimeBasedValues(String[] agcNames, String[] agcValues,String[] defaultAgcValues, int[] globalGcOffset2AgcIndex, boolean resetExistingVirtualLinks) throws WrapperException {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			StringBuffer sb = new StringBuffer();
			sb.append("setVirtualLinksUpstreamGCTemplateTimeBasedValues input parameters:").append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcNames:").append(VLUtilities.stringArrayToString(agcNames, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("agcValues:").append(VLUtilities.stringArrayToString(agcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("defaultAgcValues:").append(VLUtilities.stringArrayToString(defaultAgcValues, " ")).append(VLUtilities.LINE_SEPARATOR);
			sb.append("globalGcOffset2AgcIndex:").append(VLUtilities.intArrayToString(globalGcOffset2AgcIndex, " ")).append(VLUtilities.LINE_SEPARATOR);
			logcat.debug(sb.toString());
		}
		
		// Read the upstream links back before the clear below empties
		// upstreamVirtualLinkInfoArray.
		HashMap virtualLink2channelsIndexes = getVirtualLink2channelsMapping(0); 
		clearVirtualLinksUpstreamGCTemplateTimeBasedValues();
		for(int i = 0;i<agcNames.length;i++)
		{
			this.virtualLinksUpstreamGCTemplateTimeBasedDefaultValues.add(defaultAgcValues[i]);
			this.virtualLinksUpstreamGCTemplateTimeBasedValues.add(agcValues[i]);
			this.virtualLinksUpstreamGCTemplateTimeBasedNames.add(agcNames[i]);
		}
		defaultUpGlobalGcOffset2AgcIndex = globalGcOffset2AgcIndex;
		initVirtualLinksUpstreamAppGcOffset2GCName();
		
		if (isDebugEnabled) {
			StringBuffer sb = new StringBuffer();
			String[] defaultValues = (String[])virtualLinksUpstreamGCTemplateTimeBasedDefaultValues.toArray(new String[0]);
			String[] values = (String[])virtualLinksUpstreamGCTemplateTimeBasedValues.toArray(new String[0]);
			String[] names = (String[])virtualLinksUpstreamGCTemplateTimeBasedNames.toArray(new String[0]);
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
		recreateVirtualLinkAndAssociateChannels(0, virtualLink2channelsIndexes, resetExistingVirtualLinks);
	}
	
	public String toString()
	{
		return super.toString();
	}
	
	/**
	 * Builds link 0 from the default values list. Offsets 1 and up ask the pool for the
	 * same-numbered AGC index, their bandwidth and time-based values are pushed in one batch, and
	 * the link is stored with its offset row. The template must have at least one entry, because
	 * an empty one makes size -1 and the array creation throws NegativeArraySizeException.
	 */
	private void addDefaultVirtualLink(int direction) throws IllegalArgumentException,IndexOutOfBoundsException,
	WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		ArrayList directionalGCTemplate = getDirectionGCTemplateDefaultValuesArray(direction);
		int directionalAppGcArraySize = directionalGCTemplate.size();
		// Row length is app offsets plus global GCs; with 3 template entries and 2 globals the row
		// has 5 slots.
		int directionalGcArraySize = directionalAppGcArraySize + getNumberOfGlobalGc(direction);
		int[] defaultAgcIndexBasedOffset = getDefaultAgcIndexBasedGcOffset(direction);
		int[] defaultGlobalGcOffset2AgcIndex = getDefaultGlobalGcOffset2AgcIndex(direction);
		int size = directionalAppGcArraySize - 1;
		Integer directions[] = new Integer[size];
		Integer gcIds [] = new Integer[size]; 
		Integer [] kbps = new Integer[size];
		String [] pirs =  new String[size];
		String [] appAgcNames = new String[size];
		// Row layout is slot 0 for the dynamic AGC, then the app AGCs, then the global GC indexes;
		// for the example above and globals {40, 41} it becomes {-1, a1, a2, 40, 41}.
		int [] offset2AgcIndexes = new int[directionalGcArraySize];
		//start with first non dynamic agc offset only
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		offset2AgcIndexes[0] = -1;//reserved for dynamic agc
		int index = 0;
		int offset = 1;
		for (int gcTemplateOffset = offset; gcTemplateOffset < defaultAgcIndexBasedOffset.length; gcTemplateOffset++) {
			int tmpAgcIndex = defaultAgcIndexBasedOffset[gcTemplateOffset];
			// The requested index comes from the identity array; the value the pool returns is the
			// one stored and pushed.
			tmpAgcIndex = vlInfoArray.acquiredAgcIndex(tmpAgcIndex);
			offset2AgcIndexes[offset] = tmpAgcIndex;
			directions[index] = SeCardsApi.getDirectionObject(direction);
			// Offsets from 1 up get "<template name>-0", since the default link index is 0.
			appAgcNames[index] = getVirtualLinksAppAGCName(direction, DEFAULT_VL_INDEX, DEFAULT_VL_NAME, gcTemplateOffset); 
			gcIds[index] = new Integer(tmpAgcIndex);
			String timeBasedGcValueString = (String)directionalGCTemplate.get(gcTemplateOffset); 
			pirs[index] = timeBasedGcValueString;
			// Only the current time frame's kbps goes to the bandwidth call; the full string goes
			// to the time-based batch.
			kbps[index] = new Integer(generateKbpsValue(timeBasedGcValueString));
			index++;
			offset++;
		}
		for (int globalGcOffset = 0; globalGcOffset < defaultGlobalGcOffset2AgcIndex.length; globalGcOffset++) {
			offset2AgcIndexes[offset] = defaultGlobalGcOffset2AgcIndex[globalGcOffset];
			offset++;
		}
		// A one-entry template leaves no app AGCs, so both device calls are skipped and only the
		// model entry is made.
		if (size > 0) {
			Integer [] cirs = VLUtilities.createIntegerArray(size, DEFAULT_CIR_VALUE);
			Integer [] als = VLUtilities.createIntegerArray(size, DEFAULT_AL_VALUE);
			SeCardsApi.setAgcBwExMany(api, directions, gcIds, cirs, kbps, als, appAgcNames);
			VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, pirs);	
		}			
		VirtualLinkInfo defaultVL = new VirtualLinkInfo(DEFAULT_VL_INDEX, DEFAULT_VL_NAME);
		defaultVL.setOffset2AgcIndexes(offset2AgcIndexes);
		getDirectionVirtualLinkInfo(direction).addDefaultVirtualLink(defaultVL);
	}// end of addDefaultVirtualLink method
	
	/**
	 * Creates channel 0 under link 0, asking the pool for the AGC index at template offset 0 (0
	 * under the identity mapping) and the default value string at that offset. The time-based
	 * value is written before the bandwidth, and the model is updated last. Must run after
	 * addDefaultVirtualLink, since it reads link 0 from the model.
	 */
	private void addDefautlVirtualLinkChannel(int direction) throws WrapperException {
		int vlChannelIdx = DEFAULT_VC_INDEX;
		String vlChannelName = DEFAULT_VC_NAME;
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		ArrayList directionalGCTemplate = getDirectionGCTemplateDefaultValuesArray(direction);
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(DEFAULT_VL_INDEX);
		int[] defaultAgcIndexBasedOffset = getDefaultAgcIndexBasedGcOffset(direction);
		int tmpAgcIndex = defaultAgcIndexBasedOffset[CHANNEL_TEMPLATE_GC_OFFSET];//assume that it is with the same offset
		tmpAgcIndex = vlInfoArray.acquiredAgcIndex(tmpAgcIndex);
		// Read from link 0 right after it was made, so this is the value in its dynamic slot at
		// creation.
		int parentAgc = vlInfo.getDynamicAgcIndex();
		Integer gcId = new Integer(tmpAgcIndex);
		Integer dirObj = SeCardsApi.getDirectionObject(direction); 
		String timeBasedGcValueString = (String)directionalGCTemplate.get(CHANNEL_TEMPLATE_GC_OFFSET); 
		int kbps = generateKbpsValue(timeBasedGcValueString);  
		VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValues(api, dirObj, gcId, timeBasedGcValueString);	
		SeCardsApi.setAgcBwEx(api, dirObj.intValue(), gcId.intValue(), DEFAULT_CIR_VALUE.intValue(), kbps, DEFAULT_AL_VALUE.intValue(), 
				vlChannelName, parentAgc);
		vlInfo.addChannel(vlChannelIdx, vlChannelName, gcId);
		vlInfoArray.addDefaultVirtualChannel(vlInfo);
	}// end of addDefautlVirtualLinkChannel method
	
	// vlActualInfo should be null when we are not restoring existing virtual links
	private void addVirtualLinkChannels(int direction, int [] vlChannelIdxs, String [] vlChannelNames, int [] parentVLIdxs, VirtualLinkActualInfo vlActualInfo) throws WrapperException {
		// Checks that the indexes and names are new and that the parent links exist, then acquires
		// one AGC per channel from the pool, pushes time-based values and bandwidth with parent
		// AGCs, and only then adds the channels to the model. A link reaching two or more channels
		// is then tied to a dynamic AGC.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualChannelsNotExist(direction, vlChannelIdxs);
		verifyVirtualChannelsNotExist(direction, vlChannelNames);
		verifyVirtualLinksExist(direction, parentVLIdxs);
		// When restoring, every channel must belong to one link, because the single vlActualInfo
		// holds that one link's channel values.
		if(vlActualInfo!=null)
			verifySameValue("addVirtualLinkChannels: VirtualLinkActualInfo != null, therefore all channels had to be associate with the same parent, however parent ", parentVLIdxs);
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		if (vlChannelIdxs.length > 0) {
			ArrayList directionalGCTemplateValue = getDirectionGCTemplateValuesArray(direction);
			// Template entry 0 is the value for new channels; when restoring, each channel's
			// read-back string replaces it below.
			String templateTimeBasedGcValueString = (String)directionalGCTemplateValue.get(CHANNEL_TEMPLATE_GC_OFFSET);//assume that all have the same offset
			Integer [] directions = new Integer[vlChannelIdxs.length];
			Integer [] gcIds = new Integer[vlChannelIdxs.length];
			String [] timeBasedGcValueString = new String[vlChannelIdxs.length];
			Integer [] kbps = new Integer[vlChannelIdxs.length];
			Integer [] parentAgcs = new Integer[vlChannelIdxs.length];
			for (int idx = 0; idx < vlChannelIdxs.length; idx++) {
				if(vlActualInfo!=null)
					templateTimeBasedGcValueString = vlActualInfo.channelTimeBaseValues[idx]; 
				VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(parentVLIdxs[idx]);
				// Called with no argument, so the pool chooses the index, unlike the fixed indexes
				// of the default link.
				int tmpAgcIndex = vlInfoArray.acquiredAgcIndex();
				// Read before the channel is added, so a link gaining its first or second channel
				// here passes its current dynamic slot value as parent.
				int tmpParentAgc = vlInfo.getDynamicAgcIndex();
				gcIds[idx] = new Integer(tmpAgcIndex);
				parentAgcs[idx] = new Integer(tmpParentAgc);
				directions[idx] = SeCardsApi.getDirectionObject(direction);
				timeBasedGcValueString[idx] = templateTimeBasedGcValueString;
				kbps[idx] = new Integer(generateKbpsValue(timeBasedGcValueString[idx]));	
			}
			// Time-based values go out before the bandwidth call that names the parents, matching
			// the order in addDefautlVirtualLinkChannel.
			VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, timeBasedGcValueString);	
			Integer[] cirs; 
			Integer[] als;
			if(vlActualInfo!=null){///if vlActualInfo is not null then take CIR&AL from there, else take DEFAULTS
				cirs = new Integer[vlChannelIdxs.length];
				als = new Integer[vlChannelIdxs.length];
				for(int idx=0;idx<vlChannelIdxs.length;idx++)
				{
					int cir=vlActualInfo.channelAgcInfo[idx].getCir();
					int al=vlActualInfo.channelAgcInfo[idx].getAl();
					// A restored CIR or AL of 0 is replaced by the default constant rather than
					// written as 0.
					cirs[idx] = (cir==0 ? DEFAULT_CIR_VALUE : new Integer(cir));
					als[idx] = (al==0 ? DEFAULT_AL_VALUE : new Integer(al));
				}
			}
			else{
				cirs = VLUtilities.createIntegerArray(gcIds.length, DEFAULT_CIR_VALUE);
				als = VLUtilities.createIntegerArray(gcIds.length, DEFAULT_AL_VALUE);
			}
						
			///// Add the channel to Node /////
			SeCardsApi.setAgcBwExMany(api, directions, gcIds, cirs, kbps, als, vlChannelNames, parentAgcs);
			// Channels are added one by one, so when two channels go to a link that had none, the
			// second one triggers the dynamic AGC.
			for (int idx = 0; idx < parentVLIdxs.length; idx++) {
				VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(parentVLIdxs[idx]);
				vlInfo.addChannel(vlChannelIdxs[idx], vlChannelNames[idx], gcIds[idx]);
				vlInfoArray.addVirtualChannel(vlInfo);
				if (vlInfo.getChannelIndexs().length >= 2) { //with the second channel we attach a dynamic AGC
					int parentAgcIndex = vlInfo.getDynamicAgcIndex();
					// First time at two channels the link has no dynamic AGC, so
					// attachedDynamicAGC creates one and reparents all its channels, including
					// this one.
					if (parentAgcIndex == -1) {
						attachedDynamicAGC(direction, parentVLIdxs[idx],vlActualInfo);
					} else {
						// From the third channel on, only the new channel is pointed at the
						// existing dynamic AGC.
						SeCardsApi.setParentAgcBwEx(api, direction, gcIds[idx].intValue(), vlChannelNames[idx], parentAgcIndex);
					}
				}
			}
		}
	}// end of addVirtualLinkChannels method
	
	/* in case of restoring configuration for each VLIndex there a VirtualLinkActualInfo attached, 
	 * in case of first creation vlActualInfoArr parameter should be null         
	 */
	private void addVirtualLinks(int direction, int[] vLinklIdx, String[] vLinklNames, VirtualLinkActualInfo[] vlActualInfoArr) throws IllegalArgumentException,
	IndexOutOfBoundsException, WrapperException {
		// Checks state and uniqueness and the link limit, then acquires AGCs for offsets 1 and up
		// of every new link, pushes all bandwidth and time-based values in two batches, and adds
		// the links to the model in input order. With vlActualInfoArr given, offsets covered by
		// the read-back values keep them; the rest take template values and defaults.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyTemplateWasDefined(direction);
		verifyVirtualLinksNotExist(direction, vLinklIdx);
		verifyVirtualLinksNotExist(direction, vLinklNames);
		// Checked once against the current count here and again before each link is added, so a
		// batch that would pass the limit throws partway, after its device writes are done.
		validateMaxVirtualLinkIndex(direction);
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction);
		int directionalAppGcArraySize = directionalGCTemplate.size();
		int directionalGcArraySize = directionalAppGcArraySize + getNumberOfGlobalGc(direction);
		int[] defaultAgcIndexBasedOffset = getDefaultAgcIndexBasedGcOffset(direction);
		int[] defaultGlobalGcOffset2AgcIndex = getDefaultGlobalGcOffset2AgcIndex(direction);
		//start with first non dynamic agc offset only
		int size = (directionalAppGcArraySize - 1) * vLinklIdx.length;
		Integer directions[] = new Integer[size];
		Integer gcIds [] = new Integer[size]; 
		Integer [] kbps = new Integer[size];
		String [] pirs = new String[size];
		Integer [] cirs = new Integer[size];
		Integer [] als = new Integer[size];
		String[] appAgcNames = new String[size];
		int [][] offset2AgcIndexes = new int[vLinklIdx.length][directionalGcArraySize];
		VirtualLinkInfoArray vlInfoArray = getDirectionVirtualLinkInfo(direction);
		if (vLinklIdx.length > 0) {
			// running position in the arrays shared by all virtual links
			int index = 0;
			for (int vlIdx = 0; vlIdx < vLinklIdx.length; vlIdx++) {
				int tmpVLIndex = vLinklIdx[vlIdx]; 
				String tmpVLName = vLinklNames[vlIdx];
				// Every new link starts with no dynamic AGC; attachedDynamicAGC fills this slot at
				// its second channel.
				offset2AgcIndexes[vlIdx][0] = -1;//reserved for dynamic agc
				int offset = 1;
				for (int gcTemplateOffset = offset; gcTemplateOffset < defaultAgcIndexBasedOffset.length; gcTemplateOffset++) {
					directions[index] = SeCardsApi.getDirectionObject(direction);
					appAgcNames[index] = getVirtualLinksAppAGCName(direction, tmpVLIndex, tmpVLName, gcTemplateOffset); 
					int tmpAgcIndex = vlInfoArray.acquiredAgcIndex();
					offset2AgcIndexes[vlIdx][offset] = tmpAgcIndex;
					gcIds[index] = new Integer(tmpAgcIndex);
					String timeBasedGcValueString;
					
					// Read-back values are used only for offsets they cover, so after a template
					// grows the new offsets take template values; the existing note at
					// recreateVirtualLinkAndAssociateChannels covers a template that shrinks.
					if(vlActualInfoArr!=null && gcTemplateOffset<vlActualInfoArr[vlIdx].offsetTimeBaseValues.length){
						timeBasedGcValueString = vlActualInfoArr[vlIdx].offsetTimeBaseValues[gcTemplateOffset];
						int cir = vlActualInfoArr[vlIdx].offsetAgcInfo[gcTemplateOffset].getCir();
						int al = vlActualInfoArr[vlIdx].offsetAgcInfo[gcTemplateOffset].getAl();
						cirs[index] = (cir==0 ? DEFAULT_CIR_VALUE : new Integer(cir));//if the value is 0, then don't write cir=0 by using our default values
						als[index] = (al==0 ? DEFAULT_AL_VALUE : new Integer(al));
					}
					else{
						// The values list is used here, while the default link uses the default
						// values list.
						timeBasedGcValueString = (String)directionalGCTemplate.get(gcTemplateOffset);
						cirs[index] = DEFAULT_CIR_VALUE;
						als[index] = DEFAULT_AL_VALUE;
					}
					pirs[index] = timeBasedGcValueString;
					kbps[index] = new Integer(generateKbpsValue(timeBasedGcValueString));
					index++;
					offset++;
				}
				// Global GC indexes are copied into each link unchanged, so all links share the
				// same global GCs.
				for (int globalGcOffset = 0; globalGcOffset < defaultGlobalGcOffset2AgcIndex.length; globalGcOffset++) {
					offset2AgcIndexes[vlIdx][offset] = defaultGlobalGcOffset2AgcIndex[globalGcOffset];
					offset++;
				}
			}
			// Size is 0 with a one-entry template, and then no device call is made.
			if (size > 0) {
				SeCardsApi.setAgcBwExMany(api, directions, gcIds, cirs, kbps, als, appAgcNames);
				VLInvokeEngageMbeanHelper.invokeSetTimeBasedAggregatedGcValuesArray(api, directions, gcIds, pirs);	
			}
			for (int vlIdx = 0; vlIdx < vLinklIdx.length; vlIdx++) {
				VirtualLinkInfo vlInfo = new VirtualLinkInfo(vLinklIdx[vlIdx], vLinklNames[vlIdx]);	
				vlInfo.setOffset2AgcIndexes(offset2AgcIndexes[vlIdx]);
				validateMaxVirtualLinkIndex(direction);
				getDirectionVirtualLinkInfo(direction).addVirtualLink(vlInfo);	
			}
		}
	}// end of addVirtualLinks method
	
	// called when a virtual link gets its second channel, vlActualInfo can be null
	private void attachedDynamicAGC(int direction, int vlIndex,
			VirtualLinkActualInfo vlActualInfo) throws IllegalArgumentException,
			IndexOutOfBoundsException, WrapperException {
		// Acquires a dynamic AGC index, records it in the link, writes its limiter bandwidth under
		// the link's name, and then points every current channel of the link at it in one batch
		// call.
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualLinkExist(direction, vlIndex);
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction);
		// Taken from a separate pool from the app and channel AGCs, whose size was fixed from
		// maxDynamicAGC at construction.
		int dynamicAgcId = getDirectionVirtualLinkInfo(direction)
				.acquiredDynamicAgcIndex();
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction)
				.getVirtualLinkInfoByVLIdx(vlIndex);
		vlInfo.setDynamicAgcIndex(dynamicAgcId);
		String timeBasedGcValueString;
		int al,cir;
		if(vlActualInfo!=null){//if vlActualInfo is not null then take PIR, CIR&AL from there, else take DEFAULTS
			// When restoring, the value string is built from the PIR read back for offset 0 rather
			// than from the template, and it goes through the same kbps parsing.
			timeBasedGcValueString = String.valueOf(vlActualInfo.offsetAgcInfo[VIRTUAL_LINK_TEMPLATE_GC_OFFSET].getPir());
			al=vlActualInfo.offsetAgcInfo[VIRTUAL_LINK_TEMPLATE_GC_OFFSET].getAl();
			cir=vlActualInfo.offsetAgcInfo[VIRTUAL_LINK_TEMPLATE_GC_OFFSET].getCir();
			// A read-back AL or CIR of 0 falls back to the default constants, as for app and
			// channel AGCs.
			al = (al==0?DEFAULT_AL_VALUE:al);cir=(cir==0?DEFAULT_CIR_VALUE:cir);
		}
		else{
			// Template entry 0 gives the dynamic AGC's value when not restoring.
			timeBasedGcValueString = (String) directionalGCTemplate.get(VIRTUAL_LINK_TEMPLATE_GC_OFFSET);
			al=DEFAULT_AL_VALUE;cir=DEFAULT_CIR_VALUE;
		}
		int kbps = generateKbpsValue(timeBasedGcValueString); 
		SeCardsApi.setAggeregateDynamicLimiterBandwidthCfg(api, direction, dynamicAgcId, cir,
				kbps, al, vlInfo.getVLName());
		String[] subChannelNames = vlInfo.getChannelNames();
		//wrap integer array
		Integer [] channelAgcIndexes = VLUtilities.createIntegerArray(vlInfo.getChannelAgcIndexes());
		Integer [] parentAgcIdxs = VLUtilities.createIntegerArray(subChannelNames.length,new Integer(dynamicAgcId));
		Integer [] directions = VLUtilities.createIntegerArray(subChannelNames.length,SeCardsApi.getDirectionObject(direction));
		SeCardsApi.setParentAgcBwExMany(api, directions, channelAgcIndexes, subChannelNames, parentAgcIdxs);
	}// end of attachedDynamicAGC method
	
	/**
	 * Empties both directions' models; the template lists and offset arrays are left to the
	 * per-direction clear methods.
	 */
	private void clearMappingTables() throws WrapperException
	{
		upstreamVirtualLinkInfoArray.clear();
		downstreamVirtualLinkInfoArray.clear();
	}
	
	/**
	 * Resets every downstream template structure and the downstream model to empty, so
	 * getVirtualLinksDownstreamGCTemplateSize returns 0 and verifyTemplateWasDefined fails for
	 * direction 1 until a template is set again.
	 */
	private void clearVirtualLinksDownstreamGCTemplateTimeBasedValues() throws WrapperException
	{
		logcat.info("clear virtual link downstream GC template");
		virtualLinksDownstreamGCTemplateTimeBasedDefaultValues.clear();
		virtualLinksDownstreamGCTemplateTimeBasedValues.clear();
		virtualLinksDownstreamGCTemplateTimeBasedNames.clear();
		downstreamVirtualLinkInfoArray.clear();
		// Empty arrays rather than null, so the offset checks and loops that read their length
		// keep working after a clear.
		defaultAppDownGcOffset2AgcIndex = new int[0];
		defaultDownGlobalGcOffset2AgcIndex = new int[0];
		templateAppDownGcName2GcOffset = new HashMap();
		numberOfDownGlobalGc = 0;
	}
	
	/**
	 * Upstream mirror of the downstream clear, working on the direction 0 fields.
	 */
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
		numberOfUpGlobalGc= 0;
	}
	
	/**
	 * Returns the identity array built from the current template names, empty after a clear.
	 */
	private int[] getDefaultAgcIndexBasedGcOffset(int direction) {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return defaultAppUpGcOffset2AgcIndex;
		}
		return defaultAppDownGcOffset2AgcIndex;
	}
	
	/**
	 * Reads one AGC's current limiter bandwidth settings from the device for the snapshot.
	 */
	private AgcInfo getExistingAgcValue(int direction, int agcIndex) throws WrapperException {
		return SeCardsApi.getAggeregateLimiterBandwidthCfgEx(api, direction, agcIndex, false);
	}
	
	private AgcInfo[] getExistingAgcValues(int direction, int[] agcIndex) throws WrapperException {
		AgcInfo [] info = new AgcInfo[agcIndex.length];
		for (int idx = 0; idx < agcIndex.length; idx++) {
			info[idx] = getExistingAgcValue(direction, agcIndex[idx]);
		}
		return info;
	}
	
	/**
	 * Returns null for -1, meaning no dynamic AGC is attached, so the snapshot and toString must
	 * accept a null at offset 0.
	 */
	private AgcInfo getExistingDynamicAgcValues(int direction, int dynamicAgcIndex) throws WrapperException {
		if (dynamicAgcIndex != -1) {
			return SeCardsApi.getAggeregateDynamicLimiterBandwidthCfg(api, direction, dynamicAgcIndex, false);
		}
		return null;
	}
	
	/**
	 * Follows the link's offset row: slot 0 is read as a dynamic limiter, every other slot,
	 * globals included, as a plain AGC.
	 */
	private AgcInfo[] getExistingOffsetAgcValues(int direction, int[] agcIndex) throws WrapperException {
		AgcInfo [] info = new AgcInfo[agcIndex.length];
		for (int idx = 0; idx < agcIndex.length; idx++) {
			if (idx == VIRTUAL_LINK_TEMPLATE_GC_OFFSET) { //it dynamic AGC
				info[idx] = getExistingDynamicAgcValues(direction, agcIndex[idx]);
			} else {
				info[idx] = getExistingAgcValue(direction, agcIndex[idx]);
			}
		}
		return info;
	}
	
	/**
	 * Reads the stored time-based string for each slot except slot 0, where null is kept because
	 * the dynamic AGC holds no such value.
	 */
	private String[] getExistingOffsetTimeBaseValues(int direction, int[] agcIndex) throws WrapperException {
		String [] values = new String[agcIndex.length];
		for (int idx = 0; idx < agcIndex.length; idx++) {
			if (idx != VIRTUAL_LINK_TEMPLATE_GC_OFFSET) {
				String timeBaseValue = VLInvokeEngageMbeanHelper.invokeGetTimeBasedAggregatedGcValuesAsString(api, SeCardsApi.getDirectionObject(direction), new Integer(agcIndex[idx]));
				values[idx] = timeBaseValue;
			} else {
				//dynamic AGC has no time based value
				values[idx] = null;
			}
		}
		return values;
	}
	
	/**
	 * Reads the stored time-based string for each given AGC index; used for a link's channel AGCs.
	 */
	private String[] getExistingTimeBaseValues(int direction, int[] agcIndex) throws WrapperException {
		String [] values = new String[agcIndex.length];
		for (int idx = 0; idx < agcIndex.length; idx++) {
			String timeBaseValue = VLInvokeEngageMbeanHelper.invokeGetTimeBasedAggregatedGcValuesAsString(api, SeCardsApi.getDirectionObject(direction), new Integer(agcIndex[idx]));
			values[idx] = timeBaseValue;
		}
		return values;
	}
	
	/**
	 * More than two links gives MAX_TIME_FRAMES: 8 ports give 4 links and factor 4, while the
	 * 4-port fallback gives 2 links and factor 1.
	 */
	private int getFactor() {
		int factor = 1;
		if (numberOfLinksInSce > 2) {
			factor = MAX_TIME_FRAMES;
		}
		return factor;
	}
	
	private int getNumberOfGlobalGc(int direction) {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return numberOfUpGlobalGc;
		}
		return numberOfDownGlobalGc;
	}
	
	/**
	 * Builds a map from link index to a VirtualLinkActualInfo holding the link's offset values and
	 * AGC settings and its channels' values and settings, all read back from the device. The
	 * template setters call this before clearing so the links can be recreated afterwards.
	 */
	private HashMap getVirtualLink2channelsMapping(int direction) throws WrapperException {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		VirtualLinkInfoArray vlDirectionInfoArray;
		if (direction == 0) {
			vlDirectionInfoArray = upstreamVirtualLinkInfoArray;
		}else{
			vlDirectionInfoArray = downstreamVirtualLinkInfoArray;
		}
		//the key is vLindex, value is VirtualLinkActualInfo 
		HashMap virtualLink2channel = new HashMap();
		Integer [] vlIndexes = vlDirectionInfoArray.getAllVirtualLinkIndexes();
		for (int vlIdx = 0; vlIdx < vlIndexes.length; vlIdx++) {
			int vlIndex = vlIndexes[vlIdx];
			VirtualLinkInfo vlInfo = vlDirectionInfoArray.getVirtualLinkInfoByVLIdx(vlIndex);
			int [] offset2AgcIndexes =  vlInfo.getOffset2AgcIndexes();
			// Offset values and settings are read through the link's own offset row, so global GC
			// slots are read as well.
			String [] offsetTimeBaseValue = getExistingOffsetTimeBaseValues(direction, offset2AgcIndexes);
			AgcInfo [] agcsOffsetInfo = getExistingOffsetAgcValues(direction, offset2AgcIndexes);
			String [] channelTimeBaseValue = getExistingTimeBaseValues(direction, vlInfo.getChannelAgcIndexes());
			AgcInfo[] agcsInfo = getExistingAgcValues(direction, vlInfo.getChannelAgcIndexes());
			VirtualLinkActualInfo vlActualInfo = new VirtualLinkActualInfo(vlInfo.getVLIndex(), 
					vlInfo.getVLName(), 
					offsetTimeBaseValue, 
					agcsOffsetInfo, 
					vlInfo.getChannelIndexs(), 
					vlInfo.getChannelNames(), 
					channelTimeBaseValue, 
					agcsInfo);
			if (isDebugEnabled) {
				logcat.debug("put actual VL index: "+vlActualInfo.toString());
			}
			virtualLink2channel.put(vlIndexes[vlIdx], vlActualInfo);
		}
		if ((virtualLink2channel.size() == 0) && isDebugEnabled) {
			logcat.debug("no virtual link and channel exist");
		}
		return virtualLink2channel;
	}
	
	/**
	 * Maps each downstream template name to its offset, makes the offset-to-AGC array the identity
	 * {0..n-1}, and counts the global GCs from the array stored by the caller.
	 */
	private void initVirtualLinksDownstreamAppGcOffset2GCName() 
	{
		templateAppDownGcName2GcOffset.clear();
		ArrayList names = getVirtualLinksDownstreamGCTemplateTimeBasedNamesArray();
		defaultAppDownGcOffset2AgcIndex = new int[names.size()];
		for (int idx = 0; idx < defaultAppDownGcOffset2AgcIndex.length; idx++) {
			templateAppDownGcName2GcOffset.put(names.get(idx), new Integer(idx));
			defaultAppDownGcOffset2AgcIndex[idx] = idx;
		}
		numberOfDownGlobalGc = defaultDownGlobalGcOffset2AgcIndex.length;
	}
	
	private void initVirtualLinksUpstreamAppGcOffset2GCName() {
		templateAppUpGcName2GcOffset.clear();
		ArrayList names = getVirtualLinksUpstreamGCTemplateTimeBasedNamesArray();
		defaultAppUpGcOffset2AgcIndex = new int[names.size()];
		for (int idx = 0; idx < defaultAppUpGcOffset2AgcIndex.length; idx++) {
			templateAppUpGcName2GcOffset.put(names.get(idx), new Integer(idx));
			defaultAppUpGcOffset2AgcIndex[idx] = idx;
		}
		numberOfUpGlobalGc = defaultUpGlobalGcOffset2AgcIndex.length;
	}
	
	/**
	 * App offsets run from 0 to template size - 1.
	 */
	private boolean isDownstreamAppGCOffset(int gcOffset) throws IllegalArgumentException {
		if ((gcOffset >= 0) && (gcOffset < defaultAppDownGcOffset2AgcIndex.length)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Global offsets follow the app offsets: with 3 template entries and 2 global GCs, app offsets
	 * are 0 to 2 and global offsets 3 and 4, matching a link's offset row.
	 */
	private boolean isDownstreamGlobalGCOffset(int gcOffset) throws IllegalArgumentException {
		if ((gcOffset >= defaultAppDownGcOffset2AgcIndex.length) &&
				(gcOffset < (defaultAppDownGcOffset2AgcIndex.length + numberOfDownGlobalGc))) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Upstream form of the app offset range check.
	 */
	private boolean isUpstreamAppGCOffset(int gcOffset) throws IllegalArgumentException {
		if ((gcOffset >= 0) && (gcOffset < defaultAppUpGcOffset2AgcIndex.length)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Upstream form of the global offset range check.
	 */
	private boolean isUpstreamGlobalGCOffset(int gcOffset) throws IllegalArgumentException {
		if ((gcOffset >= defaultAppUpGcOffset2AgcIndex.length) &&
				(gcOffset < (defaultAppUpGcOffset2AgcIndex.length + numberOfUpGlobalGc))) {
			return true;
		} 
		return false;
	}
	
	/*
	 * CAUTION: Warning removal of a virtual link template offset, may cause to an exception here (since virtual link template may shrink with less offsets)
	 */
	private void recreateVirtualLinkAndAssociateChannels(int direction, HashMap virtualLink2channelsIndexes, boolean resetExistingVirtualLinks) throws WrapperException {
		// Keys are sorted so links are recreated in ascending index order, which also fixes the
		// order in which AGC indexes are drawn from the pool.
		Integer [] keys = (Integer [])virtualLink2channelsIndexes.keySet().toArray(new Integer[0]);
		Arrays.sort(keys);
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			logcat.debug("resetExistingVirtualLinks: "+resetExistingVirtualLinks);
		}
		for (int idx = 0; idx < keys.length; idx++) {
			Integer vlIndex = keys[idx];
			VirtualLinkActualInfo vlActualInfo = (VirtualLinkActualInfo)virtualLink2channelsIndexes.get(vlIndex);
			// Every channel of the saved link gets the same parent index, which satisfies the
			// single-parent check in addVirtualLinkChannels.
			int [] parentVlIdxs = VLUtilities.createIntArray(vlActualInfo.channelNames.length, vlActualInfo.vlIndex);
			if (isDebugEnabled) {
				logcat.debug("recreate VL actual info: "+vlActualInfo.toString());
			}
			// With true, links and channels return with template values and default CIR and AL;
			// only their indexes and names are kept.
			if(resetExistingVirtualLinks){
				addVirtualLinks(direction, new int[] { vlActualInfo.vlIndex }, new String[] { vlActualInfo.vlName },null);
				addVirtualLinkChannels(direction, vlActualInfo.channelIndexes, vlActualInfo.channelNames, parentVlIdxs,null);
			}
			else{
				// With false, the read-back values, CIR and AL are reapplied where the new
				// template still has matching offsets.
				addVirtualLinks(direction, new int[] { vlActualInfo.vlIndex }, new String[] { vlActualInfo.vlName },new VirtualLinkActualInfo[]{vlActualInfo});
				addVirtualLinkChannels(direction, vlActualInfo.channelIndexes, vlActualInfo.channelNames, parentVlIdxs,vlActualInfo);
			}
		}
	}
	
	/**
	 * On failure maxDynamicAGC stays 0, so the info arrays are built with no dynamic AGCs to hand
	 * out.
	 */
	private void setMaxDynamicAGC() {
		try {
			maxDynamicAGC = SeCardsApi.getMaxDynamicLimiter(api, DEFAULT_SLOT);
			logcat.info("Max Dynamic AGC in system: "+maxDynamicAGC);
		} catch (WrapperException e) {
			logcat.error("Failed to getMaxDynamicLimiter " + e.getMessage(), e);
		}
	}
	
	/**
	 * Reads per-link bandwidth and port count separately, each with its own fallback, then derives
	 * the link count from the port count.
	 */
	private void setMaxLinkAndNetworkSideBandwidth() {
		try {
			maxLinkAndNetworkSideBandwidth = SeCardsApi.getMaxLinkAndNetworkSideBandwidth(api);
			logcat.info("Max Link And Network Side Bandwidth system: "+maxLinkAndNetworkSideBandwidth);
		} catch (WrapperException e) {
			logcat.error("Failed to getMaxLinkAndNetworkSideBandwidth for up direction " + e.getMessage(), e);
			maxLinkAndNetworkSideBandwidth = 1000*1000;
		}
		try {
			numberOfPortsInSce = SeCardsApi.getNumberOfPorts(api);
			logcat.info("number of ports in sce: "+numberOfPortsInSce);
		} catch (WrapperException e) {
			logcat.error("Failed to get NETWORK_getNumberOfPorts for slot 0 " + e.getMessage(), e);
			numberOfPortsInSce = DEFAULT_NUM_OF_PORTS_IN_SCE;
		}
		// Integer division, so an odd port count drops the extra port.
		numberOfLinksInSce = numberOfPortsInSce/2;
	}

	/**
	 * On failure maxAGC stays 0, so getMaxNumberOfVlinks gives zero or a negative number and
	 * validateMaxVirtualLinkIndex rejects every add.
	 */
	private void setMaxVlinksInSystem() {
		try {
			maxAGC = SeCardsApi.getMaxGcIndex(api);
			// The device reports the highest index, so one is added to get a count of indexes
			// starting at 0.
			maxAGC++; //inc by one index
			logcat.info("Max VLinkIndex in system: "+maxAGC);
		} catch (WrapperException e) {
			logcat.error("Failed to getMaxLimiterByLink() for up direction " + e.getMessage(), e);
		}
	}
	
	/**
	 * Accepts only offsets inside the direction's template, from 0 to size - 1; global offsets are
	 * rejected here.
	 */
	private void validateAppGCOffset(int direction, int gcOffset) throws IllegalArgumentException {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			validateUpstreamAppGCOffset(gcOffset);
		} else {
			validateDownstreamAppGCOffset(gcOffset);
		}
	}
	
	private void validateDownstreamAppGCOffset(int gcOffset) throws IllegalArgumentException {
		if (isDownstreamAppGCOffset(gcOffset)) {
			return;
		}
		throw new IllegalArgumentException("Downstream GCOffset "+gcOffset+" is not valid."+
				" Default downstream GC offset to agc index are: "+VLUtilities.intArrayToString(defaultAppDownGcOffset2AgcIndex, ","));
	}
	
	private void validateMaxVirtualLinkIndex(int direction) throws IllegalArgumentException {
		// The current model size is compared with the limit from getMaxNumberOfVlinks, which takes
		// both directions' templates into account.
		if (getDirectionVirtualLinkInfo(direction).size() >= getMaxNumberOfVlinks()) {
			throw new IllegalArgumentException("Max virtual link allowed are: "+getDirectionVirtualLinkInfo(direction).size());
		}
	}
	
	private void validateUpstreamAppGCOffset(int gcOffset) throws IllegalArgumentException {
		if (isUpstreamAppGCOffset(gcOffset)) {
			return;
		}
		throw new IllegalArgumentException("Upstream GCOffset "+gcOffset+" is not valid."+
				" Default upstream GC offset to agc index are: "+VLUtilities.intArrayToString(defaultAppUpGcOffset2AgcIndex, ","));
	}
	
	/**
	 * Null and arrays of 0 or 1 elements pass; otherwise every element must equal the first.
	 */
	private void verifySameValue(String prefix, int[] arr) throws IllegalArgumentException {
		if (arr == null || arr.length <= 1) {
			return;
		}
		int refValue = arr[0];
		for (int idx = 1; idx < arr.length; idx++) {
			if (arr[idx] != refValue) {
				throw new IllegalArgumentException(prefix + " array contains different values");
			}
		}
	}
	
	/**
	 * An empty values list means no template for this direction; throws IllegalStateException with
	 * the direction's name.
	 */
	private void verifyTemplateWasDefined(final int direction) throws IllegalArgumentException {
		if (getDirectionGCTemplateValuesArray(direction).size() == 0) {
			throw new IllegalStateException(SeCardsApi.getDirectionAsString(direction)+" template is empty");
		}
	}
	
	/**
	 * Throws IllegalArgumentException when the index is not in the model, building the message
	 * from the direction's lookup by channel index.
	 */
	private void verifyVirtualChannelExist(int direction, int vLinkChannelIndex) throws IllegalArgumentException {
		if (getDirectionVirtualLinkInfo(direction).isVirtualChannelExist(vLinkChannelIndex) == false) {
			throw new IllegalArgumentException("Virtual channel index doesn't exist ."+
					getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vLinkChannelIndex).toString());
		}
		return;
	}
	
	/**
	 * Throws when the channel index is already in use in this direction.
	 */
	private void verifyVirtualChannelNotExist(int direction, int vLinkChannelIndex) throws IllegalArgumentException {
		if (getDirectionVirtualLinkInfo(direction).isVirtualChannelExist(vLinkChannelIndex) == true) {
			throw new IllegalArgumentException("Virtual channel index already exist. "+
					getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCIdx(vLinkChannelIndex).toString());
		}
		return;
	}
	
	/**
	 * Throws when the channel name is already in use in this direction, so channel names are
	 * unique per direction.
	 */
	private void verifyVirtualChannelNotExist(int direction, String vLinkChannelName) throws IllegalArgumentException {
		if (getDirectionVirtualLinkInfo(direction).isVirtualChannelValid(vLinkChannelName) == true) {
			throw new IllegalArgumentException("Virtual channel name already exist. "+
					getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByCName(vLinkChannelName).toString());
		}
		return;
	}
	
	/**
	 * Checks each index in turn and stops at the first duplicate, before any AGC is acquired.
	 */
	private void verifyVirtualChannelsNotExist(int direction, int [] vLinkChannelIndexes) throws IllegalArgumentException {
		for (int idx = 0; idx < vLinkChannelIndexes.length; idx++) {
			verifyVirtualChannelNotExist(direction, vLinkChannelIndexes[idx]);
		}
	}
	
	private void verifyVirtualChannelsNotExist(int direction, String [] vLinkChannelNames) throws IllegalArgumentException {
		for (int idx = 0; idx < vLinkChannelNames.length; idx++) {
			verifyVirtualChannelNotExist(direction, vLinkChannelNames[idx]);
		}
	}
	
	/**
	 * Throws IllegalArgumentException when the link index is not in the model for this direction.
	 */
	private void verifyVirtualLinkExist(int direction, int vLinkIndex) throws IllegalArgumentException {
		if (getDirectionVirtualLinkInfo(direction).isVirtualLinkExist(vLinkIndex) == false) {
			throw new IllegalArgumentException("Virtual link index doesn't exist. "+
					getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vLinkIndex).toString());
		}
	}
	
	private void verifyVirtualLinkNotExist(int direction, int vLinkIndex) throws IllegalArgumentException {
		if (getDirectionVirtualLinkInfo(direction).isVirtualLinkExist(vLinkIndex) == true) {
			throw new IllegalArgumentException("Virtual link index already exist. "+
					getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vLinkIndex).toString());
		}
	}
	
	/**
	 * Throws when the link name is already in use in this direction, so link names are unique per
	 * direction.
	 */
	private void verifyVirtualLinkNotExist(int direction, String vLinkName) throws IllegalArgumentException {
		if (getDirectionVirtualLinkInfo(direction).isVirtualLinkValid(vLinkName) == true) {
			throw new IllegalArgumentException("Virtual link name already exist. "+
					getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLName(vLinkName).toString());
		}
	}
	
	/**
	 * Throws IllegalStateException while virtual links are disabled.
	 */
	private void verifyVirtualLinksEnabled() throws IllegalArgumentException {
		if (!isVirtualLinksEnabled()) {
			throw new IllegalStateException("Virtual Link mode is disabled");
		}
	}
	
	/**
	 * Checks every parent index before any channel is created.
	 */
	private void verifyVirtualLinksExist(int direction, int [] vLinkIndex) throws IllegalArgumentException {
		for (int idx = 0; idx < vLinkIndex.length; idx++) {
			verifyVirtualLinkExist(direction, vLinkIndex[idx]);
		}
	}
	
	private void verifyVirtualLinksNotExist(int direction, int [] vLinkIndex) throws IllegalArgumentException {
		for (int idx = 0; idx < vLinkIndex.length; idx++) {
			verifyVirtualLinkNotExist(direction, vLinkIndex[idx]);
		}
	}
	
	private void verifyVirtualLinksNotExist(int direction, String [] vLinkName) throws IllegalArgumentException {
		for (int idx = 0; idx < vLinkName.length; idx++) {
			verifyVirtualLinkNotExist(direction, vLinkName[idx]);
		}
	}
	
	/**
	 * Parses the string with CsvLine, takes its values as integers for MAX_TIME_FRAMES frames, and
	 * returns the one at the current time slot read from the device. For example, if that array is
	 * {100, 200, 300, 400} and the tunable reads 2, the result is 300.
	 */
	protected int generateKbpsValue(String timeBasedGcValueString) throws WrapperException {
		CsvLine line = new CsvLine(timeBasedGcValueString);
		int currentTimeframe = SeApiHelper.getIntegerTunable(seApi, DEFAULT_TIME_FRAME_TUNABLE);
		return line.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeframe];
	}
	
	/**
	 * Returns the caller-supplied global GC indexes, empty after a clear.
	 */
	protected int[] getDefaultGlobalGcOffset2AgcIndex(int direction) {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return defaultUpGlobalGcOffset2AgcIndex;
		}
		return defaultDownGlobalGcOffset2AgcIndex;
	}
	
	/**
	 * Default values are used only for the default link and channel; other links and resets use
	 * the values list.
	 */
	protected ArrayList getDirectionGCTemplateDefaultValuesArray(int direction) throws IllegalArgumentException {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return getVirtualLinksUpstreamGCTemplateTimeBasedDefaultValuesArray();
		} else {
			return getVirtualLinksDownstreamGCTemplateTimeBasedDefaultValuesArray();
		}
	}
	
	protected ArrayList getDirectionGCTemplateNames(int direction) throws IllegalArgumentException {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return getVirtualLinksUpstreamGCTemplateTimeBasedNamesArray();
		} else {
			return getVirtualLinksDownstreamGCTemplateTimeBasedNamesArray();
		}
	}
	
	protected ArrayList getDirectionGCTemplateValuesArray(int direction) throws IllegalArgumentException {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return getVirtualLinksUpstreamGCTemplateTimeBasedValuesArray();
		} else {
			return getVirtualLinksDownstreamGCTemplateTimeBasedValuesArray();
		}
	}
	
	/**
	 * Same computation as generateKbpsValue, applied to the template value at the given offset.
	 */
	protected int getKbpsValueBasedTemplate(int direction, int offset) throws WrapperException {
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction);
		String timeBasedGcValueString = (String)directionalGCTemplate.get(offset); 
		CsvLine line = new CsvLine(timeBasedGcValueString);
		int currentTimeframe = SeApiHelper.getIntegerTunable(seApi, DEFAULT_TIME_FRAME_TUNABLE);
		return line.getValuesAsIntegers(MAX_TIME_FRAMES)[currentTimeframe];
	}
	
	protected final ArrayList getVirtualLinksUpstreamGCTemplateTimeBasedDefaultValuesArray() {
		return virtualLinksUpstreamGCTemplateTimeBasedDefaultValues;
	}
	
	/**
	 * True for offsets 0 to template size - 1 of the chosen direction.
	 */
	protected boolean isAppGCOffset(int direction, int gcOffset) throws IllegalArgumentException {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return isUpstreamAppGCOffset(gcOffset);
		}
		return isDownstreamAppGCOffset(gcOffset);
	}
	
	/**
	 * True for offsets that fall in the global part of the chosen direction's offset row.
	 */
	protected final boolean isGlobalGCOffset(int direction, int gcOffset) {
		SeCardsApi.validateDirection(direction);
		if (direction == 0) {
			return isUpstreamGlobalGCOffset(gcOffset);
		}
		return isDownstreamGlobalGCOffset(gcOffset);
	}
	
	/**
	 * Puts the channel back to template entry 0 with default CIR and AL; the Integer constants are
	 * unboxed into the int parameters.
	 */
	protected void resetVirtualLinkChannelGCValues(int direction, int vlChannelIndex) throws IllegalArgumentException, IndexOutOfBoundsException,
	WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualChannelExist(direction, vlChannelIndex);
		ArrayList directionalGCTemplate = getDirectionGCTemplateValuesArray(direction);
		setVirtualLinkChannelGCValues(direction, vlChannelIndex, (String)directionalGCTemplate.get(CHANNEL_TEMPLATE_GC_OFFSET),DEFAULT_CIR_VALUE,DEFAULT_AL_VALUE);
	}// end of resetVirtualLinkChannelGCValues method
	
	/**
	 * Puts one offset of a link back to its template value with default CIR and AL. For offset 0
	 * this is silently skipped while the link has fewer than two channels, through the check in
	 * the seven-argument setVirtualLinkGCValues.
	 */
	protected void resetVirtualLinkGCValues(int direction, int vlIndex, int gcOffset) throws IllegalArgumentException, IndexOutOfBoundsException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinkExist(direction, vlIndex);
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);
		String vLinkName = vlInfo.getVLName();
		ArrayList directionGC = getDirectionGCTemplateValuesArray(direction);
		// Validated before directionGC.get, so a bad offset gives IllegalArgumentException rather
		// than IndexOutOfBoundsException.
		validateAppGCOffset(direction, gcOffset);
		setVirtualLinkGCValues(direction, vlIndex, vLinkName, gcOffset, (String)directionGC.get(gcOffset), DEFAULT_CIR_VALUE.intValue(), DEFAULT_AL_VALUE.intValue());
	}// end of resetVirtualLinkGCValues method
	
	/**
	 * Derives the AGC name with getVirtualLinksAppAGCName, so offset 0 uses the link's own name
	 * and other offsets use "<template name>-<link index>".
	 */
	protected void setVirtualLinkGCValues(int direction, int vlIndex, int gcOffset, String timebasedValues, int cir, int al) throws IllegalArgumentException,
	IndexOutOfBoundsException, WrapperException {
		SeCardsApi.validateDirection(direction);
		verifyVirtualLinksEnabled();
		verifyVirtualLinkExist(direction, vlIndex);
		validateAppGCOffset(direction, gcOffset);
		VirtualLinkInfo vlInfo = getDirectionVirtualLinkInfo(direction).getVirtualLinkInfoByVLIdx(vlIndex);
		String agcName = this.getVirtualLinksAppAGCName(direction, vlIndex, vlInfo.getVLName(), gcOffset);
		setVirtualLinkGCValues(direction,vlIndex,agcName, gcOffset, timebasedValues,cir,al);
	}// end of setVirtualLinkGCValues method
	
	public Api getApi() {
		return api;
	}
	
	/**
	 * Holds one link as read back from the device. Offset arrays follow the link's offset row,
	 * with slot 0 null when there is no dynamic AGC and no time-based value; channel arrays are
	 * aligned by position with channelIndexes and channelNames.
	 */
	private class VirtualLinkActualInfo {
		
		
		public VirtualLinkActualInfo(int _vlIndex,
				String _vlName,
				String[] _offsetTimeBaseValues, 
				AgcInfo[] _offsetAgcInfo,
				int[] _channelIndexes,
				String[] _channelNames,
				String[] _channelTimeBaseValues,
				AgcInfo[] _channelAgcInfo) {
			super();
			this.vlIndex = _vlIndex;
			this.vlName = _vlName;
			this.offsetTimeBaseValues = _offsetTimeBaseValues;
			this.offsetAgcInfo = _offsetAgcInfo;
			this.channelIndexes = _channelIndexes;
			this.channelNames = _channelNames;
			this.channelTimeBaseValues = _channelTimeBaseValues;
			this.channelAgcInfo = _channelAgcInfo;
		}


		int vlIndex;
		String vlName;
		String [] offsetTimeBaseValues;
		AgcInfo [] offsetAgcInfo;  
		int [] channelIndexes;
		String [] channelNames;
		String [] channelTimeBaseValues;
		AgcInfo[] channelAgcInfo;
		
		
		/**
		 * Builds a multi-line dump, using the array formatting of VLUtilities, for debug logging.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("vlIndex=").append(vlIndex);
			sb.append(VLUtilities.LINE_SEPARATOR);
			sb.append("vlName=").append(vlName);
			sb.append(VLUtilities.LINE_SEPARATOR);
			sb.append("offsetTimeBaseValues=").append(VLUtilities.stringArrayToString(offsetTimeBaseValues));
			sb.append(VLUtilities.LINE_SEPARATOR);
			for (int idx = 0; idx < offsetAgcInfo.length; idx++) {
				String agcText;
				// Only slot 0 may be null here; a null elsewhere would throw NullPointerException
				// on toString.
				if ((idx == VIRTUAL_LINK_TEMPLATE_GC_OFFSET) && (offsetAgcInfo[idx] == null)) {
					agcText = "dynamic agc doesn't exist"; 
				} else {
					agcText = offsetAgcInfo[idx].toString();
				}
				sb.append("offsetAgcInfo[").append(String.valueOf(idx)+"]=").append(agcText).append(", ");
			}
			sb.append(VLUtilities.LINE_SEPARATOR);
			sb.append("channelIndexes=").append(VLUtilities.intArrayToString(channelIndexes));
			sb.append(VLUtilities.LINE_SEPARATOR);
			sb.append("channelNames=").append(VLUtilities.stringArrayToString(channelNames));
			sb.append(VLUtilities.LINE_SEPARATOR);
			sb.append("channelTimeBaseValues=").append(VLUtilities.stringArrayToString(channelTimeBaseValues));
			sb.append(VLUtilities.LINE_SEPARATOR);
			for (int idx = 0; idx < channelAgcInfo.length; idx++) {
				sb.append("channelAgcInfo[").append(String.valueOf(idx)+"]=").append(channelAgcInfo[idx].toString());
			}
			sb.append(VLUtilities.LINE_SEPARATOR);
			return sb.toString();
		}

	}// end of VirtualLinkActualInfo inner class


}// end of VirtualLinksManager class
