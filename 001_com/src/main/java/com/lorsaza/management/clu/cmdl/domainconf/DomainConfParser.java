/*
 * Builds the command-line options for the domain configuration tool and turns the parsed flags
 * into a DomainConfOperation. The constructor registers the domain, NE, NE-name and property
 * options, then the four show flags, which it also collects into one array passed to
 * mutualExclusiveOptionGroup. getOperation first defers to the connection parser's own operation
 * and otherwise picks an operation type from the first show flag that is true.
 */
package com.lorsaza.management.clu.cmdl.domainconf;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.IpAndPortOption;
import com.lorsaza.management.clu.args.PropertiesOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DomainConfParser extends ConnectionArgParser{
    private static Logger logcat =  Logger.getLogger(DomainConfParser.class);
    
    /**
     * Boolean switches with no short form; each one, when true, selects a different
     * DomainConfOperation type in getOperation.
     */
    public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null, "show" );
    public static final CmdLineParser.Option  OPTION_SHOW_ALL = new CmdLineParser.Option.BooleanOption(null,"show-all");
    public static final CmdLineParser.Option  OPTION_SHOW_PROPERTY = new CmdLineParser.Option.BooleanOption(null,"show-property");
    public static final CmdLineParser.Option  OPTION_SHOW_PROPERTY_NAMES = new CmdLineParser.Option.BooleanOption(null,"show-all-property-names");
    
    public static final CmdLineParser.Option OPTION_DOMAIN= new CmdLineParser.Option.StringOption("d","domain");
    
    public static final CmdLineParser.Option OPTION_NE= new IpAndPortOption("ne");
    public static final CmdLineParser.Option OPTION_NE_NAME= new CmdLineParser.Option.StringOption("n","ne-name");
    /**
     * Property option whose values are split on commas; --show-property is paired with it through
     * needingOption.
     */
    public static final CmdLineParser.Option OPTION_PROPERTY = new PropertiesOption("p","property",',');
    
    
  
    
    /**
     * Holds only the four show flags, in the order they were added, and is built once in the
     * constructor.
     */
    private CmdLineParser.Option[] domainConfOperationOptionGroup;
    
    public DomainConfParser(){
        super();
        
        ArrayList  domainConfOperationOptionList = new ArrayList(11);
        
        
        addOption( OPTION_DOMAIN    );
        addOption( OPTION_NE        );
        addOption( OPTION_PROPERTY  );
        addOption( OPTION_NE_NAME   );
        
        
        addOption( OPTION_SHOW              );
        domainConfOperationOptionList.add( OPTION_SHOW              );
        // Pairs --show with --domain through needingOption; --show-all and
        // --show-all-property-names get no such pairing.
        needingOption (OPTION_SHOW,OPTION_DOMAIN);
        
        addOption( OPTION_SHOW_PROPERTY_NAMES);
        domainConfOperationOptionList.add( OPTION_SHOW_PROPERTY_NAMES);
        
        addOption( OPTION_SHOW_PROPERTY);
        domainConfOperationOptionList.add( OPTION_SHOW_PROPERTY);
        needingOption (OPTION_SHOW_PROPERTY,OPTION_PROPERTY);
        
        
        addOption( OPTION_SHOW_ALL          );
        domainConfOperationOptionList.add( OPTION_SHOW_ALL          );
        
        
        // The typed empty array makes toArray return a CmdLineParser.Option[], so the cast holds.
        domainConfOperationOptionGroup  =  (CmdLineParser.Option[])  domainConfOperationOptionList.toArray(new CmdLineParser.Option[0]);
        
        
        
        
        mutualExclusiveOptionGroup(domainConfOperationOptionGroup);        

        
    }
    

    /**
     * The connection parser's operation, when there is one, takes precedence over every show flag;
     * the result is null when neither it nor any show flag applies.
     */
    public Operation getOperation() {
        Operation op = super.getOperation();
        if (op != null){
            return op;
        }
        
        // Flags are tested in the order show-all, show, show-property, show-property-names, so if
        // more than one were true the first wins, e.g. --show with --show-all yields type 5.
        Boolean show=(Boolean) getOptionValue(OPTION_SHOW_ALL);
        if (show !=null && show.booleanValue()){
            return new DomainConfOperation(5,this);
        }
        
        show=(Boolean) getOptionValue(OPTION_SHOW);
        if (show !=null && show.booleanValue()){
            return new DomainConfOperation(4,this);
        }
        
        show=(Boolean) getOptionValue(OPTION_SHOW_PROPERTY);
        if (show !=null && show.booleanValue()){
            return new DomainConfOperation(6,this);
        }
        
        show=(Boolean)  getOptionValue(OPTION_SHOW_PROPERTY_NAMES);
        if (show !=null && show.booleanValue()){
            return new DomainConfOperation(7,this);
        }
        
        return null;
        
       
    }

    /**
     * Only an inherited value of exactly 0 is replaced; any other value, negative included, passes
     * through unchanged.
     */
    public int getDeviceType() {
        int type = super.getDeviceType();
        // fall back to the default device type when none was given
        if (type == 0)
            type = 1001;
        return type;
    }
    
}
