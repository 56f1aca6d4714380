/*
 * Holds relative directory names, each ending in the platform's File.separator so a file name can
 * be appended directly; the core, lib and tmp names are nested under the loader root.
 */
package com.lorsaza.management.framework.fsmanager;

import java.io.File;

/**
 * Interface holding default paths on the system
 *
 */
public interface DefaultPaths {
	
	public static final String LOADER_ROOT_DIRECTORY_NAME = "loader" + File.separator;
	public static final String LOADER_CORE_DIRECTORY_NAME = LOADER_ROOT_DIRECTORY_NAME + "core" + File.separator;
	public static final String LOADER_LIB_DIRECTORY_NAME = LOADER_ROOT_DIRECTORY_NAME + "lib" + File.separator;
	public static final String LOADER_TMP_DIRECTORY_NAME = LOADER_ROOT_DIRECTORY_NAME + "tmp" + File.separator;

	public static final String USER_MANAGER_DIRECTORY_NAME = "usr_mngr" + File.separator;

}
