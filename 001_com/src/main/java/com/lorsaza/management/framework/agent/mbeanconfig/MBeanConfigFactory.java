/*
 * Builds an MBeanConfig with two sources, the single config file under root and then the mbeancfg
 * folder under installRoot, creating that folder if absent. Because the directory parser is added
 * second, its entries override same-named ones from the file once parse() runs.
 */
package com.lorsaza.management.framework.agent.mbeanconfig;

import java.io.File;

public class MBeanConfigFactory {
	public static final String MBEAN_CONFIG_FOLDER = "mbeancfg";
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	public static MBeanConfig createMBeanConfig(String root, String filename, String installRoot) {
	    MBeanConfig mbeanConfig = new MBeanConfig();
		mbeanConfig.addParser(new MBeanConfigFileParser(root,filename));
		mbeanConfig.addParser(new MBeanConfigDirParser(installRoot + FILE_SEPARATOR + MBEAN_CONFIG_FOLDER));
	 	
	 	File mbeanConfigFolder = new File(installRoot, MBEAN_CONFIG_FOLDER);
		
	 	if (!mbeanConfigFolder.exists()) {
	 		mbeanConfigFolder.mkdir();
	 	}
		
		return mbeanConfig;
	}
}
