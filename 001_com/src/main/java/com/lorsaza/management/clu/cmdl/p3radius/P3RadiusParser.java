/*
 * Builds the command-line option set for the RADIUS tool and turns parsed arguments into a
 * P3RadiusOperation. The constructor registers general value options, then seven boolean operation
 * flags. Each flag is also recorded in a list that becomes an option group, and needingOption
 * declares which value options each test flag depends on. After parsing, getOperation first defers
 * to the parent parser and otherwise maps the first true flag to a numeric operation code.
 * getDeviceType supplies a default device type when the parent reports none.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.args.FieldValueOption;
import com.lorsaza.management.clu.args.FixedValuesOption;
import com.lorsaza.management.clu.args.InvalidOptionException;
import com.lorsaza.management.clu.args.IpRangeOption;
import com.lorsaza.management.clu.args.PropertiesOption;
import com.lorsaza.management.clu.args.RangeOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

public class P3RadiusParser extends DeviceFileTransferArgParser
{
	

	public String toString()
	{
		return super.toString();
	}
	
	/**
	 * Initial capacity of the list that collects operation flags; the constructor adds seven, and
	 * the ArrayList would grow past this if more were added.
	 */
	private static final int OPERATION_OPTION_LIST_SIZE= 10;
	
	// general operation options
	private static final CmdLineParser.Option OPTION_SHOW                      = new CmdLineParser.Option.BooleanOption(null, "show");

	private static final CmdLineParser.Option OPTION_SHOW_STAT                 = new CmdLineParser.Option.BooleanOption(null, "show-statistics");
	
	public  static final CmdLineParser.Option OPTION_RESET_STATS               = new CmdLineParser.Option.BooleanOption(null, "reset-statistics");
	
	private static final CmdLineParser.Option OPTION_TEST_MANIPULATION         = new CmdLineParser.Option.BooleanOption(null, "test-manipulation");
	
	private static final CmdLineParser.Option OPTION_TEST_REG_EXPRESSION       = new CmdLineParser.Option.BooleanOption(null, "test-reg-exp");
	
	private static final CmdLineParser.Option OPTION_TEST_REDUCTION            = new CmdLineParser.Option.BooleanOption(null, "test-reduction-rule");
	
	private static final CmdLineParser.Option OPTION_TEST_MATCHING             = new CmdLineParser.Option.BooleanOption(null, "test-matching-rule");
	
	// general options
	private static final CmdLineParser.Option OPTION_NAS                       = new CmdLineParser.Option.StringOption(null, "nas");

	/**
	 * Parsed as properties, with ',' as the separator between entries.
	 */
	private static final CmdLineParser.Option OPTION_RADIUS                    = new PropertiesOption(null, "radius", ',');
	
	private static final CmdLineParser.Option OPTION_DOMAIN                    = new CmdLineParser.Option.StringOption(null, "domain");

	private static final CmdLineParser.Option OPTION_SECRET                    = new CmdLineParser.Option.StringOption(null, "secret");

	private static final CmdLineParser.Option OPTION_IP                        = new IpRangeOption("ip");

	private static final CmdLineParser.Option OPTION_PORT                      = new RangeOption(null, "port");
	
	/**
	 * Built with the two values acct and auth as its accepted choices.
	 */
	private static final CmdLineParser.Option OPTION_LOGIN_ON                  = new FixedValuesOption("login-on", new String[] { "acct", "auth" });
	
	public  static final CmdLineParser.Option OPTION_REG_EXP                   = new CmdLineParser.Option.StringOption(null, "reg-exp");
	
	public  static final CmdLineParser.Option OPTION_FIELDS                    = new FieldValueOption(null, "fields");
	
	public  static final CmdLineParser.Option OPTION_SECTION                   = new CmdLineParser.Option.StringOption(null, "section");
	
	public  static final CmdLineParser.Option OPTION_INPUT                     = new CmdLineParser.Option.StringOption(null, "input");
	
	public  static final CmdLineParser.Option OPTION_PERFORMANCE               = new CmdLineParser.Option.BooleanOption(null, "performance");
	
	public  static final CmdLineParser.Option OPTION_ENGINE                    = new CmdLineParser.Option.IntegerOption(null, "engine");
	
	/**
	 * Holds the operation flags registered in the constructor, in the order they were added; this
	 * array is what mutualExclusiveOptionGroup receives.
	 */
	private CmdLineParser.Option[] p3radiusOperationOptionGroup;
	
	public P3RadiusParser()
	{
		// Collects only the operation flags; general options are added to the parser but not to
		// this list, so they stay outside the group and can accompany any operation.
		ArrayList p3radiusOperationOptionList = new ArrayList(OPERATION_OPTION_LIST_SIZE);

		// add general options
		
		this.addOption(OPTION_NAS);
		this.addOption(OPTION_RADIUS);
		this.addOption(OPTION_DOMAIN);
		this.addOption(OPTION_SECRET);
		this.addOption(OPTION_IP);
		this.addOption(OPTION_PORT);
		this.addOption(OPTION_LOGIN_ON);
		this.addOption(OPTION_REG_EXP);	
		this.addOption(OPTION_FIELDS);
		this.addOption(OPTION_SECTION);
		this.addOption(OPTION_INPUT);
		this.addOption(OPTION_PERFORMANCE);
		this.addOption(OPTION_ENGINE);
		
		// add generic operation options
		
		this.addOption(OPTION_SHOW);
		p3radiusOperationOptionList.add(OPTION_SHOW);		

		this.addOption(OPTION_SHOW_STAT);
		p3radiusOperationOptionList.add(OPTION_SHOW_STAT);
		
		this.addOption(OPTION_RESET_STATS);
		p3radiusOperationOptionList.add(OPTION_RESET_STATS);
		
		// add operation options
		
		this.addOption(OPTION_TEST_MANIPULATION); 
		p3radiusOperationOptionList.add(OPTION_TEST_MANIPULATION);
		// The test flags name their required companion options here: test-manipulation needs
		// fields, the inherited source-file option and section, while the three regular-expression
		// tests all need reg-exp and two of them also need input.
		needingOption(OPTION_TEST_MANIPULATION, OPTION_FIELDS);
		needingOption(OPTION_TEST_MANIPULATION, OPTION_SOURCE_FILE);
		needingOption(OPTION_TEST_MANIPULATION, OPTION_SECTION);
		
		this.addOption(OPTION_TEST_REG_EXPRESSION); 
		p3radiusOperationOptionList.add(OPTION_TEST_REG_EXPRESSION);
		needingOption(OPTION_TEST_REG_EXPRESSION, OPTION_REG_EXP);
		
		this.addOption(OPTION_TEST_REDUCTION); 
		p3radiusOperationOptionList.add(OPTION_TEST_REDUCTION);
		needingOption(OPTION_TEST_REDUCTION, OPTION_REG_EXP);
		needingOption(OPTION_TEST_REDUCTION, OPTION_INPUT);
		
		this.addOption(OPTION_TEST_MATCHING); 
		p3radiusOperationOptionList.add(OPTION_TEST_MATCHING);
		needingOption(OPTION_TEST_MATCHING, OPTION_REG_EXP);
		needingOption(OPTION_TEST_MATCHING, OPTION_INPUT);
		
		// define the mutual exclusive option group
		p3radiusOperationOptionGroup = (CmdLineParser.Option[]) p3radiusOperationOptionList.toArray(new CmdLineParser.Option[] {});
		mutualExclusiveOptionGroup(p3radiusOperationOptionGroup);		
	}

	public Operation getOperation()
	{
		// Operations recognised by the parent parser take precedence over every flag defined here.
		Operation superOper = super.getOperation();
		if (superOper != null)
			return superOper;
		
		Boolean oper = null;

		// get show option
		
		oper = (Boolean) getOptionValue(OPTION_SHOW);
		// Flags are tested in a fixed order and the first true one wins, so show beats
		// show-statistics if both were set. Each match passes a numeric code and this parser to
		// P3RadiusOperation; an absent flag gives null and is skipped.
		if (oper != null && oper.booleanValue())
			return new P3RadiusOperation(2, this);
		
		// get show-statistics value

		oper = (Boolean) getOptionValue(OPTION_SHOW_STAT);
		if (oper != null && oper.booleanValue())
			return new P3RadiusOperation(8, this);
		
		// get reset-statistics value

		Boolean reset_stats = (Boolean) getOptionValue(OPTION_RESET_STATS);
		if (reset_stats != null && reset_stats.booleanValue())
			return new P3RadiusOperation(13, this);
	
		// get test-manipulation value

		oper = (Boolean) getOptionValue(OPTION_TEST_MANIPULATION);
		if (oper != null && oper.booleanValue())
			return new P3RadiusOperation(9, this);
	
		// get test-reg-exp value

		oper = (Boolean) getOptionValue(OPTION_TEST_REG_EXPRESSION);
		if (oper != null && oper.booleanValue())
			return new P3RadiusOperation(10, this);
	
		// get test-reduction value

		oper = (Boolean) getOptionValue(OPTION_TEST_REDUCTION);
		if (oper != null && oper.booleanValue())
			return new P3RadiusOperation(11, this);

		oper = (Boolean) getOptionValue(OPTION_TEST_MATCHING);
		if (oper != null && oper.booleanValue())
			return new P3RadiusOperation(12, this);
		
		// Null when neither the parent nor any flag here selects an operation.
		return null;
	}

	public int getDeviceType()
	{
		int type = super.getDeviceType();
		// A zero from the parent is replaced by 1001; any other value, say 5, is returned
		// unchanged.
		return  (type == 0) ? 1001 : type;
	}

	public void parseArgs(String[] args) throws CmdLineParser.IllegalOptionValueException, CmdLineParser.UnknownOptionException, CmdLineParser.DuplicateOptionException
	{
		// The parent parses the arguments first, so option values are available to everything
		// below.
		super.parseArgs(args);
		
		// When the parent already identifies an operation, none of the RADIUS-specific handling
		// applies.
		Operation superOper = super.getOperation();
		if (superOper != null)
			return;
		
		Boolean oper = null;
		
		if (oper != null && oper.booleanValue())
		{
			if (getOptionValue(OPTION_NAS) != null)
			{
				if (getOptionValue(OPTION_IP) == null)
					throw new InvalidOptionException(OPTION_NAS + " option requires "    + OPTION_IP + " option");
				
				if (getOptionValue(OPTION_SECRET) == null)
					throw new InvalidOptionException(OPTION_NAS + " option requires "    + OPTION_SECRET + " option");				
				
				if (getOptionValue(OPTION_DOMAIN) == null)
					throw new InvalidOptionException(OPTION_NAS + " option requires "    + OPTION_DOMAIN + " option");	
			}			
			else
			{
				if (getOptionValue(OPTION_IP) == null)
					throw new InvalidOptionException(OPTION_RADIUS + " option requires "    + OPTION_IP + " option");
				
				if (getOptionValue(OPTION_SECRET) == null)
					throw new InvalidOptionException(OPTION_RADIUS + " option requires "    + OPTION_SECRET + " option");
				
				int[] ports = (int[]) getOptionValue(OPTION_PORT);
				if (ports != null && ports.length < 2)
					throw new InvalidOptionException(OPTION_PORT +  " if exists must contain two values");
			}
		}
	}
}
