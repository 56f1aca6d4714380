/*
 * Keeps one traffic direction's registry of virtual links and their channels, and optionally
 * mirrors each change into SCE tunables and a per-direction look-up table through SeApiHelper.
 * Four hash maps resolve links by index or name and channels by index or name, while the default
 * link is kept apart and answered for index 0. Add and remove calls update the maps first and
 * then, if the update flag is set, write the SCE side. Two index pools hand out and take back AGC
 * and dynamic AGC indexes for callers. clear() empties everything and rewrites the SCE entries for
 * this direction.
 */
package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * Purpose:Virtual Link Array is a container for 
 *         VirtualLinkInfo element and also manged all look up tables in
 *         the SCE Database, it will keep both mapping indexes and names
 *         to VirtualLinkInfo, the index to VirtualLinkInfo is use to update
 *         the look up table and set the tune able value.
 *         This container or Array also manage two different index pool, one
 *         for Dynamic Agc index and another one is for subordinate channel agc 
 *         index.
 */
public class VirtualLinkInfoArray {
    /**
     * One logger shared by every instance; add, remove and clear report their steps and map sizes
     * through it.
     */
    private static Category logcat = Category.getInstance(VirtualLinkInfoArray.class);
    
    //the direction of <this> VirtualLinkArray, which is applied to <this> uplink /downlink.
    private int direction;
    
    //Mapping between index (or channel index) to VirtualLinkInfo
    private HashMap vlIndex2vlInfo = new HashMap();
    /**
     * Kept alongside vlIndex2vlInfo so name lookups need no scan; addVirtualLink and
     * removeVirtualLink change both together, which validateVirtualLinkArray checks by comparing
     * sizes.
     */
    private HashMap vlName2vlInfo = new HashMap();
    
    /**
     * Maps each channel index to its owning link, so one VirtualLinkInfo can appear here many
     * times.
     */
    private HashMap channelIndex2vlInfo = new HashMap();
    /**
     * Channel name to owning link, filled with channelIndex2vlInfo in addVirtualChannel.
     */
    private HashMap channelName2vlInfo = new HashMap();
    
    /**
     * Held outside the maps, so size() and the index lists leave it out; index 0 and its name
     * resolve to it through the isXxx and getXxx methods.
     */
    private VirtualLinkInfo defaultVL;
    
    //Array Pool Index management for Sub-Ordinate Link and Dynamic Agc name.
    private PoolIndex dynamicAgcPool;
    /**
     * Both pools are built in the constructor from the max counts minus one, and clear() resets
     * them.
     */
    private PoolIndex agcPool;
    //SE Application API handler
    private SEApi seApi;
    //input factor
    private int factor;
    /**
     * Used together with factor to size the tunable block that resetTunableEntries rewrites.
     */
    private int maxAgc;
    private int maxDynamicAgc;
    /**
     * Gates the SCE writes in the add and remove methods; clear() writes its resets whatever this
     * flag holds.
     */
    private boolean updateSceDB;
    
    public void setUpdateSceDB(boolean flag){
        // Only later add and remove calls see the new value; changes already made are not replayed
        // to the SCE.
        updateSceDB = flag;
    }
    
    private boolean isUpdateSceDB(){
        return updateSceDB;
    }
    
    public int size(){
        // Counts only non-default links, because the default link is never put into
        // vlIndex2vlInfo.
        return vlIndex2vlInfo.size();
    }
    
    public void addDefaultVirtualLink(VirtualLinkInfo _defaultVL) throws WrapperException{
      // Replaces any earlier default; the look-up entries are written under the new link's own
      // index.
      defaultVL = _defaultVL;
      logcat.info("set default virtual link (updateSceDB = "+updateSceDB+"):"+defaultVL.toString());
      if(isUpdateSceDB()){
          int[] offset2AgcIndexes = defaultVL.getOffset2AgcIndexes();
          setLookUpEntries(getLutNameByDirection(), defaultVL.getVLIndex(), offset2AgcIndexes);
      }
    }
    
