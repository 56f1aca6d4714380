package com.lorsaza.management.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A configuration file of sections, each holding "name = value" properties, that keeps the file
 * order of sections and properties and the "#" comment lines above them, so a file read and
 * written again keeps its layout. Lines it cannot read are collected as errors; callers may add
 * their own errors and warnings.
 *
 * <PRE>
 * # comment of the section
 * [Section Name]
 * # comment of the property
 * name = value1,value2
 * </PRE>
 */
public class CompleteConfFile implements Serializable {

	private static final long serialVersionUID = 3517624406352731855L;

	/** Prefix of a section whose values come from the system property named by the rest. */
	public static final String SYSTEM_PROPERTY_SECTION_PREFIX = "system_property_";

	private static final String COMMENT_PREFIX = "#";

	private List sections = new ArrayList();

	/** Comment lines after the last property of the file. */
	private String[] trailingComments = new String[0];

	private List errors = new ArrayList();

	private List warnings = new ArrayList();

	protected boolean overrideValuesBySystemProperties = false;

	/**
	 * Decides which sections and properties the filtered getters return.
	 */
	public interface Filter {
		boolean acceptSection(Section section);

		boolean acceptProperty(Section section, Property property);
	}

	/**
	 * One "name = value" line with the comment lines above it.
	 */
	public static class Property implements Serializable {

		private static final long serialVersionUID = -2829457206473190421L;

		private String name;

		private String value;

		private String[] comments;

		public Property(String name, String value, String[] comments) {
			this.name = name;
			this.value = value;
			this.comments = comments != null ? comments : new String[0];
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String[] getComments() {
			return comments;
		}

		/**
		 * The value split at commas, each field trimmed: "a, b,c" gives [a, b, c].
		 */
		public Vector translateValueToCommandDelemitedFields() {
			Vector fields = new Vector();
			if (value == null)
				return fields;
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens())
				fields.addElement(st.nextToken().trim());
			return fields;
		}

		public String toString() {
			return name + " = " + value;
		}
	}

	/**
	 * A "[name]" header with its properties in file order and the comment lines above it.
	 */
	public static class Section implements Serializable {

		private static final long serialVersionUID = 6070785127302960562L;

		private String name;

		private String[] comments;

		private List properties = new ArrayList();

		public Section(String name, String[] comments) {
			this.name = name;
			this.comments = comments != null ? comments : new String[0];
		}

		public String getName() {
			return name;
		}

		public String[] getComments() {
			return comments;
		}

		public Property[] getProperties() {
			return (Property[]) properties.toArray(new Property[properties.size()]);
		}

		/**
		 * The properties of this section that the filter accepts; a null filter accepts all.
		 */
		public Property[] getProperties(Filter filter) {
			List res = new ArrayList();
			for (Iterator i = properties.iterator(); i.hasNext();) {
				Property p = (Property) i.next();
				if (filter == null || filter.acceptProperty(this, p))
					res.add(p);
			}
			return (Property[]) res.toArray(new Property[res.size()]);
		}

		/**
		 * The first property of that name, or null.
		 */
		public Property getProperty(String name) {
			for (Iterator i = properties.iterator(); i.hasNext();) {
				Property p = (Property) i.next();
				if (p.getName().equals(name))
					return p;
			}
			return null;
		}

		/**
		 * The comma separated fields of every property of that name, or null when it has none.
		 */
		public Vector getPropertyList(String name) {
			Vector list = null;
			for (Iterator i = properties.iterator(); i.hasNext();) {
				Property p = (Property) i.next();
				if (p.getName().equals(name)) {
					if (list == null)
						list = new Vector();
					list.addAll(p.translateValueToCommandDelemitedFields());
				}
			}
			return list;
		}

		void setProperty(String name, String value, String[] comments) {
			Property p = getProperty(name);
			if (p == null) {
				properties.add(new Property(name, value, comments));
			} else {
				p.setValue(value);
				if (comments != null)
					p.comments = comments;
			}
		}

		void addProperty(Property p) {
			properties.add(p);
		}

		boolean removeProperty(String name) {
			boolean removed = false;
			for (Iterator i = properties.iterator(); i.hasNext();) {
				if (((Property) i.next()).getName().equals(name)) {
					i.remove();
					removed = true;
				}
			}
			return removed;
		}

		public String toString() {
			return "[" + name + "]";
		}
	}

	public CompleteConfFile() {
	}

	// ---------------------------------------------------------------- reading and writing

