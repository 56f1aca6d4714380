package com.lorsaza.management.clu.args;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.PrintOperation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Command line parser that, besides parsing the arguments, checks the dependencies
 * declared between options: mutually exclusive groups, options needing other options,
 * options that must be used all together or not at all, two option sets of which only
 * one may be used, restrictions on option values and options invalidating others.
 * 
 * The options '--version', '--help', '--verbose' and '--show-all-options' are always
 * registered; '--version' and '--help' are mutually exclusive.
 */
public class BasicArgParser extends CmdLineParser
{
	@Override
	public String toString()
	{
		return super.toString();
	}
	/**
	 * These four options are registered by every parser, so subclasses must not reuse their names.
	 */
	public static final Option OPTION_VERSION = new Option.BooleanOption( null, "version" );
	public static final Option OPTION_HELP = new Option.BooleanOption( null, "help" );
	public static final Option OPTION_VERBOSE = new Option.BooleanOption( null, "verbose" );
	public static final Option OPTION_SHOW_ALL_OPTIONS = new Option.BooleanOption( null, "show-all-options" );

	private String usgMsg, verMsg;
	private boolean verboseIsOn = false;

	private ArrayList mutexOptionGroupList = new ArrayList();
	private ArrayList needingOptionList = new ArrayList();
	private ArrayList groupOptionList = new ArrayList();
	private ArrayList selectionOptionList = new ArrayList();
	private ArrayList restrictingOptionList = new ArrayList();
	private ArrayList invalidingOptionList = new ArrayList();

	/**
	 * By default, trailing non-option arguments are allowed and an empty command line is rejected.
	 */
	private boolean remainingArgsAllowed = true, noArgsAllowed = false;

	/**
	 * Constructor method
	 */
	public BasicArgParser()
	{
		addOption( OPTION_VERSION );
		addOption( OPTION_HELP );
		addOption( OPTION_VERBOSE );
		addOption( OPTION_SHOW_ALL_OPTIONS );
		
		// Asking for help and version at once is an error.
		mutualExclusiveOptionGroup( OPTION_VERSION, OPTION_HELP );
	}

	public void addOptions( Option[] opts )
	{
		for ( int optIndex = 0; optIndex < opts.length; ++optIndex )
			addOption( opts[optIndex] );
	}

	public void parseArgs( String[] args )
		throws UnknownOptionException, IllegalOptionValueException, DuplicateOptionException
	{
		// Checked before parsing, so an empty command line fails even when every option is
		// optional, unless setNoArgsAllowed(true).
		if ( !noArgsAllowed && ( args.length == 0 ) )
			throw new InvalidOptionException( "missing arguments" );

		parse( args );
		
		if ( !remainingArgsAllowed && ( getRemainingArgs().length > 0 ) )
			throw new InvalidOptionException( "invalid arguments: " + Arrays.asList( getRemainingArgs() ) );

		// Checks run in this fixed order, and the first failing rule decides the error message.
		checkMutualExclusiveOptionGroups();
		checkNeedingOptions();

		checkRestrictingOptions();
		checkInvalidingOptions();

		checkSelectGroupOptions();
		checkGroupOptions();
		
		// Updated only after all checks pass; if parsing throws, getVerbose keeps its previous
		// value.
		checkVerbose();
	}

	private void checkVerbose()
	{
		Boolean verbose = ( Boolean ) getOptionValue( OPTION_VERBOSE );
		
		if ( ( verbose != null ) && ( verbose.booleanValue() ) )
			verboseIsOn = true;
		else
			verboseIsOn = false;
	}

	/**
	 * An empty or null message prints only the hint line.
	 */
	public static void printArgsError( String errMsg )
	{
		if ( ( errMsg != null ) && ( !errMsg.equals( "" ) ) )
			System.err.println( errMsg );
		
		System.err.println( "use '--help' for more information." );
	}

	/**
	 * Returns the operation represented by current arguments: printing the usage,
	 * the version or all options, or null if none of them was requested.
	 * @return
	 */
	public Operation getOperation()
	{
		// Help wins over version, and version over show-all; the mutex check keeps help and
		// version from both being set.
		Boolean help = ( Boolean ) getOptionValue( OPTION_HELP );
		
		if ( ( help != null ) && ( help.booleanValue() ) )
			return new PrintOperation( System.out, usgMsg );

		Boolean version = ( Boolean ) getOptionValue( OPTION_VERSION );
		
		if ( ( version != null ) && ( version.booleanValue() ) )
			return new PrintOperation( System.out, verMsg );

		Boolean showAll = ( Boolean ) getOptionValue( OPTION_SHOW_ALL_OPTIONS );
		
		if ( ( showAll != null ) && ( showAll.booleanValue() ) )
			return new PrintOperation( System.out, getOptionMsg() );
		
		return null;
	}

