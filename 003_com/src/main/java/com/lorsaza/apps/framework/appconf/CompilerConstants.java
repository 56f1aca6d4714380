/*
 * Holds the string constants that name the XML elements and attributes of the application
 * configuration documents, the fixed attribute values those documents use, and the names of the
 * system reserved types. The parsers in this package look up nodes by these names. For example,
 * IntegerTuneable finds a tunable's constraints element by name, and IntegerConstraintsDescriptor
 * reads the min, max and enumeration elements under it. All the XML names are package-private.
 * Only the reserved type names are public.
 */
package com.lorsaza.apps.framework.appconf;

/**
 * Names of the XML nodes and attributes used in the application
 * configuration documents, and the names of the system reserved types.
 */
public class CompilerConstants {

	/*** XML Nodes Names ***/

	static final String XMLNodeNames_DOCUMENT_NODE_NAME = "application";
	/**
	 * Sections follow a pattern of a container element plus a per-item element, as with
	 * packages/package, tunables_section/tunable, meters/meter, viewables/viewable and
	 * counters/counter.
	 */
	static final String XMLNodeNames_PACKAGES_NODE_NAME = "packages";
	static final String XMLNodeNames_PACKAGE_NODE_NAME  = "package";
	
	static final String XMLNodeNames_TUNABLES_SECTION_NODE_NAME = "tunables_section";

	static final String XMLNodeNames_TUNABLE_NODE_NAME		    = "tunable";
	
	static final String XMLNodeNames_METERS_SECTION_NODE_NAME	= "meters";
	static final String XMLNodeNames_METER_NODE_NAME = "meter";
	
	static final String XMLNodeNames_VIEWABLES_SECTION_NODE_NAME = "viewables";
	
	static final String XMLNodeNames_VIEWABLE_NODE_NAME		   = "viewable";

	/**
	 * IntegerTuneable.initialize takes the first descendant element with this tag under a tunable
	 * and passes it, or null when there is none, to IntegerConstraintsDescriptor. A null element
	 * leaves the value unlimited.
	 */
	static final String XMLNodeNames_CONSTRAINTS_NODE_NAME = "constraints";
	
	static final String XMLNodeNames_METER_CONSTRAINTS_NODE_NAME = "meter_constraints";
	
	static final String XMLNodeNames_METER_PEAK_RATE_CONSTRAINTS_NODE_NAME = "peak_rate_constraints";
	
	static final String XMLNodeNames_METER_COMMITTED_RATE_CONSTRAINTS_NODE_NAME = "committed_rate_constraints";

	static final String XMLNodeNames_HELP_NODE_NAME = "help";

	/**
	 * The element and attribute names share the string "type" without clashing, because
	 * getElementsByTagName matches only elements and getAttribute reads only attributes.
	 */
	static final String XMLNodeNames_TYPE_NODE_NAME = "type";

	static final String XMLNodeNames_TYPE_SIZE_NODE_NAME = "byte_size";

	static final String XMLNodeNames_ARRAY_TYPE_NODE_NAME = "array_type";

	static final String XMLNodeNames_LOOKUP_TYPE_NODE_NAME = "lookup_type";

	static final String XMLNodeNames_LOOKUP_DEFAULT_VALUE_NODE_NAME = "lookup_default_value";

	static final String XMLNodeNames_LOOKUP_KEY_DEFAULT_VALUE_NODE_NAME = "key_default_value";
	
	static final String XMLNodeNames_LOOKUP_VAL_DEFAULT_VALUE_NODE_NAME = "value_default_value";

	static final String XMLNodeNames_LOOKUP_KEY_CONSTRAINTS_NODE_NAME = "key_constraints";

	static final String XMLNodeNames_LOOKUP_VALUE_CONSTRAINTS_VALUE_NODE_NAME = "value_constraints";

	static final String XMLNodeNames_LOOKUP_SIZE_NODE_NAME = "lookup_size";
	
	/**
	 * This holds the same string as XMLNodeNames_LOOKUP_DEFAULT_VALUE_NODE_NAME, so a lookup by
	 * either name matches the same elements.
	 */
	static final String XMLNodeNames_LOOKUP_DEFAULT_VAL_NODE_NAME = "lookup_default_value";
	
