/*
 * Parses an option value into a List of strings split at a delimiter char, and rejects the option
 * when the number of values is outside the configured minimum and maximum. The shorter
 * constructors default to at least one value and no practical upper limit.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.apps.common.util.QuoteTokenizer;

import jargs.gnu.CmdLineParser;

import java.util.List;
import java.util.Locale;

public class SeparatedValuesOption extends CmdLineParser.Option
{
  private char delim;
  private int minValues;
  private int maxValues;

  public SeparatedValuesOption(char shortForm, String longForm, char delim)
  {
    this("" + shortForm, longForm, delim);
  }

  public SeparatedValuesOption(String shortForm, String longForm, char delim,
                               int minValues, int maxValues)
  {
    super(shortForm, longForm, true); // option always needs a argument
    this.delim = delim;
    this.minValues = minValues;
    this.maxValues = maxValues;
  }

  public SeparatedValuesOption(String shortForm, String longForm, char delim)
  {
    this(shortForm, longForm, delim, 1, Integer.MAX_VALUE);
  }

  protected Object parseValue(String arg, Locale locale)
    throws CmdLineParser.IllegalOptionValueException
  {
    QuoteTokenizer tokenizer = new QuoteTokenizer(arg, delim);
    List result = tokenizer.getRemainingAsList();
    // With delim ';' and the defaults, "a;b" gives a list of two and passes; only a count below 1
    // can fail, because the upper bound is Integer.MAX_VALUE.
    if (result.size() < minValues || result.size() > maxValues)
    {
      throw new FreeTextOptionException(this, "invalid number of values");
    }
    return result;
  }
}
