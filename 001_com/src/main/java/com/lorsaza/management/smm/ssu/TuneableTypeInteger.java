/*
 * Accepts only decimal long values inside inclusive bounds. The no-argument constructor spans the
 * whole long range, so only a parse failure can reject a value then.
 */
package com.lorsaza.management.smm.ssu;

/**
*
* Defines a tuneable attribute.
*
*/
class TuneableTypeInteger
	implements TuneableType {

	private long min;
	private long max;

	TuneableTypeInteger() {

		this(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	TuneableTypeInteger(long min, long max) {

		this.min = min;
		this.max = max;
	}

	/**
	 * For example, with bounds 1 to 10, "0" fails with "0 < minimum (1)", "abc" fails with "'abc'
	 * should be an integer", and a null value is reported as 'null'.
	 */
	public void checkValue(String value) throws Exception {

		long val;

		try {

			val = Long.parseLong(value);
		}
		catch (NumberFormatException nfe) {

			throw new IllegalArgumentException('\'' + value + "' should be an integer");
		}

		if (val < min) throw new IllegalArgumentException(val + " < minimum (" + min + ')');

		if (val > max) throw new IllegalArgumentException(val + " > maximum (" + max + ')');

	}

	public String getTypeName() {

		return "integer";
	}
}
