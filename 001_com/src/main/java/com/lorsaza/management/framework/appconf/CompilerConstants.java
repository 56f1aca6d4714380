package com.lorsaza.management.framework.appconf;

/**
 * Compilation time constants that are used globably across all parts of the
 * application specifications compiler
 */

public class CompilerConstants {


	/**
	 * the name of the document node, containing all other nodes
	 */
	public static final String XMLNodeNames_DOCUMENT_NODE_NAME = "application";

	/**
	 * the nodes name of the group of packages that this group of applications
	 * uses as definition packages for the variables contained in it.
	 */
	public static final String XMLNodeNames_PACKAGES_NODE_NAME = "packages";

	/**
	 * the nodes name of the package node element
	 */
	public static final String XMLNodeNames_PACKAGE_NODE_NAME = "package";	

	/**
	 * the nodes name for the tuneables section
	 */
	public static final String XMLNodeNames_TUNABLES_SECTION_NODE_NAME = "tunables_section";

	/**
	 * the nodes name for the tuneable element
	 */
	public static final String XMLNodeNames_TUNABLE_NODE_NAME = "tunable";

	/**
	 * the nodes name for the meters section
	 */
	public static final String XMLNodeNames_METERS_SECTION_NODE_NAME = "meters";

	/**
	 * the nodes name for the meter element
	 */
	public static final String XMLNodeNames_METER_NODE_NAME = "meter";	
	
	/**
	 * the nodes name for the viewables section
	 */
	public static final String XMLNodeNames_VIEWABLES_SECTION_NODE_NAME = "viewables";

	/**
	 * the nodes name for the viewable element
	 */
	public static final String XMLNodeNames_VIEWABLE_NODE_NAME = "viewable";

	/**
	 * the nodes name for the constraints element
	 */
	public static final String XMLNodeNames_CONSTRAINTS_NODE_NAME = "constraints";	


	/**
	 * the nodes name for the meter constraints element
	 */
	public static final String XMLNodeNames_METER_CONSTRAINTS_NODE_NAME = "meter_constraints";


	/**
	 * the nodes name for the meter peak rate constraints element
	 */
	public static final String XMLNodeNames_METER_PEAK_RATE_CONSTRAINTS_NODE_NAME = 
        			"peak_rate_constraints";


	/**
	 * the nodes name for the meter committed rate constraints element
	 */
	public static final String XMLNodeNames_METER_COMMITTED_RATE_CONSTRAINTS_NODE_NAME = 
        			"committed_rate_constraints";


	/**
	 * the name of the element that contains help text for the tuneable being descibed
	 */
	public static final String XMLNodeNames_HELP_NODE_NAME = "help";

	/**
	 * the name of the tuneable type node
	 */
	public static final String XMLNodeNames_TYPE_NODE_NAME = "type"; 	

	/**
	 * the name of the tuneable type size node
	 */
	public static final String XMLNodeNames_TYPE_SIZE_NODE_NAME = "byte_size"; 	

	/**
	 * the name of the array tuneable type node
	 */
	public static final String XMLNodeNames_ARRAY_TYPE_NODE_NAME = "array_type"; 

	/**
	 * the name of the lookup tuneable type node
	 */
	public static final String XMLNodeNames_LOOKUP_TYPE_NODE_NAME = "lookup_type"; 

	/**
	 * the name of the lookup tuneable default value node
	 */
	public static final String XMLNodeNames_LOOKUP_DEFAULT_VALUE_NODE_NAME = 
					"lookup_default_value"; 
	
	
	/**
	 * The name of the key default value node of a lookup tuneable.
	 */
	public static final String XMLNodeNames_LOOKUP_KEY_DEFAULT_VALUE_NODE_NAME = 
		"key_default_value"; 	
	
	
	/**
	 * the name of the lookup tuneable value default value (node) of this 
	 * tuneable
	 */
	public static final String XMLNodeNames_LOOKUP_VAL_DEFAULT_VALUE_NODE_NAME = 
		"value_default_value";

	
	/**
	 * the name of the lookup tuneable key constraints node
	 */
	public static final String XMLNodeNames_LOOKUP_KEY_CONSTRAINTS_NODE_NAME = "key_constraints"; 	
	
	
	/**
	 * the name of the lookup tuneable value constraints node
	 */
	public static final String XMLNodeNames_LOOKUP_VALUE_CONSTRAINTS_VALUE_NODE_NAME = 
		"value_constraints";
	

	
	/**
	 * the name of the lookup tuneable size node
	 */
	public static final String XMLNodeNames_LOOKUP_SIZE_NODE_NAME = "lookup_size"; 	
	

