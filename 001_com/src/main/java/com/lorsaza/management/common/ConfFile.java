package com.lorsaza.management.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds INI-style sections, each a Properties object keyed by section name, read from and written
 * to either a named file or the streams given at construction.
 */
public class ConfFile  {

	private Hashtable           confTable      = new Hashtable();

	/**
	 * Keeps section names in the order they were added or read; writeConfFile emits sections in
	 * this order, and a re-added name moves to the end.
	 */
	private Vector              sectionNamesVector = new Vector();

	private String              confFilename;

	private InputStream         inStream;

	private OutputStream        outStream;

	// forcing constructor with parameter
	protected ConfFile()
	{
	}

	// constructor with no backing file name
	public ConfFile(InputStream inStream,OutputStream outStream)
	{
		this();

		this.confFilename = null;
		this.inStream  = inStream;
		this.outStream = outStream;

	}

	// constructor with a backing file name
	public ConfFile(String confFilename)
	{
		this();

		this.confFilename = confFilename;
	}

	/**
	 * Read the configuration entries from a file.
	 *
	 * @exception FileNotFoundException   Thrown the file name is invalid.
	 * @exception IOException             An I/O error obccured while reading
	 *                                    the file.
	 */
	public void readConfFile() throws IOException, FileNotFoundException  {
		BufferedReader                br;
		String                        line;
		java.util.Properties                      p;
		String                        section;
		ByteArrayInputStream          bais;
		ByteArrayOutputStream         baos;

		// A null file name means the supplied input stream is read instead of a file.
		br = new BufferedReader(new InputStreamReader(confFilename == null ? inStream : new FileInputStream(confFilename)));
		line = br.readLine();
		while (true) {
			// A trimmed line cannot both start with "#" and be empty, so this branch never runs;
			// comment and blank lines fall through to the else below.
			if (line != null && line.trim().startsWith("#") && line.trim().length() == 0) {
				line = br.readLine();
				continue;
			}
			if (line != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {

					// "[net]" yields the section name "net"; text before the first header is
					// skipped.
					section = line.substring(1, line.length() - 1);

					baos = new ByteArrayOutputStream();

					// collect the section body up to the next section header
					for (line = br.readLine(); line != null && !line.trim().startsWith("["); line = br.readLine())
					{
						// Each body line is re-joined with CRLF and handed to Properties.load, so
						// its parsing, comment and escape rules apply inside a section.
						baos.write((line+"\r\n").getBytes());
					}
					bais = new ByteArrayInputStream(baos.toByteArray());

					p = new java.util.Properties();
					p.load(bais);

					// A later section with the same name replaces the earlier one and moves to the
					// end of the order.
					addSection(section, p);

				} else
					line = br.readLine();
			}
			if (line == null)
				break;
		}
		br.close();
	}


	/**
	 * Write the Configuration entries in the format used by the
	 * readConfFile() method.
	 *
	 * @exception FileNotFoundException   Thrown the file name is invalid.
	 * @exception IOException             An I/O error obccured while writting
	 *                                    the file.
	 */
	public void writeConfFile() throws IOException, FileNotFoundException  {
		java.util.Properties          p;
		DataOutputStream         dos;
		String                   section;

		// Writes in Properties.store format, which adds a timestamp comment per section and
		// escapes keys and values; readConfFile parses that back.
		dos = new DataOutputStream(confFilename == null ? outStream : new FileOutputStream(confFilename));
			for (int i = 0; i < sectionNamesVector.size(); i++) {
				section  = (String)sectionNamesVector.elementAt(i);
				p        = (java.util.Properties)confTable.get(section);
				dos.writeBytes("["+section+"]\n");
				// A name in the order list always has a table entry, since addSection and
				// removeSection update both together.
				p.store(dos, null);
			}

			dos.flush();
			dos.close();
	}


	/**
	 * Get a section java.util.Properties from the conf file by the section name.
	 *
	 * @param section   The section name (without the parentesis).
	 */
	public java.util.Properties getSection(String section)  {

		return (java.util.Properties)confTable.get(section);
	}


	/**
	* This is a convenience method. It is identical to the
	* addSection(String section, java.util.Properties p) method except
	* that it creates an empty Properties object and passes it to
	* addSection(String section, java.util.Properties p).
	*/
	public void addSection(String section)  {

		addSection(section, new java.util.Properties());
	}


