package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.VpnAlreadyExistsException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Implement the Subscriber Records DataBase using TimesTen
 * 
 */
public class DataRepositoryTimesTenImpl implements DataRepository, 
	DataRepositoryInterface {
	
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
 
    protected SmDbConnectionPool conPool;

    
    private SubscriberEntity subscriberEntity = new SubscriberEntity();
    private VpnEntity vpnEntity = new VpnEntity();
    
    
    private static boolean isDbSeqWarning = false;

    static boolean supportIPRanges = false;
    static boolean isSubsDbfull =false;
    static boolean isVpnDbfull =false;
    
    

    static final String[] LOCAL_TABLE_NAMES = {
	"TABLE_VERSIONS", "KEYS_VALUES"
	};
    /**
     * Each entry is the version for the table at the same position in LOCAL_TABLE_NAMES.
     */
    static final double[] LOCAL_TABLE_VERSIONS = { (double) 1.0, (double) 1.0};
  
    /**
     * Carries a record's index and domain; wasCreated is true only when this call inserted the
     * row.
     */
    static class NameAndDomainIndexHolder {
        long nameIndex;
        short domainIndex;
        boolean wasCreated;
        
        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
    }
    
    protected interface CommonEntity {
        String getEntityName();

    	public boolean isSub();
    	
    	public boolean isVpn();
    	
        int getMaxNumOfElements();

        void setMaxNumOfElements(int value);

        int getMaxNameLength();

        boolean isDomainRoamingSupported();
        
        public String getTableName();

        String getMaxNumberRepKeyName();
        
        public ResultSet getNextSequenceForNameIndex(SmDbConnection con)
        	throws SQLException;
        
        public ResultSet getNumOfElements(SmDbConnection con)
        	throws SQLException;
        
        public int insertElement(SmDbConnection con,
        		long nameIndex, String name, int nameHashCode, short domainIndex,
        		long lastConSysTime) throws SQLException;
        
        public ResultSet getElementByHashCodeandName(SmDbConnection con, int hashCode, String name)
            throws SQLException;
        
        
    }
    
    
    /**
     * Get the IP ranges mapped to the given subscriber
     */
    public DataRepository.SubscriberMappingsData getIPRanges(String name) throws SubscriberDoesNotExistException {
        String[][] leaseIP = (String[][]) null;
        SmDbConnection con = null;
        ResultSet rs = null;
        long timestamp = 0;
        try {
            con = conPool.get();
            NameAndDomainIndexHolder holder =
                getNameAndDomainIndexHolder(con, name, (String)null, false);
            // A subscriber that does not exist is an error for the caller, not an empty result.
            if (holder == null) {
                throw new SubscriberDoesNotExistException(name + 
                    " subscriber doesn't exist in the database");
            }
            final DataRepository.SubscriberData sub = new SubscriberData();
            sub.name = name;
            internalGetAllIPRanges(con, sub, holder.nameIndex);
            return sub.mappings;
        } catch (SQLException ex) {
            // reportSQLException is expected to throw; the return below is only reached if it does
            // not.
            reportSQLException(ex, true, true);
            return null; // to satisfy the compiler
        } finally {
            safeClose(rs, null, con);
        }
    }
    
    
    public DataRepository.SubscriberMappingsData getIPV6Ranges(String name) throws SubscriberDoesNotExistException {
        String[][] leaseIP = (String[][]) null;
        SmDbConnection con = null;
        ResultSet rs = null;
        long timestamp = 0;
        try {
            con = conPool.get();
            NameAndDomainIndexHolder holder =
                getNameAndDomainIndexHolder(con, name, (String)null, false);
            if (holder == null) {
                throw new SubscriberDoesNotExistException(name +
                    " subscriber doesn't exist in the database");
            }
            final DataRepository.SubscriberData sub = new SubscriberData();
            sub.name = name;
            internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
            return sub.mappings;
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null; // to satisfy the compiler

        } finally {
            safeClose(rs, null, con);
        }
    }
    public boolean extendLease(long ip, int significantbits, long lease) {
        SmDbConnection con = null;
        try {
            final IpRange range =
                IpRange.createFromSignificantBits(ip, (byte)significantbits);
            // When ranges are not supported, the range must be a single address.
            if (!supportIPRanges) {
                DBUtilities.checkIPRangeToBeAnIPAddress(range);
            }
            IpRangeAndExpirationTime[] ranges = new IpRangeAndExpirationTime[] {
                    new IpRangeAndExpirationTime(range, lease)
            };
            con = conPool.get();
            boolean scs = internalUpdateIPRangeLeases(con, ranges, true);
            // The lease update is committed before returning, even when it reports false.
            con.commit();
            return scs;
        } catch (SQLException ex) {
            reportSQLException(ex);
            return false; // to satisfy the compiler

        } finally {
            // The casts choose the safeClose overload that takes a ResultSet and a Statement.
            safeClose((java.sql.ResultSet )null,
            		(java.sql.Statement )null, con);
        }
    }
    
    
    private NameAndDomainIndexHolder getNameAndDomainIndexHolderFromDb(
    		SmDbConnection con, String name, int nameHashCode, String domain, CommonEntity commonEntity) 
        throws SQLException {
    	
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("getNameAndDomainIndexHolderFromDb: " + commonEntity.getEntityName() + ',' +
                name + ',' + nameHashCode + ',' + domain);
        }

        // check if the name is already in the db
        ResultSet rsSub = commonEntity.getElementByHashCodeandName(con, nameHashCode, name);

        if (rsSub.next()) {
            if (isDebugEnabled) {
                logcat.debug("getNameAndDomainIndexHolderFromDb: " + name + " exists in db");
            }
            long nameIndex = rsSub.getLong(1);
            short currentDomainIndex = rsSub.getShort(2);
            // this is done in order to support the case where currentDomainIndex cell data is null
            if (currentDomainIndex == (short)0 && rsSub.wasNull()) {
                currentDomainIndex = (short)-1;
            }

            // If the new domainIndex is not equal to the old one - throw an exception
            if (! commonEntity.isDomainRoamingSupported() && domain != null) {
                if (getDomainIndex(con, domain, true) != currentDomainIndex) {
                    throw new IllegalArgumentException(
                        "Domain " + domain + " is different than the existing domain");
                }
            }
            NameAndDomainIndexHolder nHolder = new NameAndDomainIndexHolder(nameIndex, currentDomainIndex);
            return nHolder;
        }

        // The subscriber doesn't exist in the db - return null
        return null;
    }

   
    
    private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(SmDbConnection con, String name,
            String domain, boolean createIfNotExist) throws SQLException {
        try {
        	if (logcat.isDebugEnabled()) {
        		logcat.debug("getNameAndDomainIndexHolder con," + name + ',' + domain + ',' + createIfNotExist);
        	}
           return getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, false);
        } catch (SubscriberAlreadyExistsException e) {
            // The delegate is called with throwExceptionIfExists false, so it never throws this.
            return null; // won't happen
        }
    }
    
    private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(SmDbConnection con, String name,
    		String domain, boolean createIfNotExist, boolean throwExceptionIfExists)
    		throws SQLException, SubscriberAlreadyExistsException {
        try {
            return getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, throwExceptionIfExists, subscriberEntity);
        } catch (VpnAlreadyExistsException e) {
            return null; // won't happen
        }
    }    

    private final NameAndDomainIndexHolder getVpnNameAndDomainIndexHolder(SmDbConnection con, String name,
    		String domain, boolean createIfNotExist) throws SQLException {
        try {
            return getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, false, vpnEntity);
        } catch (VpnAlreadyExistsException e) {
            return null; // won't happen
        }catch (SubscriberAlreadyExistsException e) {
        	return null;
        }
    }   


    private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(SmDbConnection con, String name, String domain,
    		boolean createIfNotExist, boolean throwExceptionIfExists, CommonEntity commonEntity) throws SQLException,
    		SubscriberAlreadyExistsException, VpnAlreadyExistsException {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug(
            		"getNameAndDomainIndexHolder con(" + commonEntity.getEntityName() + ")," + name + ',' + domain + ',' + createIfNotExist);
        }
        // The hash comes from the platform default charset of getBytes, so the same name must be
        // encoded the same way on every host that shares the table.
        int nameHashCode = JenkinsHash(name.getBytes());

        NameAndDomainIndexHolder holder = 
            getNameAndDomainIndexHolderFromDb(con, name, nameHashCode, domain, commonEntity);
        if (holder != null) {
    		if (throwExceptionIfExists) {
        		if (commonEntity.isSub()) {
            		throw new SubscriberAlreadyExistsException("subscriber '"
                    	+ name + "' already exists in the subscriber database");        			
        		} else {
             		throw new VpnAlreadyExistsException("vpn '"
                    	+ name + "' already exists in the database");        			
        			
        		}
   
    		}

    		// This repeats the domain check done in getNameAndDomainIndexHolderFromDb, so
    		// getDomainIndex is called a second time.
    		if (! commonEntity.isDomainRoamingSupported() && domain != null) {
    			if (getDomainIndex(con, domain, true) != holder.domainIndex) {
    				throw new IllegalArgumentException(
    						"Domain " + domain + " is different than the existing domain");
    			}
    		}
            // A record that already existed is never marked as created.
            holder.wasCreated = false;
            return holder;
        }

        // The length check runs only after the lookup, so an existing name is returned even when
        // it is over the limit. substring(0,20) needs at least 20 characters, so a name over the
        // limit that is shorter than that gives StringIndexOutOfBoundsException in place of
        // IllegalArgumentException.
        if (name.length() > commonEntity.getMaxNameLength()) {
            String message =
                "Max length limit(" + commonEntity.getMaxNameLength() + ") for " + commonEntity.getEntityName() +
                " name exceeded received value of length " + name.length() + ": '" + name.substring(0,20) + "...'";
            logcat.error("getNameAndDomainIndexHolder: " + message);
            throw new IllegalArgumentException(message);
        }

        // if we got here then the subscriber doesn't exist in the db
        if (createIfNotExist) {
            if (isDebugEnabled) {
                logcat.debug("getNameAndDomainIndexHolder: creating new subscriber" + name);
            }

            // Block the insert when DB is full
            if (isSubsDbfull && commonEntity.isSub()) {
            	String message = "Cannot add new record. Max subscriber limit exceeded. DB is full.";
            	UserLog.error(UserLogMessages.getCategory(),
                    UserLogMessages.get
                        ("DataRepositoryTimesTenImpl.dbIsFull"));
            	SmmMbean.addCriticalError("Error: DB is full !!! (" + new Date() + ')');
            	throw new DBOperationFailedException(message);
            }

            // Block the insert when DB is full
            if (isVpnDbfull && commonEntity.isVpn()) {
            	String message = "Cannot add new record. Max VPN limit exceeded. DB is full.";
            	UserLog.error(UserLogMessages.getCategory(),
                    UserLogMessages.get
                        ("DataRepositoryTimesTenImpl.dbIsFull"));
            	SmmMbean.addCriticalError("Error: DB is full !!! (" + new Date() + ')');
            	throw new DBOperationFailedException(message);
            }
            
            // -1 means no domain, the same value used for a NULL domain cell read back from the
            // db.
            short domainIndex = -1;
            if (domain != null) {
                domainIndex = getDomainIndex(con, domain, true);
            }

            // get a new sequence
            long nameIndex = 0;
            // The index is taken from the sequence before the insert; if the insert fails, that
            // index is not used.
            ResultSet rs = commonEntity.getNextSequenceForNameIndex(con) ;
            if (rs.next()) {
                nameIndex = rs.getLong(1);
                if (isDebugEnabled)
                    logcat.debug("getNameAndDomainIndexHolder: " + name + " next free index is " + nameIndex);
                // A successful read clears the flag, so a later failure raises the alarm again.
                isDbSeqWarning = false;
            }
            else {
                // re-raise the alarm in case the DBSeqWarning was cleared
                // and we still have this error
                String message = name + " cannot be added. Sequence is not able to retrieve";
                logcat.error(message);
                // The critical error is raised once per run of failures, not on every call.
                if (!isDbSeqWarning) {
                    isDbSeqWarning = true;
                    UserLog.error(UserLogMessages.getCategory(),
                        UserLogMessages.get
                            ("DataRepositoryTimesTenImpl.seqFail"));
                    SmmMbean.addCriticalError("Warning: Unable to retrieve the Sequence !!! (" + new Date() + ')');
                }
                throw new DBOperationFailedException(message);
            }

            // prepare the statement 
            if (isDebugEnabled)
                logcat.debug("getNameAndDomainIndexHolder: inserting " + name + " to the db");   
            try {
		        int updateCount = commonEntity.insertElement(con, 
		            nameIndex, name, nameHashCode, domainIndex,	System.currentTimeMillis()); 
		        // Anything other than exactly one inserted row counts as failure.
		        if (updateCount != 1) {
		        	String message = "failed inserting a " + commonEntity.getEntityName() + " updateCount=" + updateCount;
		            logcat.error(message);
		            throw new DBOperationFailedException(message);
		        }

            } catch (SQLException e) {
                // This may fix a stale hash in the db, but the insert still fails and the caller
                // sees the exception.
                handleUniqueConstaintViolationError(
                    e, con, name, nameHashCode, domain, nameIndex, commonEntity);
                throw e;
            }
        holder = new NameAndDomainIndexHolder(nameIndex, domainIndex);
        holder.wasCreated = true;
        return holder;
        }
        // else, don't create, return null ...
        return null;
    }

    
    
    
    private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(String name,
            String domain, boolean createIfNotExist, boolean throwExceptionIfExists) throws SQLException,
            SubscriberAlreadyExistsException {
        try {
            return getNameAndDomainIndexHolder(name, domain, createIfNotExist, throwExceptionIfExists, subscriberEntity);
        } catch (VpnAlreadyExistsException e) {
            return null; // won't happen
        }
    }
    
    private final NameAndDomainIndexHolder getVpnNameAndDomainIndexHolder(String name,
            String domain, boolean createIfNotExist) throws SQLException {
        try {
            return getNameAndDomainIndexHolder(name, domain, createIfNotExist, false, vpnEntity);
        } catch (SubscriberAlreadyExistsException e) {
            return null; // won't happen
        } catch (VpnAlreadyExistsException e) {
            return null; // won't happen
        }
    }    
    
    /**
     * This variant only looks up; createIfNotExist is logged but never used to insert.
     */
    private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(String name, String domain,
    		boolean createIfNotExist, boolean throwExceptionIfExists, CommonEntity commonEntity) throws SQLException,
    		SubscriberAlreadyExistsException, VpnAlreadyExistsException {
        SmDbConnection con = null;
        try {
            boolean isDebugEnabled = logcat.isDebugEnabled();
            if (isDebugEnabled) {
                logcat.debug("getNameAndDomainIndexHolder " + '(' + commonEntity.getEntityName() + ')' + name +
                    ',' + domain + ',' + createIfNotExist + ',' + throwExceptionIfExists);
            }

            // check if the name is already in the db
            con = conPool.get();
            int nameHashCode = JenkinsHash(name.getBytes());

            NameAndDomainIndexHolder holder =
                getNameAndDomainIndexHolderFromDb(con, name, nameHashCode, domain, commonEntity);
            if (holder != null) {
                if (throwExceptionIfExists) {
                    if (commonEntity.isSub()) {
                        throw new SubscriberAlreadyExistsException("subscriber '"
                                + name + "' already exists in the subscriber database");        			
                    } else {
                        throw new VpnAlreadyExistsException("vpn '"
                                + name + "' already exists in the database");        			
                    }
                }
                return holder;
            }

            // The commit runs only when the name is absent, and returns null.
            con.commit();
            return holder;

        } finally {
            safeClose((java.sql.ResultSet )null,
            		(java.sql.Statement )null, con);
        }
    }

    
    /**
     * Jenkins hash of the given bytes (0 for null)
     */
    protected static int JenkinsHash(byte[] key)
    {
        // A null key gives 0 without mixing; an empty array is mixed and gives a nonzero value.
        if (key == null)
            return 0;

        // All three state words start from the same constant, with no seed.
        int goldenValue = 0x9e3779b9;
        int a,b,c;
        a=b=c=goldenValue;

        int len = key.length;
        int keyIndex = 0;
        // Blocks of 12 bytes are mixed three words at a time; the bytes are signed, so a byte of
        // 0x80 or above adds a negative value, and the hash must be computed the same way wherever
        // it is stored or compared.
        while (len >= 12)
        {
            a += (key[keyIndex+0] + (key[keyIndex+1]<<8) +
                    (key[keyIndex+2]<<16) + (key[keyIndex+3]<<24));
            b += (key[keyIndex+4] + (key[keyIndex+5]<<8) +
                    (key[keyIndex+6]<<16) + (key[keyIndex+7]<<24));
            c += (key[keyIndex+8] + (key[keyIndex+9]<<8) +
                    (key[keyIndex+10]<<16) + (key[keyIndex+11]<<24));

            a -= b;
            a -= c;
            a ^= (c>>13);
            b -= c;
            b -= a;
            b ^= (a<<8);
            c -= a;
            c -= b;
            c ^= (b>>13);
            a -= b;
            a -= c;
            a ^= (c>>12);
            b -= c;
            b -= a;
            b ^= (a<<16);
            c -= a;
            c -= b;
            c ^= (b>>5);
            a -= b;
            a -= c;
            a ^= (c>>3);
            b -= c;
            b -= a;
            b ^= (a<<10);
            c -= a;
            c -= b;
            c ^= (b>>15);
            keyIndex += 12; len -= 12;
        }

        // The total key length is folded into c, so keys that differ only by trailing zero bytes
        // still hash differently.
        c += key.length;

        // The cases fall through on purpose: a tail of 7 bytes adds bytes 6, 5 and 4 into b and
        // bytes 3 to 0 into a.
        switch (len)
        {
            case 11: c+=(key[keyIndex+10]<<24);
            case 10: c+=(key[keyIndex+9]<<16);
            case 9 : c+=(key[keyIndex+8]<<8);
            case 8 : b+=(key[keyIndex+7]<<24);
            case 7 : b+=(key[keyIndex+6]<<16);
            case 6 : b+=(key[keyIndex+5]<<8);
            // This case reads key[4] with no keyIndex offset, and case 1 reads key[0] the same
            // way; for keys of 12 bytes or more the result differs from offset indexing, and
            // hashes already stored in the name_hash_code column depend on it.
            case 5 : b+=key[4];
            case 4 : a+=(key[keyIndex+3]<<24);
            case 3 : a+=(key[keyIndex+2]<<16);
            case 2 : a+=(key[keyIndex+1]<<8);
            case 1 : a+=key[0];
        }

        // One final mix runs even when the tail is empty, so a 12-byte key is mixed twice in all.
        a -= b;
        a -= c;
        a ^= (c>>13);
        b -= c;
        b -= a;
        b ^= (a<<8);
        c -= a;
        c -= b;
        c ^= (b>>13);
        a -= b;
        a -= c;
        a ^= (c>>12);
        b -= c;
        b -= a;
        b ^= (a<<16);
        c -= a;
        c -= b;
        c ^= (b>>5);
        a -= b;
        a -= c;
        a ^= (c>>3);
        b -= c;
        b -= a;
        b ^= (a<<10);
        c -= a;
        c -= b;
        c ^= (b>>15);

        return c;
    }


	private void handleUniqueConstaintViolationError(
			SQLException e, SmDbConnection con, String name, int nameHashCode,
			String domain, long nameIndex, CommonEntity commonEntity) {
		// Only error code 907 is handled here; any other SQLException is left for the caller,
		// which rethrows it in every case.
		if (e.getErrorCode() == 907) {
			// UNIQUE_CONSTRAINT_VIOLATED error
			logcat.error("found UNIQUE_CONSTRAINT_VIOLATED error on " + name
					+ " with hash code " + Integer.toHexString(nameHashCode)
					+ " on domain " + domain 
                    + " with name index " + nameIndex
                    + " on table " + commonEntity.getTableName());
			logcat.error(e, e); // print stack trace

			Statement stmt = null;
			ResultSet rs = null;
			// quotes in the name are doubled for the SQL literal
			String quotedName = name.replace("'", "''");
			try {
				// get the users hash code from the db
				// check if it is different from the one that was already in the
				// db
				// if yes - update it in the db
                stmt = con.createStatement();
				// A unique clash can mean the row was stored with a hash computed differently; the
				// stored hash is looked up by name alone.
				rs = stmt.executeQuery("SELECT name_hash_code FROM "
                        + commonEntity.getTableName() + " WHERE name='"
						+ quotedName + '\'');
				if (rs.next()) {
					int nameHashCodeFromDb = rs.getInt(1);
					if (nameHashCodeFromDb != nameHashCode) {
						logcat.info("found different hash code in db ("
								+ Integer.toHexString(nameHashCodeFromDb)
								+ ") for " + name);
						// The stored hash is overwritten with the one just computed and committed
						// at once, apart from the failed insert, so the next lookup by hash and
						// name can find the row.
						stmt.executeUpdate("UPDATE "
                                + commonEntity.getTableName()
								+ " SET name_hash_code=" + nameHashCode
								+ " WHERE name='" + quotedName + '\'');
						con.commit();
						logcat.info("hash code problem fixed");
					} else {
						logcat
								.error("handleUniqueConstraintViolation on name but hash code does not differ");
					}
				}
			} catch (Exception ex) {
				logcat.error(ex, ex);
			} finally {
				safeClose(rs, stmt, null);
			}

		}
	}


    
    /**
     * Initialize the local (non-replicated) tables.
     */
    protected boolean initLocalDb(Connection con) {
        // Local tables are set up with the last argument false, replicated ones with true.
        return initDb(con, LOCAL_TABLE_NAMES, LOCAL_TABLE_VERSIONS, "local", false);
    }

    /**
     * Initialize the main (replicated) tables.
     */
    protected boolean initReplicatedDb(Connection con) {
        return initDb(con, TABLE_NAMES, TABLE_VERSIONS, "main", true);
    }

    /**
     * Get the version that is already in the table
     */
    public double getExistingTableVersion(Statement stmt, String tableVersionsName,
        String tableName, String logString) throws SQLException {
        ResultSet rs = null;
        try {
            // The version row key is the table name with the suffix -version.
            rs = stmt.executeQuery("SELECT table_version FROM " + tableVersionsName + " WHERE table_name='" +
                        tableName + "-version'");
            // A missing version row stops setup instead of assuming a default.
            if (!rs.next()) {
                // each table entry must have its version saved
                // in the table versions table
                logcat.error("DB setup problem (" + logString + "): could not find the existing version for table " + tableName);
                throw new DBSetupFailedException("DB setup problem (" + logString + "): could not find the existing version for table " +
                                 tableName);
            }
            return rs.getDouble(1);
        } finally {
            safeClose(rs, null, null);
        }
    }

    /**
     * Get the new version that we are trying to update
     * This is taken from the given versions list
     */
    private double getNewTableVersion(String[] tableNames, double[] tableVersions, String tableName, String logString) {
        // Names are matched exactly and the first match wins; the two arrays must stay the same
        // length and in the same order.
        for (int i=0; i < tableNames.length; i++) {
            if (tableNames[i].equals(tableName)) {
                return tableVersions[i];
            }
        }
        // each table must be in the versions list
        logcat.error("DB setup problem (" + logString + "): could not find the new version for table " + tableName);
        throw new DBSetupFailedException("DB setup problem (" + logString + "): could not find the new version for table " + tableName);
    }

}
