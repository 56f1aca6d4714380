package com.lorsaza.management.leg.radius;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.radiusproxy.ProxyConfig;
import com.lorsaza.management.radiusproxy.database.DbAttribute;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Radius Configuration contains helpers for parsing configuration
 * and validating it.
 */
public class RadiusConfiguration
{

    protected static Logger logcat = Logger.getLogger(RadiusConfiguration.class);

    /**
     * Prefix of section labels for field attributes.
     * Section label format is
     * Radius.Field.<attributeName>, where <attributeName> is the name of the
     * field attribute.
     */
    public static final String FIELD_SECTION_PREFIX = "Radius.Field.";

    /**
     * Name label used for 'fields' property.
     */
    public static final String SECTION_FIELD_LABEL = "fields";

    /**
     * Radius attribute type of vendor specific attributes
     */
    public static final int VSA_TYPE_VALUE = 26;

    /**
     * Max value of Attribute Id
     */
    public static final int MAX_VALUE_OF_ATTRIBUTE_ID = 255;

    /**
     * ERROR String
     */
    public static final String STRING_ERROR = "ERROR";

    /*
     * Values that may be stored in field attributes.
     */

    /**
     * Integer attribute type string.
     */
    public static final String ATT_TYPE_INTEGER = "integer";

    /**
     * String attribute type string.
     */
    public static final String ATT_TYPE_STRING = "string";

    /**
     * IP address attribute type
     */
    public static final String ATT_TYPE_IP_ADDR = "ip_address";

    /**
     * IPv6 address attribute type
     */
    public static final String ATT_TYPE_IPv6_ADDR = "ipv6_prefix";

    /**
     * Binary attribute type
     */
    public static final String ATT_TYPE_BINARY = "binary";

    /** default type of attributes, if not defined in a Field property */
    public static final String DEFAULT_ATT_TYPE = "string";

    /**
     * Integer property type string.
     */
    public static final String PROP_TYPE_INTEGER = "integer";

    /**
     * String property type string.
     */
    public static final String PROP_TYPE_STRING = "string";

    /**
     * Boolean property type string.
     */
    public static final String PROP_TYPE_BOOLEAN = "boolean";


    /**
     * do not allow login if there is no policy section for this context
     */
    public static final boolean DEFAULT_ALLOW_NO_PACKAGE = false;

    /**
     * do not allow login (on interim updates) if no policy section for this context
     */
    public static final boolean DEFAULT_ALLOW_NO_PACKAGE_INTERIM = false;


    /**
     * Section label of the subscriber id configuration.
     */
    public static final String SUBSCRIBER_ID_SECTION_LABEL = "Radius.Subscriber ID";

    public static final String IP_ADDR_SECTION_LABEL = "Radius.Subscriber IP Address";

    public static final String IPv6_ADDR_SECTION_LABEL = "Radius.Subscriber IPv6 Address";

    /**
     * This limit of 1 is also used for subscriber id and policy 'fields' when support_reg_exp is
     * false.
     */
    public static final int SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES = 1;

    public static final String ATTRIBUTE_LABEL = "radius_attribute";
    public static final String ATTRIBUTE_TYPE_LABEL = "radius_attribute_type";

    /**
     * Vendor id and sub-attribute ids
     */
    public static final String VENDOR_ID_LABEL = "radius_attribute_vendor_id";
    public static final String SUB_ATTRIBUTE_LABEL = "radius_sub_attribute";

    /**
     * User name attribute name
     */
    public static final String USER_NAME_ATTRIBUTE_NAME = "User-Name";

    /**
     * Name label used for 'max fields count' property.
     */
    public static final String SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES_STR = "max_fields_attribute";

    /**
     * Default count of subscriber Id fields attributes
     */
    public static final int DEFAULT_SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES = 5;


    /**
     * Default count of subscriber ip address fields attributes
     */
    public static final int DEFAULT_SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES = 1;


    /**
     * Default count of policy fields attributes
     */
    public static final int DEFAULT_POLICY_MAX_FIELD_ATTRIBUTES = 3;


    /**
     * Prefix of section labels for property attributes.
     * Section label format is
     * Radius.Property.<propertyName>, where <propertyName> is the name of the
     * property.
     */
    public static final String PROPERTY_SECTION_PREFIX = "Radius.Property.";


    /**
     * Label of the packet_types property in Radius.Property sections.
     */
    public static final String PACKET_TYPE_LABEL = "packet_types";

    /**
     * label to disable handling
     */
    public static final String ENABLED_LABEL = "enabled";

    /**
     * label in the package section.
     */
    public static final String ALLOW_NO_PACKAGE_LABEL = "allow_login_with_no_policy";

    public static final String ALLOW_NO_PACKAGE_INTERIM_LABEL = "skip_policy_update_on_interim";

    /**
     * Label of the property_name property in Radius.Property sections.
     */
    public static final String PROPERTY_NAME_LABEL = "property_name";

    /**
     * Label of the property_type property in Radius.Property sections.
     */
    public static final String PROPERTY_TYPE_LABEL = "property_type";

    /**
     * Prefix of mapping table property names.
     */
    public static final String MAPPING_TABLE_LABEL_PREFFIX = "mapping_table.";

    /**
     * label of is custom
     */
    public static final String CUSTOM_PROPERTY_LABEL = "is_custom";

    public static final String MANDATORY_LABEL = "is_mandatory";

    /*
     *  Attributes default values.
     */

    private static final int NOT_SET = -1; // - means that the specific property is not set.

