/*
 * Places no limit on a tuneable value: checkValue accepts any string and never throws.
 */
package com.lorsaza.management.smm.ssu;

/**
*
* Defines a tuneable attribute.
*
*/
class TuneableTypeAny
	implements TuneableType {

	public void checkValue(String value) {

	}

	public String getTypeName() {

		return "any";
	}
}
