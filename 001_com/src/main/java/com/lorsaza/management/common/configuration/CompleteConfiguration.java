package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Interface of a configuration.
 *  
 */
public interface CompleteConfiguration {
	/**
	 * Section-based configuration store: sections hold named string properties, with typed
	 * getters, filters and error and warning lists.
	 */
	public Properties getSection(String sectionName);

	/**
	 * Same lookup as getSection but returns the section object instead of a Properties copy.
	 */
	public CompleteConfFile.Section getSection1(String sectionName);
	public boolean addSection(String sectionName);
	public boolean addSection(String sectionName, Properties properties);
	public boolean addSection(String sectionName, CompleteConfFile.Property[] properties, String[] values);
	public boolean removeSection(String sectionName);

	public boolean removeProperty(String section, String key);
	

	public Enumeration getSectionEnumeration();

	public Enumeration getFileOrderSectionsEnumeration();

	public CompleteConfFile.Section[] getSections();
	
	/**
	 * Returns every value stored for the key, for keys that may repeat.
	 */
	public Vector getPropertyList(String section, String key);
	
	public String[] getPropertyArray(String section, String key, String[] values);
	
	public void setPropertyList(String section, String key, Vector properties);
	
	public CompleteConfFile.Property[] getProperties(String section);

	public String getProperty(String section, String key);

	
	/**
	 * Returns defaultValue when the key is absent.
	 */
	public String getProperty(String section, String key, String defaultValue);

	public void setProperty(String section, String key, String value);
	
	public void setProperty(String section, String key, int value);
	
	public void setProperty(String section, String key, boolean flag);
	
	public void setProperty(String section, String key, long value);
	
	/**
	 * The comment lines are stored with the property.
	 */
	public void setProperty(String section, String key, String value, String[] comment);

	/**
	 * The typed getters return defaultValue when the key is missing or cannot be read as that
	 * type.
	 */
	public String getStringParam(String section, String key, String defaultValue);
	public int getIntParam(String section, String key, int defaultValue);
	public long getLongParam(String section, String key, long defaultValue);
	public float getFloatParam(String section, String key, float defaultValue);
	public boolean getBooleanParam(String section, String key, boolean defaultValue);
	public boolean hasKey(String section, String key);
	/**
	 * Adds the value only as a default for the key; the boolean reports whether it was added.
	 */
	public boolean addDefault(String section, String key, String value);

	/**
	 * The filter decides which sections or properties are returned.
	 */
	public CompleteConfFile.Section[] getSections(CompleteConfFile.Filter filter);
	public CompleteConfFile.Property[] getProperties(CompleteConfFile.Filter filter);
	public CompleteConfFile.Property[] getProperties(CompleteConfFile.Section section, CompleteConfFile.Filter filter);

	/**
	 * Errors and warnings collect messages, for example from override when a section did not exist
	 * before.
	 */
	public int getNumberOfErrors();
	public String[] getErrors();
	public void resetErrorList();
	public void addError(String error);
	public void addErrors(String[] errors);
	public int getNumberOfWarnings();
	public String[] getWarnings();
	public void resetWarningList();
	public void addWarning(String warning);
	public void addWarnings(String[] warnings);
	
	/**
	 * System property keys are available during during object configuration.
	 * 
	 * <PRE>
	 * 	section_name has to match the pattern [system_property_<SYSTEM_PROPERTY_NAME>] 
	 *  SYSTEM_PROPERTY_NAME has to match either a standard JVM or a user declared property 
	 *  The value of the system proeprty may be of any type: Object, String, int, boolean, etc.
	 * </PRE>
	 * 
	 * @param override if values may be overridden by system properties
	 */
	void setOverrideValuesBySystemProperties(boolean override);
	
	/**
	 * Indicates that values are permitted to be overriden by system properties during the runtime. 
	 * May be changed by setOverrideValuesBySystemProperties method
	 * 
	 * @return if the value is overriden by the system property
	 */
	boolean areValuesOverriddenBySystemProperties();
	
	/**
	 * Prints out this configuration in the user-friendly format
	 * @return the printable form of this configuration
	 */
	public String toPrintableString();
	
	
	/**
	 * Load default configuration and check if the file with fileName exists.
	 * In the later case parse and override all the sections defined in fileName 
	 * 
	 * @param fileName full qualified file name to be parsed 
	 * @return The CompleteConfiguration currently overriden (or the just loaded default one)
	 * @throws Exception
	 */
	public CompleteConfiguration override(String fileName) throws Exception;
	
	/**
	 * Override this CompleteConfiguration with all sections in the provided cfg.
	 * It overrides (i.e. first it clears all properties and then configure just parsed ones)
	 * the section of this configuration by the section of the cfg with the same name.
	 * If the section doesn't exist it puts the new section and set its property. 
	 * An error is added to the error list in such a case 
	 * @param cfg CompleteConfiguration to override this one
	 * @return CompleteConfiguration which were used to override this configuration
	 */
	public CompleteConfiguration override(CompleteConfiguration cfg);
	
	/**
	 * Override data in this CompleteConfiguration by the contents of the <code>configuration</code>
	 * All sections from the <code>configuration</code> before removed and then replaced by the content of the sections 
	 * @param configuration CompleteConfiguration to override existing sections
	 */
	public void overrideExistingSections(CompleteConfiguration configuration);
}
