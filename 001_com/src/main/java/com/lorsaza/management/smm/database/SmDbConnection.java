package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Holds a jdbc connection together with the prepared statements
 * created on it.
 * 
 */
public class SmDbConnection implements DbConnectionInterface
{

    private Connection con = null;
    private PreparedStatement pullByIPV6AddressStatement;
    private PreparedStatement pullValidByIPV6AddressStatement;

    private PreparedStatement pullByIPV6128AddressStatement;
    private PreparedStatement pullValidByIPV6128AddressStatement;
    /**
     * Expected to be REGULAR_POOL_TYPE or TIMELY_OP_POOL_TYPE; setPoolType does not check.
     */
    int poolType = 0;
    HashMap dbConnectionInterfaces = new HashMap();
    
    @Override
	public String toString() {
		return super.toString();
	}

	private static Logger logcat = Logger.getLogger(SmDbConnection.class);
    private static Logger sysplanLogcat = Logger.getLogger("com.lorsaza.management.smm.database.sysplan");

    private static final int OFF = 0;
    private static final int ON = 1;

    public static final int INSERT_DOMAIN_INDEX_OPERATION		= 0;
    public static final int INSERT_TUNABLE_INDEX_OPERATION		= 1;
    public static final int INSERT_PROPERTY_INDEX_OPERATION	= 2;
    public static final int INSERT_SE_INDEX_OPERATION			= 3;
    public static final int INSERT_DEVICE_SCE_INDEX_OPERATION	= 4;
    public static final int INSERT_DEVICE_INDEX_OPERATION		= 5;
    public static final int INSERT_ATTRIBUTE_INDEX_OPERATION	= 6;
    
    public static final int REGULAR_POOL_TYPE		= 0;
    public static final int TIMELY_OP_POOL_TYPE		= 1;
    private static final int INT_VALUE_128        = 128;
    private static final String SEPARATOR        = ",";
    private static final String PRESTATEMENT        = "%,";
    private static final String POSTSTATEMENT        = ",%";


	SmDbConnection(Connection c)
	{
		con = c;
	}

    public void init() throws SQLException
    {
        // Plan generation is switched on only around statement preparation when the sysplan logger
        // is at debug, and switched off afterwards.
        if (sysplanLogcat.isDebugEnabled())
            debugGenPlanOnOff(ON);

        // Must run on an open connection; close() sets con to null, so init after close fails.
        prepareStatements();
        preparePullIPv6Statement();

        if (sysplanLogcat.isDebugEnabled())
            debugGenPlanOnOff(OFF);
    }

    public void close() throws SQLException
    {
        con.close();
        con = null;
    }

    public final Connection getConnection()
    {
        return con;
    }

	public final void setPoolType(int _poolType)
	{
		poolType = _poolType;
	}

	public final int getPoolType()
	{
		return poolType;
	}

    /**
     * Returns false and keeps the existing entry when the observer is already registered; one
     * connection per observer.
     */
    public boolean addClientDbConnection(DataRepositoryObserver observer, BaseDBConnection con)
    {
        if(dbConnectionInterfaces.containsKey(observer))
            return false;

        dbConnectionInterfaces.put(observer, con);
        return true;
    }
    
    public void preparePullIPv6Statement() throws SQLException{
    	try {
    		String pullIPv6SqlStr;            
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2=0 AND B.NAME_INDEX=A.NAME_INDEX";
            // With more than one configured IPv6 prefix, the single-equality query is replaced by
            // an OR of conditions built by prepareOrClause, and rows come back longest prefix
            // first (ORDER BY A.PREFIX DESC) so the most specific mapping is read first.
            if(SmmConfig.getIPv6PrefixList().size()>1) {
            	pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
                "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
                "WHERE (%s) AND B.NAME_INDEX=A.NAME_INDEX ORDER BY A.PREFIX DESC";
            	// The %s placeholder receives the OR clause text; the JDBC ? markers it contains,
            	// if any, become parameters of this statement.
            	pullIPv6SqlStr = String.format(pullIPv6SqlStr, prepareOrClause());
            }
            pullByIPV6AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2=0 AND B.NAME_INDEX=A.NAME_INDEX AND (A.LEASE > ? OR A.LEASE is NULL)";
            
            // Same prefix-list switch as above; the lease parameter stays after the OR clause, so
            // its index follows the clause's own parameters.
            if(SmmConfig.getIPv6PrefixList().size()>1) {
            	pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
                "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
                "WHERE (%s) AND B.NAME_INDEX=A.NAME_INDEX AND (A.LEASE > ? OR A.LEASE is NULL) ORDER BY A.PREFIX DESC";
            
            	pullIPv6SqlStr = String.format(pullIPv6SqlStr, prepareOrClause());
            }
            pullValidByIPV6AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            // The 128-bit form matches both halves exactly and is never switched to the OR clause,
            // whatever the prefix list size.
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2 = ? AND B.NAME_INDEX=A.NAME_INDEX";
            
            pullByIPV6128AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2 = ? AND B.NAME_INDEX=A.NAME_INDEX AND (A.LEASE > ? OR A.LEASE is NULL)";
            pullValidByIPV6128AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            // Warnings collected on the connection while preparing are reported once, after all
            // four statements exist.
            reportSQLWarning(con.getWarnings());
        } catch (Throwable e1) {
            // Any failure is rethrown unchanged, so a partial set of prepared statements can
            // remain if a later prepare fails.
            throw (e1);
        }
    }


}
