/*
 * Gives key/value access over one JDBC connection. The constructor prepares every statement once,
 * and each public method sets the parameters of one statement and passes it to SmDbConnection's
 * static executeQuery or executeUpdate. Parameters are set on shared statement fields, so two
 * calls on one instance should not run at the same time. After close, getConnection returns null.
 */
package com.lorsaza.management.smm.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * Wraps one JDBC connection and its prepared statements over the lorsaza.keys_values table.
 */
class LocalConnection  {

	private static Logger logcat = Logger.getLogger(LocalConnection.class);

	public static final int INSERT_DOMAIN_INDEX_OPERATION = 0;
	public static final int INSERT_TUNABLE_INDEX_OPERATION = 1;
	public static final int INSERT_PROPERTY_INDEX_OPERATION = 2;
	public static final int INSERT_SE_INDEX_OPERATION = 3;

	private Connection con;

	private PreparedStatement localDSNInsertStatement;
	private PreparedStatement localDSNUpdateStatement;
	private PreparedStatement localDSNSelectStatement;
	private PreparedStatement localDSNSelectKeyStatement;
	private PreparedStatement localDSNDeleteStatement;
	private PreparedStatement localDSNDeleteKeyStatement;
	private PreparedStatement localDSNGetNamesByPrefixStatement;

	/**
	 * Any SQLException from preparing the statements propagates out of the constructor, so no
	 * instance exists with a partly prepared set.
	 */
	LocalConnection(Connection c) throws SQLException {
		con = c;
		prepareStatements();
	}

	public void close() throws SQLException {
		con.close();
		con = null;
	}
	public Connection getConnection() {
		return con;
	}

	/**
	 * The three prefix statements (select values, select names, delete) use LIKE, and the methods
	 * append % to the caller's prefix. The key statements use = to match one exact name.
	 */
	void prepareStatements() throws SQLException {
		localDSNInsertStatement = con.prepareStatement("INSERT INTO lorsaza.keys_values (name,value) VALUES (?,?)");
		localDSNUpdateStatement = con.prepareStatement("UPDATE lorsaza.keys_values SET value=? WHERE name=?");
		localDSNSelectStatement = con.prepareStatement("SELECT value FROM lorsaza.keys_values WHERE name like ?");
		localDSNSelectKeyStatement = con.prepareStatement("SELECT value FROM lorsaza.keys_values WHERE name=?");
		localDSNGetNamesByPrefixStatement = con.prepareStatement("SELECT name FROM lorsaza.keys_values WHERE name like ?");
		localDSNDeleteStatement = con.prepareStatement("DELETE FROM lorsaza.keys_values WHERE name like ?");
		localDSNDeleteKeyStatement = con.prepareStatement("DELETE FROM lorsaza.keys_values WHERE name=?");
	}
	public int insertKeyValue(String key, byte[] value) throws SQLException {
		localDSNInsertStatement.setString(1, key);
		// A null value is bound as SQL NULL of type VARBINARY instead of going through setBytes.
		if(value==null) {
			localDSNInsertStatement.setNull(2, Types.VARBINARY);
		}
		else {
			localDSNInsertStatement.setBytes(2, value);
		}
		return SmDbConnection.executeUpdate(localDSNInsertStatement);
	}
	/**
	 * Parameters are bound value first, then key, matching SET value=? WHERE name=?. A key with no
	 * row is not inserted by this method.
	 */
	public int updateKeyValue(String key, byte[] value) throws SQLException {
		if(value==null) {
			localDSNUpdateStatement.setNull(1, Types.VARBINARY);
		}
		else {
			localDSNUpdateStatement.setBytes(1, value);
		}
		localDSNUpdateStatement.setString(2, key);
		return SmDbConnection.executeUpdate(localDSNUpdateStatement);
	}
	/**
	 * Matches the name exactly, unlike getValuesByPrefix, so LIKE wildcards in the key have no
	 * special meaning here.
	 */
	public ResultSet getValue(String key) throws SQLException {
		localDSNSelectKeyStatement.setString(1,key);
		return SmDbConnection.executeQuery(localDSNSelectKeyStatement);
	}
	/**
	 * For the prefix "sub." the pattern becomes "sub.%". An underscore or percent sign inside the
	 * prefix also acts as a LIKE wildcard, so the prefix "a_b" also matches "axb1".
	 */
	public ResultSet getValuesByPrefix(String prefix) throws SQLException {
		localDSNSelectStatement.setString(1,prefix+"%");
		return SmDbConnection.executeQuery(localDSNSelectStatement);
	}
	/**
	 * Uses the same LIKE pattern as getValuesByPrefix, but returns only the name column.
	 */
	public ResultSet getNamesByPrefix(String prefix) throws SQLException {
		localDSNGetNamesByPrefixStatement.setString(1,prefix+"%");
		return SmDbConnection.executeQuery(localDSNGetNamesByPrefixStatement);
	}

	/**
	 * Uses the LIKE delete statement with an appended %; deleteKey has its own exact-match
	 * statement.
	 */
	public int deleteByPrefix(String prefix) throws SQLException {
		localDSNDeleteStatement.setString(1, prefix+"%");
		return SmDbConnection.executeUpdate(localDSNDeleteStatement);
	}

	public int deleteKey(String key) throws SQLException {
		localDSNDeleteKeyStatement.setString(1, key);
		return SmDbConnection.executeUpdate(localDSNDeleteKeyStatement);
	}

	/**
	 * Returns a new unprepared Statement on the same connection; under JDBC, closing it falls to
	 * the caller.
	 */
	public Statement createStatement() throws SQLException {
		return con.createStatement();
	}

	/**
	 * Both reporters log through this class's logger by way of SqlInfoDumper.
	 */
	protected static void reportSQLWarning(SQLWarning ex) {
		com.lorsaza.management.smm.database.SqlInfoDumper.reportSQLWarning(ex,logcat,false);
	}
	protected static void reportSQLException(SQLException ex) {
		com.lorsaza.management.smm.database.SqlInfoDumper.reportSQLException(ex,logcat,false);
	}
}
