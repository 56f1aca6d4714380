package com.lorsaza.management.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * <p>
 * Class FormattedResourceLoader implements FormattedObjectLoader and allows
 * to load messages from a properties file, which is associated with a given
 * Java Class
 * </p>
 */
public class FormattedResourceLoader implements FormattedObjectLoader
{
  /** Standard Logger for this class */
  static private Logger logcat = Logger.getLogger (FormattedResourceLoader.class) ;

  private ResourceBundle _bundle ;

  /**
   * Tries the named bundle for the default locale first, then falls back to reading bundleName +
   * ".properties" through the class loader of cls. Only when both fail are the two causes logged
   * and an Error thrown.
   */
  private void init (Class cls, String bundleName)
  {
    try
    {
      _bundle = ResourceBundle.getBundle (bundleName) ;
    }
    catch (Throwable t1)
    {
      try
      {
        ClassLoader cl = cls.getClassLoader();
        // A missing resource gives a null stream, which the PropertyResourceBundle constructor
        // rejects, so it ends up in the catch below.
        _bundle = new PropertyResourceBundle(cl.getResourceAsStream(bundleName + ".properties"));
      }
      catch (Throwable t)
      {
        logcat.warn ("could not find resource bundle: " + bundleName,t1);
        logcat.warn ("could not find resource: " + bundleName + ".properties", t);
        throw new Error ("could not load resource " + bundleName) ;
      }

    }
  }

  /**
   * Construct a FormattedResourceLoader loading properties for the
   * given class and the class
   * @param cls the class with which the properties are associated
   */
  public FormattedResourceLoader (Class cls, String bundleName)
  {
    init (cls, bundleName) ;
  }

  /**
   * Construct a FormattedResourceLoader. By default the properties
   * are loaded for this class
   */
  public FormattedResourceLoader (String bundleName)
  {
    // getClass() returns the runtime class, so a subclass's class loader is used for the fallback.
    init(getClass(), bundleName) ;
  }

  /**
   * The method returns the resource for the given key
   * @param key the key for the error/notification message
   */
  public String getResourceString (String key)
  {
    // A missing key is logged and returned as its own value.
    String value = key;
    try
    {
      value = _bundle.getString(key);
    } catch (MissingResourceException exp)
    {
      logcat.error("Unable to load resource for " + key, exp);
    }
    return value;
  }

  /**
   * The method returns the formated message
   * found by ResourceBundle using the key and the args String objects
   * to fill in the {} place-holders in the message
   *
   * @param key the key for the error/notification message
   */
  public String getResourceString (String key, Object[] args)
  {
    String value = getResourceString(key);
    try
    {
     // On NullPointerException the unformatted text is returned.
     return MessageFormat.format (value, args);
    }
    catch (NullPointerException exp)
    {
     logcat.error ("Argument Strings for key "+key+" are null ", exp) ;
     }
     return value ;
    }
}
