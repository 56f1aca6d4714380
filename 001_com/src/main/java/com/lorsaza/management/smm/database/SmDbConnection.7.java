package com.lorsaza.management.smm.database;

import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Abstraction Layer */
public class SmDbConnection  implements DbConnectionInterface{

    private Connection con;
    private PreparedStatement getNumberOfFreeVlinkIndicesForSceStatement;
    private PreparedStatement getFreeChannelsRelatedToSceStatement;
    private PreparedStatement getFreeChannelIndexStatement;
    private PreparedStatement deleteFreeVlinkIndexStatement;
    private PreparedStatement deleteAllFreeVlinkIndexStatement;
    private PreparedStatement  addGiaddrValueStatement;
    private PreparedStatement  removeGiaddrValueStatement;
    private PreparedStatement deleteDeviceSceStatement;
    private PreparedStatement modifyDeviceHostNameStatement;
    private PreparedStatement updateMaxValidVlinkStatement;
    private PreparedStatement getDeviceStatement;
    private PreparedStatement getDeviceVlinksStatement;
    private PreparedStatement getDeviceAliasesStatement;
    private PreparedStatement modifyDeviceStatement;
    private PreparedStatement modifyDeviceEnhancedStatement;
    private PreparedStatement getSceIndexFromDeviceStatement;
    private PreparedStatement getAllDeviceScesStatement;
    private PreparedStatement getMaxNumberOfVlinksStatement;
    private PreparedStatement getAllDevicesRelatedoSceStatement;
    private PreparedStatement getNumberOfDevicesStatement;
    private PreparedStatement getNumberOfDevicesInSceStatement;
    private PreparedStatement getAllDevicesStatement;
    private PreparedStatement getNumberOfVlinksStatement;
    private PreparedStatement getAllChannelsRelateToDeviceStatement;
    private PreparedStatement deleteDeviceStatement;
    private PreparedStatement modifyDeviceNameStatement;
    private PreparedStatement deleteDeviceVlinkStatement;
    private PreparedStatement deleteVlinkStatement;
    private PreparedStatement modifyVlinkStatement;
    private PreparedStatement modifyVlinkNameStatement;
    private PreparedStatement getVlinksRangeFirstStatement;
    private PreparedStatement getVlinksRangeNextStatement;
    private PreparedStatement getVlinksRangePrefixFirstStatement;
    private PreparedStatement getVlinksRangePrefixNextStatement;
    private PreparedStatement getChannelNameStatement;
    private PreparedStatement getVlinkDataStatement;
    private PreparedStatement getChannelsVlinkDataStatement;
    private PreparedStatement getVlinkDataByIdStatement;
    private PreparedStatement getVlinkDataByIdForWBStatement;
    private PreparedStatement getChannelIndicesAssociatedToAnSCEStatement;
    private PreparedStatement getAssociateVlinkStatement;
    private PreparedStatement getChannelsRelatedToVlinkStatement;
    private PreparedStatement deleteChannelStatement;
    private PreparedStatement modifyChannelStatement;
    private PreparedStatement deleteChannelIndexStatement;
    
    /**
     * These are package-visible static fields, so changing them affects every connection. They are
     * read each time locking is switched, so a new value takes effect on the next switch.
     */
    static int secondsToWaitToDataStoreLevelLock = 60;
    static int secondsToWaitToRowLevelLock = 10;

