/*
 * Defines the command-line options for registering or unregistering a command and turns the parsed
 * values into an operation. The constructor adds the options and their dependency and exclusion
 * rules to the inherited parser. After parsing, getOperation picks help first, then register, then
 * unregister, and otherwise returns whatever the inherited parser chose.
 */
package com.lorsaza.management.clu.cmdl.clureg;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.ExistingFileOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.io.File;

import org.apache.log4j.Logger;

public class CluRegisterParser extends ConnectionArgParser {

	private static Logger logcat = Logger.getLogger(CluRegisterParser.class);
	
	public static final CmdLineParser.Option OPTION_REGISTER =
		new CmdLineParser.Option.BooleanOption(null, "register");
	
	public static final CmdLineParser.Option OPTION_UNREGISTER =
    new CmdLineParser.Option.BooleanOption(null, "unregister");
	
	public static final CmdLineParser.Option OPTION_HIDDEN =
    new CmdLineParser.Option.BooleanOption(null, "hidden");
	
	public static final CmdLineParser.Option OPTION_JAR_FILE =
    new ExistingFileOption('J', "jar");
	
	public static final CmdLineParser.Option OPTION_CLASS_FILE =
		new CmdLineParser.Option.StringOption(null, "class");
	
	public static final CmdLineParser.Option OPTION_COMMAND =
    new CmdLineParser.Option.StringOption(null, "command");
	
	/**
	 * Each option is added before the needingOption and mutualExclusiveOptionGroup calls that name
	 * it. Register and unregister are passed as one exclusive group.
	 */
	public CluRegisterParser() {
		
		// JAR FILE OPTION
		addOption(OPTION_JAR_FILE);
		
		// CLASS FILE OPTION
		addOption(OPTION_CLASS_FILE);      
		
		// COMMAND OPTION
		addOption(OPTION_COMMAND);
		
		// HIDDEN COMMAND OPTION
		addOption(OPTION_HIDDEN);
		
		// REGISTER OPTION
		addOption(OPTION_REGISTER);

		// Needing
		needingOption(OPTION_REGISTER, OPTION_CLASS_FILE);
		needingOption(OPTION_REGISTER, OPTION_COMMAND);
		
		// UNREGISTER OPTION
		addOption(OPTION_UNREGISTER);

		//Needing
		needingOption(OPTION_UNREGISTER, OPTION_COMMAND);
		
		// Mutually exclusive options
		mutualExclusiveOptionGroup(OPTION_REGISTER, OPTION_UNREGISTER);
	} // constructor
	
	public Operation getOperation() {

		// This is computed before any branch because the help print operation wraps it, and it is
		// the fallback when neither register nor unregister is set.
		Operation superOperation = super.getOperation();
		
		Boolean help = (Boolean)getOptionValue(OPTION_HELP);
		Boolean register = (Boolean)getOptionValue(OPTION_REGISTER);
		Boolean unregister = (Boolean)getOptionValue(OPTION_UNREGISTER);
		Boolean hidden = (Boolean)getOptionValue(OPTION_HIDDEN);
		String command = (String)getOptionValue(OPTION_COMMAND);
		
		// Each Boolean is null when its flag is absent, so every test checks for null before
		// unboxing.
		if (help != null && help.booleanValue()) {
			return new CluPrintOperation(System.out, superOperation, getVerbose());
		} else {
			
			// Register is tested before unregister, so if both were true the register operation is
			// the one built.
			if (register != null && register.booleanValue()) {
				String className = (String)getOptionValue(OPTION_CLASS_FILE);
				File jarFile = (File)getOptionValue(OPTION_JAR_FILE);
				// An absent hidden flag reads as null, and calling booleanValue on null throws
				// NullPointerException, so it defaults to false here.
				if (hidden == null) hidden = new Boolean(false);
				return new CluRegisterOperation(command, jarFile,
						className, hidden.booleanValue(), getVerbose(), true);
			} else {
				
				if (unregister != null && unregister.booleanValue()) {
					// Unregistering passes only the command name and the verbose flag.
					return new CluRegisterOperation(command, getVerbose());
				} else {
					return superOperation;
				}
			}
		}
	}
} // class CluRegisterParser
