/*
 * Defines the command-line options for subsdbmng and registers them with the inherited parser.
 * Eleven boolean flags each pick one SubsDbMngOperation code, and they are passed together to
 * mutualExclusiveOptionGroup. Several of them are tied through needingOption to a value option
 * such as --domain or a file option. After parsing, getOperation first defers to the base class,
 * then maps the first flag that is set to its code. getDeviceType substitutes 1001 when the base
 * parser reports 0.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SubsDbMngParser extends DeviceFileTransferArgParser
{
    private static Logger logcat = Logger.getLogger(SubsDbMngParser.class);
    /**
     * These boolean options are long-only, for example --clear-all. The show-size constant is
     * spelled --show-num on the command line.
     */
    public static final CmdLineParser.Option OPTION_CLEAR_ALL = new CmdLineParser.Option.BooleanOption(null, "clear-all");
    public static final CmdLineParser.Option OPTION_CLEAR_DOMAIN = new CmdLineParser.Option.BooleanOption(null, "clear-domain");
    public static final CmdLineParser.Option OPTION_SHOW_SIZE = new CmdLineParser.Option.BooleanOption(null, "show-num");
    public static final CmdLineParser.Option OPTION_SHOW_ALL = new CmdLineParser.Option.BooleanOption(null, "show-all");
    public static final CmdLineParser.Option OPTION_SHOW_DOMAIN = new CmdLineParser.Option.BooleanOption(null, "show-domain");
    public static final CmdLineParser.Option OPTION_IMPORT= new CmdLineParser.Option.BooleanOption(null, "import");
    public static final CmdLineParser.Option OPTION_EXPORT = new CmdLineParser.Option.BooleanOption(null, "export");
    public static final CmdLineParser.Option OPTION_REMOVE = new CmdLineParser.Option.BooleanOption(null, "remove");
    public static final CmdLineParser.Option OPTION_CLEAR_ALL_STATES = new CmdLineParser.Option.BooleanOption(null, "clear-all-states");
    public static final CmdLineParser.Option OPTION_REMOVE_TUNABLE = new CmdLineParser.Option.BooleanOption(null, "remove-property");
    public static final CmdLineParser.Option OPTION_REMOVE_ALL_IP = new CmdLineParser.Option.BooleanOption(null, "remove-all-ip");

    public static final CmdLineParser.Option OPTION_DYNAMIC = new CmdLineParser.Option.BooleanOption(null, "dynamic");
    public static final CmdLineParser.Option OPTION_ADDITIVE_MAPPING = new CmdLineParser.Option.BooleanOption(null, "additive-mapping");
    
    /**
     * The -d/--domain string is the value that --clear-domain and --show-domain are tied to below.
     */
    public static final CmdLineParser.Option OPTION_DOMAIN = new CmdLineParser.Option.StringOption("d", "domain");
    public static final CmdLineParser.Option OPTION_PREFIX = new CmdLineParser.Option.StringOption(null, "prefix");
    public static final CmdLineParser.Option OPTION_COUNT = new CmdLineParser.Option.IntegerOption(null, "count");
    public static final CmdLineParser.Option OPTION_PROPERTY = new CmdLineParser.Option.StringOption(null, "property");
    public static final CmdLineParser.Option OPTION_MAPPING_TYPE = new CmdLineParser.Option.StringOption("m", "mapping-type");
    /**
     * Holds the operation flags collected in the constructor, in the same order that getOperation
     * tests them.
     */
    private CmdLineParser.Option[] subsDbMngOperationOptionGroup;
    public SubsDbMngParser()
    {
        // The base-class flags are passed through as they are. OPTION_SOURCE_FILE and
        // OPTION_DEST_FILE, used below, are inherited from DeviceFileTransferArgParser.
        super(false, true, true, true, false);
        ArrayList subsDbMngOperationOptionList = new ArrayList(7);

        // These six options are registered without joining the operation group, so they can appear
        // alongside any operation flag.
        addOption(OPTION_DOMAIN);
        addOption(OPTION_PREFIX);
        addOption(OPTION_PROPERTY);
        addOption(OPTION_DYNAMIC);
        addOption(OPTION_ADDITIVE_MAPPING);
        addOption(OPTION_MAPPING_TYPE);
        
        
        // Each operation flag is both registered and added to the group list. Adding a new
        // operation needs both calls plus a branch in getOperation.
        addOption(OPTION_CLEAR_ALL);
        subsDbMngOperationOptionList.add(OPTION_CLEAR_ALL);

        addOption(OPTION_CLEAR_DOMAIN);
        subsDbMngOperationOptionList.add(OPTION_CLEAR_DOMAIN);
        // --clear-domain is tied to --domain through needingOption, and so is --show-domain
        // further down.
        needingOption(OPTION_CLEAR_DOMAIN, OPTION_DOMAIN);

        addOption(OPTION_SHOW_SIZE);
        subsDbMngOperationOptionList.add(OPTION_SHOW_SIZE);

        addOption(OPTION_SHOW_ALL);
        subsDbMngOperationOptionList.add(OPTION_SHOW_ALL);

        addOption(OPTION_SHOW_DOMAIN);
        subsDbMngOperationOptionList.add(OPTION_SHOW_DOMAIN);
        needingOption(OPTION_SHOW_DOMAIN, OPTION_DOMAIN);

        addOption(OPTION_IMPORT);
        subsDbMngOperationOptionList.add(OPTION_IMPORT);
        // --import and --remove are tied to the inherited source-file option, and --export to the
        // destination-file option.
        needingOption(OPTION_IMPORT, OPTION_SOURCE_FILE);

        addOption(OPTION_EXPORT);
        subsDbMngOperationOptionList.add(OPTION_EXPORT);
        needingOption(OPTION_EXPORT, OPTION_DEST_FILE);

        addOption(OPTION_REMOVE);
        subsDbMngOperationOptionList.add(OPTION_REMOVE);
        needingOption(OPTION_REMOVE, OPTION_SOURCE_FILE);
                
        addOption(OPTION_CLEAR_ALL_STATES);
        subsDbMngOperationOptionList.add(OPTION_CLEAR_ALL_STATES);
        
        addOption(OPTION_REMOVE_TUNABLE);
        subsDbMngOperationOptionList.add(OPTION_REMOVE_TUNABLE);
        needingOption(OPTION_REMOVE_TUNABLE, OPTION_PROPERTY);
        
        addOption(OPTION_REMOVE_ALL_IP);
        subsDbMngOperationOptionList.add(OPTION_REMOVE_ALL_IP);
        
        // Calling toArray with a zero-length typed array returns a correctly sized Option[], so
        // the cast from the raw list holds.
        subsDbMngOperationOptionGroup = (CmdLineParser.Option[])subsDbMngOperationOptionList.toArray(new CmdLineParser.Option[0]);
        // All eleven operation flags go to mutualExclusiveOptionGroup as a single group.
        mutualExclusiveOptionGroup(subsDbMngOperationOptionGroup);
    }
    @Override
    public Operation getOperation()
    {
        // An operation from the base class wins over every flag checked here.
        Operation op = super.getOperation();
        if(op!=null)
            return op;
        // getOptionValue gives null for a flag that is absent, hence the null checks. The first
        // true flag decides; with only --show-all set, the checks fall through to code 3.
        Boolean tmp = (Boolean)getOptionValue(OPTION_CLEAR_ALL);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(0, this);

        tmp = (Boolean)getOptionValue(OPTION_CLEAR_DOMAIN);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(1, this);

        tmp = (Boolean)getOptionValue(OPTION_SHOW_SIZE);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(2, this);

        tmp = (Boolean)getOptionValue(OPTION_SHOW_ALL);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(3, this);

        tmp = (Boolean)getOptionValue(OPTION_SHOW_DOMAIN);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(4, this);

        tmp = (Boolean)getOptionValue(OPTION_IMPORT);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(5, this);

        tmp = (Boolean)getOptionValue(OPTION_EXPORT);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(6, this);

        tmp = (Boolean)getOptionValue(OPTION_REMOVE);
        // --remove yields 8 and --clear-all-states yields 7, so from here on the codes do not
        // follow the order of the tests. Each code is tied to its option only through these
        // branches.
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(8, this);

        tmp = (Boolean)getOptionValue(OPTION_CLEAR_ALL_STATES);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(7, this);

        tmp = (Boolean)getOptionValue(OPTION_REMOVE_TUNABLE);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(9, this);

        tmp = (Boolean)getOptionValue(OPTION_REMOVE_ALL_IP);
        if(tmp!=null && tmp.booleanValue())
            return new SubsDbMngOperation(10, this);

        // When no operation flag is set, this returns null, just as the base class did.
        return null;
    }

    /**
     * Any non-zero type from the base parser is kept, so 5 stays 5; only 0 becomes 1001.
     */
    @Override
    public int getDeviceType(){
        int type = super.getDeviceType();
        // no device type given: default to the subscriber database device type
        if(type == 0)
            type = 1001;
        return type;
    }
}
