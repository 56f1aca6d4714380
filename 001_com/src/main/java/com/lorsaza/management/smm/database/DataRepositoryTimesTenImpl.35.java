package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    private HashMap domainNamesMap = new HashMap();


    protected SmDbConnectionPool conPool;
    protected SmDbConnectionPool timelyOpConPool;

    static String urlPrefix   = "jdbc:timesten:direct:";
    static String driver      = "com.timesten.jdbc.TimesTenDriver";

    static String dsn               = "LorsaZa_SM_Repository";
    static String localDsn          = "LorsaZa_SM_Local_Repository";

    static int connectionPoolSize = 30;
    static int timelyOpConnectionPoolSize = 20;

    static boolean useSELists = true;

    static boolean supportIPRanges = false;

    static boolean forceSubOnOneSce = false;

    static boolean warnOnLowMemory = false;

    static int maxNumberOfSubsribers = 200000;
    static int maxNumberofVPNs = 2048;

    static int maxStateSize = 2048;
    static int maxSubscriberNameLength = 64;
    static int maxVpnNameLength = 64;
    static int maxDomainNameLength = 200;
    static int maxTunableNameLength = 200;
    static int maxPropertyNameLength = 200;
    static int maxSENameLength = 200;
    static int maxAttributeNameLength = 256;

    static int sequenceCacheSize = 150;


    static boolean maxSubsribersCheckTask = MAX_SUBSCRIBER_CHECK_TASK_DEFAULT_VALUE;
    static int maxSubscriberCheckTaskInterval = MAX_SUBSCRIBER_CHECK_TASK_INTERVAL;

    static int maxLogoutProcessingTimeInMillis = 30000;

    static int timeBetweenCheckpointsInMillis = 60000;

    static int maxSubscriberSearchSize = 1000;

    static int maxNumberOfProperties = 10;

    static int maxNumberOfTunables = 40;

    static int maxNumberOfSEs = 10;

    static int maxNumberOfAttributes = 10;

    static int averageNumberOfAttributes = 5;

    static int averageNumberOfProperties = 2;

    static int averageNumberOfTunables = 3;

    static int averageNumberOfSEs = 2;

    static int averageNumberOfMappings = 1;

    static int averageNumberOfVpnMappings = 1;

    static int maxLocalPropertyNameLength = 256;

    static int maxLocalPropertyValueLength = 4096;

    static int maxRepPropertyNameLength = 256;

    static int maxRepPropertyValueLength = 4096;

    static int operationBulkSize = 10000;

    static class NameAndDomainIndexHolder {
        long nameIndex;
        short domainIndex;
        boolean wasCreated;

        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
            this.nameIndex = _nameIndex;
            this.domainIndex = _domainIndex;
            this.wasCreated = false;
        }
    }

    class DomainSyncIterator implements ScanOperation.Iterator {
        int domainIndex;

        String domain;

        SmDbConnection con;

        Statement stmnt;

        ResultSet rs;

        String next;
        int count;

        DomainSyncIterator(String _domain) {
            this.domain = _domain;
            try {
                // The domain index is resolved with the flag set to true here, but DomainIterator
                // passes false. A failure is turned into an unchecked exception because the
                // constructor cannot return an iterator that has no domain.
                this.domainIndex = getDomainIndex(_domain, true);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation DomainIterator");
            }

            // init() sets up the connection and result set, and the first internalNext()
            // pre-fetches a row. This is why hasNext() only has to check whether next is null. If
            // init() failed, rs may be null or closed, and internalNext() then handles the
            // SQLException by returning null.
            init();

            next = internalNext();
        }

        public void previousCompletedSuccessfuly() {
        }

        /**
         * Commits and then always releases the result set, statement and connection. Callers must
         * call this once iteration ends, or the connection taken from timelyOpConPool is not
         * returned.
         */
        public void finishup() {
            try {
                this.con.commit();
            }
            catch (SQLException ex) {
                reportSQLException(ex);
            }
            finally {
                safeClose(rs, stmnt, con);
            }
        }

        public final int getTotal() {
            return count;
        }


        public boolean hasNext() {
            return next != null;
        }

        /**
         * Returns the pre-fetched value and advances. After the end it keeps returning null
         * instead of throwing.
         */
        public Object next() {

            String tmp = next;
            if (next != null)
                next = internalNext();

            return tmp;

        }

        /**
         * Skips rows whose name is null. On an SQL error the result set and statement are closed
         * and null ends the iteration, while the connection stays open until finishup().
         */
        protected String internalNext() {
            try {
                while (true) {
                    if (!this.rs.next()) {
                        return null;
                    }

                    String currentName = null;

                    currentName = rs.getString(1);
                    if (currentName != null) {
                        return currentName;
                    }
                }
            } catch (SQLException ex) {
                reportSQLException(ex);

                safeClose(rs, stmnt, null);

                return null;
            }// end of catch

        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        // SQLException is handled internally
        private void init() {
            try {
                this.con = timelyOpConPool.get();
                this.stmnt = this.con.createStatement();

                // The mapping tables come from support_ip_ranges, so the scan reads the range
                // tables only when ranges are enabled.
                String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges"
						                             : "lorsaza.mappings_ip";

		        String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges"
        						                             : "lorsaza.mappings_tunneled_ip";

				String ipv6MappingTableName = "lorsaza.mappings_ipv6";

                StringBuilder sql = new StringBuilder();
                // Counts subscribers in this domain that have at least one IPv4, tunneled IP or
                // IPv6 mapping. The (+) marks are outer joins, and the rowid IS NOT NULL test
                // keeps only subscribers with a row in at least one of the mapping tables.
                // DISTINCT is needed because a subscriber with several mappings appears once per
                // joined row.
                sql.append("SELECT COUNT ( DISTINCT B.name_index ) ").
                    append("FROM lorsaza.subs B, ").
                    append(ipTableName).append(" C, ").
                    append(tunneledIpTableName).append(" A, ").
                    append(ipv6MappingTableName).append(" D ").
                    append("WHERE  A.name_index(+)=B.name_index ").
                    append("AND C.name_index(+) = B.name_index ").
                    append("AND D.name_index(+) = B.name_index ").
                    append("AND B.domain_index = ").append(this.domainIndex).
                    append(" AND (A.rowid IS NOT NULL OR C.rowid IS NOT NULL OR D.rowid IS NOT NULL)");

                this.rs = this.stmnt.executeQuery(sql.toString());
                if (rs.next()) {
                    this.count = rs.getInt(1);
                } else {
                    logcat.error("DomainSyncIterator:: could not get ip_ranges count");
                }

                safeClose(rs, null, null);

                this.stmnt.setFetchSize(128);

                sql.setLength(0);
                // The name scan uses the same join and filter as the count, so getTotal() matches
                // the number of names this iterator can return unless rows change between the two
                // queries. Names are ordered so the scan order is stable.
                sql.append("SELECT DISTINCT B.name ").
                    append("FROM lorsaza.subs B, ").
                    append(ipTableName).append(" C, ").
                    append(tunneledIpTableName).append(" A, ").
                    append(ipv6MappingTableName).append(" D ").
                    append("WHERE  A.name_index(+)=B.name_index ").
                    append("AND C.name_index(+) = B.name_index ").
                    append("AND D.name_index(+) = B.name_index ").
                    append("AND B.domain_index = ").append(this.domainIndex).
                    append(" AND (A.rowid IS NOT NULL OR C.rowid IS NOT NULL OR D.rowid IS NOT NULL) ").
                    append("ORDER BY B.NAME");

                this.rs = this.stmnt.executeQuery(sql.toString());

                reportSQLWarning(stmnt.getWarnings());
            } catch (SQLException ex) {
                reportSQLException(ex);

                safeClose(rs, stmnt, null);
            }
        }
    }


    class DomainIterator implements ScanOperation.Iterator {
        int domainIndex;

        String domain;

        SmDbConnection con;

        Statement stmnt;

        ResultSet rs;

        SubscriberData next;
        int count;

        DomainIterator(String _domain) {
            this.domain = _domain;
            try {
                this.domainIndex = getDomainIndex(_domain, false);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation DomainIterator");
            }

            init();

            next = internalNext();
        }

        public void previousCompletedSuccessfuly() {
        }

        public void finishup() {
            try {
                this.con.commit();
            }
            catch (SQLException ex) {
                reportSQLException(ex);
            }
            finally {
                safeClose(rs, stmnt, con);
            }
        }

        public final int getTotal() {
            return count;
        }


        public boolean hasNext() {
            return next != null;
        }

        public Object next() {

            SubscriberData tmp = next;
            if (next != null)
                next = internalNext();

            return tmp;

        }

        /**
         * Loads each subscriber in full on the iterator's own connection. Rows whose name no
         * longer resolves, or whose load returns null, are skipped.
         * SubscriberAlreadyExistsException also skips the row, so one bad row does not end the
         * scan.
         */
        protected SubscriberData internalNext() {
            try {
                while (true) {
                    if (!this.rs.next()) {
                        return null;
                    }

                    String currentName = rs.getString(1);

                    try {
                        NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(this.con, currentName, null, false, false);
                        if (holder != null) {
                            SubscriberData sub = internalGetSubscriberImpl(con, currentName, holder);
                            if (sub != null)
                                return sub;
                        }
                    }
                    catch (SubscriberAlreadyExistsException ex) {
                        continue;
                    }
                }
            } catch (SQLException ex) {
                reportSQLException(ex);

                safeClose(rs, stmnt, null);

                return null;
            }// end of catch

        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        // SQLException is handled internally
        private void init() {
            try {
                this.con = timelyOpConPool.get();
                this.stmnt = this.con.createStatement();
               	String searchString = "";
                // A negative domain index means no domain filter, so both the count and the scan
                // cover every subscriber.
                if (this.domainIndex >= 0) {
                    searchString = " WHERE domain_index = " + this.domainIndex;
                }
                this.rs = this.stmnt.executeQuery("SELECT count(*) FROM lorsaza.subs" + searchString);
                if (rs.next()) {
                    this.count = rs.getInt(1);
                } else {
                    logcat.error("DomainIterator:: could not get scan count");
                }

                safeClose(rs, null, null);

                // A fetch size of 128 is set only for the name scan, which can be large, after the
                // one-row count query has been read.
                this.stmnt.setFetchSize(128);

                this.rs = this.stmnt.executeQuery("SELECT name FROM lorsaza.subs" + searchString +" ORDER BY name");

                reportSQLWarning(stmnt.getWarnings());
            } catch (SQLException ex) {
                reportSQLException(ex);

                safeClose(rs, stmnt, null);
            }
        }
    }


    /**
     * Each overload reads from the "Data Repository" section and returns defaultValue when the key
     * is absent. Use getParameterBySection for other sections.
     */
    private static final int getParameter(String key, int defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getIntParam("Data Repository", key, defaultValue);
    }

    private static final long getParameter(String key, long defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getLongParam("Data Repository", key, defaultValue);
    }

    private static final boolean getParameter(String key, boolean defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getBooleanParam("Data Repository", key, defaultValue);
    }

    private static final String getParameter(String key, String defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getStringParam("Data Repository", key, defaultValue);
    }

    private static final boolean getParameterBySection(String section, String key, boolean defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getBooleanParam(section, key, defaultValue);
    }

    /**
     * Writes the current running values back into cfg. Logout and checkpoint times are stored in
     * milliseconds but exported in whole seconds, so 30000 is exported as 30. Each key written
     * here should match the key read when loading.
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        cfg.addSection("Data Repository");

        setParameter(cfg, "Data Repository", "max_search", maxSubscriberSearchSize );
        setParameter(cfg, "Data Repository", "timesten_driver_url", urlPrefix );
        setParameter(cfg, "Data Repository", "timesten_driver_name", driver );
        setParameter(cfg, "Data Repository", "main_dsn", dsn );
        setParameter(cfg, "Data Repository", "local_dsn", localDsn );
        setParameter(cfg, "Data Repository", "connection_pool_size", connectionPoolSize );
        setParameter(cfg, "Data Repository", "timely_op_connection_pool_size", timelyOpConnectionPoolSize );
        setParameter(cfg, "Data Repository", "support_ip_ranges", supportIPRanges);
        // force_subscriber_on_one_sce is written under the "SM General" section, not "Data
        // Repository".
        setParameter(cfg, "SM General", "force_subscriber_on_one_sce", forceSubOnOneSce);

        setParameter(cfg, "Data Repository", "sequence_cache", sequenceCacheSize );
        setParameter(cfg, "Data Repository", "max_number_of_subscribers", maxNumberOfSubsribers);
        setParameter(cfg, "Data Repository", "max_number_of_vpns", maxNumberofVPNs);
        setParameter(cfg, "Data Repository", "max_subscribers_check_task", maxSubsribersCheckTask);
        setParameter(cfg, "Data Repository", "max_subscribers_check_task_interval", maxSubscriberCheckTaskInterval);
        setParameter(cfg, "Data Repository", "max_state_size", maxStateSize );
        setParameter(cfg, "Data Repository", "max_subscriber_name_length", maxSubscriberNameLength );
        setParameter(cfg, "Data Repository", "max_vpn_name_length", maxVpnNameLength );
        setParameter(cfg, "Data Repository", "max_domain_name_length", maxDomainNameLength );
        setParameter(cfg, "Data Repository", "max_tunable_name_length", maxTunableNameLength );
        setParameter(cfg, "Data Repository", "max_property_name_length", maxPropertyNameLength );
        setParameter(cfg, "Data Repository", "max_attribute_name_length", maxAttributeNameLength );
        setParameter(cfg, "Data Repository", "max_se_name_length", maxSENameLength );
        setParameter(cfg, "Data Repository", "max_se_logout_processing_time", maxLogoutProcessingTimeInMillis/1000);
        setParameter(cfg, "Data Repository", "checkpoint_interval_in_seconds", timeBetweenCheckpointsInMillis/1000);


        setParameter(cfg, "Data Repository", "max_number_of_properties_per_subscriber", maxNumberOfProperties );
        setParameter(cfg, "Data Repository", "max_number_of_tunables_per_subscriber", maxNumberOfTunables );
        setParameter(cfg, "Data Repository", "max_number_of_attributes_per_subscriber", maxNumberOfAttributes );
        setParameter(cfg, "Data Repository", "max_number_of_ses_per_subscriber", maxNumberOfSEs );

        setParameter(cfg, "Data Repository", "average_number_of_properties_per_subscriber", averageNumberOfProperties );
        setParameter(cfg, "Data Repository", "average_number_of_tunables_per_subscriber", averageNumberOfTunables );
        // This writes averageNumberOfAttributes under the same key as the line above, so the later
        // value overwrites the tunables average in cfg.
        setParameter(cfg, "Data Repository", "average_number_of_tunables_per_subscriber", averageNumberOfAttributes );
        setParameter(cfg, "Data Repository", "average_number_of_ses_per_subscriber", averageNumberOfSEs );
        setParameter(cfg, "Data Repository", "average_number_of_mappings_per_subscriber", averageNumberOfMappings );
        setParameter(cfg, "Data Repository", "average_number_of_mappings_per_vpn", averageNumberOfVpnMappings );
        setParameter(cfg, "Data Repository", "warn_on_low_memory", warnOnLowMemory );
        setParameter(cfg, "Data Repository", "track_subscriber_se_devices", useSELists );

        setParameter(cfg, "Data Repository", "max_range_size", SmDbConnection.maxRangeSize);

        setParameter(cfg, "Data Repository", "max_local_property_name_length", maxLocalPropertyNameLength );
        setParameter(cfg, "Data Repository", "max_local_property_value_length", maxLocalPropertyValueLength);

        setParameter(cfg, "Data Repository", "max_replicated_property_name_length", maxRepPropertyNameLength );
        setParameter(cfg, "Data Repository", "max_replicated_property_value_length", maxRepPropertyValueLength);

        setParameter(cfg, "Data Repository", "operation_bulk_size", operationBulkSize);
    }// end of method


    private void setParameter(CompleteConfiguration cfg, String section, String property, String currentValue) {
        cfg.setProperty(section, property, currentValue);
    }// end of method

    private void setParameter(CompleteConfiguration cfg, String section, String property, long currentValue) {
        setParameter(cfg, section, property, Long.toString(currentValue));
    }// end of method

    private void setParameter(CompleteConfiguration cfg, String section, String property, boolean currentValue) {
        setParameter(cfg, section, property, currentValue ? "true":"false");
    }// end of method

    public void validateConfiguration(CompleteConfiguration cfg, ValidationResult res) {

       SmmConfig.validateDbParameters(cfg, res);

        // check the value of max_range_size. If changed add a warning
        int cfgMaxRange = cfg.getIntParam("Data Repository", "max_range_size", -1);
        // -1 is the default meaning not configured. Only an explicit value that differs from the
        // running value adds a warning, and never an error.
        if ((cfgMaxRange != -1 ) && (SmDbConnection.maxRangeSize != cfgMaxRange) ) {
            res.addWarning("'max_range_size' value was changed - this might affect the existing ranges in the DB");
        }


        // Each database lookup takes its own pooled connection and releases it in finally, even
        // when the lookup fails.
        SmDbConnection con = conPool.get();

        int newMaxNumOfSubs = cfg.getIntParam("Data Repository", "max_number_of_subscribers", 200000);

        // If the lookup fails, the current value falls back to the new value. The decrease check
        // then passes and only the internal error is reported.
        int currMaxNumOfSubs = newMaxNumOfSubs;

        try {
            currMaxNumOfSubs = getMaxNumFromDb(con.getConnection(), "maxNumberOfSubsribers");
        }
        catch (Exception e) {
            logcat.error("validateConfiguration: getMaxNumFromDb failed for subscribers");
            res.addError("internal error - failed to get max-numer-of-subscribers from the database");
        }
        finally {
            this.safeClose(null, null, con);
        }

        // The branches are exclusive, so a decrease is reported before the upper-limit check. The
        // negative check is only reached when the value is at least the current database value.
        if (newMaxNumOfSubs < currMaxNumOfSubs) {
            res.addError("Parameter max_number_of_subscribers cannot be decreased. it must be larger than " + currMaxNumOfSubs);
        }
        else if (newMaxNumOfSubs > 40000000) {
            res.addError("Parameter max_number_of_subscribers is limited to 40000000");
        }
        else if (newMaxNumOfSubs < 0) {
            res.addError("Parameter max_number_of_subscribers must be positive");
        }


        int newSeqCacheSize = cfg.getIntParam("Data Repository", "sequence_cache", 150);

        // Any value below 150, including a negative one, hits the first branch, so the
        // negative-value branch is never reached.
        if (newSeqCacheSize < 150) {
            res.addError("Parameter sequence_cache should not less than 150");
        }
        else if (newSeqCacheSize < 0) {
            res.addError("Parameter sequence_cache must be positive");
        }


        con = conPool.get();

        int newMaxNumOfVPNs = cfg.getIntParam("Data Repository", "max_number_of_vpns", 2048);

        int currMaxNumOfVPNs = newMaxNumOfVPNs;

        try {
            currMaxNumOfVPNs = getMaxNumFromDb(con.getConnection(), "maxNumberOfVPNs");
        }
        catch (Exception e) {
            logcat.error("validateConfiguration: getMaxNumFromDb failed for VPNs");
            res.addError("internal error - failed to get max-numer-of-vpns from the database");
        }
        finally {
            this.safeClose(null, null, con);
        }

        if (newMaxNumOfVPNs < currMaxNumOfVPNs) {
            res.addError("Parameter max_number_of_vpns cannot be decreased. it must be larger than " + currMaxNumOfVPNs);
        }
        else if (newMaxNumOfVPNs > 40000000) {
            res.addError("Parameter max_number_of_vpns is limited to 40000000");
        }
        else if (newMaxNumOfVPNs < 0) {
            res.addError("Parameter max_number_of_vpns must be positive");
        }

        // a domain that is removed from the configuration must not contain VPNs
        validateDomainsConfiguration(cfg, res);

    }// end of method

    /**
     * Builds the list of configured domain names by removing the "Domain." prefix from each
     * section name, and always includes "subscribers". Known domains not in this list are about to
     * be removed, and the first one that still holds VPNs fails validation. A domain missing from
     * the repository is only logged and does not block validation.
     */
    private boolean validateDomainsConfiguration(CompleteConfiguration cfg, ValidationResult res) {
        CompleteConfFile.Section[] domains = cfg.getSections(new SmmConfig.DomainSectionFilter());

        String[] domainNames = null;

        if (domains != null && domains.length > 0) {
			domainNames = new String[domains.length + 1];
			for (int i = 0; i < domains.length; i++) {
				domainNames[i] = domains[i].getName().substring("Domain.".length());
			}
			domainNames[domains.length] = "subscribers";
		} else {
			domainNames = new String[] {"subscribers"};
		}
        // domainNamesMap is locked for the whole scan, including the VPN count queries, so its key
        // set cannot change during iteration. Non-String keys are ignored.
        synchronized (domainNamesMap) {
            Iterator keys = domainNamesMap.keySet().iterator();
            boolean isDebugEnabled = logcat.isDebugEnabled();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (key instanceof String) {
                    String domain = (String)key;
                    if (ArrayUtilities.findInArray(domain, domainNames) == -1 ) {
                        //domain not found
                        if (isDebugEnabled) {
                            logcat.debug("validateDomainsConfiguration identified to remove " + domain);
                        }

                        try {
                            int count = getNumOfVpns(domain);
                            if (count > 0) {
                                res.addError("Domain " + domain + " cannot be removed because it contains VPNs. " +
                                             "Remove all VPNs of this domain before loading the configuration");
                                return false;
                            }
                        } catch (DomainNotFoundException dnf) {
                            logcat.error(dnf, dnf);
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * Converts a range size into the number of leading significant bits of a 32-bit address,
     * counting down one bit for each doubling of range that still fits in rangeSize. Example:
     * rangeSize 256 gives 24 (the loop runs for range 2, 4, ... 256, which is 8 doublings),
     * rangeSize 1 or 0 gives 32, and any rangeSize at or above 2^32 stops at 0.
     */
    public static int rangeSizeToSignificantBits(long rangeSize) {
        long range = 1;
        int sigBits = 32;
        // The doubling is done inside the condition, so the first value compared is 2, not 1. The
        // sigBits > 0 guard keeps the result from going negative for very large range sizes.
        while ( (range *= 2) <= rangeSize && (sigBits > 0))
            sigBits--;

        return sigBits;
    }
}// end of class
