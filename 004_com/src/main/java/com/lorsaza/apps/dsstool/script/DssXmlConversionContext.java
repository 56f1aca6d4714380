/*
 * Conversion context class carrying the key names "dss" and "write-version" for script XML
 * handling.
 */
package com.lorsaza.apps.dsstool.script;

import com.lorsaza.apps.dsstool.xml.XmlConversionContext;

public class DssXmlConversionContext extends XmlConversionContext {
	
	public static String DSS_KEY = "dss";
	public static String WRITE_VERSION_KEY = "write-version";
}
