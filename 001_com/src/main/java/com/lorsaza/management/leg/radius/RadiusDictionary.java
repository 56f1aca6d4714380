/*
 * Loads 'Radius.Field.' sections of a configuration file into a map from attribute name to
 * RadiusFieldAttribute, and checks such files without loading them. init() passes the default file
 * name to init(String), which loads the file through LegUtils and hands it to
 * init(CompleteConfFile); that method clears the map, then parses each section's type and
 * attribute code into a DbAttribute, either plain or vendor-specific. validateDictionary checks
 * every field section, while validateFieldSectionForSection checks only named fields. Both gather
 * every problem into one ValidationResult instead of stopping at the first. getAttribute reads the
 * map that the last init filled.
 */
package com.lorsaza.management.leg.radius;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.radiusproxy.database.DbAttribute;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 *
 * This class maps attribute names used internally (subscriber names or other
 * names such as RadiusIp) to their attribute codes used by the RADIUS client to
 * retrieve attributes. In the current implementation, it will be loaded from a
 * configuration file with 'Radius.Field' sections, such as:
 *
 * <code>[Radius.Field.IP]
 *radius_attribute_type=ip_address
 *radius_attribute=8
 *
 *[Radius.Field.RadiusServerIP]
 *radius_attribute_type=ip_address
 *radius_attribute=26(3561;104)
 * </code>
 *
 * It can be dynamically changed.
 *
 */

public class RadiusDictionary {
	// Name of the default dictionary file - should be put in config dir
	public final static String DEFAULT_RADIUS_DICTIONARY_FILE_NAME = "radius_dictionary.cfg";
	/**
	 * Keys read inside each field section: the attribute code or VSA form, and its type name.
	 */
	private static final String ATTRIBUTE_LABEL = "radius_attribute";
	private static final String ATTRIBUTE_TYPE_LABEL = "radius_attribute_type";
	public final static String FIELD_SECTION_PREFIX = "Radius.Field.";
	public final static int ATTRIBUTE_TYPE_INTEGER = 1,
			ATTRIBUTE_TYPE_STRING = 2;
	/**
	 * Values starting with this prefix use the form 26(<vendor>;<sub>), e.g. "26(3561;104)" gives
	 * vendor 3561 and sub-attribute 104.
	 */
	public final static String VSA_ATTRIBUTE_PREFIX = "26(";
	public final static int VSA_ATTRIBUTE = 26; /* Vendor Specific */
	public final static char VSA_SEPARATOR = ';';

	/**
	 * Upper bound for a plain attribute code or a VSA sub-attribute; validation accepts -1 through
	 * 255.
	 */
	public final static int MAX_VALUE_OF_ATTRIBUTE_ID = 255;

	private static Category logcat = Category.getInstance(RadiusDictionary.class);

	/**
	 * Keyed by the section name with FIELD_SECTION_PREFIX removed; its contents are replaced as a
	 * whole on each init(CompleteConfFile).
	 */
	HashMap dictionary = null;

	public RadiusDictionary() {
		dictionary = new HashMap();

	}

	public void clear() {
		dictionary.clear();

	}

	/**
	 * Names that have no entry give null; callers must handle that.
	 */
	public RadiusFieldAttribute getAttribute(String attributeName) {
		if (dictionary.get(attributeName) != null)
			return (RadiusFieldAttribute) dictionary.get(attributeName);
		return null;
	}

