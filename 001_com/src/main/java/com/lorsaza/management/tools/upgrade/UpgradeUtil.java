package com.lorsaza.management.tools.upgrade;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.XMLUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The intention of this class is to prevent duplication of effort and to make
 * the upgrade logic cleaner.
 */
public class UpgradeUtil {

    private static final int MAX_BUF_LENGTH = 20;
    private static final String VSA_STRING_ID = "26";
    private static final String FIELD_STRING = "field_";
    private static final String VPN_RADIUS_ATTRIBUTE = "vpn_radius_attribute";
    private static final String USE_DEFAULT_STR = "use_default";
    private static final String DEFAULT_STR = "default";
    private static final String DEFAULT_VALUE_STR = "default_value";
    private static final String DEFAULT_MAPPINGS = "mapping_table.^$";
    private static final String RADIUS_ATTRIBUTE_SEPERATOR_STR = "radius_attribute_separator";
    public static final String VPN_ATTRIBUTE_TYPE_LABEL = "vpn_radius_attribute_type";
    public static final String REPLACE = "replace";
    public static final String COMMENT = "#";
    static final String XML_PROPERTY_ELEMENT_NAME = "property";
    static final String XML_PROPERTY_NAME_ATTRIBUTE_NAME = "name";
    static final String XML_PROPERTY_VALUE_ATTRIBUTE_NAME = "value";
    static final String MAPPING_TABLE_LABEL_PREFFIX = "mapping_table.";

    @Override
    public String toString() {
	return super.toString();
    }

    /**
     *Copy the section to the new file exactly same as it is.
     */
    public static void copySection(CompleteConfFile.Section oldSection,
	    CompleteConfFile newCfg) {

	String section = oldSection.getName();
	newCfg.addSection(section);
	CompleteConfFile.Property[] oldProps = oldSection.getProperties();

	for (int i = 0; i < oldProps.length; i++)
	    newCfg.setProperty(section, oldProps[i].getName(), oldProps[i]
		    .getValue());
    }

