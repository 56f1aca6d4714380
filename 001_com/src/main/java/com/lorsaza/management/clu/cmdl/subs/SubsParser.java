/*
 * Defines and checks the command-line options of the subscriber management tool. The constructor
 * registers every option and, for each operation flag, records it in subsOperationOptionList,
 * declares which other options it needs or groups with, and then makes the operation flags
 * mutually exclusive before appending the helper options to the same list. After parsing,
 * getOperation turns the first set operation flag into a SubsOperation carrying a numeric code and
 * this parser. parseArgs first lets the base class parse, then rejects a subscriber name that
 * spells one of the listed options or fails SubscriberName.checkValidity, reporting either case as
 * a FreeTextOptionException on OPTION_SUBSCRIBER. getDeviceType replaces a base-class result of 0
 * with 1001.
 */
package com.lorsaza.management.clu.cmdl.subs;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FreeTextOptionException;
import com.lorsaza.management.clu.args.IPV6Option;
import com.lorsaza.management.clu.args.PropertiesOption;
import com.lorsaza.management.clu.args.SeparatedValuesOption;
import com.lorsaza.management.clu.args.TunneledIpRangeOption;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Subscriber management command-line parser.
 */
public class SubsParser extends ConnectionArgParser
{
    
    /**
     * Boolean operation flags with a null short form, so they can only be given in long form, for
     * example --add; each one that getOperation checks maps to its own operation code.
     */
    public static final CmdLineParser.Option OPTION_ADD = new CmdLineParser.Option.BooleanOption(null, "add");
    public static final CmdLineParser.Option OPTION_SET = new CmdLineParser.Option.BooleanOption(null, "set");
    public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(null, "show");
    public static final CmdLineParser.Option OPTION_REMOVE = new CmdLineParser.Option.BooleanOption(null, "remove");
    public static final CmdLineParser.Option OPTION_SHOW_MAPPINGS = new CmdLineParser.Option.BooleanOption(null, "show-all-mappings");
    public static final CmdLineParser.Option OPTION_REMOVE_MAPPINGS = new CmdLineParser.Option.BooleanOption(null, "remove-mappings");
    public static final CmdLineParser.Option OPTION_REMOVE_ALL_MAPPINGS = new CmdLineParser.Option.BooleanOption(null, "remove-all-mappings");
    
    public static final CmdLineParser.Option OPTION_SHOW_PROPERTY = new CmdLineParser.Option.BooleanOption(null, "show-property");
    public static final CmdLineParser.Option OPTION_SHOW_PROPERTIES = new CmdLineParser.Option.BooleanOption(null, "show-all-properties");
    public static final CmdLineParser.Option OPTION_SHOW_PROPERTY_NAMES = new CmdLineParser.Option.BooleanOption(null, "show-all-property-names");
    public static final CmdLineParser.Option OPTION_RESET_PROPERTY = new CmdLineParser.Option.BooleanOption(null, "reset-property");
    public static final CmdLineParser.Option OPTION_SET_FOR_ALL = new CmdLineParser.Option.BooleanOption(null, "set-for-all");
    public static final CmdLineParser.Option OPTION_CLEAR_STATE = new CmdLineParser.Option.BooleanOption(null, "clear-state");
    public static final CmdLineParser.Option OPTION_FORCE_REMOVE = new CmdLineParser.Option.BooleanOption(null, "force-remove");
    public static final CmdLineParser.Option OPTION_REMOVE_PROPERTIES = new CmdLineParser.Option.BooleanOption(null, "remove-properties");
    public static final CmdLineParser.Option OPTION_ADD_MANY = new CmdLineParser.Option.BooleanOption(null, "add-many");
    public static final CmdLineParser.Option OPTION_SHOW_ATTRIBUTE = new CmdLineParser.Option.BooleanOption(null, "show-attributes");
    public static final CmdLineParser.Option OPTION_SHOW_ATTRIBUTES = new CmdLineParser.Option.BooleanOption(null, "show-all-attributes");
    public static final CmdLineParser.Option OPTION_SHOW_ATTRIBUTE_NAMES = new CmdLineParser.Option.BooleanOption(null, "show-all-attributes-names");
    
    /**
     * Modifier flags that are not operations; they stay outside the mutually exclusive group, so
     * they can be combined with any operation flag.
     */
    public static final CmdLineParser.Option OPTION_OVERWRITE = new CmdLineParser.Option.BooleanOption(null, "overwrite");
    public static final CmdLineParser.Option OPTION_ADDITIVE = new CmdLineParser.Option.BooleanOption(null, "additive-mappings");
    