    // the mandatory property values.
    public static final boolean DEFAULT_MANDATORY = false;
    public static final boolean DEFAULT_USE_DEFAULT = false;

    // general property value.
    public static final boolean DEFAULT_ENABLED = true;

    // FIELD values
    public static final int DEFAULT_ATTRIBUTE_NUM = NOT_SET;
    public static final int DEFAULT_VENDOR_ID = NOT_SET;
    public static final int DEFAULT_SUB_ATTRIBUTE_NUM = NOT_SET;
    /**
     * Default field name used for the single fallback attribute built when a property section has
     * no 'fields'.
     */
    public static final String DEFAULT_ATTRIBUTE_NAME = "-1";

    protected static final String FAILURE = "FAILURE";


    // ip address attribute default values
    public static final int IP_ADDRESS_ATTRIBUTE_DEFAULT = -1;
    public static final int IP_ADDRESS_ATTRIBUTE_VENDOR_ID_DEFAULT = -1;
    public static final int IP_ADDRESS_ATTRIBUTE_SUB_ATTRIBUTE_DEFAULT = -1;
    public static final String IP_ADDRESS_ATTRIBUTE_TYPE_DEFAULT_STRING = "string";
    public static final int IP_ADDRESS_ATTRIBUTE_TYPE_DEFAULT = 3;

    // IPv6 address attribute default values
    public static final int IPv6_ADDRESS_ATTRIBUTE_DEFAULT = -1;
    public static final int IPv6_ADDRESS_ATTRIBUTE_VENDOR_ID_DEFAULT = -1;
    public static final int IPv6_ADDRESS_ATTRIBUTE_SUB_ATTRIBUTE_DEFAULT = -1;
    public static final String IPv6_ADDRESS_ATTRIBUTE_TYPE_DEFAULT_STRING = "string";
    public static final int IPv6_ADDRESS_ATTRIBUTE_TYPE_DEFAULT = 3;

    // Recognized packet types for Packet_type property.
    public static final String PTYPE_ACCESS_REQUEST = "access-request";
    public static final String PTYPE_ACCESS_ACCEPT = "access-accept";
    public static final String PTYPE_ACCOUNT_REQUEST = "accounting-request";
    public static final String PTYPE_ACCOUNT_RESPONSE = "accounting-response";
    public static final String PTYPE_ALL = "all";
    public static final String PTYPE_NONE = "none";
    /**
     * Packet types to check for by default
     */
    public static final String[] DEFAULT_PACKET_TYPES = new String[]{PTYPE_ALL};

    /**
     * Recognized packet types for Account_type property.
     */
    public static final String PTYPE_ACCOUNTING_START = "accounting-start";
    public static final String PTYPE_ACCOUNTING_STOP = "accounting-stop";
    public static final String PTYPE_ACCOUNTING_INTERIM = "accounting-interim";


    /**
     * Same value as MAX_VALUE_OF_ATTRIBUTE_ID.
     */
    private static final int INT_VALUE_255 = 255;

    /**
     * Default values of support_reg_exp
     */
    private static final boolean DEFAULT_SUPPORT_REG_EXP_FOR_POLICY = false;
    private static final boolean DEFAULT_SUPPORT_REG_EXP_FOR_SUBSCRIBER_ID = false;

    /**
     * This flag indicates if the specific section supports reg exp
     */
    private static final String SUPPORT_REG_EXP = "support_reg_exp";

    public static final String IGNORE_POLICY_LIST = "ignore_policy_list";
    public static final String USE_DEFAULT_LABEL = "use_default";
    public static final String DEFAULT_PACKAGE_LABEL = "default_policy";

    /* default: use default */
    public static final boolean DEFAULT_PKG_PROPERTY_USAGE = false;

    /* default policy value */
    public static final int DEFAULT_PKG_PROPERTY_VALUE = 0;


    private static String lineSeparator = System.getProperty("line.separator");

