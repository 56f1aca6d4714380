/*
 * Picks the FileChecker by overload: given an MBeanServer, the check goes through that server;
 * with no argument, FileUtilities checks the path locally.
 */
package com.lorsaza.management.common.files;

import javax.management.MBeanServer;

public final class FileCheckerFactory {

	private FileCheckerFactory() {
		super();
	}

	public static FileChecker createFileCheckerApi(MBeanServer mbs) {
		return new SceFileChecker(mbs);
	}
	public static FileChecker createFileCheckerApi() {
		return new SmFileChecker();
	}
}