    /**
     * The only string option in this block with a short form, so both -s and --subscriber carry
     * the subscriber name that parseArgs validates.
     */
    public static final CmdLineParser.Option OPTION_SUBSCRIBER = new CmdLineParser.Option.StringOption("s", "subscriber");
    
    public static final CmdLineParser.Option OPTION_IP = new TunneledIpRangeOption("ip");
    /**
     * Multi-value options; the comma passed to each constructor is the separator character for
     * values given in a single argument.
     */
    public static final CmdLineParser.Option OPTION_IPV6_PREFIX = new IPV6Option(null, "ipv6-prefix", ',');
    public static final CmdLineParser.Option OPTION_VPN = new SeparatedValuesOption(null, "vpn", ',');
    public static final CmdLineParser.Option OPTION_COMMUNITY = new SeparatedValuesOption(null, "community", ',');
    
    /**
     * Property options for the property operations; show-property, reset-property and
     * remove-properties each name both options together in their needingOption call.
     */
    public static final CmdLineParser.Option OPTION_PROPERTY = new PropertiesOption("p", "property", ',');
    public static final CmdLineParser.Option OPTION_CUSTOM_PROPERTY = new PropertiesOption(null, "custom-property", ',');
    
    public static final CmdLineParser.Option OPTION_DOMAIN = new CmdLineParser.Option.StringOption("d", "domain");
    
    /**
     * Integer count read together with the subscriber name by add-many, which names both options
     * as needed.
     */
    public static final CmdLineParser.Option OPTION_NUM = new CmdLineParser.Option.IntegerOption(null, "num");
    
    public static final CmdLineParser.Option OPTION_UP_VLINK_NAME = new CmdLineParser.Option.StringOption(null,"up-vlink-name");
    public static final CmdLineParser.Option OPTION_DOWN_VLINK_NAME = new CmdLineParser.Option.StringOption(null,"down-vlink-name");
    public static final CmdLineParser.Option OPTION_GIADDR = new CmdLineParser.Option.StringOption(null,"giaddr");
    
    public static final CmdLineParser.Option OPTION_ATTRIBUTE = new PropertiesOption(null, "attribute", ',');

    /**
     * Registered but neither put into the operation group nor into subsOperationOptionList, so
     * parseArgs never compares a subscriber name against --detail.
     */
    public static final CmdLineParser.Option OPTION_STATUS_DETAIL = new CmdLineParser.Option.BooleanOption(null, "detail");


    /**
     * Array snapshot of the operation flags, taken before the helper options are appended; it is
     * the group handed to mutualExclusiveOptionGroup.
     */
    private CmdLineParser.Option[] subsOperationOptionGroup;
    /**
     * Holds the operation flags first and, once the constructor finishes, the helper options too;
     * parseArgs walks the whole list when checking a subscriber name. 13 is only the starting
     * capacity, and the list grows past it.
     */
    private ArrayList<CmdLineParser.Option> subsOperationOptionList = new ArrayList<CmdLineParser.Option>(13);
    