	/**
	 * the name of the lookup tuneable's default value node
	 */
	public static final String XMLNodeNames_LOOKUP_DEFAULT_VAL_NODE_NAME = 
        			"lookup_default_value";	
	
	
	
	/**
	 * the node's name of the basic type
	 */
	public static final String XMLNodeNames_BASIC_TYPE_NODE_NAME = "basic_type";	

	/**
	 * the name attribute of the type name node
	 */
	public static final String XMLNodeNames_NAME_ATTRIBUTE_NAME = "name";

    /**
	 * the state attribute of a tuneable/viewable type
	 */
	public static final String XMLNodeNames_STATE_ATTRIBUTE_NAME = "state";

	/**
	 * the unedited attribute of a tuneable/viewable type
	 */
	public static final String XMLNodeNames_UNEDITED_ATTRIBUTE_NAME = "unedited";

	/**
	 * the type attribute of a tuneable/viewable type
	 */
	public static final String XMLNodeNames_TYPE_ATTRIBUTE_NAME = "type";

	/**
	 * the memory offset attribute of a tuneable/viewable type
	 */
	public static final String XMLNodeNames_MEM_OFFSET_ATTRIBUTE_NAME =
        "mem_offset";	

	/**
	 * the nodes name that defines an enumration
	 */	
	public static final String XMLNodeNames_ENUM_NODE_NAME = "enumeration";

	/**
	 * the nodes name that encloses a value
	 */	
	public static final String XMLNodeNames_VALUE_NODE_NAME = "value";


	/**
	 * the nodes name for the defaul value of the tuneable being described
	 */	
	public static final String XMLNodeNames_DEFAULT_VALUE_NODE_NAME = "default_value";

	/**
	 * the nodes name for the default value of a meter
	 */	
	public static final String XMLNodeNames_METER_DEFAULT_VALUE_NODE_NAME = "meter_default_value";



	/**
	 * the name of enum value tag attribute 
	 */	
	public static final String XMLNodeNames_ENUM_VALUE_NODE_NAME = "enum_value";
	
	
	/**
	 * the name of the character set node for string based tuneables
	 */	
	public static final String XMLNodeNames_CHARSET_NODE_NAME = "charset";

	/**
	 * the name of the minimum length node for string based tuneables
	 */	
	public static final String XMLNodeNames_MIN_LENGTH_NODE_NAME = "min_length";	

	/**
	 * the name of the maximum length node for string based tuneables
	 */	
	public static final String XMLNodeNames_MAX_LENGTH_NODE_NAME = "max_length";
	
	/**
	 * the name of the minimum value node for integer based tuneables
	 */	
	public static final String XMLNodeNames_MIN_VALUE_NODE_NAME = "min_value";	

	/**
	 * the name of the maximum value node for integer based tuneables
	 */	
	public static final String XMLNodeNames_MAX_VALUE_NODE_NAME = "max_value";


	/**
	 * the name of the properties node
	 */	
	public static final String XMLNodeNames_PROPERTIES_NODE_NAME = "properties";	

	/**
	 * the name of property attributes
	 */	
	public static final String XMLNodeNames_PROPERTY_NODE_NAME = "property";


	/**
	 * the name of array tuneable dimension size declaration
	 */	
	public static final String XMLNodeNames_ARRAY_DIMENSIONS_NODE_NAME = "dimensions";


