/*
 * Parses an option value of the form "low:high" into a two-element int array. The text is split on
 * ':' through SeparatedValuesOption, and then the number of values, their numeric format and their
 * order are checked.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RangeOption extends SeparatedValuesOption {
	public RangeOption(String shortForm, String longForm) {
		super( shortForm, longForm, ':');
	}
	protected Object parseValue(String arg, Locale locale)
	throws CmdLineParser.IllegalOptionValueException {
	    int[] result = new int[2];
	    int resultCnt = 0;

		List list = (List)super.parseValue( arg, locale);
		Iterator iter = list.iterator();
		while ( iter.hasNext() ) {
		    // Checked before an item is read, so "1:2:3" fails on the third token instead of after
		    // parsing it.
		    if(resultCnt >= 2) {
			    throw new InvalidOptionException( "the option '" + toString() + "' has too many parameters");
		    }
			String item = (String)iter.next();
			try {
				result[resultCnt] = Integer.parseInt( item);
				resultCnt++;
			}catch(NumberFormatException nfe) {
				throw new CmdLineParser.IllegalOptionValueException(this, item );
			}
		}
		if(resultCnt < 2) {
		    throw new InvalidOptionException( "the option '" + toString() + "' has too few parameters");
		}
		// Equal bounds pass, so "5:5" yields {5, 5}, while "10:5" is rejected.
		if(result[0] > result[1]) {
		    throw new InvalidOptionException( "invalid range - option '" + toString() + "': [" + result[0] + " to " + result[1] + "]");
		}
		return result;
	}
	
}
