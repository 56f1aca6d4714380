package com.lorsaza.management.clu.util;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * A wrapper functionality class for 
 * common file functions
 **/
public class SEFileUtils {

	/**
	 * The space and the dot are in this list too. A multi-dot name like "a.b.txt" keeps only "ab"
	 * as its base.
	 */
	private static final String SE_FILE_ILLEGAL_CHARS = "~!@#$%^&()+,;=[]{} .";

	private static Logger logcat = Logger.getLogger(SEFileUtils.class);

	/**
	 * Cuts off any chars illegal in an SE file name
	 * and restricts the filename to 8.3
	 */
	public static String convertFilenameTo8dot3(String filename) {
		File f = new File(filename);
		// Only the last path element is used, split on the local platform's separator.
		filename = f.getName();
		
		String oldName, oldExt;
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex == -1) {
			oldName = filename;
			oldExt = "";
		}
		else {
			oldName = filename.substring(0, dotIndex);
			oldExt = filename.substring(dotIndex + 1, filename.length());
		}
		// Illegal characters are removed wherever they occur, not just at the ends. For example,
		// "my file.text" becomes "MYFILE.TEX".
		oldName = TextUtils.trim(oldName, SE_FILE_ILLEGAL_CHARS);
		oldExt = TextUtils.trim(oldExt, SE_FILE_ILLEGAL_CHARS);
		
		String newName = TextUtils.left(8, oldName).toUpperCase();
		String newExt = TextUtils.left(3, oldExt).toUpperCase();
		
		// The dot is always appended. A name with no extension, like "readme", comes back as
		// "README.".
		return newName + '.' + newExt;
	}
	
	/**
	 * get the system dir of the SE
	 */
	public static String getSESystemDir(SessionObject se)
							throws WrapperException {
		logcat.debug("getting SCE system dir");
		final Arguments result = invoke(se, "BOX_getSystemDir");
		return result.getAsString("dir");
	}
	
	/**
	 * This method takes the incoming filename string and
	 * creates all parent directories 
	 */
	public static boolean makeSEParentDir(SessionObject se, String filename) {
		// Returns false when the file has no '/' in it, because getParent then gives null.
		final String parent = getParent(filename);
		return parent != null && mkdirs(se, parent);
	}
	
	/**
	 * This method returns true if successfully created
	 * the given dir returns false otherwise
	 * Note:
	 * ====
	 * When true is returned we are positive that the dir was 
	 * created during execution of this method nevertheless if a 
	 * false is returned , we are not positive that the directory
	 * already existed or not. Manually verification is recomended 
	 */
	public static boolean mkdir(SessionObject se, String dirname) {
		try {
			// Any WrapperException, including one for an already existing directory, is reported
			// as false. That is why a false result is ambiguous.
			invoke(se, "FFS_CreateDirectory", "dirName", dirname);
			return true;
		}
		catch (WrapperException we) {
			logcat.debug(we.getMessage(), we);
			return false;
		}
	}
	
	/**
	 * This method returns true if the given file exists
	 * returns false otherwise
	 */
	public static boolean exists(SessionObject se, String filename) {
		try {
			return invoke(se,"FFS_FileExist",
							"fileName", filename).
								getAsBoolean("isExist");
		}
		catch (WrapperException we) {
			logcat.debug(we.getMessage(), we);
			// A failed remote check counts as "does not exist".
			return false;
		}
	}
	
	/**
	 * This method takes the incoming filename string and
	 * creates all parent directories as well as the accepted 
	 * path as a directory too
	 */
	public static boolean mkdirs(SessionObject se, String dirname) {
		//already exists?
		if (exists(se, dirname)) {
			//yes return
			return false;
		}
		//we can create the dir?
		if (mkdir(se, dirname)) {
			//yes, done
			return true;
		}
		//finally make the parents
		final String parent = getParent(dirname);
		// This recurses upward until an existing or creatable ancestor is found. It stops at a
		// path with no '/'.
		return parent != null && mkdirs(se, parent) && mkdir(se, dirname);
	}

	/**
	 * static method instead of java.io.File.getParent
	 */
	public static String getParent(String filename) {
		// Only '/' is treated as a separator, whatever the local platform uses, because these
		// paths are on the SE.
		final int slashIndex = filename.lastIndexOf('/');
		if (slashIndex < 0) return null;
		return filename.substring(0, slashIndex);
	}

	/**
	 * static method instead of java.io.File.getName
	 */
	public static String getName(String filename) {
		final int slashIndex = filename.lastIndexOf('/');
		if (slashIndex < 0) return filename;
		return filename.substring(slashIndex + 1, filename.length());
	}
	
	/**
	 * This method returns true if successfully deleted
	 * the given dir returns false otherwise
	 */
	public static boolean rmdir(SessionObject se, String dirname) {
		try {
			invoke(se, "FFS_RemoveDirectory", "dirName", dirname);
			return true;
		}
		catch (WrapperException we) {
			logcat.debug(we.getMessage(), we);
			return false;
		}
	}

	private SEFileUtils () {
		//static utility class
	}
	
	private static Arguments invoke(SessionObject se, String operationName)
									throws WrapperException {
		return invoke(se, operationName, new Arguments());
	}							

	private static Arguments invoke(SessionObject se, 
									String operationName, 
									String key, Object value) 
							   		throws WrapperException {
		return invoke(se, operationName, 
					  new String[] {key}, new Object[]{value});
	}
	
	private static Arguments invoke(SessionObject se, String operationName,
									String[] keys, Object[] values) 
							   		throws WrapperException {
		return invoke(se, operationName, new Arguments(keys, values));
	}
	
	private static Arguments invoke(SessionObject se, String operationName, 
									Arguments args) 
							   		throws WrapperException {
		try {
			logcat.debug("invoking " + operationName + " " + args);
					
			final Object[] params = new Object[] {args};
	
			// The type signature must name the Arguments class exactly so the MBean operation can
			// be resolved.
			final String[] types = new String[] { 
				"com.lorsaza.management.framework.functionality.Arguments" 
			};
	
			// The three JMX failure types are folded into WrapperException. Callers handle a
			// single checked type.
			return (Arguments) se.invoke(MBeanNames.FUNCTIONALITY,
													  operationName,
													  params,
													  types);
		}
		catch (MBeanException mbe) {
			throw new WrapperException(mbe);
		}
		catch (ReflectionException re) {
			throw new WrapperException(re);
		}
		catch (InstanceNotFoundException infe) {
			throw new WrapperException(infe);
		}
	}

}
