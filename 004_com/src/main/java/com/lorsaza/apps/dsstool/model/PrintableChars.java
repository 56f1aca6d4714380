/*
 * Defines the three printable-character states as fixed anonymous instances, told apart by
 * identity and labelled by toString. ENUMERATION fixes the order in which
 * PrintableCharsCond.setValue searches them.
 */
package com.lorsaza.apps.dsstool.model;

public interface PrintableChars {
	
	public static final PrintableChars NOT_RELEVANT = new PrintableChars() {
		public String toString() { return "Don't Care"; }
	};
	
	public static final PrintableChars PRINTABLES_ONLY = new PrintableChars() {
		public String toString() { return "Printable Characters Only"; }
	};
	
	public static final PrintableChars AT_LEAST_ONE_NONE = new PrintableChars() {
		public String toString() { return "At Least One None Printable"; }
	};
	
	public static final PrintableChars[] ENUMERATION = { 
		NOT_RELEVANT,
		PRINTABLES_ONLY,
		AT_LEAST_ONE_NONE };
}
