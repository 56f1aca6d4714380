/*
 * Holds one printable-characters state as a simple enumerated condition, defaulting to
 * NOT_RELEVANT. Its generic value is a state, and a string is matched back to a state by label.
 */
package com.lorsaza.apps.dsstool.model;

public class PrintableCharsCond implements Condition {
	private PrintableChars printableChars;

	public PrintableCharsCond() {
		printableChars = PrintableChars.NOT_RELEVANT;
	}

	public PrintableCharsCond(PrintableChars printableChars) {
		this.printableChars = printableChars;
	}

	public PrintableChars getPrintableChars() {
		return printableChars;
	}

	public void setPrintableChars(PrintableChars printableChars) {
		this.printableChars = printableChars;
	}
	
	public Object getValue() {
	    return getPrintableChars();
	}
	
	public boolean isEnumeration() {
		return true;
	}
	
	public boolean isSimple() {
		return true;
	}
	
	public void setValue(Object value) {
	    // Compares the string with each label ignoring case, so "printable characters only"
	    // selects PRINTABLES_ONLY. A non-String fails the cast, and an unknown label throws.
	    PrintableChars[] chars = PrintableChars.ENUMERATION;
	    for (int i = 0; i < chars.length; i++) {
	        if (chars[i].toString().equalsIgnoreCase((String) value)) {
		        setPrintableChars(chars[i]);
		        return;
	        }
	    }
	    throw new IllegalArgumentException("No printable characters state named "+value);
	}
	
}
