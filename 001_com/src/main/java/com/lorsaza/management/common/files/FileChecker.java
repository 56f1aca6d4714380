/*
 * Contract for checking a destination file name; an implementation rejects a name by throwing
 * IOException.
 */
package com.lorsaza.management.common.files;

import java.io.IOException;

public interface FileChecker {
	public static final int FILE_NAME_VALID = 0;
	public static final int FILE_NAME_IS_NOT_VALID = 1;
	
	public void checkFile(String fileName) throws IOException;
}