	public final String getUsgMsg()
	{
		return usgMsg;
	}

	public final String getVerMsg()
	{
		return verMsg;
	}
	
	public final boolean getVerbose()
	{
		return verboseIsOn;
	}

	public void setUsgMsg( String inUsgMsg )
	{
		// Null is rejected so getOperation never prints a null message.
		if ( inUsgMsg == null )
			throw new NullPointerException();

		usgMsg = inUsgMsg;
	}

	public void setVerMsg( String inVerMsg )
	{
		if ( inVerMsg == null )
			throw new NullPointerException();

		verMsg = inVerMsg;
	}

	private void checkMutualExclusiveOptionGroups()
		throws InvalidOptionException
	{
		Option[] opts = null;
		ArrayList errOpts = null;
		int mutexOptionGroupListSize = mutexOptionGroupList.size();
		
		for ( int groupIndex = 0; groupIndex < mutexOptionGroupListSize; ++groupIndex ) {
			opts = ( Option[] ) mutexOptionGroupList.get( groupIndex );
			
			errOpts = new ArrayList();
			
			// Any non-null value counts as use; the first group with two used options throws.
			for ( int optIndex = 0; optIndex < opts.length; ++optIndex )
				if ( getOptionValue( opts[optIndex] ) != null ) {
					errOpts.add( opts[optIndex] );

					if ( errOpts.size() > 1 )
						throw new InvalidOptionException( "options cannot be used together: " + errOpts );
				}
		}
	}

	private void checkNeedingOptions()
		throws InvalidOptionException
	{
		int needingOptionListSize = needingOptionList.size();
		for ( int pairIndex = 0; pairIndex < needingOptionListSize; ++pairIndex )
		{
			Object[] pair = ( Object[] ) needingOptionList.get( pairIndex );
			Option needing = ( Option ) pair[0];
			Option[] needed = ( Option[] ) pair[1];

			if ( getOptionValue( needing ) == null )
				continue;
			else
			{
				Object findOne = null;
				
				// Stops at the first needed option that is present; one is enough.
				for ( int optIndex = 0; ( optIndex < needed.length ) && ( findOne == null ); ++optIndex )
					findOne = getOptionValue( needed[optIndex] );
				
				if ( findOne == null )
				{
					if ( needed.length == 1 )
						throw new InvalidOptionException( needing + " option requires " + needed[0] + " option" );
					else
						throw new InvalidOptionException( needing + " option requires one of " + Arrays.asList( needed ) + " options" );
				}
			}
		}
	}

	public void mutualExclusiveOptionGroup( Option opt1, Option opt2 )
	{
		mutualExclusiveOptionGroup( new Option[] { opt1, opt2 } );
	}
	
	/**
	 * Declares that in one invocation only one option from the
	 * set <code>opts</code> can be used, otherwise an InvalidOptionException
	 * will be thrown. "--help" and "--version" form a mutual exclusive
	 * option group by default.
	 * @param opts
	 */
	public final void mutualExclusiveOptionGroup( Option[] opts )
	{
		mutexOptionGroupList.add( opts );
	}

	public final void needingOption( Option needing, Option needed )
	{
		needingOption( needing, new Option[] { needed } );
	}

	/**
	 * Declares that an option needs at least one of the given options.
	 * @param needing
	 * @param needed
	 */
	public final void needingOption( Option needing, Option[] needed )
	{
		needingOptionList.add( new Object[] { needing, needed } );
	}

	public final void setRemainingArgsAllowed( boolean inRemainingArgsAllowed )
	{
		remainingArgsAllowed = inRemainingArgsAllowed;
	}

	public final void setNoArgsAllowed( boolean inNoArgsAllowed )
	{
		noArgsAllowed = inNoArgsAllowed;
	}

	public final void invalidAnotherOption( Option invaliding, Option invalided )
	{
		invalidAnotherOption( invaliding, new Option[] { invalided } );
	}
	
	/**
	 * Used to describe some requirements such as one option X can't be used if one or some of
	 * other options are used, following the calling of this method, if both option invaliding
	 * and some invalided are used then the method parseArgs( args ) will throw an
	 * InvalidOptionException.
	 */
	public void invalidAnotherOption( Option invaliding, Option[] invalided )
	{
		// The message repeats "invalided", but it covers both arguments.
		if ( ( invaliding == null ) || ( invalided == null ) )
			throw new IllegalArgumentException( "invalided and invalided shall not be null" );
		
		invalidingOptionList.add( new Object[] { invaliding, invalided } );
	}

