/*
 * Reads typed settings from JVM system properties, first merging in an ini file in Java properties
 * format the first time any getter runs. checkReadDefaultIniFile loads that file once. It picks
 * the file from the "com.lorsaza.inifile" property, then from a file given to setDefaultIniFile,
 * then um.ini in the .p-cube folder under user.home. The int and boolean getters fall back to the
 * default on malformed values, and the String getter expands ${name} references. The read flag and
 * the chosen file are static state guarded by the class lock.
 */
package com.lorsaza.management.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class SystemProperties {
  
  /**
   * Checked once when the class loads, so setting the debug property later has no effect.
   */
  private static boolean debugMode = System.getProperties().containsKey("com.lorsaza.inifile.debug");
  
  private static void debug(String str) {
    if (debugMode) {
      System.out.println(SystemProperties.class.getName() + " : " + str);
    }
  }
  
  public static int get(String key, int defaultValue) {
    return get(key, defaultValue, true);
  }
  
  public static int get(String key, int defaultValue, boolean warnOnError) {
    checkReadDefaultIniFile();

    try {
      // A missing property yields the default's own text, which parses back to defaultValue; only
      // a present but non-numeric value reaches the catch.
      return Integer.parseInt(System.getProperty(key, "" + defaultValue));
    }
    catch (NumberFormatException e) {
      if (warnOnError) {
        logger().warn("Illegal value specified in system property : " + key 
                         + " = " + System.getProperty(key));
      }
      return defaultValue;
    }
  }

  public static boolean get(String key, boolean defaultValue) {
    return get(key, defaultValue, true);
  }
  
  public static boolean get(String key, boolean defaultValue, boolean warnOnError) {
    checkReadDefaultIniFile();
    
    String s = System.getProperty(key);
    if (s == null) {
      return defaultValue;
    }
    // Matching ignores case, so "TRUE" and "False" are accepted; anything else, such as "yes" or
    // "1", falls through to the default.
    if (s.equalsIgnoreCase("true")) {
      return true;
    }
    if (s.equalsIgnoreCase("false")) {
      return false;
    }
    
    if (warnOnError) {
      logger().warn("Illegal boolean value specified in system property : " + key 
                       + " = " + System.getProperty(key));
    }

    return defaultValue;
  }
  
  public static String get(String key, String defaultValue) {
    checkReadDefaultIniFile();
    
    String val = System.getProperty(key, defaultValue);
    // Only this getter runs substVars, so ${...} inside int or boolean properties is not expanded.
    if (val != null) {
      val = substVars(val);
    }
    return val;
  }
  
  public static void load(InputStream in, boolean overwrite) 
    throws IOException
  {
    java.util.Properties props = new java.util.Properties();
    props.load(in);
    for (Enumeration keys = props.keys(); keys.hasMoreElements(); ) {
      String key = (String) keys.nextElement();
      // With overwrite false, a property that is already set, for example by -D on the command
      // line, keeps its value over the file's.
      if (overwrite || (System.getProperty(key) == null)) {
        if (debugMode) {
          debug("setting " + key + " to " + (String) props.get(key));
        }
        System.getProperties().put(key, (String)props.get(key));
      } else {
        if (debugMode) {
          debug("skip setting " + key);
        }
      }
    }
  }

  synchronized public static boolean isDefaultIniFileRead() {
      return iniFileRead;
  }
  
  private static synchronized void checkReadDefaultIniFile() {
    
    if (isDefaultIniFileRead()) {
      return;
    }

    // Set before the file is opened, so a missing file or a failed read is not retried on later
    // calls, and setDefaultIniFile refuses from then on.
    iniFileRead = true;
    
    File f = getDefaultIniFile();
    debug("check existence of " + f);
    // A file that cannot be read is treated as absent and skipped without any error.
    if (!f.canRead()) {
      debug(f + " doesn't exist");
      return;
    }
    
    InputStream in = null;
    try {
      in = new java.io.BufferedInputStream(new FileInputStream(f));
      debug("reading system properties from " + f);
      load(in, false);
    }
    catch (IOException e) {
      String s = "Error while reading ini file " + f + " : " + e;
      debug(s);
      // Read errors are reported but not thrown, so callers carry on with whatever properties
      // already exist.
      System.err.println(s);
    }
    finally {
      if (in != null) {
        try { 
          in.close(); 
        } 
        catch(IOException e) {}
      }
    }
  }

  public static void setSystemPropertyIfNotSet(String name, String value) {
    try {
      
      checkReadDefaultIniFile();
  
      System.getProperty(name);
      // containsKey looks at the table directly, so any existing value, including one loaded from
      // the ini file, is kept.
      if (!System.getProperties().containsKey(name)) {
        System.getProperties().put(name, value);
      }
    } 
    catch (Throwable t) {
      System.err.println("Could not set system property " + name);
      t.printStackTrace();
    }
  }

  /**
   * The "com.lorsaza.inifile" property beats a file set through setDefaultIniFile, which beats the
   * file under user.home.
   */
  synchronized public static File getDefaultIniFile() {
    
    String s = System.getProperty("com.lorsaza.inifile");
    
    if (s != null) {
      return new File(s);
    }
    
    if (defaultIniFile != null) {
      return defaultIniFile; 
    }
    
    return new File(new File(System.getProperty("user.home"), ".p-cube"), "um.ini");
  }
  
  /**
   * Must be called before the first getter runs, or it throws IllegalStateException.
   */
  synchronized public static void setDefaultIniFile(File f) 
    throws IllegalStateException 
  {
      if (isDefaultIniFileRead()) {
          throw new IllegalStateException("Default ini file has already been read");
      }

      debug("setting default ini file to " + f);
      defaultIniFile = f;
      // Reads the new file at once, which also sets the read flag, so only one call can succeed.
      checkReadDefaultIniFile();
  }

  /**
   * Replaces each ${key} with that system property, and a key with no property is replaced by
   * nothing; replacement text is not scanned again. For "${user.home}/x" with user.home "/h", j is
   * 0 and key is "user.home", so "/h" is appended. i then moves past '}', and the tail "/x" gives
   * "/h/x". A "${" with no later '}' throws IllegalArgumentException.
   */
  public static String substVars(String val) 
    throws IllegalArgumentException 
  {
    StringBuffer sbuf = new StringBuffer();
    
    int i = 0;
    while (true) {
      int j=val.indexOf(DELIM_START, i);
      if (j == -1) {
	// Input without any placeholder is returned as the same string object.
	if (i == 0) {
	  return val;
	} else {
	  sbuf.append(val.substring(i, val.length()));
	  return sbuf.toString();
	}
      }
      else {
	sbuf.append(val.substring(i, j));
	int k = val.indexOf(DELIM_STOP, j);
	if (k == -1) {
	  throw new IllegalArgumentException('"' 
	      + val 
	      + "\" has no closing brace. Opening brace at position " + j 
	      + '.');
	} else {
	  j += DELIM_START_LEN;
	  String key = val.substring(j, k);
	  String replacement = System.getProperty(key, null);
	  
	  if (replacement != null) {
	    sbuf.append(replacement);
	  }
	  
	  // Resumes the scan just after the closing brace of this placeholder.
	  i = k+DELIM_STOP_LEN;
	}
      }
    }
  }
  
  final private static String DELIM_START = "${";

  final private static char DELIM_STOP = '}';

  final private static int DELIM_START_LEN = 2;

  final private static int DELIM_STOP_LEN = 1;

  /**
   * Read and written only through the synchronized methods, under the class lock.
   */
  private static boolean iniFileRead = false;

  private static File defaultIniFile;
  
  private static Logger logger() {
    return Logger.getLogger(SystemProperties.class);
  }
  
}