    /**
     * Returns Section data rendered as string.
     *
     * @param cfgData section data
     * @return section data rendered as string.
     */
    public static String getSectionFormattedInfo(ExternalData cfgData)
    {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("");
        if (cfgData != null)
        {
            RadiusFieldAttribute[] data = cfgData.getProprtyFieldData();
            String tmp = null;
            String attributeName = null;
            String currentPropertyKey = null;
            DbAttribute attribute = null;
            // A section with no field attributes is shown as the default association. The
            // remaining property details are still added after it.
            if (data.length == 0)
            {
                strBuff.append("Default association");
                strBuff.append(lineSeparator);
            }
            for (int i = 0; i < data.length; i++)
            {
                attributeName = data[i].getAttributeName();
                attribute = data[i].getAttribute();
                // Vendor-specific attributes are identified by vendor id and sub-attribute (read
                // through getTunnelTag). A sub-attribute of -1 (NOT_SET) prints "Default settings"
                // and skips the field's details.
                if (data[i].isVendorSpecificAttribute() && attribute.getVendorID() != DEFAULT_VENDOR_ID)
                {
                    if (attribute.getTunnelTag() == DEFAULT_ATTRIBUTE_NUM)
                    {
                        strBuff.append("Default settings");
                        strBuff.append(lineSeparator);
                        continue;
                    }
                    // sub attribute
                    tmp = attribute.getTunnelTag() == DEFAULT_ATTRIBUTE_NUM ? "N/A " : attribute.getTunnelTag()
                            + " type: ";
                    tmp = "VSA Vendor-id: " + attribute.getVendorID() + " sub attribute: " + tmp;
                }
                else
                {
                    // For plain attributes, both 255 and -1 mean that no attribute is configured.
                    if (attribute.getTag() == MAX_VALUE_OF_ATTRIBUTE_ID || attribute.getTag() == DEFAULT_ATTRIBUTE_NUM)
                    { // N/A value
                        strBuff.append("Default settings");
                        strBuff.append(lineSeparator);
                        continue;
                    }
                    tmp = (attribute.getTag() != MAX_VALUE_OF_ATTRIBUTE_ID && attribute.getTag() != DEFAULT_ATTRIBUTE_NUM) ? (attribute.getTag() + " type: ") : "N/A ";
                    tmp = "radius attribute: " + tmp;
                }
                currentPropertyKey = cfgData.getPropertyKey();
                // The property-name header is appended once for each printed field, not once per
                // section.
                if (currentPropertyKey != null)
                {
                    strBuff.append("property name: " + currentPropertyKey);
                    strBuff.append(lineSeparator);
                    strBuff.append("-------------------------");
                }

                strBuff.append(lineSeparator);
                strBuff.append(attributeName + ": " + tmp);
                if (data[i].isAttributeInteger())
                    strBuff.append(ATT_TYPE_INTEGER);
                else if (data[i].isAttributeString())
                    strBuff.append(ATT_TYPE_STRING);
                else if (data[i].isAttributeBinary())
                {
                    strBuff.append(ATT_TYPE_BINARY);
                }
                else
                    strBuff.append(ATT_TYPE_IP_ADDR);

                strBuff.append(lineSeparator);

                strBuff.append(lineSeparator);
            }
            final String tmpStr = cfgData.getManipulationOperation();
            // The manipulation text is read without a null check, so it must not be null. An empty
            // text adds only the final line separator.
            if (tmpStr.length() > 0)
                strBuff.append(lineSeparator);
            strBuff.append(tmpStr);
            strBuff.append(lineSeparator);


            // add Allow login with no package
            if ((currentPropertyKey != null) &&
                    (currentPropertyKey.equalsIgnoreCase("packageId") ||
                            currentPropertyKey.equalsIgnoreCase("monitor") ||
                            // up and down channels are printed too
                            currentPropertyKey.equalsIgnoreCase("upVlinkId") ||
                            currentPropertyKey.equalsIgnoreCase("downVlinkId")))
            {
                strBuff.append("Allow login if policy not found: " + cfgData.isAllowLoginWithNoPolicy());
                if (currentPropertyKey.equalsIgnoreCase("packageId"))
                {
                    if (cfgData.getIgnorePolicyList() != null)
                    {
                        strBuff.append(lineSeparator);
                        strBuff.append("Ignore Policy List : " + cfgData.getIgnorePolicyList());
                    }

                    strBuff.append(lineSeparator);
                    strBuff.append("Use Default : " + cfgData.isUseDefault());

                    strBuff.append(lineSeparator);
                    // The default policy value is shown only when use_default is set.
                    if (cfgData.isUseDefault())
                        strBuff.append("Default Policy : " + cfgData.getDefaultValue());
                }
                strBuff.append(lineSeparator);
                strBuff.append("Skip policy if update on interim: " + cfgData.isSkipPolicyUpdateOnInterim());
                strBuff.append(lineSeparator);
            }
        }
        return strBuff.toString();
    }


    /**
     * Converts packet type names into their numeric codes.
     *
     * @param packetTypes packet type names
     * @param property    name of the property, used for logging
     * @return the numeric packet types, or <code>null</code> on an unknown name.
     */
    public static int[] decodePacketTypes
            (String[] packetTypes, String property)
    {
        // The result array has one slot per input name. The "all" and "none" branches replace the
        // array completely.
        int[] packetTypesI = new int[packetTypes.length];

        for (int i = 0; i < packetTypes.length; i++)
        {
            if (packetTypes[i].equals(PTYPE_ACCESS_ACCEPT))
                packetTypesI[i] = 2;
            else if (packetTypes[i].equals(PTYPE_ACCESS_REQUEST))
                packetTypesI[i] = 1;
            else if (packetTypes[i].equals(PTYPE_ACCOUNT_REQUEST))
                packetTypesI[i] = 4;
            else if (packetTypes[i].equals(PTYPE_ACCOUNT_RESPONSE))
                packetTypesI[i] = 5;
            else if (packetTypes[i].equals(PTYPE_ALL))
            {
                // Add here Accounting requests and responses also.
                packetTypesI = new int[4];
                packetTypesI[0] = 2;
                packetTypesI[1] = 1;
                packetTypesI[2] = 4;
                packetTypesI[3] = 5;
                break;
            }
            else if (packetTypes[i].equals(PTYPE_NONE))
            {
                // "none" resets the result to an empty array and ends the loop.
                packetTypesI = new int[0];
                break;
            }
            else if (packetTypes[i].equals(PTYPE_ACCOUNTING_START))
            {
                // The accounting sub-types reuse small codes that overlap the access codes: start
                // is 1, stop is 2 and interim is 3. Their meaning depends on the property that
                // reads them. validatePacketTypes rejects these three names.
                packetTypesI[i] = 1;
            }
            else if (packetTypes[i].equals(PTYPE_ACCOUNTING_STOP))
            {
                packetTypesI[i] = 2;
            }
            else if (packetTypes[i].equals(PTYPE_ACCOUNTING_INTERIM))
            {
                packetTypesI[i] = 3;
            }

            else
            {
                // An unknown name ends the decoding with null rather than skipping the entry. A
                // null input array throws before this point.
                logcat.error("Error missing packet_types value for " + property + '(' + packetTypes[i] +
                        ')');
                return null;
            }
        }

        return packetTypesI;

    }

