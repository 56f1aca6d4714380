/*
 * Declares two valIniDBUpdate methods, one taking a file path and name, the other an object table,
 * each returning a boolean.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.common.WrapperException;

import java.sql.SQLException;

interface ValIniDbAdapter {
	boolean valIniDBUpdate(String filePath, String filename)
			throws SQLException, WrapperException;

	boolean valIniDBUpdate(Object[][] stringValue) throws SQLException,
			WrapperException;

}
