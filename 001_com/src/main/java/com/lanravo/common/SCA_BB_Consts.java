package com.lanravo.common;

/**
 * Constants used with SCA BB operations.
 * 
 */
public class SCA_BB_Consts
{
	/**
	 * The property that specifies the package ID.
	 */
	public final static String PACKAGE_ID_PROP_NAME = "packageId";

}
