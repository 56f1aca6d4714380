package com.cisco.scabb.rtm;

import com.lorsaza.apps.common.args.BasicArgParser;
import com.lorsaza.apps.common.args.ExistingDirectoryOption;
import com.lorsaza.apps.common.args.ExistingFileOption;
import com.lorsaza.apps.common.args.InvalidOptionException;
import com.lorsaza.apps.common.args.SeparatedValuesOption;
import com.lorsaza.apps.common.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Argument parser for RtmTemplatesProcessor.
 */
public class RtmTemplatesProcessorArgParser extends BasicArgParser {

	/** The option to get the REQUIRED template dest dir value. */
	public static final ExistingDirectoryOption OPTION_DEST_DIR = new ExistingDirectoryOption('d', "dest-dir");

	/** The option to get the optional SCE password. */
	public static final CmdLineParser.Option OPTION_PASSWORD = new CmdLineParser.Option.StringOption('P', "password");

	/** The option to get the optional pqb file value. */
	public static final CmdLineParser.Option OPTION_PQB_FILE = new ExistingFileOption('f', "file");

	/** The option to get the optional pqb SCE. */
	public static final CmdLineParser.Option OPTION_PQB_SCE = new CmdLineParser.Option.StringOption('q', "pqb-sce");

	/** The option to get the SCE addresses. */
	public static final CmdLineParser.Option OPTION_SCE = new SeparatedValuesOption('S', "sce", ';');

	/** The option to get the REQUIRED template src dir value. */
	public static final ExistingDirectoryOption OPTION_SOURCE_DIR = new ExistingDirectoryOption('s', "source-dir");

	/** The option to get the REQUIRED rtmcmd config filename. */
	public static final CmdLineParser.Option OPTION_USER_CFG_FILE = new ExistingFileOption('c', "config-file");

	/** The option to get the optional SCE user name. */
	public static final CmdLineParser.Option OPTION_USERNAME = new CmdLineParser.Option.StringOption('U', "username");

	/** The option to get the optional port. */
	public static final CmdLineParser.Option OPTION_PORT = new CmdLineParser.Option.StringOption('T', "port");
	
	/** The default configuration filename. */
	private static final String DEFAULT_CFG_FILENAME = "rtmcmd.cfg";

	/** The install folder, used to get config file name. */
	private File installFolder;

	/**
	 * The list of required options, used for post-parsing check.
	 */
	private ArrayList requiredOptionList = new ArrayList();


	/**
	 * Creates a new instance with the default options.
	 * @param installFolder the utility install folder, used for example to get default configuration file name.
	 */
	public RtmTemplatesProcessorArgParser(File installFolder) {
		this.installFolder = installFolder;
		
		// Add the default options
        addOption(OPTION_SOURCE_DIR);
        addOption(OPTION_DEST_DIR);
        addOption(OPTION_PQB_FILE);
        addOption(OPTION_USER_CFG_FILE);
        addOption(OPTION_SCE);
        addOption(OPTION_USERNAME);
        addOption(OPTION_PASSWORD);
        addOption(OPTION_PORT);
        addOption(OPTION_PQB_SCE);
        
        // Option dependencies, exclusions and required options
        needingOption(OPTION_SOURCE_DIR, new CmdLineParser.Option[] { OPTION_PQB_FILE, OPTION_PQB_SCE });
        // Every PQB SCE run also needs a username and password, registered as two separate
        // dependencies on the same option.
        needingOption(OPTION_PQB_SCE, OPTION_USERNAME);
        needingOption(OPTION_PQB_SCE, OPTION_PASSWORD);
        // A PQB can come either from a file or from an SCE export, never both; username and
        // password are likewise barred alongside a file.
        mutualExclusiveOptionGroup(OPTION_PQB_SCE, OPTION_PQB_FILE);
        mutualExclusiveOptionGroup(OPTION_PASSWORD, OPTION_PQB_FILE);
        mutualExclusiveOptionGroup(OPTION_USERNAME, OPTION_PQB_FILE);
    	// These are checked only in parseArgs and only outside help/version mode, so a help or
    	// version request may omit them.
    	requiredOption(OPTION_SOURCE_DIR);
        requiredOption(OPTION_DEST_DIR);
    	requiredOption(OPTION_SCE);
    	requiredOption(OPTION_USER_CFG_FILE);
	}


	/**
	 * Overridden in order to provide an instance of {@link RtmTemplatesProcessingOperation} when the base parser provides no operation.<br>
	 * {@inheritDoc}
	 */
	@Override
	public Operation getOperation() {
		// An operation chosen by the base parser (such as help or version) takes precedence; the
		// templates operation is built only when none was chosen.
		Operation operation = super.getOperation();
		if (operation == null) {
			operation = new RtmTemplatesProcessingOperation(getTemplatesSourceDir(), getDestDir(),
					getPqbFile(),
					getDeviceAddresses(),
					getUsername(),
					getPassword(),
					getPort(),
					getUserConfigFile(),
					getPqbSceIp());
		}
		return operation;
	}