    /**
     * The parameters have the following meanings:
     * oldCfg - file to be upgraded,
     * convertCfg - contains data about how the release specific
     * data is to be migrated to the target release, newCfg - the
     * decorated version of oldCfg contains any changes
     * required to go from oldCfg to the same version as convertCfg.
     */
    public static void convertConfig(CompleteConfFile oldCfg,
	    CompleteConfFile convertCfg, CompleteConfFile newCfg) {

	//get all sections from old file
	CompleteConfFile.Section oldSections[] = oldCfg.getSections();
	CompleteConfFile.Section convertSection = null;

	for (int i = 0; i < oldSections.length; i++) {
	    String oldSectionName = oldSections[i].getName();

	    // An exact section match in the conversion file takes precedence. Otherwise a
	    // prefix-family entry is used and multiple is set so the old sub-name gets appended to the
	    // new section name. Sections with neither are copied unchanged.
	    if ((convertSection = convertCfg.getSection1(oldSectionName)) != null) {
	    	
		convertSection(oldSections[i], convertSection, convertCfg,
			newCfg, false);
	    } else if ((convertSection = getSectionKeysByPrefix(
		    oldSectionName, convertCfg)) != null) {
		convertSection(oldSections[i], convertSection, convertCfg,
			newCfg, true);
	    } else {
		copySection(oldSections[i], newCfg);
	    }
	}		
    }

    
    /**
     * Converts the old uppercase "RADIUS." section names to their
     * lowercase "Radius." form.
     */
    private static String convertTheUpperCaseSection( String section){
    	
    	if(section == null){
    		return null;
    	}

    	if(section.equals("RADIUS.Subscriber ID")){
    		return "Radius.Subscriber ID";
    	}
       
		if (isRadiusPolicyPackageSection(section)) {			
			return section.replaceFirst("RADIUS.Policy.", "Radius.Property.");
    	}
		if(section.equals("RADIUS.Subscriber IP Address")){
    		return "Radius.Subscriber IP Address";
    	}
    	return section;
    }
    /**
     * Converts the properties of an old section into the new configuration.
     */
    public static void convertSection(CompleteConfFile.Section oldSection,
				      CompleteConfFile.Section convertSection,
				      CompleteConfFile convertCfg,
				      CompleteConfFile newCfg,
				      boolean multiple) {

	
	CompleteConfFile.Property props[] = oldSection.getProperties();
	// Section names are normalized before any comparison below, so checks against "Radius." names
	// also match old "RADIUS." sections.
	String section = convertTheUpperCaseSection( oldSection.getName());
	String property = null;
	for (int j = 0; j < props.length; j++) {
	    property = props[j].getName();

	    
	    // radius_attribute is only rewritten into field sections for the three Radius section
	    // kinds, but vpn_radius_attribute is rewritten in every section.
	    if (property.equals(VPN_RADIUS_ATTRIBUTE) ||
	    		(property.equals("radius_attribute") &&
	    		(section.startsWith("Radius.Property.")||section.equals("Radius.Subscriber IP Address")||
	    		 section.equals("Radius.Subscriber ID")))){
	    	
	    	convertRadiusProxyAttributeParameters( newCfg, oldSection,props[j]);

	    }
	    else if (section.equals("Quota Manager") && property.equals(QUOTA_ALLOCATION_BASED_ON_ATTRIBUTE)){
	    	newCfg.setProperty(section, "quota_allocation_based_on", props[j].getValue());
	    }
	    else if (section.equals("QuotaRDRServer") && property.equals("socket_backlog")){
	    	newCfg.setProperty(section, "server_socket_backlog", props[j].getValue());
	    }
	    //Mapping table support
	    else if (property.startsWith(MAPPING_TABLE_LABEL_PREFFIX)){
			// The old key suffix is wrapped in ^ and $ so it becomes an anchored pattern, e.g.
			// "mapping_table.abc" becomes "mapping_table.^abc$".
			newCfg.setProperty(section, "mapping_table.^"+property.substring(MAPPING_TABLE_LABEL_PREFFIX.length(),property.length())+'$', props[j].getValue());
	    }
	    else{
	    	automaticUpgrade(oldSection,convertSection,convertCfg,newCfg,props[j],multiple);  
	    }
	}

	
	// The old use_default/default pair becomes the catch-all mapping "mapping_table.^$". This runs
	// after the property loop so it can be written alongside the converted mappings. It assumes a
	// "default" property exists whenever use_default is true.
	if(section.startsWith("Radius.Property.") &&
			oldSection.getProperty(USE_DEFAULT_STR) != null &&
			oldSection.getProperty(USE_DEFAULT_STR).getValue().equalsIgnoreCase("true")){
			String value = oldSection.getProperty(DEFAULT_STR).getValue();			
			newCfg.setProperty(section, DEFAULT_MAPPINGS, value);    			
	    }  
	    else if (isRadiusPolicyPackageSection(oldSection.getName())
	    		&&
			    oldSection.getProperty(DEFAULT_VALUE_STR) != null &&
			    oldSection.getProperty(DEFAULT_VALUE_STR).getValue() != null){
	    			String value = oldSection.getProperty(DEFAULT_VALUE_STR).getValue();
	    			if(value.length() > 0){
	    				newCfg.setProperty(section, DEFAULT_MAPPINGS, value);
	    			}
	    }    	
	  
    }
    
	
	private static boolean isRadiusPolicyPackageSection(String sectionName){
		if(sectionName.indexOf("RADIUS.Policy.")== 0)
			return true;
		return false;
		
	}
    /**
     * Upgrades a single property according to its entry in the conversion
     * file. See parseConversionValue() for details of the conversion file format.
     */
    private static void automaticUpgrade(CompleteConfFile.Section oldSection,
				   CompleteConfFile.Section convertSection,
				   CompleteConfFile convertCfg,
				   CompleteConfFile newCfg,
				   CompleteConfFile.Property prop,
				   boolean multiple)  {
	

	Vector v = null;
	StringBuffer newSecBuffer = null;
	CompleteConfFile.Property convertProp;
	String property = prop.getName();
	convertProp = convertSection.getProperty(property);
	String section= oldSection.getName();

	if (convertProp != null) { //found the section property in the conversion

            // Conversion values have these forms: "-" drops the property, "replace" keeps it
            // commented out, "-empty" keeps it only when non-empty, and "section, property"
            // relocates it. Anything else is only printed and dropped.
            if (convertProp.getValue().equals("-")){ //don't convert, property dropped
		return;
	    }

	    if (REPLACE.equals(convertProp.getValue())){ // The property is replaced
		newCfg.setProperty(section, COMMENT + property, prop.getValue() ); 
		return;
	    }
	    
	    // The section is only installed when there is a non-empty value, so empty properties never
	    // create an empty section.
	    if ("-empty".equals(convertProp.getValue())) {
		if (prop.getValue() != null && !prop.getValue().equals("")) {
		    // Install the section
		    newCfg.addSection(section);
		    newCfg.setProperty(section, property, prop.getValue());
		}
		return;
	    }

	    // process the table entry
	    v = parseConversionValue(convertProp.getValue());

	    if (v != null) {
		newSecBuffer = new StringBuffer();
		newSecBuffer.append((String)(v.elementAt(0)));
		String newProp = (String)(v.elementAt(1));

		if(multiple) {
		
		    String oldSecName = oldSection.getName();
		    // For policy sections the "RADIUS." part is removed first, so extractSectionSubName
		    // returns the part after "Policy.", e.g. "RADIUS.Policy.Gold" gives "Gold".
		    if(oldSection.getName().startsWith("RADIUS.Policy."))
		    {
			int PolicyPos = oldSecName.indexOf(".");
			if(PolicyPos > 0)
			    oldSecName = oldSecName.substring(PolicyPos + 1);
		    }
		    
		    String origName = extractSectionSubName(oldSecName);
		    
		    newSecBuffer.append(origName); 
		}
		
		String newSec = newSecBuffer.toString();
		// Install the section
		newCfg.addSection(newSec);
		newCfg.setProperty(newSec, newProp, prop.getValue());
	    }
	    else {
		System.out.println("section = " + section);
		System.out.println("property = " + property);
	    }
	}
	else { // convertProp is null
	    // Install the section
	    newCfg.addSection(section);
	    newCfg.setProperty(section, property, prop.getValue());
	}
    }