	/**
	 * Add a section and its contents to the conf file. If a section with the
	 * same name already exists it will replace it.
	 *
	 * @param section   The section name (without the parentesis)
	 * @param p         The Properties that represent the contents of the
	 *                  section
	 */
	public void addSection(String section, java.util.Properties p)
	{
		// Table and order list must stay in step; remove before add so the name appears only once.
		confTable.put(section, p);

		sectionNamesVector.removeElement(section);
		sectionNamesVector.addElement(section);
	}


	/**
	 * @param section   The section name (without the parentesis)
	 */
	public boolean removeSection(String section)  {

		if (confTable.containsKey(section))  {
			confTable.remove(section);
			sectionNamesVector.removeElement(section);

			return true;
		}

		return false;
	}


	/**
	 * Hashtable key order, not file order.
	 */
	public Enumeration getSectionEnumeration()  {

		return confTable.keys();
	}

	public Enumeration getFileOrderSectionsEnumeration()
	{
		return sectionNamesVector.elements();
	}

	/**
	 * Splits a comma-separated value, e.g. "a,b,c" gives [a, b, c] and "a,,b" gives [a, "", b]; no
	 * trimming. A missing section or key gives an empty Vector.
	 */
	public Vector getPropertyList(String section, String property)
	{
		Vector                     propertyList;
		java.util.Properties             p;
		String                     list;

		propertyList = new Vector();

		p    = getSection(section);
		list = p == null ? null : p.getProperty(property);

		if (p != null && list != null)
			while (list.indexOf(',') != -1)
			{
				propertyList.addElement(list.substring(0, list.indexOf(',')));

				list = list.substring(list.indexOf(',') + 1);
			}

		if ( list != null )
			propertyList.addElement(list);

		return propertyList;
	}


	/**
	 * Joins with commas; an empty Vector throws from firstElement. A missing section is ignored.
	 */
	public void setPropertyList(String section, String property, Vector propertyList)
	{
		java.util.Properties             p;
		String                     list;

		p    = getSection(section);

		if ( p != null && propertyList != null)
		{
			list = (String)propertyList.firstElement();

			for (int i = 1; i < propertyList.size(); i++)
			{
				list += "," + (String)propertyList.elementAt(i);
			}

			p.setProperty(property, list);
		}
	}

	public String getProperty(String section, String property)
	{
		java.util.Properties p        = getSection(section);

		return p == null ? null : p.getProperty(property);
	}

	public void setProperty(String section, String property, String value)
	{
		java.util.Properties p        = getSection(section);

		if ( p != null )
			p.setProperty(property, value);
	}


	/**
	 * The default is returned when either the section or the key is missing.
	 */
	public String getStringParam(String section, String key, String defaultValue)
	{
		java.util.Properties   p       = getSection(section);
		String str     = null;

		if (containsKey(p, key))
		{
			str = p.getProperty(key);
			return str;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Also falls back to the default when the value is not a valid int, e.g. "12 " with a trailing
	 * space.
	 */
	public int getIntParam(String section, String key, int defaultValue)
	{
		java.util.Properties   p       = getSection(section);
		String str     = null;

		try {
			if (containsKey(p, key))
			{
				str = p.getProperty(key);
				return Integer.parseInt(str);
			} else {
				return defaultValue;
			}
		 }
		catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	public float getFloatParam(String section, String key, float defaultValue)
	{
		java.util.Properties   p       = getSection(section);
		String str     = null;

		try {
			if (containsKey(p, key))
			{
				str = p.getProperty(key);
				return Float.valueOf(str).floatValue();
			} else {
				return defaultValue;
			}
		}
		catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/**
	 * Only "true" in any case gives true; any other present value gives false, not the default.
	 */
	public boolean getBooleanParam(String section, String key, boolean defaultValue)
	{
		java.util.Properties   p       = getSection(section);
		String str     = null;

		if (containsKey(p, key))
		{
			str = p.getProperty(key);
			return str.toLowerCase().equals("true");
		} else {
			return defaultValue;
		}
	}

	public boolean hasKey( String section, String key )
	{
		java.util.Properties   p       = getSection(section);

		return containsKey( p, key );
	}

	/**
	 * Adds the key only if the section exists and lacks it; returns whether it was added.
	 */
	public boolean addDefault(String section, String key, String defaultValue)
	{
		java.util.Properties   p       = getSection(section);

		if ((p != null) && !containsKey(p, key))  {
			p.put(key, defaultValue);
			return true;
		}

		return false;
	}


	/**
	 * Treats a null section as having no keys.
	 */
	protected boolean containsKey(java.util.Properties prop, String key)
	{
		return prop != null && prop.containsKey(key);
	}

}