	/**
	 * Checks only sections named Radius.Field.<name> for names in fieldNames. A missing type falls
	 * back to defaultType here, whereas validateDictionary reports it as an error. Each problem
	 * adds a message and sets FAILURE, and checking goes on through all sections.
	 */
	public ValidationResult validateFieldSectionForSection(
			String _dictionaryName, List fieldNames, String defaultType) {
		ValidationResult vr = new ValidationResult();
		CompleteConfFile dictionaryFile = null;
		try {
			// If loading fails, the exception message becomes the only error and no section is
			// checked.
			dictionaryFile = LegUtils.loadConfigFile(_dictionaryName, true);
		} catch (IllegalArgumentException ex) {
			vr.addError(ex.getMessage());
			vr.setResult("FAILURE");
			return vr;
		}

		CompleteConfFile.Section[] sections = dictionaryFile
				.getSections(new FieldsSuscriberAttributesSectionsFilter(
						fieldNames));

		for (int i = 0; i < sections.length; i++) {
			// Prefix is Radius.Field.
			String secName = sections[i].getName();
			// The filter only passes names in the accept list, so this is never null; it is empty
			// only for a section named exactly "Radius.Field.".
			String attributeName = secName.substring(FIELD_SECTION_PREFIX
					.length());
			if (attributeName == null || attributeName.length() == 0) {
				vr.addError("Attribute name cannot be empty");
				vr.setResult("FAILURE");
			}
			String radiusAttributeType = dictionaryFile.getStringParam(
					secName, ATTRIBUTE_TYPE_LABEL, defaultType);
			if (radiusAttributeType == null
					|| radiusAttributeType.length() == 0) {
				vr.addError("Attribute type in section " + secName
						+ " cannot be empty");
				vr.setResult("FAILURE");

			} else if (!radiusAttributeType.equalsIgnoreCase("string")
					&& !radiusAttributeType.equalsIgnoreCase("binary")
					&& !radiusAttributeType.equalsIgnoreCase("ip_address")
					&& !radiusAttributeType.equalsIgnoreCase("integer")) {
				vr.addError("Invalid attribute type in section " + secName
						+ ": " + radiusAttributeType);
				vr.setResult("FAILURE");

			}

			String radiusAttribute = dictionaryFile.getStringParam(secName,
					ATTRIBUTE_LABEL, null);
			if (radiusAttribute == null || radiusAttribute.length() == 0) {
				vr.addError("Attribute value in section " + secName
						+ " cannot be empty");
				vr.setResult("FAILURE");

			} else if (radiusAttribute.startsWith(VSA_ATTRIBUTE_PREFIX)) {
				// For "26(3561;104)" sepIndex is 7, vendorId is substring(3,7) = "3561" and the
				// sub-attribute is substring(8,11) = "104"; the last character is dropped as the
				// closing parenthesis.
				int sepIndex = radiusAttribute.indexOf(VSA_SEPARATOR);
				if (sepIndex == -1) {
					vr.addError("Invalid VSA format in section "
							+ secName
							+ " - should be 26(<Vendor ID>;<Sub-Attribute>)");
					vr.setResult("FAILURE");

				} else {
					String vendorId = radiusAttribute.substring(
							VSA_ATTRIBUTE_PREFIX.length(), sepIndex).trim();
					String subAttrribute = radiusAttribute.substring(
							sepIndex + 1, radiusAttribute.length() - 1).trim();
					try {
						// The vendor id is only parsed to prove it is a number; no range is
						// enforced on it.
						Integer.valueOf(vendorId);
					} catch (Exception ex) {
						vr.addError("Attribute value in section " + secName
								+ " is not a valid number: " + vendorId);

						vr.setResult("FAILURE");

					}
					try {
						int subAttribute = Integer.valueOf(subAttrribute);
						// Out-of-range values such as 256 or -2 are reported, and parse failures
						// are reported as non-numeric.
						if ((subAttribute < -1)
								|| (subAttribute > MAX_VALUE_OF_ATTRIBUTE_ID)) {
							vr.addError("Error " + subAttrribute
									+ " value for " + " is out of bounds (-1 - "
									+ MAX_VALUE_OF_ATTRIBUTE_ID
									+ ") in section " + secName);
							vr.setResult("FAILURE");

						}
					} catch (Exception ex) {
						vr.addError("Attribute value in section " + secName
								+ " is not a valid number: " + subAttrribute);
						vr.setResult("FAILURE");

					}

				}
			} else {
				try {
					int subAttribute = Integer.valueOf(radiusAttribute);
					if ((subAttribute < -1)
							|| (subAttribute > MAX_VALUE_OF_ATTRIBUTE_ID)) {
						vr.addError("Error " + radiusAttribute + " value for "
								+ " is out of bounds (-1 - "
								+ MAX_VALUE_OF_ATTRIBUTE_ID + ") in section "
								+ secName);
						vr.setResult("FAILURE");

					}
				} catch (Exception ex) {
					vr.addError("Attribute value in section " + secName
							+ " is not a valid number: " + radiusAttribute);
					vr.setResult("FAILURE");

				}
			}
		}
		return vr;
	}

