package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Holds one JDBC connection and the prepared statements for the LORSAZA schema, plus any registered
 * BaseDBConnection helpers that prepare their own statements against this object.
 */
public class SmDbConnection implements DbConnectionInterface {
    /**
     * Raw map whose values are cast to BaseDBConnection in prepareStatements, so anything else
     * stored here fails there with a ClassCastException and the preparation is rolled back.
     */
    HashMap dbConnectionInterfaces = new HashMap();
    private static Logger logcat = Logger.getLogger(SmDbConnection.class);
    private Connection con;
    private PreparedStatement insertDomainIndexStatement;
    private PreparedStatement insertSEIndexStatement;
    private PreparedStatement insertTunableIndexStatement;
    private PreparedStatement insertPropertyIndexStatement;
    private PreparedStatement deleteSEIndexStatement;
    private PreparedStatement updateSENameStatement;
    private PreparedStatement insertAttributeIndexStatement;
    private PreparedStatement insertSubscriberWithoutStateStatement;
    private PreparedStatement getSubscriberWithoutStateStatement;
    private PreparedStatement getSubscriberByHashCode;
    private PreparedStatement getSubscriberByName;
    private PreparedStatement deleteSubscriberStatement;
    private PreparedStatement updateSubscriberDomainStatement;
    private PreparedStatement updateLastUpdateTimestampStatement;
    private PreparedStatement getLastUpdateStatement;
    private PreparedStatement getNumberOfSubsStatement;
    private PreparedStatement insertVpnsStatement;
    private PreparedStatement deleteVpnStatement;
    private PreparedStatement getNumberOfVpnsStatement;
    private PreparedStatement getNumberOfVpnsInDomainStatement;
    private PreparedStatement getVpnByHashCodeAndName;
    private PreparedStatement getNumberOfMplsVpnsInDomainStatement;
    private PreparedStatement getNumberOfMplsVpnsStatement;
    private PreparedStatement getNextSubsSequenceStatement;
    private PreparedStatement getNextVpnSequenceStatement;
    private PreparedStatement getSEListStatement;
    private PreparedStatement insertSEStatement;
    private PreparedStatement getLastRequestedSeTimestampStatement;
    private PreparedStatement updateLastRequestedSeTimestampStatement;
    private PreparedStatement deleteSEListStatement;
    private PreparedStatement deleteSEStatement;
    private PreparedStatement conditionalDeleteSEStatement;
    private PreparedStatement deleteSubscribersBySEIndexStatement;
    private PreparedStatement getSubscriberIPMappings;
    private PreparedStatement getSubscriberIPv4MappingsCount;
    private PreparedStatement getAllTunablesStatement;
    private PreparedStatement insertTunableStatement;
    private PreparedStatement updateTunableStatement;
    private PreparedStatement deleteAllTunablesStatement;
    private PreparedStatement getTunableStatement;
    private PreparedStatement getAllPropertiesStatement;
    private PreparedStatement insertPropertyStatement;
    private PreparedStatement updatePropertyStatement;
    private PreparedStatement deleteAllPropertiesStatement;
    private PreparedStatement deleteGiaddrPropertiesForDeviceStatement;
    private PreparedStatement getPropertyStatement;
    private PreparedStatement getAllAttributesStatement;
    private PreparedStatement insertAttributeStatement;
    private PreparedStatement updateAttributeStatement;
    private PreparedStatement deleteAllAttributesStatement;
    private PreparedStatement getAttributeStatement;
    private PreparedStatement getAttributeValueStatement;
    private PreparedStatement getSubsWithAttribute;
    private PreparedStatement getBgpLabelsByNameStatement;
    private PreparedStatement getBgpLabelByRowIdStatement;
    private PreparedStatement getBgpLabelByBgpRangeAndRdStatement;
    private PreparedStatement getVpnByPEAndLabelStatement;
    private PreparedStatement getVpnByBgpRangeStatement;
    private PreparedStatement insertBgpLabelStatement;
    private PreparedStatement deleteByRowStatement;
    private PreparedStatement deleteByNameStatement;
    private PreparedStatement getNameAndDomainByBgpLabelStatement;
    private PreparedStatement getVpnNameAndDomainByIndex;
    private PreparedStatement getAllTunnelIDsStatement;
    private PreparedStatement deleteCollidingTunnelIDsStatement;
    private PreparedStatement insertTunnelIDStatement;
    private PreparedStatement deleteAllTunnelIDsStatement;
    private PreparedStatement deleteTunnelIDStatement;
    private PreparedStatement getAllTunnelIDsForDeleteStatement;
    private PreparedStatement deleteTunnelIDByRowStatement;
    private PreparedStatement getNameAndDomainByTunnelIDStatement;
    private PreparedStatement getTunnelIDsCongestionsStatement;
    private PreparedStatement getAllIPAddressesStatement;
    private PreparedStatement deleteCollidingIPAddressesStatement;
    private PreparedStatement insertIPAddressStatement;
    private PreparedStatement updateIPAddressLeaseStatement;
    private PreparedStatement deleteAllIPAddressesStatement;
    private PreparedStatement deleteAllTunneledIPAddressesStatement;
    private PreparedStatement pullByIPAddressStatement;
    private PreparedStatement deleteIPAddressStatement;
    private PreparedStatement deleteIPAddressIfExpiredStatement;
    private PreparedStatement insertIPV6AddressStatement;