    /**
     * Create <code>ExternalData</code> array
     *
     * @param cfg                              CompleteConfiguration.
     * @param regExpUtility                    regular expression utility
     * @param radiusDictionary                 radius dictionary
     * @param allowLoginNoPolicyDefault        boolean flag
     * @param allowLoginNoPolicyDefaultInterim boolean flag
     * @return array of <code>ExternalData</code> or <code>null</code>.
     */
    public static ExternalData[] retreiveProperties(CompleteConfiguration cfg, RegExpUtility regExpUtility,
                                                    RadiusDictionary radiusDictionary, boolean allowLoginNoPolicyDefault,
                                                    boolean allowLoginNoPolicyDefaultInterim)
    {

        Vector properties = new Vector();

        // get set of mapping properties from the given completeConfiguration
        CompleteConfFile.Section[] sections =
                cfg.getSections(SMCompleteConf.getSectionsFilter(PROPERTY_SECTION_PREFIX));

        RadiusFieldAttribute[] fieldValue = null;
        int numOfSections = sections.length;
        ExternalData sectionData = null;
        int propSize = 0;
        for (int sectionIndex = 0; sectionIndex < numOfSections; sectionIndex++)
        {
            String section = sections[sectionIndex].getName();
            final String defaultFieldType = RadiusConfiguration.DEFAULT_ATTRIBUTE_NAME;
            fieldValue = getPropertyFieldAttributeArray(cfg, section,
                    defaultFieldType, DEFAULT_ATTRIBUTE_NUM,
                    ATT_TYPE_INTEGER, radiusDictionary);
            // The array from getPropertyFieldAttributeArray is never null; a missing 'fields'
            // property gives an empty array. The message is logged only as a diagnostic, and
            // processing continues either way.
            if (fieldValue == null)
            {
                logcat.debug("fields does not avaialble for " + section);
            }

            String[] packetTypes =
                    cfg.getPropertyArray(section, PACKET_TYPE_LABEL, DEFAULT_PACKET_TYPES);
            // This can be null when a packet type name is not recognized. The null is passed on to
            // ExternalData without being checked.
            int[] packetTypesI = decodePacketTypes(packetTypes, section);
            String name = cfg.getStringParam(section, PROPERTY_NAME_LABEL, STRING_ERROR);

            // STRING_ERROR works as a sentinel for a missing property_name. A single section
            // without a name makes the whole call return null and discards every section already
            // built, so callers must handle null.
            if (name.equals(STRING_ERROR))
            {
                logcat.error("Error missing property_name value for " + section);
                return null;
            }
            String type = cfg.getStringParam(section, PROPERTY_TYPE_LABEL, PROP_TYPE_INTEGER);

            // Property type codes: 0 is string, 2 is boolean, and 1 is integer. Any other or
            // unknown text also falls back to 1.
            int propType = 1;

            if (type.equals(PROP_TYPE_STRING))
                propType = 0;
            else if (type.equals(PROP_TYPE_BOOLEAN))
                propType = 2;
            else
                propType = 1;

            boolean supportRegExp = cfg.getBooleanParam(section, SUPPORT_REG_EXP, DEFAULT_SUPPORT_REG_EXP_FOR_POLICY);

            // load map from configuration
            String[] mappingTableNames = null;
            String[] mappingTableValues = null;
            CompleteConfFile.Property[] props =
                    cfg.getProperties(SMCompleteConf.getPropertiesFilter(MAPPING_TABLE_LABEL_PREFFIX));
            if (props != null && props.length > 0)
            {
                mappingTableNames = new String[props.length];
                mappingTableValues = new String[props.length];
                for (int i = 0; i < props.length; ++i)
                {

                    // Mapping entries are read from the whole configuration through a properties
                    // filter, not from the current section, so every property section receives the
                    // same table. The "mapping_table." prefix is removed, so "mapping_table.gold =
                    // 7" gives the name "gold" and the value "7".
                    mappingTableNames[i] = props[i].getName().substring(MAPPING_TABLE_LABEL_PREFFIX.length());
                    mappingTableValues[i] = props[i].getValue();

                    // without reg exp support the name must match as a whole
                    if (!supportRegExp)
                    {
                        StringBuffer sb = new StringBuffer(mappingTableNames[i]);
                        sb = sb.insert(0, '^');
                        sb = sb.append('$');
                        mappingTableNames[i] = sb.toString();
                    }
                }
            }
            // end of load map


            boolean isCustom = cfg.getBooleanParam(section, CUSTOM_PROPERTY_LABEL, DEFAULT_USE_DEFAULT);
            boolean isMandatory = cfg.getBooleanParam(section, MANDATORY_LABEL, DEFAULT_MANDATORY);

            boolean allowNoPolicy = cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
            boolean allowNoPolicyInterim =
                    cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_INTERIM_LABEL, DEFAULT_ALLOW_NO_PACKAGE_INTERIM);

            Vector ignorePolicyList = cfg.getPropertyList(section, IGNORE_POLICY_LIST);
            boolean useDefault = cfg.getBooleanParam(section, USE_DEFAULT_LABEL, DEFAULT_PKG_PROPERTY_USAGE);
            int defaultValue = cfg.getIntParam(section, DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);

            // The name given to ExternalData is the section name with the "Radius.Property."
            // prefix removed. For example, "Radius.Property.Package" becomes "Package". The
            // sections come from a prefix filter, so the substring is assumed never to go out of
            // range.
            sectionData = new ExternalData(section.substring(PROPERTY_SECTION_PREFIX.length()),
                    fieldValue, packetTypesI, name, propType,
                    isCustom, isMandatory, allowNoPolicy, allowNoPolicyInterim, ignorePolicyList, useDefault, defaultValue, true);

            // need to store the load map into sectionData.
            if ((mappingTableValues != null) && (mappingTableNames != null))
            {
                for (int i = 0; i < mappingTableValues.length; ++i)
                {
                    sectionData.setAttributePropertyConversion
                            (mappingTableNames[i], mappingTableValues[i]);
                }
            }

            // The regexp rules are taken from the section object, not from its name. The rule set
            // is attached after the mapping entries are added.
            RegExpRules regExpRules = regExpUtility.getRules(sections[sectionIndex], null);
            sectionData.setRegExpRule(regExpUtility, regExpRules);
            properties.addElement(sectionData);

        }
        // The vector is copied into a typed array in section order. With no Radius.Property
        // sections, the result is an empty array, not null.
        ExternalData[] data = new ExternalData[properties.size()];
        propSize = properties.size();
        for (int propCnt = 0; propCnt < propSize; propCnt++)
        {
            data[propCnt] = (ExternalData) properties.elementAt(propCnt);
        }
        return data;
    }

    /**
     * Validates the subscriber id configuration
     *
     * @param cfg              CompleteConfiguration to validate.
     * @param regExpUtility    regular expression utility
     * @param radiusDictionary radius dictionary
     * @return validation result.
     */
    public static ValidationResult validateSubscriberIdCfg(CompleteConfiguration cfg,
                                                           RegExpUtility regExpUtility, RadiusDictionary radiusDictionary)
    {
        ValidationResult res = new ValidationResult();

        CompleteConfFile.Section section = cfg.getSection1(SUBSCRIBER_ID_SECTION_LABEL);
        if (section == null)        // nothing to validate without a subscriber id section
            return res;

        final boolean supportRegExpForSubId =
                cfg.getBooleanParam(SUBSCRIBER_ID_SECTION_LABEL, SUPPORT_REG_EXP, DEFAULT_SUPPORT_REG_EXP_FOR_SUBSCRIBER_ID);

        int maxFieldAttribute = cfg.getIntParam(SUBSCRIBER_ID_SECTION_LABEL,
                SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES_STR, DEFAULT_SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES);

        // Both reads use the same key, so a max_fields_attribute value set in the configuration
        // always wins. Only the fallback changes: 5 with regexp support, and 1 without it.
        if (!supportRegExpForSubId) // support old config
            maxFieldAttribute = cfg.getIntParam(SUBSCRIBER_ID_SECTION_LABEL,
                    SUBSCRIBER_ID_MAX_FIELD_ATTRIBUTES_STR, SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES);

        boolean isFieldPropertyExist = validateFieldsProperty(cfg, res, SUBSCRIBER_ID_SECTION_LABEL,
                maxFieldAttribute, false, ATT_TYPE_STRING, true, radiusDictionary);

        // The regexp rules are checked only when 'fields' is present and non-empty.
        if (isFieldPropertyExist)
            regExpUtility.validateConfigurationRules(section, res, true, null);
        return res;
    }

    /**
     * Validates 'fields' property in given configuration section
     *
     * @param cfg                  Configuration section
     * @param res                  validation result that is updated in case of error
     * @param section              name of section that is validated
     * @param maxAttributesAllowed max number of fields
     * @param isMandatory          if <code>true</code> fails on missing mandatory property missing
     * @param defaultAttType       default attribut type is not supplied
     * @param useDefaultAtt        if <code>true</code> a missing property is not logged
     * @return <code>true</code> if the property exists at the
     *         section, <code>false</code> otherwise.
     */
    private static boolean validateFieldsProperty(CompleteConfiguration cfg,
                                                  ValidationResult res, String section, int maxAttributesAllowed,
                                                  boolean isMandatory, String defaultAttType, boolean useDefaultAtt, RadiusDictionary radiusDictionary)
    {
        return validateProperty(cfg, res, section,
                SECTION_FIELD_LABEL, maxAttributesAllowed, isMandatory, defaultAttType,
                useDefaultAtt, radiusDictionary);
    }

    /**
     * Validates certain property section.
     *
     * @param cfg                  Configuration section
     * @param res                  result is updated in case of error
     * @param section              section that is validated
     * @param propertyName         name of property
     * @param maxAttributesAllowed max number of attributes
     * @param isMandatory          if <code>true</code> fails on missing mandatory property missing
     * @param defaultAttType       default attribut type is not supplied
     * @param useDefaultAtt        if <code>true</code> a missing property is not logged
     * @return <code>true</code> if the property exists at the
     *         section, <code>false</code> otherwise.
     */
    private static boolean validateProperty(CompleteConfiguration cfg,
                                            ValidationResult res, String section, String propertyName,
                                            int maxAttributesAllowed, boolean isMandatory,
                                            String defaultAttType, boolean useDefaultAtt, RadiusDictionary radiusDictionary)
    {
        RadiusFieldAttribute field = null;
        boolean isPropertyAvailable = false;
        ArrayList fide = getFieldsPropertyList(cfg, section, propertyName, useDefaultAtt);

        if ((fide != null) && (fide.size() > 0))
        {
            isPropertyAvailable = true;
            final int fieldCount = fide.size();
            // Too many fields returns true at once, without checking the names against the
            // dictionary. The error is recorded only when a result object was given.
            if (fieldCount > maxAttributesAllowed)
            {
                if (res != null)
                {
                    res.addError("Error in [" + section
                            + "] section; too many values in '"
                            + propertyName + "' property, only "
                            + ((maxAttributesAllowed == 1) ? " a single value is allowed" :
                            ("" + maxAttributesAllowed + " values are allowed.")));
                    res.setResult(FAILURE);
                }
                return isPropertyAvailable;
            }

            // iterate on the fields of the property, for each field make sure it
            // is known to the radius dictionary.
            // if not, this is sample of configuration error that need to indicate to the user
            for (int fieldID = 0; fieldID < fieldCount; fieldID++)
            {
                // Every field name must resolve in the dictionary. Each unknown name adds its own
                // "Missing [Radius.Field.<name>] section" error, and the loop continues through
                // all names.
                field = radiusDictionary.getAttribute(fide.get(fieldID).toString());

                if (field == null)
                {
                    res.addError("Missing [" +
                            FIELD_SECTION_PREFIX + fide.get(fieldID).toString() + "] section");
                    res.setResult(FAILURE);
                }
            }
        }
        else if (isMandatory) // not have field
        {
            if (res != null)
            {
                // If the fields property is not defined, validate fails.
                res.addError("Missing mandatory property [" +
                        propertyName + "] in section [" + section + ']');
                res.setResult(FAILURE);
            }
        }
        return isPropertyAvailable;
    }


    /**
     * Loads given property from given section and returns its
     * comma separated items. Example:
     * <ul>
     * <li>fields = user_name, package_id</li>
     * </ul>
     *
     * @param cfg        Configuration section
     * @param section    name of section
     * @param property   name of property to load
     * @param hasdefault if <code>true</code> a missing property is not logged
     * @return an arrayList containing all the names of the fields, empty if the property is missing
     */
    public static ArrayList getFieldsPropertyList(CompleteConfiguration cfg, String section,
                                                  String property, boolean hasdefault)
    {
        // load configuration
        String fieldsPropertyValue = cfg.getProperty(section, property);

        ArrayList list = new ArrayList();

        // when the parameter exist make the tokenizer.
        if (fieldsPropertyValue != null && fieldsPropertyValue.length() > 0)
        {
            // separate the tokens
            StringTokenizer tokenizer = new StringTokenizer(fieldsPropertyValue.trim(), ",", true);
            // iterate, skip comma and add all other tokens to result vector
            while (tokenizer.hasMoreElements())
            {
                list.add(tokenizer.nextToken().trim());
                if (tokenizer.hasMoreElements())
                {
                    // skip comma separator that was returned as token, since delimeter is
                    // specified
                    tokenizer.nextToken();
                }
            }

            return list;
        }
        else
        {
            // A missing or empty property returns an empty list, never null. The warning is logged
            // only when the caller has no fallback.
            if (!hasdefault)
                logcat.warn("getFieldsPropertyList failed to load property " + property +
                            " from section " + section);
        }
        return list;
    }

    /**
     * Loads up property fields store them in <code>RadiusFieldAttribute</code> array.
     *
     * @param cfg                    CompleteConfiguration with cfg parameters.
     * @param sectionLabel           section label of RadiusFieldAttribyte.
     * @param defaultAttributeName   attribute name
     * @param defaultAttributeNumber attribute number
     * @param defaultAttType         attribute type
     * @param dictionary             radius dictionary
     * @return <code>RadiusFieldAttribute[].</code>
     */
    public static RadiusFieldAttribute[] getPropertyFieldAttributeArray
    (CompleteConfiguration cfg, String sectionLabel,
     String defaultAttributeName, int defaultAttributeNumber,
     String defaultAttType, RadiusDictionary dictionary)
    {
        // The logging flag is derived from the default number: a default of 0 or more counts as
        // "has default", so a missing 'fields' property is not logged.
        ArrayList list = getFieldsPropertyList(cfg, sectionLabel, SECTION_FIELD_LABEL, defaultAttributeNumber >= 0);

        RadiusFieldAttribute[] fieldValue = null;

        if ((list != null) && (list.size() != 0))
        {
            final int fieldListSize = list.size();
            fieldValue = new RadiusFieldAttribute[fieldListSize];
            RadiusFieldAttribute attr;
            String fieldName = null;
            for (int fieldIndex = 0; fieldIndex < fieldListSize; fieldIndex++)
            {
                fieldName = list.get(fieldIndex).toString();
                attr = dictionary.getAttribute(fieldName);
                if (attr != null)
                {
                    fieldValue[fieldIndex] = attr;
                }
                else
                {
                    // Names unknown to the dictionary are kept, with a placeholder DbAttribute
                    // carrying the default number. Type code 3 is the same code the fallback entry
                    // below marks as string.
                    DbAttribute dbAttr = new DbAttribute(defaultAttributeNumber);
                    fieldValue[fieldIndex] = new RadiusFieldAttribute(fieldName, dbAttr, 3);

                }
            }
        }
        else
        {
            // With no 'fields' property and a default number of 0 or more, one entry is created
            // with the default name and number. Otherwise the result is an empty array, so this
            // method never returns null.
            if (defaultAttributeNumber > -1)
            { // backward compatibility where only attribute was taken into account
                fieldValue = new RadiusFieldAttribute[1];
                fieldValue[0] = new RadiusFieldAttribute(defaultAttributeName, new DbAttribute(defaultAttributeNumber), 3); // treated as string
            }
            else
            {
                fieldValue = new RadiusFieldAttribute[0];
            }
        }
        return fieldValue;
    }


    /**
     * Validates the subscriber ip address related information
     *
     * @param cfg CompleteConfiguration to validate.
     * @return validation result.
     */
    public static ValidationResult validateSubscriberIpAddrCfg(CompleteConfiguration cfg)
    {
        return ProxyConfig.validateSubscriberIpAddrCfg(cfg);
    }


    /**
     * Validates the subscriber IPv6 address related information
     *
     * @param cfg CompleteConfiguration to validate.
     * @return validation result.
     */
    public static ValidationResult validateSubscriberIpv6AddrCfg(CompleteConfiguration cfg)
    {
        return ProxyConfig.validateSubIpv6AddrSnifferCfg(cfg);
    }


    /**
     * Builds subscriber ip address property from configuration
     *
     * @param cfg CompleteConfiguration to validate.
     * @return <code>ExternalData<code>
     */
    public static ExternalData buildSubscriberIPSection(CompleteConfiguration cfg)
    {
        return ProxyConfig.buildSubscriberIpAddrProperty(cfg);
    }

    /**
     * Builds subscriber IPv6 address property from configuration
     *
     * @param cfg CompleteConfiguration to validate.
     * @return <code>ExternalData<code>
     */
    public static ExternalData buildSubscriberIPv6Section(CompleteConfiguration cfg)
    {
        return ProxyConfig.buildSubscriberIpv6AddrProperty(cfg);
    }

    /**
     * Validates 'packet_types' property.
     *
     * @param property    name of the property being validated
     * @param packetTypes the given packet types name result
     * @return vector of error messages, empty if all types are valid.
     */
    public static Vector validatePacketTypes(String property, String[] packetTypes)
    {
        Vector v = new Vector();

        for (int i = 0; i < packetTypes.length; i++)
        {
            // Only the access, accounting-request/response, "all" and "none" names pass. Each bad
            // name adds its own message, and an empty vector means the names are valid.
            if (!packetTypes[i].equals(PTYPE_ACCESS_ACCEPT) &&
                    !packetTypes[i].equals(PTYPE_ACCESS_REQUEST) &&
                    !packetTypes[i].equals(PTYPE_ACCOUNT_REQUEST) &&
                    !packetTypes[i].equals(PTYPE_ACCOUNT_RESPONSE) &&
                    !packetTypes[i].equals(PTYPE_ALL) &&
                    !packetTypes[i].equals(PTYPE_NONE))
            {
                v.addElement("Error packet_types value for " +
                        property + '(' + packetTypes[i] +
                        ')');
            }

        }
        return v;
    }

    /**
     * Validates Policy configuration
     *
     * @param cfg              CompleteConfiguration to validate.
     * @param regExpUtility    regular expression utility
     * @param radiusDictionary radius dictionary
     * @return validation result.
     */
    public static ValidationResult validatePoliciesCfg(CompleteConfiguration cfg,
                                                       RegExpUtility regExpUtility, RadiusDictionary radiusDictionary)
    {
        ValidationResult res = new ValidationResult();

        // get set of mapping properties from the given completeConfiguration
        CompleteConfFile.Section[] sections =
                cfg.getSections(SMCompleteConf.getSectionsFilter(PROPERTY_SECTION_PREFIX));


        String section = null;
        String[] packetTypes = null;
        String[] errors = null;
        String error = null;
        boolean usedefault = false;
        boolean allowLogin = false;
        int defaultValue = DEFAULT_PKG_PROPERTY_VALUE;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
        {
            section = sections[sectionIndex].getName();
            // validate the packet_types.
            packetTypes = cfg.getPropertyArray(section, PACKET_TYPE_LABEL, DEFAULT_PACKET_TYPES);
            errors = VectorUtilities.vectorToArray(validatePacketTypes(PACKET_TYPE_LABEL, packetTypes));
            if (
                    (errors != null) && (errors.length > 0))
            {
                res.addErrors(errors);
                res.setResult(FAILURE);
            }

            // validate fields
            final boolean supportRegExpForPolicy =
                    cfg.getBooleanParam(section, SUPPORT_REG_EXP, DEFAULT_SUPPORT_REG_EXP_FOR_POLICY);

            int maxFieldAttribute = DEFAULT_POLICY_MAX_FIELD_ATTRIBUTES;

            // Without regexp support a policy section may list only one field. With it, up to
            // DEFAULT_POLICY_MAX_FIELD_ATTRIBUTES (3) are allowed.
            if (!supportRegExpForPolicy)
                maxFieldAttribute = SUBSCRIBER_IP_MAX_FIELD_ATTRIBUTES;

            boolean isFieldPropertyExist = validateFieldsProperty(cfg, res,
                    section, maxFieldAttribute, false,
                    ATT_TYPE_INTEGER, false, radiusDictionary);

            // start regexp validation
            if (isFieldPropertyExist)
            {
                regExpUtility.validateConfigurationRules(sections[sectionIndex], res, true, null);
            }
            else
            {
                // A policy section without 'fields' always fails here, even though
                // validateFieldsProperty is called as non-mandatory.
                res.addError("Missing mandatory property 'fields' in section [" + section + ']');
                res.setResult(FAILURE);
            }
            // validate "property_name"
            error = ConfigurationUtil.validate(section,
                    PROPERTY_NAME_LABEL, cfg.getProperty(section, PROPERTY_NAME_LABEL),
                    4, true);
            // ConfigurationUtil reports success with the exact string "sucess"; the comparison
            // must keep that spelling.
            if (!error.equals("sucess"))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }
            // validate "property_type"
            error = ConfigurationUtil.validate(section,
                    PROPERTY_TYPE_LABEL,
                    cfg.getProperty(section,
                            PROPERTY_TYPE_LABEL, PROP_TYPE_INTEGER),
                    new String[]{PROP_TYPE_STRING, PROP_TYPE_BOOLEAN, PROP_TYPE_INTEGER},
                    true);

            if (!error.equals("sucess"))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }

            // validate allowlogin / default_package / use_default / ignore_policy_list

            // get the default values from configuration or set to defaults.
            Vector ignorePolicyList = cfg.getPropertyList(section, IGNORE_POLICY_LIST);
            // if there are items in it, all of them must be numeric
            if ((ignorePolicyList != null) && (ignorePolicyList.size() > 0))
            {
                String ignorePolicy = null;
                Iterator it = ignorePolicyList.iterator();

                // Every entry must parse as an int. The first non-numeric entry sets FAILURE and
                // stops the loop.
                while (it.hasNext())
                {
                    ignorePolicy = (String) it.next();
                    //check if numeric value
                    try
                    {
                        Integer.parseInt(ignorePolicy);
                        error = "SUCCESS";
                    }
                    catch (NumberFormatException e)
                    {
                        error = FAILURE;
                        break;
                    }
                }
            }
            // This check relies on 'error' still holding the value from earlier steps. For an
            // empty but present list, 'error' still holds the property_type result ("sucess" or a
            // message), which never equals "SUCCESS" when case is ignored, so an empty list is
            // also reported here.
            if (ignorePolicyList != null && !error.equalsIgnoreCase("SUCCESS"))
            {
                res.addError(
                        "Invalid policy association configuration:ignore_policy_list must contain 'integer' or list of integers separated by ',' ");
                res.setResult(FAILURE);
            }


            allowLogin =
                    cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL, DEFAULT_ALLOW_NO_PACKAGE);
            cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_INTERIM_LABEL, DEFAULT_ALLOW_NO_PACKAGE_INTERIM);

            usedefault = cfg.getBooleanParam(section, USE_DEFAULT_LABEL, DEFAULT_PKG_PROPERTY_USAGE);
            defaultValue = cfg.getIntParam(section, DEFAULT_PACKAGE_LABEL, DEFAULT_PKG_PROPERTY_VALUE);


            // The default policy number is compared in its text form. For example, default_policy
            // = 5 conflicts with an ignore list containing "5".
            if (usedefault && ignorePolicyList != null && ignorePolicyList.contains(String.valueOf(defaultValue)))
            {
                res.addError("(rad_snif.cfg," + section + ") " + "Invalid default policy value " +
                        "association configuration: " + DEFAULT_PACKAGE_LABEL + " value " +
                        defaultValue + " should not be in the ignore policy list");
                res.setResult(FAILURE);
            }


            // These combination rules apply only to the section named Radius.Property.Package,
            // compared without regard to case.
            if (section.equalsIgnoreCase(PROPERTY_SECTION_PREFIX + "Package"))
            {
                // use_default together with allow_login_with_no_policy is rejected only when no
                // ignore_policy_list is given.
                if (usedefault && allowLogin && ignorePolicyList == null)
                {
                    res.addError("(rad_snif.cfg," + section + ") " + "Invalid policy association " +
                            "configuration: " + ALLOW_NO_PACKAGE_LABEL + " cannot be used together with " +
                            USE_DEFAULT_LABEL);
                    res.setResult(FAILURE);
                }
                // check ignoreList
                else if (ignorePolicyList != null && ignorePolicyList.size() == 0)
                {
                    if (usedefault && allowLogin)
                        res.addError("(rad_snif.cfg," + section + ") " + "Invalid policy association " +
                                "configuration: " + IGNORE_POLICY_LIST +
                                " should not be empty when " + ALLOW_NO_PACKAGE_LABEL +
                                " and " + USE_DEFAULT_LABEL + " is set to be true ");
                    else
                        res.addError("(rad_snif.cfg," + section + ") " +
                                "Invalid policy association " + "configuration: " +
                                IGNORE_POLICY_LIST + " should not be empty ");
                    res.setResult(FAILURE);
                }

            }//end if section
            cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_LABEL, true);
            cfg.getBooleanParam(section, ALLOW_NO_PACKAGE_INTERIM_LABEL, true);


            // validate the skip_policy_update_on_interim
            error = ConfigurationUtil.validate(section,
                    ALLOW_NO_PACKAGE_INTERIM_LABEL,
                    cfg.getProperty(section, ALLOW_NO_PACKAGE_INTERIM_LABEL),
                    1, false);

            // skip_policy_update_on_interim is checked as a boolean (kind 1) and is not mandatory
            // (false).
            if (!error.equals("sucess"))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }


            // validate "is_custom".
            error = ConfigurationUtil.validate(section,
                    CUSTOM_PROPERTY_LABEL, cfg.getProperty(section, CUSTOM_PROPERTY_LABEL),
                    1);
            if (!error.equals("sucess"))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }


            // validate "is_mandatory"
            error = ConfigurationUtil.validate(section,
                    MANDATORY_LABEL, cfg.getProperty(section, MANDATORY_LABEL),
                    1);
            if (!error.equals("sucess"))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }

            // validate "enabled"
            error = ConfigurationUtil.validate(section,
                    ENABLED_LABEL, cfg.getProperty(section, ENABLED_LABEL),
                    1);
            if (!error.equals("sucess"))
            {
                res.addError(error);
                res.setResult(FAILURE);
            }

        }//end for

        return res;
    }


}
