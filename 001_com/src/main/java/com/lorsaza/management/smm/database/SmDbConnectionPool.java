/*
 * Keeps a blocking pool of SmDbConnection objects. add registers a new connection and raises
 * totalWorkers. get takes an idle connection, waiting if none is free, and marks it uncommitted;
 * put returns it. remove takes a connection out of the pool for good and lowers totalWorkers.
 * Every method that changes the pool synchronizes on it, and add and put wake waiters with
 * notifyAll. The counters record gets, waits and total wait time for reporting.
 */
package com.lorsaza.management.smm.database;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;

import org.apache.log4j.Logger;

class SmDbConnectionPool {
	private ArrayList idle;
	private long totalWait = 0;
	private int numberOfGets = 0;
	private long numberOfWaits = 0;
    private int totalWorkers = 0;

	SmDbConnectionPool() { idle = new ArrayList(); }

	public int getNumOfWorkers(){ return totalWorkers;}
	public long getNumberOfWaits(){ return numberOfWaits;}
	public long getNumberOfGets(){ return numberOfGets;}
	public long getTotalWaitTime(){ return totalWait;}
	public int getNumberOfIdleConnections(){ return idle.size();}

	public synchronized void add(SmDbConnection con) {
		idle.add(con);
        totalWorkers ++;
		notifyAll();
	}

	public synchronized SmDbConnection remove() {
        // Waits until at least one connection exists, then takes an idle one through get, which
        // may wait again until one is returned.
        while (totalWorkers == 0) {
            try {
                wait();
            } catch (InterruptedException ie) {}
        }
        SmDbConnection con = get();

		// Only when the transactions logger has debug enabled, a pending transaction is committed
		// before the connection leaves the pool; any failure is ignored.
		if(transactionLogcat.isDebugEnabled())
		{
			try{ con.commit();} // commit any pending transaction
			catch(Throwable t){}
		}

        totalWorkers--;
        return con;
	}

    public synchronized void put(SmDbConnection con) {
        // A connection returned uncommitted is logged as fatal with a stack trace, taken from an
        // exception that is thrown and caught on the spot. The connection is still accepted.
        if(!con.committed) {
            RuntimeException re = null;
            try{ throw new RuntimeException(); } catch(RuntimeException e) {re = e;}
            logcat.fatal("A connction was returned without being committed", re);
        }
    	// Putting the same connection back twice is rejected, because two later borrowers would
    	// then share one connection.
    	if(idle.indexOf(con)!=-1) throw new IllegalStateException("Connection already exists in the pool !");
    	logcat.debug("put "+(idle.size()+1)+" out of "+totalWorkers+" object "+con);
    	idle.add(con);
    	notifyAll();
    }

	public synchronized SmDbConnection get() {
			SmDbConnection con = get(0);
			if (transactionLogcat.isDebugEnabled())
				con.debugPrintTransactionID(transactionLogcat);

			return con;
	}

	/**
	 * A timeout of 0 waits indefinitely, as Object.wait(0) does. Otherwise the method returns null
	 * once timeout ms pass with nothing idle. Example: with timeout 500 and nothing returned for
	 * 500 ms, it returns null and counts one wait.
	 */
	public  synchronized SmDbConnection get(long timeout) {
		if(totalWorkers == 0) throw new RuntimeException("no connections to SM db in connections pool");
		numberOfGets ++;
        long startT = 0;
		while (idle.isEmpty()) {
            if(startT == 0) startT = System.currentTimeMillis();
            try {
                wait(timeout);
            } catch (InterruptedException ie) {}
            
            if(timeout!=0 && idle.isEmpty() && ((System.currentTimeMillis() - startT) >= timeout) )
            {
                logcat.info("no connection available in SmDbConnectionPool after "+(System.currentTimeMillis() - startT)+
                        " ms, returning null");
                numberOfWaits ++;
                return null;
            }
            // Checked again after each wake, since remove can drop the last connection while this
            // thread is waiting.
            if(totalWorkers == 0) throw new RuntimeException("no connections to SM db in connections pool");
        }
        if(startT != 0) {
            long t = System.currentTimeMillis() - startT;
            totalWait+=t;
            numberOfWaits ++;
        }
        SmDbConnection con = (SmDbConnection)idle.remove(0);
		logcat.debug("get "+(idle.size()+1)+" out of "+totalWorkers+" object "+con);
        // Cleared when the connection is lent; put checks it when the connection comes back.
        con.committed = false;
		return con;
    }

	/**
	 * Closes the idle connections first. It then waits for each lent connection to come back
	 * through put and closes it, returning once totalWorkers reaches 0. A connection that is never
	 * returned keeps this call blocked.
	 */
	public synchronized void closeConnections() {
		while(!idle.isEmpty())
		{
			SmDbConnection c = remove();
			try {
				c.close();
			}
			catch (SQLException e) {
				reportSQLException(e);
			}
		}
		while (totalWorkers != 0) {
			logcat.info("closeConnection: waiting for "+totalWorkers+" connections to become idle");
			while (idle.isEmpty()) {
				try {
					wait();
				} catch (InterruptedException ie) {}
			}
            SmDbConnection c = remove();
            try {
            	c.close();
            }
            catch (SQLException e) {
            	reportSQLException(e);
            }
		}
	}

	protected void reportSQLWarning(SQLWarning ex) {
		com.lorsaza.management.smm.database.SqlInfoDumper.reportSQLWarning(ex,logcat,false);
	}
	protected static void reportSQLException(SQLException ex) {
		com.lorsaza.management.smm.database.SqlInfoDumper.reportSQLException(ex,logcat,false);
	}

	private static Logger logcat = Logger.getLogger(SmDbConnectionPool.class);
	private static Logger transactionLogcat = Logger.getLogger("com.lorsaza.management.smm.database.transactions");
}
