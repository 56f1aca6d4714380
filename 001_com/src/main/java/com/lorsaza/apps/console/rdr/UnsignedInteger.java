package com.lorsaza.apps.console.rdr;

/**
 * A whole number that is never negative: the class of the weight column in TransactionRdrWeightTableModel. The
 * table's editor builds it from the typed text through the String constructor, which rejects a negative or
 * non-numeric entry, so such an entry is never stored.
 */
public class UnsignedInteger extends Number implements Comparable {
	private final int value;

	public UnsignedInteger(int value) {
		if (value < 0)
			throw new IllegalArgumentException("negative value: " + value);
		this.value = value;
	}

	public UnsignedInteger(String s) throws NumberFormatException {
		this(parse(s));
	}

	private static int parse(String s) {
		// trim lets an entry with surrounding spaces parse. A null string throws
		// NullPointerException, not NumberFormatException.
		int v = Integer.parseInt(s.trim());
		// Thrown as NumberFormatException so that the String constructor fails only with the
		// exception it declares.
		if (v < 0)
			throw new NumberFormatException("negative value: " + s);
		return v;
	}

	public int intValue() {
		return value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public int compareTo(Object o) {
		// An argument of any other class throws ClassCastException.
		int other = ((UnsignedInteger) o).value;
		return value < other ? -1 : (value == other ? 0 : 1);
	}

	public boolean equals(Object o) {
		return o instanceof UnsignedInteger && ((UnsignedInteger) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
