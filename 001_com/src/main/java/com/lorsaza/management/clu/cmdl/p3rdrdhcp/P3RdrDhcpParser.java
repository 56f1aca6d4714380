package com.lorsaza.management.clu.cmdl.p3rdrdhcp;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

/**
 * List of arguments expected by p3rdrdhcp
 * 
 * 
 */

public class P3RdrDhcpParser extends ConnectionArgParser{
	

	/**
	 * Displays configuration parameters
	 */

	public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null, "show");

	/**
	 * Displays statistics
	 */

	public static final CmdLineParser.Option OPTION_SHOW_STAT = new CmdLineParser.Option.BooleanOption(null, "show-statistics");
	
	/**
	 * Displays version information
	 */

	public static final CmdLineParser.Option OPTION_SHOW_VERSION = new CmdLineParser.Option.BooleanOption(null, "show-version");


	/**
	 * Displays policy information
	 */

	public static final CmdLineParser.Option OPTION_SHOW_POLICY = new CmdLineParser.Option.BooleanOption(null, "show-policy");
	
	/**
	 * policy name, displays all policies if omitted
	 */

	public static final CmdLineParser.Option OPTION_POLICY = new CmdLineParser.Option.StringOption(null, "policy");
	
	/**
	 * Resets DHCP engine statistics
	 */

	public static final CmdLineParser.Option OPTION_RESET_STAT = new CmdLineParser.Option.BooleanOption(null, "reset-statistics");
	

	/**
	 * Evaluate a regular expression from a configuration file
	 */

	private static final CmdLineParser.Option OPTION_TEST_REG_EXPRESSION = new CmdLineParser.Option.BooleanOption(null, "test-reg-exp");
	

	/**
	 * Test Java regular expression output from a configuration file
	 */

	private static final CmdLineParser.Option OPTION_TEST_REDUCTION = new CmdLineParser.Option.BooleanOption(null, "test-reduction-rule");
	
	/**
	 * flag for treating the regular expression input as a single value
	 */

	public static final CmdLineParser.Option OPTION_SINGLE_REG_EXP = new CmdLineParser.Option.BooleanOption(null, "single-reg-exp-value");
	
	/**
	 * Regular expression
	 */

	public static final CmdLineParser.Option OPTION_REG_EXP = new CmdLineParser.Option.StringOption(null, "reg-exp");
	
	/**
	 * Input for the Java regular expression operation, a value or file name
	 */

	public static final CmdLineParser.Option OPTION_INPUT = new CmdLineParser.Option.StringOption(null, "input");
	
	/**
	 * flag for testing performance of reduction rule
	 */

	public static final CmdLineParser.Option OPTION_PERFORMANCE = new CmdLineParser.Option.BooleanOption(null, "performance");
	
	/**
	 * flag for provide detail mapping table information
	 */

	public static final CmdLineParser.Option OPTION_DETAIL = new CmdLineParser.Option.BooleanOption(null, "detail");
	
	/**
	 * Specifies whether the RegExEngine is used for Java or GNU regular expression
	 */

	public static final CmdLineParser.Option OPTION_ENGINE = new CmdLineParser.Option.IntegerOption(null, "engine");
	
    /**
     * Holds every operation option, the group of which at most one may be given on a command line.
     */
    private CmdLineParser.Option[] p3rdrdhcpOperationOptionGroup;

    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------

	/**
	 * Initializes the parser and parser rules for each operation
	 */
	public P3RdrDhcpParser(){
    	// Collects the operation options in the order they are added below; it is turned into the
    	// array passed to mutualExclusiveOptionGroup.
    	ArrayList p3rdrdhcpOperationOptionList = new ArrayList();
    	
    	//---------------------------------------------------------------------
    	// First assign all options to the parser
    	//---------------------------------------------------------------------
    	addOption(OPTION_POLICY);
    	// OPTION_SHOW is registered here rather than in its own block further down, so that block
    	// only adds it to the operation list.
    	addOption(OPTION_SHOW);
    	// These are modifiers, not operations: they are registered with the parser but left out of
    	// the mutually exclusive group, so they can be combined with any operation.
    	addOption(OPTION_SINGLE_REG_EXP);
    	addOption(OPTION_REG_EXP);
    	addOption(OPTION_INPUT);
    	addOption(OPTION_PERFORMANCE);
    	addOption(OPTION_DETAIL);
    	addOption(OPTION_ENGINE);
	   	
    	//---------------------------------------------------------------------
    	// DHCP operation options
    	//---------------------------------------------------------------------
     //-----------------
     // show
     //-----------------
     p3rdrdhcpOperationOptionList.add(OPTION_SHOW);
     
     //-----------------
     // show-statistics
     //-----------------
     addOption(OPTION_SHOW_STAT);
     // Each operation option is both registered and added to the list; leaving out the list step
     // would let it be combined with another operation.
     p3rdrdhcpOperationOptionList.add(OPTION_SHOW_STAT);

     //-----------------
     // show-version
     //-----------------
     addOption(OPTION_SHOW_VERSION);
     // Options are added to the list in the same order that getOperation tests them.
     p3rdrdhcpOperationOptionList.add(OPTION_SHOW_VERSION);
     
     //-----------------
     // show-policy
     //-----------------
     addOption(OPTION_SHOW_POLICY);
     // show-policy reads the separate policy and detail options, which are registered above as
     // modifiers.
     p3rdrdhcpOperationOptionList.add(OPTION_SHOW_POLICY);
      
     //-----------------
     // reset-statistics
     //-----------------
     addOption(OPTION_RESET_STAT);
     // reset-statistics takes no value and relies on no other option.
     p3rdrdhcpOperationOptionList.add(OPTION_RESET_STAT);
      
     //-----------------
     // test-reg-exp
     //-----------------
     addOption(OPTION_TEST_REG_EXPRESSION);
     // test-reg-exp joins the exclusive group like the show operations.
     p3rdrdhcpOperationOptionList.add(OPTION_TEST_REG_EXPRESSION);
     // With this rule, test-reg-exp is refused unless reg-exp is also given.
     needingOption(OPTION_TEST_REG_EXPRESSION, OPTION_REG_EXP); 

     //-----------------
     // test-reduction-rule
     //-----------------
     addOption(OPTION_TEST_REDUCTION);
     // test-reduction-rule also joins the exclusive group.
     p3rdrdhcpOperationOptionList.add(OPTION_TEST_REDUCTION);
     // test-reduction-rule needs both reg-exp and input; the two rules are checked separately.
     needingOption(OPTION_TEST_REDUCTION, OPTION_REG_EXP);
     // The input option may be a value or a file name, per its own declaration.
     needingOption(OPTION_TEST_REDUCTION, OPTION_INPUT);
     
     //-----------------
     // create option array
     //-----------------
     p3rdrdhcpOperationOptionGroup = (CmdLineParser.Option[]) p3rdrdhcpOperationOptionList.toArray(new CmdLineParser.Option[0]);
     
     //-----------------
     // only one of the operation options may be given
     //-----------------
     mutualExclusiveOptionGroup(p3rdrdhcpOperationOptionGroup);

    }


	/**
	 * Returns a "human-readable" String of the parser
	 * @return String
	 */
   public String toString() {
      // Adds nothing to the inherited text.
      return super.toString();
   }

    //---------------------------------------------------------------------
    // getOperation
    //---------------------------------------------------------------------

	/**
	 * Returns the operation requested by the parser
	 * @return Operation
	 */
    public Operation getOperation()
    {
    	// An operation chosen by the connection-level options in the superclass wins over every
    	// DHCP option.
    	Operation superOper = super.getOperation();
    	if (superOper != null) return superOper;
    	
    	// getOptionValue gives null for a Boolean option that was not given, so each check below
    	// tests for null before booleanValue.
    	Boolean oper = null;
    	
       //-----------------
       // Get value
       //-----------------
       
       //-----------------
       // show
       //-----------------
       oper = (Boolean)getOptionValue(OPTION_SHOW);
       // The codes 0 to 6 passed to P3RdrDhcpOperation follow the order of the checks below;
       // changing one means changing how that class reads them.
       if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(0, this);

       //-----------------
       // show-statistics
       //-----------------
       oper = (Boolean)getOptionValue(OPTION_SHOW_STAT);
       // Because of the exclusive group, at most one of these flags can be true, so the order of
       // the checks does not choose between them.
       if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(1, this);
    
      //-----------------
      // show-version
      //-----------------
      oper = (Boolean)getOptionValue(OPTION_SHOW_VERSION);
      // Code 2 stands for show-version.
      if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(2, this);
      
       //-----------------
       // show-policy
       //-----------------
       oper = (Boolean)getOptionValue(OPTION_SHOW_POLICY);
       // Code 3 stands for show-policy; the policy and detail values are read later from this
       // parser, which is passed along.
       if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(3, this);
   
       //-----------------
       // reset-statistics
       //-----------------
       oper = (Boolean)getOptionValue(OPTION_RESET_STAT);
       // Code 4 stands for reset-statistics.
       if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(4, this);
  
       //-----------------
       // test-reg-exp
       //-----------------
       oper = (Boolean)getOptionValue(OPTION_TEST_REG_EXPRESSION);
       // Code 5 stands for test-reg-exp.
       if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(5, this);
  
       //-----------------
       // test-reduction-rule
       //-----------------
       oper = (Boolean)getOptionValue(OPTION_TEST_REDUCTION);
       // Code 6 stands for test-reduction-rule.
       if (oper != null && oper.booleanValue()) return new P3RdrDhcpOperation(6, this);  

    	// A null return means no operation option was given at all.
    	return null;	
    	
    }
    //---------------------------------------------------------------------

	/**
	 * Returns the default device type
	 * @return int
	 */
	
public int getDeviceType(){
	
	// A result of 0 from the superclass is read here as "no device type given".
	int type = super.getDeviceType();

	// Only 0 is replaced; any other value from the superclass is kept as it is.
	if (type == 0 ){
			// For example, if the superclass returns 0 this method returns 1001, and if it returns
			// 5 this method returns 5.
			type = 1001;
	}

	// Never 0 here.
	return type;
	
}

    //---------------------------------------------------------------------

}