	private void checkInvalidingOptions()
		throws InvalidOptionException
	{
		int invalidingOptionListSize = invalidingOptionList.size();
		for ( int pairIndex = 0; pairIndex < invalidingOptionListSize; ++pairIndex )
		{
			Object[] pair = ( Object[] ) invalidingOptionList.get( pairIndex );
			Option invaliding = ( Option ) pair[0];
			Option[] invalided = ( Option[] ) pair[1];

			// If invaliding option not used then there's no chance for error.
			if ( ( invaliding != null ) && ( getOptionValue( invaliding ) != null ) )
			{
				Object findOne = null;
				
				// Null entries in the invalided list are skipped.
				for ( int optIndex = 0; ( optIndex < invalided.length ) && ( findOne == null ); ++optIndex )
					if ( invalided[optIndex] != null )
						findOne = getOptionValue( invalided[optIndex] );
				
				if ( findOne != null )
				{
					// For a single invalided option the message names its value, not the option
					// itself.
					if ( invalided.length == 1 )
						throw new InvalidOptionException( findOne + " is invalid option with " + invaliding + " option" );
					else
						throw new InvalidOptionException( Arrays.asList( invalided ) + " are invalid options with " + invaliding + " option" );
				}
			}
		}
	}

	/**
	 * Declare that when the operation option is used, the specified options must be
	 * either all set or all skipped; otherwise parseArgs( args ) throws an
	 * InvalidOptionException.
	 * 
	 * @param operation One option
	 * @param options At least two options that go together
	 */
	public void groupOption( Option operation, Option[] options )
	{
		if ( ( operation == null ) || ( options == null ) )
			throw new IllegalArgumentException( "operation and options must not be null" );
		
		// A group of fewer than two options would always pass, so it is refused.
		if ( options.length < 2 )
			throw new IllegalArgumentException( "options size < 2, no need to use this option" );
		
		groupOptionList.add( new Object[] { operation, options } );
	}
	
	/**
	 * Declares that when the operation option is used, options from only one of the two
	 * option sets validOptionList_A or validOptionList_B may be used, but not from both.
	 * The two sets must not overlap.
	 * 
	 * @param operation the operation option
	 * @param optionsArray should be in size of 2, and each element is again an array of options
	 */
	public void selectGroupOption( Option operation, Object[] optionsArray ) {
		if ( ( optionsArray == null ) || ( optionsArray.length != 2 ) )
			throw new IllegalArgumentException( "optionsArray shall not be null and shall be in size of 2" );
		
		Option[] validOptionList_A = ( Option[] ) optionsArray[0];
		Option[] validOptionList_B = ( Option[] ) optionsArray[1];
		
		if ( ( operation == null ) || ( validOptionList_A == null ) || ( validOptionList_B == null ) ) 
			throw new IllegalArgumentException( "operation and validOptionList_A and validOptionList_B must not be null" );
		
		int validOptionList_A_length = validOptionList_A.length;
		int validOptionList_B_length = validOptionList_B.length;
		
		// The lists are compared with equals; any shared option is rejected, since it could never
		// select one set only.
		for ( int i = 0; i < validOptionList_A_length; ++i )
			for ( int j = 0; j < validOptionList_B_length; ++j )
				if ( validOptionList_A[i].equals( validOptionList_B[j] ) )
					throw new IllegalArgumentException( "selcetGroupOption: option lists are overlaps " + Arrays.asList( validOptionList_A ) + Arrays.asList( validOptionList_B ) );
			
		selectionOptionList.add(
			new Object[] { operation, validOptionList_A, validOptionList_B }
		);
	}
	
	private void checkGroupOptions()
		throws InvalidOptionException
	{
		int invalidingOptionListSize = groupOptionList.size();
		for ( int pairIndex = 0; pairIndex < invalidingOptionListSize; ++pairIndex )
		{
			Object[] pair = ( Object[] ) groupOptionList.get( pairIndex );
			Option operation = ( Option ) pair[0];
			Option[] options = ( Option[] ) pair[1];

			// If used option not used then there's no chance for error.
			if ( ( operation != null ) && ( getOptionValue( operation ) != null ) )
			{
				boolean isFoundExist = false, isFoundNonExist = false;
				
				for ( int optIndex = 0; optIndex < options.length; ++optIndex )
				{
					// A null entry counts as unset, so any used option in a group that holds a
					// null always fails.
					if ( options[optIndex] != null )
						if ( getOptionValue( options[optIndex] ) != null )
							isFoundExist = true;
						else
							isFoundNonExist = true;
					else
						isFoundNonExist = true;
					
					if ( isFoundExist && isFoundNonExist )
						throw new InvalidOptionException( operation + " requires either setting or skipping all those options " + Arrays.asList( options ) );
				}
			}
		}
	}