	/**
	 * Checks every section whose name starts with FIELD_SECTION_PREFIX, and here a missing
	 * radius_attribute_type is an error because no default applies. Otherwise it applies the same
	 * rules as validateFieldSectionForSection.
	 */
	public ValidationResult validateDictionary(String _dictionaryName) {
		ValidationResult vr = new ValidationResult();
		CompleteConfFile dictionaryFile = null;
		try {
			dictionaryFile = LegUtils.loadConfigFile(_dictionaryName, true);
		} catch (IllegalArgumentException ex) {
			vr.addError(ex.getMessage());
			vr.setResult("FAILURE");
			return vr;
		}

		CompleteConfFile.Section[] sections = dictionaryFile
				.getSections(new FieldsSectionsFilter());

		for (int i = 0; i < sections.length; i++) {
			// Prefix is Radius.Field.
			String sectionName = sections[i].getName();
			String attributeName = sectionName.substring(FIELD_SECTION_PREFIX
					.length());
			if (attributeName == null || attributeName.length() == 0) {
				vr.addError("Attribute name cannot be empty");
				vr.setResult("FAILURE");
			}
			String radiusAttributeType = dictionaryFile.getStringParam(
					sectionName, ATTRIBUTE_TYPE_LABEL, null);
			if (radiusAttributeType == null
					|| radiusAttributeType.length() == 0) {
				vr.addError("Attribute type in section " + sectionName
						+ " cannot be empty");
				vr.setResult("FAILURE");

			} else if (!radiusAttributeType.equalsIgnoreCase("string")
					&& !radiusAttributeType.equalsIgnoreCase("binary")
					&& !radiusAttributeType.equalsIgnoreCase("ip_address")
					&& !radiusAttributeType.equalsIgnoreCase("integer")) {
				vr.addError("Invalid attribute type in section " + sectionName
						+ ": " + radiusAttributeType);
				vr.setResult("FAILURE");

			}

			String radiusAttribute = dictionaryFile.getStringParam(sectionName,
					ATTRIBUTE_LABEL, null);
			if (radiusAttribute == null || radiusAttribute.length() == 0) {
				vr.addError("Attribute value in section " + sectionName
						+ " cannot be empty");
				vr.setResult("FAILURE");

			} else if (radiusAttribute.startsWith(VSA_ATTRIBUTE_PREFIX)) {
				int sepIndex = radiusAttribute.indexOf(VSA_SEPARATOR);
				if (sepIndex == -1) {
					vr.addError("Invalid VSA format in section "
							+ sectionName
							+ " - should be 26(<Vendor ID>;<Sub-Attribute>)");
					vr.setResult("FAILURE");

				} else {
					String vendorId = radiusAttribute.substring(
							VSA_ATTRIBUTE_PREFIX.length(), sepIndex).trim();
					String subAttrribute = radiusAttribute.substring(
							sepIndex + 1, radiusAttribute.length() - 1).trim();
					try {
						Integer.valueOf(vendorId);
					} catch (Exception ex) {
						vr.addError("Attribute value in section " + sectionName
								+ " is not a valid number: " + vendorId);

						vr.setResult("FAILURE");

					}
					try {
						int subAttribute = Integer.valueOf(subAttrribute);
						if ((subAttribute < -1)
								|| (subAttribute > MAX_VALUE_OF_ATTRIBUTE_ID)) {
							vr.addError("Error " + subAttrribute
									+ " value for " + " is out of bounds (-1 - "
									+ MAX_VALUE_OF_ATTRIBUTE_ID
									+ ") in section " + sectionName);
							vr.setResult("FAILURE");

						}
					} catch (Exception ex) {
						vr.addError("Attribute value in section " + sectionName
								+ " is not a valid number: " + subAttrribute);
						vr.setResult("FAILURE");

					}

				}
			} else {
				try {
					int subAttribute = Integer.valueOf(radiusAttribute);
					if ((subAttribute < -1)
							|| (subAttribute > MAX_VALUE_OF_ATTRIBUTE_ID)) {
						vr.addError("Error " + radiusAttribute + " value for "
								+ " is out of bounds (-1 - "
								+ MAX_VALUE_OF_ATTRIBUTE_ID + ") in section "
								+ sectionName);
						vr.setResult("FAILURE");

					}
				} catch (Exception ex) {
					vr.addError("Attribute value in section " + sectionName
							+ " is not a valid number: " + radiusAttribute);
					vr.setResult("FAILURE");

				}
			}
		}
		return vr;
	}

	/**
	 * Reads the dictionary from DEFAULT_RADIUS_DICTIONARY_FILE_NAME.
	 */
	public void init() {
		init(DEFAULT_RADIUS_DICTIONARY_FILE_NAME);

	}

	/**
	 * If the file cannot be loaded, the failure is logged to UserLog and the method returns before
	 * clear(), so the map keeps the entries from the previous load.
	 */
	public void init(String _dictionaryName) {
		CompleteConfFile dictionaryFile = null;
		try {
			dictionaryFile = LegUtils.loadConfigFile(_dictionaryName, true);
		} catch (IllegalArgumentException ex) {
			UserLog.error("RADIUS RDR", "Failed to load RADIUS Dictionary from "
					+ _dictionaryName);
			return;
		}
		init(dictionaryFile);
	}