	/**
	 * Returns the SCE addresses option value.
	 * @return the SCE addresses option value.
	 */
	public List getDeviceAddresses() {
		// The cast assumes the SeparatedValuesOption yields a List; the ';'-separated SCE
		// addresses come back as separate entries.
		List deviceAddresses = (List) getOptionValue(OPTION_SCE);

		// The caller gets a read-only view, so it cannot alter the parsed values.
		return Collections.unmodifiableList(deviceAddresses);
	}

	/**
	 * Returns the SCE password option value.
	 * @return the SCE password option value.
	 */
	public String getPassword() {
		return (String) getOptionValue(OPTION_PASSWORD);
	}

	/**
	 * Returns the SCE username option value.
	 * @return the SCE username option value.
	 */
	public String getUsername() {
		return (String) getOptionValue(OPTION_USERNAME);
	}


	/**
	 * Returns the port option value, or its default value (14374).
	 * @return the port option value, or its default value (14374).
	 */
	public int getPort() {
		String port = (String)getOptionValue(OPTION_PORT);
		if (port == null) {
			// Used when no port option is given.
			return 14374;
		}
		
		// A non-numeric port string throws NumberFormatException here, after parsing succeeded,
		// not as an option error.
		return Integer.parseInt(port);
	}


	/**
	 * Returns the specified destination templates folder, or <code>null</code> if not specified.
	 * @return the specified destination templates folder, or <code>null</code> if not specified.
	 */
	private File getDestDir() {
		return (File)getOptionValue(OPTION_DEST_DIR);
	}


	/**
	 * Returns the specified PQB file, or <code>null</code> if not specified.
	 * @return the specified PQB file, or <code>null</code> if not specified.
	 */
	private File getPqbFile() {
		return (File)getOptionValue(OPTION_PQB_FILE);
	}


	/**
	 * Returns the specified templates source folder, or <code>null</code> if not specified.
	 * @return the specified templates source folder, or <code>null</code> if not specified.
	 */
	private File getTemplatesSourceDir() {
		return (File)getOptionValue(OPTION_SOURCE_DIR);
	}


	/**
	 * Returns the specified configuration file, or the default one in the install folder's bin directory if not specified.
	 * @return the specified configuration file, or the default one if not specified.
	 */
	private File getUserConfigFile() {
		File cfgFile = (File)getOptionValue(OPTION_USER_CFG_FILE);
		if (cfgFile == null) {
			// With no config option, this falls back to <installFolder>/bin/rtmcmd.cfg, so
			// installFolder must be non-null.
			cfgFile = new File(installFolder.getAbsolutePath() + File.separator + "bin" + File.separator + DEFAULT_CFG_FILENAME);
		}
		return cfgFile;
	}
	
	
	/**
	 * Returns the SCE address of the PQB export (option value).
	 * @return the SCE address of the PQB export (option value).
	 */
	private String getPqbSceIp() {
		return (String)getOptionValue(OPTION_PQB_SCE);
	}
	

	/**
	 * {@inheritDoc}
	 * Special handling if in help/version mode. 
	 */
	@Override
	public void parseArgs(String[] definedOpts) throws CmdLineParser.UnknownOptionException, CmdLineParser.IllegalOptionValueException, InvalidOptionException, CmdLineParser.DuplicateOptionException {
		super.parseArgs(definedOpts);
		// Help and version requests skip the required-option check, so the user can ask for help
		// without a full command line.
		if ((getOptionValue(OPTION_VERSION) == null) && (getOptionValue(OPTION_HELP) == null)) {
			checkRequiredOptions();
		}
		
		// The config file must exist even in help/version mode; a missing default file makes every
		// run fail.
		File cfgFile = getUserConfigFile();
		if (!cfgFile.exists()) {
			throw new InvalidOptionException("Cannot find configuration file " + cfgFile.getAbsolutePath());
		}
	}

	/**
	 * Adds the specified option to the list of required options. The presence
	 * of each such required option will be checked in post-parsing handler.
	 * @param option the required option.
	 */
	public void requiredOption(CmdLineParser.Option option) {
		// Duplicates are not filtered; adding an option twice only checks it twice.
		this.requiredOptionList.add(option);
	}

	/**
	 * Checks if all required options are present.
	 * @throws InvalidOptionException if a required option is missing.
	 */
	protected void checkRequiredOptions() throws InvalidOptionException {
		// Options are checked in the order they were registered, and the first missing one is
		// reported.
		for (Iterator iter=this.requiredOptionList.iterator(); iter.hasNext();) {
			CmdLineParser.Option opt = (CmdLineParser.Option) iter.next();
			if (getOptionValue(opt) == null) {
				throw new InvalidOptionException("Missing required option " + opt);
			}
		}
	}
}
