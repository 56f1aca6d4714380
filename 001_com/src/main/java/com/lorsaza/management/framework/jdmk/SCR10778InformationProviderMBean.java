package com.lorsaza.management.framework.jdmk;

import java.io.File;
import java.io.PrintWriter;

/**
 * MBeans that support printing information to a file through a printInformation method with an added File parameter.
 */
public interface SCR10778InformationProviderMBean
{
	/**
	 * @param file the file to print the information to
	 */
	public void printInformation(PrintWriter writer, boolean verbose,File file);
}
