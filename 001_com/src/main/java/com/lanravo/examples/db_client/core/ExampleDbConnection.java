package com.lanravo.examples.db_client.core;

import com.lorsaza.management.smm.database.DbConnectionInterface;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * ExampleDbConnection uses registered statements and executes them.
 */
public class ExampleDbConnection extends BaseDBConnection {
	public String toString() {
		return super.toString();
	}

	/**
	 * Prepared once per connection and reused, so parameters are overwritten on each call.
	 */
	PreparedStatement getExampleElementStatement;
	PreparedStatement addElementToExampleTableStatement;
	PreparedStatement getAllExampleDataStatement;

	/**
	 * Prepares the statements to be executed by the connectionBase
	 * with the according parameters and returned results.
	 *
	 * @throws SQLException thrown when a SQL error occurs
	 */
	public void internalPrepareStatements(DbConnectionInterface _connectionBase)
			throws SQLException {
		// get element by name index (going to be id)
		getExampleElementStatement = connectionBase.prepareStatement(
				"SELECT name_index,example_ts FROM " + "lorsaza" +
						".example_db_obs_table WHERE name_index=(?)");

		// get all rows of the example table
		getAllExampleDataStatement = connectionBase.prepareStatement(
				"SELECT name_index,example_ts FROM " + "lorsaza" +
						".example_db_obs_table");

		// add element to example table
		addElementToExampleTableStatement = connectionBase.prepareStatement(
				"INSERT INTO " + "lorsaza" +
						".example_db_obs_table " +
						"(name_index, example_ts) VALUES (?,?)");

	}

	/**
	 * Returns all the rows from ExampleDataTable with specific
	 * name_index column
	 *
	 * @throws SQLException thrown when a SQL error occurs
	 */
	public final ResultSet getExampleElement(int nameIndex)
			throws SQLException {
		// Sets the single placeholder before each run since the statement is shared.
		getExampleElementStatement.setInt(1, nameIndex);
		return (connectionBase.executeQueryOnStmt(getExampleElementStatement));
	}

	/**
	 * Returns all the rows from ExampleDataTable
	 *
	 * @throws SQLException thrown when a SQL error occurs
	 */
	public final ResultSet getAllExampleData()
			throws SQLException {
		return (connectionBase.executeQueryOnStmt(getAllExampleDataStatement));
	}


	/**
	 * Adds timestamped log to ExampleDataTable with name_index as id
	 *
	 * @throws SQLException thrown when a SQL error occurs
	 */
	public int addElementToExampleTable(int name_index, long timeInMilli)
			throws SQLException {
		addElementToExampleTableStatement.setInt(1, name_index);
		// Milliseconds since the epoch, as supplied by the caller.
		addElementToExampleTableStatement.setTimestamp(2, new Timestamp(timeInMilli));
		return (connectionBase.executeUpdateOnStmt(addElementToExampleTableStatement));
	}

}
