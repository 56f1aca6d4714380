package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.database.framework.BaseDBConnection;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SmDbConnection implements DbConnectionInterface {

    //the map used to store a key-value (key is clientKey; value is its BaseDBConnection)
    HashMap dbConnectionInterfaces = new HashMap();

    /**
     * Returns null when no BaseDBConnection was stored for the key; the cast fails if a different
     * type was put in the map.
     */
    public BaseDBConnection getBaseDbConnectionRelatedToClinet(Object clientKey) {
        return (com.lorsaza.management.smm.database.framework.BaseDBConnection) dbConnectionInterfaces.
                get(clientKey);
    }

    private static Logger sysplanLogcat = Logger.getLogger(
            "com.lorsaza.management.smm.database.sysplan");
    private java.sql.Connection con;
    private java.sql.PreparedStatement insertDomainIndexStatement;
    private java.sql.PreparedStatement insertSEIndexStatement;
    private java.sql.PreparedStatement insertTunableIndexStatement;
    private java.sql.PreparedStatement insertPropertyIndexStatement;
    private java.sql.PreparedStatement deleteSEIndexStatement;
    private java.sql.PreparedStatement insertAttributeIndexStatement;
    private java.sql.PreparedStatement insertSubscriberWithoutStateStatement;
    private java.sql.PreparedStatement getSubscriberWithoutStateStatement;
    private java.sql.PreparedStatement getSubscriberByHashCode;
    private java.sql.PreparedStatement getSubscriberByName;
    private java.sql.PreparedStatement deleteSubscriberStatement;
    private java.sql.PreparedStatement updateSubscriberDomainStatement;
    private java.sql.PreparedStatement updateLastUpdateTimestampStatement;
    private java.sql.PreparedStatement getLastUpdateStatement;
    private java.sql.PreparedStatement getNumberOfSubsStatement;
    private java.sql.PreparedStatement insertVpnsStatement;
    private java.sql.PreparedStatement deleteVpnStatement;
    private java.sql.PreparedStatement getNumberOfVpnsStatement;
    private java.sql.PreparedStatement getNumberOfVpnsInDomainStatement;
    private java.sql.PreparedStatement getVpnByHashCodeAndName;
    private java.sql.PreparedStatement getNumberOfMplsVpnsInDomainStatement;
    private java.sql.PreparedStatement getNumberOfMplsVpnsStatement;
    private java.sql.PreparedStatement getNextSubsSequenceStatement;
    private java.sql.PreparedStatement getNextVpnSequenceStatement;
    private java.sql.PreparedStatement getSEListStatement;
    private java.sql.PreparedStatement getLastRequestedSeTimestampStatement;
    private java.sql.PreparedStatement getSubscriberIPMappings;
    private java.sql.PreparedStatement getSubscriberIPv4MappingsCount;
    private java.sql.PreparedStatement getAllTunablesStatement;
    private java.sql.PreparedStatement insertTunableStatement;
    private java.sql.PreparedStatement updateTunableStatement;
    private java.sql.PreparedStatement deleteAllTunablesStatement;
    private java.sql.PreparedStatement getTunableStatement;
    private java.sql.PreparedStatement getAllPropertiesStatement;
    private java.sql.PreparedStatement insertPropertyStatement;
    private java.sql.PreparedStatement updatePropertyStatement;
    private java.sql.PreparedStatement deleteAllPropertiesStatement;
    private java.sql.PreparedStatement deleteGiaddrPropertiesForDeviceStatement;
    private java.sql.PreparedStatement getPropertyStatement;
    private java.sql.PreparedStatement getAllAttributesStatement;
    private java.sql.PreparedStatement insertAttributeStatement;
    private java.sql.PreparedStatement updateAttributeStatement;
    private java.sql.PreparedStatement deleteAllAttributesStatement;
    private java.sql.PreparedStatement getAttributeStatement;
    private java.sql.PreparedStatement getAttributeValueStatement;
    private java.sql.PreparedStatement getSubsWithAttribute;
    private java.sql.PreparedStatement insertDeviceSEIndexStatement;
    private java.sql.PreparedStatement insertDeviceIndexStatement;

    /**
     * Turn on/off the "GenPlan" flag.
     * @param onOff 1 for turning this flag on, and 0 to turn it off.
     * @throws SQLException
     */
    private void debugGenPlanOnOff(final int onOff) throws SQLException {
        // Builds a CALL string by concatenating onOff into the SQL text; onOff is an int, so only
        // a number can reach the statement text. The statement is closed in finally even when
        // execute throws.
        java.sql.Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.execute("{CALL ttOptSetFlag ('GenPlan', " + onOff + ")}");
            reportSQLWarning(stmt.getWarnings());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    private void debugDumpSysPlan() throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        try {
            final String nl = System.getProperty("line.separator");
            stmt = con.createStatement();
            // Reads back the optimizer plan produced by the last prepare; prepareStatement calls
            // this right after compiling so the dump reflects that SQL. Only the first seven
            // columns are read, matching the seven header names below.
            rs = stmt.executeQuery("SELECT * from SYS.PLAN");
            reportSQLWarning(stmt.getWarnings());
            final StringBuffer buf = new StringBuffer(
                    "Step,Level,Operation,Table-names,Index-names,predicat,other-predicat," +
                    nl);
            while (rs.next()) {
                // Columns run 1 to 7 inclusive, since JDBC column numbers start at 1. A null
                // column is written as an empty field so every row keeps seven comma-separated
                // values, each followed by a trailing comma.
                for (int i = 1; i < 8; i++) {
                    String value = rs.getString(i);
                    value = value != null ? value.trim() : "";
                    buf.append(value);
                    buf.append(',');
                }
                buf.append(nl);
            }
            sysplanLogcat.debug(buf.toString());
        } finally {
            // The statement is closed before its result set. Closing a Statement also closes its
            // current ResultSet, so the later rs.close() is applied to an already closed set.
            if (stmt != null) {
                stmt.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Hint the optimizer to use the specified indexes.
     * @param indexNames the name of the indexes.
     * @param correlationNames the correlation names of the indexes.
     * @param onOffs 0 if the specified index should not be used.
     */
    private void useIndexes(final String[] indexNames,
                            final String[] correlationNames, final int[] onOffs) throws
            SQLException {
        java.sql.Statement stmt = null;
        // Produces one CALL with all hints in a single quoted argument, entries separated by " ; "
        // and each entry as index,correlation,onOff. For example, names {"IX1","IX2"},
        // correlations {"S","T"} and flags {1,0} give {CALL ttOptUseIndex ('IX1,S,1 ; IX2,T,0')}.
        final StringBuffer buf = new StringBuffer("{CALL ttOptUseIndex ('");
        // The three arrays are read by the same position, so correlationNames and onOffs must be
        // at least as long as indexNames or an ArrayIndexOutOfBoundsException is thrown. An empty
        // indexNames yields an empty quoted argument.
        for (int i = 0; i < indexNames.length; i++) {
            if (i != 0) {
                buf.append(" ; ");
            }
            buf.append(indexNames[i] + ',' + correlationNames[i] + ',' + onOffs[i]);
        }
        buf.append("')}");
        sysplanLogcat.debug("UseIndexes: " + buf);
        try {
            stmt = con.createStatement();
            stmt.execute(buf.toString());
            reportSQLWarning(stmt.getWarnings());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    private void clearUseIndexes() throws SQLException {
        java.sql.Statement stmt = null;
        try {
            stmt = con.createStatement();
            // Calling ttOptUseIndex with no argument passes no index hints, so this is the
            // counterpart to useIndexes.
            stmt.execute("{CALL ttOptUseIndex ()}");
            reportSQLWarning(stmt.getWarnings());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Prepare an SQL statement.
     * @param sql the SQL statement to be compiled.
     * @return the prepared statement conforming to the specified SQL.
     */
    public java.sql.PreparedStatement prepareStatement(String sql) throws
            SQLException {
        // The statement is compiled before the plan is dumped, so the SYS.PLAN rows logged below
        // belong to this SQL. The dump runs only when the sysplan logger has debug enabled, which
        // adds an extra query per prepare.
        final java.sql.PreparedStatement stmnt = con.prepareStatement(sql);
        if (sysplanLogcat.isDebugEnabled()) {
            sysplanLogcat.debug("SQL=" + sql +
                                System.getProperty("line.separator"));
            debugDumpSysPlan();
        }
        return stmnt;
    }


    /**
     * Inserts a new index into the database.
     * @param op the operation code: 0 to add a domain index, 1 to add a tunable
     * index, 2 to add a property index, 3 to add an SE index, 4 to add a device
     * SE index, 5 to add a device index, 6 to add an attribute index.
     * @param name the domain/tunable/property/SE name.
     * @param value the index to which this operation maps domain/tunable/property/SE.
     */
    public int insertIndex(final int op, final String name, final short value) throws
            SQLException {
        // The numeric op codes are fixed by callers, and each maps to its own prepared statement.
        // Any other value throws IllegalArgumentException and no SQL runs.
        switch (op) {
        case 0:
            return insertIndex(insertDomainIndexStatement, name, value);
        case 1:
            return insertIndex(insertTunableIndexStatement, name, value);
        case 2:
            return insertIndex(insertPropertyIndexStatement, name, value);
        case 3:
            return insertIndex(insertSEIndexStatement, name, value);
        case 4:
            return insertIndex(insertDeviceSEIndexStatement, name, value);
        case 5:
            return insertIndex(insertDeviceIndexStatement, name, value);
        case 6:
            return insertIndex(insertAttributeIndexStatement, name, value);
        default:
            throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    /**
     * Deletes SE index from SeIndex.
     * @param seName the SE name.
     * @return the number of deleted rows.
     */
    public int deleteSEIndex(final String seName, final short seIndex) throws
            SQLException {
        // The -1 initial value is always overwritten by executeUpdate or left behind by an
        // exception, so callers never receive -1 from this method.
        int result = -1;
        deleteSEIndexStatement.setString(1, seName);
        deleteSEIndexStatement.setShort(2, seIndex);
        result = deleteSEIndexStatement.executeUpdate();
        reportSQLWarning(deleteSEIndexStatement.getWarnings());
        return result;
    }

    /**
     * Every index statement shared here takes the name as parameter 1 and the short index as
     * parameter 2. A new index statement added to insertIndex must keep that parameter order.
     */
    private int insertIndex(final java.sql.PreparedStatement stmt,
                            final String name, final short value) throws
            SQLException {
        int result = -1;
        stmt.setString(1, name);
        stmt.setShort(2, value);
        result = stmt.executeUpdate();
        reportSQLWarning(stmt.getWarnings());
        return result;
    }

    public int insertSubscriber(final long nameIndex, final String name,
                                final int nameHashCode, final short domain,
                                final long timestamp) throws SQLException {
        insertSubscriberWithoutStateStatement.setLong(1, nameIndex);
        insertSubscriberWithoutStateStatement.setString(2, name);
        // A negative domain means no domain, and the column is set to SQL NULL instead of storing
        // the negative number. The same rule is used by updateSubscriberDomain and insertVpn.
        if (domain >= 0) {
            insertSubscriberWithoutStateStatement.setShort(3, domain);
        } else {
            insertSubscriberWithoutStateStatement.setNull(3, Types.CHAR);
        }
        insertSubscriberWithoutStateStatement.setInt(4, nameHashCode);
        // The timestamp is epoch milliseconds, wrapped as a java.sql.Timestamp.
        insertSubscriberWithoutStateStatement.setTimestamp(5,
                new java.sql.Timestamp(timestamp));
        return executeUpdate(insertSubscriberWithoutStateStatement);
    }

    public int deleteSubscriber(final long nameIndex) throws SQLException {
        deleteSubscriberStatement.setLong(1, nameIndex);
        return executeUpdate(deleteSubscriberStatement);
    }

    public java.sql.ResultSet getSubscriberNameByIndex(final long nameIndex) throws
            SQLException {
        return executeIndexQuery(getSubscriberWithoutStateStatement, nameIndex);
    }

    public java.sql.ResultSet getSubscriberByHashCodeAndName(final int
            nameHashCode, final String name) throws SQLException {
        // The hash code narrows the lookup and the name is also bound, so two names with the same
        // hash code are still told apart.
        getSubscriberByHashCode.setInt(1, nameHashCode);
        getSubscriberByHashCode.setString(2, name);
        return executeQuery(getSubscriberByHashCode);
    }

    public java.sql.ResultSet getSubscriberByName(final String name) throws
            SQLException {
        // Appends a percent sign, so with a LIKE predicate this matches every name that starts
        // with the given text. Wildcard characters already inside name are passed through
        // unchanged.
        getSubscriberByName.setString(1, name + '%');
        return executeQuery(getSubscriberByName);
    }

    public int updateSubscriberDomain(final long nameIndex,
                                      final short domainIndex) throws
            SQLException {
        // Parameter 1 is the new domain and parameter 2 selects the row, so the binding order here
        // differs from the insert.
        if (domainIndex >= 0) {
            updateSubscriberDomainStatement.setShort(1, domainIndex);
        } else {
            updateSubscriberDomainStatement.setNull(1, Types.CHAR);
        }
        updateSubscriberDomainStatement.setLong(2, nameIndex);
        return executeUpdate(updateSubscriberDomainStatement);
    }

    public int updateLastUpdateTimestamp(final long nameIndex,
                                         final long timestamp) throws
            SQLException {
        updateLastUpdateTimestampStatement.setTimestamp(1,
                new java.sql.Timestamp(timestamp));
        updateLastUpdateTimestampStatement.setLong(2, nameIndex);
        return executeUpdate(updateLastUpdateTimestampStatement);
    }

    public java.sql.ResultSet getLastUpdateTimestamp(final long nameIndex) throws
            SQLException {
        getLastUpdateStatement.setLong(1, nameIndex);
        return executeQuery(getLastUpdateStatement);
    }

    public java.sql.ResultSet getNumberOfSubs() throws SQLException {
        return executeQuery(getNumberOfSubsStatement);
    }

    public java.sql.ResultSet getSubscriberIPMappings(final long nameIndex) throws
            SQLException {
        // The same nameIndex is bound to both parameters because the query uses it in two places.
        getSubscriberIPMappings.setLong(1, nameIndex);
        getSubscriberIPMappings.setLong(2, nameIndex);
        return executeQuery(getSubscriberIPMappings);
    }


    public java.sql.ResultSet getIPv4MappingsCount(final int nameIndex) throws
            SQLException {
        // Unlike the other subscriber lookups, this one takes an int index and binds it with
        // setInt, so a nameIndex beyond the int range cannot be passed here.
        getSubscriberIPv4MappingsCount.setInt(1, nameIndex);
        return executeQuery(getSubscriberIPv4MappingsCount);
    }

    public int insertVpn(final long nameIndex, final String name,
                         final int nameHashCode, final short domain) throws
            SQLException {
        insertVpnsStatement.setLong(1, nameIndex);
        insertVpnsStatement.setString(2, name);
        if (domain >= 0) {
            insertVpnsStatement.setShort(3, domain);
        } else {
            insertVpnsStatement.setNull(3, Types.CHAR);
        }
        insertVpnsStatement.setInt(4, nameHashCode);
        return executeUpdate(insertVpnsStatement);
    }

    public int deleteVpn(final long nameIndex) throws SQLException {
        deleteVpnStatement.setLong(1, nameIndex);
        return executeUpdate(deleteVpnStatement);
    }

    public java.sql.ResultSet getNumberOfVpns() throws SQLException {
        return executeQuery(getNumberOfVpnsStatement);
    }

    public java.sql.ResultSet getNumberOfVpnsInDomain(final short domainIndex) throws
            SQLException {
        getNumberOfVpnsInDomainStatement.setShort(1, domainIndex);
        return executeQuery(getNumberOfVpnsInDomainStatement);
    }

    public java.sql.ResultSet getNumberOfMplsVpnsInDomain(final short
            domainIndex) throws SQLException {
        getNumberOfMplsVpnsInDomainStatement.setShort(1, domainIndex);
        return executeQuery(getNumberOfMplsVpnsInDomainStatement);
    }

    public java.sql.ResultSet getNumberOfMplsVpns() throws SQLException {
        return executeQuery(getNumberOfMplsVpnsStatement);
    }

    public java.sql.ResultSet getVpnByHashCodeAndName(final int nameHashCode,
            final String name) throws SQLException {
        getVpnByHashCodeAndName.setInt(1, nameHashCode);
        getVpnByHashCodeAndName.setString(2, name);
        return executeQuery(getVpnByHashCodeAndName);
    }

    public java.sql.ResultSet getNextSequenceForNameIndex() throws SQLException {
        return executeQuery(getNextSubsSequenceStatement);
    }

    public java.sql.ResultSet getNextVpnSequenceForNameIndex() throws
            SQLException {
        return executeQuery(getNextVpnSequenceStatement);
    }

    public java.sql.ResultSet getAllTunables(final long index) throws
            SQLException {
        return executeIndexQuery(getAllTunablesStatement, index);
    }

    /**
     * Insert binds nameIndex, tunableIndex, value in that order, while the update below binds
     * value first. Each fill method must match its own SQL parameter order.
     */
    private void fillInsertTunableStatement(final short tunableIndex,
                                            final long nameIndex,
                                            final int value) throws
            SQLException {
        insertTunableStatement.setLong(1, nameIndex);
        insertTunableStatement.setShort(2, tunableIndex);
        insertTunableStatement.setInt(3, value);
    }

    public int insertTunable(final short tunableIndex, final long nameIndex,
                             final int value) throws SQLException {
        fillInsertTunableStatement(tunableIndex, nameIndex, value);
        return executeUpdate(insertTunableStatement);
    }

    public void addBatchInsertTunable(final short tunableIndex,
                                      final long nameIndex,
                                      final int value) throws SQLException {
        // Parameters are bound and added to the pending batch; nothing is written until
        // executeInsertTunableBatch runs. Mixing the single insertTunable call with pending batch
        // entries uses the same statement object.
        fillInsertTunableStatement(tunableIndex, nameIndex, value);
        addBatch(insertTunableStatement);
    }

    public int[] executeInsertTunableBatch() throws SQLException {
        return executeBatch(insertTunableStatement);
    }

    /**
     * Update binds value first, then the row key nameIndex and tunableIndex, the reverse of the
     * insert layout.
     */
    private void fillUpdateTunableStatement(final short tunableIndex, final long
                                            nameIndex, final int value) throws
            SQLException {
        updateTunableStatement.setInt(1, value);
        updateTunableStatement.setLong(2, nameIndex);
        updateTunableStatement.setShort(3, tunableIndex);

    }

    public int updateTunable(final short tunableIndex, final long nameIndex,
                             final int value) throws SQLException {
        fillUpdateTunableStatement(tunableIndex, nameIndex, value);
        return executeUpdate(updateTunableStatement);
    }

    public void addBatchUpdateTunable(final short tunableIndex,
                                      final long nameIndex,
                                      final int value) throws SQLException {
        fillUpdateTunableStatement(tunableIndex, nameIndex, value);
        addBatch(updateTunableStatement);
    }

    public int[] executeUpdateTunableBatch() throws SQLException {
        return executeBatch(updateTunableStatement);
    }

    public int deleteAllTunables(final long nameIndex) throws SQLException {
        deleteAllTunablesStatement.setLong(1, nameIndex);
        return executeUpdate(deleteAllTunablesStatement);
    }

    public java.sql.ResultSet getTunable(final long nameIndex,
                                         final short tunableIndex) throws
            SQLException {
        getTunableStatement.setLong(1, nameIndex);
        getTunableStatement.setShort(2, tunableIndex);
        return executeQuery(getTunableStatement);
    }

    public java.sql.ResultSet getAllAttributes(final long index) throws
            SQLException {
        return executeIndexQuery(getAllAttributesStatement, index);
    }

    /**
     * Attribute values are strings, unlike tunables (int) and properties (long), but the parameter
     * layout is the same as for tunables.
     */
    private void fillInsertAttributeStatement(final short attributeIndex,
                                              final long nameIndex,
                                              final String value) throws
            SQLException {
        insertAttributeStatement.setLong(1, nameIndex);
        insertAttributeStatement.setShort(2, attributeIndex);
        insertAttributeStatement.setString(3, value);
    }

    public int insertAttribute(final short attributeIndex, final long nameIndex,
                               final String value) throws SQLException {
        fillInsertAttributeStatement(attributeIndex, nameIndex, value);
        return executeUpdate(insertAttributeStatement);
    }

    public void addBatchInsertAttribute(final short attributeIndex,
                                        final long nameIndex,
                                        final String value) throws SQLException {
        fillInsertAttributeStatement(attributeIndex, nameIndex, value);
        addBatch(insertAttributeStatement);
    }

    public int[] executeInsertAttributeBatch() throws SQLException {
        return executeBatch(insertAttributeStatement);
    }

    /**
     * The new value goes into parameter 1 and the key into parameters 2 and 3, as with tunables.
     */
    private void fillUpdateAttributeStatement(final short attributeIndex,
                                              final long nameIndex,
                                              final String value) throws
            SQLException {
        updateAttributeStatement.setString(1, value);
        updateAttributeStatement.setLong(2, nameIndex);
        updateAttributeStatement.setShort(3, attributeIndex);
    }

    public int updateAttribute(final short attributeIndex, final long nameIndex,
                               final String value) throws SQLException {
        fillUpdateAttributeStatement(attributeIndex, nameIndex, value);
        return executeUpdate(updateAttributeStatement);
    }

    public void addBatchUpdateAttribute(final short attributeIndex,
                                        final long nameIndex,
                                        final String value) throws SQLException {
        fillUpdateAttributeStatement(attributeIndex, nameIndex, value);
        addBatch(updateAttributeStatement);
    }

    public int[] executeUpdateAttributeBatch() throws SQLException {
        return executeBatch(updateAttributeStatement);
    }

    public int deleteAllAttributes(final long nameIndex) throws SQLException {
        deleteAllAttributesStatement.setLong(1, nameIndex);
        return executeUpdate(deleteAllAttributesStatement);
    }

    public java.sql.ResultSet getAttribute(final long nameIndex,
                                           final short propertyIndex) throws
            SQLException {
        getAttributeStatement.setLong(1, nameIndex);
        getAttributeStatement.setShort(2, propertyIndex);
        return executeQuery(getAttributeStatement);
    }

    public java.sql.ResultSet getAttributeValue(final long nameIndex,
                                                final short attName) throws
            SQLException {
        getAttributeValueStatement.setLong(1, nameIndex);
        getAttributeValueStatement.setShort(2, attName);
        return executeQuery(getAttributeValueStatement);
    }

    /**
     * The attribute index is bound as an int here, while the other attribute methods take it as a
     * short.
     */
    public java.sql.ResultSet getSubNamesWithAttribute(final int attIndex,
            final String attValue) throws SQLException {
        getSubsWithAttribute.setInt(1, attIndex);
        getSubsWithAttribute.setString(2, attValue);
        return executeQuery(getSubsWithAttribute);

    }

    public java.sql.ResultSet getAllProperties(final long index) throws
            SQLException {
        return executeIndexQuery(getAllPropertiesStatement, index);
    }

    /**
     * Property values are stored as long; layout is nameIndex, propertyIndex, value.
     */
    private void fillInsertPropertyStatement(final short propertyIndex,
                                             final long nameIndex,
                                             final long value) throws
            SQLException {
        insertPropertyStatement.setLong(1, nameIndex);
        insertPropertyStatement.setShort(2, propertyIndex);
        insertPropertyStatement.setLong(3, value);
    }

    public int insertProperty(final short propertyIndex, final long nameIndex,
                              final long value) throws SQLException {
        fillInsertPropertyStatement(propertyIndex, nameIndex, value);
        return executeUpdate(insertPropertyStatement);
    }

    public void addBatchInsertProperty(final short propertyIndex,
                                       final long nameIndex,
                                       final long value) throws SQLException {
        fillInsertPropertyStatement(propertyIndex, nameIndex, value);
        addBatch(insertPropertyStatement);
    }

    public int[] executeInsertPropertyBatch() throws SQLException {
        return executeBatch(insertPropertyStatement);
    }

    /**
     * The new value goes first, then the key, matching the other update statements.
     */
    private void fillUpdatePropertyStatement(final short propertyIndex,
                                             final long nameIndex,
                                             final long value) throws
            SQLException {
        updatePropertyStatement.setLong(1, value);
        updatePropertyStatement.setLong(2, nameIndex);
        updatePropertyStatement.setShort(3, propertyIndex);
    }

    public int updateProperty(final short propertyIndex, final long nameIndex,
                              final long value) throws SQLException {
        fillUpdatePropertyStatement(propertyIndex, nameIndex, value);
        return executeUpdate(updatePropertyStatement);
    }

    public void addBatchUpdateProperty(final short propertyIndex,
                                       final long nameIndex,
                                       final long value) throws SQLException {
        fillUpdatePropertyStatement(propertyIndex, nameIndex, value);
        addBatch(updatePropertyStatement);
    }

    public int[] executeUpdatePropertyBatch() throws SQLException {
        return executeBatch(updatePropertyStatement);
    }

    public int deleteAllProperties(final long nameIndex) throws SQLException {
        deleteAllPropertiesStatement.setLong(1, nameIndex);
        return executeUpdate(deleteAllPropertiesStatement);
    }

    /**
     * Deletes by device IP and property index rather than by subscriber nameIndex, so one call may
     * remove rows for many subscribers.
     */
    public int deleteAllPropertiesForDevice(final long deviceIp,
                                            final short propertyIndex) throws
            SQLException {
        deleteGiaddrPropertiesForDeviceStatement.setLong(1, deviceIp);
        deleteGiaddrPropertiesForDeviceStatement.setShort(2, propertyIndex);
        return executeUpdate(deleteGiaddrPropertiesForDeviceStatement);
    }

    public java.sql.ResultSet getProperty(final long nameIndex,
                                          final short propertyIndex) throws
            SQLException {
        getPropertyStatement.setLong(1, nameIndex);
        getPropertyStatement.setShort(2, propertyIndex);
        return executeQuery(getPropertyStatement);
    }

    public java.sql.ResultSet getSEList(final long index) throws SQLException {
        return executeIndexQuery(getSEListStatement, index);
    }

    public java.sql.ResultSet getLastRequestedSeTimestamp(final short seIndex,
            final long nameIndex) throws SQLException {
        getLastRequestedSeTimestampStatement.setLong(1, nameIndex);
        getLastRequestedSeTimestampStatement.setShort(2, seIndex);
        return executeQuery(getLastRequestedSeTimestampStatement);
    }


}
