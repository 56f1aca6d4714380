package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Class to parse configuration files and load into memory data structures.
 */
public class IPDRConfig {
    /**
     * Logs under the IPDRLegMBean category, not this class.
     */
    private static Logger logcat = Logger.getLogger(IPDRLegMBean.class);
	/**
	* Function to parse a line of the contents of config properties and extract the fields defined in the given section.
	* The parsing is done to extract each field name, while ignoring the commas and spaces between field names.
	* For example the line "1,2,3" will yield 3 fields named "1","2","3" respectively, while
	* the line "1, 2, 3" or "1,2, 3" will yield the same fields.
	*
	* @param section
	*
	* @return String arraylist of all fields defined in the section
	*/
	protected static ArrayList getFieldsAttributes(CompleteConfiguration cfg, String section, String property, boolean hasDefault) {
		String fieldStr = cfg.getProperty(section, property);
		ArrayList list = new ArrayList();

		// Be sure an empty array is returned if the
		// property does not have anything specified for it.
		if ((fieldStr == null) || (fieldStr.length() <= 0))
		{
            if (!hasDefault)
    		    logcat.warn("getFieldsAttributes failed to load property " + property
    					+ " from section " + section);

			// Mark the list as empty and return it.
			return list;
		}

		// With returnDelims true, the tokenizer yields each field followed by its comma. The inner
		// nextToken skips that comma. For example, "a,,b" yields "a", "", "b".
		StringTokenizer tokenizer = new StringTokenizer(fieldStr.trim(), ",", true);	// Return commas.

		while (tokenizer.hasMoreElements()){
			list.add(tokenizer.nextToken().trim());
			if (tokenizer.hasMoreElements()) tokenizer.nextToken();
		}

		return list;
	}


	/**
	 * Adds an error only when the type lookup throws IllegalArgumentException and res is non-null.
	 * Invalid type values are reported by getAttributeTypeCfg itself. The label and
	 * maxAttributesAllowed parameters are not read.
	 */
	protected static void validateAttribute(CompleteConfiguration cfg, ValidationResult res, String label, String typeLabel, String section,
		int maxAttributesAllowed, String defaultAttType, String sectionName) {

		try {
			String types = null;
			types = getAttributeTypeCfg(cfg, res, typeLabel, section, defaultAttType, sectionName);
			if (types != null) {
				return;
			}
		} catch (IllegalArgumentException iae) {
			// No need to log as the validation framework might log that
			// appropriately.
			if(res != null) {
				res.addError("Error "+iae.getMessage());
				res.setResult("FAILURE");
			}
		}
	}


	/**
	 * Returns the configured type when it is "string" or "integer", ignoring case. Any other value
	 * records a failure in res, if given, and falls back to "string".
	 */
	protected static String getAttributeTypeCfg(CompleteConfiguration cfg, ValidationResult res, String label, String fieldSection, String defaultType, String sectionName) {
		String attrs = null;
		attrs = cfg.getProperty(fieldSection, label, defaultType).trim();		
		if(attrs == null) {
			return null;
		}
		// An empty value is replaced by the default, and the default is then validated in its
		// place.
		if ((attrs.length() == 0)) {
			attrs = defaultType;
		}
		if(attrs.compareToIgnoreCase("string") == 0 || attrs.compareToIgnoreCase("integer") == 0) {
			return attrs;
		} else {
			if(res != null) {
				String error = null;
				if(attrs.length() == 0 ) {
					error = label + " property in section " + fieldSection+ " is either missing or does not have a value.";
				} else {
					error = UserLogMessages.get("ConfigurationUtil.errorValue",new String[]{attrs,label,fieldSection,"string,integer"});
				}				
				res.addError(error);
				res.setResult("FAILURE");
			}
		}
		return "string"; //return default
	}

	/**
	 * The array has one slot per listed field. A slot holds null when that field's section or keys
	 * are missing, so callers must handle null entries. An empty fields property gives an empty
	 * array.
	 */
	IPDRPolicyFields[] getIPDRFieldAttributeArray(CompleteConfiguration cfg, String subscriberIdSectionLabel, String defaultSubIdAttributeName, String attTypeString) {
		ArrayList list = getFieldsAttributes(cfg, subscriberIdSectionLabel, "fields", true/*indicates whether the property
																																													usually does not have any value*/);

		int fieldListSize = list.size();
		IPDRPolicyFields[] ipdrFields = new IPDRPolicyFields[fieldListSize];
		String fieldName = null;

		for (int fieldIndex = 0; fieldIndex < fieldListSize; fieldIndex++) {

			fieldName = list.get(fieldIndex).toString();

			//extended the section name to include "IPDR.Field.". 
			String sectionFieldName = "IPDR.Field." + fieldName;

			ipdrFields[fieldIndex] = getIPDRPolicyField(cfg, sectionFieldName);
		}

		return ipdrFields;
	}

    /**
     * Uses the literal "ERROR" as the missing-value marker, so a key actually configured as
     * "ERROR" is treated as missing.
     */
    protected static IPDRPolicyFields getIPDRPolicyField(CompleteConfiguration cfg, String sectionFieldName) {

		// Get the ipdr_key and ipdr_key_type
		CompleteConfFile.Section section = cfg.getSection1(sectionFieldName);
		if (section == null) {
			logcat.error("Section '" + sectionFieldName + "' is missing in configuration file");
			return null;
		}

		String fieldKeyName = cfg.getProperty(sectionFieldName, "ipdr_key", "ERROR").trim();
		if (fieldKeyName.equals("ERROR")) {
			logcat.error("Error missing ipdr_key name for " + sectionFieldName);
			return null;
		}

		String fieldKeyType = cfg.getProperty(sectionFieldName, "ipdr_key_type", "ERROR").trim();
		if (fieldKeyType.equals("ERROR")) {
			logcat.error("Error missing ipdr_key_type name for " + sectionFieldName);
			return null;
		}

		return new IPDRPolicyFields(fieldKeyName, fieldKeyType);
    }

	/**
	 * A blank value maps to type id 40. Otherwise the text is resolved by
	 * ProtocolFieldTypes.setTypeId.
	 */
	protected int getKeyTypeCfg(CompleteConfFile cfg, String label, String fieldSection, String defaultType) {
		String attrs = null;
		attrs = cfg.getProperty(fieldSection, label, defaultType).trim();
		if (attrs == null || attrs.trim().length() == 0) {
			// default type id when no type is configured
			return 40;
		} else {
			return ProtocolFieldTypes.setTypeId(attrs);
		}
	}
    
}