    /** Sets the TimesTen data store lock level to 'DS'.
     */
    public void activateDataStoreLevelLocking() throws SQLException {
        Statement stmt = null;
        
        try {
            stmt = con.createStatement();

            // Set the lock level to DataStore (DS)
            stmt.execute("{CALL ttLockLevel ( 'DS' )}");

            // Wait 'secondsToWaitToDataStoreLevelLock' seconds for the DS lock before failing 
            stmt.execute("{CALL ttLockWait ( " + secondsToWaitToDataStoreLevelLock + " )}");
            
            // Check for warnings
            reportSQLWarning( stmt.getWarnings() );
            
            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /** Sets the TimesTen data store lock level back to 'Row'.
     */
    public void deactivateDataStoreLevelLocking() throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();

            // Wait 'secondsToWaitToRowLevelLock' seconds for a lock before failing 
            stmt.execute("{CALL ttLockWait ( " + secondsToWaitToRowLevelLock + " )}");
            
            // Set the lock level back to Row
            stmt.execute("{CALL ttLockLevel ( 'Row' )}");

            // Check for warnings
            reportSQLWarning( stmt.getWarnings() );

            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }


    /** Activates Low Memory Warnings */
    public void activateLowMemoryWarnings() throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.execute("{CALL ttWarnOnLowMemory (1, 1)}");
            
            reportSQLWarning( stmt.getWarnings() );

            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    /** Deactivates Low Memory Warnings */
    public void deactivateLowMemoryWarnings() throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.execute("{CALL ttWarnOnLowMemory (0, 0)}");
            
            reportSQLWarning( stmt.getWarnings() );

            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * The returned Statement belongs to the caller, who must close it.
     */
    public Statement createStatement() throws SQLException {
        Statement stmnt = con.createStatement();
        return stmnt;
    }
    
    /**
     * This bypasses executeUpdate and reports warnings directly. The affected row count is
     * discarded, so a missing row is not noticed.
     */
    final public void deleteDeviceSceStatement(int nameIndex) throws SQLException {
        deleteDeviceSceStatement.setInt(1,nameIndex);
        deleteDeviceSceStatement.executeUpdate();
        reportSQLWarning( deleteDeviceSceStatement.getWarnings());
    }

    final public int modifyDeviceHostName(int nameIndex, String hostName) throws SQLException {
        modifyDeviceHostNameStatement.setString(1,hostName);
        modifyDeviceHostNameStatement.setInt(2,nameIndex);
        return executeUpdate(modifyDeviceHostNameStatement);
    }

    final public int addGiaddrValue(int nameIndex, String giaddrValue) throws SQLException {
        addGiaddrValueStatement.setString(1,giaddrValue);
        addGiaddrValueStatement.setInt(2,nameIndex);
        return executeUpdate(addGiaddrValueStatement);
    }
    /**
     * The same value fills the first three markers, so the prepared update must reference the
     * giaddr value three times before the name index.
     */
    final public int removeGiaddrValue(int nameIndex, String giaddrValue) throws SQLException {
        removeGiaddrValueStatement.setString(1,giaddrValue);
        removeGiaddrValueStatement.setString(2,giaddrValue);
        removeGiaddrValueStatement.setString(3,giaddrValue);
        removeGiaddrValueStatement.setInt(4,nameIndex);
        return executeUpdate(removeGiaddrValueStatement);
    }
    /**
     * Parameter order is value first, then key, matching the update's SET before WHERE. The
     * returned row count is ignored.
     */
    final public void updateMaxValidVlink(int numOfVlinks, int nameIndex) throws SQLException {
        updateMaxValidVlinkStatement.setInt(1,numOfVlinks);
        updateMaxValidVlinkStatement.setInt(2,nameIndex);
        executeUpdate(updateMaxValidVlinkStatement);
    }
    public ResultSet getAllDeviceSces() throws SQLException{
        return executeQuery(getAllDeviceScesStatement);
    }
    public ResultSet getMaxValidVlinkIndexInSce(int nameIndex) throws SQLException{
        getMaxNumberOfVlinksStatement.setInt(1, nameIndex);
        return executeQuery(getMaxNumberOfVlinksStatement);
    }
    public ResultSet getAllDevicesRelatedoSce(int sceIndex)throws SQLException {
        getAllDevicesRelatedoSceStatement.setInt(1, sceIndex);
        return executeQuery(getAllDevicesRelatedoSceStatement);
    }
    public ResultSet getNumberOfDevices() throws SQLException {
        return executeQuery(getNumberOfDevicesStatement);
    }
    public ResultSet getNumberOfDevicesInSce(int sceIndex) throws SQLException {
        getNumberOfDevicesInSceStatement.setInt(1,sceIndex);
        return executeQuery(getNumberOfDevicesInSceStatement);
    }
    /**
     * The fetch size of 128 sets how many rows the driver may pull per round trip while the caller
     * pages through a block of at most bulkSize rows. The "Next" variants take the last vlink name
     * seen, so paging continues after it.
     */
    public ResultSet getVlinksRangeFirst(int bulkSize, short sceIndex)throws SQLException {
        getVlinksRangeFirstStatement.setInt(1, bulkSize);
        getVlinksRangeFirstStatement.setShort(2, sceIndex);
        getVlinksRangeFirstStatement.setFetchSize(128);
        return executeQuery(getVlinksRangeFirstStatement);
    }
    public ResultSet getVlinksRangeNext(int bulkSize, String vlinkName, short sceIndex)throws SQLException {
        getVlinksRangeNextStatement.setInt(1, bulkSize);
        getVlinksRangeNextStatement.setString(2, vlinkName);
        getVlinksRangeNextStatement.setShort(3, sceIndex);
        getVlinksRangeNextStatement.setFetchSize(128);
        return executeQuery(getVlinksRangeNextStatement);
    }
    public ResultSet getVlinksRangePrefixFirst(int bulkSize, String prefix, short sceIndex)throws SQLException {
        getVlinksRangePrefixFirstStatement.setInt(1, bulkSize);
        getVlinksRangePrefixFirstStatement.setString(2, prefix);
        getVlinksRangePrefixFirstStatement.setShort(3, sceIndex);
        getVlinksRangePrefixFirstStatement.setFetchSize(128);
        return executeQuery(getVlinksRangePrefixFirstStatement);
    }
    public ResultSet getVlinksRangePrefixNext(int bulkSize, String vlinkName, String prefix, short sceIndex)throws SQLException {
        getVlinksRangePrefixNextStatement.setInt(1, bulkSize);
        getVlinksRangePrefixNextStatement.setString(2, vlinkName);
        getVlinksRangePrefixNextStatement.setString(3, prefix);
        getVlinksRangePrefixNextStatement.setShort(4, sceIndex);
        getVlinksRangePrefixNextStatement.setFetchSize(128);
        return executeQuery(getVlinksRangePrefixNextStatement);
    }

    public ResultSet getChannelName(int channelIndex, short vlinkDirection, String giaddrVal)throws SQLException {
        getChannelNameStatement.setInt(1, channelIndex);
        getChannelNameStatement.setShort(2, vlinkDirection);
        getChannelNameStatement.setString(3, giaddrVal);
        return executeQuery(getChannelNameStatement);
    }

    /**
     * deviceIndex is bound twice, at positions 2 and 5, because the prepared query uses it in two
     * places. Binding order here must track the marker order of that query.
     */
    public ResultSet getAssociateVlinks(int vlinkIndex,int deviceIndex,short vlinkDirection,short  associateDirection)throws SQLException {
        getAssociateVlinkStatement.setShort(1,vlinkDirection);
        getAssociateVlinkStatement.setInt(2,deviceIndex);
        getAssociateVlinkStatement.setInt(3,vlinkIndex);
        getAssociateVlinkStatement.setShort(4,associateDirection);
        getAssociateVlinkStatement.setInt(5,deviceIndex);
        return executeQuery (getAssociateVlinkStatement);
    }

    public ResultSet getVlinkData(String vlinkData)throws SQLException {
        getVlinkDataStatement.setString(1, vlinkData);
        return executeQuery(getVlinkDataStatement);
    }
    public ResultSet getChannelVlinkData(String channelName)throws SQLException {
        getChannelsVlinkDataStatement.setString(1, channelName);
        return executeQuery(getChannelsVlinkDataStatement);
    }
    public ResultSet getVlinkData(int vlinkId, short direction, int sceIndex)throws SQLException {
        getVlinkDataByIdStatement.setInt(1, vlinkId);
        getVlinkDataByIdStatement.setShort(2, direction);
        getVlinkDataByIdStatement.setInt(3, sceIndex);
        return executeQuery(getVlinkDataByIdStatement);
    }
    /**
     * A trailing '%' is appended, so the name works as a prefix pattern. For example, "abc"
     * matches "abc" and "abc1". Any '%' or '_' already in the name also act as wildcards.
     */
    public ResultSet getVlinkDataByIndexAndName(int vlinkId, short direction, String vlinkname)throws SQLException {
        getVlinkDataByIdForWBStatement.setInt(1, vlinkId);
        getVlinkDataByIdForWBStatement.setShort(2, direction);
        getVlinkDataByIdForWBStatement.setString(3, vlinkname + "%");
        return executeQuery(getVlinkDataByIdForWBStatement);
    }
    public ResultSet getDevicePartialData(int deviceId) throws SQLException{
        getDeviceAliasesStatement.setInt(1, deviceId);
        return executeQuery(getDeviceAliasesStatement);
    }
    /**
     * Each name is bound as a parameter instead of being spliced into the SQL text, and only the
     * count of markers comes from the input. A new statement is prepared on every call and is not
     * closed here, so it stays open with the returned ResultSet and the caller's handling of that
     * ResultSet decides its lifetime.
     */
    public ResultSet getSubscriberName(String subscribers) throws SQLException{
        List<String> names = parseQuotedList(subscribers);
        PreparedStatement stmt = con.prepareStatement(
                "SELECT A.name,B.val FROM lorsaza.subs A, lorsaza.properties B, lorsaza.property_indices C "+
                "WHERE B.PROPERTY_INDEX=C.PROPERTY_INDEX and A.NAME_INDEX=B.NAME_INDEX and "+
                "C.PROPERTY_NAME='giaddr' and A.name in (" + placeholders(names.size()) + ") order by val");
        for (int i = 0; i < names.size(); i++) {
            stmt.setString(i + 1, names.get(i));
        }
        return stmt.executeQuery();
    }

    /**
     * Parses a comma-separated list of single-quoted strings, such as "'a', 'b''c'", into ["a",
     * "b'c"]. A doubled quote inside a value yields one literal quote, and whitespace around items
     * and commas is skipped. An empty or blank input, a missing opening or closing quote, a
     * trailing comma, or any text between items other than a comma throws SQLException, so the
     * result always has at least one value.
     */
    private static List<String> parseQuotedList(String list) throws SQLException {
        List<String> values = new ArrayList<String>();
        int n = list.length();
        int i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(list.charAt(i))) i++;
            if (i >= n || list.charAt(i) != '\'') {
                throw new SQLException("Invalid value list: " + list);
            }
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= n) {
                    throw new SQLException("Invalid value list: " + list);
                }
                char c = list.charAt(i++);
                // A quote followed by another quote is an escaped quote that stays part of the
                // value, while a single quote ends the value.
                if (c == '\'') {
                    if (i < n && list.charAt(i) == '\'') {
                        sb.append('\'');
                        i++;
                    } else {
                        break;
                    }
                } else {
                    sb.append(c);
                }
            }
            values.add(sb.toString());
            while (i < n && Character.isWhitespace(list.charAt(i))) i++;
            // Running out of input right after a complete value is the only successful exit, so
            // "'a'," fails on the next pass because no quote follows the comma.
            if (i >= n) {
                return values;
            }
            if (list.charAt(i) != ',') {
                throw new SQLException("Invalid value list: " + list);
            }
            i++;
        }
    }

    /**
     * Splits on commas and trims each part, so " 3, 7 " gives [3, 7]. An empty string, a blank
     * part such as in "3,,7", or a value outside int range throws SQLException. The result
     * therefore always has at least one element.
     */
    private static List<Integer> parseIntList(String list) throws SQLException {
        List<Integer> values = new ArrayList<Integer>();
        for (String part : list.split(",")) {
            try {
                values.add(Integer.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                throw new SQLException("Invalid index list: " + list);
            }
        }
        return values;
    }

    /**
     * Builds a bind-marker list for an IN clause, for example 3 gives "?,?,?". A count of 0 gives
     * an empty string, which would make "in ()" invalid SQL, so callers rely on the parsers above
     * never returning an empty list.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
    public int modifyDeviceName(int deviceIndex,String deviceName)throws SQLException {
        modifyDeviceNameStatement.setString(1,deviceName);
        modifyDeviceNameStatement.setInt(2,deviceIndex);
        return executeUpdate(modifyDeviceNameStatement);
    }
    /**
     * Parameter 2 is the length of the old name plus one, which is the 1-based position just past
     * the old prefix. For example, an old name "dev" binds 4. The new name is bound first,
     * matching the marker order of the prepared update.
     */
    public int modifyVlinkName (int deviceIndex,String oldDeviceName,String newDeviceName )throws SQLException {
        modifyVlinkNameStatement.setString(1,newDeviceName);
        modifyVlinkNameStatement.setInt(2,oldDeviceName.length() + 1);
        modifyVlinkNameStatement.setInt(3,deviceIndex);
        return  executeUpdate(modifyVlinkNameStatement);
    }
    public int modifyDevice(int deviceIndex,String aliases,short upFactor,short downFactor,long deviceIp )throws SQLException {
        modifyDeviceStatement.setString(1,aliases);
        modifyDeviceStatement.setShort(2,upFactor);
        modifyDeviceStatement.setShort(3,downFactor);
        modifyDeviceStatement.setLong(4,deviceIp);
        modifyDeviceStatement.setInt(5,deviceIndex);
        return  executeUpdate(modifyDeviceStatement);
    }

    public int  modifyDeviceEnhanced(int deviceIndex, String aliases,short upFactor,short downFactor,short type,long deviceIp)throws SQLException {
        modifyDeviceEnhancedStatement.setString(1,aliases);
        modifyDeviceEnhancedStatement.setShort(2, upFactor);
        modifyDeviceEnhancedStatement.setShort(3,downFactor);
        modifyDeviceEnhancedStatement.setLong(4,deviceIp);
        modifyDeviceEnhancedStatement.setShort(5,type);
        modifyDeviceEnhancedStatement.setInt(6,deviceIndex);
        return  executeUpdate(modifyDeviceEnhancedStatement);
    }

    public ResultSet getDevice(int deviceId)throws SQLException {
      getDeviceStatement.setInt(1,deviceId);
      return executeQuery(getDeviceStatement);
    }

    public ResultSet getDeviceVlinks(int deviceId,int tunableIs)throws SQLException {
        getDeviceVlinksStatement.setInt(1,deviceId);
        getDeviceVlinksStatement.setInt(2,tunableIs);
        return executeQuery(getDeviceVlinksStatement);
    }

    public ResultSet getSceIndexFromDevice(int deviceId) throws SQLException {
        getSceIndexFromDeviceStatement.setInt(1,deviceId);
        return executeQuery(getSceIndexFromDeviceStatement);
    }
    public ResultSet getAllDevices()throws SQLException {
        return executeQuery(getAllDevicesStatement);
    }
    public ResultSet getAllChannelsRelateToDevice(int deviceIndex)throws SQLException {
        getAllChannelsRelateToDeviceStatement.setInt(1,deviceIndex);
        return executeQuery(getAllChannelsRelateToDeviceStatement);
    }
    public ResultSet getChannelsRelatedToVlink(int devicendex, int vlinkndex, short  direction)throws SQLException {
        getChannelsRelatedToVlinkStatement.setInt(1,devicendex);
        getChannelsRelatedToVlinkStatement.setInt(2,vlinkndex);
        getChannelsRelatedToVlinkStatement.setShort(3,direction);
        return executeQuery(getChannelsRelatedToVlinkStatement);
    }
    public ResultSet getNumberOfVlinks(int deviceIndex,short direction)throws SQLException {
        getNumberOfVlinksStatement.setInt(1,deviceIndex);
        getNumberOfVlinksStatement.setShort(2,direction);
        return executeQuery(getNumberOfVlinksStatement);
    }

    /**
     * This binds the statement stored in deleteChannelIndexStatement, not a statement named for
     * device channels, so the rows removed are whatever that prepared delete selects by device
     * index.
     */
    final public int deleteDeviceChannelsStatement(int deviceIndex) throws SQLException {
        deleteChannelIndexStatement.setInt(1,deviceIndex);
        return executeUpdate(deleteChannelIndexStatement);
    }
    final public int deleteDeviceVlinkStatement (int nameindex) throws SQLException {
        deleteDeviceVlinkStatement.setInt(1,nameindex);
        return executeUpdate(deleteDeviceVlinkStatement);
    }
    /**
     * This calls executeUpdate on the statement directly and then reports its warnings, giving the
     * same result as the shared executeUpdate helper path.
     */
    final public int deleteVlinkStatement (int deviceIndex,int vlinkIndex,short direction) throws SQLException {
        deleteVlinkStatement.setInt(1,deviceIndex);
        deleteVlinkStatement.setInt(2,vlinkIndex);
        deleteVlinkStatement.setShort(3,direction);
        int retVal = deleteVlinkStatement.executeUpdate();
        reportSQLWarning(deleteVlinkStatement.getWarnings());
        return (retVal);
    }
    final public int deleteChannelStatement(int deviceIndex, int vlinkIndex,short direction, int channelIndex) throws SQLException {
            deleteChannelStatement.setInt(1,deviceIndex);
            deleteChannelStatement.setInt(2,vlinkIndex);
            deleteChannelStatement.setShort(3,direction);
            deleteChannelStatement.setInt(4,channelIndex);
            return executeUpdate(deleteChannelStatement);
    }
    final public int modifyVlinkStatement(VLinkData.DeviceVLinks deviceVlink ) throws SQLException {
        modifyVlinkStatement.setLong(1,deviceVlink.getIfSpeed());
        modifyVlinkStatement.setInt(2,deviceVlink.getParentId());
        modifyVlinkStatement.setInt(3,deviceVlink.getVlinkIndex());
        modifyVlinkStatement.setShort(4,deviceVlink.getDirection());
        modifyVlinkStatement.setInt(5,deviceVlink.getDeviceIndex());
        return executeUpdate(modifyVlinkStatement);
    }
    /**
     * The channel values are bound before the vlink's direction and device index, and the channel
     * type is bound last. The prepared update's marker order must follow this sequence.
     */
    final public int modifyChannelStatement(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel) throws SQLException {
        modifyChannelStatement.setLong(1,channel.getPir());
        modifyChannelStatement.setLong(2,channel.getCir());
        modifyChannelStatement.setString(3,channel.getChannelSetIndex());
        modifyChannelStatement.setInt(4,channel.getChannelIndex());
        modifyChannelStatement.setShort(5,deviceVlink.getDirection());
        modifyChannelStatement.setInt(6,deviceVlink.getDeviceIndex());
        modifyChannelStatement.setShort(7,channel.getType());
        return executeUpdate(modifyChannelStatement);
    }
    public ResultSet getAllFreeChannelsRelatedToSce(int minValue,int maxValue)throws SQLException{
        getFreeChannelsRelatedToSceStatement.setInt(1,minValue);
        getFreeChannelsRelatedToSceStatement.setInt(2,maxValue);
        return executeQuery(getFreeChannelsRelatedToSceStatement);
    }
    /**
     * This returns a ResultSet, not an int, so the caller reads the count from its single row. The
     * range bounds are inclusive or exclusive according to the prepared query.
     */
    public ResultSet getNumberOfFreeChannelsRelatedToSce(int minValue,int maxValue)throws SQLException{
        getNumberOfFreeVlinkIndicesForSceStatement.setInt(1,minValue);
        getNumberOfFreeVlinkIndicesForSceStatement.setInt(2,maxValue);
        return executeQuery(getNumberOfFreeVlinkIndicesForSceStatement);
    }
    public ResultSet getNextFreeChannelIndex(int minValue,int maxValue)throws SQLException{
        getFreeChannelIndexStatement.setInt(1,minValue);
        getFreeChannelIndexStatement.setInt(2,maxValue);
        return executeQuery(getFreeChannelIndexStatement);
    }

    // Gets the channel indices associated to the named SCE in the given stream direction
    public ResultSet getChannelIndicesAssociatedToSce(String sceName, int streamDirection) throws SQLException{
      getChannelIndicesAssociatedToAnSCEStatement.setString(1, sceName);
      getChannelIndicesAssociatedToAnSCEStatement.setInt(2, streamDirection);
      return executeQuery(getChannelIndicesAssociatedToAnSCEStatement);
    }




    /**
     * Returns the free index with the oldest last_update inside [minValue, maxValue], skipping the
     * indices listed in ignoreIndex. The first two markers are the range bounds, so the ignored
     * values bind from position 3 onward. For example, "5,9" binds 5 at position 3 and 9 at
     * position 4. An empty ignoreIndex throws SQLException and does not mean "ignore nothing"; use
     * the two-argument overload for that. Like getSubscriberName, this prepares a new statement on
     * each call and does not close it here.
     */
    public ResultSet getNextFreeChannelIndex(int minValue, int maxValue,String ignoreIndex)throws SQLException{
        List<Integer> ignored = parseIntList(ignoreIndex);
        PreparedStatement stmt = con.prepareStatement("SELECT FIRST 1 name_index FROM lorsaza.vlink_free_ids WHERE " +
                "(name_index >= ? AND name_index <= ? AND " +
                "name_index not in (" + placeholders(ignored.size()) + ")) ORDER BY last_update");
        stmt.setInt(1, minValue);
        stmt.setInt(2, maxValue);
        for (int i = 0; i < ignored.size(); i++) {
            stmt.setInt(i + 3, ignored.get(i).intValue());
        }

        ResultSet rs = stmt.executeQuery();
        return rs;
    }
    public int deleteFreeVlinkIndex(int nameIndex)throws SQLException {
        deleteFreeVlinkIndexStatement.setInt(1,nameIndex);
        return executeUpdate(deleteFreeVlinkIndexStatement);
    }
    /**
     * This removes every free index within the given bounds in one update. The return value is the
     * number of rows deleted, 0 when none matched.
     */
    public int deleteAllFreeVlinkIndex(int minValue, int maxValue)throws SQLException {
        deleteAllFreeVlinkIndexStatement.setInt(1, minValue);
        deleteAllFreeVlinkIndexStatement.setInt(2, maxValue);
        return executeUpdate(deleteAllFreeVlinkIndexStatement);
    }


}
