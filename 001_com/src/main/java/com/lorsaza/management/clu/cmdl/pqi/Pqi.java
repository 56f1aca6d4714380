/*
 * Binds the pqi command-line tool to a new PqiParser and names pqi.properties as both its default
 * configuration resource and file.
 */
package com.lorsaza.management.clu.cmdl.pqi;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class Pqi extends CommonMain {


	public Pqi() {
		super(new PqiParser());
	}

	public String getDefaultConfFileResourceName() {
		return "pqi.properties";
	}

	public String getDefaultConfFileName() {
		return "pqi.properties";
	}
}