	private void checkSelectGroupOptions()
		throws InvalidOptionException
	{
		int invalidingOptionListSize = selectionOptionList.size();
		for ( int pairIndex = 0; pairIndex < invalidingOptionListSize; ++pairIndex )
		{
			Object[] pair = ( Object[] ) selectionOptionList.get( pairIndex );
			Option operation = ( Option ) pair[0];
			Option[] listA = ( Option[] ) pair[1];
			int listALength = listA.length;
			Option[] listB = ( Option[] ) pair[2];
			int listBLength = listB.length;

			// If used option not used then there's no chance for error.
			if ( ( operation != null ) && ( getOptionValue( operation ) != null ) )
			{
				for ( int optIndexA = 0; optIndexA < listALength; ++optIndexA )
					for ( int optIndexB = 0; optIndexB < listBLength; ++optIndexB )
						if ( ( getOptionValue( listA[optIndexA] ) != null ) && ( getOptionValue( listB[optIndexB] ) != null ) )
							throw new InvalidOptionException( operation + " can be used with one of the following option set " + Arrays.asList( listA ) + " or " + Arrays.asList( listB ) );
			}
		}
	}
	
	/**
	 * Restricts an option to value ranges: when both options 'restricting' and
	 * 'restricted' are used, the value of 'restricted' must be accepted by the
	 * constraint, otherwise parseArgs( args ) throws an InvalidOptionException.
	 */
	public void restrictAnotherOption( Option restricting, Option restricted, Filter constraint )
	{
		// No null checks here; a null restricting, restricted or constraint fails only later, in
		// parseArgs.
		restrictingOptionList.add( new Object[] { restricting, restricted, constraint } );
	}

	/**
	 * This method does the work of checking that the options restricting and restricted
	 * are fulfilled.
	 * <code>restrictAnotherOption</code>
	 */
	private void checkRestrictingOptions()
		throws InvalidOptionException
	{
		int restrictingOptionListSize = restrictingOptionList.size();
		for ( int trioIndex = 0; trioIndex < restrictingOptionListSize; ++trioIndex )
		{
			Object[] trio = ( Object[] ) restrictingOptionList.get( trioIndex );
			Option restricting = ( Option ) trio[0];
			Option restricted = ( Option ) trio[1];
			Filter constraint = ( Filter ) trio[2];

			// If used option not used then there's no chance for error.
			if ( getOptionValue( restricting ) == null ) continue;

			if ( getOptionValue( restricted ) == null ) continue;
			
			// The constraint sees the parsed value object, for example an Integer, not the raw
			// string.
			if ( !constraint.accept( getOptionValue( restricted ) ) )
				throw new InvalidOptionException(
					restricting + " option requires that the value of " +
					restricted + " option (" + getOptionValue( restricted ) + ") is " +
					constraint.getDescription()
					);
		}
	}
	
	public String getOptionMsg()
	{
		StringBuffer msg = new StringBuffer();
		
		msg.append( "All options:\n\t" );
		// options is the option table inherited from CmdLineParser.
		msg.append( options.values().toString() );
		
		msg.append( "\nMutual Exlusive operations:\n" );
		if ( mutexOptionGroupList.size() == 0 )
		{
			msg.append( "none\n" );
		} else
		{
			Option[] opts = null;
			int mutexOptionGroupListSize = mutexOptionGroupList.size();
			
			for ( int i = 0; i < mutexOptionGroupListSize; ++i )
			{
				msg.append( "\t" );
				opts = ( Option[] ) mutexOptionGroupList.get( i );
				for ( int j = 0; j < opts.length; ++j )
				{
					msg.append( opts[j].toString() );
					// Each option is followed by a comma, the last one included.
					msg.append( ',' );
				}
				msg.append( "\n" );
			}
		}
		
		msg.append( "Needing options:\n" );
		if ( needingOptionList.size() == 0 )
		{
			msg.append( "none\n" );
		} else
		{
			int needingOptionListSize = needingOptionList.size();
			for ( int pairIndex = 0; pairIndex < needingOptionListSize; ++pairIndex )
			{
				Object[] pair = ( Object[] ) needingOptionList.get( pairIndex );
				Option needing = ( Option ) pair[0];
				Option[] needed = ( Option[] ) pair[1];
   
				msg.append( '\t' + needing.toString() + " needs " );
				for ( int j = 0; j < needed.length; ++j )
				{
					msg.append( needed[j].toString() );
					msg.append( ',' );
				}
				msg.append( "\n" );
			}
		}
		
		return msg.toString();
	}
}
