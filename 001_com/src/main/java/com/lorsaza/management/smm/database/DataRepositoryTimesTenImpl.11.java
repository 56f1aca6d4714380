package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    protected SmDbConnectionPool conPool;
    protected SmDbConnectionPool timelyOpConPool;

    private HashMap sceVlinkNamesMap = new HashMap();

    private HashMap deviceNamesMap = new HashMap();

    static boolean supportIPRanges = false;
    static int maxSubscriberSearchSize = 1000;

    public VLinkData removeDevice(String deviceName, boolean isLogAll) {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        VLinkData vlinkData = new VLinkData();
        try {
            String vlmLogger = VLinkMngrMBean.getCategory();
            short deviceIndex = getDeviceIndex(con, deviceName, false);
            rs = con.getDevicePartialData(deviceIndex);
            if (!rs.next()) {
            	logcat.info("Device not found in data repository: " + deviceName);
            	return vlinkData;
            }
            String giadder = rs.getString(1);
            if (giadder != null) {
                StringTokenizer strToken = new StringTokenizer(giadder, ";");
                while (strToken.hasMoreTokens()) {
                    vlinkData.addRemovedGiaddrChange(strToken.nextToken());
                }
            }

            int sceIndex = rs.getInt(2);
            rs.close();

            // The same ResultSet variable is passed in and closed again afterwards, so whatever
            // the helper leaves in it must tolerate a second close.
            getAllVlinksRelateToDevice(con, rs, deviceIndex, (short)2, vlinkData);

            rs.close();

            long timestamp = System.currentTimeMillis();

            // vlink id layout: sce index from bit 20 up, direction in bit 16, channel index in the low 16 bits
            int upStreamDirection = 0x00;
            int downStreamDirection = 0x10000;

            int sceOffset = 20;
            int vlinkIdMask = 0xFFFF;
            int sceMask = 0xFFF00000;
            // The SCE index is shifted into the top 12 bits; indexes above 0xFFF lose their high
            // bits to the mask, e.g. 0x1003 yields the same prefix as 3.
            int sceIndexPreffixValue = (sceIndex << sceOffset) & sceMask;

            HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();
            Iterator<String> wbKeysIterator = null;
            VLinkData.DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
            StringBuffer strBuff = null;
            for(int i =0; i < vlinks.length; i++) {
                int maskedDirection = vlinks[i].isUpstreamDirection() ? 0x00 : 0x10000;
                DeviceChannel[] channelList = vlinks[i].getLegacyChannels();
                for (int channelIdx = 0; channelIdx < channelList.length; channelIdx++) {
                    // Operator precedence makes this (prefix | direction) | (index & 0xFFFF), so
                    // only the channel index is masked; e.g. sce 3, downstream, channel 5 gives
                    // 0x300000 | 0x10000 | 5 = 0x310005.
                    int freeChannelIndex = (sceIndexPreffixValue | maskedDirection) | channelList[channelIdx].getChannelIndex() & vlinkIdMask;
                    con.pushFreeVlinkIndex(freeChannelIndex, timestamp);
                    if (isLogAll) {
                        strBuff = new StringBuffer();
                        strBuff.append("Delete Legacy Channel " + channelList[channelIdx].getName());
                        strBuff.append(" with id " + channelList[channelIdx].getChannelIndex());
                        strBuff.append(", direction " + vlinks[i].getDirectionAsString());
                        strBuff.append(", on device " + deviceName);
                        UserLog.info(vlmLogger,strBuff.toString(), false);
                    }
    
                }
                wbChannels = vlinks[i].getWideBandChannel();
                if (wbChannels != null) {
                    wbKeysIterator = wbChannels.keySet().iterator();
                    while (wbKeysIterator.hasNext()) {
                        DeviceChannel channel = wbChannels.get(wbKeysIterator.next());
                        if (channel != null) {
                            int freeChannelIndex = (sceIndexPreffixValue | maskedDirection) | channel.getChannelIndex() & vlinkIdMask;
                            con.pushFreeVlinkIndex(freeChannelIndex, timestamp);
                            if (isLogAll) {
                                strBuff = new StringBuffer();
                                strBuff.append("Delete WideBand Channel " + channel.getName());
                                strBuff.append(" with id " + channel.getChannelIndex());
                                strBuff.append(", direction " + vlinks[i].getDirectionAsString());
                                strBuff.append(", on device " + deviceName);
                                UserLog.info(vlmLogger,strBuff.toString(), false);
                            }
    
                        }
                    }
                }
            }
            
            // Free vlink ids are pushed before the device rows are deleted, and both are committed
            // together on the next line.
            removeDeviceDataFromDB(con, deviceIndex);

            con.commit();

            // The device count is read only after the commit, so the device just removed is no
            // longer counted.
            rs = con.getNumberOfDevicesInSce(sceIndex);
            if (!rs.next()) {
                logcat.warn("failed to get Number of device in sce " + getSceVlinkNames((short)sceIndex));
                // When the count row is missing, an empty VLinkData is returned rather than the
                // collected one, although the device deletion is already committed.
                return new VLinkData();
            }

            int numOfDevicesInSce = rs.getInt(1);
            rs.close();
            // When the last device of an SCE goes, every free vlink id of that SCE is purged for
            // both directions, from channel 1 up to the SCE's maximum valid channel index.
            if (numOfDevicesInSce == 0) {
                int maxVlinkValidIndex = getMaxValidChannelIndexInSce(con,sceIndex);
                if (isLogAll) {
                    UserLog.info(vlmLogger,"Delete device " + deviceName, false);
                }
                con.deleteDeviceSceStatement(sceIndex);
                // Upstream range, e.g. sce 3 with max index 100: 0x300001 to 0x300064; downstream
                // uses 0x310001 to 0x310064.
                int vlinkMinValue = ((sceIndex << sceOffset) & sceMask)|upStreamDirection|1;
                int vlinkMaxValue = ((sceIndex << sceOffset) & sceMask)|upStreamDirection|(maxVlinkValidIndex & vlinkIdMask);
                con.deleteAllFreeVlinkIndex(vlinkMinValue, vlinkMaxValue);
                
                vlinkMinValue = ((sceIndex << sceOffset) & sceMask)|downStreamDirection|1;
                vlinkMaxValue = ((sceIndex << sceOffset) & sceMask)|downStreamDirection|(maxVlinkValidIndex & vlinkIdMask);
                con.deleteAllFreeVlinkIndex(vlinkMinValue, vlinkMaxValue);
            }
            con.commit();
            // The name caches are keyed both by name and by Short index, so both keys must be
            // dropped to keep lookups in either direction consistent.
            deviceNamesMap.remove(deviceName);
            // The boxed Short must equal the key used when the entry was cached; a plain short
            // here would autobox to the same value.
            deviceNamesMap.remove(new Short(deviceIndex));
            if (numOfDevicesInSce == 0) {
                short shortSceIndex = (short)sceIndex;
                // The SCE name is looked up before its index entry is removed, since the lookup
                // may depend on that cache.
                sceVlinkNamesMap.remove(getSceVlinkNames(shortSceIndex));
                sceVlinkNamesMap.remove(new Short(shortSceIndex));
            }

        } catch (SQLException except) {
            reportSQLException(except);
            return vlinkData; // get out of here quickly
        } finally {
            safeClose(rs, null, con);
        }

        return vlinkData;
    }

    /**
     * Groups subscriber names by giaddr in result order; a new group starts whenever the giaddr
     * changes, so rows must arrive ordered by giaddr or one giaddr is split and its later list
     * overwrites the earlier one.
     */
    public HashMap getSubscriberNames(String subs) {

        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        ArrayList list = null;
        HashMap resultMap = new HashMap();
        String giaddr = "";
        boolean check = true;
        try {
            rs = con.getSubscriberName(subs);
            while (rs.next()) {
                if (check) {
                    list = new ArrayList();
                    list.add(rs.getString(1));
                    giaddr = IPUtilities.ipLongToString(rs.getLong(2));
                    check = false;
                }

                else if (giaddr.equals(IPUtilities.ipLongToString(rs.getLong(2)))) {
                    list.add(rs.getString(1));
                }

                else {
                    resultMap.put(giaddr, list);
                    giaddr = IPUtilities.ipLongToString(rs.getLong(2));
                    list = new ArrayList();
                    list.add(rs.getString(1));
                }
            }
            // Stores the last group; with no rows at all this puts an empty-string key mapped to
            // null.
            resultMap.put(giaddr, list);

        } catch (SQLException except) {
            reportSQLException(except);
            return resultMap; // get out of here quickly
        } finally {
            safeClose(rs, null, con);
        }

        return resultMap;
    }

    /**
     * Channels and vlinks are deleted before the device and its index row, so dependent rows go
     * first.
     */
    private void removeDeviceDataFromDB(SmDbConnection con, int deviceIndex) throws SQLException {
        con.deleteDeviceChannelsStatement(deviceIndex);
        con.deleteDeviceVlinkStatement(deviceIndex);
        con.deleteDeviceStatement(deviceIndex);
        con.deleteDeviceIndexStatement(deviceIndex);
    }

    public int getSceMaxPossibleVlinks(String sceName) {
        SmDbConnection con = timelyOpConPool.get();
        try {
            int sceIndex = getSceVlinkIndex(sceName, false);
            if (sceIndex == -1) {
                logcat.info("getSceMaxPossibleVlinks: sce " + sceName + " does not exist in VLM");
                return -1;
            }
            return getMaxValidChannelIndexInSce(con, sceIndex);
        } catch(SQLException except) {
            reportSQLException(except);
            return -1;
        } finally {
            safeClose(null, null, con);
        }
    }

    public int getNumOfVlinkRelateToSce(String sceName) {
        SmDbConnection con = timelyOpConPool.get();
        try {
            int sceIndex = getSceVlinkIndex(sceName, false);
            if (sceIndex == -1) {
                logcat.error("getSceMaxPossibleVlinks: sce " + sceName + " does not exist in VLM");
                return -1;
            }
            // Returns the maximum valid channel index of the SCE, the same value
            // getSceMaxPossibleVlinks returns.
            return getMaxValidChannelIndexInSce(con, sceIndex);
        }
        catch (SQLException except) {
            reportSQLException(except);
            return -1; // get out of here quickly
        } finally {
            safeClose(null, null, con);
        }
    }

    /**
     * For each removed vlink, pages through subscribers whose vlink tunable holds that value and
     * whose giaddr property equals customProperty, collects them with the tunable reset to 0, then
     * zeroes the tunable in the database.
     */
    public List removeVlinksFromSubs(VLinkData.DeviceVLinks[] removedVlinks, long customProperty) {
        SmDbConnection con = null;
        ResultSet rs = null;
        ArrayList modifiedSubscribers = new ArrayList();
        try {
            boolean isDebugEnable = logcat.isDebugEnabled();
            con = timelyOpConPool.get();
            short policyUpId = getTunableIndex(con, "upVlinkId", false);
            short policyDownId = getTunableIndex(con, "downVlinkId", false);
            short giaddrTunableIndex = getPropertyIndex(con, "giaddr", false);
            short policy = -1;
            StringBuffer strBuff = null;
            SubscriberData subsData = null;
            String domainName = null;
            String tunableName = null;
            // Page size is copied once so a concurrent change to the static limit cannot alter
            // paging midway.
            int lclMaxSubscriberSearchSize = maxSubscriberSearchSize;
            String iter = "";
            String subsName = null;
            HashMap modifiedSubscribersMap = new HashMap();
            Logger lclLogCat = logcat;

            for(int i =0; i < removedVlinks.length; i++) {
                boolean toStop = false;
                int numOfRetreiveSubs = 0;
                if (isDebugEnable) {
                    strBuff = new StringBuffer();
                    strBuff.append("Remove vlink " + Arrays.toString((Object[])removedVlinks[i].getRemovedChannelIndexes()));
                    strBuff.append(", "  + (removedVlinks[i].isUpstreamDirection() ? policyUpId : policyDownId));
                    strBuff.append(", giaddrTunableIndex " + giaddrTunableIndex);
                    strBuff.append(", customProperty " + customProperty);
                    lclLogCat.info(strBuff.toString());
                }
                policy = (removedVlinks[i].isUpstreamDirection() ? policyUpId : policyDownId);
                // only when both the vlink tunable and the giaddr property are known
                if (policy >= 0 && giaddrTunableIndex >= 0) {
                    Integer[] currentVlinkValues = removedVlinks[i].getRemovedChannelIndexes();
                    if (currentVlinkValues == null || currentVlinkValues.length < 1)
                        continue;
                    
                    for (int indCurrentVlinkValues = 0; indCurrentVlinkValues < currentVlinkValues.length; indCurrentVlinkValues++) {
                        toStop = false;
                        while (!toStop) {
                            tunableName = getTunableName(policy);

                            rs = con.getSubsDataRelatedToVlinks(lclMaxSubscriberSearchSize, giaddrTunableIndex, 
                                                    customProperty, policy, currentVlinkValues[indCurrentVlinkValues], iter);

                            while (rs.next()) {
                                if (domainName == null) {
                                    domainName = getDomainName(rs.getShort(1));
                                }
                                subsName = rs.getString(2);
                                // A subscriber seen for several vlinks keeps one entry and gains
                                // one more tunable name with value 0 each time.
                                subsData = (SubscriberData)modifiedSubscribersMap.get(subsName);
                                if (subsData == null) {
                                    subsData = new SubscriberData();
                                    subsData.domain = domainName;
                                    subsData.name = subsName;
                                    subsData.tunableNames = new String[] { tunableName };
                                    subsData.tunableValues = new int[] { 0 };
                                    // Only newly added subscribers count toward the page size, so
                                    // a page full of already-seen subscribers ends paging early.
                                    numOfRetreiveSubs++;
                                    modifiedSubscribers.add(subsData);
                                    modifiedSubscribersMap.put(subsData.name, subsData);
                                }
                                else {
                                    if (subsData.tunableNames == null) {
                                        subsData.tunableNames = new String[] { tunableName };
                                        subsData.tunableValues = new int[] { 0 };
                                    }
                                    else {
                                        subsData.tunableNames = ArrayUtilities.mergeArrays(subsData.tunableNames, new String[] { tunableName });
                                        subsData.tunableValues = ArrayUtilities.mergeArrays(subsData.tunableValues, new int[] { 0 });
                                    }
                                }
                            }
                            rs.close();
                            // A full page means more rows may exist; the next query continues
                            // after the last subscriber name seen.
                            if (numOfRetreiveSubs == lclMaxSubscriberSearchSize)
                                iter = subsData.name;
                            else
                                toStop = true;
                        }
                        // The tunable is zeroed only after all pages are read, so the paging query
                        // still finds the subscribers being collected.
                        con.modifySubscribersVlinkTunable(0, giaddrTunableIndex, customProperty, policy, 
                                                                    currentVlinkValues[indCurrentVlinkValues]);
                    } // end for loop on currentVlinkValues array
                }
                con.commit();
                // Releases the connection's work without returning it to the pool; the finally
                // block does the final return.
                safeCloseNoPoolReturn(null, null, con, -1);
            }
        }
        catch (SQLException ex) {
            reportSQLException(ex,true,true);
            return modifiedSubscribers; // get out of here quickly
        } finally {
            safeClose(rs, null, con);
        }

        return modifiedSubscribers;
    }

    /**
     * Same paging scheme as removeVlinksFromSubs, but selects every subscriber with this giaddr
     * value and resets the property itself instead of a vlink tunable.
     */
    public List removeVlinksFromSubsAssignedToGiaddr(long customProperty) {
        SmDbConnection con = null;
        ResultSet rs = null;
        ArrayList modifiedSubscribers = new ArrayList();
        try {
            boolean isDebugEnable = logcat.isDebugEnabled();
            con = timelyOpConPool.get();
            short giaddrTunableIndex = getPropertyIndex(con, "giaddr", false);
            // Without a giaddr property no subscriber can carry one, so an empty list is returned.
            if (giaddrTunableIndex == -1)
                return modifiedSubscribers;
            short policy = -1;
            SubscriberData subsData = null;
            String domainName = null;
            String tunableName = null;
            int lclMaxSubscriberSearchSize = maxSubscriberSearchSize;
            String iter = "";
            String subsName = null;
            HashMap modifiedSubscribersMap = new HashMap();

            boolean toStop = false;
            // The counter is never reset between pages, so paging continues only while the running
            // total equals exactly one page size.
            int numOfRetreiveSubs = 0;
            if (isDebugEnable) {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("Remove vlinks related to subscribers with giaddr ");
                strBuff.append(customProperty);
                logcat.info(strBuff.toString());
            }
            while (!toStop) {
                tunableName = getTunableName((short)-1);

                rs = con.getSubsDataRelatedToCustomProperty(lclMaxSubscriberSearchSize, giaddrTunableIndex, 
                                        customProperty, iter);

                while (rs.next()) {
                    if (domainName == null) {
                        domainName = getDomainName(rs.getShort(1));
                    }
                    subsName = rs.getString(2);
                    subsData = (SubscriberData)modifiedSubscribersMap.get(subsName);
                    if (subsData == null) {
                        subsData = new SubscriberData();
                        subsData.domain = domainName;
                        subsData.name = subsName;
                        subsData.tunableNames = new String[] { tunableName };
                        subsData.tunableValues = new int[] { 0 };
                        numOfRetreiveSubs++;
                        modifiedSubscribers.add(subsData);
                        modifiedSubscribersMap.put(subsData.name, subsData);
                    }
                    else {
                        if (subsData.tunableNames == null) {
                            subsData.tunableNames = new String[] { tunableName };
                            subsData.tunableValues = new int[] { 0 };
                        }
                        else {
                            subsData.tunableNames = ArrayUtilities.mergeArrays(subsData.tunableNames, new String[] { tunableName });
                            subsData.tunableValues = ArrayUtilities.mergeArrays(subsData.tunableValues, new int[] { 0 });
                        }
                    }
                }
                rs.close();
                if (numOfRetreiveSubs == lclMaxSubscriberSearchSize)
                    iter = subsData.name;
                else
                    toStop = true;
            }
            // The property is reset only after every page has been read, for the same reason as in
            // removeVlinksFromSubs.
            con.modifySubscribersCustomProperty(0, giaddrTunableIndex, customProperty);
            con.commit();
            safeCloseNoPoolReturn(null, null, con, -1);
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return modifiedSubscribers; // get out of here quickly
        } finally {
            safeClose(rs, null, con);
        }
        return modifiedSubscribers;
    }

    /**
     * Rewrites the giaddr property from each old value to newGiaddrValue, committing after each
     * old value so earlier updates survive a later failure.
     */
    public void updateSubsGiaddrValue(long[] giaddrValue, long newGiaddrValue) {
        SmDbConnection con = null;
        if (giaddrValue == null || giaddrValue.length == 0) {
            logcat.info("calling to updateSubsGiaddrValue while giaddrValue[] is empty");
            return;
        }
        try {
            con = conPool.get();
            short giaddrPropIndexIndex = getPropertyIndex(con, "giaddr", false);
            if (giaddrPropIndexIndex == -1) {
                logcat.info("updateSubsGiaddrValue: could not find device index for giaddr, No subscribers were being created while VLM was running");
                return;
            }
            int numberOfModifiedSubs = 0,tmpModifiedResult = 0;
            Logger lclLogCat = logcat;
            for (int i=0; i < giaddrValue.length; i++) {
                tmpModifiedResult = con.modifySubscribersGiaddrProperty(giaddrValue[i], newGiaddrValue, giaddrPropIndexIndex);
                // A negative result signals a failed update; it is logged and excluded from the
                // total.
                if (tmpModifiedResult >= 0)
                    numberOfModifiedSubs = numberOfModifiedSubs + tmpModifiedResult;
                else
                    lclLogCat.warn("failed to changes subscriber's property value " + giaddrValue[i] + " to " + newGiaddrValue);
                con.commit();
                safeCloseNoPoolReturn(null, null, con, -1);
            }

            if (numberOfModifiedSubs > 0) {
                StringBuffer output = new StringBuffer();
                output.append("updateSubsGiaddrValue ");
                output.append(numberOfModifiedSubs);
                output.append(" subs where being update with new giaddr value: ");
                output.append(IPUtilities.ipLongToString(newGiaddrValue));
                lclLogCat.info(output.toString());
            }
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return; // get out of here quickly
        } finally {
            safeClose(null,null, con);
        }

    }

    public boolean setDeviceHostName(String deviceName, String hostName) {
        SmDbConnection con = null;
        try {
            con = conPool.get();
            short deviceIndex = getDeviceIndex(con, deviceName, false);
            if (deviceIndex == -1) {
                logcat.warn("deviceIndex: could not find device index for " + deviceName);
                return false;
            }
                
            con.modifyDeviceHostName(deviceIndex, hostName);
            con.commit();
            return true;
            
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return false; // get out of here quickly
        } finally {
            safeClose(null,null, con);
        }

    }

    private final void addVlinksIndecesToVlinkFreeIndecesTable(SmDbConnection con, int sceIndex, int vlinkMinValue,
                                          int vlinkMaxValue) throws SQLException {
        int sceOffset = 20;
        int sceMask = 0xFFF00000;
        // Both direction prefixes share the SCE prefix and differ only in bit 16.
        int upstreamVlinkIDUpstream = ((sceIndex << sceOffset) & sceMask)|0x00;
        int downstreamVlinkIDPreffix = ((sceIndex << sceOffset) & sceMask)|0x10000;
        long timestamp = System.currentTimeMillis();

        int vlinkUpstreamIdEntry, vlinkDownstreamIdEntry, priorityIdx = 0;
        // Each index in the inclusive range is freed for both directions with the same timestamp,
        // which rises by one per index so lower indexes are ordered first; e.g. min 1, max 3 gives
        // timestamps t, t+1, t+2.
        for (int i = vlinkMinValue; i <= vlinkMaxValue; i++) {
            vlinkUpstreamIdEntry = upstreamVlinkIDUpstream + i;
            vlinkDownstreamIdEntry = downstreamVlinkIDPreffix + i;
            con.pushFreeVlinkIndex(vlinkUpstreamIdEntry,timestamp + priorityIdx);
            con.pushFreeVlinkIndex(vlinkDownstreamIdEntry,timestamp + priorityIdx);
            priorityIdx++;
        }
    }

    private VLinkData.DeviceVLinks[] internalGetVlinksRange(String sce, String name, int numOfVlinks, boolean getNext) {
        SmDbConnection con = null;
        ResultSet rs = null;
        try {
            // One extra row is requested when getNext is set, presumably so the caller can tell
            // whether more vlinks follow; the total is still capped at maxSubscriberSearchSize.
            int vlinkNum = getNext ? (numOfVlinks + 1) : numOfVlinks;
            int max = Math.min(vlinkNum,maxSubscriberSearchSize);
            con = conPool.get();
            short sceIndex = getSceVlinkIndex(con, sce, false);
            if (sceIndex == -1) {
                throw new IllegalArgumentException(sce + " is unknown SCE name");
            }
            // A null name starts from the first vlink; otherwise listing resumes after the given
            // name.
            if (name == null) {
                rs = con.getVlinksRangeFirst(max, sceIndex);
            }
            else {
                rs = con.getVlinksRangeNext(max, name, sceIndex);
            }

            VLinkData.DeviceVLinks[] vlinks = collectVlinkNames(con, rs, getNext);
            con.commit();
            return vlinks;
        }
        catch(SQLException ex) {
            reportSQLException(ex, true, true);
        } finally {
            safeClose(rs,null,con);
        }
        // Reached only after an SQLException; an unknown SCE throws IllegalArgumentException
        // instead.
        return null;
    }

    private final boolean checkDeleteMappingsUpdateCount(int updateCount,Object mapping,
                                                         String name) {
        // An update count of -2 is treated as success, matching JDBC's Statement.SUCCESS_NO_INFO;
        // anything below 1 otherwise means the mapping was not found.
        if (updateCount < 1 && updateCount != -2) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("deleteMappings:: could not find mapping '"+mapping+
                          "' in subscriber "+name);
            }
            return false;
        }

        return true;
    }

    private final boolean checkUpdateLeaseUpdateCount(int updateCount,IpRange range,boolean ignoreUpdateErrors) {
        // A lease update must touch exactly one row, or report -2 (SUCCESS_NO_INFO); any other
        // count fails, with logging suppressed when ignoreUpdateErrors is set.
        if ((updateCount != 1) && (updateCount != -2)) {
            if (!ignoreUpdateErrors) {
                if (supportIPRanges) {
                    logcat.error("updateIPRangeLease:: could not update range "+range);
                }
                else {
                    logcat.error("updateIPRangeLease:: could not update mapping "+range);
                }
            }
            return false;
        }

        return true;
    }

}
