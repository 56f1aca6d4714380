package com.lorsaza.management.smm.database.framework;

import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.SmDbConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Interface to datarepository .
 */
public interface DataRepositoryInterface
{
    // default database page size.
    static final int DEFAULT_DB_PAGE_SIZE = 256;

    /**
     * Return the number of lines of some table.
     * @param statement
     * @param tableName
     * @return the number of rows.
     */
    int getNumberOfRowsInTable(Statement statement, String tableName)
    throws SQLException;


    /**
     * Handle a SQL exception. Print it and other relvant information to
     * the log file.
     * @param e
     */
    void reportSQLException(SQLException e);

    /**
     * Same as the one-argument form, but the caller chooses whether the warnings chained to the
     * exception are logged.
     */
    void reportSQLException(SQLException e, boolean logWarnings);


    /**
     *
     * @param e
     * @param logWarning - should we log the warnings in the corrisponding
     * SQLExcpetion.
     * @param doThrow -if true, throws DBSqlException(e)
     * @throws DBSqlException if doThrow is true.
     */

    void reportSQLException(SQLException e, boolean logWarning, boolean doThrow)
    throws DBSqlException;

    /**
     * Drop the tables associated with all repository observers.
     */
    void dropAllTables(Connection conn, String[] tryFirst)
    throws SQLException;


    /**
     * Convert a number of rows to number of pages.
     * @param rows
     * @return
     */
    int convertRowsToPages(int rows);

    /**
     * Return a database connection object.
     * @param pooled
     * @return
     */
    SmDbConnection getConnection(boolean pooled);


    /**
     * Returns a connection whose statements are prepared for the given observer. The pooled flag
     * selects whether it is taken from a pool.
     */
    BaseDBConnection getConnection(DataRepositoryObserver observer, boolean pooled);

    /**
     * Safely release resources.
     * @param resultSet
     * @param statement
     * @param dbConn
     */
    void safeResourcesClose(
            ResultSet resultSet,
            Statement statement,
            BaseDBConnection dbConn);
    /**
     * Same release as the BaseDBConnection overload, for an SmDbConnection.
     */
    void safeResourcesClose(
            ResultSet resultSet,
            Statement statement,
            SmDbConnection dbConn);

    /**
     * Closes the result set and statement without returning the connection to the pool. minPages
     * is passed through to the implementation.
     */
    void safeResourcesCloseNoPoolReturn(
            ResultSet resultSet,
            Statement statement,
            BaseDBConnection dbConn,
            int minPages);


    /**
     * Return the version number of an existing table.
     * @param statement
     * @param tablename
     * @param columnName
     * @param dataType
     * @return
     * @throws SQLException
     */
    double getExistingTableVersion(
            Statement statement,
            String tablename,
            String columnName,
            String dataType) throws SQLException ;


}
