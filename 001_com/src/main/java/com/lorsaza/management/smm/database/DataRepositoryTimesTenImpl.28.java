package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Implements both DataRepository and DataRepositoryInterface; the methods shown here only deal
 * with creating missing tables and migrating old mapping tables into newer layouts.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class); // logger category reference
    /**
     * Batch size for the migration loops below. A select or delete that returns exactly this many
     * rows is taken to mean more rows may remain, so the loop runs again; any smaller count ends
     * it.
     */
    static int operationBulkSize = 10000;
	
    // Creates the known tables that are missing when the schema version grows; any other missing table is an error.
	private boolean createNonExistingTables(Connection con, double existingMasterVersion, double newMasterVersion,
			HashSet tables, String[] tableNames,  double[] tableVersions, Statement stmt, String logString) 
                throws SQLException {

        // Returns false on the first table that cannot be handled, so later names in tableNames
        // are never checked or created. Tables created before that point stay created, and so do
        // their version rows.
        for(int i=0; i < tableNames.length; i++) {

            if(!tables.contains(tableNames[i])) {

                // A missing table is only created during an upgrade, when newMasterVersion is
                // strictly greater than existingMasterVersion. With equal or lower versions every
                // missing table is a setup error.
                if(newMasterVersion > existingMasterVersion) {

                    if(tableNames[i].equals("REP_KEYS_VALUES")) {
                        logcat.info("Creating KEY/VALUES");
                        double newKeyValuesTableVersion;
                        createRepKeysValuesTable(stmt);
                        newKeyValuesTableVersion = getNewTableVersion(tableNames, tableVersions, "REP_KEYS_VALUES", logString);
                        // The version row key is the table name plus "-version". Each branch
                        // writes this row after the create succeeds, so a failed CREATE leaves no
                        // version row behind.
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('REP_KEYS_VALUES-version', " + newKeyValuesTableVersion + ')');
                    }
                    else if(tableNames[i].equals("VPNS")) {
                        logcat.info("Creating VPNS");
                        double newVpnTableVersion;
                        createVpnTable(stmt);
                        newVpnTableVersion = getNewTableVersion(tableNames, tableVersions, "VPNS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPNS-version', " + newVpnTableVersion + ')');
                    }
                    else if(tableNames[i].equals("VPN_MAPPINGS_MPLS_VPN")) {
                        logcat.info("Creating VPN_MAPPINGS_MPLS_VPN");
                        double newVpnTableVersion;
                        createVpnMappingsMplsVpnTable(stmt);
                        newVpnTableVersion = getNewTableVersion(tableNames, tableVersions, "VPN_MAPPINGS_MPLS_VPN", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPN_MAPPINGS_MPLS_VPN-version', " + newVpnTableVersion + ')');
                    }
                    else if(tableNames[i].equals("VPN_MAPPINGS_VLAN")) {
                        logcat.info("Creating VPN_MAPPINGS_VLAN");
                        double newTableVersion;
                        createVpnMappingsVlanTable(stmt);
                        newTableVersion = getNewTableVersion(tableNames, tableVersions, "VPN_MAPPINGS_VLAN", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPN_MAPPINGS_VLAN-version', " + newTableVersion + ')');
                    }
                    else if(tableNames[i].equals("MAPPINGS_COMMUNITY")) {
                        logcat.info("Creating MAPPINGS_COMMUNITY");
                        double newVersion;
                        createCommunityMappingsTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_COMMUNITY", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_COMMUNITY-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("MAPPINGS_TUNNELED_IP")) {
                        logcat.info("Creating MAPPINGS_TUNNELED_IP");
                        double newVersion;
                        createTunneledMappingsIpTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_TUNNELED_IP", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_TUNNELED_IP-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("MAPPINGS_TUNNELED_IP_RANGES")) {
                        logcat.info("Creating MAPPINGS_TUNNELED_IP_RANGES");
                        double newVersion;
                        createTunneledMappingsIpRangeTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_TUNNELED_IP_RANGES", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_TUNNELED_IP_RANGES-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("DEVICE_SCE_INDICES")) {
                        logcat.info("Creating DEVICE_SCE_INDICES");
                        double newVersion;
                        createDeviceSceIndicesTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_SCE_INDICES", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_SCE_INDICES-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("DEVICE_INDICES")) {
                        logcat.info("Creating DEVICE_INDICES");
                        double newVersion;
                        createDeviceIndicesTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_INDICES", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_INDICES-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("DEVICE_LIST")) {
                        logcat.info("Creating DEVICE_LIST");
                        double newVersion;
                        createDeviceListTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_LIST", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_LIST-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("DEVICE_VLINKS")) {
                        logcat.info("Creating DEVICE_VLINKS");
                        double newVersion;
                        createDeviceVlinksTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_VLINKS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_VLINKS-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("DEVICE_CHANNELS")) {
                        logcat.info("Creating DEVICE_CHANNELS");
                        double newVersion;
                        createDeviceChannelsTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_CHANNELS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_CHANNELS-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("VLINK_FREE_IDS")) {
                        logcat.info("Creating VLINK_FREE_IDS");
                        double newVersion;
                        createVLinksFreeIdsTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "VLINK_FREE_IDS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VLINK_FREE_IDS-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("QM_BUCKETS")) {
                        logcat.info("Creating QM_BUCKETS");
                        double newVersion;
                        createQmBucketsTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "QM_BUCKETS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_BUCKETS-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("QM_SCE_BUCKETS")) {
                        logcat.info("Creating QM_SCE_BUCKETS");
                        double newVersion;
                        createQmSceBucketsTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "QM_SCE_BUCKETS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_SCE_BUCKETS-version', " + newVersion + ')');
                    }
		    else if(tableNames[i].equals("QM_SUBS")) {
                        logcat.info("Creating QM_SUBS");
                        double newVersion;
                        createQmSubsTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "QM_SUBS", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_SUBS-version', " + newVersion + ')');
                    }
        	        else if(tableNames[i].equals("SUB_ATTRIBUTES_INDICES")) {
                        logcat.info("Creating SUB_ATTRIBUTES_INDICES");
                        double newVersion;
                        createSubscriberAttributesIndicesTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "SUB_ATTRIBUTES_INDICES", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('SUB_ATTRIBUTES_INDICES-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("SUB_ATTRIBUTES")) {
                        logcat.info("Creating SUB_ATTRIBUTES");
                        double newVersion;
                        createSubscriberAttributesTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "SUB_ATTRIBUTES", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('SUB_ATTRIBUTES-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("MAPPINGS_IPV6")) {
                        logcat.info("Creating MAPPINGS_IPV6");
                        createMapping_IPv6Table(stmt);                    
                        double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_IPV6", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_IPV6-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("AUTOLOGOUT_IPV6")) {
                        logcat.info("Creating AUTOLOGOUT_IPV6");
                        createAutoLogout_IPv6Table(stmt);
                        double newVersion = getNewTableVersion(tableNames, tableVersions, "AUTOLOGOUT_IPV6", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('AUTOLOGOUT_IPV6-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("PROFILE_REDIRECTION")) {
                        logcat.info("Creating PROFILE_REDIRECTION");
                        double newVersion;
                        createProfileRedirectionTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "PROFILE_REDIRECTION", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('PROFILE_REDIRECTION-version', " + newVersion + ')');
                    }
                    else if(tableNames[i].equals("ADD_ON_PACKAGES")) {
                        logcat.info("Creating ADD_ON_PACAKGES");
                        double newVersion;
                        createAddOnPackagesTable(stmt);
                        newVersion = getNewTableVersion(tableNames, tableVersions, "ADD_ON_PACKAGES", logString);
                        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('ADD_ON_PACKAGES-version', " + newVersion + ')');
		                                                            
                    }
                    else {
                        // This is a missing table name with no branch above. Adding a new table
                        // requires both a name in tableNames and a branch here; otherwise upgrades
                        // fail at this point.
                        logcat.error("DB setup problem (" + logString + "): could not find table " + tableNames[i]);
                        return false;
                    }
                }
                else {
		    logcat.error("DB setup problem (" + logString + "): could not find table " + tableNames[i]);
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Migrates rows from the old LORSAZA.MAPPINGS_MPLS_VPN table into the VPN and subscriber mapping
     * structures. Rows are processed in batches of operationBulkSize. Rows with a NULL LABEL are
     * static entries and are done first; labelled rows are dynamic entries and are done second.
     * The old table is dropped at the end.
     */
    private void handleMplsVpnMappingsUpgrade(SmDbConnection con, HashSet existingTables) throws SQLException, VpnMappingException, VpnDoesNotExistException, SubscriberMappingException {
        Statement                                   stmt = null;
        ResultSet                                   rs = null;
        boolean                                     upgradeRequired = false;

        if (existingTables.contains("MAPPINGS_MPLS_VPN")) {
            try {
                stmt = con.createStatement();
                // Does nothing unless the old table exists and holds at least one row. The commit
                // and close happen even when the count is zero.
                rs = stmt.executeQuery("SELECT COUNT(*) FROM LORSAZA.MAPPINGS_MPLS_VPN");
                if (rs.next()) {
                    int     count = rs.getInt(1);
                    if (count > 0) {
                        logcat.info("Has " + count + " entries in LORSAZA.MAPPINGS_MPLS_VPN table - going to upgrade");
                        upgradeRequired = true;
                    }
                }
                con.commit();
            }
            finally {
                safeCloseNoPoolReturn(rs, stmt, con, -1);
            }
        }

        if (!upgradeRequired) {
            return;
        }
        
        boolean                                     done = false;
        PreparedStatement                           selectStaticStmnt = null;
        PreparedStatement                           deleteStaticStmnt = null;
        BgpLabel                                    bl = null;
        VpnMappings                                 vm = null;
        long                                        peId, rdRt, lowBgpIp, highBgpIp, rd;
        String                                      domainName = null, subName = null;
        short                                       domainIndex;
        SubscriberMappings                          sm = null;
        int                                         label;
        Logger                                      lclLogCat = logcat;
        
        try {

            // SELECT FIRST and DELETE FIRST both take operationBulkSize rows with LABEL IS NULL,
            // with no ordering. The migration relies on the delete removing the same rows the
            // select just read. The select also joins on LORSAZA.SUBS, so static rows with no
            // matching subscriber are deleted without ever being migrated.
            selectStaticStmnt = con.prepareStatement(
                 "SELECT FIRST " + operationBulkSize + " A.PE_IP, A.VPN_ID, B.DOMAIN_INDEX, B.NAME " +
                 " FROM LORSAZA.MAPPINGS_MPLS_VPN A, LORSAZA.SUBS B WHERE A.NAME_INDEX=B.NAME_INDEX AND A.LABEL IS NULL");

            deleteStaticStmnt = con.prepareStatement("DELETE FIRST " + operationBulkSize +
                                  " FROM LORSAZA.MAPPINGS_MPLS_VPN WHERE LABEL IS NULL");
            
            while(!done) {
                int count = 0;

                rs = selectStaticStmnt.executeQuery();

                lclLogCat.info("Updating static MPLS-VPN configuration");

                while(rs.next()) {
                    count++;
                    peId = rs.getLong(1);
                    rdRt = rs.getLong(2);
                    domainIndex = rs.getShort(3);
                    subName = rs.getString(4);
                    
                    bl = new BgpLabel(rdRt, peId);
                    vm = new VpnMappings(new BgpLabel[] {bl});
                    domainName = getDomainName(domainIndex);
                    
                    // A static entry becomes a VPN named after the subscriber, holding one
                    // BgpLabel built from VPN_ID and PE_IP. The subscriber is then mapped to that
                    // VPN with ALL_TYPE_VPN, so each subscriber gets its own single-label VPN.
                    internalUpdateVpnAndReturnIfChanged(con, domainName, subName, new VpnMappingsData(vm)); 
                    sm = new SubscriberMappings(new String[] { subName }, SubscriberMappings.ALL_TYPE_VPN);
                    internalUpdateAndReturnIfChanged(con, domainName, subName, new SubscriberMappingsData(sm, null), true, null, null, null, null, null);
                }
                
                // The batch is the last one when it returned fewer rows than operationBulkSize. If
                // exactly operationBulkSize rows remain, one extra pass runs and finds zero rows.
                if(count != operationBulkSize) {
                    done = true;
                }

                lclLogCat.info("handleMplsVpnMappingsUpgrade: upgraded " + count + " static MPLS-VPNs");
                // The batch is deleted only after its rows were written through the update calls.
                // The commit below makes the writes and the delete atomic per batch, so a failure
                // mid-batch leaves those rows to be retried.
                int count2 = deleteStaticStmnt.executeUpdate();
                if(count2 > 0) {
                    // This logs count, the number of rows selected, and not count2, the number of
                    // rows deleted.
                    logcat.info("handleMplsVpnMappingsUpgrade: deleted "  + count + " static MPLS-VPNs");
                }
                con.commit();
                // The result set is closed each pass so the next executeQuery can open a new one.
                // The prepared statements stay open until the finally block.
                safeCloseNoPoolReturn(rs, null, con, -1);
            }
        }
        finally {
            safeCloseNoPoolReturn(null, deleteStaticStmnt, null, -1);
            safeCloseNoPoolReturn(rs, selectStaticStmnt, con, -1);
        }

        logcat.info("Updating dynamic MPLS-VPN configuration");

        PreparedStatement                           selectDynamicStmnt = null;
        PreparedStatement                           deleteDynamicStmnt = null;

        try {
            
            // Dynamic rows carry a label, a BGP IP range and an RD, and all of them go into the
            // six-argument BgpLabel. Unlike static rows, only the VPN is updated; no
            // subscriber-to-VPN mapping is written here.
            selectDynamicStmnt = con.prepareStatement(
                "SELECT FIRST " + operationBulkSize + " A.PE_IP, A.VPN_ID, A.LABEL, A.LOW_BGP_IP, A.HIGH_BGP_IP, A.RD, B.DOMAIN_INDEX, B.NAME " +
                " FROM LORSAZA.MAPPINGS_MPLS_VPN A, LORSAZA.SUBS B WHERE A.NAME_INDEX=B.NAME_INDEX AND A.LABEL IS NOT NULL");

            deleteDynamicStmnt = con.prepareStatement("DELETE FIRST " + operationBulkSize +
                                    " FROM LORSAZA.MAPPINGS_MPLS_VPN WHERE LABEL IS NOT NULL");

            done = false;
            while(!done) {
                int count = 0;

                rs = selectDynamicStmnt.executeQuery();

                while(rs.next()) {
                    count++;
                    peId = rs.getLong(1);
                    rdRt = rs.getLong(2);
                    label = rs.getInt(3);
                    lowBgpIp = rs.getLong(4);
                    highBgpIp = rs.getLong(5);
                    rd = rs.getLong(6);
                    domainIndex = rs.getShort(7);
                    subName = rs.getString(8);
                    
                    bl = new BgpLabel(rdRt, peId, label, lowBgpIp, highBgpIp, rd);
                    vm = new VpnMappings(new BgpLabel[] {bl});
                    domainName = getDomainName(domainIndex);
                    
                    // The VPN name here is the subscriber name, the same as for static rows.
                    internalUpdateVpnAndReturnIfChanged(con, domainName, subName, new VpnMappingsData(vm)); 
                }

                if(count != operationBulkSize) {
                    done = true;
                }
        
                logcat.info("handleMplsVpnMappingsUpgrade: upgraded " + count + " dynamic MPLS-VPNs");
                int count2 = deleteDynamicStmnt.executeUpdate();
                if(count2 > 0) {
                    logcat.info("handleMplsVpnMappingsUpgrade: deleted "  + count + " dynamic MPLS-VPNs");
                }
                con.commit();
                safeCloseNoPoolReturn(rs, null, con, -1);
            }
        }
        finally {
            safeCloseNoPoolReturn(null, deleteDynamicStmnt, null, -1);
            safeCloseNoPoolReturn(rs, selectDynamicStmnt, con, -1);
        }

        // A failed drop is only logged at info level. The migration counts as complete because the
        // table is already empty by this point.
        try {
            stmt = con.createStatement();
            dropTable(stmt, "LORSAZA.MAPPINGS_MPLS_VPN");
        }
        catch(SQLException except) {
            logcat.info("Failed to drop LORSAZA.MAPPINGS_MPLS_VPN table - probably cluster installation" + except.getMessage());
        }

    }

    /**
     * Migrates LORSAZA.MAPPINGS_TUNNEL_ID rows into VLAN VPN mappings, then truncates and drops the
     * old table. Unlike the MPLS migration, all rows are read in one query and committed once,
     * with no batching.
     */
    private void handleVlanMappingsUpgrade(SmDbConnection con, HashSet existingTables) throws SQLException, VpnDoesNotExistException, SubscriberMappingException {
        Statement                                   stmt = null;
        ResultSet                                   rs = null;
        boolean                                     upgradeRequired = false;

        // Skips the whole migration when the old table is missing or empty.
        if (existingTables.contains("MAPPINGS_TUNNEL_ID")) {
            try {
                stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT COUNT(*) FROM LORSAZA.MAPPINGS_TUNNEL_ID");
                if (rs.next()) {
                    int     count = rs.getInt(1);
                    if (count > 0) {
                        logcat.info("Has " + count + " entries in LORSAZA.MAPPINGS_TUNNEL_ID table - going to upgrade");
                        upgradeRequired = true;
                    }
                }
                con.commit();
            }
            finally {
                safeCloseNoPoolReturn(rs, stmt, con, -1);
            }
        }

        if (!upgradeRequired) {
            return;
        }
        
        VpnMappings                                 vm = null;
        SubscriberMappings                          sm = null;
        String                                      name, vpnName;
        String                                      domain;
        int                                         vlanid;

        try {

            stmt = con.createStatement();
            // The three-way join skips tunnel rows whose subscriber or domain index has no match.
            // Those rows are still removed by the TRUNCATE below.
            rs = stmt.executeQuery("SELECT A.TUNNELID, B.NAME, C.DOMAIN_NAME FROM LORSAZA.MAPPINGS_TUNNEL_ID A, LORSAZA.SUBS B, LORSAZA.DOMAIN_INDICES C WHERE A.NAME_INDEX=B.NAME_INDEX AND B.DOMAIN_INDEX=C.DOMAIN_INDEX");
                
            while(rs.next()) {
                vlanid = rs.getInt(1);
                name = rs.getString(2);
                domain = rs.getString(3);
                
                // The VPN name is the decimal VLAN id, for example 42 becomes "42". Subscribers
                // that share a VLAN id within a domain end up mapped to the same VPN.
                vpnName = vlanid + "";
                
                try {
                    // The VpnMappingException from a single row is logged and skipped so the
                    // remaining rows still migrate. A skipped row is lost once the table is
                    // truncated.
                    vm = new VpnMappings(new String[] {vpnName}, VpnMappings.ALL_VLAN_MAPPINGS);
                    internalUpdateVpnAndReturnIfChanged(con, domain, vpnName, new VpnMappingsData(vm));
                    sm = new SubscriberMappings(new String[] {vpnName}, SubscriberMappings.ALL_TYPE_VPN);
                    internalUpdateAndReturnIfChanged(con, domain, name, new SubscriberMappingsData(sm, null), true, null, null, null, null, null);
                }
                catch(VpnMappingException ex) {
                    logcat.error("handleVlanMappingsUpgrade:" + ex.getMessage(), ex);
                }   
            }
            // One commit covers all migrated rows, so a failure before this point rolls back every
            // row. The truncate has not run yet at that point, so the source data is still intact.
            con.commit();
        }
        finally {
            // The connection is passed as null here so it stays usable for the truncate and drop
            // steps that follow.
            safeCloseNoPoolReturn(rs, stmt, null, -1);
        }
            
        try {
            stmt = con.createStatement();
            // The count returned by TRUNCATE depends on the driver and may be 0 even when rows
            // were removed, so this log line may not appear.
            int count = stmt.executeUpdate("TRUNCATE TABLE LORSAZA.MAPPINGS_TUNNEL_ID");
            if (count > 0) {
                logcat.info("handleVlanMappingsUpgrade: removed " + count + " entries from LORSAZA.MAPPINGS_TUNNEL_ID");
            }
            con.commit();
        }
        finally {
            safeCloseNoPoolReturn(rs, stmt, con, -1);
        }

        try {
            stmt = con.createStatement();
            // As with the MPLS migration, a failed drop is only logged, because the table has
            // already been emptied.
            dropTable(stmt, "LORSAZA.MAPPINGS_TUNNEL_ID");
        }
        catch(SQLException except) {
            logcat.info("Failed to drop LORSAZA.LORSAZA.MAPPINGS_TUNNEL_ID table - probably cluster installation" + except.getMessage());
        }
    }

}
