package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * One entry of the policy's ToS marking table: a name and the ToS value that traffic marked
 * through it gets. Rules refer to markers by their position in ToSMarkingArray.
 */
public class ToSMarker implements Formattable, Serializable {

	private String name;
	/**
	 * Java bytes are signed, so ToS values above 127 are held as negative numbers.
	 */
	private byte tosValue;

	public ToSMarker(String name, byte tosValue) {
		this.name = name;
		this.tosValue = tosValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getTosValue() {
		return tosValue;
	}

	public void setTosValue(byte tosValue) {
		this.tosValue = tosValue;
	}

	/**
	 * ToSMarkingArray writes its markers one after the other without a wrapping element, so the
	 * fields are read in the order toStream writes them.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		// The tag names must match the ones toStream writes.
		name = BasicObject.parseStringValue(in, f, "tos_name");
		tosValue = BasicObject.parseByteValue(in, f, "tos_value");
	}

	public void toStream(PrintStream out, Formatter f) {
		BasicObject.formatValue(out, name, "tos_name");
		BasicObject.formatValue(out, tosValue, "tos_value");
	}
}