    //set the default channel information if applied.
    public void addDefaultVirtualChannel(VirtualLinkInfo vlInfo) throws WrapperException{
       
        // The default link must carry exactly one channel, and both tunables for that channel are
        // set from it. The channel maps are not touched, so index 0 resolves through defaultVL
        // instead.
        int[] channelIndex = vlInfo.getChannelIndexs();
        logcat.info("set default virtual channel(updateSceDB = "+updateSceDB+"):"+defaultVL.toString());
        if(channelIndex.length != 1){
          throw new IllegalStateException("default virtual link MUST contain ONLY one channel, but: "+channelIndex.length);
        }
        Integer channelIdx = new Integer(channelIndex[0]);
        if(isUpdateSceDB()){
            setTunableValue(VL_CHANNEL_IDX_2_LINK_IDX_MAPPING_TUNEABLE, channelIdx.intValue(), vlInfo.getVLIndex());
            setTunableValue(VL_CHANNEL_IDX_2_AGC_IDX_MAPPING_TUNEABLE, channelIdx.intValue(), vlInfo.getChannelAgcIndex(channelIdx.intValue()));
        }
    }
    
    public boolean isVirtualLinkExist(int vlIndex){
       // Index 0 counts as present only once a default link has been set; other indexes are looked
       // up in the map.
       if(vlIndex == 0 && defaultVL != null)
           return true;
       Integer vlIdx = new Integer(vlIndex);
       if(vlIndex2vlInfo.containsKey(vlIdx))
           return true;
       return false;
    }
    
    public boolean isVirtualLinkValid(String vlName){
       // The default link's name is checked first because it is not stored in vlName2vlInfo.
       if(defaultVL != null && vlName.equals(defaultVL.getVLName()))
           return true; 
       if(vlName2vlInfo.containsKey(vlName))
           return true;
       return false;
    }
    
    public boolean isVirtualChannelExist(int channelIndex){
       Integer vlChannel = new Integer(channelIndex); 
       if(channelIndex == 0 && defaultVL !=null)
           return true;
       if(channelIndex2vlInfo.containsKey(vlChannel))
           return true;
       return false;
    }
    
    public boolean isVirtualChannelValid(String channelName){
       // The default link's first channel name is matched here, since addDefaultVirtualChannel
       // never adds it to channelName2vlInfo.
       if(defaultVL != null && channelName.equals(defaultVL.getChannelName(0)))
           return true;
       if(channelName2vlInfo.containsKey(channelName))
           return true;
       return false;
    }
    
    public VirtualLinkInfo getVirtualLinkInfoByVLName(String vlName){
        // Throws instead of returning null, so callers usually test with isVirtualLinkValid first.
        if(vlName2vlInfo.containsKey(vlName))
            return (VirtualLinkInfo)vlName2vlInfo.get(vlName);
        throw new IllegalArgumentException("no virtual link found by the name of: "+vlName);
    }
    
    public VirtualLinkInfo getVirtualLinkInfoByCName(String cName){
       if(channelName2vlInfo.containsKey(cName))
           return (VirtualLinkInfo)channelName2vlInfo.get(cName);
       throw new IllegalArgumentException("no virtual link found associate with virtual channel name: "+cName);
    }
    
    public VirtualLinkInfo getVirtualLinkInfoByVLIdx(int vlIndex){
        // Index 0 always returns defaultVL without a map lookup, and that is null if no default
        // has been set.
        if(vlIndex == 0){
            return defaultVL;
        }
        Integer vlIdx = new Integer(vlIndex);
        if(vlIndex2vlInfo.containsKey(vlIdx))
            return (VirtualLinkInfo)vlIndex2vlInfo.get(vlIdx);
        throw new IllegalArgumentException("no virtual link found by the index of: "+vlIndex);
    }
    
    public VirtualLinkInfo getVirtualLinkInfoByCIdx(int channelIndex){
       // Channel 0 maps to the default link the same way index 0 does in
       // getVirtualLinkInfoByVLIdx.
       if(channelIndex == 0){
          return defaultVL;
       }
       Integer channelIdx = new Integer(channelIndex);
       if(channelIndex2vlInfo.containsKey(channelIdx))
           return (VirtualLinkInfo)channelIndex2vlInfo.get(channelIdx);
       throw new IllegalArgumentException("no virtual link found associate with virtual channel index: "+channelIndex);
    }
    
    public VirtualLinkInfo getDefaultVirtualLinkInfo(){
       return defaultVL;
    }
    