    /**
     * constructor
     */
    public SubsParser()
    {
        // The base ConnectionArgParser constructor runs first, so the options it registers exist
        // before the subs options are added here.
        super();
        
        addOption(OPTION_OVERWRITE);
        addOption(OPTION_ADDITIVE);
        
        addOption(OPTION_SUBSCRIBER);
        
        addOption(OPTION_IP);
        addOption(OPTION_IPV6_PREFIX);
        addOption(OPTION_VPN);
        addOption(OPTION_COMMUNITY);
        
        addOption(OPTION_PROPERTY);
        addOption(OPTION_CUSTOM_PROPERTY);
        
        addOption(OPTION_DOMAIN);
        
        addOption(OPTION_NUM);

        addOption(OPTION_UP_VLINK_NAME);
        addOption(OPTION_DOWN_VLINK_NAME);
        addOption(OPTION_GIADDR);
        // Each operation block follows the same order: register the flag, record it in the
        // operation list, then declare the options it groups with or needs.
        addOption(OPTION_ADD);
        subsOperationOptionList.add(OPTION_ADD);
        // add and set both group with the vlink names and giaddr, so these three options travel
        // with either operation.
        groupOption(OPTION_ADD, new CmdLineParser.Option[] {OPTION_UP_VLINK_NAME, OPTION_DOWN_VLINK_NAME, OPTION_GIADDR});
        needingOption(OPTION_ADD, OPTION_SUBSCRIBER);
        
        addOption(OPTION_ADD_MANY);
        subsOperationOptionList.add(OPTION_ADD_MANY);
        needingOption(OPTION_ADD_MANY, OPTION_SUBSCRIBER);
        needingOption(OPTION_ADD_MANY, OPTION_NUM);


        addOption(OPTION_SET);
        subsOperationOptionList.add(OPTION_SET);
        groupOption(OPTION_SET, new CmdLineParser.Option[] {OPTION_UP_VLINK_NAME, OPTION_DOWN_VLINK_NAME, OPTION_GIADDR});
        needingOption(OPTION_ADD, OPTION_SUBSCRIBER);
        needingOption(OPTION_SET, OPTION_SUBSCRIBER);
        
        addOption(OPTION_SHOW);
        subsOperationOptionList.add(OPTION_SHOW);
        // The array form names several options in one call; how they combine is decided by
        // needingOption in the base parser.
        needingOption(OPTION_SHOW, new CmdLineParser.Option[] {OPTION_SUBSCRIBER, OPTION_IP, OPTION_IPV6_PREFIX, OPTION_COMMUNITY, OPTION_VPN});
        
        addOption(OPTION_REMOVE);
        subsOperationOptionList.add(OPTION_REMOVE);
        needingOption(OPTION_REMOVE, OPTION_SUBSCRIBER);

        addOption(OPTION_SHOW_MAPPINGS);
        subsOperationOptionList.add(OPTION_SHOW_MAPPINGS);
        needingOption(OPTION_SHOW_MAPPINGS, OPTION_SUBSCRIBER);

        addOption(OPTION_REMOVE_MAPPINGS);
        subsOperationOptionList.add(OPTION_REMOVE_MAPPINGS);
        needingOption(OPTION_REMOVE_MAPPINGS, OPTION_SUBSCRIBER);
        needingOption(OPTION_REMOVE_MAPPINGS, new CmdLineParser.Option[] {OPTION_IP, OPTION_IPV6_PREFIX, OPTION_COMMUNITY, OPTION_VPN});

        addOption(OPTION_REMOVE_ALL_MAPPINGS);
        subsOperationOptionList.add(OPTION_REMOVE_ALL_MAPPINGS);
        needingOption(OPTION_REMOVE_ALL_MAPPINGS, OPTION_SUBSCRIBER);
        
        addOption(OPTION_SHOW_PROPERTY);
        subsOperationOptionList.add(OPTION_SHOW_PROPERTY);
        needingOption(OPTION_SHOW_PROPERTY, OPTION_SUBSCRIBER);
        needingOption(OPTION_SHOW_PROPERTY, new CmdLineParser.Option[] {OPTION_PROPERTY,OPTION_CUSTOM_PROPERTY});
        
        addOption(OPTION_SHOW_PROPERTIES);
        subsOperationOptionList.add(OPTION_SHOW_PROPERTIES);
        needingOption(OPTION_SHOW_PROPERTIES, OPTION_SUBSCRIBER);

        // show-all-property-names is the only operation flag here with no needingOption call, so
        // it takes no subscriber.
        addOption(OPTION_SHOW_PROPERTY_NAMES);
        subsOperationOptionList.add(OPTION_SHOW_PROPERTY_NAMES);

        addOption(OPTION_RESET_PROPERTY);
        subsOperationOptionList.add(OPTION_RESET_PROPERTY);
        needingOption(OPTION_RESET_PROPERTY, OPTION_SUBSCRIBER);
        needingOption(OPTION_RESET_PROPERTY, new CmdLineParser.Option[] {OPTION_PROPERTY,OPTION_CUSTOM_PROPERTY});
        
        addOption(OPTION_CLEAR_STATE);
        subsOperationOptionList.add(OPTION_CLEAR_STATE);
        needingOption(OPTION_CLEAR_STATE, OPTION_SUBSCRIBER);
        
        addOption(OPTION_FORCE_REMOVE);
        subsOperationOptionList.add(OPTION_FORCE_REMOVE);
        needingOption(OPTION_FORCE_REMOVE, OPTION_SUBSCRIBER);

        addOption(OPTION_REMOVE_PROPERTIES);
        subsOperationOptionList.add(OPTION_REMOVE_PROPERTIES);
        needingOption(OPTION_REMOVE_PROPERTIES, OPTION_SUBSCRIBER);
        needingOption(OPTION_REMOVE_PROPERTIES, new CmdLineParser.Option[] {OPTION_PROPERTY,OPTION_CUSTOM_PROPERTY});
        
        // The attribute value option is registered before the show-attributes flag that needs it.
        addOption(OPTION_ATTRIBUTE);
        addOption(OPTION_SHOW_ATTRIBUTE);
        subsOperationOptionList.add(OPTION_SHOW_ATTRIBUTE);
        needingOption(OPTION_SHOW_ATTRIBUTE, OPTION_SUBSCRIBER);
        needingOption(OPTION_SHOW_ATTRIBUTE, new CmdLineParser.Option[] {OPTION_ATTRIBUTE});

        
        addOption(OPTION_STATUS_DETAIL);
        
        
//      operation options collected so far are mutually exclusive
        subsOperationOptionGroup = subsOperationOptionList.toArray(new CmdLineParser.Option[0]);
        // Only the flags listed up to this point become mutually exclusive; anything added to the
        // list afterwards is left out of the group.
        mutualExclusiveOptionGroup(subsOperationOptionGroup);
        
//      and finally add helper and misc. options      
        subsOperationOptionList.add(OPTION_SHOW_ATTRIBUTE_NAMES);
        // Appending the helper options lets parseArgs also reject subscriber names such as
        // --domain, --num or -d, not only operation names.
        subsOperationOptionList.add(OPTION_OVERWRITE);
        subsOperationOptionList.add(OPTION_ADDITIVE);
        subsOperationOptionList.add(OPTION_SUBSCRIBER);
        subsOperationOptionList.add(OPTION_IP);
        subsOperationOptionList.add(OPTION_IPV6_PREFIX);
        subsOperationOptionList.add(OPTION_VPN);
        subsOperationOptionList.add(OPTION_COMMUNITY);
        subsOperationOptionList.add(OPTION_PROPERTY);
        subsOperationOptionList.add(OPTION_CUSTOM_PROPERTY);
        subsOperationOptionList.add(OPTION_DOMAIN);
        subsOperationOptionList.add(OPTION_NUM);
        subsOperationOptionList.add(OPTION_UP_VLINK_NAME);
        subsOperationOptionList.add(OPTION_DOWN_VLINK_NAME);
        subsOperationOptionList.add(OPTION_GIADDR);
        subsOperationOptionList.add(OPTION_ATTRIBUTE);
        subsOperationOptionList.add(OPTION_SET_FOR_ALL);
    }

