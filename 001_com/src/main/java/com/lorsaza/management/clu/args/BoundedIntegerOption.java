/*
 * Parses an integer command-line option and rejects any value outside an inclusive range,
 * reporting both bounds in an InvalidOptionException.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.Locale;

public class BoundedIntegerOption extends CmdLineParser.Option.IntegerOption
{
	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;
	
	public BoundedIntegerOption( String shortFormat, String longFormat, int minVal, int maxVal ) {
		super( shortFormat, longFormat );

		min = minVal;
		max = maxVal;
	}
	
	@Override
	protected Object parseValue( String arg, Locale locale )
		throws CmdLineParser.IllegalOptionValueException, InvalidOptionException
	{
		// The inherited integer parsing runs first, so only text that parses as an integer reaches
		// the range check.
		Integer num = ( Integer ) super.parseValue( arg, locale );
		
		// Both bounds are inclusive: with min 1 and max 10, 10 is accepted and 11 is rejected.
		if ( ( num.intValue() > max ) || ( num.intValue() < min ) )
			throw new InvalidOptionException( "value " + num.intValue() + " is out of bounds, must be between " + min + " and " + max );
		
		return num;
	}
}
