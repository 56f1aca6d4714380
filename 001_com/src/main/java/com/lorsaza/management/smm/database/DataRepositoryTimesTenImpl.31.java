package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Creates and drops the TimesTen schema under the lorsaza owner and stores numeric counters in
 * lorsaza.rep_keys_values. Registered observers get their own tables dropped and created together
 * with the core schema.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    /**
     * Observers are held in one list shared by every instance. They are visited in list order both
     * when tables are dropped and when tables are created.
     */
    private static ArrayList observerList = new ArrayList<>();

    /**
     * Row-count estimates below feed convertRowsToPages for the hash index sizes. Each product
     * such as maxNumberOfSubsribers * averageNumberOfAttributes must stay within int range. With
     * the defaults that product is 200000 * 5 = 1,000,000 rows.
     */
    static int maxNumberOfSubsribers = 200000; // default value
    static int maxSubscriberNameLength = 64; // default value
    static int maxDomainNameLength = 200; // default value
    static int maxTunableNameLength = 200; // default value
    static int maxPropertyNameLength = 200; // default value
    static int maxSENameLength = 200; // default value
    static int maxAttributeNameLength = 256; // default values
    /**
     * Number of SUBS_SEQUENCE values fetched and held in memory at a time.
     */
    static int sequenceCacheSize=150;
    static int averageNumberOfAttributes = 5; // default value
    static int averageNumberOfProperties = 2; // default value
    static int averageNumberOfTunables = 3; // default value
    static int averageNumberOfMappings = 1; // default value
    /**
     * Every sequence created in createTables must be listed here, so that dropAllSequences removes
     * it before it is created again.
     */
    final static String[] SEQUENCE_NAMES =
            {"SUBS_SEQUENCE","VPN_SEQUENCE"};

    /**
     * Hash index sized for 256 rows. Names are limited to maxRepPropertyNameLength characters, and
     * values to maxRepPropertyValueLength bytes.
     */
    protected void createRepKeysValuesTable(Statement stmt) throws SQLException
    {
        int defaultVal = convertRowsToPages(256);

        String createSQL = new StringBuilder()
                .append("CREATE TABLE lorsaza.rep_keys_values (")
                .append("name VARCHAR(").append(maxRepPropertyNameLength).append(") NOT NULL,")
                .append("value VARBINARY(").append(maxRepPropertyValueLength).append(") NOT NULL,")
                .append("PRIMARY KEY (name)) ")
                .append("UNIQUE HASH ON (name) pages=").append(defaultVal)
                .toString();
        stmt.executeUpdate(createSQL);
    }

    /**
     * LOCAL_TABLE_NAMES and LOCAL_TABLE_VERSIONS are matched by position, so both arrays must keep
     * the same length and order.
     */
    static final String[] LOCAL_TABLE_NAMES =
            {"TABLE_VERSIONS", "KEYS_VALUES"};

    static final double[] LOCAL_TABLE_VERSIONS =
            new double[] {1.0, 1.0};

    static int maxLocalPropertyNameLength = 256;

    static int maxLocalPropertyValueLength = 4096;


    // "rep" properties are stored in the lorsaza.rep_keys_values table.
    static int maxRepPropertyNameLength = 256;
    static int maxRepPropertyValueLength = 4096;

    /**
     * Rebuilds the whole schema. Existing tables, sequences and observer tables are dropped first,
     * so all stored data is lost. The base tables are committed before any observer creates its
     * own tables.
     */
    protected void createTables(Connection con) throws SQLException
    {
        Statement stmt = null;
        try
        {
            // Dropping first lets the CREATE statements below run on a database that already holds
            // the schema.
            dropAllTables(con, TABLE_NAMES);
            dropAllSequences(con, SEQUENCE_NAMES);

            int observerSize = observerList.size();
            DataRepositoryObserver observer = null;
            for(int i = 0; i < observerSize; i++)
            {
                //Drop tables if they already exist
                observer = (DataRepositoryObserver)observerList.get(i);
                logcat.info("Drop all tables related to " + observer.getName()
                        + " observer");
                observer.dropAllTables(con);
            }
            stmt = con.createStatement();

            {
                // Index tables such as domain_indices are created before the tables whose foreign
                // keys point at them. A referenced table must exist before a foreign key can name
                // it, so this order must be kept.
                int defaultPages = convertRowsToPages(256);
                stmt.executeUpdate("CREATE TABLE lorsaza.table_versions (" +
                        "table_name VARCHAR(200) NOT NULL," +
                        "table_version DOUBLE NOT NULL," +
                        "PRIMARY KEY (table_name)) " +
                        "UNIQUE HASH ON (table_name) pages=" + defaultPages);

                // domain_index is a TINYINT, so the number of distinct domains is bounded by the
                // TINYINT range. The same bound applies to the property, tunable, se and attribute
                // index tables.
                stmt.executeUpdate("CREATE TABLE lorsaza.domain_indices (" +
                        "domain_index TINYINT NOT NULL," +
                        "domain_name VARCHAR(" + maxDomainNameLength + ") NOT NULL," +
                        "PRIMARY KEY (domain_index)) " +
                        " UNIQUE HASH ON (domain_index) pages=" + defaultPages);

                int subsPages = convertRowsToPages(maxNumberOfSubsribers);
                logcat.info("Create lorsaza.subs table - pages for index: " + subsPages);
                // The subs table must exist before the properties, tunables, se_lists, mappings
                // and attributes tables, because their name_index foreign keys reference it.
                stmt.executeUpdate("CREATE TABLE lorsaza.subs (" +
                        "name_index BIGINT NOT NULL," +
                        "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                        "name_hash_code INTEGER, " +
                        "domain_index TINYINT," +
                        "last_update TIMESTAMP," +
                        "parent INTEGER," +
                        "PRIMARY KEY (name_index)," +
                        "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))" +

                        " UNIQUE HASH ON (name_index)" +
                        " pages=" + subsPages);

                // SUBS_SEQUENCE starts at 1, so a generated name_index is never 0 or negative.
                stmt.executeUpdate( "CREATE SEQUENCE lorsaza.SUBS_SEQUENCE "+
                        "INCREMENT BY 1 MINVALUE 1 CACHE "+sequenceCacheSize+ " START WITH 1");

                // A subscriber name can appear only once across all domains, because this unique
                // index covers name alone.
                stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name " +
                        "ON lorsaza.subs(name)");

                updateSubsTableAddLastUpdateIndex(stmt);

                stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_domain " +
                        "ON lorsaza.subs(domain_index, name_index)");

                updateSubsTableHashCodeIndex(stmt);
                updateSubsTableNameIndex(stmt);

                stmt.executeUpdate("CREATE TABLE lorsaza.property_indices (" +
                        "property_index TINYINT NOT NULL," +
                        "property_name VARCHAR(" + maxPropertyNameLength + ") NOT NULL," +
                        "PRIMARY KEY (property_index)) " +
                        "UNIQUE HASH ON (property_index) pages=" + defaultPages);

                // With the defaults this sizes the index for 200000 * 2 = 400,000 rows.
                int propertyPages = convertRowsToPages(
                        maxNumberOfSubsribers * averageNumberOfProperties);
                logcat.info("Create lorsaza.properties table - pages for index: " + propertyPages);
                stmt.executeUpdate("CREATE TABLE lorsaza.properties (" +
                        "name_index BIGINT NOT NULL," +
                        "property_index TINYINT NOT NULL," +
                        "val BIGINT," +
                        "PRIMARY KEY (name_index, property_index)," +
                        "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                        "FOREIGN KEY (property_index) REFERENCES lorsaza.property_indices(property_index)" +
                        ") UNIQUE HASH ON (name_index,property_index) pages=" + propertyPages);

                stmt.executeUpdate("CREATE TABLE lorsaza.tunable_indices (" +
                        "tunable_index TINYINT NOT NULL," +
                        "tunable_name VARCHAR(" + maxTunableNameLength + ") NOT NULL," +
                        "PRIMARY KEY (tunable_index)) " +
                        "UNIQUE HASH ON (tunable_index) pages=" + defaultPages);

                // With the defaults this sizes the index for 200000 * 3 = 600,000 rows.
                int tunablePages = convertRowsToPages(
                        maxNumberOfSubsribers * averageNumberOfTunables);
                logcat.info("Create lorsaza.tunables table - pages for index: " + tunablePages);
                stmt.executeUpdate("CREATE TABLE lorsaza.tunables (" +
                        "name_index BIGINT NOT NULL," +
                        "tunable_index TINYINT NOT NULL," +
                        "val INTEGER," +
                        "PRIMARY KEY (name_index, tunable_index)," +
                        "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                        "FOREIGN KEY (tunable_index) REFERENCES lorsaza.tunable_indices(tunable_index)" +
                        ") UNIQUE HASH ON (name_index,tunable_index) pages=" + tunablePages);

                int scePages = convertRowsToPages(256);

                stmt.executeUpdate("CREATE TABLE lorsaza.se_indices (" +
                        "se_index TINYINT NOT NULL," +
                        "se_name VARCHAR(" + maxSENameLength + ") NOT NULL," +
                        "PRIMARY KEY (se_index)) " +
                        "UNIQUE HASH ON (se_index) pages=" + scePages);

                // Sized for one row per subscriber, even though a subscriber may hold several se
                // entries.
                int sePages = convertRowsToPages(maxNumberOfSubsribers);
                logcat.info("Create lorsaza.se_lists table - pages for index: " + sePages);
                stmt.executeUpdate("CREATE TABLE lorsaza.se_lists (" +
                        "name_index BIGINT NOT NULL," +
                        "se_index TINYINT NOT NULL," +
                        "last_requested TIMESTAMP," +
                        "PRIMARY KEY (name_index, se_index)," +
                        "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                        "FOREIGN KEY (se_index) REFERENCES lorsaza.se_indices(se_index)" +
                        ") UNIQUE HASH ON (name_index,se_index) pages=" + sePages);


                int mappingPages = convertRowsToPages(
                        maxNumberOfSubsribers * averageNumberOfMappings);
                logcat.info("Create lorsaza.mappings_ip table - pages for index: " + mappingPages);
                stmt.executeUpdate("CREATE TABLE lorsaza.mappings_ip (" +
                        "ip BIGINT NOT NULL," +
                        "lease TIMESTAMP," +
                        "name_index BIGINT NOT NULL," +
                        "PRIMARY KEY (ip)," +
                        "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)" +
                        ")" +
                        "UNIQUE HASH ON (ip) pages=" + mappingPages);

                // An IPv6 address is stored as two BIGINT halves. IPV6_PART2 defaults to 0, so a
                // row given only IPV6_PART1 still has a complete key.
                StringBuilder createTable = new StringBuilder();

                createTable.append("CREATE TABLE LORSAZA.MAPPINGS_IPV6 ")
                        .append("(IPV6_PART1 BIGINT NOT NULL,");
                createTable
                        .append("LEASE      TIMESTAMP,")
                        .append("PREFIX\t   TINYINT NOT NULL,");
                createTable.append(
                        "name_index BIGINT NOT NULL,IPV6_PART2 BIGINT NOT NULL DEFAULT 0, ");
                createTable.append("PRIMARY KEY (IPV6_PART1,IPV6_PART2), ");
                createTable.append(
                        "FOREIGN KEY (NAME_INDEX) references LORSAZA.SUBS (NAME_INDEX)) ");
                createTable.append("UNIQUE HASH ON (IPV6_PART1,IPV6_PART2) pages =")
                        .append(mappingPages);

                logcat.info("Create lorsaza.mappings_ipv6 table - pages for index: "
                        + createTable.toString());
                stmt.executeUpdate(createTable.toString());

                // All autologout tables share a 10000-row index size that does not depend on the
                // subscriber count.
                int valPages = convertRowsToPages(10000);
                stmt.executeUpdate(
                        "CREATE TABLE lorsaza.autologout_ip (" + "ip BIGINT NOT NULL,"
                                + "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL,"
                                + "domain_index TINYINT," + "logged_out TINYINT," + "PRIMARY KEY (ip),"
                                + "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index)) "
                                + "UNIQUE HASH ON (ip) pages=" + valPages);

                createTable = new StringBuilder();
                createTable.append("CREATE TABLE LORSAZA.autologout_ipv6 ").append(
                        "(IPV6_PART1 BIGINT NOT NULL," + "IPV6_PART2 BIGINT NOT NULL DEFAULT 0,");
                createTable.append("PREFIX TINYINT NOT NULL, ").append(
                        "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL, ");
                createTable.append("domain_index TINYINT, logged_out TINYINT, ").append(
                        "PRIMARY KEY (IPV6_PART1,IPV6_PART2),");
                createTable.append("FOREIGN KEY (domain_index) " +
                        "REFERENCES lorsaza.domain_indices(domain_index))");

                createTable.append("UNIQUE HASH ON (IPV6_PART1,IPV6_PART2) pages =")
                        .append(valPages);
                logcat.info("Create lorsaza.autologout_ipv6 table - pages for index: "
                        + createTable.toString());
                stmt.executeUpdate(createTable.toString());

                //create table mappings_ip_ranges
                logcat.info("Create lorsaza.mappings_ip_ranges table"
                        + " - pages for index: " + mappingPages);
                stmt.executeUpdate("CREATE TABLE lorsaza.mappings_ip_ranges (" +
                        "low_ip BIGINT NOT NULL," +
                        "high_ip BIGINT NOT NULL," +
                        "lease TIMESTAMP," +
                        "name_index BIGINT NOT NULL," +
                        "PRIMARY KEY (low_ip, high_ip)," +
                        "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)" +
                        ") UNIQUE HASH ON (low_ip, high_ip) pages=" + mappingPages);

                // Each bound is unique on its own. Two ranges can never share a low_ip, and two
                // ranges can never share a high_ip.
                stmt.executeUpdate(
                        "CREATE UNIQUE INDEX lorsaza.i_mappings_ip_ranges_l ON lorsaza.mappings_ip_ranges(low_ip)");
                stmt.executeUpdate(
                        "CREATE UNIQUE INDEX lorsaza.i_mappings_ip_ranges_h ON lorsaza.mappings_ip_ranges(high_ip)");

                //create table autologout ip ranges
                stmt.executeUpdate("CREATE TABLE lorsaza.autologout_ip_ranges (" +
                        "low_ip BIGINT NOT NULL," +
                        "high_ip BIGINT NOT NULL," +
                        "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                        "domain_index TINYINT," +
                        "logged_out TINYINT," +
                        "PRIMARY KEY (low_ip, high_ip)," +
                        "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index)" +
                        ") UNIQUE HASH ON (low_ip, high_ip) pages=" + valPages);

                createVpnTable(stmt);
                createCommunityMappingsTable(stmt);
                createVpnMappingsMplsVpnTable(stmt);
                createVpnMappingsVlanTable(stmt);
                createTunneledMappingsIpRangeTable(stmt);
                createTunneledMappingsIpTable(stmt);

                createRepKeysValuesTable(stmt);

                createDeviceSceIndicesTable(stmt);
                createDeviceIndicesTable(stmt);
                createDeviceListTable(stmt);
                createDeviceVlinksTable(stmt);
                createDeviceChannelsTable(stmt);

                createVLinksFreeIdsTable(stmt);

                createQmBucketsTable(stmt);
                createQmSceBucketsTable(stmt);
                createQmSubsTable(stmt);

                createSubscriberAttributesIndicesTable(stmt);
                createSubscriberAttributesTable(stmt);

                createProfileRedirectionTable(stmt);

                createAddOnPackagesTable(stmt);

            }
            //Fill the lorsaza.table_versions table
            {
                // One row is written per entry of TABLE_NAMES, with the key "<name>-version". For
                // example, a table named KEYS_VALUES with version 1.0 gives the row
                // ('KEYS_VALUES-version', 1.0). TABLE_NAMES and TABLE_VERSIONS must have the same
                // length.
                for (int i = 0; i < TABLE_NAMES.length; i++)
                {
                    stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('" +
                            TABLE_NAMES[i] + "-version', " +
                            TABLE_VERSIONS[i] + ')');
                }
            }
            // The core schema is committed here, before the observers run. If an observer fails
            // later, the base tables stay in place.
            con.commit();

            //Start observers
            for(int i = 0; i < observerSize; i++)
            {
                observer = (DataRepositoryObserver)observerList.get(i);
                logcat.info("Start to create table related to Observer " + observer.getName());
                // Observers receive the same Statement, which is closed in the finally block. An
                // observer must not keep the Statement after this call returns.
                observer.createTables(con,stmt);
            }
        }
        finally
        {
            safeClose(null, stmt, null);
        }
    }

    protected void createSubscriberAttributesIndicesTable(Statement stmt) throws SQLException
    {
        int defaultPages = convertRowsToPages(256);
        logcat.info("Create lorsaza.sub_attributes_indices table"
                + " - pages for index: " + defaultPages);

        String createSQL = new StringBuilder()
                .append("CREATE TABLE lorsaza.sub_attributes_indices (")
                .append("attribute_index TINYINT NOT NULL,")
                .append("attribute_name VARCHAR(").append(maxAttributeNameLength).append(") NOT NULL,")
                .append("PRIMARY KEY (attribute_index)) ")
                .append("UNIQUE HASH ON (attribute_index) pages=").append(defaultPages)
                .toString();
        stmt.executeUpdate(createSQL);
    }

    /**
     * Attribute values are limited to 255 characters. With the defaults the index is sized for
     * 1,000,000 rows.
     */
    protected void createSubscriberAttributesTable(Statement stmt) throws SQLException
    {
        // We limit the value length to 255 characters
        int attributesPages = convertRowsToPages(
                maxNumberOfSubsribers * averageNumberOfAttributes);
        logcat.info("Create lorsaza.sub_attributes table - pages for index: " + attributesPages);
        stmt.executeUpdate("CREATE TABLE lorsaza.sub_attributes (" +
                "name_index BIGINT NOT NULL," +
                "attribute_index TINYINT NOT NULL," +
                "val VARCHAR(255)," +
                "PRIMARY KEY (name_index, attribute_index)," +
                "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                "FOREIGN KEY (attribute_index) REFERENCES lorsaza.sub_attributes_indices(attribute_index)" +
                ") UNIQUE HASH ON (name_index,attribute_index) pages=" + attributesPages);
    }

    /**
     * Builds the same mappings_ipv6 definition that createTables builds inline, with its index
     * sized from the subscriber and mapping estimates.
     */
    protected void createMapping_IPv6Table(Statement stmt) throws SQLException
    {
        //create table mappings_ipv6
        int mappingPages = convertRowsToPages(
                maxNumberOfSubsribers * averageNumberOfMappings);
        logcat.info("Create lorsaza.mappings_ipv6 table - pages for index: "
                + mappingPages);

        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE LORSAZA.MAPPINGS_IPV6 ").append(
                "(IPV6_PART1 BIGINT NOT NULL,");
        createTable
                .append("LEASE      TIMESTAMP,")
                .append("PREFIX\t   TINYINT NOT NULL,");
        createTable.append("name_index BIGINT NOT NULL,IPV6_PART2 BIGINT NOT NULL DEFAULT 0, ");
        createTable.append("PRIMARY KEY (IPV6_PART1,IPV6_PART2), ");
        createTable.append("FOREIGN KEY (NAME_INDEX) references LORSAZA.SUBS (NAME_INDEX)) ");
        createTable.append("UNIQUE HASH ON (IPV6_PART1,IPV6_PART2) pages =")
                .append(mappingPages);
        logcat.info("Create lorsaza.mappings_ipv6 table - pages for index1: "
                + createTable.toString());
        stmt.executeUpdate(createTable.toString());

    }

    protected void createAutoLogout_IPv6Table(Statement stmt) throws SQLException
    {
        //create table autologout_ipv6
        int valPages = convertRowsToPages(10000);
        logcat.info("Create lorsaza.autologout_ipv6 table - pages for index: "
                + valPages);
        stmt.executeUpdate(
                "CREATE TABLE LORSAZA.autologout_ipv6 (" +
                        "IPV6_PART1 BIGINT NOT NULL," +
                        " IPV6_PART2 BIGINT NOT NULL DEFAULT 0, "
                        + "PREFIX TINYINT NOT NULL,"
                        + "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL, "
                        + "domain_index TINYINT, logged_out TINYINT, "
                        + "PRIMARY KEY (IPV6_PART1,IPV6_PART2),"
                        + "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))"
                        + "UNIQUE HASH ON (IPV6_PART1,IPV6_PART2) pages ="
                        + valPages);

    }

    /**
     * Sets a TimesTen optimizer flag for this connection through the ttOptSetFlag built-in
     * procedure. Warnings from the call are reported but do not cause a failure. The flag name is
     * placed into the call text as given.
     */
    private void setOptionFlag(Connection con, String flagName, int value) throws SQLException
    {
        Statement stmt = null;

        try
        {
            stmt = con.createStatement();
            String command = "{CALL ttOptSetFlag ('"
                    + flagName + "',"
                    + value + " )}";
            stmt.execute(command);
            reportSQLWarning(stmt.getWarnings());
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }

    /**
     * get max number from db
     * @return the max number for repKeyName; -1 when repKeyName is not in db,
     *         -2 when it has no numeric value or an error happens
     */
    protected int getMaxNumFromDb(Connection con, String repKeyName)
    {
        // The value column is VARBINARY and holds the decimal text of the number. Its bytes are
        // decoded with the platform default charset before they are parsed.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = con.prepareStatement("SELECT value FROM lorsaza.rep_keys_values WHERE name=?");
            stmt.setString(1, repKeyName);
            rs = stmt.executeQuery();
            if (! rs.next())
            {
                return -1;
            }
            else
            {
                byte[] bytes = rs.getBytes(1);
                if (bytes == null) return -2;
                else {
                    try
                    {
                        return Integer.parseInt(new String(bytes));
                    }
                    catch (NumberFormatException nfe)
                    {
                        logcat.error("getMaxNumFromDb "+repKeyName+" is not a number", nfe);
                        return -2;
                    }
                }
            }
        }
        catch(SQLException ex)
        {
            reportSQLException(ex, true, true);
            // SQL errors are reported here and not thrown. Callers must check for -2, which does
            // not tell an error apart from a stored value that is not a number.
            return -2;
        }
        finally
        {
            safeClose(rs, stmt, null);
        }
    }

    /**
     * update value to db
     * @param con the connection, can not be null
     * @param repKeyName the key of maxNum
     * @param maxNum the value of maxNum, is int, at least value better not less than 0
     */
    protected void updateMaxNumToDb(Connection con, String repKeyName, int maxNum)
    {
        // Inserts the row when the key is absent, or updates it otherwise. The write is skipped
        // when the stored number already equals maxNum. This method does not commit, so the change
        // is durable only under auto-commit or a later commit by the caller.
        PreparedStatement stmt = null;
        PreparedStatement updateStmt = null;
        ResultSet rs = null;
        boolean isExist;
        try
        {
            stmt = con.prepareStatement("SELECT value FROM lorsaza.rep_keys_values WHERE name=?");
            stmt.setString(1, repKeyName);
            rs = stmt.executeQuery();
            if (! rs.next())
            {
                isExist = false;
            }
            else
            {
                byte[] bytes = rs.getBytes(1);
                if (bytes != null)
                {
                    try
                    {
                        if (Integer.parseInt(new String(bytes)) == maxNum) return; // not need update
                    }
                    catch (NumberFormatException nfe)
                    {
                        // A value that is not a number is still treated as an existing row, so the
                        // UPDATE below overwrites it.
                        logcat.error("updateMaxNumToDb "+repKeyName+" is not a number", nfe);
                    }
                }
                isExist = true;
            }

            if (isExist)
            {
                // maxNum is an int, so the text placed into the SQL can only be digits with an
                // optional minus sign. The key itself is always bound as a parameter.
                updateStmt = con.prepareStatement("UPDATE lorsaza.rep_keys_values SET value=\'" +
                        maxNum + "\' WHERE name=?");
            }
            else
            {
                updateStmt = con.prepareStatement("INSERT INTO lorsaza.rep_keys_values VALUES(?, '" +
                        maxNum + "')");
            }
            updateStmt.setString(1, repKeyName);
            updateStmt.executeUpdate();
        }
        catch(SQLException ex)
        {
            // Errors are reported and swallowed, so the caller cannot tell whether the write
            // happened.
            reportSQLException(ex, true, true);
        }
        finally
        {
            safeClose(rs, stmt, null);
            safeClose(null, updateStmt, null);
        }
    }

    /**
     * Each table is dropped on its own. A table that is missing, or that fails to drop, is skipped
     * so the remaining tables are still tried. The error is logged only at debug level.
     */
    protected void dropAllLocalTables(Connection con) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = con.createStatement();

            for (int i = 0; i < LOCAL_TABLE_NAMES.length; i++)
            {
                try
                {
                    dropTable(stmt,"LORSAZA." + LOCAL_TABLE_NAMES[i]);
                }
                catch (java.sql.SQLException except)
                {
                    if (logcat.isDebugEnabled())
                    {
                        reportSQLException(except, false);
                    }
                }
            }
        }
        finally
        {
            safeClose(null, stmt, null);
        }
    }

    /**
     * Runs as one transaction. If anything fails before the commit, the work is rolled back.
     * Auto-commit is switched back on in every case, so the connection is left in auto-commit mode
     * even if it was not in that mode before the call.
     */
    protected void createLocalTables(Connection con) throws SQLException
    {
        Statement stmt = null;
        boolean committed = false;
        try
        {
            con.setAutoCommit(false);
            //Drop tables
            dropAllLocalTables(con);
            stmt = con.createStatement();
            // Unlike the replicated tables, the local tables are created without a UNIQUE HASH
            // clause.
            stmt.executeUpdate("CREATE TABLE lorsaza.table_versions (table_name VARCHAR(200) NOT NULL,table_version DOUBLE NOT NULL,PRIMARY KEY (table_name))");


            String createSQL = new StringBuilder()
                    .append("CREATE TABLE lorsaza.keys_values (")
                    .append("name VARCHAR(").append(maxLocalPropertyNameLength).append(") NOT NULL,")
                    .append("value VARBINARY(").append(maxLocalPropertyValueLength).append(") NOT NULL,")
                    .append("PRIMARY KEY (name))")
                    .toString();
            stmt.executeUpdate(createSQL);

            //Fill the lorsaza.table_versions table
            {
                for (int i = 0; i < LOCAL_TABLE_NAMES.length; i++)
                {
                    stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('" +
                            LOCAL_TABLE_NAMES[i] + "-version', " +
                            LOCAL_TABLE_VERSIONS[i] + ')');
                }
            }
            con.commit();

            // This flag is set only after the commit succeeds, so the finally block rolls back on
            // any exception raised earlier, including one raised by commit itself.
            committed = true;
        }
        finally
        {
            safeClose(null, stmt, null);
            if (! committed)
            {
                try
                {
                    con.rollback();
                }
                catch (SQLException ex1)
                {
                    // A rollback failure is only reported, so the original exception still
                    // propagates.
                    reportSQLException(ex1);
                }
            }

            try
            {
                con.setAutoCommit(true);
            }
            catch (SQLException ex1)
            {
                reportSQLException(ex1);
            }
        }
    }
}
