package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool conPool;

    protected SmDbConnectionPool timelyOpConPool;
    
    private HashMap sceVlinkNamesMap = new HashMap();

    private HashMap deviceNamesMap = new HashMap();

    public String[] getSubsRelatedToDevicePerDirection(long customProperty, String directionAsString,
            boolean isIntroducedSubscribers)
    {
        ArrayList result = new ArrayList();
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = conPool.get();
            short giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
            if (giaddrPropertyIndex != -1)
            {
                short direction = getTunableIndex(con, directionAsString, false);
                if (direction != -1)
                {
                    rs = con.getSubsListRelatedToDevicePerDirection(giaddrPropertyIndex,
                                                                    customProperty,
                                                                    direction,
                                                                    isIntroducedSubscribers);
                    while (rs.next())
                        result.add(rs.getString(1));
                }

            } else
                logcat.warn(
                            "could not find legal property index for giaddr");

        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            // null signals a database error, while an empty array means a missing index or no
            // matches.
            return null;
        } finally
        {
            safeClose(rs, null, con);
        }

        return (String[]) ((String[]) result.toArray(new String[result.size()]));
    }

    public String[] getSubsRelatedToDeviceWithoutTunables(long customProperty, boolean isIntroducedSubscribers)
    {

        ArrayList result = new ArrayList();
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = conPool.get();
            short giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
            short upDirection = getTunableIndex(con, "upVlinkId", false);
            short downDirection = getTunableIndex(con, "downVlinkId", false);
            // All three indices must resolve. Each one that is missing is logged separately below,
            // and an empty array is returned.
            if ((giaddrPropertyIndex != -1) && (upDirection != -1) && (downDirection != -1))
            {
                rs = con.getSubsRelatedToDeviceWithoutTunables(giaddrPropertyIndex,
                                                               customProperty,
                                                               upDirection,
                                                               downDirection,
                                                               isIntroducedSubscribers);
                while (rs.next())
                    result.add(rs.getString(1));

            } else
            {

                if (giaddrPropertyIndex == -1)
                    logcat.warn(
                                "could not find legal property index for giaddr");
                if (upDirection == -1)
                    logcat.warn(
                                "could not find legal tunable index for updirection");
                if (downDirection == -1)
                    logcat.warn(
                                "could not find legal tunable index for downdirection");
            }

        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
        }

        return (String[]) ((String[]) result.toArray(new String[result.size()]));
    }

    public String[] getSubscriberOnDevice(long customProperty, String[] directionAsString, String queryMode,
            String subscriberMode, boolean isIntroducedSubscribers)
    {
        ArrayList result = new ArrayList();
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = conPool.get();

            short giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
            if (giaddrPropertyIndex != -1)
            {

                // directionAsString must hold at least two entries: index 0 is up and index 1 is
                // down.
                short upDirection = getTunableIndex(con, directionAsString[0], false);
                short downDirection = getTunableIndex(con, directionAsString[1], false);

                if ((upDirection != -1) && (downDirection != -1))
                {
                    // Mode index 3 returns all subscribers and index 1 returns partial-vlink ones.
                    // Index 2 is split further by subscriber mode. Any other mode runs no query,
                    // and an empty array comes back.
                    if (VLinkConfiguration.SNMP_BG_QUERY_MODE[3].equals(queryMode))
                    {
                        rs = con.getAllSubsRelatedToDevice(giaddrPropertyIndex,
                                                           customProperty,
                                                           upDirection,
                                                           downDirection,
                                                           isIntroducedSubscribers);
                    } else if (VLinkConfiguration.SNMP_BG_QUERY_MODE[1].equals(queryMode))
                    {
                        rs = con.getPartialVlinkSubsRelatedToDevice(giaddrPropertyIndex,
                                                                    customProperty,
                                                                    upDirection,
                                                                    downDirection,
                                                                    isIntroducedSubscribers);
                    } else if (VLinkConfiguration.SNMP_BG_QUERY_MODE[2].equals(queryMode))
                    {
                        if ((subscriberMode != null)
                            && subscriberMode.equals(VLinkConfiguration.SNMP_BG_SUBS_MODE[1]))
                        {
                            rs = con.getDocsis2SubsRelatedToDevice(giaddrPropertyIndex,
                                                                   customProperty,
                                                                   upDirection,
                                                                   downDirection,
                                                                   isIntroducedSubscribers);
                        } else if ((subscriberMode != null)
                                   && subscriberMode.equals(VLinkConfiguration.SNMP_BG_SUBS_MODE[2]))
                        {
                            rs = con.getDocsis3SubsRelatedToDevice(giaddrPropertyIndex,
                                                                   customProperty,
                                                                   upDirection,
                                                                   downDirection,
                                                                   isIntroducedSubscribers);
                        } else
                        {
                            rs = con.getFullVlinkSubsRelatedToDevice(giaddrPropertyIndex,
                                                                     customProperty,
                                                                     upDirection,
                                                                     downDirection,
                                                                     isIntroducedSubscribers);
                        }

                    }
                    if (rs != null)
                    {
                        while (rs.next())
                            result.add(rs.getString(1));
                        logcat.debug("Subscriber list queried for " + queryMode + " for aliases " + customProperty
                                     + " :" + result.toString());
                    } else
                        logcat.debug("No Subscriber found which queried for " + queryMode + " for aliases "
                                     + customProperty);

                } else
                {

                    logcat.warn("could not find legal index for tunable "
                                + Arrays.toString(directionAsString));
                }

            } else
                logcat.warn(
                            "could not find legal property index for giaddr");

        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
        }

        return (String[]) ((String[]) result.toArray(new String[result.size()]));

    }

    /** Loads all vlinks and channels of the device into vlinkData, marked with the given status. **/
    private void getAllVlinksRelateToDevice(SmDbConnection con, ResultSet _rs, int deviceIndex, short ifStatus,
                                            VLinkData vlinkData) throws SQLException
    {

        // The passed-in result set is overwritten here and never closed by this method, so a
        // caller's own close of that variable does not release this query.
        _rs = con.getAllChannelsRelateToDevice(deviceIndex);

        VLinkData.DeviceVLinks deviceVlink = null;
        final int vlinkIdMask = 0x0000FFFF;
        int vlinkIndex;
        String vlinkName = null;
        DeviceChannel channel = null;

        while (_rs.next())
        {
            // The id column packs SCE and direction bits above the low 16 bits. Masking leaves
            // only the per-SCE vlink index, so the same index can appear once up and once down.
            vlinkIndex = _rs.getInt(1) & vlinkIdMask;

            vlinkName = _rs.getString(2);

            // Rows come one per channel. A vlink is created only on its first row, and later rows
            // with the same name only add their channel to it.
            deviceVlink = vlinkData.getVlinkByName(vlinkName);

            if (deviceVlink == null)
            {
                deviceVlink =
                        new VLinkData.DeviceVLinks(vlinkName,
                                                   _rs.getShort(4),
                                                   _rs.getLong(5),
                                                   con.byteArrayToInt(_rs.getBytes(3)),
                                                   _rs.getInt(6),
                                                   deviceIndex,
                                                   vlinkIndex);
                vlinkData.insertVlink(deviceVlink, ifStatus);
            }

            channel =
                    new DeviceChannel(deviceIndex, _rs.getInt(7), vlinkIndex, _rs.getString(8), _rs.getShort(9),
                            _rs.getString(12), _rs.getLong(10), _rs.getLong(11), ifStatus);

            deviceVlink.addChannel(channel);

        }

        return;
    }

    public boolean getAllVlinksRelateToDevice(String deviceName, VLinkData vlinkData)
    {

        SmDbConnection con = null;
        int deviceIndex;
        String giaddr;
        ResultSet rs = null;
        ResultSet rsChannel = null;

        try
        {
            con = timelyOpConPool.get();
            deviceIndex = getDeviceIndex(con, deviceName, false);

            if (deviceIndex == -1)
            {
                logcat.debug(
                             "getAllVlinksRelateToDevice: could not find device index for " + deviceName);

                return false;
            }

            rs = con.getDevice(deviceIndex);
            StringTokenizer strToken;

            if (rs.next())
            {
                giaddr = rs.getString(2);
                if (giaddr != null)
                {
                    // giaddr holds several aliases separated by ';'. Empty tokens are skipped by
                    // StringTokenizer, so ";;a" yields only "a".
                    strToken = new StringTokenizer(giaddr, ";");
                    while (strToken.hasMoreTokens())
                    {
                        vlinkData.addGiaddr(strToken.nextToken());
                    }
                }
                vlinkData.setUpBwFactor(rs.getShort(3));
                vlinkData.setDownBwFactor(rs.getShort(4));
                vlinkData.setDeviceIndex(deviceIndex);
            }
            rs.close();
            // Status 0 marks these vlinks as loaded for an active device, while removeSceFromVLM
            // loads them with 2.
            getAllVlinksRelateToDevice(con, rs, deviceIndex, (short) 0, vlinkData);
            con.commit();
        }

        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return false;
        } finally
        {
            safeClose(rs, null, con);
            safeClose(rsChannel, null, null);

        }

        return true;
    }

    public int getNumOfVlinksRelateToDevice(String deviceName, short direction)
    {
        SmDbConnection con = null;
        int deviceIndex;
        ResultSet rs = null;

        try
        {
            con = conPool.get();
            deviceIndex = getDeviceIndex(con, deviceName, false);

            if (deviceIndex == -1)
            {
                logcat.debug(
                             "getAllVlinksRelateToDevice: could not find device index for " + deviceName);

                return -1;
            }

            rs = con.getNumberOfVlinks(deviceIndex, direction);
            int count = -1;
            if (rs.next())
            {
                count = rs.getInt(1);
                // The count query is expected to return a single row. Extra rows are only logged,
                // and the first value is kept.
                if (rs.next())
                {
                    logcat.warn(
                                "getNumOfVlinksRelateToDevice(): more than a single result");
                }
            } else
            {
                // When no row comes back, -1 is returned even though the commit still runs.
                logcat.warn(
                            ("getNumOfVlinksRelateToDevice(): could not query number of vlinks in related to ")
                                    + deviceName);
            }

            con.commit();
            return count;
        }

        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return -1;
        } finally
        {
            safeClose(rs, null, con);

        }

    }

    public int countFreeVlinksRelatedToSce(String sceName, short direction)
    {

        SmDbConnection con = null;
        ResultSet rs = null;
        int count = 0;
        try
        {
            con = timelyOpConPool.get();

            short sceIndex = getSceVlinkIndex(sceName, false);

            // -1 is the not-found marker here, the same value the SQL failure path returns, so a
            // caller cannot tell the two apart.
            if (sceIndex == -1)
                return -1;

            SceObject sceObj = SceContainer.getInstance().getSceObject(sceName);

            int minVlinkValidIndex = sceObj.getMinValidVlinkIndexInSce();
            int maxVlinkValidIndex = sceObj.getMaxValidVlinkIndexInSce();

            // Bit layout used by this method: the SCE index sits in bits 20 to 31, bit 16 selects
            // direction (0 for up, 1 for down), and the low 16 bits hold the vlink index. Example:
            // sceIndex 3, down, vlink 7 gives (3 << 20) | 0x10000 | 7 = 0x00310007.
            final short sceOffset = 20;// where SCE ID starts within vlinkId.
            final int vlinkIdMask = 0x0000FFFF, sceMask = 0xFFF00000;
            int minVlinkVal = minVlinkValidIndex & vlinkIdMask;
            int maxVlinkVal = maxVlinkValidIndex & vlinkIdMask;

            // Only the low 12 bits of sceIndex survive the shift and mask, so an index above 4095
            // wraps onto another SCE's range.
            int sceValWithOffset = (sceIndex << sceOffset) & sceMask;
            int upstreamVlinkIDPreffix = sceValWithOffset | 0;
            // Both bounds share one prefix, so the query range never leaves this SCE and
            // direction. Min and max are masked to 16 bits first so they cannot spill into the
            // direction or SCE bits.
            int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;
            int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;
            int downstreamVlinkIDPreffix = sceValWithOffset | 0x10000;
            int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;
            int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;

            final short directionUp = 0, directionDown = 1, markAsDeleted = 4;
            // Any direction other than 0 is counted as downstream, not only the value 1.
            if (direction == directionUp)
            {
                rs = con.getNumberOfFreeChannelsRelatedToSce(minUpstreamVlinkValue, maxUpstreamVlinkValue);

                // Each row holds a partial count and all rows are summed. No rows gives 0, not -1.
                while (rs.next())
                    count += rs.getInt(1);
                rs.close();
            } else
            {
                rs =
                        con.getNumberOfFreeChannelsRelatedToSce(minDownstreamVlinkValue, maxDownstreamVlinkValue);

                while (rs.next())
                    count += rs.getInt(1);
                rs.close();
            }

            con.commit();
        }

        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return -1;
        } finally
        {
            safeClose(rs, null, con);
        }

        return count;
    }

    public ArrayList[] getAllChannelsAssociatedToSCE(String sceName)
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        ArrayList[] bothStreamCI = new ArrayList[2];
        ArrayList upStreamCI = new ArrayList();
        ArrayList downStreamCI = new ArrayList();
        int count = 0;
        try
        {
            con = timelyOpConPool.get();

            short sceIndex = getSceVlinkIndex(sceName, false);

            if (sceIndex == -1)
                return null;

            rs = con.getChannelIndicesAssociatedToSce(sceName, 0);

            while (rs.next())
                upStreamCI.add(rs.getInt(1));
            rs.close();
            rs = con.getChannelIndicesAssociatedToSce(sceName, 1);
            while (rs.next())
                downStreamCI.add(rs.getInt(1));
            bothStreamCI[0] = upStreamCI;
            bothStreamCI[1] = downStreamCI;
            rs.close();
            con.commit();
        } catch (SQLException ex)
        {

            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
        }
        return bothStreamCI;
    }

    public boolean getAllFreeVlinksRelatedToSce(String sceName, VLinkData vlinkData, int minVlinkValidIndex,
            int maxValidVlinkIndexInSce, boolean isLogAll)
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        try
        {
            con = timelyOpConPool.get();

            short sceIndex = getSceVlinkIndex(sceName, false);

            int maxIndex = maxValidVlinkIndexInSce;

            if (sceIndex == -1)
                return false;

            SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);

            // Same vlinkId layout as in countFreeVlinksRelatedToSce: SCE in bits 20 and up, bit 16
            // for direction, vlink index in the low 16 bits.
            final short sceOffset = 20;// where SCE ID starts within vlinkId.
            final int vlinkIdMask = 0x0000FFFF, sceMask = 0xFFF00000;
            int minVlinkVal = minVlinkValidIndex & vlinkIdMask;
            int maxVlinkVal = maxIndex & vlinkIdMask;

            int sceValWithOffset = (sceIndex << sceOffset) & sceMask;
            int upstreamVlinkIDPreffix = sceValWithOffset | 0;
            int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;
            int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;
            int downstreamVlinkIDPreffix = sceValWithOffset | 0x10000;
            int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;
            int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;

            final short directionUp = 0, directionDown = 1, markAsDeleted = 4;

            rs = con.getAllFreeChannelsRelatedToSce(minUpstreamVlinkValue, maxUpstreamVlinkValue);

            VLinkData.DeviceVLinks deviceVlink = null;
            // Free vlinks are named "<direction>_<index>", for example "0_12" for upstream vlink
            // 12. The names of the two directions therefore never collide.
            String name, namePrefix = directionUp + "_";
            int vlinkIndex;

            while (rs.next())
            {
                vlinkIndex = rs.getInt(1);
                // Only the low 16 bits are kept, so the stored index and the ignore-list lookup
                // both use the per-SCE vlink number, not the full id.
                vlinkIndex = vlinkIndex & vlinkIdMask;
                // With no SCE object registered, no ignore list applies and every free vlink is
                // inserted.
                if (sceObject != null)
                {
                    if (sceObject.getIgnoreUpVlinkIds().contains(vlinkIndex))
                        continue;
                }
                name = namePrefix + vlinkIndex;
                deviceVlink = new VLinkData.DeviceVLinks(name, directionUp, vlinkIndex);
                deviceVlink.addLegacyChannel(new DeviceChannel(name, vlinkIndex, vlinkIndex));
                // Free vlinks are inserted with status 4, unlike device vlinks, which are loaded
                // with status 0 or 2.
                vlinkData.insertVlink(deviceVlink, markAsDeleted);
            }
            rs.close();
            rs = con.getAllFreeChannelsRelatedToSce(minDownstreamVlinkValue, maxDownstreamVlinkValue);

            namePrefix = directionDown + "_";

            while (rs.next())
            {
                vlinkIndex = rs.getInt(1);
                vlinkIndex = vlinkIndex & vlinkIdMask;
                if (sceObject != null)
                {
                    if (sceObject.getIgnoreDownVlinkIds().contains(vlinkIndex))
                        continue;
                }
                name = namePrefix + vlinkIndex;
                deviceVlink = new VLinkData.DeviceVLinks(name, directionDown, vlinkIndex);
                deviceVlink.addLegacyChannel(new DeviceChannel(name, vlinkIndex, vlinkIndex));
                vlinkData.insertVlink(deviceVlink, markAsDeleted);
            }
            con.commit();
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return false;
        } finally
        {
            safeClose(rs, null, con);
        }

        return true;
    }

    public VLinkData[] removeSceFromVLM(String sceName)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        ResultSet rs1 = null;
        ArrayList vlinkDataArray = new ArrayList();
        try
        {
            HashSet deleteDevice = new HashSet();
            Short value;
            short sceIndex;
            int deviceIndex;
            VLinkData vlinkData = null;
            StringTokenizer strToken = null;
            String giaddToken = ";";
            short lclDeleteStatus = 2;
            int sceOffset = 20;// where SCE ID starts within vlinkId.
            int channelIdMask = 0x0000FFFF, sceMask = 0xFFF00000;
            String aliases;
            sceIndex = this.getSceVlinkIndex(con, sceName, false);
            rs = con.getAllDevicesRelatedoSce(sceIndex);
            aliases = null;
            /** initialize all VLinkData related to the SCE **/
            while (rs.next())
            {
                vlinkData = new VLinkData();
                vlinkDataArray.add(vlinkData);
                deviceIndex = rs.getInt(1);
                deleteDevice.add(new Short((short) deviceIndex));
                vlinkData.setDeviceName(getDeviceNames((short) deviceIndex));
                aliases = rs.getString(2);
                if (aliases != null)
                {
                    strToken = new StringTokenizer(aliases, giaddToken);
                    while (strToken.hasMoreTokens())
                    {
                        vlinkData.addRemovedGiaddrChange(strToken.nextToken());
                    }
                }
                // Each device's vlinks are read with status 2 before its rows are removed, so the
                // returned VLinkData still describes what was deleted.
                getAllVlinksRelateToDevice(con, rs1, deviceIndex, (short) 2, vlinkData);

                if (rs1 != null)
                    rs1.close();
                // Device data is deleted inside the loop while rs is still open on the device
                // list, and it all relies on the single commit below.
                removeDeviceDataFromDB(con, deviceIndex);
            }

            int maxVlinkValidIndex = getMaxValidChannelIndexInSce(con, sceIndex);
            // The upstream range starts at vlink 1 rather than 0 and ends at the SCE's highest
            // valid index. For example, sceIndex 2 with max 100 covers 0x00200001 to 0x00200064.
            int channelMinValue = ((sceIndex << sceOffset) & sceMask)
                    | 1;
            int channelMaxValue = ((sceIndex << sceOffset) & sceMask)
                    | (0 | (maxVlinkValidIndex & channelIdMask));

            /** remove all free vlinks in the SCE **/
            con.deleteAllFreeVlinkIndex(channelMinValue, channelMaxValue);

            // The same span is used for downstream with bit 16 set, for example 0x00210001 to
            // 0x00210064.
            channelMinValue =
                    ((sceIndex << sceOffset) & sceMask) | 0x10001;
            channelMaxValue =
                    ((sceIndex << sceOffset) & sceMask)
                            | (0x10000 | (maxVlinkValidIndex & channelIdMask));

            /** remove all free vlinks in the SCE **/
            con.deleteAllFreeVlinkIndex(channelMinValue, channelMaxValue);

            con.deleteDeviceSceStatement(sceIndex);
            // All deletes above form one transaction. A SQLException before this point leaves the
            // caches untouched.
            con.commit();
            Iterator iter = deleteDevice.iterator();
            HashMap lclDeviceNamesMap = deviceNamesMap;

            while (iter.hasNext())
            {
                value = (Short) iter.next();
                // deviceNamesMap is keyed both ways, index to name and name to index, so both
                // entries are removed. The index key is a Short built from the truncated int.
                String name = (String) lclDeviceNamesMap.remove(value);
                lclDeviceNamesMap.remove(name);
            }
            short shortSceIndex = sceIndex;
            // The SCE cache is also keyed both ways. The name must be looked up before the index
            // entry is removed.
            sceVlinkNamesMap.remove(getSceVlinkNames(shortSceIndex));
            sceVlinkNamesMap.remove(new Short(shortSceIndex));
        } catch (SQLException except)
        {
            // On failure this still returns whatever VLinkData was collected before the error, not
            // null.
            reportSQLException(except);
        } finally
        {
            safeClose(rs, null, con);
            safeClose(rs1, null, null);
        }
        return (VLinkData[]) vlinkDataArray.toArray(new VLinkData[vlinkDataArray.size()]);
    }

    public void clearGiaddrPropertiesFromDB(String deviceIp)
    {

        SmDbConnection con = null;

        try
        {
            con = timelyOpConPool.get();
            final short giaddrPropIndex = getPropertyIndex(con, "giaddr", false);
            if (giaddrPropIndex == -1)
            {

                logcat.info("clearGiaddrPropertiesFromDB: could not find property index index for giaddr"
                            + ", No subscribers were being created while VLM was running");
                return;
            }

            // Clears only the giaddr property rows for this device, with the IP converted to its
            // numeric form.
            con.deleteAllPropertiesForDevice(IPUtilities.parseDottedIpToLong(deviceIp), giaddrPropIndex);
            con.commit();
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return;
        } catch (Throwable t)
        {
            logcat.error("Delete of the entries in the properties tables failed for deviceIp[" + deviceIp + "]",
                         t);
            return;
        } finally
        {
            safeClose(null, null, con);
        }
    }

}
