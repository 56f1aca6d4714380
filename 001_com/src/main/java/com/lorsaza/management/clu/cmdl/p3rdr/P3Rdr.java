/*
 * Command-line entry point for the RDR tool: pairs CommonMain with a P3RdrParser and uses
 * p3rdr.properties as both the default configuration resource and file name.
 */
package com.lorsaza.management.clu.cmdl.p3rdr;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class P3Rdr extends CommonMain
{
	public P3Rdr() { super(new P3RdrParser()); }

	public String getDefaultConfFileResourceName() { return "p3rdr.properties"; }

	public String getDefaultConfFileName() { return "p3rdr.properties"; }

}
