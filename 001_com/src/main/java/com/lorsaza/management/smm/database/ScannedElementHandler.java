/*
 * ScanOperation's callback: asked whether to abort, then given each scanned element.
 */
package com.lorsaza.management.smm.database;

public interface ScannedElementHandler {
	public boolean abort();
	public boolean handleScannedElement(Object scannedElement);
}
