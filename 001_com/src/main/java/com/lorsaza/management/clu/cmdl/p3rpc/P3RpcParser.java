/*
 * Declares the p3rpc command-line options and turns the parsed values into a P3RpcOperation. The
 * constructor registers the value options and one boolean flag per operation. It records which
 * flags need which value options and which flags cannot be combined with --remote, then puts all
 * operation flags in one mutually exclusive group. getOperation first defers to the base parser,
 * then returns an operation for the first flag that is set, or null. The returned operation reads
 * option values back from this same parser when it runs.
 */
package com.lorsaza.management.clu.cmdl.p3rpc;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FixedValuesOption;
import com.lorsaza.management.clu.args.IpAndPortOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Command line parser for p3rpc clu.
 */
public class P3RpcParser extends ConnectionArgParser {

  /** Logging category of this class. */
  private static Logger logcat = Logger.getLogger(P3RpcParser.class);

  // Operations
	public static final Option OPTION_SHOW =
    new Option.BooleanOption(null, "show");
	/**
	 * Each operation flag is a boolean with only a long name. getOperation maps it to a
	 * P3RpcOperation code, for example show-client-names to OPERATION_SHOW_CLIENTS.
	 */
	public static final Option OPTION_SHOW_STAT =
    new Option.BooleanOption(null, "show-statistics");
  public static final Option OPTION_RESET_STAT =
    new Option.BooleanOption(null, "reset-statistics");
  public static final Option OPTION_SHOW_SESSIONS =
    new Option.BooleanOption(null, "show-sessions");
  public static final Option OPTION_SHOW_CONFIG =
    new Option.BooleanOption(null, "show-config");
  public static final Option OPTION_KILL_SESSION = 
    new Option.BooleanOption(null,"kill-session");
  public static final Option OPTION_SHOW_CLIENT_NAMES=
    new Option.BooleanOption(null, "show-client-names");
  /**
   * set-user, delete-user and validate-password are the only operation flags not excluded from
   * --remote, which lets P3RpcOperation repeat them on a remote host.
   */
  public static final Option OPTION_SET_USER=
    new Option.BooleanOption(null, "set-user");
  public static final Option OPTION_DELETE_USER=
    new Option.BooleanOption(null, "delete-user");
  public static final Option OPTION_SHOW_USERS=
    new Option.BooleanOption(null, "show-users");
  public static final Option OPTION_VALIDATE_PASSWORD=
    new Option.BooleanOption(null, "validate-password");
    
  // Options
  public static final Option OPTION_SESSION_NAME = new Option.StringOption("s", "session");
  public static final Option OPTION_MESSAGE = new Option.StringOption("m", "message");
  public static final Option OPTION_USERNAME = new Option.StringOption("u", "username");  
  /**
   * Only these six values are accepted. P3RpcOperation.run maps each name and its number to the
   * same level: 5, 10 or 15.
   */
  public static final Option OPTION_AUTH_LEVEL = new FixedValuesOption("auth-level",new String[]{"user","admin","root","5","10","15"});  
  /**
   * P3RpcOperation reads this as an Object[]. It casts the first entry to InetAddress and the
   * optional second entry to an Integer port.
   */
  public static final IpAndPortOption OPTION_REMOTE = new IpAndPortOption('r', "remote");

  /**
   * Filled in by the constructor from the list of operation flags.
   */
  private CmdLineParser.Option[] p3RpcOperationOptionGroup = null;

