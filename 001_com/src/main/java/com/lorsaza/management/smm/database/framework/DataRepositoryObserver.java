package com.lorsaza.management.smm.database.framework;

import com.lorsaza.management.smm.database.DbConnectionInterface;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

/**
 * Repository observer interface. Each repository observer is responsible
 * for creating, dropping and performing sanity tests over its own table.
 */
public interface DataRepositoryObserver
{
    /**
     * Return the name of this observer.
     * @return
     */
    String getName();

    /**
     * Set the dbConnection option, which will be passed to
     * repository clients.
     * @param connection
     */
    void setDbConnection(DbConnectionInterface connection);


    /**
     * Perform sanity test over the table. The parameter is expected to contain
     * table names that does exist in the database.
     * @param tableNames
     * @return true if test has succeeded.
     */
    boolean sanityCheck(HashSet tableNames);

    /**
     * Write useful data and statistics to <code>w</code>.
     * @param w
     */
    void printInformation(PrintWriter w, Statement statement);

    /**
     * Drop all this observer's tables.
     * @throws SQLException
     */
    void dropAllTables(Connection conn) throws SQLException;


    /**
     * Create tables. Should prepare all associated prepared statements
     * as well.
     *
     * @throws SQLException
     */
    void    createTables(Connection conn, Statement statement)
    throws SQLException;

    /**
     * Create only those tables that do not exist.
     * @param conn
     * @param statement
     * @param foundTables
     * @return true if some table was created by this invocation
     * @throws SQLException
     */
    boolean createNonExistingTables(
            Connection conn,
            Statement statement,
            HashSet foundTables,
            boolean ignoreVersion) throws SQLException;

    /**
     * Counterpart of createNonExistingTables for tables that already appear in foundTables.
     * ignoreVersion has the same meaning as it does for creation.
     */
    boolean upgradeExistingTables(
            Connection conn,
            Statement statement,
            HashSet foundTables,
            boolean ignoreVersion) throws SQLException;


}
