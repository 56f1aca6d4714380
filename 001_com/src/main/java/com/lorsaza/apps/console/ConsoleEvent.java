/*
 * Timestamped console message with a type code that picks one of three small icons. The icons are
 * loaded from the default resource factory on the first init or getTypeIcon call and then reused
 * by all events.
 */
package com.lorsaza.apps.console;

import com.lorsaza.infra.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;

public class ConsoleEvent {

	/**
	 * Type codes double as indexes into typeNames and typeIcons, so a type must be 0, 1 or 2.
	 */
	public static int ERROR = 0;
	public static int INFORMATION = 1;
	public static int WARNING = 2;

	private static String[] typeNames = { "error", "info", "warning" };

	private static Icon[] typeIcons = null;

	private int type;
	private long date;
	private String text;

	/**
	 * "hh" gives a 12-hour clock with no AM or PM marker, so an event at 14:05:09 prints as
	 * "02:05:09" followed by its text.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");

	public ConsoleEvent(int type, long date, String text) {

		this.type = type;
		this.date = date;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public Date getDate() {
		return new Date(date);
	}

	public String toString() {
		return formatter.format(getDate()) + ' ' + text;
	}

	static public void init() {
		if (typeIcons == null) {
			// Icon keys are "output." plus the type name, for example "output.warning" for WARNING
			// (2).
			typeIcons = new Icon[3];
			for (int i = 0; i < 3; i++) {
				typeIcons[i] = ResourceManager.getDefault().getFactory()
						.getSmallIcon("output." + typeNames[i]);
			}
		}
	}

	static public Icon getTypeIcon(int type) {
		init();
		// A type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return typeIcons[type];
	}

}
