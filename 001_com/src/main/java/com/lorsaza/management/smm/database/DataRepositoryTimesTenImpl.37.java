package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface 
{
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    
    /** Name and domain index holder. */
    static class NameAndDomainIndexHolder
    {
        long nameIndex;
        short domainIndex;
        boolean wasCreated;
        
        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex)
        {
            this.nameIndex = _nameIndex;
            this.domainIndex = _domainIndex;
            this.wasCreated = false;
        }
    }
    
    static class IpRangeAndLeaseHolder
    {
        long[] ips;
        long[] ipsP2;
        int[] sigbits;
        short[] prefix;
        
        long[] leases;		//for IP lease info
        String[] vpnNames;
        int[] vpnIds;

        IpRangeAndLeaseHolder(IpRange[] ranges)
        {
            // With null or empty input every array stays null, so readers must check for null
            // before use.
            if ((ranges != null) && (ranges.length > 0))
            {
                this.ips = new long[ranges.length];
                this.ipsP2 = new long[ranges.length];
                this.sigbits = new int[ranges.length];
                this.prefix = new short[ranges.length];
                
                for (int i = 0; i < ranges.length; i++)
                {
                    this.ips[i] = ranges[i].getIpAddr();
                    this.ipsP2[i] = ranges[i].getIpAddrP2();
                    this.sigbits[i] = ranges[i].getNumOfSignificantBits();
                    this.prefix[i] = ranges[i].getIPV6Prefix();
                }
            }
        }
        
        /**
         * Only this constructor fills leases; after the IpRange constructor, leases stays null.
         * vpnNames and vpnIds are left null by both.
         */
        IpRangeAndLeaseHolder(IpRangeAndExpirationTime[] ranges)
        {
            if ((ranges != null) && (ranges.length > 0))
            {
                this.ips = new long[ranges.length];
                this.ipsP2 = new long[ranges.length];
                this.sigbits = new int[ranges.length];
                this.leases = new long[ranges.length];
                this.prefix = new short[ranges.length];
                
                for (int i = 0; i < ranges.length; i++)
                {
                    this.ips[i] = ranges[i].getIpRange().getIpAddr();
                    this.ipsP2[i] = ranges[i].getIpRange().getIpAddrP2();
                    this.sigbits[i] = ranges[i].getIpRange().getNumOfSignificantBits();
                    this.leases[i] = ranges[i].getExpirationTime();
                    this.prefix[i] = ranges[i].getIpRange().getIPV6Prefix();
                }
            }
        }
        
    } 
    
    protected interface CachedEntity
    {
        void lockIndexCreation();
        
        void unlockIndexCreation();
        
        Object removeFromCache(String name);
        
        String getEntityName();
    }
    
    protected interface CommonEntity
    {
        int getMaxNumOfElements ();
        
        void setMaxNumOfElements(int max);
        
        int getMaxNameLength();
        
        String getEntityName();
        
        boolean isVpn();
        
        boolean isSub();
        
        boolean isDomainRoamingSupported();
        
        String getTableName();
        
        String getMaxNumberRepKeyName();
        
        ResultSet getNextSequenceForNameIndex(SmDbConnection con) throws SQLException;
        
        ResultSet getNumOfElements(SmDbConnection con) throws SQLException; 
        
        int insertElement(SmDbConnection con, long nameIndex, String name,
                int nameHashCode, short domain, long timestamp) throws SQLException;
        
        ResultSet getElementByHashCodeandName(SmDbConnection con, int nameHashCode,
                String name) throws SQLException;
    }
    
    class HashMapEntity implements CachedEntity
    {
        HashMap map = null;
        String name = null;
        LockedObjects lock = new LockedObjects();   // object to synchronize on when creating object
        
        //The value is 8 bit unsigned, so it takes values from 0-255
        private short firstValidIndex = 0;
        private short lastValidIndex = 0;
        
        public HashMapEntity(String _name, HashMap hashMap, short firstIndex, 
                short lastIndex)
        {
            map = hashMap;
            name = _name;
            firstValidIndex = firstIndex;
            lastValidIndex = lastIndex;
        }
        
        public HashMapEntity(String _name, HashMap hashMap)
        {
            // Passes the full 0 to 255 range as the valid index range.
            this(_name, hashMap, (short)0, (short)255);
        }

        public final short getFirstValidndex()
        {
            return firstValidIndex;
        }

        public final short getLastValidIndex()
        {
            return lastValidIndex;
        }

        public final String getEntityName()
        {
            return name;
        }

        public final HashMap getMap()
        {
            return map;
        }
        
        public void lockIndexCreation()
        {
            // Locks on this entity, so index creation is serialised per cache and not across
            // caches.
            lock.lock(this);
        }
        
        public void unlockIndexCreation()
        {
            lock.unlock(this);
        }
        
        public Object removeFromCache(String _name)
        {
            return map.remove(_name);
        }
    }
    
    class SubscriberEntity implements CommonEntity
    {
        public boolean isSub()
        {
            return true;
        }
        
        public boolean isVpn()
        {
            return !isSub();
        }

        public String getEntityName()
        {
            return "subscriber";
        }

        public int getMaxNumOfElements()
        {
            // Reads and writes the shared static limit, so a change here affects every instance.
            return maxNumberOfSubsribers;
        }
        
        public void setMaxNumOfElements(int max)
        {
        	maxNumberOfSubsribers = max;
        }

        public int getMaxNameLength()
        {
            return maxSubscriberNameLength;
        }

        public ResultSet getNumOfElements(SmDbConnection con) throws SQLException
        {
            return con.getNumberOfSubs();
        }
        
        public String getTableName()
        {
            return "lorsaza.SUBS";
        }

        public String getMaxNumberRepKeyName()
        {
            return "maxNumberOfSubsribers";
        }

        public ResultSet getNextSequenceForNameIndex(SmDbConnection con) throws SQLException
        {
            return con.getNextSequenceForNameIndex();
        }

        public int insertElement(SmDbConnection con, long nameIndex, String name,
                int nameHashCode, short domain, long timestamp) throws SQLException
        {
            return con.insertSubscriber(nameIndex, name, nameHashCode,
                    domain, timestamp);
        }

        public ResultSet getElementByHashCodeandName(SmDbConnection con,
                int nameHashCode, String name) throws SQLException
        {
            return con.getSubscriberByHashCodeAndName(nameHashCode, name);
        }

        public boolean isDomainRoamingSupported()
        {
            return true;
        }
    };
    
    class VpnEntity implements CommonEntity
    {
        public boolean isSub()
        {
            return false;
        }
        
        public boolean isVpn()
        {
            return !isSub();
        }

        public String getEntityName()
        {
            return "vpn";
        }

        public int getMaxNumOfElements()
        {
            return maxNumberofVPNs;
        }
        
        public void setMaxNumOfElements(int max)
        {
        	maxNumberofVPNs = max;
        }

        public int getMaxNameLength()
        {
            return maxVpnNameLength;
        }
        
        public ResultSet getNumOfElements(SmDbConnection con) throws SQLException
        {
            return con.getNumberOfVpns();
        }

        public String getTableName()
        {
            return "lorsaza.VPNS";
        }

        public String getMaxNumberRepKeyName()
        {
            return "maxNumberOfVPNs";
        }

        public ResultSet getNextSequenceForNameIndex(SmDbConnection con) throws SQLException
        {
            return con.getNextVpnSequenceForNameIndex();
        }

        public int insertElement(SmDbConnection con, long nameIndex, String name,
                int nameHashCode, short domain, long timestamp) throws SQLException
        {
            // The timestamp argument is not passed on for VPNs.
            return con.insertVpn(nameIndex, name, nameHashCode, domain);
        }

        public ResultSet getElementByHashCodeandName(SmDbConnection con,
                int nameHashCode, String name) throws SQLException
        {
            return con.getVpnByHashCodeAndName(nameHashCode, name);
        }

        public boolean isDomainRoamingSupported()
        {
            return false;
        }
    };
    
    protected SmDbConnectionPool conPool;
    
    private SubscriberEntity subscriberEntity = new SubscriberEntity();
    private VpnEntity vpnEntity = new VpnEntity();
        
    private boolean enableVSASupport = false;
    /**
     * These limits and full flags are static and shared by every instance. The entity getters and
     * setters read and write them directly.
     */
    static int maxNumberOfSubsribers = 200000;
    static int maxNumberofVPNs = 2048;
    static int maxSubscriberNameLength = 64;
    static int maxVpnNameLength = 64;
    static boolean isSubsDbfull = false;
    static boolean isVpnDbfull = false;
    static boolean isErrorPrintedSubs = false;
    static boolean isErrorPrintedVpns = false;  
    static boolean addOnPackageEnabled = false;  
    
    public int getNumberOfRowsInTable(Statement stmt, String tableName) throws SQLException
    {
    	return DataRepositoryTimesTenImpl.this.countEntries(stmt, tableName);
    }

    static class QmSubsData
    {
        int quotaProfileID;               // quota profile id
        long nextAggregationPeriodTime;
        int aggGapFactor;
        long lastReplenishTime;
        long penaltyStartTime;
        long penaltyMonitorTime;

        public QmSubsData()
        {
        }
    };

    static class RedirectionData
    {
        long profile_part1;
        long profile_part2;

        public RedirectionData()
        {
        }
    };

    public boolean getVSASupport()
    {
        return enableVSASupport;
    }

    public void setVSASupport(boolean enableExtendedVSASupport)
    {

        // The argument is ignored; the value always comes from SmmConfig.
        enableVSASupport = SmmConfig.getExtendedVSASupport();
    }
    
    public Object[] getAllAtributes(String subName) throws SubscriberDoesNotExistException
    {
        Object[] attStuff = new Object[2];
        ResultSet rs = null;
        // Declared before the try so the finally block can close it on both normal return and SQL
        // failure.
        try
        {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subName);
            // The connection taken here is never passed to safeClose, unlike the other lookup
            // methods, so only the result set is released in the finally block.
            SmDbConnection con = conPool.get();           
            rs = con.getAllAttributes(holder.nameIndex);
            
            LinkedList nameList = new LinkedList();
            LinkedList valueList = new LinkedList();
            while (rs.next()) 
            {
                short attributeIndex = rs.getShort(1);
                String value = rs.getString(2);
                String name = getAttributeName(attributeIndex);
                // With extended VSA support on, only the text after the last comma is kept; a name
                // with no comma is kept whole, because lastIndexOf returns -1 and substring starts
                // at 0.
                if (SmmConfig.getExtendedVSASupport()) {
                	name = name.substring(name.lastIndexOf(',') + 1);
                }
                nameList.add(name);
                valueList.add(value);
            }
            
            int size = nameList.size();
            // No stored attributes gives null, while an SQL failure gives the two-slot array with
            // both slots still null, so callers must handle both shapes.
            if (size <= 0)
                return null;
                
            // Slot 0 holds the attribute names and slot 1 the values, paired by position.
            attStuff[0] = (String[]) nameList.toArray(new String[size]);
            attStuff[1] = ArrayUtilities.convertStringListToStringArray(valueList);
            return attStuff;
        } 
        catch (SQLException ex) 
        {
            logcat.error("Database sanity check failed - received exception");
            
            try 
            {
                // The report is asked not to throw; any DBSqlException it raises anyway is dropped
                // so the method still returns its fallback value.
                reportSQLException(ex, true, false);
            } 
            catch (DBSqlException e) 
            {
            }

            return attStuff;
        }
        finally
        {
            safeClose(rs, null, null);
        }
    }
    
    public Object[] getSubscriberAttributes(String subName, String[] attNames) throws SubscriberDoesNotExistException
    {
        ResultSet rs = null;
        Object[] returnObject = new Object[2];
        SmDbConnection con = null;
        try
        {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subName);
            con = conPool.get();
            LinkedList valueList = new LinkedList();
            LinkedList keyList = new LinkedList();
            short[] attIndices;
            
            // A negative index marks a requested name with no known attribute; such names are
            // skipped and left out of the result, so the returned arrays can be shorter than
            // attNames.
            attIndices = getAttributeIndices(con, attNames, false);
            for (int i = 0; i < attIndices.length; i++)
            {
                if (attIndices[i] >= 0)
                {
                    // Each loop pass reassigns rs, and only the last result set is closed in the
                    // finally block.
                    rs = con.getAttributeValue(holder.nameIndex, attIndices[i]);
                    while(rs.next())
                    {
                        valueList.add(rs.getString(1));
                        // A key is added once per returned row, so the key and value arrays stay
                        // the same length and line up by position.
                        keyList.add(attNames[i]);
                    }
                }
            }
            
            returnObject[0] = ArrayUtilities.convertStringListToStringArray(keyList);
            returnObject[1] = ArrayUtilities.convertStringListToStringArray(valueList);
            con.commit();
            return returnObject; 
        }
        catch (SQLException ex)
        {
            logcat.error("Database sanity check failed - received exception");
            
            try
            {
                reportSQLException(ex, true, false);
            }
            catch (DBSqlException e)
            {
            }

            return null;
        }
        finally
        {
            safeClose(rs, null, con);
        }
    }
    
    public String[] getSubscriberNames(String[] attNames, String[] attValues) throws InterruptedException
    {
        ResultSet rs = null;
        String[] returnObject = null;
        SmDbConnection con = null;
        try
        {
            con = conPool.get();
            LinkedList subNameList = new LinkedList();
            short[] attIndices;
            
            attIndices = getAttributeIndices(con, attNames, false);
            // attValues is read at the same positions as attNames, so it must be at least as long
            // as attNames.
            for (int i = 0; i < attIndices.length; i++)
            {
                if (attIndices[i] >= 0)
                {
                    logcat.debug(attIndices[i] + "--------->" + attValues[i]);
                    // Matches from each attribute are appended in turn, so a subscriber that
                    // matches several attributes appears once per match.
                    rs = con.getSubNamesWithAttribute(attIndices[i],attValues[i]);
                    while(rs.next())
                    {
                        subNameList.add(rs.getString(1));
                    }
                }
            }
            
            logcat.debug("Subs are: "+subNameList);
            returnObject = ArrayUtilities.convertStringListToStringArray(subNameList);
            con.commit();
            return returnObject; 
        }
        catch (SQLException ex)
        {
            logcat.error("Database sanity check failed - received exception");
            
            try
            {
                reportSQLException(ex, true, false);
            }
            catch (DBSqlException e)
            {
            }
            return null;
        }
        finally
        {
            safeClose(rs, null, con);
        }
    }
    
    /**
	 * Checks whether the database is full.
	 * 
	 * Counts the subscribers and the VPNs in the database and sets
	 * isSubsDbfull and isVpnDbfull when the count reaches the configured
	 * maximum, clearing them otherwise.
	 * 
	 * If a count exceeds its maximum, one error message is printed until the
	 * matching flag is changed again.
	 * 
	 * SQL exceptions are reported and not thrown.
	 */
    public void checkIfDBFull()
    {
        // Both counts use this one connection, and it is committed and closed only after the VPN
        // check.
        SmDbConnection con = null;
        ResultSet rs=null;
        try{
        	con= conPool.get();
        	rs = subscriberEntity.getNumOfElements(con);
        	// -1 stays when the count query returns no row, which is never at or above a positive
        	// maximum, so the full flag is cleared.
        	int numberSubsInDB = -1;
        	if (rs.next()) 
        	{
        		numberSubsInDB = rs.getInt(1);
        		if (rs.next()) 
        		{
        			logcat.warn("checkIfDBFull(): more than a single result");
        		}
        	} 
        	else 
        	{
        		logcat.warn("checkIfDBFull(): could not query number of subscribers in db ");
        	}

        	// The database counts as full from the configured maximum upward, but the error is
        	// logged only when the count is strictly above it, and only once until
        	// changeSubsDBFullFlag clears isErrorPrintedSubs.
        	if(numberSubsInDB>=maxNumberOfSubsribers){
        		if(numberSubsInDB>maxNumberOfSubsribers && !isErrorPrintedSubs){
        			logcat.error("DB is full and it is having " + numberSubsInDB +" subscribers.but the configured value is " + maxNumberOfSubsribers);
        		}
        		// Set whenever the maximum is reached, even if nothing was logged, so after
        		// sitting exactly at the limit a later overflow stays silent until the flag is
        		// reset.
        		isErrorPrintedSubs=true;
        		isSubsDbfull = true;
        	}else{
        		isSubsDbfull=false;
        	}
        }catch(SQLException ex){
        	logcat.error("Database full check failed - received exception");
            
            try
            {
                reportSQLException(ex, true, false);
            }
            catch (DBSqlException e)
            {
            }
            // On a failed count the database is treated as not full.
            isSubsDbfull=false;
        }
        // Runs even if the subscriber check failed. If conPool.get() itself threw, con is still
        // null here.
        try{
        	// This overwrites rs without closing the subscriber count's result set first.
        	rs = vpnEntity.getNumOfElements(con);
        	int numberofVpnsInDB = -1;
        	if (rs.next()) 
        	{
        		numberofVpnsInDB = rs.getInt(1);
        		if (rs.next()) 
        		{
        			logcat.warn("checkIfDBFull(): more than a single result");
        		}
        	} 
        	else 
        	{
        		// This message names subscribers even though it reports the VPN count.
        		logcat.warn("checkIfDBFull(): could not query number of subscribers in db ");
        	}

        	// Unlike the subscriber branch, isErrorPrintedVpns is set only when the count is
        	// strictly above the maximum, so reaching exactly the limit does not mute a later
        	// overflow message.
        	if(numberofVpnsInDB>=maxNumberofVPNs){
        		isVpnDbfull=true;
        		if(numberofVpnsInDB>maxNumberofVPNs){
        			if(!isErrorPrintedVpns){
        				logcat.error("DB is full and it is having " + numberofVpnsInDB +" vpns.but the configured value is " + maxNumberofVPNs);
        			}
        			isErrorPrintedVpns=true;
        		}
        	}else{
        		isVpnDbfull=false;
        	}
        }catch(SQLException ex){
        	logcat.error("Database full check failed - received exception");
            
            try
            {
                reportSQLException(ex, true, false);
            }
            catch (DBSqlException e)
            {
            }
            isVpnDbfull=false;	
        }
        
       try {
    	   // The commit ends the read transaction held by both count queries before the connection
    	   // goes back through safeClose.
    	   con.commit();
    	   
       } catch (SQLException ex) {
           reportSQLException(ex);
       } finally {
           safeClose(rs, null, con);
       }
    }
    
    /** 
     * Sets the DBfull flags to the passed value.
     *    
     * @param isDBFullFlag
     */
    public void changeDBFullFlag(boolean isDBFullFlag){
    	// The error-printed flags are left as they are, so a suppressed overflow message stays
    	// suppressed after this call.
    	isSubsDbfull = isDBFullFlag;
        isVpnDbfull = isDBFullFlag;
    }
    
    /**
     * Sets the DBfull flag for Subscribers to the passed value
     * and resets the error-printed flag.
     * @param isSubsDBFullFlag
     */
    public void changeSubsDBFullFlag(boolean isSubsDBFullFlag){
        isSubsDbfull = isSubsDBFullFlag;
        // Clearing this lets the next checkIfDBFull log an overflow again.
        isErrorPrintedSubs=false;
    }
    
    public Object[] getElementByName(String name){
    	ResultSet rs = null;
    	SmDbConnection con = null;
    	List toAddObject = new ArrayList();
    	try{
    		con= conPool.get();
    		// Only column 1 of each row is collected, so the returned array holds one string per
    		// matching row and is empty when nothing matches.
    		rs = con.getSubscriberByName(name);
    		while (rs.next()) {
        		toAddObject.add(rs.getString(1));
        	}
    		con.commit();
    		return toAddObject.toArray();
    	} catch(SQLException e) {
    		// The exception is logged without its detail and is not passed to reportSQLException,
    		// unlike the other methods; callers just get null.
    		logcat.error("SQL Exception ");
    		return null;
    	} finally{
    		safeClose(rs, null, con);
    	}
    }
    
    /**
     * Sets the DBfull flag for Vpns to the passed value
     * and resets the error-printed flag.
     * @param isVpnDBFullFlag
     */
    public void changeVpnDBFullFlag(boolean isVpnDBFullFlag){
    	isVpnDbfull = isVpnDBFullFlag; 
        // Clearing this lets the next checkIfDBFull log a VPN overflow again.
        isErrorPrintedVpns=false;
    }
    
    public void setAddOnPackageEnabled(boolean addOnPackage){
    	addOnPackageEnabled=addOnPackage;
    }
  
}
