/*
 * Declares the options of a DHCPv6 command-line tool and turns the parsed values into one
 * operation object. The constructor registers every option with the inherited parser and collects
 * seven operation-selecting flags into an array, which it hands to mutualExclusiveOptionGroup. It
 * also declares which extra options each test flag requires, through needingOption. getOperation
 * defers to the inherited getOperation first, then tests the seven flags in a fixed order and
 * builds a P3RdrDhcpV6Operation with the number of the first flag that is set, passing this parser
 * along. getDeviceType substitutes 1001 when the inherited value is 0.
 */
package com.lorsaza.management.clu.cmdl.p3rdrdhcpv6;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

/**
 * Parses the command line options for the p3rdrdhcpv6 command line utility
 * @see CmdLineParser
 */
public class P3RdrDhcpV6Parser extends ConnectionArgParser {
  /** List of the available options */
  public static final CmdLineParser.Option OPTION_SHOW                  = new CmdLineParser.Option.BooleanOption(null,  "show");                            /* 0 */
  public static final CmdLineParser.Option OPTION_SHOW_STAT             = new CmdLineParser.Option.BooleanOption(null,  "show-statistics");                  /* 1 */
  public static final CmdLineParser.Option OPTION_SHOW_VERSION          = new CmdLineParser.Option.BooleanOption(null,  "show-version");                     /* 2 */
  public static final CmdLineParser.Option OPTION_SHOW_POLICY           = new CmdLineParser.Option.BooleanOption(null,  "show-policy");						/* 3 */
  /**
   * A string option that is registered but never added to the operation group, so it carries no
   * operation number and can accompany any operation.
   */
  public static final CmdLineParser.Option OPTION_POLICY                = new CmdLineParser.Option.StringOption(null,   "policy");
  public static final CmdLineParser.Option OPTION_RESET_STAT            = new CmdLineParser.Option.BooleanOption(null,  "reset-statistics");                 /* 4 */
  
  /**
   * These two test options belong to the exclusive operation group; getOperation maps them to
   * operation types 5 and 6.
   */
  private static final CmdLineParser.Option OPTION_TEST_REG_EXPRESSION  = new CmdLineParser.Option.BooleanOption(null, "test-reg-exp");
  private static final CmdLineParser.Option OPTION_TEST_REDUCTION       = new CmdLineParser.Option.BooleanOption(null, "test-reduction-rule");
  
  /**
   * Options from here to OPTION_ENGINE modify an operation rather than select one, so they stay
   * out of the exclusive group.
   */
  public  static final CmdLineParser.Option OPTION_SINGLE_REG_EXP	= new CmdLineParser.Option.BooleanOption(null, "single-reg-exp-value");
  public  static final CmdLineParser.Option OPTION_REG_EXP			= new CmdLineParser.Option.StringOption(null,  "reg-exp");
  public  static final CmdLineParser.Option OPTION_INPUT			= new CmdLineParser.Option.StringOption(null,  "input");
  
  public static final CmdLineParser.Option OPTION_PERFORMANCE		= new CmdLineParser.Option.BooleanOption(null, "performance");

  public static final CmdLineParser.Option OPTION_DETAIL			= new CmdLineParser.Option.BooleanOption(null, "detail");
  
  /**
   * jargs parses this option's value as an integer rather than as a string.
   */
  public static final CmdLineParser.Option OPTION_ENGINE                = new CmdLineParser.Option.IntegerOption(null, "engine");
   
  /**
   * Built once in the constructor; its positions 0 to 6 match the type numbers getOperation passes
   * for the same flags.
   */
  private CmdLineParser.Option[] p3rdrdhcpv6OperationOptionGroup;