	/**
	 * the name of the attribute that contains the number of dimensions in an
	 * array tuneable type
	 */	
	public static final String XMLNodeNames_NUMBER_OF_DIMENSIONS_ATTRIBUTE_NAME =
     		"number_of_dimensions";	

	
	
	/**
	 * the name of te array dimension size node
	 */	
	public static final String XMLNodeNames_ARRAY_DIMENSION_SIZE_NODE_NAME =
		"dimension_size";



	/**
	 * the name of the array tuneable dimension index attribute
	 */	
	public static final String XMLNodeNames_ARRAY_DIMENSION_INDEX_ATTRIBUTE_NAME =
     		"index";


	/**
	 * the name of the array tuneable default value node
	 */	
	public static final String XMLNodeNames_ARRAY_DEFAULT_VALUE_NODE_NAME =
        			"array_default_value";

	
	
	/**
	 * the name of the basic tuneable default value node
	 */	
	public static final String XMLNodeNames_BASIC_DEFAULT_VALUE_NODE_NAME =
			"basic_default_value";


	
	/**
	 * the name of the meter specification node
	 */	
	public static final String XMLNodeNames_METER_SPECIFICATION_NODE_NAME =
            "meter_spec";

	

	/**
	 * the name of the array meter specs node (i.e. the tag which contains a 
     * set of meter specifications, for use for an array object, rather than 
     * a scalar object)
	 */	
	public static final String XMLNodeNames_METER_ARRAY_SPECIFICATION_NODE_NAME =
        "meter_array_spec";
	


	/**
	 * the name of the peak rate node
	 */	
	public static final String XMLNodeNames_METER_PEAK_RATE_NODE_NAME =
        			"peak_rate";	
	
	
	/**
	 * the name of the committed rate node
	 */	
	public static final String XMLNodeNames_METER_COMMITTED_RATE_NODE_NAME =
        			"committed_rate";

	
	
	/**
	 * the name of the meter index attribute
	 */	
	public static final String XMLNodeNames_METER_INDEX_ATTRIBUTE_NAME =
		"meter_index";	


	
	/**
	 * the name of the tuneables access method attribute
	 */	
	public static final String XMLNodeNames_ACCESS_ATTRIBUTE_NAME =
		"access";	

	
	
	/**
	 * the name of the tuneables access a TUNEABLE attribute value
	 */	
	public static final String XMLNodeNames_ACCESS_TUNEABLE_ATTRIBUTE_VALUE =
		"TUNABLE";	

	
	
	/**
	 * the name of the tuneables access a VIEWABLE attribute value
	 */	
	public static final String XMLNodeNames_ACCESS_VIEWABLE_ATTRIBUTE_VALUE =
		"VIEWABLE";	

	
	
	/**
	 * the name of the tuneables access a WRITEABLE attribute value
	 */	
	public static final String XMLNodeNames_ACCESS_WRITEABLE_ATTRIBUTE_VALUE =
		"WRITEABLE";	

	
	
	/**
	 * the name of the tuneables access a VARIABLE attribute value
	 */	
	public static final String XMLNodeNames_ACCESS_VARIABLE_ATTRIBUTE_VALUE =
		"VARIABLE";	

	
	
	/**
	 * the name of the default value for spread arrays
	 */	
	public static final String XMLNodeNames_SPREAD_DEFAULT_VALUE_NODE_NAME =
			"spread_default_value";

	/**
	 * Path of the DTD file used for the tunables XML documents.
	 */
	public static final String XMLNodeNames_DTD_FILE_NAME = 
	        "H:\\work\\Compiler\\Src\\pcube\\sme\\xmlgen\\tunables1_0.dtd";

	/**
	 * the name of the version attribute of the document node
	 */	
	public static final String XMLNodeNames_VERSION_ATTRIBUTE_NAME = 
				"version";



	/**
	 * the name of the active attribute that tells whether a tuneabnle/
     * viewable/meter is active in this overlay or not
	 */	
	public static final String XMLNodeNames_ACTIVE_ATTRIBUTE_NAME =
                    "active";