    /**
     * Property name in the "Quota Manager" section that is renamed to quota_allocation_based_on.
     */
    private static final String QUOTA_ALLOCATION_BASED_ON_ATTRIBUTE = "Quota_allocation_based_on";


    /**
     * Handles the migration from the old way to configure radius proxy, where
     * the radius_attribute property could have several values, to the new way
     * where each radius attribute is written as its own field section.
     */
    private static void convertRadiusProxyAttributeParameters(CompleteConfFile newCfg,
			CompleteConfFile.Section oldSection,
			CompleteConfFile.Property _proprty){
		
	String section = convertTheUpperCaseSection(oldSection.getName());
	
	String fieldSectionName = null;
	StringBuffer strBuff = null;
  
    
	String propertyName = _proprty.getName();
	
    Vector v = oldSection.getPropertyList(propertyName);
    int arraySize = v.size();
    String attribute_id[] = new String[arraySize];
    
    for(int i = 0; i < arraySize ; i++ ){
    	attribute_id[i] = v.get(i).toString();
    }

    if(propertyName.equals("radius_attribute"))
    	v = oldSection.getPropertyList("radius_attribute_type");
    else 
    	v = oldSection.getPropertyList(VPN_ATTRIBUTE_TYPE_LABEL);

    String attribute_type[] = new String[attribute_id.length];
    
    for(int i = 0; i < attribute_type.length ; i++)
    	attribute_type[i] = null;
    
    // Types are only used when there is exactly one type per attribute id; otherwise every type
    // stays null and no radius_attribute_type is written.
    if( (v != null) && (v.size() == attribute_type.length)){
        for(int i = 0; i < attribute_type.length ; i++ ){
        	attribute_type[i] = v.get(i).toString();
        }
    }

    if((section.equals("Radius.Subscriber ID") || section.startsWith("Radius.Property.")||section.equals("Radius.Subscriber IP Address"))){
    	// With no attribute configured, these sections fall back to attribute "1".
    	if(attribute_id.length == 0){
    		arraySize = 1;  
    		attribute_id = new String[arraySize];
    		attribute_id[0] = "1";
    	}
    	
    	// A separator only makes sense for exactly two attributes, and produces a value like
    	// "field_1/field_31" for the separator "/".
    	if(attribute_id[0] != null && (arraySize == 2)&&
    			(attribute_id[1] != null ) && 
    			oldSection.getProperty(RADIUS_ATTRIBUTE_SEPERATOR_STR)!= null){
    		
    		String separator = oldSection.getProperty(RADIUS_ATTRIBUTE_SEPERATOR_STR).getValue();
    		newCfg.setProperty(section,"field_separator",FIELD_STRING+
    				attribute_id[0]+separator+FIELD_STRING+
    				attribute_id[1]);
    	}
    }

    // A single attribute 26 is a vendor-specific attribute, rewritten as "26(vendor;sub)". If the
    // vendor or sub-attribute property is absent, the id stays "26".
    if((attribute_id.length == 1) && attribute_id[0].equals(VSA_STRING_ID)){
    	try{
    		attribute_id[0] = translateVSAToSingleAttribute(oldSection);
    	}catch(IllegalArgumentException e ){
    		//ignore exception
    	}catch(NullPointerException e ){
    		//ignore exception
    	}
    }

    strBuff = new StringBuffer();
    
    for(int arrayPosition =0; arrayPosition < arraySize;arrayPosition++){    	
    	if(attribute_id[arrayPosition]!= null){
	    	if(strBuff.length() == 0){
	    		strBuff.append(FIELD_STRING);
	    	}
	    	else{
	        	strBuff.append(',');
	        	strBuff.append(FIELD_STRING);
	        }
	    	
	    	strBuff.append(attribute_id[arrayPosition]);   	
	    	fieldSectionName = "Radius.Field."+FIELD_STRING+ attribute_id[arrayPosition];
	    	
			// addSection returning true is taken to mean the field section is new; an existing
			// field section shared by another section is not overwritten.
			if(newCfg.addSection(fieldSectionName)){
				//add, write fields
				newCfg.setProperty(fieldSectionName, "radius_attribute", attribute_id[arrayPosition]);
				//add write types ! if any
				if (attribute_type.length >  arrayPosition &&
						attribute_type[arrayPosition] != null ){
					newCfg.setProperty(fieldSectionName, "radius_attribute_type", attribute_type[arrayPosition]);
				}		
			}
    	}				    
    }
    //make sure the section exists, e.g. for a vpn section
    newCfg.addSection(section);
    // The collected list, e.g. "field_1,field_31", goes to "fields" or "vpn_field" depending on
    // which property was converted.
    if(strBuff.length() > 0){
    	if(_proprty.getName().equals("radius_attribute")){
    		newCfg.setProperty(section,"fields", strBuff.toString());
    	}else if (_proprty.getName().equals(VPN_RADIUS_ATTRIBUTE)){
    		newCfg.setProperty(section,"vpn_field", strBuff.toString());
    	}
    }
    handleStrippingConfiguration( newCfg,
    		section, oldSection, attribute_id);
    	   
    
}
    /**
     * handle the stripping of user name or attributes
     */
    private static void handleStrippingConfiguration(CompleteConfFile newCfg, 
    		String section, CompleteConfFile.Section oldSection, String[] attribute_id){
    	
    	if( 	!(section.equals("Radius.Subscriber ID") ||
    				section.startsWith("Radius.Property.")) ){
    		return;
    	}
    	if(attribute_id.length == 0){
    		return;
    	}
    	StringBuffer strBuff = new StringBuffer();
    	CompleteConfFile.Property property = oldSection.getProperty("strip_type");
    	// no configuration needs to be added without a strip type or with dont_strip
    	if(property != null && !property.getValue().equals("dont_strip")){
    		strBuff = new StringBuffer();
        	strBuff.append("field_manipulation.field_");
        	String manipulationValue = null;
        	manipulationValue = property.getValue();
        	if(property.getValue().equals("remove_prefix")){
        		property = oldSection.getProperty("strip_character");
        		if(attribute_id[0] != null && property != null){
        			strBuff.append(attribute_id[0]);
        			manipulationValue = property.getValue()+"(.*)";
        		}
        	}else if(property.getValue().equals("remove_suffix")){
        		 property = oldSection.getProperty("strip_character");
        		if( property != null){
        			manipulationValue = "(.*)"+property.getValue()+".*";
        			if(attribute_id.length == 2 && attribute_id[1] !=null){
        				strBuff.append(attribute_id[1]);
        			}else if (attribute_id[0] != null){
        				strBuff.append(attribute_id[0]);
        			}
        		}
        	}
        	// Only the bare "field_manipulation.field_" prefix means no field id was appended. In
        	// that case, or when the strip character is missing, nothing is written.
        	if(strBuff.length() > 0 && manipulationValue!=null){
        		newCfg.setProperty(section,strBuff.toString(), manipulationValue);
        	}    	                    
        }
    }
    