  /**
    * Creates a new parser for *p3 rpc manager* clu.
    */
  public P3RpcParser() {
    // The initial capacity of 8 is only a hint; eleven operation flags are added and the list
    // grows as needed.
    ArrayList p3RpcOperationOptionList = new ArrayList(8);
    
    // Options    
    addOption(OPTION_USERNAME);
    addOption(OPTION_AUTH_LEVEL);
    addOption(OPTION_REMOTE);
    addOption(OPTION_SESSION_NAME);
    addOption(OPTION_MESSAGE);
    // Operations
    addOption(OPTION_SHOW);
    p3RpcOperationOptionList.add(OPTION_SHOW);
    // Read-only and session commands act only on the connected host, so each one is declared
    // mutually exclusive with --remote.
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SHOW);    
    addOption(OPTION_SHOW_STAT);
    p3RpcOperationOptionList.add(OPTION_SHOW_STAT);
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SHOW_STAT);    
    addOption(OPTION_RESET_STAT);
    p3RpcOperationOptionList.add(OPTION_RESET_STAT);
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_RESET_STAT);    
    addOption(OPTION_SHOW_SESSIONS);
    p3RpcOperationOptionList.add(OPTION_SHOW_SESSIONS);
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SHOW_SESSIONS);    
    addOption(OPTION_SHOW_CLIENT_NAMES);
    p3RpcOperationOptionList.add(OPTION_SHOW_CLIENT_NAMES);
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SHOW_CLIENT_NAMES);    
    addOption(OPTION_SHOW_CONFIG);
    p3RpcOperationOptionList.add(OPTION_SHOW_CONFIG);
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SHOW_CONFIG);    
    addOption(OPTION_KILL_SESSION);
    p3RpcOperationOptionList.add(OPTION_KILL_SESSION);
    // kill-session needs both --session and --message, because P3RpcOperation passes both to the
    // server.
    needingOption(OPTION_KILL_SESSION, new CmdLineParser.Option[] {OPTION_SESSION_NAME, OPTION_MESSAGE});
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_KILL_SESSION);
    addOption(OPTION_SET_USER);
    p3RpcOperationOptionList.add(OPTION_SET_USER);
    // set-user needs both a username and a password; delete-user below needs only the username.
    needingOption(OPTION_SET_USER,OPTION_USERNAME);
    needingOption(OPTION_SET_USER, OPTION_PASSWORD);
    
    addOption(OPTION_DELETE_USER);
    p3RpcOperationOptionList.add(OPTION_DELETE_USER);
    needingOption(OPTION_DELETE_USER,OPTION_USERNAME);
    
    addOption(OPTION_VALIDATE_PASSWORD);
    p3RpcOperationOptionList.add(OPTION_VALIDATE_PASSWORD);
    needingOption(OPTION_VALIDATE_PASSWORD,OPTION_USERNAME);
    needingOption(OPTION_VALIDATE_PASSWORD, OPTION_PASSWORD);     
    
    addOption(OPTION_SHOW_USERS);
    p3RpcOperationOptionList.add(OPTION_SHOW_USERS);
    mutualExclusiveOptionGroup(OPTION_REMOTE, OPTION_SHOW_USERS);    
    
    p3RpcOperationOptionGroup = (CmdLineParser.Option[])p3RpcOperationOptionList.toArray(new CmdLineParser.Option[0]);

    // One group over all operation flags allows at most one operation per command line.
    mutualExclusiveOptionGroup(p3RpcOperationOptionGroup);
    
  }


  /**
    * Returns the operation to execute parsed from arguments.
    */
  public Operation getOperation() {
    // Any operation produced by the base parser takes precedence over the p3rpc flags.
    Operation op = super.getOperation();
    if (op != null) {
      return op;
    }
    // Flags are checked in a fixed order and the first one set wins; the exclusive group normally
    // leaves only one set.
    Boolean option = (Boolean)getOptionValue(OPTION_SHOW);
    if (option != null && option.booleanValue()) {
      return new P3RpcOperation(P3RpcOperation.OPERATION_SHOW, this);
    }
    option = (Boolean)getOptionValue(OPTION_SHOW_STAT);
    if (option != null && option.booleanValue()) {
      return new P3RpcOperation(P3RpcOperation.OPERATION_SHOW_STAT, this);
    }
    option = (Boolean)getOptionValue(OPTION_RESET_STAT);
    if (option != null && option.booleanValue()) {
      return new P3RpcOperation(P3RpcOperation.OPERATION_RESET_STAT, this);
    }
    option = (Boolean)getOptionValue(OPTION_SHOW_SESSIONS);
    if (option != null && option.booleanValue()) {
      return new P3RpcOperation(P3RpcOperation.OPERATION_SHOW_SESSIONS, this);
    }
    option = (Boolean)getOptionValue(OPTION_SHOW_CONFIG);
    if (option != null && option.booleanValue()) {
      return new P3RpcOperation(P3RpcOperation.OPERATION_SHOW_CONFIG, this);
    }
    option = (Boolean)getOptionValue(OPTION_KILL_SESSION);
    if (option != null && option.booleanValue()) {
      return new P3RpcOperation(P3RpcOperation.OPERATION_KILL_SESSION, this);
    }
	// show-client-names maps to OPERATION_SHOW_CLIENTS, whose helper prints a heading and then the
	// "clients" attribute.
	option = (Boolean)getOptionValue(OPTION_SHOW_CLIENT_NAMES);
	if (option != null && option.booleanValue()) {
	  return new P3RpcOperation(P3RpcOperation.OPERATION_SHOW_CLIENTS, this);
	}
    option = (Boolean)getOptionValue(OPTION_SHOW_USERS);
    if (option != null && option.booleanValue()) {
        return new P3RpcOperation(P3RpcOperation.OPERATION_SHOW_USERS, this);
    }     
    option = (Boolean)getOptionValue(OPTION_SET_USER);
    if (option != null && option.booleanValue()) {
        return new P3RpcOperation(P3RpcOperation.OPERATION_SET_USER, this);
    }        
    option = (Boolean)getOptionValue(OPTION_VALIDATE_PASSWORD);
    if (option != null && option.booleanValue()) {
        return new P3RpcOperation(P3RpcOperation.OPERATION_VALIDATE_PWD, this);
    }  
    option = (Boolean)getOptionValue(OPTION_DELETE_USER);
    if (option != null && option.booleanValue()) {
        return new P3RpcOperation(P3RpcOperation.OPERATION_DELETE_USER, this);
    }     

    // Reached when no operation flag was given.
    return null;
  }


}