    public void addVirtualLink(VirtualLinkInfo vlInfo) throws WrapperException{
        // Repeating an index or name replaces the earlier map entry. The SCE keys come from this
        // index and from the position in getOffset2AgcIndexes.
        int vlIndex = vlInfo.getVLIndex();
        Integer vlIdx = new Integer(vlIndex);
        vlIndex2vlInfo.put(vlIdx, vlInfo);
        vlName2vlInfo.put(vlInfo.getVLName(), vlInfo);
        logcat.info("Add VLIndex:"+vlIndex);
        logcat.info("Add VLName:"+vlInfo.getVLName());
        
        logcat.info("Add Hash Size:"+vlIndex2vlInfo.size()+":"+vlName2vlInfo.size());
        if(isUpdateSceDB()){
            int[] offset2AgcIndexes = vlInfo.getOffset2AgcIndexes();
            setLookUpEntries(getLutNameByDirection(), vlIndex, offset2AgcIndexes);
        }
    }
    
    public void removeVirtualLink(int vlIndex) throws WrapperException{
       // A link may be removed only when it exists and has no channels left; removeVirtualChannel
       // must first be called for each of its channels.
       if(!isVirtualLinkExist(vlIndex))
           throw new IllegalStateException("virtual link index is not valid."+vlIndex);
       
       VirtualLinkInfo vlInfo = getVirtualLinkInfoByVLIdx(vlIndex);
       if(vlInfo.getChannelIndexs().length != 0)
           throw new IllegalStateException("can't remove virtual link, subordinate channels have to be removed first."+vlInfo.toString());
       
       // The maps are changed before the SCE call, so if removeLookupEntries throws
       // WrapperException the link is already gone from memory.
       Integer vlIdx = new Integer(vlIndex); 
       //remvoved the link 
       vlIndex2vlInfo.remove(vlIdx);
       vlName2vlInfo.remove(vlInfo.getVLName());
       
       logcat.info("Add VLIndex:"+vlIndex);
       logcat.info("Add VLName:"+vlInfo.getVLName());
       logcat.info("Add Hash Size:"+vlIndex2vlInfo.size()+":"+vlName2vlInfo.size());
       
       if(isUpdateSceDB()){
           int[] offset2AgcIndexes = vlInfo.getOffset2AgcIndexes();
           // Deletes the same keys setLookUpEntries made for this link: one key per position in
           // the offset array.
           removeLookupEntries(getLutNameByDirection(), vlIndex, offset2AgcIndexes);
       }    
    }
    
    public void removeVirtualChannel(int channelIndex) throws WrapperException {
       if(!isVirtualChannelExist(channelIndex))
           throw new IllegalStateException("virtual channel index is not valid."+channelIndex);
      
       // The channel's name is found through channelNames, since the caller passes only the index.
       VirtualLinkInfo vlInfo = getVirtualLinkInfoByCIdx(channelIndex);
       
       channelName2vlInfo.remove(channelNames.get(new Integer(channelIndex)));
       channelIndex2vlInfo.remove(new Integer(channelIndex));
       vlInfo.removeChannel(channelIndex);
       if(isUpdateSceDB()){
            // The channel's tunables go back to 0, the index the default link and default AGC use,
            // so the SCE sends the channel to the default.
            setTunableValue(VL_CHANNEL_IDX_2_LINK_IDX_MAPPING_TUNEABLE, channelIndex, DEFAULT_VIRTUAL_LINK_INDEX);
            setTunableValue(VL_CHANNEL_IDX_2_AGC_IDX_MAPPING_TUNEABLE, channelIndex, DEFAULT_AGC_INDEX);
        }
    }
    
