/*
 * Declares what a database connection offers its users: attaching a client connection together
 * with an observer, preparing statements, running queries and updates on those statements, and
 * committing.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface DbConnectionInterface {
	public boolean addClientDbConnection(DataRepositoryObserver observer, BaseDBConnection clinetConnection);
	public PreparedStatement prepareStatement(String strQuery) throws SQLException;
	public ResultSet executeQueryOnStmt(PreparedStatement stmt) throws SQLException;
	public int executeUpdateOnStmt(PreparedStatement stmt) throws SQLException;
	public void commit() throws SQLException;
}