	public void readConfFile(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			readConfFile(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Adds the sections of the stream to this file; a section already here gets the properties of
	 * the stream on top of its own: a name the stream holds replaces the values an earlier read left.
	 */
	public void readConfFile(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		List comments = new ArrayList();
		Section current = null;
		String line;
		int lineNumber = 0;
		Set read = new HashSet();
		while ((line = br.readLine()) != null) {
			lineNumber++;
			String trimmed = line.trim();
			if (trimmed.length() == 0)
				continue;
			if (trimmed.startsWith(COMMENT_PREFIX)) {
				comments.add(trimmed);
				continue;
			}
			String[] commentArray = (String[]) comments.toArray(new String[comments.size()]);
			comments.clear();
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				String name = trimmed.substring(1, trimmed.length() - 1).trim();
				current = getSection1(name);
				if (current == null) {
					current = new Section(name, commentArray);
					sections.add(current);
				}
				continue;
			}
			int eq = trimmed.indexOf('=');
			if (current == null) {
				addError("Line " + lineNumber + " is outside any section: " + trimmed);
			} else if (eq <= 0) {
				addError("Line " + lineNumber + " in section [" + current.getName()
						+ "] is not of the form name = value: " + trimmed);
			} else {
				String name = trimmed.substring(0, eq).trim();
				if (read.add(current.getName() + "\n" + name))
					current.removeProperty(name);
				current.addProperty(new Property(name, trimmed.substring(eq + 1).trim(), commentArray));
			}
		}
		trailingComments = (String[]) comments.toArray(new String[comments.size()]);
	}

	public void writeConfFile(String fileName) throws IOException {
		OutputStream out = new FileOutputStream(fileName);
		try {
			writeConfFile(out);
		} finally {
			out.close();
		}
	}

	public void writeConfFile(OutputStream out) throws IOException {
		PrintWriter pw = new PrintWriter(out);
		for (Iterator i = sections.iterator(); i.hasNext();) {
			Section s = (Section) i.next();
			writeComments(pw, s.getComments());
			pw.println("[" + s.getName() + "]");
			Property[] props = s.getProperties();
			for (int j = 0; j < props.length; j++) {
				writeComments(pw, props[j].getComments());
				pw.println(props[j].getName() + " = " + (props[j].getValue() == null ? "" : props[j].getValue()));
			}
			pw.println();
		}
		writeComments(pw, trailingComments);
		pw.flush();
		if (pw.checkError())
			throw new IOException("Error while writing the configuration");
	}

	private static void writeComments(PrintWriter pw, String[] comments) {
		for (int i = 0; i < comments.length; i++) {
			String c = comments[i];
			pw.println(c.startsWith(COMMENT_PREFIX) ? c : COMMENT_PREFIX + c);
		}
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeConfFile(out);
		return out.toByteArray();
	}

	public void fromByteArray(byte[] data) throws IOException {
		readConfFile(new ByteArrayInputStream(data));
	}

	public String toPrintableString() {
		try {
			return new String(toByteArray());
		} catch (IOException e) {
			return e.toString();
		}
	}

	// ---------------------------------------------------------------- sections

	/**
	 * A copy of the section as Properties, or null when there is no such section.
	 */
	public Properties getSection(String sectionName) {
		Section s = getSection1(sectionName);
		if (s == null)
			return null;
		Properties p = new Properties();
		Property[] props = s.getProperties();
		for (int i = 0; i < props.length; i++) {
			if (!p.containsKey(props[i].getName()) && props[i].getValue() != null)
				p.setProperty(props[i].getName(), props[i].getValue());
		}
		return p;
	}

	public Section getSection1(String sectionName) {
		for (Iterator i = sections.iterator(); i.hasNext();) {
			Section s = (Section) i.next();
			if (s.getName().equals(sectionName))
				return s;
		}
		return null;
	}

	/**
	 * Adds an empty section; false when the section is already there (it is kept as it is).
	 */
	public boolean addSection(String sectionName) {
		return addSection(sectionName, new Property[0], null);
	}

	public boolean addSection(String sectionName, Properties properties) {
		if (getSection1(sectionName) != null)
			return false;
		Section s = new Section(sectionName, null);
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			s.addProperty(new Property(key, properties.getProperty(key), null));
		}
		sections.add(s);
		return true;
	}

	public boolean addSection(String sectionName, Property[] properties, String[] comments) {
		if (getSection1(sectionName) != null)
			return false;
		Section s = new Section(sectionName, comments);
		for (int i = 0; i < properties.length; i++)
			s.addProperty(new Property(properties[i].getName(), properties[i].getValue(), properties[i].getComments()));
		sections.add(s);
		return true;
	}

	public boolean removeSection(String sectionName) {
		Section s = getSection1(sectionName);
		return s != null && sections.remove(s);
	}

	public Enumeration getSectionEnumeration() {
		return getFileOrderSectionsEnumeration();
	}

	public Enumeration getFileOrderSectionsEnumeration() {
		Vector names = new Vector();
		for (Iterator i = sections.iterator(); i.hasNext();)
			names.addElement(((Section) i.next()).getName());
		return names.elements();
	}

	public Section[] getSections() {
		return (Section[]) sections.toArray(new Section[sections.size()]);
	}

	/**
	 * The sections the filter accepts; a null filter accepts all.
	 */
	public Section[] getSections(Filter filter) {
		List res = new ArrayList();
		for (Iterator i = sections.iterator(); i.hasNext();) {
			Section s = (Section) i.next();
			if (filter == null || filter.acceptSection(s))
				res.add(s);
		}
		return (Section[]) res.toArray(new Section[res.size()]);
	}

	// ---------------------------------------------------------------- properties

	/**
	 * The properties of the section, none when there is no such section.
	 */
	public Property[] getProperties(String sectionName) {
		Section s = getSection1(sectionName);
		return s == null ? new Property[0] : s.getProperties();
	}

