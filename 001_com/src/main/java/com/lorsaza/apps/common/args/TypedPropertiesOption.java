/*
 * Turns a delimited properties option into a map of typed values. The parent class yields the raw
 * name/value Properties, and each name is then looked up in the restriction to find the class name
 * its value is parsed as. A name missing from the restriction, or a value that fails to parse,
 * rejects the whole option.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.apps.common.util.TypedObjectParser;

import jargs.gnu.CmdLineParser;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class TypedPropertiesOption extends PropertiesOption
{
  /**
   * Maps each allowed property name to the class name handed to TypedObjectParser; any name not
   * listed here is refused.
   */
  private Properties restriction;

  public TypedPropertiesOption(String shortForm, String longForm, char delim, Properties restriction)
  {
    super(shortForm, longForm, delim);
    this.restriction = restriction;
  }

  public TypedPropertiesOption(char shortForm, String longForm, char delim, Properties restriction)
  {
    this("" + shortForm, longForm, delim, restriction);
  }

  protected Object parseValue(String arg, Locale locale)
    throws CmdLineParser.IllegalOptionValueException
  {
    Properties prop = (Properties) super.parseValue(arg, locale);
    return parseProperties(prop);
  }

  protected HashMap parseProperties(Properties prop)
    throws CmdLineParser.IllegalOptionValueException
  {
    HashMap result = new HashMap(prop.size());

    Enumeration e = prop.keys();
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      // A null lookup means the name is not allowed and the walk stops at once; Properties keys
      // come in hash order, so which bad name gets reported is not fixed.
      String className = restriction.getProperty(key);
      if (className == null)
      {
        throw new FreeTextOptionException( this, "unknown property name '" + key + "'");
      }
      else
      {
        try
        {
          Object value = TypedObjectParser.parse(className, prop.getProperty(key));
          result.put(key, value);
        }
        catch (TypedObjectParser.ParseException ex)
        {
          throw new FreeTextOptionException(this, "illegal value '" + prop.getProperty(key) + "' for property '" + key + "'");
        }
      }
    }

    return result;
  }
}
