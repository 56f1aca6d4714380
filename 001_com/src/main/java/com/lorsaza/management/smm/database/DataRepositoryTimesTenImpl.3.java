package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.qm.QuotaState;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    long[] balanceQuotaBucket;

    protected SmDbConnectionPool conPool;


    private LockedObjects locker;

    /**
     * maximum length of tunable name
     */
    static int maxTunableNameLength = 200;
    /**
     * maximum length of property name
     */
    static int maxPropertyNameLength = 200;

    static boolean isMultipleSceSupport = false;
    static boolean isHandleMultipleQuotaBreach = false;

    static int maxNumberOfProperties = 10;
    static int maxNumberOfTunables = 40;

    static class QmSubsData {
        int quotaProfileID;
        long nextAggregationPeriodTime;
        int aggGapFactor;
        long lastReplenishTime;
        long penaltyStartTime;
        long penaltyMonitorTime;

        public QmSubsData() {
        }


    }

    /**
     * Returns values in the same order as propertyNames, with null for a property that has no
     * value. Null or empty names give null, but only after the subscriber's existence has been
     * checked.
     */
    public Long[] getProperties(String name, String[] propertyNames) throws SubscriberDoesNotExistException {
        lock(name);
        SmDbConnection con = null;
        try {
            long nameIndex = checkExistsAndReturnIndex(name);
            if (propertyNames == null || propertyNames.length == 0) {
                return null;
            }
            con = conPool.get();
            short[] propertyIndices = getPropertyIndices(con, propertyNames, false);
            Long[] propertyValues = getPropertiesImpl(con, name, nameIndex, propertyNames, propertyIndices);
            con.commit();
            return propertyValues;
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            // rs is always null here; only the connection is released.
            ResultSet rs = null;
            safeClose(rs, null, con);
            locker.unlock(name);
        }
    }

    /**
     * Reads the current values first so that a null (absent) value becomes an insert, a differing
     * value becomes an update and an equal value is skipped; the previous values are returned.
     */
    private Long[] setPropertiesImpl(SmDbConnection con, String name, long nameIndex, String[] propertyNames, long[] propertyValues) throws SQLException {
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        Long[] previousValues = getPropertiesImpl(con, name, nameIndex, propertyNames, propertyIndices);
        // Index buffers are fixed at maxNumberOfProperties; more names than that would overflow
        // them.
        int[] insertProps = new int[maxNumberOfProperties];
        int[] updateProps = new int[maxNumberOfProperties];
        int insertPropsCount = 0;
        int updatePropsCount = 0;
        for (int i = 0; i < previousValues.length; i++) {
            if (previousValues[i] == null) {
                insertProps[insertPropsCount] = i;
                insertPropsCount++;
            } else if (previousValues[i].longValue() != propertyValues[i]) {
                updateProps[updatePropsCount] = i;
                updatePropsCount++;
            }
        }
        if (insertPropsCount > 0 || updatePropsCount > 0) {

            if (insertPropsCount > 0) {
                // A single change uses a direct statement and checks its count; several changes go
                // through one batch, whose counts line up with insertProps order.
                if (insertPropsCount == 1) {
                    int index = insertProps[0];
                    int updateCount = con.insertProperty(propertyIndices[index], nameIndex, propertyValues[index]);
                    checkUpdateCount(updateCount, "insert", "property", propertyNames[index], propertyValues[index] + "");
                } else {
                    for (int i = 0; i < insertPropsCount; i++) {
                        int index = insertProps[i];
                        con.addBatchInsertProperty(propertyIndices[index], nameIndex, propertyValues[index]);
                    }
                    int[] updateCounts = con.executeInsertPropertyBatch();
                    for (int i = 0; i < updateCounts.length; i++) {
                        checkUpdateCount(updateCounts[i], "insert", "property", propertyNames[insertProps[i]], propertyValues[insertProps[i]] + "");
                    }
                }
            }
            if (updatePropsCount > 0) {
                if (updatePropsCount == 1) {
                    int index = updateProps[0];
                    int updateCount = con.updateProperty(propertyIndices[index], nameIndex, propertyValues[index]);
                    checkUpdateCount(updateCount, "update", "property", propertyNames[index], propertyValues[index] + "");

                } else {
                    for (int i = 0; i < updatePropsCount; i++) {
                        int index = updateProps[i];
                        con.addBatchUpdateProperty(propertyIndices[index], nameIndex, propertyValues[index]);
                    }
                    int[] updateCounts = con.executeUpdatePropertyBatch();
                    for (int i = 0; i < updateCounts.length; i++) {
                        checkUpdateCount(updateCounts[i], "update", "property", propertyNames[updateProps[i]], propertyValues[updateProps[i]] + "");
                    }
                }
            }
        }
        return previousValues;
    }

    public Long[] setProperties(String name, String[] propertyNames, long[] propertyValues) throws SubscriberDoesNotExistException {
        // Arguments are validated before the lock is taken, so invalid input never holds the
        // subscriber lock.
        DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
        lock(name);
        SmDbConnection con = null;
        try {
            long nameIndex = checkExistsAndReturnIndex(name);
            if (propertyNames == null || propertyNames.length == 0) {
                return null;
            }
            con = conPool.get();
            Long[] previousValues = setPropertiesImpl(con, name, nameIndex, propertyNames, propertyValues);
            con.commit();
            return previousValues;
        } catch (SQLException ex) {
            reportSQLException(ex);
            return null;
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }

    // todo should unite with property. reflection?
    public Integer[] setTunables(String name, String[] tunableNames, int[] tunableValues) throws SubscriberDoesNotExistException {
        DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
        lock(name);
        SmDbConnection con = null;
        try {
            if (tunableNames == null || tunableNames.length == 0) {
                return null;
            }
            // Existing values are read through a separate pooled connection before this connection
            // is opened, so the read and the writes are not in one transaction.
            Integer[] previousValues = getTunables(name, tunableNames);
            // Fixed to maxNumberOfTunables; more tunable names than that would overflow these
            // buffers.
            int[] insertTuns = new int[maxNumberOfTunables];
            int[] updateTuns = new int[maxNumberOfTunables];
            int insertTunsCount = 0;
            int updateTunsCount = 0;
            for (int i = 0; i < previousValues.length; i++) {
                if (previousValues[i] == null) {
                    insertTuns[insertTunsCount] = i;
                    insertTunsCount++;
                } else if (previousValues[i].intValue() != tunableValues[i]) {
                    updateTuns[updateTunsCount] = i;
                    updateTunsCount++;
                }
            }
            // Existence and the connection are only needed when something changed; with no change
            // nothing is committed.
            if (insertTunsCount > 0 || updateTunsCount > 0) {
                long nameIndex = checkExistsAndReturnIndex(name);
                con = conPool.get();
                // Passing true here, unlike false in getTunables, is what allows names not yet
                // known to get indices for the inserts.
                short[] tunableIndices = getTunableIndices(con, tunableNames, true);
                if (insertTunsCount > 0) {
                    if (insertTunsCount == 1) {
                        int index = insertTuns[0];
                        int updateCount = con.insertTunable(tunableIndices[index], nameIndex, tunableValues[index]);
                        checkUpdateCount(updateCount, "insert", "tunable", tunableNames[index], tunableValues[index] + "");
                    } else {
                        for (int i = 0; i < insertTunsCount; i++) {
                            int index = insertTuns[i];
                            con.addBatchInsertTunable(tunableIndices[index], nameIndex, tunableValues[index]);
                        }
                        int[] updateCounts = con.executeInsertTunableBatch();
                        for (int i = 0; i < updateCounts.length; i++) {
                            checkUpdateCount(updateCounts[i], "insert", "tunable", tunableNames[insertTuns[i]], tunableValues[insertTuns[i]] + "");
                        }
                    }
                }
                if (updateTunsCount > 0) {
                    if (updateTunsCount == 1) {
                        int index = updateTuns[0];
                        int updateCount = con.updateTunable(tunableIndices[index], nameIndex, tunableValues[index]);
                        checkUpdateCount(updateCount, "update", "tunable", tunableNames[index], tunableValues[index] + "");
                    } else {
                        for (int i = 0; i < updateTunsCount; i++) {
                            int index = updateTuns[i];
                            con.addBatchUpdateTunable(tunableIndices[index], nameIndex, tunableValues[index]);
                        }
                        int[] updateCounts = con.executeUpdateTunableBatch();
                        for (int i = 0; i < updateCounts.length; i++) {
                            checkUpdateCount(updateCounts[i], "update", "tunable", tunableNames[updateTuns[i]], tunableValues[updateTuns[i]] + "");
                        }
                    }
                }
                con.commit();
            }
            return previousValues;
        } catch (SQLException ex) {
            reportSQLException(ex);
            return null;
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }

    public Integer[] getTunables(String name, String[] tunableNames) throws SubscriberDoesNotExistException {
        lock(name);
        SmDbConnection con = null;
        ResultSet rs = null;
        try {
            long nameIndex = checkExistsAndReturnIndex(name);
            if (tunableNames == null || tunableNames.length == 0) {
                return null;
            }
            con = conPool.get();
            short[] tunableIndices = getTunableIndices(con, tunableNames, false);
            Integer[] tunableValues = new Integer[tunableNames.length];
            for (int i = 0; i < tunableIndices.length; i++) {
                // A negative index marks an unknown tunable name; its value stays null.
                if (tunableIndices[i] >= 0) {
                    rs = con.getTunable(nameIndex, tunableIndices[i]);
                    if (rs.next()) {
                        tunableValues[i] = new Integer(rs.getInt(1));
                        // Only the first row is used; extra rows are logged but otherwise ignored.
                        if (rs.next()) {
                            logcat.warn("more than a single result for tunable " + tunableNames[i] + " and subscriber " + name);
                        }
                    }
                }
            }
            con.commit();
            return tunableValues;
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, null, con);
            locker.unlock(name);
        }
    }


    /**
     * Treats exactly one updated row as success; zero is a silent failure and any other count is
     * logged as unexpected.
     */
    private boolean checkSetApplicativeStateUpdateCount(String subscriberName, int updateCount) {
        if (updateCount == 0) {
            return false;
        }
        if (updateCount == 1) {
            return true;
        } else {
            logcat.warn("unexpected update cound for setApplicativeState of " + subscriberName + " - " + updateCount);
            return false;
        }
    }

    /**
     * Builds the subscriber's QuotaState from three reads: the subscriber qm row, per-bucket
     * slices and per-SCE bucket rows. Returns null when any of them is empty or on an SQL error.
     * The subscriber stays locked for the whole read.
     */
    public QuotaState getSubscriberQuota(String subscriberName, int sceIP) throws SubscriberDoesNotExistException, DBSqlException {

        SmDbConnection con = null;
        ResultSet rs = null;
        ArrayList breachedSceList = new ArrayList();

        // create structure for getting only unique SCE's
        Set sceList = new HashSet();

        lock(subscriberName);
        try {
            long nameIndex = checkExistsAndReturnIndex(subscriberName);
            con = conPool.get();
            rs = con.getSubsQmState(nameIndex);
            Timestamp ts = null;
            QmSubsData qmSubsData = new QmSubsData();
            // No qm state row means the subscriber has no quota data; null is returned and the
            // finally block still releases the lock.
            if (!rs.next()) {
                return null;
            }
            qmSubsData.quotaProfileID = rs.getInt(1);
            ts = rs.getTimestamp(2);
            // A null timestamp is stored as -1 in this and the following time fields.
            qmSubsData.nextAggregationPeriodTime = ts == null ? -1 : ts.getTime();
            ts = rs.getTimestamp(4);
            qmSubsData.lastReplenishTime = ts == null ? -1 : ts.getTime();
            ts = rs.getTimestamp(5);
            qmSubsData.penaltyStartTime = ts == null ? -1 : ts.getTime();
            ts = rs.getTimestamp(6);
            qmSubsData.penaltyMonitorTime = ts == null ? -1 : ts.getTime();
            rs.close();
            // get extra information into quota state, grouped by bucket id
            rs = con.getQmBucketData(nameIndex);
            TreeMap qmBucketsSortedMap = new TreeMap();
            Long[] bucketValArray = null;
            String[] sceIps = null;
            String[] sceBreachedTime = null;
            // Masks a signed 32-bit int into an unsigned long so IPv4-style values above
            // 0x7FFFFFFF stay positive, e.g. int -1 becomes 4294967295 rather than -1.
            long ipIntToLongMask = 0xFFFFFFFFL;
            while (rs.next()) {
                bucketValArray = new Long[4];
                bucketValArray[0] = new Long(rs.getInt(1));
                bucketValArray[1] = new Long(rs.getLong(2));
                ts = rs.getTimestamp(3);
                bucketValArray[2] = new Long(ts == null ? -1 : ts.getTime());
                ts = rs.getTimestamp(4);
                bucketValArray[3] = new Long(ts == null ? -1 : ts.getTime());

                String sceIp = rs.getString(5);
                String sceBreachTime = rs.getString(6);

                // Rows are grouped by bucket id; each row becomes one slice of that bucket, and
                // the TreeMap keeps the buckets in ascending id order.
                ArrayList entry = (ArrayList) qmBucketsSortedMap.get(bucketValArray[0]);
                if (entry == null) {
                    entry = new ArrayList();
                }
                if (null != sceIp) {
                    // Both columns are comma-separated lists read in parallel; element 0 is
                    // skipped by the loop, and sceBreachTime must have at least as many elements
                    // as sceIps or the indexing throws.
                    sceIps = sceIp.split(",");
                    sceBreachedTime = sceBreachTime.split(",");
                    for (int i = 1; i < sceIps.length; i++) {
                        breachedSceList.add(sceIps[i] + "," + sceBreachedTime[i] + "," + bucketValArray[0]);
                    }
                }
                entry.add(bucketValArray);
                qmBucketsSortedMap.put(bucketValArray[0], entry);
            }   // while bucketdata

            rs.close();
            int numOfBuckets = qmBucketsSortedMap.size();
            if (numOfBuckets == 0) {
                logcat.info("Failed to find QM Buckets Data for subscriber" + subscriberName);
                return null;
            }
            // Change tracking is off while the state is being filled so that loading from the
            // database does not count as modifications; it is turned back on just before
            // returning.
            QuotaState quotaState = new QuotaState((short) 1, numOfBuckets);
            quotaState.disableChangeTrack();
            int bucketIndex = 0;
            long breachTime = 0;
            long[] remainingQuota = null;
            long[] sliceStart = null;
            ArrayList qmBucketRecordsBasedBucketId = null;
            Long[] singleQmBucketRecord = null;
            int numberOfslices = 0;

            Long[] bucketKeys = new Long[numOfBuckets];
            qmBucketsSortedMap.keySet().toArray(bucketKeys);
            for (int bucketIdx = 0; bucketIdx < bucketKeys.length; bucketIdx++) {
                qmBucketRecordsBasedBucketId = (ArrayList) qmBucketsSortedMap.get(bucketKeys[bucketIdx]);
                numberOfslices = qmBucketRecordsBasedBucketId.size();
                remainingQuota = new long[numberOfslices];
                sliceStart = new long[numberOfslices];
                for (int sliceIdx = 0; sliceIdx < numberOfslices; sliceIdx++) {
                    singleQmBucketRecord = (Long[]) qmBucketRecordsBasedBucketId.get(sliceIdx);
                    // Bucket id and breach time come from the first slice only; later slices of
                    // the same bucket are assumed to carry the same values.
                    if (sliceIdx == 0) {
                        bucketIndex = singleQmBucketRecord[0].intValue();
                        breachTime = singleQmBucketRecord[2];
                    }

                    remainingQuota[sliceIdx] = singleQmBucketRecord[1];
                    sliceStart[sliceIdx] = singleQmBucketRecord[3];
                }

                // The check allows bucketIndex equal to numOfBuckets, unlike the strict check for
                // the sce data further down; the QuotaState setters are then called with
                // bucketIndex + 1.
                if (bucketIndex > numOfBuckets) {
                    throw new IllegalArgumentException("Illegal bucket index for subscriber " + subscriberName +
                            " bucket data, bucket id is " + bucketIndex + " while there are only " + numOfBuckets + " buckets");
                }

                // QuotaState buckets are addressed one-based here, so bucket id 0 from the
                // database goes to slot 1.
                quotaState.setBreachTime(bucketIndex + 1, breachTime);
                // Slice starts and remaining quotas are sorted together by slice start, so each
                // remaining value stays paired with its own slice.
                ArrayUtilities.sortBasedArr1(sliceStart, remainingQuota);
                quotaState.setQmRemainingQuotaBuckets(bucketIndex + 1, remainingQuota);
                quotaState.setQmBucketsSliceStarts(bucketIndex + 1, sliceStart);
                quotaState.setBreachedSceIpList(breachedSceList);

            }
            /**
             * preparing sce_quota_bucket statement
             */

            if (isMultipleSceSupport) {
                rs = con.getQmSceBucketData(nameIndex, sceIP);
            } else {
                rs = con.getQmSceBucketData(nameIndex);
            }
            ArrayList bucketValues = new ArrayList();

            while (rs.next()) {
                bucketValArray = new Long[4];
                bucketValArray[0] = new Long(rs.getInt(2));
                // The IP is read as a signed int from column 1 and widened through the mask;
                // without it, an address whose top bit is set would come out negative and clash
                // with the "0 means no SCE" test below.
                bucketValArray[1] = new Long((long) (ipIntToLongMask & rs.getInt(1)));
                bucketValArray[2] = new Long(rs.getLong(3));
                ts = rs.getTimestamp(4);
                bucketValArray[3] = new Long(ts == null ? -1 : ts.getTime());

                bucketValues.add(bucketValArray);
            }
            rs.close();
            numOfBuckets = bucketValues.size();
            if (numOfBuckets == 0) {
                logcat.info("Failed to find QM SCE Bucket Data for subscriber" + subscriberName);
                return null;
            }
            // These arrays are sized by the bucket count from the first query, not by the number
            // of sce rows read.
            remainingQuota = new long[qmBucketsSortedMap.size()];
            long[] lastQuotaProvTime = new long[qmBucketsSortedMap.size()];

            long[] sceIp = new long[qmBucketsSortedMap.size()];
            HashMap sceListWithRemainingQuotas = new HashMap();

            // balanceQuotaBucket is an instance field, so it is overwritten on every call and is
            // shared by concurrent calls for different subscribers.
            balanceQuotaBucket = new long[numOfBuckets];
            boolean isMultiBucketInGracePeriod = SmmConfig.getHandleMultiBucketInGracePeriod();

            for (int i = 0; i < numOfBuckets; i++) {
                singleQmBucketRecord = (Long[]) bucketValues.get(i);
                // A record whose SCE IP is 0 is not written into the per-bucket arrays;
                // bucketIndex then keeps its value from the previous record, so the balance and
                // grace-period steps below act on that earlier bucket.
                if (singleQmBucketRecord[1] != 0) {
                    bucketIndex = singleQmBucketRecord[0].intValue();
                    // The sce bucket id must be below the count of sce records, so ids are
                    // expected to be zero-based here, e.g. with 3 records only ids 0, 1 and 2
                    // pass.
                    if (bucketIndex >= numOfBuckets) {
                        throw new IllegalArgumentException("Illegal bucket index for subscriber " + subscriberName +
                                " sce bucket data, bucket id is " + bucketIndex + " while there are only " + numOfBuckets + " buckets");
                    }
                    // update all data for this bucket
                    sceIp[bucketIndex] = singleQmBucketRecord[1];
                    remainingQuota[bucketIndex] = singleQmBucketRecord[2];
                    lastQuotaProvTime[bucketIndex] = singleQmBucketRecord[3];
                    sceListWithRemainingQuotas.put(singleQmBucketRecord[1].longValue(), singleQmBucketRecord[2].longValue());
                }

                if (remainingQuota[bucketIndex] > 0) {
                    balanceQuotaBucket[bucketIndex] += remainingQuota[bucketIndex];
                }
                //To add sce's in list for this subscriber
                for (int j = 0; j < sceIp.length; j++) {
                    sceList.add(new Long(sceIp[j]));
                }
                // With grace-period handling on, provision time is set per bucket one-based;
                // otherwise the whole array is set at once after the loop.
                if (isMultiBucketInGracePeriod) {
                    quotaState.setLastQuotaProvisionTime(bucketIndex + 1, lastQuotaProvTime[bucketIndex]);
                }
            }
            // set sceIpsPerBucket
            quotaState.setSceListPerBucket(sceList);
            //set sce list with there corresponding remaining data
            quotaState.setsceListWithRemainingQuotas(sceListWithRemainingQuotas);
            quotaState.setSceRemainingQuotaBucket(balanceQuotaBucket);
            // set quota state information
            quotaState.setQuotaValues(bucketValues);
            quotaState.setRemainingSceQuota(remainingQuota);
            quotaState.setSceIP(sceIp);
            if (!isMultiBucketInGracePeriod) {
                quotaState.setLastQuotaProvisionTime(lastQuotaProvTime);
            }
            // set profile information
            quotaState.setQuotaProfileID(qmSubsData.quotaProfileID);
            quotaState.setNextAggregationPeriodTime(qmSubsData.nextAggregationPeriodTime);
            quotaState.setLastReplenishTime(qmSubsData.lastReplenishTime);
            quotaState.setPenaltyStartTime(qmSubsData.penaltyStartTime);
            quotaState.setPenaltyMonitorTime(qmSubsData.penaltyMonitorTime);
            quotaState.enableChangeTrack();
            return quotaState;
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Chooses the write path from the state's operation: create, update, replace only this SCE's
     * rows when multiple-SCE breach handling is on, or else delete all quota rows and recreate
     * them. Returns true only if some row changed.
     */
    public boolean setSubscriberQuota(String subscriberName, QuotaState quotaState)
            throws SubscriberDoesNotExistException {
        lock(subscriberName);
        SmDbConnection con = null;
        long sceIP = 0;

        try {
            long nameIndex = checkExistsAndReturnIndex(subscriberName);
            con = conPool.get();
            int numOfModifiedRows = 0;

            if (quotaState.isCreateOperation()) {
                sceIP = quotaState.getSceIP();
                numOfModifiedRows = createSubscriberQuotaData(con, nameIndex, quotaState);

            } else if (quotaState.isUpdateOperation()) {
                numOfModifiedRows = updateSubscriberQuotaData(con, nameIndex, quotaState);
            } else if (isMultipleSceSupport && isHandleMultipleQuotaBreach) {
                numOfModifiedRows = deleteSceSpecificSceQuotaData(con, nameIndex, (int) quotaState.getSceIP());
                numOfModifiedRows = numOfModifiedRows + createSubscriberQuotaData(con, nameIndex, quotaState);
            } else {
                numOfModifiedRows = deleteSubscriberQuotaData(con, nameIndex);
                numOfModifiedRows = numOfModifiedRows + createSubscriberQuotaData(con, nameIndex, quotaState);
            }
            con.commit();
            return (numOfModifiedRows != 0 ? true : false);
        } catch (SQLException ex) {
            // sceIP is set only on the create path, so SQL errors on the other paths return false
            // without being reported.
            if (sceIP != 0) {
                reportSQLException(ex);
            }
            return false;
        } finally {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }


    /**
     * Get list of all the subscribers which are in penalty but their penalties need to be reduced
     *
     * @param packageId              - the package of the subscribers
     * @param currentTime            - the time to check if we need to reduce penalty
     * @param lastBulkIndex          - We want to get subscribers bulk by bulk (not all or subscriber by subscriber
     *                               since the first will bring us too much data and the second too lousy performance).
     *                               The lastBulkIndex is the last record we returned last time we called this function
     *                               for the multi info.
     * @param bulkNumOfVlinks        - The number of recorts to return in a single bulk.
     * @return - all the subscribers which are in penalty but their penalties need to be reduced, as part of a bulk,
     *           or null on a DB error.
     */
    public String[] getSubsInPenalty(int packageId, long currentTime, String lastBulkIndex, int bulkNumOfVlinks) {
        ArrayList result = new ArrayList();
        SmDbConnection con = null;
        ResultSet rs = null;

        try {
            con = conPool.get();
            // A null last index becomes an empty string so the first bulk starts from the
            // beginning; callers pass the last name returned to get the next bulk.
            String name = lastBulkIndex == null ? "" : lastBulkIndex;
            rs = con.getSubsInPenalty(bulkNumOfVlinks, currentTime, name, packageId);
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, null, con);
        }
        // An empty array is returned when nothing matched, while null is kept for a database
        // error.
        String[] resultStringArray = new String[result.size()];
        return (String[]) result.toArray(resultStringArray);
    }

    public String[] getSubsInBreach(String lastBulkIndex, int bulkNumOfVlinks) {
        ArrayList result = new ArrayList();
        SmDbConnection con = null;
        ResultSet rs = null;

        try {
            con = conPool.get();
            // Same paging rule as getSubsInPenalty: null starts from the first subscriber.
            String name = lastBulkIndex == null ? "" : lastBulkIndex;
            rs = con.getSubsInBreach(bulkNumOfVlinks, name);
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, null, con);
        }
        String[] resultStringArray = new String[result.size()];
        return (String[]) result.toArray(resultStringArray);
    }

    public String[] getSubsInBreachPerProfile(int packageId, String lastBulkIndex, int bulkNumOfVlinks) {
        ArrayList result = new ArrayList();
        SmDbConnection con = null;
        ResultSet rs = null;

        try {
            con = conPool.get();
            // Same paging rule, limited to the given package.
            String name = lastBulkIndex == null ? "" : lastBulkIndex;
            rs = con.getSubsInBreachPerProfile(bulkNumOfVlinks, name, packageId);
            while (rs.next()) {
                result.add(rs.getString(1));
            }

        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, null, con);
        }
        String[] resultStringArray = new String[result.size()];
        return (String[]) result.toArray(resultStringArray);
    }

}