    public void addVirtualChannel(VirtualLinkInfo vlInfo) throws WrapperException{
        // getChannelIndexs and getChannelNames are read as parallel arrays: the name at position
        // idx belongs to the index at position idx.
        int[] channelIndex = vlInfo.getChannelIndexs();
        String[] channelName = vlInfo.getChannelNames();
        for(int idx = 0; idx < channelIndex.length; idx ++){
            Integer channelIdx = new Integer(channelIndex[idx]);
            // Channels already registered are skipped, so calling this again after a link gains a
            // channel registers and writes only the new ones. For example, channels {4,7} with 4
            // known only handles 7.
            if(!channelIndex2vlInfo.containsKey(channelIdx)){
               channelIndex2vlInfo.put(channelIdx, vlInfo);
               channelName2vlInfo.put(channelName[idx], vlInfo);
               channelNames.put(channelIdx, channelName[idx]);
               if(isUpdateSceDB()){
                   setTunableValue(VL_CHANNEL_IDX_2_LINK_IDX_MAPPING_TUNEABLE, channelIdx.intValue(), vlInfo.getVLIndex());
                   setTunableValue(VL_CHANNEL_IDX_2_AGC_IDX_MAPPING_TUNEABLE, channelIdx.intValue(), vlInfo.getChannelAgcIndex(channelIdx.intValue()));
               }
            }
        }
    }
    
    public Integer[] getAllVirtualLinkIndexes(){
        // Leaves out the default link, and the order is whatever HashMap iteration gives; toString
        // sorts a copy.
        return (Integer[])vlIndex2vlInfo.keySet().toArray(new Integer[0]);
    }
    
    /**
     * Gives names in the same order as the indexes passed in; any index that is unknown, including
     * 0 for the default, throws after logging a warning.
     */
    public String[] getAllVirtualLinkNames(Integer[] vlIndexes){
        String[] names = new String[vlIndexes.length];
        for(int idx = 0; idx < vlIndexes.length; idx ++){
            VirtualLinkInfo vlInfoTmp = (VirtualLinkInfo)vlIndex2vlInfo.get(vlIndexes[idx]);
            if(vlInfoTmp == null){
                logcat.warn("virtual link index not found: "+vlIndexes[idx]);
                throw new IllegalArgumentException("virtual link index not found: "+vlIndexes[idx]);
            }
            names[idx] = vlInfoTmp.getVLName();
        }
        return names;
    }
    
    public Integer[] getAllVirtualChannelIndexes(){
        return (Integer[])channelIndex2vlInfo.keySet().toArray(new Integer[0]);
    }
    
    /**
     * Each name comes from the owning link's getChannelName for that channel index; unknown
     * channels throw.
     */
    public String[] getAllVirtualChannelNames(Integer[] channelIndexes){
        String[] names = new String[channelIndexes.length];
        for(int idx = 0; idx < channelIndexes.length; idx ++){
            VirtualLinkInfo vlInfoTmp = (VirtualLinkInfo)channelIndex2vlInfo.get(channelIndexes[idx]);
            if(vlInfoTmp == null){
                logcat.warn("virtual link associate with channel index not found: "+channelIndexes[idx]);
                throw new IllegalArgumentException("virtual link associate with channel index not found: "+channelIndexes[idx]);
            }
            names[idx] = vlInfoTmp.getChannelName(channelIndexes[idx]);
        }
        return names;
    }
    
    /**
     * Returns, for each channel index, the index of the link that owns it, in input order.
     */
    public int[] getAllVirtualLinkPerants(Integer[] channelIndexes){
        int[] parents = new int[channelIndexes.length];
        for(int idx = 0; idx < channelIndexes.length; idx ++){
            VirtualLinkInfo vlInfoTmp = (VirtualLinkInfo)channelIndex2vlInfo.get(channelIndexes[idx]);
            if(vlInfoTmp == null){
                logcat.warn("virtual link associate with channel index not found: "+channelIndexes[idx]);
                throw new IllegalArgumentException("virtual link associate with channel index not found: "+channelIndexes[idx]);
            }
            parents[idx] = vlInfoTmp.getVLIndex();
        }
        return parents;
    }
    
