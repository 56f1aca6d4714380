package com.lanravo.examples.db_client.core;

import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DbConnectionInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;

import org.apache.log4j.Category;

/**
 * ExampleDBObserver is responsible of the tables the example uses
 */
public class ExampleDBObserver
		implements DataRepositoryObserver {
	public String toString() {
		return super.toString();
	}

	/**
	 * Version written for every table at creation; upgradeExistingTables performs no conversion.
	 */
	private static final double INITIAL_VERSION_VAL = 1.0;
	private static final String CLIENT_NAME = "ExampleDBObserver";

	private String[] tableNames = null;
	private double[] tableVersions = null;
	private DataRepositoryInterface dbInterface = null;

	/**
	 * Constructor saves all table names and their initial versions and registers
	 * itself as an observer in DBFactory.
	 */
	public ExampleDBObserver() {
		// Indexes in tableNames and tableVersions must stay paired, since createTables writes
		// tableVersions[i] as the version of tableNames[i].
		tableNames = new String[2];
		tableNames[0] = "EXAMPLE_TABLE_VERSIONS";
		tableNames[1] = "EXAMPLE_DB_OBS_TABLE";
		tableVersions = new double[2];
		tableVersions[0] = INITIAL_VERSION_VAL;
		tableVersions[1] = INITIAL_VERSION_VAL;

		// Registration happens before dbInterface is fetched, so the repository knows this client
		// when its connection handler is later requested.
		DBFactory.registerRepositoryObserver(this);
		dbInterface = DBFactory.getDataRepositoryInterface();
	}

	/**
	 * Sets a handler to a database connection with this client.
	 *
	 * @param con database connection on which the database handler is set with this
	 *            client
	 */
	public void setDbConnection(DbConnectionInterface con) {
		// Binds an ExampleDbConnection to the connection so getConnection(this, ...) can later be
		// cast to that type.
		con.addClientDbConnection(this, new ExampleDbConnection());
	}

	/**
	 * Adds the given element to the table if doesn't already exist.
	 * Commits changes to DB at the end.
	 *
	 * @param name_index - integer to be used as the index in the table
	 * @throws IllegalArgumentException thrown in case the element already exists
	 */
	public void addElementToTable(int name_index, long timeInMilli) {
		ExampleDbConnection con = null;
		ResultSet rs = null;
		try {
			// obtain connection and throw exception in case of failure
			con = (ExampleDbConnection) dbInterface.getConnection(this, true);
			rs = con.getExampleElement(name_index);
			// Any row means the key is taken; the check runs before the insert so a duplicate is
			// reported as IllegalArgumentException rather than a primary key error.
			if (rs.next()) {
				String message = "Element with index " + name_index + " already exists";
				logcat.error("Element with index " + name_index + " already exists");
				throw new IllegalArgumentException(message);
			}

			con.addElementToExampleTable(name_index, timeInMilli);
			con.commit();
			logcat.info("Element with index " + name_index + " was added to DB");
		} catch (SQLException ex) {
			// SQL errors are reported, not rethrown, so callers get no exception for a failed
			// insert.
			dbInterface.reportSQLException(ex, true, true);
		} finally {
			// Runs on every path, including the duplicate exception, so the result set and
			// connection are always released.
			dbInterface.safeResourcesClose(rs, null, con);
		}
	} /* addElementToTable */

	/**
	 * Prints all elements in the table.
	 *
	 * @return a String containing all elements in the table
	 */
	public String showTable() {
		StringBuffer result = new StringBuffer();
		ExampleDbConnection con = null;
		ResultSet rs = null;
		try {
			con = (ExampleDbConnection) dbInterface.getConnection(this, true);
			rs = con.getAllExampleData();
			Timestamp ts = null;
			int numOfElements = 0;
			String lineSeparator = System.getProperty("line.separator");
			// Column 1 is name_index and column 2 example_ts, following the select order in
			// ExampleDbConnection.
			while (rs.next()) {
				numOfElements++;
				// example_ts is nullable in the table definition, so a row without a timestamp
				// would fail on getTime.
				ts = rs.getTimestamp(2);
				result.append("name_index=" + rs.getInt(1) + ", date=" +
						new Date(ts.getTime()).toString() + lineSeparator);
			}
			logcat.info("found " + numOfElements + " rows in example");
		} catch (SQLException ex) {
			dbInterface.reportSQLException(ex, true, true);
		} finally {
			dbInterface.safeResourcesClose(rs, null, con);
		}

		// On an SQL error the rows gathered before the failure are still returned.
		return (result.toString());
	}

	/**
	 * Returns the client name.
	 *
	 * @return client name
	 */
	public String getName() {
		return (CLIENT_NAME);
	}

	/**
	 * This method is called upon server startup to validate that tables the client
	 * about to use are available in the repository.
	 * <p/>
	 * In case of table upgrades, the client should update the table into an updated
	 * version.
	 *
	 * @param tablesInRepository - hash set with table names available in the
	 *                           repository
	 * @return true if succeeded to pass the check.
	 */
	public boolean sanityCheck(HashSet tablesInRepository) {
		// Fails on the first missing table name; the check is an exact, case-sensitive string
		// match against the set.
		for (int i = 0; i < tableNames.length; i++)
			if (!tablesInRepository.contains(tableNames[i])) {
				logcat.error("Database sanity check failed - the required table " +
						tableNames[i] + " is missing");
				return (false);
			}

		return (true);
	}

	/**
	 * This method is called to print the database information on the repository
	 * tables.
	 * <p/>
	 * Each line should include table name and the number of entries in the table.
	 * <p/>
	 * Example: Table=lorsaza.AAA_PI.users num-entries=100
	 *
	 * @param out  - output print stream
	 * @param stmt - java SQL helper
	 */
	public void printInformation(PrintWriter out, Statement stmt) {
		for (int i = 0; i < tableNames.length; i++) {
			out.println("Table=" + "LORSAZA" + "." +
					tableNames[i]);

			// Stays -1 in the printed output when counting fails.
			int count = -1;
			try {
				count = dbInterface.getNumberOfRowsInTable(stmt, "LORSAZA" + "." +
						tableNames[i]);
			} catch (SQLException ex) {
				dbInterface.reportSQLException(ex);
			}
			out.println("\tnum-entries=" + count);
		}
	}

	/**
	 * This method is called a SQL command to drop the tables this client is
	 * responsible on.
	 *
	 * @param con - JDBC connection
	 * @throws SQLException upon error
	 */
	public void dropAllTables(Connection con)
			throws SQLException {
		dbInterface.dropAllTables(con, tableNames);
	}

	/**
	 * This method is called upon a database creation.
	 * <p/>
	 * The client should create its own tables using the SQL JDBC with the statement
	 * taken from the object.
	 *
	 * @param con  - database connection (used for commit in case of success)
	 * @param stmt - JDBC statement used for create command
	 * @throws SQLException upon error
	 */
	public void createTables(Connection con, Statement stmt)
			throws SQLException {
		logcat.info("Create tables related to " + getName());

		// The versions table is created first because the loop below inserts into it.
		createTableVersions(stmt);
		createExampleTable(stmt);

		// update table versions
		for (int i = 0; i < tableNames.length; i++)
			stmt.executeUpdate("INSERT INTO " + "lorsaza.EXAMPLE_TABLE_VERSIONS" +
					" VALUES('" + tableNames[i] + "-version', " +
					tableVersions[i] + ')');

		// commit creation
		con.commit();
	}

	/**
	 * This method is called upon a database startup.
	 * <p/>
	 * The client should create its own tables in the case that they are missing.
	 * <p/>
	 * In case that the database was re-created, all clients are called for table
	 * creation. In case that the database was created since the version tables were
	 * missing but some of the clients tables were exist, only the missing tables
	 * will be sent to the client.
	 *
	 * @param con             - database connection (used for commit in case of
	 *                        success)
	 * @param stmt            - JDBC statement used for create command
	 * @param tablesToCreate  - tables to create
	 * @param isMainCoreTable - is it the main core table client (should create also
	 *                        the table versions table in case that information is
	 *                        missing)
	 * @return true in case of success
	 * @throws SQLException upon error
	 */
	public boolean createNonExistingTables(Connection con, Statement stmt, HashSet tablesToCreate, boolean isMainCoreTable)
			throws SQLException {
		// the main table is alway exist in this example
		if (!isMainCoreTable)
			return true;

		// need to check if the tables exist
		double existingMasterVersion = 0;

		// Reading the version is used as an existence probe; any exception, not only a missing
		// table, leads to creating all tables.
		try {
			existingMasterVersion = dbInterface.getExistingTableVersion(stmt, "lorsaza.EXAMPLE_TABLE_VERSIONS",
					"EXAMPLE_TABLE_VERSIONS", getName());
			// no exception then table exist
			return true;
		} catch (Exception e) {
			logcat.error(e, e);
			//create tables
			createTables(con, stmt);
			return true;
		}
	}

	/**
	 * This method is called upon a database startup.
	 * <p/>
	 * The client should check the current and the required table version.
	 * <p/>
	 * In case that an upgrade is required, client should run the proper statements
	 * to convert existing structures and update them.
	 *
	 * @param con             - database connection (used for commit in case of
	 *                        success)
	 * @param stmt            - JDBC statement used for create command
	 * @param tablesToUpgrade - collection with table version to be upgraded
	 * @param isMainCoreTable - is it the main core table client
	 * @return true in case of success
	 * @throws SQLException upon error
	 */
	public boolean upgradeExistingTables(Connection con, Statement stmt, HashSet tablesToUpgrade, boolean isMainCoreTable)
			throws SQLException {
		// no upgrade procedure required for this example
		return true;
	}

	/////////////////////////////////////////////////////////////////////////////
	// table creation handling
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Create the tableversion table. Done default configurations for the table.
	 *
	 * @param stmt
	 * @throws SQLException
	 */
	private void createTableVersions(Statement stmt)
			throws SQLException {
		// create version table
		// using short row entries (with average of 256 bytes per row)
		int defaultPages = dbInterface.convertRowsToPages(256);
		// A hash on the primary key with a page count derived from 256 rows.
		stmt.executeUpdate(
				"CREATE TABLE " + "lorsaza.EXAMPLE_TABLE_VERSIONS" + " (" +
						"table_name VARCHAR(200) NOT NULL," +
						"table_version DOUBLE NOT NULL," +
						"PRIMARY KEY (table_name)" +
						") UNIQUE HASH ON (table_name) pages=" + defaultPages);

	}

	/**
	 * Creates the data table keyed by name_index, with the same sizing as the versions table.
	 */
	private void createExampleTable(Statement stmt)
			throws SQLException {
		// using short row entries (with average of 256 bytes per row)
		int defaultPages = dbInterface.convertRowsToPages(256);
		stmt.executeUpdate(
				"CREATE TABLE lorsaza.EXAMPLE_DB_OBS_TABLE (" +
						"name_index INTEGER NOT NULL," +
						"example_ts TIMESTAMP," +
						"PRIMARY KEY (name_index)" +
						") UNIQUE HASH ON (name_index) pages=" + defaultPages);
	}

	////////////////////////////////////////////////////////////////////////////
	// Log category handling
	////////////////////////////////////////////////////////////////////////////
	private static Category logcat = Category.getInstance(ExampleDBObserver.class);

}
