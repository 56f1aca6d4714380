package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

/**
 * Parses the command line options for the p3rdrradius command line utility
 * @see CmdLineParser
 */
public class P3RdrRadiusParser extends ConnectionArgParser {
  /** List of the available options */
  public static final CmdLineParser.Option OPTION_SHOW             = new CmdLineParser.Option.BooleanOption(null, "show");                              /* 0 */
  /**
   * The trailing indexes equal the OPERATION_ constants of P3RdrRadiusOperation and must stay in
   * step with them.
   */
  public static final CmdLineParser.Option OPTION_SHOW_STAT        = new CmdLineParser.Option.BooleanOption(null, "show-statistics");                   /* 1 */
  public static final CmdLineParser.Option OPTION_SHOW_VERSION     = new CmdLineParser.Option.BooleanOption(null, "show-version");                      /* 2 */
  public static final CmdLineParser.Option OPTION_RESET_STAT       = new CmdLineParser.Option.BooleanOption(null, "reset-statistics");                  /* 3 */

  /**
   * Built once in the constructor and used only for the exclusive group.
   */
  private CmdLineParser.Option[] p3rdrradiusOperationOptionGroup;

  public P3RdrRadiusParser() {
    // Construct the p3rdrradius operation options list and add all the options to the general options
    ArrayList p3rdrradiusOperationOptionList = new ArrayList();

    // Each option is registered with the parser and also added to the exclusive group, so only one
    // operation may be given.
    addOption(OPTION_SHOW);
    p3rdrradiusOperationOptionList.add(OPTION_SHOW);                     /* 0 */
    addOption(OPTION_SHOW_STAT);
    p3rdrradiusOperationOptionList.add(OPTION_SHOW_STAT);                /* 1 */
    addOption(OPTION_SHOW_VERSION);
    p3rdrradiusOperationOptionList.add(OPTION_SHOW_VERSION);             /* 2 */
    addOption(OPTION_RESET_STAT);
    p3rdrradiusOperationOptionList.add(OPTION_RESET_STAT);               /* 3 */
    
    // Taken after all four options are in the list; later additions would not be exclusive.
    p3rdrradiusOperationOptionGroup = (CmdLineParser.Option[])p3rdrradiusOperationOptionList.toArray(new CmdLineParser.Option[0]);

    // define mutual exclusive options
    mutualExclusiveOptionGroup(p3rdrradiusOperationOptionGroup);
  }

  /**
   * @return the list of operations using the parsed options.
   * @see Operation
   */
  @Override
  public Operation getOperation() {

    // let the super do it first
    Operation superOper = super.getOperation();
    
    // General options handled by the super class win over the operations of this utility.
    if (superOper != null)
      return superOper;
    
    Boolean oper = null;

    // A null value means the flag was not given on the command line.
    oper = (Boolean)getOptionValue(OPTION_SHOW);
    if (oper != null && oper.booleanValue())
       return new P3RdrRadiusOperation(P3RdrRadiusOperation.OPERATION_SHOW, this);

    oper = (Boolean)getOptionValue(OPTION_SHOW_STAT);
    if (oper != null && oper.booleanValue())
       return new P3RdrRadiusOperation(P3RdrRadiusOperation.OPERATION_SHOW_STAT, this);

    oper = (Boolean)getOptionValue(OPTION_SHOW_VERSION);
    if (oper != null && oper.booleanValue())
       return new P3RdrRadiusOperation(P3RdrRadiusOperation.OPERATION_SHOW_VERSION, this);

    oper = (Boolean)getOptionValue(OPTION_RESET_STAT);
    if (oper != null && oper.booleanValue())
       return new P3RdrRadiusOperation(P3RdrRadiusOperation.OPERATION_RESET_STAT, this);

    // Null when no operation option was given.
    return null;
  }
  @Override
  public int getDeviceType() {
	int type = super.getDeviceType();
	
	// default device type when none was given
	if(type == 0) {
		// Zero from the super class means no device type, so 1001 is used as the default.
		type = 1001;
	}
	
	return type;
  }
}
