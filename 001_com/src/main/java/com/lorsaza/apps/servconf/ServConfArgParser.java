/*
 * Parses the command line for the service-configuration tool. It adds its own options to the
 * common device file-transfer options, declares which options exclude or require one another, and
 * turns the parsed values into one Operation. The main actions are mutually exclusive: apply,
 * retrieve, the two signature updates, signature info, setting, removing or getting the default
 * dynamic signature, validate, DC update and status. getOperation checks them in a fixed order and
 * falls back to the superclass. parseArgs runs the inherited parsing and then parseRemainingArgs,
 * which turns leftover arguments into auxiliary files only for apply with file transfer method
 * 4000.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.args.DeviceFileTransferArgParser;
import com.lorsaza.apps.common.args.ExistingFileFilter;
import com.lorsaza.apps.common.args.ExistingFileOption;
import com.lorsaza.apps.common.args.InvalidOptionException;
import com.lorsaza.apps.common.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Category;

public class ServConfArgParser extends DeviceFileTransferArgParser
{
    private static Category logcat = 
        Category.getInstance(ServConfArgParser.class);

/********************************************************************/
/************************   data members   **************************/
/********************************************************************/
    
    public static final CmdLineParser.Option OPTION_CUSTOMER_ID = 
        new CmdLineParser.Option.StringOption('c', "customer-id");

    /**
     * Customer ID and license must be given together, since each is declared as needing the other
     * in the constructor.
     */
    public static final CmdLineParser.Option OPTION_LICENSE = 
        new CmdLineParser.Option.StringOption('l', "license");
    
    public static final CmdLineParser.Option OPTION_APPLY = 
        new CmdLineParser.Option.BooleanOption('a', "apply");

    /**
     * A null short name leaves this option with only its long form.
     */
    public static final CmdLineParser.Option OPTION_UPDATE_SIGNATURE = 
        new CmdLineParser.Option.BooleanOption(null, "update-signature");
        
    public static final CmdLineParser.Option OPTION_UPDATE_SIGNATURE_AND_SLI = 
        new CmdLineParser.Option.BooleanOption(null, "update-signature-pqi");

    public static final CmdLineParser.Option OPTION_RETRIEVE = 
        new CmdLineParser.Option.BooleanOption('r', "retrieve");

    public static final CmdLineParser.Option OPTION_SIGNATURE_INFO = 
        new CmdLineParser.Option.BooleanOption('i', "signature-info");

    /**
     * Needs a file that exists; getOperation passes it to DefaultDynamicSignatureOperation.
     */
    public static final CmdLineParser.Option OPTION_DEFAULT_DYNAMIC_SIGNATURE =
            new CmdLineParser.Option.BooleanOption('d', "set-default-dynamic-signature");
        
    /**
     * Takes no file; getOperation maps it to DefaultDynamicSignatureOperation with a null file.
     */
    public static final CmdLineParser.Option OPTION_REMOVE_DEFAULT_DYNAMIC_SIGNATURE =
        new CmdLineParser.Option.BooleanOption(null,"remove-default-dynamic-signature");
    
    /**
     * Needs a file but no existence check, since that file is the copy destination.
     */
    public static final CmdLineParser.Option OPTION_GET_DEFAULT_DYNAMIC_SIGNATURE =
        new CmdLineParser.Option.BooleanOption(null,"get-default-dynamic-signature");
        
    public static final CmdLineParser.Option OPTION_VALIDATE =
        new CmdLineParser.Option.BooleanOption('v', "validate");

    public static final CmdLineParser.Option OPTION_STATUS =
        new CmdLineParser.Option.BooleanOption(null, "status");
    
    /**
     * Needs --dc, --refer-se and a file that exists.
     */
    public static final CmdLineParser.Option OPTION_UPDATE_DC = 
        new CmdLineParser.Option.BooleanOption('u', "update-dc");

    /**
     * When present, ApplyOperation gets false for its update-DC flag.
     */
    public static final CmdLineParser.Option OPTION_NO_DC = 
        new CmdLineParser.Option.BooleanOption(null, "no-dc");
    
    public static final CmdLineParser.Option OPTION_DC_UPDATE_METHOD = 
        new CmdLineParser.Option.StringOption(null, "dc-update-method");
    
    /**
     * Its string value is passed to UpdateDCOperation unchanged.
     */
    public static final CmdLineParser.Option OPTION_REFER_SE = 
        new CmdLineParser.Option.StringOption(null, "refer-se");

    /**
     * Set only by parseRemainingArgs for apply with transfer method 4000, or by setAuxFiles;
     * otherwise it stays null.
     */
    private File[] auxFiles;
    /**
     * Set only through setAuxURLs.
     */
    private URL[] auxURLs;