	/**
	 * the value of the active attribute that tells whether a tuneabnle/
     * viewable/meter is active in this overlay or not
	 */	
	public static final String XMLNodeNames_ACTIVE_ATTRIBUTE_VALUE =
                    "YES";	
	
	/**
	 * the value of the active attribute that tells whether a tuneabnle/
     * viewable/meter is active in this overlay or not
	 */	
	public static final String XMLNodeNames_NOT_ACTIVE_ATTRIBUTE_VALUE =
                    "NO";

	/**
	 * Name of the context attribute of the tuneable.
	 */	
	public static final String XMLNodeNames_CONTEXT_ATTRIBUTE_NAME =
        "context";

	
	
	/**
	 * party attribute value of the context attribute of the tuneable
	 */	
	public static final String XMLNodeNames_PARTY_ATTRIBUTE_VALUE =
        			"PARTY";

	
	
	/**
	 * global attribute value of the context attribute of the tuneable
	 */	
	public static final String XMLNodeNames_GLOBAL_ATTRIBUTE_VALUE =
                     "GLOBAL";
	
	
	/**
	 * the name of the application group script entries
	 */
	public static final String XMLNodeNames_APPLICATION_GROUP_ENTRY = 
            "ApplicationGroupEntry";
	
	/**
	 * the name of the script to run upon a status change of a SAN to active
	 */
	public static final String XMLNodeNames_SAN_SCRIPT_NODE_NAME =
        			"SANScriptName";
	
	/**
	 * the name of the application node element
	 */
	public static final String XMLNodeNames_FATHER_APPLICATION_NODE_NAME =
		"Application";
	
	/**
	 * the name of the default application node element
	 */
	public static final String XMLNodeNames_DEFAULT_FATHER_APPLICATION_NODE_NAME =
		"DefaultApplication";

	/**
	 * the name of the counters section node
	 */
	public static final String XMLNodeNames_COUNTERS_NODE_NAME =
		"counters";	
	

	/**
	 * the name of the counter node
	 */
	public static final String XMLNodeNames_COUNTER_NODE_NAME =
		"counter";	
	
	
	/**
	 * the name of the counter node's number of elements in case this is
	 * an array (counter)
	 */
	public static final String XMLNodeNames_NUMBER_NODE_NAME =
		"number";

	
	
	/**
	 * the name of the attribute that tells whether this counter represents
	 * bytes or packts
	 */
	public static final String XMLNodeNames_METRIC_ATTRIBUTE_NAME =
                      "metric";

	
	/**
	 * the value of the "metric" atribute : packets
	 */
	public static final String XMLNodeNames_METRIC_ATTRIBUTE_PACKETS_VALUE =
                    "PACKETS";
	
	
	/**
	 * the value of the "metric" atribute : bytes
	 */
	public static final String XMLNodeNames_METRIC_ATTRIBUTE_BYTES_VALUE =
                    "BYTES";	

	
	/**
	 * the name of the spread value attribute of an array
	 */	
	public static final String XMLNodeNames_SPREAD_DEFAULT_VALUE = 
            "spread_default_value";	
	

	/**
	 * the name of the struct type node
	 */	
	public static final String XMLNodeNames_STRUCT_TYPE = 
            "struct_type";

	/**
	 * the name of the array based struct type node
	 */	
	public static final String XMLNodeNames_ARRAY_STRUCT_TYPE = 
            "array_struct_type";	
	



	
	/**
	 * the name of the built in string type
	 */
	public static final String SystemPackageSymbolTable_STRING_TYPE_NAME = "string";
   
	/**
	 * the name of the build in boolean type (a subset of integers)
	 */
	public static final String SystemPackageSymbolTable_BOOLEAN_TYPE_NAME =
                      "boolean";
	

	/**
	 * the name of the built in ip range type
	 */
	public static final String SystemPackageSymbolTable_IP_RANGE_TYPE_NAME
		= "ip_range";	

	
}