    /**
     * Prepares every statement on con, then lets each registered helper prepare its statements,
     * and commits once at the end. If any step throws, nothing is committed: the finally block
     * logs, rolls back and the SQLException still reaches the caller.
     */
    public void prepareStatements() throws SQLException {
        // Set only after a successful commit, so any exception before that point, including one
        // from a helper, leads to the rollback below.
        boolean isCommitted = false;
        try {
            insertDomainIndexStatement = prepareStatement("INSERT INTO LORSAZA.DOMAIN_INDICES (domain_name, domain_index) VALUES (?,?)");
            insertTunableIndexStatement = prepareStatement("INSERT INTO LORSAZA.TUNABLE_INDICES (tunable_name, tunable_index) VALUES (?,?)");
            insertPropertyIndexStatement = prepareStatement("INSERT INTO LORSAZA.PROPERTY_INDICES (property_name, property_index) VALUES (?,?)");
            insertSEIndexStatement = prepareStatement("INSERT INTO LORSAZA.SE_INDICES (se_name,se_index) VALUES (?,?)");
            deleteSEIndexStatement = prepareStatement("DELETE FROM LORSAZA.SE_INDICES WHERE se_name = (?) AND se_index = (?)");
            updateSENameStatement = prepareStatement("UPDATE lorsaza.se_indices SET se_name = (?) WHERE se_index = (?)");
            insertAttributeIndexStatement = prepareStatement("INSERT INTO LORSAZA.SUB_ATTRIBUTES_INDICES (attribute_name, attribute_index) VALUES (?,?)");
            insertSubscriberWithoutStateStatement = prepareStatement("INSERT INTO lorsaza.subs (name_index,name,domain_index,name_hash_code,last_update)" + "VALUES (?,?,?,?,?)");
            getSubscriberWithoutStateStatement = prepareStatement("SELECT name,domain_index FROM lorsaza.subs WHERE name_index=(?)");
            getSubscriberByHashCode = prepareStatement("SELECT name_index,domain_index FROM lorsaza.subs WHERE name_hash_code=(?) AND name=(?)");
            getSubscriberByName = prepareStatement("SELECT name FROM lorsaza.subs WHERE name LIKE ?");
            deleteSubscriberStatement = prepareStatement("DELETE FROM lorsaza.subs WHERE name_index=(?)");
            updateSubscriberDomainStatement = prepareStatement("UPDATE lorsaza.subs SET domain_index=? WHERE name_index=(?)");
            updateLastUpdateTimestampStatement = prepareStatement("UPDATE lorsaza.subs SET last_update=? WHERE name_index=(?)");
            getLastUpdateStatement = prepareStatement("SELECT last_update FROM lorsaza.subs WHERE name_index=(?)");
            getNumberOfSubsStatement = prepareStatement("SELECT count(*) FROM lorsaza.subs");
            insertVpnsStatement = prepareStatement("INSERT INTO lorsaza.vpns (name_index,name,domain_index,name_hash_code)VALUES (?,?,?,?)");
            deleteVpnStatement = prepareStatement("DELETE FROM lorsaza.vpns WHERE name_index=(?)");
            getNumberOfVpnsStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns");
            getNumberOfVpnsInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns WHERE domain_index=(?)");
            getVpnByHashCodeAndName = prepareStatement("SELECT name_index,domain_index FROM lorsaza.vpns WHERE name_hash_code=(?) AND name=(?)");
            getNumberOfMplsVpnsInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns A,lorsaza.vpn_mappings_mpls_vpn B WHERE A.domain_index=(?) AND A.name_index=B.name_index");
            getNumberOfMplsVpnsStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns A, lorsaza.vpn_mappings_mpls_vpn B WHERE A.name_index=B.name_index");
            // Each execution consumes one sequence value, whether or not the caller later uses it.
            getNextSubsSequenceStatement = prepareStatement("SELECT lorsaza.SUBS_SEQUENCE.nextval from sys.dual");
            getNextVpnSequenceStatement = prepareStatement("SELECT lorsaza.VPN_SEQUENCE.nextval from sys.dual");
            getSEListStatement = prepareStatement("SELECT se_index FROM LORSAZA.SE_LISTS WHERE name_index=(?)");
            insertSEStatement = prepareStatement("INSERT INTO LORSAZA.SE_LISTS (name_index,se_index,last_requested) VALUES (?,?,?)");
            updateLastRequestedSeTimestampStatement = prepareStatement("UPDATE LORSAZA.SE_LISTS SET last_requested=(?) WHERE name_index=(?) AND se_index=(?)");
            getLastRequestedSeTimestampStatement = prepareStatement("SELECT last_requested from LORSAZA.SE_LISTS WHERE name_index=(?) AND se_index=(?)");
            deleteSEListStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE name_index=(?)");
            deleteSEStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE name_index=(?) AND se_index=(?)");
            // A row whose last_requested is NULL is always deleted. Otherwise it is deleted only
            // when last_requested is at or before the given time, so an entry requested after the
            // cutoff is kept.
            conditionalDeleteSEStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE name_index=(?) AND se_index=(?) AND ( last_requested IS NULL OR last_requested<=(?) )");
            deleteSubscribersBySEIndexStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE se_index=(?)");
            // Adds the IPv4 and IPv6 mapping counts from two single-row subqueries. Both
            // parameters must be bound to the same name_index, or the sum mixes two subscribers.
            getSubscriberIPMappings = prepareStatement("SELECT v4+v6 from (SELECT COUNT(*) as v4 FROM LORSAZA.MAPPINGS_IP WHERE NAME_INDEX=(?)),(SELECT COUNT(*) as v6 FROM LORSAZA.MAPPINGS_IPV6 WHERE NAME_INDEX=(?))");
            // The table is chosen once, from the static supportIPRanges value at the moment of
            // preparation. Changing that flag later has no effect until the statements are
            // prepared again.
            getSubscriberIPv4MappingsCount = DataRepositoryTimesTenImpl.supportIPRanges
                    ? prepareStatement("SELECT count(*) FROM lorsaza.mappings_ip_ranges WHERE name_index=(?)")
                    : prepareStatement("SELECT count(*) FROM lorsaza.mappings_ip WHERE name_index=(?)");
            getAllTunablesStatement = prepareStatement("SELECT tunable_index,val FROM LORSAZA.TUNABLES WHERE name_index=(?)");
            insertTunableStatement = prepareStatement("INSERT INTO LORSAZA.TUNABLES (name_index,tunable_index,val) VALUES (?,?,?)");
            updateTunableStatement = prepareStatement("UPDATE LORSAZA.TUNABLES SET val=? WHERE name_index=(?) AND tunable_index=(?)");
            deleteAllTunablesStatement = prepareStatement("DELETE FROM LORSAZA.TUNABLES WHERE name_index=(?)");
            getTunableStatement = prepareStatement("SELECT val FROM LORSAZA.TUNABLES WHERE name_index=(?) AND tunable_index=(?)");
            getAllPropertiesStatement = prepareStatement("SELECT property_index,val FROM LORSAZA.PROPERTIES WHERE name_index=(?)");
            insertPropertyStatement = prepareStatement("INSERT INTO LORSAZA.PROPERTIES (name_index,property_index,val) VALUES (?,?,?)");
            updatePropertyStatement = prepareStatement("UPDATE LORSAZA.PROPERTIES SET val=? WHERE name_index=(?) AND property_index=(?)");
            deleteAllPropertiesStatement = prepareStatement("DELETE FROM LORSAZA.PROPERTIES WHERE name_index=(?)");
            deleteGiaddrPropertiesForDeviceStatement = prepareStatement("DELETE FROM LORSAZA.PROPERTIES WHERE VAL=(?) AND property_index=(?)");
            getPropertyStatement = prepareStatement("SELECT val FROM LORSAZA.PROPERTIES WHERE name_index=(?) AND property_index=(?)");
            getAllAttributesStatement = prepareStatement("SELECT attribute_index,val FROM LORSAZA.SUB_ATTRIBUTES WHERE name_index=(?)");
            insertAttributeStatement = prepareStatement("INSERT INTO LORSAZA.SUB_ATTRIBUTES (name_index,attribute_index,val) VALUES (?,?,?)");
            updateAttributeStatement = prepareStatement("UPDATE LORSAZA.SUB_ATTRIBUTES SET val=? WHERE name_index=(?) AND attribute_index=(?)");
            deleteAllAttributesStatement = prepareStatement("DELETE FROM LORSAZA.SUB_ATTRIBUTES WHERE name_index=(?)");
            getAttributeStatement = prepareStatement("SELECT val FROM LORSAZA.SUB_ATTRIBUTES WHERE name_index=(?) AND attribute_index=(?)");
            getAttributeValueStatement = prepareStatement("SELECT val FROM lorsaza.SUB_ATTRIBUTES A WHERE a.name_index=? AND a.attribute_index=?");
            // DISTINCT returns a name once even if the subscriber has several rows with that
            // attribute value.
            getSubsWithAttribute = prepareStatement(" SELECT distinct subs.name from lorsaza.subs subs, lorsaza.SUB_ATTRIBUTES  SUB_ATTRIBUTES"+ 
                " where  SUB_ATTRIBUTES.ATTRIBUTE_INDEX=? and SUB_ATTRIBUTES.val=? and SUB_ATTRIBUTES.name_index = subs.name_index");            
            // Rows come back with the highest label first.
            getBgpLabelsByNameStatement = prepareStatement("SELECT rowid,pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM lorsaza.vpn_mappings_mpls_vpn WHERE name_index=(?) ORDER BY label DESC");
            getBgpLabelByRowIdStatement = prepareStatement("SELECT pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM lorsaza.vpn_mappings_mpls_vpn WHERE rowid=(?)");
            getBgpLabelByBgpRangeAndRdStatement = prepareStatement("SELECT pe_ip,vpn_id,label,name_index FROM lorsaza.vpn_mappings_mpls_vpn WHERE low_bgp_ip=(?) AND high_bgp_ip=(?) AND rd=(?)");
            getVpnByPEAndLabelStatement = prepareStatement("SELECT rowid,name_index FROM lorsaza.vpn_mappings_mpls_vpn WHERE pe_ip=(?) AND label=(?)");
            getVpnByBgpRangeStatement = prepareStatement("SELECT rowid,name_index,label FROM lorsaza.vpn_mappings_mpls_vpn WHERE pe_ip=(?) AND vpn_id=(?) AND low_bgp_ip=(?) AND high_bgp_ip=(?)");
            insertBgpLabelStatement = prepareStatement("INSERT INTO lorsaza.vpn_mappings_mpls_vpn (pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd,name_index) VALUES(?,?,?,?,?,?,?)");
            deleteByRowStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_mpls_vpn WHERE rowid = (?)");
            deleteByNameStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_mpls_vpn WHERE name_index=(?)");
            getNameAndDomainByBgpLabelStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index,A.label FROM lorsaza.vpn_mappings_mpls_vpn A, lorsaza.vpns B WHERE A.pe_ip=(?) AND A.vpn_id=(?) AND B.name_index=A.name_index");
            getVpnNameAndDomainByIndex = prepareStatement("SELECT name,domain_index FROM lorsaza.vpns WHERE name_index=(?)");
            getAllTunnelIDsStatement = prepareStatement("SELECT tunnelid FROM lorsaza.vpn_mappings_vlan WHERE name_index=(?)");
            getAllTunnelIDsForDeleteStatement = prepareStatement("SELECT rowid,tunnelid FROM lorsaza.vpn_mappings_vlan WHERE name_index=(?)");
            deleteCollidingTunnelIDsStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan WHERE tunnelid=(?)");
            insertTunnelIDStatement = prepareStatement("INSERT INTO lorsaza.vpn_mappings_vlan (tunnelid,name_index) VALUES(?,?)");
            deleteAllTunnelIDsStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan WHERE name_index=(?)");
            getNameAndDomainByTunnelIDStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.vpn_mappings_vlan A, lorsaza.vpns B WHERE A.tunnelid=(?) AND B.name_index=A.name_index");
            deleteTunnelIDStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan WHERE tunnelid = ? AND name_index = ?");
            deleteTunnelIDByRowStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan T1 WHERE (T1.rowid = ?)");
            getTunnelIDsCongestionsStatement = prepareStatement("SELECT B.rowid,B.tunnelid,B.name_index FROM lorsaza.vpn_mappings_vlan B WHERE B.tunnelid=?");
            getAllIPAddressesStatement = prepareStatement("SELECT ip,lease FROM lorsaza.mappings_ip WHERE name_index=(?)");
            getAllIPAddressesForDeleteStatement = prepareStatement("SELECT rowid,ip FROM lorsaza.mappings_ip WHERE name_index=(?)");
            deleteCollidingIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE ip=(?)");
            insertIPAddressStatement = prepareStatement("INSERT INTO lorsaza.mappings_ip (ip,lease,name_index) VALUES(?,?,?)");
            updateIPAddressLeaseStatement = prepareStatement("UPDATE lorsaza.mappings_ip SET lease=? WHERE ip=(?)");
            deleteAllIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE name_index=(?)");
            getNameAndDomainByIPAddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_ip A, lorsaza.subs B WHERE A.ip=(?) AND B.name_index=A.name_index");
            pullByIPAddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index,A.lease FROM lorsaza.subs B, lorsaza.mappings_ip A WHERE A.ip=(?) AND B.name_index=A.name_index");
            deleteIPAddressStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE ip = ? AND name_index = ?");
            // Strict comparison: a lease equal to the given time is not deleted.
            deleteIPAddressIfExpiredStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE ip = ? AND name_index = ? AND lease < ?");
            deleteIPAddressByRowStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip T1 WHERE (T1.rowid = ?)");
            getIPAddressesCongestionsStatement = prepareStatement("SELECT B.rowid,B.ip,B.name_index FROM lorsaza.mappings_ip B WHERE B.ip=?");
            getAllIPV6AddressesStatement = prepareStatement("SELECT ipv6_part1,ipv6_part2,prefix,lease FROM lorsaza.mappings_ipv6 WHERE name_index=(?)");
            // A NULL lease counts as valid, and a lease equal to the given time does not.
            getAllValidIPV6AddressesStatement = prepareStatement("SELECT ipv6_part1,ipv6_part2,prefix,lease FROM lorsaza.mappings_ipv6 WHERE name_index=(?) AND (lease > ? OR lease is NULL)");            
            deleteCollidingIPV6AddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE ipv6_part1=(?) AND ipv6_part2=(?) AND prefix=(?)");
            deleteAllIPV6AddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE name_index=(?)");
            insertIPV6AddressStatement = prepareStatement("INSERT INTO lorsaza.mappings_ipv6 (ipv6_part1,ipv6_part2,prefix,lease,name_index) VALUES(?,?,?,?,?)");
            updateIPV6AddressLeaseStatement = prepareStatement("UPDATE lorsaza.mappings_ipv6 SET lease=? WHERE ipv6_part1=(?) and ipv6_part2=(?) and prefix=(?)");
            getAllIPV6AddressesForDeleteStatement = prepareStatement("SELECT rowid,ipv6_part1,ipv6_part2,prefix FROM lorsaza.mappings_ipv6 WHERE name_index=(?)");
            deleteIPV6AddressStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE ipv6_part1 = ? AND ipv6_part2 = ? AND prefix = ? AND name_index = ?");
            deleteIPV6AddressByRowStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 T1 WHERE (T1.rowid = ?)");
            getNameAndDomainByIPV6AddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index,A.lease FROM lorsaza.mappings_ipv6 A,"+ 
               " lorsaza.subs B WHERE A.ipv6_part1=(?) AND A.ipv6_part2=(?) AND A.prefix=(?) AND B.name_index=A.name_index");            
            deleteIPV6AddressIfExpiredStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE ipv6_part1 = ? AND ipv6_part2 = ? AND name_index = ? AND lease < ? AND prefix = ?");            
            getIPV6AddressesCongestionsStatement = prepareStatement("SELECT B.rowid,B.ipv6_part1,B.ipv6_part2,B.prefix,B.name_index FROM lorsaza.mappings_ipv6 B WHERE B.ipv6_part1=? AND B.ipv6_part2=? AND B.prefix=?");
            getIPV6AddressesCongestionsStatementWithOutPrefix = prepareStatement("SELECT B.rowid,B.ipv6_part1,B.ipv6_part2,B.prefix,B.name_index FROM lorsaza.mappings_ipv6 B WHERE B.ipv6_part1=? AND B.ipv6_part2=?");
            getAllIPRangesStatement = prepareStatement("SELECT low_ip,high_ip,lease FROM lorsaza.mappings_ip_ranges WHERE name_index=(?)");
            getAllIPRangesForDeleteStatement = prepareStatement("SELECT rowid,low_ip,high_ip FROM lorsaza.mappings_ip_ranges WHERE name_index=(?)");
            insertIPRangeStatement = prepareStatement("INSERT INTO lorsaza.mappings_ip_ranges (low_ip,high_ip,lease,name_index) VALUES(?,?,?,?)");
            updateIPRangeLeaseStatement = prepareStatement("UPDATE lorsaza.mappings_ip_ranges SET lease=? WHERE low_ip=(?) AND high_ip=(?)");
            // the range lookups below are prepared with the ip range indexes
            useIndexes(new String[]{"LORSAZA.I_MAPPINGS_IP_RANGES_H", "LORSAZA.I_MAPPINGS_IP_RANGES_L"},
                    new String[]{"A", "A"}, new int[]{1, 1});
            // Only the range lookups between useIndexes and clearUseIndexes are prepared under
            // those index names. A statement moved out of this block, or a new one added inside
            // it, changes which statements get them.
            getIPRangeCongestionsMaxStatement = prepareStatement("select max(A.low_ip) from lorsaza.mappings_ip_ranges A where A.low_ip <= (?)");
            getIPRangeCongestionsMinStatement = prepareStatement("select min(A.low_ip) from lorsaza.mappings_ip_ranges A where A.low_ip >= (?)");
            // Returns at most one row: a range with the exact low bound that reaches at least the
            // given high, or one with the exact low bound that ends at or below it. The four
            // parameters are bound in that order.
            getIPRangeFirstCongestionStatement = prepareStatement("SELECT FIRST 1 A.rowid,A.low_ip,A.high_ip,A.name_index FROM lorsaza.mappings_ip_ranges A WHERE (A.low_ip = (?) AND A.high_ip >= (?)) OR (A.low_ip = (?) AND A.high_ip <= (?))");
            // Parameter order is upper bound of low_ip, lower bound of low_ip, lower bound of
            // high_ip, upper bound of high_ip. With 10, 5, 20, 30 it returns ranges whose low lies
            // in 5..10 and whose high lies in 20..30.
            getIPRangeAllCongestionsStatement = prepareStatement("SELECT A.rowid,A.low_ip,A.high_ip,A.name_index FROM lorsaza.mappings_ip_ranges A WHERE (A.low_ip <= ? AND A.low_ip >= ?) AND(A.high_ip >= ? AND A.high_ip <= ?)");
            getNameAndDomainByIPRangeStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_ip_ranges A, lorsaza.subs B WHERE (A.low_ip = ?) AND (A.high_ip = ?) AND A.name_index = B.name_index");
            // FIRST 1 keeps a single match even when several ranges share the low bound and reach
            // the given address.
            pullByIPFromRangesStatement = prepareStatement("SELECT FIRST 1 A.low_ip,A.high_ip,B.name_index,B.name,B.domain_index,A.lease FROM lorsaza.mappings_ip_ranges A, lorsaza.subs B WHERE A.low_ip = (?) AND A.high_ip>= (?) AND A.name_index = B.name_index");
            // Removes every range that covers the whole given span, i.e. low at or below the first
            // parameter and high at or above the second. With 10 and 20, the range 5..25 is
            // deleted and 12..25 is kept.
            deleteIPRangeCongestionsStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges A WHERE (A.low_ip <= ?) AND (A.high_ip >= ?)");
            // Statements below this line are prepared after the index list is cleared, so keep
            // range lookups that rely on those indexes above it.
            clearUseIndexes();
            deleteIPRangeStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges WHERE low_ip = ? AND high_ip = ? and name_index = ?");
            deleteIPRangeIfExpiredStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges WHERE low_ip = ? AND high_ip = ? and name_index = ? AND lease < ?");
            deleteIPRangeByRowIDStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges T1 WHERE (T1.rowid = ?)");
            deleteAllIPRangesStatement = prepareStatement("DELETE FROM LORSAZA.mappings_ip_ranges WHERE name_index=(?)");
            getAllTunneledIPAddressesStatement = prepareStatement("SELECT A.ip,A.vpn_index FROM lorsaza.mappings_tunneled_ip A " + " WHERE A.name_index=(?)");
            getAllTunneledIPAddressesWithVpnNameStatement = prepareStatement("SELECT A.ip,B.name, B.name_index FROM lorsaza.mappings_tunneled_ip A, " + " lorsaza.vpns B WHERE A.name_index=(?)" + " AND B.name_index=A.vpn_index");
            getAllTunneledIPAddressesForDeleteStatement = prepareStatement("SELECT rowid,ip FROM lorsaza.mappings_tunneled_ip WHERE name_index=(?)");
            deleteCollidingTunneledIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE ip=(?) AND vpn_index=(?)");
            insertTunneledIPAddressStatement = prepareStatement("INSERT INTO lorsaza.mappings_tunneled_ip (ip,vpn_index,name_index) VALUES(?,?,?)");
            deleteAllITunneledPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE name_index=(?)");
            getNameAndDomainByTunneledIPAddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_tunneled_ip A, lorsaza.subs B WHERE A.ip=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
            deleteTunneledIPAddressStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE ip = ? AND name_index = ? AND vpn_index = ? ");
            deleteTunneledIPAddressByRowStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip T1 WHERE (T1.rowid = ?)");
            deleteAllTunneledIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE name_index=(?)");
            getNumberOfTunneledIpAddressesStatement = prepareStatement("SELECT COUNT(*) FROM lorsaza.mappings_tunneled_ip");
            // Rows with ip equal to 0 are left out of this count.
            getNumOfNonFullRangeTunneledIpAddressStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip where ip<>(0)");
            getNumOfNonFullRangeTunneledIpAddressInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip A, lorsaza.vpns B where A.ip<>(0) AND A.name_index=B.name_index AND B.domain_index=(?)");
            getAllTunneledIPRangesStatement = prepareStatement("SELECT low_ip,high_ip, vpn_index FROM lorsaza.mappings_tunneled_ip_ranges A " + "WHERE A.name_index=(?)");
            getAllTunneledIPRangesWithVpnNamesStatement = prepareStatement("SELECT low_ip,high_ip, B.name, B.name_index, A.community FROM lorsaza.mappings_tunneled_ip_ranges A, " +
                    "lorsaza.vpns B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
            getAllTunneledIPRangesForDeleteStatement = prepareStatement("SELECT A.rowid,low_ip,high_ip, A.vpn_index, B.name FROM lorsaza.mappings_tunneled_ip_ranges A, " +
                    "lorsaza.vpns B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
            getAllTunneledIPAddressesForDeleteStatement = prepareStatement("SELECT A.rowid, A.ip, A.vpn_index, B.name FROM lorsaza.mappings_tunneled_ip A, " +
                    "lorsaza.vpns B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
            insertTunneledIPRangeStatement = prepareStatement("INSERT INTO lorsaza.mappings_tunneled_ip_ranges (low_ip,high_ip,vpn_index,name_index,community) VALUES(?,?,?,?,?)");
            getNameAndDomainByTunneledIPRangeStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.subs B WHERE (A.low_ip=(?)) AND (A.high_ip=(?)) AND (A.vpn_index=(?)) AND (A.name_index = B.name_index)");
            getNameAndDomainByTunneledIPRangeOfCommunityStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.subs B WHERE (A.low_ip=(?)) AND (A.high_ip=(?)) AND (A.vpn_index=(?)) AND (A.name_index = B.name_index) AND A.community IS NOT NULL");
            deleteTunneledIPRangeCongestionsStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges WHERE (low_ip=(?)) AND (high_ip=(?)) AND (vpn_index=(?))");
            deleteTunneledIPRangeStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges WHERE low_ip=(?) AND high_ip=(?) AND name_index=(?) AND vpn_index=(?)");
            deleteTunneledIPRangeByRowIDStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges T1 WHERE (T1.rowid=(?))");
            deleteAllTunneledIPRangesStatement = prepareStatement("DELETE FROM LORSAZA.mappings_tunneled_ip_ranges WHERE name_index=(?)");
            getNumberOfTunneledIpRangesStatement = prepareStatement("SELECT COUNT(*) FROM lorsaza.mappings_tunneled_ip_ranges");
            // Counts every range except one spanning exactly 0 to 4294967295. A row with low 0 and
            // high 4294967294 is still counted.
            getNumOfNonFullRangeTunneledIpRangeStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip_ranges where low_ip<>(0) OR high_ip<>(4294967295)");
            getNumOfNonFullRangeTunneledIpRangeInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.vpns B where (low_ip<>(0) OR high_ip<>(4294967295)) AND A.name_index=B.name_index AND B.domain_index=(?)");
            getAllCommunitiesStatement = prepareStatement("SELECT rowid, community, vpn_index FROM lorsaza.mappings_community " + " WHERE name_index=(?)");
            getAllCommunitiesWithVpnNameStatement = prepareStatement("SELECT A.community, B.name, B.name_index FROM lorsaza.mappings_community A, " + " lorsaza.vpns B WHERE A.name_index=(?) " +
                    "AND B.name_index=A.vpn_index");
            getNameAndDomainByCommunityStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_community A, lorsaza.subs B WHERE A.community=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
            insertCommunityStatement = prepareStatement("INSERT INTO lorsaza.mappings_community (community,vpn_index,name_index) VALUES(?,?,?)");
            getAllTunneledIPRangesOfCommunity = prepareStatement("SELECT A.low_ip, A.high_ip, A.rowid FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.mappings_community B WHERE " +
                    "A.vpn_index=B.vpn_index AND A.community IS NOT NULL AND A.community=B.community AND " + "B.community=(?) AND B.vpn_index=(?)");
            deleteCommunityStatement = prepareStatement("DELETE FROM lorsaza.mappings_community WHERE community=(?) " + "AND vpn_index=(?)");
            deleteAllCommunitiesOfSubscriberStatement = prepareStatement("DELETE FROM lorsaza.mappings_community A WHERE name_index=(?)");
            getNumberOfCommuitiesStatement = prepareStatement("SELECT COUNT(*) FROM lorsaza.mappings_community");
            // Changes a tunable only when its current value equals the last parameter and the
            // subscriber has the given property value. Other values of the same tunable are left
            // alone.
            modifySubscribersVlinkTunableStatement = prepareStatement("update lorsaza.tunables A  set A.val=(?) where exists (select 1  from " + " lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) " +
                    "and A.tunable_index=(?) and A.val=(?)");
            modifySubscribersCustomPropertyStatement = prepareStatement("update lorsaza.tunables A  set A.val=(?) where exists (select 1  from " + " lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?))");
            modifySubscribersGiaddrPropertyStatement = prepareStatement("UPDATE lorsaza.properties SET val=? WHERE property_index=(?) and val=(?)");
            // The first parameter is the row limit. Paging works by passing the last name of the
            // previous page to S.name>(?). The ORDER BY on name keeps pages in a stable sequence.
            getSubsListRelatedToVlinksStatement = prepareStatement("select first ? S.name from " +  
                        "(select name_index from lorsaza.tunables A where " + "exists (select 1 from  lorsaza.properties B where " + 
                        "A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and " + "A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where " + 
                        "S.name_index=tmp.name_index and S.name>(?) and S.name LIKE ? " + "order by S.name");
                        
            // Excludes subscribers that have both tunables set above 0. A subscriber with only one
            // of them above 0 is still returned.
            getSubsListRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties " +
                    "A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y " +
                    "where x.name_index=y.name_index and (x.tunable_index=(?) " +
                    "and y.tunable_index=(?)) and (x.VAL>0 " + "and y.VAL>0))");
            
            // package tunable per direction
            getSubsListRelatedToDevicePerDirectionStatementIntroduced = prepareStatement("select B.name from lorsaza.properties " +
                    "A, lorsaza.subs B, lorsaza.se_lists S where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select T.name_index from lorsaza.tunables T " +
                    "where T.tunable_index=(?) " +   
                    "and T.VAL>0 ) " +    
                    "and S.name_index=B.name_index");
         
         // package tunable per direction
         getSubsListRelatedToDeviceStatementPerDirection = prepareStatement("select B.name from lorsaza.properties " +
                 "A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                 "and A.name_index not in (select x.name_index from lorsaza.tunables x " +
                 "where x.tunable_index=(?) " +   
                 "and x.VAL>0)");
            
            // Excludes any subscriber with either tunable above 0, so only subscribers with
            // neither set are returned.
            getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced = prepareStatement("select B.name from lorsaza.properties " + 
                    "A, lorsaza.subs B, lorsaza.se_lists S where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " + 
                    "and A.name_index not in (select distinct name_index from lorsaza.tunables " + 
                    " where (tunable_index=(?) and val>0 ) or (tunable_index=(?) and val>0 )) " + 
                    "and S.name_index=B.name_index");
            
            getSubsListRelatedToDeviceWithoutTunablesStatement = prepareStatement("select B.name from lorsaza.properties " + 
                    "A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " + 
                    "and A.name_index not in (select distinct name_index from lorsaza.tunables " + " where (tunable_index=(?) and val>0 ) or (tunable_index=(?) and val>0 ))");
            
            getSubsListRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties " +
                    "A, lorsaza.subs B, lorsaza.se_lists S where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y " +
                    "where x.name_index=y.name_index and (x.tunable_index=(?) " +
                    "and y.tunable_index=(?)) and (x.VAL>0 " + "and y.VAL>0)) " + 
                    "and S.name_index=B.name_index");
            
            getPartialVlinkSubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index not in " +
                    "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                    "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
            
           getAllSubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                "where A.name_index=B.name_index " +
                "and A.property_index=(?) and A.val=(?)");
            
            getFullVlinkSubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                    "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                    "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
            
            // Both channel values must belong to channels whose name does not contain "-W".
            getDocsis2SubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and (x.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))" +
                "and (y.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%')))");
                
