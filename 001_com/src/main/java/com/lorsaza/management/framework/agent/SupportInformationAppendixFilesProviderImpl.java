package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.fsmanager.FileName;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Default implementation of SupportInformationAppendixFilesProvider.
 * Provides functions to hold a list of files to be appended to a support
 * information and allows the user to add files to the list of files
 * to be appended. 
 */
public class SupportInformationAppendixFilesProviderImpl implements
		SupportInformationAppendixFilesProvider 
{
	/**
	 * Package-private, so only classes in this package create providers.
	 */
	SupportInformationAppendixFilesProviderImpl()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider#supportInformationFilesAdded()
	 */
	public void supportInformationFilesAdded() 
	{
		// nothing to do at agent level
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider#getSupportInformationAppendixFiles()
	 */
	public synchronized Enumeration getSupportInformationAppendixFiles() 
	{
		// A new Vector is built on every call. The returned enumeration does not change when files
		// are added later.
		Vector v = new Vector();
		
		File file = null;
		Iterator iter = null;
		
		// Each set is created on its first add and stays null until then.
		if (supportRelativeFiles != null)
		{
			iter = supportRelativeFiles.iterator();
			while(iter.hasNext())
			{
				// Relative names are resolved through FileName.createRelative. Relative files come
				// first in the result, then absolute ones, and the order inside each group follows
				// HashSet iteration.
				file = FileName.createRelative((String)(iter.next())).getAbsoluteFile();
				v.add(file);					
			}
		}
		
		if (supportAbsoluteFiles != null)
		{
			iter = supportAbsoluteFiles.iterator();
			while(iter.hasNext())
			{
				file = FileName.createAbsolute((iter.next()).toString()).getAbsoluteFile();
				v.add(file);					
			}
		}		
		
		return v.elements();
	}
	
	/**
	 * add an absolute file to be added to support information
	 * 
	 * @param filename
	 */
	public synchronized void addSupportAbsoluteFile(String filename)
	{			
		if (supportAbsoluteFiles == null)			
			supportAbsoluteFiles = new HashSet();
		
		// Only an exact string match counts as a duplicate. Names that differ in case or
		// separators are stored as separate entries.
		if (findInVector(supportAbsoluteFiles, filename))
			return;
				
		supportAbsoluteFiles.add(filename);
	}
	
	/**
	 * add a relative file to be added to support information
	 * 
	 * @param filename
	 */
	public synchronized void addSupportRelativeFile(String filename)
	{
		if (supportRelativeFiles == null)
			supportRelativeFiles = new HashSet();
		
		if (findInVector(supportRelativeFiles, filename))
			return;
			
		supportRelativeFiles.add(filename);		
	}	
	
	/**
	 * Returns false for a null set or a null name. The comparison is String.equals over a copy of
	 * the set.
	 */
	private static final boolean findInVector(HashSet set, String s)
	{
		if (set == null || s == null) return false;
		
		Object[] setArray = set.toArray();
		
		for (int i=0; i<setArray.length; i++)
		{
			if (s.equals(setArray[i]))
				return true;
		}
		
		return false;		
	}	

	private HashSet supportRelativeFiles;
	private HashSet supportAbsoluteFiles;
}
