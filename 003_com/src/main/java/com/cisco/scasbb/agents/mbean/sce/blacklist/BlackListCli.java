/*
 * Implements the CLI commands that manage the blacklist URL lookup table and its protection
 * domain. Each command is a static CliCommandInfo that pairs a token pattern with an anonymous
 * CliCommand, and each one turns its tokens into arguments for named MBean operations called
 * through CMDLHelper.invokeWithAuth, reporting failures to the CliFeedbackWriter and the log.
 * Commands that change protection settings first probe the domain with isDomainDefined or
 * ProtectionDomain_GetStatus, and some print a removal warning before the change. File imports
 * open a file with FFS_OpenFile, then clear the table inside an atomic update and pass each line
 * through addFileLineToLut. They either commit with endAtomicUpdate or roll back in their finally
 * block. dumpConfiguration turns the domain status back into the configure commands that would
 * recreate it.
 */
package com.cisco.scasbb.agents.mbean.sce.blacklist;

import com.lorsaza.apps.framework.utils.UrlParser;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * This static class is responsible for most of the semantics in processing CLI commands for protected-url domain.
 */
public final class BlackListCli {
	/**
	 * Protection domain for protected-url lookup table.
	 */
	public static final String PROTECTION_DOMAIN = "BLACK_LIST_DOMAIN";
	/**
	 * Lookup table for protected-url service
	 */
	private static final String BLACKLIST_LUT = "GT_LUT_HTTP_PROTECTED_URL_BlackList";
	/**
	 * SCE-specific flavor id LUT
	 */
	private static final String FLAVOR_ID_LUT = "GT_LUT_HTTP_FlavorID";

	/**
	 * Returned by addFileLineToLut when a line was parsed and handed to addUrlEntryToLut. A failed
	 * LUT write still yields this value, because addUrlEntryToLut writes its own errors and does
	 * not throw.
	 */
	static final int RESULT_OK = 0;
	/**
	 * Returned for a line skipped because its flavor id is not found. The import loops count these
	 * and stop once the count goes above MAX_ERRORS_DURING_IMPORT.
	 */
	static final int RESULT_IGNORE = -1;
	/**
	 * Returned for a line that cannot be parsed. The import loops stop at once and never call
	 * endAtomicUpdate, so their finally block rolls the update back.
	 */
	static final int RESULT_ABORT = -2;
	/**
	 * During import from file, specifies the maximum number of errornous entries that is allowed before this command is aborted.
	 */
	static final int MAX_ERRORS_DURING_IMPORT = 20;
	/**
	 * Class level logcategory
	 */
	static private Category logcat = Category.getInstance(BlackListCli.class);
	/**
	 * Integer constant for wildcard value ("all users")
	 */
	private static final int ARGS_WRITE_ALL_USERS_INT = 99;
	/**
	 * Integer constant for wildcard value ("all users")
	 */
	private static final Integer ARGS_WRITE_ALL_USERS = new Integer(ARGS_WRITE_ALL_USERS_INT);
	/**
	 * Integer constant for wildcard value ("all users")
	 */
	private static final int ARGS_READ_ALL_USERS_INT = 99;
	/**
	 * Integer constant for wildcard value ("all users")
	 */
	private static final Integer ARGS_READ_ALL_USERS = new Integer(ARGS_READ_ALL_USERS_INT);
	/**
	 * Integer constant for wildcard value ("all users")
	 */
	private static final int ARGS_LOOKUP_ALL_USERS_INT = 99;
	/**
	 * Integer constant for wildcard value ("all users")
	 */
	private static final Integer ARGS_LOOKUP_ALL_USERS = new Integer(ARGS_LOOKUP_ALL_USERS_INT);
	/**
	 * Integer constant value	("none")
	 */
	private static final int ARGS_LOOKUP_NO_USERS_INT = 0;
	/**
	 * Integer constant value	("none")
	 */
	private static final Integer ARGS_LOOKUP_NO_USERS = new Integer(ARGS_LOOKUP_NO_USERS_INT);
	/**
	 * Integer constant value ("me")
	 */
	private static final int ARGS_LOOKUP_OWNER_ONLY_INT = 1;

	/**
	 * Integer constant value ("me")
	 */
	private static final Integer ARGS_LOOKUP_OWNER_ONLY = new Integer(ARGS_LOOKUP_OWNER_ONLY_INT);
	/**
	 * File permissions passed when opening the imported file
	 */
	private static final int FILE_PERMISSIONS_WRR_INT = 644;
	/**
	 * File permissions passed when opening the imported file
	 */
	private static final Integer FILE_PERMISSIONS_WRR = new Integer(FILE_PERMISSIONS_WRR_INT);
	/**
	 * String representing notification that database is being removed.
	 */
	private static final String DB_REMOVAL_MESSAGE = "Due to changes in security settings existing protection database is being removed";

