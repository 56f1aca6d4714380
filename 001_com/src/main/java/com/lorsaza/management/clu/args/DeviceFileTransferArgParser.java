package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.net.URL;

/**
 * Contains specific requirments of file transfer
 * between a local and remote device.
 *
 */
public class DeviceFileTransferArgParser extends ConnectionArgParser {
    /**
	 * Constant when file transfer method is not chosen.
	 */
    static final public int TRANSFER_METHOD_UNDEF = 0x0000;

    /**
	 * Constant when transfering from a local file to remote running config
	 */
    static final public int TRANSFER_METHOD_LOCAL_SOURCE_FILE = 0xFA0;

    /**
	 * Constant when transfering from the remote running config to a local file
	 */
    static final public int TRANSFER_METHOD_LOCAL_DEST_FILE = 0xFA1;

    /**
	 * Constant when transfering using FTP.
	 */
    static final public int TRANSFER_METHOD_REMOTE_FTP = 0xFA2;

    /**
	 * The source file command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_SOURCE_FILE = new FileOnExistingDirOption('f', "file");

    /**
	 * The destination file command line parameter
	 */
    static final public CmdLineParser.Option OPTION_DEST_FILE = new FileOnExistingDirOption('o', "output");

    /**
	 * The existing source file command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_EXISTING_FILE = new ExistingFileOption('f', "file");

    /**
	 * The FTP url command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_FTP = new FTPURLOption('F', "ftp");

    /**
	 * The destination dir command line parameter.
	 */
    static final public CmdLineParser.Option OPTION_DESTDIR = new CmdLineParser.Option.StringOption('D', "dest");

    /**
     * Default constructor of the file transfer command line parser.
     * By default; allows the local source and destination file options only.
	 */
    public DeviceFileTransferArgParser() {
        // Same as the three-flag form with source and destination allowed, FTP off, a source file
        // that need not exist yet, and no dest option.
        this(false, true, true, false, false);
    }

    /**
     * Adds only the given type of file source and destination options.
     * @param allowRemote, boolean, true allows the FTP option.
     * @param allowSource, boolean, true allows local file source option.
     * @param allowDest, boolean, true allows local file destination option.
     */
    public DeviceFileTransferArgParser(boolean allowRemote, boolean allowSource, boolean allowDest) {
        this(allowRemote, allowSource, allowDest, false, false);
    }

    /**
     * Adds only the given type of file source and destination options.
     * The FTP option is mutually exclusive with the local source file options.
     * @param allowRemote, boolean, true allows the FTP option.
     * @param allowSource, boolean, true allows local file source option.
     * @param allowDest, boolean, true allows local file destination option.
     * @param existingSourceFileOnly boolean, the -f option must be an existing file
     * @param withDestOption boolean, if true, add the "dest" option
     */
    public DeviceFileTransferArgParser(boolean allowRemote, boolean allowSource, boolean allowDest, boolean existingSourceFileOnly, boolean withDestOption) {
        if (allowSource) {
            if (existingSourceFileOnly) {
                // Both source variants use -f/--file, so exactly one of them is registered, chosen
                // by the flag.
                addOption(OPTION_EXISTING_FILE);
            } else {
                addOption(OPTION_SOURCE_FILE);
            }
        }
        if (allowDest) addOption(OPTION_DEST_FILE);
        if (withDestOption) {
            // The dest option reuses the short form 'D', which ConnectionArgParser already gives
            // to --dc.
            addOption(OPTION_DESTDIR);
        }
        if (allowRemote) {
            addOption(OPTION_FTP);
            // Both exclusions are declared whichever source variant was registered, so only the
            // one actually added has any effect.
            mutualExclusiveOptionGroup(OPTION_FTP, OPTION_SOURCE_FILE);
            mutualExclusiveOptionGroup(OPTION_FTP, OPTION_EXISTING_FILE);
        }
    }

    /**
	 * Returns the type of file transfer to be performed
	 * on the given remote device.
	 * @return int, TRANSFER_METHOD_LOCAL_SOURCE_FILE, TRANSFER_METHOD_LOCAL_DEST_FILE,
	 *         TRANSFER_METHOD_REMOTE_FTP or TRANSFER_METHOD_UNDEF
	 */
    public int getFileTransferMethod() {
        // Only OPTION_SOURCE_FILE is checked here, so a source given through OPTION_EXISTING_FILE
        // is never reported as a local source. Source wins over FTP, and FTP wins over
        // destination.
        Object val = getOptionValue(OPTION_SOURCE_FILE);
        if (val != null) {
            return TRANSFER_METHOD_LOCAL_SOURCE_FILE;
        }
        val = getOptionValue(OPTION_FTP);
        if (val != null) {
            return TRANSFER_METHOD_REMOTE_FTP;
        }
        val = getOptionValue(OPTION_DEST_FILE);
        if (val != null) {
            return TRANSFER_METHOD_LOCAL_DEST_FILE;
        }
        return TRANSFER_METHOD_UNDEF;
    }

    /**
	 * Returns the local source file given by command line. 
	 * The type of transfer must be TRANSFER_METHOD_LOCAL_SOURCE_FILE,
	 * use <code>getFileTransferMethod</code> to determine.
	 * @return File, the local source file to transfer, or null if option was not set
	 */
    public File getLocalSourceFile() {
        return (File) getOptionValue(OPTION_SOURCE_FILE);
    }

    /**
	 * Returns the local destination file given by command line. 
	 * The type of transfer must be TRANSFER_METHOD_LOCAL_DEST_FILE,
	 * use <code>getFileTransferMethod</code> to determine.
	 * @return File, the local destination file, or null if option was not set
	 */
    public File getLocalDestinationFile() {
        return (File) getOptionValue(OPTION_DEST_FILE);
    }

    /**
	 * Returns the remote source URL given by command line. 
	 * The type of transfer must be TRANSFER_METHOD_REMOTE_FTP,
	 * use <code>getFileTransferMethod</code> to determine.
	 * @return URL, the remote URL to transfer, or null if option was not set
	 */
    public URL getFTPURL() {
        return (URL) getOptionValue(OPTION_FTP);
    }
}
