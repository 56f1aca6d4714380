package com.lorsaza.management.common;

import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 *
 * Class FormattedFileLoader implements FormattedObjectLoader and allows
 * to load messages from a file
 */

public class FormattedFileLoader implements FormattedObjectLoader
{
    /** Standard Logger for this class */
    static private Logger logcat = Logger.getLogger (FormattedFileLoader.class) ;
    /**
     * Set once by the constructor, which throws rather than leave it unset.
     */
    private ResourceBundle _bundle ;
    /**
     * Construct a FormattedFileLoader using fileName to extract
     * the messages
     * @param fileName the file name with the properties in the load() method
     */
    public FormattedFileLoader (String fileName)
    {
      // Any failure, whether a missing file or bad content, is logged and turned into an Error.
      try
      {

        FileInputStream is = new FileInputStream (fileName);
        _bundle = new PropertyResourceBundle(is);

      }
      catch (Throwable t)
      {
        logcat.warn ("could not find file: " + fileName,t);
        throw new Error ("could not load file " + fileName) ;
      }
    }
    /**
     * The method returns the resource for the given key
     * @param key the key for the error/notification message
     */
    public String getResourceString (String key)
    {
      // A missing key is logged and the key itself is returned, so callers get text for every key.
      String value = key;
      try
      {
        value = _bundle.getString(key);
      } catch (MissingResourceException exp)
        {
        logcat.error ("Unable to load resource for "+key, exp) ;
         }
      return value;
    }

    /**
    *   The method returns the formated message
    *   found by ResourceBundle using the key and the args String objects
    *   to fill in the {} place-holders in the message
    *
    *    @param key the key for the error/notification message

    */
    public String getResourceString (String key, Object[] args)
    {
    String value = getResourceString(key);
    try
    {
     // If formatting throws NullPointerException, the unformatted text is returned instead.
     return MessageFormat.format (value, args);
    }
    catch (NullPointerException exp)
    {
     logcat.error ("Argument Strings for key "+key+" are null ", exp) ;
     }
     return value ;
    }
}
