package com.lorsaza.management.radiusproxy.theorem.radserver.examples.objectpool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A fixed number of JDBC connections to one database, opened when first needed and handed out
 * one user at a time.
 */
public class ConnectionPool {

	private static Logger logcat = Logger.getLogger(ConnectionPool.class);

	private final int size;
	private final String url;
	private final List<Connection> free = new ArrayList<Connection>();
	/**
	 * Counts every connection ever opened, whether handed out or waiting in free. Release does not
	 * lower it, so at most size connections ever exist.
	 */
	private int opened = 0;

	/**
	 * @param size the most connections open at once
	 * @param driver the JDBC driver class, loaded here
	 * @param url the database URL
	 */
	public ConnectionPool(int size, String driver, String url) {
		this.size = size;
		this.url = url;
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			// Only logged; later connects then fail and getConnection returns null.
			logcat.error("JDBC driver not found: " + driver);
		}
	}

	/**
	 * A free connection, opening a new one while fewer than size are open; null when all are in
	 * use or the database cannot be reached.
	 */
	public synchronized Connection getConnection() {
		// The most recently released connection goes out first.
		if (!free.isEmpty())
			return free.remove(free.size() - 1);
		// Returns null instead of waiting, so callers must handle null.
		if (opened >= size)
			return null;
		try {
			Connection c = DriverManager.getConnection(url);
			opened++;
			return c;
		} catch (SQLException e) {
			logcat.error("cannot connect to " + url, e);
			return null;
		}
	}

	/** Gives a connection back to the pool. */
	public synchronized void release(Connection c) {
		// Callers give back each connection they got, once. The pool checks neither its origin nor
		// duplicates.
		free.add(c);
	}
}
