/*
 * Builds on ConnectionArgParser for tools that move a file to or from a device. The constructor
 * registers one of two --file variants, an optional --dest, a backup directory and four
 * signature-related flags. After parseArgs, getOperation returns the inherited help or version
 * operation when one applies; otherwise, when --dest support is on and --file was given, it
 * assembles an SEFileTransferOperation from the connection settings, the file and the destination.
 */
package com.lorsaza.apps.common.args;

import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.common.se.SEFileTransferOperation;

import jargs.gnu.CmdLineParser;

import java.io.File;

public class DeviceFileTransferArgParser extends ConnectionArgParser{
    /**
     * Codes returned by getFileTransferMethod.
     */
    public static final int TRANSFER_METHOD_UNDEF = 0;
    public static final int TRANSFER_METHOD_LOCAL_FILE = 4000;
    public static final int TRANSFER_METHOD_REMOTE_FTP = 4001;
    
    public static final Option OPTION_FILE = new FileOnExistingDirOption('f', "file");
    public static final Option OPTION_BACKUP_DIRECTORY = new ExistingDirectoryOption('b', "backup-directory");
    public static final Option OPTION_NO_DEFAULT_DSS = new Option.BooleanOption(null, "no-default-signature");
    public static final Option OPTION_FORCE_DEFAULT_DSS = new Option.BooleanOption(null, "force-default-signature");
    public static final Option OPTION_FORCE_VIRTUAL_LINK_TEMPLATE = new Option.BooleanOption(null, "force-virtual-link-template-values");
    public static final Option OPTION_FORCE_DSS = new Option.BooleanOption(null, "force-signature");
    
    /**
     * Same -f/--file names as OPTION_FILE, but the file must already exist; the constructor
     * registers only one of the two.
     */
    public static final Option OPTION_EXISTING_FILE  = new ExistingFileOption('f', "file");    
    public static final Option OPTION_DESTDIR = new Option.StringOption('D', "dest");

    /**
     * Decides both whether --dest is registered and whether getOperation may build a transfer.
     */
    private final boolean withDestOption;
    
    public DeviceFileTransferArgParser(boolean allowSE, boolean allowSM, boolean allowDC){
        // Uses the file variant that may not exist yet, and no --dest.
        this(allowSE, allowSM, allowDC, false, false);  
    }   
    
    public DeviceFileTransferArgParser(boolean allowSE, boolean allowSM, boolean allowDC, boolean existingFileOnly, boolean withDestOption){
        super(allowSE, allowSM, allowDC);
        this.withDestOption = withDestOption;
        // existingFileOnly picks which parser validates --file.
        if(existingFileOnly)
            this.addOption(OPTION_EXISTING_FILE);
        else
            this.addOption(OPTION_FILE);    
        if(withDestOption)
            this.addOption(OPTION_DESTDIR);
        this.addOption(OPTION_BACKUP_DIRECTORY);        
        this.addOption(OPTION_NO_DEFAULT_DSS);
        this.addOption(OPTION_FORCE_DEFAULT_DSS);
        this.addOption(OPTION_FORCE_VIRTUAL_LINK_TEMPLATE);
        this.addOption(OPTION_FORCE_DSS);
    }
    
    public void parseArgs(String[] args)
            throws UnknownOptionException, IllegalOptionValueException, DuplicateOptionException {
        super.parseArgs(args);
    }
    
    public int getFileTransferMethod(){
        // Reads OPTION_FILE, which has a value only when that option object was registered and
        // given.
        if (getOptionValue(OPTION_FILE) != null)
            return TRANSFER_METHOD_LOCAL_FILE;
        else
            return TRANSFER_METHOD_UNDEF;
    }
    
    public File getLocalFile(){
        return (File)getOptionValue(OPTION_FILE);
    }
    
    public File getBackupDirectory(){
        return (File)getOptionValue(OPTION_BACKUP_DIRECTORY);
    }

    /**
     * With --dest (the SE file transfer tool), a given file is copied to or from the SE unless help or version
     * was asked for.
     */
    public Operation getOperation(){
        Operation operation = super.getOperation();
        // The superclass returns non-null only for help or version, so those take precedence over
        // a transfer.
        if (operation == null && withDestOption && getFileTransferMethod() == TRANSFER_METHOD_LOCAL_FILE)
            operation = new SEFileTransferOperation(getDeviceAddresses(), getUsername(), getPassword(), getPort(),
                    getLocalFile(), (String) getOptionValue(OPTION_DESTDIR));
        return operation;
    }
    

}