    //clear all pool for index
    public void clear() throws WrapperException{
       // Resets memory first, then the SCE side; the tunable and look-up writes here are not gated
       // by updateSceDB.
       logcat.info("clear all internal mapping tables, reset both pool force and reset tunables and look up tables");  
       defaultVL = null;
       vlIndex2vlInfo.clear();
       vlName2vlInfo.clear();
       channelIndex2vlInfo.clear();
       channelName2vlInfo.clear();
       // The pools are force-reset, which drops every index handed out, whether or not it was
       // released.
       dynamicAgcPool.resetPoolForce();
       agcPool.resetPoolForce();
       //reset tunables GT_Virtual_ChannelIdx2LinkIdx[direction][index]
       //reset tunables GT_Virtual_ChannelIdx2AGCIdx[direction][index]
       //Virtual link array is direction based,
       resetTunableEntries(VL_CHANNEL_IDX_2_LINK_IDX_MAPPING_TUNEABLE, DEFAULT_VIRTUAL_LINK_INDEX);
       resetTunableEntries(VL_CHANNEL_IDX_2_AGC_IDX_MAPPING_TUNEABLE, DEFAULT_AGC_INDEX);
       // Removes every value in this direction's look-up table, including entries for links this
       // array never added.
       removeAllLookIpEntries(getLutNameByDirection());
    }
    
    /**
     * Constructor will require the following input parameters:
     * 
     * @param _maxDynamicAgc is the max dynamic Agc that allow per SCE.
     * @param _maxAgc is the maximum agc/channels that the system support
     *        per SCE.   
     * @param _factor is the maximum virtual links supported per SCE platform.
     * @param _direction is the direction that apply to this virtual link array, it can be either uplink or downlink
     * @param _seApi is SE Application API handler for updating the Tunable and Look up tables
     * @param _updateSceDB whether changes are written to the SCE tunables and look up tables
     * 
     * NOTE:
     * from above input parameters, it decides how many entries have to put into the SCE
     */
    
    public VirtualLinkInfoArray(int _maxDynamicAgc, int _maxAgc, int _factor, int _direction, SEApi _seApi, boolean _updateSceDB){
        // The pools are sized from the max counts minus one. For example, maxAgc 16 builds new
        // PoolIndex(15).
        updateSceDB = _updateSceDB;
        direction = _direction;
        seApi = _seApi;
        factor = _factor;
        maxAgc = _maxAgc;
        maxDynamicAgc = _maxDynamicAgc;
        dynamicAgcPool = new PoolIndex(maxDynamicAgc-1);
        agcPool = new PoolIndex(maxAgc-1);
    }
    
    public int getNumOfFreeAgcIndexes(){
        return agcPool.getNumOfFreeIndexs();
    }
    
    public int acquiredAgcIndex(int index){
       // Asks the pool for one specific index; the int result comes straight from
       // PoolIndex.acquiredIndex.
       return agcPool.acquiredIndex(new Integer(index));
    }
    
    public int acquiredAgcIndex(){
       // Lets the pool pick the index to hand out.
       return agcPool.acquiredIndex();
    }
    
    public void releaseAgcIndex(int index){
      agcPool.releaseIndex(new Integer(index));
    }
    
    public int acquiredDynamicAgcIndex(int index){
       return dynamicAgcPool.acquiredIndex(new Integer(index)); 
    }
    
    public int acquiredDynamicAgcIndex(){
        return dynamicAgcPool.acquiredIndex();
    }
    
    public void releaseDynamicAgcIndex(int index){
        // -1 is passed through as "no dynamic AGC" and ignored, so callers may release
        // unconditionally.
        if(index != (-1))
          dynamicAgcPool.releaseIndex(new Integer(index));
    }
    
    
     /**
     * There is one look up table per direction (uplink / downlink).
     * 
     * @return lookUpName
     */
    
    private String getLutNameByDirection(){
        if(direction == 0){
            return VL_LUT_UP_LINK_IDX_2_APP_MAPPING_TUNEABLE;
        }else{
            return VL_LUT_DOWN_LINK_IDX_2_APP_MAPPING_TUNEABLE;
        }
    }

    protected String validateVirtualLinkArray(){
        // Used as a consistency check: an empty string means each index map and its name map hold
        // the same number of entries.
        int vlIndex2vlInfoSize = vlIndex2vlInfo.values().size();
        int vlName2vlInfoSize = vlName2vlInfo.values().size();
        int channelIndex2vlInfoSize = channelIndex2vlInfo.values().size();
        int channelName2vlInfoSize = channelName2vlInfo.values().size();
        StringBuffer sOut = new StringBuffer();
        if(vlIndex2vlInfoSize != vlName2vlInfoSize)
            sOut.append("Virtual links mapping are not equal, index size: ").append(vlIndex2vlInfoSize)
                 .append(" name size: ").append(vlName2vlInfoSize)
                 .append(VLUtilities.LINE_SEPARATOR);
        if(channelIndex2vlInfoSize != channelName2vlInfoSize)
            sOut.append("Virtual links channels mapping are not equal, index size: ").append(channelIndex2vlInfoSize)
                 .append(" name size: ").append(channelName2vlInfoSize)
                 .append(VLUtilities.LINE_SEPARATOR);
        return sOut.toString();
    }
    
