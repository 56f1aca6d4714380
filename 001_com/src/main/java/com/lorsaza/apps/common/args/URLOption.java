/*
 * Parses an option argument into a java.net.URL, turning a malformed one into an option error that
 * quotes the argument.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class URLOption extends CmdLineParser.Option
{
  public URLOption(char shortForm, String longForm)
  {
    super(shortForm, longForm, true); // option always needs a argument
  }

  protected Object parseValue(String arg, Locale locale)
    throws CmdLineParser.IllegalOptionValueException
  {
    return URLOption.parseURLValue(this, arg);
  }

  /**
   * Static so other options can reuse it; opt is used only to name the option in the error.
   */
  public static URL parseURLValue(CmdLineParser.Option opt, String arg)
    throws CmdLineParser.IllegalOptionValueException
  {
    try
    {
      return new URL(arg);
    }
    catch (MalformedURLException e)
    {
      throw new FreeTextOptionException(opt, "malformed URL (" + arg + ")");
    }
  }
}
