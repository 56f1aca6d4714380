/*
 * Parses a ';'-separated option value into a list of Vlan objects, one per token, in input order;
 * the parent enforces at least one token.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.management.common.Vlan;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VLANListOption extends SeparatedValuesOption
{
  public VLANListOption(char shortForm, String longForm)
  {
    this("" + shortForm, longForm);
  }

  public VLANListOption(String shortForm, String longForm)
  {
    super(shortForm, longForm, ';');
  }

  protected Object parseValue(String arg, Locale locale)
    throws CmdLineParser.IllegalOptionValueException
  {
    List values = (List) super.parseValue(arg, locale);
    ArrayList vlans = new ArrayList(values.size());
    for (int i = 0; i < values.size(); i++)
    {
      try
      {
        // add(i, ...) appends, since the list already holds i elements; "10;20" yields Vlan(10),
        // Vlan(20).
        vlans.add(i, new Vlan(Integer.parseInt((String) values.get(i))));
      }
      catch (NumberFormatException e)
      {
        throw new FreeTextOptionException(this, (String) values.get(i));
      }
      catch (IllegalArgumentException e)
      {
        throw new FreeTextOptionException(this, (String) values.get(i));
      }
    }
    return vlans;
  }
}