	/**
	 * The properties, of all sections the filter accepts, that the filter accepts.
	 */
	public Property[] getProperties(Filter filter) {
		List res = new ArrayList();
		Section[] s = getSections(filter);
		for (int i = 0; i < s.length; i++) {
			Property[] p = getProperties(s[i], filter);
			for (int j = 0; j < p.length; j++)
				res.add(p[j]);
		}
		return (Property[]) res.toArray(new Property[res.size()]);
	}

	public Property[] getProperties(Section section, Filter filter) {
		return section.getProperties(filter);
	}

	/**
	 * The value, or null when the section or the key is missing. With overriding by system
	 * properties on, a section "system_property_NAME" gives the value of the system property NAME
	 * where that is set.
	 */
	public String getProperty(String section, String key) {
		if (overrideValuesBySystemProperties && section != null
				&& section.startsWith(SYSTEM_PROPERTY_SECTION_PREFIX)) {
			Object value = System.getProperties().get(section.substring(SYSTEM_PROPERTY_SECTION_PREFIX.length()));
			if (value != null)
				return value.toString();
		}
		Section s = getSection1(section);
		if (s == null)
			return null;
		Property p = s.getProperty(key);
		return p == null ? null : p.getValue();
	}

	public String getProperty(String section, String key, String defaultValue) {
		String value = getProperty(section, key);
		return value == null ? defaultValue : value;
	}

	public boolean isPropertyExist(String section, String key) {
		return getProperty(section, key) != null;
	}

	public boolean hasKey(String section, String key) {
		return isPropertyExist(section, key);
	}

	/**
	 * Sets the value in an existing section, replacing the value of a property already there.
	 */
	public void setProperty(String section, String key, String value) {
		setProperty(section, key, value, null);
	}

	public void setProperty(String section, String key, String value, String[] comment) {
		Section s = getSection1(section);
		if (s != null)
			s.setProperty(key, value, comment);
	}

	public boolean removeProperty(String section, String key) {
		Section s = getSection1(section);
		return s != null && s.removeProperty(key);
	}

	/**
	 * Adds the value only when the section exists and lacks the key; returns whether it did.
	 */
	public boolean addDefault(String section, String key, String value) {
		Section s = getSection1(section);
		if (s == null || s.getProperty(key) != null)
			return false;
		s.setProperty(key, value, null);
		return true;
	}

	/**
	 * The comma separated fields of the property, or null when the section or the key is missing.
	 */
	public Vector getPropertyList(String section, String key) {
		Section s = getSection1(section);
		return s == null ? null : s.getPropertyList(key);
	}

	public void setPropertyList(String section, String key, Vector properties) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < properties.size(); i++) {
			if (i > 0)
				buf.append(',');
			buf.append(properties.elementAt(i));
		}
		setProperty(section, key, buf.toString());
	}

	// ---------------------------------------------------------------- typed getters

	public String getStringParam(String section, String key, String defaultValue) {
		return getProperty(section, key, defaultValue);
	}

	public int getIntParam(String section, String key, int defaultValue) {
		try {
			String value = getProperty(section, key);
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public short getShortParam(String section, String key, short defaultValue) {
		try {
			String value = getProperty(section, key);
			return value == null ? defaultValue : Short.parseShort(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public long getLongParam(String section, String key, long defaultValue) {
		try {
			String value = getProperty(section, key);
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public float getFloatParam(String section, String key, float defaultValue) {
		try {
			String value = getProperty(section, key);
			return value == null ? defaultValue : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "true" and "yes" give true, "false" and "no" give false, in any case; anything else gives
	 * the default.
	 */
	public boolean getBooleanParam(String section, String key, boolean defaultValue) {
		String value = getProperty(section, key);
		if (value == null)
			return defaultValue;
		value = value.trim();
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no"))
			return false;
		return defaultValue;
	}

	// ---------------------------------------------------------------- errors and warnings

	public int getNumberOfErrors() {
		return errors.size();
	}

	public String[] getErrors() {
		return (String[]) errors.toArray(new String[errors.size()]);
	}

	public void resetErrorList() {
		errors.clear();
	}

	public void addError(String error) {
		errors.add(error);
	}

	public void addErrors(String[] errors) {
		if (errors != null)
			for (int i = 0; i < errors.length; i++)
				addError(errors[i]);
	}

	public int getNumberOfWarnings() {
		return warnings.size();
	}

	public String[] getWarnings() {
		return (String[]) warnings.toArray(new String[warnings.size()]);
	}

	public void resetWarningList() {
		warnings.clear();
	}

	public void addWarning(String warning) {
		warnings.add(warning);
	}

	public void addWarnings(String[] warnings) {
		if (warnings != null)
			for (int i = 0; i < warnings.length; i++)
				addWarning(warnings[i]);
	}

	// ---------------------------------------------------------------- system properties

	public void setOverrideValuesBySystemProperties(boolean override) {
		overrideValuesBySystemProperties = override;
	}

	public boolean areValuesOverriddenBySystemProperties() {
		return overrideValuesBySystemProperties;
	}
}