    /**
     * convert the vsa's attributes specifications into the format 26(vendor_id;sub_attribute)
     */
    private static String translateVSAToSingleAttribute(CompleteConfFile.Section oldSection){
    	
    	String vendorId = oldSection.getProperty("radius_attribute_vendor_id").getValue();
    	String subAttribute = oldSection.getProperty("radius_sub_attribute").getValue();
    		    	
    	return VSA_STRING_ID+'('+vendorId+';'+subAttribute+')';
    }

    /*
     * This function takes the Attributes file value that is marked for relocation and
     * extracts out the new attribute file section and new property.
     * _value is the value, a string with the section and the property separated by a comma.
     * e.g., _value = Radius.Defaults.Attributes, Cursor.Realm
     */

    private static Vector parseConversionValue(String _value){
        String value;

	// The comma position is taken before trim; with leading whitespace the split point shifts, so
	// values are expected without leading spaces.
	int pos = _value.indexOf(",");

	if (pos > -1){ 
	    Vector v = new Vector();
	    value = _value.trim();
	    String newSection = value.substring(0, pos).trim();
	    String newProp = value.substring(pos + 1).trim();

	    v.addElement(newSection);
	    v.addElement(newProp);
	    
	    return v;
	}

	return null;
    }

    private static String extractSectionSubName(String fullName) {
	int pos = fullName.indexOf(".");

	if (pos > 0) 
	    return (fullName.substring(pos + 1) );

	return ("");
    }
    
