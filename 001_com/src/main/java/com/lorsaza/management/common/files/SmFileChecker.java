/*
 * Validates a destination path locally with FileUtilities.testFilePath. An IOException from that
 * test and a false result both become IOException.
 */
package com.lorsaza.management.common.files;

import com.lorsaza.management.common.FileUtilities;

import java.io.IOException;

import org.apache.log4j.Logger;

public class SmFileChecker implements FileChecker {
    private static Logger logcat = Logger.getLogger(SceFileChecker.class);

    public SmFileChecker() {
        logcat.debug("Creating SmFileChecker");
    }

    public void checkFile(String fileName) throws IOException {
		boolean isValid = true;
		try {
			logcat.debug("START checkFile: " + fileName);
			isValid = FileUtilities.testFilePath(fileName);
		} catch (IOException e) {
			logcat.error("Failed to checkFile: " + fileName, e);
			throw new IOException("Exception: " + fileName + " is an invalid destination path");
		}
		if (isValid != true) {
			throw new IOException(fileName + " is an invalid destination path");
		}
	}
}
