package com.lorsaza.management.radiusproxy.database;

/**
 * Holds one Database that is shared by every caller of the static getInstance.
 */
public class DatabaseFactory {
    private static Database db = new Database();

    public static Database getInstance() {
        return db;
    }

    /**
     * Replaces the shared database object with the given one.
     *
     * @param _db DB to use
     */
    public DatabaseFactory(Database _db) {
        // Creating a factory replaces the shared static database for all callers, including ones
        // that use getInstance.
        db = _db;
    }

    /**
     * @return database object
     */
    public final Database getDatabase() {
        return db;
    }

    /**
     * Sets the database object and clears the previous one.
     *
     * @param _db DB to use
     */
    public final void setDatabase(Database _db) {
        // The old object is cleared only after the new one is installed, so getInstance never
        // returns the database that is being cleared.
        Database oldDb = db;
        db = _db;
        if (oldDb != _db) {
            oldDb.clear();
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns a separate Database that is not shared through getInstance.
     */
    public static Database createTempDatabaseObj() {
        return new Database();
    }
}
