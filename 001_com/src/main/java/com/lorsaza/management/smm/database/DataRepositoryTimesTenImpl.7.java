package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    private static org.apache.log4j.Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool conPool;
    protected SmDbConnectionPool timelyOpConPool;

    private HashMap deviceNamesMap = new HashMap();
    /**
     * The cache entity shares deviceNamesMap and guards index creation for it; direct writes to
     * the map happen only while that lock is held.
     */
    private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap, (short)0, (short)2000);

    /**
     * Switches every mapping query between range tables and single-address tables.
     */
    static boolean supportIPRanges = false;

    /**
     * Returns -1 when the count query gives no row. domain null counts the whole repository;
     * otherwise getDomainIndex resolves the name, and an unknown domain throws
     * DomainNotFoundException.
     */
    protected int internalGetNumOfNonFullRangeTunneledMappings(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
        short domainIndex;
        ResultSet rs = null;

        try {
            if (domain != null) { // if domain is not specified we query the entire db, otherwise, we query only the domain.
                domainIndex = getDomainIndex(domain);
                // supportIPRanges picks the table that holds the mappings; range and
                // single-address mappings are never counted together.
                if (supportIPRanges) {
                    rs = con.getNumOfNonFullRangeTunneledIpRangeInDomain(domainIndex);
                }
                else {
                    rs = con.getNumOfNonFullRangeTunneledIpAddressInDomain(domainIndex);
                }
            }
            else {
                if (supportIPRanges) {
                    rs = con.getNumOfNonFullRangeTunneledIpRange();
                }
                else {
                    rs = con.getNumOfNonFullRangeTunneledIpAddress();
                }
            }

            int count = -1;
            if (rs.next()) {
                count = rs.getInt(1);
                if (rs.next()) {
                    logcat.warn("internalGetNumOfNonFullRangeTunneledMappings(domain): more than a single result");
                }
            }
            else {
                logcat.warn("internalGetNumOfNonFullRangeTunneledMappings(domain): could not query number of tunneled mappings");
            }
            return count;
        }
        finally {
            safeClose(rs, null, null); // connection is managed by the caller.
        }
    }

    /**
     * Counts non-full-range tunneled mappings in the database.
     * In case an error occurs, counting process is aborted and -1 is returned.
     * @return number of non-full-range tunneled mappings or -1 in case of an error.
     */
    public int getNumOfNonFullRangeTunneledMappings(String domain) throws DomainNotFoundException {
        SmDbConnection con = null;

        try {
            con = conPool.get();
            int count = internalGetNumOfNonFullRangeTunneledMappings(con, domain);
            con.commit();
            return count;
        }

        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return -1;
        }

        finally {
            safeClose(null, null, con);
        }
    }

    /**
     * Same contract as the other counts: -1 on SQL error or when no row is returned, with null
     * domain meaning all domains.
     */
    public int getNumberOfMplsVpns(String domain) throws DomainNotFoundException {
        SmDbConnection con = null;
        try {
            con = conPool.get();
            int count = internalGetNumOfMplsVpns(con, domain);
            con.commit();
            return count;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return -1;
        }
        finally {
            safeClose(null, null, con);
        }
    }

    protected int internalGetNumOfMplsVpns(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
        short domainIndex;
        ResultSet rs = null;
        try {
            if (domain != null) { // if domain is not specified we query the entire db, otherwise, we query only the domain.
                domainIndex = getDomainIndex(domain);
                rs = con.getNumberOfMplsVpnsInDomain(domainIndex);
            }
            else {
                rs = con.getNumberOfMplsVpns();
            }

            int count = -1;
            if (rs.next()) {
                count = rs.getInt(1);
                if (rs.next()) {
                    logcat.warn("internalGetNumOfMplsVpns(domain): more than a single result");
                }
            }
            else {
                logcat.warn("internalGetNumOfMplsVpns(domain): could not query number of vpns");
            }

            return count;
        }
        finally {
            safeClose(rs, null, null); // connection is managed by the caller.
        }
    }

    protected int internalGetNumOfVpns(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
        short domainIndex;
        ResultSet rs = null;
        try {
            if (domain != null) { // if domain is not specified we query the entire db, otherwise, we query only the domain.
                domainIndex = getDomainIndex(domain);
                rs = con.getNumberOfVpnsInDomain(domainIndex);
            }
            else {
                rs = con.getNumberOfVpns();
            }

            int count = -1;
            if (rs.next()) {
                count = rs.getInt(1);
                if (rs.next()) {
                    logcat.warn("getNumOfVpns(domain): more than a single result");
                }
            }
            else {
                logcat.warn("getNumOfVpns(domain): could not query number of vpns");
            }

            return count;
        }
        finally {
            safeClose(rs, null, null); // connection is managed by the caller.
        }
    }

    public int getNumOfVpns(String domain) throws DomainNotFoundException {
        SmDbConnection con = null;
        try {
            con = conPool.get();
            int count = internalGetNumOfVpns(con, domain);
            con.commit();
            return count;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return -1;
        }
        finally {
            safeClose(null, null, con);
        }
    }

    public int getNumOfCommunitiesMappings() {
        SmDbConnection con = null;
        ResultSet rs = null;

        try {
            int count = -1;

            con = conPool.get();
            rs = con.getNumberOfCommuities();
            if (rs.next()) {
                count = rs.getInt(1);
                if (rs.next()) {
                    logcat.warn("getNumberOfCommuities(): more than a single result");
                }
            }
            else {
                logcat.warn("getNumberOfCommuities(): could not query number of communities in db ");
            }

            con.commit();
            return count;
        }

        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return -1;
        }

        finally {
            safeClose(rs, null, con);
        }
    }

    /**
     * Counts only the table selected by supportIPRanges. The connection is taken inside each
     * branch, but the commit below covers both.
     */
    public int getNumOfTunneledMappings() {
        SmDbConnection con = null;
        ResultSet rs = null;

        try {
            int count = -1;

            if (supportIPRanges) {
                con = conPool.get();
                rs = con.getNumberOfTunneledIpRanges();
                if (rs.next()) {
                    count = rs.getInt(1);
                    if (rs.next()) {
                        logcat.warn("getNumberOfTunneledIpRanges(): more than a single result");
                    }
                }
                else {
                    logcat.warn("getNumberOfTunneledIpRanges(): could not query number of tunneled ip addresses in db");
                }
            }
            else {
                con = conPool.get();
                rs = con.getNumberOfTunneledIpAddresses();
                if (rs.next()) {
                    count = rs.getInt(1);
                    if (rs.next()) {
                        logcat.warn("getNumberOfTunneledIpAddresses(): more than a single result");
                    }
                }
                else {
                    logcat.warn("getNumberOfTunneledIpAddresses(): could not query number of tunneled ip addresses in db ");
                }
            }

            con.commit();
            return count;
        }

        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return -1;
        }

        finally {
            safeClose(rs, null, con);
        }
    }

    /**
     * Returns 0 when the count query yields no row, not -1, so a missing row adds nothing to a
     * sum. Only the result set is closed; the caller owns the statement.
     */
    private int countEntries(Statement stmt, String tableName) throws SQLException {
        ResultSet rs = null;
        int count = 0;

        try {
            // tableName is concatenated into the SQL and must come from the fixed table names in
            // this class.
            rs = stmt.executeQuery("SELECT COUNT(*) from " + tableName);
            if (rs.next()) {
                count = rs.getInt(1);
                if (rs.next()) {
                    logcat.warn("countEntries(): more than a single result on table " + tableName);
                }
            }
            else {
                logcat.warn("countEntries: could not query number of ranges on table " + tableName);
            }
        }
        finally {
            safeClose(rs, null, null); // statement is managed outside.
        }

        return count;
    }

    public int getNumOfNetworkIDs() {
        SmDbConnection con = null;
        Statement stmt = null;

        try {
            con = conPool.get();
            stmt = con.createStatement();

            int count = 0;
            // Sums rows across all mapping tables regardless of supportIPRanges, so unused tables
            // normally add zero. Any SQL failure makes the whole count -1.
            count += countEntries(stmt, "lorsaza.mappings_ip_ranges");
            count += countEntries(stmt, "lorsaza.mappings_ip");
            count += countEntries(stmt, "lorsaza.mappings_tunneled_ip");
            count += countEntries(stmt, "lorsaza.mappings_tunneled_ip_ranges");
            count += countEntries(stmt, "lorsaza.mappings_community");

            con.commit();
            return count;
        }

        catch (SQLException ex) {
            reportSQLException(ex);
            return -1;
        }

        finally {
            safeClose(null, stmt, con);
        }
    }

    public String getSubscriberNameByTunneledIpRange(long ip, int significantbits, String vpn) throws VpnDoesNotExistException {
        SmDbConnection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            String name = null;
            IpRange range = IpRange.createFromSignificantBits(ip, (byte)significantbits);

            con = conPool.get();
            stmt = con.createStatement();
            // The name is resolved to an index before querying, so an unknown VPN fails with
            // VpnDoesNotExistException rather than returning a null name.
            long[] vpnIds = getVpnIndices(con, null, new String[] {vpn});
            boolean found = false;

            if (supportIPRanges) {
                rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip = " + range.getMinIpAddr() + " AND " +
                                   "A.high_ip = " + range.getMaxIpAddr() + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
                found = rs.next();
                if (!found) {

                    // Try to find this range within an overlapping range instead
                    rs.close();
                    // Fallback for when no stored range matches exactly: any stored range that
                    // fully contains the requested range. If several contain it, the first row
                    // returned wins and a warning is logged.
                    rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip <= " + range.getMinIpAddr() + " AND " +
                                           "A.high_ip >= " + range.getMaxIpAddr() + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
                    found = rs.next();
                }
            }
            else { // We support full IP addresses only
                // Without range support, only a single address (a full-length prefix) can be
                // looked up. Anything wider is rejected here before the query runs.
                DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
                rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP A, LORSAZA.SUBS B WHERE A.ip = " + range.getIpAddr() + " AND " +
                                   "A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
                found = rs.next();
            }

            // Only the first row is used. Duplicates are logged, not rejected, and no match
            // returns null.
            if (found) {
                name = rs.getString(1);
                if (rs.next()) {
                    logcat.warn("getSubscriberNameByIpRange: more than a single result for IP@VPN " + ip + '@' + vpn);
                }
            }
            con.commit();
            return name;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        }

        finally {
            safeClose(rs, stmt, con);
        }
    }

    public String getSubscriberNameByCommunity(long community, String vpn) throws VpnDoesNotExistException {
        SmDbConnection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            String name = null;
            con = conPool.get();
            stmt = con.createStatement();
            long[] vpnIds = getVpnIndices(con, null, new String[] {vpn});

            rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_COMMUNITY A, LORSAZA.SUBS B WHERE A.community = " + community + " AND " +
                                   "A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
            if (rs.next()) {
                name = rs.getString(1);
                if (rs.next()) {
                    logcat.warn("getSubscriberNameByCommunity: more than a single result for COMMUNITY@VPN " + community + '@' + vpn);
                }
            }
            con.commit();
            return name;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        }

        finally {
            safeClose(rs, stmt, con);
        }
    }

    public String getSubscriberNameByIpRange(long ip, int significantbits) {
        SmDbConnection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            String name = null;
            IpRange range = IpRange.createFromSignificantBits(ip, (byte)significantbits);

            con = conPool.get();
            stmt = con.createStatement();
            boolean found = false;

            if (supportIPRanges) {
                rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip = " + range.getMinIpAddr() + " AND " +
                                   "A.high_ip = " + range.getMaxIpAddr() + " AND A.name_index=B.name_index");
                found = rs.next();
                if (!found) {

                    // Try to find this range within an overlapping range instead
                    rs.close();
                    // Fallback when there is no exact match: any stored range that fully contains
                    // the requested range. A stored range that only partly overlaps does not
                    // match.
                    rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip <= " + range.getMinIpAddr() + " AND " +
                                           "A.high_ip >= " + range.getMaxIpAddr() + " AND A.name_index=B.name_index");
                    found = rs.next();
                }
            }
            else { // We support full IP addresses only
                DBUtilities.checkIPRangeToBeAnIPAddress(range);
                rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP A, LORSAZA.SUBS B WHERE A.ip = " + range.getIpAddr() + " AND " +
                                   "A.name_index=B.name_index");
                found = rs.next();
            }

            if (found) {
                name = rs.getString(1);
                if (rs.next()) {
                    logcat.warn("getSubscriberNameByIpRange: more than a single result for IP " + ip);
                }
            }
            con.commit();
            return name;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        }

        finally {
            safeClose(rs, stmt, con);
        }
    }

    /**
     * Looks up a subscriber by the two 64-bit halves of an IPv6 address; ipv6Prefix takes no part
     * in the query.
     */
    public String getSubscriberNameByIpRange(long ip, long ipP2, short ipv6Prefix) {
        SmDbConnection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            String name = null;
            con = conPool.get();
            stmt = con.createStatement();
            boolean found = false;

            StringBuilder query = new StringBuilder("SELECT B.name FROM LORSAZA.MAPPINGS_IPV6 A,LORSAZA.SUBS B WHERE A.IPV6_PART1 = ");
            query.append(ip).append(" AND A.IPV6_PART2 = ").append(ipP2);
            query.append(" AND A.name_index=B.name_index");

            rs = stmt.executeQuery(query.toString());
            found = rs.next();

            if (found) {
                name = rs.getString(1);
                if (rs.next()) {
                    logcat.warn("getSubscriberNameByIpRange: more than a single result for IP " + ip);
                }
            }
            // Returns without committing, unlike the other lookups; closing is left to safeClose.
            return name;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        }

        finally {
            safeClose(rs, stmt, con);
        }
    }

    public String getVpnNameByTunnelID(int tunnelID) {
        SmDbConnection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            String name = null;
            con = conPool.get();
            stmt = con.createStatement();

            rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.VPN_MAPPINGS_VLAN A, LORSAZA.VPNS B WHERE A.tunnelid = " + tunnelID + " AND " +
                                   "A.name_index=B.name_index");
            if (rs.next()) {
                name = rs.getString(1);
                if (rs.next()) {
                    logcat.warn("getVpnNameByTunnelID: more than a single result for tunnelID " + tunnelID);
                }
            }
            con.commit();
            return name;
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        }

        finally {
            safeClose(rs, stmt, con);
        }
    }

    public String getVpnNameByBgpLabel(BgpLabel bgpLabel) {
        SmDbConnection con = null;
        ResultSet rs = null;

        try {
            con = conPool.get();
            rs = con.getNameAndDomainByBgpLabel(bgpLabel);
            String name = null;
            if (rs.next()) {
                // Column 2 is the name; column 1 is not read here.
                name = rs.getString(2);
            }
            con.commit();
            return name;
        }
        catch(SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        }
        finally {
            safeClose(rs, null, con);
        }
    }

    public boolean createStaticInsteadOfDynamicDevice(VLinkData.DeviceIndices deviceIndices, String dynamicDeviceName, VLinkData changedVlinks) {
        SmDbConnection con = null;
        ResultSet rs = null;
        boolean usedLock = false;

        try {
            con = timelyOpConPool.get();
            String sceName = deviceIndices.getSceName();
            short sceIndex = getSceVlinkIndex(sceName, false);
            // An unknown SCE aborts before any lock is taken or any row is changed.
            if (sceIndex == -1) {
                logcat.error("createStaticInsteadOfDynamicDevice: could not find SCE "+sceName+", operation aborted");
                return false;
            }

            // A missing dynamic device is not fatal. The handler is given the new device data, and
            // the method still returns true unless it throws.
            int dynamicDeviceIndex = getDeviceIndex(con, dynamicDeviceName, false);
            if (dynamicDeviceIndex == -1) {
                // Failed to find a device
                logcat.error("createStaticInsteadOfDynamicDevice: Failed to find index for dynamic device "+dynamicDeviceName);
                handleDynamicDeviceNotFound(con, deviceIndices);
            }
            else {
                // Found device - replace its parameters
                String deviceName = deviceIndices.getName();
                int deviceIndex = getDeviceIndex(con, deviceName, false);
                // The static name must be new; if it already has an index, renaming the dynamic
                // device to it would give two devices the same name, so the call is refused.
                if (deviceIndex != -1) {
                    logcat.error("createStaticInsteadOfDynamicDevice: Not expecting to find device "+deviceName+" in repository, operation aborted.");
                    return false;
                }
                // The lock is taken only after both index lookups succeed, so the early return
                // above never leaves it held. The finally block releases it only when usedLock is
                // set.
                deviceNamesCacheEntity.lockIndexCreation();
                usedLock = true;
                if (deviceIndices.isLogAll())
                {
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("Device ");
                    strBuf.append(deviceName);
                    strBuf.append(" replacing device ");
                    strBuf.append(dynamicDeviceName);
                    strBuf.append(", Device IP ");
                    strBuf.append(deviceIndices.getDeviceIP());
                    strBuf.append(" up factor=");
                    strBuf.append(deviceIndices.getUpBwFactor());
                    strBuf.append(" down factor=");
                    strBuf.append(deviceIndices.getDownBwFactor());
                    // The user log gets the message without the aliases. They are appended only
                    // afterwards, so that only the debug log carries the giaddr list.
                    UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString(), false);
                    strBuf.append(" aliases=");
                    strBuf.append(deviceIndices.getGiaddr());
                    logcat.info(strBuf.toString());
                }

                // The dynamic device keeps its index and only its attributes and names change, so
                // vlinks already bound to that index stay attached to it under the new static
                // name.
                con.modifyDeviceEnhanced(dynamicDeviceIndex,deviceIndices.getGiaddr(), deviceIndices.getUpBwFactor(), deviceIndices.getDownBwFactor(), deviceIndices.getType(), IPUtilities.parseDottedIpToLong(deviceIndices.getDeviceIP()));
                con.modifyDeviceName(dynamicDeviceIndex,deviceName);
                // Vlink names are derived from the device name, so they are renamed from the
                // dynamic name to the new one in the same transaction as the device rename.
                con.modifyVlinkName(dynamicDeviceIndex, dynamicDeviceName, deviceName);
                con.commit();

                // The vlinks are collected after the commit, so changedVlinks reflects the renamed
                // rows. The rs passed in is still null at this point.
                getAllVlinksRelateToDevice(con, rs, dynamicDeviceIndex, (short)1,changedVlinks);
            }

            // The cache is updated only after the repository rows were modified and committed. If
            // the dynamic device was not found, the lock was never taken and the cache is left
            // untouched.
            if (usedLock) {
                deviceNamesMap.remove(dynamicDeviceName);
                String deviceName = deviceIndices.getName();
                // The cache holds both directions, name to index and index to name, so both
                // entries must be rewritten under the index-creation lock, or a lookup by either
                // key returns the old dynamic name.
                deviceNamesMap.put(deviceName,new Short((short)dynamicDeviceIndex));
                deviceNamesMap.put(new Short((short)dynamicDeviceIndex),deviceName);
            }
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return false;
        }
        finally {
            // Every path that set usedLock must unlock here, including an SQLException thrown
            // while modifying the device; otherwise later index creation would wait forever.
            if (usedLock) {
                deviceNamesCacheEntity.unlockIndexCreation();
            }
            safeClose(rs, null, con);
        }

        return true;
    }

    /**
     * Creates or looks up the SCE index, registers vlink indices minValidVlinkIndexInSce to
     * maxIndex as free, and records maxIndex as the SCE's maximum valid vlink. The caller commits.
     */
    private short createSceVlinkIndex(SmDbConnection con, String sceName, int minValidVlinkIndexInSce, int maxIndex, boolean isLogAll) throws SQLException {
        short sceIndex = getSceVlinkIndex(con, sceName, true);
        // The free indices must be in place before the maximum is recorded, so that the stored
        // limit never covers indices that were not registered.
        addVlinksIndecesToVlinkFreeIndecesTable(con, sceIndex, minValidVlinkIndexInSce, maxIndex);
        // store the maximum valid vlink index of this SCE in the DB
        con.updateMaxValidVlink(maxIndex, sceIndex);
        if (isLogAll) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(sceName);
            strBuf.append(": DB Max valid vlink index is set to ");
            strBuf.append(maxIndex);
            UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString());
        }
        return sceIndex;
    }

    public boolean moveGiaddrValueFromDevice(String giaddr, String otherDeviceName, String deviceName, VLinkData.DeviceIndices device, VLinkData changedVlinks) {
        ResultSet rs = null;
        SmDbConnection con = null;

        try {
            boolean isLogAll = logcat.isDebugEnabled();
            con = timelyOpConPool.get();
            StringBuffer strBuf = null;
            int otherDynamicDeviceIndex = getDeviceIndex(con, otherDeviceName, false);
            // If the device that currently owns the giaddr is unknown there is nothing to remove
            // from it, and the move still continues.
            if (otherDynamicDeviceIndex == -1) {
                // Failed to find a device
                logcat.warn("moveGiaddrValueFromDevice: Failed to find index for device "+otherDeviceName);
            }
            else {
                if (isLogAll) {
                    strBuf = new StringBuffer();
                    strBuf.append("moveGiaddrValueFromDevice remove ip ");
                    strBuf.append(giaddr);
                    strBuf.append(" from device ");
                    strBuf.append(otherDeviceName);
                    logcat.info(strBuf.toString());
                }
                con.removeGiaddrValue(otherDynamicDeviceIndex, giaddr);
            }
            int currentDeviceIndex = getDeviceIndex(con, deviceName, false);
            // The target device index is requested with creation allowed, so it exists even when
            // no device of that name is in the repository yet; it is used both for the insert and
            // for collecting vlinks.
            int toDeviceIndex = getDeviceIndex(con, device.getName(), true);
            // When deviceName has no device yet, a new device is inserted carrying the moved
            // giaddr; otherwise the giaddr is only added to the existing device.
            if (currentDeviceIndex == -1)
            {
                // device was already dereferenced above to get its name, so a null device throws
                // before this check is reached.
                if (device != null) {
                    short sceIndex = getSceVlinkIndex(con, device.getSceName(), false);
                    if (sceIndex == -1) {
                        // A new SCE gets vlink indices 1 to 1023 registered as free, and 1023 is
                        // stored as its maximum valid vlink index.
                        sceIndex = createSceVlinkIndex(con, device.getSceName(), 1, 1023, device.isLogAll());
                    }
                    con.insertDevice(device.getGiaddr(), sceIndex, toDeviceIndex,device.getUpBwFactor(),device.getDownBwFactor(),device.getType(), IPUtilities.parseDottedIpToLong(device.getDeviceIP()), device.getSysName());
                    if (isLogAll) {
                        strBuf = new StringBuffer();
                        strBuf.append("moveGiaddrValueFromDevice: Create new device ");
                        strBuf.append(device.getName());
                        strBuf.append(" with giaddr value ");
                        strBuf.append(giaddr);
                        logcat.info(strBuf.toString());
                    }
                }
                else {
                    logcat.error("moveGiaddrValueFromDevice: DeviceIndices is null and Failed to find index for device "+otherDeviceName);
                }
            }
            else {
                if (isLogAll) {
                    strBuf = new StringBuffer();
                    strBuf.append("moveGiaddrValueFromDevice: Add ip ");
                    strBuf.append(giaddr);
                    strBuf.append(" to device ");
                    strBuf.append(deviceName);
                    logcat.info(strBuf.toString());
                }
                con.addGiaddrValue(currentDeviceIndex, giaddr);
            }
            // Removing the giaddr from the old device and adding or inserting it on the new one
            // are committed together, so the value is never left on both devices or on neither.
            con.commit();

            getAllVlinksRelateToDevice(con, rs, toDeviceIndex, (short) 1,changedVlinks);
        }
        catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return false;
        }
        finally {
            safeClose(rs, null, con);
        }
        return true;
    }
}