	/**
	 * CLI command info for "configure sce-url-database protection owner myself"
	 */
	public static final CliCommandInfo OWNER_MYSELF = new CliCommandInfo(new String[]{ "Command=sce-url-database","Command=protection", "Command=owner", "Command=myself"}, 
	        10,
			2,
			new CliCommand(){
				// Makes the session user the owner only when no domain exists yet. An existing
				// domain is reported together with its current owner and left unchanged, so both
				// owner commands refuse to change an owner that is already set.
				public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
				{
					try 	{
						logCommand(tokens);
						if (isDomainDefined(mbeanServer,sessionInfo)){
							// The status is fetched a second time only to read the owner name for
							// the message, because isDomainDefined discards the result of its own
							// call.
							Object[]statusarguments = { PROTECTION_DOMAIN };
							Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_GetStatus", 
							        statusarguments, CMDLHelper.signatures(statusarguments),sessionInfo );
							String owner = args.getAsString("owner");
							String message = "Protection domain already exists and owned by "+owner;
							writer.writeln(message);
							logcat.error(message);
							return;
						}
						// getting this user ID
						String thisUser = sessionInfo.getUserName();
						// The owner is the user name of the current CLI session, so the domain is
						// owned by whoever typed the command.
						Object[] arguments = { PROTECTION_DOMAIN, thisUser };
						String[] signature = {PROTECTION_DOMAIN.getClass().getName(), thisUser.getClass().getName()};
						// The LUT is associated only after SetOwner returns. An exception from
						// SetOwner jumps to the catch blocks, so the association is skipped.
						Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_SetOwner", arguments, signature ,sessionInfo );
						// associate LUT to the domain
						args = associateLutToDomain(mbeanServer, PROTECTION_DOMAIN, BLACKLIST_LUT, sessionInfo);

					} catch (InstanceNotFoundException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed:ProtectionDomain_SetOwner not found",e);
					} catch (MBeanException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					} catch (ReflectionException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					}

				}
			});
	/**
	 * CLI command info for "configure sce-url-database protection owner name ROOT"
	 */
	public static final CliCommandInfo OWNER_NAME = new CliCommandInfo(new String[]{ "Command=sce-url-database","Command=protection", "Command=owner", "Command=name", "Type=string"}, 
	        10,
			2,
			new CliCommand(){
				// Follows the same flow as OWNER_MYSELF, but takes the owner name from the
				// command. tokens[4] holds the value in the pattern's Type=string slot.
				public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
				{
					try 	{
						logCommand(tokens);

						// The argument array is built before the domain check but is used only
						// when no domain exists.
						Object[] arguments = { PROTECTION_DOMAIN, tokens[4]};
						if (isDomainDefined(mbeanServer,sessionInfo)){
							Object[]statusarguments = { PROTECTION_DOMAIN };
							Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_GetStatus", 
							        statusarguments, CMDLHelper.signatures(statusarguments),sessionInfo );
							String owner = args.getAsString("owner");
							String message = "Protection domain already exists and owned by "+owner;
							writer.writeln(message);
							logcat.error(message);
							return;
						}
						Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_SetOwner", arguments, CMDLHelper.signatures(arguments) ,sessionInfo );
						// associate LUT to the domain
						args = associateLutToDomain(mbeanServer, PROTECTION_DOMAIN, BLACKLIST_LUT, sessionInfo);
					} catch (InstanceNotFoundException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed:"+"method not found",e);
					} catch (MBeanException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					} catch (ReflectionException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					}

				}
			});
	/**
	 * CLI command info for "configure sce-url-database protection allow-write all-users"
	 */
	public static final CliCommandInfo ALLOW_WRITE_ALL_USERS =
		new CliCommandInfo(new String[]{ "Command=sce-url-database","Command=protection", "Command=allow-write", "Command=all-users"}, 
		        10,
				2,
				new CliCommand(){
					// Opens writes to all users with value 99. When a domain exists and its writes
					// are not already open to everyone, the removal warning is printed first. The
					// AllowWrite call is made whether or not a domain exists.
					public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
					{
						try 	{
							logCommand(tokens);
							
							if (isDomainDefined(mbeanServer,sessionInfo)){
								Object[] arguments = { PROTECTION_DOMAIN };
								Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_GetStatus", 
								        arguments, CMDLHelper.signatures(arguments),sessionInfo );
								int writeProtection = args.getAsInteger("writeProtection");
								// Example: a stored writeProtection of 1 differs from 99, so the
								// warning appears. A stored 99 means the setting is unchanged, and
								// no warning is printed.
								if (writeProtection != ARGS_WRITE_ALL_USERS_INT) 
									writer.writeln(DB_REMOVAL_MESSAGE);
							}
							Object[] arguments = { PROTECTION_DOMAIN, ARGS_WRITE_ALL_USERS };
							CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_AllowWrite", arguments, CMDLHelper.signatures(arguments) ,sessionInfo );
						} catch (InstanceNotFoundException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed:ProtectionDomain_AllowWrite not found",e);
						} catch (MBeanException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						} catch (ReflectionException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						}

					}
				});
	/**
	 * CLI command info for "configure sce-url-database protection allow-write owner-only"
	 */
	public static final CliCommandInfo ALLOW_WRITE_OWNER_ONLY =
		new CliCommandInfo(new String[]{ "Command=sce-url-database","Command=protection", "Command=allow-write", "Command=owner-only"}, 
		        10,
				2,
				new CliCommand(){
					// Restricts writes to the owner. Unlike the all-users variant, it refuses when
					// no domain is defined and prints no removal warning.
					public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
					{
						try 	{
							logCommand(tokens);
							
							
							if (! isDomainDefined(mbeanServer,sessionInfo)){
								writer.writeln("No protection domain defined");
								return;
							}
							
						    // Value 1 is built from the lookup owner-only constant, so write and
						    // lookup use the same number for owner only.
						    final Integer allowWriteUserOnly = new Integer(ARGS_LOOKUP_OWNER_ONLY_INT);
						    Object[] arguments = { PROTECTION_DOMAIN, allowWriteUserOnly };
							CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_AllowWrite", arguments, CMDLHelper.signatures(arguments) ,sessionInfo );
							
						} catch (InstanceNotFoundException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed:"+"ProtectionDomain_AllowWrite not found",e);
						} catch (MBeanException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						} catch (ReflectionException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						}

					}
				});
	/**
	 * CLI command info for "configure sce-url-database protection allow-lookup owner-only"
	 */
	public static final CliCommandInfo ALLOW_LOOKUP_OWNER_ONLY =
		new CliCommandInfo(new String[]{ "Command=sce-url-database","Command=protection", "Command=allow-lookup", "Command=owner-only"}, 
		        10,
				2,
				new CliCommand(){
					// Restricts lookup to the owner. It requires an existing domain and warns of
					// removal only when lookup is currently closed to everyone.
					public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
					{
						try 	{
							logCommand(tokens);
							
							if (! isDomainDefined(mbeanServer,sessionInfo)){
								writer.writeln("No protection domain defined.");
								return;
							}
							final Object[] arguments = { PROTECTION_DOMAIN };
							final Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_GetStatus", 
							        arguments, CMDLHelper.signatures(arguments),sessionInfo );
							final int lookupProtection = args.getAsInteger("lookupProtection");
							// Example: a current lookupProtection of 0 triggers the warning, while
							// 99 or 1 do not.
							if (lookupProtection == ARGS_LOOKUP_NO_USERS_INT) 
								writer.writeln(DB_REMOVAL_MESSAGE);
							final Object[] arguments1 = { PROTECTION_DOMAIN, ARGS_LOOKUP_OWNER_ONLY };
							CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_AllowLookup", arguments1, 
							        CMDLHelper.signatures(arguments1),sessionInfo );
						} catch (InstanceNotFoundException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed:"+"ProtectionDomain_AllowLookup not found",e);
						} catch (MBeanException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						} catch (ReflectionException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						}

					}
				});
	/**
	 * CLI command info for "configure sce-url-database protection allow-lookup no-user"
	 */
	public static final CliCommandInfo ALLOW_LOOKUP_NO_USER =
		new CliCommandInfo(new String[]{ "Command=sce-url-database","Command=protection", "Command=allow-lookup", "Command=no-user"}, 
		        10,
				2,
				new CliCommand(){
					// Closes lookup to everyone by passing value 0. No domain check or warning is
					// made, so any failure comes from the MBean operation and is reported by the
					// catch blocks.
					public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
					{
						try 	{
							logCommand(tokens);
							Object[] arguments = { PROTECTION_DOMAIN, ARGS_LOOKUP_NO_USERS };
							CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_AllowLookup", arguments, CMDLHelper.signatures(arguments),sessionInfo );
						} catch (InstanceNotFoundException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed:"+"ProtectionDomain_AllowLookup not found",e);
						} catch (MBeanException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						} catch (ReflectionException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						}

					}
				});
	/**
	 * CLI command info for "configure sce-url-database protection encryption-key [AABBCCDDEEFF00112233]"
	 */
	public static final CliCommandInfo ENCRYPTION_KEY =
		new CliCommandInfo(new String[]
		                              {"Command=sce-url-database","Command=protection",  "Command=encryption-key", "Type=string"}, 
			           10,
			           2,
			           new CliCommand(){
			// Parses the hex key given on the command line, logs the command with the key masked,
			// and sets the key on the domain after printing the removal warning. When no domain
			// exists, nothing is sent.
			public void execute(MBeanServer mbeanServer, String[] tokens,
					CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
				try {
					String encryptionKeyString = tokens[3];
					// The key must be parsed before the masking below, because tokensToDisplay is
					// the same array as tokens, and writing "***" replaces the key text in both.
					Short[] encryptionKeyArray = getKeyFromHexString(encryptionKeyString);
					Object[] arguments = { PROTECTION_DOMAIN, encryptionKeyArray};
					
					// Not showing the encryption key for security reasons.
					String[] tokensToDisplay = tokens;
					// Only the logged text is masked. The arguments array already holds the parsed
					// Short values.
					tokensToDisplay[3] = "***";
					logCommand(tokensToDisplay);
					
					// The warning is printed for any existing domain before the key is set, so it
					// still appears if the set call then fails.
					if (! isDomainDefined(mbeanServer,sessionInfo)){
						writer.writeln("No protection domain defined");
						return;
					}else
						writer.writeln(DB_REMOVAL_MESSAGE);

					// performing the operation
					CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_SetEncryptionKey", arguments, CMDLHelper.signatures(arguments),sessionInfo );
				}catch (NumberFormatException e){
					logcat.error("Unable to convert supplied key string to to binary");
					writer.writeError("Supplied encryption key is invalid");
				} catch (InstanceNotFoundException e) {
					logcat.error("Command execution failed: "+e.getMessage());
					writer.writeException("Command execution failed:"+"ProtectionDomain_SetEncryptionKey not found",e);
				} catch (MBeanException e) {
					logcat.error("Command execution failed: "+e.getMessage());
					writer.writeException("Command execution failed",e);
				} catch (ReflectionException e) {
					logcat.error("Command execution failed: "+e.getMessage());
					writer.writeException("Command execution failed",e);
				}
			}
		});
	/**
	 * CLI command info for "no sce-url-database protection [encryption-key]" 
	 */
	public static final CliCommandInfo NO_PROTECTION = new CliCommandInfo(
			new String[]{"Command=no","Command=sce-url-database",
					"Command=protection,AllowCR", "Command=encryption-key"
			},
		        10,
				2,
				// execution part
				new CliCommand(){
					// Removes the whole protection domain, or only its encryption key when the
					// optional encryption-key word is given.
					public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
					{
						try 	{
							logCommand(tokens);
							
							// AllowCR on the protection token lets the command end there. "no
							// sce-url-database protection" gives 3 tokens; adding encryption-key
							// gives 4.
							boolean doRemoveDomain = (tokens.length==3);

							// Without the encryption-key token the whole domain is removed
							String methodName = doRemoveDomain ? "ProtectionDomain_RemoveDomain" : "ProtectionDomain_ResetEncryptionKey";
							// The warning depends only on a domain existing. The chosen operation
							// runs even when no domain exists, and any exception it throws is
							// reported by the catch blocks.
							if (isDomainDefined(mbeanServer,sessionInfo))
								writer.writeln(DB_REMOVAL_MESSAGE);

							Object[] arguments = { PROTECTION_DOMAIN };
							CMDLHelper.invokeWithAuth(mbeanServer, methodName, arguments, CMDLHelper.signatures(arguments), sessionInfo );
						}
						 catch (InstanceNotFoundException e) {
							 logcat.error("Command execution failed: "+e.getMessage());
							 writer.writeException("Command execution failed",e);
						} catch (MBeanException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						} catch (ReflectionException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						}
					}
				});
	/**
	 * CLI command info for "show interface linecard [0-1] sce-url-database protection"
	 */
	public static final CliCommandInfo SHOW_INTERFACE_PROTECTION = new CliCommandInfo(new String[] {
			"Command=show","Command=interface","Command=LineCard", "Type=decimal","Command=sce-url-database","Command=protection"
	},5, 0,
			new CliCommand() {

				// Prints a multi-line status of the protection domain and copies it to the log. It
				// stops with a message when no domain is defined.
				public void execute(MBeanServer mbeanServer, String[] tokens,
						CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
					try { 
						logCommand(tokens);
						
						if (! isDomainDefined(mbeanServer,sessionInfo)){
							writer.writeln("No protection domain defined");
							return;
						}
						
						// fetching the status from MBean 
						
						Object[] arguments = { PROTECTION_DOMAIN };
						Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_GetStatus", 
						        arguments, CMDLHelper.signatures(arguments),sessionInfo );
						
						String owner = args.getAsString("owner");
						int readProtection = args.getAsInteger("readProtection");
						int writeProtection = args.getAsInteger("writeProtection");
						int lookupProtection = args.getAsInteger("lookupProtection");
						boolean encryptionKeyExists = args.getAsBoolean("encryptionKeyExists");
						
						// printing the status out
						
						final StringBuffer statusMessage = new StringBuffer();
						statusMessage.append("Protection Domain BLACK_LIST_DOMAIN Status:\n");
						statusMessage.append("Domain owner:"+owner+'\n');
						// Only 99 counts as all users. Any other read value, including unknown
						// ones, is shown as "no user".
						statusMessage.append("Read is allowed to "+ (readProtection==ARGS_READ_ALL_USERS_INT ? "all users" : "no user")+'\n');
						// Write status uses the same rule: anything other than 99 is shown as
						// owner only and names the owner.
						statusMessage.append("Write is allowed to "+ (writeProtection==ARGS_WRITE_ALL_USERS_INT ? "all users" : "user "+owner+" only")+'\n');

						String lookupStatus =null;
						// Lookup has three known states. Any other number is printed as it
						// arrives, e.g. status 5 gives "No information. (Status 5 received)".
						switch (lookupProtection){
						case ARGS_LOOKUP_NO_USERS_INT:
							lookupStatus= "no user";
							break;
						case ARGS_LOOKUP_ALL_USERS_INT:
							lookupStatus = "all users";
							break;
						case ARGS_LOOKUP_OWNER_ONLY_INT:
							lookupStatus = "user "+owner+" only";
							break;
						default:
							lookupStatus = "No information. (Status "+lookupProtection+" received)";
							break;
						}
						statusMessage.append("Lookup is allowed to "+lookupStatus+'\n');
						statusMessage.append("Encryption key "+(encryptionKeyExists ? "is" : "is not")+" set\n");
						
						
						// writing the status message to the CLI shell
						
						writer.writeln(statusMessage.toString());
						// The same text is also logged at info level.
						logcat.info(statusMessage.toString());
					} catch (InstanceNotFoundException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed:ProtectionDomain_GetStatus not found",e);
					} catch (MBeanException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					} catch (ReflectionException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					}

				}
			});
	/**
	 * CLI command info for "show interface linecard [0-1] sce-url-database num-entries"
	 */
	public static final CliCommandInfo SHOW_NUM_ENTRIES = new CliCommandInfo(
			new String[] {
					"Command=show","Command=interface",
					"Command=LineCard", "Type=decimal",
					"Command=sce-url-database","Command=num-entries"
			},	        
			5, 0,
			new CliCommand(){
				// Reports how many entries the blacklist LUT in slot 0 currently holds.
				public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
					try {
						Object[] arguments = {new Long(0), BLACKLIST_LUT};
						logCommand(tokens);
						// This call uses the invokeWithAuth overload that takes the values 15L,
						// "superuser" and 2L instead of the session info.
						Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "LUT_getInfoCfg", arguments, CMDLHelper.signatures(arguments), 15L, "superuser", 2L);
						// curInserted arrives as a Long and is narrowed to int for the message.
						int numEntries = args.getAsLong("curInserted").intValue();
						
						// The switch only chooses the wording: 0 gives "No entries found", 1 gives
						// "1 entry found", and 42 gives "42 entries found".
						switch (numEntries){
						case 0:
							writer.writeln("No entries found");
							break;
						case 1:
							writer.writeln("1 entry found");
							break;
						default:
							writer.writeln(numEntries+" entries found");
							break;
						}

						logcat.info("Entries found - "+numEntries);
					} catch (InstanceNotFoundException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed:LUT_getFirstKeyValueCfg or LUT_getNextKeyValueCfg not found",e);
					} catch (MBeanException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					} catch (ReflectionException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					}


				}
			});
	/**
	 *  CLI command info for "configure  sce-url-database import cleartext-file <file_name> flavor-id [0-1023]"
	 */
	public static final CliCommandInfo IMPORT_CLEARTEXT_FILE = new CliCommandInfo(new String[] {
			"Command=sce-url-database", "Command=import",
			"Command=cleartext-file", "Type=string,AllowCR",
			"Command=flavor-id", "Type=decimal",
			},
		        10,
				2,
				// execution part
				new CliCommand(){
					// Replaces the blacklist table with the entries of a clear-text file, all
					// within one atomic update. The update is committed only when no line aborted
					// and the error limit was not passed.
					public void execute(MBeanServer pMBeanServer, String[] tokens, CliSessionInfo pSessionInfo, CliFeedbackWriter writer)
					{
						// The file name is resolved against the session's current directory before
						// the try block, so the catch messages can name the resolved path.
						String fileName  = getAbsoluteFileName(pSessionInfo, tokens[3]);
						BufferedReader buffReader = null;
						CMDLFileInputStream inStream = null;
						boolean doCallRollback = false;
						try 	{
							logCommand(tokens);
							
                            // The file-name slot allows CR, so the command may end after the name
                            // with 4 tokens. 6 tokens means flavor-id and its value were given.
                            final boolean flavorIdSupplied = (tokens.length==6);
                            // "-1" is the sentinel that addFileLineToLut checks, meaning the
                            // flavor id must be read from each line.
                            final String flavorId = flavorIdSupplied ? tokens[5] : "-1";

                            // The CLI flavor id is checked before the file is opened or the table
                            // is cleared, so a bad id leaves everything untouched. A throwaway set
                            // is used because lines are not rechecked when the flavor comes from
                            // the CLI.
                            if (flavorIdSupplied && (!isFlavorIdDefinedAsURL(pMBeanServer, pSessionInfo, flavorId, new HashSet()))){
                               final String errorMessage = new StringBuffer().append("Supplied flavor id ")
                                       .append(flavorId).append(" belongs to wrong type or not defined.").toString();
                               writer.writeError(errorMessage);
                               logcat.error(errorMessage);
                               return;
                            }

                            
							// Getting the file
							Object[] arguments = {fileName, new Integer(0), FILE_PERMISSIONS_WRR};
							// FFS_OpenFile returns Arguments whose "fd" field identifies the
							// opened file for CMDLFileInputStream.
							Arguments args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "FFS_OpenFile", arguments, CMDLHelper.signatures(arguments), pSessionInfo);
							Integer fileDescriptor = null;
							fileDescriptor = args.getAsInteger("fd");
							logcat.debug("File opened. fd="+fileDescriptor); 
							
							// Atomic update
                            doCallRollback = true;
							// doCallRollback is set before the update starts, so a failure in
							// startAtomicUpdate, resetLUT or any later step sends the finally
							// block into rollback.
							startAtomicUpdate(pMBeanServer, pSessionInfo);
                            // The table is emptied inside the atomic update, so the clearing
                            // belongs to the same update as the new entries that follow.
                            resetLUT(pMBeanServer, pSessionInfo);

							// reading collecting the file 
							inStream = new CMDLFileInputStream(pMBeanServer,fileDescriptor);
							// Bytes from the MBean-backed stream are decoded with the platform
							// default charset and split into lines.
							buffReader = new BufferedReader(new InputStreamReader(inStream));
							// lineIndex is 1-based and appears only in error messages.
							int lineIndex = 1;
							int errorCount = 0;
							String urlLine = null;
                            // Holds flavor ids already confirmed during this import, so a repeated
                            // id in a later line skips the flavor LUT scan.
                            Set validFlavorIds = new HashSet();
							int result = RESULT_OK;
							// A RESULT_ABORT line stops the loop and skips endAtomicUpdate below,
							// so the lines read before it are rolled back.
							while ((urlLine = buffReader.readLine())!=null){
								result = addFileLineToLut(pMBeanServer, urlLine, pSessionInfo, writer, flavorId, lineIndex, validFlavorIds);
								lineIndex++;
								if (result==RESULT_ABORT){
									// parsing error encountered in this line. Aborting.
								    final String message = "Operation aborted.";
								    writer.writeError(message);
								    logcat.error(message);
									break;
								}else if (result==RESULT_IGNORE)
									errorCount++;
								
								// Example: the 21st ignored line raises errorCount to 21, which is
								// above 20 and stops the loop. 20 ignored lines still allow a
								// commit.
								if (errorCount>MAX_ERRORS_DURING_IMPORT){
								    final String message = "Too many errors during file import.Operation aborted";
									writer.writeError(message);
									logcat.error(message);
									break;
								}
							}

                            // commence atomic update
							if ((result!=RESULT_ABORT) && (errorCount>0)){
								// The count is also printed when the loop stopped for too many
								// errors, e.g. "21 errors encountered during execution".
								writer.writeln(errorCount+" errors encountered during execution");
							}
							// A commit needs both conditions. Clearing doCallRollback right after
							// endAtomicUpdate keeps the finally block from rolling back an update
							// that was already committed.
							if ((result!=RESULT_ABORT) && (errorCount<=MAX_ERRORS_DURING_IMPORT)){
								endAtomicUpdate(pMBeanServer,pSessionInfo);
								doCallRollback = false;
							}
						} catch (FileNotFoundException e) {
						    // FileNotFoundException is a subtype of IOException, so this catch
						    // must come first to produce its own message.
						    writer.writeError("File "+fileName+" not found");
                            logcat.error("File "+fileName+" not found");
                        } catch (IOException e) {
                            writer.writeError("Exception during file reading operation:"+e.getMessage());
                            logcat.error("Exception during file reading operation:",e);
                        } catch (InstanceNotFoundException e) {
                            writer.writeError("Exception during file reading operation:"+e.getMessage());
                            logcat.error("Exception during file reading operation:",e);
                        } catch (MBeanException e) {
                            writer.writeError("Exception during file reading operation:"+e.getMessage());
                            logcat.error("Exception during file reading operation:",e);
                        } catch (ReflectionException e) {
                            writer.writeError("Exception during file reading operation:"+e.getMessage());
                            logcat.error("Exception during file reading operation:",e);
                        } finally{
						    // Each close has its own try. If a failure happened before the reader
						    // or stream was created, the call on the null reference throws, the
						    // exception is swallowed, and the next close still runs.
						    try{buffReader.close();}catch (Exception ex){}
                            try{inStream.close(pSessionInfo);}catch (Exception ex){}

                            // Rollback runs for each exit after the update started without a
                            // commit: an abort line, too many errors, or any exception. A failure
                            // of the rollback itself is ignored.
                            if (doCallRollback){
                                logcat.info("called rollback atomic update");
                                try{rollbackAtomicUpdate(pMBeanServer,pSessionInfo);}catch (Exception ex){}
                            }
						}
					}
				});
    /**
     *  CLI command info for "configure  sce-url-database import encrypted-file <file_name> flavor-id [0-1023]"
     */
    public static final CliCommandInfo IMPORT_ENCRYPTED_FILE = new CliCommandInfo(new String[]{
            "Command=sce-url-database", "Command=import",
            "Command=encrypted-file", "Type=string,AllowCR",
            "Command=flavor-id", "Type=decimal", },
            10,
            2,
            // execution part
            new CliCommand() {
                // Follows the clear-text import, but first requires the domain to have an
                // encryption key and ties the opened file to the protection domain before reading
                // it.
                public void execute(MBeanServer pMBeanServer, String[] tokens, CliSessionInfo pSessionInfo, CliFeedbackWriter writer) {
                    String fileName  = getAbsoluteFileName(pSessionInfo, tokens[3]);
                    BufferedReader buffReader = null;
                    CMDLFileInputStream inStream = null;
                    boolean doCallRollback = false;
                    try
                    {
                        logCommand(tokens);

                        Object[] arguments = {PROTECTION_DOMAIN};
                        // If this status call throws, the matching catch reports it, and no file
                        // is opened.
                        Arguments args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "ProtectionDomain_GetStatus",
                                arguments, CMDLHelper.signatures(arguments), pSessionInfo );

                        final boolean encryptionKeyExists = args.getAsBoolean("encryptionKeyExists");
                        // Without a key, the file is never opened, and the table is left as it
                        // was.
                        if(!encryptionKeyExists){
                            writer.writeError("Encryption key is not set. Operation failed");
                            logcat.error(new StringBuffer().append("Attempt to import encrypted file ")
                                    .append(fileName).append(" while encryption key isn't set.").toString());
                            return;
                        }

                        final boolean flavorIdSupplied = (tokens.length==6);
                        final String flavorId = flavorIdSupplied ? tokens[5] : "-1";

                        if (flavorIdSupplied && (!isFlavorIdDefinedAsURL(pMBeanServer, pSessionInfo, flavorId, new HashSet()))){
                           final String errorMessage = new StringBuffer().append("Supplied flavor id ")
                                   .append(flavorId).append(" belongs to wrong type or not defined.").toString();
                           writer.writeError(errorMessage);
                           logcat.error(errorMessage);
                           return;
                        }

                        // Getting the file
                        arguments = new Object[]{fileName, new Integer(0), FILE_PERMISSIONS_WRR};
                        args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "FFS_OpenFile", arguments, CMDLHelper
                                .signatures(arguments), pSessionInfo);
                        Integer fileDescriptor = null;
                        fileDescriptor = args.getAsInteger("fd");
                        logcat.debug(new StringBuffer().append("File opened. fd=").append(fileDescriptor).toString());

                        // setting the encryption key to given file
                        arguments = new Object[]{fileDescriptor, PROTECTION_DOMAIN };
                        // Binds the open descriptor to the protection domain before any bytes are
                        // read through CMDLFileInputStream. This call uses the overload with 15L,
                        // "superuser" and 2L instead of the session info.
                        args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "FFS_SetFileEncryptionProtectionDomain",
                                arguments, CMDLHelper.signatures(arguments), 15L,
                                "superuser", 2L);

                        // Atomic update
                        doCallRollback = true;
                        // As in the clear-text import, the rollback flag goes up first, and the
                        // table is cleared inside the atomic update.
                        startAtomicUpdate(pMBeanServer, pSessionInfo);
                        resetLUT(pMBeanServer, pSessionInfo);

                        // reading collecting the file
                        inStream = new CMDLFileInputStream(pMBeanServer,fileDescriptor);
                        buffReader = new BufferedReader(new InputStreamReader(inStream));
                        int lineIndex = 1;
                        int errorCount = 0;
                        String urlLine = null;
                        Set validFlavorIds = new HashSet();
                        int result = RESULT_OK;
                        // Same loop as the clear-text import: an abort line stops it without
                        // committing, and so does passing MAX_ERRORS_DURING_IMPORT ignored lines.
                        while ((urlLine = buffReader.readLine())!=null){
                            result = addFileLineToLut(pMBeanServer, urlLine, pSessionInfo, writer, flavorId, lineIndex, validFlavorIds);
                            lineIndex++;
                            if (result==RESULT_ABORT){
                                // parsing error encountered in this line. Aborting.
                                final String message = "Operation aborted.";
                                writer.writeError(message);
                                logcat.error(message);
                                break;
                            }else if (result==RESULT_IGNORE)
                                errorCount++;

                            if (errorCount>MAX_ERRORS_DURING_IMPORT){
                                final String message = "Too many errors during file import.Operation aborted";
                                writer.writeError(message);
                                logcat.error(message);
                                break;
                            }
                        }

                        // commence atomic update
                        if ((result!=RESULT_ABORT) && (errorCount>0)){
                            writer.writeln(errorCount+" errors encountered during execution");
                        }

                        // Commits only without an abort and within the error limit. Clearing the
                        // flag keeps finally from rolling back afterwards.
                        if ((result!=RESULT_ABORT) && (errorCount<=MAX_ERRORS_DURING_IMPORT)){
                            endAtomicUpdate(pMBeanServer,pSessionInfo);
                            doCallRollback = false;
                        }
                    } catch (FileNotFoundException e) {
                        writer.writeError("File "+fileName+" not found");
                        logcat.error("File "+fileName+" not found");
                    } catch (IOException e) {
                        // Read failures get a message pointing at the encryption key, and the
                        // exception details go only to the log.
                        writer.writeError("Unable to read file. Perhaps encryption key is invalid." +
                                "Please refer the log file for further details.");
                        logcat.error("Exception during file reading operation:",e);
                    } catch (InstanceNotFoundException e) {
                        writer.writeError("Exception during file reading operation:"+e.getMessage());
                        logcat.error("Exception during file reading operation:",e);
                    } catch (MBeanException e) {
                        writer.writeError("Exception during file reading operation:"+e.getMessage());
                        logcat.error("Exception during file reading operation:",e);
                    } catch (ReflectionException e) {
                        writer.writeError("Exception during file reading operation:"+e.getMessage());
                        logcat.error("Exception during file reading operation:",e);
                    } finally{
                        // Same cleanup as the clear-text import: each close is guarded on its own,
                        // and an uncommitted update is rolled back with its errors ignored.
                        try{buffReader.close();}catch (Exception ex){}
                        try{inStream.close(pSessionInfo);}catch (Exception ex){}

                        if (doCallRollback){
                            logcat.info("called rollback atomic update");
                            try{rollbackAtomicUpdate(pMBeanServer,pSessionInfo);}catch (Exception ex){}
                        }
                    }
                }
            });
    /**
	 * CLI command info for "configure sce-url-database clear-all"
	 */
	public static final CliCommandInfo CLEAR_ALL = 
		new CliCommandInfo(new String[] {"Command=sce-url-database","Command=clear-all"}, 
		        10,
				2,
				// execution part
				new CliCommand(){
					// Empties the blacklist table with a single resetLUT call, outside any atomic
					// update and without checking for a protection domain.
					public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
					{
						try 	{
							logCommand(tokens);
							resetLUT(mbeanServer, sessionInfo);
						} catch (InstanceNotFoundException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed: method not found",e);
						} catch (MBeanException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						} catch (ReflectionException e) {
							logcat.error("Command execution failed: "+e.getMessage());
							writer.writeException("Command execution failed",e);
						}

					}
				});
	/**
	 * CLI command info for "configure sce-url-database add-entry url-wildcard [*.google.com] flavor-id [0-1023]
	 */
	public static final CliCommandInfo ADD_ENTRY = 
		new CliCommandInfo(new String[] {"Command=sce-url-database","Command=add-entry",
				"Command=url-wildcard", "Type=string", 
				"Command=flavor-id", "Type=decimal"},
				10,
				2,
				// execution part
				new CliCommand(){
					// Adds one URL with the given flavor id. The flavor id is checked against the
					// flavor LUT first, and write errors are reported by addUrlEntryToLut itself.
					public void execute(MBeanServer pMBeanServer, String[] tokens, CliSessionInfo pSessionInfo, CliFeedbackWriter writer)
					{
						// tokens[3] and tokens[5] are the two Type slots of the pattern: the URL
						// wildcard and the flavor id.
						String urlToFilter = tokens[3];
						String flavorId = tokens[5];
						
						logCommand(tokens);
                        
                        // An undefined or unreadable flavor id stops the command before the LUT is
                        // touched.
                        if (! isFlavorIdDefinedAsURL(pMBeanServer, pSessionInfo, flavorId, new HashSet())){
                            String errorMessage = new StringBuffer().append("Supplied flavor id ")
                                    .append(flavorId).append(" belongs to wrong type or not defined.").toString();
                            writer.writeError(errorMessage);
                            logcat.error(errorMessage);
                            return;
                        }

						addUrlEntryToLut(pMBeanServer, urlToFilter, flavorId, pSessionInfo, writer);
					}
				});
	/**
	 * CLI command info for "show interface linecard [0-1] sce-url-database all-entries"
	 */
	public static final CliCommandInfo SHOW_ALL_ENTRIES = new CliCommandInfo(
			new String[] {
					"Command=show","Command=interface",
					"Command=LineCard", "Type=decimal",
					"Command=sce-url-database","Command=all-entries"},
	        5, 0,
			new CliCommand(){
				// Lists every key and value of the blacklist table, numbered from 1, but refuses
				// while a protection domain exists.
				public void execute(MBeanServer mbeanServer, String[] tokens,CliSessionInfo sessionInfo, CliFeedbackWriter writer)
				{
					try 	{
						if (isDomainDefined(mbeanServer,sessionInfo)){
							writer.writeln("Protection domain is defined. This operation is not allowed.");
							return;
						}
						Object[] arguments = {new Long(0), BLACKLIST_LUT};
						logCommand(tokens);
						// The walk reads the first entry with LUT_getFirstKeyValueCfg, then each
						// next one with LUT_getNextKeyValueCfg using the previous key, until
						// "exists" is false.
						Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "LUT_getFirstKeyValueCfg", arguments, CMDLHelper.signatures(arguments),sessionInfo);
						boolean valueExists = args.getAsBoolean("exists");
						String key;
				        // The first call returns its key as "key", while next calls return it as
				        // "keyOut". key stays null on an empty table, and the loop body does not
				        // run.
				        if (valueExists) key = args.getAsString("key");
				        else key=null;
				        int index = 1;
						while (valueExists){
							if (key==null)
								key = args.getAsString("keyOut");
							
							String value = args.getAsString("result");
							writer.writeln(index+".\t"+key+'\t'+value);
							index++;
							
							arguments = new Object[] { new Long(0), BLACKLIST_LUT, key };
							args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "LUT_getNextKeyValueCfg", arguments, CMDLHelper.signatures(arguments),sessionInfo);
							valueExists = args.getAsBoolean("exists");
							// Resetting key to null makes the next pass read "keyOut" from the
							// result of the next call.
							key = null;
						}
					} catch (InstanceNotFoundException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed:LUT_getFirstKeyValueCfg or LUT_getNextKeyValueCfg not found",e);
					} catch (MBeanException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					} catch (ReflectionException e) {
						logcat.error("Command execution failed: "+e.getMessage());
						writer.writeException("Command execution failed",e);
					}

				}
			});
	/**
	 * CLI command info for "show interface linecard [0-1] sce-url-database url http://www.google.com"
	 */
	public static final CliCommandInfo LOOKUP_URL = new CliCommandInfo(new String[] {
			"Command=show","Command=interface",
			"Command=LineCard", "Type=decimal",
			"Command=sce-url-database","Command=url", "Type=string"},
			5, 0,
			new CliCommand(){
				// Looks up one URL in the blacklist table and prints the stored value when it
				// matches.
				public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
				{
					// tokens[6] is the Type=string slot after the url keyword.
					String urlToCheck = tokens[6];
					try 	{
						logCommand(tokens);
						// The URL goes through the same UrlParser key conversion used by
						// addUrlEntryToLut, so lookups compare against keys in the form they were
						// stored.
						Object[] arguments = {new Long(0), BLACKLIST_LUT,  UrlParser.getLutKeyFromUrl(urlToCheck)};
						// Any MBeanException from this call, whether no key matched or the user
						// may not look up, is reported as no match rather than as a failure.
						Arguments args = (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "LUT_getKeyValueCfg", arguments, CMDLHelper.signatures(arguments), sessionInfo);
						String matchOutput = args.getAsString("result");

						// writing positive result (match found)
						writer.writeln("Match found:"+matchOutput);
						logcat.info("URL "+urlToCheck+" match found:"+matchOutput);
					} catch (MBeanException e) {

						// logging
						logcat.info("URL "+urlToCheck+": match not found"+"or user is not allowed to perform this operation");

						// writing negative result(match not found)
						writer.writeln("URL "+urlToCheck+": match not found");
					} catch (InstanceNotFoundException e) {
						logcat.error("Command execution failed:"+e.getClass().getName()+':'+e.getMessage());
						writer.writeException("Command execution failed:method not found",e);
					} catch (ReflectionException e) {
						logcat.error("Command execution failed:"+e.getClass().getName()+':'+e.getMessage());
						writer.writeException("Command execution failed",e);
					}

				}
			});

	/**
	 * Private, because every member is static and commands are reached through the CliCommandInfo
	 * constants.
	 */
	private BlackListCli()
	{
		// Shouldn't be instantiated.
	}

	/**
	 * Returns the string representation of <code>BlackListCli</code>
	 * 
	 * @return String	The string representation
	 */
	public String toString()
	{
		return super.toString();
	}

    /**
     * Associating the protection domain with appropriate lookup table.
     * @return the result of the MBean operation
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     */
    private static synchronized Arguments associateLutToDomain(MBeanServer mbeanServer, String pDomain, String pLUT, CliSessionInfo pSessionInfo) throws InstanceNotFoundException, MBeanException, ReflectionException {

        // Synchronized on BlackListCli.class. Both owner commands call it right after
        // ProtectionDomain_SetOwner, always with BLACKLIST_LUT.
        Object[] arguments = { pDomain, pLUT };
        return (Arguments) CMDLHelper.invokeWithAuth(mbeanServer, "ProtectionDomain_AssociateLutToDomain", arguments, CMDLHelper.signatures(arguments) ,pSessionInfo );
    }

    /**
     * Converting hexadecimal string representaion of encryption key to the key that can be sent for MBean operation.
     * @param pKeyString hexadecimal representation of key
     * @return binary key array. Individual elements are only able to store "octets", i.e. values with range of 255.
     * @throws NumberFormatException if argument includes invalid characters.
     */
    private static Short[] getKeyFromHexString(String pKeyString) throws NumberFormatException{
        // Example: "ABC" has odd length, so it becomes "0ABC" and yields {10, 188}. A null string
        // throws NullPointerException.
        String keyString = pKeyString;
        final int keyStringLength = keyString.length();
        // odd length: pad with a leading zero
        if (keyStringLength != ((keyStringLength >> 1)<<1))
            keyString = '0'+keyString;

        // The array holds half the padded length, so an empty string gives an empty array.
        final Short[] resultArray = new Short[keyString.length()>>1];
        
        int resultIndex = 0;
        final int keyStringLength1 = keyString.length();
        for (int i=0; i<keyStringLength1; i+=2){
            // Each two-character pair is parsed in base 16. Two hex digits give 0 to 255, and
            // characters that are not hex throw NumberFormatException, which ENCRYPTION_KEY
            // catches.
            resultArray[resultIndex] = new Short(Short.parseShort(keyString.substring(i,i+2), 16));
            resultIndex ++;
        }

        return resultArray;
    }

	/**
	 * A general method which is responsible to add this single string ( wildcard string, which should be filtered) to the protected-url group LUT
	 */
	private static synchronized void addUrlEntryToLut(MBeanServer pMBeanServer, String pUrl, String pFlavorId, CliSessionInfo pSessionInfo, CliFeedbackWriter pWriter){
		// Converts the URL to its LUT key and writes it to slot 0 with the flavor id as value.
		// Failures are written to the CLI and logged but not thrown, so callers such as
		// addFileLineToLut cannot tell that a write failed.
		try{
		    final Long slot = new Long(0);
			final String lutKey = UrlParser.getLutKeyFromUrl(pUrl);
			final Object[] arguments = { slot, BLACKLIST_LUT,  lutKey, pFlavorId};
			CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_overwriteCfg", arguments, CMDLHelper.signatures(arguments),pSessionInfo);
		}catch (InstanceNotFoundException e){
			logcat.error("Command execution failed: "+e.getMessage());
			pWriter.writeException("Command execution failed:LUT_overwriteCfg not found",e);
		}catch (MBeanException e){
			// An MBeanException from the write is logged as a syntax problem with the entry.
			logcat.error("Error:"+pUrl+" entry has incorrect syntax.");
			pWriter.writeException("Command execution failed",e);
		}catch (ReflectionException e){
			logcat.error("Command execution failed: "+e.getMessage());
			pWriter.writeException("Command execution failed",e);
		}
	}


    /**
	 * Adding a line that is available in flat text file to LUT
	 * @param pUrlLine	either a plain URL or, when no flavor id was supplied through CLI, <flavor> <TAB> <URL>
	 * @param pWriter is a writer which is used to return message to User
	 * @param pFlavorId flavor id supplied through CLI, or "-1" if the flavor id is taken from each line
	 * @param pLineIndex specifies line index in file
	 * @param pFlavorIds flavor ids already known to be defined
	 * @return RESULT_OK, RESULT_IGNORE or RESULT_ABORT
	 */
	private static int addFileLineToLut(MBeanServer pMBeanServer, String pUrlLine, CliSessionInfo pSessionInfo, CliFeedbackWriter pWriter, String pFlavorId, int pLineIndex, Set pFlavorIds){
		// Splits one file line into URL and flavor id, and decides RESULT_OK, RESULT_IGNORE or
		// RESULT_ABORT. A CLI flavor id forbids a flavor column, while the "-1" sentinel requires
		// one.
		String url = null;
		String flavorId = null;

		// first option - flavorId is explicitely stated in the CLI
		if (!pFlavorId.equals("-1")){
			// In CLI mode the whole trimmed line is the URL. Trimming also strips tabs at either
			// end, so only an inner tab counts as a flavor column, e.g. "5\t*.example.com" aborts
			// when flavor-id was given on the CLI.
			flavorId = pFlavorId.trim();
			// An empty line gives an empty URL, which is still passed on to addUrlEntryToLut.
			url = pUrlLine.trim();
			// checking the string doesn't contain a tab. if it does - the entire operation is aborted.
			if (url.indexOf('\t')!=-1){	// this string contains a tab. the entire operation is aborted
			    final String errorMessage = "Flavor-id also appeared in line "+pLineIndex+",which contradicts to flavor-id supplied through CLI"; 
				pWriter.writeError(errorMessage);
				logcat.error(errorMessage);
				return RESULT_ABORT;
			}
		}
		else{	// the second option - flavorId not specified in CLI but stated - the first tab
			// separating between flavor and URL

			// starting from the first tab
			final int delimiterPos = pUrlLine.indexOf('\t');
			// The first tab must exist and not be the last character. "12\t*.example.com" gives
			// flavor "12" and URL "*.example.com", while "12\t" or a line with no tab aborts.
			if ((delimiterPos != -1) && (delimiterPos < pUrlLine.length()-1)){
				flavorId = pUrlLine.substring(0, delimiterPos).trim();
                                // checking whether this flavor id belongs to URL type flavor group.
                                if (!isFlavorIdDefinedAsURL(pMBeanServer, pSessionInfo, flavorId, pFlavorIds)){
                                    final String errorMessage = "Line "+pLineIndex+" flavor id "+flavorId+" belongs to wrong type or not defined.Ignoring.";
                                    pWriter.writeError(errorMessage);
                                    logcat.error(errorMessage);
                                    return RESULT_IGNORE;
                                }
				// The URL part is taken after the first tab without trimming, unlike the CLI-mode
				// path.
				url = pUrlLine.substring(delimiterPos+1);
			}else{ 	// invalid string. Aborting the operation

                                // This abort is written to the CLI but not logged.
                                final String errorMessage = "Line "+ (pLineIndex) +" can not be parsed. Flavor-id is not found, it wasn't supplied through CLI";
				pWriter.writeError(errorMessage);
				return RESULT_ABORT;
			}
		}
		
		// parsing is done at this point.
                if (flavorId!=null && url!=null)
                    // adding this string to LUT
                    addUrlEntryToLut(pMBeanServer, url, flavorId, pSessionInfo, pWriter);
		return RESULT_OK;
	}
	/**
	 * Prints the CLI commands that reproduce the current protection domain configuration.
	 * @param pMBeanServer	MBean server used for this operation
	 * @param writer	PrintWriter is used to print the output text 
	 * @param nonDefaultOnly	not used
	 * @param tableId	specifies the table id; only table id 15 produces output
	 */
	public static void dumpConfiguration(MBeanServer pMBeanServer, PrintWriter writer, boolean nonDefaultOnly, int tableId)
	{
		// Prints configure commands that reproduce the protection domain settings. Failures are
		// only logged, and lines printed before a failure stay in the output.
		logcat.debug(BlackListCli.class.getName() + ".dumpConfiguration");
		logcat.debug("Requested configuration for table id " + tableId);
		// Only table id 15 produces output. Any other id returns at once.
		if (tableId != 15)
		{
			logcat.debug("Nothing to add. There is only configuration for table id 15");
			return;
		}
		try
		{
			// dumping the entire domain status
			final Object[] getStatusArguments = { PROTECTION_DOMAIN };
			// Uses the overload with 15L, "superuser" and 2L instead of a session, since no
			// session info is passed in.
			Arguments args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "ProtectionDomain_GetStatus", getStatusArguments, CMDLHelper.signatures(getStatusArguments),
				15L,"superuser", 2L);
			
			final String owner = args.getAsString("owner");
			// A null or empty owner is taken to mean no domain, and no lines are printed.
			if ((owner!= null) && owner.length()>0){
				final int writeProtection = args.getAsInteger("writeProtection");
				final int lookupProtection = args.getAsInteger("lookupProtection");
				final boolean encryptionKeyExists = args.getAsBoolean("encryptionKeyExists");
				// Lines come out in the order owner, allow-write, allow-lookup, then
				// encryption-key. Read permission gets no line.
				writer.println("sce-url-database protection owner name "+owner);
				// Any write value other than 99 is printed as owner-only.
				writer.println("sce-url-database protection allow-write "+((writeProtection == ARGS_WRITE_ALL_USERS_INT) ? "all-users" : "owner-only"));
				String lookupStatus = null;
				switch (lookupProtection){
					case ARGS_LOOKUP_ALL_USERS_INT:
						lookupStatus = "all-users";
						break;
					case ARGS_LOOKUP_NO_USERS_INT:
						lookupStatus = "no-user";
						break;
					case ARGS_LOOKUP_OWNER_ONLY_INT:
						lookupStatus = "owner-only";
						break;
					default:
						lookupStatus = null;
				}
				// An unknown lookup value prints no allow-lookup line at all.
				if (lookupStatus!=null)
					writer.println("sce-url-database protection allow-lookup "+lookupStatus);
				if (encryptionKeyExists){
					final Object[] getKeyArguments = { PROTECTION_DOMAIN };
					args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "ProtectionDomain_GetEncryptionKey", getKeyArguments, CMDLHelper.signatures(getKeyArguments),
							15L,"superuser", 2L);
					// The key arrives as an int array and is printed in hex, the form the
					// encryption-key command parses with getKeyFromHexString.
					final int[] keyHex = args.getAsIntArray("key");
					writer.println("sce-url-database protection encryption-key "+getHexStringFromKey(keyHex));
				}
			}
		}catch (InstanceNotFoundException e){
			logcat.error("Failure during dump configuration: "+e.getClass().getName()+':'+e.getMessage());
		}catch (MBeanException e){
			logcat.error("Failure during dump configuration: "+e.getClass().getName()+':'+e.getMessage());
		}catch (ReflectionException e){
			logcat.error("Failure during dump configuration: "+e.getClass().getName()+':'+e.getMessage());
		}
	}
	/**
	 * Converting numeric representation of encryption key (array of binary values represented as integers)
	 * into hexadecimal representation.
	 * @param pKeyHex binary encryption key (0..255 values in each element)
	 * @return hexadecimal representation of the same key
	 */
	private static String getHexStringFromKey(int[] pKeyHex){
		// Example: {10, 188} gives "0a" and "bc", so the result is "0abc". Integer.toHexString
		// produces lower case, values above 255 give more than two digits, and negative values
		// give eight.
		final StringBuffer key = new StringBuffer();
		for (int i=0; i<pKeyHex.length; i++){
			String hexNumberString = Integer.toHexString(pKeyHex[i]);
			// Padding single digits keeps each byte at two characters, so the string parses back
			// pair by pair.
			if (hexNumberString.length() < 2)
				hexNumberString = '0'+hexNumberString;
			key.append(hexNumberString);
		}
		return key.toString();
	}
	/**
	 * Logging the command for debugging and audit purposes.
	 */
	private static void logCommand(String[] pTokens){
		// Writes the command at debug level. ENCRYPTION_KEY passes its tokens with the key already
		// masked.
		final StringBuffer command = new StringBuffer();
		for (int i=0; i<pTokens.length; i++){
			// Each token is followed by a space, so the logged command ends with one trailing
			// space.
			command.append(new StringBuffer().append(pTokens[i]).append(' ').toString());
		}
		logcat.debug(new StringBuffer().append
                        ("Entered command:").append(command.toString()).toString());
	}

	/**
	 * Converting the given <code>pFileName</code> name based on session current directory.
	 * Absolute file names are supported.
	 * @param pFileName relative or absolute file name.
	 * @return absolute file name
	 */
	private static String getAbsoluteFileName(CliSessionInfo pSessionInfo, String pFileName){
		// The prefix test is case-insensitive through toLowerCase, so "FTP:..." also counts as
		// absolute.
		final String[] absolutePathPrefix = { "/","\\","ftp:","hostftp:"};
		boolean absolutePath=false;
		for (int i=0; i<absolutePathPrefix.length; i++){
			absolutePath = pFileName.toLowerCase().startsWith(absolutePathPrefix[i]);
			if (absolutePath) break;
		}
		
		String absoluteFileName = pFileName;
		if (!absolutePath)
			absoluteFileName = new StringBuffer().append(pSessionInfo.getCwd()).append('/').append(absoluteFileName).toString();
		logcat.debug("File name converted:"+pFileName+" to "+absoluteFileName);
		return absoluteFileName;
	}

	/**
	 * Clearing the database of urls to be protected from manipulation.
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	private static void resetLUT(MBeanServer pMBeanServer, CliSessionInfo pSessionInfo) throws InstanceNotFoundException,
			MBeanException, ReflectionException {
		// Removes all entries of the blacklist LUT in slot 0. Exceptions propagate, so the import
		// commands reach their rollback and CLEAR_ALL reports the failure.
		Long slot = new Long(0);
		Object[] arguments = {slot, BLACKLIST_LUT};
		CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_removeAllCfg", arguments, CMDLHelper.signatures(arguments), pSessionInfo);
	}

    /**
     * Checks whether the flavor id appears as a value in the flavor id LUT; matches are cached in <code>pKnownFlavorIds</code>.
     */
    private static boolean isFlavorIdDefinedAsURL(MBeanServer pMBeanServer, CliSessionInfo pSessionInfo, String pFlavorId, Set pKnownFlavorIds){
        // A cached id returns true without any MBean call.
        if (pKnownFlavorIds.contains(pFlavorId))
            return true;
        try{
			final Long slot = new Long(0);
            final Object[] arguments = {slot, FLAVOR_ID_LUT};
			// Scans the flavor LUT in order and compares each trimmed value with pFlavorId.
			// pFlavorId itself is not trimmed, so surrounding spaces in it prevent a match.
			Arguments args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_getFirstKeyValueCfg",
                    arguments, CMDLHelper.signatures(arguments), pSessionInfo);
			String foundFlavorId = args.getAsString("result");
			boolean entryExists = args.getAsBoolean("exists");
			// As in SHOW_ALL_ENTRIES, the first call names its key "key", while next calls use
			// "keyOut".
			String key = args.getAsString("key");
			boolean matchFound = false;
			logcat.debug(new StringBuffer().append("isFlavorIdDefinedAsURL: key=").append(key).append(",result=").append(foundFlavorId).toString());
			while (entryExists){
			    matchFound = (foundFlavorId.trim().equals(pFlavorId));
				if (matchFound) break;
				// testing the next flavor-id
				Object[] arguments1 = { slot, FLAVOR_ID_LUT, key};
				args = (Arguments) CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_getNextKeyValueCfg", arguments1, CMDLHelper.signatures(arguments1), pSessionInfo);
				foundFlavorId = args.getAsString("result");
				entryExists = args.getAsBoolean("exists");
			    key = args.getAsString("keyOut");
				logcat.debug(new StringBuffer().append("isFlavorIdDefinedAsURL: key=").append(key).append(",result=").append(foundFlavorId).toString());
			}
			// Only found ids are cached, so an undefined id is scanned for again each time it
			// appears.
			if (matchFound) pKnownFlavorIds.add(pFlavorId);
			return matchFound;
        }catch (MBeanException e){
            // Any MBean failure counts as "not defined", so callers report the flavor id as wrong
            // or undefined.
            logcat.error("Failure during isFlavorIdDefinedAsProtected: "+e.getClass().getName()+':'+e.getMessage());
            return false;
        }catch (InstanceNotFoundException e){
            logcat.error("Failure during isFlavorIdDefinedAsProtected: "+e.getClass().getName()+':'+e.getMessage());
            return false;
        }catch (ReflectionException e){
            logcat.error("Failure during isFlavorIdDefinedAsProtected: "+e.getClass().getName()+':'+e.getMessage());
            return false;
        }
    }

	/**
	 * Returns <code>true</code> if protection domain is defined.
	 */
	private static boolean isDomainDefined(MBeanServer pMBeanServer, CliSessionInfo pSessionInfo){
		// Treats a successful ProtectionDomain_GetStatus call as proof that the domain exists. An
		// MBeanException returns false without logging, while the other two failures are logged.
		try 	{
			final Object[] arguments = { PROTECTION_DOMAIN };
			CMDLHelper.invokeWithAuth(pMBeanServer, "ProtectionDomain_GetStatus", 
			        arguments, CMDLHelper.signatures(arguments),pSessionInfo );
			return true;
		}catch(InstanceNotFoundException e){
			logcat.error("isDomainDefined failure: "+e.getMessage());
			return false;
		}catch(MBeanException e){
			return false;
		}catch(ReflectionException e){
			logcat.error("isDomainDefined failure: "+e.getMessage());
			return false;
		}
	}
	/**
	 * Takes an array of LUT names, here only the blacklist table in slot 0. The import commands
	 * follow each start with either endAtomicUpdate or rollbackAtomicUpdate.
	 */
	private static void startAtomicUpdate(MBeanServer pMBeanServer, CliSessionInfo pSessionInfo) throws InstanceNotFoundException,
			MBeanException, ReflectionException {
		final String[] lutArray = { BLACKLIST_LUT };
		Integer slot = new Integer(0);
		Object[] arguments = {slot, lutArray};
		CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_startAtomicUpdate", arguments, CMDLHelper.signatures(arguments), pSessionInfo);
	}
	/**
	 * Commits the atomic update in slot 0. The import commands call it only when no line aborted
	 * and the error limit was kept.
	 */
	private static void endAtomicUpdate(MBeanServer pMBeanServer, CliSessionInfo pSessionInfo) throws InstanceNotFoundException,
	MBeanException, ReflectionException {
		Integer slot = new Integer(0);
		Object[] arguments = {slot};
		CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_endAtomicUpdate", arguments, CMDLHelper.signatures(arguments), pSessionInfo);
	}
	/**
	 * Discards the uncommitted atomic update in slot 0. It is reached only from the import
	 * commands' finally blocks while doCallRollback is still set.
	 */
	private static void rollbackAtomicUpdate(MBeanServer pMBeanServer, CliSessionInfo pSessionInfo) throws InstanceNotFoundException,
	MBeanException, ReflectionException {
		Integer slot = new Integer(0);
		Object[] arguments = {slot};
		CMDLHelper.invokeWithAuth(pMBeanServer, "LUT_rollbackAtomicUpdate", arguments, CMDLHelper.signatures(arguments), pSessionInfo);
	}

	public static void main(String[] args) {
	}
}
