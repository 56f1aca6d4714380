/*
 * Keeps one static registry of ConfigurationEntry objects, keyed by the bare key without the
 * "com.lorsaza." prefix. The static initializer registers the built-in entries when the class
 * loads, so they exist before any lookup. Other code adds entries, reads values, changes defaults
 * or prints the registry through the static methods. Every read goes through
 * ConfigurationEntry.get, so a system property "com.lorsaza.<key>" overrides the stored default.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.HashUtilities;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Entity configuration object.  Holds key/value pairs for the configuration
 * of the entity.
 */
public final class Configuration
{
    /**
     * All members are static, so the class is never instantiated.
     */
    private Configuration() {
    }

    public String toString() {
        return super.toString();
    }


    /**
     * All configuration entries
     */
    protected static HashMap entries = new HashMap();


	static {
		// AgentStarterBase.getRootFile reads this entry and calls get() on it directly, so the
		// entry must stay registered. The default "/" becomes the file manager root after the
		// separator is normalised.
		addEntry(new ConfigurationEntry("filemanager.defaultPath", "/", "Root path for the file manager",
					"any path. if path is not ending with a file seperator, one will be added automatically." +
					System.getProperty("line.separator") +
					"Special care must be put to make sure this path is OS independat (file seoperator is OS dependant!)"));
		addEntry(new ConfigurationEntry("filemanager.codePath", "/", "Root path for directory where the agent's code exist in",
					"any path. if path is not ending with a file seperator, one will be added automatically." +
					System.getProperty("line.separator") +
					"Special care must be put to make sure this path is OS independat (file seoperator is OS dependant!)"));
		// The fifth argument marks the entry hidden, so both print() and printInfo skip it.
		addEntry(new ConfigurationEntry("debugMode", "false", "Set debug mode, any MBean / component that checks act accordingly", "true or false", true));
        addEntry(new ConfigurationEntry("mbeancfg", "mbeancfg.txt", "Filename string including extension",
					"valid filename. Please note that if direcroty is also specified, it must be built with a valid system dependant seperator"));
        addEntry(new ConfigurationEntry("nf-mbeancfg", "nf-mbeancfg-dc.txt", "Filename string including extension",
					"valid filename. Please note that if directory is also specified, it must be built with a valid system dependant separator"));
        addEntry(new ConfigurationEntry("log4j.iniFile", "$log4j.ini", "Log4j init file", "file name ($ prefix marks it as relative to agent's root)"));
		addEntry(new ConfigurationEntry("consoleShutdownEnabled", "false", "Enable shutdown of entity from console (standard input) by typing Enter", "true or false"));
	}

	/**
	 * A repeated key throws instead of replacing the entry, so the built-in keys above cannot be
	 * registered a second time.
	 */
	public static void addEntry(ConfigurationEntry entry) throws IllegalArgumentException {
		if (entries.containsKey(entry.getKey())) {
			throw new IllegalArgumentException("Configuration entry: " + entry.getKey() + " already exists");
		}
		entries.put(entry.getKey(), entry);
	}

    /**
     * Returns null for an unknown key. For a known key it returns the system property value, or
     * the default when the property is unset.
     */
    public static String getValue(String key) {
		ConfigurationEntry entry = getEntry(key);
		if (entry != null) return entry.get();
		return null;
	}

	/**
	 * Returns null when the key was never registered.
	 */
	public static ConfigurationEntry getEntry(String key) {	return (ConfigurationEntry) entries.get(key); }

	/**
	 * Only the default changes. A set system property "com.lorsaza.<key>" still takes precedence
	 * in get().
	 */
	public static void setEntryDefaultValue(String key, String value) throws IllegalArgumentException {
		ConfigurationEntry entry = (ConfigurationEntry) entries.get(key);
		if (entry == null) {
			throw new IllegalArgumentException("Configuration entry " + key + " doesn't exists");
		}
		entry.setDefaultValue(value);
	}

	public static void printHelp()
	{
		Collection values = entries.values();
		ConfigurationEntry[] sortedEntries = (ConfigurationEntry[]) values.toArray(new ConfigurationEntry[values.size()]);

		// Sorts on toString(), "com.lorsaza.<key>=<value>". Every string shares the prefix, so the
		// order follows the key, for example debugMode before filemanager.codePath.
		Arrays.sort(sortedEntries, new Comparator() {
			public int compare(Object o1, Object o2) {
				ConfigurationEntry e1 = (ConfigurationEntry) o1;
				ConfigurationEntry e2 = (ConfigurationEntry) o2;
				return e1.toString().compareTo(e2.toString());
			}
        });

		for (int i = 0; i < sortedEntries.length; i++) {
			ConfigurationEntry entry = sortedEntries[i];
			entry.print();
			// This runs for hidden entries too, because the hidden check is inside print().
			System.out.println(""); // empty line between entries
		}
	}

	public static void printInfo(PrintWriter out)
	{
		// Collects bare key to current value for the visible entries only, then lets HashUtilities
		// print them sorted.
		HashMap hash = new HashMap();
		Collection values = entries.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext())
		{
			ConfigurationEntry entry = (ConfigurationEntry) iterator.next();
			if (!entry.isHidden()) {
				hash.put(entry.getKey(), entry.get());
			}
		}
		HashUtilities.printSorted(hash, out, 0);
	}
}