  public P3RdrDhcpV6Parser() {
    // Construct the p3rdrdhcpv6 operation options list and add all the options to the general options
    ArrayList p3rdrdhcpv6OperationOptionList = new ArrayList();

    // Registered only, never listed, so it is not part of the mutual exclusion.
    addOption(OPTION_POLICY);
    
    addOption(OPTION_SHOW);
    addOption(OPTION_SINGLE_REG_EXP);
    addOption(OPTION_REG_EXP);
    addOption(OPTION_INPUT);
    addOption(OPTION_PERFORMANCE);
    addOption(OPTION_DETAIL);
    addOption(OPTION_ENGINE);
    // Appending in the same order that getOperation tests the flags keeps list position N equal to
    // operation type N.
    p3rdrdhcpv6OperationOptionList.add(OPTION_SHOW);    /* 0 */
    addOption(OPTION_SHOW_STAT);
    p3rdrdhcpv6OperationOptionList.add(OPTION_SHOW_STAT);    /* 1 */
    addOption(OPTION_SHOW_VERSION);
    p3rdrdhcpv6OperationOptionList.add(OPTION_SHOW_VERSION);    /* 2 */
    addOption(OPTION_SHOW_POLICY);
    p3rdrdhcpv6OperationOptionList.add(OPTION_SHOW_POLICY);	    /* 3 */
    addOption(OPTION_RESET_STAT);
    p3rdrdhcpv6OperationOptionList.add(OPTION_RESET_STAT);    /* 4 */
    
    addOption(OPTION_TEST_REG_EXPRESSION);
    p3rdrdhcpv6OperationOptionList.add(OPTION_TEST_REG_EXPRESSION);
    
    // Declares to the base parser that --test-reg-exp needs --reg-exp on the same command line.
    needingOption(OPTION_TEST_REG_EXPRESSION, OPTION_REG_EXP);
    
    addOption(OPTION_TEST_REDUCTION);
    p3rdrdhcpv6OperationOptionList.add(OPTION_TEST_REDUCTION);
    
    // --test-reduction-rule needs two companions, --reg-exp and --input, declared by these two
    // calls.
    needingOption(OPTION_TEST_REDUCTION, OPTION_REG_EXP);
    needingOption(OPTION_TEST_REDUCTION, OPTION_INPUT);
    
    
    // The raw ArrayList forces the cast; the typed zero-length array makes toArray return an
    // Option[] sized to the seven collected flags.
    p3rdrdhcpv6OperationOptionGroup = (CmdLineParser.Option[])p3rdrdhcpv6OperationOptionList.toArray(new CmdLineParser.Option[0]);

    
    // define mutual exclusive options
    mutualExclusiveOptionGroup(p3rdrdhcpv6OperationOptionGroup);
  }

   @Override
   public String toString() {
    // Adds nothing to the inherited text.
    return super.toString();
  }

 
  /**
   * @return the list of operations using the parsed options.
   * @see Operation
   */
  @Override
  public Operation getOperation() {
    // let the super handle the general options first
    Operation superOper = super.getOperation();
    
    // A non-null result from the general options wins, so the tool flags below are only considered
    // when no general option selected an operation.
    if (superOper != null)
      return superOper;
    
    // Each getOptionValue result is null-checked before unboxing, which guards a flag that was not
    // given.
    Boolean oper = null;
 
    oper = (Boolean)getOptionValue(OPTION_SHOW);
    // The first set flag wins; for example, with only --show-policy given, the checks for types 0
    // to 2 fail and type 3 is returned.
    if (oper != null && oper.booleanValue()) 
    	return new P3RdrDhcpV6Operation(0, this);
    
    oper = (Boolean)getOptionValue(OPTION_SHOW_STAT);
    if (oper != null && oper.booleanValue())
       return new P3RdrDhcpV6Operation(1, this);

    oper = (Boolean)getOptionValue(OPTION_SHOW_VERSION);
    if (oper != null && oper.booleanValue())
       return new P3RdrDhcpV6Operation(2, this);

    oper = (Boolean)getOptionValue(OPTION_SHOW_POLICY);
    if (oper != null && oper.booleanValue())
       return new P3RdrDhcpV6Operation(3, this);

    oper = (Boolean)getOptionValue(OPTION_RESET_STAT);
    if (oper != null && oper.booleanValue())
       return new P3RdrDhcpV6Operation(4, this);
    
    oper = (Boolean)getOptionValue(OPTION_TEST_REG_EXPRESSION);
    if (oper != null && oper.booleanValue())
       return new P3RdrDhcpV6Operation(5, this);

    oper = (Boolean)getOptionValue(OPTION_TEST_REDUCTION);
    if (oper != null && oper.booleanValue())
       return new P3RdrDhcpV6Operation(6, this);
    
    // Reached when none of the seven flags is set.
    return null;
  }

  @Override
  public int getDeviceType() {
	// For example, an inherited value of 0 becomes 1001, while any non-zero value such as 5 is
	// returned unchanged.
	int type = super.getDeviceType();
	
	// default device type when none was given
	if(type == 0) {
		type = 1001;
	}
	
	return type;
  }
}
