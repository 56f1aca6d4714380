package com.lorsaza.management.smm.ssu;

/**
*
* Defines a tuneable attribute.
*
*/
interface TuneableType {

	/** checks that the attribute value is legal.
	* @throws Exception when an error occurs
	*/
	public void checkValue(String value)
		throws Exception;

	/** returns the name of this type.
	*/
	public String getTypeName();

}
