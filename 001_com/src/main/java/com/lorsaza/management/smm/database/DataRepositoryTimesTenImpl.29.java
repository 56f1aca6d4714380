package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	/**
	 * Static, so observers registered through any instance take part in every initDb call.
	 */
	private static ArrayList observerList= new ArrayList();

	private boolean isToCleanSubsStateColumnVal = false;
	double newSubsVersion = 5.0;

	/**
	 * Limits used to size hash index pages. Changing one only affects tables resized after the
	 * change.
	 */
	static int maxNumberOfSubsribers = 200000;
	static int maxNumberofVPNs = 2048;
	static int maxNumberofDevices = 1280;
	static int avgNumOfSubsPerSce = 100000;
	static int maxNumOfVlinksPerSce = 100000;
	static int maxChannelSetIndexLength = 200;
	static int avgNumberOfBuckets = 2;
	static int maxSceIpNameLength = 1000;
	static int maxBreachedTimeLength = 1000;
	static int averageNumberOfProperties = 2;
	static int averageNumberOfTunables = 3;
	static int averageNumberOfMappings = 1;
	static int averageNumberOfVpnMappings = 1;
	
	/**
	 * <p>
	 * Upgrades existing tables: adds columns, indices and pages and
	 * updates the stored table versions.
	 * </p>
	 */
	private void upgradeExistingTables(Connection con, double existingMasterVersion, double newMasterVersion, HashSet tables, String[] tableNames, double[] tableVersions, Statement stmt, String logString) throws SQLException
	{
		/*
		 * Set hard-wired table_versions when upgrading from version 6 of the schema or less:
		 */
		if (existingMasterVersion < 7.0 && !"local".equals(logString)){
			// OLD_TABLE_VERSIONS is read by the same index as tableNames, so it needs at least as
			// many entries in matching order. This reset is skipped for the "local" repository,
			// and each row is committed separately.
			for (int i = 0; i < tableNames.length; i++){
				stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=" + OLD_TABLE_VERSIONS[i] + " WHERE table_name='" + tableNames[i] + "-version'");
				con.commit();				
			}
		}

		for (int i = 0; i < tableNames.length; i++)
		{
			double existingVersion = getExistingTableVersion(stmt, "lorsaza.table_versions", tableNames[i], logString);
			
			double newVersion = getNewTableVersion(tableNames, tableVersions, tableNames[i], logString);
			
			// Tables whose stored version is equal or newer are left alone, apart from the SUBS
			// step at the end of the loop.
			if (newVersion > existingVersion)
			{
				if (tableNames[i].equals("SUBS"))
				{
					// existingVersion is not reread after this step, so a 1.0 table also falls
					// into the 2.0 block below in the same pass.
					if (existingVersion == 1.0)
					{
						logcat.info("Upgrading LORSAZA.SUBS to 1.1");
						boolean isLastUpdatedSet = false;
						try
						{
							con.commit();
							updateSubsTableAddLastUpdateIndex(stmt);
							con.commit();
							isLastUpdatedSet = true;
						}
						catch (SQLException except)
						{
							// A failed last_update index is only logged. The 2.0 steps below still
							// run and raise the stored version past 1.1.
							logcat.error(except , except);
						}
						
						if (isLastUpdatedSet)
						{
							logcat.info("Upgraded LORSAZA.SUBS to 1.1 successfully");
							// Version rows are keyed by the table name plus "-version", e.g.
							// 'SUBS-version'.
							stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=1.1 WHERE table_name='SUBS-version'");
							logcat.info("Upgraded lorsaza.table_versions with LORSAZA.SUBS as 1.1 successfully");
						}
						else
						{
							logcat.error("Failed to upgrade LORSAZA.SUBS to 1.1 !!!!");
						}
					}
	
					if (existingVersion < 2.0)
					{
					    logcat.info("Upgrading LORSAZA.SUBS to 2.0");
					    // Each schema change is committed on its own, so if a later step throws,
					    // the earlier changes stay in place and the version row is not updated.
					    con.commit();
					    alterSubsTableAddHashCode(stmt);
					    con.commit();
					    updateSubsTableHashCodeIndex(stmt);
					    con.commit();
					    updateSubsTableNameIndex(stmt);
					    con.commit();
					    
					    logcat.info("Upgraded LORSAZA.SUBS to 2.0 successfully");
					    stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
					            + newVersion +
					            " WHERE table_name='SUBS-version'");
	
					    logcat.info("Upgraded lorsaza.table_versions with LORSAZA.SUBS as 2.0 successfully");
					}
			        // existingVersion still holds the value read before the 2.0 step, so a table
			        // that started at 1.0 or 1.1 skips this block. Only 2.x tables get i_subs_name
			        // here.
			        if(existingVersion < 3.0 && existingVersion > 1.1)
			        {
			            con.commit();
						logcat.info("Adding index to the (name) column to the lorsaza.subs table");
						try
						{
						    stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name ON lorsaza.subs(name)");
						    con.commit();
						}
						catch(SQLException sqlException)
						{
						    // A failed unique index is only logged. The stored version is still
						    // raised to the new version below.
						    logcat.warn("unable to add 'i_subs_name' unique index" + sqlException);
						}
                        
			            logcat.info("Upgraded LORSAZA.SUBS to 3.0 successfully");
			            stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
			                    + newVersion +
			                    " WHERE table_name='SUBS-version'");
			        }
					// No schema change is made here. The flag and target version are stored in
					// fields for work done outside this method, so they stay set on this instance
					// once any pass reaches this point.
					if (existingVersion < 4.1){
						isToCleanSubsStateColumnVal = true;
						newSubsVersion = newVersion;
					    
					}
						
				}
				else if (tableNames[i].equals("DEVICE_LIST"))
				{
					if (existingVersion < 2.0)
					{
						con.commit();
					    logcat.info("Upgrading LORSAZA.DEVICE_LIST to 2.0");
					    alterDeviceListTable(stmt);
					    con.commit();
					    int devicePages = convertRowsToPages(maxNumberofDevices);
						// This helper already writes newVersion to the version row. The update
						// below writes the same value again.
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],
						        devicePages, newVersion);
					    logcat.info("Upgraded LORSAZA.DEVICE_LIST to 2.0 successfully");
					    stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
					            + newVersion +
					            " WHERE table_name='" + "DEVICE_LIST" + "-version'");

					}
				}
				else if (tableNames[i].equals("DEVICE_VLINKS"))
				{
					if (existingVersion < 2.0)
					{
						con.commit();
						logcat.info("Adding index to the (vLinkName) column to the lorsaza.device_vlinks table");
					    stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_vlinks_vlinkname ON lorsaza.device_vlinks(vLinkName)");
					    con.commit();
					    // Sized for 200000 / 100 = 2000 rows.
					    int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
					    addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i], vlinkPages, newVersion);
	
					    stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
					            + newVersion +
					            " WHERE table_name='DEVICE_VLINKS-version'");
					    con.commit();
					}
				}
				else if (tableNames[i].equals("device_sce_indices"))
				{
				    if (existingVersion < 1.1)
				    {
				        con.commit();
					    int scePages = convertRowsToPages(256);
					    addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i], scePages,
					            newVersion);
				    }
				}
				else if (tableNames[i].equals("VLINK_FREE_IDS"))
				{
				    if (existingVersion < 1.1)
				    {
				        con.commit();
					    // Page count for the free vlink id table, sized with the same formula used
					    // when resizing for a new subscriber maximum.
					    int freeIndices = convertRowsToPages(maxNumberOfSubsribers/avgNumOfSubsPerSce *
					            maxNumOfVlinksPerSce<<2);
					    addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],
					            freeIndices, newVersion);
				    }
				}
				else if (tableNames[i].equals("MAPPINGS_COMMUNITY"))
				{
				    if (existingVersion < 1.2)
				    {
				        con.commit();
					    // Sized for 200000 * 1 = 200000 rows.
					    int mappingPages = convertRowsToPages(maxNumberOfSubsribers *
					            averageNumberOfMappings);
					    addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],
					            mappingPages, newVersion);
				    }
				}
				else if (tableNames[i].equals("VPNS")){
				 	if (existingVersion < 1.2){
						con.commit();
						int vpnPages = convertRowsToPages(maxNumberofVPNs);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],vpnPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("DEVICE_INDICES")){
				 	if (existingVersion < 1.1){
						con.commit();
						// Sized from the VPN maximum, 2048 rows.
						int vpnPages = convertRowsToPages(maxNumberofVPNs);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],vpnPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("rep_keys_values")){
				 	if (existingVersion < 1.1){
						con.commit();
						int defaultVal = convertRowsToPages(256);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],defaultVal, newVersion);				 		
				 	}
				}
				
				else if (tableNames[i].equals("DOMAIN_INDICES")){
				 	if (existingVersion < 1.1){
				 		con.commit();
						int defaultPages = convertRowsToPages(256);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],defaultPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("PROPERTY_INDICES")){
				 	if (existingVersion < 1.1){
				 		con.commit();
						int defaultPages = convertRowsToPages(256);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],defaultPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("TUNABLE_INDICES")){
				 	if (existingVersion < 1.1){
				 		con.commit();
						int defaultPages = convertRowsToPages(256);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],defaultPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("SE_INDICES")){
				 	if (existingVersion < 1.1){
						con.commit();
						int scePages = convertRowsToPages(256);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],scePages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("AUTOLOGOUT_IP")){
				 	if (existingVersion < 1.1){
						con.commit();
						// Fixed size of 10000 rows, independent of the subscriber and VPN limits.
						int valPages = convertRowsToPages(10000);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],valPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("autologout_ip_ranges")){
				 	if (existingVersion < 1.1){
						con.commit();
						int valPages = convertRowsToPages(10000);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],valPages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("TUNABLES")){
				 	if (existingVersion < 1.2){
				 		con.commit();
						// Sized for 200000 * 3 = 600000 rows.
						int tunablePages = convertRowsToPages(maxNumberOfSubsribers*averageNumberOfTunables);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],tunablePages, newVersion);				 		
				 	}
				}
				else if (tableNames[i].equals("SE_LISTS")){
				 	if (existingVersion < 1.2){
						con.commit();
						int sePages = convertRowsToPages(maxNumberOfSubsribers);
						addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i],sePages, newVersion);				 		
				 	}
				}
                
                else if (tableNames[i].equals("QM_BUCKETS"))
                {
                    if(existingVersion < 1.2)
                    {
                        con.commit();
                        logcat.info("Upgrading LORSAZA.QM_BUCKETS to 1.2");
                        alterQmBucketsTable(stmt);
                        con.commit();
                        // Sized for 200000 * 2 = 400000 bucket rows.
                        int buckets = convertRowsToPages(maxNumberOfSubsribers*avgNumberOfBuckets);
                        addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i], buckets, newVersion);
                        logcat.info("Upgraded LORSAZA.QM_BUCKETS to 1.2 successfully");
                        stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
                                + newVersion +
                                " WHERE table_name='" + "QM_BUCKETS" + "-version'");
    
                    }
                }
                
                else if (tableNames[i].equals("DEVICE_CHANNELS"))
                {
                    if(existingVersion < 1.1)
                    {
                       con.commit();
                       logcat.info("Upgrading LORSAZA.DEVICE_CHANNELS to 1.1");
                       alterDeviceChannelsTable(stmt);
                       con.commit();
                       // Sized for 200000 / 100 = 2000 rows.
                       int buckets = convertRowsToPages(maxNumberOfSubsribers/100);
                       addPagesToTableAndUpdateTableVersion(stmt, con, tableNames[i], buckets, newVersion);
                       logcat.info("Upgraded LORSAZA.DEVICE_CHANNELS to 1.1 successfully");
                       stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
                                + newVersion +
                                " WHERE table_name='" + "DEVICE_CHANNELS" + "-version'");
                    }
                }
                
	        }//if
	        // This runs on every pass for SUBS, whether or not its version changed, and is
	        // committed on its own.
	        if (tableNames[i].equals("SUBS")){

		            updateHashCodeAndIndexForAllSubs(con);
		            con.commit();

				
			}
		}//for

	}

    /**
	 * <p>
	 * This function resizes the hash index pages of the tables whose
	 * size depends on maxNumberOfSubsribers.
	 * </p>
	 */
	private void updateTablePagesValueWithNewMaxSubsValue(Connection con, Statement stmt) throws SQLException{
				// Sized for 200000 rows, one per subscriber.
				int subsPages = convertRowsToPages(maxNumberOfSubsribers);
				addPagesToTable(stmt, con, "subs" , subsPages);
				int freeIndices = convertRowsToPages(maxNumberOfSubsribers/avgNumOfSubsPerSce *
					            maxNumOfVlinksPerSce<<2);
				addPagesToTable(stmt, con, "VLINK_FREE_IDS" , freeIndices);
				int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
				addPagesToTable(stmt, con, "device_vlinks" , vlinkPages);
			    // 200000 * 2 = 400000 rows, shared by QM_BUCKETS and QM_SCE_BUCKETS.
			    int buckets = convertRowsToPages(maxNumberOfSubsribers*avgNumberOfBuckets);
			    addPagesToTable(stmt, con, "QM_BUCKETS", buckets);
			    addPagesToTable(stmt, con, "QM_SCE_BUCKETS", buckets);
			    int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);
			    addPagesToTable(stmt, con, "QM_SUBS", numOfSubs);
				// 200000 * 2 = 400000 rows.
				int propertyPages = convertRowsToPages(maxNumberOfSubsribers*averageNumberOfProperties);
				addPagesToTable(stmt, con, "properties", propertyPages);
				// 200000 * 3 = 600000 rows.
				int tunablePages = convertRowsToPages(maxNumberOfSubsribers*averageNumberOfTunables);
				addPagesToTable(stmt, con, "tunables", tunablePages);
				int sePages = convertRowsToPages(maxNumberOfSubsribers);
				addPagesToTable(stmt, con, "se_lists",sePages);
				// 200000 * 1 = 200000 rows, used for both the IP and IP range mapping tables.
				int mappingPages = convertRowsToPages(maxNumberOfSubsribers*averageNumberOfMappings);
				addPagesToTable(stmt, con, "mappings_ip" , mappingPages);
				addPagesToTable(stmt, con, "mappings_ip_ranges" , mappingPages);
				int mappingIPv6Pages = convertRowsToPages(maxNumberOfSubsribers*averageNumberOfMappings);
				addPagesToTable(stmt, con, "mappings_ipv6" , mappingIPv6Pages);            
			}

	/**
	 * <p>
	 * This function changes ("mappings_community" , "vpn_mappings_vlan","vpns") pages value when the MAX vpns will change
	 * </p>
	 */
	private void updateTablePagesValueWithNewMaxVpnValue(Connection con, Statement stmt) throws SQLException{
	    // Four community mappings per VPN: 2048 * 4 = 8192 rows.
	    int mappingPages = convertRowsToPages(maxNumberofVPNs*4);
		addPagesToTable(stmt, con, "mappings_community" , mappingPages);
		// 2048 * 1 = 2048 rows.
		mappingPages = convertRowsToPages(maxNumberofVPNs*averageNumberOfVpnMappings);
		addPagesToTable(stmt, con, "vpn_mappings_vlan" , mappingPages);
		
		int vpnPages = convertRowsToPages(maxNumberofVPNs);
		addPagesToTable(stmt, con, "vpns",vpnPages);
	}

    /**
     * <p>
     * Resizes the hash index of a table and stores its new version.
     * </p>
     */
    private void addPagesToTableAndUpdateTableVersion(Statement stmt, Connection con, String tableName,
            int mappingPages, double newVersion) throws SQLException
    {
        logcat.info("Adding pages to lorsaza." + tableName + " table");
        // The table name is concatenated into the DDL as given, so callers pass fixed names from
        // this class or from tableNames.
        stmt.executeUpdate("ALTER TABLE lorsaza." + tableName + " USE HASH INDEX PAGES=" + mappingPages);
        con.commit();
        // Leaves the stored version at newVersion even if the caller writes it again afterwards.
        stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=" + newVersion + " WHERE table_name='"
                + tableName + "-version'");
        con.commit();
    }

    /**
     * <p>
     * Resizes the hash index of a table.
     * </p>
     */
    private void addPagesToTable(Statement stmt, Connection con, String tableName, int mappingPages) throws SQLException
    {
        logcat.info("Adding pages to lorsaza." + tableName + " table");
        stmt.executeUpdate("ALTER TABLE lorsaza." + tableName + " USE HASH INDEX PAGES=" + mappingPages);
        con.commit();
    }

    /**
     * <p>
     * Returns the names of the tables in the LORSAZA schema, or null on failure.
     * </p>
     */
    private HashSet getExistingTableNames(Connection con)
    {
        ResultSet rs = null;
        try
        {
            HashSet tables = new HashSet();
            DatabaseMetaData metadata = con.getMetaData();
            // The schema pattern is the upper-case "LORSAZA". Column 3 of getTables is the table
            // name, trimmed before it is stored.
            rs = metadata.getTables(null, "LORSAZA", null, null);
            tables = new HashSet();
            while (rs.next())
            {
                String table = rs.getString(3);
                tables.add(table.trim());
            }
            // Commits so the metadata read does not leave a transaction open.
            con.commit();
            return tables;
        }
        catch (SQLException e)
        {
            reportSQLException(e);
            // On failure the caller gets null rather than an empty set.
            return null;
        }
        finally
        {
            safeClose(rs, null, null);
        }
    }

    /**
     * <p>
     * Creates missing tables, upgrades existing ones and lets every registered
     * observer do the same.
     * </p>
     * @return false if any step failed
     */
    protected boolean initDb(Connection con, String[] tableNames, double[] tableVersions, String logString,
            boolean isMain)
    {
        logcat.info("Performing a shallow initialization on " + logString + " repository");
        HashSet tables = getExistingTableNames(con);
        if (tables.size() == 0)
        {
            logcat.warn("Could not find any table in the " + logString + " repository");
        }
        Statement stmt = null;
        try
        {
            stmt = con.createStatement();
            double existingMasterVersion = getExistingTableVersion(stmt, "lorsaza.table_versions", "TABLE_VERSIONS",
                    logString);
            double newMasterVersion = getNewTableVersion(tableNames, tableVersions, "TABLE_VERSIONS", logString);
            // Missing base tables are created before any observer, and all creation happens before
            // any upgrade, so upgrades only meet tables that exist.
            if (!createNonExistingTables(con, existingMasterVersion, newMasterVersion, tables, tableNames,
                    tableVersions, stmt, logString))
            {
                return false;
            }
            int observerLength = observerList.size();
            DataRepositoryObserver observer = null;
            for (int i = 0; i < observerLength; i++)
            {
                observer = (DataRepositoryObserver) observerList.get(i);
                logcat.info("Going to create Non Exising Tables in Observer " + observer.getName());
                // The first observer that fails stops initialization. Earlier committed work is
                // not undone.
                if (!observer.createNonExistingTables(con, stmt, tables, isMain))
                {
                    logcat.error("Failure in createNonExistingTables related to Observer " + observer.getName());
                    return false;
                }
            }
            // The master version is only ever raised, never lowered.
            if (newMasterVersion > existingMasterVersion)
            {
                if (existingMasterVersion < 6.0)
                {
                    con.commit();
                    // TABLE_VERSIONS is sized for 256 rows. This is done only when coming from a
                    // master version below 6.0.
                    int defaultPages = convertRowsToPages(256);
                    logcat.info("Adding pages to lorsaza.TABLE_VERSIONS table");
                    con.commit();
                    stmt.executeUpdate("ALTER TABLE lorsaza.TABLE_VERSIONS USE HASH INDEX PAGES=" + defaultPages);
                    con.commit();
                }
                logcat.info("Updating master version of database");
                stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=" + newMasterVersion
                        + " WHERE table_name='TABLE_VERSIONS-version'");
            }
            // Runs even when the master version is unchanged. Each table is then checked against
            // its own version.
            upgradeExistingTables(con, existingMasterVersion, newMasterVersion, tables, tableNames, tableVersions, stmt,
                    logString);
            // Observers upgrade only after the base tables have been upgraded, and they share the
            // same statement and connection.
            for (int i = 0; i < observerLength; i++)
            {
                observer = (DataRepositoryObserver) observerList.get(i);
                logcat.info("Going to upgrade tables related to Observer " + observer.getName());
                if (!observer.upgradeExistingTables(con, stmt, tables, isMain))
                {
                    logcat.error("Failure in upgradeExistingTables related to Observer " + observer.getName());
                    return false;
                }
            }
            // Commits any version update that no step has committed yet, such as the master
            // version row.
            con.commit();
            return true;
        }
        catch (SQLException e)
        {
            logcat.error(e, e);
            return false;
        }
        finally
        {
            safeClose(null, stmt, null);
        }
    }

    /**
     * <p>
     * This function adds index to the last_update column to lorsaza.subs table
     * </p>
     */
    protected void updateSubsTableAddLastUpdateIndex(Statement stmt) throws SQLException
    {
        logcat.info("Adding index to the last_update column to the lorsaza.subs table");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_last_update ON lorsaza.subs(last_update)");
    }
    
    /**
     * <p>
     * This function adds column to the lorsaza.subs table 
     * </p>
     * @throws SQLException
     */
    protected void alterSubsTableAddHashCode(Statement stmt) throws SQLException
    {
        logcat.info("Adding the name_hash_code column to the lorsaza.subs table");

        // The new column starts empty for existing rows. The hash codes are filled in by
        // updateHashCodeAndIndexForAllSubs.
        stmt.executeUpdate("ALTER TABLE lorsaza.subs ADD (name_hash_code INTEGER)");
        
    }
    
    /**
     * <p>
     * This function adds index to the (name_hash_code,name) column to lorsaza.subs table
     * </p>
     */
    protected void updateSubsTableHashCodeIndex(Statement stmt) throws SQLException
    {
        logcat.info("Adding index to the (name_hash_code,name) column to the lorsaza.subs table");
        // Unique over the pair, so two names may share a hash code but no name can appear twice.
        stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_name_hash_code ON lorsaza.subs(name_hash_code,name)");
    }
    
    /**
     * <p>
     * This function adds index to the (name_index) column to lorsaza.subs table
     * </p>
     */
    protected void updateSubsTableNameIndex(Statement stmt) throws SQLException
    {
        logcat.info("Adding index to the (name_index) column to the lorsaza.subs table");
        stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_index ON lorsaza.subs(name_index)");
    }
    
    /**
     * <p>
     * This function alter the device list table to hold a new column that hold the device IP.
     * </p>
     */
    
    protected void alterDeviceListTable(Statement stmt) throws SQLException
    {
        logcat.info("Adding the device_ip column to the lorsaza.device_list table");
        stmt.executeUpdate("ALTER TABLE lorsaza.device_list ADD (device_ip BIGINT)");
        logcat.info("Upgraded LORSAZA.device_list to 2.0 successfully");
        
    }
    
    /**
     * <p>
     * This method adds the breached_sce_ip and breachedtime_on_sce columns to the qm_buckets table
      * </p>
     * @throws SQLException
     */
    protected void alterQmBucketsTable(Statement stmt) throws SQLException
    {
        logcat.info("Adding the breached_sce_ip column to the lorsaza.qm_buckets table");
        // Column widths come from maxSceIpNameLength and maxBreachedTimeLength, 1000 each.
        stmt.executeUpdate("ALTER TABLE lorsaza.qm_buckets ADD " +
                "(breached_sce_ip VARCHAR(" + maxSceIpNameLength + ")," +
                "breachedtime_on_sce VARCHAR(" + maxBreachedTimeLength + "))");
        logcat.info("Upgraded LORSAZA.qm_buckets to 1.1 successfully");
    }
    
    /**
     * Adds the channelset column to the device channels table
     * @throws SQLException
     */
    protected void alterDeviceChannelsTable(Statement stmt) throws SQLException
    {
        logcat.info("Adding the channelSetIndex column to the lorsaza.device_channels table");
        // Width comes from maxChannelSetIndexLength, which is 200.
        stmt.executeUpdate("ALTER TABLE lorsaza.device_channels ADD " +
                "(channelsetIndex VARCHAR(" + maxChannelSetIndexLength + "))");
        logcat.info("Upgraded LORSAZA.device_channels to 1.1 successfully");
    }

}