    public static CompleteConfFile.Section getSectionKeysByPrefix(String name,
            CompleteConfFile cfg) {

        if (name.startsWith("RADIUS.Policy.")) {
            return cfg.getSection1("RADIUS.Policy.");
        } else if (name.startsWith("Radius.Radius.")) {
            return cfg.getSection1("Radius.Radius.");
        } else if (name.startsWith("Radius.NAS.")) {
            // The lookup key is "Radius..NAS.", not the "Radius.NAS." prefix it is matched
            // against, so this entry must exist under that exact name in the conversion file.
            return cfg.getSection1("Radius..NAS.");
        } else if (name.startsWith("Radius.Property.")){
        	return cfg.getSection1("Radius.Property.");
        }else if (name.startsWith("Radius.SE.")){
        	return cfg.getSection1("Radius.SE.");
        }
        return null;
    }



    public static Properties loadPropertiesFile(String fullPath)
	    throws IOException {
	try {
	    File f = new File(fullPath);

	    if (!f.exists()) {
		return null;
	    }

	    Properties props = new Properties();
	    // The stream is never closed here.
	    FileInputStream in = new FileInputStream(f);
	    props.load(in);

	    return props;
	} catch (FileNotFoundException e) {
	    // makes no sense but still possible: file was deleted after exist check
	    return null;
	}
    }

    /**
     * Load a XML document from a file. The internal state header in front of
     * the XML content is skipped first.
     */
    public static Document loadXMLFile(String fileName, String fileID)
	    throws IOException {
	Document doc = null;

	// The stream is left open after parsing and on errors.
	InputStream in = new FileInputStream(fileName);

	readInternalStateHeader(in, fileID);

	try {
	    doc = XMLUtilities.buildDocument(in);
	} catch (SAXException sax) {
	    throw new IOException("XML error occured while parsing state file");
	}

	return doc;
    }

    /**
     * Reads the XML document and adds the <property> entries to the
     * Properties instance. The prefix will be added to each key String. This can
     * be helpful if you want to move a section to the main crown of this or
     * another configuration file.
     */
    public static void loadPropertiesFromXML(Element root, Properties section,
	    String prefix) throws IllegalArgumentException {

	if (root == null)
	    throw new IllegalArgumentException("Document must not be null");

	NodeList list = root.getElementsByTagName(XML_PROPERTY_ELEMENT_NAME);

	int length = list.getLength();
	Element elem = null;

	String name = null;
	String value = null;

	// go through the <property> elements
	for (int i = 0; i < length; i++) {
	    elem = (Element) list.item(i);

	    name = elem.getAttribute(XML_PROPERTY_NAME_ATTRIBUTE_NAME);
	    value = elem.getAttribute(XML_PROPERTY_VALUE_ATTRIBUTE_NAME);

	    section.setProperty(prefix + name, value);
	}
    }