/********************************************************************/
/**************************   constructor	  ***********************/
/********************************************************************/
    
    public ServConfArgParser()
    {    	
        super(true, false, true, false, false);
        
        addOption(OPTION_LICENSE);
        addOption(OPTION_CUSTOMER_ID);

        addOption(OPTION_APPLY);
        addOption(OPTION_UPDATE_SIGNATURE);
        addOption(OPTION_UPDATE_SIGNATURE_AND_SLI);
        addOption(OPTION_SIGNATURE_INFO);
        addOption(OPTION_DEFAULT_DYNAMIC_SIGNATURE);
        addOption(OPTION_REMOVE_DEFAULT_DYNAMIC_SIGNATURE);
        addOption(OPTION_GET_DEFAULT_DYNAMIC_SIGNATURE);
        addOption(OPTION_RETRIEVE);
        addOption(OPTION_VALIDATE);
        addOption(OPTION_UPDATE_DC);
        addOption(OPTION_NO_DC);
        addOption(OPTION_DC_UPDATE_METHOD);
        addOption(OPTION_REFER_SE);
        addOption(OPTION_STATUS);
        
        // These actions are declared mutually exclusive, so at most one of them is expected to be
        // set when getOperation runs.
        mutualExclusiveOptionGroup(
            new CmdLineParser.Option[]
            {
                OPTION_APPLY,
                OPTION_UPDATE_SIGNATURE,
                OPTION_UPDATE_SIGNATURE_AND_SLI,
                OPTION_SIGNATURE_INFO,
                OPTION_DEFAULT_DYNAMIC_SIGNATURE,
                OPTION_REMOVE_DEFAULT_DYNAMIC_SIGNATURE,
                OPTION_GET_DEFAULT_DYNAMIC_SIGNATURE,
                OPTION_RETRIEVE,
                OPTION_VALIDATE,
                OPTION_UPDATE_DC,
                OPTION_STATUS
            }
        );
        
        needingOption(OPTION_STATUS, OPTION_SE);        

        // Apply needs both a device address option and a file.
        needingOption(OPTION_APPLY, OPTION_SE);
        needingOption(OPTION_APPLY, new CmdLineParser.Option[] { OPTION_FILE });
        
        // verify pqb file exists if file is a local one
        restrictAnotherOption(
            OPTION_APPLY, OPTION_FILE, new ExistingFileFilter()); 
            
        // Signature update needs a device but not a file, though a file that is given must exist.
        needingOption(OPTION_UPDATE_SIGNATURE, OPTION_SE);
        restrictAnotherOption(
            OPTION_UPDATE_SIGNATURE, OPTION_FILE, new ExistingFileFilter());   
        
        needingOption(OPTION_UPDATE_SIGNATURE_AND_SLI, OPTION_SE);
        restrictAnotherOption(
            OPTION_UPDATE_SIGNATURE_AND_SLI, 
            OPTION_FILE, 
            new ExistingFileFilter());                         
        // Signature info works on an existing local file alone and needs no device.
        restrictAnotherOption(
            OPTION_SIGNATURE_INFO, 
            OPTION_FILE, 
            new ExistingFileFilter());
        needingOption(OPTION_SIGNATURE_INFO, OPTION_FILE);
        
        needingOption(OPTION_GET_DEFAULT_DYNAMIC_SIGNATURE, OPTION_FILE);
        needingOption(OPTION_DEFAULT_DYNAMIC_SIGNATURE, OPTION_FILE);
        restrictAnotherOption(
                OPTION_DEFAULT_DYNAMIC_SIGNATURE, 
                OPTION_FILE, 
                new ExistingFileFilter());        

        // Retrieve needs a device and a file, with no existence check because the file is written.
        needingOption(OPTION_RETRIEVE, OPTION_SE);
        needingOption(OPTION_RETRIEVE, new CmdLineParser.Option[] { OPTION_FILE });

        needingOption(OPTION_UPDATE_DC, OPTION_DC);
        needingOption(OPTION_UPDATE_DC, OPTION_REFER_SE);
        needingOption(OPTION_UPDATE_DC, OPTION_FILE);

        // verify pqb file exists if file is a local one
        restrictAnotherOption(
            OPTION_UPDATE_DC, OPTION_FILE, new ExistingFileFilter()); 

        needingOption(OPTION_VALIDATE, OPTION_FILE);
        
        // Requiring each of these options for the other makes them come as a pair or not at all.
        needingOption(OPTION_CUSTOMER_ID, OPTION_LICENSE);
        needingOption(OPTION_LICENSE, OPTION_CUSTOMER_ID);
        restrictAnotherOption(
            OPTION_VALIDATE, OPTION_FILE, new ExistingFileFilter());

        // Allows leftover arguments so that apply can take auxiliary file names after the options;
        // for other actions parseRemainingArgs ignores them.
        setRemainingArgsAllowed(true);
    }
    
