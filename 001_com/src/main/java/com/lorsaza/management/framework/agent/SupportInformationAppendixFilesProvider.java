package com.lorsaza.management.framework.agent;

import java.util.Enumeration;

/**
 * Interface used to provide a list of files used for support information.
 */
public interface SupportInformationAppendixFilesProvider
{
	/**
	 * Returns an enumeration over the files which are to be added to support information
	 */
	Enumeration getSupportInformationAppendixFiles(); 

	/**
	 * notification to the provider that files were added to support informaion
	 */
	void supportInformationFilesAdded();
}
