package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * A log the RADIUS server writes to, implemented by the program. The server sets the flags when
 * it takes the log: state (bit 1: log successes, bit 2: log failures), enabled, level and isOpen.
 */
public abstract class LogImpl {

	public int state;
	public boolean enabled;
	public int level;
	public boolean isOpen;

	public abstract void open();

	public abstract void close();

	public abstract void write(String logMsg);

	public abstract void write(String name, String logMsg);

	/**
	 * Writes a message of a level (see ProxyLog's levels); logs that have no levels write every
	 * message, a Throwable by its text.
	 */
	public void write(int type, String name, Object logMsg) {
		// type is dropped; String.valueOf gives "null" for null and toString for a Throwable.
		write(name, String.valueOf(logMsg));
	}
}