    /**
     * @return the operation selected on the command line, or null if none
     */
    public Operation getOperation()
    {
        // Operations known to the base parser take priority; the subs flags are checked only if it
        // returns null.
        Operation superOper = super.getOperation();
        if (superOper != null)
            return superOper;

        // Flags are tested in a fixed order and the first one set to true decides the result. For
        // example, --remove-properties yields code 15 even though it is tested before
        // --set-for-all, which yields 12. The mutual exclusion group normally leaves at most one
        // operation flag set.
        Boolean oper = null;
        oper = (Boolean)getOptionValue(OPTION_ADD);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(0, this);

        oper = (Boolean)getOptionValue(OPTION_SET);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(1, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(2, this);

        oper = (Boolean)getOptionValue(OPTION_REMOVE);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(3, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_MAPPINGS);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(4, this);
        
        oper = (Boolean)getOptionValue(OPTION_REMOVE_MAPPINGS);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(5, this);
        
        oper = (Boolean)getOptionValue(OPTION_REMOVE_ALL_MAPPINGS);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(6, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_PROPERTY);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(7, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_PROPERTIES);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(8, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_PROPERTY_NAMES);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(9, this);

        oper = (Boolean)getOptionValue(OPTION_RESET_PROPERTY);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(10, this);

        oper = (Boolean)getOptionValue(OPTION_REMOVE_PROPERTIES);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(15, this);

        oper = (Boolean)getOptionValue(OPTION_SET_FOR_ALL);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(12, this);
        
        
        oper = (Boolean)getOptionValue(OPTION_CLEAR_STATE);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(13, this);
        
        
        oper = (Boolean)getOptionValue(OPTION_FORCE_REMOVE);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(14, this);

        oper = (Boolean)getOptionValue(OPTION_ADD_MANY);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(16, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_ATTRIBUTE);
        if (oper != null && oper.booleanValue())
            return new SubsOperation(17, this);
                    
        // null means no operation flag was given.
        return null;
    }
    
    @SuppressWarnings("deprecation")
	public void parseArgs(String[] args) throws CmdLineParser.IllegalOptionValueException,
			CmdLineParser.UnknownOptionException,	CmdLineParser.DuplicateOptionException
    {
    	// Base parsing must run first because the subscriber value is read from its results just
    	// below.
    	super.parseArgs(args);
    	
    	// Without a subscriber option there is nothing to validate, so parsing ends here.
    	String name = (String)getOptionValue(OPTION_SUBSCRIBER);
    	if (name == null)
    		return;
    	
    	ListIterator<CmdLineParser.Option> optionIterator = subsOperationOptionList.listIterator();
    	
    	// Every Exception thrown inside this block, whatever its origin, is caught below and
    	// rethrown as a FreeTextOptionException on OPTION_SUBSCRIBER with the same message.
    	try {
    		// a subscriber name must not look like one of the known options
    		if (name.startsWith("-") || name.startsWith("--"))
    		{
    			// Any name starting with "-" is compared against every option in the list, helper
    			// options included.
    			while (optionIterator.hasNext())
    			{
    				CmdLineParser.Option opt = optionIterator.next();
    				String shortOption = opt.shortForm();
    				String longOption = opt.longForm();
                    // The long form gets a "--" prefix, so option add becomes "--add" before
                    // comparison.
                    longOption = "--".concat(longOption);
                    
                    // Options with no short form get only the long-form check, after which the
                    // loop moves to the next option.
                    if (null == shortOption) 
                    // no short option defined for this option 
                    {
                    	// A name is rejected only when it is exactly the long form, or continues
                    	// with '=' or a space. Example: "--add" and "--add=x" are rejected, while
                    	// "--address" passes this check because the character after "--add" is
                    	// 'd'.
                    	if (name.startsWith(longOption))
	    				{
	    					if (name.length() > longOption.length())
	    					{
	    						char c = name.charAt(longOption.length());
	    	    				if (c == '=' || c == ' ')
	    	    					throw new Exception("option name is not allowed");
	    					} 
	    					else if (name.length() == longOption.length())
	    					{
	    						throw new Exception("option name is not allowed");
	    					}
	    				}
                    	continue;
                    }
                    // For options with a short form, the short check runs first and the long-form
                    // check below still follows for the same option.
                    shortOption = "-".concat(shortOption);

                    // Same rule for the short form: with subscriber's "-s", the names "-s" and
                    // "-s=bob" are rejected, but "-sam" passes this check because its fourth
                    // character... rather, the character after "-s" is 'a'.
                    if (name.startsWith(shortOption))
                    {
                    	if (name.length() > shortOption.length())
                    	{
                    		char c = name.charAt(shortOption.length());
            				if (c == '=' || c == ' ')
            					throw new Exception("option name is not allowed");
                    		
                    	} else if (name.length() == shortOption.length())
                    	{
                    		throw new Exception("option name is not allowed");
                    	}
                    }
                    
                    // The long-form check repeats the earlier one for options that also have a
                    // short form, so "--subscriber" itself cannot be used as a name.
                    if (name.startsWith(longOption))
    				{
    					if (name.length() > longOption.length())
    					{
    						char c = name.charAt(longOption.length());
    	    				if (c == '=' || c == ' ')
    	    					throw new Exception("option name is not allowed");
    					} 
    					else if (name.length() == longOption.length())
    					{
    						throw new Exception("option name is not allowed");
    					}
    				}
    			}
    		}
    	} catch (Exception e) {
    		// Turns the rejection into the parser's own exception type, tied to the subscriber
    		// option, so callers see one kind of error for a bad name.
    		throw new FreeTextOptionException(OPTION_SUBSCRIBER, e.getMessage());
    		
    	}

    	
    	try
        {
        	// The syntax check runs only after the option-name check has passed, so a name is
        	// tested against both rules.
        	SubscriberName.checkValidity(name);
        }
        catch (SubscriberIllegalName e)
        {
        	// A SubscriberIllegalName is reported the same way as an option-like name, reusing its
        	// message.
        	throw new FreeTextOptionException(OPTION_SUBSCRIBER, e.getMessage());
        }
        
    }
    
    
    /**
     * @return which device type should the subs command-line
     * default to, when the front-end connection type is auto detect        
     */
    public int getDeviceType()
    {
        // The base parser's device type is kept unless it is 0, in which case 1001 is returned;
        // any other value, including negative ones, passes through unchanged.
        int type = super.getDeviceType();
        if (type == 0)
            type = 1001;
        return type;
    }
}