/********************************************************************/
/********************************************************************/
    
    public Operation getOperation()
    {
    	// Returns on the first match. Apply, retrieve and both signature updates match only when
    	// the file transfer method is 4000; otherwise the checks go on down the chain.
    	if (getOptionValue(OPTION_APPLY) != null
        	&& getFileTransferMethod() == 4000)
        {
            // For example, apply with --no-dc and none of the DSS or link-template options gives
            // false for updating DC, true for the default DSS and false for both force flags.
            return new ApplyOperation(
                getDeviceAddresses(),
                getUsername(),
                getPassword(),
                getPort(),
                (String) getOptionValue(OPTION_CUSTOMER_ID), 
                (String) getOptionValue(OPTION_LICENSE),
                getLocalFile(),
                // means should update DC
                (getOptionValue(OPTION_NO_DC) == null),
                (getOptionValue(OPTION_NO_DEFAULT_DSS) == null),
                
                (getOptionValue(OPTION_FORCE_DEFAULT_DSS) != null),
                (getOptionValue(OPTION_FORCE_VIRTUAL_LINK_TEMPLATE) != null)
                
                );
        }        
    	else
         if (getOptionValue(OPTION_RETRIEVE) != null
            && getFileTransferMethod() == 4000)
        {
            return new RetrieveOperation(
                getDeviceAddresses(),
                getUsername(),
                getPassword(),
                getPort(),
                getLocalFile());
        }
        else
        if (getOptionValue(OPTION_UPDATE_SIGNATURE) != null
            && getFileTransferMethod() == 4000)
        {
            // Customer ID and license are passed as null when not given, and the force-DSS flag is
            // true only when its option is present.
            return new UpdateDynamicSignatureOperation(
                getDeviceAddresses(),
                getUsername(),
                getPassword(),
                getPort(),                
                getBackupDirectory(),
                getLocalFile(),
                (getOptionValue(OPTION_FORCE_DSS) != null),
                (String) getOptionValue(OPTION_CUSTOMER_ID), 
                (String) getOptionValue(OPTION_LICENSE)                
                );
        }
        else
        if (getOptionValue(OPTION_UPDATE_SIGNATURE_AND_SLI) != null
            && getFileTransferMethod() == 4000)
        {
            // Takes the same arguments as the plain signature update and differs only in the
            // operation class built for the -pqi option.
            return new UpdateDynamicSignatureAndSaveStateOperation(
                getDeviceAddresses(),
                getUsername(),
                getPassword(),
                getPort(),                
                getBackupDirectory(),
                getLocalFile(),
                (getOptionValue(OPTION_FORCE_DSS) != null),
                (String) getOptionValue(OPTION_CUSTOMER_ID), 
                (String) getOptionValue(OPTION_LICENSE)                
                );
        }
        else
        if (getOptionValue(OPTION_SIGNATURE_INFO) != null)
        {
            return new SignatureInfoOperation(getLocalFile());
        }
        else
            if (getOptionValue(OPTION_DEFAULT_DYNAMIC_SIGNATURE) != null)
            {
                return new DefaultDynamicSignatureOperation(getLocalFile());
            }
            if (getOptionValue(OPTION_REMOVE_DEFAULT_DYNAMIC_SIGNATURE) != null)
            {
                    // Removal reuses the set operation, with a null file.
                    return new DefaultDynamicSignatureOperation(null);
            } 
            else
                if (getOptionValue(OPTION_GET_DEFAULT_DYNAMIC_SIGNATURE) != null)
                {
                        return new GetDefaultDynamicSignatureOperation(getLocalFile());
                }
        else
            if (getOptionValue(OPTION_UPDATE_DC) != null)
            {
                // Unlike apply, this branch does not depend on the file transfer method; the
                // update method and RPC port come from the constant helpers below.
                return new UpdateDCOperation(
                    getDeviceAddresses(),
                    getUsername(),
                    getPassword(),
                    getPort(),
                    (String) getOptionValue(OPTION_CUSTOMER_ID), 
                    (String) getOptionValue(OPTION_LICENSE),
                    (String) getOptionValue(OPTION_REFER_SE),
                    getDcUpdateMethod(),
                    getDcRpcPort(),
                    getLocalFile(),
                    (getOptionValue(OPTION_NO_DEFAULT_DSS) == null),
                    (getOptionValue(OPTION_FORCE_DEFAULT_DSS) != null));
            }                    
        	else 
        		if (getOptionValue(OPTION_STATUS) != null)
            {
                return new StatusOperation(
                	getDeviceAddresses(),
                    getUsername(),
                    getPassword(),
                    getPort());
            }
        else
        {
            // Everything else falls through to the superclass, including --validate and the
            // transfer-dependent actions when the method is not 4000.
            return super.getOperation();
        }
    }
    
