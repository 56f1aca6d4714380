package com.lorsaza.apps.common.se;

import com.lorsaza.apps.common.util.TextUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

public class SEFileUtils {

  /** Select file name as the following rule:
   * <ul>
   *   <li>first, get the name and extension of <code>filename</code>;</li>
   *   <li>second, trim illegal characters from both ends of the name and keep up to 8 characters;</li>
   *   <li>after that, trim illegal characters from both ends of the extension and keep up to 3 characters;</li>
   *   <li>the result is upper case, name and extension joined by a '.'.</li>
   * </ul>
   */
  public static String convertFilenameTo8dot3(String filename) {
    // Directory parts are dropped first; only the last name component is converted.
    File f = new File(filename);
    filename = f.getName();
    // find extension
    String oldName, oldExt, newName, newExt;
    int    dotIndex;
    // Splits at the last dot, so "a.tar.gz" gives name "a.tar" and extension "gz".
    dotIndex = filename.lastIndexOf('.');
    if (dotIndex == -1) {
      oldName  = filename;
      oldExt   = "";
    }
    else { // there is a '.' in the name
      oldName = filename.substring(0, dotIndex);
      oldExt  = filename.substring(dotIndex + 1, filename.length());
    }

    oldName = TextUtils.trim(oldName, SE_FILE_ILLEGAL_CHARS);
    oldExt  = TextUtils.trim(oldExt,  SE_FILE_ILLEGAL_CHARS);

    newName = TextUtils.left(8, oldName).toUpperCase();
    newExt  = TextUtils.left(3, oldExt).toUpperCase();
    // The dot is always appended, so a name without an extension such as "readme" becomes
    // "README.".
    return newName + '.' + newExt;
  }

  public static String getSESystemDir(SessionObject se) throws WrapperException {
    logcat.debug("getting SCE system dir");
    Arguments result = invoke(se, "BOX_getSystemDir");
    return result.getAsString("dir");
  }

  /**
   * Create SCE directory named <code>getParent(filename)</code> (or make sure it exists).
   * @param se
   * @param filename name of the file on SCE disk.
   * @return false if no parent directory is needed because filename doesn't have
   * parent directory component, or if the directory already exists or could not be created;
   * true otherwise.
   */
  public static boolean makeSEParentDir(SessionObject se, String filename) {
    String parent = getParent(filename);
    if (parent == null)
      return false;
    return mkdirs(se, parent);
  }

  public static boolean mkdir(SessionObject se, String dirname) {
    try {
      invoke(se,
        "FFS_CreateDirectory",
        "dirName", dirname
      );
      return true;
    }
    catch (WrapperException we) {
      logcat.debug(we.getMessage(), we);
      return false;
    }
  }

  public static boolean exists(SessionObject se, String filename) {
    try {
      Arguments result = invoke(se,
        "FFS_FileExist",
        "fileName", filename
      );
      // Any invocation failure is reported as "does not exist".
      return result.getAsBoolean("isExist");
    }
    catch (WrapperException we) {
      logcat.debug(we.getMessage(), we);
      return false;
    }
  }

  /**
   * Returns false when dirname already exists. Otherwise it tries a direct create and, on failure,
   * first creates the parents recursively and then retries.
   */
  public static boolean mkdirs(SessionObject se, String dirname) {
    if (exists(se, dirname))
      return false;

    if (mkdir(se, dirname))
      return true;

    String parent = getParent(dirname);
    if (parent != null && mkdirs(se, parent) && mkdir(se, dirname))
      return true;

    return false;
  }

  public static String getParent(String filename) {
    int slashIndex = filename.lastIndexOf('/');
    if (slashIndex < 0)
      return null;
    else
      return filename.substring(0, slashIndex);
  }

  public static String getName(String filename) {
    int slashIndex = filename.lastIndexOf('/');
    if (slashIndex < 0)
      return filename;
    else
      return filename.substring(slashIndex + 1, filename.length());
  }

  public static boolean rmdir(SessionObject se, String dirname) {
    try {
      invoke(se, "FFS_RemoveDirectory",
        "dirName", dirname
      );
      return true;
    }
    catch (WrapperException we) {
      logcat.debug(we.getMessage(), we);
      return false;
    }
  }

  private static Category logcat = Category.getInstance(SEFileUtils.class.getName());

  /**
   * Characters stripped from both ends of the name and of the extension. Illegal characters in the
   * middle are kept.
   */
  private static final String SE_FILE_ILLEGAL_CHARS = "~!@#$%^&()+,;=[]{} .";

  private SEFileUtils() {
  }

  private static Arguments invoke(SessionObject se, String operationName) throws WrapperException {
    return invoke(se, operationName, new Arguments());
  }

  private static Arguments invoke(SessionObject se, String operationName, String key, Object value) throws WrapperException {
    return invoke(se, operationName, new String[] { key }, new Object[] { value });
  }

  private static Arguments invoke(SessionObject se, String operationName, String[] keys, Object[] values) throws WrapperException {
    return invoke(se, operationName, new Arguments(keys, values));
  }

  /**
   * All SCE operations go through the FUNCTIONALITY MBean; the three JMX failures are wrapped in
   * WrapperException.
   */
  private static Arguments invoke(SessionObject se, String operationName, Arguments args) throws WrapperException {
    try {
      logcat.debug("invoking " + operationName + " " + args);
      return (Arguments) se.invoke(MBeanNames.FUNCTIONALITY,
                                   operationName,
                                   new Object[] { args },
                                   new String[] {
                                     "com.lorsaza.management.framework.functionality.Arguments"
                                   }
      );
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
