package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);


    protected boolean dataStoreLevelLockIsOn = false;
    protected SmDbConnectionPool conPool;
    protected SmDbConnectionPool timelyOpConPool;
    private HashMap seNamesMap = new HashMap();

    static String urlPrefix = "jdbc:timesten:direct:";

    static int timeBetweenCompactsInMillis = 1000;
    static int dataBlocksToCompact = 5;
    static int maxSubscriberSearchSize = 1000;
    
    protected interface CachedEntity {
        public String getEntityName();
        public void lockIndexCreation();
        public void unlockIndexCreation();
        public Object removeFromCache(String name);
    }

     /**
      * Mappings are checked only when they add to existing ones; a replacing set of mappings is
      * accepted as given.
      */
     private final void checkMappingsValidity(String name, BooleanContainer isTunneledIpExist, BooleanContainer isIpExist, DataRepository.SubscriberMappingsData newMappings, boolean additiveMappings) throws SubscriberMappingException {
        if (!additiveMappings) {
            return;
        }
        // A subscriber may hold plain IP mappings or tunneled IP mappings, never both, so adding
        // the other kind is rejected.
        if (isIpExist.getValue() && newMappings.hasTunneledIpMappings()) {
            throw new SubscriberMappingException("Illigal IP mapping: subscriber " + name + " is already mapped to a tunneled IP address");
        }
        if (isTunneledIpExist.getValue() && newMappings.hasIpMappings()) {
            throw new SubscriberMappingException("Illigal tunneled IP address mapping: subscriber " + name + " is already mapped to none-tunneled IP address");
        }
    }

    protected void reportSQLWarning(SQLWarning ex) {
        if (TimesTenErrors.isCriticalWarning(ex)) {
            // The critical-path dump is guarded so that a failure while reporting cannot escape
            // from the reporting code itself.
            try {
                SqlInfoDumper.reportSQLWarning(ex, logcat, true);
            } catch (Throwable t) {
                logcat.error(t, t);
            } // Just in case something bad happen while trying to report an error.
        } else {
            SqlInfoDumper.reportSQLWarning(ex, logcat, false);
        }

    }
    public void reportSQLException(SQLException ex) {
        reportSQLException(ex, true);

    }

    public void reportSQLException(SQLException ex, boolean isCritical) {
        reportSQLException(ex, isCritical,false);
    }

    /**
     * When isCritical is false, even a critical error is logged on the non-critical path. With
     * throwException set, the exception is rethrown wrapped after logging.
     */
    public void reportSQLException(SQLException ex, boolean isCritical, boolean throwException) throws DBSqlException {
        if (isCritical && TimesTenErrors.isCriticalError(ex)) {
            try {
                SqlInfoDumper.reportSQLException(ex, logcat, true);
            } catch (Throwable t) {
                logcat.error(t, t);
            } // Just in case something bad happen while trying to report an error.
        } else {
            SqlInfoDumper.reportSQLException(ex, logcat, false);
        }
        if(throwException) {
            throw new DBSqlException(ex);
        }
    }

    public void safeResourcesClose(ResultSet rs, Statement stmnt, BaseDBConnection con) {
        safeClose(rs,stmnt,(SmDbConnection)con.getConnection());
    }

    public void safeResourcesClose(ResultSet rs, Statement stmnt, SmDbConnection con) {
        safeClose(rs,stmnt,con);
    }

    public void safeClose(ResultSet rs, Statement stmnt, SmDbConnection con) {
        safeClose (rs, stmnt, con, -1); // No need to change transaction isolation here
    }
    /**
     * A level of -1 means the isolation level is left as it is. After the resources are released,
     * the connection goes back to the pool it came from, chosen by its pool type.
     */
    protected void safeClose(ResultSet rs, Statement stmnt, SmDbConnection con, int oldTransactionIsolationLevel) {

       safeCloseNoPoolReturn(rs, stmnt, con, oldTransactionIsolationLevel);

        if (con != null) {
            // pool type 0 is the regular pool, anything else the timely operations pool
            if(con.getPoolType()==0) {
               if (conPool != null) conPool.put(con);
            }
            else {
               if(timelyOpConPool != null)  timelyOpConPool.put(con);
            }
        }
    }

    
    public void safeResourcesCloseNoPoolReturn(ResultSet rs, Statement stmnt, BaseDBConnection con,int oldTransactionIsolationLevel) {
        safeCloseNoPoolReturn(rs,stmnt,(SmDbConnection)con.getConnection(),oldTransactionIsolationLevel);
    }
    
    /**
     * Releases the result set and statement and settles the connection's transaction, but keeps
     * the connection out of the pool so the caller can go on using it. Close errors are only
     * logged at debug level, so cleanup continues past them.
     */
    public void safeCloseNoPoolReturn(ResultSet rs, Statement stmnt, SmDbConnection con,int oldTransactionIsolationLevel) {
        if (rs != null) {
            try {
                rs.close();

            } catch (SQLException e) {
                logcat.debug("error while closing result set", e);
            }
        }
        if (stmnt != null) {
            try {
                stmnt.close();
            } catch (SQLException e) {
                logcat.debug("error while closing statement", e);
            }
        }
        
        // Isolation is restored before any rollback below, so the connection leaves here at the
        // level the caller saved.
        if (oldTransactionIsolationLevel != -1) {
            try {
                con.getConnection().setTransactionIsolation(oldTransactionIsolationLevel);
            }
            catch (Exception exp) {
                logcat.error("Unable to change transaction insolation", exp);
            } 
        }

        if (con != null) {
            // An uncommitted connection is rolled back here. Names cached during that transaction
            // must be evicted first, or the caches would keep entries the database never stored.
            if(!con.committed) {
                if(logcat.isDebugEnabled()) {
                    try {
                        // The exception is thrown and caught only to get a stack trace into the
                        // debug log showing who left the transaction open.
                        throw new RuntimeException();
                    }
                    catch(RuntimeException e) {
                        logcat.debug("performing connection rollback ",e);
                    }
                }
                // cachedNames and cachedEntities are parallel lists, where entry i names the item
                // in cache i. They are purged only when their sizes match, so a mismatched pair
                // never evicts the wrong name.
                if(con.cachedEntities != null && con.cachedNames != null && con.cachedEntities.size() == con.cachedNames.size() ) {
                    int conCachedEntitiesSize = con.cachedEntities.size();
                    String name = null;
                    CachedEntity cache = null;
                    boolean isDebugEnabled = logcat.isDebugEnabled();
                    for(int i = 0; i  < conCachedEntitiesSize;i++) {
                        name = (String)con.cachedNames.get(i);
                        cache = (CachedEntity)con.cachedEntities.get(i);
                        if(isDebugEnabled) logcat.debug("Removing "+name+" from cache "+cache.getEntityName());
                        cache.removeFromCache(name);
                    }
                }
                con.rollback();
                // Marking the connection committed stops a later close from rolling it back a
                // second time.
                con.committed =true;
            }
            // Index-creation locks are released whether or not a rollback happened. The lists are
            // then cleared so the next user of the connection starts empty.
            if(con.cachedEntities != null) {
                int conCachedEntitiesSize = con.cachedEntities.size();
                CachedEntity cache = null;

                for(int i = 0; i  < conCachedEntitiesSize;i++) {
                    cache = (CachedEntity)con.cachedEntities.get(i);
                    cache.unlockIndexCreation();
                }
                con.cachedEntities =null;
                con.cachedNames = null;
            }
        }
    }

    public static void timesTenInstallationErrorMessage(String _urlPrefix, String _dsn) {
        timesTenInstallationErrorMessage(logcat, _urlPrefix, _dsn);
    }

    static void timesTenInstallationErrorMessage(Logger _logcat, String _urlPrefix, String _dsn) {
        _logcat.error("****************************************                       ");
        _logcat.error("* Failure in setting up TimesTen DB at URL " + _urlPrefix + _dsn + "   ");
        _logcat.error("*                                                              ");
        _logcat.error("* Please verify that:                                          ");
        _logcat.error("* - TimesTen is properly installed on this station             ");
        _logcat.error("* - Data Service Name (DSN) '" + _dsn + "' is properly setup  ");
        _logcat.error("* - Tables are created correctly                              ");
        _logcat.error("*                                                              ");
        _logcat.error("****************************************                       ");
    }

    /**
     * Runs ttCompactTS on its own direct connection, outside the pools, about once every
     * timeBetweenCompactsInMillis (1000 ms), compacting dataBlocksToCompact (5) blocks per call.
     */
    class CompactThread extends Thread {

        /**
         * notifyAll wakes the thread out of its wait, so it stops without waiting out the rest of
         * the interval.
         */
        protected synchronized void stopCompactThread() {
            stopExecution = true;
            this.notifyAll();
        }
        
        String dsnToCheckpoint;
        
        CompactThread(String name,String _dsn) {
            super(name);
            dsnToCheckpoint =_dsn;
        }

        @Override
        public void run() {

            Connection con = null;
            Statement cStmt = null;
            try {
                con = DriverManager.getConnection(urlPrefix + dsnToCheckpoint);
                cStmt = con.createStatement();
                DataRepositoryTimesTenImpl.this.reportSQLWarning(con.getWarnings());
                // Errors inside one iteration are logged and the loop goes on. Only a failure to
                // open the connection ends the thread early.
                while(!stopExecution) {
                    try{
                        
                        synchronized(this) {
                            try {
                            this.wait(timeBetweenCompactsInMillis);
                            }
                            catch(Exception e) {
                                if (logcat.isDebugEnabled())
                                    logCat.debug(e,e);
                            }
                        }
                        // Compaction is skipped while the whole data store is locked. The loop
                        // keeps polling and resumes once the lock is off.
                        if(!dataStoreLevelLockIsOn) {
                            
                            cStmt.execute("{CALL ttCompactTS ("+dataBlocksToCompact+") }");
                        }
                        else {
                            if(logcat.isDebugEnabled()) logCat.debug("Compact skipped because the data-store is locked");
                        }
                    } catch (SQLException t) {
                        logCat.error("Error during the run of the checkpoints thread, conPool size=" + conPool.getNumberOfIdleConnections());
                        reportSQLException(t);
                    } catch (Throwable t) {
                        logCat.error("Error during the run of the checkpoints thread", t);
                    }
                }
            } catch (SQLException t) {
                logCat.error("Error in checkpoints thread, conPool size=" + conPool.getNumberOfIdleConnections());
                reportSQLException(t);
            } catch (Throwable t) {
                logCat.error("Error in checkpoints thread", t);
            } finally {
                // A null connection makes safeClose close only the statement; this connection is
                // closed directly below because it never came from a pool.
                safeClose(null, cStmt, null);
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) {
                        if (logcat.isDebugEnabled()) logCat.debug("error while closing statement", e);
                    }
                }
            }

        }
        private Logger logCat = Logger.getLogger(CompactThread.class);
        boolean stopExecution = false;
    }

   public void addSE(String seName) {
        try {
            getSEIndex(seName,true);
        } catch (SQLException ex) {
            reportSQLException(ex,true);
        }
    }

    private void addSE(SmDbConnection con,String seName) {
        try {
            getSEIndex(con,seName,true);
        } catch (SQLException ex) {
            reportSQLException(ex,true);
        }
    }

   public void addDomain(String domainName) {
        try { 
            getDomainIndex(domainName,true); 
        } 
        catch (SQLException ex) {
            reportSQLException(ex,true);
        }
    }

    private void addDomain(SmDbConnection con,String domainName) {
        try { 
            getDomainIndex(con,domainName,true); 
        } 
        catch (SQLException ex) {
            reportSQLException(ex,true);
        }
    }
    
    /**
     * Gives seName a free index in 0..255. A known SCE keeps its old index under the name seName +
     * ".prev" and gets a fresh one. Returns false when every slot is taken or on SQL failure.
     */
    public boolean allocateNewSEIndex(String seName)  {
        SmDbConnection con = conPool.get();
        Statement stmt=null;
        try {
            // seNamesMap maps both ways (Short index to name, and name to Short index). It is
            // locked for the whole lookup, allocation and update so two callers cannot take the
            // same slot.
            synchronized(seNamesMap) {
                short index = getSEIndex(con,seName,false);
                short prevIndex = getSEPreviousIndex(con,seName,false);
                boolean isDebugEnabled = logcat.isDebugEnabled();
                if (isDebugEnabled) logcat.debug("allocateNewSEIndex init: index -  " + index + " prev index - " + prevIndex);
                boolean newSE=false;
                if (index == -1 ) newSE = true;
                // A leftover ".prev" entry means an earlier re-allocation never finished. Its rows
                // are moved to the current index first, freeing that slot before a new one is
                // picked.
                if (prevIndex != -1) {
                    logcat.warn("Going to release inconsistent SCE index: "+seName+'('+prevIndex+')');
                    internalReleaseInconsistentSEIndex(con, seName, index, prevIndex);
                }
                boolean found = false;
                // Byte.MAX_VALUE * 2 + 1 is 255, so slots 0 through 255 are scanned, 256 in all.
                // The loop ends after the first free slot because found is then true.
                for (short i=0;!found && i <= Byte.MAX_VALUE * 2 + 1;++i) {
                    if (!seNamesMap.containsKey(new Short(i))) {
                        // found an empty slot
                        prevIndex = index; // store previous index
                        index = i; // update current index
                        if (!found) found = true;
                    }
                }
                if (found) {
                    if (isDebugEnabled) logcat.debug("AllocateNewSEIndex going to allocate index "+index+" to SCE "+seName);
                    stmt = con.createStatement();
                    // The rename comes before the insert so that, once committed, the old index
                    // stays reachable under ".prev" while the name points at the new one.
                    if (!newSE) {
                        con.updateSEName(seName + ".prev", prevIndex);
                        if (isDebugEnabled) logcat.debug("Updated SCE name from "+seName+" to "+seName+".prev"+"( "+prevIndex+')');
                    }
                    con.insertIndex(3, seName, index);
                    if (isDebugEnabled) logcat.debug("Inserted SCE with name "+seName+" and index "+index);
                    con.commit();
                    // The map is updated only after the commit succeeds, so it never lists an
                    // index the database lacks.
                    seNamesMap.put(new Short(index),seName);
                    seNamesMap.put(seName,new Short(index));
                    if (!newSE) {
                        seNamesMap.put(seName+".prev",new Short(prevIndex));
                    } else {
                        if (isDebugEnabled) logcat.debug("New SCE detected");
                    }
                } else {
                    logcat.fatal("out of SCE indices in the database !!!!!");
                    return false;
                }
                return true;
            }
        } catch (SQLException ex) {
            reportSQLException(ex,true);
            return false;
        } finally {
            safeClose(null, stmt, con);
        }
    }
    
    public void releaseInconsistentSEIndex(String name) {
        SmDbConnection con = conPool.get();
        try {
            short prevIndex = getSEPreviousIndex(con, name, false);
            short index = getSEIndex(con, name, false);
            internalReleaseInconsistentSEIndex(con, name, index, prevIndex);
        } catch (SQLException ex) {
            reportSQLException(ex);
        } finally {
            safeClose(null,null, con);
        }
    }


    /**
     * Moves every SE_LISTS row from prevIndex to index, then drops the ".prev" index row. It does
     * nothing but log when either index is negative.
     */
    private void internalReleaseInconsistentSEIndex(SmDbConnection con, String name, short index, short prevIndex) throws SQLException {
        if (prevIndex >= 0 && index >= 0) {
            synchronized(seNamesMap) {
                PreparedStatement stmnt = null;
                try {
                    stmnt = con.getConnection().prepareStatement("SELECT FIRST " + maxSubscriberSearchSize + " name_index FROM LORSAZA.SE_LISTS WHERE se_index=(?)");
                    stmnt.setInt(1,(int)prevIndex);
                    boolean found = true; // set to true to start the loop
                    // Rows are fetched in batches of maxSubscriberSearchSize (1000), committing
                    // after each batch. The loop repeats until a query returns nothing, which
                    // relies on each moved row no longer matching prevIndex.
                    while (found) {
                        found = false;
                        ResultSet rs = null;
                        try {
                            rs = SmDbConnection.executeQuery(stmnt);
                            while (rs.next()) {
                                found = true;
                                int nameIndex = rs.getInt(1);

                                internalUpdateSENoFail(con, prevIndex, index, nameIndex);
                            }
                            con.commit();
                        } finally {
                            safeCloseNoPoolReturn(rs, null,con,-1);
                        }
                    }
                } finally {
                    safeCloseNoPoolReturn(null, stmnt, null,-1);
                }
                try {
                    int deleteValue = con.deleteSEIndex(name + ".prev", prevIndex);
                    if(logcat.isDebugEnabled()) logcat.debug(new StringBuilder("In internalReleaseInconsistentSEIndex(): ")
                        .append(deleteValue)
                        .append(" = con.deleteSEIndex(")
                        .append(name)
                        .append(".prev")
                        .append(',')
                        .append(prevIndex)
                        .append(')')
                        .toString());
                    con.commit();
                } finally {
                    safeCloseNoPoolReturn(null, null,con,-1);
                }
                // Both directions of the ".prev" mapping are dropped so the slot can be allocated
                // again.
                seNamesMap.remove(name + ".prev");
                seNamesMap.remove(new Short(prevIndex));
            }
        } else {
            logcat.error("internalReleaseInconsistentSEIndex: use of invalid indexes: " + index + ' ' + prevIndex);
        }
    }

    /**
     * The mode from getIgnoreLogoutNotification decides the timestamp. Mode 0 carries over the
     * last requested time of the old row when one exists. Modes 1 and 2 use the current time. Any
     * other value changes nothing.
     */
    public void internalUpdateSENoFail(SmDbConnection con, short prevIndex, short seIndex, long nameIndex) {
        ResultSet rs = null;
        long timestamp = System.currentTimeMillis();
        int selist_pullupdate = SmmMbean.getIgnoreLogoutNotification();
        if(selist_pullupdate == 0)  { 
            try {
                rs = con.getLastRequestedSeTimestamp(prevIndex, nameIndex); 
                if(rs.next()) {
                    Timestamp tmp = rs.getTimestamp(1); 
                    if(tmp != null) {
                        timestamp = tmp.getTime();
                    } 
                    //delete the update if the prev index and nameIndex tuple is found
                    con.deleteSE(prevIndex, nameIndex);
                } 
                
            }
            catch (SQLException e) {
                reportSQLException(e);
            }
            finally {
                safeClose(rs, null, null);
            }
            // The insert runs even if the lookup failed, so the name stays attached to the new
            // index.
            internalInsertSENoFail(con, seIndex, nameIndex, timestamp);
        }
        else if (selist_pullupdate == 1 || selist_pullupdate == 2)  { 
            try {
                rs = con.getLastRequestedSeTimestamp(prevIndex, nameIndex);
                if(rs.next()) {
                //delete the update if the prev index and nameIndex tuple is found
                con.deleteSE(prevIndex, nameIndex);
                } 
                
            }
            catch (SQLException e) {
                reportSQLException(e);
            }
            finally {
                safeClose(rs, null, null);
            }

            internalInsertSENoFail(con, seIndex, nameIndex, timestamp);
        }
        

    }
    
    public void deletePreviousSEIndexEntries(String name) {
        SmDbConnection con = conPool.get();
        try {
            internalDeletePreviousSEIndexEntries(con, name);
        } finally {
            safeClose(null,null,con);
        }
    }
    
    /**
     * Drops every SE_LISTS row under the previous index together with its ".prev" index row,
     * committing once. This does nothing when there is no previous index or no current one.
     */
    private void internalDeletePreviousSEIndexEntries(SmDbConnection con, String name) {

        Statement stmt =null;
        try {
            synchronized(seNamesMap) { 
                short prevIndex = getSEPreviousIndex(con,name,false);
                if (prevIndex < 0) return; // if no previous index, return immidiately
                    // there is no previous index, so no entries will be found anyway
                short index = getSEIndex(con, name, false); // get current index

                if (index < 0) {
                    logcat.warn("deletePreviousSEIndexEntries called but no index for this SCE "+name);
                    return; // Should never happen (index should be valid)
                        // but we protect against it anyway.
                }
                boolean isDebugEnabled = logcat.isDebugEnabled();
                if (isDebugEnabled) logcat.debug("deletePreviousSEIndexEntries: index - " + index + " prev - " + prevIndex);
                stmt = con.createStatement();

                stmt.executeUpdate("DELETE FROM lorsaza.se_lists WHERE se_index = "+prevIndex);
                if (isDebugEnabled) logcat.debug("deletePreviousSEIndexEntries: going to delete se index from se_indices table ("
                    +prevIndex+", "+name+".prev)");
                con.deleteSEIndex(name + ".prev", prevIndex);
                con.commit();
                if (isDebugEnabled) logcat.debug("deletePreviousSEIndexEntries: removing "
                        +name+".prev from the map");
                // The map entries are removed only after the commit, matching the database state.
                seNamesMap.remove(new Short(prevIndex));
                seNamesMap.remove(name+".prev");
            }
        } catch (SQLException ex) {
            reportSQLException(ex,true);
        } finally {
            safeClose(null,stmt, null);
        }
    }

}