/********************************************************************/
/***********************   TODO constants    ************************/
/********************************************************************/
  
    // TODO this should be accessed via args/conf/eclipse run-configurations
    private int getDcRpcPort()
    {
        // Passed to UpdateDCOperation as the DC RPC port.
        return 14375;
    }
    
    // TODO this should be accessed via args/conf/eclipse run-configurations
    private int getDcUpdateMethod()
    {
        // Passed to UpdateDCOperation as the DC update method.
        return 20;
    }
                
/********************************************************************/
/************************      public      **************************/
/********************************************************************/
    
    public File[] getAuxFiles()
    {
        logcat.debug("getAuxFiles=" + auxFiles);
        return auxFiles;
    }
    
    public URL[] getAuxURLs()
    {
        return auxURLs;
    }
    
    public void parseArgs(String[] args) 
    throws InvalidOptionException, CmdLineParser.IllegalOptionValueException, 
    CmdLineParser.DuplicateOptionException, CmdLineParser.UnknownOptionException
    {
        // The order matters: parseRemainingArgs reads the apply option and the transfer method,
        // which exist only after the inherited parsing.
        super.parseArgs(args);
        parseRemainingArgs();
    }

    public void parseRemainingArgs() 
    throws CmdLineParser.IllegalOptionValueException
    {
        logcat.debug("parseRemainingArgs");
        if (getOptionValue(OPTION_APPLY) == null)
        {
            return;
        }

        // remaining args are auxiliary files that must exist
        
        int len = getRemainingArgs().length;

        // With two leftover names x and y, auxFiles becomes [x, y] in argument order, and with
        // none it becomes an empty array.
        ArrayList list = new ArrayList(len);

        // With any other transfer method the list is never stored, so auxFiles keeps its earlier
        // value.
        if (getFileTransferMethod() == 4000)   
        {
            for (int argIndex = 0; argIndex < len; argIndex++)
            {
                // Each leftover name gets the same existence check as OPTION_FILE, and the first
                // one that fails ends parsing with IllegalOptionValueException.
                list.add(
                    ExistingFileOption.parseExistingFileValue(
                        OPTION_FILE, getRemainingArgs()[argIndex]));
            }
            
            setAuxFiles((File[]) list.toArray(new File[0]));
        }
    }

    public void setAuxFiles(File[] files)
    {
        // A null array makes Arrays.asList throw NullPointerException before the field is
        // assigned.
        logcat.debug("aux files=" + Arrays.asList(files));
        auxFiles = files;
    }
    
    public void setAuxURLs(URL[] urls)
    {
        logcat.debug("aux urls=" + Arrays.asList(urls));
        auxURLs = urls;
    }
    
}