    private void resetTunableEntries(String tName, Integer defaultValue) throws WrapperException{
       SparseArrayEntry[] entries = new SparseArrayEntry[1];
       // One sparse entry covers this direction's tunable slots with the default value. With
       // direction 1, factor 4 and maxAgc 10 it is built from 40, 40 and the default; direction 0
       // starts at 0.
       entries[0] = new SparseArrayEntry(direction * factor * maxAgc, factor * maxAgc, defaultValue);
       SeApiHelper.setTunableSequencialSparseArrayEntries(seApi, tName, entries);
    }
    
    private void setTunableValue(String tName, int channelIndex, Integer defaultValue) throws WrapperException{
      StringBuffer strBuffer = new StringBuffer();
      strBuffer.append(tName);
      // Builds a name such as GT_Virtual_ChannelIdx2LinkIdx[1][7] for direction 1 and channel 7,
      // so each write touches one element of a two-level tunable.
      strBuffer.append('[').append(direction).append("][").append(channelIndex).append(']');
      String tunableName = strBuffer.toString();
      Integer tunableValue = defaultValue;
      SeApiHelper.setIntegerTunable(seApi, tunableName, tunableValue);
    }
    
    private void setTunableValue(String tName, int index, int value) throws WrapperException{
      StringBuffer strBuffer = new StringBuffer();
      strBuffer.append(tName);
      strBuffer.append('[').append(direction).append("][").append(index).append(']');
      String tunableName = strBuffer.toString();
      // Same naming as the Integer overload; it only boxes the int value first.
      Integer tunableValue = new Integer(value);
      SeApiHelper.setIntegerTunable(seApi, tunableName, tunableValue);
    }
    
    private void setTunableEntries(String tName, int[] indexes, int value) throws WrapperException{
        // Builds one name per index and gives every one the same value, then sends them in a
        // single setIntegerTunables call.
        String[] tunableNames = new String[indexes.length];
        Integer[] tunableValues = new Integer[indexes.length];
        for(int idx = 0; idx < indexes.length; idx ++){
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(tName);
            strBuffer.append('[').append(direction).append("][").append(indexes[idx]).append(']');
            tunableNames[idx] = strBuffer.toString();
            tunableValues[idx] = new Integer(value);
        }
        SeApiHelper.setIntegerTunables(seApi, tunableNames, tunableValues); 
    }
    
    private void removeAllLookIpEntries(String lookUpName) throws WrapperException{
       SeApiHelper.removeAllLookupValues(seApi, lookUpName);
    }
    
    /**
     * Writes a single key; the key is encoded the same way as in generateLookUpKey, and the value
     * is sent as its decimal string.
     */
    private void insertLookUpValue(String lookUpName, int vlIndex, int gcOffset, int intValue) throws WrapperException{
       String value = String.valueOf(intValue);
       String key = generateLookUpKey(vlIndex, gcOffset);
       SeApiHelper.insertLookupValue(seApi, lookUpName, key, value);
    }
    
    private void setLookUpEntries(String lookUpName, int vlIndex, int[] offsetValue) throws WrapperException{
       // Keys and values are built from the same array, so they line up by position: key i carries
       // value i.
       String[] keys = generateLookUpKeys(vlIndex, offsetValue);
       String[] value = valueToString(offsetValue);
       SeApiHelper.setLookupEntries(seApi, lookUpName, keys, value);
    }
    
    private void removeLookupEntries(String lookUpName, int vlIndex, int[] offsetValue) throws WrapperException{
        String[] keys = generateLookUpKeys(vlIndex, offsetValue);
        SeApiHelper.removeLookupEntries(seApi, lookUpName, keys);
    }
    
