package com.lorsaza.management.smm.database.framework;

import com.lorsaza.management.smm.database.DbConnectionInterface;

import java.sql.SQLException;

/**
 * Base class for all database connection objects.
 */
public abstract class BaseDBConnection
{
    public String toString() {
        return super.toString();
    }

    /**
     * Protected so that only subclasses create instances.
     */
    protected BaseDBConnection() {

    }

    // This field holds the database connection object this object uses.
    protected DbConnectionInterface connectionBase = null;

    /**
     * Return the physical connection for this object.
     * @return The physical connection.
     */
    public final DbConnectionInterface getConnection() {
        return connectionBase;
    }

    /**
     * Prepare all SQL statements to be used by this connection.
     * @throws SQLException if preparing failed.
     */
    public void prepareStatements(DbConnectionInterface _connectionBase)
      throws SQLException
    {
        // The connection is stored before the subclass hook runs, so getConnection returns it even
        // if internalPrepareStatements throws part way.
        this.connectionBase = _connectionBase;
        internalPrepareStatements(_connectionBase);
    }

    /**
     * This function controls actual statements preparation. It is assumed
     * it uses <code>connectionBase</code> in order to create the statements
     * but otherwise,there are no restrictions on the actual type of the
     * preparation.
     * @param connectionBase
     * @throws SQLException
     */
    public abstract void internalPrepareStatements(DbConnectionInterface connectionBase)
    throws SQLException;


    public void commit() throws SQLException
    {
        // Commits on the connection passed to prepareStatements. Before that call connectionBase
        // is null and this throws NullPointerException.
        connectionBase.commit();
    }


}
