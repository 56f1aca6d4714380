package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface{


    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected boolean dataStoreLevelLockIsOn = false;
    protected SmDbConnectionPool conPool;

    private HashMap domainNamesMap = new HashMap();
    private HashMapEntity domainNamesCacheEntity = new HashMapEntity("domainNamesMap", domainNamesMap);

    private HashMap tunableNamesMap = new HashMap();
    private HashMapEntity tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);

    private HashMap propertyNamesMap = new HashMap();
    private HashMapEntity propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);

    private HashMap seNamesMap = new HashMap();
    private HashMapEntity seNamesCacheEntity = new HashMapEntity("seNamesMap", seNamesMap);

    private HashMap sceVlinkNamesMap = new HashMap();
    private HashMapEntity sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);

    private HashMap deviceNamesMap = new HashMap();
    /**
     * Only the device map is given an explicit index range, 0..2000. The other maps use the
     * entity's default range.
     */
    private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap, (short)0, (short)2000);

    private HashMap attributesNamesMap = new HashMap();
    private HashMapEntity attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);

    private LockedObjects locker;

    static int maxDomainNameLength    = 200;
    static int maxTunableNameLength   = 200;
    static int maxPropertyNameLength  = 200;
    static int maxSENameLength        = 200;
    static int maxAttributeNameLength = 256;
    static int maxDeviceNameLength    = 200;
    static int maxCancelDataStoreLevelLock = 10;


    /**
     * Fresh maps and entities are built and then filled from the database. Fields that are
     * reassigned are not swapped atomically, so readers may briefly see empty maps while the
     * reload is in progress.
     */
    protected void readTranslationTables(SmDbConnection con) throws SQLException {
        logcat.info("Reading translation tables");

        domainNamesMap = new HashMap();
        domainNamesCacheEntity = new HashMapEntity("domainNamesMap", domainNamesMap);
        tunableNamesMap = new HashMap();
        tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);
        propertyNamesMap = new HashMap();
        propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);
        attributesNamesMap = new HashMap();
        attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);
        seNamesMap = new HashMap();
        seNamesCacheEntity = new HashMapEntity("seNamesMap", seNamesMap);
        sceVlinkNamesMap = new HashMap();
        sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);
        deviceNamesMap = new HashMap();
        // Unlike the field initialiser, the device entity built here uses the default index range,
        // not 0..2000.
        deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap);

        readTranslationTable(con, domainNamesCacheEntity, "lorsaza.domain_indices", "domain_name", "domain_index");
        readTranslationTable(con, tunableNamesCacheEntity, "lorsaza.tunable_indices", "tunable_name", "tunable_index");
        readTranslationTable(con, propertyNamesCacheEntity, "lorsaza.property_indices", "property_name", "property_index");
        readTranslationTable(con, attributesNamesCacheEntity, "lorsaza.sub_attributes_indices", "attribute_name", "attribute_index");
        readTranslationTable(con, seNamesCacheEntity, "lorsaza.se_indices", "se_name", "se_index");
        readTranslationTable(con, sceVlinkNamesCacheEntity, "lorsaza.device_sce_indices", "name", "name_index");
        readTranslationTable(con, deviceNamesCacheEntity, "lorsaza.device_indices", "name", "name_index");

        // This must run after the SE table is loaded, because it rewrites the index-to-name
        // entries that the load has just created.
        fixSENamesTranslationTable();
    }

    protected void readTranslationTable(SmDbConnection con, HashMapEntity translationMapEntity,
                               String translationTableName, String keyColumnName,
                               String valueColumnName)
    throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        // The table and column names are concatenated into the SQL text. Only the fixed literals
        // passed in readTranslationTables are used here.
        String stmtString = "SELECT " + keyColumnName + ',' + valueColumnName + " FROM " + translationTableName;


        stmt = con.createStatement();

        rs = stmt.executeQuery(stmtString);
        reportSQLWarning(stmt.getWarnings());

        HashMap translationMap = translationMapEntity.getMap();
        while (rs.next()) {
            String key = rs.getString(1);
            short  value = rs.getShort(2);

            boolean isDebugEnabled = logcat.isDebugEnabled();

            if (isDebugEnabled) {
                logcat.debug("setting " + key + " => " + value + " from " + translationTableName);
            }
            // Each map holds both directions, name to Short index and Short index to name. A
            // duplicate name or a duplicate index in the table is logged as an error and the later
            // row wins.
            if (translationMap.put(key, new Short(value)) != null) {
                logcat.error("collision while reading " + translationTableName + ": [" +
                             key + ',' + value + ']');
            }

            if (isDebugEnabled) {
                logcat.debug("setting " + value + " => " + key + " from " + translationTableName);
            }
            // The reverse entry uses the Short as its key. Because String and Short keys never
            // collide, one map serves both lookups, and callers tell the directions apart by key
            // type.
            if (translationMap.put(new Short(value), key) != null) {
                logcat.error("collision while reading " + translationTableName + ": [" +
                             key + ',' + value + ']');
            }
        }

        // This commits the read-only query on con. The statement and result set are not closed in
        // this method.
        con.commit();
    }


    // For each index entry, cut the SE name at its first '.'.
    private void fixSENamesTranslationTable() {
        // Calling put on a key that already exists replaces its value without changing the key
        // set, so modifying the map while iterating its keys here does not disturb the iterator.
        Iterator keys = seNamesMap.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            if (!(key instanceof Short)) {
                continue;
            }
            // Only process index keys.
            String value = (String)seNamesMap.get(key);
            int pos = value.indexOf(".");
            if (pos == -1) {
                continue;
            }
            // this SE name contains '.';
            String newValue = value.substring(0,pos);
            seNamesMap.put(key, newValue);
        }
    }


    // ********** translation methods *******************
    private final String getDomainName(short domainIndex) {
        return getStringForIndex(domainNamesMap, domainIndex, "domain-map");
    }
    private final String getTunableName(short tunableIndex) {
        return getStringForIndex(tunableNamesMap, tunableIndex, "tunable-map");
    }
    private final String getPropertyName(short propertyIndex) {
        return getStringForIndex(propertyNamesMap, propertyIndex, "property-map");
    }
    private final String getAttributeName(short attributeIndex) {
        return getStringForIndex(attributesNamesMap, attributeIndex, "attributes-map");
    }
    private final String getSEName(short seIndex) {
        return getStringForIndex(seNamesMap, seIndex, "se-map");
    }
    private final String getSceVlinkNames(short scIndex) {
        return getStringForIndex(sceVlinkNamesMap, scIndex, "sce-vlink-map");
    }
    private final String getDeviceNames(short deviceIndex) {
        return getStringForIndex(deviceNamesMap, deviceIndex, "device-map");
    }

    private String getAddOnPackages(SmDbConnection con, long nameIndex)
    throws SQLException {
        ResultSet rs = null;
        try {
            rs = con.getAddOnPackages(nameIndex);
            if (rs == null) {
                return null;
            }
            if (rs.next()) {
                return rs.getString(1);
            }
            return null;
        }
        finally {
            safeClose(rs, null, null, -1);
        }
    }

    private final short[] getTunableIndices(SmDbConnection con, String[] tunableNames, boolean createIfNotExist) throws SQLException {
        // The integer passed here selects the table that insertIndex writes to: domain 0, tunable
        // 1, property 2, SE 3, SCE vlink 4, device 5, attribute 6. The same number must be used
        // wherever a given map is extended.
        return internalGetIndicesForStrings(con, tunableNamesCacheEntity, tunableNames, createIfNotExist, "tunable-map", 1, maxTunableNameLength);
    }
    private final short[] getPropertyIndices(SmDbConnection con, String[] propertyNames, boolean createIfNotExist) throws SQLException{
        return internalGetIndicesForStrings(con, propertyNamesCacheEntity, propertyNames, createIfNotExist, "property-map", 2, maxPropertyNameLength);
    }

    private final short[] getAttributeIndices(SmDbConnection con, String[] attributeNames, boolean createIfNotExist) throws SQLException{
        return internalGetIndicesForStrings(con, attributesNamesCacheEntity, attributeNames, createIfNotExist, "attributes-map", 6, maxAttributeNameLength);
    }

    private final short[] getSEIndices(String[] seNames, boolean createIfNotExist) throws SQLException{
        return getIndicesForStrings(seNamesCacheEntity, seNames, createIfNotExist, "se-map", 3, maxSENameLength);
    }


    private final short[] internalGetIndicesForStrings(SmDbConnection con, HashMapEntity namesMapEntity, String[] strings, boolean createIfNotExist, String logname, int operation, int maxStringLength) throws SQLException{
        // A null or empty array returns null, not an empty array.
        if ((strings == null) || (strings.length == 0)) {
            return null;
        }
        int len = strings.length;
        return internalGetIndexesForStrings(con, namesMapEntity, strings, len, createIfNotExist, logname, operation, maxStringLength);
    }

    private final short[] getIndicesForStrings(HashMapEntity namesMapEntity, String[] strings, boolean createIfNotExist, String logname, int operation, int maxStringLength) throws SQLException{
        if ((strings == null) || (strings.length == 0)) {
            return null;
        }
        short[] result = new short[strings.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = getIndexForString(namesMapEntity, strings[i], createIfNotExist, logname, operation, maxStringLength);
        }
        return result;
    }


    private final short getDomainIndex(String domainName) throws SQLException, DomainNotFoundException{

        // This looks up the cache only and never creates an entry. -1 becomes
        // DomainNotFoundException, while a null name returns -2 and passes through unchanged.
        short index = getDomainIndex(domainName, false);
        if (index == -1) {
            throw new DomainNotFoundException("could not find domain '" + domainName +
                                              "' in the SM database", domainName);
        }
        return index;
    }
    private final short getDomainIndex(SmDbConnection con, String domainName) throws SQLException, DomainNotFoundException {

        short index = getDomainIndex(con, domainName, false);
        if (index == -1) {
            throw new DomainNotFoundException("could not find domain '" + domainName +"' in the SM database", domainName);
        }
        return index;
    }


    private final short getDomainIndex(String domainName, boolean createIfNotExist) throws SQLException{
        return getIndexForString(domainNamesCacheEntity, domainName, createIfNotExist, "domain-map", 0, maxDomainNameLength);
    }
    private final short getDomainIndex(SmDbConnection con, String domainName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, domainNamesCacheEntity, domainName, createIfNotExist, "domain-map", 0, maxDomainNameLength);
    }

    private final short getTunableIndex(SmDbConnection con, String tunableName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, tunableNamesCacheEntity, tunableName, createIfNotExist, "tunable-map", 1, maxTunableNameLength);
    }
    private final short getPropertyIndex(SmDbConnection con, String propertyName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, propertyNamesCacheEntity, propertyName, createIfNotExist, "property-map", 2, maxPropertyNameLength);
    }
    private final short getAttributeIndex(SmDbConnection con, String attributeName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, attributesNamesCacheEntity, attributeName, createIfNotExist, "sub-attribute-map", 6, maxAttributeNameLength);
    }
    private final short getSEIndex(String seName, boolean createIfNotExist) throws SQLException{
        return getIndexForString(seNamesCacheEntity, seName, createIfNotExist, "se-map", 3, maxSENameLength);
    }
    private final short getSEIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, seNamesCacheEntity, seName, createIfNotExist, "se-map", 3, maxSENameLength);
    }
    private final short getSEPreviousIndex(String seName, boolean createIfNotExist) throws SQLException{
        // The previous-state SE entry is stored under the name plus ".prev" in the SE map. Because
        // of this suffix, the stored key can be up to 5 characters longer than the SE name.
        return getIndexForString(seNamesCacheEntity, seName + ".prev", createIfNotExist, "se-map", 3, maxSENameLength);
    }
    private final short getSEPreviousIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, seNamesCacheEntity, seName + ".prev", createIfNotExist, "se-map", 3, maxSENameLength);
    }
    private final short getSceVlinkIndex(String seName, boolean createIfNotExist) throws SQLException{
        return getIndexForString(sceVlinkNamesCacheEntity, seName, createIfNotExist, "sce-vlink-map", 4, maxSENameLength);
    }
    private final short getSceVlinkIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException{
        return internalGetIndexForString(con, sceVlinkNamesCacheEntity, seName, createIfNotExist, "sce-vlink-map", 4, maxSENameLength);
    }
    private final short getDeviceIndex(SmDbConnection con, String deviceName, boolean createIfNotExist)  throws SQLException {
        return internalGetIndexForString(con, deviceNamesCacheEntity, deviceName, createIfNotExist, "device-map", 5, maxDeviceNameLength);
    }


    private final short getIndexForString(HashMapEntity mapEntity, String str, boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {

        // A null name returns -2, which is distinct from -1 for a name that is not found. Callers
        // compare against these sentinels, so valid indices must not use them.
        if (str == null) {
            return -2;
        }

        Short code = (Short)mapEntity.getMap().get(str);
        if (code != null) {
            return code.shortValue();
        }
        else if (code == null  &&  createIfNotExist) {

            // When a creation is needed and no connection was supplied, one is taken from the pool
            // and committed here before the index is returned. It is closed whether or not the
            // insert succeeds.
            SmDbConnection con = conPool.get();
            try {
                short result = 0;

                result = internalGetIndexForString(con, mapEntity, str, createIfNotExist, logname, insertOperationType, maxStringLength);
                con.commit();
                return result;
            }
            finally {
                safeClose(null, null, con);
            }

        }
        if (logcat.isDebugEnabled()) {
            String message = "Notice - key " + str + " for " + logname + " does not exist";
            logcat.debug(message);
        }
        return -1;
    }


    private final short internalGetIndexForString(SmDbConnection con, HashMapEntity mapEntity, String str, boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {

        if (str == null) {
            return -2;
        }

        HashMap map = mapEntity.getMap();
        Short code = (Short)map.get(str);
        if (code != null) {
            return code.shortValue();
        }

        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (code == null  &&  createIfNotExist) {
            // This is double-checked creation. The first lookup runs without the lock for speed.
            // The lookup is repeated under the map's monitor so that two threads creating the same
            // name cannot both insert a row for it.
            synchronized (map) {
                code = (Short)map.get(str);
                if (code != null) {
                    return code.shortValue();
                }

                // The length check comes after the cache lookup, so an over-long name that is
                // already cached is still returned. Since the limit is at least 200,
                // substring(0,10) cannot go out of range here.
                if (str.length() > maxStringLength) {
                    String message = "Max length limit(" + maxStringLength + ") for " +  logname + " exceeded received value of length " + str.length() + ": '" + str.substring(0,10) + "...'";
                    logcat.error("getIndexForString: " + message);
                    throw new IllegalArgumentException(message);
                }

                con.addCachedInfo(mapEntity, str);
                mapEntity.lockIndexCreation();

                Set set = map.keySet();


                Short b = null;
                // This is a linear scan for the lowest index in [first, last] that is not yet a
                // key. The cost grows with the number of indices in use, and it runs while the map
                // lock is held.
                short firstValidIndex = mapEntity.getFirstValidndex();
                short lastValidIndex  = mapEntity.getLastValidIndex();
                // The loop counter is a short. If lastValidIndex were Short.MAX_VALUE, i++ would
                // wrap around and the loop would never end. The device map's range of 0..2000
                // stays well inside that limit.
                for (short i = firstValidIndex; i <= lastValidIndex; i++) {
                    if (set.contains(new Short(i)) == false) {
                        if (isDebugEnabled) {
                            logcat.debug("adding new key for " + logname +
                                         ' ' + str + " => " + i);
                        }

                        // The insert runs on the caller's connection and is not committed here.
                        // The map is updated before the caller commits, so the cache can hold an
                        // index whose row is later rolled back. addCachedInfo is handed the name
                        // before the insert.
                        int updateCount = con.insertIndex(insertOperationType, str, i);

                        // An update count other than 1 aborts the call before the map is touched,
                        // so the cache never records an index the insert did not report.
                        if (updateCount != 1)  {
                            String message = "got value of " + updateCount + " for insert operation for " + logname;
                            logcat.error(message);
                            throw new DBOperationFailedException(message);
                        }

                        b = new Short(i);
                        map.put(str, b);
                        map.put(b, str);
                        return i;
                    }
                }

                // This is reached only when every index in the entity's range is already a key in
                // the map.
                throw new IllegalStateException("could not find a free code in " + logname + " for key " + str);
            }
        }

        if (isDebugEnabled) {
            String message = "Notice - key " + str + " for " + logname + " does not exist";
            logcat.debug(message);
        }
        return -1;
    }



    private final short[] internalGetIndexesForStrings(SmDbConnection con, HashMapEntity mapEntity, String[] strs, int strArrayLength, boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {

        short [] result = new short[strArrayLength];
        int resultIndex = 0;

        HashMap map = mapEntity.getMap();
        Short code = null;
        //======= Check if index exists in HashMap itself :: Start ==========
        for (; resultIndex< strArrayLength; ) {
            // A single null or empty name fails the whole batch with {-2}, even when the names
            // before it were already resolved. The single-name path accepts empty strings, but
            // this one does not.
            if (strs[resultIndex] == null || strs[resultIndex].length() <= 0 ) {
                return new short[] {-2};
            }

            code = (Short)map.get(strs[resultIndex]);

            if (code != null) {
                result[resultIndex] = code.shortValue();
                resultIndex++;
            }
            else {          // index not exist
                break;
            }
        }

        // all indexes are exist in hashMap itself
        if(resultIndex == strArrayLength){
            return result;
        }
        //======= Check if index exists in HashMap itself :: End ==========

        boolean isDebugEnabled = logcat.isDebugEnabled();
        if(isDebugEnabled){
                    logcat.debug("Thread printing map before synchronize :: " + Thread.currentThread() + " ;Print Map :: " + map);
        }

        // The code variable holds the lookup for strs[resultIndex], which is null here whenever
        // the loop broke early, so only createIfNotExist really decides this branch.
        if (code == null  &&  createIfNotExist) {

            synchronized (map) {

                //======= Check if index exists in HashMap itself :: Start ==========
                for (; resultIndex< strArrayLength; ) {
                   code = (Short)map.get(strs[resultIndex]);
                    if (code != null) {
                        result[resultIndex] = code.shortValue();
                        resultIndex++;
                    }
                    else {          // index not exist
                        break;
                    }
                }

                if( isDebugEnabled ){
                    logcat.debug("Thread printing map after synchronize :: " + Thread.currentThread() + " ;Print Map :: " +  map);
                }

                // all indexes are exist in hashMap itself
                if(resultIndex == strArrayLength){
                    return result;
                }
                //======= Check if index exists in HashMap itself :: End ==========

                // new indexes are inserted and committed on a separate connection
                SmDbConnection newConnection = conPool.get();

                try{

                    for ( ; resultIndex< strArrayLength; ) {

                        // If a later name is too long, the exception leaves the earlier new
                        // indices committed and cached, and the partly filled result array is
                        // discarded.
                        if (strs[resultIndex].length() > maxStringLength) {
                            String message = "Max length limit(" + maxStringLength + ") for " +  logname + " exceeded received value of length " + strs[resultIndex].length() + ": '" + strs[resultIndex].substring(0,10) + "...'";
                            logcat.error("getIndexForString: " + message);
                            throw new IllegalArgumentException(message);
                        }

                        // The cache info is recorded on con, while the insert itself goes through
                        // newConnection.
                        con.addCachedInfo(mapEntity, strs[resultIndex]);

                        if( isDebugEnabled ){
                            logcat.debug(" Before creating lockIndex mapEntity" + mapEntity + " str :: " + strs[resultIndex] + " Thread :: " + Thread.currentThread());
                        }

                        mapEntity.lockIndexCreation();
                        Set set = map.keySet();

                        boolean indexFound = false;

                        Short b = null;
                        short firstValidIndex = mapEntity.getFirstValidndex();
                        short lastValidIndex  = mapEntity.getLastValidIndex();
                        for (short i = firstValidIndex; i <= lastValidIndex; i++) {
                            if (set.contains(new Short(i)) == false) {
                                if (isDebugEnabled) {
                                    logcat.debug("adding new key for " + logname +
                                                      ' ' + strs[resultIndex] + " => " + i);
                                }

                                int updateCount = newConnection.insertIndex(insertOperationType, strs[resultIndex], i);

                                if (updateCount != 1)  {
                                    String message = "got value of " + updateCount + " for insert operation for " + logname;
                                    logcat.error(message);
                                    throw new DBOperationFailedException(message);
                                }

                                newConnection.commit();

                                b = new Short(i);
                                map.put(strs[resultIndex], b);
                                map.put(b, strs[resultIndex]);

                                result[resultIndex] = i;
                                indexFound = true;
                                break;
                            }
                        }

                        if (indexFound == false) {
                            throw new IllegalStateException("could not find a free code in " + logname + " for key " + strs[resultIndex]);
                        }
                        else {
                            resultIndex++;
                        }

                    }   // end of for loop
                }
                catch (Throwable e) {
                    try {
                        safeClose(null, null, newConnection);
                    }
                    catch (Exception ex) {
                        logcat.error(" Issue with Closing newConnection used for indexes creation ", ex);
                    }
                    throw e;
                }
                try {
                    safeClose(null, null, newConnection);
                }
                catch (Exception ex) {
                    logcat.error(" Issue with Closing newConnection used for indexes creation ", ex);
                }
                return result;
            }   // end of synchronized
        } //end of if

        // With createIfNotExist false, a batch that contains any unknown name returns {-1}.
        // Indices already resolved for earlier names are dropped, and the result length is 1
        // instead of strs.length.
        if (isDebugEnabled) {
            String message = "Notice - key " + strs[resultIndex] + " for " + logname + " does not exist";
            logcat.debug(message);
        }
        return new short[] {-1};
    }




    /**
     * The index is boxed to a Short, so it matches the reverse entries. A String key would never
     * match here.
     */
    private final String getStringForIndex(HashMap map, short index, String logname) {
        String str = (String)map.get(new Short(index));
        if (str == null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug(logname + ": could not find name for index " + index);
            }
        }
        return str;
    }


    //===========================================
    // data store level lock handling
    //===========================================

    private final void activateDataStoreLevelLock(SmDbConnection con) throws DBOperationFailedException {
        try {
            dataStoreLevelLockIsOn = true;
            con.activateDataStoreLevelLocking();
        }
        catch (SQLException ex) {
            dataStoreLevelLockIsOn = false;
            reportSQLException(ex);
            throw new DBOperationFailedException("Could not activate data store level locking");
        }
    }

    /**
     * Deactivation is retried up to maxCancelDataStoreLevelLock times. A null connection skips the
     * loop entirely and leaves the flag unchanged. Any failed attempt, even one followed by a
     * success, ends in a critical error and an exception.
     */
    private final void cancelDataStoreLevelLock(SmDbConnection con) throws DBOperationFailedException {
        int count = 0;
        while (count < maxCancelDataStoreLevelLock  &&  con != null) {
            try {
                con.deactivateDataStoreLevelLocking();
                dataStoreLevelLockIsOn = false;
                break;
            }
            catch (SQLException ex) {
                count++;
                reportSQLException(ex);
            }
        }
        if (count > 0) {
            SmmMbean.addCriticalError((new Date()) + " could not cancel datastore level lock");
            throw new DBOperationFailedException("Could not cancel data store level locking");
        }
    }



    private final void lock(String name) {
        // The lock waits up to the database lock timeout. A false result is reported as an
        // unchecked RuntimeException naming the subscriber.
        if (locker.lock(name, getDbLockTimout()) == false) {
            throw new RuntimeException("could not lock subscriber '" + name + '\'');
        }
    }

    private final void lock(String name1, String name2) {
        // Both names are passed to the locker in a single call.
        if (locker.lock(name1, name2, getDbLockTimout()) == false) {
            throw new RuntimeException("could not lock subscribers '" + name1 +
                                       "', '" + name2 + '\'');
                }
    }



    //=============================
    // checking of update counts
    //=============================
    private final void checkUpdateCount(int count, String operation, String updateFieldType, String updatedFieldName, String updatedFieldValue) {
        // A count of 1 or -2 is accepted without a warning. -2 is the JDBC value
        // Statement.SUCCESS_NO_INFO, meaning the row count is unknown. Any other count is only
        // logged, never thrown.
        if (count != 1  &&  count != -2) {
            logcat.warn("unexpected update count - " + count +
                        " while performing " +
                        operation +
                        " of " +
                        updateFieldType +
                        " named '" +
                        updatedFieldName +
                        "' to value '" +
                        updatedFieldValue +
                        '\'');
        }
    }

}
