/*
 * Command-line entry that plugs SmConfParser into CommonMain and gives smconf.properties as both
 * the default configuration resource and the default file name.
 */
package com.lorsaza.management.clu.cmdl.smconf;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class SmConf extends CommonMain
{
	public SmConf()
	{
		super(new SmConfParser());
	}

	public String getDefaultConfFileResourceName()
	{
		return "smconf.properties";
	}

	public String getDefaultConfFileName()
	{
		return "smconf.properties";
	}
}
