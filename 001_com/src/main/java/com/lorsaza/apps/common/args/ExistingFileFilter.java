package com.lorsaza.apps.common.args;

import java.io.File;

/**
 * Accepts an option value only when it is a File that exists and is a regular file; restrictAnotherOption uses it
 * to require that a local policy or signature file is there.
 */
public class ExistingFileFilter implements Filter {
	public boolean accept(Object value) {
		// Anything that is not a File, null included, is refused, and so is a directory.
		if (value instanceof File) {
			File f = (File) value;
			return f.exists() && f.isFile();
		}
		return false;
	}

	public String getDescription() {
		return "an existing file";
	}
}
