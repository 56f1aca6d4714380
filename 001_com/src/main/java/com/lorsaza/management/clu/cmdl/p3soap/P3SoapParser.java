/*
 * Defines the p3soap command-line options and turns the parsed flags into one P3SoapOperation. The
 * constructor registers the options and their rules: --show, --show-statistics, --show-version,
 * --reset-statistics and --set-username form a mutually exclusive group, the first four cannot be
 * combined with --remote, and --set-username needs --username and the password option.
 * getOperation is called after parsing; it tries the superclass operations first, then builds an
 * operation for the first set flag in a fixed order and passes this parser along so the operation
 * can read the other values.
 */
package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.IpAndPortOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

public class P3SoapParser extends ConnectionArgParser
{
  public static final CmdLineParser.Option OPTION_SHOW          =
          new CmdLineParser.Option.BooleanOption(null, "show");
  public static final CmdLineParser.Option OPTION_SHOW_STAT     =
          new CmdLineParser.Option.BooleanOption(null, "show-statistics");
  public static final CmdLineParser.Option OPTION_SHOW_VERSION  =
  			new CmdLineParser.Option.BooleanOption(null,"show-version");
  public static final CmdLineParser.Option OPTION_SET_USERNAME   =
          new CmdLineParser.Option.BooleanOption(null, "set-username");
  public static final CmdLineParser.Option OPTION_RESET_USERNAME =
          new CmdLineParser.Option.BooleanOption(null, "reset-username");
  public static final CmdLineParser.Option OPTION_RESET_STAT    =
          new CmdLineParser.Option.BooleanOption(null, "reset-statistics");

  public static final CmdLineParser.Option OPTION_USERNAME  =
          new CmdLineParser.Option.StringOption ("u", "username");
  
  public static final IpAndPortOption	OPTION_REMOTE = new IpAndPortOption('r', "remote");
  
  /**
   * Holds the mutually exclusive operation flags; it is filled once in the constructor.
   */
  private CmdLineParser.Option[] p3soapOperationOptionGroup;


  public P3SoapParser()
  {
    ArrayList p3soapOperationOptionList= new ArrayList();

    this.addOption(P3SoapParser.OPTION_USERNAME);
    
    this.addOption(P3SoapParser.OPTION_REMOTE);
    this.addOption(P3SoapParser.OPTION_SHOW);
    p3soapOperationOptionList.add(P3SoapParser.OPTION_SHOW);
    // Each show and reset-statistics flag is paired with --remote in its own exclusive group, so
    // these commands run only against the local session.
    this.mutualExclusiveOptionGroup(P3SoapParser.OPTION_REMOTE, P3SoapParser.OPTION_SHOW);
    this.addOption(P3SoapParser.OPTION_SHOW_STAT);
    p3soapOperationOptionList.add(P3SoapParser.OPTION_SHOW_STAT);
    this.mutualExclusiveOptionGroup(P3SoapParser.OPTION_REMOTE, P3SoapParser.OPTION_SHOW_STAT);
    this.addOption(P3SoapParser.OPTION_SHOW_VERSION);
    p3soapOperationOptionList.add(P3SoapParser.OPTION_SHOW_VERSION);
    this.mutualExclusiveOptionGroup(P3SoapParser.OPTION_REMOTE, P3SoapParser.OPTION_SHOW_VERSION);
    this.addOption(P3SoapParser.OPTION_RESET_STAT);
    p3soapOperationOptionList.add(P3SoapParser.OPTION_RESET_STAT);
    this.mutualExclusiveOptionGroup(P3SoapParser.OPTION_REMOTE, P3SoapParser.OPTION_RESET_STAT);

    this.addOption(P3SoapParser.OPTION_SET_USERNAME);

    p3soapOperationOptionList.add(P3SoapParser.OPTION_SET_USERNAME);
    // --set-username cannot be used unless both --username and the password option are also
    // present.
    this.needingOption(P3SoapParser.OPTION_SET_USERNAME,P3SoapParser.OPTION_USERNAME);
    this.needingOption(P3SoapParser.OPTION_SET_USERNAME,P3SoapParser.OPTION_PASSWORD);

    // --reset-username is not added to the list, so it stays outside the exclusive group, and it
    // is not excluded with --remote, which run reads to reset the remote machine too.
    this.addOption(P3SoapParser.OPTION_RESET_USERNAME);

    // The array is built after every exclusive flag has been added, because it copies the list as
    // it stands at this point.
    p3soapOperationOptionGroup =
        (CmdLineParser.Option[])p3soapOperationOptionList.toArray(new CmdLineParser.Option[]{});
		
    this.mutualExclusiveOptionGroup(p3soapOperationOptionGroup); 
  }

	public Operation getOperation()
	{	
		// check for superclass op's first.
		Operation superOper = super.getOperation();
		if( superOper != null ) return( superOper );

    Boolean oper = null;

    // A flag's value is a Boolean, or null when the flag was not given, hence the null test. If
    // several flags are set, the earliest check wins: --show with --reset-username yields a show
    // operation.
    oper = (Boolean)getOptionValue(P3SoapParser.OPTION_SHOW);
    if (oper!=null && oper.booleanValue())
      return new P3SoapOperation(P3SoapOperation.OPERATION_SHOW, this);

    oper = (Boolean)getOptionValue(P3SoapParser.OPTION_SHOW_STAT);
    if (oper!=null && oper.booleanValue())
      return new P3SoapOperation(P3SoapOperation.OPERATION_SHOW_STAT, this);

 		oper = (Boolean)getOptionValue(P3SoapParser.OPTION_SHOW_VERSION);
 		if(oper!=null && oper.booleanValue())
 			return new P3SoapOperation(P3SoapOperation.OPERATION_SHOW_VERSION,this);

    oper = (Boolean)getOptionValue(P3SoapParser.OPTION_SET_USERNAME);
    if (oper!=null && oper.booleanValue())
      return new P3SoapOperation(P3SoapOperation.OPERATION_SET_USERNAME, this);

    oper = (Boolean)getOptionValue(P3SoapParser.OPTION_RESET_USERNAME);
    if (oper!=null && oper.booleanValue())
      return new  P3SoapOperation(P3SoapOperation.OPERATION_RESET_USERNAME, this);

    oper = (Boolean)getOptionValue(P3SoapParser.OPTION_RESET_STAT);
    if (oper!=null && oper.booleanValue())
      return new  P3SoapOperation(P3SoapOperation.OPERATION_RESET_STAT, this);

    // null means no operation flag was given.
    return null;
  }

	/**
	 * Starts from the superclass device type, replaces 0 with 1001 and passes any other value
	 * through unchanged.
	 */
	public int getDeviceType()
	{
		int type = super.getDeviceType();
		if(type == 0)
		{
			//no device option. Return SOAP LEG
			type = 1001;
		}
		return type;
	}
	
}