	/**
	 * Clearing first means sections deleted from the file also disappear from the map on reload.
	 */
	public void init(CompleteConfFile dictionaryFile) {
		CompleteConfFile.Section[] sections = dictionaryFile
				.getSections(new FieldsSectionsFilter());
		DbAttribute dbAttr = null;
		RadiusFieldAttribute attr = null;

		// Clean-up the dictionary first
		this.clear();

		for (int i = 0; i < sections.length; i++) {
			String sectionName = sections[i].getName();
			String attrName = sectionName.substring(FIELD_SECTION_PREFIX
					.length());

			try {
				// Get the attribute RADIUS field type
				String radiusAttributeType = dictionaryFile.getStringParam(
						sectionName, ATTRIBUTE_TYPE_LABEL, "string");
				// Default case: string (3); integer = 1, ip_address = 2,
				// binary = 4
				int attributeType = 3;

				// Any type name not matched below keeps code 3, the same code as "string", with no
				// warning.
				if (radiusAttributeType.equalsIgnoreCase("integer"))
					attributeType = 1;
				else if (radiusAttributeType.equalsIgnoreCase("binary"))
					attributeType = 4;
				else if (radiusAttributeType.equalsIgnoreCase("string"))
					attributeType = 3;
				else if (radiusAttributeType.equalsIgnoreCase("ip_address"))
					attributeType = 2;

				// Get the attribute RADIUS reference
				String radiusAttribute = dictionaryFile.getStringParam(
						sectionName, ATTRIBUTE_LABEL, null);
				// A section without an attribute code is skipped with a warning and is not stored.
				if (radiusAttribute == null || radiusAttribute.length() == 0) {
					// The attribute name will be ignored
					logcat.warn("Skipping " + sectionName
							+ " section - missing RADIUS attribute");
				} else {
					if (radiusAttribute.startsWith(VSA_ATTRIBUTE_PREFIX)) {
						int sepIndex = radiusAttribute.indexOf(VSA_SEPARATOR);
						// If the value has no ';', sepIndex is -1 and substring throws; the catch
						// below logs the error and that section is skipped.
						String vendorId = radiusAttribute.substring(
								VSA_ATTRIBUTE_PREFIX.length(), sepIndex).trim();
						String subAttrribute = radiusAttribute.substring(
								sepIndex + 1, radiusAttribute.length() - 1)
								.trim();

						// Vendor-specific attributes are stored as attribute 26 with the
						// sub-attribute, and the vendor id is set separately.
						dbAttr = new DbAttribute(VSA_ATTRIBUTE, Integer
								.valueOf(subAttrribute).intValue());
						dbAttr.setVendorId(Integer.valueOf(vendorId));
					} else {
						dbAttr = new DbAttribute(Integer.valueOf(
								radiusAttribute).intValue());
					}
					attr = new RadiusFieldAttribute(attrName, dbAttr,
							attributeType);

					logcat.info("Found " + attrName
							+ " in the dictionary (set type to "
							+ attributeType + ")");
					dictionary.put(attrName, attr);
				}
			} catch (Exception ex) {
				logcat.error("Error loading '" + attrName + "' configuration");
			}
		}
	}

	/**
	 * Returns the live map, so changes through it alter the lookups that getAttribute sees.
	 */
	HashMap getAttributes() {
		return dictionary;
	}

	/**
	 * Accepts every section whose name begins with FIELD_SECTION_PREFIX, the bare prefix included,
	 * and keeps all of its properties.
	 */
	class FieldsSectionsFilter implements CompleteConfFile.Filter {
		public boolean acceptSection(CompleteConfFile.Section s) {
			if (s.getName().length() < FIELD_SECTION_PREFIX.length()) {
				return false;
			}
			if (!s.getName().startsWith(FIELD_SECTION_PREFIX)) {
				return false;
			}
			return true;
		}

		public boolean acceptProperty(CompleteConfFile.Section s,
				CompleteConfFile.Property p) {
			return true;
		}
	}

	/**
	 * Accepts only sections whose full name equals FIELD_SECTION_PREFIX plus one of the given
	 * field names. An empty list accepts no section.
	 */
	class FieldsSuscriberAttributesSectionsFilter implements
			CompleteConfFile.Filter {
		List acceptList = new ArrayList();

		FieldsSuscriberAttributesSectionsFilter(List fieldNames) {
			for (int i = 0; i < fieldNames.size(); i++) {
				// Each name is prefixed once here, so acceptSection can use a plain contains
				// lookup on the full section name.
				acceptList.add(FIELD_SECTION_PREFIX + fieldNames.get(i));
			}
		}

		public boolean acceptSection(CompleteConfFile.Section s) {

			if (!acceptList.contains(s.getName())) {
				return false;
			}
			return true;
		}

		public boolean acceptProperty(CompleteConfFile.Section s,
				CompleteConfFile.Property p) {
			return true;
		}
	}

}
