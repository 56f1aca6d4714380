/*
 * Keeps one username and password in static fields, so each static getter returns the last values
 * set by the factory or a setter.
 */
package com.lanravo.soap.leg.wss;

public class PasswordProvider {
	private static String username;
	private static String password;

	/**
	 * Each construction overwrites the shared credentials, and the instance holds no state of its
	 * own.
	 */
	private PasswordProvider(String _usr, String _pwd) {
		username = _usr;
		password = _pwd;
	}

	public static PasswordProvider createPasswordProvider(String _usr, String _pwd) {
		return new PasswordProvider(_usr, _pwd);
	}

	public static String getUsername() {
		return username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setUsername(String val) {
		username = val;
	}

	public static void setPassword(String val) {
		password = val;
	}
}
