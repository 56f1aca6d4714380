/*
 * Checked exception for script read, validation and lookup errors.
 */
package com.lorsaza.apps.dsstool.script;

public class ScriptReadWriteException extends Exception {

	public ScriptReadWriteException(String msg) {
		super(msg);
	}
}
