package com.lorsaza.management.smm.ssu;

/**
*
* Defines a tuneable attribute whose value is true or false.
*
*/
class TuneableTypeBoolean
	implements TuneableType {

	public void checkValue(String value) throws Exception {

		// Case is ignored, so TRUE and False pass. Null and padded values such as " true" are
		// rejected.
		if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value))
			throw new IllegalArgumentException('\'' + value + "' should be true or false");
	}

	public String getTypeName() {

		return "boolean";
	}
}
