package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.SceData;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceChannelData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl
    implements DataRepository, DataRepositoryInterface
{
  private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

  /*-
   * Class members
   */

  protected SmDbConnectionPool conPool;
  protected SmDbConnectionPool timelyOpConPool;
  static int maxVLinksSearchSize = 1000;

  /**
   * Get next free channel index on DB.
   *
   * @param con
   * @param minChannelValue
   * @param maxChannelValue
   * @param channelIdMask
   * @param channelName
   * @param isUpstream
   * @param sceName
   * @param vlmLogger
   * @param deviceName
   * @param sceIndex
   * @param isLogAll
   * @return the masked channel index, or -1 in case no free index was found
   * @throws SQLException
   */
  private int getNextFreeChannelIndex(SmDbConnection con, int minChannelValue, int maxChannelValue,
      int channelIdMask, String channelName, boolean isUpstream, String sceName, String vlmLogger, String deviceName,
      short sceIndex, boolean isLogAll)
      throws SQLException
  {
    ResultSet rs;
    // The SCE object is dereferenced with no null check below, so sceName must name an SCE known
    // to SceContainer.
    SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);
    String ignoreIndex = null;

    //Constants for manipulating give back indices
    int vlinkMask = 0xFFFF;
    int downStreamDirection = 1 << 16;
    int upStreamDirection = 0;
    int sceOffset = 20;
    // Bit-field layout of a full vlink index: SE index in bits 20-31, direction in bit 16 (1 =
    // downstream, 0 = upstream), logical index in the low 16 bits. Example: sceIndex 3,
    // downstream, logical 5 gives (3 << 20) | (1 << 16) | 5 = 0x310005.
    int sceMask = -(1 << 20);
    // The shift can carry SE index bits above bit 31 out of the int, and the mask drops anything
    // below bit 20, so only the low 12 bits of sceIndex survive.
    int sceIndexPreffixValue = (sceIndex << sceOffset) & sceMask;

    // Collects the comma-separated list of full vlink indices that this SE marks to be skipped in
    // the chosen direction; only the ids of the requested direction are used.
    StringBuilder sb = new StringBuilder();
    if (isUpstream)
    {
      if (!sceObject.getIgnoreUpVlinkIds().isEmpty())
      {
        for (Integer i : sceObject.getIgnoreUpVlinkIds())
        {
          //Needs to manipulate vlink-index to be from the format <SE>.<direction>.<logical-index>
          sb.append(sceIndexPreffixValue | upStreamDirection | (i & vlinkMask));
          sb.append(",");
        }

        // The trailing comma is cut off before the list is passed on; this path is taken only when
        // the list is non-empty, so the substring never runs on an empty builder.
        rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue, sb.substring(0, sb.length() - 1));
      }
      else
      {
        rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue);
      }
    }
    else
    {
      if (!sceObject.getIgnoreDownVlinkIds().isEmpty())
      {
        for (Integer i : sceObject.getIgnoreDownVlinkIds())
        {
          //Needs to manipulate vlink-index to be from the format <SE>.<direction>.<logical-index>
          sb.append(sceIndexPreffixValue | downStreamDirection | (i & vlinkMask));
          sb.append(",");
        }

        rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue, sb.substring(0, sb.length() - 1));
      }
      else
      {
        rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue);
      }
    }

    //process result rs
    try
    {
      // No row means no free index in [minChannelValue, maxChannelValue] for this direction and
      // SE; the failure is logged to the user log and -1 is returned.
      if (!rs.next())
      {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Failed to allocate channel index for interface ");
        strBuf.append(channelName);
        strBuf.append(" due to lack of channel ");
        strBuf.append(isUpstream ? "upstream" : "downstream");
        strBuf.append(" resources in SE ");
        strBuf.append(sceName);
        UserLog.error(vlmLogger, strBuf.toString());
        return -1;
      }

      int channelId = rs.getInt(1);
      if (isLogAll)
      {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Create channel " + channelName);
        // The user-facing log shows the masked id, while the full database key is added only to
        // the internal log.
        strBuf.append(" with id " + (channelId & channelIdMask));
        strBuf.append(", on device " + deviceName);
        UserLog.info(vlmLogger, strBuf.toString(), false);
        strBuf.append("; vlink key-" + channelId);
        logcat.info(strBuf.toString());
      }

      // The chosen index is removed from the free pool before returning, so a second call on the
      // same connection will not hand it out again.
      con.deleteFreeVlinkIndex(channelId);

      //Convert to add vlink-index only - we want to return a value of the form <up-down-indication><logical-index (16 bits)> that only unique
      //regarding direction and not SE like the vlink-index in the database
      channelId = (channelId & channelIdMask);

      return channelId;
    }
    finally
    {
      // The result set is closed even on the -1 return or on an exception; the connection stays
      // open because it belongs to the caller.
      safeClose(rs, null, null);
    }
  }

  /**
   * Aliases go only to the internal log; the user log gets name, IP and bandwidth factors.
   */
  private void printAddDeviceToVlm(boolean isLogAll, String deviceName, String deviceIp, short upBwFactor, short downBwFactor,
      String aliases)
  {
    // compose command output

    if (isLogAll)
    {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("Add device to VLM ");
      strBuf.append(deviceName);
      strBuf.append(", Device IP ");
      strBuf.append(deviceIp);
      strBuf.append(" up factor=");
      strBuf.append(upBwFactor);
      strBuf.append(" down factor=");
      strBuf.append(downBwFactor);

      UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString(), false);
      strBuf.append(" aliases=");
      strBuf.append(aliases);
      logcat.info(strBuf.toString());
    }
  }

  private int getMaxValidChannelIndexInSce(SmDbConnection con, int sceIndex)
      throws SQLException
  {
    ResultSet rs = null;
    int retVal = -1;
    try
    {
      rs = con.getMaxValidVlinkIndexInSce(sceIndex);
      // The result of next() is not checked, so the query is expected to always return one row;
      // retVal stays -1 only if no value is read before an exception.
      rs.next();
      retVal = rs.getInt(1);
      rs.close();
    }
    finally
    {
      safeClose(rs, null, null);
    }

    return retVal;
  }

  /**
   * Returns true if the ';'-separated aliases from the DB differ from the device's giaddr array in
   * either direction. When vlinkData is non-null each added and removed giaddr is also recorded on
   * it. Example: DB "a;b;", new {b,c} gives added c, removed a.
   */
  private boolean compareDeviceAliasModification(String currentAliases, VLinkData.DeviceIndices deviceIndices,
      VLinkData vlinkData)
  {
    HashSet dbGiaddSet = new HashSet();
    boolean giaddrWasModified = false;
    StringTokenizer strToken = new StringTokenizer(currentAliases, ";");
    while (strToken.hasMoreTokens())
    {
      dbGiaddSet.add(strToken.nextToken());
    }

    // compute difference
    String[] giaddrList = deviceIndices.getGiaddrArray();
    for (int i = 0; i < giaddrList.length; i++)
    {
      // Removing matches from the DB set leaves only the giaddrs that are in the DB but not in the
      // new list, which the loop below reports as removed.
      if (!dbGiaddSet.remove(giaddrList[i]))
      {
        // the giaddr exists in the new list and not in DB, record the change
        if (vlinkData != null)
        {
          vlinkData.addAddGiaddrChange(giaddrList[i]);
        }
        giaddrWasModified = true;
      }
    }

    Iterator iter = dbGiaddSet.iterator();
    while (iter.hasNext())
    {
      // The iterator is advanced only inside this branch, so with a null vlinkData the loop never
      // moves past a non-empty set.
      if (vlinkData != null)
      {
        // record each giaddr that exists in DB only as removed
        vlinkData.addRemovedGiaddrChange(iter.next().toString());
      }

      giaddrWasModified = true;
    }

    return giaddrWasModified;
  }

  /**
   * Get the number of devices in DB.
   * @return the number of devices, or -1 if it could not be queried
   */
  public int getNumberOfDevices()
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = conPool.get();
      rs = con.getNumberOfDevices();
      // -1 is kept when the query returns no row, so callers cannot tell an empty reply from a
      // failed query.
      int count = -1;
      if (rs.next())
      {
        count = rs.getInt(1);
        if (rs.next())
        {
          logcat.warn("getNumberOfDevices(): more than a single result");
        }
      }
      else
      {
        logcat.warn("getNumberOfDevices(): could not query number of devices in db ");
      }
      con.commit();
      return count;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return -1;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get all devices in DB.
   * @return
   */
  public HashMap getAllDevices()
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      // Uses the timely-operation pool, unlike the count query above.
      con = timelyOpConPool.get();
      rs = con.getAllDevices();
      HashMap deviceMap = new HashMap();
      VLinkData.DeviceIndices deviceIndices = null;
      while (rs.next())
      {
        deviceIndices =
            new VLinkData.DeviceIndices(//
                getSceVlinkNames(rs.getShort(3)), // SCE vlink name
                getDeviceNames(rs.getShort(1)), // The device name
                rs.getString(8),
                rs.getString(2),
                rs.getShort(4), // up bw factor
                rs.getShort(5), // down bw factor
                IPUtilities.ipLongToString(rs.getLong(7)), // device IP
                rs.getShort(6));// device channel property
        // Devices are keyed by name; a later row with the same name replaces the earlier one.
        deviceMap.put(deviceIndices.getName(), deviceIndices);
      }
      con.commit();
      return deviceMap;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get all device SCE name list from DB.
   * @return a map of SCE name to SCE data.
   */
  public Map<String, SceData> getAllDeviceSces()
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    Map<String, SceData> sceList = new HashMap<String, SceData>();
    try
    {
      con = conPool.get();
      rs = con.getAllDeviceSces();
      int count = -1;
      SceData sceData = null;
      while (rs.next())
      {
        sceData = new SceData(rs.getInt(1), // sce index
            rs.getString(2), // sce name
            rs.getInt(3));
        // Keyed by SCE name, so duplicate names keep only the last row.
        sceList.put(rs.getString(2), sceData);
      }
      con.commit();
      return sceList;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      // On failure an empty map is returned, not null, unlike the device queries.
      return new HashMap<String, SceData>();
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get all devices related to the given SCE.
   * @param sceName
   * @return
   */
  public VLinkData.DeviceIndices[] getAllDevicesRelateToSce(String sceName)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = timelyOpConPool.get();
      if (sceName != null)
      {
        // The related-devices query has no SCE column, so column positions differ by one from the
        // all-devices query used when sceName is null; the two loops below read different columns
        // for that reason.
        rs = con.getAllDevicesRelatedoSce(getSceVlinkIndex(con, sceName, false));
      }
      else
      {
        rs = con.getAllDevices();
      }
      LinkedList deviceList = new LinkedList();
      VLinkData.DeviceIndices deviceIndices = null;
      if (sceName != null)
      {
        while (rs.next())
        {
          deviceIndices = new VLinkData.DeviceIndices(//
              sceName, // SCE vlink name
              getDeviceNames((short) rs.getInt(1)), // The device name
              rs.getString(7),
              rs.getString(2),
              rs.getShort(3), // up bw factor
              rs.getShort(4), // down bw factor
              IPUtilities.ipLongToString(rs.getLong(6)), // DeviceIp IP
              rs.getShort(5));// device channel property
          deviceList.add(deviceIndices);
        }
      }
      else
      {
        while (rs.next())
        {
          deviceIndices =
              new VLinkData.DeviceIndices(//
                  getSceVlinkNames(rs.getShort(3)), // SCE vlink name
                  getDeviceNames((short) rs.getInt(1)), // The device name
                  rs.getString(8),
                  rs.getString(2),
                  rs.getShort(4), // up bw factor
                  rs.getShort(5), // down bw factor
                  IPUtilities.ipLongToString(rs.getLong(7)), // DeviceIp IP
                  rs.getShort(6));// device channel property
          deviceList.add(deviceIndices);
        }
      }
      con.commit();
      return (VLinkData.DeviceIndices[]) deviceList.toArray(new VLinkData.DeviceIndices[deviceList.size()]);
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get device by device name.
   * @param deviceName
   * @return
   */
  public VLinkData.DeviceIndices getDevice(String deviceName)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = timelyOpConPool.get();
      // The connection is taken before the null check; it is still released by the finally block
      // on early return.
      if (deviceName == null)
      {
        return null;
      }
      // No -1 check here; an unknown device name goes straight into the device query.
      short deviceIndex = getDeviceIndex(con, deviceName, false);
      rs = con.getDevice(deviceIndex);
      VLinkData.DeviceIndices deviceIndices = null;
      if (rs.next())
      {
        deviceIndices =
            new VLinkData.DeviceIndices(//
                getSceVlinkNames((short) rs.getInt(1)), // SCE vlink name
                deviceName, // The device name
                rs.getString(2),
                rs.getString(2),
                rs.getShort(3), // up bw factor
                rs.getShort(4), // down bw factor
                IPUtilities.ipLongToString(rs.getLong(6)), // device IP
                rs.getShort(5));// device channel property
      }
      // Returns null when the device has no row; there is no commit on this path.
      return deviceIndices;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get the vlink list associated with the given device.
   * @param deviceName
   * @param direction
   * @return
   */
  public ArrayList getDeviceVlinkList(String deviceName, int direction)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = timelyOpConPool.get();
      if (deviceName == null)
      {
        return new ArrayList(0);
      }
      short deviceIndex = getDeviceIndex(con, deviceName, false);
      // -1 means the device name is not in the DB; an empty list is returned instead of querying.
      if (deviceIndex == -1)
      {
        return new ArrayList(0);
      }
      rs = con.getDeviceVlinks(deviceIndex, direction);
      ArrayList vlinkList = new ArrayList();
      while (rs.next())
      {
        // Each entry is a two-element array taken from the first two columns of the row.
        vlinkList.add(new Integer[]
        {
          new Integer(rs.getInt(1)), new Integer(rs.getInt(2))
        });
      }
      con.commit();
      return vlinkList;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return new ArrayList();
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get the vlink list within the given range.
   * @param sceName the SCE name
   * @param firstName  the seed Vlink name
   * @param numOfSubscribers the number of vlinks that will be found
   * @return returns vlink list within the given range.
   */
  public VLinkData.DeviceVLinks[] getVlinksRange(String sceName, String firstName, int numOfSubscribers)
  {
    return internalGetVlinksRange(sceName, firstName, numOfSubscribers, false);
  }

  /**It gets vlinks bulk starting from lastBulkEnd and not including it.
   *
   * @param sceName
   * @param lastBulkEnd
   * @param numOfSubscribers
   * @return
   */
  public VLinkData.DeviceVLinks[] getVlinksInRange(String sceName, String lastBulkEnd, int numOfSubscribers)
  {
    // The bulk start is excluded only when a previous bulk end is given; a null start behaves like
    // a first range query.
    return internalGetVlinksRange(sceName, lastBulkEnd, numOfSubscribers, lastBulkEnd != null);
  }

  /**
   * It gets vlinks bulk starting from lastBulkEnd and not including it. The bulk will consists only from names with 'prefix'.
   * @param sceName
   * @param lastBulkEnd
   * @param maxNumOfVlinks
   * @param prefix
   * @return
   */
  public VLinkData.DeviceVLinks[] getVlinksPrefix(String sceName, String lastBulkEnd, int maxNumOfVlinks, String prefix)
  {
    String vlinkPattern = null;
    if (prefix != null)
    {
      // Turns the prefix into a SQL LIKE pattern; a null prefix leaves the pattern null.
      vlinkPattern = prefix + '%';
    }

    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      // The bulk size is capped at maxVLinksSearchSize (1000) whatever the caller asks for.
      int max = Math.min(maxNumOfVlinks, maxVLinksSearchSize);
      con = conPool.get();
      short sceIndex = getSceVlinkIndex(con, sceName, false);
      if (sceIndex == -1)
      {
        // This exception is not a SQLException, so it is not caught below and reaches the caller;
        // the connection is still released by finally.
        throw new IllegalArgumentException(sceName + " is unknown SCE name");
      }

      if (lastBulkEnd == null)
      {
        rs = con.getVlinksRangePrefixFirst(max, vlinkPattern, sceIndex);
      }
      else
      {
        rs = con.getVlinksRangePrefixNext(max, lastBulkEnd, vlinkPattern, sceIndex);
      }

      VLinkData.DeviceVLinks[] vlinks = collectVlinkNames(con, rs, false);
      con.commit();
      return vlinks;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Get the channel name that matches the given parameters. An error is logged
   * for every additional match.
   */
  public String getChannelName(int channelIndex, short direction, String giaddr)
  {
    String giaddrVal = null;
    if (giaddr != null)
    {
      // Aliases are stored ';'-terminated, so this pattern matches the giaddr followed by ';'
      // anywhere in the stored string.
      giaddrVal = '%' + giaddr + ";%";
    }

    SmDbConnection con = null;
    ResultSet rs = null;
    String retVal = null;
    try
    {
      con = conPool.get();
      rs = con.getChannelName(channelIndex, direction, giaddrVal);
      // Only the first match is returned; every further row is logged as an error.
      if (rs.next())
      {
        retVal = rs.getString(1);
      }

      StringBuffer strBuf = null;
      Logger lclLogCat = logcat;
      while (rs.next())
      {
        strBuf = new StringBuffer();
        strBuf.append(rs.getString(1));
        strBuf.append(": Getting more than single channel name when index=" + channelIndex);
        strBuf.append(", direction=" + direction);
        strBuf.append(", giaddrVal=" + giaddrVal);
        lclLogCat.error(strBuf.toString());
      }
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }

    return retVal;
  }

  /**
   * @param vlinkIndex
   * @param deviceName
   * @param vlinkDirection
   * @param associateDirection
   * @return
   */
  public Object[] getAssociateVlinks(
      int vlinkIndex,
      String deviceName,
      short vlinkDirection,
      short associateDirection)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = conPool.get();
      short deviceIndex = getDeviceIndex(con, deviceName, false);
      if (deviceIndex == -1)
      {
        logcat.warn("getAssociateVlinks: could not find index for device " + deviceName);
        return null;
      }

      rs = con.getAssociateVlinks(vlinkIndex, deviceIndex, vlinkDirection, associateDirection);
      ArrayList relatedVlinks = new ArrayList();
      while (rs.next())
      {
        relatedVlinks.add(rs.getString(1));
      }

      // Unlike most queries here, there is no commit before returning.
      return relatedVlinks.toArray();
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Provides information given the name of the vlink. Returns all
   * vlinks that matches the name.
   * @param vlinkName
   * @return
   */
  public Object[] getVlinkData(String vlinkName)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = conPool.get();
      rs = con.getVlinkData(vlinkName);
      ArrayList retResult = handleGetVlinkDataResult(con, rs);

      return retResult.toArray();
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Provides information given the name of the channel.
   * 
   * @param channelName
   * @return
   */
  public Object[] getChannelVlinkData(String channelName)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = conPool.get();
      rs = con.getChannelVlinkData(channelName);
      ArrayList retResult = handleGetVlinkDataResult(con, rs);

      return retResult.toArray();
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Provides information about the vlinks of given id, direction and SCE name.
   * Query the DB.
   * @param vlinkId
   * @param direction
   * @param sceName
   * @return
   */
  public Object[] getVlinkData(int vlinkId, short direction, String sceName)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = conPool.get();
      short sceIndex = getSceVlinkIndex(con, sceName, false);
      if (sceIndex == -1)
      {
        // A 10-slot array with only slot 5 set stands in for a result when the SCE is unknown, so
        // callers get a message instead of an empty array.
        String[] vlinkData = new String[10];
        vlinkData[5] = "SCE " + sceName + " does not exist in VLM";

        return new Object[]
        {
          vlinkData
        };
      }
      rs = con.getVlinkData(vlinkId, direction, sceIndex);
      return handleGetVlinkDataResult(con, rs).toArray();

    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Provides information about the vlinks of given id, direction and vlink name.
   */
  public Object[] getVlinkDataByIndexAndName(int vlinkId, short direction, String vlinkname)
  {
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      con = conPool.get();
      rs = con.getVlinkDataByIndexAndName(vlinkId, direction, vlinkname);
      return handleGetVlinkDataResult(con, rs).toArray();
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }
  }

  /**
   * Builds one 10-slot array per vlink row: id at 0, device name at 1, direction at 2, speed at 3,
   * name at 6, legacy channels at 7, other channels at 8; slots 4, 5 and 9 stay null. Each channel
   * is a 5-slot array with id, name, PIR and CIR in 0-3.
   */
  private ArrayList handleGetVlinkDataResult(SmDbConnection con, ResultSet rs)
      throws SQLException
  {
    ArrayList result = new ArrayList();
    Object[] vlinkData = null;
    Object[] channelData = null;
    ResultSet channelRs = null;
    short arraySizeLocation = 10;
    short vlinkIdLocation = 0;
    short deviceNameLocation = 1;
    short directionLocation = 2;
    short ifSpeedLocation = 3;
    short vlinkNameLocation = 6;
    short legacyChannelLocation = 7;
    short wbChannelLocation = 8;
    short channelArraySize = 5;
    short channelDataIdLocation = 0;
    short channelNameLocation = 1;
    short channelPirLocation = 2;
    short channelCirLocation = 3;
    while (rs.next())
    {
      short deviceIndex = rs.getShort(2);
      int vlinkId = rs.getInt(1);
      short direction = rs.getShort(3);
      vlinkData = new Object[arraySizeLocation];
      vlinkData[vlinkIdLocation] = new Integer(vlinkId);
      vlinkData[deviceNameLocation] = getDeviceNames(deviceIndex);
      vlinkData[directionLocation] = new Short(direction);
      vlinkData[ifSpeedLocation] = new Long(rs.getLong(4));
      vlinkData[vlinkNameLocation] = rs.getString(5);

      //Legacy channel data will fill following vector
      vlinkData[legacyChannelLocation] = null;
      vlinkData[wbChannelLocation] = null;
      // The row is added before its channels are read, so if the channel query throws, the partly
      // filled array is already in the list.
      result.add(vlinkData);

      try
      {
        // A second result set is opened on the same connection while the outer one is still being
        // iterated; it is closed each pass in finally.
        channelRs = con.getChannelsRelatedToVlink(deviceIndex, vlinkId, direction);
        ArrayList legacyList = new ArrayList();
        ArrayList wbList = new ArrayList();
        while (channelRs.next())
        {
          short type = channelRs.getShort(3);
          channelData = new Object[channelArraySize];
          channelData[channelDataIdLocation] = new Integer(channelRs.getInt(1));
          channelData[channelNameLocation] = channelRs.getString(2);
          channelData[channelPirLocation] = new Long(channelRs.getLong(4));
          channelData[channelCirLocation] = new Long(channelRs.getLong(5));

          // check if legacy channel
          if (DeviceChannelData.isLegacyChannel(type))
          {
            legacyList.add(channelData);
          }
          else
          {
            wbList.add(channelData);
          }
        }
        vlinkData[legacyChannelLocation] = legacyList.toArray();
        vlinkData[wbChannelLocation] = wbList.toArray();
      }
      finally
      {
        if (channelRs != null)
        {
          safeClose(channelRs, null, null);
        }
      }
    }

    return result;
  }

  /**
   * Provides a list of subscriber names related to the given vlink index.
   * @param vlinkIndex
   * @param directionAsString
   * @param customProperty
   * @param lastBulkIndex
   * @param bulkNumOfVlinks
   * @param prefix
   * @return
   */
  public String[] getSubscribersRelatedToVlinks(//
      int vlinkIndex,
      String directionAsString,
      long customProperty,
      String lastBulkIndex,
      int bulkNumOfVlinks,
      String prefix)
  {
    ArrayList result = new ArrayList();
    SmDbConnection con = null;
    ResultSet rs = null;
    try
    {
      String vlinkPattern = null;
      if (prefix != null)
      {
        vlinkPattern = prefix + '%';
      }

      con = conPool.get();
      short giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
      // Without a giaddr property index no query is made and an empty array is returned.
      if (giaddrPropertyIndex != -1)
      {
        short direction = getTunableIndex(con, directionAsString, false);
        if (direction == -1)
        {
          logcat.warn("could not find legal index for tunable " + directionAsString);
        }
        else
        {
          // A null bulk start becomes the empty string, used as the lower bound for the first
          // bulk.
          String name = lastBulkIndex == null ? "" : lastBulkIndex;
          rs =
              con.getSubsListRelatedToVlinks(
                  bulkNumOfVlinks,
                  giaddrPropertyIndex,
                  customProperty,
                  direction,
                  vlinkIndex,
                  name,
                  vlinkPattern);
          while (rs.next())
          {
            result.add(rs.getString(1));
          }
        }
      }
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }

    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * Gets the list of subscriber names that are related to the given device. 
   * This method collects the subscribers yet the subscriber may be member 
   * of multiple queues/channels.
   * @param customProperty
   * @param directionAsString the tunable list in this from {up, down]
   * @param isIntroducedSubscribers a flag that indicates if to return the 
   * introduced subscribers. If the flag is false the not introduced subscribers 
   * are returned.
   * @return
   */
  public String[] getSubsRelatedToDevice(
      long customProperty,
      String[] directionAsString,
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
        // directionAsString must have at least two entries: index 0 is up and index 1 is down.
        short upDirection = getTunableIndex(con, directionAsString[0], false);
        short downDirection = getTunableIndex(con, directionAsString[1], false);
        // If either tunable is unknown the query is skipped and an empty array is returned.
        if (upDirection == -1 || downDirection == -1)
        {
          logcat.warn("could not find legal index for tunable " + Arrays.toString(directionAsString));
        }
        else
        {
          rs =
              con.getSubsListRelatedToDevice(
                  giaddrPropertyIndex,
                  customProperty,
                  upDirection,
                  downDirection,
                  isIntroducedSubscribers);
          while (rs.next())
          {
            result.add(rs.getString(1));
          }
        }
      }
      else
      {
        logcat.warn("could not find legal property index for giaddr");
      }
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
      return null;
    }
    finally
    {
      safeClose(rs, null, con);
    }

    return (String[]) result.toArray(new String[result.size()]);
  }

}
