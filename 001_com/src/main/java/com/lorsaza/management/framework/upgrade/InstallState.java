/*
 * Holds the install executor's persistent state in one HashMap: the infrastructure version, four
 * activation fields and, under READY_TO_ACTIVATE_PACKAGE, a nested map of packages ready to
 * activate. The constructor fills the activation fields with empty strings so the getters can call
 * toString safely. stateToStream writes the scalar entries as a Properties file, skipping the
 * nested map. stateFromStream reads back only the five scalar keys, so the ready-to-activate set
 * is not restored from a stream.
 */
package com.lorsaza.management.framework.upgrade;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class InstallState extends BaseInstallState {

	// The keys for saving state are the key name for those attributes
	public static String READY_TO_ACTIVATE_PACKAGE = "ReadyToActivate";
	/**
	 * These names serve both as keys in stateProperties and as property names in the stored file,
	 * so renaming one changes the on-disk format.
	 */
	public static String ACTIVATED_PACKAGE = "ActivatedPackage";
	public static String ACTIVATED_VERSION = "ActivatedVersion";
	public static String ACTIVATION_DATE = "ActivationDate";
	public static String ACTIVATION_OPERATION = "ActivationOperation";

	/**
	 * Live state map returned as is by stateToMap; values are Strings except the nested
	 * ready-to-activate map.
	 */
	private HashMap stateProperties = new HashMap();
	/**
	 * Used as a set: keys are package representations and values are always "", so adding the same
	 * package twice keeps one entry.
	 */
	private HashMap readyToActivatePackages = new HashMap();

	/**
	 * constructs a state object.
	 * 
	 * @param version the infrastructure version
	 */
	InstallState(String version) {
		stateProperties.put("infrastructureVersion", version);
		// The same map object is stored, so add, remove and clear on it show up through stateToMap
		// without another put.
		stateProperties.put(READY_TO_ACTIVATE_PACKAGE, readyToActivatePackages);
		setDefault();
	}

	@Override
	HashMap stateToMap() {
		// Returns the live map, not a copy; callers see later changes and any change they make
		// alters this state.
		return stateProperties;
	}

	@Override
	void stateToStream(OutputStream stream) throws IOException {
		Properties prop = mapToProperties();
		prop.store(stream, "Install executor");
	}

	@Override
	void stateFromStream(InputStream stream) throws IOException {
		Properties prop = new Properties();
		// Loads into a fresh Properties and merges only known keys; keys absent from the stream
		// keep their current values.
		prop.load(stream);
		stateFromProperties(prop);
	}

	/**
	 * the argument is a package binary representation.
	 * 
	 * @param readyToActivate
	 */
	void addReadyToActivatePackage(String readyToActivate) {
		readyToActivatePackages.put(readyToActivate, "");
	}

	/**
	 * the argument is a package binary representation.
	 * 
	 * @param readyToActivate
	 */
	void removeReadyToActivatePackage(String readyToActivate) {
		readyToActivatePackages.remove(readyToActivate);
	}

	void clearReadyToActivatePackages() {
		readyToActivatePackages.clear();
	}

	void setActivePackage(String active, String operation, String date,
			String version) {
		stateProperties.put(ACTIVATED_PACKAGE, active);
		stateProperties.put(ACTIVATION_DATE, date);
		stateProperties.put(ACTIVATION_OPERATION, operation);
		stateProperties.put(ACTIVATED_VERSION, version);
	}

	String getLastActivatedPackage() {
		// Never null after construction, because setDefault put "" and stateFromProperties only
		// overwrites with non-null values.
		return stateProperties.get(ACTIVATED_PACKAGE).toString();
	}

	String getLastActivatedDate() {
		return stateProperties.get(ACTIVATION_DATE).toString();
	}

	String getLastActivatedOperation() {
		return stateProperties.get(ACTIVATION_OPERATION).toString();
	}

	String getLastActivatedVersion() {
		return stateProperties.get(ACTIVATED_VERSION).toString();
	}

	private Properties mapToProperties() {
		Properties prop = new Properties();
		Set s = stateProperties.keySet();
		Iterator i = s.iterator();
		while (i.hasNext()) {
			Object key = i.next();
			// The nested map is skipped, because toString on it would store a single flattened
			// entry that stateFromProperties never reads.
			if (key.equals(READY_TO_ACTIVATE_PACKAGE))
				continue;
			prop.setProperty(key.toString(), stateProperties.get(key).toString());
		}

		return prop;

	}

	void stateFromProperties(Properties prop) {
		// Each key is copied only if present; a stream holding just ActivatedPackage=p updates
		// that field and keeps the other three and the version.
		if (prop.get(ACTIVATED_PACKAGE) != null)
			stateProperties.put(ACTIVATED_PACKAGE, prop.get(ACTIVATED_PACKAGE));

		if (prop.get(ACTIVATED_VERSION) != null)
			stateProperties.put(ACTIVATED_VERSION, prop.get(ACTIVATED_VERSION));

		if (prop.get(ACTIVATION_DATE) != null)
			stateProperties.put(ACTIVATION_DATE, prop.get(ACTIVATION_DATE));
		if (prop.get(ACTIVATION_OPERATION) != null)
			stateProperties.put(ACTIVATION_OPERATION, prop
					.get(ACTIVATION_OPERATION));

		if (prop.get("infrastructureVersion") != null)
			stateProperties.put("infrastructureVersion", prop
					.get("infrastructureVersion"));

	}

	private void setDefault() {

		// Fills only absent entries; called once from the constructor, where all four are absent,
		// so each starts as "".
		if (stateProperties.get(ACTIVATED_PACKAGE) == null)
			stateProperties.put(ACTIVATED_PACKAGE, "");

		if (stateProperties.get(ACTIVATED_VERSION) == null)
			stateProperties.put(ACTIVATED_VERSION, "");

		if (stateProperties.get(ACTIVATION_OPERATION) == null)
			stateProperties.put(ACTIVATION_OPERATION, "");

		if (stateProperties.get(ACTIVATION_DATE) == null)
			stateProperties.put(ACTIVATION_DATE, "");

	}

	String toDebugString() {
		StringBuffer buf = new StringBuffer();
		buf.append(ACTIVATED_PACKAGE);
		buf.append(": ");
		buf.append(stateProperties.get(ACTIVATED_PACKAGE).toString());
		buf.append("\n");
		buf.append(ACTIVATED_VERSION);
		buf.append(": ");
		buf.append(stateProperties.get(ACTIVATED_VERSION).toString());
		buf.append("\n");
		buf.append(ACTIVATION_OPERATION);
		buf.append(": ");
		buf.append(stateProperties.get(ACTIVATION_OPERATION).toString());
		buf.append("\n");
		buf.append(ACTIVATION_DATE);
		buf.append(": ");
		buf.append(stateProperties.get(ACTIVATION_DATE).toString());
		buf.append("\n");
		buf.append("infrastructureVersion");
		buf.append(": ");
		buf.append(stateProperties.get("infrastructureVersion").toString());
		buf.append("\n");

		return buf.toString();
	}
}
