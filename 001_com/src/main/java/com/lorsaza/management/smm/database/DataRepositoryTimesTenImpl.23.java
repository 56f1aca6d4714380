package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Implements both repository interfaces over one connection pool for subscriber queries and one
 * local connection for key/value properties.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
    
    /**
     * Shared class-wide logger; debug output is guarded below so that result lists are only
     * formatted when debug is on.
     */
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    
    /** Connection pool */
    protected SmDbConnectionPool conPool;

    /**
     * Shared by all local property methods, which each lock on it, so it must be set before any of
     * them runs; locking on a null reference throws.
     */
    private LocalConnection localDsnConnection = null;
    
    /**
     * Chooses between the range tables and the single-address tables for every query that builds
     * an IP table name.
     */
    static boolean supportIPRanges = false;
    
    
    /**
     * Upper bound on rows per query: a caller asking for 5000 names gets at most 1000 per call.
     */
    static int maxSubscriberSearchSize = 1000;

    
    /**
     * Returns up to min(numOfSubs, maxSubscriberSearchSize) subscriber names that have a mapping
     * of the given kind, in name order. Paging works by keyset: pass null for the first page, then
     * the last name of the previous page as lastBulkEnd. Returns null, not an empty array, when
     * nothing matches or on SQL error.
     */
    public String[] getSubscriberNamesByMapping(String lastBulkEnd, int numOfSubs, String mappingType) throws SubscriberDoesNotExistException
    {
        SmDbConnection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        try
        {    
            // A negative or zero numOfSubs passes through unchanged, since only the upper bound is
            // applied.
            int max = Math.min(numOfSubs, maxSubscriberSearchSize);
            con = (SmDbConnection)this.conPool.get();
            
            // The table names are chosen here, not bound as parameters, because identifiers cannot
            // be bound in a prepared statement.
            String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
            String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip";
            // The (+) markers make every mapping table an outer join, so a subscriber row survives
            // even when one table has no match. Whether a mapping exists is then tested with rowid
            // IS NULL or IS NOT NULL.
            StringBuilder sql = null;
            
            if( lastBulkEnd == null ) {
            
                // "ipv4-only" and "ipv6-only" are matched ignoring case; any other value,
                // including an unknown one, takes the last branch. A null mappingType throws
                // NullPointerException here.
                if (mappingType.equalsIgnoreCase("ipv4-only")){
                	sql = new StringBuilder();
                	sql.append("SELECT first ")
                	   .append(max)
                	   .append(" DISTINCT S.name FROM lorsaza.subs S, ")
                	   .append(ipTableName)
                	   .append(" C, ")
                	   .append(tunneledIpTableName)
                	   .append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
            	} else if( mappingType.equalsIgnoreCase("ipv6-only")) {
            		sql = new StringBuilder();
                	sql.append("SELECT first ")
                	   .append(max)
                	   .append(" DISTINCT S.name FROM lorsaza.subs S, ")
                	   .append(ipTableName)
                	   .append(" C, ")
                	   .append(tunneledIpTableName)
                	   .append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
            	} else {
            		sql = new StringBuilder();
            		sql.append("SELECT first ")
     				   .append(max)
     				   .append(" DISTINCT S.name FROM lorsaza.subs S, ")
     				   .append(ipTableName)
     				   .append(" C, ")
     				   .append(tunneledIpTableName)
	                   .append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
            	}
            } else {
            	// These variants add "S.name > (?)" so the next page starts strictly after
            	// lastBulkEnd. With ORDER BY on the same column this avoids returning the last
            	// name twice.
            	if (mappingType.equalsIgnoreCase("ipv4-only")){
                	sql = new StringBuilder();
                	sql.append("SELECT first ")
                	   .append(max)
                	   .append(" DISTINCT S.name FROM lorsaza.subs S, ")
                	   .append(ipTableName)
                	   .append(" C, ")
                	   .append(tunneledIpTableName)
                	   .append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  S.name > (?)")
                	   .append(" AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
            	} else if( mappingType.equalsIgnoreCase("ipv6-only")) {
            		sql = new StringBuilder();
                	sql.append("SELECT first ")
                	   .append(max)
                	   .append(" DISTINCT S.name FROM lorsaza.subs S, ")
                	   .append(ipTableName)
                	   .append(" C, ")
                	   .append(tunneledIpTableName)
                	   .append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  S.name > (?)")
                	   .append(" AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
            	} else {
            		sql = new StringBuilder();
                	sql.append("SELECT first ")
                	   .append(max)
                	   .append(" DISTINCT S.name FROM lorsaza.subs S, ")
                	   .append(ipTableName)
                	   .append(" C, ")
                	   .append(tunneledIpTableName)
                	   .append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  S.name > (?)")
                	   .append(" AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
            	}
            }
            
            stmnt = con.getConnection().prepareStatement(sql.toString());
            // Only the paging variants contain a placeholder, so binding is conditional on the
            // same test that chose the SQL.
            if (lastBulkEnd != null) {
                stmnt.setString(1, lastBulkEnd);
            }

            // Rows are fetched 128 at a time, so a full page of 1000 names takes about 8 round
            // trips.
            stmnt.setFetchSize(128);
            rs = SmDbConnection.executeQuery(stmnt);

            java.util.ArrayList namesList = new java.util.ArrayList();
            
            while( rs.next() ) {
                namesList.add(rs.getString(1));
            }
            
            if (logcat.isDebugEnabled()) {
            	logcat.debug("Output array for the query:"+lastBulkEnd+" with mapping: "+mappingType);
            	logcat.debug(namesList);
            }
            
            // An empty page is returned as null. Callers paging through results treat null as the
            // end.
            if (namesList.size() == 0)
                return null;
            else
                return (String[])namesList.toArray(new String[ namesList.size() ]);
        }
        catch(SQLException ex)
        {
            // SQL errors are reported and turned into a null result, which looks the same as an
            // empty page to the caller.
            this.reportSQLException(ex, true, true);
            return null;
        }
        finally
        {
            // Runs on every path, including the early returns, so the statement, result set and
            // pooled connection are released.
            safeClose(rs, stmnt, con);
        }
    }
 
 
    /**
     * Builds the query for subscribers with a numeric custom property value at propIndex who have
     * an IPv4 or IPv6 mapping. Parameter positions shift by one when lastBulkEnd is given, because
     * "subs.name > (?)" comes first.
     */
    private PreparedStatement prepareSQLStmt(SmDbConnection con, String propTableName, String propColName,long propValue,String propName,int propIndex, int max, String lastBulkEnd) throws SQLException {
        String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
        PreparedStatement stmnt = null;
        
        if( lastBulkEnd == null ) {
            // propTableName and propColName are concatenated into the SQL text, so they must be
            // valid identifiers for the lorsaza schema. "DOMAIN_INDEX >= 0" leaves out rows whose
            // domain index is NULL or negative.
            stmnt = con.getConnection().prepareStatement( new StringBuilder()
            .append("select first ")
            .append(max)
            .append(" DISTINCT subs.name from lorsaza.subs subs,lorsaza.").append( propTableName )
            .append(" custPropTab,")
            .append(ipTableName)
            .append(" mappings_ip,lorsaza.mappings_ipv6 mappings_ipv6 where ")
            .append(" subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
            .append(" custPropTab.").append(propColName).append("=(?)").append(" and mappings_ip.name_index(+)=subs.name_index and mappings_ipv6.name_index(+)=subs.name_index AND (mappings_ip.rowid IS  NOT NULL OR mappings_ipv6.rowid IS NOT NULL) and subs.DOMAIN_INDEX >= 0 order by subs.name").toString());   
            stmnt.setLong(1, propValue);
            stmnt.setInt(2, propIndex);
            
            
        } else {
        	stmnt = con.getConnection().prepareStatement(new StringBuilder()
        				.append("select first ")
        				.append(max)
        				.append(" DISTINCT subs.name from lorsaza.subs subs,lorsaza.")
        				.append(propTableName)
        				.append(" custPropTab,")
        				.append(ipTableName)
        				.append(" mappings_ip,lorsaza.mappings_ipv6 mappings_ipv6 where ")
        				.append(" subs.name > (?) and subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
        				.append(" custPropTab.").append(propColName)
        				.append("=(?)")
        				.append(" and mappings_ip.name_index(+)=subs.name_index and mappings_ipv6.name_index(+)=subs.name_index AND (mappings_ip.rowid IS  NOT NULL OR mappings_ipv6.rowid IS NOT NULL) and subs.DOMAIN_INDEX >= 0 order by subs.name")
        				.toString());  
        	// The order of binding must follow placeholder order: name, value, index.
        	stmnt.setString(1, lastBulkEnd);
        	stmnt.setLong(2, propValue);
        	stmnt.setInt(3, propIndex);
        }
        return stmnt;
    }

    
    /**
     * String-valued version of the property query. Unlike the numeric version, it inner-joins only
     * the IPv4 table and has no DISTINCT. A subscriber with several matching IP rows can therefore
     * appear more than once.
     */
    private PreparedStatement prepareSQLStmt(SmDbConnection con, String propTableName, String propColName,String propValue,String propName,int propIndex, int max, String lastBulkEnd) throws SQLException {
        String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
        PreparedStatement stmnt=null;
        
        if( lastBulkEnd == null ) {
            stmnt = con.getConnection().prepareStatement( new StringBuilder()
            .append("select first ")
            .append(max)
            .append(" subs.name from lorsaza.subs subs,lorsaza.")
            .append( propTableName )
            .append(" custPropTab,")
            .append(ipTableName)
            .append(" mappings_ip where ")
            .append(" subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
            .append(" custPropTab.").append(propColName)
            .append("=(?) and subs.name_index=mappings_ip.name_index and subs.DOMAIN_INDEX >= 0 order by subs.name").toString());   
            
            stmnt.setString(1, propValue);
            stmnt.setInt(2, propIndex);
            
        } else {
        	stmnt = con.getConnection().prepareStatement(new StringBuilder()
            .append("select first ")
            .append(max)
            .append(" subs.name from lorsaza.subs subs,lorsaza.").append( propTableName )
            .append(" custPropTab,")
            .append(ipTableName)
            .append(" mappings_ip where ")
            .append(" subs.name > (?) and subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
            .append(" custPropTab.").append(propColName)
            .append("=(?) ").append("and subs.name_index=mappings_ip.name_index and subs.DOMAIN_INDEX >= 0 order by subs.name").toString());   
            
        	// Placeholder order is name, value, index, as in the numeric version.
        	stmnt.setString(1, lastBulkEnd);
        	stmnt.setString(2, propValue);
        	stmnt.setInt(3, propIndex);
        }
        return stmnt;
    }


    /**
     * To get the list of subscribers in domain
     * 
     */
    public DataRepository.SubscriberData[] getSubscribersInDomain(
            String lastBulkEnd, int numOfSubscribers, String domain)
            throws DomainNotFoundException {

        SmDbConnection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        try {
            int max = Math.min(numOfSubscribers,
                    DataRepositoryTimesTenImpl.maxSubscriberSearchSize);

            con = (SmDbConnection) this.conPool.get();

            // A null domain selects subscribers whose domain_index IS NULL; it does not mean "all
            // domains".
            if (domain == null) {
                if (lastBulkEnd == null) {
                    stmnt = con
                            .getConnection()
                            .prepareStatement(
                                    "SELECT FIRST " + max
                                            + " name FROM lorsaza.subs WHERE domain_index IS NULL ORDER BY name");
                } else {
                    stmnt = con
                            .getConnection()
                            .prepareStatement(
                                    new StringBuilder()
                                            .append("SELECT FIRST ")
                                            .append(max)
                                            .append(" name FROM lorsaza.subs WHERE (name > (?) AND domain_index IS NULL) ")
                                            .append("ORDER BY name").toString());
                    stmnt.setString(1, lastBulkEnd);
                }
            } else {
                // A negative index means the domain was not resolved, and the method returns null
                // instead of querying.
                short domainIndex = getDomainIndex(con, domain, false);

                if (domainIndex < 0)
                    return null;

                if (lastBulkEnd == null) {
                    stmnt = con
                            .getConnection()
                            .prepareStatement(
                                    "SELECT FIRST "
                                            + max
                                            + " name FROM lorsaza.subs WHERE domain_index=(?) ORDER BY name");
                    // The domain index is bound as a short, matching the type returned by
                    // getDomainIndex.
                    stmnt.setShort(1, domainIndex);
                } else {
                    stmnt = con
                            .getConnection()
                            .prepareStatement(
                                    "SELECT FIRST "
                                            + max
                                            + " name FROM lorsaza.subs WHERE (name > (?) AND domain_index=(?)) ORDER BY name");
                    stmnt.setString(1, lastBulkEnd);
                    stmnt.setShort(2, domainIndex);
                }
            }

            stmnt.setFetchSize(128);
            rs = SmDbConnection.executeQuery(stmnt);
            // Builds the result from the open result set using the same connection. The commit
            // afterwards ends the read transaction before the connection goes back to the pool.
            DataRepository.SubscriberData[] subs = collectNames(con, rs, false);
            con.commit();
            return subs;
        } catch (SQLException ex) {
            this.reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, stmnt, con);
        }

    }
    
    /**
     * To get the list of mapped subscribers in domain
     * 
     */
    public String[] getSubscriberNamesInDomainByMapping(String lastBulkEnd, int numOfSubs, String domain, String mappingType) throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        SmDbConnection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;
    
        try
        {
            int max = Math.min(numOfSubs, DataRepositoryTimesTenImpl.maxSubscriberSearchSize);
            con = (SmDbConnection) this.conPool.get();
            String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
            String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip";
            // The domain is resolved before the SQL is built. An unknown domain returns null
            // before any statement is prepared.
            short domainIndex = getDomainIndex(con, domain, false);
            StringBuilder sql = null;
    
            if (domainIndex < 0)
                return null;
    
            if (lastBulkEnd == null) {
                if (mappingType.equalsIgnoreCase("ipv4-only")) {
                    sql = new StringBuilder();
                    // domainIndex is a short, so appending it as a literal adds only digits to the
                    // SQL.
                    sql.append("SELECT first ").append(max).append(" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
                } else if (mappingType.equalsIgnoreCase("ipv6-only")) {
                    sql = new StringBuilder();
                    sql.append("SELECT first ").append(max).append(" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
                } else {
                    sql = new StringBuilder();
                    sql.append("SELECT first ").append(max).append(" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
                }
            } else {
                if (mappingType.equalsIgnoreCase("ipv4-only")) {
                    sql = new StringBuilder();
                    sql.append("SELECT first ").append(max).append(" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  S.name > (?)").append(" AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
                } else if (mappingType.equalsIgnoreCase("ipv6-only")) {
                    sql = new StringBuilder();
                    sql.append("SELECT first ").append(max).append(" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  S.name > (?)").append(" AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
                } else {
                    sql = new StringBuilder();
                    sql.append("SELECT first ").append(max).append(" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  S.name > (?)").append(" AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND(a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
                }
            }
    
            stmnt = con.getConnection().prepareStatement(sql.toString());
            // Only the lastBulkEnd variants have a placeholder; the domain index is already in the
            // SQL text.
            if (lastBulkEnd != null) {
                stmnt.setString(1, lastBulkEnd);
            }
            stmnt.setFetchSize(128);
            rs = SmDbConnection.executeQuery(stmnt);
            ArrayList namesList = new ArrayList();
    
            while (rs.next()) {
                namesList.add(rs.getString(1));
            }
            if (logcat.isDebugEnabled()) {
            	logcat.debug("Output array for the query:"+lastBulkEnd+" with mapping: "+mappingType+" in Domain: "+domain);
            	logcat.debug(namesList);
            }
    
            // As in the domain-less version, no matches returns null.
            if (namesList.size() == 0) {
                return null;
            } else {
                return (String[]) namesList.toArray(new String[namesList.size()]);
            }
        } catch (SQLException ex) {
            this.reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, stmnt, con);
        }
    }
    
    
    
    public DataRepository.SubscriberData[] getSubscriberPrefix(String lastBulkEnd,
        int maxNumOfSubscribers,
        String prefix)
    {
        // A null prefix becomes "", so the pattern is "%" and matches every name.
        if( prefix==null ) prefix = "";

        // Turns the prefix into a LIKE-style pattern by appending '%'; for example, "ab" becomes
        // "ab%". Wildcard characters inside the prefix are not escaped.
        return getSubscriberPattern(lastBulkEnd, maxNumOfSubscribers, prefix + '%');
    }
    
    public DataRepository.SubscriberData[] getSubscriberPrefix( String prefix, int maxNumOfSubscribers) 
    {
        // First page of a prefix search; equivalent to passing null as lastBulkEnd.
        return (DataRepository.SubscriberData[])getSubscriberPrefix( null, maxNumOfSubscribers, prefix);
    }

    /* local DSN interface */
    
    public String[] getLocalPropertyNames(String prefix)
    {
        // A null prefix lists every local property name.
        if ( prefix == null ) prefix = "";
        
        ResultSet rs = null;
        // All local property operations lock the same connection, so reads and writes on it never
        // interleave.
        synchronized (localDsnConnection){
            try
            {
                rs = localDsnConnection.getNamesByPrefix(prefix);
                LinkedList names = new LinkedList();
                while( rs.next() ) names.add( rs.getString(1) );
                // Returns an empty array when no names match, but null on SQL error.
                return (String[])names.toArray( new String[ names.size() ] );
            } catch(SQLException ex){
                this.reportSQLException(ex);
                return null;
            }
            finally {
                safeClose(rs, null, null);
            }
        }
    }



    /**
     * Returns true when the delete ran without error, even if no key existed.
     */
    public boolean clearLocalProperty(String name) {
        if ( name == null || name.length() == 0 )
            throw new IllegalArgumentException( "name must not be null or empty" );

        synchronized (localDsnConnection){
            try {
                localDsnConnection.deleteKey(name);
                return true;
            } catch ( java.sql.SQLException ex)  {
                reportSQLException(ex);
                return false;
            }
            finally {
                ResultSet rs = null;
                safeClose(rs, null, null);
            }
        }
    }

    /**
     * A null or empty prefix deletes every local property.
     */
    public boolean clearLocalProperties(String prefix) {
        if ( prefix == null ) prefix = "";
        synchronized (localDsnConnection){
            try {
                localDsnConnection.deleteByPrefix(prefix);
                return true;
            } catch ( java.sql.SQLException ex ) {
                reportSQLException(ex);
                return false;
            }
            finally {
                ResultSet rs = null;
                safeClose(rs, null, null);
            }
        }
    }

    

    /**
     * Upserts the value. An existing key is updated only when the bytes differ, compared by
     * content with Arrays.equals. A missing key is inserted. SQL errors are reported and not
     * thrown, so the caller cannot tell whether the write happened.
     */
    public void setLocalProperty(String name, byte[] value) {
        if ( name == null || name.length() == 0 )
            throw new IllegalArgumentException( "name must not be null or empty" );
        ResultSet rs = null;
        
        synchronized (localDsnConnection) {
            try {
                rs = localDsnConnection.getValue(name);

                byte[] currentValue = null;
                if (rs.next())
                {
                    currentValue = rs.getBytes(1);
                    // Skips the write when the stored value already equals the new one, including
                    // when both are null.
                    if (!Arrays.equals(currentValue, value)) {
                        localDsnConnection.updateKeyValue(name, value);
                    }
                }
                else{
                    localDsnConnection.insertKeyValue(name, value);
                }
            } catch (java.sql.SQLException ex) {
                this.reportSQLException(ex);
            }
            finally{
                safeClose(rs, null, null);
            }
        }
    }

    /**
     * Returns null both when the key is absent and when the read fails with an SQL error.
     */
    public byte[] getLocalProperty( String name ) {
        if ( name == null || name.length() == 0 )
            throw new IllegalArgumentException( "name must not be null or empty" );
        ResultSet rs = null;
        synchronized (localDsnConnection) {
            try {
                rs = localDsnConnection.getValue(name);

                if ( ! rs.next() ) return null;
                byte[] currentValue = rs.getBytes(1);

                return currentValue; 
            } catch (java.sql.SQLException ex) {
                this.reportSQLException(ex);
            }
            finally{
                safeClose(rs, null, null);
            }
            return null;
        }
    }
    


}