    /**
     * Finds all specified elements and reads the content of the first child.
     */
    public static String[] buildArrayForXMLElement(Element root,
	    String elementName) throws IllegalArgumentException {

	NodeList list = root.getElementsByTagName(elementName);

	int length = list.getLength();
	Element elem = null;

	String[] values = new String[length];

	for (int i = 0; i < length; i++) {
	    elem = (Element) list.item(i);

	    // Each element must have a text first child; one malformed element fails the whole array.
	    if (elem.getFirstChild() == null
		    || elem.getFirstChild().getNodeValue() == null)
		throw new IllegalArgumentException(
			"Illegal structure of XML document");

	    values[i] = elem.getFirstChild().getNodeValue();
	}
	return values;
    }

    /**
     * Returns TRUE if the file already exists, false if not
     */
    public static boolean fileExists(String name) {
	File f = new File(name);
	return (f.exists());
    }

    /**
     * Reads the header of the internal state file: the file id, a line
     * separator and the version line.
     */
    protected static void readInternalStateHeader(InputStream in, String fileID)
	    throws IOException {

	// read the first bytes
	byte[] b = new byte[fileID.length()];

	// Only the length of fileID is consumed here; the bytes read are never compared against
	// fileID, so a header with a different id is accepted. A short read also leaves the stream
	// misaligned for the line separator check.
	in.read(b);

	eatLineSeperator(in);

	StringBuffer buf = new StringBuffer();
	int c;
	// The version line is read but discarded; at most MAX_BUF_LENGTH (20) characters are consumed,
	// so a longer version line leaves its tail in front of the XML content.
	while ((c = in.read()) != -1 && c != '\n' && c != '\r'
		&& buf.length() < MAX_BUF_LENGTH)
	    buf.append((char) c);

	// A \r\n ending would leave the \n in the stream ahead of the XML, so it is consumed here.
	if (c == '\r') {
	    // eat the \n
	    in.read();
	}
    }

    /**
     * Eats a line breaker: \r\n or \n should be accepted
     */
    private static void eatLineSeperator(InputStream in) throws IOException {

	int c = in.read();

	if (c == '\n')
	    return;

	if (c == '\r') {

	    c = in.read();

	    if (c == '\n')
		return;
	}

	throw new IOException("Expecting a line seperator");
    }

    /**
     * Returns the major version of the given release version string, or -1.
     */
    public static int getMajorVersion(String version) {
	try {
	    int pos1 = version.indexOf(".");
	    if (pos1 <= 0)
		return -1;
	    // For "5.1 Build 42" the substring before the first dot is "5"; a leading dot or no dot
	    // returns -1 without parsing.
	    return Integer.valueOf(version.substring(0, pos1)).intValue();
	} catch (Exception e) {
	    return -1;
	}
    }

    /**
     * Returns the minor version of the given release version string, or -1.
     */
    public static double getMinorVersion(String version) {
	try {
	    int pos1 = version.indexOf(".");
	    int pos2 = version.indexOf(" ");
	    // pos2 must be beyond the first dot and at least one minor digit; e.g. "5.1 Build 42"
	    // gives pos1 = 1, pos2 = 3 and parses "1" as 1.0.
	    if (pos1 <= 0 || pos2 <= 2) {
		return -1.0;
	    }
	    return Double.valueOf(version.substring(pos1 + 1, pos2))
		    .doubleValue();
	} catch (Exception e) {
	    return -1.0;
	}
    }

    /**
     * Returns the build version of the given release version string, or -1.
     */
    public static int getBuildVersion(String version) {
	try {
	    int pos2 = version.indexOf(" ");
	    if (pos2 <= 2)
		return -1;
	    // Skips the word after the first space, matching a layout like "5.1 Build 42" where the
	    // text after the next space is "42"; any other layout raises and yields -1.
	    return Integer.valueOf(version.substring(version.indexOf(" ", pos2 + 1) + 1)).intValue();
	} catch (Exception e) {
	    return -1;
	}
    }

    public static boolean renameFile(String src, String dest) {
	File file = new File(src);
	File file2 = new File(dest);
	return file.renameTo(file2);
    }

    public static void upgradeIntWithMaxValue(CompleteConfFile newCfg,
	    CompleteConfFile cfg, String section, String property) {
	String newValue = newCfg.getProperty(section, property);
	if (newValue != null) {
	    String oldValue = cfg.getProperty(section, property);
	    if (oldValue != null) {
		int newIntValue = Integer.valueOf(newValue).intValue();
		int intValue = Integer.valueOf(oldValue).intValue();
		// Keeps the larger of the two integers in cfg; non-numeric values throw
		// NumberFormatException.
		if (intValue < newIntValue)
		    cfg.setProperty(section, property, newIntValue + "");
	    }
	}
    }

}