	static final String XMLNodeNames_BASIC_TYPE_NODE_NAME = "basic_type";
	
	/**
	 * IntegerConstraintsDescriptor reads this attribute from each enumeration child and stores it
	 * as that entry's name.
	 */
	static final String XMLNodeNames_NAME_ATTRIBUTE_NAME = "name";

	static final String XMLNodeNames_SIZE_ATTRIBUTE_NAME = "size";

	static final String XMLNodeNames_STATE_ATTRIBUTE_NAME = "state";

	static final String XMLNodeNames_UNEDITED_ATTRIBUTE_NAME = "unedited";

	static final String XMLNodeNames_TYPE_ATTRIBUTE_NAME = "type";

	static final String XMLNodeNames_MEM_OFFSET_ATTRIBUTE_NAME = "mem_offset";
	
	/**
	 * IntegerConstraintsDescriptor sizes its enumeration array from the child node count of this
	 * element. It casts each child to Element, parses its text with Long.parseLong as the value,
	 * and takes the name attribute as the name.
	 */
	static final String XMLNodeNames_ENUM_NODE_NAME = "enumeration";

	static final String XMLNodeNames_VALUE_NODE_NAME = "value";

	static final String XMLNodeNames_DEFAULT_VALUE_NODE_NAME = "default_value";
	
	static final String XMLNodeNames_METER_DEFAULT_VALUE_NODE_NAME = "meter_default_value";

	static final String XMLNodeNames_ENUM_VALUE_NODE_NAME = "enum_value";

	static final String XMLNodeNames_CHARSET_NODE_NAME = "charset";

	static final String XMLNodeNames_MIN_LENGTH_NODE_NAME = "min_length";
	
	static final String XMLNodeNames_MAX_LENGTH_NODE_NAME = "max_length";
	
	/**
	 * The min_value and max_value texts are parsed as long. When one is absent the bound stays at
	 * Long.MIN_VALUE or Long.MAX_VALUE. For example, with min_value 5 and max_value 10, checkValue
	 * rejects 4 and 11 and accepts 5 through 10.
	 */
	static final String XMLNodeNames_MIN_VALUE_NODE_NAME = "min_value";
	
	static final String XMLNodeNames_MAX_VALUE_NODE_NAME = "max_value";
	
	static final String XMLNodeNames_PROPERTIES_NODE_NAME = "properties";
	
	static final String XMLNodeNames_PROPERTY_NODE_NAME = "property";
	
	static final String XMLNodeNames_ARRAY_DIMENSIONS_NODE_NAME = "dimensions";
	
	static final String XMLNodeNames_NUMBER_OF_DIMENSIONS_ATTRIBUTE_NAME = "number_of_dimensions";
	
	static final String XMLNodeNames_ARRAY_DIMENSION_SIZE_NODE_NAME = "dimension_size";
	
	static final String XMLNodeNames_ARRAY_DIMENSION_INDEX_ATTRIBUTE_NAME ="index";
	
	static final String XMLNodeNames_ARRAY_DEFAULT_VALUE_NODE_NAME ="array_default_value"; 
	
	static final String XMLNodeNames_BASIC_DEFAULT_VALUE_NODE_NAME = "basic_default_value";
	
	static final String XMLNodeNames_METER_SPECIFICATION_NODE_NAME = "meter_spec";
	
	static final String XMLNodeNames_METER_ARRAY_SPECIFICATION_NODE_NAME = "meter_array_spec";
	
	static final String XMLNodeNames_METER_PEAK_RATE_NODE_NAME = "peak_rate";
	
	static final String XMLNodeNames_METER_COMMITTED_RATE_NODE_NAME = "committed_rate";
	
	static final String XMLNodeNames_METER_INDEX_ATTRIBUTE_NAME = "meter_index";
	
	static final String XMLNodeNames_ACCESS_ATTRIBUTE_NAME = "access";

    /**
     * The access attribute values are uppercase words, while the element and attribute names above
     * are lowercase.
     */
    static final String XMLNodeNames_ACCESS_TUNEABLE_ATTRIBUTE_VALUE = "TUNABLE";
     
