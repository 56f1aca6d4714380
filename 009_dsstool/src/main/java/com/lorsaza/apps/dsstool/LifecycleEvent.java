package com.lorsaza.apps.dsstool;

import com.lorsaza.apps.dsstool.model.DSScript;

import java.io.File;

/**
 * A lifecycle notification. The setters return this so calls can be chained.
 */
public class LifecycleEvent {
	/**
	 * Event type codes returned by getType.
	 */
	public static final int OPEN = 0;
	public static final int SAVE = 1;
	public static final int SAVEAS = 2;
	public static final int IMPORT = 3;
	public static final int NEW = 4;

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public LifecycleEvent setFile(File file) {
		this.file = file;
		return this;
	}

	/**
	 * @param script
	 *            the script to set
	 */
	public LifecycleEvent setScript(DSScript script) {
		this.script = script;
		return this;
	}

	private final int type;
	private final Object source;
	private String filename;
	private File file;
	private DSScript script;

	/**
	 * Protected, so events are created in this package or by subclasses.
	 */
	protected LifecycleEvent(Object source, int type) {
		this.type = type;
		this.source = source;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the source
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	public LifecycleEvent setFilename(String filename) {
		this.filename = filename;
		return this;
	}

	/**
	 * @return the script
	 */
	public DSScript getScript() {
		return script;
	}
}
