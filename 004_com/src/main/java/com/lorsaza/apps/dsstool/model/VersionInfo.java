/*
 * Reads a properties file of version-scoped settings and answers lookups for one product version.
 * A key may start with numeric version segments, as in 2.1.encryption; init splits each key into
 * those numbers and its bare name, then sorts by name and then version. get builds a probe from
 * the instance's version and takes the nearest entry at or below it with the same name, or else
 * uses built-in defaults.
 */
package com.lorsaza.apps.dsstool.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class VersionInfo {
	public static final String KEY_SUPPORT_SUBSTRING_SEARCH = "supportSubstringSearch"; //$NON-NLS-1$
	public static final String KEY_ENCODESTRING = "encodestring"; //$NON-NLS-1$
	public static final String KEY_ENCRYPTION = "encryption"; //$NON-NLS-1$
	public static final String KEY_APPVERSIONS = "appversions"; //$NON-NLS-1$
	public static final String KEY_TEMPLATES = "templates"; //$NON-NLS-1$
	public static final String KEY_SPLIT_FLOW_MODE_SUPPORTED = "splitFlowModeSupported"; //$NON-NLS-1$

	private static final String VERSION_INFO_FILE = "version.info";

	private static List supportedVersions;

	private static List availableTemplates;

	private static Properties infoProperties;

	/**
	 * list of parsed versionInfo
	 */
	private static List verProperties;
	/**
	 * comparator for VersionProperty. Compare key and subVer.
	 */
	private static Comparator verPropertyComparator;

	private static Properties defaults;

	private String version;

	private int[] verNums;

	private static class VersionProperty {
		String key;
		String value;
		int[] subVerNumbers;
	}

	/**
	 * Climbs to the enclosing DSScript; if the chain ends without one, element becomes null and
	 * the next getParent call throws NullPointerException.
	 */
	public static VersionInfo getVersionInfo(ITreeElement element) {
		while (!(element instanceof DSScript)) {
			element = element.getParent();
		}

		return ((DSScript) element).getVersionInfo();
	}

	static Properties getDefaults() {
		if (defaults != null)
			return defaults;

		Properties defaults = new Properties();

		defaults.put("editor.isdevelopermode", "false"); //$NON-NLS-1$
		defaults.put("encryption", "false"); //$NON-NLS-1$
		defaults.put("encodestring", "false"); //$NON-NLS-1$
		defaults.put("supportSubstringSearch", "false"); //$NON-NLS-1$
		defaults.put("splitFlowModeSupported", "false"); //$NON-NLS-1$

		return defaults;
	}

	public static List getSupportedVersions() {
		if (supportedVersions == null) {
			// Cached after the first call; without an appversions key, split runs on null and
			// throws NullPointerException.
			String csString = (String) getInfoProperties().get(KEY_APPVERSIONS);
			supportedVersions = Arrays.asList(csString.split(","));
		}
		return supportedVersions;
	}

	public static List getAvailableTemplates() {
		if (availableTemplates == null) {
			String csString = (String) getInfoProperties().get(KEY_TEMPLATES);
			availableTemplates = Arrays.asList(csString.split(","));
		}
		return availableTemplates;
	}

	public static Properties getInfoProperties() {
		if (infoProperties == null) {
			infoProperties = loadInfoFile();
		}

		return infoProperties;
	}

	/**
	 * Prefers version.info in the working directory over the class resource; if neither exists,
	 * load receives null and throws NullPointerException.
	 */
	protected static Properties loadInfoFile() {

		try {
			String root = System.getProperty("user.dir");
			InputStream in = null;
			if (root != null && root.length() > 0) {
				File infoFile = new File(root + File.separator
						+ VERSION_INFO_FILE);
				if (infoFile.exists())
					in = new FileInputStream(infoFile);
			}
			if (in == null) {
				in = VersionInfo.class.getResourceAsStream(VERSION_INFO_FILE);
			}
			// Defaults are chained, not copied, so getProperty sees them but the keys() loop in
			// init does not.
			Properties properties = new Properties(getDefaults());
			properties.load(in);
			return properties;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void init() {
		verProperties = new ArrayList();
		Properties allProp = getInfoProperties();
		for (Enumeration propEnum = allProp.keys(); propEnum.hasMoreElements();) {
			String key = (String) propEnum.nextElement();
			VersionProperty prop = createVerProperty(key, allProp
					.getProperty(key));
			verProperties.add(prop);
		}
		Collections.sort(verProperties, getVerPropertyComparator());
	}

	private static VersionProperty createVerProperty(String key, String value) {
		VersionProperty prop = new VersionProperty();

		prop.value = value;
		parseVersionString(prop, key);

		return prop;
	}

	private static VersionProperty createVerProperty(int[] verNums, String key,
			String value) {
		VersionProperty prop = new VersionProperty();

		prop.value = value;
		prop.subVerNumbers = verNums;
		prop.key = key;

		return prop;
	}

	public static VersionInfo create(String version) {
		return new VersionInfo(version);
	}

	/**
	 * Returns the value of the exact match, or else of the nearest smaller entry with the same
	 * name. Example: with entries encryption[1] and encryption[2,0], the probe encryption[1,5] is
	 * missing, so binarySearch returns -2, idx becomes 0 and encryption[1]'s value is used.
	 */
	protected static Object findValue(VersionProperty prop) {

		List versionProperties = getVersionProperties();

		int idx = Collections.binarySearch(versionProperties, prop,
				getVerPropertyComparator());
		if (idx >= 0) {
			return ((VersionProperty) versionProperties.get(idx)).value;
		} else if (idx < 0) {
			// binarySearch gave -(insertionPoint) - 1, so this is insertionPoint - 1: the largest
			// entry sorting below the probe, or -1 when the probe sorts first.
			idx = -idx - 2;
		}
		if (idx < 0) {
			return null;
		} else {
			VersionProperty biggestSmallerProp = (VersionProperty) versionProperties
					.get(idx);

			// The entry just below may belong to an alphabetically earlier name, in which case no
			// entry covers this version and the lookup misses.
			if (biggestSmallerProp.key.equalsIgnoreCase(prop.key)) {
				return biggestSmallerProp.value;
			} else {
				return null;
			}
		}
	}

	/**
	 * Compares segment by segment; when one array is a prefix of the other, the shorter sorts
	 * first, so [] < [2] < [2,0] < [2,1].
	 */
	private static Comparator createVersionComparator() {
		return new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int[] ver0 = (int[]) o1;
				int[] ver1 = (int[]) o2;
				for (int i = 0; i < ver0.length && i < ver1.length; i++) {
					int c = ver0[i] - ver1[i];
					if (c != 0)
						return c;
				}
				return ver0.length == ver1.length ? 0 : ver0.length - ver1.length;
			}
		};
	}

	private static Comparator createVersionPropertyComparator() {
		return new Comparator() {
			Comparator verNumComparator = createVersionComparator();

			@Override
			public int compare(Object o1, Object o2) {
				VersionProperty prop1 = (VersionProperty) o1;
				VersionProperty prop2 = (VersionProperty) o2;

				int cKey = prop1.key.compareTo(prop2.key);
				if (cKey == 0)
					return verNumComparator.compare(prop1.subVerNumbers,
							prop2.subVerNumbers);
				else
					return cKey;
			}
		};
	}

	/**
	 * Leading all-digit segments become the version numbers, and the rest, rejoined with dots,
	 * becomes the bare key: 2.1.encryption gives [2,1] and encryption. A key made only of digits,
	 * such as 3, leaves key empty, and substring(1) throws StringIndexOutOfBoundsException.
	 */
	private static void parseVersionString(VersionProperty prop, String fullKey) {
		String[] subVerStrings = fullKey.split("\\.");
		int[] subVerNums = new int[subVerStrings.length];
		int i;
		for (i = 0; i < subVerStrings.length && isInt(subVerStrings[i]); i++) {
			subVerNums[i] = Integer.parseInt(subVerStrings[i]);
		}
		int[] verNums = new int[i];
		System.arraycopy(subVerNums, 0, verNums, 0, i);
		prop.subVerNumbers = verNums;

		String key = "";
		for (; i < subVerStrings.length; i++) {
			key += "." + subVerStrings[i];
		}
		prop.key = key.substring(1);// trim leading ".";
	}

	private static boolean isInt(String s) {
		return s.matches("^\\d+$");
	}

	private static Comparator getVerPropertyComparator() {
		if (verPropertyComparator == null) {
			verPropertyComparator = createVersionPropertyComparator();
		}
		return verPropertyComparator;
	}

	protected static List getVersionProperties() {

		if (verProperties == null) {
			init();
		}

		return verProperties;
	}

	public String getVersionString() {
		return version;
	}

	protected VersionInfo(String version) {
		this.version = version;
		verNums = parseVersionString(version);
	}

	/**
	 * Unlike the static overload, the array keeps one slot per segment and stops filling at the
	 * first non-numeric segment, so 2.1 gives [2,1] but 2.x gives [2,0], which is then looked up
	 * as version 2.0.
	 */
	private int[] parseVersionString(String version) {
		String[] subVerStrings = version.split("\\.");
		int[] subVerNums = new int[subVerStrings.length];
		for (int i = 0; i < subVerStrings.length && isInt(subVerStrings[i]); i++) {
			subVerNums[i] = Integer.parseInt(subVerStrings[i]);
		}
		return subVerNums;
	}

	public boolean getBooleanValue(String key) {

		// Boolean.valueOf yields true only for case-insensitive "true"; a key found nowhere gives
		// null and so false.
		return Boolean.valueOf(getStringValue(key)).booleanValue();
	}

	public String getStringValue(String key) {
		return (String) get(key);
	}

	public Object get(String key) {
		VersionProperty verProp = createVerProperty(verNums, key, null);
		Object value = findValue(verProp);

		if (value == null) {
			return getDefaults().getProperty(key);
		} else
			return value;
	}

	/**
	 * Read straight from the loaded file and its chained defaults, not through the versioned
	 * lookup, so a version-prefixed key has no effect here.
	 */
	public static boolean isDeveloperMode() {
		return Boolean.valueOf(
				VersionInfo.getInfoProperties().getProperty(
						"editor.isdevelopermode")).booleanValue();
	}
}
