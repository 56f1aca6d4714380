/*
 * Checked exception that carries only a message, for DOM conversion failures.
 */
package com.lorsaza.apps.dsstool.xml;

public class DOMConversionException extends Exception {
	
	public DOMConversionException(String msg) { super(msg); }
	
}
