package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * TimesTen implementation of Data Repository This class may be used by any class
 * in the SM component to access the Data Repository
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
	protected SmDbConnectionPool    conPool;
	
	// Separate pool for short lived operations, so that they are not blocked
	// while waiting for a connection from the main pool
	protected SmDbConnectionPool	timelyOpConPool;

	private CompactThread	compactThreadMain		= null;

	private CompactThread	compactThreadLocal		= null;

	private HashMap	tunableNamesMap	= new HashMap();

	private HashMapEntity	tunableNamesCacheEntity	= new HashMapEntity("tunableNamesMap", tunableNamesMap);

	private HashMap	propertyNamesMap	= new HashMap();

	private HashMapEntity	propertyNamesCacheEntity	= new HashMapEntity("propertyNamesMap", propertyNamesMap);

	private HashMap	attributesNamesMap	= new HashMap();

	private HashMapEntity	attributesNamesCacheEntity	= new HashMapEntity("attributesNamesMap", attributesNamesMap);

	private LockedObjects	locker;
	
	private LocalConnection	localDsnConnection		= null;

	private SmDbConnection	monitorConnection		= null;

	private LockedObjects	longOpLocker	= new LockedObjects();

	private boolean	isToCleanSubsStateColumnVal	= false;

	private DataRepositoryStatsVar	dataRepositoryStatsVar	= null;

	// Initialization values
	static String urlPrefix = "jdbc:timesten:direct:";

	static String driver = "com.timesten.jdbc.TimesTenDriver";

	static String dsn = "LorsaZa_SM_Repository";

	static String localDsn = "LorsaZa_SM_Local_Repository";

	static int connectionPoolSize = 30;

	static int timelyOpConnectionPoolSize = 20;

	static boolean supportIPRanges = false;

	static boolean warnOnLowMemory = false;

	static int operationBulkSize = 10000;

	private static final int INT_VALUE_60 = 60;
	private static final int INT_VALUE_32 = 32;
	private static final int INT_VALUE_4 = 4;
	private static final int INT_VALUE_128 = 128;
	private static final int INT_VALUE_10000 = 10000;
	private static final int INT_VALUE_1000 = 1000;
	private static final int INT_VALUE_100 = 100;

	private static final int NUM_OF_VLINK_OPERATION_BEFORE_COMMIT = 2000;

	private static final String SEPARATOR = ",";

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	private static final String PREVIOUS_SE_SUFFIX = ".prev";

	private static ArrayList observerList = new ArrayList();

	long[] balanceQuotaBucket;

	private static final int INVALID_VPN_INDEX = -1;
	
	public static boolean registerRepositoryObserver(DataRepositoryObserver observer)
	{  
		return observerList.add(observer);
	}
	
	/*
	 * Note: We must always call updateObserversWithNewConnection() before
	 * calling dbConnection.init()
	 */
	private SmDbConnection createNewSmDbConnection(Connection con) throws SQLException
	{
		// The observers must receive the connection before init() runs, as the note above
		// requires.
		SmDbConnection dbConnection = new SmDbConnection(con);
		updateObserversWithNewConnection(dbConnection);
		dbConnection.init();
		return dbConnection;
	}
	
	private void updateObserversWithNewConnection(SmDbConnection con)
	{
		// Every registered observer is handed the same connection object. observerList is static,
		// so observers registered before setup apply to every instance.
		int observerListSize = observerList.size();
		for (int i = 0; i < observerListSize; i++)
		{
			((DataRepositoryObserver)observerList.get(i)).setDbConnection(con);
		}
		
	}

	private long getDbLockTimout()
	{
		return getParameter("application_subscriber_db_lock_timeout", 10000L);
	}

	SmDbConnection[] getAllConnection(boolean isHoldingAConnection)
	{
		// Reserves every worker of both pools so no other thread can run database work meanwhile.
		// When the caller already holds a regular connection, one fewer is requested from the main
		// pool; asking for all of them would wait forever on the one the caller holds. Example: 30
		// main workers, 20 timely workers and a held connection give an array of 29 + 20 = 49.
		int regularPoolSize = conPool.getNumOfWorkers() - (isHoldingAConnection ? 1 : 0);
		int numOfWorkersToHandle = regularPoolSize + timelyOpConPool.getNumOfWorkers();
		SmDbConnection[] connections = new SmDbConnection[numOfWorkersToHandle];

		try
		{
			int i = 0;
			for (i = 0; i < regularPoolSize; i++)
			{
				connections[i] = conPool.get();
			}
			// The index carries on from the first loop, so timely-pool connections fill the tail
			// of the same array.
			for (; i < numOfWorkersToHandle; i++)
			{
				connections[i] = timelyOpConPool.get();
			}
		} catch (RuntimeException e)
		{
			// If any get() throws, every connection already taken goes back to its pool before
			// rethrowing, so a partial grab does not leave the pools short. Slots not yet filled
			// are null and are skipped.
			for (int j = 0; j < numOfWorkersToHandle; j++)
			{
				if (connections[j] != null)
				{
					safeClose(null, null, connections[j]);
				}

			}
			throw e;
		}
		return connections;
	}

	public boolean sanityCheck()
	{
		// Checks run in order: this repository's tables, then each observer's tables, then a live
		// query. The first failure returns false.
		HashSet tables = getExistingTableNames(monitorConnection.getConnection());
		// Check existence of mandatory tables required by the DR
		for (int i = 0; i < TABLE_NAMES.length; i++)
		{
			if (!tables.contains(TABLE_NAMES[i]))
			{
				logcat.error("Database sanity check failed - the required table " + TABLE_NAMES[i] + " is missing");
				return false;
			}
		}
		// Check existence of mandatory tables required by registered observers
		int observerLength = observerList.size();
		DataRepositoryObserver observer = null;
		for (int i = 0; i < observerLength; i++)
		{
			observer = (DataRepositoryObserver)observerList.get(i);
			if (!observer.sanityCheck(tables))
			{
				logcat.error("Database sanity check failed - client " + observer.getName()
								+ " is missing mandatory tables");
				return false;
			}
		}		
		
		ResultSet rs = null;
		try
		{
			rs = monitorConnection.getNumberOfSubs();
			if(rs.next())
			{
				return true;
			}
			else
			{
				logcat.error("Database sanity check failed - received empty result set");
				return false;
			}
		} catch (SQLException ex)
		{
			logcat.error("Database sanity check failed - received exception");
			try
			{
				reportSQLException(ex,true ,false);
			} catch (DBSqlException e)
			{
				return false;
			}
			return false;
		}finally
		{
			// The monitor connection lives outside both pools, so it is closed without being
			// returned to a pool.
			safeCloseNoPoolReturn(rs, null,monitorConnection,-1);
		}
	}
	
	/**	 
	 * @param timeoutInMilli will be ignored by this function is exist only because DRInterface
	 */
	public boolean isAlive(long timeoutInMilli)
	{
		return isAlive();
	}

	public boolean isAlive()
	{
		// If the DR was not initialized - return true since isAlive results will be meaningless. 
		if(monitorConnection == null)
		{
			logcat.warn("isActive called before initializing the DB");
			return true;
		}
		
		try
		{
			// Any Throwable from the check, including runtime errors, counts as not alive rather
			// than propagating.
			return sanityCheck();
		} catch (Throwable t)
		{
			logcat.error(t, t);
			return false;
		}finally
		{
			safeCloseNoPoolReturn(null, null, monitorConnection, -1);
		}
	}

	public synchronized void setup(boolean isActive) throws Exception
	{
		setup(false,isActive);
	}

	/**
	 * The first call (conPool still null) builds the pools, the monitor and local connections and
	 * the compact threads. Later calls instead reserve every pooled connection and re-run
	 * initialization on connections[0].
	 */
	private synchronized void setup(boolean isHoldingAConnection,boolean isActive) throws Exception
	{
		applyConfiguration();
		logcat.info("TimesTen DataRepositroy Setup started ");

		try
		{
			if (conPool == null)
			{
				locker = new LockedObjects();
				logcat.info("loading jdbc driver for " + driver);
				Class.forName(driver);
				int lclConnectionPoolSize = connectionPoolSize;
				logcat.info("creating " + lclConnectionPoolSize + " connections to " + urlPrefix + dsn);
				String thmUrlPrefix = urlPrefix;
				String thmDsn = dsn;
				SmDbConnection connection = null;
				Connection con;
				for (int i = 0; i < lclConnectionPoolSize; i++)
				{
					con = DriverManager.getConnection(thmUrlPrefix + thmDsn);
					con.setAutoCommit(false); 
					connection = null;
					// Only the first connection checks for, and if needed creates, the main
					// repository tables. The pool object is created after that succeeds, so a
					// failed table setup leaves conPool null and a later setup call will try
					// again.
					if (i == 0)
					{
						connection = firstConnectionInit(con);
						conPool = new SmDbConnectionPool();
					} else
					{
						connection = createNewSmDbConnection(con);
					}
					if(warnOnLowMemory)
					{
						connection.activateLowMemoryWarnings();
					}
					conPool.add(connection);
				}
				if(timelyOpConPool == null)
				{
					timelyOpConPool = new SmDbConnectionPool();
					logcat.info("creating " + timelyOpConnectionPoolSize + " connections to " + urlPrefix + dsn);
					for (int i = 0; i < timelyOpConnectionPoolSize; i++)
					{
						con = DriverManager.getConnection(urlPrefix + dsn);
						con.setAutoCommit(false);
						connection = null;
						connection = createNewSmDbConnection(con);
						if(warnOnLowMemory)
						{
							connection.activateLowMemoryWarnings();
						}
						// Connections in the timely pool are marked with pool type 1, which tells
						// them apart from main-pool connections.
						connection.setPoolType(1);
						timelyOpConPool.add(connection);
					}
				}
				// The monitor connection is never added to a pool; sanityCheck and isAlive use it
				// directly.
				monitorConnection = createNewSmDbConnection(DriverManager.getConnection(urlPrefix + dsn));
				Connection localConnection = DriverManager.getConnection(urlPrefix + localDsn);
				// Initialize local db, creating tables if
				// don't exist
				if (!initLocalDb(localConnection))
				{
					boolean localTablesCreated = false;
					try
					{
						logcat.info("Creating tables for the local repository");
						createLocalTables(localConnection);
						localTablesCreated = true;
					} catch (SQLException ex)
					{
						reportSQLException(ex);
					} catch (Throwable t)
					{
						logcat.error("create local repository tables failed", t);
					}
					// Creation counts as successful only if the tables were created and the second
					// init attempt also succeeds. Otherwise the local connection is closed and
					// setup fails.
					if (!(localTablesCreated && initLocalDb(localConnection)))
					{
						localConnection.close();
						throw new DBSetupFailedException("TimesTen setup failed - local repository");
					}
				}
				localDsnConnection = new LocalConnection(localConnection);
				compactThreadMain = new CompactThread("SmDbCompactThreadMain", dsn);
				compactThreadMain.start();
				compactThreadLocal = new CompactThread("SmDbCompactThreadLocal", localDsn);
				compactThreadLocal.start();
				dataRepositoryStatsVar = new DataRepositoryStatsVar();
			}

			else
			{
				// Every connection is taken so that no pooled work runs while tables are
				// re-initialized or upgraded.
				SmDbConnection[] connections = this.getAllConnection(isHoldingAConnection);
				SmDbConnection connection = connections[0];
				try
				{
					if (!initReplicatedDb(connection.getConnection()))
					{
						throw new IllegalStateException("DB initialization failed");
					}
					logcat.info("creating translation tables");
					readTranslationTables(connection);
					if(isActive)
					{
						try
						{
							HashSet existingTables = this.getExistingTableNames(connection.getConnection());
						    handleVlanMappingsUpgrade(connection, existingTables);
						    handleMplsVpnMappingsUpgrade(connection, existingTables);
						    if(isToCleanSubsStateColumnVal)
						    {
						    }
						}catch (VpnMappingException vmex)
						{
							logcat.error("Upgrade of VLAN/MPLS-VPN tables failed:", vmex);
						} catch (SubscriberMappingException smex)
						{
							logcat.error("Upgrade of VLAN/MPLS-VPN tables failed:", smex);
						} catch (VpnDoesNotExistException vnex)
						{
							logcat.error("Upgrade of VLAN/MPLS-VPN tables failed:", vnex);
						} 						
					}

				} finally
				{
					// All reserved connections are committed and returned even when initialization
					// throws. A commit failure here would stop the remaining connections from
					// being returned.
					for(int j = 0; j < connections.length; j++ )
					{
						connections[j].commit();
						safeClose(null, null, connections[j]);
					}
				}
				
			}
		} catch (SQLException e)
		{
			// Any SQL failure during setup is logged together with an installation hint and then
			// rethrown to the caller.
			reportSQLException(e);
			timesTenInstallationErrorMessage(urlPrefix, dsn);
			throw e;
		}

		logcat.info("TimesTen DataRepository setup completed");

	}
	
	SmDbConnection firstConnectionInit(Connection con) throws SQLException
	{
		// If init fails, the tables are created and init is tried once more. A second failure
		// closes the raw connection and aborts setup.
		if (!initReplicatedDb(con))
		{
			boolean tablesCreated = false;
			try
			{
				logcat.info("Creating tables for the main repository");
				
				createTables(con);
				
				tablesCreated = true;
				logcat.info("Tables created successfully");
			} catch (SQLException ex)
			{
				reportSQLException(ex);
			} catch (Throwable t)
			{
				logcat.error("create main repository tables failed", t);
			}
			if (!(tablesCreated && initReplicatedDb(con)))
			{
				con.close();
				throw new DBSetupFailedException("TimesTen setup failed - main repository");
			}

		}
		SmDbConnection connection = createNewSmDbConnection(con);
		try
		{
			// The IP mappings tables may consists of entries from the previous
			// instance which are not valid in case of disabling IP ranges
			// support. For this purpose delete all entries from these tables.
			if (supportIPRanges)
			{
				logcat.debug("IP ranges support enabled - deleting all entries from mappings_ip/autologout_ip tables");
				deleteAllEntries(connection, "lorsaza.autologout_ip");
				int removedIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_ip");
				int removedTunneledIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_tunneled_ip");
				if (removedIpMappingsCount > 0 || removedTunneledIpMappingsCount > 0)
				{
					UserLog.info(UserLogMessages.getCategory(), "IP ranges support enabled - removed "
									+ removedIpMappingsCount + " IP mappings, " + removedTunneledIpMappingsCount
									+ " tunneled IP mappings");
				}
			} else
			{
				logcat.debug("IP ranges support disabled - deleting all entries from mappings_ip_ranges/autologout_ip_ranges tables");
				deleteAllEntries(connection, "lorsaza.autologout_ip_ranges");
				int removedIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_ip_ranges");
				int removedTunneledIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_tunneled_ip_ranges");
				if (removedIpMappingsCount > 0 || removedTunneledIpMappingsCount > 0)
				{
					UserLog.info(UserLogMessages.getCategory(), "IP ranges support disabled - removed "
									+ removedIpMappingsCount + " IP range mappings, " + removedTunneledIpMappingsCount
									+ " tunneled IP range mappings");
				}
			}
		} catch (SQLException ex)
		{
			reportSQLException(ex);
		} catch (Throwable t)
		{
			logcat.error("Delete of the entries in the ip tables failed", t);
		}
		try
		{
			logcat.info("creating translation tables");
			readTranslationTables(connection);
		} finally
		{
			// The connection is returned to a pool here. The caller then adds the same object to
			// conPool, because conPool is null while this method runs.
			safeClose(null, null, connection);
		}
		return connection;		
	}
	


	public void teardown() throws Exception
	{
		logcat.info("Starting to close TimesTen DataRepository");

		logcat.info("Closing connections");
		if (conPool != null)
		{
			// Only the main pool is closed here. The timely pool and the monitor connection are
			// not closed by teardown.
			conPool.closeConnections();
		}
		if (localDsnConnection != null)
		{
			try
			{
				localDsnConnection.close();

			} catch (SQLException ex)
			{
				reportSQLException(ex);
			}
		}

		if (compactThreadMain != null)
		{
			logcat.info("Stopping compactThreadMain");
			compactThreadMain.stopCompactThread();
			try
			{
				// Each compact thread gets up to 60 seconds to stop; after that teardown moves on.
				compactThreadMain.join(60000);
			} catch (InterruptedException e)
			{
				logcat.error(e, e);
			}
		}
		if (compactThreadLocal != null)
		{
			logcat.info("Stopping compactThreadLocal");
			compactThreadLocal.stopCompactThread();
			try
			{
				compactThreadLocal.join(60000);
			} catch (InterruptedException e)
			{
				logcat.error(e, e);
			}
		}
		logcat.debug("Done closing TimesTen DataRepository");
	}



	public boolean getCaseSensitivityFlag()
	{
		final double DEFAULT_CASE_SENSITIVITY_FLAG = 1; //true by default
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		double caseSensitivity = DEFAULT_CASE_SENSITIVITY_FLAG;
		try
		{
			con = conPool.get();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT table_version FROM lorsaza.table_versions WHERE table_name='case-sensitivity'");
			// If no row exists, or the query fails, the default of 1 (true) is kept. Any stored
			// nonzero value counts as true.
			if (rs.next())
				caseSensitivity = rs.getDouble(1);
			con.commit();
			
		} catch (SQLException ex)
		{
			// reportSQLException is used instead of logging directly
			reportSQLException(ex, true, true);
		} finally
		{
			safeClose(rs, stmt, con);
		}
		return caseSensitivity == 0 ? false : true;
	   }

	public void setCaseSensitivityFlag(boolean flag)
	{
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			boolean isExist;
			// The flag is stored as a double, 1 or 0, in the version column of the
			// 'case-sensitivity' row.
			final double flagToSet = flag==true? 1:0;
			con = conPool.get();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT table_version FROM lorsaza.table_versions WHERE table_name='case-sensitivity'");
			// With no row, a row is inserted; with a different value, it is updated; with the same
			// value, the method returns early, and the finally block still closes the resources.
			if (!rs.next())
				isExist=false;
			else if(rs.getDouble(1) != flagToSet) 
				isExist=true;
			else
			{
				// the flag already has the requested value
				return;
			}
			if(isExist)
			{
				stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="+ flagToSet +
						" WHERE table_name='case-sensitivity'");
			}
			else
				stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('case-sensitivity', " + flagToSet + ')');
			
			con.commit();
		} catch (SQLException ex)
		{
			// reportSQLException is used instead of logging directly
			reportSQLException(ex, true, true);
		} finally
		{
			safeClose(rs, stmt, con);
		}
	   
		
	}

	private int deleteAllMplsVpnLabels(SmDbConnection con) throws SQLException
	{
		PreparedStatement stmnt = null;

		try
		{
			int removedEntriesCount = 0, updateCount = 0;
			// Deleting a bulk of entries at a time (as defined by operationBulkSize)
			// until no entries remained.
			stmnt = con.prepareStatement("DELETE FIRST " + operationBulkSize
							+ " FROM LORSAZA.VPN_MAPPINGS_MPLS_VPN WHERE label is not null");
			do
			{
				updateCount = stmnt.executeUpdate();
				reportSQLWarning(stmnt.getWarnings());
				con.commit();
				if (updateCount > 0)
				{
					removedEntriesCount += updateCount;
				}
			} 
			while (updateCount > 0);

			return removedEntriesCount;
		} finally
		{
			// Only the statement is closed here. The connection stays with the caller, who still
			// uses it after this returns.
			safeCloseNoPoolReturn(null, stmnt, con,-1);
		}
	}

	
	/**
	 * Delete entries from table using DELETE FIRST bulk_size FROM table_name
	 * 
	 * @param con
	 *            TimesTen Connection
	 * @param tableName
	 *            Cannot be accepted in a prepared statement - use carefully.
	 * @return Number of removed entries
	 * @throws SQLException
	 */
	private int deleteAllEntries(SmDbConnection con, String tableName) throws SQLException
	{
		PreparedStatement stmnt = null;

		try
		{
			int removedEntriesCount = 0, updateCount = 0;
			// Deleting a bulk of entries at a time (as defined by operationBulkSize)
			// until no entries remained.
			stmnt = con.prepareStatement("DELETE FIRST " + operationBulkSize
							+ " FROM " + tableName);
			do
			{
				updateCount = stmnt.executeUpdate();
				reportSQLWarning(stmnt.getWarnings());
				con.commit();
				if (updateCount > 0)
				{
					removedEntriesCount += updateCount;
				}
			} while (updateCount > 0);

			return removedEntriesCount;
		} finally
		{
			safeCloseNoPoolReturn(null, stmnt, con,-1);
		}
	}	

	/**	 
	 * Remove all VPNs, VPN mappings and tunneled IP / community mappings
	 * from the repository
	 * 
	 * @return true on success, false for any database error
	 */
	public synchronized boolean clearAllVpns()
	{
		// ask for, and take, all connections from the pool
		// to prevent update collisions
		SmDbConnection[] connections = this.getAllConnection(false);
		
		// Prevent any subscriber session creation/termination while data 
		// is being modified
		longOpLocker.lock("long-operation");
		
		// Connections are reserved before the long-operation lock is taken, and the lock is
		// released in the finally block after they are returned.
		try
		{
				SmDbConnection con = connections[0];
				// Remove mappings 
				deleteAllEntries(con, "lorsaza.mappings_tunneled_ip");
				deleteAllEntries(con, "lorsaza.mappings_tunneled_ip_ranges");
				deleteAllEntries(con, "lorsaza.mappings_community");

				// Remove all VPN mappings and vpns
				deleteAllEntries(con, "lorsaza.vpn_mappings_vlan");
				deleteAllEntries(con, "lorsaza.vpn_mappings_mpls_vpn");
				deleteAllEntries(con, "lorsaza.vpns");
				
				con.commit();
				
				// Clear the VPN DB full flag
				changeVpnDBFullFlag(false);
				return true;
		} catch (SQLException e)
		{
			reportSQLException(e,true,true);
		} finally
		{
			for(int i = 0; i < connections.length; i++)
			{
				safeClose(null, null, connections[i]);
			}
			longOpLocker.unlock("long-operation");
		}
		return false;
	}

	/**	 
	 * Remove all subscribers from the repository
	 * 
	 * @return true on success, false for any database error
	 */
	public synchronized boolean clearAllSubs()
	{
		// ask for, and take, all connections from the pool
		// to prevent update collisions
		SmDbConnection[] connections = this.getAllConnection(false);
		
		// Prevent any subscriber session creation/termination while data 
		// is being modified
		longOpLocker.lock("long-operation");
		
		try
		{
				SmDbConnection con = connections[0];
				// Remove all mappings 
				deleteAllEntries(con, "lorsaza.mappings_tunneled_ip");
				deleteAllEntries(con, "lorsaza.mappings_tunneled_ip_ranges");
				deleteAllEntries(con, "lorsaza.mappings_community");
				deleteAllEntries(con, "lorsaza.autologout_ip_ranges");
				deleteAllEntries(con, "lorsaza.mappings_ip_ranges");
				deleteAllEntries(con, "lorsaza.autologout_ip");
				deleteAllEntries(con, "lorsaza.mappings_ip");
				deleteAllEntries(con, "lorsaza.mappings_ipv6");
				
				// Remove profile redirections and SE lists
				deleteAllEntries(con, "lorsaza.profile_redirection");
				deleteAllEntries(con, "lorsaza.se_lists");
				
				deleteAllEntries(con, "lorsaza.tunables");
				deleteAllEntries(con, "lorsaza.add_on_packages");
				deleteAllEntries(con, "lorsaza.tunable_indices");
				deleteAllEntries(con, "lorsaza.properties");
				deleteAllEntries(con, "lorsaza.property_indices");
				deleteAllEntries(con, "lorsaza.qm_subs");
				deleteAllEntries(con, "lorsaza.qm_buckets");
				deleteAllEntries(con, "lorsaza.qm_sce_buckets");
				deleteAllEntries(con, "lorsaza.sub_attributes");
				deleteAllEntries(con, "lorsaza.sub_attributes_indices");

				// Remove all subscribers
				deleteAllEntries(con, "lorsaza.subs");
				
				// The name caches are replaced with new empty maps. The new HashMapEntity objects
				// wrap the new maps, so each cache entity and its map stay in step.
				tunableNamesMap = new HashMap();
				tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap",tunableNamesMap);
				
				propertyNamesMap = new HashMap();
				propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap",propertyNamesMap);
									
				attributesNamesMap = new HashMap();
				attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap",attributesNamesMap);
				
				con.commit();
				
				// Clear the subscriber DB full flag
				changeSubsDBFullFlag(false);
				
				return true;
		} catch (SQLException e)
		{
			reportSQLException(e,true,true);
		} finally
		{
			for(int i = 0; i < connections.length; i++)
			{
				safeClose(null, null, connections[i]);
			}
			longOpLocker.unlock("long-operation");
		}
		return false;
	}


	public boolean clearAllAddOnPackages()
	{
		SmDbConnection con = conPool.get();
		try
		{
			deleteAllEntries(con, "lorsaza.add_on_packages");			
			con.commit();
			return true;	
		} catch (SQLException e)
		{
			reportSQLException(e);
		} finally
		{
			safeClose(null, null, con);
		}
		return false;
	}

	/*-------------------------- Local DSN related -------------------------------- */

	public boolean clearAllLocalProperties()
	{
		Statement stmnt = null;
		try
		{

			// The single local connection is shared, so statements on it are serialized by locking
			// on the connection object. No commit is issued here.
			synchronized (localDsnConnection)
			{
				stmnt = localDsnConnection.createStatement();
				stmnt.executeUpdate("DELETE FROM lorsaza.keys_values");
				reportSQLWarning(stmnt.getWarnings());					
				return true;	
			}				
		} catch (SQLException e)
		{
			reportSQLException(e);
		} finally
		{
			safeClose(null, stmnt, null);
		}
		return false;
	}

}
