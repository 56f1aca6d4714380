package com.lorsaza.management.framework.jdmk;

import java.io.PrintWriter;

public interface InformationProviderMBean
{
	/**
	 * In this method you should prepare information that will be printed by printInformation method.
	 */
	public void prePrintInformation(boolean verbose);

	/**
	 * Expected to run after prePrintInformation with the same verbose flag, writing what that call
	 * prepared.
	 */
	public void printInformation(PrintWriter writer, boolean verbose);
}
