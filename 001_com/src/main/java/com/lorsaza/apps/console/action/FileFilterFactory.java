/*
 * Provides Swing file chooser filters that accept directories and files with a given extension,
 * and caches one filter per extension in a static map. The four named getters pass fixed
 * descriptions and extensions for CSV, PQB, XML and DSS files to getFileFilter.
 */
package com.lorsaza.apps.console.action;

import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

public class FileFilterFactory {

	protected static class PqbCsvFileFilter extends FileFilter {

		String description;
		String extension;
		
		public PqbCsvFileFilter(String description, String extension) {
			this.description = description;
			this.extension = extension;
		}
		
		@Override
		public boolean accept(File f) {
			// Directories pass so that the chooser can still be navigated. The extension match
			// ignores case, so "DATA.CSV" passes a ".csv" filter.
			if(f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase())) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			// For example, the XML filter describes itself as "XML (*.xml)".
			return description + " (*" + extension + ")";
		}

		/**
		 * Returns the extension.
		 */
		@Override
		public String toString() {
			return extension;
		}
		
	}
	
	/**
	 * The key is the exact extension string, so ".csv" and ".CSV" would be cached as separate
	 * filters.
	 */
	static HashMap filters = new HashMap();
	
	public static FileFilter getFileFilter(String description, String extension) {
        // The description is not part of the key. A second call with the same extension but a
        // different description returns the first cached filter unchanged.
        FileFilter fileFilter = (FileFilter) filters.get(extension);
        if (fileFilter == null) {
        	fileFilter = new PqbCsvFileFilter(description, extension);
            filters.put(extension, fileFilter);
        }
        return fileFilter;
	}

	public static FileFilter getCSVFileFilter() {
        return getFileFilter("Comma Separated Values", ".csv");
	}
    
	public static FileFilter getPQBFileFilter() {
        return getFileFilter("Engage Service Configuration", ".pqb");
	}
    
	public static FileFilter getXMLFileFilter() {
        return getFileFilter("XML", ".xml");
	}
	
	public static FileFilter getDSSFileFilter() {
        return getFileFilter("Dynamic Signatures Script", ".dss");
	}
}