    static final String XMLNodeNames_ACCESS_VIEWABLE_ATTRIBUTE_VALUE = "VIEWABLE";
    
    static final String XMLNodeNames_ACCESS_WRITEABLE_ATTRIBUTE_VALUE = "WRITEABLE";
    
    static final String XMLNodeNames_ACCESS_VARIABLE_ATTRIBUTE_VALUE = "VARIABLE";
    
	static final String XMLNodeNames_SPREAD_DEFAULT_VALUE_NODE_NAME = "spread_default_value";

	static final String XMLNodeNames_DTD_FILE_NAME = "H:\\work\\Compiler\\Src\\pcube\\sme\\xmlgen\\tunables1_0.dtd";
		
	static final String XMLNodeNames_VERSION_ATTRIBUTE_NAME = "version";
 
	static final String XMLNodeNames_ACTIVE_ATTRIBUTE_NAME = "active";

    /**
     * The active attribute takes YES or NO.
     */
    static final String XMLNodeNames_ACTIVE_ATTRIBUTE_VALUE = "YES";
     
    static final String XMLNodeNames_NOT_ACTIVE_ATTRIBUTE_VALUE = "NO";

	
    /***********	Context Attribute ***********/
    
	static final String XMLNodeNames_CONTEXT_ATTRIBUTE_NAME = "context";

    /**
     * The context attribute takes PARTY or GLOBAL.
     */
    static final String XMLNodeNames_PARTY_ATTRIBUTE_VALUE = "PARTY";
    
    static final String XMLNodeNames_GLOBAL_ATTRIBUTE_VALUE = "GLOBAL";


    
	/************       Additional Nodes    ****************/
    	
	static final String XMLNodeNames_APPLICATION_GROUP_ENTRY         =  "ApplicationGroupEntry";

	/**
	 * XML names are case-sensitive, so these mixed-case names must match the documents' spelling
	 * exactly.
	 */
	static final String XMLNodeNames_SAN_SCRIPT_NODE_NAME            =  "SANScriptName";
    
    static final String XMLNodeNames_FATHER_APPLICATION_NODE_NAME    =  "Application";
  
    static final String XMLNodeNames_DEFAULT_FATHER_APPLICATION_NODE_NAME    =  "DefaultApplication";

    static final String XMLNodeNames_COUNTERS_NODE_NAME              =  "counters";
    
	static final String XMLNodeNames_COUNTER_NODE_NAME               =  "counter";

	static final String XMLNodeNames_NUMBER_NODE_NAME                =  "number";

	static final String XMLNodeNames_METRIC_ATTRIBUTE_NAME           =  "metric";
	
	/**
	 * The metric attribute takes PACKETS or BYTES.
	 */
	static final String XMLNodeNames_METRIC_ATTRIBUTE_PACKETS_VALUE	 =  "PACKETS"; 
	
	static final String XMLNodeNames_METRIC_ATTRIBUTE_BYTES_VALUE	 =  "BYTES"; 
	
    /**
     * This holds the same string as XMLNodeNames_SPREAD_DEFAULT_VALUE_NODE_NAME, so the two names
     * can be used interchangeably.
     */
    static final String XMLNodeNames_SPREAD_DEFAULT_VALUE			 =  "spread_default_value";
    
    static final String XMLNodeNames_STRUCT_TYPE					 =  "struct_type";
    
    static final String XMLNodeNames_ARRAY_STRUCT_TYPE				 =  "array_struct_type";   

    /*****************************************	System Reserved Types *********************************/
    
    public static final String SystemPackageSymbolTable_STRING_TYPE_NAME = "string";
    
    /**
     * The reserved type names are public, unlike the package-private XML names, so code outside
     * this package can compare against them.
     */
    public static final String SystemPackageSymbolTable_BOOLEAN_TYPE_NAME = "boolean";
    
    public static final String SystemPackageSymbolTable_IP_RANGE_TYPE_NAME = "ip_range";
    
    public static final String SystemPackageSymbolTable_NSTRING_TYPE_NAME = "NStringLut";
    
    public static final String SystemPackageSymbolTable_NLUT_TYPE_NAME = "NLut";
    
    public static final String SystemPackageSymbolTable_UINT32_TYPE_NAME = "uint32";
    
}