    private void removeLookUpValue(String lookUpName, int vlIndex, int gcOffset) throws WrapperException{
       String key = generateLookUpKey(vlIndex, gcOffset);
       SeApiHelper.removeLookupValue(seApi, lookUpName, key);
    }
     
    private String[] valueToString(int[] values) throws WrapperException{
        String[] valueStr = new String[values.length];
        for(int idx = 0; idx < values.length; idx ++){
            // Position 0 is always written as "0" whatever values[0] holds; the others are decimal
            // strings. For example, {9,12,15} becomes {"0","12","15"}.
            if(idx == 0)
                valueStr[idx] = NULL_PARENT_MEANS_AGC_0;
            else
                valueStr[idx] = String.valueOf(values[idx]);
        }
        return valueStr;
        
    }
    
    /**
     * The offset in each key is the array position, not the value stored there. For link 2 and
     * three entries the keys are 131072, 131073 and 131074.
     */
    private String[] generateLookUpKeys(int vlIndex, int[] offsetValue) throws WrapperException{
       String[] keys = new String[offsetValue.length]; 
       for(int idx = 0; idx < offsetValue.length; idx ++){
           keys[idx] = generateLookUpKey(vlIndex, idx);
       }
       return keys;
    }
    /**
     * Link index in the upper 16 bits, offset masked to the low 16. For link 3, offset 5:
     * (3<<16)|5 = 196613, sent as "196613". An offset of 0x10005 is masked down to 5.
     */
    private String generateLookUpKey(int vlIndex, int gcOffset) throws WrapperException{
       int key = 0x0;
       //vlIndex for bit 16-31, offset for bit 0-15
       key = (vlIndex << 16) | (0x0000FFFF & gcOffset);
       return String.valueOf(key);
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("Virtual Link Array Info to string:");
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("direction=").append(SeCardsApi.getDirectionAsString(direction));  
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("dynamicAgcPool=").append(dynamicAgcPool.toString());
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("agcPool=").append(agcPool.toString());
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("defaultVL=");
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append(defaultVL != null ? defaultVL.toString() : null);
        sb.append(VLUtilities.LINE_SEPARATOR);
        Integer[] vlIndices = getAllVirtualLinkIndexes();
        // The links are sorted so the dump shows them in index order, since the HashMap key set
        // has no order.
        Arrays.sort(vlIndices);
        if(vlIndices.length > 0){
            for(int i = 0; i < vlIndices.length; i ++){
                // Only keys read from the map are passed here, so this lookup does not throw;
                // index 0 never appears because the default link is printed above.
                VirtualLinkInfo vlInfo = getVirtualLinkInfoByVLIdx(vlIndices[i]);
                sb.append(vlInfo.toString());
                sb.append(VLUtilities.LINE_SEPARATOR);
            }
        }else{
            sb.append("Virtual-Link array is empty");
        }
        return sb.toString();
    }
    
    /**
     * Always used as the value at position 0 of the look-up values built by valueToString.
     */
    private static final String NULL_PARENT_MEANS_AGC_0 = "0";
    private static final String VL_CHANNEL_IDX_2_LINK_IDX_MAPPING_TUNEABLE = "GT_Virtual_ChannelIdx2LinkIdx";
    /**
     * The same 0 that isVirtualLinkExist and getVirtualLinkInfoByVLIdx treat as the default link;
     * channels are reset to it when removed or cleared.
     */
    private static final Integer DEFAULT_VIRTUAL_LINK_INDEX = new Integer(0);
    private static final String VL_CHANNEL_IDX_2_AGC_IDX_MAPPING_TUNEABLE = "GT_Virtual_ChannelIdx2AGCIdx";
    private static final Integer DEFAULT_AGC_INDEX = new Integer(0);
    private static final String VL_LUT_UP_LINK_IDX_2_APP_MAPPING_TUNEABLE = "GT_LUT_VIRTUAL_upLinkIdx2AppAGCIdx";
    private static final String VL_LUT_DOWN_LINK_IDX_2_APP_MAPPING_TUNEABLE = "GT_LUT_VIRTUAL_downLinkIdx2AppAGCIdx";
    /**
     * Channel index to channel name, filled in addVirtualChannel and read by removeVirtualChannel
     * to find the name entry to delete.
     */
    private HashMap channelNames = new HashMap();
}
