package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

/** This class represents TelelnetManagement Configuration. It consists of <br>
 * {section, {property, value } } list.<br>
 * <br>
 */
public class SMCompleteConf extends CompleteConfFile implements
        CompleteConfiguration, Cloneable, Serializable {
    private static final long serialVersionUID = -6229500926189177954L;

	    //Don't delete this method !!!
	    public String toString() {
	              // Delegates to the inherited printable form, which this class overrides below to
	              // dump the whole configuration through writeConfFile.
	              return super.toPrintableString();
	    }
    
    private static Logger logcat = Logger.getLogger(SMCompleteConf.class);

    /** Prefix, that is used to mark manageable property */
    public static final String PROPERTY_PREFIX = "property.";

    /** Prefix, that is used to mark mapping table */
    public static final String MAPPING_TABLE_PREFIX = "mapping_table.";

    /** Prefix, that is used to mark manageable property field manipulation section */
    public static final String PROPERTY_MANIPULATION_PREFIX = "field_manipulation.";

    /** Prefix, that is used to mark domain section */
    static final String DOMAIN_PREFIX = "Domain.";

    public final static String FIELDS_LABEL = "fields";
    
    /**
     * Turns on overriding by system properties, so every configuration created here, including the
     * temporary one in override(String), uses it.
     */
    public SMCompleteConf() {
        // for this class property overriding by system properties must be applied
        overrideValuesBySystemProperties = true;
    }

    public String toPrintableString() {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            super.writeConfFile(ba);
            // Decodes with the platform default charset, so non-ASCII values print as the platform
            // encodes them.
            return new String(ba.toByteArray());
        } catch (IOException e) {
            String msg = "Error occured when translating configuration to string: "
                    + e;
            logcat.error(msg);
            return msg;
        }
    }

    /** This method overrides current configuration by configuration read from a file.
     * Every property found in the file is set in this configuration; missing sections
     * are added. Sections and properties that are not present in the file are preserved.<br>
     * @param fileName configuration file used to override current configuration
     * @return new, overridden configuration
     */
    public CompleteConfiguration override(String fileName) throws Exception {
        // Reads into a separate instance so a failing read throws before this configuration is
        // changed.
        SMCompleteConf tmpCfg = new SMCompleteConf();
        tmpCfg.readConfFile(fileName);
        return override(tmpCfg);
    }

    /** This method updates this configuration with sections that already exists in current configuration.<br>
     * It iterates all sections from cfgToUpdateFrom
     * and updates our sections, if current section has the same name as the one in cfgToUpdateFrom.<br>
     * If section does not exist, it is skipped.<br>
     * @param cfgToUpdateFrom configuration that contains new values for existing sections
     */
    public void overrideExistingSections(CompleteConfiguration cfgToUpdateFrom) {
        Section[] sections = cfgToUpdateFrom.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Sections missing here are skipped and never created; compare
            // override(CompleteConfiguration), which adds them.
            if (getSection(sections[i].getName()) != null) { // check if this section exists in current configuration
                Property[] properties = sections[i].getProperties();
                for (int j = 0; j < properties.length; j++) {
                    setProperty(sections[i].getName(), properties[j].getName(),
                            properties[j].getValue());
                }
            }
        }
    }

    /** Override any other configuration (contained in SMCompleteConf)
     * @param other Configuration used to override current configuration
     * @return new, overridden configuration
     */
    public CompleteConfiguration override(CompleteConfiguration other) {
        // Merges in place and returns this, not a copy; properties that exist only here are kept,
        // and values from other win.
        Section[] sections = other.getSections();

        for (int i = 0; i < sections.length; i++) {
            Section section = sections[i];
            Property[] properties = section.getProperties();

            // Creates the section first so the property writes below always have a target.
            if (getSection(section.getName()) == null) {
                addSection(section.getName());
            }
            for (int j = 0; j < properties.length; j++) {
                Property property = properties[j];
                setProperty(section.getName(), property.getName(), property
                        .getValue());
            }
        }

        return this;
    }

    /** Get property list
     * @param section section whose property is checked
     * @param property property which values are examined
     * @param defaultValues default list of values that should be returned if
     * property list does not exist
     */
    public String[] getPropertyArray(String section, String property,
            String[] defaultValues) {
        // A null list means the property list is missing; an empty list is still returned as an
        // empty array, not the defaults.
        Vector v = super.getPropertyList(section, property);
        if (v != null) {
            String res[] = new String[v.size()];
            for (int i = 0; i < v.size(); i++)
                res[i] = (String) v.elementAt(i);
            return res;
        }
        return defaultValues;
    }

    public static Filter getPropertiesFilter(String section, String prefix) {
        return new SMCompleteConf.PropertiesFilter(section, prefix);
    }

    public static Filter getPropertiesFilter(String prefix) {
        return new SMCompleteConf.PropertiesFilter(prefix);
    }

    /**
     * Without arguments, matches "property." names in every section.
     */
    public static Filter getPropertiesFilter() {
        return new SMCompleteConf.PropertiesFilter(
                SMCompleteConf.PROPERTY_PREFIX);
    }

    public static Filter getDomainsFilter() {
        return new SMCompleteConf.DomainSectionFilter();
    }

    public static Filter getSectionsFilter(String prefix) {
        return new SMCompleteConf.SectionsFilter(prefix);
    }

    public static Filter getSectionsFilter(String[] prefixes) {
        return new SMCompleteConf.SectionsFilter(prefixes);
    }

    public void setProperty(String section, String property, int value) {
        super.setProperty(section, property, value + "");
    }

    public void setProperty(String section, String property, boolean value) {
        // Booleans are stored as "yes" or "no", not "true" or "false".
        String v = value ? "yes" : "no";
        super.setProperty(section, property, v);
    }

    public void setProperty(String section, String property, long value) {
        super.setProperty(section, property, value + "");
    }

    /** This class is a filter to extract all properties
     * with the given prefix, optionally limited to a single section
     */
    public static class PropertiesFilter implements Filter {
          //Don't delete this method !!!
          public String toString() {
                    return super.toString();
          }    	
        /**
         * Defaults to PROPERTY_PREFIX, but both constructors overwrite it.
         */
        String prefix = PROPERTY_PREFIX;

        /**
         * Null means every section is accepted.
         */
        String section = null;

        public PropertiesFilter(String new_prefix) {
            this(null, new_prefix);
        }

        public PropertiesFilter(String new_sect, String new_prefix) {
            prefix = new_prefix;
            section = new_sect;
        }

        public boolean acceptSection(Section sect) {
            if (section == null)
                return true;
            // Exact, case-sensitive match on the section name.
            if (section.compareTo(sect.getName()) == 0)
                return true;
            return false;
        }

        public boolean acceptProperty(Section section, Property property) {
            // The name must be longer than the prefix, so a property named exactly "property." is
            // rejected.
            if (property.getName().length() <= prefix.length())
                return false;
            return acceptSection(section)
                    && property.getName().startsWith(prefix);
        }
    }

    /** This class is a filter to extract all sections
     * with prefix DOMAIN_PREFIX
     */
    public static class DomainSectionFilter extends SectionsFilter {
          //Don't delete this method !!!
          public String toString() {
                    return super.toString();
          }    	
        public DomainSectionFilter() {
            super(DOMAIN_PREFIX);
        }
    }

    public static class SectionsFilter implements Filter {
          //Don't delete this method !!!
          public String toString() {
                    return super.toString();
          }    	

        /**
         * An empty list accepts every section; a null array in the constructor leaves it empty.
         */
        Vector prefixes = new Vector();

        public SectionsFilter(String pref) {
            prefixes.addElement(pref);
        }

        public SectionsFilter(String pref[]) {
            if (pref == null)
                return;
            for (int i = 0; i < pref.length; i++)
                prefixes.addElement(pref[i]);
        }

        public boolean acceptSection(Section s) {
            if (prefixes.size() == 0)
                return true;
            for (int i = 0; i < prefixes.size(); i++) {
                // The length test is implied by startsWith, so a section named exactly as a
                // prefix, such as "Domain.", is accepted.
                if (s.getName().length() >= ((String) prefixes.elementAt(i))
                        .length()
                        && s.getName().startsWith(
                                (String) prefixes.elementAt(i)))
                    return true;
            }
            return false;
        }

        /**
         * Properties are never filtered; only sections decide what is selected.
         */
        public boolean acceptProperty(Section s, Property p) {
            return true;
        }
    } 

}