            // At least one of the two channel values must belong to a channel whose name contains
            // "-W".
            getDocsis3SubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and ((x.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))or (y.val in " +
                "(select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))))");
            
            getPartialVlinkSubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y " + 
                    "where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) " +
                    "and (x.VAL>0 and y.VAL>0)) " +
                    "and S.name_index=B.name_index");
            
            getAllSubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +                 
                   "where A.name_index=B.name_index " + 
                   "and A.property_index=(?) and A.val=(?) " +
                   "and S.name_index=B.name_index");
            
            getFullVlinkSubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                    "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                    "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0)) " +
                    "and S.name_index=B.name_index");
                
            getDocsis2SubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and (x.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))" +
                "and (y.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))) and S.name_index=B.name_index");
                
            getDocsis3SubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and ((x.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))or (y.val in " +
                "(select channelindex from lorsaza.device_channels where channelname LIKE '%-W%')))) and S.name_index=B.name_index");
            
            // Same paging scheme as the vlink list: row limit first, then filters, then the last
            // name already returned.
            getSubsDataRelatedToVlinksStatement = prepareStatement("select first ? S.domain_index, S.name from " +
                    "(select name_index from lorsaza.tunables A where " + "exists (select 1 from  lorsaza.properties B where " +
                    "A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and " + "A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where " +
                    "S.name_index=tmp.name_index and S.name>(?) " + "ORDER by S.name");
            getSubsDataRelatedToCustomPropertyStatement = prepareStatement("select first ? S.domain_index, S.name " +
                    "from lorsaza.subs S, lorsaza.tunables T " +
                    "where T.tunable_index=(?) AND S.name_index=T.name_index " +
                    "AND T.val=(?) AND S.name>(?) " +
                    "ORDER by S.name");
            deleteAllTunneledIPOfVpnStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE vpn_index=(?)");
            deleteAllTunneledIPRangesOfVpnStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges WHERE vpn_index=(?)");
            deleteAllCommunitiesOfVpnStatement = prepareStatement("DELETE FROM lorsaza.mappings_community WHERE vpn_index=(?)");
            getFreeChannelsRelatedToSceStatement = prepareStatement("SELECT name_index FROM lorsaza.vlink_free_ids " + "WHERE (name_index >= (?) AND name_index <= (?))");
            // Picks the free index with the oldest last_update within the inclusive name_index
            // bounds. The lower bound is bound first and the upper bound second.
            getFreeChannelIndexStatement = prepareStatement("SELECT FIRST 1 name_index FROM lorsaza.vlink_free_ids " + "WHERE (name_index >= (?) AND name_index <= (?)) ORDER BY last_update");
            deleteFreeVlinkIndexStatement = prepareStatement("DELETE FROM lorsaza.vlink_free_ids WHERE name_index=(?)");
            deleteAllFreeVlinkIndexStatement = prepareStatement("DELETE FROM lorsaza.vlink_free_ids WHERE " + "(name_index >= (?) AND name_index <= (?))");
            pushFreeVlinkIndexStatement = prepareStatement("INSERT INTO lorsaza.vlink_free_ids (name_index,last_update) "+"VALUES (?,?)");
            getNumberOfFreeVlinkIndicesStatement = prepareStatement("SELECT count(*) FROM lorsaza.vlink_free_ids");
            getNumberOfFreeVlinkIndicesForSceStatement = prepareStatement("SELECT count(*) FROM lorsaza.vlink_free_ids WHERE" + " (name_index >= (?) AND name_index <= (?))");
            getAllDeviceScesStatement = prepareStatement("SELECT * FROM lorsaza.device_sce_indices");
            getMaxNumberOfVlinksStatement = prepareStatement("SELECT vlink_max_value FROM lorsaza.device_sce_indices WHERE name_index=(?)");
            insertDeviceSEIndexStatement = prepareStatement("INSERT INTO lorsaza.device_sce_indices (name,name_index) VALUES (?,?)");
            deleteDeviceSceStatement = prepareStatement("DELETE FROM lorsaza.device_sce_indices WHERE name_index=(?)");
            updateMaxValidVlinkStatement = prepareStatement("UPDATE lorsaza.device_sce_indices set vlink_max_value=? WHERE name_index=(?)");
            insertDeviceStatement = prepareStatement("INSERT INTO lorsaza.device_list (name_index,sceIndex, aliases," + "up_factor,down_factor,creation_flag,device_ip,device_id) VALUES(?,?,?,?,?,?,?,?)");
            getAllDevicesStatement = prepareStatement("SELECT name_index,aliases,sceindex," + "up_factor,down_factor,creation_flag,device_ip, device_id FROM lorsaza.device_list");
            getDeviceAliasesStatement = prepareStatement("SELECT aliases, sceindex FROM lorsaza.device_list" + " WHERE name_index=(?)");
            modifyDeviceStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=?, up_factor=?," + "down_factor=?, device_ip=? WHERE name_index=(?)");
            modifyDeviceEnhancedStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=?, up_factor=?," + "down_factor=?, device_ip=?,creation_flag=? WHERE name_index=(?)");
            getDeviceStatement = prepareStatement("SELECT sceindex,aliases,up_factor," + "down_factor,creation_flag,device_ip,device_id FROM lorsaza.device_list WHERE name_index=(?)");
            getDeviceVlinksStatement = prepareStatement("SELECT vlinkindex,channelindex FROM " +
                    "lorsaza.device_channels WHERE deviceindex=(?) and direction=(?)");
            getSceIndexFromDeviceStatement = prepareStatement("SELECT sceindex FROM lorsaza.device_list WHERE name_index=(?)");
            getAllDevicesRelatedoSceStatement = prepareStatement("SELECT name_index,aliases,up_factor," + "down_factor,creation_flag,device_ip,device_id FROM lorsaza.device_list WHERE sceindex=(?)");
            getNumberOfDevicesStatement = prepareStatement("SELECT count(*) FROM lorsaza.device_list");
            getNumberOfDevicesInSceStatement = prepareStatement("SELECT count(*) FROM lorsaza.device_list WHERE sceindex=(?)");
            deleteDeviceStatement = prepareStatement("DELETE FROM lorsaza.device_list WHERE name_index=(?)");
            // Rebuilds aliases from the text after the matched value and its separator, followed
            // by the text before the match. Bind the same value to the first three parameters. For
            // "a;b;c" with "b": instr is 3, 3+(1+1) is 5, so "c" is followed by "a;", giving
            // "ca;". The order of the remaining aliases can therefore change.
            removeGiaddrValueStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=substr(aliases,(instr(aliases,?)+"+
            "(LENGTH(?)+1)))||substr(aliases,1,instr(aliases,?)-1) WHERE name_index=(?)");
            // Appends a ';' separator and the new value to the existing aliases.
            addGiaddrValueStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=aliases||';'||(?)  WHERE  name_index=(?)");
            modifyDeviceHostNameStatement = prepareStatement("UPDATE lorsaza.device_list SET device_id=?  WHERE  name_index=(?)");
            getAllChannelsRelateToDeviceStatement = prepareStatement("SELECT A.vlinkindex,A.vlinkname,A.vlinkblob," + "A.direction,A.speed,A.parentid,B.channelindex, B.channelname, B.type,"
                    + " B.pir, B.cir, B.channelsetIndex FROM lorsaza.device_vlinks A, lorsaza.device_channels B "
                    + "WHERE A.deviceindex=(?) AND A.deviceindex=B.deviceindex AND A.vlinkindex=B.vlinkindex AND A.direction=B.direction");
            getNumberOfVlinksStatement = prepareStatement("SELECT count(*) FROM lorsaza.DEVICE_VLINKS WHERE deviceindex=(?) AND direction=(?)");            
            insertVLinkInDeviceStatementStatement = prepareStatement("INSERT INTO lorsaza.device_vlinks (vlinkindex,vlinkname,deviceindex,vlinkblob,direction,speed, parentid) VALUES(?,?,?,?,?,?,?)");
            deleteDeviceVlinkStatement = prepareStatement("DELETE FROM lorsaza.device_vlinks WHERE deviceindex=(?)");
            deleteVlinkStatement = prepareStatement("DELETE FROM LORSAZA.DEVICE_VLINKS WHERE DEVICEINDEX=(?) AND VLINKINDEX=(?) AND DIRECTION=(?)");
            modifyVlinkStatement = prepareStatement("UPDATE lorsaza.device_vlinks SET speed=?, parentid=? WHERE vlinkindex=(?) AND direction=(?) AND deviceindex=(?)");
            // Replaces the leading part of every vlink name on the device. The second parameter is
            // the 1-based position where the kept suffix starts: with prefix "X" and position 4,
            // "abc_1" becomes "X_1".
            modifyVlinkNameStatement = prepareStatement("UPDATE LORSAZA.DEVICE_VLINKS SET vlinkname=?||substr(vlinkname,?) WHERE deviceindex=(?)");
            getVlinksRangeFirstStatement = prepareStatement("SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction " + 
                    "FROM lorsaza.device_vlinks A WHERE exists " + 
                    "(SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?)) " + 
                    "ORDER BY vlinkname");
            getVlinksRangeNextStatement = prepareStatement("SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction " + 
                    "FROM lorsaza.device_vlinks A WHERE A.vlinkname >= (?) and exists " + 
                    "(SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?)) " + 
                    "ORDER BY vlinkname");
            getVlinksRangePrefixFirstStatement = prepareStatement("SELECT FIRST ? A.vlinkname,A.vlinkindex, A.direction FROM lorsaza.device_vlinks A WHERE "+
                    "A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM lorsaza.device_list B WHERE a.deviceindex=b.name_index AND b.sceindex=(?)) "+
                    "ORDER BY vlinkname");
            getVlinksRangePrefixNextStatement = prepareStatement("SELECT FIRST ? A.vlinkname,A.vlinkindex,A.direction FROM lorsaza.device_vlinks A WHERE "+
                    "A.vlinkname >= (?) AND A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM  lorsaza.device_list B WHERE a.deviceindex=b.name_index AND "+
                    "b.sceindex=(?)) ORDER BY vlinkname");
            getChannelNameStatement = prepareStatement("SELECT A.channelname FROM lorsaza.device_channels A WHERE A.channelindex=(?) AND A.direction=(?) AND A.deviceindex IN " + 
                    "(select name_index FROM lorsaza.device_list WHERE aliases LIKE ?)");
            getAssociateVlinkStatement = prepareStatement("select vlinkname FROM lorsaza.device_vlinks WHERE parentid IN " +
                    " (SELECT parentid from lorsaza.device_vlinks WHERE direction=(?) AND deviceindex=(?) AND vlinkindex=(?)) AND direction=(?) AND deviceindex=(?) ORDER BY vlinkname");
            getVlinkDataStatement = prepareStatement("select vlinkindex, deviceindex,direction,speed,vlinkname "+
                "FROM lorsaza.device_vlinks where vlinkname=(?)");
            getChannelsVlinkDataStatement = prepareStatement("select A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname from lorsaza.device_vlinks A, " +
                    "lorsaza.device_channels B where B.channelname=(?) and A.vlinkindex = B.vlinkindex and A.direction = B.direction and A.deviceindex = B.deviceindex");
            getVlinkDataByIdStatement = prepareStatement("SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname "+
                "FROM lorsaza.device_vlinks A, lorsaza.device_list B WHERE A.vlinkindex=(?) AND A.direction=(?) "+
                "AND A.deviceindex=B.name_index AND B.sceindex=(?)");
            getVlinkDataByIdForWBStatement = prepareStatement("SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname "+
                "FROM lorsaza.device_vlinks A, lorsaza.device_list B WHERE A.vlinkindex=(?) AND A.direction=(?) "+
                "AND A.vlinkname like ? AND A.deviceindex=B.name_index");
            modifyVlinksToOtherDeviceStatement = prepareStatement("UPDATE lorsaza.device_vlinks SET deviceindex=? WHERE deviceindex=(?)");
            getChannelsRelatedToVlinkStatement = prepareStatement("SELECT channelIndex, channelName,type,pir,cir FROM lorsaza.device_channels WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?)");
            deleteChannelStatement = prepareStatement("DELETE FROM lorsaza.device_channels WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?) AND channelindex=(?)");
            insertChannelToVlinkStatement = prepareStatement("INSERT INTO lorsaza.device_channels " + 
                "(deviceIndex,vLinkIndex,direction,type,channelIndex,channelsetIndex,channelName, pir, cir) " +
                 "VALUES(?,?,?,?,?,?,?,?,?)");
            modifyChannelStatement = prepareStatement("UPDATE lorsaza.device_channels SET pir=?, cir=?, channelsetIndex=? WHERE channelindex=(?) AND direction=(?) AND deviceindex=(?) AND type=(?) ");
            deleteChannelIndexStatement = prepareStatement("DELETE FROM lorsaza.device_channels WHERE deviceindex=(?)");
            getChannelIndicesAssociatedToAnSCEStatement = prepareStatement("SELECT channelindex from lorsaza.device_channels where deviceindex in (select NAME_INDEX from lorsaza.device_list where sceindex in (select name_index from lorsaza.device_sce_indices where name=(?))) and direction=(?)");
            insertDeviceIndexStatement = prepareStatement("INSERT INTO lorsaza.device_indices (name,name_index) VALUES (?,?)");
            deleteDeviceIndexStatement = prepareStatement("DELETE FROM lorsaza.device_indices WHERE name_index=(?)");
            modifyDeviceNameStatement = prepareStatement("UPDATE lorsaza.device_indices SET name=? WHERE name_index=(?)");

            getSubsQmStateStatement = prepareStatement("SELECT quota_profile, aggregation_timestamp," + "aggregation_gap_factor,last_replanish_time,penalty_start,"
                    + "penalty_monitor_timestamp FROM lorsaza.qm_subs " + "WHERE name_index=(?)");

            insertSubsQmStateStatement = prepareStatement("INSERT INTO lorsaza.qm_subs " + "(name_index,quota_profile,aggregation_timestamp,aggregation_gap_factor,"
                    + "last_replanish_time,penalty_start,penalty_monitor_timestamp) " + "VALUES (?,?,?,?,?,?,?)");
            updateSubsQmStateStatement = prepareStatement("UPDATE lorsaza.qm_subs SET quota_profile=?," + "aggregation_timestamp=?,aggregation_gap_factor=?,last_replanish_time=?,"
                    + "penalty_start=?,penalty_monitor_timestamp=? " + "WHERE NAME_INDEX=(?)");

            deleteSubsQmStateStatement = prepareStatement("DELETE FROM lorsaza.qm_subs WHERE name_index=(?)");

            getSubsInPenaltyStatement = prepareStatement("SELECT FIRST ? S.name FROM (SELECT name_index "
                    + " FROM lorsaza.qm_subs " + "WHERE quota_profile=? and penalty_monitor_timestamp IS NOT NULL and penalty_monitor_timestamp > (?)) tmp, lorsaza.subs S WHERE "
                    + "S.name_index=tmp.name_index and S.name>(?) " + "ORDER BY S.name");

            getQmBucketDataStatement = prepareStatement("SELECT bucket_id, bucket_value, breach_time, slice_start, breached_sce_ip, breachedtime_on_sce FROM lorsaza.qm_buckets " + "WHERE name_index=(?)");
            // Compares against the literal text 'null', which is a different condition from an SQL
            // NULL column.
            getBreachedSceIpStatement = prepareStatement("SELECT breached_sce_ip,breachedtime_on_sce FROM lorsaza.qm_buckets " + "WHERE name_index=(?)" + "and bucket_id=(?)"+
                "and breached_sce_ip NOT LIKE ? AND breached_sce_ip <> 'null'");
            getBreachedSceIpCountStatement = prepareStatement("SELECT breached_sce_ip,breachedtime_on_sce,breach_time FROM lorsaza.qm_buckets " + "WHERE name_index=(?)" +
                "and bucket_id=(?)"+"and breached_sce_ip <> 'null'");
            insertQmBucketsStateStatement = prepareStatement("INSERT INTO lorsaza.qm_buckets " + "(name_index, bucket_id, bucket_value, breach_time, slice_start) "+"VALUES (?,?,?,?,?)");
            deleteQmBucketsSliceStateStatement = prepareStatement("DELETE FROM lorsaza.qm_buckets WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)");
            updateQmBucketsStateStatement = prepareStatement("UPDATE lorsaza.qm_buckets SET bucket_value=?, breach_time=?,"+
                " breached_sce_ip=?, breachedtime_on_sce=? " +
                "WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)");

            deleteQmBucketsStateStatement = prepareStatement("DELETE FROM lorsaza.qm_buckets WHERE name_index=(?)");

            // A subscriber is listed only when a breach is recorded in the latest slice_start of
            // that subscriber's buckets. Breaches in older slices are ignored.
            getSubsInBreachStatement = prepareStatement("SELECT FIRST ? name FROM lorsaza.subs where name_index IN (SELECT DISTINCT name_index FROM lorsaza.qm_buckets "
                    + "WHERE breach_time IS NOT NULL" + " and ((name_index, slice_start) in (select name_index, max(slice_start) from lorsaza.qm_buckets group by name_index))) AND name>(?) ORDER BY name");

            // The same latest-slice rule as above, limited to subscribers whose qm_subs row has
            // the given quota profile.
            getSubsInBreachPerProfileStatement = prepareStatement("SELECT FIRST ? name  from lorsaza.subs C  where  EXISTS " + "(SELECT 'X' from lorsaza.qm_buckets A  where EXISTS "
                    + "(SELECT 'Y' from lorsaza.qm_subs B " + "WHERE A.name_index=B.name_index AND B.quota_profile=(?) AND A.name_index=C.name_index AND A.breach_time IS NOT NULL) AND "
                    + "((name_index, slice_start) in (select name_index, max(slice_start) from lorsaza.qm_buckets group by name_index))) " + "AND name>(?) ORDER BY name");

            getQmSceBucketDataCountStatement = prepareStatement("SELECT count(*)" + "FROM lorsaza.qm_sce_buckets " + "WHERE name_index=(?) AND SCE_IP=(?) ");

            getQmSceBucketDataStatement = prepareStatement("SELECT sce_ip, bucket_id,bucket_value,last_quota_prov_time FROM lorsaza.qm_sce_buckets " + "WHERE name_index=(?)");
            getQmSceBucketDataStatementPerSce = prepareStatement("SELECT sce_ip, bucket_id,bucket_value,last_quota_prov_time FROM lorsaza.qm_sce_buckets " + "WHERE name_index=(?) AND SCE_IP=(?)");
            insertQmSceBucketsDataStatement = prepareStatement("INSERT INTO lorsaza.qm_sce_buckets " + "(name_index,sce_ip,bucket_id,bucket_value,last_quota_prov_time) "+"VALUES (?,?,?,?,?)");
            updateQmSceBucketsDataStatement = prepareStatement("UPDATE lorsaza.qm_sce_buckets SET bucket_value=?,last_quota_prov_time=? " + "WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");

            deleteQmSceBucketsDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?)");
            deleteQmSceSingleBucketDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?) AND bucket_id=(?)");
            
            deleteQmSceSpecificBucketsDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");
            deleteQmSceSpecificSceDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?) AND SCE_IP=(?)");

            getQmSceBucketSceListStatement = prepareStatement("SELECT DISTINCT sce_ip FROM lorsaza.subs s , lorsaza.qm_sce_buckets q WHERE s.name_index=q.name_index AND s.name=(?)");

            insertProfileRedirectionDataStatement = prepareStatement("INSERT INTO lorsaza.profile_redirection " + "(name_index,profile_part1,profile_part2) " + "VALUES(?,?,?)");

            updateProfileRedirectionDataStatement = prepareStatement("UPDATE lorsaza.profile_redirection " + "SET profile_part1=?,profile_part2=? WHERE name_index=(?)");

            deleteProfileRedirectionDataStatement = prepareStatement("DELETE FROM lorsaza.profile_redirection WHERE name_index=(?)");

            getProfileRedirectionDataStatement = prepareStatement("SELECT profile_part1,profile_part2 FROM lorsaza.profile_redirection WHERE name_index=(?)");
            // Bitwise AND on every row of the table, so each bit that is 0 in a mask is cleared in
            // all subscribers' profile parts.
            updateRedirectionResetProfilesDataStatement = prepareStatement("UPDATE lorsaza.profile_redirection SET profile_part1=profile_part1&(?),profile_part2=profile_part2&(?)");
            
            insertAddOnPackagesDataStatement = prepareStatement("INSERT INTO lorsaza.add_on_packages (name_index,packages) VALUES(?,?)");
            updateAddOnPackagesDataStatement = prepareStatement("UPDATE lorsaza.add_on_packages SET packages=? WHERE name_index=?");
            deleteAddOnPackagesDataStatement = prepareStatement("DELETE FROM lorsaza.add_on_packages WHERE name_index=?");
            getAddOnPackagesDataStatement = prepareStatement("SELECT packages FROM lorsaza.add_on_packages WHERE name_index=?");
            
            // Helpers prepare their statements only after all of this class's statements are
            // ready, and inside the same uncommitted work, so a failure in a helper also rolls
            // everything back.
            Iterator iter = dbConnectionInterfaces.values().iterator();
            BaseDBConnection connectionInterface = null;
            Object obj = null;
            while (iter.hasNext()) {
                obj = iter.next();
                connectionInterface = (BaseDBConnection) obj;
                connectionInterface.prepareStatements(this);
            }
            // Commits only after every statement and helper has been prepared.
            con.commit();
            isCommitted = true;
            reportSQLWarning(con.getWarnings());
        } finally {
            if (!isCommitted) {
                logcat.error("failed to prepare connection statements !!!!");
                // If the rollback itself throws, that exception replaces the one that caused the
                // failure.
                con.rollback();
            }
        }
    }
}
